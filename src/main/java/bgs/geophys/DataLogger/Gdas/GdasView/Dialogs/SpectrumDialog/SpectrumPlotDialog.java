/*
 * Declares an empty public class with no fields or methods.
 */
package bgs.geophys.DataLogger.Gdas.GdasView.Dialogs.SpectrumDialog;

public class SpectrumPlotDialog 
{
}
