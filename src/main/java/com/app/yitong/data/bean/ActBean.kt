/*
 * ActBean is an expandable tree node whose children are its courseActList entries, so one activity
 * can be shown with its sub-activities nested under it.
 */
package com.app.yitong.data.bean

import com.chad.library.adapter.base.entity.node.BaseExpandNode
import com.chad.library.adapter.base.entity.node.BaseNode

data class ActBean(

    val actId: String,

    val actName: String,

    val actType: Int,

    val actPoint: String?,

    val progress: String?,

    val score: String,

    val actState: Int,

    var isLearning: Boolean,

    val courseActList: List<CourseActBean>?,

    ) : BaseExpandNode() {
    /**
     * A null courseActList gives a node with no children.
     */
    @Suppress("UNCHECKED_CAST")
    override val childNode: MutableList<BaseNode>?
        get() = courseActList as MutableList<BaseNode>?
}
