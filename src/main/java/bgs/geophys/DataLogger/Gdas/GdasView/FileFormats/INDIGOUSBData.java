package bgs.geophys.DataLogger.Gdas.GdasView.FileFormats;

import bgs.geophys.DataLogger.Gdas.GdasView.Data.DateTime;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASData;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.NumberString;

import java.io.File;
import java.io.FileReader;
import java.text.DecimalFormat;
import java.util.StringTokenizer;

/**
 * Parses logger text output, one line at a time, into a GDASData object. Each line's layout is
 * recognised from its field count after splitting on spaces and colons.
 */
public class INDIGOUSBData
{
	private boolean valid = false;	// Remains false if file validation fails
	
	private GDASData GDASdata;

    /**
     * Readings at or above this value are not stored, but they still count as data received.
     */
    private float fFlag = 999999;

	private static final int BLANK_LINE				= 0;
	private static final int MARK_1_FORMAT			= 1;
	private static final int MARK_2_FORMAT			= 2;
	private static final int MARK_3_FORMAT			= 3;
	private static final int MARK_3_USB_FORMAT		= 4;
	private static final int MARK_3_USB_HEADER		= 5;
	private static final int MARK_3V0_USB_DATA		= 6;
	private static final int MARK_3V1_USB_DATA 		= 7;
 
   /**
	 * Default Constructor
	 */
	public INDIGOUSBData()
	{
		valid = false;
	}
	
	/**
	 * Clears the target data before reading, so a failed read still leaves it flagged. Returns
	 * false without parsing if any exception occurs while reading.
	 */
	public boolean readData(File GDASFile, GDASData data)
	{
		int		block_number = 0;
		int		block_size	 = 10000;
		char []	block		 = new char[block_size];
		
		int		inputChar;
		String	buffer		 = new String();
		
		GDASdata = data;
		
		// Clear all data prior to reading in the new data.
		GDASdata.flagAllData();
	        valid = true;		
		// Read the file into a single Java String
		try (FileReader	GDASStream = new FileReader(GDASFile))
		{
			do
			{
				// block_number stays 0, so every read fills the block from its start. Reading
				// stops at the first call that does not fill the whole block; -1 at end of file
				// appends nothing.
				inputChar = GDASStream.read(block, block_number*block_size, block_size);
				if (inputChar >= 0)
					buffer += new String(block).substring(0, inputChar);
			}
			while(inputChar == block_size);
		}
		catch (Exception e)
		{
			valid = false;
		}

		if (valid == false) return valid; 

		return readData(buffer, data);
	        
}

	/**
	 * Parses every line until one has an unrecognised field count or fails to parse. Returns true
	 * if any H, D, Z, T or ppm value was parsed before that point.
	 */
	public boolean readData(String dataString, GDASData data)
	{
		int numberstart;
		int	numberend    = 0;
		int	offset		 = 0;
		int	eol			 = 0;
		
		// 0x00015180 is 86400. Until an interval is measured, the data is set to one sample per
		// second.
		int secondsPerSample = 0x00015180;	// seconds per day in hex (later set to the minimum sampling interval)
		
		boolean header_received = false;
		boolean data_received   = false; 
		
		byte [] inbytes;		// Used for dealing directly with bytes
		
		GDASdata = data;
		data.setSamplesPerDay(secondsPerSample);
		
        DateTime lastSample = new DateTime();
        DateTime dateTime   = new DateTime();

		// Read through the input string one line at a time
		do
		{
			// Look for the next new line character
			try
			{
				for (eol = offset; eol < dataString.length(); eol++)
				{
					if ((dataString.charAt(eol) == '\n') || (dataString.charAt(eol) == '\r'))
						break;
				}
			}
			catch (IndexOutOfBoundsException iobe)
			{
				return data_received;
			}
			
			try
			{
				String	obsString	= "";			// Observatory
	        	String	dateString	= "";			// Date
	        	String	timeString	= "";			// Time
	        	String	hString		= "";			// H component
	        	String 	dString		= "";			// D component
	        	String	zString		= "";			// Z component
	        	String	tString		= "";			// Temperature
	        	String 	ppmString	= "";			// ppm
	        	String	gpsString	= "";			// GPS on (E) or off (D)
	        	String	snrString	= "";			// GPS signals to noise
	        	
	        	int 	dataFormat	= BLANK_LINE;
				
				// Extract the next line from the input
				String buffer = new String(dataString.substring(offset, eol) + " ");
				// Splitting on ':' as well as space turns "HH:MM:SS" into three tokens. This is
				// why the field counts below count time as three fields.
				StringTokenizer stringToken = new StringTokenizer(buffer, " :");
										
				int numberFields = stringToken.countTokens();

				// Blank line
				if (numberFields == 0 || numberFields == 1)
					dataFormat = BLANK_LINE;

				// Mark 3 V0 USB Data
				else if (numberFields == 9 && (header_received || buffer.indexOf(':') >= 0))
					dataFormat = MARK_3V0_USB_DATA;
				
				// Mark 1 B15 GDAS
				else if (numberFields == 9)
					dataFormat = MARK_1_FORMAT;
				
				// Mark 3 USB Header
				else if (numberFields == 6)
				{
					dataFormat = MARK_3_USB_HEADER;
	                		header_received = true;
				}
				
				// Mark 3 USB Data
				else if (numberFields == 12)
					dataFormat = MARK_3_USB_FORMAT;

				// Mark 3 V1 USB Data
				else if (numberFields == 11 && (header_received || buffer.indexOf(':') >= 0))
					dataFormat = MARK_3V1_USB_DATA;
				
				// Mark 3 UGM (Unsupported Features)
				else if (numberFields == 11)
					dataFormat = MARK_3_FORMAT;
				
				// Unknown line format so stop reading
				else
					return data_received;
				
				// Start a loop for gathering all of the data from the various
				// types of lines in the file
				for (int token = 0; token < numberFields; token++)
				{
					// Each token index consumes exactly one token, in order. Indices with no case
					// are always trailing fields, so skipping them does not shift the earlier
					// fields.
					switch (dataFormat)
					{
					// Handle the Mark 1 (B15) and Mark 2 (HHPPM/OHHPPM)
					case MARK_1_FORMAT:
					case MARK_2_FORMAT:
						switch(token)
						{
						// 0 - Observatory name
						case 0:
							obsString += stringToken.nextToken();
							break;
						// 1 - Local time, HH
						// 2 - Local time, MM
						// 3 - Local time, SS
						case 1:
						case 2:
						case 3:
							timeString += stringToken.nextToken();
							break;
						// 4 - Horizontal Field Strength
						case 4:
							hString += stringToken.nextToken();
							break;
						// 5 - Declination
						case 5:
							dString += stringToken.nextToken();
							break;
						// 6 - Vertical Field Strength
						case 6:
							zString += stringToken.nextToken();
							break;
						// 7 - Temperature
						case 7:	
							tString += stringToken.nextToken();
							break;
						}
						break;
						
					// Handle the Mark 3 format
					case MARK_3_FORMAT:	
						switch(token)
						{
						// 0 - Observatory name
						case 0:
							obsString += stringToken.nextToken();
							break;
						// 1 - Local time, HH
						// 2 - Local time, MM
						// 3 - Local time, SS
						case 1:
						case 2:
						case 3:
							timeString += stringToken.nextToken();
							break;
						// 4 - Horizontal Field Strength
						case 4:
							hString += stringToken.nextToken();
							break;
						// 5 - Declination
						case 5:
							dString += stringToken.nextToken();
							break;
						// 6 - Vertical Field Strength
						case 6:
							zString += stringToken.nextToken();
							break;
						// 7 - Temperature
						case 7:		
							tString += stringToken.nextToken();
							break;
						// 8 - PPM
						case 8:		
							ppmString += stringToken.nextToken();
							break;
						// 9 - GPS
						case 9:
							gpsString += stringToken.nextToken();
							break;
						// 10 - Signal to Noise
						case 10:
							snrString += stringToken.nextToken();
							break;
						}
						break;
						
					// Handle the Mark 3 USB Logger data format
					case MARK_3_USB_FORMAT:	
						switch(token)
						{
						// 0 - Observatory name
						case 0:
							obsString += stringToken.nextToken();
							break;
						// 1 - Date
						case 1:
							dateString += stringToken.nextToken();
							break;
						// 2 - Time
						case 2:
							timeString += stringToken.nextToken();
							break;
						// 3 - Horizontal Field Strength
						case 3:
							hString += stringToken.nextToken();
							break;
						// 4 - Declination
						case 4:	
							dString += stringToken.nextToken();
							break;
						// 5 - Vertical Field Strength
						case 5:		
							zString += stringToken.nextToken();
							break;
						// 6 to 8 - Temperature
						case 6:		
						case 7:		
						case 8:		
							// The three temperature tokens are joined with spaces. Only the first
							// number found in them is stored.
							tString += stringToken.nextToken() + " ";
							break;
						// 9 - PPM
						case 9:	
							ppmString += stringToken.nextToken();
							break;
						// 10 - GPS
						case 10:
							gpsString += stringToken.nextToken();
							break;
						// 11 - Signal to Noise
						case 11:
							snrString += stringToken.nextToken();
							break;
						}
						break;
						
					// Handle the Mark 3 USB Logger header
					case MARK_3_USB_HEADER:
						switch(token)
						{
						case 0:
							obsString += stringToken.nextToken();
							break;
						case 1:
							// Keeps characters 2-3, 5-6 and 8 onward, so "YYYY-MM-DD" becomes
							// "YYMMDD", whatever the separators are.
							String fullDateString = stringToken.nextToken();
							dateString += fullDateString.substring(2, 4);
							dateString += fullDateString.substring(5, 7);
							dateString += fullDateString.substring(8);
							break;
						}
						break;

					// Handle the data format used by the Mark 3 V0 USB Logger
					case MARK_3V0_USB_DATA:
						switch(token)
						{
						// 0 - Local time, HH
						// 1 - Local time, MM
						// 2 - Local time, SS
						case 0:
						case 1:
						case 2:
							timeString += stringToken.nextToken();
							break;
						// 3 - Horizontal Field Strength
						case 3:
							hString += stringToken.nextToken();
							break;
						// 4 - Declination
						case 4:
							dString += stringToken.nextToken();
							break;
						// 5 - Vertical Field Strength
						case 5:
							zString += stringToken.nextToken();
							break;
						// 6 - Temperature
						case 6:		
							tString += stringToken.nextToken() + " ";
							break;
						// 7 - PPM
						case 7:		
							ppmString += stringToken.nextToken();
							break;
						// 8 - GPS
						case 8:								
							gpsString += stringToken.nextToken();
							break;
						}
						break;

					// Handle the data format used by the Mark 3 V1 USB Logger
					case MARK_3V1_USB_DATA:
						switch(token)
						{
						// 0 - Local time, HH
						// 1 - Local time, MM
						// 2 - Local time, SS
						case 0:
						case 1:
						case 2:
							timeString += stringToken.nextToken();
							break;
						// 3 - Horizontal Field Strength
						case 3:
							hString += stringToken.nextToken();
							break;
						// 4 - Declination
						case 4:
							dString += stringToken.nextToken();
							break;
						// 5 - Vertical Field Strength
						case 5:
							zString += stringToken.nextToken();
							break;
						// 6 to 8 - Temperature
						case 6:		
						case 7:		
						case 8:		
							tString += stringToken.nextToken() + " ";
							break;
						// 9 - PPM Value
						case 9:		
							ppmString += stringToken.nextToken();
							break;
						// 10 - GPS
						case 10:		
							gpsString += stringToken.nextToken();
							break;
						}
						break;

					}
				}
				
                		NumberString numberString;
				// Process the date string
				if (dateString.length() > 0)
				{
		
					// The date must be packed as two-digit year, two-digit month, then day. For
					// example, "YYMMDD" is read as YY, MM, DD.
					numberString = new NumberString(dateString + " ");
					numberstart = numberString.getNthNumberStartIndex(1);
					numberend   = numberString.getNthNumberEndIndex(1);
					Integer year  = new Integer(dateString.substring(numberstart,numberstart+2));
					Integer month = new Integer(dateString.substring(numberstart+2,numberstart+4));
					Integer day   = new Integer(dateString.substring(numberstart+4,numberend));
					dateTime.setDate(day.intValue(), month.intValue(), year.intValue());
				}
				// If there is no date in the input data set our date to the currently selected date 
				else
					dateTime.setDate(GDASdata.getDay(), GDASdata.getMonth(), GDASdata.getYear());
									
				// Process the time string
				if (timeString.length() > 0)
				{
					numberString = new NumberString(timeString + " ");
					numberstart = numberString.getNthNumberStartIndex(1);
					numberend   = numberString.getNthNumberEndIndex(1);
					// The time tokens were concatenated, so "HH:MM:SS" arrives as "HHMMSS". Each
					// part is a fixed two-digit slice; for example, "123005" gives 12, 30, 5.
					Integer hour   = new Integer(timeString.substring(numberstart,numberstart+2));
					Integer minute = new Integer(timeString.substring(numberstart+2,numberstart+4));
					Integer second = new Integer(timeString.substring(numberstart+4,numberstart+6));
                        				
					// Set the time with a zero time zone offset
					dateTime.setTime(hour.intValue(), minute.intValue(), second.intValue(), 0);
					// If we have a valid time then lets set our data's date to that of the line
					if (dateTime.isTimeValid()  && dateTime.isDateValid())
						GDASdata.setDate(dateTime.getDateDay(), dateTime.getDateMonth(), dateTime.getDateYear());
					
					// H
					if (hString.length() > 0)
					{
						numberString = new NumberString(hString + " ");
						numberstart = numberString.getNthNumberStartIndex(1);
						numberend   = numberString.getNthNumberEndIndex(1);
						Float H  = new Float(hString.substring(numberstart,numberend));
						if (H < fFlag)
							GDASdata.setHVar(hour, minute, second, H);
						data_received = true;
					}

					// D
					if (dString.length() > 0)
					{
						numberString = new NumberString(dString + " ");
						numberstart = numberString.getNthNumberStartIndex(1);
						numberend   = numberString.getNthNumberEndIndex(1);
						Float D  = new Float(dString.substring(numberstart,numberend));
						if (D < fFlag)
							GDASdata.setDVar(hour, minute, second, D);
						data_received = true;
					}

					// Z
					if (zString.length() > 0)
					{
						numberString = new NumberString(zString + " ");
						numberstart = numberString.getNthNumberStartIndex(1);
						numberend   = numberString.getNthNumberEndIndex(1);
						Float Z  = new Float(zString.substring(numberstart,numberend));
						if (Z < fFlag)
							GDASdata.setZVar(hour, minute, second, Z);
						data_received = true;
					}

					// T
					if (tString.length() > 0)
					{
						numberString = new NumberString(tString + " ");
						numberstart = numberString.getNthNumberStartIndex(1);
						numberend   = numberString.getNthNumberEndIndex(1);
						Float T  = new Float(tString.substring(numberstart,numberend));
						if (T < fFlag)
							GDASdata.setT(hour, minute, second, T);
						data_received = true;
					}

					// PPM
					if (ppmString.length() > 0)
					{
						// Strip the high bits from the characters in the ppm string
						byte[] ppmBytes = ppmString.getBytes();
						for(int bytes = 0; bytes < ppmString.length(); bytes++)
						{
							int inByte = ppmBytes[bytes];
							int outByte = inByte & 0x7F;
							ppmBytes[bytes] = (byte)outByte;
						}
						ppmString = new String(ppmBytes);
						
						numberString = new NumberString(ppmString + " ");
						numberstart = numberString.getNthNumberStartIndex(1);
						numberend   = numberString.getNthNumberEndIndex(1);

						try
						{
							Float f = new Float(ppmString.substring(numberstart,numberend));
							float fPPM = f.floatValue();
							// Only values between 1000 and fFlag are stored. Larger ones are
							// divided by 10 until they are no more than 100000; for example,
							// 4823150 becomes 48231.5.
							if (fPPM < fFlag && fPPM > 1000)
							{
								// Make sure the number is the right magnitude
								while(fPPM > 100000)
									fPPM = (float)(fPPM/10.0);
									// This runs once after the loop. It is not part of the loop
									// body.
									GDASdata.setFppm(hour, minute, second, fPPM);
								
							}
                        
							// 05 is the integer 5, so this runs for seconds 5, 15, ... 55. If only
							// one of the :x0 and :x5 slots holds a value, that value is copied
							// into the other. For example, second 35 pairs with second 30.
							if (second.intValue() % 10 == 05)
							{
								int sec0 = second.intValue() - 5;
								int sec5 = second.intValue();
								float fPPM0 = GDASdata.getFppm(hour, minute, sec0);
								float fPPM5 = GDASdata.getFppm(hour, minute, sec5);
							
								if (fPPM0 >= GDASData.MISSING_DATA && fPPM5 <  GDASData.MISSING_DATA)
									GDASdata.setFppm(hour, minute, sec0, fPPM5);
										
								if (fPPM0 <  GDASData.MISSING_DATA && fPPM5 >= GDASData.MISSING_DATA)
									GDASdata.setFppm(hour, minute, sec5, fPPM0);
								}
								
							data_received = true;
						} 
						catch (NumberFormatException nfe)
						{
							// Intentionally blank
						}
						catch (StringIndexOutOfBoundsException siofe)
						{
							// Intentionally blank
						}
					}
					
                    // Signal to Noise
					if (snrString.length() > 0)
					{
						// The raw code of the first character is stored, not a parsed number. For
						// example, "A" stores 65.
						inbytes = snrString.substring(0).getBytes();
						GDASdata.setSignalToNoise(hour, minute, second, inbytes[0]);
					}
					
					// Do some checking of the times and dates
					if (dateTime.isTimeValid() && lastSample.isTimeValid())
					{
						DateTime sampleDifference = new DateTime();
						// Assign a copy of the date to the difference field
						sampleDifference.copy(dateTime);
						// Subtract time from previous date and 
						// divide by 1000 to get seconds difference 
						int integerDifference = (int)sampleDifference.subtract(lastSample)/1000;
						// Keep the smallest positive difference seen so far
						if (integerDifference > 0 && integerDifference < secondsPerSample) 
							secondsPerSample = integerDifference;
					}	
					// Save this date and use it to determine 
					// the sample time period the next time through
					lastSample.copy(dateTime);
				}
				// Increment the line offset
				offset += numberend;
			}
			catch (NumberFormatException nfe)
			{
				return data_received;
			}
			catch (StringIndexOutOfBoundsException siofe)
			{
				return data_received;
			}
			
			// Search for any strings of end of line control characters and discard
			try
			{	
				// Moves offset to at least the end of this line, then past any run of '\r' and
				// '\n'. This skips both CRLF endings and blank lines.
				if (eol > offset)
					offset = eol;
				for (; offset < dataString.length(); offset++)
				{
					if (dataString.charAt(offset) != '\n' && dataString.charAt(offset) != '\r')
						break;
				}	
			}
			catch (IndexOutOfBoundsException iobe)
			{
				return data_received;
			}
        }
        while(offset < dataString.length());
        
        // secondsPerSample is only ever replaced by a positive value, so this never divides by
        // zero. For example, 5 s gives 17280 samples per day, and 60 s gives 1440.
        data.setSamplesPerDay(0x00015180/secondsPerSample);
        
        return data_received;
	}
	
	public boolean writeData(File GDASFile, GDASData data)
	{

		return false;
	}
	
	public String writeData(GDASData data)
	{
		return "";
	}
	
	public String getHeader()
	{
		return "";
	}
	
    // Returns a suggested file name from the data in the supplied GDASData object
    public String getOutputFileName(String identifier, GDASData gdasdata)
    {
        
        int day=0,month=0,year=0;
        
        day = gdasdata.getDay();
        month = gdasdata.getMonth();
        year = gdasdata.getYear();
        
        String outputFileName = new String(identifier);

        DecimalFormat yearFormat   = new DecimalFormat("0000");
        DecimalFormat dateFormat   = new DecimalFormat("00");
            
        outputFileName += "_" + yearFormat.format(year).toString();
        outputFileName += "_" + dateFormat.format(month).toString();
        outputFileName += "_" + dateFormat.format(day).toString();
        outputFileName += ".DAT";
        
        return outputFileName;
    }
       
    // Returns a suggested file name from the supplied date
    public static String getOutputFileName(String identifier, int year, int month, int day)
    {
        
        String outputFileName = new String(identifier);

        DecimalFormat yearFormat   = new DecimalFormat("0000");
        DecimalFormat dateFormat   = new DecimalFormat("00");
            
        outputFileName += "_" + yearFormat.format(year).toString();
        outputFileName += "_" + dateFormat.format(month).toString();
        outputFileName += "_" + dateFormat.format(day).toString();
        outputFileName += ".DAT";
        
        return outputFileName;
    }

}
