package keg.compound;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Hashtable;
import java.util.Vector;

import keg.common.exception.IllegalFormatException;
import keg.common.exception.UnmatchedChemConteiner;
import keg.compound.io.MDLSDDescriptor;
import keg.compound.io.MDLSDInterpreter;

/**
 * Holds editor state: the current tool and status, the selection and its bounding area, the
 * clipboard, and the undo snapshots.
 */
public class EditMode {

	// operation: 1 draw, 2 erase, 3 select, 4 label, 7 bracket, 8 rotation
	public int operation = 1;
	// draw: 0 single, 1 double, 2 triple, 3 up, 4 down, 5 either, 6-9 rings, 10 chain, 11 5B, 12 5BB
	public int draw = 0;
	// status: 0 normal, 6 label editing
	public int status = 0;
	// select_mode: 0 lasso, 1 rectangle
	public int select_mode = 0;

	public Vector selected = new Vector();
	public Rectangle select_area = new Rectangle(-1, -1, 0, 0);
	public int atom_count = 0;
	public int bracket_count = 0;

	public boolean hydrogen_draw = false;
	public boolean keggatomname_mode = false;
	public boolean flag_edit = false;
	public boolean flag_copy = false;
	public String save_file = "";

	// the items a preference dialog edits when nothing is selected
	public Atom atom;
	public Bond bond;

	public int undo_operation = 0;
	Dimension undo_origin = new Dimension(0, 0);
	Rectangle undo_select_area = new Rectangle(0, 0, 0, 0);
	Vector undo_selected = new Vector();
	// undo text (SD, undo mode) and, per object, a molecule's category (Integer) or an arrow's copy
	Vector undo_buffer = new Vector();
	Vector undo_objects = new Vector();
	Vector undo_reserve = new Vector();
	Vector undo_reserve_objects = new Vector();

	Vector clipboard = new Vector();
	Reaction clipReaction = null;

	double dispscale;

	public EditMode(){
	}

	/**
	 * dispscale converts pixels to model units in copy, undo and moves, so it must be set (nonzero)
	 * first; the canvas's setDispScale feeds it.
	 */
	public void setScale(double scale){
		dispscale = scale;
	}

	public double getScale(){
		return dispscale;
	}

	public void clear(){
		selected.removeAllElements();
		select_area.setBounds(-1, -1, 0, 0);
		atom_count = 0;
		bracket_count = 0;
	}

	/**
	 * Recomputes the pixel box of the selected atoms, arrows and bracket sides, and recounts the
	 * selected atoms and brackets. With none of them selected the box is (-1,-1,0,0).
	 */
	public void resetArea(){
		Rectangle r = null;
		atom_count = 0;
		bracket_count = 0;
		for (int i=0; i<selected.size(); i++){
			Object obj = selected.elementAt(i);
			if (obj instanceof Atom){
				atom_count++;
				r = addPoint(r, ((Atom)obj).DX(dispscale), ((Atom)obj).DY(dispscale));
			} else if (obj instanceof Bracket){
				bracket_count++;
				Bracket br = (Bracket)obj;
				for (int side=1; side<=2; side++){
					if (!br.isSelectAll() && br.getSelectSide() != side) continue;
					for (int j=1; j<=4; j++){
						r = addPoint(r, br.DX(dispscale, side, j), br.DY(dispscale, side, j));
					}
				}
			} else if (obj instanceof Bond){
				Bond b = (Bond)obj;
				r = addPoint(r, b.getAtom1().DX(dispscale), b.getAtom1().DY(dispscale));
				r = addPoint(r, b.getAtom2().DX(dispscale), b.getAtom2().DY(dispscale));
			} else if (obj instanceof ReactionArrow){
				ReactionArrow a = (ReactionArrow)obj;
				r = addPoint(r, a.DX1(), a.DY1());
				r = addPoint(r, a.DX2(), a.DY2());
			}
		}
		if (r == null){
			select_area.setBounds(-1, -1, 0, 0);
		} else {
			select_area.setBounds(r);
		}
	}

	private static Rectangle addPoint(Rectangle r, int x, int y){
		if (r == null) return new Rectangle(x, y, 0, 0);
		r.add(x, y);
		return r;
	}

	public boolean hasClipboard(){
		return clipboard.size() > 0;
	}

	/**
	 * The clipboard keeps copies of the selection centred on (0,0).
	 */
	public void sendClipboard(){
		if (selected.size() > 0){
			copy(selected, clipboard, new Point(select_area.x + select_area.width/2, select_area.y + select_area.height/2), new Point(0, 0));
		} else {
			clipboard.removeAllElements();
			clipReaction = null;
		}
	}

	/**
	 * Adds a fresh copy of the clipboard to reaction, centred on origin and selected.
	 */
	public void getClipboard(Point origin, Reaction reaction){
		if (clipboard.size() > 0){
			copy(clipboard, selected, new Point(0, 0), origin);
			paste(reaction);
		}
	}

	/**
	 * Adds a copy of the selection, moved by one display scale right and down, and selects it
	 * instead of the originals.
	 */
	public void duplicate(Reaction reaction){
		if (selected.size() > 0){
			Vector paste = new Vector();
			int d = (int)dispscale;
			copy(selected, paste, new Point(select_area.x, select_area.y), new Point(select_area.x + d, select_area.y + d));
			clear();
			reaction.unselect();
			selected = paste;
			paste(reaction);
		}
	}

	private void paste(Reaction reaction){
		clipReaction.select(true);
		for (int i=0; i<clipReaction.objectNum(); i++){
			reaction.addObject(clipReaction.getObject(i), 0);
		}
		for (int i=0; i<clipReaction.bracketNum(); i++){
			reaction.addBracket(clipReaction.getBracket(i));
			clipReaction.getBracket(i).setReaction(reaction);
		}
		resetArea();
	}

	/**
	 * Copies the atoms, the bonds between copied atoms, the brackets and the arrows of srcv into
	 * destv and into a new clipReaction, moved from sOrigin to dOrigin (pixels).
	 */
	void copy(Vector srcv, Vector destv, Point sOrigin, Point dOrigin){
		clipReaction = new Reaction();
		Molecule mol = new Molecule();
		Hashtable moveTo = new Hashtable();
		mol.set0point(new Dimension(dOrigin.x, dOrigin.y));
		clipReaction.addObject(mol, 0);
		destv.removeAllElements();
		for (int i=0; i<srcv.size(); i++){
			if (!(srcv.elementAt(i) instanceof Atom)) continue;
			Atom a0 = (Atom)srcv.elementAt(i);
			Atom a = new Atom(mol, (a0.DX(dispscale) - sOrigin.x) / dispscale, (a0.DY(dispscale) - sOrigin.y) / dispscale, 0,
				a0.getLabel(), a0.getCharge(), a0.getIsotope(), a0.getChiral());
			a.col = a0.col;
			if (a0.getRadical() != 0) a.setRadical(a0.getRadical());
			mol.addAtom(a);
			destv.addElement(a);
			moveTo.put(a0, a);
		}
		for (int i=0; i<srcv.size(); i++){
			Object obj = srcv.elementAt(i);
			if (obj instanceof Bond){
				Bond b0 = (Bond)obj;
				if (moveTo.get(b0.getAtom1()) == null || moveTo.get(b0.getAtom2()) == null) continue;
				try {
					Bond b = new Bond(mol, (Atom)moveTo.get(b0.getAtom1()), (Atom)moveTo.get(b0.getAtom2()),
						b0.getOrder(), b0.getStereo(), b0.getOrientation());
					b.col = b0.col;
					mol.addBond(b);
					destv.addElement(b);
				} catch (IllegalFormatException e) {
					System.out.println(e);
				}
			} else if (obj instanceof Bracket){
				Bracket b0 = (Bracket)obj;
				Bracket b = (Bracket)b0.clone();
				b.col0 = b0.col0;
				b.col1 = b0.col1;
				b.col2 = b0.col2;
				b.set0point(b0.get0point().width - sOrigin.x + dOrigin.x, b0.get0point().height - sOrigin.y + dOrigin.y);
				b.setReaction(clipReaction);
				clipReaction.addBracket(b);
				destv.addElement(b);
			} else if (obj instanceof ReactionArrow){
				ReactionArrow a = (ReactionArrow)((ReactionArrow)obj).clone();
				a.move(dOrigin.x - sOrigin.x, dOrigin.y - sOrigin.y);
				clipReaction.addObject(a, 0);
				destv.addElement(a);
			}
		}
		// split the copied atoms into connected molecules (an empty molecule removes itself)
		clipReaction.refine();
	}

	public void clearUNDO(){
		undo_operation = 0;
		undo_origin.setSize(0, 0);
		undo_select_area.setBounds(0, 0, 0, 0);
		undo_selected.removeAllElements();
		undo_buffer.removeAllElements();
		undo_objects.removeAllElements();
		undo_reserve.removeAllElements();
		undo_reserve_objects.removeAllElements();
	}

	public boolean isChangeArea(){
		return !select_area.equals(undo_select_area);
	}

	/**
	 * Order is ignored. Sizes must match, and every selected object must be in the recorded list.
	 */
	public boolean isChangeItems(){
		if (selected.size() != undo_selected.size()) return true;
		for (int i=0; i<selected.size(); i++){
			if (!undo_selected.contains(selected.elementAt(i))) return true;
		}
		return false;
	}

	/**
	 * An empty reaction leaves the previous undo state in place.
	 */
	public void setUNDO(Reaction r){
		if (r.objectNum() == 0 && r.bracketNum() == 0) return;
		clearUNDO();
		undo_operation = operation;
		undo_origin.setSize(r.getCoordinate());
		undo_select_area.setBounds(select_area);
		undo_selected.addAll(selected);
		describe(r, undo_buffer, undo_objects);
	}

	/**
	 * Only the first call after clearUNDO or setUNDO stores a snapshot; getUNDO uses it once the
	 * selection has changed since.
	 */
	public void setUNDOreserve(Reaction r){
		if (undo_reserve.size() > 0) return;
		undo_operation = operation;
		undo_origin.setSize(r.getCoordinate());
		undo_select_area.setBounds(select_area);
		describe(r, undo_reserve, undo_reserve_objects);
	}

	public Reaction getUNDO(){
		if (undo_reserve.size() > 0 && (isChangeArea() || isChangeItems())){
			return interpret(undo_reserve, undo_reserve_objects);
		} else if (undo_buffer.size() == 0){
			return new Reaction();
		}
		return interpret(undo_buffer, undo_objects);
	}

	/**
	 * Molecules go out as SD text in undo mode, with the brackets they overlap; arrows are kept
	 * as copies.
	 */
	private void describe(Reaction r, Vector text, Vector objs){
		r.setOverlapedBracket(dispscale);
		r.checkOverlapedBracket();
		MDLSDDescriptor d = new MDLSDDescriptor(text);
		d.setModeUndo(true);
		d.setScale(dispscale);
		try {
			d.describe(r);
		} catch (UnmatchedChemConteiner e) {}
		r.clearOverlapedBracket();
		for (int i=0; i<r.objectNum(); i++){
			ChemObject o = r.getObject(i);
			if (o instanceof Molecule && ((Molecule)o).getAtomNum() > 0){
				objs.addElement(new Integer(r.getCategory(i)));
			} else if (o instanceof ReactionArrow){
				objs.addElement(o.clone());
			}
		}
	}

	/**
	 * Undo text holds atom y negated (Atom.toString) but bracket y as it is, so only atoms are
	 * turned back.
	 */
	private Reaction interpret(Vector text, Vector objs){
		Reaction tmp = new Reaction();
		Reaction umol = new Reaction();
		try {
			new MDLSDInterpreter(text).interpret(tmp);
		} catch (Exception e) {System.out.println(e);}
		int k = 0;
		for (int i=0; i<objs.size(); i++){
			if (!(objs.elementAt(i) instanceof Integer)){
				umol.addObject((ChemObject)objs.elementAt(i), 0);
			} else if (k < tmp.objectNum()){
				Molecule mol = (Molecule)tmp.getObject(k++);
				for (int j=1; j<=mol.getAtomNum(); j++){
					mol.getAtom(j).y = -mol.getAtom(j).y;
				}
				mol.set0point(undo_origin);
				umol.addObject(mol, ((Integer)objs.elementAt(i)).intValue());
			}
		}
		for (int i=0; i<tmp.bracketNum(); i++){
			tmp.getBracket(i).set0point(undo_origin);
			umol.addBracket(tmp.getBracket(i));
		}
		umol.setCoordinate(undo_origin);
		umol.checkOverlapedBracketWithRefine();
		return umol;
	}
}
