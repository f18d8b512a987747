package keg;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import keg.compound.DEBT;
import keg.compound.Reaction;
import keg.compound.gui.CompoundCanvas;
import keg.compound.gui.CompoundPanel;
import keg.glycan.gui.GlycanCanvas;
import keg.glycan.gui.GlycanPanel;

/**
 * Renders compound or glycan structures to images without showing a window. The --png mode in
 * KegDraw uses it.
 */
public class KegDrawUtil {
    
    /**
     * Compound化合物の文字列形式ファイルからイメージを生成して返す
     *
     * @param compoundstring Compound化合物の文字列形式ファイルのテキスト部分
     * @return 化合物文字列から生成したイメージ
     */
    public static Image getImageFromCompoundstring(String compoundstring){
        // CompoundDraw.iniの初期化
        DEBT.init("CompoundDraw", "CompoundDraw.ini");

        // Reaction を生成(データを読み込む)
        Reaction r = CompoundPanel.readStructure(compoundstring);

        // イメージに変換する
        Image image = compound2image(r);

        return image;
    }


    
    /**
     * Compound化合物のファイルからイメージを生成し、PNGファイルに書き出す
     *
     * @param input Compound化合物のファイル
     * @param output 書き出すPNGファイル
     * @return 書き出しに成功したかどうか
     */
    public static boolean createPngfileFromCompoundfile(File input, File output){
        // CompoundDraw.iniの初期化
        DEBT.init("CompoundDraw", "CompoundDraw.ini");

        // Reaction を生成(データを読み込む)
        Reaction r = CompoundPanel.readFile(null, input);
        boolean ret = false;

        // イメージに変換する
        Image image = compound2image(r);

        // PNGファイルに書き込む
        try {
            // The cast holds because compound2image returns a BufferedImage. ImageIO returns false
            // when no PNG writer fits. An IOException is printed and also leaves ret false, which
            // makes the caller exit with status 1.
            ret = ImageIO.write((RenderedImage)image, "png", output);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Glycan化合物の文字列形式ファイルからイメージを生成して返す
     *
     * @param glycanstring Glycan化合物の文字列形式ファイルのテキスト部分
     * @return 化合物文字列から生成したイメージ
     */
    public static Image getImageFromGlycanstring(String glycanstring){
        // GlycanDraw.iniの初期化
        keg.glycan.DEBT.init("GlycanDraw", "GlycanDraw.ini");

        // Reaction を生成(データを読み込む)
        keg.glycan.Reaction r = GlycanPanel.readStructure(glycanstring);

        // イメージに変換する
        Image image = glycan2image(r);

        return image;
    }

    
    /**
     * Glycan化合物のファイルからイメージを生成し、PNGファイルに書き出す
     *
     * @param input Glycan化合物のファイル
     * @param output 書き出すPNGファイル
     * @return 書き出しに成功したかどうか
     */
    public static boolean createPngfileFromGlycanfile(File input, File output){
        // GlycanDraw.iniの初期化
        keg.glycan.DEBT.init("GlycanDraw", "GlycanDraw.ini");

        // Reaction を生成(データを読み込む)
        keg.glycan.Reaction r = GlycanPanel.readFile(null, input);
        boolean ret = false;

        // イメージに変換する
        Image image = glycan2image(r);

        // PNGファイルに書き込む
        try {
            ret = ImageIO.write((RenderedImage)image, "png", output);
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        return ret;
    }

    /**
     * glycanグラフのデータからimageを作成する。
     * keg.glycan.Reactionを受け取り、表示用に初期化する。
     * グリッドのサイズは GlycanDraw.ini の GRID_SPACING を使う。
     *
     * @param r glycanの表示用パラメータの初期化が完了していないReaction。
     * @return glycanグラフを表示したImage。
     */
    @SuppressWarnings("deprecation")
    public static Image glycan2image(keg.glycan.Reaction r){
        // GlycanCanvas の初期化
        GlycanCanvas c = new GlycanCanvas();

        // Reactionを渡す
        r.refine();
        c.setConteiner(r);
        
        final int MARGE = 10;

        // グリッドpxのサイズを指定する
        int dvalue = Integer.parseInt(keg.glycan.DEBT.pref.get("GRID_SPACING"));
        c.setDispScale(dvalue);
        // A throwaway 10x10 image supplies a Graphics for measuring, since the final size is
        // unknown until the bounds are known.
        Image tmp_image = new BufferedImage(10,10,BufferedImage.TYPE_INT_RGB);
        Graphics tmp_g = tmp_image.getGraphics();
        // 位置を合わせる
        Rectangle bound = c.getBoundSize(tmp_g, r);
        // Shifts the drawing so its left edge lands at MARGE. For example, bound.x = -35 gives a
        // shift of 45 and a new x of 10.
        r.moveInternal(-bound.x+MARGE, -(-bound.y + MARGE), c.getDispscale());
        // Measured again because the shift changed the bounds.
        bound = c.getBoundSize(tmp_g, r);
        tmp_g=null;
        tmp_image=null;

        // Adding MARGE past the right and bottom edges gives equal margins. For example, x=10 and
        // width 200 make w=220.
        int w = bound.x + bound.width + MARGE;
        int h = bound.y + bound.height + MARGE;

        // 表示範囲が整ったので画像を生成する。
        Image image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        // バックグランドを白で塗りつぶす。
        Graphics g = image.getGraphics();
        // A new TYPE_INT_RGB image starts with all-zero pixels, which is black, so it is painted
        // white first.
        g.setColor(Color.white);
        g.fillRect(0,0,w,h);
        // Canvを設定する。
        c.setVirtualScreen(w,h);
        
        // 描画イベントを発行する。
        c.painting(g);
        // 描画オブジェクトは必要ないので破棄する。
        c.dipose(); 
        c = null;
        g = null;

        return image;
    }
    
    /**
     * Compoundグラフのデータからimageを作成する。
     * keg.compound.Reactionを受け取り、表示用に初期化する。
     *
     * @param r compoundの表示用パラメータの初期化が完了していないReaction。
     * @return compoundグラフを表示したImage。
     */
    @SuppressWarnings("deprecation")
    public static Image compound2image(Reaction r){
        // CompoundCanvas の初期化
        CompoundCanvas c = new CompoundCanvas();

        // Reactionを渡す
        r.refine();
        // File y points up; opening a file in the panel turns it over (arrangesHorizontally), so
        // the picture is the same way up as the canvas shows it.
        CompoundPanel.setAbsoluteCoord(r, false, 1.0);
        c.setConteiner(r);
        
        // 水素の描画設定
        r.calcImplicitHydrogen();
        // The hydrogen and double-bond steps run before measuring, so whatever they add falls
        // inside the measured bounds.
        r.decisideHydrogenDraw();
        c.editmode.hydrogen_draw = true;
        r.setDBond();
        
        // A zero margin crops the compound image tightly, unlike the 10 px glycan margin. The
        // scale is the panel's, FIXED_LENGTH / COORDINATE_LENGTH, so bonds have the canvas length.
        final int MARGE = 0;
        c.setDispScale(Double.parseDouble(DEBT.pref.get("FIXED_LENGTH")) / Double.parseDouble(DEBT.pref.get("COORDINATE_LENGTH")));
        Image tmp_image = new BufferedImage(10,10,BufferedImage.TYPE_INT_RGB);
        Graphics tmp_g = tmp_image.getGraphics();
        // 位置を合わせる
        Rectangle bound = c.getBoundSize(tmp_g, r);
        // Moves the left and top edges to 0, so w and h are exactly the drawing's extent.
        r.moveInternal(-bound.x+MARGE, -bound.y+MARGE, c.getDispscale());
        bound = c.getBoundSize(tmp_g, r);
        tmp_g=null;
        tmp_image=null;

        int w = bound.x + bound.width + MARGE;
        int h = bound.y + bound.height + MARGE;

        // 表示範囲が整ったので画像を生成する。
        Image image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        // バックグランドを白で塗りつぶす。
        Graphics g = image.getGraphics();
        g.setColor(Color.white);
        g.fillRect(0,0,w,h);
        
        // 描画イベントを発行する。
        c.painting(g);

        // 描画オブジェクトは必要ないので破棄する。
        c.dispose(); 
        c = null;
        g = null;

        return image;
    }
    
    
}
