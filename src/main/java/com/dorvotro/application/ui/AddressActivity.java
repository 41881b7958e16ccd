/*
 * Edits a shipping address: with a positive key_id extra it loads, saves and can delete that
 * address, otherwise it starts with an empty form and saves with an empty id. Province, city and
 * area are chosen in a cascade. selectProvince, selectCity and selectArea each fetch a list and
 * show the name matching the stored code, then either open a one-level picker or, while isInit is
 * set, fetch the next level instead. The three code fields are shared by the pickers, the restore
 * chain and saveAddress, and a new pick at one level clears the codes below. All requests are OkGo
 * GETs tagged with the activity and cancelled in onDestroy.
 */
package com.dorvotro.application.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.dorvotro.application.R;
import com.dorvotro.application.callback.JsonCallback;
import com.dorvotro.application.constant.Api;
import com.dorvotro.application.core.BaseActivity;
import com.dorvotro.application.model.AddressBean;
import com.dorvotro.application.model.AreaBean;
import com.dorvotro.application.model.BaseBean;
import com.dorvotro.application.model.CityBean;
import com.dorvotro.application.model.ProvinceBean;
import com.dorvotro.application.utils.StringUtils;
import com.dorvotro.application.utils.ToastUtils;

import java.util.List;

public class AddressActivity extends BaseActivity implements View.OnClickListener {
    private Button btnSave;
    private TextView tvUserName;
    private TextView tvMobile;
    private TextView tvAddress;
    private TextView tvProvince;
    private TextView tvCity;
    private TextView tvArea;
    private EditText etUserName;
    private EditText etMobile;
    private EditText etDetail;
    private TextView tvDelAddress;
    private CheckBox chkDefault;
    /**
     * Address id from the key_id extra. 0, the default when the extra is absent, means a new
     * address. A positive id loads the detail, shows the delete link and is sent on save.
     */
    private int id;
    /**
     * Region codes shared by the pickers, the restore and saveAddress; empty means not chosen.
     * They start as empty strings because the picker callbacks call equals on them.
     */
    private String provincecode = "";
    private String citycode = "";
    private String areacode = "";

    /**
     * True only while an existing address is being restored. In that state each list callback
     * shows the stored name and fetches the next level instead of opening a picker. It is cleared
     * after the area list loads, or by a tap on province, city or area.
     */
    private boolean isInit = false;
    @Override
    protected void setUpContentView() {
        setContentView(R.layout.activity_address, R.string.title_address_add, MODE_BACK);
    }

    /**
     * Does nothing for a new address (id 0). Otherwise it asks the server to delete the address.
     * On success it returns RESULT_OK and finishes; on failure it runs the base error handling
     * first, then shows a failure toast and stays open.
     */
    private void deleteAddress() {
        if (id > 0) {
            OkGo.<BaseBean<String>>get(Api.URL_MINE_ADDRESS_DELETE).tag(this)
                    .params("id", id)
                    .execute(new JsonCallback<BaseBean<String>>(AddressActivity.this) {
                        @Override
                        public void onSuccess(Response<BaseBean<String>> response) {
                            ToastUtils.getInstance().showToast("收货地址删除成功");
                            setResult(RESULT_OK);
                            finish();
                        }

                        @Override
                        public void onError(Response<BaseBean<String>> response) {
                            super.onError(response);
                            ToastUtils.getInstance().showToast("收货地址删除失败");
                        }
                    });
        }
    }


    /**
     * Checks name, phone, detail and area code in that order and stops at the first empty one with
     * its own hint, so only one toast appears and nothing is sent. Inputs are trimmed first, so
     * spaces alone count as empty. Only the area code is checked for the region, because a new
     * province or city pick clears it.
     */
    private void saveAddress(){
        String name = etUserName.getText().toString().trim();
        String phone = etMobile.getText().toString().trim();
        String address = etDetail.getText().toString().trim();
        // The checkbox maps to 1 or 0, the same values setUpData reads back with getIsDefault() ==
        // 1.
        int isDefault = chkDefault.isChecked() ? 1 : 0;
        if (StringUtils.isNullOrEmpty(name)) {
            ToastUtils.getInstance().showToast(R.string.address_receivename_hint);
            return;
        }
        if (StringUtils.isNullOrEmpty(phone)) {
            ToastUtils.getInstance().showToast(R.string.address_mobile_hint);
            return;
        }
        if (StringUtils.isNullOrEmpty(address)) {
            ToastUtils.getInstance().showToast(R.string.address_detail_hint);
            return;
        }
        if (StringUtils.isNullOrEmpty(areacode)) {
            ToastUtils.getInstance().showToast(R.string.address_area_hint);
            return;
        }
        // A new address sends an empty id instead of 0, and an existing one sends its number as
        // text. On success the result code and finish match deletion.
        OkGo.<BaseBean<String>>get(Api.URL_MINE_ADDRESS_UPDATE).tag(this)
                .params("id", id>0? ""+id : "")
                .params("phone", phone)
                .params("name", name)
                .params("province", provincecode)
                .params("city", citycode)
                .params("area", areacode)
                .params("address", address)
                .params("isDefault",isDefault)
                .execute(new JsonCallback<BaseBean<String>>(AddressActivity.this) {
                    @Override
                    public void onSuccess(Response<BaseBean<String>> response) {
                        ToastUtils.getInstance().showToast("保存成功");
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onError(Response<BaseBean<String>> response) {
                        super.onError(response);
                        ToastUtils.getInstance().showToast("保存失败");
                    }
                });

    }

    @Override
    protected void setUpView() {
        tvUserName = findViewById(R.id.tvUserName);
        tvMobile = findViewById(R.id.tvMobile);
        tvAddress = findViewById(R.id.tvAddress);
        tvProvince = findViewById(R.id.tvProvince);
        tvCity = findViewById(R.id.tvCity);
        tvArea = findViewById(R.id.tvArea);
        tvDelAddress = findViewById(R.id.tvDelAddress);

        etUserName = findViewById(R.id.etUserName);
        etMobile = findViewById(R.id.etMobile);
        etDetail = findViewById(R.id.etDetail);
        chkDefault = findViewById(R.id.chkDefault);
        tvProvince.setOnClickListener(this);
        tvCity.setOnClickListener(this);
        tvArea.setOnClickListener(this);
        tvDelAddress.setOnClickListener(this);
        // City and area start disabled so the first step is the province. Each is enabled once the
        // level above gets a matching or picked code.
        tvCity.setEnabled(false);
        tvArea.setEnabled(false);
        btnSave = findViewById(R.id.btnSave);
        btnSave.setOnClickListener(this);
        tvDelAddress.setOnClickListener(this);
    }

    /**
     * For an existing address this shows the delete link and loads its detail. A new address loads
     * nothing and waits for the user to tap the province.
     */
    @Override
    protected void setUpData(Bundle savedInstanceState) {
        id = getIntent().getIntExtra("key_id", 0);
        if(id > 0){
            tvDelAddress.setVisibility(View.VISIBLE);
            OkGo.<BaseBean<AddressBean>>get(Api.URL_MINE_ADDRESS_DETAIL).tag(this)
                    .params("id",id)
                    .execute(new JsonCallback<BaseBean<AddressBean>>(AddressActivity.this) {
                        @Override
                        public void onSuccess(Response<BaseBean<AddressBean>> response) {
                            AddressBean addressBean = response.body().data;
                            // With no data the form stays empty and no restore starts, though the
                            // delete link is still shown.
                            if (addressBean != null) {
                                etUserName.setText(addressBean.getName());
                                etMobile.setText(addressBean.getPhone());
                                etDetail.setText(addressBean.getAddress());
                                chkDefault.setChecked(addressBean.getIsDefault() == 1);

                                // The stored codes are set before the lists load so each list
                                // callback can find and show its entry by code.
                                provincecode = addressBean.getProvince();
                                citycode = addressBean.getCity();
                                areacode = addressBean.getArea();
                                // isInit must be true before selectProvince runs, or the province
                                // callback would open a picker instead of going on to the city.
                                isInit = true;
                                selectProvince();
                            }
                        }

                        @Override
                        public void onError(Response<BaseBean<AddressBean>> response) {
                            super.onError(response);
                            tvProvince.setEnabled(true);
                        }
                    });
        }
    }

    /**
     * Fetches all provinces. The field is disabled while the request runs, so a second tap cannot
     * start another, and it is re-enabled on success or error.
     */
    private void selectProvince() {
        tvProvince.setEnabled(false);
        OkGo.<BaseBean<List<ProvinceBean>>>get(Api.URL_MINE_ADDRESS_PROVINCELIST).tag(this)
                .execute(new JsonCallback<BaseBean<List<ProvinceBean>>>(AddressActivity.this) {
                    @Override
                    public void onSuccess(Response<BaseBean<List<ProvinceBean>>> response) {
                        BaseBean<List<ProvinceBean>> baseBean = response.body();
                        final List<ProvinceBean> provinces = baseBean.data;
                        // Re-enabled before the empty check, so an empty or missing list still
                        // leaves the field usable. In a restore the chain stops there and isInit
                        // stays set.
                        tvProvince.setEnabled(true);
                        if (provinces == null || provinces.size() <= 0) {
                            return;
                        }
                        // Shows the name for the current code and enables the city field. If no
                        // province has that code, the name is not updated and a restore goes no
                        // further.
                        if(!StringUtils.isNullOrEmpty(provincecode)){
                            for (ProvinceBean provinceBean : provinces) {
                                if(provinceBean.getProvincecode().equals(provincecode)){
                                    tvProvince.setText(provinceBean.getProvincename());
                                    tvCity.setEnabled(true);
                                    // Only a restore moves on to the city here. A tap on province
                                    // refreshes the name and then opens the picker below.
                                    if (isInit){
                                        selectCity(provincecode);
                                    }
                                    break;
                                }
                            }
                        }
                        // Outside a restore, a single-column picker lists every province. The list
                        // is final so the listener indexes the same list it was built from.
                        if(!isInit) {
                            OptionsPickerView pvOptions = new OptionsPickerBuilder(AddressActivity.this, new OnOptionsSelectListener() {
                                @Override
                                public void onOptionsSelect(int options1, int option2, int options3, View v) {
                                    //返回的分别是三个级别的选中位置
                                    String tx = provinces.get(options1).getPickerViewText();
                                    tvProvince.setText(tx);
                                    // Choosing a different province resets city and area to their
                                    // prompts and clears both codes, so a save cannot mix regions;
                                    // choosing the same one keeps them. The old code must be
                                    // compared before it is replaced on the next line.
                                    if(!provincecode.equals(provinces.get(options1).getProvincecode())){
                                        tvCity.setText("请选择城市");
                                        tvArea.setText("请选择区县");
                                        citycode = "";
                                        areacode = "";
                                    }
                                    provincecode = provinces.get(options1).getProvincecode();
                                    tvCity.setEnabled(true);
                                }
                            }).build();
                            pvOptions.setPicker(provinces);//一级选择器
                            pvOptions.show();
                        }
                    }

                    @Override
                    public void onError(Response<BaseBean<List<ProvinceBean>>> response) {
                        super.onError(response);
                        tvProvince.setEnabled(true);
                    }
                });

    }

    /**
     * Same steps as selectProvince one level down, asking for the cities of the given province
     * code. An empty code shows a toast asking for the province first and sends no request.
     */
    private void selectCity(String provincecode) {
        if (StringUtils.isNullOrEmpty(provincecode)) {
            ToastUtils.getInstance().showToast("请先选择省份");
            return;
        }
        tvCity.setEnabled(false);
        OkGo.<BaseBean<List<CityBean>>>get(Api.URL_MINE_ADDRESS_CITYLIST).tag(this)
                .params("provinceCode", provincecode)
                .execute(new JsonCallback<BaseBean<List<CityBean>>>(AddressActivity.this) {
                    @Override
                    public void onSuccess(Response<BaseBean<List<CityBean>>> response) {
                        BaseBean<List<CityBean>> baseBean = response.body();
                        // Enabled again before the empty check, as for the province list.
                        tvCity.setEnabled(true);
                        final List<CityBean> citys = baseBean.data;
                        if (citys == null || citys.size() <= 0) {
                            return;
                        }
                        // Shows the stored city's name and enables the area field. A restore
                        // continues to the area only when the city code is found in this list.
                        if(!StringUtils.isNullOrEmpty(citycode)){
                            for (CityBean cityBean : citys) {
                                if(cityBean.getCitycode().equals(citycode)){
                                    tvCity.setText(cityBean.getCityname());
                                    tvArea.setEnabled(true);
                                    if (isInit){
                                        selectArea(citycode);
                                    }
                                    break;
                                }
                            }
                        }
                        if(!isInit) {
                            OptionsPickerView pvOptions = new OptionsPickerBuilder(AddressActivity.this, new OnOptionsSelectListener() {
                                @Override
                                public void onOptionsSelect(int options1, int option2, int options3, View v) {
                                    //返回的分别是三个级别的选中位置
                                    String tx = citys.get(options1).getPickerViewText();
                                    tvCity.setText(tx);
                                    // A different city clears only the area code and text, and the
                                    // province stays as chosen. Example: picking city A and then
                                    // city B clears the area, while picking city A again keeps it.
                                    if(!citycode.equals(citys.get(options1).getCitycode())){
                                        tvArea.setText("请选择区县");
                                        areacode = "";
                                    }
                                    citycode = citys.get(options1).getCitycode();
                                    tvArea.setEnabled(true);
                                }
                            }).build();
                            pvOptions.setPicker(citys);//一级选择器
                            pvOptions.show();
                        }
                    }

                    @Override
                    public void onError(Response<BaseBean<List<CityBean>>> response) {
                        super.onError(response);
                        tvCity.setEnabled(true);
                    }
                });

    }

    /**
     * Last level, asking for the areas of the given city code; an empty code shows a toast asking
     * for the city first. It calls no further level, and it ends the restore.
     */
    private void selectArea(String citycode) {
        if (StringUtils.isNullOrEmpty(citycode)) {
            ToastUtils.getInstance().showToast("请先选择城市");
            return;
        }
        tvArea.setEnabled(false);
        OkGo.<BaseBean<List<AreaBean>>>get(Api.URL_MINE_ADDRESS_AREALIST).tag(this)
                .params("cityCode", citycode)
                .execute(new JsonCallback<BaseBean<List<AreaBean>>>(AddressActivity.this) {
                    @Override
                    public void onSuccess(Response<BaseBean<List<AreaBean>>> response) {
                        tvArea.setEnabled(true);
                        final List<AreaBean> areas = response.body().data;
                        if (areas == null || areas.size() <= 0) {
                            return;
                        }
                        // Shows the stored area's name; nothing else depends on the match here.
                        if(!StringUtils.isNullOrEmpty(areacode)){
                            for (AreaBean areaBean : areas) {
                                if(areaBean.getAreacode().equals(areacode)){
                                    tvArea.setText(areaBean.getAreaname());
                                    break;
                                }
                            }
                        }
                        if(!isInit) {
                            OptionsPickerView pvOptions = new OptionsPickerBuilder(AddressActivity.this, new OnOptionsSelectListener() {
                                @Override
                                public void onOptionsSelect(int options1, int option2, int options3, View v) {
                                    //返回的分别是三个级别的选中位置
                                    String tx = areas.get(options1).getPickerViewText();
                                    // This code is the one saveAddress requires before it sends
                                    // anything.
                                    areacode = areas.get(options1).getAreacode();
                                    tvArea.setText(tx);
                                }
                            }).build();
                            pvOptions.setPicker(areas);//一级选择器
                            pvOptions.show();
                        }
                        // Reached for every non-empty list, so the restore ends here and later
                        // callbacks open pickers. An empty or failed list leaves isInit as it was.
                        isInit = false;
                    }

                    @Override
                    public void onError(Response<BaseBean<List<AreaBean>>> response) {
                        super.onError(response);
                        tvArea.setEnabled(true);
                    }
                });

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // A tap is the user's own pick, never a restore, also when a restore stopped before
            // the area (a stored code no longer listed), so it always opens its picker.
            case R.id.tvProvince:
                isInit = false;
                selectProvince();
                break;
            case R.id.tvCity:
                isInit = false;
                selectCity(provincecode);
                break;
            case R.id.tvArea:
                isInit = false;
                selectArea(citycode);
                break;
            // Save and delete leave isInit and the picker state untouched.
            case R.id.btnSave:
                saveAddress();
                break;
            case R.id.tvDelAddress:
                deleteAddress();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every request tagged with this activity so callbacks from requests started here
        // are dropped once it is destroyed.
        OkGo.getInstance().cancelTag(this);
    }
}
