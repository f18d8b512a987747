/*
 * Builds the "Glycan" preferences panel, with three tabs: drawing parameters, the node name list
 * and the edge name list. The constructor copies the current fonts, colours, grid settings and
 * template lists from parent and parent.canvas into AWT widgets, then lays each widget out on one
 * of three CardLayout cards. The tab buttons call activateCB, which shows a card and sets mode,
 * and mode decides what the Save button does in action: write the parameters to GlycanDraw.ini, or
 * pass the node or edge text back to parent. Ok copies every widget value back into parent.canvas,
 * rebuilds the templates and repaints. Colour picks arrive through alertCB, which repaints the
 * matching ColorButton; its background is the value that Save and Ok later read.
 */
package keg.glycan.gui;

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
 * Implements ButtonActivatable so that the GraphicButton and ColorButton widgets built here can
 * call back into this panel with the integer id each one was given at construction: activateCB for
 * tab clicks and alertCB for colour choices.
 */
public class GlycanPreferencesPanel extends JPanel implements ButtonActivatable {

    static final int      BUTTON1=1, BUTTON2=2, BUTTON3=3;
    /**
     * Tab ids serve three roles: the action id given to each tab GraphicButton, the index into
     * tabButton, and the value held in mode.
     */
    static final int      TAB_PARAM=0, TAB_NODE=1, TAB_EDGE=2;
    /**
     * Colour ids are handed to each ColorButton and matched again in alertCB to find the button
     * and Color field to update; they start at 101 so they stay apart from the tab ids 0 to 2.
     */
    static final int      COLOR_NODE=101, COLOR_NODE1=102, COLOR_NODE2=103;
    static final int      COLOR_EDGE=104, COLOR_EDGE1=105, COLOR_EDGE2=106;
    static final int      COLOR_BRACKET=107, COLOR_HIGHLIGHT=108, COLOR_FRAME=109;
    static final int      COLOR_BACKGROUND=110, COLOR_GRID1=111, COLOR_GRID2=112;
    /**
     * Id given to label and spacer buttons; activateCB has no case for it, so clicking one changes
     * nothing.
     */
    static final int      NO_ACTION=-1;

    /**
     * Owner window for the warning dialogs shown when saving fails.
     */
    PreferencesDialog     frame;
    ColorPickDialog       colorPicker;
    Panel                 p_tab, p_card, p_button;
    Panel                 panel1, panel2, panel3, dummypanel1, dummypanel2;
    /**
     * Source of every initial value (through parent.canvas and the get...Template methods) and
     * target of every change on Ok or Save.
     */
    GlycanPanel           parent;
    AlertDialog           alertdialog;
    int                   id;
    /**
     * Holds the TAB_ id of the visible card; action uses it to decide whether Save writes
     * parameters, node names or edge names. It starts at TAB_PARAM, which matches the card the
     * constructor leaves showing.
     */
    int                   mode=0;
    Label                 label;
    /**
     * Indexed by TAB_PARAM, TAB_NODE and TAB_EDGE; activateCB sets the chosen tab to status 2 and
     * the other two to 0.
     */
    GraphicButton[]       tabButton = new GraphicButton[3];
    /**
     * Reused for every spacer button; after construction it refers only to the last spacer added.
     */
    GraphicButton         graphicButton;
    /**
     * action tells these buttons apart by comparing evt.target against each field, so they must
     * stay the same objects after construction.
     */
    Button                b_save, b_cancel, b_ok;
    /**
     * Each tab image array has three slots, and each is filled inside a try; a slot stays null if
     * loading throws.
     */
    Image[]               tab_param_img = new Image[3];
    Image[]               tab_node_img = new Image[3];
    Image[]               tab_edge_img = new Image[3];
    Image[]               spacer_img = new Image[3];
    /**
     * Slots 0 to 25 are filled by the image labels on the three cards, in the order they are
     * built.
     */
    GraphicButton[]       labelButton = new GraphicButton[26];
    /**
     * Replaced by a fresh three-slot array before each label is built, so no two label buttons are
     * handed the same array.
     */
    Image[]               label_img;
    Font                  font1 = new Font("Helvetica", Font.BOLD, 12);
    /**
     * font2 is applied to every Choice and to the "pixels" Label.
     */
    Font                  font2 = new Font("Helvetica", Font.PLAIN, 12);
    /**
     * font3 is applied to the four numeric text fields.
     */
    Font                  font3 = new Font("Courier", Font.PLAIN, 12);
    Color                 color;
    /**
     * Each font Choice lists Courier, Helvetica and TimesRoman; Save stores the index (0 to 2) and
     * Ok passes the item text to new Font.
     */
    Choice                node_font, node_size, node_style;
    /**
     * Style choices list Plain, Bold, Italic and Bold-Italic in the order of the java.awt.Font
     * style values 0 to 3, so a Font's style and the Choice index convert directly in both
     * directions.
     */
    Choice                node1_font, node1_size, node1_style;
    Choice                node2_font, node2_size, node2_style;
    Choice                edge_font, edge_size, edge_style;
    Choice                edge1_font, edge1_size, edge1_style;
    Choice                edge2_font, edge2_size, edge2_style;
    Choice                bracket_font, bracket_size, bracket_style, bracket_thickness;
    /**
     * Both grid choices list Line, Dot and Cross at indexes 0 to 2, matching canvas.grid_type and
     * grid2_type.
     */
    Choice                grid_major, grid_minor;
    /**
     * Text fields holding whole pixel counts; Save and Ok both parse them with Integer and handle
     * non-numeric text differently (see action).
     */
    TextField             grid_spacing, fixed_length, blanch_width, tolerance;
    /**
     * The background colour of each ColorButton is the current choice; Save and Ok read
     * getBackground rather than the c_ fields.
     */
    ColorButton           node_color, node1_color, node2_color;
    ColorButton           edge_color, edge1_color, edge2_color;
    ColorButton           bracket_color, high_light, select_frame, background;
    ColorButton           grid_major_color, grid_minor_color;
    /**
     * Node and edge name lists, one name per line; their text is passed back to parent on Ok and
     * on Save.
     */
    TextArea              text_node, text_node1, text_node2;
    TextArea              text_edge, text_edge1, text_edge2;
    /**
     * Last colour chosen for each id, starting with the canvas colour; alertCB keeps each one
     * equal to its button's background.
     */
    Color                 c_node, c_node1, c_node2;
    Color                 c_edge, c_edge1, c_edge2 ;
    Color                 c_bracket, c_highlight, c_frame;
    Color                 c_background, c_grid1, c_grid2;


    /**
     * Builds the whole panel: the tab strip in the north, the three cards in the centre and the
     * Save, Cancel and Ok buttons in the south. It reads parent.canvas fonts, colours, grid types
     * and sizes, so parent and its canvas must already be fully set up before this runs. It ends
     * with the parameter card showing.
     */
    public GlycanPreferencesPanel(PreferencesDialog dialog, GlycanPanel panel) {
        frame = dialog;
        parent = panel;

        // Zero gaps keep the tab strip flush against the card area and the button bar.
        setLayout(new BorderLayout(0, 0));

        p_tab = new Panel();
        p_tab.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        p_tab.setBackground(new Color(136, 136, 136));
        // image slots: 0 = normal, 1 = mouse-in, 2 = disabled
        try {
            tab_param_img[0] = Jimi.getImage(getClass().getClassLoader().getResourceAsStream("keg/glycan/images/tab_param.gif"));
            tab_param_img[1] = Jimi.getImage(getClass().getClassLoader().getResourceAsStream("keg/glycan/images/tab_param_r.gif"));
            // The selected tab is set to status 2, so filling slot 2 with the mouse-in image makes
            // the active tab look the same as a hovered one.
            tab_param_img[2] = tab_param_img[1];
        }
        catch (Exception e) {
            System.out.println("Can not find tab image of \"PARAMETER\".");
        }
        // Width and height 70 by 20 give the button its size; the id TAB_PARAM is what activateCB
        // receives when this tab is clicked.
        tabButton[TAB_PARAM] = new GraphicButton(70, 20, tab_param_img, TAB_PARAM, this, true);
        p_tab.add(tabButton[TAB_PARAM]);
        try {
            tab_node_img[0] = Jimi.getImage(getClass().getClassLoader().getResourceAsStream("keg/glycan/images/tab_node.gif"));
            tab_node_img[1] = Jimi.getImage(getClass().getClassLoader().getResourceAsStream("keg/glycan/images/tab_node_r.gif"));
            tab_node_img[2] = tab_node_img[1];
        }
        catch (Exception e) {
            System.out.println("Can not find tab image of \"NODE\".");
        }
        tabButton[TAB_NODE] = new GraphicButton(41, 20, tab_node_img, TAB_NODE, this, true);
        p_tab.add(tabButton[TAB_NODE]);
        try {
            tab_edge_img[0] = Jimi.getImage(getClass().getClassLoader().getResourceAsStream("keg/glycan/images/tab_edge.gif"));
            tab_edge_img[1] = Jimi.getImage(getClass().getClassLoader().getResourceAsStream("keg/glycan/images/tab_edge_r.gif"));
            tab_edge_img[2] = tab_edge_img[1];
        }
        catch (Exception e) {
            System.out.println("Can not find tab image of \"EDGE\".");
        }
        tabButton[TAB_EDGE] = new GraphicButton(40, 20, tab_edge_img, TAB_EDGE, this, true);
        p_tab.add(tabButton[TAB_EDGE]);
        // The tab strip is added before the card panel exists; BorderLayout places children by
        // region name, not by the order they were added.
        add("North", p_tab);
        
        // card layout
        p_card = new Panel();
        // CardLayout shows one card at a time; the card names "param", "node" and "edge" given
        // below must match the names activateCB passes to show.
        p_card.setLayout(new CardLayout());

        // panel for parameters
        panel1 = new Panel();
        panel1.setBackground(new Color(221, 221, 221));
        // A single GridBagConstraints object is reused for the whole card. setConstraints keeps
        // its own copy, so changing gridwidth or anchor afterwards only affects components added
        // later. A component added with gridwidth REMAINDER closes its row, so each row below ends
        // with a grid, length or colour setting on the right.
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        // NONE and zero weights keep every component at its preferred size, so extra space is not
        // spread into the rows; WEST pushes each cell to its left edge.
        c.fill = GridBagConstraints.NONE;
        c.gridheight = 1;
        c.weightx = 0;
        c.weighty = 0;
        c.anchor = GridBagConstraints.WEST;
        panel1.setLayout(gridbag);
        // If the spacer image cannot be loaded, spacer_img keeps null slots and the spacer buttons
        // are built with them anyway.
        try {
            spacer_img[0] = Jimi.getImage(getClass().getClassLoader().getResourceAsStream("keg/glycan/images/spacer.gif"));
            spacer_img[1] = spacer_img[0];
            spacer_img[2] = spacer_img[1];
        }
        catch (Exception e) {
            System.out.println("Can not find tab image of \"SPACER\".");
        }
        // Node Template
        c.gridwidth = 2;
        label_img = new Image[3];
        // Unlike the tab and spacer images, this load and every later label load are outside a
        // try, so any exception they throw leaves the constructor.
        label_img[0] = Jimi.getImage(getClass().getClassLoader().getResourceAsStream("keg/glycan/images/l-Node.gif"));
        label_img[1] = label_img[0];
        label_img[2] = label_img[0];
        labelButton[0] = new GraphicButton(33, 16, label_img, NO_ACTION, this);
        gridbag.setConstraints(labelButton[0], c);
        panel1.add(labelButton[0]);
        c.gridwidth = 1;
        // Spacers are 29 by 9 blocks that keep the font column apart from the grid column.
        graphicButton = new GraphicButton(29, 9, spacer_img, NO_ACTION, this, false);
        gridbag.setConstraints(graphicButton, c);
        panel1.add(graphicButton);
        // All three spacer slots hold the same image, so setting status 2, the state used for the
        // selected tab, does not change how the spacer looks.
        graphicButton.setStatus(2);
        // Grid Template
        c.gridwidth = GridBagConstraints.REMAINDER;
        label_img = new Image[3];
        label_img[0] = Jimi.getImage(getClass().getClassLoader().getResourceAsStream("keg/glycan/images/l-Grid.gif"));
        label_img[1] = label_img[0];
        label_img[2] = label_img[0];
        labelButton[1] = new GraphicButton(28, 16, label_img, NO_ACTION, this);
        gridbag.setConstraints(labelButton[1], c);
        panel1.add(labelButton[1]);
        c.gridwidth = 1;
        graphicButton = new GraphicButton(29, 9, spacer_img, NO_ACTION, this, false);
        gridbag.setConstraints(graphicButton, c);
        panel1.add(graphicButton);
        graphicButton.setStatus(2);

        // node-1
        c.gridwidth = 1;
        // dummypanel1 is reassigned for each row; every FlowLayout sub-panel groups one setting's
        // controls with 1-pixel horizontal and 5-pixel vertical gaps.
        dummypanel1 = new Panel();
        dummypanel1.setLayout(new FlowLayout(FlowLayout.RIGHT, 1, 5));
        node_font = new Choice();
        node_font.addItem("Courier");
        node_font.addItem("Helvetica");
        node_font.addItem("TimesRoman");
        // Choice.select(String) changes nothing when no item matches, so a canvas font outside the
        // three listed families leaves Courier, the first item, selected.
        node_font.select(parent.canvas.lFont.getName());
        node_font.setFont(font2);
        dummypanel1.add(node_font);
        node_size = new Choice();
        node_size.addItem("8");
        node_size.addItem("9");
        node_size.addItem("10");
        node_size.addItem("12");
        node_size.addItem("14");
        node_size.addItem("16");
        node_size.addItem("18");
        // The current size is shown even when it is not one of the standard sizes: for size 11 the
        // test is true, "11" is added after "18" and then selected, while for size 12 nothing is
        // added and the existing "12" is selected. This keeps Ok from silently changing the size.
        int fsize = parent.canvas.lFont.getSize();
        String wstr = Integer.toString(fsize);
        if (fsize != 8 && fsize != 9 && fsize != 10 && fsize != 12 &&
            fsize != 14 && fsize != 16 && fsize != 18) {
            node_size.addItem(wstr);
        }
        node_size.select(wstr);
        node_size.setFont(font2);
        dummypanel1.add(node_size);
        node_style = new Choice();
        node_style.addItem("Plain");
        node_style.addItem("Bold");
        node_style.addItem("Italic");
        node_style.addItem("Bold-Italic");
        // fsize is reused here to hold the style: Font.PLAIN 0, BOLD 1, ITALIC 2, BOLD|ITALIC 3
        // select the matching item.
        fsize = parent.canvas.lFont.getStyle();
        node_style.select(fsize);
        node_style.setFont(font2);
        dummypanel1.add(node_style);
        // Starting colours are taken from the canvas so that closing with Ok and no changes writes
        // back the same colours.
        c_node = parent.canvas.foreC;
        // 16 by 16 swatch; COLOR_NODE is the id alertCB switches on to recolour this button.
        node_color = new ColorButton(16, 16, COLOR_NODE, this, c_node);
        dummypanel1.add(node_color);
        gridbag.setConstraints(dummypanel1, c);
        panel1.add(dummypanel1);
        // node-2
        c.gridwidth = 1;
        graphicButton = new GraphicButton(29, 9, spacer_img, NO_ACTION, this, false);
        gridbag.setConstraints(graphicButton, c);
        panel1.add(graphicButton);
        graphicButton.setStatus(2);
        // node-3
        c.gridwidth = 1;
        graphicButton = new GraphicButton(29, 9, spacer_img, NO_ACTION, this, false);
        gridbag.setConstraints(graphicButton, c);
        panel1.add(graphicButton);
        graphicButton.setStatus(2);
        // grid-1
        c.gridwidth = GridBagConstraints.REMAINDER;
        dummypanel1 = new Panel();
        dummypanel1.setLayout(new FlowLayout(FlowLayout.RIGHT, 1, 5));
        label_img = new Image[3];
        label_img[0] = Jimi.getImage(getClass().getClassLoader().getResourceAsStream("keg/glycan/images/l-Major.gif"));
        label_img[1] = label_img[0];
        label_img[2] = label_img[0];
        labelButton[2] = new GraphicButton(34, 16, label_img, NO_ACTION, this);
        dummypanel1.add(labelButton[2]);
        grid_major = new Choice();
        grid_major.addItem("Line");
        grid_major.addItem("Dot");
        grid_major.addItem("Cross");
        // select(int) needs grid_type in the range 0 to 2; an index outside the three items makes
        // Choice throw and construction stop.
        grid_major.select(parent.canvas.grid_type);
        grid_major.setFont(font2);
        dummypanel1.add(grid_major);
        c_grid1 = parent.canvas.gridC;
        grid_major_color = new ColorButton(16, 16, COLOR_GRID1, this, c_grid1);
        dummypanel1.add(grid_major_color);
        gridbag.setConstraints(dummypanel1, c);
        panel1.add(dummypanel1);
        // node-1'
        c.gridwidth = 1;
        // The "1" label is anchored EAST so it sits right against the font controls in the next
        // cell; the anchor goes back to WEST straight afterwards so later cells keep aligning
        // left.
        c.anchor = GridBagConstraints.EAST;
        label_img = new Image[3];
        label_img[0] = Jimi.getImage(getClass().getClassLoader().getResourceAsStream("keg/glycan/images/l-1.gif"));
        label_img[1] = label_img[0];
        label_img[2] = label_img[0];
        labelButton[3] = new GraphicButton(8, 16, label_img, NO_ACTION, this);
        gridbag.setConstraints(labelButton[3], c);
        panel1.add(labelButton[3]);
        c.gridwidth = 1;
        c.anchor = GridBagConstraints.WEST;
        dummypanel1 = new Panel();
        dummypanel1.setLayout(new FlowLayout(FlowLayout.RIGHT, 1, 5));
        node1_font = new Choice();
        node1_font.addItem("Courier");
        node1_font.addItem("Helvetica");
        node1_font.addItem("TimesRoman");
        // Same build as the first node font row, but read from lFont1 and fore1C; Ok writes back
        // to the same two fields.
        node1_font.select(parent.canvas.lFont1.getName());
        node1_font.setFont(font2);
        dummypanel1.add(node1_font);
        node1_size = new Choice();
        node1_size.addItem("8");
        node1_size.addItem("9");
        node1_size.addItem("10");
        node1_size.addItem("12");
        node1_size.addItem("14");
        node1_size.addItem("16");
        node1_size.addItem("18");
        // Same non-standard size rule as above, applied to lFont1.
        fsize = parent.canvas.lFont1.getSize();
        wstr = Integer.toString(fsize);
        if (fsize != 8 && fsize != 9 && fsize != 10 && fsize != 12 &&
            fsize != 14 && fsize != 16 && fsize != 18) {
            node1_size.addItem(wstr);
        }
        node1_size.select(wstr);
        node1_size.setFont(font2);
        dummypanel1.add(node1_size);
        node1_style = new Choice();
        node1_style.addItem("Plain");
        node1_style.addItem("Bold");
        node1_style.addItem("Italic");
        node1_style.addItem("Bold-Italic");
        fsize = parent.canvas.lFont1.getStyle();
        node1_style.select(fsize);
        node1_style.setFont(font2);
        dummypanel1.add(node1_style);
        c_node1 = parent.canvas.fore1C;
        node1_color = new ColorButton(16, 16, COLOR_NODE1, this, c_node1);
        dummypanel1.add(node1_color);
        gridbag.setConstraints(dummypanel1, c);
        panel1.add(dummypanel1);
        // node-2'
        c.gridwidth = 1;
        graphicButton = new GraphicButton(29, 9, spacer_img, NO_ACTION, this, false);
        gridbag.setConstraints(graphicButton, c);
        panel1.add(graphicButton);
        graphicButton.setStatus(2);
        // node-3'
        c.gridwidth = 1;
        graphicButton = new GraphicButton(29, 9, spacer_img, NO_ACTION, this, false);
        gridbag.setConstraints(graphicButton, c);
        panel1.add(graphicButton);
        graphicButton.setStatus(2);
        // grid-2
        c.gridwidth = GridBagConstraints.REMAINDER;
        dummypanel1 = new Panel();
        dummypanel1.setLayout(new FlowLayout(FlowLayout.RIGHT, 1, 5));
        label_img = new Image[3];
        label_img[0] = Jimi.getImage(getClass().getClassLoader().getResourceAsStream("keg/glycan/images/l-Minor.gif"));
        label_img[1] = label_img[0];
        label_img[2] = label_img[0];
        labelButton[4] = new GraphicButton(34, 16, label_img, NO_ACTION, this);
        dummypanel1.add(labelButton[4]);
        grid_minor = new Choice();
        grid_minor.addItem("Line");
        grid_minor.addItem("Dot");
        grid_minor.addItem("Cross");
        // The minor grid uses its own type and colour fields, grid2_type and grid2C, separate from
        // the major grid.
        grid_minor.select(parent.canvas.grid2_type);
        grid_minor.setFont(font2);
        dummypanel1.add(grid_minor);
        c_grid2 = parent.canvas.grid2C;
        grid_minor_color = new ColorButton(16, 16, COLOR_GRID2, this, c_grid2);
        dummypanel1.add(grid_minor_color);
        gridbag.setConstraints(dummypanel1, c);
        panel1.add(dummypanel1);
        // node-1''
        c.gridwidth = 1;
        c.anchor = GridBagConstraints.EAST;
        label_img = new Image[3];
        label_img[0] = Jimi.getImage(getClass().getClassLoader().getResourceAsStream("keg/glycan/images/l-2.gif"));
        label_img[1] = label_img[0];
        label_img[2] = label_img[0];
        labelButton[5] = new GraphicButton(10, 16, label_img, NO_ACTION, this);
        gridbag.setConstraints(labelButton[5], c);
        panel1.add(labelButton[5]);
        c.gridwidth = 1;
        c.anchor = GridBagConstraints.WEST;
        dummypanel1 = new Panel();
        dummypanel1.setLayout(new FlowLayout(FlowLayout.RIGHT, 1, 5));
        node2_font = new Choice();
        node2_font.addItem("Courier");
        node2_font.addItem("Helvetica");
        node2_font.addItem("TimesRoman");
        // Third node font row, read from lFont2 and fore2C.
        node2_font.select(parent.canvas.lFont2.getName());
        node2_font.setFont(font2);
        dummypanel1.add(node2_font);
        node2_size = new Choice();
        node2_size.addItem("8");
        node2_size.addItem("9");
        node2_size.addItem("10");
        node2_size.addItem("12");
        node2_size.addItem("14");
        node2_size.addItem("16");
        node2_size.addItem("18");
        fsize = parent.canvas.lFont2.getSize();
        wstr = Integer.toString(fsize);
        if (fsize != 8 && fsize != 9 && fsize != 10 && fsize != 12 &&
            fsize != 14 && fsize != 16 && fsize != 18) {
            node2_size.addItem(wstr);
        }
        node2_size.select(wstr);
        node2_size.setFont(font2);
        dummypanel1.add(node2_size);
        node2_style = new Choice();
        node2_style.addItem("Plain");
        node2_style.addItem("Bold");
        node2_style.addItem("Italic");
        node2_style.addItem("Bold-Italic");
        fsize = parent.canvas.lFont2.getStyle();
        node2_style.select(fsize);
        node2_style.setFont(font2);
        dummypanel1.add(node2_style);
        c_node2 = parent.canvas.fore2C;
        node2_color = new ColorButton(16, 16, COLOR_NODE2, this, c_node2);
        dummypanel1.add(node2_color);
        gridbag.setConstraints(dummypanel1, c);
        panel1.add(dummypanel1);
        // node-2''''
        c.gridwidth = 1;
        graphicButton = new GraphicButton(29, 9, spacer_img, NO_ACTION, this, false);
        gridbag.setConstraints(graphicButton, c);
        panel1.add(graphicButton);
        graphicButton.setStatus(2);
        // grid-3
        c.gridwidth = GridBagConstraints.REMAINDER;
        dummypanel1 = new Panel();
        dummypanel1.setLayout(new FlowLayout(FlowLayout.RIGHT, 1, 5));
        label_img = new Image[3];
        label_img[0] = Jimi.getImage(getClass().getClassLoader().getResourceAsStream("keg/glycan/images/l-Grid_spacing.gif"));
        label_img[1] = label_img[0];
        label_img[2] = label_img[0];
        labelButton[6] = new GraphicButton(77, 16, label_img, NO_ACTION, this);
        dummypanel1.add(labelButton[6]);
        // Three columns wide; the field is filled with the current spacing as a decimal string,
        // which Save and Ok parse again.
        grid_spacing = new TextField(3);
        grid_spacing.setText(Integer.toString(parent.canvas.grid_spacing));
        grid_spacing.setFont(font3);
        dummypanel1.add(grid_spacing);
        label = new Label("pixels");
        label.setFont(font2);
        dummypanel1.add(label);
        gridbag.setConstraints(dummypanel1, c);
        panel1.add(dummypanel1);
        // edge-1
        c.gridwidth = 2;
        label_img = new Image[3];
        label_img[0] = Jimi.getImage(getClass().getClassLoader().getResourceAsStream("keg/glycan/images/l-Edge.gif"));
        label_img[1] = label_img[0];
        label_img[2] = label_img[0];
        labelButton[7] = new GraphicButton(33, 16, label_img, NO_ACTION, this);
        gridbag.setConstraints(labelButton[7], c);
        panel1.add(labelButton[7]);
        c.gridwidth = 1;
        graphicButton = new GraphicButton(29, 9, spacer_img, NO_ACTION, this, false);
        gridbag.setConstraints(graphicButton, c);
        panel1.add(graphicButton);
        graphicButton.setStatus(2);
        // label
        c.gridwidth = GridBagConstraints.REMAINDER;
        dummypanel1 = new Panel();
        dummypanel1.setLayout(new FlowLayout(FlowLayout.RIGHT, 1, 5));
        label_img = new Image[3];
        label_img[0] = Jimi.getImage(getClass().getClassLoader().getResourceAsStream("keg/glycan/images/l-Fixed_length.gif"));
        label_img[1] = label_img[0];
        label_img[2] = label_img[0];
        labelButton[8] = new GraphicButton(73, 16, label_img, NO_ACTION, this);
        dummypanel1.add(labelButton[8]);
        // Fixed length is shown as a whole number; the image label after it gives the unit.
        fixed_length = new TextField(3);
        fixed_length.setText(Integer.toString(parent.canvas.fixed_length));
        fixed_length.setFont(font3);
        dummypanel1.add(fixed_length);
        label_img = new Image[3];
        label_img[0] = Jimi.getImage(getClass().getClassLoader().getResourceAsStream("keg/glycan/images/l-_grid.gif"));
        label_img[1] = label_img[0];
        label_img[2] = label_img[0];
        labelButton[9] = new GraphicButton(23, 16, label_img, NO_ACTION, this);
        dummypanel1.add(labelButton[9]);
        gridbag.setConstraints(dummypanel1, c);
        panel1.add(dummypanel1);
        // edge-1'
        c.gridwidth = 1;
        graphicButton = new GraphicButton(29, 9, spacer_img, NO_ACTION, this, false);
        gridbag.setConstraints(graphicButton, c);
        panel1.add(graphicButton);
        graphicButton.setStatus(2);
        c.gridwidth = 1;
        dummypanel1 = new Panel();
        dummypanel1.setLayout(new FlowLayout(FlowLayout.RIGHT, 1, 5));
        // The edge font rows read the lFont...SUP fonts, and their colour buttons start from
        // styleC, style1C and style2C.
        edge_font = new Choice();
        edge_font.addItem("Courier");
        edge_font.addItem("Helvetica");
        edge_font.addItem("TimesRoman");
        edge_font.select(parent.canvas.lFontSUP.getName());
        edge_font.setFont(font2);
        dummypanel1.add(edge_font);
        edge_size = new Choice();
        edge_size.addItem("8");
        edge_size.addItem("9");
        edge_size.addItem("10");
        edge_size.addItem("12");
        edge_size.addItem("14");
        edge_size.addItem("16");
        edge_size.addItem("18");
        fsize = parent.canvas.lFontSUP.getSize();
        wstr = Integer.toString(fsize);
        if (fsize != 8 && fsize != 9 && fsize != 10 && fsize != 12 &&
            fsize != 14 && fsize != 16 && fsize != 18) {
            edge_size.addItem(wstr);
        }
        edge_size.select(wstr);
        edge_size.setFont(font2);
        dummypanel1.add(edge_size);
        edge_style = new Choice();
        edge_style.addItem("Plain");
        edge_style.addItem("Bold");
        edge_style.addItem("Italic");
        edge_style.addItem("Bold-Italic");
        fsize = parent.canvas.lFontSUP.getStyle();
        edge_style.select(fsize);
        edge_style.setFont(font2);
        dummypanel1.add(edge_style);
        // Only styleC seeds the edge colour button, but Ok writes the chosen colour to both styleC
        // and lineC.
        c_edge = parent.canvas.styleC;
        edge_color = new ColorButton(16, 16, COLOR_EDGE, this, c_edge);
        dummypanel1.add(edge_color);
        gridbag.setConstraints(dummypanel1, c);
        panel1.add(dummypanel1);
        // edge-1''
        c.gridwidth = 1;
        graphicButton = new GraphicButton(29, 9, spacer_img, NO_ACTION, this, false);
        gridbag.setConstraints(graphicButton, c);
        panel1.add(graphicButton);
        graphicButton.setStatus(2);
        // label
        c.gridwidth = GridBagConstraints.REMAINDER;
        dummypanel1 = new Panel();
        dummypanel1.setLayout(new FlowLayout(FlowLayout.RIGHT, 1, 5));
        label_img = new Image[3];
        label_img[0] = Jimi.getImage(getClass().getClassLoader().getResourceAsStream("keg/glycan/images/l-Branch_width.gif"));
        label_img[1] = label_img[0];
        label_img[2] = label_img[0];
        labelButton[10] = new GraphicButton(79, 16, label_img, NO_ACTION, this);
        dummypanel1.add(labelButton[10]);
        // Branch width, stored in canvas.blanch_width; Save falls back to 2 when the value is
        // below 1.
        blanch_width = new TextField(3);
        blanch_width.setText(Integer.toString(parent.canvas.blanch_width));
        blanch_width.setFont(font3);
        dummypanel1.add(blanch_width);
        label_img = new Image[3];
        label_img[0] = Jimi.getImage(getClass().getClassLoader().getResourceAsStream("keg/glycan/images/l-_grid.gif"));
        label_img[1] = label_img[0];
        label_img[2] = label_img[0];
        labelButton[11] = new GraphicButton(23, 16, label_img, NO_ACTION, this);
        dummypanel1.add(labelButton[11]);
        gridbag.setConstraints(dummypanel1, c);
        panel1.add(dummypanel1);
        // edge-2''
        c.gridwidth = 1;
        c.anchor = GridBagConstraints.EAST;
        label_img = new Image[3];
        label_img[0] = Jimi.getImage(getClass().getClassLoader().getResourceAsStream("keg/glycan/images/l-1.gif"));
        label_img[1] = label_img[0];
        label_img[2] = label_img[0];
        labelButton[12] = new GraphicButton(8, 16, label_img, NO_ACTION, this);
        gridbag.setConstraints(labelButton[12], c);
        panel1.add(labelButton[12]);
        c.gridwidth = 1;
        c.anchor = GridBagConstraints.WEST;
        dummypanel1 = new Panel();
        dummypanel1.setLayout(new FlowLayout(FlowLayout.RIGHT, 1, 5));
        edge1_font = new Choice();
        edge1_font.addItem("Courier");
        edge1_font.addItem("Helvetica");
        edge1_font.addItem("TimesRoman");
        edge1_font.select(parent.canvas.lFont1SUP.getName());
        edge1_font.setFont(font2);
        dummypanel1.add(edge1_font);
        edge1_size = new Choice();
        edge1_size.addItem("8");
        edge1_size.addItem("9");
        edge1_size.addItem("10");
        edge1_size.addItem("12");
        edge1_size.addItem("14");
        edge1_size.addItem("16");
        edge1_size.addItem("18");
        fsize = parent.canvas.lFont1SUP.getSize();
        wstr = Integer.toString(fsize);
        if (fsize != 8 && fsize != 9 && fsize != 10 && fsize != 12 &&
            fsize != 14 && fsize != 16 && fsize != 18) {
            edge1_size.addItem(wstr);
        }
        edge1_size.select(wstr);
        edge1_size.setFont(font2);
        dummypanel1.add(edge1_size);
        edge1_style = new Choice();
        edge1_style.addItem("Plain");
        edge1_style.addItem("Bold");
        edge1_style.addItem("Italic");
        edge1_style.addItem("Bold-Italic");
        fsize = parent.canvas.lFont1SUP.getStyle();
        edge1_style.select(fsize);
        edge1_style.setFont(font2);
        dummypanel1.add(edge1_style);
        c_edge1 = parent.canvas.style1C;
        edge1_color = new ColorButton(16, 16, COLOR_EDGE1, this, c_edge1);
        dummypanel1.add(edge1_color);
        gridbag.setConstraints(dummypanel1, c);
        panel1.add(dummypanel1);
        // edge-2''''
        c.gridwidth = 1;
        graphicButton = new GraphicButton(29, 9, spacer_img, NO_ACTION, this, false);
        gridbag.setConstraints(graphicButton, c);
        panel1.add(graphicButton);
        graphicButton.setStatus(2);
        // label
        c.gridwidth = GridBagConstraints.REMAINDER;
        dummypanel1 = new Panel();
        dummypanel1.setLayout(new FlowLayout(FlowLayout.RIGHT, 1, 5));
        label_img = new Image[3];
        label_img[0] = Jimi.getImage(getClass().getClassLoader().getResourceAsStream("keg/glycan/images/l-Tolerance.gif"));
        label_img[1] = label_img[0];
        label_img[2] = label_img[0];
        labelButton[13] = new GraphicButton(59, 16, label_img, NO_ACTION, this);
        dummypanel1.add(labelButton[13]);
        // Tolerance in pixels; Save falls back to 5 when the value is below 1.
        tolerance = new TextField(3);
        tolerance.setText(Integer.toString(parent.canvas.tolerance));
        tolerance.setFont(font3);
        dummypanel1.add(tolerance);
        label_img = new Image[3];
        label_img[0] = Jimi.getImage(getClass().getClassLoader().getResourceAsStream("keg/glycan/images/l-pixels.gif"));
        label_img[1] = label_img[0];
        label_img[2] = label_img[0];
        labelButton[14] = new GraphicButton(34, 16, label_img, NO_ACTION, this);
        dummypanel1.add(labelButton[14]);
        gridbag.setConstraints(dummypanel1, c);
        panel1.add(dummypanel1);
        // edge-3''
        c.gridwidth = 1;
        c.anchor = GridBagConstraints.EAST;
        label_img = new Image[3];
        label_img[0] = Jimi.getImage(getClass().getClassLoader().getResourceAsStream("keg/glycan/images/l-2.gif"));
        label_img[1] = label_img[0];
        label_img[2] = label_img[0];
        labelButton[15] = new GraphicButton(10, 16, label_img, NO_ACTION, this);
        gridbag.setConstraints(labelButton[15], c);
        panel1.add(labelButton[15]);
        c.gridwidth = 1;
        c.anchor = GridBagConstraints.WEST;
        dummypanel1 = new Panel();
        dummypanel1.setLayout(new FlowLayout(FlowLayout.RIGHT, 1, 5));
        edge2_font = new Choice();
        edge2_font.addItem("Courier");
        edge2_font.addItem("Helvetica");
        edge2_font.addItem("TimesRoman");
        edge2_font.select(parent.canvas.lFont2SUP.getName());
        edge2_font.setFont(font2);
        dummypanel1.add(edge2_font);
        edge2_size = new Choice();
        edge2_size.addItem("8");
        edge2_size.addItem("9");
        edge2_size.addItem("10");
        edge2_size.addItem("12");
        edge2_size.addItem("14");
        edge2_size.addItem("16");
        edge2_size.addItem("18");
        fsize = parent.canvas.lFont2SUP.getSize();
        wstr = Integer.toString(fsize);
        if (fsize != 8 && fsize != 9  && fsize != 10 && fsize != 12 &&
            fsize != 14 && fsize != 16 && fsize != 18) {
            edge2_size.addItem(wstr);
        }
        edge2_size.select(wstr);
        edge2_size.setFont(font2);
        dummypanel1.add(edge2_size);
        edge2_style = new Choice();
        edge2_style.addItem("Plain");
        edge2_style.addItem("Bold");
        edge2_style.addItem("Italic");
        edge2_style.addItem("Bold-Italic");
        fsize = parent.canvas.lFont2SUP.getStyle();
        edge2_style.select(fsize);
        edge2_style.setFont(font2);
        dummypanel1.add(edge2_style);
        c_edge2 = parent.canvas.style2C;
        edge2_color = new ColorButton(16, 16, COLOR_EDGE2, this, c_edge2);
        dummypanel1.add(edge2_color);
        gridbag.setConstraints(dummypanel1, c);
        panel1.add(dummypanel1);
        // edge-3''''
        c.gridwidth = 1;
        graphicButton = new GraphicButton(29, 9, spacer_img, NO_ACTION, this, false);
        gridbag.setConstraints(graphicButton, c);
        panel1.add(graphicButton);
        graphicButton.setStatus(2);
        // label
        c.gridwidth = GridBagConstraints.REMAINDER;
        dummypanel1 = new Panel();
        dummypanel1.setLayout(new FlowLayout(FlowLayout.RIGHT, 1, 5));
        label_img = new Image[3];
        label_img[0] = Jimi.getImage(getClass().getClassLoader().getResourceAsStream("keg/glycan/images/l-Selected_object.gif"));
        label_img[1] = label_img[0];
        label_img[2] = label_img[0];
        labelButton[16] = new GraphicButton(91, 16, label_img, NO_ACTION, this);
        dummypanel1.add(labelButton[16]);
        // Highlight colour for the selected object; Ok writes it to canvas.highC and Save stores
        // it as HIGHLIGHT_R, _G and _B.
        c_highlight = parent.canvas.highC;
        high_light = new ColorButton(16, 16, COLOR_HIGHLIGHT, this, c_highlight);
        dummypanel1.add(high_light);
        gridbag.setConstraints(dummypanel1, c);
        panel1.add(dummypanel1);
        // bracket
        c.gridwidth = 2;
        label_img = new Image[3];
        label_img[0] = Jimi.getImage(getClass().getClassLoader().getResourceAsStream("keg/glycan/images/l-Bracket.gif"));
        label_img[1] = label_img[0];
        label_img[2] = label_img[0];
        labelButton[17] = new GraphicButton(47, 16, label_img, NO_ACTION, this);
        gridbag.setConstraints(labelButton[17], c);
        panel1.add(labelButton[17]);
        c.gridwidth = 1;
        graphicButton = new GraphicButton(29, 9, spacer_img, NO_ACTION, this, false);
        gridbag.setConstraints(graphicButton, c);
        panel1.add(graphicButton);
        graphicButton.setStatus(2);
        // bracket-1-2
        c.gridwidth = GridBagConstraints.REMAINDER;
        dummypanel1 = new Panel();
        dummypanel1.setLayout(new FlowLayout(FlowLayout.RIGHT, 1, 5));
        label_img = new Image[3];
        label_img[0] = Jimi.getImage(getClass().getClassLoader().getResourceAsStream("keg/glycan/images/l-Background.gif"));
        label_img[1] = label_img[0];
        label_img[2] = label_img[0];
        // Slot 18 is skipped here; the background label takes slot 19.
        labelButton[19] = new GraphicButton(73, 16, label_img, NO_ACTION, this);
        dummypanel1.add(labelButton[19]);
        // The canvas background colour shares the right-hand column with the bracket rows.
        c_background = parent.canvas.backC;
        background = new ColorButton(16, 16, COLOR_BACKGROUND, this, c_background);
        dummypanel1.add(background);
        gridbag.setConstraints(dummypanel1, c);
        panel1.add(dummypanel1);
        // bracket-2-2
        c.gridwidth = 1;
        graphicButton = new GraphicButton(29, 9, spacer_img, NO_ACTION, this, false);
        gridbag.setConstraints(graphicButton, c);
        panel1.add(graphicButton);
        graphicButton.setStatus(2);
        // bracket-3-2
        c.gridwidth = GridBagConstraints.REMAINDER;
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
        if (fsize != 8 && fsize != 9 && fsize != 10 && fsize != 12 &&
            fsize != 14 && fsize != 16 && fsize != 18) {
            bracket_size.addItem(wstr);
        }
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
        // The bracket colour starts from bC only, but Ok writes it to both bC and blC.
        c_bracket = parent.canvas.bC;
        bracket_color = new ColorButton(16, 16, COLOR_BRACKET, this, c_bracket);
        dummypanel1.add(bracket_color);
        gridbag.setConstraints(dummypanel1, c);
        panel1.add(dummypanel1);

        // panel2 for node list
        panel2 = new Panel();
        panel2.setBackground(new Color(221, 221, 221));
        // One row of three equal columns, one for each node name list.
        panel2.setLayout(new GridLayout(1,3,0,0));
        // node
        dummypanel1 = new Panel();
        dummypanel1.setLayout(new BorderLayout(5, 5));
        label_img = new Image[3];
        label_img[0] = Jimi.getImage(getClass().getClassLoader().getResourceAsStream("keg/glycan/images/l-Node.gif"));
        label_img[1] = label_img[0];
        label_img[2] = label_img[0];
        labelButton[20] = new GraphicButton(33, 16, label_img, NO_ACTION, this);
        dummypanel1.add("North", labelButton[20]);
        // The TextArea is created inline so the field is assigned before the list text is appended
        // below.
        dummypanel1.add("Center", text_node = new TextArea("", 0, 0, TextArea.SCROLLBARS_VERTICAL_ONLY));
        // Only elements 1 to size-4 are shown: the first element and the last three are left out.
        // A list of 10 shows elements 1 to 6, six lines, and a list of 4 or fewer shows nothing.
        // The text later sent back to parent holds only these lines.
        Vector name_list = parent.getGlycanTemplate();
        StringBuffer sb = new StringBuffer(128);
        // Each element is cast to String; each line ends with a newline, including the last.
        for (int i = 1;i < name_list.size() - 3; i++) {
            sb.append((String)name_list.elementAt(i));
            sb.append("\n");
        }
        text_node.appendText(sb.toString());
        panel2.add(dummypanel1);
        // node'
        dummypanel1 = new Panel();
        dummypanel1.setLayout(new BorderLayout(5, 5));
        label_img = new Image[3];
        label_img[0] = Jimi.getImage(getClass().getClassLoader().getResourceAsStream("keg/glycan/images/l-Node1.gif"));
        label_img[1] = label_img[0];
        label_img[2] = label_img[0];
        labelButton[21] = new GraphicButton(38, 16, label_img, NO_ACTION, this);
        dummypanel1.add("North", labelButton[21]);
        dummypanel1.add("Center", text_node1 = new TextArea("", 0, 0, TextArea.SCROLLBARS_VERTICAL_ONLY));
        // Unlike the first list, the two other node lists are shown in full, from index 0 to the
        // end.
        name_list = parent.getGlycanTemplate1();
        sb = new StringBuffer(128);
        for (int i = 0; i < name_list.size(); i++) {
            sb.append((String)name_list.elementAt(i));
            sb.append("\n");
        }
        text_node1.appendText(sb.toString());
        panel2.add(dummypanel1);
        // node''
        dummypanel1 = new Panel();
        dummypanel1.setLayout(new BorderLayout(5, 5));
        label_img = new Image[3];
        label_img[0] = Jimi.getImage(getClass().getClassLoader().getResourceAsStream("keg/glycan/images/l-Node2.gif"));
        label_img[1] = label_img[0];
        label_img[2] = label_img[0];
        labelButton[22] = new GraphicButton(40, 16, label_img, NO_ACTION, this);
        dummypanel1.add("North", labelButton[22]);
        dummypanel1.add("Center", text_node2 = new TextArea("", 0, 0, TextArea.SCROLLBARS_VERTICAL_ONLY));
        name_list = parent.getGlycanTemplate2();
        sb = new StringBuffer(128);
        for (int i = 0; i < name_list.size(); i++) {
            sb.append((String)name_list.elementAt(i));
            sb.append("\n");
        }
        text_node2.appendText(sb.toString());
        panel2.add(dummypanel1);

        // panel 3 for edge list
        panel3 = new Panel();
        panel3.setBackground(new Color(221, 221, 221));
        // Same three-column layout as the node card, for the three edge lists.
        panel3.setLayout(new GridLayout(1,3,0,0));
        // edge
        dummypanel1 = new Panel();
        dummypanel1.setLayout(new BorderLayout(5, 5));
        label_img = new Image[3];
        label_img[0] = Jimi.getImage(getClass().getClassLoader().getResourceAsStream("keg/glycan/images/l-Edge.gif"));
        label_img[1] = label_img[0];
        label_img[2] = label_img[0];
        labelButton[23] = new GraphicButton(33, 16, label_img, NO_ACTION, this);
        dummypanel1.add("North", labelButton[23]);
        dummypanel1.add("Center", text_edge = new TextArea("", 0, 0, TextArea.SCROLLBARS_VERTICAL_ONLY));
        name_list = parent.getEdgeTemplate();
        sb = new StringBuffer(128);
        // Same trimming as the first node list: the first and the last three entries of
        // getEdgeTemplate are left out.
        for (int i = 1;i < name_list.size() - 3; i++) {
            sb.append((String)name_list.elementAt(i));
            sb.append("\n");
        }
        text_edge.appendText(sb.toString());
        panel3.add(dummypanel1);
        // edge'
        dummypanel1 = new Panel();
        dummypanel1.setLayout(new BorderLayout(5, 5));
        label_img = new Image[3];
        label_img[0] = Jimi.getImage(getClass().getClassLoader().getResourceAsStream("keg/glycan/images/l-Edge1.gif"));
        label_img[1] = label_img[0];
        label_img[2] = label_img[0];
        labelButton[24] = new GraphicButton(37, 16, label_img, NO_ACTION, this);
        dummypanel1.add("North", labelButton[24]);
        dummypanel1.add("Center", text_edge1 = new TextArea("", 0, 0, TextArea.SCROLLBARS_VERTICAL_ONLY));
        // The other two edge lists are shown in full.
        name_list = parent.getEdgeTemplate1();
        sb = new StringBuffer(128);
        for (int i = 0; i < name_list.size(); i++) {
            sb.append((String)name_list.elementAt(i));
            sb.append("\n");
        }
        text_edge1.appendText(sb.toString());
        panel3.add(dummypanel1);
        // edge''
        dummypanel1 = new Panel();
        dummypanel1.setLayout(new BorderLayout(5, 5));
        label_img = new Image[3];
        label_img[0] = Jimi.getImage(getClass().getClassLoader().getResourceAsStream("keg/glycan/images/l-Edge2.gif"));
        label_img[1] = label_img[0];
        label_img[2] = label_img[0];
        labelButton[25] = new GraphicButton(39, 16, label_img, NO_ACTION, this);
        dummypanel1.add("North", labelButton[25]);
        dummypanel1.add("Center", text_edge2 = new TextArea("", 0, 0, TextArea.SCROLLBARS_VERTICAL_ONLY));
        name_list = parent.getEdgeTemplate2();
        sb = new StringBuffer(128);
        for (int i = 0; i < name_list.size(); i++) {
            sb.append((String)name_list.elementAt(i));
            sb.append("\n");
        }
        text_edge2.appendText(sb.toString());
        panel3.add(dummypanel1);
        // The names given here are the ones activateCB passes to CardLayout.show.
        p_card.add("param", panel1);
        p_card.add("node", panel2);
        p_card.add("edge", panel3);
        add("Center", p_card);


        // button
        p_button = new Panel();
        // Buttons are right-aligned, and the relabelling in activateCB calls layout on this panel
        // again.
        p_button.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 5));
        p_button.setBackground(Color.white);
        p_button.add(b_save = new Button("Save parameters"));
        p_button.add(b_cancel = new Button("Cancel"));
        p_button.add(b_ok = new Button("Ok"));
        add("South", p_button);
        // resize is the older AWT name for setSize; 550 by 450 is the panel's starting size.
        resize(550, 450);

        // Status 2 marks the parameter tab as current, matching mode.
        tabButton[TAB_PARAM].setStatus(2);
        mode = TAB_PARAM;
        // Each card is shown once and laid out while visible, so all three are laid out before the
        // user first switches tabs. The order ends with "param" so the parameter card is the one
        // left visible, matching mode and the tab status set above.
        show();
        ((CardLayout)p_card.getLayout()).show(p_card, "edge");
        panel3.layout();
        ((CardLayout)p_card.getLayout()).show(p_card, "node");
        panel2.layout();
        ((CardLayout)p_card.getLayout()).show(p_card, "param");
        panel1.layout();
    }

    /**
     * Handler in the older AWT event model, used here for the three bottom buttons; Cancel and any
     * other target fall through with no effect. It always returns false, which in this model
     * leaves the event unhandled so it can also reach enclosing containers.
     */
    @Override
    public boolean action(Event evt, Object what) {

        // wstr collects a warning message; an empty string means nothing went wrong.
        String wstr = "";
        Integer integer = null;
        // Save depends on which tab is showing: parameters are written to a properties file, while
        // node and edge lists are passed to parent, which reports any problem as a non-empty
        // string.
        if (evt.target == b_save) {
            switch(mode) {
              case TAB_PARAM :
                // get property from user selection
                Properties properties = new Properties();
                // Each colour is stored as three decimal keys from 0 to 255; for example pure red
                // gives NODE_COLOR_R 255, NODE_COLOR_G 0 and NODE_COLOR_B 0.
                properties.put("NODE_COLOR_R", Integer.toString(node_color.getBackground().getRed()));
                properties.put("NODE_COLOR_G", Integer.toString(node_color.getBackground().getGreen()));
                properties.put("NODE_COLOR_B", Integer.toString(node_color.getBackground().getBlue()));
                properties.put("NODE1_COLOR_R", Integer.toString(node1_color.getBackground().getRed()));
                properties.put("NODE1_COLOR_G", Integer.toString(node1_color.getBackground().getGreen()));
                properties.put("NODE1_COLOR_B", Integer.toString(node1_color.getBackground().getBlue()));
                properties.put("NODE2_COLOR_R", Integer.toString(node2_color.getBackground().getRed()));
                properties.put("NODE2_COLOR_G", Integer.toString(node2_color.getBackground().getGreen()));
                properties.put("NODE2_COLOR_B", Integer.toString(node2_color.getBackground().getBlue()));
                properties.put("BACK_COLOR_R", Integer.toString(background.getBackground().getRed()));
                properties.put("BACK_COLOR_G", Integer.toString(background.getBackground().getGreen()));
                properties.put("BACK_COLOR_B", Integer.toString(background.getBackground().getBlue()));
                properties.put("EDGE_COLOR_R", Integer.toString(edge_color.getBackground().getRed()));
                properties.put("EDGE_COLOR_G", Integer.toString(edge_color.getBackground().getGreen()));
                properties.put("EDGE_COLOR_B", Integer.toString(edge_color.getBackground().getBlue()));
                properties.put("EDGE1_COLOR_R", Integer.toString(edge1_color.getBackground().getRed()));
                properties.put("EDGE1_COLOR_G", Integer.toString(edge1_color.getBackground().getGreen()));
                properties.put("EDGE1_COLOR_B", Integer.toString(edge1_color.getBackground().getBlue()));
                properties.put("EDGE2_COLOR_R", Integer.toString(edge2_color.getBackground().getRed()));
                properties.put("EDGE2_COLOR_G", Integer.toString(edge2_color.getBackground().getGreen()));
                properties.put("EDGE2_COLOR_B", Integer.toString(edge2_color.getBackground().getBlue()));
                properties.put("HIGHLIGHT_R", Integer.toString(high_light.getBackground().getRed()));
                properties.put("HIGHLIGHT_G", Integer.toString(high_light.getBackground().getGreen()));
                properties.put("HIGHLIGHT_B", Integer.toString(high_light.getBackground().getBlue()));
                properties.put("BRACKET_COLOR_R", Integer.toString(bracket_color.getBackground().getRed()));
                properties.put("BRACKET_COLOR_G", Integer.toString(bracket_color.getBackground().getGreen()));
                properties.put("BRACKET_COLOR_B", Integer.toString(bracket_color.getBackground().getBlue()));
                properties.put("GRID_COLOR_R", Integer.toString(grid_major_color.getBackground().getRed()));
                properties.put("GRID_COLOR_G", Integer.toString(grid_major_color.getBackground().getGreen()));
                properties.put("GRID_COLOR_B", Integer.toString(grid_major_color.getBackground().getBlue()));
                properties.put("GRID2_COLOR_R", Integer.toString(grid_minor_color.getBackground().getRed()));
                properties.put("GRID2_COLOR_G", Integer.toString(grid_minor_color.getBackground().getGreen()));
                properties.put("GRID2_COLOR_B", Integer.toString(grid_minor_color.getBackground().getBlue()));
                // The three items map to the words LINE, DOT and CROSS; since each Choice holds
                // exactly three items, the default branch only runs if nothing is selected, and
                // then no GRID_TYPE key is written.
                switch(grid_major.getSelectedIndex()) {
                 case 0 :
                    properties.put("GRID_TYPE", "LINE");
                    break;
                 case 1 :
                    properties.put("GRID_TYPE", "DOT");
                    break;
                 case 2 :
                    properties.put("GRID_TYPE", "CROSS");
                    break;
                 default :
                    break;
                }
                switch(grid_minor.getSelectedIndex()) {
                 case 0 :
                    properties.put("GRID2_TYPE", "LINE");
                    break;
                 case 1 :
                    properties.put("GRID2_TYPE", "DOT");
                    break;
                 case 2 :
                    properties.put("GRID2_TYPE", "CROSS");
                    break;
                 default :
                    break;
                }
                // Text that new Integer cannot parse, such as "" or "abc", falls back to the
                // canvas's current spacing; any result below 1 is then replaced by 10. For example
                // "abc" with canvas spacing 20 gives 20, "0" gives 10, and "-3" gives 10.
                try {
                    integer = new Integer(grid_spacing.getText());
                }
                catch (Exception e) {
                    integer = new Integer(parent.canvas.grid_spacing);
                }
                if (integer.intValue() < 1) {
                    integer = new Integer(10);
                }
                properties.put("GRID_SPACING", integer.toString());
                // Same rule for fixed length, with 5 as the fallback for values below 1.
                try {
                    integer = new Integer(fixed_length.getText());
                }
                catch (Exception e) {
                    integer = new Integer(parent.canvas.fixed_length);
                }
                if (integer.intValue() < 1) {
                    integer = new Integer(5);
                }
                properties.put("FIXED_LENGTH", integer.toString());
                // Same rule for branch width, with 2 as the fallback for values below 1.
                try {
                    integer = new Integer(blanch_width.getText());
                }
                catch (Exception e) {
                    integer = new Integer(parent.canvas.blanch_width);
                }
                if (integer.intValue() < 1) {
                    integer = new Integer(2);
                }
                properties.put("BLANCH_WIDTH", integer.toString());
                // Same rule for tolerance, with 5 as the fallback for values below 1.
                try {
                    integer = new Integer(tolerance.getText());
                }
                catch (Exception e) {
                    integer = new Integer(parent.canvas.tolerance);
                }
                if (integer.intValue() < 1) {
                    integer = new Integer(5);
                }
                properties.put("TOLERANCE", integer.toString());
                // Font family and style are saved as Choice indexes (family 0 to 2 in the listed
                // order, style 0 to 3 as Font styles), while size is saved as the item text
                // itself, such as "12".
                properties.put("NODE_FONT", Integer.toString(node_font.getSelectedIndex()));
                properties.put("NODE_SIZE", node_size.getSelectedItem());
                properties.put("NODE_STYLE", Integer.toString(node_style.getSelectedIndex()));
                properties.put("NODE1_FONT", Integer.toString(node1_font.getSelectedIndex()));
                properties.put("NODE1_SIZE", node1_size.getSelectedItem());
                properties.put("NODE1_STYLE", Integer.toString(node1_style.getSelectedIndex()));
                properties.put("NODE2_FONT", Integer.toString(node2_font.getSelectedIndex()));
                properties.put("NODE2_SIZE", node2_size.getSelectedItem());
                properties.put("NODE2_STYLE", Integer.toString(node2_style.getSelectedIndex()));
                properties.put("EDGE_FONT", Integer.toString(edge_font.getSelectedIndex()));
                properties.put("EDGE_SIZE", edge_size.getSelectedItem());
                properties.put("EDGE_STYLE", Integer.toString(edge_style.getSelectedIndex()));
                properties.put("EDGE1_FONT", Integer.toString(edge1_font.getSelectedIndex()));
                properties.put("EDGE1_SIZE", edge1_size.getSelectedItem());
                properties.put("EDGE1_STYLE", Integer.toString(edge1_style.getSelectedIndex()));
                properties.put("EDGE2_FONT", Integer.toString(edge2_font.getSelectedIndex()));
                properties.put("EDGE2_SIZE", edge2_size.getSelectedItem());
                properties.put("EDGE2_STYLE", Integer.toString(edge2_style.getSelectedIndex()));
                properties.put("BRACKET_FONT", Integer.toString(bracket_font.getSelectedIndex()));
                properties.put("BRACKET_SIZE", bracket_size.getSelectedItem());
                properties.put("BRACKET_STYLE", Integer.toString(bracket_style.getSelectedIndex()));
                // write profile
                try {
                    FileOutputStream os = null;
                    // A relative name, so the file is created or overwritten in the process's
                    // current working directory.
                    File file = new File("GlycanDraw.ini");
                    // A missing file is created first so canWrite can be checked; an existing file
                    // that is not writable gives a warning and is left unchanged.
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    if (file.canWrite()) {
                        os = new FileOutputStream(file);
                    }
                    else {
                        wstr = "Cannot save INI file.";
                    }
                    // os stays null when the file is not writable, so nothing is written in that
                    // case.
                    if (os != null) {
                        properties.save(os,"GlycanDraw parameters");
                        os.close();
                    }
                }
                catch (Exception e) {
                    // Any exception while creating, opening or writing the file ends up here and
                    // only produces a warning.
                    wstr = "I/O error occuerd. Cannot save INI file.";
                }
                if (wstr.length() > 0) {
                    // The returned choice is ignored, so OK and Cancel both simply dismiss the
                    // warning.
                    JOptionPane.showConfirmDialog(frame, wstr, "Warning", JOptionPane.OK_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE);

                }
                break;
              case TAB_NODE :
                // The node card passes all three text areas at once; parent returns an empty
                // string on success and a message otherwise.
                wstr = parent.saveGlycanTemplate(text_node.getText(), text_node1.getText(), text_node2.getText());
                if (wstr.length() > 0) {
                    JOptionPane.showConfirmDialog(frame, wstr, "Warning", JOptionPane.OK_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE);
                }
                break;
              case TAB_EDGE :
                // Same protocol as the node list, for the three edge text areas.
                wstr = parent.saveEdgeTemplate(text_edge.getText(), text_edge1.getText(), text_edge2.getText());
                if (wstr.length() > 0) {
                    JOptionPane.showConfirmDialog(frame, wstr, "Warning", JOptionPane.OK_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE);
                }
                break;
              default :
                break;
            }
        }
        else if (evt.target == b_ok) {
            // The style index is used directly as the Font style, and the size text always parses
            // because every size item comes from the digit list or from Integer.toString.
            parent.canvas.lFont = new Font(node_font.getSelectedItem(), node_style.getSelectedIndex(), Integer.parseInt(node_size.getSelectedItem()));
            parent.canvas.lFont1 = new Font(node1_font.getSelectedItem(), node1_style.getSelectedIndex(), Integer.parseInt(node1_size.getSelectedItem()));
            parent.canvas.lFont2 = new Font(node2_font.getSelectedItem(), node2_style.getSelectedIndex(), Integer.parseInt(node2_size.getSelectedItem()));
            parent.canvas.foreC = node_color.getBackground();
            parent.canvas.fore1C = node1_color.getBackground();
            parent.canvas.fore2C = node2_color.getBackground();
            parent.canvas.lFontSUP = new Font(edge_font.getSelectedItem(), edge_style.getSelectedIndex(), Integer.parseInt(edge_size.getSelectedItem()));
            parent.canvas.lFont1SUP = new Font(edge1_font.getSelectedItem(), edge1_style.getSelectedIndex(), Integer.parseInt(edge1_size.getSelectedItem()));
            parent.canvas.lFont2SUP = new Font(edge2_font.getSelectedItem(), edge2_style.getSelectedIndex(), Integer.parseInt(edge2_size.getSelectedItem()));
            // One edge colour button feeds two canvas fields, styleC and lineC; the same pairing
            // applies to edges 1 and 2.
            parent.canvas.styleC = edge_color.getBackground();
            parent.canvas.lineC = edge_color.getBackground();
            parent.canvas.style1C = edge1_color.getBackground();
            parent.canvas.line1C = edge1_color.getBackground();
            parent.canvas.style2C = edge2_color.getBackground();
            parent.canvas.line2C = edge2_color.getBackground();
            parent.canvas.bFont = new Font(bracket_font.getSelectedItem(), bracket_style.getSelectedIndex(), Integer.parseInt(bracket_size.getSelectedItem()));
            parent.canvas.bC = bracket_color.getBackground();
            // The bracket colour likewise feeds both bC and blC.
            parent.canvas.blC = bracket_color.getBackground();
            parent.canvas.highC = high_light.getBackground();
            parent.canvas.backC = background.getBackground();

            // Grid types are stored as the Choice index (0 Line, 1 Dot, 2 Cross), the same numbers
            // the constructor read them from.
            parent.canvas.grid_type = grid_major.getSelectedIndex();
            parent.canvas.gridC = grid_major_color.getBackground();
            parent.canvas.grid2_type = grid_minor.getSelectedIndex();
            parent.canvas.grid2C = grid_minor_color.getBackground();
            // Text that cannot be parsed leaves the canvas value unchanged; any integer that does
            // parse, including 0 or a negative number, is stored as typed. The same applies to the
            // three fields below.
            try {
                parent.canvas.grid_spacing = Integer.parseInt(grid_spacing.getText());
            }
            catch (Exception e) {}
            try {
                parent.canvas.fixed_length = Integer.parseInt(fixed_length.getText());
            }
            catch (Exception e) {}
            try {
                parent.canvas.blanch_width = Integer.parseInt(blanch_width.getText());
            }
            catch (Exception e) {}
            try {
                parent.canvas.tolerance = Integer.parseInt(tolerance.getText());
            }
            catch (Exception e) {}

            // The three node lists are handed to parent first, and only then is the canvas told to
            // rebuild its node template; the edge lists follow the same order below.
            parent.resetGlycanTemplate(text_node.getText());
            parent.resetGlycanTemplate1(text_node1.getText());
            parent.resetGlycanTemplate2(text_node2.getText());
            parent.canvas.resetGlycanTemplate();
            parent.resetEdgeTemplate(text_edge.getText());
            parent.resetEdgeTemplate1(text_edge1.getText());
            parent.resetEdgeTemplate2(text_edge2.getText());
            parent.canvas.resetEdgeTemplate();

            // A single repaint at the end shows all the changed fonts, colours and grid settings
            // at once.
            parent.canvas.repaint();
        }
        return false;
    }

    /**
     * Called by the tab buttons with their TAB_ id. It shows the matching card, marks that tab
     * with status 2 and the others with 0, relabels Save to say what it will store, and records
     * the id in mode for action. Any other id, such as NO_ACTION, matches no case and changes
     * nothing.
     */
    public void activateCB(int id) {
        switch (id) {
          case TAB_PARAM :
            ((CardLayout)p_card.getLayout()).show(p_card, "param");
            tabButton[TAB_PARAM].setStatus(2);
            tabButton[TAB_NODE].setStatus(0);
            tabButton[TAB_EDGE].setStatus(0);
            // Save's label changes length between tabs, from "Save parameters" to "Save NODE
            // list", so the button bar is laid out again to fit it.
            b_save.setLabel("Save parameters");
            p_button.layout();
            // mode is updated last; action reads it on the next Save press.
            mode = id;
            break;
          case TAB_NODE :
            ((CardLayout)p_card.getLayout()).show(p_card, "node");
            tabButton[TAB_PARAM].setStatus(0);
            tabButton[TAB_NODE].setStatus(2);
            tabButton[TAB_EDGE].setStatus(0);
            b_save.setLabel("Save NODE list");
            p_button.layout();
            mode = id;
            break;
          case TAB_EDGE :
            ((CardLayout)p_card.getLayout()).show(p_card, "edge");
            tabButton[TAB_PARAM].setStatus(0);
            tabButton[TAB_NODE].setStatus(0);
            tabButton[TAB_EDGE].setStatus(2);
            b_save.setLabel("Save EDGE list");
            p_button.layout();
            mode = id;
            break;
        }
    }

    /**
     * Hover callbacks from the buttons; this panel does nothing on mouse-in or mouse-out.
     */
    public void mouseIn(int id) {
    }

    public void mouseOut(int id) {
    }

    /**
     * Colour callback: alertid is the COLOR_ id of the button that opened the picker, and buttonid
     * carries the chosen colour as a packed RGB int. new Color(int) reads bits 16 to 23 as red, 8
     * to 15 as green and 0 to 7 as blue, with full opacity, so 0xFF8000 gives orange. Both the c_
     * field and the button background are updated, and the button is repainted so the swatch
     * changes at once.
     */
    public void alertCB(int alertid, int buttonid) {
        switch(alertid) {
          case COLOR_NODE :
            c_node = new Color(buttonid);
            node_color.setBackground(c_node);
            node_color.repaint();
            break;
          case COLOR_NODE1 :
            c_node1 = new Color(buttonid);
            node1_color.setBackground(c_node1);
            node1_color.repaint();
            break;
          case COLOR_NODE2 :
            c_node2 = new Color(buttonid);
            node2_color.setBackground(c_node2);
            node2_color.repaint();
            break;
          case COLOR_EDGE :
            // The edge colour only updates the swatch here; Ok later copies it to both styleC and
            // lineC.
            c_edge = new Color(buttonid);
            edge_color.setBackground(c_edge);
            edge_color.repaint();
            break;
          case COLOR_EDGE1 :
            c_edge1 = new Color(buttonid);
            edge1_color.setBackground(c_edge1);
            edge1_color.repaint();
            break;
          case COLOR_EDGE2 :
            c_edge2 = new Color(buttonid);
            edge2_color.setBackground(c_edge2);
            edge2_color.repaint();
            break;
          case COLOR_BRACKET :
            c_bracket = new Color(buttonid);
            bracket_color.setBackground(c_bracket);
            bracket_color.repaint();
            break;
          case COLOR_HIGHLIGHT :
            c_highlight = new Color(buttonid);
            high_light.setBackground(c_highlight);
            high_light.repaint();
            break;
          case COLOR_FRAME :
            c_frame = new Color(buttonid);
            select_frame.setBackground(c_frame);
            select_frame.repaint();
            break;
          // The background swatch is read back on Ok into canvas.backC and on Save into
          // BACK_COLOR_R, _G and _B.
          case COLOR_BACKGROUND :
            c_background = new Color(buttonid);
            background.setBackground(c_background);
            background.repaint();
            break;
          case COLOR_GRID1 :
            c_grid1 = new Color(buttonid);
            grid_major_color.setBackground(c_grid1);
            grid_major_color.repaint();
            break;
          case COLOR_GRID2 :
            c_grid2 = new Color(buttonid);
            grid_minor_color.setBackground(c_grid2);
            grid_minor_color.repaint();
            break;
        }
    }

    /**
     * Checkbox callback required by ButtonActivatable; this panel has no checkboxes, so it does
     * nothing.
     */
    public void valuechangeCB(int id, Checkbox box) {
    }

    /**
     * Menu and change callbacks return false, the same value action returns.
     */
    public boolean menuCB(int id) {
        return false;
    }

    public boolean changeCB(int id) {
        return false;
    }

    /**
     * Returning false lets key events pass on to enclosing containers without being handled here.
     */
    @Override
    public boolean keyDown(Event evt, int key) {
        return false;
    }

    /**
     * Fixed name identifying this preferences panel.
     */
    public String getTitle() {
        return "Glycan";
    }
}
