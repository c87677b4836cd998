// Part of the stand-in server (school server, chat server with MQTT broker, storage, SMS gateway).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import stubserver.Model.Account;
import stubserver.Model.Attendance;
import stubserver.Model.SchoolClass;
import stubserver.Model.Wifi;

/**
 * Attendance settings of school classes (qzb/app/attendance/*; the app's "J" host, camelCase
 * keys): sign-in (am) and sign-out (pm) windows, check-in by place (address, lat/lng, range in
 * metres) and by Wi-Fi (a list of networks), each switched on or off. Any teacher of the class
 * may read them; only its head teacher may change them. A class without a timetable has no
 * attendance (id -1). The settings page the app links to ("管理后台") is served at
 * site/attendance.
 */
final class AttendanceHandlers {

    static final String BASE = "qzb/app/attendance/";
    /** The app asks for a Wi-Fi list first when it gets this code. */
    static final int WIFI_NOT_SET = 21004;
    /** Sign-in window not before the sign-out window / sign-out window not after sign-in. */
    static final int SIGN_IN_OVERLAP = 21009;
    static final int SIGN_OUT_OVERLAP = 21010;
    private static final Pattern HHMM = Pattern.compile("([01]\\d|2[0-3]):[0-5]\\d");

    private final Store store;

    AttendanceHandlers(Store store) {
        this.store = store;
    }

    void register(Router r) {
        r.api("GET", BASE + "attendance-info/{classId}", this::info);
        r.api("GET", BASE + "attendance-address-info/{id}", this::addressInfo);
        r.api("GET", BASE + "attendance-wifi-info/{id}", this::wifiInfo);
        r.api("PUT", BASE + "attendance-address-update", this::updateAddress);
        r.api("PUT", BASE + "attendance-time-update", this::updateTime);
        r.api("PUT", BASE + "attendance-wifi-update", this::updateWifi);
        r.api("PUT", BASE + "attendance-status-update", this::updateStatus);
        r.raw("GET", "site/attendance", this::page);
    }

    private static int pathId(ApiRequest req, String name) {
        try {
            return Integer.parseInt(req.pathParam(name));
        } catch (NumberFormatException e) {
            throw ApiException.bad("参数格式错误: " + name);
        }
    }

    private String webUrl(int classId) {
        return store.baseUrl() + "site/attendance?class_id=" + classId;
    }

    /** The class's settings, made empty on first use; null when the class has no timetable. */
    private Attendance settingsOf(SchoolClass c) {
        if (Work.isSelfBuilt(c)) {
            throw ApiException.bad("自建班级暂不支持考勤");
        }
        Attendance a = store.attendanceOfClass(c.classId);
        if (a == null && store.timetable(c.classId) != null) {
            a = store.newAttendance(c.classId);
        }
        return a;
    }

    /** The settings with this id, when the caller is the head teacher of their class. */
    private Attendance editable(Account user, int id) {
        Attendance a = store.attendance(id);
        SchoolClass c = a == null ? null : store.schoolClass(a.classId);
        if (c == null) {
            throw ApiException.bad("考勤设置不存在");
        }
        checkHeadmaster(user, c);
        return a;
    }

    private void checkHeadmaster(Account user, SchoolClass c) {
        Work.requireMyClass(store, user, c.classId);
        if (!Work.isHeadmaster(store, user, c)) {
            throw ApiException.bad("只有班主任可以修改考勤设置");
        }
    }

    /** AttendInfoModel. */
    private JsonElement info(ApiRequest req) {
        Account user = req.user();
        SchoolClass c = Work.requireMyClass(store, user, pathId(req, "classId"));
        Attendance a = settingsOf(c);
        JsonObject o = new JsonObject();
        if (a == null) {
            o.addProperty("id", -1);
            o.addProperty("webUrl", webUrl(c.classId));
            return o;
        }
        o.addProperty("id", a.id);
        o.addProperty("amStartTime", a.amStartTime);
        o.addProperty("amEndTime", a.amEndTime);
        o.addProperty("pmStartTime", a.pmStartTime);
        o.addProperty("pmEndTime", a.pmEndTime);
        o.addProperty("isOpenAddress", a.isOpenAddress);
        o.addProperty("isOpenWifi", a.isOpenWifi);
        o.addProperty("address", a.address);
        o.addProperty("lat", a.lat);
        o.addProperty("lng", a.lng);
        o.addProperty("range", a.range);
        o.addProperty("wifiName", a.wifiInfo.isEmpty() ? "" : a.wifiInfo.get(0).wifiName);
        o.add("wifiInfo", wifiList(a));
        o.addProperty("webUrl", webUrl(c.classId));
        return o;
    }

    private static JsonArray wifiList(Attendance a) {
        JsonArray list = new JsonArray();
        for (Wifi w : a.wifiInfo) {
            JsonObject x = new JsonObject();
            x.addProperty("wifiName", w.wifiName);
            x.addProperty("bsssiD", w.bssid);
            list.add(x);
        }
        return list;
    }

    private Attendance readable(Account user, int id) {
        Attendance a = store.attendance(id);
        if (a == null || store.schoolClass(a.classId) == null) {
            throw ApiException.bad("考勤设置不存在");
        }
        Work.requireMyClass(store, user, a.classId);
        return a;
    }

    private JsonElement addressInfo(ApiRequest req) {
        Attendance a = readable(req.user(), pathId(req, "id"));
        JsonObject o = new JsonObject();
        o.addProperty("id", a.id);
        o.addProperty("address", a.address);
        o.addProperty("lat", a.lat);
        o.addProperty("lng", a.lng);
        o.addProperty("range", a.range);
        return o;
    }

    /** ArrayList of WifiModel. */
    private JsonElement wifiInfo(ApiRequest req) {
        return wifiList(readable(req.user(), pathId(req, "id")));
    }

    private JsonElement updateAddress(ApiRequest req) {
        Attendance a = editable(req.user(), req.requiredId("id", "考勤设置不存在"));
        String address = req.required("address", "请选择考勤地点");
        double lat = coordinate(req.required("lat", "请选择考勤地点"), 90);
        double lng = coordinate(req.required("lng", "请选择考勤地点"), 180);
        int range = req.intParam("range", 0);
        if (range <= 0 || range > 5000) {
            throw ApiException.bad("考勤范围需在1-5000米之间");
        }
        a.address = address;
        a.lat = plain(lat);
        a.lng = plain(lng);
        a.range = range;
        return null;
    }

    private static String plain(double v) {
        return java.math.BigDecimal.valueOf(v).stripTrailingZeros().toPlainString();
    }

    private static double coordinate(String text, double limit) {
        double v;
        try {
            v = Double.parseDouble(text);
        } catch (NumberFormatException e) {
            throw ApiException.bad("经纬度格式错误");
        }
        if (Double.isNaN(v) || Math.abs(v) > limit) {
            throw ApiException.bad("经纬度格式错误");
        }
        return v;
    }

    /** type 0 sign-in (am) window, 1 sign-out (pm) window; times "HH:mm". */
    private JsonElement updateTime(ApiRequest req) {
        Attendance a = editable(req.user(), req.requiredId("id", "考勤设置不存在"));
        String start = req.required("startTime", "请选择开始时间");
        String end = req.required("endTime", "请选择结束时间");
        if (!HHMM.matcher(start).matches() || !HHMM.matcher(end).matches()) {
            throw ApiException.bad("时间格式错误");
        }
        if (start.compareTo(end) >= 0) {
            throw ApiException.bad("开始时间必须早于结束时间");
        }
        int type = req.intParam("type", -1);
        if (type == 0) {
            if (!a.pmStartTime.isEmpty() && end.compareTo(a.pmStartTime) > 0) {
                throw new ApiException(SIGN_IN_OVERLAP, "签到时间不能晚于签退时间");
            }
            a.amStartTime = start;
            a.amEndTime = end;
        } else if (type == 1) {
            if (!a.amEndTime.isEmpty() && start.compareTo(a.amEndTime) < 0) {
                throw new ApiException(SIGN_OUT_OVERLAP, "签退时间不能早于签到时间");
            }
            a.pmStartTime = start;
            a.pmEndTime = end;
        } else {
            throw ApiException.bad("考勤时间类型错误");
        }
        return null;
    }

    /** Replaces the Wi-Fi list; an empty list also switches Wi-Fi check-in off. */
    private JsonElement updateWifi(ApiRequest req) {
        Attendance a = editable(req.user(), req.requiredId("id", "考勤设置不存在"));
        JsonElement raw = req.params.get("wifiInfo");
        if (raw == null || !raw.isJsonArray()) {
            throw ApiException.bad("请选择打卡WiFi");
        }
        List<Wifi> list = new ArrayList<>();
        for (JsonElement e : raw.getAsJsonArray()) {
            if (!e.isJsonObject()) {
                throw ApiException.bad("WiFi信息格式错误");
            }
            JsonObject o = e.getAsJsonObject();
            String name = o.has("wifiName") && !o.get("wifiName").isJsonNull() ? o.get("wifiName").getAsString().trim() : "";
            String bssid = o.has("bsssiD") && !o.get("bsssiD").isJsonNull() ? o.get("bsssiD").getAsString().trim() : "";
            if (name.isEmpty()) {
                throw ApiException.bad("WiFi名称不能为空");
            }
            boolean dup = false;
            for (Wifi w : list) {
                dup |= w.wifiName.equals(name) && w.bssid.equalsIgnoreCase(bssid);
            }
            if (!dup) {
                Wifi w = new Wifi();
                w.wifiName = name;
                w.bssid = bssid;
                list.add(w);
            }
        }
        a.wifiInfo = list;
        if (list.isEmpty()) {
            a.isOpenWifi = 0;
        }
        return null;
    }

    /** type 0 check-in by place, 1 by Wi-Fi; status 1 on, 0 off. */
    private JsonElement updateStatus(ApiRequest req) {
        Account user = req.user();
        SchoolClass c = Work.requireClass(store, req.requiredId("classId", "请选择班级"));
        checkHeadmaster(user, c);
        Attendance a = settingsOf(c);
        if (a == null) {
            throw ApiException.bad("该班级暂无课程");
        }
        int status = req.intParam("status", -1);
        if (status != 0 && status != 1) {
            throw ApiException.bad("状态错误");
        }
        int type = req.intParam("type", -1);
        if (type == 0) {
            if (status == 1 && a.address.isEmpty()) {
                throw ApiException.bad("请先设置打卡地点后再进行操作");
            }
            a.isOpenAddress = status;
        } else if (type == 1) {
            if (status == 1 && a.wifiInfo.isEmpty()) {
                throw new ApiException(WIFI_NOT_SET, "请先设置打卡WiFi后再进行操作");
            }
            a.isOpenWifi = status;
        } else {
            throw ApiException.bad("考勤方式错误");
        }
        return null;
    }

    /** The settings page ("管理后台") of a class, read-only. */
    private void page(ApiRequest req) throws IOException {
        StringBuilder body = new StringBuilder();
        String title;
        synchronized (store) {
            SchoolClass c = null;
            try {
                c = store.schoolClass(Integer.parseInt(String.valueOf(req.str("class_id"))));
            } catch (NumberFormatException ignored) {
                // no class named
            }
            Attendance a = c == null ? null : store.attendanceOfClass(c.classId);
            title = c == null ? "考勤设置" : c.gradeName + c.className + " 考勤设置";
            body.append("<h1>").append(esc(title)).append("</h1>");
            if (a == null) {
                body.append("<p>暂无考勤设置</p>");
            } else {
                body.append("<dl>");
                item(body, "签到时间", a.amStartTime + "-" + a.amEndTime);
                item(body, "签退时间", a.pmStartTime + "-" + a.pmEndTime);
                item(body, "地点打卡", (a.isOpenAddress == 1 ? "开启 " : "关闭 ") + a.address
                        + (a.address.isEmpty() ? "" : " (" + a.lat + ", " + a.lng + ", " + a.range + "米)"));
                StringBuilder wifi = new StringBuilder(a.isOpenWifi == 1 ? "开启" : "关闭");
                for (Wifi w : a.wifiInfo) {
                    wifi.append(' ').append(w.wifiName);
                }
                item(body, "WiFi打卡", wifi.toString());
                body.append("</dl>");
            }
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title)
                + "</title></head><body>" + body + "</body></html>";
        Router.send(req.exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static void item(StringBuilder sb, String k, String v) {
        sb.append("<dt>").append(esc(k)).append("</dt><dd>").append(esc(v)).append("</dd>");
    }

    private static String esc(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
