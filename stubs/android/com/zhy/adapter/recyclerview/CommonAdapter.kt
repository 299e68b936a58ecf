// Stand-in for the base-adapter library's CommonAdapter (com.zhy.adapter), which no registry
// serves: one item layout for every element of a list, filled by convert().
package com.zhy.adapter.recyclerview

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zhy.adapter.recyclerview.base.ViewHolder

abstract class CommonAdapter<T>(
        protected val mContext: Context?,
        private val layoutId: Int,
        protected val mDatas: List<T>
) : RecyclerView.Adapter<ViewHolder>() {

    protected abstract fun convert(holder: ViewHolder, t: T, position: Int)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(LayoutInflater.from(parent.context).inflate(layoutId, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = convert(holder, mDatas[position], position)

    override fun getItemCount(): Int = mDatas.size
}
