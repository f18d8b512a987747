/*
 * Keeps the drawing's molecules and arrows in the inherited objects list, with a categories list
 * that addObject and delObject keep aligned index for index, plus a separate bracket list. Most
 * methods fan one operation out over molecules, arrows and brackets: selection, moves, flips, hit
 * tests and per-molecule bookkeeping. The links between brackets and molecules are rebuilt by
 * refineBracket and checkOverlapedBracket. setOverlapedBracket and clearOverlapedBracket must be
 * paired around a writer, as EditMode.describe does. The refining flag stops refineBracket from
 * re-entering itself.
 */
package keg.compound;

import java.awt.Dimension;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.util.Vector;

/**
 * The drawing: Molecules and ReactionArrows in objects, each with a category (0 none, 1 reactant,
 * 2 product) in categories, and the brackets. Bracket indices are 0-based here.
 */
public class Reaction extends ChemConteiner {
	/**
	 * Integer category for objects.elementAt(i) at the same index i.
	 */
	private Vector categories = new Vector();
	private Vector brackets = new Vector();
	/**
	 * overlapMols and overlapBrackets are read as pairs: entry i records that setOverlapedBracket
	 * attached bracket i to molecule i.
	 */
	private Vector overlapMols = new Vector();
	private Vector overlapBrackets = new Vector();
	private boolean refining = false;

	/**
	 * Object and category are appended together so their indices stay equal; only molecules get
	 * this reaction as parent.
	 */
	public void addObject(ChemObject o, int category){
		objects.addElement(o);
		categories.addElement(new Integer(category));
		if (o instanceof Molecule){
			((Molecule)o).setParent(this);
		}
	}

	/**
	 * Both lists lose the same index, keeping them aligned; an object not present is ignored.
	 */
	public void delObject(ChemObject o){
		int no = objects.indexOf(o);
		if (no < 0) return;
		objects.removeElementAt(no);
		categories.removeElementAt(no);
	}

	public int getObjectNo(ChemObject o){
		return objects.indexOf(o);
	}

	public boolean contain(ChemObject o){
		return objects.contains(o);
	}

	public int getCategory(int no){
		return ((Integer)categories.elementAt(no)).intValue();
	}

	public boolean isReactant(int no){
		return getCategory(no) == 1;
	}

	public boolean isProduct(int no){
		return getCategory(no) == 2;
	}

	public boolean isNoCategory(int no){
		return getCategory(no) == 0;
	}

	/**
	 * Only molecules are counted, although arrows also hold a category entry.
	 */
	private int numCategory(int category){
		int count = 0;
		for (int i=0; i<objects.size(); i++){
			if (objects.elementAt(i) instanceof Molecule && getCategory(i) == category) count++;
		}
		return count;
	}

	public int numReactant(){
		return numCategory(1);
	}

	public int numProduct(){
		return numCategory(2);
	}

	public int numNoCategory(){
		return numCategory(0);
	}

	public void setNoCategoryAll(){
		for (int i=0; i<categories.size(); i++){
			categories.setElementAt(new Integer(0), i);
		}
	}

	/**
	 * Molecules whose centre lies before the arrow's start along its direction become reactants,
	 * those beyond its end products, and the rest get no category. Without an arrow all get none.
	 */
	public void autoSetCategory(double dispscale){
		// Each molecule's centre is projected onto the first arrow. Arrow (100,50) to (200,50)
		// gives dx=100, dy=0 and squared length 10000. A centre at x=60 gives t=-4000, a reactant;
		// x=250 gives 15000, a product; x=150 gives 5000, no category.
		ReactionArrow a = getReactionArrow();
		setNoCategoryAll();
		if (a == null) return;
		int dx = a.DX2() - a.DX1();
		int dy = a.DY2() - a.DY1();
		for (int i=0; i<objects.size(); i++){
			if (!(objects.elementAt(i) instanceof Molecule)) continue;
			int[] range = ((Molecule)objects.elementAt(i)).moleculeRange(dispscale);
			int t = ((range[0] + range[2])/2 - a.DX1()) * dx + ((range[1] + range[3])/2 - a.DY1()) * dy;
			if (t < 0){
				categories.setElementAt(new Integer(1), i);
			} else if (t > dx*dx + dy*dy){
				categories.setElementAt(new Integer(2), i);
			}
		}
	}

	/**
	 * Returns the first arrow in list order, so with several arrows only that one drives
	 * autoSetCategory.
	 */
	public ReactionArrow getReactionArrow(){
		for (int i=0; i<objects.size(); i++){
			if (objects.elementAt(i) instanceof ReactionArrow) return (ReactionArrow)objects.elementAt(i);
		}
		return null;
	}

	/**
	 * Appends r's objects with their categories and its brackets; r itself is left as it was.
	 */
	public void add(Reaction r){
		// The same object instances are added, so both reactions then hold them, and each of r's
		// brackets is pointed at this reaction.
		for (int i=0; i<r.objectNum(); i++){
			addObject(r.getObject(i), r.getCategory(i));
		}
		for (int i=0; i<r.bracketNum(); i++){
			addBracket(r.getBracket(i));
			r.getBracket(i).setReaction(this);
		}
	}

	/**
	 * The same bracket instance is never listed twice.
	 */
	public void addBracket(Bracket br){
		if (!brackets.contains(br)){
			brackets.addElement(br);
		}
	}

	/**
	 * Besides leaving the list, the bracket is unlinked from every molecule that holds it.
	 */
	public void delBracket(Bracket br){
		brackets.removeElement(br);
		for (int i=0; i<objects.size(); i++){
			if (objects.elementAt(i) instanceof Molecule && ((Molecule)objects.elementAt(i)).hasTheBracket(br)){
				((Molecule)objects.elementAt(i)).removeBracket(br);
			}
		}
	}

	public int bracketNum(){
		return brackets.size();
	}

	public Bracket getBracket(int no){
		return (Bracket)brackets.elementAt(no);
	}

	/**
	 * All eight end coordinates must be exactly equal.
	 */
	public static boolean compareBracket(Bracket b1, Bracket b2){
		return b1.b1x1 == b2.b1x1 && b1.b1y1 == b2.b1y1 && b1.b1x2 == b2.b1x2 && b1.b1y2 == b2.b1y2 &&
			b1.b2x1 == b2.b2x1 && b1.b2y1 == b2.b2y1 && b1.b2x2 == b2.b2x2 && b1.b2y2 == b2.b2y2;
	}

	/**
	 * The atoms inside br are handed to addSgroup as one group.
	 */
	public void setAtomsIntoBracketRectangle(Bracket br, Molecule mol){
		Vector v = new Vector();
		for (int i=1; i<=mol.getAtomNum(); i++){
			if (br.contains(mol.getAtom(i))) v.addElement(mol.getAtom(i));
		}
		br.addSgroup(v);
	}

	/**
	 * Drops brackets that repeat an earlier one (in place or by coordinates), points each bracket at
	 * this reaction, and rebuilds its crossing bonds and molecules from the present molecules.
	 * Molecule.removeBracket calls back here through Bracket.removeMol, so a nested call returns.
	 */
	public void refineBracket(){
		if (refining) return;
		refining = true;
		// The loop walks from the end and compares each bracket with the earlier ones, so the
		// later copy is dropped and the earlier kept. Example: [A, B, A2], with A2 at A's
		// coordinates, removes A2 and relinks its molecules to A. The break allows one removal per
		// index, so the index stays valid.
		for (int i=brackets.size()-1; i>0; i--){
			Bracket br = (Bracket)brackets.elementAt(i);
			for (int j=0; j<i; j++){
				Bracket kept = (Bracket)brackets.elementAt(j);
				if (br != kept && !compareBracket(br, kept)) continue;
				brackets.removeElementAt(i);
				// When the entry is the same instance listed twice, the molecule links already
				// point at the kept one and are left alone.
				for (int k=0; br != kept && k<objects.size(); k++){
					if (objects.elementAt(k) instanceof Molecule && ((Molecule)objects.elementAt(k)).hasTheBracket(br)){
						((Molecule)objects.elementAt(k)).removeBracket(br);
						((Molecule)objects.elementAt(k)).addBracket(kept);
					}
				}
				break;
			}
		}
		// Crossing bonds are rebuilt from scratch: old lists cleared, molecules no longer in this
		// reaction dropped, then every bond of every molecule offered to confirm_Bond before
		// computeParentMol.
		for (int i=0; i<brackets.size(); i++){
			Bracket br = (Bracket)brackets.elementAt(i);
			br.setReaction(this);
			br.bonds1.removeAllElements();
			br.bonds2.removeAllElements();
			br.molecules.retainAll(objects);
			for (int j=0; j<objects.size(); j++){
				if (!(objects.elementAt(j) instanceof Molecule)) continue;
				Molecule mol = (Molecule)objects.elementAt(j);
				for (int k=1; k<=mol.getBondNum(); k++){
					br.confirm_Bond(mol.getBond(k));
				}
			}
			br.computeParentMol();
		}
		refining = false;
	}

	/**
	 * Every bracket is checked against every molecule's bonds first; setSgroup runs only after all
	 * brackets have been seen.
	 */
	public void checkOverlapedBracket(){
		for (int i=0; i<brackets.size(); i++){
			for (int j=0; j<objects.size(); j++){
				if (objects.elementAt(j) instanceof Molecule){
					((Molecule)objects.elementAt(j)).confirmeIntersectionOfBondsAndBracketLine((Bracket)brackets.elementAt(i));
				}
			}
		}
		for (int j=0; j<objects.size(); j++){
			if (objects.elementAt(j) instanceof Molecule){
				((Molecule)objects.elementAt(j)).setSgroup();
			}
		}
	}

	/**
	 * Intersections are recorded before refineBracket rebuilds the bracket links from them.
	 */
	public void checkOverlapedBracketWithRefine(){
		checkOverlapedBracket();
		refineBracket();
	}

	/**
	 * Attaches each bracket to every molecule with an atom inside it, so the writers give it out;
	 * clearOverlapedBracket takes back exactly these links.
	 */
	public void setOverlapedBracket(double scale){
		// Molecules already holding the bracket are skipped, so only new links are recorded; one
		// atom inside is enough (the break).
		for (int i=0; i<brackets.size(); i++){
			Bracket br = (Bracket)brackets.elementAt(i);
			for (int j=0; j<objects.size(); j++){
				if (!(objects.elementAt(j) instanceof Molecule)) continue;
				Molecule mol = (Molecule)objects.elementAt(j);
				if (mol.hasTheBracket(br)) continue;
				for (int k=1; k<=mol.getAtomNum(); k++){
					if (br.contains(mol.getAtom(k))){
						mol.addBracket(br);
						overlapMols.addElement(mol);
						overlapBrackets.addElement(br);
						break;
					}
				}
			}
		}
	}

	/**
	 * Exactly the recorded pairs are undone and the record emptied, so a second call does nothing.
	 */
	public void clearOverlapedBracket(){
		for (int i=0; i<overlapMols.size(); i++){
			((Molecule)overlapMols.elementAt(i)).removeBracket((Bracket)overlapBrackets.elementAt(i));
		}
		overlapMols.removeAllElements();
		overlapBrackets.removeAllElements();
	}

	/**
	 * Molecule.refine deletes and appends objects, so it runs over a copy of the list.
	 */
	public boolean refine(){
		// New molecules appended during refine are not in the copy and are not visited in this
		// pass. The result is always true.
		Vector v = (Vector)objects.clone();
		for (int i=0; i<v.size(); i++){
			if (v.elementAt(i) instanceof Molecule) ((Molecule)v.elementAt(i)).refine();
		}
		return true;
	}

	public void calcImplicitHydrogen(){
		for (int i=0; i<objects.size(); i++){
			if (objects.elementAt(i) instanceof Molecule) ((Molecule)objects.elementAt(i)).calcImplicitHydrogen();
		}
	}

	public void decisideHydrogenDraw(){
		for (int i=0; i<objects.size(); i++){
			if (objects.elementAt(i) instanceof Molecule) ((Molecule)objects.elementAt(i)).decisideHydrogenDraw();
		}
	}

	public void setDBond(){
		for (int i=0; i<objects.size(); i++){
			if (objects.elementAt(i) instanceof Molecule) ((Molecule)objects.elementAt(i)).setDBond();
		}
	}

	public void lockOfCheckRing(){
		for (int i=0; i<objects.size(); i++){
			if (objects.elementAt(i) instanceof Molecule) ((Molecule)objects.elementAt(i)).lockOfCheckRing();
		}
	}

	public void unlockOfCheckRing(){
		for (int i=0; i<objects.size(); i++){
			if (objects.elementAt(i) instanceof Molecule) ((Molecule)objects.elementAt(i)).unlockOfCheckRing();
		}
	}

	/**
	 * Molecules and brackets move through moveInternal with the scale; arrows and other objects
	 * take the pixel offset through move.
	 */
	public void moveInternal(int dx, int dy, double scale){
		for (int i=0; i<objects.size(); i++){
			if (objects.elementAt(i) instanceof Molecule){
				((Molecule)objects.elementAt(i)).moveInternal(dx, dy, scale);
			} else {
				((ChemObject)objects.elementAt(i)).move(dx, dy);
			}
		}
		for (int i=0; i<brackets.size(); i++){
			((Bracket)brackets.elementAt(i)).moveInternal(dx, dy, scale);
		}
	}

	/**
	 * Folds each molecule's origin into its atom coordinates (Molecule.resetOpoint).
	 */
	public void reset0point(double scale){
		for (int i=0; i<objects.size(); i++){
			if (objects.elementAt(i) instanceof Molecule) ((Molecule)objects.elementAt(i)).resetOpoint(scale);
		}
	}

	/**
	 * Pixel box over atoms, brackets and arrows; (0,0,0,0) when there is nothing.
	 */
	public Rectangle getBound(double scale){
		// Molecules without atoms add nothing. An arrow adds the box between its two ends. Each
		// bracket adds its getRect.
		Rectangle rect = null;
		for (int i=0; i<objects.size(); i++){
			Rectangle r = null;
			Object o = objects.elementAt(i);
			if (o instanceof Molecule && ((Molecule)o).getAtomNum() > 0){
				int[] range = ((Molecule)o).moleculeRange(scale);
				r = new Rectangle(range[0], range[1], range[2] - range[0], range[3] - range[1]);
			} else if (o instanceof ReactionArrow){
				ReactionArrow a = (ReactionArrow)o;
				r = new Rectangle(Math.min(a.DX1(), a.DX2()), Math.min(a.DY1(), a.DY2()),
					Math.abs(a.DX2() - a.DX1()), Math.abs(a.DY2() - a.DY1()));
			}
			if (r == null) continue;
			if (rect == null) rect = r; else rect.add(r);
		}
		for (int i=0; i<brackets.size(); i++){
			Bracket br = (Bracket)brackets.elementAt(i);
			br.setRecalc(true);
			if (rect == null) rect = new Rectangle(br.getRect(scale)); else rect.add(br.getRect(scale));
		}
		if (rect == null) return new Rectangle(0, 0, 0, 0);
		return rect;
	}

	public void flipVertical(double y1, double y2){
		for (int i=0; i<objects.size(); i++){
			((ChemObject)objects.elementAt(i)).flipVertical(y1, y2);
		}
		for (int i=0; i<brackets.size(); i++){
			flipVertical((Bracket)brackets.elementAt(i), y1, y2);
		}
	}

	public void flipVerticalIfSelected(double y1, double y2){
		for (int i=0; i<objects.size(); i++){
			if (objects.elementAt(i) instanceof Molecule) ((Molecule)objects.elementAt(i)).flipVerticalIfSelected(y1, y2);
		}
		for (int i=0; i<brackets.size(); i++){
			Bracket br = (Bracket)brackets.elementAt(i);
			if (br.isSelect()) flipVertical(br, y1, y2);
		}
	}

	/** Mirrored ends change places, so the ticks still point inwards. */
	private static void flipVertical(Bracket br, double y1, double y2){
		br.flipVertical(y1, y2);
		double t;
		// Each side's first and second ends trade places, x with x and y with y.
		t = br.b1x1; br.b1x1 = br.b1x2; br.b1x2 = t;
		t = br.b1y1; br.b1y1 = br.b1y2; br.b1y2 = t;
		t = br.b2x1; br.b2x1 = br.b2x2; br.b2x2 = t;
		t = br.b2y1; br.b2y1 = br.b2y2; br.b2y2 = t;
		br.setRecalc(true);
	}

	public void flipHorizontalIfSelected(double x1, double x2){
		for (int i=0; i<objects.size(); i++){
			if (objects.elementAt(i) instanceof Molecule) ((Molecule)objects.elementAt(i)).flipHorizontalIfSelected(x1, x2);
		}
		for (int i=0; i<brackets.size(); i++){
			Bracket br = (Bracket)brackets.elementAt(i);
			if (br.isSelect()){
				// the mirrored sides change places, each with its ends reversed
				double x11 = br.b1x1, x12 = br.b1x2, y11 = br.b1y1, y12 = br.b1y2;
				// Side 1's old values were saved just above because these assignments overwrite
				// them before side 2 is written.
				br.b1x1 = flipX(br.b2x2, x1, x2);
				br.b1y1 = br.b2y2;
				br.b1x2 = flipX(br.b2x1, x1, x2);
				br.b1y2 = br.b2y1;
				br.b2x1 = flipX(x12, x1, x2);
				br.b2y1 = y12;
				br.b2x2 = flipX(x11, x1, x2);
				br.b2y2 = y11;
				br.setRecalc(true);
			}
		}
	}

	/**
	 * Mirrors x as Atom.flipHorizontal does.
	 */
	private static double flipX(double x, double x1, double x2){
		// Example: with x1=0 and x2=100, x=30 becomes 70. x=150 lies outside the open range from
		// x1-1 to x2+1 and is returned unchanged.
		if (x1 - 1 < x && x < x2 + 1) return x2 - (x - x1);
		return x;
	}

	public void select(boolean flag){
		super.select(flag);
		for (int i=0; i<objects.size(); i++){
			((ChemObject)objects.elementAt(i)).select(flag);
		}
		for (int i=0; i<brackets.size(); i++){
			((Bracket)brackets.elementAt(i)).select(flag);
		}
	}

	public void unselect(){
		super.select(false);
		for (int i=0; i<objects.size(); i++){
			((ChemObject)objects.elementAt(i)).unselect();
		}
		for (int i=0; i<brackets.size(); i++){
			((Bracket)brackets.elementAt(i)).unselect();
		}
	}

	/**
	 * Appends to editmode.selected without clearing it: molecules add their own selected items,
	 * and other objects and brackets are added when selected.
	 */
	public void register(EditMode editmode){
		for (int i=0; i<objects.size(); i++){
			Object o = objects.elementAt(i);
			if (o instanceof Molecule){
				((Molecule)o).register(editmode);
			} else if (((ChemObject)o).isSelect()){
				editmode.selected.addElement(o);
			}
		}
		for (int i=0; i<brackets.size(); i++){
			if (((Bracket)brackets.elementAt(i)).isSelect()) editmode.selected.addElement(brackets.elementAt(i));
		}
	}

	/**
	 * resetArea runs last so the selection box and counts match the new selection.
	 */
	public void selectAllItems(EditMode editmode){
		for (int i=0; i<objects.size(); i++){
			Object o = objects.elementAt(i);
			if (o instanceof Molecule){
				((Molecule)o).selectAllItems(editmode);
			} else {
				((ChemObject)o).select(editmode);
			}
		}
		for (int i=0; i<brackets.size(); i++){
			((Bracket)brackets.elementAt(i)).selectAll(editmode);
		}
		editmode.resetArea();
	}

	/**
	 * Rectangle selection: atoms through each Molecule, arrows with both ends inside, brackets with
	 * all eight end points inside.
	 */
	public void selectItems(int x1, int y1, int x2, int y2, double dispscale, EditMode editmode, boolean shift){
		for (int i=0; i<objects.size(); i++){
			Object o = objects.elementAt(i);
			if (o instanceof Molecule){
				((Molecule)o).selectItems(x1, y1, x2, y2, dispscale, editmode, shift);
			} else if (o instanceof ReactionArrow){
				((ReactionArrow)o).selectItems(x1, y1, x2, y2, editmode, shift);
			}
		}
		// The width and height are made inclusive: corners (10,10) and (20,20) give width 11, so
		// points on x=20 count as inside. If x2 is below x1 the width is not positive and no
		// bracket is inside.
		selectBrackets(new Rectangle(x1, y1, x2 - x1 + 1, y2 - y1 + 1), dispscale, editmode, shift);
		editmode.resetArea();
	}

	/**
	 * Lasso selection; v holds Dimension vertices.
	 */
	public void selectItems(Vector v, double dispscale, EditMode editmode, boolean shift){
		// The polygon, with each Dimension's width and height as x and y, is used only for
		// brackets; molecules and arrows get the raw vertex list.
		Polygon p = new Polygon();
		for (int i=0; i<v.size(); i++){
			p.addPoint(((Dimension)v.elementAt(i)).width, ((Dimension)v.elementAt(i)).height);
		}
		for (int i=0; i<objects.size(); i++){
			Object o = objects.elementAt(i);
			if (o instanceof Molecule){
				((Molecule)o).selectItems(v, dispscale, editmode, shift);
			} else if (o instanceof ReactionArrow){
				((ReactionArrow)o).selectItems(v, editmode, shift);
			}
		}
		selectBrackets(p, dispscale, editmode, shift);
		editmode.resetArea();
	}

	private void selectBrackets(java.awt.Shape s, double dispscale, EditMode editmode, boolean shift){
		for (int i=0; i<brackets.size(); i++){
			Bracket br = (Bracket)brackets.elementAt(i);
			boolean inside = true;
			for (int side=1; side<=2; side++){
				for (int pos=1; pos<=4; pos++){
					// A bracket qualifies only when all eight end points (two sides, four points
					// each) are inside the shape.
					inside &= s.contains(br.DX(dispscale, side, pos), br.DY(dispscale, side, pos));
				}
			}
			if (!inside) continue;
			// With shift, a qualifying bracket that is already selected is deselected; otherwise
			// it is selected whole.
			if (shift && br.isSelect()){
				br.unselect(editmode);
			} else {
				br.selectAll(editmode);
			}
		}
	}

	/**
	 * The newest molecule wins.
	 */
	public Atom nearAtom(int dx, int dy, double scale, int tolerance){
		// Scanning from the last molecule means the most recently added one wins when two are
		// within tolerance.
		for (int i=objects.size()-1; i>=0; i--){
			if (!(objects.elementAt(i) instanceof Molecule)) continue;
			Atom a = ((Molecule)objects.elementAt(i)).nearAtom(dx, dy, scale, tolerance);
			if (a != null) return a;
		}
		return null;
	}

	public Bond nearBond(int dx, int dy, double scale, int tolerance){
		for (int i=objects.size()-1; i>=0; i--){
			if (!(objects.elementAt(i) instanceof Molecule)) continue;
			Bond b = ((Molecule)objects.elementAt(i)).nearBond(dx, dy, scale, tolerance);
			if (b != null) return b;
		}
		return null;
	}

	/**
	 * The nearest reaction arrow (arrows are placed in pixels, so no scale is needed).
	 */
	public ChemObject nearChemObject(int dx, int dy, int tolerance){
		// Only arrows are tried, newest first, and the first one that nearReactionArrow returns is
		// the result.
		for (int i=objects.size()-1; i>=0; i--){
			if (!(objects.elementAt(i) instanceof ReactionArrow)) continue;
			ReactionArrow a = ((ReactionArrow)objects.elementAt(i)).nearReactionArrow(dx, dy, tolerance);
			if (a != null) return a;
		}
		return null;
	}
}
