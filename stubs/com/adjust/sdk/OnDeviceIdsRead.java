// Stand-in for Adjust's OnDeviceIdsRead.
package com.adjust.sdk;

public interface OnDeviceIdsRead {
    void onGoogleAdIdRead(String googleAdId);
}
