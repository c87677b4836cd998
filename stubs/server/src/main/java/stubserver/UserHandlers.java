// Part of the stand-in server (school server, chat server with MQTT broker, storage, SMS gateway).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashSet;
import java.util.Set;

import stubserver.Model.Account;
import stubserver.Model.School;
import stubserver.Model.Teacher;

/**
 * The signed-in user's profile, school binding, mobile, password and account
 * (api_school/user/*, api_school/app/getShareLink).
 */
final class UserHandlers {

    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CHECK = "10X98765432";

    private final Store store;

    UserHandlers(Store store) {
        this.store = store;
    }

    void register(Router r) {
        r.post("api_school/user/info", req -> Views.userInfo(store, req.user()));
        r.post("api_school/user/setAvatar", this::setAvatar);
        r.post("api_school/user/setNickname", this::setNickname);
        r.post("api_school/user/identity", this::identity);
        r.post("api_school/user/editPassword", this::editPassword);
        r.post("api_school/user/getSchoolList", this::getSchoolList);
        r.post("api_school/user/bindSchool", this::bindSchool);
        r.post("api_school/app/getShareLink", this::shareLink);
        r.post("api_school/user/cancelAccount", this::cancelAccount);
        r.post("api_school/user/unbind", this::unbind);
        r.post("api_school/user/bind", this::bindMobile);
        r.post("api_school/user/authCode", this::checkOldMobile);
    }

    /** AvatarModel. The avatar is a key the storage holds (type 1) or a full URL. */
    private JsonElement setAvatar(ApiRequest req) {
        Account a = req.user();
        String avatar = req.required("avatar", "请选择头像");
        boolean url = avatar.startsWith("http://") || avatar.startsWith("https://");
        if (!url && store.file(avatar) == null) {
            throw ApiException.bad("头像文件不存在");
        }
        a.avatar = avatar;
        JsonObject o = new JsonObject();
        o.addProperty("avatar", store.fileUrl(avatar));
        return o;
    }

    private JsonElement setNickname(ApiRequest req) {
        Account a = req.user();
        String nickname = req.required("nickname", "请输入昵称");
        if (nickname.codePointCount(0, nickname.length()) > 16) {
            throw ApiException.bad("昵称不能超过16个字");
        }
        a.nickname = nickname;
        return null;
    }

    /** Records the real name and the ID card number after checking its check digit. */
    private JsonElement identity(ApiRequest req) {
        Account a = req.user();
        String name = req.required("name", "请输入姓名");
        String card = req.required("identity_card_num", "请输入身份证号").toUpperCase();
        if (!validIdCard(card)) {
            throw ApiException.bad("身份证号格式错误");
        }
        a.identityName = name;
        a.identityCardNum = card;
        return null;
    }

    static boolean validIdCard(String card) {
        if (!card.matches("\\d{17}[\\dX]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (card.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        return ID_CHECK.charAt(sum % 11) == card.charAt(17);
    }

    private JsonElement editPassword(ApiRequest req) {
        Account a = req.user();
        String password = AuthHandlers.checkPasswordDigest(req.required("password", "请输入新密码"));
        String code = req.required("code", "请输入验证码");
        AuthHandlers.useCode(store, a.mobile, AuthHandlers.SMS_PASSWORD, code);
        a.passwordMd5 = password;
        return null;
    }

    /** The schools whose roster has a teacher with this name and job number. */
    private JsonElement getSchoolList(ApiRequest req) {
        req.user();
        String name = req.required("name", "请输入姓名");
        String jobNum = req.required("job_num", "请输入工号");
        Set<String> ids = new LinkedHashSet<>();
        JsonArray list = new JsonArray();
        for (Teacher t : store.teachersByNameAndJobNum(name, jobNum)) {
            School s = store.school(t.schoolId);
            if (s != null && ids.add(s.schoolId)) {
                list.add(Views.school(s));
            }
        }
        return list;
    }

    private JsonElement bindSchool(ApiRequest req) {
        Account a = req.user();
        String schoolId = req.required("school_id", "请选择学校");
        String jobNum = req.required("job_num", "请输入工号");
        String name = req.required("name", "请输入姓名");
        Teacher match = null;
        for (Teacher t : store.teachersByNameAndJobNum(name, jobNum)) {
            if (schoolId.equals(t.schoolId)) {
                match = t;
            }
        }
        if (match == null) {
            throw ApiException.bad("未找到匹配的教师信息");
        }
        Account holder = store.accountBoundTo(match.teacherId);
        if (holder != null && holder.userId != a.userId) {
            throw ApiException.bad("该教师信息已被其他账号绑定");
        }
        a.teacherId = match.teacherId;
        return null;
    }

    /** ShareModel: the invitation page this server serves. */
    private JsonElement shareLink(ApiRequest req) {
        Account a = req.user();
        JsonObject o = new JsonObject();
        o.addProperty("page_url", store.baseUrl() + "share?user_id=" + a.userId);
        o.addProperty("title", store.app().shareTitle);
        o.addProperty("des", store.app().shareDes);
        return o;
    }

    /** Deletes the account for good once the cancel code (type 5) of its mobile is right. */
    private JsonElement cancelAccount(ApiRequest req) {
        Account a = req.user();
        String code = req.required("code", "请输入验证码");
        AuthHandlers.useCode(store, a.mobile, AuthHandlers.SMS_CANCEL, code);
        store.removeAccount(a.userId);
        return null;
    }

    /** Leaves the bound school; needs the mobile code (type 3) of the account's mobile. */
    private JsonElement unbind(ApiRequest req) {
        Account a = req.user();
        String code = req.required("code", "请输入验证码");
        String userId = req.str("user_id");
        if (userId != null && !userId.isEmpty() && !userId.equals(String.valueOf(a.userId))) {
            throw ApiException.bad("只能解绑自己的账号");
        }
        if (a.teacherId == 0) {
            throw ApiException.bad("当前账号未绑定学校");
        }
        AuthHandlers.useCode(store, a.mobile, AuthHandlers.SMS_MOBILE, code);
        a.teacherId = 0;
        return null;
    }

    /** Step 1 of changing the mobile: the code (type 3) sent to the current mobile. */
    private JsonElement checkOldMobile(ApiRequest req) {
        Account a = req.user();
        String code = req.required("code", "请输入验证码");
        AuthHandlers.useCode(store, a.mobile, AuthHandlers.SMS_MOBILE, code);
        store.markMobileChecked(a.userId);
        return null;
    }

    /** Step 2: the new mobile with its own code (type 3), within ten minutes of step 1. */
    private JsonElement bindMobile(ApiRequest req) {
        Account a = req.user();
        String mobile = AuthHandlers.checkMobile(req.required("mobile", "请输入手机号"));
        String code = req.required("code", "请输入验证码");
        boolean hasMobile = a.mobile != null && !a.mobile.isEmpty();
        if (hasMobile && !store.mobileChecked(a.userId)) {
            throw ApiException.bad("请先验证原手机号");
        }
        if (mobile.equals(a.mobile)) {
            throw ApiException.bad("新手机号不能与原手机号相同");
        }
        Account owner = store.accountByMobile(mobile);
        if (owner != null && owner.userId != a.userId) {
            throw ApiException.bad("该手机号已被其他账号绑定");
        }
        AuthHandlers.useCode(store, mobile, AuthHandlers.SMS_MOBILE, code);
        store.clearMobileChecked(a.userId);
        a.mobile = mobile;
        return null;
    }
}
