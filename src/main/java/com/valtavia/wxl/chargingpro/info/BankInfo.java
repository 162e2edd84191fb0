/*
 * Holds one bank card record: card number, holder, bank and branch names, region ids, and an
 * is_default flag. It is Serializable, so it can be put into an Intent or Bundle.
 */
package com.valtavia.wxl.chargingpro.info;

import java.io.Serializable;

public class BankInfo implements Serializable {

    public int id;
    public int uid;
    public String card_number;
    public String cardholder;
    public String bank_name;
    public String icon;
    public int create_time;
    public int update_time;
    public String branch_name;
    public int province_id;
    public int city_id;
    public int area_id;
    public String open_address;
    /**
     * The default flag is an int, not a boolean.
     */
    public int is_default;
    public int bank_id;
}
