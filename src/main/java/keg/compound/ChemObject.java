/*
 * Base for drawable chemistry objects, holding an integer display position, a selection flag, a
 * color and a highlight level. Position changes through setCoordinate and move and is tested
 * against a polygon by inside; rotate and the flips do nothing here. The EditMode selection
 * overloads keep editmode.selected in step with the flag, while the plain ones change only the
 * flag.
 */
package keg.compound;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Polygon;

public class ChemObject implements Cloneable {
    public String id;
    /**
     * Package-visible integer screen position.
     */
    int displayX,
        displayY;
    private boolean select_flag;
    private Color color;
    private int highLight = 0;

    public String getID() {
        return id;
    }

    public void setID(String id) {
        this.id = id;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public int getHighLight() {
        return highLight;
    }

    public void setHighLight(int highLight) {
        this.highLight = highLight;
    }

    public Dimension getCoordinate() {
        // Returns a new Dimension each call, so changing it does not move the object.
        return new Dimension(displayX, displayY);
    }

    public void setCoordinate(Dimension d) {
        displayX = d.width;
        displayY = d.height;
    }

    public void move(int dx, int dy) {
        displayX += dx;
        displayY += dy;
    }

    public void rotate(int ox, int oy, double angle) {
    }

    public void flipHorizontal(double x1, double x2) {
    }

    public void flipVertical(double y1, double y2) {
    }

    public ChemObject inside(java.awt.Polygon p) {
        // Hit test covers only the single display point, not any drawn extent.
        if (p.inside(displayX, displayY)) {
            return this;
        } else {
            return null;
        }
    }

    public void select(boolean flag) {
        select_flag = flag;
    }

    /**
     * Adds at most once and removes only if present, keeping the list free of duplicates.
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
        select_flag = flag;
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
        select_flag = !select_flag;
    }

    public void select_reverse(EditMode editmode) {
        select_flag = !select_flag;
        if (select_flag) {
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
        return select_flag;
    }

    /**
     * Shallow copy: the copy shares the id and color references. Implementing Cloneable means
     * super.clone does not throw here; the catch only maps the checked exception to an error.
     */
    public synchronized Object clone() {
        try {
            ChemObject o = (ChemObject) super.clone();

            return o;
        } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }

}
