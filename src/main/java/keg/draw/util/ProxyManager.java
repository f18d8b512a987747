/*
 * Holds one process-wide proxy URL and copies it into the JVM's http.proxySet, http.proxyHost and
 * http.proxyPort system properties, so later HTTP connections can use it. The string setter parses
 * its input and passes the result to the URL setter. The getters read host, port and protocol back
 * from the stored URL, with fixed fallbacks when no proxy is set.
 */
package keg.draw.util;

import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class ProxyManager
{
  private static URL proxy = null;

  /**
   * A null or empty string clears the proxy. A string that cannot be parsed also clears it and
   * then shows a warning dialog.
   */
  public static void setProxy(String _url)
  {
    try
    {
      if ( (_url == null) || (_url.equals("")) )
        setProxy((URL)null);
      else {
        setProxy(new URL(_url));
      }
    } catch (MalformedURLException e) {
      setProxy((URL)null);
      JOptionPane.showMessageDialog(new JFrame(), "Malformed URL Exception.(can't set proxy url.)", "WARNING", 2);
    }
  }

  public static void setProxy(URL _url)
  {
    proxy = _url;
    if (proxy != null) {
      System.setProperty("http.proxySet", "true");
      System.setProperty("http.proxyHost", getProxyHost());
      int port = getProxyPort();
      if (port == -1) port = proxy.getDefaultPort();
      System.setProperty("http.proxyPort", String.valueOf(port));
    } else {
      // Clearing only sets http.proxySet to false; the host and port properties keep whatever the
      // last proxy wrote.
      System.setProperty("http.proxySet", "false");
    }
  }

  public static boolean hasProxyInfo()
  {
    return proxy != null;
  }

  /**
   * Builds a URL from the proxy's protocol, host and port, with the given string as its file part.
   * With no proxy the protocol is empty, which the URL constructor rejects with
   * MalformedURLException.
   */
  public static URL getURLOnProxy(String _url) throws MalformedURLException {
    return new URL(getProxyProtocol(), 
      getProxyHost(), 
      getProxyPort(), 
      _url);
  }

  public static String getProxyHost() { if (proxy == null) return ""; return proxy.getHost(); }

  public static int getProxyPort() {
    // With no proxy the port is 80. A proxy URL without an explicit port gives -1; http.proxyPort
    // then gets the protocol's default port instead.
    if (proxy == null) return 80; return proxy.getPort();
  }

  public static String getProxyProtocol() { if (proxy == null) return ""; return proxy.getProtocol(); }

  public static URL getProxyURL() {
    return proxy;
  }
}
