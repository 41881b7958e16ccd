/*
 * Shows a product's buyable specifications as tags, takes a quantity and sometimes a custom
 * length, then sends an add-to-cart request. setUpData fetches the product by the intent's
 * "key_id", fills the header views, shows tags only for specs whose house id matches the current
 * warehouse, and shows a two-per-row attribute list for the current productSpecId. Tapping a tag
 * sets specId, length, iscustom, price, stock and the attribute rows, and addToCart then reads
 * those fields. A warehouse picked in WareHouseListActivity comes back through onActivityResult,
 * which rebuilds the tags from the cached specinfos and attrinfos without a new request. Both
 * requests are tagged with the activity and cancelled in onDestroy.
 */
package com.dorvotro.application.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.dorvotro.application.R;
import com.dorvotro.application.callback.CustomExcepiton;
import com.dorvotro.application.callback.JsonCallback;
import com.dorvotro.application.constant.Api;
import com.dorvotro.application.core.BaseActivity;
import com.dorvotro.application.model.BaseBean;
import com.dorvotro.application.model.BuyProductBean;
import com.dorvotro.application.utils.ISkipActivityUtil;
import com.dorvotro.application.utils.StringUtils;
import com.dorvotro.application.utils.ToastUtils;
import com.dorvotro.application.utils.imageloader.GlideImgManager;
import com.dorvotro.application.widgets.flowlayout.FlowLayout;
import com.dorvotro.application.widgets.flowlayout.TagAdapter;
import com.dorvotro.application.widgets.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for close, plus, minus, warehouse and add-to-cart; once the product
 * loads, the warehouse view gets its own listener in place of this one.
 */
public class SelectSpecActivity extends BaseActivity implements View.OnClickListener{

    ImageView ivClose;
    ImageView ivProduct;
    TextView tvName;
    TextView tvPrice;
    TextView tvStock;
    TextView tvWareHouse;

    TagFlowLayout tagFlow;

    TextView tvPlus;
    TextView tvMinus;
    TextView tvAddToCart;

    LinearLayout llProductAttr;

    EditText etLength;
    EditText etNum;



    /**
     * Product id read from the intent; if it is 0 no request is made and the screen stays
     * unfilled.
     */
    int id = 0;
    /**
     * Warehouse whose specs are offered as tags; first taken from the loaded product, then from
     * the warehouse picker result.
     */
    int houseId = 0;

    /**
     * Id of the checked tag; while empty, addToCart refuses and asks for a spec. It is sent as the
     * "specid" parameter.
     */
    String specId = "";
    /**
     * Spec whose attributes fill llProductAttr; it follows each tag tap, and before any tap it
     * comes from the first loaded spec that has a non-empty id.
     */
    String productSpecId = "";
    /**
     * Sent as "extranumber"; it holds the checked tag's length, or the text typed in etLength when
     * iscustom is 1.
     */
    String length = "";

    /**
     * 1 while the checked tag is a custom one, which also keeps etLength visible; otherwise 0.
     */
    int iscustom = 0;

    int num = 0;

    /**
     * Specs across every warehouse, kept so onActivityResult can filter them again for a new
     * houseId.
     */
    List<BuyProductBean.BuySpecinfosBean> specinfos;
    /**
     * All product attributes, filtered by productSpecId each time the attribute rows are redrawn.
     */
    List<BuyProductBean.ProductAttrBean> attrinfos;

    final BuyProductBean bean = null;

    @Override
    protected void setUpContentView() {
        setContentView(R.layout.activity_select_spec);
    }

    @Override
    protected void setUpView() {

        ivClose = findViewById(R.id.ivClose);

        ivProduct = findViewById(R.id.ivProduct);
        tvName = findViewById(R.id.tvName);
        tvPrice = findViewById(R.id.tvPrice);
        tvStock = findViewById(R.id.tvStock);
        tvWareHouse = findViewById(R.id.tvWareHouse);

        tagFlow = findViewById(R.id.tagFlow);

        tvPlus = findViewById(R.id.tvPlus);
        tvMinus = findViewById(R.id.tvMinus);
        tvAddToCart = findViewById(R.id.tvAddToCart);

        llProductAttr = findViewById(R.id.llProductAttr);
        etLength = findViewById(R.id.etLength);
        // The custom length input stays hidden until a tag whose text contains "定制" is checked.
        etLength.setVisibility(View.GONE);
        etNum = findViewById(R.id.etNum);

        ivClose.setOnClickListener(this);
        tvPlus.setOnClickListener(this);
        tvMinus.setOnClickListener(this);
        // Until the product loads, a tap here reaches onClick, whose switch has no case for it, so
        // nothing happens; onSuccess replaces this listener.
        tvWareHouse.setOnClickListener(this);
        tvAddToCart.setOnClickListener(this);
    }

    @Override
    protected void setUpData(Bundle savedInstanceState) {
        // A missing extra gives 0, which skips the request below.
        id = getIntent().getIntExtra("key_id", 0);
        // Created before the request so the callbacks and onActivityResult can add to them and
        // read them.
        specinfos = new ArrayList<>();
        attrinfos = new ArrayList<>();

        if (id > 0) {
            // Tagging with the activity lets onDestroy cancel this request through cancelTag.
            final GetRequest<BaseBean<BuyProductBean>> request = OkGo.<BaseBean<BuyProductBean>> get(Api.URL_MINE_BUYPRODUCT).tag(this)
                    .params("id",id);

            request.execute(new JsonCallback<BaseBean<BuyProductBean>>(this) {
                @Override
                public void onSuccess(Response<BaseBean<BuyProductBean>> response) {
                    // With null data none of the views below are filled and no tags are shown.
                    final BuyProductBean bean = response.body().data;
                    if (bean != null) {
                        tvName.setText(bean.getName());
                        GlideImgManager.loadImage(SelectSpecActivity.this,bean.getImg(),ivProduct);
                        tvPrice.setText("￥"+bean.getPriceRange());
                        tvWareHouse.setText(bean.getHouseName());
                        houseId = bean.getHouseId();
                        // Passes the whole product to the warehouse list; request code 100 is the
                        // one onActivityResult checks for.
                        tvWareHouse.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("key_bean",bean);
                                ISkipActivityUtil.startIntentForResult(SelectSpecActivity.this,
                                        SelectSpecActivity.this, WareHouseListActivity.class, bundle, 100);
                            }
                        });

                        // Backing list of the tag adapter: only specs in the current warehouse.
                        // The tap handler also scans it to uncheck the previous tag.
                        final List<BuyProductBean.BuySpecinfosBean> tags = new ArrayList<>();
                        if (bean.getBuySpecinfos() != null) {
                            if (bean.getBuySpecinfos().size() > 0) {
                                // Every spec is cached, whatever its warehouse, while only
                                // matching ones go into tags.
                                specinfos.addAll(bean.getBuySpecinfos());
                                for (BuyProductBean.BuySpecinfosBean specinfosBean : specinfos) {
                                    if (specinfosBean.getHouseId() == houseId) {
                                        tags.add(specinfosBean);
                                    }

                                    // Takes the id of the first spec with a non-empty id, even
                                    // when that spec is in another warehouse; the attribute rows
                                    // first shown follow that spec.
                                    if (StringUtils.isNullOrEmpty(productSpecId)) {
                                        productSpecId = specinfosBean.getId();
                                    }
                                }
                            }
                        }

                        final List<BuyProductBean.ProductAttrBean> attrs = new ArrayList<>();
                        if (bean.getAttrs() != null) {
                            if (bean.getAttrs().size() > 0) {
                                attrinfos.addAll(bean.getAttrs());
                                for (BuyProductBean.ProductAttrBean attr : bean.getAttrs()) {
                                    // The attribute's productspecid is compared as text; for
                                    // example a productspecid of 12 becomes "12" and matches a
                                    // spec id of "12".
                                    if (productSpecId.equals(""+attr.getProductspecid())) {
                                        attrs.add(attr);
                                    }
                                }

                                // Lays attributes out two per row: with 5 attributes, len is 2, so
                                // rows hold indexes 0 and 1, then 2 and 3, and a last row holds
                                // index 4 alone.
                                if (attrs != null) {
                                    if (attrs.size() > 0) {
                                        // Clears earlier rows so a redraw replaces them instead of
                                        // adding below them.
                                        llProductAttr.removeAllViews();
                                        int size = attrs.size();
                                        int len = size/2;
                                        // Since size is above 0, len is 0 only when there is
                                        // exactly one attribute, which gets a single row with its
                                        // right cell hidden.
                                        if (len == 0) {
                                            View view = LayoutInflater.from(SelectSpecActivity.this).inflate(R.layout.layout_item_productattr,
                                                    llProductAttr,false);
                                            TextView tvLeft = view.findViewById(R.id.tvLeft);
                                            TextView tvRight = view.findViewById(R.id.tvRight);
                                            BuyProductBean.ProductAttrBean attrBean = attrs.get(0);
                                            tvLeft.setText(attrBean.getAttrName()+":"+attrBean.getAttrValue());
                                            tvRight.setVisibility(View.GONE);
                                            llProductAttr.addView(view);
                                        } else {
                                            for (int j = 0;j<len;j++) {
                                                View view = LayoutInflater.from(SelectSpecActivity.this).inflate(R.layout.layout_item_productattr,
                                                        llProductAttr,false);
                                                TextView tvLeft = view.findViewById(R.id.tvLeft);
                                                TextView tvRight = view.findViewById(R.id.tvRight);
                                                BuyProductBean.ProductAttrBean attrLeftBean = attrs.get(j*2);
                                                BuyProductBean.ProductAttrBean attrRigthBean = attrs.get(j*2+1);
                                                tvLeft.setText(attrLeftBean.getAttrName()+":"+attrLeftBean.getAttrValue());
                                                tvRight.setText(attrRigthBean.getAttrName()+":"+attrRigthBean.getAttrValue());
                                                llProductAttr.addView(view);
                                            }

                                            // An odd count leaves the last attribute unpaired; for
                                            // 3 attributes, index 2 gets its own row.
                                            if (size % 2 == 1) {
                                                View view = LayoutInflater.from(SelectSpecActivity.this).inflate(R.layout.layout_item_productattr,
                                                        llProductAttr,false);
                                                TextView tvLeft = view.findViewById(R.id.tvLeft);
                                                TextView tvRight = view.findViewById(R.id.tvRight);
                                                BuyProductBean.ProductAttrBean attrBean = attrs.get(size - 1);
                                                tvLeft.setText(attrBean.getAttrName()+":"+attrBean.getAttrValue());
                                                tvRight.setVisibility(View.GONE);
                                                llProductAttr.addView(view);
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // The adapter builds a view for each tag from its checked flag;
                        // notifyDataChanged in the tap handler rebuilds them so the colours follow
                        // the new flags.
                        tagFlow.setAdapter(new TagAdapter<BuyProductBean.BuySpecinfosBean>(tags) {
                            @Override
                            public View getView(FlowLayout parent, final int position, final BuyProductBean.BuySpecinfosBean tagBean) {
                                LayoutInflater inflater = LayoutInflater.from(SelectSpecActivity.this);
                                View v = inflater.inflate(R.layout.gridview_item_tag, null);
                                final TextView tvTag = v.findViewById(R.id.tvTag);
                                tvTag.setText(tagBean.getSpecinfo());
                                // Checked tags show white text on the round "grown" background,
                                // unchecked ones black text on white.
                                if (tagBean.isChecked()) {
                                    tvTag.setTextColor(getResources().getColor(R.color.color_ffffff));
                                    tvTag.setBackgroundResource(R.drawable.shape_button_round_grown);
                                } else {
                                    tvTag.setTextColor(getResources().getColor(R.color.color_000000));
                                    tvTag.setBackgroundResource(R.drawable.shape_button_round_white);
                                }

                                tvTag.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Tapping an unchecked tag first unchecks the first
                                        // checked tag found in tags, so only one tag ends up
                                        // selected.
                                        if (!tagBean.isChecked()) {
                                            for (final BuyProductBean.BuySpecinfosBean bean: tags) {
                                                if (bean.isChecked()) {
                                                    bean.setChecked(false);
                                                    break;
                                                }
                                            }
                                            //将当前的点击事件变成选中状态
                                            specId = tagBean.getId();
                                            // A tag without a length clears any length left by the
                                            // tag checked before it.
                                            if (!StringUtils.isNullOrEmpty(tagBean.getLength())) {
                                                length = tagBean.getLength();
                                            } else {
                                                length = "";
                                            }

                                            // Any spec text containing "定制" counts as custom; it
                                            // shows etLength, and iscustom makes addToCart send
                                            // the typed length instead.
                                            if (tagBean.getSpecinfo().contains("定制")) {
                                                etLength.setVisibility(View.VISIBLE);
                                                iscustom = 1;
                                            } else {
                                                etLength.setVisibility(View.GONE);
                                                iscustom = 0;
                                            }
                                            // The attribute rows below then follow the tag just
                                            // chosen.
                                            productSpecId = specId;
                                            // The chosen spec's own price takes the place of the
                                            // product's price range, and its stock is shown.
                                            tvPrice.setText("￥"+tagBean.getPrice());
                                            tvStock.setText("库存 "+tagBean.getStock());
                                            tagBean.setChecked(true);

                                            // attrs is the list captured at load time; it is
                                            // emptied and refilled so it holds only the new spec's
                                            // attributes.
                                            if (attrs.size() > 0) {
                                                attrs.clear();
                                            }
                                            for (BuyProductBean.ProductAttrBean attr : attrinfos) {
                                                if (productSpecId.equals(""+attr.getProductspecid())) {
                                                    attrs.add(attr);
                                                }
                                            }

                                            if (attrs != null) {
                                                if (attrs.size() > 0) {
                                                    llProductAttr.removeAllViews();
                                                    int size = attrs.size();
                                                    int len = size/2;
                                                    if (len == 0) {
                                                        View view = LayoutInflater.from(SelectSpecActivity.this).inflate(R.layout.layout_item_productattr,
                                                                llProductAttr,false);
                                                        TextView tvLeft = view.findViewById(R.id.tvLeft);
                                                        TextView tvRight = view.findViewById(R.id.tvRight);
                                                        BuyProductBean.ProductAttrBean attrBean = attrs.get(0);
                                                        tvLeft.setText(attrBean.getAttrName()+":"+attrBean.getAttrValue());
                                                        tvRight.setVisibility(View.GONE);
                                                        llProductAttr.addView(view);
                                                    } else {
                                                        for (int j = 0;j<len;j++) {
                                                            View view = LayoutInflater.from(SelectSpecActivity.this).inflate(R.layout.layout_item_productattr,
                                                                    llProductAttr,false);
                                                            TextView tvLeft = view.findViewById(R.id.tvLeft);
                                                            TextView tvRight = view.findViewById(R.id.tvRight);
                                                            BuyProductBean.ProductAttrBean attrLeftBean = attrs.get(j*2);
                                                            BuyProductBean.ProductAttrBean attrRigthBean = attrs.get(j*2+1);
                                                            tvLeft.setText(attrLeftBean.getAttrName()+":"+attrLeftBean.getAttrValue());
                                                            tvRight.setText(attrRigthBean.getAttrName()+":"+attrRigthBean.getAttrValue());
                                                            llProductAttr.addView(view);
                                                        }

                                                        if (size % 2 == 1) {
                                                            View view = LayoutInflater.from(SelectSpecActivity.this).inflate(R.layout.layout_item_productattr,
                                                                    llProductAttr,false);
                                                            TextView tvLeft = view.findViewById(R.id.tvLeft);
                                                            TextView tvRight = view.findViewById(R.id.tvRight);
                                                            BuyProductBean.ProductAttrBean attrBean = attrs.get(size - 1);
                                                            tvLeft.setText(attrBean.getAttrName()+":"+attrBean.getAttrValue());
                                                            tvRight.setVisibility(View.GONE);
                                                            llProductAttr.addView(view);
                                                        }
                                                    }
                                                }
                                            }
                                        } else {
                                            // Tapping the checked tag unchecks it and clears
                                            // specId, so addToCart will ask for a spec again.
                                            specId = "";
                                            tagBean.setChecked(false);
                                        }
                                        // Rebuilds the tag views so the checked and unchecked
                                        // colours match the flags set above.
                                        notifyDataChanged();
                                    }
                                });

                                return tvTag;
                            }
                        });
                    }
                }

                @Override
                public void onError(Response<BaseBean<BuyProductBean>> response) {
                    super.onError(response);
                    // Only a CustomExcepiton gets its message shown as a toast here; any other
                    // error gets no toast from this override.
                    if (response.getException() instanceof CustomExcepiton) {
                        ToastUtils.getInstance().showToast(((CustomExcepiton) response.getException()).getMsg());
                    }
                }
            });
        }
    }

    /**
     * Checks run in order: a spec must be chosen, then the quantity must be above 0; only then is
     * the request sent.
     */
    private void addToCart() {
        if (StringUtils.isNullOrEmpty(specId)) {
            ToastUtils.getInstance().showToast("请选择商品规格");
        } else {
            // StringUtils.toInt is given 0 as its fallback; any quantity of 0 or less stops with a
            // toast.
            num = StringUtils.toInt(etNum.getText().toString().trim(),0);
            if (num <= 0) {
                ToastUtils.getInstance().showToast("请选择购买的数量");
            } else {
                // For a custom spec the typed length replaces the tag's length, even when the
                // field is empty.
                if (iscustom == 1) {
                    length = etLength.getText().toString().trim();
                }
                // Sends the product id, quantity, length and chosen spec id; tag(this) lets
                // onDestroy cancel it.
                final GetRequest<BaseBean<String>> request = OkGo.<BaseBean<String>> get(Api.URL_MALL_ADDTOCART).tag(this)
                        .params("itemid",id).params("num",num).params("extranumber",length).params("specid",specId);
                request.execute(new JsonCallback<BaseBean<String>>(this) {
                    @Override
                    public void onSuccess(Response<BaseBean<String>> response) {
                        ToastUtils.getInstance().showToast("加入购物车成功");
                        // The screen closes only after the server accepts the item; on error it
                        // stays open.
                        finish();
                    }

                    @Override
                    public void onError(Response<BaseBean<String>> response) {
                        super.onError(response);
                        if (response.getException() instanceof CustomExcepiton) {
                            ToastUtils.getInstance().showToast(((CustomExcepiton) response.getException()).getMsg());
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The stepper reads and writes etNum directly, so typed and stepped values share one
        // source.
        int number = 0;
        switch (v.getId()) {
            case R.id.ivClose:
                finish();
                break;
            case R.id.tvMinus:
                number = StringUtils.toInt(etNum.getText().toString().trim(),0);
                // The minus button stops at 1: "3" becomes "2", "1" stays "1", while an empty or
                // zero field gives "0".
                if (number > 1) {
                    number--;
                }
                etNum.setText(""+number);
                break;
            case R.id.tvPlus:
                number = StringUtils.toInt(etNum.getText().toString().trim(),0);
                // No upper limit is applied here; an empty field becomes "1".
                number++;
                etNum.setText(""+number);
                break;
            case R.id.tvAddToCart:
                addToCart();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 is the request code the warehouse view's listener passes, and only a confirmed pick
        // is handled.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            final BuyProductBean.WarehouseBean bean = (BuyProductBean.WarehouseBean)data.getSerializableExtra("key_bean");
            if (bean != null) {
                // The new house id drives the tag filter below.
                houseId = bean.getId();
                tvWareHouse.setText(bean.getName());
                // The old spec is not in the new warehouse: a tag of this one must be chosen.
                specId = "";
                // Rebuilds the tags from the cached specinfos, with no new request.
                if (specinfos != null) {
                    if (specinfos.size() > 0) {
                        final List<BuyProductBean.BuySpecinfosBean> tags = new ArrayList<>();
                        for (BuyProductBean.BuySpecinfosBean specinfosBean : specinfos) {
                            if (specinfosBean.getHouseId() == houseId) {
                                tags.add(specinfosBean);
                            }

                            // productSpecId is set here only while it is still empty; otherwise
                            // the spec last shown keeps deciding which attributes appear.
                            if (StringUtils.isNullOrEmpty(productSpecId)) {
                                productSpecId = specinfosBean.getId();
                            }
                        }

                        // A fresh attribute list, which the new adapter's tap handler captures and
                        // refills.
                        final List<BuyProductBean.ProductAttrBean> attrs = new ArrayList<>();
                        for (BuyProductBean.ProductAttrBean attr : attrinfos) {
                            if (productSpecId.equals(""+attr.getProductspecid())) {
                                attrs.add(attr);
                            }
                        }

                        if (attrs != null) {
                            if (attrs.size() > 0) {
                                llProductAttr.removeAllViews();
                                int size = attrs.size();
                                int len = size/2;
                                if (len == 0) {
                                    View view = LayoutInflater.from(SelectSpecActivity.this).inflate(R.layout.layout_item_productattr,
                                            llProductAttr,false);
                                    TextView tvLeft = view.findViewById(R.id.tvLeft);
                                    TextView tvRight = view.findViewById(R.id.tvRight);
                                    BuyProductBean.ProductAttrBean attrBean = attrs.get(0);
                                    tvLeft.setText(attrBean.getAttrName()+":"+attrBean.getAttrValue());
                                    tvRight.setVisibility(View.GONE);
                                    llProductAttr.addView(view);
                                } else {
                                    for (int j = 0;j<len;j++) {
                                        View view = LayoutInflater.from(SelectSpecActivity.this).inflate(R.layout.layout_item_productattr,
                                                llProductAttr,false);
                                        TextView tvLeft = view.findViewById(R.id.tvLeft);
                                        TextView tvRight = view.findViewById(R.id.tvRight);
                                        BuyProductBean.ProductAttrBean attrLeftBean = attrs.get(j*2);
                                        BuyProductBean.ProductAttrBean attrRigthBean = attrs.get(j*2+1);
                                        tvLeft.setText(attrLeftBean.getAttrName()+":"+attrLeftBean.getAttrValue());
                                        tvRight.setText(attrRigthBean.getAttrName()+":"+attrRigthBean.getAttrValue());
                                        llProductAttr.addView(view);
                                    }

                                    if (size % 2 == 1) {
                                        View view = LayoutInflater.from(SelectSpecActivity.this).inflate(R.layout.layout_item_productattr,
                                                llProductAttr,false);
                                        TextView tvLeft = view.findViewById(R.id.tvLeft);
                                        TextView tvRight = view.findViewById(R.id.tvRight);
                                        BuyProductBean.ProductAttrBean attrBean = attrs.get(size - 1);
                                        tvLeft.setText(attrBean.getAttrName()+":"+attrBean.getAttrValue());
                                        tvRight.setVisibility(View.GONE);
                                        llProductAttr.addView(view);
                                    }
                                }
                            }
                        }

                        // Replaces the adapter with one over the new warehouse's tags; its tap
                        // handling works the same way as in setUpData, using this method's tags
                        // and attrs.
                        tagFlow.setAdapter(new TagAdapter<BuyProductBean.BuySpecinfosBean>(tags) {
                            @Override
                            public View getView(FlowLayout parent, final int position, final BuyProductBean.BuySpecinfosBean tagBean) {
                                LayoutInflater inflater = LayoutInflater.from(SelectSpecActivity.this);
                                View v = inflater.inflate(R.layout.gridview_item_tag, null);
                                final TextView tvTag = v.findViewById(R.id.tvTag);
                                tvTag.setText(tagBean.getSpecinfo());
                                if (tagBean.isChecked()) {
                                    tvTag.setTextColor(getResources().getColor(R.color.color_ffffff));
                                    tvTag.setBackgroundResource(R.drawable.shape_button_round_grown);
                                } else {
                                    tvTag.setTextColor(getResources().getColor(R.color.color_000000));
                                    tvTag.setBackgroundResource(R.drawable.shape_button_round_white);
                                }

                                tvTag.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Same single-choice rule as before: the first checked tag
                                        // in the new list is unchecked before this one is checked.
                                        if (!tagBean.isChecked()) {
                                            for (final BuyProductBean.BuySpecinfosBean bean: tags) {
                                                if (bean.isChecked()) {
                                                    bean.setChecked(false);
                                                    break;
                                                }
                                            }
                                            //将当前的点击事件变成选中状态
                                            specId = tagBean.getId();
                                            if (!StringUtils.isNullOrEmpty(tagBean.getLength())) {
                                                length = tagBean.getLength();
                                            } else {
                                                length = "";
                                            }

                                            // Same custom rule: "定制" in the spec text shows
                                            // etLength and sets iscustom to 1.
                                            if (tagBean.getSpecinfo().contains("定制")) {
                                                etLength.setVisibility(View.VISIBLE);
                                                iscustom = 1;
                                            } else {
                                                etLength.setVisibility(View.GONE);
                                                iscustom = 0;
                                            }
                                            productSpecId = specId;
                                            tvPrice.setText("￥"+tagBean.getPrice());
                                            tvStock.setText("库存 "+tagBean.getStock());
                                            tagBean.setChecked(true);

                                            // Empties the attrs list built above so it holds only
                                            // the tapped spec's attributes.
                                            if (attrs.size() > 0) {
                                                attrs.clear();
                                            }
                                            for (BuyProductBean.ProductAttrBean attr : attrinfos) {
                                                if (productSpecId.equals(""+attr.getProductspecid())) {
                                                    attrs.add(attr);
                                                }
                                            }

                                            if (attrs != null) {
                                                if (attrs.size() > 0) {
                                                    llProductAttr.removeAllViews();
                                                    int size = attrs.size();
                                                    int len = size/2;
                                                    if (len == 0) {
                                                        View view = LayoutInflater.from(SelectSpecActivity.this).inflate(R.layout.layout_item_productattr,
                                                                llProductAttr,false);
                                                        TextView tvLeft = view.findViewById(R.id.tvLeft);
                                                        TextView tvRight = view.findViewById(R.id.tvRight);
                                                        BuyProductBean.ProductAttrBean attrBean = attrs.get(0);
                                                        tvLeft.setText(attrBean.getAttrName()+":"+attrBean.getAttrValue());
                                                        tvRight.setVisibility(View.GONE);
                                                        llProductAttr.addView(view);
                                                    } else {
                                                        for (int j = 0;j<len;j++) {
                                                            View view = LayoutInflater.from(SelectSpecActivity.this).inflate(R.layout.layout_item_productattr,
                                                                    llProductAttr,false);
                                                            TextView tvLeft = view.findViewById(R.id.tvLeft);
                                                            TextView tvRight = view.findViewById(R.id.tvRight);
                                                            BuyProductBean.ProductAttrBean attrLeftBean = attrs.get(j*2);
                                                            BuyProductBean.ProductAttrBean attrRigthBean = attrs.get(j*2+1);
                                                            tvLeft.setText(attrLeftBean.getAttrName()+":"+attrLeftBean.getAttrValue());
                                                            tvRight.setText(attrRigthBean.getAttrName()+":"+attrRigthBean.getAttrValue());
                                                            llProductAttr.addView(view);
                                                        }

                                                        if (size % 2 == 1) {
                                                            View view = LayoutInflater.from(SelectSpecActivity.this).inflate(R.layout.layout_item_productattr,
                                                                    llProductAttr,false);
                                                            TextView tvLeft = view.findViewById(R.id.tvLeft);
                                                            TextView tvRight = view.findViewById(R.id.tvRight);
                                                            BuyProductBean.ProductAttrBean attrBean = attrs.get(size - 1);
                                                            tvLeft.setText(attrBean.getAttrName()+":"+attrBean.getAttrValue());
                                                            tvRight.setVisibility(View.GONE);
                                                            llProductAttr.addView(view);
                                                        }
                                                    }
                                                }
                                            }
                                        } else {
                                            // Unchecking the selected tag clears specId, so
                                            // addToCart will ask for a spec again.
                                            specId = "";
                                            tagBean.setChecked(false);
                                        }
                                        // Redraws the new warehouse's tags with their updated
                                        // checked colours.
                                        notifyDataChanged();
                                    }
                                });

                                return tvTag;
                            }
                        });
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any product or add-to-cart request still tagged with this activity, so its
        // callbacks do not run after the activity is gone.
        OkGo.getInstance().cancelTag(this);
    }
}
