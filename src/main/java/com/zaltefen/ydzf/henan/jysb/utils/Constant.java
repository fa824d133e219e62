/*
 * Holds the app's shared constants: server endpoint URLs, fixed external lookup URLs, paging and
 * debug settings, a few mutable session strings, selector prompt texts, and arrays of
 * colon-terminated Chinese field labels. Most gateway URLs are built once, when the class is first
 * initialized, from server addresses held in App.
 */
package com.zaltefen.ydzf.henan.jysb.utils;

import com.zaltefen.ydzf.henan.jysb.App;

public class Constant {

	/**
	 * Each of these four URLs ends with a query parameter name and an equals sign, so callers must
	 * append the value, for example a page number or item id.
	 */
	public static final String GMP_URL = "http://test.livestock-portal.example/newclient/test/GetFactory.action?ITEMID=";
	public static final String QIYE_URL = "http://test.livestock-portal.example/newclient/test/ListFactory.action?pageno=";
	public static final String PIHAO_UIRL = "http://test.livestock-portal.example/newclient/test/ListPage.action?pageno=";
	public static final String PICI_URL = "http://xmzf.farm-trace.example/zf/admin/core/admin_phoneZhuiSu.action?zhuiSuMa=";

	public static final String PAGE_SIZE = "20";

	public static final boolean IS_DEBUG = true;

	/**
	 * This field is not final, but the URLs below copy its value during class initialization, so
	 * assigning it later leaves them unchanged; if App's field is still null at that moment, Java
	 * concatenation produces URLs starting with "null".
	 */
	public static String API_HOST = App.__app_server_uri;
	public static final String ZZ_URL = API_HOST+ "/isv/bill/info?code=";

	/**
	 * Built from App's other server address, so it can point to a different host than the URLs
	 * based on API_HOST.
	 */
	public static final String API_HOST_SYNC_URL = App.__app_bidg_uri+ "/isv/terminalTFSEngine/spGateWay";
	public static final String API_HOST_FUL_URL = API_HOST+"/isv/terminalFULEngine/spGateWay";
	public static final String API_LOGIN = API_HOST+"/isv/appAuthEngine/spGateWay";
	public static final String API_HOST_SYNC_SB = API_HOST+"/isv/terminalSyncEngine/spGateWay";
	public static final String API_HOST_SYNC_CZ = API_HOST+"/isv/certSyncEngine/spGateWay";
	public static final String API_HOST_WEB = API_HOST+"/isv/terminalWebEngine/spGateWay";
	public static final String API_TIPS = API_HOST+"/isv/appSyncEngine/spGateWay/Warning/WarningContent";
	/**
	 * Uses a fixed host, so changing API_HOST does not affect it.
	 */
	public static final String AREA_URL = "http://cert.farm-trace.example/dongjian/isv/terminalSyncEngine/spGateWay";

	public static final String[] DETAILS = new String[] { "编号：", "状态：", "检疫时间：", "受理时间：", };

	/**
	 * Mutable static state shared by every caller in the process; these start empty or preset and
	 * can be overwritten anywhere.
	 */
	public static String userName = "";
	public static String MSG = "";
	public static String spName = "nxt_lnzspt";

	public static final String SP_ID = "1";
	/**
	 * Prompt texts asking the user to choose a province, city or county, plus a generic "please
	 * choose" prompt.
	 */
	public static final String SP_SHENG="请选择省级名称";
	public static final String SP_SHI="请选择市级名称";
	public static final String SP_XIAN="请选择县级名称";
	public static final String SP_QXZ="请选择……";
	public static final String SHENG_ID="2c9081851baf7c52011bafce9a810071";
	
	
	
	public static final String[] WSL_ITEM = new String[] { 
		"编号：",
		"申报类别：",
		"货主：",
		"联系电话：",
		"动物种类：",
		"动物标识：",
		"数量及单位：",
		"用途：",
		"启运地点：",
		"来源：",
		"启运时间：",
		"到达地点：",
		"报检人：",
		"申报时间：",
		"状态：" };
 /**
  * Contains the same fifteen labels in the same order as WSL_ITEM, followed by four more for
  * quarantine time, quarantine place, handler and acceptance time, giving nineteen.
  */
 public static final String[] YSL_ITEM = new String[] { 
		"编号：", 
		"申报类别：",
		"货主：",
		"联系电话：",
		"动物种类：",
		"动物标识：",
		"数量及单位：",
		"用途：",
		"启运地点：",
		"来源：",
		"启运时间：",
		"到达地点：",
		"报检人：",
		"申报时间：",
		"状态：", 
		"检疫时间：",
		"检疫地点：",
		"经办人：", 
		"受理时间：" };

	//申报查询
	public static final String[] SBCX_ITEM = new String[] { 
		"编号：", 
		"货主：",
		"联系电话：",
		"动物种类：",
		"动物标识：",
		"数量及单位：",
		"用途：",
		"启运地点：",
		"启运时间：",
		"来源：",
		"到达地点：",
		"到货时间：",
		"报检人：",
		"申报时间：",
		"状态：", 
		"检疫时间：",
		"检疫地点：",
		"动检站电话：",
		"经办人：", 
		"受理时间：" };

	/**
	 * Thirty-three labels for approval details.
	 */
	public static final String[] SPCX_ITEM = new String[] {
		"编号：",
		"审批编号：",
		"审批时间：",
		"审批备注：",
		"审批人：",
		"审批意见：",
		"合格证复印件：",
		"动物产品数量：",
		"动物产品种类：",
		"动物产品单位：",
		"受理时间：",
		"动物种类：",
		"动物数量：",
		"动物用途：",
		"动物单位：",
		"有效期（终止日期）：",
		"输出地地址：",
		"场名：",
		"录入时间：",
		"输出地负责人：",
		"受理人：",
		"输出地电话：",
		"输出地邮编：",
		"输入地申请人：",
		"拟调用时间：",
		"输入地负责人：",
		"输入地联系电话：",
		"输入地邮编：",
		"有效期（开始日期）：",
		"输入地地址：：",
		"状态：",
		"申请人签字：",
		"运载方式："};
	//检查人员
	public static final String[] JGRY_ITEM = new String[] { 
		"姓名：", 
		"性别：",
		"出生日期：",
		"电话：",
		"职称：",
		"单位：",
		"学历：",
		"专业：",
		"地区：",
		"上报时间：",
		"用户级别：",};
	/**
	 * 案件
	 */
	public static final String[] AJ_ITEM = new String[] { 
		"添加日期：", 
		"办案机构：",
		"案件程度：",
		"处罚决定书文号：",
		"案卷号：",
		"案由：",
		"案件类型：",
		"办案人：",
		"办案人证件号：",
		"上报日期：",
		"被处罚人：",
		"被处罚人性质：",
		"处罚日期：",
		"处罚类型：", 
		"状态：" };
	/**
	 * 稽查
	 */
	public static final String[] JCCX_ITEM = new String[] { 
		"场所类别：", 
		"单位/个人：",
		"联系人：",
		"联系电话：",
		"地址：",
		"合格证编号：",
		"监督情况：",
		"存在问题：",
		"处理意见：",
		"监督人员A签字：",
		"监督人员B签字：",
		"被监管方签字："};
	/**
	 * Nine labels covering the start and end numbers, type, count, issuer and recipient of a
	 * batch, plus its status.
	 */
	public static final String[] ZZCX_ITEM = new String[] { 
		"起号：", 
		"止号：",
		"证章类型：",	
		"份数：",
		"发放单位：",
		"发放者：",
		"领取单位：",	
		"领取人：",
		"状态："};
	/**
	 * Eight labels, including separate GPS X and Y coordinate fields.
	 */
	public static final String[] JGCX_ITEM = new String[] { 
		"名称：", 
		"电话：",
		"地址：",
		"GPS X坐标：",
		"GPS Y坐标：",
		"备注：",
		"上传日期：",	
		"工作内容：",
		};
}
