package bgs.geophys.DataLogger.Gdas.GdasView.FileFormats;

import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;

/**
 * One day of 25-byte minute records. Bytes 0-3 hold month, day, hour and minute. They are followed
 * by H, D, Z, T and F as four-byte little-endian ints in tenths, then one signal-to-noise byte.
 * The int 99999 marks a missing value.
 */
public class GDASFlareBinData
{
  private boolean valid;
  private GDASData GDASdata;
  
  // Variables for Flare Format
  private int iFlag=99999;  // Missing Value Flag
  
  public GDASFlareBinData()
  {
    valid=false;
  }
  
  public boolean readData(File GDASFile, GDASData data)
  {
    // Flare File Structure
    byte[] FlareStruct=new byte[25]; //Structure is 25bytes long
    int blocks_available;
    GDASdata=data;
    
    GDASdata.flagAllData();
    GDASdata.setSamplesPerDay(24*60); // Minute values, set after flagAllData, which resets them.
    
    valid=true;
    
    try (FileInputStream GDASStream=new FileInputStream(GDASFile)) // Open file and read
    {
      // Only whole 25-byte records are read. A trailing partial record is ignored.
      blocks_available=GDASStream.available()/FlareStruct.length;
      for(int block=0; block<blocks_available; block++)
      {      
        // A short read or a rejected record makes the result false, but the remaining records are
        // still read.
        if(GDASStream.read(FlareStruct)!=FlareStruct.length)
          valid=false;  
        if(!readFlareBinaryStructure(FlareStruct))
          valid=false;
      }
    }
    catch(Exception e)
    {
      valid=false;
    }
    
    return valid;
    
  }
  
  /**
   * Parses a single record from the start of the string's bytes, one byte per character as
   * writeData(GDASData) made them. Unlike the file overload, it does not reset or flag the
   * existing data.
   */
  public boolean readData(String dataString, GDASData data)
  {
    // Flare File Structure
    
    GDASdata=data;
    
    byte[] dataBytes = dataString.getBytes(StandardCharsets.ISO_8859_1);
    
    return readFlareBinaryStructure(dataBytes);
  }
  
  /**
   * Overwrites the file, then updates the hourly means from it. Only a failure writing the records
   * makes this return false.
   */
  public boolean writeData(File GDASFile, GDASData data)
  {
    GDASdata=data;
    
    try (FileOutputStream binStream = new FileOutputStream(GDASFile, false))
    {
      for(int hour=0; hour<24; hour++)
        for(int min=0; min<60; min++)
          binStream.write(writeFlareBinaryStructure(hour, min));
    }
    catch(Exception e)
    {
      return false;
    }
    
    GDASVarHMeanData GDASMeans = new GDASVarHMeanData();
    
    GDASMeans.readData(GDASFile, data);
    GDASMeans.updateData(data);
    GDASMeans.writeData(GDASFile, data);
    
    return true;
  }
  
  /**
   * Joins 1440 records of 25 bytes each, 36000 bytes in all, in minute order, one character per
   * byte (ISO-8859-1), so every byte value survives.
   */
  public String writeData(GDASData data)
  {
    GDASdata=data;
    String returnString = new String();
    
    for(int hour=0; hour<24; hour++)
      for(int min=0; min<60; min++)
        returnString += new String(writeFlareBinaryStructure(hour, min), StandardCharsets.ISO_8859_1);
        
    return returnString;       
  }

  public String getHeader()
  {
    return "";
  }

  public String getOutputFileName(String identifier, GDASData gdasdata)
  {
    // Local Method Variables
    int month, day, year;
    
    // GDAS Instance Variables
    day = gdasdata.getDay();
    month = gdasdata.getMonth();
    year = gdasdata.getYear()%100;

    // Construct String
    String outputFileName=new String(identifier);

    DecimalFormat dateFormat=new DecimalFormat("00");
    
    outputFileName+=dateFormat.format(year).toString();
    outputFileName+=dateFormat.format(month).toString();
    outputFileName+=dateFormat.format(day).toString();
  
    //Output filetype
    outputFileName+=".bin";

    return outputFileName;
  }


  //VHF Functions
  private boolean readFlareBinaryStructure(byte[] FlareStruct)
  {
    byte[] bFlareLong=new byte[4];
    
    Byte Bi_value;
    int month, day, hour, minute, year;
    int iVal;
    int index;
    
    if(FlareStruct.length < 25)
      return false;
    
    // Date function doesn't take year into structure.
    year = GDASdata.getYear();
    
    // Because of the data provided, if there is no hour block or minute block then there is no data to put into the data class and be stored.
    Bi_value = new Byte(FlareStruct[2]);
    hour = Bi_value.intValue();
    Bi_value = new Byte(FlareStruct[3]);
    minute = Bi_value.intValue();
    
    // The hour and minute bytes are signed. The slot hour*60+minute must lie in 0..1439 (23:59
    // gives 1439), and a record outside that range is rejected before anything is stored.
    index = (hour*60)+minute;
    if((index<0)||(index>=(24*60)))
        return false;
    
    // Date data
    Bi_value = new Byte(FlareStruct[0]);
    month = Bi_value.intValue();
    Bi_value = new Byte(FlareStruct[1]);
    day = Bi_value.intValue();
    // Every record sets the date again, so the last accepted record decides it.
    GDASdata.setDate(day, month, year);
        
    // Grab H value.
    System.arraycopy(FlareStruct, 4, bFlareLong, 0, 4);
    
    iVal=convertBinaryLongToInteger(bFlareLong);
    // The flag is compared before scaling. A raw value of 481234 is stored as 48123.4.
    if(iVal!=iFlag)
      GDASdata.setHVar(hour, minute, 0, (float)iVal/10.0F);
    
    // Grab D value.
    System.arraycopy(FlareStruct, 8, bFlareLong, 0, 4);    
    iVal=convertBinaryLongToInteger(bFlareLong);
    if(iVal!=iFlag)
      GDASdata.setDVar(hour, minute, 0, (float)iVal/10.0F);
    
    // Grab Z value.
    System.arraycopy(FlareStruct, 12, bFlareLong, 0, 4);
    
    iVal=convertBinaryLongToInteger(bFlareLong);
    if(iVal!=iFlag)
      GDASdata.setZVar(hour, minute, 0, (float)iVal/10.0F);
    
    // Grab T value.
    System.arraycopy(FlareStruct, 16, bFlareLong, 0, 4);
    
    iVal=convertBinaryLongToInteger(bFlareLong);
    if(iVal!=iFlag)
      GDASdata.setT(hour, minute, 0, (float)iVal/10.0F);
    
    // Grab F value.
    System.arraycopy(FlareStruct, 20, bFlareLong, 0, 4);
    
    iVal=convertBinaryLongToInteger(bFlareLong);
    if(iVal!=iFlag)
      GDASdata.setFppm(hour, minute, 0, (float)iVal/10.0F);
    
    GDASdata.setSignalToNoise(hour, minute, 0, FlareStruct[24]);
    
    return true;
  }
  
  private byte[] writeFlareBinaryStructure(int hour, int minute)
  {
    byte[] bFlareLong=new byte[4];
    byte[] FlareStruct=new byte[25]; //Structure is 25bytes long
    Integer iMon, iDay, iHr, iMn;
    String tempString;
    byte[] tempByte;
    float fVal;
    int iVal;
    
    // Date data
    iMon=new Integer(GDASdata.getMonth());
    // byteValue keeps the low 8 bits, which holds month, day, hour and minute exactly.
    FlareStruct[0]=iMon.byteValue();
    iDay=new Integer(GDASdata.getDay());
    FlareStruct[1]=iDay.byteValue();
    iHr=new Integer(hour);
    FlareStruct[2]=iHr.byteValue();
    iMn=new Integer(minute);
    FlareStruct[3]=iMn.byteValue();
    
    // H Variometer data
    fVal=GDASdata.getHVar(hour, minute, 0);
    if(fVal<GDASData.MISSING_DATA)
      iVal=GDASdata.ConvertFloatToInt(fVal);
    else
      iVal=iFlag;
    
    bFlareLong=convertIntegerToBinaryLong(iVal);
    System.arraycopy(bFlareLong, 0, FlareStruct, 4, 4);
    
    // D Variometer data
    fVal=GDASdata.getDVar(hour, minute, 0);
    if(fVal<GDASData.MISSING_DATA)
      iVal=GDASdata.ConvertFloatToInt(fVal);
    else
      iVal=iFlag;
    
    bFlareLong=convertIntegerToBinaryLong(iVal);
    System.arraycopy(bFlareLong, 0, FlareStruct, 8, 4);
    
    // Z Variometer data
    fVal=GDASdata.getZVar(hour, minute, 0);
    if(fVal<GDASData.MISSING_DATA)
      iVal=GDASdata.ConvertFloatToInt(fVal);
    else
      iVal=iFlag;
    
    bFlareLong=convertIntegerToBinaryLong(iVal);
    System.arraycopy(bFlareLong, 0, FlareStruct, 12, 4);
    
    // T data
    fVal=GDASdata.getT(hour, minute, 0);
    if(fVal<GDASData.MISSING_DATA)
      iVal=GDASdata.ConvertFloatToInt(fVal);
    else
      iVal=iFlag;
    
    bFlareLong=convertIntegerToBinaryLong(iVal);
    System.arraycopy(bFlareLong, 0, FlareStruct, 16, 4);
    
    // F data
    fVal=GDASdata.getFppm(hour, minute, 0);
    if(fVal<GDASData.MISSING_DATA)
      iVal=GDASdata.ConvertFloatToInt(fVal);
    else
      iVal=iFlag;
    
    bFlareLong=convertIntegerToBinaryLong(iVal);
    System.arraycopy(bFlareLong, 0, FlareStruct, 20, 4);
    
    // Quality data
    tempString=GDASdata.getSignalToNoise(hour, minute, 0);
    tempByte=tempString.getBytes();
    
    // Only the first byte of the signal-to-noise text is kept. An empty string throws here.
    FlareStruct[24]=tempByte[0];
    
    return FlareStruct;
  }
  
  /**
   * Decodes little-endian: the bytes 9F 86 01 00 give 0x0001869F = 99999, the missing flag.
   * Masking with 0xFF stops the signed bytes from sign-extending into the higher bytes.
   */
  private int convertBinaryLongToInteger(byte[] rawData)
  {
    int returnValue = 0;
    int byte1, byte2, byte3, byte4;
    
    byte1 = new Byte(rawData[0]).intValue() & 0xFF;
    byte2 = (new Byte(rawData[1]).intValue() & 0xFF) << 8;
    byte3 = (new Byte(rawData[2]).intValue() & 0xFF) << 16;
    byte4 = (new Byte(rawData[3]).intValue() & 0xFF) << 24;
    
    returnValue = byte1|byte2|byte3|byte4;
    
    return returnValue;
  }
  
  /**
   * This is the inverse of convertBinaryLongToInteger: 99999 gives the bytes 9F 86 01 00.
   */
  private byte[] convertIntegerToBinaryLong(int rawData)
  {
    byte[] returnBytes=new byte[4];
    Integer byte1, byte2, byte3, byte4;
    
    byte1 = new Integer(rawData & 0xFF);
    byte2 = new Integer((rawData >> 8) & 0xFF);
    byte3 = new Integer((rawData >> 16) & 0xFF);
    byte4 = new Integer((rawData >> 24) & 0xFF);
    
    returnBytes[0] = byte1.byteValue();
    returnBytes[1] = byte2.byteValue();
    returnBytes[2] = byte3.byteValue();
    returnBytes[3] = byte4.byteValue();
    
    return returnBytes;
  }

  /**
   * Only years above 100 are reduced modulo 100, so a year of exactly 100 formats as "100".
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

    filename+=".bin";
    
    return filename;
  }

}
