/*
 * Callbacks that widgets make on their owner, each carrying the int id the owner gave, so one
 * owner can serve many widgets.
 */
package keg.common.gui;

import java.awt.Checkbox;
import java.awt.Event;

/**
 * Callback target of GraphicButton, ColorButton, AlertDialog and ColorPickDialog.
 */
public interface ButtonActivatable {
    void activateCB(int id);
    void mouseIn(int id);
    void mouseOut(int id);
    void alertCB(int alertid, int buttonid);
    void valuechangeCB(int id, Checkbox box);
    boolean menuCB(int id);
    boolean changeCB(int id);
    boolean keyDown(Event evt, int key);
}
