/*
 * Shows a modal dialog for editing the type and colour of bonds on a CompoundCanvas. show collects
 * the target bonds: the selected bonds, or the edit-mode bond when nothing is selected. It
 * preloads the type box and colour controls only where every target agrees, then places and opens
 * the dialog. actionPerformed routes colour picks from the combo or the chooser through
 * setColorOnPrefPanel, which keeps the colour label and colour combo in step. On OK it writes the
 * chosen type and colour to each collected bond, so show must fill bonds before OK can act.
 */
package keg.compound.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import keg.common.tools.ColorManager;
import keg.compound.Bond;

public class BondPreferenceDialog implements ActionListener {
    private JDialog jd;
    /**
     * The entry at index 0 of both cb2 and colorCB, read as "leave unchanged" when OK is pressed.
     */
    private String uncahged = " ";
    private CompoundCanvas cc;
    private JButton jd_ok, jd_cancel;
    private JComboBox cb2;
    private JLabel colorL;
    private JButton colorB;
    /**
     * Target bonds, filled by show and read by the OK branch of actionPerformed.
     */
    private Vector bonds = new Vector();
    private JComboBox colorCB;
    /**
     * Items given to colorCB: uncahged at index 0, the preset Colors after it, and OTHERS appended
     * at the end only while a custom colour is shown.
     */
    Vector colors = new Vector();
    private static final String OTHERS = "Others";

    public void show(Point p) {
        // Clears the targets of the previous call so only the current selection is edited.
        bonds.removeAllElements();
        if (cc.editmode.selected.size() > 0) {
            for (int i = 0; i < cc.editmode.selected.size(); i++) {
                if (cc.editmode.selected.elementAt(i) instanceof Bond) {
                    bonds.addElement(cc.editmode.selected.elementAt(i));
                }
            }
        } else {
            bonds.addElement(cc.editmode.bond);
        }
        Bond bond = cc.editmode.bond;
        // The reference bond is the edit-mode bond when there is one, otherwise the first
        // collected bond; every other target is compared with it.
        bond = bond != null ? bond : (Bond) bonds.elementAt(0);
        // A bond with no colour counts as cc.labelC, so a null-coloured bond and one coloured
        // labelC compare as equal.
        Color c = bond.getColor() != null ? bond.getColor() : cc.labelC;
        int stereo = bond.getStereo();
        int order = bond.getOrder();
        boolean sameColor_state = true;
        boolean sameStereo_state = true;
        boolean sameOrder_state = true;
        // Starts at index 1 because index 0 may be the reference itself; any mismatch clears a
        // flag for good, so orders 1, 1, 2 give sameOrder_state false and cb2 index 0.
        for (int i = 1; i < bonds.size(); i++) {
            Bond bondB = (Bond) bonds.elementAt(i);
            Color cB = bondB.getColor();
            cB = cB != null ? cB : cc.labelC;
            sameColor_state = !c.equals(cB) ? false : sameColor_state;
            int stereoB = bondB.getStereo();
            sameStereo_state = stereo != stereoB ? false : sameStereo_state;
            int orderB = bondB.getOrder();
            sameOrder_state = order != orderB ? false : sameOrder_state;
        }
        if (sameColor_state) {
            setColorOnPrefPanel(c);
        } else {
            // Mixed colours show a white label and select index 0, so OK keeps each bond's own
            // colour.
            setColorOnPrefPanel(null);
        }
        // index 0 of the bond type box means "leave unchanged"
        if (sameOrder_state && sameStereo_state) {
            // Index map: stereo 0 with order 1, 2 or 3 gives 1 to 3; stereo 1, 6 and 4 give Up,
            // Down and Either (4 to 6). It must match the map in actionPerformed. A shared
            // combination outside this map leaves cb2 at index 0.
            cb2.setSelectedIndex(0);
            if (stereo == 0) {
                if (order == 1) {
                    cb2.setSelectedIndex(1);
                } else if (order == 2) {
                    cb2.setSelectedIndex(2);
                } else if (order == 3) {
                    cb2.setSelectedIndex(3);
                }
            } else if (stereo == 1) {
                cb2.setSelectedIndex(4);
            } else if (stereo == 6) {
                cb2.setSelectedIndex(5);
            } else if (stereo == 4) {
                cb2.setSelectedIndex(6);
            }
        } else {
            cb2.setSelectedIndex(0);
        }
        // Packs first so the real size is known, then widens it to at least 250 pixels.
        jd.pack();
        Dimension d = jd.getSize();
        d.width = d.width < 250 ? 250 : d.width;
        jd.setSize(d);
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        // Places the dialog 70 pixels right of p and moves it to the left of p if it would pass
        // the right edge. If it would pass the bottom, it is shifted up so its bottom meets the
        // screen edge: screen height 800, lp.y 700 and height 200 give lp.y 600.
        Point lp = new Point(p.x + 70, p.y);
        if (screen.width < lp.x + d.width) {
            lp.x = p.x - d.width;
        }
        if (screen.height < lp.y + d.height) {
            lp.y -= lp.y + d.height - screen.height;
        }
        jd.setLocation(lp);

        // Marks each target bond selected and repaints so the user sees which bonds will change.
        for (int i = 0; i < bonds.size(); i++) {
            Bond bond1 = (Bond) bonds.elementAt(i);
            bond1.select();
        }
        cc.repaint();
        // The dialog is modal, so this blocks until OK or Cancel hides it.
        jd.show();
    }

    public BondPreferenceDialog(CompoundCanvas _cc) {
        cc = _cc;
            // Each instance builds its own jd together with its widgets.
            if (jd == null) {
                // Modal dialog owned by the main frame reached through cc.parentK.
                jd = new JDialog(cc.parentK.kegF, true);
                jd.setTitle("Bond Preferences Dialog");
                jd.getContentPane().setLayout(new BorderLayout(5, 5));
                JPanel jp = new JPanel();
                jp.setLayout(new GridLayout(2, 2, 5, 5));
                jp.add(new JLabel("Bond Type:"));
                cb2 = new JComboBox();
                // The order of these seven items is the index map used by show and
                // actionPerformed, so it cannot change unless both follow.
                cb2.addItem(uncahged);
                cb2.addItem("Single");
                cb2.addItem("Double");
                cb2.addItem("Triple");
                cb2.addItem("Up");
                cb2.addItem("Down");
                cb2.addItem("Either");
                jp.add(cb2, BorderLayout.CENTER);
                jp.add(new JLabel("Color :"));
                JPanel jp2 = new JPanel();
                jp2.setLayout(new BorderLayout());
                initColor();
                // colorCB shows the colors vector, which is filled just before by initColor.
                colorCB = new JComboBox(colors);
                colorCB.setRenderer(new ListRendererColor());
                // This one listener handles colorCB, colorB, OK and Cancel, told apart by event
                // source.
                colorCB.addActionListener(this);
                colorCB.addPopupMenuListener(new MyPopupMenuListener());
                jp2.add(colorCB, BorderLayout.WEST);
                colorL = new JLabel("Color");
                colorL.setOpaque(true);
                jp2.add(colorL, BorderLayout.CENTER);
                colorB = new JButton("Choose a Color");
                colorB.addActionListener(this);
                jp2.add(colorB, BorderLayout.EAST);
                jp.add(jp2);
                jd.getContentPane().add(jp, BorderLayout.CENTER);
                JPanel jp1 = new JPanel();
                // Right-aligned; Cancel is added first so OK ends up rightmost.
                jp1.setLayout(new FlowLayout(0x0002));
                jd_ok = new JButton("OK");
                jd_ok.addActionListener(this);
                jd_cancel = new JButton("Canncel");
                jd_cancel.addActionListener(this);
                jp1.add(jd_cancel);
                jp1.add(jd_ok);
                jd.getContentPane().add(jp1, BorderLayout.SOUTH);
            }
    }

    class MyPopupMenuListener implements PopupMenuListener {
        public void popupMenuWillBecomeVisible(PopupMenuEvent event) {
            // The "Others" entry is only for showing a custom colour. It is dropped when the list
            // opens so it cannot be picked, and the colour the label shows stays selected.
            colors.remove(OTHERS);
	    colorCB.setSelectedItem(colorL.getBackground());
        }

        public void popupMenuWillBecomeInvisible(PopupMenuEvent event) {
        }

        public void popupMenuCanceled(PopupMenuEvent event) {
        }
    }
    class ListRendererColor extends DefaultListCellRenderer {
        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            // Colours appear as text from ColorManager.c2s, and the String entries uncahged and
            // OTHERS appear through toString.
            if (value instanceof Color) {
                setText(ColorManager.c2s((Color) value));
		setOpaque(false);
            } else {
                setText(value.toString());
		setOpaque(false);
            }
            return this;
        }
    }
    /**
     * Starts with uncahged so that index 0 in colorCB means no colour change.
     */
    private void initColor() {
        colors.addElement(uncahged);
        colors.addElement(Color.red);
        colors.addElement(Color.blue);
        colors.addElement(Color.green);
        colors.addElement(Color.yellow);
        colors.addElement(Color.gray);
        colors.addElement(Color.black);
    }

    /**
     * The label is the colour that OK applies; setting its foreground equal to its background
     * hides its text and leaves a plain swatch.
     */
    void setColorOnPrefPanel(Color newColor) {
        if (newColor != null) {
	    colorL.setBackground(newColor);
	    colorL.setForeground(newColor);
           boolean flag = true;
            // OTHERS is removed before the search so every entry from index 1 on is a Color and
            // the cast holds.
            colors.remove(OTHERS);
            for (int i = 1; i < colors.size(); i++) {
                Color q = (Color) colors.elementAt(i);
                if (newColor.equals(q)) {
                    colorCB.setSelectedItem(q);
                    flag = false;
                    break;
                }
            }
            // No preset matched, so OTHERS is appended and selected to show a custom colour; its
            // index is non-zero, so OK still applies the colour.
            if (flag) {
                colors.addElement(OTHERS);
                colorCB.setSelectedItem(OTHERS);
            }
        } else {
           colorCB.setSelectedIndex(0);
            colorL.setBackground(java.awt.Color.WHITE);
            colorL.setForeground(java.awt.Color.WHITE);
        }
    }

public void actionPerformed(ActionEvent event) {
        // Only Color items act here; choosing uncahged or OTHERS, both Strings, changes nothing.
        if (event.getSource().equals(colorCB) && colorCB.getSelectedItem() instanceof Color) {
            Color newColor = (Color) colorCB.getSelectedItem();
            newColor = ColorManager.check(newColor);
            setColorOnPrefPanel(newColor);
        }
        if (event.getSource().equals(colorB)) {
            // The chooser opens on the current label colour; a null result means it was cancelled
            // and the panel keeps its colour.
            Color newColor = JColorChooser.showDialog(cc.parentK.kegF, "Choose a Color", colorL.getBackground());
            if (newColor != null) {
                newColor = ColorManager.check(newColor);
                setColorOnPrefPanel(newColor);
            }
        } else if (event.getSource().equals(jd_cancel)) {
            jd.hide();
        } else if (event.getSource().equals(jd_ok)) {
            // Reads the colour from the label, where setColorOnPrefPanel left the last pick from
            // either the combo or the chooser.
            Color newColor = colorL.getBackground();
            for (int i = 0; i < bonds.size(); i++) {
                Bond bond = (Bond) bonds.elementAt(i);
                // Index 0 matches no branch, so order and stereo stay as they are; other indexes
                // set both fields by the same map show uses.
                int type = cb2.getSelectedIndex();
                if (type == 1) {
                    bond.setOrder(1);
                    bond.setStereo(0);
                } else if (type == 2) {
                    bond.setOrder(2);
                    bond.setStereo(0);
                } else if (type == 3) {
                    bond.setOrder(3);
                    bond.setStereo(0);
                } else if (type == 4) {
                    bond.setOrder(1);
                    bond.setStereo(1);
                } else if (type == 5) {
                    bond.setOrder(1);
                    bond.setStereo(6);
                } else if (type == 6) {
                    bond.setOrder(1);
                    bond.setStereo(4);
                }
                // Runs for every target bond on its molecule, whether or not the type changed.
                bond.getMol().setDBond();
		// Colour is written only when colorCB is off index 0, so bonds whose colours differed keep
		// them unless a colour is chosen.
		if(colorCB.getSelectedIndex() != 0){
		    bond.setColor(newColor);
		}
	    }
            // Hides the dialog, which ends the blocking show, then repaints so the edits appear.
            jd.hide();
            cc.repaint();
        }
    }
}
