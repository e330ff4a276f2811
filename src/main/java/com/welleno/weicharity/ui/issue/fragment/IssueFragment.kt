/*
 * Lets a logged-in user pick one of three publish options, then checks with the server that the
 * user holds an approved identity before opening the matching publish page. Each option's click
 * listener first filters by loginuser.type, stores the choice in operation, disables all three
 * options and sends a state request whose reply comes back to handler tagged with MYSTATE. handler
 * parses the JSON reply and either starts the publish activity and backs out of the host, or shows
 * the authentication dialog built in onActivityCreated. It then re-enables the options. That
 * dialog must exist before any reply arrives, because handler dereferences it without a check.
 */
package com.welleno.weicharity.ui.issue.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.flyco.roundview.RoundRelativeLayout
import com.welleno.weicharity.R
import com.welleno.weicharity.application.MyApplication
import com.welleno.weicharity.base.BaseFragment
import com.welleno.weicharity.bean.IdentifyInfo
import com.welleno.weicharity.bean.UserInfo
import com.welleno.weicharity.network.NetworkUtilsHYY
import com.welleno.weicharity.ui.issue.activity.IssueCompanyActivity
import com.welleno.weicharity.ui.issue.activity.IssueGuideActivity
import com.welleno.weicharity.ui.mine.activity.AuthenticateActivity
import com.welleno.weicharity.views.AuthenticationDialog
import com.welleno.weicharity.views.AuthenticationOnClickListener

class IssueFragment : BaseFragment() {
    /**
     * Request code passed to GetMystate and compared with msg.what, so handler acts only on
     * replies to the state request.
     */
    private val MYSTATE = 1
    private var authenticationDialog: AuthenticationDialog? = null
    /**
     * Which option was tapped (0 person, 1 organization, 2 company), written before the request
     * and read when the reply arrives; disabling the options keeps it from changing in between.
     */
    private var operation: Int = 0
    /**
     * Replaced by the identity list of each successful reply.
     */
    private var dataRecord = ArrayList<IdentifyInfo>()

    // Opens the chosen publish page once one of the user's identities is approved,
    // otherwise asks the user to authenticate first
    internal var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            // The user may have left before the reply came: nothing is opened or shown then.
            if (activity == null) return
            // The reply JSON arrives as a string under the "result" key of the message bundle.
            val data = msg.data
            val result = data.getString("result")
            val jsonObj: JSONObject = JSON.parseObject(result)
            if (msg.what == MYSTATE) {
                if (jsonObj.getBoolean("success") == true) {
                    val userInfo = jsonObj.getObject("user", UserInfo::class.java)
                    dataRecord = JSON.parseArray(jsonObj.getString("list"), IdentifyInfo::class.java) as ArrayList<IdentifyInfo>
                    var result: Boolean = false
                    // The loop does not stop early: result ends true if at least one identity has
                    // state 2, and an empty list leaves it false.
                    for (info in dataRecord) {
                        if (info.state == 2) {
                            result = true
                        }
                    }
                    if (result) {
                        when (operation) {
                            0 -> {
                                val intent1 = Intent(activity as Context, IssueGuideActivity::class.java)
                                intent1.putExtra("type",1)
                                startActivity(intent1)
                                // Passes a back press to the host activity once the new page is
                                // started, so this chooser is left behind it.
                                onBackPressed()
                            }
                            1 -> {
                                val intent1 = Intent(activity as Context, IssueGuideActivity::class.java)
                                intent1.putExtra("type",2)
                                startActivity(intent1)
                                onBackPressed()
                            }
                            2 -> {
                                val intent1 = Intent(activity as Context, IssueCompanyActivity::class.java)
                                // Only the company path forwards the user object from the reply to
                                // the next page.
                                intent1.putExtra("userInfo", userInfo)
                                startActivity(intent1)
                                onBackPressed()
                            }
                        }
                    } else {
                        // A successful reply with no identity in state 2 shows the prompt to
                        // authenticate instead of opening a page.
                        authenticationDialog!!.show()
                    }
                }
                // Runs for every MYSTATE reply, including ones where success is not true, so the
                // options never stay disabled after a reply.
                enableOptions()
            }
        }
    }

    override fun onCreateViews(inflater: LayoutInflater?, container: ViewGroup?): View {
        val rootView = inflater!!.inflate(R.layout.fragment_issue, container, false)
        initView(rootView)
        return rootView
    }

    /**
     * True only when a login user is stored and its isAuthen value is anything other than "0"; a
     * missing user counts as not authenticated.
     */
    private fun isAuthen(): Boolean {
        val loginUser = MyApplication.getInstance().readLoginUser()
        if (loginUser != null) {
            val isAuthen = loginUser.isAuthen
            if (!isAuthen.equals("0")) {
                return true
            } else {
                return false
            }
        }
        return false
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        authenticationDialog = AuthenticationDialog(activity as Activity, R.layout.fragment_issue)
                .setListener(object : AuthenticationOnClickListener {
                    // Declining authentication takes no action here.
                    override fun onNoBind() {
                    }

                    override fun onToBind() {
                        val intent1 = Intent(activity as Context, AuthenticateActivity::class.java)
                        // Sends the user's type as an Int so the authentication page can match it.
                        intent1.putExtra("type", loginuser.type.toInt())
                        activity!!.startActivity(intent1)
                    }
                }).setHintContent("您尚未进行认证，认证后，才能进行发布操作，是否立即认证？")
                .setBtnContent("暂不认证", "去认证")
    }

    private fun initView(view: View) {
        val rl_person: RoundRelativeLayout = view.findViewById(R.id.fragment_issue_rl_person)
        val rl_organization: RoundRelativeLayout = view.findViewById(R.id.fragment_issue_rl_organization)
        val rl_company: RoundRelativeLayout = view.findViewById(R.id.fragment_issue_rl_company)

        rl_person.setOnClickListener(object:View.OnClickListener{
            override fun onClick(it: View) {
                val type = loginuser.type
                // The person option is limited to type 0; other types get a tip dialog and no
                // request is sent.
                if (type==0){
                    operation = 0
                    disableOptions()
                    NetworkUtilsHYY.GetMystate(activity as Context,MYSTATE,handler)
                }else{
                    showTipDialog("只有个人身份用户可以发布大病求助信息！")
                }
            }

        })

        rl_organization.setOnClickListener(object:View.OnClickListener{
            override fun onClick(it: View) {
                val type = loginuser.type
                // Types 1, 2 and 3 may publish through the organization option.
                if (type==2||type==1||type==3){
                    operation = 1
                    disableOptions()
                    NetworkUtilsHYY.GetMystate(activity as Context,MYSTATE,handler)
                }else{
                    showTipDialog("只有机构、企业、政府部门身份用户可以发布爱心活动信息！")
                }

            }
        })

        rl_company.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val type = loginuser.type
                // Only type 1 may use the company option.
                if (type==1){
                    operation = 2
                    disableOptions()
                    NetworkUtilsHYY.GetMystate(activity as Context,MYSTATE,handler)
                }else{
                    showTipDialog("只有企业身份用户可以进行“企业答谢”发布申请！")
                }
            }

        })

        val rl_close: RelativeLayout = view.findViewById(R.id.fragment_issue_rl_close)
        rl_close.setOnClickListener {
            // Disabled at once so a quick second tap cannot send a second back press to the host.
            rl_close.isEnabled = false
            onBackPressed()
        }
    }

    // Blocks the publish options while a state request is in flight
    private fun disableOptions() {
        view!!.findViewById<RoundRelativeLayout>(R.id.fragment_issue_rl_person).isEnabled = false
        view!!.findViewById<RoundRelativeLayout>(R.id.fragment_issue_rl_organization).isEnabled = false
        view!!.findViewById<RoundRelativeLayout>(R.id.fragment_issue_rl_company).isEnabled = false
    }

    /**
     * Looks the views up again through view, so it needs the fragment's view to still exist when
     * the reply is handled.
     */
    private fun enableOptions() {
        view!!.findViewById<RoundRelativeLayout>(R.id.fragment_issue_rl_person).isEnabled = true
        view!!.findViewById<RoundRelativeLayout>(R.id.fragment_issue_rl_organization).isEnabled = true
        view!!.findViewById<RoundRelativeLayout>(R.id.fragment_issue_rl_company).isEnabled = true
    }

    private fun onBackPressed() {
        activity!!.onBackPressed()
    }
}
