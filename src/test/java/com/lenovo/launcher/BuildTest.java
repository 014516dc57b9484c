package com.lenovo.launcher;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BuildTest {
	@Test
	public void resourcesComeFromTheAaptPackageOnSdk35() {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals(35, Build.VERSION.SDK_INT);
		assertEquals("com.lenovo.launcher", context.getPackageName());
		assertEquals("Launcher", context.getString(R.string.app_name));
		assertEquals(R.string.app_name, com.lenovo.laweather.R.string.app_name);
	}
}
