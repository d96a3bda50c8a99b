package bgs.geophys.library.Misc;

import java.awt.GraphicsEnvironment;

import javax.swing.JOptionPane;

/**
 * Checks that the running Java is recent enough for the program.
 */
public class CheckVersion {

    /**
     * Creates a check against the lowest Java feature release the program is built for (17).
     * @return the check
     */
    public static CheckVersion CheckDefaultVersion() {
        return new CheckVersion();
    }

    /**
     * If the running Java is older than 17, tells the user in a Swing message box (or on the
     * error stream when there is no display), and optionally ends the program.
     * @param exitOnFail true to end the program when the version is not suitable
     * @return true if the running Java is suitable
     */
    public boolean msgSwing(boolean exitOnFail) {
        int runningVersion = Runtime.version().feature();
        if (runningVersion >= 17) {
            return true;
        }
        String message = "This program needs Java 17 or later; it is running on Java "
                         + runningVersion + " (" + System.getProperty("java.home") + ").";
        if (GraphicsEnvironment.isHeadless()) {
            System.err.println(message);
        } else {
            JOptionPane.showMessageDialog(null, message, "Java version",
                                          JOptionPane.ERROR_MESSAGE);
        }
        if (exitOnFail) {
            System.exit(1);
        }
        return false;
    }
}
