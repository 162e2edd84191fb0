/*
 * Holds a station's detail record: prices, contact and location text, fast and slow gun counts,
 * facility descriptions, and two image lists. Compared with PileDetailInfo.PowerInfoDTO, many flag
 * and count fields here, and the coordinates, are strings, so they need parsing before numeric
 * use.
 */
package com.valtavia.wxl.chargingpro.info;

import java.util.List;

public class StationDetailInfo {

    public int uid;//用户编号
    public int status;//状态
    public String old_price;//原价
    public String price;//充电费用/发布使用价格
    /**
     * The service price and both next-period prices start as "0.0", so they read as zero rather
     * than null when never assigned. price and old_price have no default and stay null until set.
     */
    public String server_price = "0.0";//服务费用/发布服务费用
    public String next_price = "0.0";//时段充电费/发布使用价格
    public String next_server_price = "0.0";//时段服务费/发布使用服务费

    public int id;
    public int type;
    public String title;
    public String mobile;
    public String station_num;
    public String position_type;
    public String operator_name;
    public String branch_name;
    public String introduce;
    public String activity_name;
    public String nickname;
    public String pos_longitude;
    public String pos_latitude;
    public String ascription;
    public String new_time;
    public String next_time;

    public String source_name;
    public int fast_charging_num;
    public int slow_charge_num;
    public String unified_name;
    public String field_type;
    public int charge_type;
    public String parking_explain;
    public String public_parking;
    public String province;
    public String city;
    public String area;
    public String address;
    public String capacity;
    public String ground_lock;
    public String special_type;
    public String supporting_services;
    public String is_independent;
    public String open_explain;
    public String construction_site;
    public String is_top;
    public String increase_type;
    public String sort;
    public String integral_name;
    public String coupon_name;
    /**
     * Distance is kept as text, so its unit and format are whatever value was assigned.
     */
    public String distance;
    public String station_gate;
    public int is_collection;
    public String slow_charge_capacity;
    public String fast_charging_capacity;
    public String gun_price;
    public int comment_num;
    public int slow_charge_all_num;
    public int fast_charging_all_num;
    public String gun_free_time;
    public String create_time;
    public String capacitance;
    public String template_id;

    /**
     * Station images use BannerResp, while qualification images use the nested ImagesDTO below.
     */
    public List<BannerResp> power_images;

    public List<ImagesDTO> qualifications_images;

    /**
     * A URL and id pair for one qualification image.
     */
    public static class ImagesDTO {

        public String imgurl;
        public String img_id;
    }

}
