/*
 * Checks that the timezone manager reads and sets the controller's clock and zone. Before each
 * test, clock_offset is removed and localtime is linked to the Tokyo zone file, so each test
 * starts at +09:00. The tests read the calendar and the date text, set a date and look for an
 * hwclock request in requests(), relink localtime by a continent/country key and read that key
 * back, and query maps built from the machine's tzdata.
 */
package com.draratro.xwc.config.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.draratro.xwc.ControllerTestBase;
import com.draratro.xwc.config.time.model.Continent;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The Time Setting jobs through TimezoneManager, against the date and hwclock stand-ins, the
 * stand-in localtime link and the machine's tzdata.
 */
public class TimezoneManagerTest extends ControllerTestBase {

    @Autowired
    private TimezoneManager timezoneManager;

    @Before
    public void tokyoTimeWithoutOffset() throws Exception {
        // Both paths are removed first because createSymbolicLink throws
        // FileAlreadyExistsException when a link from an earlier test is still there.
        Files.deleteIfExists(state("clock_offset"));
        Files.deleteIfExists(state("localtime"));
        // The parent may not exist on a first run, and the link cannot be made without it.
        Files.createDirectories(state("localtime").getParent());
        Files.createSymbolicLink(state("localtime"), Paths.get("/usr/share/zoneinfo/Asia/Tokyo"));
    }

    @Test
    public void systemCalendarIsTheControllersClockInItsZone() {
        Calendar calendar = timezoneManager.getSystemCalendar();
        // Tokyo's raw offset is nine hours: 9 * 3600 * 1000 = 32,400,000 ms.
        assertEquals(9 * 3600 * 1000, calendar.getTimeZone().getRawOffset());
        // The calendar's instant must lie within 5000 ms of System.currentTimeMillis(), which
        // leaves room for the time the call takes.
        assertTrue(Math.abs(calendar.getTimeInMillis() - System.currentTimeMillis()) < 5000);
        assertTrue(timezoneManager.getSystemDate().matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d \\+0900"));
        // reading the clock leaves no file open
        assertLeavesNoFileOpen(20, () -> timezoneManager.getSystemDate());
    }

    @Test
    public void changeSystemDateSetsTheClockAndTheHardwareClock() throws Exception {
        Calendar newDate = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"));
        // clear() zeroes the seconds and milliseconds, so the set instant is exactly 09:03:00
        // Tokyo time, which the prefix check below can match.
        newDate.clear();
        newDate.set(2024, Calendar.JANUARY, 5, 9, 3);
        assertTrue(timezoneManager.changeSystemDate(newDate));
        assertTrue(timezoneManager.getSystemDate().startsWith("2024/01/05 09:03"));
        assertTrue(requests().contains("hwclock --systohc"));
        assertFalse(timezoneManager.changeSystemDate(null));
    }

    @Test
    public void changeSystemTimezoneLinksLocaltimeAndIsReadBack() throws Exception {
        // Keys are continent/country, and France maps to the Paris zone file.
        assertTrue(timezoneManager.changeSystemTimezone("Europe/France"));
        assertEquals("/usr/share/zoneinfo/Europe/Paris", Files.readSymbolicLink(state("localtime")).toString());
        assertEquals("Europe/France", timezoneManager.getCurrentTimezone());
        // a country with zones in several regions takes the zone of the region it is chosen in
        assertTrue(timezoneManager.changeSystemTimezone("Africa/Spain"));
        assertEquals("/usr/share/zoneinfo/Africa/Ceuta", Files.readSymbolicLink(state("localtime")).toString());
        assertEquals("Africa/Spain", timezoneManager.getCurrentTimezone());
        // a zone of three parts is read back too
        assertTrue(timezoneManager.changeSystemTimezone("Americas/Argentina"));
        // Only the prefix is checked, since the test does not fix which Argentina zone gets
        // linked.
        assertTrue(Files.readSymbolicLink(state("localtime")).toString().startsWith("/usr/share/zoneinfo/America/Argentina/"));
        assertEquals("Americas/Argentina", timezoneManager.getCurrentTimezone());
        assertTrue(timezoneManager.changeSystemTimezone("None of the above/GMT+9"));
        assertEquals("None of the above/GMT+9", timezoneManager.getCurrentTimezone());
        // a name that is no country leaves the link as it is
        assertFalse(timezoneManager.changeSystemTimezone("Europe/Atlantis"));
        // The link still points at Etc/GMT+9, as set for the None of the above/GMT+9 key.
        assertEquals("/usr/share/zoneinfo/Etc/GMT+9", Files.readSymbolicLink(state("localtime")).toString());
    }

    @Test
    public void continentAndCountryMapsComeFromTzdata() {
        assertEquals("Europe", timezoneManager.getContinentNameMap().get(Continent.Europe));
        assertTrue(timezoneManager.getContinentCountryMap().get(Continent.Europe).contains("France"));
        assertTrue(timezoneManager.getContinentCountryMap().get(Continent.Etc).contains("UTC"));
        // The country map turns a continent/country key into a tzdata zone id.
        assertEquals("Europe/Paris", timezoneManager.getCountryMap().get("Europe/France"));
    }
}
