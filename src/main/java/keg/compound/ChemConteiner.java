/*
 * Holds a list of ChemObject items with size and index access. Its editing hooks are no-op
 * defaults: selection and rescale do nothing, refine reports true, and the hit tests and
 * moleculeRange return null.
 */
package keg.compound;

import java.util.Vector;

public class ChemConteiner extends ChemObject {
    Vector objects = new Vector();

    public int objectNum() {
        return objects.size();
    }

    public ChemObject getObject(int no) {
        // Both the index check and the cast can throw for a bad index or a non-ChemObject element.
        return (ChemObject) objects.elementAt(no);
    }

    public void register(EditMode editmode) {
    }

    public void selectItems(int x1, int y1, int x2, int y2, double dispscale, EditMode editmode, boolean shift) {
    }

    public void selectItems(java.util.Vector v, double dispscale, EditMode editmode, boolean shift) {
    }

    public void selectAllItems(EditMode editmode) {
    }

    public boolean refine() {
        return true;
    }

    public void rescale(double scale) {
    }

    public Atom nearAtom(int dx, int dy, double scale, int tolerance) {
        return null;
    }

    public Bond nearBond(int dx, int dy, double scale, int tolerance) {
        return null;
    }

    public ChemObject nearChemObject(int dx, int dy, int tolerance) {
        return null;
    }

    public double[] moleculeRange() {
        return null;
    }
}
