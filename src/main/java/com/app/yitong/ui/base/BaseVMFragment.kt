/*
 * Gives fragments one creation order and shared helpers. The layout is inflated first. Once the
 * view exists, the view model is made and observed, and only then do initView and initData run, so
 * results from requests started in initData find their observers.
 */
package com.app.yitong.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel

/**
 * Inflates setLayoutResId, then makes the view model, binds it and runs initView and initData.
 */
abstract class BaseVMFragment<VM : ViewModel> : Fragment() {

    lateinit var mViewModel: VM

    abstract fun setLayoutResId(): Int

    abstract fun initVM(): VM

    abstract fun initView()

    abstract fun initData()

    abstract fun startObserve()

    /**
     * attachToRoot is false because the fragment manager adds the view to the container itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(setLayoutResId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view model is made after the view exists, so subclasses may observe with the
        // fragment's view.
        mViewModel = initVM()
        startObserve()
        initView()
        initData()
    }

    /**
     * requireContext throws if the fragment is not attached.
     */
    fun showToast(msg: String) {
        Toast.makeText(requireContext(), msg, Toast.LENGTH_SHORT).show()
    }
}
