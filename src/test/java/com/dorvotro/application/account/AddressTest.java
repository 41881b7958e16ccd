package com.dorvotro.application.account;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.dorvotro.application.R;
import com.dorvotro.application.TestBackend;
import com.dorvotro.application.model.AddressBean;
import com.dorvotro.application.ui.AddressActivity;
import com.dorvotro.application.ui.AddressListActivity;
import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.dorvotro.application.account.Screen.click;
import static com.dorvotro.application.account.Screen.offered;
import static com.dorvotro.application.account.Screen.pick;
import static com.dorvotro.application.account.Screen.row;
import static com.dorvotro.application.account.Screen.text;
import static com.dorvotro.application.account.Screen.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The address list and the address form, with the province, city and area pickers. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {

    /**
     * The token signIn returns in setUp; stored() sends it so the direct call reads the same
     * user's addresses as the app.
     */
    private String token;

    @Before
    public void setUp() {
        // The reset comes first, so every case starts from the same data file with the app signed
        // out. signIn then stores the token, phone and completion flag the screens read.
        TestBackend.reset("/issue5-data.json");
        token = TestBackend.signIn("13800000001", "123456");
    }

    /**
     * The key_type extra picks the list's mode: 0 only browses, while 1 makes a row tap finish
     * with that address as the result, as aRowIsPickedForAnOrderOnlyInPickMode checks. Settling
     * lets the first load fill the adapter before rows are counted.
     */
    private AddressListActivity openList(int type) {
        AddressListActivity list = Robolectric.buildActivity(AddressListActivity.class,
                new Intent().putExtra("key_type", type)).setup().get();
        TestBackend.settle();
        return list;
    }

    /** Hands the form's result back to the list, as the system does when the form closes. */
    private void back(AddressListActivity list, AddressActivity form) {
        // Robolectric does not deliver a finished activity's result to its caller, so this passes
        // the form's result code and intent to the list itself. The assertion makes sure the form
        // really closed first, and the settle lets any reload the list starts on that result
        // complete.
        assertTrue(form.isFinishing());
        shadowOf(list).receiveResult(new Intent(list, AddressActivity.class),
                shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        TestBackend.settle();
    }

    /**
     * Counts adapter items rather than attached child views, so the number does not depend on how
     * many rows the layout has bound.
     */
    private int rows(Activity list) {
        return Screen.list(list).getAdapter().getItemCount();
    }

    private JsonArray stored() {
        return TestBackend.call("mine/address/list", token).getAsJsonArray("data");
    }

    @Test
    public void addsAnAddressPickedInCascadeAsTheNewDefault() {
        AddressListActivity list = openList(0);
        assertEquals(2, rows(list));
        assertEquals("张三", text(row(list, 0), R.id.tvReceiveName));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.tvDefault).getVisibility());
        assertEquals("滨江大道8号", text(row(list, 1), R.id.tvAddress));
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.tvDefault).getVisibility());

        // The toolbar's right button opens an empty form, with no key_id, which saves a new
        // address.
        list.findViewById(R.id.toolbar_right).performClick();
        AddressActivity form = TestBackend.next(list, AddressActivity.class);
        type(form, R.id.etUserName, "王五");
        type(form, R.id.etMobile, "13900000001");
        type(form, R.id.etDetail, "中山路1号");
        click(form.findViewById(R.id.tvProvince));
        // offered() reads the choices of the picker dialog now shown, and pick(i) selects the i-th
        // one. The city choices follow the province picked here.
        assertArrayEquals(new String[]{"浙江省", "上海市"}, offered());
        pick(0);
        click(form.findViewById(R.id.tvCity));
        assertArrayEquals(new String[]{"杭州市", "宁波市"}, offered());
        pick(1);
        click(form.findViewById(R.id.tvArea));
        pick(0);
        View v = form.getWindow().getDecorView();
        // After picking the second city and its first area, both fields show the chosen names.
        assertEquals("宁波市 海曙区", text(v, R.id.tvCity) + " " + text(v, R.id.tvArea));
        ((CheckBox) form.findViewById(R.id.chkDefault)).setChecked(true);
        click(form.findViewById(R.id.btnSave));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        back(list, form);

        // The new address is added as the third row, and because it was saved as default, the
        // default mark moves off the first row onto it.
        assertEquals(3, rows(list));
        assertEquals("王五", text(row(list, 2), R.id.tvReceiveName));
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.tvDefault).getVisibility());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.tvDefault).getVisibility());
        assertEquals("330203", stored().get(2).getAsJsonObject().get("area").getAsString());
    }

    @Test
    public void editsAStoredAddressAndDeletesIt() {
        AddressListActivity list = openList(0);
        // The second row's edit button opens the form filled from that stored address.
        row(list, 1).findViewById(R.id.ivEdit).performClick();
        AddressActivity form = TestBackend.next(list, AddressActivity.class);
        View v = form.getWindow().getDecorView();
        assertEquals("张三工地", text(v, R.id.etUserName));
        assertEquals("浙江省", text(v, R.id.tvProvince));
        assertEquals("杭州市", text(v, R.id.tvCity));
        assertEquals("萧山区", text(v, R.id.tvArea));
        // Filling the province, city and area from stored values must not pop up a picker dialog
        // as a tap would.
        assertNull("restoring opens no picker", ShadowDialog.getLatestDialog());

        type(form, R.id.etUserName, "张三仓库");
        click(form.findViewById(R.id.btnSave));
        back(list, form);
        assertEquals("张三仓库", text(row(list, 1), R.id.tvReceiveName));
        // Only the name changed, so the stored area value is the one loaded from the data file.
        assertEquals("330109", stored().get(1).getAsJsonObject().get("area").getAsString());

        row(list, 1).findViewById(R.id.ivEdit).performClick();
        form = TestBackend.next(list, AddressActivity.class);
        click(form.findViewById(R.id.tvDelAddress));
        assertEquals("收货地址删除成功", ShadowToast.getTextOfLatestToast());
        back(list, form);
        assertEquals(1, rows(list));
        assertEquals(1, stored().size());

        // Deleting the last one leaves no old row to tap.
        View last = row(list, 0);
        last.findViewById(R.id.ivEdit).performClick();
        form = TestBackend.next(list, AddressActivity.class);
        click(form.findViewById(R.id.tvDelAddress));
        back(list, form);
        // Tapping the view of the deleted row after the list has reloaded must not bring any row
        // back, and the list keeps zero children.
        last.performClick();
        assertEquals(0, Screen.list(list).getChildCount());
    }

    @Test
    public void aStoredCityNoLongerListedStillLeavesTheCityToPick() {
        // Signing in as the second user replaces the first user's token. Address 3 is then opened
        // straight into the form by its key_id, with no list in between.
        TestBackend.signIn("13800000002", "654321");
        AddressActivity form = Robolectric.buildActivity(AddressActivity.class,
                new Intent().putExtra("key_id", 3)).setup().get();
        TestBackend.settle();
        View v = form.getWindow().getDecorView();
        assertEquals("上海市", text(v, R.id.tvProvince));
        click(form.findViewById(R.id.tvCity));
        pick(0);
        // Picking the first city offered fills the city field even though the stored city was not
        // among the listed ones.
        assertEquals("上海市", text(v, R.id.tvCity));
    }

    @Test
    public void aRowIsPickedForAnOrderOnlyInPickMode() {
        AddressListActivity browse = openList(0);
        // In browse mode, key_type 0, tapping a row leaves the list open.
        row(browse, 1).performClick();
        assertFalse(browse.isFinishing());

        AddressListActivity picker = openList(1);
        row(picker, 1).performClick();
        // In pick mode the tapped row ends the list with RESULT_OK. The result intent carries
        // key_type 1 and the AddressBean of that row, which here has id 2.
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(1, result.getIntExtra("key_type", 0));
        assertEquals(2, ((AddressBean) result.getSerializableExtra("key_bean")).getId());
    }

    @Test
    public void formStopsAtTheFirstMissingFieldAndANewProvinceClearsCityAndArea() {
        // A blank form checks its fields in order and stops at the first missing one with a toast:
        // first the name, then the detail once name and mobile are typed, and then the region.
        // Because no check passes, the form stays open.
        AddressActivity form = Robolectric.buildActivity(AddressActivity.class, new Intent()).setup().get();
        click(form.findViewById(R.id.btnSave));
        assertEquals("请输入收货人姓名", ShadowToast.getTextOfLatestToast());
        type(form, R.id.etUserName, "王五");
        type(form, R.id.etMobile, "13900000001");
        click(form.findViewById(R.id.btnSave));
        assertEquals("请输入详细地址", ShadowToast.getTextOfLatestToast());
        type(form, R.id.etDetail, "中山路1号");
        click(form.findViewById(R.id.btnSave));
        assertEquals("请选择所在地区", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());

        AddressActivity edit = Robolectric.buildActivity(AddressActivity.class,
                new Intent().putExtra("key_id", 1)).setup().get();
        TestBackend.settle();
        click(edit.findViewById(R.id.tvProvince));
        // Picking another province on an edited address puts the city and area back to their
        // prompts, so saving is refused. The stored first address keeps its area value.
        pick(1);
        View v = edit.getWindow().getDecorView();
        assertEquals("上海市", text(v, R.id.tvProvince));
        assertEquals("请选择城市", text(v, R.id.tvCity));
        assertEquals("请选择区县", text(v, R.id.tvArea));
        click(edit.findViewById(R.id.btnSave));
        assertEquals("请选择所在地区", ShadowToast.getTextOfLatestToast());
        assertEquals("330106", stored().get(0).getAsJsonObject().get("area").getAsString());
    }
}
