/*
 * Holds one day of geomagnetic samples and converts between the components that are stored and the
 * ones derived from them. Each component has its own array indexed by second of the day. Values
 * are kept as integers in tenths, and INTFLAG marks an empty slot. Getters return a stored value,
 * or else derive one from related components and the logger's baselines or site difference; when
 * neither works they return MISSING_DATA. Setters for H, D, Z and F first clear the stored
 * partners the new value would contradict. Reading, writing, headers and file names are dispatched
 * on a format code to per-format classes that call back into these getters and setters, and static
 * helpers work out a file's format, date and logger from its name.
 */
package bgs.geophys.DataLogger.Gdas.GdasView.Data;

import bgs.geophys.DataLogger.Gdas.GdasView.FileFormats.GDASFlareASCIIData;
import bgs.geophys.DataLogger.Gdas.GdasView.FileFormats.GDASFlareBinData;
import bgs.geophys.DataLogger.Gdas.GdasView.FileFormats.GDASFviewASCIIData;
import bgs.geophys.DataLogger.Gdas.GdasView.FileFormats.GDASFviewASCIIData2;
import bgs.geophys.DataLogger.Gdas.GdasView.FileFormats.GDASIAFV2_10Data;
import bgs.geophys.DataLogger.Gdas.GdasView.FileFormats.GDASIAGA_2002Data;
import bgs.geophys.DataLogger.Gdas.GdasView.FileFormats.GDASIIFR15SecData;
import bgs.geophys.DataLogger.Gdas.GdasView.FileFormats.GDASIMFV1_22Data;
import bgs.geophys.DataLogger.Gdas.GdasView.FileFormats.INDIGOUSBData;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Observable;

// Stores and manages the data of one day.
// Values are held at one second resolution; samples gives the number of
// samples per day actually in use.
// Primary variables (e.g. H, D, Z and their variations) are stored, other
// components are derived from them when they are not stored directly.
// When a derived value can't be calculated MISSING_DATA is returned.

public class GDASData extends Observable implements Cloneable {
	
	/**
	 * Empty-slot marker for the int arrays and kIndex; every getter turns it into MISSING_DATA
	 * before returning.
	 */
	private static int INTFLAG = 99999;
	private static int MAXINT  = 999999;
	/**
	 * Returned whenever a component is neither stored nor derivable. Setters other than setT treat
	 * any value at or beyond plus or minus this as a request to empty the slot, and return false.
	 */
	public static float MISSING_DATA = 99999.9f;
	/**
	 * Supplies the baselines, site difference, record format and name; derivations, flagAllData
	 * and the instance file-naming methods dereference it, so it must not be null.
	 */
	public GDASLogger logger;
	public GDASObservatory observatory;
	
	/**
	 * Held apart from date so a dataset built from only a year still has one; getYear refreshes it
	 * from a valid date.
	 */
	private int year;
	/**
	 * Samples per day in use, kept between 1 and MAX_SAMPLES; it sets the spacing of valid times
	 * in getIndex and the index-to-time mapping in getHour, getMinute and getSecond.
	 */
	private int samples;
	// Note this number shouldn't really be used directly. Use samples throughout instead.
	private final int MAX_SAMPLES = 24*60*60;
		
	/**
	 * Each array is MAX_SAMPLES long and indexed by seconds since midnight, not by sample number,
	 * holding value times ten rounded, or INTFLAG. The Var arrays hold variations from the logger
	 * baselines, while arrFabs relates to arrFppm by the logger's site difference.
	 */
	private int[]   arrVarH;
	private int[]   arrVarD;
	private int[]   arrVarZ;
	private int[]   arrT;
	private int[]   arrH;
	/**
	 * Declination and inclination use Angle objects, created for every slot in initialise, whose
	 * validity flag takes the place of INTFLAG.
	 */
	private Angle[] arrD;
	private Angle[] arrI;
	private int[]   arrZ;
	private int[]   arrX;
	private int[]   arrY;
	private int[]   arrFppm;
	private int[]   arrFabs;
	/**
	 * One signal-to-noise letter per slot; 'x' means not measured.
	 */
	private byte[]  arrStoN;
	/**
	 * Eight three-hour blocks of the day, each holding a whole K value from 0 to 9 or INTFLAG.
	 */
	private int[]   kIndex;
	
	private DateTime date;
	/**
	 * When true, the H, D, Z, T and F setters store (value - offset) * scale instead of the value
	 * itself.
	 */
	private boolean scaleOnInput;
	private float hScale;
	private float dScale;
	private float zScale;
	private float tScale;
	private float fScale;
	private float hOffset;
	private float dOffset;
	private float zOffset;
	private float tOffset;
	private float fOffset;
	
	/**
	 * One of the DATA_TYPE constants below; setDataType keeps it within NONE to DEFINITIVE.
	 */
	private int data_type;
	public static final int DATA_TYPE_NONE           = 0; // not known
	public static final int DATA_TYPE_VARIATION      = 1;
	public static final int DATA_TYPE_PROVISIONAL    = 2;
	public static final int DATA_TYPE_QUASIDEFINITIVE= 3;
	public static final int DATA_TYPE_DEFINITIVE     = 4;
	public static final int DATA_TYPE_DEFAULT        = DATA_TYPE_PROVISIONAL;
	
	/**
	 * Only the year is set and the date stays empty; initialise needs log to be non-null because
	 * flagAllData reads its record format.
	 */
	public GDASData(GDASLogger log, GDASObservatory obs, int yr){
		logger = log;
		observatory = obs;
		year = yr;
		date = new DateTime();
		initialise();
	}
	
	/**
	 * Setting the date before the arrays exist is fine because setDate touches only date and year;
	 * its result is ignored, so an impossible date is not reported here.
	 */
	public GDASData(GDASLogger log, GDASObservatory obs, int yr, int month, int day){
		logger = log;
		observatory = obs;
		date = new DateTime();
		this.setDate(day,month,yr);
		initialise();
	}
	
	public void setLogger(GDASLogger log){
		logger = log;
	}
	public GDASLogger getLogger(){
		return logger;
	}
	
	// File readers and writers must be aware of the meaning of samples and 
	// the conversion between samples and hours, minutes, seconds.
	public void setSamplesPerDay(int samplesPerDay){
		// A rejected count leaves the previous one in place. The count should divide 86400
		// exactly, since getIndex uses the integer quotient as the spacing of valid seconds: 1440
		// gives 60 and 17280 gives 5.
		if(samplesPerDay < 1 || samplesPerDay > MAX_SAMPLES) return; // return silently if bad data
		samples = samplesPerDay;
		return;
	}
	
	public int getSamplesPerDay(){
		return samples;
	}
	
	/**
	 * Maps a time to its second of the day, which is also the array index. Out-of-range fields, or
	 * a second that falls between samples, give -1; getters report that as MISSING_DATA (or "x")
	 * and setters as false. With 1440 samples, 10:15:00 gives 36900, but 10:15:30 gives 36930,
	 * which is not a multiple of 60 and is rejected.
	 */
	private int getIndex(int hour, int minute, int sec){
		int index;
		if(hour < 0 || hour > 23)     return -1;
		if(minute < 0 || minute > 59) return -1;
		if(sec < 0 || sec > 59)       return -1;
		index = (hour*3600) + (minute * 60) + sec;
		// samples is at least 1 from initialise onward, as setSamplesPerDay refuses anything below
		// 1, so this division cannot be by zero.
		int secPerSample = MAX_SAMPLES / samples;
		if(index%secPerSample != 0) return -1;
		return index;
	}
		
	// Merging/Overwriting functions
	// ---------------------------------------
	
	// overwrite values of this dataset with the valid values of another one
	public boolean mergeData(GDASData inData){
		
		// Walks this object's sample numbers and turns each into a time. It copies every component
		// the other dataset can supply, stored or derived, through the normal setters. Order
		// matters: setH after setHVar clears arrVarH, setZ re-derives the Z variation, and setD
		// after setDVar clears arrVarD. setI comes last because setH and setZ invalidate a stored
		// inclination. Components the other set cannot give leave this set's entries as they were.
		// A NullPointerException, such as from a null inData, returns false after whatever was
		// already copied.
		try{
		    byte[] inbytes;
		    
            for(int index=0; index<samples; index++){
                int hour = getHour(index);
                int min = getMinute(index);
                int sec = getSecond(index);
                if( inData.getHVar( hour, min, sec ) < MISSING_DATA ) setHVar( hour, min, sec, inData.getHVar( hour, min, sec ) );
				if( inData.getDVar( hour, min, sec ) < MISSING_DATA ) setDVar( hour, min, sec, inData.getDVar( hour, min, sec ) );
				if( inData.getZVar( hour, min, sec ) < MISSING_DATA ) setZVar( hour, min, sec, inData.getZVar( hour, min, sec ) );
				if( inData.getT   ( hour, min, sec ) < MISSING_DATA ) setT   ( hour, min, sec, inData.getT   ( hour, min, sec ) );
				if( inData.getH   ( hour, min, sec ) < MISSING_DATA ) setH   ( hour, min, sec, inData.getH   ( hour, min, sec ) );
				if( inData.getZ   ( hour, min, sec ) < MISSING_DATA ) setZ   ( hour, min, sec, inData.getZ   ( hour, min, sec ) );
				if( inData.getX   ( hour, min, sec ) < MISSING_DATA ) setX   ( hour, min, sec, inData.getX   ( hour, min, sec ) );
				if( inData.getY   ( hour, min, sec ) < MISSING_DATA ) setY   ( hour, min, sec, inData.getY   ( hour, min, sec ) );
				if( inData.getFppm( hour, min, sec ) < MISSING_DATA ) setFppm( hour, min, sec, inData.getFppm( hour, min, sec ) );
				if( inData.getFabs( hour, min, sec ) < MISSING_DATA ) setFabs( hour, min, sec, inData.getFabs( hour, min, sec ) );
				if( inData.getD   ( hour, min, sec ) < MISSING_DATA ) setD   ( hour, min, sec, inData.getD   ( hour, min, sec ) );
				if( inData.getI   ( hour, min, sec ) < MISSING_DATA ) setI   ( hour, min, sec, inData.getI   ( hour, min, sec ) );
				// Signal-to-noise is copied as the first byte of the one-letter string unless the
				// other set reports "x".
				if( !inData.getSignalToNoise(hour,min,sec).matches("x") )  {
				    inbytes = inData.getSignalToNoise(hour,min,sec).getBytes();
				    setSignalToNoise( hour, min, sec, inbytes[0] );
                }
				
            }
            return true;
		} catch(NullPointerException npe){
			return false;
		}
	}
	
	// Output in different formats
	// ----------------------------
	public String getOutputFileName(int format){
		// The logger must be non-null. The IAGA-2002 class is built with 1440 or 86400 samples per
		// day to tell its minute and second forms apart, and an unknown format falls back to a
		// fixed name.
		String logName = this.logger.getLoggerName();
		
		if(format==GDASSettings.FLARE_BIN_FORMAT)
			return new GDASFlareBinData().getOutputFileName(logName,this);
		else if(format==GDASSettings.FLARE_ASC_FORMAT)
			return new GDASFlareASCIIData().getOutputFileName(logName,this);
		else if(format==GDASSettings.FVIEW_ASC_FORMAT)
			return new GDASFviewASCIIData().getOutputFileName(logName,this);
		else if(format==GDASSettings.IMFV1_22_FORMAT)
			return new GDASIMFV1_22Data().getOutputFileName(logName,this);
		else if(format==GDASSettings.IAGA_2002_60S_FORMAT)
			return new GDASIAGA_2002Data(1440).getOutputFileName(logName,this);
		else if(format==GDASSettings.IAGA_2002_1S_FORMAT)
			return new GDASIAGA_2002Data(86400).getOutputFileName(logName,this);
		else if(format==GDASSettings.IIFR_15S_FORMAT)
			return new GDASIIFR15SecData().getOutputFileName(logName,this);
		else if(format==GDASSettings.INDIGO_1MIN_FORMAT ||
				format==GDASSettings.INDIGO_5SEC_FORMAT)
			return new INDIGOUSBData().getOutputFileName(logName,this);
		else if(format==GDASSettings.FVIEW_ASC_FORMAT_2)
			return new GDASFviewASCIIData2().getOutputFileName(logName,this);
		else if(format==GDASSettings.IAFV2_10_FORMAT)
			return new GDASIAFV2_10Data().getOutputFileName(logName,this);
		
		else return "GDASView.dat";
	}
	
	// File Reading
	// ----------------------------
	
	// Read data from file in the given format
    public boolean readData(File GDASFile, int format ){

    	// Each reader fills this object through its setters and returns its own success flag;
    	// unknown codes give false. The IAF reader is asked for day 1 here, and the three-argument
    	// overload chooses another day.
    	if(format==GDASSettings.FLARE_BIN_FORMAT){
    		GDASFlareBinData flareBinFormat = new GDASFlareBinData();
        	return flareBinFormat.readData(GDASFile,this);
    	} else if(format==GDASSettings.FLARE_ASC_FORMAT){
    		GDASFlareASCIIData flareAscFormat = new GDASFlareASCIIData();
    		return flareAscFormat.readData(GDASFile,this);
    	} else if(format==GDASSettings.FVIEW_ASC_FORMAT){
			GDASFviewASCIIData fviewASCFormat = new GDASFviewASCIIData();
			return fviewASCFormat.readData(GDASFile,this);
    	} else if(format==GDASSettings.IMFV1_22_FORMAT){
			GDASIMFV1_22Data imfv1_22Format = new GDASIMFV1_22Data();
			return imfv1_22Format.readData(GDASFile,this);
    	} else if(format==GDASSettings.IAGA_2002_60S_FORMAT){
			GDASIAGA_2002Data iaga_2002Format = new GDASIAGA_2002Data(1440);
			return iaga_2002Format.readData(GDASFile,this);
    	} else if(format==GDASSettings.IAGA_2002_1S_FORMAT){
			GDASIAGA_2002Data iaga_2002Format = new GDASIAGA_2002Data(86400);
			return iaga_2002Format.readData(GDASFile,this);
    	} else if(format==GDASSettings.IIFR_15S_FORMAT){
			GDASIIFR15SecData iifr15SecFormat = new GDASIIFR15SecData();
			return iifr15SecFormat.readData(GDASFile,this);
    	}else if(format==GDASSettings.INDIGO_1MIN_FORMAT ||
		         format==GDASSettings.INDIGO_5SEC_FORMAT){
    		INDIGOUSBData indigo5SecondFormat = new INDIGOUSBData();
			return indigo5SecondFormat.readData(GDASFile,this);
		}else if(format==GDASSettings.FVIEW_ASC_FORMAT_2){
			GDASFviewASCIIData2 fviewASCFormat2 = new GDASFviewASCIIData2();
			return fviewASCFormat2.readData(GDASFile,this);
		}else if(format==GDASSettings.IAFV2_10_FORMAT){
			GDASIAFV2_10Data iafV2_10Format = new GDASIAFV2_10Data();
			return iafV2_10Format.readData(GDASFile,this, 1);
		}else {
    		return false;
    	} 
    	
    }// end readData
    
    // Read data from file in the given format, IAF files read the given day
    public boolean readData(File GDASFile, int format, int day ){

    	// Only the IAF reader takes a day; every other format ignores day and goes through the
    	// two-argument overload.
    	if(format==GDASSettings.IAFV2_10_FORMAT){
			GDASIAFV2_10Data iafV2_10Format = new GDASIAFV2_10Data();
			return iafV2_10Format.readData(GDASFile,this, day);
    	}
    	return readData(GDASFile,format);
    }// end readData
    
    /**
     * Marks the object changed and notifies observers in one call; notifyObservers clears the
     * changed flag again afterwards.
     */
    public void setChanged(){
    	super.setChanged();
    	this.notifyObservers();
    }
    
    // attempt to read data from a given string
    public boolean readData(String dataString, int format ){

    	// Same dispatch as the file version, but the format classes parse text already in memory;
    	// the IAF parser takes no day here.
    	if(format==GDASSettings.FLARE_BIN_FORMAT){
    		GDASFlareBinData flareBinFormat = new GDASFlareBinData();
       		return flareBinFormat.readData(dataString,this);
    	} else if(format==GDASSettings.FLARE_ASC_FORMAT){
    		GDASFlareASCIIData flareAscFormat = new GDASFlareASCIIData();
    		return flareAscFormat.readData(dataString,this);
    	} else if(format==GDASSettings.FVIEW_ASC_FORMAT){
			GDASFviewASCIIData fviewASCFormat = new GDASFviewASCIIData();
			return fviewASCFormat.readData(dataString,this);
    	} else if(format==GDASSettings.IMFV1_22_FORMAT){
			GDASIMFV1_22Data imfv1_22Format = new GDASIMFV1_22Data();
			return imfv1_22Format.readData(dataString,this);
    	} else if(format==GDASSettings.IAGA_2002_60S_FORMAT){

			GDASIAGA_2002Data iaga_2002Format = new GDASIAGA_2002Data(1440);
			return iaga_2002Format.readData(dataString,this);
    	} else if(format==GDASSettings.IAGA_2002_1S_FORMAT){
			GDASIAGA_2002Data iaga_2002Format = new GDASIAGA_2002Data(86400);
			return iaga_2002Format.readData(dataString,this);
    	} else if(format==GDASSettings.IIFR_15S_FORMAT){
			GDASIIFR15SecData iifr15SecFormat = new GDASIIFR15SecData();
			return iifr15SecFormat.readData(dataString,this);
    	}else if(format==GDASSettings.INDIGO_1MIN_FORMAT ||
		         format==GDASSettings.INDIGO_5SEC_FORMAT){
			INDIGOUSBData indigo5SecondFormat = new INDIGOUSBData();
			return indigo5SecondFormat.readData(dataString,this);
		}else if(format==GDASSettings.FVIEW_ASC_FORMAT_2){
			GDASFviewASCIIData2 fviewASCFormat2 = new GDASFviewASCIIData2();
			return fviewASCFormat2.readData(dataString,this);
		}else if(format==GDASSettings.IAFV2_10_FORMAT){
			GDASIAFV2_10Data iafV2_10Format = new GDASIAFV2_10Data();
			return iafV2_10Format.readData(dataString,this);
    	}else {
    		return false;
    	} 
    	
    }// end readData
    
    
	// Write to specified file path
    //-----------------------------------------
	public boolean writeData(File GDASFile, int format ){

    	// The parent directory is created when absent; a SecurityException from the check or the
    	// creation returns false before anything is written.
    	File GDASDir = GDASFile.getAbsoluteFile().getParentFile();
    	try{
    		if(GDASDir.exists()==false){
    			GDASDir.mkdirs();
    		}
    	}// end try
    	catch (SecurityException se){
    		return false;
    	}	
    	
    	// format is used as an array index, so it must lie within validOutputFormat, and a false
    	// entry stops the write. Codes with no branch below, including both INDIGO formats, end in
    	// false.
    	if(GDASSettings.validOutputFormat[format]==false) return false;
    	
    	if(format==GDASSettings.FLARE_BIN_FORMAT){
    		GDASFlareBinData flareBinFormat = new GDASFlareBinData();
    		return flareBinFormat.writeData(GDASFile,this);
    	} else if(format==GDASSettings.FLARE_ASC_FORMAT){
    		GDASFlareASCIIData flareASCIIFormat = new GDASFlareASCIIData();
    		return flareASCIIFormat.writeData(GDASFile,this);
    	} else if(format==GDASSettings.FVIEW_ASC_FORMAT){
    		GDASFviewASCIIData fviewASCIIFormat = new GDASFviewASCIIData();
    		return fviewASCIIFormat.writeData(GDASFile,this);    		
    	} else if(format==GDASSettings.IMFV1_22_FORMAT){
    		GDASIMFV1_22Data imfV1_22Format = new GDASIMFV1_22Data();
    		return imfV1_22Format.writeData(GDASFile,this);
    	} else if(format==GDASSettings.IAGA_2002_60S_FORMAT){
			GDASIAGA_2002Data iaga_2002Format = new GDASIAGA_2002Data(1440);
			return iaga_2002Format.writeData(GDASFile,this);
		} else if(format==GDASSettings.IAGA_2002_1S_FORMAT){
			GDASIAGA_2002Data iaga_2002Format = new GDASIAGA_2002Data(86400);
			return iaga_2002Format.writeData(GDASFile,this);
		} else if(format==GDASSettings.IIFR_15S_FORMAT){
			GDASIIFR15SecData iifr15SecFormat = new GDASIIFR15SecData();
			return iifr15SecFormat.writeData(GDASFile,this);
		}else if(format==GDASSettings.FVIEW_ASC_FORMAT_2){
			GDASFviewASCIIData2 fviewASCIIFormat2 = new GDASFviewASCIIData2();
			return fviewASCIIFormat2.writeData(GDASFile,this);
		}else if(format==GDASSettings.IAFV2_10_FORMAT){
			GDASIAFV2_10Data iafV2_10Format = new GDASIAFV2_10Data();
			return iafV2_10Format.writeData(GDASFile,this);
		}else{
    		return false;
    	} 
	}// end writeData
	
	// return string with gdas data formated for output
	public String writeData(int format ){

    	// Returns the whole formatted day as text instead of writing a file, or an empty string
    	// for a disabled or unhandled format.
    	if(GDASSettings.validOutputFormat[format]==false) return "";
    	
    	if(format==GDASSettings.FLARE_BIN_FORMAT){
    		GDASFlareBinData flareBinFormat = new GDASFlareBinData();
    		return flareBinFormat.writeData(this);
    	} else if(format==GDASSettings.FLARE_ASC_FORMAT){
    		GDASFlareASCIIData flareASCIIFormat = new GDASFlareASCIIData();
    		return flareASCIIFormat.writeData(this);
    	} else if(format==GDASSettings.FVIEW_ASC_FORMAT){
    		GDASFviewASCIIData fviewASCIIFormat = new GDASFviewASCIIData();
    		return fviewASCIIFormat.writeData(this);    		
    	} else if(format==GDASSettings.IMFV1_22_FORMAT){
    		GDASIMFV1_22Data imfV1_22Format = new GDASIMFV1_22Data();
    		return imfV1_22Format.writeData(this);
    	} else if(format==GDASSettings.IAGA_2002_60S_FORMAT){
			GDASIAGA_2002Data iaga_2002Format = new GDASIAGA_2002Data(1440);
			return iaga_2002Format.writeData(this);
		} else if(format==GDASSettings.IAGA_2002_1S_FORMAT){
			GDASIAGA_2002Data iaga_2002Format = new GDASIAGA_2002Data(86400);
			return iaga_2002Format.writeData(this);
		} else if(format==GDASSettings.IIFR_15S_FORMAT){
			GDASIIFR15SecData iifr15SecFormat = new GDASIIFR15SecData();
			return iifr15SecFormat.writeData(this);
		}else if(format==GDASSettings.FVIEW_ASC_FORMAT_2){
			GDASFviewASCIIData2 fviewASCIIFormat2 = new GDASFviewASCIIData2();
			return fviewASCIIFormat2.writeData(this);
		}else if(format==GDASSettings.IAFV2_10_FORMAT){
			GDASIAFV2_10Data iafV2_10Format = new GDASIAFV2_10Data();
			return iafV2_10Format.writeData(this);
		}else{
    		return "";
    	} 
	}// end writeData
	
	// return the header of the given output format
	public String getHeader( int format ){

    	// Each header comes from a freshly built format object and does not depend on this
    	// dataset's values.
    	if(GDASSettings.validOutputFormat[format]==false) return "";
    	
    	if(format==GDASSettings.FLARE_BIN_FORMAT){
    		GDASFlareBinData flareBinFormat = new GDASFlareBinData();
    		return flareBinFormat.getHeader();
    	} else if(format==GDASSettings.FLARE_ASC_FORMAT){
    		GDASFlareASCIIData flareASCIIFormat = new GDASFlareASCIIData();
    		return flareASCIIFormat.getHeader();
    	} else if(format==GDASSettings.FVIEW_ASC_FORMAT){
    		GDASFviewASCIIData fviewASCIIFormat = new GDASFviewASCIIData();
    		return fviewASCIIFormat.getHeader();
    	} else if(format==GDASSettings.IMFV1_22_FORMAT){
    		GDASIMFV1_22Data imfV1_22Format = new GDASIMFV1_22Data();
    		return imfV1_22Format.getHeader();
    	} else if(format==GDASSettings.IAGA_2002_60S_FORMAT){
			GDASIAGA_2002Data iaga_2002Format = new GDASIAGA_2002Data(1440);
			return iaga_2002Format.getHeader();
		} else if(format==GDASSettings.IAGA_2002_1S_FORMAT){
			GDASIAGA_2002Data iaga_2002Format = new GDASIAGA_2002Data(86400);
			return iaga_2002Format.getHeader();
		} else if(format==GDASSettings.IIFR_15S_FORMAT){
			GDASIIFR15SecData iifr15SecFormat = new GDASIIFR15SecData();
			return iifr15SecFormat.getHeader();
		}else if(format==GDASSettings.FVIEW_ASC_FORMAT_2){
			GDASFviewASCIIData2 fviewASCIIFormat2 = new GDASFviewASCIIData2();
			return fviewASCIIFormat2.getHeader();
		}else if(format==GDASSettings.IAFV2_10_FORMAT){
			GDASIAFV2_10Data iafV2_10Format = new GDASIAFV2_10Data();
			return iafV2_10Format.getHeader();
		}else{
    		return "";
    	} 
	}// end getHeader
	
	// Data Cleaning functions
	// ----------------------------
	
	private void initialise(){
		// Arrays are always sized for one-second data whatever samples is, so a later change of
		// rate needs no reallocation; coarser rates just use every n-th slot.
		arrVarH   = new int[MAX_SAMPLES];
		arrVarD   = new int[MAX_SAMPLES];
		arrVarZ   = new int[MAX_SAMPLES];
		arrH       = new int[MAX_SAMPLES];
		arrZ       = new int[MAX_SAMPLES];
		arrT       = new int[MAX_SAMPLES];
		arrX       = new int[MAX_SAMPLES];
		arrY       = new int[MAX_SAMPLES];
		arrFppm    = new int[MAX_SAMPLES];
		arrFabs    = new int[MAX_SAMPLES];
		arrD       = new Angle[MAX_SAMPLES];
		arrI       = new Angle[MAX_SAMPLES];
		// populate with Angle objects. otherwise getD/and setD may fail
		for(int i=0; i<arrD.length; i++) arrD[i] = new Angle();
		for(int i=0; i<arrI.length; i++) arrI[i] = new Angle();
		arrStoN    = new byte[MAX_SAMPLES];
		kIndex     = new int[8];
		
		// This default lasts only if the logger's record format maps to an out-of-range count,
		// since flagAllData below calls setSamplesPerDay.
		samples = 24*60; // assume 1 min data by default
		
		scaleOnInput = false;
		data_type = DATA_TYPE_DEFAULT;
		
		// Fills every slot with its empty marker and dereferences logger, so log must not be null.
		flagAllData();
	}
	
	/**
	 * Resets the whole day to empty: INTFLAG in the int arrays and kIndex, invalid Angles and 'x'
	 * signal-to-noise. It then reloads samples from the logger's current record format through
	 * GDASSettings.formatSamplesPerDay, which also picks up a logger changed since construction.
	 */
	public void flagAllData(){
		
		for(int i=0; i<arrVarH.length; i++) arrVarH[i] = INTFLAG;
		for(int i=0; i<arrVarD.length; i++) arrVarD[i] = INTFLAG;
		for(int i=0; i<arrVarZ.length; i++) arrVarZ[i] = INTFLAG;
		for(int i=0; i<arrT.length; i++) arrT[i] = INTFLAG;
		for(int i=0; i<arrH.length; i++) arrH[i] = INTFLAG;
		for(int i=0; i<arrZ.length; i++) arrZ[i] = INTFLAG;
		for(int i=0; i<arrZ.length; i++) arrX[i] = INTFLAG;
		for(int i=0; i<arrZ.length; i++) arrY[i] = INTFLAG;
		for(int i=0; i<arrFppm.length; i++) arrFppm[i] = INTFLAG;
		for(int i=0; i<arrFabs.length; i++) arrFabs[i] = INTFLAG;
		for(int i=0; i<arrD.length; i++) arrD[i].flagAll();
		for(int i=0; i<arrI.length; i++) arrI[i].flagAll();
		for(int i=0; i<arrStoN.length; i++) arrStoN[i] = 'x'; // not measured
		for(int i=0; i<kIndex.length; i++) kIndex[i] = INTFLAG;
		
		setSamplesPerDay(GDASSettings.formatSamplesPerDay[logger.getRecordFormat()]);
	}
	
	/**
	 * Falls back on calcHFromHvar only when both variations and a valid H baseline exist; the D
	 * variation is needed because the two variations are combined as perpendicular parts.
	 */
	public float getH(int hour, int minute, int sec){
		float returnValue;
		int index = getIndex(hour, minute, sec);
		if(index<0) return MISSING_DATA;
		if(    arrH[index]!=INTFLAG)
			returnValue=arrH[index]/10.0f;
		else if(arrVarH[index]!=INTFLAG && arrVarD[index]!=INTFLAG && logger.isHBaselineValid()){
			returnValue = (float)calcHFromHvar(arrVarH[index]/10.0,arrVarD[index]/10.0,logger.getHBaseline());
		} else returnValue=MISSING_DATA;
		return returnValue;
	}
	
	/**
	 * Prefers the stored variation; otherwise it inverts calcHFromHvar as sqrt(H^2 - dVar^2) minus
	 * the H baseline. dVar comes from the stored D variation or, failing that, from absolute D and
	 * the declination baseline through calcDVarFromD. Example: H 17050.0117 and dVar 20 give
	 * 17050, so with baseline 17000 the result is 50.
	 */
	public float getHVar(int hour, int minute, int sec){
		float returnValue;
		double dAbs,dVar,h;
		int index = getIndex(hour, minute, sec);
		if(index<0) return MISSING_DATA;
		if(     arrVarH[index]!=INTFLAG)
			returnValue=arrVarH[index]/10.0f;
		else if(arrH[index]!=INTFLAG  && arrVarD[index]!=INTFLAG && logger.isHBaselineValid() ){
			dVar = arrVarD[index]/10.0;
			h = arrH[index]/10.0;
			returnValue = (float)Math.sqrt( Math.pow(h,2.0) - Math.pow(dVar,2.0)) - logger.getHBaseline();
		} else if(   arrH[index]!=INTFLAG && arrD[index].isValid() && logger.isHBaselineValid() && 
				  logger.getDeclinationBaseline().isValid() ){
			dAbs = arrD[index].getDecimalDegrees();
			dVar = calcDVarFromD(arrH[index]/10.0,dAbs,logger.getDeclinationBaseline().getDecimalDegrees() );
			h = arrH[index]/10.0;
			returnValue = (float)Math.sqrt( Math.pow(h,2.0)-Math.pow(dVar,2.0)) - logger.getHBaseline(); 
		} else returnValue=MISSING_DATA;
		return returnValue;
	}
	
	// calculate H from variation values
	public static double calcHFromHvar(double hVar, double dVar, double hBaseline){
		double hAbs,h;
		if(hVar<MISSING_DATA && dVar<MISSING_DATA){
			if( hBaseline<MISSING_DATA ){
				h = hBaseline + hVar;
				hAbs = Math.sqrt(Math.pow(h,2.0) + Math.pow(dVar,2.0));
			} else return MISSING_DATA;
		} else return MISSING_DATA;
		return hAbs; 
	}
	
	// set off - absolute - field H (nT)
	public boolean setH(int hour, int minute, int sec, float value){
		// H, the H variation and the inclination are all cleared before the range test, so an
		// out-of-range value deletes the sample. Storing absolute H drops any stored variation,
		// which getHVar derives afterwards when its inputs allow.
		int index = getIndex(hour, minute, sec);
		if(index<0) return false;
		
		arrH[index] = INTFLAG;
		arrVarH[index] = INTFLAG;
		arrI[index].setInvalid();
		
		if(value <= -MISSING_DATA || value >= MISSING_DATA) return false;
		if(scaleOnInput)
			arrH[index] = ConvertFloatToInt( (value-hOffset) * hScale );
		else
			arrH[index] = ConvertFloatToInt( value );
		
		return true;
	}
	
	// set deviation value H (nT)
	public boolean setHVar(int hour, int minute, int sec, float value){
		// Mirror of setH: the same three entries are cleared, and the variation is stored with the
		// H offset and scale applied when scaling is on.
		int index = getIndex(hour, minute, sec);
		if(index<0) return false;
		
		arrH[index] = INTFLAG;
		arrVarH[index] = INTFLAG;
		arrI[index].setInvalid();
		
		if(value <= -MISSING_DATA || value >= MISSING_DATA) return false;
		if(scaleOnInput)
			arrVarH[index] = ConvertFloatToInt( (value-hOffset) * hScale );
		else
			arrVarH[index] = ConvertFloatToInt( value );
		
		return true;
	}
	
	/**
	 * Tries stored D first. Next it uses the D variation with stored absolute H: arrVarD is in
	 * tenths, so dividing by h*10 keeps the same ratio as dVar/H. For example, 200 tenths over H
	 * 17050 is asin(0.001173), about 0.0672 degrees, which is then added to the declination
	 * baseline. Last, it tries calcDFromDvar with both variations and both baselines.
	 */
	public float getD(int hour, int minute, int sec){
		
		float returnValue;
		double h,d;
		
		int index = getIndex(hour, minute, sec);
		if(index<0) return MISSING_DATA;
		
		if( arrD[index].isValid() ) 
			returnValue = (float) arrD[index].getDecimalDegrees();
		else if( arrVarD[index]!=INTFLAG && logger.getDeclinationBaseline().isValid() &&
				 arrH[index]!=INTFLAG ){
			h = arrH[index]/10.0;
			d = Math.toDegrees( Math.asin( arrVarD[index]/(h*10.0) ) );
			d = d + logger.getDeclinationBaseline().getDecimalDegrees();
			returnValue = (float)d;
		} else if( arrVarD[index]!=INTFLAG && arrVarH[index]!=INTFLAG && 
				   logger.getDeclinationBaseline().isValid() && logger.isHBaselineValid() ){
			
			returnValue = (float)calcDFromDvar( arrVarH[index]/10.0, arrVarD[index]/10.0, 
					                            logger.getHBaseline(), logger.getDeclinationBaseline().getDecimalDegrees() );
			
		} else return MISSING_DATA;
	
		return returnValue;
	}	
	
	/**
	 * Rebuilds absolute H from the variations first, then takes the angle whose sine is dVar over
	 * that H and adds the D baseline. The return passes through a float cast, so it has only float
	 * precision though declared double.
	 */
	public static double calcDFromDvar(double hVar, double dVar, double hBaseline, double dBaseline){
		double d,h;
		
		if( hVar<MISSING_DATA && dVar<MISSING_DATA ){
			if( hBaseline<MISSING_DATA && dBaseline<MISSING_DATA ){
				h = calcHFromHvar(hVar,dVar,hBaseline);
				d = Math.toDegrees( Math.asin( dVar/h ) );
				d = d + dBaseline;
			} else return MISSING_DATA;
		} else return MISSING_DATA;
		
		return (float)d;
	}
	
	/**
	 * Only stored arrH feeds the derived branch, so an H that is itself available only from
	 * variations does not lead to a D variation here.
	 */
	public float getDVar(int hour, int minute, int sec){
		double h,d;
		float returnValue;
		int index = getIndex(hour, minute, sec);
		if(index<0) return MISSING_DATA;
		
		if( arrVarD[index]!=INTFLAG ) 
			returnValue = arrVarD[index]/10.0f;
		else if( arrD[index].isValid() && arrH[index]!=INTFLAG &&
				 logger.getDeclinationBaseline().isValid() ){
			h = arrH[index]/10.0;
			d = arrD[index].getDecimalDegrees();
			
			returnValue = (float)calcDVarFromD(h, d, logger.getDeclinationBaseline().getDecimalDegrees() );
		}
		else returnValue=MISSING_DATA;
		
		return returnValue;
	}
	
	/**
	 * Inverse of the asin step in getD. With H 17050 and D 0.0672 degrees above the baseline,
	 * 17050 * sin(0.0672 deg) is about 20 nT. Any input at or above MISSING_DATA returns
	 * MISSING_DATA.
	 */
	public static double calcDVarFromD(double h, double d, double dBaseline){
		double dVar;
		
		if( h<MISSING_DATA && d<MISSING_DATA ){
			if( dBaseline<MISSING_DATA ){
				dVar = d - dBaseline;
				dVar = h * Math.sin( Math.toRadians(dVar));
			} else return MISSING_DATA;
		} else return MISSING_DATA;
		
		return dVar;
	}
	
	// Set  off - absolute - field D (degs)
	public boolean setD(int hour, int minute, int sec, float value){
		
		// Clears stored D and the D variation, then stores the angle, after (value - dOffset) *
		// dScale when scaling is on; unlike the H and Z setters it leaves a stored inclination in
		// place.
		int index = getIndex(hour, minute, sec);
		if(index<0) return false;
			
		arrD[index].setInvalid();
		arrVarD[index] = INTFLAG;
		
		if(value <= -MISSING_DATA || value >= MISSING_DATA) return false;
		if(scaleOnInput)
			arrD[index].setAngle((value-dOffset) * dScale);
		else
			arrD[index].setAngle(value);
		return true;
	}
	
	// Set deviation field D
	public boolean setDVar(int hour, int minute, int sec, float value){
		// Clears the same pair as setD, so any stored absolute D is lost and getD must derive it
		// afterwards from the variation.
		int index = getIndex(hour, minute, sec);
		if(index<0) return false;
		
		arrD[index].setInvalid();
		arrVarD[index] = INTFLAG;

		if(value <= -MISSING_DATA || value >= MISSING_DATA) return false;
		if(scaleOnInput)
			arrVarD[index] = ConvertFloatToInt( (value-dOffset) * dScale );
		else
			arrVarD[index] = ConvertFloatToInt( value );
		return true;
	}
	
	/**
	 * Stored inclination, else atan(Z/H) in degrees from getH and getZ, each possibly derived.
	 * Example: H 17000 and Z 45000 give atan(2.647), about 69.3 degrees.
	 */
	public float getI(int hour, int minute, int sec){
		float returnValue;
		double i,h,z;
		
		int index = getIndex(hour, minute, sec);
		if(index<0) return MISSING_DATA;
		
		if(arrI[index].isValid())
			returnValue = (float) arrI[index].getDecimalDegrees();
		else{
			h = getH(hour,minute,sec);
			z = getZ(hour,minute,sec);
			if( h<MISSING_DATA && z<MISSING_DATA ){
				i = Math.toDegrees( Math.atan( z/h ) );
			} else return MISSING_DATA;
			returnValue = (float)i;
		}
		
		return returnValue;
		
	}
	
	// Set I - field I (degs)
	public boolean setI(int hour, int minute, int sec, float value){
		
		// The angle is stored as given, with no scale or offset even when scaling is on; a later
		// setH, setHVar, setZ or setZVar for the same time invalidates it.
		int index = getIndex(hour, minute, sec);
		if(index<0) return false;
			
		arrI[index].setInvalid();
		
		if(value <= -MISSING_DATA || value >= MISSING_DATA) return false;
		
		arrI[index].setAngle(value);
		return true;
	}
	
	// X (nT), derived from H and D when not stored
	public float getX(int hour, int minute, int sec){
		
		float returnValue;
		double h,d,x;
		
		int index = getIndex(hour, minute, sec);
		if(index<0) return MISSING_DATA;
		
		// A stored X wins; otherwise X = H cos D from getH and getD. Example: H 17000 and D -2
		// degrees give 17000 * 0.99939, about 16989.6.
		if( arrX[index]!=INTFLAG )
			returnValue=arrX[index]/10.0f;
		else {
			h = getH(hour,minute,sec);
			d = getD(hour,minute,sec);
			if( h<MISSING_DATA && d<MISSING_DATA ){
				x = h * Math.cos( Math.toRadians( d ) );
			} else return MISSING_DATA;
			returnValue=(float)x;
		}
		return returnValue;
	}
	
	// set off - absolute - field X (nT)
	public boolean setX(int hour, int minute, int sec, float value){
		// Only X itself is cleared and set; H and D stay as they were, and no scaling is applied.
		int index = getIndex(hour, minute, sec);
		if(index<0) return false;
		
		arrX[index] = INTFLAG;
		
		if(value <= -MISSING_DATA || value >= MISSING_DATA) return false;
		
		arrX[index] = ConvertFloatToInt( value );
		return true;
	}
	
	// Y (nT), derived from H and D when not stored
	public float getY(int hour, int minute, int sec){
		
		float returnValue;
		double h,d,y;
		
		int index = getIndex(hour, minute, sec);
		if(index<0) return MISSING_DATA;
		
		// Y = H sin D when not stored, so its sign follows D: H 17000 and D -2 degrees give about
		// -593.3.
		if( arrY[index]!=INTFLAG )
			returnValue=arrY[index]/10.0f;
		else {
			h = getH(hour,minute,sec);
			d = getD(hour,minute,sec);
			if( h<MISSING_DATA && d<MISSING_DATA ){
				y = h * Math.sin( Math.toRadians( d ) );
			} else return MISSING_DATA;
			returnValue=(float)y;
		}
		return returnValue;
	}
	
	// set off - absolute - field Y (nT)
	public boolean setY(int hour, int minute, int sec, float value){
		// Like setX: unscaled, and no other component is changed.
		int index = getIndex(hour, minute, sec);
		if(index<0) return false;
		
		arrY[index] = INTFLAG;
		
		if(value <= -MISSING_DATA || value >= MISSING_DATA) return false;
		
		arrY[index] = ConvertFloatToInt( value );
		return true;
	}
	
	// absolute Z (nT), derived from the Z variation when not stored
	public float getZ(int hour, int minute, int sec){
		
		int index = getIndex(hour, minute, sec);
		if(index<0) return MISSING_DATA;
		
		// Example of the derived branch: Z baseline 45000 and variation -30 give 44970.
		if( arrZ[index]!=INTFLAG )
			return arrZ[index]/10.0f;
		else if( arrVarZ[index]!=INTFLAG  && logger.isZBaselineValid() ){
			return (float)calcZFromZvar(arrVarZ[index]/10.0,logger.getZBaseline());
		} else return MISSING_DATA;
	}
	
	// calculate Z from variation value
	public static double calcZFromZvar(double zVar, double zBaseline){
		
		double z;
		
		// Either input at or above MISSING_DATA yields MISSING_DATA rather than a huge sum.
		if( zVar<MISSING_DATA && zBaseline<MISSING_DATA ){
			z = zBaseline + zVar;
		} else return MISSING_DATA;
		
		return z; 
	}	
	
	// Z variation (nT), derived from absolute Z when not stored
	public float getZVar(int hour, int minute, int sec){
		int index = getIndex(hour, minute, sec);
		if(index<0) return MISSING_DATA;
		
		// The reverse of getZ: stored variation, else stored absolute Z minus the Z baseline.
		if( arrVarZ[index]!=INTFLAG )
			return arrVarZ[index]/10.0f;
		else if( arrZ[index]!=INTFLAG && logger.isZBaselineValid() )
			return (arrZ[index]/10.0f)-logger.getZBaseline();
		else return MISSING_DATA;
	}
	
	// set off - absolute - field Z (nT)
	public boolean setZ(int hour, int minute, int sec, float value){
		int index = getIndex(hour, minute, sec);
		if(index<0) return false;
		
		// Z, its variation and the inclination are cleared before the range test, so an
		// out-of-range value deletes the sample.
		arrZ[index] = INTFLAG;
		arrVarZ[index] = INTFLAG;
		arrI[index].setInvalid();
		
		if(value <= -MISSING_DATA || value >= MISSING_DATA) return false;
	
		if(scaleOnInput)
			arrZ[index] = ConvertFloatToInt( (value-zOffset) * zScale );
		else
			arrZ[index] = ConvertFloatToInt( value );
		
		// arrVarZ was just cleared, so getZVar computes Z minus the baseline instead of returning
		// the old variation. With no valid baseline it yields MISSING_DATA, which
		// ConvertFloatToInt turns back into INTFLAG. Both forms are then stored, and a later
		// baseline change does not touch them.
		arrVarZ[index] = ConvertFloatToInt( getZVar(hour,minute,sec) );
		return true;
	}
	
	// set deviation value Z (nT)
	public boolean setZVar(int hour, int minute, int sec, float value){
		int index = getIndex(hour, minute, sec);
		if(index<0) return false;
		
		arrZ[index] = INTFLAG;
		arrVarZ[index] = INTFLAG;
		arrI[index].setInvalid();
		
		if(value <= -MISSING_DATA || value >= MISSING_DATA) return false;
		
		if(scaleOnInput)
			arrVarZ[index] = ConvertFloatToInt( (value-zOffset) * zScale );
		else
			arrVarZ[index] = ConvertFloatToInt( value );
		
		// Same pairing in reverse: arrZ is empty at this point, so getZ derives baseline plus
		// variation and that result is stored too.
		arrZ[index] = ConvertFloatToInt( getZ(hour,minute,sec) );
		return true;
	}
	
	// temperature
	public float getT(int hour, int minute, int sec){
		
		float returnValue;
		
		int index = getIndex(hour, minute, sec);
		if(index<0) return MISSING_DATA;
		
		// Temperature has no derived form, so an empty slot goes straight to MISSING_DATA.
		if( arrT[index]==INTFLAG  )
			returnValue=MISSING_DATA;
		else
			returnValue=arrT[index]/10.0f;
		
		return returnValue;
	}
	
	public boolean setT(int hour, int minute, int sec, float value){
		
		int index = getIndex(hour, minute, sec);
		if(index<0) return false;
			
		// The slot is emptied first, so a rejected reading leaves no old value behind; the plus or
		// minus 999 limit is much narrower than MISSING_DATA.
		arrT[index] = INTFLAG;
		
		// check limits of temperature probe
		if(value <= -999 || value >= 999) return false;
		
		if(scaleOnInput)
			arrT[index] = ConvertFloatToInt( (value-tOffset) * tScale );
		else 
			arrT[index] = ConvertFloatToInt( value );
		return true;
	}
	
	// F at the magnetometer, derived from absolute F and the site difference when not stored
	public float getFppm(int hour, int minute, int sec){
		float returnValue;
		int index = getIndex(hour, minute, sec);
		if(index<0) return MISSING_DATA;
		
		// Stored Fppm, else stored absolute F minus the logger's site difference.
		if(   arrFppm[index]!=INTFLAG)
			returnValue = arrFppm[index]/10.0f;
		else if(arrFabs[index]!=INTFLAG  && logger.isSiteDifferenceValid() ){
			returnValue = arrFabs[index]/10.0f - logger.getSiteDifference();
		} else returnValue = MISSING_DATA;
		return returnValue;
	}
	
	public boolean setFppm(int hour, int minute, int sec, float value){
		int index = getIndex(hour, minute, sec);
		if(index<0) return false;
		
		// Both F forms are cleared and the new one is stored, scaled with fOffset and fScale when
		// enabled.
		arrFppm[index] = INTFLAG;
		arrFabs[index] = INTFLAG;
		
		if(value <= -MISSING_DATA || value >= MISSING_DATA) return false;
		
		if(scaleOnInput)
			arrFppm[index] = ConvertFloatToInt( (value-fOffset) * fScale );
		else
			arrFppm[index] = ConvertFloatToInt( value );
		
		// Absolute F is derived and stored too: 48000.0 with a site difference of 1.5 stores
		// 480000 and 480015. Without a valid site difference arrFabs stays INTFLAG.
		arrFabs[index] = ConvertFloatToInt( getFabs(hour,minute,sec) );
		return true;
	}
	
	// absolute F, derived from Fppm and the site difference when not stored
	public float getFabs(int hour, int minute, int sec){
		float returnValue;
		
		int index = getIndex(hour, minute, sec);
		if(index<0) return MISSING_DATA;
		
		// Stored absolute F, else Fppm plus the site difference.
		if(    arrFabs[index]!=INTFLAG)
			returnValue = arrFabs[index]/10.0f;
		else if(arrFppm[index]!=INTFLAG && logger.isSiteDifferenceValid() ){
			returnValue = arrFppm[index]/10.0f + logger.getSiteDifference();
		} else returnValue = MISSING_DATA;
		
		return returnValue;
	}
	
	public boolean setFabs(int hour, int minute, int sec, float value){
		int index = getIndex(hour, minute, sec);
		if(index<0) return false;
		
		// Mirror of setFppm with the same fOffset and fScale; clearing both first lets getFppm
		// derive from the new value rather than an old one.
		arrFabs[index] = INTFLAG;
		arrFppm[index] = INTFLAG;
		
		if(value <= -MISSING_DATA || value >= MISSING_DATA) return false;
		
		if(scaleOnInput)
			arrFabs[index] = ConvertFloatToInt( (value-fOffset) * fScale );
		else
			arrFabs[index] = ConvertFloatToInt( value );
		
		// arrFppm is empty here, so getFppm subtracts the site difference from the new absolute F.
		arrFppm[index] = ConvertFloatToInt( getFppm(hour,minute,sec) );
		return true;
	}
	
	/**
	 * Static form of the sum getFabs does inline, with MISSING_DATA checks on both inputs.
	 */
	public static double calcFAbsFromFppm(double fppm, double site_difference){
		double fabs;
		
		if(fppm<MISSING_DATA && site_difference<MISSING_DATA){
			fabs = fppm + site_difference;
		} else return MISSING_DATA;
		return fabs; 
	}	
	
	/**
	 * Compares absolute F with the vector magnitude from H and Z, each possibly derived. Example:
	 * H 17000 and Z 45000 give about 48104.05, so F 48105 gives a closing error near 0.95.
	 */
	public float getClosingError(int hour, int minute, int sec){
		
		int index = getIndex(hour, minute, sec);
		if(index<0) return MISSING_DATA;
		
		float h = getH(hour,minute,sec);
		float z = getZ(hour,minute,sec);
		float f = getFabs(hour,minute,sec);
		
		if( h<MISSING_DATA && z<MISSING_DATA && f<MISSING_DATA  )
			return (float)calcClosingError(h,z,f);
		else return MISSING_DATA;
	}
	
	/**
	 * F minus sqrt(H^2 + Z^2), so a positive result means the scalar F exceeds the vector
	 * magnitude; h and z pass through Float first and are rounded to float precision.
	 */
	public static double calcClosingError(double h, double z, double f){
		
		if(h<MISSING_DATA && z<MISSING_DATA && f<MISSING_DATA){
			Double fluxF = new Double(Math.sqrt(Math.pow(new Float(h).doubleValue(),2.0) + 
				                                Math.pow(new Float(z).doubleValue(),2.0))) ;
			return (f - fluxF);
		} else return MISSING_DATA; 
	}
	
	// signal to noise
	
	public String getSignalToNoise(int hour, int minute, int sec){
		// A time between samples also gives "x", which cannot be told apart from "not measured".
		int index = getIndex(hour, minute, sec);
		if(index<0) return "x";
		return new Character( (char) arrStoN[index] ).toString();
	}
	
	public boolean setSignalToNoise(int hour, int minute, int sec, byte sn){
		int index = getIndex(hour, minute, sec);
		if(index<0) return false;
		// Only the letters a, b, c, d and x are accepted; any other byte returns false and leaves
		// the slot as it was.
		byte[] validSN = new String("abcdx").getBytes();
		
		for(int i=0; i<validSN.length; i++) if(sn==validSN[i]){
			arrStoN[index] = sn;
			return true;
		}
		
		return false;
	}
	
	
	// float version
	public float getkIndex(int hour){
		// hour must start a three-hour block: 0, 3, ... 21 map to slots 0 to 7, so 15 is slot 5.
		// Any other hour, including 24 (slot 8) or a negative one, gives MISSING_DATA, as does an
		// empty slot.
		int index;
		if( hour%3 != 0 ) return MISSING_DATA;
		index = hour/3;
		if(index<0 || index>=kIndex.length) return MISSING_DATA;
		if(kIndex[index]==INTFLAG) return MISSING_DATA;
		else return kIndex[index];
	}
	
	public boolean setkIndex(int hour, float k){
		int index;
		// Same block mapping as getkIndex. A k at or above MISSING_DATA empties the slot and
		// counts as success. Other values must lie in 0..9 and are truncated, so 4.7 is stored as
		// 4.
		if(hour%3 != 0) return false;
		index = hour/3;
		if(index<0 || index>=kIndex.length) return false;
		
		if(k>=MISSING_DATA){
			kIndex[index] = INTFLAG;
			return true;
		} else if(k < 0 || k > 9) return false;
		
		kIndex[index] = (int)k;
		return true;
	}
	
	// accessors for type of data
	public int getDataType(){
		return data_type;
	}
	
	public boolean setDataType(int type){
		// The DATA_TYPE constants are contiguous from NONE to DEFINITIVE, so this range test
		// admits exactly those five codes.
		if(type>=GDASData.DATA_TYPE_NONE && type<=GDASData.DATA_TYPE_DEFINITIVE){
			data_type = type;
			return true;
		}
		else return false;
		
	}
	
	// General access to date/time and data
	// ----------------------------
	
	public int getHour(int index){
		
		if( samples <=0 || samples>MAX_SAMPLES ) return -1;
		if(index<0 || index>=samples) return -1;
		
		// Maps a sample number, not a second, to its hour: with 1440 samples there are 60 per
		// hour, so index 615 is hour 10. Fewer than 24 samples per day gives -1.
		int samplesPerHour = samples / 24;
		
		if(samplesPerHour>0){ // at least 1 sample per hour
			return index / samplesPerHour;
		} else{ // fewer than 1 sample per hour
			return -1;
		}
		
	}
	
	public int getMinute(int index){
		if( samples <=0 || samples>MAX_SAMPLES ) return -1;
		if(index<0 || index>=samples) return -1;
		
		// With at least one sample a minute, this divides by samples per minute: 17280 samples
		// give 12, so index 7385 is minute 615 % 60 = 15. Coarser data multiply by minutes per
		// sample instead: with 96 samples, index 5 is 75 % 60 = 15.
		int samplesPerMinute = samples / (24*60);

		if(samplesPerMinute>0){ // at least 1 sample per min
			return (index / samplesPerMinute) % 60;
		}
		else{ // fewer than 1 sample per min

			int minutesPerSample = 24*60 / samples;
			return (index * minutesPerSample) % 60;
		}
	}
	
	public int getSecond(int index){
		if( samples <=0 || samples>MAX_SAMPLES ) return -1;
		if(index<0 || index>=samples) return -1;
		
		// Only 86400 samples gives a whole sample per second; every coarser rate goes through
		// seconds per sample. For 17280 samples (5 seconds apart), index 7385 gives 36925 % 60 =
		// 25, which with the hour and minute above is 10:15:25.
		int samplesPerSecond = samples / (MAX_SAMPLES);

		if(samplesPerSecond>0){ // at least 1 sample per sec
			return (index / samplesPerSecond) % 60;
		}
		else{ // fewer than 1 sample per sec

			int secondsPerSample = MAX_SAMPLES / samples;
			return (index * secondsPerSample) % 60;
		}
	}
	
	public int getDay(){
		return date.getDateDay();
	}
	
	public int getMonth(){
		return date.getDateMonth();
	}
	
	public int getYear(){
		// A valid date overrides the separately held year and is written back through setYear;
		// otherwise the year from construction or setYear is returned.
		if( date.isDateValid() ) setYear( date.getDateYear() );
		return year;
	}
	
	public void setYear(int yr){
		// year is updated even when the date is invalid, so getYear still has something to return.
		year = yr;
		// keep a valid date in step with the year
		if( date.isDateValid() ) date.setDate( date.getDateDay(), date.getDateMonth(), year );
	}
	
	public DateTime getDate(){
		return date;
	}
	
	public boolean setDate(int day, int month, int yr){

		// setYear runs first so the held year matches. If the old date was valid it is briefly
		// rewritten with the new year before the full date replaces it, and the return is the new
		// date's validity.
		setYear(yr);
		
		date.setDate(day, month, yr);
		
		if(date.isDateValid()) return true;
		else return false;
	}
	
	// Is real data at specified point
	public boolean isValid(int hour, int minute, int sec){
		// only checks that the date is valid
		return date.isDateValid();
	}
	
	/**
	 * Switches scaling on for all later H, D, Z, T and F setter calls, and nothing here switches
	 * it off. Each value becomes (value - offset) * scale, so an H offset of 100 and a scale of 2
	 * turn 150 into 100. X, Y, I, signal-to-noise and K are never scaled, and values already
	 * stored are not changed.
	 */
	public void setScaleValues(float h_Scale, float h_Offset,
			                  float d_Scale, float d_Offset,
	                          float z_Scale, float z_Offset,
	                          float t_Scale, float t_Offset,
	                          float f_Scale, float f_Offset){
		scaleOnInput= true;
		hScale = h_Scale; hOffset = h_Offset;
		dScale = d_Scale; dOffset = d_Offset;
		zScale = z_Scale; zOffset = z_Offset;
		tScale = t_Scale; tOffset = t_Offset;
		fScale = f_Scale; fOffset = f_Offset;
	}
	
	// do validity checking elsewhere
	public int ConvertFloatToInt(float fval){
		// Values at or beyond plus or minus MISSING_DATA encode as INTFLAG, which the setters rely
		// on when storing a derived result that was missing.
		if(fval>=MISSING_DATA) return INTFLAG;
		if(fval<=-MISSING_DATA) return INTFLAG;
		// Rounds half away from zero to tenths: 12.34 becomes 12.39 and then 123, and -12.36
		// becomes -12.41 and then -124, since the int cast truncates toward zero.
		if(fval < 0) fval = fval + (float)-0.05;
		else fval = fval + (float)0.05;
		return (int)(fval*10);
	}
	// Additional methods
	// ----------------------------
	
	// Static function to determine supported file format from extension
	// if extension doesn't match any format return -1
	public static int getFileFormat(File GDASFile, GDASSettings settings){
		int n,index;
		String logName,filename,extension;
		
		// Uses the text after the last dot, lowercased and trimmed. A name with no dot returns -1
		// at once, so the IMF and logger checks below only ever see names that have one.
		filename = GDASFile.getName();
		index = filename.lastIndexOf('.');
		if(index==-1) return -1;
		extension = filename.substring(index+1).toLowerCase().trim();
		
		// The first format whose extension matches wins. The FLARE binary and IAF formats also
		// need a month readable from the name; when that fails the loop goes on, so a later format
		// sharing the extension can still match.
		for(n=0; n < GDASSettings.fileFormats; n++){
			if( extension.equals( GDASSettings.fileExtension[n] ) ){
				// if matching extension to GDasBin must have also date embedded
				if(n==GDASSettings.FLARE_BIN_FORMAT){
					if( getMonthFromFilename(GDASFile,GDASSettings.FLARE_BIN_FORMAT) > 0 )
						return GDASSettings.FLARE_BIN_FORMAT;
				}
				else if(n==GDASSettings.IAFV2_10_FORMAT){
					if( getMonthFromFilename(GDASFile,GDASSettings.IAFV2_10_FORMAT) > 0 )
						return GDASSettings.IAFV2_10_FORMAT;
				}
					
				else
					return n;
				
			}
		}
		// IMF is special as doesn't have an extension
		// need to check name contains date before counting as IMF file
		if( getYearFromFilename(GDASFile,GDASSettings.IMFV1_22_FORMAT ) > 0 &&
			getMonthFromFilename(GDASFile,GDASSettings.IMFV1_22_FORMAT) > 0 && 
			getDayFromFilename(GDASFile,GDASSettings.IMFV1_22_FORMAT) > 0){
			return GDASSettings.IMFV1_22_FORMAT;
		}
		
		// FVIEW is same as extension of logger
		for(n=0; n<settings.gdasLoggers.getNumber(); n++){
			logName = settings.gdasLoggers.getLogger(n).getLoggerName();
			// Only logger names containing '_' take part. The part before it is compared,
			// case-sensitively, with the lowercased extension.
			index = logName.indexOf('_');
			if(index>=0){
				if(extension.equals( logName.substring(0,index)))
					return GDASSettings.FVIEW_ASC_FORMAT_2;
			}
		}
		
		// if no file type recognised return unknown format
		return -1;
	}
	
	// IAGA-2002 names may carry a data type before min/sec (e.g. esk20230415pmin.min): dropped here
	private static String getDateName(File GDASFile, int format){
		// Removing the letter and min or sec leaves the date digits directly before the dot, where
		// the fixed end offsets in the date helpers expect them.
		if(format==GDASSettings.IAGA_2002_60S_FORMAT || format==GDASSettings.IAGA_2002_1S_FORMAT)
			return GDASFile.getName().replaceFirst("[vpqd](min|sec)\\.", ".");
		return GDASFile.getName();
	}

	public static int getYearFromFilename(File GDASFile, int format){
		int yr;
		// -1 is the unknown-format result of getFileFormat, so it passes straight through.
		if(format==-1){
			yr = -1;
			
		}else{
			// extract year from filename
			String filename = getDateName(GDASFile, format);
			try{
				// Most formats read the two year digits of a yymmdd block followed by a
				// four-character extension. IAGA-2002 reads four digits in the same place, INDIGO
				// 5-second reads four digits with a separator before month and day, IMF reads
				// characters 5 and 6 from the start, and IAF reads two digits before a
				// three-letter month. Any parse or substring failure is printed and gives -1.
				if(format==GDASSettings.FLARE_BIN_FORMAT){
					yr = Integer.parseInt( filename.substring( filename.length()-10, filename.length()-8 ));
				}else if(format==GDASSettings.FLARE_ASC_FORMAT){
					yr = Integer.parseInt( filename.substring( filename.length()-10, filename.length()-8 ));
				}else if(format==GDASSettings.FVIEW_ASC_FORMAT){
					yr = Integer.parseInt( filename.substring( filename.length()-10, filename.length()-8 ));
				} else if(format==GDASSettings.IMFV1_22_FORMAT){
					yr = Integer.parseInt( filename.substring( 5, 7 ));
				} else if(format==GDASSettings.IAGA_2002_60S_FORMAT){
					yr = Integer.parseInt( filename.substring( filename.length()-12, filename.length()-8 ));
				} else if(format==GDASSettings.IAGA_2002_1S_FORMAT){
					yr = Integer.parseInt( filename.substring( filename.length()-12, filename.length()-8 ));
				} else if(format==GDASSettings.IIFR_15S_FORMAT){
					yr = Integer.parseInt( filename.substring( filename.length()-10, filename.length()-8 ));
				}else if(format==GDASSettings.INDIGO_1MIN_FORMAT){
					yr = Integer.parseInt( filename.substring( filename.length()-10, filename.length()-8 ));
				}else if(format==GDASSettings.INDIGO_5SEC_FORMAT){
					yr = Integer.parseInt( filename.substring( filename.length()-14, filename.length()-10 ));
				}else if(format==GDASSettings.FVIEW_ASC_FORMAT_2){
					yr = Integer.parseInt( filename.substring( filename.length()-10, filename.length()-8 ));
				}else if(format==GDASSettings.IAFV2_10_FORMAT){
					yr = Integer.parseInt( filename.substring( filename.length()-9, filename.length()-7 ));
				} else {
					return -1;
				}
			} catch(Exception e){
				System.out.println(e.getMessage());
				return -1;
			}
		} // end else
		// two digit years: 50-99 are 19xx, the rest 20xx
		if(yr>=0 && yr<100){
			if(yr>=50 && yr<=99) yr = 1900 + yr;
			else yr = 2000 + yr;
		}
		return yr;
	}
	
	public static int getMonthFromFilename(File GDASFile, int format){
    	
		int month=-1;

    	// SimpleDateFormat built from a pattern alone uses the default locale, so the IMF and IAF
    	// three-letter month names are matched in that locale's language. The parsed date only
    	// serves to read the month back, adding one because Calendar months start at 0.
    	SimpleDateFormat dateFormat = new SimpleDateFormat("MMM");
		Date d = new Date();
        Calendar cal = Calendar.getInstance();
        if(format==-1){
        	month=-1;
        }else{
        	// extract month from filename
        	String filename = getDateName(GDASFile, format);
        	try{
        		// Numeric months are the two digits just before the day. Any exception, including
        		// a failed month-name parse, makes the result -1.
        		if(format==GDASSettings.FLARE_BIN_FORMAT){
        			month=Integer.parseInt( filename.substring( filename.length()-8, filename.length()-6 ));
        		}else if(format==GDASSettings.FLARE_ASC_FORMAT){
        			month=Integer.parseInt( filename.substring( filename.length()-8, filename.length()-6 ));
        		} else if(format==GDASSettings.FVIEW_ASC_FORMAT){
        			month=Integer.parseInt( filename.substring( filename.length()-8, filename.length()-6 ));
        		} else if(format==GDASSettings.IMFV1_22_FORMAT){
        			d = dateFormat.parse( filename.substring( 0, 3 ));
        			cal.setTime(d);
        			month = cal.get(Calendar.MONTH)+1;
        		} else if(format==GDASSettings.IAGA_2002_60S_FORMAT){
        			month=Integer.parseInt( filename.substring( filename.length()-8, filename.length()-6 ));
        		} else if(format==GDASSettings.IAGA_2002_1S_FORMAT){
        			month=Integer.parseInt( filename.substring( filename.length()-8, filename.length()-6 ));
        		} else if(format==GDASSettings.IIFR_15S_FORMAT){
        			month=Integer.parseInt( filename.substring( filename.length()-8, filename.length()-6 ));
        		}else if(format==GDASSettings.INDIGO_1MIN_FORMAT){
        			month=Integer.parseInt( filename.substring( filename.length()-8, filename.length()-6 ));
        		}else if(format==GDASSettings.INDIGO_5SEC_FORMAT){
        			month=Integer.parseInt( filename.substring( filename.length()-9, filename.length()-7 ));
        		}else if(format==GDASSettings.FVIEW_ASC_FORMAT_2){
        			month=Integer.parseInt( filename.substring( filename.length()-8, filename.length()-6 ));
        		}else if(format==GDASSettings.IAFV2_10_FORMAT){
        			d = dateFormat.parse( filename.substring( filename.length()-7, filename.length()-4 ));
        			cal.setTime(d);
        			month = cal.get(Calendar.MONTH)+1;
        		} else {
        			month = -1;
        		}
        		
        	} catch(Exception e){
        	month=-1;
        	} // end catch
        }
		
		return month;
	}
	
	// Static function to extract the day from the filename of a supported file format
	public static int getDayFromFilename(File GDASFile, int format){
    	
        int day;
        if(format==-1){
        	day=-1;
        	
        }else{

        	// extract day from filename
        	String filename = getDateName(GDASFile, format);
        	// The day is the two digits just before the four-character extension for most formats
        	// and characters 3 and 4 for IMF. It is always 1 for IAF, whose names carry no day.
        	try{
        		if(format==GDASSettings.FLARE_BIN_FORMAT){
        			day=Integer.parseInt( filename.substring( filename.length()-6, filename.length()-4 ));
        		}else if(format==GDASSettings.FLARE_ASC_FORMAT){
        			day=Integer.parseInt( filename.substring( filename.length()-6, filename.length()-4 ));
        		} else if(format==GDASSettings.FVIEW_ASC_FORMAT){
        			day=Integer.parseInt( filename.substring( filename.length()-6, filename.length()-4 ));
        		} else if(format==GDASSettings.IMFV1_22_FORMAT){
        			day=Integer.parseInt( filename.substring( 3, 5 ));
        		}else if(format==GDASSettings.IAGA_2002_60S_FORMAT){
        			day=Integer.parseInt( filename.substring( filename.length()-6, filename.length()-4 ));
        		}else if(format==GDASSettings.IAGA_2002_1S_FORMAT){
        			day=Integer.parseInt( filename.substring( filename.length()-6, filename.length()-4 ));
        		}else if(format==GDASSettings.IIFR_15S_FORMAT){
        			day=Integer.parseInt( filename.substring( filename.length()-6, filename.length()-4 ));
        		}else if(format==GDASSettings.INDIGO_1MIN_FORMAT ||
      					 format==GDASSettings.INDIGO_5SEC_FORMAT){
        			day=Integer.parseInt( filename.substring( filename.length()-6, filename.length()-4 ));
        		}else if(format==GDASSettings.FVIEW_ASC_FORMAT_2){
        			day=Integer.parseInt( filename.substring( filename.length()-6, filename.length()-4 ));
        		}else if(format==GDASSettings.IAFV2_10_FORMAT){
        			day=1;
        		} else {
        			day = -1;
        		}
        	} catch(NumberFormatException e){
        		day=-1;
        	} // end catch
        } // end else
		
		return day;
	}
	
	// Static function to determine what logger a supported file format relates to
	public static int getLoggerIndex(File GDASFile, GDASSettings settings){
		
		// Returns the first logger whose full name appears anywhere in the file name, or both of
		// whose halves around '_' appear. For IMF files the extension is instead compared,
		// ignoring case, with the code of the logger's observatory. -1 means no logger matched.
		int n, index;
		String filename = GDASFile.getName();
		for(n=0; n<settings.gdasLoggers.getNumber(); n++){
			String logName = settings.gdasLoggers.getLogger(n).getLoggerName();
			if( filename.indexOf(logName)>=0 ){
				return n;
			} else {
				index = logName.indexOf('_');
				if( index >= 0 ){
					String name1 = logName.substring(0,index);
					String name2 = logName.substring(index+1);;
					if( filename.indexOf(name1)>=0 && filename.indexOf(name2)>= 0 ){
						return n;
					}
				}
				
			}
			// getFileFormat is evaluated again for each logger, so every iteration repeats the
			// full extension and date checks.
			if( getFileFormat( GDASFile, settings)==GDASSettings.IMFV1_22_FORMAT ){
	    		int index1 = filename.lastIndexOf('.');
	    		if(index1==-1) return -1;
	    		String extension = filename.substring(index1+1).trim();
				int obsIndex = settings.gdasLoggers.getLogger(n).getObservatory();
				String obsCode = settings.gdasObservatories.getObservatory(obsIndex).getCode();
				if(extension.compareToIgnoreCase(obsCode)==0)
					return n; // found corresponding log
			}
		}
		return -1; // not found log
	}

	// Static functions to determine output filenames for various customised formats
	public static String getOutputFileName(int format, int dataType, int year, int month, int day, String logName){
		// Static counterpart of the instance method for callers that have only a date and a logger
		// name. dataType reaches only the IAGA-2002 names, and unknown formats give an empty
		// string rather than the instance method's fixed fallback.
		if(format==GDASSettings.FLARE_BIN_FORMAT){
			return GDASFlareBinData.getOutputFileName( logName, year, month, day );
		} else if(format==GDASSettings.FLARE_ASC_FORMAT){
			return GDASFlareASCIIData.getOutputFileName( logName, year, month, day );
		} else if(format==GDASSettings.FVIEW_ASC_FORMAT){
			return GDASFviewASCIIData.getOutputFileName( logName, year, month, day );				
		} else if(format==GDASSettings.IMFV1_22_FORMAT){
			return GDASIMFV1_22Data.getOutputFileName( logName, year, month, day );
		} else if(format==GDASSettings.IAGA_2002_60S_FORMAT){
			return GDASIAGA_2002Data.getOutputFileName(1440, dataType, logName, year, month, day );
		} else if(format==GDASSettings.IAGA_2002_1S_FORMAT){
			return GDASIAGA_2002Data.getOutputFileName(86400, dataType, logName, year, month, day );
		} else if(format==GDASSettings.IIFR_15S_FORMAT){
			return GDASIIFR15SecData.getOutputFileName( logName, year, month, day );
		} else if(format==GDASSettings.INDIGO_1MIN_FORMAT ||
				  format==GDASSettings.INDIGO_5SEC_FORMAT){
			return INDIGOUSBData.getOutputFileName( logName, year, month, day );
		} else if(format==GDASSettings.FVIEW_ASC_FORMAT_2){
			return GDASFviewASCIIData2.getOutputFileName( logName, year, month, day );				
		} else if(format==GDASSettings.IAFV2_10_FORMAT){
			return GDASIAFV2_10Data.getOutputFileName( logName, year, month, day );				
		}else
			return "";
	}
	
	public static String getOutputFileName(int format, int dataType, int year, int month, int day, GDASLogger logger){
		// Takes the logger object and passes on its name, so logger must be non-null.
		return getOutputFileName(format,dataType,year,month,day,logger.getLoggerName() );
	}
	
	// calls the more general getOutputFileName with the default data type
	public static String getOutputFileName(int format, int year, int month, int day, GDASLogger logger){
		return getOutputFileName(format,GDASData.DATA_TYPE_DEFAULT,year,month,day,logger);
	}
	
	/**
	 * Same as the overload above but for a bare logger name, with the default data type.
	 */
	public static String getOutputFileName(int format, int year, int month, int day, String logName){
		return getOutputFileName(format,GDASData.DATA_TYPE_DEFAULT,year,month,day,logName);
	}

	public float getClosingErrorCustomBL(int hour, int minute, int sec,
                                         float hBaseline, float zBaseline, float fBaseline) {

        float hVar,zVar,dVar,Fppm;

        // Only the date is checked here; availability of each component is tested below.
        if(!isValid(hour,minute,sec)) return MISSING_DATA;

        // test that total field and fppm exists
        hVar = getHVar(hour,minute,sec);
        zVar = getZVar(hour,minute,sec);
        dVar = getDVar(hour,minute,sec);
        Fppm = getFppm(hour, minute, sec);

        // A component counts as missing when its magnitude lies within 0.1 of MISSING_DATA; all
        // four, stored or derived, must be present.
        if( ( MISSING_DATA-Math.abs(hVar))<0.1) return MISSING_DATA;
        if( ( MISSING_DATA-Math.abs(zVar))<0.1) return MISSING_DATA;
        if( ( MISSING_DATA-Math.abs(dVar))<0.1) return MISSING_DATA;
        if( ( MISSING_DATA-Math.abs(Fppm))<0.1) return MISSING_DATA;

        // apply the given baselines
        double HAbsPow = Math.pow( (double)dVar, 2.0 );
        HAbsPow = HAbsPow + ( Math.pow( (double)hVar+ (double)hBaseline, 2.0 ) );
        double ZAbsPow = (double) zVar + (double) zBaseline;
        ZAbsPow = Math.pow( ZAbsPow, 2.0 );
        double FVectorAbs = Math.sqrt( HAbsPow + ZAbsPow );
        double FScalarAbs = (double) Fppm + (double) fBaseline;

        return (float) ( FVectorAbs - FScalarAbs );
    }

	/**
	 * Object.clone is shallow: the arrays, Angle objects, date, logger and observatory are shared,
	 * so setters on the copy also change the original's samples.
	 */
	public Object clone() {
        try { return super.clone(); }
        catch (CloneNotSupportedException e) {
        	e.printStackTrace();
        	return null; }
    }
} // end class GDASData
