/*
 * Shows one post or wish loaded by the integer id in the launching intent: an image pager, the
 * author, the text, praise and collect counters, an optional gift progress block, a bottom action
 * button chosen by status, and the first page of comments. setUpData calls initData, whose success
 * callback stores the response in the shared field bean, fills every view from it and only then
 * chains getCommentList. The click handlers all read bean, so they do nothing until that first
 * load has succeeded; praise, collect and follow change bean and the views locally once the server
 * accepts the request. Supporting a wish opens PayPostPopup to pick an amount and a channel, and
 * pay() then requests an order and hands it to the Alipay or WeChat SDK; both payment paths end by
 * calling initData again.
 */
package com.dorvotro.application.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.dorvotro.application.R;
import com.dorvotro.application.callback.CustomExcepiton;
import com.dorvotro.application.callback.JsonCallback;
import com.dorvotro.application.constant.Api;
import com.dorvotro.application.core.BaseActivity;
import com.dorvotro.application.fragment.ProfileFragment;
import com.dorvotro.application.model.BaseBean;
import com.dorvotro.application.model.CommentBean;
import com.dorvotro.application.model.CommentListBean;
import com.dorvotro.application.model.EventBean;
import com.dorvotro.application.model.ImageResult;
import com.dorvotro.application.model.OrderSuccessBean;
import com.dorvotro.application.model.PaymentSignBean;
import com.dorvotro.application.model.ServiceInfoBean;
import com.dorvotro.application.utils.GsonUtils;
import com.dorvotro.application.utils.ISkipActivityUtil;
import com.dorvotro.application.utils.PrefUtils;
import com.dorvotro.application.utils.StringUtils;
import com.dorvotro.application.utils.ToastUtils;
import com.dorvotro.application.utils.ViewUtils;
import com.dorvotro.application.utils.imageloader.GlideImgManager;
import com.dorvotro.application.widgets.ListViewForScrollView;
import com.dorvotro.application.widgets.basepopup.BasePopupWindow;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 服务详情界面
 */
public class ServiceDetailActivity extends BaseActivity implements View.OnClickListener {
    //ui start
    private ViewPager viewpager;
    /**
     * These three views are bound in setUpView but get no click listener there; clicks go to the
     * count text views inside them.
     */
    private LinearLayout llPraise, llComment, llSend;//导航栏
    /**
     * tvCommentCount shows the collect count and its click toggles collecting, as set in initData,
     * onClick and collect().
     */
    private TextView tvPraiseCount, tvCommentCount, tvSend;//点赞，收藏数量
    private ImageView ivUserPhoto;
    private TextView tvUserName, tvSubscribe, tvTitle, tvContent, tvTags, tvCreateTime;//基本信息
    private TextView tvCollectCount, tvCommentMore, tvAllComment;//评论
    private ListViewForScrollView lvComment;
    private LinearLayout llCommentList;//评论列表
    private LinearLayout llGift;
    private ImageView ivGiftImage;
    private TextView tvGiftTitle, tvGiftName, tvGiftPrice, tvPercent, tvSendDetail;
    private ProgressBar firstBar;
    //ui end

    private CommentAdapter commentAdapter;
    /**
     * The same list instance is handed to CommentAdapter, and its getView reads this field
     * directly, so getCommentList refills it in place (clear plus addAll) rather than replacing
     * it.
     */
    private List<CommentListBean> commentList;

    /**
     * The pager adapter and the page listener created in initData read this list by reference, so
     * it is cleared and refilled in place, never reassigned.
     */
    private List<ImageResult> imageList;
    /**
     * Null until the first detail request succeeds and each later reload replaces it; every branch
     * of onClick checks it first, and praise, collect and follow write their new counts and flags
     * back into it.
     */
    private ServiceInfoBean bean;
    /**
     * Both come from the launching intent; an id of 0 (the default when the extra is absent) means
     * nothing is loaded.
     */
    private int type, id;

    /**
     * Chooses between follow() and unfollow() when tvSubscribe is clicked; it is set only when the
     * server reports a follow state of 0 or 1.
     */
    private boolean hasFollow;

    /**
     * Hold the last drawable shown beside the praise and collect counters; each change loads a
     * fresh drawable rather than reusing these.
     */
    private Drawable image = null, collectImage = null;
    /**
     * Created on the first click of the support button while status is 1, then reused; onResume
     * and the payment handler dismiss it after a payment finishes.
     */
    private PayPostPopup payPostPopup;
    /**
     * Payment channel sent to the server: 1 takes the Alipay branch in pay() and anything else the
     * WeChat branch. It only becomes 2 inside PayPostPopup, which is why onResume can dismiss the
     * popup whenever it sees 2.
     */
    int payType = 1;

    /**
     * Set together with parentId when a reply row in a comment is tapped; both stay 0 until then.
     */
    private int replyId = 0;//评论回复用户id,默认0
    private int parentId = 0;//父评论id,默认0

    //返回
    OrderSuccessBean orderSuccessBean;
    //支付金额
    Double payPrice;

    @Override
    protected void setUpContentView() {
        // Layout, title and the back-button mode are all passed to the base class in one call.
        setContentView(R.layout.activity_service_detail, R.string.title_detail, MODE_BACK);
    }

    /**
     * Binds every view, and creates the comment list and its adapter before any data arrives, so
     * getCommentList only has to refill the list and notify the adapter.
     */
    @Override
    protected void setUpView() {
        viewpager = findViewById(R.id.viewpager);
        imageList = new ArrayList<>();
        llPraise = findViewById(R.id.llPraise);
        llComment = findViewById(R.id.llComment);
        llSend = findViewById(R.id.llSend);

        tvPraiseCount = findViewById(R.id.tvPraiseCount);
        tvCommentCount = findViewById(R.id.tvCommentCount);
        tvSend = findViewById(R.id.tvSend);

        ivUserPhoto = findViewById(R.id.ivUserPhoto);
        tvUserName = findViewById(R.id.tvUserName);
        tvSubscribe = findViewById(R.id.tvSubscribe);
        tvTitle = findViewById(R.id.tvTitle);
        tvContent = findViewById(R.id.tvContent);
        tvTags = findViewById(R.id.tvTags);
        tvCreateTime = findViewById(R.id.tvCreateTime);

        tvCollectCount = findViewById(R.id.tvCollectCount);
        tvCommentMore = findViewById(R.id.tvCommentMore);
        tvAllComment = findViewById(R.id.tvAllComment);
        lvComment = findViewById(R.id.lvComment);
        llCommentList = findViewById(R.id.llCommentList);
        commentList = new ArrayList<>();
        commentAdapter = new CommentAdapter(this, commentList);
        // The adapter is attached while the list is still empty; the list view shows nothing until
        // the comment request fills it.
        lvComment.setAdapter(commentAdapter);

        llGift = findViewById(R.id.llGift);
        ivGiftImage = findViewById(R.id.ivGiftImage);
        tvGiftTitle = findViewById(R.id.tvGiftTitle);
        tvGiftName = findViewById(R.id.tvGiftName);
        tvGiftPrice = findViewById(R.id.tvGiftPrice);
        tvPercent = findViewById(R.id.tvPercent);
        tvSendDetail = findViewById(R.id.tvSendDetail);
        firstBar = findViewById(R.id.firstBar);

        // Only these seven views route clicks to onClick below, and each has a case in its switch.
        tvPraiseCount.setOnClickListener(this);
        tvCommentCount.setOnClickListener(this);
        tvCommentMore.setOnClickListener(this);
        tvAllComment.setOnClickListener(this);
        tvSend.setOnClickListener(this);
        ivUserPhoto.setOnClickListener(this);
        tvSubscribe.setOnClickListener(this);
    }

    @Override
    protected void setUpData(Bundle savedInstanceState) {
        // The type extra defaults to 0 when absent.
        type = getIntent().getIntExtra("key_type", 0);
        id = getIntent().getIntExtra("key_id", 0);
        // With no id, or a zero or negative one, no request is made, bean stays null and every
        // click is ignored.
        if (id > 0) {
            initData(id);
        }
    }

    @Override
    protected void onResume() {
        // WeChat reports its result outside this activity, so a shared preference flag named
        // WeChatPayResult is read on each return to the screen instead of a callback.
        super.onResume();
        //支付返回
        if (payType == 2 && PrefUtils.getBoolean(ServiceDetailActivity.this, "WeChatPayResult", false)) {
            // Close the amount picker, reset the flag so the next resume does not reload again,
            // then fetch fresh data showing the new amount raised.
            payPostPopup.dismiss();
            //清除微信支付结果值
            PrefUtils.putBoolean(ServiceDetailActivity.this, "WeChatPayResult", false);
            initData(id);
        }
    }

    /**
     * Fetches the detail for a content id and fills the screen. It runs on start, after a payment,
     * and after the status-2 screen returns RESULT_OK, so each step overwrites earlier state
     * rather than assuming an empty screen.
     */
    private void initData(int id) {
        OkGo.<BaseBean<ServiceInfoBean>>get(Api.URL_SQUARE_DETAIL).params("contentId", id).tag(this)
                .execute(new JsonCallback<BaseBean<ServiceInfoBean>>(this) {
                    @Override
                    public void onSuccess(Response<BaseBean<ServiceInfoBean>> response) {
                        // A null resultData stops here, leaving the previous content on screen and
                        // skipping the comment request.
                        bean = response.body().resultData;
                        if (bean != null) {
                            // The pager is sized from the first image only when images exist:
                            // width is the screen width and height is scale times that width, so a
                            // 1080-pixel screen with scale 0.75 gives an 810-pixel-high pager.
                            // With no images the old size and list are left as they were.
                            if (bean.getServiceImage() != null && bean.getServiceImage().size() > 0) {
                                imageList.clear();
                                imageList.addAll(bean.getServiceImage());
                                ViewGroup.LayoutParams params = viewpager.getLayoutParams();
                                params.width = ViewUtils.getScreenWidth(ServiceDetailActivity.this);
                                int height = (int) (imageList.get(0).getScale() * params.width);
                                params.height = height;
                                viewpager.setLayoutParams(params);
                            }
                            // A fresh adapter is set on every load so the pager rebuilds its pages
                            // from the refilled imageList.
                            viewpager.setAdapter(new PagerAdapter() {
                                @Override
                                public int getCount() {
                                    return imageList.size();
                                }

                                @Override
                                public Object instantiateItem(ViewGroup container, int position) {
                                    // Each page gets a new ImageView that is added to the
                                    // container here and removed again in destroyItem;
                                    // isViewFromObject relies on the returned object being that
                                    // same view.
                                    ImageView imageView = new ImageView(ServiceDetailActivity.this);
                                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    imageView.setAdjustViewBounds(true);
                                    float screenWidth = ViewUtils.getScreenWidth(ServiceDetailActivity.this);
                                    // The load size matches the view: screen width by this image's
                                    // scale times that width.
                                    int height = (int) (imageList.get(position).getScale() * screenWidth);
                                    GlideImgManager.loadImage(ServiceDetailActivity.this, imageList.get(position).getImageUrl(), imageView, ViewUtils.getScreenWidth(ServiceDetailActivity.this), height);
                                    container.addView(imageView);
                                    return imageView;
                                }

                                @Override
                                public void destroyItem(ViewGroup container, int position, Object object) {
                                    container.removeView((View) object);
                                }

                                @Override
                                public boolean isViewFromObject(View view, Object object) {
                                    return view == object;
                                }
                            });
                            // position is the page at the left edge of the current scroll; for
                            // every page except the last the pager height is set from that page's
                            // scale, so the pager resizes as pages are passed. With three images,
                            // scrolling from page 0 toward page 1 keeps using image 0's ratio
                            // until page 1 reaches the left edge.
                            viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                @Override
                                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                                    if (position != imageList.size() - 1) {
                                        int height = (int) (imageList.get(position).getScale() * ViewUtils.getScreenWidth(ServiceDetailActivity.this));
                                        ViewGroup.LayoutParams params = viewpager.getLayoutParams();
                                        params.height = height;
                                        viewpager.setLayoutParams(params);
                                    }
                                }

                                @Override
                                public void onPageSelected(int position) {

                                }

                                @Override
                                public void onPageScrollStateChanged(int state) {

                                }
                            });
                            // The avatar is requested at 40 dp square, converted to pixels for the
                            // current screen density.
                            GlideImgManager.loadCircleImage(ServiceDetailActivity.this, bean.getUserImage(), ivUserPhoto, ViewUtils.dp2px(ServiceDetailActivity.this, 40), ViewUtils.dp2px(ServiceDetailActivity.this, 40));
                            tvUserName.setText(StringUtils.getText(bean.getUserName()));
                            // The server's follow state maps 0 to not followed and 1 to followed;
                            // any other value hides the button, and onClick also refuses states of
                            // 2 or more.
                            if (bean.getIsFollowed() == 0) {
                                hasFollow = false;
                                tvSubscribe.setText("关注");
                            } else if (bean.getIsFollowed() == 1) {
                                hasFollow = true;
                                tvSubscribe.setText("已关注");
                            } else //其他状态不显示关注按钮
                            {
                                tvSubscribe.setVisibility(View.GONE);
                            }
                            tvTitle.setText(StringUtils.getText(bean.getTitle()));
                            tvContent.setText(StringUtils.getText(bean.getContent()));
                            tvTags.setText(StringUtils.getText(bean.getUserAndTag()));
                            tvCreateTime.setText(StringUtils.getText(bean.getCreateTime()));
                            // The collect count is written both to this text and to tvCommentCount
                            // below; collect() later keeps the two in step.
                            tvCollectCount.setText(bean.getCollectCount() + "次收藏");
                            tvPraiseCount.setText("" + bean.getPraiseCount());
                            // Only a praise flag of exactly 1 shows the selected icon; any other
                            // value shows the unselected one.
                            if (bean.getIsPraise() == 1) {
                                image = getResources().getDrawable(R.drawable.ic_praise_selected);
                                // setCompoundDrawables draws a drawable at the bounds already set
                                // on it, so bounds are set to the intrinsic minimum size before it
                                // is attached.
                                image.setBounds(0, 0, image.getMinimumWidth(), image.getMinimumHeight());
                            } else {
                                image = getResources().getDrawable(R.drawable.ic_praise_unselected);
                                image.setBounds(0, 0, image.getMinimumWidth(), image.getMinimumHeight());
                            }
                            tvPraiseCount.setCompoundDrawables(image, null, null, null);

                            tvCommentCount.setText("" + bean.getCollectCount());
                            // Any collect flag above 0 counts as collected, unlike the praise
                            // check above, which needs exactly 1.
                            if (bean.getIsCollect() > 0) {
                                collectImage = getResources().getDrawable(R.drawable.ic_collect_selected);
                                collectImage.setBounds(0, 0, collectImage.getMinimumWidth(), collectImage.getMinimumHeight());
                            } else {
                                collectImage = getResources().getDrawable(R.drawable.ic_collect_unselected);
                                collectImage.setBounds(0, 0, collectImage.getMinimumWidth(), collectImage.getMinimumHeight());
                            }
                            tvCommentCount.setCompoundDrawables(collectImage, null, null, null);
                            //显示礼物数据
                            if (bean.getType() == 4 && bean.getGoodsId() > 0) {
                                // The gift block is shown only for type 4 with a positive goods
                                // id; in every other case it is hidden in the else branch.
                                llGift.setVisibility(View.VISIBLE);
                                tvGiftTitle.setText("心愿礼品");
                                tvGiftName.setText(StringUtils.getText(bean.getGoodsName()));
                                tvGiftPrice.setText("￥" + (bean.getPrice()));
                                // The amount raised is price times percent divided by 100, rounded
                                // half up to two decimals; price 199.0 with percent 37.5 gives
                                // 74.625, which becomes 74.63 and displays as 74.63/199.0. A zero
                                // or negative product leaves it at 0.0.
                                double tempPercent = 0;
                                if (bean.getPrice() * bean.getPercent() > 0) {
                                    tempPercent = bean.getPrice() * bean.getPercent() / 100;
                                    BigDecimal bigDecimal = new BigDecimal(tempPercent);//保留2位小数
                                    tempPercent = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                                }
                                tvPercent.setText(tempPercent + "/" + bean.getPrice());
                                int value = 0;
                                // Progress is the percent rounded up, so 37.5 shows as 38 and any
                                // positive percent shows at least 1; zero or negative shows 0.
                                if (bean.getPercent() > 0) {
                                    value = (int) Math.ceil(bean.getPercent());
                                }
                                firstBar.setProgress(value);
                                GlideImgManager.loadImage(ServiceDetailActivity.this, bean.getGoodsImage(), ivGiftImage, ViewUtils.dp2px(ServiceDetailActivity.this, 40), ViewUtils.dp2px(ServiceDetailActivity.this, 40));

                                // Each log line gets its own CRLF, including the last one; with no
                                // logs the detail text is hidden.
                                if (bean.getLogs() != null && bean.getLogs().size() > 0) {
                                    String strlog = "";
                                    for (String log : bean.getLogs()) {
                                        strlog += log + "\r\n";
                                    }
                                    tvSendDetail.setVisibility(View.VISIBLE);
                                    tvSendDetail.setText(strlog);
                                } else {
                                    tvSendDetail.setVisibility(View.GONE);
                                }
                            } else {
                                llGift.setVisibility(View.GONE);
                            }
                            //按状态显示底部按钮，状态0不显示
                            if (bean.getStatus() == 0) {
                                // Status 0 hides the bottom bar; statuses 1 to 4 each get a label,
                                // and any other value shows the bar with whatever text it already
                                // had.
                                llSend.setVisibility(View.GONE);
                            } else {
                                llSend.setVisibility(View.VISIBLE);
                                if (bean.getStatus() == 1) {
                                    tvSend.setText("支持ta");
                                } else if (bean.getStatus() == 2) {
                                    tvSend.setText("完成心愿");
                                } else if (bean.getStatus() == 3) {
                                    tvSend.setText("已完成");
                                } else if (bean.getStatus() == 4) {
                                    tvSend.setText("申请完成心愿");
                                }
                            }
                            // Comments are requested only after the detail has loaded, so they
                            // always belong to the id just shown.
                            getCommentList();
                        }
                    }

                    @Override
                    public void onError(Response<BaseBean<ServiceInfoBean>> response) {
                        super.onError(response);
                        // Only a CustomExcepiton carries a message meant for the user; other
                        // failures are left to the base callback.
                        if (response.getException() instanceof CustomExcepiton) {
                            ToastUtils.getInstance().showToast(((CustomExcepiton) response.getException()).getMsg());
                        }
                    }
                });
    }

    /**
     * Loads only the first page of comments (type 1, pageIndex 1) for the current id;
     * SquareCommentActivity is where the full list is reached.
     */
    private void getCommentList() {
        OkGo.<BaseBean<CommentBean>>get(Api.URL_SQUARE_COMMENT)
                .tag(this)
                .params("contentId", id + "")
                .params("type", 1)
                .params("pageIndex", 1)
                .execute(new JsonCallback<BaseBean<CommentBean>>(this) {
                    @Override
                    public void onSuccess(Response<BaseBean<CommentBean>> response) {
                        CommentBean responseBean = response.body().resultData;
                        if (responseBean != null) {
                            // The total comes from allNum, not from the size of the returned page.
                            tvCommentMore.setText("共" + responseBean.getAllNum() + "条评论");
                            // The list is replaced only when the page has rows; an empty page
                            // updates the count text but leaves any earlier rows in place.
                            if (responseBean.getCommentList() != null && responseBean.getCommentList().size() > 0) {
                                tvAllComment.setText("查看全部" + responseBean.getAllNum() + "条评论");
                                commentList.clear();
                                commentList.addAll(responseBean.getCommentList());
                                commentAdapter.notifyDataSetChanged();
                            }
                        }
                    }

                    @Override
                    public void onError(Response<BaseBean<CommentBean>> response) {
                        super.onError(response);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Every branch needs a loaded bean; a click before the first detail request succeeds, or
        // after a request that returned no data on first load, does nothing.
        switch (v.getId()) {
            case R.id.ivUserPhoto:
                if (bean != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("key_id", bean.getUserId());
                    ISkipActivityUtil.startIntent(ServiceDetailActivity.this, UserIndexActivity.class, bundle);
                }
                break;
            // Status 1 opens the amount popup, status 2 opens UserFansActivity for a result with
            // request code 100 (matched in onActivityResult), status 4 sends the completion
            // request, and status 3 does nothing.
            case R.id.tvSend:
                if (bean != null) {
                    if (bean.getStatus() == 1) {
                        if (payPostPopup == null) {
                            payPostPopup = new PayPostPopup(this);
                        }
                        // The check stops a second click from showing the same popup on top of
                        // itself.
                        if (!payPostPopup.isShowing()) {
                            payPostPopup.showPopupWindow();
                        }
                    } else if (bean.getStatus() == 2) //完成心愿
                    {
                        Bundle bundle = new Bundle();
                        bundle.putInt("key_type", 3);
                        bundle.putInt("key_id", bean.getServiceId());
                        ISkipActivityUtil.startIntentForResult(ServiceDetailActivity.this, ServiceDetailActivity.this, UserFansActivity.class, bundle, 100);
                    } else if (bean.getStatus() == 4) //申请完成心愿
                    {
                        apply(bean.getServiceId());
                    }
                }
                break;
            case R.id.tvPraiseCount:
                if (bean != null) {
                    // The current praise flag is passed in and captured by the callback, which
                    // uses it to decide which way to flip once the server answers.
                    praise(bean.getServiceId(), bean.getIsPraise());
                }
                break;
            case R.id.tvCommentCount://收藏
                if (bean != null) {
                    // Same pattern as praise: the collect flag at click time decides whether
                    // success adds or removes.
                    collect(bean.getServiceId(), bean.getIsCollect());
                }
                break;
            case R.id.tvSubscribe:
                if (bean != null && bean.getIsFollowed() < 2)//只有关注状态0或1可切换
                {
                    if (!hasFollow) {
                        follow(bean.getUserId());
                    } else {
                        unfollow(bean.getUserId());
                    }
                }
                break;
            //查看评论回复界面
            case R.id.tvCommentMore:
            // Both the comment count line and the view-all line open the same comment screen for
            // this service id.
            case R.id.tvAllComment:
                if (bean != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("key_id", bean.getServiceId());
                    ISkipActivityUtil.startIntent(ServiceDetailActivity.this, SquareCommentActivity.class, bundle);
                }
                break;
        }
    }

    /**
     * Created by a field initializer, so the no-argument Handler binds to the thread that
     * constructs the activity, the main thread; AliPay() posts its background result here so views
     * can be touched safely.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    // Only message code 1 is handled, and it is the only code AliPay() sends; obj
                    // is the raw result string from PayTask.
                    String resultInfo = (String) msg.obj;
                    // The result is matched by substring: one containing {9000} shows the success
                    // toast, closes the popup and reloads; one containing {8000} shows the pending
                    // toast; anything else shows the failure toast.
                    if (resultInfo.contains("{9000}")) {
                        ToastUtils.getInstance().showToast("支付成功");
                        payPostPopup.dismiss();
                        //初始化数据
                        initData(id);
                    } else {
                        if (resultInfo.contains("{8000}")) {
                            ToastUtils.getInstance().showToast("支付结果确认中");
                        } else {
                            ToastUtils.getInstance().showToast("支付失败");
                        }
                    }
                }
            }
        }
    };

    /**
     * Bottom sheet for supporting a wish: it reads the activity's bean when building its view and
     * writes the chosen amount and channel into payPrice and payType, which pay() then sends.
     */
    public class PayPostPopup extends BasePopupWindow {
        public PayPostPopup(Activity context) {
            super(context);
        }

        @Override
        public View getAnimaView() {
            // No separate animation view is supplied; the show animation comes from
            // getShowAnimation below.
            return null;
        }

        @Override
        public View getPopupView() {
            // Reads bean without a null check; it is only created from the status-1 click branch,
            // which has already checked bean.
            View view = getPopupViewById(R.layout.popup_pay_new);
            final TextView tvCurrentPrice = view.findViewById(R.id.tvCurrentPrice);
            final SeekBar seekBar = view.findViewById(R.id.seekBar);
            // The slider counts whole units: a price of 1 or less gets a maximum of 1, otherwise
            // the integer part, so 49.8 gives a maximum of 49.
            if (BigDecimal.valueOf(bean.getPrice()).compareTo(BigDecimal.valueOf(1)) <= 0) {
                seekBar.setMax(1);
            } else {
                seekBar.setMax(bean.getPrice().intValue());
            }
            // Until the slider moves, the full price is the amount that will be paid.
            payPrice = bean.getPrice();
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // The progress is an int, so this only turns it into a double; progress 23
                    // becomes 23.0, and fractional amounts can only come from the initial price.
                    payPrice = progress * 100 / 100.0;
                    tvCurrentPrice.setText(payPrice.toString());
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            ((TextView) view.findViewById(R.id.tvMin)).setText("0");
            TextView tvMax = view.findViewById(R.id.tvMax);
            // For a price of 1 or less the starting amount is 0.01 and the maximum label is 1;
            // moving the slider then gives 0.0 or 1.0, and 0.0 is refused by pay().
            if (BigDecimal.valueOf(bean.getPrice()).compareTo(BigDecimal.valueOf(1)) <= 0) {
                payPrice = BigDecimal.valueOf(0.01).doubleValue();
                tvMax.setText("1");
            } else {
                tvMax.setText(bean.getPrice().intValue() + "");
            }
            // WeChat is the channel selected whenever this view is built; the two listeners below
            // keep the buttons exclusive by unchecking the other one and setting payType to 1 for
            // Alipay or 2 for WeChat.
            payType = 2;
            final RadioButton radWeChat = view.findViewById(R.id.radWeChat);
            final RadioButton radAlipay = view.findViewById(R.id.radAlipay);
            radWeChat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    radWeChat.setChecked(isChecked);
                    if (isChecked) {
                        radAlipay.setChecked(false);
                        payType = 2;
                    }
                }
            });
            radAlipay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    radAlipay.setChecked(isChecked);
                    if (isChecked) {
                        radWeChat.setChecked(false);
                        payType = 1;
                    }
                }
            });
            Button btnPay = view.findViewById(R.id.btnPay);
            btnPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads payPrice and payType as they stand at the moment of the click.
                    pay();
                }
            });
            ImageView ivClose = view.findViewById(R.id.ivClose);
            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            return view;
        }

        @Override
        protected Animation getShowAnimation() {
            // The show animation is built by the base class helper from these three values.
            return getTranslateAnimation(500, 0, 300);
        }

        @Override
        protected View getClickToDismissView() {
            // Returning null gives no view whose click dismisses the popup; the close icon is the
            // way out.
            return null;
        }
    }

    /**
     * 心愿支持购买
     */
    private void pay() {
        //支付金额须大于0
        if (payPrice != null && BigDecimal.valueOf(payPrice).compareTo(BigDecimal.ZERO) > 0) {
            // Requests an order for the chosen amount and channel. The response branches on
            // payType as it is when the response arrives: Alipay gets the signed order string
            // directly, while WeChat gets a JSON string that is parsed into PaymentSignBean and
            // accepted only when its code is 200.
            OkGo.<BaseBean<OrderSuccessBean>>get(Api.URL_GOODS_PAY).tag(this)
                    .params("type", payType)
                    .params("money", payPrice)
                    .params("serviceid", bean.getServiceId())
                    .execute(new JsonCallback<BaseBean<OrderSuccessBean>>(this) {
                        @Override
                        public void onSuccess(Response<BaseBean<OrderSuccessBean>> response) {
                            // A null resultData would fail on the next line; the base callback's
                            // handling of such a body is not shown here.
                            orderSuccessBean = response.body().resultData;
                            if (payType == 1) {
                                if (StringUtils.isNullOrEmpty(orderSuccessBean.getAlipayInfo())) {
                                    ToastUtils.getInstance().showToast("签名错误");
                                } else {
                                    AliPay(orderSuccessBean.getAlipayInfo());
                                }
                            } else {
                                //微信返回的是json要转bean
                                if (!StringUtils.isNullOrEmpty(orderSuccessBean.getWechatPayInfo())) {
                                    // The JSON text inside the order response is parsed with Gson
                                    // into the sign bean.
                                    PaymentSignBean weChatSignBean = GsonUtils.fromJson(orderSuccessBean.getWechatPayInfo(), PaymentSignBean.class);
                                    if (weChatSignBean.getCode() == 200) {
                                        WxPay(weChatSignBean);
                                    } else {
                                        ToastUtils.getInstance().showToast(weChatSignBean.getMsg());
                                    }
                                } else {
                                    ToastUtils.getInstance().showToast("签名错误");
                                }
                            }
                        }

                        @Override
                        public void onError(Response<BaseBean<OrderSuccessBean>> response) {
                            super.onError(response);
                            if (response.getException() instanceof CustomExcepiton) {
                                ToastUtils.getInstance().showToast(((CustomExcepiton) response.getException()).getMsg());
                            }
                        }
                    });
        } else {
            // Reached when payPrice is null or not above zero, for example after dragging the
            // slider to 0.
            ToastUtils.getInstance().showToast("请选择支付金额");
        }
    }

    /**
     * Builds a PayReq from the server's signed fields and sends it to the WeChat app. The result
     * does not come back here; onResume picks it up through the WeChatPayResult preference flag.
     */
    private void WxPay(PaymentSignBean weChatSignBean) {
        if (weChatSignBean != null) {
            boolean isDebug = true;
            IWXAPI msgApi = WXAPIFactory.createWXAPI(ServiceDetailActivity.this, "YOUR_WECHAT_APP_ID", isDebug);
            // The app id used for registration comes from the server's sign bean.
            msgApi.registerApp(weChatSignBean.getAppId());
            // 检查是否支持支付SDK
            if (msgApi != null) {
                // An absent WeChat app or a support level of 0 stops with a toast before any
                // request is built.
                if (!msgApi.isWXAppInstalled()) {
                    ToastUtils.getInstance().showToast("没有安装微信");
                    return;
                } else if (msgApi.getWXAppSupportAPI() == 0) {
                    ToastUtils.getInstance().showToast("当前版本不支持支付功能");
                    return;
                }
                PayReq request = new PayReq();
                request.appId = weChatSignBean.getAppId();
                // Prepay id and timestamp are turned into strings by appending an empty string.
                request.prepayId = weChatSignBean.getPrepayId() + "";
                request.nonceStr = weChatSignBean.getNonceStr();
                request.timeStamp = weChatSignBean.getTimeStamp() + "";
                request.partnerId = weChatSignBean.getPartnerId();
                request.sign = weChatSignBean.getSign();
                request.packageValue = weChatSignBean.getPackageValue();
                msgApi.sendReq(request);
            }
        }
    }

    /**
     * PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread and the result
     * string goes back to the main thread through handler as message 1.
     */
    private void AliPay(final String orderInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(ServiceDetailActivity.this);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(orderInfo, true);
                // what = 1 is the only case handleMessage reacts to.
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Sends the status-4 completion request for the service and only shows a toast; the screen is
     * not reloaded afterwards.
     */
    private void apply(int serviceId) {
        //防止重复点击，在网络请求返回后设置为可点击
        tvSend.setClickable(false);
        // Both callbacks make tvSend clickable again, so the button is not left disabled after a
        // failure.
        OkGo.<BaseBean<String>>get(Api.URL_GOODS_APPLY).params("serviceId", serviceId).tag(this)
                .execute(new JsonCallback<BaseBean<String>>(this) {
                    @Override
                    public void onSuccess(Response<BaseBean<String>> response) {
                        tvSend.setClickable(true);
                        ToastUtils.getInstance().showToast("申请成功");
                    }

                    @Override
                    public void onError(Response<BaseBean<String>> response) {
                        super.onError(response);
                        tvSend.setClickable(true);
                        if (response.getException() instanceof CustomExcepiton) {
                            ToastUtils.getInstance().showToast(((CustomExcepiton) response.getException()).getMsg());
                        }
                    }
                });
    }

    /**
     * Toggles collecting through a POST. The server call is the same either way, so the result is
     * inferred from the isCollect value captured at click time: 0 becomes collected with the count
     * plus one, anything else becomes uncollected with the count minus one.
     */
    private void collect(final int contentId, final int isCollect) {
        //防止重复点击，在网络请求返回后设置为可点击
        tvCommentCount.setClickable(false);
        // tvCommentCount stays unclickable until this request returns, so a second toggle cannot
        // start before bean holds the new flag.
        OkGo.<BaseBean<String>>post(Api.URL_MINE_FAVORITE).params("contentId", contentId).tag(this)
                .execute(new JsonCallback<BaseBean<String>>(this) {
                    @Override
                    public void onSuccess(Response<BaseBean<String>> response) {
                        tvCommentCount.setClickable(true);
                        if (isCollect == 0) {
                            collectImage = getResources().getDrawable(R.drawable.ic_collect_selected);
                            collectImage.setBounds(0, 0, collectImage.getMinimumWidth(), collectImage.getMinimumHeight());
                            tvCommentCount.setCompoundDrawables(collectImage, null, null, null);

                            // Both the bottom counter and the collect count line are updated from
                            // the same new value in bean.
                            bean.setCollectCount(bean.getCollectCount() + 1);
                            tvCollectCount.setText(bean.getCollectCount() + "次收藏");
                            tvCommentCount.setText("" + bean.getCollectCount());

                            bean.setIsCollect(1);
                            ToastUtils.getInstance().showToast("收藏成功");
                        } else {
                            collectImage = getResources().getDrawable(R.drawable.ic_collect_unselected);
                            collectImage.setBounds(0, 0, collectImage.getMinimumWidth(), collectImage.getMinimumHeight());
                            tvCommentCount.setCompoundDrawables(collectImage, null, null, null);

                            bean.setCollectCount(bean.getCollectCount() - 1);
                            tvCollectCount.setText(bean.getCollectCount() + "次收藏");
                            tvCommentCount.setText("" + bean.getCollectCount());

                            bean.setIsCollect(0);
                            ToastUtils.getInstance().showToast("取消收藏成功");
                        }
                    }

                    @Override
                    public void onError(Response<BaseBean<String>> response) {
                        super.onError(response);
                        tvCommentCount.setClickable(true);
                        ToastUtils.getInstance().showToast("收藏失败");
                    }
                });
    }

    /**
     * Same toggle pattern as collect, for praise: the captured flag decides between plus one with
     * the selected icon and minus one with the unselected icon, and bean is updated so the next
     * click goes the other way.
     */
    private void praise(final int id, final int isPraise) {
        //防止重复点击，在网络请求返回后设置为可点击
        tvPraiseCount.setClickable(false);
        // The parameter id shadows the activity's id field; here it is the service id passed from
        // onClick.
        OkGo.<BaseBean<String>>get(Api.URL_MINE_PRAISE).params("contentId", id).tag(this)
                .execute(new JsonCallback<BaseBean<String>>(this) {
                    @Override
                    public void onSuccess(Response<BaseBean<String>> response) {
                        tvPraiseCount.setClickable(true);
                        if (isPraise == 0) {
                            image = getResources().getDrawable(R.drawable.ic_praise_selected);
                            image.setBounds(0, 0, image.getMinimumWidth(), image.getMinimumHeight());
                            tvPraiseCount.setCompoundDrawables(image, null, null, null);

                            bean.setPraiseCount(bean.getPraiseCount() + 1);
                            tvPraiseCount.setText("" + bean.getPraiseCount());

                            bean.setIsPraise(1);
                            ToastUtils.getInstance().showToast("点赞成功");
                        } else {
                            image = getResources().getDrawable(R.drawable.ic_praise_unselected);
                            image.setBounds(0, 0, image.getMinimumWidth(), image.getMinimumHeight());
                            tvPraiseCount.setCompoundDrawables(image, null, null, null);

                            bean.setPraiseCount(bean.getPraiseCount() - 1);
                            tvPraiseCount.setText("" + bean.getPraiseCount());

                            bean.setIsPraise(0);
                            ToastUtils.getInstance().showToast("取消点赞成功");
                        }
                    }

                    @Override
                    public void onError(Response<BaseBean<String>> response) {
                        super.onError(response);
                        tvPraiseCount.setClickable(true);
                        ToastUtils.getInstance().showToast("点赞失败");
                    }
                });
    }

    /**
     * Marks the author as followed on success and posts an EventBean carrying ProfileFragment's
     * simple class name so subscribers listening for that name can refresh.
     */
    private void follow(int userId) {
        //防止重复点击，在网络请求返回后设置为可点击
        tvSubscribe.setClickable(false);
        // The button stays unclickable until either callback re-enables it.
        OkGo.<BaseBean<String>>get(Api.URL_MINE_FOLLOW).tag(this)
                .params("userId", userId)
                .execute(new JsonCallback<BaseBean<String>>(this) {
                    @Override
                    public void onSuccess(Response<BaseBean<String>> response) {
                        hasFollow = true;
                        tvSubscribe.setText("已关注");
                        tvSubscribe.setClickable(true);
                        EventBus.getDefault().post(new EventBean(ProfileFragment.class.getSimpleName()));
                        ToastUtils.getInstance().showToast("关注成功");
                    }

                    @Override
                    public void onError(Response<BaseBean<String>> response) {
                        super.onError(response);
                        tvSubscribe.setClickable(true);
                        ToastUtils.getInstance().showToast("关注失败");
                    }
                });
    }

    /**
     * Mirrors follow() for removing the follow, posting the same EventBean on success; this path
     * does not disable the button while the request runs.
     */
    private void unfollow(int userId) {
        OkGo.<BaseBean<String>>get(Api.URL_MINE_UNFOLLOW).tag(this)
                .params("userId", userId)
                .execute(new JsonCallback<BaseBean<String>>(this) {
                    @Override
                    public void onSuccess(Response<BaseBean<String>> response) {
                        hasFollow = false;
                        tvSubscribe.setText("+关注");
                        EventBus.getDefault().post(new EventBean(ProfileFragment.class.getSimpleName()));
                        ToastUtils.getInstance().showToast("取消关注成功");
                    }

                    @Override
                    public void onError(Response<BaseBean<String>> response) {
                        super.onError(response);
                        ToastUtils.getInstance().showToast("取消关注失败");
                    }
                });
    }

    /**
     * Read-only list adapter for the replies under one comment, backed by the list object handed
     * in and reusing row views through SubCommentViewHolder.
     */
    class SubCommentAdapter extends BaseAdapter {
        private Context mContext;
        private List<CommentListBean> mList;

        public SubCommentAdapter(Context contex, List<CommentListBean> list) {
            mContext = contex;
            mList = list;
        }

        @Override
        public int getCount() {
            // A null list is treated as empty, while getItem has no such guard.
            return mList != null ? mList.size() : 0;
        }

        @Override
        public CommentListBean getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            SubCommentViewHolder holder;
            // 1.初始化视图
            if (convertView == null) {
                holder = new SubCommentViewHolder();
                // Inflated without a parent, so the row's own layout parameters are not applied
                // from the list.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.recycleview_item_commentsub, null);
                //寻找控件
                holder.tvUserName = convertView.findViewById(R.id.tvUserName);
                holder.tvContent = convertView.findViewById(R.id.tvContent);
                holder.tvCreateTime = convertView.findViewById(R.id.tvCreateTime);
                // 3.绑定tag
                convertView.setTag(holder);
            } else {
                holder = (SubCommentViewHolder) convertView.getTag();
            }
            //4.赋值
            final CommentListBean bean = mList.get(position);
            if (bean != null) {
                holder.tvUserName.setText(StringUtils.getText(bean.getUserName()));
                holder.tvContent.setText(StringUtils.getText(bean.getContent()));
                holder.tvCreateTime.setText(StringUtils.getText(bean.getCreateTime()));
            }
            return convertView;
        }
    }

    /**
     * Caches the three text views of a reply row in the row's tag so recycled rows skip
     * findViewById.
     */
    private static class SubCommentViewHolder {
        TextView tvUserName, tvContent, tvCreateTime;
    }

    /**
     * Caches the views of a top-level comment row, including the nested list used for its replies.
     */
    private static class CommentViewHolder {
        private ImageView ivUserPhoto;
        private TextView tvUserName, tvCreateTime, tvContent;
        private ListViewForScrollView lvSubComment;
    }

    /**
     * Adapter for the top-level comments on this screen, each with its own nested reply list.
     */
    private class CommentAdapter extends BaseAdapter {
        Context mContext;
        List<CommentListBean> mList;
        /**
         * Ten dp converted to pixels once when the adapter is created and applied to every row.
         */
        int padding = ViewUtils.dp2px(ServiceDetailActivity.this, 10);

        public CommentAdapter(Context context, List<CommentListBean> list) {
            mContext = context;
            mList = list;
        }

        @Override
        public int getCount() {
            return mList != null ? mList.size() : 0;
        }

        @Override
        public CommentListBean getItem(int position) {
            return mList != null ? mList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            CommentViewHolder holder;
            // 1.初始化视图
            if (convertView == null) {
                holder = new CommentViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.recycleview_item_comment, null);
                //寻找控件
                holder.ivUserPhoto = convertView.findViewById(R.id.ivUserPhoto);
                holder.tvUserName = convertView.findViewById(R.id.tvUserName);
                holder.tvCreateTime = convertView.findViewById(R.id.tvCreateTime);
                holder.tvContent = convertView.findViewById(R.id.tvContent);
                holder.lvSubComment = convertView.findViewById(R.id.lvSubComment);
                // 3.绑定tag
                convertView.setTag(holder);
            } else {
                holder = (CommentViewHolder) convertView.getTag();
            }
            //4.赋值
            final CommentListBean bean = commentList.get(position);
            if (bean != null) {
                // The avatar is loaded only when a URL is present.
                if (!StringUtils.isNullOrEmpty(bean.getUserImage())) {
                    GlideImgManager.loadCircleImage(ServiceDetailActivity.this, bean.getUserImage(), holder.ivUserPhoto);
                }
                holder.ivUserPhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("key_id", bean.getUserId());
                        ISkipActivityUtil.startIntent(ServiceDetailActivity.this, UserIndexActivity.class, bundle);
                    }
                });
                holder.tvUserName.setText(StringUtils.getText(bean.getUserName()));
                holder.tvContent.setText(StringUtils.getText(bean.getContent()));
                holder.tvCreateTime.setText(StringUtils.getText(bean.getCreateTime()));
                if (bean.getSubCommentList() != null && bean.getSubCommentList().size() > 0) {
                    // A fresh reply adapter is built on every bind, since a recycled row may now
                    // show a different comment.
                    final SubCommentAdapter subAdapter = new SubCommentAdapter(ServiceDetailActivity.this, bean.getSubCommentList());
                    holder.lvSubComment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Tapping a reply stores its parent comment id and the reply author's
                            // user id in the activity fields.
                            parentId = bean.getCommentId();
                            replyId = subAdapter.getItem(position).getUserId();
                        }
                    });
                    holder.lvSubComment.setAdapter(subAdapter);
                    holder.lvSubComment.setVisibility(View.VISIBLE);
                } else {
                    holder.lvSubComment.setVisibility(View.GONE);
                }
            }
            // Padding is applied on every bind, whether the row is new or recycled.
            convertView.setPadding(padding, padding, padding, padding);
            return convertView;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 comes from the status-2 branch of onClick; only RESULT_OK triggers a
        // reload.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            //初始化数据
            initData(id);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The popup is dismissed and released only when it is not currently showing.
        if (payPostPopup != null && !payPostPopup.isShowing()) {
            payPostPopup.dismiss();
            payPostPopup = null;
        }
        // Cancels every request started with tag(this) on this screen.
        OkGo.getInstance().cancelTag(this);
    }
}
