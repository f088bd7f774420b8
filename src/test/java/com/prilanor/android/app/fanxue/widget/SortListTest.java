/*
 * Checks the city picker's ordering and section lookup: PinyinComparator sorts AddressModel rows
 * by their SX letter with "#" after every letter and by name within a letter, and SortAdapter maps
 * a section letter to the first row that carries it. updateListView swaps the adapter's list, and
 * section positions are then taken from the new list alone.
 */
package com.prilanor.android.app.fanxue.widget;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.prilanor.android.app.fanxue.model.AddressModel;
import com.prilanor.android.app.fanxue.widget.sortlist.PinyinComparator;
import com.prilanor.android.app.fanxue.widget.sortlist.SortAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The city list: letter order with "#" last and names by pinyin, and each letter's first position. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SortListTest {

    private static AddressModel city(String sx, String name) {
        AddressModel m = new AddressModel();
        m.SX = sx;
        m.name = name;
        return m;
    }

    private static String names(List<AddressModel> list) {
        StringBuilder sb = new StringBuilder();
        for (AddressModel m : list) {
            sb.append(m.name).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void citiesSortByLetterWithHashLastThenByPinyin() {
        List<AddressModel> cities = new ArrayList<AddressModel>(Arrays.asList(city("#", "香港"), city("B", "北京"),
                city("A", "安庆"), city("C", "长沙"), city("B", "白城"), city("A", "阿坝")));
        // 阿坝 before 安庆 and 白城 before 北京 shows names are ordered by pinyin, not by character code,
        // while 香港 under # comes last.
        Collections.sort(cities, new PinyinComparator());
        assertEquals("阿坝 安庆 白城 北京 长沙 香港", names(cities));
    }

    @Test
    public void sectionPositionIsTheFirstCityOfThatLetter() {
        List<AddressModel> cities = Arrays.asList(city("A", "阿坝"), city("A", "安庆"), city("B", "北京"), city("#", "香港"));
        SortAdapter adapter = new SortAdapter(RuntimeEnvironment.getApplication(), cities);
        assertEquals(0, adapter.getPositionForSection('A'));
        assertEquals(2, adapter.getPositionForSection('B'));
        assertEquals(3, adapter.getPositionForSection('#'));
        // A letter with no city gives -1.
        assertEquals(-1, adapter.getPositionForSection('Z'));

        // After the swap only the new list counts: A is gone and B is now row 0.
        adapter.updateListView(Arrays.asList(city("B", "北京")));
        assertEquals(0, adapter.getPositionForSection('B'));
        assertEquals(-1, adapter.getPositionForSection('A'));
    }
}
