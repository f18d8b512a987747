package keg.glycan.io;

import keg.common.exception.UnmatchedChemConteiner;
import keg.glycan.ChemConteiner;

/**
 * Writes a container as structure text.
 */
public interface ChemObjectDescriptor {
    public void describe(ChemConteiner conteiner) throws UnmatchedChemConteiner;
}
