/*
 * Lists every stored college and major pair and makes the one tapped the current project through
 * BaseProjectActivity.chooseProject. The list comes from the college text saved by UserCase,
 * parsed by CollegeConverter. The parent's observers then fetch the token and info and open
 * MainActivity.
 */
package com.app.yitong.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import com.app.yitong.R
import com.app.yitong.data.db.CollegeConverter
import com.app.yitong.data.db.CollegeEntity
import com.app.yitong.data.db.MajorEntity
import com.app.yitong.data.db.UserCase
import com.app.yitong.vm.WelcomeViewModel
import com.blankj.utilcode.util.ActivityUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import org.koin.androidx.viewmodel.ext.android.getViewModel

/** Lists the stored colleges with their majors; a pick becomes the current project. */
class SelectEduProjectActivity : BaseProjectActivity<WelcomeViewModel>() {

    /**
     * Each row is one major paired with its college, so a college shows once per major.
     */
    private val mAdapter = object : BaseQuickAdapter<Pair<CollegeEntity, MajorEntity>, BaseViewHolder>(R.layout.item_edu_project) {
        override fun convert(holder: BaseViewHolder, item: Pair<CollegeEntity, MajorEntity>) {
            holder.setText(R.id.tvOrgName, item.first.orgName)
            // Null names become empty. Major "M" at level "L" shows as "M L".
            holder.setText(R.id.tvMajorName, "${item.second.majorName.orEmpty()} ${item.second.majorLevel.orEmpty()}")
        }
    }

    override fun setLayoutId(): Int = R.layout.activity_select_edu_project

    override fun initVM(): WelcomeViewModel = getViewModel()

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<CommonTitleBar>(R.id.titleBar).centerTextView.text = "选择教育项目"
        findViewById<CommonTitleBar>(R.id.titleBar).setListener { _, action, _ ->
            if (action == 2) finish()
        }
        // The tapped pair goes to chooseProject, which starts the token request.
        mAdapter.setOnItemClickListener { _, _, position ->
            val (college, major) = mAdapter.getItem(position)
            chooseProject(college, major)
        }
        // The adapter is attached before initData fills it.
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
    }

    override fun initData() {
        // The LiveData holds the text saved at sign-in. A null value parses to null and then to an
        // empty list.
        UserCase().getUserCollegeList().observe(this) { userCollege ->
            val colleges = CollegeConverter().stringToObject(userCollege).orEmpty()
            // College A with majors M1 and M2 and college B with M3 give three rows: (A,M1),
            // (A,M2) and (B,M3). A college whose majorList is null adds no rows.
            mAdapter.setList(colleges.flatMap { college -> college.majorList.orEmpty().map { college to it } })
        }
    }

    companion object {
        /** type 1: opened by the launch or sign-in flow. */
        fun startActivity(context: Context, type: Int) {
            val intent = Intent(context, SelectEduProjectActivity::class.java)
            // Stored under "Type".
            intent.putExtra("Type", type)
            ActivityUtils.startActivity(intent)
        }
    }
}
