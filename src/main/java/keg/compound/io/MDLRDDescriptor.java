/*
 * Writes a Molecule or Reaction to the output line list in RD-file layout. It adds an "$RDFILE 1"
 * header and a "$DATM" timestamp line, then a "$MFMT" marker followed by MDLMOLDescriptor output
 * for the molecule. For a reaction, it does this for each Molecule object that has no reactant or
 * product category. Other container types add nothing.
 */
package keg.compound.io;

import java.util.Date;
import java.util.Vector;

import keg.common.exception.UnmatchedChemConteiner;
import keg.common.util.DEBTutil;
import keg.compound.ChemConteiner;
import keg.compound.ChemObject;
import keg.compound.Molecule;
import keg.compound.Reaction;

public class MDLRDDescriptor implements ChemObjectDescriptor {
    Vector out;

    public MDLRDDescriptor(Vector out) {
        this.out = out;
    }

    public void describe(ChemConteiner conteiner) throws UnmatchedChemConteiner {
        if (conteiner instanceof Molecule) {
            describeMolecules((Molecule) conteiner);
        } else if (conteiner instanceof Reaction) {
            describeMolecules((Reaction) conteiner);
        }
    }

    private void describeMolecules(ChemConteiner conteiner) {
        // The timestamp uses the Date getters: getMonth is zero-based, so 1 is added, and only the
        // last two digits of the year are kept. The fields are written as month/day/year
        // hour:minute, each formatted with pattern "02".
        Date today = new Date();
        out.addElement(new String("$RDFILE 1"));
        out.addElement(new String("$DATM " +
                DEBTutil.printf(today.getMonth() + 1, "02") + "/" +
                DEBTutil.printf(today.getDate(), "02") + "/" +
                DEBTutil.printf((today.getYear() % 100), "02") + " " +
                DEBTutil.printf(today.getHours(), "02") + ":" +
                DEBTutil.printf(today.getMinutes(), "02")));
        if (conteiner instanceof Molecule) {
            out.addElement(new String("$MFMT"));
            ChemObjectDescriptor descriptor = new MDLMOLDescriptor(out);
            try {
                descriptor.describe((Molecule) conteiner);
            } catch (UnmatchedChemConteiner e) {
                System.out.println(e);
            }
        } else if (conteiner instanceof Reaction) {
            // One descriptor appending to the same out Vector serves every molecule. Reactants and
            // products are skipped, so only uncategorized molecules are written.
            ChemObjectDescriptor descriptor = new MDLMOLDescriptor(out);
            int num = conteiner.objectNum();
            for (int i = 0; i < num; i++) {
                if (((Reaction) conteiner).isNoCategory(i)) {
                    ChemObject cObject = conteiner.getObject(i);
                    if (cObject instanceof Molecule) {
                        out.addElement(new String("$MFMT"));
                        try {
                            descriptor.describe((Molecule) cObject);
                        } catch (UnmatchedChemConteiner e) {
                            System.out.println(e);
                        }
                    }
                }
            }
        }
    }
}
