/*
 * Runs shell commands by starting "su" or "sh" and writing each command to its standard input,
 * followed by exit. Every overload forwards to the String[] version, with isNeedResultMsg
 * defaulting to true; that version optionally collects standard output and error and returns them
 * with the exit code in a CommandResult.
 */
package cn.cydavex.blackbirdinternational.util;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.util.List;

/**
 * 终端命令的工具类
 */
public class ShellUtils {

	/**
	 * All members are static; constructing an instance, even through reflection, throws.
	 */
	private ShellUtils() {
		throw new UnsupportedOperationException("u can't instantiate me...");
	}

	/**
	 * 执行命令，需要结果信息
	 */
	public static CommandResult execCmd(String command, boolean isRoot) {
		return execCmd(new String[] { command }, isRoot, true);
	}

	/**
	 * 批量运行命令，需要结果信息
	 */
	public static CommandResult execCmd(List<String> commands, boolean isRoot) {
		return execCmd(commands == null ? null : commands.toArray(new String[] {}), isRoot, true);
	}

	/**
	 * 执行多条命令，需要结果信息
	 */
	public static CommandResult execCmd(String[] commands, boolean isRoot) {
		return execCmd(commands, isRoot, true);
	}

	/**
	 * 执行命令，可选Root权限，是否需要结果信息
	 */
	public static CommandResult execCmd(String command, boolean isRoot, boolean isNeedResultMsg) {
		return execCmd(new String[] { command }, isRoot, isNeedResultMsg);
	}

	/**
	 * 批量执行命令，可选Root权限，是否需要结果信息
	 */
	public static CommandResult execCmd(List<String> commands, boolean isRoot, boolean isNeedResultMsg) {
		return execCmd(commands == null ? null : commands.toArray(new String[] {}), isRoot, isNeedResultMsg);
	}

	/**
	 * 底层实现
	 */
	public static CommandResult execCmd(String[] commands, boolean isRoot, boolean isNeedResultMsg) {
		int result = -1;
		// A null or empty command set starts no process and returns -1 with null messages.
		if (commands == null || commands.length == 0) {
			return new CommandResult(result, null, null);
		}

		Process process = null;
		BufferedReader successResult = null;
		BufferedReader errorResult = null;
		StringBuilder successMsg = null;
		StringBuilder errorMsg = null;

		DataOutputStream os = null;
		try {
			process = Runtime.getRuntime().exec(isRoot ? "su" : "sh");
			os = new DataOutputStream(process.getOutputStream());
			for (String command : commands) {
				// Null entries are skipped; each other command is written as its bytes plus a
				// newline and flushed.
				if (command == null) {
					continue;
				}
				os.write(command.getBytes());
				os.writeBytes("\n");
				os.flush();
			}
			// exit lets the shell end once the commands are done, so the reads below reach end of
			// stream and waitFor returns.
			os.writeBytes("exit\n");
			os.flush();

			// get command result
			if (isNeedResultMsg) {
				successMsg = new StringBuilder();
				errorMsg = new StringBuilder();
				successResult = new BufferedReader(new InputStreamReader(
						process.getInputStream(), "UTF-8"));
				errorResult = new BufferedReader(new InputStreamReader(
						process.getErrorStream(), "UTF-8"));
				String s;
				// readLine strips line breaks, so lines are appended with no separator: output
				// lines a and b arrive as "ab".
				while ((s = successResult.readLine()) != null) {
					successMsg.append(s);
				}
				while ((s = errorResult.readLine()) != null) {
					errorMsg.append(s);
				}
			}
			// The output is read first, so a shell with more output than the pipe holds can end.
			// result is the shell's exit code; 0 means normal completion.
			result = process.waitFor();
		} catch (Exception e) {
			// On an exception, result stays -1.
			e.printStackTrace();
		} finally {
			CloseUtils.closeIO(os, successResult, errorResult);
			if (process != null) {
				process.destroy();
			}
		}
		// Messages are null when isNeedResultMsg is false, and empty strings when they were asked
		// for but nothing was printed.
		return new CommandResult(result, successMsg == null ? null
				: successMsg.toString(), errorMsg == null ? null
				: errorMsg.toString());
	}

	/**
	 * result of command
	 * <ul>
	 * <li>{@link CommandResult#result}->0:正常</li>
	 * <li>{@link CommandResult#successMsg}->成功信息</li>
	 * <li>{@link CommandResult#errorMsg}失败信息</li>
	 * </ul>
	 */
	public static class CommandResult {
		public int result;
		public String successMsg;
		public String errorMsg;

		public CommandResult(int result, String successMsg, String errorMsg) {
			this.result = result;
			this.successMsg = successMsg;
			this.errorMsg = errorMsg;
		}
	}
}
