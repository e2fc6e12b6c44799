/*
 * Writes a binary workstation data file in the layout DiagnosisManager is expected to read and
 * checks the values parsed back. The layout is little-endian and 1168 bytes: six temperature
 * records, five fan records, two power records, seven SSD values and an hour count. A file cut 8
 * bytes short must give null instead of partly filled data.
 */
package com.draratro.xwc.config.diagnosis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.draratro.xwc.ControllerTestBase;
import com.draratro.xwc.config.diagnosis.model.ProV1WorkflowStationData;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Diagnosis through DiagnosisManager, on a workstation data file that the test writes.
 */
public class DiagnosisManagerTest extends ControllerTestBase {

    private static final Path DATA = Paths.get("/var/run/hkps/proV1WorkflowStationData");

    @Autowired
    private DiagnosisManager diagnosisManager;

    /**
     * Writes the string's bytes padded with zero bytes, or cut, to a fixed 64-byte field.
     */
    private static void text(ByteBuffer bb, String s) {
        bb.put(Arrays.copyOf(s.getBytes(), 64));
    }

    private static void writeData(int length) throws Exception {
        // 6 x (64 + 8) + 5 x (64 + 16) + 2 x (64 + 64 + 8) + 7 x 8 + 8 = 432 + 400 + 272 + 56 + 8
        // = 1168, so the buffer is filled exactly.
        ByteBuffer bb = ByteBuffer.allocate(1168).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < 6; i++) {
            text(bb, "Temp " + i);
            bb.putLong(30 + i);
        }
        for (int i = 0; i < 5; i++) {
            text(bb, "Fan " + i);
            bb.putLong(2000 + i).putLong(2100 + i);
        }
        for (int i = 0; i < 2; i++) {
            text(bb, "Power " + i);
            text(bb, i == 0 ? "OK" : "FAIL");
            bb.putLong(3000 + i);
        }
        for (int i = 0; i < 7; i++) {
            bb.putLong(100 + i);
        }
        bb.putLong(12345);
        Files.createDirectories(DATA.getParent());
        // Arrays.copyOf cuts the full image to length, so any length below 1168 drops trailing
        // fields.
        Files.write(DATA, Arrays.copyOf(bb.array(), length));
    }

    @Test
    public void eachSectionOfTheFileIsRead() throws Exception {
        writeData(1168);
        ProV1WorkflowStationData data = diagnosisManager.getProV1WorkflowStationData();
        assertEquals("Temp 5", data.getTmp()[5].getDesc());
        // Record 5 carries the value 30 + 5 written by the first loop.
        assertEquals(35, data.getTmp()[5].getValue());
        assertEquals("Fan 4", data.getFan()[4].getDesc());
        assertArrayEquals(new long[] { 2004, 2104 }, data.getFan()[4].getValue());
        assertEquals("Power 1", data.getPower()[1].getDesc());
        assertEquals("FAIL", data.getPower()[1].getStatus());
        assertEquals(3001, data.getPower()[1].getValue());
        // All seven SSD values come back as the value array of the first SSD entry.
        assertArrayEquals(new long[] { 100, 101, 102, 103, 104, 105, 106 }, data.getSsd()[0].getValue());
        assertEquals(12345, data.getHours());
    }

    @Test
    public void aShortFileGivesNull() throws Exception {
        // 1160 bytes leaves out exactly the final eight-byte hour count.
        writeData(1160);
        assertNull(diagnosisManager.getProV1WorkflowStationData());
    }
}
