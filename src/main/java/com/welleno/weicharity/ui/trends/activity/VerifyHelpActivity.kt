/*
 * Collects a helper's relationship to the person being helped, a written statement and optional
 * pictures, then submits them as a confirmation for the activity id taken from the starting
 * intent. Pressing submit runs validation first. If pictures were chosen, they are compressed and
 * uploaded on a background thread. The saved names from the upload are joined into stringBuffer
 * before postData sends everything. The network result comes back through the Handler, which
 * either closes the page or re-enables the submit button.
 */
package com.welleno.weicharity.ui.trends.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.GridLayoutManager
import android.util.Log
import android.view.View
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.welleno.weicharity.R
import com.welleno.weicharity.base.BaseActivity
import com.welleno.weicharity.bean.PicInfo
import com.welleno.weicharity.constant.Constants
import com.welleno.weicharity.network.NetworkUtils
import com.welleno.weicharity.network.base.ZsOkHttpCallBack
import com.welleno.weicharity.network.base.ZsOkHttpUtils
import com.welleno.weicharity.ui.mine.adapter.PicSelectorAdapter
import com.welleno.weicharity.utils.MatisseImageSelectorUtils
import kotlinx.android.synthetic.main.activity_verify_help.*
import okhttp3.Call
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.toast
import java.io.File
import java.util.HashSet

class VerifyHelpActivity : BaseActivity() {
    /**
     * Passed to the network call as the message code and matched against msg.what in the handler,
     * so both sides must keep the same value.
     */
    var VERIFYHELP = 0
    private var picAdapter: PicSelectorAdapter? = null
    /**
     * Paths of the chosen pictures, extended on each pick and compressed and uploaded on submit.
     */
    private var data_pic = ArrayList<String>()
    /**
     * Receives the comma-joined saved names from the upload, and postData sends its text as the
     * picture field. It is replaced with a fresh buffer before each upload so names from an
     * earlier attempt are not repeated.
     */
    private var stringBuffer = StringBuffer()
    private var activityId = -1
    /**
     * -1 means no relation chosen yet; checkIsEmpty blocks submission until initRelationship sets
     * a code.
     */
    private var relationship = -1
    private val RELATION = 1312

    @SuppressLint("HandlerLeak")
    internal var handler: Handler = object : Handler() {

        // Runs on the main thread with the JSON text stored under "result" in the message bundle.
        // On success it shows the server info and closes the page; on failure it shows the info
        // and re-enables the button so the user can retry.
        override fun handleMessage(msg: Message) {
            val result = msg.data.getString("result")
            Log.i("hong", result)
            val jsonObject = JSON.parseObject(result)
            if (msg.what == VERIFYHELP) {
                val b = jsonObject.getBoolean("success")
                if (b) {
                    Log.i("hong", "成功")
                    toast(jsonObject.getString("info"))
                    dismissProgressDialog()
                    doAsync {
                        // close the page shortly after a successful submit
                        postDelayed(Runnable {
                            finish()
                        }, 500)
                    }
                } else {
                    toast(jsonObject.getString("info"))
                    verify_help_tv_submit.isEnabled = true
                    dismissProgressDialog()
                }
            }
        }
    }

    override fun findViewByIDS() {
        top_tv_title.text = "帮TA证实"
    }

    /**
     * Stays -1 when the extra is absent; the non-null assertion throws if no intent is passed.
     */
    override fun getIntent(intent: Intent?) {
        activityId = intent!!.getIntExtra("activityId", -1)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verify_help)
        initView()
        initPicRecycleView()
    }

    private fun initView() {
        verify_help_rl_relation.setOnClickListener {
            // Opens the relation picker with type 1; its answer returns in onActivityResult under
            // request code RELATION.
            startActivityForResult(Intent(this, VerifyRelationActivity::class.java).apply { putExtra("type", 1) }, RELATION)
        }
        verify_help_tv_submit.setOnClickListener { submitData() }
    }

    private fun initPicRecycleView() {
        picAdapter = PicSelectorAdapter(this, 3)
        verify_help_recycleView.layoutManager = GridLayoutManager(this, 4)
        verify_help_recycleView.itemAnimator = DefaultItemAnimator()
        verify_help_recycleView.isNestedScrollingEnabled = false
        verify_help_recycleView.adapter = picAdapter
        picAdapter!!.setOnItemClickListen(object : PicSelectorAdapter.onItemClickListen {

            override fun onItemClick(view: View, positon: Int) {
                when (view.id) {
                    // Only the delete button is handled, removing that path from data_pic so it is
                    // not uploaded.
                    R.id.item_gv_iv_delete -> data_pic.removeAt(positon)
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Picture results return under request code 1346. Passing the paths through a HashSet
        // drops repeats but does not keep their order.
        if (resultCode == Activity.RESULT_OK && requestCode == 1346) {
            val images = MatisseImageSelectorUtils.obtainPathResult(data)
            //去除重复图片
            val img_temp = HashSet<String>()
            img_temp.addAll(images)
            images.clear()
            images.addAll(img_temp)
            if (images != null && images.size > 0) {
                data_pic.addAll(images)
                // The whole accumulated list is handed to the adapter after each pick.
                picAdapter?.addList(data_pic)
            }
        }
        if (resultCode == Activity.RESULT_OK && requestCode == RELATION) {
            verify_help_tv_relation.text=data?.getStringExtra("relation")
            // Maps the shown label to the numeric code sent to the server.
            initRelationship(verify_help_tv_relation.text.toString())
        }
    }
    private fun initRelationship(relation:String){
        // For example, 朋友 sets 1 and 志愿者 sets 8. The codes are not in label order, so keep each
        // pair as written. A label not listed leaves relationship unchanged.
        when(relation){
            "亲属" -> relationship=0
            "朋友" -> relationship=1
            "其他" -> relationship=9
            "同事" -> relationship=2
            "同学" -> relationship=3
            "邻居" -> relationship=5
            "师生" -> relationship=4
            "病友" -> relationship=6
            "志愿者" -> relationship=8
            "战友" -> relationship=7
        }
    }
    private fun submitData() {
        if (!checkIsEmpty()) {
            // Disabling the button before the async work prevents a second submission; each
            // failure path below turns it back on.
            verify_help_tv_submit.isEnabled = false
            showProgressDialog("提交中...")
            if (data_pic.size != 0) {
                doAsync {
                    // Compression runs off the main thread, and the upload starts from the same
                    // background block with the compressed paths.
                    val cp_picPath = MatisseImageSelectorUtils.obtainCompressPicList(data_pic)
                    stringBuffer = StringBuffer()
                    upLoadPic(cp_picPath, stringBuffer)
                }
            } else {
                postData()
            }
        }
    }

    private fun postData() {
        NetworkUtils.new_activityConfirm(mContext, activityId, relationship, "",
                verify_help_et_content.text.toString(),stringBuffer.toString(), "", VERIFYHELP, handler)
    }

    /**
     * Returns true when a check fails and shows only the first failing message. The order is
     * relationship, then empty text, then text shorter than 10 characters, so 9 characters gives
     * the minimum-length message.
     */
    private fun checkIsEmpty(): Boolean {
        var isEmpty: Boolean = false
        if (relationship==-1) {
            isEmpty = true
            toast("请选择与受助人关系")
        } else if (verify_help_et_content.text.length == 0) {
            isEmpty = true
            toast("请填写证实的内容")
        } else if (verify_help_et_content.text.toString().length < 10) {
            isEmpty = true
            toast("证实的内容要求至少10个字")
        }
        return isEmpty
    }
    private fun upLoadPic(picList: List<String>, stringBuffer: StringBuffer) {
        if (picList.isNotEmpty()) {
            val fileList: MutableMap<String, File> = mutableMapOf()
            // Each file is keyed by "file" plus its index in list order, so three pictures give
            // file0, file1 and file2.
            for (i in 0 until picList.size){
                fileList["file"+i] = File(picList[i])
            }
            Log.e("list---file",fileList.size.toString()+"===="+fileList.toString())
            ZsOkHttpUtils.upFileLoad(Constants.ServerUrl.uploadImage_more, fileList as HashMap<String, File>, object : ZsOkHttpCallBack() {
                override fun onSuccess(result: JSONObject) {
                    Log.e("list",result.toString())
                    // Parses the response's "list" array into PicInfo entries. Their saveName
                    // values are joined with commas and no trailing comma, so a and b give "a,b",
                    // before postData sends them.
                    val picInfoList = JSONArray.parseArray(result.getString("list"),PicInfo::class.java)
                    if (picInfoList!=null){
                        for (i in 0 until picInfoList.size){
                            if (i!=picInfoList.size-1){
                                stringBuffer.append(picInfoList[i].saveName+",") }else {
                                stringBuffer.append(picInfoList[i].saveName) }
                        }
                        postData()
                    } else {
                        // With no parsed list, the attempt ends without a message, only
                        // re-enabling the button and closing the dialog.
                        verify_help_tv_submit.isEnabled = true
                        dismissProgressDialog()
                    }
                }

                override fun onError(call: Call, e: Exception, id: Int) {
                    Log.e("上传错误", e.toString() + "==id：" + id+"=="+call.request())
                    verify_help_tv_submit.isEnabled = true
                    dismissProgressDialog()
                    toast("图片上传失败，请重试")
                }
            })
        }
    }
}
