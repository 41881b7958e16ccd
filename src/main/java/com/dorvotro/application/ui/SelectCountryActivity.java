/*
 * Picks a country or a region from an indexed list and hands the choice back to the caller through
 * setResult. The intent's key_type (default 3) decides both the list and the tap: 3 lists
 * countries and saves the tapped one on the server before returning its name, 1 lists first-level
 * regions, and 2 lists the subregions of the region given by key_id and key_name. Region entries
 * are converted to CountryBean so one adapter serves every mode. A type 1 region with children
 * opens another instance of this screen with type 2, whose result comes back through
 * onActivityResult and is passed up.
 */
package com.dorvotro.application.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.dorvotro.application.R;
import com.dorvotro.application.callback.JsonCallback;
import com.dorvotro.application.constant.Api;
import com.dorvotro.application.core.BaseActivity;
import com.dorvotro.application.model.BaseBean;
import com.dorvotro.application.model.CountryBean;
import com.dorvotro.application.model.CountryProvinceBean;
import com.dorvotro.application.utils.ISkipActivityUtil;
import com.dorvotro.application.widgets.indexablerecycleview.IndexableAdapter;
import com.dorvotro.application.widgets.indexablerecycleview.IndexableLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * description:选择国家地区处理
 */
public class SelectCountryActivity extends BaseActivity {
    IndexableLayout indexableLayout;
    CountryAdapter adapter;
    List<CountryBean> mDatas;
    /**
     * Mode from key_type: 3 countries, 1 first-level regions, 2 subregions; initview also uses it
     * to choose the tap action.
     */
    int type;
    /**
     * For type 2, id and name hold the parent region tapped in the type 1 screen and go back in
     * the result bean; name is null when key_name is missing, since getStringExtra returns null
     * then.
     */
    int id;
    String name = "";

    @Override
    protected void setUpContentView() {
        setContentView(R.layout.activity_selectcountry, R.string.title_selectcountry, MODE_BACK);
    }

    @Override
    protected void setUpView() {
        indexableLayout = findViewById(R.id.indexableLayout);
        // Created here because each response in setUpData appends to it before initview hands it
        // to the adapter.
        mDatas = new ArrayList<>();
    }

    @Override
    protected void setUpData(Bundle savedInstanceState) {
        // Any value other than 1, 2 or 3 sends no request and leaves the list empty.
        type = getIntent().getIntExtra("key_type", 3);
        id = getIntent().getIntExtra("key_id", 0);
        name = getIntent().getStringExtra("key_name");
        if (type == 3) {//获取国家列表
            OkGo.<BaseBean<List<CountryBean>>>get(Api.URL_MINE_COUNTRYLIST)
                    .tag(this).execute(new JsonCallback<BaseBean<List<CountryBean>>>(this) {
                @Override
                public void onSuccess(Response<BaseBean<List<CountryBean>>> response) {
                    // A null or empty list skips initview, leaving the screen without entries.
                    List<CountryBean> mList = response.body().resultData;
                    if (mList != null && mList.size() > 0) {
                        mDatas.addAll(mList);
                        initview();
                    }
                }

                @Override
                public void onError(Response<BaseBean<List<CountryBean>>> response) {
                    super.onError(response);
                }
            });
        } else if (type == 2) {//获取下级地区
            // Subregions are asked for with type 2 and the parent's id; the type 1 request below
            // uses id 0.
            OkGo.<BaseBean<List<CountryProvinceBean>>>get(Api.URL_ADD_AREA)
                    .tag(this).params("type", 2).params("id", id)
                    .execute(new JsonCallback<BaseBean<List<CountryProvinceBean>>>(this) {
                @Override
                public void onSuccess(Response<BaseBean<List<CountryProvinceBean>>> response) {
                    List<CountryProvinceBean> mList = response.body().resultData;
                    if (mList != null && mList.size() > 0) {
                        List<CountryBean> countryList = new ArrayList<>();
                        // Each region keeps its id, name and hasChild flag in the CountryBean
                        // fields, so initview can tell whether a region has subregions.
                        for (CountryProvinceBean countryProvinceBean : mList) {
                            CountryBean bean = new CountryBean();
                            bean.setCountryId(countryProvinceBean.getId());
                            bean.setCountryName(countryProvinceBean.getName());
                            bean.setHasChild(countryProvinceBean.getHasChild());
                            countryList.add(bean);
                        }
                        mDatas.addAll(countryList);
                        initview();
                    }
                }

                @Override
                public void onError(Response<BaseBean<List<CountryProvinceBean>>> response) {
                    super.onError(response);
                }
            });
        } else if (type == 1) {//获取一级地区
            OkGo.<BaseBean<List<CountryProvinceBean>>>get(Api.URL_ADD_AREA)
                    .tag(this).params("type", 1).params("id", 0)
                    .execute(new JsonCallback<BaseBean<List<CountryProvinceBean>>>(this) {
                @Override
                public void onSuccess(Response<BaseBean<List<CountryProvinceBean>>> response) {
                    List<CountryProvinceBean> mList = response.body().resultData;
                    if (mList != null && mList.size() > 0) {
                        List<CountryBean> countryList = new ArrayList<>();
                        for (CountryProvinceBean countryProvinceBean : mList) {
                            CountryBean bean = new CountryBean();
                            bean.setCountryId(countryProvinceBean.getId());
                            bean.setCountryName(countryProvinceBean.getName());
                            bean.setHasChild(countryProvinceBean.getHasChild());
                            countryList.add(bean);
                        }
                        mDatas.addAll(countryList);
                        initview();
                    }
                }

                @Override
                public void onError(Response<BaseBean<List<CountryProvinceBean>>> response) {
                    super.onError(response);
                }
            });
        }
    }

    private void initview() {
        // Called once per successful response; it builds the adapter over mDatas and sets the tap
        // handler for the current type.
        adapter = new CountryAdapter(this);
        indexableLayout.setAdapter(adapter);
        indexableLayout.setCompareMode(0);
        adapter.setDatas(mDatas, new IndexableAdapter.IndexCallback<CountryBean>() {
            @Override
            public void onFinished(List<CountryBean> datas) {

            }
        });
        indexableLayout.setOverlayStyle_Center();//设置显示
        adapter.setOnItemContentClickListener(new IndexableAdapter.OnItemContentClickListener<CountryBean>() {
            @Override
            public void onItemClick(View v, int originalPosition, int currentPosition, CountryBean entity) {
                if (type == 3) {//修改国籍
                    updateCountry(entity.getCountryId(), entity.getCountryName());
                } else if (type == 2) {//选择下级地区
                    // Example: opened with key_id 12 and key_name A, tapping a subregion with id
                    // 40 and name B returns a bean with id 12, name A, provinceId 40 and
                    // provinceName B.
                    Intent intent = new Intent();
                    CountryProvinceBean bean = new CountryProvinceBean();
                    bean.setId(id);
                    bean.setName(name);
                    bean.setProvinceId(entity.getCountryId());
                    bean.setProvinceName(entity.getCountryName());
                    intent.putExtra("key_bean", bean);
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (type == 1) {//选择一级地区
                    if (entity.getHasChild()) {//有下级
                        Bundle bundle = new Bundle();
                        bundle.putInt("key_id", entity.getCountryId());
                        bundle.putString("key_name", entity.getCountryName());
                        bundle.putInt("key_type", 2);
                        // Request code 100 brings the subregion's result back to onActivityResult
                        // here, which forwards it to this screen's caller.
                        ISkipActivityUtil.startIntentForResult(SelectCountryActivity.this, SelectCountryActivity.this, SelectCountryActivity.class, bundle, 100);
                    } else {//无下级
                        Intent intent = new Intent();
                        // key_type is 1 here, the same value onActivityResult sets on a forwarded
                        // subregion result, so the caller gets one shape from both paths.
                        intent.putExtra("key_type", type);
                        CountryProvinceBean bean = new CountryProvinceBean();
                        bean.setId(entity.getCountryId());
                        bean.setName(entity.getCountryName());
                        // provinceId 0 and an empty provinceName mark a pick without a second
                        // level.
                        bean.setProvinceId(0);
                        bean.setProvinceName("");
                        intent.putExtra("key_bean", bean);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            }
        });
    }

    /**
     * 修改国籍
     */
    private void updateCountry(int countryId, final String countryName) {
        // Saves the chosen country on the server; the result with key_type 3 and the country name
        // is set, and the screen closed, only in onSuccess.
        OkGo.<BaseBean<String>>get(Api.URL_MINE_UPDATE_COUNTRY)
                .params("countryId", countryId)
                .tag(this)
                .execute(new JsonCallback<BaseBean<String>>(this) {
                    @Override
                    public void onSuccess(Response<BaseBean<String>> response) {
                        Intent intent = new Intent();
                        intent.putExtra("key_type", type);
                        intent.putExtra("key_value", countryName);
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onError(Response<BaseBean<String>> response) {
                        super.onError(response);
                    }
                });
    }

    /**
     * Title rows show the index title entries are grouped under and content rows the entry's
     * countryName; taps reach the listener set in initview.
     */
    private class CountryAdapter extends IndexableAdapter<CountryBean> {
        private LayoutInflater mInflater;

        public CountryAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateTitleViewHolder(ViewGroup parent) {
            View view = mInflater.inflate(R.layout.item_index_country, parent, false);
            return new IndexVH(view);
        }

        @Override
        public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent) {
            View view = mInflater.inflate(R.layout.item_country, parent, false);
            return new ContentVH(view);
        }

        @Override
        public void onBindTitleViewHolder(RecyclerView.ViewHolder holder, String indexTitle) {
            IndexVH vh = (IndexVH) holder;
            vh.tv.setText(indexTitle);
        }

        @Override
        public void onBindContentViewHolder(RecyclerView.ViewHolder holder, CountryBean entity) {
            ContentVH vh = (ContentVH) holder;
            vh.tv.setText(entity.getCountryName());
        }

        private class IndexVH extends RecyclerView.ViewHolder {
            TextView tv;

            public IndexVH(View itemView) {
                super(itemView);
                tv = itemView.findViewById(R.id.tv_index);
            }
        }

        private class ContentVH extends RecyclerView.ViewHolder {
            TextView tv;

            public ContentVH(View itemView) {
                super(itemView);
                tv = itemView.findViewById(R.id.tv_name);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the type 2 child started with code 100 returns here; a result without data leaves
        // this screen open.
        if (resultCode == RESULT_OK && requestCode == 100) {
            if (data != null) {
                // key_type is overwritten with 1, and the child's intent, with its key_bean,
                // becomes this screen's result.
                data.putExtra("key_type", 1);
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the list and update requests still running under this activity's tag.
        OkGo.getInstance().cancelTag(this);
    }
}
