/*
 * Base activity that builds its screen only when the app status tracker reports an accepted state,
 * and sets up a shared toolbar from a layout. Subclasses implement three hooks that onCreate calls
 * in a fixed order: setUpContentView, then setUpView, then setUpData. The content view is expected
 * to be set through one of the setContentView overloads, which pass a mode to setUpToolbar.
 * setUpToolbar looks up the toolbar child views and stores them in protected fields. The later
 * title, text and icon setters then adjust those stored views.
 */
package com.dorvotro.application.core;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvotro.application.R;
import com.dorvotro.application.ui.MainActivity;
import com.dorvotro.application.utils.L;
import com.dorvotro.application.utils.UserUtils;
import com.dorvotro.application.utils.ViewUtils;
import com.dorvotro.application.widgets.textview.DrawableCenterTextView;
import com.squareup.leakcanary.RefWatcher;

public abstract class BaseActivity extends AppCompatActivity implements Toolbar.OnMenuItemClickListener {

    /**
     * Toolbar layout modes for setUpToolbar; MODE_NONE hides the toolbar, and each other value
     * picks which of the title, side text and side icon views are shown.
     */
    public static final int MODE_BACK = 3;
    public static final int MODE_NONE = 1;
    public static final int MODE_TITLE = 2;
    public static final int MODE_TITLE_LEFT_ICON = 4;
    public static final int MODE_TITLE_RIGHT_ICON = 5;

    public static final int MODE_TITLE_BOTH_ICON = 6;
    public static final int MODE_BACK_RIGHT_TEXT = 7;
    public static final int MODE_BACK_RIGHT_ICON = 8;

    /**
     * These stay null until setUpToolbar runs with a mode other than MODE_NONE, which is why
     * several setters below check for null first.
     */
    protected DrawableCenterTextView toolbar_title;
    protected TextView toolbar_left_title;
    protected TextView toolbar_right_title;
    protected ImageView toolbar_left;
    protected ImageView toolbar_right;

    /**
     * Expected to call one of the setContentView overloads, so the toolbar fields exist before
     * setUpView and setUpData run.
     */
    protected abstract void setUpContentView();

    protected abstract void setUpData(Bundle savedInstanceState);

    protected abstract void setUpView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 根据App当前的状态来确定是否要构建Activity
        switch (AppStatusTracker.getInstance().getAppStatus()) {
            // The screen is built only for these three statuses, the literal 1 included. For any
            // other status the hooks never run and the activity has no content.
            case AppStatusTracker.STATUS_LOGOUT:
            case 1:
            case AppStatusTracker.STATUS_ONLINE:
                setUpContentView();
                setUpView();
                setUpData(savedInstanceState);
                break;
            default:
                break;
        }

    }

    /**
     * Opens MainActivity with home action 1; MainActivity decides what that value means.
     */
    protected void protectApp() {
        Intent intent = new Intent(this, MainActivity.class);
        // 启动MainActivity并指定首页动作
        intent.putExtra("key_home_action", 1);
        startActivity(intent);
    }

    /**
     * Same as protectApp but passes home action 3.
     */
    protected void kickOut() {
        Intent intent = new Intent(this, MainActivity.class);
        // 启动MainActivity并指定首页动作
        intent.putExtra("key_home_action", 3);
        startActivity(intent);
    }

    /**
     * A user id above zero counts as logged in; zero or a negative id means no user.
     */
    protected boolean IsLogin() {
        return UserUtils.getUserId() > 0;
    }

    /**
     * Overrides the platform call, so a plain setContentView(layout) from a subclass hides the
     * toolbar through MODE_NONE.
     */
    @Override
    public void setContentView(int layoutResID) {
        setContentView(layoutResID, -1, -1, -1, MODE_NONE);
    }

    /**
     * The two-argument form defaults to MODE_BACK: a back arrow plus a title. The -1 icon ids fail
     * the "> 0" checks in the title and text branches, so nothing is set from them.
     */
    public void setContentView(int layoutResID, int titleResId) {
        setContentView(layoutResID, titleResId, -1, -1, MODE_BACK);
    }

    public void setContentView(int layoutResID, int titleResId, int mode) {
        setContentView(layoutResID, titleResId, -1, -1, mode);
    }

    /**
     * Inflates the layout first, because setUpToolbar looks up views that exist only after
     * inflation.
     */
    public void setContentView(int layoutResID, int titleResId, int leftResId, int rightResId, int mode) {
        super.setContentView(layoutResID);
        setUpToolbar(titleResId, leftResId, rightResId, mode);
    }

    public void hideTitle() {
        findViewById(R.id.toolbar).setVisibility(View.GONE);
    }

    /**
     * Any mode other than MODE_NONE requires the layout to contain all five toolbar child ids;
     * otherwise the setVisibility calls below hit a null view. A mode value outside 1 to 8 leaves
     * the toolbar visible with all five children hidden.
     */
    public void setUpToolbar(int titleResId, int leftResId, int rightResId, int mode) {
        switch (mode) {
            // The toolbar view is optional here, so layouts without one can use MODE_NONE.
            case MODE_NONE:
                if (findViewById(R.id.toolbar) != null) {
                    findViewById(R.id.toolbar).setVisibility(View.GONE);
                }
                break;
            default:
                toolbar_title = findViewById(R.id.toolbar_title);
                toolbar_left_title = findViewById(R.id.toolbar_left_title);
                toolbar_right_title = findViewById(R.id.toolbar_right_title);
                toolbar_left = findViewById(R.id.toolbar_left);
                toolbar_right = findViewById(R.id.toolbar_right);

                if (findViewById(R.id.toolbar) != null) {
                    findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
                }

                // Everything starts hidden so that each mode below only turns on what it needs.
                toolbar_left_title.setVisibility(View.GONE);
                toolbar_right_title.setVisibility(View.GONE);
                toolbar_left.setVisibility(View.GONE);
                toolbar_right.setVisibility(View.GONE);
                toolbar_title.setVisibility(View.GONE);

                switch (mode) {
                    case MODE_TITLE:
                        toolbar_title.setVisibility(View.VISIBLE);
                        // A titleResId of zero or less keeps whatever text the layout already
                        // holds.
                        if (titleResId > 0) {
                            toolbar_title.setText(titleResId);
                        }
                        break;
                    case MODE_BACK:
                        // No image is set here, so the back icon comes from the layout.
                        toolbar_left.setVisibility(View.VISIBLE);
                        toolbar_left.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onLeftBtnClick();
                            }
                        });
                        // INVISIBLE rather than GONE, so the right icon still takes up its layout
                        // space.
                        toolbar_right.setVisibility(View.INVISIBLE);
                        toolbar_title.setVisibility(View.VISIBLE);
                        if (titleResId > 0) {
                            toolbar_title.setText(titleResId);
                        }
                        break;
                    case MODE_TITLE_LEFT_ICON:
                        toolbar_left.setVisibility(View.VISIBLE);
                        // leftResId is passed on without a "> 0" check in this mode and the other
                        // icon modes.
                        toolbar_left.setImageResource(leftResId);
                        toolbar_left.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onLeftBtnClick();
                            }
                        });
                        toolbar_title.setVisibility(View.VISIBLE);
                        if (titleResId > 0) {
                            toolbar_title.setText(titleResId);
                        }
                        break;
                    case MODE_TITLE_RIGHT_ICON:
                        toolbar_left.setVisibility(View.INVISIBLE);
                        toolbar_right.setVisibility(View.VISIBLE);
                        toolbar_right.setImageResource(rightResId);
                        toolbar_right.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onRightBtnClick();
                            }
                        });
                        toolbar_title.setVisibility(View.VISIBLE);
                        if (titleResId > 0) {
                            toolbar_title.setText(titleResId);
                        }
                        break;
                    case MODE_TITLE_BOTH_ICON:
                        toolbar_left.setVisibility(View.VISIBLE);
                        toolbar_right.setVisibility(View.VISIBLE);
                        toolbar_left.setImageResource(leftResId);
                        toolbar_right.setImageResource(rightResId);
                        toolbar_left.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onLeftBtnClick();
                            }
                        });
                        toolbar_right.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onRightBtnClick();
                            }
                        });
                        toolbar_title.setVisibility(View.VISIBLE);
                        if (titleResId > 0) {
                            toolbar_title.setText(titleResId);
                        }
                        break;
                    // The right icon is replaced by right-side text; a rightResId of zero or less
                    // keeps the layout's text.
                    case MODE_BACK_RIGHT_TEXT:
                        toolbar_left.setVisibility(View.VISIBLE);
                        toolbar_right.setVisibility(View.GONE);
                        toolbar_left.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onLeftBtnClick();
                            }
                        });
                        toolbar_right_title.setVisibility(View.VISIBLE);
                        if (rightResId > 0) {
                            toolbar_right_title.setText(rightResId);
                        }
                        toolbar_title.setVisibility(View.VISIBLE);
                        if (titleResId > 0) {
                            toolbar_title.setText(titleResId);
                        }
                        break;
                    case MODE_BACK_RIGHT_ICON:
                        toolbar_left.setVisibility(View.VISIBLE);
                        toolbar_left.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onLeftBtnClick();
                            }
                        });
                        toolbar_right.setVisibility(View.VISIBLE);
                        toolbar_right.setImageResource(rightResId);
                        toolbar_right.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onRightBtnClick();
                            }
                        });
                        toolbar_title.setVisibility(View.VISIBLE);
                        if (titleResId > 0) {
                            toolbar_title.setText(titleResId);
                        }
                        break;
                }
                break;
        }
    }

    protected void setUpMenu(int menuId) {

    }

    /**
     * Safe to call before the toolbar is set up; it does nothing until toolbar_title exists.
     */
    protected void setUpTitle(int titleResId) {
        if (titleResId > 0 && toolbar_title != null) {

            toolbar_title.setText(titleResId);
        }
    }

    /**
     * Unlike the int version this has no null check, so it needs the toolbar set up by a non-NONE
     * mode first.
     */
    protected void setUpTitle(String title) {
            toolbar_title.setText(title);
    }

    protected void setUpTitle(String title, int reseId, View.OnClickListener onClickListener) {
        toolbar_title.setText(title);
        if (reseId>0){
            // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are
            // set to its minimum size. The icon then sits to the right of the text with an 8dp
            // gap.
            Drawable image = getResources().getDrawable(reseId);
            image.setBounds(0, 0, image.getMinimumWidth(), image.getMinimumHeight());
            toolbar_title.setCompoundDrawablePadding(ViewUtils.dp2px(this, 8));
            toolbar_title.setCompoundDrawables(null, null, image, null);
        }
        // A null listener leaves any earlier title listener in place.
        if (onClickListener!=null){
            toolbar_title.setOnClickListener(onClickListener);
        }
    }

    /**
     * Swaps the right icon for text; a non-positive id or no toolbar leaves everything unchanged.
     */
    protected void setRightText(int textResId) {
        if (textResId > 0 && toolbar_right_title != null) {
            toolbar_right.setVisibility(View.GONE);
            toolbar_right_title.setVisibility(View.VISIBLE);
            toolbar_right_title.setText(textResId);
        }
    }

    /**
     * Takes a colour resource id, not a colour value, and resolves it through ContextCompat.
     */
    protected void setRightTextColor(int rightTextColor) {
        if (rightTextColor > 0 && toolbar_right_title != null) {
            toolbar_right_title.setTextColor(ContextCompat.getColor(this, rightTextColor));
        }
    }

    /**
     * Only the listener is checked for null, so the toolbar must already be set up.
     */
    protected void setRightTextClickListener(View.OnClickListener listener) {
        if (listener != null) {
            toolbar_right_title.setOnClickListener(listener);
        }
    }

    /**
     * Mirrors setRightText for the left side, hiding the left icon.
     */
    protected void setLeftText(int textResId) {
        if (textResId > 0 && toolbar_left_title != null) {
            toolbar_left.setVisibility(View.GONE);
            toolbar_left_title.setVisibility(View.VISIBLE);
            toolbar_left_title.setText(textResId);
        }
    }

    protected void setLeftTextColor(int leftTextColor) {
        if (leftTextColor > 0 && toolbar_left_title != null) {
            toolbar_left_title.setTextColor(ContextCompat.getColor(this, leftTextColor));
        }
    }


    /**
     * Like setRightTextClickListener, this needs toolbar_left_title to be non-null.
     */
    public void setLeftTextClickListener(View.OnClickListener listener) {
        if (listener != null) {
            toolbar_left_title.setOnClickListener(listener);
        }
    }

    public void setLeftIcon(int iconResId) {
        if (iconResId > 0 && toolbar_left != null) {
            toolbar_left.setVisibility(View.VISIBLE);
            toolbar_left.setImageResource(iconResId);
        }
    }

    /**
     * Attaching a listener also makes the icon visible, even if the mode had hidden it.
     */
    public void setLeftIconClickListener(View.OnClickListener listener) {
        if (listener != null && toolbar_left != null) {
            toolbar_left.setVisibility(View.VISIBLE);
            toolbar_left.setOnClickListener(listener);
        }
    }

    public void setRightIcon(int iconResId) {
        if (iconResId > 0 && toolbar_right != null) {
            toolbar_right.setVisibility(View.VISIBLE);
            toolbar_right.setImageResource(iconResId);
        }
    }

    public void setRightIconClickListener(View.OnClickListener listener) {
        if (listener != null && toolbar_right != null) {
            toolbar_right.setVisibility(View.VISIBLE);
            toolbar_right.setOnClickListener(listener);
        }
    }

    /**
     * Default action for the left icon in every icon mode: close the activity. Subclasses override
     * this to change back behaviour.
     */
    protected void onLeftBtnClick() {
        finish();
    }

    /**
     * Empty by default; it receives clicks from the right icon in the modes that wire one up.
     */
    protected void onRightBtnClick() {

    }

    /**
     * Returning false reports the menu item as not handled.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return false;
    }

    @Override
    protected void onStart() {
        // 当Activity的界面需要显示时，这里检查是否需要显示手势密码
        if (AppStatusTracker.getInstance().checkIfShowGesture()) {
            L.d("need to show gesture");
        }
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The watcher can be null, so leak watching is optional. When it exists, the activity is
        // handed to it after destruction, so it is reported if it is never collected.
        RefWatcher refWatcher = CustomApplication.getRefWatcher(this);
        if (refWatcher != null) {
            refWatcher.watch(this);
        }
    }
}
