/*
 * Serves as a base application shell. It holds the program name, version and icon file, loads
 * resources and the properties file in init, and applies any saved proxy and browser command. The
 * About, Licence, Acknowledgments and Help dialogs are each built once from files under /etc/docs
 * and /etc/images, then reused. On Mac OS X an adapter class named by registrationMacOSX is called
 * by reflection to register menu handling. The frame is created lazily when none was set and is
 * used to place dialogs and to record window bounds when quit stores the properties and exits.
 */
package keg.draw.util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Point;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Locale;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.border.MatteBorder;

public class KegTool {
	/**
	 * Static, so each three- or four-argument constructor overwrites the name and version shown by
	 * every instance.
	 */
	static String PROGRAM_NAME = "KegTool";
	static String VERSION_STRING = "build20050101";
	private String ICONFILE; 
		
	public static boolean MAC_OS_X = (System.getProperty("mrj.version") != null);

	private Frame frame;
	
	protected PreferencesDialog preferencesBox;
	/**
	 * When true, quit writes the properties file. init sets it false if loading throws
	 * PropertyManagerException.
	 */
	protected boolean storemode=true;

	private JDialog helpBox;
	private JDialog acknowledgmentsBox;
	private JDialog licenceBox;
	private JDialog aboutBox;
	
	private String adapterPackage;

	public static void main(String args[]) {

	    KegTool kt = new KegTool();
		kt.init();
	}
	
	public KegTool(){
	}
	public KegTool(String name, String version, String iconFile){
		this();
		PROGRAM_NAME = name;
		VERSION_STRING = version;
		ICONFILE = iconFile;
	}
	public KegTool(String name, String version, String iconFile, boolean storemode){
		this(name,version,iconFile);
		this.storemode = storemode;
	}
	/**
	 * ソフトウエア開始時における、Mac OS X 環境へのメニューの登録を行う。
	 * adapterPackageは、OSXAdaptorクラスのコンパイル済み格納場所として
	   com.xxx.**マッピングをする。
	 * @param adapterPackage OSXAdaptorコンパイル済み格納用ディレクトリ
	 */
	public void registrationMacOSX(String adapterPackage){
		this.adapterPackage = adapterPackage;
		// Stores the adapter name first, because macOSXRegistration loads the adapter class only
		// from adapterPackage.
		macOSXRegistration(this.getClass());
	}
	public void openFile(String filename){
		
	}
	public void preferences(){
		
	}
	public void init(){

		// Forces the English default locale before resources and properties are loaded.
		Locale.setDefault(Locale.ENGLISH);
		//set resorces.
		ResourceUtil.loadResources(this, "/etc/docs/Resources.txt");
		//initial properties data
		try {
			PropertiesManager.loadProperties();
		} catch (PropertyManagerException e) {
			// The message is printed only if storing was requested, but storemode ends up false
			// either way, so quit will not write the file.
			if (storemode) {
				System.err.println("undefined this application's properiesfile name.");
				System.err.println("can't store configuare data.");
			}
			storemode = false;
		}
		// getProperties returns "" for a missing key, so an empty value leaves the current proxy
		// and browser command unchanged.
		if (!PropertiesManager.getProperties("PROXYSERVER").equals("")){
			ProxyManager.setProxy(PropertiesManager.getProperties("PROXYSERVER"));
		}
		if (!PropertiesManager.getProperties("BROWSERPROGRAM").equals("")){
			BrowserOpener.setBrowserProgram(PropertiesManager.getProperties("BROWSERPROGRAM"));
		}
	    
	}
	
	public void macOSXRegistration(Class c) {
		if (MAC_OS_X) {
			try {
				// The adapter must declare registerMacOSXApplication(KegTool) and
				// enablePrefs(boolean). Each is invoked with the Class object as its target, so
				// both methods have to be static.
				Class osxAdapter = Class.forName(adapterPackage);
				Class[] defArgs = { KegTool.class };
				Method registerMethod = osxAdapter.getDeclaredMethod("registerMacOSXApplication", defArgs);
				if (registerMethod != null) {
					Object[] args = { this };
					registerMethod.invoke(osxAdapter, args);
				}
				// The same argument-type array is reused for the second lookup, now holding
				// boolean.
				defArgs[0] = boolean.class;
				Method prefsEnableMethod = osxAdapter.getDeclaredMethod("enablePrefs", defArgs);
				if (prefsEnableMethod != null) {
					Object[] args = { Boolean.TRUE };
					prefsEnableMethod.invoke(osxAdapter, args);
				}
			} catch (NoClassDefFoundError e) {
	                // Thrown if the OSXAdapter is loaded on a system without the EAWT
	                System.err.println("This version of Mac OS X does not support the Apple EAWT. Application Menu handling has been disabled (" + e + ")");	   
			} catch (ClassNotFoundException e) {
	                System.err.println("This version of Mac OS X does not support the Apple EAWT. Application Menu handling has been disabled (" + e + ")");
			} catch (Exception e) {
	            System.err.println("Exception while loading the OSXAdapter:");
	            e.printStackTrace();
			}
		}
	}
	
	public void setFrame(Frame f){
		this.frame = f;
	}
	public Frame getFrame(){
		// A frame created here is never shown, so until setFrame is called its location and size
		// come from a fresh Frame.
		if (frame == null) frame = new Frame();
		return frame;
	}
	 public void about(){

		// The dialog is built on the first call only; later calls just show the cached dialog.
		if (aboutBox == null){
			aboutBox = new JDialog((Frame) null, "About " + PROGRAM_NAME, false);
	        aboutBox.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	        JPanel tmpP = new JPanel();
	        tmpP.setLayout(new BorderLayout());
			Image image =  ResourceUtil.getImage(this ,"/etc/images/"+ICONFILE);
			JLabel iconL = new JLabel(new ImageIcon(image));
			iconL.setBorder(new MatteBorder(10,10,10,10,(Color) null));
	        tmpP.add(iconL, BorderLayout.NORTH);
	        tmpP.add(getAboutPanel(), BorderLayout.CENTER);
	        aboutBox.getContentPane().add(tmpP, BorderLayout.NORTH);
	        Component c = getText("Copyright.txt");
	        aboutBox.getContentPane().add(new JScrollPane(c), BorderLayout.CENTER);
			aboutBox.pack();
			Dimension d, od;
			d = getFrame().getToolkit().getScreenSize();
			od = aboutBox.getSize();
			// Centres the About box on the whole screen, unlike showDocument, which centres on the
			// frame.
			aboutBox.setLocation((d.width / 2) - (od.width/2), (d.height / 2) - (od.height/2));
			aboutBox.setResizable(false);
	    }
		aboutBox.show();
	 }
	private JPanel getAboutPanel(){
		JPanel aboutPanel = new JPanel();
		aboutPanel.setLayout(new GridLayout(0,1));
		aboutPanel.add(new JLabel(PROGRAM_NAME + " version " + VERSION_STRING,SwingConstants.CENTER));
		aboutPanel.setPreferredSize(new Dimension(320,80));
		return aboutPanel;
	}
	/**
	 * Licenceのダイアログを開く。
	 *
	 */
	public void licence(){
		if (licenceBox == null){
			licenceBox = showDocument("Licence", "txt");
		}
		licenceBox.show();	 	
	}
	 
	/**
	 * AcknowledgmentsのPageを開く。
	 *
	 */
	public void acknowledgments(){
		if (acknowledgmentsBox == null){
			acknowledgmentsBox = showDocument("Acknowledgments", "txt");
		}
		acknowledgmentsBox.show();	 	
	}

	/**
	 * ヘルプのPageを開く。
	 *
	 */
	public void help(){
		if (helpBox == null){
			helpBox = showDocument("Help", "png");
		}
		helpBox.show();	 	
	}
	 
	private Component getImage(String imageFile){
		JPanel retP = new JPanel(new BorderLayout());			
		JPanel tmpP = new JPanel();
		// Puts the icon and version panel above the scrollable document image, as in the About
		// box.
		Image image =  ResourceUtil.getImage(this ,"/etc/images/"+ICONFILE);
		JLabel iconL = new JLabel(new ImageIcon(image));
		iconL.getSize();
		tmpP.add(iconL, BorderLayout.WEST);
		tmpP.add(getAboutPanel(), BorderLayout.CENTER);
		retP.add(tmpP, BorderLayout.NORTH);
		Image image1 =  ResourceUtil.getImage(this ,"/etc/docs/"+imageFile);
		JScrollPane scroller = new JScrollPane();
		JViewport vp = scroller.getViewport(); 
		vp.add(new JLabel(new ImageIcon(image1)));
		retP.add(scroller);
		return retP;
	}
	/**
	 * @param title document name, also the dialog title
	 * @param ext file extension; "txt" is shown as text, others as image
	 * @return the document dialog
	 */
	public JDialog showDocument(String title, String ext){
		JDialog dialog = new JDialog((Frame) null, title, false);
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		Component c = null;
		// Any extension ending in "txt" is loaded as text into a text area; anything else is
		// loaded as an image under /etc/docs.
		if (ext.endsWith("txt")){
			c = getText(new StringBuilder(title).append(".").append(ext).toString());
		}else {
			c = getImage(new StringBuilder(title).append(".").append(ext).toString());
		}
		
		// getText returns null on a read error, in which case the dialog is packed with no
		// content.
		if (c!= null){
			dialog.getContentPane().add(new JScrollPane(c), BorderLayout.CENTER);
		}
		dialog.pack();
		Dimension d, od;
		Point p = getFrame().getLocation();

		d = getFrame().getSize();
		od = dialog.getSize();
		// Pads the packed size by 20 pixels, then caps it against the frame. Example: frame
		// 800x600 at (100,50) and packed dialog 1300x900 give 1320x920. Width is capped at 1200
		// and height at 660+128=788. Then x=100+400-600=-100 and y=50+300-394=-44, and both are
		// clamped to 0.
		od.width = od.width + 20;
		od.height = od.height + 20;
		od.width =  od.width > d.width*1.5 ?
			(int) Math.round(d.width*1.5):od.width;
		od.height =  od.height > d.height*1.1 + 128?
			(int) Math.round(d.height*1.1) + 128:od.height;
			 	
		dialog.setSize(od);
		int x = p.x +(d.width / 2) - (od.width/2);
		int y = p.y +(d.height / 2) - (od.height/2);
		x = x<0 ? 0: x;
		y = y<0 ? 0: y;
		dialog.setLocation(x, y);
		dialog.setResizable(true);
		return dialog;
	}	 

	private Component getText(String filename){
		try {
			JTextArea textA = new JTextArea();
			StringBuffer sb = new StringBuffer(1024);
			InputStream is = ResourceUtil.getResourceInputStream(this,"/etc/docs/"+filename);
			// Reads one byte at a time and casts each byte straight to a char, so bytes are not
			// decoded with any charset.
			int ch=is.read();
			while (ch>=0) {
				sb.append((char)ch);
				ch=is.read();
			}
			is.close();		
			textA.setText(sb.toString());
			textA.setEditable(false);
			textA.setCaretPosition(0);
			return textA;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}//catch
		return null;
	}

	
	/**
	 * Records the frame bounds as Window_X, Window_Y, Window_W and Window_H. The file is written
	 * only in storemode, and then the JVM exits.
	 */
	public void quit() {
		Point p = getFrame().getLocation();
		Dimension d = getFrame().getSize();
		
		PropertiesManager.setProperties("Window_X",String.valueOf(p.x));
		PropertiesManager.setProperties("Window_Y",String.valueOf(p.y));
		PropertiesManager.setProperties("Window_W",String.valueOf(d.width));
		PropertiesManager.setProperties("Window_H",String.valueOf(d.height));
		
		if (storemode) PropertiesManager.storeProperties();
		System.exit(0);
	}//quit();
}
