/*
 * Tags which request a command builds; each command subclass returns one constant.
 */
package com.melnevel.fitwrapper.command;

public enum CommandType {
	getHistoryList, getMultiActivities, delteMultiActivities, getDeviceInfo, setDeviceInfo
}
