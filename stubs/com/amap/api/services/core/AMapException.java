// Stand-in for the AMap search SDK (com.amap.api:search): the vendor's services need its servers and a key.
package com.amap.api.services.core;

/** The result codes handed to the search listeners. */
public class AMapException extends Exception {
    public static final int CODE_AMAP_SUCCESS = 1000;
}
