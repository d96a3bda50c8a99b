package bgs.geophys.DataLogger.Gdas.GdasView.Data;

import bgs.geophys.library.File.FileNameConstants;
import bgs.geophys.library.Misc.NetworkUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

public class GDASSettings {

	// Fields //
	/**
	 * GDASView software version
	 */
    public static String version			= "V5.04 October 2016";	

	private	int		year			= -1;
	/** Flag that is set if settings have been edited and need to be saved*/
	public	boolean	edited			= false;
	public	final	int	INTFLAG		= 999999;
	public	final	float	FLOATFLAG	= 99999.9F;

	// Observatories
	/** Array of GDAS observatory instances. */
	public GDASObservatoriesArray gdasObservatories;

	// Loggers
	/** Array of GDAS logger setup instances. */
	public GDASLoggersArray gdasLoggers;

	private	String		dataDir				= "";				// Path of directory containing data files.
	private	String		saveDir				= "";				// Path of directory where data will be saved.


	public	int		dataDisplayFormat		= 9;				// Chosen data display format

    public	static String[]		fileFormat;
    public	static boolean[]	validOutputFormat;
    public	static String[]		sqlFormat;
    public  static String[]		fileExtension;
    public	static int[]		formatSamplesPerDay;
    public	static int			fileFormats			= 11;
    public	static int			sqlFormats			= 2;

    // Plot types
	public static final int	PLOT_TYPE_VARIOMETER		= 0;
	public static final int	PLOT_TYPE_STATICBASELINE	= 1;

    // Data file formats
    /** Data file format - Flare binary.*/
	public static final int	FLARE_BIN_FORMAT		= 0;
    /** Data file format - Flare ASCII.*/
	public static final int	FLARE_ASC_FORMAT		= 1;
    /** Data file format - Fview ASCII.*/
	public static final int	FVIEW_ASC_FORMAT		= 2;
    /** Data file format - IMFV1.22.*/
	public static final int	IMFV1_22_FORMAT			= 3;
    /** Data file format - IAGA-2002 (1 minute).*/
	public static final int	IAGA_2002_60S_FORMAT	= 4;
    /** Data file format - IAGA-2002 (1 second).*/
	public static final int IAGA_2002_1S_FORMAT		= 5;
    /** Data file format - IIFR (15 second).*/
	public static final int IIFR_15S_FORMAT			= 6;
    /** Data file format - INDIGO (1 minute).*/
	public static final int INDIGO_1MIN_FORMAT		= 7;
    /** Data file format - INDIGO (5 second).*/
	public static final int INDIGO_5SEC_FORMAT		= 8;
    /** Data file format - Fview ASCII 2 (GDAS).*/
	public static final int FVIEW_ASC_FORMAT_2		= 9;
    /** Data file format - IAFV2.10.*/
	public static final int IAFV2_10_FORMAT			= 10;

	// Data display algorithm constants
    /** Data display mode - absolute H.*/
	public static final int	DISPLAY_HABS	= 0;		// absolute H
    /** Data display mode - variation H.*/
	public static final int	DISPLAY_HVAR	= 1;		// variation H
    /** Data display mode - absolute D.*/
	public static final int	DISPLAY_DABS 	= 2;		// absolute D (deg mins or degs)
    /** Data display mode - variation D.*/
	public static final int	DISPLAY_DVAR 	= 3;		// variation D (minutes)
    /** Data display mode - absolute Z.*/
	public static final int	DISPLAY_ZABS 	= 4;		// absolute Z
    /** Data display mode - variation Z.*/
	public static final int	DISPLAY_ZVAR 	= 5;		// variation Z
    /** Data display mode - absolute F.*/
	public static final int	DISPLAY_FABS 	= 6;		// absolute F
    /** Data display mode - F (200/1000).*/
	public static final int	DISPLAY_FPPM	= 7;		// F (200/1000)
    /** Data display mode - compass error.*/
	public static final int	DISPLAY_CERR 	= 8;		// compass error G2V
    /** Data display mode - temperature.*/
	public static final int	DISPLAY_TEMP 	= 9;		// temperature

	// Instrument type/sample rate.
	/** Number of instrument types.*/
	public static final int	instrumentTypes		= 3;
	public static final int	INTRUMENT_TYPE_NA	= 0;
	public static final int	INTRUMENT_TYPE_LC	= 1;
	public static final int	INTRUMENT_TYPE_RC	= 2;

	// SQL formats
	public static final int	SQL_FORMAT_MSACCESS	= 0;
	public static final int	SQL_FORMAT_MYSQL	= 1;

	private static int			numberTags		= 86;
	private String		settingsFile;
	private static String[]		tagString = new String[numberTags];
	private boolean		autoscale;
	/** FTP information for transfer of saved files.*/
	public  FTPFile				ftpFile;
	/** URL for downloading configuration file.*/
	private	URL					downloadConfigAddress = null;

	/** Flag indicating GDASView is running remotely */
	private boolean remote_operation_mode;

	/** Number of data panels that may be displayed.*/
	private int				plotPanels	= 10;
	/** Heights of the data plot panels.*/
	private float			panelheight[];

	// GUI control
	/**
	 * GDASView window size and position.
	 */
	private int window_size[];
	/**
	 * Bit mask for data types currently displayed.
	 */
	private int				plotsDisplayed;

	// Units for display and editing
	public static final int	DEGREES		= 0;
	public static final int	GRADIANS	= 1;
	private int angle_units				= 0;

	private boolean write_baseline_file_header;

	private static String parentBaselineFilePath;

	// Methods //
	/**
	 * Class constructor.
	 */
	public GDASSettings()
	{
		// set up static array instances.
		staticInitialise();
		// initialise object's data fields.
		initialise();
	}
	
	/**
	 * Load the settings from the settings file.
	 * @return	Success or failure
	 * @see		#initialise
	 */
	public boolean load()
	{
		FileInputStream settingsStream;
		// initialise contents of dynamic arrays.
		initialise();
		// check contents of settings file
		try
		{
			settingsStream = new FileInputStream(settingsFile);
		}
		catch (IOException e) 	// can't find settings file
		{
			return false;
		}
		return interpretSettingsStream(settingsStream);
	}

	public boolean interpretSettingsStream(InputStream settingsStream)
	{
		String	paramString;	// Parameter value string
		String	buffer;				// Line read from the settings stream
		int		inputChar;
		int		activeLogger		= -1;

		// check contents of settings stream
		try
		{
			while(true)
			{
				buffer = new String();
				// read one line - terminate on reaching a line feed or the end of the stream
				do
				{
				 	inputChar		= settingsStream.read();
					if (inputChar != -1 && inputChar != '\012')
					{
					 	buffer = buffer + new Character((char)inputChar).toString();
					}
				}
				while (inputChar != -1 && inputChar != '\012');

				// see if we have reached the end of the stream
				if (inputChar <=0)
				{
					break;
				}
				int parameter = parseInputString(buffer);
				// load parameter value
				try
				{
					if (parameter >= 0 && parameter < numberTags)
					{
						int offset = buffer.indexOf(tagString[parameter]);
						paramString = buffer.substring(offset + tagString[parameter].length());
						paramString.trim();
					}
					else
					{
						paramString = new String();
					}
					// copy parameter value and interpret
					NumberString numberString = new NumberString(paramString + " ");
					int numberstart	= numberString.getNthNumberStartIndex(1);
					int numberend	= numberString.getNthNumberEndIndex(1);
					Integer ivalue;
					Float fvalue;
					DateTime mrdb;
					switch (parameter)
					{
						case 0:		// YEAR
							setYear(paramString);
							break;
						case 1:		// DATA_DIR
							setDataDir(paramString);
						    break;
						case 2:		// SAVE_DIR
							setSaveDir(paramString);
						    break;
						case 3:		// DATA_DISPLAY_FORMAT
							ivalue	= new Integer(paramString.substring(numberstart, numberend));
							dataDisplayFormat	= ivalue.intValue();
						    break;
						case 4:		// DEFAULT_LOGGER
							ivalue	= new Integer(paramString.substring(numberstart, numberend));
							activeLogger = ivalue.intValue();
						    break;
						case 5:		// FTP_HOST
							setFTPHost(paramString);
							break;
						case 6:		// FTP_USER
							setFTPUser(paramString);
							break;
						case 7:		// FTP_LOCAL_DIR
							setFTPLocalDir(paramString);
							break;
						case 8:		// FTP_LOCAL_FILE
							setFTPLocalFile(paramString);
							break;
						case 9:		// FTP_REMOTE_DIR
							setFTPRemoteDir(paramString);
							break;
						case 10:	// FTP_REMOTE_FILE
							setFTPRemoteFile(paramString);
							break;
						case 11:	// FTP_BINARY_TRANSFER
							ivalue	= new Integer(paramString.substring(numberstart, numberend));
							if(ivalue.intValue() == 1)
							{
								setFTPBinaryTransfer(true);
							}
							else
							{
								setFTPBinaryTransfer(false);
							}
							break;
						case 12:	// FTP_ACTIVE_CONNECT
							ivalue	= new Integer(paramString.substring(numberstart, numberend));
							if(ivalue.intValue() == 1)
							{
								setFTPActiveConnect(true);
							}
							else
							{
								setFTPActiveConnect(false);
							}
							break;
						case 13:	// CONFIG_UPDATE_ADDRESS
							setDownloadConfigAddress(new URL(paramString.trim()));
							break;
						case 14:	// PLOT_AUTOSCALE
							ivalue	= new Integer(paramString.substring(numberstart, numberend));
							if(ivalue.intValue() == 1)
							{
								setPlotAutoscale(true);
							}
							else
							{
								setPlotAutoscale(false);
							}
							break;
						case 15:	// PLOT_PANEL_HEIGHT
							for(int chan=0;chan<10;chan++)
							{
								numberstart	= numberString.getNthNumberStartIndex(chan + 1);
								numberend	= numberString.getNthNumberEndIndex(chan + 1);
								fvalue	= new Float(paramString.substring(numberstart, numberend));
								setPanelHeight(chan, fvalue.floatValue());
							}
						    break;
						case 16:	// REMOTE_MODE
							ivalue	= new Integer(paramString.substring(numberstart, numberend));
							if(ivalue.intValue() == 1)
							{
								setRemoteMode(true);
							}
							else
							{
								setRemoteMode(false);
							}
							break;
						case 17:	// WINDOW_SIZE
							for(int pos=0; pos<4; pos++)
							{
					    		numberstart	= numberString.getNthNumberStartIndex(pos + 1);
					    		numberend	= numberString.getNthNumberEndIndex(pos + 1);
					    		ivalue	= new Integer(paramString.substring(numberstart, numberend));
					    		switch(pos)
					    		{
					    			case	0:
					    				setWindowX(ivalue.intValue());
					    				break;
					    			case	1:
					    				setWindowY(ivalue.intValue());
					    				break;
					    			case	2:
					    				setWindowWidth(ivalue.intValue());
					    				break;
					    			case	3:
					    				setWindowHeight(ivalue.intValue());
					    				break;
					    		}
							}
							break;
						case 18:	// ANGLE_UNITS
							ivalue	= new Integer(paramString.substring(numberstart, numberend));
							if(ivalue.intValue() == 0)
							{
								setAngleUnits(DEGREES);
							}
							if(ivalue.intValue() == 1)
							{
								setAngleUnits(GRADIANS);
							}
							break;
						case 19:	// SOFTWARE_VERSION
							if(paramString.length() < 1)
							{
								break;
							}
							if(version.compareTo(paramString.substring(0, paramString.length()-1)) == 0)
							{
								break;
							}
							JOptionPane.showMessageDialog(null,"GDASView Software Updated\nNew version: " + version, "Software Updated", JOptionPane.INFORMATION_MESSAGE);
							break;
						case 20:	// PLOTS_DISPLAYED
							ivalue	= new Integer(paramString.substring(numberstart, numberend));
							plotsDisplayed = ivalue.intValue();
						    break;
						
						
						
						case 25:	// OBSERVATORY
							GDASObservatory newObservatory = new GDASObservatory(paramString);
							gdasObservatories.add(newObservatory);
						    break;
						case 26:	// OBS_CODE
		    				gdasObservatories.setCode(paramString);
						    break;
						case 27:	// INSTITUTE
		    				gdasObservatories.setInstitute(paramString);
						    break;
						case 28:	// LATITUDE
							fvalue	= new Float(paramString.substring(numberstart, numberend));
		    				gdasObservatories.setLatitude(new Angle(fvalue.floatValue()));
						    break;
						case 29:	// LONGITUDE
							fvalue	= new Float(paramString.substring(numberstart, numberend));
		    				gdasObservatories.setLongitude(new Angle(fvalue.floatValue()));
						    break;
						case 30:	// ELEVATION
							fvalue	= new Float(paramString.substring(numberstart, numberend));
		    				gdasObservatories.setElevation(fvalue);
						    break;
						case 31:	// THEODOLITE_SN
		    				gdasObservatories.setTheodoliteSN(paramString);
						    break;
						case 32:	// FLUXGATE_SN
		    				gdasObservatories.setFluxgateSN(paramString);
						    break;
						case 33:	// OBSERVER_NAME
		    				gdasObservatories.setObserverName(paramString);
						    break;
						case 34:	// THEO_V_OFFSET
							fvalue = new Float(paramString.substring(numberstart, numberend));
		    				gdasObservatories.setTheoVertOffset(fvalue);
						    break;
						case 35:	// OBS_K9_VALUE
							fvalue = new Float(paramString.substring(numberstart, numberend));
		    				gdasObservatories.setK9Value(fvalue);
						    break;
						case 36:	// FIXED_MARK_NAME
							GDASFixedMark newMark = new GDASFixedMark(paramString);
		    				gdasObservatories.addFixedMark(newMark);
						    break;
						case 37:	// FM_BEARING
							fvalue = new Float(paramString.substring(numberstart, numberend));
		    				gdasObservatories.setFixedMarkBearing(new Angle(fvalue.floatValue()));
						    break;
						case 40:	// LOGGER
							GDASLogger newLogger = new GDASLogger(paramString);
		    				gdasLoggers.add(newLogger);
						    break;
						case 41:	// D_BASELINE
							fvalue = new Float(paramString.substring(numberstart, numberend));
		    				gdasLoggers.setDeclinationBaseline(new Angle(fvalue.floatValue()));
						    break;
						case 42:	// H_BASELINE
							fvalue = new Float(paramString.substring(numberstart, numberend));
		    				gdasLoggers.setHBaseline(fvalue);
						    break;
						case 43:	// Z_BASELINE
							fvalue = new Float(paramString.substring(numberstart, numberend));
		    				gdasLoggers.setZBaseline(fvalue);
						    break;
						case 44:	// SITE_DIFF
							fvalue = new Float(paramString.substring(numberstart, numberend));
		    				gdasLoggers.setSiteDifference(fvalue);
						    break;
						case 45:	// OBS_INDEX
							ivalue	= new Integer(paramString.substring(numberstart, numberend));
		    				gdasLoggers.setObservatory(ivalue);
						    break;

						case 46:	// IP_ADDRESS
		    				gdasLoggers.setIPAddress(paramString);
						    break;
						case 47:	// SDAS_PORT
		    				gdasLoggers.setSdasPort(paramString.substring(numberstart, numberend));
						    break;
						case 48:	// CONNECT_CMND
		    				gdasLoggers.setConnectString(paramString);
						    break;
						case 49:	// DSCNNCT_CMND
		    				gdasLoggers.setDisconnectString(paramString);
						    break;
						case 50:	// LOGREC_FORMAT
							ivalue	= new Integer(paramString.substring(numberstart, numberend));
		    				gdasLoggers.setRecordFormat(ivalue);
						    break;
						case 51:	// DATA_RATE
							ivalue	= new Integer(paramString.substring(numberstart, numberend));
		    				gdasLoggers.setDataRate(ivalue.intValue());
							break;

						case 52:	// MRDB_0
							mrdb = new DateTime();
							// Date
							mrdb.setDate(paramString);
							// Time
				    		numberstart	= numberString.getNthNumberStartIndex(3);
				    		mrdb.setTime(paramString.substring(numberstart));
		    				gdasLoggers.setMRDBTime(0, mrdb);
						    break;
						    
						case 53:	// MRDB_1
							mrdb = new DateTime();
							// Date
							mrdb.setDate(paramString);
							// Time
				    		numberstart	= numberString.getNthNumberStartIndex(3);
				    		mrdb.setTime(paramString.substring(numberstart));
		    				gdasLoggers.setMRDBTime(1, mrdb);
						    break;
						    
						case 54:	// MRDB_2
							mrdb = new DateTime();
							// Date
							mrdb.setDate(paramString);
							// Time
				    		numberstart	= numberString.getNthNumberStartIndex(3);
				    		mrdb.setTime(paramString.substring(numberstart));
		    				gdasLoggers.setMRDBTime(2, mrdb);
						    break;
						    
						case 55:	// MRDB_3
							mrdb = new DateTime();
							// Date
							mrdb.setDate(paramString);
							// Time
				    		numberstart	= numberString.getNthNumberStartIndex(3);
				    		mrdb.setTime(paramString.substring(numberstart));
		    				gdasLoggers.setMRDBTime(3, mrdb);
						    break;
						    
						case 56:	// MRDB_4
							mrdb = new DateTime();
							// Date
							mrdb.setDate(paramString);
							// Time
				    		numberstart	= numberString.getNthNumberStartIndex(3);
				    		mrdb.setTime(paramString.substring(numberstart));
		    				gdasLoggers.setMRDBTime(4, mrdb);
						    break;

						case 57:	// REC_DIR
		    				gdasLoggers.setRawDirectoryString(paramString);
							break;
						case 58:	// ADJ_REC_DIR
		    				gdasLoggers.setAdjDirectoryString(paramString);
		    				//set enable status
		    				if(buffer.length() - 1 == tagString[58].length())
		    				{
		    					gdasLoggers.setAdjustedDataEnable(false);
		    				}
		    				else
		    				{
		    					gdasLoggers.setAdjustedDataEnable(true);
		    				}
							break;
						case 59:	// LAST_DATA_FILE
		    				gdasLoggers.setFileString(paramString);
							break;
						case 60:	// ABS_FILE
		    				gdasLoggers.setAbsFile(paramString);
							break;
						case 61:	// BASELINE_FILE_DIR
		    				gdasLoggers.setBaselineFileDir(paramString);
							break;
						case 62:	// CHANNEL_NUM
							for(int chan=0;chan<5;chan++)
							{
								numberstart	= numberString.getNthNumberStartIndex(chan + 1);
								numberend	= numberString.getNthNumberEndIndex(chan + 1);
								ivalue	= new Integer(paramString.substring(numberstart, numberend));
			    				gdasLoggers.setChannelNumber(chan, ivalue.intValue());
							}
							break;
						case 63:	// JDBC_BRIDGE
		    				gdasLoggers.setJDBCBridge(paramString);
							break;
						case 64:	// JDBC_SOURCE
		    				gdasLoggers.setJDBCSource(paramString);
							break;
						case 65:	// JDBC_USER
		    				gdasLoggers.setJDBCUser(paramString);
							break;
						case 66:	// JDBC_PASSWD
		    				gdasLoggers.setJDBCPassword(paramString);
							break;
						case 67:	// JDBC_TABLE
		    				gdasLoggers.setJDBCTable(paramString);
							break;
						case 68:	// JDBC_FIELD_0
		    				gdasLoggers.setJDBCField(0, paramString);
							break;
						case 69:	// JDBC_FIELD_1
		    				gdasLoggers.setJDBCField(1, paramString);
							break;
						case 70:	// JDBC_FIELD_2
		    				gdasLoggers.setJDBCField(2, paramString);
							break;
						case 71:	// JDBC_FIELD_3
		    				gdasLoggers.setJDBCField(3, paramString);
							break;
						case 72:	// JDBC_FIELD_4
		    				gdasLoggers.setJDBCField(4, paramString);
							break;
						case 73:	// JDBC_FIELD_5
		    				gdasLoggers.setJDBCField(5, paramString);
							break;
						case 74:	// JDBC_FIELD_6
		    				gdasLoggers.setJDBCField(6, paramString);
							break;
						case 75:	// JDBC_FIELD_7
		    				gdasLoggers.setJDBCField(7, paramString);
							break;
						case 76:	// JDBC_FIELD_8
		    				gdasLoggers.setJDBCField(8, paramString);
							break;
						case 77:	// JDBC_FIELD_9
		    				gdasLoggers.setJDBCField(9, paramString);
							break;
						case 78:	// JDBC_FIELD_10
		    				gdasLoggers.setJDBCField(10, paramString);
							break;
						case 79:	// OUTPUT_ENABLE
							numberstart	= numberString.getNthNumberStartIndex(1);
							numberend	= numberString.getNthNumberEndIndex(1);
							ivalue	= new Integer(paramString.substring(numberstart, numberend));
							if(ivalue.intValue() == 0)
							{
			    				gdasLoggers.setWriteEnable(false);
							}
							else
							{
			    				gdasLoggers.setWriteEnable(true);
							}
							numberstart	= numberString.getNthNumberStartIndex(2);
							numberend	= numberString.getNthNumberEndIndex(2);
							ivalue	= new Integer(paramString.substring(numberstart, numberend));
							if(ivalue.intValue() == 0)
							{
			    				gdasLoggers.setDatabaseEnable(false);
							}
							else
							{
			    				gdasLoggers.setDatabaseEnable(true);
							}
							break;
						case 80:	// JDBC_SQL_FORMAT
							ivalue	= new Integer(paramString.substring(numberstart, numberend));
		    				gdasLoggers.setSQLFormat(ivalue);
						    break;

						case 81:	// LAST_INDIGO_FILE
		    				gdasLoggers.getLogger().setINDIGOFile(paramString);
						    break;
						case 82:	// INDIGO_SCALE_VALUE
							for(int chan=0;chan<gdasLoggers.getLogger().INDIGO_CHANNELS;chan++)
							{
								numberstart	= numberString.getNthNumberStartIndex(chan + 1);
								numberend	= numberString.getNthNumberEndIndex(chan + 1);
								fvalue		= new Float(paramString.substring(numberstart, numberend));
			    	    		gdasLoggers.getLogger().setINDIGOScale(fvalue, chan);
							}
						    break;
						case 83:	// INDIGO_OFFSET_VALUE
							for(int chan=0;chan<gdasLoggers.getLogger().INDIGO_CHANNELS;chan++)
							{
								numberstart	= numberString.getNthNumberStartIndex(chan + 1);
								numberend	= numberString.getNthNumberEndIndex(chan + 1);
								fvalue	= new Float(paramString.substring(numberstart, numberend));
			    	    		gdasLoggers.getLogger().setINDIGOOffset(fvalue, chan);
							}
						    break;
						case 84:	// INSTRMNT_TYPE_CODE
							ivalue = new Integer(paramString.substring(numberstart, numberend));
		    				gdasLoggers.setInstrumentType(ivalue.intValue());
						    break;
						case 85:	// INSTRMNT_SAMPLE_RATE
							ivalue = new Integer(paramString.substring(numberstart, numberend));
		    				gdasLoggers.setInstrumentSampleRate(ivalue.intValue());
						    break;
				    }
				}
				catch(NumberFormatException e)
				{
				}
				catch(StringIndexOutOfBoundsException e)
				{
				}
				catch(MalformedURLException e)
				{
				}
			}

			// close the stream once it has been read
			settingsStream.close();
			gdasLoggers.setActive(activeLogger);
			return true;
		}
		catch (FileNotFoundException e) 	// fails to load settings properly 
		{
			return false;
		}
		catch (IOException e) 	// fails to load settings properly 
		{
			return false;
		}
	}

	/**
	 * Save the settings to the settings file.
	 * @see		#initialise
	 * @see		#load
	 */
	public void save()
	{
		int ch;
		// Output Settings File; the writer is closed on failure too
		try (FileWriter settingsStream = new FileWriter(settingsFile))
		{
			settingsStream.write("# GDASView settings file. Do not edit.\r\n");
		    for(ch=0;ch<=20;ch++)
		    {
		    	if(tagString[ch] == null || tagString[ch] == "")
		    	{
		    		continue;
		    	}
		    	settingsStream.write(tagString[ch]);
		    	Integer posNum;
		    	switch(ch)
		    	{
		    	case 0:		// YEAR
			    	settingsStream.write(getYearString() + "\r\n");
		    		break;
		    	case 1:		// DATA_DIR
			    	settingsStream.write(getDataDirString() + "\r\n");
		    		break;
		    	case 2:		// SAVE_DIR
			    	settingsStream.write(getSaveDirString() + "\r\n");
		    		break;
		    	case 3:		// DATA_DISPLAY_FORMAT
			    	settingsStream.write(new Integer(dataDisplayFormat).toString() + "\r\n");
		    		break;
		    	case 4:		// DEFAULT_LOGGER
			    	settingsStream.write(new Integer(gdasLoggers.getActive()).toString() + "\r\n");
		    		break;
		    	case 5:		// FTP_HOST
			    	settingsStream.write(getFTPHost() + "\r\n");
		    		break;
		    	case 6:		// FTP_USER
			    	settingsStream.write(getFTPUser() + "\r\n");
		    		break;
		    	case 7:		// FTP_LOCAL_DIR
			    	settingsStream.write(getFTPLocalDir() + "\r\n");
		    		break;
		    	case 8:		// FTP_LOCAL_FILE
			    	settingsStream.write(getFTPLocalFile()+ "\r\n");
		    		break;
		    	case 9:		// FTP_REMOTE_DIR
			    	settingsStream.write(getFTPRemoteDir() + "\r\n");
		    		break;
		    	case 10:	// FTP_REMOTE_FILE
			    	settingsStream.write(getFTPRemoteFile()+ "\r\n");
		    		break;
		    	case 11:	// FTP_BINARY_TRANSFER
		    		if(getFTPBinaryTransfer())
		    		{
				    	settingsStream.write("1\r\n");
		    		}
		    		else
		    		{
				    	settingsStream.write("0\r\n");
		    		}
		    		break;
		    	case 12:	// FTP_ACTIVE_CONNECT
		    		if(getFTPActiveConnect())
		    		{
				    	settingsStream.write("1\r\n");
		    		}
		    		else
		    		{
				    	settingsStream.write("0\r\n");
		    		}
		    		break;
		    	case 13:	// CONFIG_UPDATE_ADDRESS
			    	settingsStream.write(getDownloadConfigAddress()+ "\r\n");
		    		break;
		    	case 14:	// PLOT_AUTOSCALE
		    		if(getPlotAutoscale())
		    		{
				    	settingsStream.write("1\r\n");
		    		}
		    		else
		    		{
				    	settingsStream.write("0\r\n");
		    		}
		    		break;
		    	case 15:	// PLOT_PANEL_HEIGHT
		    		for(int chan=0;chan<10;chan++)
		    		{
		    	    	settingsStream.write(" " + CreateFloatString(getPanelHeight(chan)));
		    		}
			    	settingsStream.write("\r\n");
		    		break;
		    	case 16:	// REMOTE_MODE
		    		if(getRemoteMode())
		    		{
				    	settingsStream.write("1\r\n");
		    		}
		    		else
		    		{
				    	settingsStream.write("0\r\n");
		    		}
		    		break;
		    	case 17:	// WINDOW_SIZE
		    		posNum = new Integer(getWindowX());
			    	settingsStream.write(" " + posNum.toString());
		    		posNum = new Integer(getWindowY());
			    	settingsStream.write(" " + posNum.toString());
		    		posNum = new Integer(getWindowWidth());
			    	settingsStream.write(" " + posNum.toString());
		    		posNum = new Integer(getWindowHeight());
			    	settingsStream.write(" " + posNum.toString());
			    	settingsStream.write("\r\n");
		    		break;
		    	case 18:	// ANGLE_UNITS
			    	settingsStream.write(getAngleUnits() + "\r\n");
		    		break;
		    	case 19:	// SOFTWARE_VERSION
		    		settingsStream.write(version + "\r\n");
		    		break;
		    	case 20:	// PLOTS_DISPLAYED
		    		settingsStream.write(new Integer(plotsDisplayed).toString() + "\r\n");
		    		break;
		    	}
		    }
		    
		    // Observatories
		    for(int obs=0;obs<gdasObservatories.getNumber();obs++)
		    {
		    	GDASObservatory observatory = gdasObservatories.getObservatory(obs);
		    	settingsStream.write("\r\n");
			    for(ch=25;ch<=35;ch++)
			    {
			    	if(tagString[ch] == null || tagString[ch] == "")
			    	{
			    		continue;
			    	}
			    	settingsStream.write(tagString[ch]);
			    	String oString;
			    	switch(ch)
			    	{
			    	case 25:	// OBSERVATORY
				    	oString = observatory.getName();
				    	settingsStream.write(oString + "\r\n");
			    		break;
			    	case 26:	// OBS_CODE
				    	oString = observatory.getCode();
				    	settingsStream.write(oString + "\r\n");
			    		break;
			    	case 27:	// INSTITUTE
				    	oString = observatory.getInstitute();
				    	settingsStream.write(oString + "\r\n");
			    		break;
			    	case 28:	// LATITUDE
				    	oString = observatory.getLatitude().getDecimalDegreesString();
				    	settingsStream.write(oString + "\r\n");
			    		break;
			    	case 29:	// LONGITUDE
				    	oString = observatory.getLongitude().getDecimalDegreesString();
				    	settingsStream.write(oString + "\r\n");
			    		break;
			    	case 30:	// ELEVATION
				    	oString = observatory.getElevationString();
				    	settingsStream.write(oString + "\r\n");
			    		break;
			    	case 31:	// THEODOLITE_SN
				    	oString = observatory.getTheodoliteSN();
				    	settingsStream.write(oString + "\r\n");
			    		break;
			    	case 32:	// FLUXGATE_SN
				    	oString = observatory.getFluxgateSN();
				    	settingsStream.write(oString + "\r\n");
			    		break;
			    	case 33:	// OBSERVER_NAME
				    	oString = observatory.getObserverName();
				    	settingsStream.write(oString + "\r\n");
			    		break;
			    	case 34:	// THEO_V_OFFSET
				    	oString = observatory.getTheoVertOffsetString();
				    	settingsStream.write(oString + "\r\n");
			    		break;
			    	case 35:	// OBS_K9_VALUE
				    	oString = observatory.getK9ValueString();
				    	settingsStream.write(oString + "\r\n");
			    		break;
			    	}
			    }
			    // fixed marks
			    for(int mk=0;mk<gdasObservatories.getObservatory(obs).getNFixedMarks();mk++)
			    {
			    	GDASFixedMark mark = gdasObservatories.getObservatory(obs).getFixedMark(mk);
			    	settingsStream.write(tagString[36]);
			    	settingsStream.write(mark.getName() + "\r\n");
			    	settingsStream.write(tagString[37]);
			    	settingsStream.write(mark.getBearing().getDecimalDegreesString() + "\r\n");
			    }
		    }
		    
		    // Loggers
		    for(int log=0;log<gdasLoggers.getNumber();log++)
		    {
		    	GDASLogger logger = gdasLoggers.getLogger(log);
		    	settingsStream.write("\r\n");
			    for(ch=40;ch<=85;ch++)
			    {
			    	if(tagString[ch] == null || tagString[ch] == "")
			    	{
			    		continue;
			    	}
			    	settingsStream.write(tagString[ch]);
			    	String lString;
			    	switch(ch)
			    	{
			    	case 40:	// LOGGER
				    	lString = logger.getLoggerName();
				    	settingsStream.write(lString + "\r\n");
			    		break;
			    	case 41:	// D_BASELINE
				    	lString = logger.getDeclinationBaseline().getDecimalDegreesString();
				    	settingsStream.write(lString + "\r\n");
			    		break;
			    	case 42:	// H_BASELINE
				    	lString = logger.getHBaselineString();
				    	settingsStream.write(lString + "\r\n");
			    		break;
			    	case 43:	// Z_BASELINE
				    	lString = logger.getZBaselineString();
				    	settingsStream.write(lString + "\r\n");
			    		break;
			    	case 44:	// SITE_DIFF
				    	lString = logger.getSiteDifferenceString();
				    	settingsStream.write(lString + "\r\n");
			    		break;
			    	case 45:	// OBS_INDEX
				    	lString = logger.getObservatory() + "";
				    	settingsStream.write(lString + "\r\n");
			    		break;
			    	case 46:	// IP_ADDRESS
				    	lString = logger.getIPAddress();
				    	settingsStream.write(lString + "\r\n");
			    		break;
			    	case 47:	// SDAS_PORT
				    	lString = logger.getSdasPort();
				    	settingsStream.write(lString + "\r\n");
			    		break;
			    	case 48:	// CONNECT_CMND
				    	lString = logger.getConnectString();
				    	settingsStream.write(lString + "\r\n");
			    		break;
			    	case 49:	// DSCNNCT_CMND
				    	lString = logger.getDisconnectString();
				    	settingsStream.write(lString + "\r\n");
			    		break;
			    	case 50:	// LOGREC_FORMAT
				    	lString = logger.getRecordFormat() + "";
				    	settingsStream.write(lString + "\r\n");
			    		break;
			    	case 51:	// DATA_RATE
				    	lString = logger.getDataRate() + "";
				    	settingsStream.write(lString + "\r\n");
			    		break;
			    	case 52:	// MRDB_0
		    			DateTime mrdb = new DateTime();
		    			mrdb.copy(logger.mrdb[0]);
		    			if(!mrdb.isDateValid() || !mrdb.isTimeValid())
		    			{
		    				settingsStream.write("\r\n");
		    			}
		    			else
		    			{
					    	settingsStream.write(mrdb.getDateString() + " " + mrdb.getTimeStringSeconds() + "\r\n");
		    			}
			    		break;
			    		
			    	case 53:	// MRDB_1
		    			mrdb = new DateTime();
		    			mrdb.copy(logger.mrdb[1]);
		    			if(!mrdb.isDateValid() || !mrdb.isTimeValid())
		    			{
		    				settingsStream.write("\r\n");
		    			}
		    			else
		    			{
					    	settingsStream.write(mrdb.getDateString() + " " + mrdb.getTimeStringSeconds() + "\r\n");
		    			}
			    		break;
			    		
			    	case 54:	// MRDB_2
		    			mrdb = new DateTime();
		    			mrdb.copy(logger.mrdb[2]);
		    			if(!mrdb.isDateValid() || !mrdb.isTimeValid())
		    			{
		    				settingsStream.write("\r\n");
		    			}
		    			else
		    			{
					    	settingsStream.write(mrdb.getDateString() + " " + mrdb.getTimeStringSeconds() + "\r\n");
		    			}
			    		break;
			    		
			    	case 55:	// MRDB_3
		    			mrdb = new DateTime();
		    			mrdb.copy(logger.mrdb[3]);
		    			if(!mrdb.isDateValid() || !mrdb.isTimeValid())
		    			{
		    				settingsStream.write("\r\n");
		    			}
		    			else
		    			{
					    	settingsStream.write(mrdb.getDateString() + " " + mrdb.getTimeStringSeconds() + "\r\n");
		    			}
			    		break;
			    		
			    	case 56:	// MRDB_4
		    			mrdb = new DateTime();
		    			mrdb.copy(logger.mrdb[4]);
		    			if(!mrdb.isDateValid() || !mrdb.isTimeValid())
		    			{
		    				settingsStream.write("\r\n");
		    			}
		    			else
		    			{
					    	settingsStream.write(mrdb.getDateString() + " " + mrdb.getTimeStringSeconds() + "\r\n");
		    			}
			    		break;
			    		
			    	case 57:	// REC_DIR
				    	lString = logger.getRawDirectoryString();
				    	settingsStream.write(lString + "\r\n");
			    		break;
			    	case 58:	// ADJ_REC_DIR
				    	lString = logger.getAdjDirectoryString();
				    	settingsStream.write(lString + "\r\n");
			    		break;	
			    	case 59:	// LAST_DATA_FILE
				    	lString = logger.getFileString();
				    	settingsStream.write(lString + "\r\n");
			    		break;
			    	case 60:	// ABS_FILE
				    	lString = logger.getAbsFile();
				    	settingsStream.write(lString + "\r\n");
			    		break;
			    	case 61:	// BASELINE_FILE_DIR
				    	lString = logger.getBaselineFileDir();
				    	settingsStream.write(lString + "\r\n");
			    		break;
			    	case 62:	// CHANNEL_NUM
		    			for(int chan=0;chan<5;chan++)
		    			{
		    				Integer chNum = new Integer(logger.getChannelNumber(chan));
		    				settingsStream.write(" " + chNum.toString());
		    			}
				    	settingsStream.write("\r\n");
			    		break;
			    	case 63:	// JDBC_BRIDGE
				    	lString = logger.getJDBCBridge();
				    	settingsStream.write(lString + "\r\n");
			    		break;
			    	case 64:	// JDBC_SOURCE
				    	lString = logger.getJDBCSource();
				    	settingsStream.write(lString + "\r\n");
			    		break;
			    	case 65:	// JDBC_USER
				    	lString = logger.getJDBCUser();
				    	settingsStream.write(lString + "\r\n");
			    		break;	
			    	case 66:	// JDBC_PASSWD
				    	lString = logger.getJDBCPassword();
				    	settingsStream.write(lString + "\r\n");
			    		break;
			    	case 67:	// JDBC_TABLE
				    	lString = logger.getJDBCTable();
				    	settingsStream.write(lString + "\r\n");
			    		break;
			    	case 68:	// JDBC_FIELD_0
				    	lString = logger.getJDBCField(0);
				    	settingsStream.write(lString + "\r\n");
			    		break;
			    	case 69:	// JDBC_FIELD_1
				    	lString = logger.getJDBCField(1);
				    	settingsStream.write(lString + "\r\n");
			    		break;
			    	case 70:	// JDBC_FIELD_2
				    	lString = logger.getJDBCField(2);
				    	settingsStream.write(lString + "\r\n");
			    		break;
			    	case 71:	// JDBC_FIELD_3
				    	lString = logger.getJDBCField(3);
				    	settingsStream.write(lString + "\r\n");
			    		break;
			    	case 72:	// JDBC_FIELD_4
				    	lString = logger.getJDBCField(4);
				    	settingsStream.write(lString + "\r\n");
			    		break;
			    	case 73:	// JDBC_FIELD_5
				    	lString = logger.getJDBCField(5);
				    	settingsStream.write(lString + "\r\n");
			    		break;
			    	case 74:	// JDBC_FIELD_6
				    	lString = logger.getJDBCField(6);
				    	settingsStream.write(lString + "\r\n");
			    		break;
			    	case 75:	// JDBC_FIELD_7
				    	lString = logger.getJDBCField(7);
				    	settingsStream.write(lString + "\r\n");
			    		break;
			    	case 76:	// JDBC_FIELD_8
				    	lString = logger.getJDBCField(8);
				    	settingsStream.write(lString + "\r\n");
			    		break;
			    	case 77:	// JDBC_FIELD_9
				    	lString = logger.getJDBCField(9);
				    	settingsStream.write(lString + "\r\n");
			    		break;
			    	case 78:	// JDBC_FIELD_10
				    	lString = logger.getJDBCField(10);
				    	settingsStream.write(lString + "\r\n");
			    		break;
			    	case 79:	// OUTPUT_ENABLE
		    			if(logger.getWriteEnable())
		    			{
					    	settingsStream.write("1 ");
		    			}
		    			else
		    			{
					    	settingsStream.write("0 ");
		    			}
		    			if(logger.getDatabaseEnable())
		    			{
					    	settingsStream.write("1 ");
		    			}
		    			else
		    			{
					    	settingsStream.write("0 ");
		    			}
				    	settingsStream.write("\r\n");
			    		break;
			    	case 80:	// JDBC_SQL_FORMAT
		    			lString = logger.getSQLFormat() + "";
				    	settingsStream.write(lString + "\r\n");
			    		break;

			    	case 81:	// LAST_INDIGO_FILE
				    	lString = logger.getINDIGOFile();
				    	settingsStream.write(lString + "\r\n");
			    		break;
			    	case 82:	// INDIGO_SCALE_VALUE
			    		for(int chan=0;chan<logger.INDIGO_CHANNELS;chan++)
			    		{
				    	settingsStream.write(" " + logger.getINDIGOScaleString(chan));
			    		 }
				    	settingsStream.write("\r\n");
			    		break;
			    	
			    	case 83:	// INDIGO_OFFSET_VALUE
			    		for(int chan=0;chan<logger.INDIGO_CHANNELS;chan++)
			    		{
				    	settingsStream.write(" " + logger.getINDIGOOffsetString(chan));
			    		 }
				    	settingsStream.write("\r\n");
			    		break;
			    	case 84:	// INSTRMNT_TYPE_CODE
		    			lString = logger.getInstrumentType() + "";
				    	settingsStream.write(lString + "\r\n");
			    		break;
			    	case 85:	// INSTRMNT_SAMPLE_RATE
		    			lString = logger.getInstrumentSampleRate() + "";
				    	settingsStream.write(lString + "\r\n");
			    		break;
			    	}
			    }
			    
		    }

		    settingsStream.close();
		    edited = false;

		}
		catch (IOException e)
		{
			// edited stays set, as the settings are not saved
			JOptionPane.showMessageDialog(null, "Settings not saved:\n" + e.getMessage(), "Settings Not Saved", JOptionPane.ERROR_MESSAGE);
		}
	}

	public static void staticInitialise()
	{
		tagString[0]	= "YEAR:";
		tagString[1]	= "DATA_DIR:";
		tagString[2]	= "SAVE_DIR:";
		tagString[3]	= "DATA_DISPLAY_FORMAT:";
		tagString[4]	= "DEFAULT_LOGGER:";
		
        tagString[5]	= "FTP_HOST:";
        tagString[6]	= "FTP_USER:";
        tagString[7]	= "FTP_LOCAL_DIR:";
        tagString[8]	= "FTP_LOCAL_FILE:";
        tagString[9]	= "FTP_REMOTE_DIR:";
        tagString[10]	= "FTP_REMOTE_FILE:";
        tagString[11]	= "FTP_BINARY_TRANSFER:";
        tagString[12]	= "FTP_ACTIVE_CONNECT:";
        tagString[13]	= "CONFIG_UPDATE_ADDRESS:";
		tagString[14]	= "PLOT_AUTOSCALE:";
		tagString[15]	= "PLOT_PANEL_HEIGHT:";
		tagString[16]	= "REMOTE_MODE:";
		tagString[17]	= "WINDOW_SIZE:";
		tagString[18]	= "ANGLE_UNITS:";
		tagString[19]	= "SOFTWARE_VERSION:";
		tagString[20]	= "PLOTS_DISPLAYED:";
		
		tagString[25]	= "OBSERVATORY:";
		tagString[26]	= "OBS_CODE:";
		tagString[27]	= "INSTITUTE:";
		tagString[28]	= "LATITUDE:";
		tagString[29]	= "LONGITUDE:";
		tagString[30]	= "ELEVATION:";
		tagString[31]	= "THEODOLITE_SN:";
		tagString[32]	= "FLUXGATE_SN:";
		tagString[33]	= "OBSERVER_NAME:";
		tagString[34]	= "THEO_V_OFFSET:";
		tagString[35]	= "OBS_K9_VALUE:";
		tagString[36]	= "FIXED_MARK_NAME:";
		tagString[37]	= "FM_BEARING:";
		tagString[40]	= "LOGGER:";
		tagString[41]	= "D_BASELINE:";
		tagString[42]	= "H_BASELINE:";
		tagString[43]	= "Z_BASELINE:";
		tagString[44]	= "SITE_DIFF:";
		tagString[45]	= "OBS_INDEX:";
		tagString[46]	= "IP_ADDRESS:";
		tagString[47]	= "SDAS_PORT:";
		tagString[48]	= "CONNECT_CMND:";
		tagString[49]	= "DSCNNCT_CMND:";
		tagString[50]	= "LOGREC_FORMAT:";
		tagString[51]	= "DATA_RATE:";
		tagString[52]	= "MRDB_0:";
		tagString[53]	= "MRDB_1:";
		tagString[54]	= "MRDB_2:";
		tagString[55]	= "MRDB_3:";
		tagString[56]	= "MRDB_4:";
		tagString[57]	= "REC_DIR:";
		tagString[58]	= "ADJ_REC_DIR:";
		tagString[59]	= "LAST_DATA_FILE:";
		tagString[60]	= "ABS_FILE:";
		tagString[61]	= "BASELINE_FILE_DIR:";
		tagString[62]	= "CHANNEL_NUM:";
		tagString[63]	= "JDBC_BRIDGE:";
		tagString[64]	= "JDBC_SOURCE:";
		tagString[65]	= "JDBC_USER:";
		tagString[66]	= "JDBC_PASSWD:";
		tagString[67]	= "JDBC_TABLE:";
		tagString[68]	= "JDBC_FIELD_0:";
		tagString[69]	= "JDBC_FIELD_1:";
		tagString[70]	= "JDBC_FIELD_2:";
		tagString[71]	= "JDBC_FIELD_3:";
		tagString[72]	= "JDBC_FIELD_4:";
		tagString[73]	= "JDBC_FIELD_5:";
		tagString[74]	= "JDBC_FIELD_6:";
		tagString[75]	= "JDBC_FIELD_7:";
		tagString[76]	= "JDBC_FIELD_8:";
		tagString[77]	= "JDBC_FIELD_9:";
		tagString[78]	= "JDBC_FIELD_10:";
		tagString[79]	= "OUTPUT_ENABLE:";
		tagString[80]	= "JDBC_SQL_FORMAT:";
		tagString[81]	= "LAST_INDIGO_FILE:";
		tagString[82]	= "INDIGO_SCALE_VALUE:";
		tagString[83]	= "INDIGO_OFFSET_VALUE:";
		tagString[84]	= "INSTRMNT_TYPE_CODE:";
		tagString[85]	= "INSTRMNT_SAMPLE_RATE:";
		fileFormat = new String[fileFormats];
		validOutputFormat = new boolean[fileFormats];
		formatSamplesPerDay = new int[fileFormats];
		fileFormat[FLARE_BIN_FORMAT] 		= new String("Flare Binary");
		validOutputFormat[FLARE_BIN_FORMAT]	= true;
		formatSamplesPerDay[FLARE_BIN_FORMAT] = 1440;
		fileFormat[FLARE_ASC_FORMAT] 		= new String("Flare ASCII");
		validOutputFormat[FLARE_ASC_FORMAT]	= true;
		formatSamplesPerDay[FLARE_ASC_FORMAT] = 1440;
		fileFormat[FVIEW_ASC_FORMAT] 		= new String("Fview ASCII");
		validOutputFormat[FVIEW_ASC_FORMAT]	= true;
		formatSamplesPerDay[FVIEW_ASC_FORMAT] = 1440;
		fileFormat[IMFV1_22_FORMAT] 		= new String("IMFV1.22");
		validOutputFormat[IMFV1_22_FORMAT]	= true;
		formatSamplesPerDay[IMFV1_22_FORMAT] = 1440;
		fileFormat[IAGA_2002_60S_FORMAT] 	= new String("IAGA-2002 (1 minute)");
		validOutputFormat[IAGA_2002_60S_FORMAT]	= true;
		formatSamplesPerDay[IAGA_2002_60S_FORMAT] = 1440;
		fileFormat[IAGA_2002_1S_FORMAT] 	= new String("IAGA-2002 (1 second)");
		validOutputFormat[IAGA_2002_1S_FORMAT]	= true;
		formatSamplesPerDay[IAGA_2002_1S_FORMAT] = 86400;
		fileFormat[IIFR_15S_FORMAT] 		= new String("IIFR (15 second)");
		validOutputFormat[IIFR_15S_FORMAT]	= true;
		formatSamplesPerDay[IIFR_15S_FORMAT] = 5760;
		fileFormat[INDIGO_1MIN_FORMAT] 		= new String("INDIGO (1 minute)");
		validOutputFormat[INDIGO_1MIN_FORMAT]	= false;
		formatSamplesPerDay[INDIGO_1MIN_FORMAT] = 1440;
		fileFormat[INDIGO_5SEC_FORMAT] 		= new String("INDIGO (5 second)");
		validOutputFormat[INDIGO_5SEC_FORMAT]	= false;
		formatSamplesPerDay[INDIGO_5SEC_FORMAT] = 17280;
		fileFormat[FVIEW_ASC_FORMAT_2] 		= new String("Fview ASCII 2 (GDAS)");
		validOutputFormat[FVIEW_ASC_FORMAT_2]	= true;
		formatSamplesPerDay[FVIEW_ASC_FORMAT_2] = 1440;
		fileFormat[IAFV2_10_FORMAT] 		= new String("INTERMAGNET Binary (IAFV2.10)");
		validOutputFormat[IAFV2_10_FORMAT]	= true;
		formatSamplesPerDay[IAFV2_10_FORMAT] = 1440;
		sqlFormat = new String[sqlFormats];
		sqlFormat[GDASSettings.SQL_FORMAT_MSACCESS] = new String("MS Access");
		sqlFormat[GDASSettings.SQL_FORMAT_MYSQL] = new String("MySQL");
		fileExtension = new String[fileFormats];
		fileExtension[GDASSettings.FLARE_BIN_FORMAT] = new String("bin");
		fileExtension[GDASSettings.FLARE_ASC_FORMAT] = new String("asc");
		fileExtension[GDASSettings.FVIEW_ASC_FORMAT] = new String("fas");
		fileExtension[GDASSettings.IMFV1_22_FORMAT] = new String("");
		fileExtension[GDASSettings.IAGA_2002_60S_FORMAT] = new String("min");
		fileExtension[GDASSettings.IAGA_2002_1S_FORMAT] = new String("sec");
		fileExtension[GDASSettings.IIFR_15S_FORMAT] = new String("ifr");
		fileExtension[GDASSettings.INDIGO_1MIN_FORMAT] = new String("txt");
		fileExtension[GDASSettings.INDIGO_5SEC_FORMAT] = new String("dat");
		fileExtension[GDASSettings.FVIEW_ASC_FORMAT_2] = new String("");
		fileExtension[GDASSettings.IAFV2_10_FORMAT] = new String("bin");
	}

	/**
	 * Initialise the object's data fields to their defaults.
	 */
	private void initialise()
	{
		setRemoteMode(false);
		autoscale = true;
		panelheight = new float[plotPanels];
		panelheight[0] = 100;
		panelheight[1] = 100;
		panelheight[2] = 30;
		panelheight[3] = 100;
		panelheight[4] = 100;
		panelheight[5] = 100;
		panelheight[6] = 100;
		panelheight[7] = 100;
		panelheight[8] = 10;
		panelheight[9] = 10;
		plotsDisplayed = 661;
		window_size = new int[4];
		window_size[0] = 10;
		window_size[1] = 10;
		window_size[2] = 800;
		window_size[3] = 600;
		gdasObservatories = new GDASObservatoriesArray();
		gdasLoggers = new GDASLoggersArray();
		ftpFile		= new FTPFile();
		settingsFile = FileNameConstants.getConfigFileName("dl", "GDASDefaults.txt");
		if(downloadConfigAddress == null)
		{
			if(NetworkUtils.isInBgsNetwork())
			{
				try
				{
					downloadConfigAddress = new URL("http://config-server.example/configs/GDASDefaults.txt");
				}
				catch (MalformedURLException e)
				{
					downloadConfigAddress = null;		// Error in address
				}
			}
			else
			{
				downloadConfigAddress = null;
			}
		}
		write_baseline_file_header = false;

		// set up path of parent baseline file path
		String sep = System.getProperty("file.separator");
		parentBaselineFilePath = System.getProperty("user.home") + sep +
			"analysis" + sep + "qc" + sep + "absolute" + sep + "baselines" + sep +
			"gdas";
	}

	/**
	 * Set the year.
	 * @param	yr	Year.
	 * @return	True if the year can be set to the supplied value, false otherwise
	 * (if a negative value is entered).
	 */
	public boolean setYear(int yr)
	{
		if(yr < 0)
		{
			return false;
		}
		if(yr >= 1900 && yr < 2500)
		{
			year	= yr;
		}
		else if(yr >= 50 && yr < 100)	// Assume 19xx if < 2000
		{
			year	= yr + 1900;
		}
		else if(yr >= 0 && yr < 50)
		{
			year	= yr + 2000;
		}
		edited			= true;
		return true;
	}
	/**
	 * Set the year.
	 * @param	yearString	Year as a String.
	 * @return	True if the year can be set to the supplied value, false otherwise
	 * (if a negative value is entered). Returns false in the event of numerical
	 * or string parsing errors.
	 */
	public boolean setYear(String yearString)
	{
		Integer	iYear;

		try
		{
			NumberString numberString = new NumberString(yearString + " ");
			int numberstart	= numberString.getNthNumberStartIndex(1);
			int numberend	= numberString.getNthNumberEndIndex(1);
			iYear = new Integer(yearString.substring(numberstart, numberend));
		}
		catch(NumberFormatException e)
		{
			return false;
		}
		catch(StringIndexOutOfBoundsException e)
		{
			return false;
		}
		edited	= true;
		return setYear(iYear.intValue());
	}

	/**
	 * Get the year.
	 * @return	Year.
	 */
	public int getYear()
	{
		return year;
	}
	/**
	 * Get the year as a String.
	 * @return	Year as a String.
	 */
	public String getYearString()
	{
		StringBuffer	ReturnString	= new StringBuffer("    ");
		if(year < 0)
		{
			return "";
		}
		else
		{
			DecimalFormat LongFormat = new DecimalFormat("0000");
			String dataString	= LongFormat.format(year);
			ReturnString.replace(ReturnString.length() - dataString.length(), ReturnString.length(), dataString);
		}
		return ReturnString.toString();
	}
	/**
	 * Set the data directory.
	 * @param	str	Data directory.
	 */
	public void setDataDir(String str)
	{
		edited	= true;
		if(str != null && str.trim().length() > 0)		// do not accept null entries
		{
			dataDir	= str.trim();
		}
	}
	/**
	 * Get data directory.
	 * @return	Data directory.
	 */
	public String getDataDirString()
	{
		return dataDir;
	}
	/**
	 * Set save directory.
	 * @param	str	Save directory.
	 */
	public void setSaveDir(String str)
	{
		edited	= true;
		saveDir	= str.trim();
	}
	/**
	 * Get save directory.
	 * @return	Save directory.
	 */
	public String getSaveDirString()
	{
		return saveDir;
	}
	public void setFTPHost(String host)
	{
		host	= host.trim();
		ftpFile.setHost(host);
		edited	= true;
	}
	public String getFTPHost()
	{
		return ftpFile.getHost();
	}

	public void setFTPUser(String user)
	{
		user	= user.trim();
		ftpFile.setUser(user);
		edited	= true;
	}
	public String getFTPUser()
	{
		return ftpFile.getUser();
	}

	public void setFTPLocalDir(String dir)
	{
		dir	= dir.trim();
		ftpFile.setLocalDirectory(dir);
		edited	= true;
	}
	public String getFTPLocalDir()
	{
		return ftpFile.getLocalDirectory();
	}

	public void setFTPLocalFile(String file)
	{
		file	= file.trim();
		ftpFile.setLocalFilename(file);
		edited	= true;
	}
	public String getFTPLocalFile()
	{
		return ftpFile.getLocalFilename();
	}

	public void setFTPRemoteDir(String dir)
	{
		dir	= dir.trim();
		ftpFile.setRemoteDirectory(dir);
		edited	= true;
	}
	public String getFTPRemoteDir()
	{
		return ftpFile.getRemoteDirectory();
	}

	public void setFTPRemoteFile(String file)
	{
		file	= file.trim();
		ftpFile.setRemoteFilename(file);
		edited	= true;
	}
	public String getFTPRemoteFile()
	{
		return ftpFile.getRemoteFilename();
	}

	public void setFTPBinaryTransfer(boolean b)
	{
		ftpFile.setMode(b);
		edited	= true;
	}
	public boolean getFTPBinaryTransfer()
	{
		return ftpFile.getMode();
	}

	public void setFTPActiveConnect(boolean b)
	{
		ftpFile.setConnMode(b);
		edited	= true;
	}
	public boolean getFTPActiveConnect()
	{
		return ftpFile.getConnMode();
	}

	public boolean isWriteBaselineFileHeader()
	{
		return write_baseline_file_header;
	}
	/**
	 * Set the URL of the GDASView download configuration file.
	 * @param address URL of the GDASView configuration file.
	 */
	public void setDownloadConfigAddress(URL address)
	{
		downloadConfigAddress = address;
		edited	= true;
	}

	/**
	 * Get the URL of the GDASView download configuration file.
	 * @return URL of the GDASView configuration file.
	 */
	public URL getDownloadConfigAddress()
	{
		return downloadConfigAddress;
	}

	private String CreateLongString(float stringData)
	{
		StringBuffer	ReturnString	= new StringBuffer("        ");
            DecimalFormat LongFormat = new DecimalFormat("0.0");
            String dataString	= LongFormat.format(stringData);
            ReturnString.replace(ReturnString.length() - dataString.length(), ReturnString.length(), dataString);
            return ReturnString.toString();
	}

	/**
	 * Extracts and identifies parameter string component of input String.
	 * @param	inputString	Input string to be interpreted.
	 * @return	Index of the tag identified, or -1 if the input string is a
	 * comment or no tag is recognised.
	 */
    private int parseInputString(String inputString)
    {
    	if(inputString.regionMatches(0, "#", 0, 1))
    	{
    		return -1;
    	}
    	for(int tag=0; tag < numberTags; tag++)
        {
        	try
        	{
	        	if(tagString[tag].length() <= 0)
	        	{
	        		continue;
	        	}
	        	if (inputString.indexOf(tagString[tag]) == 0)
	        	{
	        		return tag;
	        	}
        	}
        	catch (NullPointerException e)
        	{
        	}
        }
        return -1;
    }

    /**
     * Download new GDASView configuration page.
     * @param address URL of a configuration page in the proprietary GDASView
     * format.
     * @return False if there are problems with the configuration download,
     * true if successful.
     */
 	public boolean downloadConfig(URL address)
	{
		setDownloadConfigAddress(address);
		InputStream downloadStream;
		// check contents of Configuration file
		try
		{
			downloadStream = downloadConfigAddress.openStream();
		}
		catch (Exception e) 	// can't find configuration page
		{
			return false;
		}
		return interpretSettingsStream(downloadStream);
	}

 	/**
 	 * Get path of default baseline file for GDAS logger.
 	 * @param logger_name Name of GDAS logger.
 	 * @param year Year of baseline readings.
 	 * @return Default baseline file.
 	 */
 	public static String getDefaultBaselinePath(String logger_name,
 			int year)
 	{
 		int loggerNumber = getGdasNumber(logger_name);
 		if(loggerNumber != -1)
 		{
 			return parentBaselineFilePath + loggerNumber +
 				System.getProperty("file.separator") + String.valueOf(year);
 		}
 		return null;
 	}

 	/**
 	 * Get parent path of default baseline file for GDAS logger.
 	 * @return Parent path i.e. excluding the year, logger etc.
 	 */
 	public static String getParentBaselinePath()
 	{
 		return parentBaselineFilePath;
 	}

 	/**
 	 * Get number of GDAS platform from the logger name.
 	 * @param logger_name GDAS logger name.
 	 * @return Last digit of the part of the name before the first '_', or -1
 	 * if the name does not conform to the required format.
 	 */
 	public static int getGdasNumber(String logger_name)
 	{
 		try
		{
 			StringTokenizer tokens = new StringTokenizer(logger_name,"_");
 			String string = tokens.nextToken();
 			return Integer.parseInt(string.substring(string.length()-1));
		}
		catch(NoSuchElementException e)
		{
			return -1;
		}
		catch(NumberFormatException e)
		{
			return -1;
		}
 	}

 	/**
 	 * State of plot autoscale flag.
 	 * @return	True if plots are autoscaled, false otherwise.
 	 */
   	public boolean getPlotAutoscale()
   	{
   		return autoscale;
   	}
	/**
	 * Set the value of the autoscale flag.
	 * @param	as	True if plots are to be autoscaled, false otherwise.
	 */
   	public void setPlotAutoscale(boolean as)
   	{
   		autoscale	= as;
   	}
	/**
	 * Get panel height.
	 * @param	chan	Panel channel number.
	 * @return	99999.9 if the channel number is out of range, otherwise the panel height.
	 */
	public float getPanelHeight(int chan)
	{
		if((chan >= 0) && (chan < plotPanels))
		{
			return panelheight[chan];
		}
		return FLOATFLAG;
	}
	/**
	 * Set panel height.
	 * @param	height	Panel height
	 * @param	chan	Panel channel number.
	 * @return False if the channel number is out of range or an invalid panel height
	 * has been entered (less than or equal to zero or > 100000), true otherwise.
	 */
	public boolean setPanelHeight(int chan, float height)
	{
		if((chan >= 0) && (chan < plotPanels))
		{
			if((height <= (float)0.0) || (height > (float)100000.0))
			{
				return false;
			}
			panelheight[chan] = height;
			return true;
		}
		return false;
	}

	/**
	 * Get picture window x position.
	 * @return	Picture window x position.
	 */
	public int getWindowX()
	{
		return window_size[0];
	}
	/**
	 * Get window y position.
	 * @return	Picture window y position.
	 */
	public int getWindowY()
	{
		return window_size[1];
	}
	/**
	 * Get window width.
	 * @return	Picture window width.
	 */
	public int getWindowWidth()
	{
		return window_size[2];
	}
	/**
	 * Get window height.
	 * @return	Picture window height.
	 */
	public int getWindowHeight()
	{
		return window_size[3];
	}
	/**
	 * Set picture window x position.
	 * @param	x	Picture window x position.
	 * @return	False if an invalid (negative) value is input, true otherwise.
	 */
	public boolean setWindowX(int x)
	{
		if(x < 0) return false;
		window_size[0] = x;
		return true;
	}
	/**
	 * Set window y position.
	 * @param	y	Picture window y position.
	 * @return	False if an invalid (negative) value is input, true otherwise.
	 */
	public boolean setWindowY(int y)
	{
		if(y < 0) return false;
		window_size[1] = y;
		return true;
	}
	/**
	 * Set window width.
	 * @param	width	Picture window width.
	 * @return	False if an invalid (less than 1) value is input, true otherwise.
	 */
	public boolean setWindowWidth(int width)
	{
		if(width < 1) return false;
		window_size[2] = width;
		return true;
	}
	/**
	 * Set window height.
	 * @param	height	Picture window height.
	 * @return	False if an invalid (less than 1) value is input, true otherwise.
	 */
	public boolean setWindowHeight(int height)
	{
		if(height < 1) return false;
		window_size[3] = height;
		return true;
	}
	/**
	 * Get remote mode flag.
	 * @return	True if GDASView is running in remote mode, false otherwise.
	 */
	public boolean getRemoteMode()
	{
		return remote_operation_mode;
	}
	/**
	 * Set remote mode flag.
	 * @param	rm	Remote mode true or false.
	 */
	public void setRemoteMode(boolean rm)
	{
		remote_operation_mode = rm;
	}
	/**
	 * Get angle units.
	 * @return	Angle units
	 * @see #setAngleUnits
	 */
	public int getAngleUnits()
	{
		return angle_units;
	}
	/**
	 * Set angle units.
	 * @param	UNITS	Set angle units to one of {@link #DEGREES} or
	 * {@link #GRADIANS}.
	 */
	public void setAngleUnits(int UNITS)
	{
		angle_units = UNITS;
	}
	/**
	 * Get bit mask indicating which data types are currently displayed.
	 * @return	Flags indicating which data types are currently displayed.
	 */
	public int getPlotsDisplayed()
	{
		return plotsDisplayed;
	}
	/**
	 * Set bit mask indicating which data types are currently displayed.
	 * @param	type	Flags indicating which data types are currently viewed.
	 * @return	False if invalid data combination (number of data types larger
	 * than the panels presented on the GUI), true otherwise
	 */
	public boolean setPlotsDisplayed(int type)
	{
		int	panelsCount	= 0;
		
		if((type & 0x1) > 0)	panelsCount++;
		if((type & 0x2) > 0)	panelsCount++;
		if((type & 0x4) > 0)	panelsCount++;
		if((type & 0x8) > 0)	panelsCount++;
		if((type & 0x10) > 0)	panelsCount++;
		if((type & 0x20) > 0)	panelsCount++;
		if((type & 0x40) > 0)	panelsCount++;
		if((type & 0x80) > 0)	panelsCount++;
		if((type & 0x100) > 0)	panelsCount++;
		if((type & 0x200) > 0)	panelsCount++;
		if((panelsCount <= 0) || (panelsCount > plotPanels))
		{
			return false;
		}
		plotsDisplayed = type;
		return true;
	}
	
    /**
     * Format input data with 1 decimal place.
     * @param stringData float to be formatted.
     * @return String containing the float.
     */
    public String CreateFloatString(float stringData)
    {
    	StringBuffer	ReturnString	= new StringBuffer("        ");
         DecimalFormat LongFormat = new DecimalFormat("0.0");
         String dataString	= LongFormat.format(stringData);
         ReturnString.replace(ReturnString.length() - dataString.length(), ReturnString.length(), dataString);
         return ReturnString.toString();
    }

	/**
	 * Get logger index for GDAS logger associated with baseline file.
	 * @param baselineFile Baseline file.
	 * @return Index of logger in settings (or -1 on null selection, or when there is no logger).
	 */
	public int getLoggerIndex(File baselineFile)
	{
		int retVal;
		String filename = baselineFile.getName();
		String baselinePath = baselineFile.getPath();
		String gdasNo;
		String logName;
		int gdasIndex = -1;
		int logIndex = -1;

		//test for gdas number component in path.
		gdasIndex = baselinePath.lastIndexOf("gdas");
		//if exists then get this else set as 1
		if(gdasIndex >= 0)
		{
			try
			{
				gdasNo = baselinePath.substring(gdasIndex + 4, gdasIndex + 5);
			}
			catch(IndexOutOfBoundsException e)
			{
				gdasNo = "1";
			}
			//ensure is a digit (if not revert to 1)
			if(!Character.isDigit(gdasNo.charAt(0)))
			{
				gdasNo = "1";
			}
		}
		else
		{
			gdasNo = "1";
		}
		
		//assemble the logger name assumed to be contained in the baseline file header
		logName = "gd" + gdasNo + "_" + filename.substring(0, 3);
		
		//see if this logger exists
		for(int n=0; n<gdasLoggers.getNumber(); n++)
		{
			GDASLogger logger = gdasLoggers.getLogger(n);

			//is logger name as expected from header information
			if(logger.getLoggerName().equalsIgnoreCase(logName))
			{
				return n;
			}
		}
		//check whether logger without numbered component
		logName = filename.substring(0, 3);
		for(int n=0; n<gdasLoggers.getNumber(); n++)
		{
			GDASLogger logger = gdasLoggers.getLogger(n);

			//is logger name as expected from header information
			if(logger.getLoggerName().equalsIgnoreCase(logName))
			{
				return n;
			}
		}
		
		/* See how many loggers have the same observatory code as the one in
		 * the baseline filename */
		int incidence = 0;
		retVal = -1;
		int obsIndex = gdasObservatories.findCode(filename.substring(0, 3));
		for(int n=0; n<gdasLoggers.getNumber(); n++)
		{
			GDASLogger logger = gdasLoggers.getLogger(n);
			
			//test observatory index
			if(logger.getObservatory() == obsIndex)
			{
				incidence++;
				retVal = n;
			}
		}
		
		//if exactly one then use.
		if(incidence == 1)
		{
			return retVal;
		}
		
		//Otherwise get user to select intended logger from settings, if there is any.
		String[] loggers = new String[gdasLoggers.getNumber()];
		if(loggers.length == 0)
		{
			return -1;
		}
		for(int i=0; i<loggers.length; i++)
		{
			loggers[i] = gdasLoggers.getLogger(i).getLoggerName();
		}
		String loggerChoice = (String)JOptionPane.showInputDialog(null,
				"Select logger to associate with baseline file:",
			    "Select GDAS logger...",
			    JOptionPane.PLAIN_MESSAGE, null,
			    loggers, // array of choices
			    loggers[0]); // initial choice
		if(loggerChoice == null)
		{
			return -1;
		}
		for(int i=0; i<loggers.length; i++)
		{
			if(loggers[i].equalsIgnoreCase(loggerChoice))
			{
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Get name of GDAS logger associated with baseline file.
	 * @param BaselineFile Baseline file.
	 * @return GDAS logger name or null if cannot be identified.
	 */
	public String getLoggerName(File BaselineFile)
	{
		int index = getLoggerIndex(BaselineFile);
		if(index != -1)
		{
			return gdasLoggers.getLogger(index).getLoggerName();
		}
		return null;
	}


}
