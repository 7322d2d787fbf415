/*
 * Gathers app-wide values: storage paths under the SD card root, string keys, fixed page URLs of
 * the H5 site and two mutable fields. Being an object, it is created once on first access, and its
 * var fields are process-wide state shared by every reader.
 */
package com.app.yitong.app

import com.blankj.utilcode.util.SDCardUtils

object Constants {

    /**
     * Evaluated once, when Constants is first accessed, from the path SDCardUtils reports at that
     * moment.
     */
    val appRootPath = SDCardUtils.getSDCardPathByEnvironment() + "/YiTongApp"
    /**
     * Built from appRootPath, so it always lies inside the app root folder.
     */
    val downLoadPath = appRootPath + "/download"

    const val edu_select = "edu_select"

    const val refresh_main = "refresh_main"

    const val refresh_catalogue = "refresh_catalogue"

    const val refresh_act = "refresh_act"

    const val act_click = "act_click"

    const val update_video = "update_video"

    const val update_video_bar = "update_video_bar"

    const val video_replay = "video_replay"

    const val video_next = "video_next"

    const val protocol_refresh = "protocol_refresh"

    /** 登录超时 */
    const val login_timeout = "login_timeout"

    /**
     * 加密密钥
     */
    const val key = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDHevCAoK2/To3YIVzWUhvr9W2O62DIy6kUf5bqyrsJqmrw63MqLj6lxABcz5X0DZMrX9DWBQ+1ozU43QdaQW5TFfzLE0ttcuSDtjQ1wvwkkbvXiQ0KDma5FKAr9BtWV6h3U2moU6XpwdTq8J9GZhnRIesovZ6uz8j/tKEe+xhc8QIDAQAB"

    /**
     * Starts null, and a value set here is seen by every other reader.
     */
    var clickAct : String? = null

    var needToken = true

    /** 首页地址 */
    const val Home_Page_Url = "http://app.h5.school.example/#/pages/tabs/home/index"
    /** 学习页面 */
    const val Home_Learn_Url = "http://app.h5.school.example/#/pages/tabs/learn/index"
    /** 直播 */
    const val Home_Live_Url = "http://app.h5.school.example/#/pages/tabs/live/index"
    /** 我的 */
    const val Home_Me_Url = "http://app.h5.school.example/#/pages/tabs/user/index"

    const val Home_Work_Url = "http://app.h5.school.example/#/pages/learn/hometask/index"
    const val Home_Work_act_Url = "http://app.h5.school.example/#/pages/learn/homework-act/index"
    /**
     * Unlike the other URLs, this is only a path fragment, and it ends in an empty token=
     * parameter.
     */
    const val Home_Exam_Url = "/#/app-exam-list?token="
    /** 评论 */
    const val Course_Comment_Url = "http://app.h5.school.example/#/pages/learn/comment/index"
    /** 笔记 */
    const val Course_Note_Url = "http://app.h5.school.example/#/pages/learn/note/index"

}
