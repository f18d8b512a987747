/*
 * Encodes images as PNG bytes in memory through ImageIO, either from an Image or by first painting
 * a Component into an offscreen image. The Base64 string variants wrap the byte methods. Any
 * failure is printed and yields an empty array, which is then passed on to the Base64 variants.
 */
package keg.common.tools;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.image.RenderedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;
import javax.imageio.stream.ImageOutputStream;

import net.iharder.Base64;

/**
 * ImageEncoder.java
 *
 *
 */
public class ImageEncoder{
  public static String getBase64Encode_PNGImage(Component comp){
    return Base64.encodeBytes( getPNGImage(comp) );
  }

  public static byte[] getPNGImage(Component comp){
    try{
      Dimension d = comp.getSize();
      // createImage returns null for a component that is not displayable; the NullPointerException
      // that follows is caught and yields an empty array.
      Image image = comp.createImage(d.width,d.height);
      comp.paint(image.getGraphics());

      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      ImageOutputStream     ios  = ImageIO.createImageOutputStream(baos);
      try{
        ImageIO.write((RenderedImage)image,"png",ios);
      }finally{
        ios.close();
      }
      return baos.toByteArray();
    }catch(Exception e){
      System.err.println("can't create image.");
      e.printStackTrace();
    }
    return new byte[0];
  }

  public static String getBase64Encode_PNGImage(Image image){
    return Base64.encodeBytes( getPNGImage(image) );
  }

  public static byte[] getPNGImage(Image image){
    try{
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      ImageOutputStream     ios  = ImageIO.createImageOutputStream(baos);
      try{
        // The cast fails for an image that is not a RenderedImage, and the caught exception yields
        // an empty array.
        ImageIO.write((RenderedImage)image,"png",ios);
      }finally{
        ios.close();
      }
      return baos.toByteArray();
    }catch(Exception e){
      System.err.println("can't create image.");
      e.printStackTrace();
    }
    return new byte[0];
  }

} //end of ImageEncoder.java
