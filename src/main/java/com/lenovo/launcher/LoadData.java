package com.lenovo.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The app data of the app drawer and the T9 app search: the visible apps in name order, the
 * search history, the T9 (phone keypad digit) lookup over names and their pinyin, and the
 * coloured names that show which letters matched.
 */
public class LoadData {
	private static final String TAG = "LoadData";

	/** Preferences of the search history, as SearchAppView writes them. */
	static final String HISTORY_PREFS = "search_location_app";
	static final String HISTORY_KEY = "keyword";

	private static final long FAST_CLICK_INTERVAL = 500;
	private static final String[] T9_KEYS = { "0", "1", "ABC2", "DEF3", "GHI4", "JKL5", "MNO6",
		"PQRS7", "TUV8", "WXYZ9" };

	private static LoadData sInstance;
	private static long sLastClickTime;

	private final Context mContext;
	private final Collator mCollator = Collator.getInstance(Locale.CHINA);
	private final int mHighlightColor;

	/**
	 * The app shown first in the drawer under its own heading: the last app the user found by
	 * search (the newest history entry), or null.
	 */
	public AppInfo findAppInfo;

	private LoadData(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		mHighlightColor = mContext.getResources().getColor(R.color.search_match_highlight);
	}

	public static synchronized LoadData getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new LoadData(context);
		}
		return sInstance;
	}

	/** True when called again within half a second (a double tap to ignore). */
	public static synchronized boolean isFastDoubleClick() {
		long now = SystemClock.uptimeMillis();
		long delta = now - sLastClickTime;
		if (sLastClickTime != 0 && delta >= 0 && delta < FAST_CLICK_INTERVAL) {
			return true;
		}
		sLastClickTime = now;
		return false;
	}

	private List<AppInfo> allApps() {
		LauncherModel model = LauncherAppState.getInstance().getModel();
		ArrayList<AppInfo> apps = model == null ? new ArrayList<AppInfo>() : model.getAllAppsDataList();
		ArrayList<AppInfo> visible = new ArrayList<AppInfo>(apps.size());
		for (AppInfo app : apps) {
			if (app != null && !isHideAppInfo(app)) {
				visible.add(app);
			}
		}
		return visible;
	}

	/**
	 * all: every visible app in name order (and findAppInfo updated). Otherwise the search
	 * history in its stored order (newest first) of the apps still installed.
	 */
	public List<AppInfo> getItems(boolean all) {
		List<AppInfo> apps = allApps();
		List<AppInfo> history = getHistory(apps);
		if (all) {
			findAppInfo = history.isEmpty() ? null : history.get(0);
			ArrayList<AppInfo> sorted = new ArrayList<AppInfo>(apps);
			Collections.sort(sorted, new Comparator<AppInfo>() {
				public int compare(AppInfo a, AppInfo b) {
					return mCollator.compare(titleOf(a), titleOf(b));
				}
			});
			return sorted;
		}
		return history;
	}

	private List<AppInfo> getHistory(List<AppInfo> apps) {
		ArrayList<AppInfo> result = new ArrayList<AppInfo>();
		SharedPreferences sp = mContext.getSharedPreferences(HISTORY_PREFS, Context.MODE_PRIVATE);
		String value = sp.getString(HISTORY_KEY, null);
		if (TextUtils.isEmpty(value)) {
			return result;
		}
		if (value.startsWith("[") && value.endsWith("]")) {
			value = value.substring(1, value.length() - 1);
		}
		ArrayList<String> entries = new ArrayList<String>();
		for (String s : value.split(",")) {
			s = s.trim();
			if (s.length() > 0) {
				entries.add(s);
			}
		}
		// SearchAppView writes the newest entry first
		for (String entry : entries) {
			ComponentName cn = ComponentName.unflattenFromString(entry);
			if (cn == null) {
				continue;
			}
			for (AppInfo app : apps) {
				if (cn.equals(app.componentName) && !result.contains(app)) {
					result.add(app);
					break;
				}
			}
		}
		return result;
	}

	/** Whether the app is in the hidden-apps folder. */
	public boolean isHideAppInfo(AppInfo info) {
		if (info == null || info.componentName == null) {
			return false;
		}
		synchronized (LauncherModel.sBgLock) {
			for (FolderInfo folder : LauncherModel.sBgFolders.values()) {
				if (folder.container != LauncherSettings.Favorites.CONTAINER_HIDDEN) {
					continue;
				}
				for (ShortcutInfo si : folder.contents) {
					if (si.intent != null && info.componentName.equals(si.intent.getComponent())) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * The apps whose name matches keypad digits: the initials of its words or pinyin syllables,
	 * its spelling from the start of a word, or the digits written in the name. Best matches
	 * first (initials, then spelling, then a match inside a word), then by name. An empty input
	 * gives an empty list.
	 */
	public List<AppInfo> getSearchItems(String input) {
		ArrayList<AppInfo> result = new ArrayList<AppInfo>();
		if (input == null) {
			return result;
		}
		final String query = input.trim();
		if (query.length() == 0) {
			return result;
		}
		final ArrayList<int[]> ranks = new ArrayList<int[]>();
		final List<AppInfo> apps = allApps();
		for (int i = 0; i < apps.size(); i++) {
			AppInfo app = apps.get(i);
			Match m = match(app, query, true);
			if (m != null) {
				result.add(app);
				ranks.add(new int[] { m.rank, result.size() - 1 });
			}
		}
		final ArrayList<AppInfo> found = new ArrayList<AppInfo>(result);
		Collections.sort(ranks, new Comparator<int[]>() {
			public int compare(int[] a, int[] b) {
				if (a[0] != b[0]) {
					return a[0] < b[0] ? -1 : 1;
				}
				return mCollator.compare(titleOf(found.get(a[1])), titleOf(found.get(b[1])));
			}
		});
		result.clear();
		for (int[] r : ranks) {
			result.add(found.get(r[1]));
		}
		return result;
	}

	/**
	 * The apps whose name matches typed letters (the app drawer's search field): the initials
	 * of its words or pinyin syllables, its spelling from the start of a word, or the letters
	 * anywhere in the name. Best matches first, then by name. An empty input gives an empty list.
	 */
	public List<AppInfo> getLetterSearchItems(String input) {
		final ArrayList<AppInfo> found = new ArrayList<AppInfo>();
		if (input == null || input.trim().length() == 0) {
			return found;
		}
		final String query = input.trim();
		final ArrayList<int[]> ranks = new ArrayList<int[]>();
		for (AppInfo app : allApps()) {
			Match m = match(app, query, false);
			if (m != null) {
				found.add(app);
				ranks.add(new int[] { m.rank, found.size() - 1 });
			}
		}
		Collections.sort(ranks, new Comparator<int[]>() {
			public int compare(int[] a, int[] b) {
				if (a[0] != b[0]) {
					return a[0] < b[0] ? -1 : 1;
				}
				return mCollator.compare(titleOf(found.get(a[1])), titleOf(found.get(b[1])));
			}
		});
		ArrayList<AppInfo> result = new ArrayList<AppInfo>(found.size());
		for (int[] r : ranks) {
			result.add(found.get(r[1]));
		}
		return result;
	}

	/** The title with the letters that match the keypad digits in the highlight colour. */
	public CharSequence getColorString(AppInfo info, String input, String title) {
		return colour(info, input, title, true);
	}

	/** The title with the letters that match the typed letters in the highlight colour. */
	public CharSequence getAllAPPColorString(AppInfo info, String input, String title) {
		return colour(info, input, title, false);
	}

	private CharSequence colour(AppInfo info, String input, String title, boolean digits) {
		if (title == null) {
			return "";
		}
		if (info == null || input == null || input.trim().length() == 0) {
			return title;
		}
		Match m = match(info, input.trim(), digits);
		if (m == null || !title.equals(titleOf(info))) {
			return title;
		}
		SpannableString s = new SpannableString(title);
		for (int i = 0; i < m.marked.length && i < title.length(); i++) {
			if (m.marked[i]) {
				s.setSpan(new ForegroundColorSpan(mHighlightColor), i, i + 1,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return s;
	}

	// ------------------------------------------------------------------------------------------
	// Matching

	private static class Match {
		final int rank;
		final boolean[] marked;

		Match(int rank, boolean[] marked) {
			this.rank = rank;
			this.marked = marked;
		}
	}

	private static String titleOf(AppInfo info) {
		return info.title == null ? "" : info.title.toString();
	}

	/** Keypad digit of a letter; digits stay, other characters give 0. */
	private static char toKey(char c, boolean digits) {
		char u = Character.toUpperCase(c);
		if (!digits) {
			return u;
		}
		if (u >= '0' && u <= '9') {
			return u;
		}
		for (int i = 2; i < T9_KEYS.length; i++) {
			if (T9_KEYS[i].indexOf(u) >= 0) {
				return (char) ('0' + i);
			}
		}
		return 0;
	}

	private static String toKeys(String s, boolean digits) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char k = toKey(s.charAt(i), digits);
			if (k != 0) {
				sb.append(k);
			}
		}
		return sb.toString();
	}

	/** The token's readings: each pinyin reading, or the token's own letters. */
	private static ArrayList<String> readings(PinYin4J1.Token t) {
		ArrayList<String> list = new ArrayList<String>();
		if (t.target != null) {
			for (String r : t.target) {
				if (r == null) {
					continue;
				}
				String clean = r.replace(".", "").replace(" ", "").replace("-", "").replace("_", "");
				if (clean.length() > 0 && !list.contains(clean)) {
					list.add(clean);
				}
			}
		}
		if (list.isEmpty() && t.source != null) {
			list.add(t.source.trim());
		}
		return list;
	}

	private Match match(AppInfo info, String query, boolean digits) {
		String title = titleOf(info);
		if (title.length() == 0) {
			return null;
		}
		String q = digits ? toKeys(query, true) : query.toUpperCase(Locale.ROOT).replace(" ", "");
		if (q.length() == 0) {
			return null;
		}
		ArrayList<PinYin4J1.Token> tokens = info.tokens;
		if (tokens == null) {
			try {
				tokens = new PinYin4J1().get(title);
			} catch (RuntimeException e) {
				tokens = new ArrayList<PinYin4J1.Token>();
			}
		}
		// 1: initials of consecutive words from some word on
		for (int start = 0; start < tokens.size(); start++) {
			boolean[] marked = matchInitials(tokens, start, q, digits, title.length());
			if (marked != null) {
				return new Match(start == 0 ? 0 : 2, marked);
			}
		}
		// 2: spelling from the start of some word
		for (int start = 0; start < tokens.size(); start++) {
			boolean[] marked = matchSpelling(tokens, start, q, digits, title.length());
			if (marked != null) {
				return new Match(start == 0 ? 1 : 3, marked);
			}
		}
		// 3: the characters anywhere in the name
		String keys = digits ? null : title.toUpperCase(Locale.ROOT);
		if (keys != null) {
			int idx = keys.indexOf(q);
			if (idx >= 0) {
				boolean[] marked = new boolean[title.length()];
				for (int i = idx; i < idx + q.length() && i < marked.length; i++) {
					marked[i] = true;
				}
				return new Match(4, marked);
			}
		} else {
			// digit keys per character of the title, then a substring search
			StringBuilder sb = new StringBuilder();
			ArrayList<Integer> pos = new ArrayList<Integer>();
			for (int i = 0; i < title.length(); i++) {
				char k = toKey(title.charAt(i), true);
				if (k != 0) {
					sb.append(k);
					pos.add(i);
				}
			}
			int idx = sb.indexOf(q);
			if (idx >= 0) {
				boolean[] marked = new boolean[title.length()];
				for (int i = idx; i < idx + q.length(); i++) {
					marked[pos.get(i)] = true;
				}
				return new Match(4, marked);
			}
		}
		return null;
	}

	private static boolean[] matchInitials(ArrayList<PinYin4J1.Token> tokens, int start, String q,
			boolean digits, int length) {
		if (q.length() > tokens.size() - start) {
			return null;
		}
		boolean[] marked = new boolean[length];
		for (int i = 0; i < q.length(); i++) {
			PinYin4J1.Token t = tokens.get(start + i);
			boolean ok = false;
			for (String r : readings(t)) {
				if (r.length() > 0 && toKey(r.charAt(0), digits) == q.charAt(i)) {
					ok = true;
					break;
				}
			}
			if (!ok) {
				return null;
			}
			markChars(marked, t, 1);
		}
		return marked;
	}

	private static boolean[] matchSpelling(ArrayList<PinYin4J1.Token> tokens, int start, String q,
			boolean digits, int length) {
		boolean[] marked = new boolean[length];
		int consumed = 0;
		for (int i = start; i < tokens.size() && consumed < q.length(); i++) {
			PinYin4J1.Token t = tokens.get(i);
			String rest = q.substring(consumed);
			boolean ok = false;
			for (String r : readings(t)) {
				String k = toKeys(r, digits);
				if (k.length() == 0) {
					continue;
				}
				if (rest.startsWith(k)) {
					consumed += k.length();
					markChars(marked, t, Integer.MAX_VALUE);
					ok = true;
					break;
				}
				if (k.startsWith(rest)) {
					consumed += rest.length();
					markChars(marked, t, t.type == PinYin4J1.Token.PINYIN ? 1 : rest.length());
					ok = true;
					break;
				}
			}
			if (!ok) {
				return null;
			}
		}
		return consumed >= q.length() ? marked : null;
	}

	/** Marks up to count letters of the token's source in the title. */
	private static void markChars(boolean[] marked, PinYin4J1.Token t, int count) {
		if (t.source == null) {
			return;
		}
		int n = 0;
		for (int i = 0; i < t.source.length() && n < count; i++) {
			char c = t.source.charAt(i);
			if (c == ' ' || c == '.' || c == '-' || c == '_') {
				continue;
			}
			int p = t.position + i;
			if (p >= 0 && p < marked.length) {
				marked[p] = true;
			}
			n++;
		}
	}
}
