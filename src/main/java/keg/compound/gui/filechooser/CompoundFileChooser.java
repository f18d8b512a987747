/*
 * Provides a file chooser with a compound preview accessory and a MOL filter, adding KCF and
 * combined MOL/KCF filters only when KegFrame.FORSTAFF is set; main opens it once after DEBT.init
 * and then exits.
 */
package keg.compound.gui.filechooser;

import java.awt.Dimension;

import javax.swing.JFileChooser;
import javax.swing.JFrame;

import keg.KegFrame;
import keg.compound.DEBT;

public class CompoundFileChooser
extends JFileChooser
{
	public static void main(String[] args) {
		DEBT.init( "CompoundDraw", "CompoundDraw.ini" );
		JFrame f = new JFrame();
		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		CompoundFileChooser t = new CompoundFileChooser();
		t.showOpenDialog(f);
		t.getSelectedFile();
		System.exit(1);
	}
	public CompoundFileChooser()
	{
		CompoundFileView mfv = new CompoundFileView( this );
		setAccessory(mfv);
		addChoosableFileFilter(new MOLFilter() );
		if (KegFrame.FORSTAFF) {
			addChoosableFileFilter(new KCFFilter() );
			addChoosableFileFilter(new MOLandKCFFilter() );
		}

		// The chooser asks for twice the accessory's preferred size, 800x400 from its 400x200.
		Dimension d = mfv.getPreferredSize();
		setPreferredSize( new Dimension(d.width*2, d.height*2) );
	}
}
