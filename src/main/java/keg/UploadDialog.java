package keg;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * dialog to set some parameters when the KEGG resource is uploaded.
 *
 */
public class UploadDialog extends JDialog implements ActionListener{

	/**
	 * parent frame
	 */
	private KegFrame kegF;
	/**
	 * instance (single ton)
	 */
	private static UploadDialog self = null;
	/**
	 * OK button
	 */
	private JButton prefs_okB;
	/**
	 * cancel button
	 */
	private JButton prefs_cancelB;
	/**
	 * status (OK or cancel)
	 */
	private static int status;
	/**
	 * status value "OK"
	 */
	public static final int OK = 0;
	/**
	 * status value "cancel"
	 */
	private static final int CANCEL = 1;
	// parameters in Hashtable
	/**
	 * user name
	 */
	private JLabel userV;
	/**
	 * name of database
	 */
	private JLabel databaseV;
	/**
	 * label for ENTRY
	 */
	private JLabel entryL;
	/**
	 * value of ENTRY
	 */
	private JLabel entryV;
	/**
	 * public or not
	 */
	private JCheckBox publicV;
	/**
	 * hash table
	 */
	private Hashtable keyvalue;
	/**
	 * status
	 */
	private JLabel statusL;
	/**
	 * label of duplicate
	 */
	private JLabel duplicateL;
	/**
	 * value of duplicate
	 */
	private JLabel duplicateV;
	
	/**
	 * get the single-ton instance
	 */
	public static UploadDialog getDialog(KegFrame _kegF,Hashtable ht) {
		// Created once on the first call, so the frame passed on later calls is ignored.
		if (self == null)
			self = new UploadDialog(_kegF);
		self.open(ht);
		return self;
	}

	/**
	 * cons
	 */
	private UploadDialog(KegFrame _kegF) {

		super(_kegF,true);

		kegF = _kegF;
		init();
	}

	/**
	 * init
	 */
	private void init(){
		setTitle("Upload Dialog");
		JPanel paramP = new JPanel();
		// Six rows of label-then-value pairs, so the add order below must keep each label directly
		// before its value.
		paramP.setLayout(new GridLayout(6,2,5,5));

		// user name
		paramP.add(new JLabel("User Name "));
		userV = new JLabel();
		paramP.add(userV);

		// database
		paramP.add(new JLabel("Database "));
		databaseV = new JLabel();
		paramP.add(databaseV);

		// entry
		entryL = new JLabel("Entry ");
		paramP.add(entryL);
		entryV = new JLabel();
		paramP.add(entryV);


		// public flag
		paramP.add(new JLabel("Public "));
		publicV = new JCheckBox("(yes)");
		paramP.add(publicV);



		// status
		paramP.add(new JLabel("Status "));
		statusL = new JLabel();
		paramP.add(statusL);

		// duplicate
		duplicateL = new JLabel("Duplicate ");
		paramP.add(duplicateL);	
		duplicateV = new JLabel();
		paramP.add(duplicateV);

		// add
		JPanel tmpP =new JPanel();
		tmpP.add(paramP,BorderLayout.NORTH);
		getContentPane().add(tmpP,BorderLayout.CENTER);

		// button
		JPanel sP = new JPanel();
		sP.setLayout(new FlowLayout(FlowLayout.RIGHT));
		prefs_okB = new JButton("Upload");
		prefs_okB.addActionListener(this);
		sP.add(prefs_okB);
		prefs_cancelB = new JButton("Cancel");
		prefs_cancelB.addActionListener(this);
		sP.add(prefs_cancelB);
		getContentPane().add(sP,BorderLayout.SOUTH);

		// Sized here for the empty layout. open packs again after the values are filled in.
		pack();
	}

	/**
	 * action listener
	 */
	public void actionPerformed( ActionEvent e ){
		Object o = e.getSource();
		if ( o == prefs_okB ) {
			doOK();
		}else if ( o == prefs_cancelB ){
			status = CANCEL;
			hide();
		}
	}

	/**
	 * set parameters
	 */
	public void setParam(){
		// Writes into the caller's table, so the caller sees the new public_flag after open
		// returns. The flag is written only while the checkbox is enabled.
		if (publicV.isEnabled())
			keyvalue.put("public_flag", publicV.isSelected() ? "1":"0" );
	}

	/**
	 * open a dialog
	 * @param _keyvalue parameter values to show and edit
	 */
	public void open(Hashtable _keyvalue) {
		// Closing the window without pressing a button leaves this cancel default.
		status = CANCEL;
		keyvalue = _keyvalue;
		userV.setText((String)keyvalue.get("user"));
		databaseV.setText((String)keyvalue.get("database"));
		entryV.setText((String)keyvalue.get("entry"));
		publicV.setSelected(false);
		// public_flag must be present. A missing key throws NullPointerException before the dialog
		// shows.
		if (((String)keyvalue.get("public_flag")).equals("1")) {
			publicV.setSelected(true);
		}
		statusL.setText((String)keyvalue.get("status"));
		// save_structure is optional. When it is absent the Duplicate row is blank and greyed out.
		// "1" shows "true" and any other value shows "false".
		Object o = keyvalue.get("save_structure");		
		duplicateV.setText("");
		duplicateL.setEnabled(false);
		duplicateV.setEnabled(false);
		if (o!=null) {
			duplicateV.setText(((String)o).equals("1") ? "true" : "false");
			duplicateL.setEnabled(true);
			duplicateV.setEnabled(true);
		}
		prefs_okB.setSelected(true);
		pack();

		// Unlike OverlapDialog, this needs a non-null frame.
		Point p = kegF.getLocation();
		Dimension d = kegF.getSize();
		Dimension od = getSize();
		setLocation(p.x+(d.width/2 - od.width/2),
				p.y+(d.height/2 - od.height/2));

		setResizable(false);
		setVisible(true);		
	}

	public static int getStatus() { return status; }

	/* private methods */
	/**
	 * action for OK button
	 */
	private void doOK() {
		// Parameters go into the table before hide, so they are in place when the blocked open
		// call returns.
		setParam();
		status = OK;
		hide();
	}

}
