/*
 * Shows a form for posting a text update, either a progress update with pictures or one recorded
 * video, or a fund disclosure with pictures, for the activity whose id arrives in the launching
 * intent. The flow runs as follows: the add button asks for permissions and opens the picture
 * picker or the camera. onActivityResult fills data_pic or videoPath and sets isVideo. Submitting
 * compresses and uploads the media, joins the returned save names into stringBuffer, and sends
 * everything through NetworkUtils. The reply comes back through handler, which finishes the screen
 * on success or re-enables the submit button on failure.
 */
package com.welleno.weicharity.ui.trends.assistant.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.provider.MediaStore
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import cn.jzvd.JZVideoPlayer

import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.bumptech.glide.Glide
import com.cosage.zzh.kotlin.log
import com.flyco.roundview.RoundTextView
import com.welleno.weicharity.R
import com.welleno.weicharity.base.BaseActivity
import com.welleno.weicharity.bean.PicInfo
import com.welleno.weicharity.constant.Constants
import com.welleno.weicharity.network.NetworkUtils
import com.welleno.weicharity.network.base.ZsOkHttpCallBack
import com.welleno.weicharity.network.base.ZsOkHttpUtils
import com.welleno.weicharity.ui.mine.adapter.PicSelectorAdapter
import com.welleno.weicharity.utils.MatisseImageSelectorUtils
import com.welleno.weicharity.utils.MyJZVideoPlayerStandard
import com.welleno.weicharity.views.ActionSheet

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date

import okhttp3.Call

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.toast

/**
 * @packname com.welleno.weicharity.ui.trends.assistant.activity
 * @Description: 更新进度
 */
class UpdateProgressActivity : BaseActivity() {

    /**
     * Which action sheet entry was tapped, kept so that toVideoOrPic can act on it after the
     * permission request returns.
     */
    private var actionSheetOnClickPosition: Int = 0
    /**
     * 0 means pictures in data_pic are submitted and 1 means the recorded video in videoPath is;
     * onActivityResult sets it and submitData and postData read it.
     */
    var isVideo: Int = 0    //标识，图片、视频

    /**
     * Sets the title and tip text, and shows the matching tip block, for the two page types; a
     * pageType of -1 or any other value matches no branch and leaves the defaults.
     */
    override fun findViewByIDS() {
        when (pageType) {
            PROGRESS -> {
                findViewById<TextView>(R.id.top_tv_title).text = "更新进度"
                // A type of 0 labels the tip as project progress, while 1 and 2 share the activity
                // progress label; any other value leaves the tip text unchanged.
                when (type) {
                    0 -> findViewById<TextView>(R.id.update_progress_tv_tip).text = "项目进度"
                    1, 2 -> findViewById<TextView>(R.id.update_progress_tv_tip).text = "活动进度"
                }
                findViewById<RelativeLayout>(R.id.update_progress_rl_tip_progress).visibility = View.VISIBLE
            }
            PRICE -> {
                findViewById<TextView>(R.id.top_tv_title).text = "更新资金公示"
                findViewById<TextView>(R.id.update_progress_tv_tip).text = "资金公示"
                findViewById<RelativeLayout>(R.id.update_progress_rl_tip_price).visibility = View.VISIBLE
            }
        }
    }

    private var pageType = -1           //页面类型，进度、资金公示
    private var type = -1
    private var activityId = -1
    /**
     * Reads the three extras; each defaults to -1 when absent, so a missing pageType makes every
     * pageType switch in this class do nothing.
     */
    override fun getIntent(intent: Intent?) {
        pageType = intent!!.getIntExtra("pageType", -1)
        type = intent!!.getIntExtra("type", -1)
        activityId = intent!!.getIntExtra("activityId", -1)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_progress)
        initView()
        initPicRecycleView()
    }

    private fun initView() {
        findViewById<RoundTextView>(R.id.update_progress_tv_submit).setOnClickListener {
            submitData()
        }

//        图片选择按钮
        val params = findViewById<RelativeLayout>(R.id.update_progress_rl_choose_type).layoutParams as LinearLayout.LayoutParams
        // Makes the add button square at a quarter of the width after 90 px are removed; for
        // example, VmWidth 1080 gives (1080 - 90) / 4 = 247 px per side.
        params.width = (Constants.VmWidth - 90) / 4
        params.height = (Constants.VmWidth - 90) / 4
        findViewById<RelativeLayout>(R.id.update_progress_rl_choose_type).layoutParams = params
        // Progress pages offer a choice between pictures and video through the action sheet, while
        // fund pages go straight to the permission check and then the picture picker.
        findViewById<RelativeLayout>(R.id.update_progress_rl_choose_type).setOnClickListener {
            when (pageType) {
                PROGRESS -> showActionSheet()
                PRICE -> checkPermission()
            }
        }

//        视频播放删除
        findViewById<ImageView>(R.id.update_progress_iv_delete).setOnClickListener {
            // Clearing videoPath matters because upLoadVideo posts without uploading when the path
            // is empty.
            videoPath = ""
            JZVideoPlayer.releaseAllVideos()
            findViewById<RelativeLayout>(R.id.update_progress_rl_player).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.update_progress_rl_choose_type).visibility = View.VISIBLE
        }
    }

    private var picAdapter: PicSelectorAdapter? = null
    var data_pic: ArrayList<String> = ArrayList()
    var stringBuffer: StringBuffer = StringBuffer()

    private fun initPicRecycleView() {
        // The adapter is built with 8, the same count passed to the picker in toPicSelector, and
        // four columns per row.
        picAdapter = PicSelectorAdapter(this, 8, false, "选择上传")
        findViewById<RecyclerView>(R.id.update_progress_recyclerView).layoutManager = GridLayoutManager(this, 4)
        findViewById<RecyclerView>(R.id.update_progress_recyclerView).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.update_progress_recyclerView).itemAnimator = DefaultItemAnimator()
        findViewById<RecyclerView>(R.id.update_progress_recyclerView).adapter = picAdapter
        picAdapter!!.setOnItemClickListen(object : PicSelectorAdapter.onItemClickListen {
            // Only the delete icon is handled; removing the last picture hides the grid and shows
            // the add button again.
            override fun onItemClick(view: View, positon: Int) {
                when (view.id) {
                    R.id.item_gv_iv_delete -> {
                        // data_pic is removed by the position the adapter reports, so the two
                        // lists must stay in the same order.
                        data_pic.removeAt(positon)
                        if (data_pic.size == 0) {
                            findViewById<RelativeLayout>(R.id.update_progress_rl_choose_type).visibility = View.VISIBLE
                            findViewById<RelativeLayout>(R.id.update_progress_rl_pic).visibility = View.GONE
                        }
                    }

                    else -> {
                    }
                }
            }
        })
    }

    /**
     * Empty means no video is selected; it is set from the camera result and cleared by the delete
     * icon.
     */
    var videoPath: String = ""
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        //        图片
        if (resultCode == Activity.RESULT_OK && requestCode == 1346) {        //从相册选取图片
            val images = MatisseImageSelectorUtils.obtainPathResult(data)
            // Passing the paths through a HashSet drops duplicates within this pick only and loses
            // their order; paths already in data_pic are not compared.
            val img_temp = HashSet<String>()
            img_temp.addAll(images)
            images.clear()
            images.addAll(img_temp)
            if (images != null && images.size > 0) {
                data_pic.addAll(images)
                // The whole accumulated data_pic is handed to the adapter, not just the new paths.
                picAdapter?.addList(data_pic)
            }
            if (data_pic.size != 0) {
                // Picking pictures switches the submission mode to images.
                isVideo = 0
                findViewById<RelativeLayout>(R.id.update_progress_rl_choose_type).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.update_progress_rl_pic).visibility = View.VISIBLE
            } else {
                findViewById<RelativeLayout>(R.id.update_progress_rl_choose_type).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.update_progress_rl_pic).visibility = View.GONE
            }
        }
        // 视频
        if (resultCode == Activity.RESULT_OK && requestCode == VIDEORECORD) {
            val uri = data?.data
            // 获取录制的视频地址
            var cursor = contentResolver.query(uri, null, null, null, null)
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    var filePath: String = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA))
                    log(this, "filePath=" + filePath)
                    videoPath = filePath
                    cursor.close()
                }
            }
            if (videoPath != "") {
                Log.e("vediopost", "视频获取成功：" + videoPath)
                // Switches the submission mode to video, loads the player with the path and shows
                // a placeholder thumbnail.
                isVideo = 1
                findViewById<MyJZVideoPlayerStandard>(R.id.update_progress_video_player).setUp(videoPath, 0)
                Glide.with(mContext).load(R.drawable.bg_pic_empty_video).into(findViewById<MyJZVideoPlayerStandard>(R.id.update_progress_video_player).thumbImageView)
                findViewById<RelativeLayout>(R.id.update_progress_rl_player).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.update_progress_rl_choose_type).visibility = View.GONE
            }

        }
    }

    /*
    *   actionSheet
    * */
    private fun showActionSheet() {
        val items = arrayOf("上传图片", "拍摄视频")
        val actionSheet = ActionSheet(mContext).builder().setCancelable(false).setCanceledOnTouchOutside(true)
        for (s in items) {
            // Each entry shares one listener, which tells the entries apart only by the which
            // index.
            actionSheet.addSheetItem(s, ActionSheet.SheetItemColor.Orange, actionSheetListener)
        }
        actionSheet.show()
    }


    private val actionSheetListener: ActionSheet.OnSheetItemClickListener = object : ActionSheet.OnSheetItemClickListener {
        // Both choices go through the same permission check; the stored position later decides
        // between camera and picker.
        override fun onClick(which: Int) {
            actionSheetOnClickPosition = which
            if (which == CHOOSE_PICTURE) {
                //            从相册选取图片
                checkPermission()
            } else if (which == CHOOSE_VIDEO) {
                //            拍摄视频
                checkPermission()
            }
        }
    }

    /**
     * Compared against the which value from the action sheet, so they must match the indices the
     * sheet reports for its first and second entries.
     */
    private val CHOOSE_PICTURE: Int = 1
    private val CHOOSE_VIDEO: Int = 2
    private fun toPicSelector() {
        MatisseImageSelectorUtils.start(this, 8)
    }

    /**
     * These page type values are also passed to NetworkUtils as message codes, and handler
     * switches on them in msg.what.
     */
    private var PROGRESS = 0
    private val PRICE = 1
    /**
     * Runs only when checkIsEmpty passes; the button is disabled here, and every failure path
     * below re-enables it.
     */
    private fun submitData() {
        if (!checkIsEmpty()) {
            findViewById<RoundTextView>(R.id.update_progress_tv_submit).isEnabled = false
            Log.i("测试-图片上传", "-----------------------上传开始-----------------------")
            showProgressDialog("提交中...")
            doAsync {
                when (isVideo) {
                    0 -> {
                        // Pictures are compressed first; the callback registered next receives the
                        // compressed paths and starts the upload with a fresh buffer.
                        MatisseImageSelectorUtils.obtainCompressPicListByLuban(mContext, data_pic)
                        MatisseImageSelectorUtils.setCallback(object : MatisseImageSelectorUtils.Callback {
                            override fun getCompressedPic(compressedPicList: ArrayList<String>, noName1: String) {
                                val compressPicList = compressedPicList
                                Log.i("yasuo", "aa压缩完成")
                                stringBuffer = StringBuffer()
                                upLoadPic(compressPicList, stringBuffer)
                            }
                        })
                    }
                    1 -> {
                        // The buffer is reset before each upload so that save names from an
                        // earlier failed attempt are not sent again.
                        stringBuffer = StringBuffer()
                        upLoadVideo(videoPath, stringBuffer)
                    }
                }
            }
        }
    }

    /**
     * Returns true when the trimmed text is empty or shorter than 10 characters, showing a toast
     * for whichever case applies.
     */
    private fun checkIsEmpty(): Boolean {
        var reault = false
        if (findViewById<EditText>(R.id.update_progress_et_content).text.trim().length == 0) {
            toast("请填写更新内容")
            reault = true
        } else if (findViewById<EditText>(R.id.update_progress_et_content).text.trim().length < 10) {
            toast("更新内容应不少于10个字")
            reault = true
        }
        return reault
    }

    /**
     * Uploads every file in one request and gathers the returned save names into stringBuffer
     * before calling postData; an empty list posts straight away with an empty buffer.
     */
    fun upLoadPic(picList: List<String>, stringBuffer: StringBuffer) {
        if (picList.isNotEmpty()) {
//            上传图片
            var fileList = LinkedHashMap<String, File>()
            for (i in 0 until picList.size) {
                fileList.put("file${i}", File(picList[i]))
            }
            Log.e("list---file", "${fileList.size}====${fileList.toString()}")
            ZsOkHttpUtils.upFileLoad(Constants.ServerUrl.uploadImage_more, fileList, object : ZsOkHttpCallBack() {
                override fun onSuccess(result: JSONObject) {
                    Log.e("list", "${result.toString()}")
                    var b = result.getBoolean("success")
                    when (b) {
                        true -> {
                            var picInfoList: List<PicInfo>? = JSONArray.parseArray(result.getString("list"), PicInfo::class.java)
                            if (picInfoList != null) {
                                // Joins the save names with commas and no trailing comma; for
                                // example, three names a, b and c become a,b,c.
                                for (i in 0 until picInfoList!!.size) {
                                    if (i != picInfoList!!.size - 1) {
                                        stringBuffer?.append(picInfoList[i].getSaveName() + ",")
                                    } else {
                                        stringBuffer?.append(picInfoList[i].getSaveName())
                                    }
                                }
                                postData()
                            } else {
                                dismissProgressDialog()
                                findViewById<RoundTextView>(R.id.update_progress_tv_submit).isEnabled = true
                            }
                        }
                        false -> {
                            toast("上传失败")
                            dismissProgressDialog()
                            findViewById<RoundTextView>(R.id.update_progress_tv_submit).isEnabled = true
                        }
                    }
                }

                override fun onError(call: Call, e: Exception, id: Int) {
                    Log.e("上传错误", e.toString() + "==id：" + id + "==" + call.request())
                    dismissProgressDialog()
                    toast("图片上传失败，请重试")
                    findViewById<RoundTextView>(R.id.update_progress_tv_submit).isEnabled = true
                }
            })
        } else {
            postData()
        }
    }

    /**
     * Uploads the single video under the key file and takes the saveName field as the whole media
     * string; an empty path posts with an empty buffer.
     */
    fun upLoadVideo(videoPath: String, stringBuffer: StringBuffer) {
        if (videoPath.length > 0) {
//            上传视频
            var fileList = LinkedHashMap<String, File>()
            fileList.put("file", File(videoPath))
            Log.e("list---file", "${fileList.size}====${fileList.toString()}")
            ZsOkHttpUtils.upFileLoad(Constants.ServerUrl.uploadImage, fileList, object : ZsOkHttpCallBack() {
                override fun onSuccess(result: JSONObject) {
                    Log.e("list", "${result.toString()}")
                    var b = result.getBoolean("success")
                    when (b) {
                        true -> {
                            val saveName = result.getString("saveName")
                            stringBuffer?.append(saveName)
                            postData()
                        }
                        false -> {
                            toast("上传失败")
                            dismissProgressDialog()
                            findViewById<RoundTextView>(R.id.update_progress_tv_submit).isEnabled = true
                        }
                    }

                }

                override fun onError(call: Call, e: Exception, id: Int) {
                    toast("视频上传失败")
                    Log.e("上传错误", e.toString() + "==id：" + id + "==" + call.request())
                    dismissProgressDialog()
                    findViewById<RoundTextView>(R.id.update_progress_tv_submit).isEnabled = true
                }
            })
        } else {
            postData()
        }
    }

    /**
     * Receives the submission reply from NetworkUtils as a JSON string under the bundle key
     * result, and uses msg.what to choose the page type branch.
     */
    internal var handler: Handler = @SuppressLint("HandlerLeak")
    object : Handler() {
        override fun handleMessage(msg: Message) {
            val result = msg.data.getString("result")
            var jsonObject = com.alibaba.fastjson.JSON.parseObject(result)
            when (msg.what) {
                PROGRESS -> {
                    // On success, it shows the server's info text and returns RESULT_OK to the
                    // caller before finishing; on failure, it shows the info text and lets the
                    // user retry.
                    when (jsonObject.getBoolean("success")) {
                        true -> {
                            toast(jsonObject.getString("info"))
                            dismissProgressDialog()
                            Log.i("测试-图片上传", "-----------------------上传结束-----------------------")
                            setResult(Activity.RESULT_OK)
                            finish()
                        }
                        false -> {
                            toast(jsonObject.getString("info"))
                            findViewById<RoundTextView>(R.id.update_progress_tv_submit).isEnabled = true
                            dismissProgressDialog()
                        }
                    }
                }
                PRICE -> {
                    when (jsonObject.getBoolean("success")) {
                        true -> {
                            toast(jsonObject.getString("info"))
                            dismissProgressDialog()
                            setResult(Activity.RESULT_OK)
                            finish()
                        }
                        false -> {
                            toast(jsonObject.getString("info"))
                            findViewById<RoundTextView>(R.id.update_progress_tv_submit).isEnabled = true
                            dismissProgressDialog()
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends the text and the joined media names; only the progress call includes isVideo, so fund
     * disclosures are always treated as pictures.
     */
    private fun postData() {
        when (pageType) {
            PROGRESS -> NetworkUtils.new_activityProgress(mContext, activityId,
                    isVideo,
                    findViewById<EditText>(R.id.update_progress_et_content).text.toString(),
                    stringBuffer.toString(),
                    PROGRESS, handler)
            PRICE -> NetworkUtils.new_activityPrice(mContext, activityId,
                    findViewById<EditText>(R.id.update_progress_et_content).text.toString(),
                    stringBuffer!!.toString(),
                    PRICE, handler)
        }
    }

    private val COMPRESS_SUCCESS = 101
    private val COMPRESS_FAIL = 102
    //    点击事件：拍摄视频或者选择相册
    private fun toVideoOrPic() {
        when (pageType) {
            PROGRESS -> when (actionSheetOnClickPosition) {
                CHOOSE_VIDEO -> {
                    //            拍摄视频
                    toRecordVideo()
                }
                CHOOSE_PICTURE -> {
                    //            选择相册图片
                    toPicSelector()
                }
            }

            PRICE -> {
                toPicSelector()
            }
        }
    }
    //    录视频
    private val VIDEORECORD = 258

    private fun toRecordVideo() {
        var intent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)

        // EXTRA_DURATION_LIMIT is in seconds, so recording stops after 10 seconds.
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10)
        startActivityForResult(intent, VIDEORECORD)
    }

    //    创建视频文件名
    private fun createVideoName(): String {
        //SD卡目录和视频存放的目录
        var fileDir = "${Environment.getExternalStorageDirectory()}/微微互助/拍摄视频/"
        //创建视频存放目录
        var dirFile = File(fileDir)

        // mkdir creates only the last directory level, so the folder is not made if its parent is
        // missing.
        if (!dirFile.exists()) {
            dirFile.mkdir()        //创建目录
        }
        //创建文件名   时间戳.mp4
        val date = Date(System.currentTimeMillis())
        // The quoted prefix is literal text, followed by the current time as yyyyMMdd_HHmmss and
        // the .mp4 extension.
        val format = SimpleDateFormat("'视频'_yyyyMMdd_HHmmss")
        val fileName = format.format(date) + ".mp4"
        return fileName
    }

    //    保存视频首帧截图
    @Throws(FileNotFoundException::class)
    private fun saveThumbImage(videoPath: String) {
        // Grabs the frame at time 0, using the nearest sync frame, and writes it as a PNG named by
        // a time stamp under the app folder in external storage.
        var retriever = MediaMetadataRetriever()
        //传入视频文件路径
        retriever.setDataSource(videoPath)
        //获取第一帧图像的bitmap对象
        val bitmap = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)

        //保存到SD卡中
        //SD卡目录和保存图片的目录
        var saveDir = Environment.getExternalStorageDirectory()
        var fileDir = "${saveDir}/微微互助/"
        //创建存放目录
        var dirFile = File(fileDir)
        // As with the video folder, only the last directory level is created.
        if (!dirFile.exists()) {
            dirFile.mkdir()        //创建目录
        }
        //创建文件名   时间戳.png
        val date = Date(System.currentTimeMillis())
        val format = SimpleDateFormat("'视频第一帧'_yyyyMMdd_HHmmss")
        val fileName = format.format(date) + ".png"
        //创建文件
        val file = File(fileDir, fileName)
        //将Bitmap压缩写入文件
        FileOutputStream(file).use { fout ->
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fout)
        }
    }

    /**
     * 检查权限
     */
    private val PERMISSIONS = arrayOf(
            "android.permission.CAMERA",
            "android.permission.RECORD_AUDIO",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE")
    /**
     * The request code that onRequestPermissionsResult checks to recognise this screen's
     * permission request.
     */
    private val REQUEST_CODE = 0x1245

    /**
     * Opens the camera or picker at once when all four permissions are held; otherwise it waits
     * for onRequestPermissionsResult.
     */
    private fun checkPermission() {
        if (!checkPermissionAllGranted(PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_CODE)
        } else {
            toVideoOrPic()
        }
    }

    /**
     * 检测权限
     * @param permissions   要检测的权限组
     * @return
     */
    private fun checkPermissionAllGranted(permissions: Array<String>): Boolean {
        // Stops at the first permission that is not granted.
        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    /**
     * 接收权限授权结果
     * 通过判断grantResults是否有不允许的情况
     * permissions和grantResults的数量是相等的
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Proceeds only for this screen's request code with nothing denied; any other request code
        // also falls through to the "not enough permissions" toast.
        if (requestCode == REQUEST_CODE && hasAllPermissionsGranted(grantResults)) {
            toVideoOrPic()
        } else {
            toast("权限不够")
        }
    }

    /**
     * 检测是否所有的权限都已经授权
     * @param grantResults
     * @return
     */
    private fun hasAllPermissionsGranted(grantResults: IntArray): Boolean {
        for (grantResult in grantResults) {
            // -1 is PackageManager.PERMISSION_DENIED; an empty grantResults array has no denials
            // and so counts as all granted.
            if (grantResult == -1) {
                return false
            }
        }
        return true
    }
}
