/*
 * Converts a GDASData day of geomagnetic samples to and from text in the IAGA-2002 layout, and
 * builds matching output file names. Reading loads a file into one string and then parses it line
 * by line. Header lines set the reported component order and the data type. Each data line gives a
 * date, a time and four values, stored by hour, minute and second. Writing builds fixed
 * 72-character header and comment lines, then one line per sample, in the layout the reader
 * classifies. The GDASdata field is shared state: the read, write and instance file-name methods
 * point it at their argument before the private helpers use it.
 */
package bgs.geophys.DataLogger.Gdas.GdasView.FileFormats;

import bgs.geophys.DataLogger.Gdas.GdasView.Data.DateTime;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASData;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.NumberString;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.DecimalFormat;

/**
 * Class for reading / writing IAGA V2.00 formatted data.
 * <p>A class for reading / writing 1 second, 15 second or data in IAGA V2.00 format.
 * @see GDASData
 *
 */
public class GDASIAGA_2002Data {

    /**
     * Set true at the start of a file read and false if reading the file throws; it decides
     * whether the text read is handed on to the parser.
     */
    private boolean valid = false;
    private GDASData GDASdata;
    /**
     * Samples per day, 1440 (one per minute) unless the constructor is given a value from 1 to
     * 86400.
     */
    private int samples = 86400 / 60;
    /**
     * Missing-value marker: on reading, any component at or above it is left unset, and on writing
     * it replaces any value not below GDASData.MISSING_DATA.
     */
    private static float flagData = 99999.00f;
    /**
     * Line type codes, used only inside readData(String) to classify each line.
     */
    private static int COMMENT_LINE = 1;
    private static int HEADER_LINE = 2;
    private static int DATA_LINE = 0;

    /**
     * Out-of-range rates, such as 0 or 100000, are ignored and the 1440 default is kept.
     */
    public GDASIAGA_2002Data(int samplesPerDay) {
        if (samplesPerDay >= 1 && samplesPerDay <= 24 * 60 * 60) {
            samples = samplesPerDay;
        }
        valid = false;
    }

    /**
     * Clears the target with flagAllData, reads the whole file into one string and parses it with
     * readData(String). Returns false if reading throws or parsing fails, and true for an empty
     * file, whose data stays flagged.
     */
    public boolean readData(File gdasFile, GDASData data) {
        GDASdata = data;
        GDASdata.flagAllData();
        // Set the correct sampling interval after flagAllData, which resets it
        GDASdata.setSamplesPerDay(samples);

        String buffer = new String();
        valid = true;
        // Read entire file into local buffer
        try {
            // The block is sized from the file length, and the loop repeats only when a read fills
            // the whole block, so a shorter read ends it.
            int blockSize = (int) gdasFile.length();
            if (blockSize <= 0) {
                return true;
            }
            char[] block = new char[blockSize];
            FileReader gdasStream = new FileReader(gdasFile);
            int charsRead;
            do {
                charsRead = gdasStream.read(block, 0, blockSize);
                if (charsRead >= 0) {
                    // Only the charsRead characters filled by this read are appended; the rest of
                    // the block may still hold characters from an earlier pass.
                    buffer = buffer + new String(block).substring(0, charsRead);
                }
            } while (charsRead == blockSize);

            gdasStream.close();
        } catch (Exception e) {
            valid = false;
        }
        if (!valid) {
            return valid;
        }

        return readData(buffer, GDASdata);
    }

    /**
     * Parses IAGA-2002 text into data one line at a time, without clearing it or setting its
     * sample rate, so callers loading a fresh day must do that first, as readData(File) does.
     * Returns false at the first line whose numbers or fixed columns cannot be read, leaving
     * earlier lines already stored. An empty string is read as one blank header line and so
     * returns false.
     */
    public boolean readData(String dataString, GDASData data) {
        int numberend = 0;
        int offset = 0;
        int eol = 0;
        GDASdata = data;
        String buffer = new String();
        // Stays empty until a REPORTED header is seen; while it is empty no column index matches,
        // so data lines before that header store nothing.
        String compOrientation = new String();
        DateTime dateTime = new DateTime();
        do {
            // Find end of line
            try {
                eol = offset;
                // eol stops at the first CR or LF, or at the end of the text for a last line
                // without one.
                while (eol < dataString.length() && dataString.charAt(eol) != '\n' && dataString.charAt(eol) != '\r') {
                    eol++;
                }
            } catch (IndexOutOfBoundsException e) {
                return false;
            }

            try {
                // The appended space means an empty line starts with ' ' and is classed as a
                // header line.
                buffer = new String(dataString.substring(offset, eol) + " ");

                NumberString numberString = new NumberString(buffer);
                int lineType;

                // Header lines written here start with a space, or with DATE for the column
                // titles, and comment lines carry '#' at index 1. These match createHeaderString
                // and createCommentString; anything else, such as a line starting with a year, is
                // data.
                if (buffer.indexOf(' ') == 0 || buffer.indexOf("DATE") == 0) {
                    lineType = HEADER_LINE;
                    // If line starts with # then we have a comment line
                    if (buffer.indexOf('#') == 1) {
                        lineType = COMMENT_LINE;
                    }
                } else {
                    lineType = DATA_LINE;
                }

                // Extract header information we want to know about
                if (lineType == HEADER_LINE) {
                    // Place upper case versions of description contents to make
                    // search case insensitive.
                    String contentLabel = buffer.substring(0, 24).trim().toUpperCase();
                    // Both slices need the line plus its appended space to reach 70 characters; a
                    // shorter header line raises StringIndexOutOfBoundsException and ends the read
                    // with false.
                    String descriptionLabel = buffer.substring(24, 70).trim().toUpperCase();

                    if (contentLabel.indexOf("REPORTED") >= 0) {
                        // The first four letters give the column order for later data lines; for
                        // example, HDZF puts D in the second value column.
                        compOrientation = descriptionLabel.substring(0, 4).toUpperCase();
                    }
                    // Data type codes: 1 variation, 2 provisional, 3 quasi-definitive, 4 definitive
                    if (contentLabel.indexOf("DATA TYPE") >= 0) {
                        if (descriptionLabel.indexOf("VARIATION") >= 0) {
                            GDASdata.setDataType(GDASData.DATA_TYPE_VARIATION);
                        } else {
                            if (descriptionLabel.indexOf("PROVISIONAL") >= 0) {
                                GDASdata.setDataType(GDASData.DATA_TYPE_PROVISIONAL);
                            } else {
                                // The quasi-definitive forms are tested before plain DEFINITIVE,
                                // because DEFINITIVE also matches inside them.
                                if (descriptionLabel.indexOf("QUASI-DEFINITIVE") >= 0) {
                                    GDASdata.setDataType(GDASData.DATA_TYPE_QUASIDEFINITIVE);
                                } else {

                                    if (descriptionLabel.indexOf("QUASI DEFINITIVE") >= 0) {
                                        GDASdata.setDataType(GDASData.DATA_TYPE_QUASIDEFINITIVE);
                                    } else {
                                        if (descriptionLabel.indexOf("DEFINITIVE") >= 0) {
                                            GDASdata.setDataType(GDASData.DATA_TYPE_DEFINITIVE);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Extract data
                if (lineType == DATA_LINE) {
                    // Get the date & time
                    int numberstart = numberString.getNthNumberStartIndex(1);
                    numberend = numberString.getNthNumberEndIndex(1);
                    // The first six numbers on a line are year, month, day, hour, minute and
                    // second; the seventh, the day of year, is skipped, and the four values start
                    // at number 8.
                    Integer year = new Integer(buffer.substring(numberstart, numberend));

                    numberstart = numberString.getNthNumberStartIndex(2);
                    numberend = numberString.getNthNumberEndIndex(2);
                    Integer month = new Integer(buffer.substring(numberstart + 1, numberend));
                    numberstart = numberString.getNthNumberStartIndex(3);
                    numberend = numberString.getNthNumberEndIndex(3);
                    Integer day = new Integer(buffer.substring(numberstart + 1, numberend));
                    dateTime.setDate(day.intValue(), month.intValue(), year.intValue());

                    numberstart = numberString.getNthNumberStartIndex(4);
                    numberend = numberString.getNthNumberEndIndex(4);
                    Integer hour = new Integer(buffer.substring(numberstart, numberend));
                    numberstart = numberString.getNthNumberStartIndex(5);
                    numberend = numberString.getNthNumberEndIndex(5);
                    Integer minute = new Integer(buffer.substring(numberstart, numberend));
                    numberstart = numberString.getNthNumberStartIndex(6);
                    numberend = numberString.getNthNumberEndIndex(6);
                    Float second = new Float(buffer.substring(numberstart, numberend));
                    // Fractional seconds are truncated by intValue, so 30.5 becomes 30.
                    dateTime.setTime(hour.intValue(), minute.intValue(), second.intValue(), 0);

                    double hValue = flagData;
                    double dValue = flagData;
                    double zValue = flagData;
                    double fValue = flagData;
                    double xValue = flagData;
                    double yValue = flagData;

                    // Lines with an invalid date or time are skipped without failing the read;
                    // each valid line resets the date of the data, so the last one read sets the
                    // day.
                    if (dateTime.isTimeValid() && dateTime.isDateValid()) {
                        GDASdata.setDate(day, month, year);
                        // Get all the components
                        Float comp[] = new Float[4];
                        for (int i = 0; i < 4; i++) {
                            numberstart = numberString.getNthNumberStartIndex(i + 8);
                            numberend = numberString.getNthNumberEndIndex(i + 8);
                            // A value that does not parse as a float throws NumberFormatException
                            // and fails the whole read.
                            comp[i] = new Float(buffer.substring(numberstart, numberend));
                        }
                        for (int i = 0; i < 4; i++) {

                            // A component is stored only if its letter sits at position i in the
                            // reported order and its value is below 99999.00. H and Z go to the
                            // variation or the absolute series by the data type known when the
                            // line is read, so the DATA TYPE header must come earlier.
                            if (compOrientation.indexOf('H') == i && comp[i].floatValue() < flagData) {
                                hValue = comp[i].floatValue();
                                if (GDASdata.getDataType() == GDASData.DATA_TYPE_VARIATION) {
                                    GDASdata.setHVar(hour, minute, second.intValue(), (float) hValue);
                                } else {
                                    GDASdata.setH(hour, minute, second.intValue(), (float) hValue);
                                }
                            }
                            if (compOrientation.indexOf('D') == i && comp[i].floatValue() < flagData) {
                                // D arrives in minutes of arc and is turned into degrees below
                                // 180. For example, 21000 minutes gives 350 degrees, stored as
                                // -10.
                                dValue = comp[i].floatValue() / 60.0;
                                if (dValue >= 180) {
                                    dValue = dValue - 360.0;
                                }
                                GDASdata.setD(hour, minute, second.intValue(), (float) dValue);
                            }
                            // E is stored as read, with no scaling, into the D variation series.
                            if (compOrientation.indexOf('E') == i && comp[i].floatValue() < flagData) {
                                dValue = comp[i].floatValue();
                                GDASdata.setDVar(hour, minute, second.intValue(), (float) dValue);
                            }
                            if (compOrientation.indexOf('Z') == i && comp[i].floatValue() < flagData) {
                                zValue = comp[i].floatValue();
                                if (GDASdata.getDataType() == GDASData.DATA_TYPE_VARIATION) {
                                    GDASdata.setZVar(hour, minute, second.intValue(), (float) zValue);
                                } else {
                                    GDASdata.setZ(hour, minute, second.intValue(), (float) zValue);
                                }
                            }
                            // X and Y are not stored directly; they are held until both have been
                            // seen on the line.
                            if (compOrientation.indexOf('X') == i && comp[i].floatValue() < flagData) {
                                xValue = comp[i].floatValue();
                            }
                            if (compOrientation.indexOf('Y') == i && comp[i].floatValue() < flagData) {
                                yValue = comp[i].floatValue();
                            }
                            if (compOrientation.indexOf('F') == i && comp[i].floatValue() < flagData) {
                                fValue = comp[i].floatValue();
                                if (GDASdata.getDataType() == GDASData.DATA_TYPE_VARIATION) {
                                    // In variation data F goes to the ppm series, otherwise to
                                    // absolute F.
                                    GDASdata.setFppm(hour, minute, second.intValue(), (float) fValue);
                                } else {
                                    GDASdata.setFabs(hour, minute, second.intValue(), (float) fValue);
                                }
                            }
                            // Convert X/Y pairs to H and D once both are known
                            if (xValue < flagData && yValue < flagData) {
                                // For example, X=3 and Y=4 give H=5 and D=53.13 degrees. These are
                                // stored as absolute H and D whatever the data type, and X and Y
                                // are reset so the pair is not converted again.
                                hValue = Math.sqrt(Math.pow(xValue, 2.0) + Math.pow(yValue, 2.0));
                                dValue = Math.toDegrees(Math.atan2(yValue, xValue));
                                GDASdata.setH(hour, minute, second.intValue(), (float) hValue);
                                GDASdata.setD(hour, minute, second.intValue(), (float) dValue);
                                xValue = yValue = flagData;
                            }
                        }

                    }
                }
                // On a data line numberend is the end of the last value, so offset moves close to
                // the end of the line; on a header line it still holds the previous data line's
                // value, or 0 before any data.
                offset += numberend;
            } // End of try
            catch (NumberFormatException e) {
                return false;
            } catch (StringIndexOutOfBoundsException e) {
                return false;
            }

            // Skip to next line
            try {
                // Offset only moves forward, so an advance that already passed eol is kept; every
                // CR or LF after it is then skipped, which also passes blank lines.
                if (eol > offset) {
                    offset = eol;
                }
                while (offset < dataString.length() && (dataString.charAt(offset) == '\n' || dataString.charAt(offset) == '\r')) {
                    offset++;
                }
            } catch (IndexOutOfBoundsException e) {
                return false;
            }
        } while (offset < dataString.length());
        return true;
    }

    /**
     * Overwrites the file with the IAGA text, then passes the same file and data to
     * GDASVarHMeanData to read, update and write. Returns false only when the first write throws.
     */
    public boolean writeData(File gdasFile, GDASData data) {
        try (BufferedWriter bw = new BufferedWriter(new FileWriter(gdasFile, false))) {
            bw.write(writeData(data));
        } catch (Exception e) {
            return false;
        }
        GDASVarHMeanData gdasMeans = new GDASVarHMeanData();
        gdasMeans.readData(gdasFile, data);
        gdasMeans.updateData(data);
        gdasMeans.writeData(gdasFile, data);
        return true;
    }

    /**
     * Also sets the data's samples per day to this object's rate, so the number of rows written
     * follows the constructor value.
     */
    public String writeData(GDASData data) {
        GDASdata = data;
        GDASdata.setSamplesPerDay(samples);

        String returnString = new String();

        returnString += writeIAGA_2002String();
        return returnString;
    }

    /**
     * Returns a single space; the real file header is built inside writeIAGA_2002String.
     */
    public String getHeader() {
        return " ";
    }

    /**
     * Without a valid date the name is the identifier plus 0000000, then .sec above 1440 samples
     * per day or .min otherwise; identifier abc at 1440 gives abc0000000.min. Otherwise the static
     * overload builds the name from the date.
     */
    public String getOutputFileName(String identifier, GDASData data) {
        GDASdata = data;
        String returnString = new String();

        if (!GDASdata.getDate().isDateValid()) {
            if (samples > 60 * 24) {
                returnString += (identifier + "0000000.sec");
            } else {
                returnString += (identifier + "0000000.min");
            }
            return returnString;
        }

        returnString = getOutputFileName(
                        samples,
                        data.getDataType(),
                        identifier,
                        GDASdata.getDate().getDateYear(),
                        GDASdata.getDate().getDateMonth(),
                        GDASdata.getDate().getDateDay());
        return returnString;
    }

    /**
     * Builds the whole file text; GDASdata must already have been set by writeData. The 17 extra
     * lines of about 70 characters cover at most 12 header lines, 4 comment lines and 1
     * column-title line.
     */
    private String writeIAGA_2002String() {
        float stringData;
        StringBuffer returnString = new StringBuffer((samples + 17) * 70);
        int hour, minute, second = 0;
        String compOrientation;
        // Variation data reports E instead of D. The same order is written to the Reported header,
        // so readData maps the columns back correctly.
        if (GDASdata.getDataType() == GDASData.DATA_TYPE_VARIATION) {
            compOrientation = "HEZF";
        } else {
            compOrientation = "HDZF";
        }

        returnString.append(createHeaderString("Format", "IAGA-2002"));
        returnString.append(createHeaderString("Source of Data", GDASdata.observatory.getInstitute()));
        returnString.append(createHeaderString("Station Name", GDASdata.observatory.getName()));
        returnString.append(createHeaderString("IAGA Code", GDASdata.observatory.getCode()));

        DecimalFormat angleFormat = new DecimalFormat("0.000");
        String latString = "";
        if (GDASdata.observatory.getLatitude().isValid()) {
            latString = angleFormat.format(GDASdata.observatory.getLatitude().getDecimalDegrees());
        }
        returnString.append(createHeaderString("Geodetic Latitude", latString));

        String lonString = "";
        if (GDASdata.observatory.getLongitude().isValid()) {
            lonString = angleFormat.format(GDASdata.observatory.getLongitude().getDecimalDegrees());
        }
        returnString.append(createHeaderString("Geodetic Longitude", lonString));

        DecimalFormat elevFormat = new DecimalFormat("0");
        String elvString = elevFormat.format(GDASdata.observatory.getElevation());
        returnString.append(createHeaderString("Elevation", elvString));

        returnString.append(createHeaderString("Reported", compOrientation));
        returnString.append(createHeaderString("Sensor Orientation", "HDZ"));
        returnString.append(createHeaderString("Digital Sampling", "1 second"));

        // Rate bands: up to 1440 samples is minute data, up to 5760 is 15-second data, and
        // anything above is 1-second data.
        if (samples <= 24 * 60) {
            returnString.append(createHeaderString("Data Interval Type", "Filtered 1-minute (00:15 - 01:45)"));
        } else if (samples <= 4 * 24 * 60) {
            returnString.append(createHeaderString("Data Interval Type", "Filtered 15-second (00:08 - 00:23)"));
        } else {
            returnString.append(createHeaderString("Data Interval Type", "Spot 1-second samples"));
        }
        // An unset data type (0) is written as provisional
        if (GDASdata.getDataType() == GDASData.DATA_TYPE_NONE) {
            returnString.append(createHeaderString("Data Type", "Provisional"));
        } else if (GDASdata.getDataType() == GDASData.DATA_TYPE_VARIATION) {
            returnString.append(createHeaderString("Data Type", "Variation"));
        } else if (GDASdata.getDataType() == GDASData.DATA_TYPE_PROVISIONAL) {
            returnString.append(createHeaderString("Data Type", "Provisional"));
        } else if (GDASdata.getDataType() == GDASData.DATA_TYPE_QUASIDEFINITIVE) {
            returnString.append(createHeaderString("Data Type", "Quasi-definitive"));
        } else if (GDASdata.getDataType() == GDASData.DATA_TYPE_DEFINITIVE) {
            returnString.append(createHeaderString("Data Type", "Definitive"));
        }

        // Baseline comments are written only for non-variation data; their '#' at index 1 makes
        // readData skip them as comments.
        if (GDASdata.getDataType() != GDASData.DATA_TYPE_VARIATION) {
            returnString.append(createCommentString("Applied Declination Baseline: " + GDASdata.logger.getDeclinationBaseline().getDecimalDegreesString() + " degrees"));
            returnString.append(createCommentString("Applied Horizontal Component Baseline: " + createFloatString(GDASdata.logger.getHBaseline()) + " nT"));
            returnString.append(createCommentString("Applied Vertical Component Baseline: " + createFloatString(GDASdata.logger.getZBaseline()) + " nT"));
            returnString.append(createCommentString("X=HcosD, Y=HsinD, tanI=Z/H"));
        }

        // Column titles join the IAGA code to each letter of the reported order; the line starts
        // with DATE, so readData classes it as a header.
        returnString.append("DATE       TIME         DOY     " + (GDASdata.observatory.getCode() + compOrientation.substring(0, 1))
                + "      " + (GDASdata.observatory.getCode() + compOrientation.substring(1, 2))
                + "      " + (GDASdata.observatory.getCode() + compOrientation.substring(2, 3))
                + "      " + (GDASdata.observatory.getCode() + compOrientation.substring(3, 4))
                + "   |\r\n");
        String dateString = createDateString();
        DecimalFormat timeFormat = new DecimalFormat("00");
        DecimalFormat doyFormat = new DecimalFormat("000");
        // The day of year is computed once from the data's date and used on every row.
        String doyString = doyFormat.format(GDASdata.getDate().getDayOfYear());

        // One row per sample: getHour, getMinute and getSecond turn the index into a time of day,
        // and the seconds field always ends in .000.
        for (int count = 0; count < GDASdata.getSamplesPerDay(); count++) {
            hour = GDASdata.getHour(count);
            minute = GDASdata.getMinute(count);
            second = GDASdata.getSecond(count);

            returnString.append(dateString);
            returnString.append(" ");
            returnString.append(timeFormat.format(hour) + ":");
            returnString.append(timeFormat.format(minute) + ":");
            returnString.append(timeFormat.format(second) + ".000");
            returnString.append(" ");
            returnString.append(doyString);
            returnString.append("    ");

            for (int comp = 0; comp < 4; comp++) {
                // Each column starts as missing, so a letter that matches no branch is written as
                // 99999.00.
                stringData = GDASData.MISSING_DATA;
                float outFloat = flagData;

                if (compOrientation.indexOf('H') == comp) {
                    if (GDASdata.getDataType() == GDASData.DATA_TYPE_VARIATION) {
                        stringData = GDASdata.getHVar(hour, minute, second);
                    } else {
                        stringData = GDASdata.getH(hour, minute, second);
                    }
                }
                if (compOrientation.indexOf('D') == comp) {
                    stringData = GDASdata.getD(hour, minute, second);
                    // D is held in degrees and written in minutes of arc, so 1.5 becomes 90.00; a
                    // missing value is not scaled.
                    if (stringData < GDASData.MISSING_DATA) {
                        stringData = stringData * 60.0f;
                    }
                }
                if (compOrientation.indexOf('E') == comp) {
                    stringData = GDASdata.getDVar(hour, minute, second);
                }
                if (compOrientation.indexOf('Z') == comp) {
                    if (GDASdata.getDataType() == GDASData.DATA_TYPE_VARIATION) {
                        stringData = GDASdata.getZVar(hour, minute, second);
                    } else {
                        stringData = GDASdata.getZ(hour, minute, second);
                    }
                }
                if (compOrientation.indexOf('F') == comp) {
                    if (GDASdata.getDataType() == GDASData.DATA_TYPE_VARIATION) {
                        stringData = GDASdata.getFppm(hour, minute, second);
                    } else {
                        stringData = GDASdata.getFabs(hour, minute, second);
                    }
                }

                // Anything not below MISSING_DATA is replaced by the 99999.00 marker before
                // formatting.
                if (stringData < GDASData.MISSING_DATA) {
                    outFloat = stringData;
                }
                returnString.append(createFloatString(outFloat));
                if (comp < 3) {
                    returnString.append(" ");
                } else {
                    returnString.append("\r\n");
                }
            }
        }
        return returnString.toString();
    }

    /**
     * Right-aligns the value with two decimals in a 9-character field: 17123.4 becomes ' 17123.40'
     * and the marker becomes ' 99999.00', while a 9-character result such as -12345.67 fills the
     * field.
     */
    private String createFloatString(float stringData) {
        StringBuffer returnString = new StringBuffer("         ");

        DecimalFormat longFormat = new DecimalFormat("0.00");
        String dataString = longFormat.format(stringData);
        returnString.replace(returnString.length() - dataString.length(), returnString.length(), dataString);
        return returnString.toString();
    }

    /**
     * Gives 0000-00-00 when the date is invalid, otherwise a zero-padded yyyy-mm-dd date.
     */
    private String createDateString() {
        if (!GDASdata.getDate().isDateValid()) {
            return "0000-00-00";
        }

        DecimalFormat intFormat = new DecimalFormat("00");
        DecimalFormat yearFormat = new DecimalFormat("0000");
        String returnString = new String();
        returnString += yearFormat.format(GDASdata.getDate().getDateYear());
        returnString += "-";
        returnString += intFormat.format(GDASdata.getDate().getDateMonth());
        returnString += "-";
        returnString += intFormat.format(GDASdata.getDate().getDateDay());
        return returnString;
    }

    /**
     * Builds one 72-character header line: the label from index 1 cut to 24 characters, the
     * description from index 24 cut to 45, a '|' at 69 and CR LF at 70 and 71. Index 0 stays a
     * space, which is how readData knows it as a header, and readData reads the description back
     * from columns 24 to 70.
     */
    private String createHeaderString(String contentLabel, String description) {

        StringBuffer returnBuffer = new StringBuffer();
        // 73 spaces are laid down so every replace stays inside the buffer; only the first 72
        // characters are returned.
        for (int i = 0; i <= 72; i++) {
            returnBuffer.append(' ');
        }
        int length = contentLabel.length();
        if (length > 24) {
            length = 24;
        }
        returnBuffer.replace(1, 1 + length, contentLabel);

        length = description.length();
        if (length > 45) {
            length = 45;
        }
        returnBuffer.replace(24, 24 + length, description);

        returnBuffer.setCharAt(69, '|');
        returnBuffer.setCharAt(70, '\r');
        returnBuffer.setCharAt(71, '\n');
        return returnBuffer.substring(0, 72);
    }

    /**
     * Uses the same 72-character layout as a header line, but with '#' at index 1 and the text
     * from index 3 cut to 66 characters, so it ends before the '|' at 69.
     */
    private String createCommentString(String comment) {
        StringBuffer returnBuffer = new StringBuffer();
        for (int i = 0; i <= 72; i++) {
            returnBuffer.append(' ');
        }
        int length = comment.length();
        if (length > 66) {
            length = 66;
        }
        returnBuffer.replace(3, 3 + length, comment);

        returnBuffer.setCharAt(1, '#');
        returnBuffer.setCharAt(69, '|');
        returnBuffer.setCharAt(70, '\r');
        returnBuffer.setCharAt(71, '\n');
        return returnBuffer.substring(0, 72);
    }

    /**
     * The name is the identifier, a four-digit year and two-digit month and day, then v, p, q or d
     * for variation, provisional, quasi-definitive or definitive, followed by sec.sec or min.min;
     * an unknown type gets only .sec or .min. Any rate above 1440 samples a day, including
     * 15-second data at 5760, counts as seconds.
     */
    public static String getOutputFileName(int n_samples, int data_type, String identifier, int year, int month, int day) {

        String filename = new String(identifier);

        DecimalFormat intFormat = new DecimalFormat("00");
        DecimalFormat yearFormat = new DecimalFormat("0000");

        filename += yearFormat.format(year);
        filename += intFormat.format(month);
        filename += intFormat.format(day);

        if (data_type == GDASData.DATA_TYPE_VARIATION) {
            if (n_samples > 24 * 60) {
                filename += "vsec.sec";
            } else {
                filename += "vmin.min";
            }

        } else if (data_type == GDASData.DATA_TYPE_PROVISIONAL) {
            if (n_samples > 24 * 60) {
                filename += "psec.sec";
            } else {
                filename += "pmin.min";
            }

        } else if (data_type == GDASData.DATA_TYPE_QUASIDEFINITIVE) {
            if (n_samples > 24 * 60) {
                filename += "qsec.sec";
            } else {
                filename += "qmin.min";
            }

        } else if (data_type == GDASData.DATA_TYPE_DEFINITIVE) {
            if (n_samples > 24 * 60) {
                filename += "dsec.sec";
            } else {
                filename += "dmin.min";
            }

        } else {
            if (n_samples > 24 * 60) {
                filename += ".sec";
            } else {
                filename += ".min";
            }
        }
        return filename;
    }
}
