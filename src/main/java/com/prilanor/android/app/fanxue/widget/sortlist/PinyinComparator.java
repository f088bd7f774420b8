package com.prilanor.android.app.fanxue.widget.sortlist;

import com.prilanor.android.app.fanxue.model.AddressModel;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Orders cities by their letter SX with "#" last, then by name in Chinese (pinyin) collation.
 */
public class PinyinComparator implements Comparator<AddressModel> {
    private final Collator mCollator = Collator.getInstance(Locale.CHINA);

    @Override
    public int compare(AddressModel a, AddressModel b) {
        boolean aOther = "#".equals(a.SX), bOther = "#".equals(b.SX);
        if (aOther != bOther) {
            return aOther ? 1 : -1;
        }
        int bySX = a.SX.compareTo(b.SX);
        return bySX != 0 ? bySX : mCollator.compare(a.name, b.name);
    }
}
