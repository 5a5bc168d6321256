package com.obdetra.sport.ble.helper;

/**
 * NB202 packet framing and command codes (the stand-in bracelet in stubs/ reads them too). A packet,
 * request or reply: [0] HEAD, [1] 0, [2] the number of bytes after [2], [3] FLAG, [4] the command or
 * reply type, parameters from [5]. A request longer than 20 bytes is written in 20-byte pieces that
 * the bracelet joins by the length at [2]. Times are yy (years since 2000) MM dd HH mm [ss].
 * A request with a reply uses the reply's code.
 */
public final class NB202Protocol {
    public static final int HEAD = 0xAB;
    public static final int FLAG = 0xFF;

    /** Reply [7] percent. */
    public static final int BATTERY = 0x91;
    /** Reply [6] major, [7] hundredths, [8] version code. */
    public static final int VERSION = 0x92;
    /**
     * Request [5..9] since when; replies (subtype at [5]) the hourly records and heart rates from
     * then, then the live values of today.
     */
    public static final int STEP = 0x51;
    public static final int STEP_HEART_RATE = 0x11;
    public static final int STEP_HOURLY = 0x20;
    public static final int STEP_LIVE = 0x08;
    /** Request [5..9] since when; one reply per sleep record from then. */
    public static final int SLEEP = 0x52;
    /** Request [5] 1 start, 0 stop; while started, a reply [6] bpm each second. */
    public static final int MEASURE_HR = 0x84;
    /** Request [5] 1 camera mode on, 0 off; a reply on each shutter press. */
    public static final int CAMERA = 0x79;
    /** Reply only: [6] 1 ring the phone, 0 stop. */
    public static final int FIND_PHONE = 0x7D;

    /** No parameters: the bracelet vibrates. */
    public static final int FIND_BRACELET = 0x71;
    /** [5] BleDeviceNotifyType index, [6..] the text in UTF-8, at most NOTIFY_TEXT_MAX bytes. */
    public static final int NOTIFY = 0x72;
    public static final int NOTIFY_TEXT_MAX = 60;
    /** [5] slot 0-7, [6] on, [7] hour, [8] minute, [9] repeat bits: 0, then Sunday ... Monday. */
    public static final int CLOCK = 0x73;
    /** [5] sex, [6] age, [7] height, [8] weight, [9] imperial, [10] height, [11] weight, [12..14] target steps. */
    public static final int USER_INFO = 0x74;
    /** [5] on, [6..9] begin hour, minute, end hour, minute. */
    public static final int SEDENTARY = 0x75;
    /** [5] on, [6..9] begin hour, minute, end hour, minute. */
    public static final int DO_NOT_DISTURB = 0x76;
    /** [5] on: raise the wrist to light the screen. */
    public static final int BRIGHTEN = 0x77;
    /** [5] on: alert when the link drops. */
    public static final int ANTI_LOST = 0x7A;
    /** [5..10] yy MM dd HH mm ss. */
    public static final int SYNC_TIME = 0x93;
    /** No parameters: deletes the stored records. */
    public static final int CLEAR = 0x94;
    /** No parameters: factory settings, records deleted. */
    public static final int RESET = 0x95;

    private NB202Protocol() {
    }

    /** One framed packet; each parameter is taken modulo 256. */
    public static byte[] packet(int command, int... params) {
        byte[] packet = new byte[5 + params.length];
        packet[0] = (byte) HEAD;
        packet[2] = (byte) (packet.length - 3);
        packet[3] = (byte) FLAG;
        packet[4] = (byte) command;
        for (int i = 0; i < params.length; i++) {
            packet[5 + i] = (byte) params[i];
        }
        return packet;
    }
}
