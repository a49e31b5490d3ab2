/*
 * Checks how ParcerWEB turns the web server's "key:value<br>" text into STR_Device lists,
 * STR_Params, STR_Temperature and STR_Timezone. A Robolectric MainActivity is passed in for its
 * label strings and is also used to look up the expected labels. Problems with a reply are
 * observed as ErrorPacketTCPModel messages caught from the default EventBus; several cases check
 * that a bad reply still yields what it could read. Numeric codes are compared with the resource
 * strings they turn into, while plain numbers and text pass through unchanged.
 */
package ua.elrerex.termitweb.rules;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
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
import ua.elrerex.termitweb.common.models.ErrorPacketTCPModel;
import ua.elrerex.termitweb.common.models.STR_Device;
import ua.elrerex.termitweb.common.models.STR_Params;
import ua.elrerex.termitweb.common.models.STR_Temperature;
import ua.elrerex.termitweb.common.models.STR_Timezone;
import ua.elrerex.termitweb.features.gui.MainActivity;
import ua.elrerex.termitweb.features.renomeProtocol.web.ParcerWEB;

/** The web server's "key:value<br>" replies, as ParcerWEB reads them. */
@RunWith(RobolectricTestRunner.class)
public class WebParserTest {
    /**
     * Fresh per test; its getString gives the expected labels, and it is the context passed to
     * each parser.
     */
    private MainActivity ma;
    /**
     * Message of each ErrorPacketTCPModel posted while this test is registered, in order.
     */
    private final List<String> errors = new ArrayList<>();

    @Subscribe
    public void onEvent(ErrorPacketTCPModel error) {
        errors.add(error.getMessage());
    }

    @Before
    public void start() {
        ma = Robolectric.buildActivity(MainActivity.class).setup().get(); // settings screen, no connection
        EventBus.getDefault().register(this);
    }

    @After
    public void end() {
        EventBus.getDefault().unregister(this);
        // The activity is unregistered too, so posted errors from a later test cannot reach this
        // test's activity.
        EventBus.getDefault().unregister(ma);
    }

    /**
     * One device's four keys. The login test gives the second device's keys in reverse order, so
     * order within a device does not matter.
     */
    private static final String DEVICE_1 = "BoilerhouseName:House A<br>DeviceName:Boiler 1<br>DeviceSerial:100001<br>DeviceUID:u1<br>";

    @Test
    public void loginListsTheBoilersAndNoUserListsNone() {
        List<STR_Device> devices = ParcerWEB.parceLoginDevice(ma, "UserName:demo<br>UserID:7<br>" + DEVICE_1
                + "DeviceUID:u2<br>DeviceSerial:100002<br>DeviceName:Boiler 2<br>BoilerhouseName:House B<br>");
        assertEquals(2, devices.size());
        STR_Device first = devices.get(0);
        assertEquals(Arrays.asList("House A", "Boiler 1", "100001", "u1"), Arrays.asList(first.get_BoilerhouseName(),
                first.get_DeviceName(), first.get_DeviceSerial(), first.get_DeviceUID()));
        STR_Device second = devices.get(1);
        assertEquals(Arrays.asList("House B", "Boiler 2", "100002", "u2"), Arrays.asList(second.get_BoilerhouseName(),
                second.get_DeviceName(), second.get_DeviceSerial(), second.get_DeviceUID()));

        // "No user" and a reply with only the user keys both give an empty list and post no error.
        assertEquals(0, ParcerWEB.parceLoginDevice(ma, "No user").size());
        assertEquals(0, ParcerWEB.parceLoginDevice(ma, "UserName:demo<br>UserID:7").size());
        assertEquals(0, errors.size());
    }

    @Test
    public void aShortOrOddLoginReplyPostsTheError() {
        // Without a "<br>" after the user name the reply is too short: nothing is listed and the
        // wrong-Wi-Fi message is posted.
        assertEquals(0, ParcerWEB.parceLoginDevice(ma, "UserName:demo").size());
        assertEquals(Arrays.asList(ma.getString(R.string.error_message_wrong_wifi_connection)), errors);

        List<STR_Device> devices = ParcerWEB.parceLoginDevice(ma,
                "UserName:demo<br>UserID:7<br>" + DEVICE_1 + "BoilerhouseName:House B<br>DeviceName:Boiler 2<br>");
        assertEquals(1, devices.size());
        assertEquals("Boiler 1", devices.get(0).get_DeviceName());
        assertEquals(2, errors.size());
    }

    @Test
    public void parametersFillValuesRmsPairsAndLabels() {
        // Most settings come as a value and rms pair. st 1, sta 20 and device_typedeviceupdate 2
        // become labels, while the rest stay numbers.
        STR_Params p = ParcerWEB.parceParametersDevice(ma, "name:Boiler 1<br>ct:45<br>st:1<br>sta:20<br>t:60<br>trms:55<br>"
                + "h:5<br>hrms:4<br>sp:2<br>sprms:1<br>p:3<br>prms:2<br>ltzu:4<br>upd:30<br>updrms:60<br>online:12:30<br>"
                + "device_mode:1<br>device_mode_rms:2<br>device_typedeviceupdate:2<br>device_comment:note<br>");
        assertEquals("Boiler 1", p.get_Name());
        assertEquals(45, p.get_CurrentTemperature());
        assertEquals(ma.getString(R.string.stan_device_repair), p.get_Stan());
        assertEquals(ma.getString(R.string.status_mode_antifrize), p.get_Status());
        assertEquals(Arrays.asList(60, 55, 5, 4, 2, 1, 3, 2, 4, 30, 60, 1, 2), Arrays.asList(p.get_Temperature(),
                p.get_TemperatureRMS(), p.get_Hysteresis(), p.get_HysteresisRMS(), p.get_SpeedPomp(), p.get_SpeedPompRMS(),
                p.get_Power(), p.get_PowerRMS(), p.get_LineTimezoneUse(), p.get_Update(), p.get_UpdateRMS(),
                p.get_Device_Discret_Mode(), p.get_Device_Discret_ModeRMS()));
        // The value keeps everything after the first colon, so "online:12:30" gives "12:30".
        assertEquals("12:30", p.get_Online());
        assertEquals(ma.getString(R.string.type_device_update_web), p.get_TypeDeviceUpdate());
        assertEquals("note", p.get_Comment());

        // The last pair has no trailing "<br>". This reply checks that online 5, an empty comment
        // and status code 16 each come out as an empty string.
        STR_Params bare = ParcerWEB.parceParametersDevice(ma, "online:5<br>device_comment:<br>sta:16");
        assertEquals("", bare.get_Online());
        assertEquals("", bare.get_Comment());
        assertEquals("", bare.get_Status());
    }

    @Test
    public void temperatureFillsValuesRmsPairsAndLabels() {
        // Each plain key fills the value and each rms key its pair. The labels come from the rms
        // keys: tmpstrms 2 gives the indicator label, tmppwrcontrolrms 0 gives min and
        // tmpmicontrolrms 1 gives max.
        STR_Temperature t = ParcerWEB.parceTemperature(ma, "tmpst:1<br>tmpstrms:2<br>tmppwrtemp:60<br>tmppwrtemprms:61<br>"
                + "tmppwrhyst:15<br>tmppwrhystrms:16<br>tmpmitemp:45<br>tmpmitemprms:46<br>tmpmihyst:20<br>tmpmihystrms:21<br>"
                + "tmppwrcontrol:1<br>tmppwrcontrolrms:0<br>tmpmicontrol:2<br>tmpmicontrolrms:1<br>");
        assertEquals(Arrays.asList(1, 60, 61, 15, 16, 45, 46, 20, 21, 1, 2), Arrays.asList(t.get_Temperature_State(),
                t.get_PowerModule_Temperature(), t.get_PowerModule_TemperatureRMS(), t.get_PowerModule_Hysteresis(),
                t.get_PowerModule_HysteresisRMS(), t.get_IndicatorModule_Temperature(),
                t.get_IndicatorModule_TemperatureRMS(), t.get_IndicatorModule_Hysteresis(),
                t.get_IndicatorModule_HysteresisRMS(), t.get_PowerModule_Control(), t.get_IndicatorModule_Control()));
        assertEquals(ma.getString(R.string.temperature_state_indicator_module), t.get_Temperature_StateRMS());
        assertEquals(ma.getString(R.string.temperature_logic_min), t.get_PowerModule_ControlRMS());
        assertEquals(ma.getString(R.string.temperature_logic_max), t.get_IndicatorModule_ControlRMS());
    }

    @Test
    public void timezoneKeysFillTheirDays() {
        StringBuilder reply = new StringBuilder("utz:3<br>");
        for (int day = 1; day <= 10; day++) {
            // Integer.toHexString writes lower case, so day 6 gives "1a", and the parser stores it
            // as sent. tz1 to tz10 fill day 1 to 3 and then Monday to Sunday.
            reply.append("tz").append(day).append(":0000").append(Integer.toHexString(20 + day)).append("<br>");
        }
        STR_Timezone tz = ParcerWEB.parceTimezone(reply.toString());
        assertEquals(3, tz.get_TimezoneUse());
        assertEquals(Arrays.asList("000015", "000016", "000017", "000018", "000019", "00001a", "00001b", "00001c",
                "00001d", "00001e"), Arrays.asList(tz.get_TZ_Day_1(), tz.get_TZ_Day_2(), tz.get_TZ_Day_3(),
                tz.get_TZ_Monday(), tz.get_TZ_Tuesday(), tz.get_TZ_Wednesday(), tz.get_TZ_Thursday(), tz.get_TZ_Friday(),
                tz.get_TZ_Saturday(), tz.get_TZ_Sunday()));
    }
}
