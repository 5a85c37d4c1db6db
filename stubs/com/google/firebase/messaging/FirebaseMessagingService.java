package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: a plain Service with the
 * callbacks a subclass overrides. Nothing arrives from a server here; a test delivers a push by
 * calling onMessageReceived with a message built by RemoteMessage.Builder.
 */
public class FirebaseMessagingService extends Service {

    /** Called for each push delivered to this service. */
    public void onMessageReceived(RemoteMessage message) {
    }

    /** Called when a new push token is issued. */
    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
