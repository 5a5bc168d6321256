/*
 * Exercises the sport, sleep and heart-rate database services. The tests cover one sport record
 * per hour and bracelet, whose upload flag is cleared when its values change. They also cover
 * not-uploaded records returned oldest first in batches, resetting the upload flags, and removal
 * of uploaded records older than a week. Each test starts from empty tables.
 */
package com.obdetra.sport.db.service;

import com.obdetra.sport.db.entity.HeartRate;
import com.obdetra.sport.db.entity.Sport;
import com.obdetra.sport.utils.DateUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DBServiceTest {

    @Before
    public void emptyTables() {
        // xUtils keeps the first test's database open for the whole run
        new SportDBService().clear();
        new SleepDBService().clear();
        new HeartRateDBService().clear();
    }

    @Test
    public void addSportKeepsOneRecordPerHourAndBraceletAndUploadsItAgainWhenChanged() {
        SportDBService service = new SportDBService();
        service.addSport("AA", DateUtil.parseDateTime("2024-05-01 10:00:00"), 100, 5, 70);
        service.targetUploaded(service.getSportNotUploaded(1).get(0).getId());
        // Re-adding identical values leaves the record marked uploaded.
        service.addSport("AA", DateUtil.parseDateTime("2024-05-01 10:00:00"), 100, 5, 70);
        assertTrue(service.getSportNotUploaded(20).isEmpty());

        // Bracelet BB gets its own record for the same hour. AA's new values replace its old ones
        // and clear the uploaded mark, so two records are pending.
        service.addSport("BB", DateUtil.parseDateTime("2024-05-01 10:00:00"), 300, 9, 210);
        service.addSport("AA", DateUtil.parseDateTime("2024-05-01 10:00:00"), 200, 8, 140);
        assertEquals(2, service.getSportNotUploaded(20).size());
        service.setAllUploadFalse();
        List<Sport> sports = service.getSportNotUploaded(20);
        assertEquals(2, sports.size());
        // There are still two records after the reset, not three: 300 from BB plus 200 from AA.
        assertEquals(500, sports.get(0).getStep() + sports.get(1).getStep());
        assertEquals(DateUtil.parseDateTime("2024-05-01 10:00:00"), service.getLastTime());
    }

    @Test
    public void notUploadedComeOldestFirstInBatchesUntilMarkedAndAllComeBackOnReset() {
        SleepDBService service = new SleepDBService();
        // With no records yet, there is no last time.
        assertNull(service.getLastTime());
        service.addSleep("AA", DateUtil.parseDateTime("2024-05-02 01:00:00"), 2, 60);
        service.addSleep("AA", DateUtil.parseDateTime("2024-05-01 23:00:00"), 1, 120);
        service.addSleep("AA", DateUtil.parseDateTime("2024-05-02 05:30:00"), 3, 10);

        // getLastTime returns the latest time stored, not the last one inserted.
        assertEquals(DateUtil.parseDateTime("2024-05-02 05:30:00"), service.getLastTime());
        // Records come oldest first, so the 23:00 record of the day before comes ahead of 01:00.
        assertEquals(120, service.getSleepNotUploaded(2).get(0).getSleepTime());
        service.targetUploaded(service.getSleepNotUploaded(1).get(0).getId());
        assertEquals(60, service.getSleepNotUploaded(1).get(0).getSleepTime());
        assertEquals(2, service.getSleepNotUploaded(20).size());
        service.setAllUploadFalse();
        assertEquals(3, service.getSleepNotUploaded(20).size());
    }

    @Test
    public void outmodedDataIsUploadedDataOlderThanAWeek() {
        HeartRateDBService service = new HeartRateDBService();
        service.addHeartRate("AA", DateUtil.getNowBeforeOrAfterDay(-8), 60);
        service.addHeartRate("AA", DateUtil.getNowBeforeOrAfterDay(-9), 61);
        service.addHeartRate("AA", DateUtil.getNowBeforeOrAfterDay(-1), 62);
        // The two oldest records, 9 and 8 days back, are marked uploaded; the next batch of one is
        // the 1-day-old record.
        for (HeartRate heartRate : service.getHearRateNotUploaded(2)) {
            service.targetUploaded(heartRate.getId());
        }
        service.targetUploaded(service.getHearRateNotUploaded(1).get(0).getId());
        service.addHeartRate("AA", DateUtil.getNowBeforeOrAfterDay(-10), 63);

        // Removes only the uploaded records older than a week, those 8 and 9 days back. The
        // 10-day-old record is not uploaded and stays, and so does the 1-day-old one.
        service.deleteOutmodedData();
        service.setAllUploadFalse();
        List<HeartRate> left = service.getHearRateNotUploaded(20);
        assertEquals(2, left.size());
        // Oldest first: 10 days back, then 1 day back.
        assertEquals(63, left.get(0).getNumber());
        assertEquals(62, left.get(1).getNumber());
        service.clear();
        assertTrue(service.getHearRateNotUploaded(20).isEmpty());
    }
}
