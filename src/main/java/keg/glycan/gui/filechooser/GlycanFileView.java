/*
 * Preview pane for a JFileChooser. On each change of the selected file it checks the file's KCF
 * type; for type 2 it reads the reaction into one reused GlycanCanvas, picks a display scale so
 * the drawing fits inside the margins, and centers it. paint draws that canvas through an
 * off-screen buffer, or a text notice for other types. A cleared selection or a directory paints
 * blank. paint relies on file, type and c as set by propertyChange.
 */
package keg.glycan.gui.filechooser;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.border.BevelBorder;

import keg.KegFrame;
import keg.glycan.Reaction;
import keg.glycan.gui.GlycanCanvas;
import keg.glycan.gui.GlycanPanel;

/**
 * 
 * <p>
 * DESCRIPTION: JFileChooser の附屬部品
 * </p>
 */
public class GlycanFileView extends javax.swing.JComponent 
    implements PropertyChangeListener{

    private final int MARGE = 20;  //余白部分のピクセル数
    File file;  //選択されてるファイル
    GlycanCanvas c;
    private int type;   //kcfファイルのタイプ

    /**
     * Constructor
     */
    GlycanFileView(GlycanFileChooser fc){
        setPreferredSize(new Dimension(400, 200));
        fc.addPropertyChangeListener(this);
        setBorder(new BevelBorder(BevelBorder.LOWERED));
        // One canvas serves every previewed file; each load replaces its container.
        c = new GlycanCanvas();
    }

    /**
     * JFileChooserのPropertyChangeListenerは 
     * SelectedFileChangedPropertyもフックしてくれるので
     * それを利用して選択ファイルを取得する
     */
    public void propertyChange(PropertyChangeEvent e){
        String prop = e.getPropertyName();

        if(JFileChooser.SELECTED_FILE_CHANGED_PROPERTY.equals(prop)){
            file = (File) e.getNewValue();
            if(file == null || file.isDirectory() ){
                file = null;
                repaint();
                return;
            }

            // Files are parsed only while the pane is showing; otherwise file changes but type and
            // the canvas keep the previous result.
            if(this.isShowing() && file != null && file.isFile()){
                type = KegFrame.checkKCFFileType(file);
                // Only type 2 is drawn; for any other type, paint shows a text notice.
                if (type == 2){
                    Reaction r = GlycanPanel.readFile(null, file);
                    if(r != null && c != null){

                    r.refine();
                    c.setConteiner(r);

                    //まず拡大率を推量して渡す
                    Dimension d = getPreferredSize();
                    // Drawing area inside a 20-pixel margin on each side: 400x200 gives 360x160.
                    int WW = d.width - (MARGE * 2);
                    int HH = d.height - (MARGE * 2);
                    int MARGE = 20;
                    int dvalue = 30;
                    c.setDispScale(dvalue);

                    // A 10x10 image supplies a Graphics so getBoundSize can measure without
                    // drawing on screen.
                    Image tmp_image = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
                    Graphics tmp_g = tmp_image.getGraphics();
                    Rectangle bound = c.getBoundSize(tmp_g, r);
                    // Moves the reaction by its measured offset, then measures again at scale 30.
                    r.moveInternal(-bound.x, bound.y, c.getDispscale());
                    bound = c.getBoundSize(tmp_g, r);
                    tmp_g = null;
                    tmp_image = null;

                    int w = bound.width;
                    int h = bound.height;
                    // Shrink ratio per axis, capped at 1, so a small drawing is not enlarged
                    // beyond scale 30.
                    double ratioW = (w > WW ? (double)WW / w : 1.0);
                    double ratioH = (h > HH ? (double)HH / h : 1.0);

                    // The smaller ratio keeps both axes inside the area; 2 is then subtracted and
                    // the result clamped to at least 1. For example, bounds of 720x100 give ratioW
                    // 0.5 and ratioH 1.0, so 30*0.5-2 = 13.
                    dvalue = (int)Math.round(dvalue * (ratioW < ratioH ? ratioW : ratioH));
                    dvalue = dvalue - 2;
                    dvalue = dvalue < 1 ? 1 : dvalue;

                    c.setDispScale(dvalue);

                    Image tmp_image1 = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
                    Graphics tmp_g1 = tmp_image1.getGraphics();
                    // Re-measures at the new scale and moves the reaction again before centering.
                    Rectangle bound1 = c.getBoundSize(tmp_g1, r);
                    bound1 = c.getBoundSize(tmp_g1, r);
                    r.moveInternal(-bound1.x, bound1.y, c.getDispscale());
                    bound1 = c.getBoundSize(tmp_g1, r);
                    tmp_g1 = null;
                    tmp_image1 = null;


                    // Centers the bounds in the full pane; a pane 400 wide with 300-pixel bounds
                    // gives dx 50.
                    int dx =  (d.width - bound1.width) / 2;
                    int dy =  (d.height - bound1.height) / 2;

                    r.moveInternal(dx, -dy, c.getDispscale());

                    Image image = new BufferedImage(d.width, d.height, BufferedImage.TYPE_INT_RGB);
                    Graphics g = image.getGraphics();
                    g.setColor(Color.white);
                    g.fillRect(0,0,WW,HH);
                    // Gives the canvas the WW x HH drawing area.
                    c.setVirtualScreen(WW, HH);
                    }
                }
                repaint();
            }
        }
    }

    /**
     * Draws into a fresh image of the component's size, then copies it in one drawImage call.
     */
    public void paint(Graphics og){
        //一度バッファに描いてから画面に転送する
        Image buffer = createImage(getWidth(), getHeight());
        
        Graphics g = buffer.getGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, getWidth(), getHeight());
        if( file != null){
            if(type != 2){
                g.setColor(Color.black);
                g.drawString("This is Compound File ?", 10,30);
            }else{
                if(c != null){
                    c.painting(g);
                }
            }
        }
        g.dispose();
        og.drawImage(buffer, 0, 0, this);
    }
}
