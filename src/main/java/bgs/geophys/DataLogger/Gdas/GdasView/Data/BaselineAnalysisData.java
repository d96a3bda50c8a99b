/*
 * Combines one year of hourly variation data with the adopted baseline functions of one logger to
 * produce an hourly closing error. The error is the F variation plus the SD-component baseline,
 * minus the length of the vector (Hv + Hb, Dv, Zv + Zb). setHMVData loads the year taken from the
 * baseline file's name and recomputes. update recomputes whenever the function file reports a
 * change. After either recomputation, observers are notified with a two-element int array, {45,
 * -1} or {4, -1} respectively.
 */
package bgs.geophys.DataLogger.Gdas.GdasView.Data;

import java.io.File;
import java.util.Calendar;
import java.util.Observable;
import java.util.Observer;
import java.util.TimeZone;

public class BaselineAnalysisData extends Observable implements Observer
{
  public GDASBaselineFile baselineFile;
  public BaselineFunctionFile functionFile;
  private HMVWrapper     hmvData;
  private GDASLogger  logger;
  private float[]          closingError;

  public BaselineAnalysisData(GDASBaselineFile baseline, GDASLogger logger, File hmvDataDir)
  {
    this.logger = logger;
    baselineFile = baseline;
    // Created before setHMVData runs, because computeClosingError reads adopted baselines from it.
    functionFile = new BaselineFunctionFile(baseline, logger.getLoggerName());
    functionFile.addObserver(this);
    baselineFile.addObserver(this); //for announcement of baselinefile status changed
    setHMVData(hmvDataDir);
  }

  //============================================================================
  //============================================================================
  //Data Update
  //============================================================================
  //============================================================================

  public void setHMVData(File hmvDataDir)
  {
    Calendar start = Calendar.getInstance(TimeZone.getTimeZone("GMT+0"));
    Calendar end  = Calendar.getInstance(TimeZone.getTimeZone("GMT+0"));
    // The window runs from 1 January of the file's year to 1 January of the next, in GMT with
    // milliseconds zeroed, so hour index 0 is midnight at the start of that year.
    int year = GDASBaselineFile.getYear(baselineFile.getFilename());
    start.set(year, Calendar.JANUARY, 1, 0,0,0);
    end.set(year+1, Calendar.JANUARY, 1, 0,0,0);
    start.set(Calendar.MILLISECOND, 0);
    end.set(Calendar.MILLISECOND, 0);

    hmvData = new HMVWrapper(start, end, hmvDataDir, logger);

    computeClosingError();
    setChanged();
    notifyObservers(new int[] {45, -1});
  }

  /**
   * Returns the array itself. Each recomputation allocates a new array rather than writing into
   * the old one.
   */
  public float[] getClosingError(){return this.closingError;}
  public float[] getTemperature(){return hmvData.getT();}
  public String getLoggerName(){return logger.getLoggerName();}

  private void computeClosingError()
  {
    DateTime date = new DateTime();
    date.setDate(hmvData.getStart());
    int hours = hmvData.getHours();
    // Every hour starts as MISSING_DATA, and only hours whose inputs are all present are
    // overwritten.
    closingError = new float[hmvData.getHours()];

    for(int i=0;i<closingError.length;i++)
    {
      closingError[i] = GDASData.MISSING_DATA;
    }

    //get hmv data  
    float hvar[] = hmvData.getHVar();
    float dvar[] = hmvData.getDVar();
    float zvar[] = hmvData.getZVar();
    float fvar[] = hmvData.getFPPM();
    float hv, dv, zv, fv, hb, zb, fb;
    double hsq, zsq;

    for(int i=0;i<hours;i++)
    {
      // Any input within 0.1 of MISSING_DATA counts as missing, and that hour is skipped.
      hv = hvar[i];
      dv = dvar[i];
      zv = zvar[i];
      fv = fvar[i];

      //check the hmv is valid
      if(   Math.abs(hv-GDASData.MISSING_DATA) < 0.1f 
         || Math.abs(dv-GDASData.MISSING_DATA) < 0.1f 
         || Math.abs(zv-GDASData.MISSING_DATA) < 0.1f
         || Math.abs(fv-GDASData.MISSING_DATA) < 0.1f)
      {
        // The date advances one hour (3,600,000 ms) on every path, including skips, so date always
        // matches index i.
        date.add(3600000L);
        continue;
      }
            
      //get the adopted baseline values
      hb = functionFile.getAdoptedBaseline(date, BaselineFunctionEntry.H_COMPONENT);
      zb = functionFile.getAdoptedBaseline(date, BaselineFunctionEntry.Z_COMPONENT);
      fb = functionFile.getAdoptedBaseline(date, BaselineFunctionEntry.SD_COMPONENT);

      //check the baseline is valid
      if(   Math.abs(hb-GDASData.MISSING_DATA) < 0.1f 
         || Math.abs(zb-GDASData.MISSING_DATA) < 0.1f
         || Math.abs(fb-GDASData.MISSING_DATA) < 0.1f)
      {
        date.add(3600000L);
        continue;
      }
      //compute closing error
      hsq = Math.pow(((double)hv+hb),2.0)+Math.pow(dv,2.0);
      zsq = Math.pow(((double)zv+zb),2.0);

      closingError[i] = (fb+fv)-(float)Math.sqrt(hsq+zsq);

      date.add(3600000L);
    }
  }

  //============================================================================
  ////==========================================================================
  //Event Management
  //----------------------------------------------------------------------------
  //----------------------------------------------------------------------------
  /**
   * update()
   *
   * Called when the baseline function or the baseline file changes.
   */
  //----------------------------------------------------------------------------
  @Override
  public void update(Observable o, Object arg)
  {
  
    // Only function file changes trigger a recomputation. Notifications from the baseline file
    // also arrive here but take no action.
    if(o.equals(functionFile))
    {
      //baseline function changed so recompute closing error
      computeClosingError();
      //update the displays in the GUI
      setChanged();
      notifyObservers(new int[] {4, -1});
    }
  }
  //----------------------------------------------------------------------------
}
