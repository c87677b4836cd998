package com.obvetec.school;

public class AppConfig {

    private static final int isBuildType = 0;
    public static String IS_GUIDE = "IS_GUIDE";
    public static String IS_REMINDER = "IS_REMINDER";

    public static final int REQUEST_CODE_ONE = 10001;

    public static final int REQUEST_CODE_MODIFY = 10010;


    public static String getHostUrl() {
        if (isRelease()) {
            // a setting (Java system property) may point the app at another host
            return System.getProperty("app.host.url", "http://api.school.example/app/");
        }
        if (isPre()) {
            return "http://api.school.example/app/";
        }
        if (isTest()) {
            return "http://203.0.113.10:8082/";
        }
        if (isDev()) {

        }
        return "http://192.168.3.49:8082/";
    }


    /**
     * java后台host
     *
     * @return
     */
    public static String getHostJavaUrl() {
        if (isRelease()) {
            // a setting (Java system property) may point the app at another host
            return System.getProperty("app.java.host.url", "http://api.school.example/app/");
        }

        if (isPre()) {
            return "http://api.school.example/app/";
        }
        if (isTest()) {
            return "http://203.0.113.10:8082/";
        }

        if (isDev()) {

        }

        return "http://192.168.3.49:8082/";
    }

    /**
     * app 更新 host
     *
     * @return
     */
    public static String getUpgradeHostUrl() {
        if (isRelease()) {
            // a setting (Java system property) may point the app at another host
            return System.getProperty("app.upgrade.host.url", "http://api.school.example/app/");
        }
        if (isPre()) {
            return "http://api.school.example/app/";
        }
        if (isTest()) {
            return "http://203.0.113.10:8082/";
        }
        if (isDev()) {

        }
        return "http://192.168.3.49:8082/";
    }


    public static boolean isDebug() {
        return true;
    }

    public static boolean isRelease() {
        return true;
    }

    public static boolean isPre() {
        return false;
    }

    public static boolean isTest() {
        return false;
    }

    public static boolean isDev() {
        return false;
    }

}
