/*
 * Sends the compound drawn on the panel, as MDL MOL text, to a fixed conversion web form and
 * opens, in the browser, the page the reply redirects to. search pulls the MOL text from the
 * panel, skips when it is empty or networking is off, form-encodes it as a single mol field and
 * posts it. The reply is scanned for a refresh meta tag, whose address is validated and then
 * opened. Unlike the glycan counterpart, the destination is always the built-in default and the
 * user is not asked to confirm it.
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

public class KCFService {
	private static final String defaultURL = "http://www.genome.jp/ligand-bin/mkkcf.cgi";
	private CompoundPanel cp;
	/**
	 * Static, so each new instance replaces the dialog owner for every instance.
	 */
	private static KegFrame kegF;// ウインドウ
	private static String encoding = "UTF-8";

	private String sendURL;

	public KCFService(KegFrame _kegF, CompoundPanel _cp) {
		this.kegF = _kegF;
		this.cp = _cp;
		// Fixed at construction; neither a property nor a dialog changes it.
		sendURL = defaultURL;
	}

	/**
	 * search by "Chemical structure" with MDL MOL data format.
	 *			 By the KCF conversion service. 
	 * @param structure
	 *            chemical structure with MDL MOL data format
	 */
	private void search(String structure) {
		// without networking service.
		if (PropertiesManager.getProperties("USE_NETWORK").equals("false")) {
			return;
		}
		
		String message;
		String response;
		String url;
		message = createSendMsg(structure);
		if (message != null) {
			response = null;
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
			// An empty string from parseURL passes the null check, then fails the URL check below
			// and shows the format dialog.
			url = parseURL(response);
			if (url != null) {
				try {
					new URL(url);
					// use the default browser.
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
	 * Cuts from content=, keeps the text between the next double quotes, then drops up to and
	 * including ;url=; for content="0;url=X" the result is X, and any exception gives an empty
	 * string.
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
	 * Builds the form body mol=<text>, with the text URL-encoded as UTF-8; it returns null only if
	 * that encoding is unsupported.
	 */
	private static String createSendMsg(String structure) {
		StringBuffer content = new StringBuffer();
		content.append("mol");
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
	 * Empty when no compound panel was given, which makes search() return without posting.
	 */
	private String getStructure() {
		if (cp != null) {
			return cp.getMDLMOL();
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
		// Writes the message as UTF-8 on a connection opened for both directions with caching off,
		// then gathers the reply line by line with newline endings. A failure in any phase yields
		// null.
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
}
