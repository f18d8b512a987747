/*
 * Entry point of the drawing tool. main either runs without a window, turning a KCF file into a
 * PNG through KegDrawUtil or printing version details, or it builds a KegDraw. The constructor
 * creates the KegFrame editor and then opens either a requested file or the frame's first event.
 * openFile, about, preferences and quit are tool-level hooks passed on to the frame. A file
 * requested before the frame exists is held in firstOpenFilename and opened once the frame is
 * built.
 */
package keg;

import java.awt.Frame;
import java.io.File;

import keg.compound.gui.CompoundInterface;
import keg.draw.util.KegTool;
import keg.draw.util.PreferencesDialog;
import keg.draw.util.PropertiesManager;
import keg.draw.util.ResourceUtil;
import keg.glycan.gui.GlycanInterface;

public class KegDraw extends KegTool {
    final static String PROGRAM_NAME    = "KegDraw";
    final static String VERSION_STRING  ="0.1.11(Beta)";
    final static String buildDate       ="20091021-1";

    public static final String UpdateFormulaDialogMessage1 = "UpdateFormulaDialogMessage1";

    public static final String UpdateFormulaDialogMessage2 = "UpdateFormulaDialogMessage2";
    
    public static final String SystematicNodeFoundDialogMessage1 = "SystematicNodeFoundDialogMessage1";
    public static final String SystematicNodeFoundDialogMessage2 = "SystematicNodeFoundDialogMessage2";
    
    public static final String OverlapDialogMessage1 = "OverlapDialogMessage1";
    public static final String OverlapDialogMessage2 = "OverlapDialogMessage2";


    public static final String ConfirmUploadDialogMessage = "ConfirmUploadDialogMessage";

    
    private KegFrame drawFrame=null;
    private PreferencesDialog pref;
    
    /**
     * Holds a file requested while drawFrame is still null; the constructor opens it right after
     * the frame is built and then clears it.
     */
    private String firstOpenFilename = null;
    
    public KegDraw(String[] args) {
        super(PROGRAM_NAME,VERSION_STRING,"iKegD.png");
        registrationMacOSX("keg.draw.util.OSXAdapter");
        init();
        drawFrame = new KegFrame(PROGRAM_NAME,this,args);
        setFrame(drawFrame);
        drawFrame.doEdit();
        // If openFile was called during the steps above, that file is opened in place of the
        // frame's first event.
        if (firstOpenFilename != null) {
            openFile(firstOpenFilename);
            firstOpenFilename = null;
        }
        else
            drawFrame.doFirstEvent();
    }

    @Override
    public Frame getFrame() {
        return super.getFrame();
    }

    
    @Override
    public void init() {
        PropertiesManager.setToolName(PROGRAM_NAME);
        // Sets FORSTAFF only when the ggek system property equals the given value; the extra
        // resource list below is loaded only in that case.
        if (System.getProperty("ggek")!=null && System.getProperty("ggek").equals("FFATS"))
            KegFrame.FORSTAFF=true;
        super.init();
        if (KegFrame.FORSTAFF)
            ResourceUtil.loadResources(this,"/etc/docs/ResourcesForPro.txt");
    }
    
    public void exit() {
        System.exit(0);
    }

    public static void main(String[] argv){
        
        File input=null;
        File output=null;
        // Every argument is scanned, including the file names that follow --png. --version exits
        // at once with status 0 when it is reached, before any image is made.
        for (int i=0; i<argv.length; i++) {
            if (argv[i].equals("--png")) {
                // --png takes the next two arguments: an input file that must exist and an output
                // file that must not. If either is missing or fails its check, a message is
                // printed and the program exits with status 1; for example, "--png in.kcf out.png"
                // with out.png already present stops with "output file exist.".
                setPrintPngFileFlag(true);
                
                if(i+1 < argv.length){
                    input = new File(argv[i+1]);
                    if(input.exists() == false){
                        System.err.println("input file don't exist.");
                        System.exit(1);
                    }
                } else{
                    printHelp();
                    System.exit(1);
                }
                if(i+2 < argv.length){
                    output = new File(argv[i+2]);
                    if(output.exists() == true){
                        System.err.println("output file exist.");
                        System.exit(1);
                    }
                } else{
                    printHelp();
                    System.exit(1);
                }
            } else if (argv[i].equals("--version")) {
                aboutCUI();
                System.exit(0);
            }
        }
        
        //-pngモードの処理
        if(isPrintPngFileFlag()){
            // Set before any drawing so that rendering runs without a display.
            System.setProperty("java.awt.headless", "true");

            // 1:compound, 2:glycan
            int type = KegFrame.checkKCFFileType(input);
            
            boolean ret = false;
            if(type == 2){ 
                ret = KegDrawUtil.createPngfileFromGlycanfile(input, output);
            } else if(type == 1){
                ret = KegDrawUtil.createPngfileFromCompoundfile(input, output);
            }
            // A file type other than 1 or 2 leaves ret false and ends here with status 1, as does
            // a failed image write.
            if(!ret){
                //エラー処理
                System.err.println("It failed in image generation.");
                System.exit(1);
            }
            System.exit(0);
            
        } else{
            new KegDraw(argv);
        }

    }



    /**
     * Writes the program version and the build dates of the framework and both panels to standard
     * error.
     */
    private static void aboutCUI(){
        System.err.println(KegDraw.PROGRAM_NAME + " version " + KegDraw.VERSION_STRING);
        
        // バージョン情報とビルド日
        System.err.println("  inner version:");
        System.err.println("  \tFramework      :" + KegDraw.buildDate);
        System.err.println("  \tCompound Panel :" + CompoundInterface.buildDate);
        System.err.println("  \tGlycan   Panel :" + GlycanInterface.buildDate);
    }

    public static void printHelp(){
        System.err.println("Usage:");
        System.err.println("\t--version");
        System.err.println("\t show version information.");
        System.err.println("\t--png [INPUTFILE] [OUTPUTFILE]");
        System.err.println("\t read INPUTFILE and write image data to OUTPUTFILE.");
        System.err.println("\t--find [C or D or G number]");
        System.err.println("\t ");
        System.err.println("\tcompund");
        System.err.println("\t open Compound Panel.");
        System.err.println("\tglycan");
        System.err.println("\t open Glycan Panel.");
        
    }
    
    //comandモード　設定値
    private static boolean printPngFileFlag = false;
    /**
     * Set only by main when --png is seen; it selects the image-generation branch in main.
     */
    public static boolean isPrintPngFileFlag(){         return printPngFileFlag;    }
    public static void setPrintPngFileFlag(boolean b){  printPngFileFlag = b;}

    @Override
    public void openFile(String filename) {
        if (drawFrame == null) {
            firstOpenFilename = filename;
        }
        else {
            drawFrame.openFile(filename);
            firstOpenFilename = null;
        }
    }
    
    @Override
    public void about() {
        // These hooks call drawFrame directly, so they rely on the constructor having finished.
        drawFrame.about();
    }
    
    @Override
    public void preferences() {
        drawFrame.preferences();
    }
    
    @Override
    public void quit() {
        // The frame's quit runs before the base class quit.
        drawFrame.quit();
        super.quit();
    }
}
