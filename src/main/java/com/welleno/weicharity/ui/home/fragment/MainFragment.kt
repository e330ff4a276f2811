/*
 * Builds a charity home page from one server reply and rebuilds it on pull-to-refresh. getData
 * sends the request with this fragment's handler, which parses the JSON, refills every backing
 * list and calls changeUI. changeUI fills the search button, top ad, statistic cards, video pager,
 * star banner, two-row flipper and three project sections, then reveals the page and possibly a
 * dialog ad. The two nested PagerAdapters read lists that the fragment owns. Video playback is
 * released on page changes, on pause and when the fragment becomes hidden, and play clicks are
 * counted through a second request code on the same handler.
 */
package com.welleno.weicharity.ui.home.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Handler
import android.os.Message
import android.support.v4.content.ContextCompat
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import cn.jzvd.JZVideoPlayer
import cn.jzvd.JZVideoPlayerManager

import com.alibaba.fastjson.JSON
import com.bumptech.glide.Glide
import com.cosage.zzh.kotlin.BaseAdapter
import com.flyco.roundview.RoundTextView
import com.tmall.ultraviewpager.UltraViewPager
import com.youth.banner.listener.OnBannerClickListener
import com.welleno.weicharity.R
import com.welleno.weicharity.application.MyApplication
import com.welleno.weicharity.base.BaseFragment
import com.welleno.weicharity.base.GlideImageLoader
import com.welleno.weicharity.bean.Carousels
import com.welleno.weicharity.bean.DialogAd
import com.welleno.weicharity.bean.HomepageSections
import com.welleno.weicharity.bean.HomepageStar
import com.welleno.weicharity.bean.PageTopAd
import com.welleno.weicharity.bean.ProjectInfo
import com.welleno.weicharity.bean.TotalData
import com.welleno.weicharity.bean.VideoBanner
import com.welleno.weicharity.constant.Constants
import com.welleno.weicharity.network.NetworkUtils
import com.welleno.weicharity.ui.appreciation.activity.MyGoodsDetailActivity
import com.welleno.weicharity.ui.home.activity.CharityStarActivity
import com.welleno.weicharity.ui.home.activity.DetailsActivity
import com.welleno.weicharity.ui.home.activity.ExhibitionActivity
import com.welleno.weicharity.ui.home.activity.LoginActivity
import com.welleno.weicharity.ui.home.activity.LoveListActivity
import com.welleno.weicharity.ui.home.activity.RecommendVideoActivity
import com.welleno.weicharity.ui.home.activity.SearchActivity
import com.welleno.weicharity.ui.home.activity.WebActivity
import com.welleno.weicharity.ui.mine.activity.MyVideoActivity
import com.welleno.weicharity.ui.trends.activity.TrendsDetailsActivity
import com.welleno.weicharity.utils.DensityUtils
import com.welleno.weicharity.utils.MyJZVideoPlayerStandard
import com.welleno.weicharity.utils.ScaleTransformer
import com.welleno.weicharity.views.AdDialog
import com.welleno.weicharity.views.ObservableScrollView
import com.welleno.weicharity.views.Utils

import kotlinx.android.synthetic.main.fragment_main.*
import kotlinx.android.synthetic.main.fragment_main.view.*
import kotlinx.android.synthetic.main.one_ads.view.*

import org.greenrobot.eventbus.EventBus

class MainFragment : BaseFragment() {

    /**
     * Pager adapter for the three statistic cards; a new instance replaces it on every successful
     * load.
     */
    private lateinit var adapterTotal: AdapteTotal
    /**
     * Adapter for the video pager, also recreated on each load so the pager rebuilds its pages
     * from the refilled dataVideoBanner.
     */
    private lateinit var adapterVideoBanner: AdapterVideo
    /**
     * Adapters for the three project sections, assigned only when the matching section's state is
     * 0, so a hidden section leaves its adapter unassigned.
     */
    private lateinit var adapterSections1: BaseAdapter<ProjectInfo>
    private lateinit var adapterSections2: BaseAdapter<ProjectInfo>
    private lateinit var adapterSections3: BaseAdapter<ProjectInfo>

    /**
     * Flags copied from each successful reply that decide whether the top ad, the dialog ad and
     * the search button are shown.
     */
    private var isHasAd = false
    private var isHasDailogAd = false
    private var isSearch = false
    /**
     * Set once the fragment has been reported visible, so setUserVisibleHint releases videos only
     * on a change from visible to hidden.
     */
    private var pageHasStarted = false

    /**
     * The ad payloads are overwritten only when the reply's matching flag is true, so otherwise
     * they keep their previous value.
     */
    private var adInfo = PageTopAd()
    private var dialogAdInfo = DialogAd()
    /**
     * dataTotal holds the raw statistic entries in reply order, and dataTotalAll holds the three
     * cards built from them; dataTotalAll is the list AdapteTotal reads.
     */
    private var dataTotal = ArrayList<TotalData>()
    private var dataTotalAll = ArrayList<TotalData>()
    private var dataFlipper = ArrayList<Carousels>()
    private var dataVideoBanner = ArrayList<VideoBanner>()
    private var dataStar = ArrayList<HomepageStar>()
    private var dataSections = ArrayList<HomepageSections>()

    /**
     * Section type codes derived from each section's key (dynamic 1, person 2, join 3); they start
     * at -1 and keep their last value when a key matches none of these.
     */
    var typeSections1 = -1
    var typeSections2 = -1
    var typeSections3 = -1

    /**
     * Request codes passed to NetworkUtils and matched against msg.what in handler; they must
     * differ or a reply would run the wrong branch.
     */
    private var HOMEPAGE = 0
    private val ADD_VIDEO = 1

    /**
     * Hides the content and shows a progress dialog until the first reply arrives, and changeUI
     * reverses both. The adapters are attached here while their lists are still empty, so the
     * pagers have an adapter before any data arrives, and getData starts the first load.
     */
    override fun onCreateViews(inflater: LayoutInflater?, container: ViewGroup?): View {
        val view = inflater!!.inflate(R.layout.fragment_main, container, false)
        view.main_ll_parent.visibility = View.GONE
        showProgressDialog("加载中...")

        /**--------------------------  轮播图 --------------------------- **/
        adapterVideoBanner = AdapterVideo(context, dataVideoBanner)
        view.main_video_viewPager.adapter = adapterVideoBanner

        /**-------------------------  累计展示 --------------------------- **/
        adapterTotal = AdapteTotal(context, dataTotalAll, this)
        view.main_vp_total.adapter = adapterTotal


        initView(view)
        getData()
        return view
    }

    /**
     * Wires the listeners that do not depend on the reply: navigation links, pull-to-refresh and
     * the scroll effects.
     */
    private fun initView(view: View) {
        view.main_rl_love_list.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(activity, LoveListActivity::class.java)
                startActivity(intent)
            }
        })

        view.main_rl_more_video.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(activity, RecommendVideoActivity::class.java)
                startActivity(intent)
            }
        })

        view.main_rl_more_charity_star.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The login state is read at click time, not at setup, so a user who logs in later
                // reaches CharityStarActivity without the page being rebuilt.
                loginuser = MyApplication.getInstance().readLoginUser()
                if (null != loginuser) {
                    val intent = Intent(activity, CharityStarActivity::class.java)
                    startActivity(intent)
                } else {
                    val intent = Intent(context, LoginActivity::class.java)
                    startActivity(intent)
                }
            }
        })


        // 下拉刷新
        view.main_swipeRefresh.setColorSchemeColors(ContextCompat.getColor(context, R.color.themeColor))
        // A pull reruns the same request; the handler clears and refills all lists, so the page is
        // rebuilt rather than appended to.
        view.main_swipeRefresh.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                getData()
            }
        })
        if (view.main_scrollView != null) {
            // Enables pull-to-refresh only at scrollY 0, so a downward drag on a scrolled page
            // scrolls the content instead of starting a refresh.
            view.main_scrollView.viewTreeObserver.addOnScrollChangedListener(object : ViewTreeObserver.OnScrollChangedListener {
                override fun onScrollChanged() {
                    if (main_swipeRefresh != null)
                        main_swipeRefresh.isEnabled = main_scrollView.scrollY == 0
                }
            })
        }

        // 回到顶部
        view.main_iv_backTop.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                main_scrollView.fullScroll(View.FOCUS_UP)
            }
        })

        // 滚动监听
        view.main_scrollView.setScrollViewListener(object : ObservableScrollView.ScrollViewListener {
            override fun onScrollChanged(scrollView: ObservableScrollView?, x: Int, y: Int, oldx: Int, oldy: Int) {
                /**------------------------  滑动监听控件渐隐 -------------------------------**/
                if (oldy >= 0 && oldy <= 150) {
                    view.rl_top.alpha = 1f - (oldy / 150f)
                    view.v_divider.visibility = View.VISIBLE
                } else if (oldy < 0) {
                    view.v_divider.visibility = View.GONE
                    view.rl_top.alpha = 1f
                } else {
                    view.v_divider.visibility = View.VISIBLE
                    view.rl_top.alpha = 0f
                }


                /**------------------------  滑动监听返回顶部按钮 ---------------------------**/
                if (oldy >= 1000) {
                    view.main_iv_backTop.visibility = View.VISIBLE
                } else {
                    view.main_iv_backTop.visibility = View.GONE
                }
            }
        })
    }


    /**
     * Shows and wires the search entry only when the reply's isSearch is true; otherwise it is
     * hidden, so a refresh can remove it again.
     */
    private fun initSearch() {
        if (isSearch) {
            top_rl_right.visibility = View.VISIBLE
            top_rl_right.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val intent = Intent(activity, SearchActivity::class.java)
                    startActivity(intent)
                }
            })
        } else if (!isSearch) {
            top_rl_right.visibility = View.GONE
        }
    }

    /**
     * Loads the top ad image and routes taps by adInfo.adType. Types 1 and 3 parse link as an
     * integer id, type 2 passes it as a string, and types 0 and 5 pass it as a URL. Types 2, 3 and
     * 6 need a logged-in user and otherwise open the login screen through checkIsLogin. Type 4 and
     * any unlisted type do nothing.
     */
    private fun initTopAd() {
        if (isHasAd) {
            Glide.with(context).load(adInfo.picUrl).fitCenter().into(main_iv_top_ad)
            main_rl_top_ad.visibility = View.VISIBLE
            main_rl_top_ad.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    when (adInfo.adType) {
                        0 -> {  // 网页
                            val intent = Intent(context, WebActivity::class.java)
                            intent.putExtra("url", adInfo.link)
                            startActivity(intent)
                        }
                        1 -> {  // 活动详情
                            val intent = Intent(context, TrendsDetailsActivity::class.java)
                            intent.putExtra("activityId", adInfo.link.toInt())
                            startActivity(intent)
                        }
                        2 -> {  // 拍拍详情
                            if (checkIsLogin()) {
                                val intent = Intent(context, MyGoodsDetailActivity::class.java)
                                intent.putExtra("productId", adInfo.link)
                                startActivity(intent)
                            }
                        }
                        3 -> { //　爱心公示详情
                            if (checkIsLogin()) {
                                val intent = Intent(context, DetailsActivity::class.java)
                                intent.putExtra("id", adInfo.link.toInt())
                                startActivity(intent)
                            }
                        }
                        4 -> {
                        }
                        5 -> {  // 视频
                            val intent = Intent(context, MyVideoActivity::class.java)
                            intent.putExtra("videoUrl", adInfo.link)
                            startActivity(intent)
                        }
                        6 -> {
                            if (checkIsLogin()) {
                                // Posts the integer 901 on the default EventBus instead of
                                // starting an activity.
                                EventBus.getDefault().post(901)
                            }
                        }
                    }
                }
            })
        } else if (!isHasAd) {
            main_rl_top_ad.visibility = View.GONE
        }
    }

    /**
     * Needs at least nine entries in dataTotal, in the order the handler appends them from the
     * four reply arrays. Entries 6 to 8 fill the three headline counts, and entries 0 to 5 are
     * paired into three cards. sumCount is truncated by toInt, so 12.9 shows as "12".
     */
    private fun initTotalView() {
        main_tv_total_people_num.setText(dataTotal[6].sumCount.toInt().toString())
        main_tv_total_charity_money.setText(dataTotal[7].sumCount.toInt().toString())
        main_tv_total_acknowledge_num.setText(dataTotal[8].sumCount.toInt().toString())

        val data = ArrayList<TotalData>()
        // dataTotalAll is cleared and refilled in place because AdapteTotal holds a reference to
        // this same list object.
        dataTotalAll.clear()

        // Each card takes two consecutive entries: the first supplies total_people and tip1, and
        // the second supplies total_money and tip2, each with a unit suffix. For example, sumCount
        // 30.0 at index 0 gives "30 家".
        val total = TotalData()
        total.total_people = dataTotal[0].sumCount.toInt().toString() + " 家"
        total.total_money = dataTotal[1].sumCount.toInt().toString() + " 次"
        total.tip1 = dataTotal[0].name
        total.tip2 = dataTotal[1].name
        total.btn_text = "立即加入"
        total.title = "企业答谢"
        dataTotalAll.add(total)

        val total2 = TotalData()
        total2.total_people = dataTotal[2].sumCount.toInt().toString() + " 次"
        total2.total_money = dataTotal[3].sumCount.toInt().toString() + " 元"
        total2.tip1 = dataTotal[2].name
        total2.tip2 = dataTotal[3].name
        total2.btn_text = "立即求助"
        total2.title = "大病求助"
        dataTotalAll.add(total2)

        val total3 = TotalData()
        total3.total_people = dataTotal[4].sumCount.toInt().toString() + " 个"
        total3.total_money = dataTotal[5].sumCount.toInt().toString() + " 次"
        total3.tip1 = dataTotal[4].name
        total3.tip2 = dataTotal[5].name
        total3.btn_text = "立即发布"
        total3.title = "爱心活动"
        dataTotalAll.add(total3)

        main_vp_total.viewPager.adapter.notifyDataSetChanged()



        // 设置viewpager宽度为屏幕宽度的3.5/4.95
        val width = (resources.displayMetrics.widthPixels * 3.5f / 4.95f).toInt()
        // Without existing params the height falls back to MATCH_PARENT; with existing params the
        // height is forced to 170 dp.
        var lp: ViewGroup.LayoutParams? = main_vp_total.layoutParams
        if (lp == null) {
            lp = ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT)
        } else {
            lp.width = width
            lp.height = DensityUtils.dp2px(context, 170f)
        }
        main_vp_total.layoutParams = lp

        // A fresh adapter is attached so the pager rebuilds its pages from the three cards just
        // built.
        adapterTotal = AdapteTotal(context, dataTotalAll, this)
        main_vp_total.adapter = adapterTotal

        main_vp_total.setScrollMode(UltraViewPager.ScrollMode.HORIZONTAL)
        main_vp_total.setInfiniteLoop(true)
        main_vp_total.disableAutoScroll()
        // Touches anywhere on the surrounding layout are forwarded to the narrower pager, so a
        // swipe beside the pager still moves the cards.
        main_rl_vp.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                return main_vp_total.dispatchTouchEvent(event)
            }
        })

        main_vp_total.setMultiScreen(0.95f)
        main_vp_total.setItemRatio(1.0)
        main_vp_total.setPageTransformer(true, ScaleTransformer())
        main_vp_total.setCurrentItem(1)
    }

    @SuppressLint("SetTextI18n")
    private fun initViewFlipper() {
        // Old pages are removed first, so a refresh does not stack new pages after the previous
        // ones.
        main_viewFlipper.removeAllViews()
        if (dataFlipper.size == 0) {
            main_ll_viewFlipper.visibility = View.GONE
        } else {
            for (i in 0 until dataFlipper.size step 2) {
                val view = View.inflate(activity, R.layout.one_ads, null)

                if (dataFlipper.size == 1) {
                    view.main_viewFlipper_tv_title1.text = dataFlipper[i].userName + dataFlipper[i].content
                    view.main_viewFlipper_rl2.visibility = View.GONE

                    val tag1: RoundTextView = view.findViewById(R.id.main_viewFlipper_tv_tag1)
                    setViewFlipperTag(tag1, dataFlipper[i])

                    main_viewFlipper.stopFlipping()

                    view.main_viewFlipper_rl1.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            showTipDialog(dataFlipper[i].fullUserName + dataFlipper[i].content)
                        }

                    })
                } else {
                    if (i + 1 > dataFlipper.size - 1) {
                        view.main_viewFlipper_tv_title1.text = dataFlipper[i].userName + dataFlipper[i].content
                        view.main_viewFlipper_rl2.visibility = View.INVISIBLE

                        val tag1: RoundTextView = view.findViewById(R.id.main_viewFlipper_tv_tag1)
                        setViewFlipperTag(tag1, dataFlipper[i])

                        view.main_viewFlipper_rl1.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                showTipDialog(dataFlipper[i].fullUserName + dataFlipper[i].content)
                            }
                        })
                    } else {
                        view.main_viewFlipper_tv_title1.text = dataFlipper[i].userName + dataFlipper[i].content
                        view.main_viewFlipper_tv_title2.text = dataFlipper[i + 1].userName + dataFlipper[i + 1].content
                        view.main_viewFlipper_rl2.visibility = View.VISIBLE

                        val tag1: RoundTextView = view.findViewById(R.id.main_viewFlipper_tv_tag1)
                        setViewFlipperTag(tag1, dataFlipper[i])
                        val tag2: RoundTextView = view.findViewById(R.id.main_viewFlipper_tv_tag2)
                        setViewFlipperTag(tag2, dataFlipper[i + 1])

                        view.main_viewFlipper_rl1.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                showTipDialog(dataFlipper[i].fullUserName + dataFlipper[i].content)
                            }
                        })
                        view.main_viewFlipper_rl2.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                showTipDialog(dataFlipper[i + 1].fullUserName + dataFlipper[i + 1].content)
                            }
                        })
                    }
                }
                main_viewFlipper.addView(view)
            }
            main_ll_viewFlipper.visibility = View.VISIBLE
        }

    }

    /**
     * Colours and labels the tag by Carousels.type: 0 orange, 1 blue, 2 green, 3 red, and 4 orange
     * with a dash. Any other value leaves the tag as the layout inflated it.
     */
    private fun setViewFlipperTag(tv: RoundTextView, t: Carousels) {
        val tagRed = ContextCompat.getColor(context, R.color.tagRed)
        val tagOrange = ContextCompat.getColor(context, R.color.tagOrange)
        val tagBlue = ContextCompat.getColor(context, R.color.tagBlue)
        val tagGreen = ContextCompat.getColor(context, R.color.tagGreen)
        when (t.type) {
            0 -> { // 个人
                tv.delegate.setStrokeColor(tagOrange)
                tv.setTextColor(tagOrange)
                tv.text = "个人"
            }
            1 -> {  // 企业
                tv.delegate.setStrokeColor(tagBlue)
                tv.setTextColor(tagBlue)
                tv.text = "企业"
            }
            2 -> { // 机构
                tv.delegate.setStrokeColor(tagGreen)
                tv.setTextColor(tagGreen)
                tv.text = "机构"
            }
            3 -> { // 政府
                tv.delegate.setStrokeColor(tagRed)
                tv.setTextColor(tagRed)
                tv.text = "政府"
            }
            4 -> {
                tv.delegate.setStrokeColor(tagOrange)
                tv.setTextColor(tagOrange)
                tv.text = "-"
            }
        }
    }

    /**
     * Reattaches a fresh adapter to the refilled dataVideoBanner and sets up the looping,
     * auto-advancing pager with its indicator.
     */
    private fun initVideoBanner() {
        /**-------------------------  轮播图 --------------------------- **/
        adapterVideoBanner = AdapterVideo(context, dataVideoBanner)
        main_video_viewPager.adapter = adapterVideoBanner
        main_video_viewPager.setScrollMode(UltraViewPager.ScrollMode.HORIZONTAL)
        main_video_viewPager.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Any playing video is released when the page changes, and auto scroll is switched
            // back on, undoing an earlier stopAutoScroll call.
            override fun onPageSelected(position: Int) {
                JZVideoPlayer.releaseAllVideos()  // 关闭所有视频播放
                main_video_viewPager.setAutoScroll(1500)
            }

        })
        // 初始化内置Indicator
        main_video_viewPager.initIndicator()
        // 设置样式
        main_video_viewPager.indicator
                .setFocusColor(ContextCompat.getColor(context, R.color.themeColor))
                .setNormalColor(ContextCompat.getColor(context, R.color.colorWhite))
                .setRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3.2f, resources.displayMetrics).toInt())
        main_video_viewPager.indicator.setGravity(Gravity.CENTER or Gravity.BOTTOM)
        main_video_viewPager.indicator
                .setMargin(0, 0, 0, DensityUtils.dp2px(context, 50f))
        main_video_viewPager.indicator.setIndicatorPadding(DensityUtils.dp2px(context, 10f))
        // 设置完样式后必须调用构建
        main_video_viewPager.indicator.build()

        // Auto scroll advances every 1500 ms, and the infinite loop lets it wrap from the last
        // video to the first.
        main_video_viewPager.setInfiniteLoop(true)
        main_video_viewPager.setAutoScroll(1500)

        // FULLSCREEN_ORIENTATION is a static field of JZVideoPlayer, so landscape full-screen
        // applies to every player, not only this pager's.
        JZVideoPlayer.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    }

    /**
     * Public entry point that stops the pager from advancing; onPageSelected turns auto scroll
     * back on at the next page change.
     */
    fun stopAutoScroll() {
        main_video_viewPager.disableAutoScroll()
    }

    // 视频点击数＋1
    fun addVideoCount() {
        // Compares the current player's URL with every banner entry and sends one count request
        // per match. Two entries with the same URL are both counted, and an unmatched URL sends
        // nothing.
        val player = JZVideoPlayerManager.getCurrentJzvd()
        val url = player.currentUrl
        val indexs = ArrayList<Int>()
        for (i in 0 until dataVideoBanner.size) {
            if (url == dataVideoBanner[i].linkAddressUrl) {
                indexs.add(i)
            }
        }
        for (index in indexs) {
            val id = dataVideoBanner[index].id
            postDataVideo(id)
        }
    }

    /**
     * Feeds the star pictures to the banner in dataStar order. The click handler subtracts one
     * from position, so position 1 opens dataStar[0], and a guest is sent to login instead.
     */
    private fun initBannerStar() {
        val s = ArrayList<String>()
        for (i in 0 until dataStar.size) {
            s.add(dataStar[i].picUrl)
        }
        main_banner_charity_star.setImageLoader(GlideImageLoader())
        main_banner_charity_star.setImages(s)
        main_banner_charity_star.start()
        main_banner_charity_star.setOnBannerClickListener(object : OnBannerClickListener {
            override fun OnBannerClick(position: Int) {
                if (MyApplication.getInstance().readLoginUser() == null) {
                    val intent = Intent(activity, LoginActivity::class.java)
                    activity.startActivity(intent)
                } else {
                    val intent = Intent(context, DetailsActivity::class.java)
                    val id = dataStar[position - 1].id
                    intent.putExtra("id", id)
                    intent.putExtra("type", 0)
                    startActivity(intent)
                }
            }

        })

    }

    /**
     * Expects at least three sections. State 0 shows and fills a section, state 1 hides it, and
     * any other state leaves its visibility unchanged.
     */
    private fun initRecycleView() {
        when (dataSections[0].state) {
            0 -> {
                main_ll_sections1.visibility = View.VISIBLE
                initSections1()
            }
            1 -> {
                main_ll_sections1.visibility = View.GONE
            }
        }
        when (dataSections[1].state) {
            0 -> {
                main_ll_sections2.visibility = View.VISIBLE
                initSections2()
            }
            1 -> {
                main_ll_sections2.visibility = View.GONE
            }
        }
        when (dataSections[2].state) {
            0 -> {
                main_ll_sections3.visibility = View.VISIBLE
                initSections3()
            }
            1 -> {
                main_ll_sections3.visibility = View.GONE
            }
        }
    }


    /**
     * Fills the first section's header and list. The key maps to the same type codes that
     * initSectionsBar passes to ExhibitionActivity. Nested scrolling is turned off, so the list
     * moves with the outer scroll view.
     */
    private fun initSections1() {
        initSectionsBar(dataSections[0], main_iv_sections1, main_tv_sections1, main_rl_more_sections1)

        when (dataSections[0].key) {
            "person" -> {
                typeSections1 = 2
            }
            "join" -> {
                typeSections1 = 3
            }
            "dynamic" -> {
                typeSections1 = 1
            }
        }
        val children1 = dataSections[0].projects
        adapterSections1 = Sections1Adapter(this, children1, context, R.layout.item_project, children1)
        main_sections1_recyclerView.setNestedScrollingEnabled(false)
        main_sections1_recyclerView.setLayoutManager(LinearLayoutManager(context))
        main_sections1_recyclerView.adapter = adapterSections1
    }

    /**
     * Same steps as initSections1 for the second section, reading index 1 and using its own views
     * and adapter.
     */
    private fun initSections2() {
        initSectionsBar(dataSections[1], main_iv_sections2, main_tv_sections2, main_rl_more_sections2)

        when (dataSections[1].key) {
            "person" -> {
                typeSections2 = 2
            }
            "join" -> {
                typeSections2 = 3
            }
            "dynamic" -> {
                typeSections2 = 1
            }
        }
        val children2 = dataSections[1].projects
        adapterSections2 = Sections2Adapter(this, children2, context, R.layout.item_project, children2)
        main_sections2_recyclerView.setNestedScrollingEnabled(false)
        main_sections2_recyclerView.setLayoutManager(LinearLayoutManager(context))
        main_sections2_recyclerView.adapter = adapterSections2
    }

    /**
     * Third-section counterpart, reading index 2.
     */
    private fun initSections3() {
        initSectionsBar(dataSections[2], main_iv_sections3, main_tv_sections3, main_rl_more_sections3)

        when (dataSections[2].key) {
            "person" -> {
                typeSections3 = 2
            }
            "join" -> {
                typeSections3 = 3
            }
            "dynamic" -> {
                typeSections3 = 1
            }
        }
        val children3 = dataSections[2].projects
        adapterSections3 = Sections3Adapter(this, children3, context, R.layout.item_project, children3)
        main_sections3_recyclerView.setNestedScrollingEnabled(false)
        main_sections3_recyclerView.setLayoutManager(LinearLayoutManager(context))
        main_sections3_recyclerView.adapter = adapterSections3
    }

    /**
     * Shared header setup: the title comes from the section name, and the icon and the
     * ExhibitionActivity type are chosen by key. The intent is built once and reused by every tap
     * on the more link. An unknown key leaves the icon unchanged and adds no type extra.
     */
    private fun initSectionsBar(t: HomepageSections, icon: ImageView, title: TextView, more: RelativeLayout) {
        title.text = t.name
        val intent = Intent(context, ExhibitionActivity::class.java)
        when (t.key) {
            "person" -> {
                icon.setImageResource(R.drawable.icon_index_qz)
                intent.putExtra("type", 2)
            }
            "join" -> {
                icon.setImageResource(R.drawable.icon_index_join)
                intent.putExtra("type", 3)
            }
            "dynamic" -> {
                icon.setImageResource(R.drawable.icon_index_xm)
                intent.putExtra("type", 1)
            }
        }
        more.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(intent)
            }
        })


    }

    /**
     * Public; opens the trends detail only when isHasDetail is 1 and ignores every other value.
     */
    fun toTrendsDetails(isHasDetail: Int, referId: Int) {
        if (isHasDetail == 1) {
            val intent = Intent(context, TrendsDetailsActivity::class.java)
            intent.putExtra("activityId", referId)
            startActivity(intent)
        }
    }

    /**
     * Shows the dialog ad only when the reply has one and the shared Constants flag allows it,
     * then clears the flag, so later refreshes skip the dialog while the flag stays false.
     */
    private fun initDialogAd() {
        if (isHasDailogAd && Constants.isCanShowDialogAd) {
            val dialog = AdDialog(context, dialogAdInfo)
            dialog.show()
            Constants.isCanShowDialogAd = false
        }
    }


    @SuppressLint("HandlerLeak")
    internal var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            // Returns early when the fragment has no view, because both branches write to views
            // through synthetic properties.
            if (view == null) return
            var result = msg.data.getString("result")
            Log.i("hong", result)
            val jsonObject = JSON.parseObject(result)
            when (msg.what) {
                // On success every list is cleared before parsing, so a refresh replaces the data.
                // The statistic arrays are appended in a fixed order (company, person, club, then
                // dataSets), and that order fixes the indices initTotalView reads. On failure only
                // the progress dialog is dismissed, and the previous content stays.
                HOMEPAGE -> {
                    val b = jsonObject.getBoolean("success")
                    if (b) {
                        Log.i("hong", "成功")

                        dataTotal.clear()
                        dataFlipper.clear()
                        dataVideoBanner.clear()
                        dataStar.clear()
                        dataSections.clear()

                        isHasAd = jsonObject.getBoolean("isHasAd")
                        isSearch = jsonObject.getBoolean("isSearch")
                        isHasDailogAd = jsonObject.getBoolean("isHasDailogAd")
                        if (isHasAd) {
                            adInfo = jsonObject.getObject("ad", PageTopAd::class.java)
                        }
                        if (isHasDailogAd) {
                            dialogAdInfo = jsonObject.getObject("dailogAd", DialogAd::class.java)
                        }
                        dataTotal.addAll(JSON.parseArray(jsonObject.getString("companyDataSets"), TotalData::class.java) as ArrayList<TotalData>)
                        dataTotal.addAll(JSON.parseArray(jsonObject.getString("personDataSets"), TotalData::class.java) as ArrayList<TotalData>)
                        dataTotal.addAll(JSON.parseArray(jsonObject.getString("clubDataSets"), TotalData::class.java) as ArrayList<TotalData>)
                        dataTotal.addAll(JSON.parseArray(jsonObject.getString("dataSets"), TotalData::class.java) as ArrayList<TotalData>)
                        dataFlipper.addAll(JSON.parseArray(jsonObject.getString("carousels"), Carousels::class.java) as ArrayList<Carousels>)
                        dataVideoBanner.addAll(JSON.parseArray(jsonObject.getString("videos"), VideoBanner::class.java) as ArrayList<VideoBanner>)
                        dataStar.addAll(JSON.parseArray(jsonObject.getString("stars"), HomepageStar::class.java) as ArrayList<HomepageStar>)
                        dataSections.addAll(JSON.parseArray(jsonObject.getString("sections"), HomepageSections::class.java) as ArrayList<HomepageSections>)
                        changeUI()
                    } else {
                        dismissProgressDialog()
                    }

                    // Refreshing stops whether or not the request succeeded. The progress dialog
                    // is dismissed by changeUI on success and directly on failure.
                    main_swipeRefresh.isRefreshing = false
                }
                // Only logs the outcome of a play-count request; the page is not changed.
                ADD_VIDEO -> {
                    val b = jsonObject.getBoolean("success")
                    if (b == true) {
                        Log.i("video", "点击播放-计数成功")
                    } else if (b == false) {
                        Log.i("video", "点击播放-计数失败")
                    }
                }
            }
        }
    }

    /**
     * All parts are built before the progress dialog is dismissed and the page made visible. The
     * dialog ad comes last, so it opens over the finished page.
     */
    private fun changeUI() {
        initSearch()
        initTopAd()
        initTotalView()
        initVideoBanner()
        initBannerStar()
        initViewFlipper()
        initRecycleView()

        dismissProgressDialog()
        main_ll_parent.visibility = View.VISIBLE

        initDialogAd()
    }

    /**
     * Home page request tagged with HOMEPAGE, so its reply takes the first branch of handler.
     */
    private fun getData() {
        NetworkUtils.index(context, HOMEPAGE, handler)
    }

    /**
     * Count request for one video id, tagged ADD_VIDEO.
     */
    private fun postDataVideo(id: Int) {
        NetworkUtils.add_video(context, id, ADD_VIDEO, handler)
    }

    /**
     * Reads the login user fresh on each call. When there is none, it opens LoginActivity and
     * returns false so the caller skips its action.
     */
    private fun checkIsLogin(): Boolean {
        loginuser = MyApplication.getInstance().readLoginUser()
        if (loginuser == null) {
            val intent = Intent(context, LoginActivity::class.java)
            startActivity(intent)
            return false
        }
        return true
    }

    /**
     * Pager adapter for the statistic cards. data is the same list object that was passed in, so
     * it reflects later changes to dataTotalAll, and getCount returns its current size.
     */
    class AdapteTotal(private var context: Context, dataTotal: ArrayList<TotalData>, fragmentMain: MainFragment) : PagerAdapter() {
        var data: ArrayList<TotalData> = dataTotal
        val fragment: MainFragment = fragmentMain

        /**
         * Pages are keyed by their root view, because instantiateItem returns the view itself.
         */
        override fun isViewFromObject(view: View?, ob: Any?): Boolean {
            return view == ob
        }

        override fun getCount(): Int {
            return data.size
        }

        override fun instantiateItem(container: ViewGroup?, position: Int): Any {
            var view: View = View.inflate(context, R.layout.view_main_charity_viewpager, null)
            val total_people = Utils.findViewsById(view, R.id.view_total_viewpager_tv_total_people_num) as TextView
            val total_money = Utils.findViewsById(view, R.id.view_total_viewpager_tv_total_money) as TextView
            val action = Utils.findViewsById(view, R.id.view_total_viewpager_tv_action) as TextView
            val title = Utils.findViewsById(view, R.id.view_total_viewpager_tv_title) as TextView
            val tip1 = Utils.findViewsById(view, R.id.view_total_viewpager_tv_tip1) as TextView
            val tip2 = Utils.findViewsById(view, R.id.view_total_viewpager_tv_tip2) as TextView
            val icon = Utils.findViewsById(view, R.id.view_total_viewpager_iv_icon) as ImageView

            total_people.text = data[position].total_people
            total_money.text = data[position].total_money
            action.text = data[position].btn_text
            title.text = data[position].title
            tip1.text = data[position].tip1
            tip2.text = data[position].tip2

            // The icon and the action are chosen by matching the title text, so these strings must
            // equal the titles set in initTotalView. Any other title leaves the layout's icon and
            // no click action. Each action calls the fragment's toIssue with that title.
            when (data[position].title) {
                "爱心活动" -> {
                    icon.setImageResource(R.drawable.icon_index_release)
                    action.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            fragment.toIssue("爱心活动")
                        }
                    })
                }
                "企业答谢" -> {
                    icon.setImageResource(R.drawable.icon_index_thanks)
                    action.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            fragment.toIssue("企业答谢")
                        }
                    })
                }
                "大病求助" -> {
                    icon.setImageResource(R.drawable.icon_index_help)
                    action.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            fragment.toIssue("大病求助")
                        }
                    })
                }
            }
            container!!.addView(view, 0)
            return view
        }

        /**
         * Removes the view that instantiateItem added; the cast relies on the page key being that
         * view.
         */
        override fun destroyItem(container: ViewGroup?, position: Int, `object`: Any?) {
            val view = `object` as View
            container!!.removeView(view)
        }

    }


    /**
     * Pager adapter for the video banner. Each page sets up a player with the entry's URL, loads a
     * Glide cover with an error fallback, and fills a title and a coloured tag.
     */
    class AdapterVideo(private var context: Context, dataVideoBanner: ArrayList<VideoBanner>) : PagerAdapter() {
        var data: ArrayList<VideoBanner> = dataVideoBanner

        override fun isViewFromObject(view: View?, ob: Any?): Boolean {
            return view == ob
        }

        override fun getCount(): Int {
            return data.size
        }

        override fun instantiateItem(container: ViewGroup?, position: Int): Any {
            var view: View = View.inflate(context, R.layout.item_video_banner, null)
            val playerStandard: MyJZVideoPlayerStandard = view.findViewById(R.id.item_video_banner_player)
            val tv_tag: RoundTextView = view.findViewById(R.id.item_video_banner_tag)
            val tv_title: TextView = view.findViewById(R.id.item_video_banner_title)

            playerStandard.setUp(data[position].linkAddressUrl, 1)
            Glide.with(context).load(data[position].picUrl).centerCrop().error(R.drawable.bg_pic_empty_video).into(playerStandard.thumbImageView)
            tv_title.text = data[position].remark
            // The entry's color string goes through Color.parseColor and colours both the tag's
            // stroke and its text.
            tv_tag.delegate.setStrokeColor(Color.parseColor(data[position].color))
            tv_tag.setTextColor(Color.parseColor(data[position].color))
            tv_tag.text = data[position].typeName

            container!!.addView(view, 0)
            return view
        }

        override fun destroyItem(container: ViewGroup?, position: Int, `object`: Any?) {
            val view = `object` as View
            container!!.removeView(view)
        }

    }


    /**
     * Stops every video when the fragment pauses, so playback does not continue off screen.
     */
    override fun onPause() {
        super.onPause()
        JZVideoPlayer.releaseAllVideos()
    }

    /**
     * Releases videos only when visibility goes from shown to hidden. pageHasStarted keeps an
     * initial false hint, sent before the page was ever shown, from releasing anything.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            pageHasStarted = true
        } else {
            if (pageHasStarted) {
                pageHasStarted = false
                JZVideoPlayer.releaseAllVideos()
            }
        }
    }
}
