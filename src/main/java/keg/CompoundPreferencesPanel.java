/*
 * A preferences page titled "Compound" that offers one choice of hidden-hydrogen type: HETERO or
 * HETERO-TERMINAL. open copies the stored COMPOUND_TYPE_HIDDENHYDOROGEN value into the combo box.
 * The Apply button writes the selection back through PropertiesManager and persists it; changing
 * the selection on its own stores nothing.
 */
package keg;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import keg.draw.util.IPrefPanel;
import keg.draw.util.PreferencesDialog;
import keg.draw.util.PropertiesManager;

public class CompoundPreferencesPanel extends JPanel 
                                      implements IPrefPanel, ActionListener {
    private JButton prefs_okB;
    private JButton prefs_cancelB;
    
    private JPanel paramP;
    
    private JLabel TypeOfHiddenHydorogen_JL;
    private JComboBox TypeOfHiddenHydorogen_CB;
    
    /**
     * True when the mrj.version system property is set.
     */
    static public boolean MAC_OS_X
      = System.getProperty("mrj.version") != null;
    
    private PreferencesDialog pd;
    
    protected CompoundPreferencesPanel(PreferencesDialog _pd) {
        pd = _pd;
        setLayout(new BorderLayout(5,5));

        paramP = new JPanel();
        paramP.setLayout(new GridLayout(1,2,5,5));

        //Hidden Hydrogen Type Setting
        TypeOfHiddenHydorogen_JL=new JLabel("Type of 'Hidden Hydorogen':");
        paramP.add(TypeOfHiddenHydorogen_JL);

        // The two items added below are the only values this page can store.
        TypeOfHiddenHydorogen_CB = new JComboBox();
        //Hidden Hydrogen Type Values
        TypeOfHiddenHydorogen_CB.addItem("HETERO");
        TypeOfHiddenHydorogen_CB.addItem("HETERO-TERMINAL");
        // Choosing an item fires actionPerformed, which ignores it because only the Apply button
        // is handled there.
        TypeOfHiddenHydorogen_CB.addActionListener(this);
        paramP.add(TypeOfHiddenHydorogen_CB);

        
        JPanel tmpP=new JPanel();
        tmpP.add(paramP,BorderLayout.NORTH);
        add(tmpP,BorderLayout.CENTER);
        
        //Button Panel
        JPanel sP=new JPanel();
        sP.setLayout(new GridLayout(1,1,5,5));

        JPanel buttonP=new JPanel();
        buttonP.setLayout(new FlowLayout(FlowLayout.RIGHT));
        
        //Cancel Button (created but not shown)
        prefs_cancelB=new JButton("Cancel");
        prefs_cancelB.addActionListener(this);

        //Apply Button
        prefs_okB=new JButton("Apply");
        prefs_okB.addActionListener(this);
        buttonP.add(prefs_okB);
        sP.add(buttonP);
        //Button Panel Display
        add(sP,BorderLayout.SOUTH);
        
        setVisible(true);
    }
        
    public void actionPerformed(ActionEvent e) {
        Object o = e.getSource();
        if (o == prefs_okB) {
            setParam();
        }
    }

    /**
     * Sets the property and then calls storeProperties, so Apply both changes the value and
     * persists it.
     */
    public void setParam() {
        PropertiesManager.setProperties("COMPOUND_TYPE_HIDDENHYDOROGEN", (String)TypeOfHiddenHydorogen_CB.getSelectedItem());
        PropertiesManager.storeProperties();
    }

    public String getTitle() {
        return "Compound";
    }
    
    /**
     * Any stored value other than exactly HETERO, including the same word in different case,
     * selects HETERO-TERMINAL, and the next Apply then stores that value.
     */
    public void open() {
        //Load current setting
        if (PropertiesManager.getProperties("COMPOUND_TYPE_HIDDENHYDOROGEN").equals("HETERO"))
            TypeOfHiddenHydorogen_CB.setSelectedItem("HETERO");
        else
            TypeOfHiddenHydorogen_CB.setSelectedItem("HETERO-TERMINAL");
    }
}
