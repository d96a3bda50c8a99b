/*
 * Builds and runs the modal dialog for one absolute observation: the first constructor can first
 * load an observation from a file the user picks, then lays out tabbed circle, declination,
 * inclination and results panels that all share the same AbsoluteObservation. Saving runs in a
 * fixed order: the observation file first, then a baseline entry, then an entry in the observation
 * list file. Each save step picks a directory from the logger's stored setting, falls back to a
 * default tree, and records what it used back in GDASSettings, which is saved to disk whenever it
 * is flagged edited.
 */
package bgs.geophys.DataLogger.Gdas.GdasView.Dialogs.AbsoluteObsDialog;

import bgs.geophys.DataLogger.Gdas.GdasView.Data.AbsoluteObservation;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASBaselineFile;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASBaselineFileEntry;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASData;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASObservationListFile;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASObservationListFileEntry;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASSettings;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASViewPrinter;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.JPrintableTextComponent;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 *  The absolute observation panel
 *
 */
public class GDASAbsoluteWindow extends javax.swing.JDialog implements ActionListener {
	/**
	 * Components are created in DisplayWindow, so they stay null for a window built with the
	 * three-argument constructor.
	 */
	private JPanel contentPanel, buttonPanel;
	private JTabbedPane obsPanel;
	private CirclePanel circPanel;
	private DeclinationPanel decPanel;
	private InclinationPanel incPanel;
	private AbsoluteHeadingPanel headPanel;
	private BaselinePanel basePanel;
	private JButton closeButton, saveButton, loadButton, printButton;
	private AbsoluteObservation absOb;
	private GDASData gdasData;
	private GDASSettings settings;
	/**
	 * Set only by SaveAbsoluteObservation from the save chooser's selection.
	 */
	private File absoluteFile;
	/**
	 * When true, initialise asks for a file to load before anything is shown.
	 */
	private boolean openOb = true;
	/**
	 * Passed through to the baseline and list file writers as their message-suppression flag.
	 */
	private boolean suppressMsgs = false;
	/**
	 * Shown in the title; empty until a file is loaded or written.
	 */
	private String fileName = "";
	private JFrame parent;

	/**
	 *  Create a new GDAS absolute observation window and display it,
	 *  optionally opening an existing observation file first.
	 *
	 *@param  p      Parent window
	 *@param  A      Absolute observation
	 *@param  fp     GDAS data
	 *@param  set    Settings object
	 *@param  op     true to open an existing observation file
	 */
	public GDASAbsoluteWindow(JFrame p, AbsoluteObservation A, GDASData fp, GDASSettings set, boolean op) {
		// The dialog is modal, so the setVisible call reached through initialise blocks and this
		// constructor returns only after the dialog is closed.
		super(p, "Absolute Observation", true);
		absOb = A;
		gdasData = fp;
		settings = set;
		openOb = op;
		parent = p;
		initialise();
	}

	/**
	 *  Create a new GDAS absolute observation window. The observation passed is
	 *  a pre-defined observation.
	 *
	 *@param  p      Parent window
	 *@param  A      Absolute observation
	 *@param  set    Settings object
	 */
	public GDASAbsoluteWindow(JFrame p, AbsoluteObservation A, GDASSettings set) {
		// Builds no components and never calls initialise, so the window is not shown and gdasData
		// stays null; only the save methods and setSuppressMsgs are usable on this instance.
		super(p);
		absOb = A;
		settings = set;
		parent = p;
	}

	/**
	 *  Initialise the absolute observation. Will open an existing observation if
	 *  required
	 */
	private void initialise() {
		// The chooser starts in the directory of the logger's last absolute file, or in the
		// chooser's default directory if that path cannot be read.
		if (openOb) {
			try {
				JFileChooser fc;
				try {
					File f = new File(settings.gdasLoggers.getLogger().getAbsFile());
					String absPath = f.getParent();
					fc = new JFileChooser(absPath);
				} catch (SecurityException se) {
					// don't know what to do here, can't get path
					fc = new JFileChooser();
				}
				SwingUtilities.updateComponentTreeUI(fc);
				// Cancelling the chooser disposes the dialog and returns before DisplayWindow, so
				// no window appears.
				int returnVal = fc.showOpenDialog(this);
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					try {
						File absoluteFile = fc.getSelectedFile();
						// A false result from ReadAbsFile also disposes and returns; a
						// NullPointerException or SecurityException only shows a message and still
						// falls through to display the window.
						boolean status = absOb.ReadAbsFile(absoluteFile);
						if (status == true) {
							fileName = absoluteFile.getName();
						} else {
							JOptionPane.showMessageDialog(this, "Error reading absolute observation file", "Error",
									JOptionPane.ERROR_MESSAGE);
							dispose();

							return;
						}
					}
					catch (NullPointerException error) {
						JOptionPane.showMessageDialog(this, "Invalid File Name: " + fc.getSelectedFile().getPath(),
								"Error", JOptionPane.ERROR_MESSAGE);
					} catch (SecurityException error) {
						JOptionPane.showMessageDialog(this, "File " + fc.getSelectedFile().getPath() + " , access denied.",
								"Error", JOptionPane.ERROR_MESSAGE);
					}
				} else {
					dispose();

					return;
				}
			} catch (NumberFormatException nfe) {
			}
		}
		// Cleared after any load so that a freshly read observation does not count as changed.
		absOb.edited = false;
		DisplayWindow();
	}

	/**
	 *  Display the window
	 */
	private void DisplayWindow() {
		setResizable(false);
		this.setTitle("GDAS Absolute Observation " + fileName);

		contentPanel = (JPanel) getContentPane();
		contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
		contentPanel.setAlignmentX(LEFT_ALIGNMENT);
		try {
			// UIManager sets the look and feel for the whole application, not only for this
			// dialog.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception exc) {
			System.err.println("Error loading L&F: " + exc);
		}

		obsPanel = new JTabbedPane(JTabbedPane.BOTTOM);
		// Construction order matters: the declination and inclination panels take basePanel, the
		// circle panel takes decPanel, and the heading panel takes all four, so each must exist
		// before the panel that uses it.
		basePanel = new BaselinePanel(parent, absOb, gdasData, settings);
		decPanel = new DeclinationPanel(absOb, basePanel, settings.getAngleUnits());
		incPanel = new InclinationPanel(absOb, basePanel, settings.getAngleUnits());
		circPanel = new CirclePanel(absOb, decPanel, settings.getAngleUnits());
		obsPanel.add("Circle Readings", circPanel);
		obsPanel.add("Declination", decPanel);
		obsPanel.add("Inclination", incPanel);
		obsPanel.add("Results", basePanel);
		headPanel = new AbsoluteHeadingPanel(absOb, settings, circPanel, basePanel, decPanel, incPanel);

		buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		printButton = new JButton("Print");
		printButton.addActionListener(this);
		buttonPanel.add(printButton);
		saveButton = new JButton("Save");
		saveButton.addActionListener(this);
		buttonPanel.add(saveButton);
		closeButton = new JButton("Close");
		closeButton.addActionListener(this);
		buttonPanel.add(closeButton);

		contentPanel.add(headPanel);
		contentPanel.add(obsPanel);
		contentPanel.add(buttonPanel);

		pack();

		setLocationRelativeTo(parent);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		// Because the dialog is modal, this call blocks until it is disposed.
		setVisible(true);
	}

	/**
	 * The baseline and list-file entries are written only when the observation file was written.
	 */
	public void SaveObservation() {
		// The list file entry is written after the baseline entry; both record their file's parent
		// as the logger's baseline directory, so the list file's directory is the one left in the
		// settings.
		if (SaveAbsoluteObservation()) {
			SaveBaselineEntry();
			SaveAbsoluteEntry();
		}
	}

	/**
	 *  Save the absolute observation. Check that the absolute file has been
	 *  created and save it.
	 *
	 *@return    true if succesfully saved, false otherwise (also when the user declines to
	 *           overwrite an existing file).
	 */
	public boolean SaveAbsoluteObservation() {
		String sep = System.getProperty("file.separator"); // file separator
		// The logger's last saved absolute file path; if empty or missing, a default directory is
		// built as user.home/data/absolute/gdasN/CODE/YEAR, e.g. logger "gdas2_x" with code ABC
		// gives ~/data/absolute/gdas2/ABC/YYYY.
		String path = absOb.logger.getAbsFile();
		File pathdir = new File(path);
		if (path.equals("") || !pathdir.exists()) /* if directory does not exist*/
		{
			// default path
			path = System.getProperty("user.home") + sep + "data" + sep + "absolute" + sep + "gdas"
					+ Integer.toString(getGdasNumber(absOb.logger.getLoggerName())) + sep + absOb.observatory.getCode()
					+ sep + absOb.obDate.getDateYear();

			// check default path exists. If it doesn't, create it.
			pathdir = new File(path);
			if (!pathdir.exists()) {
				int choice = JOptionPane.showConfirmDialog(this,
						"The default directory for this observation does not exist.\n" +
								"Select \"Yes\" to create it, or \"No\" to select the directory to use.\nDefault: \"" + path +
								"\"",
						"Create 'Default' observation directory?", JOptionPane.YES_NO_OPTION);

				// On Yes the directory is created and its absolute path used; on No, path stays
				// the default string and the user chooses the location in the save chooser.
				if (choice == JOptionPane.YES_OPTION) {
					pathdir = new File(System.getProperty("user.home") + sep + "data" + sep + "absolute" + sep + "gdas"
							+ Integer.toString(getGdasNumber(absOb.logger.getLoggerName())) + sep
							+ absOb.observatory.getCode() + sep
							+ absOb.obDate.getDateYear());

					if (!pathdir.exists()) {
						pathdir.mkdirs();
					}
					path = pathdir.getAbsolutePath();
				}
			}

		}
		JFileChooser fc = new JFileChooser(path);
		SwingUtilities.updateComponentTreeUI(fc);
		// Pre-fills the name from the observation's default file name, so the user usually only
		// confirms it.
		fc.setSelectedFile(new File(absOb.getDefaultObFilename()));
		int returnVal = fc.showSaveDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			boolean writefile = true;
			absoluteFile = fc.getSelectedFile();
			// An existing file is written only after the user confirms the overwrite; declining
			// makes the method return false.
			if (absoluteFile.exists()) {
				writefile = false;
				int n = JOptionPane.showConfirmDialog(this, "File " + absoluteFile.getPath() + " exists.\n"
						+ "Overwrite?", "Warning", JOptionPane.YES_NO_OPTION,
						JOptionPane.WARNING_MESSAGE);
				if (n == JOptionPane.YES_OPTION)
					writefile = true;
				else
					writefile = false;
			}
			try {
				if (writefile) {
					absOb.WriteAbsFile(absoluteFile);
					absOb.observationFile = absoluteFile;
					// Remembers the written file for this logger, which is where initialise opens
					// its chooser next time.
					settings.gdasLoggers.setAbsFile(absOb.logger.getLoggerName(), absoluteFile.getPath());
					settings.edited = true;
					fileName = absoluteFile.getName();
					absOb.edited = false;
				}
			} catch (IOException error) {
				JOptionPane.showMessageDialog(this, "Error writing data file, " + absoluteFile, "Error",
						JOptionPane.ERROR_MESSAGE);
				writefile = false;
			}
			// Saved whenever settings carry an edited flag, including flags set by earlier actions
			// even if this write was declined or failed.
			if (settings.edited) {
				settings.save();
			}
			// Declined or failed: nothing was written, so no baseline or list entry either.
			return writefile;
		} else
			return false;
	}

	/**
	 *  Save the baseline entry.
	 */
	public void SaveBaselineEntry() {
		String sep = System.getProperty("file.separator"); // file separator
		// Default directory: the parent baseline path followed directly by the logger number, then
		// the year, e.g. parent + "2" + sep + YYYY.
		String defpath = GDASSettings.getParentBaselinePath() + Integer.toString(getGdasNumber(absOb.logger.getLoggerName())) + sep
				+ absOb.obDate.getDateYear();
		String path = absOb.logger.getBaselineFileDir();
		if (path.equals("")) {
			path = defpath;
		}
		File pathdir = new File(path);
		// Lookup order is the logger's stored baseline directory, then the default directory; the
		// default is used only if the file is missing in the first.
		File filename = new File(pathdir, GDASBaselineFile.getBaselineFilename(absOb.observatory.getCode(),
				absOb.obDate.getDateYear()));
		if (!filename.exists()) {
			pathdir = new File(defpath);
			filename = new File(pathdir, GDASBaselineFile.getBaselineFilename(absOb.observatory.getCode(),
					absOb.obDate.getDateYear()));
		}
		if (!filename.exists()) {
			int choice = JOptionPane.showConfirmDialog(this,
					"The default baseline file for this observation does not exist.\n"
							+ "Select \"Yes\" to create it, or \"No\" to select the file to use.\n"
							+ "Default: \"" + filename.getPath() + "\"",
					"Create 'Default' baseline file?", JOptionPane.YES_NO_OPTION);

			// On Yes only the directory is created here; the file itself is left to the baseline
			// file's addEntry.
			if (choice == JOptionPane.YES_OPTION) {
				if (!pathdir.exists()) {
					pathdir.mkdirs();
				}

			} else {
				JFileChooser fc = new JFileChooser(filename);
				fc.setSelectedFile(filename);
				SwingUtilities.updateComponentTreeUI(fc);
				fc.setAcceptAllFileFilterUsed(false);
				int returnVal = fc.showSaveDialog(this);
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					filename = fc.getSelectedFile();
				} else {
					// A cancelled chooser leaves filename null, so no entry is added and the
					// stored directory is not changed.
					filename = null;
				}
			}
		}
		if (filename != null) {
			GDASBaselineFile baselineFile = new GDASBaselineFile(filename);
			// The header flag comes from the settings; the entry is built from the current
			// observation values.
			baselineFile.addEntry(new GDASBaselineFileEntry(absOb), settings.isWriteBaselineFileHeader(), true, suppressMsgs);
			// Stores the directory actually used, so the next save looks there first.
			settings.gdasLoggers.setBaselineFileDir(absOb.logger.getLoggerName(), filename.getParent());
			settings.edited = true;
		}
		if (settings.edited) {
			settings.save();
		}
	}

	/**
	 *  Save the entry in the absolute observation list file.
	 */
	public void SaveAbsoluteEntry() {
		String sep = System.getProperty("file.separator"); // file separator
		String defpath = GDASSettings.getParentBaselinePath() + Integer.toString(getGdasNumber(absOb.logger.getLoggerName())) + sep
				+ absOb.obDate.getDateYear();
		String path = absOb.logger.getBaselineFileDir();
		if (path.equals("")) {
			path = defpath;
		}
		File pathdir = new File(path);
		// The list file is named CODE_AbsObs_YEAR.txt, e.g. ABC_AbsObs_YYYY.txt, and is searched
		// for in the same two directories as the baseline file.
		File filename = new File(pathdir, absOb.observatory.getCode() + "_AbsObs_" + absOb.obDate.getDateYear() + ".txt");
		if (!filename.exists()) {
			pathdir = new File(defpath);
			filename = new File(pathdir, absOb.observatory.getCode() + "_AbsObs_" + absOb.obDate.getDateYear() + ".txt");
		}
		if (!filename.exists()) {
			int choice = JOptionPane.showConfirmDialog(this,
					"The default absolute observation list file for this observation does not exist.\n"
							+ "Select \"Yes\" to create it, or \"No\" to select the file to use.\n"
							+ "Default: \"" + filename.getPath() + "\"",
					"Create 'Default' absolute observation list file?", JOptionPane.YES_NO_OPTION);

			if (choice == JOptionPane.YES_OPTION) {
				// Unlike the baseline case, pathdir is reset to the default directory, so on Yes
				// the default directory is always the one created.
				pathdir = new File(defpath);
				if (!pathdir.exists()) {
					pathdir.mkdirs();
				}
			} else {
				JFileChooser fc = new JFileChooser(filename);
				fc.setSelectedFile(filename);
				SwingUtilities.updateComponentTreeUI(fc);
				fc.setAcceptAllFileFilterUsed(false);
				int returnVal = fc.showSaveDialog(this);
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					filename = fc.getSelectedFile();
				} else {
					// Cancelling skips the entry and leaves the stored directory unchanged.
					filename = null;
				}
			}
		}
		if (filename != null) {
			GDASObservationListFile observationListFile = new GDASObservationListFile(filename);
			observationListFile.addEntry(new GDASObservationListFileEntry(absOb), settings.isWriteBaselineFileHeader(), suppressMsgs);
			settings.gdasLoggers.setBaselineFileDir(absOb.logger.getLoggerName(), filename.getParent());
			settings.edited = true;
		}
		if (settings.edited) {
			settings.save();
		}
	}

	/**
	 *  A button has been pressed
	 *
	 *@param  event  The button event
	 */
	public void actionPerformed(java.awt.event.ActionEvent event) {
		Object source = event.getSource();
		if (source == closeButton) {
			dispose();
		} else if (source == saveButton) {
			SaveObservation();
			// fileName changes only if the observation file was written, so after a declined or
			// failed save the title keeps its old name.
			this.setTitle("GDAS Absolute Observation " + fileName);
		} else if (source == printButton) {
			// Prints the observation's text form in portrait orientation.
			JPrintableTextComponent printableText = new JPrintableTextComponent(absOb.GetAbsString());
			GDASViewPrinter printer = new GDASViewPrinter();
			printer.setOrientation(GDASViewPrinter.PORTRAIT);
			printer.print(printableText);
		} else {
			JOptionPane.showMessageDialog(this, "Unhandled Event Absolute Window", "Warning",
					JOptionPane.WARNING_MESSAGE);
		}
	}

	/* Get the GDAS number from the last character of the first part of the logger name */
	public static int getGdasNumber(String logger_name) {
		try {
			StringTokenizer tokens = new StringTokenizer(logger_name, "_");
			String string = tokens.nextToken();

			// Only one digit is read, so "gdas12" gives 2.
			return Integer.parseInt(string.substring(string.length() - 1));
		} catch (NoSuchElementException e) {
			// fall back to the most likely logger number
		} catch (NumberFormatException e) {
			// fall back to the most likely logger number
		}

		// Reached for an empty or all-underscore name (no token) or a non-digit last character,
		// e.g. "gdasA" gives 1.
		return 1;
	}

	public void setSuppressMsgs(boolean value) {
		this.suppressMsgs = value;
	}
}
