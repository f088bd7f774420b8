// Stand-in for the Baidu search SDK's suggestion result (com.baidu.mapapi.search.sug.SuggestionResult).
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class SuggestionResult extends SearchResult {
    List<SuggestionInfo> suggestions;

    public static class SuggestionInfo {
        public String key;
        public String city;
        public LatLng pt;
    }

    /** null when nothing was found, as in the SDK. */
    public List<SuggestionInfo> getAllSuggestions() {
        return suggestions;
    }
}
