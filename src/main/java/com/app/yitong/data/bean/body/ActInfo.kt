package com.app.yitong.data.bean.body

/** The act clicked in the catalogue, posted with "act_click". */
data class ActInfo(val actId: String, val actName: String, val actType: Int)
