/*
 * Holds an angle both as whole degrees, minutes and seconds and as decimal degrees, and keeps the
 * two forms in step. Each setAngle overload fills one form and converts to the other. Integer
 * input goes through convertToDecAngle. Decimal, gradian and copied input go through
 * convertToIntAngle, and string input is first parsed into three integers. Validity rests only on
 * the three integer fields, which hold the INTFLAG sentinel when invalid. A negative angle carries
 * its sign on the first non-zero component, so -0.5° is stored as 0, -30, 0.
 */
package bgs.geophys.DataLogger.Gdas.GdasView.Data;

import java.text.DecimalFormat;

public class Angle
{
  /**
   * Sentinel for an unset component. 999 lies outside the ±359 and ±59 ranges that setAngle(int,
   * int, int) accepts, so it never matches a real value. All three components start flagged, so an
   * Angle built with the no-argument constructor is invalid until it is set.
   */
  private int INTFLAG = 999;

  private int degrees    = INTFLAG;
  private int minutes    = INTFLAG;
  private int seconds    = INTFLAG;
  /**
   * setInvalid leaves this field as it is, so readers check isValid before using it.
   */
  private double decDegrees;

  /**
   * Pass this as the second argument to select the gradian constructor or setAngle(double, int).
   * Only the parameter types choose that overload; the value is not read.
   */
  public static final int GRADIANS = 1;

  //============================================================================
  //============================================================================
  //constructors
  //============================================================================
  //============================================================================

  //----------------------------------------------------------------------------
  /**
   * Constructor
   */
  //----------------------------------------------------------------------------
  public Angle()
  {
  }

  //----------------------------------------------------------------------------
  /**
   * Constructor: create with valid degrees, minutes and seconds
   */
  //----------------------------------------------------------------------------
  public Angle(int deg, int min, int sec)
  {
    setAngle(deg, min, sec);
  }

  //----------------------------------------------------------------------------
  /**
   * Constructor: create with correct decimal degrees
   */
  //----------------------------------------------------------------------------
  public Angle(double deg)
  {
    setAngle(deg);
  }

  //----------------------------------------------------------------------------
  /**
   * Constructor: create with an angle duplicated from another
   */
  //----------------------------------------------------------------------------
  public Angle(Angle ang)
  {
    setAngle(ang);
  }

  //----------------------------------------------------------------------------
  /**
   * Constructor: create with specified gradians
   */
  //----------------------------------------------------------------------------
  public Angle(double gradians, int GRADIANS)
  {
    setAngle(gradians, GRADIANS);
  }

  //----------------------------------------------------------------------------
  /**
   * Set all values of angle to invalid
   */
  //----------------------------------------------------------------------------
  public void flagAll()
  {
    // Unlike setInvalid, this also zeroes decDegrees.
    seconds = INTFLAG;
    minutes = INTFLAG;
    degrees = INTFLAG;
    decDegrees = 0.0;
  }
  //----------------------------------------------------------------------------


  //============================================================================
  //============================================================================
  //data conversion
  //============================================================================
  //============================================================================

  //----------------------------------------------------------------------------
  /**
   * Method to convert the decimal angle to degrees, minutes and seconds
   * Called from: setAngle(double)
   */
  //----------------------------------------------------------------------------
  private void convertToIntAngle()
  {
    double dDegrees;
    double dMinutes;
    double dSeconds;
    // Half a second expressed in degrees (about 0.000139). Adding it away from zero before the
    // truncating intValue calls rounds to the nearest whole second. For example, 10.9999°
    // (10°59'59.64") becomes 11.000038°, which gives 11°00'00".
    double RoundingAdjust = 0.5 / 3600;

    // Flagging first means every early return below leaves the angle invalid.
    setInvalid();

    //this is for safety as this should only ever be true if data has been
    //corrupted somehow
    if(Double.isNaN(decDegrees))
      return;

    // Values beyond ±360 stay invalid.
    if ((decDegrees < -360) || (decDegrees > 360))
      return;

    try
    {
      if(decDegrees < 0)
        dDegrees = decDegrees - RoundingAdjust;
      else
        dDegrees = decDegrees + RoundingAdjust;

      // Java's % keeps the sign of the dividend, so for a negative angle the minutes and seconds
      // come out negative too, and the flips below move the sign onto the first non-zero part.
      // Trace of -10.5°: dDegrees is -10.500139 and degrees is -10. Minutes are -30, flipped to
      // 30. Seconds are -0.5, which truncates to 0. The result is -10°30'00".
      dMinutes = (dDegrees % 1) * 60;
      dSeconds = (dMinutes % 1) * 60;

      //change to integer values now
      degrees = new Double(dDegrees).intValue();
      minutes = new Double(dMinutes).intValue();

      // For -0.5° the degrees truncate to 0, so the minutes keep their -30 and carry the sign.
      if(degrees < 0  && minutes < 0)
        minutes *= -1;

      seconds = new Double(dSeconds).intValue();

      // Once degrees or minutes carry the sign, seconds are stored as a magnitude. With both at
      // zero, negative seconds keep their sign.
      if((degrees < 0  || minutes < 0) && seconds < 0)
        seconds *= -1;
    }
    catch(NumberFormatException nfe)
    {
      setInvalid();
    }
  }
  //----------------------------------------------------------------------------

  //----------------------------------------------------------------------------
  /**
   * Method to convert degrees, minutes and seconds to the decimal angle
   * Called from: setAngle(int, int, int)
   */
  //----------------------------------------------------------------------------
  private void convertToDecAngle()
  {
    // For an invalid angle nothing happens, and decDegrees keeps whatever it held.
    if(isValid())
    {
      //cant do this straight away as need to minus if the angle is negative
      Double doubleDecSeconds;

      // Components after the one carrying the sign are magnitudes, so they are subtracted once the
      // sign is seen. For example, -10, 30, 0 gives (-36000 - 1800) / 3600 = -10.5, and 0, -30, 15
      // gives (-1800 - 15) / 3600 ≈ -0.5042. When degrees and minutes are both zero, negative
      // seconds are simply added in the last branch.
      if(degrees < 0)
      doubleDecSeconds = new Double((double)(degrees*3600) -
                                    minutes*60 -
                                    seconds);
      else
      {
        if(minutes < 0)
          doubleDecSeconds = new Double((double)(degrees*3600) +
                                        minutes*60 -
                                        seconds);
        else
          doubleDecSeconds = new Double((double)(degrees*3600) +
                                        minutes*60 +
                                        seconds);
      }

      decDegrees = (doubleDecSeconds.doubleValue() / 3600);
    }
  }
  //----------------------------------------------------------------------------

  //----------------------------------------------------------------------------
  /**
   * Method to set values
   */
  //----------------------------------------------------------------------------
  public boolean setAngle(int    deg,
                          int    min,
                          int    sec)
  {
    //checks for minus minutes or minus seconds if degrees or minutes are non
    //zero respectively

    if(deg != 0 && min < 0)
    {
      setInvalid();
      return false;
    }

    // Negative seconds are allowed only when degrees and minutes are both zero. So (0, 0, -20)
    // passes, but (0, 5, -20) is rejected.
    if(!((deg == 0 && min == 0) || (sec >= 0)))
    {
      setInvalid();
      return false;
    }

    // An INTFLAG value left by a failed string parse fails one of these range checks, so the angle
    // ends up invalid.
    if(deg >= -359 && deg <= 359)
      degrees = deg;
    else
    {
      setInvalid();
      return false;
    }

    // Degrees are already stored at this point. A rejection here or below calls setInvalid, so a
    // false return never leaves a partly set angle.
    if(min >= -59 && min <= 59)
      minutes = min;
    else
    {
      setInvalid();
      return false;
    }

    if(sec >= -59 && sec <= 59)
      seconds = sec;
    else
    {
      setInvalid();
      return false;
    }


    // Brings decDegrees in step with the new components.
    convertToDecAngle();

    if(!isValid())
      return false;

    return true;
  }
  //----------------------------------------------------------------------------
  //----------------------------------------------------------------------------
  /**
   * Method to set values by parsing a string
   */
  //----------------------------------------------------------------------------
  public void setAngle(String angleString)
  {
    int dg      = INTFLAG;
    int mn      = INTFLAG;
    int sc      = INTFLAG;
    int numberstart;
    int numberend;

    setInvalid();

    //add a space to the end of the string as otherwise the last character
    //will not be counted as part of a number
    NumberString numberString = new NumberString(angleString += " ");

    //analyse the numbers in the string -> degrees, minutes then seconds
    try
   {
      // Numbers are read in order as degrees, minutes and seconds. An exception stops the parse at
      // the first missing or unparseable number, leaving that value and any later ones at INTFLAG.
      numberstart = numberString.getNthNumberStartIndex(1);
      numberend = numberString.getNthNumberEndIndex(1);
      dg = (new Integer(angleString.substring(numberstart, numberend))).intValue();
      numberstart = numberString.getNthNumberStartIndex(2);
      numberend = numberString.getNthNumberEndIndex(2);
      mn = (new Integer(angleString.substring(numberstart, numberend))).intValue();
      numberstart = numberString.getNthNumberStartIndex(3);
      numberend = numberString.getNthNumberEndIndex(3);
      sc = (new Integer(angleString.substring(numberstart, numberend))).intValue();
  }
    catch(NumberFormatException e)
    {
    }
    catch(IndexOutOfBoundsException e)
    {
    }

    // Any component still at INTFLAG is out of range there, so a string with fewer than three
    // usable numbers leaves the angle invalid.
    setAngle(dg, mn, sc);

  }
  //----------------------------------------------------------------------------

  //----------------------------------------------------------------------------
  /**
   * Method to set values with a decimal angle
   */
  //----------------------------------------------------------------------------
  public boolean setAngle(double deg)
  {
    decDegrees = deg;
    // NaN, or a value beyond ±360, leaves the angle invalid and makes this return false.
    convertToIntAngle();

    if(!isValid())
      return false;

    return true;
  }
  //----------------------------------------------------------------------------

  //----------------------------------------------------------------------------
  /**
   * Method to set values from another angle
   */
  //----------------------------------------------------------------------------
  public boolean setAngle(Angle angle)
  {
    // Flagging first means an invalid source leaves this angle invalid too.
    setInvalid();

    if(!angle.isValid())
      return false;

    // The copy goes through the decimal form, so convertToIntAngle rebuilds it rounded to whole
    // seconds.
    return setAngle(angle.getDecimalDegrees());
  }
  //----------------------------------------------------------------------------


  //----------------------------------------------------------------------------
  /**
   * Method to set values from gradians
   */
  //----------------------------------------------------------------------------
  public boolean setAngle(double gradians, int GRADIANS)
  {
    //if gradians = 400 then decimal = 360
    //if gradians = x then decimal = ?
    //cross mutliply =>
    //? = ( x * 360) / 400
    return setAngle(360 * (gradians / 400));
  }
  //----------------------------------------------------------------------------



  //============================================================================
  //============================================================================
  //data retrieval
  //============================================================================
  //============================================================================

  //----------------------------------------------------------------------------
  /**
   * Get string representation of angle in format (ddd &deg; mm' ss&quot;)
   */
  //----------------------------------------------------------------------------
  public String getAngleString()
  {
    //get total

    StringBuffer tempString = new StringBuffer("     °    '    \" ");
    String angleString = new String(getDegreesString());

    // The template puts °, ' and " at indices 5, 10 and 15, and each four-character part ends just
    // before its symbol. For an invalid angle each part is empty, so replace inserts nothing and
    // the blank template is returned.
    tempString.replace(5-angleString.length(), 5, angleString);

    angleString = new String(getMinutesString());

    tempString.replace(10-angleString.length(), 10, angleString);

    angleString = new String(getSecondsString());

    tempString.replace(15-angleString.length(), 15, angleString);

    return tempString.toString();
  }
  //----------------------------------------------------------------------------

  //----------------------------------------------------------------------------
  /**
   * Get string representation of degrees
   */
  //----------------------------------------------------------------------------
  public String getDegreesString()
  {
    //get total
    StringBuffer ReturnString = new StringBuffer("    ");
    String dataString;
    DecimalFormat AngleFormat;

    if(!isValid())
      return "";

    // The pattern 000 pads to three digits and adds a leading minus for negatives, so any valid
    // value from -360 to 360 fills the four characters. For example, 45 gives " 045" and -10 gives
    // "-010".
    AngleFormat = new DecimalFormat("000");
    dataString = AngleFormat.format(degrees);

    ReturnString.replace(ReturnString.length() - dataString.length(),
                         ReturnString.length(),
                         dataString);

    return ReturnString.toString();
  }
  //----------------------------------------------------------------------------

  //----------------------------------------------------------------------------
  /**
   * Get string representation of minutes
   */
  //----------------------------------------------------------------------------
  public String getMinutesString()
  {
    //get total
    StringBuffer ReturnString = new StringBuffer("    ");
    String dataString;
    DecimalFormat AngleFormat;

    if(!isValid())
      return "";

    // Two-digit pattern, right-aligned in four characters. For example, 5 gives "  05" and -30
    // gives " -30".
    AngleFormat = new DecimalFormat("00");
    dataString = AngleFormat.format(minutes);

    ReturnString.replace(ReturnString.length() - dataString.length(),
                         ReturnString.length(),
                         dataString);

    return ReturnString.toString();
  }
  //----------------------------------------------------------------------------

  //----------------------------------------------------------------------------
  /**
   * Get string representation of seconds
   */
  //----------------------------------------------------------------------------
  public String getSecondsString()
  {
    //get total

    StringBuffer ReturnString = new StringBuffer("    ");
    String dataString;
    DecimalFormat AngleFormat;

    if(!isValid())
      return "";

    // Same layout as the minutes string, so 15 gives "  15".
    AngleFormat = new DecimalFormat("00");
    dataString = AngleFormat.format(seconds);

    ReturnString.replace(ReturnString.length() - dataString.length(),
                         ReturnString.length(),
                         dataString);

    return ReturnString.toString();
  }
  //----------------------------------------------------------------------------

  //----------------------------------------------------------------------------
  /**
   * Get string repesentation of an angle in gradians
   */
  //----------------------------------------------------------------------------
  public String getGradiansString()
  {
    //get total

    StringBuffer ReturnString = new StringBuffer("         ");
    String dataString;
    DecimalFormat AngleFormat;

    if(!isValid())
      return "";

    AngleFormat = new DecimalFormat("0.0000");
    // 400 gradians = 360°. The 9-character buffer fits values down to "-399.9999"; 90° gives
    // " 100.0000".
    dataString = AngleFormat.format(400 * (decDegrees / 360));

    ReturnString.replace(ReturnString.length() - dataString.length(),
                         ReturnString.length(),
                         dataString);

    return ReturnString.toString();
  }
  //----------------------------------------------------------------------------

  //----------------------------------------------------------------------------
  /**
   * Gets the decimal degrees
   */
  //----------------------------------------------------------------------------
  public double getDecimalDegrees()
  {
    if(isValid())
      return decDegrees;

    // Returns NaN rather than decDegrees, because setInvalid does not reset decDegrees.
    return Double.NaN;
  }
  //----------------------------------------------------------------------------

  //----------------------------------------------------------------------------
  /**
   * returns string representation of the Decimal Angle
   */
  //----------------------------------------------------------------------------
  public String getDecimalDegreesString()
  {
    //get total
    StringBuffer ReturnString = new StringBuffer("         ");
    String dataString;
    DecimalFormat AngleFormat;

    if(!isValid())
      return "";

    // Four decimal places, right-aligned in nine characters. For example, -10.5 gives " -10.5000".
    AngleFormat = new DecimalFormat("0.0000");
    dataString = AngleFormat.format(decDegrees);

    ReturnString.replace(ReturnString.length() - dataString.length(),
                         ReturnString.length(),
                         dataString);

    return ReturnString.toString();
  }
  //----------------------------------------------------------------------------


  //============================================================================
  //============================================================================
  //data validation
  //============================================================================
  //============================================================================

  //----------------------------------------------------------------------------
  /**
   * sets the all components to invalid angle flag
   */
  //----------------------------------------------------------------------------
  public void setInvalid()
  {
    degrees = INTFLAG;
    minutes = INTFLAG;
    seconds = INTFLAG;
  }
  //----------------------------------------------------------------------------

  //----------------------------------------------------------------------------
  /**
   * Checks all components for valid flag
   */
  //----------------------------------------------------------------------------
  public boolean isValid()
  {
    // A single flagged component makes the whole angle invalid.
    if(degrees != INTFLAG && minutes != INTFLAG && seconds != INTFLAG)
      return true;

    return false;
  }



}
