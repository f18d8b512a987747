/*
 * Stores a node position with grid spacing, per-node widening factors and a horizontal slide.
 * getKubun classifies where a point lies relative to a parent as one of five directions. moveXY
 * places a point one grid step from its parent in that direction. The parent's multipliers scale
 * the vertical steps, and its slide carries into the child. Output X subtracts the accumulated
 * slide, so room reserved for long names shifts descendants left.
 */
package keg.script;

public class PointDouble {
  private double SPAN_X = 10;

  private double SPAN_Y = 5;

  protected double pX;
  protected double pY;

  private double multiY = 1;

  private double multiTate = 1;

  private int barrier = 0;
  private int slideX = 0;

  public PointDouble(double x, double y, int bar) {
    setXY(x, y);
    // The slide starts equal to the barrier, though Kcf_Node.reset zeroes it before every layout
    // pass.
    barrier = slideX = bar;
  }


  public void reset() {
    slideX = 0;
  }


  public void setXY(double x, double y) {
    pX = x;
    pY = y;
  }


  public void setXY(double x, double y, int slide) {
    pX = x;
    pY = y;
    slideX += slide;
  }


  public void setSpan(double SPAN_X, double SPAN_Y) {
    this.SPAN_X = SPAN_X;
    this.SPAN_Y = SPAN_Y;
  }


  /**
   * Directions: 1 up or level at or right of the parent, 5 down at or right, 2 up-left, 3
   * level-left, 4 down-left; a point on the parent's exact position counts as 1.
   */
  public int getKubun(PointDouble parent) {
    int kubun = -1;
    if (parent.pX <= pX) {
      if (parent.pY == pY) {
        kubun = 1;
      }
      if (parent.pY < pY) {
        kubun = 1;
      }
      else if (parent.pY > pY) {
        kubun = 5;
      }
    }
    else if (parent.pX > pX) {
      if (parent.pY == pY) {
        kubun = 3;
      }
      else if (parent.pY < pY) {
        kubun = 2;
      }
      else if (parent.pY > pY) {
        kubun = 4;
      }
    }
    return kubun;
  }


  public void moveXY(int kubun, PointDouble base) {
    // With spans 10 and 5 and a parent at (0,0) with factors 1: direction 3 gives (-10,0), 2 gives
    // (-10,5), 5 gives (0,-5).
    switch (kubun) {
      case 1:
        setXY(base.pX, base.pY + SPAN_Y * base.multiTate, base.getNextSlide());
        break;
      case 2:
        setXY(base.pX - SPAN_X, base.pY + SPAN_Y * base.getMultiY(),
              base.getNextSlide());
        break;
      case 3:
        setXY(base.pX - SPAN_X, base.pY, base.getNextSlide());
        break;
      case 4:
        setXY(base.pX - SPAN_X, base.pY - SPAN_Y * base.getMultiY(),
              base.getNextSlide());
        break;
      case 5:
        setXY(base.pX, base.pY - SPAN_Y * base.multiTate, base.getNextSlide());
        break;
    }
  }


  public boolean isOver(PointDouble parent) {
    if (parent.pY == pY && parent.pX == pX) {
      return true;
    }
    else {
      return false;
    }
  }


  public void expand(boolean tate) {
    if (tate) {
      multiTate++;
    }
    else {
      multiY++;
    }
  }


  public double getX() {
    return pX;
  }


  public double getKcfX() {
    // Example: a root with barrier 4 and slide 0 passes slide 4 to its child placed at X -10,
    // which is written as -14.
    return pX - slideX;
  }


  public double getY() {
    return pY;
  }


  public int getNextSlide() {
    // Descendants inherit the parent's own barrier plus everything already accumulated, so slides
    // add up along each path from the root.
    return barrier + slideX;
  }


  public double getMultiY() {
    return multiY;
  }


  public double getMultiTate() {
    return multiTate;
  }


  public void setX(double x) {
    pX = x;
  }


  public void setY(double y) {
    pY = y;
  }

}
