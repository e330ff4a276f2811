/*
 * Lets the user search either organizations (type ORG) or activity rules (type RULES) by keyword
 * in a paged list, and returns the chosen or typed name to the calling screen. getIntent reads the
 * type. onCreate builds the views and requests page 1. Each text change resets paging and searches
 * again. Scrolling to the end requests the next page while the last response reported more pages.
 * The handler parses each JSON response into data_all and refreshes the adapter. Tapping a row
 * puts its name in the search box, and the right button returns the box's text.
 */
package com.welleno.weicharity.ui.issue.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.cosage.zzh.kotlin.BaseAdapter
import com.cosage.zzh.kotlin.ViewHolder
import com.welleno.weicharity.R
import com.welleno.weicharity.base.BaseActivity
import com.welleno.weicharity.bean.RulesInfo
import com.welleno.weicharity.network.NetworkUtils
import com.welleno.yida_driver.listener.EndlessRecyclerOnScrollListener

/*
 *描述:发起活动时搜索活动规则和机构
 */
class IssueRulesActivity : BaseActivity() {
    /**
     * Stays 0 unless the "type" extra says otherwise; any value other than ORG or RULES sets no
     * hint, makes getData send nothing and makes the right button return an intent with no extra.
     */
    private var type = 0
    private var adapter: BaseAdapter<RulesInfo>? = null
    var word:String? = null
    var data_all:ArrayList<RulesInfo> = ArrayList()
    private var data_filter:ArrayList<RulesInfo> = ArrayList()
    /**
     * ORG and RULES are both the type values and the message codes passed to the network calls, so
     * the handler can tell the two kinds of response apart.
     */
    private val ORG = 1
    private val RULES = 2

    /**
     * Pages count from 1; resetting to 1 makes the next response replace the list instead of
     * appending to it.
     */
    private var pageNo = 1
    private var pageSize = 30
    private var hasNextPage = false

    override fun findViewByIDS() {
        if (type == ORG) {
            findViewById<EditText>(R.id.issue_rules_et_search).hint = "机构名称，可自定义输入"
        } else if (type == RULES) {
            findViewById<EditText>(R.id.issue_rules_et_search).hint = "规则名称，可自定义输入"
        }
    }

    override fun getIntent(intent: Intent?) {
        type = getIntent().getIntExtra("type", 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_issue_rules)

        initView()

        // The first page is requested with the trimmed text currently in the search box.
        getData(findViewById<EditText>(R.id.issue_rules_et_search).text.trim().toString())

    }

    private fun initView() {

        initClickEvent()
        initSearch()
        initRecycleView()

    }


    /**
     * The right button returns the untrimmed box text with RESULT_OK, under "orgName" for ORG or
     * "rules" for RULES.
     */
    private fun initClickEvent() {

        findViewById<RelativeLayout>(R.id.issue_rules_rl_right).setOnClickListener {
            word = findViewById<EditText>(R.id.issue_rules_et_search).text.toString()
            val intent = Intent()
            if (type == ORG) {
                intent.putExtra("orgName", word)
            } else if (type == RULES) {
                intent.putExtra("rules", word)
            }
            setResult(Activity.RESULT_OK, intent);
            finish()
        }


    }

    private fun initSearch() {

        findViewById<EditText>(R.id.issue_rules_et_search).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Every keystroke sends a new page-1 request with the untrimmed text, unlike the first
            // load and load-more, which trim it.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                pageNo = 1
                getData(s.toString())
            }

        })

    }


    private fun initRecycleView() {

        adapter = object : BaseAdapter<RulesInfo>(mContext, R.layout.item_issue_rules, data_all) {

            override fun convert(holder: ViewHolder, position: Int, t: RulesInfo) {

                // Hides the divider on the last row; with 5 items, only position 4 hides it.
                holder.v(R.id.item_issue_rules_divide_line,if (position == data_all.size - 1) View.INVISIBLE else View.VISIBLE)

                // Setting the text fires onTextChanged, so choosing a row also starts a new search
                // for that exact name.
                holder.itemView.setOnClickListener {
                    word = (holder.getView(R.id.item_issue_rules_tv_name) as TextView).text.toString()
                    findViewById<EditText>(R.id.issue_rules_et_search).setText(word)

                }

                holder.text {
                    id = R.id.item_issue_rules_tv_name
                    text = t.authenName
                }

            }

        }

        val linearLayoutManager = LinearLayoutManager(mContext)
        val loadingMoreListener = object : EndlessRecyclerOnScrollListener(linearLayoutManager) {
            // currentPage is not used; pageNo advances only when the last response had hasNextPage
            // true.
            override fun onLoadMore(currentPage: Int) {

                if (hasNextPage) {
                    pageNo++
                    getData(findViewById<EditText>(R.id.issue_rules_et_search).text.trim().toString())
                }
            }
        }
        findViewById<RecyclerView>(R.id.issue_rules_recycleView).layoutManager = linearLayoutManager
        findViewById<RecyclerView>(R.id.issue_rules_recycleView).addOnScrollListener(loadingMoreListener)
        findViewById<RecyclerView>(R.id.issue_rules_recycleView).adapter = adapter

    }

    private fun changeUI() {

        // data_all is the same list the adapter was built with, so this amounts to a full redraw
        // of the current contents.
        adapter?.setInfoList(data_all)
        adapter?.notifyDataSetChanged()

    }


    internal var handler: Handler = object : Handler() {

        @SuppressLint("HandlerLeak")
        override fun handleMessage(msg: Message) {
            // Each message carries a JSON string under "result" with success, hasNextPage and list
            // fields, and msg.what tells which search it answers.
            val bdl = msg.data
            val data = bdl.getString("result")
            Log.i("hong", data)
            val dataJson = JSON.parseObject(data)
            val what = msg.what
            if (what == ORG) {//查询机构

                val success = dataJson.getBoolean("success")
                if (success) {
                    Log.i("hong", "成功")

                    hasNextPage = dataJson.getBoolean("hasNextPage")


                    val list = JSON.parseArray(dataJson.getString("list"), RulesInfo::class.java) as ArrayList<RulesInfo>


                    // Organization results drop entries whose authenName is null or empty; a page
                    // of 30 with 2 nameless entries shows 28. Rule results keep every entry.
                    val list_remove: MutableList<RulesInfo> = mutableListOf()
                    for (a in list) {
                        if (a.authenName == null || a.authenName.isEmpty()) {
                            list_remove.add(a)
                        }
                    }
                    list.removeAll(list_remove)


                    // pageNo is read when the response arrives: page 1 replaces the list and later
                    // pages append to it.
                    if (pageNo == 1) {
                        data_all.clear()
                    }
                    data_all.addAll(list)

                    changeUI()

                }

            } else if (what == RULES) {//查询

                val success = dataJson.getBoolean("success")
                if (success) {
                    Log.i("hong", "成功")
                    hasNextPage = dataJson.getBoolean("hasNextPage")


                    val list = JSON.parseArray(dataJson.getString("list"), RulesInfo::class.java) as ArrayList<RulesInfo>
                    if (pageNo == 1) {
                        data_all.clear()
                    }
                    data_all.addAll(list)

                    changeUI()

                }

            }

        }
    }

    /**
     * Picks the endpoint by type and passes the matching message code together with the handler
     * that parses the reply.
     */
    private fun getData(filterStr :String){
        if (type == ORG) {//查询机构关键字
            NetworkUtils.list_user(mContext,pageNo,pageSize,filterStr,ORG,handler)
        } else if (type == RULES) {
            NetworkUtils.list_activityRule(mContext,pageNo,pageSize,filterStr,RULES,handler)
        }
    }

}
