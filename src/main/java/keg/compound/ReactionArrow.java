/*
 * Keeps a reaction arrow as a start point (the inherited displayX/displayY), one of four
 * axis-aligned directions and a length, and derives the end point and a closed head outline from
 * them. Drawing code can take DX1/DY1 to DX2/DY2 as the shaft and the arrowHead points as the
 * head. rotate and resize change the start, length and direction in place. Selection is done by a
 * rectangle or by a polygon, and nearReactionArrow does a hit test along the shaft.
 */
package keg.compound;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Polygon;
import java.util.Vector;

import keg.common.math.VecMath2D;

/**
 * manage the information of ReactionArrow in the DEBT data format
 * 
 */
public class ReactionArrow extends ChemObject {

  /**
   * The directions are numbered counterclockwise as seen on screen, with y growing downward, so
   * rotate can turn an arrow by adding quarter turns to direction modulo 4.
   */
  public static final int RIGHT = 0;
  public static final int UP = 1;
  public static final int LEFT = 2;
  public static final int DOWN = 3;
  int direction, length;
  /**
   * The _N sizes are for normal heads and the _S sizes for the small constructor; head_inside is
   * how far the notch between the barbs sits back from the tip, so with the small values (inside
   * equal to length) the notch lies on the barb line and the head is a plain triangle.
   */
  static final int HEAD_WIDTH_N = 5;
  static final int HEAD_LENGTH_N = 15;
  static final int HEAD_INSIDE_N = 11;
  static final int HEAD_WIDTH_S = 4;
  static final int HEAD_LENGTH_S = 4;
  static final int HEAD_INSIDE_S = 4;
  int head_width = HEAD_WIDTH_N, head_length = HEAD_LENGTH_N, head_inside = HEAD_INSIDE_N;
  /**
   * Stays null until setColor is called.
   */
  public Color col = null;
  public String id = "";


  public ReactionArrow(int x, int y, int direction, int length) {
    this.displayX = x;
    this.displayY = y;
    this.direction = direction;
    this.length = length;
  }
  
  public ReactionArrow(int x, int y, int direction, int length, boolean small) {
    this.displayX = x;
    this.displayY = y;
    this.direction = direction;
    this.length = length;
    if (small) {
      head_width = HEAD_WIDTH_S;
      head_length = HEAD_LENGTH_S;
      head_inside = HEAD_INSIDE_S;
    }
  }

  public int getDirection() {
    return direction;
  }

  public int getLength() {
    return length;
  }

  public int DX1() {
    return displayX;
  }

  public int DY1() {
    return displayY;
  }

  /**
   * The end point is the start moved length pixels along direction; a direction outside the four
   * constants leaves DX2 and DY2 at 0.
   */
  public int DX2() {
    int dx2 = 0;

    switch (direction) {
      case RIGHT :
        dx2 = displayX + length;
        break;
      case UP :
        dx2 = displayX;
        break;
      case LEFT :
        dx2 = displayX - length;
        break;
      case DOWN :
        dx2 = displayX;
        break;
    }
    return dx2;
  }

  public int DY2() {
    int dy2 = 0;

    switch (direction) {
      case RIGHT :
        dy2 = displayY;
        break;
      case UP :
        dy2 = displayY - length;
        break;
      case LEFT :
        dy2 = displayY;
        break;
      case DOWN :
        dy2 = displayY + length;
        break;
    }
    return dy2;
  }

  /**
   * Returns five Dimension points (width holds x, height holds y): tip, one barb, inner notch,
   * other barb, tip again, closing the outline; e.g. a normal RIGHT head with tip (100,50) gives
   * (85,45), (89,50), (85,55).
   */
  public Vector arrowHead() {

    Vector v = new Vector();

    v.addElement(new Dimension(DX2(), DY2()));

    switch (direction) {
      case RIGHT :
        v.addElement(new Dimension(DX2() - head_length, DY2() - head_width));
        v.addElement(new Dimension(DX2() - head_inside, DY2()));
        v.addElement(new Dimension(DX2() - head_length, DY2() + head_width));
        break;
      case UP :
        v.addElement(new Dimension(DX2() - head_width, DY2() + head_length));
        v.addElement(new Dimension(DX2(), DY2() + head_inside));
        v.addElement(new Dimension(DX2() + head_width, DY2() + head_length));
        break;
      case LEFT :
        v.addElement(new Dimension(DX2() + head_length, DY2() + head_width));
        v.addElement(new Dimension(DX2() + head_inside, DY2()));
        v.addElement(new Dimension(DX2() + head_length, DY2() - head_width));
        break;
      case DOWN :
        v.addElement(new Dimension(DX2() + head_width, DY2() - head_length));
        v.addElement(new Dimension(DX2(), DY2() - head_inside));
        v.addElement(new Dimension(DX2() - head_width, DY2() - head_length));
        break;
    }
    v.addElement(new Dimension(DX2(), DY2()));

    return v;
  }


  public Color getColor() {
    return col;
  }

  public void setColor(Color col) {
    this.col = col;
  }

  /**
   * Rotates the arrow's midpoint about (ox,oy), snaps direction to the nearest quarter turn, then
   * places the start half a length back from the new midpoint; the shaft stays axis-aligned, and
   * odd lengths lose a pixel to length / 2.
   */
  public void rotate(int ox, int oy,double angle) {
    
    int cx = 0,cy = 0;
    double ct = Math.cos(angle);
    double st = Math.sin(angle);
    switch (direction) {
      case RIGHT:
        cx = displayX + length / 2;
        cy = displayY;
        break;
      case UP:
        cx = displayX;
        cy = displayY - length / 2;
        break;
      case LEFT:
        cx = displayX - length / 2;
        cy = displayY;
        break;
      case DOWN:
        cx = displayX;
        cy = displayY + length / 2;
        break;
    }
    displayX = (int) (ct * (cx - ox) - st * (cy - oy)) + ox;
    displayY = (int) (st * (cx - ox) + ct * (cy - oy)) + oy;
    
    // Counts quarter turns with rounding; for angle = PI/2, (PI/2+PI/4)*2/PI = 1.5 truncates to 1,
    // so direction += 3 and RIGHT becomes DOWN, matching a clockwise screen turn; for -PI/2 the
    // cast gives -1, so direction += 5 and RIGHT becomes UP.
    if(angle>0)
      direction += 4-(int)((angle+Math.PI/4)*2/Math.PI);
    else
      direction += 4-(int)((angle-Math.PI/4)*2/Math.PI);
    direction%=4;
    
    // Moves from the rotated midpoint back to the start, opposite to the new direction.
    switch (direction) {
      case RIGHT:
        displayX -= length / 2;
        break;
      case UP:
        displayY += length / 2;
        break;
      case LEFT:
        displayX += length / 2;
        break;
      case DOWN:
        displayY -= length / 2;
        break;
    }
    
    
  }

  /**
   * Scales the start's offset from (ox,oy), truncated to int, and scales length only by the rate
   * along the shaft's axis; e.g. a RIGHT arrow of length 30 with rateX 1.5 becomes 45 long.
   */
  public void resize(int ox,int oy,double rateX, double rateY) {
    displayX = (int)((displayX-ox) * rateX) + ox;
    displayY = (int)((displayY-oy) * rateY) + oy;

    switch (direction) {
      case RIGHT:
        length *= rateX;
        break;
      case UP:
        length *= rateY;
        break;
      case LEFT:
        length *= rateX;
        break;
      case DOWN:
        length *= rateY;
        break;
    }
    return;
  }
  
  
  /**
   * Selects only when both endpoints lie in the inclusive rectangle, which expects x1 <= x2 and y1
   * <= y2; with shift the selection state is toggled by select_reverse instead.
   */
  public void selectItems(int x1, int y1, int x2, int y2, EditMode editmode, boolean shift) {
    int sx = DX1();
    int sy = DY1();
    int ex = DX2();
    int ey = DY2();

    if (sx >= x1 && sx <= x2 && sy >= y1 && sy <= y2
    && ex >= x1 && ex <= x2 && ey >= y1 && ey <= y2) {
        if(shift)
          select_reverse(editmode);
        else
          select(editmode);
    }
    return;
  }

  /**
   * v holds the polygon vertices as Dimensions (width as x, height as y); both endpoints must fall
   * inside it.
   */
  public void selectItems(java.util.Vector v, EditMode editmode,boolean shift) {
    int sx = DX1();
    int sy = DY1();
    int ex = DX2();
    int ey = DY2();
    
    int[] xpoints = new int[v.size()];
    int[] ypoints = new int[v.size()];
    for(int i=0;i<v.size();i++) {
      Dimension d = (Dimension)v.elementAt(i);
      xpoints[i]=d.width;
      ypoints[i]=d.height;
    }
    Polygon p = new Polygon(xpoints,ypoints,v.size());

    if(p.inside(sx,sy) && p.inside(ex,ey)){
      if(shift)
        select_reverse(editmode);
      else
        select(editmode);
    }
    return;
  }
  public ReactionArrow nearReactionArrow(int dx, int dy, int tolerance) {
    // tolerance = valid loop radius to show a part is near to a bond.
    if (VecMath2D.isNear(DX1(), DY1(), DX2(), DY2(), dx, dy, tolerance)) {
      return this;
    } else {
      return null;
    }
  }
}
