/*
 * Modal dialog for the minimum plot range of ten channels and the autoscale flag, filled from
 * settings.getPanelHeight and getPlotAutoscale in the constructor, which blocks in setVisible
 * until the dialog is closed. Enter parses each of the ten boxes with Float and writes it back
 * with setPanelHeight. It then stores the autoscale choice, marks the settings edited and closes;
 * Cancel closes without writing.
 */
package bgs.geophys.DataLogger.Gdas.GdasView.Dialogs.ConfigDialogs;

import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASSettings;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.Border;

public class GDASPlotRangeWindow extends JDialog implements ActionListener{
	//Panels
	private JPanel contentPanel;
	private JPanel rangePanel;
	private JPanel buttonPanel;
	private JPanel[] chanPanel;

	// Text fields
	private JTextField[] rangeText;

	//Buttons and check box
	private JCheckBox autoscaleButton;
	private JButton setButton, cancelButton;

	GDASSettings settings;

	//**********************Constructor method*****************************

	public GDASPlotRangeWindow(JFrame frame, GDASSettings set)
	{
		super(frame, "GDAS Plot Settings", true);
		settings = set;

		setResizable(false);

		contentPanel = (JPanel) getContentPane();
		Border emptyBorder = BorderFactory.createEmptyBorder(0,0,0,0);
		contentPanel.setBorder(emptyBorder);
		contentPanel.setLayout(new BorderLayout());

		try{
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch(Exception exc) {System.err.println("Error loading L&F: " + exc);}

		JLabel titleLabel = new JLabel("Enter minimum plot ranges", JLabel.CENTER);
		contentPanel.add(titleLabel, BorderLayout.NORTH);

		rangePanel = new JPanel();

		rangePanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		// Ten rows, one per channel; this count must match the arrays below, the loop bounds and
		// the channel numbers passed to getPanelHeight and setPanelHeight.
		rangePanel.setLayout(new GridLayout(10, 1));
		contentPanel.add(rangePanel, BorderLayout.CENTER);
		chanPanel = new JPanel[10];

		rangeText = new JTextField[10];

		for (int chan=0 ; chan < 10;chan++)
		{
			chanPanel[chan] = new JPanel();
			chanPanel[chan].setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
			chanPanel[chan].setLayout(new GridLayout(1,2));
			rangePanel.add(chanPanel[chan]);
			// The channel index picks the label, so row order here is the channel order used by
			// settings; for example index 2 is the D-component, measured in minutes.
			switch(chan)
			{
				case 0:
				chanPanel[chan].add(new JLabel("H-component (nT):"));
				break;

				case 1:
				chanPanel[chan].add(new JLabel("H-variometer (nT):"));
				break;

				case 2:
				chanPanel[chan].add(new JLabel("D-component (min):"));
				break;

				case 3:
				chanPanel[chan].add(new JLabel("D-variometer (nT):"));
				break;

				case 4:
				chanPanel[chan].add(new JLabel("Z-component (nT):"));
				break;

				case 5:
				chanPanel[chan].add(new JLabel("Z-variometer (nT):"));
				break;

				case 6:
				chanPanel[chan].add(new JLabel("F abs pillar (nT):"));
				break;

				case 7:
				chanPanel[chan].add(new JLabel("F-proton (nT):"));
				break;

				case 8:
				chanPanel[chan].add(new JLabel("Closing Error  (nT):"));
				break;

				case 9:
				chanPanel[chan].add(new JLabel("Temperature (deg.C):"));
				break;
			}
			// The box starts with the stored height formatted by CreateFloatString, four columns
			// wide.
			rangeText[chan] = new JTextField(settings.CreateFloatString(settings.getPanelHeight(chan)),4);
			chanPanel[chan].add(rangeText[chan]);
		}

		//Autoscale check box and enter and cancel buttons
		buttonPanel = new JPanel();
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		buttonPanel.setLayout(new FlowLayout());
		contentPanel.add(buttonPanel, BorderLayout.SOUTH);

		autoscaleButton = new JCheckBox("Autoscale");
		buttonPanel.add(autoscaleButton);
		if (settings.getPlotAutoscale())
		{
			autoscaleButton.setSelected(true);
		}else
		{
			autoscaleButton.setSelected(false);
		}

		setButton = new JButton("Enter");
		setButton.addActionListener(this);
		buttonPanel.add(setButton);
		getRootPane().setDefaultButton(setButton);
		cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(this);
		buttonPanel.add(cancelButton);

		this.pack();
		this.setLocationRelativeTo(frame);
		this.setDefaultCloseOperation(javax.swing.JDialog.DISPOSE_ON_CLOSE);
		this.setVisible(true);
	}

	//**************************ActionListener method****************************

	public void actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();
		if (source == setButton)
		{
			try{
				// A non-numeric entry ends the loop with a message and leaves the dialog open for
				// correction. Channels before it keep their new heights; that channel and all later
				// ones keep their old values.
				for (int chan=0 ; chan < 10;chan++)
				{
					// A blank box also throws NumberFormatException, so every channel needs a
					// number; "250" gives 250.0.
					Float fvalue = new Float (rangeText[chan].getText());
					settings.setPanelHeight(chan, fvalue);
				}
			}catch (NumberFormatException ne){
				JOptionPane.showMessageDialog(this, "Please enter a valid range", "Error", JOptionPane.ERROR_MESSAGE);
				// Returning here skips the autoscale save, the edited flag and dispose.
				return;
			}
			settings.setPlotAutoscale(autoscaleButton.isSelected());
			// Flags the settings as changed only after a fully successful Enter.
			settings.edited = true;
			dispose();
		}
		else if (source == cancelButton)
		{
			dispose();
		}
	}
}
