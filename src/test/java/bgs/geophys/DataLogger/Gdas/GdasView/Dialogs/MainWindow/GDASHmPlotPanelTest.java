package bgs.geophys.DataLogger.Gdas.GdasView.Dialogs.MainWindow;

import static org.junit.Assert.assertEquals;

import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASLogger;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASSettings;

import org.jfree.chart.ChartPanel;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GDASHmPlotPanelTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final String home = System.getProperty("user.home");

	@After
	public void restoreHome() {
		System.setProperty("user.home", home);
	}

	/** Settings > Loggers & Observatories before any data file: the year is still -1 */
	@Test
	public void noYearShowsNothingAndALaterYearIsPlotted() throws Exception {
		System.setProperty("user.home", tmp.getRoot().getPath());
		GDASSettings settings = new GDASSettings();
		GDASLogger logger = new GDASLogger("gd1_esk");
		logger.setRawDirectoryString(tmp.newFolder("raw").getPath());
		settings.gdasLoggers.add(logger);
		GDASHmPlotPanel panel = new GDASHmPlotPanel(new GDASLogPanel());

		panel.update(settings);
		assertEquals(0, panel.getComponentCount());

		settings.setYear(2023);
		panel.update(settings);
		assertEquals(2, panel.getComponentCount());
		assertEquals("2023  ", ((ChartPanel) panel.getComponent(0)).getChart().getTitle().getText());
	}
}
