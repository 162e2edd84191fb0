/*
 * Holds one vehicle record (plate, brand, model, status and default flag) and is Serializable, so
 * it can be passed between components.
 */
package com.valtavia.wxl.chargingpro.info;

import java.io.Serializable;

public class CarInfo implements Serializable {

    public int id;
    public int uid;
    public int status;
    public int is_default;
    public String car_number;
    public String car_brand;
    public String car_model;
    /**
     * The type is Object, so any value can be assigned here without conversion.
     */
    public Object update_time;

}
