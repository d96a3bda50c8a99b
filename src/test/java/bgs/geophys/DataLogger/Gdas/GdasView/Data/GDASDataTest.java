package bgs.geophys.DataLogger.Gdas.GdasView.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import bgs.geophys.DataLogger.Gdas.GdasView.Dialogs.MainWindow.GDASPlotPanel;
import bgs.geophys.DataLogger.Gdas.GdasView.FileFormats.GDASVarHMeanData;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GDASDataTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private GDASSettings settings;
	private GDASLogger logger;
	private GDASObservatory obs;
	private File raw;

	@Before
	public void setUp() throws Exception {
		System.setProperty("java.awt.headless", "true");
		System.setProperty("user.home", tmp.getRoot().getPath());
		settings = new GDASSettings();
		raw = tmp.newFolder("raw");
		// a one-minute logger with baselines, so the absolute formats can be written
		logger = new GDASLogger("gd1_esk");
		logger.setRawDirectoryString(raw.getPath());
		logger.setAdjDirectoryString(tmp.newFolder("adj").getPath());
		logger.setRecordFormat(GDASSettings.FLARE_BIN_FORMAT);
		logger.setHBaseline(17000f);
		logger.setZBaseline(46000f);
		logger.setDeclinationBaseline(new Angle(-2.0));
		logger.setSiteDifference(5f);
		settings.gdasLoggers.add(logger);
		obs = new GDASObservatory("Eskdalemuir");
		obs.setCode("ESK");
		obs.setInstitute("BGS");
		obs.setLatitude(new Angle(55.3));
		obs.setLongitude(new Angle(-3.2));
	}

	/** 15 April 2023, 03:00:00 to 03:29:45 every 15 s; every other time missing */
	private GDASData day() {
		GDASData data = new GDASData(logger, obs, 2023, 4, 15);
		data.setSamplesPerDay(86400);
		for (int s = 0; s < 1800; s += 15) {
			data.setHVar(3, s / 60, s % 60, 10.0f + s / 15);
			data.setDVar(3, s / 60, s % 60, -5.5f);
			data.setZVar(3, s / 60, s % 60, 200.3f);
			data.setFppm(3, s / 60, s % 60, 49000.1f);
			data.setT(3, s / 60, s % 60, 21.5f);
		}
		return data;
	}

	@Test
	public void everyWritableFormatReadsBackItsSamples() {
		GDASData data = day();
		File means = new File(raw, GDASVarHMeanData.getOutputFileName("gd1_esk", 4, 2023));
		for (int format = 0; format < GDASSettings.fileFormats; format++) {
			if (!GDASSettings.validOutputFormat[format]) continue;
			data.setSamplesPerDay(86400);
			File file = new File(raw, data.getOutputFileName(format));
			means.delete();
			assertTrue(file.getName(), data.writeData(file, format));
			assertTrue(file.getName() + " hourly means", means.exists());

			GDASData back = new GDASData(logger, obs, 2023);
			assertTrue(file.getName(), back.readData(file, format, 15));
			assertEquals(file.getName(), 15, back.getDay());
			int samples = GDASSettings.formatSamplesPerDay[format];
			assertEquals(file.getName(), samples, back.getSamplesPerDay());
			for (int s = 0; s < 1800; s += Math.max(15, 86400 / samples)) {
				String at = file.getName() + " 03:" + s / 60 + ":" + s % 60;
				assertEquals(at, 10.0f + s / 15, back.getHVar(3, s / 60, s % 60), 0.1f);
				assertEquals(at, -5.5f, back.getDVar(3, s / 60, s % 60), 0.3f);
				assertEquals(at, 200.3f, back.getZVar(3, s / 60, s % 60), 0.1f);
				assertEquals(at, 49000.1f, back.getFppm(3, s / 60, s % 60), 0.1f);
			}
			assertEquals(file.getName(), GDASData.MISSING_DATA, back.getHVar(3, 30, 0), 0.01f);
		}
	}

	@Test
	public void dayFileNamesGiveTheirDateBack() {
		// the names navigation looks for, and those the Save panel offers for the same day
		GDASData data = new GDASData(logger, obs, 2023, 4, 15);
		for (int format = 0; format < GDASSettings.fileFormats; format++) {
			if (format == GDASSettings.INDIGO_1MIN_FORMAT) continue;	// INDIGO has one name, the 5 s one's
			File file = new File(raw, GDASData.getOutputFileName(format, 2023, 4, 15, logger));
			assertEquals(file.getName(), data.getOutputFileName(format), file.getName());
			assertEquals(file.getName(), format, GDASData.getFileFormat(file, settings));
			assertEquals(file.getName(), 2023, GDASData.getYearFromFilename(file, format));
			assertEquals(file.getName(), 4, GDASData.getMonthFromFilename(file, format));
			assertEquals(file.getName(), format == GDASSettings.IAFV2_10_FORMAT ? 1 : 15,
					GDASData.getDayFromFilename(file, format));
		}
	}

	@Test
	public void hourlyMeansOfADayRebuiltAndReadThroughHMVWrapper() {
		logger.setRecordFormat(GDASSettings.IIFR_15S_FORMAT);
		GDASData data = day();
		File dayFile = new File(raw, data.getOutputFileName(GDASSettings.IIFR_15S_FORMAT));
		data.writeData(dayFile, GDASSettings.IIFR_15S_FORMAT);
		File means = new File(raw, GDASVarHMeanData.getOutputFileName("gd1_esk", 4, 2023));
		assertTrue(means.delete());

		// what HMVWrapper.updateHMV, run by the Hourly Means tab's Update, does for each day file;
		// updateHMV itself opens a ProgressMonitor, which needs a display
		GDASData read = new GDASData(logger, obs, 2023, 4, 15);
		assertTrue(read.readData(dayFile, logger.getRecordFormat(), 15));
		GDASVarHMeanData month = new GDASVarHMeanData();
		month.readData(dayFile, read);
		month.updateData(read);
		assertTrue(month.writeData(dayFile, read));

		// as the tab reads them: the settings year from 1 January
		Calendar start = Calendar.getInstance(TimeZone.getTimeZone("GMT+0"));
		start.clear();
		start.set(2023, Calendar.JANUARY, 1);
		Calendar end = (Calendar) start.clone();
		end.add(Calendar.YEAR, 1);
		HMVWrapper hmv = new HMVWrapper(start, end, raw, logger);
		int hour = (31 + 28 + 31 + 14) * 24 + 3;
		// every 15 s sample of 03:00-03:29:45 counts, 10 + n for n = 0..119
		assertEquals(69.5f, hmv.getHVar()[hour], 0.01f);
		assertEquals(200.3f, hmv.getZVar()[hour], 0.01f);
		assertEquals(21.5f, hmv.getT()[hour], 0.01f);
		assertEquals(GDASData.MISSING_DATA, hmv.getHVar()[hour + 1], 0.01f);
	}

	@Test
	public void plotPrintsAsPrintable() throws Exception {
		GDASData data = day();
		data.setSamplesPerDay(5760);
		GDASPlotPanel plot = new GDASPlotPanel();
		plot.update(data, settings);
		BufferedImage page = new BufferedImage(612, 792, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = page.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 612, 792);
		Printable printable = plot.getChartPanel();
		assertEquals(Printable.PAGE_EXISTS, printable.print(g, new PageFormat(), 0));
		assertEquals(Printable.NO_SUCH_PAGE, printable.print(g, new PageFormat(), 1));
		int trace = 0;	// the blue traces of 03:00-03:30
		for (int x = 0; x < 612; x++)
			for (int y = 0; y < 792; y++) {
				Color c = new Color(page.getRGB(x, y));
				if (c.getBlue() > 150 && c.getRed() < 100 && c.getGreen() < 100) trace++;
			}
		assertTrue("trace pixels " + trace, trace > 50);
	}
}
