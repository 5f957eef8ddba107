/*
 * Shows live GPS readings. Location updates from the GPS provider fill the status, position,
 * speed, altitude and bearing text views. GPS status events rebuild a shared satellite list, which
 * two custom views draw as a sky map and as a signal bar chart. The radio group picks a satellite
 * type by child position and stores it in satelliteType. Both draw callbacks classify each
 * satellite by its PRN and draw only those of that type, and each status event or selection change
 * calls postInvalidate on both views.
 */
package com.ts.gpstest;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.util.Log;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class GpsTestMainActivity extends Activity {
	
	final private static String TAG = "[wcb:]GpsTest";
	/**
	 * These values double as child positions in the radio group: updateSelection checks the child
	 * at position satelliteType, and the change listener stores the checked child's position back
	 * into it.
	 */
	private final static int SATELLITE_GPS = 0;
	private final static int SATELLITE_ADAPTER = 1;
	private final static int SATELLITE_GNSS = 2;
	
	/**
	 * Passed to requestLocationUpdates as the minimum interval in milliseconds and the minimum
	 * distance in meters, so a zero distance lets updates arrive on time alone.
	 */
	private int minTime = 1000;
	private int minDistance = 0;
	
	private LocationManager locationManager;
	
	private TextView mtxtStatus;
	private TextView mtxtLocation;
	private TextView mtxtSpeed;
	private TextView mtxtAltitude;
	private TextView mtxtDirection;
	
	private TsImageView mtsivSatelliteMap;
	private TsImageView mtsivSatelliteSignal;
	
	private RadioGroup satelliteSel;
	private RadioButton adapterSatellite;
	private String strBDS,strGNS;
	
	/**
	 * Replaced by a new list on each satellite status event and null until the first one; both
	 * draw callbacks return early while it is null.
	 */
	private List<GpsSatellite> satelliteList;
	
	/**
	 * Compared against getSatelliteType results; unrecognized PRNs get -1, which never equals a
	 * child position, so those satellites are never drawn.
	 */
	private int satelliteType = SATELLITE_GPS;	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gps_main);

		setupViews();

		registerListener();
	}

	private void setupViews() {
		mtxtAltitude = findViewById(R.id.txt_altitude);
		mtxtDirection = findViewById(R.id.txt_direction);
		mtxtLocation = findViewById(R.id.txt_location);
		mtxtSpeed = findViewById(R.id.txt_speed);
		mtxtStatus = findViewById(R.id.txt_status);
		mtsivSatelliteMap = findViewById(R.id.satellite_map);
		mtsivSatelliteMap.setUserPaint(satellitesMapPaint);
		mtsivSatelliteSignal = findViewById(R.id.satellite_signal);
		mtsivSatelliteSignal.setUserPaint(satellitesSignalPaint);
		satelliteSel = findViewById(R.id.satellite_select);
		// Checking the initial button before the listener is attached keeps this programmatic
		// change from running satelliteTypeChangedListener.
		updateSelection();
		satelliteSel.setOnCheckedChangeListener(satelliteTypeChangedListener);
		adapterSatellite = findViewById(R.id.radio_adapter);
		strGNS = getResources().getString(R.string.satellite_gns);
		strBDS = getResources().getString(R.string.satellite_bds);
	}
	
	private void updateSelection(){
		
		for (int i = 0; i < satelliteSel.getChildCount(); i++){
			
			RadioButton btn = (RadioButton) satelliteSel.getChildAt(i);
			
			if (i == satelliteType){			
				btn.setChecked(true);
			}
			else{			
				btn.setChecked(false);
			}				
		}		
	}
	
	private RadioGroup.OnCheckedChangeListener satelliteTypeChangedListener = 
		new RadioGroup.OnCheckedChangeListener(){
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// The checked id is mapped back to a child position, so satelliteType follows the
			// button order in the layout rather than the view ids.
			for ( int i = 0; i < satelliteSel.getChildCount(); i++){
				
				RadioButton btn = (RadioButton) satelliteSel.getChildAt(i);
				
				if (btn.getId() != checkedId)
					continue;
				
				satelliteType = i;
				
				// Redraws both views right away so the newly selected type shows without waiting
				// for the next status event.
				if (mtsivSatelliteMap != null)
					mtsivSatelliteMap.postInvalidate();
				
				if (mtsivSatelliteSignal != null)
					mtsivSatelliteSignal.postInvalidate();
				
				break;
			}
		}	
	};

	/**
	 * Runs from both onCreate and onResume; the listeners are removed in onPause and onDestroy.
	 */
	private void registerListener() {
		// Fetched once and reused, because registerListener runs again on every resume.
		if (locationManager == null) {
			locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		}
		locationManager.requestLocationUpdates(  
				LocationManager.GPS_PROVIDER, minTime, minDistance,  
				locationListener);
		locationManager.addGpsStatusListener(gpsStatusListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerListener();
	}

	@Override
	protected void onPause() {
		unregisterListener();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		unregisterListener();
		super.onDestroy();
	}

	private void unregisterListener() {
		// locationManager is set only by registerListener, so this check covers teardown before
		// any registration.
		if (locationManager != null) {
			locationManager.removeGpsStatusListener(gpsStatusListener);
			locationManager.removeUpdates(locationListener);
		}
	}
	
	private LocationListener locationListener = new LocationListener() {

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			Log.i(TAG, "onStatusChanged ! provider =" + provider);
			switch (status) {
			case LocationProvider.AVAILABLE:
				Log.i(TAG, "gps status available");
				break;
			case LocationProvider.OUT_OF_SERVICE:
				Log.i(TAG, "gps status out of service");
				break;
			case LocationProvider.TEMPORARILY_UNAVAILABLE:
				Log.i(TAG, "gps status temporarily unavaliable");
			default:
				break;
			}

			// The satellite count is read from the extras under the key satellites, defaulting to
			// 0, and is only logged.
			int fixedsatellite = extras.getInt("satellites", 0);
			Log.i(TAG, "the number of satellites used to derive the fix is"
					+ fixedsatellite);

		}
		
		@Override  
        public void onProviderEnabled(String provider) {
            Log.i(TAG, "onProviderEnabled");  
        }  
		
		@Override  
        public void onProviderDisabled(String provider) {
            Log.i(TAG, "onProviderDisabled");
            new AlertDialog.Builder(GpsTestMainActivity.this)
           	.setMessage(getResources().getString(R.string.open_gps))
           	.show();
        }  

		@Override
		public void onLocationChanged(Location location) {
			Bundle bundle = location.getExtras();
			if (bundle != null) {
				int fixedsatellite = bundle.getInt("satellites", 0);
				StringBuffer sb = new StringBuffer();
				sb.append(getResources().getString(R.string.status));
				sb.append(" ");
				// Four or more satellites in the fix show the located text; a count of 3, or a
				// missing key (which yields 0), shows the locating text.
				if (fixedsatellite > 3) {
					sb.append(getResources().getString(R.string.status_located));
				} else {
					sb.append(getResources().getString(R.string.status_locating));
				}
				mtxtStatus.setText(sb.toString());
			}
			updateLocation(location);
			updateSpeed(location);
			updateAltitude(location);
			updateDirection(location);
		}

		private void updateLocation(Location location) {
			StringBuffer sb = new StringBuffer();
			sb.append(getString(R.string.location));
			sb.append(" ");
			// Longitude is written before latitude, each as decimal degrees via FORMAT_DEGREES.
			sb.append(Location.convert(location.getLongitude(),
					Location.FORMAT_DEGREES));
			sb.append(", ");
			sb.append(Location.convert(location.getLatitude(),
					Location.FORMAT_DEGREES));

			mtxtLocation.setText(sb.toString());
		}

		private void updateSpeed(Location location) {
			StringBuffer sb = new StringBuffer();
			sb.append(getString(R.string.speed));
			sb.append(" ");
			float speed = location.getSpeed(); // 米/秒
			// The factor 3.6 turns meters per second into kilometers per hour, so 10 m/s shows
			// "36.0 km/h".
			sb.append(String.format("%.1f km/h", speed * 3.6)); // 转为千米/小时
			mtxtSpeed.setText(sb.toString());
		}

		private void updateAltitude(Location location) {
			StringBuffer sb = new StringBuffer();
			sb.append(getString(R.string.altitude));
			sb.append(" ");
			double altitude = location.getAltitude();
			sb.append(altitude + "m");
			mtxtAltitude.setText(sb.toString());
		}
		
		private void updateDirection(Location location) {
			StringBuffer sb = new StringBuffer();
			sb.append(getString(R.string.direction));
			sb.append(" ");
			float direction = location.getBearing();
			sb.append(direction + "°");
			mtxtDirection.setText(sb.toString());
		}
	};
	
	private GpsStatus.Listener gpsStatusListener = new GpsStatus.Listener(){
		
		@Override
		public void onGpsStatusChanged(int event) {
			// Fetches a fresh GpsStatus on each event; passing null lets the manager allocate the
			// object.
			GpsStatus gpsStatus = locationManager.getGpsStatus(null);
			switch (event) {
			case GpsStatus.GPS_EVENT_FIRST_FIX: // first fix
				gpsStatus.getTimeToFirstFix();
				break;
			case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
				Iterable<GpsSatellite> satellites = gpsStatus.getSatellites();
				// A new list is built on each report, so the views only see satellites from the
				// latest report.
				satelliteList = new ArrayList<GpsSatellite>();
				
				for (GpsSatellite satellite : satellites) {
					satelliteList.add(satellite);
				}
				
				if (mtsivSatelliteSignal != null)
					mtsivSatelliteSignal.postInvalidate();
				
				if (mtsivSatelliteMap != null)
					mtsivSatelliteMap.postInvalidate();
				break;
			}
		}
	};

	private TsImageView.UserPaint satellitesMapPaint = new TsImageView.UserPaint() {
		
		private Paint paint = new Paint();	

		@Override
		public void userPaint(Canvas canvas) {
			if (satelliteList == null)
				return;
			int cx = mtsivSatelliteMap.getWidth()/2;
			int cy = mtsivSatelliteMap.getHeight()/2;
			// Pixel distance from the center at which an elevation of 0 is drawn.
			int r = 146;
			for (int i=0; i<satelliteList.size(); i++){
				GpsSatellite satellite = satelliteList.get(i);
				int type = getSatelliteType(satellite.getPrn());
				if ( type == satelliteType)
					drawSatellite(canvas, satellite, cx, cy, r);
			}
		}
		
		private void drawSatellite(Canvas canvas, GpsSatellite satellite, int cx, int cy, int r){
			
			float elevation = satellite.getElevation();
			// Elevation 90 lands on the center, 0 lands at distance r, and 45 lands at 73 px.
			double dist = r * ((90 - elevation) / 90); // 根据仰角计算卫星的位置
			float azimuth = satellite.getAzimuth();
			// Azimuth 0 gives 450 degrees, where cos is 0 and sin is 1, so the dot lands straight
			// above the center. Azimuth 90 gives 360 degrees and puts it to the right. y is
			// subtracted because canvas y grows downward.
			double radian = degreeToRadian(360 - azimuth + 90); 
			double x = cx + Math.cos(radian) * (dist);
			double y = cy - Math.sin(radian) * (dist);
			float snr = satellite.getSnr();
			paint.setColor(getSNRColor(snr));
			int prn = satellite.getPrn(); // 伪随机码
			canvas.drawCircle((float) x, (float) y, 8, paint);
			paint.setTextSize(24);
			paint.setTextAlign(Paint.Align.CENTER);
			// The PRN label is centered 30 px below the dot's center.
			canvas.drawText(String.valueOf(prn) // 显示prn
					, (float) x, (float) y + 30, paint);
		}
	};

	private TsImageView.UserPaint satellitesSignalPaint = new TsImageView.UserPaint() {
		private Paint paint = new Paint();
		// nDist is the slot width per bar including the gap; the bar itself is nDist - nGap wide,
		// 40 px by default.
		private final int nGap = 15; //柱状图的间隔
		private int nDist = 55; // 柱状图的宽
		
		@Override
		public void userPaint(Canvas canvas) {
			if (satelliteList == null)
				return;
			
			int j = 0;
			
			if(satelliteList.size()>0){
				// Narrows the slot so the whole list fits. A 600 px canvas with 20 satellites
				// gives 615 / 20 - 15 = 15. nDist is only ever lowered here, so it keeps the
				// smallest value reached in earlier redraws.
				int tmp=(canvas.getWidth()+nGap)/satelliteList.size()-nGap;
				if(tmp<nDist)nDist=tmp;
			}
			
			for (int i=0; i<satelliteList.size(); i++){
				GpsSatellite satellite = satelliteList.get(i);
				float snr = satellite.getSnr();
				int type = getSatelliteType(satellite.getPrn());
				// Only satellites of the selected type with positive SNR get bars, and j counts
				// only those, so bars pack from the left with no empty slots. The 54 px margin
				// leaves room for the PRN label under the baseline.
				if ( type == satelliteType && snr > 0){
					drawSatellite(canvas, satellite, nDist * j,
									canvas.getHeight() - 54);
					j++;
				}
			}
		}
		
		private void drawSatellite(Canvas canvas, GpsSatellite gpsSatellite
								, int cx, int cy) {
			float snr = gpsSatellite.getSnr();
			int prn = gpsSatellite.getPrn();
			paint.setColor(getSNRColor(snr));
			paint.setTextSize(28);
			paint.setTextAlign(Paint.Align.CENTER);
			// Bar height scales cy by snr / 100. With cy 300 and SNR 40, the bar is 120 px tall,
			// spanning y 180 to 300. The SNR text sits 20 px above the top and the PRN 30 px below
			// the baseline.
			Rect rect = new Rect(cx, cy - (int)(cy * snr / 100)
					, nDist - nGap + cx, cy);
			// 写上卫星的snr
			canvas.drawText(""+(int)snr, rect.centerX(), cy - (int)(cy * snr / 100) - 20, paint);
			// 绘制柱状图
			canvas.drawRect(rect,paint);
			// 写上卫星prn
			canvas.drawText(""+prn, rect.centerX(), cy + 30, paint);
			
		}
	};

	/**
	 * Buckets SNR in steps of 10: zero or less is gray, under 10 red, then orange, yellow and
	 * yellow-green, and 40 or more green. For example, 25 gives rgb(255, 255, 0).
	 */
	private int getSNRColor(float snr) {
		int color = 0;
		if (snr <= 0) {
			color = Color.GRAY;
		} else if (snr > 0 && snr < 10) {
			color = Color.RED;
		} else if (snr >= 10 && snr < 20) {
			color = Color.rgb(255, 102, 0);
		} else if (snr >= 20 && snr < 30) {
			color = Color.rgb(255, 255, 0);
		} else if (snr >= 30 && snr < 40) {
			color = Color.rgb(204, 255, 0);
		} else {
			color = Color.GREEN;
		}
		return color;
	}

	/**
	 * For example, 180 degrees gives pi.
	 */
	private double degreeToRadian(float degree) {
		return degree * Math.PI / 180;
	}

	/**
	 * Classifies by PRN range: 1 to 32 is GPS; 65 to 97 and above 200 share the adapter slot; 194
	 * is the GNSS slot; anything else is -1. As a side effect, it relabels the adapter radio
	 * button to satellite_gns for 65 to 97 and to satellite_bds above 200, so the label follows
	 * the range classified last. It relies on adapterSatellite, strBDS and strGNS, which
	 * setupViews sets.
	 */
	private int getSatelliteType(int prn) {
		int type = -1;
		if (prn > 0 && prn <= 32) {
			type = SATELLITE_GPS;
		} else if (prn > 64 && prn <= 97) {
			type = SATELLITE_ADAPTER;
			if (adapterSatellite.getText().equals(strBDS))
				adapterSatellite.setText(R.string.satellite_gns);
		} else if (prn > 200) {
			type = SATELLITE_ADAPTER;
			if (adapterSatellite.getText().equals(strGNS))
				adapterSatellite.setText(R.string.satellite_bds);
		} else if (prn == 194){
			type = SATELLITE_GNSS;
		}else
			type = -1;
		return type;
	}
}
