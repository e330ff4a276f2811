/*
 * Builds a screen for creating or editing a serious-illness help request: it collects a target
 * amount, title, description and pictures, checks them, uploads any local pictures and then sends
 * the request. The launching intent sets type, where 0 creates a new request and 1 edits the
 * serialized Activity it carries, which prefills the form. A submit runs submitData, then
 * checkIsEmpty, then an optional first-time dialog, then upLoadPic, then postData. Server replies
 * return through handler, keyed by ISSUE_PERSON or ISFIRST. The stringBuffer field gathers
 * comma-separated picture names for postData to send, and data_pic holds the pictures shown in the
 * grid.
 */
package com.welleno.weicharity.ui.issue.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.GridLayoutManager
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.View

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.welleno.weicharity.R
import com.welleno.weicharity.base.BaseActivity
import com.welleno.weicharity.bean.PicInfo
import com.welleno.weicharity.bean.trendsDetails.Activity
import com.welleno.weicharity.constant.Constants
import com.welleno.weicharity.network.NetworkUtils
import com.welleno.weicharity.network.base.ZsOkHttpCallBack
import com.welleno.weicharity.network.base.ZsOkHttpUtils
import com.welleno.weicharity.ui.mine.adapter.PicSelectorAdapter
import com.welleno.weicharity.ui.trends.activity.TrendsDetailsActivity
import com.welleno.weicharity.ui.trends.assistant.activity.ReadMeTextActivity
import com.welleno.weicharity.utils.MatisseImageSelectorUtils
import com.welleno.weicharity.views.CustomDialog

import java.io.File

import kotlinx.android.synthetic.main.activity_issue_person.*

import okhttp3.Call

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.toast

class IssuePersonActivity : BaseActivity(){
    /**
     * Message code for submit replies; handler matches it in its when, so it must stay different
     * from ISFIRST (1).
     */
    var ISSUE_PERSON=0
    /**
     * Filled in asynchronously by the ISFIRST reply; until that reply arrives it stays false and
     * no first-time dialog is shown.
     */
    var isFirst=false
    private var picAdapter:PicSelectorAdapter?=null
    var type=0          //0添加1编辑
    /**
     * Starts true, so the submit button starts enabled; the agreement row toggles it.
     */
    private var isAgree=true
    /**
     * Entries are local file paths for newly picked pictures, or URLs starting with "http" for
     * pictures of an edited request.
     */
    private var data_pic= arrayListOf<String>()
    /**
     * Replaced with a fresh instance on every submit, so names from a failed attempt are not sent
     * again.
     */
    private var stringBuffer=StringBuffer()
    /**
     * Stays a default instance when type is 0; only edit mode reads its id, pics and fields.
     */
    private var dataActivity= Activity()
    override fun findViewByIDS() {
        top_tv_title.text="大病求助"
    }

    override fun getIntent(intent: Intent?) {
        // The intent must not be null here or the !! throws; a missing "type" extra means 0, a new
        // request.
        type=intent!!.getIntExtra("type",0)
        if (type!=0){
            // Any non-zero type expects a serializable "activity" extra; the cast throws if it is
            // absent.
            dataActivity=intent.getSerializableExtra("activity") as Activity
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_issue_person)
        // Asked before the views are set up, so the first-time flag may still be false if the user
        // submits quickly.
        getDataIsFirst()
        initView()
    }
    private fun initView()
    {
        initTvAgreement()
        initTvService()
        initClickEvent()
        initPicRecycleView()
        fillData()
    }
    private fun initTvAgreement()
    {
        // The string has 31 characters: indices 6 to 21 hold the first bracketed title and 23 to
        // 30 the second, which the two spans below cover (end indices 22 and 31 are exclusive).
        val spanner = SpannableString("已阅读并同意《微微互助大病求助信息发布条款》及《发起人承诺书》")
        spanner.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View?) {
                // Opens the text screen with referId 3 for the first title.
                startActivity(Intent(mContext, ReadMeTextActivity::class.java).apply { putExtra("referId", 3) })
            }

            override fun updateDrawState(ds: TextPaint?) {
                super.updateDrawState(ds)
                ds?.color=ContextCompat.getColor(mContext,R.color.themeColor)
                // The link takes the theme color but no underline.
                ds?.isUnderlineText = false
            }
        }, 6, 22, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)


        spanner.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View?) {
                // Opens the text screen with referId 12 for the second title.
                startActivity(Intent(mContext, ReadMeTextActivity::class.java).apply { putExtra("referId", 12) })
            }

            override fun updateDrawState(ds: TextPaint?) {
                super.updateDrawState(ds)
                ds?.color=ContextCompat.getColor(mContext,R.color.themeColor)
                ds?.isUnderlineText = false
            }
        }, 23, 31, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)


        issue_person_tv_tip.text=spanner
        // Without LinkMovementMethod the ClickableSpans would not receive taps.
        issue_person_tv_tip.movementMethod = LinkMovementMethod.getInstance()
    }
    private fun initTvService()
    {
        setServicePhoneTip(issue_person_tv_service,1)
    }
    private fun initClickEvent() {
        //标题提示
        issue_person_tv_hint1.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view:View?) {
                var dialog= CustomDialog(mContext)
                dialog.builder().setTitle("如何写好标题")
                        .setMsg("标题需写明：地域、工作、学校、年龄等相关的个人特征信息，有助于得到更多人的关注和转发。\n" +
                                "例如：\n"+"1. xx快递公司员工送快递途中发生意外生命垂危，请大家施以援手。\n" +
                                "2. 山区支教十余载，如今癌症却让顽强的他倒在了讲台上，望大家帮帮他，让他回到孩子们的身边。\n" +
                                "3. XX市xx小学李XX患上了白血病，请大家救救这个可爱的孩子。")
                        .showDivideLine()
                        .setTip("标题请尽量突出特点，好标题，加快筹款速度")
                        .setButton2("知道了",object :View.OnClickListener{
                            override fun onClick(view:View?) {
                            }
                        }).show()
            }
        })
        //详情提示
        issue_person_tv_hint2.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view:View?) {
                var dialog= CustomDialog(mContext)
                dialog.builder().setTitle("如何写好需求")
                        .setMsg("求助需求应包括三方面内容\n" +
                                "1. 个人信息\n" +
                                "例：我叫李XX，今年40岁，家住xx地，从事xxx行业，月收入xxx钱和患者是xx关系…\n" +
                                "2. 患者患病及治疗情况\n" +
                                "例：今年年初，患者开始反复的发烧和各种身体不适，6月10号在XX医院进行检查，最终被确诊为XX病，经过了一个月的治疗，已经花费了20多万元，若要继续治疗后续还需要20万元，面对巨额的医疗费，家庭的经济已经无法支撑下去….\n" +
                                "3. 感恩和呼吁的话\n" +
                                "例：希望大家能够多多帮助转发，大家对我的帮助和恩情，我会一直铭记于心，我希望在出院后也能够帮助更多困难的人，谢谢大家，好人一生平安….")
                        .showDivideLine()
                        .setTip("详情要突出关键信息，条理清楚")
                        .setButton2("知道了",object :View.OnClickListener{
                            override fun onClick(view:View?) {
                            }
                        }).show()
            }
        })
        //图片提示
        issue_person_tv_hint3.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view:View?) {
                var dialog= CustomDialog(mContext)
                dialog.builder().setTitle("上传指南")
                        .setMsg("上传的照片要是清晰有感染力的人物照片，如患者积极与病魔抗争的照片或阳光的生活照；忌血腥等引起他人不适的照片。 注：上传的第一张照片将会显示在分享卡片中。 \n" +
                                "其他照片建议上传增加可信度的照片。如：医疗证明、家庭情况，治疗过程等。")
                        .showDivideLine()
                        .setButton2("知道了",object :View.OnClickListener{
                            override fun onClick(view:View?) {
                            }
                        }).show()
            }
        })
        //是否同意
        issue_person_rl_agreement.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view:View?) {
                // Each tap flips isAgree and greys out and disables submit, or restores the theme
                // color and enables it, keeping the button state in step with the flag.
                if (isAgree){
                    isAgree=false
                    issue_person_iv_tip.setImageResource(R.drawable.icon_thank_complete_normal)
                    issue_person_tv_submit.isEnabled=false
                    issue_person_tv_submit.delegate.backgroundColor= ContextCompat.getColor(mContext,R.color.colorGray)
                    issue_person_tv_submit.delegate.backgroundPressColor= ContextCompat.getColor(mContext,R.color.colorGray)
                }else if (!isAgree){
                    isAgree=true
                    issue_person_iv_tip.setImageResource(R.drawable.icon_thank_complete)
                    issue_person_tv_submit.isEnabled=true
                    issue_person_tv_submit.delegate.backgroundColor= ContextCompat.getColor(mContext,R.color.themeColor)
                    issue_person_tv_submit.delegate.backgroundPressColor= ContextCompat.getColor(mContext,R.color.themeColor)
                }
            }
        })
        //解决edittext与scrolView滑动冲突
        fixEditTextOnScrollView(issue_person_et_title)
        fixEditTextOnScrollView(issue_person_et_content)
        issue_person_tv_submit.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view:View?) {
                submitData()
            }
        })
    }
    //初始化图片选择
    private fun initPicRecycleView() {
        // The grid uses 4 columns; the adapter gets this activity and the value 8.
        picAdapter= PicSelectorAdapter(this,8)
        issue_person_recycleView.layoutManager= GridLayoutManager(this,4)
        // Turned off so the grid scrolls with the enclosing scroll view instead of on its own.
        issue_person_recycleView.isNestedScrollingEnabled=false
        issue_person_recycleView.itemAnimator = DefaultItemAnimator()
        issue_person_recycleView.adapter=picAdapter
        picAdapter!!.setOnItemClickListen(object :PicSelectorAdapter.onItemClickListen{
            override fun onItemClick(view: View?, positon: Int) {
                when(view!!.id)
                {
                    R.id.item_gv_iv_delete->{
                        // Keeps data_pic in step with the grid when a delete icon is tapped; the
                        // position is used as the index into data_pic.
                        data_pic.removeAt(positon)
                    }
                }
            }
        })
    }
    //接收图片选择返回值
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == RESULT_OK) {
            // Only results with request code 1346 carry picked pictures.
            if (requestCode == 1346){
                //获取所选照片列表
                val images = MatisseImageSelectorUtils.obtainPathResult(data)
                //去重列表和选择发送图片列表
                val img_temp = HashSet<String>()
                // The HashSet round trip drops duplicate paths within this one selection but does
                // not keep selection order; paths already in data_pic are not checked.
                img_temp.addAll(images)
                images.clear()
                images.addAll(img_temp)
                if (images!=null&& images.size>0){
                    data_pic.addAll(images)
                    // The whole data_pic list is handed to the adapter, not just the new paths.
                    picAdapter?.addList(data_pic)
                }
            }
        }
    }

    /**
     * 填入数据
     */
    private fun fillData() {
        when(type)
        {
            1->{
                issue_person_et_price.setText(dataActivity.price)
                issue_person_et_title.setText(dataActivity.name)
                issue_person_et_content.setText(dataActivity.content)
                // Replaces data_pic with the existing picture URLs, which upLoadPic later tells
                // apart from new local files by their "http" prefix.
                data_pic=dataActivity.getPicUrls()
                picAdapter?.addList(data_pic)
            }
        }
    }
    /**
     * 提交
     */
    private fun submitData() {
        // checkIsEmpty shows its own toast when it returns true, so nothing more is done here.
        if (!checkIsEmpty()){
            if (this.isFirst){
                // The dialog's button runs the same upload steps as the branch below.
                showFirstDialog()
            }else{
                // Disabled against double submission. It is re-enabled when the server reports
                // failure, the upload errors or the upload reply holds no picture list.
                issue_person_tv_submit.isEnabled=false
                showProgressDialog("提交中...")
                // The same buffer object is passed on and also kept in the field, because postData
                // reads the field rather than the parameter.
                stringBuffer= StringBuffer()
                upLoadPic(data_pic,stringBuffer)
            }
        }
    }

    /**
     * 初次提示
     */
    private fun showFirstDialog() {
        var dailog= CustomDialog(mContext)
        dailog.builder()
                .setMsg("我已认真阅读《微微互助用户协议》及《发起人承诺书》相关内容，并明确自己应尽的责任和义务。")
                .setButton2("知道了",object :View.OnClickListener{
                    override fun onClick(view:View?) {
                        // Same steps as the non-first path of submitData; isFirst is not cleared,
                        // so the dialog shows on every submit while it stays true.
                        issue_person_tv_submit.isEnabled=false
                        showProgressDialog("提交中...")
                        stringBuffer= StringBuffer()
                        upLoadPic(data_pic,stringBuffer)
                    }
                }).show()
    }

    /**
     * 获取是否是初次筹款
     */
    private fun getDataIsFirst() {
        // The reply comes back to handler with message code ISFIRST.
        NetworkUtils.get_isFirst(mContext,ISFIRST,handler)
    }

    internal val ISFIRST=1
    internal var handler:Handler =@SuppressLint("HandlerLeak")
    object : Handler(){
        override fun handleMessage(msg: Message) {
            // Each message carries the server's JSON reply as the "result" string in its data
            // bundle.
            val result=msg.data.getString("result")
            Log.i("hong",result)
            val jsonObject= JSON.parseObject(result)
            when(msg.what)
            {
                ISSUE_PERSON->{
                    val success=jsonObject.getBoolean("success")
                    if (success){
                        Log.i("hong","成功")
                        // On success the progress dialog is dismissed at once, but the screen
                        // closes only after the 500 ms delay below.
                        toast(jsonObject.getString("info"))
                        doAsync {
                            val runnable=Runnable {
                                // postDelayed is this Handler's own method, so the runnable runs
                                // on the thread whose looper the handler uses.
                                when(type)
                                {
                                    0->{
                                        // New request: opens its detail screen with the id from
                                        // the reply and posts the integer 582 on the default
                                        // EventBus.
                                        val activityId=jsonObject.getIntValue("id")
                                        var intent=Intent(mContext,TrendsDetailsActivity::class.java)
                                        intent.putExtra("activityId",activityId)
                                        startActivity(intent)
                                        EventBus.getDefault().post(582)
                                    }
                                    1->{
                                        // Edit: returns the updated Activity from the reply to the
                                        // caller as the result.
                                        val activity=jsonObject.getObject("activity",Activity::class.java)
                                        var intent= Intent()
                                        intent.putExtra("activity",activity)
                                        setResult(RESULT_OK,intent)
                                    }
                                }
                                finish()
                            }
                            postDelayed(runnable,500)
                        }
                    }else{
                        toast(jsonObject.getString("info"))
                        // Lets the user retry after a server-side failure.
                        issue_person_tv_submit.isEnabled=true
                    }
                    dismissProgressDialog()
                }
                ISFIRST->{
                    val success=jsonObject.getBoolean("success")
                    if (success){
                        // Only a successful reply changes the flag; otherwise it keeps its earlier
                        // value.
                        isFirst=jsonObject.getBoolean("isFirstPerson")
                    }
                }
            }

        }
    }
    /**
     * 发起求助
     */
    private fun postData() {
        when(type){
            0->{
                // Sends type 0 with the form texts and the comma-separated picture names; the
                // other optional fields are null.
                NetworkUtils.new_activity(mContext,issue_person_et_title.text.toString(),0,issue_person_et_price.text.toString()
                        ,issue_person_et_content.text.toString(),stringBuffer.toString(),null,null,null,null
                        ,null,null,null,null,null,ISSUE_PERSON,handler)
            }
            1->{
                // Edit mode sends the edited request's id along with the same form fields and
                // picture names.
                NetworkUtils.mod_activity(mContext,dataActivity.id,issue_person_et_title.text.toString(),issue_person_et_price.text.toString(),
                        issue_person_et_content.text.toString(),stringBuffer.toString(),null,null,null,null,null,null,null,null,null,
                        ISSUE_PERSON,handler)
            }
        }

    }
    /**
     * 检查是否有空缺
     */
    private fun checkIsEmpty(): Boolean {
        // Returns true when a check fails; only the first failing check toasts, in order price,
        // title, content, pictures, agreement.
        var isEmpty=false
        if (issue_person_et_price.text.trim().isEmpty()){
            toast("请填写目标金额")
            isEmpty=true
        }
        else if ((issue_person_et_price.text.trim().toString().toFloatOrNull() ?: 0f)<1){
            toast("目标金额不能为0")
            isEmpty=true
        }
        else if (issue_person_et_price.text.trim().toString().toFloat()>1000000){
            toast("目标金额不能大于100万")
            isEmpty=true
        }
        else if (issue_person_et_title.text.trim().isEmpty()){
            toast("请填写筹款标题")
            isEmpty=true
        }
        else if (issue_person_et_content.text.trim().isEmpty()){
            toast("请填写求助说明")
            isEmpty=true
        }
        else if (data_pic.size==0){
            toast("请选择图片上传")
            isEmpty=true
        }
        else if (!isAgree){
            toast("请勾选同意发布条款及用户协议")
            isEmpty=true
        }
        return isEmpty
    }


    /**
     * 上传图片
     */
    private fun upLoadPic(picList: List<String>, stringBuffer: StringBuffer) {
        // An empty list does nothing; checkIsEmpty already refuses to submit with no pictures.
        if (!picList.isEmpty()){
            //将图片压缩并生成file集合
            var fileList= linkedMapOf<String, File>()
            when(type)
            {
                0->{
                    for (i in 0..(picList.size-1)) {
                        // Each picked path is compressed first and the compressed file is
                        // uploaded.
                        fileList.put("file" + i, File(MatisseImageSelectorUtils.obtainCompressPic(picList[i])))
                    }
                }
                1->{
                    val pics=dataActivity.pics
                    for (i in 0..(picList.size-1)) {
                        if (picList[i].startsWith("http"))
                        {
                            for (index in pics.indices.filter { picList[i].contains(pics[it]) }) {
                                if (i!= (picList.size-1)){
                                    stringBuffer.append(pics[index]+",")
                                }else{
                                    stringBuffer.append(pics[index])
                                }
                            }
                        }
                        else
                        {
                            fileList.put("file" + i, File(MatisseImageSelectorUtils.obtainCompressPic(picList[i])))
                        }
                    }
                }
            }

            Log.e("list---file", fileList.size.toString()+"===="+fileList.toString())
            // When every picture is already on the server, the request is sent without an upload.
            if (fileList.size==0){
                postData()
            }else{
                ZsOkHttpUtils.upFileLoad(Constants.ServerUrl.uploadImage_more, fileList,
                        object : ZsOkHttpCallBack() {
                            override fun onSuccess(result: JSONObject) {
                                Log.e("list", result.toString())
                                //获取图片名对应表
                                val list = JSONArray.parseArray(result.getString("list"), PicInfo::class.java)
                                //返回了图片列表
                                if (list != null) {
                                    // Names are appended after any existing names and joined by
                                    // commas; continuing the example, a reply naming "b2.jpg"
                                    // makes the buffer "a.jpg,b2.jpg".
                                    for (i in list.indices) {
                                        if (i!=list.size-1){
                                            stringBuffer.append(list[i].saveName+",")
                                        }else{
                                            stringBuffer.append(list[i].saveName)
                                        }

                                    }
                                    Log.i("hong_edit_pic","stringBuffer= "+stringBuffer)
                                    //提交数据
                                    postData()
                                } else {
                                    // A reply with no list ends the attempt without sending the
                                    // request and lets the user submit again.
                                    dismissProgressDialog()
                                    issue_person_tv_submit.isEnabled=true
                                }

                            }

                            override fun onError(call: Call, e: Exception, id: Int) {
                                // Upload failure ends the attempt and re-enables submit; postData
                                // is not called.
                                Log.e("上传错误", "${e.toString()}==id：$id==${call.request()}")
                                dismissProgressDialog()
                                toast("图片上传失败，请重试")
                                issue_person_tv_submit.isEnabled=true
                            }

                        })
            }

        }

    }

}
