/*
 * Builds small glycan KCF texts, reads each into a Reaction with GlycanInterpreter and writes it
 * back with GlycanDescriptor, checking how brackets survive the round trip. kcf() assembles the
 * entry text and write() flattens the descriptor's padded columns, so expected lines can be plain
 * single-spaced strings. The three tests cover an exact read-back, node and edge counts when a
 * plain bracket precedes a counted repeat, and what the shrink flag does to repeat copies on
 * reading.
 */
package keg.glycan.io;

import java.util.Arrays;
import java.util.Vector;

import junit.framework.TestCase;

import keg.glycan.Glycan;
import keg.glycan.Reaction;

public class GlycanKcfTest extends TestCase {

	/**
	 * Four nodes spaced 10 apart on x, from 15 down to -15, joined in a line by three edges; a
	 * bracket at x = -10 and 10 encloses only node 2 (x 5) and node 3 (x -5).
	 */
	static final String[] CHAIN = { "NODE 4", "1 Glc 15.0 0.0", "2 Gal 5.0 0.0",
			"3 GlcNAc -5.0 0.0", "4 Man -15.0 0.0", "EDGE 3", "1 2:b1 1:4",
			"2 3:b1 2:3", "3 4:a1 3:4" };

	/**
	 * NODE and EDGE heads stay at column 0 while every other line gets twelve leading spaces, the
	 * same layout the bracket lines arrive in; the brackets go in unchanged, then the ///
	 * terminator.
	 */
	static Vector kcf(String[] lines, String[] brackets) {
		Vector v = new Vector();
		v.addElement("ENTRY       G0                          Glycan");
		for (int i = 0; i < lines.length; i++)
			v.addElement((lines[i].startsWith("NODE") || lines[i].startsWith("EDGE") ? "" : "            ") + lines[i]);
		v.addAll(Arrays.asList(brackets));
		v.addElement("///");
		return v;
	}

	static Vector write(Reaction r) throws Exception {
		Vector out = new Vector();
		GlycanDescriptor d = new GlycanDescriptor(out);
		d.setModeSimple(true);
		d.describe(r);
		for (int i = 0; i < out.size(); i++)
			out.setElementAt(((String) out.elementAt(i)).trim().replaceAll("\\s+", " "), i);
		return out;
	}

	public void testReadAndWriteBack() throws Exception {
		String[] br = { "BRACKET     1 -10.0   3.0 -10.0  -3.0", "            1  10.0  -3.0  10.0   3.0", "            1 n" };
		Reaction r = (Reaction) new GlycanInterpreter(kcf(CHAIN, br)).interpret(new Reaction());
		assertEquals(1, r.bracketNum());
		Vector out = write(r);
		Vector expect = new Vector(Arrays.asList(CHAIN));
		expect.addAll(Arrays.asList("BRACKET 1 -10.0 3.0 -10.0 -3.0", "1 10.0 -3.0 10.0 3.0", "1 n", "///"));
		assertEquals(expect, new Vector(out.subList(1, out.size())));
		// The bracket's group is nodes 2 and 3, the two nodes lying between its x = -10 and x = 10
		// sides.
		assertEquals(2, r.getBracket(0).getSgroup().size());
	}

	/** A bracket that is not expanded must not make the edges of an expanded one print twice. */
	public void testPlainBracketBeforeRepeat() throws Exception {
		String[] br = { "BRACKET     1  15.0   3.0  15.0  -3.0", "            1   5.0  -3.0   5.0   3.0", "            1 n",
				"            2  -5.0   3.0  -5.0  -3.0", "            2 -15.0  -3.0 -15.0   3.0", "            2 2" };
		String[] lines = { "NODE 5", "1 Glc 20.0 0.0", "2 Gal 10.0 0.0", "3 Man 0.0 0.0", "4 Man -10.0 0.0",
				"5 Fuc -20.0 0.0", "EDGE 4", "1 2:b1 1:4", "2 3:b1 2:3", "3 4:a1 3:4", "4 5:a1 4:2" };
		Vector out = write((Reaction) new GlycanInterpreter(kcf(lines, br)).interpret(new Reaction()));
		// Bracket 1 (x 15 to 5, repeat n) holds node 2 and bracket 2 (x -5 to -15, repeat 2) holds
		// node 4, so expanding bracket 2 adds one node and one edge: 5 + 1 = 6 nodes and 4 + 1 = 5
		// edges.
		assertTrue(out.contains("NODE 6"));
		assertTrue(out.contains("EDGE 5"));
	}

	/** Repeat copies stay when shrinking is off, as the LINUCS export reads them. */
	public void testShrinkFlag() throws Exception {
		String[] br = { "BRACKET     1 -10.0   3.0 -10.0  -3.0", "            1  10.0  -3.0  10.0   3.0", "            1 3" };
		Vector out = new Vector();
		// Without simple mode the descriptor writes the repeat of 3 as copies: nodes 2 and 3 twice
		// more, so 4 + 2 × 2 = 8 units in the text.
		new GlycanDescriptor(out).describe(new GlycanInterpreter(kcf(CHAIN, br)).interpret(new Reaction()));
		GlycanInterpreter gi = new GlycanInterpreter(out);
		// With the shrink flag left at its default, reading folds the copies back into the
		// four-unit chain.
		assertEquals(4, ((Glycan) ((Reaction) gi.interpret(new Reaction())).getObject(0)).getUnitNum());
		gi = new GlycanInterpreter(out);
		gi.setShrinkFlag(false);
		assertEquals(8, ((Glycan) ((Reaction) gi.interpret(new Reaction())).getObject(0)).getUnitNum());
	}
}
