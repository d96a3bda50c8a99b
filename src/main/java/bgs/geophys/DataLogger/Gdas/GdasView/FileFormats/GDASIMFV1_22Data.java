package bgs.geophys.DataLogger.Gdas.GdasView.FileFormats;

import bgs.geophys.DataLogger.Gdas.GdasView.Data.Angle;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.DateTime;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Locale;

/**
 * Reads and writes one day of minute values in the INTERMAGNET IMF V1.22 format.
 * <p>A day file holds 24 hourly blocks. Each block is a 64-byte header record followed by 30
 * data records of two minutes each (64 bytes with CR LF):
 * <pre>
 * ESK APR1523 105 00 HDZF R EDI 03321968 023400 RRRRRRRRRRRRRRRR
 *  175432   -2130  460123 482345   175433   -2131  460122 482346
 * </pre>
 * Header: IAGA code, date MMMDDYY, day of year, hour, component order, type (R reported,
 * A adjusted), GIN, colatitude and east longitude (0.1 degree), declination baseline (0.1 minute
 * of arc), 16 reserved characters. Data: four components per minute (I7 I7 I7 I6), in 0.1 nT and
 * D in 0.1 minute of arc; 9999999 (999999 for F) marks a missing value.
 * <p>As in the IAGA-2002 writer, variation data (data type 1) is written as "HEZF": H, Z and E
 * (declination variation, 0.1 nT) from the variometer and F at the magnetometer. Any other data
 * type is written as absolute "HDZF". Files are named mmmddyy.ooo (e.g. apr1523.esk), with ooo
 * the observatory part of the logger name (gd1_esk gives esk).
 * @see GDASData
 */
public class GDASIMFV1_22Data {

    private GDASData GDASdata;

    /** Missing value of the vector components (I7) and of F (I6). */
    private static int flagVector = 9999999;
    private static int flagF = 999999;
    /** Any value this far from zero is treated as missing on input. */
    private static int flagInput = 999999;

    private static int LINES_PER_HOUR = 30;

    public GDASIMFV1_22Data() {
    }

    // File Reading
    // ----------------------------

    /**
     * Every slot is flagged and the sampling set to one minute before the file is parsed, so
     * minutes absent from the file read back as missing.
     */
    public boolean readData(File GDASFile, GDASData data) {
        GDASdata = data;
        // flagAllData resets the sampling from the logger's record format, so set 1440 after it.
        GDASdata.flagAllData();
        GDASdata.setSamplesPerDay(24 * 60);

        StringBuffer buffer = new StringBuffer();
        try {
            BufferedReader reader = new BufferedReader(new FileReader(GDASFile));
            String line;
            while ((line = reader.readLine()) != null) buffer.append(line).append('\n');
            reader.close();
        } catch (Exception e) {
            return false;
        }
        return readData(buffer.toString(), data);
    }

    /**
     * Parses hourly blocks: a header record (starting with the IAGA code, a letter) sets the date,
     * hour and component order; the data records after it fill that hour two minutes at a time.
     * Returns false on a malformed record, data before any header or more than 30 data records in
     * an hour; samples from earlier records stay stored.
     */
    public boolean readData(String dataString, GDASData data) {
        GDASdata = data;
        DateTime date = new DateTime();
        String comps = "";
        boolean variation = false;
        int hour = -1;
        int line = 0;

        String[] records = dataString.split("\r\n|\r|\n");
        try {
            for (String record : records) {
                if (record.trim().length() == 0) continue;

                if (Character.isLetter(record.charAt(0))) {
                    // Header record
                    int month = getMonthFromName(record.substring(4, 7));
                    int day = Integer.parseInt(record.substring(7, 9).trim());
                    int year = Integer.parseInt(record.substring(9, 11).trim());
                    date.setDate(day, month, year);
                    hour = Integer.parseInt(record.substring(16, 18).trim());
                    if (month < 1 || !date.isDateValid() || hour < 0 || hour > 23) return false;
                    GDASdata.setDate(date.getDateDay(), date.getDateMonth(), date.getDateYear());

                    comps = record.substring(19, 23).toUpperCase();
                    // E (declination variation in nT) marks variation data, as in the writer.
                    variation = comps.indexOf('E') >= 0;
                    if (variation) {
                        GDASdata.setDataType(GDASData.DATA_TYPE_VARIATION);
                    } else if (record.length() > 24 && Character.toUpperCase(record.charAt(24)) == 'A') {
                        if (GDASdata.getDataType() != GDASData.DATA_TYPE_QUASIDEFINITIVE)
                            GDASdata.setDataType(GDASData.DATA_TYPE_DEFINITIVE);
                    } else {
                        GDASdata.setDataType(GDASData.DATA_TYPE_PROVISIONAL);
                    }
                    line = 0;
                } else {
                    // Data record: two minutes of four components
                    if (hour < 0 || line >= LINES_PER_HOUR) return false;
                    String[] values = record.trim().split("\\s+");
                    if (values.length < 8) return false;
                    for (int m = 0; m < 2; m++) {
                        int[] minuteValues = new int[4];
                        for (int c = 0; c < 4; c++)
                            minuteValues[c] = Integer.parseInt(values[m * 4 + c]);
                        setMinute(hour, line * 2 + m, comps, variation, minuteValues);
                    }
                    line++;
                }
            }
        } catch (NumberFormatException e) {
            return false;
        } catch (IndexOutOfBoundsException e) {
            return false;
        }
        // A text with no header record holds no day.
        return hour >= 0;
    }

    /**
     * Stores one minute. Values are in tenths (nT, or minutes of arc for D); X and Y are turned
     * into H and D once both are known.
     */
    private void setMinute(int hour, int minute, String comps, boolean variation, int[] values) {
        double xValue = GDASData.MISSING_DATA;
        double yValue = GDASData.MISSING_DATA;

        for (int c = 0; c < 4 && c < comps.length(); c++) {
            if (values[c] >= flagInput || values[c] <= -flagInput) continue;
            float value = values[c] / 10.0f;

            switch (comps.charAt(c)) {
                case 'H':
                    if (variation) GDASdata.setHVar(hour, minute, 0, value);
                    else GDASdata.setH(hour, minute, 0, value);
                    break;
                case 'D':
                    // tenths of minutes of arc to degrees, wrapped into [-180, 180)
                    double dValue = values[c] / 600.0;
                    if (dValue >= 180.0) dValue -= 360.0;
                    GDASdata.setD(hour, minute, 0, (float) dValue);
                    break;
                case 'E':
                    GDASdata.setDVar(hour, minute, 0, value);
                    break;
                case 'Z':
                    if (variation) GDASdata.setZVar(hour, minute, 0, value);
                    else GDASdata.setZ(hour, minute, 0, value);
                    break;
                case 'F':
                    if (variation) GDASdata.setFppm(hour, minute, 0, value);
                    else GDASdata.setFabs(hour, minute, 0, value);
                    break;
                case 'X':
                    xValue = value;
                    break;
                case 'Y':
                    yValue = value;
                    break;
                default:
                    break;
            }
        }
        if (xValue < GDASData.MISSING_DATA && yValue < GDASData.MISSING_DATA) {
            GDASdata.setH(hour, minute, 0, (float) Math.sqrt(xValue * xValue + yValue * yValue));
            GDASdata.setD(hour, minute, 0, (float) Math.toDegrees(Math.atan2(yValue, xValue)));
        }
    }

    // File Writing
    // ----------------------------

    /**
     * Overwrites the file, then updates the hourly means of the month. Only a failure writing the
     * day file (or a day without a valid date) makes this return false.
     */
    public boolean writeData(File GDASFile, GDASData data) {
        if (!data.getDate().isDateValid()) return false;
        try {
            FileWriter writer = new FileWriter(GDASFile, false);
            writer.write(writeData(data));
            writer.close();
        } catch (Exception e) {
            return false;
        }

        GDASVarHMeanData GDASMeans = new GDASVarHMeanData();
        GDASMeans.readData(GDASFile, data);
        GDASMeans.updateData(data);
        GDASMeans.writeData(GDASFile, data);

        return true;
    }

    /**
     * The whole day: 24 blocks of a header and 30 two-minute records, 47616 characters. The value
     * at second 0 of each minute is written, whatever the sampling of the data.
     */
    public String writeData(GDASData data) {
        GDASdata = data;
        boolean variation = GDASdata.getDataType() == GDASData.DATA_TYPE_VARIATION;
        String comps = variation ? "HEZF" : "HDZF";
        StringBuffer returnString = new StringBuffer(24 * (LINES_PER_HOUR + 1) * 64);

        for (int hour = 0; hour < 24; hour++) {
            returnString.append(createHeaderString(hour, comps));
            for (int line = 0; line < LINES_PER_HOUR; line++) {
                int[] first = getMinuteValues(hour, line * 2, variation);
                int[] second = getMinuteValues(hour, line * 2 + 1, variation);
                returnString.append(String.format(Locale.ROOT, "%7d %7d %7d %6d  %7d %7d %7d %6d\r\n",
                        first[0], first[1], first[2], first[3],
                        second[0], second[1], second[2], second[3]));
            }
        }
        return returnString.toString();
    }

    /** The four values of one minute in tenths, flagged where missing or too wide for the field. */
    private int[] getMinuteValues(int hour, int minute, boolean variation) {
        float[] values = new float[4];
        if (variation) {
            values[0] = GDASdata.getHVar(hour, minute, 0);
            values[1] = GDASdata.getDVar(hour, minute, 0);
            values[2] = GDASdata.getZVar(hour, minute, 0);
            values[3] = GDASdata.getFppm(hour, minute, 0);
        } else {
            values[0] = GDASdata.getH(hour, minute, 0);
            values[1] = GDASdata.getD(hour, minute, 0);
            // degrees to minutes of arc
            if (values[1] < GDASData.MISSING_DATA) values[1] = values[1] * 60.0f;
            values[2] = GDASdata.getZ(hour, minute, 0);
            values[3] = GDASdata.getFabs(hour, minute, 0);
        }

        int[] outValues = new int[4];
        for (int c = 0; c < 4; c++) {
            int flag = (c < 3) ? flagVector : flagF;
            outValues[c] = flag;
            if (values[c] < GDASData.MISSING_DATA && values[c] > -GDASData.MISSING_DATA) {
                long tenths = Math.round(values[c] * 10.0);
                // I7 holds -999999..9999998, I6 holds -99999..999998
                if (tenths < flag && tenths > -(flag / 10)) outValues[c] = (int) tenths;
            }
        }
        return outValues;
    }

    /** One 64-byte header record, CR LF included. */
    private String createHeaderString(int hour, String comps) {
        DateTime date = GDASdata.getDate();
        char type = (GDASdata.getDataType() == GDASData.DATA_TYPE_QUASIDEFINITIVE ||
                     GDASdata.getDataType() == GDASData.DATA_TYPE_DEFINITIVE) ? 'A' : 'R';

        String code = (GDASdata.observatory != null) ? GDASdata.observatory.getCode() : null;
        if (code == null || code.trim().length() == 0)
            code = getObservatoryPart(GDASdata.getLogger().getLoggerName());
        // The record must start with a letter, which marks it as a header when read back.
        if (code.trim().length() == 0) code = "XXX";
        String gin = (GDASdata.observatory != null) ? GDASdata.observatory.getInstitute() : null;
        if (gin == null) gin = "";

        int colatitude = 0;
        int longitude = 0;
        if (GDASdata.observatory != null) {
            Angle latitude = GDASdata.observatory.getLatitude();
            if (latitude.isValid())
                colatitude = (int) Math.round(10.0 * (90.0 - latitude.getDecimalDegrees()));
            Angle lon = GDASdata.observatory.getLongitude();
            if (lon.isValid()) {
                longitude = (int) Math.round(10.0 * lon.getDecimalDegrees());
                while (longitude < 0) longitude += 3600;
                while (longitude >= 3600) longitude -= 3600;
            }
        }

        // Declination baseline in tenths of minutes of arc east, 0..216000
        int decBase = 0;
        Angle dBaseline = GDASdata.getLogger().getDeclinationBaseline();
        if (dBaseline.isValid()) {
            decBase = (int) Math.round(dBaseline.getDecimalDegrees() * 600.0);
            while (decBase < 0) decBase += 216000;
            while (decBase >= 216000) decBase -= 216000;
        }

        return String.format(Locale.ROOT, "%-3.3s %3.3s%02d%02d %03d %02d %-4.4s %c %-3.3s %04d%04d %06d %s\r\n",
                code.trim().toUpperCase(),
                DateTime.getMonthName(date.getDateMonth()).toUpperCase(),
                date.getDateDay(), date.getDateYear() % 100,
                date.getDayOfYear(), hour, comps, type,
                gin.trim().toUpperCase(), colatitude, longitude, decBase,
                "RRRRRRRRRRRRRRRR");
    }

    public String getHeader() {
        return "  Comp1   Comp2   Comp3      F    Comp1   Comp2   Comp3      F   (2 minutes a line, 0.1 nT, D 0.1 min)";
    }

    // File names
    // ----------------------------

    public String getOutputFileName(String identifier, GDASData gdasdata) {
        GDASdata = gdasdata;
        if (!GDASdata.getDate().isDateValid())
            return "xxx0000." + getObservatoryPart(identifier);
        return getOutputFileName(identifier, GDASdata.getDate().getDateYear(),
                GDASdata.getDate().getDateMonth(), GDASdata.getDate().getDateDay());
    }

    /**
     * mmmddyy.ooo in lower case, e.g. "gd1_esk" on 15 Apr 2023 gives "apr1523.esk". The extension
     * is the part of the logger name after its first '_' (the observatory code), or the whole name
     * if it has none.
     */
    public static String getOutputFileName(String logger, int year, int month, int day) {
        DateTime fileDate = new DateTime();
        fileDate.setDate(day, month, year);
        String obs = getObservatoryPart(logger);
        if (!fileDate.isDateValid())
            return "xxx0000." + obs;

        return String.format(Locale.ROOT, "%3.3s%02d%02d.%s",
                DateTime.getMonthName(fileDate.getDateMonth()).toLowerCase(),
                fileDate.getDateDay(), fileDate.getDateYear() % 100, obs);
    }

    private static String getObservatoryPart(String logger) {
        int index = logger.indexOf('_');
        String obs = (index >= 0) ? logger.substring(index + 1) : logger;
        return obs.trim().toLowerCase();
    }

    /** Month 1-12 from its English three-letter abbreviation, any case; -1 if not a month. */
    private static int getMonthFromName(String name) {
        for (int month = 1; month <= 12; month++) {
            if (DateTime.getMonthName(month).substring(0, 3).equalsIgnoreCase(name.trim()))
                return month;
        }
        return -1;
    }
}
