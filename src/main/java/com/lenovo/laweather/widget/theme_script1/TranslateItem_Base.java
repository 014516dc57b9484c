/*
 * Maps one source string to per-locale replacements loaded from XML. loadData reads the src
 * attribute and each Language child's locale and src, keeping only children with a non-empty
 * locale. It succeeds only when src is non-empty and at least one language is kept. translate then
 * returns the replacement for a matching source and locale, or null.
 */
package com.lenovo.laweather.widget.theme_script1;

import android.text.TextUtils;

import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

final class TranslateItem_Base {
	private static final String LOG_CLASS_NAME = "TranslateItem_Base";
	private class Language {

		private String mLocale, mSrc;

		@Override
		public String toString() {
			if (XmlString.DEBUG_N)
				XmlString.log(LOG_CLASS_NAME, "Animator.toString");
			return super.toString() + "/mLocale:" + mLocale + "/mSrc:" + mSrc;
		}
	}

	private ArrayList<Language> mLanguage = new ArrayList<Language>();

	private String mSrc;

	@Override
	public String toString() {
		if (XmlString.DEBUG_N)
			XmlString.log(LOG_CLASS_NAME, "toString");
		return super.toString() + "/mSrc:" + mSrc + "/mLanguage.size():"
				+ mLanguage.size();
	}

	final boolean loadData(CodeThemeScript1Plug codeThemePlug, Node node) {
		if (XmlString.DEBUG_I)
			XmlString.log(LOG_CLASS_NAME, "loadData",
					"CodeThemeScript1Plug " + codeThemePlug, "Node " + node);
		NamedNodeMap namedNodeMap = node.getAttributes();
		if (XmlString.DEBUG_I)
			XmlString.log(LOG_CLASS_NAME, "loadData", "namedNodeMap "
					+ namedNodeMap);
		// mSrc is cleared only when the node has attributes; otherwise a value from an earlier
		// load stays.
		if (namedNodeMap != null) {
			mSrc = null;
			Node srcNode = namedNodeMap.getNamedItem("src");
			if (srcNode != null)
				mSrc = srcNode.getNodeValue();
		}
		if (!TextUtils.isEmpty(mSrc)) {
			NodeList nodeList = node.getChildNodes();
			if (XmlString.DEBUG_I)
				XmlString.log(LOG_CLASS_NAME, "loadData", "nodeList "
						+ nodeList);
			if (nodeList != null)
				for (int i = 0; i < nodeList.getLength(); i++) {
					node = nodeList.item(i);
					if ("Language".equals(node.getNodeName())) {
						Language language = loadLanguage(codeThemePlug, node);
						if (language != null)
							mLanguage.add(language);
					}
				}
			// Language entries build up across calls, since the list is never cleared.
			if (mLanguage.size() > 0)
				return true;
		}
		return false;
	}

	private Language loadLanguage(CodeThemeScript1Plug codeThemePlug, Node node) {
		if (XmlString.DEBUG_I)
			XmlString.log(LOG_CLASS_NAME, "loadLanguage",
					"CodeThemeScript1Plug " + codeThemePlug, "Node " + node);
		Language language = new Language();
		NamedNodeMap namedNodeMap = node.getAttributes();
		if (namedNodeMap != null) {
			language.mLocale = null;
			node = namedNodeMap.getNamedItem("locale");
			if (node != null)
				language.mLocale = node.getNodeValue();
			language.mSrc = null;
			node = namedNodeMap.getNamedItem("src");
			if (node != null)
				language.mSrc = node.getNodeValue();
		}
		// An entry with a missing or empty locale is dropped; a missing src is kept as null.
		return TextUtils.isEmpty(language.mLocale) ? null : language;
	}

	/**
	 * Needs a prior successful loadData so mSrc is non-null. Exact mode needs an equal locale;
	 * otherwise the first entry whose locale is a substring of local wins, so local "en_US"
	 * matches locale "en", and list order settles ties.
	 */
	String translate(String local, String src, boolean exactly) {
		if (XmlString.DEBUG_I)
			XmlString.log(LOG_CLASS_NAME, "translate", "String " + local,
					"String " + src, "boolean " + exactly);
		if (mSrc.equals(src))
			if (exactly)
				for (Language language : mLanguage)
					if (local.equals(language.mLocale))
						return language.mSrc;
					else
						; // keeps the following else bound to if (exactly)
			else
				for (Language language : mLanguage)
					if (local.contains(language.mLocale))
						return language.mSrc;
		return null;
	}
}
