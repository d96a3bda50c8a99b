/*
 * Modal dialog that asks for the address to download a configuration update from, pre-filled from
 * the constructor's URL when it is not null. The constructor only builds and packs the dialog, so
 * the caller must show it. Because it is modal, setVisible(true) blocks until Update or Cancel
 * hides it. Afterwards doUpdate() says whether to go ahead, and getConfigUpdateAddress() returns
 * the parsed address.
 */
package bgs.geophys.DataLogger.Gdas.GdasView.Dialogs.ConfigDialogs;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Configuration download dialog, to download any of the latest configuration updates
 **/
public class GDASDownloadConfigDialog
       extends JDialog
       implements ActionListener {

  private JButton update_button,cancel_button;
  private JTextField address_text;
  /**
   * Starts as the constructor's URL, which may be null, and is replaced only when Update parses
   * the text field successfully.
   */
  private URL config_update_address;
  /**
   * Set true by an Update whose address parses and false by Cancel; the caller reads it through
   * doUpdate() once the dialog is hidden.
   */
  private boolean update;

  public GDASDownloadConfigDialog (URL config_update_address) {
    this.config_update_address=config_update_address;
    setTitle("Download Configuration");
    setResizable(false);
    JPanel main_panel=(JPanel)this.getContentPane();
    main_panel.setLayout(new BorderLayout());
    JLabel label=new JLabel("Download configuration from: ");
    main_panel.add(label,BorderLayout.WEST);
    address_text=new JTextField(40);
    if (config_update_address!=null)
      address_text.setText(config_update_address.toExternalForm());
    main_panel.add(address_text,BorderLayout.CENTER);
    JPanel button_panel=new JPanel();
    button_panel.setLayout(new GridLayout(1,2,5,5));
    update_button=new JButton("Update");
    update_button.addActionListener(this);
    button_panel.add(update_button);
    cancel_button=new JButton("Cancel");
    cancel_button.addActionListener(this);
    button_panel.add(cancel_button);
    main_panel.add(button_panel,BorderLayout.SOUTH);
    // Pressing Enter in the address field triggers Update.
    this.getRootPane().setDefaultButton(update_button);
    pack();
    this.setModal(true);
  }

  public void actionPerformed(ActionEvent action_event) {
    Object source=action_event.getSource();
    boolean bring_down_dialog=false;
    if (source==update_button) {
      String address=address_text.getText();
      try {
        // An empty field is routed into the same catch as a malformed one, so both errors are
        // reported in one place; the catch tells them apart by checking the length again.
        if (address.length()>0) {
          config_update_address=new URL(address);
          update=true;
          bring_down_dialog=true;
          }
        else
          throw new MalformedURLException();
        }
      catch (MalformedURLException mal_form_url_ex) {
        if (address.length()>0)
          JOptionPane.showMessageDialog(this,"Bad address: "+address_text.getText(),"Error",JOptionPane.ERROR_MESSAGE);
        else
          JOptionPane.showMessageDialog(this,"Please enter an address","Error",JOptionPane.ERROR_MESSAGE);
      }
    }
    else if (source==cancel_button) {
      bring_down_dialog=true;
      update=false;
    }
    // A failed Update leaves the dialog open so the address can be corrected.
    if (bring_down_dialog)
      this.setVisible(false);
  }

  public URL getConfigUpdateAddress (  ) {
    return config_update_address;
  }

  public boolean doUpdate (  ) {
    return update;
  }
}
