/*
 * Checks, with a local database, how PeriodicDeviceStatusQueryAckProc turns a tagged reply into
 * stored stove fields, log lines and the appliance's online state. It also checks how the login
 * and room reply parsers get past unreadable parts. storeStove builds the account, house, room,
 * appliance and stove rows first. Each test then feeds reply bodies built with el and reads the
 * rows back through the same CustDBOperator.
 */
package com.galnorel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fenvoro.android.commonlib.CommStringUtils;
import com.fenvoro.android.commonlib.LogManager;
import com.galnorel.database.Account;
import com.galnorel.database.Appliance;
import com.galnorel.database.CustDBOperator;
import com.galnorel.database.House;
import com.galnorel.database.Room;
import com.galnorel.database.Stove;
import com.galnorel.serverack.LoginAckMessageProc;
import com.galnorel.serverack.PeriodicDeviceStatusQueryAckProc;
import com.galnorel.serverack.QueryRoomInfoAckMessageProc;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules by which a status reply reaches the stored stove, which the main screen then shows. */
@RunWith(RobolectricTestRunner.class)
public class DeviceStatusRulesTest {
    /**
     * USER serves as the account name, the appliance owner and the user name reply() sets; the
     * appliance is read back by SERIAL together with USER.
     */
    private static final String USER = "alice01";
    private static final String SERIAL = "SN0001";

    private final Context context = RuntimeEnvironment.getApplication();
    private final CustDBOperator db = new CustDBOperator(context);
    private long applianceId;

    /**
     * Encodes one element as a four-hex-digit tag, then a four-hex-digit length of the value in
     * characters, then the value, so el(19, "0") gives "001300010". Elements nest by passing an el
     * result as the value, and the length counts the nested text: el(295, "SN0001") is 14
     * characters, so wrapping it in el(289, ...) writes the length 000e.
     */
    private static String el(int tag, String value) {
        return String.format("%04x%04x", tag, value.length()) + value;
    }

    /** One stove of the user, stored as login and the device list store it. */
    @Before
    public void storeStove() throws Exception {
        // Each add call returns the new row's id, and the next row stores it as its parent, so the
        // rows must be added in the order account, house, room, appliance, stove.
        Account account = new Account();
        account.setUserName(USER);
        db.addAccount(account);
        House house = new House();
        house.setUserId(db.getUserIdByUserName(USER));
        house.setNo("1");
        Room room = new Room();
        room.setHouseId(db.addLocalHouseInfo(house));
        room.setRoomNo("2");
        Appliance appliance = new Appliance();
        appliance.setRoomId(db.addLocalRoomInfo(room));
        appliance.setName(CommStringUtils.strToUtf8("厨房灶"));
        appliance.setESerials(SERIAL);
        appliance.setOwner(USER);
        // State 1 is the starting point the tests compare against: an offline reply drops it to 0,
        // and a reply for another serial leaves it at 1.
        appliance.setState(1);
        applianceId = db.addAppliance(appliance);
        // The stove row is added with only its appliance id set, so every field the tests assert
        // starts from the row's unset value.
        Stove stove = new Stove();
        stove.setApplianceId(applianceId);
        db.addStove(stove);
    }

    /**
     * Parses and stores one reply. The appliance name is set to "other", unlike the stored name,
     * so the log lines show which of the two names is used.
     */
    private PeriodicDeviceStatusQueryAckProc reply(String body) {
        PeriodicDeviceStatusQueryAckProc ack = new PeriodicDeviceStatusQueryAckProc(context, body);
        ack.setUserName(USER);
        ack.setApplianceName("other");
        ack.PeriodicDeviceStatusAckProc();
        return ack;
    }

    private Stove stove() {
        return db.getStoveInfoByApplianceId(applianceId);
    }

    /**
     * Rereads the log until the line appears, up to 100 tries 50 ms apart (about five seconds),
     * because the line need not be there as soon as the reply returns. The final assert passes the
     * whole log as its message, so a failure shows what was written.
     */
    private static void waitForLog(String line) throws InterruptedException {
        LogManager log = new LogManager(RuntimeEnvironment.getApplication(), "GalnoRel");
        for (int i = 0; i < 100 && !log.readLog().contains(line); i++) {
            Thread.sleep(50);
        }
        assertTrue(log.readLog(), log.readLog().contains(line));
    }

    @Test
    public void replyIsStoredLoggedUnderTheStoredNameAndOfflineResetsIt() throws Exception {
        // Status elements by tag: 1, 2 and 3 become power, child lock and disinfect; 0x0b and 0x14
        // are kept as the text "46" and "2d"; 0x11 gives fault code 3; 0x13 "1e28" is split into
        // two hex bytes, 0x1e = 30 and 0x28 = 40, the two smoke temperatures.
        String status = el(1, "1") + el(2, "1") + el(3, "1") + el(0x0b, "46") + el(0x11, "3")
                + el(0x13, "1e28") + el(0x14, "2d");
        // Tag 19 carries the error code and 289 one device: serial (295), the user name used in
        // the log (40), the status block (296) and the online flag (297).
        PeriodicDeviceStatusQueryAckProc ack = reply(el(19, "0")
                + el(289, el(295, SERIAL) + el(40, "bob") + el(296, status) + el(297, "1")));
        assertEquals(0, ack.getErrorCode());
        assertTrue(ack.IsStoveStatusChanged());
        assertTrue(ack.isDeviceOnline());
        // The reply counts as reporting time with disinfect time changing, but drying time not
        // changing, even though it carries the drying total under 0x0b.
        assertTrue(ack.isReportingTime() && ack.isDisinfectTimeChanging());
        assertFalse(ack.isDryingTimeChanging());
        Stove stove = stove();
        assertEquals(1, stove.getPowetStatus());
        assertEquals(1, stove.getChildrenLock());
        assertEquals(1, stove.getDisinfect());
        assertEquals("46", stove.getDryingTotal());
        assertEquals(3, stove.getFaultCode());
        assertEquals(30, stove.getSmokeATemperature());
        assertEquals(40, stove.getSmokeBTemperature());
        assertEquals("2d", stove.getDisinfectTime());
        // Each switched-on field gets its own log line, headed by the tag 40 user and the stored
        // appliance name rather than the ack's "other".
        waitForLog("bob 厨房灶 开关 打开");
        waitForLog("bob 厨房灶 消毒 打开");

        // Online flag 0 with no status block drops the appliance state to 0 and resets power,
        // child lock and disinfect to 0, while fault code 3 is kept.
        ack = reply(el(19, "0") + el(289, el(295, SERIAL) + el(40, "bob") + el(297, "0")));
        assertFalse(ack.isDeviceOnline());
        assertEquals(0, db.getApplianceInfoByEserials(SERIAL, USER).getState());
        stove = stove();
        assertEquals(0, stove.getPowetStatus() + stove.getChildrenLock() + stove.getDisinfect());
        assertEquals(3, stove.getFaultCode());
    }

    @Test
    public void replyForNoStoredStoveOrWithAnErrorChangesNothing() throws Exception {
        // SN9999 matches no stored appliance, so the stored state stays 1 and power stays 0
        // despite the status block and the offline flag.
        PeriodicDeviceStatusQueryAckProc ack = reply(el(19, "0")
                + el(289, el(295, "SN9999") + el(40, "bob") + el(296, el(1, "1")) + el(297, "0")));
        assertEquals(1, db.getApplianceInfoByEserials(SERIAL, USER).getState());
        assertEquals(0, stove().getPowetStatus());

        // "1e2" has three characters and cannot be split into two bytes, so only that element is
        // dropped and cooking from tag 0x12 is still stored; this device element also has no tag
        // 40.
        String status = el(0x13, "1e2") + el(0x12, "1");
        reply(el(19, "0") + el(289, el(295, SERIAL) + el(296, status) + el(297, "1")));
        assertEquals(0, stove().getSmokeATemperature());
        assertEquals(1, stove().getCooking());

        // A nonzero error code, hex "cd" = 205, leaves the stove alone and reports no change.
        ack = reply(el(19, "cd"));
        assertEquals(205, ack.getErrorCode());
        assertFalse(ack.IsStoveStatusChanged());
    }

    /** In the login and room replies an unreadable status element or empty state loses only itself. */
    @Test
    public void loginAndRoomRepliesReadPastAnUnreadableState() {
        // The status "0001" is too short to hold an eight-character element header, and the state
        // element is empty; the appliance must still be listed, with state 0.
        String room = el(273, el(274, "2") + el(289, el(293, "0000") + el(296, "0001") + el(297, "")));
        // The second house follows the first, so a parse that stopped at the bad status would
        // yield one house instead of two.
        LoginAckMessageProc login = new LoginAckMessageProc(context,
                el(19, "0") + el(258, el(260, "h1") + room) + el(258, el(260, "h2")));
        login.loginAckParseProc();
        assertEquals(2, login.getHouseInfoList().size());
        assertEquals(0, login.getHouseInfoList().get(0).getRoomList().get(0).getApplianceList().get(0).getState());

        // The room reply wraps the same room in a single house element.
        QueryRoomInfoAckMessageProc query = new QueryRoomInfoAckMessageProc(context, el(258, room));
        query.queryRoomInfoAckProc();
        assertEquals(1, query.getHousesInfo().getRoomList().get(0).getApplianceList().size());
    }
}
