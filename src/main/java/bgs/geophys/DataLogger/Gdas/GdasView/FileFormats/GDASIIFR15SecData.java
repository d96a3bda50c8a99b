/*
 * Converts between one day of 15-second readings held in a GDASData object and a fixed-width text
 * form with one line per sample. Reading loads the file into a string, then parses each line's
 * date, time and six values (H, D, Z, I, F, T) into the matching time slot of GDASData. Writing
 * walks all 5760 slots of the day, formats each as date, time and seven columns, then has
 * GDASVarHMeanData read, update and rewrite the same file. The GDASdata field is shared state:
 * each read or write entry point sets it before the private formatting helpers use it.
 */
package bgs.geophys.DataLogger.Gdas.GdasView.FileFormats;

import bgs.geophys.DataLogger.Gdas.GdasView.Data.DateTime;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASData;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.NumberString;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.DecimalFormat;

/* ************************************************************************ */
/*
 * Class to read and write the GDAS II IFR 15 second data... 
 */
/*
 * ************************************************************************
 */
public class GDASIIFR15SecData
{
   /**
    * Set true at the start of readData(File) and cleared if opening or reading the file throws;
    * the File reader returns early on false.
    */
   private boolean valid = false;
   /**
    * Holds the GDASData most recently passed to readData or writeData(GDASData);
    * writeIIFR15SecString and createIIFR15SecDateTimeString read from it, so it must be set before
    * they run.
    */
   private GDASData GDASdata; // The GDAS data to pass to/from

   /**
    * On read, values not below this are treated as missing and not stored; on write, it is the
    * text put in any column whose value is not below GDASData.MISSING_DATA.
    */
   float           fFlag = 99999.9f;    // The flag for missing data in GDAS format...

   /*
    * ******************************************************************************** 
    * Constructs an instance of GDASIIFR15SecData
    * **********************************
    */
   public GDASIIFR15SecData()
   {
      valid = false;
   }

   /*
    * ******************************************************************************** 
    * Loads the specified GDAS II IFR file and initialises the GDAS index object
    * **********************************************************************************
    */
   public boolean readData(File GDASFile, GDASData data)
   {
      int inputChar;
      // block_number is never changed, so every read fills the block from index 0.
      int block_number = 0;
      int block_size = 10000;
      char[] block = new char[block_size];
      String buffer = new String();

      GDASdata = data;
      // Marks every slot missing first, so slots with no line in the file, or whose values are
      // flagged, stay missing.
      data.flagAllData();
      
      // 24 h x 60 min x 4 samples per minute = 5760; set after flagAllData, which resets it.
      GDASdata.setSamplesPerDay(5760);
      
      valid = true; // Assume the data is valid at first
      // The reader is closed automatically; any exception while opening or reading clears valid
      // and makes the method return false.
      try (FileReader GDASStream = new FileReader(GDASFile))
      {
         do {
            // The loop stops at the first read that returns fewer than block_size characters,
            // including -1 at end of file.
            inputChar = GDASStream.read(block, block_number * block_size, block_size);
            if (inputChar >= 0)
            {
               // new String(block) covers the whole 10000-char array, so only the first inputChar
               // characters, the ones this read filled, are appended.
               buffer += (new String(block)).substring(0, inputChar);
            }
         } while (inputChar == block_size);
      }
      catch (Exception e)
      {
         valid = false;
      }

      if (!valid)
         return valid;

      // Parsing is done by the String overload, so both input paths store values the same way.
      return readData(buffer, data);
   }

   /*
    * ******************************************************************************** 
    * Reads the GDAS II IFR from a string and initialises the GDAS index object
    * **********************************************************************************
    */
   public boolean readData(String dataString, GDASData data)
   {
      int numberstart=0;
      int numberend=0;
      int offset = 0;
      int eol = 0;
      DateTime dateTime = new DateTime();

      GDASdata = data;

      do {
         try
         {
            // Finds the end of the current line: the first '\n' or '\r' at or after offset, or the
            // end of the string.
            for (eol = offset; eol < dataString.length()
                  && (dataString.charAt(eol) != '\n') && (dataString.charAt(eol) != '\r'); eol++)
               ;
         }
         catch (IndexOutOfBoundsException e)
         {
            return false;
         }
         
         try {

            // The line is copied with a trailing space added before NumberString scans it for
            // numbers.
            String buffer = new String(dataString.substring(offset, eol) + " ");
            
            NumberString numberString = new NumberString(buffer);
            numberstart = numberString.getNthNumberStartIndex(1);
            numberend = numberString.getNthNumberEndIndex(1);
            Integer day = new Integer( buffer.substring(numberstart, numberend) );
            numberstart = numberString.getNthNumberStartIndex(2);
            numberend = numberString.getNthNumberEndIndex(2);
            // Month and year start one character after the span NumberString reports, while the
            // time fields below do not; in the dd-mm-yy form written by
            // createIIFR15SecDateTimeString, month and year follow a '-', while hour, minute and
            // second follow a space or ':'.
            Integer month = new Integer( buffer.substring(numberstart + 1, numberend) );
            numberstart = numberString.getNthNumberStartIndex(3);
            numberend = numberString.getNthNumberEndIndex(3);
            Integer year = new Integer( buffer.substring(numberstart + 1, numberend) );

            dateTime.setDate(day, month, year);
            
            numberstart = numberString.getNthNumberStartIndex(4);
            numberend = numberString.getNthNumberEndIndex(4);
            Integer hour = new Integer( buffer.substring(numberstart, numberend) );
            numberstart = numberString.getNthNumberStartIndex(5);
            numberend = numberString.getNthNumberEndIndex(5);
            Integer minute = new Integer( buffer.substring(numberstart, numberend) );
            numberstart = numberString.getNthNumberStartIndex(6);
            numberend = numberString.getNthNumberEndIndex(6);
            Integer second = new Integer( buffer.substring(numberstart, numberend) );

            dateTime.setTime(hour, minute, second, 0);
            
            // A line with an impossible date or time is skipped without storing anything and
            // without ending the read.
            if (dateTime.isTimeValid() && dateTime.isDateValid())
            {
               // The day's date is set from every valid line, so the last valid line decides the
               // date held in data.
               GDASdata.setDate(day, month, year);
               
               numberstart = numberString.getNthNumberStartIndex(7);
               numberend = numberString.getNthNumberEndIndex(7);
               Float fVal = new Float( buffer.substring(numberstart, numberend) );
               // A value is stored only if it is below 99999.9, so flagged columns leave the slot
               // as flagAllData set it. Numbers 7 to 12 are the six value columns; a thirteenth
               // column, the closing error that writeData emits, is not read.
               if (fVal < fFlag)
                  GDASdata.setH(hour, minute, second, fVal.floatValue() );

               numberstart = numberString.getNthNumberStartIndex(8);
               numberend = numberString.getNthNumberEndIndex(8);
               fVal = new Float( buffer.substring(numberstart, numberend) );
               if (fVal < fFlag)
                  GDASdata.setD(hour, minute, second, fVal.floatValue() );

               numberstart = numberString.getNthNumberStartIndex(9);
               numberend = numberString.getNthNumberEndIndex(9);
               fVal = new Float( buffer.substring(numberstart, numberend) );
               if (fVal < fFlag)
                  GDASdata.setZ(hour, minute, second, fVal.floatValue() );

               numberstart = numberString.getNthNumberStartIndex(10);
               numberend = numberString.getNthNumberEndIndex(10);
               fVal = new Float( buffer.substring(numberstart, numberend) );
               if (fVal < fFlag)
                  GDASdata.setI(hour, minute, second, fVal.floatValue() );

               numberstart = numberString.getNthNumberStartIndex(11);
               numberend = numberString.getNthNumberEndIndex(11);
               fVal = new Float( buffer.substring(numberstart, numberend) );
               if (fVal < fFlag)
                  GDASdata.setFabs(hour, minute, second, fVal.floatValue() );

               numberstart = numberString.getNthNumberStartIndex(12);
               numberend = numberString.getNthNumberEndIndex(12);
               fVal = new Float( buffer.substring(numberstart, numberend) );
               if (fVal < fFlag)
                  GDASdata.setT(hour, minute, second, fVal.floatValue() );
            }
            
            // numberend is an index within the line, so offset moves past the last number parsed:
            // field 12 on stored lines, the seconds on skipped ones.
            offset += numberend;

         }
         catch (NumberFormatException e)
         {
            // Any unparsable number or out-of-range substring aborts the whole read with false;
            // values already stored from earlier lines stay in data.
            return false;
         }
         catch (StringIndexOutOfBoundsException e)
         {
            return false;
         }
         
         try
         {
            // If parsing stopped before the line end, jump to it so the rest of the line is
            // ignored.
            if (eol > offset)
               offset = eol;
            // Skips every consecutive '\r' and '\n', so "\r\n" endings and blank lines are
            // consumed before the next pass; the outer loop ends once offset reaches the string's
            // length.
            for (; offset < dataString.length()
                  && ((dataString.charAt(offset) == '\n') || (dataString.charAt(offset) == '\r')); offset++)
               ;
         }
         catch (IndexOutOfBoundsException e)
         {
            return false;
         }

      } while (offset < dataString.length());

      return true;
   }


   /*
    * ******************************************************************************** 
    * Writes the GDAS II IFR file from the GDAS index object
    * **********************************************************************************
    */
   public boolean writeData(File GDASFile, GDASData data)
   {
      // Opening with append false replaces any existing file; a failure here returns false before
      // the means step runs.
      try (FileWriter ascStream = new FileWriter(GDASFile, false))
      {
         ascStream.write(writeData(data));
      }
      catch (Exception e)
      {
         return false;
      }

      // After the data lines are written, GDASVarHMeanData reads the new file back, recomputes
      // from data and writes the file again, so it depends on the text written just above.
      GDASVarHMeanData GDASMeans = new GDASVarHMeanData();
      GDASMeans.readData(GDASFile, data);
      GDASMeans.updateData(data);
      GDASMeans.writeData(GDASFile, data);

      return true;

   }


   /*
    * ******************************************************************************** 
    * Returns a String containing the GDAS II IFR data
    * **********************************************************************************
    */
   public String writeData(GDASData data)
   {
      GDASdata = data;
      
      // Each line is about 80 characters, so the buffer grows past this initial capacity as the
      // 5760 lines are appended.
      StringBuffer returnString = new StringBuffer(100000);

      // 24 hours × 60 minutes × 4 seconds values (0, 15, 30, 45) gives 5760 lines, matching the
      // samples per day set in readData.
      for (int hour = 0; hour < 24; hour++)
         for (int min = 0; min < 60; min++)
            for (int sec = 0; sec < 60; sec+=15)
            {
               returnString.append(writeIIFR15SecString(hour, min, sec) + "\r\n" );
            }

      return returnString.toString();
   }

   /*
    * ******************************************************************************** 
    * Returns a String containing the header for the GDAS II IFR data
    * **********************************************************************************
    */
   public String getHeader()
   {
      // Column titles for the seven value columns written by writeIIFR15SecString; the header is
      // never added to the output of writeData.
      return "   Date      Time     H (nT)   D (dg)   Z (nT)   I (dg)   F (nT)    T (C)  Cl.Err.";
   }

   /*
    * ******************************************************************************** 
    * Returns a String containing the standard output filename for the GDAS II IFR data
    * **********************************************************************************
    */
   public String getOutputFileName(String identifier, GDASData gdasdata)
   {
      int day = gdasdata.getDay();
      int month = gdasdata.getMonth();
      // Only the last two digits of the year are used; for example, identifier "abc" with 7 March
      // 2015 gives "abc150307.ifr".
      int year = gdasdata.getYear()%100;
      
      String outputFileName = new String(identifier);

      DecimalFormat dateFormat = new DecimalFormat("00");

      outputFileName += dateFormat.format(year).toString();
      outputFileName += dateFormat.format(month).toString();
      outputFileName += dateFormat.format(day).toString();
      outputFileName += ".ifr";

      return outputFileName;
   }

   /*
    * ******************************************************************************** 
    * Returns the GDAS II IFR string showing the data including the date and time
    * **********************************************************************************
    */
   private String writeIIFR15SecString(int hour, int min, int sec)
   {
      StringBuffer returnString = new StringBuffer(100);

      // Each line is "dd-mm-yy hh:mm:ss" followed by seven 9-character columns in the order H, D,
      // Z, I, F, T, closing error.
      returnString.append(createIIFR15SecDateTimeString(hour, min, sec));
      float fVal = GDASdata.getH(hour, min, sec);
      // Values not below GDASData.MISSING_DATA are replaced by fFlag, so a missing column reads "
      // 99999.9".
      if (fVal < GDASData.MISSING_DATA)
         returnString.append(createIIFR15SecFieldString(fVal));
      else
         returnString.append(createIIFR15SecFieldString(fFlag) );
      fVal = GDASdata.getD(hour, min, sec);
      if (fVal < GDASData.MISSING_DATA)
         returnString.append(createIIFR15SecAngleString(fVal) );
      else
         returnString.append(createIIFR15SecFieldString(fFlag) );
      fVal = GDASdata.getZ(hour, min, sec);
      if (fVal < GDASData.MISSING_DATA)
         returnString.append(createIIFR15SecFieldString(fVal) );
      else
         returnString.append(createIIFR15SecFieldString(fFlag) );
      fVal = GDASdata.getI(hour, min, sec);
      if (fVal < GDASData.MISSING_DATA)
         returnString.append(createIIFR15SecAngleString(fVal) );
      else
         returnString.append(createIIFR15SecFieldString(fFlag) );
      fVal = GDASdata.getFabs(hour, min, sec);
      if (fVal < GDASData.MISSING_DATA)
         returnString.append(createIIFR15SecFieldString(fVal) );
      else
         returnString.append(createIIFR15SecFieldString(fFlag) );
      fVal = GDASdata.getT(hour, min, sec);
      if (fVal < GDASData.MISSING_DATA)
         returnString.append(createIIFR15SecFieldString(fVal) );
      else
         returnString.append(createIIFR15SecFieldString(fFlag) );
      fVal = GDASdata.getClosingError(hour, min, sec);
      if (fVal < GDASData.MISSING_DATA)
         returnString.append(createIIFR15SecFieldString(fVal) );
      else
         returnString.append(createIIFR15SecFieldString(fFlag) );

      return returnString.toString();
   }

   /*
    * ******************************************************************************** 
    * Returns the GDAS II IFR string showing the contents of a GDAS II IFR field
    * **********************************************************************************
    */
   private String createIIFR15SecFieldString(float stringData)
   {
      // Right-aligns the value in 9 spaces; for example, 17342.56 formats as "17342.6" and becomes
      // "  17342.6". A formatted value longer than 9 characters makes the replace start index
      // negative and throws.
      StringBuffer ReturnString = new StringBuffer("         ");

      DecimalFormat LongFormat = new DecimalFormat("0.0");

      String dataString = LongFormat.format(stringData);
      // The replace covers exactly the last dataString.length() characters, leaving the leading
      // spaces as padding.
      ReturnString.replace((ReturnString.length() - dataString.length()), (ReturnString.length()), dataString);

      return ReturnString.toString();
   }

   /*
    * ******************************************************************************** 
    * Returns the GDAS II IFR string showing the contents of a GDAS II IFR angle field
    * **********************************************************************************
    */
   private String createIIFR15SecAngleString(float stringData)
   {
      StringBuffer ReturnString = new StringBuffer("         ");

      DecimalFormat LongFormat = new DecimalFormat("0.0000");

      // Four decimals are kept; for example, -3.12345 formats as "-3.1234" or "-3.1235" by
      // DecimalFormat's half-even rounding, then is padded to "  -3.1234" or "  -3.1235"; more
      // than 9 characters would throw as in the field formatter.
      String dataString = LongFormat.format(stringData);
      ReturnString.replace((ReturnString.length() - dataString.length()), (ReturnString.length()), dataString);

      return ReturnString.toString();
   }

   /*
    * ******************************************************************************** 
    * Returns the GDAS II IFR string showing the date and time
    * **********************************************************************************
    */
   private String createIIFR15SecDateTimeString(int hour, int minute, int second)
   {
      DecimalFormat FviewDateFormat = new DecimalFormat("00");
      DecimalFormat FviewYearFormat = new DecimalFormat("00");

      String returnString = new String("");

      // The year goes through the same "00" pattern without being reduced, so a year above 99
      // prints in full rather than as two digits.
      returnString += FviewDateFormat.format(GDASdata.getDay()).toString() + "-" + FviewDateFormat.format(GDASdata.getMonth()).toString() + "-" + FviewYearFormat.format(GDASdata.getYear()).toString() + " ";

      returnString += FviewDateFormat.format(hour).toString() + ":" + FviewDateFormat.format(minute).toString() + ":" + FviewDateFormat.format(second).toString();

      return returnString;
   }
   
   
   
      /******************************************************************************
    * Get the output filename for the specified parameters.
    * @param logger String: the identifier for the output filename.
    * @param year int: the year for the output filename.
    * @param month int: the month for the output filename.
    * @param day int: the day for the output filename.
    * @return String: A string with the output filename, in the format:
    *     "logger"yymmdd.ifr where "logger" is the logger name and the actual date in yymmdd form.
    *****************************************************************************
    */
   public static String getOutputFileName(String logger, int year, int month, int day)
   {
      DecimalFormat dateFormat = new DecimalFormat("00");

      String filename;

      // A year of exactly 100 is not reduced and prints as "100"; 2015 becomes 15, giving for
      // example "abc150307.ifr" for month 3, day 7.
      if (year > 100)
         year = year % 100;
      // The "00" pattern pads single digits, so year 5, month 3, day 7 gives "050307" after the
      // logger name.
      filename = logger + dateFormat.format(year);
      filename += dateFormat.format(month) + dateFormat.format(day) + ".ifr";

      return filename;
   }
}
