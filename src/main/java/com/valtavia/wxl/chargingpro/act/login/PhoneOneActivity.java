/*
 * Runs a one-tap phone-number login through the GenAuthnHelper authorization page and, on success,
 * trades the SDK token with the app server for a session. initData calls initSDK, which builds the
 * page theme into themeConfigBuilder, then init, which adds window settings to the same builder,
 * applies it, starts the page and wires the ll_sms, ll_wechat and ll_pwd entries of the custom
 * content view. SDK results reach mListener: code 103000 stores the token in mobileToken and calls
 * getMobile, whose returned number goes to sendLogin, which saves the account and opens
 * MainActivity. Any other code offers a switch to code login.
 */
package com.valtavia.wxl.chargingpro.act.login;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cmic.gen.sdk.auth.GenAuthnHelper;
import com.cmic.gen.sdk.auth.GenTokenListener;
import com.cmic.gen.sdk.view.GenAuthThemeConfig;
import com.cmic.gen.sdk.view.GenLoginClickListener;
import com.valtavia.wxl.chargingpro.Apps;
import com.valtavia.wxl.chargingpro.MainActivity;
import com.valtavia.wxl.chargingpro.R;
import com.valtavia.wxl.chargingpro.base.Config;
import com.valtavia.wxl.chargingpro.base.ProActivity;
import com.valtavia.wxl.chargingpro.utils.dialog.TipsDialog;
import com.valtavia.wxl.chargingpro.utils.tokenValidate.Constant;
import com.valtavia.wxl.chargingpro.utils.tokenValidate.ResultDialog;
import com.valtavia.wxl.chargingpro.utils.tokenValidate.SpUtils;
import com.valtavia.wxl.childpro.base.Share;
import com.wt.weiutils.HHLog;
import com.wt.weiutils.utils.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneOneActivity extends ProActivity implements View.OnClickListener{

    /**
     * Permission request codes; onRequestPermissionsResult maps each one to a single SDK call, and
     * in this class only the display-login code is actually requested, by displayLogin.
     */
    private static final int PERMISSIONS_REQUEST_READ_PHONE_STATE_PRE = 1000;//预登陆相关
    private static final int PERMISSIONS_REQUEST_READ_PHONE_STATE_IMPLICIT_LOGIN = 2000;//一键登陆相关
    private static final int PERMISSIONS_REQUEST_READ_PHONE_STATE_DISPLAY_LOGIN = 3000;//授权页登陆相关

    /**
     * Passed as the last argument of getPhoneInfo, mobileAuth and loginAuth; mListener ignores its
     * int argument, so these do not change how a result is handled.
     */
    private static final int CMCC_SDK_REQUEST_GET_PHONE_INFO_CODE = 1111; // 预取号业务
    private static final int CMCC_SDK_REQUEST_MOBILE_AUTH_CODE = 2222; // 一键登陆业务
    private static final int CMCC_SDK_REQUEST_LOGIN_AUTH_CODE = 3333; // 授权页登陆业务

    protected String TAG = "authdemo";
    private GenAuthnHelper mAuthnHelper;//SDK入口类
    private GenTokenListener mListener;//SDK回调
    /**
     * mListener processes a result only while this is true; onClick sets it to true before a new
     * request.
     */
    boolean isShowResult = true;

    public ResultDialog mResultDialog;
    /**
     * Raw JSON of the latest SDK result, parsed again right after being stored.
     */
    public String mResultString;
    /**
     * Dismissed and cleared in onLoginClickComplete.
     */
    Dialog alertDialog;

    /**
     * Shared by initSDK and init: init adds window mode and theme to this builder and rebuilds, so
     * initSDK must have run first or this is null.
     */
    GenAuthThemeConfig.Builder themeConfigBuilder;

    @Override
    protected int setContentView() {
        return R.layout.ui_phone_one;
    }

    @Override
    public void handler(Message msg) {

    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        // Order matters, because init uses mAuthnHelper and themeConfigBuilder, and both are
        // created in initSDK.
        initSDK();
        init();
    }

    @Override
    protected void initListener() {

    }

    //记得销毁
    @Override
    protected void onDestroy() {
        // The config holds views inflated by this activity and listeners that capture it, so they
        // are detached from the helper before the activity goes away.
        mAuthnHelper.setAuthThemeConfig(null);
        mAuthnHelper.setPageInListener(null);
        mListener = null;
        super.onDestroy();
    }

    private void initSDK(){
        //授权页初始化配置
        Log.e(TAG,System.currentTimeMillis()+" ");
        System.out.print(System.currentTimeMillis());
        //设置日志打印
        GenAuthnHelper.setDebugMode(true);

        //使用Application的Context
        mAuthnHelper = GenAuthnHelper.getInstance(getApplicationContext());

        //开启授权页页面加载监听
        mAuthnHelper.setPageInListener((resultCode, result) -> {
            // Only logs each page-load result code.
            Log.d("authdemo", "page in---------------" + resultCode);
            if (resultCode.equals("200087")) {
            }
        });

        //构建自定义布局
        RelativeLayout relativeLayout = new RelativeLayout(this);
        // The layout is only the parent passed to inflate with attachToRoot false, so
        // empty_layout's root gets RelativeLayout params without being added to it.
        relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // The content view inflated here is looked up again in init to attach click handlers, so
        // empty_layout must contain ll_sms, ll_wechat and ll_pwd. The privacy box starts unchecked
        // (setPrivacyState(false)), and the check-box listener toasts the agreement prompt.
        themeConfigBuilder = new GenAuthThemeConfig.Builder()
                //状态栏
                .setStatusBar(0x00FFFFFF, true)

                //自定义添加view
                .setAuthContentView(getLayoutInflater().inflate(R.layout.empty_layout, relativeLayout, false))

                //自定义父布局下添加view
                .setClauseLayoutResID(R.layout.title_layout, "returnId")

                //自定义标题栏，字号，文字和背景颜色
                .setNavTextSize(20)
                .setNavTextColor(Color.BLACK)
                .setNavColor(Color.WHITE)

                //--------号码栏
                //字体大小，是否加粗
                .setNumberSize(30, true)
                //字体颜色
                .setNumberColor(0xff333333)
                //相对于默认位置X坐标偏移
                .setNumberOffsetX(100)
                //号码栏Y坐标偏移
                .setNumFieldOffsetY(250)

                //设置登录按钮文字，宽高，颜色，资源路径
                .setLogBtnText("本机号码一键登录")
                .setLogBtnTextColor(Color.WHITE)
                .setLogBtnImgPath("btn_03ac4c_180")
                .setLogBtnText(" ", Color.WHITE, 16, false)
                //登录按钮Y坐标偏移
                .setLogBtnOffsetY(300)
                //设置登录按钮宽高
                .setLogBtn(Apps.getPhoneWidth(), 45)
                //登录按钮左右边距设置
                .setLogBtnMargin(30, 30)

                //勾选提示文字
                .setCheckTipText("")

                //返回键监听
                .setGenBackPressedListener(() -> {
                    // Back on the authorization page closes this activity as well.
                    finish();
                    Log.d(TAG, "onBackPressed: 返回键回调");
                })

                //登录按钮点击监听
                .setLogBtnClickListener(new GenLoginClickListener() {
                    @Override
                    public void onLoginClickStart(Context context, JSONObject jsonObject) {
                        log("jsonObj=============>" + jsonObject.toString());
                    }

                    @Override
                    public void onLoginClickComplete(Context context, JSONObject jsonObject) {
                        log("jsonObj---------------->" + jsonObject.toString());
                        // Cleared after dismissing so a second completion callback does not
                        // dismiss it again.
                        if (alertDialog != null && alertDialog.isShowing()) {
                            alertDialog.dismiss();
                            alertDialog = null;
                        }
                    }
                })

                //勾选框监听
                .setGenCheckBoxListener((context, jsonObject) -> {
                    Toast.makeText(context, "请先同意服务使用协议和隐私政策", Toast.LENGTH_SHORT).show();
                })

                //勾选框选中与未选中图片
                .setCheckedImgPath("xieyi_yes")
                .setUncheckedImgPath("xieyi_not")

                //设置复选框图片,宽高
                .setCheckBoxImgPath("xieyi_yes","xieyi_not",15,15)

                //隐私协议勾选状态
                .setPrivacyState(false)
                //设置底部协议文字
                .setPrivacyAlignment(
                        "登录即同意$$运营商条款$$服务使用协议和隐私政策",
                        "服务使用协议",
                        "https://www.agreement.example/index/index/introduce/id/3",
                        "隐私政策",
                        "https://www.agreement.example/index/index/introduce/id/2",
                        "", "", "", "")
                //协议的字体大小与颜色
                .setPrivacyText(13,0xff999999, 0xff03ac4c, false,true)
                //协议条款颜色
                .setClauseColor(0xff999999, 0xff03ac4c)

                //协议左右边距
                .setPrivacyMargin(30, 30)
                //协议Y坐标偏移
                .setPrivacyOffsetY(360)
                //勾选框位置
                .setCheckBoxLocation(1)
                //语言选择
                .setAppLanguageType(0)
                //授权页窗口底部显示
                .setWindowBottom(0)
                //是否使用书名号
                .setPrivacyBookSymbol(true);

        //设置授权页配置
        mAuthnHelper.setAuthThemeConfig(themeConfigBuilder.build());
    }

    /**
     * Sends mobileToken, which mListener sets just before calling, with type 1. The reply comes
     * back through the Handler tagged 99. On code 200 the number in "data" goes to sendLogin. Any
     * other code shows the server's msg, and a parse error shows a generic failure toast.
     */
    private void getMobile() throws JSONException {
        String url = Config.Companion.getIP()+"/Account/get_mobile";
        JSONObject body = new JSONObject();
        body.put("mobile_token",mobileToken);
        body.put("type", 1);
        HttpUtil.getInstance().postJson(url, body.toString(), 99, "", new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The body is read from msg.obj before what is checked, so it must be non-null for
                // every message this Handler gets.
                String msgs = msg.obj.toString();
                if (msg.what==99){
                    try {
                        JSONObject jsonObject = new JSONObject(msgs);
                        int code = jsonObject.getInt("code");
                        if (code==200){
                            // optString yields an empty string if "data" is missing, and that
                            // empty number is still passed to sendLogin.
                            String mobile = jsonObject.optString("data");
                            sendLogin(mobile);
                        }else{
                            showToastShort(jsonObject.optString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToastShort("提交失败，请稍后再试");
                    }
                }
            }
        });
    }

    /**
     * Logs in with the number from getMobile, using type 2. On code 200, token and uid are
     * required (getString/getInt throw and land in the catch), while user_type falls back to 0
     * through optInt.
     */
    private void sendLogin(String mobile) throws JSONException {
        String url = Config.Companion.getIP()+"/Account/mobile_login";
        JSONObject body = new JSONObject();
        body.put("mobile", mobile);
        body.put("type", 2);
        HttpUtil.getInstance().postJson(url, body.toString(), 99, "", new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                String msgs = msg.obj.toString();
                if (msg.what==99){
                    try {
                        JSONObject jsonObject = new JSONObject(msgs);
                        int code = jsonObject.getInt("code");
                        if (code==200){
                            JSONObject data = jsonObject.optJSONObject("data");
                            String token =data.getString("token");
                            int uid = data.getInt("uid");
                            int userType = data.optInt("user_type");
                            // Account, uid, user type and token are saved before MainActivity
                            // starts, so they are already stored when it opens. quitAuthActivity
                            // then closes the SDK page and finish removes this screen.
                            Share.Companion.saveAccount(PhoneOneActivity.this,mobile);
                            Share.Companion.saveUid(PhoneOneActivity.this,uid);
                            Share.Companion.saveUserType(PhoneOneActivity.this,userType);
                            Share.Companion.saveToken(PhoneOneActivity.this,token);
                            startActivity(new Intent(PhoneOneActivity.this, MainActivity.class));
                            mAuthnHelper.quitAuthActivity();
                            finish();
                        }else{
                            showToastShort(jsonObject.optString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToastShort("提交失败，请稍后再试");
                    }
                }
            }
        });
    }

    private void init(){
        //初始化状态
        setContentView(R.layout.ui_phone_one);

        //初始化SDK结果展示 dialog
        mResultDialog = new ResultDialog(this);

        //设置授权登录页回调监听
        mListener = (i, jObj) -> {
            try {
                //非空判断
                if (jObj != null && isShowResult) {
                    mResultString = jObj.toString();
                    Log.e("authdemo","mResultString" + mResultString);
                    Log.e(TAG, "jObj==========>$mResultString" +  mResultString);
                    JSONObject jsonObject = new JSONObject(mResultString);
                    //获取结果码
                    int resultCode = jsonObject.getInt("resultCode");
                    if (resultCode==103000){
                        //成功获取token，调用后台接口校验token获取手机号
                        mobileToken = jsonObject.getString("token");
                        getMobile();
                    }else{
                        //二次弹窗提示
                        HHLog.e("TAG","获取本机号码错误：" +  resultCode);
                        // Either dialog button closes the SDK page and this activity. Only
                        // textChange also opens CodeLoginActivity, so cancelling leaves the login
                        // flow entirely.
                        TipsDialog dialog = new TipsDialog(this,v->{
                           if (v.getId()==R.id.textChange){
                               startActivity(new Intent(this,CodeLoginActivity.class));
                           }else if (v.getId()==R.id.textCancel){
                           }
                            mAuthnHelper.quitAuthActivity();
                            finish();
                        });
                        dialog.show();
                        dialog.setTitle("温馨提示");
                        dialog.setTips("运营商预取号失败，请更换验证方式");
                        dialog.setCancel("取消");
                        dialog.setSure("立即更换");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        };


        //授权页窗口模式
        themeConfigBuilder.setAuthPageWindowMode(0, 0);

        themeConfigBuilder.setThemeId(-1);
        //设置授权页配置
        mAuthnHelper.setAuthThemeConfig(themeConfigBuilder.build());

        // Starts the page first, then reads back the current config to reach the content view
        // inflated in initSDK and give its entries click handlers.
        displayLogin();
        //重新获取当前配置并设置自定义控件的点击事件
        GenAuthThemeConfig config = mAuthnHelper.getAuthThemeConfig();
        LinearLayout smsLogin = config.getContentView().findViewById(R.id.ll_sms);
        // Each alternate entry opens its own login screen, then closes the SDK page and finishes
        // this activity so back does not return here.
        smsLogin.setOnClickListener(view -> {
            onIntent(CodeLoginActivity.class);
            mAuthnHelper.quitAuthActivity();
            finish();
        });
        LinearLayout wechatLogin = config.getContentView().findViewById(R.id.ll_wechat);
        wechatLogin.setOnClickListener(view -> {
            onIntent(WeiLoginActivity.class);
            mAuthnHelper.quitAuthActivity();
            finish();
        });
        LinearLayout pwdLogin = config.getContentView().findViewById(R.id.ll_pwd);
        pwdLogin.setOnClickListener(view -> {
            onIntent(PwdLoginActivity.class);
            mAuthnHelper.quitAuthActivity();
            finish();
        });
    }

    @Override
    public void onClick(View v) {
        // Re-enables result handling and sets the SDK timeout value to 8000 for later requests.
        isShowResult = true;
        mAuthnHelper.setOverTime(8000);
    }

    private void displayLogin() {
        // Resets getPrePhoneTimes and stamps phoneTimes with the start time.
        // onRequestPermissionsResult stamps phoneTimes again, so when the permission dialog
        // appears the stored time is taken after it.
        SpUtils.putLong("getPrePhoneTimes",0);
        SpUtils.putLong("phoneTimes",System.currentTimeMillis());
        // Without READ_PHONE_STATE the request is deferred, and request code 3000 brings control
        // back to the same loginAuth call in onRequestPermissionsResult.
        if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, PERMISSIONS_REQUEST_READ_PHONE_STATE_DISPLAY_LOGIN);
        } else {
            mAuthnHelper.loginAuth(Constant.APP_ID,Constant.APP_KEY,mListener, CMCC_SDK_REQUEST_LOGIN_AUTH_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SpUtils.putLong("phoneTimes",System.currentTimeMillis());
        // grantResults is not read, so the matching SDK call runs whether or not the permission
        // was granted. Unknown request codes do nothing.
        switch (requestCode) {
            case PERMISSIONS_REQUEST_READ_PHONE_STATE_PRE: //预取号
                mAuthnHelper.getPhoneInfo(Constant.APP_ID,Constant.APP_KEY,mListener,CMCC_SDK_REQUEST_GET_PHONE_INFO_CODE);
                break;
            case PERMISSIONS_REQUEST_READ_PHONE_STATE_IMPLICIT_LOGIN: //一键登陆
                mAuthnHelper.mobileAuth(Constant.APP_ID,Constant.APP_KEY,mListener,CMCC_SDK_REQUEST_MOBILE_AUTH_CODE);
                break;
            case PERMISSIONS_REQUEST_READ_PHONE_STATE_DISPLAY_LOGIN: //authPage 授权登陆
                mAuthnHelper.loginAuth(Constant.APP_ID,Constant.APP_KEY,mListener,CMCC_SDK_REQUEST_LOGIN_AUTH_CODE);
                break;
            default:
                break;
        }
    }

    /**
     * Empty until mListener stores the token from a 103000 result; getMobile sends whatever it
     * holds.
     */
    String mobileToken = "";

    @Override
    protected void onResume() {
        // Lifecycle hooks only delegate to the superclass.
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
