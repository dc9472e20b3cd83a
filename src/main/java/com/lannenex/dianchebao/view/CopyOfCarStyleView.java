/*
 * A panel that slides in from the right and slides back out after a timer, on a horizontal swipe,
 * or when dismiss is called. setProperty must run first because it stores the display width. That
 * width sizes the panel and sets how far both animations move, and each animation is built once
 * from it and reused. show restarts a 2000 ms timer whose message 0 calls dismiss.
 */
package com.lannenex.dianchebao.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.lannenex.dianchebao.util.LogUtil;

/**
 * 自定义的弹出类似菜单或者弹框 View
 */
public class CopyOfCarStyleView extends LinearLayout {
	private Scroller scroller;
	private Context mContext;
	/**
	 * 按下时x坐标
	 */
	private int downX;
	private Animation translateAnimationIn;
	private Animation translateAnimationOut;
	private int width;
	/**
	 * Handler() binds to the looper of the thread that constructs the view, so the delayed dismiss
	 * runs there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				dismiss();
				break;
			case 1:
				setVisibility(INVISIBLE);
				break;

			}
		}
	};

	public CopyOfCarStyleView(Context context) {
		this(context, null);
	}

	public CopyOfCarStyleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		scroller = new Scroller(context);
	}

	public void setProperty() {
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		width = wm.getDefaultDisplay().getWidth();

		ViewGroup.LayoutParams params = getLayoutParams();
		params.height = ViewGroup.LayoutParams.MATCH_PARENT;
		// Needs existing layout params; on a 1080 px display the panel becomes 864 px wide and
		// full height.
		params.width = (int) (width * 0.8);
		setLayoutParams(params);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		LogUtil.debug("cccccccccccccccccc");
		int x;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = (int) ev.getX();
			LogUtil.debug("ddddddddddddddddddddddd  " + downX);
			break;
		case MotionEvent.ACTION_UP:
			x = (int) ev.getX();
			LogUtil.debug("uuuuuuuuuuuuuuuuuuuu  " + x);
			// Compares the up x with the down x: down at 100 and up at 115 gives 15 and dismisses,
			// while up at 108 does not. The event is still passed on afterwards.
			if (Math.abs(x - downX) > 10) {
				dismiss();
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean flag = true;
		int x;
		// ACTION_UP is consumed here without calling super, so the layout's own up handling does
		// not run.
		if (MotionEvent.ACTION_UP == ev.getAction()) {
			x = (int) ev.getX();
			LogUtil.debug("tttttttttttttttttttttt uuuuuuuuuuuuuuuuuuuu  " + x);
		} else {
			flag = super.onTouchEvent(ev);
		}

		return flag;
	}

	public void show() {
		setVisibility(VISIBLE);
		if (translateAnimationIn == null) {
			translateAnimationIn = new TranslateAnimation(width, 0, 0, 0);
			translateAnimationIn.setDuration(6000);
		}
		startAnimation(translateAnimationIn);
		// Removing first makes repeated show calls restart the 2000 ms timer instead of queueing
		// several dismisses; when it fires, the 6000 ms slide-in is replaced by the slide-out.
		mHandler.removeMessages(0);
		mHandler.sendEmptyMessageDelayed(0, 2000);
	}

	public void dismiss() {
		mHandler.removeMessages(0);
		if (translateAnimationOut == null) {
			translateAnimationOut = new TranslateAnimation(0, width, 0, 0);
			translateAnimationOut.setDuration(1000);
		}
		startAnimation(translateAnimationOut);
		setVisibility(INVISIBLE);
	}
}
