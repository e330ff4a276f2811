/*
 * Lets the user rate an order with one to five stars, write up to 100 characters of text and
 * attach picked images, then submits the evaluation. findViewByIDS reads orderId and picUrl from
 * the launching intent and wires the star and submit listeners, while onActivityResult adds picked
 * image paths to data_pic. On submit, with no images postData runs at once; otherwise upLoadPic
 * uploads compressed copies, joins the returned saveName values into pic and then calls postData.
 * The server reply arrives in handler under what code 22, which finishes the screen on success or
 * shows a failure toast.
 */
package com.welleno.weicharity.ui.mine.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.GridLayoutManager
import android.util.Log
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.bumptech.glide.Glide
import com.welleno.weicharity.R
import com.welleno.weicharity.base.BaseActivity
import com.welleno.weicharity.bean.PicInfo
import com.welleno.weicharity.constant.Constants
import com.welleno.weicharity.network.NetworkUtilsHYY
import com.welleno.weicharity.network.base.ZsOkHttpCallBack
import com.welleno.weicharity.network.base.ZsOkHttpUtils
import com.welleno.weicharity.ui.mine.adapter.PicSelectorAdapter
import com.welleno.weicharity.utils.MatisseImageSelectorUtils
import java.io.File
import kotlinx.android.synthetic.main.activity_my_evaluate.*
import okhttp3.Call
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.toast

class MyEvaluateActivity : BaseActivity() {


    var picAdapter: PicSelectorAdapter? = null
    var data_pic = ArrayList<String>()//存放选中的本地图片地址
    var orderId = ""
    /**
     * Star rating from 1 to 5, kept at 5 if no star is tapped.
     */
    var star = 5
    var content = ""
    /**
     * Comma-separated saveName values from the image upload, or empty when no images are attached;
     * sent as the pic argument by postData.
     */
    var pic = ""
    var picUrl = ""

    override fun getIntent(intent: Intent?) {

    }

    override fun findViewByIDS() {
        // The launching intent is expected to carry the string extras orderId and picUrl.
        orderId = getIntent().getStringExtra("orderId")
        picUrl = getIntent().getStringExtra("picUrl")
        // If the image fails to load, Glide shows the bg_pic_empty_4_3 drawable instead.
        Glide.with(this).load(picUrl).error(R.drawable.bg_pic_empty_4_3).into(imgs_comment)
        top_tv_title.text = "评价"

        initPicRecycleView()

        //提交评价
        rtv_evaluate.setOnClickListener {
            // The empty check ignores surrounding whitespace; the length check uses the untrimmed
            // text, and content stores the trimmed text.
            if (et_content_evaluate.text.trim().length == 0) {
                toast("请输入评论内容")
            } else if (et_content_evaluate.text.length > 100) {
                toast("评论内容最多100字")
            } else {
                content = et_content_evaluate.text.toString().trim()
                showProgressDialog("提交中...")
                // A fresh buffer on every submit, so names appended during an earlier attempt are
                // not carried into pic.
                stringBuffer = StringBuffer()
                // Without images the upload step is skipped and pic is cleared before the comment
                // is posted.
                if (data_pic.size == 0) {
                    pic = ""
                    postData()
                } else {
                    upLoadPic(data_pic, stringBuffer)
                }
            }
        }


        // Each star listener lights stars 1 to n and dims the rest, then stores n in star; for
        // example, tapping the third star lights stars one to three and sets star to 3.
        ig_evaluat1.setOnClickListener {
            ig_evaluat1.setImageResource(R.drawable.thank_xing_pressed)
            ig_evaluat2.setImageResource(R.drawable.thank_xing_normal1)
            ig_evaluat3.setImageResource(R.drawable.thank_xing_normal1)
            ig_evaluat4.setImageResource(R.drawable.thank_xing_normal1)
            ig_evaluat5.setImageResource(R.drawable.thank_xing_normal1)
            star = 1
        }

        ig_evaluat2.setOnClickListener {
            ig_evaluat1.setImageResource(R.drawable.thank_xing_pressed)
            ig_evaluat2.setImageResource(R.drawable.thank_xing_pressed)
            ig_evaluat3.setImageResource(R.drawable.thank_xing_normal1)
            ig_evaluat4.setImageResource(R.drawable.thank_xing_normal1)
            ig_evaluat5.setImageResource(R.drawable.thank_xing_normal1)
            star = 2
        }

        ig_evaluat3.setOnClickListener {
            ig_evaluat1.setImageResource(R.drawable.thank_xing_pressed)
            ig_evaluat2.setImageResource(R.drawable.thank_xing_pressed)
            ig_evaluat3.setImageResource(R.drawable.thank_xing_pressed)
            ig_evaluat4.setImageResource(R.drawable.thank_xing_normal1)
            ig_evaluat5.setImageResource(R.drawable.thank_xing_normal1)
            star = 3
        }

        ig_evaluat4.setOnClickListener {
            ig_evaluat1.setImageResource(R.drawable.thank_xing_pressed)
            ig_evaluat2.setImageResource(R.drawable.thank_xing_pressed)
            ig_evaluat3.setImageResource(R.drawable.thank_xing_pressed)
            ig_evaluat4.setImageResource(R.drawable.thank_xing_pressed)
            ig_evaluat5.setImageResource(R.drawable.thank_xing_normal1)
            star = 4
        }

        ig_evaluat5.setOnClickListener {
            ig_evaluat1.setImageResource(R.drawable.thank_xing_pressed)
            ig_evaluat2.setImageResource(R.drawable.thank_xing_pressed)
            ig_evaluat3.setImageResource(R.drawable.thank_xing_pressed)
            ig_evaluat4.setImageResource(R.drawable.thank_xing_pressed)
            ig_evaluat5.setImageResource(R.drawable.thank_xing_pressed)
            star = 5
        }

    }

    private fun initPicRecycleView() {
        picAdapter = PicSelectorAdapter(this@MyEvaluateActivity, 5)
        // Pictures are laid out four per row.
        recyclerview_evaluate_pic.layoutManager = GridLayoutManager(this@MyEvaluateActivity, 4)
        recyclerview_evaluate_pic.itemAnimator = DefaultItemAnimator()
        recyclerview_evaluate_pic.isNestedScrollingEnabled = false
        recyclerview_evaluate_pic.adapter = picAdapter
        // A tap on a picture's delete view removes the path at the same position from data_pic, so
        // the upload list follows the grid.
        picAdapter!!.setOnItemClickListen { view, positon ->
            when (view.id) {
                R.id.item_gv_iv_delete ->
                    data_pic.removeAt(positon)
                else -> {
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_evaluate)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only picker results with request code 1346 and RESULT_OK are handled.
        if (Activity.RESULT_OK == resultCode && requestCode == 1346) {
            // 选择完后返回到此
            var images = MatisseImageSelectorUtils.obtainPathResult(data)
            //list去重
            val img_temp = HashSet<String>()
            // Duplicates are dropped through a HashSet, which also loses the picker's order; for
            // example, [a, b, a] becomes a and b in set order. Paths already in data_pic are not
            // compared.
            img_temp.addAll(images)
            images.clear()
            images.addAll(img_temp)
            if (images != null && images.size > 0) {
                data_pic.addAll(images)
                picAdapter?.addList(data_pic)
            }
        }
    }


    /**
     * 提交订单数据
     */
    private fun postData() {
        // 22 is the what code that handler matches for this request's reply.
        NetworkUtilsHYY.MyOrderComment(this , orderId, content, star, pic, 22, handler)
    }


    private var stringBuffer = StringBuffer()
    private fun upLoadPic(picList: MutableList<String>, stringBuffer: StringBuffer) {
        if (picList.isNotEmpty()) {
            val files = LinkedHashMap<String, File>()
            // Files are keyed file0, file1, and so on in list order, each pointing to the
            // compressed copy of the picked image.
            for (i in picList.indices) {
                files.put("file" + i, File(MatisseImageSelectorUtils.obtainCompressPic(picList[i])))
            }
            Log.e("list---file", "" + files.size + "====" + files.toString())

            ZsOkHttpUtils.upFileLoad(Constants.ServerUrl.uploadImage_more, files, object : ZsOkHttpCallBack() {
                override fun onSuccess(result: JSONObject) {
                    Log.e("list", result.toString())
                    // The response's list field is parsed into PicInfo entries whose saveName
                    // values are joined with commas and no trailing comma; for example, entries a,
                    // b and c give "a,b,c".
                    val picInfoList = JSONArray.parseArray(result.getString("list"), PicInfo::class.java)
                    if (picInfoList != null) {
                        for (i in 0 until picInfoList!!.size) {
                            if (i != picInfoList!!.size - 1) {
                                stringBuffer.append(picInfoList!![i].saveName + ",")
                            } else {
                                stringBuffer.append(picInfoList!![i].saveName)
                            }
                        }
                        pic = stringBuffer.toString()
                        postData()
                    }
                }

                override fun onError(call: Call, e: Exception, id: Int) {
                    Log.e("上传错误", "$e==id：$id==${call.request()}")
                    // On upload failure the dialog is closed and the submit button is set enabled
                    // so the user can try again.
                    dismissProgressDialog()
                    toast("图片上传失败，请重试")
                    rtv_evaluate.setEnabled(true)
                }
            })
        }
    }

    internal var handler: Handler = @SuppressLint("HandlerLeak")
    object : Handler() {
        override fun handleMessage(msg: Message) {
            // The reply JSON is read from the string result in the message bundle.
            val result = msg.getData().getString("result")
            Log.i("huang", result)
            val jsonObject = JSON.parseObject(result)
            when (msg.what) {
                22 -> {
                    val b = jsonObject.getBoolean("success")
                    if (b) {
                        toast("评论成功")
                        // 将数据传会前一个页面
                        setResult(200)
                        doAsync {
                            // postDelayed here is this Handler's own, so finish runs on the thread
                            // the handler was created on about 500 ms later, even though it is
                            // posted from doAsync's background thread.
                            postDelayed(Runnable { finish() }, 500)
                        }
                        dismissProgressDialog()
                    } else {
                        dismissProgressDialog()
                        rtv_evaluate.setEnabled(true)
                        toast("评论失败")
                    }
                }
            }
        }
    }


}
