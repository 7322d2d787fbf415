// Stand-in for GSYVideoPlayer's GSYSampleCallBack: does nothing.
package com.shuyu.gsyvideoplayer.listener;

public class GSYSampleCallBack implements VideoAllCallBack {
}
