package bgs.geophys.DataLogger.Gdas.GdasView.FileFormats;

import bgs.geophys.DataLogger.Gdas.GdasView.Data.Angle;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASData;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASObservatory;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.NumberString;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;

/**
 * Writes annual mean lines into a yearmean file, keeping data lines in ascending year order.
 */
public class IYFV1_01
{
    DecimalFormat posFormat  = new DecimalFormat(" 000.00;-000.00");
    DecimalFormat intFormat  = new DecimalFormat("0000");

    DecimalFormat degFormat  = new DecimalFormat(" 00;-00");
    DecimalFormat minFormat  = new DecimalFormat("00.0");

    /**
     * The positive pattern starts with a space, so positive and negative values both take six
     * characters. For example, 17235 gives " 17235" and -3 gives "-00003".
     */
    DecimalFormat compFormat = new DecimalFormat(" 00000;-00000");

    private static final int LINE_LENGTH = 72;
    
    /**
     * An existing file is read in full first, because FileWriter truncates it on opening. Every
     * line to be kept must be written back.
     */
    public boolean writeFile(File yearmeanFile, GDASObservatory observatory, int year, 
		                      double hMean, double dMean, double zMean, double fMean)
	{
	    int       block_number = 0;
	    int       block_size   = LINE_LENGTH;
	    char []   block        = new char[block_size];
	    
	    int       inputChar;
	    String    dataString = new String();

        boolean   fileExists = false;
        
        // If the file exists then read the contents
        try
		{
			FileReader	reader = new FileReader(yearmeanFile);
			
			do
			{
			    inputChar = reader.read(block, block_number*block_size, block_size);
		        if (inputChar >= 0)
		            dataString += new String(block).substring(0, inputChar);
			}
			while(inputChar == block_size);
			
			fileExists = true;
			
			reader.close();	
        }
        catch (FileNotFoundException fnfe)
        {
        }
        catch (IOException ioe)
        {
            return false;
        }

        try
		{
			FileWriter writer = new FileWriter(yearmeanFile);
            
            if (fileExists == false)
		    {
		        writer.write(getHeader(observatory) + "\r\n");
		    }

            // Get the year from the new line of data that will be added.
            int	     numberstart;
			int      numberend = 0;            
		    String   outputLine  = getYearLine(year, hMean, dMean, zMean, fMean);
	        NumberString numberString = new NumberString(outputLine);
	        numberstart = numberString.getNthNumberStartIndex(1);
	        numberend   = numberString.getNthNumberEndIndex(1);
            // The first number of the new line is the year with ".500" appended, so year N is
            // compared as N.5.
            float outputYear  = Float.valueOf(outputLine.substring(numberstart,numberend)).floatValue();
            
            boolean yearMeanWritten = false;
            
            // If the file exists then start going through the lines looking for
		    // where it should be added and also checking the year for duplicate
		    // entries. 
		    if (fileExists == true)
		    {
		        // split drops trailing empty strings, so a final "\r\n" does not turn into an
		        // extra blank line.
		        String [] bufferArray =  dataString.split("\n");
		        for (int index = 0; index < bufferArray.length; index++)
		        {
		            int eolIndex;
		            
		            // Strip end of line characters from the buffer
		            eolIndex = bufferArray[index].indexOf("\r");
		            if (eolIndex >= 0) bufferArray[index] = bufferArray[index].substring(0, eolIndex);
		            
		            
		            numberString = new NumberString(bufferArray[index]);
		            // If there are 10 or more numbers on the line then assume
		            // that the line contains data
		            if (numberString.getNthNumberEndIndex(10) > -1)
		            {
		                // Try and extract the year from the line. If the line holds
			            // previously stored data this should always be present.
			            // The line is skipped if the parse fails
			            try
			            {
				            numberstart = numberString.getNthNumberStartIndex(1);
				            numberend   = numberString.getNthNumberEndIndex(1);
					        float inputYear = Float.valueOf(bufferArray[index].substring(numberstart,numberend)).floatValue();
					        // If the year stored in this line is less than then write it out to the
					        // file.				        
					        if (inputYear < outputYear) 
					            writer.write(bufferArray[index] + "\r\n");
					        // Since this line has the same year as our new one then we will need to
					        // replace it so set the flag to show this.
					        if (inputYear == outputYear) 
					        {
					            writer.write(outputLine + "\r\n");
					            yearMeanWritten = true;
					        }
					        // If we see that this year line is after where our new
					        // one should go then add it in before writing out this line.
					        if (inputYear > outputYear && yearMeanWritten == false) 
					        {
					            writer.write(outputLine + "\r\n");
					            yearMeanWritten = true;
					        }
					        if (inputYear > outputYear)
					        {
					            writer.write(bufferArray[index] + "\r\n");
					        }
				        }
			            catch (NumberFormatException nfe)
			            {
			                // Intentionally blank
			            }
	        
		            }
		            else
		            {
		                writer.write(bufferArray[index] + "\r\n");
		            }
		        }
		    }
		        
		    // If we have not yet written the annual mean line then write it in now.
		    if (yearMeanWritten == false)
		    {
		        writer.write(getYearLine(year, hMean, dMean, zMean, fMean) + "\r\n");
		        yearMeanWritten = true;
		    }

		    writer.close();
        }
        catch(Exception e)
        {
            return false;
        }

        return true;
    }
    	        
	/**
	 * Returns null if obs is null.
	 */
	public static String getOutputFileName(String obs)
	{
		String result = "yearmean.";
		
		try
		{
			result += obs.toLowerCase();			
		} 
		catch (Exception e)
		{
		    e.printStackTrace();
			result = null;
		}
		
		return result;
	}
	
	private String getHeader(GDASObservatory observatory)
	{
	    String outString = "\r\n" + centreString("Annual Mean Values",LINE_LENGTH) + "\r\n\r\n";
	    
	    outString += centreString(observatory.getName() + ", " + observatory.getCode(),LINE_LENGTH) + "\r\n\r\n"; 
	    String posString ="COLATITUDE ";
	    if (observatory.getLatitude().isValid())
        {
            // Colatitude is 90 minus latitude. For example, 51.5 gives " 038.50".
            double coLatitude = 90 - observatory.getLatitude().getDecimalDegrees();
            posString += posFormat.format(coLatitude) + " ";
        }
        else
        	posString += "      ";

        posString += "LONGITUDE ";
	    if (observatory.getLongitude().isValid())
        {
            double longitude = observatory.getLongitude().getDecimalDegrees();
            posString += posFormat.format(longitude) + " ";
        }
        else
        	posString += "      ";
        
        posString += "ELEVATION ";
        double elevation = observatory.getElevation();
        posString += intFormat.format(elevation) + "m";
        
        outString += centreString(posString,LINE_LENGTH) + "\r\n\r\n";
	    
	    outString += "    YEAR      D        I        H      X      Y      Z      F  * ELE Note\r\n          Deg. min Deg. min    nT     nT     nT     nT     nT\r\n";
	    
	    return outString;
	}
	
	String getYearLine(int year, double hMean, double dMean, double zMean, double fMean) 
	{
	    
	    Angle angle = new Angle();
	    
	    String outString = " " + intFormat.format(year) + ".500 ";

	    outString += angleString(dMean)    + " ";

	    if (hMean < GDASData.MISSING_DATA && zMean < GDASData.MISSING_DATA)
	    {
	        double inclination = Math.toDegrees(Math.atan2(zMean,hMean));
	        outString += angleString(inclination)            + " ";
	    }
	    else
	        outString += angleString(GDASData.MISSING_DATA)  + " ";
	    
	    outString += componentString(hMean)          + " ";

	    if (hMean < GDASData.MISSING_DATA && dMean < GDASData.MISSING_DATA)
	    {
	        double xMean = hMean*Math.cos(Math.toRadians(dMean));
	        double yMean = hMean*Math.sin(Math.toRadians(dMean));
	        
	        outString += componentString(xMean)         + " ";
	        outString += componentString(yMean)         + " ";
	    }
	    else
	        outString += componentString(GDASData.MISSING_DATA) + " " + componentString(GDASData.MISSING_DATA) + " ";
	      
	    outString += componentString(zMean)         + " ";
	    outString += componentString(fMean)         + " A  DHZ    ";
	    
	    return outString;
	}
	
	/**
	 * Pads on the left only, by half the shortfall rounded down. For example, 18 characters in 72
	 * gets 27 spaces. Strings already at or over len come back unchanged.
	 */
	private String centreString(String inString, int len)
	{
	    String outString = new String();

	    if (inString.length() >= len)
	        return inString;
    	        
	    for (int pad = 0; pad < (len - inString.length())/2; pad++)
	        outString += " ";
        
        outString += inString;
        
        return outString;
	}
	
	private String angleString(double dValue)
	{
	    if (dValue >= GDASData.MISSING_DATA)
	        return "999 99.9";
	    
	    Angle conAngle = new Angle();
	    String outString = new String();

	    conAngle.setAngle(dValue);
	    
	    Double degrees = new Double(conAngle.getDegreesString());
	    Double minutes = new Double(conAngle.getMinutesString());
	    Double seconds = new Double(conAngle.getSecondsString());
	    
	    outString += degFormat.format(degrees.doubleValue())        + " ";
	    // Seconds are folded into decimal minutes. For example, 12 min 30 s gives "12.5".
	    outString += minFormat.format(minutes.doubleValue() + seconds.doubleValue()/60);

	    return outString;
	}
	
	private String componentString(double dValue)
	{
	    if (dValue >= GDASData.MISSING_DATA)
	        return "999999";

	    Double rValue;
	    
	    // Adding or subtracting 0.5 and then truncating rounds half away from zero. For example,
	    // -2.5 gives -3 and 17234.6 gives 17235.
	    double roundingAdjust = 0.5;
	    
	    if (dValue < 0)
	         rValue = new Double(dValue - roundingAdjust);
	    else
			 rValue = new Double(dValue + roundingAdjust);
  
	    return compFormat.format(rValue.intValue());
	}
}
