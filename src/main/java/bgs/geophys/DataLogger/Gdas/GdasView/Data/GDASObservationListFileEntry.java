package bgs.geophys.DataLogger.Gdas.GdasView.Data;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.StringTokenizer;

/**
 * Class to manage an entry in an array of absolute observations. This class
 * gets entries from a text file.
 */
public class GDASObservationListFileEntry {

   // Member variables
   private Date decDate; // Date and time of declination observation
   private int dayNo; // Day number of year
   private Angle dec; // Declination observed
   private Date incDate; // Date and time of inclination observation
   private Angle inc; // Inclination observed
   private double hAbs; // H absolute observed
   private double zAbs; // Z absolute observed
   private double fAbs; // F absolute observed

   // Methods for formatting the data
   private DecimalFormat dayNoFormat = new DecimalFormat("000");
   /**
    * Built with the default locale, so the month abbreviations read and written by "MMM" follow
    * that locale.
    */
   private SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
   private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
   private SimpleDateFormat oldTimeFormat = new SimpleDateFormat("HH:mm");
   private DecimalFormat angleFormat = new DecimalFormat("###0.0000");
   private DecimalFormat absoluteFormat = new DecimalFormat("#####0.0");

   /**
    * Written in place of an invalid declination or inclination angle.
    */
   private static double MISSING_DATA = 99999.9;
   private boolean error = false;

   /**
    * Constructor for a list file observation entry.
    */
   public GDASObservationListFileEntry(String line) {
      // Set the timezone of the DateFormats to GMT
      dateFormat.setTimeZone(new SimpleTimeZone(0, "GMT"));
      // GMT makes a parsed time-of-day equal to its offset from midnight. For example, "12:30:15"
      // gives 45,015,000 ms, which added to the date yields the full instant.
      timeFormat.setTimeZone(new SimpleTimeZone(0, "GMT"));
      oldTimeFormat.setTimeZone(new SimpleTimeZone(0, "GMT"));

      // Create a StringTokenizer for the given string
      StringTokenizer tokens = new StringTokenizer(line, " ");

      try {
         // Expects exactly nine tokens: date, day number, declination time, declination,
         // inclination time, inclination, H, Z, F. Missing tokens throw and are caught below.
         Date date = dateFormat.parse(tokens.nextToken());
         dayNo = Integer.parseInt(tokens.nextToken());

         // Declination
         String string = tokens.nextToken();
         try {
            // Seconds are optional. Times written as HH:mm parse through the second format.
            decDate = new Date(date.getTime() + timeFormat.parse(string).getTime());
         } catch (ParseException e) {
            decDate = new Date(date.getTime() + oldTimeFormat.parse(string).getTime());
         }
         dec = new Angle(Float.parseFloat(tokens.nextToken()));

         // Inclination
         string = tokens.nextToken();
         try {
            incDate = new Date(date.getTime() + timeFormat.parse(string).getTime());
         } catch (ParseException e) {
            incDate = new Date(date.getTime() + oldTimeFormat.parse(string).getTime());
         }
         inc = new Angle(Float.parseFloat(tokens.nextToken()));

         // Parsed as float and then widened, so precision is limited to float.
         hAbs = Float.parseFloat(tokens.nextToken());
         zAbs = Float.parseFloat(tokens.nextToken());
         fAbs = Float.parseFloat(tokens.nextToken());
         if (tokens.hasMoreTokens())
            error = true;
      } catch (Exception e) {
         // Any parse failure sets the error flag and leaves the remaining fields unset.
         error = true;
      }
   }

   /**
    * Constructor for a list file observation entry.
    * 
    * @param ob
    *           The AbsoluteObservation object
    */
   public GDASObservationListFileEntry(AbsoluteObservation ob) {
      // Set the timezone of the DateFormats to GMT
      dateFormat.setTimeZone(new SimpleTimeZone(0, "GMT"));
      timeFormat.setTimeZone(new SimpleTimeZone(0, "GMT"));
      Calendar cal = Calendar.getInstance();
      cal.setTimeZone(new SimpleTimeZone(0, "GMT"));

      dayNo = ob.obDate.getDayOfYear(); // Day number of year
      // Clearing first zeroes the milliseconds. Seconds are set to 0, so the stored times have
      // minute resolution, for example 10:42 becomes 10:42:00. Calendar months start at 0, hence
      // the -1.
      cal.clear();
      cal.set(ob.obDate.getDateYear(), ob.obDate.getDateMonth() - 1, ob.obDate.getDateDay(), ob
            .getMeanTime(ob.decTime).getTimeHour(), ob.getMeanTime(ob.decTime).getTimeMinute(), 0);
      decDate = cal.getTime(); // Date and time of declination observation
      dec = ob.getDeclinationAngle(); // Declination observed
      cal.clear();
      cal.set(ob.obDate.getDateYear(), ob.obDate.getDateMonth() - 1, ob.obDate.getDateDay(), ob
            .getMeanTime(ob.incTime).getTimeHour(), ob.getMeanTime(ob.incTime).getTimeMinute(), 0);
      incDate = cal.getTime(); // Date and time of inclination observation
      inc = ob.getInclinationAngle(); // Inclination observed
      hAbs = ob.getHAbsolute(); // H absolute observed
      zAbs = ob.getZAbsolute(); // Z absolute observed
      fAbs = ob.getFAbsolute(); // F absolute observed
   }

   /**
    * Return the String format of the observation object.
    */
   public String getOutputLine() {
      // Set the timezone of the DateFormats to GMT
      dateFormat.setTimeZone(new SimpleTimeZone(0, "GMT"));
      timeFormat.setTimeZone(new SimpleTimeZone(0, "GMT"));

      // The date and day number come from the declination time. For inclination only the time is
      // written, so on reading it gets the declination's date.
      String output = dateFormat.format(decDate) + " ";
      output += dayNoFormat.format(dayNo) + " ";
      output += timeFormat.format(decDate) + " ";

      // Declination
      String str;
      if (!dec.isValid())
         str = Double.toString(MISSING_DATA);
      else
         str = angleFormat.format(dec.getDecimalDegrees());
      // Padding widens the column but never truncates. A value of 123.4 in an 8-wide column
      // becomes "   123.4".
      while (str.length() < 9)
         str = " " + str;
      output += str + " ";

      // Inclination
      output += timeFormat.format(incDate) + " ";
      if (!inc.isValid())
         str = Double.toString(MISSING_DATA);
      else
         str = angleFormat.format(inc.getDecimalDegrees());
      while (str.length() < 9)
         str = " " + str;
      output += str + " ";

      str = absoluteFormat.format(hAbs);
      while (str.length() < 8)
         str = " " + str;
      output += str + " ";
      str = absoluteFormat.format(zAbs);
      while (str.length() < 8)
         str = " " + str;
      output += str + " ";
      str = absoluteFormat.format(fAbs);
      while (str.length() < 8)
         str = " " + str;
      output += str;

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
    * Get the date and time of this observation list entry
    * 
    * @return The Date of this list entry.
    */
   public Date getObDate() {
      return decDate;
   }

   /**
    * Check if two GDASObservationListFileEntry are equivalent
    * 
    * @param entry
    *           GDASObservationListFileEntry to compare with this entry
    * @return True if every value is the same, otherwise false
    */
   public boolean equals(GDASObservationListFileEntry entry) {
      // This overloads rather than overrides Object.equals, so Vector.contains and similar calls
      // do not use it. Angles must match within 0.0001 degrees, H, Z and F within 0.1, and both
      // times to the millisecond.
      if (dayNo != entry.dayNo)
         return false;
      if (!areDatesEqual(entry))
         return false;
      if (Math.abs(dec.getDecimalDegrees() - entry.dec.getDecimalDegrees()) > 0.0001)
         return false;
      if (incDate.getTime() != entry.incDate.getTime())
         return false;
      if (Math.abs(inc.getDecimalDegrees() - entry.inc.getDecimalDegrees()) > 0.0001)
         return false;
      if (Math.abs(hAbs - entry.hAbs) > 0.1)
         return false;
      if (Math.abs(zAbs - entry.zAbs) > 0.1)
         return false;
      if (Math.abs(fAbs - entry.fAbs) > 0.1)
         return false;
      return true;
   }

   /**
    * Check if the declination dates and times are equal in the two
    * GDASObservationListFileEntry. This function looks only at the date and
    * time.
    * 
    * @param entry
    *           GDASObservationListFileEntry to compare with this entry
    * @return True if they are both the same date and time, otherwise false
    */
   public boolean areDatesEqual(GDASObservationListFileEntry entry) {
      // Compares only the declination time, to the millisecond.
      if (decDate.getTime() != entry.decDate.getTime()) {
         return false;
      }
      return true;
   }

   /**
    * Returns the H observation of this entry
    * 
    * @return H absolute observation on this date and time
    */
   public double getHabs() {
      return hAbs;
   }

   /**
    * Returns the Z observation of this entry
    * 
    * @return Z absolute observation on this date and time
    */
   public double getZabs() {
      return zAbs;
   }

   /**
    * Returns the F observation of this entry
    * 
    * @return F absolute observation on this date and time
    */
   public double getFabs() {
      return fAbs;
   }

   /**
    * Returns the D linearized observation of this entry. To calculate the D
    * value, the declination angle is multiplied by 60
    * 
    * @return D absolute observation on this date and time
    */
   public double getDabs() {
      // Converts degrees to minutes of arc. For example, 2.5 degrees gives 150.
      return dec.getDecimalDegrees() * 60d;
   }

   /**
    * Returns the I linearized observation of this entry. To calculate the I
    * value, the inclination angle is multiplied by 60
    * 
    * @return I absolute observation on this date and time
    */
   public double getIabs() {
      return inc.getDecimalDegrees() * 60d;
   }

   /**
    * Returns the day of the year of this list entry
    * 
    * @return The number of the day of the year of this list entry
    */
   public int getDayNo() {
      return dayNo;
   }

}
