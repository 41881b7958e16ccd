/*
 * Builds and submits a post form in two modes, chosen by the "key_type" extra: 0 for a showcase, 1
 * for a wish, which also offers a gift and an address. Pickers for fans, gifts, addresses and
 * images all start with request code 100 and come back through onActivityResult, which tells them
 * apart by the "key_type" they return. Tags are fetched once into mList and toggled in
 * ShowTagPopup, whose confirm button writes tagids. Picked images are Base64-encoded, uploaded at
 * once, and the server results are kept in imageList, which publish() sends with the form as one
 * JSON "info" field.
 */
package com.dorvotro.application.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.dorvotro.application.R;
import com.dorvotro.application.callback.CustomExcepiton;
import com.dorvotro.application.callback.DialogCallback;
import com.dorvotro.application.callback.JsonCallback;
import com.dorvotro.application.constant.Api;
import com.dorvotro.application.core.BaseActivity;
import com.dorvotro.application.model.AddressBean;
import com.dorvotro.application.model.BaseBean;
import com.dorvotro.application.model.GiftBean;
import com.dorvotro.application.model.ImageResult;
import com.dorvotro.application.model.ServicePostBean;
import com.dorvotro.application.model.TagBean;
import com.dorvotro.application.model.UserFansBean;
import com.dorvotro.application.utils.GsonUtils;
import com.dorvotro.application.utils.ISkipActivityUtil;
import com.dorvotro.application.utils.StringUtils;
import com.dorvotro.application.utils.ToastUtils;
import com.dorvotro.application.utils.ViewUtils;
import com.dorvotro.application.utils.imageloader.GlideImgManager;
import com.dorvotro.application.widgets.GridViewForScrollView;
import com.dorvotro.application.widgets.basepopup.BasePopupWindow;
import com.dorvotro.application.widgets.flowlayout.FlowLayout;
import com.dorvotro.application.widgets.flowlayout.TagAdapter;
import com.dorvotro.application.widgets.flowlayout.TagFlowLayout;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ServicePostActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read once from the launching intent in setUpContentView; it picks the title, which gift and
     * address rows show, whether a gift bean is read from the intent, and the type sent with the
     * post.
     */
    private int type;//类型 0 展示 1 心愿
    private EditText etTitle, etContent, etFanTags;
    private TextView tvSelectTags, tvSelectFans, tvSelectAddress, tvSelectGift,
            tvName, tvPrice, tvAddressInfo, tvPublish;
    private ImageView ivImage, ivUpload, ivDelGift, ivDelAddress;
    private GridViewForScrollView gvUpload;
    private UploadAdapter adapter;
    private RelativeLayout rlGift, rlAddress, rlGiftInfo;
    /**
     * Comma-terminated id lists, for example "3,7,"; an empty string means none chosen, and
     * publish() refuses an empty tagids.
     */
    private String tagids = "";
    private String fansids = "";
    //心愿单才有地址和奖品选择
    private int addressId, giftId;
    private int id;
    private GiftBean bean;

    /**
     * fansList holds picked fans for the @-mentions, imageList holds every image the server
     * accepted, and adapterList is what the grid shows: imageList plus a trailing upload
     * placeholder while there is room.
     */
    private List<UserFansBean> fansList;
    private List<ImageResult> imageList;
    private List<ImageResult> adapterList;

    @Override
    protected void setUpContentView() {
        // Defaults to 0, the showcase mode, when the extra is missing.
        type = getIntent().getIntExtra("key_type", 0);
        setContentView(R.layout.activity_service_post, type == 0 ? R.string.title_show : R.string.title_wish, MODE_BACK);
    }

    @Override
    protected void setUpView() {
        etTitle = findViewById(R.id.etTitle);
        etContent = findViewById(R.id.etContent);
        etFanTags = findViewById(R.id.etFanTags);
        tvSelectTags = findViewById(R.id.tvSelectTags);
        tvSelectFans = findViewById(R.id.tvSelectFans);
        rlAddress = findViewById(R.id.rlAddress);
        tvSelectAddress = findViewById(R.id.tvSelectAddress);
        gvUpload = findViewById(R.id.gvUpload);
        ivUpload = findViewById(R.id.ivUpload);
        ivImage = findViewById(R.id.ivImage);
        ivUpload.setOnClickListener(this);
        ivDelGift = findViewById(R.id.ivDelGift);
        ivDelGift.setOnClickListener(this);
        ivDelAddress = findViewById(R.id.ivDelAddress);
        ivDelAddress.setOnClickListener(this);
        rlGift = findViewById(R.id.rlGift);
        rlGiftInfo = findViewById(R.id.rlGiftInfo);
        tvSelectGift = findViewById(R.id.tvSelectGift);
        tvName = findViewById(R.id.tvName);
        tvPrice = findViewById(R.id.tvPrice);
        tvAddressInfo = findViewById(R.id.tvAddressInfo);
        tvPublish = findViewById(R.id.tvPublish);

        tvSelectTags.setOnClickListener(this);
        tvSelectFans.setOnClickListener(this);
        tvSelectGift.setOnClickListener(this);
        tvSelectAddress.setOnClickListener(this);
        tvPublish.setOnClickListener(this);

        // Only the wish mode shows the gift and address rows, so in showcase mode addressId and
        // giftId stay 0 when publishing.
        if (type == 1) {//心愿
            rlGift.setVisibility(View.VISIBLE);
            rlAddress.setVisibility(View.VISIBLE);
        } else {
            rlGift.setVisibility(View.GONE);
            rlAddress.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setUpData(Bundle savedInstanceState) {
        addressId = 0;
        giftId = 0;
        id = getIntent().getIntExtra("key_id", 0);
        fansList = new ArrayList<>();
        imageList = new ArrayList<>();
        adapterList = new ArrayList<>();

        // The grid starts with only the placeholder, marked by a positive resource id so
        // UploadAdapter draws the drawable instead of decoding a file.
        ImageResult imageResult = new ImageResult();
        imageResult.setResId(R.drawable.ic_upload_big);
        adapterList.add(imageResult);
        adapter = new UploadAdapter(this, adapterList);
        gvUpload.setAdapter(adapter);

        gvUpload.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only a tap on the last cell, the placeholder, opens the picker. maxSelect keeps
                // the total at 10: with 3 images the grid holds 4 cells, so 11 - 4 = 7 more may be
                // picked.
                if (position == adapterList.size() - 1) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("key_type", 4);
                    bundle.putBoolean("needCrop", false);
                    bundle.putInt("maxSelect", 11 - adapterList.size());
                    ISkipActivityUtil.startIntentForResult(ServicePostActivity.this, ServicePostActivity.this, UploadActivity.class, bundle, 100);
                }
            }
        });

        // A gift passed in by the caller is preselected only in wish mode, and the gift row is
        // switched to its filled state, just as after a gift pick.
        if (type == 1) {//心愿
            bean = (GiftBean) getIntent().getSerializableExtra("key_bean");
            if (bean != null) {
                giftId = bean.getId();
                tvSelectGift.setVisibility(View.GONE);
                ivDelGift.setVisibility(View.VISIBLE);
                rlGiftInfo.setVisibility(View.VISIBLE);
                GlideImgManager.loadImage(this, bean.getImage(), ivImage);
                tvName.setText(StringUtils.getText(bean.getTitle()));
                tvPrice.setText("￥" + bean.getPrice());
            }
        }
    }

    //设置标签内容
    private void setFanTags() {
        List<TagBean> tags = getSelectItem();
        String tagStr = "";
        String fanStr = "";
        // Reads the live selected flags in mList rather than tagids, so it shows whatever the
        // popup has selected at the moment of the call.
        if (tags != null && tags.size() > 0) {
            for (TagBean tag : tags) {
                if (tag.isSelected())
                    tagStr += "#" + tag.getLableName() + "# ";
            }
        }
        if (fansList != null && fansList.size() > 0) {
            for (UserFansBean bean : fansList) {
                fanStr += "@" + bean.getName() + " ";
            }
        }
        etFanTags.setText(tagStr + fanStr);
    }

    /**
     * Every picker uses request code 100 and sends its own key_type, which the picker is expected
     * to return so onActivityResult can route the result.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvSelectTags://选择标签
                selectTag();
                break;
            case R.id.tvSelectFans://选择粉丝
                Bundle bundle = new Bundle();
                bundle.putInt("key_type", 3);
                ISkipActivityUtil.startIntentForResult(this, this, SelectFansActivity.class, bundle, 100);
                break;
            case R.id.ivUpload://上传图片
                bundle = new Bundle();
                bundle.putInt("key_type", 4);
                // Unlike the grid placeholder, this launch passes no maxSelect, so the image cap
                // is not applied on this path.
                ISkipActivityUtil.startIntentForResult(this, this, UploadActivity.class, bundle, 100);
                break;
            case R.id.tvSelectGift://选择奖品
                bundle = new Bundle();
                bundle.putInt("key_type", 2);
                ISkipActivityUtil.startIntentForResult(this, this, SelectGiftActivity.class, bundle, 100);
                break;
            case R.id.ivDelGift://清空奖品
                // Clearing resets giftId to 0, the value publish() sends for no gift, and returns
                // the row to its empty look.
                giftId = 0;
                bean = null;
                tvSelectGift.setVisibility(View.VISIBLE);
                rlGiftInfo.setVisibility(View.GONE);
                ivDelGift.setVisibility(View.GONE);
                tvName.setText("");
                tvPrice.setText("");
                break;
            case R.id.tvSelectAddress://选择地址
                bundle = new Bundle();
                bundle.putInt("key_type", 1);
                ISkipActivityUtil.startIntentForResult(this, this, AddressListActivity.class, bundle, 100);
                break;
            case R.id.ivDelAddress://清空地址
                // Address 0 is the same "none" value that setUpData starts with.
                addressId = 0;
                tvSelectAddress.setVisibility(View.VISIBLE);
                tvAddressInfo.setText("");
                ivDelAddress.setVisibility(View.GONE);
                tvAddressInfo.setVisibility(View.GONE);
                break;
            case R.id.tvPublish://发布
                publish();
                break;
        }
    }

    /**
     * Checks run in order, content first, then tags, then images, and only the first failing one
     * is shown as a toast.
     */
    private void publish() {
        String title = etTitle.getText().toString().trim();
        String content = etContent.getText().toString().trim();
        if (StringUtils.isNullOrEmpty(content)) {
            ToastUtils.getInstance().showToast("请输入正文内容");
        } else if (StringUtils.isNullOrEmpty(tagids)) {
            ToastUtils.getInstance().showToast("请选择标签");
        } else if (imageList.size() == 0) {
            ToastUtils.getInstance().showToast("请上传图片");
        } else {
            ServicePostBean bean = new ServicePostBean();
            // The content, mode, ids and the server image results, with their scale and local
            // path, are packed into one ServicePostBean and sent as JSON in the single "info" form
            // field.
            bean.setTitle(" ");
            bean.setContent(content);
            bean.setAddressId(addressId);
            bean.setGiftId(giftId);
            bean.setType(type);
            bean.setTagIds(tagids);
            bean.setFansIds(fansids);
            bean.setImageList(imageList);
            String info = GsonUtils.toJson(bean);
            // Tagged with this activity so onDestroy can cancel the request; on success the caller
            // gets RESULT_OK and the screen closes.
            OkGo.<BaseBean<String>>post(Api.URL_HOME_PUBLISH)
                    .params("info", info)
                    .tag(this).execute(new JsonCallback<BaseBean<String>>(this) {
                @Override
                public void onSuccess(Response<BaseBean<String>> response) {
                    ToastUtils.getInstance().showToast("发布成功");
                    setResult(Activity.RESULT_OK);
                    finish();
                }

                @Override
                public void onError(Response<BaseBean<String>> response) {
                    super.onError(response);
                    // Only server errors wrapped in CustomExcepiton get their message toasted;
                    // others get only what JsonCallback's own onError does.
                    if (response.getException() instanceof CustomExcepiton) {
                        CustomExcepiton excepiton = (CustomExcepiton) response.getException();
                        ToastUtils.getInstance().showToast(excepiton.getMsg());
                    }
                }
            });
        }
    }

    /*******************************************选择标签气泡****************************************************/
    private List<TagBean> mList;

    /**
     * Fetches the tag list only while mList is null. An empty or missing result leaves mList null,
     * so the next tap fetches again, and the popup is created lazily and then reused.
     */
    private void selectTag() {
        if (mList == null) {
            OkGo.<BaseBean<List<TagBean>>>get(Api.URL_ADD_ARTICLELABLE).tag(this).execute(new JsonCallback<BaseBean<List<TagBean>>>(this) {
                @Override
                public void onSuccess(Response<BaseBean<List<TagBean>>> response) {
                    List<TagBean> tagList = response.body().resultData;
                    if (tagList != null && tagList.size() > 0) {
                        mList = tagList;
                        // The popup is created only after mList is set, because getPopupView binds
                        // the tag adapter to mList.
                        if (tagPopup == null) {
                            tagPopup = new ShowTagPopup(ServicePostActivity.this);
                        }
                        tagPopup.showPopupWindow();
                    }
                }

                @Override
                public void onError(Response<BaseBean<List<TagBean>>> response) {
                    super.onError(response);
                }
            });
        } else {
            if (tagPopup == null) {
                tagPopup = new ShowTagPopup(this);
            }
            tagPopup.showPopupWindow();
        }
    }

    private ShowTagPopup tagPopup;

    /**
     * Inner class so its listeners can read and write the activity's mList and tagids directly.
     */
    public class ShowTagPopup extends BasePopupWindow {
        public ShowTagPopup(Activity context) {
            super(context);
        }


        @Override
        public View getAnimaView() {
            return null;
        }

        @Override
        protected Animation getShowAnimation() {
            return getTranslateAnimation(500, 0, 300);
        }

        @Override
        public View getPopupView() {
            View view = getPopupViewById(R.layout.popup_tag);
            final TagFlowLayout tagFlowLayout = view.findViewById(R.id.tvTag);
            // Each tag view gets its colour from the bean's selected flag, so notifyDataChanged
            // redraws the whole set from mList.
            tagFlowLayout.setAdapter(new TagAdapter<TagBean>(mList) {
                @Override
                public View getView(final FlowLayout parent, final int position, final TagBean bean) {
                    View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.flowlayout_item_tag_text, null);
                    final TextView tvTag = convertView.findViewById(R.id.tvTag);
                    if (bean.isSelected()) {
                        tvTag.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.color_ff8005));
                        tvTag.setBackgroundResource(R.drawable.shape_service_tag_selected);
                    } else {
                        tvTag.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.color_666666));
                        tvTag.setBackgroundResource(R.drawable.shape_service_tag_unselected);
                    }
                    tvTag.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The count is taken before this tap. Deselecting is always allowed,
                            // while selecting works only below 4, so a fifth tap on an unselected
                            // tag changes nothing.
                            int selectedCount = getSelectItem().size();
                            if (bean.isSelected()) {//已经选了的
                                tvTag.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.color_666666));
                                tvTag.setBackgroundResource(R.drawable.shape_service_tag_unselected);
                                mList.get(position).setSelected(false);
                            } else if (selectedCount < 4) {//最多选择4个
                                tvTag.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.color_ff8005));
                                tvTag.setBackgroundResource(R.drawable.shape_service_tag_selected);
                                mList.get(position).setSelected(true);
                            }
                            notifyDataChanged();
                        }
                    });
                    tvTag.setText(bean.getLableName());
                    return convertView;
                }
            });
            TextView tvSure = view.findViewById(R.id.tvSure);
            tvSure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirm rebuilds tagids from scratch from the selected tags, for example ids
                    // 3 and 7 give "3,7,", then refreshes the mention line and closes.
                    List<TagBean> tagList = getSelectItem();
                    if (tagList.size() > 0) {
                        String tag = "";
                        tagids = "";
                        for (TagBean bean : tagList) {
                            tag += bean.getLableName() + " ";
                            tagids += bean.getLabelId() + ",";
                        }
                    } else {
                        tagids = "";
                    }
                    setFanTags();
                    dismiss();
                }
            });
            // Reset clears every selected flag and tagids but keeps the popup open;
            // notifyDataChanged redraws all tags as unselected.
            TextView tvRet = view.findViewById(R.id.tvRet);
            tvRet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 重置选中的数据
                    resetSelectItem();
                    tagids = "";
                    setFanTags();
                    tagFlowLayout.getAdapter().notifyDataChanged();
                }
            });
            return view;
        }

        @Override
        protected View getClickToDismissView() {
            return findViewById(R.id.ivClose);
        }
    }

    /**
     * 获得选中的数据
     */
    private List<TagBean> getSelectItem() {
        List<TagBean> list = new ArrayList<>();
        if (mList != null && mList.size() > 0) {
            for (TagBean bean : mList) {
                if (bean.isSelected()) {
                    list.add(bean);
                }
            }
        }

        return list;
    }

    /**
     * 重置选中的数据
     */
    private int resetSelectItem() {
        int size = 0;
        if (mList != null && mList.size() > 0) {
            for (TagBean bean : mList) {
                bean.setSelected(false);
            }
        }
        return size;
    }

    /**
     * Here mList is the adapter's own field holding adapterList, not the activity's tag list that
     * it shadows.
     */
    private class UploadAdapter extends BaseAdapter {
        Context mContext;
        List<ImageResult> mList;

        public UploadAdapter(Context context, List<ImageResult> list) {
            this.mContext = context;
            this.mList = list;
        }

        @Override
        public int getCount() {
            return mList != null ? mList.size() : 0;
        }

        @Override
        public ImageResult getItem(int position) {
            return mList != null ? mList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            UploadViewHolder holder;
            if (convertView == null) {
                holder = new UploadViewHolder();
                // Cell size is set once when the view is created; recycled views keep it. Four
                // square cells share the screen width minus 78dp, so a 1080px screen where 78dp is
                // 234px gives (1080 - 234) / 4 = 211px per side.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.gridview_item_image, null, false);
                holder.ivUpload = convertView.findViewById(R.id.ivImage);
                holder.ivUpload.setScaleType(ImageView.ScaleType.FIT_XY);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.ivUpload.getLayoutParams();
                params.width = (ViewUtils.getScreenWidth(mContext) - ViewUtils.dp2px(mContext, 78)) / 4;
                params.height = params.width;
                holder.ivUpload.setLayoutParams(params);
                convertView.setTag(holder);
            } else {
                holder = (UploadViewHolder) convertView.getTag();
            }
            ImageResult bean = getItem(position);
            if (bean != null) {
                // A positive resource id marks the placeholder; every other entry is a server
                // result shown from its local compressPath.
                if (bean.getResId() > 0) {
                    holder.ivUpload.setImageResource(bean.getResId());
                } else {
                    Bitmap imageBitmap = BitmapFactory.decodeFile(bean.getCompressPath());
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    imageBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    holder.ivUpload.setImageBitmap(imageBitmap);
                }
            }
            return convertView;
        }
    }

    private static class UploadViewHolder {
        private ImageView ivUpload;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All pickers return under code 100, and the returned key_type, not the request code,
        // picks the branch. The local type shadows the activity's mode field.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            int type = data.getIntExtra("key_type", 0);//回传的type
            if (type == 1) {//选择地址 回传
                AddressBean addressBean = (AddressBean) data.getSerializableExtra("key_bean");
                if (addressBean != null) {
                    addressId = addressBean.getId();
                    tvSelectAddress.setVisibility(View.GONE);
                    ivDelAddress.setVisibility(View.VISIBLE);
                    tvAddressInfo.setVisibility(View.VISIBLE);
                    tvAddressInfo.setText(addressBean.getAddress());
                }
            } else if (type == 2) {//选择奖品回传
                GiftBean giftBean = (GiftBean) data.getSerializableExtra("key_bean");
                if (giftBean != null) {
                    giftId = giftBean.getId();
                    tvSelectGift.setVisibility(View.GONE);
                    ivDelGift.setVisibility(View.VISIBLE);
                    rlGiftInfo.setVisibility(View.VISIBLE);
                    tvName.setText(giftBean.getTitle());
                    // In this gift branch the price is passed to setText as is, unlike setUpData,
                    // which builds a "￥" string.
                    tvPrice.setText(giftBean.getPrice());
                    GlideImgManager.loadImage(this, giftBean.getImage(), ivImage);
                }
            } else if (type == 3) {//选择粉丝回传
                UserFansBean bean = (UserFansBean) data.getSerializableExtra("key_bean");
                // Wrapping fansids in a leading comma makes the id check exact. With fansids
                // "12,5,", id 2 searches ",12,5," for ",2," and is added, while id 5 matches ",5,"
                // and is skipped.
                if (bean != null && (StringUtils.isNullOrEmpty(fansids) || !("," + fansids).contains("," + bean.getId() + ","))) {
                    fansids += bean.getId() + ",";
                    fansList.add(bean);
                    setFanTags();
                }
            } else if (type == 4) {//上传图片回传
                // Camera results arrive as one path in "photo", gallery results as a list in
                // "photos"; both are turned into parallel lists of path, Base64 text and scale.
                boolean isCarame = data.getBooleanExtra("isCarame", false);//是否是调用相机拍摄的
                if (isCarame) {//拍照
                    final String filePath = data.getStringExtra("photo");
                    if (!StringUtils.isNullOrEmpty(filePath)) {
                        final ArrayList<String> compressList = new ArrayList<>();
                        compressList.add(filePath);
                        Bitmap imageBitmap = BitmapFactory.decodeFile(filePath);
                        // A file that cannot be read as a picture is not uploaded.
                        if (imageBitmap == null) {
                            ToastUtils.getInstance().showToast("图片读取失败");
                            return;
                        }
                        // Scale is height divided by width, so a 1080 by 1920 photo gives about
                        // 1.78; it is stored with the server result once uploaded.
                        float scale = (float) (imageBitmap.getHeight() / (imageBitmap.getWidth() * 1.0));
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // Each image is re-encoded as PNG at quality 100 and Base64-encoded with
                        // DEFAULT flags, which inserts line breaks, before going into the JSON
                        // array.
                        imageBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                        byte[] bytes = baos.toByteArray();
                        byte[] encode = Base64.encode(bytes, Base64.DEFAULT);
                        String encodedImage = new String(encode);
                        final ArrayList<String> list = new ArrayList<>();//字符串数组
                        list.add(encodedImage);
                        final List<Float> scales = new ArrayList<>();
                        scales.add(scale);
                        uploadImage(compressList, list, scales);
                    }
                } else {//选择图片
                    final ArrayList<String> filePaths = data.getStringArrayListExtra("photos");
                    if (filePaths != null && filePaths.size() > 0) {
                        final ArrayList<String> list = new ArrayList<>();//字符串数组
                        final List<Float> scales = new ArrayList<>();
                        for (String filePath : filePaths) {
                            Bitmap imageBitmap = BitmapFactory.decodeFile(filePath);
                            // A file that cannot be read as a picture stops the whole pick.
                            if (imageBitmap == null) {
                                ToastUtils.getInstance().showToast("图片读取失败");
                                return;
                            }
                            float scale = (float) (imageBitmap.getHeight() / (imageBitmap.getWidth() * 1.0));
                            scales.add(scale);
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            imageBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                            byte[] bytes = baos.toByteArray();
                            byte[] encode = Base64.encode(bytes, Base64.DEFAULT);
                            String encodedImage = new String(encode);
                            list.add(encodedImage);
                        }
                        uploadImage(filePaths, list, scales);
                    }
                }
            }
        }
    }

    //上传图片
    private void uploadImage(final ArrayList<String> compressPaths, ArrayList<String> photos, final List<Float> scales) {
        List<String> images = new ArrayList<>();
        images.addAll(photos);
        OkGo.<BaseBean<List<ImageResult>>>post(Api.URL_MINE_UPLOAD_IMAGES).upJson(GsonUtils.toJson(images)).tag(this).execute(new DialogCallback<BaseBean<List<ImageResult>>>(this) {
            @Override
            public void onSuccess(Response<BaseBean<List<ImageResult>>> response) {
                List<ImageResult> imageInfo = response.body().resultData;
                if (imageInfo != null && imageInfo.size() > 0) {
                    int i = 0;
                    for (ImageResult result : imageInfo) {
                        result.setScale(scales.get(i));
                        result.setCompressPath(compressPaths.get(i));
                        i++;
                    }
                    // New results are appended to imageList, then adapterList is rebuilt from it,
                    // and the placeholder returns only while fewer than 10 images are held.
                    imageList.addAll(imageInfo);
                    adapterList.clear();
                    adapterList.addAll(imageList);
                    if (adapterList.size() < 10) {
                        ImageResult entity = new ImageResult();
                        entity.setResId(R.drawable.ic_upload_big);
                        adapterList.add(entity);
                    }
                    adapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onError(Response<BaseBean<List<ImageResult>>> response) {
                super.onError(response);
            }
        });
    }

    /**
     * Dismisses the popup and cancels every OkGo request tagged with this activity, so no callback
     * runs after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (tagPopup != null) {
            tagPopup.dismiss();
            tagPopup = null;
        }
        OkGo.getInstance().cancelTag(this);
    }
}
