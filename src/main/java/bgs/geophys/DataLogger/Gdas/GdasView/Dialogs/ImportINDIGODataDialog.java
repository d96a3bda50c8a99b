/*
 * Imports INDIGO data files, or converts data files to another logger, format or data type, by
 * resampling each selected day file onto the output logger's sample rate. The constructor first
 * makes sure an active logger exists and copies its per-channel offsets and scales. It then shows
 * a multi-select file chooser whose accessory panel edits either those scales (import mode) or the
 * output logger, format, data type and folder (convert mode). On approval a worker thread reads
 * each file and Gaussian-filters every output sample using the current day, the previous file's
 * day and an archived day. It merges the result into any existing output file and writes it. The
 * last day read is saved to a per-logger archive file in the home directory, so the next run can
 * fill filter windows that reach back across midnight.
 */
package bgs.geophys.DataLogger.Gdas.GdasView.Dialogs;

import bgs.geophys.DataLogger.Gdas.GdasView.Data.DateTime;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASData;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASLogger;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASObservatory;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASSettings;
import bgs.geophys.DataLogger.Gdas.GdasView.Dialogs.ConfigDialogs.GDASLoggerWindow;
import bgs.geophys.DataLogger.Gdas.GdasView.Dialogs.MainWindow.GDASDataPanel;
import bgs.geophys.DataLogger.Gdas.GdasView.Dialogs.MainWindow.GDASLogPanel;
import bgs.geophys.DataLogger.Gdas.GdasView.Dialogs.MainWindow.GDASPlotPanel;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;

/**
 * <p>
 * Title: 			ImportINDIGODataDialog
 * </p>
 * <p>
 * Description: 	Window that allows the user to import data from the
 * 					INDIGO system, or to convert data files to another format.
 * 					Uses the selected logger for the data import.
 * 					Settings exist for re-scaling the data.
 * </p>
 */


public class ImportINDIGODataDialog extends JDialog {

	private GDASSettings	settings;
	private File[]			selectedFiles;
	private JFileChooser	fc;
	/**
	 * Always set to this dialog; the inner classes use it as the owner for message boxes and to
	 * dispose the dialog.
	 */
	private ImportINDIGODataDialog parent;
	/**
	 * Percentage shown in the progress monitor note, recomputed after each channel of each file.
	 */
	private int				progress;
	private GDASLogger		logger;
	private GDASObservatory	observatory;
	private GDASLogPanel	logPanel;
	private GDASPlotPanel	plotPanel;
	private GDASDataPanel	textPanel;
	/**
	 * Working per-channel copies of the active logger's INDIGO offsets and scales. The import
	 * panel edits them and the constructor writes them back into the logger once the chooser
	 * closes.
	 */
	private float[]			offset;
	private float[]			scale;
	private int				n_channels;
	/**
	 * Either IMPORT_INDIGO_MODE or CONVERT_FORMAT_MODE. Both the worker thread and the accessory
	 * panel switch on it.
	 */
	private int				mode;
	/**
	 * Path of the binary file that carries the last processed day from one run to the next.
	 */
	private String			archiveFile;
	/**
	 * Separate copy of the active logger for convert mode, so choosing another logger, format or
	 * folder changes only this copy. Its raw directory is always used as the output folder, even
	 * when changeLogger is false.
	 */
	private GDASLogger		outputLogger;
	/**
	 * Used only when changeDataType is set. The data type combo box index is always this value
	 * minus one.
	 */
	private int				outputDataType = GDASData.DATA_TYPE_PROVISIONAL;		// Default: Provisional

	/**
	 * Set by the accessory panel's check boxes and read by the worker thread to decide between the
	 * output logger and the active logger, and between the chosen data type and the input's own
	 * type.
	 */
	private boolean			changeLogger = false;
	private boolean			changeFileFormat = false;
	private boolean			changeDataType = false;

	public static final int	IMPORT_INDIGO_MODE = 1;
	public static final int	CONVERT_FORMAT_MODE = 2;


	/**
	 * <p>
	 * Constructor
	 * </p>
	 * @param frame			Parent frame
	 * @param set			GDASSettings object
	 * @param log			GDASLogPanel object
	 * @param plot			GDASPlotPanel object
	 * @param text			GDASDataPanel object
	 * @param mode_set		IMPORT_INDIGO_MODE or CONVERT_FORMAT_MODE
	 */

	public ImportINDIGODataDialog(	JFrame frame, GDASSettings set,
									GDASLogPanel log, GDASPlotPanel plot,
									GDASDataPanel text, int mode_set) {

		super(frame, "Import INDIGO Data", false);

		mode = mode_set;
		// Any mode value other than IMPORT_INDIGO_MODE is treated as convert mode, which also
		// retitles the dialog.
		if ((mode != IMPORT_INDIGO_MODE))
		{
			mode = CONVERT_FORMAT_MODE;
			super.setTitle("Convert File Format");
		}
		
		settings = set;
		logPanel = log;
		plotPanel = plot;
		textPanel = text;
		
		parent = this;

		// Each pass shows an error and opens the logger configuration window. The loop ends only
		// once the active logger index is non-negative, which the calls below depend on.
		while(settings.gdasLoggers.getActive() < 0)
		{
			JOptionPane.showMessageDialog(parent,"Data cannot be imported until logger &\r\n" +
					"observatory details have been configured", "Error", JOptionPane.ERROR_MESSAGE);
			@SuppressWarnings("unused")
			GDASLoggerWindow configLoggerDialog = new GDASLoggerWindow(frame, set);
		}

		outputLogger = new GDASLogger();
		// The copy starts identical to the active logger, so convert mode defaults to the same
		// logger, format and folder.
		outputLogger.copy(settings.gdasLoggers.getLogger());

		logger = settings.gdasLoggers.getLogger();

		// The observatory is looked up by the index stored in the logger.
		observatory = settings.gdasObservatories.getObservatory(logger.getObservatory());

		n_channels = GDASLogger.INDIGO_CHANNELS;

		offset = new float[n_channels];
		scale = new float[n_channels];

		// Offsets and scales are copied here because the accessory panel built below reads them to
		// fill its text fields.
		for (int channel=0; channel<n_channels; channel++)
		{
			offset[channel] = logger.getINDIGOOffset(channel);
			scale[channel] = logger.getINDIGOScale(channel);
		}

		String sep = System.getProperty("file.separator");
		// For example, a logger named ABC gives the file ABC_archive_data in the user's home
		// directory. Each logger therefore keeps its own archive.
		archiveFile = System.getProperty("user.home") + sep + logger.getLoggerName() + "_archive_data";

		try
		{
			String indigoPath = new String();
			// Import mode opens in the folder of the last INDIGO file used; convert mode opens in
			// the logger's raw data directory.
			if(mode==IMPORT_INDIGO_MODE)	indigoPath = new File(logger.getINDIGOFile()).getParent();
			if(mode==CONVERT_FORMAT_MODE)	indigoPath = logger.getRawDirectoryString();
			fc = new JFileChooser(indigoPath);
		}
		catch (java.lang.SecurityException se)
		{
			// If the start folder cannot be read, the chooser falls back to its default directory.
			fc = new JFileChooser();
		}

		SwingUtilities.updateComponentTreeUI(fc);
		fc.setAcceptAllFileFilterUsed(false);
		fc.setMultiSelectionEnabled(true);
		// The accessory panel reads mode, offset, scale and outputLogger when it is built, so all
		// of them must be set before this line.
		fc.setAccessory(new importChangePanel());

		// Blocks until the user approves or cancels. Any edits made in the accessory panel are
		// stored by the time it returns.
		int returnVal = fc.showOpenDialog(frame);

		if (returnVal == JFileChooser.APPROVE_OPTION)
		{
			selectedFiles = fc.getSelectedFiles();

			// Read data in separate thread
			ProcessINDIGOData thread = new ProcessINDIGOData();
			// The worker thread reads the dialog's fields and flags, which no longer change once
			// the chooser has closed.
			thread.start(); 

			// Offsets and scales edited in the panel are saved into the logger, and the settings
			// are marked edited so the change is kept.
			for (int channel=0; channel<n_channels; channel++)
			{
				logger.setINDIGOOffset(offset[channel], channel);
				logger.setINDIGOScale(scale[channel], channel);
			}

			settings.edited = true;
		}

		// The dialog is disposed as soon as it has been shown. Progress and results come from the
		// worker thread's progress monitor, log panel and message boxes.
		this.pack();
		this.setLocationRelativeTo(frame);
		this.setVisible(true);

		this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		this.dispose();
	}

	/**
	 * This class does all the work to import the data files.
	 */

	public class ProcessINDIGOData extends Thread {

		/**
		 * Constructor
		 */

		ProcessINDIGOData() {
		}

		/**
		 * Process data
		 */

		public void run() {

			// Index of the buffer for the current file, either 0 or 1. The other of the pair holds
			// the previously processed file.
			int	data = 0;
			int	year, month, day;
			int file;
			// Buffers 0 and 1 alternate between the current and previous file, and buffer 2 holds
			// the archived day from the last run. Together they let a filter window centred near
			// midnight reach into the adjoining day.
			GDASData	inData[] = new GDASData[3];
			GDASData	outData;

			inData[2] = new GDASData(logger, observatory, settings.getYear());
			// The archive is loaded before any file is processed. If it is absent or unreadable,
			// buffer 2 stays as constructed.
			readArchiveData(inData[2]);

			inData[0] = new GDASData(logger, observatory, settings.getYear());
			inData[1] = new GDASData(logger, observatory, settings.getYear());
			outData = new GDASData(logger, observatory, settings.getYear());

			// The progress monitor allows the process to be cancelled
			// if it is taking too long.

			ProgressMonitor monitor = new ProgressMonitor(	null, "Processing...", "", 0,
															(selectedFiles.length * 5) - 1);

			for (file=0; file<selectedFiles.length; file++)
			{

				int obsIndex;
				int inputFormat;			// Input format of the selected file
				int outputFormat;			// Output format from the logger settings

				// Get details of selected observatory
				obsIndex = logger.getObservatory();

				GDASObservatory	observatory =
					settings.gdasObservatories.getObservatory(obsIndex);

				// The input format is detected from each file, so one selection may mix formats.
				inputFormat = GDASData.getFileFormat(selectedFiles[file], settings);

				// Get the date from the filename
				year = GDASData.getYearFromFilename(selectedFiles[file], inputFormat);
				month = GDASData.getMonthFromFilename(selectedFiles[file], inputFormat);
				day = GDASData.getDayFromFilename(selectedFiles[file], inputFormat);

				// A negative year means the filename gave none, so the year from the settings is
				// used.
				if (year < 0) year = settings.getYear();

				// Setup input data
				inData[data].logger = logger;
				inData[data].observatory = observatory;
				inData[data].setDate(day, month, year);
				// Every sample is flagged before reading, so samples the file does not supply are
				// treated as missing.
				inData[data].flagAllData();
				inData[data].setDataType(GDASData.DATA_TYPE_PROVISIONAL);

				if(mode==IMPORT_INDIGO_MODE)
				{
					// Scale and offset pairs for array indexes 0 to 3 and 6 are applied. In the
					// panel these are the rows labelled H, D, Z, Sensor Temperature and Proton
					// (F), because panel row k edits index k minus 1.
					inData[data].setScaleValues(	scale[0], offset[0],
												scale[1], offset[1],
												scale[2], offset[2],
												scale[3], offset[3],
												scale[6], offset[6]);
				}

				// Read input data


				if (!inData[data].readData(selectedFiles[file], inputFormat, day))
				{
					JOptionPane.showMessageDialog(	parent,"Error reading " + 
							selectedFiles[file].getName() + "\nProcess aborted",
							"Error",  JOptionPane.ERROR_MESSAGE);
					logPanel.write("Error reading " + selectedFiles[file].getName() + 
							". Process aborted");
					parent.dispose();
					monitor.close();
					return;
				}

				try
				{
					logPanel.write("Data read from "	+ selectedFiles[file].getName());

					logger.setINDIGOFile(selectedFiles[file].getPath());

					// Set up output format and data type
					if(changeFileFormat)	outputFormat = outputLogger.getRecordFormat();
					else					outputFormat = logger.getRecordFormat();

					// The output date is taken from the input object rather than from the filename
					// values, so it matches whatever date the input now holds.
					year = inData[data].getDate().getDateYear();
					month = inData[data].getDate().getDateMonth();
					day = inData[data].getDate().getDateDay();

					// Set up GDAS data object for the output file
					if(changeLogger)
					{
						outData.logger = outputLogger;
						obsIndex = outputLogger.getObservatory();
						outData.observatory = settings.gdasObservatories.getObservatory(obsIndex);
					}
					else
					{
						outData.logger = logger;
						outData.observatory = observatory;
					}
					outData.setDate(day, month, year);
					outData.flagAllData();						// Set initial flags for data array
					if(changeDataType)	outData.setDataType(outputDataType);
					else				outData.setDataType(inData[data].getDataType());

					// Read existing data
					String	outFile;
					outFile = GDASData.getOutputFileName(	outputFormat, outData.getDataType(),
															year, month, day, outData.logger);

					File	outputFile;
					// The output file name depends on the format, data type, date and output
					// logger. The folder always comes from outputLogger.
					outputFile = new File(	outputLogger.getRawDirectoryString(), outFile);

					// Existing output data is loaded first. Samples for which the filter gives no
					// value then keep their old contents.
					if(outputFile.exists())	outData.readData(outputFile, outputFormat, day);

					// Re-sample data using a Gaussian filter
					int samples = inData[data].getSamplesPerDay();
					int rate = outData.getSamplesPerDay();

					// The window spans about 1.5 output intervals and has an odd length so it has
					// a centre point. For example, 86400 input and 1440 output samples per day
					// give 15*86400/14400 = 90, which becomes 91; a ratio below one gives 1.
					int filter_points = ((15 * samples) / (10 * rate));
					if (filter_points <= 0)	filter_points = 1;
					else if (filter_points % 2 == 0) filter_points++;

					DateTime centrePoint = new DateTime();
					DateTime samplePoint = new DateTime();

					centrePoint.setDate(outData.getDay(), outData.getMonth(), outData.getYear());

					float filterArray[] = new float[filter_points];
					float filteredData;

					// Input sample spacing in milliseconds. For example, 86400 samples per day
					// gives 1000 ms.
					int filterSpacing = (86400000 / samples);	// mS per day / samples per day

					String	message;

					for (int channel=0; channel<5; channel++)
					{
						for (int index=0; index<rate; index++)
						{
							int pt;

							// Each output sample time becomes the window centre, on the output
							// data's date.
							centrePoint.setTime(outData.getHour(index), outData.getMinute(index), outData.getSecond(index), 0);

							samplePoint.copy(centrePoint);
							// The window starts half its length earlier. With 91 points and 1000
							// ms spacing it starts 45 s before the centre.
							samplePoint.subtract((long)(filter_points/2) * filterSpacing);

							// Fill filter array

							for (pt = 0; pt < filter_points; pt++)
							{
								filterArray[pt] = GDASData.MISSING_DATA;

								// Each point is looked up in the current day first, then in the
								// previous file, then in the archive. findGDASData returns a value
								// only from a buffer whose date matches the point.
								filterArray[pt] = findGDASData(inData[data], samplePoint, channel);

								if (filterArray[pt] == GDASData.MISSING_DATA) {
									filterArray[pt] = findGDASData(inData[data ^ 1], samplePoint, channel);
								}

								if (filterArray[pt] == GDASData.MISSING_DATA)
								{
									filterArray[pt] = findGDASData(inData[2], samplePoint, channel);
								}

								samplePoint.add(filterSpacing);
							}

							// Apply the Gaussian filter

							filteredData = applyDataFilter(filterArray, filterSpacing);

							// Store the data

							switch (channel)
							{
							case 0:
								// Values at or above MISSING_DATA are treated as missing, and
								// these are never stored, so existing output samples are kept.
								if (filteredData < GDASData.MISSING_DATA)
								{
									outData.setH(centrePoint.getTimeHour(), centrePoint.getTimeMinute(), centrePoint.getTimeSecond(),filteredData);
								}
								break;

							case 1:
								if (filteredData < GDASData.MISSING_DATA)
								{
									outData.setD(centrePoint.getTimeHour(), centrePoint.getTimeMinute(), centrePoint.getTimeSecond(),filteredData);
								}
								break;

							case 2:
								if (filteredData < GDASData.MISSING_DATA)
								{
									outData.setZ(centrePoint.getTimeHour(), centrePoint.getTimeMinute(), centrePoint.getTimeSecond(),filteredData);    
								}
								break;

							case 3:
								if (filteredData < GDASData.MISSING_DATA)
								{
									outData.setT(centrePoint.getTimeHour(), centrePoint.getTimeMinute(), centrePoint.getTimeSecond(),filteredData);    
								}
								break;

							case 4:
								if (filteredData < GDASData.MISSING_DATA)
								{
									outData.setFppm(centrePoint.getTimeHour(), centrePoint.getTimeMinute(), centrePoint.getTimeSecond(),filteredData);    
								}
								break;
							}
						} // index

						// For example, with 2 files the first file's last channel gives
						// (0*5+4)*100/10 = 40%.
						progress = (((file) * 5) + channel) * 100 / (selectedFiles.length * 5);
						message = String.format("Completed %d%%.", progress);
						monitor.setProgress((file * 5) + channel);
						monitor.setNote(message + " " + selectedFiles[file].getName());

						// Cancelling stops the run straight away. The current file is not written
						// and the archive is not updated.
						if (monitor.isCanceled())
						{
							monitor.close();
							parent.dispose();
							return;
						}

					} // channel

					if(!outData.writeData(outputFile, outputFormat))	
					{
						JOptionPane.showMessageDialog(fc,
								"Error writing data file, " + outputFile.getName(),
								"Error", JOptionPane.ERROR_MESSAGE);
						logPanel.write("Error writing data file "
								+ outputFile.getPath());
					}
					else
					{
						logPanel.write("Data written to " + outputFile.getPath());
						logger.setFileString(outputFile.getPath());

						try
						{
							// A NullPointerException from the plot or text panel update is
							// ignored, so the file still counts as written.
							plotPanel.update(outData, settings);
							textPanel.update(outData, settings);
						}
						catch (java.lang.NullPointerException npe)
						{
						}
					}
					
					// The buffer just filled becomes the previous day, and the older buffer is
					// reused for the next file.
					data = data ^ 1;	// Ping-pong buffer

				}
				catch (java.lang.OutOfMemoryError ome)
				{
					JOptionPane.showMessageDialog(	fc, "Error: Out of memory", "Error",  JOptionPane.ERROR_MESSAGE);
					logPanel.write("Error: Out of memory");
					monitor.close();
					parent.dispose();
				}

			} // file

			// After the final swap, data ^ 1 indexes the buffer filled for the last file, so that
			// day is archived.
			writeArchiveData(inData[data ^ 1]);			// store the last 24 hours for next process

			if(mode==IMPORT_INDIGO_MODE)		JOptionPane.showMessageDialog(parent,"INDIGO Import complete", "Import complete",  JOptionPane.INFORMATION_MESSAGE);
			if(mode==CONVERT_FORMAT_MODE)	JOptionPane.showMessageDialog(parent,"Conversion complete", "Conversion complete",  JOptionPane.INFORMATION_MESSAGE);

			monitor.close();
			parent.dispose();
		}

		/**
		 * Find GDASData for a given channel
		 * @param gdasData	GDASData object to check for data
		 * @param samplePoint DateTime object with date/time to check
		 * @param channel Data channel to check
		 * @return float containing data
		 */

		private float findGDASData(GDASData gdasData, DateTime samplePoint, int channel)
		{
			// MISSING_DATA is returned whenever the date does not match, the channel is outside 0
			// to 4, or a NullPointerException occurs.
			float data = GDASData.MISSING_DATA;

			try
			{

				// Only a buffer holding the sample point's own date can answer. This is how points
				// past midnight are routed to the neighbouring day's buffer.
				if(	(gdasData.getYear() == samplePoint.getDateYear()) &&
					(gdasData.getMonth() == samplePoint.getDateMonth()) &&
					(gdasData.getDay() == samplePoint.getDateDay()))
				{
					switch (channel)
					{
					case 0:
						data = gdasData.getH(samplePoint.getTimeHour(), samplePoint.getTimeMinute(), samplePoint.getTimeSecond());
						break;

					case 1:
						data = gdasData.getD(samplePoint.getTimeHour(), samplePoint.getTimeMinute(), samplePoint.getTimeSecond());
						break;

					case 2:
						data = gdasData.getZ(samplePoint.getTimeHour(), samplePoint.getTimeMinute(), samplePoint.getTimeSecond());
						break;

					case 3:
						data = gdasData.getT(samplePoint.getTimeHour(), samplePoint.getTimeMinute(), samplePoint.getTimeSecond());
						break;

					case 4:
						data = gdasData.getFppm(samplePoint.getTimeHour(), samplePoint.getTimeMinute(), samplePoint.getTimeSecond());
						break;
					}
				}

			}
			catch (java.lang.NullPointerException npe)
			{
			}

			return (data);
		}

		/**
		 * Apply gaussian filter to data
		 * <p>
		 * @param data_points	Pointer to array of float containing data points
		 * @param sample_period	Sample period in mS
		 * @return	Filtered data point
		 */

		private float applyDataFilter(float data_points[], long sample_period)
		{
			// Setup initial filter parameters

			double sd = 15.9;	// Standard deviation - number of points
			// The sample period is converted to seconds, and the Gaussian is evaluated in seconds
			// from the window centre.
			double period = sample_period / 1000.0;	// Sample period in sec.

			// Create Gaussian array

			int n_points = data_points.length;
			double coefficients[] = new double[n_points];
			// For 91 points the centre index is 45, so the times run from -45 to +45 periods.
			double half_npoints = (n_points - 1.0)/2.0;
			double one_over_root_2pi_sd = 1.0 / (Math.sqrt(2.0 * Math.PI) * sd);
			double one_over_2sd_sd = 1.0 / (2.0 * sd * sd);

			int count;
			double time;

			for (count=0; count<n_points; count++)
			{
				time = (count - half_npoints) * period;
				coefficients[count] = one_over_root_2pi_sd *
						Math.exp(-1.0 * (time * time) * one_over_2sd_sd);
			}

			// Calculate sum of coefficients (unscaled filter)

			double sum = 0.0;

			for (count=0; count<n_points; count++)
			{
				sum += coefficients[count];
			}

			// Re-scale coefficients

			for (count=0; count<n_points; count++)
			{
				// After normalising, the coefficients sum to one, so the result is a weighted
				// mean.
				coefficients[count] = coefficients[count] / sum;
			}

			// Apply the filter to the data

			sum = 0.0;
			double coeff_sum = 0.0;
			int missing = 0;

			for (count=0; count<n_points; count++)
			{
				// Missing points are skipped and their weights left out. The division by coeff_sum
				// below then renormalises over the points that are present.
				if (data_points[count] < GDASData.MISSING_DATA)
				{
					sum += (coefficients[count] * data_points[count]);
					coeff_sum += coefficients[count];
				}
				else missing++;
			}

			// Integer division sets the tolerance. With 91 points up to 9 may be missing and 10
			// gives MISSING_DATA; with fewer than 10 points any missing point gives MISSING_DATA.
			if (missing > (n_points / 10)) return (GDASData.MISSING_DATA);

			// If every point is missing, the missing check above has already returned, so
			// coeff_sum is non-zero here.
			sum = sum / coeff_sum;

			return ((float)sum);
		}

		private boolean writeArchiveData(GDASData data)
		{
			// The stream is closed on every path, the error returns included.
			try (DataOutputStream dataStream = new DataOutputStream(new FileOutputStream(archiveFile)))
			{

				// Archive layout: the sample count, then day, month and year as ints, then five
				// floats per sample in the order H, D, Z, T, Fppm.
				int samples = data.getSamplesPerDay();

				dataStream.writeInt(samples);

				dataStream.writeInt(data.getDay());
				dataStream.writeInt(data.getMonth());
				dataStream.writeInt(data.getYear());

				for (int index=0; index<samples; index++)
				{
					int hour = data.getHour(index);
					int min = data.getMinute(index);
					int sec = data.getSecond(index);

					dataStream.writeFloat(data.getH(hour, min, sec));
					dataStream.writeFloat(data.getD(hour, min, sec));
					dataStream.writeFloat(data.getZ(hour, min, sec));
					dataStream.writeFloat(data.getT(hour, min, sec));
					dataStream.writeFloat(data.getFppm(hour, min, sec));
				}
			}
			catch (IOException e)
			{
				return (false);
			}
			catch (java.lang.NullPointerException npe)
			{
				return (false);
			}

			return (true);
		}

		/**
		 * Reads the layout written by writeArchiveData into the given object. Returns false only
		 * if the file cannot be opened or closed, or a NullPointerException occurs.
		 */
		private boolean readArchiveData(GDASData data)
		{
			try
			{
				DataInputStream dataStream = new DataInputStream(new FileInputStream(archiveFile));

				try
				{
					int samples = dataStream.readInt();
					// The sample count is set before the loop so that getHour, getMinute and
					// getSecond map each index to the archived sampling.
					data.setSamplesPerDay(samples);

					// Java evaluates arguments left to right, so the three reads take day, month
					// and year in the order they were written.
					data.setDate(dataStream.readInt(), dataStream.readInt(), dataStream.readInt());

					for (int index=0; index<samples; index++)
					{
						int hour = data.getHour(index);
						int min = data.getMinute(index);
						int sec = data.getSecond(index);

						data.setH(hour, min, sec, dataStream.readFloat());
						data.setD(hour, min, sec, dataStream.readFloat());
						data.setZ(hour, min, sec, dataStream.readFloat());
						data.setT(hour, min, sec, dataStream.readFloat());
						data.setFppm(hour, min, sec, dataStream.readFloat());
					}
				}
				catch (EOFException eof)
				{
					
				}
				catch (java.lang.NullPointerException npe)
				{
					dataStream.close();
					return (false);
				}

				dataStream.close();

			}
			catch (IOException e)
			{
				return (false);
			}

			return (true);
		}
	}

	/**
	 * Panel for entering import settings
	 */

	private class importChangePanel extends JPanel implements FocusListener, ActionListener {

		private JPanel[]	fieldPanel;
		private JCheckBox	loggerChange;
		private JCheckBox	formatChange;
		private JCheckBox	dataTypeChange;
		private JComboBox	loggerName;
		private JComboBox	formatName;
		private JComboBox	dataTypeName;
		private JTextField[][] textField;
		private JButton 	outputFolderButton;
		JTextField			rawDirectory;

		/**
		 * Maps each format combo box index to its index in GDASSettings' format lists. Only
		 * formats marked as valid output formats are included.
		 */
		int[]				output_formats;

		/**
		 * Constructor
		 */

		private importChangePanel() {

			super();

			int channel;

			switch (mode)
			{
				case IMPORT_INDIGO_MODE:
				{
					setBorder(BorderFactory.createTitledBorder("Re-scale data:"));
					// Row 0 holds the column headings, and rows 1 to n_channels edit array indexes
					// 0 to n_channels minus 1.
					setLayout(new GridLayout(n_channels + 1, 1));

					fieldPanel = new JPanel[n_channels + 1];
					textField = new JTextField[n_channels + 1][3];

					for (channel=0; channel<=n_channels; channel++)
					{
						fieldPanel[channel] = new JPanel();
						fieldPanel[channel].setLayout(new FlowLayout(FlowLayout.LEFT));
						add(fieldPanel[channel]);

						for (int tf = 0; tf < 3; tf++)
						{
							// Column 0 is a wider read-only label, and columns 1 and 2 hold the
							// offset and scale.
							if (tf == 0)
							{
								textField[channel][tf] = new JTextField(16);
							}
							else
							{
								textField[channel][tf] = new JTextField(8);
							}

							// Heading cells and label cells are read-only and take no focus, so
							// only the offset and scale cells reach the focus listener.
							if (	(channel == 0) ||				// Dummy first row
									(tf == 0) )						// Dummy label column
							{
								textField[channel][tf].setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));
								textField[channel][tf].setHorizontalAlignment(JTextField.LEFT);
								textField[channel][tf].setEditable(false);
								textField[channel][tf].setFocusable(false);
							}
							else
							{
								textField[channel][tf].setHorizontalAlignment(JTextField.LEFT);
								textField[channel][tf].addFocusListener(this);
							}

							fieldPanel[channel].add(textField[channel][tf]);
						}

						// Labels are given only for rows up to 7.
						switch (channel)
						{
							case 0:
								textField[channel][1].setText("Offset");
								textField[channel][2].setText("Scale");    
								break;

							case 1:
								textField[channel][0].setText("H:");    
								break;

							case 2:
								textField[channel][0].setText("D:");        
								break;    

							case 3:
								textField[channel][0].setText("Z:");        
								break;

							case 4:
								textField[channel][0].setText("Sensor Temperature:");        
								break;

							case 5:
								textField[channel][0].setText("Electronics Temperature:");
								break;

							case 6:
								textField[channel][0].setText("Digitiser Temperature:");    
								break;

							case 7:
								textField[channel][0].setText("Proton (F):");        
								break;
						}
					}

					update();

					break;
				}

				case CONVERT_FORMAT_MODE:
				{
					setBorder(BorderFactory.createTitledBorder("Output file details:"));
					setLayout(new GridLayout(4, 1));

					fieldPanel = new JPanel[4];

					for (channel=0; channel<4; channel++)
					{
						fieldPanel[channel] = new JPanel();
						fieldPanel[channel].setLayout(new FlowLayout(FlowLayout.LEFT));
						add(fieldPanel[channel]);
					}

					// Change logger
					loggerChange = new JCheckBox("Change logger:");
					fieldPanel[0].add(loggerChange);
					loggerChange.setSelected(changeLogger);
					loggerName = new JComboBox();
					fieldPanel[0].add(loggerName);
					for (int log=0; log<settings.gdasLoggers.getNumber(); log++)
					{
						loggerName.addItem(settings.gdasLoggers.getLogger(log).getLoggerName());
					}
					loggerName.setEnabled(changeLogger);
					// Preselects the output logger's entry before any listener is attached, so
					// this selection does not trigger a copy.
					int selLogger = settings.gdasLoggers.find(outputLogger.getLoggerName());
					loggerName.setSelectedIndex(selLogger);

					// Change file format
					formatChange = new JCheckBox("Change output format:");
					fieldPanel[1].add(formatChange);
					formatChange.setSelected(changeFileFormat);
					formatName = new JComboBox();
					fieldPanel[1].add(formatName);

					int format_index=0;
					output_formats = new int[GDASSettings.fileFormats];

					// For example, if only formats 0, 2 and 3 are valid, the combo box lists three
					// names and output_formats starts 0, 2, 3.
					for (int format=0; format<GDASSettings.fileFormats; format++)
					{
						if(GDASSettings.validOutputFormat[format])
						{
							output_formats[format_index] = format;				// store actual format index
							format_index++;										// increment if found
							formatName.addItem(GDASSettings.fileFormat[format]);	// add to combo box
						}
					}

					formatName.setEnabled(changeFileFormat);

					// Change data type
					dataTypeChange = new JCheckBox("Change output type:");
					fieldPanel[2].add(dataTypeChange);
					dataTypeChange.setSelected(changeDataType);	
					dataTypeName = new JComboBox();
					fieldPanel[2].add(dataTypeName);
					dataTypeName.addItem("Variation");
					dataTypeName.addItem("Provisional");
					dataTypeName.addItem("Quasi-definitive");
					dataTypeName.addItem("Definitive");
					dataTypeName.setEnabled(changeDataType);

					// Change output folder
					fieldPanel[3].add(new JLabel("Output Folder:", JLabel.RIGHT));
					rawDirectory = new JTextField(25);
					rawDirectory.setHorizontalAlignment(JTextField.LEFT);
					fieldPanel[3].add(rawDirectory);
					rawDirectory.addFocusListener(this);
					outputFolderButton = new JButton("Choose..");
					fieldPanel[3].add(outputFolderButton);

					// update runs before the listeners are attached, so its initial combo box
					// selections do not fire actionPerformed.
					update();

					loggerChange.addActionListener(this);
					loggerName.addActionListener(this);
					formatChange.addActionListener(this);
					formatName.addActionListener(this);
					dataTypeChange.addActionListener(this);
					dataTypeName.addActionListener(this);
					outputFolderButton.addActionListener(this);

					break;
				}

			} // switch
		}

		/**
		 * Update the text fields.
		 */

		private void update() {

			int channel, tf, format;

			switch (mode)
			{
				case IMPORT_INDIGO_MODE:
				{
					for (channel=1; channel<=n_channels; channel++)
					{
						float value = 0.0f;

						for (tf = 1; tf <= 2; tf++)
						{
							// Panel row k shows the value at array index k minus 1.
							if (tf == 1) value = offset[channel - 1];
							if (tf == 2) value = scale[channel - 1];

							// Values are shown with four decimals; for example, 1.5 appears as
							// 1.5000.
							DecimalFormat LongFormat = new DecimalFormat("0.0000");
							String dataString = LongFormat.format(value);

							textField[channel][tf].setText(dataString);
						}
					}

					break;
				}

				case CONVERT_FORMAT_MODE:
				{
					// Set file format name
					for (format=0; format<formatName.getItemCount(); format++)
					{
						// Selects the combo box entry whose stored format matches the output
						// logger's record format.
						if(output_formats[format] == outputLogger.getRecordFormat())
						{
							formatName.setSelectedIndex(format);
						}
					}

					// Data types are shown at combo box index type minus 1, matching the plus one
					// in actionPerformed.
					dataTypeName.setSelectedIndex(outputDataType-1);

					rawDirectory.setText(outputLogger.getRawDirectoryString());

					break;
				}

			} // switch
		}

		/**
		 * Handles check box, combo box and button actions.
		 */

		public void actionPerformed(ActionEvent e)
		{
			Object source = e.getSource();

			if (source == loggerChange)
			{
				if(loggerChange.isSelected())
				{
					loggerName.setEnabled(true);
					changeLogger = true;
				}
				else
				{
					loggerName.setEnabled(false);
					changeLogger = false;
				}
			}

			else if (source == loggerName)
			{
				// Choosing a logger replaces the whole output copy, including its format and
				// folder. update then refreshes the format, type and folder fields to match.
				outputLogger.copy(settings.gdasLoggers.getLogger(loggerName.getSelectedIndex()));
				update();
			}

			else if (source == formatChange)
			{
				if(formatChange.isSelected())
				{
					formatName.setEnabled(true);
					changeFileFormat = true;
				}
				else
				{
					formatName.setEnabled(false);
					changeFileFormat = false;
				}
			}

			else if (source == dataTypeName)
			{
				// Recorded even while the check box is off, but used only when changeDataType is
				// set.
				outputDataType = dataTypeName.getSelectedIndex()+1;
			}

			else if (source == dataTypeChange)
			{
				if(dataTypeChange.isSelected())
				{
					dataTypeName.setEnabled(true);
					changeDataType = true;
				}
				else
				{
					dataTypeName.setEnabled(false);
					changeDataType = false;
				}
			}

			else if (source == formatName)
			{
				int selIndex = formatName.getSelectedIndex();
				// The combo box index is converted back to the real format index before being
				// stored in the output logger.
				outputLogger.setRecordFormat(output_formats[selIndex]);
			}

			if (source == outputFolderButton)
			{
				JFileChooser	outputfc = new JFileChooser(outputLogger.getRawDirectoryString());
				outputfc.setDialogTitle("Select directory to output " + outputLogger.getLoggerName() + " data:");
				outputfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				int fcVal = outputfc.showSaveDialog(this);
				if(fcVal == JFileChooser.APPROVE_OPTION)
				{
					// When the selection's name equals the current directory's name, the current
					// directory's path is used; otherwise the selected file's path is used.
					if(outputfc.getSelectedFile().getName().compareTo(outputfc.getCurrentDirectory().getName()) ==0)
						rawDirectory.setText(outputfc.getCurrentDirectory().getPath());
					else
						rawDirectory.setText(outputfc.getSelectedFile().getPath());
				}
				// The folder text is copied into the output logger even when the chooser is
				// cancelled, so any typed path is kept.
				outputLogger.setRawDirectoryString(rawDirectory.getText());
			}
		}

		/**
		 * Select text in component when gaining focus.
		 */

		public void focusGained(FocusEvent evt) {

			int channel;

			Object source = evt.getSource();

			switch (mode)
			{
				case IMPORT_INDIGO_MODE:
				{
					for (channel=1; channel<=n_channels; channel++)
					{
						if (source == textField[channel][1]) textField[channel][1].selectAll();
						if (source == textField[channel][2]) textField[channel][2].selectAll();
					}

					break;
				}

				case CONVERT_FORMAT_MODE:
				{
					if (source == rawDirectory) rawDirectory.selectAll();
					break;
				}

			} // switch
		}


		/**
		 * Process text fields on focus losage.
		 */

		public void focusLost(FocusEvent evt) {

			int channel;

			Object source = evt.getSource();

			switch (mode)
			{
				case IMPORT_INDIGO_MODE:
				{
					for (channel=1; channel<=n_channels; channel++)
					{
						for (int tf = 1; tf <= 2; tf++)
						{
							if (source == textField[channel][tf])
							{
								try
								{
									// Text that is not a number is ignored, and the stored value
									// stays unchanged.
									float f = (new Float(textField[channel][tf].getText())).floatValue();

									if (tf == 1) offset[channel - 1] = f;
									if (tf == 2) scale[channel - 1] = f;
								}
								catch (java.lang.NumberFormatException nfe)
								{
								}
							}
						}
					}

					break;
				}

				case CONVERT_FORMAT_MODE:
				{
					if (source == rawDirectory) outputLogger.setRawDirectoryString(rawDirectory.getText());
					break;
				}

			} // switch

			// Refreshing after every focus loss rewrites the fields from the stored values.
			// Invalid text therefore reverts to the last good value, and accepted text is
			// reformatted to four decimals.
			update();
		}
	} // importChangePanel
}
