/*
 * Runs an ordinary user's compound-panel network jobs against the server StandInListener starts.
 * setUp builds a frame in edit mode with staff mode off, turns on network use and deletes the last
 * browsed page. Each test then checks the object count, the dialog text collected by Dialogs, or
 * the page the browser command saved.
 */
package keg.common.tools.service;

import junit.framework.TestCase;

import keg.KegDraw;
import keg.KegFrame;
import keg.draw.util.PropertiesManager;

/**
 * An ordinary user's network jobs, against the stand-in server StandInListener starts.
 */
public class NetworkJobsTest extends TestCase {
    KegFrame kegF;

    protected void setUp() throws Exception {
        KegFrame.setFlag4NotJUnit(false);
        KegFrame.setMessage4JUnit("");
        KegFrame.FORSTAFF = false;
        kegF = (KegFrame) (new KegDraw(new String[0])).getFrame();
        kegF.doEdit();
        PropertiesManager.setProperties("USE_NETWORK", "true");
        StandInListener.BROWSED.delete();
    }

    protected void tearDown() throws Exception {
        kegF.dispose();
    }

    /** Import adds to the drawing. */
    public void test_import() {
        kegF.compoundP.find(false, "C00002");
        kegF.compoundP.find(false, "C00001");
        // Each find(false, ...) adds one molecule, so two finds give two objects.
        assertEquals(2, kegF.compoundP.reaction.objectNum());
    }

    public void test_findUnknownEntry() {
        // The single OK answers the not-found message.
        Dialogs d = new Dialogs(new String[] {"OK"});
        kegF.compoundP.find(true, "C99999");
        assertEquals("Found no data:: 'C99999' have no data. (Or it doesn't exist.)\n", d.done());
    }

    /** Ethanol's atoms (C, C, O): itself first, then acetic acid, then phenol; water and benzene lack some. */
    public void test_subcomp() throws Exception {
        kegF.compoundP.find(true, "C00002");
        kegF.compoundP.search_SUBCOMP(LigandDBService.class);
        String page = StandInListener.browsed();
        assertTrue(page, page.matches("(?s).*>C00002<.*>C00003<.*>C00005<.*"));
        // indexOf returns -1 when a string is absent, so the sum is -1+-1+1 = -1 only if both are
        // absent; any hit makes it 0 or more.
        assertEquals(-1, page.indexOf("C00001") + page.indexOf("C00004") + 1);
    }

    public void test_convertToKCF() throws Exception {
        kegF.compoundP.find(true, "C00002");
        kegF.compoundP.convertMolToKCF();
        String page = StandInListener.browsed();
        // The converted KCF must report 3 atoms and 2 bonds, matching ethanol.
        assertTrue(page, page.matches("(?s).*<pre>ENTRY +Compound\nATOM +3\n.*\nBOND +2\n.*"));
    }
}
