package bgs.geophys.DataLogger.Gdas.GdasView.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import bgs.geophys.DataLogger.Gdas.GdasView.Dialogs.AbsoluteObsDialog.AbsoluteBulkProcessDialog;
import bgs.geophys.DataLogger.Gdas.GdasView.Dialogs.AbsoluteObsDialog.GDASAbsoluteWindow;
import bgs.geophys.DataLogger.Gdas.GdasView.Dialogs.AnglePanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Absolute observations: results, abs file, print, baseline file entries, old-format files, bulk
 * process.
 * <p>
 * Hand working for the observation made by observation(): circle readings 100°, 280°00'20", 100°,
 * 280°00'20" have the mean 190°00'10"; with the fixed mark at 40° the true north circle is 190°00'10"
 * - 40° + 270° = 60°00'10". The declination readings WU 62°, ED 242°00'40", WD 242°00'20", EU
 * 62°00'20" have the mean 152°00'20"; 152°00'20" - 60°00'10" = 92°00'10", folded by 90° gives
 * D = 2°00'10" = 2.00278°. Inclination readings NU 66°00'20", SD 246° (-180 = 66°), ND 293°59'40"
 * (360 - = 66°00'20"), SU 114° (180 - = 66°) give I = 66°00'10" = 66.00278°. F = PPM 48000 + site
 * difference 2 = 48002 nT, H = F cos I = 48002 x 0.406692 = 19522.05 nT, Z = F sin I = 48002 x
 * 0.913559 = 43852.96 nT. With variometer D 10 nT, H 19500 nT, Z 43800 nT: D baseline = 2.00278° -
 * asin(10 / 19522.05) = 2.00278° - 0.02935° = 1.97343° (118.41'), H baseline = sqrt(19522.05² -
 * 10²) - 19500 = 22.04 nT, Z baseline = 43852.96 - 43800 = 52.96 nT.
 */
public class AbsoluteObservationTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private GDASSettings settings;
	private String home = System.getProperty("user.home");
	private JFrame frame = new JFrame();

	private int answer = JOptionPane.YES_OPTION;

	// Answers as a user does: Yes (or the answer set); in the save chooser the file it suggests; in the bulk chooser
	// every file of its folder, with the site difference changed
	private Timer user = new Timer(100, e -> {
		for (Window w : Window.getWindows())
			if (w instanceof JDialog && w.isShowing()) {
				Object c = ((JDialog) w).getContentPane().getComponent(0);
				if (c instanceof JOptionPane)
					((JOptionPane) c).setValue(answer);
				if (c instanceof JFileChooser) {
					JFileChooser fc = (JFileChooser) c;
					if (fc.isMultiSelectionEnabled()) {
						fc.setSelectedFiles(fc.getCurrentDirectory().listFiles());
						((JCheckBox) ((Container) fc.getAccessory().getComponent(1)).getComponent(0)).doClick();
					} else
						fc.setSelectedFile(new File(fc.getCurrentDirectory(), fc.getSelectedFile().getName()));
					fc.approveSelection();
				}
			}
	});

	@Before
	public void setUp() {
		System.setProperty("user.home", tmp.getRoot().getPath());
		user.start();
		settings = new GDASSettings();
		GDASObservatory obs = new GDASObservatory("Testobs");
		obs.setCode("TST");
		obs.addFixedMark("Pillar", new Angle(40, 0, 0));
		settings.gdasObservatories.add(obs);
		GDASLogger log = new GDASLogger("gdas1_tst");
		log.setObservatory(0);
		log.setSiteDifference(2f);
		settings.gdasLoggers.add(log);
	}

	@After
	public void tearDown() {
		user.stop();
		System.setProperty("user.home", home);
	}

	// The observation of the class comment on the given day, variometer values loaded from a day
	// of data as Load GDAS Data does
	private AbsoluteObservation observation(int day) {
		AbsoluteObservation ob = new AbsoluteObservation(settings);
		ob.setLogger(settings.gdasLoggers.getLogger());
		ob.obDate.setDate(day, 3, 2023);
		ob.observatory.setObserverName("JS");
		int[][] circ = {{100, 0, 0}, {280, 0, 20}, {100, 0, 0}, {280, 0, 20}};
		int[][] dec = {{62, 0, 0}, {242, 0, 40}, {242, 0, 20}, {62, 0, 20}};
		int[][] inc = {{66, 0, 20}, {246, 0, 0}, {293, 59, 40}, {114, 0, 0}};
		GDASData data = new GDASData(ob.logger, ob.observatory, 2023, 3, day);
		for (int i = 0; i < 4; i++) {
			ob.circAngle[i].setAngle(circ[i][0], circ[i][1], circ[i][2]);
			ob.decAngle[i].setAngle(dec[i][0], dec[i][1], dec[i][2]);
			ob.incAngle[i].setAngle(inc[i][0], inc[i][1], inc[i][2]);
			ob.decTime[i].setTime(10, 2 * i, 0, 0);
			ob.incTime[i].setTime(10, 10 + 2 * i, 0, 0);
			data.setDVar(10, 2 * i, 0, 10f);
			data.setHVar(10, 10 + 2 * i, 0, 19500f);
			data.setZVar(10, 10 + 2 * i, 0, 43800f);
			data.setFppm(10, 10 + 2 * i, 0, 48000f);
		}
		ob.loadVarData(data);
		ob.calcPAngles();
		return ob;
	}

	private static void assertResults(AbsoluteObservation ob, double sd) {
		assertEquals(2.00278, ob.getDeclinationAngle().getDecimalDegrees(), 0.00001);
		assertEquals(66.00278, ob.getInclinationAngle().getDecimalDegrees(), 0.00001);
		assertEquals(48000 + sd, ob.getFAbsolute(), 0.01);
		assertEquals(1.97343, ob.getDBaseline().getDecimalDegrees(), 0.00001);
		assertEquals(22.04 + (sd - 2) * 0.4067, ob.getHBaseline(), 0.02);
		assertEquals(52.96 + (sd - 2) * 0.9136, ob.getZBaseline(), 0.02);
	}

	// The Save button of the absolute window, in the default folders; gives the baseline folder
	private File save(AbsoluteObservation ob) throws Exception {
		SwingUtilities.invokeAndWait(() -> new GDASAbsoluteWindow(frame, ob, settings).SaveObservation());
		return new File(settings.gdasLoggers.getLogger(0).getBaselineFileDir());
	}

	@Test
	public void observationGivesHandWorkedResultsAndItsAbsFileReadsBack() throws Exception {
		AbsoluteObservation ob = observation(15);
		assertResults(ob, 2);
		assertEquals(1, Files.readAllLines(new File(save(ob), "TST_AbsObs_2023.txt").toPath()).size());
		assertEquals("TST20230315_1003.txt", ob.observationFile.getName());

		AbsoluteObservation read = new AbsoluteObservation(ob.observationFile, settings);
		assertEquals("gdas1_tst", read.logger.getLoggerName());
		assertEquals("JS", read.observatory.getObserverName());
		assertEquals(ob.obDate.getDateString(), read.obDate.getDateString());
		assertResults(read, 2);
	}

	@Test
	public void printedObservationKeepsEveryColumnOnAPortraitPage() {
		String text = observation(15).GetAbsString();
		// A4 portrait with inch margins, as the absolute window's Print asks for
		Paper a4 = new Paper();
		a4.setSize(595, 842);
		a4.setImageableArea(72, 72, 451, 698);
		PageFormat portrait = new PageFormat();
		portrait.setPaper(a4);
		Graphics2D g = new BufferedImage(595, 842, BufferedImage.TYPE_INT_RGB).createGraphics();
		assertEquals(Printable.PAGE_EXISTS, new JPrintableTextComponent(text).print(g, portrait, 0));
		// each line, measured in the font and hints the page was drawn with, fits the page width
		for (String line : text.split("\r\n"))
			assertTrue(line, g.getFontMetrics().getStringBounds(line, g).getWidth() <= 451);
	}

	@Test
	public void baselineEntryReadsBackAndKeepsARejectedPoint() throws Exception {
		AbsoluteObservation ob = observation(15);
		File file = new File(save(ob), "TST_Baseline_2023.txt");

		GDASBaselineFile read = new GDASBaselineFile(file);
		assertEquals(1, read.getNEntries());
		GDASBaselineFileEntry entry = read.getEntries().get(0);
		assertEquals(74, entry.getDayNo());
		assertEquals(22.04, entry.getHBaseline(), 0.05);
		assertEquals(118.406, entry.getDBaseline(), 0.006);
		assertEquals(52.96, entry.getZBaseline(), 0.05);
		assertEquals(2.0, entry.getSDBaseline(), 0.05);
		assertEquals("JS", entry.getObserver());

		// reject the H point, save, then save the same observation again
		read.setIsBaselineEntryValid(0, 0, false);
		assertTrue(read.save(true));
		save(ob);
		read = new GDASBaselineFile(file);
		assertEquals(1, read.getNEntries());
		entry = read.getEntries().get(0);
		assertFalse(entry.isHBaselineValid());
		assertTrue(entry.isDBaselineValid() && entry.isZBaselineValid() && entry.isSDBaselineValid());
	}

	@Test
	public void oldFormatFileGivesTheInclination() throws IOException {
		File file = tmp.newFile("TST230315.abs");
		try (FileWriter w = new FileWriter(file)) {
			w.write("\r\n      FLUXGATE THEODOLITE ABSOLUTE OBSERVATION\r\n"
					+ "Site Name: TST   Date: 15:03:2023   Observer: JS\r\n"
					+ "Theodolite: 160123   Fluxgate: 0427\r\n"
					+ "Fixed Mark Az: 40 0 0   Site Diff  2.0\r\n"
					+ "Circle Right 1: 100 0 0   Circle Left 1: 280 0 20\r\n"
					+ "Circle Right 2: 100 0 0   Circle Left 2: 280 0 20\r\n"
					+ "WU : 10:00:00 62 0 0   ED : 10:02:00 242 0 40\r\n"
					+ "WD : 10:04:00 242 0 20   EU : 10:06:00 62 0 20\r\n"
					+ "NU : 10:10:00 66 0 20   SD : 10:12:00 246 0 0\r\n"
					+ "ND : 10:14:00 293 59 40   SU : 10:16:00 114 0 0\r\n");
		}
		AbsoluteObservation ob = new AbsoluteObservation(settings);
		assertTrue(ob.ReadAbsFile(file));
		assertEquals("TST", ob.observatory.getCode());
		assertEquals(2.00278, ob.getDeclinationAngle().getDecimalDegrees(), 0.00001);
		assertEquals(66.00278, ob.getInclinationAngle().getDecimalDegrees(), 0.00001);
		// the observation's logger is its own: an edit (or a bulk change) leaves the settings alone
		ob.logger.setSiteDifference(3f);
		assertEquals(2f, settings.gdasLoggers.getLogger(0).getSiteDifference(), 0f);

		// an old-format file whose observer has no value reads with an empty observer
		Files.write(file.toPath(), String.join("\r\n", Files.readAllLines(file.toPath()))
				.replace("Observer: JS", "Observer:").getBytes());
		ob = new AbsoluteObservation(settings);
		assertTrue(ob.ReadAbsFile(file));
		assertEquals("", ob.observatory.getObserverName());
		assertEquals(66.00278, ob.getInclinationAngle().getDecimalDegrees(), 0.00001);
	}

	// Two list files open at once, e.g. of two years: each saves all of its own entries
	@Test
	public void twoObservationListFilesKeepTheirOwnEntries() throws IOException {
		File file = tmp.newFile("TST_AbsObs_2023.txt");
		GDASObservationListFile list = new GDASObservationListFile(file);
		list.addEntry(new GDASObservationListFileEntry(observation(15)), false, true);
		list.addEntry(new GDASObservationListFileEntry(observation(16)), false, true);
		new GDASObservationListFile(new File(tmp.getRoot(), "TST_AbsObs_2022.txt"));
		list.addEntry(new GDASObservationListFileEntry(observation(17)), false, true);
		assertEquals(3, Files.readAllLines(file.toPath()).size());
	}

	@Test
	public void bulkProcessRewritesFilesAndBaselineEntries() throws Exception {
		save(observation(15));
		File blDir = save(observation(16));
		File absDir = new File(settings.gdasLoggers.getLogger(0).getAbsFile()).getParentFile();

		// the chosen files get the site difference of the current logger, 3 nT
		settings.gdasLoggers.getLogger(0).setSiteDifference(3f);
		SwingUtilities.invokeAndWait(() -> new AbsoluteBulkProcessDialog(frame, settings));
		while (!frame.isEnabled())
			Thread.sleep(50);

		assertEquals(2, absDir.listFiles().length);
		for (File f : absDir.listFiles()) {
			assertResults(new AbsoluteObservation(f, settings), 3);
		}
		GDASBaselineFile baselines = new GDASBaselineFile(new File(blDir, "TST_Baseline_2023.txt"));
		assertEquals(2, baselines.getNEntries());
		for (GDASBaselineFileEntry entry : baselines.getEntries()) {
			assertEquals(3.0, entry.getSDBaseline(), 0.05);
			assertEquals(22.45, entry.getHBaseline(), 0.06);
		}
		assertEquals(2, Files.readAllLines(new File(blDir, "TST_AbsObs_2023.txt").toPath()).size());
	}

	@Test
	public void saveThatWritesNoFileAddsNoEntries() throws Exception {
		File baselines = new File(save(observation(16)), "TST_Baseline_2023.txt");
		AbsoluteObservation ob = observation(15);
		File absDir = new File(settings.gdasLoggers.getLogger(0).getAbsFile()).getParentFile();
		assertTrue(new File(absDir, ob.getDefaultObFilename()).mkdir());	// writing that name fails
		save(ob);
		assertEquals(1, new GDASBaselineFile(baselines).getNEntries());

		// "Overwrite?" answered No: the observation stays unsaved
		ob = observation(16);
		ob.edited = true;
		answer = JOptionPane.NO_OPTION;
		save(ob);
		assertTrue(ob.edited);
	}

	@Test
	public void trueNorthCircleShownInTheUnitsOfTheOtherRows() throws Exception {
		settings.setAngleUnits(1);	// gradians
		SwingUtilities.invokeLater(() -> new GDASAbsoluteWindow(frame, observation(15), null, settings, false));
		JTextField[] label = new JTextField[1];
		for (int i = 0; i < 100 && label[0] == null; i++) {
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows())
					if (w instanceof GDASAbsoluteWindow && w.isShowing()) label[0] = field(w, "TN Circle");
			});
		}
		AnglePanel tn = (AnglePanel) label[0].getParent();
		SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(tn).dispose());
		assertSame(tn, tn.gradiansBox.getParent());
	}

	private static JTextField field(Container c, String text) {
		for (Component child : c.getComponents()) {
			if (child instanceof JTextField && text.equals(((JTextField) child).getText()))
				return (JTextField) child;
			JTextField f = child instanceof Container ? field((Container) child, text) : null;
			if (f != null) return f;
		}
		return null;
	}
}
