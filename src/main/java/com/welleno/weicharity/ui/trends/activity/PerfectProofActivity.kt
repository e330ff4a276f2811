/*
 * Collects and submits one of two proof forms for an activity: a fundraising reason (type 0:
 * disease, hospital address from a city picker, hospital name, photos) or the recipient's identity
 * proof (type 2: name, contact, photos). Launch extras choose the form, supply an existing Reason
 * to prefill, and decide whether the form can be edited. On submit the fields are checked, new
 * local photos are compressed and uploaded, already-stored photos are mapped back to their saved
 * names, and the joined names are posted through NetworkUtils. The server reply comes back through
 * the handler, which closes the screen on success or re-enables the submit button otherwise.
 */
package com.welleno.weicharity.ui.trends.activity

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
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.flyco.roundview.RoundTextView
import com.welleno.weicharity.R
import com.welleno.weicharity.base.BaseActivity
import com.welleno.weicharity.bean.PicInfo
import com.welleno.weicharity.bean.trendsDetails.Reason
import com.welleno.weicharity.constant.Constants
import com.welleno.weicharity.network.NetworkUtils
import com.welleno.weicharity.network.base.ZsOkHttpCallBack
import com.welleno.weicharity.network.base.ZsOkHttpUtils
import com.welleno.weicharity.ui.mine.activity.QuestionActivity
import com.welleno.weicharity.ui.mine.adapter.PicSelectorAdapter
import com.welleno.weicharity.utils.MatisseImageSelectorUtils

import java.io.File

import kotlinx.android.synthetic.main.activity_perfect_proof.*

import okhttp3.Call

import org.jetbrains.anko.toast

class PerfectProofActivity : BaseActivity() {


    /**
     * Comma-separated saved image names built during one submit; submitData replaces it with a
     * fresh buffer so a retry does not append to an earlier attempt's names.
     */
    private var stringBuffer: StringBuffer = StringBuffer()
    private var picAdapter: PicSelectorAdapter? = null
    /**
     * Message what value passed to NetworkUtils and checked in handleMessage to recognise the
     * submit reply.
     */
    private val SUBMIT = 0
    /**
     * 页面类型：0 筹款原因，2 受助方身份证明
     */
    private var type = -1
    /**
     * Existing record used to prefill; fillData only reads it when its id is non-null, and the
     * same id is sent back on submit.
     */
    private var dataReason = Reason()
    private var activityId = -1
    /**
     * 是否可编辑
     * true：用户需要填写
     * false：用户只看
     */
    private var isCanEdit = true
    /**
     * Images shown in the grid, mixing http URLs of already-stored pictures with local paths from
     * the picker; upLoadPic tells them apart by the http prefix.
     */
    private var data_pic = ArrayList<String>()

    /**
     * Points the title bar's right button at the FAQ screen, sets the title per type and, for type
     * 2, swaps in the organisation fields and photo area; inputs and the submit bar are enabled
     * only when isCanEdit is true.
     */
    override fun findViewByIDS() {
        top_tv_right.text = "常见问题"
        top_rl_right.visibility = View.VISIBLE
        top_rl_right.setOnClickListener { startActivity(QuestionActivity::class.java) }
        when (type) {
            0 -> {
                top_tv_title.text = "筹款原因"
            }
            2 -> {
                top_tv_title.text = "受助方身份证明"
                perfect_proof_tv_top_tip.text = "     以下信息不会对外公开，仅用于审核"
                perfect_proof_ll_org.visibility = View.VISIBLE
                perfect_proof_ll_person.visibility = View.GONE

                perfect_proof_org_rl_pic.visibility = View.VISIBLE
                perfect_proof_person_rl_pic.visibility = View.GONE
            }
            else -> {

            }
        }

        if (isCanEdit) {
            perfect_proof_et_illness.isEnabled = true
            perfect_proof_rl_hos_address.isEnabled = true
            perfect_proof_et_hospital.isEnabled = true
            perfect_proof_et_name.isEnabled = true
            perfect_proof_et_contact.isEnabled = true
            perfect_proof_ll_submit.visibility = View.VISIBLE
        } else {
            perfect_proof_et_illness.isEnabled = false
            perfect_proof_rl_hos_address.isEnabled = false
            perfect_proof_et_hospital.isEnabled = false
            perfect_proof_et_name.isEnabled = false
            perfect_proof_et_contact.isEnabled = false
            perfect_proof_ll_submit.visibility = View.GONE
        }
        perfect_proof_tv_submit.setOnClickListener { submitData() }
        perfect_proof_rl_hos_address.setOnClickListener {
            showCityPicker(perfect_proof_tv_hos_address)
        }
    }

    /**
     * Throws if the intent is null or the reason extra is missing, since the intent is
     * force-unwrapped and the extra is cast to a non-null Reason.
     */
    override fun getIntent(intent: Intent?) {
        type = intent!!.getIntExtra("type", -1)
        activityId = intent.getIntExtra("activityId", -1)
        dataReason = intent.getSerializableExtra("reason") as Reason
        isCanEdit = intent.getBooleanExtra("isCanEdit", true)
    }

    /**
     * initView must run before fillData, because fillData hands the stored pictures to picAdapter,
     * which initPicRecycleView creates; with the adapter still null they would not be shown.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_perfect_proof)
        initView()
        fillData()
    }

    /**
     * 根据type、获取到的数据填充页面
     */
    private fun fillData() {
        if (dataReason.id!=null) {
            when (type) {
                0 -> {
                    perfect_proof_et_illness.setText(dataReason.disease)
                    perfect_proof_tv_hos_address.text = dataReason.address
                    perfect_proof_et_hospital.setText(dataReason.name)
                }
                2 -> {
                    perfect_proof_et_name.setText(dataReason.name)
                    perfect_proof_et_contact.setText(dataReason.address)
                }
            }
            // data_pic now refers to the record's picUrl list itself rather than a copy, so later
            // removals and additions change that list too.
            data_pic = dataReason.picUrl
            picAdapter?.addList(data_pic)
        }
    }

    private fun initView() {
        initTvService()
        initPicRecycleView()
    }

    private fun initTvService() {
        setServicePhoneTip(perfect_proof_tv_service, 2)
    }

    /**
     * The grid is capped at 8 pictures and the adapter gets a third false argument in read-only
     * mode; items sit four per row and scrolling is left to the enclosing view.
     */
    private fun initPicRecycleView() {
        picAdapter = if (isCanEdit) {
            PicSelectorAdapter(this, 8)
        } else {
            PicSelectorAdapter(this, 8, false)
        }

        perfect_proof_recycleView.layoutManager = GridLayoutManager(this, 4)
        perfect_proof_recycleView.itemAnimator = DefaultItemAnimator()
        perfect_proof_recycleView.isNestedScrollingEnabled = false
        perfect_proof_recycleView.adapter = picAdapter
        //图片删除
        picAdapter!!.setOnItemClickListen(object : PicSelectorAdapter.onItemClickListen {
            override fun onItemClick(view: View, positon: Int) {
                when (view.id) {
                    R.id.item_gv_iv_delete ->//删除
                    {
                        // Only data_pic is changed here; in read-only mode a delete tap is
                        // ignored.
                        if (isCanEdit) {
                            data_pic.removeAt(positon)
                        }
                    }
                    else -> {
                    }
                }
            }
        })

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 1346 is the request code matched for picker results. Passing the paths through a HashSet
        // drops duplicates within one pick, though the set does not keep the picker's order.
        if (resultCode == RESULT_OK && requestCode == 1346) {
            val images = MatisseImageSelectorUtils.obtainPathResult(data)
            val imgTemp = HashSet<String>()
            imgTemp.addAll(images)
            images.clear()
            images.addAll(imgTemp)

            if (images != null && images.isNotEmpty()) {
                // New paths are appended to the existing ones, so a picture picked again in a
                // later round can still appear twice.
                data_pic.addAll(images)
                picAdapter?.addList(data_pic)
            }
        }
    }

    /**
     * The button is disabled before the asynchronous upload so a second tap cannot start a
     * parallel submit; the upload error paths and a rejected reply re-enable it.
     */
    private fun submitData() {
        if (!checkIsEmpty()) {
            perfect_proof_tv_submit.isEnabled = false
            showProgressDialog("提交中...")
            stringBuffer = StringBuffer()
            upLoadPic(data_pic, stringBuffer)
        }
    }

    /**
     * Type 2 uses the same call, putting name and contact in the positions type 0 uses for
     * hospital name and address, with an empty disease; the reply arrives in handler under SUBMIT.
     */
    private fun postData() {
        when (type) {
            0 -> {
                //筹款原因
                NetworkUtils.audit_new_reason(mContext, activityId, perfect_proof_et_hospital.text
                        .toString(), perfect_proof_tv_hos_address.text.toString(), stringBuffer
                        .toString(), perfect_proof_et_illness.text.toString(), dataReason.id, SUBMIT, handler)
            }
            2 -> {
                //受助方身份证明
                NetworkUtils.audit_new_reason(mContext, activityId, perfect_proof_et_name.text.toString
                (), perfect_proof_et_contact.text.toString(), stringBuffer
                        .toString(), "", dataReason.id, SUBMIT, handler)
            }
        }
    }

    /**
     * Returns true when something is missing, after toasting the first missing item in screen
     * order; types other than 0 and 2 always pass.
     */
    private fun checkIsEmpty(): Boolean {
        when (type) {
            0 -> {
                if (perfect_proof_et_illness.text.trim().isEmpty()) {
                    toast("请填写所患疾病名称")
                    return true
                }
                if (perfect_proof_tv_hos_address.text.trim().isEmpty()) {
                    toast("请选择医院地址")
                    return true
                }
                if (perfect_proof_et_hospital.text.trim().isEmpty()) {
                    toast("请填写医院名称")
                    return true
                }
                if (data_pic.size == 0) {
                    toast("请选择图片上传")
                    return true
                }
            }
            2 -> {
                if (perfect_proof_et_name.text.trim().isEmpty()) {
                    toast("请填写受助方名称")
                    return true
                }
                if (perfect_proof_et_contact.text.trim().isEmpty()) {
                    toast("请填写联系方式")
                    return true
                }
                if (data_pic.size == 0) {
                    toast("请选择图片上传")
                    return true
                }
            }
        }
        return false
    }

    /**
     * 上传图片
     */
    private fun upLoadPic(picList: List<String>, stringBuffer: StringBuffer) {
        // With an empty list nothing is sent; checkIsEmpty rules this out for types 0 and 2.
        if (picList.isNotEmpty()) {
            val fileList = LinkedHashMap<String, File>()
            // When editing a stored record, http entries are matched back to names in
            // dataReason.pics by substring, and local paths are compressed and queued under file
            // plus their index in picList, so keys can skip numbers.
            if (dataReason.id != null) {

                val pics = dataReason.pics
                for (i in 0 until picList.size) {
                    if (picList[i].startsWith("http")) {
                        pics.indices
                                .filter { picList[i].contains(pics[it]) }
                                .forEach {
                                    // The trailing comma is left out only when the picture is last
                                    // in picList. Example: an http URL ending in a.jpg followed by
                                    // a local b.jpg, with pics holding a.jpg, gives a.jpg, here,
                                    // and the upload of b.jpg then adds its saved name x.jpg to
                                    // make a.jpg,x.jpg.
                                    if (i != picList.size - 1) {
                                        stringBuffer.append(pics[it] + ",")
                                    } else {
                                        stringBuffer.append(pics[it])
                                    }
                                }
                    } else {
                        fileList.put("file" + i, File(MatisseImageSelectorUtils.obtainCompressPic(picList[i])))
                    }
                }

            } else {
                // New record: every picture is treated as a local file to upload.
                for (i in 0 until picList.size) {
                    fileList.put("file" + i, File(MatisseImageSelectorUtils.obtainCompressPic(picList[i])))
                }
            }
            // All pictures already stored, so nothing is uploaded and the names gathered above are
            // posted straight away.
            if (fileList.size == 0) {
                postData()
            } else {
                Log.e("list---file", fileList.size.toString() + "====" + fileList.toString())
                if (fileList.size == 0) {
                    postData()
                } else {
                    // Uploads all queued files in one request; the reply's list field is parsed as
                    // PicInfo entries whose save names are appended before posting.
                    ZsOkHttpUtils.upFileLoad(Constants.ServerUrl.uploadImage_more, fileList, object
                        : ZsOkHttpCallBack() {
                        override fun onSuccess(result: JSONObject) {
                            Log.e("list", result.toString())
                            val picInfoList = JSONArray.parseArray(result.getString("list"), PicInfo::class
                                    .java)
                            if (picInfoList != null) {
                                // Adds a separator when stored names came first without one: if
                                // the stored a.jpg was last in picList the buffer holds a.jpg, and
                                // the new name x.jpg yields a.jpg,x.jpg.
                                if (stringBuffer.isNotEmpty() && !stringBuffer.endsWith(",")) {
                                    stringBuffer.append(",")
                                }
                                for (i in 0 until picInfoList.size) {
                                    if (i != picInfoList.size - 1) {
                                        stringBuffer.append(picInfoList[i].getSaveName() + ",")
                                    } else {
                                        stringBuffer.append(picInfoList[i].getSaveName())
                                    }
                                }
                                postData()
                            } else {
                                // A reply without a parsable list ends the attempt without posting
                                // and lets the user retry.
                                dismissProgressDialog()
                                perfect_proof_tv_submit.isEnabled = true
                            }
                        }

                        override fun onError(call: Call, e: Exception, id: Int) {
                            Log.e("上传错误", e.toString() + "==id：" + id + "==" + call.request())
                            // Only timeouts get a message; other errors just close the dialog and
                            // re-enable the button.
                            if (e.toString().contains("timeout")) {
                                toast("图片上传超时，请重试")
                            }
                            dismissProgressDialog()
                            perfect_proof_tv_submit.isEnabled = true
                        }
                    })
                }
            }
        }


    }

    /**
     * 提交结果
     */

    internal var handler: Handler = object : Handler() {
        // Reads the reply JSON from the result entry of the message data. On success the info text
        // is shown and the screen closes; on failure it is shown and the button re-enabled; if
        // success is absent neither branch runs and only the dialog is closed.
        override fun handleMessage(msg: Message) {
            val s = msg.data.getString("result")
            val jsonObject = JSON.parseObject(s)

            if (msg.what == SUBMIT) {
                val result = jsonObject.getBoolean("success")
                when (result) {
                    true -> {
                        toast(jsonObject.getString("info"))
                        finish()
                    }
                    false -> {
                        toast(jsonObject.getString("info"))
                        perfect_proof_tv_submit.isEnabled = true
                    }
                }
                dismissProgressDialog()
            }
        }
    }

}
