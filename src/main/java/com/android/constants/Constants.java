/*
 * Collects the string keys, string flags and integer codes the app shares as named values, grouped
 * by feature: common result fields, registration and login, order and goods-source lists, user and
 * vehicle parameters, then status codes for authentication, orders, receipts, payment and
 * financial services. Every field except SDCARDPATH is a compile-time constant, so Java copies its
 * value into each class that reads it, and changing a value means recompiling those classes.
 * SDCARDPATH is computed once, when the interface is first initialized.
 */
package com.android.constants;

import android.os.Environment;

import java.io.File;

/**
 * As an interface, every field here is implicitly public, static and final, and a class that
 * implements it can use the names unqualified.
 */
public interface Constants {

    // SessionID
    String KEY_SESSIONID = "SessionId";

    //版本
    String VERSIONNUM = "VERSIONNUM";

    // 公共返回数据
    String KEY_STATUS = "status";
    String KEY_MSG = "msg";
    /**
     * STATE_SUCCESS and STATE_FAIL below hold the strings "true" and "false", not booleans, so
     * they are matched with equals; Boolean.parseBoolean turns them into true and false.
     */
    String KEY_SUCCESS = "success";

    // 返回单个实体对象
    String KEY_ENTITYNAME = "entityname";


    /**
     * 注册
     */
    // 成功失败区分
    String STATE_SUCCESS = "true";
    // 成功失败区分
    String STATE_FAIL = "false";

    // 注册时手机号码
    String KEY_PHONENUM = "phoneNum";
    // 验证码
    String KEY_VERCODE = "verCode";
    // 注册时密码
    String KEY_PASSWORD = "password";
    // 确认密码
    String KEY_CONFIRMPASSWORD = "confirmPwd";
    /**
     * The value "comfirmPwd" differs by one letter from KEY_CONFIRMPASSWORD's "confirmPwd", so the
     * two match different keys and cannot stand in for each other.
     */
    String KEY_COMFIRMPASSWORD = "comfirmPwd";
    // 邀请码
    String KEY_INVITATIONCODE = "invitationCode";


    /**
     * 登录
     */
    // 用户账号
    String KEY_USERNAME = "username";
    // 用户密码
    String KEY_PWD = "pwd";
    // 隐藏密码
    String KEY_ISNOTSETPASSWORD = "isNotSetPassWord";


    // 请求接口
    String GETREQUESTURLFILENAME = "interfaceurl.xml";
    String REQUESTURLFILEPARSETAG = "url";
    String REQUESTURLFILEPARSEFIELD = "content";


    // 存储登录成功状态值
    String ISLOGINSUCCESS = "ISLOGINSUCCESS";
    // 存储信息文本文件名
    String SETTING_INFOS = "SETTING_Infos";


    /**
     * Keys match only with exact case: "userName" (KEY_SETUSERNAME) and "username" (KEY_USERNAME)
     * are different keys.
     */
    String KEY_HEADIMGURL = "headImgUrl";
    String KEY_ISLIMITSTATUS = "isLimitStatus";
    // 用户输入验证码
    String KEY_VALICODE = "valicode";
    // 返回验证码
    String KEY_VALIDECODE = "valideCode";
    // 发送邀请码
    String KEY_HRACCOUNT = "userAccount";
    // 个人信息界面,获取修改用户信息
    String KEY_SETUSERNAME = "userName";
    // 登录状态
    String KEY_ISLOGIN = "isLogin";
    /**
     * KEY_RESULTDATALIST, RESULTDATALISTKEY_BUSLINELIST and KEY_LISTDATA all equal "result", so
     * all three read the same field under different names.
     */
    String KEY_RESULTDATALIST = "result";
    // 总收益
    String KEY_TOTALREVENUE = "totalRevenue";
    // 已到账金额
    String KEY_HRBENEFITMONEY = "benefitMoney";
    //钱包页面返回余额使用的字段
    String KEY_TYPE = "type";
    String KEY_AMOUNT = "amount";
    String KEY_USERCODE = "userCode";
    String KEY_BALANCE = "balance";
    // 邀请码,邀请记录界面
    String KEY_Q_HRINVITATIONCODE_S_EQ = "Q_invitationCode_S_EQ";
    String KEY_AUDITFLAG = "auditFlag";
    String KEY_ISGENERATEDORDER = "isGeneratedOrder";
    String RESULTDATALISTKEY_BUSLINELIST = "result";
    //请先登录
    String NEEDLOGIN = "请先登录";

    //状态操作的类型
    String KEY_OPDATE = "OPDATE";
    //始发省份
    String KEY_LISTDEPARTPROVINCE = "DEPARTUREPROVINCE";
    //始发城市
    String KEY_LISTDEPARTCITY = "DEPARTURECITY";
    //始发区县
    String KEY_LISTDEPARTECOUNTY = "DEPARTURECOUNTY";

    //到达城市
    String KEY_LISTARRIVECITY = "ARRIVECITY";
    //到达省
    String KEY_LISTARRIVEPROVINCE = "ARRIVEPROVINCE";
    //到达县
    String KEY_LISTARRIVECOUNTY = "ARRIVECOUNTY";
    //使用车型
    String KEY_NEEDVEHICLETYPE = "NEEDVEHICLETYPE";
    //使用车长
    String KEY_NEEDVEHICLELENGTH = "NEEDVEHICLELENGTH";
    //重量
    String KEY_LISTSUTTLE = "SUTTLE";
    //体积
    String KEY_LISTVOLUME = "VOLUME";
    //件数
    String KEY_LISTPIECE = "PIECE";
    //列表ID
    String KEY_LISTID = "ID";
    //物流公司
    String KEY_LISTOPCOMPANY = "OPCOMPANY";
    //物流公司BZ数据
    String KEY_OPCOMPANY = "opCompany";
    //编号
    String KEY_LISTGOODSNO = "GOODSNO";
    //订单ID
    String KEY_LISTORDERID = "ORDERID";
    //订单货源id
    String KEY_LISTSUPPLYGOODSID = "SUPPLYGOODSID";
    //预约订单ID
    String KEY_LISTPREORDERID = "PREORDERID";
    //货物类别
    String KEY_LISTGOODSID = "GOODSID";
    /**
     * KEY_LISTSTAFFID is "STAFFID", while KEY_STAFFID further down is "staffId". Several concepts
     * have both an upper-case list key and a camelCase parameter key, and the two are not
     * interchangeable.
     */
    String KEY_LISTSTAFFID = "STAFFID";
    //运费
    String KEY_LISTSUMMONEY = "SUMMONEY";
    //货主电话
    String KEY_LISTCUSTOMERLINKMAN = "CUSTOMERLINKMAN";
    //装卸时间
    String KEY_LOADTIME = "LOADTIME";
    //预计/实际时间
    String KEY_RELATEDLANCHTIME = "RELATEDLANCHTIME";
    String KEY_RELATEDCONFIRMTIME = "RELATEDCONFIRMTIME";
    //备注
    String KEY_LISTGOODSCOMMENT = "GOODSCOMMENT";
    //返回的集合数据
    String KEY_LISTDATA = "result";
    // 上传字节流
    String KEY_FILE = "file";
    String KEY_IMG = "img";
    //是否需要上传轨迹
    String KEY_ISNEEDTRACK = "isNeedTrack";
    //交易金额
    String KEY_PRICE = "PRICE";
    // 创建日期
    String KEY_LISTCREATEDTIME = "CREATEDTIME";
    //发布渠道
    String KEY_LISTSYSCODE = "SYSCODE";
    // 需要回单
    String KEY_NEEDRECEIPT = "NEEDRECEIPT";
    // 需要发票
    String KEY_NEEDBILL = "NEEDBILL";
    // 需要回单
    int NEEDRECEIPTSTATUS_OK = 1;
    /**
     * Receipt and bill flags use 1 for yes and 0 for no.
     */
    int NEEDRECEIPTSTATUS_NOT = 0;
    // 需要发票
    int NEEDBILLSTATUS_OK = 1;
    int NEEDBILLSTATUS_NOT = 0;
    // 位置信息KEY
    String NOT_LOCATION = "notLocation";
    //收藏
    String KEY_CREATED_FLAG = "createdFlag";
    //正在使用的订单货源ID
    String KEY_GOODSNO = "goodsNo";

    /***************
     * 参数
     */
    // key
    String KEY_AGREEMENT = "agreement";
    String KEY_NAME = "name";
    String KEY_GOODSNAME = "GOODSNAME";
    String KEY_GOODSMODEL = "GOODSMODEL";
    String KEY_LINCENSETYPE = "licenseType";
    String KEY_NEWPWD = "newPwd";
    String KEY_OLDPWD = "oldPwd";
    String KEY_PASSWORDAFFIRM = "passwordAffirm";
    /**
     * KEY_CONTENT, KEY_VERSION, KEY_URL and the two force-update keys all end in "Driver", so each
     * value differs from its constant's name.
     */
    String KEY_CONTENT = "contentDriver";
    String KEY_VERSION = "versionDriver";
    String KEY_URL = "urlDriver";
    String KEY_FORCEUPDATECONTENT = "contentNeedForceUpdateDriver";
    String KEY_VERSIONNEEDFORCEUPDATE = "versionNeedForceUpdateDriver";
    String KEY_IDCARDNUMBER = "idCardNumber";
    String KEY_IDCARD = "idCard";
    String KEY_LINCENSESTART = "licenseStart";
    String KEY_LINCENSEEND = "licenseEnd";
    /**
     * CheckBankCard.checkBankCard validates a card number by its length and Luhn check digit.
     */
    String KEY_BANKCARDNUMBER = "bankCardNumber";
    String KEY_OPENINGBANK = "openingBank";
    String KEY_OPENACCOUNT = "openAccount";
    String KEY_BANKNO = "bankNo";
    String KEY_BANKUSERNAME = "bankUserName";
    String KEY_TWODIMENSIONALCODE = "twodimensionalcode";
    String KEY_CUSTOMERMOBILE = "CUSTOMERMOBILE";
    String KEY_MYINVITATIONCODE = "myInvitationCode";
    String KEY_BENEFITCREATEDTIME = "benefitCreatedTime";
    String KEY_REGEDITSOURCE = "regeditSource";
    String KEY_REGEDITMOBILE = "regeditMobile";
    String KEY_AUTHTICATIONFLAGTOTAL = "authticationFlagTotal";
    String KEY_AUTHTICATIONFLAGINFO = "authticationFlagInfo";
    String KEY_AUTHTICATIONFLAGVEHICLE = "authticationFlagVehicle";
    String KEY_NEWMOBILE = "newMobile";
    String KEY_SYSCODE = "syscode";
    String KEY_REJECTREASON = "rejectReasons";
    String KEY_STAFFID = "staffId";
    /**
     * These camelCase arrive and departure keys differ from the upper-case KEY_LISTARRIVE* and
     * KEY_LISTDEPART* keys, e.g. "arriveCity" against "ARRIVECITY", and "departureCounty" against
     * "DEPARTURECOUNTY".
     */
    String KEY_ARRIVECITY = "arriveCity";
    String KEY_ARRIVECOUNTY = "arriveCounty";
    String KEY_ARRIVEPROVINCE = "arriveProvince";
    String KEY_MOBILE = "mobile";
    String KEY_SIGNTYPE = "signType";
    String KEY_SIGNTIME = "signTime";
    String KEY_SIGNMAN = "signMan";
    String KEY_OPNOTES = "opNotes";
    String KEY_DAMAGENUM = "damageNum";
    String KEY_MISSINGNUM = "missingNum";
    String KEY_DEVICETYPE = "deviceType";
    String KEY_RESERVERPHONE = "reserverPhone";
    String KEY_APPSIGNKEY = "appSignKey";
    String KEY_APPPRODUCE = "appProduce";
    String KEY_REVIEW = "review";
    String KEY_DEPARTURECITY = "departureCity";
    String KEY_DEPARTUREPROVINCE = "departureProvince";
    String KEY_DEPARTURECOUNTY = "departureCounty";
    String KEY_MINPRICE = "minPrice";
    String KEY_REASON = "reason";
    String KEY_ORDERSTATUS = "orderStatus";
    String KEY_PAYWAY = "payway";
    /**
     * KEY_ORDERID and ORDERID both equal "orderId", so either one reads the same field.
     */
    String KEY_ORDERID = "orderId";
    String ORDERID = "orderId";
    String CARNO = "carNo";
    String KEY_INDEX = "index";
    String KEY_TN = "tn";
    String KEY_GOODSID = "goodsId";
    String KEY_SUPPLYGOODSID = "supplyGoodsId";
    String KEY_IMAGEANDLINKURL = "imageAndLinkUrl";
    String KEY_PAYSTATUS = "payStatus";
    String KEY_SERIALNO = "serialNo";
    String KEY_RECEIPTTYPE = "receiptType";
    String KEY_RECEIPTSTYTLE = "receiptStytle";
    String KEY_EXCEPTIONSTATUS = "exceptionStatus";
    String KEY_REGULATION = "regulation";
    String KEY_PAGEADDRESS = "pageAddress";
    /**
     * COMMOM_PAGESIZE below gives 10 as the shared page size.
     */
    String KEY_PAGESIZE = "pageSize";
    String KEY_CURRENTPAGE = "currentPage";
    String KEY_COUNTPAGE = "countPage";
    String KEY_TIMESTAMP = "timestamp";
    String KEY_INITIALPROOFTIME = "initialProofTime";
    String KEY_CREATEDATE = "createDate";


    /***************
     * value
     */
    // 申请授权
    int AUTHORITY_TYPE_SIGIN = 0;
    // 查看我的授权
    int AUTHORITY_TYPE_MY = 1;
    // 授权成功后界面
    String AUTHORITY_TYPE = "authorityType";
    /**
     * These 0 and 1 values repeat AUTHORITY_TYPE_SIGIN and AUTHORITY_TYPE_MY, so an int alone does
     * not tell which group it belongs to.
     */
    int AUTHORITY_SUCC_INFO = 0;
    int AUTHORITY_SUCC_CAR = 1;
    //0:未实名认证  1:实名认证通过  2:实名认证中  3:实名认证失败
    int AUTHTICATION_STATE_NOT = 0;
    int AUTHTICATION_STATE_SUCCESS = 1;
    int AUTHTICATION_STATE_DOING = 2;
    int AUTHTICATION_STATE_FAIL = 3;
    //认证车辆类型
    String AUTHORITY_SUCC_TYPE = "authoritySuccType";
    // 是否设置过密码
    int SETPASSWORD_NOT = 1;
    /**
     * Here 1 means the password is not set and 0 means it is set, the reverse of the 1-yes/0-no
     * receipt and bill pairs.
     */
    int SETPASSWORD_YES = 0;
    // 注册时设备类型
    // 设备类型安卓
    int REGEDITDEVICE_TYPE_ANDROID = 1;
    // 设备类型ios
    int REGEDITDEVICE_TYPE_IOS = 2;
    // 货源状态常量
    //全部
    int STATE_ALL = 0;
    //待接单
    int STATE_CANCEL = 1;
    //异常单
    int STATE_SIGN_ABNORMAL = 2;
    //待支付
    int STATE_ASSIGN = 3;
    //待签收
    int STATE_ACCEPT = 4;
    //待派车
    int STATE_REFUSE = 5;
    //已派车
    int STATE_ALLOCTION = 6;
    //已完成
    int STATE_FINISH = 9;
    //待评价
    int STATE_ASSESS = 10;
    //装货中
    int STATE_CARGO = 11;
    //已发车
    int STATE_SIGN = 7;
    //运输中
    int STATE_OVER = 12;
    //回单状态
    int RECEIPTSTATUS_NOT = 0;
    /**
     * Receipt states use 0, 1 and 3, and 2 is not assigned. The goods-source states above use 0 to
     * 7 and 9 to 12, and their declaration order does not follow the numbers.
     */
    int RECEIPTSTATUS_OK = 1;
    int RECEIPTSTATUS_CONFIRM = 3;
    // 邀请码----相关类型----需要完成也提醒----待完成
    // 货源状态11
    int RELATEDREMIND_TYPE_NOT = 0;
    // 货源状态6/7
    int RELATEDREMIND_TYPE_YES = 1;
    // 货源状态6/7
    int STATE_SIGN_NORMAL = 1;
    //绑定银行卡 :0:认证中 1未认证-----根据code区分-----1:审核不通过;0:已认证;2:未认证;3:审核中-----0:审核通过 1.审核中 2.未认证 3.审核不通过
    //0:审核通过 1.审核中 2.未认证 3.审核不通过
    String KEY_BINKBANKCHECK = "bindBankCheck";

    //签收异常标记位
    int SIGNABNORMAL_STATE_SHORT = 1;
    /**
     * The five abnormal-sign codes run from 1 to 5. 3 equals 1 | 2, but 5 equals 1 | 4, so masking
     * these values as bits would mix shortage with other.
     */
    int SIGNABNORMAL_STATE_DAMAGE = 2;
    int SIGNABNORMAL_STATE_SHORTANDDAMAGE = 3;
    int SIGNABNORMAL_STATE_COMPREHENSIVEACCIDENT = 4;
    int SIGNABNORMAL_STATE_OTHER = 5;

    // 接货方式
    // 普通
    int RECEIPT_WAY_EXPRESSMAIL = 1;
    //回车
    int RECEIPT_WAY_BRINGBACKTOTHECAR = 2;

    // 支付方式
    // 在线支付
    int PAY_MODE_ONLINE = 1;
    // 线下支付
    int PAY_MODE_OFFLINE = 2;
    // 平台垫付
    int PAY_MODE_PLATEFORM = 3;
    //是否出价
    int OFFER_STATE_YES = 1;
    /**
     * OFFER_STATE uses 1 for yes and 0 for no, and ORDER_STATE_NO below defines only the 0 value.
     */
    int OFFER_STATE_NO = 0;
    //是否已下订单
    int ORDER_STATE_NO = 0;
    // 支付方式
    // 支付宝
    int PAY_WAY_ALIPAY = 1;
    //	微信
    int PAY_WAY_WECHAT = 2;
    //	银联
    int PAY_WAY_UNION = 3;
    // 信联2
    int PAY_WAY_XINLIAN = 5;
    // 支付状态
    // 待支付
    int STATE_PAY_WEIT = 1;
    //已支付
    int STATE_PAY_OVER = 3;

    /**
     * UnionPay mode codes are two-character strings, "01" for test and "00" for production, so
     * they are compared as text, not as numbers.
     */
    String UNIONPAY_MODE_TEST = "01";
    String UNIONPAY_MODE_OFFCIAL = "00";
    /**
     * Financial-service states run from 0 to 5, and SUCCESS_NOLIMIT = 6 is declared further down.
     * The WYT states reuse 0 to 3 with other meanings: NOTOPEN is 4 in this group but 0 in that
     * one.
     */
    int FINANCIALSERVICE_STATE_NOT = 0;
    int FINANCIALSERVICE_STATE_DOING = 1;
    int FINANCIALSERVICE_STATE_SUCCESS = 2;
    int FINANCIALSERVICE_STATE_FAIL = 3;
    int FINANCIALSERVICE_STATE_NOTOPEN = 4;
    int FINANCIALSERVICE_STATE_OPEN = 5;
    String KEY_TRIPFINANCIAL = "tripfinancial";
    int FINANCIALSERVICE_WYT_STATE_NOTOPEN = 0;
    int FINANCIALSERVICE_WYT_STATE_DOING = 1;
    int FINANCIALSERVICE_WYT_STATE_SUCCESS = 2;
    int FINANCIALSERVICE_WYT_STATE_FAIL = 3;
    String KEY_TRIPCAR = "tripcar";
    int FINANCIALSERVICE_STATE_SUCCESS_NOLIMIT = 6;
    /**
     * Car-authentication states share the values 1 and 2 with AUTHTICATION_STATE_SUCCESS and
     * AUTHTICATION_STATE_DOING.
     */
    int AUTHTICATIONCAR_STATE_SUCCESS = 1;
    int AUTHTICATIONCAR_STATE_DOING = 2;

    //公用分页请求条数
    int COMMOM_PAGESIZE = 10;
    //获取数据分隔符
    String SPLITARRAYSTRING = ",";
    /**
     * Neither "," nor "@" is a regex metacharacter, so both can be passed to String.split as they
     * are.
     */
    String SPLITTWOARRAYSTRING = "@";
    String APKNAME = "YLTSJ.apk";
    /**
     * The value is computed once by calling Environment when the interface initializes. It ends
     * with a separator, so SDCARDPATH + APKNAME gives the external storage path followed by
     * /data/YLTSJ.apk.
     */
    String SDCARDPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "data" + File.separator;

    //任务有关变量类
    //所有任务
    int TASKALLSTATE = 0;
    //抢货单
    int TASKLANHUOSTATE = 1;
    //签收异常单
    int TASKSIGNSTATE = 2;
    //已签收订单
    int TASKSIGNEDSTATE = 3;
}
