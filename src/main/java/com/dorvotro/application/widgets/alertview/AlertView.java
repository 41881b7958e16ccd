/*
 * Builds the dialog's view tree in code on every show and attaches it to the activity's content
 * frame, so the dialog lives in that activity's window rather than in a window of its own. Control
 * runs from show through buildViews to buildAlert or buildActionSheet, which call addHeader,
 * addChoices and buttonView. A tap goes through onButtonClick, which dismisses first and notifies
 * the listener after. The isShowing flag guards both show and dismiss, so repeated calls do
 * nothing. The context must be an Activity, because the constructor casts it to one.
 */
package com.dorvotro.application.widgets.alertview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An iOS-style dialog drawn inside the activity's own window: it is added over the content frame
 * of the decor view (android.R.id.content), with a dimmed background.
 * <p>
 * Style.Alert is a box in the middle: title, message, then the buttons (side by side when there
 * are at most two, the cancel button first; stacked otherwise, the cancel button last).
 * Style.ActionSheet slides up from the bottom: title and message over the buttons, with the
 * cancel button apart below them.
 * <p>
 * Buttons report their index to the OnItemClickListener: the destructive ones (red) from 0, then
 * the others, and the cancel button reports -1. A tap on any button closes the dialog before the
 * listener is told. A tap outside the dialog closes it too, without telling the listener, unless
 * setCancelable(false).
 */
public class AlertView {

    /**
     * The style chooses both the layout that is built and the gravity that picks the enter and
     * exit animations.
     */
    public enum Style {
        ActionSheet,
        Alert
    }

    /**
     * The cancel button reports this position; the choices take 0 and up, so the two never
     * collide.
     */
    private static final int CANCELPOSITION = -1;

    /**
     * Colours are ARGB; COLOR_OUTSIDE is black at alpha 0x60, about 38% opaque, for the dim layer.
     */
    private static final int COLOR_TITLE = 0xFF333333;
    private static final int COLOR_MSG = 0xFF666666;
    private static final int COLOR_BUTTON = 0xFF007AFF;
    private static final int COLOR_DESTRUCTIVE = 0xFFFF3B30;
    private static final int COLOR_DIVIDER = 0xFFDDDDDD;
    private static final int COLOR_PRESSED = 0xFFEEEEEE;
    private static final int COLOR_OUTSIDE = 0x60000000;

    private final Context context;
    private final String title;
    private final String msg;
    private final String cancel;
    /**
     * These lists hold copies of the given arrays, so later changes to the caller's arrays leave
     * the buttons as they were.
     */
    private final List<String> destructive = new ArrayList<>();
    private final List<String> others = new ArrayList<>();
    private final Style style;
    private final OnItemClickListener onItemClickListener;
    /**
     * BOTTOM for ActionSheet and CENTER for Alert; it is passed to AlertAnimateUtil to pick the
     * animations.
     */
    private final int gravity;

    /**
     * Holds the content frame, or the whole decor view when the content frame is not a ViewGroup;
     * the dialog is added to and removed from it.
     */
    private ViewGroup decorView;
    /**
     * buildViews replaces rootView and contentContainer on every show; dismiss works on the pair
     * from the last show.
     */
    private FrameLayout rootView;
    private ViewGroup contentContainer;
    private boolean cancelable = true;
    /**
     * Set in show and cleared at the start of dismiss, so a second dismiss during the exit
     * animation does nothing.
     */
    private boolean isShowing = false;

    /**
     * A null title or message leaves that line out, a null cancel leaves out the cancel button,
     * and a null array means no buttons of that kind. Throws ClassCastException when the context
     * is not an Activity.
     */
    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, OnItemClickListener onItemClickListener) {
        this.title = title;
        this.msg = msg;
        this.cancel = cancel;
        if (destructive != null) {
            this.destructive.addAll(Arrays.asList(destructive));
        }
        if (others != null) {
            this.others.addAll(Arrays.asList(others));
        }
        this.context = context;
        this.style = style;
        this.onItemClickListener = onItemClickListener;
        this.gravity = style == Style.ActionSheet ? Gravity.BOTTOM : Gravity.CENTER;

        // The parent is looked up once, so the dialog always attaches to the window the activity
        // had at construction.
        View content = ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
        decorView = content instanceof ViewGroup ? (ViewGroup) content
                : (ViewGroup) ((Activity) context).getWindow().getDecorView();
    }

    /**
     * Whether a tap outside the dialog closes it. True unless set otherwise.
     */
    public void setCancelable(boolean isCancelable) {
        // The outside tap handler reads this value, so a change made while the dialog is showing
        // takes effect at once.
        this.cancelable = isCancelable;
    }

    public void show() {
        if (isShowing) {
            return;
        }
        isShowing = true;
        // The views are built anew each time, so a view still fading out from the last dismiss
        // is never re-added.
        buildViews();
        // Added as the last child, the tree draws above the activity's content.
        decorView.addView(rootView);
        int animRes = AlertAnimateUtil.getAnimationResource(gravity, true);
        // A result of -1 skips the animation, and the dialog appears at once.
        if (animRes != -1) {
            contentContainer.startAnimation(AnimationUtils.loadAnimation(context, animRes));
        }
    }

    /**
     * Closes the dialog; does nothing when it is not showing.
     */
    public void dismiss() {
        if (!isShowing) {
            return;
        }
        isShowing = false;
        int animRes = AlertAnimateUtil.getAnimationResource(gravity, false);
        // This is the fade length when there is no exit animation; otherwise the fade takes the
        // exit animation's length so both end together.
        long duration = 200;
        if (animRes != -1) {
            Animation outAnim = AnimationUtils.loadAnimation(context, animRes);
            duration = outAnim.getDuration();
            contentContainer.startAnimation(outAnim);
        }
        // With an animation running on it, the removed view goes on being drawn until the
        // animation ends, but it is out of the hierarchy and takes no touches at once.
        AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
        fadeOut.setDuration(duration);
        rootView.startAnimation(fadeOut);
        decorView.removeView(rootView);
    }

    /**
     * Because dismiss comes first, a listener that calls show again on this instance gets a fresh
     * dialog instead of hitting the guard.
     */
    private void onButtonClick(int position) {
        dismiss();
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(this, position);
        }
    }

    private void buildViews() {
        rootView = new FrameLayout(context);
        rootView.setBackgroundColor(COLOR_OUTSIDE);
        // Clickable, so taps on the dim layer are used up here and never reach the activity's
        // views beneath it.
        rootView.setClickable(true);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelable) {
                    dismiss();
                }
            }
        });
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        if (style == Style.ActionSheet) {
            contentContainer = buildActionSheet();
        } else {
            contentContainer = buildAlert();
        }
        // Taps on the dialog itself must not reach the outside listener.
        contentContainer.setClickable(true);
        rootView.addView(contentContainer);
    }

    private ViewGroup buildAlert() {
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackground(roundRect(Color.WHITE, dp(8)));
        // The width is three quarters of the screen, capped at 300dp; 1080px at density 3 gives
        // min(810, 900) = 810px.
        int width = Math.min(context.getResources().getDisplayMetrics().widthPixels * 3 / 4, dp(300));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        box.setLayoutParams(params);

        addHeader(box);

        List<Button> buttons = new ArrayList<>();
        // The cancel button counts toward the limit of two: one choice plus cancel still fits in a
        // row, while two choices plus cancel stack.
        int count = destructive.size() + others.size() + (cancel != null ? 1 : 0);
        if (count <= 2) {
            if (cancel != null) {
                // Adding cancel before the choices puts it on the left of the row.
                buttons.add(new Button(cancel, CANCELPOSITION, COLOR_BUTTON, true));
            }
            addChoices(buttons);
            if (!buttons.isEmpty()) {
                box.addView(horizontalDivider());
                LinearLayout row = new LinearLayout(context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                for (int i = 0; i < buttons.size(); i++) {
                    if (i > 0) {
                        View divider = new View(context);
                        divider.setBackgroundColor(COLOR_DIVIDER);
                        row.addView(divider, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
                    }
                    TextView tv = buttonView(buttons.get(i));
                    // Width 0 with weight 1 splits the row evenly among the buttons.
                    row.addView(tv, new LinearLayout.LayoutParams(0, dp(45), 1));
                }
                box.addView(row);
            }
        } else {
            addChoices(buttons);
            if (cancel != null) {
                buttons.add(new Button(cancel, CANCELPOSITION, COLOR_BUTTON, true));
            }
            for (Button button : buttons) {
                // Each stacked button gets a divider above it, which also separates the first
                // button from the header.
                box.addView(horizontalDivider());
                box.addView(buttonView(button), new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, dp(45)));
            }
        }
        return box;
    }

    private ViewGroup buildActionSheet() {
        LinearLayout sheet = new LinearLayout(context);
        sheet.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        int margin = dp(10);
        // The margins leave a 10dp gap at the sides and the bottom of the screen.
        params.setMargins(margin, margin, margin, margin);
        sheet.setLayoutParams(params);

        LinearLayout group = new LinearLayout(context);
        group.setOrientation(LinearLayout.VERTICAL);
        group.setBackground(roundRect(Color.WHITE, dp(8)));
        boolean hasHeader = addHeader(group);
        List<Button> buttons = new ArrayList<>();
        addChoices(buttons);
        for (int i = 0; i < buttons.size(); i++) {
            // A divider goes between buttons, and above the first one only when a header sits over
            // it.
            if (i > 0 || hasHeader) {
                group.addView(horizontalDivider());
            }
            group.addView(buttonView(buttons.get(i)), new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, dp(50)));
        }
        // An empty group, with no header and no choices, is left out so that no blank rounded box
        // shows.
        if (group.getChildCount() > 0) {
            sheet.addView(group);
        }

        if (cancel != null) {
            TextView cancelView = buttonView(new Button(cancel, CANCELPOSITION, COLOR_BUTTON, true));
            cancelView.setBackground(roundRect(Color.WHITE, dp(8)));
            LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, dp(50));
            // The gap appears only when a group sits above the cancel button.
            if (group.getChildCount() > 0) {
                cancelParams.topMargin = dp(8);
            }
            sheet.addView(cancelView, cancelParams);
        }
        return sheet;
    }

    /**
     * Adds the title and message views that are set; returns whether there were any.
     */
    private boolean addHeader(LinearLayout parent) {
        // Only null is tested, not blankness, so an empty string still makes a header with an
        // empty line.
        if (title == null && msg == null) {
            return false;
        }
        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.VERTICAL);
        header.setGravity(Gravity.CENTER_HORIZONTAL);
        header.setPadding(dp(16), dp(18), dp(16), dp(18));
        if (title != null) {
            TextView tvTitle = new TextView(context);
            tvTitle.setText(title);
            tvTitle.setTextColor(COLOR_TITLE);
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
            tvTitle.setGravity(Gravity.CENTER);
            header.addView(tvTitle);
        }
        if (msg != null) {
            TextView tvMsg = new TextView(context);
            tvMsg.setText(msg);
            tvMsg.setTextColor(COLOR_MSG);
            tvMsg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tvMsg.setGravity(Gravity.CENTER);
            // Space between title and message is added only when both are present.
            if (title != null) {
                tvMsg.setPadding(0, dp(8), 0, 0);
            }
            header.addView(tvMsg);
        }
        parent.addView(header);
        return true;
    }

    /**
     * Destructive buttons take positions from 0, then the others follow.
     */
    private void addChoices(List<Button> buttons) {
        // Two destructive buttons and one other, for example, get positions 0, 1 and 2.
        int position = 0;
        for (String text : destructive) {
            buttons.add(new Button(text, position++, COLOR_DESTRUCTIVE, false));
        }
        for (String text : others) {
            buttons.add(new Button(text, position++, COLOR_BUTTON, false));
        }
    }

    private TextView buttonView(final Button button) {
        TextView tv = new TextView(context);
        tv.setText(button.text);
        tv.setTextColor(button.color);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        if (button.bold) {
            tv.setTypeface(Typeface.DEFAULT_BOLD);
        }
        tv.setGravity(Gravity.CENTER);
        StateListDrawable background = new StateListDrawable();
        // The pressed state is added first because StateListDrawable uses the first state that
        // matches, and the empty set matches every state.
        background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(COLOR_PRESSED));
        background.addState(new int[]{}, new ColorDrawable(Color.TRANSPARENT));
        tv.setBackground(background);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClick(button.position);
            }
        });
        return tv;
    }

    private View horizontalDivider() {
        View divider = new View(context);
        divider.setBackgroundColor(COLOR_DIVIDER);
        // The divider is one pixel high, not 1dp, so it stays a hairline on every density.
        divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        return divider;
    }

    /**
     * The radius is in pixels; callers pass values already converted with dp.
     */
    private Drawable roundRect(int color, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    private int dp(float dp) {
        // The cast truncates: 45dp at density 2.625 gives 118.125, which becomes 118px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * One button's label, the position it reports to the listener, its text colour and whether it
     * is bold.
     */
    private static class Button {
        final String text;
        final int position;
        final int color;
        final boolean bold;

        Button(String text, int position, int color, boolean bold) {
            this.text = text;
            this.position = position;
            this.color = color;
            this.bold = bold;
        }
    }
}
