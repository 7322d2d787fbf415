package com.app.yitong.vm

/** The download screen observes nothing; the download runs through FileDownloader. */
class LearnDownLoadViewModel : BaseViewModel()
