/*
 * Accepts directories and files whose name, from the last dot on, is exactly .mol or .kcf, so case
 * must match and names like a.kcf.bak or ones without a dot are rejected.
 */
package keg.compound.gui.filechooser;

import java.io.File;

import javax.swing.filechooser.FileFilter;

class MOLandKCFFilter	extends FileFilter
{
	public boolean accept(File f)
	{
		if(f.isDirectory())
			return true;
		int i = f.getName().lastIndexOf(".");
		if(i < 0)
			return false;
		String extension = f.getName().substring(i);
		if(extension != null) {
			if( extension.equals( ".mol" ) )
				return true;
			else if( extension.equals( ".kcf" ) )
				return true;
			else
				return false;
		}
		return false;
	}

	public String getDescription()
	{
		return "MOL and KCF File (*.mol, *.kcf)";
	}
}
