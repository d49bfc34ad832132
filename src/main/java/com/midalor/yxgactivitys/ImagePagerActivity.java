/*
 * Full-screen pager over images given as a URL array in the intent, opened at a chosen index. The
 * inner adapter inflates each page on demand, starts Universal Image Loader on it and toggles that
 * page's spinner from the loading callbacks. The loader is initialised in onCreate before the
 * adapter can request any image, and images are cached in memory and on disk.
 */
package com.midalor.yxgactivitys;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 店铺图片大图浏览：左右翻页，从点中的那张开始。
 */
public class ImagePagerActivity extends BaseActivity {
	/**
	 * Extra keys a caller must use when starting this activity: a String[] of URLs and the index
	 * to open at.
	 */
	private static final String IMAGES = "com.nostra13.example.universalimageloader.IMAGES";
	private static final String IMAGE_POSITION = "com.nostra13.example.universalimageloader.IMAGE_POSITION";

	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private String[] urls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_image_pager);
		// 与车行图库同一个数组（null 空位也显示），下标一致
		urls = getIntent().getStringArrayExtra(IMAGES);
		// A missing index defaults to 0, the first page.
		int position = getIntent().getIntExtra(IMAGE_POSITION, 0);
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		// RGB_565 uses 2 bytes per pixel instead of 4, halving memory for large photos at the cost
		// of transparency.
		options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new ImagePagerAdapter());
		// Skipped for 0 because the pager already starts there.
		if (position > 0) {
			pager.setCurrentItem(position);
		}
	}

	private class ImagePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// The URL array must be present, because the pager calls this as soon as the adapter
			// is set.
			return urls.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Inflated with attachToRoot false and added below by hand, so the returned page is
			// the same object destroyItem later removes.
			View page = getLayoutInflater().inflate(R.layout.item_pager_image, container, false);
			ImageView imageView = (ImageView) page.findViewById(R.id.image);
			final ProgressBar spinner = (ProgressBar) page.findViewById(R.id.loading);
			// Each entry, null included, is passed to the loader unchanged; the spinner is hidden
			// on both failure and success.
			imageLoader.displayImage(urls[position], imageView, options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					spinner.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					spinner.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					spinner.setVisibility(View.GONE);
				}
			});
			// Index 0 in the container is fine because ViewPager places pages by position, not
			// child order.
			container.addView(page, 0);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so identity comparison is
			// enough.
			return view == object;
		}
	}
}
