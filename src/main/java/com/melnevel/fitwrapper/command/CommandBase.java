/*
 * Base for commands that encode a request as FIT file bytes; splitPackageSend cuts such bytes into
 * slices of at most per bytes and hands them in order to a PackageSender.
 */
package com.melnevel.fitwrapper.command;

public abstract class CommandBase {

	protected static final int FIT_EVENT_TYPE_CMD_GET_PROFILE = 5;

	protected static final int FIT_EVENT_TYPE_CMD_SET_PROFILE = 6;

	protected static final int FIT_EVENT_CTRL_FILE = 32;

	protected static final int FIT_FILE_ACTIVITY_SUMMARY = 20;
	private static final String TAG = CommandBase.class.getName();


	public abstract CommandType getCommandType();

	public abstract byte[] getCommandData();

	public void splitPackageSend(byte[] bytes, int per, PackageSender sender) {
		if (bytes == null)
			return;
		byte[] data = null;
		// Rounds up, so 10 bytes with per 4 give 3 slices: 0 to 3, 4 to 7, and a last slice of 10
		// - 8 = 2 bytes; an empty array gives no slices.
		int packageCount = (int) Math.ceil((double) bytes.length / per);
		for (int i = 0; i < packageCount; i++) {
			if (i == packageCount - 1) {
				// last package carries whatever is left
				data = getBytesSince(bytes, i * per, bytes.length - (i * per));
				if (sender != null)
					sender.send(data);

			} else {
				data = getBytesSince(bytes, i * per, per);
				if (sender != null)
					sender.send(data);
			}
		}
	}

	private byte[] getBytesSince(byte[] src, int start, int len) {
		byte[] temp = new byte[len];
		int k = 0;
		for (int i = start; i < start + len; i++) {
			temp[k] = src[i];
			k++;
		}
		return temp;
	}
}
