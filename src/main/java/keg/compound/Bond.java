/*
 * Represents a chemical bond between two atoms of a molecule and turns it into text and into
 * screen geometry. Every constructor registers the bond with both atoms through makeBond, and
 * setOrder keeps the atoms' sp3 flags and connection counts in step with the bond order. Drawing
 * callers ask coordinate() for a cached list of Dimension points, whose layout follows the stereo
 * code (int sideMargin overloads) or the bond order (double sideMargin overload). The cache is
 * rebuilt only while recalc is set, so after moving atoms callers must call setRecalc(true) first.
 * toString and toKCFString write the bond back as fixed-width text using the molecule's atom
 * numbering.
 */
package keg.compound;

import java.awt.Color;
import java.awt.Dimension;
import java.util.Vector;

import keg.common.exception.IllegalFormatException;
import keg.common.util.DEBTutil;

/**
 *   This class is for a bond between two atoms.
 */
public class Bond {

    public static final String STEREO_DOWN_STRING = "Down";
    public static final String STEREO_UP_STRING = "Up";
    public static final String STEREO_EITHER_STRING = "Either";

    /**
     * Codes 1 to 3 are plain multiplicities, 4 is aromatic and 5 to 8 are the combined orders
     * named here; setOrder treats only 1 to 4 specially, and the order-based drawing only handles
     * 2 to 4 plus -1 and 0.
     */
    public static final int Order_Single = 1;
    public static final int Order_Double = 2;
    public static final int Order_Triple = 3;
    public static final int Order_Aromatic = 4;
    public static final int Order_SorD = 5;
    public static final int Order_SorA = 6;
    public static final int Order_DorA = 7;
    public static final int Order_Any = 8;

    public static final int Order_Coordinate = -1;
    public static final int Order_Dummy = 0;

    /**
     * Numeric stereo codes as read from and written to the fourth field of the bond line; code 3
     * draws like no stereo.
     */
    public static final int Stereo_None = 0;
    public static final int Stereo_Up = 1;
    public static final int Stereo_Down = 6;
    public static final int Stereo_Either = 4;
    public static final int Stereo_Double = 3;

    /**
     * Side of a double bond's second line; the drawing code also accepts 11, 12 and 13 in the same
     * cases as 1, 2 and 3, and draws 0 like center, which is the value setOrder sets whenever the
     * order becomes double.
     */
    public static final int Orient_Undefined = 0;
    public static final int Orient_Right = 1;
    public static final int Orient_Center = 2;
    public static final int Orient_Left = 3;
    public static final int Orient_User = 10;

    private boolean select = false;
    private Atom atom1 = null;
    private Atom atom2 = null;
    /**
     * Starts at 0, which equals Order_Dummy, until a constructor or setOrder sets it.
     */
    private int order = 0; // bond order
    private int stereo = 0; // stereo bond
    // for double bond.
    private int orientation = Orient_Center;
    private boolean inRing = false;
    private Molecule mol = null; // parent molecule
    public java.awt.Color col = null;
    public String id = "";
    private int highLight = 0;
    /**
     * Starts true so the first coordinate() call builds xyPoints; every rebuild clears it again.
     */
    private boolean recalc = true;
    /**
     * Point list handed out by coordinate(); a rebuild clears and refills this same Vector, so a
     * list a caller still holds changes along with it.
     */
    private Vector xyPoints = new Vector();

    public Bond() {
    }

    /**
     * Parses fixed-width columns: 0-2 and 3-5 are atom numbers looked up with mol.getAtom, 6-8 the
     * order, 9-11 the stereo code; e.g. "  1  2  2  0" joins atoms 1 and 2 by a double bond with
     * no stereo. A field that fails to parse, an unknown atom or an atom bonded to itself prints
     * the line and throws IllegalFormatException; a line shorter than 12 characters throws
     * StringIndexOutOfBoundsException instead.
     */
    public Bond(Molecule mol, String str) throws IllegalFormatException {
        this.mol = mol;
        try {
            String wstr = str.substring(0, 3);
            int i = Integer.parseInt(wstr.trim());
            atom1 = mol.getAtom(i);
            wstr = str.substring(3, 6);
            i = Integer.parseInt(wstr.trim());
            atom2 = mol.getAtom(i);
            if (atom1 == null || atom2 == null) {
                System.out.println(str);
                throw new IllegalFormatException("Format error in Bond Block.");
            }
            wstr = str.substring(6, 9);
            int order = Integer.parseInt(wstr.trim());
            // Must follow the atom lookups, because setOrder updates both atoms' sp3 flags and
            // connection counts.
            this.setOrder(order);
            wstr = str.substring(9, 12);
            stereo = Integer.parseInt(wstr.trim());
        } catch (NumberFormatException noe) {
            System.out.println(str);
            throw new IllegalFormatException("Format error in Bond Block.");
        }
        if (atom1 == atom2) {
            System.out.println(str);
            throw new IllegalFormatException("Format error in Bond Block.");

        } else if (atom1 == null || atom2 == null) {
            System.out.println(str);
            throw new IllegalFormatException("Format error in Bond Block.");
        }
        // Registration comes only after every check has passed, so a rejected line leaves neither
        // atom holding this bond.
        atom1.makeBond(this);
        atom2.makeBond(this);
    }

    /**
     * Rejects a bond from an atom to itself before touching any state; order and stereo stay 0
     * until set.
     */
    public Bond(Molecule mol, Atom atom1, Atom atom2) throws IllegalFormatException {
        if (atom1 == atom2) {
            throw (new IllegalFormatException("Format error in Bond Block."));
        }

        this.mol = mol;
        this.atom1 = atom1;
        this.atom2 = atom2;
        this.atom1.makeBond(this);
        this.atom2.makeBond(this);
    }

    /**
     * The order is applied after both atoms hold this bond, so setOrder's scan of each atom's
     * bonds already includes it.
     */
    public Bond(Molecule mol, Atom atom1, Atom atom2, int order) throws IllegalFormatException {
        this(mol, atom1, atom2);
        this.setOrder(order);
        if (order == Order_Double || order == Order_Triple || order == Order_Aromatic) {
            atom1.setsp3(false);
            atom2.setsp3(false);
        }
    }

    /**
     * stereo and orientation are assigned after setOrder, so they override the stereo reset it
     * makes for single bonds and the orientation it sets for double bonds.
     */
    public Bond(Molecule mol, Atom atom1, Atom atom2, int order, int stereo, int orientation)
                throws IllegalFormatException {
        this(mol, atom1, atom2, order);
        this.stereo = stereo;
        this.orientation = orientation;
    }

    public String getID() {
        return id;
    }

    public void setID(String id) {
        this.id = id;
    }

    public java.awt.Color getColor() {
        return col;
    }

    public void setColor(java.awt.Color col) {
        this.col = col;
    }

    public int getHighLight() {
        return highLight;
    }

    public void setHighLight(int highLight) {
        this.highLight = highLight;
    }

    public Molecule getMol() {
        return mol;
    }

    public void setMol(Molecule mol) {
        this.mol = mol;
    }

    public void setRecalc(boolean recalc) {
        this.recalc = recalc;
    }

    public void select(boolean flag) {
        select = flag;
    }

    /**
     * Keeps editmode.selected in step with the flag, adding this bond at most once and removing it
     * only if present.
     */
    public void select(boolean flag, EditMode editmode) {
        if (flag) {
            if (!editmode.selected.contains(this)) {
                editmode.selected.addElement(this);
            }
        } else {
            if (editmode.selected.contains(this)) {
                editmode.selected.removeElement(this);
            }
        }
        select = flag;
    }

    public void select() {
        select(true);
    }

    public void select(EditMode editmode) {
        select(true, editmode);
    }

    public void unselect() {
        select(false);
    }

    public void unselect(EditMode editmode) {
        select(false, editmode);
    }

    public void select_reverse() {
        select = !select;
    }

    /**
     * Toggles first, then adds or removes according to the new state; the no-argument
     * select_reverse only flips the flag.
     */
    public void select_reverse(EditMode editmode) {
        select = !select;
        if (select) {
            if (!editmode.selected.contains(this)) {
                editmode.selected.addElement(this);
            }
        } else {
            if (editmode.selected.contains(this)) {
                editmode.selected.removeElement(this);
            }
        }
    }

    public boolean isSelect() {
        return select;
    }

    /**
     * The old atom drops the bond through breakBond before the new atom registers it; sp3 flags
     * and the drawing cache are not updated here.
     */
    public void setAtom1(Atom atom1) {
        if (this.atom1 != null) {
            this.atom1.breakBond(this);
        }
        this.atom1 = atom1;
        atom1.makeBond(this);
    }

    public Atom getAtom1() {
        return atom1;
    }

    public void setAtom2(Atom atom2) {
        if (this.atom2 != null) {
            this.atom2.breakBond(this);
        }
        this.atom2 = atom2;
        atom2.makeBond(this);
    }

    public Atom getAtom2() {
        return atom2;
    }

    public boolean hasAtom(Atom atom) {
        if (atom1 == atom || atom2 == atom) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the opposite end, or null when the given atom is not on this bond.
     */
    public Atom pairAtom(Atom atom) {
        if (atom1 == atom) {
            return atom2;
        } else if (atom2 == atom) {
            return atom1;
        } else {
            return null;
        }
    }

    /**
     * Both atoms keep this bond registered; since wedge direction and point order depend on which
     * end is atom1, cached points stay as they were until recalc is set.
     */
    public void swapAtom() {
        Atom atom = atom1;

        atom1 = atom2;
        atom2 = atom;
    }

    /**
     * Does nothing when the order is unchanged, so repeated calls keep any stereo code. Every real
     * change marks the drawing cache stale and refreshes both atoms' connection counts.
     */
    public void setOrder(int order) {
        if (this.order != order) {
            this.order = order;
            switch (this.order) {
            // A single bond clears stereo and marks both atoms sp3, then takes the mark back from
            // any atom that still has a double, triple or aromatic bond; e.g. a carbon with one
            // double and one now-single bond stays non-sp3.
            case Order_Single:
                stereo = 0;
                atom1.setsp3(true);
                atom2.setsp3(true);
                // This bond's order is already 1 here, so the scan never counts it.
                for (int i = 0; i < atom1.numBond(); ++i) {
                    if (atom1.getBond(i).getOrder() == 2 || atom1.getBond(i).getOrder() == 3
                            || atom1.getBond(i).getOrder() == 4) {
                        atom1.setsp3(false);
                        break;
                    }
                }
                for (int i = 0; i < atom2.numBond(); ++i) {
                    if (atom2.getBond(i).getOrder() == 2 || atom2.getBond(i).getOrder() == 3
                            || atom2.getBond(i).getOrder() == 4) {
                        atom2.setsp3(false);
                        break;
                    }
                }
                break;
            // Falls through on purpose: a double bond resets its orientation and then, like triple
            // and aromatic, marks both atoms non-sp3.
            case Order_Double: // double bond
                orientation = Orient_Undefined;
            case Order_Triple:
            case Order_Aromatic:
                atom1.setsp3(false);
                atom2.setsp3(false);
            }
            recalc = true;
            atom1.setNumberOfConnections();
            atom2.setNumberOfConnections();

        }
    }

    public int getOrder() {
        return order;
    }

    public void setStereo(int stereo) {
        this.stereo = stereo;
        recalc = true;
    }

    public int getStereo() {
        return stereo;
    }

    /**
     * Distance in model space from the atoms' x, y and z fields, not screen coordinates; atoms at
     * (0,0,0) and (3,4,0) give 5.0.
     */
    public double length() {
        return Math.sqrt((atom1.x - atom2.x) * (atom1.x - atom2.x)
                   + (atom1.y - atom2.y) * (atom1.y - atom2.y)
                   + (atom1.z - atom2.z) * (atom1.z - atom2.z));
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
        recalc = true;
    }

    public int getOrientation() {
        return orientation;
    }

    public boolean isInRing() {
        return inRing;
    }

    public void setInRing(boolean inRing) {
        this.inRing = inRing;
    }

    public void calcImplicitHydrogen() {
        atom1.calcImplicitHydrogen();
        atom2.calcImplicitHydrogen();
    }

    public void decisideHydrogenDraw() {
        atom1.decisideHydrogenDraw();
        atom2.decisideHydrogenDraw();
    }

    public void breakBond() {
    }

    /**
     * Ties go to atom2.
     */
    public Atom getSideWithMoreConnections() {
        return (atom1.getNumberOfConnections() > atom2.getNumberOfConnections()) ?
               atom1
               : atom2;
    }

    /**
     * Compares only along the axis on which the bond spans more at this scale. Example: atom1 at
     * DX 0, atom2 at DX 100, equal DY, point dx 30: 30 is not greater than 70, so atom1 is
     * returned; ties also go to atom1.
     */
    public Atom nearSide(int dx, int dy, double scale) {
        Atom atom = null;

        if (Math.abs(atom1.DX(scale) - atom2.DX(scale))
                    > Math.abs(atom1.DY(scale) - atom2.DY(scale))) {
            if (Math.abs(atom1.DX(scale) - dx) > Math.abs(atom2.DX(scale) - dx)) {
                atom = atom2;
            } else {
                atom = atom1;
            }
        } else {
            if (Math.abs(atom1.DY(scale) - dy) > Math.abs(atom2.DY(scale) - dy)) {
                atom = atom2;
            } else {
                atom = atom1;
            }
        }
        return atom;
    }

    /**
     * Uses hashMargin 1, a hash line every pixel. While recalc is false the cached points come
     * back unchanged, even if the arguments differ.
     */
    public java.util.Vector coordinate(double scale, int inMargin, int sideMargin) {
        if (recalc) {
            recalcCoordinate(scale, inMargin, sideMargin, 1);
        }
        return xyPoints;
    }

    public java.util.Vector coordinate(double scale, int inMargin, int sideMargin, int hashMargin) {
        if (recalc) {
            recalcCoordinate(scale, inMargin, sideMargin, hashMargin);
        }
        return xyPoints;
    }

    /**
     * Shares the cache flag and list with the stereo overloads, so whichever overload runs first
     * after a change decides the cached shape.
     */
    public java.util.Vector coordinate(double scale, int inMargin, double sideMargin) {
        if (recalc) {
            recalcCoordinate(scale, inMargin, sideMargin);
        }
        return xyPoints;
    }

    /**
     * Stereo layout; inMargin and atom labels are not used, and stereo codes other than the five
     * handled here leave the list empty.
     */
    private void recalcCoordinate(double scale, int inMargin, int sideMargin, int hashMargin) {
        xyPoints.removeAllElements();
        Dimension d1 = atom1.getCoordinate(scale),
                  d2 = atom2.getCoordinate(scale);
        Dimension d3 = null,
                  d4 = null;

        switch (stereo) {
        case Stereo_None:
        case Stereo_Double:
            // Plain line: atom1 then atom2.
            xyPoints.addElement(d1);
            xyPoints.addElement(d2);
            break;
        case Stereo_Up: // bold line
            // Wedge: triangle with its tip at atom1 and a base 2*sideMargin wide at atom2, closed
            // by repeating d1. Atom1 (0,0), atom2 (10,0), sideMargin 3 give (0,0), (10,-3),
            // (10,3), (0,0).
            d3 = calcSidePoint(d2, d1, sideMargin, RIGHT_SIDE);
            d4 = calcSidePoint(d2, d1, sideMargin, LEFT_SIDE);
            xyPoints.addElement(d1);
            xyPoints.addElement(d3);
            xyPoints.addElement(d4);
            xyPoints.addElement(d1);
            break;
        case Stereo_Either: // wavy
            // Wavy line from atom2 to atom1: one zigzag point every sideMargin pixels, alternating
            // sides, with amplitude 1.5*sideMargin at atom2 shrinking linearly toward atom1.
            // sideMargin 4 and length 20 give steps 0 to 4 with widths 6, 5, 4, 3, 2.
            xyPoints.addElement(d2);
            int len = (int) Math.sqrt((d2.width - d1.width) * (d2.width - d1.width)
                                      + (d2.height - d1.height) * (d2.height - d1.height));
            for (int i = 0; i * sideMargin < len; ++i) {
                Dimension d5 = calcInside(d2, d1, i * sideMargin);
                int x = d5.width,
                    y = d5.height;
                int w = (int) Math.ceil(sideMargin * 1.5 * (1 - (double) (i * sideMargin) / len));

                if ((i % 2) == 0) {
                    d3 = calcSidePoint(d5, d1, w, RIGHT_SIDE);
                    xyPoints.addElement(d3);
                } else {
                    d3 = calcSidePoint(d5, d1, w, LEFT_SIDE);
                    xyPoints.addElement(d3);
                }
            }
            xyPoints.addElement(d1);
            break;
        case Stereo_Down: // dashed line
            // Hash: d3 and d4 are the base corners sideMargin either side of atom2. First come two
            // four-point outlines, one per side, at sideMargin+3 out at both ends, then 1 out at
            // atom1 and sideMargin+1 out at atom2; then, every hashMargin pixels from atom2 toward
            // atom1, a point pair for a cross line of constant width 2*sideMargin, made by
            // shifting the base corners to that step.
            d3 = calcSidePoint(d2, d1, sideMargin, RIGHT_SIDE);
            d4 = calcSidePoint(d2, d1, sideMargin, LEFT_SIDE);
            xyPoints.addElement(calcSidePoint(d2, d1, sideMargin + 3, RIGHT_SIDE));
            xyPoints.addElement(calcSidePoint(d1, d2, sideMargin + 3, LEFT_SIDE));
            xyPoints.addElement(calcSidePoint(d1, d2, 1, LEFT_SIDE));
            xyPoints.addElement(calcSidePoint(d2, d1, sideMargin + 1, RIGHT_SIDE));

            xyPoints.addElement(calcSidePoint(d2, d1, sideMargin + 3, LEFT_SIDE));
            xyPoints.addElement(calcSidePoint(d1, d2, sideMargin + 3, RIGHT_SIDE));
            xyPoints.addElement(calcSidePoint(d1, d2, 1, RIGHT_SIDE));
            xyPoints.addElement(calcSidePoint(d2, d1, sideMargin + 1, LEFT_SIDE));
            int len2 = (int) Math.sqrt((d2.width - d1.width) * (d2.width - d1.width)
                                       + (d2.height - d1.height) * (d2.height - d1.height));
            for (int i = 0; i * hashMargin < len2; ++i) {
                Dimension d5 = calcInside(d2, d1, i * hashMargin);
                xyPoints.addElement(new Dimension(d5.width - d2.width + d3.width, d5.height - d2.height + d3.height));
                xyPoints.addElement(new Dimension(d5.width - d2.width + d4.width, d5.height - d2.height + d4.height));
            }
            break;
        }
        // Marks the cache fresh even when no points were produced.
        recalc = false;
    }

    /**
     * Order layout. With any stereo code set, each labelled end is pulled inMargin pixels toward
     * the other atom; with none the ends stay on the atom centres. Orders without a case, such as
     * single and the combined orders, leave the list empty.
     */
    private void recalcCoordinate(double scale, int inMargin, double sideMargin) {
        xyPoints.removeAllElements();
        final int constant4InsideLine = 4;
        Dimension d1 = atom1.getCoordinate(scale),
                  d2 = atom2.getCoordinate(scale);
        Dimension d3 = null,
                  d4 = null;

        if (atom1.getDrawLabel().length() > 0 && stereo != Stereo_None) {
            d1 = this.calcInside(d1, d2, inMargin);
        }
        if (atom2.getDrawLabel().length() > 0 && stereo != Stereo_None) {
            d2 = this.calcInside(d2, d1, inMargin);
        }
        switch (this.order) {
        case Order_Coordinate:
        case Order_Dummy:
        case Order_Aromatic:
            xyPoints.addElement(d1);
            xyPoints.addElement(d2);
            break;
        case Order_Double: // double bond
            // Output is four points: main line d1-d2, then second line d3-d4; an orientation value
            // outside these cases puts null for d3 and d4.
            switch (orientation) {
            case 1:
            case 11:
                // orientation points to Right
                d3 = calcSidePoint(d1, d2, 1.0, RIGHT_SIDE);
                d4 = calcSidePoint(d2, d1, 1.0, LEFT_SIDE);

                if (getAtom1().numBond() > 1 && getAtom2().numBond() > 1) {
                    Dimension dd3 = new Dimension(d3),
                              dd4 = new Dimension(d4);

                    if (atom1.getDrawLabel().length() == 0) {
                        dd3 = calcInside(d3, d4, constant4InsideLine);
                    }
                    if (atom2.getDrawLabel().length() == 0) {
                        dd4 = calcInside(d4, d3, constant4InsideLine);
                    }
                    d3 = dd3;
                    d4 = dd4;
                }
                break;
            case 0:
            case 2:
            case 12:

                // orientation center
                d3 = calcSidePoint(d1, d2, 0.5, LEFT_SIDE);
                d4 = calcSidePoint(d2, d1, 0.5, RIGHT_SIDE);

                if ((d3.height == d1.height) && (d4.height == d2.height)) {
                    d1.width -= d3.width - d1.width;
                    d2.width -= d4.width - d2.width;

                } else {
                    d1 = calcSidePoint(d3, d4, 1.0, RIGHT_SIDE);
                    d2 = calcSidePoint(d4, d3, 1.0, LEFT_SIDE);
                }
                break;
            case 3:
            case 13:

                // orientation points left
                d3 = calcSidePoint(d1, d2, 1.0, LEFT_SIDE);
                d4 = calcSidePoint(d2, d1, 1.0, RIGHT_SIDE);
                if (getAtom1().numBond() > 1 && getAtom2().numBond() > 1) {
                    Dimension dd3 = new Dimension(d3),
                              dd4 = new Dimension(d4);

                    if (atom1.getDrawLabel().length() == 0) {
                        dd3 = calcInside(d3, d4, constant4InsideLine);
                    }
                    if (atom2.getDrawLabel().length() == 0) {
                        dd4 = calcInside(d4, d3, constant4InsideLine);
                    }
                    d3 = dd3;
                    d4 = dd4;
                }
                break;
            }
            xyPoints.addElement(d1);
            xyPoints.addElement(d2);
            xyPoints.addElement(d3);
            xyPoints.addElement(d4);
            break;
        case Order_Triple: // triple bond

            // Main line plus one parallel 3.6 pixels (0.8 x 4.5) each side, right pair first; ends
            // are not shortened.
            xyPoints.addElement(d1);
            xyPoints.addElement(d2);

            d3 = calcSidePoint(d1, d2, 0.8, RIGHT_SIDE);
            d4 = calcSidePoint(d2, d1, 0.8, LEFT_SIDE);
            xyPoints.addElement(d3);
            xyPoints.addElement(d4);
            d3 = calcSidePoint(d1, d2, 0.8, LEFT_SIDE);
            d4 = calcSidePoint(d2, d1, 0.8, RIGHT_SIDE);
            xyPoints.addElement(d3);
            xyPoints.addElement(d4);
            break;
        }
        recalc = false;
    }

    /**
     * Point margin pixels from d1 toward d2, rounded; d1 (0,0), d2 (30,40), margin 10 gives (6,8).
     * If the points are no farther apart than margin, a new Dimension at d1 is returned.
     */
    private Dimension calcInside(Dimension d1, Dimension d2, int margin) {
        int x = d1.width,
            y = d1.height;
        double len = Math.sqrt((d2.width - d1.width) * (d2.width - d1.width)
                               + (d2.height - d1.height) * (d2.height - d1.height));

        if (len > margin) {
            x = (int) Math.round(d1.width + ((double) (d2.width - d1.width) * margin) / len);
            y = (int) Math.round(d1.height + ((double) (d2.height - d1.height) * margin) / len);
        }
        return new Dimension(x, y);
    }

    private Dimension calcInside(Dimension d1, Dimension d2, double margin) {
        int x = d1.width,
            y = d1.height;
        double len = Math.sqrt((d2.width - d1.width) * (d2.width - d1.width)
                               + (d2.height - d1.height) * (d2.height - d1.height));

        if (len > margin) {
            x = (int) Math.round(d1.width + ((double) (d2.width - d1.width) * margin) / len);
            y = (int) Math.round(d1.height + ((double) (d2.height - d1.height) * margin) / len);
        }
        return new Dimension(x, y);
    }

    private Dimension calcOutside(Dimension d1, Dimension d2, int margin) {
        int x = d1.width,
            y = d1.height;
        int len = (int) Math.sqrt((d2.width - d1.width) * (d2.width - d1.width)
                                  + (d2.height - d1.height) * (d2.height - d1.height));

        if (len > 0) {
            x = d1.width + ((d1.width - d2.width) * margin) / len;
            y = d1.height + ((d1.height - d2.height) * margin) / len;
        }
        return new Dimension(x, y);
    }

    /**
     * The two opposite perpendiculars to the line from d1 to d2; reversing the line's direction
     * swaps them.
     */
    public static final int RIGHT_SIDE = 1,
                            LEFT_SIDE = 2;

    /**
     * Offsets d1 perpendicular to d1→d2 by 4.5*margin pixels (1.0 → 4.5, 0.8 → 3.6, 0.5 → 2.25).
     * d1 (0,0), d2 (10,0), margin 1.0, RIGHT_SIDE: unit vector (0,1), point (0,5). If d1 equals d2
     * the vector is NaN, which Math.round turns into 0, so d1 comes back unchanged.
     */
    private Dimension calcSidePoint(Dimension d1, Dimension d2, double margin, int side) {
        int x = d1.width,
            y = d1.height;
        double dx = 0,
               dy = 0,
               c = (margin == 1) ? 4.5 : 2.25,
               l;

        c = 4.5 * margin;
        l = Math.sqrt((d1.height - d2.height) * (d1.height - d2.height)
                      + (d2.width - d1.width) * (d2.width - d1.width));
        switch (side) {
        case RIGHT_SIDE:
            dx = (d1.height - d2.height) / l;
            dy = (d2.width - d1.width) / l;
            break;
        case LEFT_SIDE:
            dx = (d2.height - d1.height) / l;
            dy = (d1.width - d2.width) / l;
            break;
        }
        x = (int) (x + Math.round(c * dx));
        y = (int) (y + Math.round(c * dy));
        return new Dimension(x, y);
    }

    /**
     * Same perpendicular offset, but margin is a plain pixel distance.
     */
    private Dimension calcSidePoint(Dimension d1, Dimension d2, int margin, int side) {
        int x = d1.width,
            y = d1.height;
        double dx = 0,
               dy = 0,
               c,
               l;

        c = margin;
        l = Math.sqrt((d1.height - d2.height) * (d1.height - d2.height)
                      + (d2.width - d1.width) * (d2.width - d1.width));
        switch (side) {
        case RIGHT_SIDE:
            dx = (d1.height - d2.height) / l;
            dy = (d2.width - d1.width) / l;
            break;
        case LEFT_SIDE:
            dx = (d2.height - d1.height) / l;
            dy = (d1.width - d2.width) / l;
            break;
        }
        x = (int) (x + Math.round(c * dx));
        y = (int) (y + Math.round(c * dy));
        return new Dimension(x, y);
    }

    /**
     * Same first four columns the string constructor reads: atom numbers from mol.getAtomNo, order
     * and stereo, each through DEBTutil.printf with "3", then three blanks and two "  0" fields.
     * mol must be set.
     */
    public String toString() {
        int a1Num = mol.getAtomNo(atom1),
            a2Num = mol.getAtomNo(atom2);
        StringBuffer msg = new StringBuffer();

        msg.append(DEBTutil.printf(a1Num, "3")).append(DEBTutil.printf(a2Num, "3")).append(DEBTutil.printf(this.getOrder(),
                   "3")).append(DEBTutil.printf(stereo, "3")).append("   ").append("  0").append("  0");
        return msg.toString();
    }

    public String toKCFString() {
        return toKCFString(0);
    }

    /**
     * Writes atom numbers plus shift (shift 10 prints atom 1 as 11), the order, then " #Up", "
     * #Down" or " #Either" for those stereo codes; none and Stereo_Double add nothing.
     */
    public String toKCFString(int shift) {
        StringBuffer msg = new StringBuffer();

        msg.append(DEBTutil.printf(mol.getAtomNo(atom1) + shift, "3"));
        msg.append(" ");
        msg.append(DEBTutil.printf(mol.getAtomNo(atom2) + shift, "3"));
        msg.append(" ");
        msg.append(DEBTutil.printf(this.getOrder(), "-1"));
        if (stereo != Stereo_Double && stereo != Stereo_None) {
            msg.append(" #");
            switch (stereo) {
            case Stereo_Up:
                msg.append("Up");
                break;
            case Stereo_Down:
                msg.append("Down");
                break;
            case Stereo_Either:
                msg.append("Either");
                break;
            }
        }
        return msg.toString();
    }

    /**
     * True when both ends carry a nonzero charge of either sign, so +1 and +1 also counts.
     */
    public boolean isIonic() {
        return (atom1.getCharge() != 0 && atom2.getCharge() != 0) ?
               true
               : false;
    }

}
