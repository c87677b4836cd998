// Part of the stand-in server (school server, chat server with MQTT broker, storage, SMS gateway).
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.function.Supplier;
import java.util.regex.Pattern;

import stubserver.Model.Account;

/**
 * SMS codes, the two logins, password reset and token refresh (api_school/login/*,
 * api_school/verification_code/send, api_school/token/refresh).
 */
final class AuthHandlers {

    static final int SMS_LOGIN = 1;
    static final int SMS_PASSWORD = 2;
    static final int SMS_MOBILE = 3;
    static final int SMS_CANCEL = 5;

    private static final Pattern MOBILE = Pattern.compile("1\\d{10}");
    private static final Pattern MD5_HEX = Pattern.compile("[0-9a-fA-F]{32}");

    private final Store store;
    private final Supplier<String> mqttHostPort;

    AuthHandlers(Store store, Supplier<String> mqttHostPort) {
        this.store = store;
        this.mqttHostPort = mqttHostPort;
    }

    void register(Router r) {
        r.post("api_school/verification_code/send", this::sendCode);
        r.post("api_school/login/mobileLogin", this::mobileLogin);
        r.post("api_school/login/accountLogin", this::accountLogin);
        r.post("api_school/login/forget", this::forget);
        r.post("api_school/token/refresh", this::refresh);
    }

    static String checkMobile(String mobile) {
        if (!MOBILE.matcher(mobile).matches()) {
            throw ApiException.bad("手机号格式错误");
        }
        return mobile;
    }

    static String checkPasswordDigest(String password) {
        if (!MD5_HEX.matcher(password).matches()) {
            throw ApiException.bad("密码格式错误");
        }
        return password.toLowerCase();
    }

    /** Uses up the SMS code or answers 400. */
    static void useCode(Store store, String mobile, int type, String code) {
        if (!store.useSmsCode(mobile, type, code)) {
            throw ApiException.bad("验证码错误或已失效");
        }
    }

    private JsonElement sendCode(ApiRequest req) {
        String mobile = checkMobile(req.required("mobile", "请输入手机号"));
        int type = req.intParam("type", 0);
        Account owner = store.accountByMobile(mobile);
        switch (type) {
            case SMS_LOGIN:
            case SMS_PASSWORD:
                if (owner == null) {
                    throw ApiException.bad("该手机号未注册");
                }
                break;
            case SMS_MOBILE: {
                Account me = req.user();
                if (owner != null && owner.userId != me.userId) {
                    throw ApiException.bad("该手机号已被其他账号绑定");
                }
                break;
            }
            case SMS_CANCEL: {
                Account me = req.user();
                if (!mobile.equals(me.mobile)) {
                    throw ApiException.bad("手机号与当前账号不符");
                }
                break;
            }
            default:
                throw ApiException.bad("验证码类型错误");
        }
        store.sendSms(mobile, type);
        return null;
    }

    private JsonElement mobileLogin(ApiRequest req) {
        String mobile = checkMobile(req.required("mobile", "请输入手机号"));
        String code = req.required("code", "请输入验证码");
        Account a = store.accountByMobile(mobile);
        if (a == null) {
            throw ApiException.bad("该手机号未注册");
        }
        useCode(store, mobile, SMS_LOGIN, code);
        return Views.loginInfo(store, a, store.login(a), mqttHostPort.get());
    }

    private JsonElement accountLogin(ApiRequest req) {
        String name = req.required("account", "请输入账号");
        String password = req.required("password", "请输入密码");
        Account a = store.accountByLoginName(name);
        if (a == null || a.passwordMd5 == null || !a.passwordMd5.equalsIgnoreCase(password)) {
            throw ApiException.bad("账号或密码错误");
        }
        return Views.loginInfo(store, a, store.login(a), mqttHostPort.get());
    }

    private JsonElement forget(ApiRequest req) {
        String mobile = checkMobile(req.required("mobile", "请输入手机号"));
        String code = req.required("code", "请输入验证码");
        String password = checkPasswordDigest(req.required("password", "请输入新密码"));
        Account a = store.accountByMobile(mobile);
        if (a == null) {
            throw ApiException.bad("该手机号未注册");
        }
        useCode(store, mobile, SMS_PASSWORD, code);
        a.passwordMd5 = password;
        return null;
    }

    /** RefreshModel: a new access token, refresh token and MQTT token. */
    private JsonElement refresh(ApiRequest req) {
        String refreshToken = req.required("refresh_token", "refresh_token 不能为空");
        Store.Login login = store.refresh(refreshToken);
        JsonObject o = new JsonObject();
        o.addProperty("access_token", login.accessToken);
        o.addProperty("refresh_token", login.refreshToken);
        o.addProperty("mqtt_token", login.mqttToken);
        return o;
    }
}
