/*
 * A single-field editor that is configured by extras. key_type picks the mode, key_id an optional
 * hint resource, key_maxlen a length cap, key_value the starting text, and key_is_save whether to
 * save on the server. Tapping the right title text runs save, which either sends the text to the
 * nickname or remark endpoint and returns it once the server accepts, or returns it at once when
 * key_is_save is false. Either way the result is RESULT_OK with key_value and key_type.
 */
package com.dorvotro.application.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.dorvotro.application.R;
import com.dorvotro.application.callback.JsonCallback;
import com.dorvotro.application.constant.Api;
import com.dorvotro.application.core.BaseActivity;
import com.dorvotro.application.model.BaseBean;
import com.dorvotro.application.utils.StringUtils;
import com.dorvotro.application.utils.ToastUtils;
import com.dorvotro.application.utils.ViewUtils;

public class UpdateUserInfoEditActivity extends BaseActivity {

    private EditText etContent;
    private int type;
    private int hintId;
    private String value;
    private int maxlength;
    /**
     * Defaults to true, so a caller has to pass false explicitly to skip the network call.
     */
    private boolean isSave;
    @Override
    protected void setUpContentView() {
        setContentView(R.layout.activity_update_userinfo_edit, R.string.title_update_userinfo, -1, R.string.user_info_save, MODE_BACK_RIGHT_TEXT);
        setRightTextColor(R.color.color_ff8612);
        setRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });
    }

    private void save(){
        final String content = etContent.getText().toString().trim();
        // An empty result after trimming repeats the box's hint (the caller's or the layout's) as a
        // toast.
        if(StringUtils.isNullOrEmpty(content)){
            ToastUtils.getInstance().showToast(etContent.getHint().toString());

        }else if(isSave){
            // type 1 selects the nickname endpoint and the nickName parameter. Every other type,
            // including the default 0, goes to the remark endpoint with the remark parameter.
            String url = "";
            if(type==1){
                url = Api.URL_MINE_UPDATE_NICKNAME;
            }else{
                url = Api.URL_MINE_UPDATE_REMARK;
            }
            final String paramName = type==1?"nickName":"remark";
            GetRequest request = OkGo.<BaseBean<String>>get(url).params(paramName,content).tag(this);
            request.execute(new JsonCallback<BaseBean<String>>(this) {
                @Override
                public void onSuccess(Response<BaseBean<String>> response) {
                    // The result is set only after the server accepts the change. On failure a
                    // toast shows and the screen stays open with the text kept.
                    Intent intent = new Intent();
                    intent.putExtra("key_value",content);
                    intent.putExtra("key_type",UpdateUserInfoEditActivity.this.type);
                    UpdateUserInfoEditActivity.this.setResult(Activity.RESULT_OK,intent);
                    UpdateUserInfoEditActivity.this.finish();
                }

                @Override
                public void onError(Response<BaseBean<String>> response) {
                    super.onError(response);
                    ToastUtils.getInstance().showToast("资料修改失败");


                }
            });

        }else{
            Intent intent = new Intent();
            intent.putExtra("key_value",content);
            intent.putExtra("key_type",type);
            setResult(Activity.RESULT_OK,intent);
            finish();
        }
    }

    @Override
    protected void setUpView() {
        etContent = findViewById(R.id.etContent);
    }

    @Override
    protected void setUpData(Bundle savedInstanceState) {

        type = getIntent().getIntExtra("key_type",0);
        hintId = getIntent().getIntExtra("key_id",0);
        // Without a key_maxlen extra, the cap is 10 characters.
        maxlength = getIntent().getIntExtra("key_maxlen", 10);
        etContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxlength)});
        value = getIntent().getStringExtra("key_value");
         isSave = getIntent().getBooleanExtra("key_is_save",true);
        // A key_id of 0 or below keeps the hint from the layout, which save then shows as its
        // toast when the box is empty.
        if(hintId>0){
            etContent.setHint(hintId);
        }
        if(!StringUtils.isNullOrEmpty(value)){
            etContent.setText(value);
            // Puts the cursor at the end of the prefilled text, as the length filter left it.
            etContent.setSelection(etContent.getText().length());
        }
        // type 1 gets a shorter 45dp box aligned left. Every other type gets a taller 90dp box
        // anchored top-left, leaving room for longer text.
        if(type==1){
            etContent.setMinHeight(ViewUtils.dp2px(this,45));
            etContent.setGravity(Gravity.LEFT);

        }else{
            etContent.setMinHeight(ViewUtils.dp2px(this,90));
            etContent.setGravity(Gravity.LEFT|Gravity.TOP);
        }

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any save request still running, so its callback cannot set a result on a
        // finished screen.
        OkGo.getInstance().cancelTag(this);


    }
}
