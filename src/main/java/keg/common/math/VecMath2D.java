/*
 * Static 2D helpers over Vector2D and java.awt.Dimension, where Dimension width and height serve
 * as x and y. They cover vector sums, lengths, unsigned and signed angles, a test for whether a
 * point is near a segment, and three ways to place a label point at a fixed distance from an
 * origin among its neighbouring points. The angle methods build on innerProduct through absAngle.
 * The label placers reuse add, angleDeg and Vector2D scaling.
 */
package keg.common.math;

import java.awt.Dimension;
import java.util.Vector;

/**
 *
 *  <div align=right>VecMath2D.java (ベクター用計算ツール集)</div>
 *
 */

public class VecMath2D{
  /**
   * Addtion Vector.
   */
  public static Vector2D add(Vector2D v1, Vector2D v2){
    return new Vector2D(v1.x + v2.x, v1.y + v2.y);
  }

  /**
   * Subtract Vector.
   */
  public static Vector2D subtract(Vector2D v1, Vector2D v2){
    return new Vector2D(v1.x - v2.x, v1.y - v2.y);
  }

  /**
   * return Length of vector.
   */
  public static double length(Vector2D v){
    return Math.sqrt(v.x*v.x + v.y*v.y);
  }

  /**
   * Return the absolute angle between v1 and v2 vectors. (0<=ang<=Pi)
   */
  public static double absAngle(Vector2D v1, Vector2D v2){
    double v1len = v1.length();
    double v2len = v2.length();
    // A zero-length vector has no direction, so the angle is reported as 0 instead of dividing by
    // zero.
    if(v1len==0) return 0;
    if(v2len==0) return 0;
    double theta;
    theta = innerProduct(v1,v2)/v1len/v2len;
    // Rounding can push the cosine slightly past ±1, where acos would return NaN, so it is clamped
    // first.
    if(theta >= 1) theta = 1;
    if(theta <=-1) theta = -1;
    theta = Math.acos(theta);
    return theta;
  }

  /**
   * Return the absolute angle between v1 and v2 vectors. (0[deg]<=ang<=180[deg])
   */
  public static double absAngleDeg(Vector2D v1, Vector2D v2){
    return absAngle(v1,v2)*180.0/Math.PI;
  }

  /**
   * Return the signed angle between v1 and v2 vectors in radians.
   */
  public static double angle(Vector2D v1, Vector2D v2){
    // The sign comes from the cross product v1.x*v2.y - v1.y*v2.x: a negative value gives +angle,
    // otherwise the result is -angle. For v1=(1,0) and v2=(0,1) the result is -π/2; for v2=(0,-1)
    // it is +π/2. The v1.y==0 branch reaches the same sign from v2.y alone.
    double angle = absAngle(v1,v2);
    double y;
    if(v1.y==0){
      if(v1.x>0){
        if(v2.y<0) return angle;
        return -angle;
      }
      if(v2.y<0) return -angle;
      return angle;
    }
    y = v2.y*v1.x - v2.x*v1.y;
    if(y < 0) return angle;
    return -angle;
  }

  /**
   * Return the signed angle between v1 and v2 vectors in degrees.
   */
  public static double angleDeg(Vector2D v1, Vector2D v2){
    return angle(v1,v2)*180.0/Math.PI;
  }

  /**
   * return inner product v1・v2
   */
  public static double innerProduct(Vector2D v1, Vector2D v2){
    return v1.x * v2.x + v1.y * v2.y;
  }

  /**
   * return whether (dx,dy) on the between (x1,y1) and (x2,y2) with tolerance.
   */
  public static boolean isNear(double x1, double y1, double x2, double y2, double dx, double dy, double tolerance){
    double a,b,c,d2;

    // Cheap rejection: the point must lie inside the segment's bounding box grown by tolerance on
    // every side.
    if(Math.min(x1,x2) > dx+tolerance) return false;
    if(Math.max(x1,x2) < dx-tolerance) return false;
    if(Math.min(y1,y2) > dy+tolerance) return false;
    if(Math.max(y1,y2) < dy-tolerance) return false;

    // a, b and c are the coefficients of the line a*x+b*y+c=0 through both endpoints, so d2 is the
    // squared perpendicular distance. Example: segment (0,0)-(10,0), point (5,1), tolerance 2
    // gives a=0, b=-10, d2=100/100=1 < 4, so true. Coincident endpoints give 0/0, and NaN fails
    // the comparison, so the result is false.
    a=y2-y1;
    b=x1-x2;
    c=x2*y1 - x1*y2;
    d2 = (a*dx + b*dy + c)*(a*dx + b*dy + c) / (a*a + b*b);
    if(d2<tolerance*tolerance) return true;
    return false;

  }




  /**
   * return labeling point between two bonds.
   */
  public static Dimension createPointAuto(Dimension origin, Dimension dest, int length){
    Dimension d = new Dimension();
    int x,y;
    x = dest.width  - origin.width;
    y = dest.height - origin.height;

    double len = Math.sqrt(x*x+y*y);

    // y1 and y2 are the y components of (x,y) rotated by +120° and -120° (0.8660254 is sin 120°).
    // The rotation with the smaller |y| is kept and scaled to length. Example: origin (0,0), dest
    // (10,0), length 5 gives |y1|=|y2|, so the else branch yields (-2,-4) after int truncation.
    double y1 = 0.8660254*x - 0.5*y;
    double y2 =-0.8660254*x - 0.5*y;

    if(Math.abs(y1)<Math.abs(y2)){
      d.width = origin.width + (int)((-0.5*x - 0.8660254 * y) * length/len);
      d.height = origin.height + (int)(y1  * length/len);
    } else {
      d.width = origin.width +   (int)((-0.5 * x + 0.8660254 * y) * length/len);
      d.height = origin.height + (int)(y2  * length/len);
    }
    return d;
  }


  /**
   * return labeling point between three bonds.
   */
  public static Dimension createPointAuto(Dimension origin, Dimension dest, Dimension other, int length){
    Dimension d = new Dimension();
    Vector2D vd,vo,vt;
    vd = new Vector2D(dest.width - origin.width, dest.height - origin.height);
    vo = new Vector2D(other.width - origin.width, other.height - origin.height);
    // Both directions are normalised so that a farther point does not outweigh a nearer one, and
    // the label goes opposite their sum, away from both bonds. Exactly opposite directions sum to
    // zero, the scaling gives NaN, and (int)NaN is 0, so the point stays at origin.
    vd = vd.multiple(1.0/vd.length());
    vo = vo.multiple(1.0/vo.length());

    vt = add(vd,vo);
    vt = vt.multiple(length/vt.length());
    d.width  = origin.width  - (int)vt.x;
    d.height = origin.height - (int)vt.y;
    return d;
  }


  /**
   * return labeling point between over three bonds.
   */
  public static Dimension createPointAuto(Dimension origin, Vector points, int length){
    Dimension d = new Dimension();
    Vector2D vd,vo,vt;

    double ang = 360, ang_min = 360, ang_min_max = 0;

    int n = points.size();
    int p1 = 0, p2 = 1, p_min= -1 , p_min1 = -1, p_min2 = -1;
    boolean[] visited = new boolean[points.size()];
    for(int i=0; i<points.size(); i++) visited[i] = false;

    // Walk around the origin: from the current point p1, step to the unvisited point with the
    // smallest angle in [0,360) as measured by angleDeg, and remember the widest such step in
    // p_min1 and p_min2. Point 0 starts unvisited, so the final step returns to it and closes the
    // circle.
    while(n>0){
      vd = new Vector2D(((Dimension)points.elementAt(p1)).width - origin.width, ((Dimension)points.elementAt(p1)).height - origin.height);

      ang_min = 360;
      p_min = -1;
      for(p2=0; p2<points.size(); p2++){
        if( visited[p2] || p1==p2) continue;
        vo = new Vector2D(((Dimension)points.elementAt(p2)).width - origin.width, ((Dimension)points.elementAt(p2)).height - origin.height);
        ang = angleDeg(vd,vo);
        if(ang<0) ang+=360;
        if(ang < ang_min){
          p_min = p2;
          ang_min = ang;
        }
      }

      if(ang_min_max < ang_min){
        p_min1 = p1;
        p_min2 = p_min;
        ang_min_max = ang_min;
      }
      p1 = p_min;
      visited[p_min] = true;
      n--;
    }

    vd = new Vector2D(((Dimension)points.elementAt(p_min1)).width - origin.width, ((Dimension)points.elementAt(p_min1)).height - origin.height);
    vo = new Vector2D(((Dimension)points.elementAt(p_min2)).width - origin.width, ((Dimension)points.elementAt(p_min2)).height - origin.height);

    vd = vd.multiple(1.0/vd.length());
    vo = vo.multiple(1.0/vo.length());

    // Unlike the two-bond case, the label is placed along the sum of the unit vectors toward the
    // two points bounding the widest gap.
    vt = add(vd,vo);
    vt = vt.multiple(length/vt.length());
    d.width  = origin.width  + (int)vt.x;
    d.height = origin.height + (int)vt.y;
    return d;
  }

}
