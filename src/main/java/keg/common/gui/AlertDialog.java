/*
 * Shows a modal alert with one or two lines of text and one to three buttons. Each button is
 * matched to a fixed number. A click reports the dialog's id and that number to the
 * ButtonActivatable passed in, then closes the dialog. The dialog sizes and places itself, beeps
 * and shows itself from inside the constructor, so creating it is enough to display it.
 */
package keg.common.gui;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;

public class AlertDialog extends Dialog
{
    /**
     * Numbers sent to alertCB for each button, counted from the left in the order the buttons are
     * added to the row.
     */
    static final int BUTTON1=1;
    static final int BUTTON2=2;
    static final int BUTTON3=3;

    Panel panel1;
    Panel panel2;
    Frame frame;
    ButtonActivatable parent;
    int id;
    int offset;
    int focus;
    Label label1;
    Label label2;
    Button button1,button2,button3;
    
    Font font = new Font("Helvetica",Font.BOLD, 12);
    Font font2 = new Font("Helvetica",Font.BOLD, 10);

    public AlertDialog(Frame frame,int id,int focus,
		       String s1,String s2,ButtonActivatable parent,String button)
    {
        this(frame,id,focus,s1,s2,parent,button,null,null);
    }
    public AlertDialog(Frame frame,int id,int focus,
		       String s1,String s2,ButtonActivatable parent,String button1,String button2)
    {
        this(frame,id,focus,s1,s2,parent,button1,button2,null);
    }
    
    public AlertDialog(Frame frame,int id,int focus,
		       String s1,String s2,ButtonActivatable parent,String button1,String button2,String button3)
    {
        super(frame, true);
	this.id=id;
	this.parent=parent;
	setTitle("Alert");
	setLayout(new BorderLayout(20,20));
	panel1=new Panel();
	add("Center",panel1);
	panel1.setLayout(new BorderLayout());
	label1=new Label(s1);
	label1.setFont(font);
	panel1.add(label1);
	if(s2!=null)
	{
	    label2=new Label(s2);
	    label2.setFont(font);
	    panel1.add("South",label2);
	}

	panel2=new Panel();
	panel2.setLayout(new FlowLayout(FlowLayout.RIGHT,5,5));
	// The first null label decides how many buttons appear: a null button2 gives a single button
	// even when button3 is set.
	if(button2==null)
	{
	    this.button1=new Button(button1);
	    this.button1.setFont(font2);
	    panel2.add(this.button1);
	    focus=0;
	}
	else if(button3==null)
	{
	    this.button1=new Button(button1);
	    this.button1.setFont(font2);
	    panel2.add(this.button1);
	    this.button2=new Button(button2);
	    this.button2.setFont(font2);
	    panel2.add(this.button2);
	    if(focus<BUTTON1 || focus>BUTTON2) focus=0;
	}
	else
	{
	    this.button1=new Button(button1);
	    this.button1.setFont(font2);
	    panel2.add(this.button1);
	    this.button2=new Button(button2);
	    this.button2.setFont(font2);
	    panel2.add(this.button2);
	    this.button3=new Button(button3);
	    this.button3.setFont(font2);
	    panel2.add(this.button3);
	    if(focus<BUTTON1 || focus>BUTTON3) focus=0;
	}
	
	add("South",panel2);

	Dimension size=new Dimension(400,100);
	resize(size);
	Dimension screen=getToolkit().getScreenSize();
	// Centres the dialog horizontally and puts its bottom edge at the screen's vertical middle: on
	// a 1024x768 screen, x=(1024-400)/2=312 and y=384-100=284.
	move((screen.width-size.width)/2,screen.height/2-size.height);
        setResizable(false);

	getToolkit().beep();

	// The dialog is modal (super(frame,true)), so show() blocks until action disposes it.
	show();
    }

    /**
     * Calls alertCB before dispose, so the parent sees the choice while the dialog still exists.
     * It always returns false, so the event is passed on to the enclosing components.
     */
    public boolean action(Event evt,Object what)
    {
        if(evt.target==button1)
	{
	    parent.alertCB(id,BUTTON1);
	    dispose();
	}
	else if(evt.target==button2)
	{
	    parent.alertCB(id,BUTTON2);
	    dispose();
	}
	else if(evt.target==button3)
	{
	    parent.alertCB(id,BUTTON3);
	    dispose();
	}
	return false;
    }
}
