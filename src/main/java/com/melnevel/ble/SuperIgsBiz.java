/*
 * Sends commands to a device over a UartService and collects the replies. Each command method
 * clears the shared receive buffer and the process-wide LibFit decoder, builds bytes from a
 * CommandBase subclass, and writes them through BytesTool.splitBytes with retries. onDataReceive
 * appends every reply chunk to the buffer, feeds it to the decoder and uses the return code to
 * spot completion or error. It posts completion, progress or error to a Handler, which parses
 * finished data by the last commandType and calls the registered callbacks. A ThreadLooper
 * watchdog, started only for list and activity requests, reports stalls. A new command discards
 * the state of any exchange in progress.
 */
package com.melnevel.ble;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.cydavex.blackbirdinternational.module.device.service.UartService;
import com.melnevel.fitwrapper.DeviceSettings;
import com.melnevel.fitwrapper.HistoryActivity;
import com.melnevel.fitwrapper.command.CommandBase;
import com.melnevel.fitwrapper.command.CommandType;
import com.melnevel.fitwrapper.command.DeleteMultipleFitsCommand;
import com.melnevel.fitwrapper.command.DeviceInfoSettingCommand;
import com.melnevel.fitwrapper.command.GetDeviceInfoCommand;
import com.melnevel.fitwrapper.command.GetHistoriesListCommand;
import com.melnevel.fitwrapper.command.GetMultipleFitsCommand;
import com.melnevel.fitwrapper.parser.DeviceInfoParser;
import com.melnevel.fitwrapper.parser.HistoryResultParser;
import com.melnevel.tools.BytesTool;
import com.melnevel.tools.ThreadLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SuperIgsBiz implements UartService.UartServiceCallback {


    /**
     * States in the order of a normal exchange: unknow until the first command, commanding once
     * bytes are written, and transferring after the first reply chunk. It then becomes
     * transcompleted when the decoder returns 3, or hanging when it returns 2, 4 or 5.
     */
    public enum DeviceStatus {
        unknow, commanding, transferring, transcompleted, hanging
    }

    private Context context;
    private UartService uartService;
    private CommandType commandType;
    private ByteArrayOutputStream byteArrayOutputStream = null;
    /**
     * When false, decodeResult drops a completed reply instead of parsing and delivering it; every
     * command method sets it.
     */
    private boolean needDataReceiveBack = true;
    private DeviceStatus deviceState;
    private SuperIgsBizSettings superIgsBizSettings;
    /**
     * Id and expected byte count of the activity being downloaded, used for progress and timeout
     * reports.
     */
    private long current_id = 0, current_activity_totalBytes = 0;
    /**
     * Millisecond timestamps for the watchdog: when the latest command began sending and when the
     * latest chunk arrived; -1 before first use.
     */
    private long commandSendOutTime = -1L;
    private long bufferUpdateTime = -1L;
    private ThreadLooper threadLooper;

    private static final String TAG = "SuperIgsBiz";

    private DeviceSettingCallback deviceSettingCallback;
    private HistoryActivityListCallback historyActivityListCallback;
    private ActivityReceivedCallback activityReceivedCallback;
    private ActivityProgressCallback activityProgressCallback;
    private DataErrorCallback dataErrorCallback;
    private DeviceTimeoutCallback deviceTimeoutCallback;

    public DeviceStatus getDeviceState() {
        return deviceState;
    }

    public void setDataErrorCallback(DataErrorCallback dataErrorCallback) {
        this.dataErrorCallback = dataErrorCallback;
    }

    public void setDeviceSettingCallback(DeviceSettingCallback deviceSettingCallback) {
        this.deviceSettingCallback = deviceSettingCallback;
    }

    public void setHistoryActivityListCallback(HistoryActivityListCallback historyActivityListCallback) {
        this.historyActivityListCallback = historyActivityListCallback;
    }

    public void setActivityReceivedCallback(ActivityReceivedCallback activityReceivedCallback) {
        this.activityReceivedCallback = activityReceivedCallback;
    }

    public void setActivityProgressCallback(ActivityProgressCallback activityProgressCallback) {
        this.activityProgressCallback = activityProgressCallback;
    }

    public void setDeviceTimeoutCallback(DeviceTimeoutCallback deviceTimeoutCallback) {
        this.deviceTimeoutCallback = deviceTimeoutCallback;
    }

    public interface DeviceSettingCallback {
        void onDeviceSettingReceive(DeviceSettings deviceSettings);
    }

    public interface HistoryActivityListCallback {
        void onHistoryActivityListed(List<HistoryActivity> historyActivities);
    }


    public interface ActivityReceivedCallback {
        void onActivityReceived(byte[] activityData, long id);
    }

    public interface ActivityProgressCallback {
        /**
         * received is the number of bytes buffered so far, progress a percentage from 0 to 100.
         */
        void onProgress(int received, int progress);
    }

    public interface DataErrorCallback {
        void onDataTransError(int rs);
    }

    public interface DeviceTimeoutCallback {
        void getActivityListTimeout();

        /**
         * Receives the id and totalSize that were passed to getActivity.
         */
        void getActivityTimeout(long currentId, long currentTotalSize);
    }

    /**
     * Watchdog run on each ThreadLooper tick. While commanding it measures from the moment the
     * command was written, and while transferring from the last received chunk, so a transfer
     * times out only when one gap between chunks is too long. On a stall it stops the looper and
     * calls a timeout callback, but only for getHistoryList or getMultiActivities. In any other
     * state the tick does nothing.
     */
    private ThreadLooper.ThreadLooperCallback threadLooperCallback = new ThreadLooper.ThreadLooperCallback() {
        @Override
        public void onTicked(int i) {
            long current = System.currentTimeMillis();
            if (deviceState == DeviceStatus.commanding) {
                // Milliseconds are divided as float and truncated, so secs > 15 needs at least
                // 16000 ms: 15999 ms gives 15 and waits, 16000 ms gives 16 and fires.
                long secs = (long) ((current - commandSendOutTime) / 1000.0f);
                if (secs > 15) {
                    stopLooper();
                    if (commandType == CommandType.getHistoryList) {
                        if (deviceTimeoutCallback != null) {
                            deviceTimeoutCallback.getActivityListTimeout();
                        }
                    } else if (commandType == CommandType.getMultiActivities) {
                        if (deviceTimeoutCallback != null) {
                            deviceTimeoutCallback.getActivityTimeout(current_id, current_activity_totalBytes);
                        }
                    }

                }
            } else if (deviceState == DeviceStatus.transferring) {
                long secs = (long) ((current - bufferUpdateTime) / 1000.0f);
                if (secs > 15) {
                    stopLooper();
                    if (commandType == CommandType.getHistoryList) {
                        if (deviceTimeoutCallback != null) {
                            deviceTimeoutCallback.getActivityListTimeout();
                        }
                    } else if (commandType == CommandType.getMultiActivities) {
                        if (deviceTimeoutCallback != null) {
                            deviceTimeoutCallback.getActivityTimeout(current_id, current_activity_totalBytes);
                        }
                    }
                }

            }

        }
    };

    /**
     * Registers this object as the service's callback and initializes the decoder, which every
     * instance shares because it comes from LibFitSingleton. The handler field is built during
     * construction with Android's no-argument Handler constructor, so it binds to the constructing
     * thread's Looper. The object must therefore be created on a thread that has one, and all
     * callbacks run on that thread.
     */
    public SuperIgsBiz(Context context, UartService uartService, SuperIgsBizSettings superIgsBizSettings) {
        this.context = context;
        this.uartService = uartService;
        this.uartService.setUartServiceCallback(this);
        threadLooper = new ThreadLooper();
        threadLooper.setThreadLooperCallback(threadLooperCallback);
        LibFitSingleton.INSTANCE.getInstance().initDecoder();
        this.byteArrayOutputStream = new ByteArrayOutputStream();
        if (superIgsBizSettings == null) {
            superIgsBizSettings = new SuperIgsBizSettings();
            superIgsBizSettings.setLogEnable(false);
        }
        this.superIgsBizSettings = superIgsBizSettings;
        deviceState = DeviceStatus.unknow;
    }

    /**
     * Requests the device settings, which reach deviceSettingCallback once decodeResult parses the
     * reply; no watchdog is started for this command.
     */
    public void getDeviceSettings() {
        needDataReceiveBack = true;
        // Buffer and decoder are reset before sending so bytes left from an earlier unfinished
        // reply are not mixed into this one.
        this.byteArrayOutputStream.reset();
        LibFitSingleton.INSTANCE.getInstance().rstDecoder();
        File dir = new File(this.context.getFilesDir(), "cmd_get_device_settings.bin");
        CommandBase commandBase = new GetDeviceInfoCommand(dir.getAbsolutePath());
        commandType = commandBase.getCommandType();
        byte[] data = commandBase.getCommandData();
        writeBytes(this.uartService, data, 8, 20);
    }

    /**
     * Sends new settings; the reply is parsed as DeviceSettings like a getDeviceSettings reply,
     * and passing false for needDataReceiveBack drops it without any callback.
     */
    public void setDeviceSettings(DeviceSettings deviceSettings, boolean needDataReceiveBack) {
        this.needDataReceiveBack = needDataReceiveBack;
        this.byteArrayOutputStream.reset();
        LibFitSingleton.INSTANCE.getInstance().rstDecoder();
        File dir = new File(this.context.getFilesDir(), "cmd_set_device_settings.bin");
        CommandBase commandBase = new DeviceInfoSettingCommand(dir.getAbsolutePath(), deviceSettings);
        commandType = commandBase.getCommandType();
        byte[] data = commandBase.getCommandData();
        writeBytes(this.uartService, data, 8, 20);
    }


    /**
     * Downloads one stored activity. totalSize is not part of the command: it only drives the
     * progress percentage and is passed back on timeout, together with id, which also names the
     * command file and is delivered with the data.
     */
    public void getActivity(long totalSize, long id) {
        current_activity_totalBytes = totalSize;
        current_id = id;
        needDataReceiveBack = true;
        this.byteArrayOutputStream.reset();
        LibFitSingleton.INSTANCE.getInstance().rstDecoder();
        File dir = new File(this.context.getFilesDir(), "cmd_get_activity_" + id + ".bin");
        List<Long> ids = new ArrayList<>();
        ids.add(id);
        CommandBase commandBase = new GetMultipleFitsCommand(dir.getAbsolutePath(), ids);
        commandType = commandBase.getCommandType();
        byte[] data = commandBase.getCommandData();
        writeBytes(this.uartService, data, 8, 20);
        // The watchdog starts after the write, but writeBytes stamped commandSendOutTime before
        // the first piece, so the window counts from the start of sending.
        startCheckTimeout();
    }

    /**
     * Deletes the given activity ids; the reply is parsed as a history list and delivered to
     * historyActivityListCallback unless needDataReceiveBack is false.
     */
    public void deleteActivity(boolean needDataReceiveBack, List<Long> ids) {
        this.needDataReceiveBack = needDataReceiveBack;
        this.byteArrayOutputStream.reset();
        LibFitSingleton.INSTANCE.getInstance().rstDecoder();
        File dir = new File(this.context.getFilesDir(), "cmd_delete_activities.bin");
        CommandBase commandBase = new DeleteMultipleFitsCommand(dir.getAbsolutePath(), ids);
        commandType = commandBase.getCommandType();
        byte[] data = commandBase.getCommandData();
        writeBytes(this.uartService, data, 8, 20);
    }

    /**
     * Requests the stored activity list for historyActivityListCallback; a stall is reported
     * through getActivityListTimeout.
     */
    public void getActivityList() {
        needDataReceiveBack = true;
        this.byteArrayOutputStream.reset();
        LibFitSingleton.INSTANCE.getInstance().rstDecoder();
        File dir = new File(this.context.getFilesDir(), "cmd_get_activity_list.bin");
        CommandBase commandBase = new GetHistoriesListCommand(dir.getAbsolutePath());
        commandType = commandBase.getCommandType();
        byte[] data = commandBase.getCommandData();
        writeBytes(this.uartService, data, 8, 20);
        startCheckTimeout();
    }

    private void startCheckTimeout() {
        threadLooper.reset();
        threadLooper.start();
    }

    /**
     * Sets the state to commanding and stamps the send time before any byte goes out, so the
     * watchdog measures from here. Each piece from BytesTool.splitBytes gets one write attempt
     * plus up to try_times retries, each after a try_delay sleep; with 8 and 20 a piece can spend
     * 160 ms sleeping. An exception counts as a failed attempt, and a piece that never succeeds
     * shows only in the debug log.
     */
    private void writeBytes(final UartService service, byte[] data, int try_times, final int try_delay) {
        deviceState = DeviceStatus.commanding;
        commandSendOutTime = System.currentTimeMillis();
        BytesTool.splitBytes(data, 20, new BytesTool.BytesSplitCallback() {
            @Override
            public void onSplited(byte[] values) {
                boolean success = false;
                try {
                    success = service.writeRXCharacteristic(values);
                    if (superIgsBizSettings.isLogEnable()) {
                        Log.d(TAG, "writeRXCharacteristic: " + success);
                    }
                } catch (Exception e) {
                    if (superIgsBizSettings.isLogEnable()) {
                        Log.d(TAG, "writeRXCharacteristic: ", e);
                    }
                }
                for (int i = 0; i < try_times; i++) {
                    if (success) break;
                    try {
                        Thread.sleep(try_delay);
                        success = service.writeRXCharacteristic(values);
                        if (superIgsBizSettings.isLogEnable()) {
                            Log.d(TAG, "retry writeRXCharacteristic " + (i + 1) + " times: " + success);
                        }
                    } catch (Exception e) {
                        if (superIgsBizSettings.isLogEnable()) {
                            Log.d(TAG, "retry writeRXCharacteristic " + (i + 1) + " times: " + success);
                        }
                    }
                }
            }
        });
    }

    // for uart service
    @Override
    public void onDataReceive(byte[] rawValue) {
        // Every chunk refreshes the idle timer and moves the state to transferring, which switches
        // the watchdog from the send-time check to the idle check.
        bufferUpdateTime = System.currentTimeMillis();
        if (deviceState != DeviceStatus.transferring) {
            deviceState = DeviceStatus.transferring;
        }
        // The raw chunk bytes go into the buffer, which is what the parsers in decodeResult
        // receive; from the decoder only its return code is used here.
        byteArrayOutputStream.write(rawValue, 0, rawValue.length);
        int rs = LibFitSingleton.INSTANCE.getInstance().decOneBuf(rawValue, rawValue.length);
        String data = BytesTool.bytes2HexString(rawValue);
        if (superIgsBizSettings.isLogEnable()) {
            Log.e(TAG, "onDataReceive: " + data + " (" + rs + ")");
        }
        if (commandType == CommandType.getMultiActivities) {
            // Progress counts every buffered byte against the expected size and is capped at 100
            // in case more bytes than totalSize arrive. For example, 250 of 1000 bytes gives
            // ceil(25.0) = 25, and 1 byte gives ceil(0.1) = 1. The size check also skips the
            // division when no size was given.
            if (activityProgressCallback != null && current_activity_totalBytes > 0L) {
                int download_total_bytes = byteArrayOutputStream.size();
                int progress = (int) Math.ceil(download_total_bytes / (double) current_activity_totalBytes * 100);
                if (progress > 100) progress = 100;
                Bundle bundle = new Bundle();
                Message message = new Message();
                bundle.putInt("percent", progress);
                bundle.putInt("received", download_total_bytes);
                message.setData(bundle);
                message.what = 0x11;
                handler.sendMessage(message);
            }
        }


        // Decoder code 3 ends the transfer. The buffer is copied and then reset, so the Handler
        // works on its own copy while any later chunk starts a new buffer.
        if (rs == 3) {//transmission complete
            deviceState = DeviceStatus.transcompleted;
            byte[] result = byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.reset();
            Message message = new Message();

            message.what = 0x10;
            Bundle bundle = new Bundle();
            bundle.putByteArray("data", result);
            message.setData(bundle);
            handler.sendMessage(message);
        } else if (rs == 5 || rs == 2 || rs == 4) {
            if (superIgsBizSettings.isLogEnable()) {
                Log.e(TAG, "onDataReceive: rs=" + rs);
            }
            deviceState = DeviceStatus.hanging;
            Message message = new Message();

            message.what = 0x12;
            Bundle bundle = new Bundle();
            bundle.putInt("rs", rs);
            message.setData(bundle);
            handler.sendMessage(message);
        }
    }

    public void stopLooper() {
        if (threadLooper != null) {
            threadLooper.reset();
            threadLooper.stop();
            Log.e(TAG, "stopLooper: hint");
        }
    }

    /**
     * Runs on the thread whose Looper it bound to at construction. 0x10 carries finished data for
     * decodeResult, 0x11 a percent and byte count, and 0x12 a decoder error code; a 0x10 message
     * without data is dropped.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0x10) {
                Bundle bundle = msg.getData();
                if (bundle == null) return;
                byte[] data = bundle.getByteArray("data");
                if (data == null) return;
                decodeResult(data);
            } else if (msg.what == 0x11) {
                Bundle bundle = msg.getData();
                int progress = bundle.getInt("percent", 0);
                int downloaded = bundle.getInt("received", 0);
                if (activityProgressCallback != null) {
                    activityProgressCallback.onProgress(downloaded, progress);
                }
            } else if (msg.what == 0x12) {
                int rs = msg.getData().getInt("rs", 0);
                if (dataErrorCallback != null) {
                    dataErrorCallback.onDataTransError(rs);
                }
            }
        }
    };

    /**
     * Runs once a reply is complete and stops the watchdog first, so no timeout follows a
     * delivered result; the parser is then chosen from commandType as set by the latest command.
     */
    private void decodeResult(byte[] data) {
        stopLooper();
        // The reply was still received and the watchdog stopped, but nothing is parsed or
        // delivered.
        if (!needDataReceiveBack) return;
        if (commandType == CommandType.getDeviceInfo || commandType == CommandType.setDeviceInfo) {
            if (deviceSettingCallback != null) {
                DeviceInfoParser parser = new DeviceInfoParser();
                DeviceSettings deviceSettings = parser.parse(data);
                this.deviceSettingCallback.onDeviceSettingReceive(deviceSettings);
            }
        } else if (commandType == CommandType.getHistoryList || commandType == CommandType.delteMultiActivities) {
            if (historyActivityListCallback != null) {
                HistoryResultParser parser = new HistoryResultParser();
                List<HistoryActivity> result = parser.parse(data);
                this.historyActivityListCallback.onHistoryActivityListed(result);
            }
        } else if (commandType == CommandType.getMultiActivities) {
            if (activityReceivedCallback != null) {
                activityReceivedCallback.onActivityReceived(data, current_id);
            }
            // The id is cleared after delivery, while current_activity_totalBytes keeps its value
            // until the next getActivity.
            current_id = 0;
        }
    }


}
