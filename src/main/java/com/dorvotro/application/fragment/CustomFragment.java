/*
 * Runs a form for ordering custom boards. Each time it is shown, it loads option lists and the
 * user's contact details, and it fills every selector with the first option of its list. Tapping a
 * selector opens a picker dialog over the matching list. The chosen board category decides which
 * form sections are visible and, on submit, which fields must be filled. A picture chosen in a
 * separate screen comes back through onActivityResult and is uploaded; its returned path is held
 * in upload until submit sends it. The handlers share three pieces of state: mineBean (the loaded
 * lists), pvOptions (the last picker) and upload.
 */
package com.dorvotro.application.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.dorvotro.application.R;
import com.dorvotro.application.callback.CustomExcepiton;
import com.dorvotro.application.callback.JsonCallback;
import com.dorvotro.application.constant.Api;
import com.dorvotro.application.core.BaseFragment;
import com.dorvotro.application.core.ITabFragment;
import com.dorvotro.application.model.BaseBean;
import com.dorvotro.application.model.CategoryBean;
import com.dorvotro.application.model.CustomItemBean;
import com.dorvotro.application.model.ImageResultBean;
import com.dorvotro.application.ui.UploadActivity;
import com.dorvotro.application.utils.ISkipActivityUtil;
import com.dorvotro.application.utils.StringUtils;
import com.dorvotro.application.utils.ToastUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as a tab page and as the single click listener for its own views. The view fields are
 * assigned in setUpView, and setUpData, onClick and submitCustom all read them.
 */
public class CustomFragment extends BaseFragment implements ITabFragment, View.OnClickListener {

    /**
     * Selector labels showing the current choice; submitCustom reads their text back as the
     * submitted value, so what is displayed is exactly what is sent.
     */
    private TextView tvBoard,tvStructure,tvMaterial,tvTechnology,tvEnvironmental,tvColorSystem,tvColor,tvUpload;
    /**
     * Form sections shown or hidden by the board category picker; llContact and llUpload are
     * looked up but never toggled here.
     */
    private LinearLayout llOther,llStandart,llSize,llAttribute,llRequire,llContact,llUpload;
    /**
     * Free-text inputs read in submitCustom; the four contact fields are prefilled by setUpData.
     */
    private EditText etOtherStandard,etFunc,etBrand,etLength,etWidth,etThickness,etOrderNumber,etDays,
            etPacking,etOhter, etCompanyName,etName,etMobile,etAddress;
    private Button btnConfirmSubmit;
    /**
     * Last successful result of setUpData, null until the first load succeeds and replaced on each
     * reload. Every picker except the board picker takes its list from here.
     */
    private CustomItemBean mineBean;
    /**
     * Holds only the most recently built picker, so onDestroy can dismiss only that one.
     */
    private OptionsPickerView pvOptions;
    /** The address of the uploaded picture, sent as upload; empty until one is uploaded. */
    private String upload = "";

    @Override
    public Fragment getFragment() {
        // Lets a tab host that only knows the ITabFragment interface get this instance as a
        // Fragment.
        return this;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root, so layout parameters from container are not applied to the
        // root view.
        return inflater.inflate(R.layout.fragment_custom, null);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads every time the tab becomes visible again. After a successful load, the contact
        // fields are overwritten with the server values and each selector is reset to its list's
        // first entry, so edits made before hiding are lost.
        if (!hidden) {
            setUpData();
        }
    }

    @Override
    protected void initToolBar() {

    }

    @Override
    public void setUpView(View view) {
        // Each view is looked up once; the ids must exist in fragment_custom or the later listener
        // calls throw.
        tvBoard = view.findViewById(R.id.tvBoard);
        tvStructure = view.findViewById(R.id.tvStructure);
        tvMaterial = view.findViewById(R.id.tvMaterial);
        tvTechnology = view.findViewById(R.id.tvTechnology);
        tvEnvironmental = view.findViewById(R.id.tvEnvironmental);
        tvColorSystem = view.findViewById(R.id.tvColorSystem);
        tvColor = view.findViewById(R.id.tvColor);
        tvUpload = view.findViewById(R.id.tvUpload);
        llOther = view.findViewById(R.id.llOther);
        llStandart = view.findViewById(R.id.llStandart);
        llSize = view.findViewById(R.id.llSize);
        llAttribute = view.findViewById(R.id.llAttribute);
        llRequire = view.findViewById(R.id.llRequire);
        llContact = view.findViewById(R.id.llContact);
        llUpload = view.findViewById(R.id.llUpload);
        etOtherStandard = view.findViewById(R.id.etOtherStandard);
        etFunc = view.findViewById(R.id.etFunc);
        etBrand = view.findViewById(R.id.etBrand);
        etLength = view.findViewById(R.id.etLength);
        etWidth = view.findViewById(R.id.etWidth);
        etThickness = view.findViewById(R.id.etThickness);
        etOrderNumber = view.findViewById(R.id.etOrderNumber);
        etDays = view.findViewById(R.id.etDays);
        etPacking = view.findViewById(R.id.etPacking);
        etOhter = view.findViewById(R.id.etOhter);
        etCompanyName = view.findViewById(R.id.etCompanyName);
        etName = view.findViewById(R.id.etName);
        etMobile = view.findViewById(R.id.etMobile);
        etAddress = view.findViewById(R.id.etAddress);
        btnConfirmSubmit = view.findViewById(R.id.btnConfirmSubmit);


        // All nine clickable views share this fragment as listener; onClick dispatches by view id.
        tvBoard.setOnClickListener(this);
        tvStructure.setOnClickListener(this);
        tvMaterial.setOnClickListener(this);
        tvTechnology.setOnClickListener(this);
        tvEnvironmental.setOnClickListener(this);
        tvColorSystem.setOnClickListener(this);
        tvColor.setOnClickListener(this);
        tvUpload.setOnClickListener(this);
        btnConfirmSubmit.setOnClickListener(this);

    }

    @Override
    public void setUpData() {
        // Tagged with this fragment, like every request here. The callback runs only on success;
        // on failure mineBean keeps its earlier value.
        OkGo.<BaseBean<CustomItemBean>>get(Api.URL_MALL_SELECTITEMS)
                .tag(this)
                .execute(new JsonCallback<BaseBean<CustomItemBean>>(mContext) {
                    @Override
                    public void onSuccess(Response<BaseBean<CustomItemBean>> response) {
                        // A null data leaves every view unchanged and leaves the earlier lists in
                        // mineBean unused; later picker clicks check for null and do nothing.
                        mineBean = response.body().data;
                        if (mineBean != null) {
                            etCompanyName.setText(mineBean.getUser().getCompanyName());
                            etAddress.setText(mineBean.getUser().getCompanyAddress());
                            etName.setText(mineBean.getUser().getName());
                            etMobile.setText(mineBean.getUser().getPhone());

                            // Each selector defaults to its list's first entry. An empty or
                            // missing list leaves the label with its previous text, for example
                            // the value from an earlier load.
                            if (mineBean.getWickList() != null && mineBean.getWickList().size() > 0) {
                                tvStructure.setText(mineBean.getWickList().get(0).getName());
                            }
                            if (mineBean.getStructure() != null && mineBean.getStructure().size() > 0) {
                                tvMaterial.setText(mineBean.getStructure().get(0).getAttrValue());
                            }
                            if (mineBean.getTechnology() != null && mineBean.getTechnology().size() > 0) {
                                tvTechnology.setText(mineBean.getTechnology().get(0).getAttrValue());
                            }
                            if (mineBean.getEnvironmental() != null && mineBean.getEnvironmental().size() > 0) {
                                tvEnvironmental.setText(mineBean.getEnvironmental().get(0).getName());
                            }
                            if (mineBean.getColorSystem() != null && mineBean.getColorSystem().size() > 0) {
                                tvColorSystem.setText(mineBean.getColorSystem().get(0).getName());
                                // The default color is the first color of the first color system,
                                // so the two labels start out consistent.
                                if (mineBean.getColorSystem().get(0).getColor() != null && mineBean.getColorSystem().get(0).getColor().size() > 0) {
                                    tvColor.setText(mineBean.getColorSystem().get(0).getColor().get(0).getName());
                                }
                            }
                        }
                    }
                });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvBoard:
                // The four board categories are fixed here with ids 1 to 4 and rebuilt on every
                // click. The picker's options1 indexes straight into this list, e.g. picking the
                // third row gives categorys.get(2).
                List<CategoryBean> categorys = new ArrayList<>();
                categorys.add(new CategoryBean(1, "生态板"));
                categorys.add(new CategoryBean(2, "多层板"));
                categorys.add(new CategoryBean(3, "包装版"));
                categorys.add(new CategoryBean(4, "其他"));
                // A new picker is built on every click and replaces pvOptions; the previous one is
                // no longer referenced.
                pvOptions = new OptionsPickerBuilder(getContext(), new OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3, View v) {
                        String category = categorys.get(options1).getPickerViewText();
                        tvBoard.setText(category);
                        // The fourth category shows only the free-text section. The first shows
                        // every section, including the structure selector. The second hides the
                        // structure selector. The third hides the standard section. submitCustom
                        // compares the same label strings, so a label changed here must be changed
                        // there too.
                        if (category.equals("其他")) {
                            llOther.setVisibility(View.VISIBLE);
                            llStandart.setVisibility(View.GONE);
                            llSize.setVisibility(View.GONE);
                            llAttribute.setVisibility(View.GONE);
                            llRequire.setVisibility(View.GONE);
                        } else if (category.equals("生态板")) {
                            llOther.setVisibility(View.GONE);
                            tvStructure.setVisibility(View.VISIBLE);
                            llStandart.setVisibility(View.VISIBLE);
                            llSize.setVisibility(View.VISIBLE);
                            llAttribute.setVisibility(View.VISIBLE);
                            llRequire.setVisibility(View.VISIBLE);
                        } else if (category.equals("多层板")) {
                            llOther.setVisibility(View.GONE);
                            llStandart.setVisibility(View.VISIBLE);
                            tvStructure.setVisibility(View.GONE);
                            llSize.setVisibility(View.VISIBLE);
                            llAttribute.setVisibility(View.VISIBLE);
                            llRequire.setVisibility(View.VISIBLE);
                        } else if (category.equals("包装版")) {
                            llOther.setVisibility(View.GONE);
                            llStandart.setVisibility(View.GONE);
                            llSize.setVisibility(View.VISIBLE);
                            llAttribute.setVisibility(View.VISIBLE);
                            llRequire.setVisibility(View.VISIBLE);
                        }
                    }
                }).build();
                pvOptions.setPicker(categorys);
                pvOptions.show();
                break;
            case R.id.tvStructure:
                // Each picker opens only when its list has entries; otherwise the click does
                // nothing. Before the lists have loaded (or when that failed) mineBean is null.
                if (mineBean != null && mineBean.getWickList() != null && mineBean.getWickList().size() > 0) {
                    // The structure selector is fed from getWickList; the chosen row's picker text
                    // becomes the label.
                    pvOptions = new OptionsPickerBuilder(getContext(), new OnOptionsSelectListener() {
                        @Override
                        public void onOptionsSelect(int options1, int option2, int options3, View v) {
                            // options1 is the row index within the list given to setPicker below.
                            String category = mineBean.getWickList().get(options1).getPickerViewText();
                            tvStructure.setText(category);
                        }
                    }).build();
                    pvOptions.setPicker(mineBean.getWickList());
                    pvOptions.show();
                }
                break;
            case R.id.tvMaterial:
                // The material selector is fed from getStructure, using the same
                // open-only-when-non-empty rule.
                if (mineBean != null && mineBean.getStructure() != null && mineBean.getStructure().size() > 0) {
                    pvOptions = new OptionsPickerBuilder(getContext(), new OnOptionsSelectListener() {
                        @Override
                        public void onOptionsSelect(int options1, int option2, int options3, View v) {
                            String category = mineBean.getStructure().get(options1).getPickerViewText();
                            tvMaterial.setText(category);
                        }
                    }).build();
                    pvOptions.setPicker(mineBean.getStructure());
                    pvOptions.show();
                }
                break;
            case R.id.tvTechnology:
                // The technology selector follows the same pattern over getTechnology.
                if (mineBean != null && mineBean.getTechnology() != null && mineBean.getTechnology().size() > 0) {
                    pvOptions = new OptionsPickerBuilder(getContext(), new OnOptionsSelectListener() {
                        @Override
                        public void onOptionsSelect(int options1, int option2, int options3, View v) {
                            String category = mineBean.getTechnology().get(options1).getPickerViewText();
                            tvTechnology.setText(category);
                        }
                    }).build();
                    pvOptions.setPicker(mineBean.getTechnology());
                    pvOptions.show();
                }
                break;
            case R.id.tvEnvironmental:
                // The environmental selector follows the same pattern over getEnvironmental.
                if (mineBean != null && mineBean.getEnvironmental() != null && mineBean.getEnvironmental().size() > 0) {
                    pvOptions = new OptionsPickerBuilder(getContext(), new OnOptionsSelectListener() {
                        @Override
                        public void onOptionsSelect(int options1, int option2, int options3, View v) {
                            String category = mineBean.getEnvironmental().get(options1).getPickerViewText();
                            tvEnvironmental.setText(category);
                        }
                    }).build();
                    pvOptions.setPicker(mineBean.getEnvironmental());
                    pvOptions.show();
                }
                break;
            case R.id.tvColorSystem:
                // The color system picker also drives the color label; see the reset inside its
                // listener.
                if (mineBean != null && mineBean.getColorSystem() != null && mineBean.getColorSystem().size() > 0) {
                    pvOptions = new OptionsPickerBuilder(getContext(), new OnOptionsSelectListener() {
                        @Override
                        public void onOptionsSelect(int options1, int option2, int options3, View v) {
                            String category = mineBean.getColorSystem().get(options1).getPickerViewText();
                            tvColorSystem.setText(category);
                            // Picking a color system resets the color to that system's first
                            // color, or to none when it has no colors, so tvColor never keeps a
                            // color from a different system.
                            if (mineBean.getColorSystem().get(options1).getColor() != null && mineBean.getColorSystem().get(options1).getColor().size() > 0) {
                                tvColor.setText(mineBean.getColorSystem().get(options1).getColor().get(0).getName());
                            } else {
                                tvColor.setText("");
                            }
                        }
                    }).build();
                    pvOptions.setPicker(mineBean.getColorSystem());
                    pvOptions.show();
                }
                break;
            case R.id.tvColor:
                // Colors are looked up by the color system's displayed name, not by index. A blank
                // label means no picker opens, and if two systems share a name, their colors are
                // merged into one picker list.
                String colorSystem = tvColorSystem.getText().toString().trim();
                if (!StringUtils.isNullOrEmpty(colorSystem)) {
                    if (mineBean != null && mineBean.getColorSystem() != null && mineBean.getColorSystem().size() > 0) {
                        // offer only the colors of the currently selected color system
                        final List<CustomItemBean.ColorSystemBean.ColorBean> colors = new ArrayList<>();
                        for (CustomItemBean.ColorSystemBean colorSystemBean : mineBean.getColorSystem()) {
                            // For example, if the label reads a system with three colors, colors
                            // ends up holding those three, and picking row 1 sets the second one.
                            if ( colorSystemBean.getName().equals(colorSystem) && colorSystemBean.getColor() != null) {
                                colors.addAll(colorSystemBean.getColor());
                            }
                        }
                        // Like the other pickers, it opens only when there are colors to offer.
                        if (colors.size() > 0) {
                            pvOptions = new OptionsPickerBuilder(getContext(), new OnOptionsSelectListener() {
                                @Override
                                public void onOptionsSelect(int options1, int option2, int options3, View v) {
                                    String category = colors.get(options1).getPickerViewText();
                                    tvColor.setText(category);
                                }
                            }).build();
                            pvOptions.setPicker(colors);
                            pvOptions.show();
                        }
                    }
                }
                break;
            case R.id.tvUpload: {
                // The upload screen gets key_type 1 in its bundle; onActivityResult reads the
                // picture path from the returned intent.
                Bundle bundle = new Bundle();
                // The upload screen is opened with key_type 1 and request code 101 (MainActivity
                // keeps 100 for itself). onActivityResult checks for that same 101.
                bundle.putInt("key_type", 1);
                // getContext() is cast to Activity, so the fragment must be attached to an
                // Activity context when this runs.
                ISkipActivityUtil.startIntentForResult((Activity) getContext(), getContext(), UploadActivity.class, bundle, 101);

            }
            break;
            case R.id.btnConfirmSubmit:
                submitCustom();
                break;
        }

    }

    private void submitCustom() {
        // Every field is read as trimmed text, so surrounding spaces are never validated or sent.
        String board = tvBoard.getText().toString().trim();
        String otherStandard = etOtherStandard.getText().toString().trim();
        String structure = tvStructure.getText().toString().trim();
        String func = etFunc.getText().toString().trim();
        String brand = etBrand.getText().toString().trim();
        String width = etWidth.getText().toString().trim();
        String length = etLength.getText().toString().trim();
        String thickness = etThickness.getText().toString().trim();
        String material = tvMaterial.getText().toString().trim();
        String technology = tvTechnology.getText().toString().trim();
        String environmental = tvEnvironmental.getText().toString().trim();
        String colorSystem = tvColorSystem.getText().toString().trim();
        String color = tvColor.getText().toString().trim();
        String orderNumber = etOrderNumber.getText().toString().trim();
        String days = etDays.getText().toString().trim();
        String packing = etPacking.getText().toString().trim();
        String other = etOhter.getText().toString().trim();
        String companyname = etCompanyName.getText().toString().trim();
        String name = etName.getText().toString().trim();
        String mobile = etMobile.getText().toString().trim();
        String address = etAddress.getText().toString().trim();

        // Validation depends on the board label, and each failure shows the same toast and sends
        // nothing. The fourth category requires only the free-text standard, then blanks the six
        // selector values so their server defaults are not sent.
        if (board.equals("其他")) {
            if (StringUtils.isNullOrEmpty(otherStandard)) {
                ToastUtils.getInstance().showToast("请将定制信息填写完整");
                return;
            } else {
                structure = "";
                material = "";
                technology = "";
                environmental = "";
                color = "";
                colorSystem = "";
            }
        } else if (board.equals("生态板")) {
            // The first category requires structure, function, all three dimensions, color system,
            // order quantity and days. The second requires the same minus structure, whose
            // selector it hides. The third requires only the dimensions, quantity and days.
            if (StringUtils.isNullOrEmpty(structure) || StringUtils.isNullOrEmpty(func)
                    || StringUtils.isNullOrEmpty(length) || StringUtils.isNullOrEmpty(width)
                    || StringUtils.isNullOrEmpty(thickness) || StringUtils.isNullOrEmpty(colorSystem)
                    || StringUtils.isNullOrEmpty(orderNumber) || StringUtils.isNullOrEmpty(days)
                    ) {
                ToastUtils.getInstance().showToast("请将定制信息填写完整");
                return;
            }
        }else if (board.equals("多层板")){
            if (StringUtils.isNullOrEmpty(func)
                    || StringUtils.isNullOrEmpty(length) || StringUtils.isNullOrEmpty(width)
                    || StringUtils.isNullOrEmpty(thickness) || StringUtils.isNullOrEmpty(colorSystem)
                    || StringUtils.isNullOrEmpty(orderNumber) || StringUtils.isNullOrEmpty(days)
                    ) {
                ToastUtils.getInstance().showToast("请将定制信息填写完整");
                return;
            }
        }else if (board.equals("包装版")){
            if (StringUtils.isNullOrEmpty(length) || StringUtils.isNullOrEmpty(width)
                    || StringUtils.isNullOrEmpty(thickness) || StringUtils.isNullOrEmpty(orderNumber)
                    || StringUtils.isNullOrEmpty(days)) {
                ToastUtils.getInstance().showToast("请将定制信息填写完整");
                return;
            }
        }

        // The form is flattened into one JSON object whose keys are the names the server reads;
        // moisture is always sent empty, and upload is whatever the last successful upload
        // returned.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("board", board);
            jsonObject.put("structure", structure);
            jsonObject.put("func", func);
            jsonObject.put("brand", brand);
            jsonObject.put("lenth", length);
            jsonObject.put("width", width);
            jsonObject.put("thickness", thickness);
            jsonObject.put("material", material);
            jsonObject.put("technology", technology);
            jsonObject.put("environmental", environmental);
            jsonObject.put("moisture", "");
            jsonObject.put("colorsystem", colorSystem);
            jsonObject.put("color", color);
            jsonObject.put("ordernumber", orderNumber);
            jsonObject.put("days", days);
            jsonObject.put("packing", packing);
            jsonObject.put("otherstandard", other);
            jsonObject.put("other", otherStandard);
            jsonObject.put("upload", upload);
            jsonObject.put("companyname", companyname);
            jsonObject.put("name", name);
            jsonObject.put("mobile", mobile);
            jsonObject.put("address", address);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The whole form travels as this single string rather than as separate request parameters.
        String customization = jsonObject.toString();

        Log.e("CustomFragment", customization);

        // Sent as a GET with the JSON as the customization query parameter; the BaseBean<String>
        // response body is not read on success.
        OkGo.<BaseBean<String>>get(Api.URL_MALL_CUSTOM)
                .tag(this)
                .params("customization", customization)
                .execute(new JsonCallback<BaseBean<String>>(mContext) {

                    @Override
                    public void onSuccess(Response<BaseBean<String>> response) {
                        // The form is not cleared and upload is not reset, so a second submit
                        // sends the same values and picture again.
                        ToastUtils.getInstance().showToast("提交成功");
                    }

                    @Override
                    public void onError(Response<BaseBean<String>> response) {
                        super.onError(response);
                        // Only a CustomExcepiton carries a server message to show; other failures
                        // get only what JsonCallback.onError does.
                        if (response.getException() instanceof CustomExcepiton) {
                            ToastUtils.getInstance().showToast(((CustomExcepiton) response.getException()).getMsg());
                        }
                    }
                });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request 101 with non-null data is read.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // The upload screen returns the picture as a file path in the photo extra.
                String userPhoto = data.getStringExtra("photo");
                data.getIntExtra("key_type", 1);
                // Decoding serves as a readability check: BitmapFactory.decodeFile returns null
                // when the file cannot be decoded as an image.
                Bitmap imageBitmap = BitmapFactory.decodeFile(userPhoto);
                // A file that cannot be read as a picture is not uploaded.
                if (imageBitmap == null) {
                    ToastUtils.getInstance().showToast("图片读取失败");
                    return;
                }
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                imageBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                // The file at the returned path is what gets uploaded.
                uploadImage(userPhoto);
            }
        }

    }

    /** Uploads the picked picture as the profile form does; its address is kept for submit. */
    private void uploadImage(String photo) {
        // Multipart POST with the file under imgFile. On failure, upload keeps its previous value,
        // so a later submit sends the earlier picture path or an empty string.
        OkGo.<BaseBean<ImageResultBean>>post(Api.URL_MINE_UPLOAD)
                .params("imgFile", new File(photo)).tag(this)
                .execute(new JsonCallback<BaseBean<ImageResultBean>>(mContext) {
                    @Override
                    public void onSuccess(Response<BaseBean<ImageResultBean>> response) {
                        // Each successful upload overwrites the path, so only the most recently
                        // uploaded picture is submitted.
                        upload = response.body().data.getPicturePath();
                    }
                });
    }

    @Override
    public void onDestroy() {
        // A picker still on screen is dismissed before the fragment goes away; pvOptions is
        // cleared only in that case.
        if (pvOptions != null && pvOptions.isShowing()) {
            pvOptions.dismiss();
            pvOptions = null;
        }
        super.onDestroy();
    }
}
