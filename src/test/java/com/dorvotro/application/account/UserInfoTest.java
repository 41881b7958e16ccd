/*
 * Drives the account detail screens against TestBackend. Each test signs in itself because two
 * fixture accounts are used, one with its company details filled and one with them empty. Forms
 * are opened and their loaded fields read. A save either stops with a toast and leaves the server
 * unchanged, or finishes the screen, after which the stored values are read back through mine/info
 * or mine/bill. The ID card upload runs through the form, UploadActivity and a gallery answered
 * with a temporary PNG, with each result intent handed back to the screen that asked for it, and
 * the amounts and contacts screens are checked for their shown values and dial intents.
 */
package com.dorvotro.application.account;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;

import com.dorvotro.application.R;
import com.dorvotro.application.TestBackend;
import com.dorvotro.application.model.MineBean;
import com.dorvotro.application.ui.ContactUsActivity;
import com.dorvotro.application.ui.MineLimitActivity;
import com.dorvotro.application.ui.UpdateTaxInfoActivity;
import com.dorvotro.application.ui.UpdateUserInfoActivity;
import com.dorvotro.application.ui.UploadActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.net.URL;

import javax.imageio.ImageIO;

import static com.dorvotro.application.account.Screen.click;
import static com.dorvotro.application.account.Screen.text;
import static com.dorvotro.application.account.Screen.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The company details (also the supply application), the tax details, the amounts, the contacts. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoTest {

    /**
     * Set by each test's own signIn; info() needs it, so a test signs in before reading the
     * server.
     */
    private String token;

    @Before
    public void setUp() {
        // Only the data is reset here; which account signs in is left to each test.
        TestBackend.reset("/issue5-data.json");
    }

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() takes the screen to resumed; settle then lets its loads answer before the fields
        // are read.
        T a = Robolectric.buildActivity(screen, intent).setup().get();
        TestBackend.settle();
        return a;
    }

    private JsonObject info() {
        // Returns the signed-in account's profile as the server stores it, used to see whether a
        // save reached it.
        return TestBackend.call("mine/info", token).getAsJsonObject("data");
    }

    /** The user picks a picture from the gallery on UploadActivity, which hands its path back. */
    private Intent pickFromGallery(Intent toUpload) throws Exception {
        Intent gallery = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "gallery";
        app.activityInfo.name = "Gallery";
        // Registering a resolver for a GET_CONTENT image intent lets the gallery request resolve
        // to an activity; the package and class names point at nothing real.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(gallery, app);

        UploadActivity upload = open(UploadActivity.class, toUpload);
        // The choice sheet is up, with a camera entry beside the gallery entry tapped next.
        assertTrue(TestBackend.visibleText(upload.getWindow().getDecorView()).contains("拍照"));
        Screen.clickText(upload.getWindow().getDecorView(), "从相册选择");
        // The gallery request is taken from the started-for-result queue so that it can be
        // answered below with the same intent.
        ShadowActivity.IntentForResult asked = shadowOf(upload).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, asked.intent.getAction());
        File picture = File.createTempFile("card", ".png");
        // Writes a real 40 by 30 PNG, so UploadActivity gets a picture it can read.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", picture);
        shadowOf(upload).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        TestBackend.settle();
        // UploadActivity finishes with RESULT_OK, and its result intent is what the form receives
        // next.
        assertTrue(upload.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());
        return shadowOf(upload).getResultIntent();
    }

    @Test
    public void companyDetailsAreSavedWithAnIdCardUploadedThroughUploadActivity() throws Exception {
        token = TestBackend.signIn("13800000001", "123456");
        UpdateUserInfoActivity form = open(UpdateUserInfoActivity.class, new Intent());
        View v = form.getWindow().getDecorView();
        assertEquals("杭州张氏装饰有限公司", text(v, R.id.etCompanyName));
        assertEquals("13800000001", text(v, R.id.etPhone));
        assertEquals(View.VISIBLE, v.findViewById(R.id.ivLicense).getVisibility());
        // The license shows as an image with its text hidden, while the card front shows only its
        // text until a picture arrives.
        assertEquals(View.GONE, v.findViewById(R.id.tvLicense).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.tvIdCardFront).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.ivIdCardFront).getVisibility());

        v.findViewById(R.id.tvUploadIdCardFront).performClick();
        Intent toUpload = shadowOf(form).getNextStartedActivity();
        // The card-front button asks with key_type 3; the unreadable-picture test sends the same
        // value back.
        assertEquals(3, toUpload.getIntExtra("key_type", 0));
        Intent picked = pickFromGallery(toUpload);
        // The upload result goes back to the form as the answer to its own request.
        shadowOf(form).receiveResult(toUpload, Activity.RESULT_OK, picked);
        TestBackend.settle();
        assertEquals(View.VISIBLE, v.findViewById(R.id.ivIdCardFront).getVisibility());

        type(form, R.id.etContact, "张小三");
        click(v.findViewById(R.id.btnSave));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());
        JsonObject saved = info();
        assertEquals("张小三", saved.get("contractName").getAsString());
        // The license path is kept from the fixture, and only the card front changes.
        assertTrue(saved.get("businessPhoto").getAsString().endsWith("img/lic1.png"));
        String front = saved.get("frontPhoto").getAsString();
        // The front picture now lives under the backend's uploads path, and fetching it returns
        // bytes, so the file itself was sent.
        assertTrue(front, front.startsWith(TestBackend.base() + "uploads/"));
        try (InputStream in = new URL(front).openStream()) {
            assertTrue(in.readAllBytes().length > 0);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void unreadablePictureIsNotUploaded() throws Exception {
        token = TestBackend.signIn("13800000001", "123456");
        UpdateUserInfoActivity form = open(UpdateUserInfoActivity.class, new Intent());
        form.findViewById(R.id.tvUploadIdCardFront).performClick();
        Intent toUpload = shadowOf(form).getNextStartedActivity();
        File notAPicture = File.createTempFile("idcard", ".png");
        Files.write(notAPicture.toPath(), "not a picture".getBytes());
        // UploadActivity is skipped: the form gets a result carrying the file path under photo and
        // key_type 3 directly.
        shadowOf(form).receiveResult(toUpload, Activity.RESULT_OK,
                new Intent().putExtra("photo", notAPicture.getPath()).putExtra("key_type", 3));
        TestBackend.settle();
        assertEquals("图片读取失败", ShadowToast.getTextOfLatestToast());
        // The form reports the failed read and keeps the card-front image hidden.
        assertEquals(View.GONE, form.findViewById(R.id.ivIdCardFront).getVisibility());
    }

    @Test
    public void supplyApplicationStopsAtTheFirstEmptyField() {
        // The second account starts with empty company details.
        token = TestBackend.signIn("13800000002", "654321");
        UpdateUserInfoActivity form = open(UpdateUserInfoActivity.class, new Intent());
        click(form.findViewById(R.id.btnSave));
        // A save on the empty form stops at the company name.
        assertEquals("请输入公司名称", ShadowToast.getTextOfLatestToast());
        type(form, R.id.etCompanyName, "上海李氏家具厂");
        type(form, R.id.etCompanyAddress, "曹安公路200号");
        type(form, R.id.etContact, "李四");
        click(form.findViewById(R.id.btnSave));
        // With name, address and contact filled, the missing phone stops the save; the form stays
        // open and the server's company name is still empty.
        assertEquals("请输入联系方式", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        assertEquals("", info().get("companyName").getAsString());

        type(form, R.id.etPhone, "13800000002");
        click(form.findViewById(R.id.btnSave));
        // Once all fields are filled the save goes through, and the server holds the new name.
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals("上海李氏家具厂", info().get("companyName").getAsString());
    }

    @Test
    public void taxDetailsAreLoadedAndSavedButNotWithAnEmptyField() {
        token = TestBackend.signIn("13800000001", "123456");
        UpdateTaxInfoActivity form = open(UpdateTaxInfoActivity.class, new Intent());
        View v = form.getWindow().getDecorView();
        assertEquals("91330100MA2XXXX01", text(v, R.id.etTaxInfo));
        assertEquals("0571-88880001", text(v, R.id.etCompanyPhone));

        // A lone space counts as empty.
        type(form, R.id.etTaxInfo, " ");
        click(v.findViewById(R.id.btnSave));
        assertEquals("请输入税号", ShadowToast.getTextOfLatestToast());
        type(form, R.id.etTaxInfo, "91330100MA2XXXX99");
        type(form, R.id.etBankName, "工商银行杭州分行");
        click(v.findViewById(R.id.btnSave));
        assertEquals("开票资料保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());
        // The saved tax number and bank are read back from mine/bill.
        JsonObject tax = TestBackend.call("mine/bill", token).getAsJsonObject("data");
        assertEquals("91330100MA2XXXX99", tax.get("taxNum").getAsString());
        assertEquals("工商银行杭州分行", tax.get("bank").getAsString());
    }

    @Test
    public void accountAmountsAreShown() {
        token = TestBackend.signIn("13800000001", "123456");
        // The profile tab hands over what it loaded from the mall info.
        MineBean mine = new Gson().fromJson(TestBackend.call("mall/info", token).get("data"), MineBean.class);
        MineLimitActivity limit = open(MineLimitActivity.class, new Intent().putExtra("key_bean", mine));
        View v = limit.getWindow().getDecorView();
        assertEquals("张三", text(v, R.id.tvUserName));
        // The figures agree: the 50000.0 limit less the 1200.00 at tvPayOrderValue leaves the
        // 48800.0 shown twice. Only tvPayOrderValue has two decimals and no currency sign.
        assertEquals("可用额度 ￥48800.0", text(v, R.id.tvBalance));
        assertEquals("余额 ￥3000.0", text(v, R.id.tvPay));
        assertEquals("￥50000.0", text(v, R.id.tvLimitValue));
        assertEquals("1200.00", text(v, R.id.tvPayOrderValue));
        assertEquals("￥48800.0", text(v, R.id.tvRemainAmountValue));
        assertEquals("￥3000.0", text(v, R.id.tvRemainPayValue));
    }

    @Test
    public void accountAmountsAreShownBeforeTheProfileHasLoaded() {
        token = TestBackend.signIn("13800000001", "123456");
        // The profile tab hands over a null bean until its own load has come back.
        MineLimitActivity limit = open(MineLimitActivity.class, new Intent());
        View v = limit.getWindow().getDecorView();
        // Without key_bean the limit and the balance still show, with the same values the bean
        // gave in the previous test.
        assertEquals("￥50000.0", text(v, R.id.tvLimitValue));
        assertEquals("￥3000.0", text(v, R.id.tvRemainPayValue));
    }

    @Test
    public void contactsAreListedAndDialled() {
        token = TestBackend.signIn("13800000001", "123456");
        ContactUsActivity contact = open(ContactUsActivity.class, new Intent());
        View v = contact.getWindow().getDecorView();
        assertEquals("400-800-0001", text(v, R.id.tvConsultPhone));
        assertEquals("400-800-0002", text(v, R.id.tvComplaintPhone));
        LinearLayout houses = (LinearLayout) v.findViewById(R.id.llContactList);
        // Two warehouse rows are added to llContactList, and the checks below use the second.
        assertEquals(2, houses.getChildCount());
        assertEquals("上海仓", text(houses.getChildAt(1), R.id.tvWareHouse));
        assertEquals("嘉定区物流园8号", text(houses.getChildAt(1), R.id.tvWareAddress));

        houses.getChildAt(1).findViewById(R.id.tvWareHousePhone).performClick();
        // Tapping a warehouse phone starts ACTION_DIAL with a tel: URI for that row's number,
        // which leaves the user to place the call.
        Intent dial = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:021-66668888", dial.getDataString());
        // tvConsultPhone2 dials the number shown in tvConsultPhone.
        v.findViewById(R.id.tvConsultPhone2).performClick();
        assertEquals("tel:400-800-0001", shadowOf(contact).getNextStartedActivity().getDataString());
    }
}
