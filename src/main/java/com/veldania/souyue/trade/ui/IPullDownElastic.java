package com.veldania.souyue.trade.ui;

import android.view.View;
import android.view.animation.Animation;

/**
 * 可以下拉弹动的使用的接口类
 *
 */
public interface IPullDownElastic {

	/**
	 * State codes passed as changeState to changeElasticState; the four values must stay distinct.
	 */
	static final int RELEASE_To_REFRESH = 0;
	static final int PULL_To_REFRESH = 1;
	static final int REFRESHING = 2;
	static final int DONE = 3;
	
	/**
	 * 切换下拉弹动状态
	 * @param changeState
	 * @param isBack
	 */
	abstract public void changeElasticState(int changeState, boolean isBack);
	/**
	 * 设置更新的时间
	 * @param time
	 */
	abstract public void setLastUpdateText(String time);
	/**
	 * 动画开始行为
	 * @param animation
	 */
	abstract public void startAnimation(Animation animation);
	/**
	 * 获得弹性布局
	 */
	abstract public View getElasticLayout();
	/**
	 * 获得弹性布局的高度
	 */
	abstract public int getElasticHeight();
	/**
	 * 控制进度条
	 * @param mSwitch
	 */
	abstract public void showProgressBar(int mSwitch);
	/**
	 * 控制箭头的显示
	 * @param mSwitch
	 */
	abstract public void showArrow(int mSwitch);
	/**
	 * 清除动画状态
	 */
	abstract public void clearAnimation();
	/**
	 * 提示文字
	 * @param tip
	 */
	abstract public void setTips(String tip);
	/**
	 * 最后更新的时间
	 * @param mSwitch
	 */
	abstract public void showLastUpdate(int mSwitch);
	
}
