/*
 * Lets a file chooser list folders and files whose names end in ".kcf" (case-sensitive), described
 * as KCF files.
 */
package keg.glycan.gui.filechooser;

import java.io.File;

import javax.swing.filechooser.FileFilter;

class KCFFilter	extends FileFilter
{
	public boolean accept(File f)
	{
		return f.isDirectory() || f.getName().endsWith( ".kcf" );
	}

	public String getDescription()
	{
		return "KCF File (*.kcf)";
	}
}
