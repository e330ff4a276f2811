/*
 * Collects a report (name, ID card number, contact, description and pictures), checks it, uploads
 * the pictures and then posts the report. A submit tap runs checkIsEmpty, disables the button,
 * shows a progress dialog and compresses data_pic in the background. upLoadPic then sends the
 * files in one upload and joins the returned save names into stringBuffer. postData sends those
 * names with the form fields and the type and id read from the intent. The handler reads the JSON
 * reply, shows its info text and closes the screen on success.
 */
package com.welleno.weicharity.ui.home.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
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

import java.io.File

import okhttp3.Call

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.toast

class ReportActivity : BaseActivity() {
    /**
     * Sent with the report and matched against msg.what in the handler, so the reply is handled
     * only while both use the same value.
     */
    private var REPORT: Int = 0
    private var picAdapter: PicSelectorAdapter? = null
    /**
     * Replaced at each submit, filled by upLoadPic and read by postData, so a retry never carries
     * names from an earlier attempt.
     */
    private var stringBuffer = StringBuffer()
    /**
     * Paths of the chosen pictures: onActivityResult appends to it, delete clicks remove from it,
     * and checkIsEmpty and submitData read it.
     */
    private var data_pic = ArrayList<String>()
    /**
     * Both type and id stay -1 when the starting intent lacks the extra, and are sent as they are.
     */
    private var type = -1
    private var id = -1

    override fun findViewByIDS() {
        findViewById<TextView>(R.id.top_tv_title).text = "举报"
        findViewById<RoundTextView>(R.id.report_tv_submit).setOnClickListener { submitData() }
    }

    override fun getIntent(intent: Intent?) {
        // intent!! throws if the activity is given a null intent.
        type = intent!!.getIntExtra("type", -1)
        id = intent.getIntExtra("id", -1)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_report)
        initPicRecycleView()
    }

    private fun initPicRecycleView() {
        picAdapter = PicSelectorAdapter(this, 3, 1)
        // Four picture cells per row.
        findViewById<RecyclerView>(R.id.report_recycleView).layoutManager = GridLayoutManager(this, 4)
        findViewById<RecyclerView>(R.id.report_recycleView).itemAnimator = DefaultItemAnimator()
        findViewById<RecyclerView>(R.id.report_recycleView).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.report_recycleView).adapter = picAdapter
        picAdapter!!.setOnItemClickListen(object : PicSelectorAdapter.onItemClickListen {
            override fun onItemClick(view: View, positon: Int) {
                when (view.id) {
                    // Only delete-button clicks change data_pic, removing the path at the clicked
                    // position.
                    R.id.item_gv_iv_delete -> data_pic.removeAt(positon)
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == RESULT_OK && requestCode == 1346) { // 图片选择结果回调
            val images = MatisseImageSelectorUtils.obtainPathResult(data)
            // Drops duplicate paths within this one pick result; the set does not keep pick order,
            // and paths already in data_pic are not checked.
            val img_temp = HashSet<String>()
            img_temp.addAll(images)
            images.clear()
            images.addAll(img_temp)
            if (images != null && images.size > 0) {
                data_pic.addAll(images)
                // The whole data_pic list is passed, not only the new picks.
                picAdapter?.addList(data_pic)
            }
        }
    }

    private fun submitData() {
        if (!checkIsEmpty()) {
            // Disabled so repeated taps can't start a second upload; it is re-enabled on an upload
            // error, an upload reply without pictures or a success=false reply.
            findViewById<RoundTextView>(R.id.report_tv_submit).isEnabled = false
            showProgressDialog("提交中...")
            // Compression and the upload start run off the main thread.
            doAsync {
                //压缩图片
                val compressPicList = MatisseImageSelectorUtils.obtainCompressPicList(data_pic)
                /**
                 * 上传服务器
                 */
                stringBuffer = StringBuffer()
                upLoadPic(compressPicList, stringBuffer)
            }
        }
    }

    private fun postData() {
        // The arguments go in this order: type, id, name, card number, contact, comma-joined
        // picture names, description, the REPORT tag and the handler that receives the reply.
        NetworkUtils.new_report(mContext, type, id,
                findViewById<EditText>(R.id.report_et_name).text.toString(),
                findViewById<EditText>(R.id.report_et_cardNumber).text.toString(),
                findViewById<EditText>(R.id.report_et_linkway).text.toString(),
                stringBuffer.toString(),
                findViewById<EditText>(R.id.report_et_content).text.toString(),
                REPORT, handler)
    }

    internal var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            // The raw reply is read from the message bundle under "result".
            val result = msg.data.getString("result")
            val jsonObject = JSON.parseObject(result)
            //弹出提示
            if (msg.what == REPORT) {
                val isSuccess = jsonObject.getBoolean("success")
                // If "success" is missing, getBoolean gives null, so neither branch runs and the
                // button stays disabled, though the dialog is still dismissed.
                if (isSuccess == true) {
                    val info = jsonObject.getString("info")
                    toast(info)
                    finish()
                } else if (isSuccess == false) {
                    val info = jsonObject.getString("info")
                    toast(info)
                    findViewById<RoundTextView>(R.id.report_tv_submit).isEnabled = true
                }
                dismissProgressDialog()
            }
        }
    }

    /**
     * Returns true and shows a toast for the first check that fails, in the order shown. The ID
     * number is checked only for a trimmed length of at least 18, so 17 characters fail and 19
     * pass. The description needs at least 20 characters after trimming.
     */
    private fun checkIsEmpty(): Boolean {
        return if (findViewById<EditText>(R.id.report_et_name).text.trim().isEmpty()) {
            toast("请填写真实姓名")
            true
        } else if (findViewById<EditText>(R.id.report_et_cardNumber).text.trim().isEmpty()) {
            toast("请填写身份证号")
            true
        } else if (findViewById<EditText>(R.id.report_et_cardNumber).text.trim().length < 18) {
            toast("身份证号不能少于18位")
            true
        } else if (findViewById<EditText>(R.id.report_et_content).text.trim().isEmpty()) {
            toast("请填写举报描述")
            true
        } else if (findViewById<EditText>(R.id.report_et_content).text.trim().length < 20) {
            toast("描述不得少于20字")
            true
        } else if (data_pic.size == 0) {
            toast("请选择图片上传")
            true
        } else {
            false
        }
    }

    private fun upLoadPic(picList: List<String>, stringBuffer: StringBuffer) {
        // With an empty list nothing is sent, and the button stays disabled with the dialog
        // showing.
        if (picList.isNotEmpty()) {
            val fileList = LinkedHashMap<String, File>()
            for (h in picList.indices) {
                // The form keys are file0, file1 and so on; LinkedHashMap keeps them in picture
                // order.
                fileList["file"+h] = File(picList[h])
            }
            Log.e("list---file", fileList.size.toString() + "====" + fileList.toString())
            ZsOkHttpUtils.upFileLoad(Constants.ServerUrl.uploadImage_more, fileList, object : ZsOkHttpCallBack() {
                override fun onSuccess(result: com.alibaba.fastjson.JSONObject) {
                    Log.e("list", result.toString() + "")
                    val picInfoList: List<PicInfo>? = JSONArray.parseArray(result.getString("list"), PicInfo::class.java)
                    if (picInfoList != null) {
                        // Joins the save names with commas and no trailing comma: for the names x,
                        // y and z the result is "x,y,z". An empty list leaves the buffer empty,
                        // and postData still runs.
                        for (h in 0 until picInfoList.size) {
                            if (h != picInfoList.size - 1) {
                                stringBuffer.append(picInfoList[h].saveName + ",")
                            } else {
                                stringBuffer.append(picInfoList[h].saveName)
                            }
                        }
                        postData()
                    } else {
                        // When the reply has no list, the dialog is dismissed and the button is
                        // enabled again without any toast.
                        dismissProgressDialog()
                        findViewById<RoundTextView>(R.id.report_tv_submit).isEnabled = true
                    }
                }

                // On a failed upload the report is not posted, and the user gets a toast and can
                // tap submit again.
                override fun onError(call: Call, e: Exception, id: Int) {
                    Log.e("上传错误", e.toString() + "==id：" + id + "==" + call.request())
                    dismissProgressDialog()
                    toast("图片上传失败，请重试")
                    findViewById<RoundTextView>(R.id.report_tv_submit).isEnabled = true
                }
            })
        }
    }


}
