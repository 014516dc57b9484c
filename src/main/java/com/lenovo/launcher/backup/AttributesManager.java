package com.lenovo.launcher.backup;

/**
 * Looks attributes of a profile entry up by name.
 */
public class AttributesManager {

	/**
	 * The first attribute of info called name. When there is none (e.g. the attribute-less entry
	 * that closes a string set) it gives an Attribute whose value is null, never null itself, so a
	 * caller reading getAttrValue() sees "absent" instead of failing.
	 */
	public InfoFactory.Attribute getAttributeByName(InfoFactory.Info info, String name) {
		if (info != null && info.attrList != null && name != null) {
			for (InfoFactory.Attribute attr : info.attrList) {
				if (attr != null && name.equals(attr.getAttrName())) {
					return attr;
				}
			}
		}
		return InfoFactory.INSTANCE.new Attribute(name, null);
	}
}
