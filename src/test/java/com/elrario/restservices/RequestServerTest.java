/*
 * Checks that each RequestServer address getter returns MainUrl followed by its own PHP file name,
 * pairing getters and names by their position in the two arrays.
 */
package com.elrario.restservices;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class RequestServerTest {

    @Test
    public void addressesAreMainUrlPlusFileName() {
        RequestServer server = RequestServer.getInstance();
        String[] urls = {server.getTestUrl(), server.getSendSmsUrl(), server.getCallOTPUrl(),
                server.getOtpValidateUrl(), server.getValidUserUrl()};
        String[] files = {"test.php", "otpsend.php", "otpcall.php", "otpvalidate.php", "validuser.php"};
        for (int i = 0; i < urls.length; i++)
            assertEquals(server.MainUrl + files[i], urls[i]);
    }
}
