/*
 * Collects detail rows in insertion order, each row holding a key, value, unit and icon URL.
 * addItem appends a new row to items and leaves count unchanged, so count is kept separately from
 * items.size().
 */
package com.coloros.weather.service.model;

import java.util.ArrayList;

public class DetailList {
    public int count;
    public ArrayList<DetailItem> items = new ArrayList<DetailItem>();
    public void addItem(String key, String value, String unit, String iconUrl) {
        items.add(new DetailItem(key, value, unit, iconUrl));
    }
    public static class DetailItem {
        public String key;
        public String value;
        public String unit;
        public String iconUrl;
        private int index = 0;

        public DetailItem(String key, String value, String unit, String iconUrl) {
            super();
            this.key = key;
            this.value = value;
            this.unit = unit;
            this.iconUrl = iconUrl;
        }
    }
}
