/*
 * Fills in and submits the shop's three interaction forms through their real screens. Along the
 * way it checks each validation message and the car and consultant pickers, which answer through
 * activity results, and then the records that list what was sent. rejects blanks or spoils one
 * field, submits, expects that field's error toast with no add.do request queued, and restores the
 * field, so the form keeps valid values between checks. sends expects the form to finish with a
 * success toast. details reads a record's detail screen as its title followed by name=value rows,
 * and post writes entries straight to the interface so the record tests can seed a separate shop.
 */
package com.lannenex.dianchebao.activity.fours;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.mware.JsonRequestMware;
import com.lannenex.dianchebao.AppTestBase;
import com.lannenex.dianchebao.R;
import com.lannenex.dianchebao.entity.HudongRecordInfo;
import com.lannenex.dianchebao.entity.SaleInfo;
import com.lannenex.dianchebao.util.VolleyQueue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Consultation, after-sale booking, complaint (each with its validation), interaction records. */
public class HudongFormTest extends AppTestBase {

    /**
     * The car label that the faked picker result returns; the records must show it as the model
     * name.
     */
    private static final String CAR = "朗逸 1.6L 自动舒适版";

    @Before
    public void openShop() {
        // post builds its parameters from this id, so every test works on shop 101 unless it sets
        // another id.
        FoursMemory.sShopid = "101";
    }

    /**
     * Opens the interaction screen, taps the entry and starts whatever it launched as the
     * requested activity type.
     */
    private static <T extends Activity> T open(int entry, Class<T> c) {
        HudongActivity hd = start(HudongActivity.class);
        hd.findViewById(entry).performClick();
        return start(c, nextStarted(hd));
    }

    private static void set(Activity a, int id, String value) {
        ((TextView) a.findViewById(id)).setText(value);
    }

    /**
     * Cancels every queued request and reports whether any of them was an add.do submission, so
     * calling it also empties the queue.
     */
    private static boolean posted() {
        boolean[] seen = {false};
        VolleyQueue.getInstance(RuntimeEnvironment.getApplication()).cancelAll(r -> seen[0] |= r.getUrl().contains("add.do"));
        return seen[0];
    }

    private static void submit(Activity form, int button, String toast) {
        // Resetting toasts first means a missing toast reads as null and is not confused with an
        // earlier one.
        ShadowToast.reset();
        form.findViewById(button).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertFalse(posted());
    }

    private static void rejects(Activity form, int button, int field, String bad, int error) {
        TextView v = form.findViewById(field);
        // The valid value is kept so the form is whole again for the next check.
        String good = v.getText().toString();
        v.setText(bad);
        submit(form, button, form.getString(error));
        assertFalse(form.isFinishing());
        v.setText(good);
    }

    private static void sends(Activity form, int button) {
        form.findViewById(button).performClick();
        // Submission waits on the server reply, so the form finishes only later.
        waitFor(form::isFinishing);
        assertEquals("提交成功", toast());
    }

    private static void pickCar(Activity form) {
        form.findViewById(R.id.rl_cartype).performClick();
        ShadowActivity.IntentForResult req = shadowOf(form).getNextStartedActivityForResult();
        // The car picker is asked for with request code 1002 and in choice mode; the test feeds a
        // result back directly instead of running FoursCar.
        assertEquals(1002, req.requestCode);
        assertEquals(FoursCar.class.getName(), req.intent.getComponent().getClassName());
        assertTrue(req.intent.getBooleanExtra("cartype_choice", false));
        shadowOf(form).receiveResult(req.intent, Activity.RESULT_OK, new Intent().putExtra("show_txt", CAR));
        assertEquals(CAR, text(form, R.id.sale_consult_cartype));
    }

    private static void pickConsultant(Activity form, String position, String name) {
        form.findViewById(R.id.rl_saleman).performClick();
        ShadowActivity.IntentForResult req = shadowOf(form).getNextStartedActivityForResult();
        // The consultant picker uses request code 1001 and passes the position, which the list
        // shows as its title. Tapping row 1 picks the first consultant, and that SaleInfo result
        // is handed back to the form.
        assertEquals(1001, req.requestCode);
        assertEquals(position, req.intent.getStringExtra("position"));
        FoursSaleActivity sale = start(FoursSaleActivity.class, req.intent);
        assertEquals(position, text(sale, R.id.nav_title));
        ListView list = sale.findViewById(R.id.spe_list);
        waitFor(() -> list.getAdapter() != null);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertTrue(sale.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(sale).getResultCode());
        Intent result = shadowOf(sale).getResultIntent();
        assertEquals(name, ((SaleInfo) result.getSerializableExtra("result")).salername);
        shadowOf(form).receiveResult(req.intent, Activity.RESULT_OK, result);
        assertEquals(name, text(form, R.id.sale_consult_man));
    }

    /** The detail rows of the record named {@code name}, which is the only one of its type in that shop. */
    private static List<String> details(ListView records, String name) {
        // Row 0 is not a record, so the scan starts at row 1.
        int row = 1;
        while (!name.equals(text(records.getAdapter().getView(row, null, records), R.id.name))) {
            row++;
        }
        records.performItemClick(records.getAdapter().getView(row, null, records), row, row);
        HudongDetailActivity d = start(HudongDetailActivity.class, nextStarted((Activity) records.getContext()));
        ListView list = d.findViewById(R.id.data_list);
        waitFor(() -> list.getAdapter() != null);
        // The title comes first, then one name=value string per detail row in adapter order.
        List<String> rows = new ArrayList<>(List.of(text(d, R.id.nav_title)));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(text(list.getAdapter().getView(i, null, list), R.id.name) + "="
                    + text(list.getAdapter().getView(i, null, list), R.id.value));
        }
        return rows;
    }

    private static ListView records(int least) {
        ListView list = open(R.id.hd_record, HudongRecordActivity.class).findViewById(R.id.spe_list);
        // At least `least` records plus the two extra rows; earlier submissions may have added
        // more.
        waitFor(() -> list.getAdapter().getCount() >= least + 2);
        return list;
    }

    @Test
    public void consultationValidatesPicksAndSubmitsThenShowsInRecords() {
        SaleConsultActivity form = open(R.id.hd_consult, SaleConsultActivity.class);
        assertEquals("销售咨询", text(form, R.id.nav_title));
        set(form, R.id.sale_consult_tel, "13800000001");
        set(form, R.id.sale_consult_contact, "顾客甲");
        set(form, R.id.sale_consult_book_drive, "试乘");
        // The other fields already hold valid values, so each reject isolates one field's error;
        // the car type starts empty and is filled by pickCar afterwards.
        rejects(form, R.id.btn_search, R.id.sale_consult_cartype, "", R.string.error_serieName);
        pickCar(form);
        rejects(form, R.id.btn_search, R.id.sale_consult_book_drive, "", R.string.error_bookDrive);
        // Ten digits fail the mobile check.
        rejects(form, R.id.btn_search, R.id.sale_consult_tel, "1380000000", R.string.error_mobile);
        // A single space counts as an empty contact.
        rejects(form, R.id.btn_search, R.id.sale_consult_contact, " ", R.string.error_customer);
        pickConsultant(form, "销售顾问", "王明");
        set(form, R.id.sale_consult_book_drive, "");
        // With the field cleared, the dialog must fill it; item 1 is the second of the two
        // options.
        form.findViewById(R.id.rl_book_drive).performClick();
        ShadowAlertDialog drive = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertArrayEquals(new CharSequence[] {"试乘", "试驾"}, drive.getItems());
        drive.clickOnItem(1);
        idle();
        assertEquals("试驾", text(form, R.id.sale_consult_book_drive));
        sends(form, R.id.btn_search);

        // The consultation shows up in the records with every value the form sent, the chosen
        // consultant included.
        List<String> rows = details(records(1), "销售咨询");
        assertEquals(List.of("销售咨询详情", "车型名称=" + CAR, "试乘/试驾=试驾", "电话=13800000001", "联系人=顾客甲",
                "销售顾问=王明"), rows);
    }

    @Test
    public void bookingValidatesSubmitsAndSetsTwoReminders() throws Exception {
        OutSaleBookActivity form = open(R.id.hd_book, OutSaleBookActivity.class);
        assertEquals("售后预约", text(form, R.id.nav_title));
        set(form, R.id.sale_consult_car, "苏K12345");
        set(form, R.id.sale_consult_tel, "13800000002");
        set(form, R.id.sale_consult_contact, "顾客乙");
        form.findViewById(R.id.rl_date).performClick();
        AlertDialog date = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) date.findViewById(R.id.datepicker)).updateDate(2027, 2, 10);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("2027-03-10", text(form, R.id.out_sale_book_date));
        form.findViewById(R.id.rl_time).performClick();
        // The time dialog's pm view sets the afternoon label.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.pm).performClick();
        assertEquals("下午", text(form, R.id.out_sale_book_time));
        form.findViewById(R.id.rl_type).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        assertEquals("常规保养", text(form, R.id.out_sale_book_type));
        pickConsultant(form, "服务顾问", "张伟");
        // The car type is still empty here, so rejects restores it to empty and pickCar fills it
        // next.
        rejects(form, R.id.btn_commit, R.id.sale_consult_cartype, "", R.string.error_serieName);
        pickCar(form);
        // A plate with six digits after the prefix is refused; the valid plate has a letter after
        // the prefix.
        rejects(form, R.id.btn_commit, R.id.sale_consult_car, "苏123456", R.string.error_cheHao);
        rejects(form, R.id.btn_commit, R.id.out_sale_book_date, "", R.string.error_bookedDate);
        rejects(form, R.id.btn_commit, R.id.out_sale_book_time, "", R.string.error_amOrPm);
        rejects(form, R.id.btn_commit, R.id.out_sale_book_type, "", R.string.error_byType);
        rejects(form, R.id.btn_commit, R.id.sale_consult_tel, "1380000000", R.string.error_mobile);
        rejects(form, R.id.btn_commit, R.id.sale_consult_contact, "", R.string.error_customer);
        sends(form, R.id.btn_commit);

        AlarmManager am = (AlarmManager) form.getSystemService(Context.ALARM_SERVICE);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Set<String> alarms = new TreeSet<>();
        // Each alarm is keyed by trigger time, action and its broadcast's book_date extra, and the
        // TreeSet makes the comparison ignore scheduling order.
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            Intent fired = shadowOf(a.operation).getSavedIntent();
            alarms.add(f.format(a.triggerAtTime) + " " + fired.getAction() + " " + fired.getStringExtra("book_date"));
        }
        // One booking sets two reminders: 21:00 on the day before the booked date and 08:00 on the
        // day itself.
        assertEquals(Set.of("2027-03-09 21:00 com.drarono.ACTION_BOOK 2027-03-10",
                "2027-03-10 08:00 com.drarono.ACTION_BOOK 2027-03-10"), alarms);
    }

    @Test
    public void complaintValidatesAndSubmits() {
        TousuActivity form = open(R.id.hd_tusou, TousuActivity.class);
        assertEquals("投诉建议", text(form, R.id.nav_title));
        set(form, R.id.sale_consult_tel, "0514-8736100-12");
        set(form, R.id.sale_consult_contact, "顾客丁");
        set(form, R.id.tousu_content, "等待时间太长");
        rejects(form, R.id.btn_commit, R.id.tousu_content, " ", R.string.error_tsText);
        rejects(form, R.id.btn_commit, R.id.sale_consult_tel, "138000000001", R.string.error_mobile);
        rejects(form, R.id.btn_commit, R.id.sale_consult_contact, "", R.string.error_customer);
        sends(form, R.id.btn_commit);
    }

    private static void post(String api, String... kv) {
        // Every post sends the device id as loginId and the current shop id; Map.of rejects nulls,
        // so sShopid must be set. kv holds extra name-value pairs in order and must have an even
        // length.
        HashMap<String, String> p = new HashMap<>(Map.of("loginId", DEVICE_ID, "shopId", FoursMemory.sShopid));
        for (int i = 0; i < kv.length; i += 2) {
            p.put(kv[i], kv[i + 1]);
        }
        boolean[] done = {false};
        JsonRequestMware.instance(RuntimeEnvironment.getApplication()).request(api, p, null, new JsonRequestMware.JsonHook() {
            @Override
            public void onResponse(String key, JSONObject response) {
                // A reply code other than 0000 fails the assertion here, and an error response
                // throws from the other callback.
                assertEquals("0000", response.optString("responsecode"));
                done[0] = true;
            }

            @Override
            public void onErrorResponse(String key, VolleyError error) {
                throw new AssertionError(error);
            }
        }, true);
        waitFor(() -> done[0]);
    }

    @Test
    public void recordsShowTheirRowsByType() {
        // Shop 102 keeps these records apart from the forms other tests submit to shop 101, so
        // each type appears once, as details requires.
        FoursMemory.sShopid = "102";
        post("/interfaces/interaction/yyadd.do", "serieName", CAR, "cheHao", "苏K12345", "bookedDate", "2027-03-10",
                "amOrPm", "上午", "byType", "维修", "mobile", "13800000005", "customer", "顾客戊", "userName", "张伟");
        post("/interfaces/interaction/tsadd.do", "mobile", "13800000006", "customer", "顾客己", "tsText", "服务很好");
        ListView list = records(2);
        assertEquals("互动记录", text((Activity) list.getContext(), R.id.nav_title));
        assertEquals(List.of("投诉建议详情", "电话=13800000006", "联系人=顾客己", "投诉内容=服务很好"), details(list, "投诉建议"));
        // The booking's title ends with a space, and its time joins the date and the period with
        // two spaces, exactly as the detail screen shows them.
        assertEquals(List.of("售后预约详情 ", "车型名称=" + CAR, "车牌号码=苏K12345", "时间=2027-03-10  上午", "保养类型=维修",
                "电话=13800000005", "联系人=顾客戊", "服务顾问=张伟"), details(list, "售后预约"));
    }

    @Test
    public void recordsRefreshThatFailsStopsAndADetailWithoutContentShowsNoRows() throws Exception {
        post("/interfaces/interaction/tsadd.do", "mobile", "13800000007", "customer", "顾客庚", "tsText", "服务很好");
        // The complaint posted just before gives the record screen a record for its refresh check.
        failedRefreshIsAskedForAgain(() -> open(R.id.hd_record, HudongRecordActivity.class));
        intercept("interaction/view.do", delivered -> {
            // Within intercept for interaction/view.do, the reply carries only a success code and
            // no content.
            reply = "{\"responsecode\":\"0000\"}";
            HudongRecordInfo record = new HudongRecordInfo();
            record.iid = "1";
            record.hdtype = "3";
            HudongDetailActivity detail = start(HudongDetailActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), HudongDetailActivity.class).putExtra("hudong_record", record));
            waitFor(() -> delivered.size() == 1);
            // After that single reply has been delivered for the record of hdtype 3, the detail
            // list still has no adapter.
            assertNull(((ListView) detail.findViewById(R.id.data_list)).getAdapter());
        });
    }
}
