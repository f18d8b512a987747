/*
 * Builds and runs a modal preferences dialog for a glycan drawing canvas. It has three tabbed
 * cards: drawing parameters (fonts, colors, grid and spacing values), a node name list and an edge
 * name list. The constructor copies the current settings from parent.canvas and the parent's
 * template vectors into AWT controls. activateCB switches cards or opens a ColorPickDialog for a
 * color swatch, and alertCB writes a picked color back into that swatch and its c_* field. action
 * handles the three buttons: Save stores the shown tab's data, Cancel disposes the dialog, and Ok
 * copies every control back into the canvas and parent and then notifies the parent.
 */
package keg.glycan.gui;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.CardLayout;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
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

import keg.common.gui.AlertDialog;
import keg.common.gui.ButtonActivatable;
import keg.common.gui.ColorButton;
import keg.common.gui.ColorPickDialog;
import keg.common.gui.GraphicButton;
import keg.common.tools.Jimi;

/**
 * The dialog passes itself as the ButtonActivatable to every GraphicButton, ColorButton and
 * ColorPickDialog it creates. Tab switches and color requests therefore come back through
 * activateCB, and picked colors come back through alertCB. The mouse, menu, change, key and
 * checkbox callbacks are empty or return false, so only those two callbacks change any state.
 */
public class PreferencesDialog extends Dialog implements ButtonActivatable{

	// MODE CONSTANTS 
	static final int BUTTON1 = 1;
	static final int BUTTON2 = 2;
	/**
	 * BUTTON3 is the button id passed to parent.alertCB together with this dialog's id once Ok has
	 * applied the settings. BUTTON1 and BUTTON2 are not passed anywhere in this class.
	 */
	static final int BUTTON3 = 3;
	/**
	 * The TAB_* values serve at once as indexes into tabButton, as the ids given to the three tab
	 * GraphicButtons, and as the values stored in mode. activateCB can therefore use the id it
	 * receives both to pick the card and to index the tab buttons. mode later decides what Save
	 * writes.
	 */
	static final int TAB_PARAM = 0;
	static final int TAB_NODE = 1;
	static final int TAB_EDGE = 2;
	/**
	 * The COLOR_* ids (101 to 112) lie well apart from the tab ids 0 to 2, so a single switch in
	 * activateCB can tell a tab request from a color request. Each id is given to one ColorButton,
	 * is handed on to the ColorPickDialog for that swatch, and is matched again in alertCB to find
	 * which swatch and c_* field to update.
	 */
	static final int COLOR_NODE = 101;
	static final int COLOR_NODE1 = 102;
	static final int COLOR_NODE2 = 103;
	static final int COLOR_EDGE = 104;
	static final int COLOR_EDGE1 = 105;
	static final int COLOR_EDGE2 = 106;
	static final int COLOR_BRACKET = 107;
	static final int COLOR_HIGHLIGHT = 108;
	static final int COLOR_FRAME = 109;
	static final int COLOR_BACKGROUND = 110;
	static final int COLOR_GRID1 = 111;
	static final int COLOR_GRID2 = 112;
	/**
	 * NO_ACTION is the id given to every static label image and spacer button. Neither activateCB
	 * nor alertCB has a case for -1, so a callback carrying it falls through both switches and
	 * changes nothing.
	 */
	static final int NO_ACTION = -1;

	/**
	 * The owner frame of this dialog; it is also used as the owner of the AlertDialog that reports
	 * save messages.
	 */
	Frame frame;
	/**
	 * Holds the currently open color picker, if any. activateCB disposes it before opening a new
	 * one, so at most one picker stays open through this field.
	 */
	ColorPickDialog colorPicker;
	Panel p_tab;
	Panel p_card;
	Panel p_button;
	Panel panel1;
	Panel panel2;
	Panel panel3;
	Panel dummypanel1;
	Panel dummypanel2;
	/**
	 * Both the source and the destination of every setting. The constructor reads parent.canvas
	 * fields and the parent's template vectors, and Ok writes the edited values back to the same
	 * fields.
	 */
	GlycanPanel parent;
	AlertDialog alertdialog;
	/**
	 * Opaque id supplied by the creator. It is only used once, when it is passed back in
	 * parent.alertCB after Ok.
	 */
	int id;
	/**
	 * Index of the card currently shown (TAB_PARAM, TAB_NODE or TAB_EDGE). activateCB sets it on a
	 * tab switch, and the Save button switches on it to choose between writing the INI file, the
	 * node lists or the edge lists.
	 */
	int mode = 0;
	Label label;

	GraphicButton[] tabButton = new GraphicButton [3];
	GraphicButton graphicButton;
	Button b_save;
	Button b_cancel;
	Button b_ok;
	Image[] tab_param_img = new Image [3];
	Image[] tab_node_img = new Image [3];
	Image[] tab_edge_img = new Image [3];
	Image[] spacer_img = new Image [3];
	/**
	 * One slot for each static label image. Each label is stored under its own fixed index (0 to
	 * 25) so that it is referenced for the life of the dialog.
	 */
	GraphicButton[] labelButton = new GraphicButton [26];
	/**
	 * Scratch array filled with one label image in all three slots. A fresh array is allocated for
	 * every label, so the array handed to an earlier button is never overwritten by a later label.
	 */
	Image[] label_img;

	Font font1 = new Font("Helvetica",Font.BOLD,12);
	/**
	 * font2 is set on every Choice and on the "pixels" label; font3, a monospaced face, is set on
	 * the four numeric text fields so their digits line up.
	 */
	Font font2 = new Font("Helvetica",Font.PLAIN,12);
	Font font3 = new Font("Courier",Font.PLAIN,12);
	Color color;
	/**
	 * Each text style (main node, node 1, node 2, edge, edge 1, edge 2 and bracket) has a
	 * font-name, size and style Choice. Item positions matter: the style index equals the
	 * java.awt.Font style constant, and the font-name index is what Save stores.
	 */
	Choice node_font;
	Choice node_size;
	Choice node_style;
	Choice node1_font;
	Choice node1_size;
	Choice node1_style;
	Choice node2_font;
	Choice node2_size;
	Choice node2_style;
	Choice edge_font;
	Choice edge_size;
	Choice edge_style;
	Choice edge1_font;
	Choice edge1_size;
	Choice edge1_style;
	Choice edge2_font;
	Choice edge2_size;
	Choice edge2_style;
	Choice bracket_font;
	Choice bracket_size;
	Choice bracket_style;
	Choice bracket_thickness;
	Choice grid_major;
	Choice grid_minor;
	/**
	 * Integer settings entered as text. Save and Ok parse them differently: Save falls back to the
	 * canvas value and enforces a minimum, while Ok keeps the old canvas value only when parsing
	 * fails.
	 */
	TextField grid_spacing;
	TextField fixed_length;
	TextField blanch_width;
	TextField tolerance;
	/**
	 * Color swatches. Save and Ok read each button's background, so the background is the color
	 * that is actually applied or stored. alertCB keeps it in step with the matching c_* field.
	 */
	ColorButton node_color;
	ColorButton node1_color;
	ColorButton node2_color;
	ColorButton edge_color;
	ColorButton edge1_color;
	ColorButton edge2_color;
	ColorButton bracket_color;
	ColorButton high_light;
	ColorButton select_frame;
	ColorButton background;
	ColorButton grid_major_color;
	ColorButton grid_minor_color;
	/**
	 * Editable lists with one template name per line. Their whole text is handed to the parent on
	 * Save (for the shown tab) and on Ok.
	 */
	TextArea text_node;
	TextArea text_node1;
	TextArea text_node2;
	TextArea text_edge;
	TextArea text_edge1;
	TextArea text_edge2;
	/**
	 * Current color of each swatch. Each one starts from the matching canvas color, is replaced in
	 * alertCB, and is passed to ColorPickDialog as the color the picker starts with.
	 */
	Color c_node;
	Color c_node1;
	Color c_node2;
	Color c_edge;
	Color c_edge1;
	Color c_edge2;
	Color c_bracket;
	Color c_highlight;
	Color c_frame;
	Color c_background;
	Color c_grid1;
	Color c_grid2;


PreferencesDialog(Frame frame, int id, GlycanPanel parent) {
	// The true flag makes the dialog modal, so input to the owner frame is blocked while
	// preferences are being edited.
	super(frame,true);
	this.id = id;
	this.frame = frame;
	this.parent = parent;
	this.setTitle("Preferences");
	// BorderLayout holds the tab strip at North, the card panel at Center and the button bar at
	// South.
	this.setLayout(new BorderLayout(0,0));

	// The tab strip lays its three image buttons left to right with no gaps, so the tabs sit flush
	// against one another.
	p_tab = new Panel();
	p_tab.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
	p_tab.setBackground(new Color(136,136,136));

	try{
		// Slot 0 holds the normal tab image; slots 1 and 2 hold the "_r" image. If loading throws,
		// only a message is printed and the button is still created with whatever slots were
		// filled.
		this.tab_param_img[0] = Jimi.getImage(this.getClass().getClassLoader().getResourceAsStream("keg/glycan/images/tab_param.gif"));
		this.tab_param_img[1] = Jimi.getImage(this.getClass().getClassLoader().getResourceAsStream("keg/glycan/images/tab_param_r.gif"));
		this.tab_param_img[2] = tab_param_img[1];
	}catch (Exception e){
		System.out.println("Can not find tab image of \"PARAMETER\".");
	}
	// The third argument is the image array and the fourth is the id reported to activateCB, which
	// here equals TAB_PARAM. The tab buttons are created after the try block, so they exist even
	// when their images failed to load.
	this.tabButton[0] = new GraphicButton(70,20,tab_param_img,0,this,true);
	p_tab.add(this.tabButton[0]);
	try{
		this.tab_node_img[0] = Jimi.getImage(this.getClass().getClassLoader().getResourceAsStream("keg/glycan/images/tab_node.gif"));
		this.tab_node_img[1] = Jimi.getImage(this.getClass().getClassLoader().getResourceAsStream("keg/glycan/images/tab_node_r.gif"));
		this.tab_node_img[2] = tab_node_img[1];
	}catch (Exception e){
		System.out.println("Can not find tab image of \"NODE\".");
	}
	this.tabButton[1] = new GraphicButton(41,20,tab_node_img,1,this, true);
	p_tab.add(this.tabButton[1]);
	try{
		this.tab_edge_img[0] = Jimi.getImage(this.getClass().getClassLoader().getResourceAsStream("keg/glycan/images/tab_edge.gif"));
		this.tab_edge_img[1] = Jimi.getImage(this.getClass().getClassLoader().getResourceAsStream("keg/glycan/images/tab_edge_r.gif"));
		this.tab_edge_img[2] = tab_edge_img[1];
	}catch (Exception e){
		System.out.println("Can not find tab image of \"EDGE\".");
	}
	this.tabButton[2] = new GraphicButton(40,20,tab_edge_img,2,this, true);
	p_tab.add(this.tabButton[2]);
	this.add("North",p_tab);	

	p_card = new Panel();
	// Cards are added later under the names "param", "node" and "edge". CardLayout shows the first
	// card added, which is "param", until activateCB asks for another.
	p_card.setLayout(new CardLayout());

/************************************/
/******  PARAM Panel  ***************/
/************************************/
	panel1 = new Panel();
	// The parameter card uses GridBagLayout. Section headings span two cells (gridwidth 2),
	// spacers and row contents take one cell, and GridBagConstraints.REMAINDER closes each row. As
	// a result the font rows fill the left columns and the grid, spacing and color settings fill
	// the last column.
	panel1.setBackground(new Color(0xdddddd));

	GridBagLayout gridbag = new GridBagLayout();
	// One constraints object is reused for every component. GridBagLayout.setConstraints stores a
	// copy, so changing c after a call does not move components that were already placed.
	GridBagConstraints c = new GridBagConstraints();

	c.fill = GridBagConstraints.NONE;
	c.gridheight = 1;
	c.weightx = 0.0;
	c.weighty = 0.0;
	c.anchor = GridBagConstraints.WEST;
	panel1.setLayout(gridbag);

	try{
		// The spacer image fills all three slots, so a spacer looks the same in every state.
		this.spacer_img[0] = Jimi.getImage(this.getClass().getClassLoader().getResourceAsStream("keg/glycan/images/spacer.gif"));
		this.spacer_img[1] = this.spacer_img[0];
		this.spacer_img[2] = this.spacer_img[1];
	}catch (Exception e){
		System.out.println("Can not find tab image of \"SPACER\".");
	}

// L-Node
	c.gridwidth = 2;
	// The label images are loaded outside any try block, unlike the tab and spacer images.
	this.label_img = new Image[3];
	this.label_img[0] = Jimi.getImage(this.getClass().getClassLoader().getResourceAsStream("keg/glycan/images/l-Node.gif"));
	this.label_img[1] = label_img[0];
	this.label_img[2] = label_img[0];
	this.labelButton[0]= new GraphicButton(33,16,label_img,NO_ACTION,this);
	gridbag.setConstraints(this.labelButton[0],c);
	panel1.add(this.labelButton[0]);

// spacer
	c.gridwidth = 1;
	this.graphicButton = new GraphicButton(29,9,spacer_img,NO_ACTION,this, false);
	gridbag.setConstraints(this.graphicButton,c);
	panel1.add(this.graphicButton);
	// Status 2 is the same value activateCB gives to the selected tab, while 0 marks an unselected
	// one. Here it is applied to a button whose id is NO_ACTION.
	this.graphicButton.setStatus(2);
	// REMAINDER makes the next component the last one in this grid row, so the following component
	// starts a new row.
	c.gridwidth = GridBagConstraints.REMAINDER;

// L-Grid
	this.label_img = new Image[3];
	this.label_img[0] = Jimi.getImage(this.getClass().getClassLoader().getResourceAsStream("keg/glycan/images/l-Grid.gif"));
	this.label_img[1] = label_img[0];
	this.label_img[2] = label_img[0];
	this.labelButton[1]= new GraphicButton(28,16,label_img,NO_ACTION,this);
	gridbag.setConstraints(this.labelButton[1],c);
	panel1.add(this.labelButton[1]);

// spacer
	c.gridwidth = 1;
	this.graphicButton = new GraphicButton(29,9,spacer_img,NO_ACTION,this, false);
	gridbag.setConstraints(this.graphicButton,c);
	panel1.add(this.graphicButton);
	this.graphicButton.setStatus(2);

	c.gridwidth = 1;
	this.dummypanel1 = new Panel();
	// Each row of controls sits in its own right-aligned FlowLayout panel, with 1-pixel horizontal
	// and 5-pixel vertical gaps, that takes up a single grid cell.
	this.dummypanel1.setLayout(new FlowLayout(FlowLayout.RIGHT,1,5));

	this.node_font = new Choice();
    this.node_font.addItem("Courier");
    this.node_font.addItem("Helvetica");
    this.node_font.addItem("TimesRoman");
	// Choice.select(String) leaves the selection unchanged when the name is absent. A canvas font
	// named outside these three therefore shows as "Courier", the first item added, and Ok would
	// then apply Courier.
	this.node_font.select(parent.canvas.lFont.getName());
	this.node_font.setFont(font2);
	this.dummypanel1.add(this.node_font);

	this.node_size = new Choice();
    this.node_size.addItem("8");
    this.node_size.addItem("9");
    this.node_size.addItem("10");
    this.node_size.addItem("12");
    this.node_size.addItem("14");
    this.node_size.addItem("16");
    this.node_size.addItem("18");
	int fsize = parent.canvas.lFont.getSize();
	String wstr = Integer.toString(fsize);
	// A canvas size outside the preset list is appended as an extra item so that select(wstr) can
	// find it. For example, size 11 adds "11" after "18" at index 7, and Ok later parses it back
	// to 11.
	if (fsize != 8 && fsize != 9 && fsize != 10 && fsize != 12 && fsize != 14 && fsize != 16 && fsize != 18){
		this.node_size.addItem(wstr);	
	}
	this.node_size.select(wstr);
	this.node_size.setFont(font2);
	this.dummypanel1.add(this.node_size);

	this.node_style = new Choice();
	this.node_style.addItem("Plain");
	this.node_style.addItem("Bold");
	this.node_style.addItem("Italic");
	this.node_style.addItem("Bold-Italic");
	// fsize is reused here for the style. java.awt.Font uses PLAIN 0, BOLD 1, ITALIC 2 and
	// BOLD|ITALIC 3, which matches the order of the four items, so the style value can be selected
	// by index directly.
	fsize = parent.canvas.lFont.getStyle();
	this.node_style.select(fsize);
	this.node_style.setFont(font2);
	this.dummypanel1.add(this.node_style);

	// The swatch starts from the canvas foreground color. c_node keeps the same color so that a
	// picker opened later starts from it.
	this.c_node = parent.canvas.foreC;
	this.node_color = new ColorButton(16, 16, COLOR_NODE, this, this.c_node);
	this.dummypanel1.add(this.node_color);
	gridbag.setConstraints(this.dummypanel1,c);
	panel1.add(this.dummypanel1);

// spacer
	c.gridwidth = 1;
	this.graphicButton = new GraphicButton(29,9,spacer_img,NO_ACTION,this, false);
	gridbag.setConstraints(this.graphicButton,c);
	panel1.add(this.graphicButton);
	this.graphicButton.setStatus(2);

// Major   
	c.gridwidth = 1;
	this.graphicButton = new GraphicButton(29,9,spacer_img,NO_ACTION,this, false);
	gridbag.setConstraints(this.graphicButton,c);
	panel1.add(this.graphicButton);
	this.graphicButton.setStatus(2);
	c.gridwidth = GridBagConstraints.REMAINDER;

	this.dummypanel1 = new Panel();
	this.dummypanel1.setLayout(new FlowLayout(FlowLayout.RIGHT,1,5));

	this.label_img = new Image[3];
	this.label_img[0] = Jimi.getImage(this.getClass().getClassLoader().getResourceAsStream("keg/glycan/images/l-Major.gif"));
	this.label_img[1] = label_img[0];
	this.label_img[2] = label_img[0];
	this.labelButton[2]= new GraphicButton(34,16,label_img,NO_ACTION,this);
	this.dummypanel1.add(this.labelButton[2]);

	this.grid_major = new Choice();
    this.grid_major.addItem("Line");
    this.grid_major.addItem("Dot");
    this.grid_major.addItem("Cross");
	// grid_type is taken as an index into Line, Dot and Cross. Ok writes the selected index back
	// unchanged, while Save turns it into the words LINE, DOT or CROSS.
	this.grid_major.select(parent.canvas.grid_type);
	this.grid_major.setFont(font2);
	this.dummypanel1.add(this.grid_major);

	this.c_grid1 = parent.canvas.gridC;
	this.grid_major_color = new ColorButton(16, 16, COLOR_GRID1, this, this.c_grid1);
	this.dummypanel1.add(this.grid_major_color);
	gridbag.setConstraints(this.dummypanel1,c);
	panel1.add(this.dummypanel1);

// 1        
	c.gridwidth = 1;
	// The digit labels "1" and "2" are anchored EAST so they sit right next to their font row. The
	// anchor is set back to WEST straight after, so later components align left again.
	c.anchor = GridBagConstraints.EAST;
	this.label_img = new Image[3];
	this.label_img[0] = Jimi.getImage(this.getClass().getClassLoader().getResourceAsStream("keg/glycan/images/l-1.gif"));
	this.label_img[1] = label_img[0];
	this.label_img[2] = label_img[0];
	this.labelButton[3]= new GraphicButton(8,16,label_img,NO_ACTION,this);
	gridbag.setConstraints(this.labelButton[3],c);
	panel1.add(this.labelButton[3]);

	c.gridwidth = 1;
	c.anchor = GridBagConstraints.WEST;

	this.dummypanel1 = new Panel();
	this.dummypanel1.setLayout(new FlowLayout(FlowLayout.RIGHT,1,5));

	this.node1_font = new Choice();
    this.node1_font.addItem("Courier");
    this.node1_font.addItem("Helvetica");
    this.node1_font.addItem("TimesRoman");
	this.node1_font.select(parent.canvas.lFont1.getName());
	this.node1_font.setFont(font2);
	this.dummypanel1.add(this.node1_font);

	this.node1_size = new Choice();
    this.node1_size.addItem("8");
    this.node1_size.addItem("9");
    this.node1_size.addItem("10");
    this.node1_size.addItem("12");
    this.node1_size.addItem("14");
    this.node1_size.addItem("16");
    this.node1_size.addItem("18");
	fsize = parent.canvas.lFont1.getSize();
	wstr = Integer.toString(fsize);
	if (fsize != 8 && fsize != 9 && fsize != 10 && fsize != 12 && fsize != 14 && fsize != 16 && fsize != 18){
		this.node1_size.addItem(wstr);	
	}
	this.node1_size.select(wstr);
	this.node1_size.setFont(font2);
	this.dummypanel1.add(this.node1_size);

	this.node1_style = new Choice();
	this.node1_style.addItem("Plain");
	this.node1_style.addItem("Bold");
	this.node1_style.addItem("Italic");
	this.node1_style.addItem("Bold-Italic");
	fsize = parent.canvas.lFont1.getStyle();
	this.node1_style.select(fsize);
	this.node1_style.setFont(font2);
	this.dummypanel1.add(this.node1_style);

	this.c_node1 = parent.canvas.fore1C;
	this.node1_color = new ColorButton(16, 16, COLOR_NODE1, this, this.c_node1);
	this.dummypanel1.add(this.node1_color);
	gridbag.setConstraints(this.dummypanel1,c);
	panel1.add(this.dummypanel1);

// spacer
	c.gridwidth = 1;
	this.graphicButton = new GraphicButton(29,9,spacer_img,NO_ACTION,this, false);
	gridbag.setConstraints(this.graphicButton,c);
	panel1.add(this.graphicButton);
	this.graphicButton.setStatus(2);

// spacer
	c.gridwidth = 1;
	this.graphicButton = new GraphicButton(29,9,spacer_img,NO_ACTION,this, false);
	gridbag.setConstraints(this.graphicButton,c);
	panel1.add(this.graphicButton);
	this.graphicButton.setStatus(2);
	c.gridwidth = GridBagConstraints.REMAINDER;

// Minor   
	this.dummypanel1 = new Panel();
	this.dummypanel1.setLayout(new FlowLayout(FlowLayout.RIGHT,1,5));

	this.label_img = new Image[3];
	this.label_img[0] = Jimi.getImage(this.getClass().getClassLoader().getResourceAsStream("keg/glycan/images/l-Minor.gif"));
	this.label_img[1] = label_img[0];
	this.label_img[2] = label_img[0];
	this.labelButton[4]= new GraphicButton(34,16,label_img,NO_ACTION,this);
	this.dummypanel1.add(this.labelButton[4]);

	this.grid_minor = new Choice();
	this.grid_minor.addItem("Line");
	this.grid_minor.addItem("Dot");
	this.grid_minor.addItem("Cross");
	this.grid_minor.select(parent.canvas.grid2_type);
	this.grid_minor.setFont(font2);
	this.dummypanel1.add(this.grid_minor);

	this.c_grid2 = parent.canvas.grid2C;
	this.grid_minor_color = new ColorButton(16, 16, COLOR_GRID2, this, this.c_grid2);
	this.dummypanel1.add(this.grid_minor_color);
	gridbag.setConstraints(this.dummypanel1,c);
	panel1.add(this.dummypanel1);

// 2
	c.gridwidth = 1;
	c.anchor = GridBagConstraints.EAST;
	this.label_img = new Image[3];
	this.label_img[0] = Jimi.getImage(this.getClass().getClassLoader().getResourceAsStream("keg/glycan/images/l-2.gif"));
	this.label_img[1] = label_img[0];
	this.label_img[2] = label_img[0];
	this.labelButton[5]= new GraphicButton(10,16,label_img,NO_ACTION,this);
	gridbag.setConstraints(this.labelButton[5],c);
	panel1.add(this.labelButton[5]);

	c.gridwidth = 1;
	c.anchor = GridBagConstraints.WEST;

	this.dummypanel1 = new Panel();
	this.dummypanel1.setLayout(new FlowLayout(FlowLayout.RIGHT,1,5));

	this.node2_font = new Choice();
    this.node2_font.addItem("Courier");
    this.node2_font.addItem("Helvetica");
    this.node2_font.addItem("TimesRoman");
	this.node2_font.select(parent.canvas.lFont2.getName());
	this.node2_font.setFont(font2);
	this.dummypanel1.add(this.node2_font);

	this.node2_size = new Choice();
    this.node2_size.addItem("8");
    this.node2_size.addItem("9");
    this.node2_size.addItem("10");
    this.node2_size.addItem("12");
    this.node2_size.addItem("14");
    this.node2_size.addItem("16");
    this.node2_size.addItem("18");
	fsize = parent.canvas.lFont2.getSize();
	wstr = Integer.toString(fsize);
	if (fsize != 8 && fsize != 9 && fsize != 10 && fsize != 12 && fsize != 14 && fsize != 16 && fsize != 18){
		this.node2_size.addItem(wstr);	
	}
	this.node2_size.select(wstr);
	this.node2_size.setFont(font2);
	this.dummypanel1.add(this.node2_size);

	this.node2_style = new Choice();
	this.node2_style.addItem("Plain");
	this.node2_style.addItem("Bold");
	this.node2_style.addItem("Italic");
	this.node2_style.addItem("Bold-Italic");
	fsize = parent.canvas.lFont2.getStyle();
	this.node2_style.select(fsize);
	this.node2_style.setFont(font2);
	this.dummypanel1.add(this.node2_style);

	this.c_node2 = parent.canvas.fore2C;
	this.node2_color = new ColorButton(16, 16, COLOR_NODE2, this, this.c_node2);
	this.dummypanel1.add(this.node2_color);
	gridbag.setConstraints(this.dummypanel1,c);
	panel1.add(this.dummypanel1);

// spacer
	c.gridwidth = 1;
	this.graphicButton = new GraphicButton(29,9,spacer_img,NO_ACTION,this, false);
	gridbag.setConstraints(this.graphicButton,c);
	panel1.add(this.graphicButton);
	this.graphicButton.setStatus(2);
	c.gridwidth = GridBagConstraints.REMAINDER;

// Grid_spacing
	this.dummypanel1 = new Panel();
	this.dummypanel1.setLayout(new FlowLayout(FlowLayout.RIGHT,1,5));

	this.label_img = new Image[3];
	this.label_img[0] = Jimi.getImage(this.getClass().getClassLoader().getResourceAsStream("keg/glycan/images/l-Grid_spacing.gif"));
	this.label_img[1] = label_img[0];
	this.label_img[2] = label_img[0];
	this.labelButton[6]= new GraphicButton(77,16,label_img,NO_ACTION,this);
	this.dummypanel1.add(this.labelButton[6]);

	this.grid_spacing = new TextField(3);
	// The text starts as the canvas spacing in decimal. What the user types is only parsed on Save
	// or Ok.
	this.grid_spacing.setText(Integer.toString(parent.canvas.grid_spacing));
	this.grid_spacing.setFont(font3);
	this.dummypanel1.add(this.grid_spacing);

	// This plain Label is a text label, unlike the other labels, which are images.
	this.label = new Label("pixels");
	this.label.setFont(font2);
	this.dummypanel1.add(this.label);
	gridbag.setConstraints(this.dummypanel1,c);
	panel1.add(this.dummypanel1);

// L-Edge        
	c.gridwidth = 2;
	this.label_img = new Image[3];
	this.label_img[0] = Jimi.getImage(this.getClass().getClassLoader().getResourceAsStream("keg/glycan/images/l-Edge.gif"));
	this.label_img[1] = label_img[0];
	this.label_img[2] = label_img[0];
	this.labelButton[7]= new GraphicButton(33,16,label_img,NO_ACTION,this);
	gridbag.setConstraints(this.labelButton[7],c);
	panel1.add(this.labelButton[7]);

// spacer
	c.gridwidth = 1;
	this.graphicButton = new GraphicButton(29,9,spacer_img,NO_ACTION,this, false);
	gridbag.setConstraints(this.graphicButton,c);
	panel1.add(this.graphicButton);
	this.graphicButton.setStatus(2);
	c.gridwidth = GridBagConstraints.REMAINDER;

// Fixed_length
	this.dummypanel1 = new Panel();
	this.dummypanel1.setLayout(new FlowLayout(FlowLayout.RIGHT,1,5));

	this.label_img = new Image[3];
	this.label_img[0] = Jimi.getImage(this.getClass().getClassLoader().getResourceAsStream("keg/glycan/images/l-Fixed_length.gif"));
	this.label_img[1] = label_img[0];
	this.label_img[2] = label_img[0];
	this.labelButton[8]= new GraphicButton(73,16,label_img,NO_ACTION,this);
	this.dummypanel1.add(this.labelButton[8]);

	this.fixed_length = new TextField(3);
	// fixed_length and blanch_width are displayed with a "grid" label image after them, while
	// grid_spacing and tolerance use pixel labels.
	this.fixed_length.setText(Integer.toString(parent.canvas.fixed_length));
	this.fixed_length.setFont(font3);
	this.dummypanel1.add(this.fixed_length);

	this.label_img = new Image[3];
	this.label_img[0] = Jimi.getImage(this.getClass().getClassLoader().getResourceAsStream("keg/glycan/images/l-_grid.gif"));
	this.label_img[1] = label_img[0];
	this.label_img[2] = label_img[0];
	this.labelButton[9]= new GraphicButton(23,16,label_img,NO_ACTION,this);
	this.dummypanel1.add(this.labelButton[9]);
	gridbag.setConstraints(this.dummypanel1,c);
	panel1.add(this.dummypanel1);

// spacer
	c.gridwidth = 1;
	this.graphicButton = new GraphicButton(29,9,spacer_img,NO_ACTION,this, false);
	gridbag.setConstraints(this.graphicButton,c);
	panel1.add(this.graphicButton);
	this.graphicButton.setStatus(2);

// SUP level
	c.gridwidth = 1;
	this.dummypanel1 = new Panel();
	this.dummypanel1.setLayout(new FlowLayout(FlowLayout.RIGHT,1,5));

	this.edge_font = new Choice();
    this.edge_font.addItem("Courier");
    this.edge_font.addItem("Helvetica");
    this.edge_font.addItem("TimesRoman");
	this.edge_font.select(parent.canvas.lFontSUP.getName());
	this.edge_font.setFont(font2);
	this.dummypanel1.add(this.edge_font);

	this.edge_size = new Choice();
    this.edge_size.addItem("8");
    this.edge_size.addItem("9");
    this.edge_size.addItem("10");
    this.edge_size.addItem("12");
    this.edge_size.addItem("14");
    this.edge_size.addItem("16");
    this.edge_size.addItem("18");
	fsize = parent.canvas.lFontSUP.getSize();
	wstr = Integer.toString(fsize);
	if (fsize != 8 && fsize != 9 && fsize != 10 && fsize != 12 && fsize != 14 && fsize != 16 && fsize != 18){
		this.edge_size.addItem(wstr);	
	}
	this.edge_size.select(wstr);
	this.edge_size.setFont(font2);
	this.dummypanel1.add(this.edge_size);

	this.edge_style = new Choice();
	this.edge_style.addItem("Plain");
	this.edge_style.addItem("Bold");
	this.edge_style.addItem("Italic");
	this.edge_style.addItem("Bold-Italic");
	fsize = parent.canvas.lFontSUP.getStyle();
	this.edge_style.select(fsize);
	this.edge_style.setFont(font2);
	this.dummypanel1.add(this.edge_style);

	// The edge swatch starts from canvas.styleC. On Ok the chosen color is written to both styleC
	// and lineC.
	this.c_edge = parent.canvas.styleC;
	this.edge_color = new ColorButton(16, 16, COLOR_EDGE, this, this.c_edge);
	this.dummypanel1.add(this.edge_color);
	gridbag.setConstraints(this.dummypanel1,c);
	panel1.add(this.dummypanel1);

// spacer
	c.gridwidth = 1;
	this.graphicButton = new GraphicButton(29,9,spacer_img,NO_ACTION,this, false);
	gridbag.setConstraints(this.graphicButton,c);
	panel1.add(this.graphicButton);
	this.graphicButton.setStatus(2);
	c.gridwidth = GridBagConstraints.REMAINDER;

// Blanch_width
	this.dummypanel1 = new Panel();
	this.dummypanel1.setLayout(new FlowLayout(FlowLayout.RIGHT,1,5));

	this.label_img = new Image[3];
	this.label_img[0] = Jimi.getImage(this.getClass().getClassLoader().getResourceAsStream("keg/glycan/images/l-Branch_width.gif"));
	this.label_img[1] = label_img[0];
	this.label_img[2] = label_img[0];
	this.labelButton[10]= new GraphicButton(79,16,label_img,NO_ACTION,this);
	this.dummypanel1.add(this.labelButton[10]);

	this.blanch_width = new TextField(3);
	this.blanch_width.setText(Integer.toString(parent.canvas.blanch_width));
	this.blanch_width.setFont(font3);
	this.dummypanel1.add(this.blanch_width);

	this.label_img = new Image[3];
	this.label_img[0] = Jimi.getImage(this.getClass().getClassLoader().getResourceAsStream("keg/glycan/images/l-_grid.gif"));
	this.label_img[1] = label_img[0];
	this.label_img[2] = label_img[0];
	this.labelButton[11]= new GraphicButton(23,16,label_img,NO_ACTION,this);
	this.dummypanel1.add(this.labelButton[11]);
	gridbag.setConstraints(this.dummypanel1,c);
	panel1.add(this.dummypanel1);

// 1        
	c.gridwidth = 1;
	c.anchor = GridBagConstraints.EAST;
	this.label_img = new Image[3];
	this.label_img[0] = Jimi.getImage(this.getClass().getClassLoader().getResourceAsStream("keg/glycan/images/l-1.gif"));
	this.label_img[1] = label_img[0];
	this.label_img[2] = label_img[0];
	this.labelButton[12]= new GraphicButton(8,16,label_img,NO_ACTION,this);
	gridbag.setConstraints(this.labelButton[12],c);
	panel1.add(this.labelButton[12]);

	c.gridwidth = 1;
	c.anchor = GridBagConstraints.WEST;

	this.dummypanel1 = new Panel();
	this.dummypanel1.setLayout(new FlowLayout(FlowLayout.RIGHT,1,5));
	this.edge1_font = new Choice();
	this.edge1_font.addItem("Courier");
	this.edge1_font.addItem("Helvetica");
	this.edge1_font.addItem("TimesRoman");
	this.edge1_font.select(parent.canvas.lFont1SUP.getName());
	this.edge1_font.setFont(font2);
	this.dummypanel1.add(this.edge1_font);

	this.edge1_size = new Choice();
    this.edge1_size.addItem("8");
    this.edge1_size.addItem("9");
    this.edge1_size.addItem("10");
    this.edge1_size.addItem("12");
    this.edge1_size.addItem("14");
    this.edge1_size.addItem("16");
    this.edge1_size.addItem("18");
	fsize = parent.canvas.lFont1SUP.getSize();
	wstr = Integer.toString(fsize);
	if (fsize != 8 && fsize != 9 && fsize != 10 && fsize != 12 && fsize != 14 && fsize != 16 && fsize != 18){
		this.edge1_size.addItem(wstr);	
	}
	this.edge1_size.select(wstr);
	this.edge1_size.setFont(font2);
	this.dummypanel1.add(this.edge1_size);

	this.edge1_style = new Choice();
	this.edge1_style.addItem("Plain");
	this.edge1_style.addItem("Bold");
	this.edge1_style.addItem("Italic");
	this.edge1_style.addItem("Bold-Italic");
	fsize = parent.canvas.lFont1SUP.getStyle();
	this.edge1_style.select(fsize);
	this.edge1_style.setFont(font2);
	this.dummypanel1.add(this.edge1_style);

	this.c_edge1 = parent.canvas.style1C;
	this.edge1_color = new ColorButton(16, 16, COLOR_EDGE1, this, this.c_edge1);
	this.dummypanel1.add(this.edge1_color);
	gridbag.setConstraints(this.dummypanel1,c);
	panel1.add(this.dummypanel1);

// spacer
	c.gridwidth = 1;
	this.graphicButton = new GraphicButton(29,9,spacer_img,NO_ACTION,this, false);
	gridbag.setConstraints(this.graphicButton,c);
	panel1.add(this.graphicButton);
	this.graphicButton.setStatus(2);
	c.gridwidth = GridBagConstraints.REMAINDER;

// Tolerance
	this.dummypanel1 = new Panel();
	this.dummypanel1.setLayout(new FlowLayout(FlowLayout.RIGHT,1,5));

	this.label_img = new Image[3];
	this.label_img[0] = Jimi.getImage(this.getClass().getClassLoader().getResourceAsStream("keg/glycan/images/l-Tolerance.gif"));
	this.label_img[1] = label_img[0];
	this.label_img[2] = label_img[0];
	this.labelButton[13]= new GraphicButton(59,16,label_img,NO_ACTION,this);
	this.dummypanel1.add(this.labelButton[13]);

	this.tolerance = new TextField(3);
	this.tolerance.setText(Integer.toString(parent.canvas.tolerance));
	this.tolerance.setFont(font3);
	this.dummypanel1.add(this.tolerance);

	this.label_img = new Image[3];
	this.label_img[0] = Jimi.getImage(this.getClass().getClassLoader().getResourceAsStream("keg/glycan/images/l-pixels.gif"));
	this.label_img[1] = label_img[0];
	this.label_img[2] = label_img[0];
	this.labelButton[14]= new GraphicButton(34,16,label_img,NO_ACTION,this);
	this.dummypanel1.add(this.labelButton[14]);
	gridbag.setConstraints(this.dummypanel1,c);
	panel1.add(this.dummypanel1);

// 2        
	c.gridwidth = 1;
	c.anchor = GridBagConstraints.EAST;
	this.label_img = new Image[3];
	this.label_img[0] = Jimi.getImage(this.getClass().getClassLoader().getResourceAsStream("keg/glycan/images/l-2.gif"));
	this.label_img[1] = label_img[0];
	this.label_img[2] = label_img[0];
	this.labelButton[15]= new GraphicButton(10,16,label_img,NO_ACTION,this);
	gridbag.setConstraints(this.labelButton[15],c);
	panel1.add(this.labelButton[15]);

	c.gridwidth = 1;
	c.anchor = GridBagConstraints.WEST;

	this.dummypanel1 = new Panel();
	this.dummypanel1.setLayout(new FlowLayout(FlowLayout.RIGHT,1,5));

	this.edge2_font = new Choice();
    this.edge2_font.addItem("Courier");
    this.edge2_font.addItem("Helvetica");
    this.edge2_font.addItem("TimesRoman");
	this.edge2_font.select(parent.canvas.lFont2SUP.getName());
	this.edge2_font.setFont(font2);
	this.dummypanel1.add(this.edge2_font);

	this.edge2_size = new Choice();
    this.edge2_size.addItem("8");
    this.edge2_size.addItem("9");
    this.edge2_size.addItem("10");
    this.edge2_size.addItem("12");
    this.edge2_size.addItem("14");
    this.edge2_size.addItem("16");
    this.edge2_size.addItem("18");
	fsize = parent.canvas.lFont2SUP.getSize();
	wstr = Integer.toString(fsize);
	if (fsize != 8 && fsize != 9 && fsize != 10 && fsize != 12 && fsize != 14 && fsize != 16 && fsize != 18){
		this.edge2_size.addItem(wstr);	
	}
	this.edge2_size.select(wstr);
	this.edge2_size.setFont(font2);
	this.dummypanel1.add(this.edge2_size);

	this.edge2_style = new Choice();
	this.edge2_style.addItem("Plain");
	this.edge2_style.addItem("Bold");
	this.edge2_style.addItem("Italic");
	this.edge2_style.addItem("Bold-Italic");
	fsize = parent.canvas.lFont2SUP.getStyle();
	this.edge2_style.select(fsize);
	this.edge2_style.setFont(font2);
	this.dummypanel1.add(this.edge2_style);

	this.c_edge2 = parent.canvas.style2C;
	this.edge2_color = new ColorButton(16, 16, COLOR_EDGE2, this, c_edge2);
	this.dummypanel1.add(this.edge2_color);
	gridbag.setConstraints(this.dummypanel1,c);
	panel1.add(this.dummypanel1);

// spacer
	c.gridwidth = 1;
	this.graphicButton = new GraphicButton(29,9,spacer_img,NO_ACTION,this, false);
	gridbag.setConstraints(this.graphicButton,c);
	panel1.add(this.graphicButton);
	this.graphicButton.setStatus(2);
	c.gridwidth = GridBagConstraints.REMAINDER;

// Item Selected
	this.dummypanel1 = new Panel();
	this.dummypanel1.setLayout(new FlowLayout(FlowLayout.RIGHT,1,5));

	this.label_img = new Image[3];
	this.label_img[0] = Jimi.getImage(this.getClass().getClassLoader().getResourceAsStream("keg/glycan/images/l-Selected_object.gif"));
	this.label_img[1] = label_img[0];
	this.label_img[2] = label_img[0];
	this.labelButton[16]= new GraphicButton(91,16,label_img,NO_ACTION,this);
	this.dummypanel1.add(this.labelButton[16]);

	// The highlight swatch edits canvas.highC. It has no font controls.
	this.c_highlight = parent.canvas.highC;
	this.high_light = new ColorButton(16, 16, COLOR_HIGHLIGHT, this, this.c_highlight);
	this.dummypanel1.add(this.high_light);
	gridbag.setConstraints(this.dummypanel1,c);
	panel1.add(this.dummypanel1);

// L-Bracket                
	c.gridwidth = 2;
	this.label_img = new Image[3];
	this.label_img[0] = Jimi.getImage(this.getClass().getClassLoader().getResourceAsStream("keg/glycan/images/l-Bracket.gif"));
	this.label_img[1] = label_img[0];
	this.label_img[2] = label_img[0];
	this.labelButton[17]= new GraphicButton(47,16,label_img,NO_ACTION,this);
	gridbag.setConstraints(this.labelButton[17],c);
	panel1.add(this.labelButton[17]);

// spacer
	c.gridwidth = 1;
	this.graphicButton = new GraphicButton(29,9,spacer_img,NO_ACTION,this, false);
	gridbag.setConstraints(this.graphicButton,c);
	panel1.add(this.graphicButton);
	this.graphicButton.setStatus(2);
	c.gridwidth = GridBagConstraints.REMAINDER;

// Background
	this.dummypanel1 = new Panel();
	this.dummypanel1.setLayout(new FlowLayout(FlowLayout.RIGHT,1,5));

	this.label_img = new Image[3];
	this.label_img[0] = Jimi.getImage(this.getClass().getClassLoader().getResourceAsStream("keg/glycan/images/l-Background.gif"));
	this.label_img[1] = label_img[0];
	this.label_img[2] = label_img[0];
	this.labelButton[19]= new GraphicButton(73,16,label_img,NO_ACTION,this);
	this.dummypanel1.add(this.labelButton[19]);

	this.c_background = parent.canvas.backC;
	this.background = new ColorButton(16, 16, COLOR_BACKGROUND, this, this.c_background);
	this.dummypanel1.add(this.background);
	gridbag.setConstraints(this.dummypanel1,c);
	panel1.add(this.dummypanel1);

// spacer
	c.gridwidth = 1;
	this.graphicButton = new GraphicButton(29,9,spacer_img,NO_ACTION,this, false);
	gridbag.setConstraints(this.graphicButton,c);
	panel1.add(this.graphicButton);
	this.graphicButton.setStatus(2);
	c.gridwidth = GridBagConstraints.REMAINDER;

// Bracket
	this.dummypanel1 = new Panel();
	this.dummypanel1.setLayout(new FlowLayout(FlowLayout.RIGHT,1,5));

	this.bracket_font = new Choice();
    this.bracket_font.addItem("Courier");
    this.bracket_font.addItem("Helvetica");
    this.bracket_font.addItem("TimesRoman");
	this.bracket_font.select(parent.canvas.bFont.getName());
	this.bracket_font.setFont(font2);
	this.dummypanel1.add(this.bracket_font);

	this.bracket_size = new Choice();
    this.bracket_size.addItem("8");
    this.bracket_size.addItem("9");
    this.bracket_size.addItem("10");
    this.bracket_size.addItem("12");
    this.bracket_size.addItem("14");
    this.bracket_size.addItem("16");
    this.bracket_size.addItem("18");
	fsize = parent.canvas.bFont.getSize();
	wstr = Integer.toString(fsize);
	if (fsize != 8 && fsize != 9 && fsize != 10 && fsize != 12 && fsize != 14 && fsize != 16 && fsize != 18){
		this.bracket_size.addItem(wstr);	
	}
	this.bracket_size.select(wstr);
	this.bracket_size.setFont(font2);
	this.dummypanel1.add(this.bracket_size);

	this.bracket_style = new Choice();
	this.bracket_style.addItem("Plain");
	this.bracket_style.addItem("Bold");
	this.bracket_style.addItem("Italic");
	this.bracket_style.addItem("Bold-Italic");
	fsize = parent.canvas.bFont.getStyle();
	this.bracket_style.select(fsize);
	this.bracket_style.setFont(font2);
	this.dummypanel1.add(this.bracket_style);

	// The bracket swatch starts from canvas.bC. Ok writes the color to both bC and blC.
	this.c_bracket = parent.canvas.bC;
	this.bracket_color = new ColorButton(16, 16, COLOR_BRACKET, this, this.c_bracket);
	this.dummypanel1.add(this.bracket_color);
	gridbag.setConstraints(this.dummypanel1,c);
	panel1.add(this.dummypanel1);



/************************************/
/******  NODE list Panel  ***********/
/************************************/

	this.panel2 = new Panel();
	this.panel2.setBackground(new Color(0xdddddd));
	// Each of the node and edge cards is a one-row GridLayout with three equal columns: the main
	// list, list 1 and list 2.
	panel2.setLayout(new GridLayout(1,3,0,0));

// Node
	this.dummypanel1 = new Panel();
	this.dummypanel1.setLayout(new BorderLayout(5,5));
	this.label_img = new Image[3];
	this.label_img[0] = Jimi.getImage(this.getClass().getClassLoader().getResourceAsStream("keg/glycan/images/l-Node.gif"));
	this.label_img[1] = label_img[0];
	this.label_img[2] = label_img[0];
	this.labelButton[20]= new GraphicButton(33,16,label_img,NO_ACTION, this);
	this.dummypanel1.add("North", this.labelButton[20]);
	// Zero rows and columns let the BorderLayout centre region size the area. Only a vertical
	// scrollbar is shown, so long lines wrap or are clipped instead of scrolling sideways.
	this.dummypanel1.add("Center", this.text_node = new TextArea("",0,0,TextArea.SCROLLBARS_VERTICAL_ONLY));
	Vector name_list = parent.getGlycanTemplate();
	StringBuffer sb = new StringBuffer(128);
	// The first entry and the last three entries of the main template vector are left out of the
	// text. For example, a vector of size 10 contributes elements 1 to 6. Any size below 5 leaves
	// the area empty. Each element is cast to String.
	for (int i = 1; i < name_list.size()-3; i++){
		sb.append((String)name_list.elementAt(i));
		sb.append("\n");
	}
	this.text_node.appendText(sb.toString());
	panel2.add(this.dummypanel1);

// Node1
	this.dummypanel1 = new Panel();
	this.dummypanel1.setLayout(new BorderLayout(5,5));
	this.label_img = new Image[3];
	this.label_img[0] = Jimi.getImage(this.getClass().getClassLoader().getResourceAsStream("keg/glycan/images/l-Node1.gif"));
	this.label_img[1] = label_img[0];
	this.label_img[2] = label_img[0];
	this.labelButton[21]= new GraphicButton(38,16,label_img,NO_ACTION, this);
	this.dummypanel1.add("North", this.labelButton[21]);
	this.dummypanel1.add("Center", this.text_node1 = new TextArea("",0,0,TextArea.SCROLLBARS_VERTICAL_ONLY));
	name_list = parent.getGlycanTemplate1();
	sb = new StringBuffer(128);
	// Lists 1 and 2 are shown in full, one element per line, each followed by a newline.
	for (int i = 0; i < name_list.size(); i++){
		sb.append((String)name_list.elementAt(i));
		sb.append("\n");
	}
	this.text_node1.appendText(sb.toString());
	panel2.add(this.dummypanel1);

// Node2
	this.dummypanel1 = new Panel();
	this.dummypanel1.setLayout(new BorderLayout(5,5));
	this.label_img = new Image[3];
	this.label_img[0] = Jimi.getImage(this.getClass().getClassLoader().getResourceAsStream("keg/glycan/images/l-Node2.gif"));
	this.label_img[1] = label_img[0];
	this.label_img[2] = label_img[0];
	this.labelButton[22]= new GraphicButton(40,16,label_img,NO_ACTION, this);
	this.dummypanel1.add("North", this.labelButton[22]);
	this.dummypanel1.add("Center", this.text_node2 = new TextArea("",0,0,TextArea.SCROLLBARS_VERTICAL_ONLY));
	name_list = parent.getGlycanTemplate2();
	sb = new StringBuffer(128);
	for (int i = 0; i < name_list.size(); i++){
		sb.append((String)name_list.elementAt(i));
		sb.append("\n");
	}
	this.text_node2.appendText(sb.toString());
	panel2.add(this.dummypanel1);

/************************************/
/******  EDGE list Panel  ***********/
/************************************/
	this.panel3 = new Panel();
	this.panel3.setBackground(new Color(0xdddddd));
	this.panel3.setLayout(new GridLayout(1,3,0,0));

// Edge
	this.dummypanel1 = new Panel();
	this.dummypanel1.setLayout(new BorderLayout(5,5));
	this.label_img = new Image[3];
	this.label_img[0] = Jimi.getImage(this.getClass().getClassLoader().getResourceAsStream("keg/glycan/images/l-Edge.gif"));
	this.label_img[1] = label_img[0];
	this.label_img[2] = label_img[0];
	this.labelButton[23]= new GraphicButton(33,16,label_img,NO_ACTION, this);
	this.dummypanel1.add("North", this.labelButton[23]);
	this.dummypanel1.add("Center", this.text_edge = new TextArea("",0,0,TextArea.SCROLLBARS_VERTICAL_ONLY));
	name_list = parent.getEdgeTemplate();
	sb = new StringBuffer(128);
	// The main edge template is trimmed the same way as the main node template: index 0 and the
	// last three entries are left out.
	for (int i = 1; i < name_list.size()-3; i++){
		sb.append((String)name_list.elementAt(i));
		sb.append("\n");
	}
	this.text_edge.appendText(sb.toString());
	panel3.add(this.dummypanel1);

// Edge1
	this.dummypanel1 = new Panel();
	this.dummypanel1.setLayout(new BorderLayout(5,5));
	this.label_img = new Image[3];
	this.label_img[0] = Jimi.getImage(this.getClass().getClassLoader().getResourceAsStream("keg/glycan/images/l-Edge1.gif"));
	this.label_img[1] = label_img[0];
	this.label_img[2] = label_img[0];
	this.labelButton[24]= new GraphicButton(37,16,label_img,NO_ACTION, this);
	this.dummypanel1.add("North", this.labelButton[24]);
	this.dummypanel1.add("Center", this.text_edge1 = new TextArea("",0,0,TextArea.SCROLLBARS_VERTICAL_ONLY));
	name_list = parent.getEdgeTemplate1();
	sb = new StringBuffer(128);
	for (int i = 0; i < name_list.size(); i++){
		sb.append((String)name_list.elementAt(i));
		sb.append("\n");
	}
	this.text_edge1.appendText(sb.toString());
	panel3.add(this.dummypanel1);

// Edge2
	this.dummypanel1 = new Panel();
	this.dummypanel1.setLayout(new BorderLayout(5,5));
	this.label_img = new Image[3];
	this.label_img[0] = Jimi.getImage(this.getClass().getClassLoader().getResourceAsStream("keg/glycan/images/l-Edge2.gif"));
	this.label_img[1] = label_img[0];
	this.label_img[2] = label_img[0];
	this.labelButton[25]= new GraphicButton(39,16,label_img,NO_ACTION, this);
	this.dummypanel1.add("North", this.labelButton[25]);
	this.dummypanel1.add("Center", this.text_edge2 = new TextArea("",0,0,TextArea.SCROLLBARS_VERTICAL_ONLY));
	name_list = parent.getEdgeTemplate2();
	sb = new StringBuffer(128);
	for (int i = 0; i < name_list.size(); i++){
		sb.append((String)name_list.elementAt(i));
		sb.append("\n");
	}
	this.text_edge2.appendText(sb.toString());
	panel3.add(this.dummypanel1);

	// The cards are added in this order, so "param" is the card shown first. The names must match
	// the strings used in activateCB.
	this.p_card.add("param",this.panel1);
	this.p_card.add("node",this.panel2);
	this.p_card.add("edge",this.panel3);
	this.add("Center",p_card);

	this.p_button = new Panel();
	// Right-aligned, so the buttons appear as Save, Cancel, Ok from left to right. The Save label
	// is rewritten by activateCB for each tab.
	this.p_button.setLayout(new FlowLayout(FlowLayout.RIGHT,10,5));
	this.p_button.setBackground(Color.white);
	this.p_button.add(this.b_save = new Button("Save parameters"));
	this.p_button.add(this.b_cancel = new Button("Cancel"));
	this.p_button.add(this.b_ok = new Button("Ok"));
	this.add("South",p_button);

	// The size is fixed at 550 by 450, and setResizable(false) below keeps it so that the
	// parameter grid is not laid out at other sizes.
	this.resize(550,450);
	// Marks the parameters tab as selected, matching the card CardLayout shows first and the mode
	// set just below.
	this.tabButton[0].setStatus(2);

	mode = TAB_PARAM;
	this.setResizable(false);

	// show() on a modal dialog does not return until the dialog is hidden or disposed.
	this.show();
	// Show each card once so that every panel gets laid out
	((CardLayout)this.p_card.getLayout()).show(this.p_card,"edge");
	this.panel3.layout();
	((CardLayout)this.p_card.getLayout()).show(this.p_card,"node");
	this.panel2.layout();
	((CardLayout)this.p_card.getLayout()).show(this.p_card,"param");
	this.panel1.layout();
}

/******************************************************************************/

/******************************************************************************/

public boolean action(Event evt, Object what) {
	// wstr collects any error message; an empty string means there is nothing to report. integer
	// holds each parsed numeric setting on the Save path.
	String wstr = "";
	Integer integer = null;

	// Save depends on which tab is shown. The parameters tab writes an INI file; the node and edge
	// tabs pass their three text areas to the parent's save methods. Nothing is applied to the
	// canvas here.
	if (evt.target == this.b_save) {
		switch(mode){
			case TAB_PARAM:
				Properties properties = new Properties();

				// Colors
				properties.put("NODE_COLOR_R",Integer.toString(this.node_color.getBackground().getRed()));
				properties.put("NODE_COLOR_G",Integer.toString(this.node_color.getBackground().getGreen()));
				properties.put("NODE_COLOR_B",Integer.toString(this.node_color.getBackground().getBlue()));
				properties.put("NODE1_COLOR_R",Integer.toString(this.node1_color.getBackground().getRed()));
				properties.put("NODE1_COLOR_G",Integer.toString(this.node1_color.getBackground().getGreen()));
				properties.put("NODE1_COLOR_B",Integer.toString(this.node1_color.getBackground().getBlue()));
				properties.put("NODE2_COLOR_R",Integer.toString(this.node2_color.getBackground().getRed()));
				properties.put("NODE2_COLOR_G",Integer.toString(this.node2_color.getBackground().getGreen()));
				properties.put("NODE2_COLOR_B",Integer.toString(this.node2_color.getBackground().getBlue()));
				properties.put("BACK_COLOR_R",Integer.toString(this.background.getBackground().getRed()));
				properties.put("BACK_COLOR_G",Integer.toString(this.background.getBackground().getGreen()));
				properties.put("BACK_COLOR_B",Integer.toString(this.background.getBackground().getBlue()));
				properties.put("EDGE_COLOR_R",Integer.toString(this.edge_color.getBackground().getRed()));
				properties.put("EDGE_COLOR_G",Integer.toString(this.edge_color.getBackground().getGreen()));
				properties.put("EDGE_COLOR_B",Integer.toString(this.edge_color.getBackground().getBlue()));
				properties.put("EDGE1_COLOR_R",Integer.toString(this.edge1_color.getBackground().getRed()));
				properties.put("EDGE1_COLOR_G",Integer.toString(this.edge1_color.getBackground().getGreen()));
				properties.put("EDGE1_COLOR_B",Integer.toString(this.edge1_color.getBackground().getBlue()));
				properties.put("EDGE2_COLOR_R",Integer.toString(this.edge2_color.getBackground().getRed()));
				properties.put("EDGE2_COLOR_G",Integer.toString(this.edge2_color.getBackground().getGreen()));
				properties.put("EDGE2_COLOR_B",Integer.toString(this.edge2_color.getBackground().getBlue()));
				properties.put("HIGHLIGHT_R",Integer.toString(this.high_light.getBackground().getRed()));
				properties.put("HIGHLIGHT_G",Integer.toString(this.high_light.getBackground().getGreen()));
				properties.put("HIGHLIGHT_B",Integer.toString(this.high_light.getBackground().getBlue()));
				properties.put("BRACKET_COLOR_R",Integer.toString(this.bracket_color.getBackground().getRed()));
				properties.put("BRACKET_COLOR_G",Integer.toString(this.bracket_color.getBackground().getGreen()));
				properties.put("BRACKET_COLOR_B",Integer.toString(this.bracket_color.getBackground().getBlue()));
				properties.put("GRID_COLOR_R",Integer.toString(this.grid_major_color.getBackground().getRed()));
				properties.put("GRID_COLOR_G",Integer.toString(this.grid_major_color.getBackground().getGreen()));
				properties.put("GRID_COLOR_B",Integer.toString(this.grid_major_color.getBackground().getBlue()));
				properties.put("GRID2_COLOR_R",Integer.toString(this.grid_minor_color.getBackground().getRed()));
				properties.put("GRID2_COLOR_G",Integer.toString(this.grid_minor_color.getBackground().getGreen()));
				properties.put("GRID2_COLOR_B",Integer.toString(this.grid_minor_color.getBackground().getBlue()));
				// The grid type index becomes a word. Index 1 (Dot), for example, is stored as
				// GRID_TYPE=DOT. An index outside 0 to 2 writes no key.
				switch (this.grid_major.getSelectedIndex()){
					case 0:
						properties.put("GRID_TYPE","LINE");
						break;
					case 1:
						properties.put("GRID_TYPE","DOT");
						break;
					case 2:
						properties.put("GRID_TYPE","CROSS");
						break;
					default:
						break;
				}
				switch (this.grid_minor.getSelectedIndex()){
					case 0:
						properties.put("GRID2_TYPE","LINE");
						break;
					case 1:
						properties.put("GRID2_TYPE","DOT");
						break;
					case 2:
						properties.put("GRID2_TYPE","CROSS");
						break;
					default:
						break;
				}
				// new Integer(String) throws on empty text, letters or surrounding spaces, and the
				// current canvas value is used instead. For example, "abc" or " 12" stores the
				// canvas spacing.
				try {
					integer = new Integer(this.grid_spacing.getText());
				}catch(Exception e) {
					integer = new Integer(parent.canvas.grid_spacing);
				}
				// Values below 1 are replaced by fixed defaults: spacing 10, fixed length 5,
				// branch width 2 and tolerance 5. A typed "0" is therefore saved as 10.
				if (integer.intValue() < 1) integer = new Integer(10);
				properties.put("GRID_SPACING",integer.toString());
				try{
					integer = new Integer(this.fixed_length.getText());
				}catch(Exception e){
					integer = new Integer(parent.canvas.fixed_length);
				}
				if (integer.intValue() < 1) integer = new Integer(5);
				properties.put("FIXED_LENGTH",integer.toString());
				try{
					integer = new Integer(this.blanch_width.getText());
				}catch(Exception e){
					integer = new Integer(parent.canvas.blanch_width);
				}
				if (integer.intValue() < 1) integer = new Integer(2);
				properties.put("BLANCH_WIDTH",integer.toString());
				try{
					integer = new Integer(this.tolerance.getText());
				}catch(Exception e){
					integer = new Integer(parent.canvas.tolerance);
				}
				if (integer.intValue() < 1) integer = new Integer(5);
				properties.put("TOLERANCE",integer.toString());
				// Font names are stored as their index in the Courier, Helvetica, TimesRoman list,
				// and styles as their index, which equals the Font style constant. Sizes are
				// stored as the selected item text, for example "12".
				properties.put("NODE_FONT",Integer.toString(this.node_font.getSelectedIndex()));
				properties.put("NODE_SIZE",this.node_size.getSelectedItem());
				properties.put("NODE_STYLE",Integer.toString(this.node_style.getSelectedIndex()));
				properties.put("NODE1_FONT",Integer.toString(this.node1_font.getSelectedIndex()));
				properties.put("NODE1_SIZE",this.node1_size.getSelectedItem());
				properties.put("NODE1_STYLE",Integer.toString(this.node1_style.getSelectedIndex()));
				properties.put("NODE2_FONT",Integer.toString(this.node2_font.getSelectedIndex()));
				properties.put("NODE2_SIZE",this.node2_size.getSelectedItem());
				properties.put("NODE2_STYLE",Integer.toString(this.node2_style.getSelectedIndex()));
				properties.put("EDGE_FONT",Integer.toString(this.edge_font.getSelectedIndex()));
				properties.put("EDGE_SIZE",this.edge_size.getSelectedItem());
				properties.put("EDGE_STYLE",Integer.toString(this.edge_style.getSelectedIndex()));
				properties.put("EDGE1_FONT",Integer.toString(this.edge1_font.getSelectedIndex()));
				properties.put("EDGE1_SIZE",this.edge1_size.getSelectedItem());
				properties.put("EDGE1_STYLE",Integer.toString(this.edge1_style.getSelectedIndex()));
				properties.put("EDGE2_FONT",Integer.toString(this.edge2_font.getSelectedIndex()));
				properties.put("EDGE2_SIZE",this.edge2_size.getSelectedItem());
				properties.put("EDGE2_STYLE",Integer.toString(this.edge2_style.getSelectedIndex()));
				properties.put("BRACKET_FONT",Integer.toString(this.bracket_font.getSelectedIndex()));
				properties.put("BRACKET_SIZE",this.bracket_size.getSelectedItem());
				properties.put("BRACKET_STYLE",Integer.toString(this.bracket_style.getSelectedIndex()));
		
				try{
					FileOutputStream os = null;
					// The relative path resolves against the process working directory. The file
					// is created when it is missing and only opened when canWrite() is true;
					// otherwise wstr gets a message and os stays null, so nothing is written.
					File file = new File("GlycanDraw.ini");
					if (!file.exists()) file.createNewFile();
					if (file.canWrite()) {
						os = new FileOutputStream(file);
					}else{
						wstr = "Cannot save INI file.";
					}
					if (os != null) {
						// Properties.save writes the comment header followed by every key as
						// key=value. The stream is closed only when saving succeeds, and any
						// exception along the way becomes the I/O message.
						properties.save(os,"GlycanDraw parameters");
						os.close();
					}
				}catch(Exception e){
					wstr = "I/O error occuerd. Cannot save INI file.";
				}
				// An alert is shown only when one of the steps above set a message. On success the
				// dialog stays open without any notice.
				if (wstr.length() > 0) alertdialog = new AlertDialog(frame, -1, 1, wstr, null, this, "Confirm");
				break;
			case TAB_NODE:
				// The parent gets all three node lists as raw text and returns a message string.
				// An empty string means the save went through and no alert is shown.
				wstr = parent.saveGlycanTemplate(this.text_node.getText(),this.text_node1.getText(),this.text_node2.getText());
				if (wstr.length() > 0) alertdialog = new AlertDialog(frame, -1, 1, wstr, null, this, "Confirm");
				break;
			case TAB_EDGE:
				wstr = parent.saveEdgeTemplate(this.text_edge.getText(),this.text_edge1.getText(),this.text_edge2.getText());
				if (wstr.length() > 0) alertdialog = new AlertDialog(frame, -1, 1, wstr, null, this, "Confirm");
				break;
			default:
				break;
		}
	}else if (evt.target == this.b_cancel) {
		// Cancel only disposes the dialog. The canvas fields are never changed before Ok, so edits
		// and picked colors are dropped, and the parent is not notified.
		this.dispose();
	}else if (evt.target == this.b_ok) {
		// The font name is taken as the selected item's text, the style index is used directly as
		// the Font style, and the size item is parsed. Every size item is a decimal integer, so
		// parseInt cannot fail here.
		parent.canvas.lFont = new Font(this.node_font.getSelectedItem(),
								 this.node_style.getSelectedIndex(),
								 Integer.parseInt(this.node_size.getSelectedItem()));
		parent.canvas.lFont1 = new Font(this.node1_font.getSelectedItem(),
								 this.node1_style.getSelectedIndex(),
								 Integer.parseInt(this.node1_size.getSelectedItem()));
		parent.canvas.lFont2 = new Font(this.node2_font.getSelectedItem(),
								 this.node2_style.getSelectedIndex(),
								 Integer.parseInt(this.node2_size.getSelectedItem()));
		// Swatch backgrounds are read rather than the c_* fields; alertCB updates both, so they
		// hold the same color.
		parent.canvas.foreC = this.node_color.getBackground();
		parent.canvas.fore1C = this.node1_color.getBackground();
		parent.canvas.fore2C = this.node2_color.getBackground();

		parent.canvas.lFontSUP = new Font(this.edge_font.getSelectedItem(),
								 this.edge_style.getSelectedIndex(),
								 Integer.parseInt(this.edge_size.getSelectedItem()));
		parent.canvas.lFont1SUP = new Font(this.edge1_font.getSelectedItem(),
								 this.edge1_style.getSelectedIndex(),
								 Integer.parseInt(this.edge1_size.getSelectedItem()));
		parent.canvas.lFont2SUP = new Font(this.edge2_font.getSelectedItem(),
								 this.edge2_style.getSelectedIndex(),
								 Integer.parseInt(this.edge2_size.getSelectedItem()));
		// The edge swatch sets both the style color and the line color of each edge level, so both
		// follow one user choice.
		parent.canvas.styleC = this.edge_color.getBackground();
		parent.canvas.lineC = this.edge_color.getBackground();
		parent.canvas.style1C = this.edge1_color.getBackground();
		parent.canvas.line1C = this.edge1_color.getBackground();
		parent.canvas.style2C = this.edge2_color.getBackground();
		parent.canvas.line2C  = this.edge2_color.getBackground();

		parent.canvas.bFont = new Font(this.bracket_font.getSelectedItem(),
								 this.bracket_style.getSelectedIndex(),
								 Integer.parseInt(this.bracket_size.getSelectedItem()));
		parent.canvas.bC = this.bracket_color.getBackground();
		parent.canvas.blC = this.bracket_color.getBackground();

		parent.canvas.highC = this.high_light.getBackground();
		parent.canvas.backC = this.background.getBackground();
			
		// The selected index is stored directly as the grid type, using the same 0 to 2 order the
		// constructor selected from.
		parent.canvas.grid_type = this.grid_major.getSelectedIndex();
		parent.canvas.gridC = this.grid_major_color.getBackground();
		parent.canvas.grid2_type = this.grid_minor.getSelectedIndex();
		parent.canvas.grid2C   = this.grid_minor_color.getBackground();

		// Text that does not parse is ignored and the canvas keeps its old value. No lower bound
		// is applied on this path, so a typed "0" is stored as 0.
		try {
			parent.canvas.grid_spacing  = Integer.parseInt(this.grid_spacing.getText());
		}catch(Exception e) {
		}
		try {
			parent.canvas.fixed_length = Integer.parseInt(this.fixed_length.getText());
		}catch(Exception e){
		}
		try {
			parent.canvas.blanch_width = Integer.parseInt(this.blanch_width.getText());
		}catch(Exception e){
		}
		try {
			parent.canvas.tolerance = Integer.parseInt(this.tolerance.getText());
		}catch(Exception e){
		}
		// The three node lists are handed to the parent before canvas.resetGlycanTemplate is
		// called, and the edge lists before canvas.resetEdgeTemplate. The repaint comes last,
		// after fonts, colors, grid values and templates are all in place.
		parent.resetGlycanTemplate(this.text_node.getText());
		parent.resetGlycanTemplate1(this.text_node1.getText());
		parent.resetGlycanTemplate2(this.text_node2.getText());
		parent.canvas.resetGlycanTemplate();
		parent.resetEdgeTemplate(this.text_edge.getText());
		parent.resetEdgeTemplate1(this.text_edge1.getText());
		parent.resetEdgeTemplate2(this.text_edge2.getText());
		parent.canvas.resetEdgeTemplate();
		parent.canvas.repaint();
		
		// The dialog is disposed before the parent is told, through alertCB with this dialog's id
		// and BUTTON3, that the settings were applied.
		this.dispose();
		parent.alertCB(id,BUTTON3);
	}

	// Every branch returns false, which in the AWT 1.0 event model marks the event as not
	// consumed, so it continues to the containing components.
	return false;
}
	

/**
 * Ids 0 to 2 switch cards and ids 101 to 112 open a color picker. Any other id, including
 * NO_ACTION, matches no case and does nothing.
 */
public void activateCB(int id){
	switch (id){
		case TAB_PARAM:
			((CardLayout)this.p_card.getLayout()).show(p_card,"param");
			// Exactly one tab gets status 2 and the other two get 0, so the tab strip always shows
			// the selected card.
			this.tabButton[TAB_PARAM].setStatus(2);
			this.tabButton[TAB_NODE].setStatus(0);
			this.tabButton[TAB_EDGE].setStatus(0);
			// The Save label changes its length with each tab, so the button bar is laid out again
			// to resize the button.
			this.b_save.setLabel("Save parameters");
			this.p_button.layout();
			// mode is set only for tab ids, so opening a color picker never changes which data
			// Save writes.
			mode = id;
			break;
		case TAB_NODE:
			((CardLayout)this.p_card.getLayout()).show(p_card,"node");
			this.tabButton[TAB_PARAM].setStatus(0);
			this.tabButton[TAB_NODE].setStatus(2);
			this.tabButton[TAB_EDGE].setStatus(0);
			this.b_save.setLabel("Save NODE list");
			this.p_button.layout();
			mode = id;
			break;
		case TAB_EDGE:
			((CardLayout)this.p_card.getLayout()).show(p_card,"edge");
			this.tabButton[TAB_PARAM].setStatus(0);
			this.tabButton[TAB_NODE].setStatus(0);
			this.tabButton[TAB_EDGE].setStatus(2);
			this.b_save.setLabel("Save EDGE list");
			this.p_button.layout();
			mode = id;
			break;
		case COLOR_NODE:
			// Any picker already open is disposed first. The new picker gets this dialog as owner
			// and callback, the COLOR_* id, and the swatch's current c_* color as its start color.
			if(this.colorPicker != null)this.colorPicker.dispose();
			this.colorPicker = new ColorPickDialog (this,COLOR_NODE,this,this.c_node);
			break;
		case COLOR_NODE1:
			if(this.colorPicker != null)this.colorPicker.dispose();
			this.colorPicker = new ColorPickDialog (this,COLOR_NODE1,this,this.c_node1);
			break;
		case COLOR_NODE2:
			if(this.colorPicker != null)this.colorPicker.dispose();
			this.colorPicker = new ColorPickDialog (this,COLOR_NODE2,this,this.c_node2);
			break;
		case COLOR_EDGE:
			if(this.colorPicker != null)this.colorPicker.dispose();
			this.colorPicker = new ColorPickDialog (this,COLOR_EDGE,this,this.c_edge);
			break;
		case COLOR_EDGE1:
			if(this.colorPicker != null)this.colorPicker.dispose();
			this.colorPicker = new ColorPickDialog (this,COLOR_EDGE1,this,this.c_edge1);
			break;
		case COLOR_EDGE2:
			if(this.colorPicker != null)this.colorPicker.dispose();
			this.colorPicker = new ColorPickDialog (this,COLOR_EDGE2,this,this.c_edge2);
			break;
		case COLOR_BRACKET:
			if(this.colorPicker != null)this.colorPicker.dispose();
			this.colorPicker = new ColorPickDialog (this,COLOR_BRACKET,this,this.c_bracket);
			break;
		case COLOR_HIGHLIGHT:
			if(this.colorPicker != null)this.colorPicker.dispose();
			this.colorPicker = new ColorPickDialog (this,COLOR_HIGHLIGHT,this,this.c_highlight);
			break;
		case COLOR_FRAME:
			if(this.colorPicker != null)this.colorPicker.dispose();
			this.colorPicker = new ColorPickDialog (this,COLOR_FRAME,this,this.c_frame);
			break;
		case COLOR_BACKGROUND:
			if(this.colorPicker != null)this.colorPicker.dispose();
			this.colorPicker = new ColorPickDialog (this,COLOR_BACKGROUND,this,this.c_background);
			break;
		case COLOR_GRID1:
			if(this.colorPicker != null)this.colorPicker.dispose();
			this.colorPicker = new ColorPickDialog (this,COLOR_GRID1,this,this.c_grid1);
			break;
		case COLOR_GRID2:
			if(this.colorPicker != null)this.colorPicker.dispose();
			this.colorPicker = new ColorPickDialog (this,COLOR_GRID2,this,this.c_grid2);
			break;
	}
}

/**
 * Hover callbacks are part of ButtonActivatable; this dialog does nothing on hover.
 */
public void mouseIn(int id){
}

public void mouseOut(int id){
}

/**
 * Menu and change callbacks return false because this dialog handles neither event.
 */
public boolean menuCB(int id){
	return false;
}

public boolean changeCB(int id){
	return false;
}

/**
 * alertid selects which swatch to update, and buttonid is read as a packed RGB value through new
 * Color(int). For example, 0xFF0000 gives red. Both the c_* field and the button background are
 * set, and the button is repainted so the new color shows at once.
 */
public void alertCB(int alertid, int buttonid){
	switch(alertid){
		case COLOR_NODE:
			this.c_node = new Color(buttonid);
			this.node_color.setBackground(this.c_node);
			this.node_color.repaint();
		    break;
		case COLOR_NODE1:
			this.c_node1 = new Color(buttonid);
			this.node1_color.setBackground(this.c_node1);
			this.node1_color.repaint();
		    break;
		case COLOR_NODE2:
			this.c_node2 = new Color(buttonid);
			this.node2_color.setBackground(this.c_node2);
			this.node2_color.repaint();
		    break;
		case COLOR_EDGE:
			this.c_edge = new Color(buttonid);
			this.edge_color.setBackground(this.c_edge);
			this.edge_color.repaint();
		    break;
		case COLOR_EDGE1:
			this.c_edge1 = new Color(buttonid);
			this.edge1_color.setBackground(this.c_edge1);
			this.edge1_color.repaint();
		    break;
		case COLOR_EDGE2:
			this.c_edge2 = new Color(buttonid);
			this.edge2_color.setBackground(this.c_edge2);
			this.edge2_color.repaint();
		    break;
		case COLOR_BRACKET:
			this.c_bracket = new Color(buttonid);
			this.bracket_color.setBackground(this.c_bracket);
			this.bracket_color.repaint();
		    break;
		case COLOR_HIGHLIGHT:
			this.c_highlight= new Color(buttonid);
			this.high_light.setBackground(this.c_highlight);
			this.high_light.repaint();
		    break;
		case COLOR_FRAME:
			this.c_frame = new Color(buttonid);
			this.select_frame.setBackground(this.c_frame);
			this.select_frame.repaint();
		    break;
		case COLOR_BACKGROUND:
			this.c_background = new Color(buttonid);
			this.background.setBackground(this.c_background);
			this.background.repaint();
		    break;
		case COLOR_GRID1:
			this.c_grid1 = new Color(buttonid);
			this.grid_major_color.setBackground(this.c_grid1);
			this.grid_major_color.repaint();
		    break;
		case COLOR_GRID2:
			this.c_grid2 = new Color(buttonid);
			this.grid_minor_color.setBackground(this.c_grid2);
			this.grid_minor_color.repaint();
		    break;
		// Ids outside the COLOR_* range are ignored, so an unrelated alert reaching this dialog
		// changes no swatch.
		default:
		    break;
	}
}

/**
 * Returning false leaves key events unhandled, so text fields and lists still get their normal
 * typing behavior.
 */
public boolean keyDown(Event evt, int key){
	return false;
}

/**
 * Part of ButtonActivatable; this dialog creates no Checkbox controls, so there is nothing to
 * update here.
 */
public void valuechangeCB(int id, Checkbox box){
}

}
