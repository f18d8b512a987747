/*
 * Builds a non-modal, tabbed preferences dialog. Each added IPrefPanel is wrapped in a scroll pane
 * as a tab titled by getTitle. open calls open on every panel before showing the dialog. Apply
 * calls setParam on every panel in the order they were added, repaints the owning frame and hides
 * the dialog; Cancel only hides it. The frame given to the constructor is used for centring and
 * repainting.
 */
package keg.draw.util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

public class PreferencesDialog extends JDialog implements ActionListener {

    public static boolean MAC_OS_X = (System.getProperty("mrj.version") != null);
    
    private Frame frame;
    private JTabbedPane baseP;
    private JButton prefs_okB;
    private JButton prefs_cancelB;
    private Vector panels = new Vector();;

    public PreferencesDialog(Frame _kegF){
        super((Frame)null, false);
        frame = _kegF;
        init();
    }
    private void init(){
        setTitle("Preferences");            
        baseP = new JTabbedPane();
        getContentPane().add(baseP, BorderLayout.CENTER);
        JPanel sP = new JPanel();
        sP.setLayout(new FlowLayout(FlowLayout.RIGHT));
        prefs_cancelB = new JButton("Cancel");
        prefs_cancelB.addActionListener(this);
        sP.add(prefs_cancelB);
        prefs_okB = new JButton("Apply");
        prefs_okB.addActionListener(this);
        sP.add(prefs_okB);
        getContentPane().add(sP, BorderLayout.SOUTH);
        setSize(300,200);
    }
    public void addPanel(IPrefPanel p){
        // The cast to Component means every IPrefPanel passed in must also be a Component, or a
        // ClassCastException follows.
        JScrollPane sp =new JScrollPane((Component)p);
        panels.addElement(p);
        baseP.add(p.getTitle(),sp);
    }
    IPrefPanel getPanel(int i){
        return (IPrefPanel)panels.elementAt(i);
    }
    public void actionPerformed(ActionEvent e){
        Object o = e.getSource();
        if (o == prefs_okB) {
            setParam();
            // Values are pushed from the panels before hiding. Cancel skips setParam, so edits in
            // the panels are not applied.
            hide();
        } else if (o == prefs_cancelB) {
            hide();
        }
    }
    public void setParam(){
        for (int i=0;i<panels.size(); i++){
            getPanel(i).setParam();
        }
        frame.repaint();
    }
    public void open(){
        // Size and position are reset only while the dialog is hidden, so a visible dialog stays
        // where it is. Example: frame 800x600 at (0,0) and dialog 600x500 give the location
        // (100,50).
        if (!isVisible()) {
            pack();
            setSize(600, 500);
            setResizable(true);
            Dimension d, od;
            Point p = frame.getLocation();
            d = frame.getSize();
            od = this.getSize();
            setLocation(
                p.x+(d.width / 2) - (od.width/2), 
                p.y+(d.height / 2) - (od.height/2));
        }

        for (int i=0;i<panels.size(); i++){
            getPanel(i).open();
        }
        // Resizing is allowed while the dialog is being laid out, then turned off before it is
        // shown.
        setResizable(false);
        setVisible(true);
    }
}
