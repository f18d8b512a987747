/*
 * Writes a Reaction to the output line list in RXN layout. The output is "$RXN", three empty
 * header lines, a counts line of reactant and product totals formatted with pattern "3", then one
 * "$MOL" block per reactant followed by one per product. Each block is written by an
 * MDLMOLDescriptor given this object's undo mode and scale. When the reaction has neither
 * reactants nor products, its uncategorized molecules are written and counted as reactants
 * instead. setModeUndo and setScale must be called before describe to affect the output.
 */
package keg.compound.io;

import java.util.Vector;

import keg.common.exception.UnmatchedChemConteiner;
import keg.common.util.DEBTutil;
import keg.compound.ChemConteiner;
import keg.compound.ChemObject;
import keg.compound.Molecule;
import keg.compound.Reaction;

public class MDLRxnDescriptor implements ChemObjectDescriptor {
    Vector out;
    /**
     * These values are only passed through to each MDLMOLDescriptor, which decides what they
     * change.
     */
    private boolean modeUndo = false;
    private double scale = 1.0;

    public MDLRxnDescriptor(Vector out) {
        this.out = out;
    }

    public void describe(ChemConteiner conteiner) throws UnmatchedChemConteiner {
        if (conteiner instanceof Reaction) {
            describeMolecules((Reaction) conteiner);
        } else {
            throw new UnmatchedChemConteiner("MOLfile is supported only Reaction.");
        }
    }

    private void describeMolecules(ChemConteiner conteiner) {
        boolean change = false;
        int r = ((Reaction) conteiner).numReactant();
        int p = ((Reaction) conteiner).numProduct();
        // For example, 0 reactants, 0 products and 3 uncategorized objects give counts 3 and 0,
        // and the first loop then writes those 3 objects.
        if (r + p == 0) {
            change = true;
            r = ((Reaction) conteiner).numNoCategory();
        }
        out.addElement(new String("$RXN"));
        out.addElement(new String(""));
        out.addElement(new String(""));
        out.addElement(new String(""));
        out.addElement(new String(DEBTutil.printf(r, "3") + DEBTutil.printf(p, "3")));

        int num = conteiner.objectNum();
        // Objects are written in container order. Non-Molecule objects are skipped even though the
        // counts line may include them.
        for (int i = 0; i < num; i++) {
            if (((Reaction) conteiner).isReactant(i) ||
                    (change && ((Reaction) conteiner).isNoCategory(i))) {
                ChemObject cObject = conteiner.getObject(i);
                if (cObject instanceof Molecule) {
                    out.addElement(new String("$MOL"));
                    ChemObjectDescriptor descriptor = new MDLMOLDescriptor(out);
                    ((MDLMOLDescriptor) descriptor).setModeUndo(modeUndo);
                    ((MDLMOLDescriptor) descriptor).setScale(scale);
                    try {
                        descriptor.describe((Molecule) cObject);
                    } catch (UnmatchedChemConteiner e) {
                        System.out.println(e);
                    }
                }
            }
        }
        // This second pass puts every product block after all reactant blocks, matching the order
        // of the counts line.
        for (int i = 0; i < num; i++) {
            if (((Reaction) conteiner).isProduct(i)) {
                ChemObject cObject = conteiner.getObject(i);
                if (cObject instanceof Molecule) {
                    out.addElement(new String("$MOL"));
                    ChemObjectDescriptor descriptor = new MDLMOLDescriptor(out);
                    ((MDLMOLDescriptor) descriptor).setModeUndo(modeUndo);
                    ((MDLMOLDescriptor) descriptor).setScale(scale);
                    try {
                        descriptor.describe((Molecule) cObject);
                    } catch (UnmatchedChemConteiner e) {
                        System.out.println(e);
                    }
                }
            }
        }
    }

    public void setModeUndo(boolean b) {
        modeUndo = b;
    }

    public void setScale(double dispscale) {
        scale = dispscale;
    }
}
