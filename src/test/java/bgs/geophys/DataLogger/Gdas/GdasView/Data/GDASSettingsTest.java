/*
 * Tests GDASSettings persistence and the two download-address dialogs, with user.home pointed at a
 * fresh temporary folder so that save writes .dl/GDASDefaults.txt there and load reads it back.
 * make builds settings with one observatory, its upper-case three-letter code and one fixed mark.
 * serve saves such settings, reads the written file and publishes it from a JDK HttpServer on a
 * free local port. After each test, restore puts user.home back and stops any server. Swing Timers
 * answer the dialogs that pop up, firing on the event thread every 100 ms.
 */
package bgs.geophys.DataLogger.Gdas.GdasView.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import bgs.geophys.DataLogger.Gdas.GdasView.Dialogs.ConfigDialogs.GDASDownloadConfigDialog;
import bgs.geophys.library.Swing.DataLogger.GeneralOptionsDialog;

import com.sun.net.httpserver.HttpServer;

import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The settings file ~/.dl/GDASDefaults.txt (Start, Exit, Settings menu) and
 * Settings > Download GDASView Configuration... from a local HTTP server.
 */
public class GDASSettingsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String home;
	private HttpServer server;

	@Before
	public void setHome() throws Exception {
		home = System.getProperty("user.home");
		// newFolder gives each test a home of its own, so save and load never touch the real one.
		System.setProperty("user.home", tmp.newFolder("home").getPath());
	}

	@After
	public void restore() {
		System.setProperty("user.home", home);
		// Only tests that call serve start a server; stop(0) does not wait for exchanges to
		// finish.
		if (server != null) server.stop(0);
	}

	/** Settings with one observatory (one fixed mark) and the given loggers, as the dialogs make them. */
	private static GDASSettings make(String obs, String... loggers) {
		GDASSettings s = new GDASSettings();
		s.gdasObservatories.add(new GDASObservatory(obs));
		// substring(0, 3) needs a name of at least three characters: "Eskdalemuir" gives ESK and
		// "Lerwick" gives LER.
		s.gdasObservatories.setCode(obs.substring(0, 3).toUpperCase());
		s.gdasObservatories.addFixedMark(new GDASFixedMark("Pillar " + obs, new Angle(45.5)));
		for (String name : loggers) {
			s.gdasLoggers.add(new GDASLogger(name));
			// Called after each add, so every logger points at observatory 0;
			// savedSettingsLoadAgain checks this for the second logger.
			s.gdasLoggers.setObservatory(0);
		}
		return s;
	}

	private static void assertLoggers(GDASSettings s, String... names) {
		// The count is checked first, so a missing logger fails here rather than with an index
		// error in the loop.
		assertEquals(names.length, s.gdasLoggers.getNumber());
		for (int i = 0; i < names.length; i++)
			assertEquals(names[i], s.gdasLoggers.getLogger(i).getLoggerName());
	}

	/** Serves the file that save() wrote at /GDASDefaults.txt; any other path answers 404. */
	private URL serve(GDASSettings served, String path) throws Exception {
		served.save();
		// These are the bytes save just wrote, so the served text is in the format that load and
		// downloadConfig read.
		byte[] body = Files.readAllBytes(new File(System.getProperty("user.home"), ".dl/GDASDefaults.txt").toPath());
		// Port 0 lets the system choose a free port, which getAddress then reports for the URL.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Only this path has a handler; a request for any other path, such as /missing.txt, gets a
		// 404 from the server.
		server.createContext("/GDASDefaults.txt", ex -> {
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream out = ex.getResponseBody()) { out.write(body); }
		});
		server.start();
		return new URL("http://127.0.0.1:" + server.getAddress().getPort() + path);
	}

	@Test
	public void savedSettingsLoadAgain() throws Exception {
		GDASSettings s = make("Eskdalemuir", "esk_1", "esk_2");
		s.setWindowX(20); s.setWindowY(30); s.setWindowWidth(900); s.setWindowHeight(700);
		for (int chan = 0; chan < 10; chan++) s.setPanelHeight(chan, 11 + chan);
		// The address is only stored and read back; nothing is fetched from it.
		s.setDownloadConfigAddress(new URL("http://127.0.0.1:8000/GDASDefaults.txt"));
		s.save();	// File > Exit

		// A fresh object, so every value asserted below must have come from the file.
		GDASSettings t = new GDASSettings();
		assertTrue(t.load());	// next start
		assertLoggers(t, "esk_1", "esk_2");
		assertEquals(0, t.gdasLoggers.getLogger(1).getObservatory());
		assertEquals(1, t.gdasObservatories.getNumber());
		GDASObservatory obs = t.gdasObservatories.getObservatory(0);
		assertEquals("Eskdalemuir", obs.getName());
		assertEquals("ESK", obs.getCode());
		assertEquals(1, obs.getNFixedMarks());
		assertEquals("Pillar Eskdalemuir", obs.getFixedMark(0).getName());
		assertEquals(45.5, obs.getFixedMark(0).getBearing().getDecimalDegrees(), 1e-4);
		assertEquals(20, t.getWindowX());
		assertEquals(30, t.getWindowY());
		assertEquals(900, t.getWindowWidth());
		assertEquals(700, t.getWindowHeight());
		for (int chan = 0; chan < 10; chan++) assertEquals(11 + chan, t.getPanelHeight(chan), 1e-4);
		assertEquals("http://127.0.0.1:8000/GDASDefaults.txt", t.getDownloadConfigAddress().toString());
	}

	@Test
	public void unsavedSettingsAreReported() throws Exception {
		// A directory in place of the settings file makes the write fail; mkdirs also creates .dl.
		new File(System.getProperty("user.home"), ".dl/GDASDefaults.txt").mkdirs();	// not a file
		List<String> shown = new ArrayList<>();
		// The Timer stands in for the user: every 100 ms it records the title of each showing
		// JDialog and closes it, so a blocking message from save cannot hang the test.
		Timer user = new Timer(100, e -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof JDialog) {
					shown.add(((JDialog) w).getTitle());
					w.dispose();
				}
		});
		user.start();
		make("Eskdalemuir", "esk_1").save();
		user.stop();
		assertEquals(Arrays.asList("Settings Not Saved"), shown);
	}

	@Test
	public void baselineFileWithNoLoggerConfigured() {
		assertEquals(-1, new GDASSettings().getLoggerIndex(new File("TST_Baseline_2023.txt")));
	}

	@Test
	public void downloadReplacesLoggersAndObservatories() throws Exception {
		URL url = serve(make("Lerwick", "ler_7", "had_3"), "/GDASDefaults.txt");

		// as the main window does: a fresh GDASSettings takes the place of the old on success
		GDASSettings downloaded = new GDASSettings();
		assertTrue(downloaded.downloadConfig(url));
		assertLoggers(downloaded, "ler_7", "had_3");
		assertEquals(1, downloaded.gdasObservatories.getNumber());
		assertEquals("Lerwick", downloaded.gdasObservatories.getObservatory(0).getName());
		assertEquals("Pillar Lerwick", downloaded.gdasObservatories.getObservatory(0).getFixedMark(0).getName());
	}

	@Test
	public void downloadFromMissingAddressLeavesSettings() throws Exception {
		URL url = serve(make("Lerwick", "ler_7"), "/missing.txt");
		// serve has already saved Lerwick to this home, so this save overwrites it and the local
		// file holds Eskdalemuir.
		make("Eskdalemuir", "esk_1").save();
		GDASSettings s = new GDASSettings();
		s.load();

		// The 404 makes downloadConfig return false and leaves the loaded loggers and observatory
		// in place.
		assertFalse(s.downloadConfig(url));
		assertLoggers(s, "esk_1");
		assertEquals("Eskdalemuir", s.gdasObservatories.getObservatory(0).getName());
	}

	// Update with an empty, then a malformed address (each error box closed), then the window's
	// close button: the caller must not download
	@Test
	public void badAddressThenWindowClosedAsksNoUpdate() throws Exception {
		GDASDownloadConfigDialog config = new GDASDownloadConfigDialog(null);
		GeneralOptionsDialog options = new GeneralOptionsDialog(null, true, true, null, false, false, false, true);
		// Closes every showing window every 100 ms, which dismisses the error box that each bad
		// address raises.
		Timer ok = new Timer(100, e -> { for (Window w : Window.getWindows()) if (w.isShowing()) w.dispose(); });
		ok.start();
		// Fields and buttons are reached by their positions in each dialog's layout, so a layout
		// change breaks these casts.
		SwingUtilities.invokeAndWait(() -> {
			Container c = config.getContentPane(), o = options.getContentPane();
			for (String address : new String[] {"", "no address"}) {
				((JTextField) c.getComponent(1)).setText(address);
				((AbstractButton) ((Container) c.getComponent(2)).getComponent(0)).doClick();
				((JTextField) ((Container) o.getComponent(0)).getComponent(2)).setText(address);
				((AbstractButton) ((Container) o.getComponent(2)).getComponent(0)).doClick();
			}
		});
		ok.stop();
		// false means that neither dialog asks its caller to download after the bad entries.
		assertFalse(config.doUpdate());
		assertFalse(options.doUpdate());
	}
}
