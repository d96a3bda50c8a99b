/*
 * Reads and writes one day of minute values in a fixed-column text form: one line per minute
 * carrying MMDD, HHmm, H, D, Z, F, a signal-to-noise character, T and an optional closing error.
 * The file reader loads the whole file into a string and hands it to the string parser, which
 * fills the given GDASData and takes the year from that object, since lines hold none. The writers
 * walk all 1440 minutes of the same object and print 99999.9 wherever a value is at or above
 * GDASData.MISSING_DATA. The data object is kept in a field that the private line builders read,
 * so each public call sets it before they run.
 */
package bgs.geophys.DataLogger.Gdas.GdasView.FileFormats;

import bgs.geophys.DataLogger.Gdas.GdasView.Data.DateTime;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASData;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.NumberString;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.DecimalFormat;

public class GDASFlareASCIIData
{
  /**
   * Set only by readData(File, GDASData); the other methods neither read nor change it.
   */
  private boolean valid;
  /**
   * Data object from the most recent public call; writeFlareASCIIString and
   * createFlareDateTimeString read it, so writeData(GDASData) must assign it before building
   * lines.
   */
  private GDASData GDASdata;
  
  // Variables for Flare Format
  private float fFlag=99999.9f;
  
  public GDASFlareASCIIData()
  {
    valid=false;
  }
  
  public boolean readData(File GDASFile, GDASData data)
  {
    int block_number=0;
    int block_size=10000;
    char[] block = new char[block_size];
    int inputChar;
    String buffer = new String();
    GDASdata=data;
    
    GDASdata.flagAllData();
    GDASdata.setSamplesPerDay(24*60); // Minute values, set after flagAllData, which resets them.
  
    // Assumed true so that only a read exception can stop parsing; data was already flagged above
    // even if that happens.
    valid=true;
    
    // Grab all the data in the file and return it as a big ass string.
    try (FileReader GDASStream=new FileReader(GDASFile))
    {
      do
      {
        // block_number stays 0, so each read fills the same array from its start; substring keeps
        // only the inputChar characters actually read, and the loop repeats only while a full
        // 10000-character block came back.
        inputChar = GDASStream.read(block, block_number * block_size, block_size);
        if(inputChar >= 0)
        {
          buffer = buffer + new String(block).substring(0, inputChar);
        }
      }
      while(inputChar == block_size);
    }
    catch(Exception e)
    {
      valid=false;
    }

    if(!valid)
      return valid;
 
    // Hands the whole text to the string parser, which sets GDASdata again to the same object.
    return readData(buffer, data);
  }
  
  /**
   * Unlike the file overload, this does not flag the data first, so minutes absent from the text
   * or carrying the 99999.9 flag keep whatever the object already held.
   */
  public boolean readData(String dataString, GDASData data)
  {    
    String buffer;
    Integer hour, minute, day, month, year;
    Float h, d, z, f, t;
    int numberstart=0, numberend=0, offset=0, eol=0;
    byte[] inbytes;
    DateTime dateTime;
    
    GDASdata=data;
    year=GDASdata.getYear();
    dateTime=new DateTime();
    
    do
    {       
      // Chip off anything that isn't part of a line.
      try
      {
        // Finds the end of the current line: the first CR or LF at or after offset, or the end of
        // the text.
        for(eol = offset; eol < dataString.length() && dataString.charAt(eol) != '\n' && dataString.charAt(eol) != '\r'; eol++);
      }
      catch(IndexOutOfBoundsException e)
      {
        return false;
      }
      
      try
      {
        buffer = new String(dataString.substring(offset, eol) + " ");
      
        NumberString numberString = new NumberString(buffer);
        numberstart=numberString.getNthNumberStartIndex(1);
        numberend=numberString.getNthNumberEndIndex(1);

        // Grab Month and Day
        month=new Integer(buffer.substring(numberstart, numberstart+2));
        // The first number is MMDD: its first two characters give the month and the rest the day,
        // so 0315 gives month 3, day 15; the second number, HHmm, is split the same way.
        day=new Integer(buffer.substring(numberstart+2, numberend));
        dateTime.setDate(day.intValue(), month.intValue(), year.intValue());

        numberstart=numberString.getNthNumberStartIndex(2);
        numberend=numberString.getNthNumberEndIndex(2);
        
        // Grab Hour and Minute
        hour=new Integer(buffer.substring(numberstart, numberstart+2));
        minute=new Integer(buffer.substring(numberstart+2, numberend));
        dateTime.setTime(hour.intValue(), minute.intValue(), 0, 0);
        
        // A line whose date or time fails validation stores nothing, but parsing carries on with
        // the next line.
        if(dateTime.isTimeValid() && dateTime.isDateValid())
        {

            GDASdata.setDate(day, month, year);
            
            // Grab H value.
            numberstart=numberString.getNthNumberStartIndex(3);
            numberend=numberString.getNthNumberEndIndex(3);
            
            h=new Float(buffer.substring(numberstart, numberend));
      
            // 99999.9f is not less than fFlag, so a flagged field is skipped and that minute keeps
            // its previous H value; the same test guards D, Z, F and T.
            if(h < fFlag)
              GDASdata.setHVar(hour, minute, 0, h);
      
            // Grab D value.
            numberstart=numberString.getNthNumberStartIndex(4);
            numberend=numberString.getNthNumberEndIndex(4);
            
            d=new Float(buffer.substring(numberstart, numberend));
          
            if(d < fFlag)
              GDASdata.setDVar(hour, minute, 0, d);
      
            // Grab Z value.
            numberstart=numberString.getNthNumberStartIndex(5);
            numberend=numberString.getNthNumberEndIndex(5);
            
            z=new Float(buffer.substring(numberstart, numberend));

            if(z < fFlag)
              GDASdata.setZVar(hour, minute, 0, z);      
      	    
            // Grab F value.
      	    numberstart=numberString.getNthNumberStartIndex(6);
      	    numberend=numberString.getNthNumberEndIndex(6);
      	    
            f=new Float(buffer.substring(numberstart, numberend));
      	    
            if(f < fFlag)
                GDASdata.setFppm(hour, minute, 0, f);

            // Grab Signal to noise value
      	    inbytes = buffer.substring(numberend+1, numberend+2).getBytes();
           
            // The byte is the character one position past the end of F, matching the writer, which
            // puts one space and then the signal-to-noise text right after the F column.
            GDASdata.setSignalToNoise(hour, minute, 0, inbytes[0]);

            // Grab T value.
            numberstart=numberString.getNthNumberStartIndex(7);
            numberend=numberString.getNthNumberEndIndex(7);
            
            t=new Float(buffer.substring(numberstart, numberend));
              
            if(t < fFlag)
              GDASdata.setT(hour, minute, 0, t);
              
            // Not reading closing error stuff!
          }
        
          // numberend is relative to the line buffer, so adding it moves offset to the end of the
          // last field parsed on this line.
          offset+=numberend;
        }
        catch(NumberFormatException e)
        {
          // Any malformed number or too-short line aborts the whole parse with false; lines stored
          // before it stay in the data object.
          return false;
        }
        catch(StringIndexOutOfBoundsException e)
        {
          return false;
        }
        
        try
        {
          // Move offset to end of line
          if(eol > offset)
            offset = eol;
          
          // Skips every CR and LF in a row, so both CRLF endings and blank lines are passed over
          // before the next line.
          while(offset < dataString.length() && (dataString.charAt(offset) == '\n' || dataString.charAt(offset) == '\r'))
            offset++;
        }
        catch(IndexOutOfBoundsException e)
        {
          return false;
        }
    }
    while(offset < dataString.length());
  
    return true;
    
  }
  
  public boolean writeData(File GDASFile, GDASData data)
  {
    try (FileWriter ascStream=new FileWriter(GDASFile, false))
    {
      ascStream.write(writeData(data));
    }
    catch(Exception e)
    {
      return false;
    }
    
    GDASVarHMeanData GDASMeans=new GDASVarHMeanData();
    
    // The ASCII file has been written at this point; the hourly-means object then reads, updates
    // and writes using the same file and data, and its results do not affect the returned true.
    GDASMeans.readData(GDASFile, data);
    GDASMeans.updateData(data);
    GDASMeans.writeData(GDASFile, data);
    
    return true;
  }
  
  public String writeData(GDASData data)
  {
    GDASdata=data;
    StringBuffer returnString = new StringBuffer(100000);
    
    int hour, min;
    
    // 24 × 60 = 1440 lines, each ended with CRLF; the 100000 capacity is only a starting size.
    for(hour=0; hour<24; hour++)
      for(min=0; min<60; min++)
        returnString.append(writeFlareASCIIString(hour, min) + "\r\n");
    
    return returnString.toString();
  }
  
  public String getHeader()
  {
    // Column titles in the order writeFlareASCIIString writes H, D, Z, F, T and the closing error.
    return "Date Time    H (nT)   D (nT)   Z (nT)   F (nT)   T (dg.C) Cl.Err.";
  }
  
  public String getOutputFileName(String identifier, GDASData gdasdata)
  {
    // Local Method Variables
    int day, month, year;

    // GDAS Instance Variables
    day = gdasdata.getDay();
    month = gdasdata.getMonth();
    // Only the last two digits of the year are used; "00" pads each of year, month and day to two
    // digits, giving identifier + YYMMDD + ".asc".
    year = gdasdata.getYear()%100;

    // Construct String   
    String outputFileName=new String(identifier);
  

    DecimalFormat dateFormat=new DecimalFormat("00");
  
    outputFileName+=dateFormat.format(year).toString();
    outputFileName+=dateFormat.format(month).toString();
    outputFileName+=dateFormat.format(day).toString();
  
    //Output filetype
    outputFileName+=".asc";
    
    return outputFileName;
  }

  //VHF functions

  private String writeFlareASCIIString(int hour, int min)
  {	
    // Write one minute line of a FLARE variable day file
      
  	StringBuffer returnString=new StringBuffer(100);
    float fVal;
  	
  	returnString.append(createFlareDateTimeString(hour, min));
    
    // We want to write '99999.9' if there is no value.
    
    fVal = GDASdata.getHVar(hour, min, 0);
    // Any value at or above MISSING_DATA is written as the 99999.9 flag, which the reader then
    // skips; H, D, Z, F and T all follow this rule.
    if(fVal < GDASData.MISSING_DATA)
      returnString.append(createFlareLongString(fVal));
    else
      returnString.append(createFlareLongString(fFlag));

    fVal = GDASdata.getDVar(hour, min, 0);
    if(fVal < GDASData.MISSING_DATA)
      returnString.append(createFlareLongString(fVal));
    else
      returnString.append(createFlareLongString(fFlag));
  	
    fVal = GDASdata.getZVar(hour, min, 0);
    if(fVal < GDASData.MISSING_DATA)
      returnString.append(createFlareLongString(fVal));
    else
      returnString.append(createFlareLongString(fFlag));

    fVal = GDASdata.getFppm(hour, min, 0);
    if(fVal < GDASData.MISSING_DATA)
      returnString.append(createFlareLongString(fVal));
    else
      returnString.append(createFlareLongString(fFlag)); 	
    
    // Write signal to noise value
    returnString.append(" " + GDASdata.getSignalToNoise(hour, min, 0));
  	
    fVal = GDASdata.getT(hour, min, 0);
    if(fVal < GDASData.MISSING_DATA)
    returnString.append(createFlareLongString(fVal));
    else
    returnString.append(createFlareLongString(fFlag));
    
    // The closing error column is written only when present; otherwise the line ends after T and
    // is one field shorter.
    fVal = GDASdata.getClosingError(hour, min, 0);
    if(fVal < GDASData.MISSING_DATA)
    returnString.append(createFlareLongString(fVal));
    
  	return returnString.toString();
  }
  
  private String createFlareLongString(float stringData)
  {
    StringBuffer ReturnString=new StringBuffer("         ");
    DecimalFormat LongFormat = new DecimalFormat("0.0");
    String dataString;
    
    // "0.0" rounds to one decimal place; for example 12345.6 becomes "12345.6" and is
    // right-aligned in the nine spaces as two spaces followed by the value.
    dataString=LongFormat.format(stringData);

    // Try and replace the last N characters in the string with the value.
    ReturnString.replace(ReturnString.length()-dataString.length(), ReturnString.length(), dataString);
 
    return ReturnString.toString();
  }
  
  private String createFlareDateTimeString(int hour, int minute)
  {
    // Create 'MMDD HHmm' string required for flare variable day file.
    DecimalFormat FlareDateFormat = new DecimalFormat("00");
    String returnString=new String("");  
    
    // Month and day come from the data object, not from the minute being written, so every line of
    // a day carries the same MMDD.
    returnString+=FlareDateFormat.format(GDASdata.getMonth()).toString()+
          FlareDateFormat.format(GDASdata.getDay()).toString()+" ";
    
    returnString+=FlareDateFormat.format(hour).toString()+
          FlareDateFormat.format(minute).toString();
    
    return returnString;
  }

  /**
   * Builds the same name from explicit parts instead of a data object; a year above 100 is cut to
   * its last two digits, and a year of 100 or less is used as given.
   */
  public static String getOutputFileName(String logger, int year, int month, int day)
  {
    String filename;
    DecimalFormat dateFormat=new DecimalFormat("00"); // Always expect 2 digit values for day month and year.
   
    //Date format
    //Correct if the year is not already truncated to 2 digit format.
    if(year>100)
        year = year%100;
    
    filename= logger;
  
    filename+=dateFormat.format(year);
    filename+=dateFormat.format(month);
    filename+=dateFormat.format(day);

    filename+=".asc";
    
    return filename;
  }

}
