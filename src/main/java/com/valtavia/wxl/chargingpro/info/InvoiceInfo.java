/*
 * Holds one invoice record tied to an order. It keeps the order number, the total, paid, recharge
 * and service amounts as strings, check and status codes, and the serial and waybill numbers.
 */
package com.valtavia.wxl.chargingpro.info;

public class InvoiceInfo {

    public int id;
    public String order_number;
    public int type;
    public String total_price;
    public String pay_price;
    public String recharge_price;
    public String serve_price;
    public String content;
    public int check_status;
    public int status;
    public String type_title;
    public String power_title;
    public String water_number;//流水号
    public String wuliu_number;//运单号
    public String create_time;
    public String remark;
    public String close_time;
}
