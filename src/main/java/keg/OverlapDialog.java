/*
 * Shows a modal Yes/No dialog about an overlapping structure, with a button that opens an
 * annotation page in a browser for the entry described by an HTMLParser. getDialog lazily creates
 * one shared instance and calls open. open turns newlines into HTML line breaks, labels the
 * annotation button with the ENTRY parameter, centres the window and shows it, blocking until Yes
 * or No hides it. The choice is kept in a static field read through getStatus.
 */
package keg;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

import keg.common.tools.HTMLParser;
import keg.draw.util.BrowserOpener;

public class OverlapDialog extends JDialog
implements ActionListener{

	private javax.swing.JButton overlapDialog_openAnnotationB,
	overlapDialog_publicYes, overlapDialog_publicNo;
	private HTMLParser htmlData;
	private KegFrame kegF;
	private static OverlapDialog self = null;
	private JLabel overlapDialog_messageL;

	/**
	 * Reset to CANCEL on each open, so closing the window without Yes or No reads as CANCEL.
	 */
	private static int status;
	public static final int OK = 0;
	public static final int CANCEL = 1;


	public static void main(String[] args) {
		// Runs with no parent frame and no parser, so open centres on the screen and labels the
		// button with "null".
		OverlapDialog.getDialog(null, null, "This structure overlaps the registered structure. \nAre you sure you want to save this duplicate structure?");
	}


	public static OverlapDialog getDialog(KegFrame _kegF,
			HTMLParser _htmlData, String message) {
		if (self == null)
			self = new OverlapDialog(_kegF);
		self.open(_htmlData, message);
		return self;
	}

	private OverlapDialog(KegFrame _kegF) {
		super(_kegF,true);
		kegF = _kegF;
		init();
	}

	private void init(){
		setTitle("Overlap Dialog");
		getContentPane().setLayout(new BorderLayout());
		// annotation button
		javax.swing.JPanel paramP = new javax.swing.JPanel(new  GridLayout(2,1,10,10));

		overlapDialog_messageL = new JLabel();
		// Empty border, 10 pixels top and bottom and 20 left and right, around the message.
		overlapDialog_messageL.setBorder(javax.swing.BorderFactory.createEmptyBorder(10,20,10,20));
		// Added without a constraint, so BorderLayout places it in the centre above the button
		// grid.
		getContentPane().add(overlapDialog_messageL);

		javax.swing.JPanel tmp1P = new javax.swing.JPanel(new  FlowLayout(FlowLayout.RIGHT));
		overlapDialog_openAnnotationB = new JButton();
		overlapDialog_openAnnotationB.addActionListener(this);
		tmp1P.add(overlapDialog_openAnnotationB);
		paramP.add(tmp1P);

		// yes and no buttons
		javax.swing.JPanel tmp2P = new javax.swing.JPanel(new FlowLayout(FlowLayout.RIGHT));
		overlapDialog_publicNo = new JButton("No");
		overlapDialog_publicNo.addActionListener(this);
		tmp2P.add(overlapDialog_publicNo);
		// ---- yes
		overlapDialog_publicYes = new JButton("Yes");
		overlapDialog_publicYes.addActionListener(this);
		tmp2P.add(overlapDialog_publicYes);
		paramP.add(tmp2P);

		getContentPane().add(paramP,BorderLayout.SOUTH);
	}

	public void actionPerformed( ActionEvent e ){
		Object o = e.getSource();
		// The annotation button leaves the dialog open and the status unchanged. The URL joins the
		// annotation.cgi service root with the ENTRY, DATABASE and SID parameters, and nothing
		// opens when no parser was given.
		if (o == overlapDialog_openAnnotationB) {
			// open Annotation page
			if (htmlData != null)
			BrowserOpener.showURL(
					keg.common.tools.service.ServiceUtil.getServiceROOT("annotation.cgi")+"annotation.cgi?"
					+"ENTRY="+htmlData.getParameter("ENTRY")
					+"&DATABASE="+htmlData.getParameter("DATABASE")
					+"&SID="+htmlData.getParameter("SID")	);
		} else if (o == overlapDialog_publicYes ) {
			setParam();
			status = OK;
			hide();
		} else if (o == overlapDialog_publicNo){
			status = CANCEL;
			hide();
		}
	}

	public void setParam(){
	}

	// open the dialog
	public void open(HTMLParser _htmlData, String message) {

		// JLabel renders HTML only when the text starts with <html>, so "a\nb" becomes
		// "<html>a<br>b</html>"; the message must not be null.
		message = message.replaceAll("\n", "<br>");
		message = "<html>"+message+"</html>";

		status = CANCEL;

		htmlData = _htmlData;
		String acc = htmlData!=null ? htmlData.getParameter("ENTRY") : "null";
		overlapDialog_openAnnotationB.setText("Open annotation page ("+acc+")");
		overlapDialog_messageL.setText(message);
		overlapDialog_openAnnotationB.setSelected(true);
		pack();


		// With no frame, the screen origin and size are used: a 1920x1080 screen and a 400x120
		// dialog give (760,480).
		Point p = new Point(0, 0);
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		if (kegF != null) {
			d = kegF.getSize();
			p = kegF.getLocation();
		}
		Dimension od = getSize();
		setLocation(p.x+((d.width/2) - (od.width/2)),
				p.y+((d.height/2) - (od.height/2)));

		setResizable(false);
		setVisible(true);
	}

	public static int getStatus() { return status; }

}
