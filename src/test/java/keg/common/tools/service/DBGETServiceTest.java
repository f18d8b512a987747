/*
 * JUnit tests for accession lookup through the editor frame. Three lookups need a live network
 * connection and expect one object on the canvas, and two malformed keys expect the format error
 * message. A final run with networking switched off expects the network message.
 */
package keg.common.tools.service;

import junit.framework.TestCase;

import keg.KegDraw;
import keg.KegFrame;
import keg.draw.util.PropertiesManager;

public class DBGETServiceTest  extends TestCase {
	
	KegFrame kegF;
	
	@Override
	protected void setUp() throws Exception {
		super.setUp();
		// Sends errors to the message hook instead of dialogs, and the next line clears any
		// earlier message so assertions see only this test's output.
		KegFrame.setFlag4NotJUnit(false);
		KegFrame.setMessage4JUnit("");
		KegFrame.FORSTAFF = false;

		kegF = (KegFrame)(new KegDraw(new String[0])).getFrame();
		kegF.doEdit();
		
		// プロパティ: ネットワークサービス使用
		PropertiesManager.setProperties("USE_NETWORK", "true");
	}
	@Override
	protected void tearDown() throws Exception {
		kegF.compoundP = null;
		kegF.glycanP = null;
		kegF.dispose();// ウィンドウ破棄
		super.tearDown();
	}

	/**
	 * KEGG LIGAND検索
	 * C00001 を入力し、アセンブリが生成されることを期待する。
	 */
	public void test_find1() {
		kegF.compoundP.find(true, "C00001");
		int i = kegF.compoundP.reaction.objectNum();
		assertEquals(1, i);
	}

	/**
	 * KEGG DRUG検索
	 * D00001 を入力し、アセンブリが生成されることを期待する。
	 */
	public void test_find2() {
		kegF.compoundP.find(true, "D00001");
		int i = kegF.compoundP.reaction.objectNum();
		assertEquals(1, i);
	}

	/**
	 * KEGG GLYCAN検索
	 * G00001 を入力し、アセンブリが生成されることを期待する。
	 */
	public void test_find3() {
		kegF.glycanP.find(true, "G00001");
		int i = kegF.glycanP.reaction.objectNum();
		assertEquals(1, i);
	}

	/**
	 * ケミカル化合物検索（KEGG LIGAND）
	 * A00001 を入力し、アセンブリが生成されないことを期待する。
	 */
	public void test_find4() {
		// A is not among the accepted prefixes.
		kegF.compoundP.find(true, "A00001");
		assertEquals("Accession format error.",KegFrame.getMessage4JUnit());
	}

	/**
	 * ケミカル化合物検索（KEGG LIGAND）
	 * C000001 を入力し、アセンブリが生成されないことを期待する。
	 */
	public void test_find5() {
		// Seven characters, one more than the six that DBGETService.find accepts.
		kegF.compoundP.find(true, "C000001");
		assertEquals("Accession format error.",KegFrame.getMessage4JUnit());
	}

	/**
	 * ケミカル化合物検索（KEGG LIGAND）
	 * ネットワーク非接続時、ケミカル化合物
	 */
	public void test_find6() {
		// プロパティ: ネットワークサービス使用
		PropertiesManager.setProperties("USE_NETWORK", "false");
		// Networking is off, so the lookup stops before any request is made.
		kegF.compoundP.find(true, "C00001");
		assertEquals("don't use network.",KegFrame.getMessage4JUnit());
	}
}
