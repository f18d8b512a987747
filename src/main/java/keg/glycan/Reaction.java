package keg.glycan;

import java.awt.Dimension;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.util.Vector;

/**
 * The drawing: its Glycans (objects, with a category each kept in step) and its Brackets. Its
 * own coordinate is the common origin set by centering, which undo text and new brackets use.
 */
public class Reaction extends ChemConteiner {

	private Vector category = new Vector();

	private Vector brackets = new Vector();

	public int visibleX, visibleY, visibleWidth, visibleHeight;

	public Reaction() {
	}

	/**
	 * An object already held is ignored. A Glycan gets this reaction as its parent.
	 */
	public void addObject(ChemObject o, int category) {
		if (objects.contains(o))
			return;
		objects.addElement(o);
		this.category.addElement(new Integer(category));
		((Glycan) o).setParent(this);
	}

	public void delObject(ChemObject o) {
		int no = objects.indexOf(o);
		if (no < 0)
			return;
		objects.removeElementAt(no);
		category.removeElementAt(no);
	}

	/**
	 * 0-based like getObject; -1 when the object is not held.
	 */
	public int getObjectNo(ChemObject o) {
		return objects.indexOf(o);
	}

	public int getCategory(int no) {
		return ((Integer) category.elementAt(no)).intValue();
	}

	public boolean isReactant(int no) {
		return getCategory(no) == EditMode.category_REACTANT;
	}

	public boolean isProduct(int no) {
		return getCategory(no) == EditMode.category_PRODUCT;
	}

	public void setNoCategoryAll() {
		for (int i = 0; i < category.size(); i++)
			category.setElementAt(new Integer(EditMode.category_NONE), i);
	}

	/**
	 * A bracket already held is ignored, since Glycan.setBracket hands it over again.
	 */
	public void addBracket(Bracket bracket) {
		if (!brackets.contains(bracket))
			brackets.addElement(bracket);
	}

	/**
	 * Also unlinks the bracket from every glycan.
	 */
	public void delBracket(Bracket bracket) {
		brackets.removeElement(bracket);
		for (int i = 0; i < objects.size(); i++) {
			((Glycan) objects.elementAt(i)).removeBracket(bracket);
		}
	}

	public int bracketNum() {
		return brackets.size();
	}

	/**
	 * 0-based.
	 */
	public Bracket getBracket(int no) {
		return (Bracket) brackets.elementAt(no);
	}

	/**
	 * 1-based; 0 when the bracket is not held.
	 */
	public int getBracketNo(Bracket bracket) {
		return brackets.indexOf(bracket) + 1;
	}

	/**
	 * The newest bracket wins on overlap.
	 */
	public Bracket nearBracket(int dx, int dy, int dispscale, int tolerance) {
		for (int i = brackets.size() - 1; i >= 0; i--) {
			Bracket b = getBracket(i).nearBracket(dx, dy, dispscale, tolerance);
			if (b != null)
				return b;
		}
		return null;
	}

	public Bracket nearBracketLabel(int dx, int dy, int dispscale,
			int tolerance) {
		for (int i = brackets.size() - 1; i >= 0; i--) {
			Bracket b = getBracket(i).nearBracketLabel(dx, dy, dispscale,
					tolerance);
			if (b != null)
				return b;
		}
		return null;
	}

	/**
	 * Rebuilds which bonds cross which bracket and which glycans and units each bracket holds.
	 * Model coordinates compare only between a glycan and a bracket on the same origin, as after
	 * centering; a pair on different origins is left unlinked.
	 */
	public void checkOverlapedBracket() {
		for (int i = 0; i < brackets.size(); i++) {
			Bracket br = getBracket(i);
			br.clearGlycan();
			br.clearSgroup();
			br.connections1 = null;
			br.connections2 = null;
			for (int j = 0; j < objects.size(); j++) {
				((Glycan) objects.elementAt(j)).removeBracket(br);
			}
		}
		for (int i = 0; i < brackets.size(); i++) {
			for (int j = 0; j < objects.size(); j++) {
				if (((Glycan) objects.elementAt(j)).get0point().equals(
								getBracket(i).get0point()))
					((Glycan) objects.elementAt(j))
							.confirmeIntersectionOfBondsAndBracketLine(getBracket(i));
			}
		}
		for (int j = 0; j < objects.size(); j++) {
			((Glycan) objects.elementAt(j)).setSgroup();
		}
	}

	public void setLabelSize(java.awt.Graphics g, java.awt.Font font,
			java.awt.Font font1, java.awt.Font font2, int discount) {
		for (int i = 0; i < objects.size(); i++) {
			((Glycan) objects.elementAt(i)).setLabelSize(g, font, font1,
					font2, discount);
		}
	}

	/**
	 * Gives every glycan and bracket the centre of the drawing's bounds as origin, without moving
	 * anything on screen, and takes that origin as this reaction's coordinate.
	 */
	public void centering(int scale) {
		Rectangle r = getBound(scale);
		Dimension d = new Dimension(r.x + r.width / 2, r.y + r.height / 2);
		for (int i = 0; i < objects.size(); i++) {
			((Glycan) objects.elementAt(i)).reset0point(d, scale);
		}
		for (int i = 0; i < brackets.size(); i++)
			getBracket(i).reset0point(d, scale);
		super.setCoordinate(d);
	}

	/**
	 * One LINUCS per non-empty glycan, joined by newlines.
	 */
	public String getLinucs(boolean indent) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < objects.size(); i++) {
			if (((Glycan) objects.elementAt(i)).getUnitNum() > 0) {
				if (sb.length() > 0)
					sb.append("\n");
				sb.append(((Glycan) objects.elementAt(i)).getLinucs(indent));
			}
		}
		return sb.toString();
	}

	public void setVisibleX(int x) {
		visibleX = x;
	}

	public void setVisibleY(int y) {
		visibleY = y;
	}

	public void setVisibleWidth(int width) {
		visibleWidth = width;
	}

	public void setVisibleHeight(int height) {
		visibleHeight = height;
	}

	/**
	 * Union of the non-empty glycans' bounds and the brackets' boxes; an empty rectangle at 0,0
	 * when there is neither.
	 */
	public Rectangle getBound(int scale) {
		Rectangle bound = null;
		for (int i = 0; i < objects.size(); i++) {
			if (((Glycan) objects.elementAt(i)).getUnitNum() > 0) {
				Rectangle r = ((Glycan) objects.elementAt(i)).getBound(scale);
				bound = (bound == null) ? r : bound.union(r);
			}
		}
		for (int i = 0; i < brackets.size(); i++) {
			getBracket(i).setRecalc(true);
			Rectangle r = getBracket(i).getRect(scale);
			bound = (bound == null) ? r : bound.union(r);
		}
		return (bound == null) ? new Rectangle() : bound;
	}

	/**
	 * Glycan.moveInternal leaves brackets alone, so each bracket is moved here once.
	 */
	public void moveInternal(int dx, int dy, int scale) {
		for (int i = 0; i < objects.size(); i++) {
			((Glycan) objects.elementAt(i)).moveInternal(dx, dy, scale);
		}
		for (int i = 0; i < brackets.size(); i++)
			getBracket(i).moveInternal(dx, dy, scale);
	}

	/**
	 * Undo text holds coordinates relative to this origin, so every glycan and bracket takes it.
	 */
	public void setCoordinate(Dimension d) {
		super.setCoordinate(d);
		for (int i = 0; i < objects.size(); i++) {
			((Glycan) objects.elementAt(i)).set0point(d);
		}
		for (int i = 0; i < brackets.size(); i++)
			getBracket(i).set0point(d);
	}

	public void select(boolean flag) {
		for (int i = 0; i < objects.size(); i++)
			((ChemObject) objects.elementAt(i)).select(flag);
		for (int i = 0; i < brackets.size(); i++)
			getBracket(i).select(flag);
	}

	public void unselect() {
		for (int i = 0; i < objects.size(); i++)
			((ChemObject) objects.elementAt(i)).unselect();
		for (int i = 0; i < brackets.size(); i++)
			getBracket(i).unselect();
	}

	public void register(EditMode editmode) {
		for (int i = 0; i < objects.size(); i++)
			((ChemConteiner) objects.elementAt(i)).register(editmode);
		for (int i = 0; i < brackets.size(); i++) {
			if (getBracket(i).isSelect())
				editmode.selected.addElement(getBracket(i));
		}
	}

	/**
	 * Glycan.refine adds and removes glycans, so it runs over a copy of the list.
	 */
	public boolean refine() {
		Vector v = (Vector) objects.clone();
		for (int i = 0; i < v.size(); i++) {
			((Glycan) v.elementAt(i)).refine();
		}
		return true;
	}

	/**
	 * The selection becomes every unit, connection and whole bracket.
	 */
	public void selectAllItems(EditMode editmode) {
		editmode.selected.removeAllElements();
		for (int i = 0; i < objects.size(); i++)
			((ChemConteiner) objects.elementAt(i)).selectAllItems(editmode);
		for (int i = 0; i < brackets.size(); i++)
			getBracket(i).selectAll(editmode);
	}

	/**
	 * A bracket is taken when its box lies inside the rectangle.
	 */
	public void selectItems(int x1, int y1, int x2, int y2, int dispscale,
			EditMode editmode, boolean shift) {
		for (int i = 0; i < objects.size(); i++)
			((ChemConteiner) objects.elementAt(i)).selectItems(x1, y1, x2, y2,
					dispscale, editmode, shift);
		Rectangle area = new Rectangle(x1, y1, x2 - x1 + 1, y2 - y1 + 1);
		for (int i = 0; i < brackets.size(); i++) {
			Bracket b = getBracket(i);
			if (area.contains(b.getRect(dispscale)))
				selectBracket(b, editmode, shift);
		}
	}

	/**
	 * v holds the lasso's vertices as Dimensions. A bracket is taken when its four ends are inside.
	 */
	public void selectItems(Vector v, int dispscale, EditMode editmode,
			boolean shift) {
		for (int i = 0; i < objects.size(); i++)
			((ChemConteiner) objects.elementAt(i)).selectItems(v, dispscale,
					editmode, shift);
		Polygon p = new Polygon();
		for (int i = 0; i < v.size(); i++)
			p.addPoint(((Dimension) v.elementAt(i)).width,
					((Dimension) v.elementAt(i)).height);
		for (int i = 0; i < brackets.size(); i++) {
			Bracket b = getBracket(i);
			if (p.contains(b.DX(dispscale, 1, 1), b.DY(dispscale, 1, 1))
					&& p.contains(b.DX(dispscale, 1, 4), b.DY(dispscale, 1, 4))
					&& p.contains(b.DX(dispscale, 2, 1), b.DY(dispscale, 2, 1))
					&& p.contains(b.DX(dispscale, 2, 4), b.DY(dispscale, 2, 4)))
				selectBracket(b, editmode, shift);
		}
	}

	/**
	 * With shift a selected bracket is dropped; otherwise the whole bracket is selected.
	 */
	private void selectBracket(Bracket b, EditMode editmode, boolean shift) {
		if (shift && b.isSelect())
			b.unselect(editmode);
		else
			b.selectAll(editmode);
	}

	/**
	 * Glycans are searched from the newest, as within a glycan.
	 */
	public Unit nearUnit(int dx, int dy, int scale, int tolerance, Unit ngUnit) {
		return nearUnit(dx, dy, scale, tolerance, ngUnit, false);
	}

	public Unit nearUnit(int dx, int dy, int scale, int tolerance,
			boolean detail) {
		return nearUnit(dx, dy, scale, tolerance, null, detail);
	}

	public Unit nearUnit(int dx, int dy, int scale, int tolerance,
			Unit ngUnit, boolean detail) {
		for (int i = objects.size() - 1; i >= 0; i--) {
			Unit unit = ((ChemConteiner) objects.elementAt(i)).nearUnit(dx, dy,
					scale, tolerance, ngUnit, detail);
			if (unit != null)
				return unit;
		}
		return null;
	}

	public Connection nearConnection(int dx, int dy, int scale, int tolerance) {
		for (int i = objects.size() - 1; i >= 0; i--) {
			Connection connection = ((ChemConteiner) objects.elementAt(i))
					.nearConnection(dx, dy, scale, tolerance);
			if (connection != null)
				return connection;
		}
		return null;
	}
}
