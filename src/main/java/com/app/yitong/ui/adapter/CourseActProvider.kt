/*
 * Binds the third-level catalogue rows for CourseActBean nodes with the
 * item_course_catalogue_third layout: the name, a score label trimmed of trailing decimal zeros,
 * and an icon chosen by actType. Unlike ActProvider it shows no progress state; only the name
 * colour changes, #1677FF while the row is marked as learning and #313A4E otherwise.
 */
package com.app.yitong.ui.adapter

import android.graphics.Color
import com.app.yitong.R
import com.app.yitong.data.bean.CourseActBean
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class CourseActProvider: BaseNodeProvider() {
    /**
     * Type 2 is the value CourseCatalogueAdapter.getItemType assigns to CourseActBean.
     */
    override val itemViewType: Int get() {
        return 2
    }

    override val layoutId: Int get() {
        return R.layout.item_course_catalogue_third
    }

    override fun convert(helper: BaseViewHolder, item: BaseNode) {
        val courseActBean = item as CourseActBean
        helper.setText(R.id.tvActName, courseActBean.actName)
        // Empty or null scores skip trimming and display zero points.
        if (courseActBean.actPoint.isNullOrEmpty()){
            helper.setText(R.id.tvActPoint, "记0分")
        }else{
            helper.setText(R.id.tvActPoint, "记" + numberRemovePointZero(courseActBean.actPoint) + "分")
        }
        when (courseActBean.actType) {
            1 -> {
                helper.setImageResource(R.id.ivAct, R.mipmap.icon_catalogue_video)
            }
            2 -> {
                helper.setImageResource(R.id.ivAct, R.mipmap.icon_catalogue_txt)
            }
            3 -> {
                helper.setImageResource(R.id.ivAct, R.mipmap.icon_catalogue_test)
            }
            4 -> {
                helper.setImageResource(R.id.ivAct, R.mipmap.icon_catalogue_discuss)
            }
            5 -> {
                helper.setImageResource(R.id.ivAct, R.mipmap.icon_act_5)
            }
            6 -> {
                helper.setImageResource(R.id.ivAct, R.mipmap.icon_act_6)
            }
        }
        if (courseActBean.isLearning){
            helper.setTextColor(R.id.tvActName, Color.parseColor("#1677FF"))
        }else{
            helper.setTextColor(R.id.tvActName, Color.parseColor("#313A4E"))
        }
    }

    /**
     * Same trimming as in ActProvider: "1.50" becomes "1.5" and "4.0" becomes "4", while input
     * without a point after the first character passes through unchanged.
     */
    private fun numberRemovePointZero(number: String?): String? {
        if (number == null) {
            return null
        }
        var result: String? = number
        if (number.indexOf(".") > 0) {
            result = number.replace("0+?$".toRegex(), "") // 去掉多余的0
            result = result.replace("[.]$".toRegex(), "") // 如最后一位是.则去掉
        }
        return result
    }
}
