// Not an SDK class: the small place table behind the stand-ins of Baidu geocoding (GeoCoder) and place suggestion
// (SuggestionSearch). Each city's first row, named after the city, is its centre.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Geocoding finds only exact names, and suggestion only names containing the keyword, among 24
 * places in five cities, while the SDK's search asks Baidu's online service and covers any place.
 */
public class StandInPlaces {

    public static class Place {
        public final String city;
        public final String name;
        public final LatLng pt;

        Place(String city, String name, double lat, double lng) {
            this.city = city;
            this.name = name;
            this.pt = new LatLng(lat, lng);
        }
    }

    public static final List<Place> PLACES = new ArrayList<Place>();

    static {
        add("北京", "北京", 39.9150, 116.4040);
        add("北京", "天安门广场", 39.9087, 116.3975);
        add("北京", "北京动物园", 39.9427, 116.3390);
        add("北京", "中国科学技术馆", 40.0044, 116.3917);
        add("北京", "朝阳公园", 39.9440, 116.4790);
        add("上海", "上海", 31.2304, 121.4737);
        add("上海", "人民广场", 31.2324, 121.4758);
        add("上海", "上海科技馆", 31.2196, 121.5448);
        add("上海", "上海动物园", 31.1925, 121.3630);
        add("上海", "世纪公园", 31.2155, 121.5515);
        add("广州", "广州", 23.1291, 113.2644);
        add("广州", "广州塔", 23.1066, 113.3245);
        add("广州", "越秀公园", 23.1390, 113.2660);
        add("广州", "广州动物园", 23.1455, 113.3015);
        add("广州", "天河体育中心", 23.1380, 113.3250);
        add("深圳", "深圳", 22.5431, 114.0579);
        add("深圳", "世界之窗", 22.5391, 113.9829);
        add("深圳", "深圳湾公园", 22.5231, 113.9579);
        add("深圳", "莲花山公园", 22.5560, 114.0580);
        add("深圳", "大梅沙", 22.5931, 114.2979);
        add("拉萨", "拉萨", 29.6500, 91.1409);
        add("拉萨", "布达拉宫", 29.6578, 91.1172);
        add("拉萨", "大昭寺", 29.6530, 91.1317);
        add("拉萨", "罗布林卡", 29.6520, 91.0920);
    }

    private static void add(String city, String name, double lat, double lng) {
        PLACES.add(new Place(city, name, lat, lng));
    }

    /** "北京市" and "北京" name the same city or place. */
    public static String normalize(String name) {
        if (name == null) {
            return null;
        }
        name = name.trim();
        return name.length() > 1 && name.endsWith("市") ? name.substring(0, name.length() - 1) : name;
    }

    /** The place called name in city (any city when city is empty), or null. */
    public static Place find(String city, String name) {
        city = normalize(city);
        name = normalize(name);
        for (Place p : PLACES) {
            if ((city == null || city.isEmpty() || p.city.equals(city)) && p.name.equals(name)) {
                return p;
            }
        }
        return null;
    }

    /**
     * Any point, however far from all 24 places, resolves to one of them, so reverse geocoding
     * here never reports not found.
     */
    public static Place nearest(LatLng pt) {
        Place best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Place p : PLACES) {
            double d = DistanceUtil.getDistance(pt, p.pt);
            if (d < bestDistance) {
                bestDistance = d;
                best = p;
            }
        }
        return best;
    }

    /** The places of city whose names contain keyword. */
    public static List<Place> search(String city, String keyword) {
        city = normalize(city);
        List<Place> found = new ArrayList<Place>();
        for (Place p : PLACES) {
            if (p.city.equals(city) && keyword != null && !keyword.isEmpty() && p.name.contains(keyword)) {
                found.add(p);
            }
        }
        return found;
    }
}
