/*
 * Reads RXN-layout lines into a given Reaction. interpretMolecules finds the "$RXN" line, reads
 * reactant and product counts from the line four after it, and splits the following lines at
 * "$MOL" markers, passing each block to MDLMOLInterpreter. It returns a Vector holding a Dimension
 * (width = reactants, height = products) followed by the molecules in file order. interpret then
 * adds each molecule to the reaction with a category taken from its position. Any exception during
 * splitting empties the Vector, which interpret reports as IllegalFormatException.
 */
package keg.compound.io;

import java.awt.Dimension;
import java.util.Vector;

import keg.common.exception.IllegalFormatException;
import keg.common.exception.UnmatchedChemConteiner;
import keg.common.tools.VectorTool;
import keg.compound.ChemConteiner;
import keg.compound.Molecule;
import keg.compound.Reaction;

public class MDLRxnInterpreter implements ChemObjectInterpreter {
    Vector input;

    public MDLRxnInterpreter(Vector input) {
        this.input = input;
    }

    /**
     * The passed Reaction itself is filled and returned. When only the Dimension was read, it is
     * returned unchanged.
     */
    public ChemConteiner interpret(ChemConteiner conteiner) throws UnmatchedChemConteiner, IllegalFormatException {
        if (conteiner instanceof Reaction) {
            Vector v = interpretMolecules(conteiner);
            if (v.isEmpty()) {
                throw new IllegalFormatException("RXN file could not be read.");
            }
            Dimension d = (Dimension) v.elementAt(0);
            int r = d.width;
            int p = d.height;
            int category = 0;

            if (v.size() > 1) {
                for (int i = 1; i < v.size(); i++) {
                    // 1: reactant, 2: product, 0: no category
                    if (r >= i) {
                        // For example, with r=2, p=1 and 4 molecules at i=1..4: i=1 and 2 become
                        // reactants, i=3 a product, and i=4 gets no category.
                        category = 1;
                    } else if (r + p >= i) {
                        category = 2;
                    } else {
                        category = 0;
                    }
                    ((Reaction) conteiner).addObject((Molecule) v.elementAt(i), category);
                }
                return conteiner;
            } else {
                return conteiner;
            }
        } else {
            throw new UnmatchedChemConteiner("SDfile is supported at Reaction.");
        }
    }

    private Vector interpretMolecules(ChemConteiner conteiner) {
        int start, end, count;
        int r = 0;
        int p = 0;

        count = 0;
        Vector molstack = new Vector();
        // e.g. $RXN $MOL $RGP ...
        while (count < input.size() && !((String) input.elementAt(count)).startsWith("$RXN")) {
            count++;
        }
        // The "$RXN" line and three header lines come before the counts line, whose characters 0-2
        // and 3-5 hold the reactant and product totals.
        count += 4; // format line
        if (count < input.size()) { // format line
            try {
                String wstr = ((String) input.elementAt(count)).substring(0, 3);
                r = Integer.parseInt(wstr.trim());
                wstr = ((String) input.elementAt(count)).substring(3, 6);
                p = Integer.parseInt(wstr.trim());
                molstack.addElement(new Dimension(r, p));

                start = -1;
                end = -1;

                // Starts at the counts line. start is the index just after the latest "$MOL" line;
                // it is at least 5 once set, so start > 0 means a block is open.
                for (; count < input.size(); count++) {
                    if (((String) input.elementAt(count)).startsWith("$MOL")) {
                        // Each new "$MOL" closes the open block at the line before it.
                        if (start > 0) {
                            end = count - 1;
                            ChemObjectInterpreter interpreter =
                                    new MDLMOLInterpreter(VectorTool.partial(input, start, end));
                            ((MDLMOLInterpreter) interpreter).setConteiner(conteiner);
                            molstack.addElement(interpreter.interpret(new Molecule()));
                        }
                        start = (count) + 1;
                        continue;
                    } else if (((String) input.elementAt(count)).startsWith("$")) {
                        // Any other line starting with "$" closes the current block and ends the
                        // scan, so later lines are not read.
                        end = count - 1;
                        ChemObjectInterpreter interpreter =
                                new MDLMOLInterpreter(VectorTool.partial(input, start, end));
                        ((MDLMOLInterpreter) interpreter).setConteiner(conteiner);
                        molstack.addElement(interpreter.interpret(new Molecule()));
                        start = -1;
                        break;
                    }
                }
                // A block still open when the input runs out extends to the last line.
                if (start > 0) {
                    end = count - 1;
                    ChemObjectInterpreter interpreter =
                            new MDLMOLInterpreter(VectorTool.partial(input, start, end));
                    ((MDLMOLInterpreter) interpreter).setConteiner(conteiner);
                    molstack.addElement(interpreter.interpret(new Molecule()));
                }
            } catch (Exception e) {
                // Any failure discards every result, including the counts, so interpret receives
                // an empty Vector.
                molstack.removeAllElements();
            }
        }
        return molstack;
    }
}
