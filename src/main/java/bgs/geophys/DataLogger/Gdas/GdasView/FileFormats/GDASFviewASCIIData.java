/*
 * Converts one day of minute samples between a GDASData object and a text layout with one line per
 * minute: date, time, H, D, Z, temperature, F and an optional signal-to-noise character. Reading
 * loads the file into one string, then parses each line by the position of its numbers, storing
 * values into the GDASdata field. Values at or above the flag constants are left flagged. Writing
 * walks all 24×60 minutes and right-aligns each value in a fixed-width column; the file form then
 * runs GDASVarHMeanData's read, update and write on the new file. The private formatters read the
 * GDASdata field, which only the public read and write entry points set, so one of those must run
 * first.
 */
package bgs.geophys.DataLogger.Gdas.GdasView.FileFormats;

import bgs.geophys.DataLogger.Gdas.GdasView.Data.DateTime;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASData;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.NumberString;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.DecimalFormat;

public class GDASFviewASCIIData {
	
	/**
	 * Set true at the start of a file read and false if the read throws; only readData(File)
	 * returns it.
	 */
	private boolean valid=false;
	
	private GDASData GDASdata;
	
	/**
	 * Input values at or above these are treated as missing and not stored; on output, missing
	 * samples are written as these values, with tFlag used for temperature.
	 */
	float fFlag=99999.9f, tFlag=999.9f;
	
	public GDASFviewASCIIData() {
		valid=false;
	}
	/**
	 * Reads the whole file into one string in 10000-character blocks and then parses it with
	 * readData(String); any exception while reading returns false without parsing.
	 */
	public boolean readData(File GDASFile,GDASData data) {
		
		int inputChar;
		int block_number=0;
		final int block_size=10000;
		char[] block = new char[block_size];
		String buffer=new String(); 

		//read and parse
		GDASdata=data;
		// Flagging everything first means any minute absent from the file stays flagged.
		data.flagAllData();
		// 1440 = 24 h x 60 min, one sample per minute; set after flagAllData, which resets it.
		GDASdata.setSamplesPerDay(1440);
		valid=true;
		try {
			FileReader GDASStream=new FileReader(GDASFile);
			do {
				// block_number stays 0, so each read fills the array from its start, and
				// substring(0,inputChar) keeps only the characters just read; the loop goes on
				// while a full block comes back.
				inputChar=GDASStream.read(block,block_number*block_size,block_size);
				if (inputChar>=0)
					buffer=buffer.concat(new String(block).substring(0,inputChar));
			} while (inputChar==block_size);
			GDASStream.close();
		} catch (Exception e) { valid=false; }
		if (!valid)
			return valid;
		else
			return readData(buffer,data);
	}
	/**
	 * Returns false at the first line with a missing or malformed number. A line whose date or
	 * time is invalid stores nothing, but parsing goes on. Each valid line sets the day's date, so
	 * the last valid line wins.
	 */
	public boolean readData(String dataString,GDASData data) {
		int offset=0;
		int numberend=0;
		int eol=0;
		DateTime dateTime = new DateTime();

		GDASdata=data;
		do {
			try {
				// Finds the end of the current line at the first CR or LF.
				for (eol=offset;eol<dataString.length() && dataString.charAt(eol)!='\n' && dataString.charAt(eol)!='\r';eol++);
			} catch (IndexOutOfBoundsException e) {
				return false;
			}
			//now parse the line
			try {
				String buffer=new String(dataString.substring(offset,eol)+" ");
				NumberString numberString=new NumberString(buffer);
				int numberstart=numberString.getNthNumberStartIndex(1);
				numberend=numberString.getNthNumberEndIndex(1);
				Integer day = Integer.valueOf(buffer.substring(numberstart,numberend));
				numberstart=numberString.getNthNumberStartIndex(2);
				numberend=numberString.getNthNumberEndIndex(2);
				// The +1 drops the first character of the second and third numbers; in the
				// dd-mm-yy date that createFviewDateTimeString writes, that character is the '-'
				// separator.
				Integer month = Integer.valueOf(buffer.substring(numberstart+1,numberend));
				numberstart=numberString.getNthNumberStartIndex(3);
				numberend=numberString.getNthNumberEndIndex(3);
				Integer year = Integer.valueOf(buffer.substring(numberstart+1,numberend));
				dateTime.setDate(day, month, year);
				numberstart=numberString.getNthNumberStartIndex(4);
				numberend=numberString.getNthNumberEndIndex(4);
				Integer hour = Integer.valueOf(buffer.substring(numberstart,numberend));
				numberstart=numberString.getNthNumberStartIndex(5);
				numberend=numberString.getNthNumberEndIndex(5);
				Integer minute = Integer.valueOf(buffer.substring(numberstart,numberend));
				dateTime.setTime(hour, minute, 0, 0);
				if (dateTime.isTimeValid() && dateTime.isDateValid()) {
					GDASdata.setDate(day,month,year);
					numberstart=numberString.getNthNumberStartIndex(6);
					numberend=numberString.getNthNumberEndIndex(6);
					Float fVal;
					fVal=Float.valueOf(buffer.substring(numberstart,numberend));
					// For example, 99999.9 in the H column is not stored, so that minute stays
					// flagged.
					if (fVal<fFlag)
						GDASdata.setHVar(hour, minute, 0, fVal);
					numberstart=numberString.getNthNumberStartIndex(7);
					numberend=numberString.getNthNumberEndIndex(7);
					fVal=Float.valueOf(buffer.substring(numberstart,numberend));
					if (fVal<fFlag)
						GDASdata.setDVar(hour, minute, 0, fVal);
					numberstart=numberString.getNthNumberStartIndex(8);
					numberend=numberString.getNthNumberEndIndex(8);
					fVal=Float.valueOf(buffer.substring(numberstart,numberend));
					if (fVal<fFlag)
						GDASdata.setZVar(hour, minute, 0, fVal);
					numberstart=numberString.getNthNumberStartIndex(9);
					numberend=numberString.getNthNumberEndIndex(9);
					fVal=Float.valueOf(buffer.substring(numberstart,numberend));
					if (fVal<tFlag)
						GDASdata.setT(hour, minute, 0, fVal);
					numberstart=numberString.getNthNumberStartIndex(10);
					numberend=numberString.getNthNumberEndIndex(10);
					fVal=Float.valueOf(buffer.substring(numberstart,numberend));
					if (fVal<fFlag)
						GDASdata.setFppm(hour, minute, 0, fVal);
					// When more than two characters follow the end of the F value, the single
					// character one past that end is stored as its raw byte for signal-to-noise.
					if (buffer.length()>(numberend)+2) {
						byte inbytes[]=buffer.substring(numberend+1, numberend+2).getBytes();
						GDASdata.setSignalToNoise(hour,minute,0,inbytes[0]);
					}
				}
				// numberend is relative to the line, so this offset may still fall short of eol;
				// the next block moves it on to eol.
				offset=offset+numberend;
			} catch (NumberFormatException e) { return false; } catch (StringIndexOutOfBoundsException e) { return false; };
			try {
				if (eol>offset) offset=eol;
				// Skips every CR and LF, so CRLF pairs and blank lines are consumed before the
				// next line.
				for (;offset<dataString.length() && (dataString.charAt(offset)=='\n' || dataString.charAt(offset)=='\r');offset++);
			} catch (IndexOutOfBoundsException e) { return false; }		
		} while (offset<dataString.length());
		return true;
	}
	/**
	 * Always emits 1440 CRLF-terminated lines, one per minute, whether or not a minute holds data.
	 */
	public String writeData(GDASData data) {
		StringBuffer returnString;
		
		GDASdata=data;
		returnString=new StringBuffer(100000);
		for (int hour=0;hour<24;hour++)
			for (int min=0;min<60;min++)
				returnString.append(writeFviewASCIIString(hour,min)+"\r\n");
		return returnString.toString();
	}
	public String getHeader() {
		return "   Date    Time    H (nT)  D (nT)  Z (nT) T (C)  F (nT)   Cl.Err.";
	}
	/**
	 * For example, identifier "abc" with date 7 March 2005 gives "abc050307.fas".
	 */
	public String getOutputFileName(String identifier,GDASData gdasdata) {
		int day,month,year;
		DecimalFormat dateFormat = new DecimalFormat("00");
		String outputFileName;
		
		day=gdasdata.getDay();
		month=gdasdata.getMonth();
		year=gdasdata.getYear()%100; //note FviewASCII file names uses the last two digits of the year
		outputFileName=new String(identifier);
		outputFileName+=dateFormat.format(year).toString();
		outputFileName+=dateFormat.format(month).toString();
		outputFileName+=dateFormat.format(day).toString();
		outputFileName+=".fas";
		return outputFileName;
	}
	/**
	 * Overwrites the file and returns false only if writing the text fails.
	 */
	public boolean writeData(File GDASFile,GDASData data) {
		try {
			FileWriter ascStream=new FileWriter(GDASFile,false);
			ascStream.write(writeData(data));
			ascStream.close();
		} catch (Exception e) { return false;}
	    // The means step works on the file just written, and its outcome does not affect the
	    // return value.
	    GDASVarHMeanData GDASMeans=new GDASVarHMeanData();
	    GDASMeans.readData(GDASFile,data);
		GDASMeans.updateData(data);
		GDASMeans.writeData(GDASFile,data);
		return true;
	}
	/**
	 * Each value is right-aligned in nine characters and then trimmed: H keeps 8, D, Z and F keep
	 * 7, and T keeps 5. For example, H 17234.5 becomes "  17234.5", and substring(1) gives "
	 * 17234.5".
	 */
	private String writeFviewASCIIString(int hour,int min) {
		StringBuffer returnString;
		float fVal;
		
		returnString=new StringBuffer(100);
		returnString.append(createFviewDateTimeString(hour,min) + " ");
		fVal=GDASdata.getHVar(hour,min,0);
		if (fVal<GDASData.MISSING_DATA)
			returnString.append(createFviewLongString(fVal).substring(1) + " ");
		else
			returnString.append(createFviewLongString(fFlag).substring(1) + " ");
		fVal=GDASdata.getDVar(hour,min,0);
		if (fVal<GDASData.MISSING_DATA)
			returnString.append(createFviewLongString(fVal).substring(2) + " ");
		else
			returnString.append(createFviewLongString(fFlag).substring(2) + " ");
		fVal=GDASdata.getZVar(hour,min,0);
		if (fVal<GDASData.MISSING_DATA)
			returnString.append(createFviewLongString(fVal).substring(2) + " ");
		else
			returnString.append(createFviewLongString(fFlag).substring(2) + " ");
		fVal=GDASdata.getT(hour,min,0);
		if (fVal<GDASData.MISSING_DATA)
			returnString.append(createFviewLongString(fVal).substring(4) + " ");
		else
			returnString.append(createFviewLongString(tFlag).substring(4) + " ");
		fVal=GDASdata.getFppm(hour,min,0);
		if (fVal<GDASData.MISSING_DATA)
			returnString.append(createFviewLongString(fVal).substring(2) + " ");
		else
			returnString.append(createFviewLongString(fFlag).substring(2) + " ");
		// Signal-to-noise is always appended; closing error is appended only when it is not
		// missing.
		returnString.append(GDASdata.getSignalToNoise(hour,min,0) + " ");
		fVal=GDASdata.getClosingError(hour,min,0);
		if (fVal<GDASData.MISSING_DATA)
			returnString.append(createFviewLongString(fVal).substring(2) + " ");
		return returnString.toString();
	}
	/**
	 * A formatted value longer than nine characters gives a negative start index, which
	 * StringBuffer.replace rejects with an exception.
	 */
	private String createFviewLongString(float stringData) {
		StringBuffer ReturnString = new StringBuffer("         ");
		DecimalFormat LongFormat = new DecimalFormat("0.0");
		String dataString;
		dataString=LongFormat.format(stringData);
		ReturnString.replace(ReturnString.length()-dataString.length(),ReturnString.length(),dataString);
		return ReturnString.toString();
	}
	/**
	 * Builds "dd-mm-yy hh:mm". The "00" pattern sets only a minimum width, so a stored year such
	 * as 2005 prints as "2005".
	 */
	private String createFviewDateTimeString(int hour,int minute) {
		DecimalFormat FviewDateFormat = new DecimalFormat("00");
		DecimalFormat FviewYearFormat = new DecimalFormat("00");
		String returnString=new String("");
		
		returnString+=FviewDateFormat.format(GDASdata.getDay()).toString()+"-"+FviewDateFormat.format(GDASdata.getMonth()).toString()+"-"+FviewYearFormat.format(GDASdata.getYear()).toString()+" ";
		returnString+=FviewDateFormat.format(hour).toString()+":"+FviewDateFormat.format(minute).toString();
		return returnString;
	}
	
	/**
	 * The year is reduced modulo 100 only when it is above 100, so a year of exactly 100 prints as
	 * "100".
	 */
	public static String getOutputFileName(String logger,int year,int month,int day) {
		DecimalFormat dateFormat = new DecimalFormat("00");
		String filename;
		
		if (year>100)
			year=year%100;
		filename=logger;
		filename+=dateFormat.format(year);
		filename+=dateFormat.format(month);
		filename+=dateFormat.format(day);
		filename+=".fas";
		return filename;
	}

}
