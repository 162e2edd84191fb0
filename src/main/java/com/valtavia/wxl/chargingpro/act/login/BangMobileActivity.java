/*
 * Binds a phone number to the account passed in through the intent (token, unionid, uid, avatar
 * URL, nickname), using GenAuthnHelper's one-tap auth page themed with bang_layout. initData
 * builds and registers the page theme in initSDK, then init creates the token listener,
 * re-registers the theme and calls displayLogin, which starts loginAuth or first asks for
 * READ_PHONE_STATE. On result code 103000 the token goes to getMobile, which asks the server for
 * the number; BangMobile binds it, saves the returned session through Share and opens
 * MainActivity. Other result codes offer CodeBangActivity through a dialog, and textOther opens it
 * directly.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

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
import com.wt.weiutils.utils.ImageUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BangMobileActivity extends ProActivity implements View.OnClickListener {

    protected String TAG = "tester";
    private GenAuthnHelper mAuthnHelper;
    public String mResultString;
    public ResultDialog mResultDialog;
    private GenTokenListener mListener;
    /**
     * The token listener only handles a result while this is true; it starts true and onClick sets
     * it true again.
     */
    boolean isShowResult = true;
    /**
     * Request codes handed to the SDK calls that take a token listener: getPhoneInfo, mobileAuth
     * and loginAuth, in that order.
     */
    private static final int CMCC_SDK_REQUEST_GET_PHONE_INFO_CODE = 1111;
    private static final int CMCC_SDK_REQUEST_MOBILE_AUTH_CODE = 2222;
    private static final int CMCC_SDK_REQUEST_LOGIN_AUTH_CODE = 3333;
    /**
     * Permission request codes; onRequestPermissionsResult maps each back to the SDK call that the
     * READ_PHONE_STATE prompt was holding up.
     */
    private static final int PERMISSIONS_REQUEST_READ_PHONE_STATE_PRE = 1000;
    private static final int PERMISSIONS_REQUEST_READ_PHONE_STATE_IMPLICIT_LOGIN = 2000;
    private static final int PERMISSIONS_REQUEST_READ_PHONE_STATE_DISPLAY_LOGIN = 3000;
    Dialog alertDialog;
    /**
     * Kept as a field so init can change the builder made in initSDK and build the config again.
     */
    GenAuthThemeConfig.Builder themeConfigBuilder;
    /**
     * Account values from the intent; initView overwrites these defaults, and they go into the
     * server request bodies and the CodeBangActivity intents.
     */
    String unionid = "";
    int uid = 0;
    String token = "";
    String mobileToken = "";
    String headimgurl = "";
    String nickname = "";

    @Override
    public void handler(Message msg) {

    }

    @Override
    protected int setContentView() {
        return R.layout.ui_phone_one;
    }

    @Override
    protected void initView() {
        // getStringExtra returns null for an absent extra, replacing the empty defaults; Android's
        // JSONObject.put drops a key whose value is null, so such a value is left out of the bind
        // request.
        token = getIntent().getStringExtra("token");
        unionid = getIntent().getStringExtra("unionid");
        headimgurl = getIntent().getStringExtra("headimgurl");
        nickname = getIntent().getStringExtra("nickname");
        uid = getIntent().getIntExtra("uid", 0);
    }

    @Override
    protected void initData() {
        // Runs once, when the activity is created, so the auth page opens once and not again each
        // time the activity returns from the permission prompt or the auth page. initSDK must come
        // first because init uses mAuthnHelper and themeConfigBuilder.
        initSDK();
        init();
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void onDestroy() {
        // Clears the theme config and page-in listener on the helper from getInstance, so it stops
        // holding this activity's inflated views and lambdas after destruction.
        mAuthnHelper.setAuthThemeConfig(null);
        mAuthnHelper.setPageInListener(null);
        mListener = null;
        super.onDestroy();
    }

    private void initSDK() {
        Log.e(TAG, System.currentTimeMillis() + " ");
        System.out.print(System.currentTimeMillis());
        GenAuthnHelper.setDebugMode(true);
        mAuthnHelper = GenAuthnHelper.getInstance(getApplicationContext());
        mAuthnHelper.setPageInListener((pageId, cusJson) -> {
            Log.d("tester", "page in---------------" + pageId);
            pageId.equals("200087");
        });
        // Serves only as the parent passed to inflate, so the root of bang_layout gets
        // RelativeLayout layout params; with attachToRoot false the view is not added to it.
        RelativeLayout mRelativeLayout = new RelativeLayout(this);
        mRelativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // Defines the whole auth page: bang_layout as content, placement of the number, login
        // button and privacy text, checkbox images and agreement links; the button width comes
        // from Apps.getPhoneWidth, which relies on Apps having run onCreate.
        themeConfigBuilder = new GenAuthThemeConfig.Builder()
                .setStatusBar(Color.WHITE, true)
                .setAuthContentView(getLayoutInflater().inflate(R.layout.bang_layout, mRelativeLayout, false))
                .setClauseLayoutResID(R.layout.title_layout, "returnId")
                .setNavTextSize(20)
                .setNavTextColor(Color.BLACK)
                .setNavColor(Color.WHITE)
                .setNumberSize(30, true)
                .setNumberColor(0xff333333)
                .setNumberOffsetX(100)
                .setNumFieldOffsetY(250)
                .setLogBtnText("立即绑定")
                .setLogBtnTextColor(Color.WHITE)
                .setLogBtnImgPath("btn_03ac4c_180")
                .setLogBtnText(" ", Color.WHITE, 16, false)
                .setLogBtnOffsetY(300)
                .setLogBtn(Apps.getPhoneWidth(), 45)
                .setLogBtnMargin(30, 30)
                .setCheckTipText("")
                .setGenBackPressedListener(() -> {
                    // The SDK's back-press callback finishes this activity too, so backing out of
                    // the auth page also ends the bind flow.
                    finish();
                    Log.d(TAG, "onBackPressed: 返回键回调");
                })
                .setLogBtnClickListener(new GenLoginClickListener() {
                    @Override
                    public void onLoginClickStart(Context context, JSONObject jsonObj) {
                        log("jsonObj=============>" + jsonObj.toString());
                    }

                    @Override
                    public void onLoginClickComplete(Context context, JSONObject jsonObj) {
                        log("jsonObj---------------->" + jsonObj.toString());
                        //点击立即登录则dissmiss弹窗
                        if (alertDialog != null && alertDialog.isShowing()) {
                            alertDialog.dismiss();
                            alertDialog = null;
                        }
                    }

                }).setGenCheckBoxListener((context, jsonObj) -> Toast.makeText(context, "请先同意服务使用协议和隐私政策", Toast.LENGTH_SHORT).show())
                .setCheckedImgPath("xieyi_yes")
                .setUncheckedImgPath("xieyi_not")
                .setCheckBoxImgPath("xieyi_yes", "xieyi_not", 15, 15)
                .setPrivacyState(false)
                .setPrivacyAlignment("登录即同意$$运营商条款$$服务使用协议和隐私政策", "服务使用协议", "http://app.example/app/document/agree",
                        "隐私政策", "http://app.example/app/document/yinshi", "", "", "", "")
                .setPrivacyText(13, 0xff999999, 0xff03ac4c, false, true)
                .setClauseColor(0xff999999, 0xff03ac4c)
                .setPrivacyMargin(30, 30)
                .setPrivacyOffsetY(360)
                .setCheckBoxLocation(1)
                .setAppLanguageType(0)
                .setWindowBottom(0)
                .setPrivacyBookSymbol(true);
        // Registers a first config so the helper has one from the start; init later edits the same
        // builder and registers a rebuilt config before opening the page.
        mAuthnHelper.setAuthThemeConfig(themeConfigBuilder.build());
    }

    private void getMobile() throws JSONException {
        // Body sent to get_mobile: the token from the loginAuth result under mobile_token, and
        // type 1, e.g. {"mobile_token":"abc","type":1}.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("mobile_token", mobileToken);
        jsonObject.put("type", 1);
        // The msg.what check for 99 below matches the 99 passed here. Only code 200 goes on to
        // binding; any other code or an unreadable reply is shown to the user.
        HttpUtil.getInstance().postJson(Config.Companion.getIP() + "/Account/get_mobile", jsonObject.toString(), 99, "", new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                String o = msg.obj.toString();
                if (msg.what == 99) {
                    try {
                        JSONObject obj = new JSONObject(o);
                        int code = obj.getInt("code");
                        if (code == 200) {
                            // The server's data field is read as a plain string and passed on as
                            // the number to bind.
                            String mobile = obj.optString("data");
                            // A JSONException thrown while BangMobile builds its body lands in the
                            // catch below, so the user sees the failure toast.
                            BangMobile(mobile);
                        } else {
                            showToastShort(obj.optString("msg"));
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
     * Posts the number with the intent's unionid, token and uid to the bind URL; on code 200
     * stores the session the server returns and hands off to MainActivity, otherwise shows the
     * server's msg.
     */
    private void BangMobile(String mobile) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("mobile", mobile);
        jsonObject.put("unionid", unionid);
        jsonObject.put("token", token);
        jsonObject.put("uid", uid);
        jsonObject.put("type", 1);

        HttpUtil.getInstance().postJson(Config.Companion.getBANG_MOBILE_URL(), jsonObject.toString(), 99, "", new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                String o = msg.obj.toString();
                if (msg.what == 99) {
                    try {
                        JSONObject obj = new JSONObject(o);
                        int code = obj.getInt("code");
                        String m = obj.optString("msg");
                        if (code == 200) {
                            showToastShort(m);
                            JSONObject data = obj.optJSONObject("data");
                            // These locals shadow the token and uid fields; the server's values
                            // are only saved, and the fields keep the intent's values.
                            String token = data.optString("token");
                            int uid = data.optInt("uid");
                            int user_type = data.optInt("user_type");
                            // Saved through Share so screens opened later read the newly bound
                            // session: token, the bound number as account, uid and user type.
                            Share.Companion.saveToken(BangMobileActivity.this, token);
                            Share.Companion.saveAccount(BangMobileActivity.this, mobile);
                            Share.Companion.saveUid(BangMobileActivity.this, uid);
                            Share.Companion.saveUserType(BangMobileActivity.this, user_type);
                            // Starts MainActivity, then closes the SDK's auth page and finishes
                            // this activity, removing both screens of the bind flow.
                            onIntent(MainActivity.class);
                            mAuthnHelper.quitAuthActivity();
                            finish();
                        } else {
                            showToastShort(m);
                        }
                    } catch (JSONException e) {
                        // A parse failure here is only logged, with no toast, unlike in getMobile.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void init() {
        // Sets the activity's own layout; the screen the user works with is the SDK's auth page
        // opened from displayLogin below.
        setContentView(R.layout.ui_phone_one);
        mResultDialog = new ResultDialog(this);
        // The request code rC is not read, so results from any of the three SDK calls get the same
        // handling.
        mListener = (rC, jObj) -> {
            try {
                if (jObj != null) {
                    if (isShowResult) {
                        mResultString = jObj.toString();
                        Log.e("tester", "mResultString" + jObj.optString("resultCode"));

                        Log.e(TAG, "jObj==========>$mResultString" + jObj.optString("resultCode"));
                        // The result is turned to a string and parsed again; getInt throws if
                        // resultCode is missing, and the catch at the end only logs it.
                        JSONObject json = new JSONObject(mResultString);
                        int iResultCode = json.getInt("resultCode");
                        // Only this code leads on; e.g. {"resultCode":103000,"token":"abc"} sets
                        // mobileToken to "abc" and starts getMobile, while any other code shows
                        // the tips dialog.
                        if (iResultCode == 103000) {
                            mobileToken = json.getString("token");
                            getMobile();
                        } else {
                            HHLog.e("TAG", "获取本机号码错误：" + iResultCode);
                            // Either button closes the auth page and this activity. Only textChange
                            // also opens CodeBangActivity, passing token, unionid and uid but not
                            // headimgurl or nickname.
                            TipsDialog tipsDialog = new TipsDialog(this, (View v1) -> {
                                if (v1.getId() == R.id.textChange) {
                                    Intent intent = new Intent(this, CodeBangActivity.class);
                                    intent.putExtra("token", token);
                                    intent.putExtra("unionid", unionid);
                                    intent.putExtra("uid", uid);
                                    startActivity(intent);
                                }
                                mAuthnHelper.quitAuthActivity();
                                finish();
                            });
                            tipsDialog.show();
                            tipsDialog.setTips("运营商预取号失败，请更换验证方式");
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        };

        // Edits the builder kept from initSDK and registers a new build, so the config carries the
        // initSDK settings plus this window mode and theme id; it must be registered before
        // displayLogin opens the page.
        themeConfigBuilder.setAuthPageWindowMode(0, 0).setThemeId(-1);
        mAuthnHelper.setAuthThemeConfig(themeConfigBuilder.build());
        displayLogin();

        // Looks the views up in the bang_layout view inflated in initSDK and registered as the
        // page's content view, so these listeners and values act on the SDK auth page, not on
        // ui_phone_one.
        GenAuthThemeConfig authThemeConfig = mAuthnHelper.getAuthThemeConfig();
        ImageView mImgReturn = authThemeConfig.getContentView().findViewById(R.id.img_return);
        // Leaves the bind flow with no account change: closes the auth page and this activity.
        mImgReturn.setOnClickListener(v -> {
            mAuthnHelper.quitAuthActivity();
            finish();
        });

        TextView textOther = authThemeConfig.getContentView().findViewById(R.id.textOther);
        textOther.setOnClickListener(v -> {
            // Unlike the failure dialog, this route also passes headimgurl and nickname.
            Intent intent = new Intent(this, CodeBangActivity.class);
            intent.putExtra("token", token);
            intent.putExtra("unionid", unionid);
            intent.putExtra("headimgurl", headimgurl);
            intent.putExtra("nickname", nickname);
            intent.putExtra("uid", uid);
            startActivity(intent);
            mAuthnHelper.quitAuthActivity();
            finish();
        });

        ImageView mImgLogo = authThemeConfig.getContentView().findViewById(R.id.img_logo);
        ImageUtil.getInstance().loadImage(this, mImgLogo, headimgurl);

        TextView textNickname = authThemeConfig.getContentView().findViewById(R.id.textNickname);
        textNickname.setText(nickname);

    }

    @Override
    public void onClick(View view) {
        // Re-enables result handling in the token listener before passing 8000 to the SDK's
        // setOverTime.
        isShowResult = true;
        mAuthnHelper.setOverTime(8000L);
    }

    private void displayLogin() {
        // Records the start of this attempt in SpUtils: getPrePhoneTimes reset to 0 and phoneTimes
        // set to the current time in milliseconds; onRequestPermissionsResult sets phoneTimes
        // again.
        SpUtils.putLong("getPrePhoneTimes", 0L);
        SpUtils.putLong("phoneTimes", System.currentTimeMillis());
        //检查READ_PHONE_STATE权限，已获取则获取免密手机号，这里可以直接调用；其他错误类型没做处理。
        if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            // The answer comes back through onRequestPermissionsResult under
            // PERMISSIONS_REQUEST_READ_PHONE_STATE_DISPLAY_LOGIN, which then calls loginAuth.
            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, PERMISSIONS_REQUEST_READ_PHONE_STATE_DISPLAY_LOGIN);
        } else {
            mAuthnHelper.loginAuth(Constant.APP_ID, Constant.APP_KEY, mListener, CMCC_SDK_REQUEST_LOGIN_AUTH_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SpUtils.putLong("phoneTimes", System.currentTimeMillis());
        // The SDK call is picked by requestCode only; grantResults is not read, so the call runs
        // whether or not the permission was granted.
        switch (requestCode) {
            case PERMISSIONS_REQUEST_READ_PHONE_STATE_PRE:
                mAuthnHelper.getPhoneInfo(Constant.APP_ID, Constant.APP_KEY, mListener, CMCC_SDK_REQUEST_GET_PHONE_INFO_CODE);
                break;
            case PERMISSIONS_REQUEST_READ_PHONE_STATE_IMPLICIT_LOGIN:
                mAuthnHelper.mobileAuth(Constant.APP_ID, Constant.APP_KEY, mListener, CMCC_SDK_REQUEST_MOBILE_AUTH_CODE);
                break;
            case PERMISSIONS_REQUEST_READ_PHONE_STATE_DISPLAY_LOGIN:
                mAuthnHelper.loginAuth(Constant.APP_ID, Constant.APP_KEY, mListener, CMCC_SDK_REQUEST_LOGIN_AUTH_CODE);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


}
