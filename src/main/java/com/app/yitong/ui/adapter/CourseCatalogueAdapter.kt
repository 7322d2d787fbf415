/*
 * Drives the course catalogue tree by registering one provider per node kind and mapping each node
 * class to that provider's view type. It also tracks the activity row being studied: setLearning
 * moves the isLearning flag to the row with a given actId and redraws the list, and getLearning
 * reads the flag back as a position.
 */
package com.app.yitong.ui.adapter

import com.app.yitong.data.bean.ActBean
import com.app.yitong.data.bean.ChapterBean
import com.app.yitong.data.bean.CourseActBean
import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode

class CourseCatalogueAdapter: BaseNodeAdapter() {

    init {
        // Chapter headers span the full row width when the list uses a grid layout.
        addFullSpanNodeProvider(ChapterProvider())
        addNodeProvider(ActProvider())
        addNodeProvider(CourseActProvider())
    }

    override fun getItemType(data: List<BaseNode>, position: Int): Int {
        val entity = data[position]
        return when (entity) {
            is ChapterBean -> {
                0
            }
            is ActBean -> {
                1
            }
            is CourseActBean -> {
                2
            }
            else -> -1
        }
    }

    /**
     * Clears the flag on every ActBean and CourseActBean except those whose actId equals the
     * argument, and returns the position of the last match, or 0 when nothing matches.
     */
    fun setLearning(actId: String?): Int{
        var position = 0
        data.forEach {
            if (it is ActBean){
                if (it.actId == actId){
                    it.isLearning = true
                    position = getItemPosition(it)
                }else{
                    it.isLearning = false
                }
            }else if (it is CourseActBean){
                if (it.actId == actId){
                    it.isLearning = true
                    position = getItemPosition(it)
                }else{
                    it.isLearning = false
                }
            }
        }
        notifyDataSetChanged()
        return position
    }

    /**
     * Returns 0 both when the first row is learning and when no row is, so callers cannot tell
     * those cases apart.
     */
    fun getLearning(): Int{
        var position = 0
        data.forEach {
            if (it is ActBean){
                if (it.isLearning){
                    position = getItemPosition(it)
                }
            }else if (it is CourseActBean){
                if (it.isLearning){
                    position = getItemPosition(it)
                }
            }
        }
        return position
    }
}
