/*
 * Tests EditMode's undo snapshot, the undo state reserved before a selection moves, and clipboard
 * paste and duplicate. Each test works on a Reaction read from FormatsTest's sample texts. setUp
 * runs DEBT.init first.
 */
package keg.compound;

import java.awt.Point;

import junit.framework.TestCase;

import keg.compound.io.FormatsTest;

public class EditModeTest extends TestCase {

	protected void setUp() {
		DEBT.init("CompoundDraw", "");
	}

	/**
	 * Sets the scale to FormatsTest.S, the scale FormatsTest.read places atoms at, so pixel
	 * positions agree between the reaction and the edit mode.
	 */
	static EditMode editMode() {
		EditMode em = new EditMode();
		em.setScale(FormatsTest.S);
		return em;
	}

	/** The snapshot keeps molecules, categories, the arrow and the bracket where they were. */
	public void testUndo() {
		Reaction r = FormatsTest.read(FormatsTest.RXN);
		// The move and the added arrow make the reaction differ from a fresh read, so the snapshot
		// has to copy current places and objects.
		r.moveInternal(200, 300, FormatsTest.S);
		r.addObject(new ReactionArrow(100, 50, ReactionArrow.RIGHT, 40), 0);
		EditMode em = editMode();
		assertEquals(0, em.getUNDO().objectNum());
		em.setUNDO(r);
		Reaction u = em.getUNDO();
		FormatsTest.assertSameStructure(r, u);
		assertEquals(100, u.getReactionArrow().DX1());
		assertEquals(1, ((Molecule) u.getObject(1)).getBracketNum());
	}

	/** Once the selection has moved, undo gives the state reserved before the move. */
	public void testUndoReserve() {
		Reaction r = FormatsTest.read(FormatsTest.SD);
		EditMode em = editMode();
		em.setUNDO(r);
		Atom a = ((Molecule) r.getObject(0)).getAtom(1);
		a.moveInternal(30, 0, FormatsTest.S);
		// x is the place after the first 30-unit move; undo must give this, not the start place
		// and not the place after the later 60-unit move.
		double x = a.x;
		r.selectAllItems(em);
		em.setUNDOreserve(r);
		a.moveInternal(60, 0, FormatsTest.S);
		// select_area is shifted by the same 60 as the atom, matching a real drag of the
		// selection.
		em.select_area.x += 60;
		assertEquals(x, ((Molecule) em.getUNDO().getObject(0)).getAtom(1).x, 0.001);
	}

	/** Paste puts a selected copy centred on the point; duplicate adds another next to it. */
	public void testClipboard() {
		Reaction r = FormatsTest.read(FormatsTest.poly(0));
		EditMode em = editMode();
		r.selectAllItems(em);
		// poly(0) has five atoms and one SRU bracket, so selecting everything counts 5 and 1.
		assertEquals(5, em.atom_count);
		assertEquals(1, em.bracket_count);
		em.sendClipboard();
		r.unselect();
		em.clear();
		assertEquals(-1, em.select_area.x);
		em.getClipboard(new Point(600, 100), r);
		assertEquals(2, r.objectNum());
		assertEquals(2, r.bracketNum());
		// The pasted copy's 5 atoms, 4 bonds and 1 bracket make 10 selected items.
		assertEquals(10, em.selected.size());
		assertEquals(600, em.select_area.x + em.select_area.width / 2, 1);
		assertEquals(100, em.select_area.y + em.select_area.height / 2, 1);
		Atom a = ((Molecule) r.getObject(1)).getAtom(5);
		assertTrue(a.isSelect());
		assertEquals(2, a.getRadical());
		em.duplicate(r);
		assertEquals(3, r.objectNum());
		assertFalse(a.isSelect());
		// The duplicate's centre lies S to the right: (int) 21.43 is 21, so 621 within 1.
		assertEquals(600 + (int) FormatsTest.S, em.select_area.x + em.select_area.width / 2, 1);
	}
}
