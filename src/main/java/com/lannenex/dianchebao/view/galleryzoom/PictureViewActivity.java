/*
 * Shows a swipeable full-screen pager over image URLs passed in the launch intent, with a counter
 * of position+1 over the total. onCreate reads the list and the start index, builds an ImageLoader
 * on the shared queue and bitmap cache, sets the adapter, jumps to the start page and draws the
 * counter. A page-change listener keeps the counter current. The inner adapter inflates one page
 * per position, starts its image load, and removes the page when the pager lets it go.
 */
package com.lannenex.dianchebao.view.galleryzoom;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.lannenex.dianchebao.R;
import com.lannenex.dianchebao.util.LruImageCache;
import com.lannenex.dianchebao.util.VolleyQueue;

import java.util.ArrayList;

/**
 * 图片浏览：左右滑动逐张查看，底部显示"当前/总数"。
 * extras: pic_list 图片链接列表，pic_position 开始显示的位置。
 */
public class PictureViewActivity extends Activity {

	private ArrayList<String> mPicList;
	private ImageLoader mImageLoader;
	private TextView mPicFra;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picture_view_activity);

		// Both the adapter and the counter call size() on this list, so the intent is expected to
		// carry it.
		mPicList = getIntent().getStringArrayListExtra("pic_list");
		int position = getIntent().getIntExtra("pic_position", 0);
		mImageLoader = new ImageLoader(VolleyQueue.getInstance(this), LruImageCache.instance());

		mPicFra = (TextView) findViewById(R.id.pic_fra);
		ViewPager gallery = (ViewPager) findViewById(R.id.pic_gallery);
		gallery.setAdapter(new PicAdapter());
		// The listener is attached only after this jump, so the start page is not reported to it;
		// the explicit showFraction call below covers that.
		gallery.setCurrentItem(position);
		gallery.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showFraction(position);
			}
		});
		// Uses getCurrentItem rather than the extra because ViewPager clamps the requested index
		// into the valid page range.
		showFraction(gallery.getCurrentItem());
	}

	/** 显示 n/total */
	private void showFraction(int position) {
		// Position 0 of 5 pictures shows "1/5".
		mPicFra.setText((position + 1) + "/" + mPicList.size());
	}

	private class PicAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mPicList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is its own view, so pages are matched by identity.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = getLayoutInflater().inflate(R.layout.picture_view, container, false);
			NetworkImageView icon = (NetworkImageView) page.findViewById(R.id.icon);
			icon.setImageUrl(mPicList.get(position), mImageLoader);
			// The page must be added to the container by the adapter, and the same view is
			// returned as the key that destroyItem later removes.
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
