/*
 * Binds one project card per ProjectInfo, and the card's look depends on the owning MainFragment's
 * typeSections3 mode. For each position, convert hides the divider on the first card and fills the
 * text fields. It then loads the avatar and an optional type badge with Glide, picks label and
 * number pairs by mode and joinType, and builds a nested four-column picture grid. The item click
 * listener and the grid's adapter and layout manager all receive this adapter, which exposes the
 * fragment through the fragment property.
 */
package com.welleno.weicharity.ui.home.fragment

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.cosage.zzh.kotlin.BaseAdapter
import com.cosage.zzh.kotlin.ViewHolder
import com.welleno.weicharity.R
import com.welleno.weicharity.bean.ProjectInfo

class Sections3Adapter : BaseAdapter<ProjectInfo>{

    /**
     * typeSections3 is read on every bind, so a change to it shows on cards as they are next
     * bound.
     */
    private var mainFragment: MainFragment
    val fragment get() = mainFragment
    private var data : ArrayList<ProjectInfo>
    /**
     * data is kept here while list is handed to BaseAdapter; convert itself uses neither, only the
     * item t it is given.
     */
    constructor(mainFragment: MainFragment,data : ArrayList<ProjectInfo>,context: Context, layoutId: Int, list: ArrayList<ProjectInfo>):super(context, layoutId, list){
        this.mainFragment = mainFragment
        this.data = data
    }


    override fun convert(holder: ViewHolder,position: Int,t: ProjectInfo){
        // Only the first card hides item_project_line, so the divider appears between cards but
        // not above the first one.
        when(position){
            0 ->{
                holder!!.getView(R.id.item_project_line).visibility = View.GONE
            }
            else ->{
                holder!!.getView(R.id.item_project_line).visibility = View.VISIBLE
            }

        }
        holder!!.texts(Sections3TextsLambda(t))


        Glide.with(context).load(t.userPic).into((holder!!.getView(R.id.item_project_iv_head_pic) as ImageView))

        if(mainFragment.typeSections3 == 1 ){
            Glide.with(context).load(
                if(t.activityType?:1 == 0){
                    R.drawable.icon_project_type_01
                }else{
                    R.drawable.icon_project_type_02
                }
            ).into((holder!!.getView(R.id.item_project_iv_type) as ImageView))
            holder!!.text(R.id.item_project_tv_type ,t.activityTypeStr)
        }else{
            holder!!.v(R.id.item_project_iv_type , View.GONE)
            holder!!.v(R.id.item_project_tv_type , View.GONE)
        }
        // In mode 1, joinType 0 shows target amount, raised amount and support count, and 1 shows
        // sign-up limit and signed-up count with the third column hidden. joinType 2 shows
        // expected fundraising, raised amount and participant count. Mode 2 always uses the
        // joinType 0 set, and mode 3 handles only joinType 1 and 2.
        when(mainFragment.typeSections3){
           1->{
               when(t.joinType){
                   0-> {
                       holder!!.text(R.id.item_project_tv_des1, "目标金额")
                       holder!!.text(R.id.item_project_tv_des2, "已筹金额")
                       holder!!.text(R.id.item_project_tv_des3, "支持次数")
                       holder!!.text(R.id.item_project_tv_num1, t.price)
                       holder!!.text(R.id.item_project_tv_num2, t.raisePrice)
                       holder!!.text(R.id.item_project_tv_num3, t.donCount)
                       holder!!.v(R.id.item_project_rl_total3, View.VISIBLE)
                   }
                   1-> {
                       holder!!.text(R.id.item_project_tv_des1, "报名上限")
                       holder!!.text(R.id.item_project_tv_des2, "已报名人数")
                       holder!!.text(R.id.item_project_tv_num1, t.joinCount)
                       holder!!.text(R.id.item_project_tv_num2, t.joinedCount)
                       holder!!.v(R.id.item_project_rl_total3, View.GONE)
                   }
                   2-> {
                       holder!!.text(R.id.item_project_tv_des1, "预计筹款")
                       holder!!.text(R.id.item_project_tv_des2, "已筹金额")
                       holder!!.text(R.id.item_project_tv_des3, "参与人数")
                       holder!!.text(R.id.item_project_tv_num1, t.price)
                       holder!!.text(R.id.item_project_tv_num2, t.raisePrice)
                       holder!!.text(R.id.item_project_tv_num3, t.donCount)
                       holder!!.v(R.id.item_project_rl_total3, View.VISIBLE)
                   }
               }
           }
            2->{
                holder!!.text(R.id.item_project_tv_des1, "目标金额")
                holder!!.text(R.id.item_project_tv_des2, "已筹金额")
                holder!!.text(R.id.item_project_tv_des3, "支持次数")
                holder!!.text(R.id.item_project_tv_num1, t.price)
                holder!!.text(R.id.item_project_tv_num2, t.raisePrice)
                holder!!.text(R.id.item_project_tv_num3, t.donCount)
                holder!!.v(R.id.item_project_rl_total3, View.VISIBLE)
            }
            3->{
                when(t.joinType ?: 0){
                    1-> {
                        holder!!.text(R.id.item_project_tv_des1, "报名上限")
                        holder!!.text(R.id.item_project_tv_des2, "已报名人数")
                        holder!!.text(R.id.item_project_tv_num1, t.joinCount)
                        holder!!.text(R.id.item_project_tv_num2, t.joinedCount)
                        holder!!.v(R.id.item_project_rl_total3, View.GONE)
                    }
                    2-> {
                        holder!!.text(R.id.item_project_tv_des1, "预计筹款")
                        holder!!.text(R.id.item_project_tv_des2, "已筹金额")
                        holder!!.text(R.id.item_project_tv_des3, "参与人数")
                        holder!!.text(R.id.item_project_tv_num1, t.price)
                        holder!!.text(R.id.item_project_tv_num2, t.raisePrice)
                        holder!!.text(R.id.item_project_tv_num3, t.donCount)
                        holder!!.v(R.id.item_project_rl_total3, View.VISIBLE)

                    }
                }
            }
        }

        // The listener captures this adapter and the current item, so a recycled holder gets a
        // fresh listener on each bind.
        holder!!.itemView.setOnClickListener(Sections3ClickListener(this , t))
        val recycleView = holder.getView(R.id.item_project_rv_pics) as RecyclerView
        recycleView.visibility = if(t.pics2.size == 0) View.GONE else View.VISIBLE
        // pad the picture grid with empty cells up to a multiple of four
        val count : Int  = (4 - (t.pics2.size%4))%4
        // The pictures are copied into a new list so the blanks never go into t.pics2 itself.
        var pics : ArrayList<String> = ArrayList()
        pics.addAll(t.pics2)
        if(t.pics2.size != 0){
            for(i in 0 until count){
                pics.add("")
            }
        }
        // A new adapter and a new four-column layout manager are built on each bind, both holding
        // this adapter; the padded list is passed as both data and list.
        val myAddItemAdapter = Sections3PicsAdapter(this,t , pics ,context, R.layout.item_project_pics ,pics)
        val layoutManager = Sections3GridLayoutManager(this,context , 4)
        recycleView.layoutManager = layoutManager

        recycleView.adapter = myAddItemAdapter
    }
}
