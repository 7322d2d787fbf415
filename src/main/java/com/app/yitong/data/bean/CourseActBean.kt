/*
 * CourseActBean extends BaseExpandNode but is a leaf: ActBean lists it as a child, and its own
 * childNode is always null.
 */
package com.app.yitong.data.bean

import com.chad.library.adapter.base.entity.node.BaseExpandNode
import com.chad.library.adapter.base.entity.node.BaseNode

/**
 * Counts, times and word limits are held as nullable strings, not numbers.
 */
data class CourseActBean(

    val mustPoint: String?,

    val mustReplyNum: String?,

    val chapterId: String?,

    val actPoint: String?,

    val mustTime: String?,

    val parentActId: String?,

    val mustSendNum: String?,

    val sendWordCount: String?,

    val actId: String,

    val replyWordCount: String?,

    val actType: Int,

    val actName: String,

    var isLearning : Boolean,

    ) : BaseExpandNode() {
    /**
     * Returning null means this node never has anything to expand.
     */
    override val childNode: MutableList<BaseNode>?
        get() = null
}
