/*
 * Supplies the fixed vocabulary the client shares with its server: dotted method names under the
 * mapps prefix, short request parameter keys with their allowed values, keys for stored settings
 * and broadcasts, and int result codes that mostly come as an OK value and an ERROR value per
 * call. There are no methods; every member is static and is read by name from other classes. Most
 * members are final compile-time constants, which the Java compiler copies into every class that
 * reads them, so a changed value only reaches callers that are recompiled. The fields from WGIP to
 * WGPORT_KEY near the end are not final, so they are shared mutable state that any code may
 * reassign at runtime.
 */
package com.welmerex.mos.connect;

/**
 * Abstract only so that the class itself cannot be created with new; it declares no abstract
 * methods, so a subclass or a static import could still reach the same names without the class
 * prefix.
 */
public abstract class Constants {

    /**
     * APPKEY_MOS and APPKEY_WG hold the same text, appKey, so they name one parameter; only their
     * values, mos and quanzi, differ.
     */
    public static final String APPKEY_MOS="appKey";
    public static final String APPKEY_MOS_VALUE="mos";
    public static final String APPKEY_WG="appKey";
    public static final String APPKEY_WGVAULE="quanzi";
    /**
     * Parameter key kept separate from SESSIONID further down; the two texts, mpsession and
     * sessionId, are different keys and are not interchangeable.
     */
    public static final String MPSESSION="mpsession";
    public static final String FORMAT_XML="xml";
    public static final String FORMAT_BIN="bin";
    public static final String FORMAT_JSON="json";
    /**
     * Key for which FORMAT_XML, FORMAT_BIN and FORMAT_JSON above are the three listed values, all
     * lower case.
     */
    public static final String FORMAT="format";

    public static final String AVAILABILITY="availability";
    // login & logout & resetPassword
    public final static String METHOD_LOGIN = "mapps.userservice.login";
    /**
     * A plain key like DEVICE_OS and DEVICE_RESOLUTION below, although it sits among the method
     * names.
     */
    public final static String DEVICE_MODEL ="device";
    public final static String METHOD_LOGOUT = "mapps.userservice.logout";
    public static final String METHOD_IM_PCOFFLINE="mapps.im.device.offline";
    public final static String METHOD_UPDATE_MYINFO = "mapps.contact.member.updatemyinfo";
    public final static String METHOD_RESETPASSWORD = "mapps.userservice.changepassword";
    public final static String METHOD_CHECK_NETWORK = "mapps.client.networkcheck";
    /**
     * Int result pair for the network check; the ERROR value is the OK value plus one, the same
     * layout as LOGIN_OK 1000 and LOGIN_ERROR 1001. These ints share one number space with every
     * other code in the class. If two of them ever label cases in one switch, equal values are
     * rejected by the compiler as duplicate case labels, so a new code should take a number not
     * used anywhere in the file.
     */
    public final static int CHECK_NETWORK_OK = 1044;
    public final static int CHECK_NETWORK_ERROR = 1045;


    public static final String DEVICE_OS="os";
    public static final String DEVICE_RESOLUTION="resolution";

    // 查询
    public final static String METHOD_ONLINE_GET = "mapps.contact.online.get";
    /**
     * ONLINE_GET has three outcomes, 1105, 1106 and 1117. The third is not next to its siblings:
     * 1107 to 1116 are taken by the view, search, member and department codes, so it follows
     * MYDEPARTMENT_GET_ERROR 1116.
     */
    public final static int ONLINE_GET_OK = 1105;
    public final static int ONLINE_GET_ERROR = 1106;
    public final static int ONLINE_GET_ERROR_NOPRIVILEGE = 1117;

    public final static String METHOD_ONLINEVIEW_GET = "mapps.contact.online.view";
    public final static int ONLINEVIEW_GET_OK = 1107;
    public final static int ONLINEVIEW_GET_ERROR = 1108;

    /**
     * Unlike its neighbours, this method name has no OK or ERROR codes declared beside it.
     */
    public final static String METHOD_ONLINEVIEW_SEARCH = "mapps.contact.getfield.list";

    public final static String METHOD_ONLINE_ADDFRIENDSEARCH = "mapps.contact.online.addfriendsearch";
    public final static int ONLINE_ADDFRIENDSEARCH_OK = 1113;
    public final static int ONLINE_ADDFRIENDSEARCH_ERROR = 1114;

    public final static String METHOD_ONLINE_SEARCH = "mapps.contact.online.search";
    public final static int ONLINE_SEARCH_OK = 1109;
    public final static int ONLINE_SEARCH_ERROR = 1110;

    public final static String METHOD_ONLINE_IMMEMBER = "mapps.contact.online.immember";
    public final static int ONLINE_IMMEMBER_OK = 1111;
    public final static int ONLINE_IMMEMBER_ERROR = 1112;

    public final static String METHOD_ONLINE_SEARCH_OLNYORG = "mapps.contact.online.member.search";


    /**
     * Declared with ERROR first, but the values keep the usual order: OK is 1086 and ERROR is
     * 1087. Declaration order has no effect; only the values matter.
     */
    public final static String METHOD_GETFIELDATTRS_GET = "mapps.contact.getfieldattrs";
    public final static int GET_FIELDATTRS_ERROR = 1087;
    public final static int GET_FIELDATTRS_OK = 1086;
    /**
     * These are event codes, not call results, yet they sit in the same range. 1030 to 1033 fill
     * the gap between GET_ORG_LOGO_ERROR 1029 and GET_MEMBER_PHOTO_OK 1034, so this range has no
     * free numbers left.
     */
    public static final int CLEAR_SEARCH_INPUT = 1031;

    /**
     * Settings key string. If a value has been stored under this text, renaming it leaves the old
     * value unread under the new key; the same holds for the other PREFERENCE_, SETTING_ and
     * LAST_REFRESH_ keys in the class.
     */
    public static final String PREFERENCE_CREATE_SHORTCUT = "preference_create_shortcut";

    // 虚拟组
    public final static String METHOD_MEMBERMATCH_GET = "mapps.contact.online.fuzzymatch";

    // 消息免打扰接口
    public final static String METHOD_MEMBERUNDISTURB_GET = "mapps.im.undisturb.get";

    /**
     * Charset names in the form accepted by java.nio.charset.Charset.forName. Every Java runtime
     * must support UTF-8, but GBK is not among the required charsets, so whether a lookup by this
     * name succeeds depends on the runtime.
     */
    public final static String CHARSET_GBK = "GBK";
    public final static String CHARSET_UTF8 = "UTF-8";

    /**
     * Plain parameter or storage keys, not values; the text is what is matched, so case matters.
     */
    public final static String USERNAME = "username";
    public final static String PASSWORD = "password";

    /**
     * One key has an underscore and the other does not, serverip against server_port. Copy each
     * text exactly rather than deriving one from the other.
     */
    public final static String SERVER_IP = "serverip";
    public final static String SERVER_PORT = "server_port";

    public final static String SESSIONID = "sessionId";

    /**
     * Favourite-message method names, all under mapps.im.message.favorite; the query name ends in
     * query, not search.
     */
    public static final String COLLECT_ADD = "mapps.im.message.favorite.add";
    public static final String COLLECT_DEL = "mapps.im.message.favorite.del";
    public static final String COLLECT_GET = "mapps.im.message.favorite.get";
    public static final String COLLECT_SEARCH = "mapps.im.message.favorite.query";

    // 反馈
    public static final String SEND_FEEDBACK_REQUEST = "mapps.feedback.send";
    /**
     * Parameter key that sits beside the feedback method name; it is a key, not a method.
     */
    public static final String SEND_FEEDBACK_REQUEST_PARAM_ECID = "ecid";


    // 免打扰
    // 查询
    public static final String METHOD_IM_GET = "mapps.im.user.undisturb.get";
    // 设置
    public static final String METHOD_IM_SET = "mapps.im.user.undisturb.set";

    /**
     * Short parameter keys, v for the version and type.
     */
    public final static String VERSION = "v";
    public final static String TYPE = "type";

    /**
     * SIGN is the parameter key; the two SIGN_METHOD_ values offer md5 or hmac as lower-case
     * names.
     */
    public final static String SIGN = "sign";
    public final static String SIGN_METHOD_MD5 = "md5";
    public final static String SIGN_METHOD_HMAC = "hmac";
    public final static String SIGN_VALUE = "123456";
    /**
     * The int results for METHOD_UPDATE_MYINFO near the top; 1042 and 1043 fill the gap between
     * SET_LOCAL_GROUP_ERROR 1041 and CHECK_NETWORK_OK 1044.
     */
    public final static int UPDATE_MYINFO_OK = 1042;
    public final static int UPDATE_MYINFO_ERROR = 1043;

    /**
     * The department lookup's results, 1115 and 1116, close the run of online codes that begins at
     * 1105.
     */
    public final static String METHOD_MYDEPARTMENT_GET = "mapps.contact.online.mydepartment";
    public final static int MYDEPARTMENT_GET_OK = 1115;
    public final static int MYDEPARTMENT_GET_ERROR = 1116;

    // 通用
    public final static String RESULT_ERROR = "0";
    /**
     * The RESULT_ codes are Strings, not ints, so they must be compared with equals; == on two
     * Strings compares references and can be false for equal text. Here 0 is error, 1 is ok and 2
     * is the getdb outcome.
     */
    public final static String RESULT_OK = "1";
    public final static String RESULT_GETDB = "2";
    /**
     * Its text, 1021, is the same digits as the int DELETE_MY_GROUP_ERROR, but a String never
     * equals an Integer, so comparing the two needs an explicit conversion on one side.
     */
    public static final String RESULT_INVALIDE = "1021";
    /**
     * Six characters, 100000, so a reply holding this text does not match RESULT_OK, which is 1.
     * Each outcome has to be tested on its own.
     */
    public static final String RESULT_WG_OK = "100000";

    /**
     * Data-change event codes. Members take 1030 and the two group events take 1032 and 1033, with
     * CLEAR_SEARCH_INPUT holding 1031 between them.
     */
    public static final int ENTER_MEMBER_DATA_CHANGED = 1030;
    public static final int ENTER_GROUP_DATA_CHANGED = 1033;
    public static final int LOCAL_GROUP_DATA_CHANGED = 1032;

    public static final String PREFERENCE_UPDATE_PRELOAD_LOCALEDATA = "preference_update_preload_localedata";

    public static final String PREFERENCE_IS_PUSH_SERVICE_OPEN = "preference_is_push_service_open";

    // 登录
    public final static int LOGIN_OK = 1000;
    /**
     * From LOGIN_OK 1000 up to GET_ORG_LOGO_ERROR 1029 the numbers are taken by fifteen OK and
     * ERROR pairs, each ERROR one above its OK, so no number in that range is free.
     */
    public final static int LOGIN_ERROR = 1001;

    // 注销
    public final static int LOGOUT_OK = 1022;
    public final static int LOGOUT_ERROR = 1023;

    // 查询组织组视图
    public final static int GET_GROUP_OK = 1002;
    public final static int GET_GROUP_ERROR = 1003;

    // 查询没有组织的人员
    public final static int GET_MEMBER_OK = 1004;
    public final static int GET_MEMBER_ERROR = 1005;

    // 本地同步
    public final static int CHECK_MEMBER_OK = 1006;
    public final static int CHECK_MEMBER_ERROR = 1007;

    // 本地更新人员
    public final static int GET_CHANGED_MEMBER_OK = 1008;
    public final static int GET_CHANGED_MEMBER_ERROR = 1009;

    // 查询系统参数
    public final static int GET_SYSPARAM_OK = 1010;
    public final static int GET_SYSPARAM_ERROR = 1011;

    // 查询我的负责组
    public final static int GET_MY_GROUP_OK = 1012;
    public final static int GET_MY_GROUP_ERROR = 1013;

    // 查询我是谁
    public final static int WHO_AM_I_OK = 1014;
    public final static int WHO_AM_I_ERROR = 1015;

    // 添加我的负责组
    public final static int ADD_MY_GROUP_OK = 1016;
    public final static int ADD_MY_GROUP_ERROR = 1017;

    // 更新我的负责组
    public final static int UPDATE_MY_GROUP_OK = 1018;
    public final static int UPDATE_MY_GROUP_ERROR = 1019;

    // 删除我的负责组
    public final static int DELETE_MY_GROUP_OK = 1020;
    public final static int DELETE_MY_GROUP_ERROR = 1021;

    // 设置我的负责组
    public final static int SET_MY_GROUP_OK = 1038;
    /**
     * 1034 to 1047 continue the pairs above, but they are declared out of numeric order: photo
     * codes first, then the set-group codes 1038 to 1041, while 1042 to 1047 are declared
     * elsewhere in the file.
     */
    public final static int SET_MY_GROUP_ERROR = 1039;

    // 设置本地组
    public final static int SET_LOCAL_GROUP_OK = 1040;
    public final static int SET_LOCAL_GROUP_ERROR = 1041;

    // 查询人员照片
    public final static int GET_MEMBER_PHOTO_OK = 1034;
    public final static int GET_MEMBER_PHOTO_ERROR = 1035;

    // 上传自己的照片
    public final static int UPLOAD_MEMBER_PHOTO_OK = 1036;
    public final static int UPLOAD_MEMBER_PHOTO_ERROR = 1037;

    // 意见反馈
    public static final int FEEDBACK_OK = 1024;
    public static final int FEEDBACK_ERROR = 1025;

    /**
     * The 1026 and 1027 pair, declared between feedback and organisation logo, with no heading of
     * its own.
     */
    public static final int CONVERT_ENTERMEMBERS_OK = 1026;
    public static final int CONVERT_ENTERMEMBERS_ERROR = 1027;

    // 查询组织的LOGO
    public final static int GET_ORG_LOGO_OK = 1028;
    public final static int GET_ORG_LOGO_ERROR = 1029;

    // 重置密码
    public final static int RESET_PASSWORD_OK = 1046;
    public final static int RESET_PASSWORD_ERROR = 1047;

    // 同步增量数据相关返回码
    public final static int GET_CHANGED_MEMBER_HASMORE = 1048;
    /**
     * The four codes 1048 to 1051 leave no gap, but they are declared out of order, with
     * GET_CHANGED_GROUP_HASMORE 1049 last.
     */
    public final static int GET_GROUP_HASMORE = 1050;
    public final static int GET_MEMBER_HASMORE = 1051;
    public final static int GET_CHANGED_GROUP_HASMORE = 1049;

    //文章获取相关返回码
    public final static int WG_GROUP_ARTICLELIST_GET_OK = 2020;
    /**
     * These two 2000-range codes are declared here among the 1000 block. Together with the WG
     * block further down they fill 2020 and 2021, so searching only that block would miss them.
     */
    public final static int WG_GROUP_ARTICLELIST_GET_ERROR = 2021;


    //查询组织用户
    public static final int GET_CHANGED_GROUP_OK = 1052;
    public final static int GET_CHANGED_GROUP_ERROR = 1053;

    // 常用联系人查询
    public final static int GET_IMFREQUENTCONTACT_OK = 1054;
    public final static int GET_IMFREQUENTCONTACT_ERROR = 1055;

    // 常用联系人插入
    public final static int ADD_IMFREQUENTCONTACT_OK = 1056;
    public final static int ADD_IMFREQUENTCONTACT_ERROR = 1057;

    // 常用联系人删除
    public final static int DELETE_IMFREQUENTCONTACT_OK = 1058;
    public final static int DELETE_IMFREQUENTCONTACT_ERROR = 1059;

    // 获取群组列表
    public final static int GET_IMGROUP_OK = 1060;
    public final static int GET_IMGROUP_ERROR = 1061;

    // 新建群
    public final static int ADD_IMGROUP_OK = 1062;
    public final static int ADD_IMGROUP_ERROR = 1063;

    //变更群
    public final static int CHANGE_IMGROUP_OK = 1064;
    public final static int CHANGE_IMGROUP_ERROR = 1065;

    //删除群
    public final static int DELETE_IMGROUP_OK = 1066;
    public final static int DELETE_IMGROUP_ERROR = 1067;

    //邀请加入群
    public final static int INVITE_IMGROUPMEMBER_OK = 1068;
    public final static int INVITE_IMGROUPMEMBER_ERROR = 1069;

    //注销本人
    public final static int LOGOUT_IMGROUPMEMBER_OK = 1070;
    public final static int LOGOUT_IMGROUPMEMBER_ERROR = 1071;

    //剔除人员
    public final static int DELETE_IMGROUPMEMBER_OK = 1072;
    public final static int DELETE_IMGROUPMEMBER_ERROR = 1073;

    //查询群成员
    public final static int QUERY_IMGROUPMEMBER_OK = 1074;
    public final static int QUERY_IMGROUPMEMBER_ERROR = 1075;

    //修改照片
    public final static int UPDATEPHOTO_OK = 1076;
    public final static int UPDATEPHOTO_ERROR = 1077;

    //下载DB
    public final static int DOWNLOADCONTACTDB_OK = 1078;
    public final static int DOWNLOADCONTACTDB_ERROR = 1079;

    //获取群基本信息
    public final static int GET_IMGROUPBYID_OK = 1080;
    public final static int GET_IMGROUPBYID_ERROR = 1081;

    //免打扰设置
    public final static int NOTDISTURB_OK = 1082;
    public final static int NOTDISTURB_ERROR = 1083;

    //免打扰列表获取
    public final static int GET_UNTDISTURB_OK = 1084;
    public final static int GET_UNTDISTURB_ERROR = 1085;

    //重置通讯录
    public final static int RESETDB_OK = 1092;
    /**
     * Three codes under one heading: 1090 and 1091 for the check, and 1092 with no matching error
     * code. 1086 to 1089 are taken by the field-attribute and privilege codes.
     */
    public final static int GET_CHECK_ERROR = 1091;
    public final static int GET_CHECK_OK = 1090;

    //好友分类接口
    public final static int GET_FRIENDTYPE_OK = 1095;
    /**
     * The handle pair, 1093 and 1094, is numerically lower than the get pair, 1095 and 1096,
     * although it is declared after it.
     */
    public final static int GET_FRIENDTYPE_ERROR = 1096;
    public final static int HANDLE_FRIENDTYPE_OK = 1093;
    public final static int HANDLE_FRIENDTYPE_ERROR = 1094;

    //好友管理接口
    public final static int GET_MYFRIEND_OK = 1097;
    /**
     * 1097 to 1104 are four consecutive OK and ERROR pairs, in the same order as the four method
     * names METHOD_MYFRIEND_GET to METHOD_CHANGETYPEFRIEND_GET.
     */
    public final static int GET_MYFRIEND_ERROR = 1098;
    public final static int ADDORDEL_MYFRIEND_OK = 1099;
    public final static int ADDORDEL_MYFRIEND_ERROR = 1100;
    public final static int ACCORREJECT_MYFRIEND_OK = 1101;
    public final static int ACCORREJECT_MYFRIEND_ERROR = 1102;
    public final static int CHANGETYPE_MYFRIEND_OK = 1103;
    public final static int CHANGETYPE_MYFRIEND_ERROR = 1104;
    //是否VIP用户
    public final static int GET_PRIVILEGE_OK = 1088;
    /**
     * Declared after the friend codes, but numerically the 1088 and 1089 pair sits before them.
     */
    public final static int GET_PRIVILEGE_ERROR = 1089;

    //单聊文件上传相关
    public final static int WG_FILESERVICE_FILE_UPLOAD_OK = 2060;
    public final static int WG_FILESERVICE_FILE_UPLOAD_ERROR = 2061; //单聊文件上传

    // 群文件上传接口相关
    // 群文件小文件上传初始化接口
    public final static int WG_MULTIUPLOAD_INITIATE_OK = 2062;
    /**
     * The multipart upload codes run 2062 to 2067. Complete holds 2064 and 2065 while upload holds
     * 2066 and 2067, so the numbers do not follow the order of the three method names.
     */
    public final static int WG_MULTIUPLOAD_INITIATE_ERROR = 2063;
    // 群文件小文件完成上传接口
    public final static int WG_MULTIUPLOAD_COMPLETE_OK = 2064;
    public final static int WG_MULTIUPLOAD_COMPLETE_ERROR = 2065;
    // 群文件小文件上传进度
    public final static int WG_MULTIUPLOAD_UPLOAD_OK = 2066;
    public final static int WG_MULTIUPLOAD_UPLOAD_ERROR = 2067;

    //工作组数据接口
    public final static String METHOD_WG_GROUP_RECOMMEND_GET="mapps.wg.group.recommend";
    /**
     * Each value from here to METHOD_WG_ARTICLE_DEL starts with mapps.wg, except the five upload
     * names, which start with mapps.fileservice even though their constants carry WG_.
     */
    public final static String METHOD_WG_GROUP_BG_IMAGES_GET="mapps.wg.bg.images";
    public final static String METHOD_WG_GROUP_BG_SETIMG_GET="mapps.wg.bg.setimg";
    public final static String METHOD_WG_GROUP_USERBG_SETIMG_GET="mapps.wg.userbg.setimg";

    public final static String METHOD_WG_GROUP_SEARCH_GET="mapps.wg.group.search";
    public final static String METHOD_WG_GROUP_DETAIL_GET="mapps.wg.group.detail";
    public final static String METHOD_WG_GROUP_PASSTO_GET="mapps.wg.group.passto";
    public final static String METHOD_WG_GROUP_FOLLOWUSERS_GET="mapps.wg.group.followusers";
    public final static String METHOD_WG_GROUP_ARTICLEUSERLIST_GET="mapps.wg.article.userlist";
    public final static String METHOD_WG_GROUP_ARTICLEDETAIL_GET="mapps.wg.article.detail";
    public final static String METHOD_WG_GROUP_ARTICLEMOREREPLY_GET="mapps.wg.article.morereply";
    public final static String METHOD_WG_GROUP_ARTICLEHOTLIST_GET="mapps.wg.article.hotlist";
    //文章列表
    public final static String METHOD_WG_GROUP_ARTICLELIST_GET="mapps.wg.article.list";

    public final static String METHOD_WG_GROUP_ARTICLELIKELIST_GET="mapps.wg.article.likelist";
    public final static String METHOD_WG_GROUP_ARTICLEFAV="mapps.wg.article.fav";
    public final static String METHOD_WG_GROUP_ARTICLEUNFAV="mapps.wg.article.unfav";
    public final static String METHOD_WG_GROUP_ARTICLETOP="mapps.wg.article.top";
    public final static String METHOD_WG_GROUP_ARTICLEUNTOP="mapps.wg.article.untop";
    public final static String METHOD_WG_GROUP_ARTICLEREPLY="mapps.wg.article.reply";
    public final static String METHOD_WG_GROUP_ARTICLEFAVLIST_GET="mapps.wg.article.favlist";

    public final static String METHOD_WG_GROUP_REPLY_OPTION="mapps.wg.reply.option";
    public final static String METHOD_WG_GROUP_REMOVEFOLLOW="mapps.wg.group.removefollow";
    public final static String METHOD_WG_GROUP_FOLLOW="mapps.wg.group.follow";
    public final static String METHOD_WG_ARTICLE_PUBLISHARTICLE="mapps.wg.article.publisharticle";
    /**
     * The publish name is a prefix of the publisharticle name above it, so a startsWith test on
     * the shorter one would also match the longer; compare method names with equals.
     */
    public final static String METHOD_WG_ARTICLE_PUBLISH="mapps.wg.article.publish";
    public final static String METHOD_WG_GROUP_CONCERNALL_GET="mapps.wg.group.concernall";
    public final static String METHOD_WG_GROUP_MYFOLLOW="mapps.wg.group.myfollow";
    public final static String METHOD_WG_GROUP_CREATE="mapps.wg.group.create";
    public final static String METHOD_WG_GROUP_CANCELFOLLOW="mapps.wg.group.cancelfollow";
    public final static String METHOD_WG_GROUP_EDIT="mapps.wg.group.edit";
    public final static String METHOD_WG_GROUP_DELETE="mapps.wg.group.delete";
    public final static String METHOD_WG_FOLLOWEDIT="mapps.wg.follow.edit";
    public final static String METHOD_WG_GROUP_ARTICLLIKE="mapps.wg.article.like";
    public final static String METHOD_WG_GROUP_ARTICLUNLIKE="mapps.wg.article.unlike";
    public final static String METHOD_WG_GROUP_ARTICLDELREPLY="mapps.wg.article.delreply";
    public final static String METHOD_WG_GROUP_NICKSET="mapps.wg.group.nickset";
    public final static String METHOD_WG_GROUP_ADDASSIST="mapps.wg.group.addassist";
    public final static String METHOD_WG_GROUP_SETUPINIT="mapps.wg.setup.init";
    public final static String METHOD_WG_MULTIFILESERVICE_FILE_UPLOAD="mapps.fileservice.multifile.upload";
    public final static String METHOD_WG_FILESERVICE_FILE_UPLOAD="mapps.fileservice.singlefile.upload";
    public static final String METHOD_WG_MULTIUPLOAD_INITIATE = "mapps.fileservice.multiupload.initiate";
    public static final String METHOD_WG_MULTIUPLOAD_UPLOAD = "mapps.fileservice.multiupload.upload";
    public static final String METHOD_WG_MULTIUPLOAD_COMPLETE = "mapps.fileservice.multiupload.complete";
    public final static String METHOD_WG_ARTICLE_DEL="mapps.wg.article.del";


    /**
     * Message and search method names; their int results are declared further down.
     */
    public final static String METHOD_WG_MSG_SETUP="mapps.wg.msg.setup";
    public final static String METHOD_WG_MSG_CONFIG_GET="mapps.wg.msg.config";
    public final static String METHOD_WG_MSG_LIST_GET="mapps.wg.msg.list";
    public final static String METHOD_WG_PERSON_MORE_GET="mapps.wg.person.more";
    public final static String METHOD_WG_MIX_SEARCH_GET="mapps.wg.mix.search";

    //mark
    public final static String METHOD_WG_GROUP_TOPIC_ARTICLELIST_GET="mapps.mark.article.list";

    /**
     * The WG result block begins at 2000. 2000 to 2019 are taken by ten pairs in numeric order.
     */
    public final static int WG_GROUP_RECOMMEND_GET_OK = 2000;
    public final static int WG_GROUP_RECOMMEND_GET_ERROR = 2001;


    public final static int WG_GROUP_SEARCH_GET_OK = 2002;
    public final static int WG_GROUP_SEARCH_GET_ERROR = 2003;
    public final static int WG_GROUP_DETAIL_GET_OK = 2004;

    public final static int WG_GROUP_DETAIL_GET_ERROR = 2005;
    public final static int WG_GROUP_CREATE_OK = 2006;
    public final static int WG_GROUP_CREATE_ERROR = 2007;
    public final static int WG_GROUP_EDIT_OK = 2008;
    public final static int WG_GROUP_EDIT_ERROR = 2009;
    public final static int WG_GROUP_DELETE_OK = 2010;
    public final static int WG_GROUP_DELETE_ERROR = 2011;
    public final static int WG_GROUP_FOLLOW_OK = 2012;
    public final static int WG_GROUP_FOLLOW_ERROR = 2013;
    public final static int WG_FOLLOWEDIT_OK = 2014;
    public final static int WG_FOLLOWEDIT_ERROR = 2015;
    public final static int WG_GROUP_CANCELFOLLOW_OK = 2016;
    public final static int WG_GROUP_CANCELFOLLOW_ERROR = 2017;
    public final static int WG_GROUP_MYFOLLOW_OK = 2018;
    public final static int WG_GROUP_MYFOLLOW_ERROR = 2019;

    /**
     * 2022 to 2049 are all taken by fourteen pairs, declared out of numeric order: the hot list's
     * 2022 and the user list's 2024 appear below the fav and like codes.
     */
    public final static int WG_GROUP_ARTICLEDETAIL_GET_OK = 2026;
    public final static int WG_GROUP_ARTICLEDETAIL_GET_ERROR = 2027;
    public final static int WG_GROUP_ARTICLEMOREREPLY_GET_OK = 2028;
    public final static int WG_GROUP_ARTICLEMOREREPLY_GET_ERROR = 2029;
    public final static int WG_GROUP_ARTICLEFAV_OK = 2032;
    public final static int WG_GROUP_ARTICLEFAV_ERROR = 2033;
    public final static int WG_GROUP_ARTICLEUNFAV_OK = 2034;
    public final static int WG_GROUP_ARTICLEUNFAV_ERROR = 2035;
    public final static int WG_GROUP_ARTICLETOP_OK = 2036;
    public final static int WG_GROUP_ARTICLETOP_ERROR = 2037;
    public final static int WG_GROUP_ARTICLEUNTOP_OK = 2038;
    public final static int WG_GROUP_ARTICLEUNTOP_ERROR = 2039;
    public final static int WG_GROUP_ARTICLEREPLY_OK = 2040;
    public final static int WG_GROUP_ARTICLEREPLY_ERROR = 2041;

    public final static int WG_GROUP_ARTICLDELREPLY_OK = 2042;
    public final static int WG_GROUP_ARTICLDELREPLY_ERROR = 2043;

    public final static int WG_GROUP_ARTICLLIKE_OK = 2044;
    public final static int WG_GROUP_ARTICLLIKE_ERROR = 2045;

    public final static int WG_GROUP_ARTICLUNLIKE_OK = 2046;
    public final static int WG_GROUP_ARTICLUNLIKE_ERROR = 2047;



    public final static int WG_GROUP_ARTICLELIKELIST_GET_OK = 2030;

    public final static int WG_GROUP_ARTICLELIKELIST_GET_ERROR = 2031;

    public final static int WG_GROUP_ARTICLEFAVLIST_GET_OK = 2048;
    public final static int WG_GROUP_ARTICLEFAVLIST_GET_ERROR = 2049;

    public final static int WG_GROUP_ARTICLEHOTLIST_GET_OK = 2022;
    public final static int WG_GROUP_ARTICLEHOTLIST_GET_ERROR = 2023;

    public final static int WG_GROUP_ARTICLEUSERLIST_GET_OK = 2024;
    public final static int WG_GROUP_ARTICLEUSERLIST_GET_ERROR = 2025;

    /**
     * Two separate pairs, 2050 and 2051 for publisharticle and 2052 and 2053 for publish, matching
     * the two method names that share a prefix.
     */
    public final static int WG_ARTICLE_PUBLISHARTICLE_OK = 2050;
    public final static int WG_ARTICLE_PUBLISHARTICLE_ERROR = 2051;

    public final static int WG_ARTICLE_PUBLISH_OK = 2052;
    public final static int WG_ARTICLE_PUBLISH_ERROR = 2053;


    public final static int WG_GROUP_CONCERNALL_GET_OK = 2054;
    public final static int WG_GROUP_CONCERNALL_GET_ERROR = 2055;

    public final static int WG_GROUP_PASSTO_GET_OK = 2056;
    public final static int WG_GROUP_PASSTO_GET_ERROR = 2057;

    public final static int WG_GROUP_ARTICLE_DEL_OK = 2058;
    public final static int WG_GROUP_ARTICLE_DEL_ERROR = 2059;

    public final static int WG_GROUP_REPLY_OPTION_OK = 2088;
    public final static int WG_GROUP_REPLY_OPTION_ERROR = 2089;

    public final static int WG_GROUP_COULD_SAVE_OK = 2090;
    public final static int WG_GROUP_COULD_SAVE_ERROR = 2091;
    public final static int WG_GROUP_COULD_URL_GET_OK = 2092;
    public final static int WG_GROUP_COULD_URL_GET_ERROR = 2093;

    public final static int WG_GROUP_FOLLOWUSERS_GET_OK = 20780;
    public final static int WG_GROUP_FOLLOWUSERS_GET_ERROR = 2081;

    /**
     * 2094 to 2103 are taken by five pairs spread over this stretch: setup, nick, topic list,
     * assist and, further down, remove-follow with 2098 and 2099.
     */
    public final static int WG_GROUP_SETUPINIT_GET_OK = 2094;
    public final static int WG_GROUP_SETUPINIT_GET_ERROR = 2095;

    public final static int WG_GROUP_NICKSET_GET_OK = 2096;
    public final static int WG_GROUP_NICKSET_GET_ERROR = 2097;

    public final static int WG_GROUP_TOPIC_ARTICLELIST_GET_OK = 2100;
    public final static int WG_GROUP_TOPIC_ARTICLELIST_GET_ERROR = 2101;

    public final static int WG_GROUP_SET_ASSIST_OK = 2102;
    public final static int WG_GROUP_SET_ASSIST_ERROR = 2103;


    /**
     * The background codes fill 2082 to 2087: images 2082 and 2083, user background 2084 and 2085,
     * group background 2086 and 2087. They are declared in a different order from the numbers.
     */
    public final static int WG_GROUP_BG_SETIMG_GET_OK = 2086;
    public final static int WG_GROUP_BG_SETIMG_GET_ERROR = 2087;

    public final static int WG_GROUP_BG_IMAGES_GET_OK = 2082;
    public final static int WG_GROUP_BG_IMAGES_GET_ERROR = 2083;
    public final static int WG_GROUP_USERBG_SETIMG_GET_OK = 2084;
    public final static int WG_GROUP_USERBG_SETIMG_GET_ERROR= 2085;

    public final static int WG_GROUP_REMOVE_FOLLOW_OK = 2098;
    public final static int WG_GROUP_REMOVE_FOLLOW_ERROR = 2099;


    /**
     * The mix search holds 2078 and 2079.
     */
    public final static int WG_MIX_SEARCH_GET_OK = 2078;
    public final static int WG_MIX_SEARCH_GET_ERROR = 2079;

    public final static int WG_MSG_LIST_GET_OK = 20706;
    public final static int WG_MSG_LIST_GET_ERROR = 2077;

    public final static int WG_MSG_SETUP_OK = 20704;
    public final static int WG_MSG_SETUP_ERROR = 2075;

    public final static int WG_MSG_CONFIG_GET_OK = 20702;
    public final static int WG_MSG_CONFIG_GET_ERROR = 2073;

    /**
     * Person-more holds 2070 and 2071, just above the multi-file upload pair 2068 and 2069
     * declared below.
     */
    public final static int WG_PERSON_MORE_GET_OK = 2070;
    public final static int WG_PERSON_MORE_GET_ERROR = 2071;


    public final static int WG_MULTIFILESERVICE_FILE_UPLOAD_OK = 2068;
    public final static int WG_MULTIFILESERVICE_FILE_UPLOAD_ERROR = 2069;

    /**
     * Every my-group method shares the mapps.contact.mygroup prefix; the set call's value ends in
     * setgroup, not set.
     */
    public final static String METHOD_SET_MY_GROUP = "mapps.contact.mygroup.setgroup"; // 设置
    public final static String METHOD_MY_GROUP_UPDATE = "mapps.contact.mygroup.update"; // 修改
    public final static String METHOD_MY_GROUP_ADD = "mapps.contact.mygroup.add";   // 添加
    public final static String METHOD_MY_GROUP_DELETE = "mapps.contact.mygroup.delete"; // 删除
    public final static String METHOD_MY_GROUP_GET = "mapps.contact.mygroup.get"; // 查询

    public final static String METHOD_GETDB_GET = "mapps.contact.getdb";

    public final static String METHOD_WHO_AM_I = "mapps.contact.member.whoami";

    /**
     * The group get name below is a prefix of this getchange name, so telling them apart needs a
     * full equals, not startsWith.
     */
    public final static String METHOD_GROUP_GET_CHANGE = "mapps.contact.group.getchange";

    /**
     * The same prefix relation holds for members: mapps.contact.member.get is a prefix of
     * mapps.contact.member.getchange.
     */
    public final static String METHOD_GROUP_GET = "mapps.contact.group.get"; // 查询
    public final static String METHOD_MEMBER_GET = "mapps.contact.member.get"; // 查询
    /**
     * Despite the CHECK in its constant name, this value ends in getchange; the method ending in
     * check is METHOD_MEMBER_CHECK on the next line.
     */
    public final static String METHOD_MEMBER_GET_CHECK = "mapps.contact.member.getchange";
    public final static String METHOD_MEMBER_CHECK = "mapps.contact.member.check";

    public final static String METHOD_MEMBER_GET_SYS_PARAM = "mapps.system.sysparam.get";

    /**
     * Three distinct photo methods: getphoto, updatemyphoto, and updatearkphoto under
     * METHOD_UPDATEPHOTO. The last two differ only in the middle of the word, so copy the constant
     * rather than retyping the text.
     */
    public final static String METHOD_MEMBERPHOTO_GET = "mapps.contact.member.getphoto";
    public final static String METHOD_MEMBERPHOTO_UPDATE = "mapps.contact.member.updatemyphoto";
    public final static String METHOD_UPDATEPHOTO ="mapps.contact.member.updatearkphoto";

    public final static String METHOD_ORGANIZATIONLOGO_GET = "mapps.contact.organization.getlogo";
    public final static String METHOD_UPDATECHECK = "mapps.client.updatecheck";

    /**
     * mapps.im.undisturb is a prefix of METHOD_MEMBERUNDISTURB_GET's mapps.im.undisturb.get, and
     * both differ from METHOD_IM_GET's mapps.im.user.undisturb.get. Three separate names that only
     * equals tells apart.
     */
    public final static String METHOD_NOTDISTURB_GET = "mapps.im.undisturb";

    //重置通迅录
    public final static String METHOD_CHECK_GET = "mapps.contact.update.check";

    //更安全
    public final static String METHOD_PRIVILEGE_GET = "mapps.contact.privilege.get";

    //好友分类
    public final static String METHOD_FRIENDTYPE_GET = "mapps.contact.friendtype.get";
    public final static String METHOD_FRIENDTYPEHANDLE_GET = "mapps.contact.friendtype.handle";

    //好友管理
    public final static String METHOD_MYFRIEND_GET="mapps.contact.myfriend.get";
    public final static String METHOD_ADDORDELFRIENDTYPE_GET="mapps.contact.myfriend.addordel";
    public final static String METHOD_ACCORREJECTFRIENDTYPE_GET="mapps.contact.myfriend.accorreject";
    public final static String METHOD_CHANGETYPEFRIEND_GET="mapps.contact.myfriend.changetype";

    /**
     * Apart from ORGLOGO, each value from here to FRIENDMAXTIMESTAMP is its constant name in lower
     * case with the underscores removed; ORGLOGO's value is organizationlogo.
     */
    public final static String MEMBER_VERSION = "memberversion";
    public final static String GROUP_VERSION = "groupversion";
    public final static String NEW_MEMBER_VERSION = "newmemberversion";
    public final static String UPDATE_MEMBER_VERSION = "updatememberversion";
    public final static String DELETE_MEMBER_VERSION = "deletememberversion";
    public final static String ORGLOGO="organizationlogo";
    public final static String FRIENDMAXTIMESTAMP="friendmaxtimestamp";

    public final static String SHOWGUIDE="showguide";
    /**
     * The value is autologin, not the constant name lower-cased, so search for this text when
     * looking for where it is stored.
     */
    public final static String LOGIN_AUTOMATIC = "autologin";

    public final static String ENABLE_SYSTEM_CONTACTS_OBSERVER="enable_system_contacts_observer";


    public final static String MY_GROUP_VERSION = "mygroupversion";
    /**
     * The bare key method, distinct from the METHOD_ constants, whose values are dotted names such
     * as mapps.userservice.login.
     */
    public final static String METHOD = "method";
    public final static String INNNER_GUIDE_CONTACTS="innner_guide_contacts";
    public final static String INNNER_GUIDE_DETAIL="innner_guide_detail";
    public final static String RESET_INNNER_GUIDE="reset_innner_guide";


    //即时获取联系人
    public final static String METHOD_IMFREQUENTCONTACTS_GET="mapps.im.member.getfrequentcontacts";
    public final static String METHOD_IMFREQUENTCONTACTS_ADD="mapps.im.member.addfrequentcontacts";
    public final static String METHOD_IMFREQUENTCONTACTS_DELETE="mapps.im.member.deletefrequentcontacts";

    /**
     * The group detail, list and management names share mapps.im.group, but the member query at
     * the end of this run uses mapps.im.member.
     */
    public final static String METHOD_IMGROUPBYID_GET="mapps.im.group.querygroupdetail";
    //群列表
    public final static String METHOD_IMGROUP_GET="mapps.im.group.get";
    //建群
    public final static String METHOD_IMGROUP_ADD="mapps.im.group.creategroup";

    //变更群
    public final static String METHOD_IMGROUP_CHANGE="mapps.im.group.modifygroup";

    //删除群
    public final static String METHOD_IMGROUP_DELETE="mapps.im.group.deletegroup";

    //邀请加群
    public final static String METHOD_IMGROUPMEMBER_INVITE="mapps.im.group.invitejoingroup";

    //注销本人
    public final static String METHOD_IMGROUPMEMBER_LOGOUT="mapps.im.group.logoutgroup";

    //剔除人员
    public final static String METHOD_IMGROUPMEMBER_DELETE="mapps.im.group.deletegroupmember";

    //查询本组在线人员
    public final static String METHOD_IMGROUPMEMBER_GET="mapps.im.member.querymember";


    //呼叫相关接口
    //主叫发起通话
    public final static String METHOD_VOIP_CALLINGOUT="mapps.avs.meeting.out";
    //被叫应答
    public final static String METHOD_VOIP_CALLINGJOIN="mapps.avs.meeting.calledjoin";
    //被叫忙拒绝
    public final static String METHOD_VOIP_CALLINGBUSY="mapps.avs.meeting.busy";
    //主叫取消通话
    public final static String METHOD_VOIP_CALLINGCANCEL="mapps.avs.meeting.callingcancel";
    //超时呼叫
    public final static String METHOD_VOIP_CALLINGOVERTIME="mapps.avs.meeting.callovertime";


    /**
     * Pattern letters in java.text.SimpleDateFormat syntax: four-digit year, two-digit month and
     * day, 24-hour hour, minutes and seconds. A formatted value is always 19 characters: 10 for
     * the date, 1 space and 8 for the time.
     */
    public final static String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * java.util.TimeZone.getTimeZone reads GMT+8 as a fixed offset eight hours ahead of GMT, with
     * no daylight-saving changes.
     */
    public final static String DATE_TIMEZONE = "GMT+8";


    /**
     * Action strings for broadcasts; sender and receiver need the identical text.
     */
    public static final String BROADCAST_GOTO_PUSHMAIL_MAIN_ACTIVITY = "broadcast_goto_pushmail_main_activity";
    public static final String BROADCAST_ON_ACTIVITY_RESULT = "broadcast_on_activity_result";
    public static final String BROADCAST_ON_PUSHMAIL_AVAILABILITY_CHANGED = "broadcast_on_pushmail_availability_changed";
    /**
     * Unlike its neighbours, this value has no broadcast_ prefix, so any match on it must use the
     * full string.
     */
    public static final String BROADCAST_REFRESH_ENTER_LOGO = "refresh_enter_logo";
    public static final String BROADCAST_REFRESH_LICENSE_MODULES = "broadcast_refresh_license_modules";

    /**
     * Each SETTING_ value is its constant name in lower case.
     */
    public static final String SETTING_DIALER_OPEN_ON= "setting_dialer_open_on";
    public static final String SETTING_DIALER_VIBRATE_ON="setting_dialer_vibrate_on";
    public static final String SETTING_DIALER_SOUND_ON="setting_dialer_sound_on";

    public static final String SETTING_CONTACT_DISPALY_PHOTO_ON="setting_contact_dispaly_photo_on";
    public static final String SETTING_CONTACT_DISPALY_NUMBER_ON="setting_contact_dispaly_number_on";
    public static final String SETTING_CONTACT_DISPALY_SIM_ON="setting_contact_dispaly_sim_on";

    /**
     * Stored key for the enterprise login id, kept as plain text.
     */
    public static final String CONTACT_LOGIN_ENTERID = "contact_login_enterid";

    public static final String CONTACTS_DATABASE_DELETED = "contacts_database_deleted";


    /**
     * Three last-refresh keys, one each for contacts, call log and groups.
     */
    public static final String LAST_REFRESH_CONTACTS_FROM_SYSTEM="last_refresh_contacts_from_system";
    public static final String LAST_REFRESH_CALLLOG_FROM_SYSTEM="last_refresh_calllog_from_system";

    public static final String LAST_REFRESH_GROUP_FROM_SYSTEM="last_refresh_group_from_system";

    // 企业人员的全部字段（小写）
    public static final String ENTER_MEMBER_ALL_FEILDS_LOWER_CASE = "member_id,sn,givenname,cn,pinyin,nickname,sex,birthday,photo,description,physicaldeliveryofficename,idcard,mobile,othermobile,telephonenumber,hometelephone,othertelephone,facsimiletelephonenumber,shortcode,mail,othermail,qq,msn,wwwhomepage,postaladdress,postalcode,directreports_id,title,info,sequ,group_id,photo_sign,ipphone,t9pinyin,managers,submembers,open_flag,phone_open,photo_open,streetaddress,photo,imaccount,username";

     /**
      * Custom group names use two prefixes: mapps.contact.customgroup for groups and
      * mapps.contact.custommember for their members.
      */
     public final static String METHOD_CUSTOMGROUP_ADD="mapps.contact.customgroup.add";
     public final static String METHOD_CUSTOMGROUP_DELETE="mapps.contact.customgroup.delete";
     public final static String METHOD_CUSTOMGROUP_MODIFY="mapps.contact.customgroup.modify";
     public final static String METHOD_CUSTOMGROUP_LIST_GET="mapps.contact.customgroup.list";
     public final static String METHOD_CUSTOMGROUP_MMEMBER_HANDLE="mapps.contact.custommember.handle";
     public final static String METHOD_CUSTOMGROUP_MMEMBER_OUTHANDLE="mapps.contact.custommember.outhandle";
     public final static String METHOD_CUSTOMGROUP_MMEMBER_OUTCHANGE="mapps.contact.custommember.outchange";
     public final static String METHOD_CUSTOMGROUP_MMEMBER_INSIDEGET_GET="mapps.contact.custommember.insideget";
     public final static String METHOD_CUSTOMGROUP_MMEMBER_OUTSIDEGET_GET="mapps.contact.custommember.outsideget";

    public static final String CHANNEL_AUTO_REPLY = "mapps.content.channel.autoreply";

    /**
     * The only code in the 3000 range, paired with the auto-reply method name above it; it has no
     * separate ERROR value.
     */
    public static final int CHANNEL_AUTO_REPLY_CODE=3001;

    /**
     * 1118 to 1139 are used in order by eleven pairs, from these custom-group codes through
     * GET_MATCHCONTEACT, continuing straight after ONLINE_GET_ERROR_NOPRIVILEGE 1117.
     */
    public final static int CUSTOMGROUP_ADD_OK = 1118;
    public final static int CUSTOMGROUP_ADD_ERROR = 1119;

    public final static int CUSTOMGROUP_DELETE_OK = 1120;
    public final static int CUSTOMGROUP_DELETE_ERROR = 1121;

    public final static int CUSTOMGROUP_MODIFY_OK = 1122;
    public final static int CUSTOMGROUP_MODIFY_ERROR = 1123;

    public final static int CUSTOMGROUP_MMEMBER_HANDLE_OK = 1124;
    public final static int CUSTOMGROUP_MMEMBER_HANDLE_ERROR = 1125;

    public final static int CUSTOMGROUP_MMEMBER_OUTHANDLE_OK = 1126;
    public final static int CUSTOMGROUP_MMEMBER_OUTHANDLE_ERROR = 1127;

    public final static int CUSTOMGROUP_MMEMBER_OUTCHANGE_OK = 1128;
    public final static int CUSTOMGROUP_MMEMBER_OUTCHANGE_ERROR = 1129;

    public final static int CUSTOMGROUP_MMEMBER_INSIDEGET_GET_OK = 1130;
    public final static int CUSTOMGROUP_MMEMBER_INSIDEGET_GET_ERROR = 1131;

    public final static int CUSTOMGROUP_MMEMBER_OUTSIDEGET_GET_OK = 1132;
    public final static int CUSTOMGROUP_MMEMBER_OUTSIDEGET_GET_ERROR = 1133;

    public final static int CUSTOMGROUP_LIST_GET_OK = 1134;
    public final static int CUSTOMGROUP_LIST_GET_ERROR = 1135;


    public final static int ORGCUSTOMFIELDS_GET_OK = 1136;
    public final static int ORGCUSTOMFIELDS_GET_ERROR = 1137;


    public final static int GET_MATCHCONTEACT_OK = 1138;
    public final static int GET_MATCHCONTEACT_ERROR = 1139;


    //voip 组呼接口
    //呼叫加入函数
    public final static String METHOD_VOIP_CALLINGADD = "mapps.avs.meeting.callingadd";
    //拒绝接口
    public final static String METHOD_VOIP_CALLINGREJECT = "mapps.avs.meeting.calledreject";
    // 检查是否被呼叫
    public final static String METHOD_VOIP_CHECKISCALLED = "mapps.avs.meeting.checkIsCalled";

    /**
     * A String, not a number, so 1.0 must be compared as text; 1.0 and 1.00 would not be equal.
     */
    public final static String SDK_VERSION="1.0";

    //组呼的返回码
    public final static int VOIP_CALLING_ADD_OK = 4001;
    /**
     * In this VOIP block, 4001 to 4012, each OK code is odd and its ERROR is the next even number.
     * That is the reverse of the 1000 block, where LOGIN_OK 1000 is even, so parity cannot tell OK
     * from ERROR across blocks.
     */
    public final static int VOIP_CALLING_ADD_ERROR = 4002;
    public final static int VOIP_CALLING_REJECT_OK = 4003;
    public final static int VOIP_CALLING_REJECT_ERROR = 4004;

    public final static int VOIP_CALLING_CANCEL_OK = 4005;
    public final static int VOIP_CALLING_CANCEL_ERROR = 4006;

    public final static int VOIP_CALLING_OVERTIME_OK = 4007;
    public final static int VOIP_CALLING_OVERTIME_ERROR = 4008;

    public final static int VOIP_CALLING_JOIN_OK = 4009;
    public final static int VOIP_CALLING_JOIN_ERROR = 4010;


    public final static int VOIP_CALLING_OUT_OK = 4011;
    public final static int VOIP_CALLING_OUT_ERROR= 4012;


    //url分层
    public static String WGIP = "";
    /**
     * Not final, like WGIP above, so the compiler does not copy it into callers; every read sees
     * whatever value was last assigned at runtime, by any code.
     */
    public static String WGPORT = "";

    /**
     * The key names are also non-final, so the key text itself can be reassigned; code that reads
     * them after such a change uses the new key.
     */
    public static String IP_KEY = "ip";
    public static String PORT_KEY = "port";
    /**
     * Path fragments that begin with a slash and have no trailing slash, so one can follow host
     * and port directly, as in host:8080/mos/api, and any further segment needs its own leading
     * slash.
     */
    public static String IMURL="/imsg/api";
    public static String MOSURL="/mos/api";

    public static String PHOTOMOSURL="/mos/files";

    /**
     * Keys for the workgroup host and port, separate from IP_KEY and PORT_KEY.
     */
    public static String WGIP_KEY = "workgroup_ip";
    public static String WGPORT_KEY = "workgroup_port";

    /**
     * Final again, unlike the block just above, so callers keep the text they were compiled with.
     */
    public final static String AESSEED="YOUR_AES_SEED_16";

}
