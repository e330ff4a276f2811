/*
 * Shows a product's details. onCreateViews inflates the layout, and initView caches its child
 * views and wires the click handlers. getData then receives a ProductInfo, stores it, and fills
 * the banner and text views from it. The stored productinfo is shared state: every click handler
 * reads it at tap time, so taps before getData use the empty default ProductInfo. getData must run
 * after the view exists, because the cached views stay null until initView sets them.
 */
package com.welleno.weicharity.ui.appreciation.fragment

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.RelativeLayout
import android.widget.TextView
import com.cosage.zzh.kotlin.PhotoView.PhotoViewActivity
import com.flyco.roundview.RoundTextView
import com.youth.banner.Banner
import com.youth.banner.listener.OnBannerListener
import com.welleno.weicharity.R
import com.welleno.weicharity.base.BaseFragment
import com.welleno.weicharity.base.GlideImageLoader
import com.welleno.weicharity.bean.ProductInfo
import com.welleno.weicharity.ui.mine.activity.MyAdressActivity
import com.welleno.weicharity.ui.mine.activity.MyHasChangedRecordActivity
import java.io.Serializable

class GoodsDetailFragment1 : BaseFragment() {
    /**
     * Starts as an empty ProductInfo and is replaced by each getData call; the click handlers read
     * whichever value is current.
     */
    var productinfo: ProductInfo = ProductInfo()
    /**
     * Cached by initView and null until the layout has been inflated, as are the other view fields
     * below.
     */
    var tv_ruless: WebView? = null
    var tv_money2_goods_line: TextView? = null
    var tvs_has_changed_number: TextView? = null
    var exchange_number: TextView? = null
    var tv_store_name: RoundTextView? = null
    var quantity: TextView? = null
    var tv_address_goods_detail: TextView? = null
    var tv_time_goods_detail: TextView? = null
    var tv_money2_goods_detail: TextView? = null
    var tv_money_goods_detail: TextView? = null
    var tv_movie_name: TextView? = null
    var goods_detail_banner: Banner? = null
    override fun onCreateViews(inflater: LayoutInflater?, container: ViewGroup?): View {
        // attachToRoot is false, so the parent adds the returned view itself.
        var view = inflater!!.inflate(R.layout.fragment_goods_detail1, container, false)
        initView(view)
        return view
    }


    private fun initView(view: View) {
        tv_ruless = view.findViewById(R.id.tv_ruless) as WebView
        tv_money2_goods_line = view.findViewById(R.id.tv_money2_goods_line) as TextView
        tvs_has_changed_number = view.findViewById(R.id.tvs_has_changed_number) as TextView
        exchange_number = view.findViewById(R.id.exchange_number) as TextView
        tv_store_name = view.findViewById(R.id.tv_store_name) as RoundTextView
        quantity = view.findViewById(R.id.tv_num_goods_details) as TextView
        tv_address_goods_detail = view.findViewById(R.id.tv_address_goods_detail) as TextView
        tv_time_goods_detail = view.findViewById(R.id.tv_time_goods_detail) as TextView
        tv_money2_goods_detail = view.findViewById(R.id.tv_money2_goods_detail) as TextView
        tv_money_goods_detail = view.findViewById(R.id.tv_money_goods_detail) as TextView
        tv_movie_name = view.findViewById(R.id.tv_movie_name_goods_detail) as TextView
        goods_detail_banner = view.findViewById(R.id.goods_detail_banner) as Banner

        (view.findViewById(R.id.rl_has_changed) as RelativeLayout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                var intent = Intent(context, MyHasChangedRecordActivity::class.java)
                intent.putExtra("productId", productinfo.id)
                startActivity(intent)
            }

        })
        (view.findViewById(R.id.rl_movie_address) as RelativeLayout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                var intent = Intent(context, MyAdressActivity::class.java)
                intent.putExtra("productId", productinfo.id)
                startActivity(intent)
            }
        })
        (view.findViewById(R.id.goods_detail_banner) as Banner).setOnBannerListener(object : OnBannerListener {
            override fun OnBannerClick(position: Int) {
                var intent= Intent(context, PhotoViewActivity::class.java)
                // The cast lets the image list go through the Serializable overload of putExtra.
                // currentPosition tells the viewer which image was tapped.
                intent.putExtra("data",productinfo.picUrls as Serializable)
                intent.putExtra("currentPosition",position)
                startActivity(intent)
            }
        })
        (view.findViewById(R.id.rl_phone_call) as RelativeLayout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
               // Reads the phone number at tap time, so it reflects the latest getData call.
               CallPhone(productinfo.phone)
            }
        })
    }

    /**
     * 数据更新
     */
    fun getData(info: ProductInfo) {
        // productinfo must be assigned first, since both helpers read the field rather than take a
        // parameter.
        productinfo = info
        initBannerStar()
        changeUI()
    }

    /**
     * 轮播图
     */
    private fun initBannerStar() {
        // An empty image list hides the banner instead of starting it with nothing to show.
        if (productinfo.picUrls.size == 0) {
            goods_detail_banner!!.setVisibility(View.GONE)
        } else {
            goods_detail_banner!!.setVisibility(View.VISIBLE)
            // The loader and images are set before start, which begins display and rotation.
            goods_detail_banner!!.setImageLoader(GlideImageLoader())
            goods_detail_banner!!.setImages(productinfo.picUrls)

            goods_detail_banner!!.start()
        }
    }
    fun changeUI(){

        // The ?. call skips the rule HTML if the WebView is missing, while the following lines
        // assert their views with !!. The base URL is null.
        tv_ruless?.loadDataWithBaseURL(null, getHtmlData(productinfo.productRule), "text/html", "utf-8",null)
        tvs_has_changed_number!!.setText(productinfo.exchangeQuantity)
        exchange_number!!.setText(productinfo.addressCount)
        tv_store_name!!.setText(productinfo.storeName)
        quantity!!.setText(productinfo.quantity)
        tv_address_goods_detail!!.setText(productinfo.cityStr)
        // Shows a range such as beginTimeStr followed by "至" and endTimeStr.
        tv_time_goods_detail!!.setText(productinfo.beginTimeStr + "至" + productinfo.endTimeStr)
        tv_movie_name!!.setText(productinfo.name)
        // The coin price gets a "币" suffix and the regular price a "元" suffix.
        tv_money_goods_detail!!.setText(productinfo.exchangePrice + "币")
        tv_money2_goods_detail!!.setText(productinfo.price + "元")
        val paint = tv_money2_goods_detail!!.getPaint()
        // Measures the drawn width in pixels of the price text, for example "30元", with the view's
        // own Paint. The line view is given that width so it spans exactly the price text.
        val xx = paint.measureText(tv_money2_goods_detail!!.getText().toString()).toInt()
        tv_money2_goods_line!!.setWidth(xx)
        // activity!! throws if the fragment is detached when this runs.
        tv_money2_goods_line!!.setBackground(activity!!.resources.getDrawable(R.drawable.shape_tagimageview))
    }
    private fun getHtmlData(bodyHTML: String): String {
        // The CSS caps images at the WebView width and keeps their aspect ratio, so wide images in
        // the HTML do not force horizontal scrolling.
        val head = "<head><style>img{max-width: 100%; width:auto; height: auto;}</style></head>"
        return "<html>$head<body>$bodyHTML</body></html>"
    }
}
