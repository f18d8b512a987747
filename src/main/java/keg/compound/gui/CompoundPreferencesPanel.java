/*
 * Builds a two-card settings editor for the compound drawing canvas: one card for drawing
 * parameters and one for three editable atom template lists, switched by two image tabs. The
 * constructor copies the current values from parent.canvas and from the parent's template vectors
 * into text fields, choices, color swatches and text areas. Tab clicks come back through
 * activateCB, which swaps the card and records in mode what the Save button should write. Color
 * picks come back through alertCB, which updates a swatch background. action then reads the
 * swatches and fields to write CompoundDraw.ini or hand the lists to the parent on Save, or to
 * push everything into the canvas and repaint on Ok.
 */
package keg.compound.gui;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.CardLayout;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

import keg.common.gui.AlertDialog;
import keg.common.gui.ButtonActivatable;
import keg.common.gui.ColorButton;
import keg.common.gui.ColorPickDialog;
import keg.common.gui.GraphicButton;
import keg.common.tools.Jimi;

/**
 * Compound preferences panel
 * 
 */
@SuppressWarnings("deprecation")
public class CompoundPreferencesPanel extends JPanel implements ButtonActivatable {
	final static int BUTTON1 = 1;
	final static int BUTTON2 = 2;
	final static int BUTTON3 = 3;
	/**
	 * Ids for the two tab buttons; they also serve as indexes into tabButton and as the values
	 * kept in mode.
	 */
	final static int TAB_PARAM = 0;
	final static int TAB_ATOM = 1;
	/**
	 * Ids passed to the ColorButton swatches and matched in alertCB to route a picked color to the
	 * right swatch and c_ field.
	 */
	final static int COLOR_ATOM = 101;
	final static int COLOR_BOND = 104;
	final static int COLOR_BRACKET = 107;
	final static int COLOR_HIGHLIGHT = 108;
	final static int COLOR_FRAME = 109;
	final static int COLOR_BACKGROUND = 110;
	/**
	 * Id given to the label and spacer buttons; activateCB has no case for it, so clicks on them
	 * change nothing.
	 */
	final static int NO_ACTION = -1;
	PreferencesDialog frame;
	ColorPickDialog colorPicker;
	Panel p_tab;
	Panel p_card;
	Panel p_button;
	Panel panel1, panel2, panel3;
	Panel dummypanel1, dummypanel2;
	CompoundPanel parent;
	AlertDialog alertdialog;
	int id;
	/**
	 * Card currently shown. Save writes the INI file in TAB_PARAM and hands the atom lists to the
	 * parent in TAB_ATOM.
	 */
	int mode = TAB_PARAM;
	Label label;
	GraphicButton tabButton[] = new GraphicButton[2];
	GraphicButton graphicButton;
	Button b_save, b_cancel, b_ok;
	Image tab_param_img[] = new Image[3];
	Image tab_atom_img[] = new Image[3];
	Image spacer_img[] = new Image[3];
	/**
	 * Image-only buttons used as text labels; indexes up to 15 sit on the parameter card, and 16
	 * to 18 head the three atom lists.
	 */
	GraphicButton labelButton[] = new GraphicButton[19];
	/**
	 * Reassigned to a fresh three-slot array before each label is built, so no two label buttons
	 * share one array.
	 */
	Image label_img[];
	Font font1 = new Font("Helvetica", Font.BOLD, 12);
	Font font2 = new Font("Helvetica", Font.PLAIN, 12);
	Font font3 = new Font("Courier", Font.PLAIN, 12);
	Color color;
	Choice atom_font;
	Choice atom_size;
	Choice atom_style;
	Choice bracket_font;
	Choice bracket_size;
	Choice bracket_style;
	TextField fixed_length;
	TextField bold_width;
	TextField bond_spacing;
	TextField margin_width;
	TextField tolerance;
	ColorButton atom_color;
	ColorButton bond_color;
	ColorButton bracket_color;
	ColorButton high_light;
	ColorButton select_frame;
	ColorButton background;
	TextArea text_atom;
	TextArea text_atom1;
	TextArea text_atom2;
	/**
	 * Colors picked so far, seeded from the canvas and replaced in alertCB. Save and Ok read the
	 * swatch backgrounds instead, which alertCB sets to the same color.
	 */
	Color c_atom;
	Color c_bond;
	Color c_bracket;
	Color c_highlight;
	Color c_frame;
	Color c_background;

    
	/**
	 * Creates the preferences panel with tab panels
	 */
	public CompoundPreferencesPanel(PreferencesDialog dialog, CompoundPanel parent) {
		// The dialog is kept as the owner of warning boxes, and parent supplies the canvas whose
		// fields fill every control below.
		this.frame = dialog;
		this.parent = parent;
		setLayout(new BorderLayout(0, 0));

		// Tab Panel
		p_tab = new Panel();
		p_tab.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		p_tab.setBackground(new Color(0x88, 0x88, 0x88));

		try {
			// Slot 0 holds the normal tab image and slots 1 and 2 share the alternate one. Any
			// exception while loading is only logged, so the tab button is still built with
			// whatever slots were filled.
			tab_param_img[0] = Jimi.getImage(getClass().getClassLoader().getResourceAsStream("keg/compound/images/tab_param.gif"));
			tab_param_img[1] = Jimi.getImage(getClass().getClassLoader().getResourceAsStream("keg/compound/images/tab_param_r.gif"));
			tab_param_img[2] = tab_param_img[1];
		} catch (Exception e) {
			System.out.println("Can not find tab image of \"PARAMETER\".");
		}
		// TAB_PARAM is the id handed back to activateCB when this tab is clicked.
		tabButton[0] = new GraphicButton(70, 20, tab_param_img, TAB_PARAM, this, true);
		p_tab.add(tabButton[0]);
		
		try {
			tab_atom_img[0] = Jimi.getImage(getClass().getClassLoader().getResourceAsStream("keg/compound/images/tab_atom.gif"));
			tab_atom_img[1] = Jimi.getImage(getClass().getClassLoader().getResourceAsStream("keg/compound/images/tab_atom_r.gif"));
			tab_atom_img[2] = tab_atom_img[1];
		} catch (Exception e) {
			System.out.println("Can not find tab image of \"ATOM\".");
		}
		tabButton[1] = new GraphicButton(42, 20, tab_atom_img, TAB_ATOM, this, true);
		p_tab.add(tabButton[1]);
		add("North", p_tab);

		// Card Panel
		p_card = new Panel();
		// CardLayout stacks the parameter and atom panels, which are addressed by the names
		// "param" and "atom" given when they are added near the end.
		p_card.setLayout(new CardLayout());

		// Param Panel
		panel1 = new Panel();
		panel1.setBackground(new Color(0xdd, 0xdd, 0xdd));
		// Rows are built from GridBag cells. A section heading spans two columns, a 29-pixel
		// spacer takes one column as an indent, and a panel with gridwidth REMAINDER closes the
		// row.
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.NONE;
		c.gridheight = 1;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.WEST;
		panel1.setLayout(gridbag);

		// Fixed Length
		try {
			// One spacer image fills all three slots; the same array is reused for every spacer
			// button.
			spacer_img[0] = Jimi.getImage(getClass().getClassLoader().getResourceAsStream("keg/glycan/images/spacer.gif"));
			spacer_img[1] = spacer_img[0];
			spacer_img[2] = spacer_img[1];
		} catch (Exception e) {
			System.out.println("Can not find tab image of \"SPACER\".");
		}
		c.gridwidth = 2;
		label_img = new Image[3];
		// All three slots hold the same image, as for every label built below.
		label_img[0] = Jimi.getImage(getClass().getClassLoader().getResourceAsStream("keg/compound/images/l-Atom.gif"));
		label_img[1] = label_img[0];
		label_img[2] = label_img[0];
		labelButton[0] = new GraphicButton(34, 16, label_img, NO_ACTION, this);
		gridbag.setConstraints(labelButton[0], c);
		panel1.add(labelButton[0]);
		
		c.gridwidth = 1;
		graphicButton = new GraphicButton(29, 9, spacer_img, NO_ACTION, this, false);
		gridbag.setConstraints(graphicButton, c);
		panel1.add(graphicButton);
		graphicButton.setStatus(2);
		c.gridwidth = GridBagConstraints.REMAINDER;
		dummypanel1 = new Panel();
		dummypanel1.setLayout(new FlowLayout(FlowLayout.RIGHT, 1, 5));

		label_img = new Image[3];
		label_img[0] = Jimi.getImage(getClass().getClassLoader().getResourceAsStream("keg/glycan/images/l-Fixed_length.gif"));
		label_img[1] = label_img[0];
		label_img[2] = label_img[0];
		labelButton[1] = new GraphicButton(73, 16, label_img, NO_ACTION, this);
		dummypanel1.add(labelButton[1]);

		fixed_length = new TextField(3);
		// The canvas value is shown as text; it is parsed back only when Save or Ok is pressed.
		fixed_length.setText(Integer.toString(parent.canvas.fixed_length));
		fixed_length.setFont(font3);
		dummypanel1.add(fixed_length);

		label_img = new Image[3];
		label_img[0] = Jimi.getImage(getClass().getClassLoader().getResourceAsStream("keg/glycan/images/l-pixels.gif"));
		label_img[1] = label_img[0];
		label_img[2] = label_img[0];
		labelButton[2] = new GraphicButton(34, 16, label_img, NO_ACTION, this);
		dummypanel1.add(labelButton[2]);
		gridbag.setConstraints(dummypanel1, c);
		panel1.add(dummypanel1);

		c.gridwidth = 1;
		graphicButton = new GraphicButton(29, 9, spacer_img, NO_ACTION, this, false);
		gridbag.setConstraints(graphicButton, c);
		panel1.add(graphicButton);
		graphicButton.setStatus(2);
		// A gridwidth of 1 does not end the row. The font panel and the bold width panel therefore
		// share one row, each preceded by a spacer, and the bold width panel closes it.
		c.gridwidth = 1;
		dummypanel1 = new Panel();
		dummypanel1.setLayout(new FlowLayout(FlowLayout.RIGHT, 1, 5));

		atom_font = new Choice();
		atom_font.addItem("Courier");
		atom_font.addItem("Helvetica");
		atom_font.addItem("TimesRoman");
		// Selection is by name, so it matches an item only when the canvas font uses one of these
		// three names.
		atom_font.select(parent.canvas.lFont.getName());
		atom_font.setFont(font2);
		dummypanel1.add(atom_font);

		atom_size = new Choice();
		atom_size.addItem("8");
		atom_size.addItem("9");
		atom_size.addItem("10");
		atom_size.addItem("12");
		atom_size.addItem("14");
		atom_size.addItem("16");
		atom_size.addItem("18");
		// A canvas size missing from the list is appended so that select can find it. For example,
		// a size of 11 adds "11" after "18" and selects it.
		int fsize = parent.canvas.lFont.getSize();
		String wstr = Integer.toString(fsize);
		if (fsize != 8 && fsize != 9 && fsize != 10 && fsize != 12 && fsize != 14 && fsize != 16 && fsize != 18) atom_size.addItem(wstr);
		atom_size.select(wstr);
		atom_size.setFont(font2);
		dummypanel1.add(atom_size);

		// Items follow the Font style constants (Plain 0, Bold 1, Italic 2, Bold-Italic 3). The
		// style value can therefore select by index, and getSelectedIndex later serves directly as
		// a style.
		atom_style = new Choice();
		atom_style.addItem("Plain");
		atom_style.addItem("Bold");
		atom_style.addItem("Italic");
		atom_style.addItem("Bold-Italic");
		fsize = parent.canvas.lFont.getStyle();
		atom_style.select(fsize);
		atom_style.setFont(font2);
		dummypanel1.add(atom_style);
		
		// The swatch starts with the canvas label color and carries COLOR_ATOM, so alertCB can
		// route a new pick back to it.
		c_atom = parent.canvas.labelC;
		atom_color = new ColorButton(16, 16, COLOR_ATOM, this, c_atom);
		dummypanel1.add(atom_color);
		
		gridbag.setConstraints(dummypanel1, c);
		panel1.add(dummypanel1);
		
		c.gridwidth = 1;
		graphicButton = new GraphicButton(29, 9, spacer_img, NO_ACTION, this, false);
		gridbag.setConstraints(graphicButton, c);
		panel1.add(graphicButton);
		graphicButton.setStatus(2);
		c.gridwidth = GridBagConstraints.REMAINDER;
		dummypanel1 = new Panel();
		dummypanel1.setLayout(new FlowLayout(FlowLayout.RIGHT, 1, 5));
		label_img = new Image[3];
		label_img[0] = Jimi.getImage(getClass().getClassLoader().getResourceAsStream("keg/compound/images/l-Bold_width.gif"));
		label_img[1] = label_img[0];
		label_img[2] = label_img[0];
		labelButton[3] = new GraphicButton(64, 16, label_img, NO_ACTION, this);
		dummypanel1.add(labelButton[3]);

		bold_width = new TextField(3);
		bold_width.setText(Integer.toString(parent.canvas.bold_width));
		bold_width.setFont(font3);
		dummypanel1.add(bold_width);

		label_img = new Image[3];
		label_img[0] = Jimi.getImage(getClass().getClassLoader().getResourceAsStream("keg/glycan/images/l-pixels.gif"));
		label_img[1] = label_img[0];
		label_img[2] = label_img[0];
		labelButton[4] = new GraphicButton(34, 16, label_img, NO_ACTION, this);
		dummypanel1.add(labelButton[4]);
		gridbag.setConstraints(dummypanel1, c);
		panel1.add(dummypanel1);

		// The Bond heading panel spans two columns and holds its color swatch, leaving the spacing
		// field after a spacer to close the row.
		c.gridwidth = 2;
		dummypanel1 = new Panel();
		dummypanel1.setLayout(new FlowLayout(FlowLayout.RIGHT, 1, 5));
		label_img = new Image[3];
		label_img[0] = Jimi.getImage(getClass().getClassLoader().getResourceAsStream("keg/compound/images/l-Bond.gif"));
		label_img[1] = label_img[0];
		label_img[2] = label_img[0];
		labelButton[5] = new GraphicButton(33, 16, label_img, NO_ACTION, this);
		dummypanel1.add(labelButton[5]);
		
		c_bond = parent.canvas.foreC;
		bond_color = new ColorButton(16, 16, COLOR_BOND, this, c_bond);
		dummypanel1.add(bond_color);
		gridbag.setConstraints(dummypanel1, c);
		panel1.add(dummypanel1);
		
		c.gridwidth = 1;
		graphicButton = new GraphicButton(29, 9, spacer_img, NO_ACTION, this, false);
		gridbag.setConstraints(graphicButton, c);
		panel1.add(graphicButton);
		graphicButton.setStatus(2);
		c.gridwidth = GridBagConstraints.REMAINDER;
		dummypanel1 = new Panel();
		dummypanel1.setLayout(new FlowLayout(FlowLayout.RIGHT, 1, 5));
		label_img = new Image[3];
		label_img[0] = Jimi.getImage(getClass().getClassLoader().getResourceAsStream("keg/compound/images/l-Bond_spacing.gif"));
		label_img[1] = label_img[0];
		label_img[2] = label_img[0];
		labelButton[6] = new GraphicButton(33, 16, label_img, NO_ACTION, this);
		dummypanel1.add(labelButton[6]);

		bond_spacing = new TextField(3);
		// The canvas keeps bond spacing as a fraction, but the field shows a whole percent,
		// truncated by the int cast: 0.25 shows 25 and 0.257 also shows 25.
		bond_spacing.setText(Integer.toString((int) (parent.canvas.bond_spacing * 100)));
		bond_spacing.setFont(font3);
		dummypanel1.add(bond_spacing);
		
		label_img = new Image[3];
		label_img[0] = Jimi.getImage(getClass().getClassLoader().getResourceAsStream("keg/compound/images/l-percent.gif"));
		label_img[1] = label_img[0];
		label_img[2] = label_img[0];
		labelButton[7] = new GraphicButton(13, 16, label_img, NO_ACTION, this);
		dummypanel1.add(labelButton[7]);
		gridbag.setConstraints(dummypanel1, c);
		panel1.add(dummypanel1);

		c.gridwidth = 2;
		label_img = new Image[3];
		label_img[0] = Jimi.getImage(getClass().getClassLoader().getResourceAsStream("keg/glycan/images/l-Bracket.gif"));
		label_img[1] = label_img[0];
		label_img[2] = label_img[0];
		labelButton[8] = new GraphicButton(47, 16, label_img, NO_ACTION, this);
		gridbag.setConstraints(labelButton[8], c);
		panel1.add(labelButton[8]);
		
		c.gridwidth = 1;
		graphicButton = new GraphicButton(29, 9, spacer_img, NO_ACTION, this, false);
		gridbag.setConstraints(graphicButton, c);
		panel1.add(graphicButton);
		graphicButton.setStatus(2);
		c.gridwidth = GridBagConstraints.REMAINDER;
		dummypanel1 = new Panel();
		dummypanel1.setLayout(new FlowLayout(FlowLayout.RIGHT, 1, 5));
		label_img = new Image[3];
		label_img[0] = Jimi.getImage(getClass().getClassLoader().getResourceAsStream("keg/compound/images/l-Margin_width.gif"));
		label_img[1] = label_img[0];
		label_img[2] = label_img[0];
		labelButton[9] = new GraphicButton(78, 16, label_img, NO_ACTION, this);
		dummypanel1.add(labelButton[9]);

		margin_width = new TextField(3);
		margin_width.setText(Integer.toString(parent.canvas.margin_width));
		margin_width.setFont(font3);
		dummypanel1.add(margin_width);

		label_img = new Image[3];
		label_img[0] = Jimi.getImage(getClass().getClassLoader().getResourceAsStream("keg/glycan/images/l-pixels.gif"));
		label_img[1] = label_img[0];
		label_img[2] = label_img[0];
		labelButton[10] = new GraphicButton(34, 16, label_img, NO_ACTION, this);
		dummypanel1.add(labelButton[10]);
		gridbag.setConstraints(dummypanel1, c);
		panel1.add(dummypanel1);

		c.gridwidth = 1;
		graphicButton = new GraphicButton(29, 9, spacer_img, NO_ACTION, this, false);
		gridbag.setConstraints(graphicButton, c);
		panel1.add(graphicButton);
		graphicButton.setStatus(2);
		// As on the atom rows, the bracket font panel does not end the row, so the tolerance panel
		// after the next spacer shares it.
		c.gridwidth = 1;
		dummypanel1 = new Panel();
		dummypanel1.setLayout(new FlowLayout(FlowLayout.RIGHT, 1, 5));
		
		bracket_font = new Choice();
		bracket_font.addItem("Courier");
		bracket_font.addItem("Helvetica");
		bracket_font.addItem("TimesRoman");
		bracket_font.select(parent.canvas.bFont.getName());
		bracket_font.setFont(font2);
		dummypanel1.add(bracket_font);

		bracket_size = new Choice();
		bracket_size.addItem("8");
		bracket_size.addItem("9");
		bracket_size.addItem("10");
		bracket_size.addItem("12");
		bracket_size.addItem("14");
		bracket_size.addItem("16");
		bracket_size.addItem("18");
		fsize = parent.canvas.bFont.getSize();
		wstr = Integer.toString(fsize);
		// This uses the same append-if-missing step as the atom size, so a bracket font of 11 adds
		// "11" to this list only.
		if (fsize != 8 && fsize != 9 && fsize != 10 && fsize != 12 && fsize != 14 && fsize != 16 && fsize != 18) bracket_size.addItem(wstr);
		bracket_size.select(wstr);
		bracket_size.setFont(font2);
		dummypanel1.add(bracket_size);
		bracket_style = new Choice();
		bracket_style.addItem("Plain");
		bracket_style.addItem("Bold");
		bracket_style.addItem("Italic");
		bracket_style.addItem("Bold-Italic");
		fsize = parent.canvas.bFont.getStyle();
		bracket_style.select(fsize);
		bracket_style.setFont(font2);
		dummypanel1.add(bracket_style);

		c_bracket = parent.canvas.bC;
		bracket_color = new ColorButton(16, 16, COLOR_BRACKET, this, c_bracket);
		dummypanel1.add(bracket_color);
		
		gridbag.setConstraints(dummypanel1, c);
		panel1.add(dummypanel1);
		
		c.gridwidth = 1;
		graphicButton = new GraphicButton(29, 9, spacer_img, NO_ACTION, this, false);
		gridbag.setConstraints(graphicButton, c);
		panel1.add(graphicButton);
		graphicButton.setStatus(2);
		c.gridwidth = GridBagConstraints.REMAINDER;
		dummypanel1 = new Panel();
		dummypanel1.setLayout(new FlowLayout(FlowLayout.RIGHT, 1, 5));
		label_img = new Image[3];
		label_img[0] = Jimi.getImage(getClass().getClassLoader().getResourceAsStream("keg/glycan/images/l-Tolerance.gif"));
		label_img[1] = label_img[0];
		label_img[2] = label_img[0];
		labelButton[11] = new GraphicButton(59, 16, label_img, NO_ACTION, this);
		dummypanel1.add(labelButton[11]);

		tolerance = new TextField(3);
		tolerance.setText(Integer.toString(parent.canvas.tolerance));
		tolerance.setFont(font3);
		dummypanel1.add(tolerance);

		label_img = new Image[3];
		label_img[0] = Jimi.getImage(getClass().getClassLoader().getResourceAsStream("keg/glycan/images/l-pixels.gif"));
		label_img[1] = label_img[0];
		label_img[2] = label_img[0];
		labelButton[12] = new GraphicButton(34, 16, label_img, NO_ACTION, this);
		dummypanel1.add(labelButton[12]);
		gridbag.setConstraints(dummypanel1, c);
		panel1.add(dummypanel1);

		// These two rows have no spacer, so the Selected object and Background panels start in the
		// first column.
		c.gridwidth = GridBagConstraints.REMAINDER;
		dummypanel1 = new Panel();
		dummypanel1.setLayout(new FlowLayout(FlowLayout.RIGHT, 1, 5));
		label_img = new Image[3];
		label_img[0] = Jimi.getImage(getClass().getClassLoader().getResourceAsStream("keg/glycan/images/l-Selected_object.gif"));
		label_img[1] = label_img[0];
		label_img[2] = label_img[0];
		labelButton[13] = new GraphicButton(91, 16, label_img, NO_ACTION, this);
		dummypanel1.add(labelButton[13]);
		
		c_highlight = parent.canvas.highC;
		high_light = new ColorButton(16, 16, COLOR_HIGHLIGHT, this, c_highlight);
		dummypanel1.add(high_light);
		gridbag.setConstraints(dummypanel1, c);
		panel1.add(dummypanel1);
		
		c.gridwidth = GridBagConstraints.REMAINDER;
		dummypanel1 = new Panel();
		dummypanel1.setLayout(new FlowLayout(FlowLayout.RIGHT, 1, 5));
		label_img = new Image[3];
		label_img[0] = Jimi.getImage(getClass().getClassLoader().getResourceAsStream("keg/glycan/images/l-Background.gif"));
		label_img[1] = label_img[0];
		label_img[2] = label_img[0];
		labelButton[15] = new GraphicButton(73, 16, label_img, NO_ACTION, this);
		dummypanel1.add(labelButton[15]);
		
		c_background = parent.canvas.backC;
		background = new ColorButton(16, 16, COLOR_BACKGROUND, this, c_background);
		dummypanel1.add(background);
		gridbag.setConstraints(dummypanel1, c);
		panel1.add(dummypanel1);

		// Atom Panel
		panel2 = new Panel();
		panel2.setBackground(new Color(0xdd, 0xdd, 0xdd));
		// Three equal columns, one per atom template list.
		panel2.setLayout(new GridLayout(1, 3, 0, 0));

		dummypanel1 = new Panel();
		dummypanel1.setLayout(new BorderLayout(5, 5));
		label_img = new Image[3];
		label_img[0] = Jimi.getImage(getClass().getClassLoader().getResourceAsStream("keg/compound/images/l-Atom.gif"));
		label_img[1] = label_img[0];
		label_img[2] = label_img[0];
		labelButton[16] = new GraphicButton(34, 16, label_img, NO_ACTION, this);
		dummypanel1.add("North", labelButton[16]);
		dummypanel1.add("Center", text_atom = new TextArea("", 0, 0, TextArea.SCROLLBARS_VERTICAL_ONLY));
		// The loop copies only the middle entries: with a template of 10 entries it copies indexes
		// 1 to 6, and with four or fewer entries the area starts empty.
		Vector name_list = parent.getAtomTemplate();
		StringBuffer sb = new StringBuffer(128);

		// the first entry and the last three entries of the template are not editable
		for (int i = 1; i < name_list.size() - 3; i++){
		    sb.append((String) name_list.elementAt(i));
		    sb.append("\n");
		}
		text_atom.appendText(sb.toString());
		panel2.add(dummypanel1);

		dummypanel1 = new Panel();
		dummypanel1.setLayout(new BorderLayout(5, 5));
		label_img = new Image[3];
		label_img[0] = Jimi.getImage(getClass().getClassLoader().getResourceAsStream("keg/compound/images/l-Atom1.gif"));
		label_img[1] = label_img[0];
		label_img[2] = label_img[0];
		labelButton[17] = new GraphicButton(40, 16, label_img, NO_ACTION, this);
		dummypanel1.add("North", labelButton[17]);
		dummypanel1.add("Center", text_atom1 = new TextArea("", 0, 0, TextArea.SCROLLBARS_VERTICAL_ONLY));
		name_list = parent.getAtomTemplate1();
		sb = new StringBuffer(128);
		// The second and third lists are shown in full, one entry per line.
		for (int i = 0; i < name_list.size(); i++){
		    sb.append((String) name_list.elementAt(i));
		    sb.append("\n");
		}
		text_atom1.appendText(sb.toString());
		panel2.add(dummypanel1);
		
		dummypanel1 = new Panel();
		dummypanel1.setLayout(new BorderLayout(5, 5));
		label_img = new Image[3];
		label_img[0] = Jimi.getImage(getClass().getClassLoader().getResourceAsStream("keg/compound/images/l-Atom2.gif"));
		label_img[1] = label_img[0];
		label_img[2] = label_img[0];
		labelButton[18] = new GraphicButton(42, 16, label_img, NO_ACTION, this);
		dummypanel1.add("North", labelButton[18]);
		dummypanel1.add("Center", text_atom2 = new TextArea("", 0, 0, TextArea.SCROLLBARS_VERTICAL_ONLY));
		name_list = parent.getAtomTemplate2();
		sb = new StringBuffer(128);
		for (int i = 0; i < name_list.size(); i++){
		    sb.append((String) name_list.elementAt(i));
		    sb.append("\n");
		}
		text_atom2.appendText(sb.toString());
		panel2.add(dummypanel1);
		p_card.add("param", panel1);
		p_card.add("atom", panel2);
		add("Center", p_card);

		// Panel of Buttons
		p_button = new Panel();
		p_button.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 5));
		p_button.setBackground(Color.white);
		p_button.add(b_save = new Button("Save parameters"));
		p_button.add(b_cancel = new Button("Cancel"));
		p_button.add(b_ok = new Button("Ok"));
		add("South", p_button);
		// Initial size of the panel.
		resize(550, 400);

		// Start on the parameter card with its tab marked, using the same status values activateCB
		// sets: 2 for the shown tab and 0 for the other.
		tabButton[TAB_PARAM].setStatus(2);
		mode = TAB_PARAM;
		show();

		// lay out both cards, then leave the parameter card visible
		((CardLayout) p_card.getLayout()).show(p_card, "atom");
		panel2.layout();
		((CardLayout) p_card.getLayout()).show(p_card, "param");
		panel1.layout();
	}

	/** 
	 * Handles events
	 */
	@Override
	public boolean action(Event evt, Object what) {
		// Dispatches on which of the three buttons fired. Save depends on mode, Ok writes straight
		// into the canvas, and any other source simply falls through.
		String wstr = "";
		Integer integer = null;
		Double d = null;

		if (evt.target == b_save) {
			// save parameter
			switch (mode) {
			case TAB_PARAM:
				Properties properties = new Properties();
				// Colors are read from the swatch backgrounds and stored as separate 0 to 255
				// components under _R, _G and _B keys.
				properties.put("LABEL_COLOR_R", Integer.toString(this.atom_color.getBackground().getRed()));
				properties.put("LABEL_COLOR_G", Integer.toString(this.atom_color.getBackground().getGreen()));
				properties.put("LABEL_COLOR_B", Integer.toString(this.atom_color.getBackground().getBlue()));
				properties.put("FORE_COLOR_R", Integer.toString(this.bond_color.getBackground().getRed()));
				properties.put("FORE_COLOR_G", Integer.toString(this.bond_color.getBackground().getGreen()));
				properties.put("FORE_COLOR_B", Integer.toString(this.bond_color.getBackground().getBlue()));
				properties.put("BACK_COLOR_R", Integer.toString(this.background.getBackground().getRed()));
				properties.put("BACK_COLOR_G", Integer.toString(this.background.getBackground().getGreen()));
				properties.put("BACK_COLOR_B", Integer.toString(this.background.getBackground().getBlue()));
				properties.put("HIGHLIGHT_R", Integer.toString(this.high_light.getBackground().getRed()));
				properties.put("HIGHLIGHT_G", Integer.toString(this.high_light.getBackground().getGreen()));
				properties.put("HIGHLIGHT_B", Integer.toString(this.high_light.getBackground().getBlue()));
				properties.put("BRACKET_COLOR_R", Integer.toString(this.bracket_color.getBackground().getRed()));
				properties.put("BRACKET_COLOR_G", Integer.toString(this.bracket_color.getBackground().getGreen()));
				properties.put("BRACKET_COLOR_B", Integer.toString(this.bracket_color.getBackground().getBlue()));
				// Each numeric field follows one rule. Text that does not parse falls back to the
				// current canvas value, and a result below 1 is replaced by a fixed default. So
				// "0" for fixed length is saved as 5, while "abc" keeps the canvas value.
				try {
					integer = new Integer(fixed_length.getText());
				}
				catch (Exception e) {
					integer = new Integer(parent.canvas.fixed_length);
				}
				if (integer.intValue() < 1) integer = new Integer(5);
				properties.put("FIXED_LENGTH", integer.toString());
				try {
					integer = new Integer(bold_width.getText());
				}
				catch (Exception e) {
					integer = new Integer(parent.canvas.bold_width);
				}
				if (integer.intValue() < 1) integer = new Integer(2);
				properties.put("BOLD_WIDTH", integer.toString());
				try {
					integer = new Integer(tolerance.getText());
				}
				catch (Exception e) {
					integer = new Integer(parent.canvas.tolerance);
				}
				if (integer.intValue() < 1) integer = new Integer(5);
				properties.put("TOLERANCE", integer.toString());
				try {
					// Bond spacing is saved in percent, the unit the field shows, with 20 as the
					// default below 1. The fallback rescales the canvas fraction the same way the
					// constructor does.
					integer = new Integer(bond_spacing.getText());
				}
				catch (Exception e) {
					integer = new Integer((int)(parent.canvas.bond_spacing * 100));
				}
				if (integer.intValue() < 1) integer = new Integer(20);
				properties.put("BOND_SPACING", integer.toString());
				try {
					integer = new Integer(margin_width.getText());
				}
				catch (Exception e) {
					integer = new Integer(parent.canvas.margin_width);
				}
				if (integer.intValue() < 1) integer = new Integer(5);
				properties.put("MARGIN_WIDTH", integer.toString());
				// Fonts and styles are saved as Choice indexes and sizes as the item text. A saved
				// LABEL_FONT of 1 therefore means the second item, Helvetica.
				properties.put("LABEL_FONT", Integer.toString(atom_font.getSelectedIndex()));
				properties.put("LABEL_SIZE", atom_size.getSelectedItem());
				properties.put("LABEL_STYLE", Integer.toString(atom_style.getSelectedIndex()));
				properties.put("BRACKET_FONT", Integer.toString(bracket_font.getSelectedIndex()));
				properties.put("BRACKET_SIZE", bracket_size.getSelectedItem());
				properties.put("BRACKET_STYLE", Integer.toString(bracket_style.getSelectedIndex()));

				try {
				    FileOutputStream os = null;
				    // The relative name resolves against the process working directory. A missing
				    // file is created empty first, so canWrite can be checked on it.
				    File file = new File("CompoundDraw.ini");

				    if (!file.exists()) file.createNewFile();
				    if (file.canWrite()) os = new FileOutputStream(file);
				    else wstr = "Cannot save INI file.";
				    if (os != null) {
					// Properties.save is the deprecated form of store; the class-level suppression
					// covers it.
					properties.save(os, "GlycanDraw parameters");
					os.close();
				    }
				}
				catch (Exception e) {
					// error open properties file
					wstr = "I/O error occuerd. Cannot save INI file.";
				}
				// wstr stays empty unless the file was not writable or an exception was caught, so
				// the warning appears only on failure.
				if (wstr.length() > 0) {
				    JOptionPane.showConfirmDialog(this.frame, wstr, "Warning", JOptionPane.OK_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE);
				}
				break;
			case TAB_ATOM:
				// The parent receives all three lists' raw text. It returns a message to show, or
				// an empty string for no warning.
				wstr = parent.saveAtomTemplate(text_atom.getText(), text_atom1.getText(), text_atom2.getText());
				if (wstr.length() > 0) {
					JOptionPane.showConfirmDialog(this.frame, wstr, "Warning", JOptionPane.OK_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE);
				}
				break;
			}
		}
		else if (evt.target == b_cancel) {
			// cancel: nothing is applied
		}
		else if (evt.target == b_ok) {
			// The style argument is the Choice index, which works because item order matches the
			// Font style constants. parseInt cannot fail here, since every size item is a number.
			parent.canvas.lFont = new Font(atom_font.getSelectedItem(), atom_style.getSelectedIndex(), Integer.parseInt(atom_size.getSelectedItem()));
			parent.canvas.labelC = atom_color.getBackground();
			// The superscript font is two thirds of the label size, using integer division: 12
			// gives 8 and 14 gives 9.
			parent.canvas.lFontSUP = new Font(atom_font.getSelectedItem(), atom_style.getSelectedIndex(), Integer.parseInt(atom_size.getSelectedItem()) * 2 / 3);
			parent.canvas.foreC = bond_color.getBackground();
			parent.canvas.bFont = new Font(bracket_font.getSelectedItem(), bracket_style.getSelectedIndex(), Integer.parseInt(bracket_size.getSelectedItem()));
			parent.canvas.bC = bracket_color.getBackground();
			// Both bracket color fields receive the same swatch color.
			parent.canvas.blC = bracket_color.getBackground();
			parent.canvas.highC = high_light.getBackground();
			parent.canvas.backC = background.getBackground();

			// Unlike Save, there is no floor or default here. Text that does not parse leaves the
			// canvas field unchanged, and other numbers are applied as typed.
			try {
				parent.canvas.fixed_length = Integer.parseInt(fixed_length.getText());
			}
			catch (Exception e) {
			}
			try {
				parent.canvas.bold_width = Integer.parseInt(bold_width.getText());
			}
			catch (Exception e) {
			}
			try {
			    // Bond spacing may be typed with decimals here and is divided by 100, so 25
			    // becomes 0.25 and 12.5 becomes 0.125.
			    d = new Double(bond_spacing.getText());
				parent.canvas.bond_spacing = d / 100.0;
			}
			catch (Exception e) {
			}
			try {
				parent.canvas.margin_width = Integer.parseInt(margin_width.getText());
			}
			catch (Exception e) {
			}
			try {
				parent.canvas.tolerance = Integer.parseInt(tolerance.getText());
			}
			catch (Exception e) {
			}
			// The parent's three lists are reset from the text areas first. The canvas's own
			// resetAtomTemplate call and the repaint come after them.
			parent.resetAtomTemplate(text_atom.getText());
			parent.resetAtomTemplate1(text_atom1.getText());
			parent.resetAtomTemplate2(text_atom2.getText());
			parent.canvas.resetAtomTemplate();
			parent.canvas.repaint();

		}
		// Returning false leaves the event unconsumed, so under the AWT 1.0 event model it is
		// passed on to the containing component.
		return false;
	}

	/**
	 * Handles Event ButtonActivatable callback
	 */
	public void activateCB(int id) {
		// Only the two tab ids switch anything; NO_ACTION from labels and spacers matches no case.
		// The Save label changes to name what will be saved, and p_button is laid out again
		// because the label length changes.
		switch (id) {
		case TAB_PARAM:
			((CardLayout) p_card.getLayout()).show(p_card, "param");
			tabButton[TAB_PARAM].setStatus(2);
			tabButton[TAB_ATOM].setStatus(0);
			b_save.setLabel("Save parameters");
			p_button.layout();
			// mode must be updated here, because Save in action reads it to decide what to write.
			mode = id;
			break;
		case TAB_ATOM:
			((CardLayout) p_card.getLayout()).show(p_card, "atom");
			tabButton[TAB_PARAM].setStatus(0);
			tabButton[TAB_ATOM].setStatus(2);
			b_save.setLabel("Save ATOM list");
			p_button.layout();
			mode = id;
			break;
		}
	}

	/**
	 * Handles Event ButtonActivatable callback
	 */
	public void mouseIn(int id) {
	}

	/**
	 * Handles Event ButtonActivatable mouseOut call back
	 */
	public void mouseOut(int id) {
	}

	/**
	 * Handles Event alert dialog callback
	 */
	public void alertCB(int alertid, int buttonid) {
		// buttonid is read as a packed RGB int by new Color(int), so 0xFF0000 gives red. Each case
		// sets both the c_ field and the swatch background, and action later reads the background.
		// Ids not listed are ignored.
		switch (alertid) {
		case COLOR_ATOM:
			this.c_atom = new Color(buttonid);
			this.atom_color.setBackground(c_atom);
			this.atom_color.repaint();
			break;
		case COLOR_BOND:
			this.c_bond = new Color(buttonid);
			this.bond_color.setBackground(c_bond);
			this.bond_color.repaint();
			break;
		case COLOR_BRACKET:
			this.c_bracket = new Color(buttonid);
			this.bracket_color.setBackground(c_bracket);
			this.bracket_color.repaint();
			break;
		case COLOR_HIGHLIGHT:
			this.c_highlight = new Color(buttonid);
			this.high_light.setBackground(c_highlight);
			this.high_light.repaint();
			break;
		case COLOR_FRAME:
			this.c_frame = new Color(buttonid);
			this.select_frame.setBackground(c_frame);
			this.select_frame.repaint();
			break;
		case COLOR_BACKGROUND:
			this.c_background = new Color(buttonid);
			this.background.setBackground(c_background);
			this.background.repaint();
			break;
		}
	}

	/**
	 * Handles Event valuechange callback
	 */
	public void valuechangeCB(int id, Checkbox checkbox) {
	}

	/**
	 * Handles Event ButtonActivatable callback
	 */
	public boolean menuCB(int id) {
	    // No menu handling; false reports the id as not handled.
	    return false;
	}

	/**
	 * Handles Event ButtonActivatable callback
	 */
	public boolean changeCB(int id) {
	    return false;
	}

	/**
	 * Handles Event keyDown() callback
	 */
	@Override
	public boolean keyDown(Event ev, int key) {
	    // Key presses are not consumed, so under the AWT 1.0 model they pass on to the containing
	    // component.
	    return false;
	}

	/**
	 * Handles Title
	 */
	public String getTitle() {
		// Fixed title string; nothing in this class changes it.
		return "Compound";
	}

}
