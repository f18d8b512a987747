package keg.compound.io;

import java.util.Vector;

import keg.common.exception.UnmatchedChemConteiner;
import keg.compound.ChemConteiner;
import keg.compound.ChemObject;
import keg.compound.Molecule;
import keg.compound.Reaction;

/**
 * Description of MDL Structure-Data File.
 */
public class MDLSDDescriptor implements ChemObjectDescriptor {
	Vector out;
	private boolean modeUndo =false;
	private double scale = 1.0;

	
	/**
	 * Constructor. 
	 */
	public MDLSDDescriptor(Vector out){
		this.out = out;
	}
	
	/**
	 * describe ChemContainer to MDL SD format.
	 */
	public void describe(ChemConteiner conteiner) throws UnmatchedChemConteiner {
		// Containers other than Molecule or Reaction write nothing to out and raise no exception.
		if (conteiner instanceof Molecule){
			describeMolecule((Molecule) conteiner);
		}else if (conteiner instanceof Reaction){
			// A Reaction is written as one SD record per contained Molecule.
			describeMolecules((Reaction)conteiner);
		}
	}
	/**
	 * describe Molecule MDL SD format.
	 */
	private void describeMolecule(Molecule mol){
		Vector molOutput = new Vector();
		ChemObjectDescriptor descriptor = new MDLMOLDescriptor(molOutput);
		((MDLMOLDescriptor)descriptor).setModeUndo(modeUndo);
		((MDLMOLDescriptor)descriptor).setScale(scale);
		// The MOL lines go to a private vector first and are appended only after describe
		// succeeds, so a failing molecule leaves out unchanged.
		try {
			descriptor.describe(mol);
			out.addAll(molOutput);
		} catch (UnmatchedChemConteiner e) {
			System.out.println(e);
		}		
	}
	/**
	 * describe ChemObject in ChemContainer to MDL SD format.
	 */
	private void describeMolecules(ChemConteiner conteiner) {
		int num = conteiner.objectNum();
		for (int i=0;i<num; i++){
			// "$$$$" goes between records, not after the last. It is written even when object i is
			// not a Molecule.
			if (i > 0) out.addElement(new String("$$$$"));
			ChemObject cObject = conteiner.getObject(i);
			if (cObject instanceof Molecule){
				describeMolecule((Molecule) cObject);
			}
		}
	}
	/**
	   for clear the cumulative bond choice mode.
	 * @param b is set true, then cumulative bond choice mode is off.
	 */
	public void setModeUndo(boolean b) {
		modeUndo = b;
	}
	/**
	   In default,  scale is not considered(dispscale=1.0).
	 * @param dispscale is scaling factor of display System.
	 */
	public void setScale(double dispscale) {
		scale = dispscale;
	}

}
