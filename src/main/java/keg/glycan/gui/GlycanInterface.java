/*
 * Builds the AWT menu bar for the glycan drawing tab and turns each menu choice into a call on the
 * glycan panel or on the main frame. addMenus creates every menu item, registers this object as
 * their listener and returns the bar. actionPerformed then matches the event source against the
 * stored item fields. After building and after every handled action, checkMI re-enables or
 * disables items from the panel's drawing, selection and clipboard state. addMenus must run before
 * checkMI can touch the items. Some items are created only off Mac OS X or when KegFrame.FORSTAFF
 * is set, so those fields can stay null.
 */
package keg.glycan.gui;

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
import keg.draw.util.BrowserOpener;

/**
 * GlycanInterface (glycan panel MenuBar)
 */
public class GlycanInterface implements ActionListener, PanelInterface {

    /**
     * This variable indicates whether the Java Virtual Machine runs on Macintosh OS X
     */
    private static boolean MAC_OS_X = (System.getProperty("mrj.version") != null);

    /**
     * Management of the parent frame used as KegDraw main frame.
     */
    private KegFrame kegF;

    /**
     * This variable is used to refer to the GlycanPanel managed by this menu.
     */
    private GlycanPanel glycanP;

    /**
     *  This panel is shown when "PREFERENCES" menu is selected.
     */
    private PreferencesDialog prefs;

    /**
	 * Constructor
	 *
	 * @param _glycanP {@link keg.glycan.gui.GlycanPanel} used for Glycan tab of KegDraw
	 * @param _kegF {@link keg.KegFrame}
	 */
    public GlycanInterface(GlycanPanel _glycanP, KegFrame _kegF) {
		// Only stores the two references; no menu exists until addMenus is called.
		glycanP	= _glycanP;
		kegF	= _kegF;

	}

	// main controls 
	public void about()
	{
		// about, preferences and quit all hand off to the main KegDraw object reached through the
		// frame, so these actions share that object's behaviour.
		kegF.getKegDraw().about();
	}
	
	public void preferences()
	{	
		kegF.getKegDraw().preferences();
	}
	
	public void quit()
	{
		kegF.getKegDraw().quit();
	}

	
    /**
     * objects for menu interface
     */
    protected MenuBar mainMenuBar = new MenuBar();
    
    protected Menu fileMenu;
    protected Menu exportMenu;
    protected Menu editMenu;
    protected Menu viewsMenu;
    protected Menu toolsMenu;
    protected Menu helpMenu;

    /**
     * Filled in by addMenus; quit, options, about, upload, send, wiki and text-data items stay
     * null when their platform or FORSTAFF condition is not met.
     */
    protected MenuItem
		newMI,
    	openMI,
    	saveMI,
    	saveasMI,
    	printMI,
    	quitMI,
    	
    	linucsMI,
    	linucs_indentMI,
    	exportImage_PNGMI,
    	
    	undoMI,
    	cutMI,
    	copyMI,
    	pasteMI,
    	deleteMI,
    	duplicateMI,
    	selectAllMI,
    	alignCMI,
    	alignMMI,
    	arrangeHMI,
    	arrangeVMI,
    	optionsMI,
    	showInfoMI,

    	showCompoundMI,
    	showGlycanMI,
    	showKCFMI,
    	
    	searchMI,
    	findMI,
    	findAndImportMI,
    	uploadMI,
    	sendMI,
    	
    	supportMI,
    	helpMI,
    	aboutMI;
   
	private MenuItem licenseMI;
	private MenuItem acknowledgmentsMI;
    
    /**
     * This variable is menu-mask in OS
     */
    final static int MENU_MASK = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();

    /**
     * This function registers the glycan panel menus to the Menu Bar.
     */
    public MenuBar addMenus() {
		// File
		mainMenuBar.add(fileMenu = new Menu("File"));
			// The one-argument MenuShortcut uses the platform's menu shortcut key with the given
			// letter.
			fileMenu.add(newMI = new MenuItem("New", new MenuShortcut((int)KeyEvent.VK_N)));
			newMI.addActionListener(this);

			fileMenu.add(openMI = new MenuItem("Open", new MenuShortcut((int)KeyEvent.VK_O)));
			openMI.addActionListener(this);

			fileMenu.add(saveMI = new MenuItem("Save", new MenuShortcut((int)KeyEvent.VK_S)));
			saveMI.addActionListener(this);
			// These starting states are temporary, because the checkMI call at the end of addMenus
			// resets them from the panel's contents.
			saveMI.setEnabled(false);

			// The true flag makes the shortcut also require Shift, so Save As is Shift plus S
			// while Save is plain S.
			fileMenu.add(saveasMI = new MenuItem("Save As...", new MenuShortcut((int)KeyEvent.VK_S, true)));
			saveasMI.addActionListener(this);
			saveasMI.setEnabled(false);

			fileMenu.add(exportMenu = new Menu("Export As..."));
				exportMenu.add(linucsMI = new MenuItem("LINUCS"));
				linucsMI.addActionListener(this);
				linucsMI.setEnabled(true);

				exportMenu.add(linucs_indentMI = new MenuItem("LINUCS(indent)"));
				linucs_indentMI.addActionListener(this);
				linucs_indentMI.setEnabled(true);
				
				exportMenu.add(exportImage_PNGMI = new MenuItem("PNG Image"));
				exportImage_PNGMI.addActionListener(this);
				exportImage_PNGMI.setEnabled(true);
				
			fileMenu.addSeparator();

			fileMenu.add(printMI = new MenuItem("Print", new MenuShortcut((int)KeyEvent.VK_P)));
			printMI.addActionListener(this);
			printMI.setEnabled(false);

			// Mac OS X is detected by the mrj.version system property, and on that platform the
			// Quit, Preferences and About items are not added here.
			if (!MAC_OS_X) {
				fileMenu.addSeparator();
				fileMenu.add(quitMI = new MenuItem("Quit", new MenuShortcut((int)KeyEvent.VK_Q)));
				quitMI.addActionListener(this);
	    	}


		// Edit
		mainMenuBar.add(editMenu = new Menu("Edit"));
			editMenu.add(undoMI = new MenuItem("Undo", new MenuShortcut(KeyEvent.VK_Z)));
			undoMI.addActionListener(this);
			editMenu.addSeparator();

			editMenu.add(showInfoMI = new MenuItem("Show Info.", new MenuShortcut(KeyEvent.VK_I)));
			showInfoMI.addActionListener(this);
			editMenu.addSeparator();

			editMenu.add(cutMI = new MenuItem("Cut", new MenuShortcut(KeyEvent.VK_X)));
			cutMI.addActionListener(this);
			
			editMenu.add(copyMI = new MenuItem("Copy", new MenuShortcut(KeyEvent.VK_C)));
			copyMI.addActionListener(this);
			
			editMenu.add(pasteMI = new MenuItem("Paste", new MenuShortcut(KeyEvent.VK_V)));
			pasteMI.addActionListener(this);
			
			editMenu.add(deleteMI = new MenuItem("Delete", new MenuShortcut(KeyEvent.VK_DELETE)));
			deleteMI.addActionListener(this);
			
			editMenu.add(duplicateMI = new MenuItem("Duplicate", new MenuShortcut(KeyEvent.VK_D)));
			duplicateMI.addActionListener(this);
			
			editMenu.add(selectAllMI = new MenuItem("Select All", new MenuShortcut(KeyEvent.VK_A)));
			selectAllMI.addActionListener(this);

			if (!MAC_OS_X) {
				editMenu.addSeparator();
	    		editMenu.add(optionsMI = new MenuItem("Preferences"));
				optionsMI.addActionListener(this);
			}
		

		// Views
		mainMenuBar.add(viewsMenu = new Menu("Views"));
			viewsMenu.add(showCompoundMI = new MenuItem("Show 'Compound' Panel"));
			showCompoundMI.addActionListener(this);

			// The text-data, upload, send and wiki items exist only when KegFrame.FORSTAFF is
			// true.
			if(KegFrame.FORSTAFF) {
				viewsMenu.addSeparator();
				viewsMenu.add(showKCFMI = new MenuItem("Show text data", new MenuShortcut(KeyEvent.VK_K)));
				showKCFMI.addActionListener(this);
			}

		// Tools
		mainMenuBar.add(toolsMenu = new Menu("Tools"));

			toolsMenu.add(searchMI = new MenuItem("Search Similar Structures"));
			searchMI.addActionListener(this);

			toolsMenu.addSeparator();
			
			toolsMenu.add(findMI = new MenuItem("Find Structure", new MenuShortcut(KeyEvent.VK_F)));
			findMI.addActionListener(this);

			// Shares the F key with Find, told apart by the Shift flag.
			toolsMenu.add(findAndImportMI = new MenuItem("Find Structure And Import", new MenuShortcut(KeyEvent.VK_F, true)));
			findAndImportMI.addActionListener(this);
			
			if(KegFrame.FORSTAFF) {
				toolsMenu.add(uploadMI = new MenuItem("Upload Structure", new MenuShortcut(KeyEvent.VK_U)));
				uploadMI.addActionListener(this);
			
				toolsMenu.addSeparator();

				toolsMenu.add(sendMI = new MenuItem("Send Structure"));
				sendMI.addActionListener(this);
			}

		// Help
		mainMenuBar.add(helpMenu = new Menu("Help"));
			helpMenu.add(helpMI = new MenuItem("Show Document"));
			helpMI.addActionListener(this);

			helpMenu.addSeparator();
			
			helpMenu.add(licenseMI = new MenuItem("License"));
			licenseMI.addActionListener(this);

			helpMenu.add(acknowledgmentsMI = new MenuItem("Acknowledgments"));
			acknowledgmentsMI.addActionListener(this);
			
			if(KegFrame.FORSTAFF) {
				helpMenu.addSeparator();
							
				helpMenu.add(supportMI = new MenuItem("Go Wiki Site"));
				supportMI.addActionListener(this);
			}

			if(KegFrame.FORSTAFF && !MAC_OS_X) {
				helpMenu.addSeparator();
			}
		
			if (!MAC_OS_X) {
				helpMenu.add(aboutMI = new MenuItem("About KegDraw"));
			   	aboutMI.addActionListener(this);
			}

		// Sets the first enabled states before the bar is returned, so items match the panel's
		// current contents.
		checkMI();

		return mainMenuBar;
    }

    /************************************************
     **** event
     *************************************************/
	@SuppressWarnings("deprecation")
	public void actionPerformed(ActionEvent e) {
		// Sources are compared by identity with the stored item fields, and the first matching
		// branch handles the event.
		Object o = (Object)e.getSource();

		if (o == quitMI) {
	    	quit();
		} else if (o == optionsMI) {
	    	preferences();
		} else if (o == supportMI) {
	    	// wikiURL is read once, when the class loads, from the PRO_HELPWIKI_URL resource key.
	    	BrowserOpener.showURL(wikiURL);
		} else if (o == aboutMI) {
	    	about();
		} else if (o == searchMI) {
			glycanP.search(LigandDBService.class);
		} else if (o == findMI) {
			// find(true) backs plain Find, while find(false) backs Find And Import.
			glycanP.find(true);
		} else if (o == findAndImportMI) {
			glycanP.find(false);
		} else if (o == uploadMI) {
			glycanP.upload();
		} else if (o == showKCFMI) {
	    	glycanP.getKCFFrame();
		} else if (o == showCompoundMI) {
			// Switches the main frame to tab index 1, the tab this item's label calls the Compound
			// panel.
			kegF.changetab(1);
		} else if (o == newMI) {
			glycanP.openNew();
		} else if (o == saveMI) {
	    	glycanP.saveFile(false);
		} else if (o == saveasMI) {
	    	glycanP.saveFile(true);
		} else if (o == linucsMI) {
	    	glycanP.exportFile("LINUCS");
		} else if (o == linucs_indentMI) {
	    	glycanP.exportFile("LINUCS_INDENT");
		} else if (o == exportImage_PNGMI) {
	    	glycanP.exportFile("IMAGE_PNG");
		} else if (o == printMI) {
	    	glycanP.printFile();
		} else if (o == openMI) {
	    	glycanP.openFile();
		} else if (o == undoMI) {
	    	glycanP.doUndo();
		} else if (o == cutMI) {
			glycanP.cutSelectObject();
		} else if (o == copyMI) {
			glycanP.copySelectObject();
		} else if (o == pasteMI) {
			glycanP.pasteSelectObject();
		} else if (o == deleteMI) {
			glycanP.deleteSelectObject();
		} else if (o == duplicateMI) {
			glycanP.duplicateSelectObject();
		} else if (o == selectAllMI) {
			glycanP.selectAllObject();
		} else if (o == alignCMI) {
	    	glycanP.aling_C();
		} else if (o == alignMMI) {
			glycanP.aling_M();
		} else if (o == arrangeHMI) {
			glycanP.arrange_H();
		} else if (o == arrangeVMI) {
			glycanP.arrange_V();
		} else if (o == helpMI) {
	    	showHelp();
		} else if (o == sendMI) {
			glycanP.sendStrucutre();
		} else if (o == licenseMI) {
		    // License and Acknowledgments go through the frame reference held by the glycan panel,
		    // not this object's kegF field.
		    glycanP.kegF.licence();
		} else if (o == acknowledgmentsMI) {
		    glycanP.kegF.acknowledgments();
		} else if (o == showInfoMI) {
			glycanP.showSelectedObjectPreferenceDialog();
		}

		// Runs after every action so enabled states follow the edit. For example, once a delete
		// empties the selection, Cut, Copy, Delete and Show Info turn off.
		checkMI();
    }

    JFrame helpF;
    JLabel img;

    /**
     * Opens a help window with the about panel on top and a scrollable help image below, centred
     * over the main frame.
     */
    private void showHelp() {
		// The window is built only on the first call; later calls reuse it and only resize and
		// reposition it.
		if (helpF ==null) {
	    	helpF = new JFrame("Help (Glycan)");
	    	helpF.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

			JPanel tmpP = new JPanel();

			URL imgURL = getClass().getResource("/etc/images/iKegD.png");
			Image image = Toolkit.getDefaultToolkit().getImage(imgURL);

			JLabel iconL = new JLabel(new ImageIcon( image ));
			iconL.getSize();

			tmpP.add(iconL, BorderLayout.WEST);
			tmpP.add(kegF.getAboutPanel(), BorderLayout.CENTER);

			helpF.getContentPane().add(tmpP, BorderLayout.NORTH);

	    	img = new JLabel();
	    	// The help image is looked up as an absolute classpath resource through the main
	    	// frame's class.
	    	URL url = kegF.getClass().getResource("/etc/glycan/help/GlycanHelp.png");
			image = Toolkit.getDefaultToolkit().getImage(url);
			img.setIcon(new ImageIcon(image));

			JScrollPane scroller = new JScrollPane();
			JViewport vp = scroller.getViewport();
			// Putting the image label in the scroll pane's viewport lets the whole image be
			// scrolled once the window height is halved below.
			vp.add(img);

			helpF.getContentPane().add(scroller);
		}

		helpF.pack();

		// The window is packed to its natural size and then cut to half that height on each call.
		Dimension d = helpF.getSize(); helpF.setSize(d.width, d.height / 2);
		Point p=	kegF.getLocation();
		Dimension d1 =	kegF.getSize();

		Dimension od = helpF.getSize();
		// Centres the help window on the main frame. For example, a frame at (100, 50) sized
		// 800x600 and a help window of 400x300 gives (100+400-200, 50+300-150) = (300, 200).
		helpF.setLocation(p.x + d1.width / 2 - od.width / 2, p.y + d1.height / 2 - od.height / 2);

		helpF.show();
	}


    /**
     * Sets item availability in three passes: items needing drawn objects, then items needing a
     * selection, then Paste, which needs clipboard contents.
     */
    protected void checkMI() {
		// With no panel the items keep whatever state they already have.
		if (glycanP==null) {
	    	return;
		}

		// items that need at least one drawn object
		boolean reactionState = false;
		// reactionState is true when the panel's reaction holds at least one object.
		if ( glycanP.reaction.objectNum() > 0) {
			reactionState = true;
		}
		
		// Cut and Copy are set again in the selection pass, so their final state depends on the
		// selection alone.
		cutMI.setEnabled(reactionState);
		copyMI.setEnabled(reactionState);
		duplicateMI.setEnabled(reactionState);
		selectAllMI.setEnabled(reactionState);
		
		saveasMI.setEnabled(reactionState);
		saveMI.setEnabled(reactionState);
		exportMenu.setEnabled(reactionState);
		printMI.setEnabled(reactionState);
		
		searchMI.setEnabled(reactionState);
		// Guarded by FORSTAFF because the upload and send items are created only under that flag.
		if (KegFrame.FORSTAFF) {
			uploadMI.setEnabled(reactionState);
			sendMI.setEnabled(reactionState);
		}

		// items that need a selection
		boolean selectState = false;
		// selectState is true when the edit mode's selected collection is not empty.
		if ( glycanP.editmode.selected.size() > 0 ) {
			selectState = true;
		}
		
		cutMI.setEnabled(selectState);
		copyMI.setEnabled(selectState);
		deleteMI.setEnabled(selectState);
		showInfoMI.setEnabled(selectState);

		// items that need clipboard contents
		boolean clipeBoardState = false;
		// Paste is enabled only while the edit mode reports clipboard contents.
		if (glycanP.editmode.hasClipboard()) {
			clipeBoardState = true;	
		}
		
		pasteMI.setEnabled(clipeBoardState);
    }

    /***********************************************************
     **** global variable
     **************************************************************/

    // Build date
    public static String buildDate = "20070426";
    
    /**
     * Static, so the lookup happens once for the class and is shared by every instance.
     */
    private static String wikiURL = KegFrame.getResource("PRO_HELPWIKI_URL");
}
