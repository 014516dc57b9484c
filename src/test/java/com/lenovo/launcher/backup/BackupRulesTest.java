package com.lenovo.launcher.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.lenovo.leos.cloud.lcp.file.pilot2.mthread.WriteOdometer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The .lbk entry model, the engine's result codes and the upload's segment arithmetic. */
@RunWith(RobolectricTestRunner.class)
public class BackupRulesTest {

	@Test
	public void settingsAndScreensSurviveTheProfileXmlAndASetKeepsTheSettingAfterIt() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = context.getSharedPreferences("desk", Context.MODE_PRIVATE);
		prefs.edit().putStringSet("icons", new HashSet<String>(Arrays.asList("a", "b"))).putInt("rows", 5)
				.putBoolean("key_is_in_editmode", true).putString("name", "x<&\"y").commit();
		ArrayList<InfoFactory.SettingInfo> settings = BackupableSetting.newInstance(context, "settings").backup(context);
		ArrayList<InfoFactory.ScreenInfo> screens = new ArrayList<InfoFactory.ScreenInfo>();
		InfoFactory.ScreenInfo screen = InfoFactory.INSTANCE.new ScreenInfo();
		screen.attrList.add(InfoFactory.INSTANCE.new Attribute("screenId", "7"));
		screen.attrList.add(InfoFactory.INSTANCE.new Attribute("rank", "0"));
		screens.add(screen);

		String xml = BackupManager.buildProfileXml(settings, screens);
		BackupManager.Profile back = BackupManager.parseProfile(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		assertEquals(settings.toString(), back.settings.toString());
		assertEquals("7", new AttributesManager().getAttributeByName(back.screens.get(0), "screenId").getAttrValue());

		prefs.edit().clear().commit();
		context.getSharedPreferences("first_check", Context.MODE_PRIVATE).edit().putBoolean("first_check", false).commit();
		BackupableSetting.newInstance(context, "settings").restore(back.settings);
		assertEquals(new HashSet<String>(Arrays.asList("a", "b")), prefs.getStringSet("icons", null));
		assertEquals(5, prefs.getInt("rows", 0));
		assertEquals("x<&\"y", prefs.getString("name", null));
		assertFalse(prefs.getBoolean("key_is_in_editmode", true));
	}

	@Test
	public void theEngineTellsMissingDamagedUnwritableAndInterruptedApart() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		BackupManager manager = BackupManager.getInstance(context);
		File dir = context.getCacheDir();
		assertEquals(BackupManager.RESULT_NO_PROFILE, manager.restore(new File(dir, "none.lbk").getPath(), BackupManager.State.RESTORE_FACTORY, new EnableState()));

		File garbage = new File(dir, "garbage.lbk");
		Files.write(garbage.toPath(), "not a zip".getBytes());
		assertEquals(BackupManager.RESULT_BROKEN_PROFILE, manager.restore(garbage.getPath(), BackupManager.State.RESTORE_FACTORY, new EnableState()));

		File noLayout = new File(dir, "nolayout.lbk");
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(noLayout))) {
			zos.putNextEntry(new ZipEntry("profile.xml"));
			zos.write("<profile version=\"1\"><settings/><screens/></profile>".getBytes());
			zos.closeEntry();
		}
		assertEquals(BackupManager.RESULT_BROKEN_PROFILE, manager.restore(noLayout.getPath(), BackupManager.State.RESTORE_FACTORY, new EnableState()));

		File aFile = new File(dir, "plainfile");
		Files.write(aFile.toPath(), new byte[1]);
		assertEquals(BackupManager.RESULT_WRITE_FAILED, manager.backup("x", aFile.getPath() + "/sub/"));

		// a restore that never ended is reported at the next start (and not yet told to the user)
		context.getSharedPreferences(BackupManager.PREFS, Context.MODE_PRIVATE).edit().putString(BackupManager.KEY_RESTORING, noLayout.getPath()).commit();
		assertEquals(BackupManager.RESULT_INTERRUPTED, manager.performDefaultRestore(false));
		assertFalse(manager.isNotifiedInterrupt());
	}

	@Test
	public void anUploadIsCutIntoSegmentsThatCoverTheFileOnceAndCommitLast() {
		// 25 bytes, parts of 10, segments of 4, three threads
		WriteOdometer odometer = WriteOdometer.newInstance("f", 3, 25, 10, 4);
		List<long[]> order = new ArrayList<long[]>();
		long[] segment;
		while (!odometer.isAllFinish()) {
			List<long[]> running = new ArrayList<long[]>();
			while ((segment = odometer.acquire()) != null) {
				running.add(segment);
			}
			assertFalse("nothing to upload", running.isEmpty());
			for (long[] s : running) {
				order.add(s);
				odometer.finish(s[0]);
			}
		}
		assertEquals(0, order.get(0)[0]);
		long[] last = order.get(order.size() - 1);
		assertTrue(odometer.isLastOffset(last[0]));
		assertEquals(25, last[0] + last[1]);
		boolean[] covered = new boolean[25];
		for (long[] s : order) {
			for (long b = s[0]; b < s[0] + s[1]; b++) {
				assertFalse("byte " + b + " twice", covered[(int) b]);
				covered[(int) b] = true;
			}
			assertTrue(s[1] <= 4);
			assertEquals(s[0] / 10 + 1, odometer.partNumber(s[0]));
		}
		for (boolean b : covered) {
			assertTrue(b);
		}
	}
}
