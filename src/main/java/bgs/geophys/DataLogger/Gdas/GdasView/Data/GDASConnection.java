package bgs.geophys.DataLogger.Gdas.GdasView.Data;

import bgs.geophys.DataLogger.Gdas.GdasView.Dialogs.MainWindow.GDASDataPanel;
import bgs.geophys.DataLogger.Gdas.GdasView.Dialogs.MainWindow.GDASLogPanel;
import bgs.geophys.DataLogger.Gdas.GdasView.Dialogs.MainWindow.GDASPlotPanel;
import bgs.geophys.library.RealTimeData.DataNet;
import bgs.geophys.library.RealTimeData.DataNetException;
import bgs.geophys.library.RealTimeData.ProtocolDetector;
import bgs.geophys.library.RealTimeData.TimeSeriesData;

import java.io.File;
import java.io.IOException;
import java.net.SocketException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The GDASConnection creates a new thread for each data source
 * and establishes a network connection to the Data Acquisition Server
 * that holds the live data from that source. The connection is continuously
 * active until a stop is requested and retrieving data from the server
 * at regular intervals.
 */

public class GDASConnection extends Thread
{

    /**
     * Timer used to perform a periodic data retrieval
     */
    private Timer timer;
    /**
     * Data Acquisition Server connection settings
     */
    private GDASSettings settings;
    /**
     * Data Acquisition Server configuration settings
     */
    private GDASLogger logger;
    /**
     * Data Acquisition Server data set
     */
    private GDASData gdasData;
    /**
     * The plot window panel where the data is display in graphical form
     */
    private GDASPlotPanel plotPanel;
    /**
     * The text data window panel where the text version of the data is written
     */
    private GDASDataPanel textPanel;
    /**
     * The processing log panel
     */
    private GDASLogPanel logPanel;
    /**
     * Date of the currently open data file
     */
    private DateTime fileDate;
    /**
     * Start time of a manual data request
     */
    private DateTime startTime;
    /**
     * End time of a manual data request
     */
    private DateTime endTime;
    /**
     * Name of the currently open data file
     */
    private String openFileName = "";
    /**
     * Maximum time interval to retrieve from the acquisition server, 1 week
     */
    private final long MAX_DURATION = 604800000;
    /**
     * Maximum time interval to retrieve from the acquisition server, 8 hours
     */
    private final long MAX_RETRIEVE = 28800000;
    /**
     * Indicates that an out of memory error has occurred
     */
    private boolean memoryError = false;
    /**
     * Indicates the graphic data plot window is open
     */
    private boolean dataPlot = false;
    /**
     * Indicates the data text window is open
     */
    private boolean dataText = false;
    /**
     * Indicates a process termination request
     */
    private boolean terminating = false;
    /**
     * Indicates a network connection to the data acquisition server is established
     */
    private boolean connected = false;
    /**
     * Indicates that a database connection has been established
     */
    private boolean dbConnected = false;
    /**
     * Indicates that the data retrieval is a user requested operation
     */
    private boolean manual_load = false;
    /**
     * Indicates the connection is active
     */
    private boolean active = false;
// SQL control parameters
    /**
     * Opening bracket for SQL field names
     */
    private String SQLStartBracket;
    /**
     * Closing bracket for SQL field names
     */
    private String SQLEndBracket;
    /**
     * Delimiter for SQL date/time values
     */
    private String SQLTimeBracket;
    /**
     * Database connection object
     */
    private Connection dbConnection;
    /**
     * Database statement object
     */
    private Statement dbStatement;

    /**
     * Constructor for the GDASConnection object
     *
     * @param set      Data Acquisition Server connection settings
     * @param log      Index of the logger in the settings
     * @param logPane  The processing log panel
     */
    public GDASConnection(GDASSettings set, int log, GDASLogPanel logPane)
    {
        // startConnection() refuses to run unless the constructor sets this to true.
        active = false;
        // Establish the GDAS settings
        this.settings = set;
        // Create the log window
        setLogPane(logPane);
        // Get the logger connection settings
        this.logger = this.settings.gdasLoggers.getLogger(log);
        // Select the SQL format
        if (logger.getSQLFormat() == GDASSettings.SQL_FORMAT_MSACCESS)
        {
            // Format 0 wraps field names in square brackets and dates in '#'. Format 1 leaves
            // names bare and quotes dates with single quotes. Any other format value leaves all
            // three unset.
            SQLStartBracket = "[";
            SQLEndBracket = "]";
            SQLTimeBracket = "#";
        }
        else if (logger.getSQLFormat() == GDASSettings.SQL_FORMAT_MYSQL)
        {
            SQLStartBracket = "";
            SQLEndBracket = "";
            SQLTimeBracket = "'";
        }
        // Create the data set for the data source; reloads use it whatever the data rate.
        try
        {
            memoryError = false;
            GDASObservatory observatory = this.settings.gdasObservatories.getObservatory(logger.getObservatory());
            gdasData = new GDASData(logger, observatory, this.settings.getYear());
            gdasData.setDataType(GDASData.DATA_TYPE_PROVISIONAL);
            fileDate = new DateTime();
            // Only a logger with a positive data rate gets a started thread. Otherwise active
            // stays false. The thread is started before active is set, so an OutOfMemoryError
            // thrown here or earlier leaves active false.
            if (this.logger.getDataRate() > 0)
            {
                start();
                active = true;
            }
        } catch (OutOfMemoryError oome)
        {
            // With memoryError set, startConnection, stopConnection and the pane setters all
            // return without doing anything.
            memoryError = true;
            log("Error: Out of memory");
        }
    }

    /**
     * Establish a connection to the acquisition server and then starts a repeating
     * timer to get new set of data at regular intervals. The data is stored in
     * the created data set.
     *
     * @return True if the retrieval was scheduled; otherwise false.
     */
    public boolean startConnection()
    {
        if (memoryError)
        {
            return false;
        }
        if (active == false)
        {
            return (false);
        }
        // Reset the termination requests
        terminating = false;
        // Clearing manual_load makes getData() resume from the stored logger.mrdb times instead of
        // startTime.
        manual_load = false;

        // getData() records the new MRDB only when endTime is not a valid date and time.
        startTime = new DateTime();
        endTime = new DateTime();

        // A new Timer is needed on each start because stopConnection() cancels the previous one,
        // and a cancelled Timer cannot schedule again.
        timer = new Timer();
        try
        {
            if (logger.getDataRate() > 0)
            {
                // First run is immediate, then every data-rate seconds. For example, rate 60 gives
                // a period of 60000 ms.
                timer.schedule(new Retrieve(), 0,
                        logger.getDataRate() * 1000);
            }
            return (true);
        } catch (IllegalArgumentException iae)
        {
        } catch (IllegalStateException ise)
        {
        }
        // A scheduling failure, such as a non-positive period or a cancelled timer, is reported as
        // false.
        return (false);
    }

    /**
     * Requests data from server over the range of times entered.
     *
     * @param inpStartTime The start time of the required data range
     * @param inpEndTime   The end time of the required data range
     * @return The termination flag after the retrieval has run.
     */
    public boolean startConnection(DateTime inpStartTime,
                                   DateTime inpEndTime)
    {
        if (memoryError)
        {
            return false;
        }
        // Unlike the timed mode, this does not depend on the constructor having set active.
        active = true;
        // Reset the termination requests
        terminating = false;
        // Set the manual load flag
        manual_load = true;
        // Fresh objects are used because getData() may replace endTime during the run.
        startTime = new DateTime();
        startTime.copy(inpStartTime);
        endTime = new DateTime();
        endTime.copy(inpEndTime);
        // Runs synchronously on the caller's thread, not on the timer, and returns only after all
        // channels are processed. The result shows whether stopConnection() was called in the
        // meantime.
        new Retrieve().run();
        return (terminating);
    }

    /**
     * Stop the currently retrieving data thread and close the acquisition server connection
     */
    public void stopConnection()
    {
        if (memoryError)
        {
            return;
        }
        // Indicate a connection termination is in progress
        terminating = true;

        // timer is null if only the manual startConnection was used. The catch covers that case.
        try
        {
            // Stop the data retrieval timer
            timer.cancel();
            timer.purge();
        } catch (NullPointerException npe)
        {
        }

        // Saves the held day's data before going inactive, but only once record() has opened a
        // file.
        if (logger.getWriteEnable() && openFileName.length() > 0)
        {
            File dataFile = new File(logger.getRawDirectoryString(),
                    openFileName);
            // Write the valid data to the file
            gdasData.writeData(dataFile, logger.getRecordFormat());
            // Record the file name with the logger
            logger.setFileString(dataFile.getPath());
        }
        active = false;
    }

    /**
     * Determines if the thread is connected to a source
     *
     * @return Returns true is connected to a source; otherwise false.
     */
    public boolean isActive()
    {
        // Any one of these conditions counts as active. All must be clear before this returns
        // false.
        if (connected)
        {
            return (true);
        }
        if (this.dbConnected)
        {
            return (true);
        }
        if (active)
        {
            return (true);
        }
        if (this.isAlive())
        {
            return (true);
        }
        return (false);
    }

    /**
     * Creates a link to the plot panel where the data is to be displayed
     *
     * @param plot Plot panel where the data is displayed in graphic form.
     */
    public void setPlotPane(GDASPlotPanel plot)
    {
        if (memoryError)
        {
            return;
        }
        plotPanel = plot;
        dataPlot = true;
    }

    /**
     * Creates a link to the text data panel where the data is to be displayed
     *
     * @param text Text panel where the data is displayed
     */
    public void setTextPane(GDASDataPanel text)
    {
        if (memoryError)
        {
            return;
        }
        textPanel = text;
        dataText = true;
    }

    /**
     * Cancels the link to the plot panel
     */
    public void cancelPlotPane()
    {
        // Only the flag is cleared. plotData() checks the flag before touching the panel.
        dataPlot = false;
    }

    /**
     * Cancels the link to the text panel
     */
    public void cancelTextPane()
    {
        dataText = false;
    }

    /**
     * Creates a link to the log panel where the data connection will write messages
     *
     * @param logPane The processing log panel of the retrieving thread.
     */
    public void setLogPane(GDASLogPanel logPane)
    {
        logPanel = logPane;
    }

    /**
     * Writes a message to the processing log panel
     *
     * @param logString String to be written to the processing log
     */
    private void log(String logString)
    {
        // The catch makes logging a no-op when no log panel is set.
        try
        {
            logPanel.write(logger.getLoggerName() + " " + logString);
        } catch (NullPointerException npe)
        {
        }
    }

    /**
     * Access method to return the data
     *
     * @return The data set
     */
    public GDASData getGDASData()
    {
        return (gdasData);
    }

    /**
     * Timer task that retrieves data from the acquisition server.
     */

    class Retrieve extends TimerTask
    {
        /**
         * Override the TimerTask run method to execute threaded tasks.
         */

        public void run()
        {
            // Run the connection command if one is defined
            if (!terminating && logger.getConnectString().length() == 0)
            {
                // An empty connect command counts as connected without running anything.
                connected = true;
            }
            if (!terminating && !connected)
            {
                connected = exec_command(logger.getConnectString());
            }
            try
            {
                // If the connect command failed, no server is contacted in this run.
                if (connected) // Connect to the SDAS server
                {
                    ProtocolDetector sdasNetDetector = new ProtocolDetector();
                    DataNet sdasNet; // Where the data is coming from
                    // Log the connection creation
                    log("Opening connection to " + logger.getIPAddress());
                    // The detector string is "address,sdas" when no port is configured, or
                    // "address:port,sdas" when one is.
                    if (logger.getSdasPort().isEmpty())
                    {
                        sdasNet = sdasNetDetector.detectProtocol(logger.getIPAddress() + ",sdas", null);
                    } else
                    {
                        sdasNet = sdasNetDetector.detectProtocol(logger.getIPAddress() + ":" + logger.getSdasPort() + ",sdas", null);
                    }
                    // Check the status of the sdas network
                    log("Established connection to " + logger.getIPAddress());
                    // The database is used only when enabled and when both the driver class and
                    // the source URL are non-empty. dbConnected is set first and cleared on each
                    // failure.
                    if (!terminating && logger.getDatabaseEnable() && logger.getJDBCBridge().length() > 0 && logger.getJDBCSource().length() > 0)
                    {
                        dbConnected = true;
                        try
                        {
                            // Load the bridge driver
                            Class.forName(logger.getJDBCBridge());
                        } catch (Exception e)
                        {
                            log("Failed to load JDBC/ODBC driver: " + logger.getJDBCBridge() + " :" + e.getMessage());
                            dbConnected = false;
                        }
                        if (dbConnected)
                        {
                            log("Connected to JDBC/ODBC driver: " + logger.getJDBCBridge());
                            //Attempt to open a connection to a database source
                            dbConnection = null;
                            dbStatement = null;
                            try
                            {
                                dbConnection =
                                        DriverManager.getConnection(logger.getJDBCSource(),
                                                logger.getJDBCUser(),
                                                logger.getJDBCPassword());
                                dbStatement = dbConnection.createStatement();
                            } catch (SQLException sqe)
                            {
                                log("Failed to connect to URL: " + logger.getJDBCSource() + " :" + sqe.getMessage());
                                dbConnected = false;
                            }
                            if (dbConnected)
                            {
                                log("Connected to URL: " + logger.getJDBCSource());
                            }
                        }
                    } else
                    {
                        dbConnected = false;
                    }
                    // Get the number of channels available and the channel dataNumber index
                    int n_Channels = 0;
                    // If the count fails, n_Channels stays 0 and channelIndex is empty, so every
                    // getData call fails to resolve its channel.
                    try
                    {
                        n_Channels = sdasNet.GetNChannels();
                    } catch (IOException ioe)
                    {
                        log(ioe.toString());
                    }
                    int[] channelIndex = new int[n_Channels];
                    // A failed GetChannel leaves that entry at 0.
                    for (int chan = 0; chan < n_Channels && !terminating; chan++)
                    {
                        try
                        {
                            channelIndex[chan] = sdasNet.GetChannel(chan);
                        } catch (IOException ioe)
                        {
                            log(ioe.toString());
                        }
                    }
                    // Channels 0 to 4 are fetched in order. The first getData failure stops the
                    // rest of this run, and their MRDB times stay unchanged.
                    boolean network_fault = false;
                    // Retrieve the data for each channel
                    for (int idata = 0; idata < 5 && !terminating && !network_fault; idata++)
                    {
                        if (!getData(sdasNet, idata, channelIndex))
                        {
                            network_fault = true;
                        }
                    }
                    // Close the database connection
                    if (dbConnected)
                    {
                        // If close fails, dbConnected stays true and the failure is only logged.
                        try
                        {
                            dbConnection.close();
                            log("Connection closed to URL: " + logger.getJDBCSource());
                            dbConnected = false;
                        } catch (SQLException sne)
                        {
                            log("Unable to close connection to URL: " + logger.getJDBCSource());
                        }
                    }
                    try
                    {
                        // Log the closing
                        log("Closing connection to " + logger.getIPAddress());
                        // The closed-connection message and settings.save() are reached only when
                        // Close and IsOpen raise no exception.
                        sdasNet.Close();
                        while (sdasNet.IsOpen())
                        {
                        }
                        // Log the connection closed
                        log("Connection closed to " + logger.getIPAddress());
                        // Save the update current logger times to disk
                        settings.save();
                    } catch (DataNetException sne)
                    {
                        log("Close: " + sne.toString());
                    } catch (IOException ioe)
                    {
                        log(ioe.toString());
                    }
                }// end connected
            } catch (DataNetException dne)
            {
                log(dne.toString());
            }
            // On every path connected ends false, so each timer run executes the connect command
            // again. The disconnect command runs only when the connect step succeeded.
            if (logger.getDisconnectString().length() == 0)
            {
                connected = false;
            }
            if (connected)
            {
                exec_command(logger.getDisconnectString());
                connected = false;
            }
        }

        /**
         * Creates the data file for the current date and writes the new data to it.
         *
         * @param inData  New data
         * @param channel Index of the data channel
         * @param flag    Missing data value flag
         * @return True if the operation completed successfully; otherwise false.
         */
        private boolean record(TimeSeriesData[] inData,
                               int channel,
                               int flag)
        {
            int samples;
            DateTime sampleDate;
            int sample;
            int format = logger.getRecordFormat();

            // Get the number of samples from the data stream
            samples = inData[0].GetSampleRateSPH() * ((int) inData[0].GetDuration() / 1000);
            // Samples = samples per hour × whole seconds / 3600. For example 60 SPH over an 8 h
            // block (28,800,000 ms) gives 60 × 28800 / 3600 = 480. The product is int arithmetic.
            // With blocks capped at 8 h it stays in range for rates below about 74,000 SPH.
            samples = samples / 3600;
            // Create the date/time object from the data stream time
            sampleDate = new DateTime();
            sampleDate.setDate(inData[0].GetStartDate());
            // Write to the file
            for (sample = 0; sample < samples; sample++)
            {
                // Determine if a new file is required
                if (!sampleDate.isDateValid() || !sampleDate.isTimeValid())
                {
                    log("Error processing sample dates and times");
                    return (false);
                }
                // A new day file is started when fileDate is invalid or its day, month or year
                // differs from the sample.
                if (!fileDate.isDateValid() ||
                        fileDate.getDateDay() != sampleDate.getDateDay() ||
                        fileDate.getDateMonth() != sampleDate.getDateMonth() ||
                        fileDate.getDateYear() != sampleDate.getDateYear())
                {
                    // Previous file requires archiving?
                    if (logger.getWriteEnable())
                    {
                        // An empty openFileName means no file has been opened yet, so there is
                        // nothing to save.
                        if (openFileName.length() > 0)
                        {
                            File dataFile = new File(logger.getRawDirectoryString(),
                                    openFileName);
                            // Save the data to the current file
                            if (gdasData.writeData(dataFile, format) == false)
                            {
                                log("Unable to write data to " + dataFile.getPath());
                                return (false);
                            }

                            log("Data written to " + dataFile.getPath());
                            logger.setFileString(dataFile.getPath());
                        }
                    }
                    // Create a new read data set
                    gdasData.flagAllData();
                    // Set the date of the data set
                    gdasData.setDate(sampleDate.getDateDay(),
                            sampleDate.getDateMonth(),
                            sampleDate.getDateYear());
                    // Reading the existing day file back merges samples already stored for that
                    // day. A false result is logged as creating a new file.
                    if (logger.getWriteEnable())
                    {
                        // The file name comes from the date set just above, so setDate must come
                        // first.
                        openFileName = gdasData.getOutputFileName(format);
                        File dataFile = new File(logger.getRawDirectoryString(),
                                openFileName);
                        if (gdasData.readData(dataFile, format, sampleDate.getDateDay()) == false)
                        {
                            log("Creating new file " + dataFile.getPath());
                        } else
                        {
                            log("Data read from " + dataFile.getPath());
                        }
                    }
                    // Set the date of the file
                    gdasData.setDate(sampleDate.getDateDay(),
                            sampleDate.getDateMonth(),
                            sampleDate.getDateYear());
                    // fileDate records which day gdasData currently holds. It is the only trigger
                    // for rolling over to a new file.
                    fileDate.copy(sampleDate);
                }
                // Get the data hour,
                int hour = sampleDate.getTimeHour();
                int minute = sampleDate.getTimeMinute();
                int second = sampleDate.getTimeSecond();
                // Check the input data values
                float[] value = new float[2];
                // Raw values equal to the flag become MISSING_DATA. Others are stored in tenths,
                // so raw 12345 becomes 1234.5.
                if (inData[0].GetData()[sample] != flag)
                {
                    value[0] = (float) (inData[0].GetData()[sample]) / 10f;
                } else
                {
                    value[0] = GDASData.MISSING_DATA;
                }
                // inData[1] is null when there is no derived channel. The catch then marks the
                // second value as missing.
                try
                {
                    if (inData[1].GetData()[sample] != flag)
                    {
                        value[1] = (float) (inData[1].GetData()[sample]) / 10f;
                    } else
                    {
                        value[1] = GDASData.MISSING_DATA;
                    }
                } catch (NullPointerException npe)
                {
                    value[1] = GDASData.MISSING_DATA;
                }

                // Put the value in the channels data sample
                switch (channel)
                {
                    // Channel 0 stores its own series as H and the derived series as D. Channel 1
                    // does the reverse.
                    case 0: // magnetic field channel 1
                        gdasData.setHVar(hour, minute, second, value[0]);
                        gdasData.setDVar(hour, minute, second, value[1]);
                        if (dbConnected == true)
                        {
                            if (!sendSQL(sampleDate,
                                    logger.getJDBCTable(),
                                    logger.getJDBCField(0),
                                    logger.getJDBCField(9),
                                    logger.getJDBCField(10)))
                            {
                                return (false);
                            }
                        }
                        break;
                    case 1: // magnetic field channel 2
                        gdasData.setDVar(hour, minute, second, value[0]);
                        gdasData.setHVar(hour, minute, second, value[1]);
                        // Write to SQL database if it is open
                        if (dbConnected == true)
                        {
                            // For channel 1 the stored H, D, X and Y for this second are read back
                            // from gdasData and sent as separate field updates. Any failure stops
                            // the block.
                            if (!sendSQL(sampleDate,
                                    logger.getJDBCTable(),
                                    logger.getJDBCField(0),
                                    logger.getJDBCField(1),
                                    gdasData.getH(hour, minute, second)))
                            {
                                return (false);
                            }
                            if (!sendSQL(sampleDate,
                                    logger.getJDBCTable(),
                                    logger.getJDBCField(0),
                                    logger.getJDBCField(2),
                                    gdasData.getD(hour, minute, second)))
                            {
                                return (false);
                            }
                            if (!sendSQL(sampleDate,
                                    logger.getJDBCTable(),
                                    logger.getJDBCField(0),
                                    logger.getJDBCField(7),
                                    gdasData.getX(hour, minute, second)))
                            {
                                return (false);
                            }
                            if (!sendSQL(sampleDate,
                                    logger.getJDBCTable(),
                                    logger.getJDBCField(0),
                                    logger.getJDBCField(8),
                                    gdasData.getY(hour, minute, second)))
                            {
                                return (false);
                            }
                        }
                        break;
                    case 2: // magnetic field channel 3
                        gdasData.setZVar(hour, minute, second, value[0]);
                        // Write to SQL database if it is open
                        if (dbConnected == true)
                        {
                            if (!sendSQL(sampleDate,
                                    logger.getJDBCTable(),
                                    logger.getJDBCField(0),
                                    logger.getJDBCField(3),
                                    gdasData.getZ(hour, minute, second)))
                            {
                                return (false);
                            }
                            if (!sendSQL(sampleDate,
                                    logger.getJDBCTable(),
                                    logger.getJDBCField(0),
                                    logger.getJDBCField(6),
                                    gdasData.getI(hour, minute, second)))
                            {
                                return (false);
                            }
                        }
                        break;
                    case 3: // temperature channel
                        gdasData.setT(hour, minute, second, value[0]);
                        // Write to SQL database if it is open
                        if (dbConnected == true)
                        {
                            if (!sendSQL(sampleDate,
                                    logger.getJDBCTable(),
                                    logger.getJDBCField(0),
                                    logger.getJDBCField(4),
                                    gdasData.getT(hour, minute, second)))
                            {
                                return (false);
                            }
                        }
                        break;
                    case 4: // proton count channel
                        gdasData.setFppm(hour, minute, second, value[0]);
                        // Write to SQL database if it is open
                        if (dbConnected == true)
                        {
                            if (!sendSQL(sampleDate,
                                    logger.getJDBCTable(),
                                    logger.getJDBCField(0),
                                    logger.getJDBCField(5),
                                    gdasData.getFabs(hour, minute, second)))
                            {
                                return (false);
                            }
                        }
                }
                // Step between samples in ms is 3600000 / SPH. For example 60 SPH gives 60000 ms,
                // and 7 SPH gives 514285 ms after integer truncation. The loop only runs when
                // samples > 0, which needs SPH > 0, so this division is never by zero.
                sampleDate.add(3600000 / inData[0].GetSampleRateSPH());
            }
            // The open file is rewritten after every block, not only at rollover, so data on disk
            // keeps up with each retrieval.
            if (logger.getWriteEnable())
            {
                if (openFileName.length() > 0)
                {
                    File dataFile = new File(logger.getRawDirectoryString(),
                            openFileName);
                    if (gdasData.writeData(dataFile, format) == false)
                    {
                        log("Unable to write data to " + dataFile.getPath());
                        return (false);
                    }

                    // Record the file name with the logger
                    logger.setFileString(dataFile.getPath());
                }
            }
            return (true);
        }

        /**
         * Sends the data set to the display window
         *
         * @param gdasData Data set for display in the window
         */
        private void plotData(GDASData gdasData)
        {
            if (!dataPlot)
            {
                return;
            }
            // The catch covers a missing panel or a null inside update.
            try
            {
                plotPanel.update(gdasData, settings);
            } catch (NullPointerException npe)
            {
            }
        }

        /**
         * Writes the data set to the data text window
         *
         * @param gdasData Data set for display in the text window
         */
        private void writeData(GDASData gdasData)
        {
            if (!dataText)
            {
                return;
            }
            try
            {
                textPanel.update(gdasData, settings);
            } catch (NullPointerException npe)
            {
            }
        }

        /**
         * Retrieves the data from the data source
         *
         * @param sdasNet      Networks connect to the SDAS server for data
         * @param idata        Channel of data to be retrieved
         * @param channelIndex Channel numbers available on the server
         * @return True if the operation completed successfully; otherwise false.
         */
        private boolean getData(DataNet sdasNet,
                                int idata,
                                int[] channelIndex)
        {
            int chan = 0;
            int[] chanIndex = new int[2];
            int[] chanNumber = new int[2];
            // Get the required channel dataNumber
            chanNumber[0] = logger.getChannelNumber(idata);
            // Channels 0 and 1 each fetch the other as a second, derived series. Channels 2 to 4
            // have none, marked -1.
            if (idata == 0)
                // Derived channel
            {
                chanNumber[1] = logger.getChannelNumber(1);
            } else
                if (idata == 1)
                // Derived channel
                {
                    chanNumber[1] = logger.getChannelNumber(0);
                } else
                {
                    chanNumber[1] = -1;
                }
            chanIndex[1] = -1;
            // Resolved the channel dataNumber to index
            chanIndex[0] = -1;
            // If a channel number appears more than once on the server, the last index wins.
            for (chan = 0; chan < channelIndex.length; chan++)
            {
                if (channelIndex[chan] == chanNumber[0])
                {
                    chanIndex[0] = chan;
                }
                if (channelIndex[chan] == chanNumber[1])
                {
                    chanIndex[1] = chan;
                }
            }
            // Only the main channel must resolve. A missing derived channel leaves chanIndex[1] at
            // -1, so inData[1] is never fetched.
            if (chanIndex[0] < 0)
            {
                log("Unable to resolve channel number");
                return (false);
            }
            DateTime serverMRDB = new DateTime();
            DateTime localMRDB = new DateTime();
            DateTime durationDateTime = new DateTime();
            // Use the manual selection start time if defined
            if (manual_load)
            {
                // Manual mode starts at startTime. An invalid start time returns false, which also
                // stops the remaining channels in run().
                if (startTime.isDateValid() && startTime.isTimeValid())
                {
                    localMRDB.copy(startTime);
                } else
                {
                    return (false);
                }
            } else
            {
                // Retrieve the most recent load time
                localMRDB.copy(logger.mrdb[idata]);
            }
            try
            {
                log("Retrieving the MRDB time for channel " + new Integer(chanNumber[0]).toString() + ", index " + new Integer(chanIndex[0]).toString());
                // The server's most recent block time for the main channel is the upper limit of
                // what can be fetched.
                serverMRDB.setDate(sdasNet.GetMostRecentBlockTime(chanIndex[0], false));
            } catch (DataNetException dne)
            {
                log("Network error: " + dne.toString());
                return (false);
            } catch (SocketException se)
            {
                log("Network error: " + se.toString());
                return (false);
            } catch (IOException ioe)
            {
                log("Network error: " + ioe.toString());
                return (false);
            }
            long duration;
            // Determine the data to be downloaded
            if (manual_load)
            {
                // Set the end of the data retrieval time and return to the stored most recent database window
                if (endTime.isDateValid() && endTime.isTimeValid())
                {
                    // Does the servers MRDB is less than the requested end time
                    if (serverMRDB.compare(endTime) > 0)
                    {
                        // endTime is a field shared by all five channels of one run, so replacing
                        // it here also changes the clipping and the MRDB update for the channels
                        // fetched after this one.
                        serverMRDB.copy(endTime);
                    } else
                    {
                        // Server data ends before the requested end time
                        endTime = new DateTime();
                    }
                }
                // Establish the duration to be downloaded
                durationDateTime.copy(serverMRDB);
                // Duration in ms from the start time to the clipped server time. Zero or negative
                // means nothing is fetched. Unlike automatic mode, a manual range is not capped at
                // one week.
                duration = durationDateTime.subtract(localMRDB);
            } else
            {
                // With no valid stored time, automatic mode starts one week (MAX_DURATION) before
                // the server's latest block.
                if (!localMRDB.isDateValid() || !localMRDB.isTimeValid())
                {
                    localMRDB.copy(serverMRDB);
                    localMRDB.subtract(MAX_DURATION);
                }
                // Establish the duration to be downloaded
                durationDateTime.copy(serverMRDB);
                duration = durationDateTime.subtract(localMRDB);
                // The cap limits how much is fetched, but localMRDB is not moved. A backlog longer
                // than a week is therefore fetched from the stored time forward, and only its
                // first week is taken in this pass.
                if (duration > MAX_DURATION)
                {
                    duration = MAX_DURATION;
                }
            }
            // Download the data for this duration until the end of mrdb time is reached
            long retrieve = MAX_RETRIEVE;
            while (duration > 0 && !terminating)
            {
                // Determine the time to download from logger or server
                if (retrieve > duration)
                {
                    // The last block is trimmed to the remaining duration.
                    retrieve = duration;
                }
                // Record the data
                boolean data_fault;
                // On a missing-data error the block is halved and retried, never below one hour,
                // until a block succeeds or the block is down to one hour. For example 8 h fails,
                // then 4 h, 2 h and 1 h are tried; a failure at 1 h ends the retries and that hour
                // is skipped. A fault on a trimmed block shorter than an hour raises it to one
                // hour, so the skip can carry past the remaining duration and end the outer loop.
                do
                {
                    data_fault = false;// no fault
                    try
                    {
                        log("Requesting data from channel " + new Integer(chanNumber[0]).toString() + " for " + localMRDB.getDateString() + " " + localMRDB.getTimeStringSeconds());
                        // Load the data from the server
                        int sample_rate = (int) (sdasNet.GetSampleRate(chanIndex[0], localMRDB.getDate(), (int) retrieve) + 0.5);
                        TimeSeriesData[] inData = new TimeSeriesData[2];
                        // Get the dominant channel
                        inData[0] = sdasNet.GetData(chanIndex[0], localMRDB.getDate(), (int) retrieve);
                        // Is there a derived channel?
                        if (chanIndex[1] >= 0)
                        {
                            inData[1] = sdasNet.GetData(chanIndex[1], localMRDB.getDate(), (int) retrieve);
                        }
                        // 2038004089 is the missing data flag value
                        if (!record(inData, idata, TimeSeriesData.MISSING))
                        {
                            return (false);
                        }
                        // Send data to observers
                        plotData(gdasData);
                        writeData(gdasData);
                    } catch (DataNetException sne)
                    {
                        // Flag missing data
                        log("GetData " + sne.toString());
                        // Only missing-data errors (isDataMissingCode or error code 26) shrink and
                        // retry the block. Any other error aborts this channel and, through run(),
                        // the remaining channels.
                        if (sne.isDataMissingCode() || (sne.GetErrorCode() == 26))
                        {
                            data_fault = true;
                        } else
                        {
                            log("Network error");
                            return (false);
                        }
                    } catch (SocketException se)
                    {
                        log("Network error: " + se.toString());
                        return (false);
                    } catch (IOException ioe)
                    {
                        log("Network error: " + ioe.toString());
                        return (false);
                    }

                    if (data_fault)
                        // Reduce the download duration
                    {
                        retrieve /= 2L;
                        // The minimum sample for decreasing download times, 1 hour
                        if (retrieve < 3600000L)
                        {
                            retrieve = 3600000L;
                        }
                    }
                } while (data_fault && retrieve > 3600000L);
                // Set the new MRDB time to previous MRDB plus data duration
                localMRDB.add(retrieve);

                // After a skipped block the position is pulled back to the start of its hour, and
                // the cut-off part is added back to duration. For example, if the position is
                // 10:25 after adding the block, it becomes 10:00 and duration grows by 25 minutes
                // (1,500,000 ms).
                if (data_fault)
                {
                    // If a data fault has occurred advance to the next sample hour
                    DateTime tempTime = new DateTime();
                    tempTime.copy(localMRDB);
                    localMRDB.setTime(tempTime.getTimeHour(), 0, 0, 0);
                    // Adjust duration for later
                    duration += tempTime.subtract(localMRDB);
                }
                // Decrement duration with the last data sample size
                duration -= retrieve;
                // After a success the block doubles back toward the 8 h cap, so a run of faults
                // recovers as 1 h, 2 h, 4 h, 8 h.
                if (!data_fault)
                {
                    // Increase the next retrieval time if no fault has occurred
                    retrieve *= 2;
                    // Limit the maximum download sample
                    if (retrieve > MAX_RETRIEVE)
                    {
                        retrieve = MAX_RETRIEVE;
                    }
                }
            }
            // Store the new mrdb
            if (!endTime.isDateValid() || !endTime.isTimeValid())
            {
                // The stored MRDB is the earlier of the reached position and the server's latest
                // block, so it never runs ahead of the server. This happens only when endTime is
                // not a valid date and time.
                if (localMRDB.compare(serverMRDB) > 0)
                {
                    logger.mrdb[idata].copy(serverMRDB);
                } else
                {
                    logger.mrdb[idata].copy(localMRDB);
                }
                // Marks the settings as changed. run() calls settings.save() after the network
                // connection closes.
                settings.edited = true;
            }
            return (true);
        }

        /**
         * Executes the connection or disconnection command
         *
         * @param command Command line to execute
         * @return False if the command failed to run; otherwise true.
         */
        private boolean exec_command(String command)
        {

            // An empty command counts as success, and nothing is run.
            if (command.length() > 0)
            {
                log("Executing: " + command);

                // Blocks until the command exits. The exit code is only logged, so a nonzero
                // result still returns true. Runtime.exec splits the command line on whitespace.
                try
                {
                    // Execute connection command
                    Process proc = Runtime.getRuntime().exec(command);
                    // Wait for process to terminate
                    int result = proc.waitFor();
                    // Log the termination
                    log("Completed. Result code " + new Integer(result).toString());
                    return (true);
                } catch (IOException ioe)
                {
                    log("Error: I/O Error");
                } catch (SecurityException se)
                {
                    log("Error: Unable to execute command " + command);
                } catch (NullPointerException npe)
                {
                    log("Error: Invalid command " + command);
                } catch (IllegalArgumentException iae)
                {
                    log("Error: Invalid command " + command);
                } catch (InterruptedException ie)
                {
                    log("Error: Insufficient time between callups. Extend update rate");
                }
                return (false);
            }
            return (true);
        }

// SQL data conditioning functions

        /**
         * Sends the JDBC record to the server
         *
         * @param dt        Date and time of the sample
         * @param tableName Database table name
         * @param timeField Date/time field name
         * @param dataField Data field name
         * @param value     Data value
         * @return True if the operation completed successfully; otherwise false.
         */
        public boolean sendSQL(DateTime dt,
                               String tableName,
                               String timeField,
                               String dataField,
                               float value)
        {
            // Decimal places to 4 dp
            DecimalFormat floatFormat = new DecimalFormat("0.0000");

            // Make sure data exists
            if (value >= GDASData.MISSING_DATA)
            {
                // Missing values and unmapped fields are skipped and reported as success, so
                // record() carries on with the next value.
                return (true);
            }
            if (dataField.length() == 0)
            {
                return (true);
            }

            // Values go out with four decimal places, so 1234.5 becomes "1234.5000".
            return (sendSQL(dt, tableName, timeField, dataField, floatFormat.format(value)));
        }

        /**
         * Sends the JDBC record to the server
         *
         * @param dt         Date and time of the sample
         * @param tableName  Database table name
         * @param timeField  Date/time field name
         * @param dataField  Data field name
         * @param dataString Data value as SQL text
         * @return True if the operation completed successfully; otherwise false.
         */
        public boolean sendSQL(DateTime dt,
                               String tableName,
                               String timeField,
                               String dataField,
                               String dataString)
        {
            // Make sure data exists
            if (!dt.isDateValid())
            {
                log("SQL Error: Date not valid");
                return (false);
            }
            if (!dt.isTimeValid())
            {
                log("SQL Error: Time not valid");
                return (false);
            }
            if (tableName.length() == 0)
            {
                log("SQL Error: No table name");
                return (false);
            }
            if (timeField.length() == 0)
            {
                log("SQL Error: No date/time field");
                return (false);
            }
            if (dataField.length() == 0)
            {
                log("SQL Error: No data field");
                return (false);
            }
            if (dataString.length() == 0)
            {
                log("SQL Error: No data value");
                return (false);
            }
            // Prepare the SQL statement
            String timeString = SQLTimeBracket + createSQLDateTimeString(dt) + SQLTimeBracket;
            String sqlDataString = new String();
            // UPDATE comes first. With format 0 it reads as UPDATE table SET [field] = 1.0000
            // WHERE ( [time]=#YYYY-MM-DD HH:MM:SS# );
            sqlDataString += "UPDATE " + tableName + " " + "SET " + SQLStartBracket;
            sqlDataString += dataField + SQLEndBracket + " = " + dataString;
            sqlDataString += " WHERE ( " + SQLStartBracket;
            sqlDataString += timeField + SQLEndBracket + "=" + timeString + " );";
            // Insert the data directly into the database
            try
            {
                //create a statement
                int sqlResult = 0;
                sqlResult = dbStatement.executeUpdate(sqlDataString);
                // A nonzero row count means a row for that time existed. Otherwise a new row is
                // inserted with only the time and this one field.
                if (sqlResult != 0)
                {
                    return (true);
                }
                // The existing record must not exist. Check the primary key exists.
                sqlDataString = new String();
                sqlDataString += "INSERT INTO " + tableName + " ";
                sqlDataString += "(" + SQLStartBracket + timeField + SQLEndBracket + ",";
                sqlDataString += SQLStartBracket + dataField + SQLEndBracket + ")";
                sqlDataString += "VALUES (" + timeString + "," + dataString + ");";
                //execute the query
                sqlResult = dbStatement.executeUpdate(sqlDataString);
                if (sqlResult != 0)
                {
                    return (true);
                }
                // There isn't a primary key
                log("Failed to set the primary key: " + sqlDataString + "\r\n");
                return (false);
            } catch (SQLException dataSQLe)
            {
                log("Failed to execute SQL: " + sqlDataString + " :" + dataSQLe.getMessage());
            }
            return (true);
        }


        /**
         * Format the date and time for the SQL date
         *
         * @param dt Date and time to format
         * @return The formatted date/time string
         */
        private String createSQLDateTimeString(DateTime dt)
        {

            // Define the decimal date formats
            DecimalFormat TwoDigitFormat = new DecimalFormat("00");
            DecimalFormat FourDigitFormat = new DecimalFormat("00");

            String returnString = new String("");
            // Create the SQL date string in the format of YYYY-MM-DD HH:MM:SS
            returnString += FourDigitFormat.format(dt.getDateYear()).toString() + "-" +
                    TwoDigitFormat.format(dt.getDateMonth()).toString() + "-" +
                    TwoDigitFormat.format(dt.getDateDay()).toString() + " ";
            // Each field is zero-padded to two digits, so hour 7 becomes "07".
            returnString += TwoDigitFormat.format(dt.getTimeHour()).toString() + ":" +
                    TwoDigitFormat.format(dt.getTimeMinute()).toString() + ":" +
                    TwoDigitFormat.format(dt.getTimeSecond()).toString();

            return (returnString);
        }
    }
}
