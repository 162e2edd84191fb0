/*
 * Wraps the WeChat Open SDK for two jobs: OAuth login and sending share messages to a chat or to
 * Moments. Login runs as a chain of OkGo callbacks: authorizeByWechat asks the WeChat app for a
 * code, checkAccessToken turns that code into a token through getTokenFromCode, and getUserInfo
 * fetches and stores the profile, each step starting the next only on success. Every login outcome
 * reaches callers as WECHAT_CHECK_SUCCESS or WECHAT_CHECK_FAILURE through the shared static
 * observable, so observers should be added before starting. Sharing picks a path by share type,
 * gets a thumbnail from the network, a held bitmap or a bundled logo, and hands a built request to
 * the static api.
 */
package com.valtavia.wxl.chargingpro.utils.wxhelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.BitmapCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.valtavia.wxl.chargingpro.Apps;
import com.valtavia.wxl.chargingpro.R;
import com.valtavia.wxl.chargingpro.utils.wxhelper.model.WXAccessTokenInfo;
import com.valtavia.wxl.chargingpro.utils.wxhelper.model.WXUserInfo;
import com.valtavia.wxl.chargingpro.utils.wxhelper.observable.WechatObservable;
import com.valtavia.wxl.chargingpro.utils.wxhelper.observable.WechatObserver;
import com.valtavia.wxl.chargingpro.utils.wxhelper.share.ShareParams;
import com.valtavia.wxl.chargingpro.utils.wxhelper.utils.ImageUtil;
import com.valtavia.wxl.chargingpro.utils.wxhelper.utils.JsonFactory;
import com.valtavia.wxl.chargingpro.utils.wxhelper.utils.SucceedAndFailedHandler;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.wt.weiutils.HHLog;
import com.wt.weiutils.JsonFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信登录及微信分享
 */
public class WechatHelper {
    /**
     * Base address for every token and profile request; the JVM system property chargingpro.wechat
     * replaces the default host, and the four endpoint fields below are built from it when the
     * single instance is created.
     */
    private final String WECHAT = System.getProperty("chargingpro.wechat", "https://api.weixin.qq.com");
    private final String GET_REQUEST_ACCESS_TOKEN_URL = WECHAT + "/sns/oauth2/access_token";
    private final String GET_EXPIRE_TOKEN_URL = WECHAT + "/sns/auth";
    private final String GET_USER_INFO_URL = WECHAT + "/sns/userinfo";
    private final String GET_REFRESH_TOKEN_URL = WECHAT + "/sns/oauth2/refresh_token";
    private static final String TAG = "WechatManager";
    /**
     * Static and assigned in the constructor; all login results and sendUserConfirmMessage go out
     * through it, so every registered observer hears the final state of each login attempt.
     */
    private static WechatObservable mWechatObservable;
    /**
     * State codes pushed to observers: 166 once the user profile has been fetched and stored, 167
     * for any failed step in the login chain or when the WeChat app is not installed.
     */
    public static final int WECHAT_CHECK_SUCCESS = 166;
    public static final int WECHAT_CHECK_FAILURE = 167;

    private static WechatHelper instance = null;
    /**
     * Shared SDK handle, created once in the constructor and used for every sendReq in this class;
     * getApi exposes it to other code.
     */
    private static IWXAPI api;

    /**
     * Last listener passed to shareWechat or shareMiniProgram, kept so getSucceedAndFailedHandler
     * can return it after the share request has left this class.
     */
    private SucceedAndFailedHandler mWXHandler = null;

    /**
     * Creates the SDK handle against the application context and registers the app id before any
     * request can be sent, so the api and observable exist only once getInstance has run.
     */
    private WechatHelper() {
        api = WXAPIFactory.createWXAPI(Apps.getApps(), "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
        // 收到微信的刷新广播时再注册一次
        Apps.getApps().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                api.registerApp("YOUR_WECHAT_APP_ID");
            }
        }, new IntentFilter(ConstantsAPI.ACTION_REFRESH_WXAPP));
        mWechatObservable = new WechatObservable();
    }

    public void addWechatObserver(WechatObserver observer) {
        mWechatObservable.addObserver(observer);
    }

    public void removeWechatObserver(WechatObserver observer) {
        mWechatObservable.deleteObserver(observer);
    }

    public void removeAllWechatObserver() {
        mWechatObservable.deleteObservers();
    }

    /**
     * Lets other code push any state code to the same observers that receive login results.
     */
    public void sendUserConfirmMessage(int message) {
        mWechatObservable.sendStateChange(message);
    }

    /**
     * Lazy singleton with double-checked locking: the outer check skips the lock after the first
     * call, and the inner check stops two threads that both saw null from building two instances
     * and registering the receiver twice.
     */
    public static WechatHelper getInstance() {
        if (instance == null) {
            synchronized (WechatHelper.class) {
                if (instance == null) {
                    instance = new WechatHelper();
                }
            }
        }
        return instance;
    }


    public IWXAPI getApi() {
        return api;
    }

    /**
     * 微信授权登录
     */
    public void authorizeByWechat() {
        Log.i(TAG, "authorizeByWechat: ");
        // Fails fast when the WeChat app is not installed; observers then get 167 and no request
        // is sent.
        if (!isAvailable()) {
            mWechatObservable.sendStateChange(WECHAT_CHECK_FAILURE);
            return;
        }
        final SendAuth.Req req = new SendAuth.Req();
        // snsapi_userinfo asks for consent to read the profile, which getUserInfo needs later; the
        // state string is returned by WeChat along with the code.
        req.scope = "snsapi_userinfo";
        req.state = "app_wechat";
        api.sendReq(req);
    }

    /**
     * 检查ACCESS_TOKEN 是否过期
     */
    public void checkAccessToken(String code) {
        String accessToken = "";
        String openId = "";
        if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(openId)) {
            getTokenFromCode(code);
        } else {
            isExpireAccessToken(accessToken, openId);
        }
    }

    /**
     * 检查accesstoken 是否过期
     */
    private void isExpireAccessToken(String accessToken, String openId) {
        Log.i(TAG, "isExpireAccessToken: ");
        // Both values are parameters of the check; with either one empty nothing can be validated,
        // so the chain ends with 167 without a request.
        if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(openId)) {
            mWechatObservable.sendStateChange(WECHAT_CHECK_FAILURE);
            return;
        }
        HttpParams httpParams = new HttpParams();
        httpParams.put("access_token", accessToken);
        httpParams.put("openid", openId);
        // Tagging with this helper lets OkGo cancel all of its pending requests together by that
        // tag.
        OkGo.<String>post(GET_EXPIRE_TOKEN_URL).tag(this).params(httpParams).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // Formats and logs the raw body on a separate thread so pretty-printing does not
                // hold up the callback that continues the chain.
                new Thread(() -> {
                    HHLog.e("TAG", GET_EXPIRE_TOKEN_URL + ">>>result：" + JsonFormat.format(response.body()));
                }).start();
                // A body with errcode 0 means the token is still accepted, so the profile is
                // fetched directly; any other body, including one that fails to parse, leads to a
                // refresh instead.
                if (validateSuccess(response.body())) {
                    //没过期，仍有效
                    getUserInfo(accessToken, openId);
                } else {
                    refreshAccessToken();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // Network or HTTP errors end the chain here with 167; no refresh is attempted.
                mWechatObservable.sendStateChange(WECHAT_CHECK_FAILURE);
            }
        });
    }

    /**
     * 刷新access—token
     */
    private void refreshAccessToken() {
        Log.i(TAG, "refreshAccessToken: ");
        // The refresh token comes from what getTokenFromCode or an earlier refresh saved to
        // preferences; null means nothing has been stored yet.
        String refreshToken = WechatInfoSPHelper.getWechatRefreshToken();
        if (refreshToken == null) {
            mWechatObservable.sendStateChange(WECHAT_CHECK_FAILURE);
            return;
        }
        HttpParams httpParams = new HttpParams();
        httpParams.put("appid", "YOUR_WECHAT_APP_ID");
        httpParams.put("grant_type", "refresh_token");
        httpParams.put("refresh_token", refreshToken);
        OkGo.<String>post(GET_REFRESH_TOKEN_URL).tag(this).params(httpParams).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // A body that cannot be mapped to WXAccessTokenInfo gives null and ends the chain
                // with 167; otherwise the new tokens replace the stored ones before the profile
                // request uses them.
                WXAccessTokenInfo accessToken = JsonFactory.fromJson(response.body(), WXAccessTokenInfo.class);
                if (accessToken == null) {
                    mWechatObservable.sendStateChange(WECHAT_CHECK_FAILURE);
                } else {
                    WechatInfoSPHelper.saveWechatAccessInfoToSP(accessToken);
                    getUserInfo(accessToken.access_token, accessToken.openid);
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                mWechatObservable.sendStateChange(WECHAT_CHECK_FAILURE);
            }
        });
    }

    /**
     * 获取access_token
     */
    private void getTokenFromCode(String code) {
        Log.i(TAG, "getTokenFromCode: ");
        // An empty code cannot be exchanged for a token, so observers get 167 without a request.
        if (TextUtils.isEmpty(code)) {
            mWechatObservable.sendStateChange(WECHAT_CHECK_FAILURE);
            return;
        }
        HttpParams httpParams = new HttpParams();
        httpParams.put("appid", "YOUR_WECHAT_APP_ID");
        httpParams.put("secret", "YOUR_WECHAT_APP_SECRET");
        httpParams.put("code", code);
        // authorization_code grant: the one-time code from authorizeByWechat is traded, together
        // with app id and secret, for an access token, refresh token and open id.
        httpParams.put("grant_type", "authorization_code");
        OkGo.<String>post(GET_REQUEST_ACCESS_TOKEN_URL).tag(this).params(httpParams).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // Saving before getUserInfo keeps the refresh token available to
                // refreshAccessToken later, even if the profile request then fails.
                WXAccessTokenInfo accessToken = JsonFactory.fromJson(response.body(), WXAccessTokenInfo.class);
                if (accessToken == null) {
                    mWechatObservable.sendStateChange(WECHAT_CHECK_FAILURE);
                } else {
                    WechatInfoSPHelper.saveWechatAccessInfoToSP(accessToken);
                    getUserInfo(accessToken.access_token, accessToken.openid);
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                mWechatObservable.sendStateChange(WECHAT_CHECK_FAILURE);
            }
        });
    }

    /**
     * 获取用户信息
     */
    private void getUserInfo(String accessToken, String openId) {
        Log.i(TAG, "getUserInfo: ");
        if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(openId)) {
            mWechatObservable.sendStateChange(WECHAT_CHECK_FAILURE);
            return;
        }
        HttpParams httpParams = new HttpParams();
        httpParams.put("access_token", accessToken);
        // lang selects the language WeChat uses for the text fields of the returned profile.
        httpParams.put("lang", "zh_CN");
        httpParams.put("openid", openId);
        OkGo.<String>post(GET_USER_INFO_URL).tag(this).params(httpParams).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                new Thread(() -> {
                    HHLog.e("TAG", GET_USER_INFO_URL + ">>>result：" + JsonFormat.format(response.body()));
                }).start();
                // Only this step sends 166, and the profile is stored first, so observers reacting
                // to success can read it through WechatInfoSPHelper.
                WXUserInfo wxUserInfo = JsonFactory.fromJson(response.body(), WXUserInfo.class);
                if (wxUserInfo == null) {
                    mWechatObservable.sendStateChange(WECHAT_CHECK_FAILURE);
                } else {
                    WechatInfoSPHelper.saveWechatUserInfoToSP(wxUserInfo);
                    mWechatObservable.sendStateChange(WECHAT_CHECK_SUCCESS);
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                mWechatObservable.sendStateChange(WECHAT_CHECK_FAILURE);
            }
        });

    }

    /**
     * 判断是否成功
     */
    private boolean validateSuccess(String result) {
        Log.i(TAG, "validateSuccess: " + result);
        // Only bodies carrying both errcode and errmsg are parsed: {"errcode":0,"errmsg":"ok"}
        // returns true, a nonzero errcode returns false, and a body without these keys or with
        // invalid JSON also returns false.
        if (result.contains("errcode") && result.contains("errmsg")) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                int errCode = jsonObject.getInt("errcode");
                if (errCode == 0) {
                    return true;
                } else {
                    return false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }


    public SucceedAndFailedHandler getSucceedAndFailedHandler() {
        return mWXHandler;
    }

    /**
     * 图文分享到微信
     */
    public void shareWechat(ShareParams params, SucceedAndFailedHandler listener) {
        // Kept so getSucceedAndFailedHandler returns this listener later.
        mWXHandler = listener;
        // Share types: 0 sends a web link with a thumbnail, 1 downloads an image by URL, 2 uses a
        // bitmap already held in ShareParams; any other value reports -1 to the listener at once.
        switch (params.getShareType()) {
            case 0://分享链接
                shareLink(params, listener);
                break;
            case 1://分享网络图片
                shareNetworkImage(params, listener);
                break;
            case 2://分享本地图片
                shareLocalImage(params, listener);
                break;
            default:
                listener.onFailure(-1);
                break;
        }
    }

    /**
     * 图文分享到微信朋友圈
     */
    public void shareWechatMoments(ShareParams params, SucceedAndFailedHandler listener) {
        // Same three share types as shareWechat, but each path ends in a request for the Moments
        // timeline scene instead of a chat.
        switch (params.getShareType()) {
            case 0://分享链接
                shareMomentsLink(params, listener);
                break;
            case 1://分享网络图片
                shareMomentsNetworkImage(params, listener);
                break;
            case 2://分享本地图片
                shareMomentsLocalImage(params, listener);
                break;
            default:
                listener.onFailure(-1);
                break;
        }
    }

    /**
     * 分享本地图片到微信
     */
    private void shareLocalImage(ShareParams params, SucceedAndFailedHandler listener) {
        Bitmap localBitmap = params.getLocalBitmap();
        // Without a bitmap no request is built; the listener, if any, gets -1.
        if (localBitmap == null) {
            if (listener != null) {
                listener.onFailure(-1);
            }
            return;
        }
        wechatShareImage(listener, localBitmap);
    }

    /**
     * 分享网络图片到微信
     */
    private void shareNetworkImage(ShareParams params, SucceedAndFailedHandler listener) {
        String networkImageUrl = params.getNetworkImageUrl();
        if (TextUtils.isEmpty(networkImageUrl)) {
            if (listener != null) {
                listener.onFailure(-1);
            }
            return;
        }
        // The bitmap arrives in an OkGo callback, so the share request is sent asynchronously; a
        // failed download reports -1 and sends nothing.
        OkGo.<Bitmap>get(networkImageUrl).tag(this).execute(new BitmapCallback() {
            @Override
            public void onSuccess(Response<Bitmap> response) {
                wechatShareImage(listener, response.body());
            }

            @Override
            public void onError(Response<Bitmap> response) {
                super.onError(response);
                if (listener != null) {
                    listener.onFailure(-1);
                }
            }
        });
    }

    /**
     * 分享链接到微信
     */
    private void shareLink(ShareParams params, SucceedAndFailedHandler listener) {
        if (TextUtils.isEmpty(params.getLinkUrl())) {
            if (listener != null) {
                listener.onFailure(-1);
            }
            return;
        }
        // The thumbnail is optional for a link: with no image URL, or when the download fails, the
        // bundled logo from getDefaultBitmap is used so the link is still shared.
        String imageUrl = params.getNetworkImageUrl();
        if (TextUtils.isEmpty(imageUrl)) {
            wechatShareLink(getDefaultBitmap(), params, listener);
            return;
        }
        OkGo.<Bitmap>get(imageUrl).tag(this).execute(new BitmapCallback() {
            @Override
            public void onSuccess(Response<Bitmap> response) {
                wechatShareLink(response.body(), params, listener);
            }

            @Override
            public void onError(Response<Bitmap> response) {
                super.onError(response);
                wechatShareLink(getDefaultBitmap(), params, listener);
            }
        });
    }

    /**
     * 分享微信小程序
     */
    public void shareMiniProgram(JSONObject params, SucceedAndFailedHandler listener) {
        mWXHandler = listener;
        // thumbUrl, miniLink and title are read with optString, so a missing key gives an empty
        // string; an empty thumbUrl falls back to the bundled logo, as does a failed download.
        String imageUrl = params.optString("thumbUrl");
        if (TextUtils.isEmpty(imageUrl)) {
            wechatShareMiniProgram(getDefaultBitmap(), params, listener);
        } else {
            OkGo.<Bitmap>get(imageUrl).tag(this).execute(new BitmapCallback() {
                @Override
                public void onSuccess(Response<Bitmap> response) {
                    wechatShareMiniProgram(response.body(), params, listener);
                }

                @Override
                public void onError(Response<Bitmap> response) {
                    super.onError(response);
                    wechatShareMiniProgram(getDefaultBitmap(), params, listener);
                }
            });
        }
    }


    /**
     * 分享本地图片到微信朋友圈
     */
    private void shareMomentsLocalImage(ShareParams params, SucceedAndFailedHandler listener) {
        Bitmap localBitmap = params.getLocalBitmap();
        if (localBitmap == null) {
            if (listener != null) {
                listener.onFailure(-1);
            }
            return;
        }
        wechatMomentsShareImage(localBitmap, listener);
    }

    /**
     * 分享网络图片到微信朋友圈
     */
    private void shareMomentsNetworkImage(ShareParams params, SucceedAndFailedHandler listener) {
        String networkImageUrl = params.getNetworkImageUrl();
        if (TextUtils.isEmpty(networkImageUrl)) {
            if (listener != null) {
                listener.onFailure(-1);
            }
            return;
        }
        // Like shareNetworkImage, but the downloaded bitmap goes to the timeline scene; a failed
        // download reports -1.
        OkGo.<Bitmap>get(networkImageUrl).tag(this).execute(new BitmapCallback() {
            @Override
            public void onSuccess(Response<Bitmap> response) {
                wechatMomentsShareImage(response.body(), listener);
            }

            @Override
            public void onError(Response<Bitmap> response) {
                super.onError(response);
                if (listener != null) {
                    listener.onFailure(-1);
                }
            }
        });
    }

    /**
     * 分享链接到微信朋友圈
     */
    private void shareMomentsLink(ShareParams params, SucceedAndFailedHandler listener) {
        if (TextUtils.isEmpty(params.getLinkUrl())) {
            if (listener != null) {
                listener.onFailure(-1);
            }
            return;
        }
        // As in shareLink, a missing or undownloadable thumbnail is replaced by the bundled logo.
        String imageUrl = params.getNetworkImageUrl();
        if (TextUtils.isEmpty(imageUrl)) {
            wechatMomentsShareLink(getDefaultBitmap(), params, listener);
            return;
        }
        OkGo.<Bitmap>get(imageUrl).tag(this).execute(new BitmapCallback() {
            @Override
            public void onSuccess(Response<Bitmap> response) {
                wechatMomentsShareLink(response.body(), params, listener);
            }

            @Override
            public void onError(Response<Bitmap> response) {
                super.onError(response);
                wechatMomentsShareLink(getDefaultBitmap(), params, listener);
            }
        });
    }


    /**
     * 微信分享非图片
     */
    private void wechatShareLink(Bitmap bitmap, ShareParams params, SucceedAndFailedHandler listener) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        WXWebpageObject webPage = new WXWebpageObject();
        // The thumbnail is shrunk to 100 by 100 pixels before being turned into bytes, while the
        // page itself travels only as its URL.
        Bitmap localBitmap = Bitmap.createScaledBitmap(bitmap, 100, 100, true);
        webPage.webpageUrl = params.getLinkUrl();
        WXMediaMessage msg = new WXMediaMessage(webPage);
        req.transaction = buildTransaction("webpage");
        msg.title = params.getTitle();
        msg.description = params.getText();
        msg.thumbData = ImageUtil.parseBitmapToBytes(localBitmap);
        req.message = msg;
        // WXSceneSession sends the message to a chat the user picks inside WeChat.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    /**
     * 微信分享图片
     */
    private void wechatShareImage(SucceedAndFailedHandler listener, Bitmap localBitmap) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The full bitmap goes into the image object and a separate 100 by 100 copy becomes the
        // thumbnail, so the shared image keeps its original size.
        WXImageObject imgObj = new WXImageObject(localBitmap);
        WXMediaMessage msg = new WXMediaMessage(imgObj);
        msg.mediaObject = imgObj;
        msg.thumbData = ImageUtil.parseBitmapToBytes(Bitmap.createScaledBitmap(localBitmap, 100, 100, true));
        req.transaction = buildTransaction("img");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    /**
     * 微信朋友圈分享非图片
     */
    private void wechatMomentsShareLink(Bitmap bitmap, ShareParams params, SucceedAndFailedHandler listener) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        WXWebpageObject webPage = new WXWebpageObject();
        webPage.webpageUrl = params.getLinkUrl();
        WXMediaMessage msg = new WXMediaMessage(webPage);
        Bitmap localBitmap = Bitmap.createScaledBitmap(bitmap, 100, 100, true);
        req.transaction = buildTransaction("webpage");
        msg.title = params.getTitle();
        msg.description = params.getText();
        msg.thumbData = ImageUtil.parseBitmapToBytes(localBitmap);
        req.message = msg;
        // WXSceneTimeline posts to Moments; everything else matches wechatShareLink.
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        api.sendReq(req);
    }


    /**
     * 微信朋友圈分享图片
     */
    private void wechatMomentsShareImage(Bitmap bitmap, SucceedAndFailedHandler listener) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        WXImageObject imgObj = new WXImageObject(bitmap);
        WXMediaMessage msg = new WXMediaMessage(imgObj);
        msg.mediaObject = imgObj;
        // Same as wechatShareImage except that the request targets the timeline scene.
        msg.thumbData = ImageUtil.parseBitmapToBytes(Bitmap.createScaledBitmap(bitmap, 100, 100, true));
        req.transaction = buildTransaction("img");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        api.sendReq(req);
    }

    /**
     * 微信分享小程序卡片
     */
    private void wechatShareMiniProgram(Bitmap bitmap, JSONObject params, SucceedAndFailedHandler listener) {
        // Mini program cards use a larger 500 by 400 cover, encoded with the dedicated ImageUtil
        // method rather than the one used for 100 by 100 link and image thumbnails.
        Bitmap localBitmap = Bitmap.createScaledBitmap(bitmap, 500, 400, true);
        WXMiniProgramObject jsObj = new WXMiniProgramObject();
        jsObj.webpageUrl = "";
        // The release type opens the published build of the mini program; userName names which
        // mini program, and path is the page inside it taken from miniLink.
        jsObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;
        jsObj.userName = "YOUR_MINI_PROGRAM_ORIGIN_ID";
        jsObj.path = params.optString("miniLink");
        WXMediaMessage msg = new WXMediaMessage(jsObj);
        msg.title = params.optString("title");
        msg.description = "";
        msg.thumbData = ImageUtil.parseMiniProgramBitmapToBytes(localBitmap);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("miniProgram");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }


    private Bitmap getDefaultBitmap() {
        // Decodes the bundled logo on every call; it is the fallback thumbnail for link shares and
        // mini program cards.
        return BitmapFactory.decodeResource(Apps.getApps().getResources(), R.drawable.mobile_logo);
    }

    /**
     * Reports whether the WeChat app is installed; authorizeByWechat checks it before sending a
     * login request.
     */
    public boolean isAvailable() {
        return api.isWXAppInstalled();
    }

    private String buildTransaction(final String type) {
        // Appends the current time in milliseconds to the type so each request gets a distinct
        // transaction id; for example type img at 12345 ms gives img12345, and a null type gives
        // just 12345.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

}
