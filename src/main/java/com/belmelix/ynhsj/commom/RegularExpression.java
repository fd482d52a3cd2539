package com.belmelix.ynhsj.commom;

/**<p>
 *    正则表达式
 *</p>
 */
public class RegularExpression {
	/** 货单号 */
	public static final String WAYBILLNO = "^\\d{10,}$"; 
	/** 运单号(货单号) */
	public static final String EXPRESS_ORDERID = "^[a-zA-Z0-9]{1,18}+$"; 
	/** 货物件数 */
	public static final String GOODS_NUM="^\\+?[1-9][0-9]*$";
	/** 货物重量(方) */
	public static final String GOODS_WEIGHT="^(([0-9]+\\.[0-9]*[1-9][0-9]*)|([0-9]*[1-9][0-9]*\\.[0-9]+)|([0-9]*[1-9][0-9]*))$";
	/** 运输企业(快递公司) 最小1位*/
	public static final String EXPRESS_COMPANY="^[\u4e00-\u9fa5a-zA-Z]{1,10}+$"; 
	/** 驾驶证号码*/
	public static final String DRIVERLINCENSENO="^[0-9]{10,14}+$";
	/** 真实姓名*/
	public static final String RE_REALNAME="^[\\u4e00-\\u9fa5]{2,15}$";
	/** 企业名称*/
	public static final String RE_ENTERPRISE=".*[^ ].*";
	/** 车牌号*/
	public static final String RE_CARNO="^([京|津|沪|渝|蒙|桂|宁|藏|新|港|澳|浙|苏|赣|云|鄂|皖|闽|粤|贵|湘|川|琼|鲁|晋|冀|豫|陕|"    
	         + "甘|青|辽|吉|黑|台]{1}[A-Za-z]{1})(([A-Za-z0-9]{4}[\\u4E00-\\u9FFF]{1})|([A-Za-z0-9]{5}))$";
	/** 数字号码*/
	public static final String CHECK_NUM="^[1-9]\\d*$";

}
