/*
 * The host's numeric-address parser, as a Robolectric shadow of libcore's InetAddressUtils: like Android's,
 * it accepts only an address written as numbers. Robolectric's own resolves any name, so a host name such
 * as "localhost" would pass for an IP address.
 */
package com.dorsalia.btms.host;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "libcore.net.InetAddressUtils", isInAndroidSdk = false, minSdk = 29)
public class NumericAddressParser {

    @Implementation
    protected static InetAddress parseNumericAddressNoThrow(String address) {
        if (!address.matches("[0-9.]+|\\[?[0-9a-fA-F:.]*:[0-9a-fA-F:.]*]?")) {
            return null;
        }
        try {
            return InetAddress.getByName(address);
        } catch (UnknownHostException e) {
            return null;
        }
    }
}
