/*
 * Stand-in for the SDK's native keyword library libhjkeywords.so (loaded by
 * com.zendalia.search.utils.HjKeyWordsUtils), which can't be had. Each of its five native methods
 * calls the static Java method of the same name and arguments in
 * com.zendalia.search.utils.HjKeyWordsStandIn (stubs/), which does the work over the keyword
 * SQLite database.
 */
#include <jni.h>

#define STAND_IN "com/zendalia/search/utils/HjKeyWordsStandIn"

static jmethodID find(JNIEnv *env, jclass *cls, const char *name, const char *sig) {
	*cls = (*env)->FindClass(env, STAND_IN);
	if (*cls == NULL) {
		return NULL;
	}
	return (*env)->GetStaticMethodID(env, *cls, name, sig);
}

JNIEXPORT void JNICALL Java_com_zendalia_search_utils_HjKeyWordsUtils_deleteKeyWords(
		JNIEnv *env, jobject thiz, jobject context, jobject db, jstring word) {
	jclass cls;
	jmethodID m = find(env, &cls, "deleteKeyWords",
			"(Landroid/content/Context;Landroid/database/sqlite/SQLiteDatabase;Ljava/lang/String;)V");
	if (m != NULL) {
		(*env)->CallStaticVoidMethod(env, cls, m, context, db, word);
	}
}

JNIEXPORT void JNICALL Java_com_zendalia_search_utils_HjKeyWordsUtils_addKeyWords(
		JNIEnv *env, jobject thiz, jobject context, jobject db, jstring word, jstring seId,
		jstring weight) {
	jclass cls;
	jmethodID m = find(env, &cls, "addKeyWords",
			"(Landroid/content/Context;Landroid/database/sqlite/SQLiteDatabase;Ljava/lang/String;"
			"Ljava/lang/String;Ljava/lang/String;)V");
	if (m != NULL) {
		(*env)->CallStaticVoidMethod(env, cls, m, context, db, word, seId, weight);
	}
}

JNIEXPORT jstring JNICALL Java_com_zendalia_search_utils_HjKeyWordsUtils_getKeyWordsBySearchID(
		JNIEnv *env, jobject thiz, jobject context, jstring seId, jstring prefix) {
	jclass cls;
	jmethodID m = find(env, &cls, "getKeyWordsBySearchID",
			"(Landroid/content/Context;Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
	return m == NULL ? NULL
			: (jstring) (*env)->CallStaticObjectMethod(env, cls, m, context, seId, prefix);
}

JNIEXPORT jstring JNICALL Java_com_zendalia_search_utils_HjKeyWordsUtils_getKeyWords(
		JNIEnv *env, jobject thiz, jobject context, jstring typed) {
	jclass cls;
	jmethodID m = find(env, &cls, "getKeyWords",
			"(Landroid/content/Context;Ljava/lang/String;)Ljava/lang/String;");
	return m == NULL ? NULL : (jstring) (*env)->CallStaticObjectMethod(env, cls, m, context, typed);
}

JNIEXPORT jstring JNICALL Java_com_zendalia_search_utils_HjKeyWordsUtils_getKeyWordSearchID(
		JNIEnv *env, jobject thiz, jobject context, jobjectArray segments) {
	jclass cls;
	jmethodID m = find(env, &cls, "getKeyWordSearchID",
			"(Landroid/content/Context;[Ljava/lang/String;)Ljava/lang/String;");
	return m == NULL ? NULL
			: (jstring) (*env)->CallStaticObjectMethod(env, cls, m, context, segments);
}
