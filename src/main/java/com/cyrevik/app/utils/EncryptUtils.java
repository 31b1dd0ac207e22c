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

	public static String encryptflow(String s3, String unionid) {
		String b1 = s3 +"&"+ "unionid=" + unionid ;
		String b = b1 + "&" + enck;
		String md5Str = Md5Utils.getMD5Str(b);
		b1 = b1 + "&" + "key=" + md5Str;
		return b1;
	}

	//拼接 url?params&enck=签名密钥
	public static String encrypdecom(String s3, String info_type,String page,String unionid) {
		String b1 = s3 + "?" + "infotype=" + info_type +"&"+ "page=" + page +"&"+ "unionid=" + unionid ;
		String b = b1 + "&" + enck;
		String md5Str = Md5Utils.getMD5Str(b);
		b1 = b1 + "&" + "key=" + md5Str;
		return b1;
	}

	public static String encryptfourm(String url,String content, String dynamic_id,String dynamic_member_id,String pid,String unionid) {
		String b1 = url + "?" + "content=" + content +"&"+ "dynamic_id=" + dynamic_id+"&"+ "dynamic_member_id=" + dynamic_member_id+"&"+ "pid=" + pid+"&"+ "unionid=" + unionid ;
		String b = b1 + "&" + enck;
		String md5Str = Md5Utils.getMD5Str(b);
		b1 = url + "?" + "unionid=" + unionid + "&" + "key=" + md5Str;
		return b1;
	}

	//拼接 url?unionid=xxx&enck=签名密钥
	public static String encrypt(String s1, String unionid) {

		String b1 = s1 + "?" +"unionid=" + unionid;
		String b = b1 + "&" + enck;
		String md5Str = Md5Utils.getMD5Str(b);
		b1 = s1 + "?" + "unionid=" + unionid + "&" + "key=" + md5Str;
		return b1;
	}

	public static String encryptfx(String s1, String unionid,int i) {
		String b1 = s1 + "?"+"page="+i+"&"+ "unionid=" + unionid;
		String b = b1 + "&" + enck;
		String md5Str = Md5Utils.getMD5Str(b);
		b1 = s1 + "?"+"page="+i+"&"  + "unionid=" + unionid + "&" + "key=" + md5Str;
		return b1;
	}

	public static String encrypts(String s1, String unionid) {

		String b1 = s1 + "?" +"unionid=" + unionid;
		String b = b1 + "&" + enck;
		String md5Str = Md5Utils.getMD5Str(b);
		b1 = s1 + "?"  + "unionid=" + unionid + "&" + "key=" + md5Str;
		return b1;
	}

	public static String encryptshare(String s1, String unionid,int i) {
		String b1 = s1 + "?"+"info_id=0"+"&"+"info_type=0"+"&"+"page="+i+"&"+ "unionid=" + unionid;
		String b = b1 + "&" + enck;
		String md5Str = Md5Utils.getMD5Str(b);
		b1 = s1 +"?"+"info_id=0"+"&"+"info_type=0"+"&"+"page="+i+"&"  + "unionid=" + unionid + "&" + "key=" + md5Str;
		return b1;
	}


	public static String encryptupdata(String s1, String cur_version, String deviceid, String member_id, String platform, String product_name) {

		String b1 = s1 + "?" +"cur_version=" + cur_version + "&" + "deviceid=" + deviceid +"&"+ "member_id=" + member_id +"&"+ "platform=" + platform +"&"+ "product_name=" + product_name;

		String b = b1 + "&" + enck;
		String md5Str = Md5Utils.getMD5Str(b);
		b1 = s1 + "?" + "cur_version=" + cur_version + "&"  + "deviceid=" + deviceid + "&" + "member_id=" + member_id + "&"+ "platform=" + platform+ "&"+ "product_name=" + product_name+ "&"+ "key=" + md5Str;
		return b1;
	}

	public static String encryptnew(String url, RequestParams params) {
		//拼接 url?params&enck=签名密钥
		String b,md5;
		if(StringUtils.isEmpty(params.toString())){
			b = url + "?" + enck;
			md5 = Md5Utils.getMD5Str(b);
			return url+"?"+"key"+"="+md5;
		}else{
			b = url + "?" + params.toString() + "&" + enck;
			md5 = Md5Utils.getMD5Str(b);
			return url + "?"  + params.toString() + "&" + "key" + "=" + md5;
		}
	}
}
