/*
 * Loads contact details from the server and fills the contact screen with them. setUpView binds
 * the fixed phone views and the list container. setUpData then sends a GET request, and its
 * callback writes the consultation and complaint numbers and inflates one row per contact entry.
 * Tapping a phone view passes the matching number to StringUtils.intentToCall. The request is
 * tagged with the activity so that onDestroy can cancel it by the same tag.
 */
package com.dorvotro.application.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.dorvotro.application.R;
import com.dorvotro.application.callback.JsonCallback;
import com.dorvotro.application.constant.Api;
import com.dorvotro.application.core.BaseActivity;
import com.dorvotro.application.model.BaseBean;
import com.dorvotro.application.model.ContactBean;
import com.dorvotro.application.utils.StringUtils;

public class ContactUsActivity extends BaseActivity {

    private TextView tvConsultPhone;
    /**
     * This view receives the click listener that dials the consultation number, while
     * tvConsultPhone only displays it; the complaint pair is split the same way.
     */
    private TextView tvConsultPhone2;
    private TextView tvComplaintPhone;
    private TextView tvComplaintPhone2;
    /**
     * Container for the rows inflated from the contact list.
     */
    private LinearLayout llContactList;

    @Override
    protected void setUpContentView() {
        setContentView(R.layout.activity_contact_us, R.string.title_contact_us, MODE_BACK);
    }

    @Override
    protected void setUpView() {
        tvConsultPhone = findViewById(R.id.tvConsultPhone);
        tvConsultPhone2 = findViewById(R.id.tvConsultPhone2);
        tvComplaintPhone = findViewById(R.id.tvComplaintPhone);
        tvComplaintPhone2 = findViewById(R.id.tvComplaintPhone2);

        llContactList = findViewById(R.id.llContactList);
    }

    @Override
    protected void setUpData(Bundle savedInstanceState) {

        // The tag ties this call to the activity, so the cancelTag in onDestroy cancels it if it
        // is still pending.
        OkGo.<BaseBean<ContactBean>>get(Api.URL_MINE_CONTACT_LIST)
                .tag(this)
                .execute(new JsonCallback<BaseBean<ContactBean>>(this) {
                    @Override
                    public void onSuccess(Response<BaseBean<ContactBean>> response) {
                        //更新界面数据
                        final ContactBean bean = response.body().data;
                        // If data is null, every view keeps its layout content and no listener is
                        // attached.
                        if (bean != null) {
                            // A listener is only attached when a number is present, so tapping
                            // tvConsultPhone2 with no number does nothing.
                            if (!StringUtils.isNullOrEmpty(bean.getConsultPhone())) {
                                tvConsultPhone.setText(bean.getConsultPhone());
                                tvConsultPhone2.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        StringUtils.intentToCall(ContactUsActivity.this, bean.getConsultPhone());
                                    }
                                });
                            }
                            if (!StringUtils.isNullOrEmpty(bean.getComplainPhone())) {
                                tvComplaintPhone.setText(bean.getComplainPhone());
                                tvComplaintPhone2.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        StringUtils.intentToCall(ContactUsActivity.this, bean.getComplainPhone());
                                    }
                                });

                            }

                            // A null or empty list leaves llContactList as it is.
                            if (bean.getContact() != null && bean.getContact().size() > 0) {
                                // Clearing first means a repeated successful response replaces the
                                // rows instead of appending duplicates.
                                llContactList.removeAllViews();
                                for (final ContactBean.ContactDetailBean detailBean : bean.getContact()) {
                                    // Inflated with attachToRoot false so the parent's layout
                                    // params apply, then added explicitly below; three entries
                                    // give three rows.
                                    View view = LayoutInflater.from(ContactUsActivity.this).inflate(R.layout.contac_us_item, llContactList, false);
                                    TextView tvWareHouse = view.findViewById(R.id.tvWareHouse);
                                    TextView tvWareHousePhone = view.findViewById(R.id.tvWareHousePhone);
                                    TextView tvWareHousePhoneInfo = view.findViewById(R.id.tvWareHousePhoneInfo);
                                    TextView tvWareAddress = view.findViewById(R.id.tvWareAddress);
                                    tvWareHouse.setText(detailBean.getName());
                                    tvWareHousePhoneInfo.setText(detailBean.getPhone());
                                    tvWareAddress.setText(detailBean.getAddress());
                                    // detailBean is final and captured per iteration, so each row
                                    // dials its own phone number.
                                    tvWareHousePhone.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            StringUtils.intentToCall(ContactUsActivity.this,detailBean.getPhone());
                                        }
                                    });
                                    llContactList.addView(view);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Response<BaseBean<ContactBean>> response) {
                        // Only the base JsonCallback error handling runs; the screen keeps
                        // whatever it already shows.
                        super.onError(response);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any request still carrying this activity's tag.
        OkGo.getInstance().cancelTag(this);
    }
}
