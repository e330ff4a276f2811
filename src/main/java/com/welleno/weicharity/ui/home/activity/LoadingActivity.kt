/*
 * Splash screen: onCreate sends the about_us request, then checks the coarse-location permission
 * and moves on to GuideActivity. The network reply arrives as a Message on handler. The handler
 * parses the result string with fastjson and, on success, copies android, phone and androidAddress
 * into Constants. Navigation does not wait for that reply. If the permission is already granted,
 * GuideActivity opens after 2000 ms. Otherwise the permission is requested, and the activity moves
 * on as soon as the user answers, whatever the answer.
 */
package com.welleno.weicharity.ui.home.activity

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat

import com.alibaba.fastjson.JSON
import com.welleno.weicharity.R
import com.welleno.weicharity.base.BaseActivity
import com.welleno.weicharity.constant.Constants
import com.welleno.weicharity.network.NetworkUtils
import com.welleno.weicharity.utils.StatusBarUtil

/**
 * 欢迎引导界面
 */
class LoadingActivity : BaseActivity() {
    /**
     * Tag passed to about_us and compared with msg.what in handler, so both sides use this one
     * value.
     */
    private var INFO = 0
    private val PERMISSIONS = arrayOf("android.permission.ACCESS_COARSE_LOCATION")
    private val REQUEST_CODE = 4677
    /**
     * Kept apart from handler so onDestroy can drop the pending delayed navigation on its own.
     */
    private val delayHandler = Handler()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_loading)
        setStatusBar()
        getData()
        checkPermission()
    }

    override fun onDestroy() {
        // Clearing every queued callback stops the delayed startActivity and finish from running
        // after the activity is gone, for example when the user backs out within the 2 seconds.
        delayHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun findViewByIDS() { }
    override fun getIntent(intent: Intent?) { }
    override fun findShare(isNeedFind: Boolean) {
        // Always hands false to the base implementation, whatever value the caller passed.
        super.findShare(false)
    }

    private fun getData() {
        NetworkUtils.about_us(mContext, INFO,handler)
    }

    internal var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            val res = msg.data.getString("result")
            val json = JSON.parseObject(res)
            if (msg.what == INFO) {
                val isTrue = json.getBoolean("success")
                // fastjson getBoolean yields a nullable Boolean, so a false or missing success key
                // both skip the copy and leave Constants as they were.
                if (isTrue == true) {
                    val android =json.getString("android")
                    val phone =json.getString("phone")
                    val androidAddress =json.getString("androidAddress")
                    Constants.VersionCode =android
                    Constants.ServicePhone =phone
                    Constants.androidAddress =androidAddress
                }
                else if (isTrue == false) {
                }
            }

        }}


    /**
     * 权限申请返回结果
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Both branches call goNextActivity(false), so a denied location permission still leads to
        // GuideActivity without delay.
        if (requestCode == REQUEST_CODE && hasAllPermissionsGranted(grantResults)) {
            goNextActivity(false)
        } else {
            goNextActivity(false)
        }
    }

    /**
     * 动态申请权限
     */
    private fun checkPermission() {
        // The 2-second delay applies only when no permission prompt is shown; after a prompt,
        // onRequestPermissionsResult navigates at once.
        if (!checkPermissionAllGranted(PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_CODE)
        } else {
            // 全部权限都已获取
            goNextActivity(true)
        }
    }

    /**
     * 设置沉浸式状态栏
     */
    override fun setStatusBar() {
        StatusBarUtil.StatusBarLightMode(this)
        StatusBarUtil.setStatusBarColor(this, R.color.loading_pic_bg_gray)
    }

    private fun goNextActivity(isNeedDelayed: Boolean) {
        if (isNeedDelayed) {
            delayHandler.postDelayed({
                startActivity(Intent(this@LoadingActivity,
                        GuideActivity::class.java))
                finish()
            }, 2000)
        } else if (!isNeedDelayed) {
            startActivity(Intent(this, GuideActivity::class.java))
            finish()
        }
    }

    private fun hasAllPermissionsGranted(grantResults: IntArray): Boolean {
        // An empty grantResults array skips the loop and counts as all granted.
        for (grantResult in grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false
            }
        }
        return true
    }

    private fun checkPermissionAllGranted(permissions: Array<String>): Boolean {
        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) !=
                    PackageManager.PERMISSION_GRANTED) {
                // 只要有一个权限没有被授予, 则直接返回 false
                return false
            }
        }
        return true
    }
}
