/*
 * Reflection helpers: one reads a named field's value by searching the object's class and then
 * each superclass up to Object, and the other loads a class by name, returning null when it is not
 * found.
 */
package com.lenovo.leos.cloud.lcp.common.util;

import android.util.Log;

import java.lang.reflect.Field;

/**
 * 反射工具类
 */
public final class ReflectUtil {
    private static final String TAG = "ReflectUtil";

    private ReflectUtil() {
    }

    /**
     * 通过反射获取对象属性值 <p>
     * Note：该方法遍历对象及其父类获得对应字段的值，因此可能存在性能问题
     * 
     * @param bean 待反射的对象
     * @param fieldName 待反射的字段名称
     * @return 反射获得的字段值
     * @throws NoSuchFieldException 找不到相应的字段
     */
    public static <T> Object getFieldValue(T bean, String fieldName) throws NoSuchFieldException {
        if (bean == null || fieldName == null) {
            throw new IllegalArgumentException("Parameter bean or fieldName can not been null");
        }
        try {
            Field field;
            Class<?> object = bean.getClass();
            while (object != Object.class) {
                field = null;
                try {
                    // getDeclaredField sees private fields but only of this exact class, hence the
                    // walk up the hierarchy; a subclass field hides a same-named parent field
                    // because it is checked first.
                    field = object.getDeclaredField(fieldName);
                } catch (Exception e) {
                    // 当前类没有该字段，继续查找父类
                }
                if (field != null) {
                    // Needed so private or protected fields can be read without
                    // IllegalAccessException.
                    field.setAccessible(true);
                    return field.get(bean);
                } else {
                    object = object.getSuperclass();
                }
            }
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "ReflectUtil IllegalArgumentException ", e);
        } catch (IllegalAccessException e) {
            Log.d(TAG, "ReflectUtil IllegalAccessException ", e);
        }
        // Reached both when no class in the chain declares the field and when reading it failed,
        // so callers see NoSuchFieldException in either case.
        throw new NoSuchFieldException(fieldName);
    }
    
    /**
     * Callers must check for null, which is returned when the class cannot be found.
     */
    public static Class loadClass(String className){
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
}
