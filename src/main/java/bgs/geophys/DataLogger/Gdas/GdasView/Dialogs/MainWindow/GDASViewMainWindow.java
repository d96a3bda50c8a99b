package bgs.geophys.DataLogger.Gdas.GdasView.Dialogs.MainWindow;

import bgs.geophys.DataLogger.Gdas.GdasView.Data.AbsoluteObservation;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.DateTime;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASData;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASFileFilter;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASLogger;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASObservatory;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASSettings;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASUpdate;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASViewPrinter;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.MediaNavigator;
import bgs.geophys.DataLogger.Gdas.GdasView.Dialogs.AbsoluteObsDialog.AbsoluteBulkProcessDialog;
import bgs.geophys.DataLogger.Gdas.GdasView.Dialogs.AbsoluteObsDialog.GDASAbsoluteWindow;
import bgs.geophys.DataLogger.Gdas.GdasView.Dialogs.BaselineDialog.GDASBaselineDialog;
import bgs.geophys.DataLogger.Gdas.GdasView.Dialogs.ConfigDialogs.GDASDownloadConfigDialog;
import bgs.geophys.DataLogger.Gdas.GdasView.Dialogs.ConfigDialogs.GDASFileFormatWindow;
import bgs.geophys.DataLogger.Gdas.GdasView.Dialogs.ConfigDialogs.GDASFtpConfigWindow;
import bgs.geophys.DataLogger.Gdas.GdasView.Dialogs.ConfigDialogs.GDASLoggerWindow;
import bgs.geophys.DataLogger.Gdas.GdasView.Dialogs.ConfigDialogs.GDASOptionsWindow;
import bgs.geophys.DataLogger.Gdas.GdasView.Dialogs.ConfigDialogs.GDASPlotRangeWindow;
import bgs.geophys.DataLogger.Gdas.GdasView.Dialogs.ConfigDialogs.GDASReloadWindow;
import bgs.geophys.DataLogger.Gdas.GdasView.Dialogs.GDASHelpWindow;
import bgs.geophys.DataLogger.Gdas.GdasView.Dialogs.ImportINDIGODataDialog;
import bgs.geophys.DataLogger.Gdas.GdasView.Dialogs.SaveAsPanel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.util.Locale;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class GDASViewMainWindow extends JFrame implements Runnable, ActionListener, ChangeListener, WindowListener, FocusListener
{
   /** Main plot panel */
   private GDASPlotPanel plotPanel;
   /** Hourly means plot panel */
   private GDASHmPlotPanel hmplotPanel;
   /** Tabbed pane holding the plot, data, hourly means and log panels */
   private JTabbedPane dataPane;
   /** Title pane displaying mode GDAS is run in */
   private JTextArea titlePane;
   /** GDAS table showing collected data */
   private GDASDataPanel textData;
   /** GDAS log panel */
   private GDASLogPanel textLog;
   /** Main menu bar */
   private JMenuBar menuBar;
   /** Main file menu */
   private JMenu fileMenu;
   /** Settings menu */
   private JMenu settingsMenu;
   /** Select logger menu */
   private JMenu loggerMenu;
   /** Absolute observation menu */
   private JMenu absoluteMenu;
   /** Baseline observations menu */
   private JMenu baselineMenu;
   /** Help menu */
   private JMenu helpMenu;
   /** Main file open menu item */
   private JMenuItem menuOpenItem;
   /** Main file update menu item */
   private JMenuItem menuUpdateItem;
   /** Main file reload menu item */
   private JMenuItem menuReloadItem;
   /** Main file print menu item */
   private JMenuItem menuPrintPlotItem;
   /** Main file import INDIGO data menu item */
   private JMenuItem menuImportItem;
   /** Main file convert data menu item */
   private JMenuItem menuConvertItem;
   /** Main file save menu item */
   private JMenuItem menuSaveItem;
   /** Main file exit menu item */
   private JMenuItem menuExitItem;
   /** Settings options menu item */
   private JMenuItem menuOptionsItem;
   /** Settings file format menu item */
   private JMenuItem menuFormatItem;
   /** Settings plot format menu item */
   private JMenuItem menuPlotItem;
   /** Settings logger/observatory menu item */
   private JMenuItem menuLoggerItem;
   /** Settings download configuration menu item */
   private JMenuItem menuDownloadConfigItem;
   /** Absolute observation new menu item */
   private JMenuItem menuNewAbsoluteItem;
   /** Absolute observation edit menu item */
   private JMenuItem menuEditAbsoluteItem;
   /** Absolute observation open menu item */
   private JMenuItem menuOpenAbsoluteItem;
   /** Absolute observation send menu item */
   private JMenuItem menuSendAbsoluteItem;
   /** Absolute observation bulk process menu item */
   private JMenuItem menuBulkAbsoluteItem;
   /** Baseline observation view menu item */
   private JMenuItem menuViewBaselineItem;
   /** Help on GDAS menu item */
   private JMenuItem menuHelpItem;
   /** About menu item */
   private JMenuItem menuAboutItem;
   /** Logger menu items */
   private Vector<JRadioButtonMenuItem> loggerMenuItems;
   /** GDASData object */
   private GDASData gdasData;
   /** Object controlling GDAS updating */
   private GDASUpdate gdasUpdate;
   /** File to hold GDAS data */
   private File GDASInput;
   /** GDAS settings */
   private GDASSettings settings;
   /** GDAS reload window */
   private GDASReloadWindow reloadWindow;
   /** GDAS import data window */
   private ImportINDIGODataDialog importData;
   /** Absolute observation */
   private AbsoluteObservation absOb;
   /** Update mode state */
   private boolean updateMode = false;
   /** Reload mode state */
   private boolean reloadMode = false;
   /** Logger select button group */
   private ButtonGroup loggerSelect;
   /** Index into loggers for new logger chosen */
   private int index;
   /** Multifunction navigation panel */
   private MediaNavigator mediaNav;
   /** The default cursor */
   private Cursor defaultCursor;
   /** Switch to enable baseline plotting */
   private static final boolean baselinePlotting = true;

   private JFileChooser fc;
   /** GDASViewMainWindow constructor
    *
    * @param titleStr GDASView title string
    */
   public GDASViewMainWindow(String titleStr)
   {
      // Set the window title
      setTitle(titleStr + " - No Data");

      // Get the default cursor
      defaultCursor=getCursor();

      // Get the content pane
      Container contentPane=getContentPane();

      // Set BorderLayout for the frame content pane
      contentPane.setLayout(new BorderLayout());

      // Set locale to use international formats (dates)
      Locale defaultLocale = new Locale("en", "GB");
      // This changes the default locale for the whole JVM, so date formatting elsewhere follows
      // it.
      Locale.setDefault(defaultLocale);

      // Set look and feel to that of the windowing system
      try
      {
         // The look and feel is set before any component is built so that all of them pick it up.
         // On failure the error is only printed, and the default look and feel stays.
         UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
      }
      catch(Exception exc)
      {
         System.err.println("Error loading L&F: " + exc);
      }

      // Declare that we want notification of window events
      this.addWindowListener(this);

      // Create GDAS settings from file if it exists
      settings = new GDASSettings();
      // Settings are loaded before setBounds() because the window position and size come from
      // them.
      settings.load();

      // Set the GDAS window position
      setBounds(settings.getWindowX(), settings.getWindowY(), settings.getWindowWidth(),settings.getWindowHeight());

      // Create new absolute observation
      absOb=new AbsoluteObservation(settings);

      // Create GDAS menu bar
      menuBar=new JMenuBar();
      this.setJMenuBar(menuBar);

      // Add the file menu and menu items
      fileMenu = new JMenu("File");
      fileMenu.setMnemonic(KeyEvent.VK_F);
      menuBar.add(fileMenu);

      menuOpenItem = new JMenuItem("Open Data File...", KeyEvent.VK_O);
      menuOpenItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, ActionEvent.CTRL_MASK));
      fileMenu.add(menuOpenItem);
      menuOpenItem.addActionListener(this);

      menuSaveItem = new JMenuItem("Save Data File...", KeyEvent.VK_S);
      menuSaveItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK));
      fileMenu.add(menuSaveItem);
      menuSaveItem.addActionListener(this);

      menuConvertItem = new JMenuItem("Convert Data...", KeyEvent.VK_C);
      menuConvertItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionEvent.CTRL_MASK));
      fileMenu.add(menuConvertItem);
      menuConvertItem.addActionListener(this);

      menuImportItem = new JMenuItem("Import INDIGO Data...", KeyEvent.VK_I);
      menuImportItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I, ActionEvent.CTRL_MASK));
      fileMenu.add(menuImportItem);
      menuImportItem.addActionListener(this);

      menuPrintPlotItem = new JMenuItem("Print Plot...", KeyEvent.VK_P);
      menuPrintPlotItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, ActionEvent.CTRL_MASK));
      fileMenu.add(menuPrintPlotItem);
      menuPrintPlotItem.addActionListener(this);

      menuReloadItem = new JMenuItem("Reload Data...");
      fileMenu.add(menuReloadItem);
      menuReloadItem.addActionListener(this);

      menuUpdateItem = new JMenuItem("Toggle Update Mode", KeyEvent.VK_U);
      menuUpdateItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_U, ActionEvent.CTRL_MASK));
      fileMenu.add(menuUpdateItem);
      menuUpdateItem.addActionListener(this);

      menuExitItem = new JMenuItem("Exit", KeyEvent.VK_X);
      menuExitItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, ActionEvent.ALT_MASK));
      fileMenu.add(menuExitItem);
      menuExitItem.addActionListener(this);

      // Add the settings menu and menu items
      settingsMenu = new JMenu("Settings");
      settingsMenu.setMnemonic(KeyEvent.VK_S);
      menuBar.add(settingsMenu);

      menuFormatItem = new JMenuItem("Data Display Format", KeyEvent.VK_F);
      settingsMenu.add(menuFormatItem);
      menuFormatItem.addActionListener(this);

      menuPlotItem = new JMenuItem("Plot Settings", KeyEvent.VK_P);
      settingsMenu.add(menuPlotItem);
      menuPlotItem.addActionListener(this);

      menuLoggerItem = new JMenuItem("Loggers & Observatories", KeyEvent.VK_L);
      settingsMenu.add(menuLoggerItem);
      menuLoggerItem.addActionListener(this);

      menuOptionsItem = new JMenuItem("Options");
      settingsMenu.add(menuOptionsItem);
      menuOptionsItem.addActionListener(this);

      menuDownloadConfigItem = new JMenuItem("Download GDASView Configuration...", KeyEvent.VK_D);
      settingsMenu.add(menuDownloadConfigItem);
      menuDownloadConfigItem.addActionListener(this);

      // Build the logger menu items
      loggerMenu=new JMenu("Select logger");
      loggerMenu.setMnemonic(KeyEvent.VK_L);
      menuBar.add(loggerMenu);

      // Populate the logger menu with the logger items
      buildLoggerMenu();

      absoluteMenu = new JMenu("Absolute");
      absoluteMenu.setMnemonic(KeyEvent.VK_A);
      menuBar.add(absoluteMenu);

      menuNewAbsoluteItem = new JMenuItem("New", KeyEvent.VK_N);
      menuNewAbsoluteItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, ActionEvent.CTRL_MASK));
      absoluteMenu.add(menuNewAbsoluteItem);
      menuNewAbsoluteItem.addActionListener(this);

      menuEditAbsoluteItem = new JMenuItem("Edit", KeyEvent.VK_E);
      menuEditAbsoluteItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, ActionEvent.CTRL_MASK));
      absoluteMenu.add(menuEditAbsoluteItem);
      menuEditAbsoluteItem.addActionListener(this);

      menuOpenAbsoluteItem = new JMenuItem("Open...", KeyEvent.VK_O);
      menuOpenAbsoluteItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, ActionEvent.ALT_MASK));
      absoluteMenu.add(menuOpenAbsoluteItem);
      menuOpenAbsoluteItem.addActionListener(this);

      menuSendAbsoluteItem = new JMenuItem("Send...", KeyEvent.VK_D);
      menuSendAbsoluteItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, ActionEvent.CTRL_MASK));
      absoluteMenu.add(menuSendAbsoluteItem);
      menuSendAbsoluteItem.addActionListener(this);

      menuBulkAbsoluteItem = new JMenuItem("Bulk Process...");
      absoluteMenu.add(menuBulkAbsoluteItem);
      menuBulkAbsoluteItem.addActionListener(this);

      // Build of baseline menu
      baselineMenu = new JMenu("Baselines");
      baselineMenu.setMnemonic(KeyEvent.VK_B);
      menuBar.add(baselineMenu);

      // Add these options whether baseline plotting is enabled or not
      menuViewBaselineItem = new JMenuItem("View...");
      menuViewBaselineItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, ActionEvent.CTRL_MASK));
      baselineMenu.add(menuViewBaselineItem);
      menuViewBaselineItem.addActionListener(this);

      // Add the help menu and menu items
      helpMenu = new JMenu("Help");
      helpMenu.setMnemonic(KeyEvent.VK_H);
      menuBar.add(helpMenu);

      menuHelpItem = new JMenuItem("Help", KeyEvent.VK_H);
      menuHelpItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
      helpMenu.add(menuHelpItem);
      menuHelpItem.addActionListener(this);

      menuAboutItem = new JMenuItem("About", KeyEvent.VK_A);
      helpMenu.add(menuAboutItem);
      menuAboutItem.addActionListener(this);

      // Create the panel to hold the title pane and the data navigation
      JPanel titlePanel = new JPanel();
      titlePanel.setLayout(new BorderLayout());
      titlePanel.setOpaque(false);
      contentPane.add(titlePanel, BorderLayout.NORTH);

      // Create title pane and deactivate the editing and traversal policy
      titlePane = new JTextArea(1, 70);
      titlePane.setEditable(false);
      titlePane.setFocusable(false);
      titlePane.setOpaque(false);
      // In the centre the pane takes only the width the navigation buttons leave, so its 70
      // columns cannot lie over them and take their clicks in a narrow window
      titlePanel.add(titlePane, BorderLayout.CENTER);

      // Create the data navigation panel and add it to the title panel
      mediaNav=new MediaNavigator("day","month",1,1);
      mediaNav.getForwardButton().addActionListener(this);
      mediaNav.getJmpForwardButton().addActionListener(this);

      mediaNav.getBackButton().addActionListener(this);
      mediaNav.getJmpBackButton().addActionListener(this);

      titlePanel.add(mediaNav, BorderLayout.EAST);

      // Create components (i.e. data and log panels) to be added to the tabbed
      // pane
      dataPane = new JTabbedPane(JTabbedPane.BOTTOM);
      dataPane.addChangeListener(this);

      plotPanel = new GDASPlotPanel();
      textData = new GDASDataPanel();
      textLog = new GDASLogPanel();
      // The hourly means panel is given the log panel, so textLog must be created first.
      hmplotPanel = new GDASHmPlotPanel(textLog);

      // Add the plot panel as the first component
      dataPane.add("Plot", plotPanel);

      // Add the text data screen as the second component
      dataPane.add("Data", textData);

      // Add the hourly means plot panel as the third component
      dataPane.add("Hourly Means", hmplotPanel);

      // Add the log panel as the fourth component
      dataPane.add("Update Log", textLog);

      // Update the title bar
      updateTitleBar();

      // Add the Tabbed pane to the content panel
      contentPane.add(dataPane, BorderLayout.CENTER);

      // Load the logger file
      GDASLogger logger=settings.gdasLoggers.getLogger();
      File dataFile = new File(logger.getFileString());

      // A read failure here is not reported. The window then starts with a "No Data" title.
      openDataFile(dataFile);

      // Show the window
      setVisible(true);
      // Closing from the title bar goes through windowClosing(), which saves settings, before this
      // close operation exits the JVM.
      setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
   }

   /**
    * function selectDataFile() displays the GDASView data file open window.
    * Validation, if required, can be performed when called
    */
   private void selectDataFile()
   {
      /* Get the last data file opened from GDASView */
      File lastFile = new File(settings.gdasLoggers.getLogger().getFileString());

      // A stored path with no directory part falls back to the logger's raw data directory.
      if (lastFile.getParent() != null)
      {
         fc = new JFileChooser(lastFile);
      }
      else
      {
         fc = new JFileChooser(settings.gdasLoggers.getLogger().getRawDirectoryString());
      }
      // The chooser is created after the look and feel was set, so its UI is refreshed to match.
      SwingUtilities.updateComponentTreeUI(fc);

      /* Add file filters */
      for (int i = 0; i < settings.fileFormats; i++)
      {
            // Only formats with a non-empty extension get a filter. The format index i is passed
            // with it.
            if (settings.fileExtension[i].length()>0)
               fc.addChoosableFileFilter(new GDASFileFilter(settings.fileExtension[i], settings.fileFormat[i], i));
      }

      /* Set the initial file filter */
      fc.setFileFilter(fc.getChoosableFileFilters()[0]);

      int returnVal = fc.showOpenDialog(this);

      if (returnVal == JFileChooser.APPROVE_OPTION)
      {
         /* openDataFile returns false if the file could not be read,
          * in which case the user is shown an error message
          */

         if (!openDataFile(fc.getSelectedFile()))
         {
            JOptionPane.showMessageDialog(this, "Unable to read file " + fc.getSelectedFile().getPath(), "Error", JOptionPane.ERROR_MESSAGE);
         }
      }
   }

   /** Function openDataFile() reads data from the specified file and updates
    * the graphical representation and setting files
    *
    * @param inputFile GDAS input file
    * @param day day to read from the file
    * @return boolean value whether the selected file could be opened correctly or not
    */
   private boolean openDataFile(File inputFile, int day)
   {
      // Set current input file
      GDASInput = inputFile;

      // Set the active logger to that of the input format
      int loggerIndex=gdasData.getLoggerIndex(GDASInput, settings);
      GDASLogger logger;

      // A file whose format matches no configured logger is shown under a temporary "unknown"
      // logger.
      if (loggerIndex >= 0)
      {
         logger=settings.gdasLoggers.getLogger(loggerIndex);
      }
      else
      {
         // Unknown format
         logger=new GDASLogger("unknown");
      }

      // Set the active observatory to that of the input file
      int obsIndex=logger.getObservatory();
      GDASObservatory observatory=settings.gdasObservatories.getObservatory(obsIndex);

      // Check to see whether the format of the file contains year information and if so read it
      int format = gdasData.getFileFormat(GDASInput, settings);
      // A negative year means the file name holds no year.
      int year = gdasData.getYearFromFilename(GDASInput, format);

      // If the file name holds no year, use the year stored in the settings
      if (year < 0)
         year = settings.getYear();

      // Create GDAS data; the data shown until now is kept in case the file cannot be read
      GDASData shownData = gdasData;
      gdasData = new GDASData(logger, observatory, year);
      // Dated from the file name, as Import does, for INDIGO lines that carry no date
      int month = gdasData.getMonthFromFilename(GDASInput, format);
      if (month > 0)
         gdasData.setDate(gdasData.getDayFromFilename(GDASInput, format), month, year);

      // Add this Observable to the views to update data changes
      gdasData.addObserver(plotPanel);
      gdasData.addObserver(textData);

      // Read data from file
      boolean status = gdasData.readData(GDASInput, format, day);
      if (status == false)
      {
         // This title must keep containing "No Data", because loadMediaNavDayFile() tests the
         // title text to decide whether navigation is allowed. On this path the logger file
         // string, active logger, year and data directory in settings are all left unchanged. The
         // views still hold the previously loaded data, so that data stays the one saved and
         // edited; with none loaded (start, logger change) the empty data stays.
         if (shownData != null)
            gdasData = shownData;
         this.setTitle("GDASView - No Data");
         updateTitleBar();
         return false;
      }

      // Update the data file in the GDAS logger
      logger.setFileString(GDASInput.getPath());

      // Update active file format
      settings.dataDisplayFormat=format;

      // Update views
      textData.update(gdasData, settings);
      plotPanel.update(gdasData, settings);

      // Update active logger and observatory
      settings.gdasLoggers.setActive(loggerIndex);
      settings.gdasObservatories.setActive(obsIndex);

      // Update the year
      settings.setYear(gdasData.getYear());
      // On success the file path, display format, active logger and observatory, year and data
      // directory are all written back to settings.
      settings.setDataDir(GDASInput.getParent());

      // Update the window title to show the file being displayed
      this.setTitle("GDASView " + GDASInput.getName());

      // Update the window title bar
      updateTitleBar();

      // Update the Hourly Means view
      hmplotPanel.update(settings);

      return true;
   }

   /**
    * Overloaded function openDataFile(), reads from day 1
    * @param inputFile GDAS input file
    * @return boolean value whether the selected file could be opened correctly or not
    */
   private boolean openDataFile(File inputFile)
   {
      return openDataFile(inputFile, 1);
   }

   /**
    * Function saveDataFile() writes the data to a file using the write function
    * of the gdasData object
    */
   private void saveDataFile()
   {
      try
      {
         /* Get the last data file opened from GDASView */
         File lastFile = new File(settings.gdasLoggers.getLogger().getFileString());

         if (lastFile.getParent() != null)
         {
            fc = new JFileChooser(lastFile);
         }
         else
         {
            fc = new JFileChooser(settings.gdasLoggers.getLogger().getRawDirectoryString());
         }

         SwingUtilities.updateComponentTreeUI(fc);

         // The output format comes from the SaveAsPanel accessory, so the chooser's all-files
         // filter is turned off.
         fc.setAcceptAllFileFilterUsed(false);
         fc.setAccessory(new SaveAsPanel(fc, gdasData, settings));

         int returnVal = fc.showSaveDialog(this);
         if (returnVal == JFileChooser.APPROVE_OPTION)
         {
            boolean status = true;
            File GDASOutput = fc.getSelectedFile();
            int format = ((SaveAsPanel) fc.getAccessory()).getSelectedFormat();
            String filename = GDASOutput.getName();

            // Check the file extension matches the export format
            if ((format != GDASSettings.FVIEW_ASC_FORMAT_2) && (format != GDASSettings.IMFV1_22_FORMAT))
            {
               if (!(filename.substring(filename.length() - 3).equals(settings.fileExtension[format])))
               {
                  filename = filename + "." + settings.fileExtension[format];
                  GDASOutput = new File(fc.getCurrentDirectory(), filename);
               }
            }

            // Check whether the file already exists and if so, ask for whether it can be overwritten
            if (GDASOutput.exists())
            {
               int n = JOptionPane.showConfirmDialog(this, "File " + GDASOutput.getPath()
                     + " exists.\nOverwrite?", "Warning", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

               if (n == JOptionPane.YES_OPTION)
               {
                  status = true;
               }
               else
               {
                  // If the user declines to overwrite, the write is skipped.
                  status = false;
               }
            }

             if (status)
            {
               status = gdasData.writeData(GDASOutput, format);
               // The hourly means view is refreshed from settings after each write attempt.
               hmplotPanel.update(settings);
            }

             if (status)
            {
               /* Record the save path */
               settings.setSaveDir(GDASOutput.getParent());
               settings.gdasLoggers.getLogger().setFileString(GDASOutput.getPath());

               this.setTitle("GDASView " + GDASOutput.getName());
            }
            else
            {
               JOptionPane.showMessageDialog(this, "Error writing data file, " + GDASOutput.getName(), "Error", JOptionPane.ERROR_MESSAGE);
            }
         }
      }
      catch (Exception err)
      {
         /* Saving fails when there is no data loaded */
         JOptionPane.showMessageDialog(this, "No data to record", "Error", JOptionPane.ERROR_MESSAGE);
      }
   }

   /** Function updateTitleBar() displays the mode GDASView is in */
   public void updateTitleBar()
   {
      // Update and reload modes disable every menu item except the update toggle, and hide
      // navigation. In update mode the toggle stays enabled so the mode can be switched off. Plot
      // settings, Help and About are never disabled. Reload mode shows the same "Update Mode ON"
      // text.
      if ((updateMode) || (reloadMode))
      {
         menuOpenItem.setEnabled(false);
         menuSaveItem.setEnabled(false);
         menuConvertItem.setEnabled(false);
         menuImportItem.setEnabled(false);
         menuReloadItem.setEnabled(false);
         menuPrintPlotItem.setEnabled(false);
         menuExitItem.setEnabled(false);
         menuOptionsItem.setEnabled(false);
         menuFormatItem.setEnabled(false);
         menuLoggerItem.setEnabled(false);
         menuDownloadConfigItem.setEnabled(false);
         menuNewAbsoluteItem.setEnabled(false);
         menuEditAbsoluteItem.setEnabled(false);
         menuOpenAbsoluteItem.setEnabled(false);
         menuSendAbsoluteItem.setEnabled(false);
         menuBulkAbsoluteItem.setEnabled(false);
         menuViewBaselineItem.setEnabled(false);
         mediaNav.setVisible(false);
         titlePane.setText("Update Mode ON     Default Logger " + settings.gdasLoggers.getLogger().getLoggerName());
      }
      else
      {
         menuOpenItem.setEnabled(true);
         menuSaveItem.setEnabled(true);
         menuConvertItem.setEnabled(true);
         menuImportItem.setEnabled(true);
         menuUpdateItem.setEnabled(true);
         menuReloadItem.setEnabled(true);
         menuPrintPlotItem.setEnabled(true);
         menuExitItem.setEnabled(true);
         menuOptionsItem.setEnabled(true);
         menuFormatItem.setEnabled(true);
         menuLoggerItem.setEnabled(true);
         menuDownloadConfigItem.setEnabled(true);
         menuNewAbsoluteItem.setEnabled(true);
         menuEditAbsoluteItem.setEnabled(true);
         menuOpenAbsoluteItem.setEnabled(true);
         menuSendAbsoluteItem.setEnabled(true);
         menuBulkAbsoluteItem.setEnabled(true);
         menuViewBaselineItem.setEnabled(true);
         mediaNav.setVisible(true);
         titlePane.setText("Update Mode OFF    Default Logger " + settings.gdasLoggers.getLogger().getLoggerName());
      }

      if (reloadMode)
      {
         menuUpdateItem.setEnabled(false);
      }

      // The logger menu is rebuilt on every call so its selection follows the active logger.
      buildLoggerMenu();
   }

   /** Function terminate_gdasview() performs tidy up actions before terminating
    * GDASView
    */
   private void terminate_gdasview()
   {
      // Write the window position to settings
      settings.setWindowX(getX());
      settings.setWindowY(getY());
      settings.setWindowWidth(getWidth());
      settings.setWindowHeight(getHeight());

      // Write the edited and active settings
      settings.save();

      // Check to see whether absolute has been edited but not saved
      if (absOb.edited)
      {
         int n = JOptionPane.showConfirmDialog(this, "Absolute observation unsaved\nSave now?",
               "Warning", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

         if (n == JOptionPane.YES_OPTION)
         {
            GDASAbsoluteWindow saveOb = new GDASAbsoluteWindow(this,
                  absOb, settings);
            saveOb.SaveObservation();
         }
      }
   }

   /** Function actionPerformed() handles actions initiated by the user
    *
    *@param e Action event
    */
   public void actionPerformed(ActionEvent e)
   {
      Object source = e.getSource();
      String command = e.getActionCommand();

      Cursor hourglassCursor = new Cursor(Cursor.WAIT_CURSOR);
      setCursor(hourglassCursor);

      if (source == menuOpenItem)
      {
         selectDataFile();
      }
      else if (source == menuSaveItem)
         {
         saveDataFile();
      }
      else if (source == menuImportItem)
         {
         // reloadMode locks the menus while the dialog is open. It is cleared only in
         // windowClosed(), which is why the dialog gets this frame as a window listener.
         reloadMode = true;
         updateTitleBar();
         importData = new ImportINDIGODataDialog(this, settings, textLog,
               plotPanel,textData,ImportINDIGODataDialog.IMPORT_INDIGO_MODE);
         importData.addWindowListener(this);

      }
      else if (source == menuConvertItem)
         {
         reloadMode = true;
         updateTitleBar();
         importData = new ImportINDIGODataDialog(this, settings, textLog,
               plotPanel,textData,ImportINDIGODataDialog.CONVERT_FORMAT_MODE);
         importData.addWindowListener(this);
      }
      else if (source == menuReloadItem)
         {
         this.setTitle("GDASView");
         reloadMode = true;
         updateTitleBar();
         reloadWindow = new GDASReloadWindow(this, settings, textLog, plotPanel,
               textData);
         reloadWindow.addWindowListener(this);
      }
      else if (source == menuUpdateItem)
      {
         // The toggle is disabled during the switch and enabled again afterwards. updateTitleBar()
         // then recomputes every menu item's state from the new mode.
         menuUpdateItem.setEnabled(false);
         if (updateMode)
         {
            try
            {
               // Stopping update mode replaces the live data with a full read of the active
               // logger's file. A NullPointerException anywhere in this block is ignored, and
               // update mode is still switched off below.
               gdasUpdate.stopUpdate();
               // Read the data file completely and plot
               GDASLogger logger=settings.gdasLoggers.getLogger();
               GDASObservatory observatory=settings.gdasObservatories.getObservatory();
               gdasData = new GDASData(logger, observatory, settings.getYear());
               GDASInput = new File(logger.getFileString());
               gdasData.readData(GDASInput, GDASData.getFileFormat(GDASInput, settings));
               gdasData.addObserver(plotPanel);
               gdasData.addObserver(textData);
               plotPanel.update(gdasData, settings);
               textData.update(gdasData, settings);
               hmplotPanel.update(settings);
               settings.setDataDir(GDASInput.getParent());
               this.setTitle("GDASView " + GDASInput.getName());
               settings.edited=true;
            }
            catch (NullPointerException npe)
            {
            }

            updateMode = false;
            updateTitleBar();
         }
         else
         {
            updateMode = true;
            updateTitleBar();

            // Create new updater
            gdasUpdate = new GDASUpdate(this, settings, textLog);

            // Set the file format to that of logger format
            settings.dataDisplayFormat=settings.gdasLoggers.getLogger().getRecordFormat();

            // Start updating the plots and text data
            gdasUpdate.setPlotPane(plotPanel, settings);
            gdasUpdate.setTextPane(textData, settings);
         }

         menuUpdateItem.setEnabled(true);
         updateTitleBar();
      }
      else if (source == menuExitItem)
      {
         terminate_gdasview();

         System.exit(0);
      }
      else if (source == menuOptionsItem)
      {
         new GDASOptionsWindow(this, settings);
         updateTitleBar();
         try
         {
            // A failure to set the year is ignored, for example when no data is loaded. The views
            // are still refreshed afterwards.
            gdasData.setYear(settings.getYear());
         }
         catch (Exception exp)
         {
         }

         textData.update(gdasData, settings);
         plotPanel.update(gdasData, settings);
      }
      else if (source == menuFormatItem)
      {
         new GDASFileFormatWindow(this, settings);
         textData.update(gdasData, settings);
         plotPanel.update(gdasData, settings);
      }
      else if (source == menuPlotItem)
      {
         new GDASPlotRangeWindow(this, settings);
         plotPanel.update(gdasData, settings);
         repaint();
      }
      else if (source == menuLoggerItem)
      {
         new GDASLoggerWindow(this, settings);
         try
         {
            gdasData.setLogger(settings.gdasLoggers.getLogger());
            textData.update(gdasData, settings);
            plotPanel.update(gdasData, settings);
            hmplotPanel.update(settings);
         }
         catch (Exception exp)
         {
            System.err.println("Error");
         }
         updateTitleBar();
         settings.edited=true;
      }
      else if (source == menuDownloadConfigItem)
      {
         GDASDownloadConfigDialog downloadConfigDialog = new GDASDownloadConfigDialog(settings.getDownloadConfigAddress());
         downloadConfigDialog.setLocationRelativeTo(this);
         downloadConfigDialog.setVisible(true);

         if(downloadConfigDialog.doUpdate())
         {
            GDASSettings downloadSettings = new GDASSettings();
            if(downloadSettings.downloadConfig(downloadConfigDialog.getConfigUpdateAddress()))
            {
               // Settings are replaced only when the download succeeds. On failure the current
               // settings stay in use.
               settings=downloadSettings;
               updateTitleBar();
            }
            else
               JOptionPane.showMessageDialog(this, "Error updating logger options", "Error", JOptionPane.ERROR_MESSAGE);
         }
      }
      else if (source == menuNewAbsoluteItem)
      {
         if (absOb.edited)
         {
            // Save the current absolute observation first
            int n = JOptionPane.showConfirmDialog(this,
                  "Absolute observation unsaved\nSave now?",
                  "Warning", JOptionPane.YES_NO_OPTION,
                  JOptionPane.WARNING_MESSAGE);

            if (n == JOptionPane.YES_OPTION)
            {
               GDASAbsoluteWindow saveOb = new GDASAbsoluteWindow(this,
                     absOb, settings);
               saveOb.SaveObservation();
            }
         }

         // Create new observation
         absOb = new AbsoluteObservation(settings);
         absOb.setLogger(settings.gdasLoggers.getLogger());

         new GDASAbsoluteWindow(this, absOb, gdasData, settings, false);
         textData.update(gdasData, settings);
         plotPanel.update(gdasData, settings);
         settings.edited=true;
      }
      else if (source == menuEditAbsoluteItem)
      {
         new GDASAbsoluteWindow(this, absOb, gdasData, settings, false);
         textData.update(gdasData, settings);
         plotPanel.update(gdasData, settings);
         settings.edited=true;
      }
      else if (source == menuOpenAbsoluteItem)
      {
         if (absOb.edited)
         {
            // Save the current absolute observation first
            int n = JOptionPane.showConfirmDialog(this,
                  "Absolute observation unsaved\nSave now?",
                  "Warning", JOptionPane.YES_NO_OPTION,
                  JOptionPane.WARNING_MESSAGE);

            if (n == JOptionPane.YES_OPTION)
            {
               GDASAbsoluteWindow saveOb = new GDASAbsoluteWindow(this,
                     absOb, settings);
               saveOb.SaveObservation();
            }
         }

         // Create new observation
         absOb = new AbsoluteObservation(settings);

         // Open a new absolute observation
         new GDASAbsoluteWindow(this, absOb, gdasData, settings, true);
         textData.update(gdasData, settings);
         plotPanel.update(gdasData, settings);
         settings.edited=true;
      }
      else if (source==menuSendAbsoluteItem)
      {
         if (absOb.edited)
         {
            // Save the current absolute observation first
            int n = JOptionPane.showConfirmDialog(this,
                  "Absolute observation unsaved\nSave now?",
                  "Warning", JOptionPane.YES_NO_OPTION,
                  JOptionPane.WARNING_MESSAGE);

            if (n == JOptionPane.YES_OPTION)
            {
               GDASAbsoluteWindow saveOb = new GDASAbsoluteWindow(this,
                     absOb, settings);
               saveOb.SaveObservation();
            }
         }

         // The observation file is taken from the current observation after the optional save.
         new GDASFtpConfigWindow(this, absOb.observationFile, settings);
      }
      else if (source==menuBulkAbsoluteItem)
      {
         new AbsoluteBulkProcessDialog(this, settings);
      }
      else if (source == menuViewBaselineItem)
      {
         GDASBaselineDialog baselineDialog=new GDASBaselineDialog(this, settings);
         baselineDialog.setLocationRelativeTo(this);
      }
      else if (source == menuHelpItem)
      {
         new GDASHelpWindow("/bgs/geophys/DataLogger/Gdas/GdasView/GDASHelp.txt");
      }
      else if (source == menuAboutItem)
      {
         String version = new String(settings.version);

         JOptionPane.showMessageDialog(this, "GDAS View, British "
               + "Geological Survey\n" + version,
               "About GDAS View", JOptionPane.PLAIN_MESSAGE);
      }
      else if (command.startsWith("loggerMenuItems"))
      {
         // A new logger has been selected
         //Get the index of the logger
         String name = command.substring(command.indexOf('_') + 1);
         // The name is everything after the first underscore, so names containing underscores
         // still work. For example, the command "loggerMenuItems_ABC_1" gives the name "ABC_1".
         // run() ignores a negative index. The index reaches run() only through this field.
         index = settings.gdasLoggers.find(name);
         // The logger switch and file load run later on the event thread, as they change the
         // data and the views, so this handler returns and restores the cursor straight away.
         SwingUtilities.invokeLater(this);
      }
      else if (source == menuPrintPlotItem)
      {
         // Printing menu item
         GDASViewPrinter printer = new GDASViewPrinter();
         printer.print(plotPanel.getChartPanel());
      }
      else if (command.startsWith("MN_"))
      {
         // Display the day file
         loadMediaNavDayFile(command);
      }
      else
      {
         JOptionPane.showMessageDialog(this, "Unhandled Event Main Window: "+e.toString(),
            "Warning", JOptionPane.WARNING_MESSAGE);
      }

      // Any handler that sets settings.edited causes the settings to be saved and the logger menu
      // to be rebuilt once, here. This keeps the radio buttons in line with the active logger.
      if (settings.edited)
      {
         settings.save();
         buildLoggerMenu();
      }

      // Set cursor back to default
      setCursor(defaultCursor);
   }

   public void stateChanged(ChangeEvent e)
   {
      try
      {
         // Switching tabs refreshes both plot views. A NullPointerException from either is
         // ignored.
         plotPanel.updateView();
         hmplotPanel.updateView();
      }
      catch (NullPointerException npe)
      {
      }
   }

   public void windowOpened(WindowEvent e)
   {
      Object source = e.getSource();
   }

   public void windowDeactivated(WindowEvent e)
   {
      Object source = e.getSource();
   }

   public void windowActivated(WindowEvent e)
   {
      Object source = e.getSource();
   }

   /** Reloads the active logger's data when the reload or import window closes
    *
    * @param e Window event
    */
   public void windowClosed(WindowEvent e)
   {
      Object source = e.getSource();

      // Only the reload, import and convert dialogs are registered with this listener. Closing any
      // of them ends reload mode and rereads the active logger's whole file into all views,
      // whatever the dialog did. The result of readData is not checked here.
      if ((source == reloadWindow) || (source == importData))
      {
         reloadMode = false;
         updateTitleBar();

         // Read the data file and plot/update
         GDASLogger logger=settings.gdasLoggers.getLogger();
         GDASObservatory observatory=settings.gdasObservatories.getObservatory();
         gdasData = new GDASData(logger, observatory, settings.getYear());
         GDASInput = new File(logger.getFileString());
         gdasData.readData(GDASInput, GDASData.getFileFormat(GDASInput, settings));
         gdasData.addObserver(plotPanel);
         gdasData.addObserver(textData);
         settings.setDataDir(GDASInput.getParent());
         this.setTitle("GDASView " + GDASInput.getName());
         plotPanel.update(gdasData, settings);
         textData.update(gdasData, settings);
         hmplotPanel.update(settings);
         settings.edited=true;
      }
   }

   /** WindowClosing()
    *
    * @param e Window event
    */
   public void windowClosing(WindowEvent e)
   {
      Object source = e.getSource();

      if (source == this)
      {
         // Settings are saved here before the frame closes. Because EXIT_ON_CLOSE is the default
         // close operation, the JVM exits after this listener has run.
         terminate_gdasview();
         dispose();
      }
   }

   public void windowIconified(WindowEvent e)
   {
      Object source = e.getSource();
   }

   public void windowDeiconified(WindowEvent e)
   {
      Object source = e.getSource();
   }

   /** function buildLoggerMenu() rebuilds the logger selection menu
    *
    */
   public void buildLoggerMenu()
   {
      // Remove the existing logger menu and items
      loggerMenu.removeAll();
      // A fresh button group is made on each rebuild so that old items do not stay in the group.
      // The group keeps only one logger selected at a time.
      loggerSelect=new ButtonGroup();
      loggerMenuItems = new Vector<JRadioButtonMenuItem>();

      for (int n = 0; n < settings.gdasLoggers.getNumber(); n++)
      {
         JRadioButtonMenuItem item=new
          JRadioButtonMenuItem(settings.gdasLoggers.getLogger(n).getLoggerName());

         item.addActionListener(this);
         item.addFocusListener(this);
         // actionPerformed() recognises logger items by this command prefix rather than by source,
         // because the items are recreated on each rebuild.
         item.setActionCommand("loggerMenuItems_" + settings.gdasLoggers.getLogger(n).getLoggerName());

         loggerMenuItems.add(item);

         // Add each logger to a button group, so that only one can be selected
         loggerSelect.add(item);

         // Add each logger to the menu
         loggerMenu.add(item);

         // Select the active logger
         if (settings.gdasLoggers.getActive() == n)
         {
            item.setSelected(true);
         }
      }
   }

   public void focusGained(FocusEvent focusEvent)
   {
   }

   public void focusLost(FocusEvent focusEvent)
   {
   }

   /** Function run() switches to the selected logger and loads its data, on the event thread
    *
    */
   public void run()
   {
      // Selecting the logger that is already active does nothing.
      if ((index >= 0) && (settings.gdasLoggers.getActive() != index))
      {
         settings.gdasLoggers.setActive(index);

         // The old data is dropped before openDataFile() builds a new GDASData for the new logger.
         gdasData = null;
         openDataFile(new File(settings.gdasLoggers.getLogger().getFileString()));

         // In update mode the updater is pointed at the panes again instead of the views being
         // redrawn from the file just read.
         if (updateMode)
         {
            // Start updating the plots and text data
           gdasUpdate.setPlotPane(plotPanel, settings);
           gdasUpdate.setTextPane(textData, settings);
         }
         else
         {
           // Update data files
           textData.update(gdasData, settings);
           plotPanel.update(gdasData,settings);
           hmplotPanel.update(settings);
         }
         updateTitleBar();
      }
   }

   /**
    * loadMediaNavDayFile(String command) is called if any of the navigation
    * buttons are pressed. The forward and back buttons move one day, the jump
    * buttons move one month. If no file exists for the new date the user may
    * choose to move to the next available file in that direction.
    *
    * @param command representing what action the user has requested
    */
   private void loadMediaNavDayFile(String command)
   {
      boolean isIncrement = false;
      boolean valid = false;

      // The window title doubles as the "no data loaded" flag. openDataFile() sets a title
      // containing "No Data" when a read fails, and the constructor starts with one. Navigation is
      // refused until a file has loaded. The cursor is reset here because actionPerformed() only
      // restores it after this method returns, and that is kept so both paths agree.
      if (getTitle().contains("No Data"))
      {
         setCursor(defaultCursor);
         return;
      }

      DateTime currentDate = new DateTime();
      DateTime firstFileDate = new DateTime();
      DateTime result = new DateTime();

      int dataType = gdasData.getDataType();

      currentDate.setDate(gdasData.getDate().getDateDay(),
            gdasData.getDate().getDateMonth(),
            gdasData.getDate().getDateYear()
                           );

      GDASLogger logger=settings.gdasLoggers.getLogger();
      String rawDataPath = GDASInput.getParent();

      /* Clear the time of day so that only dates are compared */
      gdasData.getDate().setTime(0);
      currentDate.setTime(0);
      firstFileDate.setTime(0);
      result.setTime(0);

      // Forward and jump forward set isIncrement so that the fallback search looks at later dates.
      // Back and jump back search earlier dates. A day step moves one day and a jump moves one
      // month.
      if (command.contains(MediaNavigator.FORWARD))
      {
         gdasData.getDate().addTime(1, 0, 0, 0, 0, 0);
         isIncrement = true;
      }
      if (command.contains(MediaNavigator.BACK))
      {
         gdasData.getDate().addTime(-1, 0, 0, 0, 0, 0);
         isIncrement = false;
      }
      if (command.contains(MediaNavigator.JMPBACK))
      {
         gdasData.getDate().addTime(0, -1, 0, 0, 0, 0);
         isIncrement = false;
      }
      if (command.contains(MediaNavigator.JMPFORWARD))
      {
         gdasData.getDate().addTime(0, 1, 0, 0, 0, 0);
         isIncrement = true;
      }

      int format = gdasData.getFileFormat(GDASInput.getAbsoluteFile(), settings);
      int year = gdasData.getDate().getDateYear();
      int month = gdasData.getDate().getDateMonth();
      int day = gdasData.getDate().getDateDay();

      String fileName = gdasData.getOutputFileName(format, dataType, year, month, day, logger);
      File inputFile = new File(rawDataPath, fileName);

      if (inputFile.exists())
      {
         // The day is passed so the file is read from the navigated day rather than from day 1.
         // settings.setYear then records the year just navigated to.
         openDataFile(inputFile, day);
         settings.setYear(year);
      }
      else
      {
         int choice = JOptionPane.showConfirmDialog(this, "No data found. Continue to next available block?", "No data...", JOptionPane.YES_NO_OPTION);

         if (choice == JOptionPane.YES_OPTION)
         {
            String extension = GDASFileFilter.getExtension(inputFile);
            File[] fileList = inputFile.getParentFile().listFiles();
            int totalFiles = fileList.length;
            int count = 0;

            // Find the nearest file date in the direction of travel
            while (count < totalFiles)
            {
               String fileExtension = GDASFileFilter.getExtension(fileList[count]);

               // Only files with the same extension as the expected file name are candidates. A
               // file whose name yields -1 for day, month or year is skipped.
               if (fileExtension != null && (fileExtension.compareTo(extension) == 0))
               {
                  day = gdasData.getDayFromFilename(fileList[count], format);
                  month = gdasData.getMonthFromFilename(fileList[count], format);
                  year = gdasData.getYearFromFilename(fileList[count], format);

                  if (day != -1 && month != -1 && year != -1)
                  {
                     firstFileDate.setDate(day, month, year);

                     // This keeps the earliest file date that is later than the target day. For
                     // example, with a target of the 5th and files on the 3rd, 8th and 12th,
                     // moving forward picks the 8th. A later candidate replaces the result only
                     // when it is earlier than the one already held.
                     if (isIncrement && firstFileDate.compare(gdasData.getDate()) == 1)
                     {
                        if (!valid)
                        {
                           result.setDate(day, month, year);
                           valid = true;
                        }

                        if (result.compare(firstFileDate) == 1)
                        {
                           result.setDate(day, month, year);
                           valid = true;
                        }
                     }

                     // This is the mirror of the forward search and keeps the latest file date
                     // earlier than the target. With the same files as above and a target of the
                     // 5th, moving back picks the 3rd.
                     if (!isIncrement && firstFileDate.compare(gdasData.getDate()) == -1)
                     {
                        if (!valid)
                        {
                           result.setDate(day, month, year);
                           valid = true;
                        }

                        if (result.compare(firstFileDate) == -1)
                        {
                           result.setDate(day, month, year);
                           valid = true;
                        }
                     }
                  }
               }
               count++;
            }

            if (valid)
            {
               day = result.getDateDay();
               month = result.getDateMonth();
               year = result.getDateYear();
               // The file name is rebuilt from the chosen date rather than taken from the listed
               // file. The file is opened only if that rebuilt name exists.
               fileName = gdasData.getOutputFileName(format, dataType, year, month, day, logger);
               inputFile = new File(rawDataPath, fileName);

               if (inputFile.exists())
               {
                  openDataFile(inputFile, day);
               }
            }

            if (!valid)
            {
               // When nothing is found, the date is restored to the day still shown, so the next
               // step starts from the displayed data.
               gdasData.setDate(currentDate.getDateDay(), currentDate.getDateMonth(), currentDate.getDateYear());
               JOptionPane.showMessageDialog(this, "No more data blocks.", "No data...", JOptionPane.WARNING_MESSAGE);
            }
         }
         else
         {
            gdasData.setDate(currentDate.getDateDay(), currentDate.getDateMonth(), currentDate.getDateYear());
         }
      }
   }
}
