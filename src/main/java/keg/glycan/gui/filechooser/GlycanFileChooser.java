/*
 * File chooser that adds a GlycanFileView preview beside the file list and a KCF file filter, and
 * sizes itself to twice the preview's preferred size.
 */
package keg.glycan.gui.filechooser;

import java.awt.Dimension;

import javax.swing.JFileChooser;
import javax.swing.JFrame;

import keg.glycan.DEBT;

/**
 * JFileChooser with a glycan preview accessory.
 */

public class GlycanFileChooser extends JFileChooser{

    /**
     * Opens the chooser once over an empty frame after DEBT.init, then exits with status 1.
     */
    public static void main(String[] args){

        DEBT.init("GlycanDraw", "GlycanDraw.ini");
        JFrame f = new JFrame();
        f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        GlycanFileChooser t = new GlycanFileChooser();
        t.showOpenDialog(f);

        t.getSelectedFile();

        System.exit(1);
	}

    /**
     * Constructor
     */
    public GlycanFileChooser(){
        GlycanFileView mfv = new GlycanFileView(this);
        this.setAccessory(mfv);
        this.addChoosableFileFilter(new KCFFilter());
        Dimension d = mfv.getPreferredSize();
        // With the 400x200 preview, this gives an 800x400 chooser.
        this.setPreferredSize(new Dimension(d.width * 2, d.height * 2));
    }
}
