/*
 * Models an edge between two Units of a Glycan, with a style at each end, an optional colour and
 * an integer type. It is built either from one text line of an edge block or from two units, and
 * in both cases registers itself with both units through makeConnection. setUnit1 and setUnit2
 * keep that registration in step when an end is replaced. toString writes the same line layout
 * that the parsing constructor reads, taking unit and connection numbers from the owning glycan,
 * so glycan must be set before writing. Selection works as in ChemObject and can be mirrored into
 * an EditMode's selected list.
 */
package keg.glycan;

import java.awt.Color;
import java.awt.Dimension;
import java.util.StringTokenizer;

import keg.common.exception.IllegalFormatException;
import keg.common.util.DEBTutil;

public class Connection
{
  /**
   * Style codes: 0 means no style, 1 to 10 are numeric styles, 31/32 and 41/42 are the alpha and
   * beta names, and -1 stands for any other text, which is kept as written in styleS1 or styleS2.
   */
  public static final int Style_Other = -1;
  public static final int Style_Undefined = 0;
  public static final int Style_1 = 1;
  public static final int Style_2 = 2;
  public static final int Style_3 = 3;
  public static final int Style_4 = 4;
  public static final int Style_5 = 5;
  public static final int Style_6 = 6;
  public static final int Style_7 = 7;
  public static final int Style_8 = 8;
  public static final int Style_9 = 9;
  public static final int Style_10 = 10;
  public static final int Style_alpha1 = 31;
  public static final int Style_alpha2 = 32;
  public static final int Style_beta1 = 41;
  public static final int Style_beta2 = 42;
  private boolean select_flag;
  private Unit unit1;
  private Unit unit2;
  private int style1;
  private int style2;
  /**
   * Raw style text for each side. getStyleS returns it only when the matching code is Style_Other.
   */
  private String styleS1;
  private String styleS2;
  private Glycan glycan;
  public Color col;
  public int type;
  private Dimension pos1;
  private Dimension pos2;

  public Connection()
  {
    this.select_flag = false;

    this.unit1 = null;
    this.unit2 = null;
    this.style1 = 0;
    this.style2 = 0;
    this.styleS1 = "";
    this.styleS2 = "";

    this.glycan = null;
    this.col = null;
    this.type = 0;

    this.pos1 = null;
    this.pos2 = null;
  }

  /**
   * Parses whitespace-separated tokens in this order: a connection number, where a leading minus
   * marks the connection selected; one "unit:style" token per end, with the style optional; then
   * "#RRGGBB" colour and "&type" tokens in any order. For example, "3 2:a1 1:" links units 2 and
   * 1, with the alpha1 code on unit 2's end and no style on unit 1's. Only number errors are
   * turned into IllegalFormatException.
   */
  public Connection(Glycan glycan, String line)
    throws IllegalFormatException
  {
    this.select_flag = false;

    this.unit1 = null;
    this.unit2 = null;
    this.style1 = 0;
    this.style2 = 0;
    this.styleS1 = "";
    this.styleS2 = "";

    this.glycan = null;
    this.col = null;
    this.type = 0;

    this.pos1 = null;
    this.pos2 = null;

    this.glycan = glycan;
    StringTokenizer st = new StringTokenizer(line);

    String wstr = st.nextToken();
    if (wstr.startsWith("-")) {
      select();
    }
    try
    {
      wstr = st.nextToken();
      StringTokenizer st2 = new StringTokenizer(wstr, ":");
      String wstr2 = st2.nextToken();
      int i = Integer.parseInt(wstr2.trim());
      this.unit1 = glycan.getUnit(i);
      if (st2.hasMoreTokens()) {
        wstr2 = st2.nextToken();
        setStyleWithSide(wstr2, 1);
      }
      wstr = st.nextToken();
      st2 = new StringTokenizer(wstr, ":");
      wstr2 = st2.nextToken();
      i = Integer.parseInt(wstr2.trim());
      this.unit2 = glycan.getUnit(i);
      if (st2.hasMoreTokens()) {
        wstr2 = st2.nextToken();
        setStyleWithSide(wstr2, 2);
      }
      // Registration happens after both unit numbers are parsed, so a bad second number throws
      // before either unit holds this connection.
      this.unit1.makeConnection(this);
      this.unit2.makeConnection(this);

      while (st.hasMoreTokens()) {
        wstr = st.nextToken();
        if (wstr.startsWith("#"))
          setColor(new Color(Integer.valueOf(wstr.substring(1, 7), 16).intValue()));
        if (wstr.startsWith("&")) {
          this.type = Integer.valueOf(wstr.substring(1)).intValue();
          // Negative types are clamped to 0, the value toString treats as having no type.
          if (this.type < 0)
            this.type = 0;
        }
      }
    }
    catch (NumberFormatException noe) {
      System.out.println(noe);
      System.out.println(line);
      throw new IllegalFormatException("Format error in EDGE Block.");
    }
  }

  public Connection(Glycan glycan, Unit unit1, Unit unit2)
  {
    this.select_flag = false;

    this.unit1 = null;
    this.unit2 = null;
    this.style1 = 0;
    this.style2 = 0;
    this.styleS1 = "";
    this.styleS2 = "";

    this.glycan = null;
    this.col = null;
    this.type = 0;

    this.pos1 = null;
    this.pos2 = null;

    this.glycan = glycan;
    this.unit1 = unit1;
    this.unit2 = unit2;
    this.unit1.makeConnection(this);
    this.unit2.makeConnection(this);
  }

  public Connection(Glycan glycan, Unit unit1, Unit unit2, int style1, int style2) {
    this(glycan, unit1, unit2);
    this.style1 = style1;
    this.style2 = style2;
  }

  public Glycan getGlycan() {
    return this.glycan; }

  public void setGlycan(Glycan glycan) {
    this.glycan = glycan; }

  public Color getColor() {
    return this.col; }

  public void setColor(Color col) {
    this.col = col; }

  public void select(boolean flag) {
    this.select_flag = flag; }

  /**
   * Adds this connection to editmode.selected only when it is absent and removes it only when
   * present, so the list holds each selected object once.
   */
  public void select(boolean flag, EditMode editmode) {
    if (flag) {
      if (!editmode.selected.contains(this))
        editmode.selected.addElement(this);
    }
    else if (editmode.selected.contains(this)) {
      editmode.selected.removeElement(this);
    }

    this.select_flag = flag;
  }

  public void select() {
    select(true); }

  public void select(EditMode editmode) {
    select(true, editmode);
  }

  public void unselect() {
    select(false); }

  public void unselect(EditMode editmode) {
    select(false, editmode);
  }

  public void select_reverse() {
    this.select_flag = (!this.select_flag);
  }

  public void select_reverse(EditMode editmode) {
    this.select_flag = (!this.select_flag);
    if (this.select_flag) {
      if (!editmode.selected.contains(this))
        editmode.selected.addElement(this);
    }
    else if (editmode.selected.contains(this))
      editmode.selected.removeElement(this);
  }

  public boolean isSelect()
  {
    return this.select_flag;
  }

  public void setPos1(Dimension d) {
    this.pos1 = d; }

  public void setPos2(Dimension d) {
    this.pos2 = d; }

  public Dimension getPos1() {
    return this.pos1; }

  public Dimension getPos2() {
    return this.pos2;
  }

  /**
   * Detaches from the previous end first, so the old unit no longer lists this connection, then
   * registers with the new unit. The argument must not be null.
   */
  public void setUnit1(Unit unit1)
  {
    if (this.unit1 != null) {
      this.unit1.breakConnection(this);
    }
    this.unit1 = unit1;
    unit1.makeConnection(this);
  }

  public Unit getUnit1() {
    return this.unit1; }

  public void setUnit2(Unit unit2) {
    if (this.unit2 != null) {
      this.unit2.breakConnection(this);
    }
    this.unit2 = unit2;
    unit2.makeConnection(this);
  }

  public Unit getUnit2() {
    return this.unit2;
  }

  public boolean hasUnit(Unit unit) {
    if ((this.unit1 == unit) || (this.unit2 == unit)) {
      return true;
    }
    return false;
  }

  public Unit pairUnit(Unit unit)
  {
    if (this.unit1 == unit) {
      return this.unit2;
    }
    if (this.unit2 == unit) {
      return this.unit1;
    }
    return null;
  }

  /**
   * Swaps only the order of the units. The styles stay on their sides, and neither unit's
   * connection list changes.
   */
  public void swapUnit() {
    Unit unit = this.unit1;
    this.unit1 = this.unit2;
    this.unit2 = unit;
  }

  public void setStyleS1(String style) {
    setStyleWithSide(style, 1); }

  public void setStyleS2(String style) {
    setStyleWithSide(style, 2); }

  /**
   * Maps recognised text to a code, and the short and long alpha and beta names share one code.
   * Matching is exact, so "07" or "A1" becomes Style_Other and is kept as written. The raw text is
   * stored whatever the code is.
   */
  private void setStyleWithSide(String style, int side) {
    int style_tmp = 0;
    if (style.length() == 0) {
      style_tmp = 0;
    } else if (style.equals("1")) {
      style_tmp = 1;
    } else if (style.equals("2")) {
      style_tmp = 2;
    } else if (style.equals("3")) {
      style_tmp = 3;
    } else if (style.equals("4")) {
      style_tmp = 4;
    } else if (style.equals("5")) {
      style_tmp = 5;
    } else if (style.equals("6")) {
      style_tmp = 6;
    } else if (style.equals("7")) {
      style_tmp = 7;
    } else if (style.equals("8")) {
      style_tmp = 8;
    } else if (style.equals("9")) {
      style_tmp = 9;
    } else if (style.equals("10")) {
      style_tmp = 10;
    } else if (style.equals("alpha1")) {
      style_tmp = 31;
    } else if (style.equals("a1")) {
      style_tmp = 31;
    } else if (style.equals("alpha2")) {
      style_tmp = 32;
    } else if (style.equals("a2")) {
      style_tmp = 32;
    } else if (style.equals("beta1")) {
      style_tmp = 41;
    } else if (style.equals("b1")) {
      style_tmp = 41;
    } else if (style.equals("beta2")) {
      style_tmp = 42;
    } else if (style.equals("b2")) {
      style_tmp = 42;
    } else {
      style_tmp = -1;
    }

    if (side == 1) {
      this.style1 = style_tmp;
      this.styleS1 = style;
    } else {
      this.style2 = style_tmp;
      this.styleS2 = style;
    }
  }

  public int getStyle1() {
    return this.style1; }

  public int getStyle2() {
    return this.style2; }

  /**
   * Returns -1 for a unit that is not on this connection, which is the same value as Style_Other.
   */
  public int getStyle(Unit unit) {
    if (this.unit1 == unit) {
      return this.style1;
    }
    if (this.unit2 == unit) {
      return this.style2;
    }
    return -1;
  }

  private String getStyleString(Unit unit) {
    if (this.unit1 == unit) {
      return getStyleS(1);
    }
    if (this.unit2 == unit) {
      return getStyleS(2);
    }
    return "";
  }
  public String getStyleS1() { return getStyleS(1); } 
  public String getStyleS2() {
    return getStyleS(2); } 
  /**
   * Rebuilds the text from the code, so long names come back short: "alpha1" is stored as 31 and
   * returned as "a1". Numeric codes come back as their digits, and only Style_Other returns the
   * stored text.
   */
  private String getStyleS(int side) {
    int style_tmp = side == 1 ? this.style1 : this.style2;
    switch (style_tmp) {
    case -1:
      return side == 1 ? this.styleS1 : this.styleS2;
    case 0:
      return "";
    case 31:
      return "a1";
    case 32:
      return "a2";
    case 41:
      return "b1";
    case 42:
      return "b2";
    }
    return Integer.toString(side == 1 ? this.style1 : this.style2);
  }

  public void breakBond()
  {
  }

  public Unit nearSide(int dx, int dy, int scale)
  {
    Unit unit = null;
    // Picks the end nearer to (dx, dy) along the connection's longer axis. For example, ends at x
    // 0 and 100 with equal y make the axis horizontal; dx 80 is 80 from unit1 and 20 from unit2,
    // so unit2 is returned. Equal distances give unit1.
    if (Math.abs(this.unit1.DX(scale) - this.unit2.DX(scale)) > Math.abs(this.unit1.DY(scale) - this.unit2.DY(scale)))
    {
      if (Math.abs(this.unit1.DX(scale) - dx) > Math.abs(this.unit2.DX(scale) - dx))
        unit = this.unit2;
      else
        unit = this.unit1;
    }
    else if (Math.abs(this.unit1.DY(scale) - dy) > Math.abs(this.unit2.DY(scale) - dy))
      unit = this.unit2;
    else {
      unit = this.unit1;
    }
    return unit;
  }

  public String toString()
  {
    return toString(0, false);
  }

  public String toString(int offset) {
    return toString(offset, false);
  }

  public String toString(boolean mode_undo) {
    return toString(0, mode_undo);
  }

  public String toString(int offset, boolean mode_undo)
  {
    return toString(offset, mode_undo, 0);
  }

  public String toString(int offset, boolean mode_undo, int unitOffset)
  {
    StringBuffer sb = new StringBuffer();
    sb.append("            ");
    // In undo mode a selected connection writes its number negated, minus the offset. The parsing
    // constructor reads this back as a leading minus and selects the connection.
    if ((mode_undo) && (isSelect()))
      sb.append(DEBTutil.printf(-this.glycan.getConnectionNo(this) - offset, "-3"));
    else {
      sb.append(DEBTutil.printf(this.glycan.getConnectionNo(this) + offset, "-3"));
    }
    sb.append(" ");
    int u1 = this.glycan.getUnitNo(this.unit1);
    int u2 = this.glycan.getUnitNo(this.unit2);

    String s1 = getStyleS(1);
    String s2 = getStyleS(2);
    // Ends are written with the higher unit number first, and the style texts are swapped along
    // with them. For example, units 2 and 5 with styles "a1" and "" are written as 5 first, then
    // 2:a1.
    if (u1 < u2) {
      String buf = s2;
      s2 = s1;
      s1 = buf;
      int buf1 = u2;
      u2 = u1;
      u1 = buf1;
    }
    sb.append(DEBTutil.printf(u1 + unitOffset, "3"));
    sb.append(":" + DEBTutil.printf(s1, "-3"));
    sb.append(" ");
    sb.append(DEBTutil.printf(u2 + unitOffset, "3"));
    sb.append(":" + DEBTutil.printf(s2, "-3"));
    if (getColor() != null) {
      Color col = getColor();
      sb.append(" #");
      sb.append(DEBTutil.printf(Integer.toHexString(col.getRed()), "2", '0'));
      sb.append(DEBTutil.printf(Integer.toHexString(col.getGreen()), "2", '0'));
      sb.append(DEBTutil.printf(Integer.toHexString(col.getBlue()), "2", '0'));
    }
    // The type is written only in undo mode, so a normal save drops it and reloading that line
    // gives type 0.
    if ((mode_undo) && (this.type != 0)) {
      sb.append(" &" + this.type);
    }
    return new String(sb);
  }
}
