/*
 * Builds the request for several activities: a FIT activity-summary file at the given path with a
 * control event of event type 2, followed by one activity message per given local time. It returns
 * the file's bytes, or null on any exception.
 */
package com.melnevel.fitwrapper.command;

import com.garmin.fit.ActivityMesg;
import com.garmin.fit.DateTime;
import com.garmin.fit.Event;
import com.garmin.fit.EventMesg;
import com.garmin.fit.EventType;
import com.garmin.fit.FileEncoder;
import com.garmin.fit.FileIdMesg;
import com.garmin.fit.Fit;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

public class GetMultipleFitsCommand extends CommandBase {

	private String mFilename;

	private List<Long> mLocalTimes;

	public GetMultipleFitsCommand(String filename, List<Long> localtimes) {
		mFilename = filename;
		mLocalTimes = localtimes;
	}

	@Override
	public CommandType getCommandType() {
		return CommandType.getMultiActivities;
	}

	@Override
	public byte[] getCommandData() {
		byte[] result = null;
		try {
			File local = new File(mFilename);
			if (local.exists()) {
				local.delete();
			}
			FileEncoder encoder = new FileEncoder(local, Fit.ProtocolVersion.V1_0);
			FileIdMesg fileIdMesg;
			fileIdMesg = new FileIdMesg();
			// No creation time is set on this file id, unlike the history and device-info
			// commands.
			fileIdMesg.setType(com.garmin.fit.File.ACTIVITY_SUMMARY);
			// command
			EventMesg eventMesg = new EventMesg();
			// The event timestamp is 111 here, not the 0 the other commands use.
			eventMesg.setTimestamp(new DateTime(111));
			eventMesg.setEvent(Event.getByValue((short) FIT_EVENT_CTRL_FILE));
			eventMesg.setEventType(EventType.getByValue((short) 2));
			encoder.write(fileIdMesg);
			encoder.write(eventMesg);
			ActivityMesg activityMesg = null;
			// An empty list sends only the file id and event; a null list throws and makes the
			// method return null.
			for (long time : mLocalTimes) {
				activityMesg = new ActivityMesg();
				activityMesg.setTimestamp(new DateTime(time));
				activityMesg.setLocalTimestamp(time);
				encoder.write(activityMesg);
			}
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
