/*
 * Exercises GDASConnection reloads and GDASUpdate ticks against a separate Java process run from
 * stubs/LoggerStandIn.java, whose options set its MRDB and its data gaps. Each test points
 * user.home at a temporary folder, so settings saved by the code under test land there, and adds
 * loggers on the loopback address. The results are read back from day files, the reloaded
 * settings, an in-memory database table, or marker files made by the connect and disconnect
 * commands. expected recomputes the process's value for a channel and time, so no recorded data is
 * needed.
 */
package bgs.geophys.DataLogger.Gdas.GdasView.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Reload and update mode against stubs/LoggerStandIn.java, which the tests start themselves. */
public class GDASConnectionTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Process standIn;
	private GDASSettings settings;
	/**
	 * Read when the instance is built, before setUp replaces the property, so tearDown can restore
	 * it.
	 */
	private String home = System.getProperty("user.home");

	@Before
	public void setUp() {
		System.setProperty("user.home", tmp.getRoot().getPath());
		settings = new GDASSettings();
	}

	@After
	public void tearDown() {
		// Ends the child process so that a failing test doesn't leave it running.
		if (standIn != null) standIn.destroy();
		System.setProperty("user.home", home);
	}

	/** Starts the stand-in from the project root and returns its port. */
	private int startStandIn(String... options) throws Exception {
		// Launches the source file directly with the tests' own JVM, so the working directory must
		// be the project root; port 0 lets the process pick a free port.
		List<String> cmd = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
				"stubs/LoggerStandIn.java", "--port", "0"));
		cmd.addAll(Arrays.asList(options));
		// Stderr is discarded, so an unread error pipe can't fill up and stall the process.
		standIn = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.DISCARD).start();
		// readLine blocks until the process prints its first line, which must end in a colon and
		// the port number.
		String line = new BufferedReader(new InputStreamReader(standIn.getInputStream())).readLine();
		return Integer.parseInt(line.substring(line.lastIndexOf(':') + 1));
	}

	/** The stand-in's documented value of channel index k at time t, in nT (tenths / 10). */
	private static float expected(int k, String utc) {
		long t = Instant.parse(utc).toEpochMilli();
		// Tenths are 1000·(k+1) plus a daily sine of amplitude 200, rounded; floorMod gives the
		// milliseconds into the day. Channel 0 at 06:00 UTC: sin(π/2) = 1, so (1000 + 200)/10 =
		// 120 nT.
		return (1000 * (k + 1) + Math.round(200 * Math.sin(2 * Math.PI * Math.floorMod(t, 86400000L) / 86400000.0))) / 10f;
	}

	private GDASLogger addLogger(String name, int port, long rate) {
		GDASLogger logger = new GDASLogger(name);
		logger.setIPAddress("127.0.0.1");
		logger.setSdasPort(Integer.toString(port));
		logger.setDataRate(rate);
		logger.setRawDirectoryString(new File(tmp.getRoot(), name).getPath());
		// The logger is fetched back through the index that add returns.
		return settings.gdasLoggers.getLogger(settings.gdasLoggers.add(logger));
	}

	private GDASData read(GDASLogger logger, String file) {
		GDASData data = new GDASData(logger, new GDASObservatory(), 2024);
		// The file name is the failure message, so a missing or unreadable day file is named.
		assertTrue(file, data.readData(new File(logger.getRawDirectoryString(), file), logger.getRecordFormat()));
		return data;
	}

	private static DateTime at(int day, int hour) {
		DateTime dt = new DateTime();
		dt.setDate(day, 3, 2024);
		dt.setTime(hour, 0, 0, 0);
		return dt;
	}

	@Test
	public void reloadAcrossMidnightWritesBothDaysAndLeavesTheGapsMissing() throws Exception {
		// the first 8 h block lies wholly in a gap (code 26: halved, then skipped hour by hour);
		// the one-hour gap after midnight comes back as missing values inside a block
		int port = startStandIn("--mrdb", "2024-03-02T06:00",
				"--gap", "2024-03-01T14:00,2024-03-01T22:00", "--gap", "2024-03-02T00:00,2024-03-02T01:00");
		GDASLogger logger = addLogger("gd1_esk", port, 0);		// update rate Off: Reload still works

		GDASConnection connection = new GDASConnection(settings, 0, null);
		// The reload spans midnight, so samples go to two day files; false is the return this test
		// expects.
		assertEquals(false, connection.startConnection(at(1, 14), at(2, 2)));
		connection.stopConnection();

		GDASData day1 = read(logger, "gd1_esk240301.bin");
		// 21:59 lies inside the first gap and 22:00 is the first sample after it.
		assertEquals(GDASData.MISSING_DATA, day1.getHVar(21, 59, 0), 0.01f);
		assertEquals(expected(0, "2024-03-01T22:00:00Z"), day1.getHVar(22, 0, 0), 0.01f);
		assertEquals(expected(2, "2024-03-01T23:59:00Z"), day1.getZVar(23, 59, 0), 0.01f);
		GDASData day2 = read(logger, "gd1_esk240302.bin");
		// 00:00 to 00:59 of the second day is the one-hour gap; 01:00 to 01:59 come back; 02:00,
		// the requested end, stays missing.
		assertEquals(GDASData.MISSING_DATA, day2.getHVar(0, 0, 0), 0.01f);
		assertEquals(GDASData.MISSING_DATA, day2.getZVar(0, 59, 0), 0.01f);
		assertEquals(expected(0, "2024-03-02T01:00:00Z"), day2.getHVar(1, 0, 0), 0.01f);
		assertEquals(expected(2, "2024-03-02T01:59:00Z"), day2.getZVar(1, 59, 0), 0.01f);
		assertEquals(GDASData.MISSING_DATA, day2.getHVar(2, 0, 0), 0.01f);
	}

	@Test
	public void updateTickFetchesEachLoggerFromItsMrdbAndRunsTheCommands() throws Exception {
		int port = startStandIn("--mrdb", "2024-03-02T01:00");
		File[] done = new File[2];
		for (int n = 0; n < 2; n++) {
			GDASLogger logger = addLogger(n == 0 ? "gd1_esk" : "gd2_ler", port, 60);
			// All five MRDB entries start at 23:00 of the first day, so the data checked below
			// runs from there to the process's MRDB at 01:00.
			for (int i = 0; i < 5; i++) logger.mrdb[i].copy(at(1, 23));
			// Each command touches a marker file, whose existence shows that the command ran.
			logger.setConnectString("/usr/bin/touch " + new File(tmp.getRoot(), "connect" + n));
			done[n] = new File(tmp.getRoot(), "disconnect" + n);
			logger.setDisconnectString("/usr/bin/touch " + done[n]);
		}

		GDASUpdate update = new GDASUpdate(null, settings, null);		// as File > Toggle Update Mode
		// Polls every 100 ms for up to 600 rounds, about a minute, until both disconnect markers
		// exist.
		for (int wait = 0; wait < 600 && !(done[0].exists() && done[1].exists()); wait++) Thread.sleep(100);
		update.stopUpdate();

		assertTrue(new File(tmp.getRoot(), "connect0").exists() && new File(tmp.getRoot(), "connect1").exists());
		GDASSettings saved = new GDASSettings();
		// A fresh GDASSettings loaded from the temporary user.home shows that the advanced MRDBs
		// were saved.
		assertTrue(saved.load());
		for (int n = 0; n < 2; n++) {
			GDASLogger logger = settings.gdasLoggers.getLogger(n);
			String name = logger.getLoggerName();
			assertEquals(expected(0, "2024-03-01T23:00:00Z"), read(logger, name + "240301.bin").getHVar(23, 0, 0), 0.01f);
			assertEquals(expected(4, "2024-03-02T00:59:00Z"), read(logger, name + "240302.bin").getFppm(0, 59, 0), 0.01f);
			// The logger's file string must name the last day file written.
			assertEquals(new File(logger.getRawDirectoryString(), name + "240302.bin").getPath(), logger.getFileString());
			for (int i = 0; i < 5; i++) assertEquals(0, saved.gdasLoggers.getLogger(n).mrdb[i].compare(at(2, 1)));
		}
	}

	@Test
	public void updateModeWithNoLoggerLeavesThePanesAlone() {
		// Toggle Update Mode with no logger configured: the active index is -1
		GDASUpdate update = new GDASUpdate(null, settings, null);
		// Passes if neither call throws while no logger is active.
		update.setPlotPane(null, settings);
		update.setTextPane(null, settings);
		update.stopUpdate();
	}

	@Test
	public void reloadWritesRowsToTheDatabase() throws Exception {
		int port = startStandIn("--mrdb", "2024-03-02T06:00");
		GDASLogger logger = addLogger("gd1_esk", port, 0);
		// MODE=MySQL makes H2 accept MySQL syntax; the in-memory database lasts only while this
		// connection is open, hence the try block.
		String url = "jdbc:h2:mem:gdas;MODE=MySQL";
		try (Connection db = DriverManager.getConnection(url, "sa", "")) {
			db.createStatement().execute("CREATE TABLE gdas (sample_time DATETIME PRIMARY KEY, station VARCHAR(8), t DOUBLE)");
			logger.setDatabaseEnable(true);
			logger.setJDBCBridge("org.h2.Driver");
			logger.setJDBCSource(url);
			logger.setJDBCUser("sa");
			logger.setJDBCTable("gdas");
			// Field 4 feeds column t, checked below against channel 3's value; field 10 holds a
			// quoted literal, and station must read ESK.
			logger.setJDBCField(0, "sample_time");
			logger.setJDBCField(4, "t");
			logger.setJDBCField(9, "station");
			logger.setJDBCField(10, "'ESK'");
			logger.setSQLFormat(GDASSettings.SQL_FORMAT_MYSQL);

			GDASConnection connection = new GDASConnection(settings, 0, null);
			connection.startConnection(at(1, 22), at(1, 23));
			connection.stopConnection();

			ResultSet rows = db.createStatement().executeQuery("SELECT COUNT(*), MIN(station) FROM gdas WHERE t IS NOT NULL");
			rows.next();
			// One hour at one sample a minute gives 60 rows with t set.
			assertEquals(60, rows.getInt(1));
			assertEquals("ESK", rows.getString(2));
			rows = db.createStatement().executeQuery("SELECT t FROM gdas WHERE sample_time = '2024-03-01 22:30:00'");
			rows.next();
			assertEquals(expected(3, "2024-03-01T22:30:00Z"), rows.getFloat(1), 0.01f);
		}
	}

	@Test(timeout = 60000)
	public void unreachableLoggerRunsTheDisconnectCommandAndKeepsItsMrdb() throws Exception {
		// Binding port 0 and closing the socket yields a port that almost surely refuses
		// connections.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		GDASLogger logger = addLogger("gd1_esk", closed.getLocalPort(), 60);
		File done = new File(tmp.getRoot(), "disconnect");
		logger.setDisconnectString("/usr/bin/touch " + done);

		GDASUpdate update = new GDASUpdate(null, settings, null);
		while (!done.exists()) Thread.sleep(100);
		update.stopUpdate();		// returns: the failed tick left the connection inactive

		// The MRDB stays unset and the raw folder exists but holds no file: the failed tick
		// neither advanced nor wrote anything.
		assertEquals(false, logger.mrdb[0].isDateValid());
		assertEquals(0, new File(logger.getRawDirectoryString()).list().length);
	}
}
