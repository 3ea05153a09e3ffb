/*
 * Fixed integer codes exchanged with the game. APPSDK_ERROR gives result codes, with login codes
 * from 1, pay codes from 50, and 54 for undefined. PLATFORM_NUM gives platform identifiers.
 * getValue returns each constant's number, which is not its ordinal.
 */
package com.valsafen.tthero.base;

public class HpBaseUtil {

	/**
	 * 程序返回的错误号
	 */
	public enum APPSDK_ERROR {
		ERROR_NONE 			(0), 
		LOGIN_ERROR			(1), 	//登录过程中的错误
		LOGIN_ERROR_EXIST	(2), 	//用户名已存在
		LOGIN_ERROR_PASSWORD(3), 	//密码错误
		LOGIN_ERROR_ARGS	(4), 	//参数错误
		PAY_ERROR			(50), 	//缴费过程中的错误
		PAY_ERROR_EXIST		(51), 	//不存在
		PAY_ERROR_READY		(52), 	//还没登陆
		PAY_ERROR_ARGS		(53), 	//参数错误
		ERROR_UNDEFINED		(54);
	
		private final int value;
	
	    private APPSDK_ERROR(int value) {
	        this.value = value;
	    }
	
	    public int getValue() {
	        return value;
	    }
	};
	
	public enum PLATFORM_NUM {
		/**
		 * The numbers are not contiguous (65, then 100, then 102 to 107), so look values up by
		 * getValue and never by position.
		 */
		TYPE_TW			(65), 	//台湾
		TYPE_GP			(100), 	//Google
		TYPE_KT			(102), 	//KT
		TYPE_LG			(103), 	//LG
		TYPE_NAVER		(104), 	//Naver
		TYPE_SK			(105), 	//SK
		TYPE_SG_JB		(106), 	//简讯
		TYPE_SG_GP		(107); 	//Google play
	
		private final int value;
	
	    private PLATFORM_NUM(int value) {
	        this.value = value;
	    }
	
	    public int getValue() {
	        return value;
	    }
	};

}
