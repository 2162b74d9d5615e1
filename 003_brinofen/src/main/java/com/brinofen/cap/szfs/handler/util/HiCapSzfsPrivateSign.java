package com.brinofen.cap.szfs.handler.util;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Base64;
import java.util.Collections;

/**
 * 深圳结算中心私钥签名: SHA1withRSA with the first key of a PKCS12 file, Base64 encoded.
 */
public class HiCapSzfsPrivateSign {

	public static String sign(String path, String password, String data, String encoding) throws Exception {
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(path)) {
			store.load(in, password.toCharArray());
		}
		PrivateKey key = null;
		for (String alias : Collections.list(store.aliases())) {
			if (store.isKeyEntry(alias)) {
				key = (PrivateKey) store.getKey(alias, password.toCharArray());
				break;
			}
		}
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(key);
		signature.update(data.getBytes(encoding));
		return Base64.getEncoder().encodeToString(signature.sign());
	}
}
