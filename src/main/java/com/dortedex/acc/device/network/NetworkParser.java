/*
 * Interprets device network parameters given as a name-to-value map. The public parameter sets use
 * wildcard names to say what callers should fetch. The parsing finds which ethN interface carries
 * a given IPv4 address by matching the address against the values of Network.ethN.IPAddress keys.
 * It then reads that interface's subnet mask or IPv6 address list. Failures show up as
 * ParseException or as false.
 */
package com.dortedex.acc.device.network;

import android.text.TextUtils;

import com.dortedex.lib.log.AxisLog;

import java.text.ParseException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NetworkParser {

    /**
     * Wildcard names are used only in the fetch sets; lookups in the returned map use concrete
     * eth-numbered keys built from the formats below.
     */
    private static final String PARAM_NETWORK_ETH_ALL_IP_ADDRESS = "Network.*.IPAddress";
    private static final String PARAM_NETWORK_ETH_ALL_SUBNET_MASK = "Network.*.SubnetMask";

    private static final String PARAM_NETWORK_ETH_ALL_IPv6_IP_ADDRESSES = "Network.*.IPv6.IPAddresses";
    private static final String PARAM_NETWORK_IPV6_ENABLED = "Network.IPv6.Enabled";

    private static final String PARAM_NETWORK_ZERO_CONF_IP_ADDRESS = "Network.ZeroConf.IPAddress";

    private static final String PARAM_NETWORK_ETH_SUBNET_STRING_FORMAT = "Network.eth%d.SubnetMask";
    private static final String PARAM_NETWORK_ETH_IPV6_IPADDRESSES_STRING_FORMAT = "Network.eth%d.IPv6.IPAddresses";
    /**
     * Captures the interface number; for example, "Network.eth1.IPAddress" yields 1.
     */
    private static final String PARAM_NETWORK_ETH_IP_ADDRESS_REGEXP_PATTERN = "Network\\.eth(\\d+)\\.IPAddress";

    private static final String PARAM_VALUE_YES = "yes";

    /**
     * Everything parseEthSubnetMaskForAddress reads.
     */
    public final static Set<String> NETWORK_IPV4_SUBNET_MASK_PARAMETERS = Collections.unmodifiableSet(new HashSet<String>() {{
        add(PARAM_NETWORK_ETH_ALL_IP_ADDRESS);
        add(PARAM_NETWORK_ETH_ALL_SUBNET_MASK);
    }});

    /**
     * Everything isIpv6EnabledWithAddressAvailable reads.
     */
    public final static Set<String> IS_IPv6_ENABLED_PARAMETERS = Collections.unmodifiableSet(new HashSet<String>() {{
        add(PARAM_NETWORK_ETH_ALL_IP_ADDRESS);
        add(PARAM_NETWORK_IPV6_ENABLED);
        add(PARAM_NETWORK_ETH_ALL_IPv6_IP_ADDRESSES);
    }});

    private NetworkParser() {
    }

    /**
     * Throws if no interface has the address, or if that interface has no subnet mask entry.
     */
    public static String parseEthSubnetMaskForAddress(Map<String, String> paramMap, String address) throws ParseException {
        int ethernetIndex = parseEthernetInterfaceIndex(paramMap, address);
        AxisLog.d("Ethernet index " + ethernetIndex + " found for address " + address);
        return parseSubnetMaskForEthernetInterface(paramMap, ethernetIndex);
    }

    public static boolean isIpv6EnabledWithAddressAvailable(Map<String, String> paramMap, String address) {
        boolean enabled = isIpv6Enabled(paramMap);
        // IPv6 must be enabled for the whole device before any interface is checked.
        if (!enabled) {
            return false;
        }
        try {
            int ethernetIndex = parseEthernetInterfaceIndex(paramMap, address);
            String ethernetIPv6IPAddressesParam =
                    String.format(Locale.US, PARAM_NETWORK_ETH_IPV6_IPADDRESSES_STRING_FORMAT, ethernetIndex);
            String ipv6IpAddresses = paramMap.get(ethernetIPv6IPAddressesParam);
            // Any non-empty address list counts as available; the addresses themselves are not
            // checked.
            return !TextUtils.isEmpty(ipv6IpAddresses);
        } catch (ParseException e) {
            // The address is not on any ethN interface.
            return false;
        }
    }

    public static boolean isZeroConfAvailable(Map<String, String> paramMap) {
        String zeroConfIpAddress = paramMap.get(PARAM_NETWORK_ZERO_CONF_IP_ADDRESS);
        return !TextUtils.isEmpty(zeroConfIpAddress);
    }

    private static boolean isIpv6Enabled(Map<String, String> paramMap) {
        // Only the exact value "yes" counts; a missing value gives false.
        return TextUtils.equals(PARAM_VALUE_YES, paramMap.get(PARAM_NETWORK_IPV6_ENABLED));
    }

    private static int parseEthernetInterfaceIndex(Map<String, String> paramMap, String address) throws ParseException {
        int index = -1;
        for (Map.Entry<String, String> entry : paramMap.entrySet()) {
            // Other parameters, such as the ZeroConf address, can hold the same value; the key
            // pattern below rejects them and the search goes on.
            if (address.equals(entry.getValue())) {
                Pattern pattern = Pattern.compile(PARAM_NETWORK_ETH_IP_ADDRESS_REGEXP_PATTERN);
                Matcher matcher = pattern.matcher(entry.getKey());
                // The first matching ethN key in the map's iteration order wins if several
                // interfaces share the address.
                if (matcher.matches()) {
                    try {
                        index = Integer.parseInt(matcher.group(1));
                    } catch (NumberFormatException e) {
                        // Reached only when the digits overflow an int, for example an
                        // eleven-digit interface number.
                        throw new ParseException("Failed to get ethernet interface index from string " + entry.getKey(), 0);
                    }
                    break;
                }
            }
        }
        // The regex accepts only digits, so a found index is never negative and -1 safely means
        // "not found".
        if (index == -1) {
            throw new ParseException("No ethernet interface found for address " + address, 0);
        }
        return index;
    }

    private static String parseSubnetMaskForEthernetInterface(Map<String, String> paramMap, int ethernetIndex) throws ParseException {
        for (Map.Entry<String, String> entry : paramMap.entrySet()) {
            // For example, index 1 gives "Network.eth1.SubnetMask", and the value of the entry
            // with that key is returned.
            String subnetMaskKey = String.format(Locale.US, PARAM_NETWORK_ETH_SUBNET_STRING_FORMAT, ethernetIndex);
            if (entry.getKey().equals(subnetMaskKey)) {
                return entry.getValue();
            }
        }
        throw new ParseException("No subnet mask found for ethernet interface " + ethernetIndex, 0);
    }

}
