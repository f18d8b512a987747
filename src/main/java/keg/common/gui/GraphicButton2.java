/*
 * Toggle button whose status groups images in threes: status%3 gives 0 off, 1 on, 2 refuses
 * clicks; status/3 selects the group.
 */
package keg.common.gui;

import java.awt.Event;
import java.awt.Image;

public class GraphicButton2 extends GraphicButton{

    public GraphicButton2(int width,int height,Image[] images,int id,ButtonActivatable parent){
        super(width,height,images,id,parent,true);
    }

    public boolean mouseDown(Event evt,int x,int y){
	if(status%3==2) return false;
        if(status%3==0){
	    status++;
	    repaint();
            parent.activateCB(id);
	    return true;
	}
	else if(status%3==1){
	    // A press while on moves to the next group's "on" image. With 6 images, 1 goes to 4, then
	    // 7>6 wraps back to 1.
	    status+=3;
	    if(status>images.length){status=1;}
	    repaint();
	    parent.activateCB(id);
	    return true;
	}
	else return false;
    }
    
    public void setStatus(int new_status){
	status=(status/3)*3+new_status;
	repaint();
    }
}
