// Stand-in for Firebase's FirebaseMessagingService (firebase-messaging is not served here, and the
// real one needs a FirebaseApp with google-services configuration and Google Play services). The
// system, or a test in its place, delivers a message by calling onMessageReceived and a new token
// by calling onNewToken.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
