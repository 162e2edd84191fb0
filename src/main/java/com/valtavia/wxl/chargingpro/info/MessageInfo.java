/*
 * Holds a message entry: title and content, money fields such as discount, pay_price and balance
 * kept as strings, status and look codes, and an index, name, icon and coordinates.
 */
package com.valtavia.wxl.chargingpro.info;

public class MessageInfo {

    public int id;
    public int uid;
    public int status = 0;
    public int type;
    public String title;
    public String content;
    public String discount;
    public String category_id;
    public String grade;
    public int zf_type;
    public String pay_price;
    public int return_id;
    public String create_time;
    public String balance;
    public int order_id;
    public String growth_value;
    public int look;

    public String index;
    public String name;
    public String icon;
    /**
     * The coordinates are doubles, so they can be used as numbers without parsing.
     */
    public double longitude;//经度
    public double latitude;//纬度
    public String remark;
}
