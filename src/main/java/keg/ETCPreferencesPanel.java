/*
 * A preferences page titled "etc." that holds a single destination URL. open fills the text field
 * from the Destination_URL property. The Apply button stores the field's text under that key and
 * persists it, exactly as typed and without any check on its form.
 */
package keg;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import keg.draw.util.IPrefPanel;
import keg.draw.util.PreferencesDialog;
import keg.draw.util.PropertiesManager;

public class ETCPreferencesPanel extends JPanel
                                      implements IPrefPanel, ActionListener {
    private JButton prefs_okB;
    private JButton prefs_cancelB;
    
    private JPanel paramP;
    
    private JLabel DestinationURL_JL;
    private JTextField DestinationURL_TF;
    
    /**
     * True when the mrj.version system property is set.
     */
    static public boolean MAC_OS_X
    = System.getProperty("mrj.version") != null;
    
    private PreferencesDialog pd;
    
    protected ETCPreferencesPanel(PreferencesDialog _pd) {
        pd = _pd;
        setLayout(new BorderLayout(5,5));

        paramP = new JPanel();
        paramP.setLayout(new GridLayout(1,2,5,5));

        DestinationURL_JL=new JLabel("Destination URL:");
        paramP.add(DestinationURL_JL);

        DestinationURL_TF = new JTextField(20);
        // Enter in this field fires actionPerformed, which ignores it, so the text is stored only
        // by Apply.
        DestinationURL_TF.addActionListener(this);
        paramP.add(DestinationURL_TF);
        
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
     * Stores whatever the field holds, an empty string included, and persists it at once.
     */
    public void setParam() {
        PropertiesManager.setProperties("Destination_URL", DestinationURL_TF.getText());
        PropertiesManager.storeProperties();
    }
    
    public String getTitle() {
        return "etc.";
    }
        
    /**
     * Each time the page opens, the stored value replaces any unsaved edit in the field.
     */
    public void open() {
        //Load current setting
        DestinationURL_TF.setText(PropertiesManager.getProperties("Destination_URL"));
    }
}
