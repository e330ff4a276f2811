/*
 * Shows the about screen. On resume it fetches page content over the network, and the handler
 * loads it into a WebView once the reply with code 22 arrives. At view binding it also starts a
 * city lookup. getCNBylocation needs fine-location permission; it geocodes the last known network
 * location on a worker thread, posts the city to the version label, and registers a static
 * listener. That listener keeps updating the shared static cityName until onDestroy removes it.
 * The geocoder is created only inside getCNBylocation, so it must run before any geocoding.
 */
package com.welleno.weicharity.ui.mine.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welleno.weicharity.R;
import com.welleno.weicharity.base.BaseActivity;
import com.welleno.weicharity.network.NetworkUtils;

import java.io.IOException;
import java.util.List;

public class AboutVVActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_version;
    private EditText textView;
    private TextView tv_content;
    private WebView webView;
    @Override
    protected void findViewByIDS() {
        webView = (WebView) findViewsById(R.id.tv_cont);
        ((TextView)findViewById(R.id.departmentName)).setText("关于微微互助");
        tv_version = (TextView) findViewById(R.id.ts);
        tv_version.setText("V1.0.0_build_180224");
        // Looks the city up once, when views are bound, and shows it when the lookup ends. Until
        // then the label shows the last city found. Later location updates do not refresh it.
        getCNBylocation(this, tv_version);
        // Replaces the version string just set with whatever city an earlier lookup stored.
        tv_version.setText(cityName);


    }

    @Override
    protected void onResume() {
        super.onResume();
        // The dialog is dismissed only by the handler's case 22, whether or not the request
        // succeeded.
        showProgressDialog("加载中...");

        // The 22 passed here is the same value the handler switches on.
        NetworkUtils.get_content(this,10,22,handler);
    }

    @Override
    protected void getIntent(Intent intent) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_vv);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
    }

    @Override
    public void onClick(View v) {

    }
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message is expected to carry a "result" string in its data bundle.
            String result = msg.getData().getString("result");
            JSONObject jsonObject = JSON.parseObject(result);
            Log.e("osprey","result=="+result);
            switch (msg.what) {
                case 22:
                    // The HTML is loaded only when "success" is true, and the page stays empty
                    // otherwise.
                    boolean success = jsonObject.getBoolean("success");
                    if (success) {
                        String s = jsonObject.getString("content");
                        webView.loadDataWithBaseURL(null,getHtmlData(s),"text/html","utf-8",null);
                    }
                    dismissProgressDialog();

                    break;
            }
        }
    };

    /**
     * Shared by the activity and the static listener; created in getCNBylocation.
     */
    private static Geocoder geocoder;
     /**
      * Volatile because worker threads write it and the main thread reads it for the label.
      */
     private  static volatile String cityName="";
    /**
     * Static, so it outlives one activity instance; onDestroy must unregister it.
     */
    private static final LocationListener locationListener = new LocationListener() {

        String tempCityName;

        // Updates arrive on the main thread, and geocoding waits on the network, so each lookup
        // runs on a thread of its own.
        @Override
        public void onLocationChanged(final Location location) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    tempCityName = updateWithNewLocation(location);
                    if (!(tempCityName == null || tempCityName.length() == 0)) {
                        cityName = tempCityName;
                    }
                }
            }).start();
        }

        @Override
        public void onProviderDisabled(String provider) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // With no location the lookup geocodes coordinates 0,0.
                    tempCityName = updateWithNewLocation(null);
                    if (!(tempCityName == null || tempCityName.length() == 0)) {
                        cityName = tempCityName;
                    }
                }
            }).start();
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }
    };

    public static void getCNBylocation(Context context, final TextView label) {

        // Without the permission nothing is looked up or registered, and the label keeps its
        // current text.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) { //有权限,直接获取
            geocoder = new Geocoder(context);
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            String provider = LocationManager.NETWORK_PROVIDER;

            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE); //精度
            criteria.setAltitudeRequired(false); //不要求海拔
            criteria.setBearingRequired(false); //不要求方位
            criteria.setCostAllowed(false); //不允许产生费用
            criteria.setPowerRequirement(Criteria.POWER_LOW); //低功耗
            // Reads only the network provider's cached fix, which may be null;
            // updateWithNewLocation then falls back to 0,0.
            final Location location = locationManager.getLastKnownLocation(provider);
            Log.e("osprey", "location=" + location);
            // Geocoding waits on the network, so it runs off the main thread, and the label is
            // set on the main thread when it ends.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The shared cityName is replaced only by a non-empty result, so a failed
                    // lookup keeps the previous city.
                    String queryed_name = updateWithNewLocation(location);
                    if (!(queryed_name == null || queryed_name.length() == 0)) {
                        cityName = queryed_name;
                    }
                    // Posted through the label because views may only be changed on the main
                    // thread.
                    label.post(new Runnable() {
                        @Override
                        public void run() {
                            label.setText(cityName);
                        }
                    });
                }
            }).start();
            // Asks for updates at most every 30,000 ms and 50 m. They are delivered to
            // locationListener on this calling thread's looper.
            locationManager.requestLocationUpdates(provider, 30000, 50, locationListener);
        }
    }


    /**
     * Geocodes one address and joins its locality names; an IOException or an empty result yields
     * an empty string.
     */
    private static String updateWithNewLocation(Location location) {
        List<Address> addList = null;
        String mcityName = "";
        double lat = 0;
        double lng = 0;
        if (location != null) {
            lat = location.getLatitude();
            lng = location.getLongitude();
        } else {
            System.out.println("无法获取地理信息");
        }
        try {
            // The maximum of 1 means the loop below handles at most one address.
            addList = geocoder.getFromLocation(lat, lng, 1);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (addList != null && addList.size() > 0) {
            for (int i = 0; i < addList.size(); i++) {
                Address add = addList.get(i);
                if (add.getLocality() != null) {
                    mcityName += add.getLocality();
                }
            }
        }
        // 去掉最后一个字符
        if(mcityName.length()!=0)
        {
            // For a three-character locality this returns its first two characters.
            mcityName = mcityName.substring(0,mcityName.length()-1);
        }
        return mcityName;
    }



}
