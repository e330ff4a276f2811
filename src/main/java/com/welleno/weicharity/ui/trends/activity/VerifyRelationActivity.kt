/*
 * Lets the user pick a relationship to an aid recipient from a list and returns the choice to the
 * caller through setResult, optionally with proof picture paths. The values read in getIntent
 * (type, isEdit, typeRelation, picList) choose every later branch: which labels are shown, whether
 * a tap returns at once or opens picture pickers, and whether the screen is read-only. In VERIFY
 * mode a row tap returns its label after a half-second delay. In PERFECT mode a row tap shows two
 * picture slots, and the confirm button returns the row index and all picture paths. Picture
 * selection passes through the isGetPic1/isGetPic2 flags, which are set by slot clicks and
 * consumed in onActivityResult.
 */
package com.welleno.weicharity.ui.trends.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.cosage.zzh.kotlin.BaseAdapter
import com.cosage.zzh.kotlin.ViewHolder
import com.flyco.roundview.RoundTextView
import com.welleno.weicharity.R
import com.welleno.weicharity.base.BaseActivity
import com.welleno.weicharity.constant.Constants
import com.welleno.weicharity.ui.mine.adapter.PicSelectorAdapter
import com.welleno.weicharity.ui.mine.adapter.PicSelectorAdapterCopy
import com.welleno.weicharity.utils.DensityUtils
import com.welleno.weicharity.utils.MatisseImageSelectorUtils

import org.jetbrains.anko.toast

class VerifyRelationActivity: BaseActivity() {

    var type = 0    //1验证身份关系  2完善信息
    var isEdit = 0  //0 添加  1修改  2查看(不显示确定按钮)
    private var adapter: BaseAdapter<String>? = null
    var data = ArrayList<String>()
    /**
     * These flags mark which picture slot opened the picker, so onActivityResult knows which list
     * receives the result. When both are true, slot 1 wins.
     */
    private var isGetPic1 = false
    private var isGetPic2 = false
    private var data_pic1 = ArrayList<String>()
    private var data_pic2 = ArrayList<String>()
    private var pic1Adapter: PicSelectorAdapter? = null
    private var pic2Adapter: PicSelectorAdapterCopy? = null
    /**
     * Paths handed in by the caller in PERFECT mode. The first restores slot 1 and the second
     * restores slot 2.
     */
    private var data_picOld = ArrayList<String>()
    /**
     * Row index supplied by the caller. It is -1 when the extra is absent, and it only becomes the
     * selection in edit or view mode.
     */
    private var typeRelation = -1
    /**
     * Currently selected row, with -1 meaning none. saveData returns it and checkIsEmpty validates
     * against it.
     */
    var positionRelation = -1
    private val VERIFY = 1
    private val PERFECT = 2

    /**
     * The confirm bar is hidden in VERIFY mode because a row tap returns the result itself. For
     * any other type, neither branch runs and the layout defaults stay.
     */
    override fun findViewByIDS() {
        if(type == VERIFY){
            findViewById<TextView>(R.id.top_tv_title).text = "与受助人关系"
            findViewById<RelativeLayout>(R.id.verify_relation_rl_confirm).visibility = View.GONE
        }else if(type == PERFECT){
            findViewById<TextView>(R.id.top_tv_title).text = "与受助者关系"
            findViewById<RelativeLayout>(R.id.verify_relation_rl_confirm).visibility = View.VISIBLE
        }
        findViewById<RoundTextView>(R.id.verify_relation_tv_confirm).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                saveData()
            }
        })
    }

    override fun getIntent(intent: Intent?) {
        // The non-null assertion throws if this is called with a null intent.
        type = intent!!.getIntExtra("type",0)
        isEdit = intent.getIntExtra("isEdit",0)
        if(type == PERFECT){
            // PERFECT callers must supply picList. A missing extra yields null, and the cast to a
            // non-null list throws.
            data_picOld = intent.getStringArrayListExtra("picList") as ArrayList<String>
            typeRelation = intent.getIntExtra("typeRelation",-1)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verify_relation)
        // Order matters here. initData fills data before the adapter wraps it, and fillData sets
        // positionRelation before initRecycleView copies it into the highlighted row.
        initData()
        fillData()
        initRecycleView()
    }

    private fun initData() {
        if(type == VERIFY){
            data.add("亲属")
            data.add("朋友")
            data.add("同事")
            data.add("同学")
            data.add("师生")
            data.add("邻居")
            data.add("病友")
            data.add("战友")
            data.add("志愿者")
            data.add("其他")
        }else if(type == PERFECT){
            data.add("本人")
            data.add("我的子女/父母/亲兄弟姐妹")
            data.add("配偶")
            data.add("我的其他亲友（非直系）")
        }
    }

    /**
     * 填充数据
     */
    private fun fillData() {
        if(isEdit == 1 || isEdit == 2){
            positionRelation = typeRelation
            // showUploadPic creates the picture adapters and clears both lists, so it must run
            // before the restored paths are added. Otherwise the addList calls are skipped through
            // the null adapters.
            showUploadPic(positionRelation)
            // Only one or two old paths are restored. For example, [a, b] puts a in slot 1 and b
            // in slot 2, while zero or more than two paths restore nothing.
            when(data_picOld.size){
                1 -> {
                    data_pic1.add(data_picOld.get(0))
                    pic1Adapter?.addList(data_pic1)
                }
                2 -> {
                    data_pic1.add(data_picOld.get(0))
                    data_pic2.add(data_picOld.get(1))
                    pic1Adapter?.addList(data_pic1)
                    pic2Adapter?.addList(data_pic2)
                }
            }
            if(isEdit == 2){
                // View mode (isEdit 2) also hides the confirm button, so nothing can be returned.
                findViewById<RoundTextView>(R.id.verify_relation_tv_confirm).visibility = View.GONE
            }
        }
    }

    private fun initRecycleView() {
        // The highlighted row, captured by the adapter closure. A tap updates it, and
        // notifyDataSetChanged repaints every row against the new value.
        var mpos = -1
        when(isEdit){
            0 -> mpos = -1
            1, 2 -> mpos = positionRelation
        }
        adapter = object : BaseAdapter<String>(mContext, R.layout.item_verify_relation, data){
            override fun convert(holder: ViewHolder, position: Int, t: String) {
                // The divider is hidden only under the last row.
                holder.v(R.id.item_verify_relation_divide_line,if(position == data.size - 1) View.GONE else View.VISIBLE)
                holder.text(R.id.item_verify_relation_tv_relation, t)
                // The selected row gets the theme colour and a visible check icon. The others use
                // black text with an INVISIBLE icon, so row layout does not shift.
                if(position == mpos){
                    (holder.getView(R.id.item_verify_relation_tv_relation) as TextView).setTextColor(ContextCompat.getColor(context,R.color.themeColor))
                    holder.v(R.id.item_verify_relation_iv_relation, View.VISIBLE)
                }else{
                    (holder.getView(R.id.item_verify_relation_tv_relation) as TextView).setTextColor(ContextCompat.getColor(context,R.color.colorBlack))
                    holder.v(R.id.item_verify_relation_iv_relation, View.INVISIBLE)
                }
                holder.itemView.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(v: View?) {
                        // In view mode, taps change nothing.
                        if(isEdit != 2){
                            mpos = position
                            positionRelation = position
                            notifyDataSetChanged()
                            //先保存
                            when(type){
                                VERIFY -> {
                                    //验证身份 , 做更新
                                    object : Thread(){
                                        override fun run() {
                                            super.run()
                                            Thread.sleep(500)
                                            val intent = Intent()
                                            intent.putExtra("relation",t)
                                            setResult(Activity.RESULT_OK,intent)
                                            finish()
                                        }
                                    }.start()
                                }
                                PERFECT -> {
                                    //完善信息,显示相应的上传图片
                                    showUploadPic(position)
                                }
                                else -> {
                                }
                            }
                        }
                    }
                })
            }
        }
        findViewById<RecyclerView>(R.id.verify_relation_recycleView).layoutManager = LinearLayoutManager(mContext)
        findViewById<RecyclerView>(R.id.verify_relation_recycleView).adapter = adapter
    }

    /**
     * 展示图片上传模块
     */
    fun showUploadPic(relation: Int){
        // Row 0 needs no proof, so the panel is hidden. Rows 1 to 3 set the first slot's hint. Any
        // other value, such as -1, leaves the panel as it was.
        when(relation){
            0 -> findViewById<LinearLayout>(R.id.verify_relation_ll_pic).visibility = View.GONE
            1 -> {
                initPicRecycleView("您的户口页","其他补充图片")
                findViewById<LinearLayout>(R.id.verify_relation_ll_pic).visibility = View.VISIBLE
            }
            2 -> {
                initPicRecycleView("结婚照","其他补充图片")
                findViewById<LinearLayout>(R.id.verify_relation_ll_pic).visibility = View.VISIBLE
            }
            3 -> {
                initPicRecycleView("委托证明","其他补充图片")
                findViewById<LinearLayout>(R.id.verify_relation_ll_pic).visibility = View.VISIBLE
            }
            else -> {
            }
        }
    }

    /**
     * 初始话图片选择模块
     */
    private fun initPicRecycleView(tip: String, tip2: String) {
        // Clearing here means switching rows drops earlier picks. fillData adds the restored paths
        // only after this runs.
        data_pic1.clear()
        data_pic2.clear()
        var params1 : RelativeLayout.LayoutParams = findViewById<RecyclerView>(R.id.verify_relation_recycleView_pic1).layoutParams as RelativeLayout.LayoutParams
        // Each slot is a quarter of (VmWidth − 80) wide and 5 dp taller than wide. For example, a
        // VmWidth of 1080 gives a width of 250.
        params1.width = (Constants.VmWidth - 80) / 4
        params1.height = params1.width + DensityUtils.dp2px(mContext, 5f)
        findViewById<RecyclerView>(R.id.verify_relation_recycleView_pic1).layoutParams = params1

        var params2 : RelativeLayout.LayoutParams = findViewById<RecyclerView>(R.id.verify_relation_recycleView_pic2).layoutParams as RelativeLayout.LayoutParams
        params2.width = (Constants.VmWidth - 80) / 4
        params2.height = params2.width + DensityUtils.dp2px(mContext, 5f)
        findViewById<RecyclerView>(R.id.verify_relation_recycleView_pic2).layoutParams = params2

        when(isEdit){
            // The editable modes pass the hint and true. View mode uses the constructor without a
            // hint and passes false.
            0, 1 -> pic1Adapter = PicSelectorAdapter(this@VerifyRelationActivity, 1, tip, true)
            2 -> pic1Adapter = PicSelectorAdapter(this@VerifyRelationActivity, 1, false)
            else -> pic1Adapter = null
        }
        findViewById<RecyclerView>(R.id.verify_relation_recycleView_pic1).layoutManager = GridLayoutManager(this@VerifyRelationActivity, 1)
        findViewById<RecyclerView>(R.id.verify_relation_recycleView_pic1).itemAnimator = DefaultItemAnimator()
        findViewById<RecyclerView>(R.id.verify_relation_recycleView_pic1).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.verify_relation_recycleView_pic1).adapter = pic1Adapter
        // Any click in slot 1 makes it the picker target. A delete-icon click also removes that
        // path from data_pic1.
        pic1Adapter?.setOnItemClickListen(object : PicSelectorAdapter.onItemClickListen{
            override fun onItemClick(view: View, positon: Int) {
                isGetPic1 = true
                when(view.id){
                    R.id.item_gv_iv_delete -> {
                        data_pic1.removeAt(positon)
                    }
                }
            }
        })

        when(isEdit){
            0, 1 -> pic2Adapter = PicSelectorAdapterCopy(this@VerifyRelationActivity, 1, tip2, true)
            2 -> pic2Adapter = PicSelectorAdapterCopy(this@VerifyRelationActivity, 1, false)
            else -> pic2Adapter = null
        }
        findViewById<RecyclerView>(R.id.verify_relation_recycleView_pic2).layoutManager = GridLayoutManager(this@VerifyRelationActivity, 1)
        findViewById<RecyclerView>(R.id.verify_relation_recycleView_pic2).itemAnimator = DefaultItemAnimator()
        findViewById<RecyclerView>(R.id.verify_relation_recycleView_pic2).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.verify_relation_recycleView_pic2).adapter = pic2Adapter
        pic2Adapter?.setOnItemClickListen(object : PicSelectorAdapterCopy.onItemClickListen{
            override fun onItemClick(view: View, positon: Int) {
                // A slot 2 click clears isGetPic1 as well. Without that, an earlier slot 1 click
                // would win the next result in onActivityResult.
                isGetPic2 = true
                isGetPic1 = false
                when(view.id){
                    R.id.item_gv_iv_delete -> {
                        data_pic2.removeAt(positon)
                    }
                }
            }
        })
    }

    /**
     * Only successful results with request code 1346 are handled. The returned paths are appended
     * to the flagged slot, and that flag is then reset.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if(resultCode == Activity.RESULT_OK){
            when(requestCode){
                1346 -> {
                    var result = MatisseImageSelectorUtils.obtainPathResult(data)
                    // If neither flag is set, the selected paths are dropped.
                    if(isGetPic1){
                        data_pic1.addAll(result)
                        pic1Adapter?.addList(data_pic1)
                        isGetPic1 = false
                    }else if(isGetPic2){
                        data_pic2.addAll(result)
                        pic2Adapter?.addList(data_pic2)
                        isGetPic2 = false
                    }
                }
                else -> {
                }
            }
        }
    }

    /**
     * 点击保存数据
     */
    private fun saveData() {
        // The result carries the row index and one list with slot 1 paths before slot 2 paths.
        // fillData relies on that order when it splits a two-element picList back into slots.
        if(!checkIsEmpty()){
            var picList = ArrayList<String>()
            picList.addAll(data_pic1)
            picList.addAll(data_pic2)
            var intent = Intent()
            intent.putExtra("typeRelation",positionRelation)
            intent.putExtra("picList",picList)
            setResult(Activity.RESULT_OK,intent)
            finish()
        }
    }

    private fun checkIsEmpty(): Boolean{
        // Returning true blocks saving. Row 0 never needs a picture. Any other row, including the
        // unselected -1, is blocked while slot 1 is empty, and slot 2 is never required.
        if(data_pic1.size == 0 && positionRelation != 0){
            var t = ""
            when(positionRelation){
                -1 -> {
                    // With no row chosen, data_pic1 is always empty, because pictures can only be
                    // added after a row shows the panel. So this prompt appears.
                    t = "请选择与受助者关系"
                }
                1 -> {
                    t = "请上传您的户口页照片"
                }
                2 -> {
                    t = "请上传您的结婚照"
                }
                3 -> {
                    t = "请上传您的委托证明"
                }
            }
            toast(t)
            return true
        }else{
            return false
        }
    }
}
