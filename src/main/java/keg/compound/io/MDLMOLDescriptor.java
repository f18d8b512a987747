package keg.compound.io;

import java.util.Hashtable;
import java.util.Vector;

import keg.common.exception.UnmatchedChemConteiner;
import keg.common.util.DEBTutil;
import keg.compound.Atom;
import keg.compound.Bracket;
import keg.compound.ChemConteiner;
import keg.compound.Molecule;

/**
 * Description of MDL MOL file: one String per line in the layout MDLMOLInterpreter reads.
 */
public class MDLMOLDescriptor implements ChemObjectDescriptor {
	Vector out;
	private boolean modeUndo = false;
	private double scale = 1.0;

	public MDLMOLDescriptor(Vector out){
		this.out = out;
	}

	public void describe(ChemConteiner conteiner) throws UnmatchedChemConteiner {
		if (conteiner instanceof Molecule){
			describeMolecule((Molecule) conteiner);
		} else {
			throw new UnmatchedChemConteiner("MOLfile is supported only Molecule.");
		}
	}

	private void describeMolecule(Molecule mol){
		// header: the three title lines
		String[] title = (mol.getTitle() == null ? "" : mol.getTitle()).split("\n", -1);
		for (int i=0; i<3; i++){
			out.addElement(i < title.length ? title[i] : "");
		}
		out.addElement(DEBTutil.printf(mol.getAtomNum(), "3") + DEBTutil.printf(mol.getBondNum(), "3") +
				"  0  0  0  0  0  0  0  0999 V2000");
		for (int i=1; i<=mol.getAtomNum(); i++){
			out.addElement(mol.getAtom(i).toString(modeUndo, scale));
		}
		for (int i=1; i<=mol.getBondNum(); i++){
			out.addElement(mol.getBond(i).toString());
		}
		// property lines, at most 8 entries each
		Vector chg = new Vector(), iso = new Vector(), rad = new Vector(), rgp = new Vector();
		for (int i=1; i<=mol.getAtomNum(); i++){
			Atom a = mol.getAtom(i);
			if (a.getCharge() != 0) chg.addElement(new int[]{i, a.getCharge()});
			if (a.getIsotope() > 0) iso.addElement(new int[]{i, a.getIsotope()});
			if (a.getRadical() != 0) rad.addElement(new int[]{i, a.getRadical()});
			// "R1" is written as "R#" in the atom block (Atom.toString); its number goes here
			if (a.getLabel().startsWith("R") && a.getLabel().length() > 1){
				try {
					rgp.addElement(new int[]{i, Integer.parseInt(a.getLabel().substring(1).trim())});
				} catch (NumberFormatException e) {}
			}
		}
		addProperty("M  CHG", chg);
		addProperty("M  ISO", iso);
		addProperty("M  RAD", rad);
		addProperty("M  RGP", rgp);
		// Sgroups: SAL lists each bracket's atoms, keyed "<bracket hashCode>:<atom number>"
		Hashtable ht = new Hashtable();
		for (int i=1; i<=mol.getBracketNum(); i++){
			Bracket br = mol.getBracket(i);
			Vector sgroup = br.getSgroup();
			for (int j=0; j<sgroup.size(); j++){
				int no = mol.getAtomNo((Atom)sgroup.elementAt(j));
				if (no > 0) ht.put(br.hashCode() + ":" + no, new Integer(no));
			}
		}
		mol.setScale(scale);
		mol.addBracketStrings(out, ht, modeUndo);
		out.addElement("M  END");
	}

	private void addProperty(String key, Vector entries){
		for (int i=0; i<entries.size(); i+=8){
			int n = Math.min(8, entries.size() - i);
			String wstr = key + DEBTutil.printf(n, "3");
			for (int j=i; j<i+n; j++){
				int[] e = (int[])entries.elementAt(j);
				wstr += DEBTutil.printf(e[0], "4") + DEBTutil.printf(e[1], "4");
			}
			out.addElement(wstr);
		}
	}

	/**
	 * In undo mode atoms are written relative to the reaction origin (Atom.toString).
	 */
	public void setModeUndo(boolean b){
		modeUndo = b;
	}

	/**
	 * The display scale, used to turn bracket pixels back into coordinates.
	 */
	public void setScale(double dispscale){
		scale = dispscale;
	}
}
