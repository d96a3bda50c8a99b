/*
 * Drives the baseline window on the settings that settingsWithTwoObservations builds: observatory
 * TST, logger gd1_tst with Flare ASCII day files in a raw folder, and a baseline file of two
 * observations under a temporary user.home. The first test writes two days of constant variometer
 * data and clicks Write Final Data Files. A Timer answers the choice and folder dialogs, the test
 * waits for the writer threads, and it reads the output back as IAGA-2002. The second test reaches
 * private fields through field to add a discontinuity and hide subplots.
 */
package bgs.geophys.DataLogger.Gdas.GdasView.Dialogs.BaselineDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import bgs.geophys.DataLogger.Gdas.GdasView.Data.Angle;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.BaselineAnalysisData;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.DateTime;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASData;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASLogger;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASObservatory;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASSettings;
import bgs.geophys.DataLogger.Gdas.GdasView.Dialogs.MainWindow.GDASViewMainWindow;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.ui.Layer;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Write Final Data Files, from the baseline window that Baselines > View... opens.
 */
public class GDASBaselineDialogTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Captured when the test object is built, before settingsWithTwoObservations moves user.home.
	 */
	private String home = System.getProperty("user.home");

	@After
	public void restoreHome() {
		System.setProperty("user.home", home);
	}

	// Observations on 1 and 29 December 2023 with H 20010, D -2° (-120'), Z 39990, SD -1.5: order 0
	// adopts these. Variometer H 90, D 0, Z 10, F 44000 on 30 and 31 December give H 20100,
	// D -2°, Z 40000, F 43998.5. Their hourly means go beside them: the raw means stay as they were.
	@Test
	public void finalDataFilesCarryTheAdoptedBaselines() throws Exception {
		File raw = tmp.newFolder("raw"), out = tmp.newFolder("out");
		GDASSettings settings = settingsWithTwoObservations(raw);
		GDASObservatory obs = settings.gdasObservatories.getObservatory(0);
		GDASLogger logger = settings.gdasLoggers.getLogger(0);
		// These are the logger's own baselines, not the adopted ones; the last assertions check
		// that the logger keeps H at 20000.
		logger.setHBaseline(20000f);
		logger.setDeclinationBaseline(new Angle(-1.0));
		logger.setZBaseline(40000f);
		// Every minute of days 30 and 31 gets the same values: hour min / 60 and minute min % 60
		// cover 0 to 1439.
		for (int day = 30; day <= 31; day++) {
			GDASData data = new GDASData(logger, obs, 2023, 12, day);
			for (int min = 0; min < 1440; min++) {
				data.setHVar(min / 60, min % 60, 0, 90f);
				data.setDVar(min / 60, min % 60, 0, 0f);
				data.setZVar(min / 60, min % 60, 0, 10f);
				data.setFppm(min / 60, min % 60, 0, 44000f);
				data.setT(min / 60, min % 60, 0, 20f);
			}
			data.writeData(new File(raw, "gd1_tst2312" + day + ".asc"), GDASSettings.FLARE_ASC_FORMAT);
		}
		File means = new File(raw, "gd1_tst_2023_12.hmv");
		// readAllBytes needs the month's hourly means file to exist already after the two day
		// files are written; the final assertion compares it byte for byte.
		byte[] rawMeans = Files.readAllBytes(means.toPath());

		// The user picks IAGA-2002 (1 minute), Definitive and the output folder
		Timer user = new Timer(100, e -> {
			// Only modal dialogs are answered. An option pane with selection values gets the
			// matching choice set and then OK; one with no selection values just gets OK.
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof JDialog && ((JDialog) w).isModal()) {
					Object c = ((JDialog) w).getContentPane().getComponent(0);
					if (c instanceof JOptionPane) {
						JOptionPane pane = (JOptionPane) c;
						for (Object v : pane.getSelectionValues() == null ? new Object[0] : pane.getSelectionValues())
							if (v.equals("IAGA-2002 (1 minute)") || v.equals("Definitive"))
								pane.setInputValue(v);
						pane.setValue(JOptionPane.OK_OPTION);
					}
					if (c instanceof JFileChooser) {
						((JFileChooser) c).setSelectedFile(out);
						((JFileChooser) c).approveSelection();
					}
				}
		});
		user.start();
		GDASViewMainWindow main = new GDASViewMainWindow("GDASView");
		GDASBaselineDialog dialog = new GDASBaselineDialog(main, settings);
		// Write Final Data Files, the first button of the window's top panel
		Container top = (Container) dialog.getContentPane().getComponent(0);
		// invokeAndWait returns once the click handler returns; the writing goes on in
		// WriteDataHandler threads, which are joined next.
		SwingUtilities.invokeAndWait(((JButton) ((Container) top.getComponent(1)).getComponent(0))::doClick);
		// Joins each live WriteDataHandler thread, so the output is complete before it is listed
		// and read.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t instanceof GDASBaselineDialog.WriteDataHandler)
				t.join();
		user.stop();
		dialog.dispose();
		main.dispose();

		String[] names = out.list();
		// Sorted because File.list gives no fixed order.
		Arrays.sort(names);
		assertArrayEquals(new String[] {"gd1_tst20231230dmin.min", "gd1_tst20231231dmin.min", "gd1_tst_2023_12.hmv"}, names);
		GDASData data = new GDASData(logger, obs, 2023, 12, 31);
		data.readData(new File(out, "gd1_tst20231231dmin.min"), GDASSettings.IAGA_2002_60S_FORMAT);
		assertEquals(20100, data.getH(12, 0, 0), 0.01);
		assertEquals(-2, data.getD(12, 0, 0), 0.0001);
		assertEquals(40000, data.getZ(12, 0, 0), 0.01);
		assertEquals(43998.5, data.getFabs(12, 0, 0), 0.01);
		assertEquals(20000, settings.gdasLoggers.getLogger(0).getHBaseline(), 0);
		assertArrayEquals(rawMeans, Files.readAllBytes(means.toPath()));
	}

	/** Hiding a subplot, after a reset too: each shown subplot keeps its own discontinuity markers */
	@Test
	public void hiddenOrResetSubplotsKeepTheirOwnMarkers() throws Exception {
		GDASSettings settings = settingsWithTwoObservations(tmp.newFolder("raw"));
		GDASBaselineDialog dialog = new GDASBaselineDialog(new GDASViewMainWindow("GDASView"), settings);
		BaselinePlotPanel panel = (BaselinePlotPanel) field(dialog, "baselinePanel");
		DateTime split = new DateTime();
		split.setDate(15, 12, 2023);
		split.setTime(12, 0, 0, 0);
		SwingUtilities.invokeAndWait(() -> {
			((BaselineAnalysisData) field(panel, "BLdata")).functionFile.addDiscontinuity(0, split);	// H in two
			panel.setChartIsVisible(0, false);
		});
		// With H hidden, the first subplot is D, so its markers must be D's own.
		XYPlot d = (XYPlot) ((CombinedDomainXYPlot) field(panel, "combinedPlot")).getSubplots().get(0);
		assertEquals(1, d.getDomainMarkers(Layer.FOREGROUND).size());	// D's one function, not H's two

		SwingUtilities.invokeAndWait(() -> {
			panel.actionPerformed(new ActionEvent(panel, 0, "reset"));
			panel.setChartIsVisible(1, false);
		});
		assertEquals(5, ((CombinedDomainXYPlot) field(panel, "combinedPlot")).getSubplots().size());
		dialog.dispose();
	}

	/**
	 * Settings for 2023 with observatory TST and logger gd1_tst (Flare ASCII in raw), whose baseline
	 * file holds the observations of 1 and 29 December; user.home is the temporary folder.
	 */
	private GDASSettings settingsWithTwoObservations(File raw) throws Exception {
		// The baseline file and the settings both live under this root, as setBaselineFileDir
		// below points there too.
		System.setProperty("user.home", tmp.getRoot().getPath());
		GDASSettings settings = new GDASSettings();
		settings.setYear(2023);
		GDASObservatory obs = new GDASObservatory("Testobs");
		obs.setCode("TST");
		settings.gdasObservatories.add(obs);
		GDASLogger logger = new GDASLogger("gd1_tst");
		logger.setObservatory(0);
		logger.setRecordFormat(GDASSettings.FLARE_ASC_FORMAT);
		logger.setRawDirectoryString(raw.getPath());
		logger.setBaselineFileDir(tmp.getRoot().getPath());
		settings.gdasLoggers.add(logger);
		// The same fixed-width observation follows each day prefix. In 2023, 1 December is day 334
		// + 1 = 335 and 29 December is day 363.
		String line = " 02:00:00  -1.0000   -2.0000    0.0000   0.0000      0.0 02:00:00   63.0000  20010.0  39990.0"
				+ "    0.0000      0.0   123456   0123 JS       -1.5    1    1    1     1\r\n";
		Files.write(new File(tmp.getRoot(), "TST_Baseline_2023.txt").toPath(),
				("335 01-Dec-2023" + line + "363 29-Dec-2023" + line).getBytes());
		return settings;
	}

	/**
	 * getDeclaredField looks only in the object's own runtime class, not its superclasses; any
	 * reflection failure becomes an AssertionError.
	 */
	private static Object field(Object o, String name) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
