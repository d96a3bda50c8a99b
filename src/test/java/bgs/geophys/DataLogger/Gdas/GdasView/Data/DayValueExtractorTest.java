/*
 * Checks how DayValueExtractor counts days between two calendars and how readData moves the start
 * calendar. Each test builds its calendars with at and its extractor with days, which reads Flare
 * ASCII files from an empty temporary folder. The length of the HVAR array gives the day count.
 */
package bgs.geophys.DataLogger.Gdas.GdasView.Data;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** One value a day from start day up to the end day, in the calendars' own time zone. */
public class DayValueExtractorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static Calendar at(String zone, int month, int day, int hour) {
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(zone));
		// Without clear the calendar keeps the current minutes, seconds and milliseconds; after
		// it, each calendar starts exactly on the hour.
		cal.clear();
		cal.set(2024, month, day, hour, 0, 0);
		return cal;
	}

	private DayValueExtractor days(Calendar start, Calendar end) throws Exception {
		return new DayValueExtractor(start, end, GDASSettings.FLARE_ASC_FORMAT, tmp.getRoot(),
				new GDASLogger("gd1_tst"), new GDASObservatory("Testobs"));
	}

	@Test
	public void daysCountFromMidnightAcrossTimesAndDaylightSaving() throws Exception {
		// Both spans give 3 (days 1, 2 and 3), whichever end has the later hour, as if both times
		// were at midnight.
		assertEquals(3, days(at("UTC", Calendar.MARCH, 1, 15), at("UTC", Calendar.MARCH, 4, 9))
				.getComponent(DayValueExtractor.HVAR).length);
		assertEquals(3, days(at("UTC", Calendar.MARCH, 1, 9), at("UTC", Calendar.MARCH, 4, 15))
				.getComponent(DayValueExtractor.HVAR).length);
		// summer time starts on 31 March
		assertEquals(12, days(at("Europe/London", Calendar.MARCH, 20, 0), at("Europe/London", Calendar.APRIL, 1, 0))
				.getComponent(DayValueExtractor.HVAR).length);
	}

	@Test
	public void readingStepsOneCalendarDayAcrossDaylightSaving() throws Exception {
		// summer time ends on 27 October
		Calendar start = at("Europe/London", Calendar.OCTOBER, 20, 0);
		DayValueExtractor extractor = days(start, at("Europe/London", Calendar.NOVEMBER, 1, 0));
		extractor.readData();
		// After reading, start sits at the end day's midnight; adding 24 hours at a time would
		// land at 23:00 after the clock change.
		assertEquals(1, start.get(Calendar.DAY_OF_MONTH));
		assertEquals(Calendar.NOVEMBER, start.get(Calendar.MONTH));
		assertEquals(0, start.get(Calendar.HOUR_OF_DAY));
	}
}
