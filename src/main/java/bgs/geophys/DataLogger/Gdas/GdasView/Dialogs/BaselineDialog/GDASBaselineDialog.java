/*
 * Shows one year's baseline data for a GDAS logger in a Swing window, plotting the baselines and
 * the collimation errors, and lets the user change the polynomial order of each fitted baseline
 * function. It also turns raw variometer data into absolute one-minute files, a yearmean file or
 * an INTERMAGNET baseline file. openBaselineFile resolves the baseline file, logger, observatory
 * and year, wraps them in a BaselineAnalysisData, takes its function file and feeds both plot
 * panels; every later action reads those shared fields. actionPerformed routes menu, button, check
 * box and combo events, and update() receives the plot's selected-function indexes and loads each
 * function's order into the combo boxes. Output runs on a WriteDataHandler thread that walks each
 * day of the year, adds adopted baselines to the raw readings, writes daily files and accumulates
 * annual means.
 */
package bgs.geophys.DataLogger.Gdas.GdasView.Dialogs.BaselineDialog;

import bgs.geophys.DataLogger.Gdas.GdasView.Data.Angle;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.BaselineAnalysisData;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.BaselineFunctionFile;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.DateTime;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASBaselineFile;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASData;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASLogger;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASObservationListFile;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASObservatory;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASSettings;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.HMVWrapper;
import bgs.geophys.DataLogger.Gdas.GdasView.Dialogs.FileToTextDialog;
import bgs.geophys.DataLogger.Gdas.GdasView.Dialogs.GDASHelpWindow;
import bgs.geophys.DataLogger.Gdas.GdasView.Dialogs.MainWindow.GDASLogPanel;
import bgs.geophys.DataLogger.Gdas.GdasView.Dialogs.MainWindow.GDASViewMainWindow;
import bgs.geophys.DataLogger.Gdas.GdasView.FileFormats.IBFV2_00;
import bgs.geophys.DataLogger.Gdas.GdasView.FileFormats.IYFV1_01;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileFilter;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Observable;
import java.util.Observer;
import java.util.SimpleTimeZone;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.ProgressMonitor;
import javax.swing.SwingConstants;

/** 
GDASBaselineDialog.java

<p><b>Description:</b><br>
The main dialog to view baseline data for a GDAS recording station.
This window is made visible by the main GDAS window and contains
the graphical baseline and collimation curves plotted from values read from the 
BaselineFunctionFile and BaselineFile (baseline .value file)
It responds to changes in the visibility of various components and calculates 
absolute values accordingly, writing files.</p>   
 */

@SuppressWarnings("serial")
public class GDASBaselineDialog extends JFrame implements ActionListener,
                                                                WindowListener, Observer
{
    // GDASSettings
    private GDASSettings settings;

    // followinng logger set in constructor and changed by logger menu
    private GDASLogger logger;
    /**
     * Observatory of the current logger, assigned together with logger, baselineFile and year by
     * openBaselineFile(File); WriteDataHandler reads all four when it is built and while it runs.
     */
    private GDASObservatory observatory;
    private GDASBaselineFile baselineFile;
    private BaselineFunctionFile functionFile;
    /**
     * Year parsed from the baseline filename when it is opened; the logger menu reuses it so that
     * switching logger opens the same year for the other logger.
     */
    private int year;
    /**
     * Index into loggListMenuItem of the item shown in bold, or -1 when none has been marked
     * through setLoggerListSelectedIndex.
     */
    private int loggListIndex = -1;
    /**
     * Font of the logger menu item that matched the settings' current logger in the constructor
     * loop; only read there to derive the bold variant.
     */
    private Font font;

    private BaselinePlotPanel	baselinePanel ;
    private CollimationPlotPanel	collimationPanel ;
    private JButton 	updateButton;
    private JButton 	writeAdoptedData;
    private JButton 	abortButton;
    private JButton 	writeIMBaselineFile;
    private JButton 	writeIMYearmeanFile;
    /**
     * One combo per baseline component (H, D, Z, SD). The item index equals the polynomial order,
     * and the enabled state also tells actionPerformed whether a selection change came from the
     * user or from update().
     */
    private JComboBox[] componentLineOrders = new JComboBox[N_BASELINES];
    private GDASLogPanel	outputLogPanel;
    private JMenuItem	openMenuItem;
    private JMenuItem	closeMenuItem;
    private JMenuItem	saveMenuItem;
    private JMenuItem	hideDataPointsItem;
    private JMenuItem	helpItem;
    private JMenuItem	viewFuncFileItem;
    private JMenuItem	viewBaselineFileItem;

    private JCheckBox hCheckBox;
    private JCheckBox dCheckBox;
    private JCheckBox zCheckBox;
    private JCheckBox fCheckBox;
    private JCheckBox tCheckBox;
    private JCheckBox	cCheckBox;

    private JMenuBar menuBar;
    private JMenu		fileMenu;
    private JMenu		loggerMenu;
    private JMenu		optionsMenu;
    private JMenu		helpMenu;

    /**
     * Column headings for the combo boxes, taken from the first N_BASELINES entries of
     * COMPONENT_NAMES.
     */
    private JLabel[]  baselineLabels = new JLabel[N_BASELINES];
  
    private JTabbedPane tabbedPane;
    /**
     * Menu items in the same order as settings.gdasLoggers, so an index into this Vector is also
     * an index into the logger list.
     */
    private Vector loggListMenuItem;

    /**
     * When selected, the baseline panel is told to hide points it treats as invalid;
     * openBaselineFile clears it for each newly opened file.
     */
    private JRadioButtonMenuItem ignoreInvalidItem;

    /**
     * Each combo lists orders 0 to MAX_ORDER, six entries, so a selected index can be stored
     * directly as a function order and an order read back can be used as an index.
     */
    private static final int	MAX_ORDER = 5; // used for polynomial function counter 

    private static final String APP_TITLE = "GDAS BaselineView: ";
    /**
     * The length of this array fixes N_BASELINES, and so the number of labels and combo boxes;
     * COMPONENT_NAMES has six entries but only the first four are used for the labels.
     */
    private static final char[] COMPONENTS = {'H', 'D', 'Z', 'S'};
    private static final String[] COMPONENT_NAMES = {"HORIZONTAL",
	"DECLINATION","VERTICAL","SITE DIFFERENCE","CLOSING ERROR", "TEMP"};
    private static final int	N_BASELINES = COMPONENTS.length; // 4 not 5
    public final static int CLOSING_ERR = 2;
    public final static int TEMPERATURE = 3;
  
    /**
     * These three codes choose what WriteDataHandler produces: daily absolute files, a yearmean
     * file, or an IBFV2.00 baseline file.
     */
    private static final int DATA_TYPE_ONE_MINUTE = 1;
    private static final int DATA_TYPE_YEAR_MEAN = 2;
    private static final int DATA_TYPE_IBFV2_00 = 3;

    private GDASViewMainWindow parent;
    /**
     * Formats progress percentages for the monitor note, e.g. day 183 of 365 gives 50.1369 and
     * shows as "50.1".
     */
    private DecimalFormat onePlaceFormat = new DecimalFormat("0.0");

  /**
   * Public constructor
   */
    public GDASBaselineDialog(GDASViewMainWindow frame, GDASSettings set)
    {
    super();
    
    parent = frame;
    settings = set;
    // The window matches the main window's size and sits 20 pixels right of and below it.
    this.setSize(parent.getWidth(), parent.getHeight());
    this.setLocation(20 + frame.getLocation().x, 20 + frame.getLocation().y);
    this.addWindowListener(this);
    // Closing disposes the window, but windowClosing runs first and offers to save edited files.
    this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    GridLayout mainGrid;
    GridLayout topLeftGrid;
    JPanel		buttonPanel;
    JPanel		checkBoxPanel;
    JPanel		northPanel;
    JPanel		selectPanOptions;

    JPanel mainPanel = (JPanel) getContentPane();
    mainPanel.setLayout(new BorderLayout());
    
    // create menus
    
    // file menu
    menuBar = new JMenuBar();
    this.setJMenuBar(menuBar);
    fileMenu = new JMenu("File");
    fileMenu.setMnemonic('F');
    menuBar.add(fileMenu);

    openMenuItem = new JMenuItem("Open Baseline Files...", 'O');
    openMenuItem.setAccelerator(KeyStroke.getKeyStroke('O', KeyEvent.CTRL_MASK));
    fileMenu.add(openMenuItem);
    openMenuItem.addActionListener(this);

    saveMenuItem = new JMenuItem("Save Baseline Files...", 'S');
    saveMenuItem.setAccelerator(KeyStroke.getKeyStroke('S', KeyEvent.CTRL_MASK));
    fileMenu.add(saveMenuItem);
    saveMenuItem.addActionListener(this);

    viewBaselineFileItem = new JMenuItem("View Baseline File...", 'B');
    viewBaselineFileItem.setAccelerator(KeyStroke.getKeyStroke('B', KeyEvent.CTRL_MASK));
    fileMenu.add(viewBaselineFileItem);
    viewBaselineFileItem.addActionListener(this);

    viewFuncFileItem = new JMenuItem("View Functions File...", 'A');
    viewFuncFileItem.setAccelerator(KeyStroke.getKeyStroke('F', KeyEvent.CTRL_MASK));
    fileMenu.add(viewFuncFileItem);
    viewFuncFileItem.addActionListener(this);

    closeMenuItem = new JMenuItem("Close Baseline view...", 'C');
    closeMenuItem.setAccelerator(KeyStroke.getKeyStroke('C', KeyEvent.CTRL_MASK));
    fileMenu.add(closeMenuItem);
    closeMenuItem.addActionListener(this);

    // logger menu
    loggerMenu = new JMenu("Logger");
    loggerMenu.setToolTipText("Select active logger");
    menuBar.add(loggerMenu);
    loggListMenuItem = new Vector();
    // Builds one menu item per configured logger. Each item's action command is "logger:" plus its
    // name, which getLoggerIndexFromCommand later matches, and the item of the settings' current
    // logger is shown in bold.
    for (int log = 0; log < settings.gdasLoggers.getNumber(); log ++)
    {
        loggListMenuItem.addElement(new
            JMenuItem(settings.gdasLoggers.getLogger(log).getLoggerName()));
        // add action listeners and commands - log menu changer feeds actionPerformed
        ((JMenuItem)loggListMenuItem.get(log)).addActionListener(this);
        ((JMenuItem)loggListMenuItem.get(log)).setActionCommand("logger:" +
            ((JMenuItem)loggListMenuItem.get(log)).getText());
        loggerMenu.add((JMenuItem)loggListMenuItem.get(log));
        if (settings.gdasLoggers.getLogger(log).equals(
            settings.gdasLoggers.getLogger()))
        {
            font = ((JMenuItem) loggListMenuItem.get(log)).getFont();
            ((JMenuItem)loggListMenuItem.get(log)).setFont(
                font.deriveFont(Font.BOLD));
        }

    }
    
    // options menu
    optionsMenu = new JMenu("Options");
    menuBar.add(optionsMenu);
    // options menu items:
    
    ignoreInvalidItem = new JRadioButtonMenuItem("Hide Invalid Points");
    ignoreInvalidItem.setSelected(false);
    ignoreInvalidItem.setMnemonic('I');
    ignoreInvalidItem.addActionListener(this);
    optionsMenu.add(ignoreInvalidItem);
    
    // help menu
    helpMenu = new JMenu("Help");
    helpMenu.setMnemonic('H');
    menuBar.add(helpMenu);
    helpItem = new JMenuItem("Help", 'H');
    helpItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
    helpMenu.add(helpItem);
    helpItem.addActionListener(this);

    //create the top and progress panels
    mainGrid = new GridLayout(2, 4);
    mainGrid.setHgap(5);
    mainGrid.setVgap(5);
    topLeftGrid = new GridLayout(2, 2);
    buttonPanel = new JPanel();
    checkBoxPanel = new JPanel();
    
    northPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    // Two rows of four cells: the loop below fills the first row with the four labels and the next
    // loop fills the second with the four combo boxes, in component order.
    selectPanOptions = new JPanel(new GridLayout(2, 4));
    mainPanel.add(northPanel, BorderLayout.NORTH);

    buttonPanel.setLayout(topLeftGrid);

    // Six check boxes, all starting selected; actionPerformed maps them in this order to chart
    // indexes 0 to 5 (H, D, Z, SD, T, CE).
    hCheckBox = new JCheckBox("H");
    hCheckBox.setSelected(true);
    hCheckBox.addActionListener(this);
    dCheckBox = new JCheckBox("D");
    dCheckBox.setSelected(true);
    dCheckBox.addActionListener(this);
    zCheckBox = new JCheckBox("Z");
    zCheckBox.setSelected(true);
    zCheckBox.addActionListener(this);
    fCheckBox = new JCheckBox("SD");
    fCheckBox.setSelected(true);
    fCheckBox.addActionListener(this);
    tCheckBox = new JCheckBox("T");
    tCheckBox.setSelected(true);
    tCheckBox.addActionListener(this);
    cCheckBox = new JCheckBox("CE");
    cCheckBox.setSelected(true);
    cCheckBox.addActionListener(this);

    checkBoxPanel.add(hCheckBox);
    checkBoxPanel.add(dCheckBox);
    checkBoxPanel.add(zCheckBox);
    checkBoxPanel.add(fCheckBox);
    checkBoxPanel.add(tCheckBox);
    checkBoxPanel.add(cCheckBox);

    writeAdoptedData = new JButton("Write Final Data Files");
    writeAdoptedData.setToolTipText("Write absolute data files \nbased on " +
        "selected baselines");
    writeAdoptedData.addActionListener(this);
    buttonPanel.add(writeAdoptedData);

    updateButton = new JButton("Update Hourly Means");
    updateButton.setToolTipText("Updates hourly means \nfiles for entire year"); 
    updateButton.addActionListener(this);
    buttonPanel.add(updateButton);

    writeIMBaselineFile = new JButton("Write IM Baseline File");
    writeIMBaselineFile.setToolTipText("Writes INTERMAGNET IBFV2.00 " +
        "Baseline file");
    writeIMBaselineFile.addActionListener(this);
    buttonPanel.add(writeIMBaselineFile);
    
    writeIMYearmeanFile = new JButton("Write IM Yearmean File");
    writeIMYearmeanFile.setToolTipText("Writes INTERMAGNET IYFV1.01 " +
        "Yearmean file");
    writeIMYearmeanFile.addActionListener(this);
    buttonPanel.add(writeIMYearmeanFile);

    for (int comp = 0; comp < N_BASELINES; comp ++)
    {
      baselineLabels[comp] = new JLabel(COMPONENT_NAMES[comp], SwingConstants.CENTER);
      selectPanOptions.add(baselineLabels[comp]);
    }
    
    // The combos start disabled; update() enables one only when the plot reports a selected
    // function for that component.
    for (int comp = 0; comp < N_BASELINES; comp ++)
    {
        componentLineOrders[comp] = new JComboBox();
        for(int poly = 0; poly <= MAX_ORDER; poly ++)
                componentLineOrders[comp].addItem("Polynomial order: " + String.valueOf(poly));
      componentLineOrders[comp].setSelectedIndex(0);
      componentLineOrders[comp].setEnabled(false);
      componentLineOrders[comp].addActionListener(this);
      // The component index in the command lets actionPerformed find which combo fired and which
      // component's function to change.
      componentLineOrders[comp].setActionCommand("Component:" + String.valueOf(comp));
      selectPanOptions.add(componentLineOrders[comp]);
    }

    northPanel.add(selectPanOptions);
    northPanel.add(buttonPanel);
    northPanel.add(checkBoxPanel);

    // Both plot panels must exist before the first openBaselineFile call, which passes the
    // analysis data to them; the check boxes, combos and ignoreInvalidItem built above are also
    // reset by that call.
    baselinePanel = new BaselinePlotPanel();
    collimationPanel = new CollimationPlotPanel();
    
    // Opens the baseline file for the settings' current logger, its observatory and the settings'
    // year. On failure the window is disposed before the tabbed pane is built or the window shown.
    if (!openBaselineFile(settings.gdasLoggers.getLogger(), settings.gdasObservatories.getObservatory(
        settings.gdasLoggers.getLogger().getObservatory()), settings.getYear() ))
    {
        dispose();
        return;
    }
    
    // output log panel
    outputLogPanel = new GDASLogPanel();
    tabbedPane = new JTabbedPane(SwingConstants.BOTTOM);
    tabbedPane.add("Baseline", baselinePanel);
    tabbedPane.add("Collimation Errors", collimationPanel);
    tabbedPane.add("Output Log", outputLogPanel);
    mainPanel.add(tabbedPane, BorderLayout.CENTER);
    // Replaces the title set inside openBaselineFile, using the logger chosen there and the year
    // parsed from the baseline filename.
    setTitle(APP_TITLE + logger.getLoggerName() + " " +
             GDASBaselineFile.getYear(baselineFile.getFilename()));
    setVisible(true);
  }

    /**
     * Moves the bold marker in the logger menu: the previously marked item goes back to plain, and
     * a non-negative index is marked bold and remembered. Passing -1 only clears the old marker.
     */
    private void setLoggerListSelectedIndex(int index)
    {
        if (loggListIndex != -1)
        {
            Font font = ((JMenuItem) loggListMenuItem.get(loggListIndex)).getFont();
            ((JMenuItem)loggListMenuItem.get(loggListIndex)).setFont(
                    font.deriveFont(Font.PLAIN));
        }
        if (index != -1) 
        {
            loggListIndex = index;
            Font font =
                    ((JMenuItem)loggListMenuItem.get(loggListIndex)).getFont();
            ((JMenuItem)loggListMenuItem.get(loggListIndex)).setFont(
                    font.deriveFont(Font.BOLD));
        }
    }
 
    /**
     * Linear search of the logger menu items for a matching action command. With two loggers of
     * the same name the first one wins, and -1 comes back when nothing matches.
     */
    private int getLoggerIndexFromCommand(String actionCommand)
    {
        for (int i = 0; i < loggListMenuItem.size(); i++)
        {
            if ( ((JMenuItem)loggListMenuItem.get(i)).getActionCommand().equals(actionCommand))
                    return i;    
        }
        return -1;
    }

  /**
   * ActionListener interface to allow events to be fired off
   */
  public void actionPerformed(ActionEvent e)
  {
    // A wait cursor is shown while the event is handled; every early return below restores the
    // saved cursor before leaving.
    Cursor defaultCursor = this.getCursor();
    Cursor hourglassCursor = new Cursor(Cursor.WAIT_CURSOR);
    this.setCursor(hourglassCursor);

    Object source = e.getSource();
    String command = e.getActionCommand();

    // The check box tests are separate ifs ahead of the main chain; each passes its box's selected
    // state to the chart with the same index, 0 to 5.
    if (source == hCheckBox)
    {
        baselinePanel.setChartIsVisible(0,
                hCheckBox.isSelected());
    }
    if (source == dCheckBox)
    {
        baselinePanel.setChartIsVisible(1,
                dCheckBox.isSelected());
    }
    if (source == zCheckBox)
    {
        baselinePanel.setChartIsVisible(2,
                zCheckBox.isSelected());
    }
    if (source == fCheckBox)
    {
        baselinePanel.setChartIsVisible(3,
                fCheckBox.isSelected());
    }
    if (source == tCheckBox)
    {
        baselinePanel.setChartIsVisible(4,
                tCheckBox.isSelected());
    }
    if (source == cCheckBox)
    {
        baselinePanel.setChartIsVisible(5,
                cCheckBox.isSelected());
    }
    // A logger menu item reopens the baseline file of the chosen logger and its observatory for
    // the year already on show.
    if (command.startsWith("logger:"))
    {
        GDASLogger logg = settings.gdasLoggers.getLogger(getLoggerIndexFromCommand(command));
        GDASObservatory obs = settings.gdasObservatories.getObservatory(logg.getObservatory());
        openBaselineFile(logg, obs, this.year);
    }
    else if (command.startsWith("Component:"))
    {
        // Disabled means update() is setting the index programmatically, so that change is not
        // written back to the function file.
        if (((JComboBox) e.getSource()).isEnabled())
        {
            String name = command.substring(command.indexOf(':') + 1);
            int component = Integer.parseInt(name);
            DateTime click = new DateTime();
            click.setDate(baselinePanel.getMouseClickDate());
            // Finds the function of this component that covers the last clicked date on the
            // baseline plot; when none covers it, the first function (index 0) is changed instead.
            int funcIndex = functionFile.getFunctionIndex(component, click);
            if (funcIndex
                    == -1)
            {
                funcIndex = 0;
            }
            // The combo's selected index is the new polynomial order, 0 to MAX_ORDER.
            functionFile.setFunctionOrder(component, funcIndex, 
                    componentLineOrders[component].getSelectedIndex());
        }
    }
    else if (source == ignoreInvalidItem)
    {
        baselinePanel.setIgnoreInvalid(ignoreInvalidItem.isSelected());
    }
    // open a file from the disk
    else if (source == openMenuItem)
    {
        if (!openBaselineFile(selectFile()))
            JOptionPane.showMessageDialog(this, "Error opening Baselinefile",
                    "Error...", JOptionPane.ERROR_MESSAGE);
    }
    else if (source == viewFuncFileItem)
    {
        if (functionFile != null)
        {
            new FileToTextDialog(functionFile.getFile());
        }
    }
    else if (source == viewBaselineFileItem)
    {
        if (baselineFile != null)
        {
            new FileToTextDialog(baselineFile.getFilename());
        }
    }
    // save edited files
    else if (source == saveMenuItem)
    {
        saveChanges();
    }
    // close menu item
    else if (source == closeMenuItem)
    {
        // Offers to save when either file has edits. YES saves and closes, NO closes without
        // saving, and CANCEL keeps the window open; closing the question box counts as neither YES
        // nor CANCEL and also closes the window.
        if (functionFile.getIsEdited() || baselineFile.getIsEdited())
        {
            int choice = JOptionPane.showConfirmDialog(this,
                    "Do you want to save changes to\nBaseline files?",
                    "Files edited...", JOptionPane.YES_NO_CANCEL_OPTION);
            switch (choice)
            {
                case JOptionPane.YES_OPTION:
                saveChanges();
                break;
                case JOptionPane.CANCEL_OPTION:
                this.setCursor(defaultCursor);
                return;
            }
        }
        this.dispose();
    }
    // update hourly means for the year
    else if (source == updateButton)
    {
        // The logger's record format must be known (not -1) before hourly means can be rebuilt;
        // otherwise the button does nothing.
        int format = logger.getRecordFormat();
        if (format != -1)
        {
            // Hourly means are rebuilt for the whole year on a separate thread, with the button
            // disabled while it runs. A result of 0 from updateHMV shows an error; in every case
            // the plot then reloads hourly-mean data from the raw directory and repaints.
            Thread updateThread = new Thread()
            {
                @Override
                public void run()
                {
                    updateButton.setEnabled(false);
                    if (HMVWrapper.updateHMV(logger, observatory, year,
                            false, outputLogPanel) == 0)
                    {
                        JOptionPane.showMessageDialog(null,
                                "Unable to find data files to create hourly means." +
                                "\nCheck default data directory & format in settings.",
                                "Error", JOptionPane.ERROR_MESSAGE);
                    }
                    updateButton.setEnabled(true);
                    baselinePanel.setHMVdata(new File(logger.getRawDirectoryString()));
                    baselinePanel.repaint();
                }
            };
            updateThread.start();
        }
    }
    // Write final data files: write adopted data 
    else if (source == writeAdoptedData || source == writeIMYearmeanFile ||
             source == writeIMBaselineFile)
    {
        // adjData stays false here, so the handler always reads the raw directory and never the
        // adjusted one.
        int outFormat = -1;
        int inFormat = -1;
        int definitiveDataType = -1;
        boolean status = false;
        boolean adjData = false;
        File rawDataDir = new File(logger.getRawDirectoryString());
        FileFilter fileFilter = new FileFilter()
        {
            public boolean accept(File file) 
            {
                return file.isFile();
            }
        };

        // listFiles returns null when the raw directory path is not a readable directory; that
        // case ends the action silently, while an empty directory is reported.
        File[] files = rawDataDir.listFiles(fileFilter);
        if (files == null)
        {
            this.setCursor(defaultCursor);
            return;
        }
        if (files.length == 0)
        {
            JOptionPane.showConfirmDialog(this,
                    "No raw GDAS data to process\n" + "Check logger settings to set\n" +
                    "GDAS data location", "No GDAS data...", JOptionPane.DEFAULT_OPTION);
            this.setCursor(defaultCursor);
            return;
        }
        
        inFormat = logger.getRecordFormat();

        // Only the final data files ask for an output format; the yearmean and baseline outputs
        // keep outFormat -1. A definitive data type is asked for only when the output format is
        // IAGA-2002 one-minute or IMFV1.22.
        if (source == writeAdoptedData)
        {
            outFormat = getDataFormat("Select OUTPUT data format for files");
            if (outFormat == GDASSettings.IAGA_2002_60S_FORMAT || outFormat == GDASSettings.IMFV1_22_FORMAT)
            {
                definitiveDataType = getDefinitiveDataType(
                        "Select OUTPUT data type for files");
            }
        }

        // no input format, or no output format chosen for final data files
        if (inFormat == -1 || (source == writeAdoptedData && outFormat == -1))
        {
            this.setCursor(defaultCursor);
            return;
        }

        JFileChooser fileChooser = new JFileChooser();

        // For the INTERMAGNET outputs the chooser starts on the baseline file, so the dialog opens
        // near its directory; only a directory can be selected.
        if (source == writeIMYearmeanFile || source == writeIMBaselineFile)
        {
            fileChooser.setSelectedFile(baselineFile.getFilename());
        }

        fileChooser.setDialogTitle("Choose path to store output data:");
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        int retVal = fileChooser.showSaveDialog(this);

        if (retVal == JFileChooser.APPROVE_OPTION)
        {
            // output data dir...
            File outDataDir = fileChooser.getSelectedFile();

            if (source == writeAdoptedData)
            {
                // cancel for equivalent paths
                if ((outDataDir.getPath().compareTo(rawDataDir.getPath()) == 0))
                {
                    // Writing into the raw data directory is refused because the output would sit
                    // beside the input files; the check compares path strings only.
                    JOptionPane.showConfirmDialog(this,
                            "Input data and output data paths are the same\n",
                            "Path conflict...", JOptionPane.DEFAULT_OPTION);
                    this.setCursor(defaultCursor);
                    return;
                }
                
                // write absolute data files
                status = writeAbsoulteDataFiles(inFormat, outFormat,
                        definitiveDataType, rawDataDir, outDataDir, adjData);
            }
            else if (source == writeIMYearmeanFile)
            {
                // The yearmean writer gets outFormat -1 here, since no output format was asked
                // for.
                status = writeIMYearmeanFiles(inFormat, outFormat,
                        rawDataDir, outDataDir, adjData);
            }
            else if (source == writeIMBaselineFile)
            {
                status = writeIMBaselineFiles(inFormat, outFormat,
                        rawDataDir, outDataDir, adjData);
            }

            // status only reports whether the writer thread was started; the thread reports its
            // own outcome through the log panel and message boxes.
            if (!status)
            {
                System.out.println("Error writing adopted data files");
            }
        }
    }
    
    else if (source == helpItem)
    {
        // Opens the help text loaded from the given resource path and titles its window.
        GDASHelpWindow helpWin = new GDASHelpWindow(
                "/bgs/geophys/DataLogger/Gdas/GdasView/Dialogs/BaselineDialog/GDASBaselineHelp.txt");
        helpWin.setTitle("GDAS BaselineView Help:");
    }
    // reset cursor
    this.setCursor(defaultCursor);
  } // actionPerformed

    /** 
    getDataFormat

    <p><b>Description:</b><br>
    Reads data format from dialog.</p>
    
    @param message Message appended on dialog.
    @return int The format.
    */
    private int getDataFormat(String message)
    {
        // Shows the format names from GDASSettings.fileFormat and returns the index of the chosen
        // name. Cancelling gives a null choice, which matches nothing, so -1 comes back.
        int	format = -1;
        int i;
        String[] formats = GDASSettings.fileFormat;
        String choice = (String)JOptionPane.showInputDialog(this,  message,
	                "Select Data Format...", JOptionPane.QUESTION_MESSAGE, null,
					formats, null);
        // compare the format name with list of formats from settings.
	    for (i = 0 ; i < formats.length ; i ++) 
        {
	        if (formats[i].equalsIgnoreCase(choice))
	            format = i;
	    }
    	return format;
    }

    /** 
    getDefinitiveDataType

    <p><b>Description:</b><br>
    Reads data type from dialog.</p>
    
    @param message Message appended on dialog.
    @return int The data type.
    */
    private int getDefinitiveDataType(String message)
    {
        // Returns 3 for "Quasi-definitive" and 4 for "Definitive", or -1 on cancel.
        // WriteDataHandler only tests the value for equality with
        // GDASData.DATA_TYPE_QUASIDEFINITIVE and treats every other value as definitive.
        int	type=-1;
        int i;
        String[]	types;
	
        types = new String[2];
        types[0] = "Quasi-definitive";
        types[1] = "Definitive";
        String choice = (String)JOptionPane.showInputDialog(this,  message,
                "Select Data Type...", JOptionPane.QUESTION_MESSAGE, null, types, null);
        
        for(i = 0; i < types.length; i ++)
        {
                if(types[i].equalsIgnoreCase(choice))
                        type = i + 3;
            }
        
        return type;
    }

    /**
     * Writes an IBFV2.00 baseline file using annual H and F means from the absolute observation
     * list file next to the baseline file. The user is asked for that list file when it is
     * missing, and for an output directory; either dialog being cancelled returns false.
     */
    private boolean writeIBFBaselines()
    {
        // instantiate baselinefile
        IBFV2_00 imBaselinefile = new IBFV2_00();
        JFileChooser fc = new JFileChooser(baselineFile.getFilename());
        String obsCode = GDASBaselineFile.getObservatoryCode(baselineFile.
                getFilename());

        // create absolute observation filename
        String absObsFileName = GDASObservationListFile.getDefaultFileName(obsCode, 
                GDASBaselineFile.getYear(baselineFile.getFilename()));

        // The observation list file name is built from the observatory code and year parsed out of
        // the baseline filename, and is looked for in the baseline file's own directory.
        File absObsFile = new File(baselineFile.getFilename().getParentFile(),
                absObsFileName);

        // check for existence of absolutle obs file
        if (!absObsFile.exists())
        {
            fc = new JFileChooser(baselineFile.getFilename().getParentFile());
            fc.setDialogTitle("Select Absolute Observation List File...");
            int retVal = fc.showSaveDialog(this);

            // cancel outputting baseline file
            if (retVal != JFileChooser.APPROVE_OPTION)
            {
                return false;
            }
            absObsFile = fc.getSelectedFile();
        }
        
        if (absObsFile.exists())
        {
            // The annual H and F means are truncated to whole numbers by the int casts before they
            // are handed to the IBFV2.00 writer.
            GDASObservationListFile absObsfile = new GDASObservationListFile(absObsFile);

            // get hZero
            int hAM = (int) absObsfile.getAnnualMeanFromObs(GDASObservationListFile.H);

            // get fZero
            int fAM = (int) absObsfile.getAnnualMeanFromObs(GDASObservationListFile.F);

            int year = GDASBaselineFile.getYear(baselineFile.getFilename());
            fc.setSelectedFile(new File(baselineFile.getFilename(),
                    IBFV2_00.getOutputFileName(obsCode, year)));

            fc.setDialogTitle("Directory to write IBFV2.00 Baseline file...");

            int retval = fc.showSaveDialog(this);

            // cancel outputting baseline file
            if (retval != JFileChooser.APPROVE_OPTION)
            {
                return false;
            }

            // The output directory is the chooser's current directory, not the selected file, so
            // the writer derives its own file name.
            File savePath = fc.getCurrentDirectory();
            imBaselinefile.setOutputDirectory(savePath);

            // write inermagnet baseline file
            imBaselinefile.writeFile(baselineFile, functionFile, "HDZF", hAM,
                    fAM, logger, settings);
        }
        // The log lines and success box follow whether or not the list file existed and the writer
        // ran.
        outputLogPanel.write("IBFV2.00 INTERMAGNET Baseline file written to " +
                "file system:");
        outputLogPanel.write("File: " + imBaselinefile.getThisFileName());
        outputLogPanel.write("Path: " + imBaselinefile.getThisDir());

        JOptionPane.showConfirmDialog(this, "IBFV2.00 Baseline file " +
                "successfully written", "File written...", JOptionPane.DEFAULT_OPTION);

        return true;
    }

    /** 
    openBaselineFile

    <p><b>Description:</b><br>
    Open the relevant baseline file.
    Open the accompanying Function file
    Draw chart on HD display<p>
    <p>Example: <br>
    Opens baseline file opens function file and draws data
    
    @param baseFile File to open
    @return boolean Returns true on success, false otherwise.
    */
    private boolean openBaselineFile(File baseFile)
    {
        // The opened file only replaces the shared state once every check below has passed; any
        // early false leaves the previous file, logger and plots as they were.
        GDASBaselineFile GDASblf;
        if ( baseFile != null && baseFile.exists() )
        {
            GDASblf = new GDASBaselineFile(baseFile);
        }
        else
        {
            return false;
        }

        // an empty baseline file cannot be shown
        int n_points = GDASblf.getNEntries();
        // A baseline file with no entries cannot be plotted, so it is rejected.
        if (n_points == 0 )
            return false;

        // Looks up the logger that owns this baseline file from its filename; its observatory
        // index is needed to set observatory further down.
        int logIndex = settings.getLoggerIndex(GDASblf.getFilename());
        int obsIndex = -1;
        if (logIndex != -1)
        {
            obsIndex = settings.gdasLoggers.getLogger(logIndex).getObservatory();
        }

        // When no logger claims the file, the user picks one from all configured loggers. The pick
        // is accepted only if that logger's observatory code equals, ignoring case, the code
        // embedded in the baseline filename.
        if (logIndex == -1)
        {
            // logger not found associated with filename - choose logger
            String loggList[] = new String[settings.gdasLoggers.getNumber()] ;
            for (int logg = 0; logg < settings.gdasLoggers.getNumber(); logg ++)
            {
                loggList[logg] = settings.gdasLoggers.getLogger(logg).getLoggerName();
            }
            // with no logger configured there is nothing to choose
            if (loggList.length == 0)
            {
                return false;
            }
            
            // The first logger is preselected, which is why an empty logger list is rejected just
            // before this.
            String choice = (String)JOptionPane.showInputDialog(
                    this, "Select logger to associate with baseline file",
                    "Choose GDAS logger...", JOptionPane.QUESTION_MESSAGE,
                    null, loggList, loggList[0]);

            if (choice == null)
            {
                return false;
            }
            
            // The index is looked up by the chosen name, so with duplicate logger names it
            // resolves through find.
            logIndex = settings.gdasLoggers.find(choice);
            obsIndex = settings.gdasLoggers.getLogger(logIndex).getObservatory();
            
            // check observatory of logger string is same as obsy string embedede in baseline filename
            GDASObservatory obs = settings.gdasObservatories.getObservatory(obsIndex);
            String fileObsCode = GDASBaselineFile.getObservatoryCode(GDASblf.getFilename());
            String loggObsCode = obs.getCode();
            
            if (!loggObsCode.equalsIgnoreCase(fileObsCode))
            {
                JOptionPane.showMessageDialog(this,
                        "Logger observatory does not match\n" +
                        "baseline file observatory.",
                        "Error loading baseline file...",
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        
        // From here the shared state moves to the new file: the menu marker, logger, observatory
        // and year all follow it, and the title is rewritten.
        baselineFile = GDASblf;
        setLoggerListSelectedIndex(logIndex);
        logger = settings.gdasLoggers.getLogger(logIndex);
        observatory = settings.gdasObservatories.getObservatory(obsIndex);
        File rawDataDir = new File(logger.getRawDirectoryString());
        year = GDASBaselineFile.getYear(baselineFile.getFilename());
	    setTitle("Baseline Data Viewer " + settings.gdasLoggers.getLogger(logIndex).getLoggerName() + " " +
                 GDASBaselineFile.getYear(baselineFile.getFilename()));

        if (baseFile != null && rawDataDir != null)
	    {
            // reset componentlineOptions
            hCheckBox.setSelected(true);
            // setSelected changes each box without firing an ActionEvent, so these resets do not
            // pass through actionPerformed or its chart visibility calls.
            dCheckBox.setSelected(true);
            zCheckBox.setSelected(true);
 	        fCheckBox.setSelected(true);
	        tCheckBox.setSelected(true);
            cCheckBox.setSelected(true);
            // Order selectors are disabled until the new plot reports a selected function through
            // update().
            for (int i = 0 ; i < componentLineOrders.length ; i ++)
            {
                componentLineOrders[i].setEnabled(false);
            }
            ignoreInvalidItem.setSelected(false);
            // create analysis data wrapper class
            BaselineAnalysisData data = new BaselineAnalysisData(baselineFile, logger, rawDataDir);

            // update function file from new analysis wrapper
            functionFile = data.functionFile;

            // update chart panels with new analysis wrapper
            baselinePanel.update(data, settings);
            // Both plot panels receive the same analysis data, so the collimation view always
            // matches the baseline view for the opened file.
            collimationPanel.update(data, settings);
            
            // make dialog observe selected line function indexes
            baselinePanel.getSelectionData().addObserver(this);
            // The dialog observes the plot's selection data so that update() receives the selected
            // function indexes for each component.
            this.repaint();
	    }
	    return true;
    }

    /** 
    openBaselineFile

    <p><b>Description:</b><br>
    opens the baseline file for the given logger, observatory and year<p>.
    
    @param logger the logger the baseline file belongs to
    @param observatory the observatory being monitored
    @param year The relevant year.
    @return boolean Returns true on success, false otherwise.
    */
  private boolean openBaselineFile(GDASLogger logger, GDASObservatory observatory, int year)
  {
        // Looks for the baseline file in three places in turn: the logger's baseline directory,
        // the default baseline path for the logger and year, and a path built from the logger's
        // GDAS number. If all fail the user may pick a file by hand.
        String bfileName = GDASBaselineFile.getBaselineFilename(observatory.getCode(), year);
        
        // create file object: 
        File baselineFile = new File(logger.getBaselineFileDir(), bfileName);
        // check baseline for year not found in given directory - create path in default data directory
        if (!baselineFile.exists())
        {
            baselineFile = new File(GDASSettings.getDefaultBaselinePath(logger.getLoggerName(), year),
                    bfileName);
        }
        // check baseline for year not found in given directory - create path in default ofi directory
        if (!baselineFile.exists())
        {
            int loggerNumber = GDASSettings.getGdasNumber(logger.getLoggerName());
            baselineFile = new File(GDASLogger.createBaselineFilePath(year, loggerNumber),
                    bfileName);
            // check file exists here
            if (!baselineFile.exists())
            {
                // prompt for selection of baseline file 
                String output = "Baseline file for year: " + year + ", logger: " +
                        logger.getLoggerName() + " not found" + "\nChoose baseline file?";
                // OK lets the user browse; a cancelled or nonexistent pick returns false. CANCEL
                // gives up. Closing the box goes on with the last tried path, which the File
                // overload then rejects because it does not exist.
                int choice = JOptionPane.showConfirmDialog(this, output, "Information...",
                        JOptionPane.OK_CANCEL_OPTION);
                // choose a file 
                if (choice == JOptionPane.OK_OPTION)
                {
                    baselineFile = null;
                    baselineFile = selectFile();
                    if (baselineFile == null)
                    {
                        return false;
                    }
                }
                // give up
                if (choice == JOptionPane.CANCEL_OPTION)
                {
                    return false;
                }
            }
        }
        // opens and draws line data in existing baseline file
        if (openBaselineFile(baselineFile))
        {
            return true;
        }
        else
        {
            // A generic error is shown here in addition to any message the File overload already
            // showed, such as an observatory mismatch.
            JOptionPane.showMessageDialog(this, "Error opening Baselinefile",
                    "Error...", JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }

    /**
     * selectFile
     * 
    <p><b>Description:</b><br>
    Opens a file chooser dialog
    
    @return <b>File</b>: The file chosen by the user. null if file does not exist.
    */
    private File selectFile()
    {
        // Returns the chosen file only when it exists; cancelling or naming a nonexistent file
        // gives null, which callers treat as failure.
        JFileChooser fc = new JFileChooser();
        fc.setDialogTitle("Select baseline file to view");

        int retval = fc.showOpenDialog(this);

        if (retval == JFileChooser.APPROVE_OPTION)
        {
            if (fc.getSelectedFile().exists())
            {
                return fc.getSelectedFile();
            } 
            else 
            {
                return null;
            }
        } 
        else
        {
            return null;
        }
    }

  /**
   * Runs before DISPOSE_ON_CLOSE disposes the window. Only YES and NO are offered, so edited files
   * are either saved or dropped and the window still closes.
   */
  public void windowClosing(WindowEvent e)
  {
    if (functionFile.getIsEdited() || baselineFile.getIsEdited())
    {
    int choice = JOptionPane.showConfirmDialog(this,
         "Do you want to save changes to\nBaseline files?",
         "Files edited...", JOptionPane.YES_NO_OPTION);

    switch (choice)
    {
    case JOptionPane.YES_OPTION:
      saveChanges();
      break;
    }
    }
  }

  public void windowActivated(WindowEvent e)
  {
  }

  public void windowClosed(WindowEvent e)
  {
  }

  public void windowDeactivated(WindowEvent e)
  {
  }

  public void windowDeiconified(WindowEvent e)
  {
  }
  
  public void windowIconified(WindowEvent e)
  {
  }

  public void windowOpened(WindowEvent e)
  {
  }

  /**
   * Saves only the files whose edited flag is set, the function file first and then the baseline
   * file.
   */
  public void saveChanges()
  {
      if (functionFile.getIsEdited())
      {
          functionFile.save();
      }
      if (baselineFile.getIsEdited())
      {
          baselineFile.save(false);
      }
  }
        
    /**
     * Starts the daily absolute-file writer and returns true at once; success or failure is
     * reported later by the thread itself.
     */
    private boolean writeAbsoulteDataFiles(int inFormat, int outFormat,
            int definitiveDataType, File rawDataDir, File outDataDir, boolean adjData)
    {
        WriteDataHandler writeDataHandler = new WriteDataHandler(this, inFormat,
                outFormat, definitiveDataType, rawDataDir, outDataDir, adjData, DATA_TYPE_ONE_MINUTE);
        writeDataHandler.start();
        return true;
    }
    
    /**
     * Runs the same daily loop as the absolute writer, but with the yearmean output type, so only
     * the annual means are used and no daily files are written.
     */
    private boolean writeIMYearmeanFiles(int inFormat, int outFormat, 
            File rawDataDir, File outDataDir, boolean adjData)
    {
        int definitiveDataType = -1;
        WriteDataHandler writeDataHandler = new WriteDataHandler(this, inFormat,
                outFormat, definitiveDataType, rawDataDir, outDataDir, adjData, DATA_TYPE_YEAR_MEAN);
        writeDataHandler.start();
        return true;
    }

    /**
     * Same loop again with the IBFV2.00 output type; the annual H and vector F means it gathers
     * are passed to the IBFV2.00 writer.
     */
    private boolean writeIMBaselineFiles(int inFormat, int outFormat, 
            File rawDataDir, File outDataDir, boolean adjData)
    {
        int definitiveDataType = -1;
        WriteDataHandler writeDataHandler = new WriteDataHandler(this, inFormat,
                outFormat, definitiveDataType, rawDataDir, outDataDir,
                adjData, DATA_TYPE_IBFV2_00);
        writeDataHandler.start();
        return true;
    }

  /**
   * Receives from the plot's selection data an int array with one function index per component, -1
   * where nothing is selected. Each combo with a selected function shows that function's order;
   * the rest are disabled.
   */
  public void update(Observable o, Object arg)
  {
        int[] selectedFuncIndexes = (int[]) arg;
        int order = -1;
        int funcIndex = -1;
        for (int chan = 0; chan < componentLineOrders.length ; chan++)
        {
            funcIndex = selectedFuncIndexes[chan];
            if (funcIndex != -1)
            {
                order = functionFile.getFunction(chan, funcIndex).getOrder();
            }
            else
            {order = -1;
            }

            if (order != -1)
            {
                // The combo is disabled while its index is set so that the action event this fires
                // is ignored in actionPerformed, and the order is not written straight back to the
                // function file.
                componentLineOrders[chan].setEnabled(false);
                componentLineOrders[chan].setSelectedIndex(order);
                componentLineOrders[chan].setEnabled(true);
            } 
            else 
            {
                componentLineOrders[chan].setEnabled(false);
            }
        }
  }

    /**
     * Background writer for the three output types. It reads the enclosing dialog's logger,
     * observatory, year, baselineFile and functionFile, and it also changes the logger's baselines
     * for a while during the run.
     */
    class WriteDataHandler extends Thread
    {
        private boolean			adjData;
        private boolean 		writeAbort;
        private int 			outFormat;
        private int  			inFormat;
        private int 			outDefinitiveDataType;
        private int             outDataType;
        private File 			rawDataDir;
        private File 			outDataDir;
        private JFrame            parentFrame;
        private File			gdasAdjFile;
        private File			outputFile;
        /**
         * Date fields for the day being processed, filled from date on each pass of the yearly
         * loop; dayCount counts days whose input file was found.
         */
        private int			month, monthDay, daysInYear, yearDay;
        private int			dayCount;
        private GDASData 	gdasDataRaw;
        private GDASData 	gdasDataFin;
        private Calendar 	cal = Calendar.getInstance();
        private DateTime 	date = new DateTime();
        private ProgressMonitor monitor;
        private float 		progress;

        /**
         * The year-long raw data holder is created once and refilled for each day. The Calendar is
         * cleared and set to GMT with the year, so only the day, hour and minute change during the
         * loop.
         */
        public WriteDataHandler(JFrame thisFrame, int inFormat, int outFormat,
            int definitiveDataType, File rawDataDir, File outDataDir, boolean adjData, int outDataType)
        {
            // raw data holder for the year
            this.gdasDataRaw = new GDASData(logger, observatory, year);
            this.outFormat = outFormat;
            this.outDefinitiveDataType = definitiveDataType;
            this.inFormat = inFormat;
            this.rawDataDir = rawDataDir;
            this.outDataDir = outDataDir;
            this.outDataType = outDataType;
            parentFrame = thisFrame;
            // get period of iteration
            date.setDate(1, year);
            cal.clear();
            cal.setTimeZone(new SimpleTimeZone(0, "GMT"));
            cal.set(Calendar.YEAR, year);
            // daysInYear comes from a DateTime set to day 1 of the year, so it is 365 or 366 and
            // bounds both the day loop and the progress monitor.
            daysInYear = date.getDaysInYear();
        }

        public void run()
        {              
            Angle		dBase;
            float   zBase, hBase;
            float 	hbaseline = BaselineFunctionFile.NO_DATA_FLAG;
            float 	dbaseline = BaselineFunctionFile.NO_DATA_FLAG; 
            float 	zbaseline = BaselineFunctionFile.NO_DATA_FLAG; 
            float 	fbaseline = BaselineFunctionFile.NO_DATA_FLAG;

            // save baseline angle and component
            dBase = new Angle(logger.getDeclinationBaseline());
            // The logger's own H, D and Z baselines are saved here because the loop overwrites
            // them for each day with the adopted values, and they must be restored afterwards.
            zBase = logger.getZBaseline();
            hBase = logger.getHBaseline();
            
            tabbedPane.setSelectedComponent(outputLogPanel);
        
            // The progress monitor runs from 1 to daysInYear, matching yearDay.
            monitor = new ProgressMonitor(parentFrame,
                    "Processing files...", "", 1, daysInYear);

            switch(outDataType)
            {
                case DATA_TYPE_ONE_MINUTE:
                    outputLogPanel.write("Writing final data files...");
                    outputLogPanel.write("Source folder: " +
                            rawDataDir.getPath());
                    outputLogPanel.write("Output folder: " +
                            outDataDir.getPath());
                    outputLogPanel.write("Source format: " +
                            GDASSettings.fileFormat[inFormat]);
                    outputLogPanel.write("Output format: " +
                            GDASSettings.fileFormat[outFormat] + "\n");
                    break;
                case DATA_TYPE_YEAR_MEAN:
                    outputLogPanel.write("Writing yearmean file...");
                    outputLogPanel.write("Source folder: " +
                            rawDataDir.getPath());
                    outputLogPanel.write("Output folder: " +
                            outDataDir.getPath());
                    outputLogPanel.write("Source format: " +
                            GDASSettings.fileFormat[inFormat]);
                    break;
                case DATA_TYPE_IBFV2_00:
                    outputLogPanel.write("Writing INTERMAGNET baseline file...");
                    outputLogPanel.write("Source folder: " +
                            rawDataDir.getPath());
                    outputLogPanel.write("Output folder: " +
                            outDataDir.getPath());
                    outputLogPanel.write("Source format: " +
                            GDASSettings.fileFormat[inFormat]);
                    break;
            }

            // The main window and all four output buttons are disabled for the whole run and
            // re-enabled after the final report.
            parent.setEnabled(false);
            writeAdoptedData.setEnabled(false);
            updateButton.setEnabled(false);
            writeIMBaselineFile.setEnabled(false);
            writeIMYearmeanFile.setEnabled(false);

            // Running sums and counts of valid minutes over the whole year, one pair per
            // component; the yearmean and baseline outputs divide them at the end.
            double hMean = 0.0;
            double dMean = 0.0;
            double zMean  = 0.0;
            double fScalarMean = 0.0;
            double fVectorMean = 0.0;
            int hPoints = 0;
            int dPoints = 0;
            int zPoints = 0;
            int fScalarPoints = 0;
            int fVectorPoints = 0;

            // input data file header
            String gdasFileName;
            File gdasFile;

            // Walks every day of the year. Days without an input file are skipped, so cancelling
            // is only acted on after a day that had an input file.
            for (yearDay = 1; yearDay <= daysInYear; yearDay ++)
            {
                progress = ((float)yearDay / (float)daysInYear) * 100.0f;
                monitor.setProgress(yearDay);
                monitor.setNote("Completed " + onePlaceFormat.format(progress) + " %");

                // Cancelling only sets writeAbort; the loop breaks at the end of the next day that
                // is actually processed.
                if (monitor.isCanceled())
                {
                    writeAbort = true;
                }

                // The year used for file names and dates is parsed from the baseline filename and
                // shadows the dialog's year field inside the loop.
                int year = GDASBaselineFile.getYear(baselineFile.getFilename());
                //get a date from the year and set the instance to this
                date.setDate(yearDay, year);
                cal.set(Calendar.DAY_OF_YEAR, yearDay);

                month = date.getDateMonth();
                monthDay = date.getDateDay();

                // get name of input data file
                gdasFileName = GDASData.getOutputFileName(inFormat, year, month, monthDay, logger);
                // The input file name depends on the input format, the date and the logger, and it
                // is looked for in the raw directory.
                gdasFile = new File(rawDataDir, gdasFileName);

                if (gdasFile.exists() && gdasFileName.length() > 1)
                {
                    // With adjData set, an adjusted file of the same name in the logger's adjusted
                    // directory takes the place of the raw one when it exists.
                    if (adjData)
                    {
                        // get path and file of adjusted raw data file
                        gdasAdjFile = new File(logger.getAdjDirectoryString(), gdasFileName);
                        if (gdasAdjFile.exists())
                            gdasFile = gdasAdjFile;
                    }

                    // read data file
                    gdasDataRaw.readData(gdasFile, inFormat, monthDay);

                    // pre-create output data file as object
                    gdasDataFin = new GDASData(logger, observatory,
                        year, month, monthDay);

                    // indicate data type chosen from GUI
                    if (outDefinitiveDataType == GDASData.DATA_TYPE_QUASIDEFINITIVE)
                    {
                        gdasDataFin.setDataType(GDASData.DATA_TYPE_QUASIDEFINITIVE);
                    }
                    else 
                    {
                        // Any value other than GDASData.DATA_TYPE_QUASIDEFINITIVE, including -1
                        // when no type was asked for, marks the day's output as definitive.
                        gdasDataFin.setDataType(GDASData.DATA_TYPE_DEFINITIVE);
                    }
                }

                // Processing only happens for an existing regular file, so gdasDataRaw and
                // gdasDataFin have been filled for this day by the block above.
                if (gdasFile.isFile())
                {
                    dayCount ++;
                    //loop through hrs in day
                    for (int hour = 0; hour < 24; hour ++)
                    {
                        cal.set(Calendar.HOUR_OF_DAY, hour);

                        // loop through mins in hour
                        for (int min = 0; min < 60; min ++)
                        {
                            cal.set(Calendar.MINUTE, min);
                            // date follows the calendar minute by minute, so each minute gets its
                            // own adopted baselines from the function file.
                            date.setDate(cal.getTime());

                            // get baseline values for index
                            hbaseline = functionFile.getAdoptedBaseline(date, BaselineFunctionFile.H_COMPONENT);
                            dbaseline = functionFile.getAdoptedBaseline(date, BaselineFunctionFile.D_COMPONENT);
                            zbaseline = functionFile.getAdoptedBaseline(date, BaselineFunctionFile.Z_COMPONENT);
                            fbaseline = functionFile.getAdoptedBaseline(date, BaselineFunctionFile.SD_COMPONENT);

                            // Each result starts as MISSING_DATA, so a component whose inputs are
                            // missing is not set in gdasDataFin and does not pass the sum tests
                            // below.
                            double fVectorAbs = GDASData.MISSING_DATA;
                            double fScalarAbs = GDASData.MISSING_DATA;
                            double zAbs =  GDASData.MISSING_DATA;
                            double dAbs =  GDASData.MISSING_DATA;
                            double hAbs =  GDASData.MISSING_DATA;
                            // A reading is treated as missing when it lies within 0.1 of
                            // GDASData.MISSING_DATA.
                            double hVar = gdasDataRaw.getHVar(hour, min, 0);
                            double dVar = gdasDataRaw.getDVar(hour, min, 0);

                            // calculate, set absolute values
                            if (Math.abs(hVar - GDASData.MISSING_DATA) > 0.1
                                    && (Math.abs(dVar - GDASData.MISSING_DATA) > 0.1))
                            {
                                // The H baseline is added to the H channel, and the D channel is
                                // combined with it as a perpendicular offset. With hVar 100,
                                // hbaseline 17000 and dVar 50, hAbs = sqrt(17100^2 + 50^2), which
                                // is about 17100.073.
                                hAbs = Math.sqrt((Math.pow((hVar + hbaseline), 2))
                                        + (Math.pow(dVar, 2)));
                                gdasDataFin.setH(hour, min, 0, (float) hAbs);
                            }

                            if (Math.abs(hAbs - GDASData.MISSING_DATA) > 0.1
                                    && Math.abs(dVar - GDASData.MISSING_DATA) > 0.1)
                            {
                                // Needs hAbs from the step above. The D baseline is divided by 60
                                // before it is added to the degree value from toDegrees; with
                                // dbaseline -120, dVar 50 and hAbs 17100.073, asin gives about
                                // 0.1675 degrees, so dAbs is about -2.0 + 0.1675 = -1.8325.
                                dAbs = (dbaseline / 60.0)
                                        + Math.toDegrees(Math.asin(dVar / hAbs));
                                gdasDataFin.setD(hour, min, 0, (float) dAbs);
                            }

                            double zVar = gdasDataRaw.getZVar(hour, min, 0);
                            if (Math.abs(zVar - GDASData.MISSING_DATA) > 0.1)
                            {
                                // Z is the raw Z channel plus the adopted Z baseline, e.g. zVar
                                // 250 with zbaseline 44000 gives 44250.
                                zAbs = (zbaseline + zVar);
                                gdasDataFin.setZ(hour, min, 0, (float) zAbs);
                            }

                            // set f values
                            double fScalar = gdasDataRaw.getFppm(hour, min, 0);
                            if (Math.abs(fScalar - GDASData.MISSING_DATA) > 0.1)
                            {
                                // Scalar F is the raw scalar reading plus the adopted SD baseline;
                                // it is written to the output as the absolute F value.
                                fScalarAbs = (fbaseline + fScalar);
                                gdasDataFin.setFabs(hour, min, 0, (float) fScalarAbs);
                            }

                            // calculate vector F from H and Z
                            if (Math.abs(hVar - GDASData.MISSING_DATA) > 0.1
                                    && Math.abs(zVar - GDASData.MISSING_DATA) > 0.1)
                            {
                                // Vector F is computed from the absolute H and Z, but it is only
                                // used in the annual mean sums and is not stored in gdasDataFin.
                                fVectorAbs = Math.sqrt(Math.pow(hAbs, 2)
                                        + Math.pow(zAbs, 2));
                            }

                            // get zero mean values
                            if (hAbs < GDASData.MISSING_DATA)
                            {
                                // A value is summed and counted only when it is below
                                // GDASData.MISSING_DATA; the sums run over every processed minute
                                // of the year.
                                hMean  += hAbs;
                                hPoints ++;
                            }
                            if (dAbs < GDASData.MISSING_DATA)
                            {
                                dMean  += dAbs;
                                dPoints ++;
                            }
                            if (zAbs < GDASData.MISSING_DATA)
                            {
                                zMean  += zAbs;
                                zPoints ++;
                            }
                            if (fScalarAbs < GDASData.MISSING_DATA)
                            {
                                fScalarMean  += fScalarAbs;
                                fScalarPoints ++;
                            }
                            if (fVectorAbs < GDASData.MISSING_DATA)
                            {
                                fVectorMean  += fVectorAbs;
                                fVectorPoints ++;
                            }
                        }
                    }

                    // set logger baselines to the day's adopted values, write data record
                    date.setTime(0, 0, 0, 0);
                    // The logger's baselines are set to the day's adopted values at midnight
                    // before the output file is written, then put back below.
                    logger.setHBaseline(functionFile.getAdoptedBaseline(date, BaselineFunctionFile.H_COMPONENT));
                    logger.setDeclinationBaseline(new Angle(functionFile.getAdoptedBaseline(date, BaselineFunctionFile.D_COMPONENT) / 60.0f));
                    logger.setZBaseline(functionFile.getAdoptedBaseline(date, BaselineFunctionFile.Z_COMPONENT));

                    // write final data file for chosen format
                    if (outDataType == DATA_TYPE_ONE_MINUTE)
                    {
                        // Daily files are written only for the one-minute output. The name depends
                        // on the output format and on the data type chosen for the day, and each
                        // success or failure is logged.
                        gdasFileName = GDASData.getOutputFileName(outFormat, gdasDataFin.getDataType(), year, month, monthDay,
                            logger);
                        outputFile = new File(outDataDir, gdasFileName);
                        if (gdasDataFin.writeData(outputFile, outFormat))
                            outputLogPanel.write("Writing to file: " + gdasFileName);
                        else
                            outputLogPanel.write("Error writing file: " + gdasFileName);
                    }

                    // reset logger baseline values - use baselines of original baseline file
                    logger.setHBaseline(hBase);
                    // Restoring after each day keeps the logger's original baselines in place
                    // between days and before a possible abort.
                    logger.setDeclinationBaseline(dBase);
                    logger.setZBaseline(zBase);
                    if (writeAbort)
                        break;
                } // end file exists
            } // end yearDay
            
            // reset logger baseline values - use baselines of original baseline file
            logger.setDeclinationBaseline(dBase);
            // Restored once more after the loop, which also covers a run in which no day was
            // processed.
            logger.setHBaseline(hBase);
            logger.setZBaseline(zBase);

            // At least 90% of the minutes in the year are required. For a 365-day year minPoints =
            // 525600 * 9 / 10 = 473040; a component with fewer valid minutes gets MISSING_DATA as
            // its mean instead of an average.
            int minPoints = date.getDaysInYear() * 24 * 60;
            // require at least 90% data for year
            minPoints = minPoints * 9 / 10;
            // any points?
            if (hPoints >= minPoints)
                hMean  /= hPoints;
            else
                hMean = GDASData.MISSING_DATA;
            if (dPoints >= minPoints)
                dMean  /= dPoints;
            else
                dMean = GDASData.MISSING_DATA;
            if (zPoints >= minPoints)
                zMean  /= zPoints;
            else
                zMean = GDASData.MISSING_DATA;
            if (fScalarPoints >= minPoints)
                fScalarMean  /= fScalarPoints;
            else
                fScalarMean = GDASData.MISSING_DATA;
            if (fVectorPoints >= minPoints)
                fVectorMean  /= fVectorPoints;
            else
                fVectorMean = GDASData.MISSING_DATA;

            // dayCount is zero only when no day had an input file; then no yearmean or baseline
            // file is attempted.
            if (dayCount == 0)
            {
                JOptionPane.showMessageDialog(parent, "No input files found",
                        "Error...", JOptionPane.ERROR_MESSAGE);
            }
            else 
            {
                switch (outDataType)
                {
                    case DATA_TYPE_ONE_MINUTE:
                        outputLogPanel.write(dayCount + " Absolute files written out.\n");
                        break;
                    case DATA_TYPE_YEAR_MEAN:
                        // write new yearmean file
                        IYFV1_01 imYearmean = new IYFV1_01();
                        // The yearmean file name depends only on the observatory code. It receives
                        // the H, D and Z means and the vector F mean, and the scalar F mean is not
                        // used.
                        outputFile = new File(outDataDir, IYFV1_01.getOutputFileName(observatory.getCode()));
                        if (imYearmean.writeFile(outputFile,
                                observatory, year, hMean, dMean, zMean, fVectorMean))
                        {   
                            outputLogPanel.write(" Yearmean file written:\n" +
                                outputFile.getAbsolutePath());
                            JOptionPane.showMessageDialog(parent, "IYF1.01 Yearmean file successfully written",
                                    "File written...", JOptionPane.INFORMATION_MESSAGE);
                        }
                        else
                        {
                            outputLogPanel.write(" Error writing yearmean file:\n" + 
                                    outputFile.getAbsolutePath());
                            JOptionPane.showMessageDialog(parent, "Unable to output IYF1.01 Yearmean file",
                                    "Error...", JOptionPane.ERROR_MESSAGE);
                        }
                        break;
                    case DATA_TYPE_IBFV2_00:
                        // The IBFV2.00 writer receives the computed annual H mean and vector F
                        // mean, together with the current baseline and function files.
                        IBFV2_00 imBaselinefile = new IBFV2_00();
                        imBaselinefile.setOutputDirectory(outDataDir);
                        if (imBaselinefile.writeFile(baselineFile, functionFile,
                                "HDZF", hMean, fVectorMean, logger, settings))
                        {
                            outputLogPanel.write(" INTERMAGNET Baseline file written:\n" +
                                imBaselinefile.getThisDir() + File.separator +
                                imBaselinefile.getThisFileName());
                            JOptionPane.showMessageDialog(parent,
                                    "IBFV2.00 Baseline file successfully written",
                                    "File written...", JOptionPane.INFORMATION_MESSAGE);
                        }
                        else
                        {
                            outputLogPanel.write(" Error writing baseline file:\n" +
                                    imBaselinefile.getThisDir() + File.separator +
                                    imBaselinefile.getThisFileName());
                            JOptionPane.showMessageDialog(parent,
                                    "Unable to output IBFV2.00 Baseline file",
                                    "Error...", JOptionPane.ERROR_MESSAGE);
                        }
                        break;
                }
            }

            // Re-enables what the start of the run disabled, whether or not any file was written.
            writeAdoptedData.setEnabled(true);
            updateButton.setEnabled(true);
            writeIMBaselineFile.setEnabled(true);
            writeIMYearmeanFile.setEnabled(true);
            parent.setEnabled(true);
            System.gc();
        }

    /**
     * Compares the event source with abortButton and takes no action in either case; cancelling is
     * handled through the progress monitor instead.
     */
    public void actionPerformed(ActionEvent e)
    {
        Object source = e.getSource();
        if (source == abortButton)
        {
        }
    }
    }// end class thread.

} // end main class
