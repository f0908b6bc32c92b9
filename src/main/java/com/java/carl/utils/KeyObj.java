/*
 * Something that exposes a key of type K through getKey.
 */
package com.java.carl.utils;

public interface KeyObj<K> {
    K getKey();
}
