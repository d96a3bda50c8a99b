package bgs.geophys.DataLogger.Gdas.GdasView.Data;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class LoadVariometer {
	
	public LoadVariometer() {}
    	
	/**
	 * Returns true only when a day file was read into the observation. The search order is: each
	 * format with adjusted then raw files, then a file chooser.
	 */
	public boolean loadVariometer(AbsoluteObservation absOb, GDASSettings settings) { 
		
		int obYear = absOb.obDate.getDateYear();
		int obMonth =  absOb.obDate.getDateMonth();
		int obDay = absOb.obDate.getDateDay();
		boolean found = false; 		
		File chosenDatafile = null; //This will hold a file path to a data file to use
		
		// check to see if there is any data for this logger
		int loggerIndex = settings.gdasLoggers.find(absOb.logger.getLoggerName());
		// find returns -1 for a logger name not in settings.
		if (loggerIndex == -1){
			JOptionPane.showMessageDialog(null,"Logger "+absOb.logger.getLoggerName()+
				" is not a recognised logger name", "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		GDASLogger logger = settings.gdasLoggers.getLogger(loggerIndex);

		// Formats are tried in index order, and the first one with an accepted file wins.
		for (int n = 0; n < GDASSettings.fileFormats; n++){
			//find the output file name for this combination of format, logger, date
			String filename = GDASData.getOutputFileName(n, obYear, obMonth, obDay, absOb.logger);
			// Formats that give an empty name for this logger and date are skipped.
			if (filename.length() > 0){				
				//Check for 'adjusted' (preliminary) data if enabled
				if (logger.getAdjustedDataEnable()){
					File adjDatafile = new File(logger.getAdjDirectoryString(), filename);
					if (adjDatafile.exists()){
						int choice = JOptionPane.showConfirmDialog(null, "'Adjusted' (Preliminary) data found for this day\n"+
							" Click Yes to use 'Adjusted' data or No to use 'Reported' data", "Option", JOptionPane.YES_NO_OPTION);
						// Answering No falls through to the raw file of the same format. If that
						// is missing, later formats may ask again.
						if (choice == JOptionPane.YES_OPTION){
							found = true;
							chosenDatafile = adjDatafile;
							break;
						}
					}
				}
				File rawDatafile = new File(logger.getRawDirectoryString(), filename);
				if (rawDatafile.exists()){
					//No adjusted data chosen, so just use the raw datafile
					chosenDatafile = rawDatafile;
					found = true;
					break; //No point in looking any further
				}
			}
		}
		if (!found){
			//Need to read from a chosen file		
			boolean pickFile = true;
			// Repeats until a file matches both logger and date, or the user cancels.
			while (pickFile){
				JFileChooser fc = new JFileChooser(new File(logger.getRawDirectoryString()));
				fc.setDialogTitle("Select variometer data file for " +absOb.obDate.getDateString());
				int retval = fc.showOpenDialog(null);
				if (retval == JFileChooser.APPROVE_OPTION){
					chosenDatafile = fc.getSelectedFile();
					//Check it's the right logger!
					if (GDASData.getLoggerIndex(chosenDatafile,settings) != loggerIndex) {
						JOptionPane.showMessageDialog(null,"The logger for the selected data file does not match the observation logger",
								"Error", JOptionPane.ERROR_MESSAGE);
						continue;
					}
					//Check it's the right date!
					if ((GDASData.getYearFromFilename(chosenDatafile, GDASData.getFileFormat(chosenDatafile, settings)) != obYear) ||
							(GDASData.getMonthFromFilename(chosenDatafile, GDASData.getFileFormat(chosenDatafile, settings)) != obMonth) ||
							(GDASData.getDayFromFilename(chosenDatafile, GDASData.getFileFormat(chosenDatafile, settings)) != obDay)) {
						JOptionPane.showMessageDialog(null,"The date for the selected data file does not match the observation date",
								"Error", JOptionPane.ERROR_MESSAGE);
						continue;
					}
					//Everything OK so exit
					found = true;
					pickFile = false;
				}
				else if (retval == JFileChooser.CANCEL_OPTION){
					//User cancelled so won't find a chosenDatafile so the found boolean below will be set false
					pickFile = false;
				}
			}
		}
			
		if (found){  //will be true if a chosenDatafile has been found
			//read all the data
			GDASData gdasData = new GDASData(absOb.logger,absOb.observatory,obYear, obMonth, obDay);
			// The format is taken from the file itself, since the chooser may return any format.
			if (gdasData.readData(chosenDatafile, GDASData.getFileFormat(chosenDatafile, settings), obDay)){
				absOb.loadVarData(gdasData);  //Load just the variometer part of the gdasData to this observation
				absOb.edited = true;
				// The data directory is stored only after a successful read.
				settings.setDataDir( chosenDatafile.getParent()); // store the data file directory in settings
				return true;
			}
			else { //There was a read error (file probably corrupt)
				JOptionPane.showMessageDialog(null,"Error reading data file "+ chosenDatafile.toString(),
						"Error", JOptionPane.ERROR_MESSAGE);
			}
		}
	return false; //There was either no chosenDatafile found or a read error <-- EXIT here!
	}

}
