/*
 * Exercises the DAOs of the local tables directly, without any screen. Each test inserts rows for
 * user u1, and sometimes u2. It then checks that duplicates are refused or ignored, that lists
 * come back newest first, and that rows are scoped per user. It also checks that updates and
 * deletes touch only the row named. The DAOs are singletons reached through getInstance, and the
 * size checks rely on each test starting from empty tables.
 */
package com.briretia.weichat.db.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.briretia.weichat.AppTest;
import com.briretia.weichat.bean.DeviceWarn;
import com.briretia.weichat.bean.SearchHistoryBean;
import com.briretia.weichat.bean.area.SelectAreaHistoryBean;
import com.briretia.weichat.bean.device.Device;

import org.junit.Test;

import java.util.List;

/**
 * The rules of the local tables: search and area histories, cameras and their alarms.
 */
public class LocalTablesTest extends AppTest {
    /**
     * A null key is left unset rather than set to null, so a bean for one kind of search carries
     * only that key.
     */
    private static SearchHistoryBean search(String userId, String key1, String key2) {
        SearchHistoryBean bean = new SearchHistoryBean();
        bean.setUserId(userId);
        if (key1 != null) {
            bean.setKey1(key1);
        }
        if (key2 != null) {
            bean.setKey2(key2);
        }
        return bean;
    }

    @Test
    public void searchHistoryKeepsEachWordOncePerUserNewestFirst() {
        SearchHistoryDao dao = SearchHistoryDao.getInstance();
        assertTrue(dao.createSearchHistory_key1(search("u1", "苹果", null)));
        assertTrue(dao.createSearchHistory_key1(search("u1", "大米", null)));
        // A word already stored for the same user is refused with false, while the same word for
        // u2 is accepted, so uniqueness is per user and word.
        assertFalse(dao.createSearchHistory_key1(search("u1", "苹果", null)));
        assertTrue(dao.createSearchHistory_key1(search("u2", "苹果", null)));
        assertTrue(dao.createSearchHistory_key2(search("u1", null, "鸡蛋")));

        // The later word comes first, and the refused duplicate did not move the earlier word up.
        List<SearchHistoryBean> home = dao.getAllSearchHistorysByKey1("u1");
        assertEquals(2, home.size());
        assertEquals("大米", home.get(0).getKey1());
        assertEquals("苹果", home.get(1).getKey1());
        assertEquals("鸡蛋", dao.getAllSearchHistorysByKey2("u1").get(0).getKey2());

        // Deleting u1's key1 history leaves u1's key2 row and u2's key1 row, so the delete is
        // scoped to both user and kind.
        dao.deleteHistoryByKey1("u1");
        assertTrue(dao.getAllSearchHistorysByKey1("u1").isEmpty());
        assertEquals(1, dao.getAllSearchHistorysByKey2("u1").size());
        assertEquals(1, dao.getAllSearchHistorysByKey1("u2").size());
    }

    @Test
    public void areaHistoryKeepsEachVillageOncePerUserNewestFirst() {
        SelectAreaHistoryDao dao = SelectAreaHistoryDao.getInstance();
        // The third code repeats the first; two rows remain with 110101001002 on top, so the
        // repeat neither adds a row nor moves its code to the front.
        for (String code : new String[]{"110101001001", "110101001002", "110101001001"}) {
            SelectAreaHistoryBean bean = new SelectAreaHistoryBean();
            bean.setUserId("u1");
            bean.setCommunityCode(code);
            dao.createAreaHistory(bean);
        }
        List<SelectAreaHistoryBean> history = dao.getAllAreaHistory("u1");
        assertEquals(2, history.size());
        assertEquals("110101001002", history.get(0).getCommunityCode());
        assertTrue(dao.getAllAreaHistory("u2").isEmpty());
    }

    @Test
    public void devicesAreKeptOncePerSerialAndUpdatedInPlace() {
        DeviceDao dao = DeviceDao.getInstance();
        // The repeated serial leaves two devices, and E12345678 stays at index 0, so the repeat of
        // the first serial did not bring it back to the top.
        for (String serial : new String[]{"INEW-000001-AAAAA", "E12345678", "INEW-000001-AAAAA"}) {
            Device device = new Device();
            device.setUserId("u1");
            device.setDeviceSerial(serial);
            dao.createDevice(device);
        }
        List<Device> devices = dao.getAllDevices("u1");
        assertEquals(2, devices.size());
        assertEquals("E12345678", devices.get(0).getDeviceSerial());

        // Updates are keyed by user and serial; the verify code, notice mode 2 and end time read
        // back through getDevicesByDeviceSerial.
        dao.updateDeviceVerifyCode("u1", "E12345678", "ABCDEF");
        dao.updateDeviceSubsriberTimeStatus("u1", "E12345678", 2, "08:00", "18:00");
        Device device = dao.getDevicesByDeviceSerial("u1", "E12345678").get(0);
        assertEquals("ABCDEF", device.getVerifyCode());
        assertEquals(2, device.getNoticeTimeMode());
        assertEquals("18:00", device.getNoticeEndTime());

        dao.deleteDeviceBySerial("u1", "E12345678");
        assertEquals(1, dao.getAllDevices("u1").size());
    }

    private static DeviceWarn warn(String deviceId, long time) {
        DeviceWarn warn = new DeviceWarn();
        warn.setUserId("u1");
        warn.setId(deviceId);
        warn.setTime(time);
        return warn;
    }

    @Test
    public void alarmsAreKeptOncePerTimeNewestFirstWithTheNewestPerDevice() {
        DeviceWarnDao dao = DeviceWarnDao.getInstance();
        assertTrue(dao.createDeviceWarn(warn("INEW-1", 100)));
        assertTrue(dao.createDeviceWarn(warn("INEW-1", 250)));
        // createDeviceWarn refuses INEW-2 at 250 because a row at time 250 already exists, even
        // for another device; createDeviceWarn02 accepts it once, so its check includes the
        // device, and then refuses the exact repeat.
        assertFalse(dao.createDeviceWarn(warn("INEW-2", 250)));
        assertTrue(dao.createDeviceWarn02(warn("INEW-2", 250)));
        assertFalse(dao.createDeviceWarn02(warn("INEW-2", 250)));
        assertTrue(dao.createDeviceWarn(warn("INEW-2", 180)));

        // The four stored rows have times 100, 250, 250 and 180; newest first, index 0 is 250 and
        // index 3 is 100.
        List<DeviceWarn> all = dao.getAllDeviceWarns("u1");
        assertEquals(4, all.size());
        assertEquals(250, all.get(0).getTime());
        assertEquals(100, all.get(3).getTime());
        // The newest alarm is found per device id; a device with no alarms gives null, not an
        // empty list.
        assertEquals(250, dao.getDeviceWarnsByUserIdAndtimeMax("u1", "INEW-1").get(0).getTime());
        assertNull(dao.getDeviceWarnsByUserIdAndtimeMax("u1", "INEW-3"));

        // Deletes by the row's local _id taken from the list, so only one of the two rows at time
        // 250 goes.
        dao.deleteDeviceWarnById("u1", all.get(0).get_id());
        assertEquals(3, dao.getAllDeviceWarns("u1").size());
    }
}
