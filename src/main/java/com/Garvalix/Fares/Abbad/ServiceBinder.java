package com.Garvalix.Fares.Abbad;

import android.app.Service;
import android.os.Binder;

/**
 * Local binder handed out by this app's services: a client in the same process casts the IBinder
 * it receives in onServiceConnected and calls getService() to reach the service object.
 */
public class ServiceBinder<S extends Service> extends Binder {
    private final S service;

    public ServiceBinder(S service) {
        this.service = service;
    }

    public S getService() {
        return service;
    }
}
