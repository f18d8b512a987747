/*
 * Reads a KCF glycan record, lays out its nodes again on a grid, and writes the record back with
 * the new coordinates. init_data splits the text into lines and fills two parallel arrays of
 * Kcf_Node: one keeps the input coordinates, the other receives the computed ones. reFormat picks
 * as root the node with the largest X and places the tree depth-first. Each child is given the
 * direction it had relative to its parent in the input. The pass repeats, widening spacing at the
 * lowest common ancestor of an overlapping pair, until no overlap remains or the pass limit is
 * reached. getKcfFormat then rebuilds the text from the recomputed nodes and the unchanged EDGE
 * lines.
 */
package keg.script;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Enumeration;
import java.util.StringTokenizer;

import java.util.Vector;

//Kcf_Managerはとりあえず決まった形のテキストファイルのみ受け付ける.
public class Kcf_Manager {

  public static final int BRACKET_ERROR = 1;
  public static final int OTHER_ERROR = 2;
  public static final int ITERATION_ERROR = 3;
  public static final int SLANT_ERROR = 4;
  public static final int MAX_ROOP = 15;
  public static final double DEFAULT_X = 0;
  public static final double DEFAULT_Y = 0;


  private static final String INPUT_FILE = "KCF/KCF_IN.txt";
  private static final String OUTPUT_FILE = "KCF/KCF_OUT.txt";
  private static final String ERROR_FILE = "KCF/KCF_ERROR.txt";

  private int error = 0;

  /**
   * nodes[] holds input coordinates and adjacency and is read only for directions; newNodes[]
   * starts at (-1,-1) and holds the computed positions, parents, color and type tokens.
   */
  private Kcf_Node nodes[];
  private Kcf_Node newNodes[];

  private String entry;
  private String edge;

  private double SPAN_X = 10;
  private double SPAN_Y = 5;
  
  String LS=System.getProperty("line.separator");

  public Kcf_Manager() {
    String kcf_format = "";
    String data = "";

    try (BufferedReader br = new BufferedReader(
          new FileReader(INPUT_FILE))) {

      while ( (data = br.readLine()) != null) {
        // Each line is prefixed with the separator; the tokenizer in init_data treats the
        // separator characters as delimiters, so the leading one and blank lines produce no
        // tokens.
        kcf_format += LS+data;
      }
      init_data(kcf_format);

    } catch (IOException e) {
      e.printStackTrace();
    }
  }


  public Kcf_Manager(String kcf_format) {
    init_data(kcf_format);
  }


  public Kcf_Manager(String kcf_format, double SPAN_X, double SPAN_Y) {
    this.SPAN_X = SPAN_X;
    this.SPAN_Y = SPAN_Y;
    init_data(kcf_format);
  }


  private void init_data(String kcf_format) {
    int mode = 0;

    StringTokenizer token = new StringTokenizer(kcf_format, LS);

    while (token.hasMoreTokens()) {

      String data = token.nextToken();

      if (data.startsWith("ENTRY")) {
        entry = data;
      }
      else if (data.startsWith("NODE")) {
        StringTokenizer st = new StringTokenizer(data, " ");
        st.nextToken();
        int leng = Integer.parseInt(st.nextToken());
        // Arrays are sized count+1 because node numbers are used as indices starting at 1; slot 0
        // stays empty, which lets Kcf_Node.ROOT (0) serve as the "no parent" marker.
        nodes = new Kcf_Node[leng+1];
        newNodes = new Kcf_Node[leng+1];
        mode = 1;
        continue;
      }
      else if (data.startsWith("EDGE")) {
        edge = data+LS;
        mode = 2;
        continue;
      }
      else if (data.startsWith("///")) {
        mode = 0;
        continue;
      }
      else if (data.startsWith("BRACKET")) {
        // A BRACKET section stops parsing at once and sets the BRACKET_ERROR value, leaving later
        // lines unread.
        error = 1;
        return;
      }

      if (mode == 1) {
        createNode(data);
      }
      else if (mode == 2) {
        setEdge(data);
        edge += data+LS;
      }
    }

  }


  private void createNode(String data) {
    String color = "";
    String type = "";
    StringTokenizer st = new StringTokenizer(data, " ");
    // A node line reads "number name x y" followed by optional tokens; a token starting with '#'
    // is kept as the color and one starting with '&' as the type, and the last of each kind wins.
    int num = Math.abs(Integer.parseInt(st.nextToken()));
    String name = st.nextToken();
    double pX = Double.valueOf(st.nextToken()).doubleValue();
    double pY = Double.valueOf(st.nextToken()).doubleValue();

    while (st.hasMoreTokens()) {
      String wstr = st.nextToken();
      if (wstr.startsWith("#")) {
        color = wstr;
      }
      if (wstr.startsWith("&")) {
        type = wstr;
      }
    }

    nodes[num] = new Kcf_Node(num, name, pX, pY);
    nodes[num].setSpan(SPAN_X, SPAN_Y);

    newNodes[num] = new Kcf_Node(num, name, -1, -1, color,
                                 type);
    newNodes[num].setSpan(SPAN_X, SPAN_Y);
  }


  private void setEdge(String data) {
    StringTokenizer st = new StringTokenizer(data, " ");
    // An edge line reads "index left:... right:...", where only the leading number before each
    // colon is used and the adjacency is recorded in both directions.
    st.nextToken();
    StringTokenizer stL = new StringTokenizer(st.nextToken(), ":");
    StringTokenizer stR = new StringTokenizer(st.nextToken(), ":");

    int left = Integer.parseInt(stL.nextToken());
    int right = Integer.parseInt(stR.nextToken());

    nodes[left].addCon(right);
    nodes[right].addCon(left);
  }


  private int getRoot() {
    //最もX座標の大きいノードを選び、それをルートとする。
    int maxI = 1;
    // Strict comparison means that, among nodes sharing the largest X, the lowest-numbered one
    // becomes the root.
    for (int i = 2; i < nodes.length; i++) {
      if (nodes[maxI].pf.getX() < nodes[i].pf.getX()) {
        maxI = i;
      }

    }
    return maxI;
  }


  private int[] getFinNodes() {
    Vector vec = new Vector();
    for (int i = 1; i < newNodes.length; i++) {
      if (newNodes[i].isFin()) {
        vec.addElement(new Integer(i));
      }
    }

    return getIntArray(vec);
  }


  private int[] getChildNodes(int num) {
    // Neighbours minus every node already placed in this pass; during the depth-first layout this
    // excludes the parent and any node reached by another path.
    int result[] = nodes[num].getBranchNodes(getFinNodes());
    return result;
  }


  public String getKcfFormat() {
    String result = entry+LS;
    // Emits the node count again, each recomputed node line in number order, then the stored EDGE
    // block, which begins with its own header line, and the closing "///".
    result += "NODE        " + (newNodes.length - 1)+LS;

    for (int i = 1; i < newNodes.length; i++) {
      result += newNodes[i].getKCF()+LS;
    }
    result += edge + "///";

    return result;
  }


  public int isError() {
    return error;
  }


  /**
   * Returns the error code, so an earlier BRACKET_ERROR or a SLANT_ERROR set during layout is
   * reported even when the layout itself succeeds.
   */
  public int reFormat() {
    boolean roop = true;
    try {
      int rootNum = getRoot();

      for (int k = 0; roop && k < MAX_ROOP; k++) {
        for (int i = 1; i < newNodes.length; i++) {
          // reset clears each node's direction and placed flag and its accumulated slide, so each
          // pass lays out the whole tree again and only the widened spacing persists.
          newNodes[i].reset();
        }
        newNodes[rootNum].setXY(DEFAULT_X, DEFAULT_Y, true);
        newNodes[rootNum].finish(true);

        setChildNode(rootNum);

        int over[] = overlapCheck();

        if (over[0] == -1) {
          roop = false;
        }
        else {
          // An overlap widens the spacing at the pair's common ancestor, and the next pass repeats
          // the layout with that spacing.
          expandBranch(over[0], over[1]);
        }
        // If the fifteenth pass still finds an overlap, the layout is left as placed and
        // ITERATION_ERROR is reported.
        if (roop && k == (MAX_ROOP - 1)) {
          error = ITERATION_ERROR;
        }
      }
    } catch (Exception e) {
      // Any runtime failure, such as a malformed number or a node number beyond the declared
      // count, ends up as OTHER_ERROR.
      error = OTHER_ERROR;
    }
    return error;
  }


  private void setChildNode(int parentNum) {
    int childNum[] = getChildNodes(parentNum);

    // Directions are preset here before the children are placed; Kcf_Node.setXY copies the input
    // direction only when none was preset. Two or three children need no preset.
    if (childNum.length == 1) {
      oneChild(parentNum, childNum[0]);
    }
    else if (childNum.length >= 4) {

      moreChildren(parentNum, childNum);
    }

    for (int i = 0; i < childNum.length; i++) {
      newNodes[childNum[i]].setXY(nodes[childNum[i]], nodes[parentNum],
                                  newNodes[parentNum]);
      setChildNode(childNum[i]);
    }
  }


  private void oneChild(int parentNum, int childNum) {
    int kubun = nodes[childNum].pf.getKubun(nodes[parentNum].pf);

    // A lone child that sat diagonally left of its parent is drawn straight left instead; e.g.
    // direction 2 becomes 3.
    if (kubun == 2 || kubun == 4) {
      kubun = 3;
    }
    newNodes[childNum].setKubun(kubun);
  }


  /**
   * With four or more children, when exactly two lie above the parent the one further right is
   * sent straight up (1), and the same rule applies below (5); three or more on one side set
   * SLANT_ERROR.
   */
  private void moreChildren(int parentNum, int childNum[]) {
    int up = 0, down = 0, center = 0, upRight = -1, downRight = -1;

    for (int i = 0; i < childNum.length; i++) {
      if (nodes[parentNum].pf.getY() < nodes[childNum[i]].pf.getY()) {
        if (upRight == -1) {
          upRight = childNum[i];
        }
        else if (nodes[upRight].pf.getX() < nodes[childNum[i]].pf.getX()) {
          upRight = childNum[i];
        }
        up++;
      }
      else if (nodes[parentNum].pf.getY() > nodes[childNum[i]].pf.getY()) {
        if (downRight == -1) {
          downRight = childNum[i];
        }
        else if (nodes[downRight].pf.getX() < nodes[childNum[i]].pf.getX()) {
          downRight = childNum[i];
        }
        down++;
      }
      else {
        center++;
      }
    }
    if (up == 2) {
      newNodes[upRight].setKubun(1);
    }
    if (down == 2) {
      newNodes[downRight].setKubun(5);
    }
    if (up > 2 || down > 2) {
      error = SLANT_ERROR;
    }
  }


  private int[] overlapCheck() {
    // Returns the last offending pair found, or {-1,-1} when nothing conflicts.
    int result[] = {
        -1, -1};

    for (int i = 1; i < newNodes.length; i++) {
      for (int j = i + 1; j < newNodes.length; j++) {
        if (newNodes[i].pf.isOver(newNodes[j].pf)) {
          result[0] = i;
          result[1] = j;
        }
        else if (newNodes[i].pf.getX() == newNodes[j].pf.getX()) {
          int paI = newNodes[i].getParentNum();
          int paJ = newNodes[j].getParentNum();
          boolean flagRoot = (paI == Kcf_Node.ROOT || paJ == Kcf_Node.ROOT) ? true : false;
          boolean flagFamily = (paI == paJ || i == paJ || j == paI) ? true :
              false;
          // Two nodes on the same X that are not siblings, not parent and child, and not children
          // of the root conflict when their vertical order is the reverse of their parents'; e.g.
          // i at y=5 and j at y=0 with parents at y=-5 and y=5 give 5 × (-10) < 0.
          if (!flagFamily && !flagRoot && (newNodes[i].pf.getY() -
                                           newNodes[j].pf.getY()) *
              (newNodes[paI].pf.getY() - newNodes[paJ].pf.getY()) < 0) {
            result[0] = i;
            result[1] = j;
          }
        }
      }
    }
    return result;
  }


  /**
   * For each ancestor of numA, walking upward, scans all ancestors of numB; the first match is the
   * lowest common ancestor. Spacing there grows vertically (multiTate) if either branch leaves it
   * straight up or down, and otherwise grows the diagonal step (multiY).
   */
  private void expandBranch(int numA, int numB) {
    int anc = -1, nA, nB;
    nA = numA;
    nB = numB;
    boolean flagA = true, flagB = true;
    boolean tate = false;

    while (flagA) {
      int lastA = nA;
      nA = newNodes[nA].getParentNum();
      nB = numB;
      flagB = true;
      while (flagB) {
        int lastB = nB;
        nB = newNodes[nB].getParentNum();

        // ROOT (0) marks the end of an ancestor chain and is never a match, but the actual root
        // node can still be the common ancestor.
        if (nA == nB && nA != Kcf_Node.ROOT) {
          int kubunA = newNodes[lastA].pf.getKubun(newNodes[nA].pf);
          int kubunB = newNodes[lastB].pf.getKubun(newNodes[nB].pf);

          if (kubunA == 1 || kubunA == 5 || kubunB == 1 || kubunB == 5) {
            tate = true;
          }

          anc = nA;
          flagA = flagB = false;
        }
        else if (nB == Kcf_Node.ROOT) {
          flagB = false;
        }
      }

      if (nA == Kcf_Node.ROOT) {
        flagA = false;
      }
    }

    // When no common ancestor is found nothing changes, so later passes repeat the same layout
    // until the pass limit.
    if (anc != -1) {
      newNodes[anc].pf.expand(tate);
    }
  }


  /**
   * Unboxes a Vector of Integer into an int array in iteration order.
   */
  public static int[] getIntArray(Vector vec) {
    int result[] = new int[vec.size()];
    Enumeration em = vec.elements();
    int i = 0;
    while (em.hasMoreElements()) {
      result[i++] = ( (Integer) em.nextElement()).intValue();
    }
    return result;
  }

}
