/*
 * Checks the packets that CmdHelper sends to the bound bracelet. Each test starts connected, with
 * status 2 and with Bracelet's name and address stored as the bound bracelet. It then reads back
 * what Bracelet received, by command type.
 */
package com.obdetra.sport.ble.helper;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.obdetra.sport.sp.BleBraceletSP;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.Arrays;
import java.util.List;

import cn.calrotra.walle.ble.WalleBleService;
import cn.calrotra.walle.ble.utils.BleUtil;
import stub.bracelet.Bracelet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NB202HelperTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private Bracelet bracelet;
    private ServiceController<WalleBleService> link;

    @Before
    public void connect() {
        bracelet = Bracelet.install();
        BleBraceletSP.setBleBracelet(context, Bracelet.NAME, Bracelet.ADDRESS);
        link = Bracelet.connect();
        assertEquals(2, BleUtil.getConnectStatus(context));
    }

    @After
    public void disconnect() {
        link.destroy();
    }

    /**
     * Returns the bytes after the 5-byte header as unsigned values, so byte -122 reads as 0x86
     * (134).
     */
    private int[] params(byte[] packet) {
        int[] p = new int[packet.length - 5];
        for (int i = 0; i < p.length; i++) {
            p[i] = packet[5 + i] & 0xFF;
        }
        return p;
    }

    @Test
    public void clockSendsTheRepeatBitsOfEachType() {
        CmdHelper.clock(context, 0, true, 7, 30, 0, null);
        CmdHelper.clock(context, 1, true, 7, 30, 1, null);
        CmdHelper.clock(context, 2, true, 7, 30, 2, null);
        CmdHelper.clock(context, 3, true, 7, 30, 3, "0,2");
        List<byte[]> sent = bracelet.received(NB202Protocol.CLOCK);
        // The fifth parameter is the repeat byte; types 1 and 2 expect the fixed masks 0x7F and
        // 0x1F.
        assertArrayEquals(new int[]{0, 1, 7, 30, 0}, params(sent.get(0)));
        assertArrayEquals(new int[]{1, 1, 7, 30, 0x7F}, params(sent.get(1)));
        assertArrayEquals(new int[]{2, 1, 7, 30, 0x1F}, params(sent.get(2)));
        // For type 3, "0,2" sets bits 0 and 2, so 0x01 + 0x04 = 0x05.
        assertArrayEquals(new int[]{3, 1, 7, 30, 0x05}, params(sent.get(3)));
    }

    @Test
    public void aLongNotifyIsCutToWholeCharactersAndJoinedFromTwentyByteWrites() {
        String text = "张三：今天下午三点在公司门口见面，别忘了带上合同和发票，谢谢";
        CmdHelper.notify(context, Bracelet.NAME, 9, text);
        byte[] sent = bracelet.received(NB202Protocol.NOTIFY).get(0);
        // Byte 5 carries the notification type 9, and the text follows it.
        assertEquals(9, sent[5]);
        String shown = new String(Arrays.copyOfRange(sent, 6, sent.length), java.nio.charset.StandardCharsets.UTF_8);
        // Only the first 20 characters arrive. Each is three bytes in UTF-8, so there are 60 text
        // bytes, and decoding them whole shows that no character was split.
        assertEquals(text.substring(0, 20), shown);
    }

    @Test
    public void userInfoCarriesTheTargetInThreeBytes() {
        CmdHelper.setUserInfo(context, Bracelet.NAME, 1, 20, 175, 68, false, 175, 68, 100000);
        // The target 100000 is 0x0186A0 and travels big-endian in three bytes; false is sent as 0.
        assertArrayEquals(new int[]{1, 20, 175, 68, 0, 175, 68, 0x01, 0x86, 0xA0}, params(bracelet.received(NB202Protocol.USER_INFO).get(0)));
    }

    @Test
    public void otherBraceletNamesGetNoCommand() {
        // A name other than the bound one sends nothing, so only the second call reaches the
        // bracelet.
        CmdHelper.findBracelet(context, "MI Band");
        CmdHelper.findBracelet(context, Bracelet.NAME);
        assertEquals(1, bracelet.received().size());
        assertEquals(1, bracelet.received(NB202Protocol.FIND_BRACELET).size());
    }
}
