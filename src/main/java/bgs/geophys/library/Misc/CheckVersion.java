package bgs.geophys.library.Misc;

import java.awt.GraphicsEnvironment;

import javax.swing.JOptionPane;

/**
 * Checks that the running Java is recent enough for the program.
 */
public class CheckVersion {

    /** The lowest Java feature release the program is built for */
    public static final int DEFAULT_MIN_VERSION = 17;

    private final int minVersion;
    private final int runningVersion;

    /**
     * Creates a check of the running Java against a minimum feature release.
     * @param minVersion lowest acceptable feature release, e.g. 17
     */
    public CheckVersion(int minVersion) {
        this.minVersion = minVersion;
        this.runningVersion = Runtime.version().feature();
    }

    /**
     * Creates a check against the default minimum version.
     * @return the check
     */
    public static CheckVersion CheckDefaultVersion() {
        return new CheckVersion(DEFAULT_MIN_VERSION);
    }

    /**
     * @return true if the running Java is at least the minimum version
     */
    public boolean isSuitable() {
        return runningVersion >= minVersion;
    }

    /**
     * @return a message that describes the result of the check
     */
    public String getMessage() {
        return "This program needs Java " + minVersion + " or later; it is running on Java "
               + runningVersion + " (" + System.getProperty("java.home") + ").";
    }

    /**
     * If the running Java is not suitable, tells the user in a Swing message box (or on the
     * error stream when there is no display), and optionally ends the program.
     * @param exitOnFail true to end the program when the version is not suitable
     * @return true if the running Java is suitable
     */
    public boolean msgSwing(boolean exitOnFail) {
        if (isSuitable()) {
            return true;
        }
        if (GraphicsEnvironment.isHeadless()) {
            System.err.println(getMessage());
        } else {
            JOptionPane.showMessageDialog(null, getMessage(), "Java version",
                                          JOptionPane.ERROR_MESSAGE);
        }
        if (exitOnFail) {
            System.exit(1);
        }
        return false;
    }
}
