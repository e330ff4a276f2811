/*
 * Shows where a project's review materials stand and sends the user to the screen for each of
 * three sections (recipient info, payee, proof). The type and activity id come in through
 * getIntent; every onResume calls getData, which asks the server for progress and gets the reply
 * back through the shared handler. The handler stores the three section objects, their filled
 * flags and the timeline list, then calls changeUI to redraw the section states and timeline. The
 * submit button calls postData; a successful submit reloads progress the same way. The handler,
 * the click listeners and changeUI all read and write the same fields, so they must stay in step
 * with the server reply.
 */
package com.welleno.weicharity.ui.trends.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.cosage.zzh.kotlin.BaseAdapter
import com.cosage.zzh.kotlin.ViewHolder
import com.welleno.weicharity.R
import com.welleno.weicharity.base.BaseActivity
import com.welleno.weicharity.bean.PerfectProgess
import com.welleno.weicharity.bean.trendsDetails.Info
import com.welleno.weicharity.bean.trendsDetails.Reason
import com.welleno.weicharity.bean.trendsDetails.Receive
import com.welleno.weicharity.network.NetworkUtils

import java.io.Serializable

import kotlinx.android.synthetic.main.activity_perfect.*
import org.jetbrains.anko.toast

/**
 *  完善项目审核材料
 */
class PerfectActivity : BaseActivity() {

    override fun findViewByIDS() {
        top_tv_title.text = "立即完善"
    }

    /**
     * Fills activityId and type from the launching intent; a missing extra leaves -1, which then
     * goes into every request and child screen unchanged. A null intent throws right away rather
     * than leaving the screen without an id.
     */
    override fun getIntent(intent: Intent?) {
        if (intent == null) {
            throw NullPointerException()
        }
        activityId = intent.getIntExtra("activityId", -1)
        type = intent.getIntExtra("type", -1)
    }

    /**
     * Message code for progress replies. It is passed to NetworkUtils as the request code and
     * compared with msg.what in the handler, so it must differ from SUBMIT.
     */
    private var PROGRESS = 0
    private var adapter: BaseAdapter<PerfectProgess>? = null
    private var isCanSubmit = false
    private var isInfo = false
    private var isReceive = false
    private var isReason = false
    /**
     * These start as empty objects and are only replaced when the matching flag in a reply is
     * true, so a child screen gets either the last server copy or an empty object.
     */
    private var datainfo = Info()
    private var dataReceive = Receive()
    private var dataReason = Reason()
    /**
     * The timeline adapter holds this same list, so it is cleared and refilled in place instead of
     * being replaced.
     */
    private var data = ArrayList<PerfectProgess>()
    // 是否可编辑
    private var isCanEditInfo = true
    private var isCanEditReceive = true
    private var isCanEditReason = true
    // 传过来的参数
    private var activityId = -1
    private var type = -1

    private val SUBMIT = 1
    /**
     * Runs on the thread that created the activity. It reads the JSON text under "result" and
     * branches on msg.what. A reply whose "success" is missing matches neither the true nor the
     * false branch and is ignored.
     */
    internal var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            val bundle = msg.data
            val s = bundle.getString("result")
            val `object` = JSON.parseObject(s)
            if (msg.what == PROGRESS) {
                val b = `object`.getBoolean("success")
                if (b == true) {
                    Log.i("hong", "成功")
                    isCanSubmit = `object`.getBoolean("isCanSubmit")
                    isInfo = `object`.getBoolean("isInfo")
                    isReceive = `object`.getBoolean("isReceive")
                    isReason = `object`.getBoolean("isReason")
                    if (isInfo)
                        // Fastjson maps the nested "info" object onto Info; when isInfo is false
                        // the earlier datainfo is kept.
                        datainfo = `object`.getObject("info", Info::class.java)
                    if (isReceive)
                        dataReceive = `object`.getObject("receive", Receive::class.java)
                    if (isReason)
                        dataReason = `object`.getObject("reason", Reason::class.java)
                    // The "list" field is a JSON array string parsed into timeline entries, for
                    // example three entries give a three-row timeline in changeUI.
                    val list = JSON.parseArray(`object`.getString("list"), PerfectProgess::class.java) as ArrayList<PerfectProgess>
                    data.clear()
                    data.addAll(list)
                    changeUI()
                } else if (b == false) {
                    val error = `object`.getString("info")
                    toast(error)
                }

            } else if (msg.what == SUBMIT) {
                val b = `object`.getBoolean("success")
                if (b == true) {
                    val info = `object`.getString("info")
                    toast(info)
                    // A successful submit reloads progress, so the section states and timeline
                    // show the new review state without leaving the screen.
                    getData()
                } else if (b == false) {
                    val error = `object`.getString("info")
                    toast(error)
                }
                // Runs whatever "success" holds, closing the dialog opened by the submit click.
                dismissProgressDialog()
            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_perfect)
        initView()
    }

    /**
     * Runs on first show and again after returning from a child edit screen, so changes saved
     * there appear here.
     */
    override fun onResume() {
        super.onResume()
        // 刷新完成度
        getData()
    }

    private fun initView() {
        // Only type 0 and type 2 change the labels; any other type keeps the text from the layout.
        when (type) {
            0 -> {
                perfect_tv_top_tip.text = "只有全部材料审核通过，项目才能提现。"
                perfect_tv_recipients.text = "受助者身份验证"
                perfect_tv_payee.text = "收款人身份验证"
                perfect_tv_payee_tip.text = "(收款人为银行卡持有人)"
                perfect_tv_proof.text = "筹款原因证明"
            }
            2 -> {
                perfect_tv_top_tip.text = "以下信息（姓名除外）不会对外展示，仅用于审核"
                perfect_tv_recipients.text = "发起机构身份验证"
                perfect_tv_payee.text = "收款方身份验证"
                perfect_tv_payee_tip.text = "(收款方为银行卡持有者)"
                perfect_tv_proof.text = "受助方信息证明"
            }
            else -> {
            }
        }

        perfect_rl_recipients.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(mContext, PerfectRecipientsActivity::class.java)
                intent.putExtra("type", type)
                intent.putExtra("activityId", activityId)
                // Sends the current Info as Serializable; the child screen gets the last loaded
                // copy, or the empty default if nothing has loaded yet.
                intent.putExtra("info", datainfo as Serializable)
                // The child screen reads this flag to decide between editing and view-only;
                // changeUI sets it from the last reply.
                intent.putExtra("isCanEdit", isCanEditInfo)
                startActivity(intent)
            }
        })
        perfect_rl_payee.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(mContext, PerfectPayeeActivity::class.java)
                intent.putExtra("type", type)
                intent.putExtra("activityId", activityId)
                intent.putExtra("receive", dataReceive as Serializable)
                intent.putExtra("isCanEdit", isCanEditReceive)
                startActivity(intent)
            }
        })
        perfect_rl_proof.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(mContext, PerfectProofActivity::class.java)
                intent.putExtra("type", type)
                intent.putExtra("activityId", activityId)
                intent.putExtra("reason", dataReason as Serializable)
                intent.putExtra("isCanEdit", isCanEditReason)
                startActivity(intent)
            }
        })
        perfect_tv_submit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The dialog stays up until the handler's SUBMIT branch calls
                // dismissProgressDialog.
                showProgressDialog("提交中...")
                postData()
            }
        })
    }

    /**
     * While submitting is allowed, each section shows filled-with-edit or please-fill and stays
     * editable. When it is not allowed, the submit button is hidden and only filled sections
     * change, to a view label with editing turned off; unfilled sections keep whatever state they
     * showed before.
     */
    private fun changeUI() {
        if (isCanSubmit) {
            perfect_tv_submit.visibility = View.VISIBLE
            if (isInfo) {
                perfect_tv_recipients_state1.text = "已填写"
                perfect_tv_recipients_state1.setTextColor(ContextCompat.getColor(mContext, R.color.themeColor))
                perfect_tv_recipients_state2.visibility = View.VISIBLE
                perfect_tv_recipients_state2.text = "编辑"
                isCanEditInfo = true
            } else if (!isInfo) {
                perfect_tv_recipients_state1.text = "请填写"
                perfect_tv_recipients_state1.setTextColor(ContextCompat.getColor(mContext, R.color.colorGray))
                perfect_tv_recipients_state2.visibility = View.GONE
                isCanEditInfo = true
            }
            if (isReceive) {
                perfect_tv_payee_state1.text = "已填写"
                perfect_tv_payee_state1.setTextColor(ContextCompat.getColor(mContext, R.color.themeColor))
                perfect_tv_payee_state2.visibility = View.VISIBLE
                perfect_tv_payee_state2.text = "编辑"
                isCanEditReceive = true
            } else if (!isReceive) {
                perfect_tv_payee_state1.text = "请填写"
                perfect_tv_payee_state1.setTextColor(ContextCompat.getColor(mContext, R.color.colorGray))
                perfect_tv_payee_state2.visibility = View.GONE
                isCanEditReceive = true
            }
            if (isReason) {
                perfect_tv_proof_state1.text = "已填写"
                perfect_tv_proof_state1.setTextColor(ContextCompat.getColor(mContext, R.color.themeColor))
                perfect_tv_proof_state2.visibility = View.VISIBLE
                perfect_tv_proof_state2.text = "编辑"
                isCanEditReason = true
            } else if (!isReason) {
                perfect_tv_proof_state1.text = "请填写"
                perfect_tv_proof_state1.setTextColor(ContextCompat.getColor(mContext, R.color.colorGray))
                perfect_tv_proof_state2.visibility = View.GONE
                isCanEditReason = true
            }
        } else if (!isCanSubmit) {
            perfect_tv_submit.visibility = View.GONE
            if (isInfo) {
                perfect_tv_recipients_state1.text = "已填写"
                perfect_tv_recipients_state1.setTextColor(ContextCompat.getColor(mContext, R.color.themeColor))
                perfect_tv_recipients_state2.visibility = View.VISIBLE
                perfect_tv_recipients_state2.text = "查看"
                isCanEditInfo = false
            }
            if (isReceive) {
                perfect_tv_payee_state1.text = "已填写"
                perfect_tv_payee_state1.setTextColor(ContextCompat.getColor(mContext, R.color.themeColor))
                perfect_tv_payee_state2.visibility = View.VISIBLE
                perfect_tv_payee_state2.text = "查看"
                isCanEditReceive = false
            }
            if (isReason) {
                perfect_tv_proof_state1.text = "已填写"
                perfect_tv_proof_state1.setTextColor(ContextCompat.getColor(mContext, R.color.themeColor))
                perfect_tv_proof_state2.visibility = View.VISIBLE
                perfect_tv_proof_state2.text = "查看"
                isCanEditReason = false
            }
        }
        // An empty list hides the timeline; otherwise a new adapter is built on each refresh over
        // the shared data list.
        when (data.size) {
            0 -> {
                perfect_recycleView.visibility = View.GONE
            }
            else -> {
                initRecycleView()
                perfect_recycleView.visibility = View.VISIBLE
            }
        }
    }

    /**
     * 进度时间轴
     */
    private fun initRecycleView() {

        adapter = object : BaseAdapter<PerfectProgess>(this@PerfectActivity, R.layout.item_perfect_progress, data) {
            override fun convert(holder: ViewHolder, position: Int, t: PerfectProgess) {
                // Hides the divider under the last row and the connector above the first, so a
                // timeline of 3 rows draws connectors only on rows 1 and 2 and dividers only on
                // rows 0 and 1.
                holder.v(R.id.item_perfect_divide_line, if (position == data.size - 1) View.GONE else View.VISIBLE)
                holder.v(R.id.item_perfect_line, if (position == 0) View.INVISIBLE else View.VISIBLE)
                val title = t.getTitle()
                holder.text(R.id.item_perfect_tv_title, title)
                val content = t.getContent()
                holder.text(R.id.item_perfect_tv_content, content)
                val createTimeStr = t.getCreateTimeStr()
                holder.text(R.id.item_perfect_tv_time, createTimeStr)
                val state = t.getState()
                // State 0, 1 and 2 each pick an icon and a title color. A null or any other value
                // changes neither, so the row keeps what the recycled view already showed.
                if (state != null && state == 0) {
                    //待审核
                    (holder.getView(R.id.item_perfect_iv_icon) as ImageView).setImageResource(R.drawable.icon_certification_submit)
                    (holder.getView(R.id.item_perfect_tv_title) as TextView).setTextColor(ContextCompat.getColor(context, R.color.tagBlue))
                } else if (state != null && state == 1) {
                    //审核未通过
                    (holder.getView(R.id.item_perfect_iv_icon) as ImageView).setImageResource(R.drawable.icon_certification_fail)
                    (holder.getView(R.id.item_perfect_tv_title) as TextView).setTextColor(ContextCompat.getColor(context, R.color.tagRed))
                } else if (state != null && state == 2) {
                    //审核通过
                    (holder.getView(R.id.item_perfect_iv_icon) as ImageView).setImageResource(R.drawable.icon_certification_pass)
                    (holder.getView(R.id.item_perfect_tv_title) as TextView).setTextColor(ContextCompat.getColor(context, R.color.themeColor))
                }
            }
        }
        perfect_recycleView.layoutManager = LinearLayoutManager(mContext)
        // Turns off nested scrolling so the list hands scroll gestures to its parent rather than
        // scrolling by itself.
        perfect_recycleView.isNestedScrollingEnabled = false
        perfect_recycleView.adapter = adapter
    }

    /**
     * 获取进度
     */
    private fun getData() {
        // Sends PROGRESS as the request code together with the handler; the handler's PROGRESS
        // branch is written to handle this reply.
        NetworkUtils.audit_info(mContext, activityId, PROGRESS, handler)
    }

    /**
     * 提交审核
     */
    private fun postData() {
        // Uses the SUBMIT code so the reply reaches the handler's submit branch, which shows the
        // server message and closes the progress dialog.
        NetworkUtils.audit_new_audit(mContext, activityId, SUBMIT, handler)
    }
}
