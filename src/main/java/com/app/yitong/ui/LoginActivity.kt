/*
 * Checks the sign-in fields, sends them through LoginViewModel, and picks the next step from the
 * returned college list. The sign-in and project observers are bound together: the parent's token
 * and info observers finish the direct path, while several options lead to the chooser.
 */
package com.app.yitong.ui

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import com.app.yitong.R
import com.app.yitong.ext.majorStatus
import com.app.yitong.vm.LoginViewModel
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * Signs in with account and password. One college with one major goes on to its token and
 * MainActivity; several go to SelectEduProjectActivity.
 */
class LoginActivity : BaseProjectActivity<LoginViewModel>() {

    override fun setLayoutId(): Int = R.layout.activity_login

    override fun initVM(): LoginViewModel = getViewModel()

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<Button>(R.id.btnLogin).setOnClickListener {
            // Only the account is trimmed. Spaces in the password are sent as typed.
            val account = findViewById<EditText>(R.id.etAccount).text.toString().trim()
            val password = findViewById<EditText>(R.id.etPassword).text.toString()
            // The account is checked before the password, so with both empty only the account
            // toast shows.
            when {
                account.isEmpty() -> showToast("请输入账号")
                password.isEmpty() -> showToast("请输入密码")
                else -> mViewModel.login(account, password)
            }
        }
    }

    override fun initData() {
    }

    override fun startObserve() {
        // Binds BaseProjectActivity's token and info observers, which the direct path below relies
        // on.
        super.startObserve()
        mViewModel.mLoginStatus.observe(this) {
            if (it.showLoading) showProgressDialog("正在登录") else dismissProgressDialog()
            it.showError?.let { error -> showToast(error) }
            // Loading and error statuses stop here. Only a success goes on.
            val collegeList = it.showSuccess ?: return@observe
            // singleOrNull is null for zero or several colleges. For example, one college with two
            // majors, or an empty list, takes the chooser branch.
            val majorList = collegeList.singleOrNull()?.majorList
            if (majorList != null && majorList.size == 1) {
                chooseProject(collegeList[0], majorList[0])
            } else {
                // Marks that a choice is pending until chooseProject clears it.
                majorStatus = true
                // Type 1 marks the chooser as opened from the sign-in flow.
                SelectEduProjectActivity.startActivity(this, 1)
                finish()
            }
        }
    }
}
