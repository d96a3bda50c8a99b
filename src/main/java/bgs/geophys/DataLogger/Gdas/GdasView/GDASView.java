/*
 * Starts the GDASView program: it runs a Java version check, then builds the main window on the
 * Swing event dispatch thread.
 */
package bgs.geophys.DataLogger.Gdas.GdasView;

import bgs.geophys.DataLogger.Gdas.GdasView.Dialogs.MainWindow.GDASViewMainWindow;
import bgs.geophys.library.Misc.CheckVersion;

import javax.swing.SwingUtilities;

public class GDASView
{
  //----------------------------------------------------------------------------
  /**
   * main
   */
  //----------------------------------------------------------------------------
  public static void main(String[] args)
  {
    //make sure we are using a suitable version of java
    CheckVersion.CheckDefaultVersion().msgSwing(true);

    //start swing main thread
    SwingUtilities.invokeLater
    (
      new Runnable()
      {
        @Override
        public void run()
        {
          // Runs on the event dispatch thread, where Swing expects components to be created. No
          // reference to the window is kept here.
          new GDASViewMainWindow("GDASView");
        }
      }
    );
  }
  //----------------------------------------------------------------------------
}
