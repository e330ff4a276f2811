/*
 * Shows a sharing card for the ShareInfo passed in through the intent, draws its address as a QR
 * code, and lets the user share the card image to WeChat friends or moments or save it as a PNG.
 * Sharing and saving both capture the same on-screen card layout through getScreenShot. Saving
 * first passes a storage-permission check, and when permissions must be requested it continues in
 * onRequestPermissionsResult. The activity subscribes to EventBus in initView and unsubscribes in
 * onDestroy. An Int event of 1057 reports the share to the server through NetworkUtils, and the
 * reply comes back to handler under SHARESUCCESS.
 */
package com.welleno.weicharity.ui.home.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.provider.MediaStore
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.wechat.friends.Wechat
import cn.sharesdk.wechat.moments.WechatMoments
import com.alibaba.fastjson.JSON
import com.bumptech.glide.Glide
import com.welleno.weicharity.R
import com.welleno.weicharity.base.BaseActivity
import com.welleno.weicharity.bean.ShareInfo
import com.welleno.weicharity.network.NetworkUtils
import com.welleno.weicharity.utils.ZxingUtils
import de.hdodenhof.circleimageview.CircleImageView
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.toast

class QRCodeActivity : BaseActivity() {
    /**
     * Replaced in getIntent. initView branches on its type, so it must be filled before initView
     * runs, or the default ShareInfo is shown.
     */
    private var dataShare: ShareInfo = ShareInfo() //数据东西
    private val SHARE_SUCESS = 288
    private val SHARE_ERROR = 273
    private val SHARE_CANCLE = 290
    /**
     * Passed to NetworkUtils.share_success as the reply code and matched again in handler, so one
     * constant links the request to its reply.
     */
    private val SHARESUCCESS = 530

    private val PERMISSIONS = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
    /**
     * Ties the permission request in checkPermission to the check in onRequestPermissionsResult.
     */
    private val REQUEST_CODE = 4677

    override fun findViewByIDS() {
        findViewById<TextView>(R.id.top_tv_title).text = "二维码"
    }

    override fun getIntent(intent: Intent?) {
        // Throws if the intent is null, or if the extra is missing or not a ShareInfo, because the
        // cast target is non-null.
        dataShare = intent!!.getSerializableExtra("dataShare") as ShareInfo
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qrcode)
        initView()
        initClickEvent()
    }

    private fun initView() {
        // EventBus throws if the same subscriber registers twice, so the guard keeps a repeated
        // initView safe.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        ShareSDK.initSDK(mContext)
        // Types 0 and 1 fill the same views. Type 2 hides the round avatar and uses picUrl as the
        // large image. Type 3 shows the goods name, uses storeName as the title and hides the
        // divider. Any other type leaves these views as the layout defines them, but the QR code
        // is still drawn.
        when (dataShare.type) {
            0 -> {
                findViewById<TextView>(R.id.qrcode_tv_title).text = dataShare.name
                Glide.with(mContext).load(dataShare.picUrl).into(findViewById<CircleImageView>(R.id.qrcode_iv_head))
                Glide.with(mContext).load(dataShare.adPicUrl).fitCenter().into(findViewById<ImageView>(R.id.qrcode_iv_pic))
            }
            1 -> {
                findViewById<TextView>(R.id.qrcode_tv_title).text = dataShare.name
                Glide.with(mContext).load(dataShare.picUrl).into(findViewById<CircleImageView>(R.id.qrcode_iv_head))
                Glide.with(mContext).load(dataShare.adPicUrl).fitCenter().into(findViewById<ImageView>(R.id.qrcode_iv_pic))
            }
            2 -> {
                findViewById<TextView>(R.id.qrcode_tv_title).text = dataShare.name
                findViewById<CircleImageView>(R.id.qrcode_iv_head).visibility = View.GONE
                Glide.with(mContext).load(dataShare.picUrl).fitCenter().into(findViewById<ImageView>(R.id.qrcode_iv_pic))
            }
            3 -> {
                findViewById<TextView>(R.id.qrcode_tv_goods_name).text = dataShare.name
                findViewById<TextView>(R.id.qrcode_tv_title).text = dataShare.storeName
                Glide.with(mContext).load(dataShare.picUrl).into(findViewById<CircleImageView>(R.id.qrcode_iv_head))
                Glide.with(mContext).load(dataShare.adPicUrl).fitCenter().into(findViewById<ImageView>(R.id.qrcode_iv_pic))
                findViewById<View>(R.id.qrcode_divide_line).visibility = View.GONE
                findViewById<TextView>(R.id.qrcode_tv_goods_name).visibility = View.VISIBLE
            }
        }

        // The QR code encodes dataShare.address at 500 by 500 pixels. A null result leaves the
        // image view empty.
        val bitmap: Bitmap? = ZxingUtils.Create2DCode(dataShare.address, 500, 500)
        findViewById<ImageView>(R.id.qrcode_iv_qrcode).setImageBitmap(bitmap)
    }

    private fun initClickEvent() {
        findViewById<RelativeLayout>(R.id.qrcode_rl_shareToWechat).setOnClickListener { shareToWechat("Friends") }
        findViewById<RelativeLayout>(R.id.qrcode_rl_shareToWechatMoments).setOnClickListener { shareToWechat("Moments") }
        findViewById<RelativeLayout>(R.id.qrcode_rl_saveQrCode).setOnClickListener { checkPermission() }
    }

    private fun saveQrCodeToLocal() {

        try {
            val layout = findViewById<LinearLayout>(R.id.qrcode_ll_qrcode)
            val bitmap = getScreenShot(layout)
            // mkdir creates only this last folder, and the parent storage directory must already
            // exist.
            val fileDir: String = Environment.getExternalStorageDirectory().toString() + "/微微互助/"
            val dirFile = File(fileDir)
            if (!dirFile.exists())
                dirFile.mkdir()
            // The name is the quoted literal followed by _yyyyMMdd_HHmmss and .png. Two saves in
            // the same second get the same name, and FileOutputStream overwrites the earlier file.
            val fileName = createImageName()
            val file = File(fileDir, fileName)

            // use closes the stream even if compress throws.
            FileOutputStream(file).use { fout ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fout)
            }

            // Adds a copy of the saved file to the media store. The broadcast then asks the media
            // scanner to index the file itself.
            MediaStore.Images.Media.insertImage(contentResolver, file.absolutePath, fileName, null)
            sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)))
            toast("已保存至本地")
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            toast("保存失败")
        }
    }

    // Crops the window's drawing cache to the given view's on-screen bounds
    private fun getScreenShot(view: View): Bitmap {
        // For example, a view at screen position (40, 300) of size 600x800 gives
        // createBitmap(cache, 40, 300, 600, 800). When the drawing cache is null, no cropping
        // happens and the null is returned.
        val screenView = window.decorView
        screenView.isDrawingCacheEnabled = true
        screenView.buildDrawingCache()
        var bitmap = screenView.getDrawingCache()
        if (bitmap != null) {
            val outWidth = view.width
            val outHeight = view.height
            val viewLocationArray = IntArray(2)
            view.getLocationOnScreen(viewLocationArray)
            bitmap = Bitmap.createBitmap(bitmap, viewLocationArray[0], viewLocationArray[1],
                    outWidth, outHeight)
        }
        return bitmap
    }

    /**
     * The timestamp comes from the current time, so each second gives a distinct name.
     */
    private fun createImageName(): String {
        val date = Date(System.currentTimeMillis())
        val dateFormat = SimpleDateFormat("'分享二维码'_yyyyMMdd_HHmmss")
        return dateFormat.format(date) + ".png"
    }

    /**
     * When every permission is already granted, the file is saved at once. Otherwise the save
     * waits for the user's answer in onRequestPermissionsResult.
     */
    private fun checkPermission() {
        if (!checkPermissionAllGranted(PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_CODE)
        } else {
            saveQrCodeToLocal()
        }
    }

    /**
     * Stops at the first permission that is not granted.
     */
    private fun checkPermissionAllGranted(permissions: Array<String>): Boolean {
        // 是否任一权限被拒绝
        permissions.forEach {
            if (ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    /**
     * Looks only at the result codes. An empty array returns true.
     */
    private fun hasAllPermissionsGranted(grantResults: IntArray): Boolean {
        for (grantResult in grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false
            }
        }
        return true
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // A mismatched request code also shows the "not enough permission" toast, not just a
        // denial.
        if (requestCode == REQUEST_CODE && hasAllPermissionsGranted(grantResults)) {
            saveQrCodeToLocal()
        } else {
            toast("权限不够")
        }
    }

    /**
     * Friends and moments share identical params, including the image share type taken from
     * WechatMoments. A type string other than the two matched ones still captures the bitmap but
     * shares nothing.
     */
    private fun shareToWechat(type: String) {
        if (!isWeChatAvailable()) {
            toast("该手机尚未安装微信，请先安装微信")
        } else {
            val sp = Platform.ShareParams()
            sp.title = "分享二维码"
            val layout = findViewById<LinearLayout>(R.id.qrcode_ll_qrcode)
            val bitmap = getScreenShot(layout)
            sp.imageData = bitmap
            sp.shareType = WechatMoments.SHARE_IMAGE


            when (type) {
                "Moments" -> {
                    /*朋友圈分享*/
                    val moments = ShareSDK.getPlatform(WechatMoments.NAME)
                    moments.share(sp)
                }
                "Friends" -> {
                    /*好友分享*/
                    val wechat = ShareSDK.getPlatform(Wechat.NAME)
                    wechat.share(sp)
                }
            }
        }
    }

    /**
     * Lists every installed package and returns true on the first exact package-name match. A null
     * list counts as not installed.
     */
    private fun isWeChatAvailable(): Boolean {
        val packageManager = mContext.packageManager// 获取packagemanager
        val pinfo = packageManager.getInstalledPackages(0)// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (i in 0 until pinfo.size) {
                val pn = pinfo[i].packageName
                if (pn == "com.tencent.mm") {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Handles the reply posted by NetworkUtils.share_success. The result string is parsed as JSON,
     * and a missing success field throws at the non-null assertion. Returning false lets the
     * Handler's own handleMessage run after this callback.
     */
    internal var handler: Handler = Handler(Handler.Callback { msg ->
        if (msg.what == SHARESUCCESS) {
            val result = msg.data.getString("result")
            val b = JSON.parseObject(result).getBoolean("success")!!
            if (b) {
                Log.i("share", "分享成功，回传后台成功")
                toast("分享成功")
            } else {
                Log.i("share", "分享成功，回传后台失败")
            }
        }
        false
    })


    private fun postDataShareSuccess() {
        // Reports the share type and referId, and tells NetworkUtils to reply to handler with the
        // SHARESUCCESS code.
        NetworkUtils.share_success(mContext, dataShare.type, dataShare.referId, SHARESUCCESS, handler)
    }

    /**
     * Runs on the main thread. Only the value 1057 triggers the report, and a null or any other
     * Int is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(s: Int?) {
        if (s != null) {
            when (s) {
                1057 -> {
                    postDataShareSuccess()
                }
            }
        }
    }

    /**
     * Mirrors the guarded registration in initView, so the activity stops receiving events once
     * destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }
}
