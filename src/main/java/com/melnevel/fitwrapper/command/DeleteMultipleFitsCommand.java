/*
 * Builds a FIT activity-summary file at the given path with a control event (event 32, event type
 * 4) and then one activity message per given local time. The whole file is then read back as the
 * command bytes, or null is returned if any step throws.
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

public class DeleteMultipleFitsCommand extends CommandBase {

	private String mFilename;
	private List<Long> mLocaltimes;

	public DeleteMultipleFitsCommand(String filename, List<Long> localTimes) {
		mFilename = filename;
		mLocaltimes = localTimes;
	}

	@Override
	public CommandType getCommandType() {
		return CommandType.delteMultiActivities;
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
			fileIdMesg.setType(com.garmin.fit.File.ACTIVITY_SUMMARY);
			EventMesg eventMesg = new EventMesg();
			eventMesg.setTimestamp(new DateTime(0));
			// 32 equals FIT_EVENT_CTRL_FILE, written here as a literal.
			eventMesg.setEvent(Event.getByValue((short) 32));
			eventMesg.setEventType(EventType.getByValue((short) 4));
			encoder.write(fileIdMesg);
			encoder.write(eventMesg);
			ActivityMesg activityMesg = null;
			// An empty list writes only the file id and event; a null list throws inside the try,
			// so the method returns null.
			for(long timestamp : mLocaltimes) {
				activityMesg = new ActivityMesg();
				activityMesg.setTimestamp(new DateTime(timestamp));
				// Each value goes into both the timestamp and the local-timestamp field.
				activityMesg.setLocalTimestamp(timestamp);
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
