/*
 * Encodes the given DeviceSettings as a FIT file at the given path: a file id with type value 2, a
 * control event marked FIT_EVENT_TYPE_CMD_SET_PROFILE, then device-settings, bike-profile and
 * user-profile messages. The finished file is then read back as the command bytes. Any exception
 * is logged and yields null.
 */
package com.melnevel.fitwrapper.command;

import android.util.Log;

import com.garmin.fit.BikeProfileMesg;
import com.garmin.fit.DateTime;
import com.garmin.fit.DeviceSettingsMesg;
import com.garmin.fit.Event;
import com.garmin.fit.EventMesg;
import com.garmin.fit.EventType;
import com.garmin.fit.FileEncoder;
import com.garmin.fit.FileIdMesg;
import com.garmin.fit.Fit;
import com.garmin.fit.Gender;
import com.garmin.fit.UserProfileMesg;
import com.melnevel.fitwrapper.DeviceSettings;

import java.io.File;
import java.io.FileInputStream;

public class DeviceInfoSettingCommand extends CommandBase {

	private String mFilename;
	private DeviceSettings mDeviceSettings;

	public DeviceInfoSettingCommand(String filename, DeviceSettings settings) {
		mFilename = filename;
		mDeviceSettings = settings;
	}

	@Override
	public byte[] getCommandData() {
		byte[] result = null;
		try {
			File local = new File(mFilename);
			// Clears a file left at the path by an earlier call before the encoder writes there.
			if (local.exists()) {
				local.delete();
			}
			FileEncoder encoder = new FileEncoder(local, Fit.ProtocolVersion.V1_0);
			FileIdMesg fileIdMesg;
			fileIdMesg = new FileIdMesg();
			fileIdMesg.setTimeCreated(new DateTime(0));
			fileIdMesg.setType(com.garmin.fit.File.getByValue((short) 2));
			encoder.write(fileIdMesg);
			// command
			EventMesg eventMesg = new EventMesg();
			eventMesg.setTimestamp(new DateTime(0));
			eventMesg.setEvent(Event.getByValue((short) FIT_EVENT_CTRL_FILE));
			eventMesg.setEventType(EventType
					.getByValue((short) FIT_EVENT_TYPE_CMD_SET_PROFILE));
			encoder.write(eventMesg);
			// set timezone
			DeviceSettingsMesg deviceSettingsMesg = new DeviceSettingsMesg();
			// Timezone is passed through unconverted, only widened to long, as the UTC offset.
			deviceSettingsMesg.setUtcOffset((long) mDeviceSettings.getTimezone());
			encoder.write(deviceSettingsMesg);
			// set wheel size and bike weight
			BikeProfileMesg bikeProfileMesg = new BikeProfileMesg();
			float wheelSize = (float) mDeviceSettings.getWheelSize();
			float bikeWeight = (float) mDeviceSettings.getBikeWeight();
			// One wheel size fills both the auto and the custom wheel-size fields.
			bikeProfileMesg.setAutoWheelsize(wheelSize);
			bikeProfileMesg.setCustomWheelsize(wheelSize);
			bikeProfileMesg.setBikeWeight(bikeWeight);
			encoder.write(bikeProfileMesg);
			// user profile
			UserProfileMesg userProfileMesg = new UserProfileMesg();
			// isMale true maps to MALE, false to FEMALE.
			userProfileMesg.setGender(mDeviceSettings.isMale() ? Gender.MALE : Gender.FEMALE);
			// Age, height and weight are narrowed to the setter types with no range check here.
			userProfileMesg.setAge((short)mDeviceSettings.getAge());
			userProfileMesg.setHeight((float)mDeviceSettings.getHeight());
			userProfileMesg.setWeight((float)mDeviceSettings.getWeight());
			encoder.write(userProfileMesg);
			// The encoder is closed before the file is read back, so the read sees the completed
			// file.
			encoder.close();
			FileInputStream fos = new FileInputStream(local);
			// The full file length is read into one array sized from it.
			int len = (int) local.length();
			result = new byte[len];
			fos.read(result, 0, len);
			fos.close();
		} catch (Exception e) {
			Log.e(getClass().getName(), e.getMessage());
			return null;
		}
		return result;
	}

	@Override
	public CommandType getCommandType() {
		return CommandType.setDeviceInfo;
	}

}
