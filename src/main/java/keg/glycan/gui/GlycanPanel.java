/*
 * Hosts an AWT glycan structure editor: a GlycanCanvas with scrollbars in the centre and a
 * two-column toolbar of GraphicButtons on the left. Toolbar clicks reach activateCB with an action
 * ID, which sets editmode.operation and lights the matching button through the No_ slot table;
 * checkButton then derives the button states again from the operation and the data. The structure
 * being edited lives in the reaction field, which is shared with the canvas through setConteiner
 * and with EditMode through register, and undo works by handing whole Reaction snapshots to
 * editmode before each change. Text goes through resolveString to split lines, GlycanInterpreter
 * to build a Reaction and GlycanDescriptor to write one back, and files, exports, clipboard text
 * and copies all build on that round trip. init must run before anything else, because it creates
 * editmode, the canvas and the buttons that every other method touches.
 */
package keg.glycan.gui;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.MenuBar;
import java.awt.Panel;
import java.awt.Point;
import java.awt.PrintJob;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Scrollbar;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;

import keg.IEditTool;
import keg.KegFrame;
import keg.common.exception.IllegalFormatException;
import keg.common.exception.UnmatchedChemConteiner;
import keg.common.gui.AlertDialog;
import keg.common.gui.ButtonActivatable;
import keg.common.gui.GraphicButton;
import keg.common.gui.GraphicButton2;
import keg.common.tools.VectorTool;
import keg.common.tools.service.DBGETService;
import keg.common.tools.service.GlycosciencesService;
import keg.common.tools.service.LigandDBService;
import keg.draw.util.PropertiesManager;
import keg.glycan.Bracket;
import keg.glycan.Connection;
import keg.glycan.DEBT;
import keg.glycan.EditMode;
import keg.glycan.Glycan;
import keg.glycan.Reaction;
import keg.glycan.Unit;
import keg.glycan.gui.filechooser.GlycanFileChooser;
import keg.glycan.io.ChemObjectDescriptor;
import keg.glycan.io.ChemObjectInterpreter;
import keg.glycan.io.GlycanDescriptor;
import keg.glycan.io.GlycanInterpreter;
import keg.script.Kcf_Manager;

/**
 * The panel registers itself as its own KeyListener in the constructor, and keyReleased forwards
 * to doKeyEvent; handleEvent feeds KEY_RELEASE events from the older AWT event path into the same
 * method.
 */
public class GlycanPanel extends Panel implements ButtonActivatable,IEditTool,KeyListener{
  /**
   * Action ID of the first draw-mode button; activateCB answers it by switching the frame to tab 1
   * instead of changing the edit operation.
   */
  public static final int TO_MOL = 101;
  
  //CommonUI(Applet now is changed to Panel)
  public Reaction reaction = new Reaction();
	/**
	 * The canvas draws whatever Reaction it was last given through setConteiner. The reaction
	 * field above is replaced as a whole on undo, open and setGlycan, and each of those paths
	 * calls setConteiner afterwards so the canvas does not keep drawing the old object.
	 */
	public GlycanCanvas canvas;
  boolean OffScreen = true;    //whether using virtual canvas
	Panel command_panel;    //command panel
	public Scrollbar hscroll;      //scroll bar
	public Scrollbar vscroll;      //scroll bar

	/**
	 * Overwritten by init with the panel's size at that moment.
	 */
	int applet_width = 800;   //applet width
	int applet_height = 550;  //applet height
	int tarea_height = 0;     //SDF window height

	/**
	 * Used as the left inset of both toolbar columns and as the gaps of the draw-mode FlowLayout.
	 */
	int frame_margin = 3;       //marge of  frame
	int scrollwidth = 20;
	Font lFont;             //basic font for atom
	Font bFont;             //font for bracket
  
	//----button parameters----
	Vector choices = new Vector();
	Vector choices_label = new Vector();
	Vector choices_key = new Vector();
	Vector choices_name = new Vector();
	Vector choices_value = new Vector();
	Button button_save = null;
	Button button_search = null;
	Button button_reset = null;
	Button button_clear = null;
	Checkbox g_p_flag = null;
	String default_g_p = "0";
	String action_url = "";

	/**
	 * Read only by hasDrawnObject; with both false, as initialized here, an empty structure or one
	 * containing any bracket counts as nothing drawn.
	 */
	boolean allow_multi = false;
	boolean allow_bracket = false;
	boolean show_g_p_flag = false;

	//----mode(basic)----
	int mode = 0;  
	final int MODE_REGIST = 1;    
	final int MODE_SEARCH = 2;    

	//---- for hint buttons ----
	Label label;
	/**
	 * One hint panel per toolbar button, kept one pixel high until mouseIn grows it; each holds
	 * the matching label declared below.
	 */
	Panel
	hint_undo,
	hint_draw,
	hint_erase,
	hint_select,
	hint_label,
	hint_swap,
	hint_bracket,
	hint_chain,
	hint_align_m,
	hint_align_c,
	hint_arrange_h,
	hint_arrange_v,
	hint_reform,
	hint_grid,
	hint_hint,
	hint_template1,
	hint_template2,
    hint_template3,
    hint_template4;	
	Label
	label_undo,
	label_draw,
	label_erase,
	label_select,
	label_label,
	label_swap,
	label_bracket,
	label_chain,
	label_align_m,
	label_align_c,
	label_arrange_h,
	label_arrange_v,
	label_reform,
	label_grid,
	label_hint,
	label_template1,
	label_template2,
	label_template3,
    label_template4;
	/**
	 * Shared by every hint label; hint_bg fills the label, while the black background of its hint
	 * panel shows as a one-pixel frame because the panels use FlowLayout gaps of 1.
	 */
	Font hint_font = new Font("Helvetica",Font.PLAIN,10);
	Color hint_bg =  new Color(0xcc,0xcc,0xff);


	/**
	 * Images and Buttons for REACTIONs
	 */

	public GraphicButton graphicButton[] = new GraphicButton[18];
	/**
	 * graphicButton on the line above is indexed by the No_ slot constants, not by action IDs, and
	 * has 18 slots for indices 0 to 17. graphicButton2 holds the single select button, whose six
	 * images give it rectangle and lasso variants.
	 */
	public GraphicButton2 graphicButton2[] = new GraphicButton2[1];
	int icon_W = 23;
	int icon_H = 23;
	/**
	 * Action ID for draw-mode buttons that do nothing; activateCB has no case for it, yet still
	 * runs clearButton and checkButton, so the lit tool is redrawn unchanged.
	 */
	public static final int NO_ACTION = -1;
	/**
	 * Action IDs that buttons pass back to activateCB and mouseIn. They are separate from the No_
	 * slot numbers below; for example REFORM is action 15 but its button lives in slot 5.
	 */
	public static final int UNDO = 0;
	public static final int DRAW = 1;
	public static final int ERASE = 2;
	public static final int SELECT = 3;
	public static final int LABEL = 4;
	public static final int SWAP = 5;
	public static final int BRACKET = 6;
	public static final int CHAIN = 7;
	public static final int ALIGN_M = 11;
	public static final int ALIGN_C = 12;
	public static final int ARRANGE_H = 13;
	public static final int ARRANGE_V = 14;
	public static final int REFORM = 15;
	public static final int GRID = 18;
	public static final int HINT = 19;
	public static final int TEMPLATE_1 = 21;
	public static final int TEMPLATE_2 = 22;
	public static final int TEMPLATE_3 = 23;
	public static final int TEMPLATE_4 = 24;

	/**
	 * Slots in graphicButton. Each add_ method stores its button at its slot, and clearButton,
	 * checkButton and activateCB reach buttons through these numbers.
	 */
	static final int No_UNDO = 0;
	static final int No_DRAW = 1;
	static final int No_ERASE = 2;
	static final int No_BRACKET = 3;
	static final int No_LABEL = 4;
	static final int No_REFORM = 5;
	static final int No_SWAP = 6;
	static final int No_ALIGN_M = 7;
	static final int No_ARRANGE_H = 8;
	static final int No_ALIGN_C = 9;
	static final int No_ARRANGE_V = 10;
	static final int No_GRID = 11;
	static final int No_HINT = 12;
	static final int No_TEMPLATE_4 = 13;
	static final int No_TEMPLATE_1 = 14;
	static final int No_TEMPLATE_2 = 15;
	static final int No_CHAIN = 16;
	static final int No_TEMPLATE_3 = 17;

	/**
	 * Slot 0 of graphicButton2. The same value is reused as the case label for a select status
	 * below 3, which is the rectangle variant.
	 */
	static final int No_SELECT = 0;

	/**
	 * Each button gets one image per state, three in all; select_img has six, entries 0 to 2 for
	 * the rectangle tool and 3 to 5 for the lasso tool.
	 */
	Image[] undo_img = new Image[3];
	Image[] draw_img = new Image[3];
	Image[] erase_img = new Image[3];
	Image[] select_img = new Image[6];
	Image[] label_img = new Image[3];
	Image[] swap_img = new Image[3];
	Image[] bracket_img = new Image[3];
	Image[] chain_img = new Image[3];
	Image[] align_m_img = new Image[3];
	Image[] align_c_img = new Image[3];
	Image[] arrange_h_img = new Image[3];
	Image[] arrange_v_img = new Image[3];
	Image[] reform_img = new Image[3];
	Image[] grid_img = new Image[3];
	Image[] hint_img = new Image[3];
	Image[] template1_img = new Image[3];
	Image[] template2_img = new Image[3];
	Image[] template3_img = new Image[3];
	Image[] template4_img = new Image[3];


	/****************************************************************/
	/* for edit operations */
	EditMode editmode;
	/**
	 * When false, structures loaded through updateDatam and setGlycan get setNoCategoryAll after
	 * refine; openFile does not apply it.
	 */
	boolean reaction_mode = false;

	/**
	 * glycan_template and edge_template end up with a blank entry first and "other" plus two
	 * section names last, while the 1 and 2 lists hold only the raw lines of their file sections.
	 * They are filled by readGlycanTemplate and readEdgeTemplate and replaced by the reset
	 * methods.
	 */
	Vector glycan_template = new Vector();
	Vector glycan_template1 = new Vector();
	Vector glycan_template2 = new Vector();
	Vector edge_template = new Vector();
	Vector edge_template1 = new Vector();
	Vector edge_template2 = new Vector();
	
	/**
	 * Owning frame: dialogs are parented to it, tabs are switched through it, and images and
	 * resources are looked up through its class.
	 */
	protected KegFrame kegF;
	
	/**
	 * Supplies the menu bar, preferences, quit and the menu-item check; the public methods of the
	 * same names only delegate to it.
	 */
	private GlycanInterface glycanPI;

  /**
   * ligandDB is public and serves upload, approximate search and the staff find path; dbgetDB
   * serves find for everyone else.
   */
  public LigandDBService ligandDB;
  private DBGETService dbgetDB;
  private GlycosciencesService glycosciencesDB;

	/**
	 * Instance field initializers run before this body, so pTable, though declared far below,
	 * already exists when it is handed to the database services. init, reached through doEdit,
	 * comes last because it builds editmode, the canvas and every button.
	 */
	public GlycanPanel(KegFrame _kegF){
		kegF = _kegF;
		addKeyListener(this);
		
		glycanPI = new GlycanInterface(this,kegF);
    ligandDB = new LigandDBService(kegF,pTable,null,this);
    dbgetDB = new DBGETService(kegF,pTable,null,this);
    glycosciencesDB = new GlycosciencesService(kegF,this);

		doEdit();
	}

	private synchronized void doEdit(){
		//applet initialize
		init();
	}

	/**
	 * Swaps the live structure with the stored undo snapshot: the snapshot is fetched, the current
	 * reaction is passed to setUNDO, and the snapshot becomes reaction. undo_operation is read
	 * before the swap so the tool of the undone step is known.
	 */
	protected void doUndo(){
		int old_operation = editmode.undo_operation;
		Reaction r = editmode.getUNDO();
		editmode.setUNDO(reaction);
		reaction = r;
		// The canvas must hold the new reaction before the next line sizes the labels with the
		// canvas fonts.
		canvas.setConteiner(reaction);    //first
		reaction.setLabelSize(getGraphics(),canvas.lFont,canvas.lFont1,canvas.lFont2,canvas.fHeight_discount);
		// Only the select tool is restored from the undone step; for other operations the tool lit
		// by the final checkButton in activateCB stays. SELECT's action ID 3 equals the select
		// operation code, so the comparison works on operation values.
		switch (old_operation) {
		case SELECT:
			graphicButton2[No_SELECT].setStatus(1);
			editmode.operation = old_operation;
			break;

		}
		reaction.register(editmode);
		reaction.refine();
		editmode.resetArea();
		canvas.repaint();

	}

	/**
	 * Handles every toolbar action. clearButton first turns the tool buttons off, the case then
	 * sets editmode.operation and lights its button, and the checkButton at the end lights the
	 * button for the current operation and updates reform; REFORM returns early and calls
	 * checkButton itself.
	 */
	public void activateCB(int id){
		int old_operation = 0;
		clearButton();
		switch(id){

		case UNDO:
			doUndo();
			break;

		case DRAW:
			// Status 6 or 7 is checked before each tool switch so a unit label still being entered
			// is cancelled instead of being carried into the new tool.
			if(editmode.status == 6 || editmode.status == 7){
				canvas.cancelUnitLabel();
			}
			// An undo snapshot is taken only when there are units or brackets, so switching tools
			// on an empty canvas stores nothing.
			if(editmode.unit_count > 0 || editmode.bracket_count > 0){
				editmode.setUNDO(reaction);
			}
			// Operation codes shared with editmode and checkButton: 1 edge, 2 erase, 3 select, 4
			// node label, 7 swap, 8 bracket, 9 chain, 11 to 14 the four templates.
			editmode.operation = 1;
			// Leaving for a drawing tool clears both the reaction's selection flags and editmode's
			// selection list.
			reaction.select(false);
			editmode.clear();
			graphicButton[No_DRAW].setStatus(1);
			canvas.repaint();
			break;

		case ERASE:
			if(editmode.status == 6 || editmode.status == 7){
				canvas.cancelUnitLabel();
			}
			if(editmode.unit_count > 0 || editmode.bracket_count > 0){
				editmode.setUNDO(reaction);
			}
			reaction.select(false);
			editmode.clear();
			editmode.operation = 2;
			editmode.blanch1 = null;
			graphicButton[No_ERASE].setStatus(1);
			canvas.repaint();
			break;

		case SELECT:
			// Select is the one tool that resets the selection area instead of clearing the
			// selection, so an existing selection survives the switch.
			editmode.resetArea();
			canvas.repaint();

			if(editmode.status == 6 || editmode.status == 7){
				canvas.cancelUnitLabel();
			}
			clearButton();
			editmode.operation = 3;
			editmode.blanch1 = null;
			graphicButton2[No_SELECT].setStatus(1);

			// Statuses 3 and above correspond to the lasso images and give select_mode 0; statuses
			// 0 to 2 give select_mode 1, the rectangle.
			switch(graphicButton2[No_SELECT].getStatus() / 3){
			case No_SELECT:
				editmode.select_mode = 1;
				break;
			case 1:
				editmode.select_mode = 0;
				break;
			}
			
			// Refreshes the hint text so it names the rectangle or lasso variant now in force;
			// mouseIn does nothing while hints are off.
			mouseIn(SELECT);
			break;

		case LABEL:
			if(editmode.status == 6 || editmode.status == 7){
				canvas.cancelUnitLabel();
			}
			if(editmode.unit_count > 0 || editmode.bracket_count > 0){
				editmode.setUNDO(reaction);
			}
			editmode.operation = 4;
			editmode.blanch1 = null;
			reaction.select(false);
			editmode.clear();
			graphicButton[No_LABEL].setStatus(1);
			canvas.repaint();
			break;

		case SWAP:
			if(editmode.status == 6 || editmode.status == 7){
				canvas.cancelUnitLabel();
			}
			if(editmode.unit_count > 0 || editmode.bracket_count > 0){
				editmode.setUNDO(reaction);
			}
			editmode.operation = 7;
			reaction.select(false);
			editmode.clear();
			graphicButton[No_SWAP].setStatus(1);
			canvas.repaint();
			break;

		case BRACKET:
			if(editmode.status == 6 || editmode.status == 7){
				canvas.cancelUnitLabel();
			}
			// Bracket and chain take no undo snapshot when chosen, unlike the drawing tools around
			// them.
			editmode.operation = 8;
			reaction.select(false);
			editmode.clear();
			graphicButton[No_BRACKET].setStatus(1);
			canvas.repaint();
			break;

		case CHAIN: 
			if(editmode.status == 6 || editmode.status == 7){
				canvas.cancelUnitLabel();
			}
			editmode.operation = 9;
			reaction.select(false);
			editmode.clear();
			graphicButton[No_CHAIN].setStatus(1);
			canvas.repaint();
			break;

		case ALIGN_M:
			aling_M();
			break;

		case ALIGN_C:
			aling_C();
			break;

		case ARRANGE_H:
			arrange_H();
			break;

		case ARRANGE_V:
			arrange_V();
			break;

		case REFORM:{
			// Reform round-trips the structure: it is written as KCF with full and undo modes on,
			// reformatted by Kcf_Manager, and loaded back. reFormat returns 0 on success; any
			// other value leaves the structure untouched.
			String str =getGlycan(true, true);
			Kcf_Manager km = new Kcf_Manager(str);
			int error = km.reFormat();

			switch(error){
			case 0:{
				String result = km.getKcfFormat();
				// The snapshot is taken here, so setGlycan is told not to take a second one, and
				// flag_edit marks the drawing as changed.
				editmode.setUNDO(reaction);
				editmode.flag_edit =true;
				setGlycan(result, false);
				checkButton();
				return;
			}
			default:{
				checkButton();
				return;
			}
			}
		}

		case GRID:
			// Grid and hint are toggle buttons; the status is read after the click, so 0 means the
			// toggle was just switched off.
			if(graphicButton[No_GRID].getStatus() == 0){
				editmode.gridmode = false;
			}else{
				editmode.gridmode = true;
			}
			canvas.repaint();
			break;

		case HINT:
			if(graphicButton[No_HINT].getStatus() == 0){
				editmode.hintmode = false;
			}else{
				editmode.hintmode = true;
			}
			break;

		case TEMPLATE_1:
			if(editmode.status == 6 || editmode.status == 7){
				canvas.cancelUnitLabel();
			}
			if(editmode.unit_count > 0 || editmode.bracket_count > 0){
				editmode.setUNDO(reaction);
			}
			editmode.operation = 11;
			reaction.select(false);
			editmode.clear();
			graphicButton[No_TEMPLATE_1].setStatus(1);
			canvas.repaint();
			break;

		case TEMPLATE_2:
			if(editmode.status == 6 || editmode.status == 7){
				canvas.cancelUnitLabel();
			}
			if(editmode.unit_count > 0 || editmode.bracket_count > 0){
				editmode.setUNDO(reaction);
			}
			editmode.operation = 12;
			reaction.select(false);
			editmode.clear();
			graphicButton[No_TEMPLATE_2].setStatus(1);
			canvas.repaint();
			break;

		case TEMPLATE_3:
			if(editmode.status == 6 || editmode.status == 7){
				canvas.cancelUnitLabel();
			}
			if(editmode.unit_count > 0 || editmode.bracket_count > 0){
				editmode.setUNDO(reaction);
			}
			editmode.operation = 13;
			reaction.select(false);
			editmode.clear();
			graphicButton[No_TEMPLATE_3].setStatus(1);
			canvas.repaint();
			break;

		case TEMPLATE_4:
			if(editmode.status == 6 || editmode.status == 7){
				canvas.cancelUnitLabel();
			}
			if(editmode.unit_count > 0 || editmode.bracket_count > 0){
				editmode.setUNDO(reaction);
			}
			editmode.operation = 14;
			reaction.select(false);
			editmode.clear();
			graphicButton[No_TEMPLATE_4].setStatus(1);
			canvas.repaint();
			break;
      // Switches to tab 1; no edit operation changes.
      case TO_MOL:
        kegF.changetab(1);
        break;
		};
		checkButton();
	}

 	/**
 	 * Spaces the selected units evenly in the vertical direction between the topmost and
 	 * bottommost ones. Non-unit items in the selection are ignored, and an undo snapshot is taken
 	 * first even when nothing is selected.
 	 */
 	public void arrange_V() {
 		editmode.setUNDO(reaction);
		int dispscale = editmode.getScale();
		
		Vector v = new Vector();
		if (editmode.selected.size() > 0){
		    for (int i = 0; i < editmode.selected.size(); i++){
				Object obj = editmode.selected.elementAt(i);
				if(obj instanceof Unit){
				    v.addElement(obj);
				}
		    }
		    int count = v.size();
		    // Exchange sort by screen y, ascending, so v starts with the topmost unit and ends
		    // with the bottommost.
		    for (int i = 0; i < count-1; i++) {
				for (int j = i+1; j < count; j++) {
				    if (((Unit)v.elementAt(i)).DY(dispscale) 
						> ((Unit)v.elementAt(j)).DY(dispscale)) {
						keg.common.tools.VectorTool.swap(v, i,j);
				    }
				}
		    }
		    int sy = ((Unit)v.elementAt(0)).DY(dispscale);
		    int ey = ((Unit)v.elementAt(count-1)).DY(dispscale);
		    // Step between neighbours: units at DY 40, 55 and 100 give (100 - 40) / 2 = 30. With
		    // the grid on, the step is rounded down to a multiple of the scale, so 33 becomes 30
		    // at scale 10.
		    int my = (ey - sy) / (count - 1);
		    if(editmode.gridmode){
		    	my = (my / dispscale) * dispscale;
		    }
		    for (int i = 0; i < v.size(); i++){
				Object obj = (Object)v.elementAt(i);
				((Unit)obj).moveInternal(0, sy+my*i - ((Unit)obj).DY(dispscale), dispscale );
				((Unit)obj).moveInternal(0, ((Unit)obj).DY(dispscale) - sy-my*i, dispscale );
		    }
		}
		editmode.resetArea();
		canvas.repaint();
    }  

	/**
	 * Spaces the selected units evenly in the horizontal direction, anchored on the rightmost
	 * unit; non-unit items are ignored.
	 */
	public void arrange_H() {
		editmode.setUNDO(reaction);
		int dispscale = editmode.getScale();
 
		Vector v = new Vector();
		if (editmode.selected.size() > 0){
		    for (int i = 0; i < editmode.selected.size(); i++){
				Object obj = (Object)editmode.selected.elementAt(i);
				if(obj instanceof Unit){
				    v.addElement(obj);
				}
		    }
		    int count = v.size();
		    // Exchange sort by screen x, ascending, so ex below is the leftmost x and sx the
		    // rightmost.
		    for (int i = 0; i < count-1; i++) {
				for (int j = i+1; j < count; j++) {
				    if (((Unit)v.elementAt(i)).DX(dispscale) 
						> ((Unit)v.elementAt(j)).DX(dispscale)) {
						keg.common.tools.VectorTool.swap(v, i, j);
				    }
				}
		    }
		    int ex = ((Unit)v.elementAt(0)).DX(dispscale);
		    int sx = ((Unit)v.elementAt(count-1)).DX(dispscale);

		    // DX values 10, 17 and 41 give a step of 31 / 2 = 15 by integer division and targets
		    // 41 - 30 = 11, 41 - 15 = 26 and 41: the rightmost unit stays put and the division
		    // remainder shifts the leftmost one.
		    int mx = (sx - ex) / (count - 1);
		    if(editmode.gridmode){
		    	mx = (mx / dispscale) * dispscale;
		    }
		    for (int i = 0; i < v.size(); i++){
				// Unit i is placed (count - 1 - i) steps left of the rightmost unit; moveInternal
				// receives the difference from its current screen x and no y change.
				Object obj = (Object)v.elementAt(i);
				((Unit)obj).moveInternal(sx-mx*(count-1-i) - ((Unit)obj).DX(dispscale), 0, dispscale );
		    }
		}
		editmode.resetArea();
		canvas.repaint();
    }  

	/**
	 * Moves every selected unit to the same screen x, the integer mean of their current x values;
	 * only x changes.
	 */
	public void aling_C() {
		editmode.setUNDO(reaction);
		int dispscale = editmode.getScale();
 
		int count = 0;
		int sx = 0;
		if (editmode.selected.size() > 0){
		    for (int i = 0; i < editmode.selected.size(); i++){
				Object obj = (Object)editmode.selected.elementAt(i);
				if(obj instanceof Unit){
				    count++;
				    sx += ((Unit)obj).DX(dispscale);
				}
		    }
		    // Units at DX 10, 20 and 36 sum to 66, so mx is 22; with the grid on at scale 10 it
		    // becomes 20.
		    int mx = sx / count;
		    if(editmode.gridmode){
		    	mx = (mx / dispscale) * dispscale;
		    }
		    for (int i = 0; i < editmode.selected.size(); i++){
				Object obj = (Object)editmode.selected.elementAt(i);
				// Brackets in the selection are left where they are.
				if(obj instanceof Unit){
				    ((Unit)obj).moveInternal(mx - ((Unit)obj).DX(dispscale), 0, dispscale);
				}
		    }
		}
		editmode.resetArea();
		canvas.repaint();
    }

	/**
	 * Moves every selected unit to the same screen y, the integer mean of their y values, rounded
	 * down to a grid multiple when the grid is on.
	 */
	public void aling_M() {
		editmode.setUNDO(reaction);
		int dispscale = editmode.getScale();
  
 		int count = 0;
		int sy = 0;
		if (editmode.selected.size() > 0){
		    for (int i = 0; i < editmode.selected.size(); i++){
				Object obj = (Object)editmode.selected.elementAt(i);
				if(obj instanceof Unit){
				    count++;
				    sy += ((Unit)obj).DY(dispscale);
				}
		    }
		    int my = sy / count;
		    if(editmode.gridmode){
		    	my = (my / dispscale) * dispscale;
		    }
		    for (int i = 0; i < editmode.selected.size(); i++){
				Object obj = (Object)editmode.selected.elementAt(i);
				// The arrow-key handlers pair a positive moveInternal y with a smaller on-screen
				// y, so DY - my is passed here: a unit at DY 50 with my 40 gets +10 and moves
				// toward 40.
				if(obj instanceof Unit){
				    ((Unit)obj).moveInternal(0, ((Unit)obj).DY(dispscale) - my, dispscale);
				}
		    }  
		}
		editmode.resetArea();
		canvas.repaint();
    }
	
	//////////////////////////////////////////////
	public void mouseIn(int id){
		// A hint is shown by growing the hint panel under the button to its preferred size and
		// laying it out; with hint mode off nothing happens here, although mouseOut still
		// collapses panels.
		if(!editmode.hintmode){
			return;
		}

		switch(id){
		case UNDO:
			hint_undo.resize(hint_undo.preferredSize());
			hint_undo.layout();
			break;

		case DRAW:
			hint_draw.resize(hint_draw.preferredSize());
			hint_draw.layout();
			break;

		case ERASE:
			hint_erase.resize(hint_erase.preferredSize());
			hint_erase.layout();
			break;

		case SELECT:
			// The select hint text comes from the same status split as activateCB, below 3
			// rectangle and 3 or above lasso. The label is resized before its panel because its
			// text length changed.
			switch(graphicButton2[No_SELECT].getStatus() / 3){
			case No_SELECT:
				label_select.setText("Select : Rectangle");
				break;

			case 1:
				label_select.setText("Select : Lasso");
				break;
			}
			label_select.resize(label_select.preferredSize());
			hint_select.resize(hint_select.preferredSize());
			hint_select.layout();
			break;

		case LABEL:
			hint_label.resize(hint_label.preferredSize());
			hint_label.layout();
			break;

		case SWAP:
			hint_swap.resize(hint_swap.preferredSize());
			hint_swap.layout();
			break;

		case BRACKET:
			hint_bracket.resize(hint_bracket.preferredSize());
			hint_bracket.layout();
			break;

		case CHAIN:
			hint_chain.resize(hint_chain.preferredSize());
			hint_chain.layout();
			break;

		case ALIGN_M:
			hint_align_m.resize(hint_align_m.preferredSize());
			hint_align_m.layout();
			break;
			
		case ALIGN_C:
			hint_align_c.resize(hint_align_c.preferredSize());
			hint_align_c.layout();
			break;
			
		case ARRANGE_H:
			hint_arrange_h.resize(hint_arrange_h.preferredSize());
			hint_arrange_h.layout();
			break;
			
		case ARRANGE_V:
			hint_arrange_v.resize(hint_arrange_v.preferredSize());
			hint_arrange_v.layout();
			break;
			
		case REFORM:
			hint_reform.resize(hint_reform.preferredSize());
			hint_reform.layout();
			break;
			
		case GRID:
			hint_grid.resize(hint_grid.preferredSize());
			hint_grid.layout();
			break;

		case HINT:
			hint_hint.resize(hint_hint.preferredSize());
			hint_hint.layout();
			break;
			
		case TEMPLATE_1:
			hint_template1.resize(hint_template1.preferredSize());
			hint_template1.layout();
			break;
			
		case TEMPLATE_2:
			hint_template2.resize(hint_template2.preferredSize());
			hint_template2.layout();
			break;
			
		case TEMPLATE_3:
			hint_template3.resize(hint_template3.preferredSize());
			hint_template3.layout();
			break;

		case TEMPLATE_4:
			hint_template4.resize(hint_template4.preferredSize());
			hint_template4.layout();
			break;
		}
	}
	
	public void mouseOut(int id){
		// Collapses the hint panel back to a strip one icon wide and one pixel high, the size the
		// add_ methods give it at creation.
		switch(id){
		case UNDO:
			hint_undo.resize(icon_W, 1);
			break;

		case DRAW:
			hint_draw.resize(icon_W, 1);
			break;
		
		case ERASE:
			hint_erase.resize(icon_W, 1);
			break;

		case SELECT:
			hint_select.resize(icon_W, 1);
			break;

		case LABEL:
			hint_label.resize(icon_W, 1);
			break;

		case SWAP:
			hint_swap.resize(icon_W, 1);
			break;

		case BRACKET:
			hint_bracket.resize(icon_W, 1);
			break;

		case CHAIN:
			hint_chain.resize(icon_W, 1);
			break;

		case ALIGN_M:
			hint_align_m.resize(icon_W, 1);
			break;

		case ALIGN_C:
			hint_align_c.resize(icon_W, 1);
			break;
	
		case ARRANGE_H:
			hint_arrange_h.resize(icon_W, 1);
			break;
	
		case ARRANGE_V:
			hint_arrange_v.resize(icon_W, 1);
			break;
			
		case REFORM:
			hint_reform.resize(icon_W, 1);
			break;

		case GRID:
			hint_grid.resize(icon_W, 1);
			break;

		case HINT:
			hint_hint.resize(icon_W, 1);
			break;
			
		case TEMPLATE_1:
			hint_template1.resize(icon_W, 1);
			break;	
		
		case TEMPLATE_2:
			hint_template2.resize(icon_W, 1);
			break;

		case TEMPLATE_3:
			hint_template3.resize(icon_W, 1);
			break;

		case TEMPLATE_4:
			hint_template4.resize(icon_W, 1);
			break;
		}
	}
	//////////////////////////////////////////////


	//////////////////////////////////////////////
	void clearButton(){
		// Turns every tool button off. Reform is set to status 2 rather than 0; checkButton later
		// sets it to 0 when the structure has objects and no brackets. Grid and hint are not
		// touched, so the toggles keep their state.
		graphicButton[No_UNDO].setStatus(0);
		graphicButton[No_DRAW].setStatus(0);
		graphicButton[No_ERASE].setStatus(0);
		graphicButton[No_BRACKET].setStatus(0);
		graphicButton[No_LABEL].setStatus(0);
		graphicButton[No_SWAP].setStatus(0);
		graphicButton[No_REFORM].setStatus(2);
		graphicButton[No_TEMPLATE_1].setStatus(0);
		graphicButton[No_TEMPLATE_2].setStatus(0);
		graphicButton[No_TEMPLATE_3].setStatus(0);
		graphicButton[No_TEMPLATE_4].setStatus(0);
		graphicButton[No_CHAIN].setStatus(0);

 		graphicButton2[No_SELECT].setStatus(0);
	}
	//end of clearButton

	static String prevGlycanStruct = null;
	/**
	 * prevGlycanStruct on the line above is static and so shared by every panel instance; it holds
	 * the KCF text last saved or opened. Saving is needed when something is drawn and that text
	 * differs from the current description, or when no text is stored at all, which is what
	 * updateDatam leaves.
	 */
	public boolean isSavingNeeded(){
		if(hasDrawnObject()){
			if(prevGlycanStruct == null){
				return true;
			}else if(!prevGlycanStruct.equals(describeGlycan())){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * With allow_multi false, no objects means nothing drawn; with allow_bracket false, any
	 * bracket means nothing drawn, so while that flag is false a structure with brackets is not
	 * flagged for saving.
	 */
	public boolean hasDrawnObject(){
		if(!allow_multi && reaction.objectNum() < 1 ){
			return false;
		}
		if(!allow_bracket && reaction.bracketNum() > 0){
			return false;
		}
		return true;
	}

	/**
	 * Derives button state from the data rather than from clicks: reform gets status 2 when there
	 * are brackets or no objects and 0 otherwise, then the button for editmode.operation is lit.
	 */
	public void checkButton(){
		if(reaction.bracketNum() > 0 || reaction.objectNum() == 0){
			graphicButton[No_REFORM].setStatus(2);
		}else{
			graphicButton[No_REFORM].setStatus(0);
		}

		switch(editmode.operation){
		case 1:
			graphicButton[No_DRAW].setStatus(1);
			break;
		case 2:
			graphicButton[No_ERASE].setStatus(1);
			break;
		case 3:
			graphicButton2[No_SELECT].setStatus(1);
			break;
		case 4:
			graphicButton[No_LABEL].setStatus(1);   
			break;
		case 8:
			graphicButton[No_BRACKET].setStatus(1);
			break;
		case 9:
			graphicButton[No_CHAIN].setStatus(1);
			break;
		case 11:
			graphicButton[No_TEMPLATE_1].setStatus(1);
			break;
		case 12:
			graphicButton[No_TEMPLATE_2].setStatus(1);
			break;

		case 13: 
			graphicButton[No_TEMPLATE_3].setStatus(1);
			break;
			
		case 14:
			graphicButton[No_TEMPLATE_4].setStatus(1);
			break;
		}
	}

	public void alertCB(int alertid, int buttonid){
	}
	public void valuechangeCB(int id,Checkbox box){
	}

	AlertDialog alertDialog = null;
	int answer_dialog = 0;
	/**
	 * Any menu command relights the tool buttons to match the current operation; false is returned
	 * in every case.
	 */
	public boolean menuCB(int id){
		clearButton();
		canvas.repaint(); 
		checkButton();
		return false;
	}
	public boolean isEdit(){
		return editmode.flag_edit;
	}

	public boolean changeCB(int id){
		return false;
	}


	/**
	 * Builds the left toolbar: a 2 by 2 grid of draw-mode buttons on top, and below it a
	 * null-layout panel whose tool buttons are placed by absolute coordinates in two columns.
	 */
	private Panel createButtonPanel(){
		Panel button_panel;
    int offset = 0;
    //create DRAW MODE panel
    Panel template_bar = new Panel(new BorderLayout());
    Color bgColor = new Color(0xdd,0xdd,0xdd);
    Panel dummypanel = new Panel();
    dummypanel.setBackground(bgColor);
    template_bar.setBackground(bgColor);
    dummypanel.setLayout(new FlowLayout(FlowLayout.LEFT, frame_margin, frame_margin));
    Image[] draw_mode_img1= new Image[3];
    Image[] draw_mode_img2= new Image[3];
    Image[] draw_mode_img3= new Image[3];
    Image[] draw_mode_img4= new Image[3];
    int icon_mode_W = 23;
    int icon_mode_H = 23;
    // Only the first draw-mode button has an action, TO_MOL; the other three get NO_ACTION. Each
    // uses one image for all three states.
    GraphicButton drawModeButton[] = new GraphicButton[4];
    Panel dummypanel2 = new Panel();
    dummypanel2.setLayout(new GridLayout(2,2,0,0));
    // TO_MOL button
    try{
        draw_mode_img1[0]= getImage("/etc/glycan/images/mode_glycan-1.gif");
        draw_mode_img1[1]= draw_mode_img1[0];
        draw_mode_img1[2]= draw_mode_img1[0];
    }catch(Exception e){
        System.out.println("Can not find icon image of \"DRAW MODE\".");
    }
    drawModeButton[0] = new GraphicButton(icon_mode_W,icon_mode_H,draw_mode_img1,TO_MOL,this);
    dummypanel2.add(drawModeButton[0]);
    try{
        draw_mode_img2[0]= getImage("/etc/glycan/images/mode_glycan-2.gif");
        draw_mode_img2[1]= draw_mode_img2[0];
        draw_mode_img2[2]= draw_mode_img2[0];
    }catch(Exception e){
        System.out.println("Can not find icon image of \"DRAW MODE\".");
    }
    drawModeButton[1] = new GraphicButton(icon_mode_W,icon_mode_H,draw_mode_img2,NO_ACTION,this);
    dummypanel2.add(drawModeButton[1]);
    try{
        draw_mode_img3[0]= getImage("/etc/glycan/images/mode_glycan-3.gif");
        draw_mode_img3[1]= draw_mode_img3[0];
        draw_mode_img3[2]= draw_mode_img3[0];
    }catch(Exception e){
        System.out.println("Can not find icon image of \"DRAW MODE\".");
    }
    drawModeButton[2] = new GraphicButton(icon_mode_W,icon_mode_H,draw_mode_img3,NO_ACTION,this);
    dummypanel2.add(drawModeButton[2]);
    try{
        draw_mode_img4[0]= getImage("/etc/glycan/images/mode_glycan-4.gif");
        draw_mode_img4[1]= draw_mode_img4[0];
        draw_mode_img4[2]= draw_mode_img4[0];
    }catch(Exception e){
        System.out.println("Can not find icon image of \"DRAW MODE\".");
    }
    drawModeButton[3] = new GraphicButton(icon_mode_W,icon_mode_H,draw_mode_img4,NO_ACTION,this);
    dummypanel2.add(drawModeButton[3]);
    dummypanel.add(dummypanel2,BorderLayout.CENTER);
    template_bar.add(dummypanel,BorderLayout.NORTH);   
    // create DRAW button panel
	  button_panel = new Panel(null);

    // offset is the y of the current row. Each row gets a left button at x = frame_margin and a
    // right one at frame_margin + icon_W, and offset grows by icon_H after the right one. With
    // margin 3 and icons of 23, rows start at y 3, 26, 49 and so on.
    offset += frame_margin;
	  add_template1(button_panel,offset,0);
	  add_select(button_panel,offset,icon_W); offset += icon_H;
    add_chain(button_panel,offset,0);
	  add_erace(button_panel,offset,icon_W); offset += icon_H;
	  add_template4(button_panel,offset,0);
	  add_label(button_panel,offset,icon_W); offset += icon_H;
	  add_template2(button_panel,offset,0);
	  add_edge(button_panel,offset,icon_W); offset += icon_H;
	  add_template3(button_panel,offset,0);
    add_bracket(button_panel,offset,icon_W); offset += icon_H;
	  // Undo sits alone in the right column of its row; the two 6-pixel additions around the grid
	  // rows separate the groups.
	  add_undo(button_panel,offset,icon_W); offset += icon_H;
    offset += 6;
    add_grid(button_panel,offset,0);
    add_reform(button_panel,offset,icon_W); offset += icon_H;
    add_hint(button_panel,offset,0);
    add_swap(button_panel,offset,icon_W); offset += icon_H;
	  offset += 6;

	  // Sized to two icon widths plus a margin on each side.
	  button_panel.resize(icon_W*2 + frame_margin*2, 300);
        
    template_bar.add(button_panel,BorderLayout.CENTER);
	  return template_bar;
	}
	//end of createButtonPanel

	private void add_undo(Panel button_panel, int offset, int offset2){
		// Each add_ method follows one pattern: load three images, create the button with its
		// action ID at its slot, place it at (frame_margin + offset2, offset), and add a hint
		// panel just below the icon with height 1, which mouseIn grows and mouseOut shrinks. The
		// last GraphicButton argument is false for undo, reform and the align buttons and true for
		// the tools and toggles.
		undo_img[0] = getImage("/etc/glycan/images/undo.gif");
		undo_img[1] = getImage("/etc/glycan/images/undo_r.gif");
		undo_img[2] = getImage("/etc/glycan/images/undo_m.gif");
		// The button is icon_H - 1 tall, so the hint strip at offset + icon_H - 1 sits directly
		// under it.
		graphicButton[No_UNDO] = new GraphicButton(icon_W,icon_H-1,undo_img,UNDO,this,false);

		button_panel.add(graphicButton[No_UNDO]);
		graphicButton[No_UNDO].move(frame_margin + offset2 , offset);
		graphicButton[No_UNDO].resize(icon_W,icon_H-1);

		hint_undo = new Panel();
		hint_undo.setLayout(new FlowLayout(FlowLayout.CENTER,1,1));
		hint_undo.setBackground(Color.black);
		label_undo = new Label(" Undo    ");
		label_undo.setFont(hint_font);
		label_undo.setBackground(hint_bg);
		hint_undo.add(label_undo);
		button_panel.add(hint_undo);
		hint_undo.move(frame_margin + offset2, offset + icon_H-1);
		hint_undo.resize(icon_W,1);
	}
	//end of add_undo

	private void add_select(Panel button_panel, int offset, int offset2){
		// The select button is a GraphicButton2 with six images, so it can show either the
		// rectangle or the lasso variant.
		select_img[0] = getImage("/etc/glycan/images/select.gif");
		select_img[1] = getImage("/etc/glycan/images/select_r.gif");
		select_img[2] = getImage("/etc/glycan/images/select_m.gif");
		select_img[3] = getImage("/etc/glycan/images/lasso.gif");
		select_img[4] = getImage("/etc/glycan/images/lasso_r.gif");
		select_img[5] = getImage("/etc/glycan/images/lasso_m.gif");
		graphicButton2[No_SELECT] = new GraphicButton2(icon_W,icon_H-1,select_img,SELECT,this);

		button_panel.add(graphicButton2[No_SELECT]);
		graphicButton2[No_SELECT].move(frame_margin + offset2, offset);
		graphicButton2[No_SELECT].resize(icon_W,icon_H-1);
		hint_select = new Panel();
		hint_select.setLayout(new FlowLayout(FlowLayout.CENTER,1,1));
		hint_select.setBackground(Color.black);

		// The text of label_select is changed at mouseIn().
		label_select = new Label(" Select : Rectangle");
		label_select.setFont(hint_font);
		label_select.setBackground(hint_bg);
		hint_select.add(label_select);
		button_panel.add(hint_select);
		hint_select.move(frame_margin + offset2, offset + icon_H - 1);
		hint_select.resize(icon_W,1);
	}
	//end of add_select


	private void add_edge(Panel button_panel, int offset, int offset2){
		draw_img[0] = getImage("/etc/glycan/images/edge.gif");
		draw_img[1] = getImage("/etc/glycan/images/edge_r.gif");
		draw_img[2] = getImage("/etc/glycan/images/edge_m.gif");
		graphicButton[No_DRAW] = new GraphicButton(icon_W,icon_H-1,draw_img,DRAW,this,true);

		button_panel.add(graphicButton[No_DRAW]);
		graphicButton[No_DRAW].move(frame_margin + offset2, offset);
		graphicButton[No_DRAW].resize(icon_W,icon_H-1);
		hint_draw = new Panel();
		hint_draw.setLayout(new FlowLayout(FlowLayout.CENTER,1,1));
		hint_draw.setBackground(Color.black);
		label_draw = new Label(" Edge    ");
		label_draw.setFont(hint_font);
		label_draw.setBackground(hint_bg);
		hint_draw.add(label_draw);
		button_panel.add(hint_draw);
		hint_draw.move(frame_margin + offset2, offset + icon_H - 1);
		hint_draw.resize(icon_W,1);
	}//end of add_edge


	private void add_erace(Panel button_panel,int offset, int offset2){

		erase_img[0] = getImage("/etc/glycan/images/erase.gif");
		erase_img[1] = getImage("/etc/glycan/images/erase_r.gif");
		erase_img[2] = getImage("/etc/glycan/images/erase_m.gif");
		graphicButton[No_ERASE] = new GraphicButton(icon_W,icon_H-1,erase_img,ERASE,this,true);

		button_panel.add(graphicButton[No_ERASE]);
		graphicButton[No_ERASE].move(frame_margin + offset2, offset);
		graphicButton[No_ERASE].resize(icon_W,icon_H-1);
		hint_erase = new Panel();
		hint_erase.setLayout(new FlowLayout(FlowLayout.CENTER,1,1));
		hint_erase.setBackground(Color.black);
		label_erase = new Label(" Erase   ");
		label_erase.setFont(hint_font);
		label_erase.setBackground(hint_bg);
		hint_erase.add(label_erase);
		button_panel.add(hint_erase);
		hint_erase.move(frame_margin + offset2, offset + icon_H - 1);
		hint_erase.resize(icon_W,1);
	}//end of add_erace

	private void add_bracket(Panel button_panel, int offset, int offset2){

		bracket_img[0] = getImage("/etc/glycan/images/bracket.gif");
		bracket_img[1] = getImage("/etc/glycan/images/bracket_r.gif");
		bracket_img[2] = getImage("/etc/glycan/images/bracket_m.gif");
		// Created icon_H tall, then resized to icon_H - 1 like the other buttons.
		graphicButton[No_BRACKET] = new GraphicButton(icon_W,icon_H,bracket_img,BRACKET,this,true);

		button_panel.add(graphicButton[No_BRACKET]);
		graphicButton[No_BRACKET].move(frame_margin + offset2, offset);
		graphicButton[No_BRACKET].resize(icon_W,icon_H-1);
		hint_bracket = new Panel();
		hint_bracket.setLayout(new FlowLayout(FlowLayout.CENTER,1,1));
		hint_bracket.setBackground(Color.black);
		label_bracket = new Label(" Bracket ");
		label_bracket.setFont(hint_font);
		label_bracket.setBackground(hint_bg);
		hint_bracket.add(label_bracket);
		button_panel.add(hint_bracket);
		hint_bracket.move(frame_margin + offset2, offset + icon_H - 1);
		hint_bracket.resize(icon_W,1);
	}
	//end of add_bracket()


	private void add_label(Panel button_panel, int offset, int offset2){

		label_img[0] = getImage("/etc/glycan/images/label.gif");
		label_img[1] = getImage("/etc/glycan/images/label_r.gif");
		label_img[2] = getImage("/etc/glycan/images/label_m.gif");
		graphicButton[No_LABEL] = new GraphicButton(icon_W,icon_H-1,label_img,LABEL,this,true);

		button_panel.add(graphicButton[No_LABEL]);
		graphicButton[No_LABEL].move(frame_margin + offset2, offset);
		graphicButton[No_LABEL].resize(icon_W,icon_H-1);
		hint_label = new Panel();
		hint_label.setLayout(new FlowLayout(FlowLayout.CENTER,1,1));
		hint_label.setBackground(Color.black);

		label_label = new Label(" Node    ");
		label_label.setFont(hint_font);
		label_label.setBackground(hint_bg);
		hint_label.add(label_label);
		button_panel.add(hint_label);
		hint_label.move(frame_margin + offset2, offset + icon_H - 1);
		hint_label.resize(icon_W,1);
	}
	//end of add_label()


	private void add_swap(Panel button_panel, int offset, int offset2){
		swap_img[0] = getImage("/etc/glycan/images/swap-blanch.gif");
		swap_img[1] = getImage("/etc/glycan/images/swap-blanch_r.gif");
		swap_img[2] = getImage("/etc/glycan/images/swap-blanch_m.gif");
		graphicButton[No_SWAP] = new GraphicButton(icon_W,icon_H-1,swap_img,SWAP,this,true);

		button_panel.add(graphicButton[No_SWAP]);
		graphicButton[No_SWAP].move(frame_margin + offset2, offset);
		graphicButton[No_SWAP].resize(icon_W,icon_H-1);
		hint_swap = new Panel();
		hint_swap.setLayout(new FlowLayout(FlowLayout.CENTER,1,1));
		hint_swap.setBackground(Color.black);
		label_swap = new Label(" Swap    ");
		label_swap.setFont(hint_font);
		label_swap.setBackground(hint_bg);
		hint_swap.add(label_swap);
		button_panel.add(hint_swap);
		hint_swap.move(frame_margin + offset2, offset + icon_H - 1);
		hint_swap.resize(icon_W,1);
	}
	//end of add_swap


	private void add_reform(Panel button_panel, int offset, int offset2){

		reform_img[0] = getImage("/etc/glycan/images/reform.gif");
		reform_img[1] = getImage("/etc/glycan/images/reform_r.gif");
		reform_img[2] = getImage("/etc/glycan/images/reform_m.gif");
		graphicButton[No_REFORM] = new GraphicButton(icon_W,icon_H-1,reform_img,REFORM,this,false);

		button_panel.add(graphicButton[No_REFORM]);
		graphicButton[No_REFORM].move(frame_margin + offset2, offset);
		graphicButton[No_REFORM].resize(icon_W,icon_H-1);
		hint_reform = new Panel();
		hint_reform.setLayout(new FlowLayout(FlowLayout.CENTER,1,1));
		hint_reform.setBackground(Color.black);
		label_reform = new Label(" Reform ");
		label_reform.setFont(hint_font);
		label_reform.setBackground(hint_bg);
		hint_reform.add(label_reform);
		button_panel.add(hint_reform);
		hint_reform.move(frame_margin + offset2, offset + icon_H - 1);
		hint_reform.resize(icon_W,1);
	}//end of add_reform()


	/**
	 * Places the vertical-align and vertical-spacing buttons side by side on one row with their
	 * hints below; unlike the other add_ methods it takes no column offset.
	 */
	private void add_arrange2(Panel button_panel, int offset){
		align_c_img[0] = getImage("/etc/glycan/images/align_center.gif");
		align_c_img[1] = getImage("/etc/glycan/images/align_center_r.gif");
		align_c_img[2] = getImage("/etc/glycan/images/align_center_m.gif");
		graphicButton[No_ALIGN_C] = new GraphicButton(icon_W,icon_H-1,align_c_img,ALIGN_C,this,false);

		button_panel.add(graphicButton[No_ALIGN_C]);
		graphicButton[No_ALIGN_C].move(frame_margin, offset);
		graphicButton[No_ALIGN_C].resize(icon_W,icon_H-1);
		hint_align_c = new Panel();
		hint_align_c.setLayout(new FlowLayout(FlowLayout.CENTER,1,1));
		hint_align_c.setBackground(Color.black);
		label_align_c = new Label(" Valign ");
		label_align_c.setFont(hint_font);
		label_align_c.setBackground(hint_bg);
		hint_align_c.add(label_align_c);
		button_panel.add(hint_align_c);
		hint_align_c.move(frame_margin, offset + icon_H - 1);
		hint_align_c.resize(icon_W,1);

		arrange_v_img[0] = getImage("/etc/glycan/images/arrange_vertical.gif");
		arrange_v_img[1] = getImage("/etc/glycan/images/arrange_vertical_r.gif");
		arrange_v_img[2] = getImage("/etc/glycan/images/arrange_vertical_m.gif");
		graphicButton[No_ARRANGE_V] = new GraphicButton(icon_W,icon_H-1,arrange_v_img,ARRANGE_V,this,false);

		button_panel.add(graphicButton[No_ARRANGE_V]);
		graphicButton[No_ARRANGE_V].move(frame_margin + icon_W, offset);
		graphicButton[No_ARRANGE_V].resize(icon_W,icon_H-1);
		hint_arrange_v = new Panel();
		hint_arrange_v.setLayout(new FlowLayout(FlowLayout.CENTER,1,1));
		hint_arrange_v.setBackground(Color.black);
		label_arrange_v = new Label(" Vequal ");
		label_arrange_v.setFont(hint_font);
		label_arrange_v.setBackground(hint_bg);
		hint_arrange_v.add(label_arrange_v);
		button_panel.add(hint_arrange_v);
		hint_arrange_v.move(frame_margin + icon_W, offset + icon_H - 1);
		hint_arrange_v.resize(icon_W,1);

	}//end of add_arrange2()


	/**
	 * Places the horizontal-align and horizontal-spacing buttons side by side on one row with
	 * their hints below.
	 */
	private void add_arrange1(Panel button_panel, int offset){
		align_m_img[0] = getImage("/etc/glycan/images/align_middle.gif");
		align_m_img[1] = getImage("/etc/glycan/images/align_middle_r.gif");
		align_m_img[2] = getImage("/etc/glycan/images/align_middle_m.gif");
		graphicButton[No_ALIGN_M] = new GraphicButton(icon_W,icon_H-1,align_m_img,ALIGN_M,this,false);

		button_panel.add(graphicButton[No_ALIGN_M]);
		graphicButton[No_ALIGN_M].move(frame_margin, offset);
		graphicButton[No_ALIGN_M].resize(icon_W,icon_H-1);
		hint_align_m = new Panel();
		hint_align_m.setLayout(new FlowLayout(FlowLayout.CENTER,1,1));
		hint_align_m.setBackground(Color.black);
		label_align_m = new Label(" Halign ");
		label_align_m.setFont(hint_font);
		label_align_m.setBackground(hint_bg);
		hint_align_m.add(label_align_m);
		button_panel.add(hint_align_m);
		hint_align_m.move(frame_margin, offset + icon_H - 1);
		hint_align_m.resize(icon_W,1);

		arrange_h_img[0] = getImage("/etc/glycan/images/arrange_horizontal.gif");
		arrange_h_img[1] = getImage("/etc/glycan/images/arrange_horizontal_r.gif");
		arrange_h_img[2] = getImage("/etc/glycan/images/arrange_horizontal_m.gif");
		graphicButton[No_ARRANGE_H] = new GraphicButton(icon_W,icon_H-1,arrange_h_img,ARRANGE_H,this,false);

		button_panel.add(graphicButton[No_ARRANGE_H]);
		graphicButton[No_ARRANGE_H].move(frame_margin + icon_W, offset);
		graphicButton[No_ARRANGE_H].resize(icon_W,icon_H-1);
		hint_arrange_h = new Panel();
		hint_arrange_h.setLayout(new FlowLayout(FlowLayout.CENTER,1,1));
		hint_arrange_h.setBackground(Color.black);
		label_arrange_h = new Label(" Hequal ");
		label_arrange_h.setFont(hint_font);
		label_arrange_h.setBackground(hint_bg);
		hint_arrange_h.add(label_arrange_h);
		button_panel.add(hint_arrange_h);
		hint_arrange_h.move(frame_margin + icon_W, offset + icon_H - 1);
		hint_arrange_h.resize(icon_W,1);

	}//end of add_arrange1()


	private void add_grid(Panel button_panel, int offset, int offset2){
		grid_img[0] = getImage("/etc/glycan/images/grid.gif");
		grid_img[1] = getImage("/etc/glycan/images/grid_r.gif");
		grid_img[2] = getImage("/etc/glycan/images/grid_m.gif");
		graphicButton[No_GRID] = new GraphicButton(icon_W,icon_H-1,grid_img,GRID,this,true);

		button_panel.add(graphicButton[No_GRID]);
		graphicButton[No_GRID].move(frame_margin + offset2, offset);
		graphicButton[No_GRID].resize(icon_W,icon_H-1);
		hint_grid = new Panel();
		hint_grid.setLayout(new FlowLayout(FlowLayout.CENTER,1,1));
		hint_grid.setBackground(Color.black);
		label_grid = new Label(" Grid    ");
		label_grid.setFont(hint_font);
		label_grid.setBackground(hint_bg);
		hint_grid.add(label_grid);
		button_panel.add(hint_grid);
		hint_grid.move(frame_margin + offset2, offset + icon_H - 1);
		hint_grid.resize(icon_W,1);
	}//end of add_grid()


	private void add_hint(Panel button_panel, int offset, int offset2){
		hint_img[0] = getImage("/etc/glycan/images/hint.gif");
		hint_img[1] = getImage("/etc/glycan/images/hint_r.gif");
		hint_img[2] = getImage("/etc/glycan/images/hint_m.gif");
		graphicButton[No_HINT] = new GraphicButton(icon_W,icon_H-1,hint_img,HINT,this,true);

		button_panel.add(graphicButton[No_HINT]);
		graphicButton[No_HINT].move(frame_margin + offset2, offset);
		graphicButton[No_HINT].resize(icon_W,icon_H-1);
		hint_hint = new Panel();
		hint_hint.setLayout(new FlowLayout(FlowLayout.CENTER,1,1));
		hint_hint.setBackground(Color.black);
		label_hint = new Label(" Hint    ");
		label_hint.setFont(hint_font);
		label_hint.setBackground(hint_bg);
		hint_hint.add(label_hint);
		button_panel.add(hint_hint);
		hint_hint.move(frame_margin + offset2, offset + icon_H - 1);
		hint_hint.resize(icon_W,1);
	}//end of add_hint()


	private void add_template4(Panel button_panel, int offset, int offset2){
		template4_img[0] = getImage("/etc/glycan/images/gt.gif");
		template4_img[1] = getImage("/etc/glycan/images/gt_r.gif");
		template4_img[2] = getImage("/etc/glycan/images/gt_m.gif");
		graphicButton[No_TEMPLATE_4] = new GraphicButton(icon_W,icon_H-1,template4_img,TEMPLATE_4,this,true);

		button_panel.add(graphicButton[No_TEMPLATE_4]);
		graphicButton[No_TEMPLATE_4].move(frame_margin + offset2, offset);
		graphicButton[No_TEMPLATE_4].resize(icon_W,icon_H-1);
		hint_template4 = new Panel();
		hint_template4.setLayout(new FlowLayout(FlowLayout.CENTER,1,1));
		hint_template4.setBackground(Color.black);
		label_template4 = new Label(" Template4    ");
		label_template4.setFont(hint_font);
		label_template4.setBackground(hint_bg);
		hint_template4.add(label_template4);
		button_panel.add(hint_template4);
		hint_template4.move(frame_margin + offset2, offset + icon_H - 1);
		hint_template4.resize(icon_W,1);
	}//end of add_template4()
	
	/**
	 * Template buttons 1 to 4 select edit operations 11 to 14 through activateCB.
	 */
	private void add_template1(Panel button_panel, int offset, int offset2){
		template1_img[0] = getImage("/etc/glycan/images/dumbbell.gif");
		template1_img[1] = getImage("/etc/glycan/images/dumbbell_r.gif");
		template1_img[2] = getImage("/etc/glycan/images/dumbbell_m.gif");
		graphicButton[No_TEMPLATE_1] = new GraphicButton(icon_W,icon_H-1,template1_img,TEMPLATE_1,this,true);

		button_panel.add(graphicButton[No_TEMPLATE_1]);
		graphicButton[No_TEMPLATE_1].move(frame_margin + offset2, offset);
		graphicButton[No_TEMPLATE_1].resize(icon_W,icon_H-1);
		hint_template1 = new Panel();
		hint_template1.setLayout(new FlowLayout(FlowLayout.CENTER,1,1));
		hint_template1.setBackground(Color.black);
		label_template1 = new Label(" Template1    ");
		label_template1.setFont(hint_font);
		label_template1.setBackground(hint_bg);
		hint_template1.add(label_template1);
		button_panel.add(hint_template1);
		hint_template1.move(frame_margin + offset2, offset + icon_H - 1);
		hint_template1.resize(icon_W,1);
	}//end of add_template1()
	
	private void add_template2(Panel button_panel, int offset, int offset2){
		template2_img[0] = getImage("/etc/glycan/images/twindent.gif");
		template2_img[1] = getImage("/etc/glycan/images/twindent_r.gif");
		template2_img[2] = getImage("/etc/glycan/images/twindent_m.gif");
		graphicButton[No_TEMPLATE_2] = new GraphicButton(icon_W,icon_H-1,template2_img,TEMPLATE_2,this,true);

		button_panel.add(graphicButton[No_TEMPLATE_2]);
		graphicButton[No_TEMPLATE_2].move(frame_margin + offset2, offset);
		graphicButton[No_TEMPLATE_2].resize(icon_W,icon_H-1);
		hint_template2 = new Panel();
		hint_template2.setLayout(new FlowLayout(FlowLayout.CENTER,1,1));
		hint_template2.setBackground(Color.black);
		label_template2 = new Label(" Template2    ");
		label_template2.setFont(hint_font);
		label_template2.setBackground(hint_bg);
		hint_template2.add(label_template2);
		button_panel.add(hint_template2);
		hint_template2.move(frame_margin + offset2, offset + icon_H - 1);
		hint_template2.resize(icon_W,1);
	}//end of add_template2()

	
	private void add_chain(Panel button_panel, int offset, int offset2){
		chain_img[0] = getImage("/etc/glycan/images/chain.gif");
		chain_img[1] = getImage("/etc/glycan/images/chain_r.gif");
		chain_img[2] = getImage("/etc/glycan/images/chain_m.gif");
		graphicButton[No_CHAIN] = 
      new GraphicButton(icon_W,icon_H-1,chain_img,CHAIN,this,true);

		button_panel.add(graphicButton[No_CHAIN]);
		graphicButton[No_CHAIN].move(frame_margin + offset2, offset);
		graphicButton[No_CHAIN].resize(icon_W,icon_H-1);
		hint_chain = new Panel();
		hint_chain.setLayout(new FlowLayout(FlowLayout.CENTER,1,1));
		hint_chain.setBackground(Color.black);

		label_chain = new Label(" Chain   ");
		label_chain.setFont(hint_font);
		label_chain.setBackground(hint_bg);
		hint_chain.add(label_chain);
		button_panel.add(hint_chain);
		hint_chain.move(frame_margin + offset2, offset + icon_H - 1);
		hint_chain.resize(icon_W,1);
	}//end of add_chain()

	private void add_template3(Panel button_panel, int offset, int offset2){
		template3_img[0] = getImage("/etc/glycan/images/trident.gif");
		template3_img[1] = getImage("/etc/glycan/images/trident_r.gif");
		template3_img[2] = getImage("/etc/glycan/images/trident_m.gif");
		graphicButton[No_TEMPLATE_3] = new GraphicButton(icon_W,icon_H-1,template3_img,TEMPLATE_3,this,true);

		button_panel.add(graphicButton[No_TEMPLATE_3]);
		graphicButton[No_TEMPLATE_3].move(frame_margin + offset2, offset);
		graphicButton[No_TEMPLATE_3].resize(icon_W,icon_H-1);
		hint_template3 = new Panel();
		hint_template3.setLayout(new FlowLayout(FlowLayout.CENTER,1,1));
		hint_template3.setBackground(Color.black);
		label_template3 = new Label(" Template3     ");
		label_template3.setFont(hint_font);
		label_template3.setBackground(hint_bg);
		hint_template3.add(label_template3);
		button_panel.add(hint_template3);
		hint_template3.move(frame_margin + offset2, offset + icon_H - 1);
		hint_template3.resize(icon_W,1);
	}//end of add_template3()
//////////////////////////////////////////////////// buttons finish

	public synchronized void init(){
		// size() is read before any child exists, so width and height are whatever the panel has
		// when the constructor calls init.
		Dimension d = size();
		applet_width = d.width;
		applet_height = d.height;

		scrollwidth = 20;
		// editmode is created before the canvas, which receives it, and before the buttons, whose
		// handlers all reach through it; hints start on, the grid off and select_mode 1, the
		// rectangle.
		editmode = new EditMode();
		editmode.gridmode = false;
		editmode.hintmode = true;
		editmode.select_mode = 1;
		setLayout(new BorderLayout());
		setBackground(Color.white);

    // initialize the ini_file.
		readIni(whoamI()) ;
		// readIni on the line above hands the ini file name to DEBT.init before any DEBT.pref
		// lookup below, so it has to come first.
		readGlycanTemplate();
		readEdgeTemplate();

		Panel sp = new Panel(new BorderLayout());
		hscroll = new Scrollbar(Scrollbar.HORIZONTAL);
		vscroll = new Scrollbar(Scrollbar.VERTICAL);
		canvas = new GlycanCanvas(this,editmode);
		sp.add(canvas,BorderLayout.CENTER);
		sp.add(vscroll, BorderLayout.EAST);
		sp.add(hscroll,BorderLayout.SOUTH);

		// The canvas display scale comes from the GRID_SPACING preference.
		canvas.setDispScale(Integer.parseInt(DEBT.pref.get("GRID_SPACING")));

    add(sp, BorderLayout.CENTER);

		// Font preferences store an index into DEBT.FONT_NAMES plus size and style numbers;
		// adjustCoordinate measures unit labels with lFont and bracket labels with bFont.
		String fName = DEBT.FONT_NAMES[Integer.parseInt(DEBT.pref.get("NODE_FONT"))];
		int fSize = Integer.parseInt(DEBT.pref.get("NODE_SIZE"));
		int fStyle = Integer.parseInt(DEBT.pref.get("NODE_STYLE"));
		lFont = new Font(fName, fStyle, fSize);

		fName = DEBT.FONT_NAMES[Integer.parseInt(DEBT.pref.get("BRACKET_FONT"))];
		fSize = Integer.parseInt(DEBT.pref.get("BRACKET_SIZE"));
		fStyle = Integer.parseInt(DEBT.pref.get("BRACKET_STYLE"));
		bFont = new Font(fName, fStyle, fSize);

		Panel button_panel = createButtonPanel();
		add(button_panel, BorderLayout.WEST);

		// clearParameter empties pTable, so the updateDatam call that follows finds no entry or
		// structure and starts a blank, untitled canvas with the edge tool.
		clearParameter();
		///update data
		updateDatam();
	}
	//end of init
	/**

	This method initializes the datasets for the editor (and reloads the data)
	 */
	public void updateDatam(){
		// Reloads from pTable: the title is the entry parameter, with Public or Private appended
		// for staff when public_flag is present ("1" means Public), and the structure parameter is
		// parsed. prevGlycanStruct becomes null, so anything drawn afterwards counts as unsaved.
		String title = "";
    editmode.save_file = "";
    prevGlycanStruct = null;
		String _entryID = getParameter("entry");
		if(_entryID != null){
			String _public_flag = getParameter("public_flag");
			if(KegFrame.FORSTAFF && _public_flag != null){
				title = _entryID + " " + (_public_flag.equals("1")? "Public" :"Private");
			}else{
				title = _entryID;
			}
		}else{
			title = "";
		}
		setTitle(title);
		String _structure = getParameter("structure");
		updateDatam(_structure);
	}//end of updateDatam

	/**
	 * Parses the text into a fresh Reaction and uses the empty one when the text is null or
	 * parsing returns null. After placement the select tool is chosen when the result has objects
	 * and the edge tool otherwise; reform, grid and hint buttons are set to 2, off and on.
	 */
	public void updateDatam(String _structure){
		Reaction _reaction = new Reaction();
		if(_structure != null){
			Reaction _reactionTMP = interpreteGlycan(_structure,_reaction);
			if(_reactionTMP != null){
				_reaction = _reactionTMP;
			}
		}
		if(_reaction != null){
			_reaction.refine();
			if(!reaction_mode){
				_reaction.setNoCategoryAll();
			}
			adjustCoordinate(_reaction);
			setReaction(_reaction);
		}

		clearButton();
		if(reaction.objectNum() > 0 ){
			graphicButton2[0].setStatus(1);
			editmode.operation = 3;
		}else{
			graphicButton[1].setStatus(1);
			editmode.operation = 1;
		}
		graphicButton[No_REFORM].setStatus(2);
		graphicButton[No_GRID].setStatus(0);
		graphicButton[No_HINT].setStatus(1);

		canvas.setConteiner(reaction);
		checkButton();
		canvas.cancelUnitLabel();
	}

	//////////////////////////////////////////////////////////////////////////////////////////

	private Hashtable pTable = new Hashtable();
	/**
	 * Export types accepted by exportFile; both LINUCS types write .linucs text and differ only in
	 * indentation, and IMAGE_PNG writes a PNG image.
	 */
	public static final String EXPORTTYPE_LINUCS = "LINUCS";
	public static final String EXPORTTYPE_LINUCS_INDENT = "LINUCS_INDENT";
	public static final String EXPORTTYPE_IMAGE_PNG = "IMAGE_PNG";

	/**
	 * Looks up pTable, which the constructor also hands to the two database services.
	 */
	private String getParameter(String key){
		return (String)pTable.get(key);
	}

	private void setParameter(String key,String value){
		pTable.put(key,value);
	}

	/**
	 * Resets the remembered save path and saved text along with the parameters, so the next plain
	 * save asks for a file name.
	 */
	private void clearParameter(){
		editmode.save_file = "";
		prevGlycanStruct = "";
		pTable.clear();
	}

	/**
	 * Saves the structure as KCF text and returns true only when the file was written. as_flag
	 * forces the file dialog; otherwise the dialog appears only when there is no remembered path.
	 * Each early exit sets both bracket warnings again so they are asked next time.
	 */
	public boolean saveFile(boolean as_flag){
		canvas.cancelUnitLabel();
		reaction.centering(editmode.getScale());
		// This first check asks the bracket questions and turns the flags off; getGlycan below
		// calls it again, passes silently, and then sets the flags again.
		if(!confirmWarningThing()){
			warningFlag1 = true;
			warningFlag2 = true;
			return false;
		}

    FileDialog filedialog = null;
		String filename = null;
		String dirname = null;
		boolean rc = false;
		if(as_flag){ 
			filedialog = new FileDialog(kegF,"",FileDialog.SAVE);
			// When nothing has been saved yet, the dialog suggests the entry name plus .kcf.
			if(editmode.save_file.length() == 0 && getParameter("entry") != null && getParameter("entry").length() != 0){
				filedialog.setFile(getParameter("entry") + ".kcf");
			}
			filedialog.show();
			filename = filedialog.getFile();
			dirname = filedialog.getDirectory();
		}else if(editmode.save_file.length() == 0){
			filedialog = new FileDialog(kegF,"",FileDialog.SAVE);
			if(editmode.save_file.length() == 0 && getParameter("entry") != null && getParameter("entry").length() != 0){
				filedialog.setFile(getParameter("entry") + ".kcf");
			}
			filedialog.show();
			filename = filedialog.getFile();
			dirname = filedialog.getDirectory();
		}else{
			filename = editmode.save_file;
			// save_file holds the path of the earlier save, used as it is, so no directory is
			// joined to it.
			dirname = "";
		}
		if(filename == null || filename.length() == 0){
			warningFlag1 = true;
			warningFlag2 = true;
			return false;
		}
		try{
			File file = null;
			if(dirname.length() > 0){
				file = new File(dirname, filename);
			}else{
			  file = new File(filename);
			}
			// The .kcf suffix is added only when the typed name does not exist as given: "sugar"
			// becomes "sugar.kcf", but an existing file named "sugar" keeps that name and is
			// overwritten after confirmation.
			if(!file.exists()){
				if(!filename.endsWith(".kcf")){
					if(dirname.length() > 0){
						file = new File(dirname, filename + ".kcf");
					}else{
						file = new File(filename + ".kcf");
					}
				}
			}

			if(file.exists()){
				int state = JOptionPane.showConfirmDialog(kegF,"The File("+file.getName()+") exist! \n Overwrite ?","Overwrite ?",JOptionPane.OK_CANCEL_OPTION);
				if(state != JOptionPane.OK_OPTION){
          warningFlag1 = true;
          warningFlag2 = true;
          return false;
				}
			}

			// getGlycan returns null when a bracket warning is declined; then nothing is written
			// and false is returned.
			String wstr = getGlycan();
			if(wstr != null){
			  file.createNewFile();

			  if(file.canWrite()){
				  OutputStream os = new FileOutputStream(file);
				  // getBytes encodes with the platform's default charset.
				  os.write(wstr.getBytes());
				  os.close();
				  // A successful write records the path, clears flag_edit and stores the written
				  // text as prevGlycanStruct, so isSavingNeeded turns false until the next change.
				  // The window title changes only on a plain save, not on Save As.
				  editmode.save_file = file.toString();
				  editmode.flag_edit = false;
          prevGlycanStruct = wstr;
          if(!as_flag){
            kegF.setTitle("KegDraw/Glycan : "+ editmode.save_file);
          }
				  rc = true;
			  }else{
				  new AlertDialog(kegF,1,1,
						  "Can't save KCF file. Please check permission.",null,this,"Confirm");
				  answer_dialog = 0;
			  }
			}
		}catch(Exception e){
			new AlertDialog(kegF,1,1,
					"I/O error occured. Can't save KCF file.",null,this,"Confirm");
			answer_dialog = 0;
		}
		return rc;
	}
	//end of saveFile(boolean)

	public boolean exportFile(final String exportType){
    
    // Writes LINUCS text or a PNG image of the structure to a chosen file. The suggested name is
    // the entry plus extension before the first save and Untitled plus extension afterwards, and
    // the extension is appended the way saveFile appends .kcf. A cancelled dialog returns false.
    String extend = getExtendByType(exportType);
    FileDialog filedialog = null;
		String filename = null;
		String dirname = null;
		boolean rc = false;
		filedialog = new FileDialog(kegF,"",FileDialog.SAVE);
		if(editmode.save_file.length() == 0){
      if(getParameter("entry") != null && getParameter("entry").length() != 0){
        filedialog.setFile(getParameter("entry") + extend);
      }
      else{
	      filedialog.setFile("Untitled" + extend);
			}
		}else{
      filedialog.setFile("Untitled" + extend);
		} 
		filedialog.show();
    filename = filedialog.getFile();
    dirname = filedialog.getDirectory();
    if(filename == null || filename.length() <= 0){
      return rc;
    }
		try{
			File file = null;
			if(dirname.length() > 0){
				file = new File(dirname, filename);
			}else{
				file = new File(filename);
			}
			if(!file.exists()){
				if(!filename.endsWith(extend)){
					if(dirname.length() > 0){
						file = new File(dirname, filename + extend);
					}else{
						file = new File(filename + extend);
					}
				}
			}
			file.createNewFile();
			if(file.canWrite()){
        if(exportType.equals(EXPORTTYPE_IMAGE_PNG)){
          exportImage_PNG(file);
        }
        else{
				  String wstr = exportGlycan(exportType);
				  OutputStream os = new FileOutputStream(file);
				  os.write(wstr.getBytes());
				  os.close();
        }
				// rc turns true once the write path is reached; an IOException inside
				// exportImage_PNG is only printed, so it does not change the result.
				rc = true;
			}else{
				new AlertDialog(kegF,1,1,
						"Can't save " + extend + " file. Please check permission.",null,this,"Confirm");
				answer_dialog = 0;
			}
		}catch(Exception e){
			new AlertDialog(kegF,1,1,
					"I/O error occured. Can't save " + extend + " file.",null,this,"Confirm");
			answer_dialog = 0;
		}
		return rc;
	}
	//end of exportFile
  
  private String getExtendByType(final String exportType){
    // Any type other than the three constants gets an empty extension.
    String extend = "";
    if(exportType.equals(EXPORTTYPE_LINUCS) || exportType.equals(EXPORTTYPE_LINUCS_INDENT)){
      extend = ".linucs";
    }
    else if(exportType.equals(EXPORTTYPE_IMAGE_PNG)){
      extend = ".png";
    }
    return extend;
  }

  /**
   * LINUCS export goes through KCF: the structure is centred, described as full KCF, split into
   * lines and reinterpreted with shrinking off, and the new Reaction produces the LINUCS string,
   * indented for LINUCS_INDENT. A parse error gives an empty string.
   */
  private String exportGlycan(final String exportType){
    if(exportType.equals(EXPORTTYPE_LINUCS) || exportType.equals(EXPORTTYPE_LINUCS_INDENT)){
      canvas.cancelUnitLabel();
      this.reaction.centering(editmode.getScale());
      String kcfString = describeGlycan(true, false, this.reaction);
      Vector glycanstr = resolveString(kcfString);

      GlycanInterpreter interpreter = new GlycanInterpreter(glycanstr);
      interpreter.setShrinkFlag(false);
      try {
        Reaction reaction = (Reaction)interpreter.interpret(new Reaction());
        boolean indentFlag = !exportType.equals(EXPORTTYPE_LINUCS);
        String s = reaction.getLinucs(indentFlag);
        return s;
      } catch (UnmatchedChemConteiner e) {
        e.printStackTrace();
        return "";
      } catch (IllegalFormatException e) {
        e.printStackTrace();
        return "";
      }
    }
    else{
      return "";
    }
  }

  /**
   * Old AWT event path; returning false passes the event on as unhandled.
   */
  @Override
  public boolean handleEvent(Event evt){
    switch(evt.id){
    case Event.KEY_RELEASE:
      {
        // The old Event key is wrapped in a KeyEvent so doKeyEvent can call getKeyCode; the raw
        // key is also passed because doKeyEvent compares it with the Event key constants.
        KeyEvent keyEvt = new KeyEvent(this,evt.id,evt.when, evt.modifiers,evt.key,(char)evt.key);
        doKeyEvent(keyEvt,evt.key);
      }
      break;

    case Event.SCROLL_LINE_UP:
    case Event.SCROLL_LINE_DOWN:
    case Event.SCROLL_PAGE_UP:
    case Event.SCROLL_PAGE_DOWN:
    case Event.SCROLL_ABSOLUTE:
    case Event.SCROLL_BEGIN:
    case Event.SCROLL_END:
    // The target check decides which axis gets the scrollbar value as its canvas offset.
    case 1021:
      if(evt.target == hscroll){
        canvas.setHoffset(hscroll.getValue());
        canvas.repaint();
      }
      if(evt.target == vscroll){
        canvas.setVoffset(vscroll.getValue());
        canvas.repaint();
      }
      ;break;
    };
    
    return false;
  }//end function bool handleEvent( Event evt )

  /**
   * Editing keys: Delete and Backspace delete the selection, Escape drops the selection in select
   * mode, and the arrows move selected units and brackets by one display-scale step. Each arrow
   * accepts the Event constant, the main key code (37 to 40) or the keypad code (224 to 227).
   * False is returned in every case.
   */
  public boolean doKeyEvent(KeyEvent evt, int key){
    if(key == KeyEvent.VK_DELETE || key == KeyEvent.VK_BACK_SPACE){
			deleteSelectObject();
		}else if(key == KeyEvent.VK_ESCAPE){
      // An undo snapshot is taken only when there is a selection to drop.
      if (editmode.operation==3 && editmode.selected.size() > 0){
        editmode.setUNDO(reaction);						
        editmode.clear();
        reaction.unselect();
        canvas.repaint();
      }
		}else if (key == Event.UP || evt.getKeyCode() == 38 || evt.getKeyCode() == 224){
			// Up passes +dispscale to moveInternal but lowers select_area.y, so internal y and
			// screen y run in opposite directions; the other arrows follow the same pairing.
			int dispscale = editmode.getScale();
			if(editmode.selected.size() > 0){
				editmode.setUNDOreserve(reaction);							
				for(int i = 0; i < editmode.selected.size(); i++){
					Object obj = editmode.selected.elementAt(i);
					if(obj instanceof Unit){
						((Unit)obj).moveInternal(0,dispscale,dispscale);
					}else if(obj instanceof Bracket){
						((Bracket)obj).moveInternal(0,dispscale,dispscale);
					}
				}
				editmode.select_area.y -= dispscale;
				canvas.repaint();
			}
		}else if (key == Event.DOWN || evt.getKeyCode() == 40 || evt.getKeyCode() == 225){
      int dispscale = editmode.getScale();
      if(editmode.selected.size() > 0){
        editmode.setUNDOreserve(reaction);							
        for (int i = 0; i < editmode.selected.size(); i++){
          Object obj = editmode.selected.elementAt(i);
          if(obj instanceof Unit){
            ((Unit)obj).moveInternal(0,-dispscale,dispscale);
          }else if(obj instanceof Bracket){
            ((Bracket)obj).moveInternal(0,-dispscale,dispscale);
          }
        }
        editmode.select_area.y += dispscale;
        canvas.repaint();
      }
		}else if (key == Event.LEFT || evt.getKeyCode() == 37 || evt.getKeyCode() == 226){
      int dispscale = editmode.getScale();
      if(editmode.selected.size() > 0){
        editmode.setUNDOreserve(reaction);							
        for (int i = 0; i < editmode.selected.size(); i++){
          Object obj = editmode.selected.elementAt(i);
          if(obj instanceof Unit){
            ((Unit)obj).moveInternal(-dispscale, 0, dispscale);
          }else if(obj instanceof Bracket){
            ((Bracket)obj).moveInternal(-dispscale, 0, dispscale);
          }
        }
        editmode.select_area.x -= dispscale; 
        canvas.repaint();
      }
		} else if(key == Event.RIGHT || evt.getKeyCode() == 39 || evt.getKeyCode()==227){
      int dispscale = editmode.getScale();
      if(editmode.selected.size() > 0){
        editmode.setUNDOreserve(reaction);							
        for(int i = 0; i < editmode.selected.size(); i++){
          Object obj = editmode.selected.elementAt(i);
          if(obj instanceof Unit){
            ((Unit)obj).moveInternal(dispscale,0,dispscale);
          }else if(obj instanceof Bracket){
            ((Bracket)obj).moveInternal(dispscale,0,dispscale);
          }
        }
        editmode.select_area.x += dispscale; 
        canvas.repaint();
      }
    }
    return false;
  }


	/**
	 * Returns the KCF text of the current structure, or null when a bracket warning is declined.
	 * Label entry is cancelled and the reaction centred first; both warning flags are set again
	 * afterwards so the next call asks again.
	 */
	public String getGlycan(){
		canvas.cancelUnitLabel();
		reaction.centering(editmode.getScale());
		if(!confirmWarningThing()){
			warningFlag1 = true;
			warningFlag2 = true;
			return null;
		}
		warningFlag1 = true;
		warningFlag2 = true;

		return describeGlycan();
	}

	/**
	 * While a flag is true its warning is asked on the next confirmWarningThing; it turns false
	 * once answered OK and is set again by the callers after use or on cancel.
	 */
	private boolean warningFlag1 = true;
	private boolean warningFlag2 = true;
	GlycanFileChooser gfc;

	/**
	 * Shows each bracket warning at most once per call: the first bracket of type 1 triggers the
	 * first message, the first one-hand limited bracket the second. Cancel returns false at once
	 * and leaves that flag set; OK ends the loop by moving i past the end.
	 */
	private boolean confirmWarningThing(){
		String msg;
		reaction.checkOverlapedBracket();

		if(warningFlag1){
			for(int i = 0; i < reaction.bracketNum(); i++){
				Bracket br = reaction.getBracket(i);
				if(br.getType() == 1){
          msg = KegFrame.getResource("BracketProblem2WarningMessageForGlycan");
          int v = JOptionPane.showConfirmDialog(kegF,msg,"Warning", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
					if(v != JOptionPane.OK_OPTION){
						return false;
					}else{
            i = reaction.bracketNum();    // show this alert only once
					}
				}
			}
			warningFlag1 = false;
		}

		if(warningFlag2){
			for(int i = 0; i < reaction.bracketNum(); i++){
				Bracket br = reaction.getBracket(i);
				if(br.isOneHand() && br.isLimited()){
					String msg1 = KegFrame.getResource("BracketProblem1WarningMessageForGlycan");
          int v = JOptionPane.showConfirmDialog(kegF,msg1,"Warning", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
					if(v != JOptionPane.OK_OPTION){
						return false;
					}else{
            i = reaction.bracketNum();    // show this alert only once
					}
				}
			}
			warningFlag2 = false;
			return true;
		}
		return true;
	}

	/**
	 * Describes without asking the bracket warnings, as reform needs; full and undo go to the
	 * descriptor modes.
	 */
	public String getGlycan(boolean full, boolean undo){
		canvas.cancelUnitLabel();
		reaction.centering(editmode.getScale());

		return describeGlycan(full,undo,reaction);
	}

	/**
	 * The save question comes first, and any answer goes on to opening. The chooser starts in the
	 * directory of the last opened file: "/data/a.kcf" gives "/data". A file of KCF type 2 is
	 * opened here; any other is handed to kegF.compoundP after switching to tab 1.
	 */
	public void openFile() {
		doesItSave(KegFrame.getResource("ConfirmSaveDialogMessage_SUFFIX_OpenNewFile"));
		File file = null;
		if(gfc == null) {
			gfc = new GlycanFileChooser();
		}
	  String lastFilePath = PropertiesManager.getProperties("Glycan_Last_Open_File");
    
    if(!lastFilePath.equals("")) {
      final File openDirectory = new File(lastFilePath.substring(0, lastFilePath.lastIndexOf(File.separator)));
      gfc.setCurrentDirectory(openDirectory);
    }

    if(gfc.showOpenDialog(kegF) == GlycanFileChooser.APPROVE_OPTION)
      file = gfc.getSelectedFile();

		if(file != null) {
			PropertiesManager.setProperties("Glycan_Last_Open_File", file.getAbsolutePath());
          
			// The stored path is updated before the type check, so a file handed to the compound
			// editor still sets where the glycan chooser opens next time.
			int filetype = KegFrame.checkKCFFileType(file);
			if(filetype != 2) {
				kegF.changetab(1);
				kegF.compoundP.openFile(file);
			}
			else {
				openFile(file);
			}
    }
	}
	//end of openFile

  public void openFile(final File file) {
    // Loads a KCF file. On success the structure is placed, the select tool chosen, the title set
    // and the described text stored as prevGlycanStruct so the freshly opened file does not count
    // as changed; on failure the canvas is emptied and the save path forgotten.
    final Reaction r = readFile(kegF, file);
    // The selection and the edited flag are cleared before the outcome is known, so a failed load
    // also drops the old selection.
    editmode.clear();
    editmode.flag_edit = false;
    if(r != null){
      r.refine();
      adjustCoordinate(r);
      this.setReaction(r);

      clearButton();
      canvas.editmode.operation = 3;
      editmode.save_file = file.toString();
      this.setTitle(editmode.save_file);
      // The text is taken after placement, so later comparisons use the placed coordinates.
      prevGlycanStruct = describeGlycan();
    }else{
      reaction = new Reaction();
      canvas.setConteiner(reaction);
      editmode.save_file = "";
      this.setTitle("");
    }
    canvas.repaint();
    checkButton();
  }
  
  private void setReaction(final Reaction r) {
    // Nothing changes when r equals the current reaction; otherwise the canvas and editmode are
    // pointed at the new one.
    if(!r.equals(this.reaction)){
      this.reaction = r;
      this.canvas.setConteiner(this.reaction);
      this.reaction.register(editmode);
    }
  }
  
	/**
	 * Returns the parsed Reaction, or null when the file is missing or unreadable, reading fails,
	 * or parsing fails; only an IOException shows the error dialog.
	 */
	public static Reaction readFile(final KegFrame frame, final File file) {
		try {
			if(file.exists() && file.canRead()) {
        final StringBuffer sb = new StringBuffer(1024);
        final InputStream is = new FileInputStream(file);
        // Each byte is widened to one char, so bytes are taken as ISO-8859-1 code points.
        for(int ch = is.read(); ch >= 0; ch = is.read()){
          sb.append((char)ch);
        }
        is.close();

        // Dataset for the editor.
        final String wstr = sb.toString();
        final Reaction _reaction = interpreteGlycan(wstr, new Reaction());
        return _reaction;
      }
		} catch(final IOException e) {
			JOptionPane.showConfirmDialog(frame,"I/O error occured. Can't load Data.", "Error" , JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
		}
    return null;
	}

  /**
   * Parses KCF text into a new Reaction without touching any panel; null on failure.
   */
  public static Reaction readStructure(final String wstr) {
    return interpreteGlycan(wstr, new Reaction());
  }

	public void setGlycan(final String wstr){
    setGlycan(wstr, true);
  }

	/**
	 * Replaces the structure with one parsed from wstr, taking an undo snapshot first when undo is
	 * true. interpreteGlycan is given the fresh this.reaction to fill and its return value is not
	 * used.
	 */
	public void setGlycan(final String wstr, final boolean undo){
		canvas.cancelUnitLabel();
		if(undo){
			editmode.setUNDO(this.reaction);
    }
    
		this.reaction = new Reaction();
		interpreteGlycan(wstr);
    
    if(this.reaction != null){
      this.reaction.refine();
      if(!this.reaction_mode){
        this.reaction.setNoCategoryAll();
      }
      adjustCoordinate(this.reaction);
    }

		if(reaction.objectNum() > 0){
			clearButton();
			editmode.operation = 3;
			this.graphicButton2[0].setStatus(1);
		}else{
			editmode.operation = 1;
			clearButton();
			this.graphicButton[1].setStatus(1);
		}
		// Scrolling resets to the top left before the canvas receives the new reaction.
		this.canvas.setHoffset(0);
		this.canvas.setVoffset(0);
		this.canvas.setConteiner(this.reaction);
    checkButton();
	}
	//end of setGlycan(String, boolean)

	
	public String copyGlycan(){
		// Sends the selection to editmode's clipboard and returns it as KCF text with LF line
		// ends, in undo mode at the current scale. A single space is returned for an empty
		// clipboard or empty text.
		canvas.cancelUnitLabel();
		editmode.sendClipboard();
		if(editmode.clipReaction == null){
			return " ";
		}
		if(editmode.clipReaction.objectNum() == 0){
			return " ";
		}
		final StringBuffer sb = new StringBuffer(512);
		final Vector glycanstr = new Vector();
		try{
			final GlycanDescriptor descriptor = new GlycanDescriptor(glycanstr);
			descriptor.setModeUndo(true);
			descriptor.setScale(editmode.getScale());
			descriptor.describe(editmode.clipReaction);
		}catch(final Exception e){
			System.out.println(e);
		}
		for(int i = 0; i < glycanstr.size(); i++){
			sb.append((String)(glycanstr.elementAt(i)) + "\n");
		}
		if(sb.length() == 0){
			return " ";
		}
		return sb.toString();
	}
	//end of copyGlycan

  Reaction interpreteGlycan(final String wstr) {
    // Parses into the panel's own reaction.
    return interpreteGlycan(wstr, this.reaction);
  }

  /**
   * This function puts the glycan of the specified string in the specified reaction.
   * @param wstr
   * @param _reaction
   * @return The function returns the changed reaction, or null on failure.
   */
  static Reaction interpreteGlycan(final String wstr, Reaction _reaction) {
    // Splits the text into lines and lets GlycanInterpreter fill _reaction; any exception is
    // printed and null returned, so callers must check for null.
    final Vector glycanstr = resolveString(wstr);
    try{
    	final ChemObjectInterpreter interpreter = new GlycanInterpreter(glycanstr);
			_reaction =(Reaction)interpreter.interpret(_reaction);
      return _reaction;
		}catch(final Exception e){
			System.out.println(e);
		}
		return null;
  }

	/**
	 * Adds a structure given as KCF text to the current one and leaves it selected in select mode.
	 * If parsing throws, the exception is printed and tmpReaction stays the Reaction created here;
	 * the undo snapshot is taken either way.
	 */
	public void pasteGlycan(final String wstr){
		canvas.cancelUnitLabel();
		final Vector glycanstr = resolveString(wstr);
		Reaction tmpReaction = new Reaction();
		try{
			final ChemObjectInterpreter interpreter = new GlycanInterpreter(glycanstr);
			tmpReaction =(Reaction)interpreter.interpret(tmpReaction);
		}catch(final Exception e){
			System.out.println(e);
		}

		editmode.setUNDO(this.reaction);
		editmode.clear();
		// origin false makes the placement add the scroll position, so the paste lands in the
		// middle of the visible part of the canvas.
		adjustCoordinate(tmpReaction,false);

		tmpReaction.refine();

		reaction.unselect();
		// The pasted items are selected before they move into the reaction, and the old selection
		// was cleared just above, so the new selection is exactly the pasted part.
		tmpReaction.selectAllItems(editmode);
		for(int i = 0; i < tmpReaction.objectNum(); i++){
			if(tmpReaction.getObject(i) instanceof Glycan){
				final Glycan g = (Glycan)(tmpReaction.getObject(i));
				// Glycans are inserted at index 0.
				this.reaction.addObject(g,0);
			}
		}

		for(int i = 0; i < tmpReaction.bracketNum(); i++){
			final Bracket b = tmpReaction.getBracket(i);
			this.reaction.addBracket(b);
			// Each bracket is re-parented to the target reaction and its zero point reset against
			// that reaction's coordinate.
			b.setReaction(this.reaction);
			b.reset0point(reaction.getCoordinate(),editmode.getScale());
		}

		clearButton();
		editmode.operation = 3;
		editmode.blanch1 = null;
		showMessage("MODE : " + "Select");
		this.graphicButton2[No_SELECT].setStatus(1);

		editmode.resetArea();
		checkButton();
		canvas.repaint();
	}
	//end of pasteGlycan

	public String describeGlycan() {
		// Full KCF of the current structure with undo mode off; this is the text that
		// isSavingNeeded compares.
		return describeGlycan(true, false, this.reaction);
	}
  
	/**
	 * This function describes the glycan of the specific reaction.
	 * @return The function returns the string of the specific reaction.
	 */
	public static String describeGlycan(final boolean full, final boolean undo, final Reaction r) {
		// full goes to setModeSimple and undo to setModeUndo. A descriptor exception is printed
		// and whatever lines were produced are still joined; each line, the last included, ends
		// with the platform line separator.
		final StringBuffer sb = new StringBuffer(512);
		final Vector glycanstr = new Vector();
		try{
			final ChemObjectDescriptor descriptor = new GlycanDescriptor(glycanstr);
			((GlycanDescriptor)descriptor).setModeSimple(full);
			((GlycanDescriptor)descriptor).setModeUndo(undo);
			descriptor.describe(r);
		}catch(final Exception e){
			System.out.println(e);
		}
    final String LS = System.getProperty("line.separator");
		for(int i = 0; i < glycanstr.size(); i++){
			sb.append((String)(glycanstr.elementAt(i)) + LS);
		}
		return sb.toString();
	}
	//end of describeGlycan

	void adjustCoordinate(final Reaction target){
		// Places the target around the middle of the canvas without adding the scroll position.
		adjustCoordinate(target, true);
	}
  
	/**
	 * Measures the target's bounding box, stores it as the target's visible rectangle, enlarges
	 * the virtual screen to fit, and moves every glycan and bracket zero point to one anchor.
	 * Returns at once when getGraphics is null, which AWT returns while the panel is not
	 * displayable, leaving the target's coordinates as they were.
	 */
	void adjustCoordinate(final Reaction target, final boolean origin){
		final Graphics g = getGraphics();
		if(g == null){
			return;
		}
		g.setFont(this.lFont);
		FontMetrics fm = g.getFontMetrics();
		// Unit labels count as the font height less 2 pixels; brackets below use the full height.
		int fHeight = fm.getHeight() - 2;
		double ymax = 0;
		double ymin = 0;
		double xmax = 0;
		double xmin = 0;
    final int dispscale = editmode.getScale();

		// MARGIN_FRAME is added on each side when the virtual screen is enlarged.
		final Double d = new Double(DEBT.pref.get("MARGIN_FRAME"));
		double margin = d;

		// Setting Dimension for Glycan, and max & min X & Y.
		for(int i = 0; i < target.objectNum(); i++){
			// Box coordinates are internal units, so pixel sizes are divided by dispscale. At
			// scale 10, a unit at x 3 with a 40-pixel label spans 3 - 2 to 3 + 2, so x from 1 to
			// 5.
			if(target.getObject(i) instanceof Glycan){
				final Glycan glycan = (Glycan)target.getObject(i);
				if(glycan.getUnitNum() > 0){
					// Units are numbered from 1 to getUnitNum. The first unit seeds the box
					// whenever the box so far has zero width, which holds at the start, and the
					// loop then continues from unit 2.
					int j = 1;
					if(xmin == xmax){
						final Unit unit = glycan.getUnit(j);
						Dimension dim = new Dimension(fm.stringWidth(unit.getLabel()) , fHeight);
						String label = unit.getLabel();
						// Empty and "*" labels get a zero size and widen the box by nothing
						// horizontally; the y range still uses the full label height.
						if(label.length() == 0 || label.equals("*")){
							dim = new Dimension( 0, 0);
						}
						unit.setSize(dim);
						xmin = unit.x - (double)(dim.width / 2.0) / (double)dispscale;
						ymin = unit.y - (double)(fHeight / 2.0) / (double)dispscale;
						xmax = unit.x + (double)(dim.width / 2.0) / (double)dispscale;
						ymax = unit.y + (double)(fHeight / 2.0) / (double)dispscale;
						j = 2;
					}
					if(j <= glycan.getUnitNum()){
						for(int k = j; k <= glycan.getUnitNum(); k++){
							final Unit unit = glycan.getUnit(k);
							Dimension dim = new Dimension( fm.stringWidth(unit.getLabel()) , fHeight);
							String label = unit.getLabel();
							if(label.length() == 0 || label.equals("*")){
								dim = new Dimension( 0, 0);
							}
							unit.setSize(dim);
							if(xmin > unit.x - (double)(dim.width / 2.0) / (double)dispscale) xmin = (unit.x) - (double)(dim.width / 2.0) / (double)dispscale;
							if(ymin > unit.y - (double)(fHeight / 2.0) / (double)dispscale) ymin = (unit.y) - (double)(fHeight / 2.0) / (double)dispscale;
							if(xmax < unit.x + (double)(dim.width / 2.0) / (double)dispscale) xmax = (unit.x) + (double)(dim.width / 2.0) / (double)dispscale;
							if(ymax < unit.y + (double)(fHeight / 2.0) / (double)dispscale) ymax = (unit.y) + (double)(fHeight / 2.0) / (double)dispscale;
						}
					}
				}
			}
		}

		g.setFont(this.bFont);
		fm = g.getFontMetrics();
		fHeight = fm.getHeight();
		// Setting for max & min X & Y regarding brackets.
		for(int i = 0; i < target.bracketNum(); i++){
			// Each bracket widens the box to its four end points and its label box.
			final Bracket b = target.getBracket(i);
			final Dimension dim = new Dimension( fm.stringWidth(b.getLabel()) , fHeight);

			if(xmin > b.b1x1) xmin = b.b1x1;
			if(xmin > b.b1x2) xmin = b.b1x2;
			if(xmin > b.b2x1) xmin = b.b2x1;
			if(xmin > b.b2x2) xmin = b.b2x2;
			if(xmax < b.b1x1) xmax = b.b1x1;
			if(xmax < b.b1x2) xmax = b.b1x2;
			if(xmax < b.b2x1) xmax = b.b2x1;
			if(xmax < b.b2x2) xmax = b.b2x2;

			if(ymin > b.b1y1) ymin = b.b1y1;
			if(ymin > b.b1y2) ymin = b.b1y2;
			if(ymin > b.b2y1) ymin = b.b2y1;
			if(ymin > b.b2y2) ymin = b.b2y2;
			if(ymax < b.b1y1) ymax = b.b1y1;
			if(ymax < b.b1y2) ymax = b.b1y2;
			if(ymax < b.b2y1) ymax = b.b2y1;
			if(ymax < b.b2y2) ymax = b.b2y2;

			if(xmin > b.lx - (double)(dim.width / 2.0) / (double)dispscale) 
				xmin = (b.lx) - (double)(dim.width / 2.0) / (double)dispscale;
			if(ymin > b.ly - (double)(fHeight/ 2.0) / (double)dispscale) 
				ymin = (b.ly) - (double)(fHeight / 2.0) / (double)dispscale;
			if(xmax < b.lx + (double)(dim.width / 2.0) / (double)dispscale) 
				xmax = (b.lx) + (double)(dim.width / 2.0) / (double)dispscale;
			if(ymax < b.ly + (double)(fHeight / 2.0) / (double)dispscale) 
				ymax = (b.ly) + (double)(fHeight / 2.0) / (double)dispscale;
		}

		// Visible rectangle in pixels: centre and size of the box times dispscale, rounded up. A
		// box from x 1 to 5 at scale 10 gives centre 30 and width 40.
		target.setVisibleX((int)Math.ceil((xmax + xmin) / 2.0 * dispscale));
		target.setVisibleY((int)Math.ceil((ymax + ymin) / 2.0 * dispscale));
		target.setVisibleWidth((int)Math.ceil((xmax - xmin ) * dispscale));
		target.setVisibleHeight((int)Math.ceil((ymax - ymin ) * dispscale));

		// Change virtualSize according to Dimension for Reaction.
		final Dimension dim = canvas.getVirtualScreen();
		// The virtual screen only grows here, to the box plus the margin on both sides.
		if(dim.width < (int)(margin*2 + target.visibleWidth)){
			dim.width = (int)(margin*2 + target.visibleWidth);
		}
		if(dim.height < (int)(margin*2 + target.visibleHeight)){
			dim.height =(int) (margin*2 + target.visibleHeight);
		}

		canvas.setVirtualScreen(dim);
    // The anchor starts at the middle of the canvas, shifted down by the margin.
    Point centerP = new Point(0,0 + (int)margin);
		centerP.x += (canvas.getSize().width) / 2;
		centerP.y += (canvas.getSize().height) / 2;

		// scroll correct
		if(!origin){     // Called from pasteGlycan().
			// For pastes the scroll position is added, so the anchor is the middle of the visible
			// part of the virtual screen.
			centerP.x += hscroll.getValue();
			centerP.y += vscroll.getValue();
		}

		// With the grid on, the anchor is rounded down to a grid multiple: 203 with spacing 10
		// gives 200.
		if(editmode.gridmode){
			centerP.x = (centerP.x / canvas.grid_spacing) * canvas.grid_spacing;
			centerP.y = (centerP.y / canvas.grid_spacing) * canvas.grid_spacing;
		}
		for(int i = 0; i < target.objectNum(); i++){
			if(target.getObject(i) instanceof Glycan){
				final Glycan glycan = (Glycan)target.getObject(i);

				glycan.setCoordinate(new Dimension(centerP.x, centerP.y));
			}
		}

		for(int i = 0; i < target.bracketNum(); i++){
			final Bracket b = target.getBracket(i);
			b.set0point(new Dimension(centerP.x, centerP.y));
		}
	}
	//end of adjustCoordinate

	void readIni(String classname){
		DEBT.init(classname, "GlycanDraw.ini");
	}

	// Reads the NODE lists; a local file overrides the bundled resource.
	void readGlycanTemplate(){
		// A NodeTemplate.txt in the working directory wins over the bundled resource;
		// saveGlycanTemplate writes that same file, so saved lists are reused on the next start.
		// The text has three sections split by lines starting with ##NODE1## and ##NODE2##, each
		// cut to at most 20 lines.
		try{
			InputStream is = null;
			File file = new File("NodeTemplate.txt");
			if(file.exists() && file.canRead()){
				is = new FileInputStream(file);
			}else{
				is = getResourceURL("/etc/glycan/ini/NodeTemplate.txt").openStream();
			}
			StringBuffer sb = new StringBuffer(1024);
			for(int ch = is.read(); ch >= 0; ch = is.read()){
				sb.append((char)ch);
			}
			is.close();
			String wstr = sb.toString();
			Vector v = VectorTool.trim(resolveString(wstr));
			int start = 0;
			int end = v.size() - 1;
			// The loop keeps the last marker line, not the first. Without a marker, end stays the
			// last index, so the first section then stops one line short of the end.
			for(int i = start; i < v.size(); i++){
				if(((String)v.elementAt(i)).startsWith("##NODE1##")){
					end = i;
				}
			}
			// Lines A, B, ##NODE1##, C, ##NODE2##, D give the ranges 0 to 1, 3 to 3 and 5 to 5,
			// one per section; a section longer than 20 lines is cut to start through start + 19.
			if(end - start > 20){
				glycan_template = VectorTool.partial(v, start, start + 20 - 1);
			}else{
				glycan_template = VectorTool.partial(v, start, end - 1);
			}
			start = end + 1;
			end = v.size() - 1;
			for(int i = start; i < v.size(); i++){
				if(((String)v.elementAt(i)).startsWith("##NODE2##")){
					end = i;
				}
			}
			if(end - start > 20){
				glycan_template1 = VectorTool.partial(v, start, start + 20 - 1);
			}else{
				glycan_template1 = VectorTool.partial(v, start, end - 1);
			}
			start = end + 1;
			// The last section runs to the end of the text, so end is the size here rather than
			// the last index.
			end = v.size();
			if(end - start > 20){
				glycan_template2 = VectorTool.partial(v, start, start + 20 - 1);
			}else{
				glycan_template2 = VectorTool.partial(v, start, end - 1);
			}
		}catch(Exception e){
			System.out.println("Can not read NODE template.");
		}
		// The extras are added even when reading failed, which leaves just these four entries in
		// the main list.
		glycan_template.insertElementAt(" ", 0);
		glycan_template.addElement("other");
		glycan_template.addElement("NODE1");
		glycan_template.addElement("NODE2");
	}

	// Reads the EDGE lists; a local file overrides the bundled resource.
	void readEdgeTemplate(){
		// Same layout and limits as readGlycanTemplate, with EdgeTemplate.txt and the ##EDGE1##
		// and ##EDGE2## markers.
		try{
			InputStream is = null;
			File file = new File("EdgeTemplate.txt");
			if(file.exists() && file.canRead()){
				is = new FileInputStream(file);
			}else{
				is = getResourceURL("/etc/glycan/ini/EdgeTemplate.txt").openStream();
			}
			StringBuffer sb = new StringBuffer(1024);
			for(int ch = is.read(); ch >= 0; ch = is.read()){
				sb.append((char)ch);
			}
			is.close();
			String wstr = sb.toString();
			Vector v = VectorTool.trim(resolveString(wstr));
			int start = 0;
			int end = v.size() - 1;
			for(int i = start; i < v.size(); i++){
				if(((String)v.elementAt(i)).startsWith("##EDGE1##")){
					end = i;
				}
			}
			if(end - start > 20){
				edge_template = VectorTool.partial(v, start, start + 20 - 1);
			}else{
				edge_template = VectorTool.partial(v, start, end - 1);
			}
			start = end + 1;
			end = v.size() - 1;
			for(int i = start; i < v.size(); i++){
				if(((String)v.elementAt(i)).startsWith("##EDGE2##")){
					end = i;
				}
			}
			if(end - start > 20){
				edge_template1 = VectorTool.partial(v, start, start + 20 - 1);
			}else{
				edge_template1 = VectorTool.partial(v, start, end - 1);
			}
			start = end + 1;
			end = v.size();
			if(end - start > 20){
				edge_template2 = VectorTool.partial(v, start, start + 20 - 1);
			}else{
				edge_template2 = VectorTool.partial(v, start, end - 1);
			}
		}catch(Exception e){
			System.out.println("Can not read EDGE template.");
		}
		edge_template.insertElementAt(" ", 0);
		edge_template.addElement("other");
		edge_template.addElement("EDGE1");
		edge_template.addElement("EDGE2");
	}


	/////////////////////////////////////////////////////////////////

	public static String decode(final String s){
		// Decodes form-encoded text: "+" becomes a space and %XX becomes the char with that hex
		// value, one char per escape, so "a+b%41" gives "a bA". Non-hex digits after % throw
		// IllegalArgumentException; a % within two chars of the end makes substring throw instead.
		final StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '+':
				sb.append(' ');
				break;
			case '%':
				try {
					sb.append((char) Integer.parseInt(s.substring(i+1, i+3), 16));
					i += 2;
				} catch (final NumberFormatException e) {
					throw new IllegalArgumentException();
				}
				break;
			default:
				sb.append(c);
				break;
			}
		}
		final String result = sb.toString();
		return result;
	}
	//end of decode()

	static Vector resolveString( final String wstr ){
		// Splits text into lines at CR, LF or CR LF, keeping blank lines as empty strings and a
		// last line without a terminator. "a", CR LF, LF, "b" gives "a", an empty string and "b";
		// a trailing line break adds no empty element.
		Vector glycanstr = new Vector();
		int start = 0;
		int end = 0;

		for(int i = 0; i < wstr.length(); i++){
			char c = wstr.charAt(i);
			switch(c){
			case '\r':
			case '\n':
				end = i;
				if(start == end){
					glycanstr.addElement(new String(""));
				}else{
					glycanstr.addElement(wstr.substring(start,end));
				}
				start = i+1;
				// A CR directly followed by LF is one break: the LF is skipped and start moves
				// past it.
				if((c == '\r') && (i+1 < wstr.length()) && (wstr.charAt(i+1) == '\n')){
					i++;
					start++;
				}
				break;

			default:
				break;
			}
		}

		if(start < wstr.length()){
			glycanstr.addElement(wstr.substring(start));
		}

		return glycanstr;

	}
	//end of resolveString


	public void showMessage(String msg){
	}

	/**
	 * Class name handed to readIni.
	 */
	public String whoamI() {
		return "GlycanDraw";
	}

  /**
   * This function returns the codebase url.
   * @return The url.
   */
  public URL getCodeBase() {
    // A file URL for the working directory, with a trailing slash so relative names resolve inside
    // it; null if the URL cannot be built.
    URL cb = null;
    try {
      cb = new URL("file://" + System.getProperty("user.dir") + "/");
    } catch (MalformedURLException e) {
      e.printStackTrace();
    }
    return cb;
  }

  /**
   * This function gets the &quot;Image&quot; resource relative to the class of the frame.
   * @param path The resource path.
   * @return The &quot;Image&quot; object.
   */
  public Image getImage(final String path) {
    // Paths starting with / are looked up from the classpath root through kegF's class.
    // Toolkit.getImage loads lazily, so an image that cannot be read shows up only when drawn, not
    // here.
    final URL imgURL = kegF.getClass().getResource(path);
    final Image image = Toolkit.getDefaultToolkit().getImage(imgURL);
    return image;
  }

  /**
   * This function gets the "URL" of the resource specified by the path.
   * @param path The resource path, relative to the class of the frame.
   * @return The url of the resource.
   */
  public URL getResourceURL(final String path) {
    final URL resourceURL = kegF.getClass().getResource(path);
    return resourceURL;
  }
  
	/**
	 * Only asks about saving; the answer is not used.
	 */
	public void destroy(){
		doesItSave(KegFrame.getResource("ConfirmSaveDialogMessage_SUFFIX_Exit"));
	}
  
  //------------------------------
  //Alert with JOptionDialog
  public boolean doesItSave(final String when){
    // Asks whether to save when isSavingNeeded is true. Yes runs a plain save and returns true
    // even if that save is then cancelled; No, closing the dialog, or nothing to save return
    // false.
    if(isSavingNeeded()){
      final Object[] options = {"Yes","No"};
      final int v = JOptionPane.showOptionDialog(kegF, 
          KegFrame.getResource("ConfirmSaveDialogMessage_PREFIX") + " " + when + "?",
          "Glycan",
          JOptionPane.DEFAULT_OPTION,
          JOptionPane.WARNING_MESSAGE,
          null,
          options,
          options[0]);
      if(v == 0){
        saveFile(false);
        return true;
      }
    }
    return false;
  }
  
	/**
	 * Wraps a single unit in a new glycan, anchors it at the current scroll offsets and inserts it
	 * at index 0; a null unit is ignored. No undo snapshot is taken and no repaint is requested
	 * here.
	 */
	public void importMol(final Unit mol){
		if(mol == null){
			return; 
		}
		final Glycan glycan = new Glycan();
		glycan.addUnit(mol);
		mol.setGlycan(glycan);
		glycan.set0point(new Dimension(canvas.getHoffset(),canvas.getVoffset()));
		this.reaction.addObject(glycan,0);
		checkButton();
	}

	public MenuBar getMenuBar(){
		return glycanPI.addMenus();
	}

  /**
   * Suffix of getTitleString; setTitle stores it and also switches the frame to tab 2.
   */
  String title = "";
  
  public String getTitleString() {
		return "Glycan " + title;
	}
  
  public void setTitle(String _title) {
  	title = _title;
  	kegF.changetab(2);
	}
  
	/* ---------------------------------------------------------
	 * Commands for editing Glycan.
	 */
	public void deleteSelectObject(){
		// Deletes the selected units from their glycans and the selected brackets from the
		// reaction after one undo snapshot. Other selected items, such as connections, are not
		// removed by this loop; refine then runs over what is left.
		if(editmode.selected.size() > 0 ){

			editmode.setUNDO(reaction);
			
			for(int i = 0; i < editmode.selected.size(); i++){
				Object obj = editmode.selected.elementAt(i);
				if(obj instanceof Unit){
					((Unit)obj).getGlycan().deleteUnit((Unit)obj);
				}
				if(obj instanceof Bracket){
					reaction.delBracket((Bracket)obj);
				}
			}
			
			reaction.refine();
			editmode.clear();
			checkButton();
			canvas.repaint();
		}     
	}//end of deleteSelectObject

	/**
	 * The copy must come first, because deleteSelectObject clears the selection.
	 */
	public void cutSelectObject(){
		copySelectObject();
		deleteSelectObject();
	}//end of cutSelectObject

	/**
	 * flag_copy is set before the selection goes to the clipboard.
	 */
	public void copySelectObject(){
		editmode.flag_copy = true;
		editmode.sendClipboard();
	}//end of copySelectObject

	/**
	 * Pastes editmode's clipboard around the middle of the visible canvas, half the canvas size
	 * plus the scroll offsets, and switches to select mode; the old selection is dropped before
	 * the snapshot.
	 */
	public void pasteSelectObject(){
		reaction.unselect();
		editmode.setUNDO(reaction);
		editmode.getClipboard( new Dimension( ((canvas.size().width)/2 + canvas.getHoffset()), ((canvas.size().height)/2 + canvas.getVoffset())), reaction);
		canvas.repaint();
		clearButton();
		canvas.editmode.operation = 3;
		graphicButton[No_LABEL].setStatus(0);
		graphicButton[No_ERASE].setStatus(0);
		graphicButton2[No_SELECT].setStatus(1);
	}//end of pasteSelectObject

	public void duplicateSelectObject(){
		editmode.duplicate(reaction);
		canvas.repaint();
	}//end of duplicateSelectObject

	/**
	 * Selects everything, then resets the selection area before redrawing.
	 */
	public void selectAllObject(){
		reaction.selectAllItems(editmode);
		editmode.resetArea();
		canvas.repaint();
	}

	public void openNew(){
    // check save
		int ans = 0;
		// Yes saves and clears only if the save succeeded; a failed or cancelled save keeps the
		// drawing and sets prevGlycanStruct to the empty string. No clears without saving; Cancel
		// or closing the dialog keeps everything.
		if(ans == 0){
      if(isSavingNeeded()){
        final Object[] options = {"Yes","No","Cancel"};
        final int v = JOptionPane.showOptionDialog(kegF, 
            KegFrame.getResource("ConfirmSaveDialogMessage_PREFIX") + " " + KegFrame.getResource("ConfirmSaveDialogMessage_SUFFIX_CreateNewCanvas") + "?",
            "Compound",
            JOptionPane.DEFAULT_OPTION,
            JOptionPane.WARNING_MESSAGE,
            null,
            options,
            options[0]);
        if(v == 0){
      		if(this.saveFile(false)){
      			clearParameter();
      			updateDatam();
      		}else{
      			prevGlycanStruct = "";
      		}
        }else if(v == 1){
    			clearParameter();
    			updateDatam();
        }
      }else{
        clearParameter();
        updateDatam();
      }
		}
	}//end of openNew

	//GlycanDrawInterface
	public keg.common.tools.KCFFrame getKCFFrame(){
		// getGlycan may ask the bracket warnings and passes null to the window when one is
		// declined.
		return keg.common.tools.KCFFrame.show("Glycan", getGlycan());
	}
	public void checkMI(){
		glycanPI.checkMI();
	}
  
  /**
   * Sending a signal to quit the application.
   */
  public void quit() {
    glycanPI.quit();
  }
  
	public void preferences() {
		glycanPI.preferences();
	}
	public String getBuild(){
		return GlycanInterface.buildDate;
	}
	/**
	 * Set by finish after the save question, whatever the answer.
	 */
	boolean finishedFlag = false;
	public boolean isFinished(){
		return finishedFlag;
	}
	public void finish(){
		if(isSavingNeeded()){
			kegF.changetab(2);
			doesItSave(KegFrame.getResource("ConfirmSaveDialogMessage_SUFFIX_Exit"));
		}
		finishedFlag = true;
	}

	/**
	 * Replaces the main NODE list from text, keeping entries 0 to 19 after trimming and adding the
	 * same blank first entry and trailing extras as readGlycanTemplate; the 1 and 2 variants below
	 * add no extras.
	 */
	public void resetGlycanTemplate(String wstr){
		glycan_template = keg.common.tools.VectorTool.partial(keg.common.tools.VectorTool.trim(resolveString(wstr)),0,19);
		glycan_template.insertElementAt(" ", 0);
		glycan_template.addElement("other");
		glycan_template.addElement("NODE1");
		glycan_template.addElement("NODE2");
	}
	public void resetGlycanTemplate1(String wstr){
		glycan_template1 =keg.common.tools.VectorTool.partial(keg.common.tools.VectorTool.trim(resolveString(wstr)),0,19);
	}
	public void resetGlycanTemplate2(String wstr){
		glycan_template2 = keg.common.tools.VectorTool.partial(keg.common.tools.VectorTool.trim(resolveString(wstr)),0,19);
	}
	public Vector getGlycanTemplate(){
		return glycan_template;
	}
	public Vector getGlycanTemplate1(){
		return glycan_template1;
	}
	public Vector getGlycanTemplate2(){
		return glycan_template2;
	}

	/**
	 * EDGE counterpart of resetGlycanTemplate: entries 0 to 19, a blank first entry, then "other"
	 * and the two section names.
	 */
	public void resetEdgeTemplate(String wstr){
		edge_template = keg.common.tools.VectorTool.partial(keg.common.tools.VectorTool.trim(resolveString(wstr)),0,19);
		edge_template.insertElementAt(" ", 0);
		edge_template.addElement("other");
		edge_template.addElement("EDGE1");
		edge_template.addElement("EDGE2");
	}
	public void resetEdgeTemplate1(String wstr){
		edge_template1 =keg.common.tools.VectorTool.partial(keg.common.tools.VectorTool.trim(resolveString(wstr)),0,19);
	}
	public void resetEdgeTemplate2(String wstr){
		edge_template2 = keg.common.tools.VectorTool.partial(keg.common.tools.VectorTool.trim(resolveString(wstr)),0,19);
	}
	public Vector getEdgeTemplate(){
		return edge_template;
	}
	public Vector getEdgeTemplate1(){
		return edge_template1;
	}
	public Vector getEdgeTemplate2(){
		return edge_template2;
	}

	/**
	 * Writes the three NODE lists to NodeTemplate.txt in the working directory in the format
	 * readGlycanTemplate reads back: lines, ##NODE1##, lines, ##NODE2##, lines. Each list is cut
	 * to entries 0 to 19. Returns an empty message on success and an error text otherwise.
	 */
	public String saveGlycanTemplate(final String liststr, final String liststr1, final String liststr2){
		final Vector v = keg.common.tools.VectorTool.partial(keg.common.tools.VectorTool.trim(resolveString(liststr)),0,19);
		final Vector v1 = keg.common.tools.VectorTool.partial(keg.common.tools.VectorTool.trim(resolveString(liststr1)),0,19);
		final Vector v2 = keg.common.tools.VectorTool.partial(keg.common.tools.VectorTool.trim(resolveString(liststr2)),0,19);

    final String LS = System.getProperty("line.separator");
		String mes = "";
		final StringBuffer sb = new StringBuffer();
		for(int i = 0; i < v.size(); i++){
			sb.append((String)v.elementAt(i) + LS);
		}
		sb.append("##NODE1##" + LS);
		for(int i = 0; i < v1.size(); i++){
			sb.append((String)v1.elementAt(i) + LS);
		}
		sb.append("##NODE2##" + LS);
		for(int i = 0; i < v2.size(); i++){
			sb.append((String)v2.elementAt(i) + LS);
		}
		final String list = sb.toString();
		try{
			FileOutputStream os = null;
			final File file = new File("NodeTemplate.txt");
			if (!file.exists()) file.createNewFile();
			if(file.canWrite()){
				os = new FileOutputStream(file);
				if(os != null){
					os.write(list.getBytes());
					os.close();
				}
			}else{
				mes = "Cannot save NODE list file.";
			}
		}catch(final Exception e){
			mes = "I/O error occuerd. Cannot save NODE list file.";
		}
		return mes;
	}


	/**
	 * EDGE counterpart of saveGlycanTemplate, writing EdgeTemplate.txt with ##EDGE1## and
	 * ##EDGE2## markers.
	 */
	public String saveEdgeTemplate(final String liststr, final String liststr1, final String liststr2){
		final Vector v = keg.common.tools.VectorTool.partial(keg.common.tools.VectorTool.trim(resolveString(liststr)),0,19);
		final Vector v1 = keg.common.tools.VectorTool.partial(keg.common.tools.VectorTool.trim(resolveString(liststr1)),0,19);
		final Vector v2 = keg.common.tools.VectorTool.partial(keg.common.tools.VectorTool.trim(resolveString(liststr2)),0,19);

    final String LS = System.getProperty("line.separator");
		String mes = "";
		final StringBuffer sb = new StringBuffer();
		for(int i = 0; i < v.size(); i++){
			sb.append((String)v.elementAt(i) + LS);
		}
		sb.append("##EDGE1##" + LS);
		for(int i = 0; i < v1.size(); i++){
			sb.append((String)v1.elementAt(i) + LS);
		}
		sb.append("##EDGE2##" + LS);
		for(int i = 0; i < v2.size(); i++){
			sb.append((String)v2.elementAt(i) + LS);
		}
		final String list = sb.toString();
		try{
			FileOutputStream os = null;
			final File file = new File("EdgeTemplate.txt");
			if (!file.exists()) file.createNewFile();
			if(file.canWrite()){
				os = new FileOutputStream(file);
				if(os != null){
					os.write(list.getBytes());
					os.close();
				}
			}else{
				mes = "Cannot save EDGE list file.";
			}
		}catch(final Exception e){
			mes = "I/O error occuerd. Cannot save EDGE list file.";
		}
		return mes;
	}

	public void search(final Class dbService){
    // Only LigandDBService is handled; other classes are ignored.
    if(dbService == LigandDBService.class){
      ligandDB.search_GLYCAN_ApproximateMatch();
    }
	}

  public void find(final boolean newCanvas) {
    find(newCanvas, null);
  }

  public void find(final boolean newCanvas, final String query) {
    // Staff builds search through the ligand service, everyone else through DBGET.
    if(KegFrame.FORSTAFF)     ligandDB.find(newCanvas, query);
    else                      dbgetDB.find(newCanvas, query);
  }

	public void upload(){
    ligandDB.upload("glycan");
	}

	public void find(final String findKey_Query, final String findKey_SID){
    if(KegFrame.FORSTAFF)     ligandDB.find(findKey_Query, findKey_SID);
    else                      dbgetDB.find(true, findKey_Query);
	}


	/**
	 * The image keeps the reaction's own origin: it is sized to the far corner of the bound plus
	 * 50 pixels, so the space left of and above the bound stays blank.
	 */
	public Image getReactionImage(){
		final Rectangle r = reaction.getBound(canvas.getDispscale());

		final Image image = canvas.createImage(r.x + r.width+ 50, r.y + r.height + 50);
		final Graphics g = image.getGraphics();
		g.setPaintMode();
		canvas.paintReaction(g, reaction);
		return image;
	}

	/**
	 * Deep copy by writing full KCF and parsing it back; null when the text cannot be parsed.
	 */
	public static Reaction copyReaction(final Reaction original)
  {
		final String kcfString = describeGlycan(true, false, original);

		Reaction copy = new Reaction();
		copy = interpreteGlycan(kcfString, copy);
    return copy;
	}

  public void sendStrucutre(){
	  glycosciencesDB.send();
  }

	public void keyTyped(final KeyEvent evt) {
	}
	public void keyPressed(final KeyEvent evt) {
	}
	public void keyReleased(final KeyEvent evt) {
		doKeyEvent(evt, evt.getKeyCode());
	}
  
  /**
   * Clears the selection before rendering; an IOException is only printed.
   */
  private void exportImage_PNG(final File file){
    canvas.unselect();
    canvas.repaint();
    try {
      final Image image = copyCanvas(this.reaction, this.canvas.getDispscale());
      // copyCanvas returns a BufferedImage, so the cast to RenderedImage holds.
      ImageIO.write((RenderedImage) image, "png", file);
    } catch (final IOException ioe) {
      ioe.printStackTrace();
    }
  }
  
  /**
   * Only the Cancel answer stops here; closing the dialog goes on to printing. getPrintJob returns
   * null when its print dialog is cancelled, which skips drawing.
   */
  public void printFile(){
    canvas.unselect();
    canvas.repaint();
    int v = JOptionPane.showConfirmDialog(kegF, 
        KegFrame.getResource("PrintMessage"), 
        "Message",
        JOptionPane.OK_CANCEL_OPTION,
        JOptionPane.INFORMATION_MESSAGE); 
    if(v == JOptionPane.CANCEL_OPTION){
      return;
    }
    final PrintJob pjob = getToolkit().getPrintJob(kegF, "Printing Glycan", null); 
    if(pjob != null){
      final Graphics pg = pjob.getGraphics();
      if(pg != null) {
        pg.setPaintMode(); 
        reDrawCanvas(pg, this.reaction, canvas.getDispscale());
        pg.dispose(); 
      }
      pjob.end(); 
    }        
  }
  
  /**
   * Draws r through a temporary GlycanCanvas at the given scale, shifted so the top-left of its
   * bound lands at (10, 10). A bound starting at x 120 gives a translation of -110.
   */
  private void reDrawCanvas(final Graphics g, final Reaction r, final int scale){
    if(g instanceof Graphics2D) ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    GlycanCanvas c = new GlycanCanvas();
    c.setDispScale(scale);
    c.setConteiner(r);
    Rectangle bound = c.getBoundSize(g, r);
    final int MARGE = 10;
		final int w = bound.x + bound.width + MARGE * 1;
		final int h = bound.y + bound.height + MARGE * 1;
    // The virtual screen reaches the far corner of the bound plus the margin.
    c.setVirtualScreen(w, h);
    g.translate(-bound.x + MARGE, -bound.y + MARGE);
    c.painting(g);
    c.dipose();
    c = null;
  }
  
  /**
   * The 10 by 10 image only supplies a Graphics for measuring the bound. The real image is the
   * bound plus 10 pixels on each side, 220 by 100 for a 200 by 80 bound, and is filled white first
   * because a new TYPE_INT_RGB image starts black.
   */
  private Image copyCanvas(final Reaction r, final int scale){
    GlycanCanvas c = new GlycanCanvas();
    c.setDispScale(scale);
    c.setConteiner(r);
    Rectangle bound = null;
    Image image = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
    final Graphics g = image.getGraphics();
    bound = c.getBoundSize(g, r);
    final int MARGE = 10;
    final int w = bound.width + MARGE * 2;
    final int h = bound.height + MARGE * 2;
    image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
    Graphics g1 = image.getGraphics();
    g1.setColor(Color.white);
    g1.fillRect(0, 0, w, h);
    reDrawCanvas(g1, r, scale);
    c.dipose();
    c = null;
    return image;
  }

	/**
	 * Opens the preference dialog for the first selected unit or, when no unit is selected, for
	 * the first selected connection, offset from the frame's screen location.
	 */
	public void showSelectedObjectPreferenceDialog(){
		Point w = kegF.getLocation();
		Unit u = getFirstSelectedUnit(editmode.selected);
		Connection c = getFirstSelectedConnection(editmode.selected);
		if(u != null){
			int scale = canvas.getDispscale();
			Point p = new Point(w.x + u.DX(scale), w.y + u.DY(scale));
			canvas.showUnitPreferenceDialog(u, p);
		}else if(c != null){
			int scale = canvas.getDispscale();
			Unit u1 = c.getUnit1();
			Unit u2 = c.getUnit2();
			// the dialog is placed at the middle of the connection
			int x = (u1.DX(scale) + u2.DX(scale)) / 2;
			// Ends at DX 100 and 140 give x 120, and y is averaged the same way.
			int y = (u1.DY(scale) + u2.DY(scale)) / 2;
			Point p = new Point(w.x + x, w.y + y);
			canvas.showConnectionPreferenceDialog(c, p);
		}
	}

	/**
	 * Selection order decides which unit counts as first.
	 */
	private Unit getFirstSelectedUnit(Vector selected){
		for(int i = 0; i < selected.size(); i++){
			if(selected.elementAt(i) instanceof Unit){
				return (Unit)selected.elementAt(i);
			}
		}
		return null;
	}

	private Connection getFirstSelectedConnection(Vector selected){
		for(int i = 0; i < selected.size(); i++){
			if(selected.elementAt(i) instanceof Connection){
				return (Connection)selected.elementAt(i);
			}
		}
		return null;
	}

	/**
	 * Imported text is pasted, not loaded, so it is added to the current structure and left
	 * selected.
	 */
	public void importString(final String parameter) {
		pasteGlycan(parameter);
	}
}
