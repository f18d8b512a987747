/*
 * interpret rejects every container by throwing UnmatchedChemConteiner, so this reader yields no
 * objects. interpretMolecules only returns a new empty Vector.
 */
package keg.compound.io;

import java.util.Vector;

import keg.common.exception.IllegalFormatException;
import keg.common.exception.UnmatchedChemConteiner;
import keg.compound.ChemConteiner;

public class MDLRDInterpreter implements ChemObjectInterpreter {
    Vector input;

    public MDLRDInterpreter(Vector input) {
        this.input = input;
    }

    public ChemConteiner interpret(ChemConteiner conteiner) throws UnmatchedChemConteiner, IllegalFormatException {
        throw new UnmatchedChemConteiner("SDfile is supported only Group.");
    }

    private Vector interpretMolecules() {
        Vector molstack = new Vector();
        return molstack;
    }
}
