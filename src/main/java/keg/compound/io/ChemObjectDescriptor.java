package keg.compound.io;

import keg.common.exception.UnmatchedChemConteiner;
import keg.compound.ChemConteiner;

/**
 * Writes a container as structure text.
 */
public interface ChemObjectDescriptor {
    public void describe(ChemConteiner conteiner) throws UnmatchedChemConteiner;
}
