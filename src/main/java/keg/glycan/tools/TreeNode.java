/*
 * Holds one glycan unit per node in a tree and writes the tree as a LINUCS-style string. The
 * constructor derives each node's sort key from the linkage styles of the connection to its
 * parent, then registers the node with that parent. The parent keeps its children sorted by this
 * key. getLINUCS walks the tree depth-first, emitting "[key][label]{children}" for each node. Two
 * static fields are shared by all nodes: one switches on indented multi-line output, and the other
 * limits the conflict dialog to one per getLINUCS call.
 */
package keg.glycan.tools;

import java.util.Collections;
import java.util.Vector;

import javax.swing.JOptionPane;

import keg.glycan.Connection;
import keg.glycan.Unit;

public class TreeNode implements Comparable {
  TreeNode parent;

  Unit unit;

  Connection connection;

  Vector children;

  private String key;
  /**
   * Shared by every node: when true, getLINUCS indents each node two spaces per depth level and
   * puts each node on its own line.
   */
  private static boolean flag=false;
  /**
   * Reset by the public getLINUCS, so that at most one conflict dialog appears for each whole-tree
   * export.
   */
  private static boolean already=false;

  public TreeNode(
      TreeNode parent,
      Unit unit,
      Connection connection) {
    this.key="";
    this.children = new Vector();
    this.setUnit(unit);
    if (connection!=null){this.setConnection(connection);}

    // A non-null parent needs a non-null connection, because the connection's units and styles are
    // read here.
    if (parent!=null){
    
      String pSide,cSide;
      Unit parentUnit=parent.getUnit();
       
      // The style string for the parent's end of the connection becomes pSide, whichever of unit1
      // and unit2 the parent is; e.g. parent style "4" and child style "b1" give pSide "4" and
      // cSide "b1".
      if (parentUnit.equals(connection.getUnit1())){
        pSide=connection.getStyleS1();
        cSide=connection.getStyleS2();
      }else{
        pSide=connection.getStyleS2();
        cSide=connection.getStyleS1();
        
      }
      // A leading anomeric letter is removed from each side, so the example above becomes "(4+1)";
      // a side left blank is written as "?".
      if (pSide.startsWith("a") || pSide.startsWith("b"))
        pSide=pSide.substring(1);
      if (cSide.startsWith("a") || cSide.startsWith("b"))
        cSide=cSide.substring(1);      
      
      pSide=pSide.trim().length()==0?"?":pSide;
      cSide=cSide.trim().length()==0?"?":cSide;
      
      
      this.setKey("("+pSide+"+"+cSide+")");
      // setParent also appends this node to the parent's child list, sorted by the key set above.
      this.setParent(parent);
    }
  }
  
  
  private void setKey(String key){
    this.key=key;
    
  }
  public String getLINUCS(){
    already=false;
    return getLINUCS(0);
  }
  
  private String getLINUCS(int indent) {
    StringBuffer sb=new StringBuffer();
    if (isFlag()){
      for (int i=0;i<indent;i++){
        sb.append("  ");
      }      
    }
    // A node built without a parent keeps the empty key and prints as "[]".
    sb.append("["+getKey()+"]");
    
    
    sb.append("["+getLINUCSLabel()+"]{");
    if (getChildSize()>0){
      if (isFlag()){sb.append('\n');}
      for (int i=0;i<getChildSize();i++){
        sb.append (getChild(i).getLINUCS(indent+1));
      }
      if (isFlag()){
        for (int i=0;i<indent;i++){
          sb.append("  ");
        }
      }
    }    
    sb.append("}");
    if (isFlag()){sb.append('\n');}    
    

    return sb.toString();
  }
  
  /**
   * The label takes an "a-" or "b-" prefix when the unit's own connection ends carry that anomeric
   * letter.
   */
  private String getLINUCSLabel(){
    String abFlag=getABFlag();
    String orig=getUnit().getLabel();
    if (abFlag.length()==0) return orig;
    return abFlag+"-"+orig;
  }

  /**
   * Checks the style on this unit's end of every connection it has; the first a or b found sets
   * the result, and a later opposite letter shows the dialog and keeps the first letter.
   */
  private String getABFlag() {
    String ret="";
    Unit current=getUnit();
    for (int i=0;i<current.numConnection();i++){
      Connection c=current.getConnection(i);
      String style="";
      if (c.getUnit1().equals(current)){
        style=c.getStyleS1();
      }else{
        style=c.getStyleS2();
      }
      if (style.startsWith("a") || style.startsWith("b")) {
        if (style.startsWith("a")) {
          if (ret != "" && !ret.equals("a")) {
            showDialog();
          }
          else
            ret = "a";
        }
        else{

          if (ret != "" && !ret.equals("b")) {
            showDialog();
          }
          else
          ret = "b";
        }
      }
    }
    return ret;
  }

  private void showDialog() {
    if (!already)
    JOptionPane.showMessageDialog(null,"Found the discrepancies. Cannot be saved(/uploaded) correctly now.");
    already=true;
  }

  /**
   * Returns a String that represents the value of this object.
   */
  public String toString() {
    return key;
  }

  public TreeNode getChild(int i) {
    return (TreeNode) children.elementAt(i);
  }

  public int getChildSize() {
    return children.size();
  }

  /**
   * Duplicates are detected with Vector.contains; after each insertion the whole list is re-sorted
   * by key, so getChild(0) always has the smallest key.
   */
  public boolean addChild(TreeNode child) {
    if (children.contains(child)) {
      return false;
    }
    else {
      children.addElement(child);
      try{
      // If sorting throws, the trace is printed and the child stays appended in unsorted position.
      Collections.sort(children);
    }catch(Exception e){
      e.printStackTrace();
    }
      return true;
    }
  }

  public TreeNode getParent() {
    return parent;
  }

  public void setParent(TreeNode parent) {
    this.parent = parent;
    parent.addChild(this);
  }

  public Unit getUnit() {
    return unit;
  }

  public void setUnit(Unit unit) {
    this.unit = unit;
  }

  public Connection getConnection() {
    return connection;
  }

  public void setConnection(Connection connection) {
    this.connection = connection;
  }
  
  public int compareTo(Object other) {
    // Plain String order of the keys, so "(3+1)" sorts before "(4+1)" and "(?+1)" sorts after
    // both, since '?' comes after the digits.
    return this.getKey().compareTo(((TreeNode)other).getKey())*1;
  }

  private String getKey(){
    return key;
  }
  public static boolean isFlag() {
    return flag;
  }
  public static void setFlag(boolean flag) {
    TreeNode.flag = flag;
  }
}
