package keg.compound;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * get parameters from ini files optionally.
 * 
 */
public class DEBTPreference {

  /**
   * constractor.
   * 
   * read property files.
   * 
   * this class file first try to read property files from default.ini,
   * then try to read property files from parameter files.
   * 
   * @param defaultini default ini file name, located in the directory bundled into jar.
   * @param inifile anothor ini file. (optional, give blank otherwise)
   * @param loadIni whether to read the ini files at all.
   */
  public DEBTPreference(String defaultini, String inifile, boolean loadIni) {
    this.loadIni = loadIni;
    // Only when loadIni is true are the ini files read; otherwise properties stays empty.
    if (loadIni == true) {
      // read property from the resource into jar.
        Properties def_properties = new Properties();

        try (InputStream in = getClass().getResource("/etc/compound/ini/" + defaultini + ".ini").openStream()) {
          def_properties.load(in);
        } catch (Exception ex) {
          System.out.println("Can not read property file in Jar. : " + defaultini);
        }


      // The jar values become fallbacks: a key in the designated file overrides, and any other key
      // comes from the jar. If the jar read failed, there are no fallbacks.
      properties = new Properties(def_properties);

      // read property from designated file (OPTIONAL).
      if (inifile.length() > 0) {
        // A missing or unreadable file is skipped without notice.
        try {
          File f = new File(inifile);
          if (f.exists()) {
            if (f.canRead()) {
              try (FileInputStream fin = new FileInputStream(f)) {
                properties.load(fin);
              }
            }
          }
        } catch (Exception ex) {
        }
      }
    }
  }
  public DEBTPreference(String defaultini, String inifile) {
    this(defaultini,inifile,true);
  }

  /**
   * get property.
   * 
   * @param key key to get property.
   * @return string of property.
   */
  public String get(String key) {
      // Null when neither file holds the key.
      return properties.getProperty(key);
 }


  Properties properties = new Properties();
  boolean loadIni = true;
}
