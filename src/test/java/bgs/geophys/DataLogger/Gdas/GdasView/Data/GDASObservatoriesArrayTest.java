/*
 * Tests GDASObservatoriesArray, the list of observatories, and the Loggers & Observatories window.
 * Two tests call the list directly. The other two open GDASLoggerWindow on the event thread and
 * press buttons and fill fields that they find by their shown text. Each GUI step goes to the
 * event thread through invokeLater or invokeAndWait, and the windows that result are awaited with
 * showing. Each GUI test disposes every window when it ends, so the next test starts with none
 * showing.
 */
package bgs.geophys.DataLogger.Gdas.GdasView.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import bgs.geophys.DataLogger.Gdas.GdasView.Dialogs.ConfigDialogs.GDASLoggerWindow;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.Test;

/**
 * Settings > Loggers & Observatories: Observatories tab edits go to a working copy until Save;
 * Loggers tab, Connection Details.
 */
public class GDASObservatoriesArrayTest {

	@Test
	public void markEditedInWorkingCopyLeavesSavedObservatoryAlone() {
		GDASObservatoriesArray list = new GDASObservatoriesArray();
		list.add(new GDASObservatory("Eskdalemuir"));
		list.addFixedMark(new GDASFixedMark("Hill", new Angle(200.0)));

		// the tab copies the shown observatory, the user renames it, moves the mark and saves
		GDASObservatory work = new GDASObservatory();
		// copy must give work fixed marks of its own: if they were shared, moving the bearing to
		// 100 would also move the saved mark, which must stay at 200.
		work.copy(list.getObservatory(0));
		work.setName("Lerwick");
		work.setFixedMarkBearing(new Angle(100.0), 0);
		// Lerwick is a new name, so add appends it and returns its index, 1.
		assertEquals(1, list.add(work));

		assertEquals(200.0, list.getObservatory(0).getFixedMark(0).getBearing().getDecimalDegrees(), 1e-6);
		assertEquals(100.0, list.getObservatory(1).getFixedMark(0).getBearing().getDecimalDegrees(), 1e-6);
	}

	@Test
	public void savingAnExistingNameMakesItActive() {
		GDASObservatoriesArray list = new GDASObservatoriesArray();
		list.add(new GDASObservatory("Eskdalemuir"));
		list.add(new GDASObservatory("Lerwick"));
		// A name already in the list is not appended: add returns the existing index and makes
		// that entry active, and setCode below is checked on that entry, not on Lerwick at 1.
		assertEquals(0, list.add(new GDASObservatory("Eskdalemuir")));
		assertEquals(0, list.getActive());
		list.setCode("ESK");
		assertEquals("ESK", list.getObservatory(0).getCode());
	}

	// Loggers tab, Connection Details: OK with an IP address the logger rejects shows the error
	// and leaves the dialog open for correction
	@Test
	public void badIpAddressKeepsConnectionDetailsOpen() throws Exception {
		GDASSettings s = new GDASSettings();
		s.gdasObservatories.add(new GDASObservatory("Eskdalemuir"));
		GDASLogger logger = new GDASLogger("gdas1_esk");
		logger.setObservatory(0);
		logger.setIPAddress("127.0.0.1");
		s.gdasLoggers.add(logger);
		// The window is built on the event thread, and showing then polls until it is visible.
		SwingUtilities.invokeLater(() -> new GDASLoggerWindow(null, s));
		Window loggers = showing(w -> w instanceof GDASLoggerWindow);
		// invokeLater leaves the test thread free while the click opens its dialog, which showing
		// then waits for by the start of its title.
		SwingUtilities.invokeLater(() -> ((AbstractButton) find(loggers, "Connection Details")).doClick());
		Window connect = showing(w -> w instanceof Dialog && ((Dialog) w).getTitle().startsWith("Connection settings"));
		SwingUtilities.invokeLater(() -> {
			((JTextComponent) find(connect, "127.0.0.1")).setText("300.1.2.3");
			((AbstractButton) find(connect, "OK")).doClick();
		});
		// Any JDialog whose first content component is a JOptionPane counts, whatever its message.
		Window error = showing(w -> w instanceof JDialog && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane);
		SwingUtilities.invokeAndWait(error::dispose);
		// A one-element array is used because a lambda cannot assign a local; the event thread
		// writes the flag, and the test reads it after invokeAndWait returns.
		boolean[] open = new boolean[1];
		SwingUtilities.invokeAndWait(() -> {
			open[0] = connect.isShowing();
			for (Window w : Window.getWindows()) w.dispose();
		});
		assertTrue(open[0]);
	}

	// Observatories tab, Save: the K9 box as filled for an observatory with no K9 (blanks) keeps
	// K9 missing with no message; text that is not a number shows the message
	@Test
	public void blankK9SavesMissingAndTextShowsTheMessage() throws Exception {
		GDASSettings s = new GDASSettings();
		GDASObservatory esk = new GDASObservatory("Eskdalemuir");
		esk.setCode("ESK");
		s.gdasObservatories.add(esk);
		SwingUtilities.invokeLater(() -> new GDASLoggerWindow(null, s));
		Window loggers = showing(w -> w instanceof GDASLoggerWindow);
		Component[] k9 = new Component[1];
		// The K9 field is found by the text the observatory gives for its unset K9, read on the
		// event thread.
		SwingUtilities.invokeAndWait(() -> k9[0] = find(loggers, esk.getK9ValueString()));
		// Save is searched for only under this container, two levels above the K9 field.
		Container grid = k9[0].getParent().getParent();
		Predicate<Window> k9Message = w -> w instanceof JDialog && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane
				&& "Please enter a valid K9 value".equals(((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).getMessage());
		SwingUtilities.invokeLater(() -> ((AbstractButton) find(grid, "Save")).doClick());
		boolean[] blankMessage = new boolean[1];
		SwingUtilities.invokeAndWait(() -> {
			// This is one check, queued after the click, with no polling: for a blank K9 no
			// message may be showing once the click has been handled.
			for (Window w : Window.getWindows()) blankMessage[0] |= w.isShowing() && k9Message.test(w);
		});
		assertEquals(GDASData.MISSING_DATA, s.gdasObservatories.getObservatory(0).getK9Value(), 0.0f);
		SwingUtilities.invokeLater(() -> {
			((JTextComponent) k9[0]).setText("abc");
			((AbstractButton) find(grid, "Save")).doClick();
		});
		Window textMessage = showing(k9Message);
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) w.dispose();
		});
		assertTrue(!blankMessage[0] && textMessage != null);
	}

	/** Polls, on the event thread, for a showing window that matches */
	private static Window showing(Predicate<Window> which) throws Exception {
		// Polls up to 100 times, 100 ms apart, which is about ten seconds. Returns null if nothing
		// matched; if several windows match, the last one in Window.getWindows order is kept.
		Window[] found = new Window[1];
		for (int i = 0; i < 100 && found[0] == null; i++) {
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows()) if (w.isShowing() && which.test(w)) found[0] = w;
			});
		}
		return found[0];
	}

	/** The button or text field that shows this text */
	private static Component find(Container c, String text) {
		// Depth first: each child is tested before its descendants, and the first hit in component
		// order is returned, or null if there is none.
		for (Component child : c.getComponents()) {
			if ((child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()))
					|| (child instanceof JTextComponent && text.equals(((JTextComponent) child).getText())))
				return child;
			Component t = child instanceof Container ? find((Container) child, text) : null;
			if (t != null) return t;
		}
		return null;
	}
}
