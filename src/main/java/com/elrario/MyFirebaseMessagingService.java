/*
 * Turns each Firebase message that carries data into a system notification. Fields of the data map
 * set the title, text, color, category and an optional downloaded picture. Tapping the
 * notification opens Splash with the message's click_action as the "url" extra. getBitmapFromURL
 * downloads the picture, and getResizedBitmap scales it to 600×300 before the big-picture style
 * uses it.
 */
package com.elrario;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Random;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    static final String TAG = "FCM Notification";
    private NotificationCompat.BigPictureStyle bigPictureStyle;
    private NotificationCompat.BigTextStyle bigTextStyle;
    private Random random = new Random();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // A message with an empty data map produces no notification.
        if (remoteMessage.getData().size() > 0) {
            Map<String, String> data = remoteMessage.getData();
            Log.i(TAG, "SomeText: " + new Gson().toJson(data));

            Intent intent = new Intent(this, Splash.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // click_action is passed on as the "url" extra; HomeScreen uses it only if its scheme
            // is http or https.
            if (data.get("click_action") != null && !data.get("click_action").isEmpty())
                intent.putExtra("url", data.get("click_action"));
            // A random request code keeps each notification's PendingIntent separate.
            // FLAG_ONE_SHOT lets it fire only once.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, random.nextInt(), intent,
                    PendingIntent.FLAG_ONE_SHOT);


            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
            notificationBuilder.setSmallIcon(R.drawable.ic_notify);
            if(data.get("title")!=null)
            notificationBuilder.setContentTitle(data.get("title"));
            if(data.get("message")!=null)
            notificationBuilder.setContentText(data.get("message"));
            notificationBuilder.setTicker(data.get("message"));
            // The pattern is delay 0 ms, vibrate 100, pause 200, vibrate 0, pause 200, vibrate
            // 100.
            notificationBuilder.setVibrate(new long[]{0, 100, 200, 0, 200, 100});
            notificationBuilder.setGroup("MaraJobs");

            // A message longer than 30 characters gets the expanded text style, which shows the
            // "body" field rather than "message". A picture style set below replaces this style.
            if (data.get("message") != null && data.get("message").length() > 30) {
                bigTextStyle = new NotificationCompat.BigTextStyle();
                bigTextStyle.setBigContentTitle(data.get("title"));
                bigTextStyle.bigText(data.get("body"));
                notificationBuilder.setStyle(bigTextStyle);
            }

            // The default color is set first, so a "color" field overrides it. Color.parseColor
            // throws IllegalArgumentException on a string it cannot parse.
            notificationBuilder.setColor(Color.parseColor("#030303"));
            if(data.get("color") != null && !data.get("color").isEmpty() )
                notificationBuilder.setColor(Color.parseColor(data.get("color")));

            if(data.get("tag") != null && !data.get("tag").isEmpty() )
                notificationBuilder.setCategory(data.get("tag"));

            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setSound(defaultSoundUri);

            // The picture style is applied even when the download gave null, in which case no
            // picture is set.
            if (data.get("image") != null && !data.get("image").isEmpty()) {
                Bitmap image = getBitmapFromURL(data.get("image"));
                // the download yields null on failure
                if (image != null)
                    image = getResizedBitmap(image, 300, 600);
                bigPictureStyle = new NotificationCompat.BigPictureStyle();
                bigPictureStyle.bigLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
                bigPictureStyle.setSummaryText(data.get("body"));
                bigPictureStyle.bigPicture(image);
                notificationBuilder.setStyle(bigPictureStyle);
            }

            // The priority is set only on Jelly Bean and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
            }

            notificationBuilder.setContentIntent(pendingIntent);
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // The id is random in 0..499, so notifications usually stack. Two that draw the same
            // id share one slot, and the later one replaces the earlier.
            notificationManager.notify(random.nextInt(500), notificationBuilder.build());
        }
    }

    /**
     * The height is the first size argument. Each axis is scaled on its own, so the aspect ratio
     * is not kept: 1200x600 scales by 0.5 and 0.5 to 600x300, while 600x600 scales by 1.0 and 0.5
     * to a squashed 600x300.
     */
    public Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(
                bm, 0, 0, width, height, matrix, false);
    }

    /**
     * Returns null on any IOException. BitmapFactory.decodeStream also returns null for data it
     * cannot decode.
     */
    public Bitmap getBitmapFromURL(String src) {
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url
                    .openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return myBitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
