/*
 * Tests the glycan Reaction that GlycanInterpreter builds from NODE, EDGE and BRACKET lines. The
 * tests cover LINUCS text, bracket links found by overlap, category bookkeeping, bounds and
 * centering, undo snapshots, clipboard paste, and joining two glycans. read appends extra lines
 * such as a bracket to BRANCHED before interpreting, and glycan takes object 0.
 */
package keg.glycan;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.Arrays;
import java.util.Vector;

import junit.framework.TestCase;

import keg.glycan.io.GlycanInterpreter;

public class ReactionTest extends TestCase {

	/**
	 * Six units and five edges. Unit 1 is the root, as the LINUCS output shows, with units 3 and 6
	 * branching: 3 carries 4 and 5, and 2 carries 3 and 6.
	 */
	static final String[] BRANCHED = { "NODE        6", "            1   GlcNAc   15.0   0.0",
			"            2   GlcNAc    5.0   0.0", "            3   Man      -5.0   0.0",
			"            4   Man     -15.0   5.0", "            5   Man     -15.0  -5.0",
			"            6   Fuc       5.0  -5.0", "EDGE        5", "            1     2:b1    1:4",
			"            2     3:b1    2:4", "            3     4:a1    3:6", "            4     5:a1    3:3",
			"            5     6:a1    2:6" };

	static Reaction read(String[] lines, String... more) throws Exception {
		Vector v = new Vector(Arrays.asList(lines));
		v.addAll(Arrays.asList(more));
		return (Reaction) new GlycanInterpreter(v).interpret(new Reaction());
	}

	static Glycan glycan(Reaction r) {
		return (Glycan) r.getObject(0);
	}

	public void testLinucs() throws Exception {
		Reaction r = read(BRANCHED);
		// false gives one line. true puts each unit on its own line, indented two spaces per
		// level.
		assertEquals("[][GlcNAc]{[(4+1)][b-GlcNAc]{[(4+1)][b-Man]{[(3+1)][a-Man]{}[(6+1)][a-Man]{}}"
				+ "[(6+1)][a-Fuc]{}}}", r.getLinucs(false));
		assertEquals("[][GlcNAc]{\n  [(4+1)][b-GlcNAc]{\n    [(4+1)][b-Man]{\n      [(3+1)][a-Man]{}\n"
				+ "      [(6+1)][a-Man]{}\n    }\n    [(6+1)][a-Fuc]{}\n  }\n}\n", r.getLinucs(true));
	}

	/** Links are rebuilt from where the bracket lies now, on a shared origin only. */
	public void testBracketLinks() throws Exception {
		// The bracket halves stand at x 0 and 10, y ±3. They cross the edge from unit 3 at x -5 to
		// unit 2 at x 5, and the edge from unit 2 to unit 1 at x 15, so 2 connections.
		Reaction r = read(BRANCHED, "BRACKET     1   0.0   3.0   0.0  -3.0",
				"            1  10.0  -3.0  10.0   3.0", "            1 n");
		Bracket b = r.getBracket(0);
		r.checkOverlapedBracket();
		assertEquals(1, glycan(r).getBracketNum());
		assertEquals(2, b.getConnections().size());
		assertEquals(2, b.getSgroup().size());
		// With the glycan's origin moved by 5 the origins differ, so no link is made.
		glycan(r).set0point(new Dimension(5, 0));
		r.checkOverlapedBracket();
		assertEquals(0, glycan(r).getBracketNum());
		glycan(r).set0point(b.get0point());
		// A bracket moved 400 away overlaps nothing, and its group is emptied too.
		b.moveInternal(400, 0, 10);
		r.checkOverlapedBracket();
		assertEquals(0, glycan(r).getBracketNum());
		assertEquals(0, b.getSgroup().size());
		r.delBracket(b);
		assertEquals(0, r.bracketNum());
	}

	/** Categories stay in step with the objects, also when refine splits a glycan. */
	public void testCategories() throws Exception {
		Reaction r = new Reaction();
		Glycan a = new Glycan(), g = glycan(read(BRANCHED));
		r.addObject(a, EditMode.category_REACTANT);
		r.addObject(g, EditMode.category_PRODUCT);
		// Adding g a second time leaves the count at 2.
		r.addObject(g, EditMode.category_NONE);
		assertEquals(2, r.objectNum());
		r.delObject(a);
		assertTrue(r.isProduct(r.getObjectNo(g)));
		// Deleting unit 2 cuts unit 1 from units 3–6. refine makes three objects, and the new one
		// at 2 keeps g's product category.
		g.deleteUnit(g.getUnit(2));
		r.refine();
		assertEquals(3, r.objectNum());
		assertTrue(r.isProduct(2));
		r.setNoCategoryAll();
		assertFalse(r.isProduct(2));
	}

	/** Centering moves the origin only; the bound covers glycans and brackets. */
	public void testBoundAndCentering() throws Exception {
		assertEquals(new Rectangle(), new Reaction().getBound(10));
		Reaction r = read(BRANCHED, "BRACKET     1 -20.0  10.0 -20.0 -10.0",
				"            1 -10.0 -10.0 -10.0  10.0", "            1 n");
		// At scale 10, units span x -150 to 150 and the bracket reaches -200, so the width is 350;
		// the bracket's ±10 gives y -100 and height 200.
		assertEquals(new Rectangle(-200, -100, 350, 200), r.getBound(10));
		Unit u = glycan(r).getUnit(4);
		r.centering(10);
		// The bound's centre x is -200 + 175 = -25, which becomes the origin. Unit 4, at -15,5,
		// keeps its pixel place -150,-50.
		assertEquals(new Dimension(-25, 0), r.getCoordinate());
		assertEquals(new Dimension(-150, -50), new Dimension(u.DX(10), u.DY(10)));
		assertEquals(new Rectangle(-200, -100, 350, 200), r.getBound(10));
		// -17.5 is -20 moved by 25 pixels at scale 10, which is 2.5 units.
		assertEquals(-17.5, r.getBracket(0).b1x1, 1e-9);
	}

	public void testUndoKeepsPlaces() throws Exception {
		Reaction r = read(BRANCHED);
		// The origin is set off zero so the snapshot has to keep every unit's pixel place.
		glycan(r).set0point(new Dimension(300, 200));
		EditMode em = new EditMode();
		em.setScale(10);
		em.setUNDO(r);
		Glycan u = glycan(em.getUNDO());
		for (int i = 1; i <= 6; i++) {
			assertEquals(glycan(r).getUnit(i).DX(10), u.getUnit(i).DX(10));
			assertEquals(glycan(r).getUnit(i).DY(10), u.getUnit(i).DY(10));
		}
	}

	public void testSelectCopyPaste() throws Exception {
		Reaction r = read(BRANCHED);
		EditMode em = new EditMode();
		em.setScale(10);
		glycan(r).getUnit(1).select(em);
		r.selectAllItems(em);
		// 11 is the 6 units plus the 5 connections.
		assertEquals(11, em.selected.size());
		em.sendClipboard();
		r.unselect();
		em.getClipboard(new Dimension(500, 500), r);
		assertEquals(2, r.objectNum());
		assertEquals(r, glycan(em.clipReaction).getParent());
		assertTrue(((Glycan) r.getObject(1)).getUnit(1).isSelect());
		assertFalse(glycan(r).getUnit(1).isSelect());
	}

	/** The edge style text of an edge away from the root counts steps from the root. */
	public void testStepsFromRoot() throws Exception {
		Glycan g = glycan(read(BRANCHED));
		// Unit 4 lies three steps from the root: 1, 2, 3, 4.
		assertEquals(3, g.getRoot().hasChild(g.getUnit(4)));
	}

	/** Dropping a unit on another merges them; each bond stays listed once on the unit kept. */
	public void testJoinAcrossGlycans() throws Exception {
		Reaction r = read(BRANCHED);
		Glycan g = new Glycan();
		Unit u = new Unit(g, 5, 0, ""), fuc = new Unit(g, 5, 5, "Fuc");
		g.addUnit(u);
		g.addUnit(fuc);
		g.addConnection(new Connection(g, fuc, u, 0, 0));
		r.addObject(g, 0);
		Unit kept = glycan(r).getUnit(2);
		// Unit 2 already has connections to units 1, 3 and 6. Merging u onto it adds the Fuc link,
		// so 4 connections and one glycan remain.
		g.joinGlycan(u, glycan(r), kept, 10);
		assertEquals(1, r.objectNum());
		assertEquals(4, kept.numConnection());
	}
}
