/*
 * Allocates four parallel int arrays (adoptedH, adoptedD, adoptedZ, adoptedCE) sized by the
 * requested time resolution: 8760 slots (365 × 24) for hourly data, 1440 (24 × 60) otherwise.
 */
package bgs.geophys.DataLogger.Gdas.GdasView.Data;

import java.sql.Date;

public class AdoptedBaselineData
{

  private int adoptedH[];
  private int adoptedD[];
  private int adoptedZ[];
  private int adoptedCE[];

  static final int HOUR_DATA_RESOLUTION = 1;
  static final int MINUTE_DATA_RESOLUTION = 2;

  static final int MAX_HOURS = 8760;
  static final int MAX_MINUTES = 1440;

  public AdoptedBaselineData(int timeResolution)
  {
    // Any value other than HOUR_DATA_RESOLUTION gets the minute-sized arrays, not just
    // MINUTE_DATA_RESOLUTION.
    if(timeResolution == HOUR_DATA_RESOLUTION)
    {
      adoptedH = new int[MAX_HOURS];
      adoptedD = new int[MAX_HOURS];
      adoptedZ = new int[MAX_HOURS];
      adoptedCE = new int[MAX_HOURS];
    }
    else
    {
      adoptedH = new int[MAX_MINUTES];
      adoptedD = new int[MAX_MINUTES];
      adoptedZ = new int[MAX_MINUTES];
      adoptedCE = new int[MAX_MINUTES];
    }
  }

  private int computeAdoptedBaseline(int magComponent, Date timeIndex)
  {
    return 0;

  }
}
