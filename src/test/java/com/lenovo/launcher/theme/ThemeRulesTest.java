package com.lenovo.launcher.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.lenovo.launcher.theme.data.Constants;
import com.lenovo.launcher.theme.data.ContentLoad;
import com.lenovo.launcher.theme.data.ContentLoadThemeNet;
import com.lenovo.launcher.theme.data.Manager;
import com.lenovo.launcher.theme.data.Theme;
import com.lenovo.launcher.theme.downloads.DownloadManager;
import com.lenovo.launcher.theme.function.ThemeExtractor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The rules the theme jobs rest on: download statuses, the extractor's checks, and paging. */
@RunWith(RobolectricTestRunner.class)
public class ThemeRulesTest {
	@Rule
	public final ThemeServerRule mTheme = new ThemeServerRule();
	private final Context mContext = RuntimeEnvironment.getApplication();

	private File downloaded(String name, byte[] data) throws Exception {
		File file = new File(Constants.getExternalStoragePath() + "/.lelauncher/theme_download/" + name);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(data);
		}
		return file;
	}

	private static List<Long> ids(Cursor cursor) {
		List<Long> result = new ArrayList<Long>();
		while (cursor.moveToNext()) {
			result.add(cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_ID)));
		}
		cursor.close();
		return result;
	}

	private int status(long id) {
		try (Cursor c = DownloadManager.getInstance(mContext).query(new DownloadManager.Query().setFilterById(id))) {
			c.moveToFirst();
			return c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
		}
	}

	@Test
	public void unzippedStatusIsItsOwnFilterAndRawValue() throws Exception {
		DownloadManager manager = DownloadManager.getInstance(mContext);
		long done = manager.addCompletedDownload("A", "A", false, "application/zip", "/x/A.zip", 10L, false);
		long unzipped = manager.addCompletedDownload("B", "B", false, "application/zip", "/x/B.zip", 10L, false);
		manager.unzipDone(unzipped);

		assertEquals(DownloadManager.STATUS_SUCCESSFUL, status(done));
		assertEquals(DownloadManager.STATUS_UNZIPPED, status(unzipped));
		assertEquals(java.util.Arrays.asList(done), ids(manager.query(new DownloadManager.Query()
				.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL))));
		assertEquals(java.util.Arrays.asList(unzipped), ids(manager.query(new DownloadManager.Query().setFilterByStatus(64))));
		// the detail screen reads the raw value of the provider
		try (Cursor raw = mContext.getContentResolver().query(com.lenovo.launcher.theme.downloads.Downloads.Impl.CONTENT_URI,
				null, "_id = " + unzipped, null, null)) {
			raw.moveToFirst();
			assertEquals(301, raw.getInt(raw.getColumnIndexOrThrow("status")));
		}
	}

	@Test
	public void extractorUnpacksByTheRootMetaAndMarksTheDownload() throws Exception {
		File zip = downloaded("Ocean.zip", mTheme.server.themeZip(mTheme.server.getTheme(1001)));
		DownloadManager manager = DownloadManager.getInstance(mContext);
		long id = manager.addCompletedDownload("Ocean", "Ocean", false, "application/zip", zip.getPath(), zip.length(), false);

		ThemeExtractor.getInstance(mContext).extract(zip.getPath(), id);
		ThemeCentreTest.waitFor("unzipped", () -> status(id) == DownloadManager.STATUS_UNZIPPED);
		File dir = new File(Constants.getThemeDownloadPath(mContext, null) + "1001/");
		assertTrue(new File(dir, "content/launcher/meta.json").isFile());
		assertTrue(new File(dir, "content/launcher/preview/xxhdpi/preview4_suit.jpg").isFile());
		assertFalse(zip.exists());
	}

	@Test
	public void extractorLeavesAnArchiveWithoutRootMetaAlone() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(bytes)) {
			out.putNextEntry(new ZipEntry("content/launcher/meta.json"));
			out.write("{\"resource_id\":77}".getBytes("UTF-8"));
			out.closeEntry();
		}
		File zip = downloaded("Loose.zip", bytes.toByteArray());
		DownloadManager manager = DownloadManager.getInstance(mContext);
		long id = manager.addCompletedDownload("Loose", "Loose", false, "application/zip", zip.getPath(), zip.length(), false);

		ThemeExtractor.getInstance(mContext).extract(zip.getPath(), id);
		ThemeExtractor.getInstance(mContext).extract(downloaded("Ocean.zip", mTheme.server.themeZip(mTheme.server.getTheme(1001))).getPath(), -1);
		// the extractor works in order: once the good one is out, the bad one was refused
		ThemeCentreTest.waitFor("the good archive", () -> new File(Constants.getThemeDownloadPath(mContext, null) + "1001/meta.json").isFile());
		assertTrue(zip.exists());
		assertFalse(new File(Constants.getThemeDownloadPath(mContext, null) + "77").exists());
		assertEquals(DownloadManager.STATUS_SUCCESSFUL, status(id));
	}

	@Test
	public void pagingGoesOnUntilAPageAddsNothingOrComesShort() throws Exception {
		Manager manager = Manager.getInstance(mContext);
		// store themes: si is 1-based, 20 a page
		assertEquals(20, manager.loadContent(Manager.ContentType.ThemeNet, false).size());
		assertEquals(25, manager.loadContent(Manager.ContentType.ThemeNet, true).size());
		assertTrue(manager.hasMore(Manager.ContentType.ThemeNet));
		assertEquals(25, manager.loadContent(Manager.ContentType.ThemeNet, true).size());
		assertFalse(manager.hasMore(Manager.ContentType.ThemeNet));

		// new wallpapers: s is 0-based
		manager.loadContent(Manager.ContentType.WallpaperNet, false);
		manager.loadContent(Manager.ContentType.WallpaperNet, true);
		assertEquals(45, manager.loadContent(Manager.ContentType.WallpaperNet, true).size());
		assertTrue(manager.hasMore(Manager.ContentType.WallpaperNet));
		manager.loadContent(Manager.ContentType.WallpaperNet, true);
		assertFalse(manager.hasMore(Manager.ContentType.WallpaperNet));

		// categories: one short page (7, one of them not shown) is the last
		assertEquals(6, manager.loadContent(Manager.ContentType.WallpaperNetClassification, false).size());
		assertFalse(manager.hasMore(Manager.ContentType.WallpaperNetClassification));

		String requests = mTheme.server.getRequests().toString();
		assertTrue(requests, requests.contains("si=21&count=20"));
		assertTrue(requests, requests.contains("/wp/new?s=40&t=20"));
	}
}
