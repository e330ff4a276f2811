/*
 * Shows and submits an identity-verification form. Its fields and picture area depend on the
 * integer type read from the launching intent, which runs from 0 to 3, and each type has its own
 * block of views. Loading starts in onCreate with a state request whose reply reaches handler
 * under MYSTATE. That reply fills dataUser, dataRecord and isCanSubmit, and changeUI then fills
 * the fields and builds the picture list and the record timeline. Submitting validates the fields,
 * runs dataPic through MatisseImageSelectorUtils.obtainCompressPicList on a background thread,
 * uploads new local pictures, joins kept and new picture names into stringBuffer and posts the
 * form, whose reply comes back under SUBMIT.
 */
package com.welleno.weicharity.ui.mine.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.bumptech.glide.Glide
import com.cosage.zzh.kotlin.BaseAdapter
import com.cosage.zzh.kotlin.ViewHolder
import com.flyco.roundview.RoundTextView
import com.welleno.weicharity.R
import com.welleno.weicharity.base.BaseActivity
import com.welleno.weicharity.bean.IdentifyInfo
import com.welleno.weicharity.bean.PicInfo
import com.welleno.weicharity.bean.UserInfo
import com.welleno.weicharity.constant.Constants
import com.welleno.weicharity.network.NetworkUtilsHYY
import com.welleno.weicharity.network.base.ZsOkHttpCallBack
import com.welleno.weicharity.network.base.ZsOkHttpUtils
import com.welleno.weicharity.ui.mine.adapter.PicSelectorAdapter
import com.welleno.weicharity.utils.DensityUtils
import com.welleno.weicharity.utils.MatisseImageSelectorUtils

import java.io.File

import okhttp3.Call

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.toast

class AuthenticateActivity : BaseActivity() {

    /**
     * Message code that marks handler replies to the state request. It is passed to GetMystate and
     * compared with msg.what, so it must differ from SUBMIT.
     */
    private var MYSTATE: Int = 0

    //认证记录列表
    private var adapter: BaseAdapter<IdentifyInfo>? = null
    //多图上传适配器
    private var personPicAdapter: PicSelectorAdapter? = null
    //多图上传适配器
    private var picAdapter: PicSelectorAdapter? = null
    //图片list
    private var stringBuffer: StringBuffer = StringBuffer()

    /**
     * Replaced wholesale by the user object in each successful state reply. Every fill and picture
     * step reads it, so those steps are only meaningful after that reply has arrived.
     */
    private var dataUser = UserInfo()
    /**
     * Backs the record adapter directly. It is cleared and refilled in place rather than
     * reassigned, so the adapter keeps holding the same list instance.
     */
    private var dataRecord = ArrayList<IdentifyInfo>()
    /**
     * Picture entries in display order: http URLs from dataUser.authenPicUrl plus local paths from
     * the picker. Delete clicks remove by position, picker results append, and submit reads the
     * whole list.
     */
    private var dataPic = ArrayList<String>()
    /**
     * Read once from the intent. The default -1 matches no branch anywhere, which leaves every
     * type block hidden.
     */
    private var type = -1//0:个人 1:公司 2:组织机构 3:政府部门
    /**
     * Set in initView: types 1 and 2 get 1, type 3 gets 3. The type 0 adapter is always built with
     * a count of 1 directly.
     */
    private var picMaxNum = -1//图片最大张数
    /**
     * Taken from the state reply and applied in changeUI as the submit button's visibility.
     */
    private var isCanSubmit = true

    /**
     * Message code for the submit reply. It is passed to MyIdentify and matched against msg.what.
     */
    private val SUBMIT = 1

    /**
     * Sets the title and then builds the type-specific layout. type must already hold the intent
     * value by this point, or no block is shown.
     */
    override fun findViewByIDS() {
        findViewById<TextView>(R.id.top_tv_title).text = "身份认证"
        initView()
    }


    /**
     * Stores the requested form type. intent is asserted non-null, so a null intent throws here.
     */
    override fun getIntent(intent: Intent?) {
        type = intent!!.getIntExtra("type", -1)
    }

    /**
     * Shows the loading dialog before the state request. changeUI dismisses it once a successful
     * reply arrives.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_authenticate)
        showProgressDialog("加载中...")
        getDataMyState()

    }

    /**
     * Reveals only the info and picture blocks for the current type, and sets the hint texts and
     * picMaxNum. Type 0 uses the dedicated person picture block, while types 1 to 3 share
     * auth_rl_pic and also get the service phone tip. The submit click listener is attached
     * whatever the type.
     */
    private fun initView() {
        when (type) {
            0 -> {
                picMaxNum = 1
                findViewById<LinearLayout>(R.id.auth_ll_person_info).visibility = View.VISIBLE
                findViewById<TextView>(R.id.auth_tv_hint_one).text = "上传您的手持身份证照"
                findViewById<LinearLayout>(R.id.auth_ll_person_pic).visibility = View.VISIBLE
            }
            1 -> {
                picMaxNum = 1
                findViewById<LinearLayout>(R.id.auth_ll_company_info).visibility = View.VISIBLE
                findViewById<TextView>(R.id.auth_tv_hint_one).text = "上传营业执照"
                findViewById<TextView>(R.id.auth_tv_hint_two).text = "(三证合一)"
                findViewById<TextView>(R.id.auth_tv_hint_two).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.auth_rl_pic).visibility = View.VISIBLE
                setServicePhoneTip(findViewById<TextView>(R.id.auth_tv_service), 2)
            }
            2 -> {
                picMaxNum = 1
                findViewById<LinearLayout>(R.id.auth_ll_org_info).visibility = View.VISIBLE
                findViewById<TextView>(R.id.auth_tv_hint_one).text = "上传营业执照"
                findViewById<TextView>(R.id.auth_tv_hint_two).text = "(三证合一)"
                findViewById<TextView>(R.id.auth_tv_hint_two).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.auth_rl_pic).visibility = View.VISIBLE
                setServicePhoneTip(findViewById<TextView>(R.id.auth_tv_service), 2)
            }
            3 -> {
                picMaxNum = 3
                findViewById<LinearLayout>(R.id.auth_ll_gov_info).visibility = View.VISIBLE
                findViewById<TextView>(R.id.auth_tv_hint_one).text = "证明资料"
                findViewById<TextView>(R.id.auth_tv_hint_two).text = "(相关证明材料，1-3张)"

                findViewById<TextView>(R.id.auth_tv_hint_two).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.auth_rl_pic).visibility = View.VISIBLE
                setServicePhoneTip(findViewById<TextView>(R.id.auth_tv_service), 2)
            }
        }

        findViewById<RoundTextView>(R.id.auth_tv_submit).setOnClickListener {
            // 提交按钮
            submitData()
        }


    }

    /**
     * Chooses how the fields look from auditState. State 2 leaves them editable and relabels the
     * button, while states 1 and 3 fill them and lock them. Any other value, including 0, leaves
     * the fields unfilled and their enabled state untouched.
     */
    private fun initInfo() {
        when (dataUser.auditState) {
            1 -> {//未通过
                fillInfoData()
                setEditTextEnabled(false)
            }
            2 -> {//初始状态
                //EditText可编辑
                setEditTextEnabled(true)
                fillInfoData()
                findViewById<RoundTextView>(R.id.auth_tv_submit).text = "提交"
            }
            3 -> {//通过
                fillInfoData()
                setEditTextEnabled(false)
            }
        }
    }

    /**
     * Copies stored user values into the current type's inputs. The same UserInfo field maps to
     * different inputs per type: linkMan is the name field for type 0 but the contact field for
     * types 1 and 2.
     */
    private fun fillInfoData() {
        when (type) {
            0 -> {
                findViewById<EditText>(R.id.auth_et_person_name).setText(dataUser.linkMan)
                findViewById<EditText>(R.id.auth_et_person_cardNumber).setText(dataUser.cardNumber)
            }
            1 -> {
                findViewById<EditText>(R.id.auth_et_company_name).setText(dataUser.authenName)
                findViewById<EditText>(R.id.auth_et_company_linkMan).setText(dataUser.linkMan)
                findViewById<EditText>(R.id.auth_et_company_linkPhone).setText(dataUser.linkPhone)
                findViewById<EditText>(R.id.auth_et_company_identitynumber).setText(dataUser.authenCode)
            }
            2 -> {
                findViewById<EditText>(R.id.auth_et_org_name).setText(dataUser.authenName)
                findViewById<EditText>(R.id.auth_et_org_linkMan).setText(dataUser.linkMan)
                findViewById<EditText>(R.id.auth_et_org_linkPhone).setText(dataUser.linkPhone)
                findViewById<EditText>(R.id.auth_et_org_identitynumber).setText(dataUser.authenCode)
            }
            3 -> {
                findViewById<EditText>(R.id.auth_et_gov_name).setText(dataUser.authenName)
                findViewById<EditText>(R.id.auth_et_gov_address).setText(dataUser.authenAddress)
                findViewById<EditText>(R.id.auth_et_gov_linkPhone).setText(dataUser.linkPhone)
            }
        }
    }

    /**
     * Toggles exactly the inputs that fillInfoData fills for the same type, so the two methods
     * must stay in step when a field is added.
     */
    private fun setEditTextEnabled(isEnabled: Boolean) {
        when (type) {
            0 -> {
                findViewById<EditText>(R.id.auth_et_person_name).isEnabled = isEnabled
                findViewById<EditText>(R.id.auth_et_person_cardNumber).isEnabled = isEnabled
            }
            1 -> {
                findViewById<EditText>(R.id.auth_et_company_name).isEnabled = isEnabled
                findViewById<EditText>(R.id.auth_et_company_linkMan).isEnabled = isEnabled
                findViewById<EditText>(R.id.auth_et_company_linkPhone).isEnabled = isEnabled
                findViewById<EditText>(R.id.auth_et_company_identitynumber).isEnabled = isEnabled
            }
            2 -> {
                findViewById<EditText>(R.id.auth_et_org_name).isEnabled = isEnabled
                findViewById<EditText>(R.id.auth_et_org_linkMan).isEnabled = isEnabled
                findViewById<EditText>(R.id.auth_et_org_linkPhone).isEnabled = isEnabled
                findViewById<EditText>(R.id.auth_et_org_identitynumber).isEnabled = isEnabled
            }
            3 -> {
                findViewById<EditText>(R.id.auth_et_gov_name).isEnabled = isEnabled
                findViewById<EditText>(R.id.auth_et_gov_address).isEnabled = isEnabled
                findViewById<EditText>(R.id.auth_et_gov_linkPhone).isEnabled = isEnabled
            }
        }
    }

    /**
     * Builds the picture list for the type, then seeds dataPic with the server URLs unless
     * auditState is 0. For type 0 in states 1 or 3 the list is hidden, and the first URL, or a
     * placeholder when there is none, is loaded straight into auth_person_iv_pic. In every other
     * case the adapter receives dataPic.
     */
    private fun initPic() {
        when (type) {
            0 -> initPersonPicRecyclerView()
            else -> initPicRecyclerView()
        }
        Log.e("list_init", dataUser.authenPicUrl.toString())
        // In state 0, dataPic receives nothing here, so the adapters start without entries.
        if (dataUser.auditState != 0) {//不是审核状态
            dataPic.addAll(dataUser.authenPicUrl)
            if (type == 0) {//个人始终只有一张
                if (dataUser.auditState == 1 || dataUser.auditState == 3) {//不可操作状态
                    findViewById<RecyclerView>(R.id.auth_person_recyclerView).visibility = View.INVISIBLE
                    if (dataUser.authenPicUrl.size != 0) {
                        Glide.with(mContext).load(dataUser.authenPicUrl[0]).into(findViewById<ImageView>(R.id.auth_person_iv_pic))
                    } else {//显示一张默认图
                        Glide.with(mContext).load(R.drawable.bg_pic_empty_1_1).into(findViewById<ImageView>(R.id.auth_person_iv_pic))
                    }
                } else {
                    personPicAdapter?.addList(dataPic)
                }
            } else {
                picAdapter?.addList(dataPic)
            }
        }


    }

    /**
     * Builds the adapter with picMaxNum and a flag chosen by state: true for 0 and 2, false for 1
     * and 3. The grid has four columns, and nested scrolling is off so the list moves with the
     * surrounding page.
     */
    private fun initPicRecyclerView() {
        when (dataUser.auditState) {
            0, 2 -> {
                picAdapter = PicSelectorAdapter(this, picMaxNum, true)
            }
            1, 3 -> {//不可操作状态
                picAdapter = PicSelectorAdapter(this, picMaxNum, false)
            }
        }
        findViewById<RecyclerView>(R.id.auth_pic_recycleView).layoutManager = GridLayoutManager(this, 4)
        findViewById<RecyclerView>(R.id.auth_pic_recycleView).itemAnimator = DefaultItemAnimator()
        findViewById<RecyclerView>(R.id.auth_pic_recycleView).setNestedScrollingEnabled(false)
        findViewById<RecyclerView>(R.id.auth_pic_recycleView).adapter = picAdapter
        // Delete clicks remove the same position from dataPic, keeping it aligned with what the
        // adapter shows. Other item views do nothing here.
        picAdapter!!.setOnItemClickListen { view, positon ->
            when (view.id) {
                R.id.item_gv_iv_delete -> {
                    dataPic.removeAt(positon)
                }
            }
        }
    }

    /**
     * Sizes the person picture block to half of Constants.VmWidth minus 40dp, plus 5dp. For
     * example, if VmWidth is 1080 and dp2px gives 120 for 40dp and 15 for 5dp, the item height is
     * (1080 - 120) / 2 = 480 and the block gets 495. States 0 and 2 build the adapter with the
     * label text and that height; states 1 and 3 pass only the count.
     */
    private fun initPersonPicRecyclerView() {
        val params = findViewById<LinearLayout>(R.id.auth_ll_person_pic).layoutParams as LinearLayout.LayoutParams
        val height = (Constants.VmWidth - DensityUtils.dp2px(mContext, 40f)) / 2
        params.height = (Constants.VmWidth - DensityUtils.dp2px(mContext, 40f)) / 2
        params.height = params.height + DensityUtils.dp2px(mContext, 5f)
        findViewById<LinearLayout>(R.id.auth_ll_person_pic).layoutParams = params
        Log.i("hong-height", "height = $height")
        when (dataUser.auditState) {
            0, 2 -> {
                personPicAdapter = PicSelectorAdapter(this, 1, "手持身份证", height)
            }
            1, 3 -> {//不可操作状态
                personPicAdapter = PicSelectorAdapter(this, 1)
            }
        }
        findViewById<RecyclerView>(R.id.auth_person_recyclerView).layoutManager = GridLayoutManager(this, 1)
        findViewById<RecyclerView>(R.id.auth_person_recyclerView).itemAnimator = DefaultItemAnimator()
        findViewById<RecyclerView>(R.id.auth_person_recyclerView).setNestedScrollingEnabled(false)
        findViewById<RecyclerView>(R.id.auth_person_recyclerView).adapter = personPicAdapter
        // Delete clicks mirror the removal in dataPic by position, just as in the shared grid.
        personPicAdapter!!.setOnItemClickListen { view, positon ->
            when (view.id) {
                R.id.item_gv_iv_delete -> {//点击删除图标后
                    dataPic.removeAt(positon)
                }
            }
        }
    }

    /**
     * Handles the picker reply only for request code 1346 with RESULT_OK. The returned paths are
     * appended to dataPic, and the whole list, not just the new paths, goes to the type's adapter.
     * A cancelled pick leaves everything unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        //选择图片后返回
        if (resultCode == Activity.RESULT_OK && requestCode == 1346) {
            val images = MatisseImageSelectorUtils.obtainPathResult(data)
            dataPic.addAll(images)
            when (type) {
                0 -> {
                    personPicAdapter?.addList(dataPic)
                }
                else -> {
                    picAdapter?.addList(dataPic)
                }
            }
        }
    }

    /**
     * Binds dataRecord as a vertical timeline: the last item hides its divider and the first hides
     * its connecting line. States 0, 1 and 2 choose the icon and title colour, while other states
     * set neither here. The record section is shown only when at least one record exists.
     */
    private fun initRecord() {
        adapter = object : BaseAdapter<IdentifyInfo>(this, R.layout.item_perfect_progress, dataRecord) {
            override fun convert(holder: ViewHolder, position: Int, t: IdentifyInfo) {
                holder.v(R.id.item_perfect_divide_line, if (position == dataRecord.size - 1) View.GONE else View.VISIBLE)
                holder.v(R.id.item_perfect_line, if (position == 0) View.INVISIBLE else View.VISIBLE)
                holder.text(R.id.item_perfect_tv_title, t.title)
                holder.text(R.id.item_perfect_tv_content, t.content)
                holder.text(R.id.item_perfect_tv_time, t.createTimeStr)

                when (t.state) {
                    0 -> {//进行中
                        (holder.getView(R.id.item_perfect_iv_icon) as ImageView).setImageResource(R.drawable.icon_certification_submit)
                        (holder.getView(R.id.item_perfect_tv_title) as TextView).setTextColor(ContextCompat.getColor(context, R.color.tagBlue))
                    }
                    1 -> {//不通过
                        (holder.getView(R.id.item_perfect_iv_icon) as ImageView).setImageResource(R.drawable.icon_certification_fail)
                        (holder.getView(R.id.item_perfect_tv_title) as TextView).setTextColor(ContextCompat.getColor(context, R.color.tagRed))
                    }
                    2 -> {//通过
                        (holder.getView(R.id.item_perfect_iv_icon) as ImageView).setImageResource(R.drawable.icon_certification_pass)
                        (holder.getView(R.id.item_perfect_tv_title) as TextView).setTextColor(ContextCompat.getColor(context, R.color.themeColor))
                    }
                }
            }
        }
        findViewById<RecyclerView>(R.id.auth_record_recyclerView).layoutManager = LinearLayoutManager(mContext)
        findViewById<RecyclerView>(R.id.auth_record_recyclerView).setAdapter(adapter)
        if (dataRecord.size != 0) {
            findViewById<LinearLayout>(R.id.auth_ll_record).visibility = View.VISIBLE
        }
    }

    /**
     * Runs only when checkIsEmpty finds nothing missing. The button is disabled first so repeat
     * taps cannot start a second upload; it is enabled again only by an upload error or a failed
     * submit reply. stringBuffer is reset inside the background block before upLoadPic appends to
     * it.
     */
    private fun submitData() {
        if (!checkIsEmpty()) {
            findViewById<RoundTextView>(R.id.auth_tv_submit).isEnabled = false
            showProgressDialog("提交中...")
            doAsync {
                val compressList = MatisseImageSelectorUtils.obtainCompressPicList(dataPic)
                stringBuffer = StringBuffer()
                upLoadPic(compressList)
            }
        }
    }

    /**
     * Returns true, after a toast, at the first missing requirement for the current type, and
     * false when all checks pass. Each check trims the text first. For type 0 the ID number must
     * also be at least 18 characters after trimming, so a 17-character entry is rejected. Every
     * type needs at least one entry in dataPic.
     */
    private fun checkIsEmpty(): Boolean {
        when (type) {
            0 -> {
                if (findViewById<EditText>(R.id.auth_et_person_name).text.trim().isEmpty()) {
                    toast("请填写真实姓名")
                    return true
                }
                if (findViewById<EditText>(R.id.auth_et_person_cardNumber).text.trim().isEmpty()) {
                    toast("请填写身份证号")
                    return true
                }
                if (findViewById<EditText>(R.id.auth_et_person_cardNumber).text.trim().toString().length < 18) {
                    toast("身份证号不得少于18位")
                    return true
                }
                if (dataPic.size == 0) {
                    toast("请上传手持身份证照")
                    return true
                }
            }
            1 -> {
                if (findViewById<EditText>(R.id.auth_et_company_name).text.trim().isEmpty()) {
                    toast("请填写业名称")
                    return true
                }
                if (findViewById<EditText>(R.id.auth_et_company_linkMan).text.trim().isEmpty()) {
                    toast("请填写联系人")
                    return true
                }
                if (findViewById<EditText>(R.id.auth_et_company_linkPhone).text.trim().isEmpty()) {
                    toast("请填写联系电话")
                    return true
                }
                if (findViewById<EditText>(R.id.auth_et_company_identitynumber).text.trim().isEmpty()) {
                    toast("请填写纳税人识别号")
                    return true
                }
                if (dataPic.size == 0) {
                    toast("请上传营业执照")
                    return true
                }
            }
            2 -> {
                if (findViewById<EditText>(R.id.auth_et_org_name).text.trim().isEmpty()) {
                    toast("请填写机构名称")
                    return true
                }
                if (findViewById<EditText>(R.id.auth_et_org_linkMan).text.trim().isEmpty()) {
                    toast("请填写联系人")
                    return true
                }
                if (findViewById<EditText>(R.id.auth_et_org_linkPhone).text.trim().isEmpty()) {
                    toast("请填写联系电话")
                    return true
                }
                if (findViewById<EditText>(R.id.auth_et_org_identitynumber).text.trim().isEmpty()) {
                    toast("请填写纳税人识别号")
                    return true
                }
                if (dataPic.size == 0) {
                    toast("请上传营业执照")
                    return true
                }
            }
            3 -> {
                if (findViewById<EditText>(R.id.auth_et_gov_name).text.trim().isEmpty()) {
                    toast("请填写政府部门")
                    return true
                }
                if (findViewById<EditText>(R.id.auth_et_gov_address).text.trim().isEmpty()) {
                    toast("请填写服务地点")
                    return true
                }
                if (findViewById<EditText>(R.id.auth_et_gov_linkPhone).text.trim().isEmpty()) {
                    toast("请填写联系电话")
                    return true
                }
                if (dataPic.size == 0) {
                    toast("请上传证明资料")
                    return true
                }
            }
        }
        return false
    }

    /**
     * Builds the picture parameter from picList. Each http entry is matched against
     * dataUser.authenPics by substring and the matching names are appended, while each local path
     * becomes a part named file plus its index. With no local files, postData runs at once;
     * otherwise the files are uploaded and the returned saveName values are appended before
     * postData. An empty list returns without posting.
     */
    private fun upLoadPic(picList: List<String>) {
        if (!picList.isEmpty()) {
            //build upload fileMap
            var fileList = linkedMapOf<String, File>()
            var unTouchedUrlList = dataUser.authenPics
            val size = picList.size
            for (i in 0 until size) {
                if (picList[i].startsWith("http")) {
                    //已上传过的图片直接使用原有的图片名
                    val indices = unTouchedUrlList.indices.filter { picList[i].contains(unTouchedUrlList[it]) }
                    for (index in indices) {
                        // A comma follows unless this is the last entry of picList. Example: for
                        // picList [an http URL containing a.jpg, a local path], this appends
                        // "a.jpg," and puts the path under file1; one returned saveName s then
                        // yields "a.jpg,s".
                        if (i != picList.size - 1) {
                            stringBuffer.append(unTouchedUrlList[index] + ",")
                        } else {
                            stringBuffer.append(unTouchedUrlList[index])
                        }
                    }
                } else {
                    fileList.put("file$i", File(picList[i]))
                }
            }
            Log.e("list---file", fileList.toString())
            for (file in fileList) {
                if (file.value.absolutePath.startsWith("http")) {
                    fileList.remove(file.key)
                }
            }

            if (fileList.size == 0) {
                postData()
            } else {
                // The upload goes to Constants.ServerUrl.uploadImage_more. The linked map keeps
                // the parts in picList order.
                ZsOkHttpUtils.upFileLoad(Constants.ServerUrl.uploadImage_more, fileList, object : ZsOkHttpCallBack() {
                    override fun onSuccess(result: JSONObject) {
                        // The reply's list field is parsed into PicInfo objects. A null parse
                        // posts nothing.
                        val jArry = JSONArray.parseArray(result.getString("list"), PicInfo::class.java)
                        if (jArry != null) {
                            val size = jArry.size
                            for (j in 0 until size) {
                                if (j != jArry.size - 1) {
                                    stringBuffer.append(jArry[j].saveName + ",")
                                } else {
                                    stringBuffer.append(jArry[j].saveName)
                                }
                            }
                            Log.i("list_success", stringBuffer.toString())
                            postData()
                        }
                    }

                    // On failure the partial names are discarded, the dialog is closed and the
                    // button is enabled again so the user can retry.
                    override fun onError(call: Call, e: Exception, id: Int) {
                        Log.e("list_error", e.toString() + "==" + "id：" + id + "==" + call.request())
                        stringBuffer = StringBuffer()
                        dismissProgressDialog()
                        toast("图片上传失败，请重试")
                        findViewById<RoundTextView>(R.id.auth_tv_submit).isEnabled = true
                    }
                })
            }

        }
    }

    /**
     * Runs after a successful state reply. Fields, pictures and records are built from the fresh
     * dataUser and dataRecord before the hidden parent layout is shown.
     */
    private fun changeUI() {
        initInfo()
        initPic()
        initRecord()

        findViewById<RoundTextView>(R.id.auth_tv_submit).visibility = if (isCanSubmit) View.VISIBLE else View.GONE
        dismissProgressDialog()
        findViewById<LinearLayout>(R.id.auth_ll_parent).visibility = View.VISIBLE
    }

    /**
     * Sends the state request. The reply arrives in handler with what equal to MYSTATE.
     */
    private fun getDataMyState() {
        NetworkUtilsHYY.GetMystate(mContext, MYSTATE, handler)
    }


    /**
     * Reads the current type's inputs into the request fields, leaving the others as empty
     * strings, and sends them together with stringBuffer's joined picture names. The texts are not
     * trimmed here, unlike in checkIsEmpty.
     */
    private fun postData() {
        var authenName = ""
        var authenAddress = ""
        var linkMan = ""
        var linkPhone = ""
        var cardNumber = ""
        var authenCode = ""
        when (type) {
            0 -> {
                linkMan = findViewById<EditText>(R.id.auth_et_person_name).text.toString()
                cardNumber = findViewById<EditText>(R.id.auth_et_person_cardNumber).text.toString()
            }
            1 -> {
                authenName = findViewById<EditText>(R.id.auth_et_company_name).text.toString()
                linkMan = findViewById<EditText>(R.id.auth_et_company_linkMan).text.toString()
                linkPhone = findViewById<EditText>(R.id.auth_et_company_linkPhone).text.toString()
                authenCode = findViewById<EditText>(R.id.auth_et_company_identitynumber).text.toString()
            }
            2 -> {
                authenName = findViewById<EditText>(R.id.auth_et_org_name).text.toString()
                linkMan = findViewById<EditText>(R.id.auth_et_org_linkMan).text.toString()
                linkPhone = findViewById<EditText>(R.id.auth_et_org_linkPhone).text.toString()
                authenCode = findViewById<EditText>(R.id.auth_et_org_identitynumber).text.toString()
            }
            3 -> {
                authenName = findViewById<EditText>(R.id.auth_et_gov_name).text.toString()
                authenAddress = findViewById<EditText>(R.id.auth_et_gov_address).text.toString()
                linkPhone = findViewById<EditText>(R.id.auth_et_gov_linkPhone).text.toString()
            }
        }
        NetworkUtilsHYY.MyIdentify(mContext, authenName, authenAddress, linkMan, linkPhone, cardNumber, stringBuffer.toString(), authenCode, SUBMIT, handler)
    }


    /**
     * Created with the no-argument Handler constructor while the activity is built, so it uses
     * that thread's looper. Each message carries a JSON string under the key result, and what
     * selects the state or submit branch.
     */
    internal var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            var result = msg.data.getString("result")
            var jsonObject = JSON.parseObject(result)
            if (msg.what == MYSTATE) {
                // Only a success flag of true applies the reply. dataRecord is refilled in place
                // so the record adapter sees the new items.
                if (jsonObject.getBoolean("success") == true) {
                    dataRecord.clear()

                    isCanSubmit = jsonObject.getBoolean("isCanSubmit")
                    dataUser = jsonObject.getObject("user", UserInfo::class.java)
                    dataRecord.addAll(JSON.parseArray(jsonObject.getString("list"), IdentifyInfo::class.java))
                    changeUI()
                }
            } else if (msg.what == SUBMIT) {
                // On success the server's info text is shown and the screen closes. On false, the
                // button is enabled again for another try. The dialog is dismissed in both cases,
                // and also when success is missing.
                if (jsonObject.getBoolean("success") == true) {
                    toast(jsonObject.getString("info"))
                    finish()
                } else if (jsonObject.getBoolean("success") == false) {
                    toast(jsonObject.getString("info"))
                    findViewById<RoundTextView>(R.id.auth_tv_submit).isEnabled = true
                }
                dismissProgressDialog()
            }
        }
    }


}
