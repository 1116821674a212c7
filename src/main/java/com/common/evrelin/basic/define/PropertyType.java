package com.common.evrelin.basic.define;

/**
 * 属性文件Key类
 */
public interface PropertyType {
	/**
	 * 系统配置文件 名称
	 */
	String accessInfo = "access.info";
	/**
	 * 系统操作名称
	 */
	String[] items = { "\u5468\u8fb9\u67e5\u8be2", "\u62c9\u6846\u67e5\u8be2", "\u5355\u70b9\u67e5\u8be2",
			"\u901a\u7528\u67e5\u8be2", "\u6d4b\u8ddd", "\u6d4b\u9762",
			"\u4e8b\u4ef6\u4e0a\u62a5", "\u505c\u6c34\u5206\u6790" };
	/**
	 * 系统操作ID--与items顺序相对应
	 */
	int[] initIds = { 1, 2, 3, 4, 5, 6, 7, 8 };
	/**
	 * Action的显示Key
	 */
	String menuAction = "menu.action";
	/**
	 * 系统操作默认值
	 */
	String initMenuAction = "1;2;3;4;5;6;7";
	/**
	 * 系统在线服务器地址默认值
	 */
	String searchHeadUrl = "http://192.168.0.71/WebService/IdentifyService.asmx/Identify?LayerNames";
	/**
	 * 系统在线服务器地址Key
	 */
	String searchHead = "access.search.head";
	/**
	 * 系统在线查询地址默认值
	 */
	String searchSternUrl = "SQL";
	/**
	 * 系统在线查询地址Key
	 */
	String searchStern = "access.search.stern";
	/**
	 * 系统查询默认图层
	 */
	String searchLayer = "search.layer";
	/**
	 * 设备列表
	 */
	String sblbKeywords = "map.sblb.keywords";
	/**
	 * 设备列表
	 */
	String searchSblbKeyWords = "search.layer.sblb.keywords";
	/**
	 * 设备列表
	 */
	String initSblbKeywords = "GJZD";
	/**
	 * 查询容差Key
	 */
	String tolerance = "identify.tolerance";
	/**
	 * 系统查询默认图层
	 */
	String initLayers = "1;2;3";
	/**
	 * 系统坐标
	 */
	String coordinate = "map.coordinate";
	/**
	 * 数据库链接接口默认值
	 */
	String initInfoUrl = "http://192.168.0.71/WebService/CommonService.asmx/CommonSelect?ConnSection=PropDBConn";
	/**
	 * 系统图层关系保存文件
	 */
	String realtionLayerName = "map.relation.layername";
	/**
	 * 系统图层关系保存文件
	 */
	String initRealtionLayerName = "LAYERNAME";
	/**
	 * 系统图层之间关联主键名称
	 */
	String relationKeywords = "map.relation.keywords";
	/**
	 * 系统图层之间关联主键名称
	 */
	String initRelationKeywords = "LFIELDNAME";
	/**
	 * 通用查询类型Key
	 */
	String searchType = "general.search.type";
	/**
	 * 查询名称Key
	 */
	String searchName = "search.name";
	/**
	 * 通用查询X属性Key
	 */
	String searchx = "general.search.x";
	/**
	 * 通用查询Y属性Key
	 */
	String searchy = "general.search.y";
	/**
	 * 查询结果显示Key
	 */
	String searchResultShow = "access.result.show";
	/**
	 * 通用查询位置Key
	 */
	String searchPosition = "general.position";
	/**
	 * 通用查询参数Key
	 */
	String generalproperty = "general.search.parameter";
	/**
	 * 字符集名称Key
	 */
	String chartSetName = "access.chartsetname";
	/**
	 * 通用查询名称Key
	 */
	String generalSearchName = "general.search.name";
	/**
	 * 通用查询名称默认值
	 */
	String initGeneralSearch = "MC";
	/**
	 * 容差默认值
	 */
	int initTolerance = 100;
	/**
	 * 系统图层默认名称关键字
	 */
	String initSearchName = "keywords";
	/**
	 * 系统图层默认类型字段
	 */
	String initSearchType = "TYPE";
	/**
	 * 系统图层默认X字段
	 */
	String initSearchx = "X";
	/**
	 * 系统图层默认Y字段
	 */
	String initSearchy = "Y";
}
