package com.mitavio.sdk;

import com.mitavio.sdk.utils.error.Error;

/**
 * Stand-in for the init callback of the "mitavio" (OmAds) ad SDK, which is not served.
 */
public interface InitCallback {
    void onSuccess();

    void onError(Error error);
}
