/*
 * Modal dialog for choosing how data files are displayed, with one radio button per entry of
 * GDASSettings.fileFormat and the button matching settings.dataDisplayFormat selected at the
 * start. The constructor shows the dialog itself and, being modal, returns only after Enter,
 * Cancel or closing disposes it. Clicks on format buttons change a pending choice. Only Enter
 * writes that choice back into the shared settings, while Cancel or closing the window leaves
 * settings unchanged.
 */
package bgs.geophys.DataLogger.Gdas.GdasView.Dialogs.ConfigDialogs;

import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASSettings;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.Border;

public class GDASFileFormatWindow extends JDialog implements ActionListener {

private JPanel contentPanel;
private JPanel radioPanel;
private JPanel buttonPanel;
private JPanel outputPanel;

private ButtonGroup outputButtons;

private JRadioButton [] outFormat;

private JButton setButton;
private JButton cancelButton;

/**
 * Index of the pending format choice, seeded from settings and changed by each format-button
 * click.
 */
private int output;

GDASSettings settings;

public GDASFileFormatWindow(JFrame parent,GDASSettings set)
{
  super(parent,"Select Data Display Format",true);

  settings=set;
  output = settings.dataDisplayFormat;
  outFormat = new JRadioButton [GDASSettings.fileFormats];

  setResizable(false);

  // First component is a content panel
  contentPanel = (JPanel) this.getContentPane();
  contentPanel.setLayout(new BorderLayout());

  // Empty Border

  Border emptyBorder = BorderFactory.createEmptyBorder(0,10,0,10);

  // UIManager's look and feel is process-wide, so this also applies to components created later
  // elsewhere; a failure is only logged and the dialog is built anyway.
  try {
   UIManager.setLookAndFeel(
     UIManager.getSystemLookAndFeelClassName());
   } catch (Exception exc) {
   System.err.println("Error loading L&F: " + exc);
   }

  // First panel is inside contentPanel at center

  radioPanel = new JPanel();
  radioPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
  contentPanel.add(radioPanel,BorderLayout.CENTER);

  outputPanel = new JPanel();
  // One grid row per format plus one for the heading label, so three formats give a four-row grid.
  outputPanel.setLayout(new GridLayout(GDASSettings.fileFormats+1,1));
  radioPanel.add(outputPanel);

  JLabel storeDest = new JLabel("Data file display format");
  outputPanel.add (storeDest);

  outputButtons = new ButtonGroup();
  for (int i=0 ; i<GDASSettings.fileFormats ; i++) {
    outFormat[i] = new JRadioButton(GDASSettings.fileFormat[i]);
    outFormat[i].setBorder(emptyBorder);
    outFormat[i].addActionListener(this);
    outputPanel.add(outFormat[i]);
    // If the stored format is outside 0..fileFormats-1, no button starts selected, and Enter
    // writes the stored value back unchanged.
    if (output == i)
      outFormat[i].setSelected(true);
    outputButtons.add(outFormat[i]);
    // Formats flagged invalid are shown but disabled, so they cannot be clicked into output; one
    // can still start selected if it is the stored format.
    if ( GDASSettings.validOutputFormat[i] == false)
      outFormat[i].setEnabled(false);
  }

  //  Second panel is inside contentPanel at the south end

  buttonPanel = new JPanel();
  buttonPanel.setBorder(BorderFactory.createEmptyBorder (10,10,10,10));
  buttonPanel.setLayout (new FlowLayout());
  contentPanel.add(buttonPanel, BorderLayout.SOUTH);

  setButton = new JButton("Enter");
  setButton.addActionListener(this);
  buttonPanel.add(setButton);
  this.getRootPane().setDefaultButton(setButton);

  cancelButton = new JButton("Cancel");
  cancelButton.addActionListener(this);
  buttonPanel.add(cancelButton);

  // Display the window.

  pack(); 
  setLocationRelativeTo(parent);
  setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
  setVisible(true);
  }

///////////////////////////////////////////////////////////////////////////

public void actionPerformed(ActionEvent e)
{
  Object source = e.getSource();

  for (int i=0 ; i<GDASSettings.fileFormats ; i++)
    if (source == outFormat[i])
       output = i;

  if (source == setButton)
    {
    settings.dataDisplayFormat = output;
    this.dispose();
    return;
    }
  if (source == cancelButton)
    {
    this.dispose();
    return;
    }
}
}
