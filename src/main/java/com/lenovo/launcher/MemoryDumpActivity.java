package com.lenovo.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Debug tool: writes a heap dump of the launcher process to a file and offers to send it. Started
 * as an activity (a shortcut in the hidden apps) or directly by startDump.
 */
public class MemoryDumpActivity extends Activity {
	private static final String TAG = "MemoryDumpActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		File dump = dumpHprof(this);
		if (dump != null) {
			shareDump(this, dump);
		}
		finish();
	}

	/** Dumps the heap from the launcher and tells the user where the file is. */
	public static void startDump(Launcher launcher) {
		File dump = dumpHprof(launcher);
		if (dump != null) {
			Toast.makeText(launcher, dump.getPath(), Toast.LENGTH_LONG).show();
			shareDump(launcher, dump);
		}
	}

	/** Writes the heap to &lt;files&gt;/launcher-&lt;time&gt;.hprof; null when the dump failed. */
	static File dumpHprof(Context context) {
		File dir = context.getExternalFilesDir(null);
		if (dir == null) {
			dir = context.getFilesDir();
		}
		String stamp = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
		File file = new File(dir, "launcher-" + stamp + ".hprof");
		try {
			Debug.dumpHprofData(file.getPath());
			Log.i(TAG, "heap dumped to " + file);
			return file;
		} catch (IOException | RuntimeException e) {
			Log.e(TAG, "heap dump failed: " + file, e);
			return null;
		}
	}

	private static void shareDump(Context context, File dump) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("application/octet-stream");
		send.putExtra(Intent.EXTRA_SUBJECT, dump.getName());
		send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(dump));
		Intent chooser = Intent.createChooser(send, dump.getName());
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(chooser);
		} catch (RuntimeException e) {
			Log.w(TAG, "no app to send the dump", e);
		}
	}
}
