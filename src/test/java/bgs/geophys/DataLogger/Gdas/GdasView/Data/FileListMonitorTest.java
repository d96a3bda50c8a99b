/*
 * Checks that FileListMonitor calls its observer once for one change to a watched file's
 * modification time. The static scan period is shortened to 50 ms and restored afterwards.
 */
package bgs.geophys.DataLogger.Gdas.GdasView.Data;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Watching files for changes. */
public class FileListMonitorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void oneChangeNotifiesOnce() throws Exception {
		int period = FileListMonitor.scanPeriodms;
		FileListMonitor.scanPeriodms = 50;
		ArrayList<File> files = new ArrayList<File>();
		files.add(tmp.newFile("a.txt"));
		AtomicInteger updates = new AtomicInteger();
		new FileListMonitor(files, (o, arg) -> updates.incrementAndGet());
		try {
			// Moving the time back a minute still counts as a change; 500 ms covers about ten
			// scans, so a repeated notice would show.
			files.get(0).setLastModified(files.get(0).lastModified() - 60000);
			Thread.sleep(500);
			assertEquals(1, updates.get());
		} finally {
			files.add(tmp.newFile("b.txt"));	// a file not watched from the start ends the checking
			Thread.sleep(200);
			FileListMonitor.scanPeriodms = period;
		}
	}
}
