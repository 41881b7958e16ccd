/*
 * Shows the user's profile page: name, avatar, available limit and balance, plus shortcuts to
 * orders, addresses, refunds, account and tax settings, contact, and a logout button. setUpData
 * fetches the profile info and fills the views. It runs again whenever the fragment is shown after
 * being hidden and whenever an EventBus event named after this class arrives. Each shortcut goes
 * through onClick to an activity, and the order entries share one list screen, differing only in
 * the "key_id" they pass. The last fetched MineBean is kept so the balance screen can receive it.
 */
package com.dorvotro.application.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.dorvotro.application.R;
import com.dorvotro.application.callback.JsonCallback;
import com.dorvotro.application.constant.Api;
import com.dorvotro.application.core.BaseFragment;
import com.dorvotro.application.core.ITabFragment;
import com.dorvotro.application.model.BaseBean;
import com.dorvotro.application.model.EventBean;
import com.dorvotro.application.model.MineBean;
import com.dorvotro.application.ui.AddressListActivity;
import com.dorvotro.application.ui.ContactUsActivity;
import com.dorvotro.application.ui.CustomListActivity;
import com.dorvotro.application.ui.MainActivity;
import com.dorvotro.application.ui.MineLimitActivity;
import com.dorvotro.application.ui.OrderListActivity;
import com.dorvotro.application.ui.RefundListActivity;
import com.dorvotro.application.ui.UpdateUserInfoActivity;
import com.dorvotro.application.ui.UpdateTaxInfoActivity;
import com.dorvotro.application.utils.ISkipActivityUtil;
import com.dorvotro.application.utils.UserUtils;
import com.dorvotro.application.utils.ViewUtils;
import com.dorvotro.application.utils.imageloader.GlideImgManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProfileFragment extends BaseFragment implements ITabFragment, View.OnClickListener {

    private ImageView ivUserPhoto, ivLevel;
    private TextView tvUserName, tvBalance, tvPay;
    private TextView tvMoreOrder, tvUnPay, tvUnDelivery, tvDelivery, tvReceive, tvAddress, tvRefund,
            tvCustom, tvAccount, tvMyBalance, tvTaxInfo, tvContact, tvSupply;
    private Button btnLogout;
    /**
     * Holds the latest profile data from setUpData; it stays null until a fetch succeeds with data
     * and is handed to the balance screen as it is.
     */
    private MineBean mineBean;
    private int userId;


    @Override
    public Fragment getFragment() {
        return this;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mine, null);
    }

    @Override
    protected void initToolBar() {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Re-fetches profile data each time the fragment becomes visible again, so the values
        // shown are reloaded rather than kept from the last fetch.
        if (!hidden) {
            setUpData();
        }
    }

    @Override
    public void setUpView(View view) {
        ivUserPhoto = view.findViewById(R.id.ivUserPhoto);
        // The avatar stays hidden until a fetch returns profile data, so no empty image shows
        // before then.
        ivUserPhoto.setVisibility(View.GONE);

        ivLevel = view.findViewById(R.id.ivLevel);
        tvUserName = view.findViewById(R.id.tvUserName);
        tvBalance = view.findViewById(R.id.tvBalance);
        tvPay = view.findViewById(R.id.tvPay);

        tvMoreOrder = view.findViewById(R.id.tvMoreOrder);
        tvUnPay = view.findViewById(R.id.tvUnPay);
        tvUnDelivery = view.findViewById(R.id.tvUnDelivery);
        tvDelivery = view.findViewById(R.id.tvDelivery);
        tvReceive = view.findViewById(R.id.tvReceive);

        tvAddress = view.findViewById(R.id.tvAddress);
        tvRefund = view.findViewById(R.id.tvRefund);
        tvCustom = view.findViewById(R.id.tvCustom);
        tvAccount = view.findViewById(R.id.tvAccount);
        tvMyBalance = view.findViewById(R.id.tvMyBalance);
        tvTaxInfo = view.findViewById(R.id.tvTaxInfo);
        tvContact = view.findViewById(R.id.tvContact);
        tvSupply = view.findViewById(R.id.tvSupply);
        btnLogout = view.findViewById(R.id.btnLogout);

        // Every entry shares this fragment's onClick, which tells them apart by view id.
        tvMoreOrder.setOnClickListener(this);
        tvUnPay.setOnClickListener(this);
        tvUnDelivery.setOnClickListener(this);
        tvDelivery.setOnClickListener(this);
        tvReceive.setOnClickListener(this);
        tvAddress.setOnClickListener(this);
        tvRefund.setOnClickListener(this);
        tvCustom.setOnClickListener(this);
        tvAccount.setOnClickListener(this);
        tvMyBalance.setOnClickListener(this);
        tvTaxInfo.setOnClickListener(this);
        tvContact.setOnClickListener(this);
        tvSupply.setOnClickListener(this);
        btnLogout.setOnClickListener(this);

    }

    /**
     * MAIN thread mode delivers the event on the UI thread, so setUpData is started from there
     * whatever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshProfile(EventBean bean) {
        // Only events whose name equals this class's simple name trigger a reload, and other
        // EventBus events are ignored. The event's name must be non-null because equals is called
        // on it.
        if (bean != null && bean.getName().equals(ProfileFragment.class.getSimpleName())) {
            setUpData();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs on every return to the foreground, and EventBus rejects registering the
        // same subscriber twice, so the registration is guarded; the matching unregister is in
        // onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void setUpData() {
        OkGo.<BaseBean<MineBean>>get(Api.URL_MALL_INFO).tag(this)
                .execute(new JsonCallback<BaseBean<MineBean>>(mContext) {
                    @Override
                    public void onSuccess(Response<BaseBean<MineBean>> response) {
                        // The field is stored even when null, which replaces any earlier profile
                        // data handed to the balance screen.
                        mineBean = response.body().data;
                        if (mineBean != null) {
                            ivUserPhoto.setVisibility(View.VISIBLE);
                            tvUserName.setText(mineBean.getUsername());
                            ivLevel.setVisibility(View.VISIBLE);

                            // The avatar is loaded as a circle, 60dp by 60dp, converted to pixels
                            // for this device.
                            GlideImgManager.loadCircleImage(getContext(), mineBean.getImg(), ivUserPhoto, ViewUtils.dp2px(getContext(), 60), ViewUtils.dp2px(getContext(), 60));

                            SpannableString spannableString = new SpannableString("可用额度 ￥" + mineBean.getBalance());
                            ForegroundColorSpan span = new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.color_ff6600));
                            // The color starts at index 5, the currency sign after the
                            // four-character label and a space. For a balance of 100 the text is
                            // "可用额度 ￥100", and "￥100" gets the color.
                            spannableString.setSpan(span, 5, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            tvBalance.setText(spannableString);

                            SpannableString whitepayString = new SpannableString("余额 ￥" + mineBean.getWhitepay());
                            // The same span object is reused, starting at index 3, the currency
                            // sign after the two-character label and a space. A whitepay of 20
                            // gives "余额 ￥20", with "￥20" colored.
                            whitepayString.setSpan(span, 3, whitepayString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            tvPay.setText(whitepayString);


                        }
                    }

                    @Override
                    public void onError(Response<BaseBean<MineBean>> response) {
                        // Failures are left to JsonCallback's handling, and the views keep
                        // whatever they last showed.
                        super.onError(response);
                    }
                });
    }

    private void logout() {
        // Local login state is cleared only after the server call succeeds; on failure the stored
        // token and phone stay as they were.
        OkGo.<BaseBean<String>>get(Api.URL_MINE_LOGOUT).tag(this)
                .execute(new JsonCallback<BaseBean<String>>(mContext) {
                    @Override
                    public void onSuccess(Response<BaseBean<String>> response) {
                        // The token and phone are reset to empty and setComlete to 0 before
                        // MainActivity is opened, so the next screen reads the cleared values.
                        UserUtils.setUserToken("");
                        UserUtils.setUserPhone("");
                        UserUtils.setComlete(0);
                        Bundle bundle = new Bundle();
                        bundle.putInt("key_home_action", 2);
                        ISkipActivityUtil.startIntent(getContext(), MainActivity.class, bundle);
                    }
                });
    }

    @Override
    public void onClick(View view) {
        Bundle bundle;
        // Each case opens one screen, and a fresh Bundle is made for each case even when nothing
        // is put in it. Order entries send OrderListActivity a "key_id": 0 from tvMoreOrder, 1
        // from tvUnPay, 2 from tvUnDelivery, 3 from tvDelivery and 4 from tvReceive.
        switch (view.getId()) {
            case R.id.tvAddress:
                bundle = new Bundle();
                ISkipActivityUtil.startIntent(mContext, AddressListActivity.class, bundle);
                break;
            case R.id.tvTaxInfo:
                bundle = new Bundle();
                ISkipActivityUtil.startIntent(mContext, UpdateTaxInfoActivity.class, bundle);
                break;
            case R.id.tvRefund:
                bundle = new Bundle();
                ISkipActivityUtil.startIntent(mContext, RefundListActivity.class, bundle);
                break;
            case R.id.tvReceive:
                bundle = new Bundle();
                bundle.putInt("key_id", 4);
                ISkipActivityUtil.startIntent(mContext, OrderListActivity.class, bundle);
                break;
            case R.id.tvMoreOrder:
                bundle = new Bundle();
                bundle.putInt("key_id", 0);
                ISkipActivityUtil.startIntent(mContext, OrderListActivity.class, bundle);
                break;
            case R.id.tvUnPay:
                bundle = new Bundle();
                bundle.putInt("key_id", 1);
                ISkipActivityUtil.startIntent(mContext, OrderListActivity.class, bundle);
                break;
            case R.id.tvUnDelivery:
                bundle = new Bundle();
                bundle.putInt("key_id", 2);
                ISkipActivityUtil.startIntent(mContext, OrderListActivity.class, bundle);
                break;
            case R.id.tvDelivery:
                bundle = new Bundle();
                bundle.putInt("key_id", 3);
                ISkipActivityUtil.startIntent(mContext, OrderListActivity.class, bundle);
                break;
            case R.id.tvCustom:
                bundle = new Bundle();
                ISkipActivityUtil.startIntent(mContext, CustomListActivity.class, bundle);
                break;
            case R.id.tvAccount:
                bundle = new Bundle();
                ISkipActivityUtil.startIntent(mContext, UpdateUserInfoActivity.class, bundle);
                break;
            case R.id.tvMyBalance:
                bundle = new Bundle();
                // mineBean may be null here if no profile fetch has succeeded yet; it is put in
                // the bundle either way.
                bundle.putSerializable("key_bean", mineBean);
                ISkipActivityUtil.startIntent(mContext, MineLimitActivity.class, bundle);
                break;
            case R.id.tvContact:
                bundle = new Bundle();
                ISkipActivityUtil.startIntent(mContext, ContactUsActivity.class, bundle);
                break;
            case R.id.tvSupply:
                bundle = new Bundle();
                // Opens the same screen as tvAccount.
                ISkipActivityUtil.startIntent(mContext, UpdateUserInfoActivity.class, bundle);
                break;
            case R.id.btnLogout:
                logout();
                break;
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here rather than in onStop keeps the subscriber receiving refresh events
        // while stopped, until the fragment is destroyed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


}
