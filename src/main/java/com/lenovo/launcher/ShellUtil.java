/*
 * Runs shell commands through a child sh process and uses this to install APK files with pm
 * install. installSilent starts an InstallTask thread. That thread checks the file, builds a
 * quoted pm install -r command, runs it through execCommand, maps the text output to an integer
 * code, and reports the code to the optional observer. execCommand writes each command into the
 * shell's stdin, ends with exit, drains stdout and stderr, and packs the exit status and collected
 * text into a CommandResult.
 */
package com.lenovo.launcher;

import android.content.pm.IPackageInstallObserver;
import android.os.RemoteException;

import com.lenovo.launcher.customui.Debug;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public class ShellUtil {

	/** 命令结束符 */
	private final static String COMMAND_LINE_END = "\n";
	/** 后退命令 */
	private final static String COMMAND_EXIT = "exit\n";

	private final static String COMMAND_SU = "su";
	private final static String COMMAND_SH = "sh";
	/**
	 * Returned when stdout has no success text and either no error text was collected or the error
	 * text matches none of the known failure names.
	 */
	public static final int FAILED_OTHER = -999;
	/**
	 * 安装一个应用程序，并通过IPackageInstallObserver接口回调安装结果
	 * @param filePath
	 */
	public static void installSilent(String filePath,IPackageInstallObserver.Stub observer) {

		// Returns at once. The install result arrives later on the new thread, through the
		// observer.
		new InstallTask(filePath,observer).start();

	}
	
	/**
	 * Each install gets its own thread, so the blocking shell run never holds the caller.
	 */
	static class InstallTask extends Thread {
		String filePath;
		IPackageInstallObserver.Stub observer;

		public InstallTask(String filePath,IPackageInstallObserver.Stub observer) {
			this.filePath = filePath;
			this.observer = observer;
		}

		@Override
		public void run() {
				// This blocks the task thread until pm and the shell have exited.
				int ret = installSilent(filePath, "-r");//-r replace apk if exist
				if (observer != null) {
					try {
						// The package name is always passed as null, so the observer receives only
						// the code: 1 for success, negative for failure. A RemoteException from
						// the callback is ignored and the thread simply ends.
						observer.packageInstalled(null,ret);
					} catch (RemoteException e) {
					}
				}
		}
		
	}

	/**
	   * 安装一个应用程序
	   * 
	   * @param pkgParam pm install的params，可以控制安装情况，比如覆盖安装
	   * @param filePath:file的绝对路径
	   * @return 安装执行的结果码
	   */
	private static int installSilent(String filePath,String pkgParam) {
		// -3 is also the code for INSTALL_FAILED_INVALID_URI, so a caller cannot tell bad input
		// from that pm failure.
		if (filePath == null || filePath.length() == 0) {
			return -3;
		}

		StringBuilder command = null;
		File file = new File(filePath);
		// Missing, empty or non-regular files are rejected with -3 before any shell is started.
		if (file == null || file.length() <= 0 || !file.exists() || !file.isFile()) {
			return -3;
		}
		// quote the path so the shell treats it as a single literal argument
		command = new StringBuilder().append("pm install ").append(pkgParam == null ? "" : pkgParam).append(" '")
				.append(filePath.replace("'", "'\\''")).append("'");
		// Passing true collects stdout and stderr text, which the classification below depends on.
		CommandResult commandResult = execCommand(new String[] { command.toString() }, true);
		Debug.saveLauncherRecommendLog("----------------------installSilent successMsg:"+commandResult.successMsg+", ErrorMsg:"+commandResult.errorMsg);	
		// Any "Success" or "success" in stdout gives 1. Otherwise the stderr text is tested with
		// contains in the order listed, and the first matching failure name picks the code, from
		// -1 to -24 or -100 to -110. If nothing matches, the result is FAILED_OTHER.
		return commandResult.successMsg != null && (commandResult.successMsg.contains("Success") || commandResult.successMsg.contains("success")) ? 1
				: (commandResult.errorMsg == null ? FAILED_OTHER
						: commandResult.errorMsg.contains("INSTALL_FAILED_ALREADY_EXISTS") ? -1
								: commandResult.errorMsg.contains("INSTALL_FAILED_INVALID_APK") ? -2
										: commandResult.errorMsg.contains("INSTALL_FAILED_INVALID_URI") ? -3
												: commandResult.errorMsg.contains("INSTALL_FAILED_INSUFFICIENT_STORAGE") ? -4
														: commandResult.errorMsg.contains("INSTALL_FAILED_DUPLICATE_PACKAGE") ? -5
																: commandResult.errorMsg
																		.contains("INSTALL_FAILED_NO_SHARED_USER") ? -6
																		: commandResult.errorMsg
																				.contains("INSTALL_FAILED_UPDATE_INCOMPATIBLE") ? -7
																				: commandResult.errorMsg
																						.contains("INSTALL_FAILED_SHARED_USER_INCOMPATIBLE") ? -8
																						: commandResult.errorMsg
																								.contains("INSTALL_FAILED_MISSING_SHARED_LIBRARY") ? -9
																								: commandResult.errorMsg
																										.contains("INSTALL_FAILED_REPLACE_COULDNT_DELETE") ? -10
																										: commandResult.errorMsg
																												.contains("INSTALL_FAILED_DEXOPT") ? -11
																												: commandResult.errorMsg
																														.contains("INSTALL_FAILED_OLDER_SDK") ? -12
																														: commandResult.errorMsg
																																.contains("INSTALL_FAILED_CONFLICTING_PROVIDER") ? -13
																																: commandResult.errorMsg
																																		.contains("INSTALL_FAILED_NEWER_SDK") ? -14
																																		: commandResult.errorMsg
																																				.contains("INSTALL_FAILED_TEST_ONLY") ? -15
																																				: commandResult.errorMsg
																																						.contains("INSTALL_FAILED_CPU_ABI_INCOMPATIBLE") ? -16
																																						: commandResult.errorMsg
																																								.contains("INSTALL_FAILED_MISSING_FEATURE") ? -17
																																								: commandResult.errorMsg
																																										.contains("INSTALL_FAILED_CONTAINER_ERROR") ? -18
																																										: commandResult.errorMsg
																																												.contains("INSTALL_FAILED_INVALID_INSTALL_LOCATION") ? -19
																																												: commandResult.errorMsg
																																														.contains("INSTALL_FAILED_MEDIA_UNAVAILABLE") ? -20
																																														: commandResult.errorMsg
																																																.contains("INSTALL_FAILED_VERIFICATION_TIMEOUT") ? -21
																																																: commandResult.errorMsg
																																																		.contains("INSTALL_FAILED_VERIFICATION_FAILURE") ? -22
																																																		: commandResult.errorMsg
																																																				.contains("INSTALL_FAILED_PACKAGE_CHANGED") ? -23
																																																				: commandResult.errorMsg
																																																						.contains("INSTALL_FAILED_UID_CHANGED") ? -24
																																																						: commandResult.errorMsg
																																																								.contains("INSTALL_PARSE_FAILED_NOT_APK") ? -100
																																																								: commandResult.errorMsg
																																																										.contains("INSTALL_PARSE_FAILED_BAD_MANIFEST") ? -101
																																																										: commandResult.errorMsg
																																																												.contains("INSTALL_PARSE_FAILED_UNEXPECTED_EXCEPTION") ? -102
																																																												: commandResult.errorMsg
																																																														.contains("INSTALL_PARSE_FAILED_NO_CERTIFICATES") ? -103
																																																														: commandResult.errorMsg
																																																																.contains("INSTALL_PARSE_FAILED_INCONSISTENT_CERTIFICATES") ? -104
																																																																: commandResult.errorMsg
																																																																		.contains("INSTALL_PARSE_FAILED_CERTIFICATE_ENCODING") ? -105
																																																																		: commandResult.errorMsg
																																																																				.contains("INSTALL_PARSE_FAILED_BAD_PACKAGE_NAME") ? -106
																																																																				: commandResult.errorMsg
																																																																						.contains("INSTALL_PARSE_FAILED_BAD_SHARED_USER_ID") ? -107
																																																																						: commandResult.errorMsg
																																																																								.contains("INSTALL_PARSE_FAILED_MANIFEST_MALFORMED") ? -108
																																																																								: commandResult.errorMsg
																																																																										.contains("INSTALL_PARSE_FAILED_MANIFEST_EMPTY") ? -109
																																																																										: commandResult.errorMsg
																																																																												.contains("INSTALL_FAILED_INTERNAL_ERROR") ? -110
																																																																												: FAILED_OTHER);

	}

	/**
	 * 执行命令，并且输出结果
	 */
	public static CommandResult execCommand(String[] commands, boolean isNeedResultMsg) {
		// Stays -1 when commands is empty or when an exception occurs before waitFor returns.
		int result = -1;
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
			// A single shell runs all commands in order, so effects of earlier commands, such as a
			// changed directory, apply to later ones.
			process = Runtime.getRuntime().exec(COMMAND_SH);
			os = new DataOutputStream(process.getOutputStream());
			for (String command : commands) {
				// Null entries are skipped. An array of only nulls still runs a shell that just
				// exits.
				if (command == null) {
					continue;
				}
                // getBytes uses the platform default charset.
                os.write(command.getBytes());
				os.writeBytes(COMMAND_LINE_END);
				os.flush();
			}
			// exit makes the shell finish after the last command. That closes its stdout and lets
			// the read loop below end.
			os.writeBytes(COMMAND_EXIT);
			os.flush();

			// Output is drained while the process runs, stderr on its own thread, so the
			// process never blocks on a full pipe.
			// get command result
			if (isNeedResultMsg) {
				// When messages are not requested, the builders stay null. Both streams are still
				// read and discarded so the shell can finish.
				successMsg = new StringBuilder();
				errorMsg = new StringBuilder();
			}
			successResult = new BufferedReader(new InputStreamReader(process.getInputStream()));
			errorResult = new BufferedReader(new InputStreamReader(process.getErrorStream()));
			final BufferedReader errReader = errorResult;
			final StringBuilder errBuf = errorMsg;
			// stderr is read on its own thread while this thread reads stdout, so neither pipe can
			// fill up and stall the shell.
			Thread errThread = new Thread() {
				@Override
				public void run() {
					try {
						String line;
						while ((line = errReader.readLine()) != null) {
							if (errBuf != null) {
								errBuf.append(line);
							}
						}
					} catch (IOException e) {
					}
				}
			};
			errThread.start();
			String s;
			// readLine strips line endings, and lines are appended with no separator, so
			// multi-line output becomes one string. Substring checks such as those in
			// installSilent still work on it.
			while ((s = successResult.readLine()) != null) {
				if (successMsg != null) {
					successMsg.append(s);
				}
			}
			// Joining before use makes errBuf complete and visible to this thread before it is
			// turned into a String.
			errThread.join();
			result = process.waitFor();
		} catch (IOException e) {
			// Failures are only logged. The result code stays -1, and any text already read is
			// still returned.
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing the streams first and then destroying the process releases the pipes even
			// after an exception.
			try {
				if (os != null) {
					os.close();
				}
				if (successResult != null) {
					successResult.close();
				}
				if (errorResult != null) {
					errorResult.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (process != null) {
				process.destroy();
			}
		}
		// A message is null when it was not requested, and possibly empty when the shell printed
		// nothing.
		return new CommandResult(result, successMsg == null ? null : successMsg.toString(),
				errorMsg == null ? null : errorMsg.toString());
	}

	static class CommandResult {

		public CommandResult(int result, String successMsg, String errorMsg) {
			this.resultCode = result;
			this.successMsg = successMsg;
			this.errorMsg = errorMsg;
		}

		/**
		 * This initializer runs before the constructor body, which always overwrites it with the
		 * passed result.
		 */
		public int resultCode = FAILED_OTHER;

		public String successMsg;

		public String errorMsg;
	}
}
