/*
 * Parses a Vector of text lines in MDL molfile layout into a new Molecule. The first three lines
 * become the title. The counts line gives the atom and bond totals, and the atom and bond lines
 * that follow are passed to the Atom and Bond constructors. "M  " property lines then set charges,
 * isotopes, radicals, R-group labels and bracket data until "M  END". After parsing, the atom,
 * bond and parent-atom lists collected per bracket from SAL, SBL and SPA lines collapse repeated
 * units: SBL bond ends are moved to a kept atom at the same coordinates, and inside-only bonds and
 * duplicated inside-only atoms are deleted. Call setConteiner before interpret if the molecule
 * needs a parent.
 */
package keg.compound.io;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import keg.common.exception.IllegalFormatException;
import keg.common.exception.UnmatchedChemConteiner;
import keg.compound.Atom;
import keg.compound.Bond;
import keg.compound.Bracket;
import keg.compound.ChemConteiner;
import keg.compound.Molecule;

/**
 * Accepts only Molecule containers. The input Vector holds one String per file line, with index 0
 * as the first title line and index 3 as the counts line.
 */
public class MDLMOLInterpreter implements ChemObjectInterpreter {
    Vector input;
    /**
     * Parent given to the built molecule; it stays null unless setConteiner was called, and then
     * the molecule gets no parent.
     */
    ChemConteiner conteiner;

    public MDLMOLInterpreter(Vector input) {
        this.input = input;
    }

    /**
     * The argument only selects the format check. A fresh Molecule is built and returned rather
     * than filling the one passed in, and the result is null when parsing fails outside the
     * per-line catches.
     */
    public ChemConteiner interpret(ChemConteiner conteiner) throws UnmatchedChemConteiner, IllegalFormatException {
        if (conteiner instanceof Molecule) {
            return interpretMolecule();
        } else {
            throw new UnmatchedChemConteiner("MOLfile is supported only Molecule.");
        }
    }
    /**
     * Mutable tally kept in coodinateLib, so a coordinate key's count can be raised in place
     * without another put. After the atom block, value is the number of atoms at that x:y
     * position.
     */
    class Counter {
        int value = 0;

        public Counter() {
        }

        public void inc() {
            value++;
        }
    }

    private Molecule interpretMolecule() {
        // Per-bracket lists indexed by bracket number minus one. They stay null until an "M  STY"
        // line allocates them, and the final collapse loop tests atomSPA for null to skip
        // molecules without brackets.
        Vector[] atomSAL, bondSBL, atomSPA;
        int atoms = 0;
        int bonds = 0;
        int count = 0;

        Molecule mol = new Molecule();

        if (this.conteiner != null) {
            mol.setParent(conteiner);
        }
        // title is 3 line
        mol.setTitle(input.elementAt(0) + "\n" + input.elementAt(1) + "\n" + input.elementAt(2));

        atomSAL = null;
        bondSBL = null;
        atomSPA = null;
        // Maps each atom position key to a Counter of how many atom-block atoms sit there. The
        // final loop uses it to delete only inside atoms whose position is duplicated.
        Hashtable coodinateLib = new Hashtable();

        // ctab
        try {
            // count always holds the index of the line being parsed, so the outer catch blocks can
            // print the offending line.
            count = 3;
            // The counts line is fixed-width: characters 0-2 hold the atom total and 3-5 the bond
            // total. For example, "  5  4" gives 5 atoms and 4 bonds. A shorter line throws, and
            // the outer catch returns null.
            String wstr = ((String) input.elementAt(count)).substring(0, 3);
            atoms = Integer.parseInt(wstr.trim());

            wstr = ((String) input.elementAt(count)).substring(3, 6);
            bonds = Integer.parseInt(wstr.trim());

            Hashtable atomLib = new Hashtable();

            // atom block
            for (int i = 0; i < atoms; i++) {
                // Atom lines start right after the counts line, so with 5 atoms they occupy
                // indexes 4 to 8.
                count = 4 + i;
                Atom a = new Atom(mol, (String) input.elementAt(count));
                if (coodinateLib.get(createKey(a)) == null) {
                    coodinateLib.put(createKey(a), new Counter());
                }
                ((Counter) coodinateLib.get(createKey(a))).inc();

                mol.addAtom(a);
            }
            // reg holds the bond line texts already added. A line whose exact text repeats an
            // earlier one is skipped, so the molecule then has fewer bonds than the counts line
            // states.
            Vector reg = new Vector();
            for (int i = 0; i < bonds; i++) {
                count = 4 + atoms + i;
                // A failing bond line is printed and skipped, and the remaining bonds are still
                // read.
                try {
                    if (!reg.contains(input.elementAt(count))) {
                        mol.addBond(new Bond(mol, (String) input.elementAt(count)));
                        reg.addElement(input.elementAt(count));
                    }
                } catch (Exception en) {
                    en.printStackTrace();
                    System.err.println((String) input.elementAt(count));
                }
            }

            // property block
            for (int i = count + 1; i < input.size(); i++) {
                wstr = (String) input.elementAt(i);
                if (wstr.startsWith("M  CHG")) {
                    // After the 6-character tag, the tokens are an entry count and then pairs of
                    // atom number and value. For example, " 2 1 -1 3 1" sets atom 1 to -1 and atom
                    // 3 to 1. A bad token ends the line, but pairs already applied are kept.
                    StringTokenizer st = new StringTokenizer(wstr.substring(6));
                    try {
                        int no = Integer.parseInt(st.nextToken());
                        for (int j = 0; j < no; j++) {
                            int n = Integer.parseInt(st.nextToken());
                            int val = Integer.parseInt(st.nextToken());
                            mol.getAtom(n).setCharge(val);
                        }
                    } catch (Exception ef) {
                        ef.printStackTrace();
                    }
                } else if (wstr.startsWith("M  ISO")) {
                    StringTokenizer st = new StringTokenizer(wstr.substring(6));
                    try {
                        int no = Integer.parseInt(st.nextToken());
                        for (int j = 0; j < no; j++) {
                            int n = Integer.parseInt(st.nextToken());
                            int val = Integer.parseInt(st.nextToken());
                            mol.getAtom(n).setIsotope(val);
                        }
                    } catch (Exception ef) {
                        ef.printStackTrace();
                    }
                } else if (wstr.startsWith("M  RAD")) {
                    StringTokenizer st = new StringTokenizer(wstr.substring(6));
                    try {
                        int no = Integer.parseInt(st.nextToken());
                        for (int j = 0; j < no; j++) {
                            int n = Integer.parseInt(st.nextToken());
                            int val = Integer.parseInt(st.nextToken());
                            mol.getAtom(n).setRadical(val);
                        }
                    } catch (Exception ef) {
                        ef.printStackTrace();
                    }
                } else if (wstr.startsWith("M  RGP")) {
                    StringTokenizer st = new StringTokenizer(wstr.substring(6));
                    try {
                        int no = Integer.parseInt(st.nextToken());
                        for (int j = 0; j < no; j++) {
                            int n = Integer.parseInt(st.nextToken());
                            int val = Integer.parseInt(st.nextToken());
                            // Only atoms still labelled "R#" are renamed. For example, value 2
                            // turns "R#" into "R2".
                            if (mol.getAtom(n).getLabel().equals("R#")) {
                                mol.getAtom(n).setLabel("R" + val);
                            }
                        }
                    } catch (Exception ef) {
                        ef.printStackTrace();
                    }
                } else if (wstr.startsWith("M  STY")) {
                    StringTokenizer st = new StringTokenizer(wstr.substring(6));
                    try {
                        int no = Integer.parseInt(st.nextToken());
                        // The lists are sized by this line's count, so a later STY line replaces
                        // them and discards earlier SAL, SBL and SPA data. Later lines index them
                        // by bracket number minus one, which assumes brackets are numbered 1 to
                        // no.
                        atomSAL = new Vector[no];
                        bondSBL = new Vector[no];
                        atomSPA = new Vector[no];

                        for (int j = 0; j < no; j++) {
                            atomSAL[j] = new Vector();
                            bondSBL[j] = new Vector();
                            atomSPA[j] = new Vector();
                        }
                        // Creates the brackets before getBracket is called below. MUL brackets get
                        // label "1", SRU brackets get "n", and MON and GEN keep their label.
                        mol.setBracketNum(no);

                        for (int j = 0; j < no; j++) {
                            int n = Integer.parseInt(st.nextToken());
                            String str = st.nextToken().trim();
                            Bracket br = mol.getBracket(n);
                            if (br != null) {
                                if (str.equals("MUL")) {
                                    br.setType("MUL");
                                    br.setLabel("1");
                                } else if (str.equals("SRU")) {
                                    br.setType("SRU");
                                    br.setLabel("n");
                                } else if (str.equals("MON")) {
                                    br.setType("MON");
                                } else if (str.equals("GEN")) {
                                    br.setType("GEN");
                                } else {
                                    br.setType(str.trim());
                                }
                            }
                        }
                    } catch (Exception ef) {
                        ef.printStackTrace();
                    }
                } // Sgroup connectivity
                else if (wstr.startsWith("M  SCN")) {
                    StringTokenizer st = new StringTokenizer(wstr.substring(6));
                    try {
                        // The tokens are a count, then pairs of bracket number and connectivity
                        // text, applied only to brackets that exist.
                        int bracketNum = Integer.parseInt(st.nextToken());
                        for (int j = 0; j < bracketNum; j++) {
                            int n = Integer.parseInt(st.nextToken());
                            String str = st.nextToken().trim();
                            Bracket br = mol.getBracket(n);
                            if (br != null) {
                                br.setSgroupConnectivity(str);
                            }
                        }
                    } catch (Exception ef) {
                        ef.printStackTrace();
                    }

                } else if (wstr.startsWith("M  SMT")) {
                    StringTokenizer st = new StringTokenizer(wstr.substring(6));
                    try {
                        // Reads only the first bracket number and its label token; any later
                        // tokens are ignored.
                        int n = Integer.parseInt(st.nextToken());
                        String str = st.nextToken();
                        if (mol.getBracket(n) != null) {
                            mol.getBracket(n).setLabel(str);
                        }
                    } catch (Exception ef) {
                        ef.printStackTrace();
                    }
                } else if (wstr.startsWith("M  SAL")) {
                    // The layout is fixed-width: a 4-character bracket number, a 3-character entry
                    // count that is skipped, then 4-character atom numbers. For example, "   1  2
                    // 3   4" gives bracket 1 with atoms 3 and 4. A preceding STY line is required,
                    // because otherwise atomSAL is null and the outer catch returns null.
                    String line = wstr.substring(6);
                    int brNum = Integer.parseInt(line.substring(0, 4).trim());
                    Bracket br = mol.getBracket(brNum);
                    if (br != null) {
                        String brType = br.getType();
                        line = line.substring(4);
                        line = line.substring(3);
                        while (line.length() > 3) {
                            String vString = line.substring(0, 4).trim();
                            line = line.substring(4);
                            try {
                                atomSAL[brNum - 1].addElement(mol.getAtom(Integer.valueOf(vString)));
                                // SAL atoms of SRU and MON brackets are also added to the parent
                                // list, so the collapse never treats them as inside-only and keeps
                                // them.
                                if (brType.equals("SRU") || brType.equals("MON")) {
                                    Atom a = mol.getAtom(Integer.valueOf(vString));
                                    if (!atomSPA[brNum - 1].contains(a)) {
                                        atomSPA[brNum - 1].addElement(a);
                                    }
                                }
                            } catch (Exception te) {
                                te.printStackTrace();
                            }
                        } //while
                        // Reads a last field shorter than four characters, such as "  7". It is
                        // added to atomSAL only, not to atomSPA.
                        if (line.trim().length() > 0) {
                            String vString = line.trim();
                            try {
                                atomSAL[brNum - 1].addElement(mol.getAtom(Integer.valueOf(vString)));
                            } catch (Exception te) {
                                te.printStackTrace();
                            }
                        }
                    }
                } //bondsBLOCK
                else if (wstr.startsWith("M  SBL")) {
                    // The layout matches SAL but lists bond numbers. No bracket lookup is done, so
                    // bondSBL must already be allocated by STY.
                    String line = wstr.substring(6);
                    int brNum = Integer.parseInt(line.substring(0, 4).trim());
                    line = line.substring(4);
                    line = line.substring(3);
                    // Remaining text of exactly 4 characters, or more than 6, is read as
                    // 4-character fields. Other lengths fall to the 3-character branch; for
                    // example, "  7  8" yields bonds 7 and 8.
                    if (line.length() > 6 || line.length() == 4) {
                        while (line.length() > 3) {
                            String vString = line.substring(0, 4).trim();
                            line = line.substring(4);
                            try {
                                bondSBL[brNum - 1].addElement(mol.getBond(Integer.valueOf(vString)));
                            } catch (Exception te) {
                                te.printStackTrace();
                            }
                        } //while
                        if (line.trim().length() > 0) {
                            String vString = line.trim();
                            try {
                                bondSBL[brNum - 1].addElement(mol.getBond(Integer.valueOf(vString)));
                            } catch (Exception te) {
                                te.printStackTrace();
                            }
                        }
                    } else { // short line: read 3-column fields
                        System.err.println("wrong: SBL line");
                        while (line.length() > 2) {
                            String vString = line.substring(0, 3).trim();
                            line = line.substring(3);
                            try {
                                bondSBL[brNum - 1].addElement(mol.getBond(Integer.valueOf(vString)));
                            } catch (Exception te) {
                                te.printStackTrace();
                            }
                        } //while
                    }
                } //M SPA
                else if (wstr.startsWith("M  SPA")) {
                    // Parent atoms are added at most once per bracket. Atoms listed here are kept
                    // by the collapse even when they also appear in SAL.
                    String line = wstr.substring(6);
                    int brNum = Integer.parseInt(line.substring(0, 4).trim());
                    line = line.substring(4);
                    line = line.substring(3);
                    while (line.length() > 3) {
                        String vString = line.substring(0, 4).trim();
                        line = line.substring(4);
                        try {
                            Atom a = mol.getAtom(Integer.valueOf(vString));
                            if (!atomSPA[brNum - 1].contains(a)) {
                                atomSPA[brNum - 1].addElement(a);
                            }
                        } catch (Exception te) {
                            te.printStackTrace();
                        }
                    } //while
                    if ((line.trim()).length() > 0) {
                        String vString = line.trim();
                        try {
                            Atom a = mol.getAtom(Integer.valueOf(vString));
                            if (!atomSPA[brNum - 1].contains(a)) {
                                atomSPA[brNum - 1].addElement(a);
                            }
                        } catch (Exception te) {
                            te.printStackTrace();
                        }
                    }
                } // SDI
                else if (wstr.startsWith("M  SDI")) {
                    // The tokens are bracket number, a skipped count token, then x1, y1, x2, y2
                    // parsed as doubles. Any further tokens on the line are ignored.
                    StringTokenizer st = new StringTokenizer(wstr.substring(6));
                    try {
                        int n = Integer.parseInt(st.nextToken());
                        st.nextToken();
                        String str = st.nextToken();
                        Double d = new Double(str);
                        double x1 = d.doubleValue();
                        str = st.nextToken();
                        d = new Double(str);
                        double y1 = d.doubleValue();
                        str = st.nextToken();
                        d = new Double(str);
                        double x2 = d.doubleValue();
                        str = st.nextToken();
                        d = new Double(str);
                        double y2 = d.doubleValue();
                        mol.setBracketCoordinate(n, x1, y1, x2, y2);
                    } catch (Exception ef) {
                        ef.printStackTrace();
                    }
                } // end
                else if (wstr.startsWith("M  END")) {
                    // Lines after "M  END" are never read.
                    break;
                }
            }

        } catch (IllegalFormatException ife) {
            System.err.println((String) input.elementAt(count));
            System.err.println(ife);
            mol = null;
        } catch (Exception e) {
            System.err.println((String) input.elementAt(count));
            e.printStackTrace();
            mol = null;
        }

        // finish load file information
        for (int brNum = 0; mol != null && atomSPA != null && brNum < atomSPA.length; brNum++) {
            if (atomSPA[brNum].size() > 0) {
                // Maps each position key to the first atom, in atom order, at that position that
                // is not inside-only, meaning not in SAL without also being in SPA. Inside-only
                // atoms are never chosen as representatives.
                Hashtable htForAtoms = new Hashtable();
                for (int i = 0; i < mol.getAtomNum(); i++) {
                    Atom a = mol.getAtom(i + 1);
                    if (atomSAL[brNum].contains(a) && !atomSPA[brNum].contains(a)) {
                    } // in the SRU
                    else {
                        Object o = htForAtoms.get(createKey(a));
                        if (o == null) {
                            htForAtoms.put(createKey(a), a);
                        }
                    }
                } //search fot the representative atoms for equivalent atoms 
                // Each end of every SBL bond is replaced by the representative at its coordinates.
                // A bond leaving the repeated unit thus ends up attached to the kept copy of that
                // atom.
                for (int i = 0; i < bondSBL[brNum].size(); i++) { // bonds within SRU
                    Bond b = (Bond) bondSBL[brNum].elementAt(i);
                    Atom originalAtom = b.getAtom1();
                    Atom otherAtom = (Atom) htForAtoms.get(createKey(originalAtom));
                    if (!otherAtom.equals(originalAtom)) {
                        b.setAtom1(otherAtom);
                    } // replace
                    Atom originalAtom1 = b.getAtom2();
                    Atom otherAtom1 = (Atom) htForAtoms.get(createKey(originalAtom1));
                    if (!otherAtom1.equals(originalAtom1)) {
                        b.setAtom2(otherAtom1);
                    } // replace
                } // delete unused bonds

                // Deletes bonds whose two ends are both inside-only atoms. i-- revisits the same
                // position so the bond that follows is not skipped as the count shrinks.
                for (int i = 0; i < mol.getBondNum(); i++) {
                    Bond b = mol.getBond(i + 1);
                    Atom a1 = b.getAtom1();
                    Atom a2 = b.getAtom2();

                    boolean a1flag = true;
                    boolean a2flag = true;

                    if (atomSAL[brNum].contains(a1) && !atomSPA[brNum].contains(a1)) {
                        a1flag = false;
                    }
                    if (atomSAL[brNum].contains(a2) && !atomSPA[brNum].contains(a2)) {
                        a2flag = false;
                    }
                    if (!a1flag && !a2flag) {
                        mol.deleteBond(b);
                        i--;
                    }
                } // delete unused atoms 
                // Deletes an inside-only atom only when more than one atom shared its position in
                // the atom block. For example, an inside atom at a position used by 2 atoms (c=2)
                // is removed, while one at a unique position stays.
                for (int i = 0; i < mol.getAtomNum(); i++) {
                    Atom a = mol.getAtom(i + 1);
                    int c = 0;
                    if (coodinateLib.get(createKey(a)) != null) {
                        c = ((Counter) coodinateLib.get(createKey(a))).value;
                    }

                    if (atomSAL[brNum].contains(a) && !atomSPA[brNum].contains(a) && c > 1) {

                        mol.deleteAtom(a);
                        i--;
                    }
                }
            }
        }

        return mol;
    }

    /**
     * Gives the same key whatever the order of the atoms, by putting the larger hash code first.
     * For example, hashes 7 and 12 give "12:7" either way.
     */
    public static String createKey(Bond b) {
        return createKey(b.getAtom1(), b.getAtom2());
    }

    public static String createKey(Atom a1, Atom a2) {
        int hc1 = a1.hashCode();
        int hc2 = a2.hashCode();
        if (hc1 > hc2) {
            return new String(hc1 + ":" + hc2);
        } else {
            return new String(hc2 + ":" + hc1);
        }
    }

    /**
     * Builds a position key from a.x and a.y joined by a colon, so atoms at identical coordinates
     * share one key. Duplicate units are matched on this key.
     */
    public static String createKey(Atom a) {
        return new String(a.x + ":" + a.y);
    }

    /**
     * Must be called before interpret to take effect.
     */
    public void setConteiner(ChemConteiner conteiner) {
        this.conteiner = conteiner;
    }
}
