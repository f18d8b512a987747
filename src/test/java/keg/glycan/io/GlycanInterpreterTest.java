/*
 * Feeds a nine-node glycan record with a bracket through the Glycan path and checks how many units
 * the ORIGINAL and REPEAT lines put into the interpreter's two lists.
 */
package keg.glycan.io;

import java.util.Vector;

import junit.framework.TestCase;

import keg.common.exception.IllegalFormatException;
import keg.common.exception.UnmatchedChemConteiner;
import keg.glycan.Glycan;

public class GlycanInterpreterTest
		extends TestCase {

	public void test_BRACKETLINE() {
		Vector v = new Vector();
		v.addElement("ENTRY");
		v.addElement("NODE        9");
		v.addElement("            1   *          20     0");
		v.addElement("            2   GlcNAc     10     0");
		v.addElement("            3   GlcNAc     10     0");
		v.addElement("            4   GlcNAc     10     0");
		v.addElement("            5   GlcA        0     0");
		v.addElement("            6   GlcA        0     0");
		v.addElement("            7   GlcA        0     0");
		v.addElement("            8   Gal       -10     0");
		v.addElement("            9   *         -20     0");
		v.addElement("EDGE        0");
		// The short third bracket line below makes the interpreter take the original-bracket
		// branch, so the ORIGINAL and REPEAT lines are parsed.
		v.addElement("BRACKET     1  -5.0   3.0  -5.0  -3.0");
		v.addElement("            1  15.0  -3.0  15.0   3.0");
		v.addElement("            1 3");
		// The ORIGINAL line names units 5 and 2, and the REPEAT line names 5, 2, 7, 3, 6 and 4.
		v.addElement("  ORIGINAL  1 5   2");
		v.addElement("  REPEAT    1 5   2   7   3   6   4");
		v.addElement("///");
		// An output vector is given so the parsed bracket has somewhere to go.
		GlycanInterpreter gi = new GlycanInterpreter(v, new Vector());
		try {
			gi.interpret(new Glycan());
		} catch (UnmatchedChemConteiner e) {
			e.printStackTrace();
		} catch (IllegalFormatException e) {
			e.printStackTrace();
		}
		// The list sizes hold whether or not shrinking ran, because shrinkRepeatStructure reads
		// the lists but never changes them.
		assertEquals(2, gi.unitSPA.size());
		assertEquals(6, gi.unitSAL.size());
	}

}
