/*
 * Restores the saved login user into Constants at start, registers the push intent service, and
 * builds the region picker lists on a background thread. Login data lives as fastjson text in one
 * private preferences file. The region lists are assembled in local lists, and the statics are
 * swapped in only when all are complete, with isLoaded set last. Activities register themselves
 * with the shared ActivityManager, and screens check isLoaded before using the lists.
 * createimagefile is a separate helper that scales a picked picture into the cache directory.
 */
package com.welleno.weicharity.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.TypeReference;
import com.cosage.zzh.kotlin.GetJsonDataUtil;
import com.igexin.sdk.PushManager;
import com.welleno.weicharity.base.BaseApplication;
import com.welleno.weicharity.bean.ProvinceDataBean;
import com.welleno.weicharity.bean.UserInfo;
import com.welleno.weicharity.constant.Constants;
import com.welleno.weicharity.service.DemoIntentService;
import com.welleno.weicharity.utils.ActivityManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

/**
 * The application: keeps the logged-in user, the activity stack and the province/city/area
 * lists of the region pickers (read from assets pro.json, city.json and area.json at start), and
 * starts the push service.
 */
public class MyApplication extends BaseApplication {
    /**
     * Every stored login value goes into this one private preferences file: the user JSON, the
     * login name and the third-party login flag.
     */
    private static final String PREFS = "login";
    /**
     * Both instance and context are set in onCreate, so they are null if read before the
     * application has been created.
     */
    private static MyApplication instance;
    private static Context context;
    /**
     * BaseActivity adds each activity in its onCreate and removes it in its onDestroy, so this
     * holds the live activities.
     */
    private final ActivityManager activityManager = new ActivityManager();

    /** The region picker lists; isLoaded turns true once they are read. */
    public static volatile boolean isLoaded = false;
    /**
     * Parallel by index: options2Items.get(i) holds the city names of province i, and
     * options3Items.get(i).get(j) holds the area names of that province's city j. Padding in
     * loadRegions keeps every inner list non-empty.
     */
    public static ArrayList<ProvinceDataBean> options1Items = new ArrayList<>();
    public static ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    public static ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();
    /** The same lists with a leading "不限" (any) entry at each level, for filters. */
    public static ArrayList<ProvinceDataBean> options1Items1 = new ArrayList<>();
    /**
     * Shifted by one against the plain lists. Index 0 is the "不限" row at all three levels, so
     * province i of the plain lists sits at i+1 here, and its cities sit one index further down.
     */
    public static ArrayList<ArrayList<String>> options2Items1 = new ArrayList<>();
    public static ArrayList<ArrayList<ArrayList<String>>> options3Items1 = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = getApplicationContext();
        // Constants are filled only when a user was saved. With no saved user they keep whatever
        // values they already have.
        UserInfo user = readLoginUser();
        if (user != null) {
            Constants.userId = user.getId();
            Constants.token = user.getToken();
        }
        PushManager.getInstance().registerPushIntentService(this, DemoIntentService.class);
        // JSON parsing runs off the main thread. Until isLoaded is true, the static lists are the
        // empty ones from the field initialisers.
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadRegions();
            }
        }).start();
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return context;
    }

    public ActivityManager getActivityManager() {
        return activityManager;
    }

    private SharedPreferences prefs() {
        return getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The saved login user, or null when nobody is logged in. */
    public UserInfo readLoginUser() {
        // A missing key returns null, which makes readLoginUser return null without parsing.
        String json = prefs().getString("user", null);
        return json == null ? null : JSON.parseObject(json, UserInfo.class);
    }

    /** Saves the login user; null logs out. */
    public void saveUserInfo(UserInfo user) {
        // Passing null removes the key, which is what makes readLoginUser return null afterwards.
        if (user == null) {
            prefs().edit().remove("user").apply();
        } else {
            prefs().edit().putString("user", JSON.toJSONString(user)).apply();
        }
    }

    public String readLoginName() {
        return prefs().getString("loginName", null);
    }

    public void saveLoginName(String name) {
        prefs().edit().putString("loginName", name).apply();
    }

    public void updataIsThridLogin(boolean isThridLogin) {
        prefs().edit().putBoolean("isThridLogin", isThridLogin).apply();
    }

    public boolean isThridLogin() {
        // Defaults to false when the flag was never written.
        return prefs().getBoolean("isThridLogin", false);
    }

    /** The installed version name, "" when unknown. */
    public String getVesion() {
        try {
            String name = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            // versionName can be null, and the method maps that to "" just like a missing package.
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Copies the picture at uri into a JPEG file in the cache, scaled down to fit width x height.
     * Null when it can't be read.
     */
    public File createimagefile(Uri uri, int width, int height) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass only reads the size into outWidth and outHeight; no bitmap is
            // allocated.
            options.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            int sample = 1;
            // Doubles sample while one more halving would still leave either side at or above its
            // target. For a 4000x3000 picture with a 1000x1000 target: 2000>=1000 gives 2,
            // 1000>=1000 gives 4, then 500 and 375 are both below, so it stops at 4 and decodes
            // about 1000x750. A width or height of 0 or less keeps sample at 1.
            while (width > 0 && height > 0
                    && (options.outWidth / (sample * 2) >= width || options.outHeight / (sample * 2) >= height)) {
                sample *= 2;
            }
            // A fresh Options clears inJustDecodeBounds. The stream is reopened because the first
            // decode has already consumed the earlier one.
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            in = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            if (bitmap == null) {
                return null;
            }
            File file = new File(getCacheDir(), "img_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            // The file is written as JPEG at quality 80.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
            return file;
        } catch (Exception e) {
            Log.e("MyApplication", "createimagefile", e);
            return null;
        }
    }

    private void loadRegions() {
        try {
            GetJsonDataUtil reader = new GetJsonDataUtil();
            // A TypeReference keeps the generic map type for fastjson. Both city.json and
            // area.json map a parent's value to its list of children.
            TypeReference<Map<String, ArrayList<ProvinceDataBean>>> byParent =
                    new TypeReference<Map<String, ArrayList<ProvinceDataBean>>>() {};
            ArrayList<ProvinceDataBean> provinces = new ArrayList<>(JSONArray.parseArray(reader.getJson(this, "pro.json"), ProvinceDataBean.class));
            Map<String, ArrayList<ProvinceDataBean>> cities = JSON.parseObject(reader.getJson(this, "city.json"), byParent);
            Map<String, ArrayList<ProvinceDataBean>> areas = JSON.parseObject(reader.getJson(this, "area.json"), byParent);
            ArrayList<ProvinceDataBean> items1 = new ArrayList<>(), items1Any = new ArrayList<>();
            ArrayList<ArrayList<String>> items2 = new ArrayList<>(), items2Any = new ArrayList<>();
            ArrayList<ArrayList<ArrayList<String>>> items3 = new ArrayList<>(), items3Any = new ArrayList<>();
            // The "any" province has an empty value. The matching city row is ["不限"] and the
            // matching area column is [["不限"]], so the any row lines up at all three levels.
            ProvinceDataBean any = new ProvinceDataBean();
            any.setText("不限");
            any.setValue("");
            items1Any.add(any);
            items2Any.add(list("不限"));
            items3Any.add(nested(list("不限")));
            for (ProvinceDataBean province : provinces) {
                ArrayList<String> cityNames = new ArrayList<>();
                ArrayList<ArrayList<String>> areaNames = new ArrayList<>();
                // A province missing from city.json is treated as having no cities, and the same
                // applies to a city missing from area.json.
                ArrayList<ProvinceDataBean> provinceCities = cities.get(province.getValue());
                for (ProvinceDataBean city : provinceCities == null ? new ArrayList<ProvinceDataBean>() : provinceCities) {
                    cityNames.add(city.getText());
                    ArrayList<String> names = new ArrayList<>();
                    ArrayList<ProvinceDataBean> cityAreas = areas.get(city.getValue());
                    for (ProvinceDataBean area : cityAreas == null ? new ArrayList<ProvinceDataBean>() : cityAreas) {
                        names.add(area.getText());
                    }
                    // A city with no areas gets one blank area, so options3 still has a valid
                    // index 0 for it.
                    if (names.isEmpty()) {
                        names.add("");
                    }
                    areaNames.add(names);
                }
                // A province with no cities gets one blank city with one blank area. Example: a
                // province with cities A (areas a1, a2) and B (no areas) yields [A, B] and [[a1,
                // a2], [""]], and in the any lists ["不限", A, B] and [["不限"], [a1, a2], [""]].
                if (cityNames.isEmpty()) {
                    cityNames.add("");
                    areaNames.add(list(""));
                }
                items1.add(province);
                items2.add(cityNames);
                items3.add(areaNames);
                ArrayList<String> cityNames1 = list("不限");
                cityNames1.addAll(cityNames);
                ArrayList<ArrayList<String>> areaNames1 = nested(list("不限"));
                areaNames1.addAll(areaNames);
                items1Any.add(province);
                items2Any.add(cityNames1);
                items3Any.add(areaNames1);
            }
            // The lists are published only after the loop finishes, so a reader never sees
            // half-built lists. isLoaded is written last, and because it is volatile, a thread
            // that reads true also sees these assignments.
            options1Items = items1;
            options2Items = items2;
            options3Items = items3;
            options1Items1 = items1Any;
            options2Items1 = items2Any;
            options3Items1 = items3Any;
            isLoaded = true;
        } catch (Exception e) {
            Log.e("MyApplication", "region lists", e);
        }
    }

    /**
     * Builds a new mutable one-element list so callers can add to it.
     */
    private static ArrayList<String> list(String item) {
        ArrayList<String> list = new ArrayList<>();
        list.add(item);
        return list;
    }

    private static ArrayList<ArrayList<String>> nested(ArrayList<String> item) {
        ArrayList<ArrayList<String>> list = new ArrayList<>();
        list.add(item);
        return list;
    }
}
