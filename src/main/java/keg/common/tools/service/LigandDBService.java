/*
 * Connects a compound or glycan editor panel to a remote structure database. It fetches entries by
 * accession, uploads the drawn structure, and submits structure searches whose result page opens
 * in a browser. Fetch and upload build a Hashtable of form fields, pass it to ServiceUtil.post and
 * read the HTML reply with HTMLParser. Searches instead use this class's own static post and
 * createMsg against the configured search address. The shared parameter table keeps the entry,
 * public flag, structure and session id of the last fetched entry, which a later upload reads to
 * choose between updating that entry and creating a new one.
 */
package keg.common.tools.service;

import java.awt.BorderLayout;
import java.awt.Image;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import keg.AuthenticationDialog;
import keg.KegDrawUtil;
import keg.KegFrame;
import keg.OverlapDialog;
import keg.common.tools.HTMLParser;
import keg.common.tools.ImageEncoder;
import keg.compound.gui.CompoundPanel;
import keg.draw.util.BrowserOpener;
import keg.draw.util.PropertiesManager;
import keg.glycan.gui.GlycanPanel;

/**
 * Works with whichever panel is non-null. When both are given, the constructor lets the glycan
 * panel set the database type, but most panel-dependent methods check the compound panel first.
 */
public class LigandDBService {
    /**
     * Database names sent as the database form field; getDBTYPE(String) maps the accession
     * prefixes C, D, B and G to these.
     */
    public static final String COMPOUND = "compound";
    public static final String DRUG = "drug";
    public static final String GLYCAN = "glycan";
    public static final String BLOCK = "block";
    private KegFrame kegF;
    /**
     * Table owned by the caller; clearParameter empties it before a fetched entry's fields are
     * stored, and upload reads entry, public_flag and sid back from it.
     */
    private Hashtable pTable;

    private CompoundPanel cp;
    private GlycanPanel gp;
    
    /**
     * True after the last server reply had no ERROR title; isNeedAuthDialog skips the login dialog
     * only while this is true and both a user name and password are stored.
     */
    private boolean auth = false;

    public LigandDBService(KegFrame _kegF, Hashtable _pTable , CompoundPanel _cp, GlycanPanel _gp) {
        kegF = _kegF;
        pTable = _pTable;
        cp = _cp;
        gp = _gp;
        auth = false;
        if(cp!=null){
            DBTYPE = COMPOUND;
        }
        if(gp!=null){
            DBTYPE = GLYCAN;
        }
        // A non-empty SSSEARCHPOINT_URL resource becomes the address that search posts to.
        if (KegFrame.getResource("SSSEARCHPOINT_URL").length()!=0){
            sendURL = KegFrame.getResource("SSSEARCHPOINT_URL");
        }
    }

    /**
     * Prompts for an accession when cnumber is null, uppercases it, and fetches only six-character
     * values whose prefix fits the panel. For example, c00001 becomes C00001 and is fetched, while
     * C000001 or A00001 gets a format error. That error appears in a dialog, or under tests is
     * stored as the JUnit message.
     */
    public void find(boolean newCanvas, String cnumber) {
        // With networking turned off nothing is fetched; only the test message is set.
        if (PropertiesManager.getProperties("USE_NETWORK").equals("false")) {
            KegFrame.setMessage4JUnit("don't use network.");
            return;
        }
        if(cnumber==null){
            cnumber = JOptionPane.showInputDialog(
                    kegF,
                    "Please, Input Accession(" + this.getACC_HEADER_Char() + " Number).",
                    "Search Structure By Accession(" + this.getACC_HEADER_Char() + " Number)",
                    JOptionPane.INFORMATION_MESSAGE);
            // Cancelling the input dialog yields null and ends the lookup.
            if (cnumber == null) {
                return;
            }
        }
        cnumber = cnumber.toUpperCase();
        if (this.checkACC_HEADER_Char(cnumber)&&cnumber.length()==6) {
            // No session id is passed and authentication is required, so stored or prompted
            // credentials are sent.
            find(newCanvas,cnumber,true,null);
        } else {
            if (KegFrame.isFlag4NotJUnit()) {
                JOptionPane.showMessageDialog(kegF, "Accession format error.","Accession format error.", JOptionPane.ERROR_MESSAGE);
            } else {
                KegFrame.setMessage4JUnit("Accession format error.");
            }
        }
    }
    
    /**
     * Fetches into a new canvas with an existing session id; a null or empty sid falls back to
     * credentials and may prompt for them.
     */
    public void find(String cnumber,String sid) {
        find(true,cnumber,true,sid);
    }
    
    /**
     * Posts entry and database to structure.cgi. An ERROR title clears the stored password and the
     * auth flag so the next call prompts again. On success with newCanvas, the parameter table is
     * replaced by the reply's entry, public_flag, structure and sid before opening. With newCanvas
     * false, the structure is only imported and the table is left as it was.
     */
    private void find(boolean newCanvas,String cnumber,boolean authFlag,String sid) {
        String action = "structure.cgi";
        Hashtable keyvalue = new Hashtable();
        // Stops without contacting the server when the login dialog is cancelled.
        if (!this.setAuthData(authFlag,keyvalue,sid)) {
            return;
        }
        keyvalue.put("entry", cnumber);
        // The database comes from the accession prefix, not from DBTYPE, so D00001 on the compound
        // panel queries drug.
        keyvalue.put("database",getDBTYPE(cnumber));
        String ret = ServiceUtil.post(action,  keyvalue);
        HTMLParser resultOfFind = new HTMLParser(ret);
        if (resultOfFind.getTitle().indexOf("ERROR") > -1){
            this.auth = false;
            PropertiesManager.setProperties("USER_PASSWORD",null);
            JOptionPane.showMessageDialog(kegF, resultOfFind.getMessage(),resultOfFind.getTitle(), JOptionPane.ERROR_MESSAGE);
        }else{
            this.auth = true;
            if(newCanvas){
                clearParameter();
                setParameter("entry", resultOfFind.getParameter("entry"));
                setParameter("public_flag", resultOfFind.getParameter("public_flag"));
                setParameter("structure", resultOfFind.getParameter("structure"));
                setParameter("sid", resultOfFind.getParameter("sid"));
                openString(resultOfFind.getParameter("structure"));
            }else{
                importString(resultOfFind.getParameter("structure"));
            }
        }
    }    

    /**
     * Lets callers mark the session as authenticated, which suppresses the login dialog while a
     * user name and password are stored.
     */
    public void setAuth(boolean flag) {
        this.auth = flag;
    }

    private String getACC_HEADER_Char() {
        if(cp!=null){
            return "C or D or B";
        }else if(gp!=null){
            return "G";
        }
        return "";
    }

    /**
     * Checks only the prefix; the six-character length is checked by the caller. With neither
     * panel set, every key is rejected.
     */
    private boolean checkACC_HEADER_Char(String key) {
        if(cp!=null){
            if(key.startsWith("C")){
                return true;
            }else if (key.startsWith("D")) {
                return true;
            }else if (key.startsWith("B")) {
                return true;
            }else{
                return false;
            }
        }else if(gp!=null){
            if (key.startsWith("G")) {
                return true;
            }else{
                return false;
            }
        }
        return false;
    }

    private void openString(String parameter) {
        if(cp!=null){
            cp.openString(parameter);
        }else if(gp!=null){
            gp.updateDatam();
        }
    }

    private void importString(String parameter) {
        if(cp!=null){
            cp.importString(parameter);
        }else if(gp!=null){
            gp.importString(parameter);
        }
    }

    /**
     * Fills keyvalue with either the given session id or the stored user name and password. The
     * login dialog is shown first when needAuthFlag is set and isNeedAuthDialog agrees. Returns
     * false only when that dialog is cancelled, and a non-empty sid skips credentials entirely.
     */
    private boolean setAuthData(boolean needAuthFlag,Hashtable keyvalue,String sid) {
        if (sid == null || sid.length() == 0) {
            if (needAuthFlag && isNeedAuthDialog()) {
                AuthenticationDialog.getDialog(kegF);
                // 1: the dialog was cancelled
                if (AuthenticationDialog.getStatus() == 1) {
                    return false;
                }
            }
            keyvalue.put("user", PropertiesManager.getProperties("USER_NAME"));
            keyvalue.put("password", PropertiesManager.getProperties("USER_PASSWORD"));
        }else{
            keyvalue.put("sid", sid);
        }
        return true;
    }
    /**
     * Asks for login when the stored user name or password is null or empty, or when the last
     * reply was not a success.
     */
    private boolean isNeedAuthDialog() {
        if (PropertiesManager.getProperties("USER_NAME") == null ||
                PropertiesManager.getProperties("USER_NAME").length() == 0) {
            return true;
        }
        if (PropertiesManager.getProperties("USER_PASSWORD") == null ||
                PropertiesManager.getProperties("USER_PASSWORD").length() == 0) {
            return true;
        }
        if (this.auth) {
            return false;
        }
        return true;
    }
    /**
     * Prepares an upload of the current drawing to the named database: it needs a non-empty model
     * and a structure, asks for confirmation, and adds the session id or credentials. When an
     * entry was fetched earlier, its prefix must match the chosen database, and the request
     * becomes an update of that entry; otherwise it is marked new. The form is then sent through
     * upload(Hashtable).
     */
    public void upload(String _DBTYPE){
        // DBTYPE is changed before the network check, so it stays set even when nothing is
        // uploaded.
        setDBTYPE(_DBTYPE);
        if (PropertiesManager.getProperties("USE_NETWORK").equals("false")) {
            return;
        }
        if(getModelElementSize()==0){
            JOptionPane.showMessageDialog(kegF, "No strucure data.", "ERROR", JOptionPane.ERROR_MESSAGE);
                return;
        }
        String structure = getStructure();
        if (structure == null) {
            return ;
        }
        Hashtable keyvalue = new Hashtable();
        String message = "<HTML><BODY>" + "upload db:"+getDBTYPE().toUpperCase()+"<BR><BR>"+KegFrame.getResource("ConfirmUploadDialogMessage");
        String strucuresInfo = getStructuresInfo();
        message += "<BR>" + strucuresInfo;
        if (strucuresInfo.length() > 0) {
            message += "<BR>";
        }
        message += "</BODY></HTML>";
        JLabel lb = new JLabel(message);
        JCheckBox cb = new JCheckBox("FORCED (no overlap check)");
        cb.setSelected(false);
        // show dialog
        JPanel p = new JPanel(new BorderLayout());
        p.add(lb, BorderLayout.NORTH);
        // The forced checkbox is offered only for the compound panel.
        if (cp != null){
            p.add(cb, BorderLayout.SOUTH);
        }
        JOptionPane pane = new JOptionPane(p, JOptionPane.INFORMATION_MESSAGE,  JOptionPane.OK_CANCEL_OPTION);
        JDialog dialog = pane.createDialog(null, "Information");
        dialog.show();
        Object selectedValue = pane.getValue();
        // Closing the dialog leaves a non-Integer value, which is treated as CLOSED_OPTION and so
        // as a cancel.
        int ans = (selectedValue instanceof Integer) ? ((Integer) selectedValue).intValue() : JOptionPane.CLOSED_OPTION;
        if (cb.isSelected()) {
            keyvalue.put("skip_overlap_check", "1");
        }
        if (ans != JOptionPane.OK_OPTION) {
            return;
        }
        // Reuses the sid from the last fetch, so an entry fetched with a session id is uploaded
        // without asking for credentials.
        String sid = this.getParameter("sid");
        if (!this.setAuthData(true,keyvalue,sid)) {
            return;
        }
        if (this.getParameter("entry") != null&& this.getParameter("entry").length()>0) {
            // Example: entry D00001 maps to drug, so uploading it while DBTYPE is compound is
            // refused.
            if (!getDBTYPE(this.getParameter("entry")).equals(this.getDBTYPE())) {
                JOptionPane.showMessageDialog(
                        kegF,
                        "Upload db type and entryid do not match." ,
                        "Error",
                        JOptionPane.ERROR_MESSAGE);
                return;
            }
            keyvalue.put("entry", this.getParameter("entry"));
        }
        keyvalue.put("database", this.getDBTYPE());
        keyvalue.put("structure", structure);
        keyvalue.put("png_image", this.getBase64Encode_PNGImage());
        keyvalue.put("png_image", getBase64Encode_PNGImage());
        if (this.getParameter("public_flag") != null&&this.getParameter("public_flag").length()>0) {
            keyvalue.put("public_flag", this.getParameter("public_flag"));
        }
        if (this.getParameter("entry") != null&& this.getParameter("entry").length()>0) {
            keyvalue.put("status",  "update");
        }else{
            keyvalue.put("status", "new");
        }
        this.upload(keyvalue);
    }

    
    
    /**
     * Posts the form to update_structure.cgi and handles the reply. Overlap, systematic-node and
     * formula-change replies ask the user, add save_structure or update_formula to the same table,
     * and call this method again. Each accepted question repeats the post until a plain result, an
     * error or a refusal ends it.
     */
    public void upload(Hashtable keyvalue) {
        if (PropertiesManager.getProperties("USE_NETWORK").equals("false")) {
            return;
        }
        String action = "update_structure.cgi";
        if(!showUploadDialog(keyvalue)){
            return;
        }
        String ret = ServiceUtil.post(action,  keyvalue);
        HTMLParser resultOfUpdate = new HTMLParser(ret);
        // An ERROR title is treated as a failed login: the stored password is cleared so the next
        // request prompts again.
        if (resultOfUpdate.getTitle().indexOf("ERROR") > -1) {
            this.auth = false;
            PropertiesManager.setProperties("USER_PASSWORD",null);
            JOptionPane.showMessageDialog(kegF, resultOfUpdate.getMessage(),resultOfUpdate.getTitle(), JOptionPane.ERROR_MESSAGE);
        }else{
            this.auth = true;
            // Overlap is checked first, so a reply mentioning both an overlap and systematic nodes
            // gets one overlap dialog whose message also carries the systematic-node text.
            if (resultOfUpdate.getBody().indexOf("This structure overlaps ") > -1) {
                JOptionPane.showMessageDialog(kegF, resultOfUpdate.getBody(), resultOfUpdate.getTitle(), JOptionPane.WARNING_MESSAGE);
                String message = KegFrame.getResource("OverlapDialogMessage1");
                if(resultOfUpdate.getBody().indexOf("This structure has systematic node(s).") > -1){
                    message += "\n" + KegFrame.getResource("SystematicNodeFoundDialogMessage1");
                }
                message += "\n" + KegFrame.getResource("OverlapDialogMessage2");
                if (!this.showOverlapDialog(resultOfUpdate,message)) {
                    return;
                }
                keyvalue.put("save_structure","1");
                this.upload(keyvalue);
            }else if(resultOfUpdate.getBody().indexOf("This structure has systematic node(s).") > -1){
                String message = KegFrame.getResource("SystematicNodeFoundDialogMessage1");
                message += "\n" + KegFrame.getResource("SystematicNodeFoundDialogMessage2");
                int v = JOptionPane.showConfirmDialog(kegF,message,resultOfUpdate.getTitle(),JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE);
                if (v != JOptionPane.YES_OPTION) {
                    return;
                }
                keyvalue.put("save_structure","1");
                this.upload(keyvalue);
            }else if(resultOfUpdate.getBody().indexOf("The structure is changed.") > -1&&
                     resultOfUpdate.getBody().indexOf("Update formula OK?") > -1){
                String message = KegFrame.getResource("UpdateFormulaDialogMessage1");
                message += "\n" + KegFrame.getResource("UpdateFormulaDialogMessage2");
                message += "\nCurrent Formula :" + resultOfUpdate.getParameter("CurrentFormula");
                message += "\nNew Formula :" + resultOfUpdate.getParameter("NewFormula");
                // Yes resends with update_formula 1, No resends with 0, and Cancel or closing ends
                // the upload.
                int v = JOptionPane.showConfirmDialog(kegF,message,resultOfUpdate.getTitle(),JOptionPane.YES_NO_CANCEL_OPTION,JOptionPane.WARNING_MESSAGE);
                if (v == JOptionPane.YES_OPTION) {
                    keyvalue.put("update_formula","1");
                    this.upload(keyvalue);
                }else if(v == JOptionPane.NO_OPTION){
                    keyvalue.put("update_formula","0");
                    this.upload(keyvalue);
                }else{
                    return;
                }
            }else {
                JOptionPane.showMessageDialog(kegF, resultOfUpdate.getBody(), resultOfUpdate.getTitle(), JOptionPane.INFORMATION_MESSAGE);
                // The user is offered the page only when the reply's action names annotation.cgi
                // or identical_entry_list.cgi, and only then is the saved entry reloaded.
                if(resultOfUpdate.getParameter("action").indexOf("annotation.cgi")>-1||resultOfUpdate.getParameter("action").indexOf("identical_entry_list.cgi")>-1){
                    String show_action = resultOfUpdate.getParameter("action");
                    Object[] options = {"Cancel", "Open"};
                    int v = JOptionPane.showOptionDialog(kegF, "Shall I open annotation page by browser ?",
                            "Message",
                            JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE,
                            null, options, options[1]);
                    // index 1 is the "Open" option
                    if (v == 1) {
                        // Builds the address from the service root for the action, then the
                        // returned page, then its ENTRY, DATABASE and SID query values.
                        BrowserOpener.showURL(ServiceUtil.getServiceROOT(action) + show_action
                                + "?ENTRY=" + resultOfUpdate.getParameter("ENTRY")
                                + "&DATABASE=" + resultOfUpdate.getParameter("DATABASE")
                                + "&SID=" + resultOfUpdate.getParameter("SID"));
                    }
                    // Reloads the saved entry into a new canvas with the returned session id and
                    // no login prompt, which also refreshes the parameter table.
                    this.find(true,resultOfUpdate.getParameter("ENTRY"),false,resultOfUpdate.getParameter("SID"));
                }
            }
        }
    }

    private boolean showUploadDialog(Hashtable keyvalue) {
        return true;
    }
    
    /**
     * Compound info is wrapped in parentheses for the confirmation message; the glycan panel adds
     * nothing.
     */
    private String getStructuresInfo() {
        if(cp!=null){
            return "(" +cp.getStructuresInfo()+ ")";
        }else if(gp!=null){
            return "";
        }
        return "";
    }

    /**
     * Returns true only when OverlapDialog reports status 0 after it closes.
     */
    private boolean showOverlapDialog(HTMLParser htmlData,String message) {
        OverlapDialog.getDialog(kegF, htmlData,message);
        // 0: the user confirmed the dialog
        if (OverlapDialog.getStatus() == 0) {
            return true;
        }
        return false;
    }
    
    
    //### Ligand ###
    public void search_COMPOUND_SUBCOMP() {
        search(COMPOUND,"subcomp");
    }
    public void search_COMPOUND_SIMCOMP() {
        search(COMPOUND,"simcomp");
    }
    public void search_GLYCAN_ApproximateMatch() {
        search(GLYCAN,null);
    }
    
    /**
     * Posts the current structure to sendURL as a url-encoded form, then opens in a browser the
     * address found in the reply's meta refresh tag. The structure is sent twice: under structure,
     * and under mol for compounds or kcf for any other type. The program field is added only when
     * it is given.
     */
    private void search(String _DBTYPE,String program) {
        setDBTYPE(_DBTYPE);
        if (PropertiesManager.getProperties("USE_NETWORK").equals("false")) {
            return;
        }
        Hashtable keyvalue = new Hashtable();
        keyvalue.put("database", this.getDBTYPE());
        String structure = getStructure();
        if (structure == null) {
            return;
        }
        keyvalue.put("structure", structure);
        if(program!=null){
            keyvalue.put("program", program);
        }
        if(getDBTYPE().equals(COMPOUND)){
            keyvalue.put("mol", structure);
        }else{
            keyvalue.put("kcf", structure);
        }
        String response = LigandDBService.post(sendURL, "application/x-www-form-urlencoded", LigandDBService.createMsg(keyvalue));
        if (response == null) {
            JOptionPane.showMessageDialog(kegF, "The return value is nothing.");
            return;
        }
        // An empty result means the refresh address could not be cut out of the reply.
        String targetUrl = parseURL(response);
        if (targetUrl.length() == 0) {
            JOptionPane.showMessageDialog(kegF, "The format of return value differs.");
            return;
        }
        // A relative target is resolved against sendURL by keeping its protocol, host and port and
        // using the target as the file part. If sendURL cannot be parsed, the target is left
        // relative.
        if (!targetUrl.startsWith("http://") && !targetUrl.startsWith("https://")) {
            try {
                URL u = new URL(sendURL);
                targetUrl = new URL(u.getProtocol(), u.getHost(), u.getPort(), targetUrl).toString();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        // The target is opened only when it parses as a URL; the URL object is built just to test
        // that.
        if (targetUrl != null) {
            try {
                new URL(targetUrl);
                BrowserOpener.showURL(targetUrl);
            } catch (MalformedURLException e) {
                JOptionPane.showMessageDialog(kegF, "The format of return value differs.");
            }
        }
        // Under tests the final address is stored as the JUnit message, which the search tests
        // parse back.
        if (!KegFrame.isFlag4NotJUnit()) {
            KegFrame.setMessage4JUnit(targetUrl);
        }
    }
    
    // extracts the redirect URL from a meta refresh tag
    private String parseURL(String s){
        // Cuts from content= to the text inside the next pair of quotes, then keeps what follows
        // ;url=. For example, content="0;url=result.html" yields result.html. A missing content=
        // or a missing closing quote makes substring throw, and the result is then an empty
        // string.
        try{
            s = s.substring(s.indexOf("content="));
            s = s.substring(s.indexOf("\"")+1);
            s = s.substring(0, s.indexOf("\""));
            s = s.substring(s.indexOf(";url=")+5);
            s = s.trim();
        }catch(Exception e){
            s = "";
        }
        return s;
    }
    
    /**
     * Returns null for keys never set or removed by clearParameter.
     */
    public String getParameter(String key){
        return (String)this.pTable.get(key);
    }
    
    private void setParameter(String key, String value) {
        this.pTable.put(key, value);
    }    
    
    private void clearParameter() {
        this.pTable.clear();
    }    
    
    /**
     * For a compound, the canvas selection is cleared before the image is captured. For a glycan,
     * the image is rendered from the glycan string. With neither panel the result is an empty
     * string.
     */
    private String getBase64Encode_PNGImage() {
        String ret = "";
        if(cp!=null){
            cp.canvas.unselect();
            ret = ImageEncoder.getBase64Encode_PNGImage(cp.getCanvasImageForUploading());
            return ret;
        }else if(gp!=null){
            String wstr = gp.getGlycan();
            Image image = KegDrawUtil.getImageFromGlycanstring(wstr);
            ret = ImageEncoder.getBase64Encode_PNGImage(image);
            return ret;
        }
        return ret;
    }

    /**
     * Returns the compound as an MDL molfile or the glycan string; empty when neither panel is
     * set.
     */
    private String getStructure() {
        if(cp!=null){
            return cp.getMDLMOL();
        }else if(gp!=null){
            return gp.getGlycan();
        }
        return "";
    }
    
    
    //### accession prefix to database name ###
    private Object getDBTYPE(String s) {
        // Any other prefix gives an empty string, so such an entry never matches a database type
        // in upload.
        if (s.startsWith("C")) {
            return COMPOUND;
        } else if (s.startsWith("D")) {
            return DRUG;
        } else if (s.startsWith("B")) {
            return BLOCK;
        } else if (s.startsWith("G")) {
            return GLYCAN;
        }
        return "";
    }
    
    /**
     * Starts as compound; the constructor, upload and search overwrite it.
     */
    private String DBTYPE = COMPOUND;
    public String getDBTYPE(){
        return this.DBTYPE;
    }
    /**
     * Object count of the panel's model; zero stops an upload before any dialog.
     */
    private int getModelElementSize() {
        if(cp!=null){
            return cp.reaction.objectNum();
        }else if(gp!=null){
            return gp.reaction.objectNum();
        }
        return 0;
    }
    private void setDBTYPE(String s){
        DBTYPE = s;
    }
    
    private String sendURL;

    /**
     * Charset for the request body, for reading the reply and for form-value encoding.
     */
    private static String encoding = "UTF-8";
    /**
     * @return result message. If the URL is malformed or an IOException occurs, return null.
     */
    public static String post(String addressStr, String contentType, String message) {
        URL address = null;
        URLConnection cgi = null;
        String returnMessage = "";
        try {
            address = new URL(addressStr);
            cgi = address.openConnection();
            cgi.setUseCaches(false);
            cgi.setRequestProperty("Content-type", contentType);
            cgi.setDoInput(true);
            cgi.setDoOutput(true);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        //send
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new OutputStreamWriter(cgi.getOutputStream(), encoding));
            writer.write(message);
            writer.close();
            // Nulling the writer after close keeps the catch block from closing it a second time.
            writer = null;
        } catch (IOException e) {
            try {
                if( null != writer ){ writer.close(); }
            } catch (IOException e1) {
            }
            return null;
        }
        // read
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(cgi.getInputStream(), encoding));
            while (true) {
                String s = reader.readLine();
                if (s == null) {
                    break;
                }
                returnMessage += s + "\n";
            }
            reader.close();
            // Nulled after close for the same reason as the writer: the catch block then skips it.
            reader = null;
        } catch (IOException e) {
            try {
                if( null != reader ){ reader.close(); }
            } catch (IOException e1) {
            }
            return null;
        }
        return returnMessage;
    }

    /**
     * Joins key=value pairs with &, leaving a trailing &. Only values are form-encoded in UTF-8,
     * and keys are appended as they are. Pair order follows Hashtable enumeration, not insertion
     * order. Example: key a with value x y gives a=x+y&.
     */
    public static String createMsg(Hashtable keyvalue) {
        StringBuffer content = new StringBuffer();
        Enumeration e = keyvalue.keys();
        while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            String value = (String) keyvalue.get(key);
            content.append(key);
            content.append('=');
            try {
                content.append(URLEncoder.encode(value, encoding));
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            content.append('&');
        }
        return content.toString();
    }
}
