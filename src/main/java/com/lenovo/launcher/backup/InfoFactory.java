package com.lenovo.launcher.backup;

import java.util.ArrayList;
import java.util.List;

/**
 * The entries of a profile (.lbk): each one a list of named attributes. Settings carry type,
 * category (the preferences file), name and value; screens carry screenId and rank. Entries are
 * inner classes of the one INSTANCE, so callers write InfoFactory.INSTANCE.new ScreenInfo().
 */
public final class InfoFactory {

	public static final InfoFactory INSTANCE = new InfoFactory();

	private InfoFactory() {
	}

	/** One name/value pair of an entry; the value may be null (absent). */
	public class Attribute {
		private final String mName;
		private final String mValue;

		public Attribute(String name, String value) {
			mName = name;
			mValue = value;
		}

		public String getAttrName() {
			return mName;
		}

		public String getAttrValue() {
			return mValue;
		}

		@Override
		public String toString() {
			return mName + "=" + mValue;
		}
	}

	/** An entry of the profile: its attributes in the order they were added. */
	public class Info {
		public List<Attribute> attrList = new ArrayList<Attribute>();

		@Override
		public String toString() {
			return getClass().getSimpleName() + attrList;
		}
	}

	/** One workspace page: screenId and rank. */
	public class ScreenInfo extends Info {
	}

	/**
	 * One preference: name is the preferences file it comes from. A string set is written as one
	 * entry per element followed by an entry without attributes.
	 */
	public class SettingInfo extends Info {
		public String name;
		private String mKey;

		public void setKey(String key) {
			mKey = key;
		}

		public String getKey() {
			return mKey;
		}
	}
}
