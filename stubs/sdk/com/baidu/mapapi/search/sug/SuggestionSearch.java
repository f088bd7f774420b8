// Stand-in for the Baidu search SDK's place suggestion (com.baidu.mapapi.search.sug.SuggestionSearch): the places of
// the given city in its own small table (search.core.StandInPlaces) whose names contain the keyword. Results reach the
// listener on the main looper, as the SDK's do.
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.core.StandInPlaces;

import java.util.ArrayList;

public class SuggestionSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetSuggestionResultListener listener;

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        this.listener = listener;
    }

    public boolean requestSuggestion(SuggestionSearchOption option) {
        final SuggestionResult result = new SuggestionResult();
        for (StandInPlaces.Place place : StandInPlaces.search(option.city, option.keyword)) {
            SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
            info.key = place.name;
            info.city = place.city;
            info.pt = place.pt;
            if (result.suggestions == null) {
                result.suggestions = new ArrayList<SuggestionResult.SuggestionInfo>();
            }
            result.suggestions.add(info);
        }
        if (result.suggestions == null) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetSuggestionResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
