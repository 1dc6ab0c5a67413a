/*
 * A WebView that reports a scroll change on every touch, with old and new positions both equal to
 * the current scroll offsets, then handles the touch as usual.
 */
package com.example.shuo.smartcontracts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * 智能合约自定义WebView控件
 */
public class WelcomeWebview extends WebView {

	public WelcomeWebview(Context context) {
		super(context);
	}

	public WelcomeWebview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 触摸时以当前滚动位置触发一次滚动回调
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		this.onScrollChanged(this.getScrollX(), this.getScrollY(),
				this.getScrollX(), this.getScrollY());
		return super.onTouchEvent(ev);
	}
}
