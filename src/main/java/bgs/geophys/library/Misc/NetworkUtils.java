package bgs.geophys.library.Misc;

import java.net.InetAddress;

/**
 * Network checks that use only what the local machine knows.
 */
public class NetworkUtils {

    /** DNS domain of the in-house network, the one the configuration server lies in */
    public static final String IN_HOUSE_DOMAIN = "example";

    /**
     * Tells whether this computer belongs to the in-house network, judged from its own fully
     * qualified host name.
     * @return true if the host name lies in the in-house domain
     */
    public static boolean isInBgsNetwork() {
        try {
            return InetAddress.getLocalHost().getCanonicalHostName().endsWith("." + IN_HOUSE_DOMAIN);
        } catch (Exception e) {
            return false;
        }
    }
}
