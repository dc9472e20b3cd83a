/*
 * Maps the service's four-digit response codes to descriptions and tests whether a code means
 * success. Both static helpers take either the raw code or a JSON object, reading its
 * "responsecode" field; a missing field becomes "", which matches no code, so it counts as not OK
 * and is described as unknown.
 */
package com.lannenex.dianchebao.util;

import org.json.JSONObject;

public final class ResponseCodes {

	enum Code {
		SUCCESS("0000", ""),
		ERROR11("0011", "调用接口未定义"),
		ERROR12("0012", "调用系统未定义"),
		ERROR13("0013", "调用系统未配置公钥"),
		ERROR21("0021", "接口服务未能连通"),
		ERROR22("0022", "发送消息到接口服务失败"),
		ERROR23("0023", "从接口服务接收消息失败"),
		ERROR24("0024", "处理请求失败"),
		ERROR25("0025", "处理响应失败"),
		ERROR31("0031", "报文头有误"),
		ERROR32("0032", "数字签名验证不通过"),
		ERROR33("0033", "报文体有误"),
		ERROR34("0034", "响应报文有误"),
		ERROR35("0035", "请求参数有误"),
		ERROR36("0036", "请求报文有误"),;

		public String code, desc;
		Code(String code, String desc) {
			this.code = code;
			this.desc = desc;
		}
	}

	public static boolean isResponseOK(String code) {
		// Called on the constant, so a null code just yields false rather than throwing.
		return Code.SUCCESS.code.equals(code);
	}

	public static boolean isResponseOK(JSONObject jo) {
		return isResponseOK(jo.optString("responsecode", ""));
	}

	public static String getErrorDesc(String code) {
		for (Code c : Code.values()) {
			if (c.code.equals(code)) {
				return c.desc;
			}
		}
		return "未知";
	}

	public static String getErrorDesc(JSONObject jo) {
		return getErrorDesc(jo.optString("responsecode", ""));
	}
}
