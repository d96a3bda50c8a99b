package bgs.geophys.library.Swing.DataLogger;

import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JOptionPane;

/**
 * The main data logger general options dialog
 *
 */
public class GeneralOptionsDialog extends javax.swing.JDialog {

    private URL system_list_update_address;
    private boolean use_data_compression;
    private boolean use_channel_names;
    private boolean show_start_dialog;
    private boolean use_system_list;
    private boolean update;

    /** Creates new form GeneralOptionsDialog
     * @param parent the parent frame
     * @param modal the modal status
     * @param use_system_list the use system list status
     * @param system_list_update_address the address for the system list
     * @param use_data_compression use data compression status
     * @param use_channel_names use channel names status
     * @param show_start_dialog show start dialog at program start status
     * @param must_use_address must use system list address status
     */
    public GeneralOptionsDialog(java.awt.Frame parent, boolean modal,
            boolean use_system_list, URL system_list_update_address,
            boolean use_data_compression, boolean use_channel_names,
            boolean show_start_dialog, boolean must_use_address) {
        // The option fields are stored before the form is built, so the getters return the
        // caller's values even if the dialog is never confirmed.
        super(parent, modal);

        // store options
        this.system_list_update_address = system_list_update_address;
        this.use_data_compression = use_data_compression;
        this.use_channel_names = use_channel_names;
        this.show_start_dialog = show_start_dialog;
        this.use_system_list = use_system_list;

        // Initialise components
        initComponents();

        // Initialise states
        getRootPane().setDefaultButton(update_button);

        // Make sure system list radio buttons are sensible
        if (must_use_address) {
            // When the address is compulsory, the "use" button is forced on and "don't use" is
            // disabled, so the use_system_list argument is ignored.
            yes_system_list_button.setSelected(true);
            no_system_list_button.setEnabled(false);
        } else {
            if (use_system_list) {
                yes_system_list_button.setSelected(true);
            } else {
                no_system_list_button.setSelected(true);
            }
        }

        // Set previous address
        if (system_list_update_address != null) {
            // With a null address the text field stays empty, so pressing Update with the list
            // selected shows "Please enter an address" until one is typed.
            address_text.setText(system_list_update_address.toExternalForm());
        }

        // Set previous options
        use_data_compression_box.setSelected(use_data_compression);
        use_channel_names_box.setSelected(use_channel_names);
        show_start_dialog_box.setSelected(show_start_dialog);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        java.awt.GridBagConstraints gridBagConstraints;

        system_list_button_group = new javax.swing.ButtonGroup();
        system_list_panel = new javax.swing.JPanel();
        no_system_list_button = new javax.swing.JRadioButton();
        yes_system_list_button = new javax.swing.JRadioButton();
        address_text = new javax.swing.JTextField();
        options_panel = new javax.swing.JPanel();
        use_data_compression_box = new javax.swing.JCheckBox();
        use_channel_names_box = new javax.swing.JCheckBox();
        show_start_dialog_box = new javax.swing.JCheckBox();
        control_area_panel = new javax.swing.JPanel();
        update_button = new javax.swing.JButton();
        cancel_button = new javax.swing.JButton();

        setTitle("Data Logger Options");
        // Closing from the window frame goes through closeDialog only, leaving update as it was.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                closeDialog(evt);
            }
        });

        system_list_panel.setLayout(new java.awt.BorderLayout());

        system_list_panel.setBorder(new javax.swing.border.EtchedBorder());
        no_system_list_button.setText("Don't use a system list");
        // Both radio buttons share one group, so exactly one can be selected once either has been
        // set.
        system_list_button_group.add(no_system_list_button);
        system_list_panel.add(no_system_list_button, java.awt.BorderLayout.NORTH);

        yes_system_list_button.setText("Download the system list from the following address:");
        system_list_button_group.add(yes_system_list_button);
        system_list_panel.add(yes_system_list_button, java.awt.BorderLayout.CENTER);

        address_text.setColumns(40);
        system_list_panel.add(address_text, java.awt.BorderLayout.SOUTH);

        getContentPane().add(system_list_panel, java.awt.BorderLayout.NORTH);

        options_panel.setLayout(new java.awt.GridBagLayout());

        use_data_compression_box. setText("Use data compression");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        options_panel.add(use_data_compression_box, gridBagConstraints);

        use_channel_names_box.setText("Use channel names");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        options_panel.add(use_channel_names_box, gridBagConstraints);
        show_start_dialog_box.setText("Show help at program start");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        options_panel.add(show_start_dialog_box, gridBagConstraints);
        getContentPane().add(options_panel, java.awt.BorderLayout.WEST);

        update_button.setText("Update");
        update_button.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                update_buttonActionPerformed(evt);
            }
        });

        control_area_panel.add(update_button);

        cancel_button.setText("Cancel");
        cancel_button.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancel_buttonActionPerformed(evt);
            }
        });

        control_area_panel.add(cancel_button);

        getContentPane().add(control_area_panel, java.awt.BorderLayout.SOUTH);

        pack();
    }

    /**
     * Hides and disposes the dialog without reading the controls, so the stored options keep their
     * constructor values.
     */
    private void cancel_buttonActionPerformed(java.awt.event.ActionEvent evt) {
        closeDialog(null);
        update = false;
    }

    /**
     * The dialog only closes once the address is valid, or when no system list is wanted. A bad or
     * empty address shows an error and leaves it open for correction.
     */
    private void update_buttonActionPerformed(java.awt.event.ActionEvent evt) {
        boolean bring_down_dialog = false;

        // Get the selected options
        use_data_compression = use_data_compression_box.isSelected();
        use_channel_names = use_channel_names_box.isSelected();
        show_start_dialog = show_start_dialog_box.isSelected();
        if (yes_system_list_button == null) {
            use_system_list = true;
        } else {
            use_system_list = yes_system_list_button.isSelected();
        }

        // What will we do about the system list address?
        boolean get_address;
        if (yes_system_list_button == null) {
            get_address = true;
        } else if (yes_system_list_button.isSelected()) {
            get_address = true;
        } else {
            get_address = false;
        }

        // Only get address if we have to
        if (!get_address) {
            system_list_update_address = null;
            bring_down_dialog = true;
        } else {
            String address = address_text.getText();
            try {
                // An empty field is sent through the MalformedURLException path so that both
                // failure cases are reported in one place, with the message chosen by length.
                if (address.length() <= 0) {
                    // This is to make the invalid address error occur - maybe
                    // not the best solution
                    throw new MalformedURLException();
                }
                // Any text that java.net.URL accepts is taken, and no connection is attempted
                // here.
                system_list_update_address = new URL(address);
                bring_down_dialog = true;
            } catch (MalformedURLException e) {
                if (address.length() <= 0) {
                    JOptionPane.showMessageDialog(this,
                            "Please enter an address", "Error",
                            JOptionPane.ERROR_MESSAGE);
                } else {
                    JOptionPane.showMessageDialog(this,
                            "Bad address: " + address_text.getText(), "Error",
                            JOptionPane.ERROR_MESSAGE);
                }
                // Keeps the dialog open so the user can correct the address.
                bring_down_dialog = false;
            }
        }

        if (bring_down_dialog) {
            // We've been updated
            update = true;
            closeDialog(null);
        }
    }

    /** Closes the dialog */
    private void closeDialog(java.awt.event.WindowEvent evt) {
        setVisible(false);
        dispose();
    }

    /** Returns the system list update address
     * @return the system list update address
     */
    public URL getSystemListUpdateAddress() {
        return system_list_update_address;
    }

    /** Returns the use data compression status
     * @return the use data compression status
     */
    public boolean getUseDataCompression() {
        return use_data_compression;
    }

    /** Returns the use channel names status
     * @return the use channel names status
     */
    public boolean getUseChannelNames() {
        return use_channel_names;
    }

    /** Returns the show start dialog box status
     * @return the show start dialog box status
     */
    public boolean getShowStartDialog() {
        return show_start_dialog;
    }

    /** Returns the use system list status
     * @return the use system list status
     */
    public boolean getUseSystemList() {
        return use_system_list;
    }

    /** Returns the update status
     * @return the update status
     */
    public boolean doUpdate() {
        return update;
    }

    // Variables declaration
    private javax.swing.JTextField address_text;
    private javax.swing.JButton cancel_button;
    private javax.swing.JPanel control_area_panel;
    private javax.swing.JRadioButton no_system_list_button;
    private javax.swing.JPanel options_panel;
    private javax.swing.JCheckBox show_start_dialog_box;
    private javax.swing.ButtonGroup system_list_button_group;
    private javax.swing.JPanel system_list_panel;
    private javax.swing.JButton update_button;
    private javax.swing.JCheckBox use_channel_names_box;
    private javax.swing.JCheckBox use_data_compression_box;
    private javax.swing.JRadioButton yes_system_list_button;
    // End of variables declaration
}
