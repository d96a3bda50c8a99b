package bgs.geophys.DataLogger.Gdas.GdasView.Data;

import java.io.File;
import java.text.DecimalFormat;

/**
 * Class to hold individual logger information. Allows default values, invalid values and
 * checks and partially processes raw data. If any illegal or invalid values are passed,
 * sets the variable to invalid/blank and generally returns false.
 * 
 */
public class GDASLogger {

	/** Logger name */
	private String loggerName = "";

	/** Observatory ID */
	private int observatory = -1;

	/** Logger IP address field (not otherwise used) */
	private String loggerIPAddress = "";

	/** Declination baseline of this logger */
	private Angle decBaseline;

	/** Horizontal intensity baseline (nT) */
	private float hBaseline = BASELINEFLAG;

	/** Vertical component baseline (nT) */
	private float zBaseline = BASELINEFLAG;

	/** Difference between INDIGO and absolute site in nT */
	private float siteDiff = BASELINEFLAG;

	/** Array of DD INDIGO channel scaling values */
	private float[] indigoScale;

	/** Array of DD INDIGO channel offset values */
	private float[] indigoOffset;

	/** IP Address of the logger (blank if not defined) */
	private String ipAddress = "";

	/** IP Port number (blank if not defined) */
	private String portNumber = "6801";

	/** Command to send to make the logger commence data acquisition */
	private String connectString = "";
	
	/**Command to make the logger stop data acquisition and make it ready for turning
	 *  off power */
	private String disconnectString = "";

	/** Absolute directory in which the raw data for this logger is to be stored */
	private String rawDataDirectoryString = "";

	/** Absolute directory in which the adjusted data is stored */
	private String adjDataDirectoryString = "";

	/** Basename for the logger's data files */
	private String dataFileString = "";

	/** Abs filename used by correction program (blank if none specified) */
	private String absFile = "";

	/** Absolute directory in which the baseline file is to be stored */
	private String baselineFileDir = "";

	/** INDIGO 250 filename used by correction program (blank if none specified) */
	private String indigoFile = "";

	/** The type of instrument for this logger  - eg INDIGO */
	private int instrumentType = 1;
	
	/** The sample rate of this logger (ms) */
	private int instrumentSampleRate = 1000;
			
	/** Name of the JDBC bridge driver */
	private String jdbcBridge = "sun.jdbc.odbc.JdbcOdbcDriver";
	
	/** JDBC Database source (ODBC) */
	private String jdbcSource = "jdbc:odbc:datasource";
	
	/** Database user name */
	private String jdbcUser = "";
	
	/** Database password */
	private String jdbcPassword = "";
	
	/** Database table name */
	private String jdbcTable = "";
	
	/** Database write fields */
	private String[] jdbcField = new String[11];
	
	/** Actual channel numbers, in MRDB order */
	private int[] chanNumber = new int[5];
	
	/** Data recording format */
	private int rec_format = 0;
	
	/** SQL data format */
	private int sql_format = 0;
		
	/** Call-up interval for this logger (0 for continuous) */
	private long callupRate = 0;

	/** Data types - HDG or mag components/temp */
	public DateTime[] mrdb = new DateTime[5];

	/**
	 * Baseline and site-difference values must stay inside these limits to be kept; the flag value
	 * below lies outside them.
	 */
	static public float BASELINEMAX = 70000;

	static public float BASELINEMIN = -70000;

	/**
	 * The flag lies outside BASELINEMIN..BASELINEMAX, so any field holding it fails the validity
	 * checks. The baseline string getters return "" instead of formatting it.
	 */
	static public float BASELINEFLAG = 99999.9f;

	/** Number of sensors on an INDIGO 250 */
	static public int INDIGO_CHANNELS = 7;

	/** Write enable flag for this logger */
	boolean write_enabled = true;

	/** Database write enable flag for this logger */
	boolean db_enabled = false;
	
	/** Adjusted data allowed for this logger (true) or not (false) */
	boolean adjustedDataAllowed = false;

	/**
	 * The declination baseline is created before initialise so that every field exists before any
	 * setter runs. A logger made this way has a blank name.
	 */
	public GDASLogger() {
		decBaseline = new Angle();
		initialise();
	}

	/**
	 * Constructor. Instantiates object and sets logger name
	 * 
	 * @param name
	 *            Logger ID name (alphanumeric only)
	 */
	public GDASLogger(String name) {

		// Instantiate declination baseline
		decBaseline = new Angle();

		// Initialise
		initialise();

		// Set logger name
		setLoggerName(name);
	}

	/**
	 * Sets the logger name. If the passed-in name is blank or otherwise invalid,
	 * the logger name is left unchanged.
	 * 
	 * @param name
	 *            New logger name
	 * @return True if the value was valid, false otherwise
	 */
	public boolean setLoggerName(String name) {

		// Clean input data
		name = name.trim();

		// Exit if specified name is blank
		if (name.length() == 0) {

			// A blank or rejected name leaves the current name unchanged. A null name throws
			// NullPointerException at trim.
			return false;
		}

		// Reject names with illegal (ie non-alphanumeric or underscore) characters
		for (int i = 0; i < name.length(); i++) {

			// isLetterOrDigit accepts any Unicode letter or digit, not only ASCII. The name is
			// lower-cased afterwards, so "Esk_1" is stored as "esk_1".
			if (!Character.isLetterOrDigit(name.charAt(i))) {
				if (!(new Character(name.charAt(i)).equals(new Character('_'))))
					return false;
			}
		}

		// Set the logger name (translate to lower case)
		loggerName = name.toLowerCase();
		return true;
	}

	/**
	 * Gets the current logger name, empty if not set
	 * 
	 * @return The current logger name, or empty string if not defined
	 */
	public String getLoggerName() {

		return loggerName;
	}

	/**
	 * Sets the observatory ID (index)
	 * 
	 * @param obs
	 *            Observatory index
	 * @return True always
	 */
	public boolean setObservatory(int obs) {

		// Set as unobserved if negative, otherwise set to specified value
		if (obs < 0) {

			// Any negative index collapses to -1, the "not set" value.
			observatory = -1;
		} else {

			observatory = obs;
		}

		return true;
	}

	/**
	 * Get observatory ID
	 * 
	 * @return Observatory ID
	 */
	public int getObservatory() {

		return observatory;
	}

	/**
	 * Sets the HDG declination baseline. Values are normalised to the range
	 * -180 to 360.
	 * 
	 * @param decAngle
	 *            New declination angle
	 * 
	 * @return True if a valid angle, and declination baseline is valid, false
	 *         otherwise
	 */
	public boolean setDeclinationBaseline(Angle decAngle) {
		double bearing;

		// Set invalid and exit if specified angle is invalid
		if (!decAngle.isValid()) {

			decBaseline.setInvalid();
			return false;
		}

		// Normalise bearing by adding or subtracting 360
		bearing = decAngle.getDecimalDegrees();

		// While bearing is less than -180, add 360
		while (bearing < -180) {
			// The result always lies in [-180, 360), so both signed and positive forms survive:
			// -200 becomes 160, 400 becomes 40, and 359 stays 359 rather than becoming -1.
			bearing += 360;
		}

		// While bearing is 360 or more, subtract 360
		while (bearing >= 360) {
			bearing -= 360;
		}

		// Correctly set bearing
		decBaseline.setAngle(bearing);
		return true;
	}

	/**
	 * Gets the declination baseline for this logger
	 * 
	 * @return Declination baseline
	 */
	public Angle getDeclinationBaseline() {

		return decBaseline;
	}

	/**
	 * Sets the horizontal intensity baseline. If value is beyond limits,
	 * nullifies the baseline value.
	 * 
	 * @param h
	 *            The new baseline value
	 * @return True if value is set and valid, false otherwise
	 */
	public boolean setHBaseline(float h) {

		// Nullify and exit if baseline value is out of limits
		if (!((h < BASELINEMAX) && (h > BASELINEMIN))) {
			// Setting accepts only values strictly inside the limits, while the validity checks
			// accept the limits themselves. BASELINEFLAG fails both tests, so a rejected or unset
			// baseline always reads as invalid.
			hBaseline = BASELINEFLAG;
			return false;
		}

		// Set H baseline
		hBaseline = h;
		return true;
	}

	/**
	 * Gets whether the current H baseline is valid or not. Baseline is not
	 * valid if it is left unset, or is set beyond the allowed baseline range
	 * (currently 70000 nT)
	 * 
	 * @return True if valid, false otherwise
	 */
	public boolean isHBaselineValid() {

		// Return false if baseline is beyond the limits
		if (!((hBaseline <= BASELINEMAX) && (hBaseline >= BASELINEMIN))) {
			return false;
		}

		return true;
	}

	/**
	 * Gets the H baseline. If not set, returns nullified value.
	 * 
	 * @return H baseline, or BASELINEFLAG value if invalid
	 */
	public float getHBaseline() {

		if (!isHBaselineValid())
			return BASELINEFLAG;

		return hBaseline;
	}


	/** Creates the String representation of the H Baseline */
	public String getHBaselineString() {

		if (!isHBaselineValid())
			return "";

		return CreateFloatString(getHBaseline());
	}


	/**
	 * Sets the vertical intensity baseline. If value is beyond limits,
	 * nullifies the baseline value.
	 * 
	 * @param z
	 *            The new baseline value
	 * @return True if value is set and valid, false otherwise
	 */
	public boolean setZBaseline(float z) {

		// Nullify and exit if baseline value is out of limits
		if (!((z < BASELINEMAX) && (z > BASELINEMIN))) {
			zBaseline = BASELINEFLAG;
			return false;
		}

		// Set Z baseline
		zBaseline = z;
		return true;
	}

	/**
	 * Gets whether the current Z baseline is valid or not. Baseline is not
	 * valid if it is left unset, or is set beyond the allowed baseline range
	 * (currently 70000 nT)
	 * 
	 * @return True if valid, false otherwise
	 */
	public boolean isZBaselineValid() {

		// Return false if baseline is beyond the limits
		if (!((zBaseline <= BASELINEMAX) && (zBaseline >= BASELINEMIN))) {
			return false;
		}

		return true;
	}

	/**
	 * Gets the Z baseline. If not set, returns nullified value.
	 * 
	 * @return Z baseline, or BASELINEFLAG value if invalid
	 */
	public float getZBaseline() {

		if (!isZBaselineValid())
			return BASELINEFLAG;

		return zBaseline;
	}

	/**
	 * Create String of ZBaseline
	 * @return String representation of zBaseline
	 */
	public String getZBaselineString() {

		if (!isZBaselineValid())
			return "";
		
		return CreateFloatString(getZBaseline());
	}


	/**
	 * Sets the site difference. If value is beyond limits, nullifies the
	 * baseline value.
	 * 
	 * @param sd
	 *            The new site difference value.
	 * @return True if value is set and valid, false otherwise
	 */
	public boolean setSiteDifference(float sd) {

		// Nullify and exit if site difference is out of limits
		if (!((sd < BASELINEMAX) && (sd > BASELINEMIN))) {
			siteDiff = BASELINEFLAG;
			return false;
		}

		// Set site diff
		siteDiff = sd;
		return true;
	}

	/**
	 * Gets whether the current site difference is valid or not. Baseline is not
	 * valid if it is left unset, or is set beyond the allowed baseline range
	 * (currently 70000 nT)
	 * 
	 * @return True if valid, false otherwise
	 */
	public boolean isSiteDifferenceValid() {

		// Return false if baseline is beyond the limits
		if (!((siteDiff <= BASELINEMAX) && (siteDiff >= BASELINEMIN))) {
			return false;
		}

		return true;
	}

	/**
	 * Gets the site difference, as originally set. If not set, returns
	 * nullified value.
	 * 
	 * @return Site Difference, or BASELINEFLAG value if invalid
	 */
	public float getSiteDifference() {

		if (!isSiteDifferenceValid())
			return BASELINEFLAG;

		return siteDiff;
	}
	
	/**
	 * Creates the site difference String.
	 * @return String representation of site difference float.
	 */
	public String getSiteDifferenceString(){
		
		if(!isSiteDifferenceValid()){
			
			return"";
		}
		
		return CreateFloatString(getSiteDifference());
	}
	

	/**
	 * Sets any INDIGO channel scale value
	 * 
	 * @param value
	 *            Value to scale by
	 * @param channel
	 *            Channel number to scale from 0 to (INDIGO_CHANNELS - 1)
	 */
	public boolean setINDIGOScale(float value, int channel) {

		// Store scaling if channel number is legal
		if ((channel >= 0) && (channel <= INDIGO_CHANNELS - 1)) {

			// The index must be 0 to INDIGO_CHANNELS - 1. Other values leave the arrays untouched
			// and return false.
			indigoScale[channel] = value;
			return true;
		}

		return false;
	}

	/**
	 * Gets any INDIGO channel scale value
	 * 
	 * @param channel
	 *            Channel number from 0 to (INDIGO_CHANNELS - 1)
	 * @return Scale factor
	 */
	public float getINDIGOScale(int channel) {

		if ((channel >= 0) && (channel <= INDIGO_CHANNELS - 1)) {

			return indigoScale[channel];
		}

		// An out-of-range channel reads as 0, which differs from the default scale of 1.
		return 0f;
	}

	/**
	 * Creates string representation of channel scale
	 * @param channel
	 *            Channel number from 0 to (INDIGO_CHANNELS - 1)
	 * @return Scale factor string
	 */
	public String getINDIGOScaleString(int channel) {

		return CreateFloatString(getINDIGOScale(channel), 4);
	}
	/**
	 * Sets any INDIGO channel offset value
	 * 
	 * @param value
	 *            Offset value
	 * @param channel
	 *            Channel number to scale from 0 to (INDIGO_CHANNELS - 1)
	 */
	public boolean setINDIGOOffset(float value, int channel) {

		// Store offset if channel number is legal
		if ((channel >= 0) && (channel <= INDIGO_CHANNELS - 1)) {

			indigoOffset[channel] = value;
			return true;
		}

		return false;
	}

	/**
	 * Gets any INDIGO channel offset value
	 * 
	 * @param channel
	 *            Channel number from 0 to (INDIGO_CHANNELS - 1)
	 * @return Offset value
	 */
	public float getINDIGOOffset(int channel) {

		if ((channel >= 0) && (channel <= INDIGO_CHANNELS - 1)) {

			return indigoOffset[channel];
		}

		// An out-of-range channel reads as an offset of 0, the same as the default.
		return 0f;
	}
	
	/**
	 * Creates string representation of channel offset
	 * @param channel
	 *            Channel number from 0 to (INDIGO_CHANNELS - 1)
	 * @return Offset factor string
	 */
	public String getINDIGOOffsetString(int channel) {

		return CreateFloatString(getINDIGOOffset(channel), 4);
	}

	/**
	 * Sets the logger IP address. A check for validity is performed for each IP
	 * field. If extra data is passed in an IP field (eg .2abc.) then this is
	 * also taken as valid. In addition to this, a check is made for number
	 * parsing errors, and blank strings are also allowed.
	 * 
	 * @param ipString
	 *            New IP address string
	 * @return True if blank or all four IP fields were valid, false otherwise
	 */
	public boolean setIPAddress(String ipString) {

		int offset = 0, fields = 0, end = 0;
		Integer[] ipField = new Integer[4];
		// The address is cleared first, so any rejected input leaves the logger with a blank
		// address rather than the previous one.
		ipAddress = new String();

		// Clear address and exit if passed-in value is blank
		if (ipString.length() == 0)
			return true;

		try {

			// Ensure legal limits on all four IP address fields
			for (int i = 0; i < 4; i++) {

				// Get next '.' char or end of string if not found
				end = ipString.substring(offset).indexOf('.');
				if (end < 0)
					end = ipString.length();
				else
					end += offset;

				// Create this field's number string, each with an added space
				// so that offset can be obtained
				NumberString ipNumber = new NumberString(ipString.substring(
						offset, end)
						+ " ");

				// Locate the number within this field
				int numberstart = ipNumber.getNthNumberStartIndex(1);
				int numberend = ipNumber.getNthNumberEndIndex(1);

				// Get this field number
				ipField[fields] = new Integer(ipString.substring(offset
						+ numberstart, offset + numberend));

				// Move offset past the '.' for the next field
				offset = end + 1;

				// Exit if beyond limits
				if ((ipField[fields].intValue() < 0)
						|| (ipField[fields].intValue() > 255))
					return false;

				fields++;
			}

			// Malformed or missing fields leave fewer than four valid fields
		} catch (NumberFormatException e) {
		} catch (IndexOutOfBoundsException e) {
		}

		// Exit if there were less than 4 valid fields
		if (fields < 4)
			return false;

		// Rebuild four-field IP address
		for (int i = 0; i < 4; i++) {

			// The address is rebuilt from the parsed numbers, so leading zeros and extra
			// characters are dropped: "010" is stored as "10".
			ipAddress += ipField[i].toString();
			if (i < 3)
				ipAddress += ".";
		}

		return true;
	}

	/**
	 * Gets the IP address set for the logger.
	 * 
	 * @return The current IP address
	 */
	public String getIPAddress() {

		return ipAddress;
	}

	/**
	 * Sets the IP port number for this logger. Only checks that the value is
	 * a number in the legal port range.
	 * 
	 * @param portString
	 *            New port number
	 * @return True if the port was blank or valid, false otherwise
	 */
	public boolean setSdasPort(String portString) {

		int portField = 0;
		portNumber = new String();

		// Clear port and exit if passed-in value is blank
		if (portString.length() == 0) {

			portNumber = "";
			return true;
		}

		// Ensure port is legal number in valid range
		try {

			portField = Integer.parseInt(portString);

			// Exit if beyond range (ie beyond 0-65535)
			if ((portField < 0) || (portField > 65535)) {

				portNumber = "";
				return false;
			}

			// Set the port
			portNumber = portString;

		} catch (NumberFormatException e) {

			portNumber = "";
			return false;
		}

		// Everything worked ok
		return true;

	}

	/**
	 * Gets the IP port number
	 * 
	 * @return The current port number as a String
	 */
	public String getSdasPort() {

		return portNumber;
	}

	/**
	 * Sets the command string to send to the logger to commence data
	 * acquisition.
	 * 
	 * @param connString
	 *            String to send
	 * @return True if string was valid, false otherwise
	 */
	public boolean setConnectString(String connString) {

		// Store copy of passed-in string
		connectString = new String(connString.trim());

		// Indicate whether the string contained anything
		if (connString.length() == 0)
			return false;

		return true;
	}

	/**
	 * Gets the command string to send the logger to make it commence data
	 * acquisition.
	 * 
	 * @return Connection string
	 */
	public String getConnectString() {

		return connectString;
	}

	/**
	 * Sets the command string to make the logger stop data acquisition and
	 * prepare the logger to be powered off
	 * 
	 * @param disconnString
	 *            String to send
	 * @return True if string was valid, false otherwise
	 */
	public boolean setDisconnectString(String disconnString) {

		// Store copy of passed-in string
		disconnectString = new String(disconnString.trim());

		// Indicate whether the string contained anything
		if (disconnString.length() == 0)
			return false;

		return true;
	}

	/**
	 * Gets the command string to make the logger fully shut down after data
	 * acquisition is halted
	 * 
	 * @return Disconnection string
	 */
	public String getDisconnectString() {

		return disconnectString;
	}
	
	/** 
	 * Sets the data format that this logger uses. Generally, this is just
	 * one of the GDASSettings format records.
	 * @param format The data format for this logger
	 */
	public boolean setRecordFormat(int format) {
		if (format < 0 || format >= GDASSettings.fileFormats) {
			// An out-of-range format does not keep the previous value; it falls back to format 0.
			rec_format = 0;	// Ensure consistency
			return false;
		}
		rec_format = format;
		return true;
	}
	
	/** 
	 * Sets the SQL record format
	 * @param format The SQL record format for this logger
	 */
	public boolean setSQLFormat(int format) {
		
		if (format < 0 || format >= GDASSettings.sqlFormats) {
			// An out-of-range SQL format likewise falls back to 0 rather than keeping the previous
			// value.
			sql_format = 0;	// Ensure consistency
			return false;
		}	

		sql_format = format;
		return true;
	}

	/**
	 * Sets the logger data directory for raw data, as an absolute path.
	 * Directories are created if they do not exist.
	 * 
	 * @param rawDirString
	 *            New directory path
	 * @return True if the path is non-blank, false if it is blank
	 *         (indicating no logger directory specified)
	 */
	public boolean setRawDirectoryString(String rawDirString) {

		// Create new directory and any sub-directories, if not blank
		if (rawDirString.trim().length() > 0) {

			File rawDataDir = new File(rawDirString.trim());
			if (!rawDataDir.exists()) {
				rawDataDir.mkdirs();
			}
		}

		// Set path and return whether it is a valid length (ie non-zero since
		// any other checks are performed above)
		rawDataDirectoryString = new String(rawDirString.trim());
		// The return value shows only whether the trimmed path is blank, not whether the directory
		// now exists.
		if (rawDataDirectoryString.length() == 0)
			return false;

		return true;
	}

	/**
	 * Sets the logger data directory for adjusted data, as an absolute path.
	 * The directory is not checked or created.
	 * 
	 * @param adjDirString
	 *            New directory path
	 * @return True if the path is non-blank, false if it is blank
	 *         (indicating no logger directory specified)
	 */
	public boolean setAdjDirectoryString(String adjDirString) {

		// Set path and return whether it is a valid length
		adjDataDirectoryString = new String(adjDirString.trim());
		if (adjDataDirectoryString.length() == 0)
			return false;

		return true;
	}

	/**
	 * Gets the path to the logger's raw data directory. It is not guaranteed
	 * that it exists as the specified directory.
	 * 
	 * @return The raw data directory to write to
	 */
	public String getRawDirectoryString() {

		return rawDataDirectoryString;
	}

	/**
	 * Gets the path to the logger's adjusted data directory. It is not
	 * guaranteed that it exists as the specified directory.
	 * 
	 * @return The adjusted data directory to write to
	 */
	public String getAdjDirectoryString() {

		return adjDataDirectoryString;
	}

	/**
	 * Sets the base data file for this logger
	 * 
	 * @param fileString
	 *            Basename for all logger data files
	 * @return True if specified file is valid, false otherwise
	 */
	public boolean setFileString(String fileString) {

		// Ensure non-blank string
		if (fileString.trim().length() <= 0)
			return false;

		// Set the logger's datafile base
		else
			dataFileString = new String(fileString.trim());
		return true;
	}

	/**
	 * Gets basename for data files written by the logger, from the last
	 * session.
	 * 
	 * @return Basename for data files written by the last session
	 */
	public String getFileString() {

		return dataFileString;

	}
	
	/** Sets the absolute baseline file to highest priority in the correction lists for this logger */
	public boolean setAbsFile(String file){
		
		absFile = file.trim();
		return true;
	}
	
	/** Returns the filename or directory for the absolute file or directory. Blank if N/A */
	public String getAbsFile(){
		
		return absFile;
	}
	
	/**
	 * Sets the baseline file path for this logger in the correction
	 * lists.
	 * @param dir The path to the baseline file for this logger
	 * 
	 * @return True always, since nothing can be wrong with this (chance would be a fine thing).
	 */
	public boolean setBaselineFileDir(String dir) {
		
		baselineFileDir = dir.trim();
		return true;
	}
	
	/** Returns the directory to search for baseline files. Blank if N/A */
	public String getBaselineFileDir() {
		
		return baselineFileDir;
	}
	
	/** Creates the baseline path for the year and Logger specified: the parent
	 * baseline path followed by the logger number and then the year
	 * @param year The year to be searched
	 * @param loggerNumber The Logger number to be searched
	 * @return The path to the files of interest
	 */
	public static String createBaselineFilePath(int year, int loggerNumber) {
		
		String sep = System.getProperty("file.separator");
		
			// No separator is inserted between the parent path and the logger number. Logger 3
			// gives the parent path followed by "3", the separator, then the year.
			return GDASSettings.getParentBaselinePath() + Integer.toString(loggerNumber) + 
				sep + Integer.toString(year);
	}
	
	/** Sets the INDIGO baseline file to highest priority in the correction lists for this logger */
	public boolean setINDIGOFile(String file){
		
		indigoFile = file.trim();
		return true;
	}
	
	/** Returns the filename or directory for the INDIGO file or directory. Blank if N/A */
	public String getINDIGOFile(){
		
		return indigoFile;
	}
	
	/** 
	 * Returns the format that data is written in for this logger
	 * @return Record type for package formatting
	 */
	public int getRecordFormat() {

		return rec_format;
	}
	
	/** 
	 * Returns the SQL format that data is written in for this logger
	 * @return Record type for SQL record formatting
	 */
	public int getSQLFormat() {

		return sql_format;
	}

	/**
	 * Sets the logger data rate (call up)
	 * 
	 * @param rate
	 *            Data rate (call up), 0 for continuous mode
	 * @return True if non-negative value, or false for invalid (negative
	 *         values)
	 */
	public boolean setDataRate(long rate) {

		// Set nullified value if negative value passed in
		if (rate < 0) {
			// A negative rate is stored as 0, which this class treats as continuous mode.
			callupRate = 0;
			return false;
		}

		// Set passed-in interval as call up interval
		callupRate = rate;
		return true;
	}

	/**
	 * Gets the data rate (call up)
	 * 
	 * @return Data rate
	 */
	public long getDataRate() {

		return callupRate;
	}

	/**
	 * Sets the actual channel number for a given data type
	 * 
	 * @param index
	 *            MRDB (ie 0 to 3) or INDIGO_HDG (ie 4)
	 * @param channel
	 *            Actual channel number
	 * @return True if all parameters were valid, false otherwise
	 */
	public boolean setChannelNumber(int index, int channel) {

		// Exit if channel is less than 0
		if (channel < 0)
			return false;

		// Store channel number if valid index
		if ((index >= 0) && (index <= 4)) {

			// A negative channel, or an index outside 0..4, leaves the stored number unchanged.
			chanNumber[index] = channel;
			return true;
		}

		return false;
	}

	/**
	 * Gets the actual channel number for a given data type
	 * 
	 * @param index
	 *            MRDB (ie 0 to 3) or INDIGO_HDG (ie 4)
	 * @return Channel number for the specified type
	 */
	public int getChannelNumber(int index) {

		// Return channel number for specified index, -1 if invalid index
		if ((index >= 0) && (index <= 4))
			return chanNumber[index];
		else
			return -1;
	}

	/**
	 * Sets the name of the JDBC bridge driver class
	 * 
	 * @param jdbcString
	 *            Character string describing the bridge driver
	 * @return True if a non-zero length string was passed in 
	 */
	public boolean setJDBCBridge(String jdbcString) {

		// Remove leading and trailing blanks and set bridge driver string
		jdbcBridge = new String(jdbcString.trim());
		
		// Exit if blank string
		if (jdbcString.length()==0) return false;

		return true;
	}
	
	/**
	 * Gets the JDBC bridge driver.
	 * 
	 * @return JDBC bridge driver classname
	 */
	public String getJDBCBridge() {

		return jdbcBridge;
	}		

	/**
	 * Sets the JDBC data source as a character string
	 * 
	 * @param jdbcString
	 *            Character string describing the data source
	 * @return True if a non-zero length string was passed in 
	 */
	public boolean setJDBCSource(String jdbcString) {

		// Remove leading and trailing blanks and set datasource
		jdbcSource = new String(jdbcString.trim());
		
		// Exit if blank
		if (jdbcString.length()==0) return false;
		return true;
	}
	
	/**
	 * Gets the JDBC data source.
	 * 
	 * @return The JDBC data source being used
	 */
	public String getJDBCSource() {

		return jdbcSource;
	}		

	/**
	 * Sets the JDBC username as a character string
	 * 
	 * @param jdbcString
	 *            Character string describing the user name
	 * @return True if a non-zero length string was passed in 
	 */
	public boolean setJDBCUser(String jdbcString) {

		// Remove leading and trailing blanks and set user string
		jdbcUser = new String(jdbcString.trim());
		
		// Exit if blank
		if (jdbcString.length()==0) return false;
		return true;
	}
	
	/**
	 * Gets the JDBC username.
	 * 
	 * @return JDBC username 
	 */
	public String getJDBCUser() {

		return jdbcUser;
	}		

	/**
	 * Sets the JDBC password as a character string
	 * 
	 * @param jdbcString
	 *            Character string describing the password
	 * @return True if a non-zero length string was passed in 
	 */
	public boolean setJDBCPassword(String jdbcString) {

		// Remove leading and trailing blanks and set password string
		jdbcPassword = new String(jdbcString.trim());
		
		// Exit if blank
		if (jdbcString.length()==0) return false;
		return true;
	}
	
	/**
	 * Gets the JDBC password.
	 * 
	 * @return JDBC password 
	 */
	public String getJDBCPassword() {

		return jdbcPassword;
	}		

	/**
	 * Sets the JDBC table name as a character string
	 * 
	 * @param jdbcString
	 *            Character string describing the table name
	 * @return True if a non-zero length string was passed in 
	 */
	public boolean setJDBCTable(String jdbcString) {

		// Remove leading and trailing blanks and set table string
		jdbcTable = new String(jdbcString.trim());
		
		// Exit if blank
		if (jdbcString.length()==0) return false;
		return true;
	}
	
	/**
	 * Gets the database table name
	 * 
	 * @return The database table name
	 */
	public String getJDBCTable() {

		return jdbcTable;
	}		

	/**
	 * Sets a JDBC field name as a character string
	 * 
	 * @param jdbcString
	 *            Character string describing the field name
	 * @return True if a non-zero length string was passed in, and a legal
	 		   field index is passed in 
	 */
	public boolean setJDBCField(int chan, String jdbcString) {

		// Exit with invalid field
		if (chan < 0 || chan > 10) return false;
		
		// Remove leading and trailing blanks and set field string
		jdbcField[chan] = new String(jdbcString.trim());
		
		// Exit if blank
		if (jdbcString.length()==0) return false;

		return true;
	}
	
	/**
	 * Gets a JDBC database field name
	 * 
	 * @return The database field name for the specified field
	 */
	public String getJDBCField(int chan) {

		// Exit with blank string in case of invalid field
		if (chan < 0 || chan > 10) return new String();
		
		return jdbcField[chan];
	}		
	
	/** Sets the write enable flag for this logger. 
	 * 
	 * @param enable TRUE = enabled
	 * @return TRUE if set
	 */
	public boolean setWriteEnable(boolean enable){

		write_enabled = enable;
		return true;
	}
	
	/** Gets the write enable flag status for this logger
	 * @return TRUE if enabled
	 */
	public boolean getWriteEnable(){
		
		return write_enabled;
	}
	
	/** Sets the database write enable flag for this logger. */
	public boolean setDatabaseEnable(boolean enable){

		db_enabled = enable;
		return true;
	}
	
	/** Gets the database write enable flag status for this logger */
	public boolean getDatabaseEnable(){
		
		return db_enabled;
	}
	
	
	/** Sets the flag denoting that adjusted data is allowed for this logger
	 * @param enabled Adjusted data enabled for this logger (true), or not (false)
	 * @return The boolean value passed in
	 */
	public boolean setAdjustedDataEnable(boolean enabled) {
		
		adjustedDataAllowed = enabled;
		// This returns the flag just stored, not a success indicator, so false here does not mean
		// failure.
		return adjustedDataAllowed;
	}
	
	/** Gets the flag denoting whether adjusted data is enabled for this logger
	 * @return Boolean value describing whether adjusted data is allowed for this logger
	 */
	public boolean getAdjustedDataEnable() {
		
		return adjustedDataAllowed;
	}

	/** Overwrite this logger's settings with those of the given logger.
	 * @param log The logger to copy from
	 */
	public void copy(GDASLogger log) {
		
		// TODO: Check if this should really include loggerName etc.
		setLoggerName(log.getLoggerName());
		// Every value goes through its setter, so the source values are re-validated on the way
		// in. Setters that ignore a blank value, such as setLoggerName and setFileString, keep
		// this logger's own value when the source is blank. Setters that reset on bad input, such
		// as setHBaseline with BASELINEFLAG, copy the invalid state across.
		setObservatory(log.getObservatory());;
		// The source's own Angle object is passed in, and only its value is read into this
		// logger's decBaseline. An invalid source angle sets this baseline invalid.
		setDeclinationBaseline(log.getDeclinationBaseline());
		setHBaseline(log.getHBaseline());
		setZBaseline(log.getZBaseline());
		setSiteDifference(log.getSiteDifference());
		setIPAddress(log.getIPAddress());
		setSdasPort(log.getSdasPort());
		setConnectString(log.getConnectString());
		setDisconnectString(log.getDisconnectString());
		setRecordFormat(log.getRecordFormat());
		setSQLFormat(log.getSQLFormat());
		setDataRate(log.getDataRate());
		setRawDirectoryString(log.getRawDirectoryString());
		setAdjDirectoryString(log.getAdjDirectoryString());
		setFileString(log.getFileString());
		setINDIGOFile(log.getINDIGOFile());
		setAbsFile(log.getAbsFile());
		setBaselineFileDir(log.getBaselineFileDir());
		for (int i=0; i<INDIGO_CHANNELS; i++) {
			setINDIGOScale(log.getINDIGOScale(i), i);
			setINDIGOOffset(log.getINDIGOOffset(i), i);
		}
		setJDBCBridge(log.getJDBCBridge());
		setJDBCSource(log.getJDBCSource());
		setJDBCUser(log.getJDBCUser());
		setJDBCPassword(log.getJDBCPassword());
		setJDBCTable(log.getJDBCTable());
		setWriteEnable(log.getWriteEnable());
		setDatabaseEnable(log.getDatabaseEnable());
		setAdjustedDataEnable(log.getAdjustedDataEnable());
		for (int dt=0; dt<5; dt++) {
			
			// Both loggers must have their mrdb entries created by initialise, or this throws
			// NullPointerException.
			mrdb[dt].copy(log.mrdb[dt]);
			setChannelNumber(dt, log.getChannelNumber(dt));
		}
		// The bound 11 matches the size of jdbcField and the range checked by setJDBCField.
		for (int dt=0; dt<11; dt++)
			setJDBCField(dt, log.getJDBCField(dt));
		
		// Set instrument details
		setInstrumentType(log.getInstrumentType());
		setInstrumentSampleRate(log.getInstrumentSampleRate());
	}
	
	/**
	 * Sets all the values for the logger to initial values. Should be called
	 * from constructors.
	 */
	private void initialise() {

		// Initialise data classes
		for (int i = 0; i < 5; i++) {
			// The arrays and their entries must exist before any setter or copy indexes them,
			// which is why both constructors call this first. Default channel numbers are 5 to 9
			// for indexes 0 to 4.
			mrdb[i] = new DateTime();

			// Instantiate all data channels to their default values
			chanNumber[i] = i+5;
		}
		
		// Initialise JDBC fields
		for (int i = 0; i < 11; i++) {
			jdbcField[i] = new String();
		}

		// DD INDIGO scaling and offset factors
		indigoScale = new float[INDIGO_CHANNELS];
		indigoOffset = new float[INDIGO_CHANNELS];

		// No scaling or offset for channels 0 to n-1
		for (int i = 0; i < INDIGO_CHANNELS; i++) {

			// A scale of 1 and an offset of 0 leave channel data unchanged until calibration
			// values are set.
			indigoScale[i] = 1.0f;
			indigoOffset[i] = 0.0f;
		}		
	}

	/**
	 * Reformats a float value to a String with one decimal place. The string
	 * value is copied into the correct position and rest of the space to the
	 * left is filled in with spaces.
	 * 
	 * @param stringData
	 *            Value to format
	 * @return String data representation of the baseline value.
	 */
	public String CreateFloatString(float stringData) {
		
		StringBuffer ReturnString = new StringBuffer("        ");// String of 8.
		
		// The "0.0" pattern always gives one decimal place and at least one integer digit, so 0.5f
		// formats as "0.5".
		DecimalFormat LongFormat = new DecimalFormat("0.0");
		String dataString = LongFormat.format(stringData);
		
		// The value is right-justified in an 8-character field, so 17000.0f formats as "17000.0"
		// and comes back as " 17000.0". A string longer than 8 characters would make the start
		// index negative and throw. Values inside the baseline limits fit, since the longest,
		// -69999.9, is exactly 8 characters.
		ReturnString.replace(ReturnString.length() - dataString.length(), ReturnString.length(),dataString);
						
		return ReturnString.toString();
	}
	
	/**
	 * Reformats a float value to a String with specified number of decimal places.
	 * If the supplied float is longer than the channel length (8 digits), the whole
	 * string is returned
	 * 
	 * @param stringData
	 *            Value to format
 	 * @param  dec_places The number of decimal places to use for the DecimalFormat
	 * @return String data representation of the baseline value.
	 */
	private String CreateFloatString(float stringData, int dec_places) {

		StringBuffer ReturnString = new StringBuffer("        ");	// 8 chars
		
		String dec_format;
		
		DecimalFormat LongFormat;

		// Form correct decimal format string
		if (dec_places > 0) {
			dec_format = "0.";
			// Each requested place adds one '0' after the point, so 4 gives the pattern "0.0000".
			// Zero or negative gives "0", which has no decimals.
			for (int dp=0; dp<dec_places; dp++) dec_format = dec_format + "0";
			LongFormat = new DecimalFormat(dec_format);
		} else {
			dec_format = "0";
			LongFormat = new DecimalFormat(dec_format);
		}
		
		// Format float and copy to correct part of string if shorter than 9 chars
		String dataString = LongFormat.format(stringData);
		// Values that fit are padded on the left to 8 characters; longer ones are returned
		// unpadded. With 4 places, 1.0f gives "  1.0000", but 12345.5f gives "12345.5000", which
		// is returned as is.
		if (dataString.length() <= ReturnString.length()) {
			ReturnString.replace(ReturnString.length() - dataString.length(),
								 ReturnString.length(),dataString);
			return ReturnString.toString();
		} else
			return dataString;
	}
			
	public boolean setInstrumentType(int type_code) {
		if (type_code < 0) {
			// A negative code is stored as 0 and false is returned.
			instrumentType = 0;
			return false;
		} else
			instrumentType = type_code;;
		return true;
	}
	
	public int getInstrumentType() {
		return instrumentType;
	}
	
	public boolean setInstrumentSampleRate(int sample_rate) {
		if (sample_rate < 0) {
			// A negative rate is stored as 0 and false is returned.
			instrumentSampleRate = 0;
			return false;
		} else
			instrumentSampleRate = sample_rate;
		return true;
	}
	
	public int getInstrumentSampleRate() {
		return instrumentSampleRate;
	}
	
	/** Creates the String representation of the instrument sample rate */
	public String getInstrumentSampleRateString() {

		return new Integer(getInstrumentSampleRate()).toString();
	}
}
