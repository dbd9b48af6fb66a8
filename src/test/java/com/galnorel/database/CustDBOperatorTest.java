/*
 * Builds a small database through CustDBOperator on Robolectric's application context, then checks
 * that house, room and appliance lookups return only the rows of the user or room asked for.
 */
package com.galnorel.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Lookups that no screen reads in full: houses by user, a room by id, an appliance in a room. */
@RunWith(RobolectricTestRunner.class)
public class CustDBOperatorTest {
    private final CustDBOperator db = new CustDBOperator(RuntimeEnvironment.getApplication());

    private int addRoom(int houseId, String name) {
        Room room = new Room(name);
        room.setHouseId(houseId);
        return db.addLocalRoomInfo(room);
    }

    @Test
    public void lookupsKeepToTheirUserAndRoom() {
        Account account = new Account();
        account.setUserName("alice");
        int alice = (int) db.addAccount(account);
        // The same Account object is added again under a second name, and the return value of
        // addAccount, cast to int, is used as the user id.
        account.setUserName("bob");
        House house = new House();
        house.setUserId((int) db.addAccount(account));
        db.addLocalHouseInfo(house);
        // The same House object is stored again for alice, so a count of 1 shows that bob's house
        // is left out.
        house.setUserId(alice);
        int houseId = db.addLocalHouseInfo(house);
        assertEquals(1, db.getAllHouseInfoByUserId(alice).size());

        int kitchen = addRoom(houseId, "kitchen");
        int hall = addRoom(houseId, "hall");
        assertEquals(hall, db.getLocalRoomInfoByRoomId(hall).getRoomId());

        Appliance appliance = new Appliance();
        appliance.setRoomId(kitchen);
        appliance.setName("stove");
        db.addAppliance(appliance);
        // The stove is in the kitchen only, so the same name must not be found in the hall.
        assertTrue(db.isApplianceExisted("stove", "kitchen"));
        assertFalse(db.isApplianceExisted("stove", "hall"));
    }
}
