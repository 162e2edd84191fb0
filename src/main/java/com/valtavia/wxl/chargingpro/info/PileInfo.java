/*
 * Holds a pile's summary entry: number and terminal number, type, voltage, current and capacity as
 * strings, and the status and spear_status codes.
 */
package com.valtavia.wxl.chargingpro.info;

public class PileInfo {

    public int id;
    public String number;
    public int type;
    public String max_voltage;
    public String create_time;
    public String max_electric_current;
    public String soc;
    public int status;
    public String capacity;
    public String terminal_number;
    public int spear_status;
}
