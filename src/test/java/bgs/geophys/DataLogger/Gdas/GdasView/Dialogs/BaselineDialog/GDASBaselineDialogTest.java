package bgs.geophys.DataLogger.Gdas.GdasView.Dialogs.BaselineDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import bgs.geophys.DataLogger.Gdas.GdasView.Data.Angle;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.BaselineFunctionFile;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASBaselineFile;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASData;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASLogger;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASObservatory;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASSettings;
import bgs.geophys.DataLogger.Gdas.GdasView.Dialogs.MainWindow.GDASLogPanel;
import bgs.geophys.DataLogger.Gdas.GdasView.Dialogs.MainWindow.GDASViewMainWindow;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.DecimalFormat;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JTabbedPane;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Write Final Data Files. The window's constructor opens a window, which a test may not do, so the
 * dialog (and its main window) are made without it and given the fields that openBaselineFile
 * sets; the write handler then runs as the button starts it.
 */
public class GDASBaselineDialogTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static Object allocate(Class<?> c) throws Exception {
		Field f = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		f.setAccessible(true);
		Object unsafe = f.get(null);
		return unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, c);
	}

	private static void set(Object dialog, String name, Object value) throws Exception {
		Field f = GDASBaselineDialog.class.getDeclaredField(name);
		f.setAccessible(true);
		f.set(dialog, value);
	}

	// Observations on 1 and 29 December 2023 with H 20010, D -2° (-120'), Z 39990, SD -1.5: order 0
	// adopts these. Variometer H 90, D 0, Z 10, F 44000 on 30 and 31 December give H 20100,
	// D -2°, Z 40000, F 43998.5. Their hourly means go beside them: the raw means stay as they were.
	@Test
	public void finalDataFilesCarryTheAdoptedBaselines() throws Exception {
		System.setProperty("user.home", tmp.getRoot().getPath());
		new GDASSettings();
		File raw = tmp.newFolder("raw"), out = tmp.newFolder("out");
		GDASLogger logger = new GDASLogger("gd1_tst");
		logger.setRecordFormat(GDASSettings.FLARE_ASC_FORMAT);
		logger.setRawDirectoryString(raw.getPath());
		logger.setHBaseline(20000f);
		logger.setDeclinationBaseline(new Angle(-1.0));
		logger.setZBaseline(40000f);
		GDASObservatory obs = new GDASObservatory("Testobs");
		obs.setCode("TST");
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
		byte[] rawMeans = Files.readAllBytes(means.toPath());
		String line = " 02:00:00  -1.0000   -2.0000    0.0000   0.0000      0.0 02:00:00   63.0000  20010.0  39990.0"
				+ "    0.0000      0.0   123456   0123 JS       -1.5    1    1    1     1\r\n";
		File file = new File(tmp.getRoot(), "TST_Baseline_2023.txt");
		Files.write(file.toPath(), ("335 01-Dec-2023" + line + "363 29-Dec-2023" + line).getBytes());
		GDASBaselineFile baselines = new GDASBaselineFile(file);

		GDASBaselineDialog dialog = (GDASBaselineDialog) allocate(GDASBaselineDialog.class);
		GDASLogPanel log = new GDASLogPanel();
		JTabbedPane tabs = new JTabbedPane();
		tabs.add("Output Log", log);
		set(dialog, "parent", allocate(GDASViewMainWindow.class));
		set(dialog, "logger", logger);
		set(dialog, "observatory", obs);
		set(dialog, "year", 2023);
		set(dialog, "baselineFile", baselines);
		set(dialog, "functionFile", new BaselineFunctionFile(baselines, "gd1_tst"));
		set(dialog, "outputLogPanel", log);
		set(dialog, "tabbedPane", tabs);
		set(dialog, "twoPlaceFormat", new DecimalFormat("0.0"));
		for (String button : new String[] {"writeAdoptedData", "updateButton", "writeIMBaselineFile", "writeIMYearmeanFile"})
			set(dialog, button, new JButton());
		dialog.new WriteDataHandler(dialog, GDASSettings.FLARE_ASC_FORMAT, GDASSettings.IAGA_2002_60S_FORMAT,
				GDASData.DATA_TYPE_DEFINITIVE, raw, out, false, 1).run();

		String[] names = out.list();
		Arrays.sort(names);
		assertArrayEquals(new String[] {"gd1_tst20231230dmin.min", "gd1_tst20231231dmin.min", "gd1_tst_2023_12.hmv"}, names);
		GDASData data = new GDASData(logger, obs, 2023, 12, 31);
		data.readData(new File(out, "gd1_tst20231231dmin.min"), GDASSettings.IAGA_2002_60S_FORMAT);
		assertEquals(20100, data.getH(12, 0, 0), 0.01);
		assertEquals(-2, data.getD(12, 0, 0), 0.0001);
		assertEquals(40000, data.getZ(12, 0, 0), 0.01);
		assertEquals(43998.5, data.getFabs(12, 0, 0), 0.01);
		assertEquals(20000, logger.getHBaseline(), 0);
		assertArrayEquals(rawMeans, Files.readAllBytes(means.toPath()));
	}
}
