/*
 * Sends the molecule held by a CompoundPanel, as the MDL MOL text from getMDLMOL, to a CGI program
 * and opens the page the program answers with. send and search read the structure first. The
 * private search then asks the user to confirm the destination in a dialog, form-encodes the text
 * as the single field mol and posts it through the static post. It pulls a redirect target out of
 * the reply with parseURL and hands that to BrowserOpener. The destination lives in the
 * Destination_URL property, which the constructor seeds when empty and each send overwrites with
 * the URL the user confirmed.
 */
package keg.common.tools.service;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import javax.swing.JOptionPane;

import keg.KegFrame;
import keg.compound.gui.CompoundPanel;
import keg.draw.util.BrowserOpener;
import keg.draw.util.PropertiesManager;

/**
 * Is a network service to send a structure data to CGI application
 */
public class SendService {

    private static final String defaultURL = "http://localhost/cgi-bin/printenv";

    private CompoundPanel cp;

    /**
     * Shared by all instances as the parent of every dialog; each new SendService replaces it.
     */
    private static KegFrame kegF;

    private static String encoding = "UTF-8";

    /**
     * Reread from the property and the dialog on each send; the constructor assigns it only when
     * seeding the default.
     */
    private String sendURL;

    public SendService(KegFrame kegframe, CompoundPanel _cp) {
        SendService.kegF = kegframe;
        this.cp = _cp;
        // Only an empty Destination_URL is replaced, and the default is saved at once through
        // storeProperties; a stored destination is left as it is.
        if (PropertiesManager.getProperties("Destination_URL").length() == 0) {
            // set default.
            sendURL = defaultURL;
            PropertiesManager.setProperties("Destination_URL", sendURL);
            PropertiesManager.storeProperties(true);
        }
    }

    private void search(String s) {
        // Setting USE_NETWORK to exactly false turns sending off silently, before any dialog.
        if (PropertiesManager.getProperties("USE_NETWORK").equals("false")) {
            return;
        }
        sendURL = PropertiesManager.getProperties("Destination_URL");
        // The dialog starts filled with the stored URL; cancelling returns null, and an empty
        // entry is treated the same way.
        sendURL = JOptionPane.showInputDialog(kegF, "Send to the following CGI program.", sendURL);
        if (sendURL == null || sendURL.length() == 0) {
            return;
        }
        
        String message = createSendMsg(s);
        if (message == null) {
            return;
        }
        
        String response = null;
        try {
            // The confirmed URL goes into the properties before the request, so it is kept even if
            // the post fails; storeProperties is not called here.
            PropertiesManager.setProperties("Destination_URL", sendURL);
            response = post(new URL(sendURL), "application/x-www-form-urlencoded", message);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(kegF, "The destination URL is malformed.");
            return;
        }
        // post returns null on any open, write or read failure, so that case shows a message
        // instead of reaching parseURL.
        if (response == null) {
            JOptionPane.showMessageDialog(kegF, "The return value is nothing.");
            return;
        }
        // parseURL gives an empty string, not null, when the reply has no target, so that case
        // goes on to the URL check below and shows the format message.
        String targetUrl = parseURL(response);
        if (targetUrl == null) {
            return;
        }
        try {
            // validate the returned URL before opening it
            new URL(targetUrl);
            BrowserOpener.showURL(targetUrl);
        } catch (MalformedURLException e) {
            JOptionPane.showMessageDialog(kegF, "The format of return value differs.");
            return;
        }
    }

    /**
     * Reads a refresh meta tag: takes the first content= attribute, keeps the text between its
     * quotes and returns what follows ;url=, trimmed. For content="0;url=TARGET" the steps give
     * 0;url=TARGET and then TARGET. Any exception, such as substring(-1) when content= or the
     * closing quote is missing, makes the result an empty string.
     */
    private static String parseURL(String s) {
        try {
            s = s.substring(s.indexOf("content="));
            s = s.substring(s.indexOf("\"") + 1);
            s = s.substring(0, s.indexOf("\""));
            s = s.substring(s.indexOf(";url=") + 5);
            s = s.trim();
            return s;
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Builds a one-field form body, mol=<text>, with the text URL-encoded as UTF-8 so the line
     * breaks and spaces of the MOL data survive; it returns null only if that charset is
     * unsupported.
     */
    private static String createSendMsg(String s) {
        StringBuffer content = new StringBuffer();
        content.append("mol");
        content.append('=');
        try {
            content.append(URLEncoder.encode(s, SendService.encoding));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        return content.toString();
    }

    public void search() {
        String s = getStructure();
        // An empty structure ends the send before any dialog, and so does a SendService made with
        // no panel, since getStructure then returns an empty string.
        if (s.length() == 0) {
            return;
        }
        search(s);
    }

    private String getStructure() {

        if (cp != null) {
            return cp.getMDLMOL();
        }
        return "";
    }

    /**
     * Writes the whole message as UTF-8 and closes the writer before reading the reply. The reply
     * is read line by line, with each line ending in \n. Any IOException gives null, while an
     * empty reply gives an empty string. The catch blocks close whichever stream was opened and
     * ignore errors from that close.
     */
    public static String post(URL address, String contentType, String message) {
        URLConnection urlconnection = null;
        String response = "";
        try {
            urlconnection = address.openConnection();
            urlconnection.setUseCaches(false);
            urlconnection.setRequestProperty("Content-type", contentType);
            urlconnection.setDoInput(true);
            urlconnection.setDoOutput(true);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        BufferedWriter bufferedwriter = null;
        try {
            bufferedwriter = new BufferedWriter(new OutputStreamWriter(urlconnection.getOutputStream(), "UTF-8"));
            bufferedwriter.write(message);
            bufferedwriter.close();
            bufferedwriter = null;
        } catch (IOException e) {
            try {
                // Work around to close the bufferedwriter when an exception
                // occurs after instantiating a bufferedwriter
                if (bufferedwriter != null) {
                    bufferedwriter.close();
                }
            } catch (IOException e2) {
            }
            return null;
        }
        BufferedReader bufferedreader = null;
        try {
            bufferedreader = new BufferedReader(new InputStreamReader(urlconnection.getInputStream(), "UTF-8"));
            String line;
            while ((line = bufferedreader.readLine()) != null) {
                response += line + "\n";
            }
            bufferedreader.close();
            bufferedreader = null;
        } catch (IOException e) {
            try {
                // Work around to close the bufferedreader when an exception
                // occurs after instantiating a bufferedreader
                if (bufferedreader != null) {
                    bufferedreader.close();
                }
            } catch (IOException e2) {
            }
            return null;
        }
        return response;
    }

    public void send() {
        search();
    }

    /**
     * Prints to standard error the target that parseURL finds in a sample refresh page.
     */
    public static void main(String[] args) {
        // TEST CODE
        String s = "<HTML><HEAD>\n" +
                "<META http-equiv=\"refresh\" " +
                "content=\"0;url=http://www.dkfz.de/spec/glycan_input/glycan.php?PID=12345\">\n" +
                "</HEAD></HTML>";
        System.err.println(parseURL(s));
    }

}
