/*
 * Turns text lines into Glycan and Bracket objects, treating each line that starts with "///" as
 * the end of a record. For a Reaction container, interpretGlycans runs a new child interpreter on
 * each record and passes one shared vector as the child's output, so brackets and glycans collect
 * there in reading order before being attached to the reaction. For a Glycan container,
 * interpretGlycan walks the NODE, EDGE and BRACKET sections, and readBracket fills unitSPA and
 * unitSAL from the ORIGINAL and REPEAT lines. shrinkRepeatStructure then uses those two
 * per-instance lists, so it only has an effect after readBracket has run on the same interpreter.
 */
package keg.glycan.io;

import java.awt.Color;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import keg.common.exception.IllegalFormatException;
import keg.common.exception.UnmatchedChemConteiner;
import keg.common.tools.VectorTool;
import keg.glycan.Bracket;
import keg.glycan.ChemConteiner;
import keg.glycan.Connection;
import keg.glycan.Glycan;
import keg.glycan.Reaction;
import keg.glycan.Unit;

/**
 * Reaction Interpreter  keg.glycan ->.reaction
 *
 */
public class GlycanInterpreter implements ChemObjectInterpreter {
    /**
     * Defaults to true. interpretGlycans builds a fresh interpreter per glycan and hands this flag
     * on, so every glycan read has its repeat structure shrunk unless it is set false.
     */
    private boolean shrinkFlag = true;

    //// initializer
    // input only
    public GlycanInterpreter(Vector input) {
        this.input = input;
    }

    // input and output
    public GlycanInterpreter(Vector input, Vector output) {
        // When output is null, line brackets are parsed and then dropped, while an original
        // bracket is still set on the glycan.
        this.input = input;
        this.output = output;
    }

    //// analyze method
    public ChemConteiner interpret(ChemConteiner conteiner) throws
            UnmatchedChemConteiner, IllegalFormatException {
        // The reaction is filled in place and returned as the same object.
        if (conteiner instanceof Reaction) {
            try {
                // initialize
                unitSPA.removeAllElements();
                unitSAL.removeAllElements();

                Reaction reaction = (Reaction) conteiner;
                // For each record, v holds that record's brackets (added by the child as its
                // output) followed by its glycan.
                Vector v = interpretGlycans();
                if (v.size() == 0) {
                    throw new IllegalFormatException(
                            "No GLYCAN element exists.");
                }

                for (int i = 0; i < v.size(); i++) {
                    if (v.elementAt(i) instanceof Glycan) {
                        reaction.addObject((Glycan) v.elementAt(i), 0);
                    } else if (v.elementAt(i) instanceof Bracket) {
                        // Brackets are linked back to the reaction and flagged to be recalculated,
                        // since they were read with no reaction set.
                        Bracket br = (Bracket) v.elementAt(i);
                        br.setReaction(reaction);
                        reaction.addBracket(br);
                        br.setRecalc(true);
                    } // else if
                } // for i
                return conteiner;
            } catch (IllegalFormatException ife) {
                throw ife;
            }
        } else if (conteiner instanceof Glycan) {
            // The Glycan passed in only selects this branch; a new glycan built from input is
            // returned instead.
            try {
                Glycan glycan = interpretGlycan();
                if (isShrinkFlag()) {
                    shrinkRepeatStructure(glycan);

                }

                return glycan;
            } catch (IllegalFormatException ife) {
                throw ife;
            }

        }
        // nothing : throw error
        throw new UnmatchedChemConteiner("invalid data type.");
    }

    /**
     * Units in unitSAL but not in unitSPA are the repeated copies to drop, and all others are
     * kept. In the test data, SPA = {5, 2} and SAL = {5, 2, 7, 3, 6, 4}, so units 3, 4, 6 and 7
     * go. Units 3 and 4 share unit 2's position, and units 6 and 7 share unit 5's.
     */
    private void shrinkRepeatStructure(Glycan glycan) {
        // deal with repeat unit (mofications)
        if (unitSPA.size() <= 0) {
            // There are no ORIGINAL units when the bracket was a line bracket or had only three
            // lines, so there is nothing to shrink.
            return;
        }

        // explore same unit
        Hashtable htForUnits = new Hashtable();
        // Maps drawing position to a kept unit; removed copies are never entered, so a lookup only
        // ever returns a unit that survives.
        for (int i = 0; i < glycan.getUnitNum(); i++) {
            Unit u = glycan.getUnit(i + 1);
            if (!unitSAL.contains(u) || unitSPA.contains(u)) {
                Object o = htForUnits.get(createKey(u));
                if (o == null) {
                    // The first kept unit met at a position wins, and later ones at the same key
                    // are ignored.
                    htForUnits.put(createKey(u), u); // not paired
                }
            }
        }

        // add sbl relation from shortprinted 
        try {
            Vector connectionSBL = new Vector();
            // Works on a copy, so the setUnit calls below do not change the collection being
            // walked.
            connectionSBL.addAll(glycan.getSBLConnections());
            for (int i = 0; i < connectionSBL.size(); i++) {
                Connection c = (Connection) connectionSBL.elementAt(i);
                Unit originalUnit = c.getUnit1();
                Unit otherUnit = (Unit) htForUnits.get(createKey(originalUnit));
                // An end that sits at the same position as a kept unit is moved onto that unit, so
                // the connection outlives the deletion of its copy.
                if (otherUnit != null && !otherUnit.equals(originalUnit)) {
                    c.setUnit1(otherUnit);
                }
                // for Unit2
                originalUnit = c.getUnit2();
                otherUnit = (Unit) htForUnits.get(createKey(originalUnit));
                if (otherUnit != null && !otherUnit.equals(originalUnit)) {
                    c.setUnit2(otherUnit);
                }


            } // for

        } catch (Exception e) {
            // A failure during remapping is only printed; the connection and unit removal below
            // still runs.
            e.printStackTrace();
        }


        // remove unnecesarry connections
        for (int i = 0; i < glycan.getConnectionNum(); i++) {
            Connection c = glycan.getConnection(i + 1);
            Unit u1 = c.getUnit1();
            Unit u2 = c.getUnit2();
            boolean flag1 = true; // unit1 is kept
            boolean flag2 = true; // unit2 is kept
            if (unitSAL.contains(u1)) {
                if (!unitSPA.contains(u1)) {
                    flag1 = false;
                }
            }
            if (unitSAL.contains(u2)) {
                if (!unitSPA.contains(u2)) {
                    flag2 = false;
                }
            }
            // remove connection
            if (!flag1 && !flag2) {
                glycan.deleteConnection(c);
                // Stepping back reads the same index again after a deletion instead of skipping
                // the next entry.
                i--;
            }
        } // for 

        // remove unnecesarry Units
        for (int i = 0; i < glycan.getUnitNum(); i++) {
            Unit u = glycan.getUnit(i + 1);
            if (unitSAL.contains(u)) {
                if (!unitSPA.contains(u)) {
                    glycan.deleteUnit(u);
                    // Stepped back for the same reason as in the connection loop.
                    i--;
                }
            }
        }


    }


    /**
     * Writes a debug dump to standard error: the unit and connection counts, then each unit with
     * its connection count and the numbers of its partner units, then each connection.
     */
    private static void printGlycan(Glycan glycan) {

        System.err.println("### " + glycan.getUnitNum() + " _ " + glycan.getConnectionNum() + " ###");
        for (int i = 0; i < glycan.getUnitNum(); i++) {
            Unit u = glycan.getUnit(i + 1);
            System.err.println(u.toString());

            System.err.print("\t\t" + u.numConnection() + ":");
            for (int j = 0; j < u.numConnection(); j++) {
                System.err.print(" " + glycan.getUnitNo(u.getConnection(j).pairUnit(u)));
            }

            System.err.println();
        }
        for (int i = 0; i < glycan.getConnectionNum(); i++) {
            Connection c = glycan.getConnection(i + 1);
            System.err.println(c.toString());
        }

    }


    /**
     * create key for hashtable.
     * @param u
     * @return
     */
    public static String createKey(Unit u) {
        // Units drawn at the same coordinates get the same key, which is how shrinkRepeatStructure
        // pairs a repeated copy with its kept unit.
        return new String(u.x + ":" + u.y);
    }

    /////////////////////////////
    // private method
    Vector unitSPA = new Vector();
    /**
     * unitSPA collects the units named on ORIGINAL lines and unitSAL those named from the REPEAT
     * line on. Each unit is stored at most once. They are package-visible so the test can read
     * them.
     */
    Vector unitSAL = new Vector();

    /**
     * Splits input at "///" lines and reads each record with a child interpreter whose output is
     * stack, so the child appends its brackets to stack before the glycan itself is appended.
     */
    private Vector interpretGlycans() throws IllegalFormatException {
        int start = 0;
        int end = input.size() - 1;
        Vector stack = new Vector();
        GlycanInterpreter interpreter;

        for (int i = 0; i < input.size(); i++) {
            if (((String) input.elementAt(i)).startsWith("///")) {
                end = i - 1;
                // A block closed by "///" is read only when end - start > 2, which needs at least
                // four lines; the last block below needs end - start > 1.
                if (end - start > 2) {
                    interpreter = new GlycanInterpreter(VectorTool.partial(input
                            , start, end), stack);
                    // Passes the flag on, so each record follows this interpreter's shrink
                    // setting.
                    interpreter.setShrinkFlag(shrinkFlag);
                    try {
                        stack.addElement(interpreter.interpret(new Glycan()));
                    } catch (IllegalFormatException ife) {
                        throw (ife);
                    } catch (UnmatchedChemConteiner e) {
                        // A type mismatch is only printed and the record skipped, while format
                        // errors stop the whole read.
                        System.out.println(e);
                    }
                } // if input start
                start = i + 1;
                end = input.size() - 1;
            } // if ///
        }
        if (end - start > 1) {
            interpreter = new GlycanInterpreter(VectorTool.partial(input,
                    start, end), stack);
            interpreter.setShrinkFlag(shrinkFlag);
            try {
                stack.addElement(interpreter.interpret(new Glycan()));
            } catch (IllegalFormatException ife) {
                throw (ife);
            } catch (UnmatchedChemConteiner e) {
                System.out.println(e);
            }
        }
        return stack;
    }

    /**
     * Fills a new glycan section by section. mode stays 0 until NODE, so lines before it (ENTRY,
     * DEFINITION, NAME) add nothing.
     */
    private Glycan interpretGlycan() throws IllegalFormatException {
        String wstr = "";
        int mode = 0;

        Glycan glycan = new Glycan();

        Connection c;
        try {
            for (int i = 0; i < input.size(); i++) {
                wstr = (String) input.elementAt(i);
                // Header keywords in the empty branch below fall through to the switch with
                // whatever mode is current.
                if (wstr.startsWith("///")) {
                    break;
                } else if (wstr.startsWith("ENTRY")
                        || wstr.startsWith("DEFINITION")
                        || wstr.startsWith("NAME")) {
                } else if (wstr.startsWith("NODE")) {
                    mode = 1;
                    continue;
                } else if (wstr.startsWith("EDGE")) {
                    mode = 2;
                    continue;
                } else if (wstr.startsWith("BRACKET")) {
                    // No continue here, because the BRACKET line itself carries the first bracket
                    // row from column 12 on.
                    mode = 3;
                }
                switch (mode) {
                    case 1: // node
                        glycan.addUnit(new Unit(glycan, wstr));
                        break;
                    case 2: // edge
                        c = new Connection(glycan, wstr);
                        glycan.addConnection(c);
                        break;
                    case 3: // bracket
                        // A bracket needs at least the next two lines; if they are missing, the
                        // format error below is thrown.
                        if (i + 2 < input.size()) {
                            // A third line longer than 18 characters marks a line bracket, built
                            // from three lines in one constructor call. The test's "            1
                            // 3" is 15 characters long, so it takes the original-bracket branch
                            // instead.
                            if (((String) input.elementAt(i + 2)).length() > 18) { // lineBracket
                                if (output != null) {
                                    output.addElement(new Bracket(null, wstr,
                                            (String) input.elementAt(i + 1),
                                            (String) input.elementAt(i + 2)));
                                }
                                i += 2;
                            } else { // original bracket
                                Vector bss = new Vector();
                                boolean flag = true;
                                String br_line = null;
                                String br_num = null;
                                String br_num_prev = null;
                                String br_num_curr = null;
                                br_line = (String) input.elementAt(i + 0);
                                bss.addElement(br_line);
                                // The bracket number is the text from column 12 up to the next
                                // space, for example "1" in "BRACKET     1  -5.0 ...".
                                br_num_prev = br_line.substring(12,
                                        br_line.indexOf(" ", 12));
                                boolean repeatFlag = true;
                                // Collects the following lines that carry the same number in
                                // column 12. The first line with a different number ends the loop
                                // and is not added.
                                for (int j = 1; repeatFlag; j++) {
                                    br_line = (String) input.elementAt(i + j);
                                    br_num_curr = br_line.substring(12,
                                            br_line.indexOf(" ", 12));
                                    if (br_num_prev.equals(br_num_curr)) {
                                        bss.addElement(br_line);
                                    } else {
                                        repeatFlag = false;
                                    }
                                    // stop before the next line would run past the input or reach "///"
                                    if (i + j + 1 >= input.size() || ((String) input.elementAt(i + j + 1)).startsWith("///")) {
                                        repeatFlag = false;
                                    }

                                } // for
                                String[] bssArray = (String[]) bss.toArray(
                                        new String[bss.size()]);
                                Bracket br = readBracket(glycan, bssArray);

                                if (output != null) {
                                    output.addElement(br);
                                }
                                glycan.setBracket(br);
                                flag = false;
                                // Skips the gathered lines; the for loop's own increment moves
                                // past the last one.
                                i += bss.size() - 1;

                            } // if original bracket
                        } else {
                            throw new IllegalFormatException(
                                    "Format error in BRACKET Block.");
                        } // if bracket
                        break;
                }
            } // for 
        } catch (IllegalFormatException ife) {
            ife.printStackTrace();
            System.out.println(wstr);
            System.out.println(ife);
            // Clears the local glycan before rethrowing; callers get only the exception.
            glycan = null;
            throw ife;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println(wstr);
            System.out.println(e);
            // Any other failure, such as an index or number error while slicing bracket lines, is
            // reported as a format error.
            throw new IllegalFormatException(e.toString());
        }
        // Output is counted too, so a record that yields only brackets is accepted. When output is
        // the shared stack, entries from earlier records count as well.
        if (glycan.getUnitNum() + (output == null ? 0 : output.size()) == 0) {
            throw new IllegalFormatException("No GLYCAN element exists.");
        }
        return glycan;
    }

    private Bracket readBracket(Glycan glycan, String[] lines)
            throws IllegalFormatException {
        StringTokenizer st;
        String wstr;
        Double d;
        Bracket br = new Bracket();
        br.setReaction(null);
        String num;

        // bracket line 1
        if (lines[0].length() < 13) {
            // A line shorter than 13 characters has nothing at column 12 or later to read.
            throw new IllegalFormatException("Format error in BRACKET Block.");
        }
        st = new StringTokenizer(lines[0].substring(12));
        num = st.nextToken();
        // A number written with a leading minus, such as "-1", marks the bracket as selected.
        if (num.startsWith("-")) {
            br.select();
        }

        try { // (x1, y1) and (x2, y2)
            wstr = st.nextToken();
            d = new Double(wstr.trim());
            br.b1x1 = d.doubleValue();
            wstr = st.nextToken();
            d = new Double(wstr.trim());
            br.b1y1 = d.doubleValue();
            wstr = st.nextToken();
            d = new Double(wstr.trim());
            br.b1x2 = d.doubleValue();
            wstr = st.nextToken();
            d = new Double(wstr.trim());
            br.b1y2 = d.doubleValue();
            if (st.hasMoreTokens()) { // color
                wstr = st.nextToken();
                if (wstr.startsWith("#")) {
                    // Reads the six hex digits after '#' as an RGB value.
                    br.col1 = new Color(Integer.valueOf(wstr.substring(1, 7), 16)
                            .intValue());
                }
                ;
            }
        } catch (NumberFormatException noe) {
            System.out.println(lines[0]);
            throw new IllegalFormatException("Format error in BRACKET Block.");
        }

        // bracket line 2
        if (lines[1].length() < 13) {
            throw new IllegalFormatException("Format error in BRACKET Block.");
        }
        st = new StringTokenizer(lines[1].substring(12));
        wstr = st.nextToken();
        // The second and third lines must repeat the first line's bracket number, or the block is
        // rejected.
        if (!num.equals(wstr)) {
            throw new IllegalFormatException("Format error in BRACKET Block.");
        }

        try { // (x1, y1) and (x2, y2)
            wstr = st.nextToken();
            d = new Double(wstr.trim());
            br.b2x1 = d.doubleValue();
            wstr = st.nextToken();
            d = new Double(wstr.trim());
            br.b2y1 = d.doubleValue();
            wstr = st.nextToken();
            d = new Double(wstr.trim());
            br.b2x2 = d.doubleValue();
            wstr = st.nextToken();
            d = new Double(wstr.trim());
            br.b2y2 = d.doubleValue();
            if (st.hasMoreTokens()) { // color
                wstr = st.nextToken();
                if (wstr.startsWith("#")) {
                    br.col2 = new Color(Integer.valueOf(wstr.substring(1, 7), 16)
                            .intValue());
                }
                ;
            }
        } catch (NumberFormatException noe) {
            System.out.println(lines[1]);
            throw new IllegalFormatException("Format error in BRACKET Block.");
        }

        // bracket line 3
        if (lines[2].length() < 13) {
            throw new IllegalFormatException("Format error in BRACKET Block.");
        }
        st = new StringTokenizer(lines[2].substring(12));
        wstr = st.nextToken();
        if (!num.equals(wstr)) {
            throw new IllegalFormatException("Format error in BRACKET Block.");
        }

        try { // label
            br.setLabel(st.nextToken());
            if (st.hasMoreTokens()) { // color
                wstr = st.nextToken();
                if (wstr.startsWith("#")) {
                    br.col0 = new Color(Integer.valueOf(wstr.substring(1, 7), 16)
                            .intValue());
                }
            }
        } catch (NumberFormatException noe) {
            System.out.println(lines[2]);
            throw new IllegalFormatException("Format error in BRACKET Block.");
        }
        // A bracket with only three lines has no ORIGINAL or REPEAT data, which leaves unitSPA
        // empty and makes shrinking do nothing.
        if (lines.length <= 3) {
            return br;
        }

        //////////////////////////////////////////////////// deal with ORIGINAL and REPEAT

        int lineNumber = 3;
        // add unitSPA
        for (; lines[lineNumber].indexOf("REPEAT") == -1; lineNumber++) {
            // Together with the three single-character cuts below, this starts reading at column
            // 14, just after the bracket number. For "  ORIGINAL  1 5   2", that leaves "5   2".
            String line = lines[lineNumber].substring(11);
            line = line.substring(1);
            line = line.substring(1);
            line = line.substring(1);

            // Reads unit numbers in four-character fields. "5   2" yields unit 5, then the
            // remaining "2" is too short for the loop and is handled as the tail below.
            while (line.length() > 2) {
                String vString = line.substring(0, 3).trim();
                try {
                    // Unit numbers are 1-based, the same way shrinkRepeatStructure reads units
                    // with getUnit(i + 1). A bad number is printed and skipped.
                    Unit u = (Unit) glycan.getUnit(Integer.valueOf(vString));
                    if (!unitSPA.contains(u)) {
                        unitSPA.addElement(u);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                line = line.length() > 3 ? line.substring(4) : "";
            } // while
            // Takes the last number when fewer than three characters are left.
            if (line.trim().length() > 0) {
                String vString = line.trim();
                try {
                    Unit u = (Unit) glycan.getUnit(Integer.valueOf(vString));
                    if (!unitSPA.contains(u)) {
                        unitSPA.addElement(u);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } // while (REPEAT)

        // add unitSAL
        for (; lineNumber < lines.length; lineNumber++) {
            // Every line from REPEAT to the end is read the same way. In the test, "5   2   7   3
            // 6   4" adds six units to unitSAL.
            String line = lines[lineNumber].substring(11);
            line = line.substring(1);
            line = line.substring(1);
            line = line.substring(1);

            while (line.length() > 2) {
                String vString = line.substring(0, 3).trim();
                try {
                    Unit u = (Unit) glycan.getUnit(Integer.valueOf(vString));
                    if (!unitSAL.contains(u)) {
                        unitSAL.addElement(u);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                line = line.length() > 3 ? line.substring(4) : "";
            } // while
            if (line.trim().length() > 0) {
                String vString = line.trim();
                try {
                    Unit u = (Unit) glycan.getUnit(Integer.valueOf(vString));
                    if (!unitSAL.contains(u)) {
                        unitSAL.addElement(u);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } // for
        return br;
    }

    /////////////////////////
    Vector input, output = null;

    public boolean isShrinkFlag() {
        return shrinkFlag;
    }

    public void setShrinkFlag(boolean shrinkFlag) {
        this.shrinkFlag = shrinkFlag;
    }


}
