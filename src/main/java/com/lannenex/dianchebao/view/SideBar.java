/*
 * Draws a vertical strip of letters in the order they were added and maps touches on it to one
 * letter. addLetter appends letters it has not seen yet and redraws. onDraw splits the height
 * evenly among the letters and highlights the chosen index. onTouchEvent turns the touch y into an
 * index, reports each change to the listener and shows the letter in the optional TextView.
 * Lifting or cancelling the touch clears the choice and hides that TextView.
 */
package com.lannenex.dianchebao.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lannenex.dianchebao.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表右侧的字母索引条。字母由addLetter按顺序加入，触摸时把对应字母回调给监听器，
 * 并在设置的TextView中显示当前字母。
 */
public class SideBar extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private List<String> mLetters = new ArrayList<String>();
	/**
	 * Optional; when it is null, touches still update the highlight and the TextView.
	 */
	private OnTouchingLetterChangedListener mListener;
	private TextView mTextView;
	/** 当前触摸的字母下标，-1表示没有触摸 */
	private int mChoose = -1;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextSize(DensityUtil.dip2px(context, 14));
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	/** 添加字母，已有的不重复添加 */
	public void addLetter(String letter) {
		// The check uses equals, so a repeated letter is ignored. The list is never sorted; it
		// keeps the order of the calls.
		if (!mLetters.contains(letter)) {
			mLetters.add(letter);
			invalidate();
		}
	}

	/** 触摸时显示当前字母的TextView */
	public void setTextView(TextView textView) {
		mTextView = textView;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = mLetters.size();
		if (count == 0) {
			return;
		}
		// 每个字母占相同的高度，竖直居中
		float singleHeight = (float) getHeight() / count;
		float x = getWidth() / 2f;
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		// Places each glyph's vertical centre at the middle of its slot. Ascent is negative, so
		// with a slot of 40, ascent -13 and descent 3 the baseline offset is 20 + 5 = 25.
		float baseOffset = singleHeight / 2 - (fm.ascent + fm.descent) / 2;
		for (int i = 0; i < count; i++) {
			mPaint.setColor(i == mChoose ? Color.parseColor("#3399ff") : Color.DKGRAY);
			canvas.drawText(mLetters.get(i), x, singleHeight * i + baseOffset, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// Handled before the empty check, so the strip is always reset on release, even when it
		// has no letters.
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// 松开：隐藏提示字母
			mChoose = -1;
			setBackgroundColor(Color.TRANSPARENT);
			if (mTextView != null) {
				mTextView.setVisibility(View.INVISIBLE);
			}
			invalidate();
			return true;
		}
		int count = mLetters.size();
		if (count == 0) {
			return true;
		}
		// The translucent background shows only while a finger is down; the release branch sets it
		// back to transparent.
		setBackgroundColor(0x33000000);
		// y坐标按比例换算成字母下标
		int index = (int) (event.getY() / getHeight() * count);
		index = Math.max(0, Math.min(count - 1, index));
		// Reacts only when the index changes, so the listener gets one call per letter crossed,
		// not one per move event.
		if (index != mChoose) {
			mChoose = index;
			String letter = mLetters.get(index);
			if (mListener != null) {
				mListener.onTouchingLetterChanged(letter);
			}
			if (mTextView != null) {
				mTextView.setText(letter);
				mTextView.setVisibility(View.VISIBLE);
			}
			invalidate();
		}
		// Every event is consumed, so the later MOVE and UP events of the gesture keep arriving
		// here.
		return true;
	}
}
