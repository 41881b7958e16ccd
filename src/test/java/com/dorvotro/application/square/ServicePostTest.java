/*
 * Drives the wish form end to end with Robolectric against TestBackend, which each test reloads
 * from the same fixture and signs the same user into. The form is always opened from a gift
 * screen. Helpers play the system's part: answer hands a finished picker's result back to the
 * form, choosePictures writes real PNG files and delivers them as the picture picker's answer, and
 * chooseTags works the label popup. Each test checks the outcome on screen, through texts, toasts
 * and grid counts, and the publishing test also queries the backend directly to see what was
 * stored.
 */
package com.dorvotro.application.square;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dorvotro.application.R;
import com.dorvotro.application.TestBackend;
import com.dorvotro.application.ui.GiftDetailActivity;
import com.dorvotro.application.ui.SelectFansActivity;
import com.dorvotro.application.ui.SelectGiftActivity;
import com.dorvotro.application.ui.ServicePostActivity;
import com.dorvotro.application.ui.UploadActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Publishing a wish: labels, uploaded pictures, mentioned fans and a gift. */
@RunWith(RobolectricTestRunner.class)
public class ServicePostTest {

    /**
     * Gives each test its own directory for picture files and removes it afterwards, so names like
     * p0.png cannot clash between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        // The names, counts and orders asserted below all come from this fixture.
        TestBackend.reset("/issue7-data.json");
        TestBackend.signIn("13800000001", "123456");
    }

    /** The wish form, opened from a gift's "want it" button. */
    private static ServicePostActivity form() {
        // Going through the gift screen's button, rather than building the form directly, makes
        // the form start with whatever gift that screen passes; the first test relies on this when
        // it finds 木工刨子 already chosen.
        GiftDetailActivity gift = GiftDetailTest.gift();
        gift.findViewById(R.id.tvWant).performClick();
        return TestBackend.next(gift, ServicePostActivity.class);
    }

    /** Hands a picker's answer back to the form, as the system does when the picker closes. */
    private static void answer(ServicePostActivity form, Activity picker) {
        // The picker must already have called finish, or its result code and intent would describe
        // a picker that never answered.
        assertTrue(picker.isFinishing());
        // receiveResult is given the very intent the form started for a result, so the result is
        // matched to the form's own request; the picker's code and data are passed on unchanged.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent,
                shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Lets the work that the result sets off finish before the caller asserts.
        TestBackend.settle();
    }

    private static View popup() {
        // Reads the latest popup the application showed, so it only finds the label popup after
        // that popup has been opened.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static void chooseTags(ServicePostActivity form, String... names) {
        form.findViewById(R.id.tvSelectTags).performClick();
        // Waits for the popup to be shown and filled before its labels are looked up by text.
        TestBackend.settle();
        for (String name : names) {
            Screens.text(popup(), name).performClick();
        }
        // tvSure confirms the clicked labels and closes the popup; the close control in the second
        // test leaves without confirming.
        popup().findViewById(R.id.tvSure).performClick();
    }

    /** Two pictures chosen in the picture picker, as it answers. */
    private void choosePictures(ServicePostActivity form) throws Exception {
        GridView grid = form.findViewById(R.id.gvUpload);
        // The last tile is the add tile, as the count of 3 after two pictures shows, so clicking
        // position count - 1 opens the picture picker.
        grid.performItemClick(null, grid.getCount() - 1, 0);
        Intent started = shadowOf(form).getNextStartedActivityForResult().intent;
        // Checks that the click really started UploadActivity before answering on its behalf.
        assertEquals(UploadActivity.class.getName(), started.getComponent().getClassName());
        ArrayList<String> photos = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            File f = folder.newFile("p" + i + ".png");
            // Writes a real 40x30 RGB PNG so the form can decode it; the last test shows that
            // bytes which are not an image are turned away.
            ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", f);
            photos.add(f.getPath());
        }
        // Builds the answer the picker gives: the list of file paths under "photos", together with
        // isCarame and key_type as they stand.
        Intent data = new Intent().putExtra("isCarame", false).putStringArrayListExtra("photos", photos).putExtra("key_type", 4);
        // The result is fed in directly rather than through answer(), because no UploadActivity
        // instance was built here.
        shadowOf(form).receiveResult(started, Activity.RESULT_OK, data);
        TestBackend.settle();
    }

    @Test
    public void wishIsPublishedWithLabelsPicturesFansAndGift() throws Exception {
        ServicePostActivity form = form();
        assertEquals("木工刨子", ((TextView) form.findViewById(R.id.tvName)).getText().toString());

        // another gift, chosen in the gift list
        form.findViewById(R.id.ivDelGift).performClick();
        // The preselected gift is removed first, and a new one is then chosen from the list that
        // tvSelectGift opens.
        form.findViewById(R.id.tvSelectGift).performClick();
        SelectGiftActivity gifts = TestBackend.next(form, SelectGiftActivity.class);
        RecyclerView list = Screens.list(gifts.findViewById(R.id.pullRecycler));
        // The fixture's three gifts appear in this order, so row 0 is 木工工具套装, which then replaces
        // 木工刨子 on the form.
        assertEquals(Arrays.asList("木工工具套装", "木工刨子", "留学指南"), Screens.column(list, R.id.tvName));
        Screens.clickRow(list, 0);
        answer(form, gifts);
        assertEquals("木工工具套装", ((TextView) form.findViewById(R.id.tvName)).getText().toString());

        chooseTags(form, "装修", "留学");

        // a fan to mention
        form.findViewById(R.id.tvSelectFans).performClick();
        SelectFansActivity fans = TestBackend.next(form, SelectFansActivity.class);
        list = Screens.list(fans.findViewById(R.id.pullRecycler));
        assertEquals(Arrays.asList("李四", "王五"), Screens.column(list, R.id.tvUserName));
        // Row 1 is 王五, the second of the two fans listed.
        Screens.clickRow(list, 1);
        answer(form, fans);
        // The mention field joins the labels as #label# and the fan as @name followed by a space,
        // with the labels first.
        assertEquals("#装修# #留学# @王五 ", ((EditText) form.findViewById(R.id.etFanTags)).getText().toString());

        choosePictures(form);
        assertEquals("two pictures and the add tile", 3, ((GridView) form.findViewById(R.id.gvUpload)).getCount());

        ((EditText) form.findViewById(R.id.etContent)).setText("刚开始学木工，想要一套工具");
        form.findViewById(R.id.tvPublish).performClick();
        TestBackend.settle();
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        // A successful publish sets RESULT_OK on the form for the screen that opened it.
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

        // The home search with type 2 and the typed text finds the stored wish; exactly one match
        // shows it was stored once.
        JsonArray wishes = TestBackend.call("home", null, "type", "2", "keyWords", "刚开始学木工").getAsJsonArray("data");
        assertEquals(1, wishes.size());
        JsonObject wish = wishes.get(0).getAsJsonObject();
        assertEquals(2, wish.getAsJsonArray("imageList").size());
        // Picture URLs point under the backend's uploads path, which shows the files were uploaded
        // rather than sent as local paths.
        assertTrue(wish.getAsJsonArray("imageList").get(0).getAsJsonObject().get("imageUrl").getAsString().startsWith(TestBackend.base() + "uploads/"));
        // The labels are stored under the key "lable" as a JSON array, here in the order they were
        // chosen.
        assertEquals("[\"装修\",\"留学\"]", wish.get("lable").toString());
        // The gift is read from the detail call by contentId, since the search result is not
        // checked for it.
        JsonObject detail = TestBackend.call("square/detail", null, "contentId", wish.get("contentId").getAsString()).getAsJsonObject("data");
        assertEquals("木工工具套装", detail.get("goodsName").getAsString());
    }

    @Test
    public void emptyPostIsNotPublished() throws Exception {
        ServicePostActivity form = form();
        // No settle is needed here: the check runs on the spot and shows its toast before any
        // backend call.
        form.findViewById(R.id.tvPublish).performClick();
        assertEquals("请输入正文内容", ShadowToast.getTextOfLatestToast());

        ((EditText) form.findViewById(R.id.etContent)).setText("想要一套工具");
        form.findViewById(R.id.tvPublish).performClick();
        // The checks run in a fixed order (content, then labels, then pictures), and each missing
        // item stops the publish with its own message.
        assertEquals("请选择标签", ShadowToast.getTextOfLatestToast());

        // ✕ closes the label popup.
        form.findViewById(R.id.tvSelectTags).performClick();
        TestBackend.settle();
        // ivClose closes the popup without confirming any label.
        popup().findViewById(R.id.ivClose).performClick();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        chooseTags(form, "装修");
        form.findViewById(R.id.tvPublish).performClick();
        assertEquals("请上传图片", ShadowToast.getTextOfLatestToast());
        // With no pictures the form stays open, and the search that follows finds no post with
        // this text.
        assertFalse(form.isFinishing());
        assertEquals(0, TestBackend.call("home", null, "type", "2", "keyWords", "想要一套工具").getAsJsonArray("data").size());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void unreadablePictureIsNotUploaded() throws Exception {
        ServicePostActivity form = form();
        GridView grid = form.findViewById(R.id.gvUpload);
        int tiles = grid.getCount();
        grid.performItemClick(null, tiles - 1, 0);
        File f = folder.newFile("p.png");
        Files.write(f.toPath(), "not a picture".getBytes());
        ArrayList<String> photos = new ArrayList<>(Collections.singletonList(f.getPath()));
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("isCarame", false).putStringArrayListExtra("photos", photos).putExtra("key_type", 4));
        TestBackend.settle();
        assertEquals("图片读取失败", ShadowToast.getTextOfLatestToast());
        // The grid keeps its original tile count, so the unreadable file was not added.
        assertEquals(tiles, grid.getCount());
    }
}
