/*
 * Round-trips a message through HiCapSzfsSendHandler and HiCapSzfsRecvHandler, using an RSA key
 * pair made fresh in WORKDIR before the tests. send signs with szfs.p12 and returns the GBK frame.
 * recv checks it with szfs.cer and reports the result in the head item SZFS_RSA_FLG: 0 when the
 * signature holds and 1 when a changed byte breaks it.
 */
package com.brinofen.cap.szfs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brinofen.engine.HiRunner;
import com.brinofen.exception.HiException;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;
import com.brinofen.util.HiByteBuffer;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

public class HiCapSzfsTest {
	/**
	 * Head1 and Head2 are joined in the frame's {H:} line, and each Item's List1 becomes a :LST:
	 * line of the PKGLST block.
	 */
	private static final String XML = "<ROOT><Head><Head1>303</Head1><Head2>20261224</Head2></Head>"
			+ "<Body><Document><Amt>100.00</Amt></Document></Body>"
			+ "<Detail><Item><List1>A001</List1></Item><Item><List1>A002</List1></Item></Detail></ROOT>";
	private final HiMessageContext ctx = HiRunner.newContext();

	@BeforeClass
	public static void makeKeys() throws Exception {
		File dir = new File(System.getenv("WORKDIR"));
		dir.mkdirs();
		// Removing the old keystore keeps -genkeypair from failing on an alias that already
		// exists.
		new File(dir, "szfs.p12").delete();
		keytool(dir, "-genkeypair", "-alias", "szfs", "-keyalg", "RSA", "-keysize", "2048", "-storetype", "PKCS12",
				"-keystore", "szfs.p12", "-storepass", "123456", "-dname", "CN=szfs", "-validity", "30");
		keytool(dir, "-exportcert", "-rfc", "-alias", "szfs", "-keystore", "szfs.p12", "-storepass", "123456",
				"-file", "szfs.cer");
	}

	private static void keytool(File dir, String... args) throws Exception {
		String[] cmd = new String[args.length + 1];
		cmd[0] = System.getProperty("java.home") + "/bin/keytool";
		System.arraycopy(args, 0, cmd, 1, args.length);
		assertEquals(0, new ProcessBuilder(cmd).directory(dir).inheritIO().start().waitFor());
	}

	private byte[] send(String keyPwd) throws Exception {
		// The head.XML_NS, head.NS_XSI and head.XSI_SCH items come back as the attributes of the
		// Document that recv returns.
		HiRunner.call(ctx, "com.brinofen.cap.szfs.handler.send.HiCapSzfsSendHandler", XML.getBytes("GBK"),
				"header_Num=2", "privateCertPath=szfs.p12", "keyPwd=" + keyPwd, "head.Req_List_Num=1",
				"head.XML_NS=urn:x", "head.NS_XSI=urn:xsi", "head.XSI_SCH=x.xsd");
		return ((HiByteBuffer) ctx.getCurrentMsg().getBody()).getBytes();
	}

	private HiMessage recv(byte[] frame) throws Exception {
		HiRunner.call(ctx, "com.brinofen.cap.szfs.handler.recv.HiCapSzfsRecvHandler", frame, "publicCertPath=szfs.cer");
		return ctx.getCurrentMsg();
	}

	@Test
	public void sentFrameVerifiesAndGivesDocumentBack() throws Exception {
		String frame = new String(send("123456"), "GBK");
		// The frame opens with Head1 and Head2 run together (303 then 20261224) and uses CRLF line
		// ends.
		assertTrue(frame, frame.startsWith("{H:30320261224}\r\n{S:"));
		assertTrue(frame, frame.endsWith("{PKGLST:\r\n:LST:A001\r\n:LST:A002\r\n}\r\n"));
		HiMessage msg = recv(frame.getBytes("GBK"));
		assertEquals(0, msg.getHead().get("SZFS_RSA_FLG"));
		String doc = msg.getBody().toString();
		// The rebuilt Document carries the namespaces, the body field Amt, a TranTyp, the joined
		// head and then the detail.
		assertTrue(doc, doc.startsWith("<Document xmlns=\"urn:x\" xmlns:xsi=\"urn:xsi\" xsi:schemaLocation=\"x.xsd\">"
				+ "<Amt>100.00</Amt><TranTyp>x</TranTyp><Head>30320261224</Head><Detail>"));
	}

	@Test(expected = HiException.class)
	public void wrongKeyPasswordSendsNoFrame() throws Exception {
		// A wrong keystore password must raise HiException, so no frame is produced.
		send("654321");
	}

	@Test
	public void changedByteFailsTheSignature() throws Exception {
		// The amount is changed after signing, which leaves the frame well formed but no longer
		// matching its signature.
		String frame = new String(send("123456"), "GBK").replace("100.00", "900.00");
		assertEquals(1, recv(frame.getBytes("GBK")).getHead().get("SZFS_RSA_FLG"));
	}
}
