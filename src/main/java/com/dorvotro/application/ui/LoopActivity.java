/*
 * Shows a four-page swipeable guide with page dots on the first launch; its last page has a button
 * that records the visit and opens the login screen. The first-visit flag in preferences decides
 * whether the guide appears, one second after setup, and that button is what sets the flag to
 * false.
 */
package com.dorvotro.application.ui;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.dorvotro.application.R;
import com.dorvotro.application.core.BaseActivity;
import com.dorvotro.application.utils.ISkipActivityUtil;
import com.dorvotro.application.utils.PrefUtils;
import com.dorvotro.application.widgets.banner.DotView;

import java.util.ArrayList;
import java.util.List;

/**
 * 开机启动页
 */
public class LoopActivity extends BaseActivity implements View.OnClickListener
{

	/**
	 * Guide page layouts in display order; the last one must contain btnNow.
	 */
	private static final int layouts[] = new int[] { R.layout.view_pager_guide_one,
			R.layout.view_pager_guide_two, R.layout.view_pager_guide_three, R.layout.view_pager_guide_four };

	private RelativeLayout frameLayout;
	private ViewPager viewpager;
	private DotView mBannerDotView;
	private Button btnNow;
	/**
	 * Read from "KEY_IS_FIRST_VISIT", defaulting to true when nothing is stored; btnNow sets it to
	 * false.
	 */
	private boolean isFirstVisit;

	private List<View> views;
	private ViewPaperAdapter viewpagerAdapter;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate(savedInstanceState);
		// Hides the status bar for the whole screen.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	protected void setUpContentView()
	{
		setContentView(R.layout.activity_loop, -1, MODE_NONE);
	}

	@Override
	protected void setUpView()
	{
		frameLayout = findViewById(R.id.frameLayout);
		viewpager = findViewById(R.id.viewpager);
		mBannerDotView = findViewById(R.id.mBannerDotView);
	}

	@Override
	protected void setUpData( Bundle savedInstanceState )
	{
		// On a first visit, the guide appears one second after setup.
		isFirstVisit = PrefUtils.getBoolean(LoopActivity.this, "KEY_IS_FIRST_VISIT", true);
		if (!isFirstVisit)
		{
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
				}
			}, 1000L);
		}
		else
		{
			// 展示引导页
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					showGuidePage();
				}
			}, 1000L);
		}
	}

	/**
	 * 引导界面
	 */
	private void showGuidePage()
	{
		// Clears the container background before the pager and dots are shown over it.
		frameLayout.setBackgroundDrawable(null);
		viewpager.setVisibility(View.VISIBLE);
		mBannerDotView.setVisibility(View.VISIBLE);
		// Dots start at page 0 of layouts.length pages.
		mBannerDotView.notifyDataChanged(0, layouts.length);
		views = new ArrayList<View>();
		for (int i = 0; i < layouts.length; i++)
		{
			int resId = layouts[i];
			View page = LayoutInflater.from(this).inflate(resId, null);
			// Only the last page gets the start button wired.
			if (i == layouts.length - 1)
			{
				btnNow = page.findViewById(R.id.btnNow);
				btnNow.setOnClickListener(this);
			}
			views.add(page);
		}
		viewpagerAdapter = new ViewPaperAdapter(views);
		viewpager.setAdapter(viewpagerAdapter);
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrolled( int position, float positionOffset, int positionOffsetPixels )
			{
			}

			@Override
			public void onPageSelected( int position )
			{
				// The adapter count equals the number of layouts, so position is already in range
				// and the modulo leaves it unchanged (for example, 3 % 4 = 3).
				mBannerDotView.notifyDataChanged(position % layouts.length, layouts.length);
			}

			@Override
			public void onPageScrollStateChanged( int state )
			{
			}
		});
	}

	@Override
	public void onClick( View v )
	{
		switch (v.getId())
		{
		case R.id.btnNow:
			// Saving false first means the next launch skips the guide; then the login screen
			// opens and this one closes.
			PrefUtils.putBoolean(LoopActivity.this, "KEY_IS_FIRST_VISIT", false);
			ISkipActivityUtil.startIntent(LoopActivity.this, LoginActivity.class);
			finish();
			break;
		}
	}

	/**
	 * Pages are built once and held in the list; the adapter adds and removes the same view
	 * objects instead of inflating one per position.
	 */
	class ViewPaperAdapter extends PagerAdapter
	{
		// 界面列表
		private List<View> views;

		public ViewPaperAdapter( List<View> views )
		{
			this.views = views;
		}
		@Override
		public int getCount()
		{
			return views != null ? views.size() : 0;
		}

		@Override
		public boolean isViewFromObject( View view, Object object )
		{
			// instantiateItem returns the page view itself as its key, so an identity comparison
			// is enough.
			return view == object;
		}

		@Override
		public void destroyItem( ViewGroup container, int position, Object object )
		{
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public Object instantiateItem( ViewGroup container, int position )
		{
			((ViewPager) container).addView(views.get(position), 0);
			// The page was added at child index 0, and the same view is returned as the key
			// matched by isViewFromObject.
			return views.get(position);
		}
	}
}
