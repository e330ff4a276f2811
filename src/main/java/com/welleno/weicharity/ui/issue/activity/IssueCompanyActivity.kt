/*
 * Collects a company's name, contact, phone, region, address, description and pictures, then
 * submits them in two network stages. The fields and existing pictures are prefilled from the
 * UserInfo passed in the intent, and the region comes from a three-level picker built over lists
 * held in MyApplication. On submit, validation runs first. Then, on a background thread, the
 * picture list is passed through obtainCompressPicList, local files are uploaded, and the saved
 * names of reused and uploaded pictures are collected in stringBuffer. postData sends the form
 * with NEWCOMPANY as the message code, and handler reads the reply, finishing the screen on
 * success or re-enabling submit on failure.
 */
package com.welleno.weicharity.ui.issue.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.GridLayoutManager
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.util.Log
import android.view.View

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.bigkoo.pickerview.OptionsPickerView
import com.welleno.weicharity.R
import com.welleno.weicharity.application.MyApplication
import com.welleno.weicharity.base.BaseActivity
import com.welleno.weicharity.bean.PicInfo
import com.welleno.weicharity.bean.UserInfo
import com.welleno.weicharity.constant.Constants
import com.welleno.weicharity.network.NetworkUtils
import com.welleno.weicharity.network.base.ZsOkHttpCallBack
import com.welleno.weicharity.network.base.ZsOkHttpUtils
import com.welleno.weicharity.ui.mine.adapter.PicSelectorAdapter
import com.welleno.weicharity.utils.CommonTools
import com.welleno.weicharity.utils.JsonDataActivity
import com.welleno.weicharity.utils.MatisseImageSelectorUtils
import com.welleno.weicharity.utils.ToastUtils

import java.io.File

import kotlinx.android.synthetic.main.activity_issue_company.*

import okhttp3.Call

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.toast

class IssueCompanyActivity : BaseActivity() {
    /**
     * Used twice: postData passes it as the message code to new_company, and handleMessage acts
     * only on replies whose what equals it.
     */
    internal var NEWCOMPANY: Int = 0
    var picAdapter: PicSelectorAdapter? = null
    /**
     * Holds the comma-separated saved picture names sent by postData; submitData replaces it
     * before each upload so a retry starts empty.
     */
    private var stringBuffer: StringBuffer = StringBuffer()
    /**
     * Mixes http URLs of already stored pictures with local file paths; upLoadPic tells them apart
     * by the "http" prefix.
     */
    var data_pic: ArrayList<String> = ArrayList()
    var isMaxCount = true
    var userInfo = UserInfo()
    /**
     * These three are set only by a picker selection and are passed to new_company as separate
     * values.
     */
    private var province = ""
    private var city = ""
    private var area = ""

    override fun findViewByIDS() {
        top_tv_title.text = "企业答谢"
    }

    /**
     * Throws if the intent is null or holds no UserInfo under "userInfo", because of the !! and
     * the unchecked cast.
     */
    override fun getIntent(intent: Intent?) {
        userInfo = intent!!.getSerializableExtra("userInfo") as UserInfo
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_issue_company)
        initView()
    }

    /**
     * Clears the shared static picker so it no longer refers to this activity's views after
     * destruction.
     */
    override fun onDestroy() {
        JsonDataActivity.pvOptions = null
        super.onDestroy()
    }

    /**
     * initPicRecycleView must run before changeUI, because initPic uses picAdapter?.addList, which
     * would silently do nothing while the adapter is null.
     */
    private fun initView() {
        initClickEvent()
        initTvService()
        initEditNumListener()
        initPicRecycleView()
        changeUI()
    }

    private fun changeUI() {
        initData()
        initPic()
    }

    private fun initPic() {
        // These URLs are later matched by substring against userInfo.authenPics in upLoadPic to
        // recover their saved names.
        data_pic.addAll(userInfo.authenPicUrl)
        picAdapter?.addList(data_pic)
    }

    private fun initData() {
        // Each field is filled only when the stored value is non-null and non-empty; otherwise the
        // layout's empty state stays.
        if (userInfo.authenName != null && userInfo.authenName.length != 0) {
            issue_company_et_company_name.setText(userInfo.authenName)
        }
        if (userInfo.linkMan != null && userInfo.linkMan.length != 0) {
            issue_company_et_contacts.setText(userInfo.linkMan)
        }
        if (userInfo.linkPhone != null && userInfo.linkPhone.length != 0) {
            issue_company_et_phone.setText(userInfo.linkPhone)
        }
    }

    private fun initClickEvent() {
        issue_company_rl_area.setOnClickListener {
            CommonTools.closeKeyboard(this)
            // The picker reads MyApplication's option lists, so it opens only once isLoaded
            // reports them ready; otherwise a toast asks the user to wait.
            if (MyApplication.isLoaded) {
                showAreaPickerView(this)
            } else {
                toast("数据暂未解析成功，请等待")
            }
        }
        fixEditTextOnScrollView(issue_company_et_des)
        issue_company_tv_submit.setOnClickListener { submitData() }
    }

    private fun initTvService() {
        setServicePhoneTip(issue_company_tv_service, 1)
    }

    private fun initEditNumListener() {
        // Shows the typed count over a fixed limit of 200, starting at 0 before any text is
        // entered.
        issue_company_tv_text_num.text = Html.fromHtml("<font color='#ff7d0f'>" + 0 + "</font>" + "<font color='#909090'>/200</font>")
        issue_company_et_des.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(editable: Editable) {
                val length = editable.length
                issue_company_tv_text_num.text = Html.fromHtml("<font color='#ff7d0f'>" + length + "</font>" + "<font color='#909090'>/200</font>")
                // 199 arms the flag and 200 clears it; any length over 200 is cut back.
                if (length == 199) {
                    isMaxCount = true
                }
                if (length == 200 && isMaxCount) {
                    isMaxCount = false
                }
                if (length > 200) {
                    // drop the character just typed and keep the cursor in place
                    val start = issue_company_et_des.selectionStart
                    val end = issue_company_et_des.selectionEnd
                    // Example: with 201 characters and the caret at 201, this deletes the range
                    // 200–201. setText then fires afterTextChanged again with length 200, and
                    // setSelection restores the caret.
                    editable.delete(start - 1, end)
                    val temp = issue_company_et_des.selectionEnd
                    issue_company_et_des.setText(editable)
                    issue_company_et_des.setSelection(temp)
                    ToastUtils.shortToast(mContext, "已达到最大字数(200字)~")
                }
            }
        })
    }

    private fun initPicRecycleView() {
        picAdapter = PicSelectorAdapter(this, 1)
        issue_company_recycleView.layoutManager = GridLayoutManager(this, 4)
        issue_company_recycleView.itemAnimator = DefaultItemAnimator()
        issue_company_recycleView.isNestedScrollingEnabled = false
        issue_company_recycleView.adapter = picAdapter
        // Only data_pic is edited here, by the clicked position; clicks on other views in an item
        // are ignored.
        picAdapter!!.setOnItemClickListen(object : PicSelectorAdapter.onItemClickListen{
            override fun onItemClick(view: View, positon: Int) {
                when (view.id) {
                    R.id.item_gv_iv_delete -> data_pic.removeAt(positon)
                }
            }
        })
    }

    /**
     * Only successful results with request code 1346 are handled; their paths are appended and the
     * whole data_pic is handed to addList.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                1346 -> {
                    val images = MatisseImageSelectorUtils.obtainPathResult(data)
                    data_pic.addAll(images)
                    picAdapter?.addList(data_pic)
                }
            }
        }
    }


    private fun showAreaPickerView(activity: Activity) {
        // The three indices walk the nested lists. For example, 2, 0, 5 reads options1Items[2],
        // options2Items[2][0] and options3Items[2][0][5], and shows them as "province-city-area".
        JsonDataActivity.pvOptions = OptionsPickerView.Builder(activity, OptionsPickerView.OnOptionsSelectListener { options1, options2, options3, v ->
            issue_company_tv_area.text = (MyApplication.options1Items.get(options1).pickerViewText + "-"
                    + MyApplication.options2Items.get(options1).get(options2) + "-"
                    + MyApplication.options3Items.get(options1).get(options2).get(options3))
            province = MyApplication.options1Items.get(options1).pickerViewText
            city = MyApplication.options2Items.get(options1).get(options2)
            area = MyApplication.options3Items.get(options1).get(options2).get(options3)
        })
                .setTitleBgColor(resources.getColor(R.color.colorWhite))
                .setCancelColor(Color.parseColor("#909090"))
                .setSubmitColor(resources.getColor(R.color.themeColor))
                .setDividerColor(resources.getColor(R.color.colorWhite))
                .setTextColorCenter(MyApplication.getContext().getResources()
                        .getColor(R.color.themeColor))
                .setContentTextSize(20)
                .setOutSideCancelable(false)
                .build()
        // The data is set after build and before show, using the same lists the select listener
        // indexes into.
        JsonDataActivity.pvOptions.setPicker(MyApplication.options1Items, MyApplication.options2Items,
                MyApplication.options3Items)
        // Skips showing when the activity is already finishing.
        if (!activity.isFinishing)
            JsonDataActivity.pvOptions.show()
    }


    /**
     * Submit is disabled before any work starts to block repeat taps. The error and failure paths
     * re-enable it, and the upload and postData run from the doAsync thread.
     */
    private fun submitData() {
        if (!checkIsEmpty()) {
            issue_company_tv_submit.isEnabled = false
            showProgressDialog("提交中...")
            doAsync {
                val list = MatisseImageSelectorUtils.obtainCompressPicList(data_pic)
                stringBuffer = StringBuffer()
                upLoadPic(list)
            }
        }
    }

    private fun checkIsEmpty(): Boolean {
        // Returns true at the first empty field, in on-screen order, after showing a toast for it.
        // Text made only of whitespace counts as empty because of trim.
        return when {
            issue_company_et_company_name.text.trim().isEmpty() -> {
                toast("请填写企业名称")
                true
            }
            issue_company_et_contacts.text.trim().isEmpty() -> {
                toast("请填写联系人")
                true
            }
            issue_company_et_phone.text.trim().isEmpty() -> {
                toast("请填写联系电话")
                true
            }
            issue_company_tv_area.text.trim().isEmpty() -> {
                toast("请选择区域")
                true
            }
            issue_company_et_address.text.trim().isEmpty() -> {
                toast("请填写详细地址")
                true
            }
            issue_company_et_des.text.trim().isEmpty() -> {
                toast("请填写简述")
                true
            }
            data_pic.size == 0 -> {
                toast("请选择图片上传")
                true
            }
            else -> false
        }
    }

    @SuppressLint("HandlerLeak")
    internal var handler: Handler = object : Handler() {
        // The reply JSON arrives in the message bundle under "result". When "success" is neither
        // true nor false, only the dialog is dismissed.
        override fun handleMessage(msg: Message) {
            val b = msg.data
            val result = b.getString("result")
            val jsonObject = JSON.parseObject(result)
            if (msg.what == NEWCOMPANY) {
                val success = jsonObject.getBoolean("success")
                if (success == true) {
                    toast(jsonObject.getString("info"))
                    doAsync {
                        // finish runs 500 ms later, through the handler's own postDelayed.
                        postDelayed({
                            finish()
                        }, 500)
                    }
                } else if (success == false) {
                    toast(jsonObject.getString("info"))
                    issue_company_tv_submit.isEnabled = true
                }
                dismissProgressDialog()
            }
        }
    }


    /**
     * checkIsEmpty has already required data_pic to be non-empty before this runs.
     */
    private fun upLoadPic(picList: List<String>) {
        if (picList.isNotEmpty()) {
            val fileList = LinkedHashMap<String, File>()
            val pics = userInfo.authenPics
            var i = 0
            val size = picList.size
            while (i < size) {
                // For a URL, every authenPics name it contains is appended, followed by a comma
                // unless this is the last entry of picList. Example: [urlA, local1] with "a.jpg"
                // inside urlA gives "a.jpg," here and puts local1 under key "file1".
                if (picList[i].startsWith("http")) {
                    // already uploaded pictures are reused by their saved names
                    val matchList = ArrayList<Int>()
                    for (index in pics.indices) {
                        if (picList[i].contains(pics[index])) {
                            matchList.add(index)
                        }
                    }
                    for (index in matchList) {
                        if (i != picList.size - 1) {
                            stringBuffer.append(pics[index] + ",")
                        } else {
                            stringBuffer.append(pics[index])
                        }
                    }
                } else {
                    // The key uses the index in picList, so keys are unique, and LinkedHashMap
                    // keeps the upload in list order.
                    fileList.put("file" + i, File(picList[i]))
                }
                i++
            }
            Log.e("list---file", fileList.toString())
            for (file in fileList) {
                if (file.value.absolutePath.startsWith("http")) {
                    fileList.remove(file.key)
                }
            }
            // When every picture was reused, the upload is skipped and the form is posted with the
            // reused names alone.
            if (fileList.size == 0) {
                postData()
                return
            }
            ZsOkHttpUtils.upFileLoad(Constants.ServerUrl.uploadImage_more, fileList, object : ZsOkHttpCallBack() {
                override fun onSuccess(result: JSONObject) {
                    Log.e("list", result.toString())
                    // Saved names from the server are appended comma-separated after any reused
                    // names. The form is posted only when the list parses to non-null; otherwise the
                    // dialog closes and submit is enabled again.
                    val list = JSONArray.parseArray(result.getString("list"), PicInfo::class.java)
                    if (list != null) {
                        for (i in 0 until list.size) {
                            if (i != list.size - 1) {
                                stringBuffer.append(list.get(i).saveName + ",")
                            } else {
                                stringBuffer.append(list.get(i).saveName)
                            }
                        }
                        postData()
                    } else {
                        dismissProgressDialog()
                        issue_company_tv_submit.isEnabled = true
                    }
                }

                // Closes the dialog, shows a retry toast and re-enables submit; stringBuffer is
                // replaced on the next submit.
                override fun onError(call: Call, e: Exception, id: Int) {
                    Log.e("上传错误", e.toString() + "==id：" + id + "==" + call.request())
                    dismissProgressDialog()
                    toast("图片上传失败，请重试")
                    issue_company_tv_submit.isEnabled = true
                }
            })
        }
    }

    /**
     * "" + stringBuffer turns the collected names into a String. NEWCOMPANY and handler route the
     * server reply back to handleMessage.
     */
    private fun postData() {
        NetworkUtils.new_company(mContext, issue_company_et_company_name.text.toString(),
                issue_company_et_contacts.text.toString(), issue_company_et_phone.text.toString(), province
                , city, area, issue_company_et_address.text.toString(),
                "" + stringBuffer, issue_company_et_des.text.toString(), NEWCOMPANY, handler)
    }


}
