/*
 * Collects a feedback text and up to three pictures, then posts them in one request. Tapping a
 * picture slot opens UploadActivity with the slot number and request code 100. onActivityResult
 * decodes the returned file, shows it, encodes it as Base64 PNG and uploads it. A successful
 * upload stores the server path for that slot and reveals the next slot, so slots fill in order.
 * save joins the stored paths with commas and posts them with the text. It toasts and closes on
 * success, and every request is cancelled in onDestroy.
 */
package com.dorvotro.application.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.dorvotro.application.R;
import com.dorvotro.application.callback.CustomExcepiton;
import com.dorvotro.application.callback.DialogCallback;
import com.dorvotro.application.callback.JsonCallback;
import com.dorvotro.application.constant.Api;
import com.dorvotro.application.core.BaseActivity;
import com.dorvotro.application.model.BaseBean;
import com.dorvotro.application.model.ImageResultBean;
import com.dorvotro.application.utils.ISkipActivityUtil;
import com.dorvotro.application.utils.StringUtils;
import com.dorvotro.application.utils.ToastUtils;
import com.dorvotro.application.utils.ViewUtils;

import java.io.ByteArrayOutputStream;

/**
 * 功能：意见反馈
 */

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

    private EditText etContent;
    private TextView tvRemainNum;

    private ImageView ivOne, ivTwo, ivThree;
    /**
     * Server image paths per slot. Each stays empty until that slot's upload succeeds, and save
     * reads all three.
     */
    private String imagePathOne = "", imagePathTwo = "", imagePathThree = "";

    @Override
    protected void setUpContentView() {
        // The title bar's right-hand text acts as the save button.
        setContentView(R.layout.activity_feedback, R.string.title_feedback,-1, R.string.address_save, MODE_BACK_RIGHT_TEXT);
        setRightTextColor(R.color.color_ff8612);
        setRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save(){
        String content = etContent.getText().toString().trim();
        // The text is trimmed first, so input made only of spaces is rejected like empty input.
        if(StringUtils.isNullOrEmpty(content)){
            ToastUtils.getInstance().showToast(R.string.feedback_content_hint);
        }else{
            // Builds a comma-separated path list. A later slot is revealed only after the previous
            // upload succeeds, so with two uploads this gives "p1,p2".
            String imageList = "";
            if(!StringUtils.isNullOrEmpty(imagePathOne)){
                imageList = imagePathOne;
            }
            if(!StringUtils.isNullOrEmpty(imagePathTwo)){
                imageList = imageList+","+imagePathTwo;
            }
            if(!StringUtils.isNullOrEmpty(imagePathThree)){
                imageList = imageList+","+imagePathThree;
            }
            // Only content and imageList vary; every other parameter is a constant.
            PostRequest request = OkGo.post(Api.URL_MINE_FEEDBACK).params("ordeId",0)
                    .params("type", "2")
                    .params("content", content)
                    .params("remark", "app反馈备注可以为空的")
                    .params("phone","")
                    .params("imageList",imageList)
                    .tag(this);
            request.execute(new JsonCallback<BaseBean<String>>(this) {
                @Override
                public void onSuccess(Response<BaseBean<String>> response) {
                    ToastUtils.getInstance().showToast("您的反馈我们已经收到");
                    finish();
                }

                @Override
                public void onError(Response<BaseBean<String>> response) {
                    super.onError(response);
                    // Only a CustomExcepiton's message is shown here; any other error is left to
                    // JsonCallback's own onError.
                    if(response.getException() instanceof CustomExcepiton){
                        CustomExcepiton excepiton = (CustomExcepiton) response.getException();
                        ToastUtils.getInstance().showToast(excepiton.getMsg());
                    }
                }
            });
        }
    }

    @Override
    protected void setUpView() {
        etContent = findViewById(R.id.etContent);
        // The counter shows 300 minus the current length. Example: 12 characters display "288".
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int length = s.length();
                tvRemainNum.setText(""+(300-length));
            }
        });
        // The listener above runs only on later edits, by which time this field has been assigned.
        tvRemainNum = findViewById(R.id.tvRemainNum);

        ivOne = findViewById(R.id.ivOne);
        ivTwo = findViewById(R.id.ivTwo);
        ivThree = findViewById(R.id.ivThree);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)ivOne.getLayoutParams();
        // One params object sizes all three slots as equal squares: (screen width − 46dp) / 3 with
        // integer division. Example: a 1080px screen at density 3 gives (1080 − 138) / 3 = 314px.
        params.width = params.height = (ViewUtils.getScreenWidth(this)-ViewUtils.dp2px(this,46))/3;
        ivOne.setLayoutParams(params);
        ivTwo.setLayoutParams(params);
        ivThree.setLayoutParams(params);

        // Only the first slot is visible at start; uploadImage reveals the others one at a time.
        ivTwo.setVisibility(View.GONE);
        ivThree.setVisibility(View.GONE);


        ivOne.setOnClickListener(this);
        ivTwo.setOnClickListener(this);
        ivThree.setOnClickListener(this);
    }

    @Override
    protected void setUpData(Bundle savedInstanceState) {

    }

    @Override
    public void onClick(View v) {
        Bundle bundle;
        switch (v.getId()){
            // onActivityResult reads "key_type" back from the result to decide which slot the
            // picture belongs to.
            case R.id.ivOne:
                bundle = new Bundle();
                bundle.putInt("key_type", 1);
                ISkipActivityUtil.startIntentForResult(this, FeedBackActivity.this, UploadActivity.class, bundle, 100);
                break;
            case R.id.ivTwo:
                bundle = new Bundle();
                bundle.putInt("key_type", 2);
                ISkipActivityUtil.startIntentForResult(this, FeedBackActivity.this, UploadActivity.class, bundle, 100);
                break;
            case R.id.ivThree:
                bundle = new Bundle();
                bundle.putInt("key_type", 3);
                ISkipActivityUtil.startIntentForResult(this, FeedBackActivity.this, UploadActivity.class, bundle, 100);

                break;

        }
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request code 100 that finished with RESULT_OK are handled.
        if(resultCode == Activity.RESULT_OK && requestCode == 100){
            int type = data.getIntExtra("key_type",0);
            String filePath = data.getStringExtra("photo");
            // An empty path or a slot number outside 1–3 is ignored.
            if(!StringUtils.isNullOrEmpty(filePath) && type >= 1 && type<=3){
                Bitmap imageBitmap = BitmapFactory.decodeFile(filePath);
                // A file that cannot be read as a picture is not uploaded.
                if(imageBitmap == null){
                    ToastUtils.getInstance().showToast("图片读取失败");
                    return;
                }
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value has no effect and the upload holds the
                // full decoded bitmap.
                imageBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                byte[] bytes = baos.toByteArray();
                // Base64.DEFAULT wraps the output with line breaks. From here on filePath holds
                // the encoded image, not a file path.
                bytes = Base64.encode(bytes, Base64.DEFAULT);
                filePath = new String(bytes);
                // The preview is set before the upload, so it stays visible even if the upload
                // then fails.
                if(type == 1){
                    ivOne.setImageBitmap(imageBitmap);
                }else if(type == 2){
                    ivTwo.setImageBitmap(imageBitmap);
                }else if(type == 3){
                    ivThree.setImageBitmap(imageBitmap);
                }
                uploadImage(filePath, type);
            }
        }
    }

    private void uploadImage(String photo, final int type){
        PostRequest request = OkGo.post(Api.URL_MINE_UPLOAD_IMAGE).params("image",photo)
                .params("type", 3)
                .tag(this);
        request.execute(new DialogCallback<BaseBean<ImageResultBean>>(this) {
            @Override
            public void onSuccess(Response<BaseBean<ImageResultBean>> response) {
                ImageResultBean imageInfo = response.body().resultData;
                // With no result data, the slot's path keeps its previous value and the next slot
                // stays hidden.
                if(imageInfo != null){
                    if(type == 1){
                        imagePathOne = imageInfo.getImagePath();
                        // Reveals the next slot only after this one has a stored path.
                        ivTwo.setVisibility(View.VISIBLE);
                    }else if(type == 2){
                        imagePathTwo = imageInfo.getImagePath();
                        ivThree.setVisibility(View.VISIBLE);
                    }else if(type == 3){
                        imagePathThree = imageInfo.getImagePath();
                    }
                }
            }

            @Override
            public void onError(Response<BaseBean<ImageResultBean>> response) {
                // On failure the preview stays shown but the slot's path is not updated, so save
                // leaves this picture out.
                super.onError(response);

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkGo.getInstance().cancelTag(this);
    }
}
