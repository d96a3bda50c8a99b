/*
 * Drives the import and convert modes of ImportINDIGODataDialog end to end under JUnit, with a
 * Swing timer playing the user. setUp points user.home at a temporary folder and builds settings
 * with one observatory and one logger; the tests depend on that logger's raw folder, record format
 * and baselines, and restore puts user.home back afterwards. Each test writes input files and
 * calls run with a mode, a callback that sets controls in the chooser's accessory panel, and the
 * files to pick. It then checks the returned message title and reads the produced file back
 * through read.
 */
package bgs.geophys.DataLogger.Gdas.GdasView.FileFormats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import bgs.geophys.DataLogger.Gdas.GdasView.Data.Angle;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASData;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASLogger;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASObservatory;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASSettings;
import bgs.geophys.DataLogger.Gdas.GdasView.Dialogs.ImportINDIGODataDialog;
import bgs.geophys.DataLogger.Gdas.GdasView.Dialogs.MainWindow.GDASLogPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.Timer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** File > Import INDIGO Data... and File > Convert Data...: the dialog's chooser and its ProcessINDIGOData thread. */
public class INDIGOUSBDataTest {

	/**
	 * JUnit deletes this folder and everything under it after each test, including the fake home
	 * and raw folders made in setUp.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The real user.home, kept so restore can put it back for later tests in the same JVM.
	 */
	private String home;
	private GDASSettings settings;
	private GDASLogger logger;
	private GDASObservatory obs;
	private File raw;

	@Before
	public void setUp() throws Exception {
		home = System.getProperty("user.home");
		// Anything the code under test reads or writes beneath the home directory now stays inside
		// the temporary folder.
		System.setProperty("user.home", tmp.newFolder("home").getPath());
		settings = new GDASSettings();
		obs = new GDASObservatory("Eskdalemuir");
		obs.setCode("ESK");
		settings.gdasObservatories.add(obs);
		settings.gdasLoggers.add(new GDASLogger("gdas1_esk"));
		logger = settings.gdasLoggers.getLogger();
		// Index 0 is the only observatory added above, ESK.
		logger.setObservatory(0);
		raw = tmp.newFolder("raw");
		logger.setRawDirectoryString(raw.getPath());
		logger.setRecordFormat(GDASSettings.IMFV1_22_FORMAT);
		logger.setHBaseline(17000f);
		logger.setZBaseline(46000f);
		logger.setSiteDifference(10.5f);
		logger.setDeclinationBaseline(new Angle(-2.5));
	}

	@After
	public void restore() {
		System.setProperty("user.home", home);
	}

	/** The dialog in that mode: the user sets the chooser's panel and picks the files; gives the last message's title. */
	private String run(int mode, Consumer<Container> panel, File... files) throws Exception {
		BlockingQueue<String> shown = new LinkedBlockingQueue<>();
		// The timer repeats every 300 ms on the event dispatch thread until stopped. It therefore
		// keeps acting while the constructor below waits on any modal dialog it opens, and a
		// chooser or message shown later in the run is still handled.
		Timer user = new Timer(300, e -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof JDialog)
					for (Component c : ((JDialog) w).getContentPane().getComponents())
						if (c instanceof JFileChooser) {
							// The accessory is set up before approval, so the options the callback
							// picks are in place when the files are accepted.
							panel.accept((Container) ((JFileChooser) c).getAccessory());
							((JFileChooser) c).setSelectedFiles(files);
							((JFileChooser) c).approveSelection();
						} else if (c.getClass() == JOptionPane.class) {
							shown.add(((JDialog) w).getTitle());
							// Disposing the message stands in for the user pressing OK.
							w.dispose();
						}
		});
		user.start();
		new ImportINDIGODataDialog(null, settings, new GDASLogPanel(), null, null, mode);
		// Returns the first title queued. If no message appears within 60 s it returns null, so
		// the test fails on the assertion instead of hanging.
		String title = shown.poll(60, TimeUnit.SECONDS);
		user.stop();
		return title;
	}

	private GDASData read(File file, int format) {
		GDASData back = new GDASData(logger, obs, 2023);
		assertTrue(file.getName(), back.readData(file, format));
		return back;
	}

	@Test
	public void indigoFilesBecomeRescaledDayFilesInLoggersFormatAndFolder() throws Exception {
		logger.setINDIGOOffset(5f, 0);		// H
		logger.setINDIGOScale(2f, 2);		// Z
		StringBuilder text = new StringBuilder("ESK 2023-04-16 INDIGO USB V0 LOG\r\n");
		// Steps of 5 s from 0 to 175 give 36 lines, 00:00:00 to 00:02:55, twelve per minute for
		// minutes 0, 1 and 2.
		for (int s = 0; s < 180; s += 5)
			text.append(String.format("00:%02d:%02d 30.0 -4.0 110.0 22.0 482315 E\r\n", s / 60, s % 60));
		File dat = tmp.newFile("esk_2023_04_16.dat");
		Files.write(dat.toPath(), text.toString().getBytes());
		File txt = tmp.newFile("esk230415.txt");
		Files.write(txt.toPath(), ("ESK 00 00 00 20.0 -5.0 100.0 21.5 0\r\n"
				+ "ESK 00 01 00 21.0 -5.0 100.0 21.5 0\r\n").getBytes());

		assertEquals("Import complete", run(ImportINDIGODataDialog.IMPORT_INDIGO_MODE, p -> {}, dat, txt));
		// 5 s samples filtered to the logger's minutes; 00:03 has too few
		GDASData back = read(new File(raw, "apr1623.esk"), GDASSettings.IMFV1_22_FORMAT);
		// The expected numbers fit 17000 + 30 − 5, 46000 + 110 × 2 and, for F, 48231.5 + the site
		// difference of 10.5.
		assertEquals(17025.0f, back.getH(0, 2, 0), 0.1f);
		assertEquals(46220.0f, back.getZ(0, 2, 0), 0.1f);
		assertEquals(48242.0f, back.getFabs(0, 2, 0), 0.1f);
		assertEquals(GDASData.MISSING_DATA, back.getH(0, 3, 0), 0.1f);
		// the one-minute file's date comes from its name
		back = read(new File(raw, "apr1523.esk"), GDASSettings.IMFV1_22_FORMAT);
		// Likewise 17000 + 21 − 5 and 46000 + 100 × 2, from the text file's 00:01 line.
		assertEquals(17016.0f, back.getH(0, 1, 0), 0.1f);
		assertEquals(46200.0f, back.getZ(0, 1, 0), 0.1f);
	}

	@Test
	public void convertedFileLandsInChosenFormatTypeAndFolder() throws Exception {
		// Indices are hour, minute, second, as getH(0, 2, 0) for 00:02 shows above, so this sets
		// 03:01.
		GDASData day = new GDASData(logger, obs, 2023, 4, 15);
		day.setHVar(3, 1, 0, 10.5f);
		day.setDVar(3, 1, 0, -5.5f);
		day.setZVar(3, 1, 0, 200.3f);
		File imf = new File(raw, "apr1523.esk");
		day.writeData(imf, GDASSettings.IMFV1_22_FORMAT);
		File out = tmp.newFolder("out");

		assertEquals("Conversion complete", run(ImportINDIGODataDialog.CONVERT_FORMAT_MODE, p -> {
			// The accessory's children are taken by position: 1 holds the format controls, 2 the
			// data type and 3 the output folder field.
			Container format = (Container) p.getComponent(1), type = (Container) p.getComponent(2);
			((AbstractButton) format.getComponent(0)).doClick();
			((JComboBox<?>) format.getComponent(1)).setSelectedItem(GDASSettings.fileFormat[GDASSettings.IAGA_2002_60S_FORMAT]);
			((AbstractButton) type.getComponent(0)).doClick();
			((JComboBox<?>) type.getComponent(1)).setSelectedItem("Definitive");
			JTextField folder = (JTextField) ((Container) p.getComponent(3)).getComponent(1);
			folder.setText(out.getPath());
			((FocusListener) p).focusLost(new FocusEvent(folder, FocusEvent.FOCUS_LOST));
		}, imf));
		GDASData back = read(new File(out, "gdas1_esk20230415dmin.min"), GDASSettings.IAGA_2002_60S_FORMAT);
		assertEquals(10.5f, back.getHVar(3, 1, 0), 0.01f);
		assertEquals(-5.5f, back.getDVar(3, 1, 0), 0.1f);
		assertEquals(200.3f, back.getZVar(3, 1, 0), 0.01f);
		// Minute 03:02 was never set, so it must come back missing rather than copying a
		// neighbour.
		assertEquals(GDASData.MISSING_DATA, back.getHVar(3, 2, 0), 0.01f);
	}
}
