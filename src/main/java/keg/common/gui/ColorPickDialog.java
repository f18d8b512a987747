/*
 * Lets the user pick a colour whose channels are snapped to six levels each (0, 51, 102, 153, 204,
 * 255). Input comes from a 6x7 grid of swatches, three sliders, three hex fields and one "#RRGGBB"
 * field. Every input writes v_red, v_green and v_blue, then calls normalizeRGB(). That method
 * snaps the values and rewrites newColor, every field, every slider and the new-colour preview, so
 * all views stay in step. Ok sends newColor's RGB to the parent through alertCB. Cancel only
 * closes the dialog.
 */
package keg.common.gui;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.TextField;

import keg.common.util.DEBTutil;

public class ColorPickDialog extends Dialog implements ButtonActivatable{

    /**
     * Receives alertCB(id, rgb) when Ok is pressed. It is never told about Cancel.
     */
    ButtonActivatable parent;
    int id;

    Label label;
    ColorButton button;
    Button b_cancel,b_ok;

    Font font1 = new Font("Helvetica",Font.BOLD, 12);
    Font font2 = new Font("Helvetica",Font.PLAIN, 10);
    Font font3 = new Font("Courier",Font.PLAIN, 12);
    
    Color defaultColor,newColor;
    /**
     * Working channel values. After normalizeRGB each one is a multiple of 51 between 0 and 255.
     */
    int v_red,v_green,v_blue;
    Panel panel0,panel1,panel2;
    ColorButton originC,newC;
    Scrollbar s_red,s_green,s_blue;
    TextField t_red,t_green,t_blue;
    TextField t_color;

    /**
     * The two constructors differ only in the owner type. defaultColor must not be null, because
     * goLayout reads its channels.
     */
    public ColorPickDialog(Dialog frame,int id,ButtonActivatable parent,
			  Color defaultColor){
	super(frame,"Color picker",true);
	this.id=id;
	this.parent=parent;
	this.defaultColor=defaultColor;
	newColor=defaultColor;
	goLayout();
    }

    public ColorPickDialog(Frame frame,int id,ButtonActivatable parent,
			  Color defaultColor){
	super(frame,"Color picker",true);
	this.id=id;
	this.parent=parent;
	this.defaultColor=defaultColor;
	newColor=defaultColor;
	goLayout();
    }

    void goLayout(){
	setBackground(Color.white);
	setLayout(new BorderLayout(10,10));

	panel0=new Panel();
	// 42 swatches fill 6 rows of 7. Each swatch's id is its own 0xRRGGBB value, which activateCB
	// turns back into a colour. Every value is already on the 51-step grid.
	panel0.setLayout(new GridLayout(6,7));
	button=new ColorButton(16,16,0x330000,this,new Color(0x330000));
	panel0.add(button);
	button=new ColorButton(16,16,0x333300,this,new Color(0x333300));
	panel0.add(button);
	button=new ColorButton(16,16,0x003300,this,new Color(0x003300));
	panel0.add(button);
	button=new ColorButton(16,16,0x003333,this,new Color(0x003333));
	panel0.add(button);
	button=new ColorButton(16,16,0x000033,this,new Color(0x000033));
	panel0.add(button);
	button=new ColorButton(16,16,0x330033,this,new Color(0x330033));
	panel0.add(button);
	button=new ColorButton(16,16,0x000000,this,new Color(0x000000));
	panel0.add(button);
	button=new ColorButton(16,16,0x990000,this,new Color(0x990000));
	panel0.add(button);
	button=new ColorButton(16,16,0x999900,this,new Color(0x999900));
	panel0.add(button);
	button=new ColorButton(16,16,0x009900,this,new Color(0x009900));
	panel0.add(button);
	button=new ColorButton(16,16,0x009999,this,new Color(0x009999));
	panel0.add(button);
	button=new ColorButton(16,16,0x000099,this,new Color(0x000099));
	panel0.add(button);
	button=new ColorButton(16,16,0x990099,this,new Color(0x990099));
	panel0.add(button);
	button=new ColorButton(16,16,0x333333,this,new Color(0x333333));
	panel0.add(button);
	button=new ColorButton(16,16,0xff0000,this,new Color(0xff0000));
	panel0.add(button);
	button=new ColorButton(16,16,0xffff00,this,new Color(0xffff00));
	panel0.add(button);
	button=new ColorButton(16,16,0x00ff00,this,new Color(0x00ff00));
	panel0.add(button);
	button=new ColorButton(16,16,0x00ffff,this,new Color(0x00ffff));
	panel0.add(button);
	button=new ColorButton(16,16,0x0000ff,this,new Color(0x0000ff));
	panel0.add(button);
	button=new ColorButton(16,16,0xff00ff,this,new Color(0xff00ff));
	panel0.add(button);
	button=new ColorButton(16,16,0x666666,this,new Color(0x666666));
	panel0.add(button);
	button=new ColorButton(16,16,0xcc3333,this,new Color(0xcc3333));
	panel0.add(button);
	button=new ColorButton(16,16,0xcccc33,this,new Color(0xcccc33));
	panel0.add(button);
	button=new ColorButton(16,16,0x33cc33,this,new Color(0x33cc33));
	panel0.add(button);
	button=new ColorButton(16,16,0x33cccc,this,new Color(0x33cccc));
	panel0.add(button);
	button=new ColorButton(16,16,0x3333cc,this,new Color(0x3333cc));
	panel0.add(button);
	button=new ColorButton(16,16,0xcc33cc,this,new Color(0xcc33cc));
	panel0.add(button);
	button=new ColorButton(16,16,0x999999,this,new Color(0x999999));
	panel0.add(button);
	button=new ColorButton(16,16,0xff6666,this,new Color(0xff6666));
	panel0.add(button);
	button=new ColorButton(16,16,0xffff66,this,new Color(0xffff66));
	panel0.add(button);
	button=new ColorButton(16,16,0x66ff66,this,new Color(0x66ff66));
	panel0.add(button);
	button=new ColorButton(16,16,0x66ffff,this,new Color(0x66ffff));
	panel0.add(button);
	button=new ColorButton(16,16,0x6666ff,this,new Color(0x6666ff));
	panel0.add(button);
	button=new ColorButton(16,16,0xff66ff,this,new Color(0xff66ff));
	panel0.add(button);
	button=new ColorButton(16,16,0xcccccc,this,new Color(0xcccccc));
	panel0.add(button);
	button=new ColorButton(16,16,0xffcccc,this,new Color(0xffcccc));
	panel0.add(button);
	button=new ColorButton(16,16,0xffffcc,this,new Color(0xffffcc));
	panel0.add(button);
	button=new ColorButton(16,16,0xccffcc,this,new Color(0xccffcc));
	panel0.add(button);
	button=new ColorButton(16,16,0xccffff,this,new Color(0xccffff));
	panel0.add(button);
	button=new ColorButton(16,16,0xccccff,this,new Color(0xccccff));
	panel0.add(button);
	button=new ColorButton(16,16,0xffccff,this,new Color(0xffccff));
	panel0.add(button);
	button=new ColorButton(16,16,0xffffff,this,new Color(0xffffff));
	panel0.add(button);
	add("Center",panel0);

	panel0=new Panel();
	GridBagLayout gridbag=new GridBagLayout();
	GridBagConstraints c=new GridBagConstraints();
	c.fill = GridBagConstraints.NONE;
	c.gridheight = 1;
	c.weightx = 0.0;
	c.weighty = 0.0;
	panel0.setLayout(gridbag);

	// REMAINDER puts the original/new preview panel alone on the first row of the grid bag.
	c.gridwidth = GridBagConstraints.REMAINDER;
	c.weightx = 1.0;
	panel1=new Panel();
	panel1.setLayout(new BorderLayout(10,10));
	panel2=new Panel();
	panel2.setLayout(new FlowLayout(FlowLayout.LEFT));
	label=new Label("Original Color");
	label.setFont(font1);
	panel2.add(label);
	// Both preview swatches get id -1, which activateCB rejects, so they never change the colour.
	originC=new ColorButton(16,16,-1,this,defaultColor);
	panel2.add(originC);
	panel1.add("West",panel2);
	panel2=new Panel();
	panel2.setLayout(new FlowLayout(FlowLayout.LEFT));
	label=new Label("New Color");
	label.setFont(font1);
	panel2.add(label);
	newC=new ColorButton(16,16,-1,this,newColor);
	panel2.add(newC);
	panel1.add("East",panel2);
	gridbag.setConstraints(panel1,c);
	panel0.add(panel1);

	c.gridwidth = 1;
	c.weightx = 0.0;
	c.anchor = GridBagConstraints.EAST;
	label=new Label("Red");
	label.setFont(font1);
	gridbag.setConstraints(label,c);
	panel0.add(label);
	c.fill = GridBagConstraints.HORIZONTAL;
	c.anchor = GridBagConstraints.WEST;
	c.weightx = 1.0;
	// With visible amount 1 and maximum 6, the slider can hold values 0 to 5. handleEvent
	// multiplies the value by 51, so 5 gives 255.
	s_red=new Scrollbar(Scrollbar.HORIZONTAL,0,1,0,6);
	gridbag.setConstraints(s_red,c);
	panel0.add(s_red);
	c.fill = GridBagConstraints.NONE;
	c.weightx = 0.0;
	// REMAINDER ends the row after the text field, so each channel gets its own label, slider and
	// field line.
	c.gridwidth = GridBagConstraints.REMAINDER;
	c.anchor = GridBagConstraints.EAST;
	t_red=new TextField(3);
	t_red.setFont(font3);
	gridbag.setConstraints(t_red,c);
	panel0.add(t_red);

	c.gridwidth = 1;
	c.weightx = 0.0;
	label=new Label("Green");
	label.setFont(font1);
	gridbag.setConstraints(label,c);
	panel0.add(label);
	c.fill = GridBagConstraints.HORIZONTAL;
	c.anchor = GridBagConstraints.WEST;
	c.weightx = 1.0;
	s_green=new Scrollbar(Scrollbar.HORIZONTAL,0,1,0,6);
	gridbag.setConstraints(s_green,c);
	panel0.add(s_green);
	c.fill = GridBagConstraints.NONE;
	c.weightx = 0.0;
	c.gridwidth = GridBagConstraints.REMAINDER;
	c.anchor = GridBagConstraints.EAST;
	t_green=new TextField(3);
	t_green.setFont(font3);
	gridbag.setConstraints(t_green,c);
	panel0.add(t_green);

	c.gridwidth = 1;
	c.weightx = 0.0;
	label=new Label("Blue");
	label.setFont(font1);
	gridbag.setConstraints(label,c);
	panel0.add(label);
	c.fill = GridBagConstraints.HORIZONTAL;
	c.anchor = GridBagConstraints.WEST;
	c.weightx = 1.0;
	s_blue=new Scrollbar(Scrollbar.HORIZONTAL,0,1,0,6);
	gridbag.setConstraints(s_blue,c);
	panel0.add(s_blue);
	c.fill = GridBagConstraints.NONE;
	c.weightx = 0.0;
	c.gridwidth = GridBagConstraints.REMAINDER;
	c.anchor = GridBagConstraints.EAST;
	t_blue=new TextField(3);
	t_blue.setFont(font3);
	gridbag.setConstraints(t_blue,c);
	panel0.add(t_blue);
	c.gridwidth = GridBagConstraints.REMAINDER;
	c.weightx = 1.0;
	c.anchor = GridBagConstraints.EAST;
	panel1=new Panel();
	label=new Label("HTML");
	label.setFont(font3);
	panel1.add("Center",label);
	t_color=new TextField(8);
	t_color.setFont(font3);
	panel1.add("East",t_color);
	gridbag.setConstraints(panel1,c);
	panel0.add(panel1);

	add("East",panel0);

	panel0=new Panel();
	panel0.setLayout(new FlowLayout(FlowLayout.RIGHT,10,10));
        b_cancel=new Button("Cancel");
	b_cancel.setFont(font1);
        panel0.add(b_cancel);
	b_ok=new Button("Ok");
	b_ok.setFont(font1);
        panel0.add(b_ok);
	panel0.resize(panel0.minimumSize());
	add("South",panel0);

	// normalizeRGB writes to the text fields, the sliders and newC, so it can run only after all
	// of them exist. It also snaps the starting colour onto the grid, e.g. 0x80 (128) becomes 153.
	v_red=newColor.getRed();
	v_green=newColor.getGreen();
	v_blue=newColor.getBlue();
	normalizeRGB();

	resize(400,250);
	setResizable(false);
	show();
    }

    public boolean handleEvent(Event evt){

	// A channel field commits on Enter or when it loses focus, and reads its text as hex. If the
	// text does not parse, the channel keeps its previous value.
	if(evt.target==t_red && (evt.id==Event.ACTION_EVENT || evt.id==Event.LOST_FOCUS)){
	    try{
		v_red=Integer.parseInt(t_red.getText(),16);
		normalizeRGB();
	    }
	    catch(Exception e){}
	}
	if(evt.target==t_green && (evt.id==Event.ACTION_EVENT || evt.id==Event.LOST_FOCUS)){
	    try{
		v_green=Integer.parseInt(t_green.getText(),16);
		normalizeRGB();
	    }
	    catch(Exception e){}
	}
	if(evt.target==t_blue && (evt.id==Event.ACTION_EVENT || evt.id==Event.LOST_FOCUS)){
	    try{
		v_blue=Integer.parseInt(t_blue.getText(),16);
		normalizeRGB();
	    }
	    catch(Exception e){}
	}
	if(evt.target==t_color && (evt.id==Event.ACTION_EVENT || evt.id==Event.LOST_FOCUS)){
	    normalizeRGB(t_color.getText());
	}

	if(evt.id==Event.ACTION_EVENT){
	    if(evt.target==b_cancel)
		dispose();
	    else if(evt.target==b_ok){
		// Color.getRGB puts alpha 0xFF in the top byte, so an opaque colour arrives as a negative
		// int, e.g. 0xFF3399CC.
		parent.alertCB(id,newColor.getRGB());
		dispose();
	    }
	}

	// The id range covers line, page and absolute scroll events. The slider position 0..5 becomes
	// a channel value by multiplying by 51.
	if(evt.id>=Event.SCROLL_LINE_UP && evt.id<=Event.SCROLL_ABSOLUTE)
	    if(evt.target==s_red){
		v_red=s_red.getValue()*51;
		normalizeRGB();
	    }
	    else if(evt.target==s_green){
		v_green=s_green.getValue()*51;
		normalizeRGB();
	    }
	    else if(evt.target==s_blue){
		v_blue=s_blue.getValue()*51;
		normalizeRGB();
	    }

	return false;
    }

    /**
     * Drops an optional leading '#' and reads the first six characters as three hex pairs. A pair
     * that fails to parse leaves its channel unchanged. Example: "#abc" becomes "abc000", giving
     * 171,192,0, which snap to 153,204,0.
     */
    void normalizeRGB(String colorstr){
	String wstr=null;
	if(colorstr.startsWith("#"))
	    wstr=colorstr.substring(1);
	else
	    wstr=colorstr;
	// Short input is padded with zeros on the right and then cut to six characters: "f0" becomes
	// "f0000000", then "f00000". Characters after the sixth are ignored by the substrings.
	if(wstr.length()<6){
	    wstr+="000000";
	    wstr=wstr.substring(0,6);
	}
	try{
	    v_red=Integer.parseInt(wstr.substring(0,2),16);
	}
	catch(Exception e){}
	try{
	    v_green=Integer.parseInt(wstr.substring(2,4),16);
	}
	catch(Exception e){}
	try{
	    v_blue=Integer.parseInt(wstr.substring(4,6),16);
	}
	catch(Exception e){}
	normalizeRGB();
    }

    /**
     * Clamps each channel to 0..255 and rounds it to the nearest multiple of 51. Examples: 128
     * gives (128+25)/51=3, so 153. 25 gives 50/51=0, so 0. 300 clamps to 255, then 280/51=5, so
     * 255.
     */
    void normalizeRGB(){
	v_red=(Math.max(0,Math.min(255,v_red))+25)/51*51;
	v_green=(Math.max(0,Math.min(255,v_green))+25)/51*51;
	v_blue=(Math.max(0,Math.min(255,v_blue))+25)/51*51;
	newColor=new Color(v_red,v_green,v_blue);
	// The uppercase hex text goes through DEBTutil.printf with "2" and '0'. t_color is built from
	// these field texts, so they must be set before it.
	t_red.setText(DEBTutil.printf(Integer.toString(v_red,16).toUpperCase(),"2",'0'));
	t_green.setText(DEBTutil.printf(Integer.toString(v_green,16).toUpperCase(),"2",'0'));
	t_blue.setText(DEBTutil.printf(Integer.toString(v_blue,16).toUpperCase(),"2",'0'));
	t_color.setText("#"+t_red.getText()+t_green.getText()+t_blue.getText());
	// The slider position is exactly channel/51, because the values were just snapped.
	s_red.setValue(v_red/51);
	s_green.setValue(v_green/51);
	s_blue.setValue(v_blue/51);
	newC.setBackground(newColor);
	newC.repaint();
    }

    /**
     * Of the ButtonActivatable callbacks, only activateCB does any work here.
     */
    public boolean changeCB(int id){return false;}
    public boolean menuCB(int id){return false;}
    /**
     * Negative ids, such as the previews' -1, are ignored. Otherwise Color(int) reads the low 24
     * bits as 0xRRGGBB: 0x990000 gives 153,0,0.
     */
    public void activateCB(int id){
	if(id<0)return;
	Color col=new Color(id);
	v_red=col.getRed();
	v_green=col.getGreen();
	v_blue=col.getBlue();
	normalizeRGB();
    }
    public void alertCB(int alertid,int buttonid){}
    public void mouseIn(int id){}
    public void mouseOut(int id){}
    public void valuechangeCB(int id,Checkbox checkbox){}
    public boolean keyDown(Event evt,int key){return false;}
}
