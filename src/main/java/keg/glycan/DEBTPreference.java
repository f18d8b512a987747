/*
 * Reads settings in two layers: bundled defaults from a classpath resource, overlaid by an
 * optional user file. get looks in the user layer first and falls back to the defaults.
 */
package keg.glycan;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

public class DEBTPreference
{
  Properties properties = new Properties();
  boolean loadIni = true;

  public DEBTPreference(String defaultini, String inifile, boolean loadIni) {
    this.loadIni = loadIni;
    if (loadIni) {
      Properties defaultProperties = new Properties();
      // The resource path is /etc/glycan/ini/<defaultini>.ini on the classpath. If it is missing,
      // the error is printed and the defaults stay empty.
      try (InputStream in = getClass().getResource(new StringBuilder().append("/etc/glycan/ini/").append(defaultini).append(".ini").toString()).openStream()) {
        defaultProperties.load(in);
      }
      catch (Exception e) {
        System.out.println(new StringBuilder().append("Can not read property file in Jar. : ").append(defaultini).toString());
      }
      this.properties = new Properties(defaultProperties);
      // An empty path, a missing or unreadable file, or a read error all leave only the defaults
      // in effect.
      if (inifile.length() > 0)
        try {
          File file = new File(inifile);
          if ((file.exists()) && (file.canRead()))
            try (FileInputStream fin = new FileInputStream(file)) {
              this.properties.load(fin);
            }
        }
        catch (Exception e)
        {
        }
    }
  }

  public DEBTPreference(String defaultini, String initName) {
    this(defaultini, initName, true);
  }

  public String get(String key)
  {
    return this.properties.getProperty(key);
  }
}
