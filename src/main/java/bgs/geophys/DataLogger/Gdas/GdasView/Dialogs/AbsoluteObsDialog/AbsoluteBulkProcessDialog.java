/*
 * Lets the user pick several absolute observation files in a file chooser and rewrites each one on
 * a worker thread. The chooser's side panel offers three optional changes: a new logger, a new
 * site difference, and reloading variometer data. The constructor shows the chooser. On approval
 * it disables the parent frame and starts run, which reads each file, applies the ticked changes,
 * writes it into the same folder and updates the baseline and absolute stores. changeOb is shared
 * state: the panel's listeners edit its logger and site difference, and run copies them onto each
 * observation.
 */
package bgs.geophys.DataLogger.Gdas.GdasView.Dialogs.AbsoluteObsDialog;

import bgs.geophys.DataLogger.Gdas.GdasView.Data.AbsoluteObservation;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASObservatory;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASSettings;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.LoadVariometer;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;

// Bulk re-process absolute observations
public class AbsoluteBulkProcessDialog implements Runnable {
    
    private GDASSettings settings;
    private JCheckBox siteDifferenceChange;
    private JCheckBox loggerChange;
    private JCheckBox reloadVariometer;
    /**
     * Template observation holding the chosen logger and site difference; the panel changes it and
     * run copies its values onto every file read.
     */
    private AbsoluteObservation changeOb;
    /**
     * Set only when the chooser is approved, and run is started only after that, so run always
     * sees the user's selection.
     */
    private File[] selectedFiles;
    private JFileChooser fc;
    private JFrame parent;
    /**
     * Percentage reached, counting the current file: index 2 of 4 files gives (2+1)*100/4 = 75.
     */
    private int progress;
    
    public AbsoluteBulkProcessDialog(JFrame frame, GDASSettings set) {
        settings = set;
        parent = frame;
        changeOb = new AbsoluteObservation(settings);
        // Starts from the current logger, so the panel's combo box and site difference field show
        // its values before any change.
        changeOb.setLogger(settings.gdasLoggers.getLogger());
        // Get the relevant observation files via a file chooser
        try {
            // Opens the chooser in the folder of the current logger's absolute file; a
            // SecurityException falls back to the chooser's default folder.
            String absPath = new File(settings.gdasLoggers.getLogger().
                                        getAbsFile()).getParent();
            fc = new JFileChooser(absPath);
        } catch (SecurityException se) {
            fc = new JFileChooser();
        }
        SwingUtilities.updateComponentTreeUI(fc);
        fc.setAcceptAllFileFilterUsed(false);  // Disable *.* file filter
        fc.setMultiSelectionEnabled(true);
        // The accessory panel creates the three check boxes that run later reads, so it must be
        // built before the dialog is shown and the thread started.
        fc.setAccessory(new ObChangePanel());
        int returnVal = fc.showOpenDialog(frame);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            selectedFiles = fc.getSelectedFiles();
            Thread thread = new Thread(this);
            // Keeps the frame disabled while the worker runs; run enables it again when it
            // finishes, is cancelled or stops on a read or write error.
            parent.setEnabled(false);
            thread.start();
        }
    }
    
    // Processes each selected file in turn, showing progress
    @Override
    public void run() {
        // The monitor counts by file index, from 0 for the first file to length-1 for the last;
        // setProgress gets the index before that file is processed.
        ProgressMonitor monitor = new ProgressMonitor(null,
                "Processing...", "", 0, selectedFiles.length-1);
        for (int file = 0; file < selectedFiles.length; file++) {
            progress = (file + 1) * 100 / selectedFiles.length;
            String message = String.format("Completed %d%%.", progress);
            monitor.setProgress(file);
            monitor.setNote(message + " " + selectedFiles[file].getName());
            // Cancellation is checked before each file, so files already rewritten stay rewritten.
            if (monitor.isCanceled()) {
                parent.setEnabled(true);
                return;
            }
            AbsoluteObservation absOb = new AbsoluteObservation(settings);
            // Suppress read dialogs when the logger is being changed
            if (loggerChange.isSelected())
                absOb.suppressReadDialogs();
            // A file that cannot be read stops the whole batch; files before it have already been
            // written.
            if (!absOb.ReadAbsFile(selectedFiles[file])) {
                JOptionPane.showMessageDialog(fc,
                        "Error processing " + selectedFiles[file].getName()
                        + "\nProcess aborted", "Error",
                                       JOptionPane.ERROR_MESSAGE);
                monitor.close();
                parent.setEnabled(true);
                parent.setVisible(true);
                return;
            }
            if (loggerChange.isSelected()) {
                // Make a backup copy of the read in GDASObservatory
                GDASObservatory originalObs = new GDASObservatory();
                // Copied before setLogger so the values restored below come from the file as read,
                // whatever setLogger does to absOb.observatory.
                originalObs.copy(absOb.observatory);
                // And a backup of the site differnce
                float siteDifference = absOb.logger.getSiteDifference();
                // Switches to the logger chosen in the panel; the saved site difference is put
                // back afterwards, so a logger change alone keeps each file's own value.
                absOb.setLogger(changeOb.logger);
                // Copy the stored mark bearing if it exists
                int mkIndex = absOb.observatory.findMarkBearing(
                        originalObs.getActiveMarkBearing());
                // A negative index means the observatory has no mark at the stored bearing, so a
                // fixed mark named unknown is added at that bearing instead.
                if (mkIndex >= 0) {
                    absOb.observatory.setActiveMark(mkIndex);
                } else {
                    // Else create a mark bearing at the stored bearing
                    absOb.observatory.addFixedMark("unknown",
                            originalObs.getActiveMarkBearing());
                }
                // And the theodolite and fluxgate details
                absOb.observatory.setTheodoliteSN(
                        originalObs.getTheodoliteSN());
                absOb.observatory.setFluxgateSN(originalObs.getFluxgateSN());
                absOb.observatory.setObserverName(
                        originalObs.getObserverName());
                absOb.observatory.setTheoVertOffset(
                        originalObs.getTheoVertOffset());
                // Set back the site difference
                absOb.logger.setSiteDifference(siteDifference);
            } 
            // Applied after the logger block, so a ticked site difference overrides the value
            // restored there.
            if (siteDifferenceChange.isSelected()) {
                absOb.logger.setSiteDifference(
                        changeOb.logger.getSiteDifference());
            }
            // Runs after the logger and site difference changes, so it is given the observation
            // with both applied.
            if (reloadVariometer.isSelected()) {
                LoadVariometer varDialog = new LoadVariometer();
                varDialog.loadVariometer(absOb, settings);
            }
            // Save the new absolute observation as:
            File absoluteFile = new File(selectedFiles[file].getParent(), 
                                         absOb.getDefaultObFilename());
            try {
                absOb.WriteAbsFile(absoluteFile);
                // Cleared once the file is on disk, matching the saved state.
                absOb.edited = false;
                // Update the various stores as required
                GDASAbsoluteWindow saveOb = 
                        new GDASAbsoluteWindow(parent, absOb, settings);
                // Turned on before the two save calls so they run with messages suppressed during
                // the batch.
                saveOb.setSuppressMsgs(true);
                saveOb.SaveBaselineEntry();
                saveOb.SaveAbsoluteEntry();
            } catch (IOException error) {
                // A write failure also aborts the remaining files; files already processed keep
                // their changes.
                JOptionPane.showMessageDialog(fc,
                        "Error writing data file, " + absoluteFile 
                        + "\nProcess aborted", "Error",
                                        JOptionPane.ERROR_MESSAGE);
                monitor.close();
                parent.setEnabled(true);
                parent.setVisible(true);
                return;
            }
        }
        // Reached only when every file was processed.
        parent.setEnabled(true);
        parent.setVisible(true);
    }
    
            
        // Panel to select absolute observation change parameters
    private class ObChangePanel extends JPanel
                              implements ActionListener, FocusListener {
	/**
	 * One row panel each for logger, site difference and variometer reload; the grid has six rows,
	 * so the other three stay empty.
	 */
	private JPanel[] fieldPanel;
        private JFileChooser parent;
        private JTextField siteDifferenceText;
        private JComboBox loggerName;
                
        private ObChangePanel() {
	    setBorder(BorderFactory.createTitledBorder("Change parameters:"));
            setLayout(new GridLayout(6, 1));
            fieldPanel = new JPanel[3];
            for (int field = 0; field < 3; field++) {
                fieldPanel[field] = new JPanel();
                fieldPanel[field].setLayout(new FlowLayout(FlowLayout.LEFT));
                add(fieldPanel[field]);
            }
            // Assigns the outer class's check box, which run reads, so run depends on this panel
            // having been built.
            loggerChange = new JCheckBox("Logger:");
            fieldPanel[0].add(loggerChange);
            loggerChange.setSelected(false);
            loggerName = new JComboBox();
            fieldPanel[0].add(loggerName);
            for (int log = 0; log < settings.gdasLoggers.getNumber(); log++) {
                loggerName.addItem(settings.gdasLoggers.getLogger(
                                                log).getLoggerName());
            }
            // Stays disabled until the logger box is ticked.
            loggerName.setEnabled(false);
            // Set to the current logger
            int selLogger = settings.gdasLoggers.find(
                                changeOb.logger.getLoggerName());
            // Combo items were added in gdasLoggers order, so the index from find selects the
            // current logger's name.
            loggerName.setSelectedIndex(selLogger);

            siteDifferenceChange = new JCheckBox("Site Difference (nT):");
            fieldPanel[1].add(siteDifferenceChange);
            siteDifferenceChange.setSelected(false);
            siteDifferenceText = new JTextField(6);
            siteDifferenceText.setHorizontalAlignment(JTextField.RIGHT);
            // Read-only and skipped by focus until the site difference box is ticked.
            siteDifferenceText.setEditable(false);
            siteDifferenceText.setFocusable(false);
            fieldPanel[1].add(siteDifferenceText);
            reloadVariometer = new JCheckBox("Reload variometer data?");
            fieldPanel[2].add(reloadVariometer);
            reloadVariometer.setSelected(false);
            // Fills the field before the listeners are attached.
            update();
            loggerChange.addActionListener(this);
            loggerName.addActionListener(this);
            siteDifferenceChange.addActionListener(this);
            siteDifferenceText.addFocusListener(this);
        }
                
        // Shows the site difference of the selected logger
        private void update() {
            // Reads from changeOb, so it shows the site difference of the logger picked in the
            // combo box or the last accepted entry.
            siteDifferenceText.setText(
                changeOb.logger.getSiteDifferenceString());
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
            Object source = e.getSource();
            // Ticking or unticking the logger box only enables or disables the combo box; run
            // reads the tick itself.
            if (source == loggerChange) {
                if (loggerChange.isSelected()) {
                    loggerName.setEnabled(true);
                } else {
                    loggerName.setEnabled(false);
                }
            } else if (source == loggerName) {
                // Replaces changeOb's logger with the one at the chosen index, then update shows
                // its site difference.
                changeOb.setLogger(
                            settings.gdasLoggers.getLogger(
                                        loggerName.getSelectedIndex()));
                update();
            } else if (source == siteDifferenceChange) {
                // The text field is editable and focusable exactly while the box is ticked.
                if (siteDifferenceChange.isSelected()) {
                    siteDifferenceText.setEditable(true);
                    siteDifferenceText.setFocusable(true);
                } else {
                    siteDifferenceText.setEditable(false);
                    siteDifferenceText.setFocusable(false);
                }
            }
        }
        

            
	// Selects all the text
        @Override
	public void focusGained(FocusEvent evt) {
	    Object source = evt.getSource();
	    if (source == siteDifferenceText) siteDifferenceText.selectAll(); 
        }
        
        // Stores the entered site difference, ignoring invalid numbers
        @Override
        public void focusLost(FocusEvent evt) {
            Object source = evt.getSource();
            if (source == siteDifferenceText) {
                try {
                    // Parses the text, e.g. "12.5" becomes 12.5 nT; text that is not a number
                    // leaves the stored value unchanged.
                    Float sd = new Float(siteDifferenceText.getText());
                    changeOb.logger.setSiteDifference(sd);
                    changeOb.edited = true;
                } catch (NumberFormatException e) {}
            }
            // Rewrites the field from the stored value, so rejected text is replaced by the last
            // accepted one.
            update();
	}
        
    }
    
}
