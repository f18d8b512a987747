/*
 * Exercises the service through a real editor frame over the network. Lookups by accession must
 * fill the compound or glycan canvas, and searches must leave a parseable URL as the JUnit
 * message. Malformed accessions or disabled networking must leave the expected message. setUp puts
 * the frame into test mode so these messages are stored instead of shown, enables networking,
 * stores credentials and marks both panels' services as authenticated so no login dialog appears.
 */
package keg.common.tools.service;

import java.net.URL;

import junit.framework.TestCase;

import keg.KegDraw;
import keg.KegFrame;
import keg.draw.util.PropertiesManager;

public class LigandDBServiceTest extends TestCase {
    KegFrame kegF;
    protected void tearDown() throws Exception {
        // Panel references are cleared before the frame is disposed.
        kegF.compoundP = null;
        kegF.glycanP = null;
        kegF.dispose();
        super.tearDown();
    }
    protected void setUp() throws Exception {
        super.setUp();
        // False selects JUnit mode: find then reports format errors through setMessage4JUnit
        // instead of a dialog.
        KegFrame.setFlag4NotJUnit(false);
        KegFrame.setMessage4JUnit("");
        KegFrame.FORSTAFF = true;
        kegF = (KegFrame)(new KegDraw(new String[]{})).getFrame();
        kegF.doEdit();
        // authenticated session
        PropertiesManager.setProperties("USE_NETWORK","true");
        PropertiesManager.setProperties("USER_NAME", "admin");
        PropertiesManager.setProperties("USER_PASSWORD", "PASSWORD_PLACEHOLDER");
        // Marking auth true skips the login dialog because a user name and password are also
        // stored.
        kegF.compoundP.ligandDB.setAuth(true);
        kegF.glycanP.ligandDB.setAuth(true);
    }
    
    
    /**
     * Starts the frame with a find query instead of a file; a fetched compound should leave
     * exactly one object on the canvas.
     */
    public void test_activate_to_FindKeyQuery1() {
        kegF.setFirstReadFile(null);
        kegF.setFindKey_Query("C00001");
        kegF.doFirstEvent();
        int i = kegF.compoundP.reaction.objectNum();
        assertEquals(1,i);
    }
    public void test_activate_to_FindKeyQuery2() {
        kegF.setFirstReadFile(null);
        kegF.setFindKey_Query("D00001");
        kegF.doFirstEvent();
        int i = kegF.compoundP.reaction.objectNum();
        assertEquals(1,i);
    }
    /**
     * A G accession should be loaded into the glycan panel, not the compound panel.
     */
    public void test_activate_to_FindKeyQuery3() {
        kegF.setFirstReadFile(null);
        kegF.setFindKey_Query("G00001");
        kegF.doFirstEvent();
        int i = kegF.glycanP.reaction.objectNum();
        assertEquals(1,i);
    }
    
    public void test_search1(){
        kegF.compoundP.find(true, "D00001");
        kegF.compoundP.search(LigandDBService.class);
        // D00001 was fetched, yet the type afterwards is compound, because search sets it before
        // posting.
        assertEquals(kegF.compoundP.ligandDB.getDBTYPE(),"compound");
        URL u = null;
        try{
            u = new URL(KegFrame.getMessage4JUnit());
        }catch(Exception e){
        }
        assertNotNull(u);
    }
    public void test_search2(){
        kegF.glycanP.find(true, "G00001");
        kegF.glycanP.search(LigandDBService.class);
        assertEquals(kegF.glycanP.ligandDB.getDBTYPE(),"glycan");

        URL u = null;
        try{
            u = new URL(KegFrame.getMessage4JUnit());
        }catch(Exception e){
        }
        assertNotNull(u);
    }
    
    /**
     * After loading a D entry only the drug upload item is enabled; the next test checks the
     * reverse for a C entry.
     */
    public void test_grayoutMenuItemAboutUploadStructureToCompounddb(){
        kegF.compoundP.find(true,"D00001");
        boolean flag = kegF.compoundP.getCompundPI().uploadDrugMI.isEnabled();
        assertEquals(true,flag);
        boolean flag2 = kegF.compoundP.getCompundPI().uploadCompoundMI.isEnabled();
        assertEquals(false,flag2);
    }
    public void test_grayoutMenuItemAboutUploadStructureToDrugdb(){
        kegF.compoundP.find(true,"C00001");
        boolean flag = kegF.compoundP.getCompundPI().uploadDrugMI.isEnabled();
        assertEquals(false,flag);
        boolean flag2 = kegF.compoundP.getCompundPI().uploadCompoundMI.isEnabled();
        assertEquals(true,flag2);
    }
    
    public void test_find1() {
        kegF.compoundP.find(true,"C00001");
        int i = kegF.compoundP.reaction.objectNum();
        assertEquals(1,i);
    }
    public void test_find2() {
        kegF.compoundP.find(true,"D00001");
        int i = kegF.compoundP.reaction.objectNum();
        assertEquals(1,i);
    }
    public void test_find3() {
        kegF.glycanP.find(true,"G00001");
        int i = kegF.glycanP.reaction.objectNum();
        assertEquals(1,i);
    }
    public void test_find4() {
        // A is not an accepted compound prefix, so the format error message is expected.
        kegF.compoundP.find(true,"A00001");
        assertEquals("Accession format error.",KegFrame.getMessage4JUnit());
    }
    public void test_find5() {
        // Seven characters fail the six-character check even though the prefix is valid.
        kegF.compoundP.find(true, "C000001");
        assertEquals("Accession format error.",KegFrame.getMessage4JUnit());
    }
    public void test_find6() {
        // Disabled networking returns before any format check, leaving only the network message.
        PropertiesManager.setProperties("USE_NETWORK","false");
        kegF.compoundP.find(true, "C00001");
        assertEquals("don't use network.",KegFrame.getMessage4JUnit());
    }
}
