/*
 * Declares a window class with fields for a magnetogram plot and trace, start and end dates,
 * hourly-mean file data and a list of longs, plus a four-trace count and a one-hour sample period
 * in milliseconds.
 */
package bgs.geophys.DataLogger.Gdas.GdasView.Dialogs.hourlyMeansDialog;

import bgs.geophys.DataLogger.Gdas.GdasView.FileFormats.GDASVarHMeanData;
import bgs.geophys.library.Magnetogram.Magnetogram;
import bgs.geophys.library.Magnetogram.MagnetogramTrace;

import java.util.Date;
import java.util.List;

import javax.swing.JFrame;

public class GDASHourlyMeansDialog extends JFrame 
{
   Magnetogram plot;
   MagnetogramTrace trace;
   public static final int NO_OF_TRACES=4;
   public static final long SAMPLE_PERIOD=60*60*1000;
   Date startDate, endDate;
   GDASVarHMeanData hmvData;
   List<Long> data;
    
}
