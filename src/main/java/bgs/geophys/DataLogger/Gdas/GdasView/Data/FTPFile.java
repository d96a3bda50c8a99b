/*
 * Holds the settings for sending one file to an FTP server and carries out the transfer in send.
 * send uses port 21, logs in, chooses binary or ASCII by mode and active or passive by connMode,
 * then changes to the remote directory and uploads. It then downloads the same remote file to
 * count its bytes for an information dialog, and quits. Any IOException or FTPException from the
 * client goes to the caller.
 */
package bgs.geophys.DataLogger.Gdas.GdasView.Data;

import com.enterprisedt.net.ftp.FTPClient;
import com.enterprisedt.net.ftp.FTPConnectMode;
import com.enterprisedt.net.ftp.FTPException;
import com.enterprisedt.net.ftp.FTPTransferType;

import java.io.IOException;
import java.io.Serializable;

import javax.swing.JOptionPane;

// **************************************************************************
public class FTPFile implements Serializable
{
	// **************************************************************************
	// settings for uploading a single file to an FTP server

	private String host = "";
	private String user = "";
	private String password = "";
	private String local_filename = "";
	private String remote_filename = "";
	/**
	 * send joins this directly to local_filename, so a value naming a directory needs a trailing
	 * separator.
	 */
	private String local_directory;
	private String remote_directory = ".";
	/**
	 * true selects binary transfer, false ASCII; false by default.
	 */
	boolean mode;
	/**
	 * false selects passive mode, true active; true by default.
	 */
	boolean connMode;

	public FTPFile()
	{
		this.local_directory = ".";
		this.mode = false;
		this.connMode = true;
	}

	public String getHost()
	{
		return this.host;
	}

	public String getUser()
	{
		return this.user;
	}

	public String getPassword()
	{
		return this.password;
	}

	public String getLocalFilename()
	{
		return this.local_filename;
	}

	public String getRemoteFilename()
	{
		return this.remote_filename;
	}

	public String getLocalDirectory()
	{
		return this.local_directory;
	}

	public String getRemoteDirectory()
	{
		return this.remote_directory;
	}

	public boolean getMode()
	{
		return this.mode;
	}

	public boolean getConnMode()
	{
		return this.connMode;
	}

	public void setHost(String par)
	{
		this.host = par;
	}

	public void setUser(String par)
	{
		this.user = par;
	}

	public void setPassword(String par)
	{
		this.password = par;
	}

	public void setLocalFilename(String par)
	{
		this.local_filename = par;
	}

	public void setRemoteFilename(String par)
	{
		this.remote_filename = par;
	}

	public void setRemoteDirectory(String par)
	{
		this.remote_directory = par;
	}

	public void setLocalDirectory(String par)
	{
		this.local_directory = par;
	}

	public void setMode(boolean par)
	{
		this.mode = par;
	}

	public void setConnMode(boolean par)
	{
		this.connMode = par;
	}

	// **************************************************************************
	// upload file with supplied username and password
	// **************************************************************************

	public void send() throws IOException, FTPException
	{
		// The port is fixed at 21; only the host is configurable.
		FTPClient ftp = new FTPClient(this.host, 21);

		ftp.login(this.user, this.password);
		if (this.mode == true)
		{
			ftp.setType(FTPTransferType.BINARY);
		}
		else if (this.mode == false)
		{
			ftp.setType(FTPTransferType.ASCII);
		}
		else
		{
			String errStr = "Unnown Data Mode - should be Binary or Ascii";
			JOptionPane.showMessageDialog(null, errStr, "Error",
				JOptionPane.ERROR_MESSAGE);
		}
		if (this.connMode == false)
		{
			ftp.setConnectMode(FTPConnectMode.PASV);
		}
		else if (this.connMode == true)
		{
			ftp.setConnectMode(FTPConnectMode.ACTIVE);
		}
		else
		{
			String errStr = "Unnown Connect Mode - should be Passive or Active";
			JOptionPane.showMessageDialog(null, errStr, "Error",
				JOptionPane.ERROR_MESSAGE);
		}

		ftp.chdir(this.remote_directory);
		String pathname = this.local_directory + this.local_filename;

		// Stored under remote_filename inside the directory chosen above.
		ftp.put(pathname, this.remote_filename);
		// read the file back to report how many bytes arrived
		byte[] buf = ftp.get(this.remote_filename);
		// buf holds the whole remote file, so the reported size is what the server holds after the
		// upload.
		String infoStr = "File:  " + this.local_filename + "    " + buf.length +
			" bytes sent to " + this.host;

		JOptionPane.showMessageDialog(null, infoStr, "Message",
			JOptionPane.INFORMATION_MESSAGE);

		// Reached only when every earlier step has succeeded.
		ftp.quit();
	}
}
