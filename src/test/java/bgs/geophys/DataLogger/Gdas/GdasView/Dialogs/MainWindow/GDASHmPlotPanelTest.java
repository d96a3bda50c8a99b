/*
 * Tests GDASHmPlotPanel, the panel of hourly-mean plots, on settings kept under a temporary
 * user.home. The first test shows that update adds no components while the year is unset and two
 * once it is 2023. The second writes a day file, clicks Update and watches the components the
 * panel adds, checking that they arrive on the event thread and that the hours are placed in GMT.
 * restoreHome resets both user.home and the default time zone, which the second test changes.
 */
package bgs.geophys.DataLogger.Gdas.GdasView.Dialogs.MainWindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASData;

import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASLogger;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASObservatory;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASSettings;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.XYDataset;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GDASHmPlotPanelTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final String home = System.getProperty("user.home");

	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreHome() {
		System.setProperty("user.home", home);
		TimeZone.setDefault(zone);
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
		// The first component is a chart whose title is the year followed by two spaces.
		assertEquals("2023  ", ((ChartPanel) panel.getComponent(0)).getChart().getTitle().getText());
	}

	/** Update: the year's means rebuilt from the day file, the plots on the event thread, each hour in GMT */
	@Test
	public void updateRebuildsThePlotsOnTheEventThreadInGmt() throws Exception {
		System.setProperty("user.home", tmp.getRoot().getPath());
		// On 15 April London is on summer time, so local 11:00 is 10:00 GMT; a series built in
		// local time would put the value an hour off.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/London"));	// summer time from 26 March
		GDASSettings settings = new GDASSettings();
		GDASObservatory obs = new GDASObservatory("Eskdalemuir");
		settings.gdasObservatories.add(obs);
		GDASLogger logger = new GDASLogger("gd1_esk");
		logger.setRecordFormat(GDASSettings.FLARE_ASC_FORMAT);
		logger.setRawDirectoryString(tmp.newFolder("raw").getPath());
		settings.gdasLoggers.add(logger);
		GDASData data = new GDASData(logger, obs, 2023, 4, 15);
		// Every minute holds 10, so every hourly mean of that day is 10.
		for (int min = 0; min < 1440; min++) data.setHVar(min / 60, min % 60, 0, 10f);
		assertTrue(data.writeData(new File(logger.getRawDirectoryString(), data.getOutputFileName(GDASSettings.FLARE_ASC_FORMAT)), GDASSettings.FLARE_ASC_FORMAT));
		settings.setYear(2023);
		settings.setPlotsDisplayed(2);	// H var alone
		GDASHmPlotPanel panel = new GDASHmPlotPanel(new GDASLogPanel());
		// This first update runs before the listener is added, so only the components added by the
		// Update click are recorded.
		panel.update(settings);

		// A Vector because the listener may be called on a thread other than the test's.
		List<Boolean> onEdt = new Vector<>();
		panel.addContainerListener(new ContainerAdapter() {
			public void componentAdded(ContainerEvent e) { onEdt.add(SwingUtilities.isEventDispatchThread()); }
		});
		JButton update = button(panel, "Update");
		SwingUtilities.invokeAndWait(update::doClick);
		// Waits up to 30 seconds for a component to be added and for Update to be enabled again.
		for (int i = 0; i < 300 && (onEdt.isEmpty() || !update.isEnabled()); i++) Thread.sleep(100);
		assertTrue(update.isEnabled());
		assertEquals("[true, true]", onEdt.toString());

		// 15 April 10:00 GMT, hour 2506 from the start of the year, holds the mean of that day's H var
		XYPlot sub = (XYPlot) ((CombinedDomainXYPlot) ((ChartPanel) panel.getComponent(0)).getChart().getPlot()).getSubplots().get(0);
		XYDataset hours = sub.getDataset();
		// 15 April is day 105 of 2023, so 104 whole days come before it: 104 × 24 + 10 = 2506.
		int item = 104 * 24 + 10;
		// Date.UTC takes the year minus 1900 and a month counted from 0, so 123 and 3 mean April
		// 2023.
		assertEquals(Date.UTC(123, 3, 15, 10, 0, 0), (long) hours.getXValue(0, item));
		assertEquals(10, hours.getYValue(0, item), 0.01);
	}

	private static JButton button(Container c, String text) {
		for (Component child : c.getComponents()) {
			if (child instanceof JButton && ((JButton) child).getText().equals(text)) return (JButton) child;
			JButton b = child instanceof Container ? button((Container) child, text) : null;
			if (b != null) return b;
		}
		return null;
	}
}
