/*
 * Shows the saved search keywords as tappable tags and opens a result screen for a typed or tapped
 * keyword. The intent's key_type picks the history: 0, 1 or 2 use the service list and
 * ServiceSearchActivity, other values the gift list and GiftSearchActivity. A search moves its
 * keyword to the end of the list, saves the list under the matching preference key and starts the
 * result screen with request code 100. A RESULT_OK return carrying key_type 0 or 1 runs setUpData
 * again to rebuild the tags from storage.
 */
package com.dorvotro.application.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvotro.application.R;
import com.dorvotro.application.core.BaseActivity;
import com.dorvotro.application.utils.ISkipActivityUtil;
import com.dorvotro.application.utils.L;
import com.dorvotro.application.utils.PrefUtils;
import com.dorvotro.application.utils.StringUtils;
import com.dorvotro.application.utils.ToastUtils;
import com.dorvotro.application.widgets.flowlayout.FlowLayout;
import com.dorvotro.application.widgets.flowlayout.TagAdapter;
import com.dorvotro.application.widgets.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * description:搜索页面
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener{
    private EditText etSearch;
    private TextView tvCancle;
    /**
     * History behind the tags; search appends to it and deleteHistory clears it, each then writing
     * it back to preferences. It can be null when nothing is stored, and search then creates it.
     */
    private List<String> keyWords;
    /**
     * 0 to 2 mean service and 3 means gift; setUpData and tag taps treat any other value as gift,
     * while search and deleteHistory act only for 0 to 2 or 3.
     */
    private int type;
    private int status = 0;
    private TagFlowLayout mFlowLayout;
    private ImageView ivDel;

    @Override
    protected void setUpContentView() {
        setContentView(R.layout.activity_search);
    }

    @Override
    protected void setUpView() {
        etSearch = findViewById(R.id.etSearch);
        etSearch.setOnKeyListener(new View.OnKeyListener() {
            //键盘监听
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The keyboard's Enter key starts the search, once on its key-up (its key-down
                // comes too).
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    search();
                }
                // Returning false leaves the key event unconsumed, so the field's own handling
                // still runs.
                return false;
            }
        });
        ivDel = findViewById(R.id.ivDel);
        tvCancle = findViewById(R.id.tvCancle);
        mFlowLayout = findViewById(R.id.fl_history);
        tvCancle.setOnClickListener(this);
        ivDel.setOnClickListener(this);
    }

    /**
     * Runs at startup and again from onActivityResult with a null bundle; each run reads the list
     * fresh from preferences and sets a new adapter built from it.
     */
    @Override
    protected void setUpData(Bundle savedInstanceState) {
        type = getIntent().getIntExtra("key_type", 0);
        if (type == 0 || type == 1 || type == 2) {
            keyWords = PrefUtils.getDataList(this, "key_search_keywords_service");
        } else {
            keyWords = PrefUtils.getDataList(this, "key_search_keywords_gift");
        }
        // With no stored keywords no adapter is set, so the layout keeps whatever adapter it
        // already had.
        if (keyWords != null && keyWords.size() > 0) {
            mFlowLayout.setAdapter(new TagAdapter<String>(keyWords) {
                @Override
                public View getView(FlowLayout parent, int position, final String histroy) {
                    View convertView = LayoutInflater.from(SearchActivity.this).inflate(R.layout.flowlayout_item_history_text, null);
                    TextView textView = convertView.findViewById(R.id.tv_history);
                    textView.setText(histroy);
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A tag tap opens the same result screen as search but leaves the
                            // history order and storage unchanged.
                            if (type == 0 || type == 1 || type == 2) {
                                Bundle bundle = new Bundle();
                                bundle.putString("key_name", histroy);
                                bundle.putInt("key_type", 0);
                                ISkipActivityUtil.startIntentForResult(SearchActivity.this, SearchActivity.this, ServiceSearchActivity.class, bundle, 100);
                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putString("key_name", histroy);
                                bundle.putInt("key_type", 1);
                                ISkipActivityUtil.startIntentForResult(SearchActivity.this, SearchActivity.this, GiftSearchActivity.class, bundle, 100);
                            }
                        }
                    });
                    return convertView;
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivDel:{//清除历史记录
                deleteHistory();
            }break;
            case R.id.tvCancle:{//取消
                finish();
            }break;
        }
    }

    /**
     * 搜索
     */
    private void search() {
        // Trimmed first, so "  shoes " is stored and sent as "shoes", and an all-space entry only
        // shows the toast.
        String keyWord = etSearch.getText().toString().trim();
        if (StringUtils.isNullOrEmpty(keyWord)) {
            ToastUtils.getInstance().showToast("请输入搜索关键词");
        } else {
            if (keyWords == null) {
                keyWords = new ArrayList<>();
            }
            if (keyWords.contains(keyWord)) {//如果已经包含有该关键词了，先移除再添加，即把关键词移到最后面去
                keyWords.remove(keyWord);
            }
            // Example: with history [a, b, c] a search for b gives [a, c, b], so repeating a
            // search adds no second copy.
            keyWords.add(keyWord);
            if (type == 0 || type == 1 || type == 2) {
                PrefUtils.setDataList(this, "key_search_keywords_service", keyWords);
                Bundle bundle = new Bundle();
                bundle.putString("key_name", keyWord);
                bundle.putInt("key_type", 0);
                ISkipActivityUtil.startIntentForResult(this, SearchActivity.this, ServiceSearchActivity.class, bundle, 100);
            } else if(type == 3){
                PrefUtils.setDataList(this, "key_search_keywords_gift", keyWords);
                Bundle bundle = new Bundle();
                bundle.putString("key_name", keyWord);
                bundle.putInt("key_type", 1);
                ISkipActivityUtil.startIntentForResult(this,SearchActivity.this, GiftSearchActivity.class, bundle, 100);
            }
        }
    }

    /**
     * 删除历史记录
     */
    private void deleteHistory() {
        // Nothing happens when the list is null or already empty.
        if(keyWords != null && keyWords.size() > 0){
            if(type == 0 || type == 1 || type == 2){
                keyWords.clear();
                PrefUtils.setDataList(this,"key_search_keywords_service",keyWords);
                // The adapter is null when the history was empty at load and this list was later
                // created by search.
                if (mFlowLayout.getAdapter() != null) mFlowLayout.getAdapter().notifyDataChanged();
            }else if(type == 3){
                keyWords.clear();
                PrefUtils.setDataList(this,"key_search_keywords_gift",keyWords);
                if (mFlowLayout.getAdapter() != null) mFlowLayout.getAdapter().notifyDataChanged();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 100 && resultCode == RESULT_OK){
            // key_type in the returned data is 0 (service) or 1 (gift): the history is read again
            // and the tags rebuilt from it. Any other value keeps the current list.
            int type = data.getIntExtra("key_type",0);
            // This local type shadows the field, so the field keeps the value read from the
            // starting intent.
            L.d("type="+type);
            if(type == 0 || type == 1){
                // setUpData reads type from the starting intent, not from the returned data, so
                // the same history list is reloaded.
                setUpData(null);
            }
        }
    }
}
