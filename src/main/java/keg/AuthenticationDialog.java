/*
 * Shows a modal dialog that asks for a user name and password and saves them through
 * PropertiesManager when the user confirms. getDialog makes one shared instance and calls open.
 * open refills any empty fields from the stored properties, centres the dialog on the owning
 * KegFrame and shows it. Because the dialog is modal, open returns only after OK, Enter in the
 * password field, or Cancel hides it. The OK paths go through doOK, which saves via setParam and
 * sets the static status that callers read with getStatus.
 */
package keg;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import keg.common.tools.MD5;
import keg.draw.util.PropertiesManager;

public class AuthenticationDialog extends JDialog
                                   implements ActionListener, KeyListener {

    private KegFrame kegF;
    /**
     * The single instance that every getDialog call reuses, so text typed into the fields stays
     * there between openings.
     */
    private static AuthenticationDialog self;

    private JButton prefs_okB;
    private JButton prefs_cancelB;
    
    private JTextField userNameTF;
    private JPasswordField userPasswordPF;

    /**
     * Result of the most recent opening. open resets it to CANCEL, so closing the window by any
     * route other than OK reports CANCEL.
     */
    private static int status;
    final static public int OK     = 0;
    final static public int CANCEL = 1;
    
    /**
     * Returns only after the user has closed the dialog; call getStatus afterwards to tell OK from
     * Cancel.
     */
    static public AuthenticationDialog getDialog(KegFrame _kegF) {
        if (self==null)
            self=new AuthenticationDialog(_kegF);
        self.open();
        return self;
    }

    private AuthenticationDialog(KegFrame _kegF) {
        // Passing true makes the dialog modal, which is why setVisible in open blocks.
        super(_kegF,true);
        kegF = _kegF;
        init();
    }
    
    private void init() {
        setTitle("Authentication Dialog");
        
        //Main Panel
        JPanel paramP = new JPanel();    
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c  = new GridBagConstraints();
        
        paramP.setLayout(gridbag);
        
        //User Name TF
        c.gridwidth=GridBagConstraints.RELATIVE;
        JLabel tmpL = new JLabel("User Name      ",JLabel.LEFT);
        gridbag.setConstraints(tmpL,c);
        paramP.add(tmpL);
        
        c.gridwidth=0;
        userNameTF = new JTextField(20);
        gridbag.setConstraints(userNameTF,c);
        paramP.add(userNameTF);
        userNameTF.addActionListener(this);
        
        //User Password PF
        c.gridwidth=GridBagConstraints.RELATIVE;
        JLabel tmpL1 = new JLabel("User Password ",JLabel.LEFT);
        gridbag.setConstraints(tmpL1,c);
        paramP.add(tmpL1);
        
        c.gridwidth=0;
        userPasswordPF = new JPasswordField(20);
        userPasswordPF.addActionListener(this);
        userPasswordPF.addKeyListener(this);
        gridbag.setConstraints(userPasswordPF,c);
        paramP.add(userPasswordPF);
        
        //Main Panel Display
        JPanel tmpP=new JPanel();
        tmpP.add(paramP,BorderLayout.NORTH);
        getContentPane().add(tmpP,BorderLayout.CENTER);
        
        //Button Panel
        JPanel sP=new JPanel();
        sP.setLayout(new FlowLayout(FlowLayout.RIGHT));
        
        //Cancel Button
        prefs_cancelB=new JButton("Cancel");
        prefs_cancelB.addActionListener(this);
        sP.add(prefs_cancelB);
        
        //OK Button
        prefs_okB=new JButton("OK");
        prefs_okB.addActionListener(this);
        sP.add(prefs_okB);
        
        //Button Panel Display
        getContentPane().add(sP,BorderLayout.SOUTH);
        
        pack();
    }

    /**
     * Only the two buttons are handled. Enter in either text field also arrives here and is
     * ignored, so Enter in the password field takes effect through keyReleased instead.
     */
    public void actionPerformed(ActionEvent e) {
        Object o = e.getSource();
        if (o == prefs_okB) {
            doOK();
        }
        else if (o == prefs_cancelB) {
            status = CANCEL;
            hide();
        }
    }
    
    public void setParam() {
        PropertiesManager.setProperties("USER_NAME", userNameTF.getText());
        if (userPasswordPF.getPassword()!= null && userPasswordPF.getPassword().length>0) {
            String cPassword = new String(userPasswordPF.getPassword());
            // open loads the stored password value into the field. If the user leaves it
            // unchanged, the field equals the stored value and is not hashed a second time; any
            // other entry is stored as its MD5.
            if (!cPassword.equals(PropertiesManager.getProperties("USER_PASSWORD")))
                PropertiesManager.setProperties("USER_PASSWORD", MD5.md5(userPasswordPF.getPassword()));
        }
    }
    
    public  void open() {
        status = CANCEL;
        // Only empty fields are refilled, so text left over from an earlier opening of the shared
        // instance wins over the stored values.
        if (userNameTF.getText()==null || userNameTF.getText().length()==0)
            userNameTF.setText(PropertiesManager.getProperties("USER_NAME"));
        if (userPasswordPF.getPassword()==null || userPasswordPF.getPassword().length==0)
            userPasswordPF.setText(PropertiesManager.getProperties("USER_PASSWORD"));
        // When a name is already present, focus goes to the password field so the user can type it
        // and press Enter.
        if (userNameTF.getText()!=null && userNameTF.getText().length()>0)
            userPasswordPF.requestFocus();
        pack();
        
        Point p       = kegF.getLocation();
        Dimension  d  = kegF.getSize();
        Dimension od  = getSize();
        // Centres the dialog on the frame. For example, a frame at (100,50) sized 800x600 and a
        // 300x120 dialog give (100+400-150, 50+300-60) = (350,290).
        setLocation(p.x + d.width/2 - od.width/2,
                    p.y + d.height/2 - od.height/2);
        
        setResizable(false);
        setVisible(true);
    }
    
    public static int getStatus() {
        return status;
    }

    public void keyTyped(KeyEvent arg0) {
        
    }

    public void keyPressed(KeyEvent arg0) {

    }

    /**
     * Acts on key release rather than key press, and only for Enter from the password field.
     */
    public void keyReleased(KeyEvent arg0) {
        if (arg0.getSource().equals(userPasswordPF))
            if (arg0.getKeyCode()==KeyEvent.VK_ENTER)
                doOK();
    }

    /**
     * Saves before setting OK, so a caller that sees OK finds the new values already in
     * PropertiesManager.
     */
    private void doOK() {
        setParam();
        status = OK;
        hide();
    }
    
}
