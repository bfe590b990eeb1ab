/*
 * Wraps the system resolver: lookup asks Dns.SYSTEM, splits its answer in two stable passes by
 * address family, and logs the result under tag before returning it.
 */
package net;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Dns;
import tech.sud.logger.LogUtils;

/**
 * The system's DNS answer with the IPv4 addresses moved ahead of the IPv6 ones, so connections try
 * IPv4 first.
 */
public class Ipv4PreferredDns implements Dns {
    public final String tag;

    public Ipv4PreferredDns(String tag) {
        this.tag = tag;
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        // An UnknownHostException from the system resolver passes straight through to OkHttp.
        List<InetAddress> addresses = Dns.SYSTEM.lookup(hostname);
        // Two passes keep the order within each family, so [v6a, v4a, v6b, v4b] becomes [v4a, v4b,
        // v6a, v6b].
        List<InetAddress> ordered = new ArrayList<>(addresses.size());
        for (InetAddress address : addresses) {
            if (address instanceof Inet4Address) {
                ordered.add(address);
            }
        }
        for (InetAddress address : addresses) {
            if (!(address instanceof Inet4Address)) {
                ordered.add(address);
            }
        }
        LogUtils.file(tag, "lookup " + hostname + ":" + ordered);
        return ordered;
    }
}
