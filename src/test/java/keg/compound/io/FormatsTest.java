/*
 * Round-trip tests for the MOL, SD, RXN and KCF texts. Each sample is read with readStructure,
 * placed with setAbsoluteCoord at scale S and refined. It is then written with describeMol and
 * read again, and assertSameStructure compares the two reactions object by object and bracket by
 * bracket. EditModeTest reuses read, S and the sample texts.
 */
package keg.compound.io;

import junit.framework.TestCase;

import keg.compound.Atom;
import keg.compound.Bond;
import keg.compound.Bracket;
import keg.compound.DEBT;
import keg.compound.Molecule;
import keg.compound.Reaction;
import keg.compound.gui.CompoundPanel;

/**
 * Each format is read and written through CompoundPanel.readStructure (interpreteMol) and
 * describeMol, then read again.
 */
public class FormatsTest extends TestCase {
	/**
	 * 30/1.4 ≈ 21.43 pixels per file unit, so a 1.4-unit bond is 30 pixels.
	 */
	public static final double S = 30 / 1.4;

	protected void setUp() {
		DEBT.init("CompoundDraw", "");
	}

	static String atom(double x, double y, String label) {
		// Builds one V2000 atom line: three 10-wide coordinates with 4 decimals, then the label
		// padded to 3. For example, atom(1.2124, 0.7, "C") starts "    1.2124    0.7000    0.0000
		// C  ".
		return String.format("%10.4f%10.4f%10.4f %-3s 0  0  0  0  0  0  0  0  0  0  0  0\n", x, y, 0.0, label);
	}

	/** A polymer at x offset dx: charges, a 13C (mass difference 1), a radical, a down wedge, an SRU bracket. */
	public static String poly(double dx) {
		// The replace sets the third atom's mass field to 1. CHG charges atoms 1 and 4, RAD gives
		// atom 5 radical 2, bond 2–5 has stereo 6, SAL lists atoms 2, 3 and 5, and the two SDI
		// lines put the bracket halves at x dx+0.6 and dx+3.
		return "polymer\n\n\n  5  4  0  0  0  0  0  0  0  0999 V2000\n" + atom(dx, 0, "O")
				+ atom(dx + 1.2124, 0.7, "C") + atom(dx + 2.4249, 0, "C").replace("C   0", "C   1") + atom(dx + 3.6373, 0.7, "N")
				+ atom(dx + 1.2124, 2.1, "C") + "  1  2  1  0\n  2  3  2  0\n  3  4  1  0\n  2  5  1  6\n"
				+ "M  CHG  2   1  -1   4   1\nM  RAD  1   5   2\nM  STY  1   1 SRU\n"
				+ "M  SAL   1  3   2   3   5\nM  SBL   1  2   1   3\nM  SMT   1 n\n"
				+ String.format("M  SDI   1  4%10.4f   -0.5000%10.4f    2.8000\n", dx + 0.6, dx + 0.6)
				+ String.format("M  SDI   1  4%10.4f    2.8000%10.4f   -0.5000\nM  END\n", dx + 3, dx + 3);
	}

	/**
	 * Two records separated by "$$$$"; ISO gives the second record's Cl mass 37.
	 */
	public static final String SD = "a\n\n\n  3  2  0  0  0  0  0  0  0  0999 V2000\n" + atom(0, 0, "C")
			+ atom(1.2124, 0.7, "C") + atom(2.4249, 0, "O") + "  1  2  1  0\n  2  3  1  0\nM  CHG  1   3  -1\nM  END\n$$$$\n"
			+ "b\n\n\n  2  1  0  0  0  0  0  0  0  0999 V2000\n" + atom(5, 0, "Cl") + atom(6.4, 0, "C")
			+ "  1  2  3  0\nM  ISO  1   1  37\nM  END\n$$$$\n";

	/**
	 * One water molecule with mass 18 is the reactant, and poly(10) is the product, so its bracket
	 * starts at x 10.6.
	 */
	public static final String RXN = "$RXN\n\n\n\n  1  1\n$MOL\nwater\n\n\n  1  0  0  0  0  0  0  0  0  0999 V2000\n"
			+ atom(-5, 0, "O") + "M  ISO  1   1  18\nM  END\n$MOL\n" + poly(10);

	static final String KCF = "ENTRY       C00000                      Compound\nATOM        3\n"
			+ "            1   O6a O     0.0000   0.0000 #-\n            2   C1b C     1.4000   0.0000\n"
			+ "            3   N1b N     2.8000   0.0000 #+\nBOND        2\n            1     1   2 1\n"
			+ "            2     2   3 1\nBRACKET     1   0.7000  -0.7000   0.7000   0.7000 #ff0000\n"
			+ "            1   2.1000   0.7000   2.1000  -0.7000 #0000ff\n            1   2.2000   0.9000 n\n///\n";

	/** Read as on opening: file y is turned into canvas y and molecules are split. */
	public static Reaction read(String text) {
		Reaction r = CompoundPanel.readStructure(text);
		CompoundPanel.setAbsoluteCoord(r, false, S);
		r.refine();
		return r;
	}

	static Reaction roundTrip(String text, String format) {
		Reaction r = read(text);
		// The written text goes back through read, so both reactions are placed and refined the
		// same way.
		Reaction back = read(CompoundPanel.describeMol(format, r, S));
		assertSameStructure(r, back);
		return back;
	}

	static String describe(Atom a) {
		return a.getLabel() + " " + a.getCharge() + " " + a.getIsotope() + " " + a.getRadical();
	}

	static String describe(Bond b) {
		Molecule m = b.getMol();
		return m.getAtomNo(b.getAtom1()) + "-" + m.getAtomNo(b.getAtom2()) + " " + b.getOrder() + " " + b.getStereo();
	}

	/** Same categories, atoms, bonds and brackets; places within a pixel (brackets go out in pixels). */
	public static void assertSameStructure(Reaction a, Reaction b) {
		assertEquals(a.objectNum(), b.objectNum());
		for (int i = 0; i < a.objectNum(); i++) {
			assertEquals(a.getCategory(i), b.getCategory(i));
			if (!(a.getObject(i) instanceof Molecule)) continue;
			Molecule m = (Molecule) a.getObject(i), n = (Molecule) b.getObject(i);
			assertEquals(m.getAtomNum(), n.getAtomNum());
			assertEquals(m.getBondNum(), n.getBondNum());
			for (int j = 1; j <= m.getAtomNum(); j++) {
				assertEquals(describe(m.getAtom(j)), describe(n.getAtom(j)));
				assertEquals(m.getAtom(j).x, n.getAtom(j).x, 0.05);
				assertEquals(m.getAtom(j).y, n.getAtom(j).y, 0.05);
			}
			for (int j = 1; j <= m.getBondNum(); j++) {
				assertEquals(describe(m.getBond(j)), describe(n.getBond(j)));
			}
		}
		assertEquals(a.bracketNum(), b.bracketNum());
		for (int i = 0; i < a.bracketNum(); i++) {
			Bracket x = a.getBracket(i), y = b.getBracket(i);
			// Type, label and both colours are joined into one string and compared at once.
			assertEquals(x.getType() + x.getLabel() + x.col1 + x.col2, y.getType() + y.getLabel() + y.col1 + y.col2);
			double[] p = { x.b1x1, x.b1y1, x.b1x2, x.b1y2, x.b2x1, x.b2y1, x.b2x2, x.b2y2 };
			double[] q = { y.b1x1, y.b1y1, y.b1x2, y.b1y2, y.b2x1, y.b2y1, y.b2x2, y.b2y2 };
			for (int j = 0; j < 8; j++) assertEquals(p[j], q[j], 0.05);
		}
	}

	public void testMol() {
		Reaction r = roundTrip(poly(0), "MDLMOL");
		Molecule m = (Molecule) r.getObject(0);
		assertEquals("O -1 0 0|C 0 13 0|N 1 0 0|C 0 0 2",
				describe(m.getAtom(1)) + "|" + describe(m.getAtom(3)) + "|" + describe(m.getAtom(4)) + "|" + describe(m.getAtom(5)));
		assertEquals("2-5 1 6", describe(m.getBond(4)));
		// Atom 5 is at file y 2.1 and reads back as -2.1 once y is turned.
		assertEquals(-2.1, m.getAtom(5).y, 0.001);
		assertEquals(1, r.bracketNum());
		assertEquals("SRUn", r.getBracket(0).getType() + r.getBracket(0).getLabel());
		// The bracket's group holds the 3 atoms SAL lists.
		assertEquals(3, r.getBracket(0).getSgroup().size());
		// a coordinate below 0.001 is written in plain digits
		roundTrip(poly(0.0001), "MDLMOL");
	}

	/** describeMol gives "MDLSD" as one merged MOL block; reading it splits it again. */
	public void testSd() {
		Reaction r = roundTrip(SD, "MDLSD");
		assertEquals(2, r.objectNum());
		assertEquals("Cl 0 37 0", describe(((Molecule) r.getObject(1)).getAtom(1)));
	}

	public void testRxn() {
		Reaction r = roundTrip(RXN, "MDLRxn");
		assertEquals(1, r.numReactant());
		assertEquals(1, r.numProduct());
		assertEquals("O 0 18 0", describe(((Molecule) r.getObject(0)).getAtom(1)));
		assertEquals(1, r.bracketNum());
		// 10.6 is poly(10)'s first SDI x, 10 + 0.6.
		assertEquals(10.6, r.getBracket(0).b1x1, 0.05);
	}

	public void testKcf() {
		Reaction r = roundTrip(KCF, "KCF");
		assertEquals(1, r.bracketNum());
		assertEquals(java.awt.Color.red, r.getBracket(0).col1);
		assertEquals(java.awt.Color.blue, r.getBracket(0).col2);
		assertEquals("O -1 0 0", describe(((Molecule) r.getObject(0)).getAtom(1)));
		assertEquals(1, r.getBracket(0).getSgroup().size());
	}
}
