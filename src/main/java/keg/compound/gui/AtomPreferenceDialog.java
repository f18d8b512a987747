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
import javax.swing.JTextField;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import keg.common.tools.ColorManager;
import keg.compound.Atom;

public class AtomPreferenceDialog implements ActionListener {
  /**
   * Built by the constructor of each instance; its components and listeners belong to that
   * instance.
   */
  private JDialog jd;
  private CompoundCanvas cc;
  private JButton jd_ok, jd_cancel;
  private JComboBox cb,
    cb2;  // drawing direction of hydrogen
  private JTextField name;
  private JLabel colorL;
  private JButton colorB;

  private Vector atoms = new Vector();
  private JComboBox colorCB;
  Vector colors = new Vector();
  // font size combobox
  private JComboBox cb3;
  /**
   * Item 0 of each choice box; index 0 means leave that property of the atoms as it is, unless a
   * label is typed.
   */
  private String uncahged = " ";  // combobox:not change, i.e. not deside
  private final static String OTHERS = "Others"; // color
  // combobox:others

  // select parameter and set location for dialog.
  public void show(Point p) {
    // atoms
    atoms.removeAllElements();
    // Only Atom objects in the selection are edited; with nothing selected, editmode.atom is used.
    if (cc.editmode.selected.size() > 0) {
      for (int i = 0; i < cc.editmode.selected.size(); i++) {
        if (cc.editmode.selected.elementAt(i) instanceof Atom) {
          atoms.addElement(cc.editmode.selected.elementAt(i));
        }
      }
    } else {
      atoms.addElement(cc.editmode.atom);
    }
    Atom atom = (Atom)atoms.elementAt(0);

    // label
    String label = atom.getFullLabel();
    // color
    Color c = atom.getColor();
    // A null color is read as cc.labelC, so atoms with and without their own color can match.
    c = (c != null ? c : cc.labelC);
    // drawing direction of hydrogen
    boolean hydrogen_draw_auto = atom.isHydrogenDrawAuto();
    int hydrogen_draw_state = atom.getHydrogenDraw();
    // size
    int fontsize_state = atom.getFontsize();

    // for 2 and more items are selected.
    boolean sameLabel = true;
    boolean sameColor = true;
    boolean sameHydrogen_draw_auto = true;
    boolean sameHydrogen_draw_state = true;
    boolean sameFontsize_state = true;
    // Each further atom is compared to the first; one mismatch clears a flag for good, leaving
    // that box at index 0.
    for (int i = 1; i < atoms.size(); i++) {
      Atom atomB = (Atom)atoms.elementAt(i);

      // check label
      String labelB = atomB.getFullLabel();
      sameLabel = (!label.equals(labelB)) ? false : sameLabel;

      // check color
      Color cB = atomB.getColor();
      cB = (cB != null ? cB : cc.labelC);
      sameColor = (!c.equals(cB)) ? false : sameColor;

      //check drawing direction of hydrogen
      boolean hydrogen_draw_autoB = atomB.isHydrogenDrawAuto();
      sameHydrogen_draw_auto =
        (hydrogen_draw_auto != hydrogen_draw_autoB) ? false : sameHydrogen_draw_auto;
      int hydrogen_draw_stateB = atomB.getHydrogenDraw();
      sameHydrogen_draw_state =
        (hydrogen_draw_state != hydrogen_draw_stateB) ? false : sameHydrogen_draw_state;

      // check fontsize
      int fontsize_stateB = atomB.getFontsize();
      sameFontsize_state =
        (fontsize_state != fontsize_stateB) ? false : sameFontsize_state;
    }

    // display label
    if (sameLabel == true) {
      boolean noHit = true;
      for (int i = 0; i < cb.getItemCount(); i++) {
        String item = cb.getItemAt(i).toString();
        if (item.equals(label)) {
          cb.setSelectedIndex(i);
          noHit = false;
          break;
        }
      }
      // A label not in the list selects index 1, which is not 0, so setParam still applies the
      // typed label.
      if (noHit) {
        cb.setSelectedIndex(1);
      }
      // Must follow setSelectedIndex: selecting fires actionPerformed, which writes the chosen
      // item into name.
      name.setText(label);
    } else {
      cb.setSelectedIndex(0);
      name.setText("");
    }
    // display color
    if (sameColor) {
      setColorOnPrefPanel(c);
    } else {
      setColorOnPrefPanel(null);
    }
    // display drawing direction of Hydrogen
    if (sameHydrogen_draw_auto) {
      // Index to hydrogen value: 1 auto, 2 to 1 right, 3 to 3 left, 4 to 4 above, 5 to 2 below;
      // setParam uses the same table. Any other value leaves cb2 as it was.
      if (hydrogen_draw_auto) {
        cb2.setSelectedIndex(1);  // auto
      } else {
        if (sameHydrogen_draw_state) {
          if (hydrogen_draw_state == 1) {
            cb2.setSelectedIndex(2);  // right
          } else if (hydrogen_draw_state == 3) {
            cb2.setSelectedIndex(3);  // left
          } else if (hydrogen_draw_state == 4) {
            cb2.setSelectedIndex(4);  // above
          } else if (hydrogen_draw_state == 2) {
            cb2.setSelectedIndex(5);  // below
          }
        } else
        // !sameHydrogen_draw_state
        {
          cb2.setSelectedIndex(0);
        }
      }
    } else {
      // !sameHydrogen_draw_auto
      cb2.setSelectedIndex(0);
    }
    // font size
    if (sameFontsize_state) {
      // Sizes -1 (Default) and 10 (Mini); any other size shows as Default, and OK then writes -1.
      if (fontsize_state == -1) {
        cb3.setSelectedIndex(1);
      } else if (fontsize_state == 10) {
        cb3.setSelectedIndex(2);
      } else {
        cb3.setSelectedIndex(1);
      }
    } else {
      // !sameFontsize_state
      cb3.setSelectedIndex(0);
    }
    // set location
    jd.pack();
    Dimension d = jd.getSize();
    // Placed 70 px right of p, or left of p if it would pass the right screen edge, and pushed up
    // to fit the bottom. E.g. screen height 768, p.y 700, height 200: y becomes 568.
    d.width = (d.width < 250 ? 250 : d.width);  // minimum width = 250
    jd.setSize(d);
    Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
    Point lp = new Point(p.x + 70, p.y);
    if (screen.width < lp.x + d.width) {
      lp.x = p.x - d.width;
    }
    if (screen.height < lp.y + d.height) {
      lp.y -= (lp.y + d.height) - screen.height;
    }
    jd.setLocation(lp);

    // re draw
    for (int i = 0; i < atoms.size(); i++) {
      Atom a = (Atom)atoms.elementAt(i);
      a.select();
    }
    // repaint the new color
    cc.repaint();

    // show dialog.
    jd.show();
  }

  // constractor
  public AtomPreferenceDialog(CompoundCanvas _cc) {
    cc = _cc;
    if (jd == null) {
      // create label
      jd = new JDialog(cc.parentK.kegF, true);  // title="", modal
      jd.setTitle("Atom Preferences Dialog");

      jd.getContentPane().setLayout(new BorderLayout(5, 5));
      {
        // jd - middle windows
        JPanel jp = new JPanel();
        jp.setLayout(new GridLayout(0, 2, 2, 5));

        // key-in box.
        jp.add(new JLabel("Atom (Key Input):"));
        name = new JTextField();
        name.addActionListener(this);
        jp.add(name);

        // choice box.
        jp.add(new JLabel("Atom (Choice):"));
        cb = new JComboBox();
        // Listener added before the items: adding the first item selects it and fires
        // actionPerformed, which needs name to exist.
        cb.addActionListener(this);
        // Most used elements
        {
          String[] k = {
            uncahged, "C", "N", "P", "S", "O", "H", "Cl", "Br", "F" };
          for (int i = 0; i < k.length; i++) {
            cb.addItem(k[i]);
          }
        }
        // Special atom labels
        {
          String[] k = { "R", "*" };
          for (int i = 0; i < k.length; i++) {
            cb.addItem(k[i]);
          }
        }
        jp.add(cb);

        // color
        // color - label
        jp.add(new JLabel("Color :"));
        // color - choice box
        JPanel jp2 = new JPanel();
        jp2.setLayout(new BorderLayout());

        initColor();

        // The combo uses colors as its list, so adding or removing OTHERS there changes the
        // choices.
        colorCB = new JComboBox(colors);
        colorCB.setRenderer(new ListRendererColor());
        colorCB.addActionListener(this);
        colorCB.addPopupMenuListener(new MyPopupMenuListener());
        jp2.add(colorCB, BorderLayout.WEST);

        // color label 
        colorL = new JLabel("Color");
        colorL.setOpaque(true);
        jp2.add(colorL, BorderLayout.CENTER);

        // color - button
        colorB = new JButton("Choose a Color");
        colorB.addActionListener(this);
        jp2.add(colorB, BorderLayout.EAST);
        jp.add(jp2);
        // color - end.

        // Drawing direction of hydrogen -label
        jp.add(new JLabel("Drawing Direction Of Hydrogen:"));
        // Drawing direction of hydrogen -choice box
        cb2 = new JComboBox();
        cb2.addItem(uncahged);
        cb2.addItem("Auto");
        cb2.addItem("Right");
        cb2.addItem("Left");
        cb2.addItem("Above");
        cb2.addItem("Below");
        jp.add(cb2);

        // Font size -label
        jp.add(new JLabel("Atom Font Size:"));
        // Font size -choice box
        cb3 = new JComboBox();
        cb3.addItem(uncahged);
        cb3.addItem("Default");
        cb3.addItem("Mini");
        jp.add(cb3);

        // jd - middle windows - end.
        jd.getContentPane().add(jp, BorderLayout.CENTER);
      }
      {
        // jd - south windows
        JPanel jp = new JPanel();
        jp.setLayout(new FlowLayout(FlowLayout.RIGHT));
        jd_ok = new JButton("OK");
        jd_ok.addActionListener(this);
        jd_cancel = new JButton("Canncel");
        jd_cancel.addActionListener(this);
        jp.add(jd_cancel);
        jp.add(jd_ok);
        // jd - south windows - end.

        jd.getContentPane().add(jp, BorderLayout.SOUTH);
      }
    }
  }

  // popup menu listener for drawing colors
  class MyPopupMenuListener implements PopupMenuListener {
    // PopupMenuListener interface
    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
      // Others is listed only while a color outside the list is shown; opening the list drops it.
      colors.remove(OTHERS);
      colorCB.setSelectedItem(colorL.getBackground());
    }

    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
    }

    public void popupMenuCanceled(PopupMenuEvent e) {
    }
  }

  // list text renderer for drawing colors
  class ListRendererColor extends DefaultListCellRenderer {
    public Component getListCellRendererComponent(
      JList list,
      Object value,
      int index,
      boolean isSelected,
      boolean cellHasFocus) {
      super.getListCellRendererComponent(
        list,
        value,
        index,
        isSelected,
        cellHasFocus);
      if (value instanceof Color) {
        setText(ColorManager.c2s((Color)value));
      } else {
        setText(value.toString());
      }
      return this;
    }
  }

  // init. colors.
  private void initColor() {
    // Index 0 must be uncahged and the rest Color objects: setColorOnPrefPanel casts every item
    // from index 1.
    colors.addElement(uncahged);
    colors.addElement(Color.red);
    colors.addElement(Color.blue);
    colors.addElement(Color.green);
    colors.addElement(Color.yellow);
    colors.addElement(Color.gray);
    colors.addElement(Color.black);
  }

  // set color on preference dialog
  // use null if to display 'not decided'
  void setColorOnPrefPanel(Color newColor) {
    if (newColor != null) {
      colorL.setBackground(newColor);
      colorL.setForeground(newColor);
      // color - choice box
      // search existing color, i.e.,
      // Red, Blue, Green, Yellow, Gray, and Black
      boolean flag = true;
      // Removed first, so the Color cast in the loop never meets OTHERS.
      colors.remove(OTHERS);
      for (int i = 1; i < colors.size(); i++) {
        Color q = (Color)colors.elementAt(i);
        if (newColor.equals(q)) {
          colorCB.setSelectedItem(q);
          flag = false;
          break;
        }
      }
      // if the color is not found, then add 'Others' and select it.
      if (flag) {
        // colorL keeps the actual color; Others only marks it as not listed.
        colors.addElement(OTHERS);
        colorCB.setSelectedItem(OTHERS);
      }
    } else {
      // Not decided
      // color - choice box
      colorCB.setSelectedIndex(0);
      // not decided
      colorL.setBackground(Color.WHITE);
      // White on white hides the text; with index 0, setParam ignores this color.
      colorL.setForeground(Color.WHITE);
    }
  }

  // get parameters and update the parameters on screen.
  private void setParam() {
    Color newColor = colorL.getBackground();
    for (int i = 0; i < atoms.size(); i++) {
      Atom atom = (Atom)atoms.elementAt(i);

      // change labels
      if (cb.getSelectedIndex() != 0 || !name.getText().equals("")) {
        // The typed text is applied, not the choice; name may have been edited after choosing.
        String label = name.getText();
        cc.setAtomLabel(atom, label);
      }

      // drawing direction of hydrogen
      {
        int hydrogen_draw_state = cb2.getSelectedIndex();
        if (hydrogen_draw_state != 0) {
          // auto
          if (hydrogen_draw_state == 1) {
            atom.setHydrogenDrawAuto(true);
            // right
          } else if (hydrogen_draw_state == 2) {
            atom.setHydrogenDraw(1);
            // left
          } else if (hydrogen_draw_state == 3) {
            atom.setHydrogenDraw(3);
            // above
          } else if (hydrogen_draw_state == 4) {
            atom.setHydrogenDraw(4);
            // below
          } else if (hydrogen_draw_state == 5) {
            atom.setHydrogenDraw(2);
          }
        }
      }
      // font size
      {
        int fontsize_state = cb3.getSelectedIndex();
        if (fontsize_state != 0) {
          // default
          if (fontsize_state == 1) {
            atom.setFontsize(-1);
            // mini
          } else if (fontsize_state == 2) {
            atom.setFontsize(10);
          }
        }
      }
      // change color.
      if (colorCB.getSelectedIndex() != 0) {
        // Index 0 keeps each atom's color; otherwise all get colorL's color, including Others and
        // chooser colors.
        atom.setColor(newColor);
      }
    }
  }

  // action performed test.
  public void actionPerformed(ActionEvent e) {
    // <---start - param. choice window.
    // color list
    if (e.getSource().equals(colorCB)) {
      // color
      if (colorCB.getSelectedItem() instanceof Color) {
        // Only Color items apply; picking the blank or Others leaves colorL unchanged.
        Color newColor = (Color)colorCB.getSelectedItem();
        newColor = ColorManager.check(newColor);
        setColorOnPrefPanel(newColor);
      }
    }
    // color
    if (e.getSource().equals(colorB)) {
      // showDialog returns null when the chooser is cancelled.
      Color newColor = JColorChooser.showDialog(
        cc.parentK.kegF,
        "Choose a Color",
        colorL.getBackground());
      if (newColor != null) {
        newColor = ColorManager.check(newColor);
        setColorOnPrefPanel(newColor);
      }
    } else
    // cancel.
    if (e.getSource().equals(jd_cancel)) {
      // Hidden, not disposed, so the shared dialog is reused; nothing is applied.
      jd.hide();
    } else
    // OK
    if (e.getSource().equals(jd_ok)) {
      setParam();
      jd.hide();
      cc.repaint();
    } else
    // Atom name choice by combo-box.
    if (e.getSource().equals(cb)) {
      if (cb.getSelectedIndex() == 0) {
        name.setText("");
      } else {
        // Copied into name because setParam reads labels from name.
        name.setText(cb.getItemAt(cb.getSelectedIndex()).toString());
      }
    } else
    // atom name typed: no check is done.
    if (e.getSource().equals(name)) {
      if (name.getText().equals("")) {
      }
    }
    // param. choice window - end.--->
  }

}
