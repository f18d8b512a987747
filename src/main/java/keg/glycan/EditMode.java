/*
 * Holds the editing state of a glycan drawing editor: the active operation and status, the
 * selection, a clipboard and undo snapshots. resetArea derives select_area and the unit and
 * bracket counts from the selected vector. The copy methods rebuild selected objects as fresh
 * Unit, Connection and Bracket instances inside a new clipReaction, which sendClipboard,
 * getClipboard and duplicate then store or merge into a Reaction. setUNDO and setUNDOreserve
 * serialize a Reaction through GlycanDescriptor, and getUNDO rebuilds one through
 * GlycanInterpreter, picking a snapshot by comparing the current selection with the one saved
 * beside it.
 */
package keg.glycan;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.Vector;

import keg.common.exception.UnmatchedChemConteiner;
import keg.glycan.io.ChemObjectInterpreter;
import keg.glycan.io.GlycanDescriptor;
import keg.glycan.io.GlycanInterpreter;

public class EditMode {
    
    public String unit_label = "";
    public int unit_type;
    public String connection_style = "";
    public int connection_type;
    
    public int operation;
    public int category;
    public int draw;
    public int status;
    
    public int click;
    
    /**
     * unit and connection mark the current objects; copy returns the copy of whichever of them is
     * in the source vector, unit checked first, and duplicate repoints them at that copy.
     */
    public Unit unit;
    public Unit connectunit;
    public Connection connection;
    public Connection blanch1;
    
    public boolean flag_edit = false;
    
    public boolean gridmode = false;
    public boolean hintmode = true;
    
    public int unit_count = 0;
    public int bracket_count = 0;
    public boolean flag_copy = false;
    
    public static final int UNDO_NONE=0;
    public static final int UNDO_MOVE=1;
    public static final int UNDO_RESIZE=2;
    
    /**
     * Set true by setUNDO and setUNDOreserve once they take a snapshot; clearUNDO leaves it
     * unchanged.
     */
    boolean undo_OK = false;
    public int undo_action = UNDO_NONE;
    public int undo_operation = 0;
    /**
     * Selection rectangle and reaction coordinate recorded with the latest snapshot; isChangeArea
     * and getUNDO compare against and restore from them.
     */
    Dimension undo_origin = new Dimension(0,0);
    Rectangle undo_select_area = new Rectangle(0,0,0,0);
    /**
     * undo_selected keeps the selected elements themselves for isChangeItems, while undo_buffer
     * and undo_reserve receive the descriptor output of setUNDO and setUNDOreserve.
     */
    Vector undo_selected = new Vector();
    Vector undo_buffer = new Vector();
    Vector undo_reserve = new Vector();
    public ChemObject chemobject;
    
    /**
     * selected may mix Unit, Connection and Bracket objects; each of resetArea and copy picks out
     * the kinds it handles with instanceof.
     */
    public Vector selected;
    Vector clipboard = new Vector();
    /**
     * Size of select_area when the clipboard was filled, used by getClipboard to center the paste
     * on the given origin.
     */
    Dimension clipsize;
    public Reaction clipReaction = null;
    public Rectangle select_area;
    public Object near_object;
    public int select_mode;
    
    /**
     * Passed to every DX/DY call and used by copy as the divisor that turns display offsets into
     * model coordinates, so it must be nonzero before any copy.
     */
    int dispscale;
    
    public static final int operation_DRAW = 1;
    public static final int operation_ERASE = 2;
    public static final int operation_SELECT = 3;
    public static final int operation_LABEL = 4;
    public static final int operation_CHARGE = 5;
    public static final int operation_SWAP_BLANCH = 7;
    public static final int operation_BRACKET = 8;
    public static final int operation_CHAIN = 9;
    public static final int operation_TEMPLATE1 = 11;
    public static final int operation_TEMPLATE2 = 12;
    public static final int operation_TEMPLATE3 = 13;
    public static final int operation_TEMPLATE4 = 14;
    
    public static final int category_NONE = 0;
    public static final int category_REACTANT = 1;
    public static final int category_PRODUCT = 2;

    public static final int status_NORMAL = 0;
    public static final int status_DRAW = 1;
    public static final int status_SELECT = 2;
    public static final int status_MOVE = 3;
    public static final int status_ROTATE = 4;
    public static final int status_RESIZE = 5;
    public static final int status_LABEL = 6;
    public static final int status_STYLE = 7;
    public static final int status_BLANCH1 = 8;
    public static final int status_EREASE = 9;
    
    public static final int select_LASSO = 0;
    public static final int select_RECT = 1;
    public String save_file="";

    public EditMode() {
	operation = operation_DRAW;
	category = category_NONE;
	status = status_NORMAL;

	selected=new Vector();
	select_area=new Rectangle();
	near_object = null;
	select_mode = select_LASSO;
    }
    
    public void setScale(int scale) {
	dispscale = scale;
    }
    
    public int getScale() {
	return dispscale;
    }
    
    public void clear() {
	
	selected.removeAllElements();
	
	// An area at (-1,-1) with zero size marks "nothing selected"; resetArea leaves it this way
	// when the selection has no unit or bracket.
	select_area.x = -1;
	select_area.y = -1;
	select_area.width = 0;
	select_area.height = 0;
	
	near_object = null;
	blanch1 = null;
	
	unit_count = 0;
    }
    
    public void resetArea() {
	
	unit_count = 0;
	bracket_count = 0;
	
	int no=-1;
	
	select_area.x = -1;
	select_area.y = -1;
	select_area.width = 0;
	select_area.height = 0;
	
	int minx,miny,maxx,maxy;
	// First seed the area from one object, the first Unit or else the first Bracket, then grow it
	// over every selected unit and bracket while counting them.
	if(selected.size() > 0) {
	    // find the first selected unit
	    for(int i=0; i<selected.size(); i++) {
		Object obj = selected.elementAt(i);
		if(obj instanceof Unit) {
		    no = i;
		    break;
		}
	    }
	    if(no<0) {
		// no unit selected: start the area from the first selected bracket
		for(int i=0; i<selected.size(); i++) {
		    Object obj2 = selected.elementAt(i);
		    if(obj2 instanceof Bracket) {
			Bracket bra = (Bracket) obj2;
			
			minx=Integer.MAX_VALUE;
			miny=Integer.MAX_VALUE;
			maxx=Integer.MIN_VALUE;
			maxy=Integer.MIN_VALUE;
			
			// Each bracket side contributes its four points, indexes 1 to 4, only when the whole
			// bracket or that side is selected.
			int side = 1;
			if(bra.isSelectAll() || bra.getSelectSide() == side) {
			    for(int j=1; j<=4; j++) {
				if(bra.DX(dispscale,side,j) < minx)
				    minx = bra.DX(dispscale,side,j);
				if(bra.DX(dispscale,side,j) > maxx)
				    maxx = bra.DX(dispscale,side,j);
				if(bra.DY(dispscale,side,j) < miny)
				    miny = bra.DY(dispscale,side,j);
				if(bra.DY(dispscale,side,j) > maxy)
				    maxy = bra.DY(dispscale,side,j);
			    }
			}
			side = 2;
			if(bra.isSelectAll() || bra.getSelectSide() == side) {
			    for(int j=1; j<=4; j++) {
				if(bra.DX(dispscale,side,j) < minx)
				    minx = bra.DX(dispscale,side,j);
				if(bra.DX(dispscale,side,j) > maxx)
				    maxx = bra.DX(dispscale,side,j);
				if(bra.DY(dispscale,side,j) < miny)
				    miny = bra.DY(dispscale,side,j);
				if(bra.DY(dispscale,side,j) > maxy)
				    maxy = bra.DY(dispscale,side,j);
			    }
			}
			
			select_area.x = minx;
			select_area.y = miny;
			select_area.width = maxx - select_area.x;
			select_area.height = maxy - select_area.y;
			
			no = i;
			break;
		    }
		}
		// No Unit or Bracket in the selection: the area stays empty and both counts stay zero.
		if(no<0) return;
	    } else if(no>=0) {
		// start the area from the first selected unit
		Unit unit = (Unit) selected.elementAt(no);
		Dimension d = unit.size();
		// A unit's box is centered on its display position; for DX 100 and width 30 the box spans
		// 85 to 115.
		select_area.x = unit.DX(dispscale) - d.width/2;
		select_area.y = unit.DY(dispscale) - d.height/2;
		select_area.width = d.width;
		select_area.height = d.height;
	    }
	    // The seeding object is visited again here, which changes nothing because it already lies
	    // inside the area, but it is what gets it counted.
	    for(int i=0; i<selected.size(); i++) {
		if(selected.elementAt(i) instanceof Unit) {
		    unit_count ++;
		    Unit unit = (Unit) selected.elementAt(i);
		    Dimension d = unit.size();
		    // Moving the left edge left widens the area by the same amount so the right edge stays
		    // put: area x 85 width 30 and a unit edge at 60 give x 60 width 55.
		    if(select_area.x > unit.DX(dispscale) - d.width/2) {
			select_area.width += select_area.x - unit.DX(dispscale) + d.width/2;
			select_area.x = unit.DX(dispscale) - d.width/2;
		    }
		    if(select_area.y > unit.DY(dispscale) - d.height/2) {
			select_area.height += select_area.y - unit.DY(dispscale) + d.height/2;
			select_area.y = unit.DY(dispscale) - d.height/2;
		    }
		    if(select_area.x + select_area.width < unit.DX(dispscale) + d.width/2) {
			select_area.width = unit.DX(dispscale) + d.width/2 - select_area.x;
		    }
		    if(select_area.y + select_area.height < unit.DY(dispscale) + d.height/2) {
			select_area.height = unit.DY(dispscale) + d.height/2 - select_area.y;
		    }
		} else if(selected.elementAt(i) instanceof Bracket) {
		    bracket_count ++;
		    Bracket bra = (Bracket) selected.elementAt(i);
		    {
			minx=Integer.MAX_VALUE;
			miny=Integer.MAX_VALUE;
			maxx=Integer.MIN_VALUE;
			maxy=Integer.MIN_VALUE;
			
			int side = 1;
			if(bra.isSelectAll() || bra.getSelectSide() == side) {
			    for(int j=1; j<=4; j++) {
				if(bra.DX(dispscale,side,j) < minx)
				    minx = bra.DX(dispscale,side,j);
				if(bra.DX(dispscale,side,j) > maxx)
				    maxx = bra.DX(dispscale,side,j);
				if(bra.DY(dispscale,side,j) < miny)
				    miny = bra.DY(dispscale,side,j);
				if(bra.DY(dispscale,side,j) > maxy)
				    maxy = bra.DY(dispscale,side,j);
			    }
			}
			side = 2;
			if(bra.isSelectAll() || bra.getSelectSide() == side) {
			    for(int j=1; j<=4; j++) {
				if(bra.DX(dispscale,side,j) < minx)
				    minx = bra.DX(dispscale,side,j);
				if(bra.DX(dispscale,side,j) > maxx)
				    maxx = bra.DX(dispscale,side,j);
				if(bra.DY(dispscale,side,j) < miny)
				    miny = bra.DY(dispscale,side,j);
				if(bra.DY(dispscale,side,j) > maxy)
				    maxy = bra.DY(dispscale,side,j);
			    }
			}

			// Bracket extents are merged the same way as unit boxes, keeping the opposite edge
			// fixed when a near edge moves.
			if(select_area.x > minx) {
			    select_area.width += select_area.x - minx;
			    select_area.x = minx;
			}
			if(select_area.y > miny) {
			    select_area.height += select_area.y - miny;
			    select_area.y = miny;
			}
			
			if(maxx > select_area.x + select_area.width) {
			    select_area.width = maxx - select_area.x;
			}
			
			if(maxy > select_area.y + select_area.height) {
			    select_area.height = maxy - select_area.y;
			}
			
		    }
		}
	    }
	}
    }
    
    public boolean hasClipboard() {
	if(clipboard.size() > 0) return true;
	return false;
    }
    
    public void sendClipboard() {
	if(selected.size() > 0) {
	    // An empty selection empties the clipboard instead of leaving the previous copy.
	    copy(selected,clipboard);
	} else {
	    clipboard.removeAllElements();
	    clipReaction= null;
	}
    }
    
    public void getClipboard(Dimension origin, Reaction reaction) {
	if(clipboard.size() > 0) {
	    // The clipboard was stored relative to (0,0), so it is moved to origin minus half the clip
	    // size; origin (300,200) and clipsize (40,20) put its top left at (280,190) and its center
	    // at the origin.
	    copy(clipboard,selected,new Dimension(0,0),new Dimension(origin.width-clipsize.width/2,origin.height-clipsize.height/2));

	    // add the pasted objects to the reaction as selected
	    clipReaction.select(true);
	    for(int i=0;i<clipReaction.objectNum();i++) {
		reaction.addObject(clipReaction.getObject(i),0);
	    }
	    for(int i=0;i<clipReaction.bracketNum();i++) {
		Bracket b = clipReaction.getBracket(i);
		reaction.addBracket(b);
		b.setReaction(reaction);
		// Pasted brackets were built against clipReaction, so they are rebound to the target
		// reaction and their zero point recomputed from its coordinate.
		b.reset0point(reaction.getCoordinate(),dispscale);
	    }
	    resetArea();
	}
    }
    
    public void duplicate(Reaction reaction) {
	if(selected.size() > 0) {
	    Vector paste = new Vector();
	    // The copies are offset by one dispscale step from the select area's top left corner, so
	    // the duplicate appears beside the original.
	    Object cobj = copy(selected, paste, new Dimension(select_area.x, select_area.y), new Dimension(select_area.x+dispscale, select_area.y+dispscale));
	    // clear empties the old selection vector before it is replaced, and unselect drops the
	    // originals so only the copies end up selected.
	    clear();
	    reaction.unselect();
	    selected = paste;
	    resetArea();
	    
	    if(cobj != null) {
		if(cobj instanceof Unit) {
		    unit = (Unit) cobj;
		} else if(cobj instanceof Connection) {
		    connection = (Connection) cobj;
		}
	    }
	    // add the pasted objects to the reaction as selected
	    clipReaction.select(true);
	    for(int i=0;i<clipReaction.objectNum();i++) {
		reaction.addObject(clipReaction.getObject(i),0);
	    }
	    for(int i=0;i<clipReaction.bracketNum();i++) {
		Bracket b = clipReaction.getBracket(i);
		reaction.addBracket(b);
		b.setReaction(reaction);
		b.reset0point(reaction.getCoordinate(),dispscale);
	    }
	}
    }
    
    Object copy(Vector srcv, Vector destv) {
	if(srcv.size() == 0) return null;
	clipsize = new Dimension(select_area.width, select_area.height);
	// The source origin is the center of select_area, cut down to a multiple of dispscale by
	// integer division: x 105, width 40 and scale 10 give center 125 and origin 120.
	return copy(srcv, destv, new Dimension((select_area.x+select_area.width/2)/dispscale*dispscale,(select_area.y+select_area.height/2)/dispscale*dispscale), new Dimension(0,0));
    }
    
    // copies srcv into destv, moved from sOrigin to dOrigin; returns the copy of the current unit or connection
    Object copy(Vector srcv, Vector destv, Dimension sOrigin, Dimension dOrigin) {
	if(srcv.size() == 0) return null;
	// Each copy starts a new clipReaction holding one new Glycan for the units and connections;
	// brackets are added to the reaction directly.
	clipReaction = new Reaction();
	Glycan glycan = new Glycan();
	int[] moveTo = new int[srcv.size()]; // index in destv of the copy of each source object
	// -1 marks a source object with no copy, such as a connection whose endpoint is not in the
	// source vector.
	java.util.Arrays.fill(moveTo, -1);
	Object cobj = null;
	
	// The glycan's zero point is the destination origin, while units below are placed relative to
	// the source origin.
	glycan.set0point(dOrigin);
	clipReaction.addObject(glycan,0);
	destv.removeAllElements();
	// copy units
	for(int i=0; i<srcv.size(); i++){
	    cobj = srcv.elementAt(i);
	    if(cobj instanceof Unit) {
		moveTo[i] = destv.size();
		// Offsets are divided by dispscale and the y offset is negated: DX 140 with origin x 120
		// at scale 10 gives 2.0, and a unit 20 below the origin gives y -2.0.
		Unit u = new Unit(glycan,(double) (((Unit) cobj).DX(dispscale)-sOrigin.width)/(double)dispscale,
		(double) (sOrigin.height- ((Unit) cobj).DY(dispscale))/(double)dispscale,((Unit) cobj).getLabel());
		u.setSize(((Unit) cobj).size());
		u.setColor(((Unit) cobj).getColor());
		destv.addElement(u);
		glycan.addUnit(u);
	    }
	}
	// copy connections whose both units were copied
	for(int i=0; i<srcv.size(); i++){
	    cobj = srcv.elementAt(i);
	    if(cobj instanceof Connection) {
		// Endpoints are matched by identity against the source vector, so a connection is copied
		// only when both of its units were copied first.
		int u2 = -1, u1 = -1;
		Unit u = ((Connection) cobj).getUnit1();
		for(int j=0; j < srcv.size(); j++) {
		    if(u == srcv.elementAt(j)) {
			u1 = moveTo[j];
		    }
		}
		u = ((Connection) cobj).getUnit2();
		for(int j=0; j < srcv.size(); j++) {
		    if(u == srcv.elementAt(j)) {
			u2 = moveTo[j];
		    }
		}
		if(u1>=0 && u2>=0) {
		    moveTo[i] = destv.size();
		    Connection c = new Connection(glycan, (Unit) destv.elementAt(u1) ,(Unit) destv.elementAt(u2));
		    c.setStyleS1(((Connection) srcv.elementAt(i)).getStyleS1());
		    c.setStyleS2(((Connection) srcv.elementAt(i)).getStyleS2());
		    c.setColor(((Connection) srcv.elementAt(i)).getColor());
		    c.type = ((Connection) srcv.elementAt(i)).type;
		    destv.addElement(c);
		    glycan.addConnection(c);
		}
	    }
	}
	// copy brackets
	for(int i=0; i<srcv.size(); i++){
	    cobj = srcv.elementAt(i);
	    if(cobj instanceof Bracket) {
		Bracket b = new Bracket();
		b.setReaction(clipReaction);
		b.b1x1 = ((Bracket) cobj).b1x1;
		b.b1y1 = ((Bracket) cobj).b1y1;
		b.b1x2 = ((Bracket) cobj).b1x2;
		b.b1y2 = ((Bracket) cobj).b1y2;
		b.b2x1 = ((Bracket) cobj).b2x1;
		b.b2y1 = ((Bracket) cobj).b2y1;
		b.b2x2 = ((Bracket) cobj).b2x2;
		b.b2y2 = ((Bracket) cobj).b2y2;
		b.lx = ((Bracket) cobj).lx;
		b.ly = ((Bracket) cobj).ly;
		// A bracket keeps its point fields and has its zero point shifted by dOrigin minus
		// sOrigin.
		b.set0point(new Dimension(((Bracket) cobj).get0point().width-sOrigin.width+dOrigin.width,
		((Bracket) cobj).get0point().height-sOrigin.height+dOrigin.height));
		b.setLabel(((Bracket) cobj).getLabel());
		b.setSize(((Bracket) cobj).size());
		b.col0 = ((Bracket) cobj).col0;
		b.col1 = ((Bracket) cobj).col1;
		b.col2 = ((Bracket) cobj).col2;
		destv.addElement(b);
		clipReaction.addBracket(b);
	    }
	}
	
	clipReaction.refine();
	// The source vector is searched for the current unit, then the current connection, and the
	// matching copy is returned.
	if(unit != null) {
	    for(int i=0; i<srcv.size(); i++){
		cobj = srcv.elementAt(i);
		if(cobj instanceof Unit && cobj == unit) {
		    if(moveTo[i]>=0) return destv.elementAt(moveTo[i]);
		    break;
		}
	    }
	}
	if(connection != null) {
	    for(int i=0; i<srcv.size(); i++){
		cobj = srcv.elementAt(i);
		if(cobj instanceof Connection && cobj == connection) {
		    if(moveTo[i]>=0) return destv.elementAt(moveTo[i]);
		    break;
		}
	    }
	}
	return null;
    }
    
    void clearUNDO() {
	undo_operation = UNDO_NONE;
	undo_origin.width = 0;
	undo_origin.height = 0;
	undo_select_area.x = 0;
	undo_select_area.y = 0;
	undo_select_area.width = 0;
	undo_select_area.height = 0;
	undo_selected.removeAllElements();
	undo_buffer.removeAllElements();
	undo_reserve.removeAllElements();
    }
    public boolean undoOK() {return undo_OK;};
    public boolean isChangeArea(){
	// Any difference in position or size, even by one, counts as a change.
	if((select_area.x == undo_select_area.x) && (select_area.y == undo_select_area.y) && (select_area.width == undo_select_area.width)  && (select_area.height == undo_select_area.height) ) {
	    return false;
	} else {
	    return true;
	}
    }
    
    public boolean isChangeItems(){
	// Membership is checked with contains, so order does not matter but a changed size always
	// counts as a change.
	if(selected.size() != undo_selected.size())
	    return true;
	for(int i=0; i<selected.size(); i++) {
	    if(!undo_selected.contains(selected.elementAt(i))) return true;
	}
	return false;
    }
    public void setUNDO(Reaction r) {
	// An empty reaction keeps the previous snapshot untouched.
	if(r.objectNum()==0 && r.bracketNum() == 0) return;
	
	// clearUNDO also empties undo_reserve, so a full snapshot discards any reserved one.
	clearUNDO();
	
	undo_operation = operation;
	undo_origin.width = r.getCoordinate().width;
	undo_origin.height = r.getCoordinate().height;
	undo_select_area.x = select_area.x;
	undo_select_area.y = select_area.y;
	undo_select_area.width = select_area.width;
	undo_select_area.height = select_area.height;
	for(int i=0; i<selected.size(); i++){
	    undo_selected.addElement(selected.elementAt(i));
	}
	GlycanDescriptor d = new GlycanDescriptor(undo_buffer);
	d.setModeUndo(true);
	d.setScale(dispscale);
	try {
	    // A failed description is ignored; whatever the descriptor wrote stays in the buffer and
	    // undo_OK is still set.
	    d.describe(r);
	} catch (UnmatchedChemConteiner e) {}
	
	undo_OK = true;
    }
    
    public void setUNDOreserve(Reaction r) {
	// Only the first reserved state is kept; later calls return early until setUNDO clears the
	// reserve.
	if(undo_reserve.size() > 0) return;
	
	undo_action = UNDO_NONE;
	undo_operation = operation;
	undo_origin.width = r.getCoordinate().width;
	undo_origin.height = r.getCoordinate().height;
	undo_select_area.x = select_area.x;
	undo_select_area.y = select_area.y;
	undo_select_area.width = select_area.width;
	undo_select_area.height = select_area.height;
	GlycanDescriptor d = new GlycanDescriptor(undo_reserve);
	d.setModeUndo(true);
	d.setScale(dispscale);
	try {
	    d.describe(r);
	} catch (UnmatchedChemConteiner e) {}
	
	undo_OK = true;
    }

    public Reaction getUNDO() {
	Reaction umol = new Reaction();
	// use the reserved state when the selection changed since it was taken
	if(undo_reserve.size() > 0 && (isChangeArea() || isChangeItems())){
	    ChemObjectInterpreter i;
	    try {
		i = (ChemObjectInterpreter) new GlycanInterpreter(undo_reserve);
		umol = (Reaction)i.interpret(umol);
	    } catch (Exception e) {System.out.println(e);}
	    umol.setCoordinate(undo_origin);
	} else if(undo_buffer.size() == 0){
	    return umol;
	}else {
	    ChemObjectInterpreter i;
	    try {
		i = (ChemObjectInterpreter) new GlycanInterpreter(undo_buffer);
		umol = (Reaction)i.interpret(umol);
	    } catch (Exception e) {System.out.println(e);}
	    umol.setCoordinate(undo_origin);
	}
	return umol;
    }
}
