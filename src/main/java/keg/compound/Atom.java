/*
 * Represents one atom of a Molecule: its element label, charge, isotope, radical, parity, hydrogen
 * display settings, its list of Bond objects, internal coordinates and a cached screen position.
 * The constructor taking a String reads a fixed-column atom line, and toString(boolean, double)
 * writes a line in the same column layout; toKCFString writes a KCF atom line instead. Screen
 * coordinates are computed lazily: moves, rotations and resizes set recalc, and the next DX, DY or
 * getCoordinate(double) adds the scaled internal coordinates to the molecule's origin. Setters
 * that change what is drawn flag every connected bond for recalculation. calcImplicitHydrogen must
 * run before decisideHydrogenDraw, which reads its result.
 */
package keg.compound;

import java.awt.Color;
import java.awt.Dimension;
import java.util.Vector;

import keg.common.exception.IllegalFormatException;
import keg.common.math.Vector2D;
import keg.common.util.DEBTutil;
import keg.draw.util.PropertiesManager;

public class Atom extends ChemObject {

	/**
	 * Filled once from the raw argument of the first setLabel call and written as the first column
	 * of toKCFString; setKEGGAtomName turns "" into "C".
	 */
	private String KEGGAtomName = "" ;
	
	/*
	 * <h> Definition of parity </h>
	 */
	/** Chiral notice: off */
	public static final int Chiral_None = 0 ;
	/** Chiral notice:rotate right */
	public static final int Chiral_R = 1 ;
	/** Chiral notice:rotate left */
	public static final int Chiral_S = 2 ;
	/** Chiral notice: determining */
	public static final int Chiral_Unknown = 3 ;
	/** Hydrogen draw: Right*/
	public static final int Hydrogen_Right = 1 ;
	/** Hydrogen draw: Below*/
	public static final int Hydrogen_Below = 2 ;
	/** Hydrogen draw: Left*/
	public static final int Hydrogen_Left = 3 ;
	/** Hydrogen draw: Above*/
	public static final int Hydrogen_Above = 4 ;
	/** Hydrogen draw: none*/
	public static final int Hydrogen_None = 0 ;

	/**
	 * Element symbol after PeriodicTable.getName normalisation; setLabel never stores an empty
	 * value because "" is replaced by "C" first.
	 */
	private String label = "C" ;
	private int charge = 0 ;
	/**
	 * Absolute mass number, 0 meaning none; the line parser sets it to the element's
	 * DEBT.periodic_mass entry plus the file's mass difference.
	 */
	private int isotope = 0 ;
	private int chiral = 0 ;
	private int radical = 0 ;
	/**
	 * Holds Bond objects; makeBond adds a bond only if it contains this atom and is not already
	 * listed, so there are no duplicates.
	 */
	private Vector bonds = new Vector() ;
	/** Internal coordinates */
	public double x = 0.0, y = 0.0, z = 0.0 ;
	/**
	 * Owning molecule; recalcCoordinate and toString(true, ...) read its coordinate, so it must be
	 * set before screen positions are asked for.
	 */
	private Molecule mol = null ;
	public int na = 0, nb = 0, nc = 0 ;
	/**
	 * True while displayX and displayY are stale; recalcCoordinate clears it.
	 */
	private boolean recalc = true ;
	private boolean sp3 = true ;
	/** Color of indivisual atom. */
	public Color col = null ;
	public String id = "";

	/**
	 * One shared H atom at the origin with no molecule, so any change made through it is seen by
	 * every user of the constant.
	 */
	public static final Atom ImplicitHydrogen = new Atom(null, 0, 0, 0, "H");

	/**
	 * Result of calcImplicitHydrogen; stays 0 until that method runs.
	 */
	int implicit_hydrogen = 0;
	int hydrogen_count_offset = 0;
	/**
	 * One of the Hydrogen_* constants, chosen by decisideHydrogenDraw or set directly by
	 * setHydrogenDraw.
	 */
	int hydrogen_draw = 0;
	boolean hydrogen_draw_direction_auto = true;
	/**
	 * Starts at -1 and is only stored and returned in this class.
	 */
	int fontsize = -1;

	/**
	 * See the file structure: define blank Atom
	 */
	public Atom() {}

	/**
	 * See the file structure: Atom from Block
	 * @param mol
	 * @param s
	 */
	public Atom(Molecule mol, String s) throws IllegalFormatException {

		int mass_diff = 0;
	    int mass = 0;

		String wstr;

		this.mol = mol ;
		// Coordinates occupy columns 0-10, 10-20 and 20-30; a line shorter than 30 characters
		// throws StringIndexOutOfBoundsException, which this catch does not handle. Later fields
		// are read only when the line is long enough to hold them.
		try {
			wstr = s.substring(0, 10) ;
			x = new Double(wstr.trim()).doubleValue() ;
			wstr = s.substring(10, 20) ;
			y = new Double(wstr.trim()).doubleValue() ;
			wstr = s.substring(20, 30) ;
			z = new Double(wstr.trim()).doubleValue() ;
			// atom label
			if (s.length() > 33)
				wstr = s.substring(31, 34) ;
			else if (s.length() > 31)
				wstr = s.substring(31) ;
			else
				wstr = "" ;
			// setLabel must run before the mass difference is used, because getAtomicNumber looks
			// up the label just stored.
			setLabel(wstr.trim()) ;
			// mass difference （molecul weight from isotope atom）
			if (s.length() > 35) {
				wstr = s.substring(34, 36) ;
				mass_diff = Integer.parseInt(wstr.trim()) ;
				// A difference of 0 leaves isotope at 0, which means no isotope.
				if (mass_diff != 0) isotope = DEBT.periodic_mass[getAtomicNumber()] + mass_diff ;
			}
			// charge
			if (s.length() > 38) {
				wstr = s.substring(36, 39) ;
				int i = Integer.parseInt(wstr.trim()) ;
				// Code 0 means no charge, any other code c gives 4 - c: code 3 gives +1 and code 5
				// gives -1. toString(boolean, double) writes the inverse mapping.
				charge = (i == 0) ? 0 : (4 - i) ;
			}
			// chiral
			if (s.length() > 41) {
				wstr = s.substring(39, 42) ;
				chiral = Integer.parseInt(wstr.trim()) ;
			}
		} catch (NumberFormatException noe) {
			// Prints the raw line to standard output before converting the parse error to
			// IllegalFormatException.
			System.out.println(s);
			throw new IllegalFormatException("Format error in Atom Block.") ;
		}

	}

	/**
	 * Create Atom label "C"
	 * @param mol
	 * @param x
	 * @param y
	 * @param z
	 */
	public Atom(Molecule mol, double x, double y, double z) {
		// setLabel is not called, so label keeps its "C" default and KEGGAtomName stays empty.
		this.mol = mol ;
		this.x = x ;
		this.y = y ;
		this.z = z ;
	}
	
	/**
	 * Create ATOM
	 * @param mol molecule
	 * @param x coordinate
	 * @param y coordinate
	 * @param label atom label
	 */
	public Atom(Molecule mol, double x, double y, double z, String label) {
		this(mol, x, y, z) ;
		setLabel(label) ;
	}
	
	/**
	 * Create ATOM specified coordinate
	 * @param mol molecule
	 * @param x coordinate
	 * @param y coordinate
	 * @param label atom label
	 */
	public Atom(Molecule mol, double x, double y, double z, String label, int charge, int isotope, int chiral) {
		this(mol, x, y, z, label) ;
		
		this.charge = charge ;
		this.isotope = isotope ;
		this.chiral = chiral ;
	}

	/**
	 * Set up atom label
	 * @param label
	 */
	public void setLabel(String label) {
		// Java runs field initialisers such as hydrogen_drawFlag before any constructor body, so
		// setDrawLabel below reads a defined flag even during construction.
		if (label.equals(""))
			label = "C" ;
		this.label = PeriodicTable.getName(label);
		// A lowercase "r" result becomes "R", which setFullLabel and toString(boolean, double)
		// test for.
		this.label = this.label.equals("r") ? "R" : this.label ;
		// Only the first label given sets the KEGG name, and it is the argument as passed, before
		// normalisation.
		if(getKEGGAtomName().equals("")) setKEGGAtomName(label) ;
		setDrawLabel(hydrogen_drawFlag) ;
	}

	/**
	 * Get atom label
	 */
	public String getLabel() {
		return  label ;
	}

	/**
	 * Get atomic number（Periodic table）
	 */
	public int getAtomicNumber() {
		// Linear search over DEBT.periodic_label indexes 1 to 102; "D" maps to 1, an empty label
		// to 6, and a label not found to 0.
		int value = 0;
		if(getLabel().length() != 0) {
		    for(int i = 1; i < 103; i++) {
		      if(getLabel().equals(DEBT.periodic_label[i])) {
		        value = i;
		        break;
		      }
		    }
		    if(getLabel().equals("D")) value = 1;
		} else value = 6;
		return value;
	}
	
	/**
	 *  Set up charge
	 */
	public void setCharge(int i) {
		charge = i ;
		// Clearing radical here, and charge in setRadical, keeps the two exclusive when changed
		// through these setters; the constructors do not enforce this.
		radical = 0;
		for (int j = 0; j < bonds.size(); j++) 
			((Bond)bonds.elementAt(j)).setRecalc(true) ;
	}

	/**
	 * Get charge value
	 */
	public int getCharge() {
		return  charge ;
	}

	/**
	 * Set up isotope number.
	 */
	public void setIsotope(int i) {
		isotope = i ;
		for (int j = 0; j < bonds.size(); j++)
			((Bond)bonds.elementAt(j)).setRecalc(true) ;
	}

	/**
	 * Get isotope number.
	 */
	public int getIsotope() {
		return  isotope ;
	}

	/**
	 * Set up radical number
	 */
	public void setRadical(int i) {
		radical = i ;
		charge = 0;
		for (int j = 0; j < bonds.size(); j++) 
			((Bond)bonds.elementAt(j)).setRecalc(true) ;
	}

	/**
	 * Get radical number.
	 */
	public int getRadical() {
		return  radical ;
	}

	/**
	 * Set up atom information (atom label, isotope number, charge, radical).
	 */
	public void setFullLabel(String str) {
		// Reads isotope digits, then a symbol of letters or '*', then count digits and a trailing
		// '+', '-' or '*'. For "13C2-", isotope is 13, label "C", count 2, and the '-' makes the
		// charge -2.
		String istr = "",lstr = "",cstr = "";
	    int s = 0, e = str.length(), n = 1;

	    // This setLabel("C") also fixes the KEGG name to "C" if it was empty, so later labels here
	    // do not change it.
	    setLabel("C"); isotope = 0; charge = 0; radical = 0;

	    for(int i = s; i < str.length(); i++) {
	      if(!Character.isDigit(str.charAt(i))) { e = i; break; }
	    }
	    if(e > s) {
	      istr = str.substring(s, e);
	      // A parse failure is printed and the field keeps its default: isotope stays 0 and the
	      // count stays 1.
	      try{ isotope = Integer.parseInt(istr); }
	      catch(Exception exp) { System.out.println(exp); }
	    }
	    s = e; e = str.length();

	    for(int i = s; i < str.length(); i++) {
	      if(!((str.charAt(i) >= 'a') && (str.charAt(i) <= 'z')) &&
	         !((str.charAt(i) >= 'A') && (str.charAt(i) <= 'Z')) &&
	         !(str.charAt(i) == '*')) { e = i; break; }
	    }
	    if(e > s) {
	      lstr = str.substring(s, e);
	      // Symbols longer than three characters are cut to three.
	      if(lstr.length() > 3) setLabel(lstr.substring(0, 3));
	        else setLabel(lstr);
	    }
	    s = e; e = str.length();

	    for(int i = s; i < str.length(); i++) {
	      if(!Character.isDigit(str.charAt(i))) { e = i; break; }
	    }
	    // A sign is read only when a non-digit follows the count digits; the default count of 1
	    // makes "N+" give charge +1, and "C2*" gives radical 2.
	    if(e < str.length()) {
	      if(e > s) {
	        cstr = str.substring(s, e);
	        try{ n = Integer.parseInt(cstr); }
	        catch(Exception exp) { System.out.println(exp); }
	      }
	      switch(str.charAt(e)) {
	      	case '+' : charge = n; break;
	        case '-' : charge = -n; break;
	        case '*' : radical = n; break;
	        default : break;
	      }
	    }

	    // For "R1" the digit loop reaches the end without a sign, so "R" plus the remaining "1" is
	    // passed to setLabel.
	    if(label.equals("R") && radical == 0 && charge == 0) {
	      setLabel(getLabel() + str.substring(s));
	    }

	}

	/**
	 * Get full atom label (atom label, isotope number, charge, radical).
	 */
	public String getFullLabel() {
		String str = "";
	    // Builds the form setFullLabel reads: isotope 13, label C and charge -2 give "13C2-". A
	    // charge count is written only above 1, and a radical is written as its count and one '*'.
	    if(isotope > 0) str += Integer.toString(isotope);
	    if(getLabel().length() > 0) str += getLabel();
	    else if(isotope > 0) str += "C";
	    if(Math.abs(charge) > 1) str += Integer.toString(Math.abs(charge));
	    if(charge > 0) str += "+";
	    else if(charge < 0) str += "-";
	    if(radical > 0) str += Integer.toString(radical) + "*";
	    return str;
	  }

	/**
	 * Set up parity.
	 */
	public void setChiral(int i) {
		chiral = i ;
	}

	/**
	 * Get parity.
	 */
	public int getChiral() {
		return  chiral ;
	}

	/**
	 * Connected bond.
	 */
	public void makeBond(Bond bond) {
		// Refuses bonds that do not contain this atom, so the bond list only ever describes this
		// atom's neighbours.
		if (bond.hasAtom(this) && !bonds.contains(bond)==true)
			bonds.addElement(bond);
	}

	/**
	 * Disconnected bond.
	 */
	public void breakBond(Bond bond) {
		if (bond.hasAtom(this)) {
			bonds.removeElement(bond);
			getNumberOfConnections();
		}

	}

	/**
	 * Get number of bond.
	 */
	public int numBond() {
		return bonds.size();
	}

	/**
	 * currNumberOfConnections changes only in setNumberOfConnections, which first moves the old
	 * value into prevNumberOfConnections.
	 */
	private int prevNumberOfConnections = 0;
	private int currNumberOfConnections = 0;
	
	/**
	 * return per viuse numberOfConnections
	 * @return
	 */
	public int getPerviuseNumberOfConnections(){
		return prevNumberOfConnections;
	}
	
	/**
	 * return current numberOfConnections
	 * @return
	 */
	public int getNumberOfConnections(){
		return currNumberOfConnections;
	}
	
	/**
	 * set current NumberOfConnections. then convert to pervious NumberOfConnectoins
	 *
	 */
	public void setNumberOfConnections() {
		// Each bond adds its order, with order 0 counted as 1, and the charge is subtracted,
		// except for boron, where it is added. A neutral carbon with one single and one double
		// bond gives 3, and a nitrogen with the same bonds and charge +1 gives 2.
		prevNumberOfConnections = currNumberOfConnections;
		Bond b;
		int sum = 0;
		for (int i = 0; i < bonds.size(); i++) {
			b = (Bond) bonds.elementAt(i);
			sum += ((b.getOrder() == 0) ? 1 : b.getOrder());
		}
		if (!label.equals("B")) sum -= charge;
		else sum += charge;
		currNumberOfConnections = sum;
	}

	/**
	 * Get bond in connection.
	 */
	public Bond getBond(int no) {
		// Index into the bond list; an out-of-range index throws ArrayIndexOutOfBoundsException
		// from Vector.elementAt.
		return (Bond)bonds.elementAt(no) ;
	}

	/**
	 * Get connected bond.
	 */
	public Bond getBond(Atom atom) {
		// Compares neighbours by identity; returns null when the atom is not bonded to this one.
		for (int i = 0; i < bonds.size(); i++)
			if (((Bond)bonds.elementAt(i)).pairAtom(this) == atom)
				return (Bond)bonds.elementAt(i) ;
		return null ;
	}

	/**
	 * get Color
	 */
	public Color getColor() {
		return col;
	}

	/**
	 * Set up Color
	 */
	public void setColor(Color col) {
		this.col = col;
	}

	/**
	 * Return TRUE: connection between atom of argument.
	 */
	public boolean isConnect(Atom atom) {
		for (int i = 0; i < bonds.size(); i++)
			if (((Bond)bonds.elementAt(i)).pairAtom(this) == atom) return true ;
		return false ;
	}

	/**
	 * Set up x, y-coordinate.
	 */
	public void setInCoordinate(Vector2D v) {
		x = v.x ;
		y = v.y ;
	}

	/**
	 * zoooming x, y-coordinate.
	 */
	public void zoom(double scale) {
		// Scales about the internal origin: (2, 3) at scale 1.5 becomes (3, 4.5).
		x *= scale ;
		y *= scale ;
		setRecalc(true) ;
	}

	/**
	 * Get x, y- coordinate.
	 */
	public Vector2D getInCoordinate() {
		return new Vector2D(x, y);
	}

	/**
	 * Set up molecule.
	 */
	public void setMol(Molecule mol) {
		this.mol = mol ;
	}

	/**
	 * Get molecule.
	 */
	public Molecule getMol() {
		return  mol ;
	}

	/**
	 * Set up recalculate.
	 */
	public void setRecalc(boolean b) {
		recalc = b ;
	}

	/**
	 * Set up sp3 (if it true, bonds 4)
	 */
	public void setsp3(boolean s) {
		sp3 = s ;
	}

	/**
	 * Get sp3
	 */
	public boolean getsp3() {
		return  sp3 ;
	}

	/**
	 * Get the coordinate of screen coordinate.
	 */
	public Dimension getCoordinate() {
		 // Returns the cached position without checking recalc.
		 return new Dimension(displayX, displayY);
	}

	/**
	 * Get the coordinate of screen coordinate.
	 */
	public Dimension getCoordinate(double scale) {
		// The scale argument is used only when recalc is true, so a new scale alone does not
		// refresh the cached position.
		if (recalc)
			recalcCoordinate(scale) ;
		return new Dimension(displayX, displayY) ;
	}

	/**
	 * Get screen coordinate X (integer)
	 * @return screen coordinate X
	 */
	public int DX(double scale) {
		if (recalc)
			recalcCoordinate(scale) ;
		return displayX ;
	}

	/**
	 * Return screen coordinate Y (integer)
	 * @return  screen coordinate Y
	 */
	public int DY(double scale) {
		if (recalc)
			recalcCoordinate(scale) ;
		return displayY ;
	}

	/**
	 * Recalculate screen coordinate.
	 */
	private void recalcCoordinate(double scale) {
		// With molecule origin (100, 50), x = 1.2, y = -0.5 and scale 30, the screen position is
		// (136, 35).
		Dimension d = mol.getCoordinate();
		displayX = d.width + (int) Math.round(x * scale) ;
		displayY = d.height + (int) Math.round(y * scale) ;
		recalc = false ;
	}

	/**
	 * Move by screen offset X and Y.
	 */
	public void moveInternal(int x, int y, double scale) {
		// Converts a pixel offset to internal units: 30 pixels at scale 15 moves the atom by 2.
		this.x += (x / scale) ;
		this.y += (y / scale) ;
		recalc = true ;
		for (int i = 0; i < bonds.size(); i++)
			((Bond)bonds.elementAt(i)).setRecalc(true) ;
	}

	/**
	 * Move screen coordinate by X and Y.
	 */
	public void move(int x, int y) {
		// Only the cached screen position changes, with y subtracted; the internal coordinates and
		// recalc are left alone, so the next recalculation replaces this offset.
		displayX += x ;
		displayY -= y ;
	}

	/**
	 * Rotate atom
	 */
	public void rotate(double ox, double oy, double angle) {
		double x0 = x ;
		double y0 = y ;
		double ct = Math.cos(-angle) ;
		double st = Math.sin(-angle) ;
		// Rotates by -angle about (ox, oy): the point (1, 0) around the origin with angle pi/2
		// becomes (0, -1).
		x = ct * (x0 - ox) - st * (y0 - oy) + ox ;
		y = st * (x0 - ox) + ct * (y0 - oy) + oy ;
		recalc = true ;
		for (int i = 0; i < bonds.size(); i++)
			((Bond)bonds.elementAt(i)).setRecalc(true) ;
	}

	/**
	 * Resize
	 */
	public void resize(double ox, double oy, double rateX, double rateY) {
		// Scales each axis about (ox, oy): x = 3 with ox = 1 and rateX = 2 becomes 5.
		x = (x - ox) * rateX + ox ;
		y = (y - oy) * rateY + oy ;
		recalc = true ;
		for (int i = 0; i < bonds.size(); i++)
			((Bond)bonds.elementAt(i)).setRecalc(true) ;
	}

	/**
	 * flipHorizontal X-coordinate.
	 */
	public void flipHorizontal(double x1, double x2) {
		// Mirrors x inside the range [x1, x2], widened by one unit each side: with x1 = 0 and x2 =
		// 10, x = 3 becomes 7.
		if (x1 - 1 < x && x < x2 + 1)
			x = x2 - (x - x1) ;
	}

	/**
	 * flipVertical Y-coordinate.
	 */
	public void flipVertical(double y1, double y2) {
		if (y1 - 1 < y && y < y2 + 1)
			y = y2 - (y - y1) ;
	}

	/**
	 * Checking parity
	 */
	public void checkChiral() {
		checkChiral(true);
	}

	/**
	 * Checking parity
	 */
	public void checkChiral(boolean plainflag) {
		// Resets parity to Chiral_None whatever the flag.
		chiral = 0;
	}

	public boolean checkValence(boolean hydrogen){
		// Accepts every atom: returns true for either argument.
		return true;
	}

	public void setHydrogenCountOffset(int offset){
		hydrogen_count_offset = offset;
	}

	/**
	 * The count starts from hydrogen_count_offset; bond orders 1, 2 and 3 add their order, each
	 * order-4 bond adds 1, one extra unit is added once if any order-4 bond exists, and order 0
	 * adds nothing. A carbon with two order-4 bonds counts 3 and gets one hydrogen.
	 */
	public void calcImplicitHydrogen(){
		//count number of bond;
		int count = hydrogen_count_offset;
		boolean aromatic_flag = false;
		implicit_hydrogen = 0;
		for(int i = 0; i < bonds.size(); i++){
			Bond b = (Bond)bonds.elementAt(i);
			int order = b.getOrder();
			switch(order){
				case 0:
					//Error
					break;
				case 1:
					count++;
					break;
				case 2:
					count+=2;
					break;
				case 3:
					count+=3;
					break;
				case 4:
					count++;
					aromatic_flag = true;
					break;
			}
		}

		if(aromatic_flag) count++;
		// Boron adds its charge instead: three single bonds and charge -1 give count 2, so one
		// hydrogen.
		if (!label.equals("B")) count -= charge;
		else count += charge;
		if(getLabel().length() == 0 || getLabel().equals("C")) {
			if (count<=4) {
				implicit_hydrogen = 4 - count;
			}
		} else {
			// Nitrogen at counts 4 or 5, sulfur above 2 up to 6 and phosphorus at 4 or 5 all end
			// with 0; labels not listed always keep 0.
			if (label.equals("N")) {
				if (count<=3) {
					implicit_hydrogen = 3 - count;
				} else {
					if (count<=5) {
						implicit_hydrogen = 5 - count;
						implicit_hydrogen = 0;
					}
				}
			} else if (label.equals("O")) {
				if (count<=2) {
					implicit_hydrogen = 2 - count;
				}
			} else if (label.equals("S")) {
				if (count<=2) {
					implicit_hydrogen = 2 - count;
				} else if (count<=4) {
					implicit_hydrogen = 4 - count;
					implicit_hydrogen = 0;
				} else if (count<=6) {
					implicit_hydrogen = 6 - count;
					implicit_hydrogen = 0;
				}
			} else if (label.equals("P")) {
				if (count<=3) {
					implicit_hydrogen = 3 - count;
				} else if (count<=5) {
					implicit_hydrogen = 5 - count;
					implicit_hydrogen = 0;
				}
			} else if (label.equals("B")) {
				if (count<=3){
					implicit_hydrogen = 3 - count;
				}
			} else if (label.equals("F")||label.equals("Cl")||label.equals("Br")||label.equals("I")){
				// A halogen gets one hydrogen only when nothing is bonded.
				if(count==0 ) implicit_hydrogen = 1;
			}
		}
		if (implicit_hydrogen<0) implicit_hydrogen=0;
	}

	public int getImplicitHydrogen(){
		return implicit_hydrogen;
	}

	public void decisideHydrogenDraw(){
		// A direction set by setHydrogenDraw is kept until setHydrogenDrawAuto(true).
		if(!hydrogen_draw_direction_auto){
			return;
		}

		if(implicit_hydrogen == 0){
			hydrogen_draw = Hydrogen_None;
		} else {
			if(getLabel().length() == 0 && isotope == 0 && charge == 0){
				hydrogen_draw = Hydrogen_None;
			} else {
				// Counts neighbours on each side, taking larger y as below; the first side with no
				// neighbour wins, checked right, left, below, above. A single neighbour to the
				// right gives Hydrogen_Left.
				int up = 0, down = 0, right = 0, left = 0;
				for(int i = 0; i < bonds.size(); i++){
					Bond b = (Bond)bonds.elementAt(i);
					Atom pair = b.pairAtom(this);
					if(pair.x < x) left++;
					if(pair.x > x) right++;
					if(pair.y > y) down++;
					if(pair.y < y) up++;
				}

				if(bonds.size() == 0  && (label.equals("O")||label.equals("F")||label.equals("Br")||label.equals("Cl")||label.equals("I"))){
					hydrogen_draw = Hydrogen_Left;
				}else if(right == 0){
					hydrogen_draw = Hydrogen_Right;
				}else if(left == 0){
					hydrogen_draw = Hydrogen_Left;
				}else if(down == 0){
					hydrogen_draw = Hydrogen_Below;
				}else if(up == 0){
					hydrogen_draw = Hydrogen_Above;
				}else{
					hydrogen_draw = Hydrogen_Right;
				}

				// Carbon with two or more bonds shows no hydrogens regardless of the chosen side.
				if(getLabel().equals("C") && numBond() > 1){
					hydrogen_draw = Hydrogen_None;
				}
			}
		}
	}
	/**
	 * Text drawn for the atom, recomputed by setDrawLabel.
	 */
	String drawLabel = "C";
	boolean hydrogen_drawFlag = false;
	public void setDrawLabel(boolean hydrogen_draw){
		hydrogen_drawFlag = hydrogen_draw;
		// Carbon is blank when the COMPOUND_TYPE_HIDDENHYDOROGEN property is "HETERO"; otherwise
		// it shows only with the hydrogen flag set and fewer than two bonds. Every other element
		// shows its label.
		if(label.equals("C")){
			if(PropertiesManager.getProperties("COMPOUND_TYPE_HIDDENHYDOROGEN").equals("HETERO")){
				drawLabel = "";
			} else {
				if(hydrogen_drawFlag && numBond() < 2){
					drawLabel = label;
				} else {
					drawLabel = "";
				}
			}
		} else {
			drawLabel = label;
		}
		for (int j = 0; j < bonds.size(); j++)
			((Bond)bonds.elementAt(j)).setRecalc(true) ;
	}
	public String getDrawLabel(){
		// Each read recomputes the label and so flags every connected bond for recalculation.
		setDrawLabel(hydrogen_drawFlag);
		return drawLabel;
	}
	public String getDrawLabel(boolean hydrogen_draw){
		setDrawLabel(hydrogen_draw);
		return drawLabel;
	}

	public int getHydrogenDraw(){
		return hydrogen_draw;
	}

	public void setHydrogenDraw(int direction){
		// Turning auto off first stops decisideHydrogenDraw from overwriting this direction.
		setHydrogenDrawAuto(false);
		hydrogen_draw = direction;
	}

	public void setHydrogenDrawAuto(boolean auto){
		hydrogen_draw_direction_auto = auto;
		if(hydrogen_draw_direction_auto){
			// Re-enabling recomputes from the current implicit_hydrogen, so calcImplicitHydrogen
			// should have run.
			decisideHydrogenDraw();
		}
	}

	public boolean isHydrogenDrawAuto(){
		return hydrogen_draw_direction_auto;
	}

	/**
	 * Output atom information
	 */
	public String toString(boolean modeUndo, double scale) {
		// atomic weight
	    int mass = -1, mass_diff = 0;
	    if(isotope > 0) {
	      for(int i = 1; i < 104; i++) {
	        if(getLabel().equals(DEBT.periodic_label[i])) {
	          mass = DEBT.periodic_mass[i];
	          break;
	        }
	      }
	      // The mass difference is kept only in -3 to 4, otherwise written as 0; an isotope one
	      // above the table mass gives 1.
	      if(mass > 0) mass_diff = isotope - mass;
	      if(mass_diff < -3) mass_diff = 0;
	      if(mass_diff > 4) mass_diff = 0;
	    }
		String label2 = label;
		// numbered R groups such as "R1" are written as "R#"
		if(label.startsWith("R") && label.length() > 1){
			String wstr = label.substring(1);
			try {
				int i = Integer.parseInt(wstr.trim()) ;
				label2 = "R#";
			} catch(NumberFormatException noe){}
		}
		double ox = this.x;
		double oy = this.y;
		// Shifts the coordinates by the offset between this molecule's origin and its parent's, in
		// internal units, so both getMol() and its parent must be non-null.
		if(modeUndo){
			ox = ox + (getMol().getCoordinate().width - getMol().getParent().getCoordinate().width) /scale;
			oy = oy + (getMol().getParent().getCoordinate().height - getMol().getCoordinate().height) /scale;
		}
		// Writes y negated and z as 0, and the charge as 4 - charge: +1 becomes 3 and -2 becomes
		// 6, matching the parser's mapping.
		return  DEBTutil.printf(ox, "5.4") +
	        	DEBTutil.printf(-oy, "5.4") +
	        	DEBTutil.printf(0.0, "5.4") +
	        	" " +
	        	((label2.length() == 0) ? "C  " : DEBTutil.printf(label2, "-3")) +
	        	DEBTutil.printf(mass_diff, "2") +
	        	DEBTutil.printf((charge == 0) ? 0 : 4 - charge, "3") +
	        	DEBTutil.printf(chiral, "3") +
	        	"  0" +
	        	"  0" +
	        	"  0" +
	        	"  0" +
	        	"  0" +
	        	"  0" +
	        	"  0" +
	        	"  0" +
	        	"  0";
	}

	/**
	 * Output atom information (tree form)
	 */
	public String toTreeString() {
		return "";
	}

	/**
	 * Output atom information (Format of the KEGG Chemical Function file)
	 */
	public String toKCFString() {
		String keggAtomNameLabel = null;
		StringBuffer msg = new StringBuffer() ;
		String label2 = getLabel();
		// Falls back to the element label when no KEGG atom name is set.
		keggAtomNameLabel = (getKEGGAtomName().equals("")) ? label2 : getKEGGAtomName();
		msg.append(DEBTutil.printf((keggAtomNameLabel.length() == 0) ? "C" : keggAtomNameLabel, "-3")) ;
		msg.append(" ") ;
		msg.append(DEBTutil.printf((label2.length() == 0) ? "C" : label2, "-2")) ;
		msg.append(" ") ;
		msg.append(DEBTutil.printf(x, "4.4")) ;
		msg.append(" ") ;
		msg.append(DEBTutil.printf(-y, "4.4")) ;
		// A charge of -2 appends " #2-" and +1 appends " #+"; the sign is appended for every
		// non-zero charge.
		if (charge != 0) {
			msg.append(" ");
			msg.append("#");
			if (Math.abs(charge) != 1) msg.append(Math.abs(charge));
				msg.append((charge > -1) ? "+" : "-");
		}
		return msg.toString();
	}

	public String getKEGGAtomName() {
		return KEGGAtomName;
	}

	public void setKEGGAtomName(String atomName) {
		if(atomName.equals("")) atomName = "C";
		KEGGAtomName = atomName;
	}

	public String toString(){
		// Writes the unshifted coordinates at scale 1.0.
		return toString(false, 1.0);
	}

	public int getLimitNumberOfConnections(){
		if (label.equals("C")) return 4;
		else if (label.equals("N")) {
			if (getNumberOfConnections()>4) return 5;
			else return 3;
		}
		else if (label.equals("P")) {
			if (getNumberOfConnections()>4) return 5;
			else return 3;
		}
		else if (label.equals("S")) {
			if (getNumberOfConnections()>3) return 6;
			else return 2;
		}
		else if (label.equals("O")) return 2;
		else if (label.equals("H")) return 1;
		else if (label.equals("Cl")) return 1;
		else if (label.equals("Br")) return 1;
		else if (label.equals("F")) return 1;
		else if (label.equals("B")) return 3;
		else return Integer.MAX_VALUE;
	}

	/**
	 * Same table, but with each element's highest limit regardless of the current count.
	 */
	public int getMaxLimitNumberOfConnections(){
		if (label.equals("C")) return 4;
		else if (label.equals("N")) return 5;
		else if (label.equals("P")) return 5;
		else if (label.equals("S")) return 6;
		else if (label.equals("O")) return 2;
		else if (label.equals("H")) return 1;
		else if (label.equals("Cl")) return 1;
		else if (label.equals("Br")) return 1;
		else if (label.equals("F")) return 1;
		else if (label.equals("B")) return 3;
		else return Integer.MAX_VALUE;
	}

	public int getFontsize(){
		return fontsize;
	}

	public void setFontsize(int fontsize){
		this.fontsize = fontsize;
	}
}
