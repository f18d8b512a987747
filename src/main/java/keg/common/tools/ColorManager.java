/*
 * Interns Color values. check scans a static list and returns the first stored color equal to its
 * argument, or else stores and returns the argument itself, so equal colors share one instance.
 * c2s names six standard colors from a lazily built table and returns null for any other.
 */
package keg.common.tools;

import java.awt.Color;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Color Manager.
 * Keeps one shared instance per distinct color.
 */

public class ColorManager{
  private static Vector v = new Vector();
  public static Color check(Color c){
    for(int i=0; i<v.size(); i++){
      Color p = (Color)v.elementAt(i);
      if(p.equals(c)){
        c = null;
        return p;
      }
    }
    v.addElement(c);
    return c;
  }

  private static int size(){
    return v.size();
  }

  public static void main(String[] args){
    check(new Color(0,0,100));
    check(new Color(0,0,100));
    System.err.println( size() );
  }

  private static Hashtable ht;
  private static void initHT(){
    if(ht != null) return;
    ht = new Hashtable();
    ht.put(Color.red, "Red");
    ht.put(Color.blue, "Blue");
    ht.put(Color.green, "Green");
    ht.put(Color.yellow, "Yellow");
    ht.put(Color.gray, "Gray");
    ht.put(Color.black, "Black");
  }
  public static String c2s(Color color){
    if(ht == null) initHT();
    return (String)ht.get(color);
  }
}
//end of ColorManager.java
