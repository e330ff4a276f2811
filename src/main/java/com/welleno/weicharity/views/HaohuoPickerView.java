/*
 * Builds an address picker dialog on top of OptionsPickerView. It has two modes: a single column
 * from a caller-supplied list (setData, then start), or three linked columns of province, city and
 * area names parsed from three JSON assets. For the three-level form, call init(context) and then
 * initData(listener). initData posts MSG_LOAD_DATA to mHandler, which starts one background thread
 * running initJsonData. That method fills the parallel name and value lists and posts
 * MSG_LOAD_SUCCESS, on which the handler calls startThree to build the dialog. show() opens the
 * dialog only once isLoaded is set, and a PickerListener receives the selected indexes or a
 * cancel.
 */
package com.welleno.weicharity.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.TypeReference;
import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.listener.OnDismissListener;
import com.cosage.zzh.kotlin.GetJsonDataUtil;
import com.welleno.weicharity.bean.ProvinceDataBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HaohuoPickerView {
    //三级联动
    ArrayList<String> data1;//省
    ArrayList<ArrayList<String>> data2;//市
    ArrayList<ArrayList<ArrayList<String>>> data3;//区

    ArrayList<String> data1value;//省value
    ArrayList<ArrayList<String>> data2value;//市value
    ArrayList<ArrayList<ArrayList<String>>> data3value;//区value

    List<String> data;

    Context context;
    OptionsPickerView pvOptions;
    /**
     * Set by start or startThree once pvOptions exists; show() checks it so the dialog is never
     * opened before it has been built.
     */
    public   boolean isLoaded = false;
    /**
     * Set in the select callback so that the dismiss following a selection does not also report
     * onCancel; every dismiss resets it for the next showing.
     */
    private boolean isConfirm = false;
    PickerListener pickerListener = null;

    public static final int MSG_LOAD_DATA = 0x0001;
    public static final int MSG_LOAD_SUCCESS = 0x0002;
    public static final int MSG_LOAD_FAILED = 0x0003;

    public ArrayList<String> getData1() {
        return data1;
    }

    public ArrayList<String> getData1value() {
        return data1value;
    }

    public void setData1value(ArrayList<String> data1value) {
        this.data1value = data1value;
    }

    public ArrayList<ArrayList<String>> getData2() {
        return data2;
    }

    public ArrayList<ArrayList<String>> getData2value() {
        return data2value;
    }

    public ArrayList<ArrayList<ArrayList<String>>> getData3() {
        return data3;
    }

    public ArrayList<ArrayList<ArrayList<String>>> getData3value() {
        return data3value;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public  HaohuoPickerView initData(PickerListener pickerListener){
        // The message is handled later by mHandler, which parses the assets on a worker thread.
        // The outer lists below must exist before initJsonData appends to them, since that method
        // only creates data1 and data1value.
        mHandler.sendEmptyMessage(MSG_LOAD_DATA);
        // The null check keeps lists from an earlier call. Because mmthread is created only once,
        // a second initData call neither clears nor refills them.
        if (data2 == null) {
            data2 = new ArrayList<>();
            data3 = new ArrayList<>();
            data3value = new ArrayList<>();
            data2value = new ArrayList<>();
        }
        this.pickerListener = pickerListener;
        return this;
    }

    public HaohuoPickerView init(Context context) {
        this.context = context;
        return this;
    }

    public HaohuoPickerView setData(List<String> data) {
        this.data = data;
        return this;
    }

    public  HaohuoPickerView start(final PickerListener pickerListener){
        //选项选择器
        pvOptions = new OptionsPickerView.Builder(context, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // In this single-column mode only the first column's index is reported; the other
                // two arguments are always 0.
                isConfirm = true;
                pickerListener.onPicked(options1, 0,0);
            }
        }).build();
        //设置取消回调
        pvOptions.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(Object o) {
                if (!isConfirm) {
                    pickerListener.onCancel();
                }
                isConfirm = false;
            }
        });

        // data must have been supplied through setData before start, as it is the only column
        // shown.
        pvOptions.setPicker(data);

        isLoaded = true;
        return this;
    }



    public  HaohuoPickerView startThree(final PickerListener pickerListener){

        //选项选择器
        pvOptions = new OptionsPickerView.Builder(context, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                isConfirm = true;
                pickerListener.onPicked(options1, option2, options3);
            }
        }).setCancelText("取消")
                .setSubmitText("确定").build();
        //设置取消回调
        pvOptions.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(Object o) {
                if (!isConfirm) {
                    pickerListener.onCancel();
                }
                isConfirm = false;
            }
        });

        // data2 and data3 are indexed first by province and then by city, matching data1, so the
        // second and third columns follow the first.
        pvOptions.setPicker(data1, data2,data3);

        isLoaded = true;
        return this;
    }

    public void show(){
        if (isLoaded) {
            pvOptions.show();
        }else{
            // Reached while initJsonData has not finished yet, or when neither start nor
            // startThree has run.
            Toast.makeText(context,"加载数据中，请稍后再试",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Drops the context, the single-column list and the dialog; the parsed three-level lists, the
     * handler and the thread reference are left in place.
     */
    public void onDestroy(){
        context = null;
        data = null;
        pvOptions = null;
    }

    /**
     * Created without an explicit Looper, so it uses the looper of the thread that constructs this
     * object. MSG_LOAD_SUCCESS therefore runs startThree on that thread after parsing finishes.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_DATA:
                    if (mmthread == null) {//如果已创建就不再重新创建子线程了
                        Log.e("huang","省市区开始解析数据");
                        mmthread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // 写子线程中的操作,解析省市区数据
                                initJsonData();
                            }
                        }
                        );
                        mmthread.start();

                    }
                    break;
                case MSG_LOAD_SUCCESS:
                    Log.e("huang","省市区解析数据成功");
                    startThree(pickerListener);
                    break;
                case MSG_LOAD_FAILED:
                    Log.e("huang","省市区解析数据失败");
                    break;
            }
        }

    };

    public Thread mmthread;

    /**
     * Runs on the worker thread. pro.json is read as a list of provinces, while city.json and
     * area.json are read as maps from a parent's value to its children. Cities are therefore found
     * by the province value, and areas by the city value.
     */
    protected void initJsonData() {//解析数据

        String JsonData = new GetJsonDataUtil().getJson(context,"pro.json");//获取assets目录下的json文件数据

        ArrayList<ProvinceDataBean> provinceBean = (ArrayList<ProvinceDataBean>) JSONArray.parseArray(JsonData,ProvinceDataBean.class);//用fastjson转成实体

        JsonData = new GetJsonDataUtil().getJson(context,"city.json");//获取assets目录下的json文件数据
        Map<String,ArrayList<ProvinceDataBean>> cityBean = JSON.parseObject(JsonData,new TypeReference<Map<String,ArrayList<ProvinceDataBean>>>(){});
        JsonData = new GetJsonDataUtil().getJson(context,"area.json");//获取assets目录下的json文件数据
        Map<String,ArrayList<ProvinceDataBean>> areaBean = JSON.parseObject(JsonData,new TypeReference<Map<String,ArrayList<ProvinceDataBean>>>(){});

        //省
        data1 = new ArrayList<>();
        data1value = new ArrayList<>();
        // Example: if pro.json yields two provinces, data1 and data1value each get two entries in
        // the same order, and index 0 of both refers to the first province.
        for (int i = 0;i<provinceBean.size();i++){
            data1.add(provinceBean.get(i).getText());
            data1value.add(provinceBean.get(i).getValue());
        }
        //市
        for (int i = 0;i<provinceBean.size();i++) {


            ProvinceDataBean provinceDataBean = provinceBean.get(i);
//该省的城市列表（第二级）
            ArrayList<String> CityList = new ArrayList<>();
            ArrayList<String> CityValueList = new ArrayList<>();
//该省的所有地区列表（第三极）
            ArrayList<ArrayList<String>> Province_AreaList = new ArrayList<>();
            ArrayList<ArrayList<String>> Province_AreaListValue = new ArrayList<>();


            // Every province value must be a key in the city map; the city list for the province
            // is looked up again on each pass.
            for (int c = 0; c < cityBean.get(provinceDataBean.getValue()).size(); c++) {//遍历该省份的所有城市
                ProvinceDataBean cityDataBean = cityBean.get(provinceDataBean.getValue()).get(c);
                String CityName = cityBean.get(provinceDataBean.getValue()).get(c).getText();
                CityList.add(CityName);//添加城市
                CityValueList.add(cityBean.get(provinceDataBean.getValue()).get(c).getValue());
//该城市的所有地区列表
                ArrayList<String> City_AreaList = new ArrayList<>();
                ArrayList<String> City_AreaListValue = new ArrayList<>();

                // A city without areas, whether it is absent from the area map or mapped to an
                // empty list, gets a single empty-string entry in both lists. The third column
                // then still has one row, and its index 0 maps to an empty value.
                if (areaBean.get(cityDataBean.getValue())==null){
                    City_AreaList.add("");
                    City_AreaListValue.add("");
                }else{
                    if(areaBean.get(cityDataBean.getValue()).size() ==0){
                        City_AreaList.add("");
                        City_AreaListValue.add("");
                    }else{
                        for (int d = 0; d < areaBean.get(cityDataBean.getValue()).size(); d++) {//该城市对应地区所有数据
                            String AreaName = areaBean.get(cityDataBean.getValue()).get(d).getText();

                            City_AreaList.add(AreaName);//添加该城市所有地区数据
                            City_AreaListValue.add(areaBean.get(cityDataBean.getValue()).get(d).getValue());

                        }
                    }

                }

                Province_AreaList.add(City_AreaList);//添加该省所有地区数据
                Province_AreaListValue.add(City_AreaListValue);

            }
            // Appending once per province keeps index i of data2, data2value, data3 and data3value
            // aligned with index i of data1 and data1value.
            data2value.add(CityValueList);
            data2.add(CityList);
            data3.add(Province_AreaList);
            data3value.add(Province_AreaListValue);
        }
        // Posted only after every province has been appended, so startThree builds the picker from
        // the filled lists.
        mHandler.sendEmptyMessage(MSG_LOAD_SUCCESS);
    }





    /**
     * onPicked receives column indexes, not names or values; onCancel is called when the dialog is
     * dismissed without a selection.
     */
    public interface PickerListener{
        void onPicked(int option1,int option2,int options3);
        void onCancel();
    }
}
