/*
 * Checks a Base64 SHA1withRSA signature over the text's bytes in the given encoding against the
 * public key of an X.509 certificate file, which CertificateFactory reads in PEM or DER form.
 * Base64 text that is not well-formed throws rather than giving false.
 */
package com.brinofen.cap.szfs.handler.util;

import java.io.FileInputStream;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.util.Base64;

/**
 * 深圳结算中心公钥验签: checks a signature from HiCapSzfsPrivateSign with the X.509 certificate file.
 */
public class HiCapSzfsPublicVerify {

	public static boolean verify(String path, String sign, String data, String encoding) throws Exception {
		Signature signature = Signature.getInstance("SHA1withRSA");
		try (FileInputStream in = new FileInputStream(path)) {
			signature.initVerify(CertificateFactory.getInstance("X.509").generateCertificate(in));
		}
		signature.update(data.getBytes(encoding));
		return signature.verify(Base64.getDecoder().decode(sign));
	}
}
