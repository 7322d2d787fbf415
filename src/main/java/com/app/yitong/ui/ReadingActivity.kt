/*
 * Shows an act's reading text under the act's name. The act id and studentChooseId from the extras
 * go to ReadingViewModel.getReading. mReadingStatus then drives the progress dialog, the text,
 * error toasts and logout on a 401.
 */
package com.app.yitong.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.app.yitong.R
import com.app.yitong.ui.base.BaseVMActivity
import com.app.yitong.util.LogoutUtils
import com.app.yitong.vm.ReadingViewModel
import com.blankj.utilcode.util.ActivityUtils
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import org.koin.androidx.viewmodel.ext.android.getViewModel

/** The reading content of an act of type 2, under the act's name. */
class ReadingActivity : BaseVMActivity<ReadingViewModel>() {

    /**
     * Read lazily on first use from initData. A missing extra stays null and is passed on as is.
     */
    private val mActId by lazy { intent.extras?.getString("ActId") }
    private val mStudentChooseId by lazy { intent.extras?.getString("StudentChooseId") }

    override fun setLayoutId(): Int = R.layout.activity_reading

    /**
     * Koin supplies the instance registered in App.
     */
    override fun initVM(): ReadingViewModel = getViewModel()

    override fun initView(savedInstanceState: Bundle?) {
        val titleBar = findViewById<CommonTitleBar>(R.id.titleBar)
        // The title comes straight from the extras and is blank when ActName is missing.
        titleBar.centerTextView.text = intent.extras?.getString("ActName")
        titleBar.setListener { _, action, _ ->
            if (action == CommonTitleBar.ACTION_LEFT_BUTTON) finish()
        }
    }

    /**
     * Runs after startObserve, so the observer is bound before the request starts.
     */
    override fun initData() {
        mViewModel.getReading(mActId, mStudentChooseId)
    }

    override fun startObserve() {
        mViewModel.mReadingStatus.observe(this) {
            if (it.showLoading) showProgressDialog("正在加载") else dismissProgressDialog()
            // A null content clears the text view.
            it.showSuccess?.let { reading -> findViewById<TextView>(R.id.tvContent).text = reading.content }
            it.showError?.let { error -> showToast(error) }
            if (it.errorCode == 401) LogoutUtils.logOut()
        }
    }

    companion object {
        /**
         * Every id may be null. The extras keys must match the ones read above.
         */
        fun startActivity(context: Context, actId: String?, studentChooseId: String?, actName: String?) {
            val intent = Intent(context, ReadingActivity::class.java)
            intent.putExtra("ActId", actId)
            intent.putExtra("StudentChooseId", studentChooseId)
            intent.putExtra("ActName", actName)
            ActivityUtils.startActivity(intent)
        }
    }
}
