/*
 * Sends a six-node glycan through the reform path: it is read, centred and written in simple undo
 * mode, then handed to Kcf_Manager as one text. reFormat must return 0, and the KCF it gives must
 * hold the relaid coordinates and read back with 6 units and 5 connections.
 */
package keg.script;

import java.util.Arrays;
import java.util.Vector;

import junit.framework.TestCase;

import keg.glycan.Reaction;
import keg.glycan.io.GlycanDescriptor;
import keg.glycan.io.GlycanInterpreter;

public class Kcf_ManagerTest extends TestCase {

	/** The reform button: the drawing as undo text, relaid out and read back. */
	public void testReformGlycan() throws Exception {
		Vector in = new Vector(Arrays.asList("NODE        6", "            1   GlcNAc   13.0   1.0",
				"            2   GlcNAc    6.0  -1.0", "            3   Man      -3.0   0.5",
				"            4   Man     -11.0   7.0", "            5   Man     -16.0  -4.0",
				"            6   Fuc       4.0  -6.0", "EDGE        5", "            1     2:b1    1:4",
				"            2     3:b1    2:4", "            3     4:a1    3:6", "            4     5:a1    3:3",
				"            5     6:a1    2:6"));
		Reaction r = (Reaction) new GlycanInterpreter(in).interpret(new Reaction());
		r.centering(10);
		Vector out = new Vector();
		GlycanDescriptor d = new GlycanDescriptor(out);
		d.setModeSimple(true);
		d.setModeUndo(true);
		d.describe(r);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < out.size(); i++)
			sb.append(out.elementAt(i)).append(System.getProperty("line.separator"));
		// Lines are joined with the platform separator because the KCF coming back is split on
		// that same separator.
		Kcf_Manager km = new Kcf_Manager(sb.toString());
		assertEquals(0, km.reFormat());
		String[] kcf = km.getKcfFormat().split(System.getProperty("line.separator"));
		// The relaid tree steps 10 left per level from the root at 0,0: GlcNAc at -10, Fuc and Man
		// at -20, and two Mans at -30. Fuc, now node 3, sits below the branch at y -5.
		String[] nodes = { "1 GlcNAc 0.0 0.0", "2 GlcNAc -10.0 0.0", "3 Fuc -20.0 -5.0", "4 Man -20.0 5.0",
				"5 Man -30.0 10.0", "6 Man -30.0 0.0" };
		for (int i = 0; i < nodes.length; i++)
			assertEquals(nodes[i], kcf[2 + i].trim().replaceAll("\\s+", " "));
		Reaction back = (Reaction) new GlycanInterpreter(new Vector(Arrays.asList(kcf))).interpret(new Reaction());
		assertEquals("units = 6 : connections = 5", back.getObject(0).toString());
	}
}
