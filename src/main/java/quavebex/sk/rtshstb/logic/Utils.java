/*
 * Reads network identity from the local interfaces through java.net.NetworkInterface. One helper
 * formats a named interface's hardware address. The other picks the first non-loopback address of
 * the requested family. Both print a SocketException's trace and return an empty string rather
 * than throwing, so callers must treat "" as "not available".
 */
package quavebex.sk.rtshstb.logic;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class Utils {

    /**
     * The hardware address of the named interface as "AA:BB:CC:DD:EE:FF", or "" when the
     * interface or its address is absent.
     */
    public static String getMACAddress(String interfaceName) {
        try {
            NetworkInterface networkInterface = NetworkInterface.getByName(interfaceName);
            // getByName returns null for an unknown name, and getHardwareAddress may return null
            // for an interface without one; both cases fall into the single null check below.
            byte[] mac = networkInterface == null ? null : networkInterface.getHardwareAddress();
            if (mac == null) {
                return "";
            }
            StringBuilder builder = new StringBuilder();
            for (byte b : mac) {
                // A colon goes before every byte but the first, so six bytes give five separators.
                if (builder.length() > 0) {
                    builder.append(':');
                }
                // %02X prints two uppercase hex digits, and a negative byte such as -1 is
                // formatted as FF rather than with a sign.
                builder.append(String.format("%02X", b));
            }
            return builder.toString();
        } catch (SocketException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The first non-loopback address of any interface, IPv4 or IPv6 as asked, or "" when none.
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress()) {
                        String text = address.getHostAddress();
                        boolean isIPv4 = text.indexOf(':') < 0;
                        if (useIPv4 == isIPv4) {
                            return text;
                        }
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        // Also reached after a SocketException has been printed.
        return "";
    }
}
