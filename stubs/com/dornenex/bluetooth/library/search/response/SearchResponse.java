// Stand-in for the outside BLE client library (not available here): callbacks of a BLE scan.
package com.dornenex.bluetooth.library.search.response;

import com.dornenex.bluetooth.library.search.SearchResult;

public interface SearchResponse {
    void onSearchStarted();

    void onDeviceFounded(SearchResult device);

    void onSearchStopped();

    void onSearchCanceled();
}
