/*
 * Collects the extra details for a help campaign, either about the person being helped (type 0) or
 * about the organising institution (type 2), and sends them to the server. The values arrive in
 * the launching Intent and pick which of two scroll panels is shown, whether its fields can be
 * edited, and which saved record pre-fills them. Submitting goes through three steps in order:
 * checkIsEmpty validates the fields and turns picker labels into codes, upLoadPic uploads the
 * locally picked images and builds a comma-joined list of image names in stringBuffer, then
 * postDataPerson or postDataOrg sends everything. The server reply comes back through handler,
 * which closes the screen on success or re-enables the submit button. Images picked in the gallery
 * come back through onActivityResult and are merged into data_picPerson or data_picOrg.
 */
package com.welleno.weicharity.ui.trends.activity

import android.app.Activity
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
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.bumptech.glide.Glide
import com.flyco.roundview.RoundTextView
import com.welleno.weicharity.R
import com.welleno.weicharity.base.BaseActivity
import com.welleno.weicharity.bean.PicInfo
import com.welleno.weicharity.bean.trendsDetails.Info
import com.welleno.weicharity.constant.Constants
import com.welleno.weicharity.network.NetworkUtils
import com.welleno.weicharity.network.base.ZsOkHttpCallBack
import com.welleno.weicharity.network.base.ZsOkHttpUtils
import com.welleno.weicharity.ui.mine.activity.QuestionActivity
import com.welleno.weicharity.ui.mine.adapter.PicSelectorAdapter
import com.welleno.weicharity.utils.CommonTools
import com.welleno.weicharity.utils.DensityUtils
import com.welleno.weicharity.utils.MatisseImageSelectorUtils

import java.io.File

import okhttp3.Call

import org.jetbrains.anko.toast

/**
 * 完善受助者信息(居民)或者 发材料（机构）
 */
class PerfectRecipientsActivity : BaseActivity() {

    /**
     * One adapter per panel; each is created only when its panel is set up, so the other one stays
     * null.
     */
    private var picPersonAdapter: PicSelectorAdapter? = null
    private var picOrgAdapter: PicSelectorAdapter? = null


    /**
     * Null means "not chosen"; filled by checkIsEmpty from the picker text just before posting.
     */
    private var isSafe: Int? = null //是否参保 1 是 0 否
    private var isBuy: Int? = null //是否购买商业保险 1 是 0 否
    /**
     * Set by checkIsEmpty from the label text. The picker lists "未变卖" (not sold), "已变卖" (sold),
     * "变卖中" (selling), so picker order does not match these codes.
     */
    private var houseState: Int = 0    //房产状态:0未选择 1未变卖  2变卖中 3已变卖
    private var carState: Int = 0    //车辆状态:0未选择 1未变卖  2变卖中 3已变卖
    /**
     * Comma-joined image names sent as the picture field. It is rebuilt on every submit, appended
     * to by upLoadPic and its upload callback, and read by the post methods.
     */
    private var stringBuffer: StringBuffer = StringBuffer()
    /**
     * Record to pre-fill and update. A null id marks a new entry: nothing is pre-filled and every
     * picture is treated as a local file.
     */
    private var dataInfo: Info = Info()

    /**
     * Picture paths for each panel. Entries starting with "http" are images already on the server;
     * the others are local files that still need uploading.
     */
    private var data_picPerson: ArrayList<String> = arrayListOf()
    private var data_picOrg: ArrayList<String> = arrayListOf()


    /**
     * Tracks whether the house and car sections of the person panel are expanded; the click
     * handler flips it.
     */
    private var isZxOpen: Boolean = true

    /**
     * Only 0 and 2 are handled in the when blocks; any other value shows neither panel and makes
     * submit do nothing.
     */
    private var type = -1    //类型：-1 无效  0 受助者补充信息  2 机构
    /**
     * PERSON and ORG are handed to audit_new_info together with handler, and handler matches
     * msg.what against them. Their values differ from type's 0/2.
     */
    private var PERSON = 0   //受助者
    private val ORG = 1   //机构

    private var activityId = -1   //活动id

    private var isCanEdit = true  //是否可编辑


    /**
     * Only the layout is set here; views are looked up in findViewByIDS, which reads type and
     * isCanEdit, so getIntent must have run first.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_perfect_recipients)
    }


    /**
     * Wires the "常见问题" (FAQ) header button, shows the panel matching type, and then enables or
     * locks the input fields of both panels according to isCanEdit.
     */
    override fun findViewByIDS() {
        findViewById<TextView>(R.id.top_tv_right).text = "常见问题"
        findViewById<RelativeLayout>(R.id.top_rl_right).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.top_rl_right).setOnClickListener {
            startActivity(QuestionActivity::class.java)
        }

        when (type) {
            0 -> {
                findViewById<TextView>(R.id.top_tv_title).text = "受助者身份验证"
                findViewById<ScrollView>(R.id.perfect_recipients_ll_person).visibility = View.VISIBLE
                findViewById<ScrollView>(R.id.perfect_recipients_ll_org).visibility = View.GONE
                initViewPerson()
            }
            2 -> {
                findViewById<TextView>(R.id.top_tv_title).text = "发起机构信息"
                findViewById<ScrollView>(R.id.perfect_recipients_ll_person).visibility = View.GONE
                findViewById<ScrollView>(R.id.perfect_recipients_ll_org).visibility = View.VISIBLE
                initViewOrg()
            }
        }
        // Fields of both panels are toggled whichever panel is visible; the hidden panel's views
        // exist in the layout, so this is harmless. In read-only mode both submit buttons are
        // hidden.
        if (isCanEdit) {//可编辑
            findViewById<EditText>(R.id.perfect_recipients_person_et_name).isEnabled = true
            findViewById<EditText>(R.id.perfect_recipients_person_et_id_num).isEnabled = true
            findViewById<RelativeLayout>(R.id.perfect_recipients_person_rl_ysb).isEnabled = true
            findViewById<RelativeLayout>(R.id.perfect_recipients_person_rl_bx).isEnabled = true
            findViewById<EditText>(R.id.perfect_recipients_person_et_house_num).isEnabled = true
            findViewById<EditText>(R.id.perfect_recipients_person_et_house_value).isEnabled = true

            findViewById<RelativeLayout>(R.id.perfect_recipients_person_rl_house_state).isEnabled = true
            findViewById<EditText>(R.id.perfect_recipients_person_et_car_num).isEnabled = true
            findViewById<EditText>(R.id.perfect_recipients_person_et_car_value).isEnabled = true
            findViewById<RelativeLayout>(R.id.perfect_recipients_person_rl_car_state).isEnabled = true

            findViewById<EditText>(R.id.perfect_recipients_org_et_name).isEnabled = true
            findViewById<EditText>(R.id.perfect_recipients_org_et_contact).isEnabled = true
            findViewById<RelativeLayout>(R.id.perfect_recipients_org_rl_area).isEnabled = true
            findViewById<EditText>(R.id.perfect_recipients_org_et_address).isEnabled = true
            findViewById<EditText>(R.id.perfect_recipients_org_et_number).isEnabled = true

            findViewById<RoundTextView>(R.id.perfect_recipients_person_tv_submit).visibility = View.VISIBLE
            findViewById<RoundTextView>(R.id.perfect_recipients_org_tv_submit).visibility = View.VISIBLE

        } else if (!isCanEdit) {//不可编辑，查看状态
            findViewById<EditText>(R.id.perfect_recipients_person_et_name).isEnabled = false
            findViewById<EditText>(R.id.perfect_recipients_person_et_id_num).isEnabled = false
            findViewById<RelativeLayout>(R.id.perfect_recipients_person_rl_ysb).isEnabled = false
            findViewById<RelativeLayout>(R.id.perfect_recipients_person_rl_bx).isEnabled = false
            findViewById<EditText>(R.id.perfect_recipients_person_et_house_num).isEnabled = false
            findViewById<EditText>(R.id.perfect_recipients_person_et_house_value).isEnabled = false

            findViewById<RelativeLayout>(R.id.perfect_recipients_person_rl_house_state).isEnabled = false
            findViewById<EditText>(R.id.perfect_recipients_person_et_car_num).isEnabled = false
            findViewById<EditText>(R.id.perfect_recipients_person_et_car_value).isEnabled = false
            findViewById<RelativeLayout>(R.id.perfect_recipients_person_rl_car_state).isEnabled = false

            findViewById<EditText>(R.id.perfect_recipients_org_et_name).isEnabled = false
            findViewById<EditText>(R.id.perfect_recipients_org_et_contact).isEnabled = false
            findViewById<RelativeLayout>(R.id.perfect_recipients_org_rl_area).isEnabled = false
            findViewById<EditText>(R.id.perfect_recipients_org_et_address).isEnabled = false
            findViewById<EditText>(R.id.perfect_recipients_org_et_number).isEnabled = false
            findViewById<RoundTextView>(R.id.perfect_recipients_person_tv_submit).visibility = View.GONE
            findViewById<RoundTextView>(R.id.perfect_recipients_org_tv_submit).visibility = View.GONE
        }
    }

    /**********************获取发过来的信息******************************/
    override fun getIntent(intent: Intent?) {
        // type and activityId default to -1 when absent. "info" has to be supplied, because
        // casting a missing extra to the non-null Info type throws.
        type = intent!!.getIntExtra("type", -1)
        activityId = intent.getIntExtra("activityId", -1)
        dataInfo = intent.getSerializableExtra("info") as Info
        isCanEdit = intent.getBooleanExtra("isCanEdit", true)
    }

    /**********************受助者补充信息Start******************************/
    private fun initViewPerson() {
        // Order matters: the adapter must exist before fillDataPerson hands it the saved pictures.
        initPicRecycleView()
        initTvServicePerson()
        initClickEventPerson()
        fillDataPerson()
    }

    /**
     * 计算图片列表，展示
     */
    private fun initPicRecycleView() {
        //设置正方形
        var params = findViewById<LinearLayout>(R.id.perfect_recipients_person_ll_pic).layoutParams as LinearLayout.LayoutParams
        // Item size is half of the screen width minus 40dp of margins. For example, with VmWidth
        // 1080 and a density of 3, 40dp is 120px, giving (1080 - 120) / 2 = 480.
        var height = (Constants.VmWidth - DensityUtils.dp2px(mContext, 40f)) / 2
        params.height = (Constants.VmWidth - DensityUtils.dp2px(mContext, 40f)) / 2
        // The container gets 5dp more than the item, so 480 + 15 = 495px in the example above.
        params.height = params.height + DensityUtils.dp2px(mContext, 5f)
        findViewById<LinearLayout>(R.id.perfect_recipients_person_ll_pic).layoutParams = params
        Log.i("hong-height", "height = " + height)


        picPersonAdapter = PicSelectorAdapter(this, 1,"手持身份证",height)
        findViewById<RecyclerView>(R.id.perfect_recipients_person_recyclerView).layoutManager = GridLayoutManager(this, 1)
        findViewById<RecyclerView>(R.id.perfect_recipients_person_recyclerView).itemAnimator = DefaultItemAnimator()
        findViewById<RecyclerView>(R.id.perfect_recipients_person_recyclerView).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.perfect_recipients_person_recyclerView).adapter = picPersonAdapter
        // Only the delete icon is handled; it drops the entry at that position so the next submit
        // no longer includes it.
        picPersonAdapter!!.setOnItemClickListen(object : PicSelectorAdapter.onItemClickListen {
            override fun onItemClick(view: View, positon: Int) {
                when (view.id) {

                    R.id.item_gv_iv_delete -> {
                        data_picPerson.removeAt(positon)


                    }
                }
            }

        })
    }

    private fun initTvServicePerson() {
        setServicePhoneTip(findViewById<TextView>(R.id.perfect_recipients_person_tv_service), 2)
    }

    private fun initClickEventPerson() {
        //展开，收起
        findViewById<RelativeLayout>(R.id.perfect_recipients_person_rl_zx)
                .setOnClickListener {
                    // The arrow icon switches with each toggle so it reflects the current state of
                    // the house and car sections.
                    if (isZxOpen) {
                        findViewById<LinearLayout>(R.id.perfect_recipients_person_ll_house).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.perfect_recipients_person_ll_car).visibility = View.GONE
                        findViewById<ImageView>(R.id.perfect_recipients_person_iv_zx).setImageResource(R.drawable.icon_arrow_up)
                        isZxOpen = false
                    } else if (!isZxOpen) {
                        findViewById<LinearLayout>(R.id.perfect_recipients_person_ll_house).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.perfect_recipients_person_ll_car).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.perfect_recipients_person_iv_zx).setImageResource(R.drawable.icon_arrow_down)
                        isZxOpen = true
                    }
                }


        //是否参保
        findViewById<RelativeLayout>(R.id.perfect_recipients_person_rl_ysb)
                .setOnClickListener {
                    // options1Item and pvOptions are shared by all four pickers, so each click
                    // clears the list and loads its own labels before showing. checkIsEmpty later
                    // reads the target TextView's text and maps these labels back to codes.
                    CommonTools.closeKeyboard(this)
                    options1Item.clear()
                    options1Item.add("是")
                    options1Item.add("否")
                    initOptionPicker(findViewById<TextView>(R.id.perfect_recipients_person_tv_ysb))
                    pvOptions.show()


                }
        //是否购买商业保险
        findViewById<RelativeLayout>(R.id.perfect_recipients_person_rl_bx)
                .setOnClickListener {
                    CommonTools.closeKeyboard(this)
                    options1Item.clear()
                    options1Item.add("是")
                    options1Item.add("否")
                    initOptionPicker(findViewById<TextView>(R.id.perfect_recipients_person_tv_bx))
                    pvOptions.show()
                }

        //房产是否已变卖
        findViewById<RelativeLayout>(R.id.perfect_recipients_person_rl_house_state)
                .setOnClickListener {
                    // The house and car pickers offer "未变卖", "已变卖", "变卖中" in that order;
                    // checkIsEmpty maps them to 1, 3 and 2.
                    CommonTools.closeKeyboard(this)
                    options1Item.clear()
                    options1Item.add("未变卖")
                    options1Item.add("已变卖")
                    options1Item.add("变卖中")
                    initOptionPicker(findViewById<TextView>(R.id.perfect_recipients_person_tv_house_state))
                    pvOptions.show()
                }

        //车辆是否已变卖
        findViewById<RelativeLayout>(R.id.perfect_recipients_person_rl_car_state)
                .setOnClickListener {
                    CommonTools.closeKeyboard(this)
                    options1Item.clear()
                    options1Item.add("未变卖")
                    options1Item.add("已变卖")
                    options1Item.add("变卖中")
                    initOptionPicker(findViewById<TextView>(R.id.perfect_recipients_person_tv_car_state))
                    pvOptions.show()
                }

        //提交按钮
        findViewById<RoundTextView>(R.id.perfect_recipients_person_tv_submit)
                .setOnClickListener {
                    // Both panels' submit buttons share submitData, which branches on type.
                    submitData()
                }
    }

    private fun fillDataPerson() {
        // Fills the panel only for an existing record. The yes/no flags become "是" (yes) or "否"
        // (no); any other value leaves the field blank so it still counts as unanswered.
        if (dataInfo.id != null) {
            findViewById<EditText>(R.id.perfect_recipients_person_et_name).setText(dataInfo.name)
            findViewById<EditText>(R.id.perfect_recipients_person_et_id_num).setText(dataInfo.cardNumber)
            findViewById<TextView>(R.id.perfect_recipients_person_tv_ysb).text = when (dataInfo.isSafe) {
                0 -> "否"
                1 -> "是"
                else -> ""
            }
            findViewById<TextView>(R.id.perfect_recipients_person_tv_bx).text = when (dataInfo.isBuy) {
                0 -> "否"
                1 -> "是"
                else -> ""
            }
            // A count of "0" or a price of "0.00" is shown as blank so the user gets an empty
            // field instead of a placeholder zero.
            findViewById<EditText>(R.id.perfect_recipients_person_et_house_num).setText(if (dataInfo.houseCount == "0") "" else dataInfo.houseCount)
            findViewById<EditText>(R.id.perfect_recipients_person_et_house_value).setText(if (dataInfo.housePrice == "0.00") "" else dataInfo.housePrice)
            findViewById<TextView>(R.id.perfect_recipients_person_tv_house_state).text = when (dataInfo.houseState) {
                0 -> ""
                1 -> "未变卖"
                2 -> "变卖中"
                3 -> "已变卖"
                else -> ""
            }
            findViewById<EditText>(R.id.perfect_recipients_person_et_car_num).setText(if (dataInfo.cartCount == "0") "" else dataInfo.cartCount)
            findViewById<EditText>(R.id.perfect_recipients_person_et_car_value).setText(if (dataInfo.cartPrice == "0.00") "" else dataInfo.cartPrice)
            findViewById<TextView>(R.id.perfect_recipients_person_tv_car_state).text = when (dataInfo.cartState) {
                0 -> ""
                1 -> "未变卖"
                2 -> "变卖中"
                3 -> "已变卖"
                else -> ""
            }
            // The record's picture URLs become the working list; later deletes and picks act on
            // this list.
            data_picPerson = dataInfo.picUrl
            // When editable, the pictures go into the selector grid. In read-only mode the grid is
            // hidden and only the first picture is shown in a plain ImageView.
            if (isCanEdit) {
                picPersonAdapter?.addList(data_picPerson)
            } else if (!isCanEdit) {
                findViewById<RecyclerView>(R.id.perfect_recipients_person_recyclerView).visibility = View.GONE
                Glide.with(mContext).load(data_picPerson[0]).into(findViewById<ImageView>(R.id.perfect_recipients_person_iv_pic))
                findViewById<ImageView>(R.id.perfect_recipients_person_iv_pic).visibility = View.VISIBLE
            }

        }

    }

    private fun postDataPerson() {
        // Sends the person's fields. The three "" arguments are the contact, area and address
        // slots that only the organisation form fills. isSafe, isBuy, houseState and carState must
        // already have been set by checkIsEmpty.
        NetworkUtils.audit_new_info(mContext, activityId,
                findViewById<EditText>(R.id.perfect_recipients_person_et_name).text.toString(),
                findViewById<EditText>(R.id.perfect_recipients_person_et_id_num).text.toString(),
                stringBuffer.toString(),
                "",
                "",
                "",
                isSafe,
                isBuy,
                findViewById<EditText>(R.id.perfect_recipients_person_et_house_num).text.toString(),
                findViewById<EditText>(R.id.perfect_recipients_person_et_house_value).text.toString(),
                houseState,
                findViewById<EditText>(R.id.perfect_recipients_person_et_car_num).text.toString(),
                findViewById<EditText>(R.id.perfect_recipients_person_et_car_value).text.toString(),
                carState,
                dataInfo.id,
                PERSON,
                handler)

    }

    /**********************受助者补充信息End******************************/

    /**********************机构补充信息Start******************************/
    private fun initViewOrg() {

        initTvServiceOrg()    //高咨询热线
        initPicRecycleViewOrg()  //选择图片上传证明文件
        initClickEventOrg()    //点击事件
        fillDataOrg()
    }

    private fun initTvServiceOrg() {
        setServicePhoneTip(findViewById<TextView>(R.id.perfect_recipients_org_tv_service), 2)
    }

    private fun initPicRecycleViewOrg() {
        // A read-only viewer gets an adapter built with the extra false flag; the grid is four
        // columns wide.
        picOrgAdapter = if (isCanEdit) PicSelectorAdapter(this, 4) else PicSelectorAdapter(this, 4, false)
        findViewById<RecyclerView>(R.id.perfect_recipients_org_recycleView).layoutManager = GridLayoutManager(this, 4)
        findViewById<RecyclerView>(R.id.perfect_recipients_org_recycleView).itemAnimator = DefaultItemAnimator()
        findViewById<RecyclerView>(R.id.perfect_recipients_org_recycleView).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.perfect_recipients_org_recycleView).adapter = picOrgAdapter
        // As in the person grid, deleting an item removes its path from data_picOrg so the next
        // submit leaves it out.
        picOrgAdapter!!.setOnItemClickListen(object : PicSelectorAdapter.onItemClickListen {
            override fun onItemClick(view: View, positon: Int) {
                when (view.id) {

                    R.id.item_gv_iv_delete -> {
                        data_picOrg.removeAt(positon)


                    }
                }
            }

        })

    }

    private fun initClickEventOrg() {
        //选择区域
        findViewById<RelativeLayout>(R.id.perfect_recipients_org_rl_area).setOnClickListener {
            // The chosen area text is read back from this TextView by checkIsEmpty and
            // postDataOrg.
            showCityPicker(findViewById<TextView>(R.id.perfect_recipients_org_tv_area))
        }
        //提交按钮
        findViewById<RoundTextView>(R.id.perfect_recipients_org_tv_submit).setOnClickListener {
            submitData()
        }


    }

    private fun fillDataOrg() {
        // Unlike the person panel, the saved pictures go into the grid in both edit and read-only
        // modes.
        if (dataInfo.id != null) {
            findViewById<EditText>(R.id.perfect_recipients_org_et_name).setText(dataInfo.name)
            findViewById<EditText>(R.id.perfect_recipients_org_et_contact).setText(dataInfo.phone)
            findViewById<TextView>(R.id.perfect_recipients_org_tv_area).text = dataInfo.area
            findViewById<EditText>(R.id.perfect_recipients_org_et_address).setText(dataInfo.address)
            findViewById<EditText>(R.id.perfect_recipients_org_et_number).setText(dataInfo.cardNumber)
            data_picOrg = dataInfo.picUrl
            picOrgAdapter?.addList(data_picOrg)

        }
    }

    private fun postDataOrg() {
        // The org form reuses the person request. Name and registration number take the name and
        // ID slots, and the insurance, house and car slots are sent as null or "".
        NetworkUtils.audit_new_info(mContext, activityId,
                findViewById<EditText>(R.id.perfect_recipients_org_et_name).text.toString(),
                findViewById<EditText>(R.id.perfect_recipients_org_et_number).text.toString(),
                stringBuffer.toString(),
                findViewById<EditText>(R.id.perfect_recipients_org_et_contact).text.toString(),
                findViewById<TextView>(R.id.perfect_recipients_org_tv_area).text.toString(),
                findViewById<EditText>(R.id.perfect_recipients_org_et_address).text.toString(),
                null,  //以上信息为完善信息
                null, "", "", null, "", "", null,
                dataInfo.id,
                ORG,
                handler)

    }
    /**********************机构补充信息End******************************/

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only successful results with request code 1346 are handled; that is the code the image
        // picker result must carry.
        if (resultCode == Activity.RESULT_OK && requestCode == 1346) {
            var img_list: ArrayList<String> = MatisseImageSelectorUtils.obtainPathResult(data)
            // The picked paths are first deduplicated through a HashSet, which also drops their
            // original order.
            var img_temp: HashSet<String> = HashSet() //过滤重复数据
            img_temp.addAll(img_list)
            img_list.clear()
            img_list.addAll(img_temp)
            img_temp.clear()
            // Paths the list already holds are removed and then re-added with the new picks, so
            // nothing is duplicated. For example, existing [a, b] plus picks [b, c] gives img_temp
            // {b}, the list becomes [a], then a, b and c in set order.
            when (type) {

                0 -> {
                    for (img: String in img_list) {
                        for (data_img: String in data_picPerson) {
                            if (data_img == img) {
                                img_temp.add(img)
                            }
                        }
                    }
                    if (img_temp.size > 0) {
                        data_picPerson.removeAll(img_temp)
                    }
                    data_picPerson.addAll(img_list)
                    picPersonAdapter?.addList(data_picPerson)


                }

                2 -> {
                    for (img: String in img_list) {
                        for (data_img: String in data_picOrg) {
                            if (data_img == img) {
                                img_temp.add(img)
                            }
                        }
                    }
                    if (img_temp.size > 0) {
                        data_picOrg.removeAll(img_temp)
                    }
                    data_picOrg.addAll(img_list)
                    picOrgAdapter?.addList(data_picOrg)
                }
            }

        }
    }

    /**
     * The submit button is disabled to block repeat taps while the request runs. It is re-enabled
     * by the upload failure paths or by a failed server reply in handler.
     */
    private fun submitData() {
        if (!checkIsEmpty()) {
            when (type) {

                0 ->
                    findViewById<RoundTextView>(R.id.perfect_recipients_person_tv_submit).isEnabled = false
                2 ->
                    findViewById<RoundTextView>(R.id.perfect_recipients_org_tv_submit).isEnabled = false

            }
            // A fresh StringBuffer is made so a retry does not carry image names left over from a
            // failed attempt.
            showProgressDialog("提交中...")


            //图片列表
            stringBuffer = StringBuffer()
            when (type) {

                0 ->
                    upLoadPic(data_picPerson, stringBuffer)

                2 ->
                    upLoadPic(data_picOrg, stringBuffer)
            }
        }
    }

    /**
     * 检测数据是否填写完整
     */
    private fun checkIsEmpty(): Boolean {
        // Returns true when something is missing, after showing a toast for the first missing
        // field. For type 0 it also converts the picker labels into isSafe, isBuy, houseState and
        // carState, so it has to run before postDataPerson.
        when (type) {

            0 -> { //受助者补充信息
                if (findViewById<EditText>(R.id.perfect_recipients_person_et_name).text.trim().isEmpty()) {
                    toast("请填写受助者真实姓名")
                    return true
                }
                if (findViewById<EditText>(R.id.perfect_recipients_person_et_id_num).text.trim().isEmpty()) {
                    toast("请填写受助者身份证号")
                    return true
                }
                if (findViewById<TextView>(R.id.perfect_recipients_person_tv_ysb).text.trim().isEmpty()) {
                    toast("请选择是否按时缴纳医社保")
                    return true
                }
                if (findViewById<TextView>(R.id.perfect_recipients_person_tv_bx).text.trim().isEmpty()) {
                    toast("请选择是否购买相关保险")
                    return true
                }
                // House and car details are optional: a blank state label maps to 0, which means
                // not chosen.
                if (data_picPerson.size == 0) {
                    toast("请上传受助者与其身份证合照")
                    return true
                }
                //解析参保信息
                isSafe = when (findViewById<TextView>(R.id.perfect_recipients_person_tv_ysb).text.toString()) {
                    "" -> null
                    "是" -> 1
                    "否" -> 0
                    else -> isSafe
                }
                //解析购买商业保险信息
                isBuy = when (findViewById<TextView>(R.id.perfect_recipients_person_tv_bx).text.toString()) {
                    "" -> null
                    "是" -> 1
                    "否" -> 0
                    else -> isBuy
                }
                //解析房产变卖信息
                houseState = when (findViewById<TextView>(R.id.perfect_recipients_person_tv_house_state).text.toString()) {
                    "" -> 0
                    "未变卖" -> 1
                    "已变卖" -> 3
                    "变卖中" -> 2
                    else -> houseState
                }
                //解析车辆变卖信息
                carState = when (findViewById<TextView>(R.id.perfect_recipients_person_tv_car_state).text.toString()) {
                    "" -> 0
                    "未变卖" -> 1
                    "已变卖" -> 3
                    "变卖中" -> 2
                    else -> carState
                }
            }

            // The org registration number is not checked here and may be sent blank.
            2 -> { //发起机构补充信息
                if (findViewById<EditText>(R.id.perfect_recipients_org_et_name).text.trim().isEmpty()) {
                    toast("请填写发起机构名称")
                    return true
                }
                if (findViewById<EditText>(R.id.perfect_recipients_org_et_contact).text.trim().isEmpty()) {
                    toast("请填写联系方式")
                    return true
                }
                if (findViewById<TextView>(R.id.perfect_recipients_org_tv_area).text.trim().isEmpty()) {
                    toast("请选择区域")
                    return true
                }
                if (findViewById<EditText>(R.id.perfect_recipients_org_et_address).text.trim().isEmpty()) {
                    toast("请填写详细地址")
                    return true
                }
                if (data_picOrg.size == 0) {
                    toast("请选择图片上传")
                    return true
                }
            }


        }
        // type values other than 0 and 2 pass validation unchecked.
        return false
    }

    /**
     * Splits picList into server images and local files. Server images add their stored names from
     * dataInfo.pics to stringBuffer; local files are compressed and uploaded, and the returned
     * names are appended. After that the matching post method runs.
     */
    private fun upLoadPic(picList: List<String>, stringBuffer: StringBuffer) {

        // checkIsEmpty rejects an empty list before this point, so an empty list posts nothing
        // here.
        if (picList.isNotEmpty()) {
            // The map keeps insertion order, so files go up as file0, file1 and so on in list
            // order. The later cast to HashMap works because LinkedHashMap extends it.
            var fileList: MutableMap<String, File> = LinkedHashMap()
            if (dataInfo.id != null) { //有图片存在时

                var pics = dataInfo.pics
                for (i in 0 until picList.size) {
                    // For an existing record, "http" entries are matched to dataInfo.pics by
                    // substring. Every stored name contained in the URL is appended, followed by a
                    // comma unless this is the last list entry.
                    if (picList[i].startsWith("http")) { //如果是网络图片
                        for (index in pics.indices) {//判断网络图片的位置
                            if (picList[i].contains(pics[index])) {


                                for (j in pics.indices) {
                                    if (index == j) {
                                        if (i != picList.size - 1) {
                                            stringBuffer.append(pics[j] + ",")
                                        } else {
                                            stringBuffer.append(pics[j])
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // The key uses the list position i, so keys can skip numbers where server
                        // images sat.
                        fileList["file" + i] = File(MatisseImageSelectorUtils.obtainCompressPic(picList[i]))
                    }
                }
            } else { //无网络图片存在时
                // A new record has no server images, so every entry is compressed and uploaded.
                for (i in 0 until picList.size) {

                    fileList["file" + i] = File(MatisseImageSelectorUtils.obtainCompressPic(picList[i]))
                }
            }

            // When every picture is already on the server, nothing is uploaded and the names
            // gathered above are posted straight away.
            if (fileList.size == 0) {
                when (type) {
                    0 ->
                        postDataPerson()

                    2 ->
                        postDataOrg()
                }
            } else {
                Log.e("list---file", "" + fileList.size + "====" + fileList.toString())
                // The callback appends to the same buffer the loop above already wrote to, before
                // posting.
                ZsOkHttpUtils.upFileLoad(Constants.ServerUrl.uploadImage_more, fileList as HashMap<String, File>, object : ZsOkHttpCallBack() {
                    override fun onSuccess(result: JSONObject) {
                        Log.e("list", result.toString())
                        // The server's "list" field is parsed into PicInfo entries, and each
                        // saveName is added in order.
                        var picInfoList = JSONArray.parseArray(result.getString("list"), PicInfo::class.java)
                        if (picInfoList != null) {
                            // A comma is added only when earlier names end without one. For
                            // example, "a.jpg" (server image last) becomes "a.jpg,x", while
                            // "a.jpg," gets no second comma before x is added.
                            if (stringBuffer.isNotEmpty() && !stringBuffer.endsWith(",")) {
                                stringBuffer.append(",")
                            }
                            for (i in 0 until picInfoList.size) {
                                if (i != picInfoList.size - 1) {
                                    stringBuffer.append(picInfoList[i].saveName + ",")
                                } else {

                                    stringBuffer.append(picInfoList[i].saveName)
                                }
                            }
                            when (type) {
                                0 ->
                                    postDataPerson()

                                2 ->
                                    postDataOrg()
                            }
                        } else {
                            // When the response has no list, nothing is posted; the dialog is
                            // closed and the submit button re-enabled so the user can try again.
                            dismissProgressDialog()
                            when (type) {
                                0 ->
                                    findViewById<RoundTextView>(R.id.perfect_recipients_person_tv_submit).isEnabled = true

                                2 ->
                                    findViewById<RoundTextView>(R.id.perfect_recipients_org_tv_submit).isEnabled = true
                            }
                        }
                    }

                    // A timeout is spotted by the text of the exception and gets its own toast;
                    // other errors only close the dialog and re-enable the button.
                    override fun onError(call: Call, e: Exception, id: Int) {
                        Log.e("上传错误", e.toString() + "==id：" + id + "==" + call.request())
                        if (e.toString().contains("timeout")) {
                            toast("图片上传超时，请重试")
                        }
                        dismissProgressDialog()
                        when (type) {
                            0 ->
                                findViewById<RoundTextView>(R.id.perfect_recipients_person_tv_submit).isEnabled = true

                            2 ->
                                findViewById<RoundTextView>(R.id.perfect_recipients_org_tv_submit).isEnabled = true
                        }

                    }
                })
            }
        }
    }

    /************************Handler*********************************/
    internal var handler: Handler = object : Handler() {

        // Handles the audit_new_info reply: parses the "result" string from the message bundle as
        // JSON and branches on msg.what.
        override fun handleMessage(msg: Message) {
            val bundle = msg.data
            val result = bundle.getString("result")
            val jsonObject = JSON.parseObject(result)
            // 参数由Message对象传过来
            when (msg.what) {

                // "success" true shows the server's "info" text and closes the screen. False shows
                // it and re-enables the person submit button. A missing flag matches neither
                // branch, but the dialog is still dismissed.
                PERSON -> { //受助者信息补充
                    var b = jsonObject.getBoolean("success")
                    if (b == true) {
                        toast(jsonObject.getString("info"))
                        finish()
                    } else if (b == false) {
                        toast(jsonObject.getString("info"))
                        findViewById<RoundTextView>(R.id.perfect_recipients_person_tv_submit).isEnabled = true

                    }
                    dismissProgressDialog()

                }

                // Same handling as the person branch, but re-enables the org panel's submit button
                // on failure.
                ORG -> { //机构信息补充
                    var b = jsonObject.getBoolean("success")
                    if (b == true) {
                        toast(jsonObject.getString("info"))
                        finish()
                    } else if (b == false) {
                        toast(jsonObject.getString("info"))
                        findViewById<RoundTextView>(R.id.perfect_recipients_org_tv_submit).isEnabled = true

                    }
                    dismissProgressDialog()
                }


            }


        }
    }


}
