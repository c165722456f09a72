/*
 * Stand-in: a platform interface that ACRA 4.9.2 (IOUtils, LogCatCollector) was built against
 * and that android-all 15, Robolectric's Android, no longer holds.
 */
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
