/*
 * Holds parallel tables that describe each classify type, plus one list shared between screens.
 * Lookups by type go through indexOfType, which finds the type's position in CLASSIFY_IDS and uses
 * it to index the other arrays. Adding a type therefore means adding an entry at the same position
 * in every array. recommendListData is a plain static field, shared by whatever code sets it and
 * reads it.
 */
package com.prilanor.android.app.fanxue.utils;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.model.Product;

import java.util.ArrayList;

/**
 * 分类（活动类型）常量。下标 i 的 TITLES / SUB_TITLES / LABELS / ICON_IDS / 地图图标都对应 CLASSIFY_IDS[i]。
 * 类型 1 是场馆；5、6 是课程（报名）；7、8 是商品（购买，无需出行日期）。
 */
public class Constant {

    /** 分类的类型id，作为 "type" 传给列表页和接口 */
    public static final int[] CLASSIFY_IDS = {1, 2, 3, 4, 5, 6, 7, 8, 9};

    /**
     * Nine titles, one per CLASSIFY_IDS entry; for example, type 5 is at index 4.
     */
    public static final String[] TITLES = {"场馆", "亲子游", "主题活动", "冬夏令营", "兴趣课程",
            "早教培训", "绘本图书", "益智玩具", "儿童剧"};

    public static final String[] SUB_TITLES = {"周末带娃去哪儿", "全家一起去旅行", "精彩活动等你来",
            "假期成长好去处", "发现孩子的兴趣", "陪宝宝快乐成长", "好书陪伴每一天", "边玩边学更聪明",
            "舞台上的童话"};

    /** 分类标题左边的小图标 */
    public static final int[] LABELS = {R.drawable.classify_label_1, R.drawable.classify_label_2,
            R.drawable.classify_label_3, R.drawable.classify_label_4, R.drawable.classify_label_5,
            R.drawable.classify_label_6, R.drawable.classify_label_7, R.drawable.classify_label_8,
            R.drawable.classify_label_9};

    /** 分类宫格的图标：前面依次是各分类，最后一个是热门妈妈课堂 */
    public static final int[] ICON_IDS = {R.drawable.classify_icon_1, R.drawable.classify_icon_2,
            R.drawable.classify_icon_3, R.drawable.classify_icon_4, R.drawable.classify_icon_5,
            R.drawable.classify_icon_6, R.drawable.classify_icon_7, R.drawable.classify_icon_8,
            R.drawable.classify_icon_9, R.drawable.classify_icon_hot_mother};

    /**
     * Same order as CLASSIFY_IDS; only read through getAroundMapIcon.
     */
    private static final int[] AROUND_MAP_ICONS = {R.drawable.around_map_icon_1, R.drawable.around_map_icon_2,
            R.drawable.around_map_icon_3, R.drawable.around_map_icon_4, R.drawable.around_map_icon_5,
            R.drawable.around_map_icon_6, R.drawable.around_map_icon_7, R.drawable.around_map_icon_8,
            R.drawable.around_map_icon_9};

    /** 支付完成后推荐的活动，订单详情页放入，推荐页取出后清空 */
    public static ArrayList<Product> recommendListData;

    /**
     * Linear search that returns the position of type in CLASSIFY_IDS, or -1 when it is absent.
     * Type 9 gives 8, and type 0 gives -1.
     */
    private static int indexOfType(int type) {
        for (int i = 0; i < CLASSIFY_IDS.length; i++) {
            if (CLASSIFY_IDS[i] == type)
                return i;
        }
        return -1;
    }

    /** 类型名称，未知类型返回空串 */
    public static String getTypeName(int type) {
        int index = indexOfType(type);
        // The -1 check keeps an unknown type such as 0 or 10 from indexing out of bounds.
        return index < 0 ? "" : TITLES[index];
    }

    /** 周边地图上该类型的标记图标，未知类型用默认图标 */
    public static int getAroundMapIcon(int type) {
        int index = indexOfType(type);
        // Same guard: unknown types fall back to the default marker instead of indexing the array.
        return index < 0 ? R.drawable.around_map_icon_default : AROUND_MAP_ICONS[index];
    }
}
