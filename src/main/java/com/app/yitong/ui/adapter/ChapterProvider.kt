/*
 * Binds the chapter header rows of the course catalogue, showing the chapter name and an arrow
 * that points down while the chapter is expanded; tapping the row asks the adapter to toggle it.
 */
package com.app.yitong.ui.adapter

import android.view.View
import com.app.yitong.R
import com.app.yitong.data.bean.ChapterBean
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class ChapterProvider: BaseNodeProvider() {
    /**
     * Type 0 must match what CourseCatalogueAdapter.getItemType returns for ChapterBean.
     */
    override val itemViewType: Int get() {
        return 0
    }

    override val layoutId: Int get() {
        return R.layout.item_course_catalogue_first
    }

    override fun convert(helper: BaseViewHolder, item: BaseNode) {
        val chapterBean = item as ChapterBean
        helper.setText(R.id.tvChapterName, chapterBean.chapterName)
        if (chapterBean.isExpanded){
            helper.setImageResource(R.id.ivArrow, R.mipmap.icon_catalog_arrow_down)
        }else{
            helper.setImageResource(R.id.ivArrow, R.mipmap.icon_catalog_arrow)
        }
    }

    override fun onClick(helper: BaseViewHolder, view: View, data: BaseNode, position: Int) {
        getAdapter()?.expandOrCollapse(position)
    }
}
