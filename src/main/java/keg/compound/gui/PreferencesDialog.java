/*
 * Builds and runs a modal preferences dialog for a compound drawing canvas reached through
 * parent.canvas. The constructor copies the canvas's current fonts, colours and lengths, plus the
 * parent's three atom template lists, into AWT widgets on two cards, "param" and "atom", which two
 * graphic tab buttons switch through activateCB. Colour swatches open a ColorPickDialog, and
 * alertCB writes the chosen colour back into the swatch; that background is the value Save and Ok
 * later read. action handles the bottom row. Save writes either an INI properties file or the atom
 * lists, depending on mode; Cancel discards; Ok copies every widget value into the canvas and
 * closes.
 */
package keg.compound.gui;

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
 * Implements ButtonActivatable so the tab buttons, colour swatches, pickers and alert dialogs can
 * call back into activateCB and alertCB with the int id each was built with. The tab ids and the
 * COLOR_ ids never overlap, which lets one switch in each callback serve all of them.
 */
public class PreferencesDialog extends Dialog implements ButtonActivatable {
    static final int BUTTON1 = 1;
    static final int BUTTON2 = 2;
    static final int BUTTON3 = 3;
    /**
     * TAB_PARAM and TAB_ATOM serve three roles at once: the value of mode, the index into
     * tabButton, and the id each tab button reports to activateCB.
     */
    static final int TAB_PARAM = 0;
    static final int TAB_ATOM = 1;
    /**
     * Ids for the colour swatches and their pickers, and the key alertCB uses to match a returned
     * colour to its swatch. Label and spacer buttons get NO_ACTION, which neither callback switch
     * handles, so any callback from them does nothing.
     */
    static final int COLOR_ATOM = 101;
    static final int COLOR_BOND = 104;
    static final int COLOR_BRACKET = 107;
    static final int COLOR_HIGHLIGHT = 108;
    static final int COLOR_FRAME = 109;
    static final int COLOR_BACKGROUND = 110;
    static final int NO_ACTION = -1;

    Frame frame;
    /**
     * At most one picker is kept: every colour branch of activateCB disposes the previous picker
     * before making a new one.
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
     * Settings are read from and written to parent.canvas fields directly, while the three atom
     * lists go through parent methods.
     */
    CompoundPanel parent;
    AlertDialog alertdialog;
    int id;
    /**
     * Decides what Save writes: the parameter INI file for TAB_PARAM, the atom lists for TAB_ATOM.
     * Only the constructor and the tab branches of activateCB set it, and each sets it together
     * with the card it shows.
     */
    int mode = TAB_PARAM;

    Label label;
    GraphicButton[] tabButton = new GraphicButton[2];
    GraphicButton graphicButton;
    Button b_save;
    Button b_cancel;
    Button b_ok;

    //for bottons
    Image[] tab_param_img = new Image[3];
    Image[] tab_atom_img = new Image[3];
    Image[] spacer_img = new Image[3];
    GraphicButton[] labelButton = new GraphicButton[19];
    Image[] label_img;

    Font font1 = new Font("Helvetica", Font.BOLD, 12);
    Font font2 = new Font("Helvetica", Font.PLAIN, 12);
    Font font3 = new Font("Courier", Font.PLAIN, 12);
    Color color;

    //for settings 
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
     * Last colour of each swatch, seeded from the canvas and replaced in alertCB; activateCB hands
     * it to a new picker as the starting colour. Save and Ok read the swatch backgrounds, which
     * alertCB sets to the same colour.
     */
    Color c_atom;
    Color c_bond;
    Color c_bracket;
    Color c_highlight;
    Color c_frame;
    Color c_background;

    PreferencesDialog(Frame frame, int id, CompoundPanel parent) {
        super(frame, true);
        // id is kept only so that Ok can identify this dialog when it reports back through
        // parent.alertCB.
        this.id = id;
        this.frame = frame;
        this.parent = parent;
        setTitle("Preferences");

        setLayout(new BorderLayout(0, 0));

        p_tab = new Panel();
        p_tab.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        p_tab.setBackground(new Color(0x88, 0x88, 0x88));  //gray

        // Slot 0 gets the first image and slots 1 and 2 share the second. If loading throws, the
        // message is printed, the slots left unfilled stay null, and the tab button is still
        // created with them.
        try {
            tab_param_img[0] = Jimi.getImage(getClass().getClassLoader().getResourceAsStream("keg/compound/images/tab_param.gif"));
            tab_param_img[1] = Jimi.getImage(getClass().getClassLoader().getResourceAsStream("keg/compound/images/tab_param_r.gif"));
            tab_param_img[2] = tab_param_img[1];
        } catch (Exception e) {
            System.out.println("Can not find tab image of \"PARAMETER\".");
        }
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

        //------------------------ p_card
        p_card = new Panel();
        p_card.setLayout(new CardLayout());

        //------------------------ panel1
        panel1 = new Panel();
        panel1.setBackground(new Color(0xdd, 0xdd, 0xdd));
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.NONE;
        c.gridheight = 1;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.WEST;
        panel1.setLayout(gridbag);
        try {
            // The spacer uses one image in all three slots, so every status it is given draws the
            // same picture.
            spacer_img[0] = Jimi.getImage(getClass().getClassLoader().getResourceAsStream("keg/glycan/images/spacer.gif"));
            spacer_img[1] = spacer_img[0];
            spacer_img[2] = spacer_img[1];
        } catch (Exception e) {
            System.out.println("Can not find tab image of \"SPACER\".");
        }

        //***** Atom Label *****
        c.gridwidth = 2;
        label_img = new Image[3];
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
        // Each field starts from the canvas's current value, so Ok with the fields untouched
        // writes the same whole numbers back.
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
        c.gridwidth = 1;
        dummypanel1 = new Panel();
        dummypanel1.setLayout(new FlowLayout(FlowLayout.RIGHT, 1, 5));
        atom_font = new Choice();
        atom_font.addItem("Courier");
        atom_font.addItem("Helvetica");
        atom_font.addItem("TimesRoman");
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
        int fsize = parent.canvas.lFont.getSize();
        String wstr = Integer.toString(fsize);
        // The size list holds only 8 to 18. A current size outside it, such as 11, is appended as
        // an eighth item so that select(wstr) can find and show it. A size already listed is not
        // added a second time.
        if (fsize != 8 && fsize != 9 && fsize != 10 && fsize != 12 && fsize != 14 && fsize != 16 && fsize != 18) {
            atom_size.addItem(wstr);
        }
        atom_size.select(wstr);
        atom_size.setFont(font2);
        dummypanel1.add(atom_size);
        atom_style = new Choice();
        atom_style.addItem("Plain");
        atom_style.addItem("Bold");
        atom_style.addItem("Italic");
        atom_style.addItem("Bold-Italic");
        // The style Choice relies on its item order matching the java.awt.Font style constants:
        // PLAIN 0, BOLD 1, ITALIC 2, BOLD|ITALIC 3. The canvas style can therefore select by index
        // here, and Ok and Save pass getSelectedIndex back as a style; fsize is reused to hold it.
        fsize = parent.canvas.lFont.getStyle();
        atom_style.select(fsize);
        atom_style.setFont(font2);
        dummypanel1.add(atom_style);
        c_atom = parent.canvas.labelC;
        // The swatch starts with the canvas label colour as its background and reports COLOR_ATOM
        // to activateCB when pressed.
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

        //***** Bond Label *****
        c.gridwidth = 2;
        dummypanel1 = new Panel();
        dummypanel1.setLayout(new FlowLayout(FlowLayout.RIGHT, 1, 5));
        label_img = new Image[3];
        label_img[0] = Jimi.getImage(getClass().getClassLoader().getResourceAsStream("keg/compound/images/l-Bond.gif"));
        label_img[1] = label_img[0];
        label_img[2] = label_img[0];
        labelButton[5] = new GraphicButton(33, 16, label_img, NO_ACTION, this);
        dummypanel1.add(labelButton[5]);
        // The bond swatch is seeded from canvas.foreC, and Ok writes it back to foreC.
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
        // The canvas holds spacing as a fraction, but the field shows a whole percent. The cast
        // rounds to the nearest percent, so 0.29 shows as "29". Ok divides by 100 again.
        bond_spacing.setText(Integer.toString((int) Math.round(parent.canvas.bond_spacing * 100.0)));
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

        //***** Bracket Label *****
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
        if (fsize != 8 && fsize != 9 && fsize != 10 && fsize != 12 && fsize != 14 && fsize != 16 && fsize != 18) {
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
        // The bracket swatch is seeded from canvas.bC, and Ok writes its colour to both bC and
        // blC.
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

        //------------------------ panel2
        panel2 = new Panel();
        panel2.setBackground(new Color(0xdd, 0xdd, 0xdd));
        panel2.setLayout(new GridLayout(1, 3, 0, 0));

        //panel2-1
        dummypanel1 = new Panel();
        dummypanel1.setLayout(new BorderLayout(5, 5));
        label_img = new Image[3];
        label_img[0] = Jimi.getImage(getClass().getClassLoader().getResourceAsStream("keg/compound/images/l-Atom.gif"));
        label_img[1] = label_img[0];
        label_img[2] = label_img[0];
        labelButton[16] = new GraphicButton(34, 16, label_img, NO_ACTION, this);
        dummypanel1.add("North", labelButton[16]);
        dummypanel1.add("Center", text_atom = new TextArea("", 0, 0, TextArea.SCROLLBARS_VERTICAL_ONLY));
        // The first entry and the last three entries of the parent's main template list are left
        // out of the editable text. With ten entries, only indices 1 to 6 appear; with four or
        // fewer, nothing does. Each kept name goes on its own line, the same text form later
        // passed to resetAtomTemplate and saveAtomTemplate.
        Vector name_list = parent.getAtomTemplate();
        StringBuffer sb = new StringBuffer(128);
        for (int i = 1; i < name_list.size() - 3; i++) {
            sb.append((String) name_list.elementAt(i));
            sb.append("\n");
        }
        text_atom.appendText(sb.toString());
        panel2.add(dummypanel1);

        //panel2-2
        dummypanel1 = new Panel();
        dummypanel1.setLayout(new BorderLayout(5, 5));
        label_img = new Image[3];
        label_img[0] = Jimi.getImage(getClass().getClassLoader().getResourceAsStream("keg/compound/images/l-Atom1.gif"));
        label_img[1] = label_img[0];
        label_img[2] = label_img[0];
        labelButton[17] = new GraphicButton(40, 16, label_img, NO_ACTION, this);
        dummypanel1.add("North", labelButton[17]);
        dummypanel1.add("Center", text_atom1 = new TextArea("", 0, 0, TextArea.SCROLLBARS_VERTICAL_ONLY));
        // Unlike the first list, the second and third template lists are shown whole, one name per
        // line.
        name_list = parent.getAtomTemplate1();
        sb = new StringBuffer(128);
        for (int i = 0; i < name_list.size(); i++) {
            sb.append((String) name_list.elementAt(i));
            sb.append("\n");
        }
        text_atom1.appendText(sb.toString());
        panel2.add(dummypanel1);

        //panel2-3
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
        for (int i = 0; i < name_list.size(); i++) {
            sb.append((String) name_list.elementAt(i));
            sb.append("\n");
        }
        text_atom2.appendText(sb.toString());
        panel2.add(dummypanel1);

        //------------------------p_card
        p_card.add("param", panel1);
        p_card.add("atom", panel2);
        add("Center", p_card);

        //------------------------ p_button
        p_button = new Panel();
        p_button.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 5));
        p_button.setBackground(Color.white);
        // activateCB rewrites this label to match the tab, but action decides what to save from
        // mode, not from the label text.
        p_button.add(b_save = new Button("Save parameters"));
        p_button.add(b_cancel = new Button("Cancel"));
        p_button.add(b_ok = new Button("Ok"));
        add("South", p_button);

        resize(550, 400);
        // Marks the parameter tab as the active one, giving it status 2 as activateCB does, and
        // sets mode to match the param card.
        tabButton[TAB_PARAM].setStatus(2);
        mode = TAB_PARAM;
        setResizable(false);

        //show the dialog, then lay out both cards once, ending on "param"
        show();
        ((CardLayout) p_card.getLayout()).show(p_card, "atom");
        panel2.layout();
        ((CardLayout) p_card.getLayout()).show(p_card, "param");
        panel1.layout();
    }

    @Override
    public boolean action(Event evt, Object what) {
        // wstr stays empty unless a step fails. An empty string after saving means no alert is
        // shown.
        String wstr = "";
        Integer integer = null;
        Double d = null;

        if (evt.target == b_save) {
            switch (mode) {
                //>>>>>	save PARAMETERS >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
                case TAB_PARAM:
                    // Each colour is stored as three decimal channel strings taken from the swatch
                    // backgrounds, not from the c_ fields. Font names are stored as Choice indices
                    // (0 Courier, 1 Helvetica, 2 TimesRoman), styles as indices equal to Font
                    // style values, and sizes as the item text.
                    Properties properties = new Properties();
                    properties.put("LABEL_COLOR_R", Integer.toString(atom_color.getBackground().getRed()));
                    properties.put("LABEL_COLOR_G", Integer.toString(atom_color.getBackground().getGreen()));
                    properties.put("LABEL_COLOR_B", Integer.toString(atom_color.getBackground().getBlue()));
                    properties.put("FORE_COLOR_R", Integer.toString(bond_color.getBackground().getRed()));
                    properties.put("FORE_COLOR_G", Integer.toString(bond_color.getBackground().getGreen()));
                    properties.put("FORE_COLOR_B", Integer.toString(bond_color.getBackground().getBlue()));
                    properties.put("BACK_COLOR_R", Integer.toString(background.getBackground().getRed()));
                    properties.put("BACK_COLOR_G", Integer.toString(background.getBackground().getGreen()));
                    properties.put("BACK_COLOR_B", Integer.toString(background.getBackground().getBlue()));
                    properties.put("HIGHLIGHT_R", Integer.toString(high_light.getBackground().getRed()));
                    properties.put("HIGHLIGHT_G", Integer.toString(high_light.getBackground().getGreen()));
                    properties.put("HIGHLIGHT_B", Integer.toString(high_light.getBackground().getBlue()));
                    properties.put("BRACKET_COLOR_R", Integer.toString(bracket_color.getBackground().getRed()));
                    properties.put("BRACKET_COLOR_G", Integer.toString(bracket_color.getBackground().getGreen()));
                    properties.put("BRACKET_COLOR_B", Integer.toString(bracket_color.getBackground().getBlue()));
                    // Every numeric field follows the same rule. Text that is not an integer falls
                    // back to the canvas's current value, and a result below 1 is replaced by a
                    // fixed default: 5 for fixed length, tolerance and margin, 2 for bold width,
                    // 20 for bond spacing. So "abc" in bold width saves the canvas value, and "0"
                    // saves 2.
                    try {
                        integer = new Integer(fixed_length.getText());
                    } catch (Exception e) {
                        integer = new Integer(parent.canvas.fixed_length);
                    }
                    if (integer.intValue() < 1) integer = new Integer(5);
                    properties.put("FIXED_LENGTH", integer.toString());
                    try {
                        integer = new Integer(bold_width.getText());
                    } catch (Exception e) {
                        integer = new Integer(parent.canvas.bold_width);
                    }
                    if (integer.intValue() < 1) integer = new Integer(2);
                    properties.put("BOLD_WIDTH", integer.toString());
                    try {
                        integer = new Integer(tolerance.getText());
                    } catch (Exception e) {
                        integer = new Integer(parent.canvas.tolerance);
                    }
                    if (integer.intValue() < 1) integer = new Integer(5);
                    properties.put("TOLERANCE", integer.toString());
                    try {
                        integer = new Integer(bond_spacing.getText());
                    } catch (Exception e) {
                        // Bond spacing is saved as a whole percent. The fallback multiplies the
                        // canvas fraction by 100 and the cast drops any fractional part, so a
                        // spacing of 0.25 falls back to 25.
                        integer = new Integer((int) (parent.canvas.bond_spacing * 100.0));
                    }
                    if (integer.intValue() < 1) integer = new Integer(20);
                    properties.put("BOND_SPACING", integer.toString());
                    try {
                        integer = new Integer(margin_width.getText());
                    } catch (Exception e) {
                        integer = new Integer(parent.canvas.margin_width);
                    }
                    if (integer.intValue() < 1) integer = new Integer(5);
                    properties.put("MARGIN_WIDTH", integer.toString());
                    properties.put("LABEL_FONT", Integer.toString(atom_font.getSelectedIndex()));
                    properties.put("LABEL_SIZE", atom_size.getSelectedItem());
                    properties.put("LABEL_STYLE", Integer.toString(atom_style.getSelectedIndex()));
                    properties.put("BRACKET_FONT", Integer.toString(bracket_font.getSelectedIndex()));
                    properties.put("BRACKET_SIZE", bracket_size.getSelectedItem());
                    properties.put("BRACKET_STYLE", Integer.toString(bracket_style.getSelectedIndex()));

                    // The file name is relative, so it resolves against the process working
                    // directory. A missing file is created first. If the file cannot be written,
                    // no stream is opened and the message is kept for the alert. Any exception
                    // from creating, opening or writing replaces it with the I/O message.
                    try {
                        FileOutputStream os = null;
                        File file = new File("CompoundDraw.ini");
                        if (!file.exists()) {
                            file.createNewFile();
                        }
                        if (file.canWrite()) {
                            os = new FileOutputStream(file);
                        } else {
                            wstr = "Cannot save INI file.";
                        }
                        if (os != null) {
                            properties.save(os, "GlycanDraw parameters");
                            os.close();
                        }
                    } catch (Exception e) {
                        wstr = "I/O error occuerd. Cannot save INI file.";
                    }
                    if (wstr.length() > 0) {
                        // The alert is given id -1 and this dialog as its listener. alertCB has no
                        // case for -1, so dismissing it changes nothing here.
                        alertdialog = new AlertDialog(frame, -1, 1, wstr, null, this, "Confirm");
                    }
                    break;

                //>>>>>	save ATOMS >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
                case TAB_ATOM:
                    // saveAtomTemplate receives the raw text of all three areas and returns a
                    // string. A non-empty result is shown as an alert; an empty one shows nothing.
                    wstr = parent.saveAtomTemplate(text_atom.getText(), text_atom1.getText(), text_atom2.getText());
                    if (wstr.length() > 0) {
                        alertdialog = new AlertDialog(frame, -1, 1, wstr, null, this, "Confirm");
                    }
                    break;
            }
        } else if (evt.target == b_cancel) {
            // Cancel disposes without touching the canvas, so swatch and field edits are dropped.
            // Only a file already written by Save keeps them.
            dispose();
        } else if (evt.target == b_ok) {
            //reset parameters
            parent.canvas.lFont = new Font(atom_font.getSelectedItem(), atom_style.getSelectedIndex(), Integer.parseInt(atom_size.getSelectedItem()));
            parent.canvas.labelC = atom_color.getBackground();
            parent.canvas.lFontSUP = new Font(atom_font.getSelectedItem(), atom_style.getSelectedIndex(), Integer.parseInt(atom_size.getSelectedItem()) * 2 / 3);
            parent.canvas.foreC = bond_color.getBackground();
            parent.canvas.bFont = new Font(bracket_font.getSelectedItem(), bracket_style.getSelectedIndex(), Integer.parseInt(bracket_size.getSelectedItem()));
            parent.canvas.bC = bracket_color.getBackground();
            parent.canvas.blC = bracket_color.getBackground();
            parent.canvas.highC = high_light.getBackground();
            parent.canvas.backC = background.getBackground();
            // Each numeric field is parsed on its own. Text that does not parse leaves that canvas
            // value as it was, and a value that parses is applied as typed, without the minimums
            // Save applies.
            try {
                parent.canvas.fixed_length = Integer.parseInt(fixed_length.getText());
            } catch (Exception e) {
            }
            try {
                parent.canvas.bold_width = Integer.parseInt(bold_width.getText());
            } catch (Exception e) {
            }
            try {
                // The percent goes back to a fraction: "30" becomes 0.3. Parsing with Double also
                // accepts decimal input, so "27.5" becomes 0.275.
                d = new Double(bond_spacing.getText());
                parent.canvas.bond_spacing = d / 100.0;
            } catch (Exception e) {
            }
            try {
                parent.canvas.margin_width = Integer.parseInt(margin_width.getText());
            } catch (Exception e) {
            }
            try {
                parent.canvas.tolerance = Integer.parseInt(tolerance.getText());
            } catch (Exception e) {
            }
            // The parent receives the three template texts first; then the canvas's own
            // resetAtomTemplate runs and the canvas repaints with the new fonts and colours.
            parent.resetAtomTemplate(text_atom.getText());
            parent.resetAtomTemplate1(text_atom1.getText());
            parent.resetAtomTemplate2(text_atom2.getText());
            parent.canvas.resetAtomTemplate();
            parent.canvas.repaint();
            // The dialog is disposed before the parent is notified through alertCB with the id
            // given at construction.
            dispose();
            parent.alertCB(id, 3);
        }
        // In the AWT 1.0 event model, returning false marks the event as unhandled, so it
        // continues on to the containing component.
        return false;
    }

    //***** Implementation of ButtonActivatable *****
    public void activateCB(int id) {
        switch (id) {
            case TAB_PARAM:   //PARAMETER
                ((CardLayout) p_card.getLayout()).show(p_card, "param");
                tabButton[TAB_PARAM].setStatus(2);
                tabButton[TAB_ATOM].setStatus(0);
                b_save.setLabel("Save parameters");
                p_button.layout();
                mode = id;
                break;

            case TAB_ATOM:   //ATOM
                ((CardLayout) p_card.getLayout()).show(p_card, "atom");
                tabButton[TAB_PARAM].setStatus(0);
                tabButton[TAB_ATOM].setStatus(2);
                b_save.setLabel("Save ATOM list");
                p_button.layout();
                mode = id;
                break;

            case COLOR_ATOM:
                if (colorPicker != null) colorPicker.dispose();
                colorPicker = new ColorPickDialog(this, COLOR_ATOM, this, c_atom);
                break;

            case COLOR_BOND:
                if (colorPicker != null) colorPicker.dispose();
                colorPicker = new ColorPickDialog(this, COLOR_BOND, this, c_bond);
                break;

            case COLOR_BRACKET:
                if (colorPicker != null) colorPicker.dispose();
                colorPicker = new ColorPickDialog(this, COLOR_BRACKET, this, c_bracket);
                break;

            case COLOR_HIGHLIGHT:
                if (colorPicker != null) colorPicker.dispose();
                colorPicker = new ColorPickDialog(this, COLOR_HIGHLIGHT, this, c_highlight);
                break;

            case COLOR_FRAME:
                if (colorPicker != null) colorPicker.dispose();
                colorPicker = new ColorPickDialog(this, COLOR_FRAME, this, c_frame);
                break;

            case COLOR_BACKGROUND:
                if (colorPicker != null) colorPicker.dispose();
                colorPicker = new ColorPickDialog(this, COLOR_BACKGROUND, this, c_background);
                break;
        }
    }

    /**
     * Hover notifications from the buttons are ignored.
     */
    public void mouseIn(int id) {
    }

    public void mouseOut(int id) {
    }

    @Override
    public boolean keyDown(Event evt, int key) {
        return false;
    }

    /**
     * Receives a colour as a packed RGB int under a swatch's COLOR_ id; new Color(int) reads the
     * low 24 bits, so 0x00FF00 gives green. The colour is stored in the matching c_ field, which
     * seeds the next picker, and set as the swatch background, which Save and Ok read. Any other
     * id, such as the alerts' -1, falls through with no effect.
     */
    public void alertCB(int alertid, int buttonid) {
        switch (alertid) {
            case COLOR_ATOM:
                c_atom = new Color(buttonid);
                atom_color.setBackground(c_atom);
                atom_color.repaint();
                break;
            case COLOR_BOND:
                c_bond = new Color(buttonid);
                bond_color.setBackground(c_bond);
                bond_color.repaint();
                break;
            case COLOR_BRACKET:
                c_bracket = new Color(buttonid);
                bracket_color.setBackground(c_bracket);
                bracket_color.repaint();
                break;
            case COLOR_HIGHLIGHT:
                c_highlight = new Color(buttonid);
                high_light.setBackground(c_highlight);
                high_light.repaint();
                break;
            case COLOR_FRAME:
                c_frame = new Color(buttonid);
                select_frame.setBackground(c_frame);
                select_frame.repaint();
                break;
            case COLOR_BACKGROUND:
                c_background = new Color(buttonid);
                background.setBackground(c_background);
                background.repaint();
                break;
        }
    }

    /**
     * changeCB and menuCB, the remaining ButtonActivatable callbacks with results, return false
     * and do nothing else.
     */
    public boolean changeCB(int id) {
        return false;
    }

    public boolean menuCB(int id) {
        return false;
    }

    /**
     * Checkbox value changes are ignored; this dialog has no checkboxes.
     */
    public void valuechangeCB(int id, Checkbox box) {
    }
}
