/*
 * Represents one node of a glycan drawing: a labelled point with model coordinates x and y, cached
 * screen coordinates displayX and displayY measured from its Glycan's origin, and the list of
 * Connection objects that join it to other units. The text constructor parses one line of a node
 * block, and toString(int, boolean, int) writes the same layout back, so a unit can be saved,
 * reloaded or kept as undo text. The moving and resizing methods change x and y and set the recalc
 * flag, and DX and DY then recompute the display coordinates lazily on their next call.
 */
package keg.glycan;

import java.awt.Color;
import java.awt.Dimension;
import java.util.StringTokenizer;
import java.util.Vector;

import keg.common.exception.IllegalFormatException;
import keg.common.util.DEBTutil;

public class Unit extends ChemObject {
    private String label = "";
    /**
     * Drawn size in pixels; setSize forces both to zero for a unit with an empty label.
     */
    int width;
    int height;

    /**
     * Connection objects that include this unit, kept in insertion order; getConnection indexes
     * into it, and the neighbour walks below read each entry's pairUnit(this).
     */
    Vector connections = new Vector();

    public double x = 0.0;
    public double y = 0.0;
    private Glycan glycan = null;
    /**
     * True while displayX and displayY are stale; every change to x or y sets it, and
     * recalcCoordinate clears it.
     */
    private boolean recalc = true;

    public Color col = null;
    /**
     * Extra node type read from an '&' token and clamped to zero or more; it is written back only
     * in undo text.
     */
    public int type = 0;

    public Unit() {
    }

    /**
     * Parses a line such as "-3 Glc 10.0 -5.0 #ff0000 &2" into a selected unit labelled Glc at
     * (10.0, -5.0), coloured red, with type 2. Only the sign of the first token is used: a leading
     * '-' selects the unit. The second token is the label, the next two are x and y, and any later
     * '#' or '&' tokens set the colour and type.
     */
    public Unit(Glycan glycan, String line) throws IllegalFormatException {
        this.glycan = glycan;

        StringTokenizer st = new StringTokenizer(line);
        String wstr = st.nextToken();
        if (wstr.startsWith("-")) {
            select();
        }
        this.setLabel(st.nextToken());
        // '*' stands for an empty label, the same placeholder that toString writes.
        if (this.label.equals("*")) {
            this.label = "";
        }

        try {
            wstr = st.nextToken();
            Double d = new Double(wstr.trim());
            this.x = d.doubleValue();

            wstr = st.nextToken();
            d = new Double(wstr.trim());
            this.y = d.doubleValue();

            while (st.hasMoreTokens()) {
                wstr = st.nextToken();
                if (wstr.startsWith("#")) {
                    // Reads exactly the six hex characters after '#' as an RGB value.
                    setColor(new Color(Integer.valueOf(wstr.substring(1,7), 16).intValue()));
                }
                if (wstr.startsWith("&")) {
                    this.type = Integer.valueOf(wstr.substring(1)).intValue();
                    if (type<0) type=0;
                }
            }


        } catch (NumberFormatException noe) {
            System.out.println(line);
            // Any unparsable coordinate, colour or type ends up here, after the offending line is
            // printed.
            throw new IllegalFormatException("Format error in NODE Block.");
        }
    }

    public Unit(Glycan glycan, double x, double y) {

        this.glycan = glycan;
        this.x = x;
        this.y = y;
    }

    public Unit(Glycan glycan, double x, double y, String label) {

        this(glycan, x, y);
        this.setLabel(label);
    }

    public void setLabel(String label) {

        // Spaces become underscores so that the text constructor still reads the label as a single
        // token.
        this.label = label.replace(' ', '_');
    }

    public String getLabel() {

        return label;
    }

    public void setSize(Dimension d) {

        if (label.length() == 0) {
            width = 0;
            height = 0;
        } else {
            width = d.width;
            height = d.height;
        }
    }

    public Dimension size() {

        return new Dimension(width, height);
    }

    /**
     * Adds the connection only when hasUnit(this) reports that it touches this unit; the same
     * connection added twice is stored twice.
     */
    public void makeConnection(Connection connection) {

        if (connection.hasUnit(this)) {
            connections.addElement(connection);
        }
    }

    /**
     * removeElement drops only the first stored occurrence of an equal connection.
     */
    public void breakConnection(Connection connection) {

        if (connection.hasUnit(this)) {
            connections.removeElement(connection);
        }
    }

    public int numConnection() {

        return connections.size();
    }

    public Connection getConnection(int no) {

        return (Connection)connections.elementAt(no);
    }

    /**
     * Linear scan that compares each connection's far end with unit by identity.
     */
    public boolean isConnect(Unit unit) {

        for (int i = 0; i < connections.size(); i++) {
            if (((Connection)connections.elementAt(i)).pairUnit(this) == unit) {
                return true;
            }
        }
        return false;
    }

    public void setRecalc(boolean recalc) {
        this.recalc = recalc;
    }

    public void setGlycan(Glycan glycan) {

        this.glycan = glycan;
    }

    public Glycan getGlycan() {

        return glycan;
    }

    /**
     * Screen y grows downward, so displayY is subtracted from the origin's height while displayX
     * is added to its width.
     */
    public Dimension getCoordinate() {

        Dimension d = glycan.getCoordinate();
        return new Dimension(d.width+displayX, d.height-displayY);
    }

    /**
     * Selects this unit, then each connection leading to a neighbour with a smaller displayX, and
     * then that neighbour recursively. Because displayX strictly falls at each step, the walk only
     * moves leftward and cannot revisit a unit.
     */
    public void selectLeft(EditMode editmode) {

        select(editmode);
        for (int i = 0; i < connections.size(); i++) {
            Unit unit = ((Connection)connections.elementAt(i)).pairUnit(this);
            if (displayX > unit.displayX) {
                ((Connection)connections.elementAt(i)).select(editmode);
                unit.selectLeft(editmode);
            }
        }
    }

    /**
     * Recomputes the cached screen x first when recalc is set, so an earlier move shows up on the
     * next call.
     */
    public int DX(int scale) {

        if (this.recalc) {
            recalcCoordinate(scale);
        }
        return displayX;
    }

    public int DY(int scale) {

        if (this.recalc) {
            recalcCoordinate(scale);
        }
        return displayY;
    }

    /**
     * Example: origin (100, 200), x 2.5, y 1.0 and scale 20 give displayX 150 and displayY 180;
     * the int cast truncates any fractional pixel.
     */
    private void recalcCoordinate(int scale) {

        Dimension d = glycan.getCoordinate();
        displayX = d.width + (int)(x * scale);
        displayY = d.height - (int)(y * scale);
        this.recalc = false;
    }

    /**
     * Converts pixel deltas into model units: dx 30 at scale 20 adds 1.5 to x. dy is added to y
     * without a sign change.
     */
    public void moveInternal(int dx, int dy, int scale) {

        x += ((double)dx) / scale;
        y += ((double)dy) / scale;
        this.recalc = true;
    }

    /**
     * Maps a screen point back to model units from get0point: with origin (100, 200), point (150,
     * 180) and scale 20, it sets x to 2.5 and y to 1.0.
     */
    public void moveTo(int dx, int dy, int scale) {

        Dimension d = glycan.get0point();
        x = ((double)(dx-d.width)) / (double)scale;
        y = ((double)(d.height-dy)) / (double)scale;
        this.recalc = true;
    }

    /**
     * Shifts only the cached display coordinates and leaves recalc as it is, so a later
     * recalcCoordinate overwrites the shift from x and y.
     */
    public void move(int dx, int dy) {

        displayX += dx;
        displayY -= dy;
    }

    /**
     * Scales the position about (ox, oy): x 4, ox 2 and rateX 1.5 give a new x of 5.
     */
    public void resize(double ox, double oy, double rateX, double rateY) {

        x = (x - ox) * rateX + ox;
        y = (y - oy) * rateY + oy;
        this.recalc = true;
    }

    public int hasChild(Unit unit) {
        return hasChild(unit, null);
    }

    /**
     * Returns -1 when unit cannot be reached. The from argument stops the search from stepping
     * straight back along the connection it arrived by.
     */
    private int hasChild(Unit unit, Unit from) {

        // Returns 1 if unit is a direct neighbour, or n+1 if a neighbour other than the one the
        // search came from reaches it in n steps.
        int gen=-1;
        if (this.isConnect(unit)) {
            return 1;
        }
        for (int i = 0; i < connections.size(); i++) {
            if (((Connection)connections.elementAt(i)).pairUnit(this) == from) continue;
            gen = ((Connection)connections.elementAt(i)).pairUnit(this).hasChild(unit, this);
            if (gen > 0) {
                return gen+1;
            }
        }
        return gen;
    }

    public String toString() {

        return toString(0, false, 1);
    }

    public String toString(int offset) {

        return toString(offset, false, 1);
    }

    public String toString(boolean mode_undo, int scale) {

        return toString(0, mode_undo, scale);
    }

    /**
     * In undo mode the coordinates are shifted by the offset between this glycan's origin and its
     * parent's, converted to model units by dividing by scale.
     */
    public String toString(int offset, boolean mode_undo, int scale) {

        String colstr = "";
        String typestr = "";
        double ox = x;
        double oy = y;
        if (mode_undo) {
            ox+= (double)(this.getGlycan().getCoordinate().width - this.getGlycan().getParent().getCoordinate().width) / (double)scale;
            oy += (double)(this.getGlycan().getParent().getCoordinate().height - this.getGlycan().getCoordinate().height) / (double)scale;
        }
        Color col = getColor();
        // Each channel's hex string is passed with width "2" and fill '0'; the constructor reads
        // six hex characters after '#'.
        if (col != null) {
            colstr = " #" +  DEBTutil.printf(Integer.toHexString(col.getRed()),"2",'0')
            + DEBTutil.printf(Integer.toHexString(col.getGreen()),"2",'0')
            + DEBTutil.printf(Integer.toHexString(col.getBlue()),"2",'0');
        }
        // The type is written only in undo text and only when nonzero, because the constructor
        // leaves it at zero when no '&' token is present.
        if (mode_undo && type != 0) {
            typestr = " &" + type;
        }
        // The unit number plus offset is written, negated as -(no)-offset for a selected unit in
        // undo mode so that the text constructor selects it again; an empty label is written as
        // '*'.
        return "            " + (mode_undo && this.isSelect() ? DEBTutil.printf(-this.getGlycan().getUnitNo(this)-offset, "-3") : DEBTutil.printf(this.getGlycan().getUnitNo(this)+offset, "-3"))
                         + " "  + DEBTutil.printf((label.length() > 0 ? label : "*"), "-7")
                         + " " + DEBTutil.printf(ox, "3.1")
                         + " " + DEBTutil.printf(oy, "3.1") + colstr + typestr;
    }

    public Color getColor() {
        return col;
    }

    public void setColor(Color newColor) {
        col = newColor;
    }
}
