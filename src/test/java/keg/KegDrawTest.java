/*
 * Runs KegDraw as a user would, one fresh frame per test, and checks the visible panel, object
 * counts, window titles, saved settings and command-line results. Each test builds its frame
 * through start, which first disposes the previous one. It then acts through menu, which finds an
 * item by label and fires it on the event thread, or by calling panel methods directly. setUp
 * gives every test its own folder under user.home, and tearDown disposes every window so that
 * shown sees only the current test's windows. Command-line cases run main in a separate JVM
 * through run, and topX inspects the PNG that run writes.
 */
package keg;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JDialog;

import junit.framework.TestCase;

import keg.common.tools.service.Dialogs;
import keg.draw.util.PreferencesDialog;
import keg.draw.util.PropertiesManager;
import keg.glycan.gui.GlycanCanvas;

/**
 * The program's start, its main window and the command line, run as a user runs them (needs a
 * display, e.g. Xvfb, and the stand-in server for --find).
 */
public class KegDrawTest extends TestCase {
    /**
     * Two-node glycan with GlcNAc at (10,0) and Gal at (0,0), joined by one edge from Gal's b1 to
     * GlcNAc's 4; testCommandLine raises the Gal y from 0 to 5.
     */
    static final String GLYCAN = "ENTRY       G1                          Glycan\nNODE        2\n"
        + "            1   GlcNAc     10     0\n            2   Gal         0     0\n"
        + "EDGE        1\n            1     2:b1    1:4\n///\n";
    /**
     * Ethanol molfile with three atoms and two single bonds; only the middle carbon has a nonzero
     * y (0.75).
     */
    static final String MOL = "ethanol\n\n\n  3  2  0  0  0  0  0  0  0  0999 V2000\n"
        + "    0.0000    0.0000    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0\n"
        + "    1.2990    0.7500    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0\n"
        + "    2.5981    0.0000    0.0000 O   0  0  0  0  0  0  0  0  0  0  0  0\n"
        + "  1  2  1  0  0  0  0\n  2  3  1  0  0  0  0\nM  END\n";
    /**
     * Frame from the latest start; start disposes it before replacing it.
     */
    KegFrame f;
    File dir;

    protected void setUp() throws Exception {
        KegFrame.setFlag4NotJUnit(false);
        KegFrame.FORSTAFF = false;
        // The folder is named after the running test, so files written by different tests do not
        // overwrite each other.
        dir = new File(System.getProperty("user.home"), getName());
        dir.mkdirs();
    }

    protected void tearDown() throws Exception {
        // Disposing every window, dialogs included, stops a test's leftover windows from leaking
        // into the next test's shown() result.
        for (Window w : Window.getWindows()) w.dispose();
    }

    KegFrame start(String... args) {
        if (f != null) f.dispose();
        // The old frame is disposed first so that only one KegFrame exists at a time; the cast
        // assumes getFrame returns a KegFrame.
        return f = (KegFrame) new KegDraw(args).getFrame();
    }

    File file(String name, String text) throws Exception {
        File file = new File(dir, name);
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file;
    }

    /** Chooses a menu item of the window's current menu bar, as a click does. */
    void menu(String label) throws Exception {
        // The search covers the whole menu bar depth-first and stops at the first item whose label
        // matches exactly; null means no match, and the label becomes the assertion message.
        final MenuItem mi = find(f.getMenuBar(), null, label);
        assertNotNull(label, mi);
        // invokeAndWait runs the handler on the event thread and blocks until it returns, so the
        // menu's effect is complete before the next assertion; only the item's first listener is
        // called.
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                mi.getActionListeners()[0].actionPerformed(new ActionEvent(mi, ActionEvent.ACTION_PERFORMED, ""));
            }
        });
    }

    /**
     * With m null it walks the bar's top-level menus, and otherwise m's items; bar is read only
     * when m is null. Submenus are searched recursively, and plain items are compared by label.
     */
    static MenuItem find(MenuBar bar, Menu m, String label) {
        int n = (m == null) ? bar.getMenuCount() : m.getItemCount();
        for (int i = 0; i < n; i++) {
            MenuItem it = (m == null) ? bar.getMenu(i) : m.getItem(i);
            MenuItem r = (it instanceof Menu) ? find(null, (Menu) it, label) : it.getLabel().equals(label) ? it : null;
            if (r != null) return r;
        }
        return null;
    }

    /**
     * Depth-first search for the first GlycanCanvas inside c; returns null if there is none.
     */
    static Component canvas(Container c) {
        for (Component x : c.getComponents()) {
            Component r = (x instanceof GlycanCanvas) ? x : (x instanceof Container) ? canvas((Container) x) : null;
            if (r != null) return r;
        }
        return null;
    }

    /** Titles of the showing windows. */
    static String shown() {
        StringBuffer sb = new StringBuffer();
        for (Window w : Window.getWindows()) {
            // A JDialog is never a Frame, so each showing window adds its title at most once;
            // other window kinds are skipped.
            if (w.isShowing() && w instanceof JDialog) sb.append(((JDialog) w).getTitle()).append(';');
            if (w.isShowing() && w instanceof Frame) sb.append(((Frame) w).getTitle()).append(';');
        }
        return sb.toString();
    }

    public void testStartPanelAndViewsMenu() throws Exception {
        start();
        assertTrue(f.compoundP.isVisible());
        // The Views menu switches panels in place, without restarting.
        menu("Show 'Glycan' Panel");
        assertTrue(f.glycanP.isVisible());
        menu("Show 'Compound' Panel");
        assertTrue(f.compoundP.isVisible());
        assertTrue(f.getTitle().contains("Compound"));
        // The "glycan" argument makes the glycan panel the starting one.
        start("glycan");
        assertTrue(f.glycanP.isVisible());
        assertTrue(f.getTitle().contains("Glycan"));
    }

    /** A file argument opens on its own panel; the glycan stays where it was read once painted. */
    public void testFileArgument() throws Exception {
        start(file("g.kcf", GLYCAN).getPath());
        assertTrue(f.glycanP.isVisible());
        assertEquals(1, f.glycanP.reaction.objectNum());
        final Component canvas = canvas(f.glycanP);
        // Painting once on the event thread must not mark the glycan as modified, which is what
        // the isSavingNeeded check confirms.
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                canvas.paint(canvas.getGraphics());
            }
        });
        assertFalse(f.glycanP.isSavingNeeded());
        // A .mol argument opens on the compound panel instead.
        start(file("e.mol", MOL).getPath());
        assertTrue(f.compoundP.isVisible());
        assertEquals(1, f.compoundP.reaction.objectNum());
    }

    /** File > Open on the glycan panel hands a compound file to the compound panel; Cancel opens nothing. */
    public void testGlycanOpenMenu() throws Exception {
        start("glycan");
        // Dialogs must start before openFile, because openFile blocks on its modal dialog; the
        // answer presses Open after typing the path into the dialog's first text field.
        Dialogs d = new Dialogs(new String[] {"Open", file("e.mol", MOL).getPath()});
        f.glycanP.openFile();
        d.done();
        assertTrue(f.compoundP.isVisible());
        assertEquals(1, f.compoundP.reaction.objectNum());
        // Returns to the glycan panel, so the later check shows that Cancel leaves it there.
        f.changetab(2);
        d = new Dialogs(new String[] {"Cancel"});
        f.glycanP.openFile();
        d.done();
        assertTrue(f.glycanP.isVisible());
    }

    public void testWindowGeometryAndQuit() throws Exception {
        start();
        PropertiesManager.setProperties("Window_W", "640");
        PropertiesManager.setProperties("Window_H", "480");
        PropertiesManager.setProperties("Window_X", "12");
        PropertiesManager.setProperties("Window_Y", "34");
        // The geometry is stored before restarting, and the new frame must take these bounds as
        // its own.
        PropertiesManager.storeProperties(true);
        start();
        assertEquals(new java.awt.Rectangle(12, 34, 640, 480), f.getBounds());
        f.quit();
        // quit must leave both panels finished.
        assertTrue(f.compoundP.isFinished() && f.glycanP.isFinished());
    }

    public void testHelpMenu() throws Exception {
        start();
        menu("About KegDraw");
        // Choosing About twice must still show one About window, because the expected list names
        // it only once.
        menu("About KegDraw");
        menu("License");
        menu("Acknowledgments");
        menu("Show Document");
        // The substring drops the first title, which the test expects to be the main frame's; Show
        // Document on the compound panel opens the compound help.
        assertEquals("About KegDraw;Licence;Acknowledgments;Help (Compound);",
            shown().substring(shown().indexOf(';') + 1));
    }

    public void testPreferences() throws Exception {
        start();
        menu("Preferences");
        PreferencesDialog pd = null;
        for (Window w : Window.getWindows()) if (w instanceof PreferencesDialog && w.isShowing()) pd = (PreferencesDialog) w;
        // The property is cleared before setParam, yet the config must end up holding
        // HETERO-TERMINAL, so the saved value comes from the dialog rather than the cleared
        // property.
        PropertiesManager.setProperties("COMPOUND_TYPE_HIDDENHYDOROGEN", "");
        pd.setParam();
        String config = new String(Files.readAllBytes(new File(System.getProperty("user.home"), ".KegTools/KegDraw.config").toPath()));
        assertTrue(config, config.contains("COMPOUND_TYPE_HIDDENHYDOROGEN=HETERO-TERMINAL"));
    }

    public void testFindArgument() throws Exception {
        // Network use is turned on before start, so --find can fetch G00001 into the glycan panel.
        PropertiesManager.setProperties("USE_NETWORK", "true");
        start("--find", "G00001");
        assertTrue(f.glycanP.isVisible());
        assertEquals(1, f.glycanP.reaction.objectNum());
    }

    /** Runs the program's main in a new JVM; returns its exit status and what it wrote. */
    String run(String... args) throws Exception {
        Vector cmd = new Vector();
        // The child runs with the same Java binary and classpath as the test JVM.
        cmd.add(System.getProperty("java.home") + "/bin/java");
        cmd.add("-cp");
        cmd.add(System.getProperty("java.class.path"));
        cmd.add("keg.KegDraw");
        for (String a : args) cmd.add(a);
        // Standard error is merged into the output, so a message printed on either stream is
        // captured.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // The output is read to its end before waitFor, so the child cannot stall on a full pipe;
        // the result is "status output", for example "0 " for success with no output.
        String out = new String(p.getInputStream().readAllBytes());
        return p.waitFor() + " " + out;
    }

    /** Where the topmost dark pixel lies across the picture, in percent of its width. */
    static int topX(File png) throws Exception {
        BufferedImage img = ImageIO.read(png);
        for (int y = 0; y < img.getHeight(); y++)
            for (int x = 0; x < img.getWidth(); x++)
                if ((img.getRGB(x, y) & 0xff) < 128) return x * 100 / img.getWidth();
        return -1;
    }

    /** --png draws the same way up as the panels: ethanol's middle carbon and the upper Gal on top. */
    public void testCommandLine() throws Exception {
        File png = new File(dir, "g.png");
        png.delete();
        // With Gal at y 5 and GlcNAc at y 0, drawing Gal on top puts the topmost dark pixel on the
        // left, where Gal's x=0 lies, so it must fall below 30 percent.
        assertEquals("0 ", run("--png", file("g.kcf", GLYCAN.replace("0     0\nEDGE", "0     5\nEDGE")).getPath(), png.getPath()));
        assertTrue(topX(png) < 30);
        // A missing input file gives exit status 1 with a message.
        assertEquals("1 input file don't exist.\n", run("--png", new File(dir, "none").getPath(), "x.png"));
        // An output path that already exists is refused, even when it is the input itself.
        assertEquals("1 output file exist.\n", run("--png", png.getPath(), png.getPath()));
        assertTrue(run("--version").startsWith("0 KegDraw version 0.1.11(Beta)\n"));
    }
}
