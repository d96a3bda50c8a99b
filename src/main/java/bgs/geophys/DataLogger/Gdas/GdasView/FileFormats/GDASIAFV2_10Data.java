package bgs.geophys.DataLogger.Gdas.GdasView.FileFormats;

import bgs.geophys.DataLogger.Gdas.GdasView.Data.DateTime;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASData;

import java.io.File;
import java.io.FileInputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.util.Calendar;

public class GDASIAFV2_10Data
//=============================
// Class for dealing with IAF Inter-Change Format v2.10 files.
//=============================
{

    private boolean valid = false;                                 // Flag to indicate that data has been read and is valid.

    private GDASData GDASdata;                                    // Object for the GDAS data.

    private static int flagData = 999999;                          // The code used to flag missing data.

    public static int HEADER_LENGTH = 64;                          // The length of the IAF header in bytes.
    /**
     * 23488 bytes are 5872 words: 5760 minute values (4 × 1440), 96 hour means, 4 day means, 8 K
     * indices and 4 trailing words that are never written. The new byte array leaves those
     * trailing words at zero.
     */
    public static int DATA_LENGTH = 23488;                         // The length of the IAF data in bytes. 
    public static int DAY_BUFFER_LENGTH = HEADER_LENGTH + DATA_LENGTH;// Length of a day buffer, header+data in bytes.


    public GDASIAFV2_10Data()
    //-----------------------------
    // Constructor method for the IAFv2.10 file
    //-----------------------------
    {
        valid = false;
    }


    public boolean readData(File GDASFile, GDASData data, int day)
    //---------------------------------
    // Method to READ a requested 'day' of geomagnetic activity data from the IAFv2.10 file.
    // Input is the File object and returns true if the data was read successfully, otherwise false.
    //---------------------------------
    {
        byte[] IAFStruct = new byte[DAY_BUFFER_LENGTH];	// Structure buffer used to hold the raw IAF 2.10 data.

        GDASdata = data;           // pass the gdas data object to the internal global storage.

        GDASdata.flagAllData();    // initialise the data
        // One value per minute, 24 × 60; set after flagAllData, which resets it.
        GDASdata.setSamplesPerDay(1440);

        valid = true;              // default is that data is valid.

        try (FileInputStream GDASStream = new FileInputStream(GDASFile))	// Stream used to read in file data
        {
            // Work out the file seek position in bytes and then seek to the start of the data.                
            GDASStream.skip((day - 1) * DAY_BUFFER_LENGTH);

            // Try and read in the requested block of data.                                   
            if (GDASStream.read(IAFStruct) != IAFStruct.length)
            {
                valid = false;
            }

            // Parse the contents of the raw buffer into a sensible form
            if (!readIAFDayStructure(IAFStruct))
            {
                valid = false;
            }

            // Only a whole block that parsed, and whose date is the requested day, counts as read.
            if (valid && GDASdata.getDay() == day)  // did we read the correct day into the GDASData object?
            {
                return true;
            }
            else
            {
                return false;
            }

        }
        catch (Exception e)
        {
            return false;
        }

    }


    public boolean readData(String dataString, GDASData data)
    //-----------------------------------
    // Methods to READ a requested 'day' of geomagnetic activity data from the specified buffer.
    // Input is the data string and returns true if the data was read successfully, otherwise false
    //-----------------------------------
    {
        GDASdata = data;           // pass the gdas data object to the internal global storage.
        // The bytes come from the default charset encoding of the string. At least
        // DAY_BUFFER_LENGTH bytes must come out for parsing to proceed.
        byte dataBytes[] = new String(dataString).getBytes();

        return readIAFDayStructure(dataBytes);
    }


    public boolean readIAFDayStructure(byte iafData[])
    //------------------------------------
    // Method to READ a requested 'day' of geomagnetic activity data from the IAF structure buffer.
    // Input is a day structure buffer and returns true if the data was read successfully, otherwise false.
    //------------------------------------
    {
        byte[] bWord32 = new byte[4];

        DateTime inDate = new DateTime();
        int year, dayNo, hour, minute, component, wordIndex, inComp;
        double hValue, dValue, zValue, fValue, xValue, yValue, gValue;
        float k;
        String compOrientation;

        // Every offset below, up to byte 23551, assumes a complete day block. Without this check,
        // arraycopy would throw.
        if (iafData.length < DAY_BUFFER_LENGTH) // check we have contiguous data
            return false;

        // The first 16 words (64 bytes) are the header in the IAF format, the next 23488 bytes are the actual data.

        // Header details of the IAF format.

        System.arraycopy(iafData, 0 * 4, bWord32, 0, 4);  // station code, not used here.
        String stationCode = new String(bWord32);

        // get the date
        System.arraycopy(iafData, 1 * 4, bWord32, 0, 4);
        // The date word is year × 1000 + day of year. For example, 1998045 gives year 1998 and day
        // 45, matching the encoding used in createIAF2_10Header.
        year = convertBinaryLongToInteger(bWord32) / 1000;
        dayNo = convertBinaryLongToInteger(bWord32) % 1000;
        inDate.setDate(dayNo, year);
        if (!inDate.isDateValid())
            return false;

        GDASdata.setDate(inDate.getDateDay(), inDate.getDateMonth(), inDate.getDateYear());

        // get the component layout
        System.arraycopy(iafData, 5 * 4, bWord32, 0, 4);
        compOrientation = new String(bWord32);

        // extract the minute value
        for (hour = 0; hour < 24; hour++)
        {
            for (minute = 0; minute < 60; minute++)
            {
                // Values are reset every minute, so a reading never carries into the next minute.
                hValue = dValue = zValue = fValue = xValue = yValue = gValue = flagData;  // reset values

                // Loop through each component and extract the values for H,D,Z, 

                for (component = 0; component < 4; component++)
                {
                    // Words are counted from the start of the day buffer, so the 16 header words
                    // come first. Each component holds a 1440-word block. For example, component 2
                    // at 01:05 is word 16 + 2880 + 65 = 2961, which is byte 11844.
                    wordIndex = 16 + component * 1440 + hour * 60 + minute;  // starting at position 16 as this is where the headers end.
                    System.arraycopy(iafData, wordIndex * 4, bWord32, 0, 4);
                    inComp = convertBinaryLongToInteger(bWord32);

                    // indexOf returns -1 for a letter that is not in the layout string, so that
                    // letter never matches a component. Values of 999999 or more are treated as
                    // missing.
                    if (compOrientation.indexOf('H') == component && inComp < flagData)
                    {
                        // H, Z, X, Y, F and G are stored in tenths of a nT. For example, 175432
                        // gives 17543.2.
                        hValue = (double) inComp / 10d;
                        GDASdata.setH(hour, minute, 0, (float) (hValue));
                    }
                    if (compOrientation.indexOf('D') == component && inComp < flagData)
                    {
                        // D is stored in tenths of an arc-minute, 600 per degree. For example,
                        // 3000 gives 5.0 degrees. Results of 180 or more wrap to negative, so
                        // 210000 gives 350, which becomes -10.
                        dValue = (double) inComp / (600d);
                        if (dValue >= 180.0)
                            dValue -= 360.0;
                        GDASdata.setD(hour, minute, 0, (float) (dValue));
                    }
                    if (compOrientation.indexOf('Z') == component && inComp < flagData)
                    {
                        zValue = (double) inComp / 10d;
                        GDASdata.setZ(hour, minute, 0, (float) (zValue));
                    }
                    if (compOrientation.indexOf('X') == component && inComp < flagData)
                    {
                        xValue = (double) inComp / 10d;
                    }
                    if (compOrientation.indexOf('Y') == component && inComp < flagData)
                    {
                        yValue = (double) inComp / 10d;
                    }
                    if (compOrientation.indexOf('F') == component && inComp < flagData)
                    {
                        fValue = (double) inComp / 10d;
                        GDASdata.setFabs(hour, minute, 0, (float) (fValue));
                    }
                    if (compOrientation.indexOf('G') == component && inComp < flagData)
                    {
                        gValue = (double) inComp / 10d;
                    }

                    // This test runs on every component pass, so H and D are derived as soon as
                    // both X and Y have been read. X and Y are then reset so the derivation is not
                    // repeated on later passes. atan2 keeps the quadrant, so D lies in -180 to +180 degrees.
                    if (xValue < flagData && yValue < flagData)                     // These have to have data!
                    {
                        hValue = Math.sqrt(Math.pow(xValue, 2) + Math.pow(yValue, 2));
                        dValue = Math.toDegrees(Math.atan2(yValue, xValue));

                        GDASdata.setH(hour, minute, 0, (float) hValue);
                        GDASdata.setD(hour, minute, 0, (float) dValue);

                        xValue = yValue = flagData;
                    }
                    // This test also repeats on every pass, so F is derived whatever order G, H
                    // and Z arrive in. With the "XYZG" layout written by this class, this happens
                    // on the G pass. For example, H 17000, Z 45000 and G 2.0 give sqrt ≈ 48104.05,
                    // so F ≈ 48102.05.
                    if (gValue < flagData && hValue < flagData && zValue < flagData)    // These have to have data!
                    {
                        fValue = Math.sqrt(Math.pow(hValue, 2) + Math.pow(zValue, 2)) - gValue;
                        GDASdata.setFabs(hour, minute, 0, (float) fValue);
                    }


                }
            }
            // K indices exist only every three hours, giving 8 per day.
            if (hour % 3 == 0)
            {
                // K indices start at word 5876 of the day buffer: 16 header words plus 5860 data
                // words, matching the data-only offset used in createIAF2_10Data. Hours 0, 3, …,
                // 21 map to words 5876 to 5883.
                wordIndex = 5876 + hour / 3;       // 5876 is the pointer to the start of the K indices
                System.arraycopy(iafData, wordIndex * 4, bWord32, 0, 4);
                k = (float) convertBinaryLongToInteger(bWord32);
                // Codes of 999 or more mean a missing K index.
                if (k < 999)
                    GDASdata.setkIndex(hour, k);
                else
                    GDASdata.setkIndex(hour, GDASData.MISSING_DATA);

            }
        }

        return true;
    }


    private int convertBinaryIntToInteger(byte rawData[])
    //-------------------------------
    // Method to convert 16 bit binary 'raw' data to an Integer.
    // Input is the 16 bit array.
    //-------------------------------
    {
        int byte1, byte2, returnValue = 0;

        // first convert the first byte to an integer then Bit shift
        byte2 = new Byte(rawData[0]).intValue() & 0xFF;    // LSB &0xFF to undo the sign bit
        byte1 = (new Byte(rawData[1]).intValue() & 0xFF) << 8;             // MSB

        returnValue = (byte1 | byte2);

        return returnValue;
    }


    private int convertBinaryLongToInteger(byte rawData[])
    //-------------------------------
    // Method to convert 32 bit binary 'raw' data to an Integer.
    // Input is the 32 bit array.
    //-------------------------------
    {
        int byte1, byte2, byte3, byte4, returnValue = 0;

        // first convert the first byte to an integer then Bit shift

        byte4 = (new Byte(rawData[0]).intValue() & 0xFF);        // LSB
        byte3 = (new Byte(rawData[1]).intValue() & 0xFF) << 8;
        byte2 = (new Byte(rawData[2]).intValue() & 0xFF) << 16;
        byte1 = (new Byte(rawData[3]).intValue() & 0xFF) << 24;  // MSB

        returnValue = (byte1 | byte2) | (byte3 | byte4);

        return returnValue;
    }


    private byte[] convertIntegerToBinaryShort(int rawData)
    //-------------------------------
    // Method to convert an Integer  to 16 bit binary data.
    // Input is the Integer data value
    //-------------------------------
    {
        byte[] returnBytes = new byte[2];

        Integer byte1 = new Integer(rawData & 0xFF);
        Integer byte2 = new Integer((rawData >> 8) & 0xFF);

        returnBytes[0] = byte1.byteValue();
        returnBytes[1] = byte2.byteValue();

        return returnBytes;
    }


    private byte[] convertIntegerToBinaryLong(int rawData)
    //-------------------------------
    // Method to convert an Integer to 32 bit binary data.
    // Input is the Integer data value
    //-------------------------------
    {
        byte[] returnBytes = new byte[4];

        // This is the inverse of convertBinaryLongToInteger, least significant byte first.
        Integer byte1 = new Integer(rawData & 0xFF);
        Integer byte2 = new Integer((rawData >> 8) & 0xFF);
        Integer byte3 = new Integer((rawData >> 16) & 0xFF);
        Integer byte4 = new Integer((rawData >> 24) & 0xFF);

        returnBytes[0] = byte1.byteValue();
        returnBytes[1] = byte2.byteValue();
        returnBytes[2] = byte3.byteValue();
        returnBytes[3] = byte4.byteValue();

        return returnBytes;
    }


    public boolean writeData(File GDASFile, GDASData data)
    //----------------------------------
    // Method to create an IAF2 GDASFile for the month, or update the current day in an existing one.
    // Takes the filename of the destination file (its full path and extension) and the data object to write.
    //----------------------------------
    {

        FileInputStream inStream;
        boolean file_exists = false;
        int day;

        GDASdata = data;

        // Determine if the file already exists and holds a full month.

        try
        {
            inStream = new FileInputStream(GDASFile);
            // The file counts as existing only if its size is exactly one full month of blocks,
            // for example 30 × 23552 = 706560 bytes. Any other size causes the whole month to be
            // written from byte 0.
            if (inStream.available() == data.getDate().getDaysInMonth() * DAY_BUFFER_LENGTH)
            {
                file_exists = true;
            }
            inStream.close();

        }
        catch (Exception e)
        {
        }

        // Write the data to the file


        try (RandomAccessFile outStream = new RandomAccessFile(GDASFile, "rw"))
        {
            DateTime outDate = new DateTime();

            // Loop through each day of the month

            for (day = 1; day <= GDASdata.getDate().getDaysInMonth(); day++)
            {
                outDate.setDate(day, GDASdata.getDate().getDateMonth(), GDASdata.getDate().getDateYear());

                // On a fresh write, every day of the month gets a header and a block. Only the day
                // held in GDASdata carries values; every other day is written as flags.
                if (!file_exists)
                {
                    outStream.write(createIAF2_10Header(outDate));
                    outStream.write(createIAF2_10Data(outDate));

                }
                else
                {
                    // In an existing file, only the block for the data's own day is overwritten.
                    // All other days keep their stored contents.
                    if (day == GDASdata.getDate().getDateDay())
                    {
                        int index = DAY_BUFFER_LENGTH * (day - 1);
                        FileChannel ch = outStream.getChannel();
                        ch.position(index);
                        ch.write(ByteBuffer.wrap(createIAF2_10Header(outDate)));

                        // The data block follows the 64-byte header of the same day.
                        index = (DAY_BUFFER_LENGTH) * (day - 1) + HEADER_LENGTH;
                        ch.position(index);
                        ch.write(ByteBuffer.wrap(createIAF2_10Data(outDate)));
                    }
                }
            }
        }
        catch (Exception e)
        {
            return false;
        }

        // now read in the mean information from the GDASFile and update the object

        GDASVarHMeanData GDASMeans = new GDASVarHMeanData();
        // This runs only after the write succeeded. Its outcome does not change the return value.
        GDASMeans.readData(GDASFile, data);
        GDASMeans.updateData(data);
        GDASMeans.writeData(GDASFile, data);

        return true;
    }


    private byte[] createIAF2_10Header(DateTime outDate)
    //-----------------------
    // Method to create a binary representation of the IAF2.10 header for the specified date.
    // Input is the date for the header to generate
    //-----------------------
    {
        byte[] headerStruct = new byte[HEADER_LENGTH];
        int longitude, latitude, elevation, sampleRate, K9;
        String outBuffer, pubDate;
        DateTime publicationDate;


        if (!outDate.isDateValid())
            return headerStruct;

        // Get Header information from the 'GDAS'

        outBuffer = GDASdata.observatory.getCode();
        // The code is left-padded to 4 characters. If the code is longer, only its first 4 bytes
        // are copied.
        while (outBuffer.length() < 4)
            outBuffer = " " + outBuffer;

        System.arraycopy(outBuffer.getBytes(), 0, headerStruct, 0 * 4, 4);

        // Date information

        System.arraycopy(convertIntegerToBinaryLong(outDate.getDateYear() * 1000 + outDate.getDayOfYear()), 0, headerStruct, 1 * 4, 4);

        // Get Header information from the 'GEOMAG'

        latitude = (int) (1000.0 * (90.0 - GDASdata.observatory.getLatitude().getDecimalDegrees()));  // transform north is 0.0 to 90.0
        longitude = (int) (1000.0 * (GDASdata.observatory.getLongitude().getDecimalDegrees()));

        // Longitude is in thousandths of a degree east, wrapped to be non-negative. For example,
        // -3.2 gives -3200, which becomes 356800.
        while (longitude < 0)          // force longitudes 0<=angle<=360
            longitude += 360000;

        elevation = (int) GDASdata.observatory.getElevation();

        System.arraycopy(convertIntegerToBinaryLong(latitude), 0, headerStruct, 2 * 4, 4);
        System.arraycopy(convertIntegerToBinaryLong(longitude), 0, headerStruct, 3 * 4, 4);
        System.arraycopy(convertIntegerToBinaryLong(elevation), 0, headerStruct, 4 * 4, 4);

        // Raw recorded data component layout

        outBuffer = new String("XYZG");
        // The reader takes its component layout from this word, not from word 12, so "XYZG"
        // decides how values are decoded.
        System.arraycopy(outBuffer.getBytes(), 0, headerStruct, 5 * 4, 4);

        // Institution name

        outBuffer = new String(GDASdata.observatory.getInstitute());
        // The institute is cut to 4 characters, trimmed, then left-padded back to 4. For example,
        // "AB " gives "  AB".
        if (outBuffer.length() > 4)
            outBuffer = outBuffer.substring(0, 4);

        outBuffer = outBuffer.trim();
        while (outBuffer.length() < 4)
            outBuffer = " " + outBuffer;
        System.arraycopy(outBuffer.getBytes(), 0, headerStruct, 6 * 4, 4);

        // Unit Multiplier 

        System.arraycopy(convertIntegerToBinaryLong(10000), 0, headerStruct, 7 * 4, 4);

        // Unit Code

        outBuffer = new String("IMAG");
        System.arraycopy(outBuffer.getBytes(), 0, headerStruct, 8 * 4, 4);

        // Sensor Orientation

        switch (GDASdata.getLogger().getInstrumentType())
        {
            case 0:
                outBuffer = "Othr";
                break;
            case 1:
                outBuffer = "  LC";
                break;
            case 2:
                outBuffer = "  RC";
                break; // Rectangular
            default:
                break;
        }

        System.arraycopy(outBuffer.getBytes(), 0, headerStruct, 9 * 4, 4);

        K9 = (int) GDASdata.observatory.getK9Value();
        // A K9 of 0 or a missing K9 is written as 999.
        if (K9 >= GDASData.MISSING_DATA || K9 == 0)        // flag missing data with a 999 code
            K9 = 999;

        System.arraycopy(convertIntegerToBinaryLong(K9), 0, headerStruct, 10 * 4, 4);

        // Sampling rate

        sampleRate = GDASdata.getLogger().getInstrumentSampleRate();

        System.arraycopy(convertIntegerToBinaryLong(sampleRate), 0, headerStruct, 11 * 4, 4);

        // Component layout

        outBuffer = new String("HDZF");
        System.arraycopy(outBuffer.getBytes(), 0, headerStruct, 12 * 4, 4);

        // Date of publication / compilation

        publicationDate = new DateTime();
        publicationDate.setDate(Calendar.getInstance());


        // Two digits for the year and two for the month of the current clock fill exactly the
        // 4-byte word.
        pubDate = createShortIntString(publicationDate.getDateYear() % 100) + createShortIntString(publicationDate.getDateMonth());
        System.arraycopy(pubDate.getBytes(), 0, headerStruct, 13 * 4, 4);

        // Format revision number

        int version = 3;

        System.arraycopy(convertIntegerToBinaryLong(version), 0, headerStruct, 14 * 4, 4);

        // Reserved word, filled with blanks

        outBuffer = new String("    ");
        System.arraycopy(outBuffer.getBytes(), 0, headerStruct, 15 * 4, 4);

        return headerStruct;
    }


    private byte[] createIAF2_10Data(DateTime outDate)
    //-----------------------
    // Method to create a binary representation of the IAF2.10 data for the specified date.
    //-----------------------  
    {
        byte[] dataStruct = new byte[DATA_LENGTH];
        int outData;
        int K9;
        int i, hour, minute, component, index;

        int[] dayMean = new int[4];
        int[][] hourMean = new int[24][4];

        int[] dayPoints = new int[4];
        int[][] hourPoints = new int[24][4];

        DateTime gdasDate = GDASdata.getDate();

        for (component = 0; component < 4; component++)
        {
            dayMean[component] = 0;
            dayPoints[component] = 0;
            for (hour = 0; hour < 24; hour++)
            {
                hourMean[hour][component] = 0;
                hourPoints[hour][component] = 0;
                for (minute = 0; minute < 60; minute++)
                {

                    outData = flagData;

                    // Output 1 minute data points
                    if (outDate.isDateValid() && gdasDate.isDateValid())
                    {
                        // Minutes are filled only for the date held in GDASdata. For any other day
                        // of the month the block stays all flags and all means fail their point
                        // thresholds.
                        if (outDate.getDateYear() == gdasDate.getDateYear() && outDate.getDateMonth() == gdasDate.getDateMonth() && outDate.getDateDay() == gdasDate.getDateDay())
                        {
                            float xData, yData, zData;
                            double fVector;
                            float fScalar;

                            switch (component)
                            {
                                case 0: // X

                                    xData = GDASdata.getX(hour, minute, 0);
                                    if (xData < GDASData.MISSING_DATA)
                                        outData = (int) Math.round(xData * 10.0);
                                    break;
                                case 1: // Y
                                    yData = GDASdata.getY(hour, minute, 0);
                                    if (yData < GDASData.MISSING_DATA)
                                        outData = (int) Math.round(yData * 10.0);
                                    break;
                                case 2: // Z
                                    zData = GDASdata.getZ(hour, minute, 0);
                                    if (zData < GDASData.MISSING_DATA)
                                        outData = (int) Math.round(zData * 10.0);
                                    break;
                                case 3: // G (a difference field) ;
                                    xData = GDASdata.getX(hour, minute, 0);
                                    yData = GDASdata.getY(hour, minute, 0);
                                    zData = GDASdata.getZ(hour, minute, 0);
                                    fScalar = GDASdata.getFabs(hour, minute, 0);
                                    if (xData < GDASData.MISSING_DATA && yData < GDASData.MISSING_DATA && zData < GDASData.MISSING_DATA && fScalar < GDASData.MISSING_DATA)
                                    {
                                        fVector = Math.sqrt(Math.pow(xData, 2) + Math.pow(yData, 2) + Math.pow(zData, 2));
                                        // G is the vector magnitude minus the scalar F, in tenths.
                                        // For example, 48104.1 − 48102.1 gives 20. The reader
                                        // recovers F as sqrt(H² + Z²) − G, because H² = X² + Y².
                                        outData = (int) Math.round((fVector - fScalar) * 10.0);
                                    }
                                    break;
                            }
                            if (outData < flagData)
                            {
                                hourMean[hour][component] += outData;
                                hourPoints[hour][component]++;

                                dayMean[component] += outData;
                                dayPoints[component]++;
                            }
                        }
                    }

                    // Offsets here are relative to the data block only, because the header is
                    // written separately. Reading adds 16 words to reach the same slot.
                    index = 4 * (component * 1440 + hour * 60 + minute); // starting at 0
                    System.arraycopy(convertIntegerToBinaryLong(outData), 0, dataStruct, index, 4);
                }
                // An hour mean needs at least 54 of its 60 minutes (90 × 0.6). A day mean needs at
                // least 1296 of 1440 (1440 × 0.9). Both use integer division, which truncates.
                // Otherwise the flag is written.
                if (hourPoints[hour][component] >= 90 * .6)
                    hourMean[hour][component] = hourMean[hour][component] / hourPoints[hour][component];
                else
                    hourMean[hour][component] = flagData;

            }
            if (dayPoints[component] >= 1440 * .9)
                dayMean[component] = dayMean[component] / dayPoints[component];
            else
                dayMean[component] = flagData;

        }

        for (component = 0; component < 4; component++)
        {
            // output the hour means
            for (hour = 0; hour < 24; hour++)
            {

                index = 4 * (5760 + component * 24 + hour);
                // The means computed for G (component 3) are not written; that slot always
                // receives the flag.
                if (component < 3)
                    System.arraycopy(convertIntegerToBinaryLong(hourMean[hour][component]), 0, dataStruct, index, 4);
                else
                    System.arraycopy(convertIntegerToBinaryLong(flagData), 0, dataStruct, index, 4);


            }

            // output the day means

            index = 4 * (5856 + component);
            if (component < 3)
                System.arraycopy(convertIntegerToBinaryLong(dayMean[component]), 0, dataStruct, index, 4);
            else
                System.arraycopy(convertIntegerToBinaryLong(flagData), 0, dataStruct, index, 4);
        }

        // output the K indices

        K9 = (int) GDASdata.observatory.getK9Value();
        float k;

        for (i = 0; i < 24; i += 3)
        {
            k = GDASdata.getkIndex(i);
            // A K value is written only when K9 is present and positive and the index itself is
            // present. Otherwise it is written as 999.
            if (K9 >= GDASData.MISSING_DATA || K9 <= 0 || k >= GDASData.MISSING_DATA)
                outData = 999;                          // flag missing data with a 999 code
            else
                outData = Math.round(k);

            index = 4 * (5860 + i / 3);
            System.arraycopy(convertIntegerToBinaryLong(outData), 0, dataStruct, index, 4);
        }

        return dataStruct;
    }


    public String writeData(GDASData data)
    //---------------------------------
    {
        return "";
    }


    public String getHeader()
    //---------------------------------
    // Method to recreate the file header information as a string suitable for writing to the data file.
    //---------------------------------
    {
        String ReturnString;

        ReturnString = new String(" ");

        return ReturnString;
    }


    public String getOutputFileName(String identifier, GDASData gdasdata)
    //----------------------------
    // Return the output filename in 'standard' GDAS format
    //----------------------------
    {
        // Takes the station identifier then the date is appended to the string
        // in the form of LLYYMMM.LLLL, where LL=station identifier e.g. GD, YY = Year of observation, MMM=Three letter month, .LLL=file format

        GDASdata = gdasdata;

        String ReturnString;

        ReturnString = new String();

        if (!GDASdata.getDate().isDateValid())
        {
            // An invalid date still yields a name, with "00xxx" in place of the year and month.
            ReturnString = ReturnString + identifier + "00xxx.bin";
            return ReturnString;
        }

        ReturnString = getOutputFileName(identifier, GDASdata.getDate().getDateYear(), GDASdata.getDate().getDateMonth(), GDASdata.getDate().getDateDay());

        return ReturnString;
    }


    public static String getOutputFileName(String logger, int year, int month, int day)
    //----------------------------------
    {
        String ReturnString;
        String ThreeCharMonth;
        DateTime fileDate = new DateTime();

        fileDate.setDate(day, month, year);

        if (!fileDate.isDateValid())
        {
            return "xxxyymmm.nin";
        }



        ThreeCharMonth = new String(fileDate.getDateString().substring(3, 6).toUpperCase());

        DecimalFormat dateFormat = new DecimalFormat("00");

        // Only the last two year digits are kept. For example, 1998 gives "98".
        if (year > 100)
            year = year % 100;

        ReturnString = logger + dateFormat.format(year) + ThreeCharMonth + ".bin";

        return ReturnString;
    }


    private String createShortIntString(int value)
    //---------------------------------
    // A private support method that takes a valid short Integer and returns a
    // String eg. 12 = '12' or 8 = '08';
    //---------------------------------
    {
        // Values outside 0 to 99 give an empty string rather than two digits.
        if (value < 0 || value > 99)
            return "";

        DecimalFormat intFormat = new DecimalFormat("00");               // force leading zeros

        String returnString = new String(intFormat.format(value).toString());

        return returnString;
    }


}
