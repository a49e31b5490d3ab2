/*
 * Checks the boiler's binary TCP frames against a real MainActivity under Robolectric. A local
 * `frame` builder computes the expected bytes: 55 AA, big-endian address and size, data, then a
 * CRC-16. Those bytes are compared with what AppUtils, ParcerProtocol and UDPClient produce. The
 * other tests push raw byte chunks through `parceTCPData` and drain the main looper. They then
 * check the DataPacketTCPModel events caught on the default EventBus and the parameter objects the
 * activity keeps. Each test gets a fresh activity and unregisters both subscribers afterwards, so
 * events of one test never reach the next.
 */
package ua.elrerex.termitweb.rules;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ua.elrerex.termitweb.R;
import ua.elrerex.termitweb.Support;
import ua.elrerex.termitweb.common.models.DataPacketTCPModel;
import ua.elrerex.termitweb.common.models.DeviceTCPModel;
import ua.elrerex.termitweb.common.models.STR_Device;
import ua.elrerex.termitweb.common.models.STR_Params;
import ua.elrerex.termitweb.common.models.STR_Temperature;
import ua.elrerex.termitweb.common.models.STR_Timezone;
import ua.elrerex.termitweb.common.models.WifiNetworkModel;
import ua.elrerex.termitweb.common.network.udp.UDPClient;
import ua.elrerex.termitweb.features.gui.MainActivity;
import ua.elrerex.termitweb.features.renomeProtocol.tcp.ParcerProtocol;
import ua.elrerex.termitweb.features.utils.AppUtils;

/** The boiler frames: building them, reading them from the byte stream, and what each reply changes. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {
    /**
     * Rebuilt before every test; the chosen module and the params, timezone and sensor objects the
     * replies fill all live on it.
     */
    private MainActivity ma;
    /**
     * Every event posted while this test is registered, in posting order; `packets()` and the B2
     * and B6 tests filter it by type.
     */
    private final List<Object> events = new ArrayList<>();

    /**
     * Subscribing with the parameter type Object makes EventBus hand this method every posted
     * event, whatever its class.
     */
    @Subscribe
    public void onEvent(Object event) {
        events.add(event);
    }

    @Before
    public void start() {
        ma = Robolectric.buildActivity(MainActivity.class).setup().get(); // settings screen, no connection
        EventBus.getDefault().register(this);
    }

    @After
    public void end() {
        EventBus.getDefault().unregister(this);
        // The activity is unregistered as well, so events posted in a later test cannot reach this
        // test's activity.
        EventBus.getDefault().unregister(ma);
    }

    /** 55 AA, address, command, size (high first), data, CRC-16 (poly 8005, from FFFF, high first) of all after 55 AA. */
    static byte[] frame(int address, int command, int... data) {
        // Each int is cut to its low byte by `bytes`, so callers can write 0xFA or 0xAB without
        // casts.
        return frame(address, command, bytes(data));
    }

    static byte[] frame(int address, int command, byte[] data) {
        // Nine bytes of overhead: 2 header, 2 address, 1 command, 2 size, 2 CRC; an empty data
        // array gives a 9-byte frame.
        byte[] f = new byte[data.length + 9];
        f[0] = 0x55;
        f[1] = (byte) 0xAA;
        // Address high byte first: 0x7F00 becomes 7F 00 and 0x0005 becomes 00 05.
        f[2] = (byte) (address >> 8);
        f[3] = (byte) address;
        f[4] = (byte) command;
        // Size high byte first: 200 data bytes become 00 C8, which the 200-byte cases below
        // compare against the app's frames.
        f[5] = (byte) (data.length >> 8);
        f[6] = (byte) data.length;
        System.arraycopy(data, 0, f, 7, data.length);
        // The CRC starts at 0xFFFF and covers indexes 2 up to the byte before the CRC, so the 55
        // AA header is excluded.
        int crc = 0xFFFF;
        for (int i = 2; i < f.length - 2; i++) {
            crc ^= (f[i] & 0xFF) << 8;
            for (int k = 0; k < 8; k++) {
                // Shift left, XOR in 0x8005 when the top bit was set, and mask to 16 bits because
                // the int shift would otherwise grow past them.
                crc = ((crc & 0x8000) != 0 ? (crc << 1) ^ 0x8005 : crc << 1) & 0xFFFF;
            }
        }
        // The CRC is stored high byte first, like the address and size.
        f[f.length - 2] = (byte) (crc >> 8);
        f[f.length - 1] = (byte) crc;
        return f;
    }

    static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            // Narrowing keeps the low 8 bits, so 0xF0 becomes -16 as a byte and 262 would become
            // 6.
            b[i] = (byte) values[i];
        }
        return b;
    }

    /**
     * The first pass sums the lengths, the second copies the parts in argument order.
     */
    static byte[] join(byte[]... parts) {
        int n = 0;
        for (byte[] p : parts) {
            n += p.length;
        }
        byte[] all = new byte[n];
        n = 0;
        for (byte[] p : parts) {
            System.arraycopy(p, 0, all, n, p.length);
            n += p.length;
        }
        return all;
    }

    /**
     * Each array is handed over as a separate read, the way TCP may split a stream; the looper is
     * idled once at the end so main-thread work runs before asserting.
     */
    private void feed(byte[]... reads) {
        for (byte[] read : reads) {
            ma.parceTCPData(read);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only DataPacketTCPModel events, in arrival order; every call rebuilds the list from
     * `events`.
     */
    private List<DataPacketTCPModel> packets() {
        List<DataPacketTCPModel> list = new ArrayList<>();
        for (Object e : events) {
            if (e instanceof DataPacketTCPModel) {
                list.add((DataPacketTCPModel) e);
            }
        }
        return list;
    }

    /**
     * The name "M" lets the 0x0A test see the chosen module's name copied into the params.
     */
    private static STR_Device module(int addrHi, int addrLo) {
        STR_Device device = new STR_Device();
        device.set_DeviceName("M");
        device.set_NetAddress(bytes(addrHi, addrLo));
        return device;
    }

    @Test
    public void appUtilsBuildsTheKnownGoodFrames() throws Exception {
        // Both constants equal dataless frames: A0 to address 0x0000 and B4 to 0x0001.
        assertArrayEquals(Support.APP_Select_NetMap, frame(0x0000, 0xA0));
        assertArrayEquals(Support.APP_Select_Wifi_Networks, frame(0x0001, 0xB4));
        // The B0 discovery query is read from UDPClient's private field by reflection and must
        // equal a dataless B0 frame to 0x0001.
        Field udp = UDPClient.class.getDeclaredField("getIpMessage");
        udp.setAccessible(true);
        byte[] b0 = (byte[]) udp.get(new UDPClient(InetAddress.getLoopbackAddress()));
        assertArrayEquals(b0, frame(0x0001, 0xB0));

        // With null data, getQuery returns the same bytes as the dataless constants.
        assertArrayEquals(Support.APP_Select_Wifi_Networks, AppUtils.getQuery((byte) 0xB4, null));
        assertArrayEquals(b0, AppUtils.getQuery((byte) 0xB0, null));
        byte[] join = "Home,qbtt".getBytes();
        assertArrayEquals(frame(0x0001, 0xB4, join), AppUtils.getQuery((byte) 0xB4, join));
        // 200 data bytes are more than a signed byte holds, so this case checks that the size goes
        // out as 00 C8.
        byte[] longJoin = new byte[200];
        assertArrayEquals(frame(0x0001, 0xB4, longJoin), AppUtils.getQuery((byte) 0xB4, longJoin));
    }

    @Test
    public void parcerFramesCarryTheChosenModuleSizeAndCrc() {
        // ParcerProtocol is constructed with the activity before its static getQuery is called;
        // the address bytes of each frame then follow whichever module setChooseDevice set last.
        new ParcerProtocol(ma);
        ma.setChooseDevice(module(0x00, 0x00));
        assertArrayEquals(Support.APP_Select_NetMap, ParcerProtocol.getQuery((byte) 0xA0, null));

        ma.setChooseDevice(module(0x00, 0x05));
        byte[] day = new byte[62];
        // Varying values make any shift in the data visible: i = 36 gives 255, and i = 37 gives
        // 262, which wraps to 6.
        for (int i = 0; i < day.length; i++) {
            day[i] = (byte) (i * 7 + 3);
        }
        assertArrayEquals(frame(0x0005, 27, day), ParcerProtocol.getQuery((byte) 27, day));
        byte[] week = new byte[200];
        assertArrayEquals(frame(0x0005, 27, week), ParcerProtocol.getQuery((byte) 27, week));
        assertArrayEquals(frame(0x0005, 0x09), ParcerProtocol.getQuery((byte) 0x09, null));
    }

    @Test
    public void aFrameSplitAcrossReadsAfterJunkIsReadOnce() {
        // Register 0 with bytes 2C 01, read low byte first, is 300 tenths, so 30°C.
        byte[] f = frame(0x7F00, 0x34, 0, 0x2C, 0x01);
        // The junk ends with a 55 that has no AA after it and is followed by the real 55 AA, so
        // the reader must resync. The header itself is split over two reads.
        feed(bytes(0x01, 0x55, 0x00, 0x55), new byte[]{f[0]}, Arrays.copyOfRange(f, 1, 6));
        assertEquals(0, packets().size());
        // Everything but the last CRC byte has arrived, yet no packet may be posted.
        feed(Arrays.copyOfRange(f, 6, f.length - 1));
        assertEquals(0, packets().size());
        feed(new byte[]{f[f.length - 1]});
        // Exactly one packet once the frame completes, so bytes buffered across reads are not read
        // twice.
        assertEquals(1, packets().size());
        assertEquals(0x34, packets().get(0).getCommand());
        assertArrayEquals(bytes(0, 0x2C, 0x01), packets().get(0).getMsg());
        assertEquals(30, ma.get_ParamSTR().get_CurrentTemperature());
    }

    @Test
    public void twoFramesInOneReadAreBothRead() {
        byte[] first = frame(0x0000, 0x34, 0, 0x2C, 0x01);
        byte[] second = frame(0x0001, 0x34, 1, 4);
        byte[] third = frame(0x7F00, 0x2A, 65);
        // One read carries a dataless 0x26 frame, two 0x34 frames and the first four bytes of a
        // 0x2A frame; the second read finishes it. Only three packets follow, so the 0x26 frame
        // posts none.
        feed(join(frame(0x7F00, 0x26), first, second, Arrays.copyOfRange(third, 0, 4)), Arrays.copyOfRange(third, 4, third.length));
        assertEquals(3, packets().size());
        assertEquals(0x2A, packets().get(2).getCommand());
        STR_Params params = ma.get_ParamSTR();
        // 30 comes from the first frame, the heating status from the second frame's register 1
        // value 4, and 65 from the 0x2A data.
        assertEquals(30, params.get_CurrentTemperature());
        assertEquals(ma.getString(R.string.status_mode_heat_on), params.get_Status());
        assertEquals(65, params.get_Temperature());
    }

    @Test
    public void framesForAnotherModuleAreIgnored() {
        // With no module chosen, the frame for 0x0005 posts nothing and the one for 0x7F00 is
        // applied.
        feed(frame(0x0005, 0x2A, 61), frame(0x7F00, 0x2A, 62));
        assertEquals(1, packets().size());
        assertEquals(62, ma.get_ParamSTR().get_Temperature());

        ma.setChooseDevice(module(0x00, 0x05));
        // After choosing 0x0005, a frame for 0x0007 is dropped. The count of 2 includes the packet
        // from the first feed.
        feed(frame(0x0007, 0x2A, 63), frame(0x0005, 0x2A, 64));
        assertEquals(2, packets().size());
        assertEquals(64, ma.get_ParamSTR().get_Temperature());
    }

    @Test
    public void a2ListsTheModulesAndATapChoosesOne() {
        // The module list screen is opened first, so the A2 reply has a list to fill.
        ma.changeMenuItem(R.id.nav_changedevice);
        shadowOf(Looper.getMainLooper()).idle();
        byte[] uid1 = bytes(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 0xAB);
        byte[] uid2 = bytes(0xF0, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12);
        // A2 data holds 16 bytes a module: a 12-byte UID, a 2-byte address, a number and a status.
        // The trailing 3 bytes are too few for a record and add no row.
        feed(frame(0x7F00, 0xA2, join(uid1, bytes(0x00, 0x05, 1, 0), uid2, bytes(0x00, 0x06, 2, 1), bytes(9, 9, 9))));

        LinearLayout list = ma.findViewById(R.id.changeDevice_listview);
        assertEquals(2, list.getChildCount());
        // The label uses the number byte. Status 1 in the second record adds the suffix seen
        // there; status 0 adds none.
        assertEquals("Модуль 1", ((TextView) list.getChildAt(0).findViewById(R.id.tvBoilerName)).getText().toString());
        assertEquals("Модуль 2 (Не активний)", ((TextView) list.getChildAt(1).findViewById(R.id.tvBoilerName)).getText().toString());
        assertEquals("", ((TextView) list.getChildAt(0).findViewById(R.id.tvBoilerHouseName)).getText().toString());

        list.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The UID becomes 24 upper-case hex digits, two per byte, so 0xF0 gives "F0" and 0x0C
        // gives "0C".
        assertEquals("F002030405060708090A0B0C", ma.getChooseDevice().get_DeviceUID());
        assertArrayEquals(bytes(0x00, 0x06), ma.getChooseDevice().get_NetAddress());
        assertEquals(1, ma.getChooseDevice().get_Status());
    }

    @Test
    public void the0ARepliesFillParametersAndScheduleOnlyWhenWhole() {
        // Choosing 7F 00 makes the 0x7F00 replies apply to this module, named "M".
        ma.setChooseDevice(module(0x7F, 0x00));
        // 620 bytes: [0] temperature, [1] hysteresis, [2] power, [3] pump, [19] schedule use, and
        // from [20] ten days of 60 bytes, 5 bytes a record.
        byte[] data = new byte[620];
        System.arraycopy(bytes(55, 5, 3, 2), 0, data, 0, 4);
        data[19] = 4;
        // day 1: 00:00-08:00 20, 08:00-18:00 22, 18:00-00:00 20, then records after the day's end
        System.arraycopy(bytes(0, 0, 8, 0, 20, 8, 0, 18, 0, 22, 18, 0, 0, 0, 20, 1, 2, 3, 4, 5), 0, data, 20, 20);
        // Monday starts at 20 + 3 × 60 = 200, and Sunday at 20 + 9 × 60 = 560.
        System.arraycopy(bytes(0, 0, 6, 30, 25, 6, 30, 0, 0, 21), 0, data, 200, 10); // Monday
        System.arraycopy(bytes(0, 0, 0, 0, 23), 0, data, 560, 5); // Sunday

        // One byte short of 620: neither params nor timezone is created, so a partial 0x0A sets
        // nothing at all.
        feed(frame(0x7F00, 0x0A, Arrays.copyOf(data, 619)));
        assertNull(ma.get_ParamSTR());
        assertNull(ma.get_TimezoneSTR());

        feed(frame(0x7F00, 0x0A, data));
        STR_Params p = ma.get_ParamSTR();
        assertEquals("M", p.get_Name());
        assertEquals(55, p.get_Temperature());
        assertEquals(55, p.get_TemperatureRMS());
        assertEquals(5, p.get_HysteresisRMS());
        assertEquals(3, p.get_PowerRMS());
        assertEquals(2, p.get_SpeedPompRMS());
        assertEquals(5, p.get_Hysteresis());
        assertEquals(3, p.get_Power());
        assertEquals(2, p.get_SpeedPomp());
        STR_Timezone tz = ma.get_TimezoneSTR();
        assertEquals(4, tz.get_TimezoneUse());
        // Each record keeps end hour, end minute and temperature in hex, and the day stops at the
        // first record ending 00:00: 08 00 14, 12 00 16, 00 00 14. The 1 to 5 after it are
        // dropped.
        assertEquals("080014120016000014", tz.get_TZ_Day_1());
        assertEquals("061E19000015", tz.get_TZ_Monday());
        assertEquals("000017", tz.get_TZ_Sunday());
        // An all-zero day ends at its first record, giving one line of temperature 0.
        assertEquals("000000", tz.get_TZ_Day_2());
    }

    @Test
    public void the32And34RepliesSetCurrentTemperatureAndStatus() {
        feed(frame(0x7F00, 0x32, 0x00, 0xFA, 0x00, 0xDC, 0x01, 0x04, 0x00, 0xF0, 0, 9, 60, 0));
        assertEquals(22, ma.get_ParamSTR().get_CurrentTemperature());
        assertEquals(ma.getString(R.string.status_mode_error_heat), ma.get_ParamSTR().get_Status());

        // This frame's data contains the bytes 55 AA; the temperature set by the first 0x32 frame
        // is still 22 afterwards.
        feed(frame(0x7F00, 0x32, 0x00, 0x10, 0x55, 0xAA, 0x01, 0x04, 0x00, 0xF0, 0, 4, 60, 0));
        assertEquals(22, ma.get_ParamSTR().get_CurrentTemperature());

        // Register 0 bytes 23 01 are 0x0123 = 291 tenths, which gives 29. Register 1 value 7 maps
        // to the water error label.
        feed(frame(0x7F00, 0x34, 0, 0x23, 0x01), frame(0x7F00, 0x34, 1, 7));
        assertEquals(29, ma.get_ParamSTR().get_CurrentTemperature());
        assertEquals(ma.getString(R.string.status_mode_error_water), ma.get_ParamSTR().get_Status());

        // Register 0 with a single value byte and register 1 with none leave temperature and
        // status as they were.
        feed(frame(0x7F00, 0x34, 0, 0x50), frame(0x7F00, 0x34, 1));
        assertEquals(29, ma.get_ParamSTR().get_CurrentTemperature());
        assertEquals(ma.getString(R.string.status_mode_error_water), ma.get_ParamSTR().get_Status());
    }

    @Test
    public void the24ReplyOfSevenBytesFillsTheSensorAndAShortOneChangesNothing() {
        // A two-byte 0x24 reply does not create the sensor object.
        feed(frame(0x7F00, 0x24, 1, 70));
        assertNull(ma.get_TempSTR());

        // Seven bytes: state, then temperature, hysteresis and control for the power module and
        // for the indicator module. State 2 gives the indicator label, control 1 gives max and
        // control 2 gives midle.
        feed(frame(0x7F00, 0x24, 2, 60, 15, 1, 45, 20, 2));
        STR_Temperature t = ma.get_TempSTR();
        assertEquals(2, t.get_Temperature_State());
        assertEquals(ma.getString(R.string.temperature_state_indicator_module), t.get_Temperature_StateRMS());
        assertEquals(60, t.get_PowerModule_TemperatureRMS());
        assertEquals(15, t.get_PowerModule_HysteresisRMS());
        assertEquals(ma.getString(R.string.temperature_logic_max), t.get_PowerModule_ControlRMS());
        assertEquals(45, t.get_IndicatorModule_TemperatureRMS());
        assertEquals(20, t.get_IndicatorModule_HysteresisRMS());
        assertEquals(2, t.get_IndicatorModule_Control());
        assertEquals(ma.getString(R.string.temperature_logic_midle), t.get_IndicatorModule_ControlRMS());

        // A short reply after a full one changes neither the power module temperature nor the
        // state.
        feed(frame(0x7F00, 0x24, 2, 61));
        assertEquals(60, ma.get_TempSTR().get_PowerModule_Temperature());
        assertEquals(2, ma.get_TempSTR().get_Temperature_State());
    }

    @Test
    public void b2PostsTheBoilerWithItsIp() {
        // IP at bytes 22 to 25 and byte 34 set to 1. The 34-byte copy lacks byte 34 and posts no
        // device. The IP is formatted from unsigned bytes, so 192 and 168 stay positive.
        byte[] data = new byte[40];
        System.arraycopy(bytes(192, 168, 4, 201), 0, data, 22, 4);
        data[34] = 1;
        feed(frame(0x0001, 0xB2, Arrays.copyOf(data, 34)));
        feed(frame(0x0001, 0xB2, data));
        List<String> ips = new ArrayList<>();
        for (Object e : events) {
            if (e instanceof DeviceTCPModel) {
                ips.add(((DeviceTCPModel) e).getIp());
            }
        }
        assertEquals(Collections.singletonList("192.168.4.201"), ips);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void b6PostsTheNetworksItCanRead() {
        // "Bad>x>1" has a non-numeric level and "Short>1" has only two fields; both are skipped.
        // The trailing comma adds no entry.
        feed(frame(0x0001, 0xB6, "Home>-60>3,Open>-80>0,Bad>x>1,Short>1,".getBytes()));
        List<WifiNetworkModel> networks = null;
        for (Object e : events) {
            // The networks arrive as a raw List event; if several were posted, the last one is
            // kept.
            if (e instanceof List) {
                networks = (List<WifiNetworkModel>) e;
            }
        }
        assertEquals(2, networks.size());
        assertEquals("Home", networks.get(0).getSsid());
        assertEquals(-60, networks.get(0).getLevel());
        assertEquals(3, networks.get(0).getTypeCoding());
        assertEquals("Open", networks.get(1).getSsid());
        assertEquals(0, networks.get(1).getTypeCoding());
        assertEquals(-80, networks.get(1).getLevel());
    }
}
