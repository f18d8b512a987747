/*
 * Keeps a molecule as numbered lists of atoms and bonds and supports the editor operations on it:
 * placing it on screen, selecting, merging, splitting and deleting. Atom and bond numbers start at
 * 1 and are simply positions in these lists, so any removal renumbers everything after it. Screen
 * and internal coordinates are converted through the displayX/displayY origin, with y flipped. The
 * flag arrays are shared scratch state between refine and searchConnection, and between checkRing,
 * serchRing, terminalCheck and setDBond. Brackets are linked both ways with this molecule.
 * setSgroup fills each bracket's atom group and crossing-bond numbers, and addBracketStrings later
 * reads them back to write Sgroup lines.
 */
package keg.compound;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Polygon;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import keg.common.exception.IllegalFormatException;
import keg.common.math.VecMath2D;
import keg.common.math.Vector2D;
import keg.common.util.DEBTutil;

/**
 * Atom number n is atoms.elementAt(n-1), and bond numbers work the same way; the flag arrays use
 * these numbers directly as indices, with slot 0 left unused.
 */
public class Molecule extends ChemConteiner {
	/**
	 * Set in the constructor to the inherited objects vector, so adding or removing here also
	 * changes the container's object list.
	 */
	private Vector atoms;
	private Vector bonds = new Vector();
	/**
	 * refine, addBracket and the rest of refine's bookkeeping cast this to Reaction without a
	 * check, so those methods need a Reaction parent; the other uses test with instanceof first.
	 */
	private ChemConteiner parent=null;
	private String title=null;
	/**
	 * Written only by setScale; internalX and internalY divide by it, so it must be set before
	 * bracket lines are written.
	 */
	private double dispscale;
	private Vector brackets = new Vector();		// Bracket
	/**
	 * Per atom number, the fragment number given by refine's flood fill; 0 means not reached yet.
	 */
	private int[] atomflag;
	/**
	 * Per bond number. In refine it holds the fragment number. In checkRing 1 means the bond may
	 * still be in a ring and 0 means it has been ruled out.
	 */
	private int[] bondflag;
	/**
	 * Per bond number, the depth at which serchRing put the bond on its current path; 0 means the
	 * bond is not on the path.
	 */
	private	int[] workflag;
	/**
	 * Internal coordinates of the last point passed to set0pointTemp.
	 */
	private double cx, cy;
	private double scale = 1.0;
	/**
	 * While true, setDBond skips checkRing and uses the ring flags the bonds already have.
	 */
	private boolean lockOfCheckRing = false;
	
	public Molecule(){
		super();
		atoms = objects;
	}

	/**
	 * Moves the screen origin and calls setRecalc(true) on every atom and bond, so their positions
	 * are worked out again against the new origin.
	 */
	public void set0point(Dimension d){
		displayX = d.width;
		displayY = d.height;
		for (int i=0; i<atoms.size(); i++){
			((Atom)atoms.elementAt(i)).setRecalc(true);
		}
		for (int i=0; i<bonds.size(); i++){
			((Bond)bonds.elementAt(i)).setRecalc(true);
		}
	}

	public Dimension get0point(){
		return new Dimension(displayX, displayY);
	}

	/**
	 * Turns a screen point into internal units: x grows to the right of the origin and y grows
	 * upward. For example, with displayX 100, rx 160 and scale 20, cx is 3.0; with displayY 200,
	 * ry 140 and scale 20, cy is 3.0.
	 */
	public void set0pointTemp(int rx, int ry, double scale){
		cx = ((double)rx - (double)displayX)/scale;
		cy = ((double)displayY - (double)ry)/scale;
	}

	public double getXpointTemp(){
		return cx;
	}

	public double getYpointTemp(){
		return cy;
	}

	/**
	 * Picks the origin so that the leftmost atom lands at d.width and the topmost at d.height.
	 * With xmin -2, ymax 3, scale 10 and d (50,40), the origin is (70,70), and the leftmost atom
	 * maps to 70 - 20 = 50. Needs at least one atom, because getAtom(1) is null for an empty
	 * molecule. Brackets take the same origin.
	 */
	public void setUpperLeft(double scale, Dimension d){
		double xmin, ymax;

		xmin = getAtom(1).x;
		ymax = getAtom(1).y;
		for (int i=2; i<=atoms.size(); i++){
			if (xmin > getAtom(i).x){
				xmin = getAtom(i).x;
			}
			if (ymax < getAtom(i).y){
				ymax = getAtom(i).y;
			}
		}
		displayX = d.width  - (int)(xmin * scale);
		displayY = d.height + (int)(ymax * scale);
		for (int i=0; i<brackets.size(); i++){
			getBracket(i+1).set0point(displayX, displayY);
		}
	}

	/**
	 * Same as setUpperLeft, but the middle of the x range is placed at d.width.
	 */
	public void setUpperCenter(double scale, Dimension d){
		double xmin, xmax, ymax, xmid;

		xmin = getAtom(1).x;
		xmax = getAtom(1).x;
		ymax = getAtom(1).y;
		for (int i=2; i<=atoms.size(); i++){
			if (xmin > getAtom(i).x){
				xmin = getAtom(i).x;
			}
			if (xmax < getAtom(i).x){
				xmax = getAtom(i).x;
			}
			if (ymax < getAtom(i).y){
				ymax = getAtom(i).y;
			}
		}
		xmid = (xmax + xmin) / 2;
		displayX = d.width  - (int)(xmid * scale);
		displayY = d.height + (int)(ymax * scale);
		for (int i=0; i<brackets.size(); i++){
			getBracket(i+1).set0point(displayX, displayY);
		}
	}

	/**
	 * Same as setUpperLeft, but the middle of the y range is placed at d.height.
	 */
	public void setMiddleLeft(double scale, Dimension d){
		double xmin, ymax, ymin, ymid;

		xmin = getAtom(1).x;
		ymax = getAtom(1).y;
		ymin = getAtom(1).y;
		for (int i=2; i<=atoms.size(); i++){
			if (xmin > getAtom(i).x){
				xmin = getAtom(i).x;
			}
			if (ymax < getAtom(i).y){
				ymax = getAtom(i).y;
			}
			if (ymin > getAtom(i).y){
				ymin = getAtom(i).y;
			}
		}
		ymid = (ymax + ymin) / 2;
		displayX = d.width  - (int)(xmin * scale);
		displayY = d.height + (int)(ymid * scale);
		for (int i=0; i<brackets.size(); i++){
			getBracket(i+1).set0point(displayX, displayY);
		}
	}

	public void setParent(ChemConteiner parent){
		this.parent = parent;
	}

	public ChemConteiner getParent(){
		return parent;
	}

	public void setTitle(String title){
		this.title = title;
	}

	public String getTitle(){
		return title;
	}

	/**
	 * Duplicates are ignored. A new atom is appended, so it gets number getAtomNum()+1.
	 */
	public void addAtom(Atom atom){
		if (!atoms.contains(atom)){
			atoms.addElement(atom);
		}
	}
	
	/**
	 * Uses 1-based numbers and returns null for any number outside 1..getAtomNum().
	 */
	public Atom getAtom(int no){
		if (no < 1) return null;
		if (no > atoms.size()) return null;
		return(Atom)(atoms.elementAt(no-1));
	}

	/**
	 * Returns 0 when the atom is not in this molecule, because indexOf gives -1.
	 */
	public int getAtomNo(Atom atom){
		return(atoms.indexOf(atom) + 1);
	}
	public int getAtomNum(){
		return(atoms.size());		
	}

	public void addBond(Bond bond){
		if (!bonds.contains(bond)){
			bonds.addElement(bond);
		}
	}
	
	public Bond getBond(int no){
		if (no < 1) return null;
		if (no > bonds.size()) return null;
		return(Bond)(bonds.elementAt(no-1));
	}

	/**
	 * Returns 0 when the bond is not in this molecule.
	 */
	public int getBondNo(Bond bond){
		return(bonds.indexOf(bond) + 1);		
	}

	public int getBondNum(){
		return(bonds.size());		
	}

	/**
	 * Appends the selected atoms first and then the selected bonds. Entries already in
	 * editmode.selected are not checked for.
	 */
	public void register(EditMode editmode){
		for (int i=0; i< atoms.size(); i++){
			if (((Atom)atoms.elementAt(i)).isSelect()){
				editmode.selected.addElement(atoms.elementAt(i));
			}
		}
		for (int i=0; i< bonds.size(); i++){
			if (((Bond)bonds.elementAt(i)).isSelect()){
				editmode.selected.addElement(bonds.elementAt(i));
			}
		}
	}

	public void select(boolean flag){
		super.select(flag);
		for (int i=0; i< atoms.size(); i++){
			((Atom)atoms.elementAt(i)).select(flag);
		}
		for (int i=0; i< bonds.size(); i++){
			((Bond)bonds.elementAt(i)).select(flag);
		}
	}

	public void select(boolean flag, EditMode editmode){
		super.select(flag);
		for (int i=0; i< atoms.size(); i++){
			((Atom)atoms.elementAt(i)).select(flag, editmode);
		}
		for (int i=0; i< bonds.size(); i++){
			((Bond)bonds.elementAt(i)).select(flag, editmode);
		}
	}

	public void select(){
		super.select(true);
		select(true);
	}

	/**
	 * After every atom and bond is selected through editmode, resetSelect rebuilds this molecule's
	 * bond entries from the atom states.
	 */
	public void select(EditMode editmode){
		super.select(true);
		select(true, editmode);
		resetSelect(editmode);
	}

	public void unselect(){
		select(false);
	}
	
	public void unselect(EditMode editmode){
		select(false, editmode);
	}

	public void select_reverse(){
		super.select_reverse();
		for (int i=0; i< atoms.size(); i++){
			((Atom)atoms.elementAt(i)).select_reverse();
		}
		for (int i=0; i< bonds.size(); i++){
			((Bond)bonds.elementAt(i)).select_reverse();
		}
	}

	/**
	 * Only atoms are toggled here. resetSelect then derives the bond selection from them, so a
	 * bond ends up selected only when both its atoms are selected.
	 */
	public void select_reverse(EditMode editmode){
		super.select_reverse(editmode);
		for (int i=0; i< atoms.size(); i++){
			((Atom)atoms.elementAt(i)).select_reverse(editmode);
		}
		resetSelect(editmode);
	}

	/**
	 * Walks editmode.selected backwards, so removing an entry never shifts one that has not been
	 * visited yet. Only bonds of this molecule are dropped and unselected. Afterwards, this
	 * molecule's bonds in the list are exactly those whose two atoms are selected, and the
	 * selection area is recomputed.
	 */
	void  resetSelect(EditMode editmode){
		for (int i=editmode.selected.size()-1; i>=0; i--){
			Object obj = editmode.selected.elementAt(i);
			if (obj instanceof Bond){
				Bond bond = (Bond)obj;
				if (bond.getMol() == this){
					editmode.selected.removeElement(bond);
					bond.select(false);
				}
			}
		}
		for (int i=0; i< bonds.size(); i++){
			Bond bond = (Bond)bonds.elementAt(i);
			Atom atom1 = bond.getAtom1();
			Atom atom2 = bond.getAtom2();
			if (atom1.isSelect() && atom2.isSelect()){
				bond.select();
				editmode.selected.addElement(bond);
			}
		}
		editmode.resetArea();
	}

	/**
	 * Rectangle selection on the values from DX and DY. Both bounds are inclusive, and x1 <= x2
	 * and y1 <= y2 are needed for anything to match. shift toggles the atoms instead of selecting
	 * them. Bonds are then rebuilt as in resetSelect, but resetArea is not called here.
	 */
	public void selectItems(int x1, int y1, int x2, int y2, double scale, EditMode editmode, boolean shift){
		int no = -1;
		for (int i=editmode.selected.size()-1; i>=0; i--){
			Object obj = editmode.selected.elementAt(i);
			if (obj instanceof Bond){
				Bond bond = (Bond)obj;
				if (bond.getMol() == this){
					editmode.selected.removeElement(bond);
					bond.select(false);
				}
			}
		}
		for (int i=0; i<atoms.size(); i++){
			Atom atom1 = (Atom)atoms.elementAt(i);
			if (atom1.DX(scale) >= x1 && atom1.DX(scale) <= x2 &&
				atom1.DY(scale) >= y1 && atom1.DY(scale) <= y2){
					if (shift){
						atom1.select_reverse(editmode);
					} else {
						atom1.select(editmode);
					}
			}
		}
		for (int i=0; i< bonds.size(); i++){
			Bond bond = (Bond)bonds.elementAt(i);
			Atom atom1 = bond.getAtom1();
			Atom atom2 = bond.getAtom2();
			if (atom1.isSelect() && atom2.isSelect()){
				bond.select();
				editmode.selected.addElement(bond);
			}
		}
	}

	/**
	 * Lasso selection. Each Dimension in v is one polygon vertex, with width as x and height as y.
	 * Polygon.inside uses the even-odd rule.
	 */
	public void selectItems(Vector v, double scale, EditMode editmode, boolean shift){
		int no = -1;
		int[] xpoints = new int[v.size()];
		int[] ypoints = new int[v.size()];
		for (int i=0; i<v.size(); i++){
			Dimension d = (Dimension)v.elementAt(i);
			xpoints[i] = d.width;
			ypoints[i] = d.height;
		}
		Polygon p = new Polygon(xpoints, ypoints, v.size());
		for (int i=editmode.selected.size()-1; i>=0; i--){
			Object obj = editmode.selected.elementAt(i);
			if (obj instanceof Bond){
				Bond bond = (Bond)obj;
				if (bond.getMol() == this){
					editmode.selected.removeElement(bond);
					bond.select(false);
				}
			}
		}
		for (int i=0; i<atoms.size(); i++){
			Atom atom1 = (Atom)atoms.elementAt(i);
			// The atoms are toggled without editmode, so the code below updates editmode.selected
			// by hand to match each atom's new state.
			if (p.inside(atom1.DX(scale), atom1.DY(scale))){
				if (shift){
					atom1.select_reverse();
				} else {
					atom1.select();
				}
				if (atom1.isSelect()){
					editmode.selected.addElement(atom1);
				} else {
					editmode.selected.removeElement(atom1);
				}
			}
		}
		for (int i=0; i< bonds.size(); i++){
			Bond bond = (Bond)bonds.elementAt(i);
			Atom atom1 = bond.getAtom1();
			Atom atom2 = bond.getAtom2();
			if (atom1.isSelect() && atom2.isSelect()){
				bond.select();
				editmode.selected.addElement(bond);
			}
		}
	}

	/**
	 * Selects everything and appends all atoms and then all bonds to editmode.selected.
	 */
	public void selectAllItems(EditMode editmode){
		select(true);
		editmode.selected.addAll(atoms);
		editmode.selected.addAll(bonds);
		editmode.resetArea();
	}
	
	/**
	 * Inverse of the screen mapping using dispscale. With displayX 100, dx 130 and dispscale 15,
	 * the result is 2.0.
	 */
	double internalX(int dx){
		return (dx - displayX) / dispscale;
	}

	/**
	 * y is flipped. With displayY 200, dy 170 and dispscale 15, the result is 2.0.
	 */
	double internalY(int dy){
		return (displayY - dy) / dispscale;
	}

	/**
	 * Adds num new brackets, each placed at this molecule's origin. Each goes through addBracket,
	 * so the parent must be a Reaction.
	 */
	public void setBracketNum(int num){
		for (int i=0; i<num; i++){
    		Bracket br = new Bracket();
    		br.set0point(get0point());
    		br.b2x1 = Math.random()*1000;
    		addBracket(br);
		}
	}

	/**
	 * Returns all brackets held by this molecule.
	 */
	public Vector getOverlapedBracket(){
		// Returns the field itself, so changes made by a caller change this molecule's bracket
		// list.
		return brackets;
	}

	/**
	 * Numbers start at 1. Only the upper bound is checked, so no must be at least 1.
	 */
	public Bracket getBracket(int no){
		if (brackets.size() < no) return null;
		return (Bracket)(brackets.elementAt(no-1));
	}

	public int getBracketNum(){
		return(brackets.size());		
	}

	/**
	 * Appends the molfile Sgroup lines (STY, SLB, SCN, SAL, SBL, SPA, SDI, SMT) of the brackets to out.
	 * @param out
	 * @param ht
	 * @param modeUndo
	 */
	public void addBracketStrings(Vector out, Hashtable ht, boolean modeUndo){
		// Each section below builds its entry text in wstr and flushes a line when count reaches
		// its limit, writing the count in a 3-wide field.
		String wstr;
		int count;
		// Holds the brackets already written in the current section, so a bracket listed twice in
		// brackets is written once; it is cleared before each section.
		Vector reg = new Vector();

		wstr = "";
		count = 0;
		// STY entries pair the Sgroup number (list position + 1) with the bracket type, each
		// padded to 4, eight to a line. For example, 10 brackets give one line with 8 entries and
		// one with 2.
		for (int i=0; i<brackets.size(); i++){
			Bracket br = (Bracket)brackets.elementAt(i);
			if (reg.contains(br))continue;
			reg.add(br);
			wstr += DEBTutil.printf(Integer.toString(i+1), "4") + 
					DEBTutil.printf(br.getType(), "4");
			count++;
			if (count == 8){
				out.addElement("M  STY" + DEBTutil.printf(Integer.toString(count), "3") + wstr);
				wstr = "";
				count = 0;
			}
		}
		if (count > 0){
			out.addElement("M  STY" + DEBTutil.printf(Integer.toString(count), "3") + wstr);
		}
		wstr = "";
		count = 0;
		reg.clear();
		// SLB entries write the Sgroup number twice, once as the index and once as the label.
		for (int i=0; i<brackets.size(); i++){
			Bracket br = (Bracket)brackets.elementAt(i);
			if (reg.contains(br))continue;
			reg.add(br);
			wstr += DEBTutil.printf(Integer.toString(i+1), "4") + 
					DEBTutil.printf(Integer.toString(i+1), "4");
			count++;
			if (count == 8){
				out.addElement("M  SLB" + DEBTutil.printf(Integer.toString(count), "3") + wstr);
				wstr = "";
				count = 0;
			}
		}
		if (count > 0){
			out.addElement("M  SLB" + DEBTutil.printf(Integer.toString(count), "3") + wstr);
		}
		wstr = "";
		count = 0;
		reg.clear();
		// MON brackets are marked as done but never written in SCN; every other type writes its
		// connectivity.
		for (int i=0; i<brackets.size(); i++){
			Bracket b = (Bracket)brackets.elementAt(i);
			if (b.getType().equals("MON")){
				reg.add(b);
				continue;
			}
			if (reg.contains(b))continue;
			reg.add(b);
			wstr += DEBTutil.printf(Integer.toString(i+1), "4") +
					" " + b.getSgroupConnectivity() + " ";
			count++;
			if (count == 8){
				out.addElement("M  SCN" + DEBTutil.printf(Integer.toString(count), "3") + wstr);
				wstr = "";
				count = 0;
			}
		}
		if (count > 0){
			out.addElement("M  SCN" + DEBTutil.printf(Integer.toString(count), "3") + wstr);
		}
		reg.clear();
		// From here each bracket writes its own lines. A bracket whose sgroup is null writes none
		// of them, not even SMT.
		for (int i=0; i<brackets.size(); i++){
    		Bracket br = (Bracket)brackets.elementAt(i);
    		if (reg.contains(br))continue;
    		reg.add(br);
    		count = 0;
    		wstr = "";
    		if (br.getSgroup() != null){
    			Vector atomList = new Vector();
    			// ht maps keys of the form "<bracket hashCode>:<something>" to Integer atom
    			// numbers, so only the keys for this bracket are collected.
    			Enumeration e = ht.keys();
    			while (e.hasMoreElements()){
    				String key = (String)e.nextElement();
    				if (key.startsWith(br.hashCode() + ":")){
    					atomList.addElement((Integer)ht.get(key));
    				}
    			}
    			// Puts the SAL atom numbers in ascending order; every collected value must be an
    			// Integer.
    			Collections.sort(atomList);
    			// Keeps the sgroup atoms whose number also appears in atomList, in the order the
    			// sgroup holds them.
    			Vector v =new Vector();
	    		Vector tmpV = br.getSgroup();
	    		for (int j=0; j<tmpV.size(); j++){
	    			Object o = tmpV.elementAt(j);
	    			int atom_no = getAtomNo((Atom)o);
	    			if (atomList.contains(new Integer(atom_no))){
	    				v.addElement(o);
	    			}
	    		}
    			// SAL lists up to 15 atom numbers per line. A value of 0 adds no text but still
    			// counts toward the 15. For example, 20 atoms give a line of 15 and a line of 5.
    			for (int j=0; j<atomList.size(); j++){
    				int value = ((Integer)atomList.elementAt(j)).intValue();
		    			if (value != 0){
		    			wstr += DEBTutil.printf(value, "4");}
		    			count++;
		    			if (count == 15){
		    				out.addElement("M  SAL" + DEBTutil.printf(Integer.toString(i+1), "4") + 
		    						DEBTutil.printf(Integer.toString(count), "3") + wstr);
		    				wstr = "";
		    				count = 0;
		    			}
    			}
    			if (count > 0){
    				out.addElement("M  SAL" + DEBTutil.printf(Integer.toString(i+1), "4") +
    						DEBTutil.printf(Integer.toString(count), "3") + wstr);
    			}
    			// SBL is written only when both crossing-bond numbers set by getAtomsInBracket are
    			// non-zero, always as a pair.
    			if (br.getSBL1() != 0 && br.getSBL2() != 0){
        			out.addElement("M  SBL" + DEBTutil.printf(Integer.toString(i+1), "4") +
        					DEBTutil.printf(Integer.toString(2), "3") + 
        					DEBTutil.printf(Integer.toString(br.getSBL1()), "4") + 
        					DEBTutil.printf(Integer.toString(br.getSBL2()), "4"));
    			}
    			// SPA is written only when fewer sgroup atoms matched than were listed, and it
    			// lists the matched ones in sgroup order.
    			if (v.size() < atomList.size()){
    				wstr = "";
    				count = 0;
    				for (int j=0; j<v.size(); j++){
    					int value = getAtomNo((Atom)v.elementAt(j));
		    			if (value != 0){
			    			wstr += DEBTutil.printf(value, "4");}
			    			count++;
			    			if (count == 15){
			    				out.addElement("M  SPA" + DEBTutil.printf(Integer.toString(i+1), "4") + 
			    						DEBTutil.printf(Integer.toString(count), "3") + wstr);
			    				wstr = "";
			    				count = 0;
			    			}
    					}
    				if (count > 0){
        				out.addElement("M  SPA" + DEBTutil.printf(Integer.toString(i+1), "4") +
        						DEBTutil.printf(Integer.toString(count), "3") + wstr);
        			}
    			}
    			// Two SDI lines per bracket, one for each bracket side (1 and 2), each from point
    			// 1 to point 4 of that side, converted back to internal units. ox is always 1. In
    			// undo mode oy is -1, so the y values are written negated; otherwise both branches
    			// produce the same numbers.
    			double ox = 1, oy = 1;
    			if (modeUndo){
    				oy = -1;
    	    		out.addElement("M  SDI" + DEBTutil.printf(Integer.toString(i+1), "4") + "  4" +
    	    				DEBTutil.printf(ox * internalX(br.DX(dispscale, 1, 1)), "5.4"	) +
    	    				DEBTutil.printf(oy * internalY(br.DY(dispscale, 1, 1)), "5.4"	) + 
    	    				DEBTutil.printf(ox * internalX(br.DX(dispscale, 1, 4)), "5.4"	) +
    	    				DEBTutil.printf(oy * internalY(br.DY(dispscale, 1, 4)), "5.4"	));
    	    		out.addElement("M  SDI" + DEBTutil.printf(Integer.toString(i+1), "4") + "  4" +
    	    				DEBTutil.printf(ox * internalX(br.DX(dispscale, 2, 1)), "5.4"	) +
    	    				DEBTutil.printf(oy * internalY(br.DY(dispscale, 2, 1)), "5.4"	) + 
    	    				DEBTutil.printf(ox * internalX(br.DX(dispscale, 2, 4)), "5.4"	) +
    	    				DEBTutil.printf(oy * internalY(br.DY(dispscale, 2, 4)), "5.4"	));
    			} else {
    				int lowerSide, upperSide;
    				lowerSide = 1;
    				upperSide = 4;
    	    		out.addElement("M  SDI" + DEBTutil.printf(Integer.toString(i+1), "4") + "  4" +
    	    				DEBTutil.printf(ox * internalX(br.DX(dispscale, 1, lowerSide)), "5.4"	) +
    	    				DEBTutil.printf(oy * internalY(br.DY(dispscale, 1, lowerSide)), "5.4"	) + 
    	    				DEBTutil.printf(ox * internalX(br.DX(dispscale, 1, upperSide)), "5.4"	) +
    	    				DEBTutil.printf(oy * internalY(br.DY(dispscale, 1, upperSide)), "5.4"	));
    				lowerSide = 1;
    				upperSide = 4;
        			out.addElement("M  SDI" + DEBTutil.printf(Integer.toString(i+1), "4") + "  4" +
        					DEBTutil.printf(ox * internalX(br.DX(dispscale, 2, lowerSide)), "5.4"	) +
        					DEBTutil.printf(oy * internalY(br.DY(dispscale, 2, lowerSide)), "5.4"	) + 
        					DEBTutil.printf(ox * internalX(br.DX(dispscale, 2, upperSide)), "5.4"	) +
        					DEBTutil.printf(oy * internalY(br.DY(dispscale, 2, upperSide)), "5.4"	));
    			}
        	// SMT carries the label, which is skipped when empty or for MON brackets. getLabel
        	// must not return null.
        	wstr = br.getLabel();
        	if (wstr.length() > 0 && !"MON".equals(br.getType())){
        		out.addElement("M  SMT" + DEBTutil.printf(Integer.toString(i+1), "4") + " " + wstr);
        	}
    		}
		}
	}
	
	public void calcImplicitHydrogen(){
		for (int i=0; i<atoms.size(); i++){
			Atom atom = (Atom)atoms.elementAt(i);
			atom.calcImplicitHydrogen();
		}
	}

	public void decisideHydrogenDraw(){
		for (int i=0; i<atoms.size(); i++){
			Atom atom = (Atom)atoms.elementAt(i);
			atom.decisideHydrogenDraw();
		}
	}

	/**
	 * Returns a new molecule and leaves both inputs unchanged. This molecule's atoms are copied
	 * first, so each bond can be rebuilt through the same atom numbers. srcmol's atoms are shifted
	 * by the origin difference divided by scale, and its bond numbers are offset by numa. With
	 * this origin (100,200), src origin (130,180) and scale 10, the difference is (30,20), so src
	 * atoms move by +3.0 in x and +2.0 in y. A bond that cannot be built is printed and skipped.
	 */
	public Molecule mergeMol(Molecule srcmol, double scale){
		Molecule mol = new Molecule();
		Atom atom0, atom;
		Bond bond0, bond;
		int a1, a2, numa=0;

		mol.set0point(get0point());
		for (int i=0; i<atoms.size(); i++){
			atom0 = (Atom)atoms.elementAt(i);
			atom = new Atom(mol, atom0.x, atom0.y, atom0.z, atom0.getLabel(),  
			atom0.getCharge(), atom0.getIsotope(), atom0.getChiral());
			atom.col = atom0.col;
			mol.addAtom(atom);
		}
		numa = atoms.size();
		for (int i=0; i<bonds.size(); i++){
			bond0 = (Bond)bonds.elementAt(i);
			atom = bond0.getAtom1();
			a1 = getAtomNo(atom);
			atom = bond0.getAtom2();
			a2 = getAtomNo(atom);
			try {
				bond = new Bond(mol, mol.getAtom(a1),  mol.getAtom(a2), 
								bond0.getOrder(), bond0.getStereo(),
								bond0.getOrientation());
				bond.col = bond0.col;
				mol.addBond(bond);
			} catch (IllegalFormatException e) {
				System.out.println(e);
			}
		}
		if (srcmol != null){
			Dimension d2 = srcmol.get0point();
			Dimension diff = new Dimension(d2.width - displayX,
									displayY - d2.height);
			for (int i=0; i<srcmol.atoms.size(); i++){
				atom0 = (Atom)srcmol.atoms.elementAt(i);
				atom = new Atom(mol, atom0.x + diff.width/scale,
								atom0.y + diff.height/scale, atom0.z, atom0.getLabel(),  
								atom0.getCharge(), atom0.getIsotope(), atom0.getChiral());
				atom.col = atom0.col;
				mol.addAtom(atom);
			}
			for (int i=0; i<srcmol.bonds.size(); i++){
				bond0 = (Bond)srcmol.bonds.elementAt(i);
				atom = bond0.getAtom1();
				a1 = srcmol.getAtomNo(atom) + numa;
				atom = bond0.getAtom2();
				a2 = srcmol.getAtomNo(atom) + numa;
				try {
					bond = new Bond(mol, mol.getAtom(a1),  mol.getAtom(a2), 
									bond0.getOrder(), bond0.getStereo(),
									bond0.getOrientation());
					bond.col = bond0.col;
					mol.addBond(bond);
				} catch (IllegalFormatException e) {
					System.out.println(e);
				}
			}
			return mol;
		}
		return mol;
	}

	/**
	 * Same as the full form with change_flag true, so an existing bond between the two atoms is
	 * modified.
	 */
	public void combineMol(Atom atom1, Molecule srcmol, 
			Atom atom2, int order, int stereo, double scale){
		combineMol(atom1, srcmol, atom2, order, stereo, scale, true);
	}

	public void combineMol(Atom atom1, Molecule srcmol, 
							Atom atom2, int order, int stereo, double scale,
							boolean change_flag){
		Atom atom;
		Bond bond = null;

		// Both atoms are already in this molecule. An existing bond between them is modified, or
		// left alone when change_flag is false; otherwise a new bond is added.
		if (this == srcmol){
			boolean change = false;
			for (int i=0; i<atom1.numBond(); i++){
				bond = atom1.getBond(i);
				if (bond.pairAtom(atom1) == atom2){
					change = true;
					break;
				}
			}
			if (change){
				if (!change_flag) return;
				// Orders -1, 0, 2, 3 and 4 are written directly, and any other value leaves the
				// bond unchanged. For order 1, repeated drawing goes single to double to triple,
				// and any other current order becomes single with the given stereo.
				switch (order){
				case -1:
					bond.setOrder(order);
					break;
				case 0:
					bond.setOrder(order);
					break;
				case 1:
					// a single bond drawn over an existing bond raises its order
					switch (bond.getOrder()){
					case 1:
						bond.setOrder(2);
						break;
					case 2:
						bond.setOrder(3);
						break;
					default:
						bond.setOrder(order);
						bond.setStereo(stereo);
					}
					break;
				case 2:
					bond.setOrder(order);
					break;
				case 3:
					bond.setOrder(order);
					break;
				case 4:
					bond.setOrder(order);
					break;
				}
			} else {
				try {
					addBond(new Bond(this, atom1, atom2, order, stereo, 0));
				} catch (IllegalFormatException e) {
					System.out.println(e);
				}
			}
			return;
		}
		// Shifts srcmol by the pixel difference between the two origins, so its atoms land at the
		// same screen places under this molecule's origin.
		srcmol.moveInternal(srcmol.displayX - displayX, 
							displayY - srcmol.displayY, scale);
		for (int i=0; i<srcmol.atoms.size(); i++){
			atom = (Atom)srcmol.atoms.elementAt(i);
			atom.setMol(this);		
		}
		for (int i=0; i<srcmol.bonds.size(); i++){
			bond = (Bond)srcmol.bonds.elementAt(i);
			bond.setMol(this);		
		}

		// addAll does not check for duplicates. srcmol's own lists still hold the moved atoms and
		// bonds.
		atoms.addAll(srcmol.atoms);
		bonds.addAll(srcmol.bonds);
		try {
			addBond(new Bond(this, atom1, atom2, order, stereo, 0));
		} catch (IllegalFormatException e) {
			System.out.println(e);
		}
		// The absorbed molecule is taken out of the reaction, because its atoms now belong here.
		if (parent instanceof Reaction){
			((Reaction)parent).delObject(srcmol);
		}
	}

	/**
	 * Fuses atom2's molecule into this one wherever atoms coincide on screen. Returns at once
	 * unless atom1 belongs to this molecule.
	 */
	public void combineMol(Atom atom1, Atom atom2, double scale){
		Molecule mol1, mol2, srcmol;
		Atom a1, a2;
		Bond b;
		ArrayList overlapAtoms1, overlapAtoms2;

		if (atom1.getMol() != this) return;
		srcmol = atom2.getMol();
		srcmol.moveInternal(srcmol.displayX - displayX, 
				displayY - srcmol.displayY, scale);

		// Both molecules are rebased to the same scale with origin (0,0), so their values from DX
		// and DY can be compared directly.
		resetOpoint(scale);
		srcmol.resetOpoint(scale);
		mol1 = atom1.getMol();
		mol2 = atom2.getMol();
		overlapAtoms1 = new ArrayList();
		overlapAtoms2 = new ArrayList();
		// Each mol2 atom within 3 pixels on both axes of a mol1 atom is paired with it. Any other
		// atom is moved into mol1 for now.
		for (int i=0; i<mol2.getAtomNum(); i++){
			a2 = mol2.getAtom(i+1);
			a1 = mol1.nearAtom(a2.DX(scale), a2.DY(scale), scale, 3);
			if (a1 != null){
				overlapAtoms1.add(a1);
				overlapAtoms2.add(a2);
			} else {
				a2.setMol(mol1);
				mol1.addAtom(a2);
			}
		}

		// With no overlap, the moved atoms are handed back to mol2 and the molecules stay
		// separate.
		if (overlapAtoms1.size() < 1){
			for (int i=0; i<mol2.getAtomNum(); i++){
				a2 = mol2.getAtom(i+1);
				a2.setMol(mol2);
				mol1.atoms.removeElement(a2);
			}
			return;
		}
		// bonds between two overlapping atoms are dropped, the others are reattached to mol1
		for (int i=0; i<mol2.getBondNum(); i++){
			b = mol2.getBond(i+1);
			if (overlapAtoms2.contains(b.getAtom1()) && overlapAtoms2.contains(b.getAtom2())){
				b.getAtom1().breakBond(b);
				b.getAtom2().breakBond(b);
				mol2.deleteBond(b);
				// deleteBond removed b from mol2's list, moving the next bond into slot i, so i is
				// stepped back to visit it.
				i--;
				b.breakBond();
			} else {
				b.setMol(mol1);
				// A bond with one overlapping end is re-pointed from the mol2 atom to its mol1
				// partner, which then records the bond.
				if (overlapAtoms2.contains(b.getAtom1()) || overlapAtoms2.contains(b.getAtom2())){
					for (int j=0; j<overlapAtoms2.size(); j++){
						a1 = (Atom)overlapAtoms1.get(j);
						a2 = (Atom)overlapAtoms2.get(j);
						if (a2.equals(b.getAtom1())){
							b.setAtom1(a1);
							b.setMol(mol1);
							a1.makeBond(b);
						} else if (a2.equals(b.getAtom2())){
							b.setAtom2(a1);
							b.setMol(mol1);
							a1.makeBond(b);
						}
					}
				}
				mol1.addBond(b);
			}
		}
		if (parent instanceof Reaction){
			((Reaction)parent).delObject(srcmol);
		}
	}

	/**
	 * Gives only the atom and bond counts, for example "atoms = 6 : bonds = 6".
	 */
	@Override
	public String toString(){
		return "atoms = " + atoms.size() + " : bonds = " + bonds.size();
	}

	/**
	 * Removes every bond that touches atom, scanning backwards so removals do not skip entries. A
	 * neighbour left with no bonds is removed too, but only when it is carbon, so a lone
	 * heteroatom stays.
	 */
	public void deleteAtom(Atom atom){
		Bond bond;
		for (int i=bonds.size()-1; i>=0; i--){
			bond = (Bond)bonds.elementAt(i);
			if (bond.hasAtom(atom)){
				bonds.removeElementAt(i);
				Atom atom2 = bond.pairAtom(atom);
				atom2.breakBond(bond);
				if (atom2.numBond() == 0 && isCarbon(atom2)){
					atoms.removeElement(atom2);
				}
			}
		}
		atoms.removeElement(atom);
	}
	/**
	 * An empty label counts as carbon, as does "C".
	 */
	private boolean isCarbon(Atom atom){
		if (atom.getLabel().length()==0){
			return true;
		}
		if (atom.getLabel().equals("C")){
			return true;
		}
		return false;
	}

	/**
	 * Unlike deleteAtom, this removes any end atom left with no bonds, whatever its element.
	 */
	public void deleteBond(Bond bond){
		Atom atom1 = bond.getAtom1();
		Atom atom2 = bond.getAtom2();
		atom1.breakBond(bond);
		atom2.breakBond(bond);
		if (atom1.numBond() == 0){
			atoms.removeElement(atom1);
		}
		if (atom2.numBond() == 0){
			atoms.removeElement(atom2);
		}
		bonds.removeElement(bond);
	}

	public void moveInternal(int dx, int dy, double scale){
		for (int i=0; i<atoms.size(); i++){
			((Atom) atoms.elementAt(i)).moveInternal(dx, dy, scale);
		}
	}

	/**
	 * Multiplies by scale instead of dividing, so scale here is internal units per pixel. With
	 * displayX 100, x 130 and scale 0.1, v.x is 3.0.
	 */
	public Vector2D convertInternal(int x, int y, double scale){
		Vector2D v = new Vector2D();
		v.x = (x - displayX) * scale;
		v.y = (displayY - y) * scale;
		return v;
	}

	public Vector2D convertInternal(Dimension d, double scale){
		return convertInternal(d.width, d.height, scale);
	}

	/**
	 * Reorders axes so the largest extent goes to x and the next largest to y. Each branch is a
	 * cyclic swap of axes or a quarter turn with one sign change, so handedness is kept. For
	 * example, extents x 1, y 5, z 2 become x 5, y 2, z 1. The comparisons are strict, so tied
	 * extents fall through to later branches. Needs at least one atom.
	 */
	public void autoRotate(){
		double[] range = moleculeRange();
		double xdiff = range[3] - range[0];
		double ydiff = range[4] - range[1];
		double zdiff = range[5] - range[2];
		double tmp;

		if (xdiff>ydiff && xdiff>zdiff){
			if (ydiff>zdiff){
				return;
			} else {
				for (int i=1; i<=atoms.size(); i++){
					tmp = getAtom(i).y;
					getAtom(i).y = getAtom(i).z;
					getAtom(i).z = -tmp;
				}
				return;
			}
		}
		if (ydiff>xdiff && ydiff>zdiff){
			if (xdiff>zdiff){
				for (int i=1; i<=atoms.size(); i++){
					tmp = getAtom(i).x;
					getAtom(i).x = getAtom(i).y;
					getAtom(i).y = -tmp;
				}
			} else {
				for (int i=1; i<=atoms.size(); i++){
					tmp = getAtom(i).x;
					getAtom(i).x = getAtom(i).y;
					getAtom(i).y = getAtom(i).z;
					getAtom(i).z = tmp;
				}
			}
			return;
		}
		if (xdiff>ydiff){
			for (int i=1; i<=atoms.size(); i++){
				tmp = getAtom(i).x;
				getAtom(i).x = getAtom(i).z;
				getAtom(i).z = getAtom(i).y;
				getAtom(i).y = tmp;
			}
			return;
		}
		for (int i=1; i<=atoms.size(); i++){
			tmp = getAtom(i).x;
			getAtom(i).x = getAtom(i).z;
			getAtom(i).z = -tmp;
		}
		return;
	}

	/**
	 * Splits the molecule into its connected fragments. An empty molecule is removed from its
	 * Reaction and false is returned. Fragment 1 stays here, and each other fragment moves to a
	 * new molecule added to the parent under the same category. For example, with A-B bonded and C
	 * alone, atomflag becomes [_,1,1,2] and C moves out.
	 */
	public boolean refine(){
		int count;
		int start;

		count = 0;
		start = 1;
		if (atoms.size() == 0) {
			((Reaction)parent).delObject(this);
			return false;
		}
		atomflag = new int[atoms.size()+1];
		for (int i=0; i<=atoms.size(); i++){
			atomflag[i] = 0;
		}
		bondflag = new int[bonds.size()+1];
		for (int i=0; i<=bonds.size(); i++){
			bondflag[i] = 0;
		}
		// Flood fill: each pass labels everything reachable from the lowest unlabelled atom with
		// the next fragment number, until no atom has 0 left.
		while(start > 0){
			count++;
			atomflag[start] = count;
			searchConnection(start, count);
			start = 0;
			for (int i=1; i<=atoms.size(); i++){
				if(atomflag[i]==0){
					start = i;
					break;
				}
			}
		}
		// Read before new molecules are added, so each fragment keeps this molecule's category.
		int category = ((Reaction)parent).getCategory(((Reaction)parent).getObjectNo(this));
		for (int i=2; i<=count; i++){
			Molecule newmol = new Molecule();
			newmol.set0point(get0point());
			newmol.setParent(getParent());
			for (int j=1; j<=atoms.size(); j++){
				if (atomflag[j] != i) continue;
				newmol.addAtom(getAtom(j));
				getAtom(j).setMol(newmol);
			}
			for (int j=1; j<=bonds.size(); j++){
				if (bondflag[j] != i) continue;
				newmol.addBond(getBond(j));
				getBond(j).setMol(newmol);
			}
			// Each new fragment gets the complete bracket list, not only the brackets touching its
			// atoms.
			newmol.brackets.clear();
			for (int j=0; j<brackets.size(); j++){
    			newmol.brackets.addElement(getBracket(j+1));
			}
			if (parent instanceof Reaction){
				((Reaction)parent).addObject(newmol, category);
			}
		}
		// Walks backwards so getBond(i) and getAtom(i) still match the flag slots while entries
		// are being removed.
		for (int i=bonds.size(); i>0; i--){
			if (bondflag[i] != 1){
				bonds.removeElement(getBond(i));
			}
		}
		for (int i=atoms.size(); i>0; i--){
			if (atomflag[i] != 1){
				atoms.removeElement(getAtom(i));
			}
		}
		if (brackets != null){
			for (int i=0; i>brackets.size(); i++){
				Bracket br = (Bracket)getBracket(i);
				((Reaction)parent).addBracket(br);
			}
		}
		// Ring flags and double-bond orientations are recomputed for the atoms and bonds that
		// remain.
		setDBond();
		return true;
	}
	
	/**
	 * Scales atoms and brackets so that the mean bond length matches the preferred coordinate length.
	 */
	void fixLength() {
		// Falls back to 1.4 when the preference is not a valid number.
		double standard = 1.4;
		try {
			Double d = new Double(DEBT.pref.get("COORDINATE_LENGTH") );
			standard = d.doubleValue();
		} catch (NumberFormatException e) {
			// do nothing
		}
		// A is the mean bond length, B the mean of squared lengths, and V = B - A*A their
		// variance.
		double[] lengthList = new double[bonds.size()];
		double A = 0.;
		double B = 0.;
		
		for (int i=0; i<bonds.size(); i++) {
			Bond bond = (Bond)getBond(i+1);
			lengthList[i] = VecMath2D.length( 
					VecMath2D.subtract(bond.getAtom1().getInCoordinate(),
							bond.getAtom2().getInCoordinate()
					)
				);
			A += lengthList[i];
			B += lengthList[i]*lengthList[i];
		}
		A = A/(double)bonds.size();
		B = B/(double)bonds.size();
		double V = B - A*A;
		
		double sum = 0.;
		double scale = 1.0;
		int count = 0;
		for (int i=0; i<lengthList.length; i++) {
			sum += lengthList[i];
			count++;
		}
		
		// Scales only when lengths are nearly uniform (V at most 0.1). The factor is standard
		// divided by the mean length. Lengths 2.0, 2.0 and 2.2 give V about 0.009 and a factor of
		// 1.4/2.067, about 0.677. With no bonds A and V are NaN, but sum is 0, so the factor stays
		// 1.
		if (sum == 0. || V > 0.1) scale = 1.0;
		else scale = (standard/sum) * (double)count ;
		
		for (int i=1; i<=atoms.size(); i++){
			Atom atom = (Atom)getAtom(i);
			atom.zoom(scale);
		}
		for (int i=0; i<brackets.size(); i++){
			Bracket b = (Bracket)brackets.elementAt(i);
			b.zoom(scale);
		}
		return;
	}
	/**
	 * Decides on which side of bond its neighbours lie. side1 and side2 use 1 for the non-positive
	 * side, 2 for the positive side, and 3 for both. The direction is reversed for the second atom
	 * and the bit mapping is swapped, so both use the same frame. The result is true if either
	 * value is 1 and false if either is 2; the later test wins, so side1 1 with side2 2 gives
	 * false. With neither, it is true.
	 */
	public static boolean whichSide(Bond bond) {
		Vector2D v1, v2;
		Atom atom1, atom2, atom3;
		Bond bond2;
		int num1, num2;
		int side1, side2;
		
		boolean rc = true;
		atom1 = bond.getAtom1();
		atom2 = bond.getAtom2();
		num1 = atom1.numBond();
		num2 = atom2.numBond();
		side1 = side2 = 0;
		
		v1 = new Vector2D(atom2.x-atom1.x, atom2.y-atom1.y);
		for (int i=0; i<num1; i++){
			bond2 = atom1.getBond(i);
			if (bond2 == bond) continue;
			atom3 = bond2.pairAtom(atom1);
			v2 = new Vector2D(atom3.x-atom1.x, atom3.y-atom1.y);
			double ang = VecMath2D.angle(v1, v2);
			// Neighbours nearly in line with the bond carry no side information and are skipped.
			if (Math.abs(ang)<1 || Math.abs(ang)>179) continue;
			if (ang > 0){
				if (side1 == 0 || side1 == 1){
					side1 += 2;
				}
			} else {
				if (side1 == 0 || side1 == 2){
					side1++;
				}
			}
		}
		v1 = new Vector2D(atom1.x-atom2.x, atom1.y-atom2.y);
		for (int j=0; j<num2; j++){
			bond2 = atom2.getBond(j);
			if (bond2 == bond) continue;
			atom3 = bond2.pairAtom(atom2);
			v2 = new Vector2D(atom3.x-atom2.x, atom3.y-atom2.y);
			double ang = VecMath2D.angle(v1, v2);
			if (Math.abs(ang)<1 || Math.abs(ang)>179) continue;
			if (ang > 0){
				if (side2 == 0 || side2 == 2){
					side2++;
				}
			} else {
				if (side2 == 0 || side2 == 1){
					side2 += 2;
				}
			}
		}
		if (side1 == 1 || side2 == 1){
			rc = true;
		}
		if (side1 == 2 || side2 == 2){
			rc = false;
		}
		return rc;
	}
	
	/**
	 * Recomputes sp3 flags and picks a drawing orientation for each double or order-4 bond whose
	 * orientation is below 10. Orientations of 10 or more are left as they are.
	 */
	public void setDBond(){
		int side1, side2, num1, num2;
		Vector2D v1, v2;
		Atom atom1, atom2, atom3;
		Bond bond, bond2;
		
		if (!isLockOfCheckRing()){
			checkRing();	
		}
		// Every atom starts as sp3 and loses it if it has any bond of order 2, 3 or 4.
		for (int i=1; i<=atoms.size(); i++){
			getAtom(i).setsp3(true);
		}
		for (int i=1; i<=bonds.size(); i++){
			bond = getBond(i);
			if (bond.getOrder() == 2 ||
			    bond.getOrder() == 3 ||
			    bond.getOrder() == 4){
				bond.getAtom1().setsp3(false);   
				bond.getAtom2().setsp3(false);   
			}
		}
		for (int i=1; i<=bonds.size(); i++){
			bond = getBond(i);
			if (bond.getOrder() == 2 || bond.getOrder() == 4){
				if (bond.getOrientation()<10){
					atom1 = bond.getAtom1();
					atom2 = bond.getAtom2();
					side1 = side2 = 0;
					num1 = atom1.numBond();
					num2 = atom2.numBond();
					// A double bond with a terminal atom gets orientation 2 without looking at
					// sides.
					if (num1 == 1 || num2 == 1){
						bond.setOrientation(2);
						continue;
					}
					// For ring bonds only ring neighbours are counted, so substituents do not pull
					// the orientation off the ring.
					if (bond.isInRing()){
						v1 = new Vector2D(atom2.x-atom1.x, atom2.y-atom1.y);
						for (int j=0; j<num1; j++){
							bond2 = atom1.getBond(j);
							if (bond2 == bond || !bond2.isInRing()) continue;
							atom3 = bond2.pairAtom(atom1);
							v2 = new Vector2D(atom3.x-atom1.x, atom3.y-atom1.y);
							if (VecMath2D.angle(v1, v2)>0){
								if (side1 == 0 || side1 == 1){
									side1 += 2;
								}
							} else {
								if (side1 == 0 || side1 == 2){
									side1++;
								}
							}
						}
						v1 = new Vector2D(atom1.x-atom2.x, atom1.y-atom2.y);
						for (int j=0; j<num2; j++){
							bond2 = atom2.getBond(j);
							if (bond2 == bond || !bond2.isInRing()) continue;
							atom3 = bond2.pairAtom(atom2);
							v2 = new Vector2D(atom3.x-atom2.x, atom3.y-atom2.y);
							if (VecMath2D.angle(v1, v2)>0){
								if (side2 == 0 || side2 == 2){
									side2++;
								}
							} else {
								if (side2 == 0 || side2 == 1){
									side2 += 2;
								}
							}
						}
						// side1 & side2 keeps the sides shared by both ends. Only a shared side of
						// exactly 2 gives orientation 3, for example side1 2 and side2 3. Every
						// other case gives 1, for example side1 1 and side2 2 give 0.
						switch(side1 & side2){
						case 0:
							bond.setOrientation(1);
							break;
						case 1:
							bond.setOrientation(1);
							break;
						case 2:
							bond.setOrientation(3);
							break;
						case 3:
							bond.setOrientation(1);
							break;
						default:
							break;
						}
						continue;
					}
					// Non-ring case: the same side test, counting every neighbour.
					v1 = new Vector2D(atom2.x-atom1.x, atom2.y-atom1.y);
					for (int j=0; j<num1; j++){
						bond2 = atom1.getBond(j);
						if (bond2 == bond) continue;
						atom3 = bond2.pairAtom(atom1);
						v2 = new Vector2D(atom3.x-atom1.x, atom3.y-atom1.y);
						if (VecMath2D.angle(v1, v2)>0){
							if (side1 == 0 || side1 == 1){
								side1 += 2;
							}
						} else {
							if (side1 == 0 || side1 == 2){
								side1++;
							}
						}
					}
					v1 = new Vector2D(atom1.x-atom2.x, atom1.y-atom2.y);
					for (int j=0; j<num2; j++){
						bond2 = atom2.getBond(j);
						if (bond2 == bond) continue;
						atom3 = bond2.pairAtom(atom2);
						v2 = new Vector2D(atom3.x-atom2.x, atom3.y-atom2.y);
						if (VecMath2D.angle(v1, v2)>0){
							if (side2 == 0 || side2 == 2){
								side2++;
							}
						} else {
							if (side2 == 0 || side2 == 1){
								side2 += 2;
							}
						}
					}
					switch(side1 & side2){
					case 0:
						bond.setOrientation(1);
						break;
					case 1:
						bond.setOrientation(1);
						break;
					case 2:
						bond.setOrientation(3);
						break;
					case 3:
						bond.setOrientation(1);
						break;
					default:
						break;
					}
				}
			}
		}
	}

	/**
	 * Until unlockOfCheckRing is called, setDBond keeps the current ring flags on the bonds.
	 */
	public void lockOfCheckRing(){
		setLockOfCheckRing(true);
	}

	public void unlockOfCheckRing(){
		setLockOfCheckRing(false);
	}

	private void setLockOfCheckRing(boolean state){
		lockOfCheckRing = state;
	}
 
	private boolean isLockOfCheckRing(){
		return lockOfCheckRing;
	}

	/**
	 * Marks ring bonds through setInRing(true); it never clears an existing flag. Bonds at a
	 * one-bond atom are ruled out first. Then each remaining bond that is not yet in a ring gets
	 * one depth-limited ring search.
	 */
	private void checkRing(){
		int no;

		no = -1;
		workflag = new int[bonds.size()+1];
		bondflag = new int[bonds.size()+1];
		for (int i=0; i<=bonds.size(); i++){
			bondflag[i] = 1;
		}
		for (int i=1; i<=bonds.size(); i++){
			if (bondflag[i] == 1){
				terminalCheck(i);
			}
		}
		// The loop keeps overwriting no, so the highest-numbered candidate is picked.
		for (int i=1; i<=bonds.size(); i++){
			if (bondflag[i] == 1){
				if (!getBond(i).isInRing()){					
					no = i;
				}
			}
		}
		// Each pass either puts bond no in a ring or sets bondflag[no] to 0, so the candidate set
		// shrinks and the loop ends.
		while(no > 0){
			for (int i=1; i<=bonds.size(); i++){
				workflag[i] = 0;
			}
			workflag[no] = 1;
			if (!serchRing(getBond(no).getAtom1(), getBond(no).getAtom2(), 2)){
				bondflag[no] = 0;
				terminalCheck(no);
			}
			no = -1;
			for (int i=1; i<=bonds.size(); i++){
				if (bondflag[i] == 1){
					if (!getBond(i).isInRing()){					
						no = i;
					}
				}
			}
		}
	}

	/**
	 * Depth-first search for a path from nowAtom back to startAtom over candidate bonds not
	 * already on the path. workflag holds the depth and is reset to 0 on backtrack. The path can
	 * grow to 7 bonds, so the rings found have at most 8 bonds, for example 6 for a benzene ring.
	 */
	private boolean serchRing(Atom startAtom, Atom nowAtom, int gen){
		if (gen > 8) return false;
		for (int i=1; i<=bonds.size(); i++){
			if (bondflag[i] != 0 && workflag[i] == 0){
				if (getBond(i).hasAtom(nowAtom)){
					// On closing, the path bonds are flagged as in a ring. The closing bond has
					// workflag 0 and is not flagged, so it stays a candidate and gets its own
					// search in a later pass.
					if (getBond(i).hasAtom(startAtom)){
						for (int j=1; j<=bonds.size(); j++){
							if (workflag[j] != 0){
								getBond(j).setInRing(true);
							}
						}
						return true;
					} else {
						workflag[i] = gen;
						if (serchRing(startAtom, getBond(i).pairAtom(nowAtom), gen+1))
							return true;
						else
						workflag[i] = 0;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Rules out bond no when either end has only this bond. When the other end has exactly two
	 * bonds, its other bond is checked the same way if still a candidate; that bond is ruled out
	 * only if one of its own ends has a single bond.
	 */
	private void terminalCheck(int no){
		int num1, num2;
		Atom atom1, atom2;
		Bond b;

		num2 = 0;
		num1 = 0;
		b = getBond(no);
		atom1 = b.getAtom1();
		atom2 = b.getAtom2();
		num1 = atom1.numBond();
		num2 = atom2.numBond();
		if (num1 == 1 && num2 == 1){
			bondflag[no] = 0;
			return;
		}
		if (num1 == 1){
			bondflag[no] = 0;
			if (num2 == 2){
				if ((atom2.getBond(0)).pairAtom(atom2) == atom1){
					if (bondflag[getBondNo(atom2.getBond(1))] == 1)
						terminalCheck(getBondNo(atom2.getBond(1)));
				} else {
					if (bondflag[getBondNo(atom2.getBond(0))] == 1)
						terminalCheck(getBondNo(atom2.getBond(0)));					
				}
			}
		}
		if (num2 == 1){
			bondflag[no] = 0;
			if (num1 == 2){
				if ((atom1.getBond(0)).pairAtom(atom1) == atom2){
					if (bondflag[getBondNo(atom1.getBond(1))] == 1)
						terminalCheck(getBondNo(atom1.getBond(1)));
				} else {
					if (bondflag[getBondNo(atom1.getBond(0))] == 1)
						terminalCheck(getBondNo(atom1.getBond(0)));					
				}
			}
		}
	}

	/**
	 * Recursive depth-first fill. Every bond of atom no gets fragment g, and each unlabelled
	 * neighbour is labelled and visited. atomflag and bondflag must already have room for every
	 * atom and bond number.
	 */
	private void searchConnection(int no, int g){
		Atom a;
		Bond b;
		
		a = getAtom(no);
		int num = a.numBond();
		for (int i=0; i<num; i++){
			b = a.getBond(i);
			bondflag[getBondNo(b)] = g;
			int pairno = getAtomNo(b.pairAtom(a));
			if (atomflag[pairno] == 0){
				atomflag[pairno] = g;
				searchConnection(pairno, g);
			}
		}
	}

	/**
	 * Multiplies every coordinate by scale/mean, where mean comes from DEBTutil.availableMean over
	 * bond lengths. For example, mean 2.0 and scale 1.5 give a factor of 0.75. Nothing changes
	 * when mean is 0.
	 */
	public void rescale(double scale){
		double mean;
		Bond bond;
		Atom atom;
		Vector v;
		
		v = new Vector();
		for (int i=1; i<=bonds.size(); i++){
			bond = getBond(i);
			v.addElement(new Double(bond.length()));
		}
		mean = DEBTutil.availableMean(v);
		if (mean == 0) return;
		for (int i=1; i<=atoms.size(); i++){
			atom = getAtom(i);
			atom.x = atom.x * (scale / mean);
			atom.y = atom.y * (scale / mean);
			atom.z = atom.z * (scale / mean);
		}
	}
		
	/**
	 * Returns the first atom, in number order, whose values from DX and DY are both within
	 * tolerance, not the closest atom. With tolerance 3, an atom at (100,50) matches a query at
	 * (103,47).
	 */
	@Override
	public Atom nearAtom(int dx, int dy, double scale, int tolerance){
		Atom atom = null;
		
		for (int i=1; i<=atoms.size(); i++){
			atom = (Atom)getAtom(i);
			if (Math.abs(atom.DX(scale) - dx) <= tolerance &&
				Math.abs(atom.DY(scale) - dy) <= tolerance){
				return atom;
			}
		}
		return null;
	}
	
	/**
	 * Returns the first bond, in number order, that VecMath2D.isNear accepts for the point.
	 */
	@Override
	public Bond nearBond(int dx, int dy, double scale, int tolerance){
		Bond bond = null;
		Atom atom1, atom2;

		for (int i=1; i<=bonds.size(); i++){
			bond = (Bond)getBond(i);
			atom1 = bond.getAtom1();
			atom2 = bond.getAtom2(); 
			if (VecMath2D.isNear(atom1.DX(scale), atom1.DY(scale), atom2.DX(scale), atom2.DY(scale), dx, dy, tolerance)){
				return bond;
			}	
		}	
		return null;
	}

	/**
	 * Returns {minx, miny, minz, maxx, maxy, maxz} of the internal coordinates. Needs at least one
	 * atom.
	 */
	public double[] moleculeRange(){
		double[] range = new double[6];

		range[0] = getAtom(1).x;	//minx
		range[1] = getAtom(1).y;	//miny
		range[2] = getAtom(1).z;	//minz
		range[3] = getAtom(1).x;	//maxx
		range[4] = getAtom(1).y;	//maxy
		range[5] = getAtom(1).z;	//maxz
		
		for (int i=2; i<=atoms.size(); i++){
			if (range[0] > getAtom(i).x) range[0] = getAtom(i).x;
			if (range[1] > getAtom(i).y) range[1] = getAtom(i).y;
			if (range[2] > getAtom(i).z) range[2] = getAtom(i).z;
			if (range[3] < getAtom(i).x) range[3] = getAtom(i).x;
			if (range[4] < getAtom(i).y) range[4] = getAtom(i).y;
			if (range[5] < getAtom(i).z) range[5] = getAtom(i).z;
		}
		return range;
	}

	/**
	 * Returns {minx, miny, maxx, maxy} of the values from DX and DY, or all zeros for an empty
	 * molecule.
	 */
	public int[] moleculeRange(double scale){
		int[] range = new int[4];

		if (getAtomNum() > 0){
			range[0] = getAtom(1).DX(scale);	//minx
			range[1] = getAtom(1).DY(scale);	//miny
			range[2] = getAtom(1).DX(scale);	//maxx
			range[3] = getAtom(1).DY(scale);	//maxy
		
			for (int i=2; i<=getAtomNum(); i++){
				if (range[0] > getAtom(i).DX(scale)) range[0] = getAtom(i).DX(scale);
				if (range[1] > getAtom(i).DY(scale)) range[1] = getAtom(i).DY(scale);
				if (range[2] < getAtom(i).DX(scale)) range[2] = getAtom(i).DX(scale);
				if (range[3] < getAtom(i).DY(scale)) range[3] = getAtom(i).DY(scale);
			}
			return range;
		} else {
			return range;
		}
	}

	/**
	 * Box around one atom, widened by half its label size. Empty and "C" labels take no space. The
	 * height is the font height minus 2. For example, "OH" 14 wide with font height 12, at
	 * (50,30), gives [43,25,57,35].
	 */
	private int[] moleculeRangeSub(int i, FontMetrics fm, double scale) {
		String l;
		int fHeight = fm.getHeight() - 2;
		Dimension d = null;
		Atom a = getAtom(i);
		int[] range = new int[4];
			
		l = a.getLabel();
		if (l.length()!=0 && !l.equals("C")){
			d = new Dimension(fm.stringWidth(l), fHeight);
		} else {
			d = new Dimension(0,0);
		}
		range[0] = getAtom(i).DX(scale) - d.width/2;	//minx
		range[1] = getAtom(i).DY(scale) - d.height/2;	//miny
		range[2] = getAtom(i).DX(scale) + d.width/2;	//maxx
		range[3] = getAtom(i).DY(scale) + d.height/2;	//maxy
	
		return range;
	}
	
	/**
	 * Union of the per-atom label boxes, or all zeros for an empty molecule.
	 */
	public int[] moleculeRange(FontMetrics fm, double scale){
		int[] range = new int[4];
		int[] unitRange;

		if (getAtomNum() > 0){
			unitRange = moleculeRangeSub(1, fm, scale);
			range[0] = unitRange[0];	//minx
			range[1] = unitRange[1];	//miny
			range[2] = unitRange[2];	//maxx
			range[3] = unitRange[3];	//maxy
		
			for (int i=2; i<=getAtomNum(); i++){
    			unitRange = moleculeRangeSub(i, fm, scale);
    			if (range[0] > unitRange[0]) range[0] = unitRange[0];
    			if (range[1] > unitRange[1]) range[1] = unitRange[1];
    			if (range[2] < unitRange[2]) range[2] = unitRange[2];
    			if (range[3] < unitRange[3]) range[3] = unitRange[3];
			}
			return range;
		} else {
			return range;
		}
	}

	/**
	 * Copies each label into the KEGG atom name, writing "C" for an empty label.
	 */
	public void resetKEGGAtomName(){
		String l;
		Atom a;
		for (int i=1; i<=atoms.size(); i++){
			a = getAtom(i);
			l = a.getLabel();
			if (l.length()==0) l = "C";
			a.setKEGGAtomName(l);
		}		
	}

	/**
	 * Sets the scale.
	 * @param scale
	 */
	public void setScale(double scale){this.scale = scale; this.dispscale = scale;}
	/**
	 * Converts the coordinates of all atoms to the given scale and resets the origin.
	 * @param scale scaling
	 */
	public void resetOpoint(double scale){
		// Each atom takes getCoordinate(scale) divided by scale as its new x and y, for example
		// (150,80) at scale 10 gives 15.0 and 8.0. The origin is then set to (0,0).
		this.setScale(scale);
		for (int j=0; j<getAtomNum(); j++){
			Atom a = this.getAtom(j+1);
			a.setRecalc(true);
			Dimension d = a.getCoordinate(scale);
			a.x = d.width / scale;
			a.y = d.height / scale;
		}
		set0point(new Dimension(0,0));
	}

	public void flipHorizontal(double x1, double x2) {
		for (int i=0; i<getAtomNum(); i++){
			Atom a = this.getAtom(i+1);
			a.flipHorizontal(x1, x2);
		}
	}
	/**
	 * Only selected atoms are mirrored. Selected bonds then have stereo codes 1 and 6 swapped, and
	 * other codes are unchanged. The whole-molecule flips do not touch stereo codes.
	 */
	public void flipHorizontalIfSelected(double x1, double x2) {
		for (int i=0; i<getAtomNum(); i++){
			Atom a = this.getAtom(i+1);
			if (a.isSelect()) {
				a.flipHorizontal(x1, x2);
			}
		}
		flipStereoTypeofBonds();
	}
	public void flipVertical(double y1, double y2) {
		for (int i=0; i<getAtomNum(); i++){
			Atom a = this.getAtom(i+1);
			a.flipVertical(y1, y2);
		}
	}
	public void flipVerticalIfSelected(double y1, double y2) {
		for (int i=0; i<getAtomNum(); i++){
			Atom a = this.getAtom(i+1);
			if (a.isSelect()) {
				a.flipVertical(y1, y2);
			}
		}
		flipStereoTypeofBonds();
	}
	private void flipStereoTypeofBonds() {
		for (int i=0; i<getBondNum(); i++) {
			Bond b = (Bond)getBond(i+1);
			if (b.isSelect()) {
				if (b.getStereo() == 1) {
					b.setStereo(6);
				} else if (b.getStereo() == 6) {
					b.setStereo(1);
				}
			}
		}
	}
	public void doFixedLength() {
		fixLength();
	}
	
	/**
	 * Removes the link from both sides: the bracket from this molecule and this molecule from the
	 * bracket.
	 */
	public void removeBracket(Bracket b) {
		brackets.removeElement(b);
		b.removeMol(this);
	}

	/**
	 * Sets the coordinates of bracket n and registers the bonds it crosses.
	 * @param n
	 * @param x1
	 * @param y1
	 * @param x2
	 * @param y2
	 */
	public void setBracketCoordinate(int n, double x1, double y1, double x2, double y2) {
		// An unknown bracket number is ignored. Bonds are tested against the bracket only when its
		// setSDI is above 1.
		Bracket br = getBracket(n);
		if (br != null){
			br.setCoordinate(x1, y1, x2, y2);
			if (br.setSDI > 1){
				confirmeIntersectionOfBondsAndBracketLine(br);
			}
		}
	}	
	/**
	 * @return true if any bond of this molecule crosses the bracket
	 */
	protected boolean confirmeIntersectionOfBondsAndBracketLine(Bracket br){
		// Each crossing bond calls addBracket, which does nothing after the first time because the
		// bracket is already listed. computeParentMol runs whether or not a bond crossed.
		boolean flag, retflag = false;
		for (int i=0; i<getBondNum(); i++){
			Bond bond = (Bond)getBond(i+1);
			flag = br.confirm_Bond(bond);
			if (flag){
				addBracket(br);
				retflag = true;
			}
		}
		br.computeParentMol();
		return retflag;
	}
	/**
	 * Before adding, brackets that Reaction.compareBracket matches with br are removed. The new
	 * bracket is then linked both ways and registered with the parent, which must be a Reaction.
	 */
	public void addBracket(Bracket br){
		if (!brackets.contains(br)){
			for (int i=0; i<brackets.size(); i++){
				Bracket target = (Bracket)brackets.get(i);
				if (Reaction.compareBracket(target, br)){
					removeBracket(target);
				}
			}
			brackets.addElement(br);
			br.addMol(this);
			((Reaction)parent).addBracket(br);
		}
	}
	public boolean hasTheBracket(Bracket bracket) {
		return brackets.contains(bracket); 
	}
	/**
	 * Returns the atoms enclosed by the bracket, or all atoms if no crossing bond is found.
	 * @param br
	 * @return null if the molecule has no atoms, otherwise Vector(Atom)
	 */
	private synchronized Vector getAtomsInBracket(Bracket br){
		// list holds -1 for not reached, 1 for inside and 0 for outside.
		if (getAtomNum() == 0) return null;
		int[] list = new int[getAtomNum()];
		for (int i=0; i<getAtomNum(); i++){
			list[i] = -1;
		}
        // SBL1 and SBL2 take the number of the first crossing bond on each bracket side; the
        // number is 0 when that bond is not in this molecule.
        if (br.bonds1 != null && br.bonds1.size() > 0){
    		Bond bond = (Bond)br.bonds1.elementAt(0);
			br.setSBL1(getBondNo(bond));
        }
        if (br.bonds2 != null && br.bonds2.size() > 0){
    		Bond bond = (Bond)br.bonds2.elementAt(0);
			br.setSBL2(getBondNo(bond));
        }
        Bond bond = null;
        Atom atom = null;
        // The seed is the end of the first crossing bond that the bracket contains, taken from
        // side 1 if present, else side 2.
        if (br.bonds1 != null && br.bonds1.size() > 0){
    		bond = (Bond)br.bonds1.elementAt(0);
    		atom = br.contains(bond.getAtom1()) ? bond.getAtom1() : bond.getAtom2();
        } else if (br.bonds2 != null && br.bonds2.size() > 0){
        	bond = (Bond)br.bonds2.elementAt(0);
        	atom = br.contains(bond.getAtom1()) ? bond.getAtom1() : bond.getAtom2();
        }
        Vector ret = new Vector();
        int i;
        // With no usable seed, every atom counts as inside.
        if (atom == null || getAtomNo(atom)<=0) {
        	for (i=0; i<getAtomNum(); i++){
        		ret.addElement(getAtom(i+1));
        	}
        	return ret;
        }
		// Example: chain A-B-C-D with bracket bonds B-C and C-D and seed C. C is 1, B and D flip
		// to 0, A inherits 0, so only C is returned.
		list[getAtomNo(atom)-1] = 1;
		searchConnection_For_Bracket_Sub(br, atom, list);
		for (i=0; i<getAtomNum(); i++){
			if (list[i] == 1){
				ret.addElement(getAtom(i+1));
			}
		}
		return ret;
	}
	/**
	 * Recursive fill that visits each atom once. A neighbour takes the current atom's state,
	 * flipped when the bond between them is on the bracket.
	 */
	private synchronized void searchConnection_For_Bracket_Sub(Bracket br, Atom atom, int[] list){
		int tmpFlag;
		Bond bond;
		int flag = list[getAtomNo(atom)-1];

		Vector bondsOnBracket = br.getBonds();
		for (int i=0; i<atom.numBond(); i++){
			tmpFlag = flag;
			bond = atom.getBond(i);
			// crossing a bracket bond flips inside/outside
			if (bondsOnBracket.contains(bond)){
				tmpFlag = (tmpFlag==0) ? 1 : 0;
			}
			Atom pairA = bond.pairAtom(atom); 
			// only visit atoms not yet marked
			if (list[getAtomNo(pairA)-1] == -1){
				list[getAtomNo(pairA)-1] = tmpFlag;
				searchConnection_For_Bracket_Sub(br, pairA, list);
			}
		}
	}
	/**
	 * For every bracket, clears SBL1 and SBL2, then recomputes the atom group unless the bracket
	 * covers the whole molecule. In that case the group is kept and both stay 0. This must run
	 * before addBracketStrings, which reads these values.
	 */
	public void setSgroup(){
    	for (int i=0; i<brackets.size(); i++){
    		Bracket br = (Bracket)brackets.elementAt(i);
            br.setSBL1(0);
            br.setSBL2(0);
        	if (!br.isCoveredWholeMol()){
        		br.clearSgroup();
        		Vector sgroup = getAtomsInBracket(br);
        		br.addSgroup(sgroup);
        	}
        	if (parent instanceof Reaction){
        		((Reaction)parent).setAtomsIntoBracketRectangle(br, this);
        	}
    	}
	}
	/**
	 * Returns a first, then every atom reachable from it in depth-first order. Vector.contains
	 * makes this quadratic in the fragment size.
	 */
	Vector getAtomsList(Atom a){
		Vector ret = new Vector();
		ret.addElement(a);
		getAtomsList(a, ret);
		return ret;
	}
	private void getAtomsList(Atom a, Vector v){
		for (int i=0; i<a.numBond(); i++){
			Atom p = a.getBond(i).pairAtom(a); 
			if (!v.contains(p)){
				v.addElement(p);
				getAtomsList(p, v);
			}
		}
	}
}
