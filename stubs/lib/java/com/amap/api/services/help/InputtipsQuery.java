// Stand-in for the AMap search SDK's InputtipsQuery (the served jars carry native libraries that
// can't load on this host): the keyword to complete, optionally limited to a city.
package com.amap.api.services.help;

public class InputtipsQuery {

    private final String mKeyword;
    private final String mCity;

    /**
     * @param city only places whose address names this city are returned; null or "" for all
     */
    public InputtipsQuery(String keyword, String city) {
        mKeyword = keyword;
        mCity = city;
    }

    public String getKeyword() {
        return mKeyword;
    }

    public String getCity() {
        return mCity;
    }
}
