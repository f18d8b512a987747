/*
 * Base class for drawable chemical objects, holding an id, a display position, a highlight level
 * and a selection flag. Selection can be changed on its own or together with an EditMode's
 * selected list. The EditMode variants keep that list in step with the flag and never add an
 * object twice. The geometry transforms other than move do nothing here.
 */
package keg.glycan;

import java.awt.Dimension;
import java.awt.Polygon;

public class ChemObject
  implements Cloneable
{
  public String id;
  int displayX;
  int displayY;
  boolean select_flag;
  private int highLight = 0;

  public String getID()
  {
    return this.id;
  }

  public void setID(String id) {
    this.id = id;
  }

  public int getHighLight() {
    return this.highLight;
  }

  public void setHighLight(int highLight) {
    this.highLight = highLight;
  }

  /**
   * The x and y position are packed into the width and height of a Dimension, and setCoordinate
   * unpacks them the same way.
   */
  public Dimension getCoordinate()
  {
    return new Dimension(this.displayX, this.displayY);
  }

  public void setCoordinate(Dimension d)
  {
    this.displayX = d.width;
    this.displayY = d.height;
  }

  public void move(int dx, int dy)
  {
    this.displayX += dx;
    this.displayY += dy;
  }

  public void rotate(int ox, int oy, double angle)
  {
  }

  public void flipHorizontal(int x1, int x2)
  {
  }

  public void flipVertical(int y1, int y2)
  {
  }

  /**
   * Tests only the single display point, so the object counts as inside when that anchor point
   * lies within the polygon.
   */
  public ChemObject inside(Polygon p)
  {
    if (p.inside(this.displayX, this.displayY)) return this;
    return null;
  }

  public void select(boolean flag)
  {
    this.select_flag = flag;
  }

  public void select(boolean flag, EditMode editmode)
  {
    if (flag) {
      if (!editmode.selected.contains(this))
        editmode.selected.addElement(this);
    }
    else if (editmode.selected.contains(this)) {
      editmode.selected.removeElement(this);
    }

    this.select_flag = flag;
  }

  public void select() {
    select(true); }

  public void select(EditMode editmode) {
    select(true, editmode);
  }

  public void unselect() {
    select(false); }

  public void unselect(EditMode editmode) {
    select(false, editmode);
  }

  public void select_reverse() {
    this.select_flag = (!this.select_flag);
  }

  /**
   * Toggles the flag first, then adds this object to the shared list or removes it to match. For
   * example, a selected object becomes unselected and is removed.
   */
  public void select_reverse(EditMode editmode) {
    this.select_flag = (!this.select_flag);
    if (this.select_flag) {
      if (!editmode.selected.contains(this))
        editmode.selected.addElement(this);
    }
    else if (editmode.selected.contains(this))
      editmode.selected.removeElement(this);
  }

  public boolean isSelect()
  {
    return this.select_flag;
  }

  /**
   * The copy is shallow. Because the class implements Cloneable, the InternalError is not reached.
   */
  public synchronized Object clone() {
    try {
      ChemObject o = (ChemObject)super.clone();
      return o; } catch (CloneNotSupportedException e) {
    }
    throw new InternalError();
  }
}
