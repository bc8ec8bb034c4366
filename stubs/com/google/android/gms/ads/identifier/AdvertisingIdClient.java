// Stand-in for Play services' advertising id client (an ad service): only the type that the app names.
package com.google.android.gms.ads.identifier;

public class AdvertisingIdClient {
    public static class Info {
    }
}
