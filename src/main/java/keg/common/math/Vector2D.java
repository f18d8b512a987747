/*
 * A mutable 2-D vector; length gives the Euclidean norm, and multiple returns a new scaled vector,
 * leaving this one unchanged.
 */
package keg.common.math;

/**
 * Two-dimensional vector.
 */
public class Vector2D{
  public double x;
  public double y;

  public Vector2D(){
  }

  public Vector2D(double x, double y){
    this.x = x;
    this.y = y;
  }

  public double length(){
    return Math.sqrt(x*x + y*y);
  }

  public Vector2D multiple(double k){
    return new Vector2D(x*k, y*k);
  }
}
