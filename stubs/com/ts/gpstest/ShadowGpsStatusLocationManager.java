/*
 * Stand-in for the GPS status part of Android's location service, which Robolectric refuses at
 * SDK 35. A shadow of LocationManager, built on Robolectric's own: it keeps the GpsStatus
 * listeners, serves getGpsStatus from the satellites last handed to it, and sends each listener
 * GPS_EVENT_SATELLITE_STATUS when a sky view arrives.
 */
package com.ts.gpstest;

import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

@Implements(LocationManager.class)
public class ShadowGpsStatusLocationManager extends ShadowLocationManager {

    private final Set<GpsStatus.Listener> gpsStatusListeners = new LinkedHashSet<>();
    private GnssStatus gnssStatus = new GnssStatus.Builder().build();

    @Implementation
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        gpsStatusListeners.add(listener);
        return true;
    }

    @Implementation
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
        gpsStatusListeners.remove(listener);
    }

    @Implementation
    protected GpsStatus getGpsStatus(GpsStatus status) {
        // The passed status is ignored and a new one with time to first fix 0 is always returned,
        // whereas Android fills in and returns a non-null status it is given.
        return GpsStatus.create(gnssStatus, 0);
    }

    @Override
    public List<GpsStatus.Listener> getGpsStatusListeners() {
        return new ArrayList<>(gpsStatusListeners);
    }

    /** Hands the service a new sky view, as the receiver does, and tells the listeners. */
    @Override
    public void simulateGnssStatus(GnssStatus status) {
        super.simulateGnssStatus(status);
        gnssStatus = status;
        for (GpsStatus.Listener listener : getGpsStatusListeners()) {
            listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
        }
    }
}
