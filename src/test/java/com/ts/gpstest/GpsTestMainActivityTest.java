/*
 * Robolectric tests that drive GpsTestMainActivity through the ShadowGpsStatusLocationManager
 * behind its location service. start builds a fresh, resumed activity for every test. fix, sky and
 * select feed that activity a location, a sky view or a selector tap, then idle the main looper so
 * the queued callbacks have run. Assertions then read text views, listeners, logs and the dialog,
 * or pixels that draw renders from the map and the signal bars.
 */
package com.ts.gpstest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The fixed 360 by 720 dp screen keeps the probed pixel coordinates stable, and NATIVE graphics
 * makes Canvas really rasterize, so getPixel sees the drawn colours.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGpsStatusLocationManager.class, qualifiers = "w360dp-h720dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GpsTestMainActivityTest {

    /**
     * Shades for signal 10 up to 20 (ORANGE) and 30 up to 40 (YELLOW_GREEN).
     */
    private static final int ORANGE = Color.rgb(255, 102, 0);
    private static final int YELLOW_GREEN = Color.rgb(204, 255, 0);
    /**
     * Sky map background, seen wherever no satellite of the selected constellation is drawn.
     */
    private static final int MAP = Color.rgb(0x0A, 0x1F, 0x44);

    private ActivityController<GpsTestMainActivity> controller;
    private GpsTestMainActivity activity;
    private ShadowGpsStatusLocationManager gps;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(GpsTestMainActivity.class).setup();
        activity = controller.get();
        // The shadow behind the activity's own LocationManager, so simulated events reach the
        // listeners the activity registered.
        gps = GpsTestRun.locationService(activity);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void idle() {
        // Runs the messages queued on the main looper, so the activity's handlers have updated the
        // views before a test reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void fix(double lat, double lon, Bundle extras) {
        // Speed 10 m/s, altitude 43.5 m and bearing 90 are fixed here; 10 m/s × 3.6 shows as 36.0
        // km/h.
        gps.simulateLocation(GpsTestRun.fix(lat, lon, 10, 43.5, 90, extras));
        idle();
    }

    private void sky(String... satellites) throws Exception {
        // Each word is CONSTELLATION:SVID:CN0:ELEVATION:AZIMUTH, so GPS:5:45:90:0 is GPS satellite
        // 5 at signal 45, straight overhead.
        gps.simulateGnssStatus(GpsTestRun.sky(satellites));
        idle();
    }

    private void select(int button) {
        ((RadioGroup) activity.findViewById(R.id.satellite_select)).getChildAt(button).performClick();
        idle();
    }

    /** Draws one view on a canvas of its own size, as the window does. */
    private Bitmap draw(int id) {
        // Sizes the bitmap from the laid-out view, so it relies on the layout that setup has done.
        View view = activity.findViewById(id);
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Looks for an exact colour match anywhere in the half-open rectangle [x0, x1) × [y0, y1).
     */
    private static boolean has(Bitmap bitmap, int color, int x0, int y0, int x1, int y1) {
        for (int x = x0; x < x1; x++)
            for (int y = y0; y < y1; y++)
                if (bitmap.getPixel(x, y) == color) return true;
        return false;
    }

    @Test
    public void startShowsTheScreenWithGpsCheckedAndListensToGps() {
        assertEquals("Status:", text(R.id.txt_status));
        RadioGroup select = activity.findViewById(R.id.satellite_select);
        assertEquals(select.getChildAt(0).getId(), select.getCheckedRadioButtonId());
        assertEquals("BDS", text(R.id.radio_adapter));
        assertTrue(activity.findViewById(R.id.satellite_map).getHeight() >= 300);
        assertEquals(1, gps.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        assertEquals(1, gps.getGpsStatusListeners().size());
    }

    @Test
    public void fixShowsStatusLocationSpeedAltitudeAndDirection() {
        fix(39.9042, 116.4074, GpsTestRun.satellites(4));
        assertEquals("Status: located", text(R.id.txt_status));
        assertEquals("Location: 116.4074, 39.9042", text(R.id.txt_location));
        assertEquals("Speed: 36.0 km/h", text(R.id.txt_speed));
        assertEquals("Altitude: 43.5m", text(R.id.txt_altitude));
        assertEquals("Direction: 90.0°", text(R.id.txt_direction));
    }

    @Test
    public void locatedNeedsMoreThanThreeSatellitesAndAFixWithoutExtrasKeepsTheStatus() {
        // Three satellites leave the status at locating; a fix with null extras keeps the status
        // but still updates the location.
        fix(1, 2, GpsTestRun.satellites(3));
        assertEquals("Status: locating", text(R.id.txt_status));
        fix(1, 3, null);
        assertEquals("Status: locating", text(R.id.txt_status));
        assertEquals("Location: 3, 1", text(R.id.txt_location));
    }

    @Test
    public void gpsTurnedOffAsksToTurnItOn() {
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(activity.getString(R.string.open_gps),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void providerEventsAreLogged() {
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        idle();
        // Calls onStatusChanged on the registered listener directly, with seven satellites in the
        // extras; the logged text has no space before the count.
        gps.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).get(0)
                .onStatusChanged(LocationManager.GPS_PROVIDER, LocationProvider.AVAILABLE, GpsTestRun.satellites(7));
        List<String> logs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("[wcb:]GpsTest")) logs.add(item.msg);
        assertTrue(logs.contains("onProviderEnabled"));
        assertTrue(logs.contains("gps status available"));
        assertTrue(logs.contains("the number of satellites used to derive the fix is7"));
    }

    @Test
    public void leavingStopsListeningAndComingBackListensAgain() {
        controller.pause();
        // pause removes both kinds of listener, and resume adds back exactly one of each.
        assertTrue(gps.getLocationUpdateListeners().isEmpty());
        assertTrue(gps.getGpsStatusListeners().isEmpty());
        controller.resume();
        assertEquals(1, gps.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        assertEquals(1, gps.getGpsStatusListeners().size());
        controller.pause().stop().destroy();
        assertTrue(gps.getLocationUpdateListeners().isEmpty());
        assertTrue(gps.getGpsStatusListeners().isEmpty());
    }

    @Test
    public void skyMapDrawsTheSelectedConstellationByElevationAndAzimuth() throws Exception {
        // Satellite 5 at elevation 90 is green (signal 45) at the centre (150, 150); satellite 12
        // at elevation 0 and azimuth 90 is yellow (signal 25) at x 296, about 146 pixels out. The
        // GLONASS satellite would fall 146 × 45 / 90 = 73 below the centre, at (150, 223), but its
        // button is not selected, so the background shows there.
        sky("GPS:5:45:90:0", "GPS:12:25:0:90", "GLONASS:3:33:45:180");
        Bitmap map = draw(R.id.satellite_map);
        assertEquals(Color.GREEN, map.getPixel(150, 150));
        assertTrue(has(map, Color.GREEN, 135, 165, 165, 181));
        assertEquals(Color.YELLOW, map.getPixel(296, 150));
        assertEquals(MAP, map.getPixel(150, 223));
    }

    @Test
    public void signalBarsStandSideBySideForSatellitesWithSignal() throws Exception {
        sky("GPS:5:45:90:0", "GPS:12:0:45:90", "GLONASS:3:33:45:180", "GPS:17:25:20:200");
        Bitmap bars = draw(R.id.satellite_signal);
        // The baseline sits 54 pixels above the view bottom, and a bar rises by its signal as a
        // fraction of that height: signal 45 rises 0.45 × bottom.
        int bottom = bars.getHeight() - 54;
        int top = bottom - (int) (bottom * 0.45f);
        assertEquals(Color.GREEN, bars.getPixel(20, bottom - 1));
        assertEquals(Color.GREEN, bars.getPixel(20, top));
        assertEquals(Color.BLACK, bars.getPixel(20, top - 2));
        assertTrue(has(bars, Color.GREEN, 0, top - 45, 40, top - 19));
        assertTrue(has(bars, Color.GREEN, 0, bottom + 5, 40, bottom + 31));
        // Satellite 17 (signal 25, yellow, 25% tall) takes the second slot; the GLONASS satellite
        // and satellite 12, whose signal is 0, get none, so the third slot stays black.
        assertEquals(Color.YELLOW, bars.getPixel(75, bottom - 1));
        assertEquals(Color.BLACK, bars.getPixel(75, bottom - (int) (bottom * 0.25f) - 2));
        assertEquals(Color.BLACK, bars.getPixel(130, bottom - 1));
    }

    @Test
    public void selectorRedrawsForTheTappedConstellationAndSwitchesTheAdapterLabel() throws Exception {
        sky("GPS:5:45:90:0", "GLONASS:3:45:0:90");
        // Button 1 shows the GLONASS satellite on the right edge. After a BEIDOU sky arrives, the
        // same button's label becomes satellite_bds and it shows BEIDOU 7 on the bottom edge;
        // button 2 shows QZSS 194 (signal 15) orange at the centre.
        select(1);
        Bitmap map = draw(R.id.satellite_map);
        assertEquals(MAP, map.getPixel(150, 150));
        assertEquals(Color.GREEN, map.getPixel(296, 150));
        assertEquals(activity.getString(R.string.satellite_gns), text(R.id.radio_adapter));
        sky("BEIDOU:7:45:0:180", "QZSS:194:15:90:0");
        assertEquals(Color.GREEN, draw(R.id.satellite_map).getPixel(150, 296));
        assertEquals(activity.getString(R.string.satellite_bds), text(R.id.radio_adapter));
        select(2);
        assertEquals(ORANGE, draw(R.id.satellite_map).getPixel(150, 150));
        select(0);
        assertEquals(MAP, draw(R.id.satellite_map).getPixel(150, 150));
    }

    @Test
    public void signalColoursChangeAtEachTenAndNoSignalIsGray() throws Exception {
        // Signals just under and at each ten up to 40; satellite 9 has no signal and shows gray
        // overhead.
        sky("GPS:1:9.9:0:0", "GPS:2:10:0:0", "GPS:3:19.9:0:0", "GPS:4:20:0:0", "GPS:5:29.9:0:0",
                "GPS:6:30:0:0", "GPS:7:39.9:0:0", "GPS:8:40:0:0", "GPS:9:0:90:0");
        assertEquals(Color.GRAY, draw(R.id.satellite_map).getPixel(150, 150));
        Bitmap bars = draw(R.id.satellite_signal);
        int[] colours = {Color.RED, ORANGE, ORANGE, Color.YELLOW, Color.YELLOW, YELLOW_GREEN, YELLOW_GREEN, Color.GREEN};
        // With nine satellites this is 375 / 9 − 15 = 26 in integer division, so bar j is sampled
        // at x = 26j + 2, one pixel above the baseline.
        int pitch = (360 + 15) / 9 - 15;
        for (int j = 0; j < colours.length; j++)
            assertEquals("bar " + j, colours[j], bars.getPixel(pitch * j + 2, bars.getHeight() - 55));
    }

    @Test
    public void eachConstellationTakesItsNumbersToTheirEdges() throws Exception {
        sky("GPS:1:45:0:0", "GPS:32:45:0:0", "GPS:33:45:0:0", "SBAS:151:45:0:0", "GLONASS:1:45:0:0",
                "GLONASS:33:45:0:0", "GLONASS:34:45:0:0", "QZSS:193:45:0:0", "QZSS:194:45:0:0",
                "QZSS:195:45:0:0", "QZSS:200:45:0:0", "BEIDOU:1:45:0:0");
        // Green bars expected per button for these boundary numbers; each count scans the
        // full-width row one pixel above the baseline.
        int[] expected = {2, 3, 1};
        for (int button = 0; button < 3; button++) {
            select(button);
            Bitmap bars = draw(R.id.satellite_signal);
            int count = 0;
            for (int x = 0; x < bars.getWidth(); x++)
                if (bars.getPixel(x, bars.getHeight() - 55) == Color.GREEN) count++;
            assertEquals("button " + button, expected[button], count);
        }
    }
}
