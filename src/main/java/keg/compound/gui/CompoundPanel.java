/*
 * Hosts the compound structure editor: a left tool column of image buttons and a CompoundCanvas
 * with scrollbars, both driven by one shared EditMode and one current Reaction. Tool buttons
 * report their action id to activateCB, which sets editmode.operation and editmode.draw, and
 * checkButton then writes those values back into the button highlights. Text from files, strings
 * and clipboards passes through interpreteMol, which picks a KCF, MDL RXN or MDL SD reader from
 * the first line; output passes through describeMol in the format chosen by format(). Actions that
 * change the drawing, such as delete, cut, import, paste and the drawing tools, first store an
 * undo snapshot with editmode.setUNDO, and setReaction recomputes implicit hydrogens and double
 * bonds. The constructor must finish init through doEdit before any other method runs, because
 * canvas, editmode and all buttons are created there.
 */
package keg.compound.gui;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.MenuBar;
import java.awt.Panel;
import java.awt.Point;
import java.awt.PrintJob;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.ScrollPane;
import java.awt.Scrollbar;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

import keg.IEditTool;
import keg.KegFrame;
import keg.common.gui.AlertDialog;
import keg.common.gui.ButtonActivatable;
import keg.common.gui.GraphicButton;
import keg.common.gui.GraphicButton2;
import keg.common.tools.KCFFrame;
import keg.common.tools.SVGWriter;
import keg.common.tools.VectorTool;
import keg.common.tools.service.DBGETService;
import keg.common.tools.service.KCFService;
import keg.common.tools.service.LigandDBService;
import keg.common.tools.service.PubChemService;
import keg.common.tools.service.SendService;
import keg.compound.Atom;
import keg.compound.Bond;
import keg.compound.Bracket;
import keg.compound.ChemConteiner;
import keg.compound.DEBT;
import keg.compound.EditMode;
import keg.compound.Molecule;
import keg.compound.Reaction;
import keg.compound.ReactionArrow;
import keg.compound.Text;
import keg.compound.gui.filechooser.CompoundFileChooser;
import keg.compound.io.ChemObjectDescriptor;
import keg.compound.io.ChemObjectInterpreter;
import keg.compound.io.KCFDescriptor;
import keg.compound.io.KCFInterpreter;
import keg.compound.io.MDLMOLDescriptor;
import keg.compound.io.MDLRxnDescriptor;
import keg.compound.io.MDLRxnInterpreter;
import keg.compound.io.MDLSDDescriptor;
import keg.compound.io.MDLSDInterpreter;
import keg.draw.util.PropertiesManager;

public class CompoundPanel extends Panel implements KeyListener, ButtonActivatable, IEditTool, ClipboardOwner{

	/**
	 * The document being edited; the canvas draws this same object after setConteiner, so it is
	 * replaced through setReaction or updatam, which rebind the canvas as well.
	 */
	public Reaction reaction = new Reaction();
	public CompoundCanvas canvas;
	String moltype;
	
	/**
	 * When false, setReaction strips the category of every object and adjustCoordinate reserves no
	 * reactant-to-product gap and adds no arrow.
	 */
	boolean reaction_mode = true;
	boolean OffScreen = true;
	Panel operation_bar;
	Panel template_bar;
	Panel ring_bar;

	public Scrollbar hscroll;
	public Scrollbar vscroll;
	
	/**
	 * Horizontal and vertical gap, in pixels, of the FlowLayouts that wrap the tool panels.
	 */
	int frame_margin = 3;
	
	/**
	 * Tool buttons by slot: 0 erase, 1 label, 2 bracket, 3 to 8 bond kinds, 9, 10, 12 and 13
	 * rings, 14 hydrogen toggle, 16 undo, 17 chain, 18 and 19 five-base rings, 20 rotation.
	 * getButtonPanel fills neither slot 11 nor slot 15, so clearButton checks each slot for null.
	 */
	public GraphicButton[] graphicButton = new GraphicButton[21];
	/**
	 * The single select/lasso button, holding six images; its status divided by 3 gives the group,
	 * 0 for plain select and 1 for lasso, which activateCB turns into editmode.select_mode 1 or 0.
	 */
	public GraphicButton2[] graphicButton2 = new GraphicButton2[1];
	/**
	 * Mode chooser buttons; only slot 1 carries an action (TO_GLYCAN), the other three are built
	 * with -1, the NO_ACTION value.
	 */
	public GraphicButton[] drawModeButton = new GraphicButton[4];

	/**
	 * Width and height in pixels of every tool button and of the mode chooser buttons.
	 */
	int icon_W = 23;
	int icon_H = 23;

	/**
	 * These match the graphicButton slots that the rest of the class indexes with plain literals;
	 * No_SELECT refers to graphicButton2[0], which is why it can share 0 with No_ERASE.
	 */
	static final int No_ERASE = 0;
	static final int No_LABEL = 1;
	static final int No_BRACKET = 2;
	static final int No_SINGLE_BOND = 3;
	static final int No_DOUBLE_BOND = 4;
	static final int No_TRIPLE_BOND = 5;
	static final int No_UP_BOND = 6;
	static final int No_DOWN_BOND = 7;
	static final int No_EITHER_BOND = 8;
	static final int No_CYCLO_4 = 9;
	static final int No_CYCLO_5 = 10;

	static final int No_CYCLO_6 = 12;
	static final int No_BENZENE = 13;
	static final int No_HYDROGEN = 14;
	static final int No_KEGGATOMNAME = 15;
	static final int No_CHAIN = 17;
	static final int No_UNDO = 16;
	static final int No_CYCLO_5B = 18;
	static final int No_CYCLO_5BB = 19;
	static final int No_ROTATION = 20;
	static final int No_SELECT = 0;

	/**
	 * Action ids handed to each GraphicButton and passed back to activateCB: 1 to 8 choose a mode,
	 * 11 to 23 choose a drawing shape, and TO_GLYCAN switches the frame to the glycan tab.
	 */
	public static final int NO_ACTION = -1;
	public static final int SELECT = 1;
	public static final int ERASE = 2;
	public static final int LABEL = 3;
	public static final int BRACKET = 4;
	public static final int HYDROGEN = 5;
	public static final int KEGGATOMNAME = 6;
	public static final int UNDO = 7;
	public static final int ROTATION = 8;
	
	public static final int SINGLE_BOND = 11;
	public static final int DOUBLE_BOND = 12;
	public static final int TRIPLE_BOND = 13;
	public static final int UP_BOND = 14;
	public static final int DOWN_BOND = 15;
	public static final int EITHER_BOND = 16;
	public static final int CYCLO_4 = 17;
	public static final int CYCLO_5 = 18;	
	public static final int CYCLO_6 = 19;
	public static final int BENZENE = 20;

	public static final int TO_GLYCAN = 102;
	public static final int TO_PEPTIDE = 103;
	public static final int TO_REACTION = 104;
	public static final int CHAIN = 21;	
	public static final int CYCLO_5B = 22;	
	public static final int CYCLO_5BB = 23;	
	
	public static final String EXPORTTYPE_IMAGE_PNG = "EXPORTTYPE_IMAGE_PNG";
	
	
	/**
	 * Every button gets three images, loaded from a plain, an _r and an _m file; the select array
	 * holds six, the first three for select and the last three for lasso.
	 */
	Image[] draw_mode_img1 = new Image[3];
	Image[] draw_mode_img2 = new Image[3];
	Image[] draw_mode_img3 = new Image[3];
	Image[] draw_mode_img4 = new Image[3];
	
	Image[] erase_img = new Image[3];
	Image[] select_img = new Image[6];
	Image[] label_img = new Image[3];
	Image[] bracket_img = new Image[3];
	Image[] hydrogen_img = new Image[3];
	Image[] keggAtomName_img = new Image[3];	
	Image[] chain_img = new Image[3];
	Image[] undo_img = new Image[3];
	Image[] rotation_img = new Image[3];
	
	Image[] single_bond_img = new Image[3];
	Image[] double_bond_img = new Image[3];
	Image[] triple_bond_img = new Image[3];
	Image[] up_bond_img = new Image[3];
	Image[] down_bond_img = new Image[3];
	Image[] either_bond_img = new Image[3];

	Image[] cyclo_4_img = new Image[3];
	Image[] cyclo_5_img = new Image[3];
	Image[] cyclo_6_img = new Image[3];
	Image[] benzene_img = new Image[3];
	Image[] cyclo_5B_img = new Image[3];
	Image[] cyclo_5BB_img = new Image[3];
	/**
	 * Editor state shared with the canvas, which is built with this same object in init: current
	 * operation and draw shape, selection, undo snapshot, save path and the edited flag.
	 */
	EditMode editmode;
	

	/**
	 * Atom label lists filled by readAtomTemplate from the three sections of AtomTemplate.txt, at
	 * most 20 entries each; the first list also gets fixed extra entries.
	 */
	Vector atom_template = new Vector();	
	Vector atom_template1 = new Vector();
	Vector atom_template2 = new Vector();	

	AlertDialog alertdialog = null;
	PreferencesDialog preferencesdialog = null;

	/**
	 * Last button id reported by an AlertDialog through alertCB; set back to 0 each time a new
	 * alert is shown.
	 */
	int answer_dialog = 0;

	KegFrame kegF;
	private String title = "";
	/**
	 * Menu side of the editor: checkButton asks it to refresh menu items, and getMenuBar and
	 * preferences go through it.
	 */
	private CompoundInterface compundPI;
	
	public LigandDBService ligandDB;
	private DBGETService dbgetDB;
	private PubChemService pubchemDB;
	private SendService sendServer;
	private KCFService kcfServer;
	
	/**
	 * pTable is already non-null here because field initializers run before the constructor body,
	 * so both database services receive the same table that getParameter reads. doEdit comes last
	 * and builds editmode, canvas and buttons; no other method may be called before it finishes.
	 */
	public CompoundPanel(KegFrame _kegF){
		kegF = _kegF;
		addKeyListener(this);
		compundPI = new CompoundInterface(this, kegF);
		ligandDB = new LigandDBService(kegF, pTable, this, null);
		pubchemDB =  new PubChemService(kegF, this);
		dbgetDB = new DBGETService(kegF, pTable, this, null);
		sendServer = new SendService(kegF, this);
		kcfServer = new KCFService(kegF, this);
		doEdit();
	}
	
	
	/**
	 * Receives a button's action id. Every path ends in checkButton, which rebuilds all highlights
	 * from editmode, so each case only has to set editmode fields and refresh the canvas.
	 */
	public void activateCB(int id){

		int old_operation = 0;

		// Clearing first lets checkButton light only the tool chosen below.
		clearButton();

		// For tools other than ROTATION (8) and SELECT (1), the select/lasso button is set to the
		// status saved when rotation was last chosen, minus the base (0 or 3) of the group its
		// current status falls in.
		if (id!=8&& id!=1){
			int s = graphicButton2[0].getStatus()/3 * 3;
			graphicButton2[0].setStatus(selectTypeBeforeRotation - s);
		}

		switch(id){
		case(SELECT):
			
			// Entering select mode resets the selection area and drops a pending label edit
			// (status 6) before the operation becomes 3.
			editmode.resetArea();
			canvas.repaint();

			if(editmode.status == 6) canvas.cancelAtomLabel();
			editmode.operation = 3;
			// The select button's status divided by 3 chooses the mode: statuses 0 to 2 give
			// select_mode 1, statuses 3 to 5 give lasso with select_mode 0.
			switch(graphicButton2[0].getStatus()/3){
			case(0)://Select
				editmode.select_mode = 1;
				checkButton();
				canvas.requestFocus();
				return;
			case(1)://Lasso
				editmode.select_mode = 0;
				checkButton();
				canvas.requestFocus();
				return;
			}
			checkButton();
			canvas.requestFocus();
			return;

		case(ERASE):
			if(editmode.status == 6) canvas.cancelAtomLabel();
			// A snapshot is stored only when the editor counts at least one atom or bracket, so
			// switching tools on an empty canvas leaves the undo slot as it was.
			if(editmode.atom_count > 0 || editmode.bracket_count > 0) editmode.setUNDO(reaction);
			reaction.select(false);
			canvas.editmode.clear();
			editmode.operation = 2;
			canvas.repaint();
			break;

		case(LABEL):
			editmode.operation = 4;
			reaction.select(false);
			canvas.editmode.clear();
			canvas.repaint();
			break;

		case(BRACKET):
			if(editmode.atom_count > 0 || editmode.bracket_count > 0) editmode.setUNDO(reaction);
			editmode.operation = 7;
			reaction.select(false);
			canvas.editmode.clear();
			canvas.repaint();
			break;

		case(HYDROGEN):
			// The toggle's own status decides the flag: 0 hides hydrogens and any other value
			// shows them; implicit hydrogens are then recomputed so the labels follow the new
			// setting.
			if(graphicButton[14].getStatus() == 0){
				editmode.hydrogen_draw = false;
			}else{
				editmode.hydrogen_draw = true;
			}
			canvas.refreshAtomsDrawLabel();
			reaction.calcImplicitHydrogen();
			reaction.decisideHydrogenDraw();
			canvas.repaint();
			break;

		case(KEGGATOMNAME):
			// Same toggle pattern as HYDROGEN, but only a repaint is needed because no derived
			// data changes.
			if(graphicButton[15].getStatus() == 0){
				editmode.keggatomname_mode = false;
			}else{
				editmode.keggatomname_mode = true;
			}
			canvas.repaint();
			break;

		case(UNDO):
			doUndo();
			break;

		case(ROTATION):
			// The select button's status is saved so later tools can restore it, then switched to
			// the other group: a lasso status (above 2) becomes 0 and a select status becomes 3.
			selectTypeBeforeRotation = graphicButton2[0].getStatus();
			graphicButton2[0].setStatus(
					graphicButton2[0].getStatus()>2?0:3);
			graphicButton2[0].repaint();
			editmode.operation = 8;
			editmode.resetArea();
			canvas.initRfr();
			canvas.repaint();
			
			break;

		case(SINGLE_BOND):
		case(DOUBLE_BOND):
		case(TRIPLE_BOND):
		case(UP_BOND):
		case(DOWN_BOND):
		case(EITHER_BOND):
		case(CYCLO_4):
		case(CYCLO_5):
		case(CYCLO_6):
		case(BENZENE):
		case(CHAIN):
		case(CYCLO_5B):
		case(CYCLO_5BB):
			// Every drawing shape drops a pending label edit, snapshots a non-empty drawing and
			// clears the selection before operation 1 is set.
			if(editmode.status == 6) canvas.cancelAtomLabel();
			if(editmode.atom_count > 0 || editmode.bracket_count > 0) editmode.setUNDO(reaction);
			reaction.select(false);
			canvas.editmode.clear();

			editmode.operation = 1;
			// draw type codes follow the button order, starting at 0 for a single bond
			switch(id){
			case SINGLE_BOND:editmode.draw = 0;break;
			case DOUBLE_BOND:editmode.draw = 1;break;
			case TRIPLE_BOND:editmode.draw = 2;break;
			case UP_BOND:editmode.draw = 3;break;
			case DOWN_BOND:editmode.draw = 4;break;
			case EITHER_BOND:editmode.draw = 5;break;
			case CYCLO_4:editmode.draw = 6;break;
			case CYCLO_5:editmode.draw = 7;break;
			case CYCLO_6:editmode.draw = 8;break;
			case BENZENE:editmode.draw = 9;break;

			case CHAIN:editmode.draw = 10;break;	
			case CYCLO_5B:editmode.draw = 11;break;
			case CYCLO_5BB:editmode.draw = 12;break;	
			}

			canvas.repaint();
			break;
			
		case TO_GLYCAN:
			// Tab index 2 holds the glycan editor, the same tab openFile switches to before
			// handing glycan files to kegF.glycanP.
			kegF.changetab(2);
			break;
		}

		checkButton();
		canvas.requestFocus();
	}

	/**
	 * Select/lasso status saved when ROTATION is chosen; starts at 1, a status in the plain select
	 * group.
	 */
	int selectTypeBeforeRotation = 1;
	JScrollPane sp; 
	
	/**
	 * Restores the stored snapshot and hands the current reaction to setUNDO before replacing it,
	 * so a following undo switches back again.
	 */
	private void undoImpl(){

		int old_operation = editmode.undo_operation;
		Reaction r = editmode.getUNDO();
		editmode.setUNDO(reaction);
		setReaction(r);
		canvas.unselect();
		editmode.resetArea();
		canvas.repaint();
		
		// When the undone step was made in select mode (3), select mode and its button highlight
		// are restored.
		switch(old_operation) {
			case 3 :		
				graphicButton2[0].setStatus(1);
				editmode.operation = old_operation;
				break;
			default:
				break;
		}
		// The undo button is built with false as its last argument, unlike the other six-argument
		// tool buttons, and its highlight is cleared here after each use.
		graphicButton[16].setStatus(0);
		
	}


	public void mouseIn(int id){
	}

	public void mouseOut(int id){
	}

	/**
	 * Resets every tool highlight except slot 14, the hydrogen toggle, whose status mirrors
	 * editmode.hydrogen_draw and has to survive tool changes.
	 */
	void clearButton(){
		for (int i = 0; i < graphicButton.length; i++){
			if(i == 14) continue;
			if(graphicButton[i] != null) graphicButton[i].setStatus(0);
		}
		for (int i = 0; i < graphicButton2.length; i++){
			if(graphicButton2[i] != null) graphicButton2[i].setStatus(0);
		}
	}

	/**
	 * Menu items are refreshed first; after clearButton at most one tool button is lit from
	 * editmode.operation and editmode.draw, and slot 14 is set from hydrogen_draw.
	 */
	public void checkButton(){
		
		compundPI.checkMI();
		clearButton();
		// operation codes: 1 draw, 2 erase, 3 select, 4 label, 7 bracket, 8 rotation
		switch (editmode.operation){
		case(3):
			graphicButton2[0].setStatus(1); 			
			break;
		case(2):
			graphicButton[0].setStatus(1);
			break;
		case(1):
			// Draw codes map to the slots named by the No_* constants, so 8 (CYCLO_6) lights slot
			// 12 and 10 (CHAIN) lights slot 17.
			switch(editmode.draw){
			case(0):graphicButton[3].setStatus(1);break;
			case(1):graphicButton[4].setStatus(1);break;
			case(2):graphicButton[5].setStatus(1);break;
			case(3):graphicButton[6].setStatus(1);break;
			case(4):graphicButton[7].setStatus(1);break;
			case(5):graphicButton[8].setStatus(1);break;
			case(6):graphicButton[9].setStatus(1);break;
			case(7):graphicButton[10].setStatus(1);break;
			case(8):graphicButton[12].setStatus(1);break;
			
			case(9):graphicButton[13].setStatus(1);break;

			
			case(10):graphicButton[17].setStatus(1);break;
			case(11):graphicButton[18].setStatus(1);break;
			case(12):graphicButton[19].setStatus(1);break;
			}
			break;
		case(4):
			graphicButton[1].setStatus(1);
			break;
		case(7):
			graphicButton[2].setStatus(1);
			break;
		case(8):
			graphicButton[20].setStatus(1);
			break;
		default:
		}
		if(editmode.hydrogen_draw) graphicButton[14].setStatus(1);
		else graphicButton[14].setStatus(0);
		canvas.refreshAtomsDrawLabel();
	}

	public void alertCB(int alertid, int buttonid){
		// Stores which alert button was pressed.
		answer_dialog = buttonid;
	}

	public void valuechangeCB(int id, Checkbox box){
	}

	/**
	 * Any menu action resyncs the buttons with editmode; the method returns false in every case.
	 */
	public boolean menuCB(int id){
		clearButton();
		checkButton();
		return false;
	}

	public boolean isEdit(){
		return (boolean)editmode.flag_edit;
	}

	
	/**
	 * Created on first use and kept, so open, import and template dialogs share one chooser and
	 * its last directory.
	 */
	CompoundFileChooser cfc = null;
	
	/**
	 * Offers to save pending edits, then shows the chooser. The glycan check runs before the
	 * last-file property is stored, so glycan files never become the compound panel's remembered
	 * path.
	 */
	public void openFile(){
		
		doesItSave(KegFrame.getResource("ConfirmSaveDialogMessage_SUFFIX_OpenNewFile"));
		
		// This snapshot survives only if the dialog is cancelled or reading fails, because
		// openImpl empties the undo store.
		editmode.setUNDO(reaction);

		if (cfc == null) {
			cfc = new CompoundFileChooser();
		}
		String lastFilePath = PropertiesManager.getProperties("Compound_Last_Open_File");
			
		// The property holds a full file path; the directory part before its last separator seeds
		// the chooser.
		if (!lastFilePath.equals("")) {
			// Setting default dirrectory.
			File openDirectory = new File(lastFilePath.substring(0, lastFilePath.lastIndexOf(File.separator)));
			cfc.setCurrentDirectory(openDirectory);
		}
		
		if (cfc.showOpenDialog(kegF)==JFileChooser.APPROVE_OPTION) {
			File file = cfc.getSelectedFile();
			
			if (file != null) {
				//ファイルのTABチェック
				int filetype = KegFrame.checkKCFFileType(file);
				// Type 2 files are glycan structures: the frame switches to tab 2 and the glycan
				// panel opens the file instead.
				if(filetype == 2){
					kegF.changetab(2);
					kegF.glycanP.openFile(file);
				} else {
					//Compoundの場合は、tabの変更無し。
					PropertiesManager.setProperties("Compound_Last_Open_File",file.getAbsolutePath());
					PropertiesManager.storeProperties(true);
					openFile(file);
				}
			}
		}
	}
	
	/**
	 * readFile returns null for a missing or unreadable file or an I/O error, and then the current
	 * drawing and title stay as they were.
	 */
	public void openFile(File file){
		Reaction r = readFile(kegF, file);
		if (r == null) return;
		openImpl(r);
		
		editmode.save_file = file.toString();
		setTitle(editmode.save_file);
	}

	/**
	 * Opens structure text passed in directly. lockOfCheckRing and unlockOfCheckRing bracket the
	 * layout and refine done by openImpl. With no save path, the title comes from the entry
	 * parameter, with Public or Private appended when public_flag is present ("1" means Public).
	 */
	public void openString(String s){
		Reaction r = interpreteMol(s, new Reaction());
		r.lockOfCheckRing();
		openImpl(r);
		r.unlockOfCheckRing();
		editmode.save_file = "";
		
		String entryID = getParameter("entry");
		if(entryID != null){
			String publicFlag = getParameter("public_flag");
			if (publicFlag != null){
				setTitle(entryID	+ " " + ( publicFlag.equals("1") ? "Public" : "Private") );
			}else{
				setTitle(entryID);
			}
		} else {
			setTitle("");
		}
		
	}

	
	/**
	 * Shared by both open paths: the new reaction replaces the old one, is centred on the canvas,
	 * scroll offsets go to 0, the undo store is emptied and the editor starts unedited in select
	 * mode.
	 */
	private void openImpl(Reaction r){
		
		editmode.clear();
		editmode.flag_edit = false;
		// A null base rectangle centres the structure on the canvas instead of placing it beside
		// existing drawing.
		arrangesHorizontally(r,null,canvas.getDispscale());
		r.refine();
		setReaction(r);
		canvas.unselect();
		canvas.setHoffset(0);
		canvas.setVoffset(0);
		canvas.repaint();
		editmode.clearUNDO();
		canvas.editmode.operation = 3;
		checkButton();
		
	}
	
	
	/**
	 * Unlike openFile(File), a null result is checked inside importImpl, and the save path and
	 * title stay unchanged.
	 */
	public void importFile(File file){
		Reaction r = readFile(kegF, file);
		importImpl(r);
	}


	public void importString(String s){
		Reaction r = interpreteMol(s, new Reaction());
		importImpl(r);
	}
	
	
	/**
	 * Adds r to the current drawing instead of replacing it. The current bound is taken first so
	 * arrangesHorizontally can place r 10 pixels to its right; r's items are then selected, so the
	 * next drag or arrow key moves only the imported part.
	 */
	private void importImpl(Reaction r){
	
		if (r == null) return;
		
		editmode.setUNDO(reaction);
		editmode.flag_edit = true;
		Rectangle rect = reaction.getBound(canvas.getDispscale());
		arrangesHorizontally(r,rect,canvas.getDispscale());
		r.refine();
		// reaction.add merges r into the existing reaction; setReaction(reaction) then only
		// recomputes hydrogens and double bonds, because the object itself is unchanged.
		reaction.add(r);

		setReaction(reaction);
		canvas.unselect();
		r.selectAllItems(editmode);
		editmode.resetArea();
		canvas.repaint();
		canvas.editmode.operation = 3;
		checkButton();
		
	}

	
	public void pasteClipboard(){
		
		canvas.unselect();
		editmode.setUNDO(reaction);
		editmode.flag_edit = true;
		
		// getClipboard is given the canvas centre and the current reaction to place stored items
		// into; setAbsoluteCoord then folds every origin into the coordinates before hydrogens are
		// recomputed.
		editmode.getClipboard(
				canvas.getPointOfCanvasCenter(),
				reaction
				);
				
		setAbsoluteCoord(reaction, true,canvas.getDispscale());
		setReaction(reaction);
		editmode.resetArea();
		canvas.repaint();
		canvas.editmode.operation = 3;
		checkButton();
	}
	
	
	
	/**
	 * Decides the target file and delegates. Declining a bracket warning re-arms the flags and
	 * writes nothing. Save-as always shows a dialog; a plain save reuses editmode.save_file only
	 * if it exists and is writable, otherwise it asks too. For a drawing never saved, the dialog
	 * suggests the entry parameter plus .mol when one is set.
	 */
	public boolean saveFile(boolean as_flag){

		if(!confirmWarningThing()){
			warningFlag1 = true;
			warningFlag2 = true;
			return false;
		}

		String filename = null;
		String dirname = null;
		if(as_flag){
			FileDialog filedialog = new FileDialog(kegF, "", FileDialog.SAVE);
			if(editmode.save_file.length() == 0){
				if(getParameter("entry") != null && getParameter("entry").length() != 0) {
					filedialog.setFile(getParameter("entry") + ".mol");
				}
			}
			filedialog.show();
			filename = filedialog.getFile();
			dirname = filedialog.getDirectory();
		}else{
			if(editmode.save_file.length() != 0 && new File(editmode.save_file).exists() && new File(editmode.save_file).canWrite()){
				filename = editmode.save_file;
				dirname = "";
			}else{
				FileDialog filedialog = new FileDialog(kegF, "", FileDialog.SAVE);
				if(editmode.save_file.length() == 0){
					if(getParameter("entry") != null && getParameter("entry").length() != 0) {
						filedialog.setFile(getParameter("entry") + ".mol");
					}
				}
				filedialog.show();
				filename = filedialog.getFile();
				dirname = filedialog.getDirectory();
			}
		}

		// A cancelled FileDialog yields a null filename, which the two-argument overload treats as
		// nothing to save.
		return saveFile(dirname, filename);
	}
	
	
	/**
	 * Writes the current drawing as MDL text; .mol is appended when missing, so "caffeine" becomes
	 * "caffeine.mol". Returns true only when the text was written; a refused overwrite, a null
	 * from getMDLMOL (warning declined) or an error returns false.
	 */
	public boolean saveFile(String dirname, String filename){
		
		boolean rc = false;
		if(filename != null && filename.length() != 0){
			if(!filename.endsWith(".mol")) filename += ".mol";
			if(new File(dirname +File.separatorChar+filename).exists()){
				int state=JOptionPane.showConfirmDialog(kegF,
					"The File("+filename+") exist! \n Overwrite ?",
						"Overwrite ?",JOptionPane.OK_CANCEL_OPTION);
				if (state != JOptionPane.OK_OPTION) {
					return false;
				}
			}

			// Overlapping-bracket marks are set for the write and cleared afterwards on every path
			// past this point, errors caught below included.
			reaction.setOverlapedBracket(canvas.editmode.getScale());
	
			try{
				File file = null;
				// An empty dirname means filename already holds the full path taken from
				// editmode.save_file.
				if (dirname.length() > 0) {
					file = new File(dirname, filename);
				} else {
					file = new File(filename);
				}
				String wstr = getMDLMOL();
				
				if (wstr != null){
					file.createNewFile();
					if(file.canWrite()){
						OutputStream os = new FileOutputStream(file);
						// getBytes encodes with the platform default charset.
						os.write(wstr.getBytes());
						os.close();
						editmode.save_file = file.toString();
						editmode.flag_edit = false;
						// On success the written path becomes the document path and the edited
						// flag is cleared, so isSavingNeeded reports false until the next change.
						kegF.setTitle("KegDraw/Compound : "+editmode.save_file);
						rc = true;
					}else{
						alertdialog = new AlertDialog(kegF,1,1,"Can't save MDL file. Please check permission.",null,this, "Confirm");
						answer_dialog = 0;
					}
				}
			}catch(Exception e){
				alertdialog = new AlertDialog(kegF,1,1,"I/O error occured. Can't save MDL file.",null,this, "Confirm");
				answer_dialog = 0;
			}
			reaction.clearOverlapedBracket();
		}else{
			// No filename (dialog cancelled): the warning flags are re-armed so the next save
			// attempt asks again.
			warningFlag1 = true;
			warningFlag2 = true;
		}
		return rc;
	}
	

	private String getExtendByType(String exportType){
		// Maps an export type to its file extension; any other type gets an empty extension.
		if (exportType.equals(EXPORTTYPE_IMAGE_PNG)){
			return ".png";
		}else{
			return "";
		}
	}
	
	/**
	 * Asks for a target and writes the drawing as an image. The extension is added only when the
	 * chosen file does not exist and lacks it, so picking an existing file keeps its name. rc
	 * becomes true once the file is writable; exportImage_PNG reports its own encoding errors.
	 */
	public boolean exportFile(String exportType){
		String extend = getExtendByType(exportType);
		FileDialog filedialog = null;
		String filename = null;
		String dirname = null;
		boolean rc = false;
		
		filedialog = new FileDialog(kegF, "", FileDialog.SAVE);
		if(editmode.save_file.length() == 0 && getParameter("entry") != null && getParameter("entry").length() != 0){
			filedialog.setFile(getParameter("entry") + extend);
		}else{
			filedialog.setFile("Untitled" + extend);
		}
		filedialog.show();
		filename = filedialog.getFile();
		dirname = filedialog.getDirectory();

		if(filename != null && filename.length() > 0){
			
			try{
				File file = null;
				if (dirname.length() > 0) {
					file = new File(dirname, filename);
				} else {
					file = new File(filename);
				}
				
				if(!file.exists() && !filename.endsWith(extend)){
					if (dirname.length() > 0) {
						file = 	new File(dirname, filename + extend);
					} else {
						file = 	new File(filename + extend);
					}
				}
				
				file.createNewFile();
				if(file.canWrite()){
					if (exportType.equals(EXPORTTYPE_IMAGE_PNG)){
						exportImage_PNG(file);
					}
					rc = true;
				}else{
					new AlertDialog(kegF,1,1,"Can't save " + extend +  " file. Please check permission.",null,this, "Confirm");
					answer_dialog = 0;
				}
			}catch(Exception e){
				e.printStackTrace();
				new AlertDialog(kegF,1,1,"I/O error occured. Can't save " + extend + " file.",null,this, "Confirm");
				answer_dialog = 0;
			}
		
		}
		return rc;
	}

	
	private void exportImage_PNG(File file){
		// Selection is cleared before rendering; the image is drawn from the reaction objects by a
		// separate canvas, not read back from the screen.
		canvas.unselect();
		canvas.repaint();
		
		try {
			Image image = getCanvasImage();
			ImageIO.write((RenderedImage)image, "png", file);
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		
	}

	
	/**
	 * Prints the same rendered image used for PNG export at the page origin; cancelling the
	 * confirmation, or a null PrintJob from the print dialog, ends without printing.
	 */
	public void printFile(){
		
		canvas.unselect();
		canvas.repaint();
		
		int v = JOptionPane.showConfirmDialog(kegF,
				KegFrame.getResource("PrintMessage"), "Message", 
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE);
		if (v == JOptionPane.CANCEL_OPTION){
			return;
		}
		
		PrintJob pjob = getToolkit().getPrintJob(kegF,	"Printing Compound", null);
		if (pjob != null) {
			Graphics pg = pjob.getGraphics();
			if (pg != null) {
				pg.setPaintMode();
				Image image = getCanvasImage();
				pg.drawImage(image, 0, 0, this);
				
				pg.dispose();
			}
			pjob.end();
		}
	}
	
	
	/**
	 * Paints r into g through a temporary canvas. g is translated so the bounding box starts at
	 * (100, 100): with bound.x 40 and bound.y 30 the shift is (60, 70). The virtual screen reaches
	 * the bound's far edge plus the margin. r itself is refined and gets its implicit hydrogens
	 * recomputed.
	 */
	private static void getCanvasImage(Graphics g, Reaction r, double scale, boolean draw_hydorogen){

		if(g instanceof Graphics2D){
        	((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		}
		
		r.refine();
		r.calcImplicitHydrogen();
		r.decisideHydrogenDraw();
		
		CompoundCanvas c = new CompoundCanvas();
		c.setDispScale(scale);
		c.setConteiner(r);
		c.editmode.hydrogen_draw = draw_hydorogen;

		
		Rectangle bound = c.getBoundSize(g, r);
		int MARGE = 100;
		int w = bound.x + bound.width  + MARGE*1;
		int h = bound.y + bound.height + MARGE*1;

		c.setVirtualScreen(w, h);

		g.translate(-bound.x +MARGE, -bound.y+MARGE);
		c.painting(g);
		c.dispose();
		c = null;
		
	}
	
	
	
	
	
	/**
	 * Trims the white border of an image. Four scans find the first and last rows and columns
	 * holding a pixel whose RGB bits are not all set; the mask ignores alpha. If none is found,
	 * left stays WIDTH and right 0, so the whole image is kept. Content in columns 100 to 199 and
	 * rows 100 to 149 gives a 120 by 70 result, the content plus a 10 pixel white frame.
	 */
	private Image crop(Image iImage){
		int HEIGHT = iImage.getHeight(this);
		int WIDTH = iImage.getWidth(this);
		int[] pixelInput = new int[HEIGHT * WIDTH];
		PixelGrabber pg = new PixelGrabber(iImage, 0, 0, WIDTH , HEIGHT, pixelInput, 0, WIDTH);
		
        int left,top,right,under;
        int y,x;
        int white;
        boolean flag;

      	try{
	        pg.grabPixels();
	        left = WIDTH;
            top = HEIGHT;
            right = 0;
            under = 0;
	        white= 0xFFFFFF;
	
	        flag=true;
	        for (y=0; flag&&(y<HEIGHT); y++) {
	            for (x=0; flag&&(x<WIDTH); x++) {
	                if (( pixelInput[(y*WIDTH)+x] & white) != white ) {
	                    top=y;
	                    flag=false;
	                }
	            }
	        }
	
	        flag=true;
	        for (y=HEIGHT-1; flag&&(y>=0); y--) {
	            for (x=0; flag&&(x<WIDTH); x++) {
	                if (( pixelInput[(y*WIDTH)+x] & white) != white ) {
	                    under=y;
	                    flag=false;
	                }
	            }
	        }
	
	        flag=true;
	        for (x=0; flag&&(x<WIDTH); x++) {
	            for (y=0; flag&&(y<HEIGHT); y++) {
	                if (( pixelInput[(y*WIDTH)+x] & white) != white ) {
	                    left=x;
	                    flag=false;
	                }
	            }
	        }
	
	        flag=true;
	        for (x=WIDTH-1; flag&&(x>=0); x--) {
	            for (y=0; flag&&(y<HEIGHT); y++) {
	                if (( pixelInput[(y*WIDTH)+x] & white) != white ) {
	                    right=x;
	                    flag=false;
	                }
	            }
	        }

	        if (right < left || under < top) {
	            left = 0;
	            top = 0;
	            right = WIDTH - 1;
	            under = HEIGHT - 1;
	        }

	        // right and under become exclusive, so right - left and under - top are the content
	        // width and height.
	        right++;
	        under++;
	
      	}catch (InterruptedException e) {
   			System.err.println("interrupted waiting for pixels!");
   			return null;
	    }
	    
	    int w = right-left;
	    int h = under-top;
	    int M = 10;
	    
	    Image oImage = createImage(w + (M*2) ,h + (M*2) );
	    
	    try{
	    	Graphics g = oImage.getGraphics();
	    	g.setColor(Color.white);
	    	g.fillRect(0, 0,  w + (M*2) ,h + (M*2) );
	    	// Copies the source rectangle (left, top) to (right, under) onto (M, M) to (w+M, h+M);
	    	// both spans are w by h, so the copy is 1:1.
	    	g.drawImage(iImage, M, M,  w+M ,h+M,  left ,top ,right ,under, this );
		}catch(Exception e){
			e.printStackTrace();
		}
	    
		return oImage;   
	}
	
	
	
	
	
	public Image getCanvasImageForUploading(){
		// hydrogen_draw is written back after rendering, so producing the upload image leaves the
		// editor's flag as it was.
		boolean currState = canvas.editmode.hydrogen_draw;
		Image image = getCanvasImage();
		canvas.editmode.hydrogen_draw = currState;
		return image;
	}
	
	
	
	/**
	 * Renders the edited reaction at the canvas display scale with the current hydrogen setting.
	 */
	private Image getCanvasImage(){
		
		Reaction r = reaction;
		double scale = canvas.getDispscale();
		boolean draw_hydorogen = canvas.editmode.hydrogen_draw;
			
		return getCanvasImage(r, scale, draw_hydorogen);
	}
	
	
	
	/**
	 * Two passes: a throwaway canvas measures the drawing with a 10 by 10 image's Graphics, then a
	 * white image of the bound size plus 100 pixels on every side is painted by the static
	 * overload, which puts the bound at (100, 100). crop then trims it to the content plus 10
	 * pixels; a 300 by 200 bound is painted on a 500 by 400 image.
	 */
	private Image getCanvasImage(Reaction r,double scale, boolean draw_hydorogen){
		
		////////////////////////////////////////////////////////////////////////////////
		//サイズを取得するためのCanvas                                                 
		///////////////////////////////////////////////////////////////////////////////
		CompoundCanvas c = new CompoundCanvas();
		
		c.setDispScale(scale);
		c.setConteiner(r);

		Rectangle bound = null;
		
		Image image = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		bound = c.getBoundSize(g,r);
		
		int MARGE = 100;
		int w = bound.width  + MARGE*2;
		int h = bound.height + MARGE*2;

		Image image1 = new BufferedImage( w, h, BufferedImage.TYPE_INT_RGB);
		Graphics g1 = image1.getGraphics();
		
		g1.setColor(Color.white);
		g1.fillRect(0, 0, w,h);

		getCanvasImage(g1, r, scale, draw_hydorogen);
		c.dispose();
		c = null;
		
		return crop(image1);
	}
	
	
	
	/**
	 * Mirrors the whole reaction between the top and bottom of its bounding box, divided by the
	 * display scale to get model units; the origin is then reset and folded into coordinates, and
	 * hydrogens and double bonds are recomputed.
	 */
	private void flipVertical(Reaction r){
		double s = canvas.getDispscale();
		Rectangle rect = r.getBound(s);
		r.flipVertical(rect.y/s,(rect.y+rect.height)/s);
		r.reset0point(s);
		setAbsoluteCoord(r,true,s);
		r.calcImplicitHydrogen();
		r.decisideHydrogenDraw();
		r.setDBond();
	}
	
	/**
	 * Copies by writing original as text and parsing it back. The format comes from cp.format(),
	 * which inspects cp's own reaction rather than original.
	 */
	public static Reaction copyReaction(Reaction original, CompoundPanel cp){
		String molString = describeMol(cp.format(),original,cp.canvas.getDispscale());
		Reaction copy = interpreteMol(molString,new Reaction());
		return copy;
	}
	
	
	/**
	 * Rebinds canvas and editmode only when r is a different object; derived data (implicit
	 * hydrogens, hydrogen display, double bonds) is recomputed on every call, so callers that
	 * changed the current reaction in place call it too.
	 */
	private void setReaction(Reaction r){
		if (!r.equals(reaction)){
			reaction = r;
			canvas.setConteiner(reaction);
			reaction.register(editmode);
		}
		if(!reaction_mode) reaction.setNoCategoryAll();
		
		reaction.calcImplicitHydrogen();
		reaction.decisideHydrogenDraw();
		reaction.setDBond();
	}
	
	
	/**
	 * Reads the whole file one byte at a time, each byte becoming one char, so only single-byte
	 * text comes through unchanged. Returns null for a missing or unreadable file, and on an I/O
	 * error after reporting it in a dialog, or on stderr when frame is null.
	 */
	public static Reaction readFile(KegFrame frame, File file){

		try{
			if(file.exists() && file.canRead()){
				StringBuffer sb = new StringBuffer(1024);
				InputStream is = new FileInputStream(file);
				for (int ch = is.read(); ch >= 0; ch = is.read()) {
					sb.append((char) ch);
				}
				is.close();
				String wstr = sb.toString();

				Reaction parsed = interpreteMol(wstr, new Reaction());
				parsed.refineBracket();
				parsed.checkOverlapedBracket();
				return parsed;
				
			}else{
				return null;
			}

		}catch (IOException e) {
			if(frame == null){
				System.err.println("I/O error occured. Can't load MDL file.");
			}else{
				JOptionPane.showConfirmDialog( frame,
							"I/O error occured. Can't load MDL file.");
			}
			return null;
		}
		
	}
	
	
	public static Reaction readStructure(String wstr){
		
		// Same parsing as readFile, starting from a string instead of a file.
		Reaction parsed = interpreteMol(wstr, new Reaction());
		return parsed;
		
	}
	
	
	public boolean changeCB(int id){
		return false;
	}
	
	/**
	 * Icon builders share one pattern: load three images, print a message on failure, then create
	 * the button with its action id anyway and append it to operation_bar, whose grid position
	 * therefore depends on call order.
	 */
	private void createSingleBondICON(){
		try{
			single_bond_img[0] = getImage("/etc/compound/images/single-bond.gif");
			single_bond_img[1] = getImage("/etc/compound/images/single-bond_r.gif");
			single_bond_img[2] = getImage("/etc/compound/images/single-bond_m.gif");
		}catch(Exception e){
			System.out.println("Can not find icon image of \"SINGLE BOND\".");
		}

		graphicButton[3] = new GraphicButton(icon_W,icon_H,single_bond_img,SINGLE_BOND ,this, true);
		operation_bar.add(graphicButton[3]);
	}
		
	private void createSelectICON(){
		try{
			select_img[0] = getImage("/etc/compound/images/select.gif");
			select_img[1] = getImage("/etc/compound/images/select_r.gif");
			select_img[2] = getImage("/etc/compound/images/select_m.gif");

			select_img[3] = getImage("/etc/compound/images/lasso.gif");
			select_img[4] = getImage("/etc/compound/images/lasso_r.gif");
			select_img[5] = getImage("/etc/compound/images/lasso_m.gif");

		}catch(Exception e){
			System.out.println("Can not find icon image of \"LASSO\".");
		}
		graphicButton2[0] = new GraphicButton2(icon_W,icon_H,select_img,SELECT,this);
		operation_bar.add(graphicButton2[0]);
	}
	
	private void createDoubleBondICON(){
		try{
			double_bond_img[0] = getImage("/etc/compound/images/double-bond.gif");
			double_bond_img[1] = getImage("/etc/compound/images/double-bond_r.gif");
			double_bond_img[2] = getImage("/etc/compound/images/double-bond_m.gif");
		}catch(Exception e){
			System.out.println("Can not find icon image of \"DOUBLE BOND\".");
		}
		graphicButton[4] = new GraphicButton(icon_W,icon_H,double_bond_img,DOUBLE_BOND,this, true);
		operation_bar.add(graphicButton[4]);
	}
		
	private void createEraceICON(){
		try{
			// Erase, label and bracket icons come from the glycan image folder rather than the
			// compound one.
			erase_img[0] = getImage("/etc/glycan/images/erase.gif");
			erase_img[1] = getImage("/etc/glycan/images/erase_r.gif");
			erase_img[2] = getImage("/etc/glycan/images/erase_m.gif");
		}catch(Exception e){
			System.out.println("Can not find icon image of \"ERASE\".");
		}
		graphicButton[0] = new GraphicButton(icon_W,icon_H,erase_img,ERASE,this, true);
		operation_bar.add(graphicButton[0]);
	}
	
	private void createTrepleBondICON(){
		try{
			triple_bond_img[0] = getImage("/etc/compound/images/triple-bond.gif");
			triple_bond_img[1] = getImage("/etc/compound/images/triple-bond_r.gif");
			triple_bond_img[2] = getImage("/etc/compound/images/triple-bond_m.gif");
		}catch(Exception e){
			System.out.println("Can not find icon image of \"TRIPLE BOND\".");
		}
		graphicButton[5] = new GraphicButton(icon_W,icon_H,triple_bond_img,TRIPLE_BOND,this, true);
		operation_bar.add(graphicButton[5]);
	}
	
	private void createChainBondICON(){
		try{
			chain_img[0] = getImage("/etc/compound/images/chain.gif");
			chain_img[1] = getImage("/etc/compound/images/chain_r.gif");
			chain_img[2] = getImage("/etc/compound/images/chain_m.gif");
		}catch(Exception e){
			System.out.println("Can not find icon image of \"TRIPLE BOND\".");
		}
		graphicButton[17] = new GraphicButton(icon_W,icon_H,chain_img,CHAIN,this, true);
		operation_bar.add(graphicButton[17]);
	}

	private void createLabelICON(){
	
		try{
			label_img[0] = getImage("/etc/glycan/images/label.gif");
			label_img[1] = getImage("/etc/glycan/images/label_r.gif");
			label_img[2] = getImage("/etc/glycan/images/label_m.gif");
                	}catch(Exception e){
			System.out.println("Can not find icon image of \"LABEL\".");
		}
		
		graphicButton[1] = new GraphicButton(icon_W,icon_H,label_img,LABEL,this, true);
		operation_bar.add(graphicButton[1]);
	}

	private void createUpBondICON(){
		try{
			up_bond_img[0] = getImage("/etc/compound/images/up-bond.gif");
			up_bond_img[1] = getImage("/etc/compound/images/up-bond_r.gif");
			up_bond_img[2] = getImage("/etc/compound/images/up-bond_m.gif");
		}catch(Exception e){
			System.out.println("Can not find icon image of \"UP BOND\".");
		}
		graphicButton[6] = new GraphicButton(icon_W,icon_H,up_bond_img,UP_BOND, this, true);
		operation_bar.add(graphicButton[6]);
	}
	
	private void createBracketICON(){
		try{
			bracket_img[0] = getImage("/etc/glycan/images/bracket.gif");
			bracket_img[1] = getImage("/etc/glycan/images/bracket_r.gif");
			bracket_img[2] = getImage("/etc/glycan/images/bracket_m.gif");
		}catch(Exception e){
			System.out.println("Can not find icon image of \"BRACKET\".");
		}
	
		graphicButton[2] = new GraphicButton(icon_W,icon_H,bracket_img,BRACKET,this, true);
		operation_bar.add(graphicButton[2]);
	}
	
	private void createDownBondICON(){
		try{
			down_bond_img[0] = getImage("/etc/compound/images/down-hash-bond.gif");
			down_bond_img[1] = getImage("/etc/compound/images/down-hash-bond_r.gif");
			down_bond_img[2] = getImage("/etc/compound/images/down-hash-bond_m.gif");
		}catch(Exception e){
			System.out.println("Can not find icon image of \"DOWN BOND\".");
		}
		graphicButton[7] = new GraphicButton(icon_W,icon_H,down_bond_img,DOWN_BOND,this, true);
		operation_bar.add(graphicButton[7]);
	}
		
	private void createHydorogenModeICON(){
		try{
			hydrogen_img[0] = getImage("/etc/compound/images/hydrogen_mode.gif");
			hydrogen_img[1] = getImage("/etc/compound/images/hydrogen_mode_r.gif");
			hydrogen_img[2] = getImage("/etc/compound/images/hydrogen_mode_m.gif");
		}catch(Exception e){
			System.out.println("Can not find icon image of \"HYDROGEN MODE\".");
		}
		graphicButton[14] = new GraphicButton(icon_W,icon_H,hydrogen_img,HYDROGEN,this, true);
		operation_bar.add(graphicButton[14]);
	}

	private void createEitherBondICON(){
		try{
			either_bond_img[0] = getImage("/etc/compound/images/either-bond.gif");
			either_bond_img[1] = getImage("/etc/compound/images/either-bond_r.gif");
			either_bond_img[2] = getImage("/etc/compound/images/either-bond_m.gif");
		}catch(Exception e){
			System.out.println("Can not find icon image of \"EITHER BOND\".");
		}
		graphicButton[8] = new GraphicButton(icon_W,icon_H,either_bond_img,EITHER_BOND,this, true);
		operation_bar.add(graphicButton[8]);
	}
	
	private void createKegAtomNameModeICON(){
		try{
			keggAtomName_img[0] = getImage("/etc/compound/images/keggatomname_mode.gif");
			keggAtomName_img[1] = getImage("/etc/compound/images/keggatomname_mode_r.gif");
			keggAtomName_img[2] = getImage("/etc/compound/images/keggatomname_mode_m.gif");
		}catch(Exception e){
			System.out.println("Can not find icon image of \"KEGG Atom Name MODE\".");
		}
		graphicButton[15] = new GraphicButton(icon_W,icon_H,keggAtomName_img,KEGGATOMNAME,this, true);
		operation_bar.add(graphicButton[15]);
	}
		
	private void createUndoICON(){
		try{
			undo_img[0] = getImage("/etc/compound/images/undo.gif");
			undo_img[1] = getImage("/etc/compound/images/undo_r.gif");
			undo_img[2] = getImage("/etc/compound/images/undo_m.gif");
		}catch(Exception e){
			System.out.println("Can not find icon image of \"UNDO\".");
		}
		graphicButton[16] = new GraphicButton(icon_W,icon_H,undo_img,UNDO, this,false);
		operation_bar.add(graphicButton[16]);
	}
	
	private void createRotationICON(){
		try{
			rotation_img[0] = getImage("/etc/compound/images/rotation.gif");
			rotation_img[1] = getImage("/etc/compound/images/rotation_r.gif");
			rotation_img[2] = getImage("/etc/compound/images/rotation_m.gif");
		}catch(Exception e){
			System.out.println("Can not find icon image of \"Rotation\".");
		}
		graphicButton[20] = new GraphicButton(icon_W,icon_H,rotation_img,ROTATION,this, true);
		operation_bar.add(graphicButton[20]);
	}
		
	/**
	 * Synchronized on the panel; builds the whole UI once from the constructor.
	 */
	private synchronized void doEdit(){
		init();
	}
	
	
	/**
	 * Builds the 2 by 2 mode chooser. Each button reuses one image for all three states; only the
	 * second button has an action, TO_GLYCAN, and init lights buttons 0 and 1.
	 */
	private Panel getModelChooserPanel(){
		
		Panel dummypanel = new Panel();
		dummypanel.setLayout(new FlowLayout(FlowLayout.LEFT,frame_margin,frame_margin));
		
		Panel dummypanel2 = new Panel();
		dummypanel2.setLayout(new GridLayout(2,2,0,0));
		try{
			draw_mode_img1[0] = getImage("/etc/compound/images/mode_mol-1.gif");
			draw_mode_img1[1] = draw_mode_img1[0];
			draw_mode_img1[2] = draw_mode_img1[0];
		}catch(Exception e){
			System.out.println("Can not find icon image of \"DRAW MODE\".");
		}
		drawModeButton[0] = new GraphicButton(icon_W,icon_H,draw_mode_img1,-1,this);
		dummypanel2.add(drawModeButton[0]);
		
		
		try{
			draw_mode_img2[0] = getImage("/etc/compound/images/mode_mol-2.gif");
			draw_mode_img2[1] = draw_mode_img2[0];
			draw_mode_img2[2] = draw_mode_img2[0];
		}catch(Exception e){
			System.out.println("Can not find icon image of \"DRAW MODE\".");
		}
		drawModeButton[1] = new GraphicButton(icon_W,icon_H,draw_mode_img2,TO_GLYCAN,this);
		dummypanel2.add(drawModeButton[1]);
		
		try{
			draw_mode_img3[0] = getImage("/etc/compound/images/mode_mol-3.gif");
			draw_mode_img3[1] = draw_mode_img3[0];
			draw_mode_img3[2] = draw_mode_img3[0];
		}catch(Exception e){
			System.out.println("Can not find icon image of \"DRAW MODE\".");
		}
		drawModeButton[2] = new GraphicButton(icon_W,icon_H,draw_mode_img3,-1,this);
		dummypanel2.add(drawModeButton[2]);
		
		try{
			draw_mode_img4[0] = getImage("/etc/compound/images/mode_mol-4.gif");
			draw_mode_img4[1] = draw_mode_img4[0];
			draw_mode_img4[2] = draw_mode_img4[0];
		}catch(Exception e){
			System.out.println("Can not find icon image of \"DRAW MODE\".");
		}
		drawModeButton[3] = new GraphicButton(icon_W,icon_H,draw_mode_img4,-1,this);
		dummypanel2.add(drawModeButton[3]);
		
		
		dummypanel.add(dummypanel2);
		return dummypanel;

	}
	
	
	/**
	 * Builds the tool column: operation_bar on top and ring_bar below in a BorderLayout, wrapped
	 * in a left-aligned FlowLayout so the column is laid out at its preferred size.
	 */
	private Panel getButtonPanel(){

		Panel dummypanel = new Panel();
		dummypanel.setLayout(new FlowLayout(FlowLayout.LEFT,frame_margin,frame_margin));
		
		Panel dummypanel2 = new Panel();
		dummypanel2.setLayout(new BorderLayout(3,3));
		
		operation_bar = new Panel();
		// Seven rows of two, filled row by row in call order: single/select, double/erase,
		// up/label, down/bracket, either/hydrogen, chain/undo, and rotation alone in the last row.
		operation_bar.setLayout(new GridLayout(7,2,0,0));
		operation_bar.resize(icon_W*2,icon_H*6);
		createSingleBondICON();
		createSelectICON();
		createDoubleBondICON();
		createEraceICON();
		createUpBondICON();
		createLabelICON();
		createDownBondICON();
		createBracketICON();
		createEitherBondICON();
		createHydorogenModeICON();
		createChainBondICON();
		createUndoICON();
		createRotationICON();

		
		dummypanel2.add(operation_bar,BorderLayout.NORTH);
		
		
		ring_bar = new Panel();
		// Three rows of two in add order: 4-ring/6-ring, 5-ring/benzene, then the two five-base
		// rings; slot numbers follow the No_* constants, not this order.
		ring_bar.setLayout(new GridLayout(3,2,0,0));
		ring_bar.resize(icon_W*2,icon_H*2);
		ring_bar.setBackground(getBackground());
		
		try{
			cyclo_4_img[0] = getImage("/etc/compound/images/4-ring.gif");
			cyclo_4_img[1] = getImage("/etc/compound/images/4-ring_r.gif");
			cyclo_4_img[2] = getImage("/etc/compound/images/4-ring_m.gif");
		}catch(Exception e){
			System.out.println("Can not find icon image of \"4 MEMBERD RING\".");
		}
		graphicButton[9] = new GraphicButton(icon_W,icon_H,cyclo_4_img,CYCLO_4,this, true);
		ring_bar.add(graphicButton[9]);
		
		
		try{
			cyclo_6_img[0] = getImage("/etc/compound/images/6-ring.gif");
			cyclo_6_img[1] = getImage("/etc/compound/images/6-ring_r.gif");
			cyclo_6_img[2] = getImage("/etc/compound/images/6-ring_m.gif");
		}catch(Exception e){
			System.out.println("Can not find icon image of \"6 MEMBERD RING\".");
		}
		graphicButton[12] = new GraphicButton(icon_W,icon_H,cyclo_6_img,CYCLO_6,this, true);
		ring_bar.add(graphicButton[12]);
		
		
		try{
			cyclo_5_img[0] = getImage("/etc/compound/images/5-ring.gif");
			cyclo_5_img[1] = getImage("/etc/compound/images/5-ring_r.gif");
			cyclo_5_img[2] = getImage("/etc/compound/images/5-ring_m.gif");
		}catch(Exception e){
			System.out.println("Can not find icon image of \"5 MEMBERD RING\".");
		}
		graphicButton[10] = new GraphicButton(icon_W,icon_H,cyclo_5_img,CYCLO_5,this, true);
		ring_bar.add(graphicButton[10]);
	
		
		try{
			benzene_img[0] = getImage("/etc/compound/images/benzene.gif");
			benzene_img[1] = getImage("/etc/compound/images/benzene_r.gif");
			benzene_img[2] = getImage("/etc/compound/images/benzene_m.gif");
		}catch(Exception e){
			System.out.println("Can not find icon image of \"BENZENE RING\".");
		}
		graphicButton[13] = new GraphicButton(icon_W,icon_H,benzene_img,BENZENE,this, true);
		
		ring_bar.add(graphicButton[13]);	

		try{
			cyclo_5B_img[0] = getImage("/etc/compound/images/5-base-ring.gif");
			cyclo_5B_img[1] = getImage("/etc/compound/images/5-base-ring_r.gif");
			cyclo_5B_img[2] = getImage("/etc/compound/images/5-base-ring_m.gif");
		}catch(Exception e){
			System.out.println("Can not find icon image of \"5-base-ring\".");
		}
		graphicButton[18] = new GraphicButton(icon_W,icon_H,cyclo_5B_img,CYCLO_5B,this, true);
		ring_bar.add(graphicButton[18]);
		
		
		try{
			cyclo_5BB_img[0] = getImage("/etc/compound/images/5-base-ring_usd.gif");
			cyclo_5BB_img[1] = getImage("/etc/compound/images/5-base-ring_usd_r.gif");
			cyclo_5BB_img[2] = getImage("/etc/compound/images/5-base-ring_usd_m.gif");
		}catch(Exception e){
			System.out.println("Can not find icon image of \"5-base-ring\".");
		}
		graphicButton[19] = new GraphicButton(icon_W,icon_H,cyclo_5BB_img,CYCLO_5BB,this, true);
		ring_bar.add(graphicButton[19]);
		
		

		dummypanel2.add(ring_bar,BorderLayout.SOUTH);
		dummypanel.add(dummypanel2);
		return dummypanel;

	}
	
	/**
	 * Builds state and UI in a fixed order: editmode first, because the canvas and every button
	 * callback use it; readIni before anything reads DEBT.pref; the atom templates; then the tool
	 * panels, scrollbars and canvas; last, select mode is switched on and all highlights synced.
	 */
	public void init(){
		
		editmode = new EditMode();
		editmode.select_mode = 1;
		editmode.hydrogen_draw = false;
		
		readIni(whoamI());
		
		readAtomTemplate();
		
		setLayout(new BorderLayout());
		setBackground(new Color(221,221,221));
		
		Panel template_bar = new Panel();
		template_bar.setLayout(new BorderLayout());
		
		Panel modelChooserPanel = getModelChooserPanel();
		template_bar.add(modelChooserPanel,BorderLayout.NORTH);
		 	

		Panel buttonPanel = getButtonPanel();
		template_bar.add(buttonPanel,BorderLayout.CENTER);
		
		add(template_bar, BorderLayout.WEST);	
			    
	    // Local panel, distinct from the sp field; scrollbars sit east and south of the canvas.
	    Panel sp = new Panel(new BorderLayout());	
		
	    hscroll = new Scrollbar(Scrollbar.HORIZONTAL);	
	    vscroll = new Scrollbar(Scrollbar.VERTICAL);
	    	    
	    sp.add(vscroll,BorderLayout.EAST);
	    sp.add(hscroll,BorderLayout.SOUTH);	
	    
		canvas = new CompoundCanvas(this, editmode);
		sp.add(canvas,BorderLayout.CENTER);
	    		  		
		// Display scale is pixels per model unit: FIXED_LENGTH divided by COORDINATE_LENGTH from
		// the ini file, so 20 and 1 give 20 pixels per unit. Both values must parse as numbers or
		// the Double constructor throws here.
		Double dvalue = new Double(DEBT.pref.get("FIXED_LENGTH"));
		Double dvalue2 = new Double(DEBT.pref.get("COORDINATE_LENGTH"));
		canvas.setDispScale(dvalue.doubleValue() / dvalue2.doubleValue());
		add(sp,BorderLayout.CENTER);
		
		canvas.setConteiner(reaction);
		
		canvas.cancelAtomLabel();
		
		drawModeButton[0].setStatus(1);
		drawModeButton[1].setStatus(1);
		
		graphicButton2[0].setStatus(1);
		editmode.operation = 3;
		
		// checkButton below rewrites slot 14 from editmode.hydrogen_draw, which is false here, so
		// the hydrogen toggle ends up off.
		graphicButton[14].setStatus(1);	
		checkButton();

		setVisible(true);
		
	}
	
	
	/**
	 * Old AWT event path. Key releases become KeyEvents routed to doKeyEvent with the legacy key
	 * value; scroll events copy the scrollbar value into the matching canvas offset. Returns false
	 * in every case.
	 */
	public boolean handleEvent(Event evt){
		switch(evt.id){
		
		case(Event.KEY_RELEASE):
			KeyEvent keyEvt = new KeyEvent(this,evt.id,evt.when,evt.modifiers ,evt.key,(char)evt.key);
			doKeyEvent(keyEvt, evt.key);
			break;
					
			
		case(Event.SCROLL_LINE_UP):
		case(Event.SCROLL_LINE_DOWN):
		case(Event.SCROLL_PAGE_UP):
		case(Event.SCROLL_PAGE_DOWN):
		case(Event.SCROLL_ABSOLUTE):
		case(Event.SCROLL_BEGIN):
		case(Event.SCROLL_END):
		case(1021):
			if(evt.target == hscroll){
				canvas.setHoffset(hscroll.getValue());
				canvas.repaint();
			}
			if(evt.target == vscroll){
				canvas.setVoffset(vscroll.getValue());
				canvas.repaint();
			}
			break;
		}
		return false;
	}
	
	
	/**
	 * Keyboard editing, reached from keyReleased (key is a virtual key code) and from handleEvent
	 * (key is the old Event key value), so each branch tests both kinds of constant. Returns false
	 * in every case.
	 */
	public boolean doKeyEvent(KeyEvent evt, int key){
		// Delete or backspace removes the selected text item when there is one, otherwise the
		// selected structure objects.
		if(key == evt.VK_DELETE || key == evt.VK_BACK_SPACE){
			
			if( canvas.selectedText != null){
				canvas.removeText(canvas.selectedText);
				canvas.repaint();
				return false;
			}
			
			deleteSelectObject();
		
		}else if(key == evt.VK_ESCAPE){
			// Escape clears a non-empty selection only in select mode, storing a snapshot first.
			if (editmode.operation==3 && editmode.selected.size()>0){
				
				editmode.setUNDO(reaction);
				editmode.clear();
				reaction.unselect();
				canvas.repaint();
			}
		
		}else if (key == Event.UP || evt.getKeyCode() ==evt.VK_UP || evt.getKeyCode() ==evt.VK_KP_UP ){
			// Arrow keys nudge the selection by 1 pixel, or 10 with Shift. Atoms and brackets
			// convert the step with the display scale, while reaction arrows move by raw pixels;
			// select_area shifts by the same amount so the selection frame follows. Without a
			// selection nothing moves.
			int move = -1;
			if (evt.isShiftDown()) move = -10;
			double dispscale = editmode.getScale();
			if (editmode.selected.size()>0){
				editmode.setUNDOreserve(reaction);
				for (int i = 0 ; i < editmode.selected.size(); i++){
					Object obj = editmode.selected.elementAt(i);
					if (obj instanceof Atom ){
						((Atom)obj).moveInternal(0 , move, dispscale);
					}else if (obj instanceof ReactionArrow){
						((ReactionArrow)obj).move(0 , move);
					}else if (obj instanceof Bracket){
						((Bracket)obj).moveInternal(0 , move, dispscale);
					}
				}
				editmode.select_area.y += move;
				canvas.repaint();
				return false;
			}

		}else if (key == Event.DOWN || evt.getKeyCode() ==evt.VK_DOWN|| evt.getKeyCode() ==evt.VK_KP_DOWN ){
			// Same as the up branch with a positive step.
			int move = 1;
			if (evt.isShiftDown()) move = 10;
			double dispscale = editmode.getScale();

			if (editmode.selected.size()>0){
				editmode.setUNDOreserve(reaction);
				for (int i = 0 ; i < editmode.selected.size(); i++){
					Object obj = editmode.selected.elementAt(i);
					if (obj instanceof Atom ){
						((Atom)obj).moveInternal(0 , move, dispscale);
					}else if (obj instanceof ReactionArrow){
						((ReactionArrow)obj).move(0 , move);
					}else if (obj instanceof Bracket){
						((Bracket)obj).moveInternal(0 , move, dispscale);
					}
				}
				editmode.select_area.y += move;
				canvas.repaint();
				return false;
			}

		}else if (key == Event.LEFT || evt.getKeyCode() ==evt.VK_LEFT|| evt.getKeyCode() ==evt.VK_KP_LEFT ){
			// Horizontal branches move along x and shift select_area.x instead of y.
			int move = -1;
			if (evt.isShiftDown()) move = -10;
			double dispscale = editmode.getScale();

			if (editmode.selected.size()>0){
				editmode.setUNDOreserve(reaction);
				for (int i = 0 ; i < editmode.selected.size(); i++){
					Object obj = editmode.selected.elementAt(i);
					if (obj instanceof Atom ){
						((Atom)obj).moveInternal(move, 0 , dispscale);
					}else if (obj instanceof ReactionArrow){
						((ReactionArrow)obj).move(move, 0);
					}else if (obj instanceof Bracket){
						((Bracket)obj).moveInternal(move, 0 , dispscale);
					}
				}
				editmode.select_area.x += move;
				canvas.repaint();
				return false;
			}

		}else if (key == Event.RIGHT || evt.getKeyCode() ==evt.VK_RIGHT|| evt.getKeyCode()  == evt.VK_KP_RIGHT){
			int move = 1;
			if (evt.isShiftDown()) move = 10;
			double dispscale = editmode.getScale();

			if (editmode.selected.size()>0){
				editmode.setUNDOreserve(reaction);
				for (int i = 0 ; i < editmode.selected.size(); i++){
					Object obj = editmode.selected.elementAt(i);
					if (obj instanceof Atom ){
						((Atom)obj).moveInternal(move,  0, dispscale);
					}else if (obj instanceof ReactionArrow){
						((ReactionArrow)obj).move(move,  0);
					}else if (obj instanceof Bracket){
						((Bracket)obj).moveInternal(move,  0, dispscale);
					}
				}
				editmode.select_area.x += move;
				canvas.repaint();
				return false;
			}
		}
        
		
		return false;
	}
	
	/**
	 * Parses structure text into target. The first line picks the reader: ENTRY means KCF, $RXN an
	 * MDL reaction file, anything else goes to the SD reader, which also takes single molfiles. A
	 * parse exception is printed and the partly filled target is still processed and returned.
	 * When the result has no brackets, doFixedLength is applied to every molecule; bracket overlap
	 * checks and refinement run last.
	 */
	private static Reaction interpreteMol(String wstr, Reaction target){
		
		Vector molstr = resolveString(wstr);
		
		String line1 = "";
		// Empty input leaves line1 empty, which selects the SD reader.
		if(molstr.size() > 0) line1 = (String)molstr.elementAt(0);
		try{
			if(line1.startsWith("ENTRY")){
				ChemObjectInterpreter interpreter = new KCFInterpreter(molstr); 
				target = (Reaction)interpreter.interpret(target);
			}else if(line1.startsWith("$RXN")){
				ChemObjectInterpreter interpreter = new MDLRxnInterpreter(molstr); 
				target = (Reaction)interpreter.interpret(target);
			}else{
				ChemObjectInterpreter interpreter = new MDLSDInterpreter(molstr); 
				target = (Reaction)interpreter.interpret(target);
			}
		}catch(Exception e){
			System.out.println(e);
		}

		if(target.bracketNum() == 0){
			for(int i = 0; i < target.objectNum(); ++i){
				if(target.getObject(i) instanceof Molecule){
					((Molecule)target.getObject(i)).doFixedLength();
				}
			}
		}
		target.checkOverlapedBracketWithRefine();
		target.refineBracket();
		return target;
	}
	
	
	/**
	 * Picks the output format from the drawing: a reaction arrow gives MDLRxn; otherwise more than
	 * one object or any bracket gives MDLSD; else MDLMOL. Two separate molecules without an arrow
	 * therefore give MDLSD.
	 */
	public String format(){
		String str = "MDLMOL";
		if (reaction.getReactionArrow()!= null){
			str = "MDLRxn";
		}else if(reaction.objectNum() > 1 || reaction.bracketNum() > 0){
			str = "MDLSD";
		}
		return str;
	}
	
	
	/**
	 * Only the MOL choice (index 0) goes through format(); choosing KCF or closing the dialog (-1)
	 * returns KCF.
	 */
	public String formatDialog(){
		
		String format = "KCF";
		
		Object[] options = {"MOL", "KCF"};
		
		int v = JOptionPane.showOptionDialog(kegF, 
			"By which format does it save?", "Message", JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE,
			null, options, options[1]);
		
		if (v == 0){
			format = format();
		}
		
		return format;
		
	}
	
	
	/**
	 * Returns text for the current drawing in format wstr, or null when a bracket warning is
	 * declined. Both flags are re-armed either way, so the next export asks again.
	 */
	public String getMol(String wstr){
		canvas.cancelAtomLabel();
		if(!confirmWarningThing()){
			warningFlag1 = true;
			warningFlag2 = true;
			return null;
		}
		warningFlag1 = true;
		warningFlag2 = true;
		
		return describeMol(wstr,reaction,canvas.getDispscale());
	}
	
	/**
	 * Two one-time checks, each skipped while its flag is false: nested brackets (any pair where
	 * one contains the other) and brackets that are one-sided and limited. Each shows at most one
	 * dialog; Cancel returns false at once with that flag still set. Passing a check clears its
	 * flag, and callers set both flags back to true afterwards.
	 */
	private boolean confirmWarningThing(){
		
		if(warningFlag1){
			for(int i = 0 ; i < reaction.bracketNum() - 1 ; ++i){
				Bracket br = reaction.getBracket(i);
				for(int j = i+1 ; j < reaction.bracketNum() ; ++j){				
					Bracket br2 = reaction.getBracket(j);
					if(br.containBracket(br2) || br2.containBracket(br)){
						String msg = 
							KegFrame.getResource("BracketProblem2WarningMessageForCompound");
						int v = JOptionPane.showConfirmDialog(kegF, msg, "Warning", 
							JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
						if(v != JOptionPane.OK_OPTION) return false;
						// Setting i to bracketNum and leaving the inner loop ends both loops.
						i = reaction.bracketNum();
						break;
					}
				}
			}
			warningFlag1 = false;
		}
		if(warningFlag2){
            	for(int i = 0 ; i < reaction.bracketNum() ; ++i){
				Bracket br = reaction.getBracket(i);
				if(br.isOneHand() && br.isLimited()){
					String msg = 
						KegFrame.getResource("BracketProblem1WarningMessageForCompound");
					int v = JOptionPane.showConfirmDialog(kegF, msg, "Warning", 
						JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
					if(v != JOptionPane.OK_OPTION) return false;
					i = reaction.bracketNum();
				
	
				}
			}
			warningFlag2 = false;
			return true;
		}
		
		return true;
	}
	boolean warningFlag1 = true;
	boolean warningFlag2 = true;
	
	
	/**
	 * Serializes _r as text in format wstr. MDLMOL writes only the first object, taken as a
	 * Molecule, and nothing for an empty reaction. MDLSD is turned into a single molfile: the
	 * reaction is written as SD, read back into a copy, every molecule's bonds and atoms move into
	 * the first molecule, and reaction brackets are attached to it. An unrecognized format gives
	 * an empty string; exceptions are printed and lines collected so far are still returned.
	 */
	public static String describeMol(String wstr, Reaction _r, double scale){
		_r.checkOverlapedBracket();

		StringBuffer sb = new StringBuffer(512);
		Vector molstr = new Vector();
		try{
			if(wstr.equals("MDLMOL")){
				if(_r.objectNum() > 0){
					ChemObjectDescriptor descriptor = new MDLMOLDescriptor(molstr);
					((MDLMOLDescriptor)descriptor).setScale(scale);
					descriptor.describe((Molecule)_r.getObject(0));
				}
			}else if(wstr.equals("MDLSD")){
				ChemObjectDescriptor descriptor = new MDLSDDescriptor(molstr);
				((MDLSDDescriptor)descriptor).setScale(scale);
				descriptor.describe(_r);

				// The round trip through text builds a separate copy, so merging molecules below
				// leaves _r's molecules as they were.
				MDLSDInterpreter interpreter =  new MDLSDInterpreter(molstr);
				Reaction copyOfReaction = new Reaction();
				copyOfReaction = (Reaction)interpreter.interpret(copyOfReaction);
				copyOfReaction.checkOverlapedBracketWithRefine();
				copyOfReaction.refineBracket();
				// false subtracts y from the origin, the same conversion arrangesHorizontally
				// applies to freshly parsed structures.
				setAbsoluteCoord(copyOfReaction,false,scale);	

				Molecule firstMol = null;
				for ( int i = 0 ; i < copyOfReaction.objectNum() ;++i){
					if (copyOfReaction.getObject(i) instanceof Molecule){
						Molecule mol = (Molecule)copyOfReaction.getObject(i);
						
						if(firstMol != null){
							for(int j = 0 ;  j < mol.getBondNum() ; ++j){
								// Bonds and atoms are 1-based; bonds move before atoms, then the
								// emptied molecule is removed and i is stepped back so the object
								// that shifted into index i is not skipped.
								Bond b = mol.getBond(j+ 1);
								firstMol.addBond(b);
								b.setMol(firstMol);
							}
							for(int j = 0; j<mol.getAtomNum() ; ++j){
								Atom a = mol.getAtom(j+1);
								firstMol.addAtom(a);
								a.setMol(firstMol);
							}
							copyOfReaction.delObject(mol);
							--i;
							continue;
						}
						firstMol = mol;
					}
				}
				for(int i = 0 ; i < copyOfReaction.bracketNum() ; ++i){
					Bracket br = copyOfReaction.getBracket(i);
					firstMol.addBracket(br);
				
				}
				molstr.removeAllElements();
				copyOfReaction.checkOverlapedBracket();
				copyOfReaction.refineBracket();
				descriptor = new MDLMOLDescriptor(molstr);
				((MDLMOLDescriptor)descriptor).setScale(scale);
				descriptor.describe(firstMol);


			}else if(wstr.equals("MDLRxn")){
				ChemObjectDescriptor descriptor = new MDLRxnDescriptor(molstr);
				((MDLRxnDescriptor)descriptor).setScale(scale);
				descriptor.describe(_r);

			}else if(wstr.equals("KCF")){
				ChemObjectDescriptor descriptor = new KCFDescriptor(molstr);
				descriptor.describe(_r);
			}
		}catch(Exception e){
			System.out.println(e);
			e.printStackTrace();
		}
		
		
		//////////////////////////////////////////////
		//モルGET
		//////////////////////////////////////////////
		String LS = System.getProperty("line.separator"); 
		// Every line, the last included, ends with the platform line separator.
		for (int i = 0; i < molstr.size(); i++){
			sb.append((String)molstr.elementAt(i)+LS);
		}
		return sb.toString();
	}
	
	
	void adjustCoordinate(){
		// Lays out the current reaction with no base rectangle.
		adjustCoordinate(reaction);
	}
	
	
	void adjustCoordinate(Reaction tmpReaction){
		adjustCoordinate(tmpReaction,null);
	}
	
	
	/**
	 * Arranges molecules by category: reactants as one group, products to their right past
	 * MARGIN_R_TO_P, uncategorized below both past MARGIN_RP_TO_N. A LAYOUT_* preference of "1"
	 * stacks its group vertically (width of the widest member, heights summed); any other value
	 * lines it up horizontally. The block is centred in the canvas, grown to fit plus MARGIN_FRAME
	 * per side; an arrow is added in reaction mode, molecule brackets are copied to the reaction
	 * and atoms made absolute. Exceptions are printed and stop the layout.
	 */
	void adjustCoordinate(Reaction tmpReaction, Rectangle rect){

		
		double p_width = 0.0;		
		double p_height = 0.0;		
		double r_width = 0.0;		
		double r_height = 0.0;		
		double c_width = 0.0;		
		double c_height = 0.0;		
		double n_width = 0.0;		
		double n_height = 0.0;		
		double scale = 21.42857142857143;

		double[] range;
		
		int n_start = 0;
		int p_start = 0;
		int r_start = 0;
		int margin = 0;

		Dimension offset = new Dimension();
		Dimension dim,r_base,p_base,n_base;


		boolean arrowFlag = false;
		

		try{

			// category: 0 no category, 1 reactant, 2 product
			for(int i = 0; i < tmpReaction.objectNum(); i++){
				
				// range[3] - range[0] is used as the molecule's width and range[4] - range[1] as
				// its height.
				range = ((ChemConteiner)tmpReaction.getObject(i)).moleculeRange();
	
				switch(tmpReaction.getCategory(i)){
					case(0):
						if(DEBT.pref.get("LAYOUT_NO_CATEGORY").equals("1")){
							if( n_width < range[3]-range[0]){ n_width = range[3]-range[0];}
							n_height += range[4]-range[1];
						}else{
							if( n_height < range[4]-range[1]){ n_height = range[4]-range[1];}
							n_width += range[3]-range[0];
						}						
						break;
	
					case(1):
						if(DEBT.pref.get("LAYOUT_REACTANT").equals("1")){
							if( r_width < range[3]-range[0]){ r_width = range[3]-range[0];}
							r_height += range[4]-range[1];
						}else{
							if( r_height < range[4]-range[1]){ r_height = range[4]-range[1];}
							r_width += range[3]-range[0];
						}						
						break;
					case(2):
						if(DEBT.pref.get("LAYOUT_PRODUCT").equals("1")){
							if( p_width < range[3]-range[0]){ p_width = range[3]-range[0];}
							p_height += range[4]-range[1];
						}else{
							if( p_height < range[4]-range[1]){ p_height = range[4]-range[1];}
							p_width += range[3]-range[0];
						}						
						break;
				}
			}
			
			// Gaps go only between members: three reactants stacked with MARGIN_IN_REACTANT 0.5
			// add 1.0 to the height.
			if( tmpReaction.numReactant() > 0){
				if(DEBT.pref.get("LAYOUT_REACTANT").equals("1")){
					Double d = new Double(DEBT.pref.get("MARGIN_IN_REACTANT"));
					r_height += d.doubleValue() * (tmpReaction.numReactant() - 1);
				}else{
					Double d = new Double(DEBT.pref.get("MARGIN_IN_REACTANT"));
					r_width += d.doubleValue() * (tmpReaction.numReactant() - 1);
				}				
			}
	
			if( tmpReaction.numProduct() > 0){
				if(DEBT.pref.get("LAYOUT_PRODUCT").equals("1")){
					Double d = new Double(DEBT.pref.get("MARGIN_IN_PRODUCT"));
					p_height += d.doubleValue() * (tmpReaction.numProduct() - 1);
				}else{
					Double d = new Double(DEBT.pref.get("MARGIN_IN_PRODUCT"));
					p_width += d.doubleValue() * (tmpReaction.numProduct() - 1);
				}				
			}
			if( tmpReaction.numNoCategory() > 0){
				if(DEBT.pref.get("LAYOUT_NO_CATEGORY").equals("1")){
					Double d = new Double(DEBT.pref.get("MARGIN_IN_NO_CATEGORY"));
					n_height += d.doubleValue() * (tmpReaction.numNoCategory() - 1);
				}else{
					Double d = new Double(DEBT.pref.get("MARGIN_IN_NO_CATEGORY"));
					n_width += d.doubleValue() * (tmpReaction.numNoCategory() - 1);
				}				
			}
	
				
			// Overall height is the taller of reactants and products, plus MARGIN_RP_TO_N only
			// when both reactant-or-product and uncategorized molecules exist, plus the
			// uncategorized height.
			c_height = Math.max(r_height,p_height);
			if((tmpReaction.numReactant() + tmpReaction.numProduct()) * tmpReaction.numNoCategory() > 0){
				Double d = new Double(DEBT.pref.get("MARGIN_RP_TO_N"));
				c_height += d.doubleValue();
			}
			
			c_height += n_height;
			Double d = new Double(DEBT.pref.get("MARGIN_R_TO_P"));
			c_width = r_width + p_width;
			
			
			// In reaction mode with any reactant or product the width also reserves MARGIN_R_TO_P
			// for the arrow; a wider uncategorized row then sets the width instead.
			if(reaction_mode && (tmpReaction.numReactant() + tmpReaction.numProduct()) > 0){
				c_width += d.doubleValue();
				arrowFlag = true;
			}
	
	
			if(c_width < n_width) c_width = n_width;
	
			
			
			d =	new Double(DEBT.pref.get("FIXED_LENGTH"));
			Double d2 = new Double(DEBT.pref.get("COORDINATE_LENGTH"));
			
			dim = canvas.getSize();
			// From here scale is the display scale in pixels per model unit, replacing the initial
			// literal.
			scale = d.doubleValue()/d2.doubleValue();
			d = new Double(DEBT.pref.get("MARGIN_FRAME"));
			// If the canvas is smaller than the block plus frame margins, the layout size grows
			// instead; offset then centres the block, so a width of 600 and a 400 pixel block give
			// an offset of 100.
			if(dim.height < (int)(scale * (c_height  + d.doubleValue() * 2.0))) 
				dim.height = (int)(scale *(c_height  + d.doubleValue() * 2.0));
			if(dim.width  < (int)(scale * (c_width   + d.doubleValue() * 2.0))) 
				dim.width = (int)(scale *(c_width   + d.doubleValue() * 2.0));
			
			offset.height = (dim.height - (int)(scale * c_height))/2;	
			offset.width = (dim.width - (int)(scale * c_width))/2;
	
			r_base = new Dimension(offset.width, offset.height);	
			
			d = new Double(DEBT.pref.get("MARGIN_R_TO_P"));	
			// Products start right of the reactant block plus the arrow gap: r_width 5,
			// MARGIN_R_TO_P 3 and scale 20 put them 160 pixels right of r_base.
			p_base = new Dimension(
						r_base.width+(int)((r_width+d.doubleValue()) * scale),
						r_base.height);
	
			d = new Double(DEBT.pref.get("MARGIN_RP_TO_N"));
			n_base = new Dimension();		
			n_base.width = r_base.width;
			// Uncategorized molecules start below the taller of reactants and products plus
			// MARGIN_RP_TO_N, or at the top when there are neither.
			if((tmpReaction.numReactant() + tmpReaction.numProduct()) > 0){
				n_base.height = (int)((Math.max(r_height,p_height) + d.doubleValue()) * scale)+offset.height;
			}else{
				n_base.height = r_base.height;
			}			
			
			for(int i = 0; i < tmpReaction.objectNum(); i++){
				
				if(!(tmpReaction.getObject(i) instanceof Molecule))continue;
	
				Molecule mol = (Molecule)tmpReaction.getObject(i);
				range = mol.moleculeRange();
				switch(tmpReaction.getCategory(i)){
					case(0):
						if(DEBT.pref.get("LAYOUT_NO_CATEGORY").equals("1")){
							dim = new Dimension(n_base.width+(int)(n_width * scale / 2.0),
										n_base.height+n_start);
							// With a base rectangle, uncategorized molecules are pushed to at
							// least 10 pixels right of its right edge.
							if(rect != null && rect.width != 0 ){
								if(dim.width < rect.x+rect.width+10){
									dim.width = rect.x+rect.width+10;
								}
							}
							mol.setUpperCenter(scale,dim);
							d = new Double(DEBT.pref.get("MARGIN_IN_NO_CATEGORY"));
							// Each *_start holds the offset of the next molecule of its group: every
							// molecule adds its extent plus the group margin, in pixels.
							n_start += (int) ((range[4]-range[1]+d.doubleValue())*scale);
						}else{
							dim = new Dimension(n_base.width+n_start,
										n_base.height+(int)(n_height * scale /2.0));
							if(rect != null && rect.width != 0 ){
								if(dim.width < rect.x+rect.width + 10){
									dim.width = rect.x+rect.width + 10;
								}
							}
							mol.setMiddleLeft(scale,dim);
							d = new Double(DEBT.pref.get("MARGIN_IN_NO_CATEGORY"));
							n_start += (int) ((range[3]-range[0]+d.doubleValue())*scale);							
						}						
						break;
					case(1):
					    if(DEBT.pref.get("LAYOUT_REACTANT").equals("1")){
						    dim = new Dimension(r_base.width+(int)(r_width * scale / 2.0),
									r_base.height+r_start);
						    mol.setUpperCenter(scale,dim);
						    d = new Double(DEBT.pref.get("MARGIN_IN_REACTANT"));
							r_start += (int) ((range[4]-range[1]+d.doubleValue())*scale);
					    }else{
						    dim = new Dimension(r_base.width+r_start,
									r_base.height+(int)(r_height * scale / 2.0));
						    mol.setMiddleLeft(scale,dim);
						    d = new Double(DEBT.pref.get("MARGIN_IN_REACTANT"));
							r_start +=  (int) ((range[3]-range[0]+d.doubleValue())*scale);							
					    }
						break;
	
					case(2):
					    if(DEBT.pref.get("LAYOUT_PRODUCT").equals("1")){
						    dim = new Dimension(p_base.width+(int)(p_width * scale / 2.0),
									p_base.height+p_start);
						    mol.setUpperCenter(scale,dim);
						    d = new Double(DEBT.pref.get("MARGIN_IN_PRODUCT"));
							p_start +=  (int)
								((range[4]-range[1]+d.doubleValue())*scale);
					    }else{
						    dim = new Dimension(p_base.width+p_start,
									p_base.height+(int)(p_height * scale / 2.0));
						    mol.setMiddleLeft(scale,dim);
						    d = new Double(DEBT.pref.get("MARGIN_IN_PRODUCT"));
							p_start +=  (int)
								((range[3]-range[0]+d.doubleValue())*scale);					    
					    }
						break;
				}
			}
	
			// The arrow spans the gap in pixels minus 10, starts 5 pixels right of the reactants
			// and is vertically centred on the taller group. Below 8 pixels it is widened to 8,
			// moved left by half the shortfall and marked small, so a length of 2 becomes 8 with x
			// moved 3 to the left.
			if(arrowFlag){
				d = new Double(DEBT.pref.get("MARGIN_R_TO_P"));
				boolean small = false;
				int len = (int)(scale * d.doubleValue())-10;
				int ax = 	r_base.width+(int)(r_width * scale)+5;
				int ay = 	r_base.height+(int)(Math.max(r_height,p_height)*scale)/2;
				if(len < 8){
					ax -= (8-len)/2;
					len = 8;
					small = true;
				}
				// Inserted at index 0, ahead of the molecules.
				tmpReaction.addObject(
				new ReactionArrow(ax,ay,
					0,
					len,small
					)
				  ,0);
			}
			
			// Brackets held by molecules (numbered from 1) are also registered with the reaction.
			for(int i = 0; i < tmpReaction.objectNum(); i++){
				if(!(tmpReaction.getObject(i) instanceof Molecule))continue;
				Molecule mol = (Molecule)tmpReaction.getObject(i);
				int num = mol.getBracketNum();
				for(int j = 1 ; j <= num ; ++j){
					tmpReaction.addBracket(mol.getBracket(j));
				}
			}
			
			
	
			// Atoms become absolute: the molecule origin in pixels is divided by the display
			// scale, added to x and used as the base from which y is subtracted, flipping the y
			// axis; the origin is then zeroed so a later pass does not shift again.
			for(int i = 0; i < tmpReaction.objectNum(); i++){
				if(!(tmpReaction.getObject(i) instanceof Molecule))continue;				
				Molecule mmol = (Molecule)tmpReaction.getObject(i);
				Dimension tmpD = mmol.get0point();
				for(int j = 0; j<mmol.getAtomNum(); ++j){
					Atom a = mmol.getAtom(j+1);
					a.x = ((double)tmpD.width)/canvas.getDispscale() + a.x;
					a.y = ((double)tmpD.height)/canvas.getDispscale() - a.y;
				}
				mmol.set0point(new Dimension(0,0));	
			}
	
			return;
			
		}catch(Exception e){ System.out.println(e);}
		return;
	}
	
	
	// URL-style decoding: "%XX" hex escapes and '+' as a space
	public static String decode(String s){
		// Example: "a%20b+c" becomes "a b c". A '%' followed by invalid hex throws
		// IllegalArgumentException; one with fewer than two characters after it fails in substring
		// instead.
		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < s.length(); i++){
			char c = s.charAt(i);
			switch(c){
				case '%':
					try{
						sb.append((char)Integer.parseInt(s.substring(i+1, i+3), 16));
						i += 2;
					}catch(NumberFormatException e){
						throw new IllegalArgumentException();
					}
					break;
				case '+':
					sb.append(' ');
					break;
				default:
					sb.append(c);
					break;
			}
		}
		String result = sb.toString();
		return result;
	}
	
	
	/**
	 * Splits text into lines on \n, \r or \r\n, keeping empty lines as "". A last line without
	 * terminator is kept, while a trailing terminator adds no empty element: "A\r\nB\n\nC" gives
	 * A, B, "" and C.
	 */
	static Vector resolveString(String wstr){
		Vector molstr = new Vector();
		
		int start = 0;
		int end = 0;
		char c;
		
		for(int i = 0; i < wstr.length(); i++){
			c = wstr.charAt(i);
			switch(c){

				case'\n':
					end = i;
					if(start == end){
						molstr.addElement(new String(""));
					}else{ 
						molstr.addElement(wstr.substring(start, end)); 
					}
					start=i+1;
					continue;

				case'\r':


					end = i;
					if(start == end){
						molstr.addElement(new String(""));
					}else{ 
						molstr.addElement(wstr.substring(start, end)); 
					}

					start=i+1;
					// A \r followed by \n counts as one break: the \n is skipped and start moves
					// past it.
					if(i+1 < wstr.length()){
						if(wstr.charAt(i+1)=='\n'){
							i=i+1;
							start++;
						}
					}
					continue;

			}
			

			
		}
		
		if(start < wstr.length()){
			molstr.addElement( wstr.substring(start));
		}
		
		return molstr;
	}
	
	
	
	
	void readIni(String classname){
		// Loads CompoundDraw.ini for classname into DEBT.pref, which the scale setup in init and
		// adjustCoordinate read.
		DEBT.init(classname,"CompoundDraw.ini");
	}

	/**
	 * Reads AtomTemplate.txt from the working directory when present, otherwise the bundled copy.
	 * Lines starting ##ATOM1## and ##ATOM2## split three lists, each keeping at most its first 20
	 * lines: [C, N, ##ATOM1##, Cl, ##ATOM2##, Br] gives [C, N], [Cl] and [Br]. The first list then
	 * gains a leading " " and trailing other, ATOM1 and ATOM2, even when reading failed.
	 */
	void readAtomTemplate(){
	
		try{
			InputStream is;
			File file = new File("AtomTemplate.txt"); 
			
			if(file.exists() && file.canRead()){
				is = new FileInputStream(file);
			}else{
				is = getResourceURL("/etc/compound/ini/AtomTemplate.txt").openStream();
			}
	
			StringBuffer sb = new StringBuffer(1024);
	
			for (int ch = is.read(); ch >= 0; ch = is.read()) {
				sb.append((char) ch);
			}
			is.close();
			String wstr = sb.toString();
			Vector v = VectorTool.trim(resolveString(wstr));
			
			int start=0;
			int end=v.size()-1;
			for (int i = start; i < v.size(); ++i){
				// Every matching line moves end, so with a repeated marker the last occurrence
				// splits the lists.
				if(((String)v.elementAt(i)).startsWith("##ATOM1##")){
					end = i;
				}
				
			}
			// end - start counts the lines before the marker; more than 20 keeps indices start to
			// start+19.
			if(end - start > 20)
				atom_template = VectorTool.partial(v, start, start+20-1);
			else
				atom_template = VectorTool.partial(v, start, end-1);
			start=end+1;
			end=v.size()-1;
			for (int i = start; i < v.size(); ++i){
				if(((String)v.elementAt(i)).startsWith("##ATOM2##")){
					end = i;
				}
				
			}
			if(end - start > 20)
				atom_template1 = VectorTool.partial(v, start, start+20-1);
			else
				atom_template1 = VectorTool.partial(v, start, end-1);
			
			start=end+1;
			end = v.size();
			if(end - start > 20)
				atom_template2 = VectorTool.partial(v, start, start+20-1);
			else
				atom_template2 = VectorTool.partial(v, start, end-1);
			
		}catch(Exception e){
			System.out.println("Can not read ATOM template.");
		}
		//ATOM
		atom_template.insertElementAt(" ",0);
		atom_template.addElement("other");
		atom_template.addElement("ATOM1");
		atom_template.addElement("ATOM2");
		
		
	}
	
	public Vector getAtomTemplate(){	return atom_template;	}
	public Vector getAtomTemplate1(){	return atom_template1;	}
	public Vector getAtomTemplate2(){	return atom_template2;	}	
	
	
	public void resetAtomTemplate(String wstr){
		// Replaces the first list with the first 20 lines of wstr and adds the same fixed entries
		// as readAtomTemplate.
		atom_template =
			VectorTool.partial(
				VectorTool.trim(resolveString(wstr))
				,0,19
			);
		atom_template.insertElementAt(" ",0);
		atom_template.addElement("other");
		atom_template.addElement("ATOM1");
		atom_template.addElement("ATOM2");
	}

	public void resetAtomTemplate1(String wstr){
		// The second and third lists get no extra entries.
		atom_template1 =
			VectorTool.partial(
				VectorTool.trim(resolveString(wstr))
				,0,19
			);
	}
	public void resetAtomTemplate2(String wstr){
		atom_template2 =
			VectorTool.partial(
				VectorTool.trim(resolveString(wstr))
				,0,19
			);
	}
	/**
	 * Writes the three lists, each cut to 20 lines, to AtomTemplate.txt in the working directory
	 * with the ##ATOM1## and ##ATOM2## separator lines readAtomTemplate expects, so the saved file
	 * takes priority at the next start. Returns an empty string on success, otherwise a message.
	 */
	public String saveAtomTemplate(
		String liststr,
		String liststr1,
		String liststr2
	){

		Vector v = VectorTool.partial(
			VectorTool.trim(resolveString(liststr))
			,0,19
		);

		Vector v1 =
			VectorTool.partial(
				VectorTool.trim(resolveString(liststr1))
				,0,19
			);

		Vector v2 =
			VectorTool.partial(
				VectorTool.trim(resolveString(liststr2))
				,0,19
			);
	
		String mes = "";
		String list = "";
		
		
		StringBuffer sb = new StringBuffer();
		String LS = System.getProperty("line.separator");		
		
		
		for(int i=0;i<v.size();++i){

			sb.append((String)v.elementAt(i)+LS);
		}
		
		sb.append("##ATOM1##" + LS);
		for(int i=0;i<v1.size();++i){
			sb.append((String)v1.elementAt(i)+LS);
		}
		
		sb.append("##ATOM2##" + LS);
		for(int i=0;i<v2.size();++i){
			sb.append((String)v2.elementAt(i)+LS);
		}

		list = sb.toString();
		
		try{
			FileOutputStream os = null;
			File file = new File("AtomTemplate.txt");
			if(!file.exists()){
				file.createNewFile();
			}
			if(file.canWrite()){
				os = new FileOutputStream(file);
				if (os != null){
					os.write(list.getBytes());
					os.close();
				}
			}else{
				mes = "Cannot save NODE list file.";
				return mes;
			}
		}catch(Exception e){
			mes = "I/O error occuerd. Cannot save ATOM list file.";
			return mes;
		}
		return mes;	
	}

	public void showMessage(String msg){
	}

	public String whoamI(){
		return "CompoundDraw";
	}

	public String getTitleString(){
		return ("Compound "+title);
	}
	
	
	/**
	 * Stores the title and switches the frame to tab 1; getTitleString prefixes it with "Compound
	 * ".
	 */
	public void setTitle(String wstr){
		title = wstr;
		kegF.changetab(1);
	}	
	
	/**
	 * A drawing without atoms never asks to be saved, whatever the edited flag says; brackets or
	 * an arrow alone count as empty.
	 */
	public boolean isSavingNeeded(){
		
		int sum = 0;
		boolean atomNumIsZero = false;
		
		for (int i = 0; i < reaction.objectNum(); i++){
			if (reaction.getObject(i) instanceof Molecule){
				sum+= ((Molecule)reaction.getObject(i)).getAtomNum();
			}
		}
		if (sum == 0) atomNumIsZero = true;
		
		if (atomNumIsZero){
			return false;
		}else{
			return editmode.flag_edit;
		}
	}
	
	
	public void doUndo(){
		undoImpl();
	}
	
	
	/**
	 * Asks whether to save before the action named by when. Yes runs saveFile(false) and returns
	 * true whatever that returns; No, closing the dialog or nothing to save returns false.
	 */
	public boolean doesItSave(String when){

		if (isSavingNeeded() ){
			
			Object[] options = { "Yes", "No" };
			int v = JOptionPane.showOptionDialog(kegF, 
				KegFrame.getResource("ConfirmSaveDialogMessage_PREFIX") 
				+ " "	+ when + "?",
				"Compound", 
				JOptionPane.DEFAULT_OPTION, 
				JOptionPane.WARNING_MESSAGE,
				null, 
				options, 
				options[0]);
			
			if (v == 0){
				saveFile(false);
				return true;
			}    
		}
		return false;
	}	
	
	
	/**
	 * Starts an empty drawing. With unsaved edits, Yes clears only if the save succeeded, No
	 * clears, and Cancel or closing keeps everything; clearing also empties the undo store.
	 */
	public void openNew(){
		int ans;
		ans = 0;
		
		if(ans == 0){
			
			if (isSavingNeeded()){
				Object[] options = { "Yes", "No", "Cancel" };
				int v = JOptionPane.showOptionDialog(kegF, 
					KegFrame.getResource("ConfirmSaveDialogMessage_PREFIX") 
					+ " "	+ KegFrame.getResource("ConfirmSaveDialogMessage_SUFFIX_CreateNewCanvas")+ "?",
					"Compound", 
					JOptionPane.DEFAULT_OPTION, 
					JOptionPane.WARNING_MESSAGE,
					null, 
					options, 
					options[0]);						
				
				if (v == 0){
					if(saveFile(false)){
						updatam();
						editmode.clearUNDO();
					}
				}
				else if (v == 1){
					updatam();
					editmode.clearUNDO();
				}
			}else{
				updatam();
				editmode.clearUNDO();
			}
		}
	}

	
	/**
	 * Resets to an empty drawing; parameters such as entry and public_flag are cleared so no title
	 * is rebuilt from an old entry, and the canvas is pointed at the new reaction.
	 */
	private void updatam(){
		clearParameter();
		canvas.cancelAtomLabel();
		editmode.clear();
		editmode.flag_edit = false;
		reaction = new Reaction();
		canvas.setConteiner(reaction);
		canvas.repaint();
			
		editmode.save_file = "";
		setTitle("");
		
	} 
	
	/**
	 * Stores a snapshot and copies the selection to the editor clipboard before deleting it. Atoms
	 * and bonds are removed from their own molecules; removing a reaction arrow makes the reaction
	 * recompute categories. refine then runs over the changed reaction.
	 */
	public void cutSelectObject(){
		
		if (canvas.editmode.selected.size()>0){

			editmode.flag_copy = true;
			editmode.setUNDO(reaction);
			editmode.sendClipboard();
			
			for(int i=0; i<editmode.selected.size(); ++i){
				Object obj = editmode.selected.elementAt(i);
				if(obj instanceof Atom){
					((Atom)obj).getMol().deleteAtom(
						(Atom)obj);
				}else if(obj instanceof Bond){
					((Bond)obj).getMol().deleteBond((Bond)obj);
				}else if(obj instanceof ReactionArrow){
					reaction.delObject((ReactionArrow)obj);
					reaction.autoSetCategory(canvas.editmode.getScale());
				}else if(obj instanceof Bracket){
					reaction.delBracket((Bracket)obj);
				}
			}
			reaction.refine();
			editmode.clear();
			canvas.repaint();
		}
	}

	
	public void copySelectObject(){
		
		// The editor clipboard is always filled; on staff builds a non-empty selection is also put
		// on the system clipboard as SVG text, with this panel as owner.
		editmode.flag_copy = true;
		editmode.sendClipboard();
		
		if (KegFrame.FORSTAFF){
		
			if (editmode.selected.size()>0){
				class KegDrawTransfer extends StringSelection {
					public KegDrawTransfer(String data) {
						super(data);
					}
					public void lostOwnership(Clipboard clipboard, Transferable contents) {
						super.lostOwnership(clipboard, contents);
					}
				}
				KegDrawTransfer contents = 
					new KegDrawTransfer(new SVGWriter(editmode, canvas).stringWithSelectedObjcts(editmode.selected));
				Toolkit.getDefaultToolkit().getSystemClipboard().setContents(contents, this);
			}
		}
	}
	
	
	/**
	 * Nothing to release when another program takes the system clipboard.
	 */
	public void lostOwnership(Clipboard clipboard, Transferable contents) {
		
	}
	
	public void exportToClipboard(){
		canvas.setClipboard();
	}
	
	public void pasteSelectObject(){
		pasteClipboard();
	}
	
	/**
	 * Same removal as cutSelectObject without the clipboard; buttons are resynced, and implicit
	 * hydrogens are recomputed only while hydrogens are shown.
	 */
	public void deleteSelectObject(){
		if (canvas.editmode.selected.size()>0){
					
			editmode.setUNDO(reaction);
			
			for(int i=0; i<canvas.editmode.selected.size(); i++){
				Object obj = canvas.editmode.selected.elementAt(i);
				if(obj instanceof Atom){
				((Atom)obj).getMol().deleteAtom(
					(Atom)obj);
				}
				
				if(obj instanceof Bond){
					((Bond)obj).getMol().deleteBond(	(Bond)obj);
				}else if(obj instanceof ReactionArrow){
					reaction.delObject((ReactionArrow)obj);
					reaction.autoSetCategory(canvas.editmode.getScale());
				}else if(obj instanceof Bracket){
					reaction.delBracket((Bracket)obj);
				}
			}
			checkButton();
			
			if(editmode.hydrogen_draw){
				reaction.calcImplicitHydrogen();
				reaction.decisideHydrogenDraw();
			}			
			reaction.refine();
			canvas.editmode.clear();
			canvas.repaint();		
		}
	}
	
	/**
	 * editmode.duplicate adds copies to the reaction; as with paste, origins are folded into
	 * coordinates and the editor switches to select mode.
	 */
	public void duplicateSelectObject(){
		editmode.setUNDO(reaction);
		editmode.flag_edit = true;
		
		editmode.duplicate(reaction);
				
		setAbsoluteCoord(reaction, true,canvas.getDispscale());
		setReaction(reaction);
		editmode.resetArea();
		canvas.repaint();
		canvas.editmode.operation = 3;
		checkButton();
	}

	/**
	 * Acts only when editmode.status is 0. A snapshot is stored when switching into select mode,
	 * or in select mode when isChangeItems reports a change; then every item is selected.
	 */
	public void selectAllObject(){
		if (editmode.status == 0){
			if (editmode.operation != 3) {
				editmode.setUNDO(reaction);
				editmode.operation = 3;
				checkButton();
			} else {
				if (editmode.isChangeItems()) {
					editmode.setUNDO(reaction);
				}
			}
			editmode.clear();
			reaction.selectAllItems(editmode);
			editmode.resetArea();
			canvas.repaint();
			
		}
	}
	
	
	
	public void preferences(){
		compundPI.preferences();
	}
	
	/**
	 * Like openFile() but merges the chosen file into the drawing; glycan files (type 2) are
	 * refused with a warning. The chooser options are only set when a last import path exists.
	 */
	public void importFile(){
		if (cfc == null) cfc = new CompoundFileChooser();
		
		String lastFilePath = PropertiesManager.getProperties("Compound_Last_Import_File");
		if (!lastFilePath.equals("")) {
			// Setting default dirrectory.
			File openDirectory = new File(lastFilePath.substring(0, lastFilePath.lastIndexOf(File.separator)));
			cfc.setCurrentDirectory(openDirectory);
			cfc.setMultiSelectionEnabled(false);
			cfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		}
		
		if (cfc.showOpenDialog(kegF)==JFileChooser.APPROVE_OPTION) {
			File file = cfc.getSelectedFile();
			
			if (file != null) {
				//ファイルのTABチェック
				int filetype = KegFrame.checkKCFFileType(file);
				if(filetype == 2){
					JOptionPane.showConfirmDialog( kegF,
						"Can't import gylcan file.","Warning",
						JOptionPane.DEFAULT_OPTION,JOptionPane.WARNING_MESSAGE);
				} else {
					//Compoundの場合は、tabの変更無し。
					PropertiesManager.setProperties("Compound_Last_Import_File",file.getAbsolutePath());
					PropertiesManager.storeProperties(true);
					importFile(file);
				}
			}
		}	
	}
	
	
	
	public MenuBar getMenuBar(){
	
		return compundPI.addMenus();
		
	}
	
	
	
	/**
	 * Offers to save before the panel is torn down.
	 */
	public void destroy(){
	
		// この段階で保存するかどうかのchecks.
		doesItSave(KegFrame.getResource("ConfirmSaveDialogMessage_SUFFIX_Exit"));
	}	
	
	
	public String getBuild(){
		return CompoundInterface.buildDate;
	}
	
	
	boolean finishedFlag = false;
	public ScrollPane scrollP;
	
	/**
	 * finishedFlag becomes true in finish, which first brings tab 1 forward and offers a save when
	 * edits are pending.
	 */
	public boolean isFinished(){
		return finishedFlag;
	}
	public void finish(){
		if (isSavingNeeded()){
			kegF.changetab(1);
			doesItSave(KegFrame.getResource("ConfirmSaveDialogMessage_SUFFIX_Exit"));
		}
		finishedFlag = true;
	
	}
	
	
	/**
	 * Request parameters such as entry and public_flag; the same table goes to LigandDBService and
	 * DBGETService in the constructor, updatam empties it, and getParameter returns null for an
	 * absent key.
	 */
	private Hashtable pTable = new Hashtable();
	private String getParameter(String key){	return (String)pTable.get(key);	}
	private void setParameter(String key, String value){pTable.put(key,value);}
	private void clearParameter(){pTable.clear();}
	
	
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Image読み込み系
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	
	/**
	 * 画像を読み込む。
	 * 指定されたパスのリソースファイル(画像）から読み込む。
	 * 
	 * @param path パス
	 * @return 画像
	 */	
	public Image getImage(String path) {
		// Resolves path through KegFrame's class; Toolkit.getImage returns at once and loads the
		// pixels later.
		URL imgURL = kegF.getClass().getResource(path);
		Image image=Toolkit.getDefaultToolkit().getImage(imgURL);
		return image;
	}
	
	/**
	 * リソースファイルのURLを取得する。
	 * @param path パス
	 * @return リソースファイルのURL
	 */	
	public URL getResourceURL(String path){
		// Same lookup for other resources, used for the bundled AtomTemplate.txt.
		URL resourceURL = kegF.getClass().getResource(path);
		return resourceURL;
	}

	
	/**
	 * Dispatches on the service class: LigandDBService runs a SIMCOMP search, PubChemService its
	 * own search, and any other class does nothing.
	 */
	public void search(Class dbService) {
		
		if (dbService == LigandDBService.class) {
			
			ligandDB.search_COMPOUND_SIMCOMP();

		}else if (dbService == PubChemService.class) {
			
			pubchemDB.search();
			
		}
		
		
	}

	public void search_SUBCOMP(Class<LigandDBService> dbService) {
		
		if (dbService == LigandDBService.class) {
			
			ligandDB.search_COMPOUND_SUBCOMP();
		}
	}

	
	public void find(boolean newCanvas) {
		find(newCanvas, null);
	}
	
	
	public void find(boolean newCanvas, String query) {
		// Staff builds search through LigandDBService, others through DBGETService.
		if (KegFrame.FORSTAFF){
			ligandDB.find(newCanvas, query);
		}else{
			dbgetDB.find(newCanvas, query);
		}
	}
	
	
	public void find(String findKey_Query, String findKey_SID) {
		// Without staff access the SID is ignored and the query opens in a new canvas.
		if (KegFrame.FORSTAFF){
			ligandDB.find(findKey_Query, findKey_SID);
		}else{
			dbgetDB.find(true, findKey_Query);
		}
	}

	
	
	/**
	 * Mirrors selected items between the top and bottom of select_area, divided by the display
	 * scale to get model units, then folds origins in and recomputes hydrogens and double bonds.
	 */
	public void flipVertical(){
		editmode.resetArea();
		Rectangle r = editmode.select_area;		
		
		reaction.flipVerticalIfSelected(r.y/canvas.getDispscale(),(r.y+r.height)/canvas.getDispscale());
		
		reaction.reset0point(canvas.getDispscale());
		setAbsoluteCoord(reaction,true,canvas.getDispscale());
		reaction.calcImplicitHydrogen();
		reaction.decisideHydrogenDraw();
		reaction.setDBond();
		canvas.repaint();
		
	}
	
	public void flipHorizontal(){
		editmode.resetArea();
		Rectangle r = editmode.select_area;		
		
		reaction.flipHorizontalIfSelected(r.x/canvas.getDispscale(),(r.x+r.width)/canvas.getDispscale());
		
		reaction.reset0point(canvas.getDispscale());
		setAbsoluteCoord(reaction, true,canvas.getDispscale());
		reaction.calcImplicitHydrogen();
		reaction.decisideHydrogenDraw();
		reaction.setDBond();
		
		canvas.repaint();
	}

	
	/**
	 * Makes coordinates absolute: each molecule's and bracket's origin in pixels is divided by
	 * scale and added to x; y is added when flag is true and subtracted from the origin when
	 * false, flipping the axis. Origin (200, 100), scale 20 and atom (1, 2) give (11, 7) with true
	 * and (11, 3) with false. Origins are then zeroed so a repeat call does not shift twice.
	 */
	public static void setAbsoluteCoord(Reaction r,boolean flag, double scale){
		
		for ( int i = 0 ; i < r.objectNum() ; i++ ){
			if (r.getObject( i ) instanceof Molecule){
				Molecule mol = (Molecule)r.getObject( i );
				Dimension tmpD = mol.get0point();
				double tmpX = ((double)tmpD.width)/scale;
				double tmpY = ((double)tmpD.height)/scale;
				for(int j = 0; j<mol.getAtomNum(); ++j){
					Atom a = mol.getAtom(j+1);
					a.x = tmpX + a.x;
					
					if(flag)
						a.y = tmpY + a.y;
					else
						a.y = tmpY - a.y;
					
					a.setRecalc(true);
				}
				mol.set0point(new Dimension(0,0));
			}
		}

		// Reaction中のブラケットも座標指定を変更する
		for(int i = 0; i < r.bracketNum(); ++i){
			Bracket br = r.getBracket(i);
			Dimension tmpD = br.get0point();
			double tmpX = ((double)tmpD.width)/scale;
			double tmpY = ((double)tmpD.height)/scale;

			br.b1x1 = tmpX + br.b1x1;
			br.b1x2 = tmpX + br.b1x2;
			br.b2x1 = tmpX + br.b2x1;
			br.b2x2 = tmpX + br.b2x2;

			if(flag){
				br.b1y1 = tmpY + br.b1y1;
				br.b1y2 = tmpY + br.b1y2;
				br.b2y1 = tmpY + br.b2y1;
				br.b2y2 = tmpY + br.b2y2;
			}else{
				br.b1y1 = tmpY - br.b1y1;
				br.b1y2 = tmpY - br.b1y2;
				br.b2y1 = tmpY - br.b2y1;
				br.b2y2 = tmpY - br.b2y2;
			}			
			br.set0point(new Dimension(0,0));
			
			br.setRecalc(true);
		}
		
	}

	/**
	 * Places r for open or import. Parsed coordinates are first made absolute with y flipped, then
	 * r's bounding-box centre moves to the canvas centre or, when a base rectangle is given and
	 * the panel already holds objects, to 10 pixels right of that rectangle.
	 */
	void arrangesHorizontally(Reaction r, Rectangle baseRect,double scale){
		setAbsoluteCoord(r,false,scale);
		
		Point canvasP = new Point(canvas.getSize().width/2,canvas.getSize().height/2);
		Rectangle targetRect = r.getBound(canvas.getDispscale());

		Point targetP = new Point(
			targetRect.x + targetRect.width/2,
			targetRect.y + targetRect.height/2
			);
		// Tests the panel's own reaction, not r: on an empty drawing an import is centred like an
		// open.
		if(baseRect != null && reaction.objectNum() != 0){
			canvasP.x = baseRect.x+baseRect.width+targetRect.width/2+10;
		}
		
		int dx = canvasP.x-targetP.x;
		int dy = canvasP.y-targetP.y;
		
		// A move that would push the left or top edge below 0 is reduced so the edge sits at 10:
		// bound x 30 with dx -50 gives dx -20.
		if(targetRect.x + dx < 0) dx = 10-targetRect.x;
		if(targetRect.y + dy < 0) dy = 10-targetRect.y;
		 
		r.moveInternal(dx,dy,canvas.getDispscale());
		setAbsoluteCoord(r,true,scale);
	}
	
	
	/**
	 * Counts only Molecule objects; arrows and brackets are ignored. Example result: "2 Molcule(s)
	 * [12 Atom(s), 11 Bond(s)]".
	 */
	public String getStructuresInfo(){
		Reaction r = reaction;
		int mNum = 0;
		int aNum = 0;
		int bNum = 0;
		
		
		for(int i = 0 ; i < r.objectNum(); ++i){
			Object obj = r.getObject(i);
			if(obj instanceof Molecule){
				mNum ++;
				Molecule m = (Molecule)obj;
				aNum += m.getAtomNum();
				bNum += m.getBondNum();
			}
		}
		return mNum + " Molcule(s) ["+ aNum + " Atom(s), "+ bNum+ " Bond(s)]";
	}
	
	
	
	/**
	 * True as soon as any atom in any molecule carries the label R.
	 */
	public boolean hasReactionAtom(){
		Reaction r = reaction;
		for(int i = 0 ; i < r.objectNum(); ++i){
			Object obj = r.getObject(i);
			if(obj instanceof Molecule){
				Molecule m = (Molecule)obj;
				for(int j =0 ; j < m.getAtomNum(); ++j){
					Atom a = m.getAtom(j+1);
					if(a != null){
						String label = a.getLabel();
						if("R".equals(label))		return true;
					}
				}
			
			}
		}
		return false;
	}	
	
	
	/**
	 * Snaps selected atoms and brackets to a grid of 1/8 model unit: 1.23 times 8 is 9.84, rounded
	 * to 10, giving 1.25. Bonds and arrows are not moved; one snapshot is stored first.
	 */
	public void adjustmentSelectObjects(){
		editmode.setUNDO(reaction);
		double scale = 8.0;
		for(int i = 0 ; i < editmode.selected.size() ; ++i){
			Object o = editmode.selected.elementAt(i);
			if(o instanceof Atom){
				Atom a = (Atom)o;
				a.x = Math.round(((a.x*scale))) / scale;
				a.y = Math.round(((a.y*scale))) / scale;
				a.setRecalc(true);
			}else if(o instanceof Bracket){
				Bracket br = (Bracket)o;
				
				br.b1x1 = Math.round(((br.b1x1*scale))) / scale;
				br.b1y1 = Math.round(((br.b1y1*scale))) / scale;
				br.b1x2 = Math.round(((br.b1x2*scale))) / scale;
				br.b1y2 = Math.round(((br.b1y2*scale))) / scale;
				br.b2x1 = Math.round(((br.b2x1*scale))) / scale;
				br.b2y1 = Math.round(((br.b2y1*scale))) / scale;
				br.b2x2 = Math.round(((br.b2x2*scale))) / scale;
				br.b2y2 = Math.round(((br.b2y2*scale))) / scale;
				br.setRecalc(true);
				
				canvas.repaint();
				
			}			
		}
	}
	
	public Dimension getSPSize(){
		// Size of the canvas's parent, the local panel holding canvas and scrollbars.
		return canvas.getParent().getSize();
	}
	
	
	public void keyTyped(KeyEvent evt){
	}
	
	
	public void keyPressed(KeyEvent evt){
	
	}
	
	/**
	 * Key handling goes through keyReleased only; the other two KeyListener methods are empty.
	 */
	public void keyReleased(KeyEvent evt){
		doKeyEvent(evt, evt.getKeyCode());
	}
	
	public void uploadCompoundDB() {
		
		// The string names the target database of the LigandDBService upload.
		ligandDB.upload("compound");
	}
	
	public void uploadDrugDB() {
		
		ligandDB.upload("drug");
	}
	
	public void uploadBlockDB() {
		
		ligandDB.upload("block");
	}

	/**
	 * Import starting in templates/compound under the working directory; glycan files are refused
	 * as in importFile().
	 */
	public void importTemplates() {
		
		
		if (cfc == null) cfc = new CompoundFileChooser();
		
		String s = System.getProperty( "user.dir" );
		String s1 = s + File.separator + "templates/compound/";
		
		if (!s1.equals("")) {
			// Setting default dirrectory.
			File openDirectory = new File(s1);
			cfc.setCurrentDirectory(openDirectory);
			cfc.setMultiSelectionEnabled(false);
			cfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		}
		
		if (cfc.showOpenDialog(kegF)==JFileChooser.APPROVE_OPTION) {
			File file = cfc.getSelectedFile();
			
			if (file != null) {
				//ファイルのTABチェック
				int filetype = KegFrame.checkKCFFileType(file);
				if(filetype == 2){
					JOptionPane.showConfirmDialog( kegF,
						"Can't import gylcan file.","Warning",
						JOptionPane.DEFAULT_OPTION,JOptionPane.WARNING_MESSAGE);
				} else {
					//Compoundの場合は、tabの変更無し。
					importFile(file);
				}
			}
		}		
	}
	
	public CompoundInterface getCompundPI(){
		return compundPI;
	}
	
	
	public void sendStrucutre(){
		sendServer.send();
	}

	
	/**
	 * Opens a property dialog for the first selected atom, or, with no atom selected, the first
	 * selected bond; it is placed at the frame's screen location plus the atom's display position
	 * or the bond's midpoint.
	 */
	public void showSelectedObjectPreferenceDialog() {
		
		Point w = kegF.getLocation();
		Atom a = getFirstSelectedAtom(editmode.selected);
		Bond b = getFirstSelectedBond(editmode.selected);
		
		if(a != null){
			double scale = canvas.getDispscale();
			Point p = new Point(w.x + a.DX(scale) , w.y + a.DY(scale));
			canvas.showAtomPreferenceDialog(a , p);
		}else if ( b != null ){
			double scale = canvas.getDispscale();
			Atom a1 = b.getAtom1();
			Atom a2 = b.getAtom2();
			int x = (a1.DX(scale) + a2.DX(scale))/2;
			int y = (a1.DY(scale) + a2.DY(scale))/2;
			Point p = new Point(w.x + x , w.y + y);
			canvas.showBondPreferenceDialog(b , p);
		}
	}
	
	/**
	 * First atom in selection order, or null.
	 */
	private Atom getFirstSelectedAtom(Vector selected) {
		for (int i=0; i < selected.size(); i++){
			if ( selected.elementAt(i) instanceof Atom){
				return (Atom)selected.elementAt(i);
			}
		}
		return null;
	}
	
	private Bond getFirstSelectedBond(Vector selected){
		for (int i=0; i < selected.size(); i++){
			if ( selected.elementAt(i) instanceof Bond){
				return (Bond)selected.elementAt(i);
			}
		}
		return null;
	}

	
	public void convertMolToKCF(){
		kcfServer.send();
	}
	
		
	public void getKCFFrame(){
		// Passes whatever getMDLMOL returns, null included when a bracket warning is declined.
		KCFFrame.show("Compound",getMDLMOL());
	}
	
	/**
	 * The format follows format(), so a drawing with an arrow gives RXN text and several molecules
	 * take the merged SD path; null when a warning is declined.
	 */
	public String getMDLMOL(){
		return getMol(format());
	}
	
	public boolean hasDrawnObject(){
		// True only with at least one object and no brackets.
		if (reaction.objectNum()>=1 && reaction.bracketNum() <=0){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Parses text, clears the selection and merges the result through importImpl, leaving the
	 * pasted items selected in select mode; importImpl stores its own snapshot after the one taken
	 * here.
	 */
	public void pasteMDLMOL(String text){
		
		canvas.cancelAtomLabel();
		Reaction tmpReaction = interpreteMol(text,new Reaction());

		editmode.setUNDO(reaction);
		editmode.clear();
		tmpReaction.refine();
		reaction.unselect();
		importImpl(tmpReaction);
		
		clearButton();
		editmode.operation = 3;
		showMessage("MODE : Select");
		graphicButton2[0].setStatus(1);
		editmode.resetArea();
		checkButton();
		canvas.repaint();
		return;
		
	}
	
	public void createText(){
		// Cancelled input (null) adds nothing; otherwise the text item goes straight to the
		// canvas.
		String str = JOptionPane.showInputDialog("Text");
		if (str == null) return;
		Text t = new Text(str);
		canvas.addText(t);
	}
	

	
}
