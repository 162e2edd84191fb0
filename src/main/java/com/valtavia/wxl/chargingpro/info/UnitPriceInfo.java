/*
 * Holds one time-period price slot: start and end time strings with the electricity price and
 * service price for that span, linked to a template and to electricity set and classify ids.
 */
package com.valtavia.wxl.chargingpro.info;

public class UnitPriceInfo {

    public int id;
    public int electricity_set_id;
    public int electricity_classify_id;
    public String start_time;
    public String end_time;
    public String price;
    public String server_price;
    public int template_id;
    public int mark;
    public int is_default;
    public int create_time;
}
