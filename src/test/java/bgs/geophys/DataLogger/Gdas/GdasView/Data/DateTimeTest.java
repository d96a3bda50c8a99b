package bgs.geophys.DataLogger.Gdas.GdasView.Data;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** Dates from a year and day number, as the IAF reader and the baseline outputs set them. */
public class DateTimeTest {

	@Test
	public void dayNumberOutsideTheYearLeavesNoDate() {
		DateTime date = new DateTime();
		date.setDate(367, 2024);
		assertFalse(date.isDateValid());
		date.setDate(5, 3, 2023);
		assertFalse(date.setDayOfYear(0));
		assertFalse(date.isDateValid());
	}
}
