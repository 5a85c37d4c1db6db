/*
 * Collects the language and country options for a discovery filter and reports whether there is
 * anything to show.
 */
package com.s.video.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DiscoverFilterInfo implements Serializable {

    /**
     * Both lists start empty and are never reassigned, so neither getter returns null.
     */
    private List<ItemInfo> language = new ArrayList<>();
    private List<ItemInfo> country = new ArrayList<>();

    public List<ItemInfo> getLanguage() {
        return language;
    }

    /**
     * Appends rather than replaces: two calls with two items each leave four entries. A null
     * argument is ignored.
     */
    public void setLanguage(List<ItemInfo> language) {
        if (language != null)
            this.language.addAll(language);
    }

    public List<ItemInfo> getCountry() {
        return country;
    }

    public void setCountry(List<ItemInfo> country) {
        if (country != null)
            this.country.addAll(country);
    }

    /**
     * True when at least one of the two lists has an entry; both empty gives false.
     */
    public boolean isCanShow() {
        return !country.isEmpty() || !language.isEmpty();
    }

    public static class ItemInfo implements Serializable {
        private String code;
        private String name;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }


}
