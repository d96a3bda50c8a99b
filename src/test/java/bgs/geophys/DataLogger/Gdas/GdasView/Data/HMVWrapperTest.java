/*
 * Writes one line of a monthly .hmv file to a temporary folder and reads it back through
 * HMVWrapper for two periods. at builds UTC calendars at midnight, so the period bounds do not
 * depend on the local zone.
 */
package bgs.geophys.DataLogger.Gdas.GdasView.Data;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Hourly means of a period, read from the logger's monthly files. */
public class HMVWrapperTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static Calendar at(int year, int month, int day) {
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		cal.clear();
		cal.set(year, month, day);
		return cal;
	}

	@Test
	public void periodsWithinOrEndingPartwayThroughAMonth() throws Exception {
		// 10 January 2023, 05:00: H var 1.5
		Files.write(new File(tmp.getRoot(), "gd1_tst_2023_01.hmv").toPath(), "10 5 1.5 2 3 4 5\r\n".getBytes());
		GDASLogger logger = new GDASLogger("gd1_tst");
		HMVWrapper within = new HMVWrapper(at(2023, Calendar.JANUARY, 10), at(2023, Calendar.JANUARY, 11), tmp.getRoot(), logger);
		assertEquals(1.5f, within.getHVar()[5], 1e-4);
		HMVWrapper across = new HMVWrapper(at(2022, Calendar.DECEMBER, 31), at(2023, Calendar.JANUARY, 15), tmp.getRoot(), logger);
		// The period starts on 31 December 2022, so 10 January 05:00 is 10 days and 5 hours in: 24
		// × 10 + 5 = 245.
		assertEquals(1.5f, across.getHVar()[24 * 10 + 5], 1e-4);
	}
}
