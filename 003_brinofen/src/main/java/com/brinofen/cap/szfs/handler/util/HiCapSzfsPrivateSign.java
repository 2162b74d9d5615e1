package com.brinofen.cap.szfs.handler.util;

import com.security.bssp.ext.CAP12CertTool;

import java.security.Signature;
import java.util.Base64;

/**
 * 深圳结算中心私钥签名: SHA1withRSA with the first key of a PKCS12 file, Base64 encoded.
 */
public class HiCapSzfsPrivateSign {

	public static String sign(String path, String password, String data, String encoding) throws Exception {
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(new CAP12CertTool(path, password).getPrivateKey());
		signature.update(data.getBytes(encoding));
		return Base64.getEncoder().encodeToString(signature.sign());
	}
}
