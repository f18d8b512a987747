/*
 * Represents one KCF node: its number, name, neighbour list and a PointDouble position.
 * Kcf_Manager keeps two of these per node number. The copy with input coordinates supplies
 * neighbours and directions; the copy being laid out records its parent, its placed flag and an
 * optional preset direction. getKCF formats one fixed-width node line from the computed position.
 */
package keg.script;

import java.util.Enumeration;

import java.util.Vector;

public class Kcf_Node {
  public static final int ROOT = 0;

  private int num;
  private String name;
  private Vector con;
  private boolean isFin = false;

  private int parentNum = -1;
  private int kubunT = -1;

  protected PointDouble pf;

  private String color = "";
  private String type = "";

  public Kcf_Node(int num, String name, double x, double y) {
    this.num = num;
    this.name = name;
    con = new Vector();

    // Names longer than 10 characters reserve extra horizontal room: (length − 10) × 2 / 3 in
    // integer math, e.g. a 16-character name gives 4.
    int barrier = 0;
    if (name.length() > 10) {
      barrier = ( (name.length() - 10) * 2) / 3;
    }
    pf = new PointDouble(x, y, barrier);
  }


  public Kcf_Node(int num, String name, double x, double y, String color,
                  String type) {

    this(num, name, x, y);
    this.color = color;
    this.type = type;

  }

  public void reset() {
    isFin = false;
    kubunT = -1;
    pf.reset();
  }

  public void addCon(int x) {
    con.addElement(new Integer(x));
  }


  public void setXY(double x, double y, boolean isRoot) {
    // Marking the parent as ROOT is what ends the upward ancestor walks in
    // Kcf_Manager.expandBranch.
    parentNum = ROOT;
    pf.setXY(x, y);
  }


  public void setSpan(double SPAN_X, double SPAN_Y) {
    pf.setSpan(SPAN_X, SPAN_Y);
  }


  public int[] getBranchNodes() {
    int result[] = Kcf_Manager.getIntArray(con);
    return result;
  }


  /**
   * Every occurrence-matching entry of each number in del is removed from a copy of the neighbour
   * list, so the stored adjacency is left intact.
   */
  public int[] getBranchNodes(int[] del) {
    Vector vec = new Vector();
    Enumeration em = con.elements();

    while (em.hasMoreElements()) {
      vec.addElement(em.nextElement());
    }

    for (int i = 0; i < del.length; i++) {
      vec.removeElement(new Integer(del[i]));
    }
    return Kcf_Manager.getIntArray(vec);
  }


  public void setXY(Kcf_Node baseChild, Kcf_Node baseParent,
                    Kcf_Node newParent) {
    // A direction preset by Kcf_Manager takes precedence; otherwise the child's direction from its
    // parent in the input coordinates is used.
    if (kubunT == -1) {
      kubunT = baseChild.pf.getKubun(baseParent.pf);
    }
    pf.moveXY(kubunT, newParent.pf);
    parentNum = newParent.getNum();
    // Marking the node placed removes it from later child searches in the same pass.
    finish(true);
  }


  public String getName() {
    return name;
  }


  public int getNum() {
    return num;
  }


  public int getParentNum() {
    return parentNum;
  }


  public boolean isFin() {
    return isFin;
  }


  public void finish(boolean fin) {
    isFin = fin;
  }


  public void setKubun(int x) {
    kubunT = x;
  }


  public String getKCF() {
    // Twelve spaces, number padded to 3 and name to 8 on the right, then X and Y padded to 5 on
    // the left; longer values are not cut, e.g. "-10.0" fills exactly 5.
    String result =
        "            " + ljust(num + "", 3) + " " +
        ljust(name, 8) +
        " ";
    result += rjust(pf.getKcfX() + "", 5) + " " +
        rjust(pf.getY() + "", 5);

    result += " " + color + " " + type;

    return result;
  }


  private static String ljust(String str, int x) {
    while (str.length() < x) {
      str += " ";
    }
    return str;
  }


  private static String rjust(String str, int x) {
    while (str.length() < x) {
      str = " " + str;
    }
    return str;
  }

}
