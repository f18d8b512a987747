/*
 * Splits a vector of SD text lines at each line starting with "$$$$" and parses every large enough
 * block with MDLMOLInterpreter. Each resulting Molecule is added to a Reaction container at index
 * 0 unless the reaction already contains it. Only Reaction containers are accepted, and anything
 * else raises UnmatchedChemConteiner. The container is stored before parsing so that every block
 * interpreter is given it.
 */
package keg.compound.io;

import java.util.Vector;

import keg.common.exception.IllegalFormatException;
import keg.common.exception.UnmatchedChemConteiner;
import keg.common.tools.VectorTool;
import keg.compound.ChemConteiner;
import keg.compound.Molecule;
import keg.compound.Reaction;

/**
 * Interpreter for MDL Structure-Data File.
 */
public class MDLSDInterpreter implements ChemObjectInterpreter {

	Vector input;
	private ChemConteiner conteiner;
	
	public MDLSDInterpreter(Vector input){
		this.input = input;
	}
	
	public ChemConteiner interpret(ChemConteiner _conteiner)
		throws UnmatchedChemConteiner, IllegalFormatException {
		if (_conteiner instanceof Reaction){
			Reaction r = (Reaction) _conteiner;
			setChemConteiner(_conteiner);
			Vector v = interpretMolecules();
			for (int i=0;i<v.size(); i++){
				Molecule m = (Molecule) v.elementAt(i);
				if (!r.contain(m)){
					r.addObject(m, 0);
				}
			}
			return _conteiner; 
		}else {
			throw new UnmatchedChemConteiner("SDfile is supported at Reaction.");
		}
	}
	private void setChemConteiner(ChemConteiner conteiner){
		this.conteiner=conteiner;
	}

	private Vector interpretMolecules(){
		int start=0;
		int end=-1;
		Vector molstack = new Vector();
		
		for (int i=0;i<input.size(); i++){
			if (((String)input.elementAt(i)).startsWith("$$$$")){
				end = i-1;
				// A block is parsed only when end-start exceeds 4. For example, start=0 with
				// "$$$$" at i=6 gives end=5, and 5-0=5 passes. Shorter blocks are skipped without
				// any message.
				if (end-start>4){
					ChemObjectInterpreter interpreter = new MDLMOLInterpreter(VectorTool.partial(input, start,end));
					((MDLMOLInterpreter)interpreter).setConteiner(conteiner);
					// A block that fails to parse is printed and dropped, and the blocks after it
					// are still tried.
					try {
						Molecule m = (Molecule) interpreter.interpret(new Molecule());
						molstack.addElement(m);
					} catch (IllegalFormatException e) {
						System.out.println(e);
					} catch (UnmatchedChemConteiner c){
						System.out.println(c);
					}
				}
				start = i+1;
				end =-1;
			}
		}
		// The lines after the last "$$$$" (or the whole input if there is none) have no
		// terminator, so they get the same size test here. A trailing "$$$$" at index n-1 sets
		// start=n and end=n-1, which gives -1, so nothing more is parsed.
		end = input.size()-1;
		if (end-start>4){
			ChemObjectInterpreter interpreter = new MDLMOLInterpreter(VectorTool.partial(input, start,end));
			((MDLMOLInterpreter)interpreter).setConteiner(conteiner);
			try {
				Molecule m = (Molecule) interpreter.interpret(new Molecule());
				molstack.addElement(m);
			} catch (IllegalFormatException e) {
				System.out.println(e);
			} catch (UnmatchedChemConteiner c){
				System.out.println(c);
			}
		}
		
		return molstack;
	}
}
