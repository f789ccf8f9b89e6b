/*
 * Null-safe emptiness test: true for a null collection or one with no elements.
 */
package com.talrezo.utils;

import java.util.Collection;

public class CollectionUtils {
    public static boolean isNullOrEmpty(Collection collection){
        return collection == null || collection.isEmpty();
    }
}
