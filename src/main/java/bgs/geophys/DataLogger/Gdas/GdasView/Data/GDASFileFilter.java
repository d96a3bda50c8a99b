package bgs.geophys.DataLogger.Gdas.GdasView.Data;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter for one data file format: it shows folders and the files whose extension
 * matches the format's extension, ignoring case.
 */
public class GDASFileFilter extends FileFilter
{

	private String extension;
	private String description;

	/**
	 * @param extension file extension of the format, without the '.'
	 * @param description name of the format shown in the chooser
	 * @param format index of the format in GDASSettings; the filter itself only needs the
	 * extension, and no caller reads the index back, so it is not kept
	 */
	public GDASFileFilter(String extension, String description, int format)
	{
		this.extension = extension.toLowerCase().trim();
		this.description = description;
	}

	/**
	 * Accepts folders, so that the user can move through them, and files with this filter's
	 * extension.
	 */
	@Override
	public boolean accept(File file)
	{
		if (file.isDirectory())
			return true;
		String fileExtension = getExtension(file);
		return fileExtension != null && fileExtension.equals(extension);
	}

	/**
	 * @return the format name followed by its file pattern, e.g. "Flare ASCII (*.asc)"
	 */
	@Override
	public String getDescription()
	{
		return description + " (*." + extension + ")";
	}

	/**
	 * Gets the extension of a file name: the text after the last '.', in lower case.
	 * @param file the file
	 * @return the extension, or null if the name has no '.' or ends with one
	 */
	public static String getExtension(File file)
	{
		String name = file.getName();
		int index = name.lastIndexOf('.');
		if (index < 0 || index >= name.length() - 1)
			return null;
		return name.substring(index + 1).toLowerCase();
	}
}
