/*
 * Tests ComputeOrgFee against CMMTMFEE. Each test clears organisation TST's rows, inserts fee rows
 * with row and runs the function through HiRunner on an XML message built by fee. TOT_CALL_FLG 1
 * (order) charges a single order amount and 2 (total) charges a period total. The fee and fee date
 * come back under OUT_DAT and errors as MSG_CD, and the periodic mode also moves NEXT_FEE_DT in
 * the table.
 */
package com.brinofen.cap.cmm.atc;

import static org.junit.Assert.assertEquals;

import com.brinofen.engine.HiRunner;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessageContext;

import org.junit.Before;
import org.junit.Test;

/** Runs on the PostgreSQL database of DB_URL, DB_USER and DB_PASSWORD with the CMMTMFEE table. */
public class ComputeOrgFeeTest {
	/**
	 * These are the nine columns every row fills. The string ends in a comma and space so row can
	 * append its extra column list.
	 */
	private static final String COLS = "CORP_ORG, CAP_TYP, TX_MOD, FEE_TYP, EFF_DT, EXP_DT, ORG_FEE_MOD, FEE_CAL_BAS_FLG, FEE_CAL_MTH, ";
	private final HiMessageContext ctx = HiRunner.newContext();

	@Before
	public void clean() throws Exception {
		// Clearing TST first means each test sees only the rows it inserts, whatever earlier runs
		// left behind.
		ctx.getDataBaseUtil().execUpdateBind("DELETE FROM CMMTMFEE WHERE CORP_ORG = ?", new String[] { "TST" });
	}

	/** A row of organisation TST for FEE_TYP with ORG_FEE_MOD, FEE_CAL_BAS_FLG, FEE_CAL_MTH and the given columns. */
	private void row(String feeTyp, String mod, String calBas, String calMth, String cols, String... values) throws Exception {
		// Every row gets CAP_TYP 01 and TX_MOD 1, and is effective from 20200101 to 20991231, a
		// range that spans every accounting date used here.
		String[] args = new String[9 + values.length];
		String[] head = { "TST", "01", "1", feeTyp, "20200101", "20991231", mod, calBas, calMth };
		System.arraycopy(head, 0, args, 0, 9);
		System.arraycopy(values, 0, args, 9, values.length);
		// The placeholder list is one ? followed by args.length - 1 copies of ", ?". For 12
		// arguments, a string of 11 NUL chars, each replaced, gives 12 placeholders.
		ctx.getDataBaseUtil().execUpdateBind("INSERT INTO CMMTMFEE (" + COLS + cols + ") VALUES (?"
				+ new String(new char[args.length - 1]).replace("\0", ", ?") + ")", args);
	}

	/** Runs ComputeOrgFee for FEE_TYP on AC_DT with the input fields; returns the message body. */
	private HiETF fee(String feeTyp, String acDt, String inputs) throws Exception {
		// The accounting date goes in GWA, while organisation, capital type and fee type go in
		// INP_DAT with the caller's inputs.
		String xml = "<ROOT><GWA><AC_DT>" + acDt + "</AC_DT></GWA><INP_DAT><CORP_ORG>TST</CORP_ORG><CAP_TYP>01</CAP_TYP>"
				+ "<FEE_TYP>" + feeTyp + "</FEE_TYP>" + inputs + "</INP_DAT></ROOT>";
		HiRunner.call(ctx, "com.brinofen.cap.cmm.atc.ComputeOrgFee.execute", xml.getBytes("UTF-8"));
		return ctx.getCurrentMsg().getETFBody();
	}

	private HiETF order(String feeTyp, String amt) throws Exception {
		// An order call uses 20260315 and sends the amount as both ORD_AMT and RCV_AMT1.
		return fee(feeTyp, "20260315", "<TOT_CALL_FLG>1</TOT_CALL_FLG><ORD_AMT>" + amt + "</ORD_AMT><RCV_AMT1>" + amt + "</RCV_AMT1>");
	}

	private HiETF total(String feeTyp, String acDt) throws Exception {
		// A total call always sends 5000 as the total and received amount, and 7 as the order
		// count.
		return fee(feeTyp, acDt, "<TOT_CALL_FLG>2</TOT_CALL_FLG><TOT_ORD_AMT>5000</TOT_ORD_AMT><TOT_ORD_CNT>7</TOT_ORD_CNT>"
				+ "<TOT_RCV_AMT1>5000</TOT_RCV_AMT1>");
	}

	private static String out(HiETF body, String name) {
		return body.getChildNode("OUT_DAT").getChildValue(name);
	}

	private String nextFeeDt(String feeTyp) throws Exception {
		return ctx.getDataBaseUtil().execQueryBind("SELECT NEXT_FEE_DT FROM CMMTMFEE WHERE CORP_ORG = ? AND FEE_TYP = ?",
				new String[] { "TST", feeTyp }).get(0).get("NEXT_FEE_DT");
	}

	@Test
	public void fixedFeePerOrder() throws Exception {
		// FEE_CAL_MTH 1 with FIX_FEE_AMT1 gives a fixed 2.50 per order whatever the amount, dated
		// on the accounting day.
		row("F1", "1", "1", "1", "FIX_FEE_AMT1", "2.50");
		HiETF body = order("F1", "1000");
		assertEquals("CAP00000", body.getChildNode("INP_DAT").getChildValue("MSG_CD"));
		assertEquals("2.50", out(body, "ORD_FEE"));
		assertEquals("20260315", out(body, "FEE_DT"));
	}

	@Test
	public void rateByStepsClampedToMinAndMax() throws Exception {
		// Rates are percentages, and the step the amount reaches applies to all of it before
		// clamping to MIN and MAX. 1000 passes 500, so 1000 × 0.5% = 5.00. 100 × 0.6% = 0.60 is
		// raised to 1. 50000 × 0.5% = 250 is cut to 100.
		row("F2", "1", "0", "2", "FEE_LVL_FLG, UP_REF1, FEE_RAT1, UP_REF2, FEE_RAT2, MIN_FEE_AMT, MAX_FEE_AMT",
				"0", "0", "0.6", "500", "0.5", "1", "100");
		assertEquals("5.00", out(order("F2", "1000"), "ORD_FEE"));
		assertEquals("1", out(order("F2", "100"), "ORD_FEE"));
		assertEquals("100", out(order("F2", "50000"), "ORD_FEE"));
	}

	@Test
	public void rateByLayersAddsEachSlice() throws Exception {
		row("F4", "1", "0", "2", "FEE_LVL_FLG, UP_REF1, FEE_RAT1, UP_REF2, FEE_RAT2, UP_REF3, FEE_RAT3",
				"1", "0", "3", "1000", "2", "5000", "1");
		assertEquals("120.00", out(order("F4", "6000"), "ORD_FEE"));
	}

	@Test
	public void periodicModesMoveNextFeeDateToPeriodEnd() throws Exception {
		String cols = "FEE_RAT1, FEE_PERD_UNIT, FEE_PERD_NUM, NEXT_FEE_DT";
		// Mode 3 with unit 1 moves by months here. NEXT_FEE_DT 20260228 has passed, so a total on
		// 20260315 charges 5000 × 0.1% = 5.00 and moves the date to the month end, 20260331.
		row("M1", "3", "0", "2", cols, "0.1", "1", "1", "20260228");
		HiETF body = total("M1", "20260315");
		assertEquals("5.00", out(body, "ORD_FEE"));
		assertEquals("20260331", out(body, "FEE_DT"));
		assertEquals("20260331", nextFeeDt("M1"));
		// An order call on a periodic row charges 0 and leaves NEXT_FEE_DT unchanged.
		assertEquals("0", out(order("M1", "1000"), "ORD_FEE"));
		assertEquals("20260331", nextFeeDt("M1"));
		// From 20280131 the month end is 20280229, since 2028 is a leap year.
		total("M1", "20280131");
		assertEquals("20280229", nextFeeDt("M1"));

		// Unit 0 moves by years here. With no NEXT_FEE_DT, a total on 20261231 is dated that day
		// and the next fee date becomes 20271231.
		row("Y1", "3", "0", "2", "FEE_RAT1, FEE_PERD_UNIT, FEE_PERD_NUM", "0.1", "0", "1");
		body = total("Y1", "20261231");
		assertEquals("20261231", out(body, "FEE_DT"));
		assertEquals("20271231", nextFeeDt("Y1"));
	}

	@Test
	public void errorsComeBackInMsgCd() throws Exception {
		// FEE_CAL_BAS_FLG 9 on an order, and FEE_LVL_BAS_FLG 2 on a periodic row with either
		// FEE_CAL_BAS_FLG, all come back as CAP20206 in INP_DAT.
		row("F5", "1", "9", "1", "FIX_FEE_AMT1", "2.50");
		assertEquals("CAP20206", order("F5", "1000").getChildNode("INP_DAT").getChildValue("MSG_CD"));
		row("C1", "3", "1", "1", "FEE_LVL_FLG, FEE_LVL_BAS_FLG, FEE_PERD_UNIT, FEE_PERD_NUM", "0", "2", "1", "1");
		assertEquals("CAP20206", total("C1", "20260315").getChildNode("INP_DAT").getChildValue("MSG_CD"));
		row("A1", "3", "0", "2", "FEE_LVL_FLG, FEE_LVL_BAS_FLG, FEE_PERD_UNIT, FEE_PERD_NUM", "0", "2", "1", "1");
		assertEquals("CAP20206", total("A1", "20260315").getChildNode("INP_DAT").getChildValue("MSG_CD"));
		// No row exists for fee type NONE, which gives CAP20042.
		assertEquals("CAP20042", order("NONE", "1000").getChildNode("INP_DAT").getChildValue("MSG_CD"));
		// An empty TOT_CALL_FLG is reported in GWA rather than INP_DAT, with its own code and
		// text.
		HiETF body = fee("F1", "20260315", "<TOT_CALL_FLG></TOT_CALL_FLG>");
		assertEquals("CAP20200", body.getChildNode("GWA").getChildValue("MSG_CD"));
		assertEquals("TOT_CALL_FLG IS NULL", body.getChildNode("GWA").getChildValue("MSG_INF"));
	}
}
