package bgs.geophys.DataLogger.Gdas.GdasView.Data;

import bgs.geophys.DataLogger.Gdas.GdasView.Dialogs.MainWindow.GDASDataPanel;
import bgs.geophys.DataLogger.Gdas.GdasView.Dialogs.MainWindow.GDASLogPanel;
import bgs.geophys.DataLogger.Gdas.GdasView.Dialogs.MainWindow.GDASPlotPanel;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JProgressBar;

/**
 * This class manages all the actual operations involved with
 * updating the plot and text panes with data from the various
 * loggers.
 *
 */
public class GDASUpdate {
    private GDASConnection[]        connection;
    private GDASLogPanel            logPanel;
    private int                     num_connections = 0;
    private GDASSettings            settings;
    private int                     old_active_plot = -1;
    private int                     old_active_text = -1;
    private String                  filename = "";
    private JFrame                  parent;
    public boolean                  active = false;


    public GDASUpdate(JFrame frame, GDASSettings set, GDASLogPanel log) {
        // active is set before any connection starts and is cleared only at the end of stopUpdate.
        active = true;
        settings = set;
        logPanel = log;
        parent = frame;

        log("Updates started");

        // count number of connections
        num_connections = settings.gdasLoggers.getNumber();

        // set up an array of connections
        connection = new GDASConnection[num_connections];

        // create connection objects
        for (int conn=0; conn < num_connections; conn++) {
            // Loggers with a data rate of zero or less get no connection, which leaves a null
            // entry. The NullPointerException catches throughout this class stand in for null
            // checks on those slots.
            if (settings.gdasLoggers.getLogger(conn).getDataRate() > 0) {
                connection[conn] = new GDASConnection(settings, conn, logPanel);
                connection[conn].startConnection();
            }
        }
    }

    public void stopUpdate () {
        log("Updates terminating...");

        // stop each connection
        for (int conn=0; conn < num_connections; conn++) {
            try { connection[conn].stopConnection();
                  connection[conn].cancelPlotPane();
                  connection[conn].cancelTextPane();
            } catch (NullPointerException npe) {}
        }

	// wait for stop return
	for (int conn=0; conn < num_connections; conn++) {
	    // This spins until the connection reports inactive. A null slot ends the wait through the
	    // catch.
	    try { while (connection[conn].isActive() == true) {}
	    } catch (NullPointerException npe) {}
	}

        connection = new GDASConnection[0];

        log("Updates stopped");

        active = false;
    }

    public void setPlotPane (GDASPlotPanel plot, GDASSettings set) {
        settings = set;
        int activeLogger = settings.gdasLoggers.getActive();

        // The pane is moved only when the active logger changes. It is detached from the previous
        // connection first, so that connection stops feeding it.
        if (activeLogger >= 0 &&
            activeLogger < num_connections &&
            activeLogger != old_active_plot) {

            // only do if not already done
            // or connection changed

            // cancel last on previous connection
            if (old_active_plot >= 0 &&
                old_active_plot < num_connections) {

                try { connection[old_active_plot].cancelPlotPane(); } catch (NullPointerException npe) {}
            }

            // set for new connection
            try { connection[activeLogger].setPlotPane(plot); } catch (NullPointerException npe) {}
            old_active_plot = activeLogger;
        }

        // The redraw runs on every call, even when the pane was already attached. No active
        // logger (-1), or one beyond the connections, leaves the plot as it is.
        if (activeLogger >= 0 && activeLogger < num_connections)
            try { plot.update(connection[activeLogger].getGDASData(), settings); } catch (NullPointerException npe) {}
    }

    public void setTextPane (GDASDataPanel text, GDASSettings set) {
        settings = set;
        int activeLogger = settings.gdasLoggers.getActive();

        if (activeLogger >= 0 &&
            activeLogger < num_connections &&
            activeLogger != old_active_text) {

            // only do if not already done
            // or connection changed

            // cancel last on previous connection
            if (old_active_text >= 0 &&
                old_active_text < num_connections) {

                try { connection[old_active_text].cancelTextPane(); } catch (NullPointerException npe) {}
            }

            // set for new connection
            try { connection[activeLogger].setTextPane(text); } catch (NullPointerException npe) {}
            old_active_text = activeLogger;
        }

        // The text refresh runs on every call, even when the pane was already attached. No
        // active logger (-1), or one beyond the connections, leaves the text as it is.
        if (activeLogger >= 0 && activeLogger < num_connections)
            try { text.update(connection[activeLogger].getGDASData(), settings); } catch (NullPointerException npe) {}
    }

    public void setLogPane (GDASLogPanel log) {
        logPanel = log;

        for (int conn=0; conn < num_connections; conn++) {
            // Null slots are skipped through the catch, so only created connections get the new
            // log pane.
            try { connection[conn].setLogPane(log); } catch (NullPointerException npe) {}
        }
    }

    private void log(String logString) {
        // A message is dropped when no log panel is set.
        try { logPanel.write(logString); } catch (NullPointerException npe) {}
    }

    public boolean isActive() {
        return active;
    }

    private class UpdateProgress implements Runnable {
        String  progressText;
        String  title;
        boolean running = false;
        private Thread thread;

        public UpdateProgress(String dialogTitle) {
            title = dialogTitle;
            progressText = "";
        }

        public void launchDialog() {
            thread = new Thread(this);
            thread.setName("UpdateProgress");
            thread.start();
        }

        public void closeDialog() {
            // This waits 150 ms, then interrupts, and repeats until run() ends. run() loops until
            // end() clears running, so end() has to be called first or this does not return.
            while(thread.isAlive()) {
                try {
                    thread.join(150);
                } catch (InterruptedException ex) {}
                thread.interrupt();
            }
        }

        @Override
        public void run() {
            JDialog         progressDialog;
            JProgressBar    progressBar;

            progressDialog = new JDialog(parent, title, false);
            progressDialog.setLocationRelativeTo(parent);
            progressDialog.setLocation(100, 100);
            progressDialog.setSize(200, 100);
            progressBar = new JProgressBar();
            progressBar.setIndeterminate(true);
            progressBar.setStringPainted(true);
            progressDialog.add(progressBar);
            progressDialog.setVisible(true);

            running = true;
            progressBar.setString("Updating...");

            while (running) {
                progressBar.setString(progressText);
            }
        }

        public void setText(String text) {
            progressText = text;
        }

        public void end() {
            running = false;
        }
    }
}
