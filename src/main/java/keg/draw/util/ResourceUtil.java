/*
 * Loads images, streams and key/value text from the classpath. Each name is resolved through the
 * owner object's class, so a relative name is looked up beside that class. Files read by
 * loadResources go into one static table, which getResource reads.
 */
package keg.draw.util;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class ResourceUtil
{
  private static Properties resources;

  public static Image getImage(Object owner, String name)
  {
    URL url = owner.getClass().getResource(name);
    return Toolkit.getDefaultToolkit().getImage(url);
  }

  public static InputStream getResourceInputStream(Object owner, String name) throws IOException {
    URL url = owner.getClass().getResource(name);
    InputStream stream = url.openStream();
    return stream;
  }

  /**
   * Every call loads into the same table, so a later file overrides any keys it shares with an
   * earlier one. Any failure, including a missing file, shows a dialog and ends the process.
   */
  public static void loadResources(Object owner, String file) {
    if (resources == null)
      resources = new Properties();
    try (InputStream in = owner.getClass().getResourceAsStream(file)) {
      resources.load(in);
    } catch (Exception e) {
      JOptionPane.showMessageDialog(new JFrame(), "Not found message data.");
      System.exit(1);
    }
  }

  public static String getResource(String key) {
    if (resources == null) return "";
    return resources.getProperty(key);
  }
}
