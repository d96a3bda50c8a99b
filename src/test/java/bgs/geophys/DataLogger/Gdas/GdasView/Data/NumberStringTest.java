/*
 * Tests NumberString's number spans: indices count from one, a start is inclusive and an end is
 * exclusive, and -1 marks a number past the last. nth cuts a number out of its text with both
 * indices.
 */
package bgs.geophys.DataLogger.Gdas.GdasView.Data;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NumberStringTest {

	private static String nth(String text, int n) {
		NumberString ns = new NumberString(text);
		return text.substring(ns.getNthNumberStartIndex(n), ns.getNthNumberEndIndex(n));
	}

	@Test
	public void indicesCountFromOneWithExclusiveEnd() {
		NumberString ns = new NumberString(" 10 10 800 600\r ");
		int[][] spans = {{1, 3}, {4, 6}, {7, 10}, {11, 14}};
		for (int n = 1; n <= 4; n++) {
			assertEquals(spans[n - 1][0], ns.getNthNumberStartIndex(n));
			assertEquals(spans[n - 1][1], ns.getNthNumberEndIndex(n));
		}
		assertEquals(-1, ns.getNthNumberStartIndex(5));
		assertEquals(-1, ns.getNthNumberEndIndex(5));
	}

	@Test
	public void minusAfterDigitStartsNegativeNumber() {
		// A '-' straight after a digit starts a new negative number, so 2002-01-05 splits into
		// 2002, -01 and -05, while ':' only separates.
		String line = "2002-01-05 00:01:00.000 005     12345.60";
		String[] expected = {"2002", "-01", "-05", "00", "01", "00.000", "005", "12345.60"};
		for (int n = 1; n <= expected.length; n++) {
			assertEquals(expected[n - 1], nth(line, n));
		}
		assertEquals("-1.5", nth("x=-1.5 y", 1));
	}
}
