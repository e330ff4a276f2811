/*
 * Shows a product's HTML content. onCreateViews inflates the layout and caches its WebView, and
 * getData stores the ProductInfo and loads its content wrapped in a full HTML page with
 * image-scaling CSS.
 */
package com.welleno.weicharity.ui.appreciation.fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.welleno.weicharity.R
import com.welleno.weicharity.base.BaseFragment
import com.welleno.weicharity.bean.ProductInfo

class GoodsDetailFragment2 : BaseFragment() {
    var productinfo: ProductInfo = ProductInfo()
    var collectCount: WebView? = null

    override fun onCreateViews(inflater: LayoutInflater?, container: ViewGroup?): View {
        var view = inflater!!.inflate(R.layout.fragment_goods_detail2, container, false)
        collectCount = view.findViewById(R.id.tv_html1) as WebView
        return view
    }

    /**
     * 数据更新
     */
    fun getData(info: ProductInfo) {
        productinfo = info
        // The ?. call does nothing if the view has not been created yet, so data passed earlier is
        // never shown.
        collectCount?.loadDataWithBaseURL(null, getHtmlData(productinfo.content), "text/html", "utf-8",null)

    }

    private fun getHtmlData(bodyHTML: String): String {
        val head = "<head><style>img{max-width: 100%; width:auto; height: auto;}</style></head>"
        return "<html>$head<body>$bodyHTML</body></html>"
    }


}
