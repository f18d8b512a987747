/*
 * Turns a selection of compound objects into one SVG document string, using the canvas's scale,
 * spacing constants and fonts. stringWithSelectedObjcts writes the header, then stereo bonds, then
 * plain bonds, then atoms. Because SVG paints in document order, atom labels and their background
 * masks land on top of bond lines. Reaction arrows and brackets produce no output. Each atom label
 * is built in steps (element, isotope, charge or radical, implicit hydrogens) that pass a shared
 * array of pen positions {x, xx, xx0, y, yy} from one step to the next. setFont keeps the canvas
 * Graphics font and currFont in step, so text is measured and styled with the same font; fWidth,
 * fHalfW and fHeight are scratch fields that each helper overwrites.
 */
package keg.common.tools;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Vector;

import keg.compound.Atom;
import keg.compound.Bond;
import keg.compound.Bracket;
import keg.compound.EditMode;
import keg.compound.ReactionArrow;
import keg.compound.gui.CompoundCanvas;

/**
 * Writes selected compound objects as SVG markup.
 */
public class SVGWriter {


    /**
     * True when the system property mrj.version is set; it picks the vertical pixel tweaks used
     * for hydrogens in modes 2 and 4.
     */
    private static boolean MAC_OS_X = (System.getProperty("mrj.version") != null);

    /**
     * Supplies the hydrogen_draw flag, which decides both the drawn label text and whether
     * implicit hydrogens are emitted.
     */
    private EditMode editmode;

    /**
     * Source of the Graphics used for font metrics, the display scale, per-atom fonts and the bond
     * spacing constants.
     */
    private CompoundCanvas canvas;

    /**
     * Fill of the small square for a bare, unbonded atom when that atom's col field is null.
     */
    private Color labelC = Color.black;

    /**
     * Background colour used for the masks behind labels and for the two filled polygons of a
     * stereo-6 bond.
     */
    private Color backC = Color.white;

    /**
     * Offset subtracted from every emitted coordinate; it starts at (0,0) and nothing in this
     * class changes it, so output is in canvas display coordinates.
     */
    Dimension d = new Dimension(0, 0);

    /**
     * Scratch label width set by whichever helper measured text last; it is never read across
     * calls.
     */
    int fWidth;
    int fHalfW;
    int fHeight;

    /**
     * Used only to obtain FontMetrics; setFont changes this Graphics' current font as a side
     * effect.
     */
    Graphics g;


    /**
     * Read once at construction, so a later zoom on the canvas does not affect this writer's
     * output.
     */
    double dispscale;


    /**
     **********************************************************************************************************
     * Constructor.
     * @param editmode edit mode
     * @param canvas compound canvas
     **********************************************************************************************************
     */
    public SVGWriter(EditMode editmode, CompoundCanvas canvas) {
        this.canvas = canvas;
        this.editmode = editmode;
        // The Graphics and scale are both taken here, once; create a new writer after the canvas
        // scale changes.
        this.g = canvas.getGraphics();
        this.dispscale = canvas.getDispscale();
    }

    /**
     **********************************************************************************************************
     * stringWithSelectedObjcts.
     * @param selected Vector of objects
     * @return string
     **********************************************************************************************************
     */
    public String stringWithSelectedObjcts(Vector selected) {
        // With an empty selection the result is just the header and an empty group.
        StringBuffer ret = new StringBuffer();

        ret.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
        ret.append("<!DOCTYPE svg PUBLIC \"-//W3C//DTD SVG 1.0//EN\" \"http://www.w3.org/TR/2001/REC-SVG-20010904/DTD/svg10.dtd\">\n");
        ret.append("<svg xmlns=\"http://www.w3.org/2000/svg\" xmlns:xlink=\"http://www.w3.org/1999/xlink\" title=\"FromKegDraw\">\n");
        ret.append("<g class=\"mol\">");
        
        // Stereo bonds are emitted before plain ones, and both before atoms, so later elements
        // paint over earlier ones.
        for (int i = 0; i < selected.size(); i++) {
            Object obj = selected.elementAt(i);
            if ((obj instanceof Bond) && (((Bond) obj).getStereo() != 0)) {
                ret.append(stringWithBond((Bond) obj));
            }
        }
        
        for (int i = 0; i < selected.size(); i++) {
            Object obj = selected.elementAt(i);
            if ((obj instanceof Bond) && (((Bond) obj).getStereo() == 0)) {
                ret.append(stringWithBond((Bond) obj));
            }
        }
        
        // Atoms come last so that each label's background rect and halo cover the bond ends
        // beneath it.
        for (int i = 0; i < selected.size(); i++) {
            Object obj = selected.elementAt(i);
            if (obj instanceof Atom) {
                ret.append(stringWithAtom((Atom) obj));
            }
        }
        
        // reaction arrows and brackets are not exported
        for (int i = 0; i < selected.size(); i++) {
            Object obj = selected.elementAt(i);
            if (obj instanceof ReactionArrow) {
            } else if (obj instanceof Bracket) {
            }
        }

        ret.append("</g>");
        ret.append("</svg>\n");
        
        return ret.toString();
    }

    /**
     **********************************************************************************************************
     * stringWithBond.
     * @param bond bond
     * @return string
     **********************************************************************************************************
     */
    private String stringWithBond(Bond bond) {
        // Chooses drawing by bond order and, for single bonds, by stereo code; the geometry comes
        // from Bond.coordinate and is shifted by d. A bond whose colour is null is drawn black.
        StringBuffer ret = new StringBuffer();

        // Five slots are used: the stereo-6 quads repeat their first point in slot 4, and the
        // stereo-1 wedge fills v.size() slots, so it relies on coordinate returning at most five
        // points.
        int[] xPoints = new int[5];
        int[] yPoints = new int[5];

        int hash_spacing = canvas.hash_spacing;
        int font_margin = canvas.font_margin;
        int bold_width = canvas.bold_width;
        double bond_spacing = canvas.bond_spacing;

        Dimension d4 = null;
        Dimension d3 = null;
        Dimension d2 = null;
        Dimension d1 = null;

        Atom atom1 = bond.getAtom1();
        Atom atom2 = bond.getAtom2();

        Color col = Color.black;
        if (bond.getColor() != null) {
            col = bond.getColor();
        }

        switch (bond.getOrder()) {

            case 1:

                switch (bond.getStereo()) {

                    // Stereo codes 0 and 3 draw one straight segment between the two atom display
                    // positions.
                    case 0 :
                    case 3 :
                        ret.append(polylineString(atom1.DX(dispscale) - d.width, atom1.DY(dispscale) - d.height,
                                atom2.DX(dispscale) - d.width, atom2.DY(dispscale) - d.height, col, null));
                        break;
                        
                    // The wedge polygon has both stroke and fill in the bond colour, so it appears
                    // solid.
                    case 1 :
                        // filled wedge
                        Vector v = bond.coordinate(dispscale, font_margin, bold_width);
                        for (int i = 0; i < v.size(); i++) {
                            d1 = (Dimension) v.elementAt(i);
                            xPoints[i] = d1.width - d.width;
                            yPoints[i] = d1.height - d.height;
                        }
                        ret.append(polygonString(xPoints, yPoints, v.size(), col, col));
                        break;

                    // Consecutive points are joined but the last is not joined back to the first;
                    // three points give two segments, for example.
                    case 4 :
                        // outline drawn as connected line segments
                        Vector vs = bond.coordinate(dispscale, font_margin, bold_width);
                        d1 = (Dimension) vs.elementAt(0);
                        for (int i = 1; i < vs.size(); i++) {
                            d2 = (Dimension) vs.elementAt(i);
                            ret.append(polylineString(d1.width - d.width, d1.height - d.height,
                                    d2.width - d.width, d2.height - d.height, col, null));
                            d1 = d2;
                        }
                        break;

                    // Points from index 8 on are taken in pairs as hash lines, so an odd count
                    // past 8 would fail at i + 1. Points 0 to 3 and 4 to 7 then become two closed
                    // quads in backC.
                    case 6 :
                        // hash lines from index 8 on, then two background polygons from the first eight points
                        Vector vb = bond.coordinate(dispscale, font_margin, bold_width, hash_spacing);
                        for (int i = 8; i < vb.size(); i += 2) {
                            d1 = (Dimension) vb.elementAt(i);
                            d2 = (Dimension) vb.elementAt(i + 1);
                            ret.append(polylineString(d1.width - d.width, d1.height - d.height,
                                    d2.width - d.width, d2.height - d.height, col, null));
                        }
                        d1 = (Dimension) vb.elementAt(0);
                        xPoints[0] = d1.width - d.width;
                        yPoints[0] = d1.height - d.height;
                        xPoints[4] = d1.width - d.width;
                        yPoints[4] = d1.height - d.height;
                        d2 = (Dimension) vb.elementAt(1);
                        xPoints[1] = d2.width - d.width;
                        yPoints[1] = d2.height - d.height;
                        d3 = (Dimension) vb.elementAt(2);
                        xPoints[2] = d3.width - d.width;
                        yPoints[2] = d3.height - d.height;
                        d4 = (Dimension) vb.elementAt(3);
                        xPoints[3] = d4.width - d.width;
                        yPoints[3] = d4.height - d.height;

                        ret.append(polygonString(xPoints, yPoints, 5, this.backC, this.backC));

                        d1 = (Dimension) vb.elementAt(4);
                        xPoints[0] = d1.width - d.width;
                        yPoints[0] = d1.height - d.height;
                        xPoints[4] = d1.width - d.width;
                        yPoints[4] = d1.height - d.height;
                        d2 = (Dimension) vb.elementAt(5);
                        xPoints[1] = d2.width - d.width;
                        yPoints[1] = d2.height - d.height;
                        d3 = (Dimension) vb.elementAt(6);
                        xPoints[2] = d3.width - d.width;
                        yPoints[2] = d3.height - d.height;
                        d4 = (Dimension) vb.elementAt(7);
                        xPoints[3] = d4.width - d.width;
                        yPoints[3] = d4.height - d.height;
                        ret.append(polygonString(xPoints, yPoints, 5, this.backC, this.backC));
                        break;

                    // Any other stereo code produces an empty string for this bond.
                    default:
                        break;
                }

                break;

            case 2 :
                // Double bonds use four points: one segment from 0 to 1 and one from 2 to 3.
                Vector v = bond.coordinate(dispscale, font_margin, bond_spacing);
                d1 = (Dimension) v.elementAt(0);
                d2 = (Dimension) v.elementAt(1);
                d3 = (Dimension) v.elementAt(2);
                d4 = (Dimension) v.elementAt(3);

                ret.append(polylineString(d1.width - d.width, d1.height - d.height, d2.width - d.width,
                        d2.height - d.height, col, null));
                ret.append(polylineString(d3.width - d.width, d3.height - d.height, d4.width - d.width,
                        d4.height - d.height, col, null));
                break;

            case 3 :
                // Triple bonds use six points, giving three segments: 0 to 1, 2 to 3 and 4 to 5.
                Vector vt = bond.coordinate(dispscale, font_margin, bond_spacing);
                d1 = (Dimension) vt.elementAt(0);
                d2 = (Dimension) vt.elementAt(1);
                d3 = (Dimension) vt.elementAt(2);
                d4 = (Dimension) vt.elementAt(3);

                ret.append(polylineString(d1.width - d.width, d1.height - d.height, d2.width - d.width,
                        d2.height - d.height, col, null));
                ret.append(polylineString(d3.width - d.width, d3.height - d.height, d4.width - d.width,
                        d4.height - d.height, col, null));

                d3 = (Dimension) vt.elementAt(4);
                d4 = (Dimension) vt.elementAt(5);
                ret.append(polylineString(d3.width - d.width, d3.height - d.height, d4.width - d.width,
                        d4.height - d.height, col, null));
                break;

            // Orders other than 1, 2 and 3 fall back to a single line between the atom centres.
            default:

                ret.append(polylineString(atom1.DX(dispscale) - d.width, atom1.DY(dispscale) - d.height,
                        atom2.DX(dispscale) - d.width, atom2.DY(dispscale) - d.height, col, null));
                break;
        }

        return ret.toString();
    }

    /**
     * Builds an SVG polygon element.
     * @param x x coordinates
     * @param y y coordinates
     * @param size number of points
     * @param fgcolor stroke color
     * @param bgcolor fill color
     * @return polygon element
     */
    private String polygonString(int[] x, int[] y, int size, Color fgcolor, Color bgcolor) {
        // Points are written as a flat comma list; for example x = {1, 3}, y = {2, 4}, size 2
        // gives points="1,2,3,4". A null colour becomes "none".
        StringBuffer ret = new StringBuffer();
        ret.append("<polygon");
        ret.append(" points=\"");
        for(int i=0; i<size; i++){
            ret.append("" + x[i] + "," + y[i]);
            if(i != size-1){
                ret.append(",");
            }
        }
        ret.append("\"");
        ret.append(" stroke=\"" + this.colorString(fgcolor) + "\"");
        ret.append(" fill=\"" + this.colorString(bgcolor) + "\"");
        ret.append("/>\n");
        return ret.toString();
    }

    /**
     * Builds an SVG polyline element for a single segment.
     * @param x1 start x
     * @param y1 start y
     * @param x2 end x
     * @param y2 end y
     * @param fgcolor stroke color
     * @param bgcolor fill color
     * @return polyline element
     */
    private String polylineString(int x1, int y1, int x2, int y2, Color fgcolor, Color bgcolor) {
        // Every caller passes a null bgcolor, so each segment is written with fill="none".
        StringBuffer ret = new StringBuffer();
        ret.append("<polyline");
        ret.append(" points=\"" + x1 + "," + y1);
        ret.append("," + x2 + "," + y2 + "\"");
        ret.append(" stroke=\"" + this.colorString(fgcolor) + "\"");
        ret.append(" fill=\"" + this.colorString(bgcolor) + "\"");
        ret.append("/>\n");
        return ret.toString();
    }


    /**
     **********************************************************************************************************
     * stringWithAtom.
     * @param atom atom
     * @return string
     **********************************************************************************************************
     */
    private String stringWithAtom(Atom atom) {
        // Draws the atom label and its decorations; x tracks the right pen edge, xx the left edge
        // for items placed before the label, xx0 the label's left edge and yy the label top.
        StringBuffer ret = new StringBuffer();

        int x;
        int y;
        int xx0;
        int xx;
        int yy;
        // The label may be empty (for example, a plain carbon); in that case nothing but an
        // optional square is drawn.
        String label = atom.getDrawLabel(editmode.hydrogen_draw);

        // The font must be set before getFontMetrics so that the measurements match the font
        // written into the text style.
        this.setFont(canvas.getlFont(atom));
        FontMetrics fm = g.getFontMetrics();

        fHeight = fm.getAscent() + fm.getDescent() - 1;

        x = atom.DX(dispscale);
        y = atom.DY(dispscale);

        xx0 = x;
        xx = x;
        yy = y;

        Color col = Color.black;
        if (atom.getColor() != null) {
            col = atom.getColor();
        }

        // Without label or isotope, only an atom with no bonds gets a mark: a 5x5 square around
        // its centre, so an atom at (100,50) gives x=98, y=48.
        if ((label.length() == 0) && (atom.getIsotope() == 0)) {
            if (atom.numBond() == 0) {
                ret.append(this.rectString(x - 2 - d.width, y - 2 - d.height, 5, 5, null,
                        (atom.col == null) ? this.labelC : atom.col));
            }

        } else {

            // An isotope needs an element to attach to, so an empty label becomes "C".
            if (label.length() == 0) {
                label = "C";
            }

            // Centres the first character on the atom. If "Cl" has a C width of 8, fHalfW is 4 and
            // the text starts 4 px left; y moves down half the height to centre it vertically.
            fHalfW = fm.stringWidth(label.substring(0, 1)) / 2;
            fWidth = fm.stringWidth(label);

            x -= fHalfW;
            y += fHeight / 2;
            xx = x;
            xx0 = x;
            yy = y - fHeight + 2;

            // A background rect plus four copies of the label, shifted one pixel left, up, right
            // and down in backC, form a halo that hides bond lines under and around the glyphs.
            ret.append("<g class=\"whitespace\">\n");
            ret.append("\t" + this.rectString(x - d.width - 1, y - fHeight - d.height,
                    fWidth + 2, fHeight, null, backC));
            // Raises the baseline by the descent minus 2 so the glyphs sit inside the rect drawn
            // above.
            y -= fm.getDescent() - 2;
            
            ret.append("\t" + this.textString(x - d.width - 1, y - d.height, label, backC));
            ret.append("\t" + this.textString(x - d.width, y - d.height - 1, label, backC));
            ret.append("\t" + this.textString(x - d.width + 1, y - d.height, label, backC));
            ret.append("\t" + this.textString(x - d.width, y - d.height + 1, label, backC));

            ret.append("</g>\n");

            ret.append(this.textString(x - d.width, y - d.height, label, col));
            // Advances the right edge so a charge, radical or right-hand hydrogen starts after the
            // label.
            x += fWidth;
        }

        // The isotope number is set in the superscript font to the left of the label, one pixel
        // apart. With fHeight 12, adjust is 8 and the text baseline is yy + 4.
        if (atom.getIsotope() != 0) {
            label = Integer.toString(atom.getIsotope());
            this.setFont(canvas.getlFontSup(atom));
            fm = g.getFontMetrics();
            fHeight = fm.getHeight();
            fWidth = fm.stringWidth(label);
            xx -= fWidth + 1;
            
            int adjust = fHeight / 2 + 2;
            ret.append(this.textString(xx - d.width, yy + fHeight - d.height - adjust, label, col));
            xx--;
        }

        // The charge is drawn here unless hydrogen mode is 1; in that mode it is drawn after the
        // hydrogens so that it follows the H count. In mode 4, yy is then raised half a line.
        if ((atom.getCharge() != 0) && (atom.getHydrogenDraw() != 1)) {
            int[] v = {x, xx, xx0, y, yy};
            v = this.stringWithChargedAtom(ret, atom, v, d, col);
            x = v[0];
            xx = v[1];
            xx0 = v[2];
            y = v[3];
            yy = v[4];

            if (atom.getHydrogenDraw() == 4) {
                yy -= fHeight / 2;
            }
            
        } else if (atom.getRadical() != 0) {
            // One asterisk per radical count, e.g. 2 gives "**", placed right of the label at the
            // superscript position. This also replaces label, which the hydrogen step only tests
            // for being empty.
            label = "";
            for (int i = 0; i < atom.getRadical(); i++) {
                label += "*";
            }
            this.setFont(canvas.getlFontSup(atom));
            fm = g.getFontMetrics();
            fHeight = fm.getHeight();
            ret.append(this.textString(x - d.width, yy + fHeight - d.height, label, col));
        }

        // The hydrogen step returns at once when label is empty.
        if (editmode.hydrogen_draw && atom.getHydrogenDraw() != 0) {
            int[] v = {x, xx, xx0, y, yy};
            v = stringWithImpliciteHydrogendAtom(ret, atom, label, v, d, col);
            x = v[0];
            xx = v[1];
            xx0 = v[2];
            y = v[3];
            yy = v[4];
        }

        // The returned positions are ignored because nothing is drawn after this step.
        if (atom.getCharge() != 0 && atom.getHydrogenDraw() == 1) {
            int[] v = {x, xx, xx0, y, yy};
            stringWithChargedAtom(ret, atom, v, d, col);
        }

        return ret.toString();
    }
    
    
    
    /**
     * Keeps the Graphics font and currFont the same, so textString styles text with the font that
     * was just measured.
     */
    private void setFont(Font f){
        this.g.setFont(f);
        this.currFont = f;
    }
    
    private Font getCurrentFont() {
        return this.currFont;
    }
    
    private Font currFont;
    
    /**
     * When bgcolor is null, no fill attribute is written and the viewer's default fill applies.
     * The label is placed as is.
     */
    private String textString(int x, int y, String label, Color bgcolor){
        StringBuffer ret = new StringBuffer();
        ret.append("<text><tspan");
        ret.append(" style=\"" + this.stringWithFont(this.getCurrentFont()) + "\"");
        ret.append(" x=\""+x+"\"");
        ret.append(" y=\""+y+"\"");
        if(bgcolor != null){
            ret.append(" fill=\"" + this.colorString(bgcolor) + "\"");
        }
        ret.append(">");
        ret.append(label);
        ret.append("</tspan></text>\n");
        return ret.toString();
    }
    
    /**
     * Only the family and pixel size are carried over; weight and style are always written as
     * normal.
     */
    private String stringWithFont(Font f){
        StringBuffer ret = new StringBuffer();
        ret.append(" font-family: '" + f.getFamily() + "';");
        ret.append(" font-weight: normal;");
        ret.append(" font-style: normal;");
        ret.append(" font-size: " + f.getSize() + "px;");
        return  ret.toString();
    }
    
    
    private String rectString(int x, int y, int width, int height, Color fgcolor, Color bgcolor){
        StringBuffer ret = new StringBuffer();
        ret.append("<rect");
        ret.append(" x=\"" + x + "\"");
        ret.append(" y=\"" + y + "\"");
        ret.append(" width=\"" + width + "\"");
        ret.append(" height=\"" + height + "\"");
        ret.append(" stroke=\"" + this.colorString(fgcolor) + "\"");
        ret.append(" fill=\"" + this.colorString(bgcolor) + "\"");
        ret.append("/>\n");
        return ret.toString();
    }
    
    /**
     * Each channel becomes two lowercase hex digits and alpha is dropped; for example Color(255,
     * 0, 10) gives "#ff000a", and null gives "none".
     */
    private String colorString(Color c){
        if(c == null){return "none";}
        String ret = "";
        String red = Integer.toHexString(c.getRed());
        String green =Integer.toHexString(c.getGreen());
        String blue = Integer.toHexString(c.getBlue());
        if(red.length() == 1){red = "0"+red;}
        if(green.length() == 1){green = "0"+green;}
        if(blue.length() == 1){blue = "0"+blue;}
        ret = "#"+red+green+blue;
        return ret;
    }

    

    /**
     **********************************************************************************************************
     * stringWithImpliciteHydrogendAtom.
     * @param ret output buffer
     * @param atom atom
     * @param label label
     * @param v atom's coordinates
     * @param d offset
     * @param col text color
     * @return atom coordinates
     **********************************************************************************************************
     */
    private int[] stringWithImpliciteHydrogendAtom(StringBuffer ret, Atom atom, String label, int[] v, Dimension d, Color col) {
        // Unpacks the pen positions; the updated copy returned is read back by stringWithAtom.
        int x = v[0];
        int xx = v[1];
        int xx0 = v[2];
        int y = v[3];
        int yy = v[4];

        // No label means there is nothing to attach hydrogens to, so the positions come back
        // unchanged.
        if (label.length() == 0) {
            return v;
        }

        this.setFont(canvas.getlFont(atom));
        FontMetrics fm = g.getFontMetrics();

        switch (atom.getHydrogenDraw()) {
            
            // Mode 1 puts "H" right of the label, then any count above 1 after a one-pixel gap, 3
            // px lower in the superscript font, advancing x each time.
            case 1:
                label = "H";
                fWidth = fm.stringWidth(label);
                ret.append(this.textString(x - d.width, y - d.height, label, col));
                x += fWidth;
                if (atom.getImplicitHydrogen() > 1) {
                    label = Integer.toString(atom.getImplicitHydrogen());
                    this.setFont(canvas.getlFontSup(atom));
                    fm = g.getFontMetrics();
                    fWidth = fm.stringWidth(label);
                    x++;
                    ret.append(this.textString(x - d.width, y + 3 - d.height, label, col));
                    x += fWidth;
                }
                break;
                
            // Mode 2 puts "H" one line below the label's left edge, shifted up 4 or 6 px; the
            // count goes right of the H, 3 px lower. x is not advanced.
            case 2:

                label = "H";
                fWidth = fm.stringWidth(label);

                fHeight = fm.getHeight();
                y += fHeight;

                int adjY = (MAC_OS_X) ? -4 : -6;
                ret.append(this.textString(xx0 - d.width, y - d.height + adjY, label, col));

                if (atom.getImplicitHydrogen() > 1) {
                    adjY += 3;
                    label = Integer.toString(atom.getImplicitHydrogen());
                    ret.append(this.textString(xx0 + fWidth + 1 - d.width, y + adjY - d.height, label, col));
                    fWidth = fm.stringWidth(label);
                }
                
                break;
                
            // Mode 3 works right to left from xx: the count first, then "H" before it, so the text
            // reads "H3" before the label. With xx 100, a count width of 6 and an H width of 8,
            // the count starts at 93 and the H at 84.
            case 3:
                if (atom.getImplicitHydrogen() > 1) {
                    label = Integer.toString(atom.getImplicitHydrogen());
                    fWidth = fm.stringWidth(label);
                    xx -= fWidth + 1;
                    ret.append(this.textString(xx - d.width, y + 3 - d.height, label, col));
                }
                label = "H";
                fWidth = fm.stringWidth(label);
                xx -= fWidth + 1;
                ret.append(this.textString(xx - d.width, y - d.height, label, col));
                break;
                
            // Mode 4 puts "H" above the label at yy minus 3 (or minus 2). With a count, adjY drops
            // by 3 and the count sits 3 px lower, right of the H. x moves past both, and yy rises
            // by a line plus adjY.
            case 4:
                label = "H";
                fWidth = fm.stringWidth(label);

                adjY = (MAC_OS_X) ? 2 : 3;
                ret.append(this.textString(xx0 - d.width, yy - adjY - d.height, label, col));
                x = xx0 + fWidth + 1;

                if (atom.getImplicitHydrogen() > 1) {
                    adjY -= 3;
                    label = Integer.toString(atom.getImplicitHydrogen());
                    ret.append(this.textString(xx0 + fWidth + 1 - d.width, yy - d.height - adjY, label, col));
                    fWidth = fm.stringWidth(label);
                    x += fWidth + 1;
                }
                fHeight = fm.getHeight();
                yy -= fHeight + adjY;
                break;

            default:
                break;
        }
        // Packs the possibly changed positions in the same order the caller unpacks them.
        v = new int[]{x, xx, xx0, y, yy};
        return v;
    }

    /**
     **********************************************************************************************************
     * Draw Atom at charged state.
     * @param ret output buffer
     * @param atom atom
     * @param v atom coordinates
     * @param d offset
     * @param col text color
     * @return atom coordinates
     **********************************************************************************************************
     */
    private int[] stringWithChargedAtom(StringBuffer ret, Atom atom, int[] v, Dimension d, Color col) {
        // Draws the charge in the superscript font, top-right at the current right edge x and a
        // line below yy.
        int font_margin = 0;
        int x = v[0];
        int xx = v[1];
        int xx0 = v[2];
        int y = v[3];
        int yy = v[4];

        String label = "";

        this.setFont(canvas.getlFontSup(atom));
        FontMetrics fm = g.getFontMetrics();

        // The label is the magnitude followed by the sign, except for ±1: -2 gives "2-", -1 gives
        // "-", +1 gives "+" and 3 gives "3+".
        if (atom.getCharge() < -1) {
            label = Integer.toString(-atom.getCharge()) + "-";
        } else if (atom.getCharge() == -1) {
            label = "-";
        } else if (atom.getCharge() == 1) {
            label = "+";
        } else if (atom.getCharge() > 1) {
            label = Integer.toString(atom.getCharge()) + "+";
        }

        fHeight = fm.getAscent() + fm.getDescent();
        
        ret.append(this.textString(x - d.width, yy + fHeight - d.height - font_margin, label, col));

        // Positions come back unchanged; only the fHeight scratch field and the current font are
        // altered.
        return new int[]{x, xx, xx0, y, yy};
    }

}
