package bgs.geophys.DataLogger.Gdas.GdasView.Data;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Settings > Loggers & Observatories, Observatories tab: edits go to a working copy until Save. */
public class GDASObservatoriesArrayTest {

	@Test
	public void markEditedInWorkingCopyLeavesSavedObservatoryAlone() {
		GDASObservatoriesArray list = new GDASObservatoriesArray();
		list.add(new GDASObservatory("Eskdalemuir"));
		list.addFixedMark(new GDASFixedMark("Hill", new Angle(200.0)));

		// the tab copies the shown observatory, the user renames it, moves the mark and saves
		GDASObservatory work = new GDASObservatory();
		work.copy(list.getObservatory(0));
		work.setName("Lerwick");
		work.setFixedMarkBearing(new Angle(100.0), 0);
		assertEquals(1, list.add(work));

		assertEquals(200.0, list.getObservatory(0).getFixedMark(0).getBearing().getDecimalDegrees(), 1e-6);
		assertEquals(100.0, list.getObservatory(1).getFixedMark(0).getBearing().getDecimalDegrees(), 1e-6);
	}

	@Test
	public void savingAnExistingNameMakesItActive() {
		GDASObservatoriesArray list = new GDASObservatoriesArray();
		list.add(new GDASObservatory("Eskdalemuir"));
		list.add(new GDASObservatory("Lerwick"));
		assertEquals(0, list.add(new GDASObservatory("Eskdalemuir")));
		assertEquals(0, list.getActive());
		list.setCode("ESK");
		assertEquals("ESK", list.getObservatory(0).getCode());
	}
}
