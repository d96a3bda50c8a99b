/*
 * Header strip of the absolute observation dialog, where the user picks a logger, sees the
 * observatory it belongs to, edits observer, date and the theodolite and fluxgate serial numbers,
 * and chooses between degrees and gradians. Edits are written straight into the shared
 * AbsoluteObservation, and after a yes/no prompt a new observer or serial number can also be
 * stored as the observatory default in GDASSettings. Each header change then asks the circle and
 * baseline panels to recalculate, and the inclination panel too on a logger change. Unit changes
 * are pushed to the circle, declination and inclination panels. The sibling panels must exist
 * before construction, since the constructor already calls calculate on two of them.
 */
package bgs.geophys.DataLogger.Gdas.GdasView.Dialogs.AbsoluteObsDialog;

import bgs.geophys.DataLogger.Gdas.GdasView.Data.AbsoluteObservation;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASLogger;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASObservatory;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASSettings;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

/**
 * Laid out as eight two-row columns in a FlowLayout: panels 1, 3, 5 and 7 hold right-aligned
 * labels and the panel after each holds the matching controls, so adding to the two panels in the
 * same order keeps each label beside its control.
 */
class AbsoluteHeadingPanel extends JPanel implements FocusListener, ActionListener {

    private JTextField dateBox;
    private JTextField dateLabel;
    private JTextField observatoryBox;
    private JTextField observerBox;
    private JTextField observerLabel;
    private JTextField observatoryLabel;
    private JTextField loggerLabel;
    private JTextField theodoliteLabel;
    private JTextField theodoliteBox;
    private JTextField fluxgateLabel;
    private JTextField fluxgateBox;
    private JTextField degreesLabel;
    private JTextField gradiansLabel;
    /**
     * Filled with logger names in getLogger index order, so a list position is treated as an index
     * into settings.gdasLoggers.
     */
    private JComboBox loggerBox;

    private JPanel panel1;
    private JPanel panel2;
    private JPanel panel3;
    private JPanel panel4;
    private JPanel panel5;
    private JPanel panel6;
    private JPanel panel7;
    private JPanel panel8;

    /**
     * Held by reference and edited in place, so every change here is seen by the dialog and the
     * sibling panels sharing this observation.
     */
    private AbsoluteObservation absOb;
    private GDASSettings settings;
    private BaselinePanel basePanel;
    private CirclePanel circlePanel;
    private DeclinationPanel decPanel;
    private InclinationPanel incPanel;

    /**
     * Index into settings.gdasObservatories for the current logger; the observer default is
     * compared against this entry.
     */
    private int selObservatory;
    private int selLogger;
    private boolean useDefaultTheod = true;
    private boolean useDefaultFluxg = true;
    private boolean useDefaultObserver = true;
    private JRadioButton degreesAngleButton;
    private JRadioButton gradiansAngleButton;
    private ButtonGroup unitsButtonGroup;

    /**
     * The panel keeps the references it is given rather than copies, so header edits land in the
     * caller's observation and settings, and recalculation reaches the caller's panels.
     */
    AbsoluteHeadingPanel(AbsoluteObservation ao, GDASSettings set, CirclePanel circ, BaselinePanel base, DeclinationPanel decPan, InclinationPanel incPan) {

        absOb = ao;
        settings = set;
        basePanel = base;
        circlePanel = circ;
        decPanel = decPan;
        incPanel = incPan;

        // The name lookup result is used later as the combo box selection index, and the
        // observatory index comes from the observation's own logger.
        selLogger = settings.gdasLoggers.find(absOb.logger.getLoggerName());
        selObservatory = absOb.logger.getObservatory();

        BorderFactory.createEmptyBorder(5, 5, 5, 5);

        // Character width of the read-only observatory box; the editable boxes use 8.
        final int WIDE = 12;

        setLayout(new FlowLayout());

        panel1 = new JPanel();
        panel1.setLayout(new GridLayout(2, 1));
        panel2 = new JPanel();
        panel2.setLayout(new GridLayout(2, 1));
        panel3 = new JPanel();
        panel3.setLayout(new GridLayout(2, 1));
        panel4 = new JPanel();
        panel4.setLayout(new GridLayout(2, 1));
        panel5 = new JPanel();
        panel5.setLayout(new GridLayout(2, 1));
        panel6 = new JPanel();
        panel6.setLayout(new GridLayout(2, 1));
        panel7 = new JPanel();
        panel7.setLayout(new GridLayout(2, 1));
        panel8 = new JPanel();
        panel8.setLayout(new GridLayout(2, 1));

        add(panel1);
        add(panel2);
        add(panel3);
        add(panel4);
        add(panel5);
        add(panel6);
        add(panel7);
        add(panel8);

        Border emptyBorder = BorderFactory.createEmptyBorder();

        // **************************
        // Set up text box for logger
        // **************************
        
        loggerLabel = new JTextField(" Logger:");
        // Labels are plain text fields made unfocusable, read-only and borderless, so they look
        // like labels, match the height of the boxes beside them and are skipped when tabbing.
        loggerLabel.setFocusable(false);
        loggerLabel.setEditable(false);
        loggerLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        loggerLabel.setBorder(emptyBorder);
        panel1.add(loggerLabel);

        loggerBox = new JComboBox();
        loggerBox.setEditable(false);
        panel2.add(loggerBox);
        for (int log = 0; log < settings.gdasLoggers.getNumber(); log++) {
            loggerBox.addItem(settings.gdasLoggers.getLogger(log).getLoggerName());
        }
        // The selection is set before the action listener is added further down, so it raises no
        // event; otherwise actionPerformed would run during construction and replace the
        // observation's logger and observatory with fresh copies from settings.
        loggerBox.setSelectedIndex(selLogger);

        // **********************
        // Set up text box for observatory name
        // **********************
                
        observatoryLabel = new JTextField(" Observatory:");
        observatoryLabel.setFocusable(false);
        observatoryLabel.setEditable(false);
        observatoryLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        observatoryLabel.setBorder(emptyBorder);
        panel1.add(observatoryLabel);

        observatoryBox = new JTextField(WIDE);
        // Read-only because the observatory follows the chosen logger and is changed only by
        // actionPerformed.
        observatoryBox.setFocusable(false);
        observatoryBox.setEditable(false);
        observatoryBox.setHorizontalAlignment(SwingConstants.LEFT);
        panel2.add(observatoryBox);

        // ********************
        // Set up text box for observer
        // ********************
        
        observerLabel = new JTextField(" Observer:");
        observerLabel.setFocusable(false);
        observerLabel.setEditable(false);
        observerLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        observerLabel.setBorder(emptyBorder);
        panel3.add(observerLabel);

        observerBox = new JTextField(8);
        panel4.add(observerBox);

        // ***********************
        // Set up text box for date
        // ***********************
        
        dateLabel = new JTextField(" Date:");
        dateLabel.setFocusable(false);
        dateLabel.setEditable(false);
        dateLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        dateLabel.setBorder(emptyBorder);
        panel3.add(dateLabel);

        dateBox = new JTextField(8);
        panel4.add(dateBox);

        // ******************************
        // Set up text box for theodolite
        // ******************************
        
        theodoliteLabel = new JTextField(" Theodolite:");
        theodoliteLabel.setFocusable(false);
        theodoliteLabel.setEditable(false);
        theodoliteLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        theodoliteLabel.setBorder(emptyBorder);
        panel5.add(theodoliteLabel);

        theodoliteBox = new JTextField(8);
        panel6.add(theodoliteBox);

        // ******************************
        // Set up text box for fluxgate
        // ******************************
        
        fluxgateLabel = new JTextField(" Fluxgate:");
        fluxgateLabel.setFocusable(false);
        fluxgateLabel.setEditable(false);
        fluxgateLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        fluxgateLabel.setBorder(emptyBorder);
        panel5.add(fluxgateLabel);

        fluxgateBox = new JTextField(8);
        panel6.add(fluxgateBox);


        // ***********************************
        // Set up label for degrees GRAD radio buttons
        // ***********************************

        degreesLabel = new JTextField(" Degrees:");
        gradiansLabel = new JTextField(" Grads:");

        degreesLabel.setFocusable(false);
        degreesLabel.setEditable(false);
        degreesLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        degreesLabel.setBorder(emptyBorder);

        gradiansLabel.setFocusable(false);
        gradiansLabel.setEditable(false);
        gradiansLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        gradiansLabel.setBorder(emptyBorder);

        panel7.add(degreesLabel);
        panel7.add(gradiansLabel);


        // **************************************
        // Set up radio buttons for degrees GRAD switch
        // One is degrees the other is gradians
        // so only one will be selected
        // **************************************

        degreesAngleButton = new JRadioButton();
        gradiansAngleButton = new JRadioButton();

        // needed to set only one to selected
        unitsButtonGroup = new ButtonGroup();
        unitsButtonGroup.add(degreesAngleButton);
        unitsButtonGroup.add(gradiansAngleButton);

        // 0 = degrees, 1 = grads
        if (settings.getAngleUnits() == GDASSettings.DEGREES) {
            degreesAngleButton.setSelected(true);
        }
        if (settings.getAngleUnits() == GDASSettings.GRADIANS) {
            gradiansAngleButton.setSelected(true);
        }

        panel8.add(degreesAngleButton);
        panel8.add(gradiansAngleButton);

        // *********************************
        // Add listeners to text and buttons
        // *********************************
        
        degreesAngleButton.addActionListener(this);
        gradiansAngleButton.addActionListener(this);

        loggerBox.addActionListener(this);
        observerBox.addFocusListener(this);
        dateBox.addFocusListener(this);
        theodoliteBox.addFocusListener(this);
        fluxgateBox.addFocusListener(this);

        // *****************************************
        // Initialise values set above by this class
        // *****************************************
        
        observatoryBox.setText(absOb.observatory.getName());
        observerBox.setText(absOb.observatory.getObserverName());
        dateBox.setText(absOb.obDate.getDateString());
        theodoliteBox.setText(absOb.observatory.getTheodoliteSN());
        fluxgateBox.setText(absOb.observatory.getFluxgateSN());

        // *******************************************
        // Process actions linked to initialised items
        // *******************************************
        
        circlePanel.calculate();
        basePanel.calculate();
    }

    // *********************
    // FocusListener methods
    // *********************

    public void focusGained(FocusEvent evt) {

        Object src = evt.getSource();

        if (src == observerBox) {
            observerBox.selectAll();
        } else if (src == dateBox) {
            dateBox.selectAll();
        } else if (src == fluxgateBox) {
            fluxgateBox.selectAll();
        } else if (src == theodoliteBox) {
            theodoliteBox.selectAll();
        }
    }

    /**
     * Copies the box that lost focus into the observation and marks it edited, even when the text
     * did not change. For observer, theodolite and fluxgate, a non-empty value differing from the
     * observatory's stored default triggers a prompt; for example, with default theodolite "A" and
     * "B" typed, Yes stores "B" as the default while No keeps "B" only in this observation. An
     * empty value or one equal to the default never prompts.
     */
    public void focusLost(FocusEvent evt) {

        int status;
        Object src = evt.getSource();

        if (src == observerBox) {
            absOb.observatory.setObserverName(observerBox.getText());
            if ((absOb.observatory.getObserverName().length() > 0) &&
                    !absOb.observatory.getObserverName().equals(settings.gdasObservatories.getObservatory(selObservatory).getObserverName())) {
                status = JOptionPane.showConfirmDialog(this,
                        "The observer entered is not the default." +
                        "\nWould you like to save the new value as the default?",
                        "Confirm",
                        JOptionPane.YES_NO_OPTION);
                if (status == JOptionPane.YES_OPTION) {
                    // Only the settings default changes here; the observation already holds the
                    // new name.
                    settings.gdasObservatories.getObservatory(selObservatory).setObserverName(absOb.observatory.getObserverName());
                }
            }
            absOb.edited = true;
        } else if (src == dateBox) {
            // The raw text goes to setDate, and the box is refilled below from getDateString, so
            // the user sees the date as the observation stored it rather than as typed.
            absOb.obDate.setDate(dateBox.getText());
            absOb.edited = true;
        } else if (src == theodoliteBox) {
            absOb.observatory.setTheodoliteSN(theodoliteBox.getText());
            // Looks up the observatory through the observation's current logger, which
            // actionPerformed replaces on every logger change.
            int obs = absOb.logger.getObservatory();
            if ((absOb.observatory.getTheodoliteSN().length() > 0) &&
                    !absOb.observatory.getTheodoliteSN().equals(settings.gdasObservatories.getObservatory(obs).getTheodoliteSN())) {

                status = JOptionPane.showConfirmDialog(this,
                        "The theodolite serial number entered is not the default for this observatory." +
                        "\nWould you like to save the new value as the default?",
                        "Confirm",
                        JOptionPane.YES_NO_OPTION);
                if (status == JOptionPane.YES_OPTION) {
                    settings.gdasObservatories.getObservatory(obs).setTheodoliteSN(absOb.observatory.getTheodoliteSN());
                }
            }
            absOb.edited = true;
        } else if (src == fluxgateBox) {
            absOb.observatory.setFluxgateSN(fluxgateBox.getText());
            int obs = absOb.logger.getObservatory();
            if ((absOb.observatory.getFluxgateSN().length() > 0) &&
                    !absOb.observatory.getFluxgateSN().equals(settings.gdasObservatories.getObservatory(obs).getFluxgateSN())) {
                status = JOptionPane.showConfirmDialog(this,
                        "The fluxgate serial number entered is not the default for this observatory." +
                        "\nWould you like to save the new value as the default?",
                        "Confirm",
                        JOptionPane.YES_NO_OPTION);
                if (status == JOptionPane.YES_OPTION) {
                    settings.gdasObservatories.getObservatory(obs).setFluxgateSN(absOb.observatory.getFluxgateSN());
                }
            }
            absOb.edited = true;
        }

        // **************************
        // Update controls and panels
        // **************************
        
        observatoryBox.setText(absOb.observatory.getName());
        observerBox.setText(absOb.observatory.getObserverName());
        dateBox.setText(absOb.obDate.getDateString());
        theodoliteBox.setText(absOb.observatory.getTheodoliteSN());
        fluxgateBox.setText(absOb.observatory.getFluxgateSN());

        // Runs on every focus loss, changed or not, so dependent results always reflect the
        // current header.
        circlePanel.calculate();
        basePanel.calculate();
    }

    // ************************
    // ActionListener methods
    // ************************
    
    public void actionPerformed(ActionEvent e) {

        Object src = e.getSource();

        if (src == loggerBox) {
            // The selected name is mapped back to a logger index rather than using the combo index
            // directly.
            selLogger = settings.gdasLoggers.find((String) loggerBox.getSelectedItem());

            // New logger and observatory objects are filled from the settings entries, so the
            // observer and both serial numbers fall back to the new observatory's stored defaults
            // and earlier edits to them are dropped; the observation date is left as it was.
            absOb.logger = new GDASLogger();
            absOb.logger.copy(settings.gdasLoggers.getLogger(selLogger));
            selObservatory = absOb.logger.getObservatory();

            absOb.observatory = new GDASObservatory();
            absOb.observatory.copy(settings.gdasObservatories.getObservatory(selObservatory));
            if (useDefaultTheod) {
                absOb.observatory.setTheodoliteSN(absOb.observatory.getTheodoliteSN());
            }
            if (useDefaultFluxg) {
                absOb.observatory.setFluxgateSN(absOb.observatory.getFluxgateSN());
            }

            // The boxes are refreshed so they show the new observatory name and its default
            // observer and serial numbers.
            observatoryBox.setText(absOb.observatory.getName());
            observerBox.setText(absOb.observatory.getObserverName());
            dateBox.setText(absOb.obDate.getDateString());
            theodoliteBox.setText(absOb.observatory.getTheodoliteSN());
            fluxgateBox.setText(absOb.observatory.getFluxgateSN());

            // A logger change also recalculates the inclination panel, which focusLost does not.
            basePanel.calculate();
            circlePanel.calculate();
            incPanel.calculate();
            // Marked edited because the observation now refers to a different logger and
            // observatory.
            absOb.edited = true;
        }

        // The chosen units are stored in settings, so later dialogs start with them, and then
        // pushed to the circle, declination and inclination panels; the baseline panel is not
        // given the units.
        if (src == degreesAngleButton) {
            settings.setAngleUnits(GDASSettings.DEGREES);
            circlePanel.setUnitsType(GDASSettings.DEGREES);
            decPanel.setUnitsType(GDASSettings.DEGREES);
            incPanel.setUnitsType(GDASSettings.DEGREES);
        }
        
        if (src == gradiansAngleButton) {
            settings.setAngleUnits(GDASSettings.GRADIANS);
            circlePanel.setUnitsType(GDASSettings.GRADIANS);
            decPanel.setUnitsType(GDASSettings.GRADIANS);
            incPanel.setUnitsType(GDASSettings.GRADIANS);
        }
    }
}
