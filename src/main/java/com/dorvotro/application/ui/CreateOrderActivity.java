/*
 * Loads a draft order for the cart entries passed in the "key_id" extra, lets the buyer choose
 * delivery type, date, time, address and tax option, and then posts the order. setUpView binds the
 * views and pairs the two tax check boxes. setUpData fetches the draft into bean, then fills the
 * address, item rows, discount, item count and total, and seeds istax. The pickers, the address
 * list result and the check boxes update the shared fields addressId, deliveryType and istax,
 * which submitOrder sends along with cartIds and the shown date and time. createOrder first asks
 * for confirmation through an AlertView when any item is flagged presell, and a success opens
 * PayTypeActivity with the returned id.
 */
package com.dorvotro.application.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.dorvotro.application.R;
import com.dorvotro.application.callback.CustomExcepiton;
import com.dorvotro.application.callback.JsonCallback;
import com.dorvotro.application.constant.Api;
import com.dorvotro.application.core.BaseActivity;
import com.dorvotro.application.model.AddressBean;
import com.dorvotro.application.model.BaseBean;
import com.dorvotro.application.model.CreateOrderBean;
import com.dorvotro.application.utils.ISkipActivityUtil;
import com.dorvotro.application.utils.StringUtils;
import com.dorvotro.application.utils.ToastUtils;
import com.dorvotro.application.utils.ViewUtils;
import com.dorvotro.application.utils.imageloader.GlideImgManager;
import com.dorvotro.application.widgets.alertview.AlertView;
import com.dorvotro.application.widgets.alertview.OnDismissListener;
import com.dorvotro.application.widgets.alertview.OnItemClickListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class CreateOrderActivity extends BaseActivity implements View.OnClickListener, OnItemClickListener, OnDismissListener {

    TextView tvDeliveryType;

    TextView tvDeliveryDate;

    TextView tvDeliveryTime;

    TextView tvUserName;

    TextView tvAddressInfo;

    LinearLayout llItemInfo;

    EditText etRemark;

    TextView tvActivity;

    TextView tvActivityName;

    TextView tvDiscount;

    TextView tvTransPrice;

    CheckBox chkYes;

    CheckBox chkNo;

    TextView tvNumInfo;

    TextView tvTotalPrice;

    TextView tvSubmit;

    /**
     * Draft order from the init request; it stays null until that request succeeds, so the
     * handlers that read it check for null first.
     */
    CreateOrderBean bean;
    private AlertView alertView;
    /**
     * Formats amounts with exactly two decimals; with pattern "#.00" an amount below one has no
     * leading zero, e.g. 0.5 prints as ".50" while 12 prints as "12.00".
     */
    DecimalFormat df = new DecimalFormat("#.00");

    /**
     * Address id sent on submit; 0 when there is no address and also whenever the pickup option
     * shows the warehouse.
     */
    int addressId = 0;
    /**
     * 0 for normal delivery, 1 for the pickup option; the address row only opens the address list
     * while this is 0.
     */
    int deliveryType = 0;
    /**
     * 1 when the tax box is chosen, else 0; seeded from the server's value, then kept in step by
     * the two check box listeners.
     */
    int istax = 0;
    /**
     * Cart ids received from the caller, sent unchanged with both the init request and the create
     * request.
     */
    String cartIds = "";

    /**
     * Names of items whose presell flag is 1, gathered while the item rows are built; a non-empty
     * list makes createOrder ask before submitting.
     */
    private List<String> itemList = new ArrayList<>();

    //弹出选择框
    OptionsPickerView pvOptions;

    @Override
    protected void setUpContentView() {
        setContentView(R.layout.activity_create_order, R.string.title_create_order, MODE_BACK);
    }

    @Override
    protected void setUpView() {
        tvDeliveryType = findViewById(R.id.tvDeliveryType);
        tvDeliveryDate = findViewById(R.id.tvDeliveryDate);
        tvDeliveryTime = findViewById(R.id.tvDeliveryTime);
        tvUserName = findViewById(R.id.tvUserName);
        tvAddressInfo = findViewById(R.id.tvAddressInfo);
        llItemInfo = findViewById(R.id.llItemInfo);
        etRemark = findViewById(R.id.etRemark);
        tvActivity = findViewById(R.id.tvActivity);
        tvActivityName = findViewById(R.id.tvActivityName);
        tvDiscount = findViewById(R.id.tvDiscount);
        tvTransPrice = findViewById(R.id.tvTransPrice);
        chkYes = findViewById(R.id.chkYes);
        chkNo = findViewById(R.id.chkNo);
        tvNumInfo = findViewById(R.id.tvNumInfo);
        tvTotalPrice = findViewById(R.id.tvTotalPrice);
        tvSubmit = findViewById(R.id.tvSubmit);

        tvDeliveryType.setOnClickListener(this);
        tvDeliveryDate.setOnClickListener(this);
        tvDeliveryTime.setOnClickListener(this);

        tvAddressInfo.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);

        // The yes and no boxes act as one choice: each listener sets the other box to the opposite
        // state, so after either changes exactly one is checked.
        chkYes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Setting a box to the state it already has fires no listener, so the nested calls
                // stop after one round: checking yes unchecks no, whose listener sets yes to true
                // again, which is already true.
                chkYes.setChecked(isChecked);
                chkNo.setChecked(!isChecked);
                // Both follow this box's own state, so they agree with the boxes after the bounce.
                istax = isChecked ? 1 : 0;
                // With tax the total shown is totalprice; without tax it is the discount field.
                // Before the order has loaded there is no total to show.
                if (bean != null) {
                    tvTotalPrice.setText("￥"+df.format(isChecked ? bean.getTotalprice() : bean.getDiscount()));
                }
            }
        });

        chkNo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                chkNo.setChecked(isChecked);
                chkYes.setChecked(!isChecked);
                // Mirror of the yes listener: no checked means istax 0 and the discount field as
                // the total.
                istax = isChecked ? 0 : 1;
                if (bean != null) {
                    tvTotalPrice.setText("￥"+df.format(isChecked ? bean.getDiscount() : bean.getTotalprice()));
                }
            }
        });
    }

    @Override
    public void onDismiss(Object o) {

    }

    @Override
    public void onItemClick(Object o, int position) {
        // Only position 0 of the presell prompt submits; any other position leaves the order
        // unsent.
        if (position == 0) {
            submitOrder();
        }
    }

    @Override
    protected void setUpData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // getStringExtra gives null when the caller set no such extra; the value is passed to both
        // requests as is.
        cartIds = intent.getStringExtra("key_id");

        OkGo.<BaseBean<CreateOrderBean>>get(Api.URL_MALL_INITORDER)
                .tag(this)
                .params("cartIds", cartIds)
                .execute(new JsonCallback<BaseBean<CreateOrderBean>>(this) {
                    @Override
                    public void onSuccess(Response<BaseBean<CreateOrderBean>> response) {
                        // Stored before the null check so the click handlers and check boxes can
                        // see the loaded order.
                        bean = response.body().data;
                        if (bean != null) {
                            //设置地址信息显示
                            if (bean.getAddressInfo() != null) {
                                tvUserName.setText(bean.getAddressInfo().getName());
                                tvAddressInfo.setText(bean.getAddressInfo().getAddress());
                                addressId = bean.getAddressInfo().getId();
                            } else {
                                tvUserName.setText("请添加收货地址");
                                tvAddressInfo.setText("");
                                // Without a default address 0 is kept, and the buyer must pick one
                                // through the address list.
                                addressId = 0;
                            }

                            //显示购买列表
                            llItemInfo.removeAllViews();
                            View view = null;
                            ImageView ivProduct;
                            TextView tvName;
                            TextView tvSpecInfo;
                            TextView tvPrice;
                            TextView tvNum;

                            for (CreateOrderBean.ItemsBean entity : bean.getItems()) {
                                // Each row is inflated with the container as parent but not
                                // attached, so it takes the container's layout params, then added
                                // explicitly below.
                                view = LayoutInflater.from(CreateOrderActivity.this).inflate(R.layout.layout_item_order, llItemInfo, false);

                                ivProduct = view.findViewById(R.id.ivProduct);
                                tvName = view.findViewById(R.id.tvName);
                                tvSpecInfo = view.findViewById(R.id.tvSpecInfo);
                                tvPrice = view.findViewById(R.id.tvPrice);
                                tvNum = view.findViewById(R.id.tvNum);

                                tvName.setText(entity.getName());
                                // The image is requested at 95 by 63 dp, converted to pixels for
                                // this screen's density.
                                GlideImgManager.loadImage(CreateOrderActivity.this, entity.getImg(), ivProduct, ViewUtils.dp2px(CreateOrderActivity.this, 95), ViewUtils.dp2px(CreateOrderActivity.this, 63));

                                tvSpecInfo.setText(StringUtils.getText(entity.getSpecInfo(), ""));
                                tvPrice.setText("￥" + entity.getPrice());
                                tvNum.setText("X" + entity.getNum());

                                // Presell items are also shown as normal rows; only their names
                                // are collected for the prompt.
                                if(entity.getPresell() == 1){
                                    itemList.add(entity.getName());
                                }
                                llItemInfo.addView(view);
                            }

                            // The activity price is shown as a deduction, e.g. 12.5 appears as
                            // "-￥12.50".
                            tvDiscount.setText("-￥"+df.format(bean.getActivityPrice()));
                            tvNumInfo.setText("共" + bean.getTotalnum() + "件");
                            istax = bean.getIstax();

                            // When the server says tax applies, both boxes are locked on yes so
                            // the buyer cannot switch to no; otherwise the boxes start on no and
                            // stay enabled.
                            if (bean.getIstax() == 1) {
                                chkYes.setChecked(true);
                                chkNo.setChecked(false);

                                chkYes.setEnabled(false);
                                chkNo.setEnabled(false);

                                // The check box listeners may already have set this text while the
                                // boxes were changed; setting it here covers the case where no box
                                // changed state.
                                tvTotalPrice.setText("￥"+df.format(bean.getTotalprice()));
                            } else {
                                chkYes.setChecked(false);
                                chkNo.setChecked(true);

                                tvTotalPrice.setText("￥"+df.format(bean.getDiscount()));
                            }
                        }
                    }

                    @Override
                    public void onError(Response<BaseBean<CreateOrderBean>> response) {
                        super.onError(response);
                        // After the base callback's own handling, only a CustomExcepiton's message
                        // is shown as a toast; other failures show nothing here and bean stays
                        // null.
                        if (response.getException() instanceof CustomExcepiton) {
                            ToastUtils.getInstance().showToast(((CustomExcepiton) response.getException()).getMsg());
                        }
                    }
                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvDeliveryType:
                // The label text decides the delivery type below: the second entry maps to
                // deliveryType 1, the first to 0.
                final List<String> categorys = new ArrayList<>();
                categorys.add("普通配送");
                categorys.add("自提");

                // A new picker is built on every tap and stored in pvOptions, replacing the one
                // from an earlier tap.
                pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3, View v) {
                        //返回的分别是三个级别的选中位置
                        String category = categorys.get(options1);
                        tvDeliveryType.setText(category);

                        // Self-pickup shows the warehouse instead of the buyer and sends addressId
                        // 0. Before the order has loaded (or when it failed) bean is still null.
                        if (category.equals("自提")) {
                            // Without warehouse info the shown address and addressId keep their
                            // previous values, yet deliveryType still becomes 1.
                            if (bean != null && bean.getWareInfo() != null) {
                                tvUserName.setText(bean.getWareInfo().getName());
                                tvAddressInfo.setText(bean.getWareInfo().getAddress());
                                addressId = 0;
                            }
                            deliveryType = 1;
                        } else {
                            deliveryType = 0;

                            // Switching back to normal delivery restores the draft's default
                            // address, replacing any address picked earlier from the list.
                            if (bean != null && bean.getAddressInfo() != null) {
                                tvUserName.setText(bean.getAddressInfo().getName());
                                tvAddressInfo.setText(bean.getAddressInfo().getAddress());
                                addressId = bean.getAddressInfo().getId();
                            } else {
                                tvUserName.setText("请添加收货地址");
                                tvAddressInfo.setText("");
                                addressId = 0;
                            }
                        }
                    }
                }).build();

                pvOptions.setPicker(categorys);
                pvOptions.show();

                break;

            case R.id.tvDeliveryDate:
                // Only the label is kept; it becomes the first half of the receivedate parameter
                // on submit.
                final List<String> dates = new ArrayList<>();
                dates.add("今天");
                dates.add("明天");

                pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3, View v) {
                        //返回的分别是三个级别的选中位置
                        String date = dates.get(options1);
                        tvDeliveryDate.setText(date);
                    }
                }).build();

                pvOptions.setPicker(dates);
                pvOptions.show();
                break;

            case R.id.tvDeliveryTime:
                // Hour labels from 8 to 18 inclusive, eleven entries; the chosen label becomes the
                // second half of receivedate.
                final List<String> times = new ArrayList<>();
                times.add("8点");
                times.add("9点");
                times.add("10点");
                times.add("11点");
                times.add("12点");
                times.add("13点");
                times.add("14点");
                times.add("15点");
                times.add("16点");
                times.add("17点");
                times.add("18点");

                pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3, View v) {
                        //返回的分别是三个级别的选中位置
                        String time = times.get(options1);
                        tvDeliveryTime.setText(time);
                    }
                }).build();

                pvOptions.setPicker(times);
                pvOptions.show();
                break;

            case R.id.tvAddressInfo:
                // The request code 100 and key_type 1 set here are the values onActivityResult
                // checks before taking the returned address.
                if (deliveryType == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("key_type", 1);
                    ISkipActivityUtil.startIntentForResult(this, this, AddressListActivity.class, bundle, 100);
                }
                break;

            case R.id.tvSubmit:
                // Goes through createOrder, not submitOrder, so presell items are confirmed before
                // anything is posted.
                createOrder();
                break;
        }
    }

    private void submitOrder(){
        // Surrounding spaces are trimmed, so a remark of only spaces is sent as an empty string.
        String remark = etRemark.getText().toString().trim();

        //提交订单
        OkGo.<BaseBean<String>>get(Api.URL_MALL_CREATEORDER)
                .tag(this)
                .params("cartIds", cartIds)
                .params("receivedate", tvDeliveryDate.getText().toString().trim() + " " + tvDeliveryTime.getText().toString().trim())
                .params("remark", remark)
                .params("addressId", addressId)
                .params("istax", istax)
                .params("deliveryType", deliveryType)
                .execute(new JsonCallback<BaseBean<String>>(this) {
                    @Override
                    public void onSuccess(Response<BaseBean<String>> response) {
                        Bundle bundle = new Bundle();
                        // The returned data string is handed to the payment screen as key_id, and
                        // finish removes this screen so back does not return to the filled form.
                        bundle.putString("key_id", response.body().data);
                        ISkipActivityUtil.startIntent(CreateOrderActivity.this, PayTypeActivity.class, bundle);
                        finish();
                    }

                    @Override
                    public void onError(Response<BaseBean<String>> response) {
                        super.onError(response);
                        if (response.getException() instanceof CustomExcepiton) {
                            ToastUtils.getInstance().showToast(((CustomExcepiton) response.getException()).getMsg());
                        }
                    }
                });
    }

    /**
     * With no presell items the order is posted at once; otherwise the names are joined with
     * commas and shown in a confirmation prompt.
     */
    private void createOrder(){
        if(itemList.size() == 0){
            submitOrder();
        }else{
            String itemInfo = "";
            // Counts names so that only the first is added without a leading comma, e.g. names A,
            // B, C give "A,B,C".
            int i =0;
            for (String name:itemList) {
                if(i == 0){
                    itemInfo = name;
                }else{
                    itemInfo += (","+name);
                }
                i++;
            }
            String info = "商品"+itemInfo+"库存量不足,是否要进行预售选购？";

            // This activity is passed as the item listener, so the prompt's buttons reach
            // onItemClick, and setCancelable false keeps taps outside from closing it.
            alertView = new AlertView(null, info, "取消", new String[]{"确定"}, null,
                    CreateOrderActivity.this, AlertView.Style.Alert, this);
            alertView.setCancelable(false);
            alertView.show();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the address list started with request 100 count, and only when they
        // come back OK and echo key_type 1.
        if (requestCode == 100 && resultCode == RESULT_OK && data.getIntExtra("key_type", 0) == 1) {
            AddressBean addressBean = (AddressBean) data.getSerializableExtra("key_bean");
            // A result without an address bean leaves the current address and addressId untouched.
            if (addressBean != null) {
                tvUserName.setText(addressBean.getName());
                tvAddressInfo.setText(addressBean.getAddress());
                addressId = addressBean.getId();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the init or create request still tagged with this activity, so neither outlives
        // the screen.
        OkGo.getInstance().cancelTag(this);
    }
}
