/*
 * Shows a guide screen for starting either a serious-illness appeal (type 1) or a charity activity
 * (type 2), with the type taken from the launching Intent. The texts and the go-next button's
 * action are both chosen by type. The button first checks that the logged-in user has a bound
 * phone; otherwise it shows a dialog that leads to BindPhoneActivity. For type 1 the server is
 * queried through NetworkUtilsHYY and the reply reaches the handler, which opens
 * IssuePersonActivity on success; type 2 opens IssueOrganizationActivity directly.
 */
package com.welleno.weicharity.ui.issue.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.flyco.roundview.RoundTextView
import com.welleno.weicharity.R
import com.welleno.weicharity.application.MyApplication
import com.welleno.weicharity.base.BaseActivity
import com.welleno.weicharity.network.NetworkUtilsHYY
import com.welleno.weicharity.ui.mine.activity.BindPhoneActivity
import com.welleno.weicharity.views.AuthenticationDialog
import com.welleno.weicharity.views.AuthenticationOnClickListener

import org.jetbrains.anko.toast

class IssueGuideActivity : BaseActivity() {
    /**
     * Any type other than 1 or 2 leaves the layout's own texts and image; this method needs type
     * to have been read already by getIntent(Intent?).
     */
    override fun findViewByIDS() {
           when(type){
               1->{
                   findViewById<TextView>(R.id.top_tv_title).setText("大病求助")
                   findViewById<ImageView>(R.id.issue_guide_iv_top_bg).setImageResource(R.drawable.icon_issue_guide_bg_gr)

                   findViewById<TextView>(R.id.issue_guide_tv_big_title).setText("大病求助，只需简单三步")
                   findViewById<TextView>(R.id.issue_guide_tv_hint1).setText("填写筹款信息，开始筹款")
                   findViewById<TextView>(R.id.issue_guide_tv_hint2).setText("分享好友，汇聚爱心")
                   findViewById<TextView>(R.id.issue_guide_tv_hint3).setText("0手续费，提现到银行卡")
                   findViewById<RoundTextView>(R.id.issue_guide_tv_go_next).setText("发起筹款")
               }
               2->{
                   findViewById<TextView>(R.id.top_tv_title).setText("爱心活动")
                   findViewById<ImageView>(R.id.issue_guide_iv_top_bg).setImageResource(R.drawable.icon_issue_guide_bg_jg)
                   findViewById<TextView>(R.id.issue_guide_tv_big_title).setText("轻松发起爱心活动，只需三步")
                   findViewById<TextView>(R.id.issue_guide_tv_hint1).setText("填写活动信息，进行筹备")
                   findViewById<TextView>(R.id.issue_guide_tv_hint2).setText("转发传递，轻松参与爱心活动")
                   findViewById<TextView>(R.id.issue_guide_tv_hint3).setText("筹款金额全额交给活动发起机构")
                   findViewById<RoundTextView>(R.id.issue_guide_tv_go_next).setText("发起活动")
               }
           }
    }

    override fun getIntent(intent: Intent?) {
        // Reads the activity's own Intent rather than the parameter; a missing extra gives 0,
        // which matches no branch.
        type = getIntent().getIntExtra("type",0)
    }

    var type = 0
    private var bindphoneDialog : AuthenticationDialog?= null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_issue_guide)

       // The dialog is built before initOnClick, whose listeners dereference bindphoneDialog with
       // !!. Choosing to bind passes isAccredit false and the stored user's type on to
       // BindPhoneActivity.
       bindphoneDialog = AuthenticationDialog(this,R.layout.fragment_issue).setListener(object : AuthenticationOnClickListener{
           override fun onToBind() {
               var it = Intent(this@IssueGuideActivity,BindPhoneActivity::class.java)
               it.putExtra("isAccredit",false);
               it.putExtra("type",MyApplication.getInstance().readLoginUser().type  );
               startActivity(it)
           }

           override fun onNoBind() {

           }
       }).setHintContent("您尚未绑定手机号，绑定后，才能进行发布操作，是否立即绑定？").setBtnContent("暂不绑定","去绑定")

        initOnClick()
    }

        private fun initOnClick(){
        // An empty bindPhone means no phone is bound and opens the dialog instead; for a type
        // other than 1 or 2 the button gets no listener.
        when(type){
            1->{
                findViewById<RoundTextView>(R.id.issue_guide_tv_go_next).setOnClickListener {
                    if(MyApplication.getInstance().readLoginUser().bindPhone.length == 0){
                        bindphoneDialog!!.show()
                    }else{
                        NetworkUtilsHYY.GetDoing(this@IssueGuideActivity, GET_DOING,handler)
                    }

                }
            }
            2->{
                findViewById<RoundTextView>(R.id.issue_guide_tv_go_next).setOnClickListener{
                    if(MyApplication.getInstance().readLoginUser().bindPhone.length == 0){
                        bindphoneDialog!!.show()
                    }else{
                        startActivity(IssueOrganizationActivity::class.java)
                        finish()
                    }
                }
            }
        }
    }
    /**
     * Request code passed to GetDoing and matched against message.what in the handler.
     */
    val GET_DOING = 101
    internal var handler: Handler = object : Handler() {
        override fun handleMessage(message: Message?) {
            super.handleMessage(message)
            // The result string is parsed as JSON before what is checked, so every message
            // delivered here must carry a result.
            val bundle = message!!.data
            val result = bundle.getString("result")
            val jsonObject = JSON.parseObject(result)

            if(message!!.what == GET_DOING){
                if (!jsonObject.getBoolean("success")) {
                    toast( jsonObject.getString("info") )
                } else {
                    // Opening the next screen also finishes this guide, so back navigation skips
                    // it.
                    startActivity(IssuePersonActivity::class.java)
                    finish()
                }
            }
        }
    }

}
