/*
 * Finds the MAC address of the Wi-Fi default gateway. getMacAddress takes the gateway's IPv4
 * address from the DHCP info, converts the integer to dotted form, and searches the kernel ARP
 * table for that address. Every failure, from missing DHCP data to a gateway absent from the
 * table, is reported as an IOException.
 */
package app.norvator.tv.online.ds.network;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/*
 *
 *	get MAC address of residential gateway
 */

public class ResidentialGateway {

    private ResidentialGateway() {
    } // to not instantiate

    /**
     * Reads the lowest byte as the first octet. Example: 0x0101A8C0 becomes 192.168.1.1.
     */
    private static String intToIpAddressString(final int int_addr) {
        return (int_addr & 0xFF) + "."
                + ((int_addr >> 8) & 0xFF) + "."
                + ((int_addr >> 16) & 0xFF) + "."
                + (int_addr >> 24 & 0xFF);
    }

    /*
     * looks up the MAC address of the given IP in the ARP table
     */
    private static String getMacForIp(final String ipAddress) throws IOException {
        String mac = null;
        BufferedReader reader = new BufferedReader(new FileReader("/proc/net/arp"));
        try {
            String prefix = ipAddress + " ";
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith(prefix)) {
                    // ARP table columns are the IP address, hardware type, flags, hardware
                    // address, mask and device, split on runs of spaces, so index 3 holds the MAC.
                    String[] tokens = line.split(" +");
                    if (tokens.length < 6) {
                        throw new IOException("Unexpected /proc/net/arp content");
                    }

                    mac = tokens[3];
                    break;
                }
            }

            // A valid MAC is 17 characters long: six two-digit hex pairs separated by colons. A
            // null result is allowed here and handled by the caller.
            if (mac != null && mac.length() != 17) {
                throw new IOException("Unexpected /proc/net/arp content");
            }
        } finally {
            // The reader is closed on every path, including when a format IOException is thrown.
            reader.close();
        }

        return mac;
    }

    public static String getMacAddress(final Context ctx) throws IOException {
        WifiManager wifi = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = wifi.getDhcpInfo();
        if (dhcp == null) {
            throw new IOException("No DHCP info -- cannot determine residential gateway");
        }

        // A gateway value of 0 means DHCP supplied no gateway, so there is nothing to look up.
        if (dhcp.gateway == 0) {
            throw new IOException("No gateway in DHCP info");
        }

        String gateway = intToIpAddressString(dhcp.gateway);
        String result = getMacForIp(gateway);
        if (result == null) {
            throw new IOException("Gateway " + gateway + " not in ARP table");
        }

        return result;
    }
}
