/*
 * Modal dialog that shows the year from the settings and a remote-mode check box, built and shown
 * entirely in the constructor. Enter stores remote mode, after a yes/no warning when the box is
 * ticked, then passes the year text to settings.setYear and closes only when that succeeds. Cancel
 * or the window's close box closes without further changes.
 */
package bgs.geophys.DataLogger.Gdas.GdasView.Dialogs.ConfigDialogs;

import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASSettings;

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

/**
*  The options dialog showing the current year and
*  allowing remote mode to be set.
*/

public class GDASOptionsWindow extends JDialog implements ActionListener{
	//Panels
	private JPanel contentPanel;
	private JPanel yearPanel;
	private JPanel remotePanel;
	private JPanel buttonPanel;

	// Text fields
	private JTextField yearText;

	//Buttons and check boxes
	private JButton setButton, cancelButton;
	private JCheckBox remoteEnable;

	GDASSettings settings;

	//**********************Constructor method*****************************

	public GDASOptionsWindow(JFrame frame, GDASSettings set)
	{
		super(frame, "GDASView Options", true);
		settings = set;

		setResizable(false);

		contentPanel = (JPanel) getContentPane();
		contentPanel.setLayout(new GridLayout(3,1));

		try{
			// UIManager's look and feel is process-wide, so this also affects Swing windows
			// created afterwards; a failure is only printed.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch(Exception exc) {System.err.println("Error loading L&F: " + exc);}

		yearPanel = new JPanel();
		yearPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		yearPanel.setLayout(new FlowLayout());
		contentPanel.add(yearPanel);
		yearPanel.add(new JLabel("Enter the current year:"));
		String yearString = settings.getYearString();
		yearText = new JTextField(yearString,5);
		// Disabled, so the text passed to setYear is always the one read from settings here.
		yearText.setEnabled(false);
		yearPanel.add(yearText);

		remotePanel = new JPanel();
		remotePanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		remotePanel.setLayout(new FlowLayout());
		contentPanel.add(remotePanel);
		remoteEnable = new JCheckBox("Remote operation mode:");
		remotePanel.add(remoteEnable);
		remoteEnable.setSelected(settings.getRemoteMode());
		// Once remote mode is on, the box stays ticked and cannot be cleared from this dialog.
		if (settings.getRemoteMode())
		{
			remoteEnable.setEnabled(false);
		}

		//Set and cancel buttons
		buttonPanel = new JPanel();
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		buttonPanel.setLayout(new FlowLayout());
		contentPanel.add(buttonPanel);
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
		// Because the dialog is modal, setVisible blocks until it is disposed, so the constructor
		// returns only after the user closes it.
		this.setVisible(true);
	}

	//**************************ActionListener method****************************

	public void actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();
		if (source == setButton)
		{
			boolean yearValid = false;

			try{
				if (remoteEnable.isSelected())
				{
					// Answering No closes the dialog without saving the year or remote mode;
					// closing the warning returns CLOSED_OPTION, which is not NO_OPTION, and
					// carries on as Yes.
					int n = JOptionPane.showConfirmDialog(this,"Setting remote mode disables some GDASView functions\nContinue?","Warning",JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE);
					if (n==javax.swing.JOptionPane.NO_OPTION)
					{
						dispose();
						return;
					}
					settings.setRemoteMode(true);
				}
				else
				{
					settings.setRemoteMode(false);
				}
				// Remote mode is already stored by this point, so an invalid year keeps the dialog
				// open with the mode change in place.
				yearValid = settings.setYear(yearText.getText());
				if (!yearValid)
				{
					JOptionPane.showMessageDialog(this, "Invalid year", "Error", JOptionPane.ERROR_MESSAGE);
				}
			}catch (NumberFormatException ne){
				JOptionPane.showMessageDialog(this, "Invalid year", "Error", JOptionPane.ERROR_MESSAGE);
			}
			if (yearValid)
			{
				dispose();
			}
		}
		else if (source == cancelButton)
		{
			dispose();
		}
	}
}
