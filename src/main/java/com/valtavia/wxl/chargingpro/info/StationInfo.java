/*
 * Holds one station entry for a list or map: title, prices, fast and slow gun counts, address,
 * distance and numeric coordinates, plus region, facility and flag fields mostly kept as strings.
 */
package com.valtavia.wxl.chargingpro.info;

public class StationInfo {

    public int id;
    public String title;
    public String price;
    public String server_price;
    public int slow_charge_num;
    public int fast_charging_num;
    public String address;
    public String distance;
    public String position_type;
    public String mobile;
    public int type;

    public int uid;//用户编号
    /**
     * Starts at 0 when nothing assigns a status.
     */
    public int status = 0;//状态

    public String source_name;
    public String create_time;
    /**
     * The coordinates are doubles here, while StationDetailInfo keeps them as strings that need
     * parsing.
     */
    public double pos_longitude;
    public double pos_latitude;

    public String special_type;
    public String is_independent;
    public String station_gate;
    public String introduce;
    public String ascription;
    public String activity_name;
    public int comment_num;
    public int slow_charge_all_num;
    public int fast_charging_all_num;

    public String province;
    public String city;
    public String area;
    public String capacitance;

    public String field_type;
    public int charge_type;
    public String parking_explain;
    public String public_parking;
    public String ground_lock;
    public String supporting_services;
    public String open_explain;
    public String construction_site;
    public String is_top;
    public String increase_type;
    public String sort;
    public String integral_name;
    public String coupon_name;
    public String template_id;

    public String capacity;
}
