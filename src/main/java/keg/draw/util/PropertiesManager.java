/*
 * Keeps one static set of string properties for the whole program, backed by a file named after
 * setToolName inside .KegTools under the user's home directory. setToolName must run before
 * loadProperties; otherwise loading throws PropertyManagerException. Loading discards the file's
 * values when their VERSION stamp is missing or sorts before the current one, then stamps the
 * current version. While unsavePassword is true, USER_PASSWORD is read and written through a
 * separate field instead of the stored properties. Setting PROXYSERVER also applies the proxy at
 * once.
 */
package keg.draw.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * メモリ上のプロパティを管理し、プロパティファイルに書き出し、読み込みをするクラス。
 */
public class PropertiesManager {

	static private Properties properties = new Properties();
	static private String configDirName = ".KegTools";
	static private String configFileName;
	static private String password = "";
	static private boolean unsavePassword = true;
	static private String configDirPath;
	static private String configFilePath;
	static private String current = "v20051209";
	static private String PRGRAMNAME;
	

	public static void setToolName(String name){
		PRGRAMNAME = name;
		// For example, a name of "Tool" gives the file name "Tool.config".
		configFileName = new StringBuilder(String.valueOf(name)).append(".config").toString();
	}
	public static String getProperties(String _key) {
		if (unsavePassword && _key.equals("USER_PASSWORD")){
			return password;
		}else {
			String value = properties.getProperty(_key);
			// A missing key reads as "" and never as null, which is why callers test values with
			// equals("").
			return (value==null) ? "" : value ;
		}
	}

	public static void setProperties(String _key, String _value) {
		if (unsavePassword && _key.equals("USER_PASSWORD")){
			password = _value;
			return;
		}else if (_key.equals("PROXYSERVER")){
			ProxyManager.setProxy(_value);
		}		
		// A null value is stored as "", because Properties cannot hold null values.
		_value = (_value==null) ? "" : _value ;
		properties.setProperty(_key, _value);
	}

	public static void storeProperties() {
		storeProperties(false);
	}
	private static void configFilePath(){
		String homeDir = System.getProperty("user.home") ;
		configDirPath = new StringBuilder(String.valueOf(homeDir)).append("/").append(configDirName).toString();
		configFilePath = new StringBuilder(String.valueOf(configDirPath)).append("/").append(configFileName).toString();
	}
	
	public static void storeProperties(boolean silent) {
		// The directory and file paths are computed once, on the first store or load, from
		// user.home and configFileName.
		if (configFilePath == null) configFilePath();
		
		File dir = new File(configDirPath);
		if (!dir.exists()){
			boolean b = dir.mkdirs();
			if (!b){
				if (!silent){
					JOptionPane.showMessageDialog(new JFrame(), "Can't make 'config' directory.", "WARNING", JOptionPane.WARNING_MESSAGE);
				}
				return;
			}
		}else if (!dir.isDirectory()){
			if (!silent){
				JOptionPane.showMessageDialog(new JFrame(), "Can't make 'config' directory. same name file exists.", "WARNING", JOptionPane.WARNING_MESSAGE);
			}
			return;
		}
		try {
			// A write failure shows a warning dialog unless silent is set, and the values in
			// memory are kept either way.
			try (FileOutputStream out = new FileOutputStream(configFilePath)) {
				properties.store(out,  new StringBuilder(String.valueOf(PRGRAMNAME)).append(" - Configuration").toString());
			}
		} catch (FileNotFoundException e) {
			if (!silent){
				JOptionPane.showMessageDialog(new JFrame(), "File Not Found Exception occur.(can't write config file.)", "WARNING", JOptionPane.WARNING_MESSAGE);
			}
		} catch (IOException e) {
			if (!silent){
				JOptionPane.showMessageDialog(new JFrame(), "I/O Exception occur.(can't write config file.)", "WARNING", JOptionPane.WARNING_MESSAGE);
			}
		}//catch
	}//storeProperies

	private static void clear(){
		properties.clear();
	}

	/**
	   PropertyManagerExceptionがスローされるメソッド。
	 * 
	 */
	public static void loadProperties() throws PropertyManagerException{
		
		// Loads silently, so on a first run with no file no dialog appears and the empty set is
		// then stamped with the current version.
		loadProperties(true);
		if (!getProperties("VERSION").equals("")){
			String stamp =getProperties("VERSION");
			// Stamps compare as strings: "v20051208" sorts before "v20051209", so a file with that
			// stamp has all its values cleared.
			if (stamp.compareTo(current) < 0){
				clear();
			}
		}else {
			clear();
		}
		setProperties("VERSION",current);
	}
	public static void loadProperties(boolean silent) throws PropertyManagerException{
		if (configFileName == null) throw new PropertyManagerException();
		if (configFilePath == null) configFilePath();
		try {
			try (FileInputStream in = new FileInputStream(configFilePath)) {
				properties.load(in);
			}
		} catch (FileNotFoundException e) {
			if (!silent){
				JOptionPane.showMessageDialog(new JFrame(), "File Not Found Exception occur.(can't read config file.)", "WARNING", JOptionPane.WARNING_MESSAGE);	
			}
		} catch (IOException e) {
			if (!silent){
				JOptionPane.showMessageDialog(new JFrame(), "I/O Exception occur.(can't read config file.)", "WARNING", JOptionPane.WARNING_MESSAGE);
			}
		}//catch
	}

	public static void main(String[] args) {
		
		System.err.println("20051102".compareTo("20051101-1"));
	}
}
