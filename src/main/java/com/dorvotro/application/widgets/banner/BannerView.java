package com.dorvotro.application.widgets.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dorvotro.application.utils.imageloader.GlideImgManager;

import java.util.ArrayList;

/**
 * An image banner: pages of images (loaded through GlideImgManager) that turn by themselves every
 * few seconds and loop round, with page dots at the bottom. Tapping an image reports its index and
 * Banner to the listener given to setUpData.
 * <p>
 * setUpData starts the turning; onStop stops it and onStart starts it again (screens call them
 * from their own onStart/onStop). It also pauses while a finger is on the banner and while the
 * view is off the window.
 */
public class BannerView extends FrameLayout {

    /**
     * Time each page stays before the next one slides in.
     */
    private static final long INTERVAL = 3000L;
    /**
     * With more than one image the pager holds the list this many times over and starts in the
     * middle, so it can be swiped either way as if endless.
     */
    private static final int LOOP_TIMES = 200;

    private ViewPager mViewPager;
    private DotView mDotView;
    private final ArrayList<Banner> mBanners = new ArrayList<>();
    private OnBannerItemClickListener mListener;
    private boolean isAutoPlay = false;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mAutoPlayRunnable = new Runnable() {
        @Override
        public void run() {
            int size = mBanners.size();
            if (size > 1) {
                int next = mViewPager.getCurrentItem() + 1;
                if (next >= size * LOOP_TIMES) {
                    // Back to the middle copy of the same page, without animation.
                    mViewPager.setCurrentItem(size * LOOP_TIMES / 2 + next % size, false);
                } else {
                    mViewPager.setCurrentItem(next, true);
                }
            }
            scheduleNext();
        }
    };

    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mDotView = new DotView(context);
        LayoutParams dotParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        dotParams.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                getResources().getDisplayMetrics());
        addView(mDotView, dotParams);

        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                int size = mBanners.size();
                if (size > 0) {
                    mDotView.notifyDataChanged(position % size, size);
                }
            }
        });
    }

    /**
     * Shows the banners (replacing any shown before) from the first one, and starts turning them.
     */
    public void setUpData(ArrayList<Banner> banners, OnBannerItemClickListener listener) {
        mHandler.removeCallbacks(mAutoPlayRunnable);
        mBanners.clear();
        if (banners != null) {
            mBanners.addAll(banners);
        }
        mListener = listener;
        mViewPager.setAdapter(new BannerAdapter());
        int size = mBanners.size();
        if (size > 1) {
            mViewPager.setCurrentItem(size * LOOP_TIMES / 2, false);
        }
        mDotView.notifyDataChanged(0, size);
        onStart();
    }

    /**
     * Starts (or resumes) turning the pages.
     */
    public void onStart() {
        isAutoPlay = true;
        scheduleNext();
    }

    /**
     * Stops turning the pages.
     */
    public void onStop() {
        isAutoPlay = false;
        mHandler.removeCallbacks(mAutoPlayRunnable);
    }

    private void scheduleNext() {
        mHandler.removeCallbacks(mAutoPlayRunnable);
        if (isAutoPlay && mBanners.size() > 1 && getWindowToken() != null) {
            mHandler.postDelayed(mAutoPlayRunnable, INTERVAL);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mHandler.removeCallbacks(mAutoPlayRunnable);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            scheduleNext();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        scheduleNext();
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeCallbacks(mAutoPlayRunnable);
        super.onDetachedFromWindow();
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            int size = mBanners.size();
            return size > 1 ? size * LOOP_TIMES : size;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final int index = position % mBanners.size();
            final Banner banner = mBanners.get(index);
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            GlideImgManager.loadImage(container.getContext(), banner.imageUrl, imageView);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onBannerClick(index, banner);
                    }
                }
            });
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * One banner: the image to show, and the link and type the click listener acts on.
     */
    public static class Banner {
        public String imageUrl;
        public String linkUrl;
        public int type;

        public Banner(String imageUrl, String linkUrl, int type) {
            this.imageUrl = imageUrl;
            this.linkUrl = linkUrl;
            this.type = type;
        }
    }

    public interface OnBannerItemClickListener {
        void onBannerClick(int index, Banner banner);
    }
}
