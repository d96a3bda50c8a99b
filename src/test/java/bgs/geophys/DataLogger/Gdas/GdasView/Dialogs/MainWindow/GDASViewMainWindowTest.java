/*
 * Builds GDASViewMainWindow on the event thread against settings that loggers saves under a
 * temporary user.home, then drives its menus, the plot, the Data tab and the day arrows. edt runs
 * a Callable on the event thread and returns its result. item finds a menu entry by menu and
 * label, find walks components depth first by type and text prefix, and plotted reads the H var
 * plotted at 09:00. restore disposes every frame and resets user.home after each test. The Exit
 * test runs main in a JVM of its own.
 */
package bgs.geophys.DataLogger.Gdas.GdasView.Dialogs.MainWindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASData;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASLogger;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASObservatory;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.GDASSettings;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.JChartPanelExt;
import bgs.geophys.DataLogger.Gdas.GdasView.Data.MediaNavigator;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.time.TimeSeriesCollection;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The main window as GDASView.main builds it, under Xvfb: Start, Select logger, Plot and Data tab
 * edits, Help and Exit.
 */
public class GDASViewMainWindowTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String home;

	@Before
	public void setHome() throws Exception {
		home = System.getProperty("user.home");
		System.setProperty("user.home", tmp.newFolder("home").getPath());
	}

	@After
	public void restore() {
		for (Frame f : Frame.getFrames()) f.dispose();
		System.setProperty("user.home", home);
	}

	/** Builds the main window on the event thread, as GDASView.main does. */
	private static GDASViewMainWindow start() throws Exception {
		return edt(() -> new GDASViewMainWindow("GDASView"));
	}

	private static <T> T edt(Callable<T> task) throws Exception {
		Object[] result = new Object[1];
		SwingUtilities.invokeAndWait(() -> {
			// A checked exception from the task is wrapped in a RuntimeException, which
			// invokeAndWait then reports to the test as an InvocationTargetException.
			try { result[0] = task.call(); } catch (Exception e) { throw new RuntimeException(e); }
		});
		@SuppressWarnings("unchecked") T t = (T) result[0];
		return t;
	}

	private static JMenuItem item(GDASViewMainWindow w, String menu, String label) {
		for (int m = 0; m < w.getJMenuBar().getMenuCount(); m++) {
			JMenu jm = w.getJMenuBar().getMenu(m);
			// The menu-name test sits in the loop condition, so items are scanned only under the
			// named menu; an entry that is not found ends in an AssertionError naming it.
			for (int i = 0; jm.getText().equals(menu) && i < jm.getItemCount(); i++)
				if (jm.getItem(i).getText().equals(label)) return jm.getItem(i);
		}
		throw new AssertionError(menu + " > " + label);
	}

	private static <T> T find(Container c, Class<T> type, String text) {
		for (Component child : c.getComponents()) {
			// A null text matches any component of the type. Otherwise the text is read from a
			// button, and any other component is cast to JTextArea, so a text is usable only with
			// button or JTextArea types.
			if (type.isInstance(child) && (text == null || (child instanceof AbstractButton
					? ((AbstractButton) child).getText() : ((JTextArea) child).getText()).startsWith(text)))
				return type.cast(child);
			if (child instanceof Container) {
				T t = find((Container) child, type, text);
				if (t != null) return t;
			}
		}
		return null;
	}

	/** Settings with these loggers, the last active, each with its day file of 15 April 2023 (H var 10 + minute) */
	private void loggers(String... names) throws Exception {
		GDASSettings s = new GDASSettings();
		GDASObservatory obs = new GDASObservatory("Eskdalemuir");
		s.gdasObservatories.add(obs);
		s.setPlotsDisplayed(2);	// H var alone
		for (String name : names) {
			GDASLogger logger = new GDASLogger(name);
			logger.setRawDirectoryString(tmp.newFolder(name).getPath());
			GDASData data = new GDASData(logger, obs, 2023, 4, 15);
			// H var is 10 + minute, so minute 540 (09:00) holds 550 and minute 180 (03:00) holds
			// 190; the assertions below rely on these values.
			for (int min = 0; min < 1440; min++) data.setHVar(min / 60, min % 60, 0, 10f + min);
			File file = new File(logger.getRawDirectoryString(), data.getOutputFileName(GDASSettings.FLARE_ASC_FORMAT));
			assertTrue(data.writeData(file, GDASSettings.FLARE_ASC_FORMAT));
			// Recorded as the logger's file, which start then opens for the active logger.
			logger.setFileString(file.getPath());
			s.gdasLoggers.add(logger);
		}
		s.save();
	}

	/** The H var the plot shows at minute 540 (09:00) */
	private static Number plotted(GDASViewMainWindow w) throws Exception {
		return edt(() -> {
			GDASPlotPanel plot = find(w, GDASPlotPanel.class, null);
			XYPlot sub = (XYPlot) ((CombinedDomainXYPlot) plot.getChartPanel().getChart().getPlot()).getSubplots().get(0);
			// The series has one item per minute from midnight, so item 540 is 09:00; the value is
			// null where the data is flagged or missing.
			return ((TimeSeriesCollection) sub.getDataset()).getSeries(0).getValue(540);
		});
	}

	@Test
	public void startsWithNoDataAndKeepsTheClosedWindowsSize() throws Exception {
		GDASViewMainWindow w = start();
		// No settings file exists yet in the fresh home, so the window opens with no data.
		assertEquals("GDASView - No Data", w.getTitle());
		edt(() -> {
			w.setSize(640, 480);
			// windowClosing is called directly and saves the settings, including the window size.
			w.windowClosing(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));	// the title bar's close
			return null;
		});
		assertTrue(new File(System.getProperty("user.home"), ".dl/GDASDefaults.txt").exists());

		GDASViewMainWindow next = start();
		// The new window takes its size from the file that the close saved.
		assertEquals(640, next.getWidth());
		assertEquals(480, next.getHeight());
	}

	@Test
	public void selectLoggerShowsItsLastFile() throws Exception {
		loggers("gd1_esk", "gd2_esk");
		GDASViewMainWindow w = start();
		// The title is "GDASView " followed by the file name: logger name, then yymmdd, then .asc.
		assertEquals("GDASView gd2_esk230415.asc", w.getTitle());
		Set<String> offEdt = new ConcurrentSkipListSet<>();	// components repainted off the event thread
		// Records every component marked for repaint off the event thread; the assertion after the
		// logger change requires there to be none.
		RepaintManager.setCurrentManager(new RepaintManager() {
			public void addDirtyRegion(JComponent c, int x, int y, int width, int height) {
				if (!SwingUtilities.isEventDispatchThread()) offEdt.add(c.getClass().getSimpleName());
				super.addDirtyRegion(c, x, y, width, height);
			}
		});
		try {
			edt(() -> { item(w, "Select logger", "gd1_esk").doClick(); return null; });
			String current = "Update Mode OFF    Default Logger gd1_esk";	// the logger change's last word
			// Polls up to about ten seconds for a text area whose text starts with the status
			// line.
			for (int i = 0; i < 100 && edt(() -> find(w, JTextArea.class, current)) == null; i++) Thread.sleep(100);
			assertNotNull(edt(() -> find(w, JTextArea.class, current)));
			assertEquals("GDASView gd1_esk230415.asc", w.getTitle());
			assertEquals("[]", offEdt.toString());
		} finally {
			// null puts back the default RepaintManager for later tests.
			RepaintManager.setCurrentManager(null);
		}
	}

	/** File > Open of a file that cannot be read leaves the data shown in use */
	@Test
	public void unreadableFileKeepsTheDataShown() throws Exception {
		loggers("gd1_esk");
		GDASViewMainWindow w = start();
		Field data = GDASViewMainWindow.class.getDeclaredField("gdasData");
		data.setAccessible(true);
		Object shown = data.get(w);
		Method open = GDASViewMainWindow.class.getDeclaredMethod("openDataFile", File.class);
		open.setAccessible(true);
		// No file was written for 16 April, so openDataFile returns false.
		assertEquals(false, edt(() -> open.invoke(w, new File(tmp.getRoot(), "gd1_esk230416.asc"))));
		assertEquals("GDASView - No Data", w.getTitle());
		assertSame(shown, data.get(w));
		// 550 = 10 + 540, the 15 April data that was shown before the failed open.
		assertEquals(550f, plotted(w).floatValue(), 0.01f);
	}

	/** In the window of the default size, a click on the day forward arrow steps an IAF month file to the 2nd */
	@Test
	public void dayArrowClickedStepsTheIafMonthFile() throws Exception {
		loggers("gd1_esk");
		GDASViewMainWindow w = start();
		GDASData data = new GDASData(new GDASLogger("gd1_esk"), new GDASObservatory("Eskdalemuir"), 2023, 4, 2);
		File iaf = new File(tmp.getRoot(), data.getOutputFileName(GDASSettings.IAFV2_10_FORMAT));
		assertTrue(data.writeData(iaf, GDASSettings.IAFV2_10_FORMAT));
		Method open = GDASViewMainWindow.class.getDeclaredMethod("openDataFile", File.class);
		open.setAccessible(true);
		assertEquals(true, edt(() -> open.invoke(w, iaf)));
		// The IAF month file opens at its first day, 1 April.
		assertTrue(text(w).getText().startsWith("0401 0000"));
		edt(() -> {
			AbstractButton fwd = find(w, MediaNavigator.class, null).getForwardButton();
			Point p = SwingUtilities.convertPoint(fwd, fwd.getWidth() / 2, fwd.getHeight() / 2, w);
			// The events go to the window at the arrow's centre in window coordinates, so they
			// reach the arrow only if it is the component at that point at the default size.
			w.dispatchEvent(new MouseEvent(w, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, p.x, p.y, 1, false, MouseEvent.BUTTON1));
			w.dispatchEvent(new MouseEvent(w, MouseEvent.MOUSE_RELEASED, 0, 0, p.x, p.y, 1, false, MouseEvent.BUTTON1));
			return null;
		});
		// The title keeps the month file's name because day 2 lies in the same file.
		assertEquals("GDASView gd1_esk23APR.bin", w.getTitle());
		assertTrue(text(w).getText().startsWith("0402 0000"));
	}

	@Test
	public void plotSelectionDeletedOrUnmarked() throws Exception {
		loggers("gd1_esk");
		GDASViewMainWindow w = start();
		Runnable select = () -> {
			// Shift held, drag over 06:00-12:00 of the H var panel
			JChartPanelExt chart = find(w, GDASPlotPanel.class, null).getChartPanel();
			// Painting fills the rendering info, from which the subplot's data area is read.
			chart.paintImmediately(chart.getBounds());
			Rectangle r = chart.getChartRenderingInfo().getPlotInfo().getSubplotInfo(0).getDataArea().getBounds();
			chart.keyPressed(new KeyEvent(chart, KeyEvent.KEY_PRESSED, 0, InputEvent.SHIFT_DOWN_MASK, KeyEvent.VK_SHIFT, KeyEvent.CHAR_UNDEFINED));
			// A quarter and a half of the data width are 06:00 and 12:00 on the day's 24-hour
			// axis.
			int x0 = r.x + r.width / 4, x1 = r.x + r.width / 2;
			chart.dispatchEvent(new MouseEvent(chart, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, x0, r.y + 1, 1, false, MouseEvent.BUTTON1));
			chart.dispatchEvent(new MouseEvent(chart, MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON1_DOWN_MASK, x1, r.y + r.height - 1, 0, false));
			chart.dispatchEvent(new MouseEvent(chart, MouseEvent.MOUSE_RELEASED, 0, 0, x1, r.y + r.height - 1, 1, false, MouseEvent.BUTTON1));
		};
		GDASPlotPanel plot = find(w, GDASPlotPanel.class, null);
		edt(() -> { select.run(); return null; });
		assertNull(plotted(w));	// flagged
		edt(() -> { find(plot, AbstractButton.class, "Unmark data").doClick(); return null; });
		assertEquals(550f, plotted(w).floatValue(), 0.01f);

		edt(() -> { select.run(); find(plot, AbstractButton.class, "Delete data").doClick(); return null; });
		assertNull(plotted(w));
		String[] lines = edt(() -> text(w).getText()).split("\r\n");
		// 99999.9 marks the deleted minute in the text, while 03:00 lies outside the selection and
		// keeps 190.
		assertTrue(lines[540], lines[540].startsWith("0415 0900  99999.9"));	// missing in the data
		assertTrue(lines[180], lines[180].startsWith("0415 0300    190.0"));
	}

	@Test
	public void dataTextAppliedOrUndone() throws Exception {
		loggers("gd1_esk");
		GDASViewMainWindow w = start();
		GDASDataPanel panel = find(w, GDASDataPanel.class, null);
		JTextArea text = text(w);
		String shown = edt(() -> {
			text.setText(text.getText().replace("0415 0900    550.0", "0415 0900    777.0"));
			panel.focusGained(new FocusEvent(text, FocusEvent.FOCUS_GAINED));	// clicked into the text
			find(panel, AbstractButton.class, "Apply Edits").doClick();
			return text.getText();
		});
		assertEquals(777f, plotted(w).floatValue(), 0.01f);	// the data re-read, the plot redrawn from it
		assertTrue(shown.contains("0415 0900    777.0"));

		edt(() -> {
			text.setText(text.getText().replace("0415 0300    190.0", "0415 0300    333.0"));
			panel.focusGained(new FocusEvent(text, FocusEvent.FOCUS_GAINED));
			find(panel, AbstractButton.class, "Undo Edits").doClick();
			return null;
		});
		// Undo brings back the text as it was after the last Apply, dropping the 333 edit.
		assertEquals(shown, text.getText());

		// Extra text typed at the end, the caret after it: Undo puts the caret at the end of the data
		edt(() -> {
			text.append("extra");
			text.setCaretPosition(text.getDocument().getLength());
			panel.focusGained(new FocusEvent(text, FocusEvent.FOCUS_GAINED));
			find(panel, AbstractButton.class, "Undo Edits").doClick();
			return null;
		});
		assertEquals(shown, text.getText());
		assertEquals(shown.length(), text.getCaretPosition());

		// A line that cannot be read: the user is told
		edt(() -> { text.setText(text.getText().replace("0415 0900    777.0", "0415 09xx    777.0")); return null; });
		// invokeLater leaves the test thread free to look for the error box while the click is
		// handled.
		SwingUtilities.invokeLater(() -> {
			panel.focusGained(new FocusEvent(text, FocusEvent.FOCUS_GAINED));
			find(panel, AbstractButton.class, "Apply Edits").doClick();
		});
		JDialog told = null;
		// Polls up to about five seconds for any showing JDialog.
		for (int i = 0; i < 50 && told == null; i++) {
			Thread.sleep(100);
			for (Window d : Window.getWindows()) if (d instanceof JDialog && d.isShowing()) told = (JDialog) d;
		}
		assertNotNull("the user is told", told);
		assertEquals("Error", told.getTitle());
		edt(() -> { for (Window d : Window.getWindows()) if (d instanceof JDialog) d.dispose(); return null; });

		// The too-large format shows a message in place of the data: Apply stays off
		GDASSettings s = new GDASSettings();
		s.dataDisplayFormat = 5;
		edt(() -> {
			panel.update(null, s);
			panel.focusGained(new FocusEvent(text, FocusEvent.FOCUS_GAINED));
			return null;
		});
		assertEquals("Data file too large for edit window", text.getText());
		assertEquals(false, find(panel, AbstractButton.class, "Apply Edits").isEnabled());
		assertEquals(true, find(panel, AbstractButton.class, "Undo Edits").isEnabled());
	}

	/** The Data tab's text */
	private static JTextArea text(GDASViewMainWindow w) {
		return find(find(find(w, GDASDataPanel.class, null), JScrollPane.class, null), JTextArea.class, null);
	}

	@Test
	public void helpShowsItsTextAndExitSavesTheSettings() throws Exception {
		GDASViewMainWindow w = start();
		edt(() -> { item(w, "Help", "Help").doClick(); return null; });
		// The Help window must show the bundled help text unchanged.
		String help = new String(getClass().getResourceAsStream("/bgs/geophys/DataLogger/Gdas/GdasView/GDASHelp.txt").readAllBytes());
		Frame window = null;
		for (Frame f : Frame.getFrames()) if (f.getTitle().equals("GDAS View Help") && f.isShowing()) window = f;
		assertEquals(help, find(window, JTextArea.class, null).getText());

		// Exit ends the program: it runs in a JVM of its own, on a home of its own
		File exitHome = tmp.newFolder("exit");
		// The child JVM runs this class's main with the same class path and a home of its own, so
		// its settings file can be checked here.
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), "-Duser.home=" + exitHome, getClass().getName())
				.inheritIO().start();
		// Waits up to 30 seconds; destroyForcibly then ends a child that is still running, so the
		// exit value below can be read.
		boolean ended = p.waitFor(30, TimeUnit.SECONDS);
		p.destroyForcibly();
		assertTrue("Exit ended the program", ended);
		assertEquals(0, p.exitValue());
		assertTrue(new File(exitHome, ".dl/GDASDefaults.txt").exists());
	}

	/** The child JVM of the Exit test: File > Exit in a started main window */
	public static void main(String[] args) throws Exception {
		// Exit is clicked on the event thread; the parent test expects the process to end with
		// status 0 and the settings to be saved.
		SwingUtilities.invokeAndWait(() -> item(new GDASViewMainWindow("GDASView"), "File", "Exit").doClick());
	}
}
