/*
 * Holds the user profile response: customer-service contact and hours, is_car and coupon_num
 * counts, and nested records for the user, the linked company and the score level. Only
 * ScoreInfoDTO implements Serializable. Its two getters return "0" for a missing score, and the
 * other nested types are plain field holders.
 */
package com.valtavia.wxl.chargingpro.info;

import java.io.Serializable;

public class UserInfo {

    public int is_car;
    public String day_off;
    public String service_time;
    public String kefu_mobile;
    public UserinfoDTO userinfo;
    public CompanyInfoDTO company_info;
    public int coupon_num;
    public ScoreInfoDTO score_info;

    /**
     * Mixes types: id, pid, sex, head_id and the type codes are ints, while balance, score,
     * is_score and score_level are strings that need parsing for arithmetic.
     */
    public static class UserinfoDTO {

        public String nickname;
        public String mobile;
        public String remark;
        public int sex;
        public String score;
        public String birthday;
        public String unionid;
        public String last_login_time;
        public String token;
        public String status;
        public String entry_time;
        public String id_number;
        public String start_price;
        public String stop_price;
        public String wx_openid;
        public int id;
        public String password;
        public String wx_headimg;
        public String head_icon;
        public String balance;
        public String is_score;
        public String freeze_time;
        public String score_level;
        public int pid;
        public int source_type;
        public int user_type;
        public String account;
        public String valid_time;
        public int head_id;
        public String del_time;
        public String reg_time;
        public String update_time;

    }

    /**
     * Every field here is a String, including the ids, type codes and balance, so numeric use
     * needs parsing.
     */
    public static class CompanyInfoDTO {

        public String status;
        public String password;
        public String salt;
        public String remark;
        public String avatar;
        public String entry_time;
        public String id_number;
        public String start_price;
        public String stop_price;
        public String id;
        public String token;
        public String group_id;
        public String type_id;
        public String username;
        public String email;
        public String loginfailure;
        public String loginip;
        public String logintime;
        public String createtime;
        public String updatetime;
        public String del_time;
        public String freeze_time;
        public String type;
        public String pid;
        public String balance;
        public String province_id;
        public String city_id;
        public String area_id;
        public String mobile;
        public String nickname;
        public String address;
        public String contact;
        public String job;
        public String open_bank;
        public String open_bank_name;
        public String bank_number;
        public String charge_id;
    }

    /**
     * Serializable, so a score summary can go into an Intent or Bundle on its own. The outer
     * UserInfo does not implement Serializable, so the whole response cannot be passed that way.
     */
    public static class ScoreInfoDTO implements Serializable {

        public String integral_consumption;
        public String gap_score;
        public String now_score;
        public String integral_recharge;
        public String next_score;
        public String level;
        public String next_level;

        public String getNext_score (){
            // Null and empty both give "0", and any other text is returned unchanged.
            return next_score==null||next_score.isEmpty()?"0":next_score;
        }

        public String getNow_score(){
            // Only null becomes "0". An empty string is returned as is, unlike getNext_score.
            return now_score==null?"0":now_score;
        }
    }
}
