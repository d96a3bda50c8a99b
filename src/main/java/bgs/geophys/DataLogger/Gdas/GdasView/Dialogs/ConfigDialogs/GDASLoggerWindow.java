package bgs.geophys.DataLogger.Gdas.GdasView.Dialogs.ConfigDialogs;

import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASSettings;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 *  A class dialog window for input of Logger details.
 */

public class GDASLoggerWindow extends JDialog
	implements ActionListener {

	/**
	 *  Constructor.
	 *
	 *@param  frame  The parent frame
	 *@param  set    Program settings
	 */
	public GDASLoggerWindow(JFrame frame, GDASSettings set) {

		// The third argument makes the dialog modal, so it blocks input to the parent frame while
		// open.
		super(frame,"GDAS Loggers",true);

		final Border emptyBorder;

		settings = set;
		setResizable(false);

		emptyBorder = BorderFactory.createEmptyBorder(0,0,0,0);
		contentPanel = (JPanel) this.getContentPane();
		// This cast relies on JDialog's default content pane being a JPanel.
		contentPanel.setLayout(new BoxLayout(contentPanel,BoxLayout.Y_AXIS));
		contentPanel.setAlignmentX(0.0f);
		contentPanel.setBorder(emptyBorder);

		/* Use the system look and feel */
		try {
			UIManager.setLookAndFeel(
				UIManager.getSystemLookAndFeelClassName());
		}
		catch(Exception exc) {
			System.err.println("Error loading L&F: "+exc);
		}

		/* Create the tabbed panel and add the appropriate panels */
		detPanel = new JTabbedPane(SwingConstants.TOP);
		/* Build the logger panel */
		loggerPanel = new GDASLoggerPanel(frame, settings);
		/* Build the observatory panel */
		observatoryPanel = new GDASObservatoryPanel(settings, loggerPanel);

		detPanel.add("Loggers", loggerPanel);
		detPanel.add("Observatories", observatoryPanel);

		/* Button panel */
		buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

		closeButton = new JButton("Close");
		closeButton.addActionListener(this);
		buttonPanel.add(closeButton);
		buttonPanel.setBorder(emptyBorder);

        // The content panel holds the tabbed main panel and the button panel
        contentPanel.add(detPanel);
        contentPanel.add(buttonPanel);

		// pack must run before centring so the dialog's final size is known.
		pack();
		/* Centre the dialog window in the parent */
		this.setLocationRelativeTo(frame);
		// For a modal dialog this call blocks until the dialog is disposed, so the close
		// operation is set first.
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setVisible(true);
	}

	/**
	 *  A method which responds to action events
	 *
	 *@param  e  the action event
	 */
	public void actionPerformed(ActionEvent e) {

		final Object source;
		source=e.getSource();

		if(source == closeButton) {

			// Dispose releases the dialog. Settings changed by Save stay in the shared settings
			// object.
			dispose();
			return;
		}
	}

	/* Application window */
	private JTabbedPane detPanel;
	private JPanel contentPanel,
				   buttonPanel;

	private GDASLoggerPanel loggerPanel;
	private GDASObservatoryPanel observatoryPanel;

	private JButton closeButton;

	private GDASSettings settings;
}
