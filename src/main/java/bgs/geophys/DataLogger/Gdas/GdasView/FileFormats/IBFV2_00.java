/*
 * Writes one observatory's yearly baseline text file, with a .blv extension. The file has a header
 * line with the component code, the rounded mean H and F, the observatory code and the year. After
 * that come observed baseline lines, a "*" break, one adopted-baseline line per day of the year,
 * another break, and the comment lines. writeFile sets the shared state that the formatting
 * methods read: the baseline file, the functions, the year, the component selection and the output
 * file. The logger overload can also turn on a delta F column computed from raw day files. Values
 * that are missing or not handled are written as 99999.00, 999.00 or 888.00 placeholders.
 */
package bgs.geophys.DataLogger.Gdas.GdasView.FileFormats;

import bgs.geophys.DataLogger.Gdas.GdasView.Data.BaselineFunctionFile;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.DateTime;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASBaselineFile;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASBaselineFileEntry;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASData;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASLogger;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASSettings;

import java.io.File;
import java.io.FileWriter;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.Vector;

public class IBFV2_00
	{

	/**
	 * Set to true at the start of each writeFile call and to false if writing throws.
	 */
	private boolean valid = false;

	private GDASBaselineFile baselineFile;
	private BaselineFunctionFile baselineFunctions;

	private File outputDir;
	
	/**
	 * Each stored comment already ends in CRLF. The constructor adds one default comment, so the
	 * comment section is never empty.
	 */
	private Vector<String>	comments = new Vector<String>();

	private File outputFile;

	/**
	 * Placeholder only; setHeader clears it and rebuilds it during writeFile.
	 */
	private String header = "COMP_HHHHH_FFFFF_IDC_YEARC\r\n";
	
	private int year;
	private String obsCode;

	/**
	 * The leading space in the positive pattern keeps both signs at nine characters. For example,
	 * 12.3 gives " 00012.30" and -12.3 gives "-00012.30". The line-length checks further down
	 * depend on this fixed width.
	 */
	DecimalFormat compFieldFormat = new DecimalFormat(" 00000.00;-00000.00");
	DecimalFormat headerHFvalsFormat = new DecimalFormat("00000");
	/**
	 * Seven characters for either sign. For example, 1.5 gives " 001.50" and -1.5 gives "-001.50".
	 */
	DecimalFormat deltaFFormat = new DecimalFormat(" 000.00;-000.00");
	DecimalFormat headerYearFormat = new DecimalFormat("0000");
	DecimalFormat dayOfYearFormat = new DecimalFormat("000");

	/**
	 * These three fields hold the index constants that setComponents picks from the header's
	 * component letters. While a field is -1, no switch case matches it, so its column stays at
	 * the missing value.
	 */
	private int XDHU = -1;
	private int YIDV = -1;
	private int ZF = -1;

	/**
	 * The values are distinct, so each letter maps to exactly one switch label. Here they are used
	 * only as labels, not as array indexes.
	 */
	private static final int X = 0;
	private static final int Y = 1;
	private static final int Z = 2;
	private static final int F = 3;
	private static final int H = 4;
	private static final int D = 5;
	private static final int I = 6;
	private static final int U = 7;
	private static final int V = 8;
	

	public static final float MISSING_DHXYZF_VALUE = 99999.0f;
	public static final float MISSING_DELTAF_VALUE = 999.0f;
	public static final float UNOBSERVED_F = 88888.0f;
	public static final float UNOBSERVED_DELTAF = 888.0f;

	public static final String DISC_YES = "d";
	public static final String DISC_NO = "c";
	
	public static final String SECTION_BREAK = "*\r\n";
	
	/**
	 * Only the logger overload of writeFile changes this flag. The five-argument overload leaves
	 * it as the last call set it.
	 */
	private boolean computeDeltaF = false;
	
	private File GDASDataDir = null;
	private int GDASFileFormat = -1;
	
	private GDASLogger logger;
	

	public IBFV2_00()
		{

		String defaultComment = "Picewise polynomial fitted baselines up to degree 5";
		this.addComment(defaultComment);

		}


	/**
	 * Turns on delta F only when the logger's raw directory exists. It keeps that directory, the
	 * record format and the logger so getDeltaF can find and read day files, then delegates the
	 * file writing.
	 */
	public boolean writeFile(	GDASBaselineFile baselineFile,
								BaselineFunctionFile functionFile,
								String compCode,
								double Hmean,
								double Fmean,
								GDASLogger logger,
								GDASSettings settings)
		{
		
		GDASData data = null;
		
		int year = GDASBaselineFile.getYear(baselineFile.getFilename());
		
		data = new GDASData(logger, settings.gdasObservatories.getObservatory(logger.getObservatory()), year);
		
		File dataDir = new File(logger.getRawDirectoryString());
		
		if(dataDir.exists()){
			
			this.GDASDataDir = dataDir;
			
			this.GDASFileFormat = logger.getRecordFormat();
			
			this.logger = logger;
			
			this.computeDeltaF = true;
		}
		else{
			this.computeDeltaF = false;
		}

		
		return this.writeFile(baselineFile, functionFile, compCode, Hmean, Fmean);
	}
	
	/**
	 * All fields must be set before setHeader and the section writers run, because those read
	 * them. Any exception, including an I/O failure part-way through, prints a stack trace and
	 * returns false. The try-with-resources block still closes the writer.
	 */
	public boolean writeFile(	GDASBaselineFile baselineFile,
								BaselineFunctionFile functionFile,
								String compCode,
								double Hmean,
								double Fmean)
		{

		valid = true;

		this.baselineFile = baselineFile;
		this.baselineFunctions = functionFile;

		year = GDASBaselineFile.getYear(baselineFile.getFilename());
		obsCode = GDASBaselineFile.getObservatoryCode(baselineFile.getFilename());

		// Unless setOutputDirectory was called, the output is placed beside the baseline file. Once
		// set, the directory is kept for later calls.
		if (this.outputDir == null) this.outputDir = baselineFile.getFilename().getParentFile();
		// For observatory code "ABC" and year 2010 the name is "abc2010.blv".
		this.outputFile = new File(this.outputDir, getOutputFileName(obsCode, year));

		// ** set file header.. **
		this.setHeader(compCode, Hmean, Fmean, obsCode, year);

		try (FileWriter writer = new FileWriter(this.outputFile))
			{

			writer.write(this.getHeader());

			writer.write(this.getObserverdBaselines());

			writer.write(SECTION_BREAK);

			writer.write(this.getAdoptedBaselines());

			writer.write(SECTION_BREAK);

			writer.write(this.getComments());
			}
		catch (Exception e)
			{
			valid = false;
			e.printStackTrace();
			return false;
			}

		return true;

		}

	/**
	 * Lowercases the code and appends the year. If obs is null, toLowerCase throws and the method
	 * returns null instead of a name.
	 */
	public static String getOutputFileName(String obs, int year)
		{

		String result = "obsYYYY.blv";

		try
			{
			result = obs.toLowerCase() + String.valueOf(year) + ".blv";
			}
		catch (Exception e)
			{
			e.printStackTrace();
			return null;
			}

		return result;
		}

	public boolean setOutputDirectory(File file)
		{

		this.outputDir = file;

		return true;
		}

	/**
	 * Builds the header and sets the component selection from the first three letters of comp. For
	 * example, "hdzf", 17123.4, 48612.6, "abc", 2010 gives "HDZF 17123 48613 ABC 2010\r\n". It
	 * returns false when comp is not four characters, obsCode not three, or the year not four
	 * digits. In that case the header is left only partly built.
	 */
	private boolean setHeader(String comp, double amH, double amF, String obsCode, int year)
		{

		this.header = "";

		String yearString = String.valueOf(year);

		obsCode = obsCode.toUpperCase();
		comp = comp.toUpperCase();
		
		this.setComponents(comp);

		if (comp.length() == 4)
			{
			this.header += comp + " ";
			this.header += this.componentString(amH) + " ";
			this.header += this.componentString(amF) + " ";
			if (obsCode.length() == 3)
				{
				this.header += obsCode + " ";
				if (yearString.length() == 4)
					this.header += yearString + "\r\n";
				else
					return false;
				}
			else
				return false;
			}
		else
			{
			return false;
			}

		return true;
		}

	public String getThisFileName()
		{

		return this.outputFile.getName();
		}

	public String getThisDir()
		{

		return this.outputDir.getPath();
		}
	
	
	/**
	 * Only the listed letters change a field, so any other letter leaves the previous value (or
	 * -1). The fourth letter is never examined.
	 */
	private void setComponents(String comps){
		
		switch(comps.charAt(0)){
		case 'X' : XDHU = X; break;
		case 'D' : XDHU = D; break;
		case 'H' : XDHU = H; break;
		case 'U' : XDHU = U; break;
		}
		
		switch(comps.charAt(1)){
		case 'D' : YIDV = D; break;
		case 'I' : YIDV = I; break;
		case 'Y' : YIDV = Y; break;
		case 'V' : YIDV = V; break;
		}
		
		switch(comps.charAt(2)){
		case 'F' : ZF = F; break;
		case 'Z' : ZF = Z; break;
		}
		
		
		
	}

	private String getHeader()
		{

		return this.header;
		}

	/**
	 * Get observed production baseline entries.
	 */
	private String getObserverdBaselines()
		{

		String result = "";

		GDASBaselineFileEntry baselineEntry;

		Vector<GDASBaselineFileEntry> entries = this.baselineFile.getEntries();

		for (int i = 0; i < entries.size(); i++)
			{

			baselineEntry = entries.get(i);

			result += this.getFormatedObservedEntry(baselineEntry);

			}

		return result;
		}

	/**
	 * Get adopted baselines.
	 */

	private String getAdoptedBaselines()
		{

		String result = "";

		// The GMT zone puts day boundaries in UTC.
		Calendar cal = Calendar.getInstance(new SimpleTimeZone(0,"GMT"));

		cal.set(Calendar.YEAR, this.year); // YYYY

		cal.set(Calendar.MONTH, 11 /* Dec */); // M from 0
		cal.set(Calendar.DATE, 31); // D from 1

		// The day of year of 31 December is 365, or 366 in a leap year such as 2012.
		int daysInYear = cal.get(Calendar.DAY_OF_YEAR);

		cal.set(Calendar.MONTH, 0 /* Jan */); // M from 0
		cal.set(Calendar.DATE, 1); // D from 1

		DateTime date = new DateTime();

		date.setDate(cal);

		// One second past midnight places each sampled instant inside its own day.
		date.setTime(0, 0, 1, 0); // -- set the time to 0:0:1.

		for (int day = 1; day <= daysInYear; day++)
			{

			result += this.getFormatedAdoptedEntry(date);

			date.addTime(1, 0, 0, 0, 0, 0); // Push to next day.
			}

		return result;
		}

	
	
	/**
	 * Day 1 is never a discontinuity because there is no earlier day in the year. On other days it
	 * returns true only when this day's function index is greater than the previous day's, meaning
	 * the fitted piece changes on this day.
	 */
	private boolean isDiscontinuity(DateTime date, int COMPONENT){
		
		if(date.getDayOfYear() == 1) return false;
		
		DateTime previousDay = new DateTime();
		previousDay.setDate(date.getCalendar());
		previousDay.setDayOfYear(date.getDayOfYear() - 1);
		
		int currentIndex = 0;
		int previousIndex = 0;
		
		currentIndex = this.baselineFunctions.getFunctionIndex(COMPONENT, date);
		previousIndex = this.baselineFunctions.getFunctionIndex(COMPONENT, previousDay);
		
		if(currentIndex > previousIndex) return true;
		
		return false;
		
	}
	
	
	/**
	 * Each column is filled only for the letters handled here: H or D in the first column, D in
	 * the second, and Z in the third. The fourth column always comes from the SD function. hValue
	 * and zValue keep 99999.9 when H or Z is not selected. A line is 3 + 4 × 10 + 8 + 2 + 2 = 55
	 * characters, for example day 32 giving "032 ...". If any value overflows its field, the
	 * length test fails and the day's line is dropped.
	 */
	private String getFormatedAdoptedEntry(DateTime date)
		{

		
		String dayNo = "999";
		String xdhu = "99999.00";
		String yidv = "99999.00";
		String zf = "99999.00";
		String fsd = "99999.00";
		String deltaF = "888.00";
		String discontinuityCode = DISC_NO;

		boolean isDiscontinuityXDHU = false;
		boolean isDiscontinuityYIDV = false;
		boolean isDiscontinuityZF = false;
		boolean isDiscontinuitySD = false;

		
		String result = "";

		float hValue = 99999.9f;
		float zValue = 99999.9f;
		float sdValue = 99999.9f;
		
		
		dayNo = this.dayOfYearFormat.format(date.getDayOfYear());

		float value = MISSING_DHXYZF_VALUE;
		
		// function file indices: 0 = H, 1 = D, 2 = Z, 3 = F
		switch(this.XDHU){
			case X: // do nothing (yet..)
				break;
			case D:
				value =  this.baselineFunctions.getAdoptedBaseline(date, BaselineFunctionFile.D_COMPONENT);
				isDiscontinuityXDHU = this.isDiscontinuity(date, BaselineFunctionFile.D_COMPONENT);
				break;
			case H:
				hValue = this.baselineFunctions.getAdoptedBaseline(date, BaselineFunctionFile.H_COMPONENT);
				value = hValue;
				isDiscontinuityXDHU = this.isDiscontinuity(date, BaselineFunctionFile.H_COMPONENT);
				break;
			case U:// do nothing (yet..)
				break;
		}
		
		if(this.isMissing(value)) value = MISSING_DHXYZF_VALUE;
		
		xdhu =  this.compFieldFormat.format(value);
		
		value = MISSING_DHXYZF_VALUE;
		
		switch(this.YIDV){
			case Y:// do nothing (yet..)
				break;
			case D:
				value = this.baselineFunctions.getAdoptedBaseline(date, BaselineFunctionFile.D_COMPONENT);
				isDiscontinuityYIDV = this.isDiscontinuity(date, BaselineFunctionFile.D_COMPONENT);
				break;
			case I:// do nothing (yet..)
				break;
			case V:// do nothing (yet..)
				break;
		}
		
		if(this.isMissing(value)) value = MISSING_DHXYZF_VALUE;
		
		yidv = this.compFieldFormat.format(value);
		
		
		value = MISSING_DHXYZF_VALUE;
		
		switch(this.ZF){
			case Z: 
				value = this.baselineFunctions.getAdoptedBaseline(date, BaselineFunctionFile.Z_COMPONENT);
				zValue = value;
				isDiscontinuityZF = this.isDiscontinuity(date, BaselineFunctionFile.Z_COMPONENT);
				break;
			case F:// do nothing (yet..)
				break;
		}
		
		if(this.isMissing(value)) value = MISSING_DHXYZF_VALUE;
		
		zf =  this.compFieldFormat.format(value);
		
		
		value = MISSING_DHXYZF_VALUE;
		
		value = this.baselineFunctions.getAdoptedBaseline(date, BaselineFunctionFile.SD_COMPONENT);
		sdValue = value;
		isDiscontinuitySD = this.isDiscontinuity(date, BaselineFunctionFile.SD_COMPONENT);
		
		
		if(this.isMissing(value)) value = MISSING_DHXYZF_VALUE;
		
		fsd =  this.compFieldFormat.format(value);
		
		
		// Stays at 888 unless delta F was enabled. A delta F that is missing or could not be
		// computed becomes 999.
		value = UNOBSERVED_DELTAF;
		
		if(this.computeDeltaF)
			value = this.getDeltaF(date.getDayOfYear(), hValue, zValue, sdValue);
		
		if(this.isMissing(value)) value = MISSING_DELTAF_VALUE;

		deltaF = this.deltaFFormat.format(value);
		

		// Marked "d" if any of the four components starts a new function piece on this day.
		if(isDiscontinuityXDHU || isDiscontinuityYIDV || isDiscontinuityZF || isDiscontinuitySD) discontinuityCode = DISC_YES;

			result = dayNo + " " + xdhu + " " + yidv + " " + zf + " " + fsd + " " + deltaF + " " + discontinuityCode + "\r\n";

			if(result.length() == 55) return result;
			
		return "";
		}

	/**
	 * Converts the day of year to a month and day, builds the expected raw file name, and looks
	 * for it in the directory listing. Only a matching file is read. The closing error it returns
	 * is computed against the supplied adopted baselines instead of the baselines from the data
	 * itself. If no file matches, the result is 999.
	 */
	private float getDeltaF(int dayno, float hBaseline, float zBaseline, float fBaseline){
		
		float deltaF = MISSING_DELTAF_VALUE;
		
		boolean dataFileFound = false;
		
		File[] GDASDataFiles = GDASDataDir.listFiles();
		
		Calendar cal = Calendar.getInstance(new SimpleTimeZone(0,"GMT"));
		
		cal.set(Calendar.YEAR, this.year);
		
		cal.set(Calendar.DAY_OF_YEAR, dayno);
		
		int day = cal.get(Calendar.DAY_OF_MONTH);
		
		int month = cal.get(Calendar.MONTH) + 1;
		
		String GDASDataFileName = GDASData.getOutputFileName(this.GDASFileFormat, this.year, month, day, this.logger);
		
		
		for(int i = 0; i < GDASDataFiles.length; i++){
			if(GDASDataFiles[i].getName().equals(GDASDataFileName)){
				
				dataFileFound = true;
				
				File GDASDayFile = new File(GDASDataDir, GDASDataFileName);
				
				GDASData data = new GDASData(this.logger, null, this.year);
				
				data.readData(GDASDayFile, GDASFileFormat, day);
				
				deltaF = data.getClosingErrorCustomBL(12, 1, 0, hBaseline, zBaseline, fBaseline);
				
				break;
			}
		}
		
		
		
		
		if(!dataFileFound) deltaF = MISSING_DELTAF_VALUE;
		
		
		return deltaF;
		
	}
	
	/**
	 * Uses only the D, H, Z and SD baselines, and only when the entry flags each one as valid.
	 * Every other case keeps the missing value. The line is 3 + 4 × 10 + 2 = 45 characters, and
	 * any other length (from a field overflow) gives an empty string.
	 */
	private String getFormatedObservedEntry(GDASBaselineFileEntry baselineEntry)
		{

		String dayNo = "999";
		String xdhu = "99999.00";
		String yidv = "99999.00";
		String zf = "99999.00";
		String fsd = "99999.00";
		String result = "";

		
		
		dayNo = this.dayOfYearFormat.format(baselineEntry.getDayNo());

		float value = MISSING_DHXYZF_VALUE;
		
		switch(this.XDHU){
			case X: break; // extract X baseline here..
			case D: 
				if(!baselineEntry.isDBaselineValid()) break;
				value = (float) baselineEntry.getDBaseline(); 
				break;
			case H:
				if(!baselineEntry.isHBaselineValid()) break;
				value = (float) baselineEntry.getHBaseline(); 
				break;
			case U: break; // extract U baseline here..
		}
		
		if(this.isMissing(value)) value = MISSING_DHXYZF_VALUE;
		
		xdhu =  this.compFieldFormat.format(value);
		
		value = MISSING_DHXYZF_VALUE;
		
		switch(this.YIDV){
			case Y: break; // extract Y baseline here..
			case D: 
				if(!baselineEntry.isDBaselineValid()) break;
				value = (float) baselineEntry.getDBaseline(); 
				break;
			case I: break; // extract I baseline here..
			case V: break; // extract V baseline here..
		}
		
		if(this.isMissing(value)) value = MISSING_DHXYZF_VALUE;
		
		yidv = this.compFieldFormat.format(value);
		
		
		value = MISSING_DHXYZF_VALUE;
		
		switch(this.ZF){
			case Z: 
				if(!baselineEntry.isZBaselineValid()) break;
				value = (float) baselineEntry.getZBaseline(); 
				break;
			case F: break; // extract F baseline here..
		}
		
		if(this.isMissing(value)) value = MISSING_DHXYZF_VALUE;
		
		zf =  this.compFieldFormat.format(value);
		
		
		value = MISSING_DHXYZF_VALUE;
		
		if(baselineEntry.isSDBaselineValid())
			value = (float) baselineEntry.getSDBaseline(); 
		
		if(this.isMissing(value)) value = MISSING_DHXYZF_VALUE;
		
		fsd =  this.compFieldFormat.format(value);
		
		result = dayNo + " " + xdhu + " " + yidv + " " + zf + " " + fsd + "\r\n";

		if(result.length() == 45) return result;
			
		return "";
		}

	/**
	 * The 55-character limit counts the CRLF, so at most 53 visible characters are allowed. A
	 * longer comment is rejected and not stored.
	 */
	public boolean addComment(String comment)
		{

		comment += "\r\n";
		
		if(comment.length() > 55) return false;
		
		this.comments.add(comment);
		
		return true;
		}

	/**
	 * The comments section begins with a "Comments:" line, followed by the stored lines in the
	 * order they were added.
	 */
	private String getComments()
		{
		String result = "Comments:\r\n";

		for (int i = 0; i < this.comments.size(); i++)
			result += this.comments.get(i);

		return result;
		}

	/**
	 * True when the magnitude is within 0.1 of MISSING_DATA or above it, because the difference is
	 * then under 0.1 or negative. This means large values of either sign count as missing.
	 */
	private boolean isMissing(float value){
		
		if(GDASBaselineFileEntry.MISSING_DATA - Math.abs(value) < 0.1f){
			return true;
		}
		
		return false;
	}

	/**
	 * Rounds half away from zero, then zero-pads to five digits. For example, 17123.5 gives
	 * "17124" and -3.5 gives "-00004". Values at or above GDASData.MISSING_DATA are written as
	 * "99999".
	 */
	private String componentString(double dValue){
		
		if(dValue >= GDASData.MISSING_DATA)
			return "99999";
		
		double roundingAdjust = 0.5;
		
		Double rValue;
		
		if(dValue < 0)
			rValue = new Double(dValue - roundingAdjust);
		else
			rValue = new Double(dValue + roundingAdjust);
		
		return this.headerHFvalsFormat.format(rValue.intValue());		
	}
	
}
