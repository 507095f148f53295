package org.n52.security.service.authentication.servlet;

/**
 * Names of the WSS 2.0 request parameters.
 */
public class WSSRequestContext {

	/**
	 * WSS 2.0 request parameter for version.
	 */
	public static final String PARAM_VERSION = "VERSION";
	/**
	 * WSS 2.0 request parameter for service.
	 */
	public static final String PARAM_SERVICE = "SERVICE";
	/**
	 * WSS 2.0 request parameter for request.
	 */
	public static final String PARAM_REQUEST = "REQUEST";
	/**
	 * WSS 2.0 request parameter for servicerequest.
	 */
	public static final String PARAM_SERVICEREQUEST = "SERVICEREQUEST";
	/**
	 * WSS 2.0 request parameter for covering all custom credentials.
	 */
	public static final String PARAM_CREDENTIALS = "CREDENTIALS";
	/**
	 * WSS 2.0 request parameter for authmethod.
	 */
	public static final String PARAM_AUTHMETHOD = "AUTHMETHOD";
	/**
	 * WSS 2.0 request parameter for method.
	 */
	public static final String PARAM_METHOD = "METHOD";
	/**
	 * WSS 2.0 request parameter for sessionid.
	 */
	public static final String PARAM_SESSIONID = "SESSIONID";
	/**
	 * WSS 2.0 request parameter facadeurl.
	 */
	public static final String PARAM_FACADEURL = "FACADEURL";
	/**
	 * WSS 2.0 request parameter DCP. This parameter
	 * also defines the HTTP request type: GET or POST.
	 */
	public static final String PARAM_DCP = "DCP";
	/**
	 * WSS 2.0 request parameter MIMETYPE.
	 */
	public static final String PARAM_MIMETYPE = "MIMETYPE";
	/**
	 * WSS 2.0 request parameter ENCODING.
	 */
	public static final String PARAM_ENCODING = "ENCODING";
	/**
	 * WSS 2.0 request parameter licensereference.
	 */
	public static final String PARAM_LICENSEREF = "LICENSEREF";

}
