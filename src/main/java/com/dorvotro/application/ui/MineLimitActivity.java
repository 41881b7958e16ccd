/*
 * Shows the user's credit account, combining header data from a MineBean passed as key_bean with
 * figures from the account endpoint. The photo and name appear at once. The two coloured top
 * amounts are set only when the request returns data and a MineBean was passed. The four lower
 * value fields come from the response, with the amounts prefixed by the currency sign.
 */
package com.dorvotro.application.ui;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.dorvotro.application.R;
import com.dorvotro.application.callback.JsonCallback;
import com.dorvotro.application.constant.Api;
import com.dorvotro.application.core.BaseActivity;
import com.dorvotro.application.model.BaseBean;
import com.dorvotro.application.model.MineBean;
import com.dorvotro.application.model.UserLimitBean;
import com.dorvotro.application.utils.ViewUtils;
import com.dorvotro.application.utils.imageloader.GlideImgManager;

public class MineLimitActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivUserPhoto;
    private ImageView ivLevel;
    private TextView tvUserName;
    private TextView tvBalance;
    private TextView tvPay;
    private TextView tvLimitValue;
    private TextView tvPayOrderValue;
    private TextView tvRemainAmountValue;
    private TextView tvRemainPayValue;

    private TextView tvBaseFee;
    private TextView tvBaseFeeValue;
    private TextView tvExtraFee;
    private TextView tvExtraFeeValue;
    private Button btnConfirmPay;
    private MineBean mineBean;


    @Override
    protected void setUpContentView() {
        setContentView(R.layout.activity_mine_limit, R.string.title_minelimit, MODE_BACK);
    }

    @Override
    protected void setUpView() {
        ivUserPhoto = findViewById(R.id.ivUserPhoto);
        ivLevel = findViewById(R.id.ivLevel);
        tvUserName = findViewById(R.id.tvUserName);
        tvBalance = findViewById(R.id.tvBalance);
        tvPay = findViewById(R.id.tvPay);
        tvLimitValue = findViewById(R.id.tvLimitValue);
        tvPayOrderValue = findViewById(R.id.tvPayOrderValue);
        tvRemainAmountValue = findViewById(R.id.tvRemainAmountValue);
        tvRemainPayValue = findViewById(R.id.tvRemainPayValue);
        btnConfirmPay = findViewById(R.id.btnConfirmPay);
        btnConfirmPay.setOnClickListener(this);

    }

    @Override
    protected void setUpData(Bundle savedInstanceState) {
        // If key_bean is absent, the photo, name, level and the two top amounts keep their layout
        // state.
        mineBean = (MineBean) getIntent().getSerializableExtra("key_bean");
        if (mineBean != null) {
            ivUserPhoto.setVisibility(View.VISIBLE);
            tvUserName.setText(mineBean.getUsername());
            ivLevel.setVisibility(View.VISIBLE);
            // Loads img as a circle of 60 dp by 60 dp into the photo view.
            GlideImgManager.loadCircleImage(this, mineBean.getImg(), ivUserPhoto, ViewUtils.dp2px(this, 60), ViewUtils.dp2px(this, 60));
        }


        // Tagged with the activity; the result is handled only in the callback below.
        OkGo.<BaseBean<UserLimitBean>>get(Api.URL_MINE_MYACCOUNT)//
                .tag(this)
                .execute(new JsonCallback<BaseBean<UserLimitBean>>(this) {
                    @Override
                    public void onSuccess(Response<BaseBean<UserLimitBean>> response) {
                        UserLimitBean bean = response.body().data;
                        if (bean != null) {
                            if (mineBean != null) {
                                // The first line shows the MineBean's balance, coloured with
                                // color_ff6600 from index 5 to the end. Example: a balance of 100
                                // gives a 9-character text, coloured from 5 to 9, which covers
                                // "￥100".
                                SpannableString spannableString = new SpannableString("可用额度 ￥" + mineBean.getBalance());
                                ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(MineLimitActivity.this, R.color.color_ff6600));
                                spannableString.setSpan(colorSpan, 5,
                                        spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                tvBalance.setText(spannableString);

                                // The second line shows the MineBean's whitepay, reusing the same
                                // colour span object.
                                spannableString = new SpannableString("余额 ￥" + mineBean.getWhitepay());
                                // colour from the currency sign on, as in the line above
                                spannableString.setSpan(colorSpan, 3,
                                        spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                tvPay.setText(spannableString);
                            }

                            // These four fields come from the response, not from the MineBean, so
                            // they are set even when key_bean was missing.
                            tvLimitValue.setText("￥" + bean.getCredit());
                            tvPayOrderValue.setText(bean.getScore());
                            tvRemainAmountValue.setText("￥" + bean.getRemian());
                            tvRemainPayValue.setText("￥" + bean.getBalance());
                        }
                    }

                    @Override
                    public void onError(Response<BaseBean<UserLimitBean>> response) {
                        // On failure only the JsonCallback base handling runs, and the value
                        // fields keep their layout state.
                        super.onError(response);
                    }
                });

    }


    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}
