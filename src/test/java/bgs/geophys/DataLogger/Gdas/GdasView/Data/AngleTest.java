/*
 * Checks that Angle rejects degree, minute and second parts of mixed sign, and how it formats
 * gradians.
 */
package bgs.geophys.DataLogger.Gdas.GdasView.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** Angles as the absolute observation form enters and shows them. */
public class AngleTest {

	@Test
	public void mixedSignsAreRefusedOnAFreshOrPositiveAngle() {
		assertFalse(new Angle(10, -30, 0).isValid());
		Angle angle = new Angle(20.0);
		assertFalse(angle.setAngle(0, 30, -15));
		assertFalse(angle.isValid());
	}

	@Test
	public void gradiansStringOfLargeNegativeAngle() {
		// 90° × 400/360 = 100 gradians; the first column holds the minus sign, or a space for a
		// positive angle.
		assertEquals("-100.0000", new Angle(-90.0).getGradiansString());
		assertEquals(" 100.0000", new Angle(90.0).getGradiansString());
	}
}
