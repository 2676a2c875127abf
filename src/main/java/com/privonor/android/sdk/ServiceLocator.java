package com.privonor.android.sdk;

import com.privonor.android.sdk.api.CachedDataSource;
import com.privonor.android.sdk.repository.store.RemoteDataSource;

/**
 * Hands the screens the one data source: the cache in front of the payment server.
 */
public class ServiceLocator {

    public static CachedDataSource getInstance() {
        return CachedDataSource.getInstance(RemoteDataSource.getInstance());
    }

    public static CachedDataSource getDataSource() {
        // Same as getInstance.
        return getInstance();
    }
}
