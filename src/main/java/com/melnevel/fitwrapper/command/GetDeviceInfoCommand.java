/*
 * Writes a FIT file at the given path holding only a file id (type value 2, creation time 0) and a
 * control event marked FIT_EVENT_TYPE_CMD_GET_PROFILE. It then returns the file bytes, or null if
 * anything throws.
 */
package com.melnevel.fitwrapper.command;

import com.garmin.fit.DateTime;
import com.garmin.fit.Event;
import com.garmin.fit.EventMesg;
import com.garmin.fit.EventType;
import com.garmin.fit.FileEncoder;
import com.garmin.fit.FileIdMesg;
import com.garmin.fit.Fit;

import java.io.File;
import java.io.FileInputStream;

public class GetDeviceInfoCommand extends CommandBase {

	private String mCommandFile;

	@Override
	public CommandType getCommandType() {
		return CommandType.getDeviceInfo;
	}

	public GetDeviceInfoCommand(String commandFile) {
		mCommandFile = commandFile;
	}

	@Override
	public byte[] getCommandData() {
		byte[] result = null;
		try {
			File local = new File(mCommandFile);
			if (local.exists()) {
				local.delete();
			}
			FileEncoder encoder = new FileEncoder(local, Fit.ProtocolVersion.V1_0);
			FileIdMesg fileIdMesg;
			fileIdMesg = new FileIdMesg();
			fileIdMesg.setTimeCreated(new DateTime(0));
			// Same file type and creation time as the settings command; the two differ only in
			// event type and payload.
			fileIdMesg.setType(com.garmin.fit.File.getByValue((short) 2));
			encoder.write(fileIdMesg);
			EventMesg eventMesg = new EventMesg();
			eventMesg.setTimestamp(new DateTime(0));
			eventMesg.setEvent(Event.getByValue((short) FIT_EVENT_CTRL_FILE));
			eventMesg.setEventType(EventType
					.getByValue((short) FIT_EVENT_TYPE_CMD_GET_PROFILE));
			encoder.write(eventMesg);
			// No payload follows the event; the request is just these two messages.
			encoder.close();
			FileInputStream fos = new FileInputStream(local);
			int len = (int) local.length();
			result = new byte[len];
			fos.read(result, 0, len);
			fos.close();
		} catch (Exception e) {
			return null;
		}
		return result;
	}

}
