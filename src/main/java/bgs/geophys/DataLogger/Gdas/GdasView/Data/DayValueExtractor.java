/*
 * Builds one float per day for each of five components over a range of days, reading each day's
 * data file and taking its 12:00:00 sample, or GDASData.MISSING_DATA where the file is absent. The
 * constructor truncates both Calendars to midnight, counts the days and allocates the arrays.
 * readData then fills them, and getComponents and getComponent hand out the same arrays. The
 * Calendars are the caller's own objects, so the truncation and readData's daily steps change
 * them.
 */
package bgs.geophys.DataLogger.Gdas.GdasView.Data;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DayValueExtractor {
    
    private File dataPath;
    private GDASLogger logger;
    private GDASObservatory observatory;
    /**
     * File format code handed to GDASData for both the file name and the read.
     */
    private int FORMAT = -1;
    private int days = -1;
    private Calendar start;
    private Calendar end;
    /**
     * Five arrays of length days; a component's list index equals its constant.
     */
    private List<float[]> values = new ArrayList<float[]>();
    
    /**
     * The constants double as list indices, so they must stay 0-4 in the order initialise adds the
     * arrays.
     */
    public static final int FPPM = 0;
    public static final int HVAR = 1;
    public static final int ZVAR = 2;
    public static final int DVAR = 3;
    public static final int TEMP = 4;
    
    public DayValueExtractor(Calendar start, Calendar end, int FILE_FORMAT, File dataPath, GDASLogger logger, GDASObservatory observatory) {
        this.FORMAT = FILE_FORMAT;
        this.dataPath = dataPath;
        this.logger = logger;
        this.observatory = observatory;
        this.start = start;
        this.end = end;
        // Must run before initialise, which sizes the arrays from days.
        this.days = getDays();
        initialise();
    }
    
    private boolean initialise() {
        // When end precedes start no arrays are created; equal dates give five empty arrays.
        if (days < 0) return false;
        for (int i=0;i<5;i++) {
            values.add(new float[days]);
        }
        return true;
    }
    
    private int getDays() {
        // Sets fields on the caller's Calendar objects, not on copies.
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        end.set(Calendar.HOUR_OF_DAY, 0);
        end.set(Calendar.MINUTE, 0);
        end.set(Calendar.SECOND, 0);
        end.set(Calendar.MILLISECOND, 0);
        long diff = end.getTimeInMillis()-start.getTimeInMillis();
        // Rounded to whole days, as a daylight-saving change makes a day 23 or 25 hours long.
        // For example, 1 Mar to 4 Mar gives 3.
        return (int) Math.round(diff/86400000.0);
    }
    
    public List<float[]> getComponents() {
        return this.values;
    }
    
    public float[] getComponent(int COMPONENT) {
        // Any code outside 0-4 gives null.
        switch (COMPONENT) {
            case FPPM: return values.get(FPPM);
            case HVAR: return values.get(HVAR);
            case ZVAR: return values.get(ZVAR);
            case DVAR: return values.get(DVAR);
            case TEMP: return values.get(TEMP);
        }
        return null;
    }
    
    public void readData() {
        
        // cal is start itself, so each step also advances start; after a full run it stands at
        // end.
        Calendar cal = start;
        
        // Each day reads into its own clone of this template.
        GDASData dataFlagged = new GDASData(logger, observatory, -1);
        
        float[] hValuesArray = values.get(HVAR);
        float[] dValuesArray = values.get(DVAR);
        float[] zValuesArray = values.get(ZVAR);
        float[] fValuesArray = values.get(FPPM);
        float[] tValuesArray = values.get(TEMP);
        
        // The end day is excluded: index i holds start plus i days.
        for (int i=0;i<days;i++) {
            
            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH)+1;
            int day = cal.get(Calendar.DAY_OF_MONTH);
            String fileName = GDASData.getOutputFileName(FORMAT, year, month, day, logger);
            File dataFile = new File(dataPath, fileName);
            
            GDASData data = (GDASData) dataFlagged.clone();
            data.setDate(day, month, year);
            
            if (dataFile.exists()) {
                
                data.readData(dataFile, FORMAT, day);
                // take each day's value at 12:00:00
                hValuesArray[i] = data.getHVar(12, 0, 0);
                dValuesArray[i] = data.getDVar(12, 0, 0);
                zValuesArray[i] = data.getZVar(12, 0, 0);
                fValuesArray[i] = data.getFppm(12, 0, 0);
                tValuesArray[i] = data.getT(12, 0, 0);
                
            } else { //set missing data to the missing data constant.
                
                hValuesArray[i] = GDASData.MISSING_DATA;
                dValuesArray[i] = GDASData.MISSING_DATA;
                zValuesArray[i] = GDASData.MISSING_DATA;
                fValuesArray[i] = GDASData.MISSING_DATA;
                tValuesArray[i] = GDASData.MISSING_DATA;
                
            }
            // Steps by one calendar day, so a daylight-saving change keeps midnight.
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        
    }
    
    
}
