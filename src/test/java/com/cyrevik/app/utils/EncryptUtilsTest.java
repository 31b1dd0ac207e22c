package com.cyrevik.app.utils;

import static org.junit.Assert.assertEquals;

import com.loopj.android.http.RequestParams;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import org.junit.Test;

/** The /v1/ request signing: key = md5(url?params&enck=...), sent in place of the secret. */
public class EncryptUtilsTest {

    private static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, d));
    }

    @Test
    public void signsParamsAndHidesTheSecret() throws Exception {
        RequestParams params = new RequestParams();
        params.put("page", "2");
        String url = "https://api.app.example/v1/list";
        String signed = EncryptUtils.encryptnew(url, params);
        assertEquals(url + "?page=2&key=" + md5(url + "?page=2&" + EncryptUtils.enck), signed);
    }

    @Test
    public void signsTheBareUrlWhenThereAreNoParams() throws Exception {
        String url = "https://api.app.example/v1/list";
        assertEquals(url + "?key=" + md5(url + "?" + EncryptUtils.enck),
                EncryptUtils.encryptnew(url, new RequestParams()));
    }
}
