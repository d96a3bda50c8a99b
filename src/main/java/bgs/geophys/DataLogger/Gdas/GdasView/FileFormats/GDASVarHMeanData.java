package bgs.geophys.DataLogger.Gdas.GdasView.FileFormats;

import bgs.geophys.DataLogger.Gdas.GdasView.Data.DateTime;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Locale;

/**
 * Monthly table of hourly means of the variometer data: 31 days x 24 hours x 5 components
 * (0 H var, 1 D var, 2 Z var, all nT, 3 F at the magnetometer (Fppm) nT, 4 T degC). Missing
 * values are GDASData.MISSING_DATA, and an empty instance answers missing everywhere.
 * <p>One plain text file per logger and month, named e.g. gd1_esk_2023_04.hmv, kept in the
 * logger's raw data folder (where HMVWrapper reads it) for day files of the raw and adjusted
 * folders, and beside day files written elsewhere. Lines starting with '#' are comments; every
 * other line is
 * <pre>
 * day hour hVar dVar zVar fPpm t
 * </pre>
 * separated by spaces, day 1-31, hour 0-23, values with two decimals, 99999.90 for missing.
 * @see HMVWrapper
 */
public class GDASVarHMeanData {

    public static final int DAYS = 31;
    public static final int HOURS = 24;
    public static final int COMPONENTS = 5;

    private float[][][] hmv;

    public GDASVarHMeanData() {
        hmv = new float[DAYS][HOURS][COMPONENTS];
        for (int day = 0; day < DAYS; day++)
            for (int hour = 0; hour < HOURS; hour++)
                for (int comp = 0; comp < COMPONENTS; comp++)
                    hmv[day][hour][comp] = GDASData.MISSING_DATA;
    }

    /** e.g. "gd1_esk", 4, 2023 gives "gd1_esk_2023_04.hmv". */
    public static String getOutputFileName(String loggerName, int month, int year) {
        return String.format(Locale.ROOT, "%s_%04d_%02d.hmv", loggerName, year, month);
    }

    /** Mean for a day of the month counted from 0, an hour 0-23 and a component 0-4. */
    public float getHmv(int day, int hour, int comp) {
        if (day < 0 || day >= DAYS || hour < 0 || hour >= HOURS || comp < 0 || comp >= COMPONENTS)
            return GDASData.MISSING_DATA;
        return hmv[day][hour][comp];
    }

    /**
     * Reads a month file. The logger name, month and year are those the file was named by; the
     * file itself says which day and hour each line holds. Returns false if it can't be read.
     */
    public boolean readData(File hmvFile, String loggerName, int month, int year) {
        StringBuffer buffer = new StringBuffer();
        try {
            BufferedReader reader = new BufferedReader(new FileReader(hmvFile));
            String line;
            while ((line = reader.readLine()) != null) buffer.append(line).append('\n');
            reader.close();
        } catch (Exception e) {
            return false;
        }

        for (String line : buffer.toString().split("\n")) {
            line = line.trim();
            if (line.length() == 0 || line.startsWith("#")) continue;
            String[] fields = line.split("\\s+");
            if (fields.length < 2 + COMPONENTS) continue;
            try {
                int day = Integer.parseInt(fields[0]);
                int hour = Integer.parseInt(fields[1]);
                if (day < 1 || day > DAYS || hour < 0 || hour >= HOURS) continue;
                for (int comp = 0; comp < COMPONENTS; comp++) {
                    float value = Float.parseFloat(fields[2 + comp]);
                    if (value >= GDASData.MISSING_DATA || value <= -GDASData.MISSING_DATA)
                        value = GDASData.MISSING_DATA;
                    hmv[day - 1][hour][comp] = value;
                }
            } catch (NumberFormatException e) {
                // skip a damaged line, keep the rest of the month
            }
        }
        return true;
    }

    /**
     * Reads the month file that belongs to the data's logger and month (see getMonthFile); the
     * day file only matters when the logger has no raw folder. Returns false, leaving this
     * instance empty, when there is no such file yet.
     */
    public boolean readData(File dayFile, GDASData data) {
        if (!data.getDate().isDateValid()) return false;
        File hmvFile = getMonthFile(dayFile, data);
        if (!hmvFile.exists()) return false;
        return readData(hmvFile, data.getLogger().getLoggerName(), data.getMonth(), data.getYear());
    }

    /**
     * Replaces the 24 hours of the data's day with the means of its non-missing samples; an hour
     * without any sample of a component becomes missing.
     */
    public boolean updateData(GDASData data) {
        if (!data.getDate().isDateValid()) return false;
        int day = data.getDay() - 1;
        if (day < 0 || day >= DAYS) return false;

        double[][] sum = new double[HOURS][COMPONENTS];
        int[][] points = new int[HOURS][COMPONENTS];
        float[] values = new float[COMPONENTS];

        for (int index = 0; index < data.getSamplesPerDay(); index++) {
            int hour = data.getHour(index);
            int minute = data.getMinute(index);
            int second = data.getSecond(index);
            if (hour < 0 || hour >= HOURS) continue;

            values[0] = data.getHVar(hour, minute, second);
            values[1] = data.getDVar(hour, minute, second);
            values[2] = data.getZVar(hour, minute, second);
            values[3] = data.getFppm(hour, minute, second);
            values[4] = data.getT(hour, minute, second);
            for (int comp = 0; comp < COMPONENTS; comp++) {
                if (values[comp] < GDASData.MISSING_DATA && values[comp] > -GDASData.MISSING_DATA) {
                    sum[hour][comp] += values[comp];
                    points[hour][comp]++;
                }
            }
        }

        for (int hour = 0; hour < HOURS; hour++)
            for (int comp = 0; comp < COMPONENTS; comp++)
                hmv[day][hour][comp] = (points[hour][comp] > 0) ?
                        (float) (sum[hour][comp] / points[hour][comp]) : GDASData.MISSING_DATA;
        return true;
    }

    /** Writes the whole month to the data's month file, creating its folder if need be. */
    public boolean writeData(File dayFile, GDASData data) {
        if (!data.getDate().isDateValid()) return false;
        File hmvFile = getMonthFile(dayFile, data);

        DateTime monthDate = new DateTime();
        monthDate.setDate(1, data.getMonth(), data.getYear());
        int daysInMonth = Math.min(DAYS, monthDate.getDaysInMonth());

        StringBuffer text = new StringBuffer((daysInMonth * HOURS + 5) * 70);
        text.append("# Hourly means of variometer data\r\n");
        text.append(String.format(Locale.ROOT, "# Logger: %s  Month: %04d-%02d  Missing: %.2f\r\n",
                data.getLogger().getLoggerName(), data.getYear(), data.getMonth(), GDASData.MISSING_DATA));
        text.append("# Day Hour H var (nT) D var (nT) Z var (nT)  Fppm (nT)      T (C)\r\n");
        for (int day = 0; day < daysInMonth; day++) {
            for (int hour = 0; hour < HOURS; hour++) {
                text.append(String.format(Locale.ROOT, "%5d %4d", day + 1, hour));
                for (int comp = 0; comp < COMPONENTS; comp++)
                    text.append(String.format(Locale.ROOT, " %10.2f", hmv[day][hour][comp]));
                text.append("\r\n");
            }
        }

        try {
            File folder = hmvFile.getAbsoluteFile().getParentFile();
            if (folder != null && !folder.exists()) folder.mkdirs();
            FileWriter writer = new FileWriter(hmvFile, false);
            writer.write(text.toString());
            writer.close();
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * A day file in the logger's raw or adjusted folder has its month file in the raw folder,
     * where the Hourly Means tab and the baseline window read it (HMVWrapper). A day file written
     * elsewhere (final data files, converted data) keeps it beside the day file, so that the raw
     * means are not overwritten.
     */
    private static File getMonthFile(File dayFile, GDASData data) {
        String rawDir = data.getLogger().getRawDirectoryString();
        String adjDir = data.getLogger().getAdjDirectoryString();
        File folder = dayFile.getAbsoluteFile().getParentFile();
        if (rawDir != null && rawDir.trim().length() > 0 && (folder.equals(new File(rawDir).getAbsoluteFile())
                || (adjDir != null && adjDir.trim().length() > 0 && folder.equals(new File(adjDir).getAbsoluteFile()))))
            folder = new File(rawDir);
        return new File(folder, getOutputFileName(data.getLogger().getLoggerName(), data.getMonth(), data.getYear()));
    }
}
