/*
 * Holds a two-sided bracket drawn over a glycan, with a label, in model coordinates with y
 * pointing up (b1* for the first side, b2* for the second side, lx/ly for the label). It can be
 * built from three text lines or from three points, and toStrings writes it back as three lines.
 * recalcCoordinate maps the model values to integer display points and a bounding rect using the
 * inherited origin displayX/displayY and a scale. It runs lazily whenever the recalc flag is set,
 * and the moves and resizes set that flag. Connections whose unit-to-unit segment crosses a side
 * are tracked per side, and from them computeParentMol chooses FOR_REPEAT or FOR_ATOMS.
 */
package keg.glycan;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.StringTokenizer;
import java.util.Vector;

import keg.common.exception.IllegalFormatException;
import keg.common.math.VecMath2D;
import keg.common.math.Vector2D;
import keg.common.util.DEBTutil;

/**
 * Bracket Unit of Glycan, Glycoprotein, etc.
 */
public class Bracket extends ChemObject {
	/**
	 * Default repeat label; isLimited and getLimitedNumber read it as an integer, and toStrings
	 * writes it on the third line.
	 */
	private String label="1";
	/**
	 * Label box size in pixels, set by setSize and used only by nearBracketLabel to build the
	 * label hit area.
	 */
	private int width,height;
	/**
	 * Owner reaction; toStrings calls it for the bracket number and, in undo mode, for its
	 * coordinate origin, so it must be non-null there.
	 */
	private Reaction reaction=null;

	public Bracket(){}
	/**
	 * Each of the three lines must be at least 13 characters long, and the text from index 12 on
	 * is split on whitespace. For example, "BRACKET     1 -5.0 3.0 -5.0 -3.0" gives the number "1"
	 * and first side (-5,3)-(-5,-3).
	 */
	public Bracket(Reaction reaction, String line1, String line2, String line3 ) throws IllegalFormatException{
		this.reaction=reaction;

		// line1
		String num;
		if( line1.length() < 13 ) throw new IllegalFormatException("Format error in BRACKET Block.");

		StringTokenizer tokenizer=new StringTokenizer( line1.substring(12));
		num=tokenizer.nextToken();

		if( num.startsWith("-")){
			this.select();  // consider it is selected.
		}

		// Any RuntimeException is echoed with its line to stdout and rethrown as
		// IllegalFormatException, such as a missing token, a bad number or a colour shorter than
		// seven characters.
		try {
			String token=tokenizer.nextToken();
			Double d=new Double( token.trim());
			b1x1=d.doubleValue();
			token=tokenizer.nextToken();
			d=new Double( token.trim());
			b1y1=d.doubleValue();
			token=tokenizer.nextToken();
			d=new Double( token.trim());
			b1x2=d.doubleValue();
			token=tokenizer.nextToken();
			d=new Double( token.trim());
			b1y2=d.doubleValue();

			if( tokenizer.hasMoreTokens()){  // optional
				token=tokenizer.nextToken();
				if( token.startsWith("#")){
					// The colour token is "#" plus six hex digits, and characters after the sixth
					// are ignored; "#FF0000" gives pure red for this side.
					col1=new Color( Integer.valueOf( token.substring(1,7),16).intValue());
				}
			}
		} catch( RuntimeException e){
			System.out.println(line1);
			throw new IllegalFormatException("Format error in BRACKET Block.");
		}

		// line2
		if( line2.length() < 13 ) throw new IllegalFormatException("Format error in BRACKET Block.");

		// Second line: the same number, then the second side's x1 y1 x2 y2, then an optional
		// colour for col2.
		tokenizer=new StringTokenizer( line2.substring(12));
		String token=tokenizer.nextToken();
		if( !num.equals(token)) throw new IllegalFormatException("Format error in BRACKET Block.");

		try {
			token=tokenizer.nextToken();
			Double d=new Double( token.trim());
			b2x1=d.doubleValue();
			token=tokenizer.nextToken();
			d=new Double( token.trim());
			b2y1=d.doubleValue();
			token=tokenizer.nextToken();
			d=new Double( token.trim());
			b2x2=d.doubleValue();
			token=tokenizer.nextToken();
			d=new Double( token.trim());
			b2y2=d.doubleValue();

			if( tokenizer.hasMoreTokens()){  // optional
				token=tokenizer.nextToken();
				if( token.startsWith("#")){
					col2=new Color( Integer.valueOf( token.substring(1,7),16).intValue());
				}
			}
		} catch( RuntimeException e){
			System.out.println(line2);
			throw new IllegalFormatException("Format error in BRACKET Block.");
		}

		// line3
		if( line3.length() < 13 ) throw new IllegalFormatException("Format error in BRACKET Block.");

		// Third line: the same number, the label anchor lx ly, the label as one whitespace-free
		// token, then an optional label colour.
		tokenizer=new StringTokenizer( line3.substring(12));
		token=tokenizer.nextToken();
		if( !num.equals(token)) throw new IllegalFormatException("Format error in BRACKET Block.");

		try {
			token=tokenizer.nextToken();
			Double d=new Double( token.trim());
			lx=d.doubleValue();
			token=tokenizer.nextToken();
			d=new Double( token.trim());
			ly=d.doubleValue();
			label=tokenizer.nextToken();
			if( tokenizer.hasMoreTokens()){
				token=tokenizer.nextToken();
				if( token.startsWith("#")){
					col0=new Color( Integer.valueOf( token.substring(1,7),16).intValue());
				}
			}
		} catch( RuntimeException e){
			System.out.println(line3);
			throw new IllegalFormatException("Format error in BRACKET Block.");
		}
	}
	/**
	 * p1 and p2 are opposite corners, and both sides come out vertical. For example, p1=(0,10) and
	 * p2=(20,0) give side 1 (0,10)-(0,0) and side 2 (20,0)-(20,10); p3 is the label anchor.
	 */
	public Bracket(Reaction reaction, Vector2D p1, Vector2D p2, Vector2D p3 ){
		this.reaction=reaction;
		b1x1=b1x2=p1.x;
		b1y1=b2y2=p1.y;
		b2x2=b2x1=p2.x;
		b1y2=b2y1=p2.y;

		lx=p3.x;
		ly=p3.y;
	}

	public void setLabel(String label){
		this.label=label.trim();
	}
	public String getLabel(){
		return label;
	}
	/**
	 * Width and height of the drawn label, which nearBracketLabel needs for hit testing.
	 */
	public void setSize(Dimension d){
		width=d.width;
		height=d.height;
	}
	public Dimension size(){
		return new Dimension(width,height);
	}

	public void setReaction(Reaction reaction){
		this.reaction=reaction;
	}
	public Reaction getReaction(){
		return reaction;
	}
	/**
	 * True whenever model coordinates changed; every display getter recomputes before answering
	 * while it is set.
	 */
	private boolean recalc=true;
	public void setRecalc(boolean flag){
		recalc=flag;
	}
/**
 * Model coordinates; a pixel equals the model value times scale, offset from the origin, with y
 * inverted.
 */
public double b1x1,b1y1,b1x2,b1y2, b2x1,b2y1,b2x2,b2y2, lx,ly;
/**
 * Each side is a four-point polyline; points 1 and 4 are the side's endpoints, and 2 and 3 are
 * those endpoints pushed 5 pixels sideways to form the tips.
 */
private int c1x1,c1y1,c1x2,c1y2,c1x3,c1y3,c1x4,c1y4;
private int c2x1,c2y1,c2x2,c2y2,c2x3,c2y3,c2x4,c2y4;
private int ldx,ldy;
/**
 * Display bounding box of the four endpoints; it stays null until the first recalcCoordinate.
 */
private Rectangle rect=null;
	/**
	 * Model (0,0) appears at this pixel, and screen y grows downward from it.
	 */
	public void set0point(Dimension d){
		displayX=d.width;
		displayY=d.height;
	}
	public Dimension get0point(){
		return new Dimension(displayX,displayY);
	}
	/**
	 * Shifts the model so the bracket keeps its pixels under the new origin. Example: origin
	 * (100,200)->(120,190) at scale 10 calls moveInternal(-20,-10,10), so x-=2 and y-=1, and the
	 * pixel x stays 100+10x.
	 */
	public void reset0point(Dimension d, int scale){
		moveInternal(displayX-d.width,d.height-displayY, scale);
		set0point(d);
	}

	/**
	 * The scale is only used when recalc is set; a different scale alone does not trigger a
	 * recompute.
	 */
	public Rectangle getRect(int scale){
		if( recalc){
			recalcCoordinate(scale);
		}
		return rect;
	}

	/**
	 * side*10+pos selects the point: 0 is the label, and 11..14 or 21..24 are the side points. For
	 * example, side 2, pos 3 gives 23, so c2x3; any other pair gives 0.
	 */
	public int DX(int scale, int side, int pos){
		if( recalc) recalcCoordinate(scale);

		switch( side*10+pos){
			case  0: return ldx;
			case 11: return c1x1;
			case 12: return c1x2;
			case 13: return c1x3;
			case 14: return c1x4;
			case 21: return c2x1;
			case 22: return c2x2;
			case 23: return c2x3;
			case 24: return c2x4;
			default: return 0;
		}
	}
	public int DY(int scale, int side, int pos){
		if( recalc) recalcCoordinate(scale);

		switch( side*10+pos){
			case  0: return ldy;
			case 11: return c1y1;
			case 12: return c1y2;
			case 13: return c1y3;
			case 14: return c1y4;
			case 21: return c2y1;
			case 22: return c2y2;
			case 23: return c2y3;
			case 24: return c2y4;
			default: return 0;
		}
	}

	/**
	 * Order matters: endpoints and the label are mapped first, then the label is snapped, then the
	 * tips are built, then rect.
	 */
	private void recalcCoordinate( int scale){
		int diffx=0,diffy=0;
		// x = displayX + truncated model*scale, while y subtracts from displayY because screen y
		// runs opposite to model y.
		c1x1=displayX + (int)(b1x1*scale);
		c1x4=displayX + (int)(b1x2*scale);
		c2x1=displayX + (int)(b2x1*scale);
		c2x4=displayX + (int)(b2x2*scale);
		ldx=displayX+ (int)(lx*scale);

		c1y1=displayY - (int)(b1y1*scale);
		c1y4=displayY - (int)(b1y2*scale);
		c2y1=displayY - (int)(b2y1*scale);
		c2y4=displayY - (int)(b2y2*scale);
		ldy=displayY - (int)(ly*scale);

		int x=ldx, y=ldy;

		// The label is placed at the side whose first endpoint lies further right (ties go to side
		// 1), at that side's endpoint lower on screen. A horizontal side puts the label 19px below
		// it, a vertical side 7px to the right; otherwise it goes 7px right and, when the tip
		// point as it stands before this call recomputes it points down-right, 19px below.
		if( c1x1 < c2x1){
			if( c2y1 < c2y4){
				x=c2x4;
				y=c2y4;
			} else {
				x=c2x1;
				y=c2y1;
			}
			if( c2y1 == c2y4){
				ldx=x;
				ldy=y+19;
			} else if( c2x1 == c2x4){
				ldx=x+7;
				ldy=y;
			} else {
				ldx=x+7;
				if( c2x2 > c2x1 && c2y2 > c2y1){
					ldy=y+19;
				} else {
					ldy=y;
				}
			}

		} else {
			if( c1y1 < c1y4){
				x=c1x4;
				y=c1y4;
			} else {
				x=c1x1;
				y=c1y1;
			}
			if( c1y1 == c1y4){
				ldx=x;
				ldy=y+19;
			} else if( c1x1 == c1x4){
				ldx=x+7;
				ldy=y;
			} else {
				ldx=x+7;
				if( c1x2 > c1x1 && c1y2 > c1y1){
					ldy=y+19;
				} else {
					ldy=y;
				}
			}

		}
		// The snapped label position is written back to the model, so lx/ly always follow the
		// sides after a recompute. Example: ldx=130, displayX=100 and scale 10 give lx=3.0.
		lx=(double)( ldx - displayX ) / scale;
		ly=(double)( displayY - ldy ) / scale;

		// The tip offset is 5 pixels along the side's perpendicular: diffx=5*dy/len and
		// diffy=5*dx/len. A model side (0,0)-(0,10) gives len 10 and diffx=5, so the tips go 5px
		// right. Sides shorter than 0.1 get no tips, which avoids dividing by a near-zero length.
		Vector2D v =new Vector2D( b1x2-b1x1, b1y2-b1y1 );
		double len= v.length();
		if( len >= 0.1){
			diffx=(int)( 5 * ( (b1y2-b1y1) / len ));
			diffy=(int)( 5 * ( (b1x2-b1x1) / len ));
		}
		c1x2 = c1x1 + diffx;
		c1x3 = c1x4 + diffx;
		c1y2 = c1y1 + diffy;
		c1y3 = c1y4 + diffy;

		diffx=0;
		diffy=0;
		v =new Vector2D( b2x2-b2x1, b2y2-b2y1);
		len= v.length();
		if( len >= 0.1){
			diffx=(int)( 5 * ( (b2y2-b2y1) / len ));
			diffy=(int)( 5 * ( (b2x2-b2x1) / len ));
		}
		c2x2 = c2x1 + diffx;
		c2x3 = c2x4 + diffx;
		c2y2 = c2y1 + diffy;
		c2y3 = c2y4 + diffy;

		// Only the endpoints enter the bounding box; the tips and the label are left out.
		int minx=c1x1, miny=c1y1,maxx=minx,maxy=miny;
		if( c1x4 < minx) minx=c1x4;
		if( c1x4 > maxx) maxx=c1x4;
		if( c1y4 < miny) miny=c1y4;
		if( c1y4 > maxy) maxy=c1y4;

		if( c2x1 < minx) minx=c2x1;
		if( c2x1 > maxx) maxx=c2x1;
		if( c2y1 < miny) miny=c2y1;
		if( c2y1 > maxy) maxy=c2y1;

		if( c2x4 < minx) minx=c2x4;
		if( c2x4 > maxx) maxx=c2x4;
		if( c2y4 < miny) miny=c2y4;
		if( c2y4 > maxy) maxy=c2y4;

		rect=new Rectangle( minx, miny, maxx-minx, maxy-miny);
		recalc=false;
	}

	/**
	 * The pixel delta is divided by scale; positive dy moves up, since model y points up. For
	 * example, dx=30 at scale 10 adds 3.0 to every x.
	 */
	public void moveInternal( int dx, int dy, int scale){
		double diff;
		diff=(double)dx / scale;
		b1x1+=diff;
		b1x2+=diff;
		b2x1+=diff;
		b2x2+=diff;
		lx+=diff;

		diff=(double)dy / scale;
		b1y1+=diff;
		b1y2+=diff;
		b2y1+=diff;
		b2y2+=diff;
		ly+=diff;

		recalc=true;
	}

	/**
	 * Shifts the cached display points directly, yet sets recalc, so the next DX, DY or getRect
	 * rebuilds them from the model coordinates; rect is not shifted here.
	 */
	public void move( int dx, int dy){
		c1x1+=dx;
		c1x2+=dx;
		c1x3+=dx;
		c1x4+=dx;
		c2x1+=dx;
		c2x2+=dx;
		c2x3+=dx;
		c2x4+=dx;
		ldx+=dx;

		c1y1-=dy;
		c1y2-=dy;
		c1y3-=dy;
		c1y4-=dy;
		c2y1-=dy;
		c2y2-=dy;
		c2y3-=dy;
		c2y4-=dy;
		ldy-=dy;

		recalc=true;

		return;
	}

	/**
	 * Both sides are always tested; if both hit, side 1 is returned.
	 */
	public Bracket nearBracket(int dx, int dy, int dispscale, int tolerance){
		Bracket b1 = nearBracket_1stSide( dx, dy, dispscale, tolerance);
		Bracket b2 = nearBracket_2ndSide( dx, dy, dispscale, tolerance);

		if( b1 != null){
			return b1;
		} else if ( b2 != null){
			return b2;
		} else {
			return null;
		}
	}

	/**
	 * Tests the three segments 1-2, 2-3 and 3-4 (tip, body, tip) against the point with
	 * VecMath2D.isNear.
	 */
	public Bracket nearBracket_1stSide( int dx, int dy, int dispscale, int tolerance){
		if( VecMath2D.isNear( DX(dispscale,1,1), DY(dispscale,1,1), DX(dispscale,1,2), DY(dispscale,1,2), dx, dy, tolerance)){
			return this;
		} else if( VecMath2D.isNear( DX(dispscale,1,2), DY(dispscale,1,2), DX(dispscale,1,3), DY(dispscale,1,3), dx, dy, tolerance)){
			return this;
		} else if( VecMath2D.isNear( DX(dispscale,1,3), DY(dispscale,1,3), DX(dispscale,1,4), DY(dispscale,1,4), dx, dy, tolerance)){
			return this;
		} else return null;
	}

	public Bracket nearBracket_2ndSide( int dx, int dy, int dispscale, int tolerance){
		if( VecMath2D.isNear( DX(dispscale,2,1), DY(dispscale,2,1), DX(dispscale,2,2), DY(dispscale,2,2), dx, dy, tolerance)){
			return this;
		} else if( VecMath2D.isNear( DX(dispscale,2,2), DY(dispscale,2,2), DX(dispscale,2,3), DY(dispscale,2,3), dx, dy, tolerance)){
			return this;
		} else if( VecMath2D.isNear( DX(dispscale,2,3), DY(dispscale,2,3), DX(dispscale,2,4), DY(dispscale,2,4), dx, dy, tolerance)){
			return this;
		} else return null;
	}

	/**
	 * The hit box runs from the label anchor right by width and up by height, with tolerance added
	 * on every edge. With ldx=50, ldy=80, width 20, height 10 and tolerance 2, x must be in 48..72
	 * and y in 68..82.
	 */
	public Bracket nearBracketLabel( int dx, int dy, int dispscale, int tolerance){
		if( dx < DX(dispscale,0,0)-tolerance) return null;
		if( dx > DX(dispscale,0,0)+width+tolerance) return null;
		if( dy < DY(dispscale,0,0)-height-tolerance) return null;
		if( dy > DY(dispscale,0,0)+tolerance) return null;
		return this;
	}

	public void resize( double ox, double oy, double rateX, double rateY){
	}

	/**
	 * The label's nearest endpoint is found first (the default is side 2's start, and strict >
	 * keeps the earlier one on ties) and its offset kept. Then each cached endpoint is rescaled
	 * inside rect to bw x bh around rect.x/rect.y and converted back to model. This needs a
	 * current rect with nonzero width and height.
	 */
	public void resizeRectDependSelected( int bw, int bh, double scale){
		int nearedge=3;
		Vector2D label_point=new Vector2D(lx-b2x1, ly-b2y1);
		Vector2D v2d = new Vector2D(lx-b1x1, ly-b1y1);
		if( label_point.length() > v2d.length() ){
			label_point = v2d;
			nearedge=1;
		}
		v2d = new Vector2D(lx-b1x2, ly-b1y2);
		if( label_point.length() > v2d.length() ){
			label_point = v2d;
			nearedge=2;
		}
		v2d = new Vector2D(lx-b2x2, ly-b2y2);
		if( label_point.length() > v2d.length() ){
			label_point = v2d;
			nearedge=4;
		}

		// Example: rect.x=100, width 50, c1x1=125, bw=100, displayX=0, scale 10 give
		// (25/50*100+100)/10 = 15, so the pixel 125 becomes 150.
		b1x1 = ( (double)( c1x1 - rect.x ) / rect.width * bw  + rect.x - displayX ) / scale;
		b1x2 = ( (double)( c1x4 - rect.x ) / rect.width * bw  + rect.x - displayX ) / scale;
		b1y1 = ( (double)( rect.y - c1y1 ) / rect.height * bh - rect.y + displayY ) / scale;
		b1y2 = ( (double)( rect.y - c1y4 ) / rect.height * bh - rect.y + displayY ) / scale;

		b2x1 = ( (double)( c2x1 - rect.x ) / rect.width * bw  + rect.x - displayX ) / scale;
		b2x2 = ( (double)( c2x4 - rect.x ) / rect.width * bw  + rect.x - displayX ) / scale;
		b2y1 = ( (double)( rect.y - c2y1 ) / rect.height * bh - rect.y + displayY ) / scale;
		b2y2 = ( (double)( rect.y - c2y4 ) / rect.height * bh - rect.y + displayY ) / scale;

		// The label is re-placed at the same offset from the same endpoint in its new position.
		switch(nearedge){
			case 1:
				lx = b1x1 + label_point.x;
				ly = b1y1 + label_point.y;
				break;
			case 2:
				lx = b1x2 + label_point.x;
				ly = b1y2 + label_point.y;
				break;
			case 3:
				lx = b2x1 + label_point.x;
				ly = b2y1 + label_point.y;
				break;
			case 4:
				lx = b2x2 + label_point.x;
				ly = b2y2 + label_point.y;
				break;
		}

		recalc=true;
	}

	/**
	 * Same as resizeRectDependSelected, but only the selected sides move. With selectAll both
	 * sides move; with side -1 and selectAll false neither moves, and the label is re-placed on an
	 * unchanged endpoint.
	 */
	public void resizeRect(int bw, int bh, double scale){
		int nearedge=3;
		Vector2D label_point=new Vector2D(lx-b2x1, ly-b2y1);
		Vector2D v2d = new Vector2D(lx-b1x1, ly-b1y1);
		if( label_point.length() > v2d.length() ){
			label_point = v2d;
			nearedge=1;
		}
		v2d = new Vector2D(lx-b1x2, ly-b1y2);
		if( label_point.length() > v2d.length() ){
			label_point = v2d;
			nearedge=2;
		}
		v2d = new Vector2D(lx-b2x2, ly-b2y2);
		if( label_point.length() > v2d.length() ){
			label_point = v2d;
			nearedge=4;
		}

		if( isSelectAll() || getSelectSide() == 1 ){
			b1x1 = ( (double)( c1x1 - rect.x ) / rect.width * bw  + rect.x - displayX ) / scale;
			b1x2 = ( (double)( c1x4 - rect.x ) / rect.width * bw  + rect.x - displayX ) / scale;
			b1y1 = ( (double)( rect.y - c1y1 ) / rect.height * bh - rect.y + displayY ) / scale;
			b1y2 = ( (double)( rect.y - c1y4 ) / rect.height * bh - rect.y + displayY ) / scale;
		}

		if( isSelectAll() || getSelectSide() == 2 ){
			b2x1 = ( (double)( c2x1 - rect.x ) / rect.width * bw  + rect.x - displayX ) / scale;
			b2x2 = ( (double)( c2x4 - rect.x ) / rect.width * bw  + rect.x - displayX ) / scale;
			b2y1 = ( (double)( rect.y - c2y1 ) / rect.height * bh - rect.y + displayY ) / scale;
			b2y2 = ( (double)( rect.y - c2y4 ) / rect.height * bh - rect.y + displayY ) / scale;
		}

		switch(nearedge){
			case 1:
				lx = b1x1 + label_point.x;
				ly = b1y1 + label_point.y;
				break;
			case 2:
				lx = b1x2 + label_point.x;
				ly = b1y2 + label_point.y;
				break;
			case 3:
				lx = b2x1 + label_point.x;
				ly = b2y1 + label_point.y;
				break;
			case 4:
				lx = b2x2 + label_point.x;
				ly = b2y2 + label_point.y;
				break;
		}

		recalc=true;
	}

	/**
	 * col0 is the label colour, col1 the first side's, col2 the second side's; null writes no
	 * colour token.
	 */
	public Color col0=null, col1=null, col2=null;

	/**
	 * Uses scale 1 and no undo offset.
	 */
	public String[] toStrings(){
		return toStrings( false , 1);
	}

	/**
	 * In undo mode, the offset between this bracket's origin and the reaction's is added to every
	 * coordinate. For example, displayX 120, reaction width 100 and scale 10 give diffx=2.0.
	 */
	public String[] toStrings( boolean mode_undo, int scale){
		String[] strings=new String[3];
		Vector ret=new Vector();
		String colstr="";

		double diffx=0,diffy=0;
		if (mode_undo){
			diffx=(double)( displayX - reaction.getCoordinate().width ) / scale ;
			diffy=(double)( reaction.getCoordinate().height - displayY ) / scale ;
		}

		String num="";
		num= DEBTutil.printf( reaction.getBracketNo(this), "1");

		if( col1==null){
			colstr="";
		}else{
			// Writes " #" plus each channel's lowercase hex from Integer.toHexString, passed
			// through DEBTutil.printf with "2" and fill '0'.
			colstr=new StringBuilder()
				.append(" #")
				.append( DEBTutil.printf( Integer.toHexString( col1.getRed())  ,"2",'0'))
				.append( DEBTutil.printf( Integer.toHexString( col1.getGreen()),"2",'0'))
				.append( DEBTutil.printf( Integer.toHexString( col1.getBlue()) ,"2",'0'))
			.toString();
		}
		// Only bracket number 1 starts with the "BRACKET" keyword; the others start with 12
		// spaces, the same 12 characters the parser skips.
		if( reaction.getBracketNo(this) == 1){
			strings[0]=new StringBuilder()
				.append("BRACKET     ")
				.append(num)
				.append(" ")
				.append(DEBTutil.printf(b1x1+diffx,"3.1"))
				.append(" ")
				.append(DEBTutil.printf(b1y1+diffy,"3.1"))
				.append(" ")
				.append(DEBTutil.printf(b1x2+diffx,"3.1"))
				.append(" ")
				.append(DEBTutil.printf(b1y2+diffy,"3.1"))
				.append(colstr)
			.toString();
		}else{
			strings[0]=new StringBuilder()
				.append("            ")
				.append(num)
				.append(" ")
				.append(DEBTutil.printf(b1x1+diffx,"3.1"))
				.append(" ")
				.append(DEBTutil.printf(b1y1+diffy,"3.1"))
				.append(" ")
				.append(DEBTutil.printf(b1x2+diffx,"3.1"))
				.append(" ")
				.append(DEBTutil.printf(b1y2+diffy,"3.1"))
				.append(colstr)
			.toString();
		}

		if( col2==null){
			colstr="";
		}else{
			colstr=new StringBuilder()
				.append(" #")
				.append( DEBTutil.printf( Integer.toHexString( col2.getRed())  ,"2",'0'))
				.append( DEBTutil.printf( Integer.toHexString( col2.getGreen()),"2",'0'))
				.append( DEBTutil.printf( Integer.toHexString( col2.getBlue()) ,"2",'0'))
			.toString();
		}
		strings[1]=new StringBuilder()
			.append("            ")
			.append(num)
			.append(" ")
			.append(DEBTutil.printf(b2x1+diffx,"3.1"))
			.append(" ")
			.append(DEBTutil.printf(b2y1+diffy,"3.1"))
			.append(" ")
			.append(DEBTutil.printf(b2x2+diffx,"3.1"))
			.append(" ")
			.append(DEBTutil.printf(b2y2+diffy,"3.1"))
			.append(colstr)
		.toString();

		if( col0==null){
			colstr="";
		}else{
			colstr=new StringBuilder()
				.append(" #")
				.append( DEBTutil.printf( Integer.toHexString( col0.getRed())  ,"2",'0'))
				.append( DEBTutil.printf( Integer.toHexString( col0.getGreen()),"2",'0'))
				.append( DEBTutil.printf( Integer.toHexString( col0.getBlue()) ,"2",'0'))
			.toString();
		}
		// The third line holds the number, the label and the colour only; lx and ly are not
		// written.
		strings[2]=new StringBuilder()
			.append("            ")
			.append(num)
			.append(" ")
			.append(DEBTutil.printf(this.getLabel(),"-3"))
			.append(colstr)
		.toString();

		ret.addElement(strings[0]);
		ret.addElement(strings[1]);
		ret.addElement(strings[2]);
		return (String[])ret.toArray( new String[ret.size()]);
	}

	/**
	 * Sets only the flag; the EditMode overloads also keep editmode.selected in step, without
	 * duplicates.
	 */
	public void select(boolean flag){
		select_flag = flag;
	}
	public void select(boolean flag, EditMode editmode){
		if( flag){
			if( !(editmode.selected.contains(this))){
				editmode.selected.addElement(this);
			}
		} else {
			if( editmode.selected.contains(this)){
				editmode.selected.removeElement(this);
			}
		}
		select_flag = flag;
	}
	public void select(){
		select( true);
	}
	public void select(EditMode editmode){
		select( true, editmode);
	}
	/**
	 * Clearing selection also clears selectAll, so later side-dependent moves touch neither side
	 * until a select call sets them again.
	 */
	public void unselect(){
		select(false);
		selectAll=false;
	}
	public void unselect(EditMode editmode){
		select(false, editmode);
		selectAll=false;
	}
	public void select_reverse(){
		select_flag = !select_flag;
	}
	/**
	 * Toggles the flag, then adds to or removes from editmode.selected to match its new value.
	 */
	public void select_reverse(EditMode editmode){
		select_flag = !select_flag;
		if( select_flag){
			if( !editmode.selected.contains(this)){
				editmode.selected.addElement(this);
			}
		} else {
			if( editmode.selected.contains(this)){
				editmode.selected.removeElement(this);
			}
		}
	}


	/**
	 * selectSide is -1 for none, 1 for the first side, 2 for the second; selectAll starts true, so
	 * a freshly made bracket moves and resizes whole.
	 */
	private boolean selectAll=true;
	private int selectSide=-1;

	/**
	 * Units grouped by this bracket; setSgroup appends to it and clearSgroup empties it.
	 */
	private Vector sgroup=new Vector();
	public static final int FOR_REPEAT=0;
	public static final int FOR_ATOMS=1;

	public boolean isSelectAll(){
		return selectAll;
	}
	//1: first side
	//2: second side
	public void select( EditMode editmode, int dx, int dy, int dispscale, int tolerance){
		// Both sides are tested and side 2 overrides side 1 when both are near; a miss leaves -1
		// but still selects the bracket with selectAll false.
		selectSide=-1;

		Bracket b1=nearBracket_1stSide(dx,dy,dispscale, tolerance);
		if( b1 != null){
			selectSide=1;
		}
		Bracket b2=nearBracket_2ndSide(dx,dy,dispscale, tolerance);
		if( b2 != null){
			selectSide=2;
		}
		selectAll=false;
		select(editmode);
	}
	public void selectAll(EditMode editmode){
		selectSide=-1;
		selectAll=true;
		select(editmode);
	}
	//1: first side
	//2: second side
	public int getSelectSide(){
		return selectSide;
	}

	/**
	 * The label follows side 2 only; with selectAll false and side -1, nothing moves, though
	 * recalc is still set.
	 */
	public void moveInternalDependSelected( int dx, int dy, int scale){
		double diffx,diffy;
		diffx=(double)dx / scale;
		diffy=(double)dy / scale;
		if( isSelectAll() || getSelectSide() == 1 ){
			b1x1 += diffx;
			b1x2 += diffx;
			b1y1 += diffy;
			b1y2 += diffy;
		}
		if( isSelectAll() || getSelectSide() == 2 ){
			b2x1 += diffx;
			b2x2 += diffx;
			lx += diffx;
			b2y1 += diffy;
			b2y2 += diffy;
			ly += diffy;
		}

		recalc=true;
	}


	public Vector getSgroup(){
		return sgroup;
	}
	public void clearSgroup(){
		sgroup.removeAllElements();
	}
	/**
	 * sgroup must be non-empty, since firstElement throws on an empty Vector; the result is true
	 * when the group has as many units as the first unit's glycan list.
	 */
	public boolean hasOnlyOneMol(){
		Unit u=(Unit)sgroup.firstElement();
		Vector ulist=u.getGlycan().getUnitsList( u);
		return ( ulist.size() == sgroup.size() ? true: false);
	}

	/**
	 * Appends without removing duplicates; call clearSgroup first to replace the group.
	 */
	public void setSgroup(Vector sgroup){
		this.sgroup.addAll(sgroup);
	}
	public void setSBL1(int i){	}
	public void setSBL2(int i){	}

	/**
	 * Starts as FOR_REPEAT; computeParentMol resets it.
	 */
	int type=FOR_REPEAT;
	public int getType(){
		return type;
	}

	/**
	 * Tests the unit against the axis-aligned box of the four model endpoints.
	 * Rectangle2D.contains excludes the right and top edges, so a zero-width box contains nothing.
	 */
	public boolean contains(Unit u){
		double min_x=b1x1, max_x=b1x1;
		min_x=Math.min(min_x,b1x2);
		min_x=Math.min(min_x, b2x1);
		min_x=Math.min(min_x, b2x2);
		max_x=Math.max(max_x,b1x2);
		max_x=Math.max(max_x, b2x1);
		max_x=Math.max(max_x, b2x2);

		double min_y=b1y1, max_y=b1y1;
		min_y=Math.min(min_y,b1y2);
		min_y=Math.min(min_y, b2y1);
		min_y=Math.min(min_y, b2y2);
		max_y=Math.max(max_y,b1y2);
		max_y=Math.max(max_y, b2y1);
		max_y=Math.max(max_y, b2y2);

		Rectangle2D rect2d=new Rectangle2D.Double();
		rect2d.setRect( min_x, min_y, max_x-min_x, max_y-min_y);

		return rect2d.contains( u.x, u.y);
	}

	/**
	 * Connections crossing side 1 and side 2; each list stays null until confirm_Connection
	 * records a first crossing.
	 */
	Vector connections1,connections2;//Connection
	/**
	 * Joins side 1's list, then side 2's; a connection crossing both sides appears twice.
	 */
	public Vector getConnections(){
		Vector ret=new Vector();
		if( connections1 != null ){
			for( int i=0; i<connections1.size(); i++){
				ret.addElement( (Connection)connections1.elementAt(i));
			}
		}
		if( connections2 != null ){
			for( int i=0; i<connections2.size(); i++){
				ret.addElement( (Connection)connections2.elementAt(i));
			}
			return ret;
		}else{
			return ret;
		}
	}

	/**
	 * Distinct glycans linked to this bracket; addGlycan also points each glycan back through
	 * setBracket.
	 */
	Vector glycans=new Vector();
	public void clearGlycan(){
		glycans.removeAllElements();
	}
	public void addGlycan( Glycan glycan){
		if( glycan != null && ! glycans.contains(glycan)){
			glycans.add(glycan);
			glycan.setBracket(this);
		}
	}


	/**
	 * Segments sharing an exact endpoint do not count. Otherwise each segment must straddle or
	 * touch the other. Example: (0,0)-(2,2) and (0,2)-(2,0) give turn products -1 and -1, so true.
	 */
	private static boolean isIntersect( double x0, double y0, double x1, double y1, double x2, double y2, double x3, double y3){
		if( (x0==x2 && y0==y2) || (x0==x3 && y0==y3) || (x1==x2 && y1==y2) || (x1==x3 && y1==y3) ){
			return false;
		} else if( turn(x0,y0,x1,y1,x2,y2)*turn(x0,y0,x1,y1,x3,y3) <= 0 && turn(x2,y2,x3,y3,x0,y0)*turn(x2,y2,x3,y3,x1,y1) <= 0){
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns the sign of the cross product, 1 counterclockwise with y up. For collinear points it
	 * returns -1 if n2 lies behind n0, 1 if beyond n1, and 0 if between them.
	 */
	private static int turn( double n0x, double n0y, double n1x, double n1y, double n2x, double n2y ){
		double dx1, dy1, dx2, dy2;

		dx1 = n1x - n0x;
		dy1 = n1y - n0y;
		dx2 = n2x - n0x;
		dy2 = n2y - n0y;

		if ( dx1 * dy2 > dy1 * dx2) return 1;
		if ( dx1 * dy2 < dy1 * dx2) return -1;
		if ((dx1 * dx2 < 0) || (dy1 * dy2 < 0)) return -1;
		if ((dx1 * dx1 + dy1 * dy1) < (dx2 * dx2 + dy2 * dy2)) return 1;

		return 0;
	}

	/**
	 * Intersects the two infinite lines in slope-intercept form, handling one vertical line
	 * separately. Example: (0,0)-(2,2) and (0,2)-(2,0) give slopes 1 and -1 and the point (1,1).
	 */
	private static double[] calc_CrossPoint( double x0, double y0, double x1, double y1, double x2, double y2, double x3, double y3){
		double a0, b0, a1, b1, rx, ry;
		if( x1 - x0 == 0 ){
			a1 = ( y3 - y2 ) / ( x3 - x2 );
			b1 = y3 - a1 * x3;

			rx = x0;
			ry = a1 * rx + b1;
		} else if ( x3 - x2 == 0 ){
			a0 = ( y1 - y0 ) / ( x1 - x0 );
			b0 = y1 - a0 * x1;

			rx = x2;
			ry = a0 * rx + b0;
		} else {
			a0 = ( y1 - y0 ) / ( x1 - x0 );
			b0 = y1 - a0 * x1;

			a1 = ( y3 - y2 ) / ( x3 - x2 );
			b1 = y3 - a1 * x3;

			rx = ( b1 - b0 ) / ( a0 - a1 );
			ry = a0 * rx + b0;
		}

		double[] ret={rx,ry};

		return ret;
	}

	/**
	 * Adds the connection to each side's list when its unit segment crosses that side, and returns
	 * true if it crosses either. A non-crossing drops it from side 1's list, but from side 2's
	 * list only when neither side was crossed.
	 */
	public boolean confirm_Connection(Connection connection){
		boolean flag=false;
		Unit a1 = connection.getUnit1();
		Unit a2 = connection.getUnit2();
		boolean i1 = isIntersect( a1.x, a1.y, a2.x, a2.y, b1x1, b1y1, b1x2, b1y2 );
		if( i1){
			calc_CrossPoint( a1.x, a1.y, a2.x, a2.y, b1x1, b1y2, b1x2, b1y2 );
			if( connections1 == null || ! connections1.contains(connection)){
				if( connections1 == null ) connections1 = new Vector();
				connections1.addElement(connection);
			}
			flag=true;
		}
		if( !flag && connections1 != null && connections1.contains(connection)){
			connections1.remove(connection);
		}

		boolean i2 = isIntersect( a1.x, a1.y, a2.x, a2.y, b2x1, b2y1, b2x2, b2y2 );
		if( i2){
			calc_CrossPoint( a1.x, a1.y, a2.x, a2.y, b2x1, b2y1, b2x2, b2y2 );
			if( connections2 == null || ! connections2.contains(connection)){
				if( connections2 == null ) connections2 = new Vector();
				connections2.addElement(connection);
			}
			flag=true;
		}
		if( !flag && connections2 != null && connections2.contains(connection)){
			connections2.remove(connection);
		}
		return flag;
	}

	/**
	 * For each side, the first connection's glycan is adopted if none is known yet. The side's
	 * flag ends true only if every glycan checked was already known, and a side without
	 * connections stays false. FOR_ATOMS is chosen only when both flags are false.
	 */
	public void computeParentMol(){
		boolean flag1=false;
		if( connections1 != null ){
			for( int i=0; i<connections1.size(); i++){
				Connection b=(Connection)connections1.elementAt(i);
				if( glycans.size() == 0){
					addGlycan(b.getGlycan());
					flag1=true;
				}else{
					if( ! glycans.contains(b.getGlycan()) ){
						flag1=false;
						break;
					}else{
						flag1=true;
					}
				}
			}
		}

		boolean flag2=false;
		if( connections2 != null ){
			for( int i=0; i<connections2.size(); i++){
				Connection b=(Connection)connections2.elementAt(i);
				if( glycans.size() == 0){
					addGlycan(b.getGlycan());
					flag2=true;
				}else{
					if( ! glycans.contains(b.getGlycan())){
						flag2=false;
						break;
					}else{
						flag2=true;
					}
				}
			}
		}
		if( !flag1 && !flag2){
			type=FOR_ATOMS;
		}else{
			type=FOR_REPEAT;
		}
	}
	public void removeGlycan( Glycan glycan){
		glycans.remove( glycan);
	}

	/**
	 * True when the label parses as a decimal int, such as "3" or "-2", and false for text such as
	 * "n".
	 */
	public boolean isLimited(){
		try{
			Integer.valueOf( getLabel()).intValue();
		}catch( NumberFormatException e){
			return false;
		}
		return true;
	}

	/**
	 * Returns the parsed label, or -1 when it is not an integer; a label "-1" gives the same
	 * result.
	 */
	public int getLimitedNumber(){
		try{
			return Integer.valueOf( getLabel());
		}catch( NumberFormatException e){
		}
		return -1;
	}

	/**
	 * True when each side is crossed by at most one connection, counting a never-created list as
	 * zero.
	 */
	public boolean isSimpleRepeat(){
		boolean b1 = ( connections1==null || connections1.size() < 2 );
		boolean b2 = ( connections2==null || connections2.size() < 2 );
		return ( b1 && b2);
	}

	/**
	 * True when exactly one side has connections, counting a null list as zero.
	 */
	public boolean isOneHand(){
		int b1 = ( connections1==null ? 0 : connections1.size());
		int b2 = ( connections2==null ? 0 : connections2.size());
		return ( (b1 == 0 && b2 > 0) || (b1 > 0 && b2 == 0));
	}
}
