package bgs.geophys.DataLogger.Gdas.GdasView.Data;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;

/**
 * Class to manage one line of a baseline file (OBS_Baseline_YYYY.txt). An entry is made from a
 * line of the file or from an absolute observation.
 * <p>
 * The line holds the columns of GDASBaselineFile.HEADER, separated by white space, each value
 * ending under the end of its column name (Date and Observer start under theirs), then the site
 * difference baseline and the four validity flags (1 valid, 0 rejected):
 * <pre>
 * Day Date        Dec_Time   Dec-Ob    D-Base Dec-Delta  Dec-Eps   Dec-Zo Inc_Time    Inc-Ob   H-Base   Z-Base   Inc-Eps   Inc-Zo    Theod     Fg Observer  SD-Base H-Ok D-Ok Z-Ok SD-Ok
 * 074 15-Mar-2023 10:42:15  -1.2345   -1.3456    0.0123   0.0045      1.2 11:05:30   66.1234     12.3    -45.6    0.0012     -0.8     1234    567 JSmith        2.5    1    1    0     1
 * </pre>
 * Angles (Dec-Ob, D-Base, Dec-Delta, Dec-Eps, Inc-Ob, Inc-Eps) are decimal degrees, the other
 * values nT. A missing value or angle is written as 99999.9 and a missing time as 99:99:99. An
 * empty theodolite, fluxgate or observer name is written as "-". A line that holds only the
 * HEADER columns is read with the site difference missing and every flag valid.
 */
public class GDASBaselineFileEntry {

   /**
    * Value of a missing baseline or collimation value, as in the other classes.
    */
   public static final double MISSING_DATA = 99999.9;

   // Number of columns in GDASBaselineFile.HEADER, and with the extra columns
   private static final int HEADER_COLUMNS = 17;
   private static final int ALL_COLUMNS = 22;

   // Written in place of a missing time or an empty name
   private static final String MISSING_TIME = "99:99:99";
   private static final String EMPTY_NAME = "-";

   // Member variables
   private Date decDate; // Date and time of declination observation (midnight if no time)
   private boolean decTimeValid; // False if the declination time is missing
   private Date incDate; // Date and time of inclination observation (midnight if no time)
   private boolean incTimeValid; // False if the inclination time is missing
   private Angle decOb; // Declination observed
   private Angle dBase; // D baseline
   private Angle decDelta; // Declination collimation delta
   private Angle decEpsilon; // Declination collimation epsilon
   private double decZo; // Declination Zo (nT)
   private Angle incOb; // Inclination observed
   private double hBase; // H baseline (nT)
   private double zBase; // Z baseline (nT)
   private Angle incEpsilon; // Inclination collimation epsilon
   private double incZo; // Inclination Zo (nT)
   private String theodolite; // Theodolite serial number
   private String fluxgate; // Fluxgate serial number
   private String observer; // Observer name
   private double sdBase; // Site difference baseline (nT)
   private boolean hValid = true; // Validity flags: false when the user rejected the point
   private boolean dValid = true;
   private boolean zValid = true;
   private boolean sdValid = true;
   private boolean error = false;

   // Methods for formatting the data. The number formats use '.' whatever the default locale,
   // so that the file reads back on any machine; the month names are English for the same reason.
   private DecimalFormat dayNoFormat = new DecimalFormat("000");
   private SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
   private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
   private DecimalFormat angleFormat = new DecimalFormat("0.0000", new DecimalFormatSymbols(Locale.ENGLISH));
   private DecimalFormat valueFormat = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.ENGLISH));

   /**
    * Constructor for a baseline file entry from a line of the file. A line that does not parse
    * sets the error flag.
    *
    * @param line
    *           A line of the baseline file
    */
   public GDASBaselineFileEntry(String line) {
      setTimeZones();
      dateFormat.setLenient(false);
      timeFormat.setLenient(false);

      try {
         String[] tokens = line.trim().split("\\s+");
         if (tokens.length != HEADER_COLUMNS && tokens.length != ALL_COLUMNS)
            throw new IllegalArgumentException("Wrong number of columns");

         // The day number is checked as a number but taken from the date
         Integer.parseInt(tokens[0]);
         Date date = dateFormat.parse(tokens[1]);

         // Declination
         decTimeValid = !tokens[2].equals(MISSING_TIME);
         decDate = parseTime(date, tokens[2]);
         decOb = parseAngle(tokens[3]);
         dBase = parseAngle(tokens[4]);
         decDelta = parseAngle(tokens[5]);
         decEpsilon = parseAngle(tokens[6]);
         decZo = parseValue(tokens[7]);

         // Inclination
         incTimeValid = !tokens[8].equals(MISSING_TIME);
         incDate = parseTime(date, tokens[8]);
         incOb = parseAngle(tokens[9]);
         hBase = parseValue(tokens[10]);
         zBase = parseValue(tokens[11]);
         incEpsilon = parseAngle(tokens[12]);
         incZo = parseValue(tokens[13]);

         theodolite = parseName(tokens[14]);
         fluxgate = parseName(tokens[15]);
         observer = parseName(tokens[16]);

         if (tokens.length == ALL_COLUMNS) {
            sdBase = parseValue(tokens[17]);
            hValid = parseFlag(tokens[18]);
            dValid = parseFlag(tokens[19]);
            zValid = parseFlag(tokens[20]);
            sdValid = parseFlag(tokens[21]);
         } else {
            sdBase = MISSING_DATA;
         }
      } catch (Exception e) {
         // Any parse failure sets the error flag. The fields are filled so that the entry is
         // still safe to use.
         error = true;
         setDefaults();
      }
   }

   /**
    * Constructor for a baseline file entry from an absolute observation. The entry has an error
    * if the observation date is not valid.
    *
    * @param ob
    *           The AbsoluteObservation object
    */
   public GDASBaselineFileEntry(AbsoluteObservation ob) {
      setTimeZones();

      error = !ob.obDate.isDateValid();

      // Times are the means of the four readings, to the second
      DateTime decTime = ob.getMeanTime(ob.decTime);
      decTimeValid = decTime.isTimeValid();
      decDate = makeDate(ob.obDate, decTime);
      DateTime incTime = ob.getMeanTime(ob.incTime);
      incTimeValid = incTime.isTimeValid();
      incDate = makeDate(ob.obDate, incTime);

      decOb = new Angle(ob.getDeclinationAngle());
      dBase = new Angle(ob.getDBaseline());
      decDelta = new Angle(ob.getDecDelta());
      decEpsilon = new Angle(ob.getDecEpsilon());
      decZo = checkValue(ob.getDecZo());
      incOb = new Angle(ob.getInclinationAngle());
      hBase = checkValue(ob.getHBaseline());
      zBase = checkValue(ob.getZBaseline());
      incEpsilon = new Angle(ob.getIncEpsilon());
      incZo = checkValue(ob.getIncZo());
      sdBase = checkValue(ob.getSDBaseline());

      theodolite = checkName(ob.observatory.getTheodoliteSN());
      fluxgate = checkName(ob.observatory.getFluxgateSN());
      observer = checkName(ob.observatory.getObserverName());
   }

   /**
    * Return the String format of the baseline entry, without a line end.
    */
   public String getOutputLine() {
      setTimeZones();

      String output = dayNoFormat.format(getDayNo()) + " ";
      output += dateFormat.format(decDate) + " ";
      output += formatTime(decDate, decTimeValid) + " ";
      output += padLeft(formatAngle(decOb), 8) + " ";
      output += padLeft(formatAngle(dBase), 9) + " ";
      output += padLeft(formatAngle(decDelta), 9) + " ";
      output += padLeft(formatAngle(decEpsilon), 8) + " ";
      output += padLeft(valueFormat.format(decZo), 8) + " ";
      output += formatTime(incDate, incTimeValid) + " ";
      output += padLeft(formatAngle(incOb), 9) + " ";
      output += padLeft(valueFormat.format(hBase), 8) + " ";
      output += padLeft(valueFormat.format(zBase), 8) + " ";
      output += padLeft(formatAngle(incEpsilon), 9) + " ";
      output += padLeft(valueFormat.format(incZo), 8) + " ";
      output += padLeft(formatName(theodolite), 8) + " ";
      output += padLeft(formatName(fluxgate), 6) + " ";
      output += padRight(formatName(observer), 8) + " ";

      // Columns that GDASBaselineFile.HEADER does not name
      output += padLeft(valueFormat.format(sdBase), 8) + " ";
      output += padLeft(formatFlag(hValid), 4) + " ";
      output += padLeft(formatFlag(dValid), 4) + " ";
      output += padLeft(formatFlag(zValid), 4) + " ";
      output += padLeft(formatFlag(sdValid), 5);

      return output;
   }

   /**
    * Check if the object has experienced an error.
    *
    * @return true if object has experienced an error, otherwise false.
    */
   public boolean hasError() {
      return error;
   }

   /**
    * Check if two GDASBaselineFileEntry hold the same observation. The validity flags are not
    * compared, so an observation saved again matches its entry even after the user rejected
    * some of its points.
    *
    * @param entry
    *           GDASBaselineFileEntry to compare with this entry
    * @return True if every value is the same, otherwise false
    */
   public boolean equals(GDASBaselineFileEntry entry) {
      // This overloads rather than overrides Object.equals, as GDASObservationListFileEntry does.
      // Angles must match within 0.0001 degrees, nT values within 0.1 and times to the second.
      if (!areDatesEqual(entry))
         return false;
      if (decTimeValid != entry.decTimeValid || incTimeValid != entry.incTimeValid)
         return false;
      if (incDate.getTime() != entry.incDate.getTime())
         return false;
      if (!areAnglesEqual(decOb, entry.decOb) || !areAnglesEqual(dBase, entry.dBase)
            || !areAnglesEqual(decDelta, entry.decDelta) || !areAnglesEqual(decEpsilon, entry.decEpsilon)
            || !areAnglesEqual(incOb, entry.incOb) || !areAnglesEqual(incEpsilon, entry.incEpsilon))
         return false;
      if (Math.abs(decZo - entry.decZo) > 0.1 || Math.abs(incZo - entry.incZo) > 0.1)
         return false;
      if (Math.abs(hBase - entry.hBase) > 0.1 || Math.abs(zBase - entry.zBase) > 0.1
            || Math.abs(sdBase - entry.sdBase) > 0.1)
         return false;
      if (!theodolite.equals(entry.theodolite) || !fluxgate.equals(entry.fluxgate)
            || !observer.equals(entry.observer))
         return false;
      return true;
   }

   /**
    * Check if the declination dates and times are equal in the two entries. This function looks
    * only at the date and time.
    *
    * @param entry
    *           GDASBaselineFileEntry to compare with this entry
    * @return True if they are both the same date and time, otherwise false
    */
   public boolean areDatesEqual(GDASBaselineFileEntry entry) {
      return decDate.getTime() == entry.decDate.getTime();
   }

   /**
    * Get the date and time of this entry: the mean declination time (midnight of the observation
    * day if the declination has no time).
    *
    * @return The Date of this entry.
    */
   public Date getObDate() {
      return new Date(decDate.getTime());
   }

   /**
    * Returns the day of the year of this entry
    *
    * @return The number of the day of the year of this entry (1 to 366)
    */
   public int getDayNo() {
      Calendar cal = Calendar.getInstance(new SimpleTimeZone(0, "GMT"));
      cal.setTime(decDate);
      return cal.get(Calendar.DAY_OF_YEAR);
   }

   /**
    * @return The H baseline in nT, or MISSING_DATA
    */
   public double getHBaseline() {
      return hBase;
   }

   /**
    * @return The D baseline in minutes of arc, or MISSING_DATA
    */
   public double getDBaseline() {
      if (!dBase.isValid())
         return MISSING_DATA;
      return dBase.getDecimalDegrees() * 60d;
   }

   /**
    * @return The Z baseline in nT, or MISSING_DATA
    */
   public double getZBaseline() {
      return zBase;
   }

   /**
    * @return The site difference baseline in nT, or MISSING_DATA
    */
   public double getSDBaseline() {
      return sdBase;
   }

   public boolean isHBaselineValid() {
      return hValid;
   }

   public boolean isDBaselineValid() {
      return dValid;
   }

   public boolean isZBaselineValid() {
      return zValid;
   }

   public boolean isSDBaselineValid() {
      return sdValid;
   }

   public void setHBaselineValid(boolean valid) {
      hValid = valid;
   }

   public void setDBaselineValid(boolean valid) {
      dValid = valid;
   }

   public void setZBaselineValid(boolean valid) {
      zValid = valid;
   }

   public void setSDBaselineValid(boolean valid) {
      sdValid = valid;
   }

   /**
    * @return A copy of the declination delta, invalid if missing
    */
   public Angle getDecDelta() {
      return new Angle(decDelta);
   }

   /**
    * @return A copy of the declination epsilon, invalid if missing
    */
   public Angle getDecEpsilon() {
      return new Angle(decEpsilon);
   }

   /**
    * @return A copy of the inclination epsilon, invalid if missing
    */
   public Angle getIncEpsilon() {
      return new Angle(incEpsilon);
   }

   /**
    * @return The declination Zo in nT, or MISSING_DATA
    */
   public double getDecZo() {
      return decZo;
   }

   /**
    * @return The inclination Zo in nT, or MISSING_DATA
    */
   public double getIncZo() {
      return incZo;
   }

   /**
    * @return The observer name, empty if none (never null)
    */
   public String getObserver() {
      return observer;
   }

   // The formats work in GMT, so a parsed time of day is its offset from midnight
   private void setTimeZones() {
      dateFormat.setTimeZone(new SimpleTimeZone(0, "GMT"));
      timeFormat.setTimeZone(new SimpleTimeZone(0, "GMT"));
   }

   // Fills every field with a missing value, for a line that failed to parse
   private void setDefaults() {
      decDate = new Date(0);
      incDate = new Date(0);
      decTimeValid = incTimeValid = false;
      decOb = new Angle();
      dBase = new Angle();
      decDelta = new Angle();
      decEpsilon = new Angle();
      incOb = new Angle();
      incEpsilon = new Angle();
      decZo = incZo = hBase = zBase = sdBase = MISSING_DATA;
      theodolite = fluxgate = observer = "";
      hValid = dValid = zValid = sdValid = true;
   }

   // Date of the observation day at the given time (to the second), or at midnight if the time is
   // not valid
   private static Date makeDate(DateTime day, DateTime time) {
      Calendar cal = Calendar.getInstance(new SimpleTimeZone(0, "GMT"));
      cal.clear();
      if (day.isDateValid()) {
         if (time.isTimeValid())
            cal.set(day.getDateYear(), day.getDateMonth() - 1, day.getDateDay(), time.getTimeHour(),
                  time.getTimeMinute(), time.getTimeSecond());
         else
            cal.set(day.getDateYear(), day.getDateMonth() - 1, day.getDateDay());
      }
      return cal.getTime();
   }

   private Date parseTime(Date date, String string) throws ParseException {
      if (string.equals(MISSING_TIME))
         return new Date(date.getTime());
      return new Date(date.getTime() + timeFormat.parse(string).getTime());
   }

   private String formatTime(Date date, boolean valid) {
      if (!valid)
         return MISSING_TIME;
      return timeFormat.format(date);
   }

   // A missing or out of range angle gives an invalid Angle
   private static Angle parseAngle(String string) {
      double value = Double.parseDouble(string);
      if (isMissing(value))
         return new Angle();
      return new Angle(value);
   }

   private String formatAngle(Angle angle) {
      if (!angle.isValid())
         return valueFormat.format(MISSING_DATA);
      return angleFormat.format(angle.getDecimalDegrees());
   }

   private static double parseValue(String string) {
      return checkValue(Double.parseDouble(string));
   }

   // Values at or beyond the missing value (AbsoluteObservation and GDASLogger use 99999.9f) are
   // stored as MISSING_DATA
   private static double checkValue(double value) {
      if (isMissing(value))
         return MISSING_DATA;
      return value;
   }

   private static boolean isMissing(double value) {
      return Double.isNaN(value) || Math.abs(value) >= MISSING_DATA - 0.1;
   }

   // Names are single columns: white space is removed, as GDASObservatory removes spaces
   private static String checkName(String name) {
      if (name == null)
         return "";
      return name.replaceAll("\\s", "");
   }

   private static String parseName(String string) {
      if (string.equals(EMPTY_NAME))
         return "";
      return string;
   }

   private static String formatName(String name) {
      if (name.length() == 0)
         return EMPTY_NAME;
      return name;
   }

   private static boolean parseFlag(String string) {
      if (string.equals("1"))
         return true;
      if (string.equals("0"))
         return false;
      throw new IllegalArgumentException("Bad flag: " + string);
   }

   private static String formatFlag(boolean flag) {
      return flag ? "1" : "0";
   }

   private static boolean areAnglesEqual(Angle a, Angle b) {
      if (a.isValid() != b.isValid())
         return false;
      if (!a.isValid())
         return true;
      return Math.abs(a.getDecimalDegrees() - b.getDecimalDegrees()) <= 0.0001;
   }

   // Padding widens the column but never truncates
   private static String padLeft(String str, int width) {
      while (str.length() < width)
         str = " " + str;
      return str;
   }

   private static String padRight(String str, int width) {
      while (str.length() < width)
         str = str + " ";
      return str;
   }

}
