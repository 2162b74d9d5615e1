/*
 * Tests HiCapServiceImpl end to end in a scratch directory named by the WORKDIR environment
 * variable. setUp copies sample configuration into it, makes two RSA key pairs with the JDK
 * keytool, points user.home at it and initializes the servlet once with capBatchFileDir. Each test
 * builds request fields, signs them as a merchant would, sends them through post with mocked
 * servlet objects and reads the &-joined reply. All tests share the one static servlet, so the
 * test that changes its batch directory puts it back in a finally block.
 */
package com.brinofen.cap.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.brinofen.cap.util.HiCapCertService;
import com.brinofen.cap.util.HiCapSignService;
import com.brinofen.cap.util.SecureUtil;
import com.brinofen.cashier.HiAPIVersion;
import com.brinofen.cashier.exception.HiIPSException;
import com.brinofen.hilog4j.HiLog;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiETFFactory;
import com.security.bssp.ext.CAP12CertTool;

import java.io.File;
import java.io.FileInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.BeforeClass;
import org.junit.Test;

public class HiCapServiceImplTest {
	/**
	 * getenv gives null when WORKDIR is unset, and new File(null) throws, so the class fails to
	 * initialize without it.
	 */
	private static final File WORK = new File(System.getenv("WORKDIR"));
	private static HiCapServiceImpl servlet = new HiCapServiceImpl();

	@BeforeClass
	public static void setUp() throws Exception {
		new File(WORK, "app/cert/merc").mkdirs();
		new File(WORK, "app/cashier").mkdirs();
		new File(WORK, "capbatch").mkdirs();
		for (String name : new String[] { "cert/capcert.properties", "cashier/apiversion.txt", "cashier/merchant.txt" }) {
			Files.copy(Paths.get("../sample/app", name), new File(WORK, "app/" + name).toPath(),
					StandardCopyOption.REPLACE_EXISTING);
		}
		keyPair("capserver", "app/cert/capserver.cer");
		keyPair("merc", "app/cert/merc/M0001.cer");
		// Set before init, so anything that reads user.home while the servlet initializes sees the
		// work directory.
		System.setProperty("user.home", WORK.getPath());
		ServletConfig config = mock(ServletConfig.class);
		// Only capBatchFileDir is offered as an init parameter. Its relative value capbatch
		// matches the folder created above, where the first test expects the saved batch file.
		when(config.getInitParameterNames()).thenReturn(Collections.enumeration(Collections.singleton("capBatchFileDir")));
		when(config.getInitParameter("capBatchFileDir")).thenReturn("capbatch");
		servlet.init(config);
	}

	private static void keyPair(String name, String cer) throws Exception {
		// Deleting the old store first keeps keytool -genkeypair from failing on an alias that
		// already exists, so every run makes fresh keys.
		new File(WORK, "app/cert/" + name + ".p12").delete();
		keytool("-genkeypair", "-alias", name, "-keyalg", "RSA", "-keysize", "2048", "-storetype", "PKCS12", "-keystore",
				"app/cert/" + name + ".p12", "-storepass", "123456", "-dname", "CN=" + name, "-validity", "30");
		// -rfc writes the certificate as PEM text to the .cer path, which is resolved against
		// WORK.
		keytool("-exportcert", "-rfc", "-alias", name, "-keystore", "app/cert/" + name + ".p12", "-storepass", "123456",
				"-file", cer);
	}

	private static void keytool(String... args) throws Exception {
		String[] cmd = new String[args.length + 1];
		cmd[0] = System.getProperty("java.home") + "/bin/keytool";
		System.arraycopy(args, 0, cmd, 1, args.length);
		// Runs the keytool of the running JDK with WORK as its directory, and fails setup unless
		// it exits with 0.
		assertEquals(0, new ProcessBuilder(cmd).directory(WORK).inheritIO().start().waitFor());
	}

	private static KeyStore store(String name) throws Exception {
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(new File(WORK, "app/cert/" + name + ".p12"))) {
			store.load(in, "123456".toCharArray());
		}
		return store;
	}

	/** The merchant's signature over the given fields, as HiCapSignService checks it. */
	private static String merchantSign(Map<String, String> fields) throws Exception {
		// merc.p12 holds the private key whose certificate was exported to merc/M0001.cer.
		PrivateKey key = new CAP12CertTool(new File(WORK, "app/cert/merc.p12").getPath(), "123456").getPrivateKey();
		// The fields are joined by coverMap2String, turned into the SHA-1 hex of their GBK bytes,
		// signed with SHA1withRSA over that hex text, then Base64 encoded.
		return new String(SecureUtil.base64Encode(
				SecureUtil.signBySoft(key, SecureUtil.sha1X16(HiCapSignService.coverMap2String(fields), "GBK"))));
	}

	private static Map<String, String> post(Map<String, String> fields) throws Exception {
		HttpServletRequest request = mock(HttpServletRequest.class);
		// Each field becomes a one-element array, the shape getParameterMap returns.
		Map<String, String[]> params = new HashMap<String, String[]>();
		for (Map.Entry<String, String> field : fields.entrySet()) {
			params.put(field.getKey(), new String[] { field.getValue() });
		}
		when(request.getParameterMap()).thenReturn(params);
		when(request.getRequestURI()).thenReturn("/cap/capTransaction");
		when(request.getSession()).thenReturn(mock(HttpSession.class));
		HttpServletResponse response = mock(HttpServletResponse.class);
		StringWriter out = new StringWriter();
		when(response.getWriter()).thenReturn(new PrintWriter(out));
		servlet.execute(request, response);
		Map<String, String> reply = new HashMap<String, String>();
		// The reply is read as key=value pairs joined by &. The split limit of 2 keeps any =
		// inside a value, and each value is URL-decoded as GBK.
		for (String pair : out.toString().split("&")) {
			String[] kv = pair.split("=", 2);
			reply.put(kv[0], URLDecoder.decode(kv[1], "GBK"));
		}
		return reply;
	}

	private static Map<String, String> payment(String merchantId, String version) {
		// The TreeMap keeps the fields in name order, and signature is added only after
		// merchantSign has read them.
		Map<String, String> fields = new TreeMap<String, String>();
		fields.put("merchantId", merchantId);
		fields.put("transCode", "PAY");
		fields.put("version", version);
		fields.put("orderId", "O1");
		fields.put("txnAmt", "100");
		return fields;
	}

	@Test
	public void signedPaymentGetsReplySignedByServerAndSavesFile() throws Exception {
		Map<String, String> fields = payment("M0001", "1.0.0");
		// The signature covers only the five payment fields. batchNo and fileContent are added
		// after signing.
		fields.put("signature", merchantSign(fields));
		fields.put("batchNo", "7");
		// fileContent is GBK text, deflated and then Base64 encoded. The last assertion expects
		// the server to undo both steps when it writes the batch file.
		fields.put("fileContent", new String(SecureUtil.base64Encode(SecureUtil.deflater("a,1\nb,2\n".getBytes("GBK")))));
		Map<String, String> reply = post(fields);
		assertEquals("IPS0000", reply.get("returnCode"));

		Map<String, String> signed = new HashMap<String, String>();
		// The server's reply signature is checked over exactly these four fields, hashed and
		// verified the same way merchantSign signs.
		for (String name : new String[] { "merchantId", "orderId", "txnAmt", "returnCode" }) {
			signed.put(name, reply.get(name));
		}
		Signature st = Signature.getInstance("SHA1withRSA");
		// Verifying with the capserver certificate means the reply must have been signed with the
		// key in capserver.p12.
		st.initVerify(store("capserver").getCertificate("capserver"));
		st.update(SecureUtil.sha1X16(HiCapSignService.coverMap2String(signed), "GBK"));
		assertTrue(st.verify(SecureUtil.base64Decode(reply.get("signature").getBytes("GBK"))));

		String file = reply.get("__REQ_FIL_NM");
		// __REQ_FIL_NM carries the saved file's path. The path is passed as the message so that a
		// failing check shows it.
		assertTrue(file, file.startsWith(new File(WORK, "capbatch/CAP_PAY_M0001_").getPath()));
		assertEquals("a,1\nb,2\n", new String(Files.readAllBytes(Paths.get(file)), "GBK"));
	}

	@Test
	public void failuresAnswerTheirIpsCode() throws Exception {
		Map<String, String> fields = payment("M0001", "1.0.0");
		// The signature is taken over version 1.0.1 but the request is sent with 1.0.0, so the two
		// no longer match.
		fields.put("signature", merchantSign(payment("M0001", "1.0.1")));
		assertEquals("IPS0008", post(fields).get("returnCode"));

		// Merchant M0009 is signed with the same merc key and is expected to get IPS0006.
		fields = payment("M0009", "1.0.0");
		fields.put("signature", merchantSign(fields));
		assertEquals("IPS0006", post(fields).get("returnCode"));

		fields.remove("version");
		assertEquals("IPS0002", post(fields).get("returnCode"));

		// These requests carry no signature at all. Versions 0.9.0 and 2.0.0 are expected to give
		// IPS0004 and IPS0003.
		assertEquals("IPS0004", post(payment("M0001", "0.9.0")).get("returnCode"));
		assertEquals("IPS0003", post(payment("M0001", "2.0.0")).get("returnCode"));
	}

	@Test
	public void failedSigningOrFileSavingIsNotSentAsSuccess() throws Exception {
		Map<String, String> fields = payment("M0001", "1.0.0");
		fields.put("signature", merchantSign(fields));
		fields.put("fileContent", new String(SecureUtil.base64Encode(SecureUtil.deflater("a,1\n".getBytes("GBK")))));
		// The folder missing is never created, so saving the batch file must fail and the reply
		// must not be IPS0000.
		servlet.setCapBatchFileDir("missing");
		try {
			assertEquals("IPS0001", post(fields).get("returnCode"));
		} finally {
			// Restored even when the assert fails, because the other tests share this servlet.
			servlet.setCapBatchFileDir("capbatch");
		}

		HiETF reply = HiETFFactory.createETF();
		reply.setChildValueBase("merchantId", "M0001");
		// The response file is never created, yet fileContent is one of the response signing
		// fields. sign therefore has no content to cover and is expected to throw IPS0009.
		reply.setChildValue("__RSP_FIL_NM", new File(WORK, "missing.txt").getPath());
		HiAPIVersion version = new HiAPIVersion("1.0.0", "CAPPAY", "CAPSVR", null, new String[] { "merchantId", "fileContent" });
		try {
			new HiCapSignService(HiLog.getLogger("CAP.trc")).sign(version, reply, "GBK");
			fail("signed without the file content");
		} catch (HiIPSException e) {
			assertEquals("IPS0009", e.getCode());
		}

		HiCapCertService certs = new HiCapCertService();
		certs.loadConfigFile();
		// With a wrong server key password, signFromCapCert must throw the library's
		// SecurityException instead of returning a signature.
		certs.set_capServerCertPass("wrong");
		try {
			certs.signFromCapCert("merchantId=M0001", "GBK");
			fail("signed without the server key");
		} catch (com.security.bssp.ex.SecurityException e) {
		}
	}

	@Test
	public void decryptDataReadsWhatTheServerCertificateEncrypted() throws Exception {
		Certificate cert = store("capserver").getCertificate("capserver");
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		// The text is encrypted with the capserver certificate's public key, so only the private
		// key in capserver.p12 can read it back.
		cipher.init(Cipher.ENCRYPT_MODE, cert);
		// decryptData is given Base64 text of the RSA PKCS#1 v1.5 cipher bytes and must return the
		// GBK plain text.
		String data = new String(SecureUtil.base64Encode(cipher.doFinal("123456".getBytes("GBK"))));
		HiCapCertService certs = new HiCapCertService();
		certs.loadConfigFile();
		assertEquals("123456", certs.decryptData(data, "GBK"));
	}
}
