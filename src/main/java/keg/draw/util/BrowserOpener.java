/*
 * Opens a URL in an external browser. A string is parsed as a URL, or parsed again with the base
 * code put in front of it. A URL that starts with REPLACEKEY_FOR_BASECODE has that key swapped for
 * the base code. On Mac OS X, detected by the mrj.version property, it calls MRJFileUtils.openURL
 * by reflection. Otherwise, or if that call throws, it puts the escaped URL into the browser
 * command template and runs that command. The command template and base code are static, so they
 * are shared by all callers and changed through the setters.
 */
package keg.draw.util;

import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * 外部ブラウザを起動するクラス。常時利用可能。
 */
public class BrowserOpener {
	
	private static boolean MAC_OS_X = (System.getProperty("mrj.version") != null);
	private static final String URLKEY = "__URL__";
	public final static String REPLACEKEY_FOR_BASECODE="http://BROWSEROPENER.KEG";
	private static String browserProgram = "cmd /c start \"\" \""+URLKEY+ "\"";
	private static String targetBaseCode="http://www.genome.jp";

	/**
	 * URLをブラウザで開く。
	 * @param urlString 開きたいURL
	 */
	public static void showURL(String urlString){
		try {
			showURL(new URL(urlString));
		} catch (MalformedURLException e) {
			// A relative string such as "/path" fails to parse alone, so it is retried here as
			// targetBaseCode + "/path".
			urlString = targetBaseCode + urlString;
			try {
				showURL(new URL(urlString));
			} catch (MalformedURLException e1) {
				JOptionPane.showMessageDialog(new JFrame(), "Malformed URL Exception occur("+ urlString +").", "Error:", JOptionPane.WARNING_MESSAGE);
			}
		}
	}

	/**
	 * URLをブラウザで開く。
	 * @param url 開きたいURL
	 */
	public static boolean showURL(URL url){
		if (url.toExternalForm().startsWith(REPLACEKEY_FOR_BASECODE)){
			// replaceAll reads the key as a regular expression and replaces each occurrence in the
			// URL, not only the leading one.
			String newUrl = url.toExternalForm().replaceAll(REPLACEKEY_FOR_BASECODE, targetBaseCode);
			try {
				url = new URL(newUrl);
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			}
		}

		if (MAC_OS_X){
			try {
				Class c = Class.forName("com.apple.mrj.MRJFileUtils");
				Method m = c.getMethod("openURL", new Class[] { String.class });
				m.invoke( null, new Object[] { url.toString() });
				return true;
			} catch (Exception e) {
				System.err.println("Can't open url.");
				e.printStackTrace();
			}
		}
		Runtime rt = Runtime.getRuntime();
		String cmd;
		
		cmd = browserProgram;
		cmd = replaceURL(cmd, URLKEY, escapeForCommand(url.toString()));
	
		try {
			rt.exec(cmd);
			return true;
		} catch (Exception e) {
			JOptionPane.showMessageDialog(new JFrame(), "Can not open browser.", "Error:", JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}
	
	private static String escapeForCommand(String url){
		StringBuilder sb = new StringBuilder(url.length());
		for (int i = 0; i < url.length(); i++){
			char c = url.charAt(i);
			// Control characters, space, DEL and the listed symbols become percent escapes: a
			// space becomes %20 and a double quote becomes %22. These characters therefore reach
			// the command as %XX text rather than raw.
			if (c <= 0x20 || c == 0x7f || "\"<>\\^`{|}".indexOf(c) >= 0){
				sb.append(String.format("%%%02X", Integer.valueOf(c)));
			}else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	private static String replaceURL(String cmd, String key, String value){
		int s = cmd.indexOf(key);
		// If the template has no URLKEY, the URL is appended after a space; otherwise only the
		// first URLKEY is replaced.
		if (s == -1) return (cmd + " " + value);
		int e = s+key.length();
		return (cmd.substring(0,s)+value+cmd.substring(e));
	}

	
	public static void main(String[] args) {
		try {
			BrowserOpener.showURL(new URL("http://www.genome.jp"));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}
	/**
	 * @param program 実行コマンド文字列（URLの部分はURLKEYという定数を代用すること）
	 */
	public static void setBrowserProgram(String program) {
		browserProgram = program;
	}
	
	/**
	 * 外部ブラウザ用の実行コマンドが設定されているかを判定
	 * @return 実行コマンドが無効(null or 空文字列)ならfalseを返す。
	 */
	public static boolean hasBrowserProgram() {
		if (browserProgram ==null || browserProgram.equals("")) 
			return false;
		else
		return true;
	}

	/**
	 * 外部ブラウザ用の実行コマンド文字列を返す。
	 * @return 実行コマンド文字列。
	 */
	public static String getBrowserProgram() {
		return browserProgram;
	}

	/**
	 * ブラウザで表示するURLの先頭に付加する共通コードを設定する。
	 * この機能は通常は設定の必要はない。
	 * URL中の文字列定数REPLACEKEY_FOR_BASECODEはこの共通コードに置き換えられる。
	 * @param targetBaseCode The targetBaseCode to set.
	 */
	public static void setTargetBaseCode(String targetBaseCode) {
		BrowserOpener.targetBaseCode = targetBaseCode;
	}
}
