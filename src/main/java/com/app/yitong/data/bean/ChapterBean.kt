/*
 * Lets a catalogue chapter act as an expandable tree node whose children are its acts.
 */
package com.app.yitong.data.bean

import com.chad.library.adapter.base.entity.node.BaseExpandNode
import com.chad.library.adapter.base.entity.node.BaseNode

/** A catalogue chapter; its children are its acts. */
data class ChapterBean(

    val chapterId: String?,

    val chapterName: String,

    val actList: List<ActBean>?,

    ) : BaseExpandNode() {
    /**
     * Hands actList to the adapter as this chapter's children. A null actList gives no children.
     */
    @Suppress("UNCHECKED_CAST")
    override val childNode: MutableList<BaseNode>?
        get() = actList as MutableList<BaseNode>?
}
