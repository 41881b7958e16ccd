/*
 * Shows the user's saved addresses in a pull-to-refresh list loaded from
 * Api.URL_MINE_ADDRESS_LIST. The add icon and each row's edit icon open AddressActivity with
 * request code 100, and a RESULT_OK return reloads the list. The row holder reads mDataList by
 * position, and onRefresh fills it. When the screen is opened with key_type 1, tapping a row sends
 * that AddressBean back to the caller and closes the screen. Requests are tagged with the activity
 * and cancelled in onDestroy.
 */
package com.dorvotro.application.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.dorvotro.application.R;
import com.dorvotro.application.callback.JsonCallback;
import com.dorvotro.application.constant.Api;
import com.dorvotro.application.core.BaseListActivity;
import com.dorvotro.application.model.AddressBean;
import com.dorvotro.application.model.BaseBean;
import com.dorvotro.application.utils.ISkipActivityUtil;
import com.dorvotro.application.utils.StringUtils;
import com.dorvotro.application.widgets.pull.BaseViewHolder;
import com.dorvotro.application.widgets.pull.PullRecycler;

import java.util.ArrayList;
import java.util.List;

public class AddressListActivity extends BaseListActivity<AddressBean> {

    /**
     * Read from the key_type extra and defaults to 0. Only the value 1 makes a row tap return the
     * address; any other value leaves taps without effect.
     */
    private int type;
    private Button btnAdd;
    private LinearLayout llBottom;

    @Override
    protected void setUpTitle() {
        setUpTitle(R.string.title_address);
        setRightIcon(R.drawable.ic_address_add);
        setRightIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 100 is the value onActivityResult checks before it reloads. No
                // bundle is passed here, so no key_id goes with it, unlike the edit icon.
                ISkipActivityUtil.startIntentForResult(AddressListActivity.this, AddressListActivity.this, AddressActivity.class, 100);
            }
        });
    }

    @Override
    protected void setUpView() {
        super.setUpView();
        // Paging is off, so the whole list comes back from one request.
        recycler.enableLoadMore(false);
    }

    @Override
    protected void setUpData(Bundle savedInstanceState) {
        super.setUpData(savedInstanceState);
        type = getIntent().getIntExtra("key_type", 0);
        // The list is created and the first load started only when mDataList is still null.
        if (mDataList == null) {
            mDataList = new ArrayList<>();
            recycler.setRefreshing();
        }
    }

    @Override
    public void onRefresh(final int action) {
        // tag(this) lets onDestroy cancel this request through OkGo.getInstance().cancelTag(this).
        OkGo.<BaseBean<List<AddressBean>>>get(Api.URL_MINE_ADDRESS_LIST)
                .tag(this)
                .execute(new JsonCallback<BaseBean<List<AddressBean>>>(AddressListActivity.this) {
                    @Override
                    public void onSuccess(Response<BaseBean<List<AddressBean>>> response) {
                        // This may be null or empty. The check below then adds nothing, but the
                        // adapter is still notified.
                        List<AddressBean> mList = response.body().data;
                        // Action 1 replaces the current rows with the response. Any other action
                        // appends the response to them. The adapter is told either way, so that
                        // cleared rows leave the screen when nothing comes back.
                        if (mDataList.size() > 0 && action == PullRecycler.ACTION_PULL_TO_REFRESH) {
                            mDataList.clear();
                        }
                        if (mList != null && mList.size() > 0) {
                            mDataList.addAll(mList);
                        }
                        adapter.notifyDataSetChanged();
                        // The refresh state is ended on both success and error, so the indicator
                        // stops either way.
                        recycler.onRefreshCompleted();
                    }

                    @Override
                    public void onError(Response<BaseBean<List<AddressBean>>> response) {
                        super.onError(response);
                        recycler.onRefreshCompleted();

                    }
                });
    }

    @Override
    protected BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycleview_item_address, parent, false);
        return new AddressViewHolder(view);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the add and the edit paths use code 100, so a save from either one triggers a fresh
        // pull-to-refresh load.
        if (resultCode == RESULT_OK && requestCode == 100) {
            recycler.setRefreshing();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkGo.getInstance().cancelTag(this);
    }

    class AddressViewHolder extends BaseViewHolder {

        TextView tvReceiveName;
        TextView tvMobile;
        TextView tvAddress;
        ImageView ivEdit;
        ImageView ivAddress;
        TextView tvDefault;

        public AddressViewHolder(View viewItem) {
            super(viewItem);
            tvReceiveName = viewItem.findViewById(R.id.tvReceiveName);
            tvMobile = viewItem.findViewById(R.id.tvMobile);
            tvAddress = viewItem.findViewById(R.id.tvAddress);
            ivEdit = viewItem.findViewById(R.id.ivEdit);
            ivAddress = viewItem.findViewById(R.id.ivAddress);
            tvDefault = viewItem.findViewById(R.id.tvDefault);
        }

        @Override
        public void onBindViewHolder(int position) {
            // The position indexes mDataList directly, so the list and the adapter's count must
            // stay in step.
            final AddressBean bean = mDataList.get(position);
            // A null entry leaves the views as they were.
            if (bean != null){
                tvReceiveName.setText(StringUtils.getText(bean.getName()));
                tvMobile.setText(StringUtils.getText(bean.getPhone()));
                tvAddress.setText(StringUtils.getText(bean.getAddress()));
                // The default badge shows only when isDefault equals 1. Any other value hides it.
                tvDefault.setVisibility(bean.getIsDefault() == 1 ? View.VISIBLE : View.GONE);
                ivEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        // The row's id goes as key_id; the add icon sends no id.
                        bundle.putInt("key_id", bean.getId());
                        ISkipActivityUtil.startIntentForResult(AddressListActivity.this, AddressListActivity.this, AddressActivity.class,bundle,  100);
                    }
                });
            }
        }

        @Override
        public void onItemClick(View view, final int position) {
            AddressBean bean = mDataList.get(position);
            // Only selection mode returns a result; in any other mode this tap does nothing.
            if (type == 1) {
                Intent data = new Intent();
                // putExtra needs AddressBean to be Parcelable or Serializable. key_type is sent
                // back so the caller can tell which mode produced the result.
                data.putExtra("key_bean", bean);
                data.putExtra("key_type", type);
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

}
