/*
 * Base for item providers that bind through data binding: view holders are created as
 * BaseDataBindingHolder, so subclasses receive a typed holder in their own convert. Clicks and
 * long clicks on a provider's child views are forwarded to the owning adapter's item-child
 * listeners.
 */
package com.app.yitong.ui.adapter

import android.view.View
import android.view.ViewGroup
import androidx.databinding.ViewDataBinding
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.util.getItemView
import com.chad.library.adapter.base.viewholder.BaseDataBindingHolder
import com.chad.library.adapter.base.viewholder.BaseViewHolder

abstract class BaseBindingProvider<T, VH : ViewDataBinding> : BaseItemProvider<T>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return BaseDataBindingHolder<VH>(parent.getItemView(layoutId))
    }

    override fun convert(helper: BaseViewHolder, item: T) {
        // The unchecked cast holds because onCreateViewHolder above creates a
        // BaseDataBindingHolder.
        convert(helper as BaseDataBindingHolder<VH>, item)
    }

    abstract fun convert(helper: BaseDataBindingHolder<VH>, item: T)

    override fun onChildClick(helper: BaseViewHolder, view: View, data: T, position: Int) {
        getAdapter()?.let { it.getOnItemChildClickListener()?.onItemChildClick(it, view, position) }
    }

    override fun onChildLongClick(
        helper: BaseViewHolder,
        view: View,
        data: T,
        position: Int
    ): Boolean {
        // Returns false, meaning not consumed, when the adapter or its long-click listener is
        // absent.
        return getAdapter()?.let { it.getOnItemChildLongClickListener()?.onItemChildLongClick(it, view, position) } ?: false
    }
}
