package com.app.yitong.vm

import androidx.lifecycle.MutableLiveData
import com.app.yitong.data.bean.ReadingBean
import com.app.yitong.data.net.RetrofitClient

class ReadingViewModel : BaseViewModel() {

    val mReadingStatus = MutableLiveData<BaseUiModel<ReadingBean>>()

    fun getReading(actId: String?, studentChooseId: String?) =
        request(RetrofitClient.api.getReading(actId, studentChooseId), mReadingStatus)
}
