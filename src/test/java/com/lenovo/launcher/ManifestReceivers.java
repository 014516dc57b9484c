package com.lenovo.launcher;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;

import org.robolectric.Shadows;

/**
 * The device's part under the host: Robolectric knows the manifest's receivers (the package
 * manager resolves them) but does not deliver broadcasts to them; this registers the named ones
 * with their manifest intent filters, as the system would deliver to them.
 */
public final class ManifestReceivers {
	private ManifestReceivers() {
	}

	@SafeVarargs
	public static void register(Context context, Class<? extends BroadcastReceiver>... receivers) throws Exception {
		for (Class<? extends BroadcastReceiver> cls : receivers) {
			ComponentName cn = new ComponentName(context, cls);
			for (IntentFilter filter : Shadows.shadowOf(context.getPackageManager()).getIntentFiltersForReceiver(cn)) {
				context.registerReceiver(cls.newInstance(), filter, Context.RECEIVER_NOT_EXPORTED);
			}
		}
	}
}
