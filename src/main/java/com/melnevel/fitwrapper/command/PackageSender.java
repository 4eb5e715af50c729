/*
 * Receives, in order, each slice that splitPackageSend cuts from the command bytes.
 */
package com.melnevel.fitwrapper.command;

public interface PackageSender {
	public void send(byte []data);
}
