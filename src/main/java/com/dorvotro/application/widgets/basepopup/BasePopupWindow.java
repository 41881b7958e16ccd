package com.dorvotro.application.widgets.basepopup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;

/**
 * Base of the app's popups. A subclass supplies its view (getPopupView, usually through
 * getPopupViewById), the view to animate (getAnimaView; null animates the popup view itself),
 * the animation played on showing (getShowAnimation, often getTranslateAnimation) and a view
 * whose tap closes the popup (getClickToDismissView; null for none).
 * <p>
 * getPopupView is called once, from the constructor, so a subclass's views are ready as soon as
 * it is built. showPopupWindow shows the popup along the bottom of the activity, as wide as the
 * screen (or the width and height given to the constructor); showPopupWindowAsDropDown shows it
 * under an anchor view. A tap outside the popup or the back key closes it.
 */
public abstract class BasePopupWindow implements BasePopup {

    private Activity mContext;
    private PopupWindow mPopupWindow;
    private View mPopupView;
    private View mAnimaView;
    private View mDismissView;

    public BasePopupWindow(Activity context) {
        this(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public BasePopupWindow(Activity context, int width, int height) {
        mContext = context;
        mPopupView = getPopupView();
        mPopupWindow = new PopupWindow(mPopupView, width, height);
        // A background is what lets a tap outside, or the back key, close the popup.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mAnimaView = getAnimaView();
        mDismissView = getClickToDismissView();
        if (mDismissView != null) {
            mDismissView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    protected abstract Animation getShowAnimation();

    protected abstract View getClickToDismissView();

    /**
     * Inflates the popup's layout. With a null parent the root's own layout size is dropped; the
     * popup's width and height come from the constructor.
     */
    protected View getPopupViewById(int layoutId) {
        if (layoutId == 0) {
            return null;
        }
        return LayoutInflater.from(mContext).inflate(layoutId, null);
    }

    /**
     * A vertical slide from fromY to toY pixels (relative to the view) over durationMillis.
     */
    protected Animation getTranslateAnimation(int fromY, int toY, int durationMillis) {
        Animation animation = new TranslateAnimation(0, 0, fromY, toY);
        animation.setDuration(durationMillis);
        animation.setFillEnabled(true);
        animation.setFillAfter(true);
        return animation;
    }

    public void showPopupWindow() {
        mPopupWindow.showAtLocation(mContext.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        startShowAnimation();
    }

    public void showPopupWindowAsDropDown(View anchor, int xoff, int yoff) {
        mPopupWindow.showAsDropDown(anchor, xoff, yoff);
        startShowAnimation();
    }

    private void startShowAnimation() {
        Animation animation = getShowAnimation();
        if (animation == null) {
            return;
        }
        View target = mAnimaView != null ? mAnimaView : mPopupView;
        target.clearAnimation();
        target.startAnimation(animation);
    }

    /** Finds a view in the popup's own view. */
    public View findViewById(int id) {
        return mPopupView.findViewById(id);
    }

    public boolean isShowing() {
        return mPopupWindow.isShowing();
    }

    public void dismiss() {
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }
}
