/*
 * getImage returns null for any stream; it never produces an image.
 */
package keg.common.tools;

import java.awt.Image;
import java.io.InputStream;

public class Jimi{
  
  public static Image getImage(InputStream resourceAsStream){
    return null;
  }
  
}//end of Jimi.java
