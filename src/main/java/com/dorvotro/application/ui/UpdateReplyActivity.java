/*
 * Lets the user type a reply for a content item, sends it to the server and passes the text back
 * to the caller on success. The caller configures it through extras: key_id is sent as contentId,
 * key_type picks the layout, key_maxlen caps the length (10 if absent) and key_value prefills the
 * box. The right title-bar text calls save, which posts contentId and content and, on success,
 * returns key_value and key_type with RESULT_OK. Requests are tagged with the activity so
 * onDestroy can cancel any still running.
 */
package com.dorvotro.application.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.dorvotro.application.R;
import com.dorvotro.application.callback.JsonCallback;
import com.dorvotro.application.constant.Api;
import com.dorvotro.application.core.BaseActivity;
import com.dorvotro.application.model.BaseBean;
import com.dorvotro.application.utils.StringUtils;
import com.dorvotro.application.utils.ToastUtils;
import com.dorvotro.application.utils.ViewUtils;

public class UpdateReplyActivity extends BaseActivity {


    private EditText etContent;
    private TextView tvRemainNum;
    /**
     * Length cap from key_maxlen, enforced by an InputFilter and also checked by the counter
     * watcher.
     */
    private int maxlength;
    private int id;
    /**
     * A value of 1 gives the compact layout with no counter; any other value shows the
     * remaining-character counter. It is returned unchanged to the caller.
     */
    private int type;
    private String value;

    @Override
    protected void setUpContentView() {
        setContentView(R.layout.activity_update_userinfo_edit, R.string.title_updatereply, -1, R.string.updatereply_send, MODE_BACK_RIGHT_TEXT);
        setRightTextColor(R.color.color_ff8612);
        setRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        // Trimmed before the empty check, so whitespace-only text counts as empty and shows the
        // hint toast without sending anything.
        final String content = etContent.getText().toString().trim();
        if (StringUtils.isNullOrEmpty(content)) {
            ToastUtils.getInstance().showToast(R.string.updatereply_hint);
            return;
        } else {
            PostRequest<BaseBean<String>> post = OkGo.<BaseBean<String>>post(Api.URL_MINE_REWARDINFO)
                    .params("contentId", id)
                    .params("content", content)
                    .tag(this);
            post.execute(new JsonCallback<BaseBean<String>>(this) {
                @Override
                public void onSuccess(Response<BaseBean<String>> response) {
                    ToastUtils.getInstance().showToast("留言成功");
                    Intent intent = new Intent();
                    intent.putExtra("key_value", content);
                    intent.putExtra("key_type", type);
                    // The caller gets the trimmed text and the same type it passed in.
                    setResult(RESULT_OK, intent);
                    finish();
                }

                @Override
                public void onError(Response<BaseBean<String>> response) {
                    super.onError(response);
                    // On error the screen stays open so the user can try again.
                    ToastUtils.getInstance().showToast("留言失败");
                }
            });
        }
    }

    @Override
    protected void setUpView() {
        etContent = findViewById(R.id.etContent);
        tvRemainNum = findViewById(R.id.tvRemainNum);
    }

    @Override
    protected void setUpData(Bundle savedInstanceState) {
        type = getIntent().getIntExtra("key_type", 0);
        id = getIntent().getIntExtra("key_id", 0);
        maxlength = getIntent().getIntExtra("key_maxlen", 10);
        // LengthFilter stops input past maxlength as it is typed.
        etContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxlength)});
        value = getIntent().getStringExtra("key_value");
        if (!StringUtils.isNullOrEmpty(value)) {
            etContent.setText(value);
        }
        if (type == 1) {
            tvRemainNum.setVisibility(View.GONE);
            etContent.setMinHeight(ViewUtils.dp2px(this, 45));
            etContent.setGravity(Gravity.LEFT);
        } else {
            tvRemainNum.setVisibility(View.VISIBLE);
            // Starts at the full cap rather than the cap minus any prefilled text; the watcher
            // updates it after the first edit.
            tvRemainNum.setText("" + maxlength);
            etContent.setMinHeight(ViewUtils.dp2px(this, 90));
            etContent.setGravity(Gravity.TOP
                    | Gravity.LEFT);
            etContent.addTextChangedListener(new TextWatcher() {

                private CharSequence text;

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                    // Keeps the edited text so afterTextChanged can measure its length.
                    text = s;

                }

                @Override
                public void afterTextChanged(Editable s) {
                    int editStart = etContent.getSelectionStart();
                    int editEnd = etContent.getSelectionEnd();

                    // If the text is over maxlength, the range from one character before the
                    // cursor to the selection end is removed and the text is reset.
                    if (text.length() > maxlength) {
                        s.delete(editStart - 1, editEnd);
                        etContent.setText(s);
                        etContent.setSelection(editStart);

                    }
                    // Example: with maxlength 10 and 7 characters the counter shows 3; any length
                    // over the cap shows 0.
                    tvRemainNum.setText(text.length() > maxlength ? "0" : "" + (maxlength - text.length()));
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a pending reply post so its callback does not act on a finished activity.
        OkGo.getInstance().cancelTag(this);
    }
}
