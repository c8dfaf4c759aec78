package de.k621.avr.gps.converter;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Lets a file dialog show only folders and the files of one type.
 */
public class FileTypeFilter extends FileFilter {
	
	private String extension;
	
	/**
	 * @param extension    The file extension without its dot, such as "kml"
	 */
	public FileTypeFilter(String extension){
		// Stored as given; an extension that starts with a dot would make the filter look for two
		// dots.
		this.extension = extension;
	}
	
	/**
	 * Folders are accepted so that the user can move through them.
	 * @param file    The file which should be checked
	 * @return True if the file is a folder or ends in the extension
	 */
	public boolean accept(File file){
		// The match is case-sensitive and needs the dot, so "a.KML" and "akml" are both refused.
		return file.isDirectory() || file.getName().endsWith("." + extension);
	}
	
	/**
	 * @return The description shown in the dialog, such as "*.kml"
	 */
	public String getDescription(){
		return "*." + extension;
	}
}
