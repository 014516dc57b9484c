package com.lenovo.launcher.search2.bean;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the item type strings (new names and legacy codes) that an item bean class handles.
 * TopicIntegrationManager reads it at run time to map a type to its bean class.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ItemClassify {
	String[] types();
}
