package com.app.yitong.vm

import androidx.lifecycle.MutableLiveData
import com.app.yitong.data.bean.UpdateBean
import com.app.yitong.data.net.RetrofitClient

class MainViewModel : BaseViewModel() {

    val mUpdateModel = MutableLiveData<BaseUiModel<UpdateBean>>()

    fun getUpdate() = request(RetrofitClient.api.getUpdate(), mUpdateModel)
}
