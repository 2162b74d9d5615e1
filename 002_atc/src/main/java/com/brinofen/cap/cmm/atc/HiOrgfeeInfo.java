/*
 * Carries one row of institution fee settings as a plain mutable bean with no constructor, checks
 * or logic. Every column is held as a String, including dates, amounts, rates and flags. Each
 * getter returns its field and each setter stores the given reference, so a field stays null until
 * set. The fee columns repeat in five numbered tiers of upper reference, fixed fee and rate. The
 * table name travels with the object in its own field, which is set by default but can be
 * overwritten.
 */
package com.brinofen.cap.cmm.atc;

/**
 * 机构收费信息，对应表 CMMTMFEE。
 */
public class HiOrgfeeInfo {
	// 资金账户
	private String FEE_AC_CAP;
	// 管理机构
	private String CORP_ORG;
	// 会员类型:UPC01,银行;UPC02，机构;UPC04,个人
	private String CAP_TYP;
	// 收付标志:C001,收;C002,付
	private String TX_MOD;
	// 收费类型：UPD03 公共事业缴费;UPD04 理财充值;UPD05 快速充值;UPD06 提现;UPD07 无卡支付;UPL01
	// 冻结;UPL02 解冻
	private String FEE_TYP;
	// 生效日期
	private String EFF_DT;
	// 失效日期
	private String EXP_DT;
	// 收费使能标志 Y,Y 是;N,否
	private String FEE_DRT_FLG;
	// 收费入帐帐户类型 X004 第D个营业部科目;X012 第D个清算科目;X016 第D个资金账户标志
	private String FEE_IAC_TYP;
	// 收费入帐帐号 资金账号
	private String FEE_IN_AC;
	// 暂不用,收费周期单位
	private String FEE_PERD_UNIT;
	// 暂不用,收费周期号
	private String FEE_PERD_NUM;
	// 暂不用,下次收费日期
	private String NEXT_FEE_DT;
	// 机构收费方式 UNT02 表内;UNT03 表内&表外
	private String ORG_FEE_MOD;
	// 计费方式 UNFPERM：手续费，百分比
	private String FEE_CAL_MTH;
	// 计费KEY 目前使用PAYWAY
	private String FEE_CCY;
	// 起步金额
	private String BEG_AMT;
	// 最小收费金额
	private String MIN_FEE_AMT;
	// 最大收费金额
	private String MAX_FEE_AMT;
	// 计费基础标志 UNFAAOM：金额下限，金额上限；UNFNAOM：笔数下限，笔数上限；UNFBOTH：按笔数与金额分别计费
	private String FEE_CAL_BAS_FLG;
	// 收费分档标志 Y,是,N,否
	private String FEE_LVL_FLG;
	// 分档基础标志 UNFAAOM：金额下限，金额上限；UNFNAOM：笔数下限，笔数上限；UNFBOTH：按笔数与金额分别计费
	private String FEE_LVL_BAS_FLG;
	// 收费上限基数1
	private String UP_REF1;
	// 固定费用1
	private String FIX_FEE_AMT1;
	// 收费费率1
	private String FEE_RAT1;
	// 收费上限基数2
	private String UP_REF2;
	// 固定费用2
	private String FIX_FEE_AMT2;
	// 收费费率2
	private String FEE_RAT2;
	// 收费上限基数3
	private String UP_REF3;
	// 固定费用3
	private String FIX_FEE_AMT3;
	// 收费费率3
	private String FEE_RAT3;
	// 收费上限基数4
	private String UP_REF4;
	// 固定费用4
	private String FIX_FEE_AMT4;
	// 收费费率4
	private String FEE_RAT4;
	// 收费上限基数5
	private String UP_REF5;
	// 固定费用5
	private String FIX_FEE_AMT5;
	// 收费费率5
	private String FEE_RAT5;
	// 时间戳
	private String TM_SMP;
	// 修改日志
	private String UPD_JRN;

	/**
	 * Starts as CMMTMFEE for every new instance. It is the only field with a default value; all
	 * the column fields begin as null.
	 */
	private String _TABLE_NAME = "CMMTMFEE";

	/**
	 * The accessors keep each column's upper-case spelling after get/set, such as getFEE_AC_CAP.
	 * Renaming a field or an accessor therefore breaks the match to its column name.
	 */
	public String getFEE_AC_CAP() {
		return FEE_AC_CAP;
	}

	public void setFEE_AC_CAP(String fEE_AC_CAP) {
		FEE_AC_CAP = fEE_AC_CAP;
	}

	public String getCORP_ORG() {
		return CORP_ORG;
	}

	public void setCORP_ORG(String cORP_ORG) {
		CORP_ORG = cORP_ORG;
	}

	public String getCAP_TYP() {
		return CAP_TYP;
	}

	public void setCAP_TYP(String cAP_TYP) {
		CAP_TYP = cAP_TYP;
	}

	public String getTX_MOD() {
		return TX_MOD;
	}

	public void setTX_MOD(String tX_MOD) {
		TX_MOD = tX_MOD;
	}

	public String getFEE_TYP() {
		return FEE_TYP;
	}

	public void setFEE_TYP(String fEE_TYP) {
		FEE_TYP = fEE_TYP;
	}

	public String getEFF_DT() {
		return EFF_DT;
	}

	/**
	 * Dates are stored as plain strings with no format check. Comparing EFF_DT with EXP_DT only
	 * gives date order if both use the same fixed-width layout.
	 */
	public void setEFF_DT(String eFF_DT) {
		EFF_DT = eFF_DT;
	}

	public String getEXP_DT() {
		return EXP_DT;
	}

	public void setEXP_DT(String eXP_DT) {
		EXP_DT = eXP_DT;
	}

	public String getFEE_DRT_FLG() {
		return FEE_DRT_FLG;
	}

	public void setFEE_DRT_FLG(String fEE_DRT_FLG) {
		FEE_DRT_FLG = fEE_DRT_FLG;
	}

	public String getFEE_IAC_TYP() {
		return FEE_IAC_TYP;
	}

	public void setFEE_IAC_TYP(String fEE_IAC_TYP) {
		FEE_IAC_TYP = fEE_IAC_TYP;
	}

	public String getFEE_IN_AC() {
		return FEE_IN_AC;
	}

	public void setFEE_IN_AC(String fEE_IN_AC) {
		FEE_IN_AC = fEE_IN_AC;
	}

	public String getFEE_PERD_UNIT() {
		return FEE_PERD_UNIT;
	}

	public void setFEE_PERD_UNIT(String fEE_PERD_UNIT) {
		FEE_PERD_UNIT = fEE_PERD_UNIT;
	}

	public String getFEE_PERD_NUM() {
		return FEE_PERD_NUM;
	}

	public void setFEE_PERD_NUM(String fEE_PERD_NUM) {
		FEE_PERD_NUM = fEE_PERD_NUM;
	}

	public String getNEXT_FEE_DT() {
		return NEXT_FEE_DT;
	}

	public void setNEXT_FEE_DT(String nEXT_FEE_DT) {
		NEXT_FEE_DT = nEXT_FEE_DT;
	}

	public String getORG_FEE_MOD() {
		return ORG_FEE_MOD;
	}

	public void setORG_FEE_MOD(String oRG_FEE_MOD) {
		ORG_FEE_MOD = oRG_FEE_MOD;
	}

	/**
	 * Accepts any string. Whether a calculation-method value is allowed is not checked here;
	 * INP_CAL_MTH_ERR exists in HiCAPMessageCode for that case.
	 */
	public String getFEE_CAL_MTH() {
		return FEE_CAL_MTH;
	}

	public void setFEE_CAL_MTH(String fEE_CAL_MTH) {
		FEE_CAL_MTH = fEE_CAL_MTH;
	}

	public String getFEE_CCY() {
		return FEE_CCY;
	}

	public void setFEE_CCY(String fEE_CCY) {
		FEE_CCY = fEE_CCY;
	}

	/**
	 * Amounts are text, so any arithmetic or range check must parse them first. Compared as
	 * strings, "10.00".compareTo("9.00") is negative, which would rank ten below nine.
	 */
	public String getBEG_AMT() {
		return BEG_AMT;
	}

	public void setBEG_AMT(String bEG_AMT) {
		BEG_AMT = bEG_AMT;
	}

	public String getMIN_FEE_AMT() {
		return MIN_FEE_AMT;
	}

	public void setMIN_FEE_AMT(String mIN_FEE_AMT) {
		MIN_FEE_AMT = mIN_FEE_AMT;
	}

	/**
	 * MIN_FEE_AMT and MAX_FEE_AMT are independent strings. Nothing here ensures the minimum is not
	 * above the maximum, or that either is present.
	 */
	public String getMAX_FEE_AMT() {
		return MAX_FEE_AMT;
	}

	public void setMAX_FEE_AMT(String mAX_FEE_AMT) {
		MAX_FEE_AMT = mAX_FEE_AMT;
	}

	public String getFEE_CAL_BAS_FLG() {
		return FEE_CAL_BAS_FLG;
	}

	/**
	 * Any string is stored as given. A value outside the documented flag codes is only rejected by
	 * code that reads it; INP_FEE_CAL_BAS_ERR in HiCAPMessageCode covers that.
	 */
	public void setFEE_CAL_BAS_FLG(String fEE_CAL_BAS_FLG) {
		FEE_CAL_BAS_FLG = fEE_CAL_BAS_FLG;
	}

	public String getFEE_LVL_FLG() {
		return FEE_LVL_FLG;
	}

	/**
	 * Holds Y or N by its field's comment but is not checked. A lower-case "y" or a null is stored
	 * unchanged, and INP_FEE_LVL_FLG_ERR exists for that check.
	 */
	public void setFEE_LVL_FLG(String fEE_LVL_FLG) {
		FEE_LVL_FLG = fEE_LVL_FLG;
	}

	public String getFEE_LVL_BAS_FLG() {
		return FEE_LVL_BAS_FLG;
	}

	public void setFEE_LVL_BAS_FLG(String fEE_LVL_BAS_FLG) {
		FEE_LVL_BAS_FLG = fEE_LVL_BAS_FLG;
	}

	/**
	 * Tier 1 of five. Each tier n groups UP_REFn, FIX_FEE_AMTn and FEE_RATn, and the three setters
	 * for one tier are separate, so a partly filled tier is possible.
	 */
	public String getUP_REF1() {
		return UP_REF1;
	}

	public void setUP_REF1(String uP_REF1) {
		UP_REF1 = uP_REF1;
	}

	public String getFIX_FEE_AMT1() {
		return FIX_FEE_AMT1;
	}

	public void setFIX_FEE_AMT1(String fIX_FEE_AMT1) {
		FIX_FEE_AMT1 = fIX_FEE_AMT1;
	}

	public String getFEE_RAT1() {
		return FEE_RAT1;
	}

	public void setFEE_RAT1(String fEE_RAT1) {
		FEE_RAT1 = fEE_RAT1;
	}

	public String getUP_REF2() {
		return UP_REF2;
	}

	public void setUP_REF2(String uP_REF2) {
		UP_REF2 = uP_REF2;
	}

	public String getFIX_FEE_AMT2() {
		return FIX_FEE_AMT2;
	}

	public void setFIX_FEE_AMT2(String fIX_FEE_AMT2) {
		FIX_FEE_AMT2 = fIX_FEE_AMT2;
	}

	public String getFEE_RAT2() {
		return FEE_RAT2;
	}

	public void setFEE_RAT2(String fEE_RAT2) {
		FEE_RAT2 = fEE_RAT2;
	}

	/**
	 * Tier 3 follows the same UP_REF, FIX_FEE_AMT and FEE_RAT grouping as tiers 1 and 2, with no
	 * link between tiers kept by this class.
	 */
	public String getUP_REF3() {
		return UP_REF3;
	}

	public void setUP_REF3(String uP_REF3) {
		UP_REF3 = uP_REF3;
	}

	public String getFIX_FEE_AMT3() {
		return FIX_FEE_AMT3;
	}

	public void setFIX_FEE_AMT3(String fIX_FEE_AMT3) {
		FIX_FEE_AMT3 = fIX_FEE_AMT3;
	}

	public String getFEE_RAT3() {
		return FEE_RAT3;
	}

	public void setFEE_RAT3(String fEE_RAT3) {
		FEE_RAT3 = fEE_RAT3;
	}

	public String getUP_REF4() {
		return UP_REF4;
	}

	public void setUP_REF4(String uP_REF4) {
		UP_REF4 = uP_REF4;
	}

	public String getFIX_FEE_AMT4() {
		return FIX_FEE_AMT4;
	}

	public void setFIX_FEE_AMT4(String fIX_FEE_AMT4) {
		FIX_FEE_AMT4 = fIX_FEE_AMT4;
	}

	public String getFEE_RAT4() {
		return FEE_RAT4;
	}

	public void setFEE_RAT4(String fEE_RAT4) {
		FEE_RAT4 = fEE_RAT4;
	}

	/**
	 * Tier 5 is the last; a sixth tier would need new fields and accessors, since tiers are
	 * separate named fields rather than a list.
	 */
	public String getUP_REF5() {
		return UP_REF5;
	}

	public void setUP_REF5(String uP_REF5) {
		UP_REF5 = uP_REF5;
	}

	public String getFIX_FEE_AMT5() {
		return FIX_FEE_AMT5;
	}

	public void setFIX_FEE_AMT5(String fIX_FEE_AMT5) {
		FIX_FEE_AMT5 = fIX_FEE_AMT5;
	}

	public String getFEE_RAT5() {
		return FEE_RAT5;
	}

	public void setFEE_RAT5(String fEE_RAT5) {
		FEE_RAT5 = fEE_RAT5;
	}

	public String getTM_SMP() {
		return TM_SMP;
	}

	/**
	 * The timestamp is a plain string set by the caller; the bean never fills or refreshes it
	 * itself.
	 */
	public void setTM_SMP(String tM_SMP) {
		TM_SMP = tM_SMP;
	}

	public String getUPD_JRN() {
		return UPD_JRN;
	}

	public void setUPD_JRN(String uPD_JRN) {
		UPD_JRN = uPD_JRN;
	}

	public String get_TABLE_NAME() {
		return _TABLE_NAME;
	}

	/**
	 * Overwrites the CMMTMFEE default for this instance only. Any code that reads get_TABLE_NAME
	 * then sees the new name.
	 */
	public void set_TABLE_NAME(String table_name) {
		_TABLE_NAME = table_name;
	}

}
