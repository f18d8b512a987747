/*
 * Checks that the glycan preferences loaded by DEBT.init from GlycanDraw.ini give the numbered
 * node and edge colours the same red, green and blue values as the plain NODE and EDGE colours.
 * Each value is read from DEBT.pref as a string and parsed as an int.
 */
package keg.common.util;

import junit.framework.TestCase;

import keg.glycan.DEBT;

public class DEBTutilTest extends TestCase{
    
    public void test_Glycan_NODE_COROL() {
        DEBT.init("GlycanDraw", "GlycanDraw.ini");
        
        // The plain NODE colour is the reference that both NODE1 and NODE2 must match, component
        // by component.
        int r = Integer.parseInt((String)DEBT.pref.get("NODE_COLOR_R"));
        int g = Integer.parseInt((String)DEBT.pref.get("NODE_COLOR_G"));
        int b = Integer.parseInt((String)DEBT.pref.get("NODE_COLOR_B"));

        int r1 = Integer.parseInt((String)DEBT.pref.get("NODE1_COLOR_R"));
        int g1= Integer.parseInt((String)DEBT.pref.get("NODE1_COLOR_G"));
        int b1 = Integer.parseInt((String)DEBT.pref.get("NODE1_COLOR_B"));
        
        assertEquals(r, r1);
        assertEquals(g, g1);
        assertEquals(b, b1);
        
        int r11 = Integer.parseInt((String)DEBT.pref.get("NODE2_COLOR_R"));
        int g11= Integer.parseInt((String)DEBT.pref.get("NODE2_COLOR_G"));
        int b11 = Integer.parseInt((String)DEBT.pref.get("NODE2_COLOR_B"));

        assertEquals(r, r11);
        assertEquals(g, g11);
        assertEquals(b, b11);
        
        
    }

    /**
     * Same check for edges: EDGE1 and EDGE2 must each equal the plain EDGE colour in all three
     * components.
     */
    public void test_Glycan_EDGE_COROL() {
        DEBT.init("GlycanDraw", "GlycanDraw.ini");
        
        int r = Integer.parseInt((String)DEBT.pref.get("EDGE_COLOR_R"));
        int g = Integer.parseInt((String)DEBT.pref.get("EDGE_COLOR_G"));
        int b = Integer.parseInt((String)DEBT.pref.get("EDGE_COLOR_B"));

        int r1 = Integer.parseInt((String)DEBT.pref.get("EDGE1_COLOR_R"));
        int g1= Integer.parseInt((String)DEBT.pref.get("EDGE1_COLOR_G"));
        int b1 = Integer.parseInt((String)DEBT.pref.get("EDGE1_COLOR_B"));
        
        assertEquals(r, r1);
        assertEquals(g, g1);
        assertEquals(b, b1);
        
        int r11 = Integer.parseInt((String)DEBT.pref.get("EDGE2_COLOR_R"));
        int g11= Integer.parseInt((String)DEBT.pref.get("EDGE2_COLOR_G"));
        int b11 = Integer.parseInt((String)DEBT.pref.get("EDGE2_COLOR_B"));

        assertEquals(r, r11);
        assertEquals(g, g11);
        assertEquals(b, b11);
        
        
    }
}
