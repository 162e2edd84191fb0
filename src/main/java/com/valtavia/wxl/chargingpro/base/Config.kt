/*
 * Holds the app's fixed network settings: a server base address, a file server address, a payment
 * gateway address, mini-program identifiers, a socket host and port, and one URL plus one integer
 * code for each server endpoint. The base address, the payment address and the socket settings
 * read JVM system properties first and fall back to built-in values. Where a fallback has two
 * choices, the debug flag picks one; the flag is false, so the production values apply. Every
 * endpoint URL is built by appending a path to IP, so all of them follow whatever IP resolved to.
 */
package com.valtavia.wxl.chargingpro.base

/**
 * Instances carry no state; every value sits in the companion object below.
 */
class Config {
    /**
     * Companion properties are initialized in declaration order when the companion is first
     * accessed. IP is therefore resolved before the URL templates below read it. Setting a system
     * property after that first access changes nothing.
     */
    companion object{
        //是否是测试模式
        private val isDebug = false

        /**
         * AppIP
         */
        val IP = System.getProperty("chargingpro.api") ?: if(isDebug){
            "https://test.charging-service.example/api"
        }else{
            "https://www.charging-service.example/api"
        }

        /**
         * fileIP
         */
        val FILE_IP = "http://192.168.2.233:711"
        /**
         * Uses the chargingpro.mallbook system property when it is set, and the built-in address
         * otherwise. Unlike IP, it has no debug variant.
         */
        val MALLBOOK_ALIPAY_URL = System.getProperty("chargingpro.mallbook") ?: "https://cloudpay.mallbook.cn/api"
        //微信小程序原始ID
        const val WX_MINI_ID = "YOUR_WX_MINI_ORIGINAL_ID"
        //微信支付页面
        const val PAY_WX_MINI_PROGRAM_URL = "/pages/wxPay/wxPay?"
        /**
         * wsIP
         */
        private val SOCKET = System.getProperty("chargingpro.socket")?.split(":")
        /**
         * SOCKET holds the chargingpro.socket property split on colons, and element 0 is the host.
         * For example, host:9600 gives SOCKET_IP host and SOCKET_PORT 9600. Without the property,
         * the flag picks the fallback host.
         */
        val SOCKET_IP = SOCKET?.get(0) ?: if(isDebug){
            "203.0.113.10"
        }else{
            "www.charging-service.example"
        }
        /**
         * When the property is set, it must contain a colon followed by a whole number. Otherwise
         * get(1) throws IndexOutOfBoundsException, or toInt throws NumberFormatException, while
         * the companion initializes.
         */
        val SOCKET_PORT = SOCKET?.get(1)?.toInt() ?: if(isDebug){
            // Debug fallback port, which is not reached while isDebug is false.
            9550
        }else{
            // Port used when no socket property is given.
            9510
        }

        /**
         * 上传文件
         */
        val UPLOAD_IMAGE_URL = "$IP/Common/upload"
        /**
         * Each URL is paired with an integer code. This one has the same value, 1, as
         * GET_CODE_CODE below.
         */
        val UPLOAD_CODE = 1

        /**
         * 获取验证码
         */
        val GET_CODE_URL = "$IP/Account/yzm"
        val GET_CODE_CODE = 1

        /**
         * 登录获取TOKEN
         */
        val LOGIN_CODE_URL = "$IP/Account/mobile_login"
        /**
         * From here the codes rise by one per endpoint in declaration order, from 2 up to 53,
         * apart from three three-digit values further down.
         */
        val LOGIN_CODE_CODE = 2

        /**
         * 获取ID
         */
        val GET_PAGE_URL = "$IP/Account/auth_info"
        val GET_PAGE_CODE = 3

        /**
         * 用户信息
         */
        val USER_INDEX_URL = "$IP/Member/index"
        val USER_INDEX_CODE = 4

        /**
         * 用户基本信息修改
         */
        val USER_EDIT_URL = "$IP/Member/edit_user"
        val USER_EDIT_CODE = 5

        /**
         * 获取车辆类型
         */
        val GET_TYPE_URL = "$IP/Account/get_type"
        val GET_TYPE_CODE = 6

        /**
         * 创建在线订单
         */
        val ADD_ORDER_URL = "$IP/Member/add_online_order"
        /**
         * This Member-path order endpoint is separate from CREAT_ORDER_URL under the Order path,
         * and the two carry different codes, 7 and 39.
         */
        val ADD_ORDER_CODE = 7

        /**
         * 获取地区列表
         */
        val ZONE_LIST_URL = "$IP/Address/all_zone_list"
        val ZONE_LIST_CODE = 8

        /**
         * 获取银行卡列表
         */
        val BANK_LIST_URL = "$IP/Member/bank_list"
        val BANK_LIST_CODE = 9

        /**
         * 获取银行卡类型列表
         */
        val BANK_TYPE_URL = "$IP/Member/bank_type"
        val BANK_TYPE_CODE = 10

        /**
         * 新增银行卡
         */
        val BANK_ADD_URL = "$IP/Member/add_bank"
        val BANK_ADD_CODE = 11

        /**
         * 银行卡列表详情
         */
        val BANK_DETAIL_URL = "$IP/Member/bank_details"
        val BANK_DETAIL_CODE = 12

        /**
         * 删除银行卡
         */
        val BANK_DELETE_URL = "$IP/Member/del_bank"
        val BANK_DELETE_CODE = 13

        /**
         * 充值支付
         */
        val PAY_PAY_URL = "$IP/Pay/topup_pay"
        val PAY_PAY_CODE = 14

        /**
         * 新增车辆
         */
        val CAR_ADD_URL = "$IP/Member/add_car"
        val CAR_ADD_CODE = 15

        /**
         * 车辆列表
         */
        val CAR_LIST_URL = "$IP/Member/car_list"
        val CAR_LIST_CODE = 16

        /**
         * 删除车辆
         */
        val CAR_DELETE_URL = "$IP/Member/del_car"
        val CAR_DELETE_CODE = 17

        /**
         * 车辆列表详情
         */
        val CAR_DETAIL_URL = "$IP/Member/car_details"
        val CAR_DETAIL_CODE = 18

        /**
         * 绑定手机号
         */
        val BANG_MOBILE_URL = "$IP/Account/three_mobile"
        val BANG_MOBILE_CODE = 19

        /**
         * 解绑
         */
        val BANG_JIE_URL = "$IP/Account/three_unbound"
        val BANG_JIE_CODE = 20

        /**
         * 登录
         */
        val LOGIN_PWD_URL = "$IP/Account/account_login"
        val LOGIN_PWD_CODE = 21

        /**
         * 用户账单列表
         */
        val BILL_LIST_URL = "$IP/Member/flowater_list"
        val BILL_LIST_CODE = 22

        /**
         * 资讯信息列表
         */
        val INFO_LIST_URL = "$IP/information/index"
        val INFO_LIST_CODE = 23

        /**
         * 资讯信息详情
         */
        val INFO_DETAIL_URL = "$IP/information/info"
        val INFO_DETAIL_CODE = 24

        /**
         * 搜索历史
         */
        val SEARCH_HISTORY_URL = "$IP/common/get_keywords"
        val SEARCH_HISTORY_CODE = 25

        /**
         * 清除搜索记录
         */
        val SEARCH_CLEAR_URL = "$IP/common/del_keywords"
        val SEARCH_CLEAR_CODE = 26

        /**
         * 收藏/取消家中逻辑
         */
        val SET_STATUS_URL = "$IP/comment/footprint"
        val SET_STATUS_CODE = 27

        /**
         * 发表评论
         */
        val SEND_COMMENT_URL = "$IP/comment/comment"
        val SEND_COMMENT_CODE = 28

        /**
         * 优惠券列表
         */
        val COUPON_LIST_URL = "$IP/member/coupon_list"
        val COUPON_LIST_CODE = 29

        /**
         * 优惠券列表
         */
        val COUPON_CHOOSE_LIST_URL = "$IP/member/order_coupon_list"
        /**
         * 290 sits beside COUPON_LIST_CODE 29 and does not collide with any value in the 1 to 53
         * run.
         */
        val COUPON_CHOOSE_LIST_CODE = 290

        /**
         * 首页
         */
        val INDEX_INDEX_URL = "$IP/index/index"
        val INDEX_INDEX_CODE = 30

        /**
         * banner
         */
        val GET_BANNER_URL = "$IP/common/get_banner"
        val GET_BANNER_CODE = 31

        /**
         * 申请退款
         */
        val ADD_REFUND_URL = "$IP/Member/apply_refund"
        val ADD_REFUND_CODE = 32

        /**
         * 评论列表
         */
        val COMMENT_LIST_URL = "$IP/comment/index"
        val COMMENT_LIST_CODE = 33

        /**
         * 社区详情
         */
        val STATION_DETAIL_URL = "$IP/index/info"
        val STATION_DETAIL_CODE = 34

        /**
         * 桩状态
         */
        val STATION_PILE_URL = "$IP/power_station/index"
        val STATION_PILE_CODE = 35

        /**
         * 查看价格详情
         */
        val UNIT_PRICE_URL = "$IP/power_station/price_details"
        val UNIT_PRICE_CODE = 36

        /**
         * 电桩详情
         */
        val PILE_DETAIL_URL = "$IP/Recharge/get_charging"
        val PILE_DETAIL_CODE = 37

        /**
         * 获取帮助列表
         */
        val HELP_LIST_URL = "$IP/member/help"
        val HELP_LIST_CODE = 38

        /**
         * 创建订单
         */
        val CREAT_ORDER_URL = "$IP/Order/add_order"
        /**
         * Shares the Order path prefix with the order detail, list, status, car change and invoice
         * endpoints that follow.
         */
        val CREAT_ORDER_CODE = 39

        /**
         * 订单详情
         */
        val ORDER_DETAIL_URL = "$IP/Order/order_details"
        val ORDER_DETAIL_CODE = 40

        /**
         * 订单列表
         */
        val ORDER_LIST_URL = "$IP/Order/order_list"
        val ORDER_LIST_CODE = 41

        /**
         * 修改订单状态
         */
        val ORDER_STATUS_URL = "$IP/Order/edit_order"
        val ORDER_STATUS_CODE = 42

        /**
         * 修改订单车辆
         */
        val ORDER_CHANGE_CAR_URL = "$IP/Order/edit_order_car"
        /**
         * 420 sits beside ORDER_STATUS_CODE 42 and, like 290, lies outside the 1 to 53 run.
         */
        val ORDER_CHANGE_CAR_CODE = 420

        /**
         * 收藏列表
         */
        val COLLECTION_LIST_URL = "$IP/member/collection"
        val COLLECTION_LIST_CODE = 43

        /**
         * 发票列表
         */
        val INVOICE_LIST_URL = "$IP/Order/invoice_list"
        val INVOICE_LIST_CODE = 44

        /**
         * 申请发票
         */
        val INVOICE_APPLY_URL = "$IP/Order/add_invoice"
        val INVOICE_APPLY_CODE = 45

        /**
         * 申请发票详情
         */
        val INVOICE_DETAILS_URL = "$IP/Order/invoice_details"
        /**
         * 451 sits beside INVOICE_APPLY_CODE 45 and is the third value outside the 1 to 53 run.
         */
        val INVOICE_DETAILS_CODE = 451

        /**
         * 消息列表
         */
        val MESSAGE_LIST_URL = "$IP/Member/message_list"
        val MESSAGE_LIST_CODE = 46

        /**
         * 消息状态修改
         */
        val MESSAGE_SEE_URL = "$IP/Member/edit_message"
        val MESSAGE_SEE_CODE = 47

        /**
         * 积分兑换
         */
        val SCORE_LEAVE_URL = "$IP/Member/score_list"
        val SCORE_LEAVE_CODE = 48

        /**
         * 添加反馈
         */
        val FEEDBACK_ADD_URL = "$IP/Member/add_feedback"
        val FEEDBACK_ADD_CODE = 49

        /**
         * 反馈列表
         */
        val FEEDBACK_LIST_URL = "$IP/Member/feedback_list"
        val FEEDBACK_LIST_CODE = 50

        /**
         * 反馈详情
         */
        val FEEDBACK_DETAIL_URL = "$IP/Member/feedback_info"
        val FEEDBACK_DETAIL_CODE = 51

        /**
         * 回复反馈
         */
        val FEEDBACK_REPLY_URL = "$IP/Member/reply_feedback"
        val FEEDBACK_REPLY_CODE = 52

        /**
         * 积分记录列表
         */
        val SCORE_RECORD_LIST_URL = "$IP/Member/score_record"
        /**
         * This is the last numbered code; the payment status URL that follows has no matching
         * code.
         */
        val SCORE_RECORD_LIST_CODE = 53

        /**
         * 获取订单状态
         */
        val  ORDER_PAY_STATUS_URL= "$IP/Member/online_order_pay_status"

    }
}
