/*
 * Models a pair of square brackets drawn around part of a chemical structure, together with a
 * label whose text decides the bracket type (MUL, MON, GEN or SRU). Model coordinates for the left
 * bracket (b1*), the right bracket (b2*) and the label (lx, ly) are the stored state.
 * recalcCoordinate turns them into pixel points using the inherited display origin and a scale,
 * and getRect, DX and DY read those points. Both constructors rely on setCoordinate filling the
 * left bracket on its first call and the right bracket on its second. The three-line KCF BRACKET
 * block is parsed in the constructor and written back by toKCFStrings with Y negated. Bonds
 * crossing each bracket are tracked by confirm_Bond, and computeParentMol derives the enclosing
 * molecules from them.
 */
package keg.compound;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.StringTokenizer;
import java.util.Vector;

import keg.common.exception.IllegalFormatException;
import keg.common.math.VecMath2D;
import keg.common.math.Vector2D;
import keg.common.util.DEBTutil;

public class Bracket extends ChemObject
{
    // ----------- Bracketクラスのデータメンバ -----------
    private String label = "n";	// ラベル
    /**
     * Label size in pixels, set through setSize; getBracketLabelMarkArea raises each value below
     * 10 to 10.
     */
    private int	width, height;	// size

    // 対応する Reaction.
    private Reaction reaction = null;

    // 再計算の必要性. (true:必要, false:不要)
    private boolean recalc = true;

    // 左の大括弧の(x1,y1)-(x2,y2)の座標
    public double b1x1, b1y1, b1x2, b1y2;
    // 右の大括弧の(x1,y1)-(x2,y2)の座標
    public double b2x1, b2y1, b2x2, b2y2;
    // ラベルの座標
    public double lx, ly;
    // 座標を設置した数（1つ目の大括弧は1となる）
    public int setSDI = 0;

    // --- 表示用座標 ---
    // 左の大括弧の端点 1～4
    private int c1x1, c1y1, c1x2, c1y2, c1x3, c1y3, c1x4, c1y4;
    // 右の大括弧の端点 1～4
    private int c2x1, c2y1, c2x2, c2y2, c2x3, c2y3, c2x4, c2y4;
    // ラベルの表示座標
    private int ldx, ldy;
    /**
     * Bounding box in pixels of the four main endpoints. Tick ends and the label are not included.
     * It is rebuilt by recalcCoordinate and stays null until the first recalculation.
     */
    private Rectangle rect = null;
    // 色 (col0:ラベル, col1:左の大括弧, col2:右の大括弧)
    public Color col0 = null;
    /**
     * A null colour means toKCFStrings writes no "#rrggbb" token for that line. col1 belongs to
     * the left bracket and col2 to the right one.
     */
    public Color col1 = null;
    public Color col2 = null;

    // --------------- Bracketクラスのコンストラクタ -----------------
    // デフォルトコンストラクタ
    public Bracket()
    {
        super();
    }

    // 3点から生成するコンストラクタ
    public Bracket(Reaction reaction, Vector2D v1, Vector2D v2, Vector2D v3)
    {
        super();
        this.reaction = reaction;

        // The left bracket is vertical at v1.x and runs from v2.y to v1.y; the right bracket is at
        // v2.x and runs from v1.y to v2.y. Example: with v1=(0,-1) and v2=(4,-3), the calls are
        // (0,-3,0,-1) and (4,-1,4,-3), and both already satisfy the negative-y ordering rules of
        // setCoordinate.
        setCoordinate(v1.x, v2.y, v1.x, v1.y);
        setCoordinate(v2.x, v1.y, v2.x, v2.y);
        // The label point is taken from v3, but the first recalculation overwrites lx and ly with
        // a position snapped to the right-hand bracket.
        lx = v3.x;
        ly = v3.y;
    }

    // KCF の BRACKET ブロック3行から生成するコンストラクタ
    public Bracket(Reaction reaction, String line1, String line2, String line3) throws IllegalFormatException
    {
        super();
        this.reaction = reaction;
        // The first 12 characters are the keyword column ("BRACKET" plus padding, or 12 spaces),
        // so a shorter line has no fields to tokenize.
        if (line1.length() < 13) throw new IllegalFormatException("Format error in BRACKET Block.");
        // 1行目 BRACKET     1   -0.5000   -3.8970    1.7530   -3.8970
        StringTokenizer st = new StringTokenizer(line1.substring(12));
        String num = st.nextToken();
        if (num.startsWith("-")) select();
        try
        {
            String wstr = st.nextToken();
            // The four numbers are x1, y1, x2, y2 of the left bracket. They are stored as read,
            // without the sign flip that toKCFStrings applies on output.
            Double d = new Double(wstr.trim());
            double x1 = d.doubleValue();
            wstr = st.nextToken();
            d = new Double(wstr.trim());
            double y1 = d.doubleValue();
            wstr = st.nextToken();
            d = new Double(wstr.trim());
            double x2 = d.doubleValue();
            wstr = st.nextToken();
            d = new Double(wstr.trim());
            double y2 = d.doubleValue();
            setCoordinate(x1, y1, x2, y2);
            if (st.hasMoreTokens())
            {
                wstr = st.nextToken();
                if (wstr.startsWith("#"))
                {
                    // The optional token "#rrggbb" is parsed as six hex digits into a packed RGB
                    // int for the Color constructor.
                    col1 = new Color(Integer.valueOf(wstr.substring(1, 7), 16));
                }
            }
        } catch (NumberFormatException noe)
        {
            System.out.println(line1);
            throw new IllegalFormatException("Format error in BRACKET Block.");
        }
        // 2行目
        if (line2.length() < 13) throw new IllegalFormatException("Format error in BRACKET Block.");
        st = new StringTokenizer(line2.substring(12));
        String wstr = st.nextToken();
        // The sequence number must match the first line's, otherwise the block is rejected.
        if (!num.equals(wstr)) throw new IllegalFormatException("Format error in BRACKET block.");
        try
        {
            wstr = st.nextToken();
            Double d = new Double(wstr.trim());
            double x1 = d.doubleValue();
            wstr = st.nextToken();
            d = new Double(wstr.trim());
            double y1 = d.doubleValue();
            wstr = st.nextToken();
            d = new Double(wstr.trim());
            double x2 = d.doubleValue();
            wstr = st.nextToken();
            d = new Double(wstr.trim());
            double y2 = d.doubleValue();
            // This is the second setCoordinate call, so these values land in the right bracket
            // (b2*).
            setCoordinate(x1, y1, x2, y2);
            if (st.hasMoreTokens())
            {
                wstr = st.nextToken();
                if (wstr.startsWith("#"))
                {
                    col2 = new Color(Integer.valueOf(wstr.substring(1, 7), 16));
                }
            }
        } catch (NumberFormatException noe)
        {
            System.out.println(line2);
            throw new IllegalFormatException("Format error in BRACKET Block.");
        }

        // 3行目
        if (line3.length() < 13) throw new IllegalFormatException("Format error in BRACKET Block.");
        st = new StringTokenizer(line3.substring(12));
        wstr = st.nextToken();
        if (!num.equals(wstr)) throw new IllegalFormatException("Format error in BRACKET block.");
        try
        {
            wstr = st.nextToken();
            Double d = new Double(wstr.trim());
            lx = d.doubleValue();
            wstr = st.nextToken();
            d = new Double(wstr.trim());
            ly = d.doubleValue();
            // Only one token after the label coordinates is examined. A '#' token is read as the
            // label colour; anything else becomes the label through setLabel. If no token is
            // present, the label stays "n" and the type stays SRU.
            if (st.hasMoreTokens())
            {
                wstr = st.nextToken();
                if (wstr.startsWith("#"))
                {
                    col0 = new Color(Integer.valueOf(wstr.substring(1, 7), 16));
                }
                else
                {
                    setLabel(wstr);
                }
            }
        } catch (NumberFormatException e)
        {
            System.out.println(line3);
            throw new IllegalFormatException("Format error in BRACKET Block.");
        }

    }


    /**
     * 二点を指定して、大括弧の座標を登録する
     * 1回目の呼び出しは左、2回目は右の大括弧となる。
     * 両点のy座標が負のとき、1回目は y1 <= y2、2回目は y1 >= y2 となるよう入れ替える
     * @param x1,y1,x2,y2 大括弧を構成する点の座標
     */
    public void setCoordinate(double x1, double y1, double x2, double y2)
    {
        // The counter decides which bracket the call fills. A third or later call still increments
        // it but stores nothing.
        setSDI++; // 座標を設置した数
        // Example: a first call with y1=-1 and y2=-3 is swapped to y1=-3 and y2=-1. A second call
        // with the same values is left as is, because y1 >= y2 already. If either y is zero or
        // positive, no swap happens.
        if (y1 < 0 && y2 < 0)
        { // マイナスの座標指定のときのみ考える
            if (setSDI == 1)
            {
                if (y1 > y2)
                {
                    double tmp = y2;
                    y2 = y1;
                    y1 = tmp;
                }
            }
            else
            {
                if (y1 < y2)
                {
                    double tmp = y2;
                    y2 = y1;
                    y1 = tmp;
                }
            }
        }
        switch (setSDI)
        {
            case 1 : // 左の大括弧の座標
                b1x1 = x1;
            b1x2 = x2;
            b1y1 = y1;
            b1y2 = y2;
            break;
            case 2 : // 右の大括弧の座標
                b2x1 = x1;
            b2y1 = y1;
            b2x2 = x2;
            b2y2 = y2;
            break;
            default:
                break;
        }
    }

    /**
     * ラベルを設定し、ラベルからタイプを決める
     * 数値ならMUL, "MON"ならMON, 空ならGEN, それ以外はSRUとする
     * @param label ラベル
     */
    public void setLabel(String label)
    {
        // The label is trimmed before classification, so " 3 " is stored as "3" and counts as a
        // number.
        this.label = label.trim();
        try
        { // 繰り返し量が定数か否か
            // Any int-parseable label, including "-2", makes the type MUL. Values outside the int
            // range fall through to the other cases.
            Integer.parseInt(getLabel());
            setType(TYPE_MUL);
        } catch (Exception e)
        {
            // The match is case-insensitive, so "Mon" or "MON" is normalised to the lowercase
            // label "mon".
            if (this.label.toUpperCase().equals(TYPE_MON))
            {
                this.label = TYPE_MON.toLowerCase();
                setType(TYPE_MON);
            }
            else if (this.label.length() == 0)
            {
                this.label = "";
                setType(TYPE_GEN);
            }
            else
            {
                setType(TYPE_SRU);
            }
        }
    }

    /**
     * ラベルを返す
     * @return label
     */
    public String getLabel()
    {
        return label;
    }

    /**
     * ラベルの幅と高さを登録する
     * @param d 幅と高さ
     */
    public void setSize(Dimension d)
    {
        width = d.width;
        height = d.height;
    }

    /**
     * ラベルの幅と高さを返す
     * @return Dimension 幅と高さ
     */
    public Dimension size()
    {
        // A new Dimension is built on every call, so callers cannot change width or height through
        // it.
        return new Dimension(width, height);
    }

    /**
     * Reactionを設定する
     */
    public void setReaction(Reaction reaction)
    {
        this.reaction = reaction;
    }

    /**
     * Reactionを返す
     */
    public Reaction getReaction()
    {
        return reaction;
    }

    /**
     * 再計算の必要性を設定する
     */
    public void setRecalc(boolean recalc)
    {
        this.recalc = recalc;
    }

    /**
     * 表示原点を設定する
     * @param d 原点のx座標とy座標（pixel）
     */
    public void set0point(Dimension d)
    {
        // The origin is only stored and recalc is not set. getRect may therefore keep returning
        // the rectangle computed for the old origin until some other change marks it, while DX and
        // DY always recalculate.
        displayX = d.width;
        displayY = d.height;
    }

    /**
    * 表示原点を設定する
    * @param x,y 原点のx座標とy座標（pixel）
    */
    public void set0point(int x, int y)
    {
        displayX = x;
        displayY = y;
    }

    /**
     * 表示原点を返す
     * @return Dimension 原点のx座標とy座標
     */
    public Dimension get0point()
    {
        return new Dimension(displayX, displayY);
    }

    /**
    * 表示原点を設定し直し、その分だけ座標を移動する
    * @param Dimension newpoint 指定したい原点のx座標とy座標
    * @param double scale 表示倍率
    */
    public void reset0point(Dimension newpoint, double scale)
    {
        // Both the x shift and the y shift are old minus new origin. moveInternal
        // then divides both by scale: moving displayX from 100 to 80 at scale 2 adds 10 to every
        // model x.
        int movex = displayX - newpoint.width;
        int movey = displayY - newpoint.height;
        // moveInternal sets recalc, so the next getRect rebuilds its pixel points with the new
        // origin stored on the following line.
        moveInternal(movex, movey, scale);
        set0point(newpoint);
    }

    /**
    * Bracket矩形領域を返す
    * @param double scale 表示倍率
    * @return Rectangle Bracket矩形領域
    */
    public Rectangle getRect(double scale)
    {
        // Recalculation is lazy here: it runs only when a change has set recalc. The returned
        // Rectangle is the stored field itself, not a copy.
        if (recalc) recalcCoordinate(scale);
        return rect;
    }

    /**
    * 側(0:ラベル、1:左の大括弧、2:右の大括弧)、位置(0:ラベル、1～4:それぞれの端点)の表示座標(pixel)のX座標を返す
    * @param double scale 表示倍率
    * @param int side,pos 側と位置
    */
    public int DX(double scale, int side, int pos)
    {
        // Every call recalculates all pixel points, whatever the recalc flag says. Edits made by
        // move() are therefore replaced by values derived from the model coordinates.
        recalcCoordinate(scale);
        // The key is side*10+pos. Example: side 2, pos 3 gives 23 and returns c2x3; side 0, pos 0
        // returns the label x. Unlisted pairs such as (1,0) or (0,2) return 0.
        switch ((side * 10) + pos)
        {
            case 0:
                return ldx;
            case 11:
                return c1x1;
            case 12:
                return c1x2;
            case 13:
                return c1x3;
            case 14:
                return c1x4;
            case 21:
                return c2x1;
            case 22:
                return c2x2;
            case 23:
                return c2x3;
            case 24:
                return c2x4;
            default:
                return 0;
        }
    }

    /**
    * 側(0:ラベル、1:左の大括弧、2:右の大括弧)、位置(0:ラベル、1～4:それぞれの端点)の表示座標(pixel)のY座標を返す
    * @param double scale 表示倍率
    * @param int side,pos 側と位置
    */
    public int DY(double scale, int side, int pos)
    {
        // X座標を参照
        recalcCoordinate(scale);
        // DY uses the same side*10+pos key as DX, with the same fallback of 0 for unlisted pairs.
        switch ((side * 10) + pos)
        {
            case 0:
                return ldy;
            case 11:
                return c1y1;
            case 12:
                return c1y2;
            case 13:
                return c1y3;
            case 14:
                return c1y4;
            case 21:
                return c2y1;
            case 22:
                return c2y2;
            case 23:
                return c2y3;
            case 24:
                return c2y4;
            default:
                return 0;
        }
    }

    // 何もしない
    private void recalcCoordinateSub(double scale)
    {
        double dx1 = 0;
        double dy2 = 0;
        double dy1 = 0;
    }

    /**
     * Endpoints 1 and 4 of each bracket come from displayX + (int)(model * scale), truncated
     * toward zero. Example: displayX 100, b1x1 -0.5 and scale 30 give 100 + (-15) = 85. Endpoints
     * 2 and 3 are tick ends offset from them. The label is then placed in pixels and converted
     * back into lx and ly.
     */
    private void recalcCoordinate(double scale)
    {
        recalcCoordinateSub(scale);
        // Offsets stay 0 when a bracket is shorter than 0.1 model units, so its tick ends coincide
        // with its endpoints.
        int diffx = 0, diffy = 0; // 大括弧の端を描くためのオフセット

        // 左の大括弧 端点1
        c1x1 = displayX + (int)(b1x1 * scale);
        c1y1 = displayY + (int)(b1y1 * scale);
        // 左の大括弧 端点4
        c1x4 = displayX + (int)(b1x2 * scale);
        c1y4 = displayY + (int)(b1y2 * scale);
        // 右の大括弧 端点1
        c2x1 = displayX + (int)(b2x1 * scale);
        c2y1 = displayY + (int)(b2y1 * scale);
        // 右の大括弧 端点4
        c2x4 = displayX + (int)(b2x2 * scale);
        c2y4 = displayY + (int)(b2y2 * scale);

        // ラベルの表示位置
        int x = ldx, y = ldy;
        // 右側にある大括弧の下側の端点を基準にラベル表示位置を決める
        if (c1x1 < c2x1)
        {
            // The bracket whose endpoint 1 has the larger pixel x holds the label. At equal x the
            // left bracket is used. The label anchor is whichever of that bracket's endpoints 1
            // and 4 has the larger pixel y.
            if (c2y1 < c2y4)
            {
                x = c2x4;
                y = c2y4;
            }
            else
            {
                x = c2x1;
                y = c2y1;
            }
            // For a horizontal bracket the label goes 19 pixels below the anchor. For a vertical
            // one it goes 7 pixels to the right. For a slanted one it goes 7 pixels right, plus 19
            // down when the tick end lies right of and below endpoint 1.
            if (c2y1 == c2y4)
            { // 水平線の場合
                ldx = x;
                ldy = (y + 19);
            }
            else if (c2x1 == c2x4)
            { // 垂直線の場合
                ldx = (x + 7);
                ldy = y;
            }
            else
            { // 斜線の場合
                ldx = (x + 7);
                if (c2x2 > c2x1 && c2y2 > c2y1)
                {
                    ldy = (y + 19);
                }
                else
                {
                    ldy = y;
                }
            }
        }
        else
        {
            if (c1y1 < c1y4)
            {
                x = c1x4;
                y = c1y4;
            }
            else
            {
                x = c1x1;
                y = c1y1;
            }
            if (c1y1 == c1y4)
            { // 水平線の場合
                ldx = x;
                ldy = (y + 19);
            }
            else if (c1x1 == c1x4)
            { // 垂直線の場合
                ldx = (x + 7);
                ldy = y;
            }
            else
            { // 斜線の場合
                ldx = (x + 7);
                if (c1x2 > c1x1 && c1y2 > c1y1)
                {
                    ldy = (y + 19);
                }
                else
                {
                    ldy = y;
                }
            }
        }

        // ラベルの表示座標をモデル座標へ戻す
        lx = (ldx - displayX) / scale;
        ly = (ldy - displayY) / scale;

        // 左の大括弧の端の向き
        int inv_x = 1;
        int inv_y = 1;
        // The signs choose which side of the line the ticks point to. Example: a vertical left
        // bracket drawn downward (c1x1 == c1x4, c1y1 < c1y4) gets -1,-1. With diffx 5 this gives
        // c1x2 = c1x1 + 5, so its ticks sit 5 pixels to the right of the line.
        if (c1x1 < c1x4)
        {
            inv_x = -1;
            inv_y = -1;
            if (c1y1 > c1y4)
            {
                inv_x = 1;
            }
        }
        else if (c1x1 <= c1x4 && c1y1 < c1y4)
        {
            inv_x = -1;
            inv_y = -1;
        }
        // 大括弧に垂直な長さ5のオフセットを求める
        Vector2D v = new Vector2D(b1x2 - b1x1, b1y2 - b1y1);
        double len = v.length();
        // The 0.1 floor avoids dividing by a near-zero length when both endpoints nearly coincide.
        if (len >= 0.1)
        {
            diffx = (int)Math.abs((b1y2 - b1y1) / len * 5);
            diffy = (int)Math.abs((b1x2 - b1x1) / len * 5);
        }
        c1x2 = c1x1 - (diffx * inv_x);
        c1y2 = c1y1 + (diffy * inv_y);
        c1x3 = c1x4 - (diffx * inv_x);
        c1y3 = c1y4 + (diffy * inv_y);

        // 右の大括弧の端の向き
        int inv_x1 = 1;
        int inv_y1 = 1;
        // The right bracket defaults to +1,+1. Example: a vertical right bracket whose endpoint 1
        // is at or below endpoint 4 (c2y1 >= c2y4) gets -1,-1, so c2x2 = c2x1 - diffx and its
        // ticks sit to the left of the line.
        if (c2x1 >= c2x4)
        {
            if (c2x1 > c2x4)
            {
                inv_x1 = -1;
                inv_y1 = -1;
                if (c2y1 < c2y4)
                {
                    inv_x1 = 1;
                }
            }
            else
            {
                if (c2y1 >= c2y4)
                {
                    inv_x1 = -1;
                    inv_y1 = -1;
                }
            }
        }

        // The offsets are cleared so that a right bracket shorter than 0.1 does not reuse the left
        // bracket's offsets.
        diffx = diffy = 0;
        v = new Vector2D(b2x2 - b2x1, b2y2 - b2y1);
        len = v.length();
        if (len >= 0.1)
        {
            diffx = (int)Math.abs((b2y2 - b2y1) / len * 5);
            diffy = (int)Math.abs((b2x2 - b2x1) / len * 5);
        }
        c2x2 = c2x1 + (diffx * inv_x1);
        c2y2 = c2y1 - (diffy * inv_y1);
        c2x3 = c2x4 + (diffx * inv_x1);
        c2y3 = c2y4 - (diffy * inv_y1);

        // Only endpoints 1 and 4 of both brackets are used, so the rectangle can be narrower than
        // the drawn ticks. Four points on one horizontal line give height 0.
        int minx = c1x1;
        int miny = c1y1;
        int maxx = minx;
        int maxy = miny;
        if (c1x4 < minx) minx = c1x4;
        if (c1x4 > maxx) maxx = c1x4;
        if (c1y4 < miny) miny = c1y4;
        if (c1y4 > maxy) maxy = c1y4;
        if (c2x1 < minx) minx = c2x1;
        if (c2x1 > maxx) maxx = c2x1;
        if (c2y1 < miny) miny = c2y1;
        if (c2y1 > maxy) maxy = c2y1;
        if (c2x4 < minx) minx = c2x4;
        if (c2x4 > maxx) maxx = c2x4;
        if (c2y4 < miny) miny = c2y4;
        if (c2y4 > maxy) maxy = c2y4;
        rect = new Rectangle(minx, miny, maxx - minx, maxy - miny);
        // Clearing the flag lets getRect reuse this result until a geometry change sets it again.
        recalc = false;
    }

    /**
    * 大括弧の座標を並行移動させる
    * @param int dx,dy X座標、Y座標の移動量(pixel)
    * @param double scale 表示倍率
    */
    public void moveInternal(int dx, int dy, double scale)
    {
        // Pixel deltas become model deltas by dividing by scale. Example: dx 15 at scale 30 adds
        // 0.5 to every x. lx and ly are not shifted here because the next recalculation re-derives
        // them.
        double diff = dx / scale;
        b1x1 = b1x1 + diff;
        b1x2 = b1x2 + diff;
        b2x1 = b2x1 + diff;
        b2x2 = b2x2 + diff;
        diff = dy / scale;
        b1y1 = b1y1 + diff;
        b1y2 = b1y2 + diff;
        b2y1 = b2y1 + diff;
        b2y2 = b2y2 + diff;
        recalc = true;
    }

    /**
    * 選択状態に応じて大括弧の座標を並行移動させる
    * 右の大括弧を移動するときはラベルも移動する
    * @param int dx,dy X座標、Y座標の移動量(pixel)
    * @param double scale 表示倍率
    */
    public void moveInternaldependSelected(int dx, int dy, double scale)
    {
        double diffx = dx / scale;
        double diffy = dy / scale;
        // selectAll starts true, so both brackets move until a select or unselect call changes it.
        // With selectSide -1 and selectAll false, nothing moves, but recalc is still set.
        if (this.isSelectAll() || this.getSelectSide() == 1)
        {
            b1x1 = b1x1 + diffx;
            b1x2 = b1x2 + diffx;
            b1y1 = b1y1 + diffy;
            b1y2 = b1y2 + diffy;
        }
        if (this.isSelectAll() || this.getSelectSide() == 2)
        {
            b2x1 = b2x1 + diffx;
            b2x2 = b2x2 + diffx;
            b2y1 = b2y1 + diffy;
            b2y2 = b2y2 + diffy;
            // The label follows the right bracket. The next recalculation still snaps it back to
            // the right-hand bracket's anchor.
            lx = lx + diffx;
            ly = ly + diffy;
        }
        recalc = true;
    }

    /**
    * 表示座標(pixel)をそのまま移動する(Y座標は反転)
    * @param int dx,dy X座標、Y座標の移動量
    */
    @Override
    public void move(int dx, int dy)
    {
        // The pixel points are shifted directly, with y moved opposite to dy. Because recalc is
        // set and DX, DY and getRect rebuild from the model coordinates, the shift lasts only
        // until the next recalculation.
        c1x1 = c1x1 + dx;
        c1x2 = c1x2 + dx;
        c1x3 = c1x3 + dx;
        c1x4 = c1x4 + dx;
        c2x1 = c2x1 + dx;
        c2x2 = c2x2 + dx;
        c2x3 = c2x3 + dx;
        c2x4 = c2x4 + dx;
        ldx = ldx + dx;

        c1y1 = c1y1 - dy;
        c1y2 = c1y2 - dy;
        c1y3 = c1y3 - dy;
        c1y4 = c1y4 - dy;
        c2y1 = c2y1 - dy;
        c2y2 = c2y2 - dy;
        c2y3 = c2y3 - dy;
        c2y4 = c2y4 - dy;
        ldy = ldy - dy;
        recalc = true;
    }

    /**
     * Bracket線をscaleを乗算することにより、拡大縮小する
     * @param double scale scale倍率
     */
    public void zoom(double scale)
    {
        // The scaling is about the model origin, not about the brackets. The label is not scaled
        // directly but is repositioned on recalculation.
        b1x1 = b1x1 * scale;
        b1y1 = b1y1 * scale;
        b1x2 = b1x2 * scale;
        b1y2 = b1y2 * scale;
        b2x1 = b2x1 * scale;
        b2y1 = b2y1 * scale;
        b2x2 = b2x2 * scale;
        b2y2 = b2y2 * scale;

        setRecalc(true);
    }

    /**
     * Bracketを表示座標(rx,ry)を基準に回転する
     * @param int rx,ry 基準座標のx座標とy座標
     * @param double angle 回転角度
     * @param double scale 表示倍率
     */
    public void rotate(int rx, int ry, double angle, double scale)
    {
        double x, y;
        double ox, oy, ct, st, x0, y0;

        // 基準座標をモデル座標へ変換
        ox = (rx - displayX) / scale;
        oy = (ry - displayY) / scale;

        // 基準点を中心として各端点の回転後の座標を計算
        ct = Math.cos(angle);
        st = Math.sin(angle);

        x0 = b1x1;
        y0 = b1y1;
        x = ct * (x0 - ox) - st * (y0 - oy) + ox;
        y = st * (x0 - ox) + ct * (y0 - oy) + oy;
        b1x1 = x;
        b1y1 = y;
        x0 = b1x2;
        y0 = b1y2;
        x = ct * (x0 - ox) - st * (y0 - oy) + ox;
        y = st * (x0 - ox) + ct * (y0 - oy) + oy;
        b1x2 = x;
        b1y2 = y;

        x0 = b2x1;
        y0 = b2y1;
        x = ct * (x0 - ox) - st * (y0 - oy) + ox;
        y = st * (x0 - ox) + ct * (y0 - oy) + oy;
        b2x1 = x;
        b2y1 = y;
        x0 = b2x2;
        y0 = b2y2;
        x = ct * (x0 - ox) - st * (y0 - oy) + ox;
        y = st * (x0 - ox) + ct * (y0 - oy) + oy;
        b2x2 = x;
        b2y2 = y;

        recalc = true;
    }

    /**
     * 選択状態に応じて大括弧を表示座標(rx,ry)を基準に回転する
     * @param int rx,ry 基準座標のx座標とy座標
     * @param double angle 回転角度
     * @param double scale 表示倍率
     */
    public void rotateDependSelected(int rx, int ry, double angle, double scale)
    {
        double x, y;
        double ox, oy, ct, st, x0, y0;

        // 基準座標をモデル座標へ変換
        ox = (rx - displayX) / scale;
        oy = (ry - displayY) / scale;

        // 基準点を中心として各端点の回転後の座標を計算
        ct = Math.cos(angle);
        st = Math.sin(angle);

        // The same selection rules as moveInternaldependSelected apply: both brackets when
        // selectAll is true, otherwise only the side in selectSide.
        if (this.isSelectAll() || this.getSelectSide() == 1)
        {
            x0 = b1x1;
            y0 = b1y1;
            x = ct * (x0 - ox) - st * (y0 - oy) + ox;
            y = st * (x0 - ox) + ct * (y0 - oy) + oy;
            b1x1 = x;
            b1y1 = y;

            x0 = b1x2;
            y0 = b1y2;
            x = ct * (x0 - ox) - st * (y0 - oy) + ox;
            y = st * (x0 - ox) + ct * (y0 - oy) + oy;
            b1x2 = x;
            b1y2 = y;
        }
        if (this.isSelectAll() || this.getSelectSide() == 2)
        {
            x0 = b2x1;
            y0 = b2y1;
            x = ct * (x0 - ox) - st * (y0 - oy) + ox;
            y = st * (x0 - ox) + ct * (y0 - oy) + oy;
            b2x1 = x;
            b2y1 = y;

            x0 = b2x2;
            y0 = b2y2;
            x = ct * (x0 - ox) - st * (y0 - oy) + ox;
            y = st * (x0 - ox) + ct * (y0 - oy) + oy;
            b2x2 = x;
            b2y2 = y;
        }

        recalc = true;
    }

    /**
     * 表示座標（dx,dy）の周囲に大括弧の線があるかどうかを調べる
     * @param int dx,dy 調べる表示座標
     * @param double dispscale 表示倍率
     * @param tolerance 近隣とみなす距離
     * @return 近い場合はこのBracket、それ以外はnullを返す
     */
    public Bracket nearBracket(int dx, int dy, double dispscale, int tolerance)
    {
        // Three segments per bracket are tested: endpoint 1 to tick 2, tick 2 to tick 3, and tick
        // 3 to endpoint 4. The direct 1 to 4 line is not tested. Every DX or DY call recalculates
        // all points, so a full miss costs 24 recalculations.
        if (VecMath2D.isNear(DX(dispscale, 1, 1), DY(dispscale, 1, 1), DX(dispscale, 1, 2),
                DY(dispscale, 1, 2), dx, dy, tolerance)) return this;
        if (VecMath2D.isNear(DX(dispscale, 1, 2), DY(dispscale, 1, 2), DX(dispscale, 1, 3),
                DY(dispscale, 1, 3), dx, dy, tolerance)) return this;
        if (VecMath2D.isNear(DX(dispscale, 1, 3), DY(dispscale, 1, 3), DX(dispscale, 1, 4),
                DY(dispscale, 1, 4), dx, dy, tolerance)) return this;
        if (VecMath2D.isNear(DX(dispscale, 2, 1), DY(dispscale, 2, 1), DX(dispscale, 2, 2),
                DY(dispscale, 2, 2), dx, dy, tolerance)) return this;
        if (VecMath2D.isNear(DX(dispscale, 2, 2), DY(dispscale, 2, 2), DX(dispscale, 2, 3),
                DY(dispscale, 2, 3), dx, dy, tolerance)) return this;
        if (VecMath2D.isNear(DX(dispscale, 2, 3), DY(dispscale, 2, 3), DX(dispscale, 2, 4),
                DY(dispscale, 2, 4), dx, dy, tolerance)) return this;
        return null;
    }

    // 座標がラベル領域の近くにあるかを判定する
    public Bracket nearBracketLabel(int dx, int dy, double dispscale, int tolerance)
    {
        // ラベル領域を tolerance だけ広げて判定する
        Rectangle rect = getBracketLabelMarkArea(dispscale);
        rect.x = rect.x - tolerance;
        rect.y = rect.y - tolerance;
        rect.width = rect.width + 2 * tolerance;
        rect.height = rect.height + 2 * tolerance;
        return rect.contains(dx, dy) ? this : null;
    }

    /**
     * ラベルの表示領域を返す(幅と高さは最小10)
     */
    public Rectangle getBracketLabelMarkArea(double dispscale)
    {
        int w, h;
        // ラベル幅
        w = (this.width > 10) ? this.width : 10;
        // ラベル高さ
        h = (this.height > 10) ? this.height : 10;
        int x, y;
        // 左上隅x座標
        x = this.DX(dispscale, 0, 0);
        // 左上隅y座標、ラベル表示位置から高さ分上
        y = this.DY(dispscale, 0, 0) - h;
        return new Rectangle(x, y, w, h);
    }

    /**
     * Bracket線を比率 rateX,rateYで拡大縮小する
     * @param int rx,ry 基準座標
     * @param double rateX,rateY X座標、Y座標の倍率
     * @param double scale 表示倍率
     */
    public void resize(int rx, int ry, double rateX, double rateY, double scale)
    {
        double x, y;
        double ox, oy;

        // 基準座標をモデル座標へ変換
        ox = (rx - displayX) / scale;
        oy = (ry - displayY) / scale;

        x = (b1x1 - ox) * rateX + ox;
        y = (b1y1 - oy) * rateY + oy;

        b1x1 = x;
        b1y1 = y;
        x = (b1x2 - ox) * rateX + ox;
        y = (b1y2 - oy) * rateY + oy;
        b1x2 = x;
        b1y2 = y;

        x = (b2x1 - ox) * rateX + ox;
        y = (b2y1 - oy) * rateY + oy;
        b2x1 = x;
        b2y1 = y;

        x = (b2x2 - ox) * rateX + ox;
        y = (b2y2 - oy) * rateY + oy;
        b2x2 = x;
        b2y2 = y;

        recalc = true;
    }


    /**
     * 選択状態に応じて大括弧を比率 rateX,rateYで拡大縮小する
     * @param int rx,ry 基準座標のx座標とy座標
     * @param double rateX,rateY X座標、Y座標の倍率
     * @param double scale 表示倍率
     */
    public void resizeDependSelected(int rx, int ry, double rateX, double rateY, double scale)
    {
        double x, y;
        double ox, oy;

        // 基準座標をモデル座標へ変換
        ox = (rx - displayX) / scale;
        oy = (ry - displayY) / scale;

        // As in the other DependSelected methods, only the selected side changes unless selectAll
        // is true.
        if (this.isSelectAll() || this.getSelectSide() == 1)
        {
            x = (b1x1 - ox) * rateX + ox;
            y = (b1y1 - oy) * rateY + oy;

            b1x1 = x;
            b1y1 = y;
            x = (b1x2 - ox) * rateX + ox;
            y = (b1y2 - oy) * rateY + oy;
            b1x2 = x;
            b1y2 = y;
        }

        if (this.isSelectAll() || this.getSelectSide() == 2)
        {
            x = (b2x1 - ox) * rateX + ox;
            y = (b2y1 - oy) * rateY + oy;
            b2x1 = x;
            b2y1 = y;

            x = (b2x2 - ox) * rateX + ox;
            y = (b2y2 - oy) * rateY + oy;
            b2x2 = x;
            b2y2 = y;
        }

        recalc = true;
    }

    /**
     * Bracketのクローンを生成する
     * @return Bracketのクローン
     */
    @Override
    public synchronized Object clone()
    {
        // The copy gets the label, the eight bracket coordinates and the display origin. The type
        // is re-derived by setLabel from the label. Colours, reaction, lx/ly, bonds, molecules,
        // sgroup, link numbers, selection state and connectivity are not copied. setSDI is 0 in
        // the copy, so a later setCoordinate call there fills the left bracket again.
        Bracket b = new Bracket();
        b.setLabel(label);
        b.b1x1 = b1x1;
        b.b1y1 = b1y1;
        b.b1x2 = b1x2;
        b.b1y2 = b1y2;
        b.b2x1 = b2x1;
        b.b2y1 = b2y1;
        b.b2x2 = b2x2;
        b.b2y2 = b2y2;
        b.displayX = displayX;
        b.displayY = displayY;
        return b;
    }

    // ------------ Bracket機能拡張のためのメソッド -------------

    // 左の大括弧と交差するBond
    Vector bonds1 = new Vector();
    // 右の大括弧と交差するBond
    Vector bonds2 = new Vector();
    /**
     * Holds the molecules registered through addMol, without duplicates; getMol casts its contents
     * to Molecule.
     */
    Vector molecules = new Vector();
    /**
     * Holds the objects added by addSgroup. hasOnlyOneMol treats the first element as an Atom.
     */
    private Vector sgroup = new Vector();

    /**
     * These are the type codes that setLabel derives from the label text and setType accepts.
     */
    public static final String TYPE_MUL = "MUL";
    public static final String TYPE_SRU = "SRU";
    public static final String TYPE_MON = "MON";
    public static final String TYPE_GEN = "GEN";

    /**
     * 結合が左右の大括弧と交差するかを調べ、交差する結合のリストを更新する
     * @return 左の大括弧と交差する場合はtrue
     */
    public boolean confirm_Bond(Bond bond)
    {
        boolean flag = false;
        Atom a1 = bond.getAtom1();
        Atom a2 = bond.getAtom2();
        // The atoms' x and y fields are compared with the bracket's model coordinates. Each side's
        // list gains the bond when it crosses and loses it when it no longer does, so repeated
        // calls keep the lists current. Only the left-side result is returned.
        if (isIntersect(a1.x, a1.y, a2.x, a2.y, b1x1, b1y1, b1x2, b1y2))
        {
            // 結合が左の大括弧と交差しているとき
            if (!bonds1.contains(bond)) bonds1.addElement(bond);
            flag = true;
        }
        if (!flag && bonds1.contains(bond)) bonds1.remove(bond);
        boolean flag2 = false;
        if (isIntersect(a1.x, a1.y, a2.x, a2.y, b2x1, b2y1, b2x2, b2y2))
        {
            // 結合が右の大括弧と交差しているとき
            if (!bonds2.contains(bond)) bonds2.addElement(bond);
            flag2 = true;
        }
        if (!flag2 && bonds2.contains(bond)) bonds2.remove(bond);
        return flag;
    }

    /**
     * 大括弧と交差する結合の分子を登録する。
     * 左右どちらの側でも交差結合が登録済みの分子に属さない場合、分子全体を囲んでいるとみなす。
     */
    public void computeParentMol()
    {
        // Example: the left side crosses a bond of molecule A and the right side a bond of
        // molecule B. The left loop registers A and ends with flag1 true; the right loop finds B
        // unregistered, so flag2 is false. Because flag1 is true, isWholeMol becomes false. When
        // no bonds cross at all, both flags stay false and isWholeMol becomes true.
        boolean flag1 = false;
        int i;
        for (i = 0; i < bonds1.size(); i++)
        {
            Bond b = (Bond)bonds1.elementAt(i);
            // Only the first bond seen while molecules is empty registers its molecule. Later
            // bonds stop the loop as soon as one belongs to an unregistered molecule.
            if (molecules.size() == 0)
            {
                this.addMol(b.getMol());
                flag1 = true;
            }
            else if (!molecules.contains(b.getMol()))
            {
                flag1 = false;
                break;
            }
            else
            {
                flag1 = true;
            }

        }
        // 右の大括弧も同様
        boolean flag2 = false;
        for (i = 0; i < bonds2.size(); i++)
        {
            Bond b = (Bond)bonds2.elementAt(i);
            if (molecules.size() == 0)
            {
                this.addMol(b.getMol());
                flag2 = true;
            }
            else if (!molecules.contains(b.getMol()))
            {
                flag2 = false;
                break;
            }
            else
            {
                flag2 = true;
            }
        }
        if (flag1 || flag2)
        {
            isWholeMol = false;
        }
        else
        {
            isWholeMol = true;
        }
    }

    // 2直線の交点を求める
    private static double[] calc_CrossPoint(double x0, double y0, double x1, double y1, double x2,
            double y2, double x3, double y3)
    {
        // The crossing point comes from the slope-intercept forms of both lines. If both lines are
        // vertical, or the slopes are equal, the division by zero yields infinite or NaN
        // coordinates instead of an exception.
        double rx, ry;
        if (x1 - x0 == 0)
        { // 垂直線のとき
            double a1 = (y3 - y2) / (x3 - x2); // 傾き（一次y=ax+bの）の係数
            double b1 = y3 - a1 * x3; // 切片の値（一次y=ax+bの)b
            rx = x0;
            ry = a1 * rx + b1;
        }
        else if (x3 - x2 == 0)
        { // 垂直線のとき
            double a0 = (y1 - y0) / (x1 - x0); // 傾き（一次y=ax+bの）の係数
            double b0 = y1 - a0 * x1; // 切片の値（一次y=ax+bの)
            rx = x2;
            ry = a0 * rx + b0;
        }
        else
        {
            double a0 = (y1 - y0) / (x1 - x0); // 傾き（一次y=ax+bの）の係数
            double b0 = y1 - a0 * x1; // 切片の値（一次y=ax+bの)
            double a1 = (y3 - y2) / (x3 - x2); // 傾き（一次y=ax+bの）の係数
            double b1 = y3 - a1 * x3; // 切片の値（一次y=ax+bの)b
            rx = (double)(b1 - b0) / (a0 - a1);
            ry = a0 * rx + b0;
        }
        double[] ret = {rx, ry};
        return ret;
    }

    /**
     * 3点の回転方向を判定する
     * @return 1, -1 は回転方向、0 は n2 が n0-n1 の線分上にあるとき
     */
    private static int turn(double n0x, double n0y, double n1x, double n1y, double n2x, double n2y)
    {
        // The sign of the cross product gives the turn direction. For collinear points the result
        // is -1 when n2 lies behind n0, 1 when it lies beyond n1, and 0 when it lies on the
        // segment. Example: n0(0,0), n1(2,0): n2(1,1) gives 1, (3,0) gives 1, (-1,0) gives -1, and
        // (1,0) gives 0.
        double dx1 = (double)(n1x - n0x), dy1 = (double)(n1y - n0y), dx2 = (double)(n2x - n0x),
                dy2 = (double)(n2y - n0y);
        if (dx1 * dy2 > dy1 * dx2) return 1;
        if (dx1 * dy2 < dy1 * dx2) return -1;
        if (dx1 * dx2 < 0 || dy1 * dy2 < 0) return -1;
        if (dx1 * dx1 + dy1 * dy1 < dx2 * dx2 + dy2 * dy2) return 1;
        return 0;
    }

    // 2線分が交差するかを判定する。端点を共有する場合は交差とみなさない
    private static boolean isIntersect(double x0, double y0, double x1, double y1, double x2,
            double y2, double x3, double y3)
    {
        // An exactly shared endpoint means no crossing, so a bond ending precisely on a bracket
        // end is not counted.
        if ((x0 == x2 && y0 == y2) || (x0 == x3 && y0 == y3) || (x1 == x2 && y1 == y2)
                || (x1 == x3 && y1 == y3)) return false;
        // The segments cross when each one's endpoints are not strictly on the same side of the
        // other; touching counts through the zeros. Example: (0,0)-(2,0) against (1,-1)-(1,1)
        // gives products -1 and -1, so the result is true.
        if (turn(x0, y0, x1, y1, x2, y2) * turn(x0, y0, x1, y1, x3, y3) <= 0
                && turn(x2, y2, x3, y3, x0, y0) * turn(x2, y2, x3, y3, x1, y1) <= 0) return true;
        return false;
    }


    /**
     * 座標をKCFの形式に変換
     * @return KCF形式の文字列
     */
    public String[] toKCFStrings(int seqNumber)
    {
        // This delegates with scale 1 and mode_undo false.
        return toKCFStrings(seqNumber, false, 1);
    }

    /**
     * 座標をKCFの形式に変換(Y座標は反転)
     * @return KCF形式の文字列
     */
    public String[] toKCFStrings(int seqNumber, boolean mode_undo, int scale)
    {
        String result[] = new String[3];
        String colstr = "";
        double diffx = 0, diffy = 0;
        String num = String.valueOf(seqNumber);
        if (col1 == null)
        {
            colstr = "";
        }
        else
        {
            // Integer.toHexString yields one digit for components below 16 (10 gives "a"). Each
            // component is formatted with width "2" and fill '0' to match the "#rrggbb" form that
            // the constructor reads with substring(1, 7).
            colstr = " #" + DEBTutil.printf(Integer.toHexString(col1.getRed()), "2", '0')
                    + DEBTutil.printf(Integer.toHexString(col1.getGreen()), "2", '0')
                    + DEBTutil.printf(Integer.toHexString(col1.getBlue()), "2", '0');
        }

        // Only sequence number 1 carries the keyword. Both prefixes are 12 characters wide,
        // matching the constructor's substring(12). Y values are written negated.
        if (seqNumber == 1)
        { // 1番目の大括弧の場合は BRACKET を付ける
            result[0] = "BRACKET     " + num + " " + DEBTutil.printf(b1x1 + diffx, "4.4") + " "
                    + DEBTutil.printf(-(b1y1 + diffy), "4.4") + " "
                    + DEBTutil.printf(b1x2 + diffx, "4.4") + " "
                    + DEBTutil.printf(-(b1y2 + diffy), "4.4") + colstr;
        }
        else
        {
            result[0] = "            " + num + " " + DEBTutil.printf(b1x1 + diffx, "4.4") + " "
                    + DEBTutil.printf(-(b1y1 + diffy), "4.4") + " "
                    + DEBTutil.printf(b1x2 + diffx, "4.4") + " "
                    + DEBTutil.printf(-(b1y2 + diffy), "4.4") + colstr;
        }

        if (col2 == null)
        {
            colstr = "";
        }
        else
        {
            colstr = " #" + DEBTutil.printf(Integer.toHexString(col2.getRed()), "2", '0')
                    + DEBTutil.printf(Integer.toHexString(col2.getGreen()), "2", '0')
                    + DEBTutil.printf(Integer.toHexString(col2.getBlue()), "2", '0');
        }

        // 2行目
        result[1] = "            " + num + " " + DEBTutil.printf(b2x1 + diffx, "4.4") + " "
                + DEBTutil.printf(-(b2y1 + diffy), "4.4") + " "
                + DEBTutil.printf(b2x2 + diffx, "4.4") + " "
                + DEBTutil.printf(-(b2y2 + diffy), "4.4") + colstr;

        // 3行目
        if (col0 == null)
        {
            colstr = "";
        }
        else
        {
            colstr = " #" + DEBTutil.printf(Integer.toHexString(col0.getRed()), "2", '0')
                    + DEBTutil.printf(Integer.toHexString(col0.getGreen()), "2", '0')
                    + DEBTutil.printf(Integer.toHexString(col0.getBlue()), "2", '0');
        }
        // The third line holds the label position (Y negated), then the label text, then the
        // optional colour.
        result[2] = "            " + num + " " + DEBTutil.printf(lx + diffx, "4.4") + " "
                + DEBTutil.printf(-(ly + diffy), "4.4") + " " + getLabel() + colstr;
        return result;
    }

    /**
     * まだ含まれていない要素をsgroupに追加する
     */
    public void addSgroup(Vector sgroup)
    {
        // Objects already present (by equals) are skipped, so repeated calls do not create
        // duplicates. The parameter shadows the field, which is reached as this.sgroup.
        for (int i = 0; i < sgroup.size(); i++)
        {
            Object o = sgroup.elementAt(i);
            if (this.sgroup.contains(o)) continue;
            this.sgroup.addElement(o);
        }
    }

    public Vector getSgroup()
    {
        // The stored Vector itself is returned, so changes by callers affect this bracket.
        return sgroup;
    }

    public Vector getBonds()
    {
        // Left-side bonds come first, then right-side ones. A bond crossing both brackets appears
        // twice.
        Vector ret = new Vector();

        for (int i = 0; i < bonds1.size(); i++)
            ret.addElement((Bond)bonds1.elementAt(i));
        for (int i = 0; i < bonds2.size(); i++)
            ret.addElement((Bond)bonds2.elementAt(i));
        return ret;
    }

    // 2つのリンク番号
    private int sbl1 = 0;
    private int sbl2 = 0;

    /**
     * 1つ目のリンク番号を設定する
     */
    public void setSBL1(int value)
    {
        sbl1 = value;
    }

    /**
     * 2つ目のリンク番号を設定する
     */
    public void setSBL2(int value)
    {
        sbl2 = value;
    }

    /**
     * 1つ目のリンク番号を返す
     */
    public int getSBL1()
    {
        return sbl1;
    }

    /**
     * 2つ目のリンク番号を返す
     */
    public int getSBL2()
    {
        return sbl2;
    }

    /**
     * 登録された分子を返す
     */
    public Molecule[] getMol()
    {
        // The typed array is built from the molecules list, so its order is the order in which
        // addMol registered them.
        return (Molecule[])molecules.toArray(new Molecule[molecules.size()]);
    }

    // 内包検査用の矩形
    Rectangle2D rect2d = new Rectangle2D.Double();

    /**
     * 原子が大括弧の4端点を囲む矩形内にあるかどうか調べる
     * @param Atom a 原子
     * @return 矩形内にある場合はtrue、それ以外はfalseを返す
     */
    public boolean contains(Atom a)
    {
        // 左右の大括弧の4端点を囲う矩形のx,yの最大値、最小値を求める
        double min_x = b1x1;
        // The containment test works in model units over the bounding box of the four main
        // endpoints. Under Java 2D insideness rules, an atom on the right or bottom edge, or any
        // atom when the box has zero width or height, is not contained.
        double max_x = b1x1;
        min_x = Math.min(min_x, b1x2);
        min_x = Math.min(min_x, b2x1);
        min_x = Math.min(min_x, b2x2);
        max_x = Math.max(max_x, b1x2);
        max_x = Math.max(max_x, b2x1);
        max_x = Math.max(max_x, b2x2);
        double min_y = b1y1;
        double max_y = b1y1;
        min_y = Math.min(min_y, b1y2);
        min_y = Math.min(min_y, b2y1);
        min_y = Math.min(min_y, b2y2);
        max_y = Math.max(max_y, b1y2);
        max_y = Math.max(max_y, b2y1);
        max_y = Math.max(max_y, b2y2);
        rect2d.setRect(min_x, min_y, max_x - min_x, max_y - min_y);
        return rect2d.contains(a.x, a.y);
    }

    public void addMol(Molecule molecule)
    {
        // Null and duplicate molecules are ignored. The back-reference through addBracket is made
        // only on the first registration.
        if (molecule != null && !molecules.contains(molecule))
        {
            molecules.add(molecule);
            molecule.addBracket(this);
        }
    }

    /**
     * This is set only by computeParentMol and is false until it runs.
     */
    private boolean isWholeMol = false;
    public boolean isCoveredWholeMol()
    {
        return isWholeMol;
    }

    /**
     * sgroupを空にする
     */
    public void clearSgroup()
    {
        if (sgroup != null) sgroup.removeAllElements();
    }

    public void removeMol(Molecule molecule)
    {
        // After removal the owning reaction, if any, is asked to refineBracket. clearMol below
        // empties the list without that call and without telling the molecules.
        molecules.remove(molecule);
        if (reaction != null) reaction.refineBracket();
    }

    public void clearMol()
    {
        molecules.removeAllElements();
    }

    /**
     * y1～y2の範囲にある端点を上下反転する
     * @param y1,y2 反転する範囲
     */
    @Override
    public void flipVertical(double y1, double y2)
    {
        // Each y within (y1-1, y2+1) is mirrored by y2-(y-y1). Example: y1 0, y2 10 and b1y1 3
        // give 7. X values and the label are unchanged.
        if (y1 - 1 < b1y1 && b1y1 < y2 + 1) b1y1 = y2 - (b1y1 - y1);
        if (y1 - 1 < b1y2 && b1y2 < y2 + 1) b1y2 = y2 - (b1y2 - y1);
        if (y1 - 1 < b2y1 && b2y1 < y2 + 1) b2y1 = y2 - (b2y1 - y1);
        if (y1 - 1 < b2y2 && b2y2 < y2 + 1) b2y2 = y2 - (b2y2 - y1);
        recalc = true;
    }

    /**
     * sgroupの原子数が、先頭原子の属する分子の原子数と一致するかを返す
     */
    public boolean hasOnlyOneMol()
    {
        // An empty sgroup gives false. Otherwise the sizes of sgroup and of the first atom's atom
        // list are compared, so only counts are checked, not membership.
        if (sgroup.size() == 0) return false;
        Atom a = (Atom)sgroup.firstElement();
        Vector alist = a.getMol().getAtomsList(a);
        return (alist.size() == sgroup.size());
    }

    /**
     * ブラケットラベルが繰り返し回数を表す数字であれば真とする
     *
     * @return 繰り返し回数(int)が記述されているときは真とする。
     */
    public boolean isLimited()
    {
        try
        {
            // Example: "10" and "-2" give true, "n" and "" give false. Numbers outside the int
            // range also give false.
            Integer.valueOf(getLabel()).intValue();
        } catch (NumberFormatException e)
        {
            return false;
        }

        return true;
    }

    /**
     * ブラケットラベルが表す繰り返し回数を返す
     *
     * @return 繰り返し回数(int)が記述されていればその値を、それ以外は-1を返す。
     */
    public int getLimitedNumber()
    {
        try
        {
            // A label of "-1" returns -1, the same value used for a non-numeric label.
            return Integer.valueOf(getLabel()).intValue();
        } catch (NumberFormatException e)
        {
            return -1;
        }
    }

    /**
     * 左右それぞれで交差する結合が1つ以下、またはすべて同じ位置にあるかを判定する
     * @return 単純繰り返しは真
     */
    public boolean isSimpleRepeat()
    {
        // Example: one crossing bond on the left and two identically placed bonds on the right is
        // a simple repeat. Two bonds at different positions on either side is not.
        boolean b1 = (bonds1.size() < 2) || isSameLocatedBonds(bonds1) ;
        boolean b2 = (bonds2.size() < 2) || isSameLocatedBonds(bonds2) ;
        return (b1 && b2);
    }

    /**
     * すべての結合の原子が同じ表示座標にあるかを判定する
     * @param bonds
     * @return 判定結果の真偽
     */
    private boolean isSameLocatedBonds(Vector bonds)
    {
        if(bonds.size() < 2) return true;
        boolean flag = true;
        // 最初の結合の原子の座標
        Bond b = (Bond)bonds.elementAt(0);
        // Positions are compared as the integer DX(1.0) and DY(1.0) values of atom 1 and atom 2
        // separately. A bond stored with its atoms in the opposite order therefore counts as
        // differently located.
        int x1 = b.getAtom1().DX(1.0);
        int y1 = b.getAtom1().DY(1.0);
        int x2 = b.getAtom2().DX(1.0);
        int y2 = b.getAtom2().DY(1.0);
        for(int i = 1; (i < bonds.size()) && flag ; i++){
            // 第2結合以降に対して、原子のx・y座標の一致を判定
            Bond b1 = (Bond)bonds.elementAt(i);
            if((x1 != b1.getAtom1().DX(1.0)) || (y1 != b1.getAtom1().DY(1.0))
                    || (x2 != b1.getAtom2().DX(1.0)) || (y2 != b1.getAtom2().DY(1.0)) )
                flag = false;
        }
        // すべての原子の座標が一致すればtrue, そうでなければfalse
        return flag;
    }

    /**
     * 片側の大括弧だけが結合と交差しているかの判定
     *
     * @return 判定結果の真偽
     */
    public boolean isOneHand()
    {
        int b1 = bonds1.size();
        int b2 = bonds2.size();
        // True only when exactly one side has crossing bonds; with none on either side it is
        // false.
        return ((b1==0) && (b2>0)) || ((b1>0) && (b2==0));
    }

    /**
     * This is read by the DependSelected methods whenever selectAll is false.
     */
    private int selectSide = -1; // -1:未選択 1:左 2:右
    /**
     * 選択された大括弧を取得する。 -1：未選択、1：左の大括弧、2：右の大括弧
     *
     * @return 選択された大括弧
     */
    public int getSelectSide()
    {
        return selectSide;
    }

    /**
     * 座標に近い側の大括弧を選択する
     * @param EditMode editmode 編集モード
     */
    public void select(EditMode editmode, int dx, int dy, double dispscale, int tolerance)
    {
        Bracket b1 = null, b2 = null;
        selectSide = -1;
        // The left bracket is tested first and the right bracket second. When the point is near
        // both, the right one wins because its assignment comes last. Each test recalculates
        // coordinates through DX and DY.
        b1 = nearBracket_1stSide(dx, dy, dispscale, tolerance);
        if (b1 != null) selectSide = 1;
        b2 = nearBracket_2ndSide(dx, dy, dispscale, tolerance);
        if (b2 != null) selectSide = 2;
        selectAll = false;
        this.select(editmode);
    }

    /**
     * 左右の大括弧の両方を選択する
     * @param EditMode editmode 編集モード
     */
    public void selectAll(EditMode editmode)
    {
        // Clearing selectSide and setting selectAll makes the DependSelected methods act on both
        // brackets.
        selectSide = -1;
        selectAll = true;
        this.select(editmode);
    }

    /**
     * ブラケットのタイプを返す
     */
    private String type = TYPE_SRU;
    public String getType()
    {
    	return type;
    }

    /**
     * This tests the same three segments as the right-bracket half of nearBracket.
     */
    private Bracket nearBracket_2ndSide(int dx, int dy, double dispscale, int tolerance)
    {
        if (VecMath2D.isNear(DX(dispscale, 2, 1), DY(dispscale, 2, 1), DX(dispscale, 2, 2),
                DY(dispscale, 2, 2), dx, dy, tolerance)) return this;
        if (VecMath2D.isNear(DX(dispscale, 2, 2), DY(dispscale, 2, 2), DX(dispscale, 2, 3),
                DY(dispscale, 2, 3), dx, dy, tolerance)) return this;
        if (VecMath2D.isNear(DX(dispscale, 2, 3), DY(dispscale, 2, 3), DX(dispscale, 2, 4),
                DY(dispscale, 2, 4), dx, dy, tolerance)) return this;
        return null;
    }

    private Bracket nearBracket_1stSide(int dx, int dy, double dispscale, int tolerance)
    {
        if (VecMath2D.isNear(DX(dispscale, 1, 1), DY(dispscale, 1, 1), DX(dispscale, 1, 2),
                DY(dispscale, 1, 2), dx, dy, tolerance)) return this;
        if (VecMath2D.isNear(DX(dispscale, 1, 2), DY(dispscale, 1, 2), DX(dispscale, 1, 3),
                DY(dispscale, 1, 3), dx, dy, tolerance)) return this;
        if (VecMath2D.isNear(DX(dispscale, 1, 3), DY(dispscale, 1, 3), DX(dispscale, 1, 4),
                DY(dispscale, 1, 4), dx, dy, tolerance)) return this;
        return null;

    }

    /**
     * Starting as true means the DependSelected methods treat a fresh Bracket as fully selected.
     */
    private boolean selectAll = true;
    public boolean isSelectAll(){ return selectAll;}
    @Override
    public void unselect()
    {
        this.select(false);
        // selectSide keeps its last value, so after unselecting, the DependSelected methods still
        // act on that side alone.
        this.selectAll = false;
    }
    @Override
    public void unselect(EditMode editmode)
    {
        this.select(false,editmode);
        this.selectAll = false;
    }


    public void setType(String type)
    {
    	// set label
    	if(TYPE_MON.equals(type)){
    		// Forcing the label keeps it consistent with the type: MON stores "mon" and GEN stores
    		// "". MUL and SRU leave the label text unchanged.
    		this.label = TYPE_MON.toLowerCase();
    	}else if(TYPE_GEN.equals(type)){
    		this.label = "";
    	}
        this.type = type;
    }


    /**
     * 一方のBracketの矩形がもう一方の矩形を含むかを判定する
     * @param br 比較するBracket
     * @return どちらかが他方を含む場合はtrue、それ以外はfalseを返す
     */
    public boolean containBracket(Bracket br)
    {
        // Both rectangles are taken at scale 1.0 with each bracket's own display origin. They are
        // recalculated only if recalc is set, so a rectangle last built at another scale is
        // compared as is. Equal rectangles count as containing each other.
        Rectangle rect1 = getRect(1.0);
        Rectangle rect2 = br.getRect(1.0);
        if (rect1.contains(rect2)) return true;
        if (rect2.contains(rect1)) return true;
        return false;
    }

  /**
   * リンク番号を登録する。空きがなければ1つ目を2つ目へ移し、1つ目にnを設定する
   */
  public void putSBL(int n)
  {
      // Zero marks an empty slot. Example: with sbl1 5 and sbl2 7, putSBL(9) leaves sbl1 9 and
      // sbl2 5, and 7 is dropped. putSBL(0) stores 0, which leaves the slot counted as empty.
      if (getSBL1() == 0) // 1つ目が空いているとき
          setSBL1(n);
      else if (getSBL2() == 0)
          setSBL2(n);
      else
      {
          setSBL2(getSBL1());
          setSBL1(n);
      }
  }

  // blockのPolymerization type
  private String sgroupConnectivity = "HT";
  /**
   * Polymerization typeを設定する
   * @param connectivity
   */
  public void setSgroupConnectivity(String connectivity)
  {
      // The value is stored as given, with no check against known codes; the field's initial value
      // is "HT".
      sgroupConnectivity = connectivity;
  }
  public String getSgroupConnectivity()
  {
      return sgroupConnectivity;
  }

};
