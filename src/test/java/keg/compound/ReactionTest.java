package keg.compound;

import junit.framework.TestCase;

public class ReactionTest extends TestCase {

	static Molecule molecule(Reaction r, double x) {
		Molecule m = new Molecule();
		m.addAtom(new Atom(m, x, 0, 0, "C"));
		r.addObject(m, 0);
		return m;
	}

	static Bracket bracket(double x1, double x2) {
		Bracket b = new Bracket();
		b.setCoordinate(x1, -1, x1, 1);
		b.setCoordinate(x2, 1, x2, -1);
		return b;
	}

	/** Molecules before the arrow become reactants, those after it products; counts skip the arrow. */
	public void testCategories() {
		Reaction r = new Reaction();
		molecule(r, 10);
		ReactionArrow arrow = new ReactionArrow(100, 0, ReactionArrow.RIGHT, 50);
		r.addObject(arrow, 0);
		molecule(r, 7);
		molecule(r, 2);
		r.autoSetCategory(20);
		assertEquals("2 0 0 1", r.getCategory(0) + " " + r.getCategory(1) + " " + r.getCategory(2) + " " + r.getCategory(3));
		assertEquals("1 1 1", r.numReactant() + " " + r.numProduct() + " " + r.numNoCategory());
		r.delObject(arrow);
		r.autoSetCategory(20);
		assertEquals(3, r.numNoCategory());
	}

	/** A bracket is listed once, a copy in the same place is dropped, and deleting detaches it. */
	public void testBrackets() {
		Reaction r = new Reaction();
		Molecule m = molecule(r, 0);
		Bracket b = bracket(-1, 2);
		r.addBracket(b);
		r.addBracket(b);
		r.addBracket(bracket(-1, 2));
		assertTrue(Reaction.compareBracket(b, r.getBracket(1)));
		assertFalse(Reaction.compareBracket(b, bracket(-1, 3)));
		r.refineBracket();
		assertEquals(1, r.bracketNum());
		assertSame(r, b.getReaction());
		r.setOverlapedBracket(20);
		assertEquals(1, m.getBracketNum());
		r.clearOverlapedBracket();
		assertEquals(0, m.getBracketNum());
		m.addBracket(b);
		r.delBracket(b);
		assertEquals(0, r.bracketNum());
		assertEquals(0, m.getBracketNum());
	}

	public void testIsotope() {
		Atom a = new Atom(null, 0, 0, 0, "br");
		assertEquals("Br", a.getLabel());
		assertEquals(35, a.getAtomicNumber());
		a.setIsotope(81);
		// the atom block holds the mass difference from the nominal mass (80)
		assertEquals(" 1", a.toString().substring(34, 36));
	}
}
