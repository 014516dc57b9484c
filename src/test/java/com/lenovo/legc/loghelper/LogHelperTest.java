package com.lenovo.legc.loghelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.lenovo.launcher.customui.LogHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

/** The file logger behind the launcher's backup log, and the crash handler. */
@RunWith(RobolectricTestRunner.class)
public class LogHelperTest {
	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefault;

	@Before
	public void fresh() {
		mContext = RuntimeEnvironment.getApplication();
		// one logger and handler a process: this test's process starts here
		ReflectionHelpers.setStaticField(Logger.class, "mLogger", null);
		ReflectionHelpers.setStaticField(LogHelper.class, "logHelper", null);
		ReflectionHelpers.setStaticField(CrashHandler.class, "mHandler", null);
		mDefault = Thread.getDefaultUncaughtExceptionHandler();
	}

	@After
	public void restore() {
		Thread.setDefaultUncaughtExceptionHandler(mDefault);
	}

	private static File[] files(String dir, String prefix) {
		File[] files = new File(Environment.getExternalStorageDirectory(), dir).listFiles((d, n) -> n.startsWith(prefix));
		if (files == null) {
			return new File[0];
		}
		Arrays.sort(files);
		return files;
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void theBackupLogAppendsTaggedLinesAndRollsOverPastItsSize() throws Exception {
		LogHelper log = LogHelper.getInstance(mContext);
		log.writeLogger("backup started");
		log.writeLogger("backup done");
		File[] logs = files("legc/log/com.lenovo.launcher", "log");
		assertEquals(1, logs.length);
		String text = read(logs[0]);
		assertTrue(text, text.matches("(?s)\\d\\d-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d \\[LauncherBackup\\] backup started\n.*\\[LauncherBackup\\] backup done\n"));

		// past 1 MB the next line starts a new file
		log.writeLogger(String.join("", Collections.nCopies(1024 * 1024, "x")));
		log.writeLogger("after the roll");
		logs = files("legc/log/com.lenovo.launcher", "log");
		assertEquals(2, logs.length);
		assertTrue(read(logs[1]).endsWith("[LauncherBackup] after the roll\n"));
		assertSame(log, LogHelper.getInstance(mContext));
	}

	@Test
	public void aCrashIsWrittenToItsReportAndHandedOn() throws Exception {
		AtomicReference<Throwable> handedOn = new AtomicReference<Throwable>();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.set(e));
		CrashHandler.init(mContext);
		IllegalStateException crash = new IllegalStateException("boom", new ArithmeticException("cause"));
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

		assertSame(crash, handedOn.get());
		File[] reports = files("legc/crash/com.lenovo.launcher", "crash_");
		assertEquals(1, reports.length);
		String text = read(reports[0]);
		assertTrue(text, text.startsWith("PACKAGE:com.lenovo.launcher\n"));
		assertTrue(text, text.contains("STACKTRACE:java.lang.IllegalStateException: boom"));
		assertTrue(text, text.contains("java.lang.ArithmeticException: cause"));
	}
}
