/*
 * Holds the result codes for the CAP module as public string constants, next to the codes
 * inherited from HiATCMessageCode. Callers pass or compare these exact strings, so the text value
 * is what matters, not the constant's name.
 */
package com.brinofen.cap.cmm.atc;

import com.brinofen.atc.HiATCMessageCode;

public class HiCAPMessageCode extends HiATCMessageCode {
	/**
	 * Success code; every other constant here uses the CAP2xxxx range, so a caller can tell
	 * success from failure by the full value.
	 */
	public static final String CAP_SUCC = "CAP00000";
	public static final String IDNO_RUL_INVALID = "CAP20002";// 客户ID类型不能为公司或代理

	public static final String USER_STS_INVALID = "CAP20006";// 客户状态不合法，应为：0

	public static final String USER_NOT_EXIST = "CAP20012";// 无此用户ID对应的客户信息，请检查
	public static final String USER_NAME_ERR = "CAP20014";// 用户Id and 证件号and
															// 手机号唯一原则
	public static final String ORG_FEE_NOT_CREATE = "CAP20042";// 该机构收费信息尚未创建，线下自行处理
	public static final String ORG_FEE_MAN_ERR = "CAP20044";// 收费类型为非对公管理费，不能做对公管理费修改

	/**
	 * Declaration order does not follow numeric order: CAP20033 comes after CAP20044. Find a code
	 * by its value, not by where it sits in the file.
	 */
	public static final String TOT_AMT_OR_CNT_ERR = "CAP20033";// 您输入的金额和笔数都有效，只能输入金额和笔数其中之一，请理后再输入
	public static final String TOT_AMT_ERR = "CAP20035";// 每月充值总限额>单日充值限额
														// and单日充值请额<每月充值限额
	public static final String ID_TYPE_CANT_UPD_REAL = "CAP20034";// 证件类型为企业营业执照、机构代码证、组织机构代码、其他时，不能升级实名,
	public static final String AGR_NOT_EXIST = "CAP20063";// 该用户的此协议不存在
	public static final String ORG_NOT_EXIST = "CAP20085";// 该机构不存在
	public static final String TIME_FEE_AMT_ERR = "CAP20101";// 表内收费信息，收费金额应为：0.50
	/**
	 * CAP20200 through CAP20208 form one unbroken block for request-parameter, database-write and
	 * fee-calculation checks, so a new code of that kind would take CAP20209.
	 */
	public static final String PARAM_IS_NULL =  "CAP20200";// 请求参数中关键信息为空
	public static final String AMT_ERR =  "CAP20201";// 请求输入金额错误
	public static final String PARAM_IS_ERR =  "CAP20202";// 请求参数为空
	public static final String UPDATE_FAILE =  "CAP20203";// 数据库更新失败
	public static final String INSERT_FAILE =  "CAP20204";// 数据库插入失败
	public static final String FEE_CAL_ERR = "CAP20205";//收费金额超过计费规则的限制
	public static final String INP_FEE_CAL_BAS_ERR = "CAP20206";//输入金额不符合计费基础
	public static final String INP_CAL_MTH_ERR =  "CAP20207";// 输入参数计费方式错误
	public static final String INP_FEE_LVL_FLG_ERR =  "CAP20208";// 输入参数分档标志错误
	
}
