/*
 * Hosts the app's main screen: a five-page ViewPager driven by a bottom bar, with a slide-up
 * publish overlay above it. onCreate registers with EventBus, runs the update check, binds views,
 * builds the parallel icon and label lists, then builds the pages, and that order matters because
 * setSelect needs both the lists and the pager. Taps, page swipes and integer EventBus events all
 * end in setSelect, which recolors the bar and moves the pager. Push intents go to a detail screen
 * or to login, and opening the publish overlay also fetches user details whose reply updates the
 * stored user and posts event 836 back to onEvent.
 */
package com.welleno.weicharity.ui.home.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jzvd.JZVideoPlayer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welleno.weicharity.R;
import com.welleno.weicharity.application.MyApplication;
import com.welleno.weicharity.base.BaseActivity;
import com.welleno.weicharity.bean.UserInfo;
import com.welleno.weicharity.constant.Constants;
import com.welleno.weicharity.network.NetworkUtilsHYY;
import com.welleno.weicharity.ui.appreciation.fragment.AppreciationFragment;
import com.welleno.weicharity.ui.home.adapter.PagerAdapter;
import com.welleno.weicharity.ui.home.fragment.MainFragment;
import com.welleno.weicharity.ui.issue.fragment.IssueFragment;
import com.welleno.weicharity.ui.mine.activity.MyHasChangedDetailActivity;
import com.welleno.weicharity.ui.mine.fragment.MineFragment;
import com.welleno.weicharity.ui.trends.activity.MessageDetailsActivity;
import com.welleno.weicharity.ui.trends.fragment.TrendsFragment;
import com.welleno.weicharity.utils.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity {

    /**
     * Holds the five pages in ViewPager order; the adapter is built from this list.
     */
    private List<Fragment> mFragment;
    /**
     * The typed page fields let onEvent call refresh and navigation methods on the pages directly.
     */
    private MainFragment mTab01;
    private TrendsFragment mTab02;
    private MineFragment mTab03;
    private AppreciationFragment mTab04;

    private ViewPager mViewPager;
    private FragmentPagerAdapter mAdapter;
    //底部栏
    private static final int RequestCode = 102;
    private static final int ResponseCode = 102;
    private ImageView iv_middle, getIv_bottom01, getIv_bottom02, getIv_bottom03, getIv_bottom04, getIv_bottom05;
    private TextView getTv_bottom01, getTv_bottom02, getTv_bottom03, getTv_bottom04, getTv_bottom05;
    /**
     * Parallel to textList and to both drawable arrays: index i of each refers to the same bottom
     * slot, and this order must match the pager's page order because setSelect uses one index for
     * both.
     */
    private List<ImageView> bomIvList;
    private List<TextView> textList;
    /**
     * Slot 2 uses the same middle icon in both arrays, so resetting or selecting that slot leaves
     * its image unchanged.
     */
    private int[] bom_pic_default = {R.drawable.bottom_home_unpressed, R.drawable.bottom_trends_unpressed, R.drawable.bottom_middle_icon, R.drawable.bottom_dx_unpressed, R.drawable.bottom_mine_unpressed};
    private int[] bom_pic_pressed = {R.drawable.bottom_home_pressed, R.drawable.bottom_trends_pressed, R.drawable.bottom_middle_icon, R.drawable.bottom_dx_pressed, R.drawable.bottom_mine_pressed};

    private IssueFragment issueFragment;
    /**
     * True only between showIssueFragment and hideIssueFragment; onBackPressed reads it to decide
     * whether back closes the overlay.
     */
    private boolean isIssueFragmentShow = false;

    //判断是否是push
    private int type;   //push类型
    /**
     * Both default to -1 when the intent lacks the extra.
     */
    private int id;     //push目标ID

    /**
     * Set by the first back press and cleared by a delayed runnable 2000 ms later; a second press
     * while it is still true lets the activity finish.
     */
    private boolean isFirstTime;  //两次点击退出判断

    /**
     * Passed as the request tag to the user-details call and matched as msg.what in handler.
     */
    private static final int GET_USER_DETAILS = 101;

    @Override
    protected void findViewByIDS() {
        // Publishes getVmWidth and getVmHeight into static Constants fields so other classes can
        // read them.
        Constants.VmWidth = getVmWidth();
        Constants.VmHeight = getVmHeight();
        iv_middle = findViewsById(R.id.actionBar_iv_middle);
        getIv_bottom01 = (ImageView) findViewById(R.id.actionBar_iv_bottom1);
        getIv_bottom02 = (ImageView) findViewById(R.id.actionBar_iv_bottom2);
        getIv_bottom03 = (ImageView) findViewById(R.id.actionBar_iv_bottom3);
        getIv_bottom04 = (ImageView) findViewById(R.id.actionBar_iv_bottom4);
        getIv_bottom05 = (ImageView) findViewById(R.id.actionBar_iv_bottom5);
        getTv_bottom01 = (TextView) findViewById(R.id.actionBar_tv_bottom1);
        getTv_bottom02 = (TextView) findViewById(R.id.actionBar_tv_bottom2);
        getTv_bottom03 = (TextView) findViewById(R.id.actionBar_tv_bottom3);
        getTv_bottom04 = (TextView) findViewById(R.id.actionBar_tv_bottom4);
        getTv_bottom05 = (TextView) findViewById(R.id.actionBar_tv_bottom5);
        mViewPager = (ViewPager) findViewById(R.id.main_vp);
    }

    @Override
    protected void getIntent(Intent intent) {
        // isPush defaults to false, so an intent without that extra only records type and id and
        // starts nothing.
        Boolean isPush = intent.getBooleanExtra("isPush", false);
        type = intent.getIntExtra("type", -1);
        id = intent.getIntExtra("id", -1);
        if (isPush) {
            //跳转详情页
            Intent intent1 = null;
            // Without a stored login name the user goes to login whatever the push type, and the
            // target id is not passed along.
            if (MyApplication.getInstance().readLoginName() == null) {
                intent1 = new Intent(this, LoginActivity.class);
                startActivity(intent1);
            } else {
                // Type 0 opens message details with the id as an int extra; type 1 opens the
                // changed-item detail with the id as a string, e.g. id 42 becomes "42". Any other
                // type, including -1, leaves intent1 null so nothing starts.
                switch (type) {
                    case 0:
                        intent1 = new Intent(this, MessageDetailsActivity.class);
                        intent1.putExtra("id", id);
                        break;
                    case 1:
                        intent1 = new Intent(this, MyHasChangedDetailActivity.class);
                        intent1.putExtra("productId", id+"");
                        break;
                }
                if (intent1 != null) {
                    startActivity(intent1);
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        getIntent(intent);
        // After routing, the stored intent gets type -1, which matches neither switch case, so
        // later reads of getIntent() no longer carry the push type.
        intent.putExtra("type", -1);
        setIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // EventBus throws if the same subscriber registers twice, so the check keeps a second
        // register call from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        getVersiondata();
        // findViewByIDS must run before initBottomImageView, which copies the found views into
        // lists; reversed, the lists would hold nulls and setSelect would throw.
        findViewByIDS();
        initBottomImageView();
        initFragment();
    }

    private void initFragment() {
        mTab01 = new MainFragment();
        mTab02 = new TrendsFragment();
        mTab03 = new MineFragment();
        mTab04 = new AppreciationFragment();
        MineFragment mTab05 = new MineFragment();
        mFragment = new ArrayList<>();
        // Fields are numbered like the pages: page 2 (behind the middle publish button) holds
        // mTab03, a MineFragment, and page 3 holds mTab04, the AppreciationFragment that
        // setSelect(3) shows.
        mFragment.add(mTab01);
        mFragment.add(mTab02);
        mFragment.add(mTab03);
        mFragment.add(mTab04);
        mFragment.add(mTab05);

        // The page count and order come straight from mFragment.
        mAdapter = new PagerAdapter(getSupportFragmentManager(), mFragment);
        mViewPager.setAdapter(mAdapter);
        //设置缓存数量
        mViewPager.setOffscreenPageLimit(5);
        //改变ViewPager选中时，底部Tab选中状态
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // With an offscreen limit of 5 and five pages, every page stays in memory, so the
                // fragment fields used by onEvent keep their state across swipes. setSelect's
                // setCurrentItem here targets the page that is already current.
                setSelect(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        //初始化默认显示的图片
        setSelect(0);
    }

    // 重置按钮图片
    private void resetImg() {
        // Puts back the default icon and gray label on every slot; bom_pic_default must have at
        // least as many entries as bomIvList.
        for (int i = 0; i < bomIvList.size(); i++) {
            bomIvList.get(i).setImageResource(bom_pic_default[i]);
            textList.get(i).setTextColor(getResources().getColor(R.color.colorGray));
        }
    }

    //初始化底部按钮图片
    private void initBottomImageView() {
        // The add order fixes slot indices 0 to 4, matching the pager pages and the drawable
        // arrays.
        bomIvList = new ArrayList<>();
        bomIvList.add(getIv_bottom01);
        bomIvList.add(getIv_bottom02);
        bomIvList.add(getIv_bottom03);
        bomIvList.add(getIv_bottom04);
        bomIvList.add(getIv_bottom05);
        textList = new ArrayList<>();
        textList.add(getTv_bottom01);
        textList.add(getTv_bottom02);
        textList.add(getTv_bottom03);
        textList.add(getTv_bottom04);
        textList.add(getTv_bottom05);
    }

    /**
     * 设置点击的Tab
     */
    private void setSelect(int i) {
        //把图片按钮设置为暗色
        resetImg();
        //把当前选择的按钮设为选中状态
        bomIvList.get(i).setImageResource(bom_pic_pressed[i]);
        // i must be 0 to 4, since it indexes both lists, the pressed drawables and the pager.
        // Example: setSelect(3) grays all five slots, then gives slot 3 its pressed icon and
        // orange label and shows page 3.
        textList.get(i).setTextColor(getResources().getColor(R.color.bottom_btn_orange));
        mViewPager.setCurrentItem(i);
    }

    /**
     * 底部栏点击事件
     */
    public void bottomClick(View view) {
        // loginuser is re-read on every tap so the gate reflects the current login state. Only the
        // home and mine tabs open without login; the middle slot is reached through
        // actionBar_iv_middle rather than a bottom_tab id.
        loginuser = MyApplication.getInstance().readLoginUser();
        switch (view.getId()) {
            case R.id.bottom_tab_1: // 首页
                setSelect(0);
                break;
            case R.id.bottom_tab_2: // 消息圈
                if (loginuser != null) {
                    setSelect(1);
                } else {
                    startActivity(LoginActivity.class);
                }
                break;
            case R.id.bottom_tab_4: // 互动诉说
                if (loginuser != null) {
                    setSelect(3);
                } else {
                    startActivity(LoginActivity.class);
                }
                break;
            case R.id.bottom_tab_5: // 我的
                setSelect(4);
                break;
            case R.id.actionBar_iv_middle: // 发布
                if (loginuser != null) {//先进行一次登录判断
                    showIssueFragment();
                } else {
                    startActivity(LoginActivity.class);
                }
                break;
            default:
                break;
        }
    }

    //显示【悬挂弹出框】
    private void showIssueFragment() {
        // The user-details request runs alongside the overlay and its reply arrives in handler as
        // GET_USER_DETAILS. Each call puts a new IssueFragment in place of whatever occupies the
        // window's content root, with a slide-up enter animation and no exit animation;
        // commitAllowingStateLoss lets the commit go through even after state has been saved.
        NetworkUtilsHYY.MyInfoDetail(this, GET_USER_DETAILS, handler);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.fragment_slide_up, 0);
        issueFragment = new IssueFragment();
        ft.replace(android.R.id.content, issueFragment);
        ft.commitAllowingStateLoss();
        //更改开关状态
        isIssueFragmentShow = true;
        //更改状态栏颜色
        StatusBarUtil.setStatusBarColor(this, R.color.emptyview_background);
    }

    //隐藏【悬挂弹出框】
    private void hideIssueFragment() {
        // Hides rather than removes the overlay, so it stays attached until the next
        // showIssueFragment replaces it with a new instance. Needs issueFragment non-null, which
        // onBackPressed checks first.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(0, R.anim.fragment_slide_down);
        ft.hide(issueFragment);
        ft.commitAllowingStateLoss();
        //更改开关状态
        isIssueFragmentShow = false;
        //更改状态栏颜色
        StatusBarUtil.setStatusBarColor(this, R.color.colorWhite);
    }

    /**
     * Back is handled in priority order: close the publish overlay, then let the video player
     * consume it when JZVideoPlayer.backPress returns true, then the double-press exit. Example: a
     * press at 0 s shows the toast, one at 1.5 s exits, while one at 2.5 s only shows the toast
     * again.
     */
    @Override
    public void onBackPressed() {
        if (issueFragment != null && isIssueFragmentShow) {
            hideIssueFragment();
        } else if (!JZVideoPlayer.backPress()) {
            if (!isFirstTime) {
                isFirstTime = true;
                Toast.makeText(this, "再按一次退出微微互助", Toast.LENGTH_SHORT).show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isFirstTime = false;
                    }
                }, 2000);
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Unregisters so EventBus drops its reference to this destroyed activity; the isRegistered
     * check mirrors the one in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Delivered on the main thread, so the page and view calls below run on the UI thread. Event
     * 836 resets the appreciation page to page number 1 and reloads it, refreshes trends, and
     * updates the MineFragment held in mTab03; codes not listed are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Integer s) {
        Log.e("huang", "s*******" + s);
        switch (s) {
            case 563: //跳到首页
                setSelect(0);
                break;

            case 582:
            case 1878: //刷新动态消息
                mTab02.refreshTrendsFragmentData();
                break;
            case 836: //刷新用户信息
                mTab04.setPageNo(1);
                mTab04.getDataAll();
                mTab02.refreshTrendsFragmentData();
                mTab03.isChange(false);
                mTab03.ChangeUI();
                break;
            case 900: // 跳转到消息圈
                setSelect(1);
                mTab02.setCurrent();
                break;
            case 901:
            case 902: // 跳转到第四个Tab
                setSelect(3);
                break;
            case 1586: //视频播放
                // Acts only when the activity manager's current activity's toString contains
                // "MainActivity", so plays reported while another screen is on top are ignored.
                if (MyApplication.getInstance().getActivityManager().currentActivity().toString().contains("MainActivity")) {
                    mTab01.addVideoCount();
                    mTab01.stopAutoScroll();
                    Log.i("video_play", "MainActivity");
                }
                break;
        }
    }


    //检查更新
    private void getVersiondata() {
        // The dialog appears only when the installed version differs from Constants.VersionCode
        // and that code is non-empty; confirming opens Constants.androidAddress with ACTION_VIEW,
        // cancelling just dismisses.
        String appVersion = MyApplication.getInstance().getVesion();
        if (!appVersion.equals(Constants.VersionCode)) {
            if (!TextUtils.isEmpty(Constants.VersionCode)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setMessage("是否升级？");
                builder.setTitle("提示");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent();
                        intent.setAction(android.content.Intent.ACTION_VIEW);
                        Uri content_url = Uri.parse(Constants.androidAddress);
                        intent.setData(content_url);
                        startActivity(intent);
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });

                builder.create().show();
            }
        }
    }

    /**
     * Built without a Looper argument while the activity is constructed on the main thread, so
     * messages are handled there. Each message is expected to carry a "result" JSON string in its
     * data bundle. On success only isAuthen is copied from the server's user onto the stored login
     * user, which is saved, then 836 is posted so onEvent refreshes the pages.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String result = msg.getData().getString("result");
            JSONObject jsonObject = JSON.parseObject(result);
            switch (msg.what) {
                case GET_USER_DETAILS:
                    if(jsonObject.getBoolean("success")){
                        UserInfo userInfo_result = jsonObject.getObject("user", UserInfo.class);
                        UserInfo userInfo = MyApplication.getInstance().readLoginUser();
                        userInfo.setIsAuthen(userInfo_result.getIsAuthen());
                        MyApplication.getInstance().saveUserInfo(userInfo);
                        EventBus.getDefault().post(836);
                    }
                    break;
            }
        }
    };
}
