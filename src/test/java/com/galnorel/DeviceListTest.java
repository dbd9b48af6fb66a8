package com.galnorel;

import static com.galnorel.AppDriver.text;
import static com.galnorel.MainScreenSteps.PASSWORD;
import static com.galnorel.MainScreenSteps.SERIAL;
import static com.galnorel.MainScreenSteps.STOVE;
import static com.galnorel.MainScreenSteps.USER;
import static com.galnorel.MainScreenSteps.dialogMessage;
import static com.galnorel.MainScreenSteps.pause;
import static com.galnorel.MainScreenSteps.press;
import static com.galnorel.MainScreenSteps.resume;
import static com.galnorel.MainScreenSteps.rowText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.fenvoro.android.commonlib.CommStringUtils;
import com.fenvoro.android.commonlib.LogManager;
import com.galnorel.activity.AddStoveActivity;
import com.galnorel.activity.AfterSaleActivity;
import com.galnorel.activity.LogActivity;
import com.galnorel.activity.MainOperationActivity;
import com.galnorel.activity.StoveProductActivity;
import com.galnorel.database.Appliance;
import com.galnorel.database.CustDBOperator;
import com.galnorel.database.Stove;
import com.galnorel.global.MessageStream;
import com.galnorel.infoelement.IEParseBase;
import com.galnorel.infoelement.InfoElementBuilder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {
    private final MainScreenSteps steps = new MainScreenSteps();
    private final AppDriver app = steps.app;

    @After
    public void tearDown() {
        steps.close();
    }

    private Appliance stored(String serial) {
        return new CustDBOperator(app.context).getApplianceInfoByEserials(serial, USER);
    }

    /** Opens the main screen's quick menu and presses one of its buttons. */
    private void menu(MainOperationActivity main, int id) {
        main.findViewById(R.id.btnMore).performClick();
        View menu = shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
        menu.findViewById(id).performClick();
    }

    /** A long press shows the row's delete button, which is then pressed. */
    private static void deleteRow(ListView rows, int position) {
        View row = rows.getChildAt(position);
        View delete = row.findViewById(R.id.imgbtn_del_product);
        assertEquals(View.INVISIBLE, delete.getVisibility());
        rows.getOnItemLongClickListener().onItemLongClick(rows, row, position, position);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
    }

    @Test
    public void addAStoveAndChooseIt() throws Exception {
        MainOperationActivity main = app.signUp(USER, PASSWORD);
        MainScreenSteps.touch(main.findViewById(R.id.tglbtn_power));
        assertEquals("未选中设备，无法进行操作。", dialogMessage());
        menu(main, R.id.btnDeviceDetail);
        assertEquals("当前无选中的设备", ShadowToast.getTextOfLatestToast());
        menu(main, R.id.btnDeviceDelete);
        assertEquals("设备为空，不能进行删除操作。", ShadowToast.getTextOfLatestToast());
        menu(main, R.id.btnReport);
        assertNull(shadowOf(main).getNextStartedActivity());

        main.findViewById(R.id.tvDeviceName).performClick();
        StoveProductActivity list = (StoveProductActivity) app.followStarted(main);
        ListView rows = (ListView) list.findViewById(R.id.listview_stove_product);
        assertEquals(1, rows.getCount());
        shadowOf(rows).performItemClick(0);
        AddStoveActivity add = (AddStoveActivity) app.followStarted(list);
        pause(list);

        AppDriver.type(add, R.id.et_adding_appliance_name, STOVE);
        AppDriver.type(add, R.id.et_adding_appliance_eserials, SERIAL);
        add.findViewById(R.id.btn_adding_appliance_ok).performClick();
        assertEquals("信息不完整，请把信息填完整！", ShadowToast.getTextOfLatestToast());
        AppDriver.type(add, R.id.et_adding_appliance_name, "灶灶灶灶灶灶灶灶灶灶灶灶灶灶灶");
        assertEquals(STOVE, text(add, R.id.et_adding_appliance_name));
        assertEquals("最多可以输入14个汉字+2个字符或者128个字符.", ShadowToast.getTextOfLatestToast());
        AppDriver.type(add, R.id.et_adding_appliance_phonenumber, "13800000000");
        add.findViewById(R.id.btn_adding_appliance_ok).performClick();
        app.until(add::isFinishing);
        assertEquals("增加成功", ShadowToast.getTextOfLatestToast());
        Appliance added = stored(SERIAL);
        assertEquals(1, added.getState());
        CustDBOperator db = new CustDBOperator(app.context);
        Stove status = db.getStoveInfoByApplianceId(added.getApplianceId());
        assertEquals(30, status.getSmokeATemperature());
        assertEquals(40, status.getSmokeBTemperature());

        app.addStove("客厅灶", SERIAL);
        assertEquals("增加的设备在当前用户下已经存在", ShadowToast.getTextOfLatestToast());
        assertNull(db.getApplianceInfoByName2(CommStringUtils.strToUtf8("客厅灶"), USER));

        resume(list);
        assertEquals(2, rows.getCount());
        app.idle(100);
        assertEquals(STOVE, rowText(rows, 0, R.id.tv_product_name));
        shadowOf(rows).performItemClick(0);
        assertTrue(list.isFinishing());
        assertEquals("您选择当前使用的电器是:" + STOVE, ShadowToast.getTextOfLatestToast());
        assertEquals(CommStringUtils.strToUtf8(STOVE), steps.application.getCurrentStoveName());
        app.until(() -> text(main, R.id.tvDeviceName).equals(STOVE));
    }

    @Test
    public void deleteAStoveFromItsRowAndFromTheQuickMenu() throws Exception {
        MainOperationActivity main = steps.withStove();
        app.addStove("客厅灶", "SN0002");
        app.addStove("书房灶", "SN0003");
        InfoElementBuilder fromOtherPhone = new InfoElementBuilder(MessageStream.MSG_CODE_UNIFIED_OPER);
        fromOtherPhone.addElement(IEParseBase.MSG_TAG_ACCESS_ID, USER);
        fromOtherPhone.addElement(IEParseBase.MSG_TAG_UNIFIED_CODE, "8");
        fromOtherPhone.addElement(IEParseBase.MSG_TAG_DEVICE_ID, "SN0003");
        steps.post(fromOtherPhone);
        StoveProductActivity list = app.start(StoveProductActivity.class);
        ListView rows = (ListView) list.findViewById(R.id.listview_stove_product);
        assertEquals(4, rows.getCount());
        deleteRow(rows, 2);
        app.until(() -> "服务器删除失败！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(4, rows.getCount());
        assertNotNull(stored("SN0003"));

        deleteRow(rows, 1);
        app.until(() -> rows.getCount() == 3);
        assertTrue(ShadowToast.showedToast("服务器删除成功！"));
        assertEquals("本地删除成功！", ShadowToast.getTextOfLatestToast());
        assertNull(stored("SN0002"));
        assertFalse(steps.loginFrom(AppDriver.IMEI).contains("SN0002"));

        menu(main, R.id.btnDeviceDelete);
        assertEquals("您真的想要删除设备'" + STOVE + "'吗?", dialogMessage());
        pause(main); // the device list it starts covers it
        press(AlertDialog.BUTTON_POSITIVE);
        app.followStarted(main);
        app.until(() -> steps.application.getCurrentStoveName().isEmpty());
        resume(main);
        assertEquals("未选择设备", text(main, R.id.tvDeviceName));
        assertEquals("未知", text(main, R.id.tv_stove_status_indicator));
        assertNull(stored(SERIAL));
        assertFalse(steps.loginFrom(AppDriver.IMEI).contains(SERIAL));
    }

    @Test
    public void quickMenuShowsDetailsLogAndSendsTheAfterSaleReport() throws Exception {
        MainOperationActivity main = steps.withStove();
        steps.server.command("fault " + SERIAL + " 7");
        app.until(() -> text(main, R.id.tv_stove_status_indicator).equals("故障"));
        menu(main, R.id.btnDeviceDetail);
        assertEquals("名称:" + STOVE + "\n序列号:" + SERIAL + "\n类型:集成灶\n供应商:(未知)\n状态:在线\n型号:(未知)",
                dialogMessage());

        menu(main, R.id.btnOperationLog);
        LogActivity log = (LogActivity) app.followStarted(main);
        app.idle(100);
        String lines = text(log, R.id.tvLogs);
        assertTrue(lines, lines.contains(USER + "  登录 成功"));
        assertTrue(lines, lines.contains(USER + "  添加集成灶 成功"));
        assertTrue(lines, lines.contains(STOVE + " " + STOVE + " 开关 关闭"));
        assertFalse(text(log, R.id.tvSize).equals("Log大小:0字节"));
        log.findViewById(R.id.btnClear).performClick();
        assertEquals("您确定要清除所有的操作日志吗?", dialogMessage());
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("", text(log, R.id.tvLogs));
        assertEquals("Log大小:0字节", text(log, R.id.tvSize));
        assertFalse(log.findViewById(R.id.btnClear).isEnabled());
        app.until(() -> text(log, R.id.tvLogs).contains(STOVE + " " + STOVE + " 开关 关闭"));

        menu(main, R.id.btnReport);
        Activity report = app.followStarted(main);
        assertTrue(report instanceof AfterSaleActivity);
        assertEquals("7", text(report, R.id.editText_error_code));
        assertEquals("E7：故障", text(report, R.id.editText_error_code_desc));
        AppDriver.type(report, R.id.etComment, "smoke");
        AppDriver.type(report, R.id.edtContact, "13900000000");
        ByteArrayOutputStream said = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                out.write(b);
                said.write(b);
            }
        }, true));
        try {
            report.findViewById(R.id.aftersale_confirm).performClick();
            assertTrue(report.isFinishing());
            app.until(() -> new LogManager(app.context, "GalnoRel").readLog().contains("售后报障 成功"));
        } finally {
            System.setOut(out);
        }
        assertTrue(said.toString().contains("fault report: user " + USER + ", stove " + SERIAL
                + ", code 07, comment smoke, contact 13900000000"));
    }
}
