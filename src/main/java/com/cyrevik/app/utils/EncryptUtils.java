/*
 * Builds signed request URLs. Each method writes a query string, appends the enck pair, takes a
 * digest of that text through Md5Utils.getMD5Str and appends the digest as key. The enck pair
 * appears only in the hashed text and is left out of every returned URL. Any change to parameter
 * order, spelling or separators therefore changes the digest.
 */
package com.cyrevik.app.utils;

import com.loopj.android.http.RequestParams;

/**
 * 自定义工具类:MD5加密
 */
public class EncryptUtils {
	//签名：md5(url?params&enck=签名密钥)
	//拼接：url?params&key=签名
	//enck 为固定的签名密钥
	public static final String enck = "enck=API_SIGN_KEY_PLACEHOLDER";

	public static String encryptflow(String url, String unionid) {
		// Only & is added before unionid, so url must already contain its own ? and query.
		String fullUrl = url +"&"+ "unionid=" + unionid ;
		String toSign = fullUrl + "&" + enck;
		String md5Str = Md5Utils.getMD5Str(toSign);
		fullUrl = fullUrl + "&" + "key=" + md5Str;
		return fullUrl;
	}

	//拼接 url?params&enck=签名密钥
	public static String encrypdecom(String url, String info_type,String page,String unionid) {
		// Values are inserted as given, without URL encoding, and that same text is what gets
		// hashed.
		String fullUrl = url + "?" + "infotype=" + info_type +"&"+ "page=" + page +"&"+ "unionid=" + unionid ;
		String toSign = fullUrl + "&" + enck;
		String md5Str = Md5Utils.getMD5Str(toSign);
		fullUrl = fullUrl + "&" + "key=" + md5Str;
		return fullUrl;
	}

	public static String encryptfourm(String url,String content, String dynamic_id,String dynamic_member_id,String pid,String unionid) {
		// The digest covers content, dynamic_id, dynamic_member_id, pid and unionid, but the
		// returned URL carries only unionid and key.
		String fullUrl = url + "?" + "content=" + content +"&"+ "dynamic_id=" + dynamic_id+"&"+ "dynamic_member_id=" + dynamic_member_id+"&"+ "pid=" + pid+"&"+ "unionid=" + unionid ;
		String toSign = fullUrl + "&" + enck;
		String md5Str = Md5Utils.getMD5Str(toSign);
		fullUrl = url + "?" + "unionid=" + unionid + "&" + "key=" + md5Str;
		return fullUrl;
	}

	//拼接 url?unionid=xxx&enck=签名密钥
	public static String encrypt(String url, String unionid) {

		String fullUrl = url + "?" +"unionid=" + unionid;
		String toSign = fullUrl + "&" + enck;
		String md5Str = Md5Utils.getMD5Str(toSign);
		fullUrl = url + "?" + "unionid=" + unionid + "&" + "key=" + md5Str;
		return fullUrl;
	}

	public static String encryptfx(String url, String unionid,int i) {
		// Parameters are listed in name order, page before unionid, and the returned URL repeats
		// exactly the signed text plus key.
		String fullUrl = url + "?"+"page="+i+"&"+ "unionid=" + unionid;
		String toSign = fullUrl + "&" + enck;
		String md5Str = Md5Utils.getMD5Str(toSign);
		fullUrl = url + "?"+"page="+i+"&"  + "unionid=" + unionid + "&" + "key=" + md5Str;
		return fullUrl;
	}

	public static String encrypts(String url, String unionid) {

		String fullUrl = url + "?" +"unionid=" + unionid;
		String toSign = fullUrl + "&" + enck;
		String md5Str = Md5Utils.getMD5Str(toSign);
		fullUrl = url + "?"  + "unionid=" + unionid + "&" + "key=" + md5Str;
		return fullUrl;
	}

	public static String encryptshare(String url, String unionid,int i) {
		// info_id and info_type are fixed at 0 in both the signed text and the returned text.
		String fullUrl = url + "?"+"info_id=0"+"&"+"info_type=0"+"&"+"page="+i+"&"+ "unionid=" + unionid;
		String toSign = fullUrl + "&" + enck;
		String md5Str = Md5Utils.getMD5Str(toSign);
		fullUrl = url +"?"+"info_id=0"+"&"+"info_type=0"+"&"+"page="+i+"&"  + "unionid=" + unionid + "&" + "key=" + md5Str;
		return fullUrl;
	}


	public static String encryptupdata(String url, String cur_version, String deviceid, String member_id, String platform, String product_name) {

		String fullUrl = url + "?" +"cur_version=" + cur_version + "&" + "deviceid=" + deviceid +"&"+ "member_id=" + member_id +"&"+ "platform=" + platform +"&"+ "product_name=" + product_name;

		String toSign = fullUrl + "&" + enck;
		String md5Str = Md5Utils.getMD5Str(toSign);
		fullUrl = url + "?" + "cur_version=" + cur_version + "&"  + "deviceid=" + deviceid + "&" + "member_id=" + member_id + "&"+ "platform=" + platform+ "&"+ "product_name=" + product_name+ "&"+ "key=" + md5Str;
		return fullUrl;
	}

	public static String encryptnew(String url, RequestParams params) {
		//拼接 url?params&enck=签名密钥
		String toSign,md5;
		// Empty params sign url?enck alone and return url?key=digest. Otherwise params.toString()
		// is used verbatim for both the hashed text and the URL, so its encoding and order decide
		// the signature.
		if(StringUtils.isEmpty(params.toString())){
			toSign = url + "?" + enck;
			md5 = Md5Utils.getMD5Str(toSign);
			return url+"?"+"key"+"="+md5;
		}else{
			toSign = url + "?" + params.toString() + "&" + enck;
			md5 = Md5Utils.getMD5Str(toSign);
			return url + "?"  + params.toString() + "&" + "key" + "=" + md5;
		}
	}
}
