package bgs.geophys.DataLogger.Gdas.GdasView.FileFormats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import bgs.geophys.DataLogger.Gdas.GdasView.Data.Angle;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASData;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASLogger;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASObservatory;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASSettings;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** File > Import INDIGO Data...: the reading, re-scaling and writing that the import thread runs. */
public class INDIGOUSBDataTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String home;
	private GDASSettings settings;
	private GDASLogger logger;
	private GDASObservatory obs;

	@Before
	public void setUp() throws Exception {
		home = System.getProperty("user.home");
		System.setProperty("user.home", tmp.newFolder("home").getPath());
		settings = new GDASSettings();
		logger = new GDASLogger("gdas1_esk");
		logger.setRawDirectoryString(tmp.newFolder("raw").getPath());
		logger.setRecordFormat(GDASSettings.IMFV1_22_FORMAT);
		logger.setHBaseline(17000f);
		logger.setZBaseline(46000f);
		logger.setSiteDifference(10.5f);
		logger.setDeclinationBaseline(new Angle(-2.5));
		obs = new GDASObservatory("Eskdalemuir");
		obs.setCode("ESK");
	}

	@After
	public void restore() {
		System.setProperty("user.home", home);
	}

	/** As the import thread reads a chosen file: format and date from its name, H offset 5 and Z scale 2. */
	private GDASData read(File file, int format) {
		assertEquals(format, GDASData.getFileFormat(file, settings));
		int day = GDASData.getDayFromFilename(file, format);
		GDASData in = new GDASData(logger, obs, settings.getYear());
		in.setDate(day, GDASData.getMonthFromFilename(file, format), GDASData.getYearFromFilename(file, format));
		in.setScaleValues(1, 5, 1, 0, 2, 0, 1, 0, 1, 0);
		assertTrue(in.readData(file, format, day));
		return in;
	}

	@Test
	public void fiveSecondFileBecomesDayFileInLoggersFormatAndFolder() throws Exception {
		StringBuilder text = new StringBuilder("ESK 2023-04-16 INDIGO USB V0 LOG\r\n");
		for (int s = 0; s < 180; s += 5)
			text.append(String.format("00:%02d:%02d 30.0 -4.0 110.0 22.0 482315 E\r\n", s / 60, s % 60));
		File dat = tmp.newFile("esk_2023_04_16.dat");
		Files.write(dat.toPath(), text.toString().getBytes());

		GDASData in = read(dat, GDASSettings.INDIGO_5SEC_FORMAT);
		assertEquals(17280, in.getSamplesPerDay());
		assertEquals(25.0f, in.getHVar(0, 1, 5), 0.01f);
		assertEquals(220.0f, in.getZVar(0, 1, 5), 0.01f);
		assertEquals(22.0f, in.getT(0, 1, 5), 0.01f);
		assertEquals(48231.5f, in.getFppm(0, 1, 5), 0.01f);

		int format = logger.getRecordFormat();
		File day = new File(logger.getRawDirectoryString(), GDASData.getOutputFileName(format,
				in.getDataType(), in.getYear(), in.getMonth(), in.getDay(), logger));
		assertEquals("apr1623.esk", day.getName());
		assertTrue(in.writeData(day, format));

		GDASData back = new GDASData(logger, obs, 2023);
		assertTrue(back.readData(day, format));
		assertEquals(16, back.getDay());
		assertEquals(17025.0f, back.getH(0, 2, 0), 0.1f);
		assertEquals(46220.0f, back.getZ(0, 2, 0), 0.1f);
		assertEquals(48242.0f, back.getFabs(0, 2, 0), 0.1f);
		assertEquals(GDASData.MISSING_DATA, back.getH(0, 3, 0), 0.1f);
	}

	@Test
	public void oneMinuteFileTakesItsDateFromTheName() throws Exception {
		File txt = tmp.newFile("esk230415.txt");
		Files.write(txt.toPath(), ("ESK 00 00 00 20.0 -5.0 100.0 21.5 0\r\n"
				+ "ESK 00 01 00 21.0 -5.0 100.0 21.5 0\r\n").getBytes());

		GDASData in = read(txt, GDASSettings.INDIGO_1MIN_FORMAT);
		assertEquals(1440, in.getSamplesPerDay());
		assertEquals("15 4 2023", in.getDay() + " " + in.getMonth() + " " + in.getYear());
		assertEquals(16.0f, in.getHVar(0, 1, 0), 0.01f);
		assertEquals(-5.0f, in.getDVar(0, 1, 0), 0.01f);
		assertEquals(200.0f, in.getZVar(0, 1, 0), 0.01f);
	}
}
