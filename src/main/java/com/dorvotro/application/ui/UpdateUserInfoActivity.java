/*
 * Lets the user edit a company profile. On start it fetches the current profile, fills the text
 * boxes, shows any stored images and keeps each image's server path in one of four string fields.
 * Tapping an upload label opens UploadActivity with a key_type from 1 to 4 under request code 200.
 * The returned picture is shown at once and posted to the upload endpoint, and the path that
 * endpoint returns overwrites the matching field. Save checks four text boxes and posts them
 * together with the four image paths, then finishes the screen on success. Every request is tagged
 * with the activity so onDestroy can cancel it.
 */
package com.dorvotro.application.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.dorvotro.application.R;
import com.dorvotro.application.callback.CustomExcepiton;
import com.dorvotro.application.callback.JsonCallback;
import com.dorvotro.application.constant.Api;
import com.dorvotro.application.core.BaseActivity;
import com.dorvotro.application.model.BaseBean;
import com.dorvotro.application.model.ImageResultBean;
import com.dorvotro.application.model.UserInfoBean;
import com.dorvotro.application.utils.ISkipActivityUtil;
import com.dorvotro.application.utils.StringUtils;
import com.dorvotro.application.utils.ToastUtils;
import com.dorvotro.application.utils.imageloader.GlideImgManager;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class UpdateUserInfoActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivUserPhoto,ivLicense,ivIdCardFront,ivIdCardBack;
    private EditText etUserName,etContact,etPhone,etCompanyName,etCompanyAddress;
    private TextView tvUploadPhoto,tvUploadLicense,tvLicense,tvIdCardFront,tvIdCardBack,tvUploadIdCardFront,tvUploadIdCardBack;
    private Button btnSave;
    /**
     * These four paths are what save posts for the avatar and the three documents. They start
     * empty and change only when initData finds a stored image or uploadImage succeeds, so a slot
     * that was never filled is posted as an empty string.
     */
    private String userPhoto = "";
    private String idCardFront = "";
    private String idCardBack = "";
    private String license = "";
    @Override
    protected void setUpContentView() {
        setContentView(R.layout.activity_update_userinfo, R.string.title_update_userinfo, -1, -1, MODE_BACK_RIGHT_TEXT);
    }

    /**
     * Checks company name, address, contact name and contact phone in that order and stops at the
     * first blank one, so each tap shows at most one prompt. Because the text is trimmed, input
     * made only of spaces counts as blank. When all four pass, it posts them with the image fields
     * as they stand at that moment, so a slot whose upload has not succeeded yet is sent with its
     * previous path.
     */
    private void saveUserInfo(){
        final String companyName = etCompanyName.getText().toString().trim();
        final String address  = etCompanyAddress.getText().toString().trim();
        final String contractName = etContact.getText().toString().trim();
        final String contractPhone = etPhone.getText().toString().trim();
        if(StringUtils.isNullOrEmpty(companyName)){
            ToastUtils.getInstance().showToast("请输入公司名称");

        }else if(StringUtils.isNullOrEmpty(address)){
            ToastUtils.getInstance().showToast("请输入公司地址");
        }else if(StringUtils.isNullOrEmpty(contractName)){
            ToastUtils.getInstance().showToast("请输入联系人");
        }else if(StringUtils.isNullOrEmpty(contractPhone)){
            ToastUtils.getInstance().showToast("请输入联系方式");
        }else{
            // Maps screen fields to server keys: license goes to businessPhoto, the ID front and
            // back to frontPhoto and reversePhoto, and the avatar to image. The user name box is
            // filled by initData but is not among these parameters.
            PostRequest request = OkGo.<BaseBean<String>>post(Api.URL_MINE_UPDATEINFO)
                    .params("companyName",companyName)
                    .params("address",address)
                    .params("contractName",contractName)
                    .params("contractPhone",contractPhone)
                    .params("businessPhoto",license)
                    .params("frontPhoto", idCardFront)
                    .params("reversePhoto", idCardBack)
                    .params("image", userPhoto)
                    .tag(this);
            request.execute(new JsonCallback<BaseBean<String>>(this) {
                @Override
                public void onSuccess(Response<BaseBean<String>> response) {
                    ToastUtils.getInstance().showToast("保存成功");
                    // The toast and closing the screen are the only feedback on success; no result
                    // is set for the caller.
                    UpdateUserInfoActivity.this.finish();

                }

                @Override
                public void onError(Response<BaseBean<String>> response) {
                    super.onError(response);
                    // Only a CustomExcepiton message is shown here. Any other failure gets only
                    // what JsonCallback's own onError does.
                    if(response.getException() instanceof CustomExcepiton){
                        ToastUtils.getInstance().showToast(((CustomExcepiton)response.getException()).getMsg());
                    }
                }
            });
        }

    }


    /**
     * Binds every view and sends clicks on the save button and the four upload labels to onClick;
     * no listener is set on the image views here.
     */
    @Override
    protected void setUpView() {
        tvUploadPhoto = findViewById(R.id.tvUploadPhoto);
        tvUploadLicense = findViewById(R.id.tvUploadLicense);
        tvLicense = findViewById(R.id.tvLicense);
        tvIdCardFront = findViewById(R.id.tvIdCardFront);
        tvIdCardBack = findViewById(R.id.tvIdCardBack);
        tvUploadIdCardFront = findViewById(R.id.tvUploadIdCardFront);
        tvUploadIdCardBack = findViewById(R.id.tvUploadIdCardBack);

        ivUserPhoto = findViewById(R.id.ivUserPhoto);
        ivLicense = findViewById(R.id.ivLicense);
        ivIdCardFront = findViewById(R.id.ivIdCardFront);
        ivIdCardBack = findViewById(R.id.ivIdCardBack);

        etUserName = findViewById(R.id.etUserName);
        etContact = findViewById(R.id.etContact);
        etPhone = findViewById(R.id.etPhone);
        etCompanyName = findViewById(R.id.etCompanyName);
        etCompanyAddress = findViewById(R.id.etCompanyAddress);
        btnSave = findViewById(R.id.btnSave);

        btnSave.setOnClickListener(this);

        tvUploadIdCardFront.setOnClickListener(this);
        tvUploadIdCardBack.setOnClickListener(this);
        tvUploadPhoto.setOnClickListener(this);
        tvUploadLicense.setOnClickListener(this);
    }

    @Override
    protected void setUpData(Bundle savedInstanceState) {
        // The response callback writes into the views bound in setUpView, so those fields must be
        // set before the profile arrives.
        initData();
    }

    /**
     * Holds the last profile fetched. It is null until initData succeeds and stays null if the
     * response carries no data.
     */
    UserInfoBean userInfoBean ;
    private void initData(){
        GetRequest request = OkGo.<BaseBean<UserInfoBean>>get(Api.URL_MINE_INFO).tag(this);

        request.execute(new JsonCallback<BaseBean<UserInfoBean>>(this) {
            @Override
            public void onSuccess(Response<BaseBean<UserInfoBean>> response) {
                // If data is null, every box and image keeps its layout state and the four path
                // fields stay empty.
                userInfoBean = response.body().data;
                if(userInfoBean!=null){
                    etUserName.setText(userInfoBean.getName());
                    etContact.setText(userInfoBean.getContractName());
                    etPhone.setText(userInfoBean.getContractPhone());
                    etCompanyName.setText(userInfoBean.getCompanyName());
                    etCompanyAddress.setText(userInfoBean.getAddress());
                    // Each image is read through two getters. The full address is given to Glide
                    // for display, while the getHalf value is stored in the field that save posts,
                    // so an image the user leaves unchanged is sent back as it was.
                    if(!StringUtils.isNullOrEmpty(userInfoBean.getImage())){
                        userPhoto = userInfoBean.getHalfImage();
                        GlideImgManager.loadImage(UpdateUserInfoActivity.this,userInfoBean.getImage(),ivUserPhoto);
                    }
                    // For the license and both ID sides, a stored photo hides the placeholder
                    // label and shows the image view; without one, the label shows and the image
                    // is hidden. The avatar has no placeholder label, so it only loads when
                    // present.
                    if(!StringUtils.isNullOrEmpty(userInfoBean.getBusinessPhoto())){
                        ivLicense.setVisibility(View.VISIBLE);
                        tvLicense.setVisibility(View.GONE);
                        license = userInfoBean.getHalfBusinessPhoto();
                        GlideImgManager.loadImage(UpdateUserInfoActivity.this,userInfoBean.getBusinessPhoto(),ivLicense);
                    }else{
                        tvLicense.setVisibility(View.VISIBLE);
                        ivLicense.setVisibility(View.GONE);
                    }

                    if(!StringUtils.isNullOrEmpty(userInfoBean.getFrontPhoto())){
                        ivIdCardFront.setVisibility(View.VISIBLE);
                        tvIdCardFront.setVisibility(View.GONE);
                        idCardFront = userInfoBean.getHalfFrontPhoto();
                        GlideImgManager.loadImage(UpdateUserInfoActivity.this,userInfoBean.getFrontPhoto(),ivIdCardFront);
                    }else{
                        tvIdCardFront.setVisibility(View.VISIBLE);
                        ivIdCardFront.setVisibility(View.GONE);
                    }
                    if(!StringUtils.isNullOrEmpty(userInfoBean.getReversePhoto())){
                        ivIdCardBack.setVisibility(View.VISIBLE);
                        tvIdCardBack.setVisibility(View.GONE);
                        idCardBack = userInfoBean.getHalfReversePhoto();
                        GlideImgManager.loadImage(UpdateUserInfoActivity.this,userInfoBean.getReversePhoto(),ivIdCardBack);
                    }else{
                        tvIdCardBack.setVisibility(View.VISIBLE);
                        ivIdCardBack.setVisibility(View.GONE);
                    }

                }
            }

            @Override
            public void onError(Response<BaseBean<UserInfoBean>> response) {
                super.onError(response);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Each upload label starts UploadActivity under request code 200 with a key_type naming
        // the slot: 1 avatar, 2 license, 3 ID front, 4 ID back. UploadActivity sends key_type back
        // with the picture, and that is how onActivityResult and uploadImage know which slot to
        // fill.
        Bundle bundle = null;
        switch (view.getId()) {
            case R.id.btnSave:
                saveUserInfo();

                break;
            case R.id.tvUploadPhoto://个人头像
                bundle = new Bundle();
                bundle.putInt("key_type",1);
                ISkipActivityUtil.startIntentForResult(this,this,UploadActivity.class,bundle,200);
                break;
            case R.id.tvUploadLicense://营业执照
                bundle = new Bundle();
                bundle.putInt("key_type",2);
                ISkipActivityUtil.startIntentForResult(this,this,UploadActivity.class,bundle,200);
                break;
            case R.id.tvUploadIdCardFront://身份证正面
                bundle = new Bundle();
                bundle.putInt("key_type",3);
                ISkipActivityUtil.startIntentForResult(this,this,UploadActivity.class,bundle,200);
                break;
            case R.id.tvUploadIdCardBack: //身份证反面
                bundle = new Bundle();
                bundle.putInt("key_type",4);

                ISkipActivityUtil.startIntentForResult(this,this,UploadActivity.class,bundle,200);
                break;
        }
    }


    /**
     * Posts the local file as imgFile. On success, the returned picture path replaces the field
     * chosen by type; for example, type 3 sets idCardFront. An empty path, or a type outside 1 to
     * 4, changes nothing, and the preview already shown stays in either case.
     */
    private void uploadImage(final String photo,final int type){
        PostRequest request = OkGo.<BaseBean<ImageResultBean>>post(Api.URL_MINE_UPLOAD)
                .params("imgFile", new File(photo)).tag(this);
        request.execute(new JsonCallback<BaseBean<ImageResultBean>>(this) {
            @Override
            public void onSuccess(Response<BaseBean<ImageResultBean>> response) {
                String fileName = response.body().data.getPicturePath();
                if(!StringUtils.isNullOrEmpty(fileName)){
                    switch (type){
                        case 1:
                            userPhoto = fileName;
                            break;
                        case 2:
                            license = fileName;
                            break;
                        case 3:
                            idCardFront = fileName;
                            break;
                        case 4:
                            idCardBack = fileName;
                            break;
                    }
                }


            }

            @Override
            public void onError(Response<BaseBean<ImageResultBean>> response) {
                super.onError(response);
            }
        });

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode==100){
            if(resultCode== Activity.RESULT_OK){
                data.getStringExtra("key_value");
                data.getIntExtra("key_type",0);
            }
        }else if(requestCode== 200){
            // Only results under code 200, which come from the four upload labels, reach this
            // part. A cancelled result or a null intent leaves the screen unchanged.
            if(resultCode== Activity.RESULT_OK&&data!=null){
                String photoPath = data.getStringExtra("photo");
                // If no key_type comes back, the default of 1 treats the picture as the avatar.
                int type = data.getIntExtra("key_type",1);
                Bitmap imageBitmap = BitmapFactory.decodeFile(photoPath);
                // A file that cannot be read as a picture is not uploaded.
                if(imageBitmap==null){
                    ToastUtils.getInstance().showToast("图片读取失败");
                    return;
                }
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                imageBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                // The decoded bitmap is shown as a preview before any upload starts. For slots 2
                // to 4 the placeholder label is also hidden, matching what initData does for
                // stored images.
                if(type==1){
                    ivUserPhoto.setImageBitmap(imageBitmap);
                }else if(type==2){
                    ivLicense.setImageBitmap(imageBitmap);
                    ivLicense.setVisibility(View.VISIBLE);
                    tvLicense.setVisibility(View.GONE);
                }else if(type==3){
                    ivIdCardFront.setImageBitmap(imageBitmap);
                    ivIdCardFront.setVisibility(View.VISIBLE);
                    tvIdCardFront.setVisibility(View.GONE);
                }else if(type==4){
                    ivIdCardBack.setImageBitmap(imageBitmap);
                    ivIdCardBack.setVisibility(View.VISIBLE);
                    tvIdCardBack.setVisibility(View.GONE);
                }
                // The file at the returned path is what gets uploaded, not the decoded bitmap.
                uploadImage(photoPath,type);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every request tagged with this activity, so no callback runs against the views
        // of a destroyed screen.
        OkGo.getInstance().cancelTag(this);


    }
}
