/*
 * Collects and submits payee details for an activity. The payee is either a person receiving funds
 * (type 0) or a receiving party (type 2) that typeRelation marks as a person or an institution.
 * getIntent fills type, activityId, the saved Receive record and the edit flag; findViewByIDS and
 * showOrgPart pick the visible rows, and initView wires the picture grid, pickers and clicks
 * before fillData copies a saved record into the form. On submit, checkIsEmpty validates the
 * visible fields, upLoadPic turns pictures into comma-joined server save names in stringBuffer,
 * and postData sends everything through NetworkUtils.audit_new_receive. The reply arrives on
 * handler, which closes the page on success or re-enables submit on failure.
 */
package com.welleno.weicharity.ui.trends.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.GridLayoutManager
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.bigkoo.pickerview.OptionsPickerView
import com.welleno.weicharity.R
import com.welleno.weicharity.base.BaseActivity
import com.welleno.weicharity.bean.PicInfo
import com.welleno.weicharity.bean.trendsDetails.Receive
import com.welleno.weicharity.constant.Constants
import com.welleno.weicharity.network.NetworkUtils
import com.welleno.weicharity.network.base.ZsOkHttpCallBack
import com.welleno.weicharity.network.base.ZsOkHttpUtils
import com.welleno.weicharity.ui.mine.activity.QuestionActivity
import com.welleno.weicharity.ui.mine.adapter.PicSelectorAdapter
import com.welleno.weicharity.utils.CommonTools
import com.welleno.weicharity.utils.MatisseImageSelectorUtils

import java.io.File
import java.io.Serializable

import kotlinx.android.synthetic.main.activity_perfect_payee.*

import okhttp3.Call

import org.jetbrains.anko.toast

/**
 * des:完善收款方(收款人)信息
 */
class PerfectPayeeActivity : BaseActivity() {
    /**
     * Picture grid adapter; it is created in initPicRecycleView, so fillData and onActivityResult
     * null-check it before adding pictures.
     */
    private var picAdapter:  PicSelectorAdapter? = null
    /**
     * Record being edited. A null id means a new payee: showOrgPart then defaults to the person
     * layout, fillData copies nothing and upLoadPic compresses every picture.
     */
    private var dataReceive =Receive()
    /**
     * Comma-separated save names of the pictures, built by upLoadPic and read by postData; a fresh
     * buffer is created only on the upload path in submitData.
     */
    private var stringBuffer = StringBuffer()
    /**
     * Picture paths or URLs shown in the grid; after fillData it can be the very list object held
     * in dataReceive.picUrl, so removals here also change that record's list.
     */
    private var data_pic = ArrayList<String>()
    /**
     * 0 for the person page, 2 for the receiving-party page; it stays -1 when the intent lacks the
     * extra, and then no type-specific rows or click handlers are set up.
     */
    private var type = -1
    /**
     * Passed unchanged to audit_new_receive; -1 when absent from the intent.
     */
    private var  activityId =-1
    /**用于控制页面是否可以编辑*/
    private var isCanEdit = true
    /**typeRelation与关系
     * - type==2
     *-      typeRelation = 0 个人
     *-      typeRelation = 1 机构
     *
     * - type==0
     * 0 本人  1 子女/父母/兄弟姐妹  2 配偶  3 其他亲友(非直系)
     */
    private var typeRelation = -1

    /**选择关系及图片的请求码*/
    private val RELATIONPIC = 1365

    /**网络请求回调处理*/
    internal var handler: Handler = object : Handler() {
        // The result string is parsed before the switch, so every message must carry a JSON
        // "result" string in its data bundle.
        override fun handleMessage(msg: Message) {
            val result = msg.data.getString("result")
            val jsonObject = JSON.parseObject(result)
            // Both handled codes act the same way. An explicit true closes the page, an explicit
            // false re-enables submit so the user can retry, and a missing flag does neither. The
            // progress dialog is closed only for codes 0 and 2.
            when (msg.what) {
                0 -> {
                    val b = jsonObject.getBoolean("success")
                    if (b == true) {
                        toast(jsonObject.getString("info"))
                        finish()
                    } else if (b ==false) {
                        toast(jsonObject.getString("info"))
                        perfect_payee_tv_submit.isEnabled = true
                    }
                    dismissProgressDialog()
                }
                2 -> {
                    val b = jsonObject.getBoolean("success")
                    if (b == true) {
                        toast(jsonObject.getString("info"))
                        finish()
                    } else if (b ==false) {
                        toast(jsonObject.getString("info"))
                        perfect_payee_tv_submit.isEnabled = true
                    }
                    dismissProgressDialog()
                }
            }
        }
    }
    /**
     * Reads type and isCanEdit, so it relies on getIntent having run first; for type 2 it also
     * sets typeRelation through showOrgPart, which fillData later reads.
     */
    override fun findViewByIDS() {
        findViewById<TextView>(R.id.top_tv_right).text = "常见问题"
        findViewById<RelativeLayout>(R.id.top_rl_right).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.top_rl_right).setOnClickListener {
            startActivity(QuestionActivity::class.java)
        }

        //根据type，显示页面不同的内容
        when(type){
            // The person page shows the relation block and hides the picture block and ID-type
            // row, because its pictures travel to and from VerifyRelationActivity instead.
            0 -> {
                findViewById<TextView>(R.id.top_tv_title).text = "收款人信息"
                perfect_payee_ll_person.visibility = View.VISIBLE
                perfect_payee_person_ll_pic.visibility = View.GONE
                perfect_payee_rl_id_type.visibility = View.GONE
            }
            2 -> {
                findViewById<TextView>(R.id.top_tv_title).text = "收款方信息"
                showOrgPart()
            }

        }


        // In read-only mode every input is disabled and the submit bar hidden. The relation row
        // stays enabled so its screen can still be opened, with isEdit 2 passed from
        // initClickEvent.
        if (isCanEdit) {
            perfect_payee_rl_choose_relation.isEnabled = true
            perfect_payee_et_name.isEnabled = true
            perfect_payee_et_id_num.isEnabled = true
            perfect_payee_et_contact.isEnabled = true
            perfect_payee_rl_bank_choose.isEnabled = true
            perfect_payee_et_credit_card_num.isEnabled = true
            perfect_payee_rl_id_type_choose.isEnabled = true
            perfect_payee_rl_orgName.isEnabled = true
            perfect_payee_rl_branch.isEnabled = true
            perfect_payee_ll_submit.visibility = View.VISIBLE
        } else if (!isCanEdit) {
            perfect_payee_rl_choose_relation.isEnabled = true
            perfect_payee_et_name.isEnabled = false
            perfect_payee_et_id_num.isEnabled = false
            perfect_payee_et_contact.isEnabled = false
            perfect_payee_rl_bank_choose.isEnabled = false
            perfect_payee_et_credit_card_num.isEnabled = false
            perfect_payee_rl_id_type_choose.isEnabled = false
            perfect_payee_rl_orgName.isEnabled = false
            perfect_payee_rl_branch.isEnabled = false
            perfect_payee_ll_submit.visibility = View.GONE
        }
    }

    /**
     * intent!! and the cast of "receive" throw if the intent or that extra is missing, so callers
     * must always pass a Receive, even an empty one for a new payee.
     */
    override fun getIntent(intent: Intent?) {
        type = intent!!.getIntExtra("type", -1)//0:收款人信息  2:收款方信息
        activityId = intent.getIntExtra("activityId", -1)//活动ID
        dataReceive = intent.getSerializableExtra("receive") as Receive
        isCanEdit = intent.getBooleanExtra("isCanEdit", true)//用于控制页面是否可编辑
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initView, because every step there reaches views through
        // the synthetic properties.
        setContentView(R.layout.activity_perfect_payee)
        initView()
    }

    /**
     * Order matters: the adapter must exist before fillData hands it saved pictures, and the click
     * handlers branch on the type read in getIntent.
     */
    private fun initView() {
        initTvService()
        initPicRecycleView()
        initClickEvent()
        fillData()
    }

    /**客服电话提示*/
    private fun initTvService() {
        setServicePhoneTip(perfect_payee_tv_service,2)
    }

    /**pic选择器适配器设置*/
    private fun initPicRecycleView() {
         // The extra false argument is passed only when editing is off; 3 is passed as given in
         // both cases.
         picAdapter =
            when (isCanEdit) {
                true -> PicSelectorAdapter(this, 3)
                false -> PicSelectorAdapter(this, 3, false)
            }
        perfect_payee_recycleView.layoutManager =
                GridLayoutManager(this, 4)
        perfect_payee_recycleView.itemAnimator =
                DefaultItemAnimator()
        perfect_payee_recycleView.isNestedScrollingEnabled =
                false
        perfect_payee_recycleView.adapter = picAdapter
        // Deleting a grid item removes the same position from data_pic, keeping the submitted list
        // in step with what is shown.
        picAdapter!!.setOnItemClickListen { view: View, positon: Int ->
            when (view.id) {
                R.id.item_gv_iv_delete -> data_pic.removeAt(positon)
            }
        }
    }

    /**点击事件初始化*/
    private fun initClickEvent() {

        //根据type设置关系或证件类型的选择事件
        when(type) {
            0 -> {
                // The relation screen gets the current pictures and relation and returns both
                // under RELATIONPIC; isEdit is 1 while editing and 2 when read-only.
                perfect_payee_rl_choose_relation.setOnClickListener {
                    val intent = Intent(this@PerfectPayeeActivity, VerifyRelationActivity::class.java)
                    intent.putExtra("type", 2)
                    intent.putExtra("picList", data_pic as Serializable)
                    intent.putExtra("isEdit", when (isCanEdit) {
                        true -> 1
                        false -> 2
                    })
                    intent.putExtra("typeRelation", typeRelation)
                    startActivityForResult(intent, RELATIONPIC)
                }

            }
            2 ->{
                // options1Item and pvOptions are shared with the bank picker, so the list is
                // cleared and refilled before each build. With only 个人 offered, a pick here sets
                // typeRelation to 0.
                perfect_payee_rl_id_type_choose.setOnClickListener {
                    CommonTools.closeKeyboard(this@PerfectPayeeActivity)
                    options1Item.clear()
                    options1Item.add("个人")
                    initOptionPicker(perfect_payee_tv_id_type)
                    pvOptions.show()
                }
            }
        }

        //确定提交事件
        perfect_payee_tv_submit.setOnClickListener {
            submitData()
        }
        //选择银行弹框事件
        perfect_payee_rl_bank_choose.setOnClickListener {
            // Every bank name contains 银行, which is how the picker callback tells a bank pick from
            // an ID-type pick and leaves typeRelation alone.
            CommonTools.closeKeyboard(this@PerfectPayeeActivity)
            options1Item.clear()
            options1Item.add("建设银行")
            options1Item.add("工商银行")
            options1Item.add("农业银行")
            options1Item.add("交通银行")
            options1Item.add("中国银行")
            options1Item.add("光大银行")
            options1Item.add("招商银行")
            options1Item.add("中信银行")
            options1Item.add("民生银行")
            options1Item.add("兴业银行")
            options1Item.add("广发银行")
            options1Item.add("浦发银行")
            options1Item.add("平安银行")
            options1Item.add("邮政银行")
            // The picker is rebuilt with perfect_payee_tv_bank as target, so the chosen name lands
            // there and is later sent as the bank name.
            initOptionPicker(perfect_payee_tv_bank)
            pvOptions.show()
        }
    }

    /**审核机构收款人信息 或者修改机构收款人信息*/
    private fun showOrgPart() {
        // A saved record's type picks the person (0) or institution (1) layout, and a new record
        // defaults to person. Any other saved type changes nothing and leaves typeRelation at -1.
        if (dataReceive.id!=null){
            when(dataReceive.type) {
                0 -> {
                    perfect_payee_ll_person.visibility = View.GONE
                    perfect_payee_person_ll_pic.visibility = View.VISIBLE
                    perfect_payee_rl_id_type.visibility = View.VISIBLE
                    perfect_payee_rl_name.visibility = View.VISIBLE
                    perfect_payee_rl_id_num.visibility = View.VISIBLE
                    perfect_payee_rl_contact.visibility = View.VISIBLE
                    perfect_payee_rl_orgName.visibility = View.GONE
                    perfect_payee_rl_branch.visibility = View.VISIBLE
                    typeRelation = 0
                }
                1 -> {

                    perfect_payee_ll_person.visibility = View.GONE
                    perfect_payee_person_ll_pic.visibility = View.GONE
                    perfect_payee_rl_id_type.visibility = View.VISIBLE
                    perfect_payee_rl_name.visibility = View.GONE
                    perfect_payee_rl_id_num.visibility = View.GONE
                    perfect_payee_rl_contact.visibility = View.GONE
                    perfect_payee_rl_orgName.visibility = View.VISIBLE
                    perfect_payee_rl_branch.visibility = View.VISIBLE
                    typeRelation = 1
                }
            }
        }else{
            perfect_payee_ll_person.visibility = View.GONE
            perfect_payee_person_ll_pic.visibility = View.VISIBLE
            perfect_payee_rl_id_type.visibility = View.VISIBLE
            perfect_payee_rl_name.visibility = View.VISIBLE
            perfect_payee_rl_id_num.visibility = View.VISIBLE
            perfect_payee_rl_contact.visibility = View.VISIBLE
            perfect_payee_rl_orgName.visibility = View.GONE
            perfect_payee_rl_branch.visibility = View.VISIBLE
            typeRelation = 0
        }
    }

    /**根据证件类型切换显示内容*/
    private fun changeIdType() {
        // Applies the same visibility rules as showOrgPart, driven by the current typeRelation
        // after the ID-type picker changes it; -1 or any other value leaves the layout untouched.
        when(typeRelation){
            0 -> {
                perfect_payee_ll_person.visibility = View.GONE
                perfect_payee_person_ll_pic.visibility = View.VISIBLE
                perfect_payee_rl_id_type.visibility = View.VISIBLE
                perfect_payee_rl_name.visibility = View.VISIBLE
                perfect_payee_rl_id_num.visibility = View.VISIBLE
                perfect_payee_rl_contact.visibility = View.VISIBLE
                perfect_payee_rl_orgName.visibility = View.GONE
                perfect_payee_rl_branch.visibility = View.VISIBLE
            }
            1 -> {
                perfect_payee_ll_person.visibility = View.GONE
                perfect_payee_person_ll_pic.visibility = View.GONE
                perfect_payee_rl_id_type.visibility = View.VISIBLE
                perfect_payee_rl_name.visibility = View.GONE
                perfect_payee_rl_id_num.visibility = View.GONE
                perfect_payee_rl_contact.visibility = View.GONE
                perfect_payee_rl_orgName.visibility = View.VISIBLE
                perfect_payee_rl_branch.visibility = View.VISIBLE
            }
            else ->{

            }
        }
    }

    /**完善或修改时，填充后台的数据*/
    private fun fillData() {
        // Only saved records are copied into the form.
        if(dataReceive.id!=null){
            when (type) {
                0 -> {
                    perfect_payee_tv_relation.text =
                            when {
                                dataReceive.type==0 -> "本人"
                                dataReceive.type==1 -> "子女/父母/兄弟姐妹"
                                dataReceive.type==2 -> "配偶"
                                dataReceive.type==3 -> "其他亲友(非直系)"
                                else ->""
                            }
                    // Throws if the saved record has no type. The relation label above maps 0 to
                    // 3, and any other number gives an empty label while still becoming
                    // typeRelation.
                    typeRelation = dataReceive.type!!
                    perfect_payee_et_name.setText(dataReceive.name)
                    perfect_payee_et_id_num.setText(dataReceive.cardNumber)
                    perfect_payee_et_contact.setText(dataReceive.phone)
                    perfect_payee_tv_bank.text = dataReceive.bankName
                    perfect_payee_et_credit_card_num.setText(dataReceive.bankNumber)
                    perfect_payee_et_branch.setText(dataReceive.branch)
                    // Throws if picUrl is null. These pictures go into data_pic only, not the
                    // grid, since the relation screen receives them from there.
                    data_pic = dataReceive.picUrl!!
                }
                2 -> {
                    // Relies on typeRelation set by showOrgPart. Institution records fill only
                    // name, bank, card number and branch, matching the rows showOrgPart shows.
                    when(typeRelation){
                        0 -> {
                            perfect_payee_tv_id_type.text = "个人"
                            perfect_payee_et_name.setText(dataReceive.name)
                            perfect_payee_et_id_num.setText(dataReceive.cardNumber)
                            perfect_payee_et_contact.setText(dataReceive.phone)
                            perfect_payee_tv_bank.text = dataReceive.bankName
                            perfect_payee_et_credit_card_num.setText(dataReceive.bankNumber)
                            perfect_payee_et_branch.setText(dataReceive.branch)
                            data_pic = dataReceive.picUrl!!
                            if (picAdapter!=null){
                                picAdapter!!.addList(data_pic)
                            }
                        }
                        1 -> {
                            perfect_payee_tv_id_type.text = "机构"
                            perfect_payee_et_orgName.setText(dataReceive.name)
                            perfect_payee_tv_bank.text = dataReceive.bankName
                            perfect_payee_et_credit_card_num.setText(dataReceive.bankNumber)
                            perfect_payee_et_orgName.setText(dataReceive.name)
                            perfect_payee_et_branch.setText(dataReceive.branch)
                        }
                    }

                }
            }
        }
    }

    /**弹出选择框（银行/证件类型）*/
     override fun initOptionPicker(textView: TextView){
        // The listener reads options1Item when a choice is made, so the index refers to the list
        // loaded for this build; for example, index 1 of the bank list writes 工商银行 into
        // perfect_payee_tv_bank.
        pvOptions = OptionsPickerView.Builder(this,
                OptionsPickerView.OnOptionsSelectListener { options1, _, _, _ ->
                    textView.text = options1Item[options1]
                    // A non-bank choice is an ID type: 个人 sets typeRelation to 0, 机构 sets it to 1,
                    // and changeIdType redraws the rows to match.
                    if(!options1Item[options1].contains("银行")){
                        when(options1Item[options1]){
                            "个人" -> {
                                typeRelation = 0
                                changeIdType()
                            }
                            "机构" -> {
                                typeRelation = 1
                                changeIdType()
                            }
                        }
                    }
                })
                .setTitleBgColor(ContextCompat.getColor(mContext, R.color.colorWhite))
                .setCancelColor(Color.parseColor("#909090"))
                .setSubmitColor(ContextCompat.getColor(mContext, R.color.themeColor))
                .setDividerColor(ContextCompat.getColor(mContext, R.color.colorWhite))
                .setTextColorCenter(ContextCompat.getColor(mContext, R.color.themeColor))
                .setContentTextSize(20)
                .setOutSideCancelable(true)
                .build()
        // The picker shows the same shared list the listener indexes into, so the two stay aligned
        // until the list is cleared for the next picker.
        pvOptions.setPicker(options1Item)
    }


    /**
     * 图片选择及关系选择回调
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Code 1346 carries newly picked images; the other handled code is RELATIONPIC.
        if (resultCode == RESULT_OK&& requestCode== 1346){
            val images = MatisseImageSelectorUtils.obtainPathResult(data)
            // Picks are deduplicated through a HashSet, which drops their order. A pick already in
            // data_pic is removed and appended again, so each path appears once. For example,
            // data_pic [a, b] and picks [b, c] give img_temp [b] and data_pic [a], then a followed
            // by b and c in hash order.
            val hash = HashSet<String>()
            val img_temp = ArrayList<String>()
            hash.addAll(images)
            images.clear()
            images.addAll(hash)
            for (img in images) {
                for (data_img in data_pic) {
                    if (data_img.equals(img)) {
                        img_temp.add(img)
                    }
                }
            }
            if (img_temp.size>0) {
                data_pic.removeAll(img_temp)
            }
            if (images != null && images.size > 0) {
                data_pic.addAll(images)
                if (picAdapter!=null){
                    picAdapter!!.addList(data_pic)
                }
            }
        }else if (resultCode == RESULT_OK && requestCode == RELATIONPIC) {
            // The relation screen must return picList, or the cast throws. Its list replaces
            // data_pic's contents in place, and typeRelation defaults to -1, which shows an empty
            // label, as does any value above 3.
            val picList = data?.getStringArrayListExtra("picList") as ArrayList<String>
            val type = data!!.getIntExtra("typeRelation", -1)
            data_pic.clear()
            data_pic.addAll(picList)
            typeRelation = type
            perfect_payee_tv_relation.text =
                    when {
                        typeRelation==0 -> "本人"
                        typeRelation==1 -> "子女/父母/兄弟姐妹"
                        typeRelation==2 -> "配偶"
                        typeRelation==3 -> "其他亲友(非直系)"
                        else ->""
                    }
        }
    }


    /**提交信息*/
    private fun submitData() {
        // checkIsEmpty returns true when a field is missing, so submission starts only after every
        // check passes. The button stays disabled until handler or an upload error re-enables it.
        if (!checkIsEmpty()) {
            perfect_payee_tv_submit.setEnabled(false)
            showProgressDialog("提交中...")
            // Institutions and a type 0 payee who is the beneficiary themself post at once without
            // uploading; every other case rebuilds stringBuffer from the pictures first.
            if((type==2&&typeRelation==1)||(type==0&&typeRelation==0))
            {
                postData()
            }else {
                stringBuffer = StringBuffer()
                upLoadPic(data_pic, stringBuffer)
            }
        }
    }

    /**网络请求*/
    private fun postData() {
        // Institution posts send the organisation name as the name and empty strings for ID
        // number, pictures and contact; dataReceive.id is null for a new payee.
        if (type==2&&typeRelation==1){
            NetworkUtils.audit_new_receive(mContext,activityId,typeRelation,
                    perfect_payee_et_orgName.text.toString(), "", "",
                    "", perfect_payee_tv_bank.text.toString(), perfect_payee_et_credit_card_num.text.toString(),
                    perfect_payee_et_branch.text.toString(), dataReceive!!.id,type, handler)

        }else {
            // Person posts include the picture save names collected in stringBuffer by upLoadPic.
            NetworkUtils.audit_new_receive(mContext,activityId,typeRelation,
                    perfect_payee_et_name.text.toString(), perfect_payee_et_id_num.text.toString(), stringBuffer.toString(),
                    perfect_payee_et_contact.text.toString(),perfect_payee_tv_bank.text.toString(),
                    perfect_payee_et_credit_card_num.text.toString(),
                    perfect_payee_et_branch.text.toString(),dataReceive!!.id,type, handler)
        }
    }


    /**
     * 判断输入是否为空
     */
    private fun checkIsEmpty(): Boolean {
         // Checks run in screen order and stop at the first blank field with a toast. The type 2
         // person case also needs at least one picture, while type 0 checks no pictures here. Any
         // other type or typeRelation passes.
         when(type){
             0 -> {
                 if(perfect_payee_tv_relation.text.trim().isEmpty()){
                     toast("请选择与受助人关系")
                     return true
                 }
                 if(perfect_payee_et_name.text.trim().isEmpty()){
                     toast("请填写收款人真实姓名")
                     return true
                 }
                 if(perfect_payee_et_id_num.text.trim().isEmpty()){
                     toast("请填写收款人身份证号")
                     return true
                 }
                 if(perfect_payee_et_contact.text.trim().isEmpty()){
                     toast("请填写收款人联系电话")
                     return true
                 }
                 if(perfect_payee_tv_bank.text.trim().isEmpty()){
                     toast("请选择开户银行")
                     return true
                 }
                 if(perfect_payee_et_branch.text.trim().isEmpty()){
                     toast("请填写开户支行")
                     return true
                 }
                 if(perfect_payee_et_credit_card_num.text.trim().isEmpty()){
                     toast("请填写银行卡号")
                     return true
                 }
             }
             2 -> {
                 when (typeRelation){
                     0 ->{
                         if(perfect_payee_et_name.text.trim().isEmpty()){
                             toast("请填写收款人真实姓名")
                             return true
                         }
                         if(perfect_payee_et_id_num.text.trim().isEmpty()){
                             toast("请填写收款人身份证号")
                             return true
                         }
                         if(perfect_payee_et_contact.text.trim().isEmpty()){
                             toast("请填写收款人联系电话")
                             return true
                         }
                         if(perfect_payee_tv_bank.text.trim().isEmpty()){
                             toast("请选择开户银行")
                             return true
                         }
                         if(perfect_payee_et_branch.text.trim().isEmpty()){
                             toast("请填写开户支行")
                             return true
                         }
                         if(perfect_payee_et_credit_card_num.text.trim().isEmpty()){
                             toast("请填写银行卡号")
                             return true
                         }
                         if(data_pic.size==0){
                             toast("请选择图片上传")
                             return true
                         }

                     }
                     1 -> {
                         if(perfect_payee_et_orgName.text.trim().isEmpty()){
                             toast("请填写机构名称")
                             return true
                         }
                         if(perfect_payee_tv_bank.text.trim().isEmpty()){
                             toast("请选择开户银行")
                             return true
                         }
                         if(perfect_payee_et_branch.text.trim().isEmpty()){
                             toast("请填写开户支行")
                             return true
                         }
                         if(perfect_payee_et_credit_card_num.text.trim().isEmpty()){
                             toast("请填写银行卡号")
                             return true
                         }
                     }
                 }
             }

         }
        return false
    }

    /***
     * 上传图片
     */
    private fun upLoadPic(list: List<String>, stringBuffer: StringBuffer) {
        // An empty list goes straight to postData, leaving stringBuffer as it is.
        if (list.isNotEmpty()) {
            var fileList: MutableMap<String, File> = mutableMapOf()
            // For a saved record, entries starting with http are already on the server, so only
            // their save names from dataReceive.pics are appended. Local paths are compressed and
            // keyed "file" plus their index, e.g. file1 for the second entry.
            if (dataReceive.id!=null){
                val pics = dataReceive.pics
                for (i in 0 until list.size){
                    if (list.get(i).startsWith("http")){
                        // 已上传的网络图片，只拼接其保存名
                        var index =   pics!!.indices.filter (
                                {(list.get(i).contains(pics!!.get(it))) })
                        // Every saved name found inside the URL is appended, so one URL may add
                        // none or several. The comma is left off only when that URL is the last
                        // list entry.
                        for (j in index){
                            if (i==list.size-1){
                                stringBuffer.append(pics!!.get(j))
                            }else{
                                stringBuffer.append(pics!!.get(j)+",")
                            }
                        }
                   }else
                    {
                        fileList.put("file"+i,File(MatisseImageSelectorUtils.obtainCompressPic(list[i])))
                    }
                }


            }else{
                // A new record has nothing on the server yet, so every entry is compressed and
                // uploaded.
                for (i in list.indices) {
                    fileList.put("file"+i,File(MatisseImageSelectorUtils.obtainCompressPic(list[i])))
                }
            }
            // When every picture is already on the server, nothing is uploaded and the names
            // gathered above are posted directly.
            if (fileList.size==0){
                postData()
            }else{
                Log.e("list---file",fileList.size.toString()+"===="+fileList.toString())
                // mutableMapOf returns a LinkedHashMap, a HashMap subclass, so this cast succeeds.
                ZsOkHttpUtils.upFileLoad(Constants.ServerUrl.uploadImage_more,fileList as HashMap<String, File>,object : ZsOkHttpCallBack(){
                    override fun onSuccess(result: JSONObject) {
                        Log.e("list",result.toString())
                        // The saveName values from the server are appended after any names already
                        // in the buffer, separated by a comma, then the form is posted. A null list
                        // leaves the request unsent, closes the dialog and re-enables submit.
                        val picInfoList = JSONArray.parseArray(result.getString("list"), PicInfo::class.java)
                        if (picInfoList != null) {
                            // The buffer ends without a comma when the last list entry was a URL,
                            // so one is added before the new names. For example, "p1" plus
                            // uploaded s1 and s2 gives "p1,s1,s2", and "p1," gives the same with
                            // no doubled comma.
                            if (stringBuffer.isNotEmpty() && !stringBuffer.endsWith(",")) {
                                stringBuffer.append(",")
                            }
                            for (i in 0 until picInfoList.size) {
                                if (i == picInfoList.size - 1) {
                                    stringBuffer.append(picInfoList.get(i).saveName)
                                } else {
                                    stringBuffer.append(picInfoList.get(i).saveName + ",")
                                }
                            }
                            postData()
                        } else {
                            dismissProgressDialog()
                            perfect_payee_tv_submit.isEnabled = true
                        }
                    }

                    // Any upload failure ends the attempt. A timeout, detected from the exception
                    // text, gets its own toast, and the dialog and submit button are reset in
                    // every case.
                    override fun onError(call: Call, e: Exception, id: Int) {
                        Log.e("上传错误",e.toString()+"==id："+id +"=="+call.request())
                        if (e.toString().contains("timeout"))
                            toast("图片上传超时，请重试")
                        dismissProgressDialog()
                        perfect_payee_tv_submit.isEnabled = true
                    }

                })
            }
        }else{
            postData()
        }
    }



}
