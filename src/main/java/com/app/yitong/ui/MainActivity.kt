/*
 * Hosts four home tabs behind a bottom navigation bar and switches between them by hiding and
 * showing fragments tagged "fragment0" to "fragment3" instead of replacing them. initView asks for
 * permissions, fills the fragment list, wires the bar's listener and shows tab 0 on a fresh start,
 * while onRestoreInstanceState re-selects the saved tab after recreation. initData clears
 * Constants.needToken and asks the view model for update info, and the observer sets needToken
 * back and may show a forced update dialog. VodSite is set up in initView and released in
 * onDestroy.
 */
package com.app.yitong.ui

import android.os.Bundle
import android.view.KeyEvent
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.app.yitong.R
import com.app.yitong.app.Constants
import com.app.yitong.ui.base.BaseVMActivity
import com.app.yitong.ui.dialog.UpdateDialog
import com.app.yitong.ui.fragment.HomeExamFragment
import com.app.yitong.ui.fragment.HomeLearnFragment
import com.app.yitong.ui.fragment.HomeLiveFragment
import com.app.yitong.ui.fragment.HomeMeFragment
import com.app.yitong.vm.MainViewModel
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.FileUtils
import com.coder.zzq.smartshow.dialog.DialogBtnClickListener
import com.coder.zzq.smartshow.dialog.EnsureDialog
import com.coder.zzq.smartshow.dialog.SmartDialog
import com.gensee.vod.VodSite
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.tencent.mmkv.MMKV
import org.koin.androidx.viewmodel.ext.android.getViewModel

class MainActivity : BaseVMActivity<MainViewModel>() {

    private var currentFragment: Fragment? = null //当前要显示的fragment
    private var hideFragment: Fragment? = null //要隐藏的fragment
    /**
     * Index of the tab that was shown last. setSelectedFragment reads it to find the fragment to
     * hide, then overwrites it. It is the only value saved across instance state.
     */
    private var lastPosition = 0 //最后显示的fragment
    private var mPosition = 0 //要显示的fragment
    /**
     * Time of the last back press that showed the exit toast. Its initial 0 makes the first press
     * always show the toast.
     */
    private var previousTimeMillis:Long = 0

    /**
     * New fragment instances indexed by tab position 0–3. An entry is added to the manager only
     * when no fragment with its tag is attached, so a fragment the manager restored is used
     * instead of the list entry.
     */
    private val fragments = ArrayList<Fragment>()

    override fun setLayoutId(): Int {
        return R.layout.activity_main
    }
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        //保存用户最后操作的item
        outState.putInt("LastPosition", lastPosition)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        if (null != savedInstanceState) {
            lastPosition = savedInstanceState.getInt("LastPosition")
        }
        //更新最后显示的fragment
        setSelectedFragment(lastPosition)
        val navView: BottomNavigationView = findViewById(R.id.bottom_nav_view)
        // Moves the bar's highlight to the restored tab, using the same index as the fragment
        // list.
        navView.selectedItemId = navView.menu.getItem(lastPosition).itemId
    }

    override fun startObserve() {
        mViewModel.mUpdateModel.observe(this, Observer {
            val success = it.showSuccess
            if (success != null) {
                // needToken is set back to true whether the update request succeeds or fails,
                // because initData cleared it before sending the request.
                Constants.needToken = true
                // The dialog appears only when the server's versionNumber differs from the
                // installed version code and MMKV has no true flag under that number as a string;
                // for example, version 12 checks key "12".
                if (success.versionNumber != AppUtils.getAppVersionCode() && !MMKV.defaultMMKV().getBoolean(success.versionNumber.toString(), false)) {
                    UpdateDialog(success)
                        .cancelable(false)
                        .cancelableOnTouchOutside(false)
                        .showInActivity(this)
                }
            }
            if (it.showError != null) {
                Constants.needToken = true
            }

        })
    }
    override fun initView(savedInstanceState: Bundle?) {
        authPermission()
        fragments.add(HomeLearnFragment()) //首页
        fragments.add(HomeLiveFragment())
        fragments.add(HomeExamFragment())  //考试
        fragments.add(HomeMeFragment())    //我的
        if (null == savedInstanceState) {//当重建时，不需要再重复显示一次
            setSelectedFragment(0) //默认显示首页
        }
        val navView: BottomNavigationView = findViewById(R.id.bottom_nav_view)
        // Each menu id maps to the fragment index in the list above. Returning true lets the bar
        // mark the tapped item as selected.
        navView.setOnNavigationItemSelectedListener {
            when (it.itemId) {
                R.id.home_learn -> setSelectedFragment(0)
                R.id.home_live -> setSelectedFragment(1)
                R.id.home_exam -> setSelectedFragment(2)
                R.id.home_me -> setSelectedFragment(3)
            }

            true
        }

        initVodSite()
    }

    private fun initVodSite() {
        // Paired with VodSite.release in onDestroy, so each activity instance initializes once and
        // releases once.
        VodSite.init(this,null)
    }
    override fun onDestroy() {
        super.onDestroy()
        VodSite.release()
    }

    override fun initData() {
        Constants.needToken = false

        mViewModel.getUpdate()
    }

    override fun recreate() {
        // Removes every tagged tab fragment before recreating, so the new instance adds fresh
        // fragments instead of restoring these. commitAllowingStateLoss avoids the exception that
        // commit throws once state has been saved.
        val transaction = supportFragmentManager.beginTransaction()
        for (index in 0 until 4) {
            val fragment = supportFragmentManager.findFragmentByTag("fragment" + index)
            if (null != fragment) {
                transaction.remove(fragment)
            }
        }
        transaction.commitAllowingStateLoss()
        super.recreate()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        val nowMillis = System.currentTimeMillis()//记住这次按下返回键的时间
        // Keys other than back, and a second back press within 2000 ms, go to the default
        // handling; otherwise it is consumed. For example, presses at 0 ms and 1500 ms pass through,
        // but a press 2500 ms after the first one only shows the toast again. Because
        // previousTimeMillis starts at 0, the first back press always shows the toast.
        if (keyCode != KeyEvent.KEYCODE_BACK || nowMillis - previousTimeMillis < 2000) {//两次按下的毫秒差
            return super.onKeyDown(keyCode, event)
        } else {//两次按下的毫秒差大于2000，说明不是快速双击
            showToast("再按一次退出")
            previousTimeMillis = nowMillis //记住这次按下返回键的时间
            return true
        }
    }
    /**
     * 设置选中的fragment
     *
     * @param position 要选中的fragment的位置
     */
    private fun setSelectedFragment(position: Int) {
        // Builds one transaction that hides the tab at lastPosition and shows or adds the tab at
        // position. Fragments are looked up by tag, so instances restored by the manager are
        // reused. When position equals lastPosition nothing is hidden and the fragment is only
        // added if missing; this is how the first call, with both at 0, attaches the home tab.
        // position must be 0–3, or getItem and fragments[position] throw.
        val navView: BottomNavigationView = findViewById(R.id.bottom_nav_view)
        val item = navView.menu.getItem(position)
        item.isChecked = true
        val manager = supportFragmentManager
        val transaction = manager.beginTransaction()

        currentFragment = manager.findFragmentByTag("fragment$position")
        hideFragment = supportFragmentManager.findFragmentByTag("fragment$lastPosition")
        if (position != lastPosition) {//要显示的不是最后一个
            if (null != hideFragment) {//说明之前有显示的fragment
                transaction.hide(hideFragment!!)//隐藏以前显示的fragment
            }
            if (null == currentFragment) {//说明之前没有添加过
                currentFragment = fragments[position]
                if (null != currentFragment) {
                    transaction.add(R.id.fl_container, currentFragment!!, "fragment$position")
                }

            } else {//说明以前有添加过
                transaction.show(currentFragment!!) //显示要显示的fragment
            }
        }
        if (position == lastPosition) {//要显示的就是最后一个
            if (null == currentFragment) {//但是之前没有添加过
                currentFragment = fragments[position]
                if (null != currentFragment) {
                    transaction.add(R.id.fl_container, currentFragment!!, "fragment$position") //就添加
                }
            }
        }
        // A plain commit throws if it runs after onSaveInstanceState.
        transaction.commit() //提交事务
        lastPosition = position //标记最后显示的fragment位置
        mPosition = lastPosition
    }

    override fun initVM(): MainViewModel {
        return getViewModel()
    }
    private fun authPermission() {
        // Requests both permissions together. The storage directories are created whenever
        // onGranted runs, without checking the all flag.
        XXPermissions.with(this)
            .permission(
                "android.permission.READ_PHONE_STATE",
                "android.permission.WRITE_EXTERNAL_STORAGE"
            )
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                    FileUtils.createOrExistsDir(Constants.appRootPath)
                    FileUtils.createOrExistsDir(Constants.downLoadPath)
                }

                override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                    // The dialog is shown only for a permanent denial. Its confirm button opens
                    // the system permission page for the denied permissions, and an ordinary
                    // denial does nothing.
                    if (never) {
                        val dialog = EnsureDialog()
                        dialog.title("授权提醒")
                            .message("请给予APP相应权限，给您带来更好的使用体验").cancelBtn(
                                "拒绝",
                                object : DialogBtnClickListener<SmartDialog<*>> {
                                    override fun onBtnClick(smartDialog: SmartDialog<*>, which: Int, data: Any?) {

                                        dialog.dismiss()
                                    }
                                }
                            ).confirmBtn(
                                "去授权",
                                object : DialogBtnClickListener<SmartDialog<*>> {
                                    override fun onBtnClick(smartDialog: SmartDialog<*>, which: Int, data: Any?) {
                                        dialog.dismiss()
                                        XXPermissions.startPermissionActivity(this@MainActivity, permissions)

                                    }
                                }
                            )
                            .showInActivity(this@MainActivity)
                    }
                }

            })
    }
}
