/*
 * Draws a button from an image array, where status selects the image drawn. Status 0 is idle, 1 is
 * pressed and 2 refuses clicks. A plain button shows 1 while held and calls activateCB on release.
 * Leaving the button while pressed resets it to 0, which cancels the click. With rock set, each
 * press toggles between 0 and 1 and calls activateCB at once. Mouse enter, exit and key events are
 * passed to the parent.
 */
package keg.common.gui;

import java.awt.Canvas;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;

public class GraphicButton extends Canvas {
    
    int width;
    int height;
    Image[] images;
    int id;
    ButtonActivatable parent;
    int status;
    boolean rock;
    
    public GraphicButton(int width,int height,Image[] images,int id,ButtonActivatable parent){
        
        this.width=width;
        this.height=height;
        this.images=images;
        this.id=id;
        this.parent=parent;
        rock=false;      
        resize(width,height);
        status=0;
    }

    public GraphicButton(int width,int height,Image[] images,int id,ButtonActivatable parent,boolean rock){
        
        this.width=width;
        this.height=height;
        this.images=images;
        this.id=id;
        this.parent=parent;
        this.rock=rock;
        resize(width,height);
        status=0;
    }

    public boolean keyDown(Event evt,int key){
	parent.keyDown(evt,key);
	return false;
    }

    /**
     * A rock button fires on press, once per toggle. A plain button only shows the pressed image
     * here and fires later in mouseUp.
     */
    public boolean mouseDown(Event evt,int x,int y){
	if(status==2) return false;
        if(rock){
    	    if(status==0){
	        setStatus(1);
                parent.activateCB(id);
		return true;
	    }
	    else if(status==1){
		setStatus(0);
		parent.activateCB(id);
	    	return true;
	    }
	    else return false;
	}
	else{
	    setStatus(1);
	    return true;
	}
    }

    public boolean mouseUp(Event ext,int x,int y){
	if(rock) return false;
	
	// Fires only if the press was not cancelled by mouseExit. Any exception thrown by the callback
	// is swallowed.
	if(status==1){
	    setStatus(0);
	    try{
		parent.activateCB(id);
	    }
	    catch(Exception e){
	    }
	}
        return false;
    }

    public boolean mouseEnter(Event ext,int x,int y){
	parent.mouseIn(id);
	return false;
    }
    
    public boolean mouseExit(Event ext,int x,int y){
        if(status==1){
	    if(!rock) setStatus(0);
        }
	parent.mouseOut(id);
        return false;
    }

    /**
     * Steps through every image index, repainting each one. The button is left on the last image.
     */
    public void loadImages(){
        for(int i=0;i<images.length;i++){
            setStatus(i);
	}
    }

    public void paint(Graphics g){
	g.drawImage(images[status],0,0,this);
    }

    /**
     * Draws the image directly instead of clearing the background first, as Component.update
     * would.
     */
    public void update(Graphics g){
	g.drawImage(images[status],0,0,this);
    }

    public void setStatus(int status){
	// Out-of-range values are ignored, so status always indexes images.
	if(images.length>status && status>=0){
	    this.status=status;
	    repaint();
	}
    }

    public int getStatus(){
	return status;
    }
}
