/*
 * Round-trips day data through GDASData's writers and readers, checks that day file names parse
 * back to their date, rebuilds hourly means through HMVWrapper, and prints a plot. setUp points
 * user.home at a temporary folder and gives the logger baselines and the observatory a code,
 * institute and position, which the absolute formats need. day() fills half an hour of 15-second
 * samples and leaves the rest of the day missing. Printing goes to a proxy print service that
 * draws the page into a BufferedImage, where blue pixels are counted.
 */
package bgs.geophys.DataLogger.Gdas.GdasView.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import bgs.geophys.DataLogger.Gdas.GdasView.Dialogs.MainWindow.GDASPlotPanel;
import bgs.geophys.DataLogger.Gdas.GdasView.FileFormats.GDASIAFV2_10Data;
import bgs.geophys.DataLogger.Gdas.GdasView.FileFormats.GDASVarHMeanData;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

import javax.print.Doc;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.Timer;

import org.junit.After;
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
	private String home = System.getProperty("user.home");
	/**
	 * 612 × 792 points is the letter paper of a default PageFormat; the proxy printer draws the
	 * page into this image.
	 */
	private BufferedImage page = new BufferedImage(612, 792, BufferedImage.TYPE_INT_RGB);

	@Before
	public void setUp() throws Exception {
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

	@After
	public void restore() {
		System.setProperty("user.home", home);
	}

	/** 15 April 2023, 03:00:00 to 03:29:45 every 15 s; every other time missing */
	private GDASData day() {
		GDASData data = new GDASData(logger, obs, 2023, 4, 15);
		// 86400 samples a day is one a second, so each 15 s sample gets its own second.
		data.setSamplesPerDay(86400);
		for (int s = 0; s < 1800; s += 15) {
			// H rises by 1 a sample, from 10 at 03:00:00 to 129 at 03:29:45, so a shifted or
			// dropped sample shows on read-back.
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
		// Formats that validOutputFormat marks as unwritable are skipped; the hourly means file is
		// deleted before each write, so its existence shows that this write rebuilt it.
		for (int format = 0; format < GDASSettings.fileFormats; format++) {
			if (!GDASSettings.validOutputFormat[format]) continue;
			// Each write starts again from the one-second rate.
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
			// Steps by the format's own interval, never finer than 15 s: 1440 samples a day checks
			// each 60 s; 17280 samples gives 5 s, so 15 s is used.
			for (int s = 0; s < 1800; s += Math.max(15, 86400 / samples)) {
				String at = file.getName() + " 03:" + s / 60 + ":" + s % 60;
				assertEquals(at, 10.0f + s / 15, back.getHVar(3, s / 60, s % 60), 0.1f);
				assertEquals(at, -5.5f, back.getDVar(3, s / 60, s % 60), 0.3f);
				assertEquals(at, 200.3f, back.getZVar(3, s / 60, s % 60), 0.1f);
				assertEquals(at, 49000.1f, back.getFppm(3, s / 60, s % 60), 0.1f);
			}
			// 03:30:00 lies past the last sample and must read back as missing in every format.
			assertEquals(file.getName(), GDASData.MISSING_DATA, back.getHVar(3, 30, 0), 0.01f);
		}
	}

	@Test
	public void flareBinaryTextAndIafDaysReadBackOnlyWhatIsThere() throws Exception {
		// the Data tab's text of a Flare binary day: 25 bytes a minute, a negative D among them
		GDASData data = day();
		String text = data.writeData(GDASSettings.FLARE_BIN_FORMAT);
		// 25 bytes × 1440 minutes = 36000; the substring skips 180 minutes of records, starting at
		// 03:00, whose D and F are then checked.
		assertEquals(36000, text.length());
		GDASData back = new GDASData(logger, obs, 2023, 4, 15);
		assertTrue(back.readData(text.substring(180 * 25), GDASSettings.FLARE_BIN_FORMAT));
		assertEquals(-5.5f, back.getDVar(3, 0, 0), 0.01f);
		assertEquals(49000.1f, back.getFppm(3, 0, 0), 0.01f);

		// an IAF month file cut off inside the 15th's block: that day is not all there
		File iaf = new File(raw, data.getOutputFileName(GDASSettings.IAFV2_10_FORMAT));
		assertTrue(data.writeData(iaf, GDASSettings.IAFV2_10_FORMAT));
		// Keeps 14 whole day blocks plus 10000 bytes of the 15th, so day 14 reads and day 15
		// fails.
		Files.write(iaf.toPath(), Arrays.copyOf(Files.readAllBytes(iaf.toPath()), 14 * GDASIAFV2_10Data.DAY_BUFFER_LENGTH + 10000));
		assertTrue(back.readData(iaf, GDASSettings.IAFV2_10_FORMAT, 14));
		assertFalse(back.readData(iaf, GDASSettings.IAFV2_10_FORMAT, 15));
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
			// IAF files are named by month, so the day parsed from the name is 1.
			assertEquals(file.getName(), format == GDASSettings.IAFV2_10_FORMAT ? 1 : 15,
					GDASData.getDayFromFilename(file, format));
		}
	}

	@Test
	public void hourlyMeansRebuiltFromAnAdjustedDayFileIntoTheRawFolder() {
		// The 15 s format keeps every sample of day() in the adjusted file that the means are
		// built from.
		logger.setRecordFormat(GDASSettings.IIFR_15S_FORMAT);
		GDASData data = day();
		File dayFile = new File(logger.getAdjDirectoryString(), data.getOutputFileName(GDASSettings.IIFR_15S_FORMAT));
		data.writeData(dayFile, GDASSettings.IIFR_15S_FORMAT);
		File means = new File(raw, GDASVarHMeanData.getOutputFileName("gd1_esk", 4, 2023));
		assertTrue(means.delete());
		// the Hourly Means tab's Update, taking the adjusted day file
		assertEquals(1, HMVWrapper.updateHMV(logger, obs, 2023, true));

		// as the tab reads them: the settings year from 1 January
		Calendar start = Calendar.getInstance(TimeZone.getTimeZone("GMT+0"));
		start.clear();
		start.set(2023, Calendar.JANUARY, 1);
		Calendar end = (Calendar) start.clone();
		end.add(Calendar.YEAR, 1);
		HMVWrapper hmv = new HMVWrapper(start, end, raw, logger);
		// Hours from 1 January: 104 whole days × 24 + 3 = 2499.
		int hour = (31 + 28 + 31 + 14) * 24 + 3;
		// every 15 s sample of 03:00-03:29:45 counts, 10 + n for n = 0..119
		assertEquals(69.5f, hmv.getHVar()[hour], 0.01f);
		assertEquals(200.3f, hmv.getZVar()[hour], 0.01f);
		assertEquals(21.5f, hmv.getT()[hour], 0.01f);
		// The next hour has no samples and must stay missing rather than zero.
		assertEquals(GDASData.MISSING_DATA, hmv.getHVar()[hour + 1], 0.01f);
	}

	/** A print service that draws the job's page into an image. */
	private Object printer(Object proxy, Method m, Object[] a) throws Exception {
		// Answers only the calls the dialog and job make: the service name, support for every
		// flavor, a job handled by this same method, and print, which renders page 0 of the
		// Printable into the image.
		switch (m.getName()) {
			case "getName": return "plot image";
			case "isDocFlavorSupported": return true;
			case "createPrintJob":
				return Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {DocPrintJob.class}, this::printer);
			case "print":
				((Printable) ((Doc) a[0]).getPrintData()).print(page.createGraphics(), new PageFormat(), 0);
		}
		// Any other call gives false where it returns boolean, since null can't unbox to a
		// primitive, and null otherwise.
		return m.getReturnType() == boolean.class ? false : null;
	}

	@Test
	public void plotPrintsAsFilePrintPlotDoes() throws Exception {
		GDASData data = day();
		// 5760 samples a day is one every 15 s, the spacing day() filled, so every sample is
		// plotted.
		data.setSamplesPerDay(5760);
		GDASPlotPanel plot = new GDASPlotPanel();
		plot.update(data, settings);
		PrintServiceLookup.registerService((PrintService) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {PrintService.class}, this::printer));
		// in the print dialog: the image service, then Print
		Timer user = new Timer(300, e -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof JDialog) {
					services((JDialog) w).setSelectedItem("plot image");
					((JDialog) w).getRootPane().getDefaultButton().doClick();
				}
		});
		// Started before print, so that it is running while the print dialog waits for input.
		user.start();
		// as File > Print Plot does
		new GDASViewPrinter().print(plot.getChartPanel());
		user.stop();
		int trace = 0;	// the blue traces of 03:00-03:30
		for (int x = 0; x < 612; x++)
			for (int y = 0; y < 792; y++) {
				Color c = new Color(page.getRGB(x, y));
				// Mostly blue pixels count as trace; more than 50 shows the plotted data reached
				// the page.
				if (c.getBlue() > 150 && c.getRed() < 100 && c.getGreen() < 100) trace++;
			}
		assertTrue("trace pixels " + trace, trace > 50);
	}

	/** The dialog's first combo box, its list of print services. */
	private static JComboBox<?> services(Container c) {
		for (Component k : c.getComponents()) {
			// Searches the tree depth first; every Swing component is a Container, so the
			// recursive cast holds inside a JDialog.
			JComboBox<?> box = k instanceof JComboBox ? (JComboBox<?>) k : services((Container) k);
			if (box != null) return box;
		}
		return null;
	}
}
