/*
 * Displays one order's evaluation without letting it be edited: a product picture, the evaluation
 * text, a one-to-five star rating and a four-column grid of attached photos. The order id is read
 * from the launching intent. Each onResume shows a progress dialog and sends a request with code
 * 22 through NetworkUtilsHYY. The reply reaches the handler, which parses the JSON, stores the
 * "comment" object in detailinfo and calls changeUI. changeUI redraws the header and stars and
 * rebuilds the photo grid. detailinfo is the state these steps share, and the grid, its click
 * listener and the header all read it.
 */
package com.welleno.weicharity.ui.mine.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.bumptech.glide.Glide
import com.cosage.zzh.kotlin.BaseAdapter
import com.cosage.zzh.kotlin.ViewHolder
import com.welleno.weicharity.R
import com.welleno.weicharity.base.BaseActivity
import com.welleno.weicharity.bean.CheckEvaluateInfo
import com.welleno.weicharity.constant.Constants
import com.welleno.weicharity.network.NetworkUtilsHYY
import com.welleno.weicharity.utils.DensityUtils

class CheckEvaluateActivity : BaseActivity(){


     /**
      * Nullable because it is only assigned in initRecyclerView. Each call to initRecyclerView
      * replaces it with a new adapter.
      */
     var adapter: BaseAdapter<String>? = null
    /**
     * Sets the title, reads the order id and sets up the photo grid. getData_2 sends whatever
     * orderId holds at that moment, so the request relies on this method having run first.
     */
    override fun findViewByIDS() {
        this.findViewById<TextView>(R.id.top_tv_title).text = "评价"

        orderId = intent.getStringExtra("orderId")
        initRecyclerView()

    }

    private fun initRecyclerView() {
        // The list handed over here is the picUrl of the current detailinfo. On the first call
        // that is still the default CheckEvaluateInfo, because no reply has arrived yet.
        adapter = object : BaseAdapter<String>(this, R.layout.item_project_pics, detailinfo.picUrl) {

            override fun convert(holder: ViewHolder, position: Int, t: String) {
                // Four pictures per row, minus the horizontal margins
                val params = (holder.getView(R.id.item_project_iv_pics) as ImageView).layoutParams as LinearLayout.LayoutParams
                // The height is the cell size for a four-column row. For example, a width of 1080
                // px minus 150 px of margins gives 930 / 4, which is about 232 px per cell.
                params.height = (Constants.VmWidth - DensityUtils.dp2px(context, 50f)) / 4
                (holder.getView(R.id.item_project_iv_pics) as ImageView).layoutParams = params
                holder.pic(R.id.item_project_iv_pics, t, R.drawable.bg_pic_empty_4_3)

                holder.getView(R.id.item_project_decoration).visibility = View.VISIBLE

                // The listener reads the detailinfo field when the tap happens, not when the row
                // is bound. It passes the whole current picture list together with the tapped
                // index.
                holder.itemView.setOnClickListener {
                    toBigPicture(detailinfo.picUrl, position)
                }
            }
        }
        // The span of 4 matches the divide-by-four in convert, so each cell's height matches the
        // width of its column.
        findViewById<RecyclerView>(R.id.recyclerview_check_evaluate_pic).layoutManager = GridLayoutManager(this, 4)
        findViewById<RecyclerView>(R.id.recyclerview_check_evaluate_pic).adapter = adapter
    }

    val SUPPORT = 1
    val INITIATE = 2
    val MESSAGE = 3

    var state = 0
    var filter_type = 0
    var type = 0

    var beginTime = ""
    var endTime = ""

    var data = arrayListOf<String>()

    var orderId = ""
    /**
     * Starts as an empty default instance. Each successful reply replaces the whole object, and
     * the grid, the click listener and changeUI all read from it.
     */
    var detailinfo = CheckEvaluateInfo()


    override fun getIntent(intent: Intent?) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_check_evaluate)

    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the foreground, so the evaluation is fetched again each time;
        // the handler dismisses the dialog whatever the reply reports.
        showProgressDialog("加载中...")
        getData_2()
    }

    /**
     * The code 22 passed here comes back as msg.what and selects the branch in handler. Any other
     * code would be ignored there.
     */
    private fun getData_2() {
        NetworkUtilsHYY.CheckEvaluate(this, orderId, 22, handler)
    }

    /**
     * A Handler built with no Looper binds to the thread that constructs it. Activity fields are
     * initialised on the main thread, so handleMessage can touch views directly.
     */
    internal var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            // A reply that arrives after the activity has started finishing is dropped before any
            // view is touched.
            if (this@CheckEvaluateActivity.isFinishing) return

            // The raw reply text is carried in the message bundle under the key "result", and it
            // is logged before it is parsed.
            val result = msg.data.getString("result")
            Log.i("CheckEvaluate", result)
            val jsonObject = JSON.parseObject(result)
            when (msg.what) {


                22 -> {
                    val b = jsonObject.getBoolean("success")
                    if (b) {
                        // Only the nested "comment" object is mapped into CheckEvaluateInfo. The
                        // other top-level keys are read only for "success".
                        val jsonObjectObject = jsonObject.getObject("comment", CheckEvaluateInfo::class.java)
                        this@CheckEvaluateActivity.detailinfo = jsonObjectObject
                        // The screen is redrawn before the dialog is dismissed, so the dialog
                        // stays up until the new data is on screen.
                        changeUI()
                        dismissProgressDialog()
                    } else {
                        dismissProgressDialog()
                    }
                }

            }
        }
    }

    private fun changeUI() {


        // Loads the product picture into the header. If the load fails, Glide shows
        // bg_pic_empty_4_3 instead.
        Glide.with(this)
                .load(detailinfo.productPicUrl)
                .error(R.drawable.bg_pic_empty_4_3)
                .into(this@CheckEvaluateActivity.findViewById<ImageView>(R.id.img_head_evalu))
        this@CheckEvaluateActivity.findViewById<TextView>(R.id.et_content_evaluate).text = detailinfo.content

        // Highlight as many stars as the rating
        when (detailinfo.star) {
            "1" -> {
                // The rating is matched as a string. For example, "3" marks stars one to three as
                // pressed and leaves four and five normal. A value outside "0" to "5", including
                // null, matches no branch and leaves the stars as they were drawn before.
                this@CheckEvaluateActivity.findViewById<ImageView>(R.id.ig_evaluat1).setImageResource(R.drawable.thank_xing_pressed)
                this@CheckEvaluateActivity.findViewById<ImageView>(R.id.ig_evaluat2).setImageResource(R.drawable.thank_xing_normal1)
                this@CheckEvaluateActivity.findViewById<ImageView>(R.id.ig_evaluat3).setImageResource(R.drawable.thank_xing_normal1)
                this@CheckEvaluateActivity.findViewById<ImageView>(R.id.ig_evaluat4).setImageResource(R.drawable.thank_xing_normal1)
                this@CheckEvaluateActivity.findViewById<ImageView>(R.id.ig_evaluat5).setImageResource(R.drawable.thank_xing_normal1)
            }

            "2" -> {
                this@CheckEvaluateActivity.findViewById<ImageView>(R.id.ig_evaluat1).setImageResource(R.drawable.thank_xing_pressed)
                this@CheckEvaluateActivity.findViewById<ImageView>(R.id.ig_evaluat2).setImageResource(R.drawable.thank_xing_pressed)
                this@CheckEvaluateActivity.findViewById<ImageView>(R.id.ig_evaluat3).setImageResource(R.drawable.thank_xing_normal1)
                this@CheckEvaluateActivity.findViewById<ImageView>(R.id.ig_evaluat4).setImageResource(R.drawable.thank_xing_normal1)
                this@CheckEvaluateActivity.findViewById<ImageView>(R.id.ig_evaluat5).setImageResource(R.drawable.thank_xing_normal1)
            }
            "3" -> {
                this@CheckEvaluateActivity.findViewById<ImageView>(R.id.ig_evaluat1).setImageResource(R.drawable.thank_xing_pressed)
                this@CheckEvaluateActivity.findViewById<ImageView>(R.id.ig_evaluat2).setImageResource(R.drawable.thank_xing_pressed)
                this@CheckEvaluateActivity.findViewById<ImageView>(R.id.ig_evaluat3).setImageResource(R.drawable.thank_xing_pressed)
                this@CheckEvaluateActivity.findViewById<ImageView>(R.id.ig_evaluat4).setImageResource(R.drawable.thank_xing_normal1)
                this@CheckEvaluateActivity.findViewById<ImageView>(R.id.ig_evaluat5).setImageResource(R.drawable.thank_xing_normal1)
            }
            "4" -> {
                this@CheckEvaluateActivity.findViewById<ImageView>(R.id.ig_evaluat1).setImageResource(R.drawable.thank_xing_pressed)
                this@CheckEvaluateActivity.findViewById<ImageView>(R.id.ig_evaluat2).setImageResource(R.drawable.thank_xing_pressed)
                this@CheckEvaluateActivity.findViewById<ImageView>(R.id.ig_evaluat3).setImageResource(R.drawable.thank_xing_pressed)
                this@CheckEvaluateActivity.findViewById<ImageView>(R.id.ig_evaluat4).setImageResource(R.drawable.thank_xing_pressed)
                this@CheckEvaluateActivity.findViewById<ImageView>(R.id.ig_evaluat5).setImageResource(R.drawable.thank_xing_normal1)
            }
            "5" -> {
                this@CheckEvaluateActivity.findViewById<ImageView>(R.id.ig_evaluat1).setImageResource(R.drawable.thank_xing_pressed)
                this@CheckEvaluateActivity.findViewById<ImageView>(R.id.ig_evaluat2).setImageResource(R.drawable.thank_xing_pressed)
                this@CheckEvaluateActivity.findViewById<ImageView>(R.id.ig_evaluat3).setImageResource(R.drawable.thank_xing_pressed)
                this@CheckEvaluateActivity.findViewById<ImageView>(R.id.ig_evaluat4).setImageResource(R.drawable.thank_xing_pressed)
                this@CheckEvaluateActivity.findViewById<ImageView>(R.id.ig_evaluat5).setImageResource(R.drawable.thank_xing_pressed)
            }
            "0" -> {
                // A rating of "0" sets all five stars to the normal image.
                this@CheckEvaluateActivity.findViewById<ImageView>(R.id.ig_evaluat1).setImageResource(R.drawable.thank_xing_normal1)
                this@CheckEvaluateActivity.findViewById<ImageView>(R.id.ig_evaluat2).setImageResource(R.drawable.thank_xing_normal1)
                this@CheckEvaluateActivity.findViewById<ImageView>(R.id.ig_evaluat3).setImageResource(R.drawable.thank_xing_normal1)
                this@CheckEvaluateActivity.findViewById<ImageView>(R.id.ig_evaluat4).setImageResource(R.drawable.thank_xing_normal1)
                this@CheckEvaluateActivity.findViewById<ImageView>(R.id.ig_evaluat5).setImageResource(R.drawable.thank_xing_normal1)
            }
        }
        // Builds a new adapter from the newly fetched detailinfo.picUrl. The adapter built in
        // findViewByIDS was given the picture list of the empty default object.
        initRecyclerView()




    }
}
