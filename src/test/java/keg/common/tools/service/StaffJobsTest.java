/*
 * Runs staff jobs against the server StandInListener starts. setUp sets staff mode before the
 * frame is built, turns on network use, stores a user name and password, and marks both panels'
 * database objects as signed in, so jobs skip the sign-in dialog; test_login clears that flag.
 * Each job opens a chain of modal dialogs that Dialogs answers in turn, so the order of the
 * answers must match the order in which the dialogs open. Results are read from the dialog text
 * returned by done, from the panel's parameters, or from the page the browser command saved.
 */
package keg.common.tools.service;

import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;

import junit.framework.TestCase;

import keg.KegDraw;
import keg.KegFrame;
import keg.draw.util.PropertiesManager;

/**
 * Staff jobs (sign-in, uploads, Send Structure) against the stand-in server StandInListener
 * starts. Its accounts are in stubs/data/accounts.txt.
 */
public class StaffJobsTest extends TestCase {
    KegFrame kegF;

    protected void setUp() throws Exception {
        KegFrame.setFlag4NotJUnit(false);
        KegFrame.setMessage4JUnit("");
        // Staff mode must be on before the frame and its menus are built; test_supportWiki depends
        // on this.
        KegFrame.FORSTAFF = true;
        kegF = (KegFrame) (new KegDraw(new String[0])).getFrame();
        kegF.doEdit();
        PropertiesManager.setProperties("USE_NETWORK", "true");
        PropertiesManager.setProperties("USER_NAME", "admin");
        PropertiesManager.setProperties("USER_PASSWORD", "PASSWORD_PLACEHOLDER");
        kegF.compoundP.ligandDB.setAuth(true);
        kegF.glycanP.ligandDB.setAuth(true);
        StandInListener.BROWSED.delete();
    }

    protected void tearDown() throws Exception {
        kegF.dispose();
    }

    /** A wrong password gets the server's error; the right one is kept as its MD5 text. */
    public void test_login() {
        // Clearing the flag makes find ask for credentials.
        kegF.compoundP.ligandDB.setAuth(false);
        // The first answer types "staff" and then "wrong" into the dialog's two fields in order
        // before pressing OK; the second answer dismisses the error dialog.
        Dialogs d = new Dialogs(new String[] {"OK", "staff", "wrong"}, new String[] {"OK"});
        kegF.compoundP.find(true, "C00001");
        assertTrue(d.done().endsWith("ERROR: Login failed: wrong user name or password.\n"));
        d = new Dialogs(new String[] {"OK", "staff", "staff"});
        kegF.compoundP.find(true, "C00001");
        // Exact equality means only the one dialog opened, since an extra dialog would add
        // UNEXPECTED and an unused answer would add UNANSWERED.
        assertEquals("Authentication Dialog: User Name      \nUser Password \n", d.done());
        // After a good sign-in, the kept password is this 32-character hex text, not the typed
        // one.
        assertEquals("12eb49b755ce43ec94c2a5565693f6bd", PropertiesManager.getProperties("USER_PASSWORD"));
        assertEquals("staff", PropertiesManager.getProperties("USER_NAME"));
    }

    /** A structure new to the block database becomes a new private entry, then is reloaded. */
    public void test_uploadNew() throws Exception {
        kegF.compoundP.find(false, "C00002");
        Dialogs d = new Dialogs(new String[] {"OK"}, new String[] {"OK"}, new String[] {"Open"});
        kegF.compoundP.uploadBlockDB();
        // The new entry's id is read from the parameters after the upload, and the message and
        // page must both carry it.
        String entry = kegF.compoundP.ligandDB.getParameter("entry");
        assertTrue(d.done().contains(entry + " (C2O) saved by admin."));
        assertTrue(StandInListener.browsed().contains("<h1>" + entry + " (block)</h1>Formula: C2O<br>Public: 0"));
        // A public_flag of "0" marks the new entry as private.
        assertEquals("0", kegF.compoundP.ligandDB.getParameter("public_flag"));
    }

    /** Salicylic acid plus a water: the formula question, answered Yes, stores the new formula. */
    public void test_uploadUpdate() {
        kegF.compoundP.find(true, "D00002");
        // The found drug is followed by an added water, so the upload carries one more oxygen.
        kegF.compoundP.find(false, "C00001");
        // The four answers are taken in order, with Yes going to the formula-change question.
        Dialogs d = new Dialogs(new String[] {"OK"}, new String[] {"Yes"}, new String[] {"OK"}, new String[] {"Cancel"});
        kegF.compoundP.uploadDrugDB();
        String shown = d.done();
        assertTrue(shown, shown.contains("Current Formula :C7O3\nNew Formula :C7O4\n"));
        assertTrue(shown, shown.contains("D00002 (C7O4) saved by admin."));
    }

    /** Benzene again: the overlap, then the overlap dialog's Yes saves it and lists both entries. */
    public void test_uploadOverlap() throws Exception {
        // Benzene is added again so that the upload collides with C00004.
        kegF.compoundP.find(false, "C00004");
        Dialogs d = new Dialogs(new String[] {"OK"}, new String[] {"OK"}, new String[] {"Yes"}, new String[] {"OK"},
                new String[] {"Open"});
        kegF.compoundP.uploadCompoundDB();
        assertTrue(d.done().contains("This structure overlaps [C00004]."));
        String page = StandInListener.browsed();
        // The page must list C00004 before the newly saved entry.
        assertTrue(page, page.matches("(?s).*>C00004<.*>" + kegF.compoundP.ligandDB.getParameter("entry") + "<.*"));
    }

    public void test_uploadGlycan() throws Exception {
        kegF.glycanP.find(true, "G00002");
        Dialogs d = new Dialogs(new String[] {"OK"}, new String[] {"OK"}, new String[] {"Open"});
        kegF.glycanP.upload();
        assertTrue(d.done().contains("G00002 (GalGlc) saved by admin."));
        assertTrue(StandInListener.browsed().contains("<h1>G00002 (glycan)</h1>"));
    }

    public void test_sendCompound() throws Exception {
        kegF.compoundP.find(true, "C00002");
        Dialogs d = new Dialogs(new String[] {"OK"});
        kegF.compoundP.sendStrucutre();
        d.done();
        assertTrue(StandInListener.browsed().matches("(?s).*Received at /cgi-bin/printenv.*<h2>mol</h2>.*M  END.*"));
    }

    public void test_sendGlycan() throws Exception {
        kegF.glycanP.find(true, "G00001");
        Dialogs d = new Dialogs(new String[] {"OK"});
        kegF.glycanP.sendStrucutre();
        d.done();
        assertTrue(StandInListener.browsed().matches("(?s).*<h2>kcf</h2>.*NODE +3.*"));
    }

    /** The menu keeps the URL read when its class loads, so staff mode must come first in the JVM. */
    public void test_supportWiki() throws Exception {
        // Help is taken to be the bar's last menu.
        Menu help = kegF.getMenuBar().getMenu(kegF.getMenuBar().getMenuCount() - 1);
        for (int i = 0; i < help.getItemCount(); i++) {
            MenuItem mi = help.getItem(i);
            if (mi.getLabel().equals("Support Wiki")) {
                // The loop does not stop after a match, so every item labelled Support Wiki is
                // fired.
                mi.dispatchEvent(new ActionEvent(mi, ActionEvent.ACTION_PERFORMED, mi.getLabel()));
            }
        }
        assertTrue(StandInListener.browsed().contains("<h1>KegDraw support wiki</h1>"));
    }
}
