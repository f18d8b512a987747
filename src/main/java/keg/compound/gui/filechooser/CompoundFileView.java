/*
 * Previews the file selected in a chooser as a drawn compound, serving as the chooser's accessory.
 * Each change of the selected file records it; a directory or null clears it. For a file,
 * KegFrame.checkKCFFileType gives its type, and any type other than 2 is read into a Reaction,
 * laid out from display scale 27.0 and handed to the internal CompoundCanvas. paint then draws
 * that canvas, or a glycan notice for type 2, through an off-screen image.
 */
package keg.compound.gui.filechooser;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.border.BevelBorder;

import keg.KegFrame;
import keg.compound.Reaction;
import keg.compound.gui.CompoundCanvas;
import keg.compound.gui.CompoundPanel;

public class  CompoundFileView
extends	JComponent
implements	PropertyChangeListener
{
	private	final int MARGE = 20;
	File	file;

	CompoundFileView(CompoundFileChooser fc)
	{
		setPreferredSize(new Dimension(400, 200));
		fc.addPropertyChangeListener(this);
		setBorder(new BevelBorder(BevelBorder.LOWERED));
	}

	public void propertyChange(PropertyChangeEvent e)
	{
		String prop = e.getPropertyName();
		if(JFileChooser.SELECTED_FILE_CHANGED_PROPERTY.equals(prop)) {
			file = (File) e.getNewValue();
			if (file==null || file.isDirectory()) {
				file = null;
				return;
			}
			// The preview is built only while the view is showing; setReaction fits it to the
			// current width and height.
			if(isShowing() && file != null && file.isFile()) {
				type = KegFrame.checkKCFFileType( file );
				if (type!=2) {
					Reaction r = CompoundPanel.readFile(
							null,
							file );
					c.setDispScale( 27.0 );
					double scale = c.getDispscale();
					CompoundPanel.setAbsoluteCoord(r, false, scale );
					CompoundPanel.setAbsoluteCoord(r, true,  scale );
					r.refine();
					setReaction( r );
				}
				repaint();
			}
		}
	}

	/**
	 * Moves the reaction's bound to the margin, shrinks the scale if it does not fit, then centres
	 * it. Example: width 400 and a bound 500 wide at scale 27 give 27*400/580, about 18.6; the
	 * smaller of the width and height scales is kept, so the scale never grows.
	 */
	private void setReaction( Reaction r ){
		double w_scale = c.getDispscale();
		double h_scale = c.getDispscale();
		Rectangle rect = r.getBound( c.getDispscale() );
		r.reset0point( c.getDispscale() );
		r.moveInternal( -rect.x + MARGE, -rect.y + MARGE, c.getDispscale() );
		r.reset0point( c.getDispscale() );

		if ( rect.width+MARGE*2>getWidth() )
			w_scale = c.getDispscale()*getWidth()/(rect.width+MARGE*4);
		if ( rect.height +MARGE*2>getHeight() )
			h_scale = c.getDispscale()*getHeight()/(rect.height+MARGE*4);
		c.setDispScale( w_scale>h_scale ? h_scale : w_scale );

		rect = r.getBound( c.getDispscale() );
		Dimension d = getSize();
		int dx = d.width/2  - (rect.x+rect.width/2);
		int dy = d.height/2 - (rect.y+rect.height/2);
		r.reset0point( c.getDispscale() );
		r.moveInternal( dx, dy, c.getDispscale() );
		r.reset0point( c.getDispscale() );
		c.setConteiner( r );
		r.calcImplicitHydrogen();
		r.decisideHydrogenDraw();
		c.editmode.hydrogen_draw = true;
		r.setDBond();
	}

	CompoundCanvas c = new CompoundCanvas();
	private int type;

	public void paint(Graphics og)
	{
		super.paint( og );
		// Drawing goes to an off-screen image first; with no file only what super.paint draws
		// shows.
		Image i = createImage(getWidth(), getHeight());
		Graphics g = i.getGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, getWidth(), getHeight());
		if (file != null) {
			if ( type == 2 ) {
				g.setColor( Color.black );
				g.drawString("This is Glycan File.", 10 ,30 );
			}else
				c.painting( g );
			og.drawImage(i, 0, 0, this);
		}
		g.dispose();
	}
}
