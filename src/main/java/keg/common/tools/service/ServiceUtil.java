/*
 * Sends GET and form POST requests to CGI actions and returns each reply as text. Each call picks
 * a base URL by action name through getServiceROOT, which reloads the three root fields from
 * KegFrame resources every time, so the fields are current only after a lookup. The root and the
 * action name are joined with no separator added. Replies are read as UTF-8 lines, each ending in
 * \n, and any failure is printed and turned into a null result.
 */
package keg.common.tools.service;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;

import keg.KegFrame;
import keg.draw.util.PropertiesManager;

public class ServiceUtil {

    /**
     * Development upload root, returned instead of CGIROOT1 when the TESTSITE_FLAG property is
     * true.
     */
    public static String CGIROOT1_TEST;

    public static String CGIROOT1;

    public static String CGIROOT_DBGET;

    public static void init() {
        CGIROOT1 = KegFrame.getResource("PRO_UPLOADPOINT_URL");
        CGIROOT1_TEST = KegFrame.getResource("PRO_UPLOADPOINT_DEV_URL");
        CGIROOT_DBGET = KegFrame.getResource("DBGETPOINT_URL");

    }

    /**
     * <pre>
     * Get ServiceROOT status-and-database URL
     * </pre>
     * 
     * @param action
     * @return status-and-database URL
     */
    public static String getServiceROOT(String action) {
        init();

        // Four structure and annotation actions go to the upload root; www_bget and every other
        // name, unknown ones included, go to the DBGET root.
        if (action.equals("www_bget"))
            return CGIROOT_DBGET;
        if (action.equals("structure.cgi")) {
            return getCGIROOT1();
        }
        if (action.equals("update_structure.cgi")) {
            return getCGIROOT1();
        }
        if (action.equals("annotation.cgi")) {
            return getCGIROOT1();
        }
        if (action.equals("identical_entry_list.cgi")) {
            return getCGIROOT1();
        }
        
        return CGIROOT_DBGET;
    }

    private static String getCGIROOT1() {
        // Only the exact string true selects the development root.
        if (PropertiesManager.getProperties("TESTSITE_FLAG").equals("true")) {
            return CGIROOT1_TEST;
        } else {
            return CGIROOT1;
        }
    }

    /**
     * <pre>
     * Transmits GET command.
     * </pre>
     * 
     * @param action
     * @param argument
     * @return response string
     */
    public static String get(String action, String argument) {
        try {
            // argument is appended after ? unchanged, so callers must pass it already URL-encoded.
            URL url = new URL(getServiceROOT(action) + action + "?" + argument);
            InputStream is = url.openStream();
            return getResponse(is);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    private static String encoding = "UTF-8";

    /**
     * <pre>
     * Client makes connection to a URL and posts a request. 
     * Server sends a reply to client.
     * </pre>
     * 
     * @param action
     * @param keyvalue
     * @return response string from a server.
     */
    public static String post(String action, Hashtable keyvalue) {

        try {
            URL url = new URL(getServiceROOT(action) + action);
            URLConnection urlConn = url.openConnection();
            urlConn.setDoInput(true);
            urlConn.setDoOutput(true);
            urlConn.setUseCaches(false);
            urlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            // The form is fully written and its stream closed before getInputStream reads the
            // reply.
            sendPost(urlConn.getOutputStream(), keyvalue);
            String ret = getResponse(urlConn.getInputStream());
            return ret;

        } catch (MalformedURLException e) {
            System.err.println("Malformed URL Exception.");
            e.printStackTrace();
        } catch (IOException e) {
            System.err.println("IO Exception.");
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * <pre>
     * Transmits the response message.
     * </pre>
     * @param is
     * @return response message.
     * @throws IOException
     */
    private synchronized static String getResponse(InputStream is) throws IOException {
        // try-with-resources closes the reader, and with it the stream, even when readLine throws.
        // The method is synchronized on the class, so only one reply is read at a time.
        StringBuffer sb = new StringBuffer();
        try (BufferedReader input = new BufferedReader(new InputStreamReader(is, encoding))) {
            String str;
            while ((str = input.readLine()) != null) {
                sb.append(str + "\n");
            }
        }
        return sb.toString();
    }

    /**
     * Writes key=value& for each entry, with values URL-encoded and keys as given, so the body
     * ends with a trailing &. Hashtable order is unspecified, so field order can differ between
     * calls. writeBytes keeps only the low byte of each char, which is enough for the encoded
     * values. Keys and values must be Strings or the casts fail.
     */
    private synchronized static void sendPost(OutputStream os, Hashtable keyvalue) throws IOException {

        DataOutputStream printout = new DataOutputStream(os);
        StringBuffer content = new StringBuffer();
        Enumeration e = keyvalue.keys();
        while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            String value = (String) keyvalue.get(key);
            content.append(key);
            content.append('=');
            content.append(URLEncoder.encode(value, encoding));
            content.append('&');
        }
        printout.writeBytes(content.toString());
        printout.flush();
        printout.close();
    }

}  // end of class ServiceUtil
