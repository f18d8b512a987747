/*
 * Modal dialog for editing the style and colour of one or more connections on a GlycanCanvas. The
 * constructor builds the widgets and fills the style combo box from the canvas's edge templates.
 * show collects the target connections, loads one reference connection's style and colour into the
 * widgets, places the dialog near a screen point and blocks while it is open. actionPerformed
 * keeps the style text field and combo box from both holding a value, keeps colorL showing the
 * working colour, and on OK applies both to every target through cc.setConnectionStyle and
 * Connection.setColor.
 */
package keg.glycan.gui;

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

import javax.swing.BorderFactory;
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
import keg.glycan.Connection;

public class ConnectionPreferenceDialog implements ActionListener {
    /**
     * Each instance has its own dialog. The constructor builds its widgets only while it is
     * still null.
     */
    private JDialog jd;
    private GlycanCanvas cc;
    private JButton jd_ok;
    private JButton jd_cancel;
    private JComboBox cb2;
    private JLabel colorL;
    private JButton colorB;
    /**
     * Targets of the current show call; it is rebuilt on each call and read by the OK handler.
     */
    private Vector connections = new Vector();

    private JComboBox colorCB;
    /**
     * Backs colorCB directly, because a JComboBox built from a Vector uses that Vector as its
     * model, so adding or removing OTHERS here changes the listed items.
     */
    Vector colors = new Vector();
    private JTextField styleL;
    /**
     * Always item 0 of cb2; show and actionPerformed reset the combo to it, and OK maps it to an
     * empty style.
     */
    private static String _STYLE_NONE = "(none)";
    /**
     * Placeholder item that is listed and selected while the working colour matches no preset.
     */
    private static final String OTHERS = "Others";
    /**
     * Edits every selected connection, or the current one when no connection is selected.
     */
    public void show(Point p) {
        // The targets are the selected Connection objects, or the edit mode's current connection
        // when none of the selected objects is a connection.
        this.connections.removeAllElements();

        if (cc.editmode.selected.size() > 0) {
            for (int i=0; i<cc.editmode.selected.size(); i++) {
                if (cc.editmode.selected.elementAt(i) instanceof Connection) {
                    connections.addElement(cc.editmode.selected.elementAt(i));
                }
            }
        }
        if (connections.size() == 0) {
            connections.addElement(cc.editmode.connection);
        }

        // The reference connection that fills the widgets is the current connection if there is
        // one, otherwise the first target.
        Connection connection = cc.editmode.connection;
        connection = (connection != null? connection : (Connection)connections.elementAt(0));

        Color c = (connection.getColor()!=null?connection.getColor():cc.blC);
        setColorOnPrefPanel(c);

        String style = null;
        // The two style halves are joined in the order that getConnectionOrder chooses; two empty
        // halves give "-", which is shown as "(none)".
        if (cc.getConnectionOrder(connection)) {
            style = connection.getStyleS1() + "-" + connection.getStyleS2();
        } else {
            style = connection.getStyleS2() + "-" + connection.getStyleS1();
        }
        style = (style.equals("-")?style = _STYLE_NONE:style);
        cb2.setSelectedItem(style);

        String selectedItem = (String)cb2.getSelectedItem();
        // A non-editable combo box keeps its previous selection when the item is not in its list,
        // so a mismatch means the style is not a template. The style then goes into the text
        // field, with the combo set to "(none)". The text is set after setSelectedIndex because
        // the combo's action event clears the field.
        if (! selectedItem.equals(style)) {
            cb2.setSelectedIndex(0);
            styleL.setText(style);
        }

        jd.pack();
        Dimension d = jd.getSize();
        // The width is at least 250. Example: screen 1280x1024, p (1200, 900) and size 300x200
        // start the dialog at (1270, 900). That overflows the right edge, so x becomes 900, and it
        // overflows the bottom by 76, so y becomes 824.
        d.width = (d.width < 250?250:d.width);
        jd.setSize(d);

        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        Point lp = new Point(p.x+70,p.y);
        if (screen.width < lp.x+d.width) lp.x = p.x-d.width;
        if (screen.height < lp.y+d.height) lp.y = lp.y - (lp.y+d.height-screen.height);


        jd.setLocation(lp);
        // The targets are marked selected and the canvas is repainted before the modal show, which
        // blocks until the dialog is hidden.
        for (int i=0; i<connections.size(); i++) {
            Connection conn = ((Connection)connections.elementAt(i));
            conn.select();
        }
        cc.repaint();
        jd.show();
    }

    public ConnectionPreferenceDialog(GlycanCanvas _cc) {
        cc = _cc;
        if (jd == null) {
            // The dialog is modal and owned by the main frame, with a 3x2 grid of label and
            // control rows.
            jd = new JDialog(cc.parentG.kegF, true);
            jd.setTitle("Connection Preferences Dialog");
            jd.getContentPane().setLayout(new BorderLayout(5, 5));
            JPanel jp = new JPanel();
            jp.setLayout(new GridLayout(3, 2, 5, 5));

            ///////// Text field for the connection type
            jp.add(new JLabel("Style Type (Key Input):"));
            JPanel tmpP = new JPanel(new BorderLayout());
            styleL = new JTextField();
            tmpP.add(styleL, BorderLayout.CENTER);
            JLabel l = new JLabel("example) a1-2");
            l.setBorder(BorderFactory.createMatteBorder(0,2,0,2, (Color) null));
            tmpP.add(l, BorderLayout.EAST);
            jp.add(tmpP);
            // Pressing Enter in the field fires actionPerformed, which moves the combo to "(none)"
            // while keeping the typed text.
            styleL.addActionListener(this);

            ///////// Chooser for the connecion style
            jp.add(new JLabel("Style Type (Choice):"));
            this.cb2 = new JComboBox();
            Vector edgeTemplates = cc.parentG.getEdgeTemplate();

            // Item 0 must stay "(none)". Entries from the first template list are trimmed, and
            // empty entries, "other" and entries starting with "EDGE" are skipped; the other two
            // lists are added as they are.
            cb2.addItem(_STYLE_NONE);
            for (int i=0; i<edgeTemplates.size(); i++) {
                String s = (String)edgeTemplates.elementAt(i);
                s=s.trim();
                if (s.length()>0 && ! s.equals("other") && ! s.startsWith("EDGE") ) {
                    cb2.addItem(s);
                }
            }
            Vector edgeTemplates1 = cc.parentG.getEdgeTemplate1();
            for (int i=0; i<edgeTemplates1.size(); i++) {
                String s = (String)(edgeTemplates1.elementAt(i));
                cb2.addItem(s);
            }
            Vector edgeTemplates2 = cc.parentG.getEdgeTemplate2();
            for (int i=0; i<edgeTemplates2.size(); i++) {
                cb2.addItem(edgeTemplates2.elementAt(i));
            }

            jp.add(this.cb2, BorderLayout.CENTER);
            cb2.addActionListener(this);

            ///////// Choose a connection color  /////////////////////////////////////////
            jp.add(new JLabel("Color :"));
            JPanel jp2 = new JPanel();
            jp2.setLayout(new BorderLayout());
            initColor();
            colorCB = new JComboBox(colors);
            colorCB.setRenderer(new ListRendererColor());
            colorCB.addActionListener(this);
            // Before the list opens, the popup listener drops OTHERS so that only preset colours
            // can be picked.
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
            jp1.setLayout(new FlowLayout(FlowLayout.RIGHT));
            jd_ok = new JButton("OK");
            jd_ok.addActionListener(this);
            jd_cancel = new JButton("Canncel");
            jd_cancel.addActionListener(this);
            jp1.add(jd_cancel);
            jp1.add(jd_ok);
            jd.getContentPane().add(jp1, BorderLayout.SOUTH);
        }
    }

    class MyPopupMenuListener implements PopupMenuListener
    {
        public void popupMenuWillBecomeVisible(PopupMenuEvent event) {
            colors.remove(OTHERS);
            // Reselects the colour currently shown on colorL, so the list highlights it when it is
            // a preset.
            colorCB.setSelectedItem(colorL.getBackground());
        }
        public void popupMenuWillBecomeInvisible(PopupMenuEvent event) {
        }
        public void popupMenuCanceled(PopupMenuEvent event) {
        }
    }

    /**
     * Shows Color items as ColorManager.c2s text, and any other item, such as OTHERS, by its
     * toString.
     */
    class ListRendererColor extends DefaultListCellRenderer {
        public Component getListCellRendererComponent(JList list,
                Object value, int index, boolean isSelected, boolean cellHasFocus) {

            if (value instanceof Color) {
                setText(ColorManager.c2s((Color)value));
                setOpaque(false);
            } else {
                setText(value.toString());
                setOpaque(false);
            }
            return this;
        }
    }
    /**
     * The six preset colours, in the order they appear in colorCB.
     */
    private void initColor() {
        colors.addElement(Color.red);
        colors.addElement(Color.blue);
        colors.addElement(Color.green);
        colors.addElement(Color.yellow);
        colors.addElement(Color.gray);
        colors.addElement(Color.black);
    }

    /**
     * colorL's background holds the working colour that OK applies, and its foreground is set to
     * the same colour. A colour matching a preset selects that preset. Otherwise OTHERS is
     * appended and selected, after any earlier copy is removed, so at most one copy is listed. A
     * null colour changes nothing.
     */
    void setColorOnPrefPanel(Color newColor) {
        if (newColor != null) {
            colorL.setBackground(newColor);
            colorL.setForeground(newColor);
            boolean flag = true;
            colors.remove(OTHERS);
            for (int i = 0; i < colors.size(); i++) {
                Color q = (Color) colors.elementAt(i);
                if (newColor.equals(q)) {
                    colorCB.setSelectedItem(q);
                    flag = false;
                    break;
                }
            }
            if (flag) {
                colors.addElement(OTHERS);
                colorCB.setSelectedItem(OTHERS);
            }
        }
    }

    public void actionPerformed(ActionEvent event) {
        Object o = event.getSource();
        // setSelectedIndex(0) fires the combo branch below, which clears the field, so the typed
        // text is saved before it and restored after it.
        if (o.equals(styleL)) {
            String v = styleL.getText();
            cb2.setSelectedIndex(0);
            styleL.setText(v);
        } else if (o.equals(cb2)) {                                            // Texfield <- Combobox
            // Picking a template clears the typed style, so the OK handler falls back to the combo
            // choice.
            styleL.setText("");
        } else if (o.equals(colorCB)) {
            // Only Color items are applied, so choosing OTHERS itself changes nothing; the chosen
            // colour passes through ColorManager.check first.
            if (colorCB.getSelectedItem() instanceof Color) {
                Color newColor = (Color)colorCB.getSelectedItem();
                newColor = ColorManager.check(newColor);
                setColorOnPrefPanel(newColor);
            }
        } else if (o.equals(colorB)) {
            // showDialog returns null when the chooser is cancelled, which leaves the working
            // colour unchanged.
            Color newColor = JColorChooser.showDialog(cc.parentG.kegF,
                             "Choose a Color", colorL.getBackground());
            if (newColor != null) {
                newColor = ColorManager.check(newColor);
                setColorOnPrefPanel(newColor);
            }
        } else if (o.equals(jd_cancel)) {
            // Cancel hides the dialog without changing the style or colour of any target.
            this.jd.hide();
        } else if (o.equals(jd_ok)) {
            // A typed style takes precedence over the combo choice, and "(none)" becomes an empty
            // style. Both the style and the colour go to every target that show collected.
            Color newColor = colorL.getBackground();
            String style = styleL.getText();
            if (style.equals("")) {                             // Key Inputの項目が入力されてない場合！
                style = (String)cb2.getSelectedItem();
                style = (style.equals(_STYLE_NONE)?"":style);
            }
            for (int i=0; i<connections.size(); i++) {
                Connection connection = (Connection)connections.elementAt(i);
                cc.setConnectionStyle(connection, style);
                connection.setColor(newColor);
            }
            this.jd.hide();
            cc.repaint();
        }
    }
}
