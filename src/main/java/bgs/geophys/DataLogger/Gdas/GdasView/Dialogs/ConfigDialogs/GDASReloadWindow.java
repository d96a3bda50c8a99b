package bgs.geophys.DataLogger.Gdas.GdasView.Dialogs.ConfigDialogs;

import bgs.geophys.DataLogger.Gdas.GdasView.Data.DateTime;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASConnection;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASSettings;
import bgs.geophys.DataLogger.Gdas.GdasView.Dialogs.MainWindow.GDASDataPanel;
import bgs.geophys.DataLogger.Gdas.GdasView.Dialogs.MainWindow.GDASLogPanel;
import bgs.geophys.DataLogger.Gdas.GdasView.Dialogs.MainWindow.GDASPlotPanel;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * <b>Title:</b>        GDASReloadWindow <br>
 * <b>Description:</b>  This class is for the dialog
 *                      GDAS reload window. The user enters the
 *                      start and end times to download data from. <br>
 */

public class GDASReloadWindow extends JDialog implements ActionListener, FocusListener {
  /** The content panel. */
  private JPanel contentPanel;
  /** The title panel.*/
  private JPanel titlePanel;
  /** The start date panel.*/
  private JPanel startPanel;
  /** The end date panel.*/
  private JPanel endPanel;
  /** The button panel.*/
  private JPanel buttonPanel;

  /** The title text.*/
  private JTextField titleText;
  /** The start date text.*/
  private JTextField startDateText;
  /** The start time text.*/
  private JTextField startTimeText;
  /** The end date text.*/
  private JTextField endDateText;
  /** The end time text.*/
  private JTextField endTimeText;

  /** The reload button.*/
  private JButton reloadButton;
  /** The cancel button.*/
  private JButton cancelButton;

  /** Start time. */
  DateTime startTime;
  /** End time. */
  DateTime endTime;
  /** GDAS settings object. */
  GDASSettings settings;

  /** The log display panel. */
  private GDASLogPanel logPanel;
  /** The plot data object. */
  private GDASPlotPanel plotPanel;
  /** The text data object. */
  private GDASDataPanel textPanel;
  /** The GDAS connection object. */
  GDASConnection connection;
  /** Flag for whether the program is connected to the GDAS logger. */
  boolean downloading = false;

  /**
   * Public constructor.
   * @param frame the JFrame that called the dialog.
   * @param set the GDAS settings object.
   * @param log the log panel.
   * @param plot the plot panel.
   * @param text the text panel.
   */
  public GDASReloadWindow(JFrame frame, GDASSettings set, GDASLogPanel log, GDASPlotPanel plot, GDASDataPanel text) {
    // The dialog is non-modal, so the constructor returns once it is shown and the main window
    // stays usable during a download.
    super(frame, "Reload GDAS Data", false);
    settings = set;
    logPanel = log;
    plotPanel = plot;
    textPanel = text;
    startTime = new DateTime();
    endTime = new DateTime();

    setResizable(false);
    setBounds(10,10,800,600);
    contentPanel = (JPanel) this.getContentPane();
    contentPanel.setLayout(new GridLayout(4,1));

    // This sets the look and feel for the whole application, not just this dialog. A failure is
    // only printed, and the dialog is still built.
    try {
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    }
    catch (Exception exc) {
      System.err.println("Error loading L&F: " + exc);
    }

    Border emptyBorder = BorderFactory.createEmptyBorder();

    titlePanel = new JPanel();
    titlePanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
    titlePanel.setLayout(new FlowLayout());
    contentPanel.add(titlePanel);
    // The title names the current logger from settings, so settings must already hold a logger
    // when the dialog opens.
    titleText = new JTextField("Reload data for " + settings.gdasLoggers.getLogger().getLoggerName(), 20);
    titleText.setEditable(false);
    titleText.setFocusable(false);
    titleText.setHorizontalAlignment(SwingConstants.LEFT);
    titleText.setBorder(emptyBorder);
    titlePanel.add(titleText);

    startPanel = new JPanel();
    startPanel.setBorder(BorderFactory.createEmptyBorder(0,10,0,10));
    startPanel.setLayout(new FlowLayout());
    contentPanel.add(startPanel);
    startPanel.add(new JLabel("Start Date:"));
    // This placeholder is ordinary text. focusGained selects it all so typing replaces it.
    startDateText = new JTextField("DD MM YYYY", 12);
    startDateText.addFocusListener(this);
    startPanel.add(startDateText);
    startPanel.add(new JLabel("Time:"));
    startTimeText = new JTextField("00:00", 7);
    startTimeText.addFocusListener(this);
    startPanel.add(startTimeText);

    endPanel = new JPanel();
    endPanel.setBorder(BorderFactory.createEmptyBorder(0,10,0,10));
    endPanel.setLayout(new FlowLayout());
    contentPanel.add(endPanel);
    endPanel.add(new JLabel("  End Date:"));
    endDateText = new JTextField("DD MM YYYY", 12);
    endDateText.addFocusListener(this);
    endPanel.add(endDateText);
    endPanel.add(new JLabel("Time:"));
    endTimeText = new JTextField("00:00", 7);
    endTimeText.addFocusListener(this);
    endPanel.add(endTimeText);

    buttonPanel = new JPanel();
    buttonPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
    buttonPanel.setLayout(new FlowLayout());
    contentPanel.add(buttonPanel);
    reloadButton = new JButton("Reload");
    reloadButton.addActionListener(this);
    buttonPanel.add(reloadButton);
    // Enter triggers Reload. The focused field may not lose focus first, so actionPerformed
    // re-reads all four fields.
    this.getRootPane().setDefaultButton(reloadButton);
    cancelButton = new JButton("Cancel");
    cancelButton.addActionListener(this);
    buttonPanel.add(cancelButton);

    this.pack();
    this.setLocationRelativeTo(frame);
    // Because the dialog is non-modal, setVisible returns at once and the close operation below is
    // still applied.
    this.setVisible(true);
    this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
  }

  /**
   * Reloads data from the GDAS logger.
   */
  private void reload() {
    // Check for invalid date/times before continuing
    if (!startTime.isDateValid() || !startTime.isTimeValid()) return;
    // Start a thread to do the actual reload
    ReloadThread reloadThread = new ReloadThread();
    // The download runs off the event thread so the dialog stays responsive and Cancel can stop
    // it. Only the start time is checked here; the end time is checked in actionPerformed.
    reloadThread.start();
  }

  /**
   * The actionPerformed method.
   * @param e the ActionEvent.
   */
  public void actionPerformed(ActionEvent e) {
    Object source = e.getSource();
    boolean reload = true;

    if (source == reloadButton) {
      // Update the start and end time
      startTime.setDate(startDateText.getText());
      startTime.setTime(startTimeText.getText());
      // An unreadable time is not rejected. It becomes 00:00 and is written back so the user sees
      // what will be used.
      if (!startTime.isTimeValid()) {
        startTime.setTime(0,0,0,0);
        startTimeText.setText(startTime.getTimeStringMinutes());
      }
      endTime.setDate(endDateText.getText());
      endTime.setTime(endTimeText.getText());
      if (!endTime.isTimeValid()) {
        endTime.setTime(0,0,0,0);
        endTimeText.setText(endTime.getTimeStringMinutes());
      }
      // Check for valid data input
      if (!startTime.isDateValid()) {
        JOptionPane.showMessageDialog(this, "Start date must be valid", "Error", JOptionPane.ERROR_MESSAGE);
        reload = false;
      }
      else if (endTime.isDateValid() && endTime.compare(startTime) < 1) {
        JOptionPane.showMessageDialog(this, "End time must be after start time", "Error", JOptionPane.ERROR_MESSAGE);
        reload = false;
      }
      if (reload) reload();
    }
    else if (source == cancelButton) {
      titleText.setText("Download cancelled");
      // When no download is running, this button (Cancel, or OK after a download) marks both times
      // invalid and closes the dialog.
      if (!downloading) {
        startTime.setDateInvalid();
        startTime.setTimeInvalid();
        endTime.setDateInvalid();
        endTime.setTimeInvalid();
        this.dispose();
        return;
      }
      // The connection is only assigned by ReloadThread. The catch covers Cancel when it is still
      // null.
      try {
        // Stop the data being downloaded from the logger
        connection.stopConnection();
        // Inputs are re-enabled so a new range can be entered without reopening the dialog.
        downloading = false;
        startDateText.setEditable(true);
        startTimeText.setEditable(true);
        endDateText.setEditable(true);
        endTimeText.setEditable(true);
        reloadButton.setEnabled(true);
        cancelButton.setText("Cancel");
        // Repaints at once so the restored state shows without waiting.
        update(this.getGraphics());
      }
      catch (NullPointerException npe) {
      }
    }
  }

  /**
   * The focusGained method.
   * @param e the FocusEvent
   */
  public void focusGained(FocusEvent e) {
    Object source = e.getSource();
    if (source == startDateText) {
      startDateText.selectAll();
    }
    else if (source == startTimeText) {
      startTimeText.selectAll();
    }
    else if (source == endDateText) {
      endDateText.selectAll();
    }
    else if (source == endTimeText) {
      endTimeText.selectAll();
    }
  }

  /**
   * The focusLost method.
   * @param e the FocusEvent
   */
  public void focusLost(FocusEvent e) {
    Object source = e.getSource();
    if (source == startDateText) {
      startTime.setDate(startDateText.getText());
      startDateText.setText(startTime.getDateString());
    }
    else if (source == startTimeText) {
      startTime.setTime(startTimeText.getText());
      startTimeText.setText(startTime.getTimeStringMinutes());
    }
    else if (source == endDateText) {
      endTime.setDate(endDateText.getText());
      endDateText.setText(endTime.getDateString());
    }
    else if (source == endTimeText) {
      endTime.setTime(endTimeText.getText());
      endTimeText.setText(endTime.getTimeStringMinutes());
    }
  }

  /**
   * ReloadThread class for reloading data from GDAS logger.
   */
  public class ReloadThread extends Thread {
    /**
     * Constructor.
     */
    ReloadThread() {
    }

    /**
     * Method that is called when the thread is started.
     */
    public void run() {
      // Inputs are locked while downloading so the times cannot change under the running
      // connection.
      titleText.setText("Downloading data ...");
      startDateText.setEditable(false);
      startTimeText.setEditable(false);
      endDateText.setEditable(false);
      endTimeText.setEditable(false);
      reloadButton.setEnabled(false);
      cancelButton.setText("Cancel");

      // Connect to and download data from the GDAS logger
      connection = new GDASConnection(settings, settings.gdasLoggers.getActive(), logPanel);
      // Set before the panels are attached; GDASDataPanel reads dataDisplayFormat when it fills
      // its text.
      settings.dataDisplayFormat = settings.gdasLoggers.getLogger().getRecordFormat();
      // If a panel cannot be attached, the NullPointerException is ignored and the download goes
      // on without that display.
      try {connection.setPlotPane(plotPanel);}catch (NullPointerException npe){}
      try {connection.setTextPane(textPanel);}catch (NullPointerException npe){}
      downloading = true;
      // This returns when the download ends. A true result is reported as incomplete.
      boolean terminated = connection.startConnection(startTime, endTime);
 	  // Called even after a normal finish, so a Cancel during the download calls stopConnection
 	  // twice.
 	  connection.stopConnection();
      downloading = false;

      if (terminated) titleText.setText("Download incomplete");
      else titleText.setText("Download complete");
      // After relabelling, pressing the button takes the not-downloading branch and closes the
      // dialog.
      cancelButton.setText("OK");
    }
  }
}
