/*
 * Holds a glycan drawing as a graph: units are nodes and connections are edges, each kept in an
 * ordered Vector and addressed by 1-based numbers. Selection methods keep unit and connection
 * flags in step with the shared EditMode.selected list, and a connection counts as selected only
 * when both its end units are. combineGlycan and joinGlycan absorb another glycan, while
 * deleteUnit, deleteConnection and refine remove units or split the graph into separate glycans by
 * connected component. Geometry helpers use displayX/displayY as the screen origin for internal
 * unit coordinates, and brackets plus TreeNode support s-group membership and LINUCS text output.
 */
package keg.glycan;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

import keg.common.math.VecMath2D;
import keg.glycan.tools.TreeNode;

/**
 * <p>
 * Title: Glycan
 * </p>
 * <p>
 * Description: Glycanクラス
 * </p>
 */
public class Glycan extends ChemConteiner {

	/**
	 * Same Vector object as the inherited objects field (set in the constructor), so edits through
	 * either name affect one list; a unit's number is its index plus one.
	 */
	private Vector units;

	/**
	 * Connection number is index plus one, as for units.
	 */
	private Vector connections = new Vector();

	/**
	 * Containing object; refine, combineGlycan, joinGlycan and setBracket cast it to Reaction.
	 */
	private ChemConteiner parent = null;

	private String entry = null;

	private String definition = null;

	private int offsetU = 0;

	private int offsetC = 0;

	/**
	 * Component number per unit, indexed by unit number with slot 0 unused; 0 means not yet
	 * reached. Filled by refine and searchConnection.
	 */
	int[] unitflag;

	/**
	 * Component number per connection, indexed like unitflag.
	 */
	int[] connectionflag;

	/**
	 * Point in internal coordinates relative to the origin, written by set0pointTemp.
	 */
	private double cx, cy;

	/**
	 * Created on first setBracket; null means no brackets, which getBracketNum and setSgroup test
	 * for.
	 */
	private Vector brackets;

	public Glycan() {
		units = objects;
	}

	/**
	 * Dimension is used as a point: width is x and height is y.
	 */
	public void set0point(Dimension d) {
		displayX = (int) d.width;
		displayY = (int) d.height;
	}

	public Dimension get0point() {
		return new Dimension(displayX, displayY);
	}

	/**
	 * Passes the origin change to every unit, x as old minus new and y as new minus old because
	 * internal y runs opposite to screen y. For example, moving the origin from (100,100) to
	 * (120,90) passes (-20,-10).
	 */
	public void reset0point(Dimension d, int scale) {
		for (int i = 0; i < units.size(); i++) {
			((Unit) units.elementAt(i)).moveInternal(displayX - d.width,
					d.height - displayY, scale);
		}
		// Must run after the loop, which still needs the old displayX/displayY.
		set0point(d);
	}

	/**
	 * Converts a screen point to internal units, with y flipped. For example, rx=150,
	 * displayX=100, scale=10 gives cx=5.0, and ry=80, displayY=100 gives cy=2.0.
	 */
	public void set0pointTemp(int rx, int ry, int scale) {
		cx = (rx - displayX) / (double) scale;
		cy = (displayY - ry) / (double) scale;
	}

	public double getXpointTemp() {
		return cx;
	}

	public double getYpointTemp() {
		return cy;
	}

	public void setParent(ChemConteiner parent) {
		this.parent = parent;
	}

	public ChemConteiner getParent() {
		return parent;
	}

	public void setEntry(String entry) {
		this.entry = entry;
	}

	public void setDefinition(String definition) {
		this.definition = definition;
	}

	public String getEntry() {
		return entry;
	}

	public String getDefinition() {
		return definition;
	}

	public void addUnit(Unit unit) {
		units.addElement(unit);
	}

	/**
	 * Numbers are 1-based; 0, negatives or numbers past the end return null instead of throwing.
	 */
	public Unit getUnit(int no) {
		if (no < 1)
			return null;
		if (no > units.size())
			return null;
		return (Unit) units.elementAt(no - 1);
	}

	/**
	 * Gives 0 for a unit not in this glycan, since indexOf returns -1.
	 */
	public int getUnitNo(Unit unit) {
		return units.indexOf(unit) + 1;
	}

	public int getUnitNum() {
		return units.size();
	}

	public void addConnection(Connection connection) {
		connections.addElement(connection);
	}

	public Connection getConnection(int no) {
		if (no < 1)
			return null;
		if (no > connections.size())
			return null;
		return (Connection) connections.elementAt(no - 1);
	}

	/**
	 * Gives 0 for a connection not in this glycan.
	 */
	public int getConnectionNo(Connection connection) {
		return connections.indexOf(connection) + 1;
	}

	public int getConnectionNum() {
		return connections.size();
	}

	/**
	 * Measures each labelled unit with a font chosen by unit.type, stores width and height minus
	 * discount as its size, and flags it for recalculation.
	 */
	public void setLabelSize(java.awt.Graphics g, java.awt.Font font,
			java.awt.Font font1, java.awt.Font font2, int discount) {
		for (int i = 0; i < units.size(); i++) {
			Unit unit = (Unit) units.elementAt(i);
			String str = unit.getLabel();
			// Units with empty labels keep whatever size they had.
			if (str.length() == 0)
				continue;
			switch (unit.type) {
			case 0:
				g.setFont(font);
				break;
			case 1:
				g.setFont(font1);
				break;
			case 2:
				g.setFont(font2);
				break;
			// Other types leave g with its current font, which may be the one set for the previous
			// unit.
			default:
				break;
			}
			FontMetrics fm = g.getFontMetrics();
			unit.setSize(new Dimension(fm.stringWidth(str), fm.getHeight()
					- discount));
			unit.setRecalc(true);
		}
	}


	/**
	 * Appends selected units, then selected connections; entries already in the list are not
	 * checked, so repeated calls add them again.
	 */
	public void register(EditMode editmode) {
		for (int i = 0; i < units.size(); i++) {
			if (((Unit) units.elementAt(i)).isSelect())
				editmode.selected.addElement(units.elementAt(i));
		}
		for (int i = 0; i < connections.size(); i++) {
			if (((Connection) connections.elementAt(i)).isSelect())
				editmode.selected.addElement(connections.elementAt(i));
		}
	}

	/**
	 * Changes only the flags; editmode.selected is left as it is.
	 */
	public void select(boolean flag) {
		for (int i = 0; i < units.size(); i++)
			((Unit) units.elementAt(i)).select(flag);
		for (int i = 0; i < connections.size(); i++)
			((Connection) connections.elementAt(i)).select(flag);
	}

	public void select(boolean flag, EditMode editmode) {
		for (int i = 0; i < units.size(); i++)
			((Unit) units.elementAt(i)).select(flag, editmode);
		for (int i = 0; i < connections.size(); i++)
			((Connection) connections.elementAt(i)).select(flag, editmode);
	}

	public void select() {
		select(true);
	}

	/**
	 * After every item is flagged, resetSelect rebuilds this glycan's connection entries from
	 * their endpoints.
	 */
	public void select(EditMode editmode) {
		select(true, editmode);
		resetSelect(editmode);
	}

	public void unselect() {
		select(false);
	}

	public void unselect(EditMode editmode) {
		select(false, editmode);
	}

	public void select_reverse() {
		for (int i = 0; i < units.size(); i++)
			((Unit) units.elementAt(i)).select_reverse();
		for (int i = 0; i < connections.size(); i++)
			((Connection) connections.elementAt(i)).select_reverse();
	}

	/**
	 * Only units are toggled; connection selection is then derived from the endpoints.
	 */
	public void select_reverse(EditMode editmode) {
		for (int i = 0; i < units.size(); i++)
			((Unit) units.elementAt(i)).select_reverse(editmode);
		resetSelect(editmode);
	}

	void resetSelect(EditMode editmode) {
		// Walks backwards because entries are removed during the walk. Every connection of this
		// glycan is dropped and unflagged first.
		for (int i = editmode.selected.size() - 1; i >= 0; i--) {
			Object obj = editmode.selected.elementAt(i);
			if (obj instanceof Connection) {
				Connection connection = (Connection) obj;
				if (connection.getGlycan() == this) {
					editmode.selected.removeElement(connection);
					connection.select(false);
				}
			}
		}
		// Re-adds exactly the connections whose two end units are now selected.
		for (int i = 0; i < connections.size(); i++) {
			Connection connection = (Connection) connections.elementAt(i);
			Unit unit1 = connection.getUnit1();
			Unit unit2 = connection.getUnit2();
			if (unit1.isSelect() && unit2.isSelect()) {
				connection.select();
				editmode.selected.addElement(connection);
			}
		}
		editmode.resetArea();
	}

	/**
	 * Selects the units whose display point lies in the inclusive box x1..x2, y1..y2, or toggles
	 * them when shift is set, then rebuilds this glycan's connection selection from the endpoints.
	 * A box given with x1 > x2 or y1 > y2 matches no unit.
	 */
	public void selectItems(int x1, int y1, int x2, int y2, int dispscale,
			EditMode editmode, boolean shift) {
		int no = -1;
		// Clears this glycan's connections from the list first so the pass at the end does not add
		// them twice.
		for (int i = editmode.selected.size() - 1; i >= 0; i--) {
			Object obj = editmode.selected.elementAt(i);
			if (obj instanceof Connection) {
				Connection connection = (Connection) obj;
				if (connection.getGlycan() == this) {
					editmode.selected.removeElement(connection);
					connection.select(false);
				}
			}
		}
		for (int i = 0; i < units.size(); i++) {
			Unit unit1 = (Unit) units.elementAt(i);
			if (unit1.DX(dispscale) >= x1 && unit1.DX(dispscale) <= x2
					&& unit1.DY(dispscale) >= y1 && unit1.DY(dispscale) <= y2) {
				if (shift)
					unit1.select_reverse(editmode);
				else
					unit1.select(editmode);
			}
		}
		for (int i = 0; i < connections.size(); i++) {
			Connection connection = (Connection) connections.elementAt(i);
			Unit unit1 = connection.getUnit1();
			Unit unit2 = connection.getUnit2();
			if (unit1.isSelect() && unit2.isSelect()) {
				connection.select();
				editmode.selected.addElement(connection);
			}
		}
	}

	/**
	 * Lasso variant: each Dimension in v is a polygon vertex (width as x, height as y), and the
	 * units whose display point falls inside are selected, or toggled with shift.
	 */
	public void selectItems(Vector v, int dispscale, EditMode editmode,
			boolean shift) {
		int no = -1;
		int[] xpoints = new int[v.size()];
		int[] ypoints = new int[v.size()];
		for (int i = 0; i < v.size(); i++) {
			Dimension d = (Dimension) v.elementAt(i);
			xpoints[i] = (int) d.width;
			ypoints[i] = (int) d.height;
		}
		// Uses Polygon.inside, the older name for contains in java.awt.Polygon.
		java.awt.Polygon p = new java.awt.Polygon(xpoints, ypoints, v.size());

		for (int i = editmode.selected.size() - 1; i >= 0; i--) {
			Object obj = editmode.selected.elementAt(i);
			if (obj instanceof Connection) {
				Connection connection = (Connection) obj;
				if (connection.getGlycan() == this) {
					editmode.selected.removeElement(connection);
					connection.select(false);
				}
			}
		}
		for (int i = 0; i < units.size(); i++) {
			Unit unit1 = (Unit) units.elementAt(i);
			if (p.inside(unit1.DX(dispscale), unit1.DY(dispscale))) {
				// The flag is changed without editmode, so the list is updated by hand below: the
				// unit is added if now selected and removed if not.
				if (shift)
					unit1.select_reverse();
				else
					unit1.select();
				if (unit1.isSelect())
					editmode.selected.addElement(unit1);
				else
					editmode.selected.removeElement(unit1);
			}
		}
		for (int i = 0; i < connections.size(); i++) {
			Connection connection = (Connection) connections.elementAt(i);
			Unit unit1 = connection.getUnit1();
			Unit unit2 = connection.getUnit2();
			if (unit1.isSelect() && unit2.isSelect()) {
				connection.select();
				editmode.selected.addElement(connection);
			}
		}
	}

	/**
	 * Flags everything and appends all units and connections; existing list entries are kept.
	 */
	public void selectAllItems(EditMode editmode) {
		select(true);
		editmode.selected.addAll(units);
		editmode.selected.addAll(connections);
		editmode.resetArea();
	}

	/**
	 * Bonds unit1 of this glycan to unit2 of srcglycan with the two styles. When srcglycan is
	 * another glycan, its units and connections are moved into this one first.
	 */
	public void combineGlycan(Unit unit1, Glycan srcglycan, Unit unit2,
			int style1, int style2, int dispscale) {
		if (this == srcglycan) {
			Connection connection = null;
			for (int i = 0; i < unit1.numConnection(); i++) {
				connection = unit1.getConnection(i);
				if (connection.pairUnit(unit1) == unit2)
					break;
			}
			// Both units already belong here, so only the new connection is added.
			addConnection(new Connection(this, unit1, unit2, style1, style2));
			return;
		}

		// Re-expresses the source units relative to this glycan's origin, using the same sign
		// pattern as reset0point.
		srcglycan.moveInternal(srcglycan.displayX - displayX, displayY
				- srcglycan.displayY, dispscale);

		// Re-parents every source item so that later getGlycan()==this tests, as in resetSelect,
		// match this glycan.
		for (int i = 0; i < srcglycan.units.size(); i++) {
			((Unit) srcglycan.units.elementAt(i)).setGlycan(this);
		}
		for (int i = 0; i < srcglycan.connections.size(); i++) {
			((Connection) srcglycan.connections.elementAt(i)).setGlycan(this);
		}
		// Source items are appended, so they take numbers after this glycan's own; srcglycan's
		// vectors are not cleared.
		units.addAll(srcglycan.units);
		connections.addAll(srcglycan.connections);
		addConnection(new Connection(this, unit1, unit2, style1, style2));
		// The source glycan is removed from the reaction only when the parent is a Reaction.
		if (parent instanceof Reaction)
			((Reaction) parent).delObject(srcglycan);
	}

	/**
	 * Merges two units into one. Within one glycan unit2 is folded into unit1; across glycans the
	 * source is absorbed first and unit1 is folded into unit2.
	 */
	public void joinGlycan(Unit unit1, Glycan srcglycan, Unit unit2,
			int dispscale) {
		if (this == srcglycan) {
			Connection connection = null;
			// Walks backwards because breakConnection can shrink unit2's connection list during
			// the walk.
			for (int i = unit2.numConnection() - 1; i >= 0; i--) {
				connection = unit2.getConnection(i);
				if (connection.getUnit1() == unit2) {
					// A bond to a unit already bonded to unit1, or to unit1 itself, would become a
					// duplicate or a self-bond, so it is removed from both ends and from the list
					// instead.
					if (unit1.isConnect(connection.getUnit2())
							|| connection.getUnit2() == unit1) {
						connection.getUnit1().breakConnection(connection);
						connection.getUnit2().breakConnection(connection);
						connections.removeElement(connection);
						continue;
					}
					connection.setUnit1(unit1);
				} else if (connection.getUnit2() == unit2) {
					if (unit1.isConnect(connection.getUnit1())
							|| connection.getUnit1() == unit1) {
						connection.getUnit1().breakConnection(connection);
						connection.getUnit2().breakConnection(connection);
						connections.removeElement(connection);
						continue;
					}
					connection.setUnit2(unit1);
				}
			}
			// unit1 takes unit2's label and size only when it has no label of its own.
			if (unit1.getLabel().length() == 0) {
				unit1.setLabel(unit2.getLabel());
				unit1.setSize(unit2.size());
			}
			units.removeElement(unit2);
			unit1.select();
			return;
		}

		// Absorbs srcglycan as in combineGlycan before the units are merged.
		srcglycan.moveInternal(srcglycan.displayX - displayX, displayY
				- srcglycan.displayY, dispscale);

		for (int i = 0; i < srcglycan.units.size(); i++) {
			((Unit) srcglycan.units.elementAt(i)).setGlycan(this);
		}
		for (int i = 0; i < srcglycan.connections.size(); i++) {
			((Connection) srcglycan.connections.elementAt(i)).setGlycan(this);
		}
		units.addAll(srcglycan.units);
		connections.addAll(srcglycan.connections);
		if (parent instanceof Reaction)
			((Reaction) parent).delObject(srcglycan);
		Connection connection = null;
		// Moves each endpoint that is unit1 onto unit2; walks backwards as above.
		for (int i = unit1.numConnection() - 1; i >= 0; i--) {
			connection = unit1.getConnection(i);
			if (connection.getUnit1() == unit1) {
				connection.setUnit1(unit2);
			} else if (connection.getUnit2() == unit1) {
				connection.setUnit2(unit2);
			}
		}
		// Only the label is copied here, not the size.
		if (unit2.getLabel().length() == 0) {
			unit2.setLabel(unit1.getLabel());
		}
		units.removeElement(unit1);
		unit2.select();
	}

	public String toString() {
		return "units = " + units.size() + " : connections = "
				+ connections.size();
	}

	/**
	 * Removes every connection that touches unit, unhooks it from the other end, and deletes that
	 * other unit if it is left with no connections and no label. Walks backwards because
	 * removeElementAt shifts later entries.
	 */
	public void deleteUnit(Unit unit) {
		for (int i = connections.size() - 1; i >= 0; i--) {
			Connection connection = (Connection) connections.elementAt(i);
			if (!connection.hasUnit(unit))
				continue;

			connections.removeElementAt(i);
			Unit unit2 = connection.pairUnit(unit);
			unit2.breakConnection(connection);
			if (unit2.numConnection() == 0 && unit2.getLabel().length() == 0) {
				units.removeElement(unit2);
			}
		}

		units.removeElement(unit);

	}

	/**
	 * Unhooks the connection from both ends, then drops either end that is left isolated with an
	 * empty label.
	 */
	public void deleteConnection(Connection connection) {
		Unit unit1 = connection.getUnit1();
		Unit unit2 = connection.getUnit2();

		unit1.breakConnection(connection);
		unit2.breakConnection(connection);

		if (unit1.numConnection() == 0 && unit1.getLabel().length() == 0) {
			units.removeElement(unit1);
		}

		if (unit2.numConnection() == 0 && unit2.getLabel().length() == 0) {
			units.removeElement(unit2);
		}

		connections.removeElement(connection);
	}

	public void moveInternal(int dx, int dy, int scale) {
		for (int i = 0; i < units.size(); i++) {
			((Unit) units.elementAt(i)).moveInternal(dx, dy, scale);
		}
	}


	/**
	 * Splits the glycan into connected components. An empty glycan removes itself from its parent
	 * Reaction and returns false. Otherwise the component holding unit 1 stays here, each other
	 * component moves into a new Glycan with the same origin and parent added under this glycan's
	 * category, and the method returns true.
	 */
	public boolean refine() {

		int count = 0;
		int start = 1;

		if (units.size() == 0) {
			((Reaction) parent).delObject(this);
			return false;
		}

		// Sized one larger so 1-based numbers index directly.
		unitflag = new int[units.size() + 1];
		for (int i = 0; i <= units.size(); i++) {
			unitflag[i] = 0;
		}
		connectionflag = new int[connections.size() + 1];
		for (int i = 0; i <= connections.size(); i++) {
			connectionflag[i] = 0;
		}

		// Each round seeds from the lowest unflagged unit number. For example, 5 units with bonds
		// 1-2 and 3-4 give flags 1,1,2,2,3 and count=3.
		while (start > 0) {
			count++;
			unitflag[start] = count;
			searchConnection(start, count);
			start = 0;
			for (int i = 1; i <= units.size(); i++) {
				if (unitflag[i] == 0) {
					start = i;
					break;
				}
			}
		}

		int category = ((Reaction) parent).getCategory(((Reaction) parent)
				.getObjectNo(this));
		for (int i = 2; i <= count; i++) {
			Glycan newglycan = (Glycan) new Glycan();
			newglycan.set0point(get0point());
			newglycan.setParent(getParent());

			// Units and connections stay in place until every new glycan is built, so the flag
			// indexes still match getUnit and getConnection numbers.
			for (int j = 1; j <= units.size(); j++) {
				if (unitflag[j] == i) {
					newglycan.addUnit(getUnit(j));
					getUnit(j).setGlycan(newglycan);
				}
			}
			for (int j = 1; j <= connections.size(); j++) {
				if (connectionflag[j] == i) {
					newglycan.addConnection(getConnection(j));
					getConnection(j).setGlycan(newglycan);
				}
			}
			if (parent instanceof Reaction)
				((Reaction) parent).addObject(newglycan, category);
		}

		// Descending order keeps the numbers of units not yet checked valid while removing.
		for (int i = units.size(); i > 0; i--) {
			if (unitflag[i] != 1)
				units.removeElement(getUnit(i));
		}

		// Any connection not flagged 1 is dropped, including any still at 0.
		for (int i = connections.size(); i > 0; i--) {
			if (connectionflag[i] != 1)
				connections.removeElement(getConnection(i));
		}

		return true;
	}

	/**
	 * Recursive depth-first flood: marks each connection of the unit with g and recurses into each
	 * neighbour still at 0. Recursion depth grows with the length of a chain.
	 */
	private void searchConnection(int no, int g) {
		Unit unit = getUnit(no);
		int pairno;
		Connection connection;
		int num = unit.numConnection();

		for (int i = 0; i < num; i++) {
			connection = unit.getConnection(i);
			connectionflag[getConnectionNo(connection)] = g;
			pairno = getUnitNo(connection.pairUnit(unit));
			if (unitflag[pairno] == 0) {
				unitflag[pairno] = g;
				searchConnection(pairno, g);
			}
		}
	}


	public Unit nearUnit(int dx, int dy, int dispscale, int tolerance) {
		return nearUnit(dx, dy, dispscale, tolerance, null, false);
	}

	public Unit nearUnit(int dx, int dy, int dispscale, int tolerance,
			Unit ngUnit) {
		return nearUnit(dx, dy, dispscale, tolerance, ngUnit, false);
	}

	public Unit nearUnit(int dx, int dy, int dispscale, int tolerance,
			boolean detail) {
		return nearUnit(dx, dy, dispscale, tolerance, null, detail);
	}

	/**
	 * Scans from the last unit back, so among overlapping units the most recently added one is
	 * returned. A hit means the distance to the unit's centre, less half its size, is within
	 * tolerance on both axes. For example, a 20x10 unit at (100,50) with tolerance 3 is hit at
	 * x=112 (12-10=2) but missed at y=59 (9-5=4).
	 */
	public Unit nearUnit(int dx, int dy, int dispscale, int tolerance,
			Unit ngUnit, boolean detail) {

		Unit unit = null;

		for (int i = units.size(); i > 0; i--) {
			unit = getUnit(i);
			// ngUnit is excluded from the search; null excludes nothing.
			if (ngUnit == null || unit != ngUnit) {
				Dimension d = unit.size();
				if (Math.abs(unit.DX(dispscale) - dx) - d.width / 2 <= tolerance
						&& Math.abs(unit.DY(dispscale) - dy) - d.height / 2 <= tolerance)
					return unit;
			}
		}
		return null;
	}


	/**
	 * Scans from the last connection back, skips connections without both end positions, and
	 * leaves the distance test to VecMath2D.isNear.
	 */
	public Connection nearConnection(int dx, int dy, int dispscale, int tolerance) {
		Connection connection = null;
		for (int i = connections.size(); i > 0; i--) {
			connection = getConnection(i);
			if (connection.getPos1() == null || connection.getPos2() == null)
				continue;
			if (VecMath2D.isNear(connection.getPos1().width, connection.getPos1().height,
					connection.getPos2().width, connection.getPos2().height, dx, dy, tolerance)) {
				return connection;
			}
		}
		return null;
	}


	/**
	 * Picks the unit with the largest x, with ties broken by the larger y; on a full tie the
	 * earlier unit stays. Returns null when empty.
	 */
	public Unit getRoot() {
		Unit unit = null;
		if (units.size() == 0)
			return unit;

		unit = getUnit(1);
		for (int i = 2; i <= units.size(); i++) {
			if (unit.x < getUnit(i).x || (unit.x == getUnit(i).x
					&& unit.y < getUnit(i).y)
					)
				unit = getUnit(i);
		}

		return unit;
	}

	/**
	 * Returns {minX, minY, maxX, maxY} of the unit points in internal coordinates. getUnit(1) is
	 * null for an empty glycan, so this throws.
	 */
	public double[] glycanRange() {
		double[] range = new double[4];

		range[0] = getUnit(1).x;
		range[1] = getUnit(1).y;
		range[2] = getUnit(1).x;
		range[3] = getUnit(1).y;
		for (int i = 2; i <= units.size(); i++) {
			if (range[0] > getUnit(i).x)
				range[0] = getUnit(i).x;
			if (range[1] > getUnit(i).y)
				range[1] = getUnit(i).y;
			if (range[2] < getUnit(i).x)
				range[2] = getUnit(i).x;
			if (range[3] < getUnit(i).y)
				range[3] = getUnit(i).y;
		}

		return range;
	}

	/**
	 * Same as above in display coordinates at dispscale, and it also needs at least one unit.
	 */
	public int[] glycanRange(int dispscale) {
		int[] range = new int[4];

		range[0] = getUnit(1).DX(dispscale);
		range[1] = getUnit(1).DY(dispscale);
		range[2] = getUnit(1).DX(dispscale);
		range[3] = getUnit(1).DY(dispscale);
		for (int i = 2; i <= units.size(); i++) {
			if (range[0] > getUnit(i).DX(dispscale))
				range[0] = getUnit(i).DX(dispscale);
			if (range[1] > getUnit(i).DY(dispscale))
				range[1] = getUnit(i).DY(dispscale);
			if (range[2] < getUnit(i).DX(dispscale))
				range[2] = getUnit(i).DX(dispscale);
			if (range[3] < getUnit(i).DY(dispscale))
				range[3] = getUnit(i).DY(dispscale);
		}

		return range;
	}

	/**
	 * Side effect: overwrites the unit's size from its label, with height = font height - 2, and
	 * gives an empty or "*" label a zero size. The box is centred on the display point; for
	 * example, a 30x12 label at (200,100) gives [185,94,215,106].
	 */
	private int[] glycanRangeSub(int i, FontMetrics fm, int scale) {

		int fHeight = fm.getHeight() - 2;
		Dimension d = null;
		int[] range = new int[4];

		String l = getUnit(i).getLabel();
		if (l.length() == 0 || l.equals("*")) {
			d = new Dimension(0, 0);
		} else {
			d = new Dimension(fm.stringWidth(l), fHeight);
		}

		getUnit(i).setSize(d);

		range[0] = getUnit(i).DX(scale) - d.width / 2;
		range[1] = getUnit(i).DY(scale) - d.height / 2;
		range[2] = getUnit(i).DX(scale) + d.width / 2;
		range[3] = getUnit(i).DY(scale) + d.height / 2;
		return range;
	}

	/**
	 * Union of every unit's label box; all zeros when there are no units.
	 */
	public int[] glycanRange(FontMetrics fm, int scale) {
		int[] range = new int[4];
		int[] unitRange;
		FontMetrics fontM = fm;

		if (getUnitNum() > 0) {
			unitRange = glycanRangeSub(1, fontM, scale);
			range[0] = unitRange[0];
			range[1] = unitRange[1];
			range[2] = unitRange[2];
			range[3] = unitRange[3];
			for (int i = 2; i <= getUnitNum(); i++) {

				unitRange = glycanRangeSub(i, fontM, scale);

				if (range[0] > unitRange[0])
					range[0] = unitRange[0];
				if (range[1] > unitRange[1])
					range[1] = unitRange[1];
				if (range[2] < unitRange[2])
					range[2] = unitRange[2];
				if (range[3] < unitRange[3])
					range[3] = unitRange[3];
			}
		}
		return range;
	}

	/**
	 * Collects u and every unit reachable from it, in depth-first order with u first.
	 */
	public Vector getUnitsList(Unit u) {
		Vector ret = new Vector();
		ret.addElement(u);

		getUnitsList(u, ret);

		return ret;
	}
	private void getUnitsList(Unit u, Vector v) {
		for (int i = 0; i < u.numConnection(); i++) {
			Unit p = u.getConnection(i).pairUnit(u);
			if (!v.contains(p)) {
				v.addElement(p);
				getUnitsList(p, v);
			}
		}
	}

	/**
	 * Builds a spanning tree: each unit not seen before becomes a TreeNode under the node it was
	 * reached from, carrying the connection used. v is the shared visited list.
	 */
	private void getUnitsTree(TreeNode parent, Vector v) {
		Unit u = parent.getUnit();
		v.addElement(u);
		for (int i = 0; i < u.numConnection(); i++) {
			Connection c = u.getConnection(i);
			Unit p = c.pairUnit(u);
			if (!v.contains(p)) {
				TreeNode child = new TreeNode(parent, p, c);
				getUnitsTree(child, v);
			}
		}
	}

	/**
	 * Resets both SBL values on every bracket and recomputes the s-group only for type-0 brackets.
	 */
	public void setSgroup() {
		if (brackets == null)
			return;
		for (int i = 0; i < brackets.size(); i++) {
			Bracket br = (Bracket) brackets.elementAt(i);
			br.setSBL1(0);
			br.setSBL2(0);
			if (br.getType() == 0) {
				br.clearSgroup();
				Vector sgroup = getUnitsInBracket(br);
				br.setSgroup(sgroup);
			}
		}
	}

	/**
	 * Picks a seed from the first bracket-crossing connection (connections1 first, else
	 * connections2), taking whichever endpoint the bracket contains, and spreads flags from it. It
	 * returns the units flagged 1, or every unit when there is no crossing connection. Any
	 * exception returns the list as built so far.
	 */
	private Vector getUnitsInBracket(Bracket br) {
		Vector ret = new Vector();

		try {
			if (getUnitNum() == 0)
				return ret;

			int[] list = new int[getUnitNum()];
			for (int i = 0; i < getUnitNum(); i++)
				list[i] = -1;

			Connection connection = null;
			Unit unit = null;
			if (br.connections1 != null && br.connections1.size() > 0) {
				connection = (Connection) br.connections1.elementAt(0);
				unit = br.contains(connection.getUnit1()) ? connection
						.getUnit1() : connection.getUnit2();
			} else if (br.connections2 != null && br.connections2.size() > 0) {
				connection = (Connection) br.connections2.elementAt(0);
				unit = br.contains(connection.getUnit1()) ? connection
						.getUnit1() : connection.getUnit2();
			}
			if (unit != null) {
				list[getUnitNo(unit) - 1] = 1;
				searchConnection_For_Bracket_Sub(br, unit, list);

				for (int i = 0; i < getUnitNum(); i++) {
					if (list[i] == 1)
						ret.addElement(getUnit(i + 1));
				}

				return ret;
			} else {
				for (int i = 0; i < getUnitNum(); i++)
					ret.addElement(getUnit(i + 1));
				return ret;
			}

		} catch (Exception e) {
			return ret;
		}
	}

	/**
	 * A neighbour inherits the current unit's flag, switched between 0 and 1 when the connection
	 * is one of the bracket's connections; only unvisited neighbours (-1) are set. For example,
	 * seed 1 inside, a crossing bond gives 0, and a second crossing from there gives 1 again.
	 */
	private void searchConnection_For_Bracket_Sub(Bracket br, Unit unit,
			int[] list) {

		int flag = list[getUnitNo(unit) - 1];
		Vector bondsOnBracket = br.getConnections();

		for (int i = 0; i < unit.numConnection(); i++) {
			int tmpFlag = flag;
			Connection connection = unit.getConnection(i);
			if (bondsOnBracket.contains(connection)) {
				tmpFlag = tmpFlag == 0 ? 1 : 0;
			}

			Unit pairU = connection.pairUnit(unit);
			if (list[getUnitNo(pairU) - 1] == -1) {
				list[getUnitNo(pairU) - 1] = tmpFlag;
				searchConnection_For_Bracket_Sub(br, pairU, list);
			}

		}

	}

	/**
	 * Ignores a bracket already listed; otherwise links both directions and registers the bracket
	 * with the parent Reaction when there is one.
	 */
	public void setBracket(Bracket bracket) {
		if (brackets == null)
			brackets = new Vector();
		if (!brackets.contains(bracket)) {
			brackets.addElement(bracket);
			bracket.addGlycan(this);
			if (parent != null)
				((Reaction) parent).addBracket(bracket);
		}
	}

	/**
	 * 曲線ブラケットへの割り当てを削除
	 * 
	 * @param br
	 */
	public void removeBracket(Bracket br) {
		if (brackets != null) {
			brackets.removeElement(br);
		}
		// Runs even when this glycan has no bracket list.
		br.removeGlycan(this);
	}

	/**
	 * 枝と曲線ブラケットの交差判定
	 * 
	 * @param br
	 *            判定するブラケット
	 * @return True : 交差あり False : 交差なし
	 */
	public boolean confirmeIntersectionOfBondsAndBracketLine(Bracket br) {
		boolean retflag = false;

		// Every connection crossing br attaches it through setBracket, which ignores repeats.
		// computeParentMol runs whether or not any connection crosses.
		for (int i = 0; i < getConnectionNum(); i++) {
			Connection connection = getConnection(i + 1);
			boolean flag = br.confirm_Connection(connection);
			if (flag) {
				setBracket(br);
				retflag = true;
			}
		}

		br.computeParentMol();
		return retflag;

	}

	public int getBracketNum() {
		if (brackets == null)
			return 0;
		return brackets.size();
	}

	/**
	 * Index is 0-based, unlike getUnit and getConnection.
	 */
	public Bracket getBracket(int i) {
		return (Bracket) brackets.elementAt(i);
	}

	/**
	 * ブラケットの付いている枝を返す
	 */
	public Vector getSBLConnections() {
		Vector ret = new Vector();
		if (brackets != null) {
			for (int i = 0; i < brackets.size(); i++) {
				Bracket br = (Bracket) brackets.elementAt(i);
				this.confirmeIntersectionOfBondsAndBracketLine(br);
			}

			for (int i = 0; i < brackets.size(); i++) {
				Bracket br = (Bracket) brackets.elementAt(i);
				Vector bondsOnBracket = br.getConnections();
				ret.addAll(bondsOnBracket);
			}


			return ret;
		}

		return ret;
	}

	/**
	 * 矩形の返却 ※Glycan内で最大長方形
	 * 
	 * @param dispscale
	 */
	public java.awt.Rectangle getBound(int dispscale) {
		int minX = Integer.MAX_VALUE;
		int maxX = Integer.MIN_VALUE;
		int minY = Integer.MAX_VALUE;
		int maxY = Integer.MIN_VALUE;

		int[] d = this.glycanRange(dispscale);
		minX = Math.min(minX, d[0]);
		minY = Math.min(minY, d[1]);
		maxX = Math.max(maxX, d[2]);
		maxY = Math.max(maxY, d[3]);

		for (int i = 0; i < this.getBracketNum(); i++) {
			Bracket br = this.getBracket(i);
			br.setRecalc(true);
			java.awt.Rectangle rect = br.getRect(dispscale);
			minX = Math.min(minX, rect.x);
			minY = Math.min(minY, rect.y);
			maxX = Math.max(maxX, rect.width + rect.x);
			maxY = Math.max(maxY, rect.height + rect.y);
		}

		return new java.awt.Rectangle(minX, minY, (maxX - minX),
				(maxY - minY));
	}

	/**
	 * Roots the tree at the unit with the largest x (then largest y), sets the indent flag through
	 * a static TreeNode call, and asks the root for its LINUCS text.
	 */
	public String getLinucs(boolean indentFlag) {

		/* 最初のReducing端を探す */
		Unit fRoot = getUpperLeftUnit();

		/* Treeの作成 */
		TreeNode parent = new TreeNode(null, fRoot, null);
		getUnitsTree(parent, new Vector());

		/* Flagの設定 */
		TreeNode.setFlag(indentFlag);

		/* LINUCSコードの生成 */
		String ret = parent.getLINUCS();

		/* 返却 */
		return ret;
	}

	/**
	 * 最初のUnitを返却する
	 */
	private Unit getUpperLeftUnit() {
		double maxX = -Double.MAX_VALUE;
		double maxY = -Double.MAX_VALUE;

		Unit retU = null;
		for (int i = 0; i < getUnitNum(); i++) {
			Unit u = getUnit(i + 1);
			if (maxX < u.x) {
				retU = u;
				maxX = u.x;
				maxY = u.y;
			} else if (maxX == u.x) {
				if (maxY < u.y) {
					retU = u;
					maxX = u.x;
					maxY = u.y;
				}
			}
		}
		return retU;
	}

	/**
	 * Unit/Connectionを内部的にソートする
	 */
	public void sortUnit() {

		Object[] target = units.toArray(new Object[units.size()]);

		Arrays.sort(target, new Glycan.PositionComparator());
		// Clearing and refilling reorders the same Vector, which is also the inherited objects
		// list.
		units.clear();

		for (int i = 0; i < target.length; i++) {
			units.addElement(target[i]);
		}

		Object[] target1 = connections.toArray(new Object[connections.size()]);

		Arrays.sort(target1, new Glycan.UnitNumberComparator());

		connections.clear();
		for (int i = 0; i < target1.length; i++) {
			connections.addElement(target1[i]);
		}
	}

	/**
	 * Inner class, so getUnitNo uses the enclosing glycan's current order. For example,
	 * connections (3,5) and (6,2) compare by keys 5 and 6 and sort in that order.
	 */
	class UnitNumberComparator implements Comparator {
		public int compare(Object arg0, Object arg1) {
			Connection c0 = (Connection) arg0;
			Connection c1 = (Connection) arg1;

			int c0u1 = getUnitNo(c0.getUnit1());
			int c0u2 = getUnitNo(c0.getUnit2());
			int c1u1 = getUnitNo(c1.getUnit1());
			int c1u2 = getUnitNo(c1.getUnit2());
			int c0u = (c0u1 > c0u2) ? c0u1 : c0u2;
			int c1u = (c1u1 > c1u2) ? c1u1 : c1u2;

			if (c0u < c1u)
				return -1;
			if (c0u > c1u)
				return 1;
			return 0;

		}
	}

	/**
	 * Orders by descending x, then descending y. For example, (10,2), (10,7), (12,0) sort as
	 * (12,0), (10,7), (10,2).
	 */
	class PositionComparator implements Comparator {
		public int compare(Object arg0, Object arg1) {
			Unit u0 = (Unit) arg0;
			Unit u1 = (Unit) arg1;

			if (u0.x > u1.x)
				return -1;
			if (u0.x < u1.x)
				return 1;
			if (u0.y > u1.y)
				return -1;
			if (u0.y < u1.y)
				return 1;
			return 0;

		}
	}

}
