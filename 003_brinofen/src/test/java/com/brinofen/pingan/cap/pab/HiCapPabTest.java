/*
 * Tests the framing handlers HiCapPabBefore and HiCapPabAfter on GBK bytes. Before writes the
 * request header, with its run of R replaced by the left-aligned length of what follows, then the
 * trimmed preface, then either the named child of the root or the whole root. After splits a
 * fixed-length response header into ResponseHeader and wraps the rest in ROOT.
 */
package com.brinofen.pingan.cap.pab;

import static org.junit.Assert.assertEquals;

import com.brinofen.engine.HiRunner;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;

import org.junit.Test;

public class HiCapPabTest {
	private static final String XML = "<ROOT><Body><No>1</No></Body><Body><No>2</No></Body></ROOT>";
	private final HiMessageContext ctx = HiRunner.newContext();

	private HiMessage run(String handler, String data, String... items) throws Exception {
		HiRunner.call(ctx, handler, data.getBytes("GBK"), items);
		return ctx.getCurrentMsg();
	}

	@Test
	public void beforeSendsNamedChildAfterPrefaceWithLengthInHeader() throws Exception {
		HiMessage msg = run("com.brinofen.pingan.cap.pab.HiCapPabBefore", XML, "head.RequestHeader=H:RRRRRRRRRR:",
				"preFace= P ", "rootFlg=n", "root=Body", "encoding=GBK");
		// 24 is the length of "P" plus the first Body element (1 + 23), written left-aligned into
		// the ten R places. Only the first Body is sent.
		assertEquals("H:24        :P<Body><No>1</No></Body>", msg.getBody().toString());
	}

	@Test
	public void beforeSendsWholeRootWithoutRootFlag() throws Exception {
		HiMessage msg = run("com.brinofen.pingan.cap.pab.HiCapPabBefore", XML, "head.RequestHeader=H", "preFace=",
				"encoding=UTF-8");
		// Header H has no run of R to fill, and without rootFlg the whole ROOT follows it
		// unchanged.
		assertEquals("H" + XML, msg.getBody().toString());
	}

	@Test
	public void afterSplitsHeaderAndWrapsReplyInRoot() throws Exception {
		HiMessage msg = run("com.brinofen.pingan.cap.pab.HiCapPabAfter", "HEAD1<R><A>x</A></R>", "encoding=GBK",
				"length=5");
		assertEquals("HEAD1", msg.getHeadItem("ResponseHeader"));
		assertEquals("<ROOT><R><A>x</A></R></ROOT>", msg.getBody().toString());
	}

	@Test
	public void afterHeaderOnlyReplyGivesEmptyRoot() throws Exception {
		HiMessage msg = run("com.brinofen.pingan.cap.pab.HiCapPabAfter", "HEAD1", "encoding=GBK", "length=5");
		assertEquals("HEAD1", msg.getHeadItem("ResponseHeader"));
		assertEquals("<ROOT></ROOT>", msg.getBody().toString());
	}
}
