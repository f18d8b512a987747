/*
 * Sends the glycan drawn on the panel to a remote web form and opens, in the browser, the page the
 * reply points to. search takes the glycan text from the panel and returns early when it is empty
 * or networking is off. It then lets the user confirm or edit the destination read from the
 * properties, form-encodes the text as a single kcf field and posts it. The reply is scanned for a
 * refresh meta tag, and the address it names is opened in the browser. Failures end with a dialog
 * or a printed stack trace.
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
import keg.draw.util.BrowserOpener;
import keg.draw.util.PropertiesManager;
import keg.glycan.gui.GlycanPanel;

public class GlycosciencesService {
	private static final String defaultURL = "http://www.dkfz.de/spec/glycan_input/index.php";
	private GlycanPanel gp;
	/**
	 * Static, so each new instance replaces the dialog owner for every instance.
	 */
	private static KegFrame kegF;// ウインドウ
	private static String encoding = "UTF-8";

	private String sendURL;

	public GlycosciencesService(KegFrame _kegF, GlycanPanel _gp) {
		this.kegF = _kegF;
		this.gp = _gp;
		// When the destination URL property is empty,
		// store the default URL.
		if (PropertiesManager.getProperties("Destination_URL").length() == 0) {
			sendURL = defaultURL;
			PropertiesManager.setProperties("Destination_URL", sendURL);
			PropertiesManager.storeProperties(true);
		}
	}

	/**
	 * search by "Chemical structure" with KCF data format.
	 *			 By Glycosciences.de 
	 * @param structure
	 *            chemical structure with KCF data format
	 */
	private void search(String structure) {
		// without networking service.
		if (PropertiesManager.getProperties("USE_NETWORK").equals("false")) {
			return;
		}
		sendURL = PropertiesManager.getProperties("Destination_URL");
		// The user's edit applies to this request only and is not written back to the properties;
		// Cancel or an empty entry stops the search here.
		sendURL = JOptionPane.showInputDialog(kegF,
				"Send to the following CGI program.", sendURL);
		if (sendURL == null || sendURL.length() == 0) {
			return;
		}
		String message = createSendMsg(structure);
		if (message != null) {
			String response = null;
			try {
				response = post(new URL(sendURL),
						"application/x-www-form-urlencoded", message);
			} catch (MalformedURLException e) {
				e.printStackTrace();
				return;
			}
			// post returns null on any I/O failure, whether connecting, writing or reading.
			if (response == null) {
				JOptionPane.showMessageDialog(kegF,
						"The return value is nothing.");
				return;
			}
			// parseURL returns an empty string rather than null when the reply has no usable tag,
			// so that case reaches the check below, fails to parse as a URL and shows the format
			// dialog.
			String url = parseURL(response);
			if (url != null) {
				try {
					// Built only to validate the address before it is handed to the browser.
					new URL(url);
					BrowserOpener.showURL(url);
				} catch (MalformedURLException e) {
					JOptionPane.showMessageDialog(kegF,
							"The format of return value differs.");
					return;
				}
			}
		}
	}

	/**
	 * Extracts the target of a refresh tag: cuts from content=, keeps the text between the next
	 * pair of double quotes, then drops everything up to and including ;url=. For
	 * content="0;url=X" the result is X, and any exception, such as a missing content=, gives an
	 * empty string.
	 */
	private static String parseURL(String s) {
		try {
			s = s.substring(s.indexOf("content="));
			s = s.substring(s.indexOf("\"") + 1);
			s = s.substring(0, s.indexOf("\""));
			s = s.substring(s.indexOf(";url=") + 5);
			s = s.trim();
			return (s);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Builds the form body kcf=<text>, with the text URL-encoded as UTF-8 so line breaks and
	 * symbols survive; it returns null only if that encoding is unsupported.
	 */
	private static String createSendMsg(String structure) {
		StringBuffer content = new StringBuffer();
		content.append("kcf");
		content.append('=');
		try {
			content.append(URLEncoder.encode(structure, encoding));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
		return content.toString();
	}

	public void search() {
		String structure = getStructure();
		if (structure.length() == 0) {
			return;
		}
		search(structure);
	}

	/**
	 * Empty when no glycan panel was given, which makes search() return without posting.
	 */
	private String getStructure() {
		if (gp != null) {
			return gp.getGlycan();
		}
		return "";
	}

	/**
	 * Post the data using http protocol, then get the webpage
	 * 
	 * @param address
	 *            send destination.
	 * @param format
	 *            format of the CGI input.
	 * @param message
	 *            posted message.
	 */
	public static String post(URL address, String format, String message) {
		// Opens the connection for both input and output with caching off, writes the message as
		// UTF-8, then reads the whole reply line by line, ending each line with a newline. A
		// failure in any phase yields null, while an empty reply yields an empty string.
		URLConnection cgi = null;
		String returnMessage = "";
		try {
			cgi = address.openConnection();// 接続を開く
			cgi.setUseCaches(false);
			cgi.setRequestProperty("Content-type", format);
			cgi.setDoInput(true);
			cgi.setDoOutput(true);
		} catch (IOException exception) {
			exception.printStackTrace();
			return null;
		}
		BufferedWriter writer = null;
		try {
			writer = new BufferedWriter(new OutputStreamWriter(cgi
					.getOutputStream(), "UTF-8"));
			writer.write(message);
			// Closing the writer flushes the buffered body before the response is requested.
			writer.close();
		} catch (IOException exception) {
			try {
				if (writer != null) {
					writer.close();
				}
			} catch (IOException ex) {
			}
			return null;
		}
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(cgi
					.getInputStream(), "UTF-8"));
			while (true) {
				String line = reader.readLine();
				if (line == null) {
					break;
				} else {
					returnMessage += line + "\n";
				}
			}
			reader.close();
		} catch (IOException exception) {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException ex) {
			}
			return null;
		}
		return returnMessage;
	}

	/**
	 * Same as search().
	 */
	public void send() {
		search();
	}

	/**
	 * Prints to standard error the address that parseURL extracts from a sample refresh page.
	 */
	public static void main(String[] args) {
		String s = "<HTML><HEAD>\n"
				+ "<META http-equiv=\"refresh\" content=\"0;url=http://www.dkfz.de/spec/glycan_input/glycan.php?PID=12345\">\n"
				+ "</HEAD></HTML>";
		System.err.println(parseURL(s));
	}
}
