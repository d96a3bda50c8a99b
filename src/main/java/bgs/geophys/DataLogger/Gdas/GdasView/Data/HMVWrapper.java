/*
 * Builds hour-by-hour series of variometer H, D, Z, F and temperature values for one logger over a
 * period, read from monthly hourly-mean files. From these it derives absolute H, D, Z, F and
 * closing error using the logger's baselines. Monthly files are cached with their modification
 * times. Every getter calls load, which rereads only changed files before returning the arrays.
 * The static updateHMV walks each day of a year and folds every available day file into hourly
 * means.
 */
package bgs.geophys.DataLogger.Gdas.GdasView.Data;

import bgs.geophys.DataLogger.Gdas.GdasView.Dialogs.MainWindow.GDASLogPanel;
import bgs.geophys.DataLogger.Gdas.GdasView.FileFormats.GDASVarHMeanData;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Calendar;

import javax.swing.ProgressMonitor;

public class HMVWrapper {

	public static final int HVARIOMETER = 1;
	public static final int DVARIOMETER = 2;
	public static final int ZVARIOMETER = 3;
	public static final int FPPM = 4;
	public static final int TEMPERATURE = 5;

	public static final int HFULLFIELD = 6;
	public static final int DFULLFIELD = 7;
	public static final int ZFULLFIELD = 9;
	public static final int CLOSINGERROR = 10;

	private float[] hVar;
	private float[] dVar;
	private float[] zVar;
	private float[] fPPM;
	private float[] t;
	private Calendar start;
	/**
	 * Whole hours from start to end, with any part hour dropped; e.g. 1 Jan 00:00 to 1 Feb 00:00
	 * gives 744.
	 */
	private int hours;
	private int totalMonths;
	private GDASLogger logger;
	private File dataDir;

	// Caches to prevent unnecessary read of hourly mean data if it is unmodified since last read
	private GDASVarHMeanData[] dataArray;
	/**
	 * One entry per monthly file, counted from the start month. -1 marks a file not yet read or
	 * absent, so any existing file's time differs from it and the file is read.
	 */
	private long[] hmvLastModTimes;

	public HMVWrapper(Calendar start, Calendar end, File dataDir, GDASLogger logger) {
		this.start = start;
		this.dataDir = dataDir;
		this.logger = logger;
		// Divides the millisecond span by 3,600,000 ms per hour.
		hours = (int) ((end.getTimeInMillis() - start.getTimeInMillis()) / (3600 * 1000));
		// Months are counted as year*12+month, from the start's month to the month of the last
		// millisecond before the end; e.g. a January start and a 1 March end give 2 monthly files,
		// a 15 March end 3, and a period within one month 1.
		Calendar last = (Calendar) start.clone();
		// Stepping back one millisecond stops an end exactly on a month boundary from counting
		// that month.
		last.setTimeInMillis(end.getTimeInMillis() - 1);
		int startMonth = start.get(Calendar.YEAR) * 12 + start.get(Calendar.MONTH);
		int endMonth = last.get(Calendar.YEAR) * 12 + last.get(Calendar.MONTH);
		totalMonths = endMonth - startMonth + 1;
		if (hours < 0) {
			return; // No hours indicates period is invalid so do nothing more
		}
		hVar = new float[hours];
		dVar = new float[hours];
		zVar = new float[hours];
		fPPM = new float[hours];
		t = new float[hours];

		if (totalMonths > 0) {
			hmvLastModTimes = new long[totalMonths];
		}
		for (int index = 0; index < totalMonths; index++) {
			hmvLastModTimes[index] = -1L;
		}

		dataArray = new GDASVarHMeanData[totalMonths];
		// Every hour starts flagged missing, so hours with no data in any file stay MISSING_DATA.
		flagAll();
		// Initialise the data arrays
		load();
	}

	// flag all data as missing to initialise the object
	private void flagAll() {
		for (int hour = 0; hour < hours; hour++) {
			hVar[hour] = GDASData.MISSING_DATA;
			dVar[hour] = GDASData.MISSING_DATA;
			zVar[hour] = GDASData.MISSING_DATA;
			fPPM[hour] = GDASData.MISSING_DATA;
			t[hour] = GDASData.MISSING_DATA;
		}
	}

	// read the variometer data and populate the output arrays
	private boolean load() {
		// Make copy to avoid damage by reference mechanism
		Calendar counter = Calendar.getInstance(start.getTimeZone());
		// The copy uses the start's time zone, so the day, month and hour fields read below match
		// those used when the monthly files were chosen.
		counter.setTimeInMillis(start.getTimeInMillis());
		// When no file has changed since the last read, the arrays keep their previous contents
		// and nothing is refilled.
		if (!getVarData()) {
			return false; // No new data to load so do nothing!
		}

		int hourCounter = 0;
		int monthIndex = 0;
		int lastMon = counter.get(Calendar.MONTH);

		while (hourCounter < getHours()) {
			int day = counter.get(Calendar.DAY_OF_MONTH);
			int mon = counter.get(Calendar.MONTH);
			int hour = counter.get(Calendar.HOUR_OF_DAY);

			// monthIndex follows dataArray, one entry per calendar month. E.g. a start of 31 Jan
			// 23:00 steps to 1 Feb 00:00 at hourCounter 1, so monthIndex becomes 1 and that hour
			// reads day index 0, hour 0 of the February data.
			if (mon != lastMon) {
				monthIndex++;
				lastMon = mon;
			}
			// The day is passed zero-based; channels 0 to 4 hold H, D, Z, F and temperature in
			// that order.
			hVar[hourCounter] = dataArray[monthIndex].getHmv(day - 1, hour, 0);
			dVar[hourCounter] = dataArray[monthIndex].getHmv(day - 1, hour, 1);
			zVar[hourCounter] = dataArray[monthIndex].getHmv(day - 1, hour, 2);
			fPPM[hourCounter] = dataArray[monthIndex].getHmv(day - 1, hour, 3);
			t[hourCounter] = dataArray[monthIndex].getHmv(day - 1, hour, 4);
			hourCounter++;
			counter.add(Calendar.HOUR_OF_DAY, 1);
		}
		return true;
	}

	private boolean getVarData() {
		// Make copy to avoid damage by reference mechanism
		Calendar counter = Calendar.getInstance(start.getTimeZone());
		counter.setTimeInMillis(start.getTimeInMillis());
		boolean updated = false;

		for (int count = 0; count < totalMonths; count++) {
			int month = counter.get(Calendar.MONTH);
			int year = counter.get(Calendar.YEAR);
			// Calendar months are zero-based, so one is added for the file name.
			String fileName = GDASVarHMeanData.getOutputFileName(logger.getLoggerName(), month + 1, year);
			File dataFile = new File(dataDir, fileName);
			if (dataFile.exists()) {
				long fileModTime = dataFile.lastModified();
				// A changed timestamp, or the initial -1, forces a fresh read of this month.
				if (fileModTime != hmvLastModTimes[count]) {
					//Different from last read time so load fresh data and assign as required
					GDASVarHMeanData data = new GDASVarHMeanData();
					data.readData(dataFile, logger.getLoggerName(), month + 1, year);
					dataArray[count] = data;
					hmvLastModTimes[count] = fileModTime;
					updated = true;
				}
			}
			else {
				hmvLastModTimes[count] = -1;
				// An absent month gets an empty data object so load still finds an entry at this
				// index.
				dataArray[count] = new GDASVarHMeanData();
			}
			counter.add(Calendar.MONTH, 1);
		}
		return updated;
	}

	public float[] getHVar() {
		load();
		return hVar;
	}

	public float[] getH() {
		load();
		float[] H = new float[hVar.length];
		for (int index = 0; index < hVar.length; index++) {
			// Values below MISSING_DATA count as present. H needs both the H and D variometer
			// values and a valid H baseline.
			if ((hVar[index] < GDASData.MISSING_DATA) && (dVar[index] < GDASData.MISSING_DATA) && logger.isHBaselineValid()) {
				H[index] = (float) GDASData.calcHFromHvar(hVar[index], dVar[index], logger.getHBaseline());
			}
			else {
				H[index] = GDASData.MISSING_DATA;
			}
		}
		return H;
	}

	public float[] getDVar() {
		load();
		return dVar;
	}

	public float[] getD() {
		load();
		float[] D = new float[dVar.length];
		for (int index = 0; index < dVar.length; index++) {
			if ((hVar[index] < GDASData.MISSING_DATA) && (dVar[index] < GDASData.MISSING_DATA) && logger.isHBaselineValid() && logger.getDeclinationBaseline().isValid()) {
				// D needs valid H and D values plus both baselines, and the calculated value is
				// multiplied by 60 before storing.
				D[index] = (60F * ((float) GDASData.calcDFromDvar(hVar[index], dVar[index], logger.getHBaseline(), logger.getDeclinationBaseline().getDecimalDegrees())));
			}
			else {
				D[index] = GDASData.MISSING_DATA;
			}
		}
		return D;
	}

	public float[] getZVar() {
		load();
		return zVar;
	}

	public float[] getZ() {
		load();
		float[] Z = new float[zVar.length];
		for (int index = 0; index < zVar.length; index++) {
			if ((zVar[index] < GDASData.MISSING_DATA) && logger.isZBaselineValid()) {
				Z[index] = (float) GDASData.calcZFromZvar(zVar[index], logger.getZBaseline());
			}
			else {
				Z[index] = GDASData.MISSING_DATA;
			}
		}
		return Z;
	}

	public float[] getFPPM() {
		load();
		return fPPM;
	}

	public float[] getFAbs() {
		load();
		float[] F1 = new float[fPPM.length];
		for (int index = 0; index < fPPM.length; index++) {
			if ((fPPM[index] < GDASData.MISSING_DATA) && logger.isSiteDifferenceValid()) {
				F1[index] = (float) GDASData.calcFAbsFromFppm(fPPM[index], logger.getSiteDifference());
			}
			else {
				F1[index] = GDASData.MISSING_DATA;
			}
		}
		return F1;
	}

	public float[] getClosingError() {
		load();
		float[] closingErr = new float[fPPM.length];
		// getH, getZ and getFAbs each call load again, which rereads only files whose timestamps
		// changed since the call above.
		float[] H = getH();
		float[] Z = getZ();
		float[] F1 = getFAbs();

		for (int index = 0; index < fPPM.length; index++) {
			// A closing error is produced only where all three absolute values are present.
			if ((H[index] < GDASData.MISSING_DATA) && (Z[index] < GDASData.MISSING_DATA) && (F1[index] < GDASData.MISSING_DATA)) {
				closingErr[index] = (float) GDASData.calcClosingError(H[index], Z[index], F1[index]);
			}
			else {
				closingErr[index] = GDASData.MISSING_DATA;
			}
		}
		return closingErr;
	}

	public float[] getT() {
		load();
		return t;
	}

	public Calendar getStart() {
		return start;
	}

	public int getHours() {
		return hours;
	}

	// Global functions
	public static int updateHMV(GDASLogger logger, GDASObservatory obs, int year, boolean useAdjusted) {
		return updateHMV(logger, obs, year, useAdjusted, null);
	}

	/**
	 * Returns the number of day files read. Cancelling the progress monitor stops the loop early
	 * and returns the count so far. The overload without a log passes null, which skips every log
	 * write.
	 */
	public static int updateHMV(GDASLogger logger, GDASObservatory obs, int year, boolean useAdjusted, GDASLogPanel log) {
		DateTime date = new DateTime();
		date.setDate(1, year);
		int maxDaysInYear = date.getDaysInYear();
		int month, day;
		int dayOfYear;
		int count = 0;
		int format = logger.getRecordFormat();
		ProgressMonitor progressMon = new ProgressMonitor(null, "Updating HMV files...", "", 1, maxDaysInYear);
		DecimalFormat onePlaceFormat = new DecimalFormat("0.0");
		if (log != null) {
			log.write("Updating Hourly Means...");
			log.write("Input file format: " + GDASSettings.fileFormat[format]);
			log.write("Source folder: " + logger.getRawDirectoryString());
		}
		// dayOfYear runs from 1 to the length of the year, so a leap year gives 366 passes,
		// matching the monitor's range.
		for (dayOfYear = 1; dayOfYear <= maxDaysInYear; dayOfYear++) {
			date.setDayOfYear(dayOfYear);
			month = date.getDateMonth();
			day = date.getDateDay();
			GDASData gdasdata = new GDASData(logger, obs, year, month, day);

			// Update the progress...
			float progress = 100F * ((float) dayOfYear / (float) maxDaysInYear);
			progressMon.setProgress(dayOfYear);
			progressMon.setNote("Completed " + onePlaceFormat.format(progress) + " %");
			if (progressMon.isCanceled()) {
				break;
			}

			String fileName = GDASData.getOutputFileName(format, year, month, day, logger);
			File gdasFileRaw = new File(logger.getRawDirectoryString(), fileName);
			File gdasFileAdj = new File(logger.getAdjDirectoryString(), fileName);
			File gdasFile;
			// Use adjusted data if it exists and is requested
			// Otherwise use the raw data file
			if (useAdjusted && gdasFileAdj.exists()) {
				gdasFile = gdasFileAdj;
			}
			else {
				gdasFile = gdasFileRaw;
			}

			if (gdasFile.exists()) {
				gdasdata.readData(gdasFile, format, day);
				// Read the existing means if any
				GDASVarHMeanData gdasMeans = new GDASVarHMeanData();
				gdasMeans.readData(gdasFile, gdasdata);
				// Add in the means of the current day
				gdasMeans.updateData(gdasdata);
				// Write the monthly output file
				gdasMeans.writeData(gdasFile, gdasdata);
				if (log != null) {
					log.write("Current day file: " + gdasFile.getName());
				}
				count++;
			}
		}
		if (log != null) {
			log.write(count + " day files used to update hourly means.\n");
		}
		return (count);
	}

}
