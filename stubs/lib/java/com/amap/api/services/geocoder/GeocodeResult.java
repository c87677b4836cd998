// Stand-in for the AMap search SDK's GeocodeResult (the served jars carry native libraries that
// can't load on this host). GeocodeSearch here answers only point-to-address queries, so none is made.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
