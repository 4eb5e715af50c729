/*
 * Drives SuperIgsBiz the way a device reply would arrive. A settings request is sent, and the
 * reply comes back as 20-byte UART chunks. The reply bytes are the FIT file that
 * DeviceInfoSettingCommand produces, so a full reply must decode back into the same
 * DeviceSettings. State must read commanding after the request, transferring while bytes are still
 * due, and transcompleted or hanging at the end. Results are gathered through the settings and
 * error callbacks.
 */
package com.melnevel.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import cn.cydavex.blackbirdinternational.module.device.service.UartService;
import com.melnevel.fitwrapper.DeviceSettings;
import com.melnevel.fitwrapper.command.DeviceInfoSettingCommand;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A command's reply arrives over UART in chunks; it is handed on once the FIT decoder says the file is complete. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SuperIgsBizTest {

    private Application app;
    private SuperIgsBiz biz;
    private final List<DeviceSettings> settings = new ArrayList<>();
    private final List<Integer> errors = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A real UartService comes from Robolectric's service controller, and the third
        // constructor argument is null.
        UartService uart = Robolectric.buildService(UartService.class).create().get();
        biz = new SuperIgsBiz(app, uart, null);
        // Both callbacks only add to lists, so tests can count deliveries and check their values.
        biz.setDeviceSettingCallback(settings::add);
        biz.setDataErrorCallback(errors::add);
    }

    /** The settings a device would send back, as the FIT file the settings command writes. */
    private byte[] settingsFile() {
        DeviceSettings s = new DeviceSettings();
        s.setTimezone(28800);
        s.setWheelSize(2.096);
        s.setBikeWeight(9.5);
        s.setMale(true);
        s.setAge(35);
        s.setHeight(1.78);
        s.setWeight(70);
        // The command's encoded bytes serve as the reply, which lets the decoded fields be
        // compared with the values set above.
        return new DeviceInfoSettingCommand(new File(app.getFilesDir(), "reply.fit").getPath(), s).getCommandData();
    }

    private void receiveInChunks(byte[] reply) {
        // A 45-byte reply goes as 20, 20 and 5 bytes; state is checked after the first two chunks
        // only, because only then do more bytes remain.
        for (int i = 0; i < reply.length; i += 20) {
            biz.onDataReceive(Arrays.copyOfRange(reply, i, Math.min(reply.length, i + 20)));
            if (i + 20 < reply.length) {
                assertEquals(SuperIgsBiz.DeviceStatus.transferring, biz.getDeviceState());
            }
        }
        // Idling the main looper runs any work SuperIgsBiz posted there, so callbacks have fired
        // before the assertions run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deviceSettingsAreDecodedWhenTheReplyIsComplete() {
        // Sending the request alone must move the state to commanding before any byte arrives.
        biz.getDeviceSettings();
        assertEquals(SuperIgsBiz.DeviceStatus.commanding, biz.getDeviceState());

        receiveInChunks(settingsFile());

        assertEquals(SuperIgsBiz.DeviceStatus.transcompleted, biz.getDeviceState());
        assertEquals(1, settings.size());
        DeviceSettings got = settings.get(0);
        assertEquals(28800, got.getTimezone());
        assertEquals(2.096, got.getWheelSize(), 1e-3);
        assertEquals(9.5, got.getBikeWeight(), 1e-3);
        assertTrue(got.isMale());
        assertEquals(35, got.getAge());
        assertEquals(1.78, got.getHeight(), 1e-3);
        assertEquals(70, got.getWeight(), 1e-3);
        assertTrue(errors.isEmpty());
    }

    @Test
    public void aReplyFailingItsFitCrcIsAnError() {
        biz.getDeviceSettings();
        byte[] reply = settingsFile();
        // A FIT file ends with a two-byte CRC, so XOR-ing the final byte breaks the checksum while
        // the length and chunking stay the same.
        reply[reply.length - 1] ^= 0x5a;

        receiveInChunks(reply);

        assertEquals(SuperIgsBiz.DeviceStatus.hanging, biz.getDeviceState());
        // Exactly one error, code 2, is expected, the state must end at hanging, and no settings
        // may be delivered.
        assertEquals(List.of(2), errors);
        assertTrue(settings.isEmpty());
    }
}
