/*
 * Shows and edits the user's invoice details: company name, tax number, bank, account number,
 * address and phone. On start a GET fills the six fields from the server when data is present, and
 * the Save button calls save, which checks the input and then posts all six values. Success shows
 * a toast and closes the screen, while failure keeps it open with the input intact. Every request
 * is tagged with the activity so onDestroy can cancel it.
 */
package com.dorvotro.application.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.dorvotro.application.R;
import com.dorvotro.application.callback.JsonCallback;
import com.dorvotro.application.constant.Api;
import com.dorvotro.application.core.BaseActivity;
import com.dorvotro.application.model.BaseBean;
import com.dorvotro.application.model.TaxInfoBean;
import com.dorvotro.application.utils.StringUtils;
import com.dorvotro.application.utils.ToastUtils;

public class UpdateTaxInfoActivity extends BaseActivity implements View.OnClickListener {


    private EditText etCompanyName;
    private EditText etTaxInfo;
    private EditText etBankName;
    private EditText etBankNo;
    private EditText etAddress;
    private EditText etCompanyPhone;
    private Button btnSave;

    @Override
    protected void setUpContentView() {
        setContentView(R.layout.activity_update_taxinfo, R.string.title_taxinfo,
                MODE_BACK);
    }

    @Override
    protected void setUpView() {
        etCompanyName = findViewById(R.id.etCompanyName);
        etTaxInfo = findViewById(R.id.etTaxInfo);
        etBankName = findViewById(R.id.etBankName);
        etBankNo = findViewById(R.id.etBankNo);
        etAddress = findViewById(R.id.etAddress);
        etCompanyPhone = findViewById(R.id.etCompanyPhone);
        btnSave = findViewById(R.id.btnSave);
        btnSave.setOnClickListener(this);
    }

    @Override
    protected void setUpData(Bundle savedInstanceState) {
        GetRequest<BaseBean<TaxInfoBean>> get = OkGo.<BaseBean<TaxInfoBean>>get
                (Api.URL_MINE_BILL).tag(this);
        get.execute(new JsonCallback<BaseBean<TaxInfoBean>>(this) {
            @Override
            public void onSuccess(Response<BaseBean<TaxInfoBean>> response) {
                // A null data object leaves every field empty, so the user enters the details from
                // scratch.
                TaxInfoBean bean = response.body().data;
                if (bean != null) {
                    etCompanyName.setText(bean.getName());
                    etTaxInfo.setText(bean.getTaxNum());
                    etBankName.setText(bean.getBank());
                    etBankNo.setText(bean.getAccount());
                    etAddress.setText(bean.getAddress());
                    etCompanyPhone.setText(bean.getPhone());
                }
            }

            @Override
            public void onError(Response<BaseBean<TaxInfoBean>> response) {
                // Load errors are handled only by the base callback; the fields stay empty and
                // editable.
                super.onError(response);
            }
        });
    }

    private void save() {
        // All six fields are trimmed, so whitespace-only input counts as empty.
        final String name = etCompanyName.getText().toString().trim();
        final String taxNum = etTaxInfo.getText().toString().trim();
        final String bank = etBankName.getText().toString().trim();
        final String acount = etBankNo.getText().toString().trim();
        final String address = etAddress.getText().toString().trim();
        final String phone = etCompanyPhone.getText().toString().trim();
        // Fields are checked in form order and only the first empty one is reported; for example,
        // with name and tax number filled but bank empty, the toast asks for the bank and nothing
        // is sent.
        if (StringUtils.isNullOrEmpty(name)) {
            ToastUtils.getInstance().showToast("请输入公司姓名");
        } else if (StringUtils.isNullOrEmpty(taxNum)) {
            ToastUtils.getInstance().showToast("请输入税号");
        } else if (StringUtils.isNullOrEmpty(bank)) {
            ToastUtils.getInstance().showToast("请输入开户行");
        } else if (StringUtils.isNullOrEmpty(acount)) {
            ToastUtils.getInstance().showToast("请输入账号");
        } else if (StringUtils.isNullOrEmpty(address)) {
            ToastUtils.getInstance().showToast("请输入地址");
        } else if (StringUtils.isNullOrEmpty(phone)) {
            ToastUtils.getInstance().showToast("请输入电话");
        } else {
            // The local acount value is sent under the parameter name account.
            PostRequest<BaseBean<String>> post = OkGo.<BaseBean<String>>post(Api
                    .URL_MINE_UPDATEBILL)
                    .tag(this)
                    .params("name", name)
                    .params("taxNum", taxNum)
                    .params("bank", bank)
                    .params("account", acount)
                    .params("address", address)
                    .params("phone", phone);
            post.execute(new JsonCallback<BaseBean<String>>(this) {
                @Override
                public void onSuccess(Response<BaseBean<String>> response) {
                    ToastUtils.getInstance().showToast("开票资料保存成功");
                    // Closing is the only sign of success; no result Intent is set for the caller.
                    finish();
                }

                @Override
                public void onError(Response<BaseBean<String>> response) {
                    super.onError(response);
                    // The activity stays open so the entered values can be sent again.
                    ToastUtils.getInstance().showToast("开票资料保存失败");
                }
            });

        }
    }

    @Override
    public void onClick(View v) {
        // Only btnSave is given this listener, in setUpView.
        switch (v.getId()) {
            case R.id.btnSave:
                save();
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a load or save request that is still running so its callback does not update a
        // destroyed screen.
        OkGo.getInstance().cancelTag(this);
    }
}
