/*
 * Swing file-chooser filter showing folders and files named *.mol.
 */
package keg.compound.gui.filechooser;

import java.io.File;

import javax.swing.filechooser.FileFilter;

class MOLFilter	extends FileFilter
{
	public boolean accept(File f)
	{
		// Case-sensitive match, so a.MOL is hidden.
		return f.isDirectory() || f.getName().endsWith( ".mol" );
	}

	public String getDescription()
	{
		return "MOL File (*.mol)";
	}
}
