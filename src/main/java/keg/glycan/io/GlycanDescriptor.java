/*
 * Writes a Reaction or a single Glycan as text records (ENTRY, NODE, EDGE, bracket lines and a
 * closing ///), appended to a caller-supplied Vector. For a Reaction, the nodes and edges of all
 * its glycans are numbered in one running sequence. Each limited simple-repeat bracket is unrolled
 * into extra node copies that are chained by edges. The sets mode_full, mode_undo and scale must
 * be made before describe, because every line is produced with the values current at that time.
 */
package keg.glycan.io;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import keg.common.exception.UnmatchedChemConteiner;
import keg.common.util.DEBTutil;
import keg.glycan.Bracket;
import keg.glycan.ChemConteiner;
import keg.glycan.ChemObject;
import keg.glycan.Connection;
import keg.glycan.Glycan;
import keg.glycan.Reaction;
import keg.glycan.Unit;

public class GlycanDescriptor implements ChemObjectDescriptor{
  /**
   * Output sink; lines are only appended, except the NODE and EDGE count headers, which are
   * overwritten in place once the totals are known.
   */
  Vector out;
  boolean mode_full = false; //true: add ENTRY and /// lines
                                   //false: NODE/EDGE/bracket lines only
  boolean mode_undo = false;
  /**
   * Passed unchanged to the unit and bracket toString calls.
   */
  int scale = 1;
  
  public GlycanDescriptor (Vector out) {
	  this.out = out;
  }
  
  public void setModeSimple (boolean mode_full) {
    this.mode_full = mode_full;
  }
  
  public void setModeUndo(boolean mode_undo){
    this.mode_undo = mode_undo;
  }
  public void setScale(int scale){
    this.scale = scale;
  }

  /**
   * Dispatches on runtime type; the Reaction case is tested first, and any other container raises
   * UnmatchedChemConteiner.
   */
  public void describe(ChemConteiner conteiner) throws UnmatchedChemConteiner{
    if(conteiner instanceof Reaction)
      describeGlycans((Reaction)conteiner);
    else if(conteiner instanceof Glycan)
      describeGlycan((Glycan)conteiner);
    else throw new UnmatchedChemConteiner("invalid data type.");
  }
  
  /**
   * Identifies one unit in one repeat copy of one bracket; because it begins with the bracket hash
   * and a colon, the REPEAT listing can collect all copies of a bracket by prefix.
   */
  private String createKey(Bracket br,int repeat,Unit u){
    return new String(br.hashCode()+":"+repeat+":"+u.hashCode());
  }
  private void describeGlycans(Reaction reaction){
    try{
      reaction.checkOverlapedBracket();
      int num = reaction.objectNum();
      
      if(mode_full)out.addElement
                            ("ENTRY                         Glycan");
      //key=Glycan,value=Integer(出力されたNODE行から)
      Hashtable ht_start_unit_no = new Hashtable();
      int node=0, edge=0;
      
      // Remember where the count header sits so it can be replaced once the repeat copies are also
      // counted.
      int nodeLine = out.size();
      out.addElement("NODE        "+node);
      for(int i=0;i<num;i++){
        ChemObject cObject = reaction.getObject(i);
        if(cObject instanceof Glycan){
          Glycan glycan = (Glycan)cObject;
          glycan.sortUnit();
          // Node offset of this glycan is the number of nodes written before it; edges and bracket
          // numbers add it to per-glycan unit numbers.
          ht_start_unit_no.put(glycan, new Integer(node));
          for(int j=1;j<=glycan.getUnitNum();j++)
            out.addElement(glycan.getUnit(j).toString(node,mode_undo,scale));
          node += glycan.getUnitNum();
        }
      }
      
      Hashtable ht = new Hashtable();
      Hashtable htForOrigAtom = new Hashtable();
      for(int i=0;i<reaction.bracketNum();i++){
        Bracket br = reaction.getBracket(i);
        // Copy 0 reuses the unit's existing node number; copies 1..repeat-1 each get a new node
        // appended after all original nodes.
        if(isNeedExtendStructure(br)){
          Vector sgroup = br.getSgroup();
          int repeat = br.getLimitedNumber();
          for(int j=0;j<repeat;j++){
            for(int k=0;k<sgroup.size();k++){
              Unit u = (Unit)sgroup.elementAt(k);
              Glycan glycan = u.getGlycan();
              if(j==0){
                Integer unitOffsetInt = (Integer)ht_start_unit_no.get(glycan);
                int unitOffset = unitOffsetInt.intValue();
                ht.put(createKey(br,j,u),new Integer
                                  (glycan.getUnitNo(u)+unitOffset));
                htForOrigAtom.put(new Integer(glycan.getUnitNo(u)+unitOffset),u);
              }else{
                node++; 
                // Offset is chosen so that unit number plus offset equals the new node number,
                // e.g. unit 2 placed at node 4 gets offset 2.
                int offset = -glycan.getUnitNo(u)+node;
                out.addElement(u.toString(offset,mode_undo,scale));
                ht.put(createKey(br,j,u),new Integer(node));
                htForOrigAtom.put(new Integer(node),u);
              }
            }//k-loop
          }//j-loop
        }else if(!br.isLimited()){
          Vector sgroup = br.getSgroup();
          for(int k=0;k<sgroup.size();k++){
            Unit u = (Unit)sgroup.elementAt(k);
            int j=0;
            Glycan glycan = u.getGlycan();
            Integer unitOffsetInt = (Integer)ht_start_unit_no.get(glycan);
            int unitOffset = unitOffsetInt.intValue();
            ht.put(createKey(br,j,u),new Integer
                          (glycan.getUnitNo(u)+unitOffset));
            htForOrigAtom.put(new Integer(glycan.getUnitNo(u)+unitOffset),u);
          }
        }
      }
      out.setElementAt("NODE        "+node,nodeLine);
      
      node=0;edge=0;
      int edgeLine = out.size();
      out.addElement("EDGE        "+edge);
      //まずはsgroupに関係のEdgeを排除した結合を出力
      for(int i=0;i<num;i++){
        ChemObject cObject = reaction.getObject(i);
        if(cObject instanceof Glycan){
          Glycan glycan = (Glycan)cObject;
          for(int j=1;j<=glycan.getConnectionNum();j++){
            Connection c = glycan.getConnection(j);
            boolean flag = true;
            for(int k=0;k<glycan.getBracketNum();k++){
              Bracket br = glycan.getBracket(k);
              if(!isNeedExtendStructure(br)){
                continue;
              }
              
              Vector sgroup = br.getSgroup();
              if(sgroup.contains(c.getUnit1()) 
                  || sgroup.contains(c.getUnit2()))flag=false;
            }
            if(flag){
              edge++;
              // v is chosen so that the connection's own number plus v gives the running edge
              // number.
              int v = edge-c.getGlycan().getConnectionNo(c);
              int offset = ((Integer)(ht_start_unit_no.get(glycan))).intValue();
              out.addElement(c.toString(v,mode_undo,offset));
            }
          }
        }
      }
      //sgroupに関係した結合を出力
      for(int ij=0;ij<num;ij++){
        ChemObject cObject = reaction.getObject(ij);
        if(cObject instanceof Glycan){
          Glycan glycan = (Glycan)cObject;
          int offset = ((Integer)(ht_start_unit_no.get(glycan))).intValue();
          for(int i=0;i<glycan.getBracketNum();i++){
            Bracket br = glycan.getBracket(i);
            if(isNeedExtendStructure(br)){
              int repeat = br.getLimitedNumber();
              Vector sgroup = br.getSgroup();
              // Exit node of the previous copy, used to link it to the next copy's entry node.
              int beforeSide1 = -1,beforeSide2=-1;
              Connection targetBond=null;
              for(int j=0;j<repeat;j++){
                // side1 is the first bond in this copy crossing the bracket boundary (entry), and
                // side2 is the second (exit).
                int side1=-1,side2=-1;//１端と２端
                for(int k=0;k<glycan.getConnectionNum();k++){
                  Connection b = glycan.getConnection(k+1);
                  Unit a1 = b.getUnit1(); 
                  int nAtom1=-1;
                  //繰り返し要素をある有限数に拡張しているので
                  Integer nAtom1Int = (Integer)ht.get(createKey(br,j,a1));
                  if(nAtom1Int!=null){
                    nAtom1 = nAtom1Int.intValue();
                  }
                  // In copy 0, sgroup members keep their original numbers.
                  if(j==0 && sgroup.contains(a1)) 
                    nAtom1 = glycan.getUnitNo(a1)+offset;
                  
                  Unit a2 = b.getUnit2();
                  int nAtom2=-1;
                  Integer nAtom2Int = (Integer)ht.get(createKey(br,j,a2));
                  if(nAtom2Int!=null){
                    nAtom2 = nAtom2Int.intValue();
                  }
                  if(j==0 && sgroup.contains(a2)) 
                    nAtom2 = glycan.getUnitNo(a2)+offset;
                  
                  // Both ends lie inside this copy, so the bond is an internal bond of the copy.
                  if(nAtom1!=-1 && nAtom2!=-1){
                    edge++;
                    out.addElement(getBondtoString(edge,b,nAtom1,nAtom2));
                  }else if(nAtom1==-1 && nAtom2!=-1 
                          || nAtom1!=-1 && nAtom2==-1){
                    // Exactly one end is inside; nValue is that inside node.
                    int nValue = (nAtom1!=-1) ? nAtom1 : nAtom2;
                    if(side1 == -1){
                      side1 = nValue;
                      // From copy 1 onward, the entry bond becomes a styleless link from the
                      // previous copy's exit node.
                      if(beforeSide2!=-1){
                        edge++;
                        out.addElement(getBondtoString(edge,null,beforeSide2,side1));
                      }else if( br.isOneHand() 
                          && sgroup.size()!=1){
                        targetBond = b;
                      }else{
                        // First copy: the entry bond is written as the original connection and its
                        // edge number is stored on the bracket.
                        edge++;
                        //繰り返し要素をある有限数に拡張しているので
                        int v = edge-b.getGlycan().getConnectionNo(b);
                        int glyOffset = ((Integer)(ht_start_unit_no.get(glycan))).intValue();
                        out.addElement(b.toString(v,mode_undo,glyOffset));
                        br.setSBL1(edge);
                      }
                    }else{
                      side2 = nValue;
                      // The exit bond is held back and written once, after the last copy.
                      targetBond = b;
                    }
                  }
                }//connection-loop
                beforeSide1 = side1;
                beforeSide2 = (br.isOneHand()) ? side1 : side2;
                
                // The held exit bond is redirected so that its inside end becomes the last copy's
                // exit node; tNum maps that node back to its original unit to decide which end to
                // replace.
                if(j==repeat-1 && targetBond!=null){
                  int a1Num = glycan.getUnitNo(targetBond.getUnit1())+offset;
                  int a2Num = glycan.getUnitNo(targetBond.getUnit2())+offset;
                  Unit a = (Unit)htForOrigAtom.get(new Integer(beforeSide2));
                  int tNum = beforeSide2;
                  if(a!=null)tNum = glycan.getUnitNo(a)+offset;
                  edge++;
                  if(tNum == a1Num){
                    out.addElement(getBondtoString(edge,targetBond,beforeSide2,a2Num));
                  }else{
                    out.addElement(getBondtoString(edge,targetBond,a1Num,beforeSide2));
                  }
                  // Records the closing bond's edge number on the bracket.
                  br.setSBL2(edge);
                }
              }//j-loop
            }
          }//bracket-loop
        }
      }

      out.setElementAt("EDGE        "+edge,edgeLine);
          
      // Every bracket of the reaction writes its three toStrings lines; unrolled brackets also
      // list ORIGINAL and REPEAT node numbers.
      for(int i=0;i<reaction.bracketNum();i++){
        Bracket br = reaction.getBracket(i);
        String[] strs = br.toStrings(mode_undo,scale);
        out.addElement(strs[0]);
        out.addElement(strs[1]);
        out.addElement(strs[2]);
        if(isNeedExtendStructure(br)){
          br.getLimitedNumber();
          
          Vector sgroup = br.getSgroup();
          int br_num =  reaction.getBracketNo(br);
          String str1=null;int u_num;
          for(int j=0;j<sgroup.size();j++){
            if(str1==null){
              if(j==0)str1 = "  ORIGINAL  "+br_num;
              else str1="            "+br_num;
            }
            
            Unit u = (Unit)sgroup.elementAt(j);
            u_num = ((Integer)ht.get(createKey(br,0,u))).intValue();
            str1 += " "+DEBTutil.printf(u_num,"3");
            // At most 16 numbers per line; continuation lines keep the bracket number under a
            // blank label.
            if((j+1)%16==0){
              out.addElement(str1);
              str1 = null;
            }
          }//j-loop
          if(str1!=null)out.addElement(str1);
          
          // Gathers node numbers of every copy of this bracket, sorted ascending, e.g. 2, 4, 5 in
          // the example above.
          Vector unitList = new Vector();
          Enumeration e = ht.keys();
          while(e.hasMoreElements()){
            String key = (String)e.nextElement();
            if(key.startsWith(""+br.hashCode()+":")){
              unitList.addElement(((Integer)ht.get(key)));
            }
          }
          Collections.sort(unitList);
          String str2 = null;
          for(int j=0;j<unitList.size();j++){
            
            if(str2==null){
              if(j==0)str2 = "  REPEAT    "+br_num;
              else str2="            "+br_num;
            }
            u_num = ((Integer)unitList.elementAt(j)).intValue();
            str2 += " "+DEBTutil.printf(u_num,"3");
            if((j+1)%16==0){
              out.addElement(str2);
              str2 = null;
            }
          }
          if(str2!=null)out.addElement(str2);
        }
      }
      if(mode_full)out.addElement("///");
    }catch(Exception e){
      e.printStackTrace();
    }
  }
  
  /**
   * Formats one edge line. A null bond gives empty styles and type 0; it is used for links between
   * repeat copies.
   */
  private String getBondtoString(int num, Connection b, int atom1, int atom2){
    String styleS1="",styleS2="";
    int type=0;
    if(b!=null){
      styleS1 = b.getStyleS1();
      styleS2 = b.getStyleS2();
      type = b.type;
    }
    // Puts the larger node number first, swapping the styles with their ends.
    if(atom1 < atom2){
      String buf = styleS2;
      styleS2 = styleS1;
      styleS1 = buf;
      int buf1 = atom2;
      atom2 = atom1;
      atom1 = buf1;
    }
    StringBuffer sb = new StringBuffer();
    sb.append("            ");sb.append(DEBTutil.printf(num,"-3"));sb.append(" ");
    sb.append(DEBTutil.printf(atom1,"3"));sb.append(":");sb.append(DEBTutil.printf(styleS1,"-3"));
    sb.append(" ");
    sb.append(DEBTutil.printf(atom2,"3"));sb.append(":");sb.append(DEBTutil.printf(styleS2,"-3"));
    //RGBの出力
    if(b!=null && b.getColor() != null){
      // Bond colour as #rrggbb, each component zero-padded to two hex digits.
      sb.append(" #");
      sb.append(DEBTutil.printf(Integer.toHexString(b.getColor().getRed()),"2",'0'));
      sb.append(DEBTutil.printf(Integer.toHexString(b.getColor().getGreen()),"2",'0'));
      sb.append(DEBTutil.printf(Integer.toHexString(b.getColor().getBlue()),"2",'0'));
    }
    // In undo mode, a nonzero bond type is appended as &type.
    if(mode_undo){
      if(type != 0) sb.append(" &"+type);
    }
    return sb.toString();
  }
  /**
   * Writes a standalone entry with empty NAME and DEFINITION, using the units' and connections'
   * own numbering; it has no offsets and no bracket handling.
   */
  private void describeGlycan(Glycan glycan){
    out.addElement("ENTRY                         Glycan");
    out.addElement("NAME        ");
    out.addElement("DEFINITION  ");
    out.addElement("NODE        "+glycan.getUnitNum());
    for(int i=1;i<=glycan.getUnitNum();i++){
      // Sorting happens before the first getUnit, so every unit is read in sorted order.
      glycan.sortUnit();
      out.addElement(glycan.getUnit(i).toString());
    }
    out.addElement("EDGE        "+glycan.getConnectionNum());
    for(int i=1;i<=glycan.getConnectionNum();i++){
      out.addElement(glycan.getConnection(i).toString());
    }
    out.addElement("///");    
  }
  /**
   * Only limited, simple-repeat brackets that are not one-hand are unrolled into copies.
   */
  private boolean isNeedExtendStructure(Bracket br){
    return br.isLimited() && br.isSimpleRepeat() && !br.isOneHand();
  }
}
