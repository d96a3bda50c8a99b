package bgs.geophys.DataLogger.Gdas.GdasView.Data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import bgs.geophys.DataLogger.Gdas.GdasView.FileFormats.IBFV2_00;
import bgs.geophys.DataLogger.Gdas.GdasView.FileFormats.IYFV1_01;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Baseline functions fitted to a baseline file, and the INTERMAGNET baseline and yearmean files.
 * <p>
 * The baseline file of 2023 holds four observations at 02:00 UTC on 1, 11, 21 and 31 January with
 * H 20000, 20010, 20020, 20090 (the last an outlier), D -2.0°, -1.9°, -1.8°, -1.7° (-120', -114',
 * -108', -102') and Z 40000, 39990, 39980, 39970 nT, SD -1.5 nT. Order 0 gives the mean: H 20030,
 * or 20010 without the outlier; D -111'; Z 39985. Order 1 through the first three H points is
 * 20000 + 1 nT a day from 1 January 02:00, so 20030 on 31 January 02:00. The tests run in New
 * York time, where 1 January 02:00 UTC is still 31 December: the fit must count time in UTC.
 */
public class BaselineFunctionFileTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private TimeZone zone;
	private String home;
	private GDASBaselineFile baselines;
	private BaselineFunctionFile functions;

	@Before
	public void setUp() throws Exception {
		zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		home = System.getProperty("user.home");
		System.setProperty("user.home", tmp.getRoot().getPath());
		String[] dates = {"01-Jan-2023", "11-Jan-2023", "21-Jan-2023", "31-Jan-2023"};
		double[] h = {20000, 20010, 20020, 20090};
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 4; i++)
			text.append(String.format(Locale.ROOT, "%03d %s 02:00:00  -1.0000 %9.4f    0.0000   0.0000      0.0 "
					+ "02:00:00   63.0000 %8.1f %8.1f    0.0000      0.0   123456   0123 JS       -1.5    1    1    1     1\r\n",
					1 + 10 * i, dates[i], -2.0 + 0.1 * i, h[i], 40000.0 - 10 * i));
		File file = new File(tmp.getRoot(), "TST_Baseline_2023.txt");
		Files.write(file.toPath(), text.toString().getBytes());
		open();
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
		System.setProperty("user.home", home);
	}

	// Reads the baseline file and its functions file, as the baseline window does
	private void open() {
		baselines = new GDASBaselineFile(new File(tmp.getRoot(), "TST_Baseline_2023.txt"));
		functions = new BaselineFunctionFile(baselines, "gd1_tst");
	}

	private static DateTime date(int day, int hour) {
		DateTime date = new DateTime();
		date.setDate(day, 2023);
		date.setTime(hour, 0, 0, 0);
		return date;
	}

	private float adopted(int day, int comp) {
		return functions.getAdoptedBaseline(date(day, 2), comp);
	}

	// Reject a point, raise the order, add and remove a discontinuity, save and reopen
	@Test
	public void fitsRejectsSplitsAndSaves() {
		assertEquals(20030, adopted(15, 0), 0.01);
		assertEquals(-111, adopted(15, 1), 0.01);
		baselines.setIsBaselineEntryValid(0, 3, false);
		assertEquals(20010, adopted(15, 0), 0.01);
		functions.setFunctionOrder(0, date(40, 0), 1);
		assertEquals(20030, adopted(31, 0), 0.01);
		assertEquals(20000, adopted(1, 0), 0.01);

		// Split on 16 January: the first part is the line through two points, the second holds
		// one point, too few for order 1, so it falls back to order 0
		functions.addDiscontinuity(0, date(16, 0));
		assertEquals(2, functions.getNumberOfFunctions(0));
		assertEquals(20010, adopted(11, 0), 0.01);
		assertEquals(20020, adopted(31, 0), 0.01);
		assertEquals(0, functions.getFunction(0, 1).getOrder());
		functions.removeDiscontinuity(0, 1);
		assertEquals(1, functions.getNumberOfFunctions(0));
		assertEquals(20030, adopted(31, 0), 0.01);

		functions.save();
		baselines.save(false);
		open();
		assertFalse(baselines.getEntries().get(3).isHBaselineValid());
		assertEquals(1, functions.getFunction(0, 0).getOrder());
		assertEquals(20030, adopted(31, 0), 0.01);
		assertEquals(39985, adopted(31, 2), 0.01);
	}

	// Shift+drag over points of H and Z: notification is held back until the drag ends, then both
	// components are refitted
	@Test
	public void rejectingPointsOfTwoComponentsRefitsBoth() {
		baselines.setIsNotify(false);
		baselines.setIsBaselineEntryValid(0, 3, false);
		baselines.setIsBaselineEntryValid(2, 0, false);
		assertEquals(20030, adopted(15, 0), 0.01);
		baselines.setIsNotify(true);
		assertEquals(20010, adopted(15, 0), 0.01);
		assertEquals(39980, adopted(15, 2), 0.01);
	}

	// A functions file that can't be parsed gives the default functions, which can still be edited
	@Test
	public void unreadableFunctionsFileGivesTheDefaultFunctions() throws Exception {
		Files.write(new File(tmp.getRoot(), "TST_gd1_tst_Functions_2023.xml").toPath(), "not xml".getBytes());
		open();
		assertEquals(20030, adopted(15, 0), 0.01);
		functions.setFunctionOrder(0, date(40, 0), 1);
		assertEquals(20072, adopted(31, 0), 0.01);
	}

	// Two points at one time give no line: the fit falls back to order 0, their mean
	@Test
	public void unsolvableFitFallsBackToTheMean() {
		Vector<Double> x = new Vector<>(List.of(10.0, 10.0)), y = new Vector<>(List.of(1.0, 3.0));
		BaselineFunctionEntry entry = new BaselineFunctionEntry(date(1, 0), date(365, 0), x, y, 0, 1);
		assertEquals(0, entry.getOrder());
		assertArrayEquals(new double[] {2}, entry.getCoefficients(), 1e-9);
	}

	// Write IM Baseline File (false when it can't be written): observed baselines (rejected ones
	// missing), one adopted row a day with delta F from the day file at 12:01, and "d" on the first
	// day after a discontinuity. On 11 January H var 3990, Z var -7985 and F 39999.5 with the
	// adopted H 20010, Z 39985 and SD -1.5 give F vector 40000 (24000, 32000) and F scalar 39998:
	// delta F 2.00.
	@Test
	public void ibfFileHoldsObservedAndAdoptedBaselines() throws Exception {
		GDASSettings settings = new GDASSettings();
		GDASObservatory obs = new GDASObservatory("Testobs");
		obs.setCode("TST");
		settings.gdasObservatories.add(obs);
		GDASLogger logger = new GDASLogger("gd1_tst");
		logger.setObservatory(0);
		logger.setRecordFormat(GDASSettings.FLARE_ASC_FORMAT);
		logger.setRawDirectoryString(tmp.newFolder("raw").getPath());
		GDASData day = new GDASData(logger, obs, 2023, 1, 11);
		for (int min = 0; min < 1440; min++) {
			day.setHVar(min / 60, min % 60, 0, 3990f);
			day.setDVar(min / 60, min % 60, 0, 0f);
			day.setZVar(min / 60, min % 60, 0, -7985f);
			day.setFppm(min / 60, min % 60, 0, 39999.5f);
		}
		day.writeData(new File(logger.getRawDirectoryString(), "gd1_tst230111.asc"), GDASSettings.FLARE_ASC_FORMAT);

		baselines.setIsBaselineEntryValid(0, 3, false);
		functions.addDiscontinuity(1, date(16, 0));
		IBFV2_00 ibf = new IBFV2_00();
		ibf.setOutputDirectory(new File(tmp.getRoot(), "none"));
		assertFalse(ibf.writeFile(baselines, functions, "HDZF", 24000.4, 40000.6, logger, settings));
		ibf.setOutputDirectory(tmp.getRoot());
		assertTrue(ibf.writeFile(baselines, functions, "HDZF", 24000.4, 40000.6, logger, settings));

		List<String> lines = Files.readAllLines(new File(tmp.getRoot(), "tst2023.blv").toPath());
		assertEquals(374, lines.size());
		assertEquals("HDZF 24000 40001 TST 2023", lines.get(0));
		assertEquals("001  20000.00 -00120.00  40000.00 -00001.50", lines.get(1));
		assertEquals("031  99999.00 -00102.00  39970.00 -00001.50", lines.get(4));
		assertEquals("*", lines.get(5));
		assertEquals("001  20010.00 -00117.00  39985.00 -00001.50  999.00 c", lines.get(6));
		assertEquals("011  20010.00 -00117.00  39985.00 -00001.50  002.00 c", lines.get(16));
		assertEquals("016  20010.00 -00105.00  39985.00 -00001.50  999.00 d", lines.get(21));
		assertEquals("365  20010.00 -00105.00  39985.00 -00001.50  999.00 c", lines.get(370));
		assertEquals("*", lines.get(371));
		// with no output folder set, the file lands beside the baseline file
		assertTrue(new File(tmp.getRoot(), "tst2023.blv").delete());
		assertTrue(new IBFV2_00().writeFile(baselines, functions, "HDZF", 24000.4, 40000.6));
		assertTrue(new File(tmp.getRoot(), "tst2023.blv").exists());
	}

	// Write IM Yearmean File: H 24000, D -1.5°, Z 32000, F 40000 give I 53°07.8', X 23992, Y -628.
	// The lines stay in year order and a year written again replaces its line.
	@Test
	public void yearmeanFileKeepsOneLineAYearInOrder() throws Exception {
		GDASObservatory obs = new GDASObservatory("Testobs");
		obs.setCode("TST");
		File file = new File(tmp.getRoot(), IYFV1_01.getOutputFileName("TST"));
		new IYFV1_01().writeFile(file, obs, 2023, 25000, -1.5, 32000, 40000);
		new IYFV1_01().writeFile(file, obs, 2021, 24000, -1.5, 32000, 40000);
		new IYFV1_01().writeFile(file, obs, 2023, 24000, -1.5, 32000, 40000);

		List<String> lines = Files.readAllLines(file.toPath());
		assertEquals("yearmean.tst", file.getName());
		assertEquals(12, lines.size());
		assertEquals("                              Testobs, TST", lines.get(3));
		assertEquals(" 2021.500 -01 30.0  53 07.8  24000  23992 -00628  32000  40000 A  DHZ    ", lines.get(10));
		assertEquals(" 2023.500 -01 30.0  53 07.8  24000  23992 -00628  32000  40000 A  DHZ    ", lines.get(11));
	}
}
