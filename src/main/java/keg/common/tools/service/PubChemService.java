/*
 * Takes the compound panel's structure as MDL MOL text, posts it URL-encoded as the form field
 * "mol" through KCFService.post, then pulls the target URL out of the refresh tag in the reply and
 * opens it in a browser. The USE_NETWORK property can switch this off. The failures caught here
 * end in a printed trace or a message dialog, not an exception.
 */
package keg.common.tools.service;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import javax.swing.JOptionPane;

import keg.KegFrame;
import keg.compound.gui.CompoundPanel;
import keg.draw.util.BrowserOpener;
import keg.draw.util.PropertiesManager;

/**
 * Posts the compound panel's MDL MOL text as form field "mol" to the structure search named by
 * the resource PUBCHEMSEARCHPOINT_URL and opens the page named in the reply's refresh.
 */
public class PubChemService {
	private CompoundPanel cp;
	private KegFrame kegF;

	public PubChemService(KegFrame _kegF, CompoundPanel _cp) {
		this.kegF = _kegF;
		this.cp = _cp;
	}

	public void search() {
		String structure = cp.getMDLMOL();
		// An empty drawing, or USE_NETWORK set to "false", returns without any message.
		if (structure.length() == 0
				|| PropertiesManager.getProperties("USE_NETWORK").equals("false")) {
			return;
		}
		String response;
		try {
			response = KCFService.post(new URL(KegFrame.getResource("PUBCHEMSEARCHPOINT_URL")),
					"application/x-www-form-urlencoded", "mol=" + URLEncoder.encode(structure, "UTF-8"));
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return;
		}
		if (response == null) {
			JOptionPane.showMessageDialog(kegF, "The return value is nothing.");
			return;
		}
		try {
			// <meta http-equiv="refresh" content="0;url=TARGET">
			String s = response.substring(response.indexOf("content="));
			s = s.substring(s.indexOf("\"") + 1);
			s = s.substring(0, s.indexOf("\""));
			s = s.substring(s.indexOf(";url=") + 5).trim();
			// Building a URL checks the extracted text; a malformed one throws into the catch and
			// shows the format message.
			new URL(s);
			BrowserOpener.showURL(s);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(kegF, "The format of return value differs.");
		}
	}
}
