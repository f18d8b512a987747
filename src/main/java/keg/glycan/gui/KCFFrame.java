package keg.glycan.gui;

import java.awt.Button;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import keg.KegFrame;
import keg.draw.util.PropertiesManager;

/**
 * Frame window for inputting and outputting KCF format glycan
 *
 */
public class KCFFrame extends Frame {

    Panel buffer_panel;
    Panel kcf_panel;
    Panel clip_panel;
    TextArea kcf_area;
    TextArea clipboard;

    Button button_get;
    Button button_put;
    Button button_clearkcf;
    Button button_paste;

    /**
	 * This variable is used to refer to {@link keg.glycan.gui.GlycanPanel} belonging to the class.
	 */
    private GlycanPanel glycanP;

    /**
     * Constructor. First a GridBagLayout panel is generated and added to the
     * frame. Then the buttons to move the KCF text data between the inside
     * and the outside of KegDraw drawing area and the text area to input and
     * output KCF text are generated.
     *
     * @param _glycanP {@link keg.glycan.gui.GlycanPanel} used for Glycan tab of KegDraw
     */
    KCFFrame(GlycanPanel _glycanP) {
		super("KegDraw/Glycan text data");
		glycanP = _glycanP;
		// An AWT Frame does nothing on close unless a listener handles it. Here closing only hides
		// the frame, so it and its text survive for reuse.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
		    	setVisible(false);
			}
	    });

		KCFFrameActionListener kcffal = new KCFFrameActionListener();

	// #buffer panel
		buffer_panel = new Panel();
		add(buffer_panel);
		// A 1x1 grid makes kcf_panel fill the whole frame.
		buffer_panel.setLayout(new GridLayout(1, 1, 3, 3));

	// #kcf panel
		kcf_panel = new Panel();
		GridBagLayout gridbag2 = new GridBagLayout();
		GridBagConstraints c2 = new GridBagConstraints();

		kcf_panel.setLayout(gridbag2);

		c2.fill = GridBagConstraints.NONE;
		c2.anchor = GridBagConstraints.WEST;
		c2.gridheight = 1; //1 row
		c2.gridwidth = GridBagConstraints.REMAINDER; //each remainders
		c2.weightx=0.0;
 		c2.weighty=0.0;

		button_get = new Button("Get Data");
		button_get.addActionListener(kcffal);
		button_get.setFont(new Font("Helvetica", Font.BOLD, 12));

		// Width 1 keeps Get and Put on one row. Paste below resets the width to REMAINDER to end
		// that row.
		c2.gridwidth = 1;
		gridbag2.setConstraints(button_get, c2);
		kcf_panel.add(button_get);

		button_put = new Button("Put Data");
		button_put.addActionListener(kcffal);
		button_put.setFont(new Font("Helvetica", Font.BOLD, 12));

		gridbag2.setConstraints(button_put, c2);
		kcf_panel.add(button_put);

		//drawingarea
		button_paste = new Button("Paste");
		button_paste.addActionListener(kcffal);
		button_paste.setFont(new Font("Helvetica", Font.BOLD, 12));

		c2.gridwidth = GridBagConstraints.REMAINDER;
		gridbag2.setConstraints(button_paste, c2);
		kcf_panel.add(button_paste);

		// The text area takes the next row and, with weights of 1.0, all extra space.
		c2.fill = GridBagConstraints.BOTH;
		c2.gridwidth = GridBagConstraints.REMAINDER; //end row
		c2.weightx=1.0;
 		c2.weighty=1.0;

		kcf_area = new TextArea();
		kcf_area.setFont(new Font("Courier", 0, 12));

		gridbag2.setConstraints(kcf_area, c2);
		kcf_panel.add(kcf_area);
		
		buffer_panel.add(kcf_panel);

		//#Window Location
		int w=(KegFrame.s2i(PropertiesManager.getProperties("KCFWindow_W")));
		// A stored width or height of 0 falls back to 300x200. X and Y have no fallback.
		if(w==0)w=300;
		int h=	(KegFrame.s2i(PropertiesManager.getProperties("KCFWindow_H")));
		if(h==0)h=200;
		setSize(w, h);
		setLocation(
			(KegFrame.s2i(PropertiesManager.getProperties("KCFWindow_X"))),
			(KegFrame.s2i(PropertiesManager.getProperties("KCFWindow_Y"))));
		setVisible(false);
    }

    /**
     * Event procedure of KCFFrame. Three events of "GET DATA button", "PUT DATA button",
     * "PASTE button" are described.
     *
     */
    class KCFFrameActionListener implements ActionListener {
		public void actionPerformed(ActionEvent evt) {
		    if (evt.getSource() == button_get) {
		    	kcf_area.setText(glycanP.getGlycan());

			} else if (evt.getSource() == button_put) {
				// Starts at 1, so with an empty drawing area the text is applied without asking.
				int v = 1;

				if (glycanP.hasDrawnObject() ) {
					
					Object[] options = {
							"No",
							"Yes"};
		
					// The return value is the index of the chosen option, so 1 means "Yes".
					// Closing the dialog returns -1 and leaves the drawing unchanged.
					v = JOptionPane.showOptionDialog(
        				new JFrame(),
        				"Do you replace the contents of drawing area?",
        				"Do you replace the contents of drawing area?",
        				JOptionPane.DEFAULT_OPTION,
        				JOptionPane.WARNING_MESSAGE,
        				null,
        				options,
        				options[1]);
				}

				if ( v == 1){
					glycanP.setGlycan(kcf_area.getText());
				}
			} else if (evt.getSource() == button_paste) {
				// Unlike Put, Paste asks for no confirmation.
				glycanP.pasteGlycan(kcf_area.getText());
			}
    	}
	}

    /**
     * Erase the contents of the text area.
     *
     */
    public void clear() {
    	kcf_area.setText("");
    }
}
