/*
 * Stand-in for the com.cosage.zzh.kotlin library, which no registry here serves: only the members
 * this app calls. BaseAdapter is a RecyclerView.Adapter that inflates layoutId for each row and
 * hands the row's holder and item to convert, which a subclass overrides in one of two orders.
 */
package com.cosage.zzh.kotlin

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide

open class BaseAdapter<T>(context: Context?, private val layoutId: Int, infoList: List<T>) :
        RecyclerView.Adapter<BaseAdapter.ViewHolder>() {

    // A field, so that getContext() below is a method of its own.
    @JvmField
    val context: Context = context!!

    // The rows shown; setInfoList(list) and infoList = list both replace them.
    @set:JvmName("assignInfoList")
    var infoList: List<T> = infoList

    fun getContext(): Context = context

    fun setInfoList(infoList: List<T>) {
        this.infoList = infoList
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val t = infoList[position]
        convert(holder, position, t)
        convert(holder, t, position)
    }

    override fun getItemCount(): Int = infoList.size

    /** Binds one row; subclasses override this form or the next. */
    open fun convert(holder: ViewHolder, position: Int, t: T) {
    }

    open fun convert(holder: ViewHolder, t: T, position: Int) {
    }

    /** One row: finds its views by id and sets their text, visibility, picture and click. */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val views = SparseArray<View>()
        // The row's own size, given back when setVisibility(true) follows setVisibility(false).
        private val shownWidth = itemView.layoutParams.width
        private val shownHeight = itemView.layoutParams.height

        // Text views and their texts, paired by index: texts { } sets them after its block.
        @set:JvmName("assignIds")
        var ids: IntArray = IntArray(0)
        @set:JvmName("assignTexts")
        var texts: Array<out String?> = arrayOf()

        fun getView(id: Int): View {
            var view = views.get(id)
            if (view == null) {
                view = itemView.findViewById(id)
                views.put(id, view)
            }
            return view
        }

        @JvmName("getTypedView")
        @Suppress("UNCHECKED_CAST")
        fun <V : View> getView(id: Int): V = getView(id) as V

        fun text(id: Int, text: CharSequence?) {
            getView<TextView>(id).text = text
        }

        /** text { id = ...; text = ... } */
        fun text(block: TextSpec.() -> Unit) {
            val spec = TextSpec().apply(block)
            text(spec.id, spec.text)
        }

        class TextSpec {
            var id: Int = 0
            var text: CharSequence? = null
        }

        fun v(id: Int, visibility: Int) {
            getView(id).visibility = visibility
        }

        fun click(id: Int, action: () -> Unit) {
            getView(id).setOnClickListener { action() }
        }

        /** Loads the picture at url, showing errRes if it can't. */
        fun pic(id: Int, url: String?, errRes: Int) {
            Glide.with(itemView.context).load(url).error(errRes).into(getView<ImageView>(id))
        }

        fun setIds(ids: IntArray) {
            this.ids = ids
        }

        @JvmName("setIdsOf")
        fun setIds(vararg ids: Int) {
            this.ids = ids
        }

        fun setTexts(texts: Array<out String?>) {
            this.texts = texts
        }

        @JvmName("setTextsOf")
        fun setTexts(vararg texts: String?) {
            this.texts = texts
        }

        /** Runs block (which sets ids and texts) and shows each text in the view of its id. */
        fun texts(block: ViewHolder.() -> Unit) {
            block()
            for (i in ids.indices) {
                text(ids[i], texts[i])
            }
        }

        /** Shows or hides the whole row; a hidden row takes no room in the list. */
        fun setVisibility(visible: Boolean) {
            val params = itemView.layoutParams
            if (visible) {
                params.width = shownWidth
                params.height = shownHeight
                itemView.visibility = View.VISIBLE
            } else {
                params.width = 0
                params.height = 0
                itemView.visibility = View.GONE
            }
            itemView.layoutParams = params
        }
    }
}
