package com.lenovo.senior.utilities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The locale checks that pick the launcher's Chinese-only entries and the search key's face. */
@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

	private static Context in(String qualifiers) {
		RuntimeEnvironment.setQualifiers(qualifiers);
		return RuntimeEnvironment.getApplication();
	}

	@Test
	public void chineseAsWrittenInMainlandChinaIsTheOnlyZhCn() {
		Context c = in("zh-rCN");
		assertTrue(Utilities.isZh_CN(c));
		assertFalse(Utilities.isNotCn(c));
		c = in("zh-rTW");
		assertFalse(Utilities.isZh_CN(c));
		assertFalse(Utilities.isNotCn(c));
		c = in("en-rUS");
		assertFalse(Utilities.isZh_CN(c));
		assertTrue(Utilities.isNotCn(c));
	}
}
