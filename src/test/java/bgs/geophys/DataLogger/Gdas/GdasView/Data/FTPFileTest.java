/*
 * Runs an embedded Apache FtpServer on the loopback interface with one user whose home is a
 * temporary remote folder, then has FTPFile upload a local file to it and compares what arrives.
 * The send runs on the Swing event thread through invokeAndWait. A Swing timer started beforehand
 * disposes every JDialog every 100 ms: a modal dialog keeps dispatching events, so the timer can
 * close the report box and let send return. The timer and server are stopped in finally, so a
 * failed send doesn't leave port 21 bound.
 */
package bgs.geophys.DataLogger.Gdas.GdasView.Data;

import static org.junit.Assert.assertEquals;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Send (Absolute > Send...): FTPFile uploads the observation file to an FTP server on port 21 of
 * 127.0.0.1 (binding port 21 needs root).
 */
public class FTPFileTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void sendUploadsTheFile() throws Exception {
		File remote = tmp.newFolder("remote");
		File local = tmp.newFolder("local");
		Files.write(new File(local, "TST20230315_1003.txt").toPath(), "Logger: gdas1_tst\r\n".getBytes());

		FtpServerFactory serverFactory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(21);
		serverFactory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName("obs");
		user.setPassword("secret");
		user.setHomeDirectory(remote.getPath());
		// WritePermission lets the user store files; without it the server refuses the upload.
		user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
		serverFactory.getUserManager().save(user);
		FtpServer server = serverFactory.createServer();
		// closes the message box that reports the bytes sent, after the transfer
		Timer ok = new Timer(100, e -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog)
					w.dispose();
		});
		server.start();
		try {
			// as the FTP dialog fills it in: the local directory ends in a separator
			FTPFile ftp = new FTPFile();
			ftp.setHost("127.0.0.1");
			ftp.setUser("obs");
			ftp.setPassword("secret");
			ftp.setLocalDirectory(local.getPath() + File.separator);
			ftp.setLocalFilename("TST20230315_1003.txt");
			ftp.setRemoteFilename("TST20230315_1003.txt");
			ftp.setMode(true);
			ok.start();
			SwingUtilities.invokeAndWait(() -> {
				try {
					ftp.send();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
		} finally {
			ok.stop();
			server.stop();
		}
		// The exact text, CR LF ending included, must arrive unchanged.
		assertEquals("Logger: gdas1_tst\r\n",
				new String(Files.readAllBytes(new File(remote, "TST20230315_1003.txt").toPath())));
	}
}
