package bgs.geophys.DataLogger.Gdas.GdasView.FileFormats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASData;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASLogger;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASObservatory;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASSettings;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.HMVWrapper;

import java.io.File;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GDASIMFV1_22DataTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void dayWrittenReadsBackAndLeavesHourlyMeans() throws Exception {
		System.setProperty("user.home", tmp.getRoot().getPath());
		new GDASSettings();		// fills the format tables, as the main window does first
		File raw = tmp.newFolder("raw");
		File adj = tmp.newFolder("adj");
		GDASLogger logger = new GDASLogger("gd1_esk");
		logger.setRawDirectoryString(raw.getPath());
		logger.setAdjDirectoryString(adj.getPath());
		logger.setRecordFormat(GDASSettings.IMFV1_22_FORMAT);
		GDASObservatory obs = new GDASObservatory("Eskdalemuir");
		obs.setCode("ESK");

		GDASData data = new GDASData(logger, obs, 2023, 4, 15);
		data.setDataType(GDASData.DATA_TYPE_VARIATION);
		data.flagAllData();
		// hour 3: minutes 0-29 hold 10.0 + minute, the rest stays missing
		for (int min = 0; min < 30; min++) {
			data.setHVar(3, min, 0, 10.0f + min);
			data.setDVar(3, min, 0, -5.5f);
			data.setZVar(3, min, 0, 200.3f);
			data.setFppm(3, min, 0, 49000.1f);
		}
		File dayFile = new File(adj, data.getOutputFileName(GDASSettings.IMFV1_22_FORMAT));
		assertEquals("apr1523.esk", dayFile.getName());
		assertTrue(data.writeData(dayFile, GDASSettings.IMFV1_22_FORMAT));

		GDASData back = new GDASData(logger, obs, 2023);
		assertTrue(back.readData(dayFile, GDASSettings.IMFV1_22_FORMAT));
		assertEquals(15, back.getDay());
		assertEquals(4, back.getMonth());
		for (int min = 0; min < 30; min++) {
			assertEquals(10.0f + min, back.getHVar(3, min, 0), 0.01f);
			assertEquals(-5.5f, back.getDVar(3, min, 0), 0.01f);
			assertEquals(200.3f, back.getZVar(3, min, 0), 0.01f);
			assertEquals(49000.1f, back.getFppm(3, min, 0), 0.01f);
		}
		assertEquals(GDASData.MISSING_DATA, back.getHVar(3, 30, 0), 0.01f);
		assertEquals(GDASData.MISSING_DATA, back.getHVar(4, 0, 0), 0.01f);

		// the month's hourly means lie in the raw folder, where the Hourly Means tab reads them
		Calendar start = Calendar.getInstance(TimeZone.getTimeZone("GMT+0"));
		start.clear();
		start.set(2023, Calendar.APRIL, 1);
		Calendar end = (Calendar) start.clone();
		end.add(Calendar.MONTH, 1);
		HMVWrapper hmv = new HMVWrapper(start, end, raw, logger);
		int hour = 14 * 24 + 3;
		assertEquals(24.5f, hmv.getHVar()[hour], 0.01f);
		assertEquals(-5.5f, hmv.getDVar()[hour], 0.01f);
		assertEquals(GDASData.MISSING_DATA, hmv.getHVar()[hour + 1], 0.01f);
	}
}
