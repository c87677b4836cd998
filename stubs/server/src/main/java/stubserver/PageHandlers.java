// Part of the stand-in server (school server, chat server with MQTT broker, storage, SMS gateway).
package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import stubserver.Model.Account;
import stubserver.Model.News;
import stubserver.Model.School;
import stubserver.Model.StoredFile;
import stubserver.Model.Version;

/**
 * The two web pages the app links to: the invitation page of the share link ("share") and a
 * school's information site ("site/information", the login's web_site when the school has none).
 */
final class PageHandlers {

    private final Store store;

    PageHandlers(Store store) {
        this.store = store;
    }

    void register(Router r) {
        r.raw("GET", "share", this::share);
        r.raw("GET", "site/information", this::information);
    }

    private void share(ApiRequest req) throws IOException {
        StringBuilder body = new StringBuilder();
        synchronized (store) {
            Account inviter = null;
            try {
                inviter = store.account(Integer.parseInt(String.valueOf(req.str("user_id"))));
            } catch (NumberFormatException ignored) {
                // no inviter named
            }
            body.append("<h1>").append(esc(store.app().shareTitle)).append("</h1>");
            body.append("<p>").append(esc(store.app().shareDes)).append("</p>");
            if (inviter != null) {
                body.append("<p class=\"inviter\">").append(esc(inviter.nickname)).append("</p>");
            }
            Version v = store.version();
            StoredFile f = store.versionFile();
            if (v != null && f != null) {
                body.append("<p><a class=\"download\" href=\"").append(esc(store.fileUrl(f.key))).append("\">")
                        .append(esc(v.versionName)).append("</a></p>");
            }
        }
        page(req, store.app().shareTitle, body);
    }

    private void information(ApiRequest req) throws IOException {
        StringBuilder body = new StringBuilder();
        String title;
        synchronized (store) {
            School s = store.school(req.str("school_id"));
            title = s == null ? "" : s.schoolName;
            body.append("<h1>").append(esc(title)).append("</h1><ul>");
            if (s != null) {
                for (News n : s.news) {
                    body.append("<li><h2>").append(esc(n.title)).append("</h2><time>").append(esc(n.time))
                            .append("</time><p>").append(esc(n.content)).append("</p></li>");
                }
            }
            body.append("</ul>");
        }
        page(req, title, body);
    }

    private static void page(ApiRequest req, String title, CharSequence body) throws IOException {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>"
                + esc(title) + "</title></head><body>" + body + "</body></html>";
        Router.send(req.exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
