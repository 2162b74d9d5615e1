/*
 * Computes an organisation fee for one request from the input node that HiBaseUtils.getInputData
 * supplies. It checks the required fields and that the receivable amounts add up. It then loads
 * the first CMMTMFEE row for the organisation, capital type and fee type that is in effect on the
 * accounting date in GWA. It writes the fee, fee date and fee-row attributes to the output node
 * and, for fee modes "2" and "3", advances NEXT_FEE_DT in that table. execute chooses the
 * calculation: a flat fee, a fee taken from a single tier, or a layered fee summed across tiers.
 * It then caps the result, and reports the outcome through the input node's MSG_CD and
 * HiATCUtils.addMsg.
 */
package com.brinofen.cap.cmm.atc;

import com.brinofen.atc.common.HiATCUtils;
import com.brinofen.atc.common.HiAmt;
import com.brinofen.basetools.HiBaseUtils;
import com.brinofen.database.HiDataBaseUtil;
import com.brinofen.exception.HiException;
import com.brinofen.hiexpression.HiExpBasicFunctions;
import com.brinofen.hilib.HiATLParam;
import com.brinofen.hilog4j.HiLog;
import com.brinofen.hilog4j.Logger;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

public class ComputeOrgFee {
	
	/**
	 * Shared zero amount used in every "is this value set" and "is this amount zero" test below; a
	 * tier limit or fixed fee equal to it counts as absent.
	 */
	private static final HiAmt zero = new HiAmt(0);
	/**
	 * The status goes back in MSG_CD and through addMsg, not in the return value: every path
	 * returns 0 except a failed flat calculation in the period-amount branch, which returns -1.
	 * Steps run in a fixed order: validate, reconcile amounts, look up the fee row, write the
	 * output defaults, advance the next fee date, calculate, cap.
	 */
	public static int execute(HiATLParam parm, HiMessageContext ctx) throws HiException {
		HiMessage mess = ctx.getCurrentMsg();
		Logger log = HiLog.getLogger(ctx.getCurrentMsg());
		HiETF root = mess.getETFBody();
		HiETF GWA = HiATCUtils.getGWA(ctx);
		// A null input node is reported as PARAM_IS_NULL; an INP_DAT node is first appended to the
		// message body so that MSG_CD has a node to be written to.
		HiETF inpMercFee = HiBaseUtils.getInputData(parm, ctx);
		
		//获取输入字段信息
		if(inpMercFee == null)
		{
			//输入字段为空
			inpMercFee = root.appendNode("INP_DAT");
			inpMercFee.setChildValue("MSG_CD", HiCAPMessageCode.PARAM_IS_NULL);
			HiATCUtils.addMsg(ctx, HiCAPMessageCode.PARAM_IS_NULL, new String[]{"INP_DAT IS NULL"});
			return 0;
		}
		
		// CORP_ORG, CAP_TYP, FEE_TYP and TOT_CALL_FLG are required and a blank one ends the
		// request with PARAM_IS_NULL; TX_MOD alone may be blank.
		String corporg = inpMercFee.getChildValue("CORP_ORG");
		String capTyp = inpMercFee.getChildValue("CAP_TYP");
		String txMod = inpMercFee.getChildValue("TX_MOD");
		String feeTyp = inpMercFee.getChildValue("FEE_TYP");
		String totCallFlg = inpMercFee.getChildValue("TOT_CALL_FLG");
		
		if(StringUtils.isBlank(corporg))
		{
			inpMercFee.setChildValue("MSG_CD", HiCAPMessageCode.PARAM_IS_NULL);
			HiATCUtils.addMsg(ctx, HiCAPMessageCode.PARAM_IS_NULL, new String[]{"CORP_ORG IS NULL"});
			return 0;
		}
		
		if(StringUtils.isBlank(capTyp))
		{
			inpMercFee.setChildValue("MSG_CD", HiCAPMessageCode.PARAM_IS_NULL);
			HiATCUtils.addMsg(ctx, HiCAPMessageCode.PARAM_IS_NULL, new String[]{"CAP_TYP IS NULL"});
			return 0;
		}
		
		if(StringUtils.isBlank(txMod))
		{
			txMod = " ";
		}
		
		if(StringUtils.isBlank(feeTyp))
		{
			inpMercFee.setChildValue("MSG_CD", HiCAPMessageCode.PARAM_IS_NULL);
			HiATCUtils.addMsg(ctx, HiCAPMessageCode.PARAM_IS_NULL, new String[]{"FEE_TYP IS NULL"});
			return 0;
		}
		
		if(StringUtils.isBlank(totCallFlg))
		{
			inpMercFee.setChildValue("MSG_CD", HiCAPMessageCode.PARAM_IS_NULL);
			HiATCUtils.addMsg(ctx, HiCAPMessageCode.PARAM_IS_NULL, new String[]{"TOT_CALL_FLG IS NULL"});
			return 0;
		}
		
		// TOT_CALL_FLG "1" bases the fee on this order's first receivable, and "2" on the
		// accumulated totals, so the totals must be present for "2".
		if(StringUtils.equals(totCallFlg, "2"))
		{
			if(inpMercFee.getChildValue("TOT_ORD_AMT") == null || inpMercFee.getChildValue("TOT_ORD_CNT") == null)
			{
				inpMercFee.setChildValue("MSG_CD", HiCAPMessageCode.PARAM_IS_ERR);
				HiATCUtils.addMsg(ctx, HiCAPMessageCode.PARAM_IS_ERR, new String[]{"TOT_ORD_AMT OR TOT_ORD_CNT IS NULL"});
				return 0;
			}	
		}
		

		// Every amount starts at zero, so a missing or non-numeric input field below counts as 0
		// instead of failing the HiAmt constructor.
		HiAmt ordAmt = new HiAmt(0);
		HiAmt rcvAmt1 = new HiAmt(0);
		HiAmt rcvAmt2 = new HiAmt(0);
		HiAmt rcvAmt3 = new HiAmt(0);
		HiAmt totOrdAmt = new HiAmt(0);
		HiAmt totOrdCnt = new HiAmt(0);
		HiAmt totRcvAmt1 = new HiAmt(0);
		HiAmt totRcvAmt2 = new HiAmt(0);
		HiAmt totRcvAmt3 = new HiAmt(0);
		HiAmt calTotAmt = new HiAmt(0);
		
		
		// NumberUtils.isNumber returns false for null, so an absent field also keeps its zero
		// default.
		if(NumberUtils.isNumber(inpMercFee.getChildValue("ORD_AMT")))
		{
			ordAmt = new HiAmt(inpMercFee.getChildValue("ORD_AMT"));
		}
		if(NumberUtils.isNumber(inpMercFee.getChildValue("RCV_AMT1")))
		{
			rcvAmt1 = new HiAmt(inpMercFee.getChildValue("RCV_AMT1"));
		}
		if(NumberUtils.isNumber(inpMercFee.getChildValue("RCV_AMT2")))
		{
			rcvAmt2 = new HiAmt(inpMercFee.getChildValue("RCV_AMT2"));
		}
		if(NumberUtils.isNumber(inpMercFee.getChildValue("RCV_AMT3")))
		{
			rcvAmt3 = new HiAmt(inpMercFee.getChildValue("RCV_AMT3"));
		}
		if(NumberUtils.isNumber(inpMercFee.getChildValue("TOT_ORD_AMT")))
		{
			totOrdAmt = new HiAmt(inpMercFee.getChildValue("TOT_ORD_AMT"));
		}
		if(NumberUtils.isNumber(inpMercFee.getChildValue("TOT_ORD_CNT")))
		{
			totOrdCnt = new HiAmt(inpMercFee.getChildValue("TOT_ORD_CNT"));
		}
		if(NumberUtils.isNumber(inpMercFee.getChildValue("TOT_RCV_AMT1")))
		{
			totRcvAmt1 = new HiAmt(inpMercFee.getChildValue("TOT_RCV_AMT1"));
		}
		if(NumberUtils.isNumber(inpMercFee.getChildValue("TOT_RCV_AMT2")))
		{
			totRcvAmt2 = new HiAmt(inpMercFee.getChildValue("TOT_RCV_AMT2"));
		}
		if(NumberUtils.isNumber(inpMercFee.getChildValue("TOT_RCV_AMT3")))
		{
			totRcvAmt3 = new HiAmt(inpMercFee.getChildValue("TOT_RCV_AMT3"));
		}
		
		// calTotAmt is the base for the later amount-based calculations and caps: RCV_AMT1 when
		// TOT_CALL_FLG is "1", TOT_RCV_AMT1 when it is "2". Any other non-blank flag stops here.
		if(StringUtils.equals(inpMercFee.getChildValue("TOT_CALL_FLG"), "1"))
		{
			calTotAmt = new HiAmt(rcvAmt1.toString());
		}
		else if(StringUtils.equals(inpMercFee.getChildValue("TOT_CALL_FLG"), "2"))
		{
			calTotAmt = new HiAmt(totRcvAmt1.toString());
		}
		else
		{
			inpMercFee.setChildValue("MSG_CD", HiCAPMessageCode.PARAM_IS_NULL);
			HiATCUtils.addMsg(ctx, HiCAPMessageCode.PARAM_IS_NULL, new String[]{"TOT_CALL_FLG IS ERROY"});
			return 0;
		}
		

		
		// AC_DT is the accounting date in yyyymmdd form; it picks the effective fee row and
		// becomes the fee date in several branches.
		String actPostDt = GWA.getChildValue("AC_DT");
		
		//检查各应收金额合计是否等于订单金额
		if(ordAmt.compareTo(rcvAmt1.add(rcvAmt2).add(rcvAmt3)) != 0)
		{
			// Reached when ORD_AMT differs from RCV_AMT1+RCV_AMT2+RCV_AMT3. For example, 100
			// against 60+40 with RCV_AMT3 absent passes, while 100 against 60+30 fails.
			inpMercFee.setChildValue("MSG_CD", HiCAPMessageCode.AMT_ERR);
			HiATCUtils.addMsg(ctx, HiCAPMessageCode.AMT_ERR, new String[]{});
			return 0;
		}
		
		//累计应收明细中各应收金额合计是否等于累计应收摘要中各应收金额合计
		if(totOrdAmt.compareTo(totRcvAmt1.add(totRcvAmt2).add(totRcvAmt3)) != 0)
		{
			// The same reconciliation for the totals: TOT_ORD_AMT must equal the sum of the three
			// TOT_RCV_AMT values, which also holds when all four are absent (0 = 0).
			inpMercFee.setChildValue("MSG_CD", HiCAPMessageCode.TOT_AMT_ERR);
			HiATCUtils.addMsg(ctx, HiCAPMessageCode.TOT_AMT_ERR,  new String[]{});
			return 0;
		}
		
		//当累计标识为计算累计交易标识时,检查是否已传入累计交易金额,已传入累计交易笔数
		if(StringUtils.equals(totCallFlg, "1"))
		{
			// With flag "1" a zero order amount is rejected; since the sum check has passed, this
			// also means the receivables are not all zero.
			if(StringUtils.isBlank(ordAmt.toString()) || ordAmt.compareTo(zero) == 0)
			{
				inpMercFee.setChildValue("MSG_CD", HiCAPMessageCode.TIME_FEE_AMT_ERR);
				HiATCUtils.addMsg(ctx, HiCAPMessageCode.TIME_FEE_AMT_ERR, new String[]{});
				return 0;
			}
		}
		
		else if(StringUtils.equals(totCallFlg, "2"))
		{
			// With flag "2" both the accumulated amount and the accumulated count must be
			// non-zero; the earlier null check only proved the fields exist, and a non-numeric
			// value still reads as 0 here.
			if(StringUtils.isBlank(totOrdAmt.toString()) || totOrdAmt.compareTo(zero) == 0 || 
					StringUtils.isBlank(String.valueOf(totOrdCnt)) || totOrdCnt.compareTo(zero) == 0)
			{
				inpMercFee.setChildValue("MSG_CD", HiCAPMessageCode.TOT_AMT_OR_CNT_ERR);
				HiATCUtils.addMsg(ctx, HiCAPMessageCode.TOT_AMT_OR_CNT_ERR, new String[]{});
				return 0;
			}
		}
		else
		{
			inpMercFee.setChildValue("MSG_CD", HiCAPMessageCode.PARAM_IS_ERR);
			HiATCUtils.addMsg(ctx, HiCAPMessageCode.PARAM_IS_ERR, new String[]{"TOT_CALL_FLG IS ERR"});
			return 0;
		}
		
		
		HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();
		HiOrgfeeInfo feeObj = new HiOrgfeeInfo();
		List feeList = null;
		// A row is in effect when EFF_DT <= AC_DT < EXP_DT; the same date is bound to both
		// placeholders.
		String qryFeeInfo = "SELECT * FROM CMMTMFEE WHERE CORP_ORG = ? AND CAP_TYP = ? AND FEE_TYP = ? AND (EFF_DT <= ? AND EXP_DT > ?)";
		if (log.isInfoEnabled()) {
			log.info("Execute SQL:[" + qryFeeInfo +
					"][" + corporg + "," +
					capTyp + "," +
					feeTyp + "," +
					actPostDt + "," +
					actPostDt + "]");
		}
		// An empty result means no fee has been set up for this organisation, and the request ends
		// with ORG_FEE_NOT_CREATE.
		feeList = dbUtil.execQueryBind(qryFeeInfo, new String[]{corporg, capTyp, feeTyp, actPostDt, actPostDt});
		if(feeList == null || feeList.size() == 0)
		{
			inpMercFee.setChildValue("MSG_CD", HiCAPMessageCode.ORG_FEE_NOT_CREATE);
			HiATCUtils.addMsg(ctx, HiCAPMessageCode.ORG_FEE_NOT_CREATE, new String[]{});
			return 0;
		}
		
		// Only the first matching row is used; its column map is copied onto an HiOrgfeeInfo,
		// whose getters supply all the fee parameters below.
		HiATCUtils.MapToObj((Map)feeList.get(0), feeObj);
		String feeMod = feeObj.getORG_FEE_MOD();
		String calBasFlg = feeObj.getFEE_CAL_BAS_FLG();
		String lvlBasFlg = feeObj.getFEE_LVL_BAS_FLG();
		String feeLvlFlg = feeObj.getFEE_LVL_FLG();
		String feeCalMth = feeObj.getFEE_CAL_MTH();
		// Only tier 1's fixed fee is read here; the other fixed fees are read inside
		// calculateBySing and calFeeByClass.
		HiAmt upRef1 = new HiAmt(feeObj.getUP_REF1());
		HiAmt upRef2 = new HiAmt(feeObj.getUP_REF2());
		HiAmt upRef3 = new HiAmt(feeObj.getUP_REF3());
		HiAmt upRef4 = new HiAmt(feeObj.getUP_REF4());
		HiAmt upRef5 = new HiAmt(feeObj.getUP_REF5());
		HiAmt feeRat1 = new HiAmt(feeObj.getFEE_RAT1());
		HiAmt feeRat2 = new HiAmt(feeObj.getFEE_RAT2());
		HiAmt feeRat3 = new HiAmt(feeObj.getFEE_RAT3());
		HiAmt feeRat4 = new HiAmt(feeObj.getFEE_RAT4());
		HiAmt feeRat5 = new HiAmt(feeObj.getFEE_RAT5());
		HiAmt fixFee1 = new HiAmt(feeObj.getFIX_FEE_AMT1());
		HiAmt begAmt = new HiAmt(feeObj.getBEG_AMT());

		// These fee-row attributes are copied to the output on every path past the lookup,
		// including the zero-fee ones.
		HiETF outFeeObj = HiBaseUtils.getOutputData(ctx);
		outFeeObj.setChildValue("FEE_DRT_FLG", feeObj.getFEE_DRT_FLG());
		outFeeObj.setChildValue("FEE_CAL_FLG", feeObj.getFEE_CAL_BAS_FLG());
		outFeeObj.setChildValue("ORG_FEE_MOD", feeObj.getORG_FEE_MOD());
		outFeeObj.setChildValue("FEE_TYP", feeObj.getFEE_TYP());
		outFeeObj.setChildValue("FEE_IAC_TYP", feeObj.getFEE_IAC_TYP());
		outFeeObj.setChildValue("FEE_IN_AC", feeObj.getFEE_IN_AC());
		outFeeObj.setChildValue("FEE_AC_CAP", feeObj.getFEE_AC_CAP());
		outFeeObj.setChildValue("FEE_CAL_MTH", feeObj.getFEE_CAL_MTH());
		
		//收费日期
		if(StringUtils.equals(feeMod, "1"))
		{
			// Fee mode "1" charges on the accounting date, and every other mode starts from the
			// stored next fee date; modes "2" and "3" may overwrite this in updateNextFeeDate, and
			// any other mode is reset to AC_DT further down.
			outFeeObj.setChildValue("FEE_DT", actPostDt);
		}
		else
		{
			outFeeObj.setChildValue("FEE_DT", feeObj.getNEXT_FEE_DT());
		}
		// Only ORD_FEE and RCV_FEE1 are ever calculated, and they always carry the same value; the
		// second and third receivable fees stay "0".
		outFeeObj.setChildValue("RCV_FEE2", "0");
		outFeeObj.setChildValue("RCV_FEE3", "0");
		// The fee account number is written as this literal and is not taken from the fee row.
		outFeeObj.setChildValue("FEE_AC_NO", "42290001");
		
		if(StringUtils.equals(feeMod, "0"))
		{
			// Fee mode "0" charges nothing and succeeds before any date update or calculation.
			outFeeObj.setChildValue("ORD_FEE", "0");
			outFeeObj.setChildValue("RCV_FEE1", "0");
			inpMercFee.setChildValue("MSG_CD", HiCAPMessageCode.CAP_SUCC);
			HiATCUtils.addMsg(ctx, HiCAPMessageCode.CAP_SUCC, new String[]{});
			return 0;
		}
		
		if(StringUtils.equals(feeMod, "2") || StringUtils.equals(feeMod, "3"))
		{
			//收费日代码为2或3 更新下次收费日
			log.info("upd next fee date");
			// Modes "2" and "3" set FEE_DT and store the next fee date before the fee is
			// calculated, so a later calculation error leaves the table already updated.
			boolean ret = updateNextFeeDate(ctx, feeObj, outFeeObj, GWA);
			if(!ret)
			{
				inpMercFee.setChildValue("MSG_CD", HiCAPMessageCode.UPDATE_FAILE);
				HiATCUtils.addMsg(ctx, HiCAPMessageCode.UPDATE_FAILE, new String[]{"UPDATE TABLE CMMTMFEE FAILE"});
				return 0;
			}
		}
		else
		{
			// For modes other than "2" and "3" the fee date is the accounting date, which
			// overrides the NEXT_FEE_DT written above.
			outFeeObj.setChildValue("FEE_DT", actPostDt);
		}
		
		if(StringUtils.equals(totCallFlg, "1") && StringUtils.equals(feeMod, "3"))
		{
			// A per-order call under mode "3" has its fee date advanced but is charged nothing; an
			// accumulated call under modes "1" or "2" is rejected as ORG_FEE_MAN_ERR.
			outFeeObj.setChildValue("ORD_FEE", "0");
			outFeeObj.setChildValue("RCV_FEE1", "0");
			inpMercFee.setChildValue("MSG_CD", HiCAPMessageCode.CAP_SUCC);
			HiATCUtils.addMsg(ctx, HiCAPMessageCode.CAP_SUCC, new String[]{});
			return 0;
		}
		else if(StringUtils.equals(totCallFlg, "2"))
		{
			if(StringUtils.equals(feeMod, "1") || StringUtils.equals(feeMod, "2"))
			{
				inpMercFee.setChildValue("MSG_CD", HiCAPMessageCode.ORG_FEE_MAN_ERR);
				HiATCUtils.addMsg(ctx, HiCAPMessageCode.ORG_FEE_MAN_ERR, new String[]{});
				return 0;
			}
		}
		
		if(StringUtils.equals(feeMod, "1") || StringUtils.equals(feeMod, "2"))
		{
			//立即收费/收费周期到达时收费
			log.info("sigal");
			// This branch is reached only with TOT_CALL_FLG "1" because of the check above. A
			// calculation basis of "1" charges tier 1's fixed fee per order, and "0" goes through
			// calculateBySing on RCV_AMT1.
			if(StringUtils.equals(calBasFlg, "1"))
			{
				//按笔收费
				outFeeObj.setChildValue("ORD_FEE", fixFee1.toString());
				outFeeObj.setChildValue("RCV_FEE1", fixFee1.toString());
			}
			else if(StringUtils.equals(calBasFlg, "0"))
			{
				//按金额收费
				int calRet = calculateBySing(ctx,feeObj,outFeeObj,inpMercFee,"N",ordAmt,rcvAmt1,rcvAmt2,rcvAmt3, totOrdAmt,totOrdCnt,totRcvAmt1,totRcvAmt2,totRcvAmt3, calTotAmt, begAmt);
				if(calRet != 0) 
				{
					return 0;
				}
			}
			else
			{
				inpMercFee.setChildValue("MSG_CD", HiCAPMessageCode.INP_FEE_CAL_BAS_ERR);
				HiATCUtils.addMsg(ctx, HiCAPMessageCode.INP_FEE_CAL_BAS_ERR, new String[]{});
				return 0;
			}
		}
		else
		{
			// Reached with mode "3" and flag "2", or with any mode other than "0" to "3" under
			// either flag; the fee comes from the accumulated figures.
			log.info("period tot cal");
			//周期到达时收费或合计之后收费
			if(StringUtils.equals(calBasFlg, "1"))
			{
				//按笔收费
				log.info("LYK 11 START");
				// The per-count basis compares the accumulated order count with BEG_AMT; below it,
				// the fee is zero and the request still succeeds.
				if(totOrdCnt.compareTo(begAmt) < 0)
				{
					//比启动金额
					outFeeObj.setChildValue("ORD_FEE", "0");
					outFeeObj.setChildValue("RCV_FEE1", "0");
					HiATCUtils.addMsg(ctx, HiCAPMessageCode.CAP_SUCC, new String[]{});
					inpMercFee.setChildValue("MSG_CD", HiCAPMessageCode.CAP_SUCC);
					return 0;
				}
				// A blank FEE_LVL_FLG means no tiers: the flat calculation on calTotAmt is used.
				if(StringUtils.isBlank(feeLvlFlg))
				{
					//处理无分层无分档
					int calRet = calFeeNoLvlNoClass(feeCalMth,outFeeObj,feeObj,ctx,calTotAmt,feeRat1);
					if(calRet != 0)
					{
						return 0;
					}
				}
				else
				{
					//分档  分层
					if(StringUtils.equals(lvlBasFlg, "1"))
					{
						log.info("LYK 12");
						// With FEE_LVL_BAS_FLG "1" the tiered calculation goes through
						// calculateBySing in accumulated mode ("Y"), which re-reads the tier
						// columns itself.
						int calRet = calculateBySing(ctx,feeObj,outFeeObj,inpMercFee,"Y",ordAmt,rcvAmt1,rcvAmt2,rcvAmt3, totOrdAmt,totOrdCnt,totRcvAmt1,totRcvAmt2,totRcvAmt3,calTotAmt,begAmt);
						if(calRet != 0) 
						{
							return 0;
						}
					}
					else if(StringUtils.equals(lvlBasFlg, "0"))
					{
						log.info("LYK 13");
						// With FEE_LVL_BAS_FLG "0" the whole base is charged at a single tier.
						// calFeeByClass picks its own base from FEE_LVL_BAS_FLG, so here the base
						// is calTotAmt, not the count.
						int ret = calFeeByClass(calTotAmt,totOrdCnt,upRef1,upRef2,upRef3,upRef4,upRef5,feeRat1,feeRat2,feeRat3,feeRat4,feeRat5,feeCalMth,outFeeObj,feeObj,ctx);
						if(ret != 0)
						{
							return 0;
						}
					}
					else
					{
						inpMercFee.setChildValue("MSG_CD", HiCAPMessageCode.INP_FEE_CAL_BAS_ERR);
						HiATCUtils.addMsg(ctx, HiCAPMessageCode.INP_FEE_CAL_BAS_ERR, new String[]{});
						return 0;
					}
				}
			}
			else if(StringUtils.equals(calBasFlg, "0"))
			{
				//按金额
				log.info("cal by amt");
				// The per-amount basis compares calTotAmt with BEG_AMT. For example, with BEG_AMT
				// 500 and calTotAmt 300 the fee is zero and the request succeeds.
				if(calTotAmt.compareTo(begAmt) <0)
				{
					//比启动金额
					outFeeObj.setChildValue("ORD_FEE", "0");
					outFeeObj.setChildValue("RCV_FEE1", "0");
					HiATCUtils.addMsg(ctx, HiCAPMessageCode.CAP_SUCC, new String[]{});
					inpMercFee.setChildValue("MSG_CD", HiCAPMessageCode.CAP_SUCC);
					return 0;
				}
				if(StringUtils.isBlank(feeLvlFlg))
				{
					// This is the one path that returns -1; calFeeNoLvlNoClass has already
					// reported INP_CAL_MTH_ERR.
					int ret = calFeeNoLvlNoClass(feeCalMth,outFeeObj,feeObj,ctx,calTotAmt,feeRat1);
					if(ret != 0)
					{
						return -1;
					}
				}
				else
				{
					if(StringUtils.equals(lvlBasFlg, "0"))
					{
						// In the per-amount basis the FEE_LVL_BAS_FLG values swap roles compared
						// with the per-count branch: "0" goes through calculateBySing and "1" goes
						// to calFeeByClass.
						int calRet = calculateBySing(ctx,feeObj,outFeeObj,inpMercFee,"Y",ordAmt,rcvAmt1,rcvAmt2,rcvAmt3, totOrdAmt,totOrdCnt,totRcvAmt1,totRcvAmt2,totRcvAmt3,calTotAmt,begAmt);
						if(calRet != 0) 
						{
							return 0;
						}
					}
					else if(StringUtils.equals(lvlBasFlg, "1"))
					{
						//按笔
						log.info("by cnt");
						// Because FEE_LVL_BAS_FLG is "1" here, calFeeByClass uses the accumulated
						// order count as its tier base.
						int ret = calFeeByClass(calTotAmt,totOrdCnt,upRef1,upRef2,upRef3,upRef4,upRef5,feeRat1,feeRat2,feeRat3,feeRat4,feeRat5,feeCalMth,outFeeObj,feeObj,ctx);
						if(ret != 0)
						{
							return 0;
						}
					}	
					else
					{
						inpMercFee.setChildValue("MSG_CD", HiCAPMessageCode.INP_FEE_CAL_BAS_ERR);
						HiATCUtils.addMsg(ctx, HiCAPMessageCode.INP_FEE_CAL_BAS_ERR, new String[]{});
						return 0;
					}
				}
			}
			else
			{
				inpMercFee.setChildValue("MSG_CD", HiCAPMessageCode.INP_FEE_CAL_BAS_ERR);
				HiATCUtils.addMsg(ctx, HiCAPMessageCode.INP_FEE_CAL_BAS_ERR, new String[]{});
				return 0;
			}		
		}
		
		// Minimum and maximum fee limits apply only to a non-zero ORD_FEE from the percentage
		// method ("2") on a per-order call (flag "1").
		String totFeeAmt = outFeeObj.getChildValue("ORD_FEE");
		if(!StringUtils.isBlank(totFeeAmt) && new HiAmt(totFeeAmt).compareTo(zero) != 0
				&& StringUtils.equals(feeCalMth, "2") && StringUtils.equals(totCallFlg, "1"))
		{ 
			// The limits are applied first and the cap below second, so the cap can still lower a
			// fee that was raised to the minimum.
			adjustTotFeeAmt(totFeeAmt,feeObj,outFeeObj,calTotAmt);
		}
		
		// Applied on every path that reaches this point, so the fee written never exceeds the base
		// amount calTotAmt.
		adjustTotFeeAmt(outFeeObj,calTotAmt);
		log.info("outFeeObj:" + outFeeObj);
		inpMercFee.setChildValue("MSG_CD", HiCAPMessageCode.CAP_SUCC);
		HiATCUtils.addMsg(ctx, HiCAPMessageCode.CAP_SUCC, new String[]{});
		return 0;
	}
	
	/**
	 * Caps ORD_FEE at calTotAmt and writes the same value to RCV_FEE1. An absent ORD_FEE is read
	 * as 0 and left unchanged; for example, a fee of 12 on a base of 10 becomes 10.
	 */
	public static void adjustTotFeeAmt(HiETF outFeeObj, HiAmt calTotAmt) throws HiException
	{
		String feeAmt = outFeeObj.getChildValue("ORD_FEE");
		HiAmt objFeeAmt = new HiAmt(0);
		if(feeAmt != null) 
		{
			objFeeAmt = new HiAmt(outFeeObj.getChildValue("ORD_FEE"));
		}
		if(objFeeAmt.compareTo(calTotAmt) > 0)
		{
			outFeeObj.setChildValue("ORD_FEE", calTotAmt.toString());
			outFeeObj.setChildValue("RCV_FEE1", calTotAmt.toString());
		}
	}
	
	/**
	 * Clamps a fee to the fee row's MIN_FEE_AMT and MAX_FEE_AMT. Both comparisons use the fee as
	 * passed in, and a MAX_FEE_AMT of zero means no ceiling. For example, with min 1 and max 50,
	 * 0.3 becomes 1, 80 becomes 50, and 20 stays 20.
	 */
	public static void adjustTotFeeAmt(String totFeeAmt, HiOrgfeeInfo feeObj, HiETF outFeeObj, HiAmt calTotAmt) throws HiException
	{
		HiAmt objTotFeeAmt = new HiAmt(totFeeAmt);
		HiAmt minTotFeeAmt = new HiAmt(feeObj.getMIN_FEE_AMT());
		HiAmt maxTotFeeAmt = new HiAmt(feeObj.getMAX_FEE_AMT());
		if(minTotFeeAmt.compareTo(objTotFeeAmt) > 0)
		{
			outFeeObj.setChildValue("ORD_FEE", minTotFeeAmt.toString());
			outFeeObj.setChildValue("RCV_FEE1", minTotFeeAmt.toString());
		}
		if(maxTotFeeAmt.compareTo(objTotFeeAmt) < 0 && maxTotFeeAmt.compareTo(zero) != 0)
		{
			outFeeObj.setChildValue("ORD_FEE", maxTotFeeAmt.toString());
			outFeeObj.setChildValue("RCV_FEE1", maxTotFeeAmt.toString());
		}
	}
	
	//获取结构、更新表信息
	public static boolean updMercFeeInfo(String nextFeeDt, HiOrgfeeInfo feeObj, HiMessageContext ctx, HiETF outFeeObj) throws HiException
	{
		// Writes only NEXT_FEE_DT back to CMMTMFEE. The update object carries the new date plus
		// the five key values copied from the row that was loaded.
		HiOrgfeeInfo updFeeObj = new HiOrgfeeInfo();
		ArrayList<String> condList = new ArrayList<String>();
		
		// These column names are the match conditions for the update, so only the row with the
		// same organisation, capital type, transaction mode, fee type and effective date changes.
		condList.add("CORP_ORG");
		condList.add("CAP_TYP");
		condList.add("TX_MOD");
		condList.add("FEE_TYP");
		condList.add("EFF_DT");
		
		
		updFeeObj.setNEXT_FEE_DT(nextFeeDt);
		
		updFeeObj.setCORP_ORG(feeObj.getCORP_ORG());
		updFeeObj.setCAP_TYP(feeObj.getCAP_TYP());
		updFeeObj.setTX_MOD(feeObj.getTX_MOD());
		updFeeObj.setFEE_TYP(feeObj.getFEE_TYP());
		updFeeObj.setEFF_DT(feeObj.getEFF_DT());

		// A zero result is taken as no row updated: ORG_FEE_NOT_CREATE is added and false is
		// returned, after which execute adds UPDATE_FAILE.
		int retCd = HiBaseUtils.updateRecord(ctx, updFeeObj, condList);
		if(retCd == 0)
		{
			HiATCUtils.addMsg(ctx, HiCAPMessageCode.ORG_FEE_NOT_CREATE, new String[]{});
			return false;
		}
		return true;
	}
	
	//计算收费日期并更新下次收费日
	public static boolean updateNextFeeDate(HiMessageContext ctx, HiOrgfeeInfo feeObj, HiETF outFeeObj, HiETF GWA) throws HiException
	{
		// Sets FEE_DT on the output and, once the stored next fee date has been reached, works out
		// the following one and stores it. FEE_PERD_UNIT "0" means years, "1" months, and any
		// other value days; FEE_PERD_NUM is the period count.
		String acDt = GWA.getChildValue("AC_DT");
		String nextFeeDt = feeObj.getNEXT_FEE_DT();
		String perdUnit = feeObj.getFEE_PERD_UNIT();
		String perdNum = feeObj.getFEE_PERD_NUM();
		String newNextFeeDt =  feeObj.getNEXT_FEE_DT();
		// Days per month for common and leap years, indexed by month minus one, used to move a
		// monthly date to the last day of its month.
		int[] commonYearMonthDays = {31,28,31,30,31,30,31,31,30,31,30,31};
		int[] leapYearMonthDays = {31,29,31,30,31,30,31,31,30,31,30,31};
		
		// A missing or malformed stored date is replaced by the accounting date, so the "date
		// reached" branch runs and, for year or month units, FEE_DT becomes AC_DT.
		if(StringUtils.isEmpty(nextFeeDt) || nextFeeDt.length() != 8)
		{
			nextFeeDt = acDt;
		} 
		
		// Dates are 8-digit yyyymmdd strings, so string order matches date order.
		if(acDt.compareTo(nextFeeDt) < 0)
		{
			//当前系统处理日小于下次收费日,取当前系统处理日
			//取当前周期月末年末日期
			if(!StringUtils.equals(perdUnit, "1") && !StringUtils.equals(perdUnit, "0"))
			{
				outFeeObj.setChildValue("FEE_DT", acDt);
			}
			else
			{
				// Before the next fee date, a year or month unit charges today only if today is a
				// year-end or month-end (either test), otherwise on the stored next date. A day
				// unit always charges today.
				String[] date = {acDt};
				String strYearEnd = HiExpBasicFunctions.ISYEAREND(ctx, date);
				String strMonthEnd = HiExpBasicFunctions.ISMONTHEND(date);
				if(StringUtils.equals(strYearEnd, "1") || StringUtils.equals(strMonthEnd, "1"))
				{
					outFeeObj.setChildValue("FEE_DT", acDt);
				}
				else {
					outFeeObj.setChildValue("FEE_DT", nextFeeDt);
				}
				
			}
			
			// Before the due date the table is not updated and the method reports success.
			return true;
		}
		else if(acDt.compareTo(nextFeeDt) >= 0)
		{
			// The CALCDATE arguments are the base date, "+", a unit letter, and the number of
			// units to add.
			String[] operArgs = new String[4];
			operArgs[0] = acDt;
			operArgs[1] = "+";
			if(StringUtils.equals(perdUnit, "0"))
			{
				operArgs[2] = "y";
			}else if(StringUtils.equals(perdUnit, "1"))
			{
				operArgs[2] = "m";
			}
			else {
				operArgs[2] = "d";
			}
			
			
			// For a day unit a period count of "0" is treated as 1, so the next date always moves
			// forward.
			if(!StringUtils.equals(perdUnit, "1") && !StringUtils.equals(perdUnit, "0"))
			{
				if(StringUtils.equals(perdNum, "0"))
				{
					perdNum = "1";
				}
				
				operArgs[3] = perdNum;
			}
			else
			{
				String[] date = {acDt};
				String strYearEnd = HiExpBasicFunctions.ISYEAREND(ctx, date);
				String strMonthEnd = HiExpBasicFunctions.ISMONTHEND(date);
				operArgs[3] = perdNum;
				// Off a period end, one period is subtracted so the new date lands at the end of
				// the current period. For example, a monthly count of 1 on a date in mid-March
				// adds 0 months and is then set to March's last day. The count is clamped at 0,
				// and a non-numeric count reads as 0.
				if(StringUtils.equals(perdUnit, "0") && !StringUtils.equals(strYearEnd, "1"))
				{
					operArgs[3] = NumberUtils.toInt(perdNum) - 1 < 0 ? String.valueOf(0):String.valueOf(NumberUtils.toInt(perdNum) - 1);
				}
				if(StringUtils.equals(perdUnit, "1")&&!StringUtils.equals(strMonthEnd, "1"))
				{
					operArgs[3] = NumberUtils.toInt(perdNum) - 1 < 0 ? String.valueOf(0):String.valueOf(NumberUtils.toInt(perdNum) - 1);
				}
			}
			// For a day unit this result is stored as is, and FEE_DT keeps the value execute wrote
			// before the call.
			newNextFeeDt = HiExpBasicFunctions.CALCDATE(acDt, operArgs);
			String day = " ";
			
			// The yearly next date is always 31 December of the year CALCDATE reached.
			if(StringUtils.equals(perdUnit, "0"))
			{
				//按年
				newNextFeeDt = newNextFeeDt.substring(0, 4) + "1231";
				String[] date = {acDt};
				String strYearEnd = HiExpBasicFunctions.ISYEAREND(ctx, date);
				// The fee is taken today when today is the due date or a year-end; otherwise it is
				// taken on the new year-end date.
				if(acDt.compareTo(nextFeeDt) == 0)
				{
					outFeeObj.setChildValue("FEE_DT", acDt);
				}
				else if(StringUtils.equals(strYearEnd, "1"))
				{
					outFeeObj.setChildValue("FEE_DT", acDt);
				}
				else
				{
					outFeeObj.setChildValue("FEE_DT", newNextFeeDt);
				}
			}
			else if(StringUtils.equals(perdUnit, "1"))
			{
				//按月
				String[] year = {newNextFeeDt.substring(0,4)};
				// A result of "0" selects the leap-year table and "-1" the common-year table. For
				// example, month 02 gives 29 or 28.
				String leapYear = HiExpBasicFunctions.ISLEAPYEAR(year);
				if(StringUtils.equals(leapYear, "0"))
				{
					day = String.valueOf(leapYearMonthDays[NumberUtils.toInt(newNextFeeDt.substring(4, 6))-1]);
				}
				else if(StringUtils.equals(leapYear, "-1"))
				{
					day = String.valueOf(commonYearMonthDays[NumberUtils.toInt(newNextFeeDt.substring(4, 6))-1]);
				}
				else
				{
					// Any other result stops the update and returns false without storing a date.
					return false;
				}
				// The new monthly date keeps its year and month and takes that month's last day,
				// for example 20240331.
				newNextFeeDt = newNextFeeDt.substring(0,6) + day;
				String[] date = {acDt};
				String strMonthEnd = HiExpBasicFunctions.ISMONTHEND(date);
				if(acDt.compareTo(nextFeeDt) == 0)
				{
					outFeeObj.setChildValue("FEE_DT", acDt);
				}
				else if(StringUtils.equals(strMonthEnd, "1"))
				{
					outFeeObj.setChildValue("FEE_DT", acDt);
				}
				else
				{
					outFeeObj.setChildValue("FEE_DT", newNextFeeDt);
				}
			}
		}
		
		// Reached only once the due date has passed; the result depends on whether the database
		// update changed a row.
		return updMercFeeInfo(newNextFeeDt,feeObj,ctx,outFeeObj);
	}
	
	//无分层无分档
	public static int calFeeNoLvlNoClass(String feeCalMth, HiETF outFeeObj, HiOrgfeeInfo feeObj, HiMessageContext ctx, HiAmt calTotAmt, HiAmt feeRat1) throws HiException
	{
		// Flat fee with no tiers: FEE_CAL_MTH "1" takes tier 1's fixed fee, and "2" takes FEE_RAT1
		// percent of the base. Any other method reports INP_CAL_MTH_ERR and returns -1 without
		// writing a fee.
		Logger log = HiLog.getLogger(ctx.getCurrentMsg());
		HiAmt feeAmt = new HiAmt(0);
		log.info("FEERAT1:" + feeRat1);
		log.info("CALTotAmt:" + calTotAmt);
		//按固定金额/计算基数乘以百分比比例
		if(StringUtils.equals(feeCalMth, "1"))
		{
			log.info("TEST 10");
			//按固定金额
			feeAmt = new HiAmt(feeObj.getFIX_FEE_AMT1());
		}
		else if(StringUtils.equals(feeCalMth, "2"))
		{
			//按计算基数乘以百分比比例
			log.info("TEST 11");
			// The rate is a percentage; for example, rate 0.6 on a base of 1000 gives 1000 × 0.6 /
			// 100 = 6.
			feeAmt = feeRat1.mul(calTotAmt).div(2, new HiAmt(100));
		}
		else
		{
			//输入字段有误
			log.info("cal fee nol lvl no class error");
			HiATCUtils.addMsg(ctx, HiCAPMessageCode.INP_CAL_MTH_ERR, new String[]{});
			return -1;
		}
		log.info("FEE AMT : " + feeAmt);
		outFeeObj.setChildValue("ORD_FEE", feeAmt.toString());
		outFeeObj.setChildValue("RCV_FEE1", feeAmt.toString());
		
		return 0;
	}
	
	//有分档无分层
	public static int calFeeByClass(HiAmt calTotAmt,HiAmt totOrdCnt,HiAmt upRef1,HiAmt upRef2,HiAmt upRef3,HiAmt upRef4,HiAmt upRef5,
			HiAmt feeRat1,HiAmt feeRat2,HiAmt feeRat3,HiAmt feeRat4,HiAmt feeRat5,String feeCalMth, HiETF outFeeObj, HiOrgfeeInfo feeObj, HiMessageContext ctx) throws HiException
	{
		// Charges the whole base at the highest tier reached, with no slicing. Tiers are checked
		// from 5 down to 1, and tiers 2 to 5 count only when their limit is non-zero. A tier's
		// non-zero fixed fee replaces its percentage.
		Logger log = HiLog.getLogger(ctx.getCurrentMsg());
		HiAmt feeAmt = new HiAmt(0);
		HiAmt calTotAmtOrCnt = new HiAmt(0);
		String feeLvlBasFlg = feeObj.getFEE_LVL_BAS_FLG();
		// FEE_LVL_BAS_FLG "1" bases the tiers on the accumulated order count; any other value
		// bases them on calTotAmt.
		if(StringUtils.equals(feeLvlBasFlg, "1"))
		{
			//交易笔数
			calTotAmtOrCnt = new HiAmt(totOrdCnt.toString());
		}
		else
		{
			//交易金额
			calTotAmtOrCnt = new HiAmt(calTotAmt.toString());
		}
		log.info("calTotAmtOrCnt:" + calTotAmtOrCnt);
		// Example: limits 0, 1000 and 5000 for tiers 1 to 3 (4 and 5 unset) with a base of 3000
		// give tier 2. With no fixed fee and rate 0.5, the fee is 3000 × 0.5 / 100 = 15.
		if(calTotAmtOrCnt.compareTo(upRef5) >= 0 && upRef5.compareTo(zero) != 0)
		{
			//大于等于5档上限
			if(new HiAmt(feeObj.getFIX_FEE_AMT5()).compareTo(zero) != 0)
			{
				log.info("TEST 51");
				feeAmt = new HiAmt(feeObj.getFIX_FEE_AMT5());
			}
			else
			{
				log.info("TEST 52");
				feeAmt = feeRat5.mul(calTotAmtOrCnt).div(2,new HiAmt(100));
			}
		}
		else if(calTotAmtOrCnt.compareTo(upRef4) >= 0 && upRef4.compareTo(zero) != 0)
		{
			//大于等于4档上限
			if(new HiAmt(feeObj.getFIX_FEE_AMT4()).compareTo(zero) != 0)
			{
				log.info("TEST 61");
				feeAmt = new HiAmt(feeObj.getFIX_FEE_AMT4());
			}
			else
			{
				log.info("TEST 62");
				feeAmt = feeRat4.mul(calTotAmtOrCnt).div(2,new HiAmt(100));
			}
		}
		else if(calTotAmtOrCnt.compareTo(upRef3) >= 0 && upRef3.compareTo(zero) != 0)
		{
			//大于等于3档上限
			if(new HiAmt(feeObj.getFIX_FEE_AMT3()).compareTo(zero) != 0)
			{
				log.info("TEST 71");
				feeAmt = new HiAmt(feeObj.getFIX_FEE_AMT3());
			}
			else
			{
				log.info("TEST 72");
				feeAmt = feeRat3.mul(calTotAmtOrCnt).div(2,new HiAmt(100));
			}
		}
		else if(calTotAmtOrCnt.compareTo(upRef2) >= 0 && upRef2.compareTo(zero) != 0)
		{
			//大于等于2档上限
			if(new HiAmt(feeObj.getFIX_FEE_AMT2()).compareTo(zero) != 0)
			{
				log.info("TEST 81");
				feeAmt = new HiAmt(feeObj.getFIX_FEE_AMT2());
			}
			else
			{
				log.info("TEST 82");
				feeAmt = feeRat2.mul(calTotAmtOrCnt).div(2,new HiAmt(100));
			}
		}
		else if(calTotAmtOrCnt.compareTo(upRef1) >= 0)
		{
			//大于等于1档上限
			if(new HiAmt(feeObj.getFIX_FEE_AMT1()).compareTo(zero) != 0)
			{
				log.info("TEST 91");
				feeAmt = new HiAmt(feeObj.getFIX_FEE_AMT1());
			}
			else
			{
				log.info("TEST 92");
				feeAmt = feeRat1.mul(calTotAmtOrCnt).div(2,new HiAmt(100));
			}
		}
		
		// A base below tier 1's limit matches no tier and writes a zero fee.
		outFeeObj.setChildValue("ORD_FEE", feeAmt.toString());
		outFeeObj.setChildValue("RCV_FEE1", feeAmt.toString());
		
		return 0;
	}
	
	//有分层又有分档
	public static int calFeeByLvl(HiAmt calTotAmt,HiAmt totOrdCnt,HiAmt upRef1,HiAmt upRef2,HiAmt upRef3,HiAmt upRef4,HiAmt upRef5, HiAmt fixFee1, HiAmt fixFee2, HiAmt fixFee3,HiAmt fixFee4,HiAmt fixFee5,
			HiAmt feeRat1,HiAmt feeRat2,HiAmt feeRat3,HiAmt feeRat4,HiAmt feeRat5,String feeCalMth, HiETF outFeeObj, HiOrgfeeInfo feeObj, HiMessageContext ctx, String calFlg) throws HiException
	{
		// Layered fee: the base is split at the tier limits, and each slice is charged at its own
		// tier's rate, or that tier's fixed fee is added in its place. calFlg "N" uses the order
		// count as the base, and anything else uses calTotAmt.
		Logger log = HiLog.getLogger(ctx.getCurrentMsg());
		HiAmt feeAmt = new HiAmt(0);
		HiAmt calTotAmtOrCnt = new HiAmt(0);
		int i;
		
		if(StringUtils.equals(calFlg, "N"))
		{
			calTotAmtOrCnt = new HiAmt(totOrdCnt.toString());
		}
		else
		{
			calTotAmtOrCnt = new HiAmt(calTotAmt.toString());
		}
		
		log.info("calTotAmtOrCnt:" + calTotAmtOrCnt);
		// calBal is the slice charged in the current pass; leavBal is the part of the base not yet
		// charged, and it drops to the limit of the tier just handled.
		HiAmt calBal = calTotAmtOrCnt.sub(zero);
		HiAmt leavBal = calTotAmtOrCnt.sub(zero);
		// Each pass handles the highest tier still above leavBal. Tier 1 ends the loop, and five
		// passes cover the five tiers. A base below tier 1's limit matches nothing, so the fee
		// stays zero.
		for(i = 1; i<= 5; i++)
		{
			// Only the top tier compares against its own limit; the lower tiers below bound their
			// slice by the next tier's limit when that limit is set.
			if(leavBal.compareTo(upRef5) > 0 && upRef5.compareTo(zero) != 0)
			{
				//实际《档5上限  2.档5可能无值,为null  3.多档循环下留有余额
				calBal = leavBal.sub(upRef5);
				leavBal = new HiAmt(upRef5.toString());
				if(fixFee5.compareTo(zero) != 0)
				{
					//5档有固定金额
					feeAmt = feeAmt.add(fixFee5);
				}
				else
				{
					//按计算基数乘以百分比比例
					feeAmt = feeAmt.add(calBal.mul(feeRat5).div(2, new HiAmt(100)));
				}
			}
			else if(leavBal.compareTo(upRef4) > 0 && upRef4.compareTo(zero) != 0)
			{
				//实际《档5上限  2.档5可能无值,为null
				if(upRef5.compareTo(zero) > 0)
				{
					//4档有值且5档有值
					if(leavBal.compareTo(upRef5) < 0)
					{
						// Example with limits 0, 1000 and 5000 and rates 1, 0.5 and 0.2 on a base
						// of 6000. Tier 3 charges 1000 × 0.2 / 100 = 2, tier 2 charges 4000 × 0.5
						// / 100 = 20, and tier 1 charges 1000 × 1 / 100 = 10, for a total of 32.
						calBal = leavBal.sub(upRef4);
					}
					else
					{
						calBal = upRef5.sub(upRef4);
					}
				}
				else
				{
					//5档无值
					calBal = leavBal.sub(upRef4);
				}
				// Lowering leavBal to this limit makes the next pass fall to a lower tier; a base
				// exactly equal to a limit is charged from the tier below.
				leavBal = new HiAmt(upRef4.toString());
				if(fixFee4.compareTo(zero) != 0)
				{
					//4档有固定金额
					feeAmt = feeAmt.add(fixFee4);
				}
				else
				{
					//按计算基数乘以百分比费率
					feeAmt = feeAmt.add(calBal.mul(feeRat4).div(2,new HiAmt(100)));
				}
			}
			else if(leavBal.compareTo(upRef3) > 0 && upRef3.compareTo(zero) != 0)
			{
				
				//实际《档3上限  2.档3可能无值,为null
				if(upRef4.compareTo(zero) > 0)
				{
					//3档有值且4档有值
					if(leavBal.compareTo(upRef4) < 0)
					{
						calBal = leavBal.sub(upRef3);
					}
					else
					{
						calBal = upRef4.sub(upRef3);
					}
				}
				else
				{
					//4档无值
					calBal = leavBal.sub(upRef3);
				}
				leavBal = new HiAmt(upRef3.toString());
				if(fixFee3.compareTo(zero) != 0)
				{
					//3档有固定金额
					feeAmt = feeAmt.add(fixFee3);
				}
				else
				{
					//按计算基数乘以百分比费率
					feeAmt = feeAmt.add(calBal.mul(feeRat3).div(2,new HiAmt(100)));
				}
			}
			else if(leavBal.compareTo(upRef2) > 0 && upRef2.compareTo(zero) != 0)
			{
				
				//实际《档2上限  2.档2可能无值,为null
				if(upRef3.compareTo(zero) > 0)
				{
					//2档有值且3档有值
					if(leavBal.compareTo(upRef3) < 0)
					{
						calBal = leavBal.sub(upRef2);
					}
					else
					{
						calBal = upRef3.sub(upRef2);
					}
				}
				else
				{
					//3档无值
					calBal = leavBal.sub(upRef2);
				}
				leavBal = new HiAmt(upRef2.toString());
				if(fixFee2.compareTo(zero) != 0)
				{
					//2档有固定金额
					feeAmt = feeAmt.add(fixFee2);
				}
				else
				{
					//按计算基数乘以百分比费率
					feeAmt = feeAmt.add(calBal.mul(feeRat2).div(2,new HiAmt(100)));
				}
			}
			else if(leavBal.compareTo(upRef1) >= 0)
			{
				
				//实际大于档1上限
				if(upRef2.compareTo(zero) > 0)
				{
					//2档有值且1档有值
					if(leavBal.compareTo(upRef2) < 0)
					{
						calBal = leavBal.sub(upRef1);
					}
					else
					{
						calBal = upRef2.sub(upRef1);
					}
				}
				else
				{
					//2档无值
					calBal = leavBal.sub(upRef1);
				}
				
				// Tier 1 is the last slice, so both of its branches leave the loop.
				if(fixFee1.compareTo(zero) != 0)
				{
					//1档有固定金额
					feeAmt = feeAmt.add(fixFee1);
					break;
				}
				else
				{
					//按计算基数乘以百分比费率
					feeAmt = feeAmt.add(calBal.mul(feeRat1).div(2,new HiAmt(100)));
					break;
				}
			}
			
		}
		// Every path writes the total to both ORD_FEE and RCV_FEE1 and returns 0.
		outFeeObj.setChildValue("ORD_FEE", feeAmt.toString());
		outFeeObj.setChildValue("RCV_FEE1", feeAmt.toString());
		
		return 0;
	}
	
	public static int calculateBySing(HiMessageContext ctx, HiOrgfeeInfo feeObj, HiETF outFeeObj, HiETF inpMercFee, 
			String totCalFlg, HiAmt ordAmt, HiAmt rcvAmt1,HiAmt rcvAmt2,HiAmt rcvAmt3,HiAmt totOrdAmt,HiAmt totOrdCnt,HiAmt totRcvAmt1,
			HiAmt totRcvAmt2,HiAmt totRcvAmt3, HiAmt calTotAmt,HiAmt begAmt) throws HiException
	{
		// Common entry for the tiered and flat calculations. It chooses the base from totCalFlg:
		// "N" uses RCV_AMT1 and "Y" uses TOT_RCV_AMT1. It applies the BEG_AMT start threshold and
		// then dispatches on FEE_LVL_FLG.
		Logger log = HiLog.getLogger(ctx.getCurrentMsg());
		// calTotAmt is reassigned only inside this method; the caller's calTotAmt, which execute
		// later uses for the caps, keeps its own value. execute passes only "N" or "Y".
		if(StringUtils.equals(totCalFlg, "N"))
		{
			calTotAmt = new HiAmt(rcvAmt1.toString());
		}
		else if(StringUtils.equals(totCalFlg, "Y"))
		{
			calTotAmt = new HiAmt(totRcvAmt1.toString());
		}
		else
		{
			inpMercFee.setChildValue("MSG_CD", HiCAPMessageCode.PARAM_IS_NULL);
			HiATCUtils.addMsg(ctx, HiCAPMessageCode.PARAM_IS_NULL, new String[]{"TOT_CALL_FLG IS ERROY"});
			return 0;
		}
		
		String feeLvlFlg = feeObj.getFEE_LVL_FLG();
		String feeLvlBasFlg = feeObj.getFEE_LVL_BAS_FLG();
		String feeCalMth = feeObj.getFEE_CAL_MTH();
		HiAmt fixFee1 = new HiAmt(feeObj.getFIX_FEE_AMT1());
		HiAmt fixFee2 = new HiAmt(feeObj.getFIX_FEE_AMT2());
		HiAmt fixFee3 = new HiAmt(feeObj.getFIX_FEE_AMT3());
		HiAmt fixFee4 = new HiAmt(feeObj.getFIX_FEE_AMT4());
		HiAmt fixFee5 = new HiAmt(feeObj.getFIX_FEE_AMT5());
		HiAmt upRef1 = new HiAmt(feeObj.getUP_REF1());
		HiAmt upRef2 = new HiAmt(feeObj.getUP_REF2());
		HiAmt upRef3 = new HiAmt(feeObj.getUP_REF3());
		HiAmt upRef4 = new HiAmt(feeObj.getUP_REF4());
		HiAmt upRef5 = new HiAmt(feeObj.getUP_REF5());
		HiAmt feeRat1 = new HiAmt(feeObj.getFEE_RAT1());
		HiAmt feeRat2 = new HiAmt(feeObj.getFEE_RAT2());
		HiAmt feeRat3 = new HiAmt(feeObj.getFEE_RAT3());
		HiAmt feeRat4 = new HiAmt(feeObj.getFEE_RAT4());
		HiAmt feeRat5 = new HiAmt(feeObj.getFEE_RAT5());
		
		
		// Below the start amount the fee is zero and MSG_CD is set to success, without an addMsg
		// here; execute then goes on to its caps and its own success message.
		if(calTotAmt.compareTo(begAmt) < 0)
		{
			//比启动金额
			outFeeObj.setChildValue("ORD_FEE", "0");
			outFeeObj.setChildValue("RCV_FEE1", "0");
			inpMercFee.setChildValue("MSG_CD", HiCAPMessageCode.CAP_SUCC);
			return 0;
		}
		
		// No tiers: the flat calculation, whose -1 on a bad FEE_CAL_MTH is passed back to the
		// caller.
		if(StringUtils.isBlank(feeLvlFlg))
		{
			log.info("TEST 3");
			//无分层无分档
			int ret = calFeeNoLvlNoClass(feeCalMth,outFeeObj,feeObj,ctx,calTotAmt,feeRat1);
			if(ret != 0)
			{
				return -1;
			}
			return 0;
		}
		
		// FEE_LVL_FLG "0" charges the whole base at one tier, and both the accumulated and the
		// per-order case make the same calFeeByClass call.
		if(StringUtils.equals(feeLvlFlg, "0"))
		{
			if(StringUtils.equals(totCalFlg, "Y"))
			{
				//7.有分档无分层,累计
				log.info("TEST 411");
				// calFeeByClass takes its base from FEE_LVL_BAS_FLG and calTotAmt, so the base
				// chosen above reaches it only through calTotAmt.
				int ret = calFeeByClass(calTotAmt,totOrdCnt,upRef1,upRef2,upRef3,upRef4,upRef5,feeRat1,feeRat2,feeRat3,feeRat4,feeRat5,feeCalMth,outFeeObj,feeObj,ctx);
				if(ret != 0)
				{
					return -1;
				}
				
			}
			else
			{
				//8.有分档无分层,不累计
				log.info("TEST 42");
				int ret = calFeeByClass(calTotAmt,totOrdCnt,upRef1,upRef2,upRef3,upRef4,upRef5,feeRat1,feeRat2,feeRat3,feeRat4,feeRat5,feeCalMth,outFeeObj,feeObj,ctx);
				if(ret != 0)
				{
					return -1;
				}
			}
		}
		else if(StringUtils.equals(feeLvlFlg, "1"))
		{
			if(StringUtils.equals(totCalFlg, "Y"))
			{
				
				// FEE_LVL_FLG "1" is layered. In accumulated mode, FEE_LVL_BAS_FLG "1" slices the
				// order count ("N") and any other value slices the amount ("Y").
				if(StringUtils.equals(feeLvlBasFlg, "1"))
				{
					//9.有分层分档,累计,按笔数分档
					log.info("TEST 4321");
					// The return value of calFeeByLvl is not checked here.
					calFeeByLvl(calTotAmt,totOrdCnt,upRef1,upRef2,upRef3,upRef4,upRef5,fixFee1,fixFee2,fixFee3,fixFee4,fixFee5,feeRat1,feeRat2,feeRat3,feeRat4,feeRat5,feeCalMth,outFeeObj,feeObj,ctx,"N");
				}
				else
				{
					//10有分层分档,累计,按金额分档
					log.info("TEST 4322");
					calFeeByLvl(calTotAmt,totOrdCnt,upRef1,upRef2,upRef3,upRef4,upRef5,fixFee1,fixFee2,fixFee3,fixFee4,fixFee5,feeRat1,feeRat2,feeRat3,feeRat4,feeRat5,feeCalMth,outFeeObj,feeObj,ctx,"Y");
				}
				
			}
			else
			{
				//11有分层分档,不累计,肯定是按金额分档
				log.info("TEST 433");
				calFeeByLvl(calTotAmt,totOrdCnt,upRef1,upRef2,upRef3,upRef4,upRef5,fixFee1,fixFee2,fixFee3,fixFee4,fixFee5,feeRat1,feeRat2,feeRat3,feeRat4,feeRat5,feeCalMth,outFeeObj,feeObj,ctx,"Y");	
			}
		}
		// A FEE_LVL_FLG other than blank, "0" or "1" writes no fee here and still returns 0.
		return 0;
	}
	
}
