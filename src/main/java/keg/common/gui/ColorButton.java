/*
 * A clickable colour swatch that reports a click as its id to the owner's activateCB.
 */
package keg.common.gui;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Canvas filled with its background colour; a click calls parent.activateCB(id).
 */
public class ColorButton extends Canvas {

    public ColorButton(int width,int height,final int id,final ButtonActivatable parent,Color color){
        setSize(width,height);
        setBackground(color);
        addMouseListener(new MouseAdapter(){
            public void mouseClicked(MouseEvent e){
                parent.activateCB(id);
            }
        });
    }

    /**
     * The whole canvas is filled, so the current background colour always shows edge to edge.
     */
    public void paint(Graphics g){
        g.setColor(getBackground());
        g.fillRect(0,0,getWidth(),getHeight());
    }
}
