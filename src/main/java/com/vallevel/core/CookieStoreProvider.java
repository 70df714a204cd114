/*
 * Lets a screen hand its own PersistentCookieStore to request builders.
 */
package com.vallevel.core;

import com.loopj.android.http.PersistentCookieStore;

public interface CookieStoreProvider {
    public PersistentCookieStore getCookieStore();
}
