/*
 * Checks the custom-board tab of MainActivity: setUp resets TestBackend to Shop.DATA, signs in,
 * opens the tab and keeps the fragment and its root view in fields that click, type and text all
 * work on. Tests choose entries from the form's picker dialogs with Shop.pick, type into its
 * fields, submit, and read the created orders back from mine/special/list with the signed-in
 * token. pickFromGallery walks UploadActivity through a gallery pick, using a registered gallery
 * app and a real PNG file, and returns the intent UploadActivity finishes with.
 */
package com.dorvotro.application.shop;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvotro.application.R;
import com.dorvotro.application.TestBackend;
import com.dorvotro.application.fragment.CustomFragment;
import com.dorvotro.application.ui.MainActivity;
import com.dorvotro.application.ui.UploadActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The custom board tab: its pickers, the fields each board requires, a picture, the order. */
@RunWith(RobolectricTestRunner.class)
public class CustomFragmentTest {

    private String token;
    private MainActivity main;
    private Fragment tab;
    /**
     * Root view of the tab; click, type and text look ids up only here, so they reach only the
     * form opened in setUp.
     */
    private View form;

    @Before
    public void setUp() {
        TestBackend.reset(Shop.DATA);
        token = TestBackend.signIn("13900000001", "111111");
        main = Shop.main(2, 0);
        tab = Shop.tab(main, CustomFragment.class);
        form = tab.getView();
    }

    @Test
    public void boardPickedAndFilledWithAPictureIsOrdered() throws Exception {
        // Company name and mobile come prefilled from the signed-in user, and structure and colour
        // start on their first entries.
        assertEquals("钱氏木业", text(R.id.etCompanyName));
        assertEquals("13900000001", text(R.id.etMobile));
        assertEquals("杨木芯", text(R.id.tvStructure));
        assertEquals("北美白橡", text(R.id.tvColor));

        // Picking board index 1 (多层板) hides the structure row, so structure is not asked for this
        // board.
        click(R.id.tvBoard);
        Shop.pick(1);
        assertEquals("多层板", text(R.id.tvBoard));
        assertEquals(View.GONE, form.findViewById(R.id.tvStructure).getVisibility());
        // Choosing a colour system refills tvColor from that system (暖白); picking index 1
        // afterwards gives the 浅灰 the stored order carries.
        click(R.id.tvColorSystem);
        Shop.pick(1);
        assertEquals("暖白", text(R.id.tvColor));
        click(R.id.tvColor);
        Shop.pick(1);
        click(R.id.tvTechnology);
        Shop.pick(1);
        type(R.id.etFunc, "衣柜");
        type(R.id.etLength, "2440");
        type(R.id.etWidth, "1220");
        type(R.id.etThickness, "18");
        type(R.id.etOrderNumber, "50");
        type(R.id.etDays, "7");

        // A picture picked on UploadActivity comes back to the form, which stays on its tab.
        click(R.id.tvUpload);
        // The upload screen is started for a result from main, with key_type 1 set by the form.
        ShadowActivity.IntentForResult toUpload = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1, toUpload.intent.getIntExtra("key_type", 0));
        // Robolectric does not deliver results between activities, so the intent UploadActivity
        // finished with is handed to main by hand.
        shadowOf(main).receiveResult(toUpload.intent, Activity.RESULT_OK, pickFromGallery(toUpload.intent));
        TestBackend.settle();
        // After the result, the custom tab is still the shown tab and the text typed before the
        // upload is kept.
        assertFalse(tab.isHidden());
        assertEquals("衣柜", text(R.id.etFunc));

        // click settles after the tap, so the toast and the stored order are in place for the
        // checks below.
        click(R.id.btnConfirmSubmit);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        JsonArray mine = TestBackend.call("mine/special/list", token).getAsJsonArray("data");
        assertEquals(1, mine.size());
        JsonObject order = mine.get(0).getAsJsonObject();
        assertEquals("多层板", order.get("board").getAsString());
        assertEquals("纯色系", order.get("colorsystem").getAsString());
        assertEquals("浅灰", order.get("color").getAsString());
        assertEquals("免漆", order.get("technology").getAsString());
        assertEquals("2440", order.get("lenth").getAsString());
        assertEquals("钱一", order.get("name").getAsString());
        // The picture is sent as the address of the uploaded file.
        assertTrue(order.get("upload").getAsString().startsWith(TestBackend.base() + "uploads/"));
    }

    @Test
    public void eachBoardAsksForItsOwnFields() {
        click(R.id.tvBoard);
        Shop.pick(0);
        type(R.id.etFunc, "衣柜");
        type(R.id.etLength, "2440");
        type(R.id.etWidth, "1220");
        type(R.id.etOrderNumber, "50");
        type(R.id.etDays, "7");
        // etThickness is left empty here, so board index 0 is refused with the fill-in toast.
        click(R.id.btnConfirmSubmit);
        assertEquals("请将定制信息填写完整", ShadowToast.getTextOfLatestToast());

        // 其他 needs only its own description, and sends none of the picked values.
        click(R.id.tvBoard);
        Shop.pick(3);
        assertEquals(View.VISIBLE, form.findViewById(R.id.llOther).getVisibility());
        // Clearing the toasts keeps the earlier refusal from satisfying the next check.
        ShadowToast.reset();
        click(R.id.btnConfirmSubmit);
        assertEquals("请将定制信息填写完整", ShadowToast.getTextOfLatestToast());
        // Neither refusal sent anything: the user still has no custom orders.
        assertEquals(0, TestBackend.call("mine/special/list", token).getAsJsonArray("data").size());
        type(R.id.etOtherStandard, "异形板材");
        click(R.id.btnConfirmSubmit);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        JsonObject order = TestBackend.call("mine/special/list", token).getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("异形板材", order.get("other").getAsString());
        // The colour shown on the form is not sent for 其他, so the stored colour is empty.
        assertEquals("", order.get("color").getAsString());
    }

    @Test
    public void aColorSystemWithoutColorsLeavesNoColorToPick() {
        click(R.id.tvColorSystem);
        // Colour system index 2 has no colours, so tvColor is cleared.
        Shop.pick(2);
        assertEquals("金属系", text(R.id.tvColorSystem));
        assertEquals("", text(R.id.tvColor));
        // The dialog record is cleared first, so a null latest dialog proves tapping tvColor
        // opened none.
        ShadowDialog.reset();
        click(R.id.tvColor);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void pickersTappedWhileTheListsCannotLoadDoNothing() {
        TestBackend.offline();
        // A fresh tab is opened while offline, because the one from setUp already loaded its
        // lists.
        View offline = Shop.tab(Shop.main(2, 0), CustomFragment.class).getView();
        ShadowDialog.reset();
        offline.findViewById(R.id.tvStructure).performClick();
        offline.findViewById(R.id.tvColorSystem).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        TestBackend.online();
    }

    @Test
    public void uploadSkipsCroppingWhenItsCallerSaysSo() throws Exception {
        // A crop activity with a filter for the crop action on image data is registered, so the
        // device can crop.
        ComponentName crop = new ComponentName("gallery", "Crop");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(crop);
        IntentFilter filter = new IntentFilter("com.android.camera.action.CROP");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        pm.addIntentFilterForActivity(crop, filter);
        // The phone can crop, but this caller wants the picture as it was picked.
        Intent picked = pickFromGallery(new Intent().putExtra("key_type", 4).putExtra("needCrop", false));
        assertEquals(4, picked.getIntExtra("key_type", 0));
    }

    /** The user picks a picture from the gallery on UploadActivity, which hands its path back. */
    private static Intent pickFromGallery(Intent toUpload) throws Exception {
        // Registering a gallery app for ACTION_GET_CONTENT on images lets the sheet's gallery
        // entry resolve to something to start.
        Intent gallery = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "gallery";
        app.activityInfo.name = "Gallery";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(gallery, app);

        UploadActivity upload = Robolectric.buildActivity(UploadActivity.class, toUpload).setup().get();
        TestBackend.settle();
        View sheet = upload.getWindow().getDecorView();
        // The sheet entry is found by its label, as no id for it is used here.
        for (TextView t : Shop.all(sheet, TextView.class)) {
            if (t.getText().toString().equals("从相册选择")) {
                t.performClick();
            }
        }
        // The intent just started for a result is the gallery request, and it is answered below.
        ShadowActivity.IntentForResult asked = shadowOf(upload).getNextStartedActivityForResult();
        // A real 40×30 PNG is written so the returned photo path can be checked to point at a
        // non-empty file.
        File picture = File.createTempFile("board", ".png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", picture);
        shadowOf(upload).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        TestBackend.settle();
        assertTrue(upload.isFinishing());
        Intent picked = shadowOf(upload).getResultIntent();
        assertTrue(new File(picked.getStringExtra("photo")).length() > 0);
        return picked;
    }

    /**
     * Each tap is followed by settle, so dialogs and backend replies are in place before the next
     * step.
     */
    private void click(int id) {
        form.findViewById(id).performClick();
        TestBackend.settle();
    }

    /**
     * Only sets the text; no listener runs and nothing settles.
     */
    private void type(int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) form.findViewById(id)).getText().toString();
    }
}
