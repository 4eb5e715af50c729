/*
 * Produces the history-list request: a FIT file at the given path holding a file id of type
 * FIT_FILE_ACTIVITY_SUMMARY and a control event with event type 1. The file is read back as bytes,
 * or null is returned on any exception.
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

public class GetHistoriesListCommand extends CommandBase {

	private String filename;

	public GetHistoriesListCommand(String filename) {
		this.filename = filename;
	}

	@Override
	public CommandType getCommandType() {
		return CommandType.getHistoryList;
	}

	@Override
	public byte[] getCommandData() {
		byte[] result = null;
		try {
			File local = new File(filename);
			if (local.exists()) {
				local.delete();
			}
			FileEncoder encoder = new FileEncoder(local, Fit.ProtocolVersion.V1_0);
			FileIdMesg fileIdMesg;
			fileIdMesg = new FileIdMesg();
			fileIdMesg.setType(com.garmin.fit.File
					.getByValue((short) FIT_FILE_ACTIVITY_SUMMARY));
			// Creation time is fixed at 0, as in the device-info commands.
			fileIdMesg.setTimeCreated(new DateTime(0));
			// command
			EventMesg eventMesg = new EventMesg();
			eventMesg.setTimestamp(new DateTime(0));
			eventMesg.setEvent(Event.getByValue((short) FIT_EVENT_CTRL_FILE));
			eventMesg.setEventType(EventType.getByValue((short) 1));
			// Both messages are built first, then written with the file id ahead of the event, the
			// order every command here uses.
			encoder.write(fileIdMesg);
			encoder.write(eventMesg);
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
