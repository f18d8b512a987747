/*
 * Extends ChemObject with an ordered list of child objects, which callers read by count and index.
 * In this class the selection, rotation and rescaling methods leave state unchanged, the near
 * lookups and moleculeRange return null, and refine returns true. A subclass has to override them
 * to give them effect.
 */
package keg.glycan;

import java.util.Vector;

public class ChemConteiner extends ChemObject
{
  Vector objects = new Vector();

  public int objectNum() {
    return this.objects.size(); }

  public ChemObject getObject(int no)
  {
    // Throws ArrayIndexOutOfBoundsException when no is outside 0 to objectNum()-1, and
    // ClassCastException if the stored element is not a ChemObject.
    return (ChemObject)this.objects.elementAt(no);
  }

  public void register(EditMode editmode)
  {
  }

  public void selectItems(int x1, int y1, int x2, int y2, int dispscale, EditMode editmode, boolean shift)
  {
  }

  public void selectItems(Vector v, int dispscale, EditMode editmode, boolean shift)
  {
  }

  public void selectAllItems(EditMode editmode)
  {
  }

  public void autoRotate()
  {
  }

  public boolean refine() {
    return true;
  }

  public void rescale(int scale)
  {
  }

  public Unit nearUnit(int dx, int dy, int scale, int tolerance)
  {
    return null;
  }

  public Unit nearUnit(int dx, int dy, int scale, int tolerance, Unit ngUnit)
  {
    return null;
  }

  public Unit nearUnit(int dx, int dy, int scale, int tolerance, boolean detail)
  {
    return null;
  }

  public Unit nearUnit(int dx, int dy, int scale, int tolerance, Unit ngUnit, boolean detail) {
    return null;
  }

  public Connection nearConnection(int dx, int dy, int scale, int tolerance) {
    return null;
  }

  public ChemObject nearChemObject(int dx, int dy, int tolerance) {
    return null;
  }

  public double[] moleculeRange() {
    return null;
  }
}
