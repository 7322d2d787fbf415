package com.app.yitong.vm

import androidx.lifecycle.MutableLiveData
import com.app.yitong.data.bean.ChapterBean
import com.app.yitong.data.net.RetrofitClient

class CourseCatalogueViewModel : BaseViewModel() {

    val mCatalogueStatus = MutableLiveData<BaseUiModel<List<ChapterBean>>>()

    fun getChapterActList(termCourseId: String?, studentChooseId: String?) =
        request(RetrofitClient.api.getChapterActList(termCourseId, studentChooseId), mCatalogueStatus)
}
