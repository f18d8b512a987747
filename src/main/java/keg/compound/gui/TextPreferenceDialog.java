/*
 * Edits the label text, colour, font family, style and size of Text objects through a modal
 * dialog. The constructor builds the controls once; show loads the values of the text into them,
 * sizes and places the dialog near a point and blocks while it is open. actionPerformed reacts to
 * the colour controls and to OK, which calls setParam to write the controls back and repaints the
 * canvas. Index 0 of each combo box holds a blank placeholder meaning leave unchanged, and the
 * swatch label colorL holds the colour that OK applies.
 */
package keg.compound.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import keg.common.tools.ColorManager;
import keg.compound.Text;

/**
 * Preference Dialog of Text
 */
public class TextPreferenceDialog implements ActionListener {
	/**
	 * Each instance builds its own dialog and sets the control fields below.
	 */
	private JDialog jd;
	/**
	 * Canvas that supplies the default label colour and the owner frame, and is repainted after
	 * edits.
	 */
	private	CompoundCanvas cc;
	private	JButton jd_ok, jd_cancel;
	private	JComboBox cb1, cb2;
	private	JTextField name;
	private	JLabel  colorL;
	private	JButton colorB;
	/**
	 * Text objects being edited; show clears it and adds the one passed in, and setParam applies
	 * the controls to each element.
	 */
	private Vector	texts = new Vector();
	private JComboBox   colorCB;
	Vector colors = new Vector();
	private JComboBox cb3;
	/**
	 * Blank entry placed at index 0 of every combo box and of colors; selecting it means the
	 * property is left as it is.
	 */
	private	String uncahged = " " ;
	/**
	 * Entry appended to colors and selected when the swatch colour matches none of the preset
	 * colours.
	 */
	private static final String OTHERS = "Others";

	public void show(Text _text, Point p) {
		texts.removeAllElements();
		texts.addElement( _text );
		Text text = ((Text)texts.elementAt(0));
		String  label     = text.getText();
		Color   c         = text.getColor();
		// A text without its own colour falls back to the canvas default cc.labelC.
		c = ((c==null) ? cc.labelC : c );
		int     fontFamily = f2i(text.getFontFamily());
		int     fontStyle = text.getFontStyle();
		int     fontSize  = text.getFontSize();

		boolean sameLabel       = true;
		boolean sameColor       = true;
		boolean sameFontFamily_state   = true;
		boolean sameFontStyle_state    = true;
		boolean sameFontSize_state     = true;

		// Each further text is compared with the first; a flag turns false on the first mismatch
		// and stays false, so a control is filled only when the texts agree and otherwise shows
		// the blank or placeholder.
		for ( int i= 1 ; i<texts.size() ; i++ ) {
			Text textB = ((Text)texts.elementAt(i));
			String labelB = textB.getText();
			sameLabel    = (label.equals(labelB)) ? sameLabel : false;

			Color cB = textB.getColor();
			cB = ((cB==null) ? cc.labelC : cB );
			sameColor    = (c.equals(cB)) ? sameColor : false;

			int fontFamilyB     = f2i(textB.getFontFamily());
			sameFontFamily_state = fontFamily==fontFamilyB ? sameFontFamily_state : false;

			int fontStyleB = textB.getFontStyle();
			sameFontStyle_state = fontStyle==fontStyleB ? sameFontStyle_state : false;

			int fontSizeB  = textB.getFontSize();
			sameFontSize_state = fontFamily==fontSizeB ? sameFontSize_state : false;
		}

		if (sameLabel) {
			name.setText(label);
		}else {
			name.setText("");
		}
		if ( sameColor ) {
			setColorOnPrefPanel( c );
		} else {
			setColorOnPrefPanel( null );
		}
		// The value from f2i equals the cb1 index for the three listed families; any other family,
		// or a disagreement, selects the placeholder.
		if ( sameFontFamily_state ) {
			if (fontFamily  == 1)
				cb1.setSelectedIndex (1);
			else if (fontFamily  == 2)
				cb1.setSelectedIndex (2);
			else if (fontFamily  == 3)
				cb1.setSelectedIndex (3);
			else
				cb1.setSelectedIndex (0);
		} else {
			cb1.setSelectedIndex (0);
		}
		if ( sameFontStyle_state ) {
			// Style values 0, 1 and 2 sit one index higher in cb2 (PLAIN at 1, BOLD at 2, ITALIC
			// at 3); any other style shows the placeholder.
			if (fontStyle  == 0)
				cb2.setSelectedIndex (1);
			else if (fontStyle  == 1)
				cb2.setSelectedIndex (2);
			else if (fontStyle  == 2)
				cb2.setSelectedIndex (3);
			else
				cb2.setSelectedIndex (0);
		} else {
			cb2.setSelectedIndex (0);
		}
		if ( sameFontSize_state ) {
			// Only sizes 14 (Default, index 1) and 10 (Mini, index 2) have entries; a size such as
			// 12 shows the placeholder and OK leaves it untouched.
			if (fontSize  == 14)
				cb3.setSelectedIndex (1);
			else if (fontSize  == 10)
				cb3.setSelectedIndex (2);
			else
				cb3.setSelectedIndex (0);
		} else {
			cb3.setSelectedIndex (0);
		}

		// The packed size is widened to at least 250 pixels before the dialog is placed.
		jd.pack();
		Dimension d = jd.getSize();
		d.width  = d.width < 250 ? 250 : d.width;
		jd.setSize(d);
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();

		// The dialog opens 70 pixels right of p, flips to end at p.x if it would cross the right
		// screen edge, and moves up by any overflow past the bottom. Example: screen 1024x768,
		// p=(900,700), size 250x200 gives (970,700); 1220>1024 sets x to 650, and 900>768 lifts y
		// by 132 to 568.
		Point lp = new Point( p.x + 70, p.y );

		if ( screen.width < lp.x + d.width ) {
			lp.x = p.x - d.width;
		}
		if ( screen.height < lp.y + d.height ) {
			lp.y -= (lp.y + d.height - screen.height);
		}
		jd.setLocation(lp);
		cc.repaint();
		// The dialog is modal, so this call returns only once the dialog is hidden.
		jd.show();
	}

	/**
	 * Maps a family name to its cb1 index: Courier 1, Helvetica 2, TimesRoman 3, and 0 for null or
	 * any other name, which shows as the placeholder.
	 */
	private int f2i(String fontFamily) {
		if ("Courier".equals(fontFamily))
			return 1;
		if ("Helvetica".equals(fontFamily))
			return 2;
		if ("TimesRoman".equals(fontFamily))
			return 3;
		return 0;
	}

	/**
	 * Inverse of f2i for indexes 1 to 3; any other index gives null, which setParam treats as no
	 * change.
	 */
	private String i2f(int fontFamily) {
		switch(fontFamily) {
		case 1:
			return "Courier";
		case 2:
			return "Helvetica";
		case 3:
			return "TimesRoman";
		}
		return null;
	}


	//initialize preference Dialog
	public TextPreferenceDialog( CompoundCanvas _cc) {
		cc = _cc;
		if ( jd==null ) {
			// Modal dialog owned by the frame reached through cc.parentK.kegF; the two-column grid
			// below pairs each label with its control.
			jd = new JDialog(cc.parentK.kegF, true);
			jd.setTitle("Atom Preferences Dialog");
			jd.getContentPane().setLayout(new BorderLayout(5,5));
			JPanel jp = new JPanel();
			jp.setLayout(new GridLayout(0,2,2,5));

			jp.add(new JLabel("Text :"));
			name = new JTextField();
			name.addActionListener(this);
			jp.add(name);

			jp.add(new JLabel("Color :"));
			JPanel jp2 = new JPanel();
			jp2.setLayout(new BorderLayout());

			// colors must be filled before colorCB is built from it, so the combo starts with the
			// placeholder and the six preset colours.
			initColor();
			// comboBox for color
			colorCB     = new JComboBox(colors);
			colorCB.setRenderer(new ListRendererColor());
			colorCB.addActionListener(this);
			colorCB.addPopupMenuListener( new MyPopupMenuListener() );
			jp2.add(colorCB, BorderLayout.WEST);

			colorL      = new JLabel("Color");
			colorL.setOpaque(true);
			jp2.add(colorL, BorderLayout.CENTER);

			colorB      = new JButton("Choose a Color");
			colorB.addActionListener(this);
			jp2.add(colorB, BorderLayout.EAST);

			jp.add(jp2);

			jp.add(new JLabel("Font Family:"));
			cb1 = new JComboBox();
			// Item order fixes the indexes that show, f2i and setParam rely on.
			cb1.addItem(uncahged);
			cb1.addItem("Courier");
			cb1.addItem("Helvetica");
			cb1.addItem("TimesRoman");
			jp.add(cb1);

			jp.add(new JLabel("Font Style:"));
			cb2 = new JComboBox();
			cb2.addItem(uncahged);
			cb2.addItem("PLAIN");
			cb2.addItem("BOLD");
			cb2.addItem("ITALIC");
			jp.add(cb2);

			jp.add(new JLabel("Font Size:"));
			cb3 = new JComboBox();
			cb3.addItem(uncahged);
			cb3.addItem("Default");
			cb3.addItem("Mini");
			jp.add(cb3);

			jd.getContentPane().add(jp, BorderLayout.CENTER);

			JPanel jp1 = new JPanel();
			jp1.setLayout(new FlowLayout(FlowLayout.RIGHT));
			jd_ok = new JButton("OK");
			jd_ok.addActionListener(this);
			jd_cancel = new JButton("Canncel");
			jd_cancel.addActionListener(this);
			jp1.add(jd_cancel);
			jp1.add(jd_ok);
			jd.getContentPane().add(jp1, BorderLayout.SOUTH);
		}
	}

	/**
	 * Renders Color items by their ColorManager.c2s name and the string entries (placeholder and
	 * OTHERS) by their text.
	 */
	class  ListRendererColor extends DefaultListCellRenderer {
		public	Component getListCellRendererComponent(
				JList list, Object value, int index,
				boolean isSelected, boolean cellHasFocus) {
			super.getListCellRendererComponent(
					list, value, index, isSelected, cellHasFocus );
			if ( value instanceof Color ) {
				setText(ColorManager.c2s( (Color)value ));
			} else {
				setText(value.toString());
			}
			return(this);
		}
	}

	private void initColor(){
		colors.addElement( uncahged );
		colors.addElement( Color.red );
		colors.addElement( Color.blue );
		colors.addElement( Color.green );
		colors.addElement( Color.yellow );
		colors.addElement( Color.gray );
		colors.addElement( Color.black );
	}

	/**
	 * Shows a colour in the swatch and selects the matching combo entry; null stands for differing
	 * colours and resets to the placeholder with a white swatch.
	 */
	void setColorOnPrefPanel(Color newColor) {
		if ( newColor != null ) {
			colorL.setBackground((Color)newColor);
			colorL.setForeground((Color)newColor);
			boolean flag = true;
			colors.remove( OTHERS );
			// OTHERS is removed first so at most one copy exists; the search starts at 1 because
			// index 0 is the placeholder string, not a Color.
			for ( int i = 1; i<colors.size(); i++ ) {
				Color q = (Color)colors.elementAt(i);
				if ( newColor.equals(q) ) {
					colorCB.setSelectedItem( q );
					flag = false;
					break;
				}
			}
			// No preset matched, for example a chooser colour such as (10,20,30), so OTHERS is
			// added back and selected while the swatch keeps the exact colour.
			if ( flag ) {
				colors.addElement( OTHERS );
				colorCB.setSelectedItem( OTHERS );
			}
		} else {
			colorCB.setSelectedIndex( 0 );
			colorL.setBackground(Color.WHITE);
			colorL.setForeground(Color.WHITE);
		}
	}


	//set inputs to texts
	private void setParam () {
		// The swatch background, not the combo item, is the colour applied, so a chooser colour
		// listed as OTHERS is applied as well.
		Color  newColor    = colorL.getBackground();
		for( int i=0; i<texts.size(); i++ ) {
			Text text = ((Text)texts.elementAt(i));
			//set text
			String _name = name.getText();
			// An empty text field leaves each label as it is, which is what show sets up when
			// labels differ.
			if ((_name!=null) && (_name.length()>0))
				text.setText(_name);
			//set font family
			int fontFamily = cb1.getSelectedIndex();
			// Index 0 leaves the family unchanged; 1 to 3 map back to names through i2f.
			if (fontFamily!=0) {
				if (i2f(fontFamily)!=null)
					text.setFontFamily(i2f(fontFamily));
			}
			int fontStyle = cb2.getSelectedIndex();
			if (fontStyle!=0) {
				// The cb2 index minus one gives the stored style, undoing the shift made in show.
				if (fontStyle == 1)
					text.setFontStyle(0); // Font.PLAIN not Font.PROP_PLAIN
				else if (fontStyle == 2)
					text.setFontStyle(1); // Font.BOLD not Font.PROP_BOLD
				else if (fontStyle == 3)
					text.setFontStyle(2); // Font.ITALIC not Font.PROP_ITALIC
			}
			int fontSize = cb3.getSelectedIndex();
			// Index 1 writes size 14 and index 2 size 10, the same values show recognises.
			if (fontSize!=0) {
				if (fontSize == 1)
					text.setFontSize( 14 );
				else if (fontSize == 2)
					text.setFontSize( 10 );

			}

			// Any entry but the placeholder, OTHERS included, applies the swatch colour.
			if (colorCB.getSelectedIndex()!=0)
				text.setColor((Color)newColor);

			text.setFont(null);
		}
	}

	public void actionPerformed(ActionEvent event) {
		// A preset Color passes through ColorManager.check before it reaches the swatch; picking
		// the placeholder or OTHERS string changes nothing here.
		if ( event.getSource().equals ( colorCB ) ) {
			if ( colorCB.getSelectedItem() instanceof Color ) {
				Color newColor = (Color)colorCB.getSelectedItem();
				newColor = ColorManager.check( newColor );
				setColorOnPrefPanel( newColor );
			}
		}
		if ( event.getSource().equals ( colorB ) ) {	//EDIT BUTTON on Color
			// JColorChooser.showDialog returns null when cancelled, which leaves the current
			// choice as is.
			Color newColor = JColorChooser.showDialog(cc.parentK.kegF ,
					"Choose a Color",
					colorL.getBackground());
			if ( newColor == null ) return;

			newColor = ColorManager.check( newColor );
			setColorOnPrefPanel( newColor );
		} else if (event.getSource().equals(jd_cancel)) {	//CANCEL BUTTON
			jd.hide();
		} else if (event.getSource().equals(jd_ok)) { 	//OK BUTTON
			// Values are written to the texts before the dialog hides, and the canvas repaints to
			// show them.
			setParam();
			jd.hide();
			cc.repaint();
		}
	}

	class MyPopupMenuListener implements PopupMenuListener {
		public void popupMenuWillBecomeVisible(PopupMenuEvent event) {
			// Opening the list drops OTHERS and preselects the colour the swatch shows.
			colors.remove( OTHERS );
			colorCB.setSelectedItem( colorL.getBackground() );
		}
		public void popupMenuWillBecomeInvisible(PopupMenuEvent event) {}
		public void popupMenuCanceled(PopupMenuEvent event) {}
	}
}
