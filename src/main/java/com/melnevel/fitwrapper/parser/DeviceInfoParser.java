/*
 * Decodes a FIT byte array with the Garmin FIT SDK into one DeviceSettings object. Four listeners,
 * one per message type, are registered on a MesgBroadcaster before run is called, and each copies
 * only the fields that are present into the shared deviceSettings instance the closures capture.
 * The broadcaster calls a listener for every matching message, so a field seen in several messages
 * keeps the value from the last one decoded. Fields never found keep whatever DeviceSettings
 * starts with.
 */
package com.melnevel.fitwrapper.parser;

import android.util.Log;

import com.garmin.fit.BikeProfileMesg;
import com.garmin.fit.BikeProfileMesgListener;
import com.garmin.fit.Decode;
import com.garmin.fit.DeviceInfoMesg;
import com.garmin.fit.DeviceInfoMesgListener;
import com.garmin.fit.DeviceSettingsMesg;
import com.garmin.fit.DeviceSettingsMesgListener;
import com.garmin.fit.Gender;
import com.garmin.fit.MesgBroadcaster;
import com.garmin.fit.UserProfileMesg;
import com.garmin.fit.UserProfileMesgListener;
import com.melnevel.fitwrapper.DeviceSettings;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class DeviceInfoParser {
    /**
     * Uses the runtime class name, so a subclass logs under its own name.
     */
    private final String TAG = getClass().getName();

    /**
     * Runs synchronously: every listener callback finishes inside mesgBroadcaster.run, so the
     * returned object is complete when this method returns.
     */
    public DeviceSettings parse(byte[] deviceInfoFileBytes) {
        final DeviceSettings deviceSettings = new DeviceSettings();
        InputStream fis = new ByteArrayInputStream(deviceInfoFileBytes);

        Decode decode = new Decode();
        // The broadcaster pulls messages from this decoder and dispatches each one to the
        // listeners registered for its type, so every listener has to be added before run.
        MesgBroadcaster mesgBroadcaster = new MesgBroadcaster(decode);

        //region DeviceSettingsMesg
        mesgBroadcaster.addListener(new DeviceSettingsMesgListener() {
            @Override
            public void onMesg(DeviceSettingsMesg mesg) {
                // The FIT SDK returns null for a field that is absent or invalid, hence the null
                // check before each setter here and below.
                Long utcOffset = mesg.getUtcOffset();
                if (null != utcOffset) {
                    deviceSettings.setTimezone(utcOffset.intValue());//时区偏移
                }
            }
        });
        //endregion

        //region BikeProfileMesg
        mesgBroadcaster.addListener(new BikeProfileMesgListener() {
            @Override
            public void onMesg(BikeProfileMesg mesg) {
                Float customWheelSize = mesg.getCustomWheelsize();
                if (null != customWheelSize) {
                    deviceSettings.setWheelSize(customWheelSize);//轮胎尺寸
                }
                Float bikeWeight = mesg.getBikeWeight();
                if (null != bikeWeight) {
                    deviceSettings.setBikeWeight(bikeWeight);//自行车重量
                }
            }
        });
        //endregion

        //region UserProfileMesg
        mesgBroadcaster.addListener(new UserProfileMesgListener() {
            @Override
            public void onMesg(UserProfileMesg mesg) {
                // An exception while reading a user profile is logged and swallowed, so decoding
                // continues and the other message types are still applied.
                try {
                    Short age = mesg.getAge();
                    Gender gender = mesg.getGender();
                    Float height = mesg.getHeight();
                    Float weight = mesg.getWeight();
                    if (null != age) {
                        deviceSettings.setAge(age.intValue());//用户年龄
                    }
                    if (null != gender) {
                        // Only a gender value of 1 sets male to true; any other present value sets
                        // it to false, while a missing gender leaves the field untouched.
                        deviceSettings.setMale(gender.getValue() == 1);//性别
                    }
                    if (null != height) {
                        deviceSettings.setHeight(height);//身高
                    }
                    if (null != weight) {
                        deviceSettings.setWeight(weight);//体重
                    }

                } catch (Exception e) {
                    Log.e(TAG, "restoreDeviceData.UserProfileMesg: 获取用户侧信息失败");
                }
            }
        });
        //endregion

        //region DeviceInfoMesg
        mesgBroadcaster.addListener(new DeviceInfoMesgListener() {
            @Override
            public void onMesg(DeviceInfoMesg mesg) {
                // Same handling as the user profile: a failure is logged and the remaining
                // messages still decode.
                try {
                    Integer product = mesg.getProduct();
                    Long serialNumber = mesg.getSerialNumber();
                    Short hardwareVersion = mesg.getHardwareVersion();
                    Float softwareVersion = mesg.getSoftwareVersion();
                    Integer manufacturer = mesg.getManufacturer();

                    if (null != product) {
                        deviceSettings.setDeviceType(product);//设备类型
                    }
                    if (null != serialNumber) {
                        deviceSettings.setSerialNumber(serialNumber);//设备序列号
                    }
                    if (null != hardwareVersion) {
                        deviceSettings.setHardWareVersion(hardwareVersion);//硬件版本号
                    }
                    if (null != softwareVersion) {
                        deviceSettings.setSoftwareVersion(softwareVersion);//软件版本号
                    }
                    if (null != manufacturer) {
                        deviceSettings.setManufacturer(manufacturer);//厂家ID
                    }
                } catch (Exception e) {
                    Log.e(TAG, "restoreDeviceData.DeviceInfoMesg: 获取设备侧信息失败");
                }
            }
        });
        //endregion

        mesgBroadcaster.run(fis);

        // Returned even when no relevant message was found, so the caller gets defaults rather
        // than null.
        return deviceSettings;
    }
}
