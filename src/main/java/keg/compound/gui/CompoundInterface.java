/*
 * Builds the AWT menu bar for the compound drawing panel and turns menu clicks into calls on the
 * CompoundPanel or the owning KegFrame. addMenus creates every item, registers this object as each
 * item's listener and returns the finished bar. actionPerformed works out which item fired by
 * comparing object identity, runs the matching panel action, then calls checkMI, which enables or
 * greys out items from the panel's current objects, selection and clipboard. Some items are
 * created only for staff builds or only off Mac, so code that touches them either checks for null
 * or repeats the same condition.
 */
package keg.compound.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

import keg.KegFrame;
import keg.PanelInterface;
import keg.common.tools.service.LigandDBService;
import keg.common.tools.service.PubChemService;
import keg.draw.util.BrowserOpener;

/**
 * Holds no drawing state of its own: every action is forwarded to the CompoundPanel passed to the
 * constructor, and every enabled flag is read back from that panel.
 */
public class CompoundInterface implements ActionListener,PanelInterface {

	/**
	 * True when the "mrj.version" system property is set; it decides which platform-specific items
	 * addMenus leaves out.
	 */
	private static boolean MAC_OS_X = (System.getProperty("mrj.version") != null);
	
	// instances variables
	private KegFrame kegF;
	/**
	 * Target of almost every menu action; checkMI also reads its reaction, editmode and ligandDB
	 * fields.
	 */
	private CompoundPanel compoundP;
	private PreferencesDialog prefs;
	
	// constructor
	public CompoundInterface(CompoundPanel _compoundP,KegFrame _kegF) {
		compoundP=_compoundP;
		kegF=_kegF;
	}
	/**
	 * Delegates to the shared KegDraw object of the frame; the About item, which exists only when
	 * not on Mac, reaches this method.
	 */
	public void about(){
		this.kegF.getKegDraw().about();
	}

	public void preferences(){
		this.kegF.getKegDraw().preferences();
	}

	public void quit(){
		this.kegF.getKegDraw().quit();
	}
	
	// menus
	protected MenuBar mainMenuBar = new MenuBar();
	/**
	 * These fields stay null until addMenus runs, and checkMI uses a null fileMenu to tell that
	 * the menus are not built yet.
	 */
	protected Menu fileMenu, editMenu, viewsMenu, toolsMenu, helpMenu;
	
// file
	protected MenuItem newMI,openMI,saveMI,saveasMI,importFromTemplatesMI,importMI,printMI,quitMI;
	protected MenuItem undoMI,cutMI,copyMI,pasteMI,deleteMI,duplicateMI,selectAllMI,flipHorizontalMI,flipVerticalMI,optionsMI
			,showInfoMI		;
	protected MenuItem showGlycanMI,showKCFMI,findMI,findAndImportMI,adjustmentMI,convKCFMI,sendMI,createTextMI;
	protected Menu searchMenu;
	protected MenuItem search_Ligand_DBMI;
	protected MenuItem search_PubChem_DBMI;
	protected MenuItem search_Ligand2_DBMI;
	protected Menu uploadMenu;
	public MenuItem uploadCompoundMI,uploadDrugMI,uploadBlockMI;
	protected MenuItem supportMI,helpMI,aboutMI;
	private MenuItem licenseMI,acknowledgmentsMI;
	
	protected Menu exportMenu;
	private MenuItem exportImage_PNGMI;
	private MenuItem exportToSystemClipboardMI;
	
	final static int MENU_MASK = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
	
	/**
	 * Must run before checkMI can do anything. Each call adds a fresh set of menus to the same
	 * mainMenuBar, so it is meant to be called once per instance.
	 */
	public MenuBar addMenus(){
		// file
		mainMenuBar.add(fileMenu = new Menu("File"));
		fileMenu.add(newMI=new MenuItem("New",new MenuShortcut(KeyEvent.VK_N)));
		newMI.addActionListener(this);
		fileMenu.add(openMI=new MenuItem("Open",new MenuShortcut(KeyEvent.VK_O)));
		openMI.addActionListener(this);
		openMI.setEnabled(true);
		fileMenu.add(saveMI=new MenuItem("Save",new MenuShortcut(KeyEvent.VK_S)));
		saveMI.addActionListener(this);
		saveMI.setEnabled(true);
			// The second MenuShortcut argument asks for the Shift modifier, so Save As shares the
			// S key with Save but needs Shift. It starts disabled, and the checkMI call at the end
			// of this method sets its real state.
			fileMenu.add(saveasMI=new MenuItem("Save As...",new MenuShortcut(KeyEvent.VK_S,true)));
			saveasMI.addActionListener(this);
			saveasMI.setEnabled(false);
		
		fileMenu.addSeparator();
		fileMenu.add(importFromTemplatesMI=new MenuItem("Import From Templates"));
		importFromTemplatesMI.addActionListener(this);
		importFromTemplatesMI.setEnabled(true);
		fileMenu.add(importMI=new MenuItem("Import"));
		importMI.addActionListener(this);
		importMI.setEnabled(true);
		
		// for export sub-menu
		fileMenu.add(exportMenu = new Menu("Export"));
		fileMenu.setEnabled(true);
		exportMenu.add(exportImage_PNGMI=new MenuItem("PNG Image"));
		exportImage_PNGMI.addActionListener(this);
		exportImage_PNGMI.setEnabled(true);
		// The clipboard export item is created only on Mac, so exportToSystemClipboardMI stays
		// null elsewhere and checkMI checks for that.
		if (MAC_OS_X) {
			exportMenu.addSeparator();
			exportMenu.add(exportToSystemClipboardMI=new MenuItem("To System Clipboard"));
			exportToSystemClipboardMI.addActionListener(this);
			exportToSystemClipboardMI.setEnabled(true);
		}
		
		fileMenu.addSeparator();
		fileMenu.add(printMI=new MenuItem("Print ...",new MenuShortcut(KeyEvent.VK_P)));
		printMI.addActionListener(this);
		printMI.setEnabled(true);
		
		// Quit, Preferences and About items are created only when MAC_OS_X is false; otherwise
		// quitMI, optionsMI and aboutMI stay null.
		if (!MAC_OS_X) {
			fileMenu.addSeparator();
			fileMenu.add(quitMI=new MenuItem("Quit",new MenuShortcut(KeyEvent.VK_Q)));
			quitMI.addActionListener(this);
		}
		
		// edit
		mainMenuBar.add(editMenu = new Menu("Edit"));
		editMenu.add(undoMI=new MenuItem("Undo",new MenuShortcut(KeyEvent.VK_Z)));
		undoMI.addActionListener(this);

		editMenu.addSeparator();
		editMenu.add(showInfoMI=new MenuItem("Show Info.",new MenuShortcut(KeyEvent.VK_I)));
		showInfoMI.addActionListener(this);

		editMenu.addSeparator();
		editMenu.add(cutMI=new MenuItem("Cut",new MenuShortcut(KeyEvent.VK_X)));
		cutMI.addActionListener(this);
		editMenu.add(copyMI=new MenuItem("Copy",new MenuShortcut(KeyEvent.VK_C)));
		copyMI.addActionListener(this);
		editMenu.add(pasteMI=new MenuItem("Paste",new MenuShortcut(KeyEvent.VK_V)));
		pasteMI.addActionListener(this);
		editMenu.add(deleteMI=new MenuItem("Delete",new MenuShortcut(KeyEvent.VK_DELETE)));
		deleteMI.addActionListener(this);
		editMenu.add(duplicateMI=new MenuItem("Duplicate",new MenuShortcut(KeyEvent.VK_D)));
		duplicateMI.addActionListener(this);
		editMenu.add(selectAllMI=new MenuItem("Select All",new MenuShortcut(KeyEvent.VK_A)));
		selectAllMI.addActionListener(this);
		
		editMenu.addSeparator();
		editMenu.add(flipVerticalMI=new MenuItem("Flip Vertical"));
		flipVerticalMI.addActionListener(this);
		editMenu.add(flipHorizontalMI=new MenuItem("Flip Horizontal"));
		flipHorizontalMI.addActionListener(this);

		if (!MAC_OS_X){
			editMenu.addSeparator();
			editMenu.add(optionsMI=new MenuItem("Preferences"));
			optionsMI.addActionListener(this);
		}
		
		// views
		mainMenuBar.add(viewsMenu = new Menu("Views"));
		viewsMenu.add(showGlycanMI=new MenuItem("Show 'Glycan' Panel"));
		showGlycanMI.addActionListener(this);
		
		// Staff-only items are created only under KegFrame.FORSTAFF. checkMI dereferences the
		// upload items and sendMI under the same flag, so the two conditions have to stay in step.
		if (KegFrame.FORSTAFF){
			viewsMenu.addSeparator();
			viewsMenu.add(showKCFMI=new MenuItem("Show text data",new MenuShortcut(KeyEvent.VK_K)));
			showKCFMI.addActionListener(this);
		}
		
		// tools
		mainMenuBar.add(toolsMenu = new Menu("Tools"));
				
// search
		toolsMenu.add(searchMenu = new Menu("Search Structure"));
		searchMenu.add(search_Ligand_DBMI=new MenuItem("SIMCOMP"));
		search_Ligand_DBMI.addActionListener(this);
		
		searchMenu.add(search_Ligand2_DBMI=new MenuItem("SUBCOMP"));
		search_Ligand2_DBMI.addActionListener(this);
		
		toolsMenu.addSeparator();
			
// find
		toolsMenu.add(findMI=new MenuItem("Find Structure",new MenuShortcut(KeyEvent.VK_F)));
		findMI.addActionListener(this);
				
			// Same F key as Find Structure, with Shift added; it calls find(false) where the plain
			// Find item calls find(true).
			toolsMenu.add(findAndImportMI=new MenuItem("Find Structure And Import",new MenuShortcut(KeyEvent.VK_F,true)));
			findAndImportMI.addActionListener(this);
		
		if(KegFrame.FORSTAFF){
			toolsMenu.add(uploadMenu = new Menu("Upload Structure"));
			uploadMenu.add(uploadCompoundMI=new MenuItem("Compound DB"));
			uploadCompoundMI.addActionListener(this);
			uploadMenu.add(uploadDrugMI=new MenuItem("Drug DB"));
			uploadDrugMI.addActionListener(this);
			uploadMenu.add(uploadBlockMI=new MenuItem("Block DB"));
			uploadBlockMI.addActionListener(this);
			toolsMenu.addSeparator();
		}
		
// convert to kcf
		toolsMenu.add(convKCFMI=new MenuItem("Convert to KCF"));
		convKCFMI.addActionListener(this);
		
		if (KegFrame.FORSTAFF) {
			toolsMenu.add(sendMI=new MenuItem("Send Structure"));
			sendMI.addActionListener(this);
			
			toolsMenu.add(adjustmentMI=new MenuItem("Adjust Structure"));
			adjustmentMI.addActionListener(this);
			
			toolsMenu.addSeparator();
			toolsMenu.add(createTextMI=new MenuItem("Create Text"));
			createTextMI.addActionListener(this);
		}
		
		mainMenuBar.add(helpMenu = new Menu("Help"));
		helpMenu.add(helpMI=new MenuItem("Show Document"));
		helpMI.addActionListener(this);			
		
		helpMenu.addSeparator();
		helpMenu.add(licenseMI=new MenuItem("License"));
		licenseMI.addActionListener(this);
		helpMenu.add(acknowledgmentsMI=new MenuItem("Acknowledgments"));
		acknowledgmentsMI.addActionListener(this);
		
		if (KegFrame.FORSTAFF){
			helpMenu.addSeparator();
			helpMenu.add(supportMI=new MenuItem("Support Wiki"));
			supportMI.addActionListener(this);
		}
			
		// Puts a separator before About only when both the staff Support item and the non-Mac
		// About item are present.
		if (KegFrame.FORSTAFF && !MAC_OS_X)
			helpMenu.addSeparator();
		
		if (!MAC_OS_X){
			helpMenu.add(aboutMI=new MenuItem("About KegDraw"));
			aboutMI.addActionListener(this);
		}
		// Sets the initial enabled state from the panel before the bar is returned.
		checkMI();
		return mainMenuBar;
	}
	
	/**
	 * Identity comparison against the item fields picks the action. Items that were never created
	 * are null, and an event source is never null, so they never match. The first matching branch
	 * wins, and checkMI runs afterwards in every case.
	 */
	public void actionPerformed(ActionEvent e) {
		Object o = e.getSource();
				
		if (o == quitMI) {
			quit();
		} else if (o == aboutMI) {
			about();
		} else if (o == optionsMI) {
			preferences();
		} else if (o == supportMI) {
			BrowserOpener.showURL(wikiURL);
		}

		// for tools
		else if (o == findMI) {
			compoundP.find(true);
		} else if (o == findAndImportMI) {
			compoundP.find(false);
		} else if (o == search_Ligand_DBMI) {
			compoundP.search(LigandDBService.class);
		} else if (search_Ligand2_DBMI != null && o == search_Ligand2_DBMI){
			compoundP.search_SUBCOMP(LigandDBService.class);
		} else if (search_PubChem_DBMI != null && o == search_PubChem_DBMI) {
			compoundP.search(PubChemService.class);
		} else if (o == uploadCompoundMI) {
			compoundP.uploadCompoundDB();
		} else if (o == uploadDrugMI) {
			compoundP.uploadDrugDB();
		} else if (o == uploadBlockMI) {
			compoundP.uploadBlockDB();
		}
			
		// print
		else if (o == printMI) {
			compoundP.printFile();
		}
		
		// switch to the glycan panel
		else if (o == showGlycanMI) {
			// Switches the frame to the tab at index 2, the one this item's label calls the Glycan
			// panel.
			this.kegF.changetab(2);
		} 
		
		// show the KCF text data
		else if (o == showKCFMI) {
			compoundP.getKCFFrame();
		}
		
		// file
		else if (o == newMI) {
			compoundP.openNew();
		} else if (o == saveMI) {
			compoundP.saveFile(false);
		} else if (o == saveasMI) {
			compoundP.saveFile(true);
		} else if (o == openMI) {
			compoundP.openFile();
		} else if (o == importFromTemplatesMI) {
			compoundP.importTemplates();
		} else if (o == importMI) {
			compoundP.importFile();
		}
		
		// for edit
		else if (o == undoMI) {
			compoundP.doUndo();
		} else if (o == cutMI) {
			compoundP.cutSelectObject();
		} else if (o == copyMI) {
			compoundP.copySelectObject();
		} else if (o == pasteMI) {
			compoundP.pasteSelectObject();
		} else if (o == deleteMI) {
			compoundP.deleteSelectObject();
		} else if (o == duplicateMI) {
			compoundP.duplicateSelectObject();
		} else if (o == selectAllMI) {
			compoundP.selectAllObject();
		} else if (o == flipHorizontalMI) {
			compoundP.flipHorizontal();
		} else if (o == flipVerticalMI) {
			compoundP.flipVertical();
		} else if (o == adjustmentMI) {
			compoundP.adjustmentSelectObjects();
		}
		
		// help
		else if (o == helpMI) {
			showHelp();
		} else if (o == licenseMI) {
			this.compoundP.kegF.licence();
		} else if (o == acknowledgmentsMI) {
			this.compoundP.kegF.acknowledgments();
		}	
		
		// convert to kcf
		else if (o == convKCFMI) {
			compoundP.convertMolToKCF();
		}
		
		// send Structure
		else if (o == sendMI) {
			compoundP.sendStrucutre();
		}		
		
		// createText
		else if (o == createTextMI) {
			compoundP.createText();
		}
		
		// show the info dialog of the selected object
		else if (o == showInfoMI) {
			compoundP.showSelectedObjectPreferenceDialog();
		}
		
		else if (o == exportImage_PNGMI) {
			// The export kind is chosen by this string key, which exportFile interprets.
			compoundP.exportFile("EXPORTTYPE_IMAGE_PNG");
		} else if (o == exportToSystemClipboardMI) {
			compoundP.exportToClipboard();
		}
		
		// Refreshes item states after each action, since an edit can change the object count, the
		// selection or the clipboard.
		checkMI();
	}
	
	/**
	 * Returns without doing anything until addMenus has built the menus, or if there is no panel.
	 * The updates run in three passes: content, then selection, then clipboard. A later pass
	 * overrides an earlier one for items they share.
	 */
	protected void checkMI(){
		if (compoundP == null || fileMenu == null)
			return;
		
		// True when the reaction holds at least one object or bracket; an empty drawing disables
		// save, search, convert, upload and export.
		boolean reactionState = false;
		if ((compoundP.reaction.objectNum() > 0) 
			|| (compoundP.reaction.bracketNum()> 0)) {
			reactionState = true;
		}
		
		cutMI.setEnabled(reactionState);
		copyMI.setEnabled(reactionState);
		duplicateMI.setEnabled(reactionState);
		selectAllMI.setEnabled(reactionState);
		flipVerticalMI.setEnabled(reactionState);
		flipHorizontalMI.setEnabled(reactionState);
		
		saveasMI.setEnabled(reactionState);
		saveMI.setEnabled(reactionState);
		
		search_Ligand_DBMI.setEnabled(reactionState);
		if (this.search_PubChem_DBMI != null)
			this.search_PubChem_DBMI.setEnabled(reactionState);
		if (this.search_Ligand2_DBMI != null) {
			this.search_Ligand2_DBMI.setEnabled(reactionState);
		}
		convKCFMI.setEnabled(reactionState);
		
		// These items exist only for staff builds, so this block would fail with a null pointer if
		// the condition differed from the one in addMenus.
		if (KegFrame.FORSTAFF) {
			uploadCompoundMI.setEnabled(reactionState);
			uploadDrugMI.setEnabled(reactionState);
			uploadBlockMI.setEnabled(reactionState);
			sendMI.setEnabled(reactionState);
		} 

		// for export menu

		exportMenu.setEnabled(reactionState);
		exportImage_PNGMI.setEnabled(reactionState);

		// Narrows upload to the database matching the loaded entry's first letter, compared
		// without regard to case. For example, an entry "c123" becomes "C123", so Drug DB and
		// Block DB are disabled and only Compound DB keeps the reactionState setting. An entry
		// starting with any other letter leaves all three items as they were.
		if (KegFrame.FORSTAFF) {

			String entry = compoundP.ligandDB.getParameter("entry");
			if (entry != null && entry.length() > 0) {

				if (entry.toUpperCase().startsWith("C")) {
					uploadDrugMI.setEnabled(false);
					uploadBlockMI.setEnabled(false);
				} else if (entry.toUpperCase().startsWith("D")) {
					uploadCompoundMI.setEnabled(false);
					uploadBlockMI.setEnabled(false);
				} else if (entry.toUpperCase().startsWith("B")) {
					uploadCompoundMI.setEnabled(false);
					uploadDrugMI.setEnabled(false);
				}
			}
		}
		
		// True when at least one object is selected in the panel's edit mode.
		boolean selectState = false;
		if (compoundP.editmode.selected.size() > 0) {
			selectState = true;
		}
		
		// Overwrites the content-based settings for cut, copy, duplicate and the flips. In the end
		// these follow only the selection, while Select All keeps the content-based state.
		cutMI.setEnabled(selectState);
		copyMI.setEnabled(selectState);
		deleteMI.setEnabled(selectState);
		duplicateMI.setEnabled(selectState);
		flipVerticalMI.setEnabled(selectState);
		flipHorizontalMI.setEnabled(selectState);
		
		showInfoMI.setEnabled(selectState);

		// Only present on Mac; see addMenus.
		if (exportToSystemClipboardMI != null)
			exportToSystemClipboardMI.setEnabled(selectState);
		
		// Paste is enabled only while the edit mode reports clipboard content, whatever the
		// drawing holds.
		boolean clipeBoardState = false;
		if (compoundP.editmode.hasClipboard()) {
			clipeBoardState = true;
		}
		pasteMI.setEnabled(clipeBoardState);
	}

	// utility methods for GUI toggle controlls
	public boolean hasReactionAtom(){
		return compoundP.hasReactionAtom();
	}

	// for Help
	JFrame helpF;
	/**
	 * helpF and helpImg are built on the first showHelp call and reused afterwards.
	 */
	JLabel helpImg;

	/**
	 * Opens the help window, building it only on first use: the icon and the frame's about panel
	 * go on top, and the help image goes in a scroll pane below. Closing the window disposes it,
	 * but helpF keeps the reference, so later calls repack and show the same frame.
	 */
	private void showHelp() {
		if (helpF == null) {
			helpF = new JFrame("Help (Compound)");
			helpF.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

			JPanel tmpP = new JPanel();

			URL imgURL = getClass().getResource("/etc/images/iKegD.png");
			Image image = Toolkit.getDefaultToolkit().getImage(imgURL);
			JLabel iconL = new JLabel(new ImageIcon(image));
			iconL.getSize();
			tmpP.add(iconL, BorderLayout.WEST);

			tmpP.add(kegF.getAboutPanel(), BorderLayout.CENTER);
			helpF.getContentPane().add(tmpP, BorderLayout.NORTH);

			helpImg = new JLabel();
			URL url = kegF.getClass().getResource("/etc/compound/help/CompoundHelp.png");
			Image image1 = Toolkit.getDefaultToolkit().getImage(url);
			helpImg.setIcon(new ImageIcon(image1));

			JScrollPane scroller = new JScrollPane();
			JViewport vp = scroller.getViewport();
			vp.add(helpImg);

			helpF.getContentPane().add(scroller);
		}
		// Packing sizes the window to the full help image; the next step then halves the height so
		// the scroll pane is needed to see the rest.
		helpF.pack();

		Dimension d = helpF.getSize();
		helpF.setSize(d.width, d.height / 2);

		Point p = kegF.getLocation();
		Dimension d1 = kegF.getSize();
		Dimension od = helpF.getSize();
		// Centres the help window on the main frame. Example: the frame is at (100,50) with size
		// 800x600 and the halved help window is 400x300, so the window goes to (100+400-200,
		// 50+300-150) = (300,200).
		helpF.setLocation(p.x + d1.width / 2 - od.width / 2, p.y + d1.height / 2 - od.height / 2);

		helpF.show();

	}

	public static String buildDate = "20101027";
	
	/**
	 * Looked up by key through KegFrame when the class loads; the Support item opens this address
	 * in a browser.
	 */
	private static String wikiURL = KegFrame.getResource("PRO_HELPWIKI_URL");
}
