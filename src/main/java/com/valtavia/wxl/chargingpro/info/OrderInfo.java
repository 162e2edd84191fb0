/*
 * Holds one charging order: vehicle details, gun and pole ids, amounts and readings kept as
 * strings, and start, end and hang times, each also split into day and hour strings. Three getters
 * turn null or a fixed zero placeholder into an empty string for display. isDiscount parses the
 * discount amount to decide whether a discount applies.
 */
package com.valtavia.wxl.chargingpro.info;

public class OrderInfo {

    public int id;
    public int uid;
    public String order_number;
    public int order_status;
    public String nickname;
    //车辆信息
    public String car_number;
    public String car_brand;
    public String car_model;
    public String gun_number;
    public int gun_id;//电枪id
    //订单
    public int pay_status;
    public int free_time;
    public int pay_type;
    public String pay_price;
    public String total_price;
    public String discounts_price;
    public int discounts_id;
    public int discounts_type;
    public String start_price;
    public String stop_price;
    public int pole_type;
    public String degree;
    public String electricity;//充电电量
    public String voltage;
    public String price;//充电单价
    public int soc;
    public String recharge_price;
    public String serve_price;
    public String balance;
    public String long_time;
    public String hang_end_day;
    public String hang_end_hour;
    public String start_day;
    public String start_hour;
    public String end_day;
    public String end_hour;
    public String hang_start_day;
    public String hang_start_hour;
    public String hang_end_time;
    public String hang_start_time;
    public String hang_long_time;
    public String start_time;
    public String end_time;
    public String close_time;
    public String electric_quantity;//剩余电量
    public String order_title;//站名
    public String create_time;
    public String update_time;
    public int template_id;
    public int is_comment;//评价状态
    public String hang_price;
    //电桩信息
    public String pole_number;
    public int source_type;
    public int pole_id;//充电桩id
    public int car_id;
    public int is_full;//满电状态
    public int is_hang;//挂单状态
    public String terminal_number;//桩编号
    public int pid;//订单用户pid
    public int user_type;
    public int top_pid;
    public long strat_power;
    public String function;//功能
    public int power_id;
    public String power_title;

    public String getElectricity(){
        // Null or exactly "0.00" gives "", so a zero reading shows as blank. "0" or "0.0" is
        // returned unchanged because the test is an exact string match.
        return electricity==null?"":electricity.equals("0.00")?"":electricity;
    }

    public String getVoltage(){
        // Same rule as getElectricity: null and exactly "0.00" give "", and any other text is
        // returned as is.
        return voltage==null?"":voltage.equals("0.00") ? "":voltage;
    }

    public String getFunction(){
        // Only null and the exact string "0" become "". For example, "00" or "1" is returned
        // unchanged.
        return function==null?"":function.equals("0")?"":function;
    }

    /**
     * True only when discounts_price parses to more than 0. For example, "1.50" gives true, while
     * "0.00" or "-2" gives false. Null or empty gives false without parsing, and non-numeric text
     * makes Double.valueOf throw NumberFormatException.
     */
    public boolean isDiscount(){
        if(discounts_price !=null&&!discounts_price.isEmpty()){
            return !(Double.valueOf(discounts_price)<=0);
        }
        return false;
    }
}
