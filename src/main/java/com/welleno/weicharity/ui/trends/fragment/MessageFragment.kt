/*
 * Shows a message centre with five categories, each opening its own screen, and a dot for each
 * category that appears when the server reports a nonzero count for it. A single count request
 * returns all five counts. It is sent on resume, on becoming visible after the first load, and on
 * pull-to-refresh. The Handler stores the counts and changeUI sets each dot's visibility, finding
 * the dots through the root view kept in viewAll.
 */
package com.welleno.weicharity.ui.trends.fragment

import android.content.Intent
import android.os.Handler
import android.os.Message
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import com.alibaba.fastjson.JSON
import com.flyco.roundview.RoundTextView
import com.welleno.weicharity.R
import com.welleno.weicharity.base.BaseFragment
import com.welleno.weicharity.network.NetworkUtils
import com.welleno.weicharity.ui.trends.activity.AttentionActivity
import com.welleno.weicharity.ui.trends.activity.MessageActivity
import com.welleno.weicharity.ui.trends.activity.ReplyPraiseActivity

class MessageFragment : BaseFragment() {
    private var sysCount = 0
    private var productCount = 0
    private var evaluateCount = 0
    private var fansCount = 0
    private var praiseCount = 0
    /**
     * Reply code the handler matches for the count request.
     */
    private var COUNT = 0
    /**
     * Set by the first successful count reply; until then setUserVisibleHint sends nothing and the
     * first load is left to onResume.
     */
    private var pageHasStarted = false
    private var viewAll: View? = null

    override fun onCreateViews(inflater: LayoutInflater?, container: ViewGroup?): View {
        val view = inflater!!.inflate(R.layout.fragment_message, container, false)
        viewAll = view
        initView(view)
        return view
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser && pageHasStarted) {
            getData()
        }
    }

    override fun onResume() {
        super.onResume()
        getData()
    }

    /**
     * The notification and goods rows open the same message screen with type 0 and 1, the reply
     * and praise rows share another screen with type 1 and 2, and the attention row opens its own
     * screen without extras.
     */
    private fun initView(view: View) {
        view.findViewById<RelativeLayout>(R.id.fragment_message_rl_notification).setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View?) {
                val intent = Intent(activity, MessageActivity::class.java)
                intent.putExtra("type", 0)
                startActivity(intent)
            }
        })
        view.findViewById<RelativeLayout>(R.id.fragment_message_rl_goods_message).setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View?) {
                val intent = Intent(activity, MessageActivity::class.java)
                intent.putExtra("type", 1)
                startActivity(intent)
            }
        })
        view.findViewById<RelativeLayout>(R.id.fragment_message_rl_reply).setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View?) {
                val intent = Intent(activity, ReplyPraiseActivity::class.java)
                intent.putExtra("type", 1)
                startActivity(intent)
            }
        })
        view.findViewById<RelativeLayout>(R.id.fragment_message_rl_praise).setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View?) {
                val intent = Intent(activity, ReplyPraiseActivity::class.java)
                intent.putExtra("type", 2)
                startActivity(intent)
            }
        })
        view.findViewById<RelativeLayout>(R.id.fragment_message_rl_attention).setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View?) {
                startActivity(Intent(activity, AttentionActivity::class.java))
            }
        })
        // Each pull-to-refresh sends the count request; the handler stops the spinner when the
        // reply arrives.
        view.findViewById<SwipeRefreshLayout>(R.id.fragment_message_swipeRefresh).setColorSchemeColors(ContextCompat.getColor(context, R.color.themeColor))
        view.findViewById<SwipeRefreshLayout>(R.id.fragment_message_swipeRefresh).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                getData()
            }
        })
    }

    /**
     * INVISIBLE rather than GONE keeps each dot's space, so rows do not shift when counts change;
     * for example, sysCount 0 and productCount 3 hide the notification dot and show the goods dot.
     */
    private fun changeUI() {
        if (sysCount == 0) viewAll?.findViewById<RoundTextView>(R.id.fragment_message_point_notification)?.visibility = View.INVISIBLE else viewAll?.findViewById<RoundTextView>(R.id.fragment_message_point_notification)?.visibility = View.VISIBLE
        if (productCount == 0) viewAll?.findViewById<RoundTextView>(R.id.fragment_message_point_goods)?.visibility = View.INVISIBLE else viewAll?.findViewById<RoundTextView>(R.id.fragment_message_point_goods)?.visibility = View.VISIBLE
        if (evaluateCount == 0) viewAll?.findViewById<RoundTextView>(R.id.fragment_message_point_reply)?.visibility = View.INVISIBLE else viewAll?.findViewById<RoundTextView>(R.id.fragment_message_point_reply)?.visibility = View.VISIBLE
        if (praiseCount == 0) viewAll?.findViewById<RoundTextView>(R.id.fragment_message_point_praise)?.visibility = View.INVISIBLE else viewAll?.findViewById<RoundTextView>(R.id.fragment_message_point_praise)?.visibility = View.VISIBLE
        if (fansCount == 0) viewAll?.findViewById<RoundTextView>(R.id.fragment_message_point_attention)?.visibility = View.INVISIBLE else viewAll?.findViewById<RoundTextView>(R.id.fragment_message_point_attention)?.visibility = View.VISIBLE
        pageHasStarted = true
    }

    /**
     * The reply comes back through handler tagged with COUNT.
     */
    fun getData() {
        NetworkUtils.get_userNotify(context, COUNT, handler)
    }

    internal var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            val result = msg.data.getString("result");
            val jsonObject = JSON.parseObject(result)
            when (msg.what) {
                COUNT -> {
                    when (jsonObject.getBoolean("success")) {
                        true -> {
                            // getIntValue yields 0 for a missing key, which hides that category's
                            // dot.
                            sysCount = jsonObject.getIntValue("sysCount")
                            productCount = jsonObject.getIntValue("productCount")
                            evaluateCount = jsonObject.getIntValue("evaluateCount")
                            fansCount = jsonObject.getIntValue("fansCount")
                            praiseCount = jsonObject.getIntValue("praiseCount")

                            changeUI()
                        }
                        // On failure the earlier counts and dots stay as they were, and
                        // pageHasStarted is not set.
                        false -> {
                        }
                    }
                    // Runs after either outcome, so a pull-to-refresh spinner stops even when the
                    // request failed; the safe calls skip this when the view is already gone.
                    view?.findViewById<SwipeRefreshLayout>(R.id.fragment_message_swipeRefresh)?.isRefreshing = false
                }
            }
        }
    }
}
