/*
 * Binds one activity row of the course catalogue tree: the node is cast to ActBean, and its name,
 * score label, type icon and study-state text and colours are written into the
 * item_course_catalogue_second layout. Before display, numberRemovePointZero trims the score
 * string, so "2.50" shows as 2.5. The isLearning flag, set through
 * CourseCatalogueAdapter.setLearning, takes priority over actState when the state text and colours
 * are chosen.
 */
package com.app.yitong.ui.adapter

import android.graphics.Color
import com.app.yitong.R
import com.app.yitong.data.bean.ActBean
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class ActProvider : BaseNodeProvider() {
    /**
     * This must match the 1 that CourseCatalogueAdapter.getItemType returns for ActBean, because
     * the adapter routes rows to providers by this number.
     */
    override val itemViewType: Int get() {
        return 1
    }

    override val layoutId: Int get() {
        return R.layout.item_course_catalogue_second
    }

    /**
     * The cast throws ClassCastException if any other node type reaches this provider, so it
     * relies on getItemType mapping only ActBean to type 1.
     */
    override fun convert(helper: BaseViewHolder, item: BaseNode) {
        val actBean: ActBean = item as ActBean
        helper.setText(R.id.tvActName, actBean.actName)
        // A null or empty score shows zero points instead of passing null into the label.
        if (actBean.actPoint.isNullOrEmpty()){
            helper.setText(R.id.tvActPoint, "记0分")
        }else{
            helper.setText(R.id.tvActPoint, "记" + numberRemovePointZero(actBean.actPoint) + "分")
        }
        when (actBean.actType) {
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
        // The row currently being studied takes its state label from progress alone and gets its
        // name coloured #1677FF, whatever actState says.
        if (actBean.isLearning){
            if (actBean.progress.isNullOrEmpty()){
                helper.setText(R.id.tvActState, "已学0%")
                helper.setTextColor(R.id.tvActPoint, Color.parseColor("#8ABBFF"))
                helper.setTextColor(R.id.tvActState, Color.parseColor("#8ABBFF"))
                helper.setTextColor(R.id.tvLine, Color.parseColor("#8ABBFF"))
            }else{
                // Only the exact string "100" counts as finished; any other value, for example
                // "75", is shown as 已学75%.
                if (actBean.progress == "100"){
                    helper.setText(R.id.tvActState, "已完成")
                    helper.setTextColor(R.id.tvActPoint, Color.parseColor("#BCC3CD"))
                    helper.setTextColor(R.id.tvActState, Color.parseColor("#BCC3CD"))
                    helper.setTextColor(R.id.tvLine, Color.parseColor("#BCC3CD"))
                }else{
                    helper.setText(R.id.tvActState, "已学" + actBean.progress + "%")
                    helper.setTextColor(R.id.tvActPoint, Color.parseColor("#8ABBFF"))
                    helper.setTextColor(R.id.tvActState, Color.parseColor("#8ABBFF"))
                    helper.setTextColor(R.id.tvLine, Color.parseColor("#8ABBFF"))
                }
            }
            helper.setTextColor(R.id.tvActName, Color.parseColor("#1677FF"))
        }else{
            // Without the learning flag, actState picks the label: 1 is not studied, 2 shows a
            // percentage from progress, and 3 is finished, with the finished row greyed including
            // its name.
            when (actBean.actState) {
                1 -> {
                    helper.setText(R.id.tvActState, "未学习")
                    helper.setTextColor(R.id.tvActName, Color.parseColor("#313A4E"))
                    helper.setTextColor(R.id.tvActPoint, Color.parseColor("#BCC3CD"))
                    helper.setTextColor(R.id.tvActState, Color.parseColor("#BCC3CD"))
                    helper.setTextColor(R.id.tvLine, Color.parseColor("#BCC3CD"))
                }
                2 -> {
                    if (actBean.progress.isNullOrEmpty()){
                        helper.setText(R.id.tvActState, "已学0%")
                    }else{
                        helper.setText(R.id.tvActState, "已学" + actBean.progress + "%")
                    }
                    helper.setTextColor(R.id.tvActName, Color.parseColor("#313A4E"))
                    helper.setTextColor(R.id.tvActPoint, Color.parseColor("#8ABBFF"))
                    helper.setTextColor(R.id.tvActState, Color.parseColor("#8ABBFF"))
                    helper.setTextColor(R.id.tvLine, Color.parseColor("#8ABBFF"))
                }
                3 -> {
                    helper.setText(R.id.tvActState, "已完成")
                    helper.setTextColor(R.id.tvActName, Color.parseColor("#BCC3CD"))
                    helper.setTextColor(R.id.tvActPoint, Color.parseColor("#BCC3CD"))
                    helper.setTextColor(R.id.tvActState, Color.parseColor("#BCC3CD"))
                    helper.setTextColor(R.id.tvLine, Color.parseColor("#BCC3CD"))
                }
            }
        }
    }

    /**
     * Strips trailing zeros after a decimal point and then any dangling point: "2.50" becomes
     * "2.5", "3.0" becomes "3." and then "3", and "10.0" keeps its integer zero as "10". Strings
     * with no point, or with the point at index 0 such as ".50", are returned unchanged, and null
     * returns null.
     */
    private fun numberRemovePointZero(number: String?): String? {
        if (number == null){
            return null
        }
        var result = number
        if (number.indexOf(".") > 0) {
            result = number.replace("0+?$".toRegex(), "") // 去掉多余的0
            result = result.replace("[.]$".toRegex(), "") // 如最后一位是.则去掉
        }
        return result
    }
}
