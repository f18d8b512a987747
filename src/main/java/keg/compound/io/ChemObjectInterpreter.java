package keg.compound.io;

import keg.common.exception.IllegalFormatException;
import keg.common.exception.UnmatchedChemConteiner;
import keg.compound.ChemConteiner;

/**
 * Reads a structure text into a container.
 */
public interface ChemObjectInterpreter {
    public ChemConteiner interpret(ChemConteiner conteiner) throws UnmatchedChemConteiner, IllegalFormatException;
}
