/*
 * Shows a modal confirmation dialog with a message, OK and Cancel buttons and an "Alert me." check
 * box, and reuses one lazily created instance. getDialog builds the instance on first use and then
 * calls open. open sets the message, centres the window on the parent frame and shows it; because
 * the dialog is modal, that call returns only after a button hides it. actionPerformed stores one
 * of four codes, combining the button with the check box state, in a static field that callers
 * read with getStatus.
 */
package keg;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;

import keg.common.tools.HTMLParser;

public class OKCancelWithCheckBoxDialog extends JDialog
implements ActionListener{

	private javax.swing.JButton okB,
	cancelB;
	private KegFrame kegF;
	/**
	 * Created by the first getDialog call and reused afterwards, so the frame passed first stays
	 * the one the dialog centres on.
	 */
	private static OKCancelWithCheckBoxDialog self = null;
	private JLabel messageL;

	/**
	 * Static, so it holds the choice of the most recent showing; open resets it to CANCEL_NOCHECK,
	 * which stays if the window is closed without a button.
	 */
	private static int status;
	public static final int OK_CHECK = 0;
	public static final int CANCEL_CHECK = 1;
	public static final int OK_NOCHECK = 2;
	public static final int CANCEL_NOCHECK = 3;
	private JCheckBox checkCB;

	private OKCancelWithCheckBoxDialog(KegFrame _kegF, HTMLParser _htmlData) {
		super();
	}

	public static OKCancelWithCheckBoxDialog getDialog(KegFrame _kegF,
			String msg) {
		if (self == null)
			self = new OKCancelWithCheckBoxDialog(_kegF);
		self.open(msg);
		return self;
	}

	private OKCancelWithCheckBoxDialog(KegFrame _kegF) {
		super(_kegF,true);
		kegF = _kegF;
		init();
	}

	private void init(){
		setTitle("Confirm Dialog");
		getContentPane().setLayout(new BorderLayout());

		// message
		messageL = new JLabel();
		Font f = getFont();
		// Enlarges the message five points over the dialog font, e.g. 12 becomes 17.
		Font fcopy = new Font(f.getName(),f.getStyle(),f.getSize()+5);
		messageL.setFont(fcopy);

		getContentPane().add(messageL,BorderLayout.CENTER);

		// action buttons
		javax.swing.JPanel paramP = new javax.swing.JPanel(new  GridLayout(3,1,5,5));
		// Empty first row of the three-row grid, leaving space above the check box and buttons.
		javax.swing.JPanel tmpP = new javax.swing.JPanel(new  FlowLayout(FlowLayout.RIGHT));
		paramP.add(tmpP);

		// alertCB
		javax.swing.JPanel tmpP1 = new javax.swing.JPanel(new FlowLayout(FlowLayout.RIGHT));
		checkCB = new JCheckBox("Alert me.");
		// Selected only at creation; open does not reset it, so its state carries over between
		// showings.
		checkCB.setSelected(true);
		checkCB.addActionListener(this);
		tmpP1.add(checkCB);
		paramP.add(tmpP1);

		// ok and cancel buttons
		javax.swing.JPanel tmpP2 = new javax.swing.JPanel(new  FlowLayout(FlowLayout.RIGHT));
		cancelB = new JButton("Cancel");
		cancelB.addActionListener(this);
		tmpP2.add(cancelB);
		okB = new JButton("OK");
		okB.addActionListener(this);
		tmpP2.add(okB);
		paramP.add(tmpP2);

		getContentPane().add(paramP,BorderLayout.SOUTH);
	}

	public void actionPerformed( ActionEvent e ){
		Object o = e.getSource();
		if (o == okB) {
			status = checkCB.isSelected() ? OK_CHECK : OK_NOCHECK;
			hide();
		}else if (o == cancelB){
			status = checkCB.isSelected() ? CANCEL_CHECK : CANCEL_NOCHECK;
			hide();
		}
	}

	public void setParam(){
	}

	// open the dialog
	public void open(String _msg) {
		status = CANCEL_NOCHECK;

		messageL.setText(_msg);
		// Packing before getSize lets the centring use the size fitted to the new message.
		pack();

		// Frame at (100,50) sized 800x600 with a 300x150 dialog gives location (350,275); requires
		// a non-null frame.
		Point p = kegF.getLocation();
		Dimension d = kegF.getSize();
		Dimension od = getSize();
		setLocation(p.x+d.width/2 - od.width/2,
				p.y+d.height/2 - od.height/2);
		setResizable(false);
		// Blocks here until OK or Cancel calls hide.
		setVisible(true);
	}

	public static int getStatus() { return status; }

}
