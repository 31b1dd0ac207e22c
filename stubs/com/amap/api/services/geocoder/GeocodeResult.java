// Stand-in for the AMap search SDK (com.amap.api:search): the vendor's services need its servers and a key.
package com.amap.api.services.geocoder;

/** The answer of a forward geocode; the app asks none, so none is ever made. */
public class GeocodeResult {
}
