package com.valtavia.wxl.chargingpro.info;

import java.util.List;

import me.yokeyword.indexablerv.IndexableEntity;

/**
 * The city list: cities grouped by initial (list) and the hot cities (hotList).
 */
public class CityInfo {

    public List<ListDTO> list;
    public List<ListDTO.CityDTO> hotList;

    public static class ListDTO {

        public List<CityDTO> list;

        /** One city; indexed by its name. */
        public static class CityDTO implements IndexableEntity {

            public String name;
            public String lng;
            public String lat;

            public String getName() {
                return name;
            }

            @Override
            public String getFieldIndexBy() {
                return name;
            }

            @Override
            public void setFieldIndexBy(String indexField) {
                this.name = indexField;
            }

            @Override
            public void setFieldPinyinIndexBy(String pinyin) {
                // Only the name is shown and searched, so the pinyin is not kept.
            }
        }
    }
}
