package com.app.yitong.vm

/**
 * The one state that every view model's LiveData carries: loading, the data on success, an error
 * text, the end of a request, and the server's error code (401 when the sign-in has expired).
 */
class BaseUiModel<T>(
    val showLoading: Boolean = false,
    val showSuccess: T? = null,
    val showError: String? = null,
    val showEnd: Boolean = false,
    val errorCode: Int? = null
)
