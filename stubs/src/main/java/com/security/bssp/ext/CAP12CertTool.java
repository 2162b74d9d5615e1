/* Stand-in for the security library's PKCS12 reader, over the JDK KeyStore: the first key entry of the file. */
package com.security.bssp.ext;

import com.security.bssp.ex.SecurityException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.util.Collections;

public class CAP12CertTool {
	private PrivateKey privateKey;

	public CAP12CertTool(String file, String password) throws FileNotFoundException, SecurityException {
		try (FileInputStream in = new FileInputStream(file)) {
			KeyStore store = KeyStore.getInstance("PKCS12");
			store.load(in, password.toCharArray());
			for (String alias : Collections.list(store.aliases())) {
				if (store.isKeyEntry(alias)) {
					privateKey = (PrivateKey) store.getKey(alias, password.toCharArray());
					return;
				}
			}
			throw new SecurityException("no key in " + file);
		} catch (FileNotFoundException e) {
			throw e;
		} catch (IOException | GeneralSecurityException e) {
			throw new SecurityException(e.getMessage());
		}
	}

	public PrivateKey getPrivateKey() {
		return privateKey;
	}
}
