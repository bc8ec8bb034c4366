/*
 * When Firebase issues a new registration token, this service sends the token by GET request
 * through APIManagerNew, as a query parameter of a registration address, and logs the reply.
 */
package com.elrario;

import android.util.Log;

import com.elrario.restservices.APIManagerNew;
import com.elrario.restservices.ICallback;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    static final String CHILD = "device_info";
    static  final String TAG = "FCM TOKEN";
    static final String URL = "http://notify.example/notify/deviceinfo/devices";
    public String advertisingId;
    public AdvertisingIdClient.Info infor;

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token received");
        sendRegistrationToServer(refreshedToken);
    }

    public void sendRegistrationToServer(final String token){
      // This local address shadows the URL field, so the request goes here and not to the field's
      // address.
      String URL = "http://portal.example/wp-json/apnwp/register?os_type=android&device_token="+token;
        APIManagerNew.getInstance().requestGet(URL, new ICallback() {
            @Override
            public void onRecieve(String result) {
                Log.d(TAG,result);
            }
        });

    }

}
