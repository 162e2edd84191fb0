/*
 * Holds the detail of one charging pile in three parts. power_info describes the station, info the
 * pile and its gun, and userinfo the current user's balance and price fields. Some getters replace
 * null, empty or placeholder strings with defaults, and the two UserinfoDTO getters parse strings
 * into doubles.
 */
package com.valtavia.wxl.chargingpro.info;

import java.util.List;

public class PileDetailInfo {

    public PowerInfoDTO power_info;
    public InfoDTO info;
    public UserinfoDTO userinfo;

    /**
     * Station-level data: location, price and next-period price strings, fast and slow gun counts
     * and capacities, flag codes, and two image lists.
     */
    public static class PowerInfoDTO {

        public int id;
        public String title;
        public String number;
        public int type;
        public int status;
        public String mobile;
        public String position_type;
        public String operator_name;
        public int create_time;
        public int uid;
        public int station_gate;
        public String unified_name;
        public int field_type;
        public int charge_type;
        public String parking_explain;
        public int public_parking;
        public String province;
        public String city;
        public String area;
        public String address;
        public String pos_longitude;
        public String pos_latitude;
        public int capacity;
        public int capacitance;
        public String ground_lock;
        public String special_type;
        public String supporting_services;
        public int is_independent;
        public String source_name;
        public String open_explain;
        public int construction_site;
        public int is_top;
        public int increase_type;
        public int sort;
        public int template_id;
        public String price;
        public String server_price;
        public String old_price;
        public String next_price;
        public String next_server_price;
        public int fast_charging_num;
        public int slow_charge_num;
        public String branch_name;
        public String introduce;
        public String activity_name;
        public String integral_name;
        public String coupon_name;
        public String new_time;
        public String next_time;
        public String ascription;
        public int is_collection;
        public int comment_num;
        public String nickname;
        public String gun_price;
        public String gun_free_time;
        public List<PowerImagesDTO> qualifications_images;
        public List<PowerImagesDTO> power_images;
        public int fast_charging_all_num;
        public int slow_charge_all_num;
        /**
         * This capacity is typed Object, while fast_charging_capacity is an int.
         */
        public Object slow_charge_capacity;
        public int fast_charging_capacity;

        public String getSource_name(){
            // Null and the literal text "null" both give "", so the word null never reaches the
            // caller; any other text is returned unchanged.
            return source_name==null?"":source_name.equals("null")?"":source_name;
        }

        /**
         * One image entry with a URL and an id, used by both the qualifications and station image
         * lists.
         */
        public static class PowerImagesDTO {

            public String imgurl;
            public String img_id;
        }
    }

    /**
     * Pile and gun data: ids and numbers, voltage and current limits kept as strings, and the
     * start_status and spear_status codes.
     */
    public static class InfoDTO {

        public int id;
        public int power_id;
        public String number;
        public String title;
        public int type;
        public int create_time;
        public int status;
        public int capacity;
        public int uid;
        public int models;
        public String operator;
        public int brand_id;
        public String proportion;
        public String production_time;
        public String max_electric_current;
        public String max_supply_voltage;
        public int national_standard;
        public int input_voltage;
        public String soc;
        public String min_electric_current;
        public String min_supply_voltage;
        public String min_voltage;
        public String max_voltage;
        public int update_time;
        public int start_status;
        public String card_number;
        public int gun_id;
        public String gun_title;
        public String gun_number;
        public String power_title;
        public int spear_status;

        public String getSoc(){
            // Null or empty soc gives "0", so callers always get a string. Any other text, numeric
            // or not, is returned as is.
            return soc!=null&&!soc.isEmpty() ? soc: "0";
        }
    }

    /**
     * The user's account fields. start_price and balance are strings that the two getters below
     * parse, while stop_price has no parsing getter and stays raw text.
     */
    public static class UserinfoDTO {

        public int id;
        public int pid;
        public int source_type;
        public int user_type;
        public String start_price;
        public String stop_price;
        public int is_score;
        public String balance;
        public int score_level;
        public double getBalance(){
            // Null or empty balance gives 0. Otherwise Double.valueOf parses it, so "12.5" gives
            // 12.5, and non-numeric text throws NumberFormatException.
            return balance!=null&&!balance.isEmpty() ? Double.valueOf(balance) : 0;
        }

        public double getStartPrice(){
            // Same rule as getBalance applied to start_price: for example, "" gives 0 and "3"
            // gives 3.0.
            return start_price!=null&&!start_price.isEmpty() ? Double.valueOf(start_price) : 0;
        }
    }
}
