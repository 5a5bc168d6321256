/*
 * Feeds reply packets built with NB202Protocol.packet into NB202Parse.parse. It then checks what
 * ends up in BleBraceletSP, the database and the broadcasts. reply passes each packet the way the
 * BLE library does: as a list of unsigned values plus the raw bytes, together with the
 * characteristic UUID string.
 */
package com.obdetra.sport.ble.parse;

import android.content.Intent;

import com.obdetra.sport.application.App;
import com.obdetra.sport.bean.BleBracelet;
import com.obdetra.sport.db.entity.Sleep;
import com.obdetra.sport.db.entity.Sport;
import com.obdetra.sport.db.service.SleepDBService;
import com.obdetra.sport.db.service.SportDBService;
import com.obdetra.sport.sp.BleBraceletSP;
import com.obdetra.sport.utils.DateUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static com.obdetra.sport.ble.helper.NB202Protocol.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NB202ParseTest {
    private final App app = (App) RuntimeEnvironment.getApplication();
    private final NB202Parse parser = new NB202Parse(app);

    @Before
    public void bind() {
        BleBraceletSP.setBleBracelet(app, "BY22", "C8:0F:10:20:30:40");
    }

    /** A reply as the library hands it over: unsigned ints and the bytes. */
    private void reply(int type, int... params) {
        byte[] bytes = packet(type, params);
        ArrayList<Integer> values = new ArrayList<>();
        for (byte b : bytes) {
            // Masking gives values from 0 to 255, so 0x86 arrives as 134 rather than -122.
            values.add(b & 0xFF);
        }
        parser.parse(app, "6e400003-b5a3-f393-e0a9-e50e24dcca9e", values, bytes);
    }

    @Test
    public void batteryVersionAndShutterAreBroadcastAfterTheValuesAreStored() {
        reply(BATTERY, 0, 0, 87);
        reply(VERSION, 0, 1, 5, 12);
        reply(CAMERA);
        BleBracelet bracelet = BleBraceletSP.getBleBracelet(app);
        assertEquals(87, (int) bracelet.getBattery());
        // Version parameters 1 and 5 give "1.05", with the minor part padded to two digits; the
        // last parameter, 12, is the version code.
        assertEquals("1.05", bracelet.getVersionName());
        assertEquals(12, (int) bracelet.getVersionCode());
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        // There is one broadcast per reply, and the shutter reply's comes last.
        assertEquals(3, actions.size());
        assertEquals(NB202Parse.ACTION_READ_REMOTE_CAMERA_SUCCESS, actions.get(2));
    }

    @Test
    public void hoursWithoutStepsAreNotStored() {
        // Date bytes 25, 3, 4 and hour 10 give 2025-03-04 10:00. This hour has zero steps and is
        // dropped even though its last byte is 5.
        reply(STEP, STEP_HOURLY, 25, 3, 4, 10, 0, 0, 0, 0, 0, 5);
        reply(STEP, STEP_HOURLY, 25, 3, 4, 11, 0x01, 0x86, 0xA0, 0, 0, 0x90);
        List<Sport> sports = new SportDBService().getSportNotUploaded(20);
        assertEquals(1, sports.size());
        assertEquals("2025-03-04 11:00:00", DateUtil.dateToLongString(sports.get(0).getTime()));
        assertEquals(100000, sports.get(0).getStep());
        assertEquals(0x90, sports.get(0).getCalorie());
        // Steps are 0x0186A0 = 100000 and calorie is 0x90 = 144; the expected mileage for those
        // steps is 70000.
        assertEquals(70000, sports.get(0).getMileage());
    }

    @Test
    public void onlyASleepReplyOfExactlyFourteenBytesIsStored() {
        // With the 5-byte header, 9 parameters make 14 bytes; the next two replies are 13 and 15
        // bytes long and are ignored.
        reply(SLEEP, 0, 25, 3, 4, 23, 10, 2, 0x01, 0x90);
        reply(SLEEP, 0, 25, 3, 5, 1, 10, 2, 0x01);
        reply(SLEEP, 0, 25, 3, 5, 2, 10, 2, 0x01, 0x90, 0);
        List<Sleep> sleeps = new SleepDBService().getSleepNotUploaded(20);
        assertEquals(1, sleeps.size());
        assertEquals("2025-03-04 23:10:00", DateUtil.dateToLongString(sleeps.get(0).getTime()));
        // The last two parameter bytes, 0x01 and 0x90, give 400.
        assertEquals(400, sleeps.get(0).getSleepTime());
    }
}
