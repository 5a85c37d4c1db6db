/*
 * Gets the advertising id by binding to the advertising-id service of Google Play services and
 * calling it directly through its binder. getAdvertisingIdInfo binds with an AdvertisingConnection
 * and waits on its one-slot queue for the binder that onServiceConnected delivers on the main
 * thread. readId then sends one transaction and reads the id string from the reply. The service is
 * unbound in every case once binding has succeeded.
 */
package com.s.video.library.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Reads the Google advertising id from the advertising-id service of Google Play services. It
 * blocks, so it must not run on the main thread. Without Google Play services, or when the service
 * does not answer within 10 seconds, there is no id and the result is null.
 */
public class AdvertisingIdClient {

    private static final String SERVICE_ACTION = "com.google.android.gms.ads.identifier.service.START";
    private static final String SERVICE_PACKAGE = "com.google.android.gms";
    private static final String SERVICE_DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    private static final int TRANSACTION_GET_ID = 1;

    public static AdInfo getAdvertisingIdInfo(Context context) {
        // onServiceConnected runs on the main thread, so waiting for it from the main thread would
        // never get the binder; the call gives up at once instead.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            UIHelper.log("advertising id must not be read on the main thread");
            return null;
        }
        AdvertisingConnection connection = new AdvertisingConnection();
        Intent intent = new Intent(SERVICE_ACTION);
        intent.setPackage(SERVICE_PACKAGE);
        try {
            // false means nothing could be bound, for example without Google Play services, so
            // there is nothing to unbind.
            if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                return null;
            }
        } catch (SecurityException e) {
            UIHelper.log("advertising id service not bound:" + e.getMessage());
            return null;
        }
        try {
            // Waits at most 10 seconds; a time-out gives null.
            IBinder binder = connection.binders.poll(10, TimeUnit.SECONDS);
            if (binder == null) {
                return null;
            }
            String id = readId(binder);
            return id == null ? null : new AdInfo(id);
        } catch (InterruptedException | RemoteException e) {
            UIHelper.log("advertising id not read:" + e.getMessage());
            return null;
        } finally {
            // Runs after every successful bind, whatever the outcome, including a time-out.
            context.unbindService(connection);
        }
    }

    private static String readId(IBinder binder) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The interface token goes first, ahead of any other data in the parcel.
            data.writeInterfaceToken(SERVICE_DESCRIPTOR);
            binder.transact(TRANSACTION_GET_ID, data, reply, 0);
            // If the service wrote an exception into the reply, it is thrown here before the
            // string is read.
            reply.readException();
            return reply.readString();
        } finally {
            // Both parcels are returned to the pool even when transact throws.
            reply.recycle();
            data.recycle();
        }
    }

    private static class AdvertisingConnection implements ServiceConnection {
        /**
         * With capacity 1, offer drops the binder of a second connection callback instead of
         * blocking the main thread.
         */
        private final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<>(1);

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // A null binder is not queued, so the waiting call times out and returns null.
            if (service != null) {
                binders.offer(service);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }

    public static class AdInfo {
        private final String id;

        public AdInfo(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
