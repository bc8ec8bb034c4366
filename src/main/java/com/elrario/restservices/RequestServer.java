/*
 * Builds endpoint URLs by appending a script name to one base URL, reached through a shared
 * instance.
 */
package com.elrario.restservices;

public class RequestServer {
    /**
     * Public and non-final, so reassigning it changes what getInstance returns.
     */
    public static RequestServer instance = new RequestServer();

    public static RequestServer getInstance()
    {
        return instance;
    }

    String MainUrl = "https://server.example/api/";

    public String getTestUrl()
    {
        return MainUrl + "test.php";
    }

    public String getSendSmsUrl()
    {
        return MainUrl + "otpsend.php";
    }

    public String getCallOTPUrl()
    {
        return MainUrl + "otpcall.php";
    }

    public String getOtpValidateUrl()
    {
        return MainUrl + "otpvalidate.php";
    }

    public String getValidUserUrl()
    {
        return MainUrl + "validuser.php";
    }
}
