/*
 * Single-method test that accepts or rejects a value of type T.
 */
package com.zendalia.search.utils;

public interface Predicate<T> {
    boolean test(T obj);
}
