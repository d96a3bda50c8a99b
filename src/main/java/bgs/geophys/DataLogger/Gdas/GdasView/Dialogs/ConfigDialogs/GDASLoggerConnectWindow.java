/*
 * Modal Swing dialog that lets the user edit one data logger's network connection, channel numbers
 * and database export settings. The constructor copies the caller's logger into a working copy,
 * builds the panels, fills the widgets from that copy with updateFields, then blocks in setVisible
 * until the dialog is disposed. On OK, actionPerformed validates the IP address and port through
 * the copy's setters, writes every widget back into the copy and only then copies it into the
 * caller's logger. Cancel disposes without touching the caller's logger, and the database checkbox
 * greys the database widgets in or out through enableDatabaseFields.
 */
package bgs.geophys.DataLogger.Gdas.GdasView.Dialogs.ConfigDialogs;

import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASLogger;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASSettings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

//---------------------------------------------------------------------------------------------------------------
// Define dialog window for editing a data logger's connection settings

class GDASLoggerConnectWindow extends JDialog implements FocusListener, ActionListener
{
    private JPanel contentPanel;

    private JPanel detPanel;
    private JPanel buttonPanel;
    private JPanel connPanel;
    private JPanel channelPanel;
    private JPanel dbPanel;
    /**
     * One row panel per line of widgets; the constructor fills rows 0 to 3 for connection, 4 to 8
     * for channels, 9 to 12 for database settings and 13 to 17 for the column-name pairs.
     */
    private JPanel[] fieldPanel;

    private JButton closeButton;
    private JButton saveButton;

    /**
     * Selected index maps to an update interval in seconds: 0 is off, then 60, 300, 1800, 3600,
     * 10800, 21600, 43200 and 86400.
     */
    private JComboBox dataRate;
    private JComboBox sqlFormat;

    /**
     * Five channel number fields in H, D, Z, T, F order; array index chan is the same index passed
     * to getChannelNumber and setChannelNumber.
     */
    private JTextField[] chanNumber;
    private JTextField ipAddress;
    private JTextField connString;
    private JTextField disconnString;
    private JTextField portNumber;

    private JTextField timeString;
    private JTextField bridgeString;
    private JTextField sourceString;
    private JTextField userString;
    private JTextField passwordString;
    /**
     * Ten column-name fields; fieldString[i] is stored as JDBC field i+1, because JDBC field 0 is
     * the date/time column held in timeString.
     */
    private JTextField[] fieldString = new JTextField[10];
    private JTextField tableString;

    /**
     * Supplies the list of SQL formats shown in sqlFormat; the combo index is what gets stored in
     * the logger.
     */
    private GDASSettings settings;
    /**
     * The caller's logger, written only once, by a successful OK.
     */
    private GDASLogger logger;
    /**
     * Working copy that all edits go into, so a failed validation or Cancel leaves the caller's
     * logger unchanged.
     */
    private GDASLogger displayLogger;

    private JCheckBox writeEnable;
    private JCheckBox dbEnable;


    /**
     * Builds, fills and shows the dialog; because it is modal, construction does not finish until
     * the user closes it.
     */
    GDASLoggerConnectWindow(JFrame f, GDASLogger log, GDASSettings set)
    {
        super(f, "GDAS Logger Connection", true);
        settings = set;
        logger = log;
        // Take the copy before any widget is filled so the dialog always shows the logger's state
        // at the time it was opened.
        displayLogger = new GDASLogger();
        displayLogger.copy(logger);
        setResizable(false);

        this.setTitle("Connection settings for: " + logger.getLoggerName());

        // Content panel layout
        contentPanel = (JPanel) getContentPane();
        contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
        contentPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

        // Sets look and feel to system default
        try
        {
            // This changes the look and feel for the whole application, not just this dialog; it
            // runs before the widgets are created so they pick it up, and a failure only logs and
            // keeps the current look.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }
        catch (Exception exc)
        {
            System.err.println("Error loading L&F: " + exc);
        }
        // Details panel
        detPanel = new JPanel();
        Border emptyBorder = BorderFactory.createEmptyBorder(0,0,0,0);
        detPanel.setBorder(emptyBorder);
        detPanel.setLayout(new BoxLayout(detPanel, BoxLayout.Y_AXIS));

        Border grayline;
        grayline = BorderFactory.createLineBorder(Color.gray);
        // Network connection panel
        connPanel = new JPanel();
        TitledBorder connBorder = BorderFactory.createTitledBorder(grayline, "Connection Details");
        connBorder.setTitleJustification(TitledBorder.CENTER);
        connPanel.setBorder(connBorder);
        // Four rows: address, port and rate; connect command; disconnect command; the two enable
        // checkboxes.
        connPanel.setLayout(new GridLayout(4,1));
        detPanel.add(connPanel);
        // Datalogger channel number panel
        channelPanel = new JPanel();
        TitledBorder fileBorder = BorderFactory.createTitledBorder(grayline, "Channel Number");
        fileBorder.setTitleJustification(TitledBorder.CENTER);
        channelPanel.setBorder(fileBorder);
        detPanel.add(channelPanel);
        // Database configuration panel
        dbPanel = new JPanel();
        TitledBorder dbBorder = BorderFactory.createTitledBorder(grayline, "Database Details");
        dbBorder.setTitleJustification(TitledBorder.CENTER);
        dbPanel.setBorder(dbBorder);
        // Nine rows: bridge, source and format, user and password, table and time, then five rows
        // of two column fields each.
        dbPanel.setLayout(new GridLayout(9,1));
        detPanel.add(dbPanel);

        // Field panels
        fieldPanel = new JPanel[21];
        for(int field=0; field<21; field++)
        {
            fieldPanel[field] = new JPanel();
            fieldPanel[field].setLayout(new FlowLayout(FlowLayout.CENTER, 10, 5));
            fieldPanel[field].setBorder(emptyBorder);
        }
        // Row cursor; each block below fills fieldPanel[field] and increments it when a row is
        // complete.
        int field = 0;
        // Network connection fields
        fieldPanel[field].add(new JLabel("IP Address:"));
        ipAddress = new JTextField(12);
        ipAddress.setHorizontalAlignment(JTextField.LEFT);
        fieldPanel[field].add(ipAddress);
        ipAddress.addFocusListener(this);
        fieldPanel[field].add(new JLabel("Port Number:"));
        portNumber = new JTextField(8);
        portNumber.setHorizontalAlignment(JTextField.LEFT);
        fieldPanel[field].add(portNumber);
        portNumber.addFocusListener(this);
        fieldPanel[field].add(new JLabel("Update rate:"));
        dataRate = new JComboBox();
        dataRate.setEditable(false);
        dataRate.addItem("Off");
        dataRate.addItem("1 minute");
        dataRate.addItem("5 Minutes");
        dataRate.addItem("30 Minutes");
        dataRate.addItem("1 Hour");
        dataRate.addItem("3 Hours");
        dataRate.addItem("6 Hours");
        dataRate.addItem("12 Hours");
        dataRate.addItem("1 Day");
        fieldPanel[field].add(dataRate);
        connPanel.add(fieldPanel[field]);
        field++;
        fieldPanel[field].add(new JLabel("   Connect Command:"));
        connString = new JTextField(25);
        connString.setHorizontalAlignment(JTextField.LEFT);
        fieldPanel[field].add(connString);
        connPanel.add(fieldPanel[field]);
        connString.addFocusListener(this);
        field++;
        fieldPanel[field].add(new JLabel("Disconnect Command:"));
        disconnString = new JTextField(25);
        disconnString.setHorizontalAlignment(JTextField.LEFT);
        fieldPanel[field].add(disconnString);
        connPanel.add(fieldPanel[field]);
        disconnString.addFocusListener(this);
        field++;
        writeEnable = new JCheckBox("Write data to file?");
        fieldPanel[field].add(writeEnable);
        writeEnable.addActionListener(this);
        dbEnable = new JCheckBox("Write data to database?");
        fieldPanel[field].add(dbEnable);
        connPanel.add(fieldPanel[field]);
        dbEnable.addActionListener(this);
        field++;
        chanNumber = new JTextField[5]; 
        // Each channel gets its own row panel, so this loop consumes rows 4 to 8 and leaves field
        // at 9; channelPanel lays them out side by side.
        for(int chan=0; chan<5; chan++)
        {
            switch(chan)
            {
                case 0:
                    fieldPanel[field].add(new JLabel("H:"));
                    break;
                case 1:
                    fieldPanel[field].add(new JLabel("D:"));
                    break;
                case 2:
                    fieldPanel[field].add(new JLabel("Z:"));
                    break;
                case 3:
                    fieldPanel[field].add(new JLabel("T:"));
                    break;
                case 4:
                    fieldPanel[field].add(new JLabel("F:"));
                    break;
            }
            chanNumber[chan] = new JTextField(3);
            chanNumber[chan].setEditable(true);
            chanNumber[chan].addFocusListener(this);
            fieldPanel[field].add(chanNumber[chan]);
            channelPanel.add(fieldPanel[field]);
            field++;
        }
        // JDBC fields
        fieldPanel[field].add(new JLabel("JDBC-ODBC Bridge:"));
        bridgeString = new JTextField(25);
        bridgeString.setHorizontalAlignment(JTextField.LEFT);
        fieldPanel[field].add(bridgeString);
        dbPanel.add(fieldPanel[field]);
        bridgeString.addFocusListener(this);
        field++;
        fieldPanel[field].add(new JLabel("Data source:"));
        sourceString = new JTextField(25);
        sourceString.setHorizontalAlignment(JTextField.LEFT);
        fieldPanel[field].add(sourceString);
        sourceString.addFocusListener(this);
        fieldPanel[field].add(new JLabel("SQL format:"));
        sqlFormat = new JComboBox();
        sqlFormat.setEditable(false);
        // Items are added in settings order so that a combo index equals the index into
        // settings.sqlFormat.
        for(int format=0; format<settings.sqlFormats; format++)
        {
            sqlFormat.addItem(settings.sqlFormat[format]);
        }
        fieldPanel[field].add(sqlFormat);
        dbPanel.add(fieldPanel[field]);
        field++;
        fieldPanel[field].add(new JLabel("User name:"));
        userString = new JTextField(12);
        userString.setHorizontalAlignment(JTextField.LEFT);
        fieldPanel[field].add(userString);
        fieldPanel[field].add(new JLabel("Password:"));
        passwordString = new JTextField(12);
        passwordString.setHorizontalAlignment(JTextField.LEFT);
        fieldPanel[field].add(passwordString);
        dbPanel.add(fieldPanel[field]);
        userString.addFocusListener(this);
        passwordString.addFocusListener(this);
        field++;
        fieldPanel[field].add(new JLabel("Table:"));
        tableString = new JTextField(12);
        tableString.setHorizontalAlignment(JTextField.LEFT);
        fieldPanel[field].add(tableString);
        dbPanel.add(fieldPanel[field]);
        tableString.addFocusListener(this);
        fieldPanel[field].add(new JLabel("Date/Time Field:"));
        timeString = new JTextField(12);
        timeString.setHorizontalAlignment(JTextField.LEFT);
        fieldPanel[field].add(timeString);
        dbPanel.add(fieldPanel[field]);
        timeString.addFocusListener(this);
        field++;
        // Two fields share a row: the row is added and field advanced only after an odd index, so
        // indices 0 and 1 land on row 13 and indices 8 and 9 on row 17.
        for(int fieldIndex=0; fieldIndex<10; fieldIndex++)
        {
            String label = new String();
            switch(fieldIndex)
            {
            case 0:
                label = "H Field:";
                break;
            case 1:
                label = "D Field:";
                break;
            case 2:
                label = "Z Field:";
                break;
            case 3:
                label = "T Field:";
                break;
            case 4:
                label = "F Field:";
                break;
            case 5:
                label = "I Field:";
                break;
            case 6:
                label = "X Field:";
                break;
            case 7:
                label = "Y Field:";
                break;
            case 8:
                label = "ID Field:  ";
                break;
            case 9:
                label = "ID Value:  ";
            }
            fieldPanel[field].add(new JLabel(label));
            fieldString[fieldIndex] = new JTextField(12);
            fieldString[fieldIndex].setHorizontalAlignment(JTextField.LEFT);
            fieldPanel[field].add(fieldString[fieldIndex]);
            fieldString[fieldIndex].addFocusListener(this);
            if(fieldIndex%2 == 1)
            {
                dbPanel.add(fieldPanel[field]);
                field++;
            }
        }

        // Buttons
        buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        saveButton = new JButton("OK");
        saveButton.addActionListener(this);
        buttonPanel.add(saveButton);
        closeButton = new JButton("Cancel");
        closeButton.addActionListener(this);
        buttonPanel.add(closeButton);

        contentPanel.add(detPanel, BorderLayout.CENTER);
        contentPanel.add(buttonPanel, BorderLayout.SOUTH);
        // Must run after every widget exists and before setVisible, since the modal call blocks
        // until the dialog closes.
        updateFields();
        pack();
        this.setLocationRelativeTo(f);
        // The dialog is modal, so this call does not return until the dialog is disposed by OK,
        // Cancel or the window's close button.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setVisible(true);
        
    }

    /**
     * Copies every value from the working copy into the widgets; it reads only displayLogger,
     * never the caller's logger.
     */
    private void updateFields()
    {
        ipAddress.setText(displayLogger.getIPAddress());
        portNumber.setText(displayLogger.getSdasPort());
        connString.setText(displayLogger.getConnectString());
        disconnString.setText(displayLogger.getDisconnectString());
        for(int chan=0; chan<5; chan++)
        {
            // Channel numbers are held as ints and shown as decimal text.
            chanNumber[chan].setText(new Integer(displayLogger.getChannelNumber(chan)).toString());
        }
        long dr = displayLogger.getDataRate();
        // Stored rates are rounded up to the next listed interval: 120 seconds selects index 2, "5
        // Minutes", and is saved back as 300 on OK; anything above 43200 selects "1 Day", and zero
        // or negative selects "Off".
        if(dr <= 0) dataRate.setSelectedIndex(0);
        else if(dr <= 60) dataRate.setSelectedIndex(1);
        else if(dr <= 300) dataRate.setSelectedIndex(2);
        else if(dr <= 1800) dataRate.setSelectedIndex(3);
        else if(dr <= 3600) dataRate.setSelectedIndex(4);
        else if(dr <= 10800) dataRate.setSelectedIndex(5);
        else if(dr <= 21600) dataRate.setSelectedIndex(6);
        else if(dr <= 43200) dataRate.setSelectedIndex(7);
        else dataRate.setSelectedIndex(8);
        bridgeString.setText(displayLogger.getJDBCBridge());
        sourceString.setText(displayLogger.getJDBCSource());
        // The stored format index must lie within the list built from settings, otherwise
        // JComboBox.setSelectedIndex throws an IllegalArgumentException out of the constructor.
        sqlFormat.setSelectedIndex(displayLogger.getSQLFormat());
        userString.setText(displayLogger.getJDBCUser());
        passwordString.setText(displayLogger.getJDBCPassword());
        tableString.setText(displayLogger.getJDBCTable());
        // JDBC field 0 is the date/time column; the ten column fields follow as 1 to 10.
        timeString.setText(displayLogger.getJDBCField(0));
        for(int field=0; field<10; field++)
        {
            fieldString[field].setText(displayLogger.getJDBCField(field+1));
        }
        // Once file writing is enabled the checkbox is selected and disabled, so this dialog
        // cannot switch it off again; when not enabled, the box stays clickable.
        if(displayLogger.getWriteEnable())
        {
            writeEnable.setSelected(true);
            writeEnable.setEnabled(false);
        }
        else writeEnable.setSelected(false);
        // Database widgets follow the checkbox state so they start greyed out when database
        // writing is off.
        if(displayLogger.getDatabaseEnable())
        {
            dbEnable.setSelected(true);
            enableDatabaseFields(true);
        }
        else
        {
            dbEnable.setSelected(false);
            enableDatabaseFields(false);
        }
    }

    /**
     * Only greys widgets in or out; on OK their text is still read and saved whether they are
     * enabled or not.
     */
    private void enableDatabaseFields(boolean enable)
    {
        bridgeString.setEnabled(enable);
        sourceString.setEnabled(enable);
        sqlFormat.setEnabled(enable);
        userString.setEnabled(enable);
        passwordString.setEnabled(enable);
        tableString.setEnabled(enable);
        timeString.setEnabled(enable);
        for(int field=0; field<10; field++)
        {
            fieldString[field].setEnabled(enable);
        }
    }

    /**
     * Handles the OK and Cancel buttons and the database checkbox, telling them apart by comparing
     * the event source with each field.
     */
    public void actionPerformed(ActionEvent e)
    {
        boolean status = true;
        Object source = e.getSource();

        // If "cancel" selected then finish
        if(source == closeButton)
        {
            // Closing without copying leaves the caller's logger as it was; the edited working
            // copy is simply discarded.
            dispose();
            return;
        }

        // If "save" selected then extract data from fields
        if(source == saveButton)
        {
             // The setter returns false when it rejects the text; the user is then shown an
             // error message and the dialog stays open for correction.
             status = displayLogger.setIPAddress(ipAddress.getText());
            if(!status)
            {
                JOptionPane.showMessageDialog(GDASLoggerConnectWindow.this,
                                              "Please enter a valid IP address",
                                              "Error",
                                              JOptionPane.ERROR_MESSAGE);
                return;
            }
            // A rejected port returns after the IP address has already been stored, but only in
            // the working copy, so the caller's logger is still untouched.
            status = displayLogger.setSdasPort(portNumber.getText());
            if(!status)
            {
                JOptionPane.showMessageDialog(GDASLoggerConnectWindow.this,
                                              "Please enter a valid Port Number",
                                              "Error",
                                              JOptionPane.ERROR_MESSAGE);
                return;
            }
            displayLogger.setConnectString(connString.getText());
            displayLogger.setDisconnectString(disconnString.getText());
            for(int chan=0; chan<5; chan++)
            {
                try
                {                    
                    // Non-numeric or empty text throws NumberFormatException and is skipped, so
                    // that channel keeps its previous number; for example "abc" in the H field
                    // leaves the old H channel unchanged.
                    Integer chanNum = new Integer(chanNumber[chan].getText());
                    displayLogger.setChannelNumber(chan, chanNum.intValue());
                }
                catch (NumberFormatException ne)
                {

                }
            }
            displayLogger.setJDBCBridge(bridgeString.getText());
            displayLogger.setJDBCSource(sourceString.getText());
            displayLogger.setJDBCUser(userString.getText());
            displayLogger.setJDBCPassword(passwordString.getText());
            displayLogger.setJDBCTable(tableString.getText());
            displayLogger.setJDBCField(0, timeString.getText());
            for(int field=0; field<10; field++)
            {
                displayLogger.setJDBCField(field+1, fieldString[field].getText());
            }
            try
            {
                // Reverses the mapping used in updateFields: the selected index becomes the
                // interval in seconds, e.g. index 4 stores 3600.
                switch(dataRate.getSelectedIndex())
                {
                    case 0:
                        displayLogger.setDataRate(0);
                        break;
                    case 1:
                        displayLogger.setDataRate(60);
                        break;
                    case 2:
                        displayLogger.setDataRate(300);
                        break;
                    case 3:
                        displayLogger.setDataRate(1800);
                        break;
                    case 4:
                        displayLogger.setDataRate(3600);
                        break;
                    case 5:
                        displayLogger.setDataRate(10800);
                        break;
                    case 6:
                        displayLogger.setDataRate(21600);
                        break;
                    case 7:
                        displayLogger.setDataRate(43200);
                        break;
                    case 8:
                        displayLogger.setDataRate(86400);
                        break;
                    default:
                }
            }
            catch (Exception ex)
            {
            }
            // The checkbox state is stored directly, so the file and database flags always match
            // what the user sees on OK.
            if(writeEnable.isSelected()) displayLogger.setWriteEnable(true);
            else displayLogger.setWriteEnable(false);
            if(dbEnable.isSelected()) displayLogger.setDatabaseEnable(true);
            else displayLogger.setDatabaseEnable(false);
            try
            {
                // Stores the combo index, which lines up with settings.sqlFormat because of the
                // order items were added in; any exception from the setter is ignored and the
                // previous format is kept.
                displayLogger.setSQLFormat(sqlFormat.getSelectedIndex());
            }
            catch(Exception ex)
            {

            }
            // Only reached after both validations passed, so the caller's logger receives the
            // whole edited set at once; dispose then lets the blocked setVisible in the
            // constructor return.
            logger.copy(displayLogger);
            dispose();
        }
        if(source == writeEnable)
        {
        }
        // Toggling the checkbox greys the database widgets in or out immediately; the flag itself
        // is only stored when OK is pressed.
        if(source == dbEnable)
        {
            if(dbEnable.isSelected()) enableDatabaseFields(true);
            else enableDatabaseFields(false);
        }
    }

    // ---------------------------------------------------------------------------------------------------------
    // Define actions to be taken when a TextField gains focus

    public void focusGained(FocusEvent evt)
    {
        // Selecting all text on focus lets typing replace the old value instead of appending to
        // it; the channel and column-name arrays are searched only when no single field matched.
        Object field = evt.getSource();

        // Highlight contained text
        if(field == ipAddress) ipAddress.selectAll();
        else if(field == connString) connString.selectAll();
        else if(field == disconnString) disconnString.selectAll();
        else if(field == bridgeString) bridgeString.selectAll();
        else if(field == sourceString) sourceString.selectAll();
        else if(field == userString) userString.selectAll();
        else if(field == passwordString) passwordString.selectAll();
        else if(field == tableString) tableString.selectAll();
        else if(field == timeString) timeString.selectAll();
        else
        {
            for(int chan=0; chan<5; chan++)
            {
                if(field == chanNumber[chan]) chanNumber[chan].selectAll();
            }
            for(int fString=0; fString<10; fString++)
            {
                if(field == fieldString[fString])  fieldString[fString].selectAll();                
            }
        }
    }

    public void focusLost(FocusEvent evt)
    {
        Object field = evt.getSource();
    }
}
