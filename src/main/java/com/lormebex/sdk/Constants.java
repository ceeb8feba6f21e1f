/*
 * Holds the fixed request paths, server roots and request parameter names used by the SDK's
 * network code. Each MODEL_ path is joined to the root that getServerUri chooses. getServerUri
 * reads the debug flag from the SDK settings on every call, so switching debug on or off takes
 * effect for the next request. The Keys class gathers the field names used in requests and
 * responses, so every caller spells them the same way.
 */
package com.lormebex.sdk;

public class Constants {
	/**
	 * Action code with value 0 for the bind action.
	 */
	public final static int ACTION_BIND = 0x00;
	
	public final static String MODEL_REG = "/gump/reg.do";
	public final static String MODEL_LOGIN = "/gump/login.do";
	public final static String MODEL_QUICK_REG = "/quick/reg.do";
	public final static String MODEL_QUICK_LOGIN = "/quick/login.do";
	public final static String MODEL_FETCH_ORDER = "/v1/order/generate.do";
	public final static String MODEL_MYCARD_BILLING ="/v1/pay/mycard_billing_info.do";
	public final static String MODEL_GP_KEY = "/v1/init_google.do";
	public final static String MODEL_PAY = "/p/pay.do";
	public final static String MODEL_FB_PARAM = "/v1/facebookparam.do";
	public final static String MODEL_FB_TOKEN_LOGIN="/facebook2/checklogin.do";
	public final static String MODEL_FB_LOGIN = "/facebook/loginsdk.do";
	public final static String MODEL_BASE_DATA = "/v2/pay/baseData.do";
	public final static String MODEL_RESET_PWD = "/v1/user/reset_passwd.do";
    public final static String MODEL_MOD_PWD = "/v1/user/mod_passwd.do";
    public static final String MODEL_FB_WEB = "/facebook2/login.do";
	public final static String MODEL_VK_LOGIN = "/v1/sdk/vk_login.do";
    public final static String MODEL_EXCHANGE = "/v1/pay/appExchange.do";
    public final static String MODEL_VERIFY_GP = "/v1/pay/gp.do";
    public final static String MODEL_CHECK_RISK = "/content_display_switch.do";

	/**
	 * Production root, used whenever the settings' isDebug flag is off; the dev root below is used
	 * when it is on.
	 */
	public final static String BASE_SERVER_URI = "https://api.sdk-service.example";
	public final static String BASE_DEV_SERVER_URI = "https://dev.sdk-service.example";
	public final static String PUSH_SERVER_URI = "http://push.sdk-service.example";
    /**
     * The push and statistics roots are separate hosts and are not switched by the debug flag.
     */
    public static final String statisticsServerUrl="http://stats.sdk-service.example";
	public static final String statisticsActive="/v1/record_active.do";
	/**
	 * Unlike the other paths, this one is a query string with no leading "/", appended to the
	 * statistics root.
	 */
	public static final String statisticsModel="ping?app=sdk&stream=sce";
	
	/**
	 * Evaluated on each call rather than cached.
	 */
	public static String getServerUri() {
		return GumpSDK.getSettings().isDebug ? Constants.BASE_DEV_SERVER_URI : Constants.BASE_SERVER_URI;
	}
	
	/**
	 * Each value is the exact parameter name sent or read, so changing a string changes what goes
	 * over the wire, while renaming a field does not. Some field names differ from their values,
	 * such as UID for "userId" and PWD for "passwd".
	 */
	public static class Keys {
		public static String ORDERID = "orderId";
		public static String CODE = "code";
		public static String MSG = "msg";
		public static String APPID = "appId";
		public static String APPKEY = "appKey";
		public static String FROM = "from";
		public static String UID = "userId";
		public static String SERIALNO = "serialNo";
		public static String PINNO = "pinNo";
		
		// 充值渠道  
		public static String CHANNELID = "channelId"; 

        public static String SUB_PAYGATE_ID = "subPayGateId";		
		// 支付网关 
		public static String OID = "oid";
		// 服务id 
		public static String SERVICE_ID = "serviceId";
		public static String SESSION_KEY = "sessionKey";
		public static String PAYINFO = "payInfo";
		public static String PAYMENT = "payment";
		public static String AMOUNT = "amount";
		public static String PRODUCT = "product";
		public static String ROLEID = "roleId";
		public static String SERVERID = "serverId";
		public static String EXTRAINFO = "extraInfo";
		public static String URL = "url";
		public static String URL_QUERY = "url_query";
		public static String PACKAGE_NAME = "package_name";
		public static String GAME_VER = "game_ver";
		public static String OS = "os";
		public static String GP_KEY = "gp_key";
		public static String GP_SKU_ID = "gp_skuId";
		public static String EMAIL = "email";
		public static String PWD = "passwd";
		public static String DEVICE_ID = "deviceId";
		public static String OLD_PWD = "oldPwd";
		public static String NEW_PWD = "newPwd";
        }
    }
