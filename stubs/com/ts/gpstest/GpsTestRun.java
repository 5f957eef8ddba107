/*
 * The start (see README): runs GpsTestMainActivity under Robolectric with the GPS status
 * stand-in, plays the GPS receiver and the user from a track file, prints what the screen shows
 * and writes target/screen.png.
 */
package com.ts.gpstest;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.PixelCopy;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGpsStatusLocationManager.class, qualifiers = "w360dp-h720dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GpsTestRun {

    /** The stand-in behind the activity's location service. */
    static ShadowGpsStatusLocationManager locationService(GpsTestMainActivity activity) {
        return Shadow.extract(activity.getSystemService(LocationManager.class));
    }

    static Location fix(double lat, double lon, float speed, double altitude, float bearing, Bundle extras) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setSpeed(speed);
        location.setAltitude(altitude);
        location.setBearing(bearing);
        SystemClock.sleep(1000); // a receiver gives at most one fix a second, as the activity asks
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        location.setTime(System.currentTimeMillis());
        location.setExtras(extras);
        return location;
    }

    /** A fix's extras, as the receiver gives them. */
    static Bundle satellites(int count) {
        Bundle extras = new Bundle();
        extras.putInt("satellites", count);
        return extras;
    }

    /** A sky view from CONSTELLATION:SVID:CN0:ELEVATION:AZIMUTH words. */
    static GnssStatus sky(String... satellites) throws Exception {
        GnssStatus.Builder builder = new GnssStatus.Builder();
        for (String satellite : satellites) {
            String[] f = satellite.split(":");
            int type = GnssStatus.class.getField("CONSTELLATION_" + f[0]).getInt(null);
            builder.addSatellite(type, Integer.parseInt(f[1]), Float.parseFloat(f[2]),
                    Float.parseFloat(f[3]), Float.parseFloat(f[4]), true, true, true, false, 0, false, 0);
        }
        return builder.build();
    }

    @Test
    public void run() throws Exception {
        GpsTestMainActivity activity = Robolectric.setupActivity(GpsTestMainActivity.class);
        ShadowGpsStatusLocationManager gps = locationService(activity);
        RadioGroup select = activity.findViewById(R.id.satellite_select);
        for (String line : Files.readAllLines(Paths.get(System.getProperty("track", "stubs/example.track")))) {
            String[] w = line.trim().split("\\s+");
            switch (w[0]) {
                case "fix":
                    gps.simulateLocation(fix(Double.parseDouble(w[1]), Double.parseDouble(w[2]), Float.parseFloat(w[3]),
                            Double.parseDouble(w[4]), Float.parseFloat(w[5]), satellites(Integer.parseInt(w[6]))));
                    break;
                case "sats":
                    gps.simulateGnssStatus(sky(java.util.Arrays.copyOfRange(w, 1, w.length)));
                    break;
                case "off":
                case "on":
                    gps.setProviderEnabled(LocationManager.GPS_PROVIDER, w[0].equals("on"));
                    break;
                case "select":
                    select.getChildAt(Integer.parseInt(w[1])).performClick();
                    break;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        View decor = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        PixelCopy.request(activity.getWindow(), screen, result -> { }, new Handler(Looper.getMainLooper()));
        shadowOf(Looper.getMainLooper()).idle();
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        for (int id : new int[] {R.id.txt_status, R.id.txt_location, R.id.txt_speed, R.id.txt_altitude, R.id.txt_direction}) {
            System.out.println(((TextView) activity.findViewById(id)).getText());
        }
        View checked = activity.findViewById(select.getCheckedRadioButtonId());
        TextView adapter = activity.findViewById(R.id.radio_adapter);
        System.out.println("selected: " + select.indexOfChild(checked) + ", adapter button: " + adapter.getText());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + shadowOf(dialog).getMessage());
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("[wcb:]GpsTest")) {
            System.out.println("log: " + item.msg);
        }
    }
}
