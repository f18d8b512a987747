package keg.common.tools;

import java.util.Vector;

/**
 * VectorTool
 * <br/>
 * Utility for vector manipulation.
 */
public class VectorTool {

    /**
     **********************************************************************************************************
     * Return a fraction of Vector.
     * @param v Vector of objects
     * @param s start index
     * @param e end index (inclusive)
     * @return vector objects
     **********************************************************************************************************
     */
    public static synchronized Vector partial(Vector v, int s, int e){
        Vector ret = new Vector();
        // Out-of-range bounds are clamped, and e is inclusive. For a size-5 vector, partial(v, -2,
        // 10) returns all five elements. If s > e, or v is empty, the result is empty.
        s = (s < 0) ? 0:s;
        e = (e > v.size()-1) ? v.size()-1:e;
        // Static synchronized locks the VectorTool class, not v.
        for(int i=s ; i<e+1 ; i++){
            ret.addElement(v.elementAt(i));
        }
        return ret;
    }
    
    
    /**
     **********************************************************************************************************
     * Trim object vector.
     * @param v data vector
     * @return trimed vector
     **********************************************************************************************************
     */
    public static synchronized Vector trim(Vector v){
        // Returns a new vector without nulls and empty strings. Other elements keep their order,
        // and v is left unchanged.
        Vector ret = new Vector();
        for(int i=0 ; i < v.size() ; i++){
            if(v.elementAt(i) != null){
                if(v.elementAt(i) instanceof String){
                    if((((String)v.elementAt(i)).length() != 0)){
                        ret.addElement(v.elementAt(i));
                    }
                }else{
                    ret.addElement(v.elementAt(i));
                }
            }
        }
        return ret;
    }
    
    
    /**
     **********************************************************************************************************
     * Swap objects in Vector.
     * @param v data vector
     * @param s index for swap
     * @param e index for swap
     **********************************************************************************************************
     */
    public static synchronized void swap(Vector v, int s, int e){
        // Out-of-range or equal indexes are ignored silently, with no exception.
        if (s<0) return;
        if (s>=v.size()) return;
        if (e<0) return;
        if (e>=v.size()) return;
        if(s == e)
            return;
        Object o = v.elementAt(s);
        v.setElementAt(v.elementAt(e), s);
        v.setElementAt(o, e);
    }
}
