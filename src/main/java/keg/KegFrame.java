/*
 * Parses the command line into a starting tab, a find query or a file to open, restores the
 * window's size and place from stored properties, and on doEdit builds the compound and glycan
 * panels as cards "1" and "2" of one card layout. changetab shows a card and swaps in that panel's
 * menu bar and title. doFirstEvent and openFile run the startup action, with checkKCFFileType
 * choosing the panel for a file. The panels stay null until doEdit, so doFirstEvent, openFile and
 * quit need it called first; closing the window hands control to kegDraw.quit.
 */
package keg;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.MenuBar;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

import keg.compound.gui.CompoundPanel;
import keg.draw.util.PreferencesDialog;
import keg.draw.util.PropertiesManager;
import keg.draw.util.ResourceUtil;
import keg.glycan.gui.GlycanPanel;

/**
 * The main window: the compound panel (tab 1) and the glycan panel (tab 2) in one card layout,
 * each with its own menu bar.
 */
public class KegFrame extends Frame {

    public static boolean FORSTAFF = false;

    private static String message4JUnit = "";
    private static boolean flag4NotJUnit = true;

    public CompoundPanel compoundP;
    public GlycanPanel glycanP;

    private KegDraw kegDraw;
    private String programName;
    private CardLayout cards = new CardLayout();
    private MenuBar compoundMB;
    private MenuBar glycanMB;
    private int startTab = 1;
    private String findKey_Query = null;
    private String firstReadFile = null;
    private JDialog aboutBox;
    private PreferencesDialog pd;

    public KegFrame(String title, KegDraw _kegDraw, String[] args) {
        super(title);
        programName = title;
        kegDraw = _kegDraw;
        // Arguments are read left to right, and a later one overrides an earlier one of the same
        // kind. "--find" takes the next argument as the query. A "--find" with nothing after it
        // falls through to the last branch and becomes the file name, as does any argument that is
        // not a tab name.
        for (int i=0; i<args.length; i++) {
            if (args[i].equals("--find") && i+1 < args.length) {
                findKey_Query = args[++i];
            } else if (args[i].equals("compund") || args[i].equals("compound")) {
                startTab = 1;
            } else if (args[i].equals("glycan")) {
                startTab = 2;
            } else {
                firstReadFile = args[i];
            }
        }
        setLayout(cards);
        // s2i turns a missing or non-numeric property into 0, so with no stored width or height
        // the window opens at 800 by 600, and with no stored position at (0,0).
        int w = s2i(PropertiesManager.getProperties("Window_W"));
        if (w==0) w=800;
        int h = s2i(PropertiesManager.getProperties("Window_H"));
        if (h==0) h=600;
        setSize(w,h);
        setLocation(s2i(PropertiesManager.getProperties("Window_X")), s2i(PropertiesManager.getProperties("Window_Y")));
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                kegDraw.quit();
            }
        });
    }

    /**
     * Builds both panels and their menu bars on the first call; later calls change nothing.
     */
    public void doEdit() {
        // compoundMB is set only below, so it marks the panels as already built.
        if (compoundMB != null) return;
        compoundP = new CompoundPanel(this);
        glycanP = new GlycanPanel(this);
        compoundMB = compoundP.getMenuBar();
        glycanMB = glycanP.getMenuBar();
        add(compoundP, "1");
        add(glycanP, "2");
        changetab(startTab);
        setVisible(true);
    }

    /**
     * @param n 1: compound panel, 2: glycan panel
     */
    public void changetab(int n) {
        // A number other than 1 or 2, or a call before doEdit, changes nothing.
        if (n == 1 && compoundP != null) {
            cards.show(this, "1");
            setMenuBar(compoundMB);
            setTitle(programName + "/" + compoundP.getTitleString());
        } else if (n == 2 && glycanP != null) {
            cards.show(this, "2");
            setMenuBar(glycanMB);
            setTitle(programName + "/" + glycanP.getTitleString());
        }
    }

    /**
     * A file named on the command line wins over a find query, and a query wins over the plain
     * start tab. Queries starting with "G" go to the glycan panel; all others go to the compound
     * panel.
     */
    public void doFirstEvent() {
        if (firstReadFile != null) {
            openFile(firstReadFile);
        } else if (findKey_Query != null) {
            if (findKey_Query.startsWith("G")) {
                changetab(2);
                glycanP.find(findKey_Query, null);
                glycanP.checkMI();
            } else {
                changetab(1);
                compoundP.find(findKey_Query, null);
            }
        } else {
            changetab(startTab);
        }
    }

    public void setFindKey_Query(String s) {
        findKey_Query = s;
    }

    public void setFirstReadFile(String s) {
        firstReadFile = s;
    }

    /**
     * checkKCFFileType's 0 for an unreadable file is treated like 1, so such a file goes to the
     * compound panel.
     */
    public void openFile(String filename) {
        File file = new File(filename);
        if (checkKCFFileType(file) == 2) {
            changetab(2);
            glycanP.openFile(file);
            glycanP.checkMI();
        } else {
            changetab(1);
            compoundP.openFile(file);
        }
    }

    public void about() {
        // The dialog is built on the first call and kept, so later calls only show it again; it is
        // modeless.
        if (aboutBox == null) {
            aboutBox = new JDialog(this, "About " + programName, false);
            JPanel tmpP = new JPanel(new BorderLayout());
            tmpP.add(new JLabel(new ImageIcon(getClass().getResource("/etc/images/iKegD.png"))), BorderLayout.NORTH);
            tmpP.add(getAboutPanel(), BorderLayout.CENTER);
            aboutBox.getContentPane().add(tmpP, BorderLayout.NORTH);
            JTextArea textA = new JTextArea();
            // A failed read is printed and leaves the text area empty, and the dialog is still
            // shown.
            try {
                InputStream is = ResourceUtil.getResourceInputStream(this, "/etc/docs/Copyright.txt");
                // one byte per char, as KegTool reads its documents
                textA.setText(new String(is.readAllBytes(), "ISO-8859-1"));
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            textA.setEditable(false);
            aboutBox.getContentPane().add(new JScrollPane(textA), BorderLayout.CENTER);
            aboutBox.pack();
            aboutBox.setLocationRelativeTo(this);
            aboutBox.setResizable(false);
        }
        aboutBox.setVisible(true);
    }

    public JPanel getAboutPanel() {
        JPanel aboutPanel = new JPanel(new GridLayout(0,1));
        aboutPanel.add(new JLabel(KegDraw.PROGRAM_NAME + " version " + KegDraw.VERSION_STRING, SwingConstants.CENTER));
        aboutPanel.setPreferredSize(new Dimension(320,80));
        return aboutPanel;
    }

    public void preferences() {
        // The dialog and its two panels are built once and then reopened on each call.
        if (pd == null) {
            pd = new PreferencesDialog(this);
            pd.addPanel(new CompoundPreferencesPanel(pd));
            pd.addPanel(new ETCPreferencesPanel(pd));
        }
        pd.open();
    }

    /**
     * Each panel asks to save when needed. KegTool.quit stores the geometry and exits afterwards.
     */
    public void quit() {
        // Both panels must exist, so doEdit has to have run.
        compoundP.finish();
        glycanP.finish();
    }

    public KegDraw getKegDraw() {
        return kegDraw;
    }

    public void licence() {
        kegDraw.licence();
    }

    public void acknowledgments() {
        kegDraw.acknowledgments();
    }

    /**
     * A missing resource becomes an empty string, so callers can concatenate or parse it without a
     * null check.
     */
    public static String getResource(String key) {
        String s = ResourceUtil.getResource(key);
        return (s==null) ? "" : s;
    }

    /**
     * @return 1: compound (MOL, SD, RXN, compound KCF), 2: glycan KCF, 0: unreadable file.
     *         The first non-blank line "ENTRY ... Glycan" decides; without ENTRY a file with NODE
     *         or EDGE lines and no ATOM line is a glycan.
     */
    public static int checkKCFFileType(File f) {
        // first stays true until the first non-blank line, so only that line can be an ENTRY line.
        // Example: a file whose first non-blank line is "NODE 2" sets node and, with no ATOM line,
        // returns 2; one ATOM line anywhere makes it 1.
        boolean node = false, atom = false, first = true;
        try {
            BufferedReader br = new BufferedReader(new FileReader(f));
            try {
                for (String s = br.readLine(); s != null; s = br.readLine()) {
                    if (first && s.trim().length() == 0) continue;
                    if (first && s.startsWith("ENTRY")) return (s.indexOf("Glycan") >= 0) ? 2 : 1;
                    first = false;
                    if (s.startsWith("NODE") || s.startsWith("EDGE")) node = true;
                    if (s.startsWith("ATOM")) atom = true;
                }
            } finally {
                br.close();
            }
        } catch (IOException e) {
            // Any I/O failure, including a missing file, gives 0.
            return 0;
        }
        // An empty or all-blank file sets neither flag and counts as a compound.
        return (node && !atom) ? 2 : 1;
    }

    /**
     * Unparsable text gives 0. Integer.parseInt also throws NumberFormatException on null, so a
     * missing property gives 0 too.
     */
    public static int s2i(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static void setMessage4JUnit(String s) {
        message4JUnit = s;
    }

    public static String getMessage4JUnit() {
        return message4JUnit;
    }

    public static boolean isFlag4NotJUnit() {
        return flag4NotJUnit;
    }

    public static void setFlag4NotJUnit(boolean b) {
        flag4NotJUnit = b;
    }
}
