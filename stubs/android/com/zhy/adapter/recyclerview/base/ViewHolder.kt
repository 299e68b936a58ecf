// Stand-in for the base-adapter library's ViewHolder (com.zhy.adapter), which no registry serves:
// finds an item's views by id and sets their content.
package com.zhy.adapter.recyclerview.base

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Searches itemView on each call, while the library keeps views it has found in a SparseArray.
     */
    fun <T : View> getView(viewId: Int): T = itemView.findViewById(viewId)

    fun setText(viewId: Int, text: CharSequence?): ViewHolder {
        getView<TextView>(viewId).text = text
        return this
    }

    fun setImageResource(viewId: Int, resId: Int): ViewHolder {
        getView<ImageView>(viewId).setImageResource(resId)
        return this
    }

    fun setBackgroundRes(viewId: Int, backgroundRes: Int): ViewHolder {
        getView<View>(viewId).setBackgroundResource(backgroundRes)
        return this
    }

    fun setOnClickListener(viewId: Int, listener: View.OnClickListener): ViewHolder {
        getView<View>(viewId).setOnClickListener(listener)
        return this
    }
}
