/*
 * Shows the detail of one posted content item and lets the user act on it. setUpView binds the
 * views and registers for EventBus events, then setUpData reads key_id from the intent and fetches
 * the detail. On success, the result is stored in bean and used to fill the views. Click handlers,
 * the popup menu and the reply result all read or update bean and id. Menu actions that need
 * confirmation record their kind in alertViewType, and onItemClick sends the matching request once
 * the dialog's first button is chosen. onDestroy dismisses the popup, unregisters from EventBus
 * and cancels every request tagged with this activity.
 */
package com.dorvotro.application.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.dorvotro.application.R;
import com.dorvotro.application.callback.JsonCallback;
import com.dorvotro.application.constant.Api;
import com.dorvotro.application.core.BaseActivity;
import com.dorvotro.application.model.BaseBean;
import com.dorvotro.application.model.EventBean;
import com.dorvotro.application.model.ServiceDetailBean;
import com.dorvotro.application.utils.ISkipActivityUtil;
import com.dorvotro.application.utils.L;
import com.dorvotro.application.utils.StringUtils;
import com.dorvotro.application.utils.ToastUtils;
import com.dorvotro.application.utils.ViewUtils;
import com.dorvotro.application.utils.imageloader.GlideImgManager;
import com.dorvotro.application.widgets.alertview.AlertView;
import com.dorvotro.application.widgets.alertview.OnItemClickListener;
import com.dorvotro.application.widgets.basepopup.BasePopupWindow;
import com.dorvotro.application.widgets.textview.DrawableCenterTextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 悬赏详情页面
 */

public class RewardDetailActivity extends BaseActivity implements View.OnClickListener, OnItemClickListener,
        com.dorvotro.application.widgets.alertview.OnDismissListener {

    private TextView tvCreateTime;//发布时间
    private TextView tvTitle;//标题
    private ImageView ivUserPhoto;//用户头像
    private TextView tvUserName;//用户名
    private TextView tvScore;//用户信用值
    private TextView tvPrice;//价格
    private TextView tvPay;//是否支付
    private TextView tvServiceType;//服务类型
    private TextView tvTags;//标签
    private WebView webView;//富文本
    /**
     * Current praise icon. It starts gray in setUpView, turns red in setUpData when the item is
     * already praised, and is swapped on each praise toggle.
     */
    Drawable image = null;
    private TextView tvPraiseCount;//点赞人数
    private TextView tvCommentCount;//评论人数
    private TextView tvReply;//立即应答
    /**
     * Stays null until the detail request succeeds with a non-null resultData. The photo, praise
     * and reply handlers check it before use.
     */
    private ServiceDetailBean bean;
    /**
     * Content id read from the intent in setUpData. It is sent as contentId or id by every request
     * here except praise.
     */
    private int id;

    @Override
    protected void setUpContentView() {
        // MODE_BACK_RIGHT_ICON shows the ic_more_small icon on the right. The listener set just
        // below turns that icon into the entry point for the action popup.
        setContentView(R.layout.activity_reward_detail, R.string.title_detail, -1, R.drawable.ic_more_small, MODE_BACK_RIGHT_ICON);
        setRightIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup is built on every click, so its menu reflects bean as it is now. The
                // menu is built from bean, so it opens only once the detail has loaded.
                if (bean == null)
                    return;
                // Kept in a field so onDestroy can dismiss a popup that is still showing.
                showSharePopup = new ShowSharePopup(RewardDetailActivity.this);
                // The x offset is -60 dp converted to pixels, so the dropdown is shifted left of
                // the icon. The y offset is 0.
                showSharePopup.showPopupWindowAsDropDown(v, ViewUtils.dp2px(RewardDetailActivity.this, -60),0);
            }
        });
    }

    /**
     * 分享
     */
    private void share() {

    }


    /**
     * 收藏
     */
    private void collect() {
        // Runs straight from the popup with no confirmation dialog. It is skipped when id is 0 or
        // negative.
        if (id > 0) {
            PostRequest request = OkGo.post(Api.URL_MINE_FAVORITE)
                    .params("id", id);
            // tag(this) lets onDestroy cancel this request through OkGo's cancelTag if the page
            // closes first.
            request.tag(this).execute(new JsonCallback<BaseBean<String>>(this) {
                @Override
                public void onSuccess(Response<BaseBean<String>> response) {
                    ToastUtils.getInstance().showToast("收藏成功");
                }

                @Override
                public void onError(Response<BaseBean<String>> response) {
                    // Failure is left entirely to JsonCallback; no toast of its own is shown here.
                    super.onError(response);
                }
            });
        }
    }

    /**
     * 举报
     */
    private void report() {
        // Reached only from onItemClick with alertViewType 3, after the user confirms the report
        // dialog.
        if (id > 0) {
            PostRequest request = OkGo.post(Api.URL_CONTENT_REPORT)
                    .params("contentId", id);
            request.tag(this).execute(new JsonCallback<BaseBean<String>>(this) {
                @Override
                public void onSuccess(Response<BaseBean<String>> response) {
                    ToastUtils.getInstance().showToast("举报成功");
                }

                @Override
                public void onError(Response<BaseBean<String>> response) {
                    super.onError(response);
                }
            });
        }
    }


    /**
     * 删除
     */
    private void delete() {
        // Reached only from onItemClick with alertViewType 4, after confirmation. On success it
        // only shows a toast and leaves the page and bean unchanged.
        if (id > 0) {
            PostRequest request = OkGo.post(Api.URL_CONTENT_DELETECONTENT)
                    .params("contentId", id);
            request.tag(this).execute(new JsonCallback<BaseBean<String>>(this) {
                @Override
                public void onSuccess(Response<BaseBean<String>> response) {
                    ToastUtils.getInstance().showToast("删除成功");
                }

                @Override
                public void onError(Response<BaseBean<String>> response) {
                    super.onError(response);
                    ToastUtils.getInstance().showToast("删除失败");
                }
            });
        }
    }

    /**
     * 打赏
     */
    private void dashang() {
        // Reached only from onItemClick with alertViewType 5, after confirming use of the reward
        // prop.
        if (id > 0) {
            PostRequest request = OkGo.post(Api.URL_CONTENT_REWARD)
                    .params("contentId", id);
            request.tag(this).execute(new JsonCallback<BaseBean<String>>(this) {
                @Override
                public void onSuccess(Response<BaseBean<String>> response) {
                    ToastUtils.getInstance().showToast("打赏成功");
                }

                @Override
                public void onError(Response<BaseBean<String>> response) {
                    super.onError(response);
                    ToastUtils.getInstance().showToast("打赏失败");
                }
            });
        }
    }


    /**
     * 小喇叭
     */
    private void xiaolaba() {
        // Reached only from onItemClick with alertViewType 6, after confirming use of the trumpet
        // prop.
        if (id > 0) {
            PostRequest request = OkGo.post(Api.URL_CONTENT_SMALLHORN)
                    .params("contentId", id);
            request.tag(this).execute(new JsonCallback<BaseBean<String>>(this) {
                @Override
                public void onSuccess(Response<BaseBean<String>> response) {
                    ToastUtils.getInstance().showToast("使用成功");
                }

                @Override
                public void onError(Response<BaseBean<String>> response) {
                    super.onError(response);
                    ToastUtils.getInstance().showToast("使用失败");
                }
            });
        }
    }


    @Override
    protected void setUpView() {
        // Paired with the unregister call in onDestroy; this registration is what lets
        // onEventComment receive comment events.
        EventBus.getDefault().register(this);
        tvCreateTime = findViewById(R.id.tvCreateTime);
        tvTitle = findViewById(R.id.tvTitle);
        tvUserName = findViewById(R.id.tvUserName);
        tvScore = findViewById(R.id.tvScore);
        tvPrice = findViewById(R.id.tvPrice);
        tvPay = findViewById(R.id.tvPay);
        tvServiceType = findViewById(R.id.tvServiceType);
        tvTags = findViewById(R.id.tvTags);
        tvPraiseCount = findViewById(R.id.tvPraiseCount);
        tvCommentCount = findViewById(R.id.tvCommentCount);
        tvReply = findViewById(R.id.tvReply);
        webView = findViewById(R.id.webView);
        ivUserPhoto = findViewById(R.id.ivUserPhoto);
        // This activity handles all four clicks in onClick, switching on the view id.
        ivUserPhoto.setOnClickListener(this);
        tvPraiseCount.setOnClickListener(this);
        tvCommentCount.setOnClickListener(this);
        tvReply.setOnClickListener(this);
        //点赞默认色
        image = getResources().getDrawable(R.drawable.ic_praise_gray);
        // The gray icon is applied here with no bounds of its own. setUpData sets the bounds on
        // image before applying it again.
        tvPraiseCount.setCompoundDrawables(null, null, image, null);
    }

    @Override
    protected void setUpData(Bundle savedInstanceState) {
        // key_id defaults to 0 when the extra is missing, and every request in this class is
        // skipped unless id > 0.
        id = getIntent().getIntExtra("key_id", 0);
        if (id > 0) {
            // Only one detail fetch happens per activity. After that, views change only through
            // local updates from praise, comment events and the reply result.
            GetRequest request = OkGo.get(Api.URL_SQUARE_DETAIL)
                    .params("contentId", id);
            request.tag(this).execute(new JsonCallback<BaseBean<ServiceDetailBean>>(RewardDetailActivity
                    .this) {
                @Override
                public void onSuccess(Response<BaseBean<ServiceDetailBean>> response) {
                    // A null resultData leaves bean null and every view unfilled, which keeps the
                    // popup and the bean-dependent clicks inert.
                    bean = response.body().resultData;
                    if (bean != null) {
                        // The label is joined to the raw create time before StringUtils.getText is
                        // applied to the whole string.
                        tvCreateTime.setText(StringUtils.getText("发布时间" + bean.getCreateTime
                                ()));
                        tvTitle.setText(StringUtils.getText(bean.getTitle()));
                        GlideImgManager.loadCircleImage(RewardDetailActivity.this, bean.getUserImage(), ivUserPhoto);
                        tvUserName.setText(StringUtils.getText(bean.getUserName()));
                        tvScore.setText(StringUtils.getText(bean.getCreditScore()) + "分");
                        // The content is loaded as an HTML string with a null base URL, so it is
                        // not fetched from a page address.
                        webView.loadDataWithBaseURL(null, bean.getContent(), "text/html", "utf-8", null);
                        // Type 2 fills price, deposit status and service type. Any other type
                        // hides all three views.
                        if (bean.getType() == 2) {
                            //悬赏
                            tvPrice.setText(bean.getPrice() + "");
                            // isPay 1 shows the paid-deposit text; any other value shows the
                            // unpaid text.
                            tvPay.setText(bean.getIsPay() == 1 ? "(已交付诚意金)" : "(未交付诚意金)");
                            tvServiceType.setText("悬赏");
                        } else {
                            tvPrice.setVisibility(View.GONE);
                            tvPay.setVisibility(View.GONE);
                            tvServiceType.setVisibility(View.GONE);
                        }
                        // Each tag is wrapped as " #tag# ". For example, tags a and b become " #a#
                        // #b# ", with two spaces between them. A null or empty list hides the view
                        // instead.
                        if (bean.getLable() != null && bean.getLable().size() > 0) {
                            String tags = "";
                            for (String tag : bean.getLable()) {
                                tags += " #" + tag + "# ";
                            }
                            tvTags.setText(tags);
                        } else {
                            tvTags.setVisibility(View.GONE);
                        }
                        //点赞 0--未点赞，1--已点赞
                        if (bean.getIsPraise() == 1) {
                            // With any isPraise other than 1, image keeps the gray drawable loaded
                            // in setUpView.
                            image = getResources().getDrawable(R.drawable.ic_praise_red);
                        }
                        // setCompoundDrawables draws with the drawable's bounds, so the bounds are
                        // set to its minimum size before it is applied.
                        image.setBounds(0, 0, image.getMinimumWidth(), image.getMinimumHeight());
                        tvPraiseCount.setCompoundDrawables(null, null, image, null);
                        tvPraiseCount.setText(bean.getPraiseCount() + "");
                        tvCommentCount.setText(bean.getCommentCount() + "");
                        // Logs the two fields that decide whether the reply button is shown.
                        L.d("type=" + bean.getType() + "&isOwner=" + bean.getIsOwner());
                        //悬赏且不是发布者时才可以应答
                        if (bean.getType() == 2 && bean.getIsOwner() ==
                                0)
                            tvReply.setVisibility(View.VISIBLE);
                        else
                            tvReply.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onError(Response<BaseBean<ServiceDetailBean>> response) {
                    super.onError(response);
                }
            });
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivUserPhoto:
                if (bean != null) {
                    Bundle b = new Bundle();
                    // The user page receives the poster's user id under key_id, not the content
                    // id.
                    b.putInt("key_id", bean.getUserId());//用户信息id
                    ISkipActivityUtil.startIntent(RewardDetailActivity.this, UserIndexActivity.class, b);
                }
                break;
            case R.id.tvPraiseCount:
                if (bean != null)
                    praise(bean.getContentId(), bean.getIsPraise());
                break;
            case R.id.tvCommentCount:
                // The comment page opens with the content id even before bean has loaded, because
                // it needs only id.
                Bundle b2 = new Bundle();
                b2.putInt("key_id", id);//内容id
                ISkipActivityUtil.startIntent(RewardDetailActivity.this, SquareCommentActivity.class, b2);
                break;
            case R.id.tvReply:
                if (bean != null) {
                    // isReply is set to 1 in onActivityResult after a successful reply, so a
                    // second tap only shows the repeat-reply toast.
                    if (bean.getIsReply() == 1) {
                        ToastUtils.getInstance().showToast(R.string.text_repeat_reply);
                        return;
                    }
                    Bundle b = new Bundle();
                    b.putInt("key_type", 2);//应答类型--悬赏
                    b.putInt("key_id", id);//内容id
                    b.putInt("key_maxlen", 300);//最大输入文字个数
                    // Request code 100 is the one onActivityResult checks to mark the reply as
                    // done.
                    ISkipActivityUtil.startIntentForResult(RewardDetailActivity.this,this, UpdateReplyActivity
                            .class, b,100);
                }
                break;
        }
    }

    /**
     * 点赞
     */
    private void praise(int id, final int isPraise) {
        // The same request is sent to like and to unlike. The parameter id is bean's content id
        // and shadows the field of that name.
        GetRequest request = OkGo.get(Api.URL_MINE_PRAISE)
                .params("contentId", id);
        request.tag(this).execute(new JsonCallback<BaseBean<String>>(RewardDetailActivity.this) {
            @Override
            public void onSuccess(Response<BaseBean<String>> response) {
                //0:未点赞;1:已点赞
                if (isPraise == 0) {
                    image = getResources().getDrawable(R.drawable.ic_praise_red);
                    image.setBounds(0, 0, image.getMinimumWidth(), image.getMinimumHeight());
                    tvPraiseCount.setCompoundDrawables(null, null, image, null);
                    bean.setPraiseCount(bean.getPraiseCount() + 1);
                    tvPraiseCount.setText(bean.getPraiseCount() + "");
                    bean.setIsPraise(1);
                    ToastUtils.getInstance().showToast("点赞成功");
                } else {
                    image = getResources().getDrawable(R.drawable.ic_praise_gray);
                    image.setBounds(0, 0, image.getMinimumWidth(), image.getMinimumHeight());
                    tvPraiseCount.setCompoundDrawables(null, null, image, null);
                    bean.setPraiseCount(bean.getPraiseCount() - 1);
                    tvPraiseCount.setText(bean.getPraiseCount() + "");
                    bean.setIsPraise(0);
                    ToastUtils.getInstance().showToast("取消点赞成功");
                }
            }

            @Override
            public void onError(Response<BaseBean<String>> response) {
                super.onError(response);
                // On failure, the icon, count and isPraise are all left as they were.
                ToastUtils.getInstance().showToast("点赞失败");
            }
        });

    }

    //sharePopup
    private ShowSharePopup showSharePopup;

    @Override
    public void onDismiss(Object o) {

    }

    /**
     * Records which menu item was tapped: 1 share, 2 collect, 3 report, 4 delete, 5 reward prop, 6
     * trumpet. Only 3 to 6 are acted on in onItemClick.
     */
    private int alertViewType;

    @Override
    public void onItemClick(Object o, int position) {
        // The dialogs are built with a single entry, "确定", in their button array. Only position 0
        // leads to a request, and any other position does nothing.
        if (position == 0) {
            if (alertViewType == 3) {
                report();
            } else if (alertViewType == 4) {
                delete();
            } else if (alertViewType == 5) {
                dashang();
            } else if (alertViewType == 6) {
                xiaolaba();
            }
        }
    }

    /**
     * 有评论，更新数量
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventComment(EventBean bean) {
        // Counts only events whose name equals this class's simple name. The parameter bean is the
        // event and shadows the field.
        if (bean != null && bean.getName().equals(RewardDetailActivity.class.getSimpleName())) {
            // The shown count is parsed, falling back to 0 if the text is not a number, then
            // raised by one with no refetch. For example, "7" becomes "8".
            int count = StringUtils.toInt(tvCommentCount.getText().toString(), 0);
            tvCommentCount.setText((count + 1) + "");
        }
    }

    //确认提示框
    private AlertView alertView;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == RESULT_OK) {
            // Only a returned key_type of 2, the reward reply type sent when the page was opened,
            // marks the item as replied.
            int type = data.getIntExtra("key_type", 0);
            if (type == 2) {
                if (bean != null)
                    bean.setIsReply(1);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The popup is dismissed only while it is still showing; otherwise the reference is kept.
        if (showSharePopup != null && showSharePopup.isShowing()) {
            showSharePopup.dismiss();
            showSharePopup = null;
        }
        EventBus.getDefault().unregister(this);
        // Cancels every request started here with tag(this), so no callback touches the views
        // after destroy.
        OkGo.getInstance().cancelTag(this);
    }

    /**
     * 分享pop
     */
    public class ShowSharePopup extends BasePopupWindow {

        public ShowSharePopup(Activity context) {
            // The popup is 100 dp wide and wraps its content in height.
            super(context, ViewUtils.dp2px(context, 100), WindowManager.LayoutParams.WRAP_CONTENT);
        }

        @Override
        public View getAnimaView() {
            return null;
        }

        @Override
        public View getPopupView() {
            // Inflates the menu layout and builds it from bean, so it reflects bean's state each
            // time a popup is created. Each item sets alertViewType before acting. Share and
            // collect act at once; the other items open a confirmation dialog.
            View popupView = getPopupViewById(R.layout.popup_share);
            View viewDelete = popupView.findViewById(R.id.viewDelete);
            View viewReward = popupView.findViewById(R.id.viewReward);
            DrawableCenterTextView tvShare = popupView.findViewById(R.id.tvShare);
            tvShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertViewType = 1;
                    share();
                }
            });
            DrawableCenterTextView tvCollect = popupView.findViewById(R.id.tvCollect);
            tvCollect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertViewType = 2;
                    collect();
                }
            });
            DrawableCenterTextView tvComplaint = popupView.findViewById(R.id.tvComplaint);
            tvComplaint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertViewType = 3;
                    // This activity is passed as both the item-click and the dismiss listener.
                    // setCancelable(false) keeps the dialog open until one of its buttons is
                    // chosen.
                    alertView = new AlertView("确认举报吗？", null, "取消", new String[]{"确定"}, null,
                            RewardDetailActivity.this, AlertView.Style.Alert, RewardDetailActivity
                            .this);
                    alertView.setCancelable(false);
                    alertView.show();
                }
            });
            DrawableCenterTextView tvDelete = popupView.findViewById(R.id.tvDelete);
            // Builds the menu from bean's owner and prop flags; the more icon opens the popup only
            // once bean is loaded.
            if (bean.getIsOwner() == 1) {
                tvDelete.setVisibility(View.VISIBLE);
                viewDelete.setVisibility(View.VISIBLE);
                tvDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertViewType = 4;
                        alertView = new AlertView("确认删除吗？", null, "取消", new String[]{"确定"}, null,
                                RewardDetailActivity.this, AlertView.Style.Alert, RewardDetailActivity.this);
                        alertView.setCancelable(false);
                        alertView.show();
                    }
                });
            } else {
                tvDelete.setVisibility(View.GONE);
                viewDelete.setVisibility(View.GONE);
            }
            DrawableCenterTextView tvReward = popupView.findViewById(R.id.tvReward);
            // The reward prop item and its divider are shown only when hasDS is 1.
            if (bean.getHasDS() == 1) {
                tvReward.setVisibility(View.VISIBLE);
                viewReward.setVisibility(View.VISIBLE);
                tvReward.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertViewType = 5;
                        alertView = new AlertView("确认使用您的打赏道具？", null, "取消", new String[]{"确定"},
                                null, RewardDetailActivity.this, AlertView.Style.Alert, RewardDetailActivity
                                .this);
                        alertView.setCancelable(false);
                        alertView.show();
                    }
                });
            } else {
                tvReward.setVisibility(View.GONE);
                viewReward.setVisibility(View.GONE);
            }
            DrawableCenterTextView tvTrumpet = popupView.findViewById(R.id.tvTrumpet);
            // The trumpet item is shown only when hasXLB is 1. Unlike the delete and reward items,
            // it has no divider view to toggle.
            if (bean.getHasXLB() == 1) {
                tvTrumpet.setVisibility(View.VISIBLE);
                tvTrumpet.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertViewType = 6;
                        alertView = new AlertView("确认使用小喇叭吗？", null, "取消", new String[]{"确定"}, null,
                                RewardDetailActivity.this, AlertView.Style.Alert, RewardDetailActivity
                                .this);
                        alertView.setCancelable(false);
                        alertView.show();
                    }
                });
            } else {
                tvTrumpet.setVisibility(View.GONE);
            }
            return popupView;
        }

        @Override
        protected Animation getShowAnimation() {
            // The show animation comes from the base class's translate helper.
            return getTranslateAnimation(500, 0, 300);
        }

        @Override
        protected View getClickToDismissView() {
            return null;
        }
    }
}
