package com.app.yitong.vm

import androidx.lifecycle.MutableLiveData
import com.app.yitong.data.bean.VideoInfoBean
import com.app.yitong.data.net.RetrofitClient

class CourseDetailViewModel : BaseViewModel() {

    val mVideoActInfoStatus = MutableLiveData<BaseUiModel<VideoInfoBean>>()
    val mSaveStatus = MutableLiveData<BaseUiModel<Any>>()

    fun getVideoActInfo(actId: String?, studentChooseId: String?) =
        request(RetrofitClient.api.getVideoActInfo(actId, studentChooseId), mVideoActInfoStatus)

    /** videoTime and totalTime in seconds. */
    fun saveVideoProgress(actId: String?, studentChooseId: String?, videoTime: Int, totalTime: Int) =
        request(RetrofitClient.api.saveVideoProgress(actId, studentChooseId, videoTime, totalTime), mSaveStatus)
}
