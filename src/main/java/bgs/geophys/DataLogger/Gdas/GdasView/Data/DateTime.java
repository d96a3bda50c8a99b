/*
 * Holds a calendar date and a time of day as separate fields, each part with its own validity
 * flag, and converts them to and from strings, day-of-year numbers and GMT Calendar or Date
 * objects. Every setter first clears the relevant flag and sets it again only when all fields pass
 * their range checks, so callers should test isDateValid and isTimeValid before trusting the
 * getters. Arithmetic and comparison go through getCalendar, which builds a GMT Calendar from the
 * fields. Results are written back through setDate(Calendar), which revalidates both parts.
 * Day-of-year conversions walk the months with a scratch DateTime so that a leap-year February
 * counts 29 days.
 */
package bgs.geophys.DataLogger.Gdas.GdasView.Data;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

// ***********************************************************************
// DateTime:class to encapsulate a date and a time together
// ***********************************************************************

public class DateTime
{
  /**
   * Valid ranges are 0-23, 0-59, 0-59 and 0-999, enforced by setTime(int,int,int,int).
   */
  private int hour, minute, second, millis;
  /**
   * month is 1-based; year holds the full year after the two-digit mapping in
   * setDate(int,int,int).
   */
  private int day, month, year;
  /**
   * Kept apart so a value can have a valid date with an invalid time or the reverse; formatting
   * checks only the flag it needs, arithmetic needs both.
   */
  private boolean dateValid, timeValid;
  /**
   * Month lengths for a common year; getDaysInMonth substitutes 29 for February in a leap year.
   */
  private final int dysinmonth[]={31,28,31,30,31,30,31,31,30,31,30,31};
  /**
   * getDateString and setDate(String) use only the first three letters of each name.
   */
  private static String[] monthNames = { "January", "February", "March",
        "April", "May", "June", "July", "August", "September", "October",
        "November", "December" };

    // *****************************************
  public DateTime()
  {
    // *****************************************
    setTimeInvalid();
    // Both flags start false, so a new object formats as empty strings and is refused by add,
    // subtract and compare until it is set.
    setDateInvalid();
  }

    // *****************************************
	public String getTimeStringMinutes()
	// *****************************************
	{
    // Hours and minutes are zero-padded to two digits, e.g. 9 and 5 give "09:05"; an invalid time
    // gives "".
    if (!isTimeValid()) return "";
    DecimalFormat timeFormat = new DecimalFormat("00");
    String ReturnString=new String( timeFormat.format(this.hour).toString() +
                                    ":" + timeFormat.format(this.minute).toString() );
    return ReturnString;
  }

  // *****************************************
    public String getTimeStringSeconds()
    // *****************************************
    {
    // Like getTimeStringMinutes with seconds appended, e.g. "09:05:07"; milliseconds are not
    // shown.
    if (!isTimeValid()) return "";
    DecimalFormat timeFormat = new DecimalFormat("00");
    String ReturnString=new String( timeFormat.format(this.hour).toString() +
                                    ":"+timeFormat.format(this.minute).toString()+
                                    ":"+timeFormat.format(this.second).toString()
                                    );
    return ReturnString;
  }

    // *****************************************
  public void setTime(int millis)
  // *****************************************
  {
    // Splits milliseconds since midnight by repeated remainder and division: 45296789 gives 789
    // ms, then 45296 s leaves 56 s, 754 min leaves 34 min and 12 h, so 12:34:56.789. Hours are
    // taken modulo 24, so a count past one day wraps round; a negative count gives negative
    // fields, which the four-argument setTime rejects.
    int ml;
        this.setTimeInvalid();
    ml=millis % 1000;
    millis=millis/1000;
    int sc=millis % 60;
    millis=millis/60;
    int mn=millis % 60;
    millis=millis/60;
    int hr=millis % 24;
    this.setTime(hr,mn,sc,ml);
  }

  // *****************************************
  public void setTime(int hr,int mn, int sc, int ml)
  // *****************************************
  {
    // Fields are stored one by one and the method returns at the first out-of-range value, so
    // earlier fields may have changed while timeValid stays false.
    this.setTimeInvalid();
    if (hr<0||hr>=24) return;
    this.hour=hr;
    if (mn<0||mn>=60) return;
    this.minute=mn;
    if (sc<0||sc>=60) return;
    this.second=sc;
    if (ml<0||ml>=1000) return;
    this.millis=ml;
    this.timeValid=true;
  }

  // *****************************************
  public void setTime(String timeString)
  // *****************************************
  {
    // hr starts at -1 so that an unreadable first number is rejected by the final setTime; the
    // rest default to 0, so "12:34" means 12:34:00.000.
    int hr=-1, mn=0, sc=0, ml=0;
        
    this.setTimeInvalid();
    // An empty string leaves the time invalid; a null string fails on length().
    if (timeString.length()<1) return;             // no time string
    timeString=timeString+" ";
    NumberString numberString=new NumberString(timeString);
    // Reads up to four numbers in order as hour, minute, second and millisecond; whichever
    // exception stops the reading, the values read before it are kept.
    try
    {
      int numberstart=numberString.getNthNumberStartIndex(1);
      int numberend=numberString.getNthNumberEndIndex(1);
      Integer hh=new Integer( timeString.substring(numberstart,numberend) );
      hr=hh.intValue();
      numberstart=numberString.getNthNumberStartIndex(2);
      numberend=numberString.getNthNumberEndIndex(2);
      Integer mm=new Integer( timeString.substring(numberstart,numberend) );
      mn=mm.intValue();
      numberstart=numberString.getNthNumberStartIndex(3);
      numberend=numberString.getNthNumberEndIndex(3);
      Integer ss=new Integer( timeString.substring(numberstart,numberend) );
      sc=ss.intValue();
      numberstart=numberString.getNthNumberStartIndex(4);
      numberend=numberString.getNthNumberEndIndex(4);
      Integer ll=new Integer( timeString.substring(numberstart,numberend) );
      ml=ll.intValue();
    }
    catch (NumberFormatException e)
    {
    }
    catch (IndexOutOfBoundsException e) {}
    // A packed number is unpacked from the right: at least 10000000 means hhmmss plus three
    // millisecond digits, so 123456789 gives 789 ms and leaves 123456.
    if (hr>=10000000)
    {
      ml=hr%1000;
      hr=hr/1000;
    }
    // At least 10000 means hhmmss: 123456 gives 56 s and leaves 1234.
    if (hr>=10000)
    {
      sc=hr%100;
      hr=hr/100;
    }
    // At least 100 means hhmm: 1234 gives 34 min and hour 12; these overwrite any minute, second
    // or millisecond read as separate numbers.
    if (hr>=100)
    {
      mn=hr%100;
      hr=hr/100;
    }
    this.setTime(hr,mn,sc,ml);
  }

  // *****************************************
  public void copy(DateTime dt)
  // *****************************************
  {
    // Copies both validity flags as well, so the source's invalid parts stay invalid here.
    this.hour=dt.getTimeHour();
    this.minute=dt.getTimeMinute();
    this.second=dt.getTimeSecond();
    this.millis=dt.getTimeMillisecond();
        this.day= dt.getDateDay();
    this.month=dt.getDateMonth();
    this.year= dt.getDateYear();
    this.dateValid=dt.isDateValid();
    this.timeValid=dt.isTimeValid();

  }

  // *****************************************
  public long add(DateTime dt)
  // *****************************************
  {
    // Both operands must be fully valid; otherwise 0 is returned and this object is unchanged.
    if (!dt.isTimeValid()||!dt.isDateValid()||this.isTimeValid()==false||this.isDateValid()==false)
      return 0l;
    Calendar time1=this.getCalendar();
    Calendar time2=dt.getCalendar();
    // Adds two absolute GMT instants in epoch milliseconds, not an instant and a duration; the sum
    // is written back through setDate(Calendar).
    long total = time1.getTimeInMillis() + time2.getTimeInMillis();
    time1.setTimeInMillis(total);
    this.setDate(time1);
    // A sum whose year falls outside 1900-2499 fails revalidation, leaves this object invalid and
    // returns 0; otherwise the new epoch value is returned.
    if (this.isTimeValid()==true&&this.isDateValid()==true) return total;
    else return 0l;
  }

  // *****************************************
  public long add(long mill)
  // *****************************************
  {
    // Needs a fully valid date and time; otherwise returns 0 and leaves this object unchanged.
    if (this.isTimeValid()==false||this.isDateValid()==false)
      return 0l;
    Calendar time1=this.getCalendar();
    // mill is a signed duration, so a negative value moves the time back; the new epoch value is
    // returned, or 0 if the result is invalid.
    long total = time1.getTimeInMillis() + mill;
        time1.setTimeInMillis(total);
    this.setDate(time1);
    if (this.isTimeValid()==true&&this.isDateValid()==true) return total;
    else return 0l;
  }

  // *****************************************
  public void addTime(int days, int months, int years, int hours, int mins, int secs)
  // *****************************************
  {
        // Does nothing when either part is invalid, and there is no return value to show it.
        if(this.isTimeValid()==false||this.isDateValid()==false)

        return;

    // Nonzero units are applied in the order days, months, years, hours, minutes, seconds, and the
    // order matters at month ends: from 30 January, one day then one month gives 31 January and
    // then the last day of February, because Calendar.add clamps the day to the month's length.
    Calendar time1=this.getCalendar();
    if(days!=0)

        time1.add(Calendar.DATE, days);

        if(months!=0)

        time1.add(Calendar.MONTH, months);

        if(years!=0)

        time1.add(Calendar.YEAR, years);

        if(hours!=0)

        time1.add(Calendar.HOUR_OF_DAY, hours);

    if(mins!=0)

        time1.add(Calendar.MINUTE, mins);

        if(secs!=0)

        time1.add(Calendar.SECOND, secs);

    time1.getTimeInMillis();

    // Writes both date and time back, revalidating them.
    this.setDate(time1);

  }

  // *****************************************
  public long subtract(DateTime dt)
  // *****************************************
  {
    // Both operands must be fully valid; otherwise 0 is returned and this object is unchanged.
    if (!dt.isTimeValid()||!dt.isDateValid()||this.isTimeValid()==false||this.isDateValid()==false)
      return 0l;
    Calendar time1=this.getCalendar();
    Calendar time2=dt.getCalendar();
    // The difference is stored as an instant counted from the GMT epoch and also returned, e.g.
    // two values one hour apart give 3600000; 0 is returned if the stored result is invalid.
    long total = time1.getTimeInMillis() - time2.getTimeInMillis();
    time1.setTimeInMillis( total);
    this.setDate(time1);
    if (this.isTimeValid()==true&&this.isDateValid()==true) return total;
    else return 0l;
  }

  // *****************************************
   public long subtract(long mill)
   // *****************************************
  {
    // Needs a fully valid date and time; otherwise returns 0 and leaves this object unchanged.
    if (this.isTimeValid()==false||this.isDateValid()==false)
      return 0l;
    Calendar time1=this.getCalendar();
    // Moves this time back by mill milliseconds and returns the new epoch value, or 0 if the
    // result is invalid.
    long total = time1.getTimeInMillis() - mill;
        time1.setTimeInMillis(total);
    this.setDate(time1);
    if (this.isTimeValid()==true&&this.isDateValid()==true) return total;
    else return 0l;
  }

  // *****************************************
  public int compare(DateTime dt)
  // *****************************************
  {
    // -2 marks an operand that is not fully valid, so callers must check for it before reading the
    // result as an ordering.
    if (!dt.isTimeValid()||!dt.isDateValid()||this.isTimeValid()==false||this.isDateValid()==false)
      return -2;
    Calendar time1=this.getCalendar();
    Calendar time2=dt.getCalendar();
    // Otherwise -1, 0 or 1 as this instant is earlier than, equal to or later than dt,
    // milliseconds included.
    long total = time1.getTimeInMillis() - time2.getTimeInMillis();
    if (total<0L) return -1;
    if (total>0L) return  1;
    return 0;
  }

  // *****************************************
  public int getTimeHour()
  // *****************************************
  {
    return hour;
  }

  // *****************************************
  public int getTimeMinute()
  // *****************************************
  {
    return minute;
  }

  // *****************************************
  public int getTimeSecond()
  // *****************************************
  {
    return second;
  }


  // *****************************************
  public int getTimeMillisecond()
    // *****************************************
  {
    return millis;
  }

  // *****************************************
  public int getTimeInMillis()
  // *****************************************
  {
    // Milliseconds since midnight, the inverse of setTime(int): 12:34:56.789 gives
    // ((12*60+34)*60+56)*1000+789 = 45296789. The largest value, 86399999, fits an int; timeValid
    // is not checked.
    int returnValue=0;
    returnValue+=getTimeHour();
    returnValue*=60;
    returnValue+=getTimeMinute();
    returnValue*=60;
    returnValue+=getTimeSecond();
    returnValue*=1000;
    returnValue+=getTimeMillisecond();
    return returnValue;
  }

  // *****************************************
  public int getTimeInSeconds()
  // *****************************************
  {
    // Seconds since the start of the year, ignoring milliseconds: day 33 at 00:01:00 gives
    // 32*86400+60 = 2764860.
    int retVal=getTimeSecond();
    retVal+=getTimeMinute()*60;
    retVal+=getTimeHour()*60*60;
    retVal+=(getDayOfYear()-1)*24*60*60;

    return retVal;
  }

  // *********************************************************
  public int getDateDay()
  // *********************************************************
  {
    return day;
  }
  // *********************************************************
  public int getDateMonth()
  // *********************************************************
  {
        return month;
  }

  // *********************************************************
  public int getDateYear()
  // *********************************************************
  {
    return year;
  }

  // *********************************************************
  public boolean isLeapYear()
  // *********************************************************
  {
        // Gregorian rule, so 1900 is not a leap year and 2000 is; reads the year field whether or
        // not the date is valid.
        if ((year%4)==0&&((year%100)!=0||(year%400)==0))return true;
        else return false;
  }

  // *****************************************
  public void setTimeInvalid()
  // *****************************************
  {
        // Only the flag is cleared; the getters still return the old field values.
        timeValid=false;
  }
  // *****************************************
  public void setDateInvalid()
  // *****************************************
  {
        dateValid=false;
  }

  // *********************************************************
  public String getDateString()
  // *********************************************************
  {
    // Day 5 of month 3 gives "05 Mar" then the year; DecimalFormat("00") sets only a minimum of
    // two digits, so a four-digit year prints in full.
    if (!isDateValid()) return "";
    DecimalFormat dayFormat = new DecimalFormat ("00");
    DecimalFormat yearFormat = new DecimalFormat ("00");
    String ReturnString=new String( dayFormat.format( day ).toString()+
                              " "+monthNames[month-1].substring(0,3) + " "+
                              yearFormat.format( year ).toString() );
        return ReturnString;
  }

  // *********************************************************
  public void setDate(int dy, int mn, int yr)
  // *********************************************************
  {
        // Years 1900-2499 are kept, 50-99 map to 1950-1999 and 0-49 to 2000-2049, so 99 gives 1999
        // and 7 gives 2007; any other year leaves the date invalid.
        this.setDateInvalid();
    if (yr>=1900&&yr<2500) year=yr;
    else if (yr>=50&&yr<100) year=yr+1900;
    else if (yr>=0&&yr<50) year=yr+2000;
    else return;
    // Year and month are stored before the day is checked because getDaysInMonth reads both, so
    // day 29 of month 2 passes only in a leap year.
    if (mn<=0||mn>13) return;
    month=mn;
    if (dy<=0||dy>this.getDaysInMonth()) return;
    day=dy;
    this.dateValid=true;
  }

  // *********************************************************
  public void setDate(int dy, int yr)
  // *********************************************************
  {
        // Same year mapping as setDate(int,int,int); setDayOfYear then resolves the day number
        // into month and day.
        this.setDateInvalid();
    if (yr>=1900&&yr<2500) year=yr;
    else if (yr>=50&&yr<100) year=yr+1900;
    else if (yr>=0&&yr<50) year=yr+2000;
    else return;
        this.setDayOfYear(dy);
  }
    // *********************************************************
    public void setDate(Date date)
    // *********************************************************
  {
        // The instant is broken into fields in GMT, whatever the default time zone.
        Calendar calendar = Calendar.getInstance();
    calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
    calendar.setTime(date);
    calendar.toString();
        this.setDate(calendar);
  }

  // *********************************************************
    public void setDate(Calendar calendar)
    // *********************************************************
  {
        // Sets both date and time from the Calendar's fields in its own time zone; Calendar.MONTH
        // is 0-based, hence the +1.
        this.setDateInvalid();
    this.setDate(calendar.get(Calendar.DATE),
                      calendar.get(Calendar.MONTH)+1, calendar.get(Calendar.YEAR));
    this.setTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
                  calendar.get(Calendar.SECOND), calendar.get(Calendar.MILLISECOND));
  }

  // *********************************************************
    public Date getDate()
    // *********************************************************
    {
    // If either part is invalid, getCalendar is left at the current time, so that instant is
    // returned.
    Date returnDate=this.getCalendar().getTime();
        return returnDate;
    }

  // *********************************************************
  public Calendar getCalendar()
  // *********************************************************
  {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
        if (!this.isTimeValid()||!this.isDateValid()) return calendar;
        calendar.set( this.getDateYear() , this.getDateMonth()-1, this.getDateDay(),
                      this.getTimeHour(), this.getTimeMinute(), this.getTimeSecond());
    // The six-field set leaves milliseconds alone, so without this line the current time's
    // milliseconds from getInstance would remain.
    calendar.set( Calendar.MILLISECOND, this.getTimeMillisecond());
    return calendar;
  }

  // *********************************************************
    public void setDate(String dateString)
    // *********************************************************
  {
        // Day and month default to 0, which setDate(int,int,int) rejects, so a day or month that
        // cannot be read leaves the date invalid.
        int dy=0, mn=0, yr=0;
        this.setDateInvalid();

    dateString=dateString+" ";
    // Looks for each month's three-letter abbreviation anywhere in the string, ignoring case; a
    // match for a later month overwrites an earlier one.
    for (int imonth=1;imonth<=12;imonth++)
      try
      {
        for (int i=0;i<(dateString.length()-3);i++)
        {
          if (dateString.regionMatches(   true, i,
                                          monthNames[imonth-1],
                                          0, 3))
          {
            mn=imonth;
          }
        }
      }
      catch (StringIndexOutOfBoundsException e)
      {
      }
    dateString=dateString+" ";
    NumberString numberString=new NumberString(dateString);
    try
    {
      int numberstart=numberString.getNthNumberStartIndex(1);
      int numberend=numberString.getNthNumberEndIndex(1);
      Integer dd=new Integer( dateString.substring(numberstart,numberend) );
      dy=dd.intValue();
      numberstart=numberString.getNthNumberStartIndex(2);
      numberend=numberString.getNthNumberEndIndex(2);
      // Without a month name the numbers are day, month, year; with one they are day, year.
      if (mn==0)
      {
        Integer mm=new Integer( dateString.substring(numberstart,numberend) );
        mn=mm.intValue();
        numberstart=numberString.getNthNumberStartIndex(3);
        numberend=numberString.getNthNumberEndIndex(3);
      }
      Integer yy=new Integer( dateString.substring(numberstart,numberend) );
      // A negative year is made positive before the year mapping.
      yr=Math.abs(yy.intValue());
    }
    catch (NumberFormatException e)
    {
    }
    catch (IndexOutOfBoundsException e)
    {
    }

    // All range checks, the two-digit year mapping among them, are done here.
    this.setDate(dy,mn,yr);
  }

  // *****************************************
  public boolean isTimeValid()
  // *****************************************
  {
        return this.timeValid;
  }
  // *****************************************
  public boolean isDateValid()
  // *****************************************
  {
        return this.dateValid;
  }

  // *********************************************************
  public int getDaysInMonth()
  // *********************************************************
  {
    // A month outside 1-12 gives 0, so every day check in setDate fails.
    if (this.getDateMonth()<1||this.getDateMonth()>12) return 0;
    if (this.getDateMonth()==2&&this.isLeapYear()) return 29;
    return (dysinmonth[this.getDateMonth()-1]);
  }

  // *********************************************************
  public static String getMonthName(int mon)
  // *********************************************************
  {
    if (mon>=1&&mon<=12)
      return monthNames[mon-1];
    else
      return "";
  }

  // *********************************************************
  public int getDaysInYear()
  // *********************************************************
  {
    if (isLeapYear()) return 366;
    else              return 365;
  }

  // *********************************************************
  public int getDayOfYear()
  // *********************************************************
  {
    // An invalid date gives 0.
    int days=0;

    DateTime dummyDate=new DateTime();
    if (!this.isDateValid())
      return days;
    // Sums earlier months of the same year via a scratch DateTime, so day 1 of month 3 gives
    // 31+29+1 = 61 in a leap year and 60 otherwise.
    for (int mon=1;mon<this.getDateMonth();mon++)
    {
      dummyDate.setDate(1,mon,this.getDateYear());
      days+=dummyDate.getDaysInMonth();
    }
    days+=getDateDay();
    return days;
  }

  // *********************************************************
  // set this date from day of year number (i.e. 1-366)
  // *********************************************************
  public boolean setDayOfYear(int dayNo)
  {
    // Resets to 1 Jan so that getDaysInYear and the month loop use this year. A day number
    // outside the year leaves the date invalid.
    this.setDate(1,1,this.getDateYear());
    // Valid numbers run from 1 to 365, or 366 in a leap year.
    if (dayNo<1||dayNo>this.getDaysInYear())
    {
      this.setDateInvalid();
      return false;
    }
    int dim, dayNumber, mon;
    dayNumber=dayNo;
    DateTime dummyDate=new DateTime();
    // Subtracts month lengths until the rest fits: 61 in a common year leaves 30 after January and
    // 2 after February, so day 2 of month 3; in a leap year 30 then 1, so day 1 of month 3.
    for (mon=1;mon<=12;mon++)
    {
      dummyDate.setDate(1,mon,this.getDateYear());
      dim=dummyDate.getDaysInMonth();
      if (dayNumber<=dim)
      {
        this.setDate(dayNumber,mon,this.getDateYear());
        return isDateValid();
      }
      dayNumber-=dim;
    }
    return false;
  }
}
