/*
 * Looks up a structure by accession number over the network and loads it into whichever canvas the
 * service was built with. find first checks the network property and asks the user for a key if
 * none was given. It then checks the key's first letter and length, fetches the entry through
 * ServiceUtil, and either opens it as new content or imports it. When both panels are set the
 * compound panel takes precedence, and it decides both the accepted prefixes and how the result is
 * loaded.
 */
package keg.common.tools.service;

import java.util.Hashtable;

import javax.swing.JOptionPane;

import keg.KegFrame;
import keg.compound.gui.CompoundPanel;
import keg.draw.util.PropertiesManager;
import keg.glycan.gui.GlycanPanel;

public class DBGETService {
	/**
	 * Caller's parameter table; find writes the fetched accession and structure text into it under
	 * the keys entry and structure.
	 */
	private Hashtable pTable;
	private KegFrame kegF;
	/** キャンバス(Compound) */
	private CompoundPanel cp;
	/** キャンバス(Glycan) */
	private GlycanPanel gp;

	public DBGETService(KegFrame kegFrame, Hashtable pTable,
			CompoundPanel compoundPanel, GlycanPanel glycanPanel) {
		this.kegF = kegFrame;
		this.pTable = pTable;
		this.cp = compoundPanel;
		this.gp = glycanPanel;
	}

	/**
	 * Search by accession number. Two ligand database is competent at searching
	 * by accession number. They are compound database and glycan database.
	 * 
	 * @param newCanvasFlag
	 *            flag of new canvas.
	 * @param queryString
	 *            declared string.
	 */
	public void find(boolean newCanvasFlag, String queryString) {
		// without networking service.
		if (PropertiesManager.getProperties("USE_NETWORK").equals("false")) {
			// With networking off this is always reported through the test message hook, with no
			// dialog, and nothing is fetched.
			KegFrame.setMessage4JUnit("don't use network.");
			return;
		}
		// 検索キーワード入力
		if (queryString == null) {
			// The prompt lists the prefixes allowed for the active canvas, as given by
			// getACC_HEADER_Char.
			queryString = JOptionPane.showInputDialog(kegF, "Please, Input Accession("
					+ getACC_HEADER_Char() + " Number).",
					"Search Structure By Accession("
							+ getACC_HEADER_Char()
							+ " Number)", JOptionPane.INFORMATION_MESSAGE);
			// A null here means the dialog was cancelled or closed, so nothing is searched.
			if (queryString == null) {// Cancel, Close
				return;
			}
		}
		// キーワードの先頭文字チェック
		queryString = queryString.toUpperCase();
		// After upper-casing, the key must start with a prefix allowed for the active panel and be
		// exactly six characters; c00001 becomes C00001 and passes on a compound canvas, while
		// C000001 fails on length.
		if (checkACC_HEADER_Char(queryString) && queryString.length() == 6) {
			String action = "www_bget";
			String argument = "";
			if (queryString.toUpperCase().startsWith("C")) {
				argument = "-f+m+cpd:" + queryString;
			} else if (queryString.toUpperCase().startsWith("D")) {
				argument = "-f+m+drug:" + queryString;
			} else if (queryString.toUpperCase().startsWith("B")) {
				argument = "-f+m+block:" + queryString;
			} else if (queryString.toUpperCase().startsWith("G")) {
				argument = "-f+k+gl:" + queryString;
			}
			// A blank response counts as a missing entry; otherwise the text is accepted only if
			// it contains a molfile end line or begins with ENTRY.
			String response = ServiceUtil.get(action, argument);
			String structureStr = response;
			if (response.trim().length() == 0) {
				JOptionPane.showMessageDialog(kegF, "'" + queryString + "'"
						+ " have no data. (Or it doesn't exist.)",
						"Found no data:", JOptionPane.ERROR_MESSAGE);
			} else if (response.indexOf("M  END") != -1
					|| response.startsWith("ENTRY")) {
				// new open
				if (newCanvasFlag) {
					// A new canvas also records the accession; an import records only the
					// structure, leaving any earlier entry value in the table.
					setParameter("entry", queryString);
					setParameter("structure", structureStr);
					openString(structureStr);
					// import
				} else {
					setParameter("structure", structureStr);
					importString(structureStr);
				}
			} else {
				// no matching format
				JOptionPane.showMessageDialog(kegF, response, "Data format error:",
						JOptionPane.ERROR_MESSAGE);
			}
		} else {
			// In interactive runs the format error is a dialog; under tests it goes to the message
			// hook so the test can assert it.
			if (KegFrame.isFlag4NotJUnit()) {
				JOptionPane.showMessageDialog(kegF, "Accession format error.",
						"Accession format error.", JOptionPane.ERROR_MESSAGE);
			} else {
				KegFrame.setMessage4JUnit("Accession format error.");
			}
		}
	}

	private void openString(String structure) {
		if (cp != null) {
			cp.openString(structure);// 構造データを開く。
		} else if (gp != null) {
			// The glycan panel is not handed the structure text; it is only told to update.
			gp.updateDatam();
		}
	}

	private void importString(String structure) {
		if (cp != null) {
			cp.importString(structure);// 構造データを取り込む。
		} else if (gp != null) {
			JOptionPane.showMessageDialog(kegF, "No support. (Function:Find And Import Structure)",
					"ERROR", JOptionPane.ERROR_MESSAGE);
		}
	}

	private String getACC_HEADER_Char() {
		if (cp != null) {
			return "C or D";
		} else if (gp != null) {
			return "G";
		}
		// With neither panel set, the prompt shows an empty prefix list and checkACC_HEADER_Char
		// rejects every key.
		return "";
	}

	private boolean checkACC_HEADER_Char(String key) {
		if (cp != null) {
			if (key.startsWith("C")) {
				return true;
			}
			if (key.startsWith("D")) {
				return true;
			}
			return false;
		} else if (gp != null) {
			if (key.startsWith("G")) {
				return true;
			}
			return false;
		}
		return false;
	}

	private void setParameter(String key, String value) {
		pTable.put(key, value);
	}
}
