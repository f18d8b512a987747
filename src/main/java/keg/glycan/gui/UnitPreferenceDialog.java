/*
 * Builds a modal dialog that sets a label and a color on units of a GlycanCanvas. show collects
 * the target units, loads the widgets from one reference unit, places the dialog near a point and
 * blocks until it is hidden. actionPerformed keeps the label choice and the text field apart, and
 * routes colors through setColorOnPrefPanel. setColorOnPrefPanel stores the current color as the
 * color label's background. On OK, setParam reads that background and the label text and writes
 * them to the collected units before the canvas repaints.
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
import keg.glycan.Unit;

/**
 * Dialog for editing the label and color of the selected units.
 */
public class UnitPreferenceDialog implements ActionListener
{

	/**
	 * Each instance builds its own dialog and widgets in the constructor.
	 */
	private JDialog jd;
	private GlycanCanvas cc;
	private JButton jd_ok;
	private JButton jd_cancel;
	private JComboBox cb;
	private JTextField nameL;
	private JLabel colorL;
    private JButton colorB;
	/**
	 * Units the dialog applies changes to. Each show call refills it, so it holds the selection
	 * taken when the dialog opened.
	 */
	private Vector units=new Vector();
    private JComboBox colorCB;
    /**
     * Holds the items of colorCB: the presets from initColor, plus the OTHERS string while the
     * current color matches none of them. colorCB's model is built on this same Vector, so adding
     * or removing OTHERS here changes the items it offers.
     */
    Vector colors = new Vector();
	
	
	/**
	 * Because the dialog is modal, the final jd.show() blocks until OK or Cancel hides it. p is
	 * compared with the screen size, so it is expected in screen coordinates.
	 */
	public void show(Point p) {
		units.removeAllElements();
		// Selected objects that are not Unit instances are skipped.
		if(cc.editmode.selected.size()>0){
			for(int i=0;i<cc.editmode.selected.size();i++){
				if(cc.editmode.selected.elementAt(i) instanceof Unit)
					units.addElement(cc.editmode.selected.elementAt(i));
			}
		}else{
			units.addElement(cc.editmode.unit);
		}
		Unit unit=cc.editmode.unit;
		// The reference unit that prefills the widgets is the canvas's current unit, or else the
		// first collected unit.
		unit=(unit!=null?unit:(Unit)units.elementAt(0));
		String label=unit.getLabel();
		boolean noHit=true;
		// Selects the choice whose text equals the unit's label. With no match the choice falls
		// back to index 0, the (none) entry.
		for(int i=0;i<cb.getItemCount();i++){
			String str=cb.getItemAt(i).toString();
			if(str.equals(label)){
				cb.setSelectedIndex(i);
				noHit=false;
				break;
			}
		}
		if(noHit) cb.setSelectedIndex(0);
		// Set after the combo selection, because selecting in cb fires actionPerformed, which
		// clears nameL.
		nameL.setText(label);
        // Units without their own color show the canvas foreground color foreC.
        Color c=(unit.getColor()!=null?unit.getColor():cc.foreC);
        setColorOnPrefPanel(c);
        jd.pack();
        Dimension d = jd.getSize();
        d.width = (d.width < 250 ? 250 : d.width);
        jd.setSize(d);
		// keep the dialog inside the screen
		Dimension screen;
        screen = Toolkit.getDefaultToolkit().getScreenSize();
		
        // Places the dialog 70 pixels right of p. If it would pass the right screen edge, it moves
        // to end at p.x instead. For example, with a screen width of 1280, p.x of 1100 and a
        // dialog width of 300: 1170+300 exceeds 1280, so x becomes 800.
        Point lp = new Point(p.x+70, p.y);

		if (screen.width < (lp.x+d.width)) 
			lp.x = (p.x - d.width);
        if (screen.height < (lp.y+d.height)) 
			lp.y -= ((lp.y+d.height) - screen.height);
        jd.setLocation(lp);
        // Marks every target unit as selected and repaints, so the units that will change are
        // visible while the modal dialog is open.
        for(int i=0;i<units.size();i++){
            Unit unit1=(Unit)units.elementAt(i);
            unit1.select();
        }
        cc.repaint();
		jd.show();
	}
	/**
	 * Shows Color items as their ColorManager.c2s text and any other item, such as OTHERS, by
	 * toString.
	 */
	class ListRendererColor extends DefaultListCellRenderer {
        public Component getListCellRendererComponent(JList list, Object value, 
                                                      int index, boolean isSelected, 
                                                      boolean cellHasFocus) {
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
     * These presets are the colors colorCB offers, in this order.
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
     * Makes newColor the current color; setParam later reads it back from colorL's background. A
     * color equal to a preset selects that preset. Any other color appends OTHERS and selects it.
     * OTHERS is removed first so it is never listed twice. Null changes nothing.
     */
    void setColorOnPrefPanel(Color newColor) {
        if (newColor != null) {
			colorL.setBackground(newColor);
			// Foreground equal to background hides the label's text, leaving a plain color swatch.
			colorL.setForeground(newColor);
            
            boolean flag = true;
            colors.remove(OTHERS);
            for (int i = 0; i < colors.size(); i++) {
                Color q = (Color)colors.elementAt(i);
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
    
    /**
     * When the color list opens, OTHERS is removed so only presets can be picked, and the
     * selection is set to the current color.
     */
    class MyPopupMenuListener implements PopupMenuListener {
        public void popupMenuCanceled(PopupMenuEvent e) {
        }

        public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
        }

        public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
            colors.remove(OTHERS);
            colorCB.setSelectedItem(colorL.getBackground());
        }
    }
    
    
	/**
	 * Builds every widget against _cc: a 3x2 grid holding the label text field, the label choice
	 * and a color row, plus the Cancel and OK buttons. cc.parentG.kegF owns the modal dialog and
	 * the color chooser.
	 */
	public UnitPreferenceDialog(GlycanCanvas _cc)
	{
		cc=_cc;
		// The dialog is built only once per instance.
		if(jd!=null) return;
		jd=new JDialog(cc.parentG.kegF, true);
		jd.setTitle("Unit Preferences Dialog");
		jd.getContentPane().setLayout(new BorderLayout(5,5));
		JPanel jp=new JPanel();
		jp.setLayout(new GridLayout(3,2,2,5));
		jp.add(new JLabel("Unit (Key Input):"));
		nameL=new JTextField();
		jp.add(nameL);
		jp.add(new JLabel("Unit (Choice):"));
		cb=new JComboBox();
		cb.addActionListener(this);
		Vector glycanTemplates=cc.parentG.getGlycanTemplate();
        // (none) is always index 0; show falls back to it, and setParam maps it to an empty label.
        cb.addItem(_UNIT_NONE);
		for(int i=0;i<glycanTemplates.size();i++){
			String item=(String)glycanTemplates.elementAt(i);
			item=item.trim();
			if(!(item.length()>0)) continue;
			// From the first template list, blank entries, "other" and names starting with NODE
			// are dropped; the other two lists drop only blank entries. Names repeated across
			// lists are added again.
			if(!item.equals("other") && !item.startsWith("NODE")) cb.addItem(item);
		}
		Vector glycanTemplates1=cc.parentG.getGlycanTemplate1();
		for(int i=0;i<glycanTemplates1.size();i++){
			String item=(String)glycanTemplates1.elementAt(i);
			item=item.trim();
			if(!(item.length()>0)) continue;
			cb.addItem(item);
		}
		Vector glycanTemplates2=cc.parentG.getGlycanTemplate2();
		for(int i=0;i<glycanTemplates2.size();i++){
			String item=(String)glycanTemplates2.elementAt(i);
			item=item.trim();
			if(!(item.length()>0)) continue;
			cb.addItem(item);
		}
		jp.add(cb);
		jp.add(new JLabel("Color :"));
        
        JPanel jp2 = new JPanel();
        jp2.setLayout(new BorderLayout());
        
        // Must run before colorCB is constructed, because the combo box is built on the colors
        // Vector.
        initColor();
        colorCB = new JComboBox(colors);
        colorCB.setRenderer(new ListRendererColor());
        colorCB.addActionListener(this);
        colorCB.addPopupMenuListener(new MyPopupMenuListener());
        jp2.add(colorCB, BorderLayout.WEST);
        colorL=new JLabel("Color");
		
        // Opaque is needed for the background, which holds the chosen color, to be painted.
        colorL.setOpaque(true);
		jp2.add(colorL, BorderLayout.CENTER);
		colorB=new JButton("Choose a Color");
		colorB.addActionListener(this);
        jp2.add(colorB, BorderLayout.EAST);
        
        jp.add(jp2);
        
		jd.getContentPane().add(jp, BorderLayout.CENTER);
		JPanel jp1=new JPanel();
		jp1.setLayout(new FlowLayout(FlowLayout.RIGHT));
		jd_ok=new JButton("OK");
		jd_ok.addActionListener(this);
		jd_cancel=new JButton("Canncel");
		jd_cancel.addActionListener(this);
		jp1.add(jd_cancel);
		jp1.add(jd_ok);
		jd.getContentPane().add(jp1, BorderLayout.SOUTH);
	}

    private static String _UNIT_NONE = "(none)"; 
    private final static String OTHERS = "Others";
    
	/**
	 * Dispatches by event source. A choice in cb clears nameL, so the choice is what setParam
	 * uses. Colors from colorCB or from the chooser pass through ColorManager.check before they
	 * are stored. Cancel only hides the dialog; OK applies setParam first.
	 */
	public void actionPerformed(ActionEvent arg0) {
		Object o=arg0.getSource();
		if(o.equals(nameL)){
			String v=nameL.getText();
			cb.setSelectedIndex(0);
			nameL.setText(v);
		}else if(o.equals(cb)){
			nameL.setText("");
		} else if (o.equals(colorCB)) {
            // The OTHERS item is a String, so picking it changes nothing.
            if (colorCB.getSelectedItem() instanceof Color) {
                Color newColor = (Color) colorCB.getSelectedItem();
                newColor = ColorManager.check(newColor);
                setColorOnPrefPanel(newColor);
            }
        } else if(o.equals(colorB)){
			// The chooser starts from the current color; a null result means the chooser was
			// cancelled, and the color stays as it was.
			Color newColor=JColorChooser.showDialog(cc.parentG.kegF, "Choose a Color", colorL.getBackground());	
            if (newColor != null) {
                newColor = ColorManager.check(newColor);
                setColorOnPrefPanel(newColor);
            }
		}else if(o.equals(jd_cancel)){
            jd.hide();
		}else if(o.equals(jd_ok)){
			setParam();
			jd.hide();
			cc.repaint();
		}else if(o.equals(cb)){
			nameL.setText(cb.getItemAt(cb.getSelectedIndex()).toString());
		}
	}

	
	
	/**
	 * A non-empty text field wins over the label choice, and (none) becomes an empty label. The
	 * trimmed label goes to the canvas's setUnitLabel with 0. A unit's color is set only when the
	 * new color differs from foreC, so choosing foreC leaves each unit's own color untouched.
	 */
	private void setParam(){
		Color newColor=colorL.getBackground();
        String name=nameL.getText();
		if(name.equals("")){
			name=(String)cb.getSelectedItem();
            name = (name.equals(_UNIT_NONE) ? "" : name);
        }
        for(int i=0;i<units.size();i++){
            Unit unit=(Unit)units.elementAt(i);
            cc.setUnitLabel(name.trim(), 0);
            if (!newColor.equals(cc.foreC)) {
                unit.setColor(newColor);
            }
        }
	}
}
