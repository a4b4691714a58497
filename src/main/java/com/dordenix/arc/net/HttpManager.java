/*
 * Builds Volley requests for the SDK's server endpoints and parses their JSON replies. Each
 * request method resolves its URL through ArcSDK.formatCommonUrl, adds the session Cookie from
 * RuntimeData's UserInfo where it uses one, and adds the request to the single queue made in the
 * constructor. Results reach the caller's listeners as raw strings. The two POST calls also send
 * game_id, a seconds timestamp t and an MD5 sign over those fields plus the package name.
 * getMessageContent, getBaseResult and getGuestLoginResult(String) turn a reply string into
 * values.
 */
package com.dordenix.arc.net;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.dordenix.arc.bean.BaseResult;
import com.dordenix.arc.bean.GuestLoginResult;
import com.dordenix.arc.sdk.ArcSDK;
import com.dordenix.arc.sdk.Constants;
import com.dordenix.arc.sdk.RuntimeData;
import com.dordenix.arc.sdk.UserInfo;
import com.dordenix.arc.utils.DeviceUtil;
import com.dordenix.arc.utils.Md5Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpManager {

    private RequestQueue mRequestQueue;

    public HttpManager(Context context) {
        // Volley.newRequestQueue creates and starts a queue with its own cache and dispatcher
        // threads, so each HttpManager instance has a separate queue.
        mRequestQueue = Volley.newRequestQueue(context);
    }


    public void getSupportEmailAddress(
            Context context,
            Response.Listener successListener,
            Response.ErrorListener errorListener
    ) {
        String url = ArcSDK.getInstance().formatCommonUrl(Constants.PW_URL_SUPPORT_EMAIL, context);

        // Sent without a Cookie header, unlike the calls routed through getContentWithCookie.
        VolleyRequest request = new VolleyRequest.Builder()
                .setUrl(url)
                .setSuccessListener(successListener)
                .setMethod(Request.Method.GET)
                .setErrorListener(errorListener)
                .create();
        mRequestQueue.add(request);
        // Volley's start() first stops any running dispatchers and then starts new ones, so each
        // call restarts the dispatchers.
        mRequestQueue.start();
    }

    public void getUnReadMsgNum(
            Context context,
            Response.Listener successListener,
            Response.ErrorListener errorListener
    ) {

        String url = ArcSDK.getInstance().formatCommonUrl(Constants.PW_URL_TOTAL_MESSAGE_NUM, context);
        getContentWithCookie(successListener, errorListener, url);
    }

    /**
     * Shared GET path. The Cookie is read from RuntimeData at call time, so a changed cookie
     * affects only later calls. With no user or an empty cookie, the request goes out with an
     * empty header map.
     */
    private void getContentWithCookie(Response.Listener successListener, Response.ErrorListener errorListener, String url) {

        HashMap<String, String> headerMap = new HashMap<String, String>();

        UserInfo userInfo = RuntimeData.getInstance().getUserInfo();

        if (userInfo != null && !TextUtils.isEmpty(userInfo.getCookie())) {
            headerMap.put("Cookie", userInfo.getCookie());
        }


        VolleyRequest request = new VolleyRequest.Builder()
                .setUrl(url)
                .setSuccessListener(successListener)
                .setMethod(Request.Method.GET)
                .setErrorListener(errorListener)
                .setHeaders(headerMap)

                .create();
        mRequestQueue.add(request);
        mRequestQueue.start();
    }

    /**
     * Unlike the other request methods, the URL is used exactly as given and no Cookie header is
     * attached.
     */
    public void logInAsGuest(String url, Response.Listener successListener,
                             Response.ErrorListener errorListener) {

        VolleyRequest request = new VolleyRequest.Builder()
                .setUrl(url)
                .setSuccessListener(successListener)
                .setMethod(Request.Method.GET)
                .setErrorListener(errorListener)
                .create();
        mRequestQueue.add(request);
        mRequestQueue.start();
    }

    public void getInviteSMSContent(
            Context context,
            Response.Listener successListener,
            Response.ErrorListener errorListener
    ) {
        String url = ArcSDK.getInstance().formatCommonUrl(Constants.PW_URL_INVITE_SMS, context);
        getContentWithCookie(successListener, errorListener, url);
    }

    public void getInviteEmailContent(
            Context context,
            Response.Listener successListener,
            Response.ErrorListener errorListener
    ) {

        String url = ArcSDK.getInstance().formatCommonUrl(Constants.PW_URL_INVITE_EMAIL, context);
        getContentWithCookie(successListener, errorListener, url);
    }

    public void checkLoginStatus(
            Context context,
            Response.Listener successListener,
            Response.ErrorListener errorListener
    ) {
        String url = ArcSDK.getInstance().formatCommonUrl(Constants.PW_URL_CHECK_LOGIN_STATUS, context);

        getContentWithCookie(successListener, errorListener, url);
    }

    /**
     * parse the "message" field of the response, or "" on failure
     */
    public String getMessageContent(String jsonStr) {

        // Returns "" both when jsonStr is not valid JSON and when the "message" key is absent,
        // because getString throws JSONException for a missing key.
        String content = "";

        try {
            JSONObject json = new JSONObject(jsonStr);
            content = json.getString("message");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return content;
    }

    /**
     * post the Facebook access token to the FB connect endpoint
     */
    public void getFBConnectResult(
            Context context,
            Response.Listener successListener,
            Response.ErrorListener errorListener
    ) {

        String url = ArcSDK.getInstance().formatCommonUrl(Constants.PW_URL_FB_CONNECT, context);

        HashMap<String, String> headerParams = new HashMap<String, String>();
        HashMap<String, String> params = new HashMap<String, String>();

        UserInfo userInfo = RuntimeData.getInstance().getUserInfo();

        if (userInfo != null && !TextUtils.isEmpty(userInfo.getCookie())) {
            headerParams.put("Cookie", userInfo.getCookie());
        }

        // game_id is turned into text by concatenating it with an empty string. All three values
        // put here are read back by getFBConnectSign.
        params.put("game_id", "" + ArcSDK.getInstance().getGameId());
        // With no user info, the token is sent as an empty string and enters the sign the same
        // way.
        params.put("access_token", userInfo != null ? userInfo.getFbToken() : "");
        // Unix time in whole seconds, e.g. 1234567890123 ms / 1000 = 1234567890. It is part of the
        // signed string.
        params.put("t", Long.toString(System.currentTimeMillis() / 1000));
        // Must run after the three puts above, since getFBConnectSign reads them back from this
        // map. "sign" itself is not part of the hashed text.
        params.put("sign", getFBConnectSign(context, params));

        VolleyRequest request = new VolleyRequest.Builder()
                .setUrl(url)
                .setSuccessListener(successListener)
                .setMethod(Request.Method.POST)
                .setErrorListener(errorListener)
                .setHeaders(headerParams)
                .setParams(params)
                .create();
        mRequestQueue.add(request);
        mRequestQueue.start();
    }

    /**
     * Joins game_id, access_token, t and the app's package name with no separator and returns
     * Md5Util.md5 of the result. For example, game_id "12", token "abc", t "1234567890" and
     * package "com.example.game" give md5("12abc1234567890com.example.game"). A key absent from
     * params is formatted as the text null.
     */
    protected String getFBConnectSign(Context context, Map<String, String> params) {

        String str = String.format("%s%s%s%s", params.get("game_id"), params.get("access_token"), params.get("t"), context.getPackageName());
        return Md5Util.md5(str);
    }

    /**
     * post a guest login request for this device
     */
    public void getGuestLoginResult(
            Context context,
            Response.Listener successListener,
            Response.ErrorListener errorListener
    ) {

        String url = ArcSDK.getInstance().formatCommonUrl(Constants.PW_URL_GUEST_LOGIN, context);
        HashMap<String, String> headerMap = new HashMap<String, String>();
        HashMap<String, String> params = new HashMap<String, String>();

        UserInfo userInfo = RuntimeData.getInstance().getUserInfo();

        if (userInfo != null && !TextUtils.isEmpty(userInfo.getCookie())) {
            headerMap.put("Cookie", userInfo.getCookie());
        }

        params.put("game_id",ArcSDK.getInstance().getGameId()+"");
        // Computed with the same DeviceUtil.getUniqueId call that DeviceInfo uses for DEVICEID,
        // here from the passed context.
        params.put("device_id", DeviceUtil.getUniqueId(context));
        params.put("t", Long.toString(System.currentTimeMillis() / 1000));
        // As in getFBConnectResult, the sign must be computed after game_id, device_id and t are
        // in the map.
        params.put("sign", getGuestLoginSign(context, params));

        VolleyRequest request = new VolleyRequest.Builder()
                .setUrl(url)
                .setSuccessListener(successListener)
                .setMethod(Request.Method.POST)
                .setErrorListener(errorListener)
                .setHeaders(headerMap)
                .setParams(params)
                .create();
        mRequestQueue.add(request);
        mRequestQueue.start();
    }

    /**
     * Same layout as getFBConnectSign, with device_id in place of access_token. For example, "12"
     * + "dev1" + "1234567890" + "com.example.game" is hashed as one string.
     */
    private String getGuestLoginSign(Context context, HashMap<String, String> params) {

        // md5(gameid+deviceid+t+packagename)
        String str = String.format("%s%s%s%s", params.get("game_id"), params.get("device_id"), params.get("t"), context.getPackageName());

        return Md5Util.md5(str);
    }


    // wrap the common result
    public BaseResult getBaseResult(String jsonStr) {

        // Fields absent from the JSON stay unset, and on invalid JSON the empty BaseResult is
        // returned instead of an exception. "message" is checked after "msg", so when a reply has
        // both, the "message" value is kept.
        BaseResult baseResult = new BaseResult();

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);

            if (jsonObject.has("result")) {
                baseResult.setResult(jsonObject.optString("result"));
            }

            if (jsonObject.has("msg")) {
                baseResult.setMsg(jsonObject.optString("msg"));
            }

            if (jsonObject.has("message")) {
                baseResult.setMsg(jsonObject.optString("message"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return baseResult;
    }

    // wrap the common result
    public GuestLoginResult getGuestLoginResult(String jsonStr) {

        // Same parsing as getBaseResult, including "message" overriding "msg", with "loginstatus"
        // added. This overload only parses a string and sends nothing.
        GuestLoginResult baseResult = new GuestLoginResult();

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);

            if (jsonObject.has("result")) {
                baseResult.setResult(jsonObject.optString("result"));
            }

            if (jsonObject.has("msg")) {
                baseResult.setMsg(jsonObject.optString("msg"));
            }

            if (jsonObject.has("message")) {
                baseResult.setMsg(jsonObject.optString("message"));
            }

            if (jsonObject.has("loginstatus")) {
                baseResult.setLoginStatus(jsonObject.optString("loginstatus"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return baseResult;
    }
}
