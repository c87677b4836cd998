// Part of the stand-in server (school server, chat server with MQTT broker, storage, SMS gateway).
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stubserver.Model.StoredFile;
import stubserver.Model.Version;

/**
 * The version service (api_version/version/getNewVersion): compares the caller's version code
 * with the published version and answers the VersionModel the app reads.
 */
final class VersionHandlers {

    private final Store store;

    VersionHandlers(Store store) {
        this.store = store;
    }

    void register(Router r) {
        r.post("api_version/version/getNewVersion", this::getNewVersion);
        r.api("GET", "api_version/version/getNewVersion", this::getNewVersion);
    }

    /**
     * A newer version gives its name, file URL, MD5 and etag, notes, release time and
     * forceupdate (the published 1 or 2; 2 when the caller is below min_version_code). Otherwise
     * forceupdate is 0: no update.
     */
    private JsonElement getNewVersion(ApiRequest req) {
        String packageName = req.required("package_name", "package_name 不能为空");
        int versionCode = req.intParam("version_code", -1);
        if (versionCode < 0) {
            throw ApiException.bad("version_code 不能为空");
        }
        if (!packageName.equals(store.app().packageName)) {
            throw ApiException.bad("未知的应用: " + packageName);
        }
        Version v = store.version();
        JsonObject o = new JsonObject();
        if (v == null || versionCode >= v.versionCode) {
            o.addProperty("forceupdate", 0);
            o.addProperty("versionName", v == null ? "" : v.versionName);
            o.addProperty("url", "");
            o.addProperty("content", "");
            o.addProperty("md5", "");
            o.addProperty("etag", "");
            o.addProperty("updated", v == null ? 0 : v.updated);
            return o;
        }
        StoredFile file = store.versionFile();
        o.addProperty("forceupdate", versionCode < v.minVersionCode ? 2 : v.forceupdate);
        o.addProperty("versionName", v.versionName);
        o.addProperty("url", store.fileUrl(file.key));
        o.addProperty("content", v.content);
        o.addProperty("md5", Crypto.md5Hex(file.data));
        o.addProperty("etag", file.hash);
        o.addProperty("updated", v.updated);
        return o;
    }
}
