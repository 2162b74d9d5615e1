/*
 * Loads the server key store path, its password and the merchant certificate directory from a
 * properties file under the work directory, and uses them for RSA signing, verification and
 * decryption. Outgoing text is digested with SecureUtil.sha1X16, and the digest is signed with the
 * private key from the server key store. Incoming signatures are checked with SHA1withRSA against
 * a per-merchant .cer file. Base64 RSA ciphertext is decrypted with the same private key.
 * loadConfigFile must succeed before the other instance methods run, since they read the fields it
 * sets.
 */
package com.brinofen.cap.util;

import com.brinofen.crypt.mac.CryptUtilImpl;
import com.brinofen.exception.HiException;
import com.brinofen.hilog4j.HiLog;
import com.brinofen.hilog4j.Logger;
import com.brinofen.util.HiICSProperty;
import com.security.bssp.ext.CAP12CertTool;
import com.security.bssp.ext.HexStringByte;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Properties;

import javax.crypto.Cipher;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.StringUtils;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class HiCapCertService {
    
	private final String CONFIG_FILE = "app/cert/capcert.properties";
	private Logger _log = HiLog.getLogger("CAP.trc");
	protected CryptUtilImpl _impl = new CryptUtilImpl();
	/**
	 * _rootCertFile is never filled from the configuration; only the setters below set it.
	 */
	private String _rootCertFile = null;
	private String _capServerCertFile = null;
	/**
	 * Kept in memory because the key store is reopened on every signing and decryption call.
	 */
	private String _capServerCertPass = null;
	private String _capMercCertDir = null;

    /**
     * Each of the three keys is required: a missing or blank value throws HiException naming the
     * setting, and a read failure is wrapped with the file name. A normal return is always true,
     * so callers only need to handle the exception. Values are trimmed before macro expansion.
     */
    public boolean loadConfigFile() throws HiException {
    	InputStream is = null;
        try {
            is = new FileInputStream(HiICSProperty.getWorkDir()+"/" + CONFIG_FILE);
            Properties prop = new Properties();
            prop.load(is);
            is.close();
            
            _capServerCertFile = prop.getProperty("CapServerCertFile");
    			if (StringUtils.isBlank(_capServerCertFile)) {
    				throw new HiException("213307", "ServerCertFile");
                } else {
    				_capServerCertFile = procParamMacro(_capServerCertFile.trim());
                    _log.debug("_capServerCertFile:["+_capServerCertFile+"]");
            }
            _capServerCertPass = prop.getProperty("CapServerCertPass");
        			if (StringUtils.isBlank(_capServerCertPass)) {
        				throw new HiException("213307", "ServerCertPass");
                    } else {
        				_capServerCertPass = procParamMacro(_capServerCertPass.trim());
        				_log.debug("_capServerCertPass:[******]");
                    }
            _capMercCertDir = prop.getProperty("CapMercCertDir");
        			if (StringUtils.isBlank(_capMercCertDir)) {
        				throw new HiException("213307", "MercCertFile");
                    } else {
        				// Later joined directly with '<mercId>.cer', so the value needs its
        				// trailing separator for the certificates to sit inside the directory.
        				_capMercCertDir = procParamMacro(_capMercCertDir.trim());
                        _log.debug("_mercCertFile:["+_capMercCertDir+"]");
                    }
            return true;
        } catch (IOException e)   {
    		throw new HiException("213307", CONFIG_FILE, e);
        }finally{
        	try {
				if(is!=null){
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
    }

    /**
     * Replaces each ${name} with HiICSProperty.getProperty(name) and copies the rest verbatim. For
     * example, with X mapped to v, 'a${X}b${X}' becomes 'avbv'. Scanning stops at the first '${'
     * with no later '}', so 'a${X' comes back unchanged. Substituted values are never rescanned,
     * because they go into tmp rather than param.
     */
    public static String procParamMacro(String param) {
        StringBuffer tmp = new StringBuffer();
        int lastIndex = 0;
        for (;;) {
            int idx1 = param.indexOf("${", lastIndex);
            int idx2 = param.indexOf("}", idx1 + 2);

            if (((idx1 == -1) || (idx2 == -1)))
                break;

            tmp.append(param.substring(lastIndex, idx1));
            tmp.append(HiICSProperty.getProperty(param.substring(idx1 + 2,
                    idx2)));
            lastIndex = idx2 + 1;
        }
        tmp.append(param.substring(lastIndex));
        return tmp.toString();
    }

	/**
	 * This pair and the underscore-named pair below read and write the same _rootCertFile field.
	 */
	public String getRootCertFile() {
		return this._rootCertFile;
	}

	public void setRootCertFile(String certFile) {
		this._rootCertFile = certFile;
	}

	public String get_rootCertFile() {
		return _rootCertFile;
	}

	public void set_rootCertFile(String _rootCertFile) {
		this._rootCertFile = _rootCertFile;
	}

	public String get_capServerCertFile() {
		return _capServerCertFile;
	}

	public void set_capServerCertFile(String _capServerCertFile) {
		this._capServerCertFile = _capServerCertFile;
	}

	public String get_capServerCertPass() {
		return _capServerCertPass;
	}

	public void set_capServerCertPass(String _capServerCertPass) {
		this._capServerCertPass = _capServerCertPass;
	}

	public String get_capMercCertDir() {
		return _capMercCertDir;
	}

	public void set_capMercCertDir(String _capMercCertDir) {
		this._capMercCertDir = _capMercCertDir;
	}

	/**
	 * Signs the digest of indata, not the raw text, with the server private key and returns the
	 * result as Base64 text. The key store is reopened from the configured path and password on
	 * each call. Any failure is printed and rethrown unchanged.
	 */
	public String signFromCapCert(String indata, String encoding) throws Exception {
		String stringSign = null;
		try {
            byte[] signDigest = SecureUtil.sha1X16(indata, encoding);
            _log.info("SHA1->16进制转换后的摘要=["+ new String(signDigest)+"]");
            CAP12CertTool c = new CAP12CertTool(_capServerCertFile, _capServerCertPass);
            byte[] signRes = SecureUtil.signBySoft(c.getPrivateKey(),
                    signDigest);
            stringSign = new String(SecureUtil.base64Encode(signRes));
            _log.info("报文签名之后的字符串=["+stringSign+"]");
        }
        catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
		return stringSign;
	}
	
    /**
     * Checks signData with SHA1withRSA over srcData exactly as given. HiCapSignService passes the
     * sha1X16 digest here, mirroring signFromCapCert. An unknown merchant or unreadable
     * certificate throws instead of returning false.
     */
    public boolean validateSignBySoft( String mercId, byte[] signData, byte[] srcData)
            throws Exception {
        X509Certificate mercCert = getCertfromPath(resolveMercCertPath(mercId));
        PublicKey publicKey = mercCert.getPublicKey();
        Signature st = Signature.getInstance("SHA1withRSA");
        st.initVerify(publicKey);
        st.update(srcData);
        return st.verify(signData);
    }

    /**
     * Accepts mercId only if its canonical '.cer' path has the same parent as a fixed '0.cer' in
     * the directory. With dir '/certs/', 'M1' gives '/certs/M1.cer' and passes, while '../M1' or
     * 'sub/M1' resolve outside '/certs' and throw SecurityException.
     */
    private String resolveMercCertPath(String mercId) throws IOException,
            com.security.bssp.ex.SecurityException {
        File baseDir = new File(_capMercCertDir + "0.cer").getCanonicalFile()
                .getParentFile();
        File certFile = new File(_capMercCertDir + mercId + ".cer")
                .getCanonicalFile();
        if (baseDir == null || !baseDir.equals(certFile.getParentFile())) {
            throw new com.security.bssp.ex.SecurityException(
                    "invalid merchant id:" + mercId);
        }
        return certFile.getPath();
    }
    
    /**
     * Parses a certificate given as a hex string of its encoded bytes; parse and stream errors
     * become SecurityException.
     */
    private static X509Certificate getCert(String hexCert) throws com.security.bssp.ex.SecurityException {
        ByteArrayInputStream bIn = null;
        X509Certificate certobj = null;
        try {
            byte[] cert = HexStringByte.hexToByte(hexCert.getBytes());
            CertificateFactory fact = CertificateFactory.getInstance("X.509");
            bIn = new ByteArrayInputStream(cert);
            certobj = (X509Certificate) fact.generateCertificate(bIn);
            bIn.close();
            bIn = null;
        }
        catch (CertificateException e) {
            System.out.println(e.getMessage());
            throw new com.security.bssp.ex.SecurityException("the certificate has error"
                    + e.getMessage());
        }
        catch (IOException e) {
            System.out.println(e.getMessage());
            throw new com.security.bssp.ex.SecurityException("the certificate has error"
                    + e.getMessage());
        }
        finally {
            try {
                if (bIn != null) {
                    bIn.close();
                }
            }
            catch (IOException ignored) {
            }
        }
        return certobj;
    }
    
    /**
     * Reads the first certificate in the file; a missing file or parse error becomes
     * SecurityException, and an error while closing is ignored.
     */
    private static X509Certificate getCertfromPath(String crt_path)
            throws com.security.bssp.ex.SecurityException {

        X509Certificate cert = null;
        InputStream inStream = null;
        try {
            inStream = new FileInputStream(new File(crt_path));
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            cert = (X509Certificate) cf.generateCertificate(inStream);
        }
        catch (CertificateException e) {
            throw new com.security.bssp.ex.SecurityException(e.getMessage());
        }
        catch (FileNotFoundException e) {
            throw new com.security.bssp.ex.SecurityException(e.getMessage());
        }
        finally {
            try {
                if (inStream != null) {
                    inStream.close();
                }
            }
            catch (IOException ignored) {
            }
        }
        return cert;
    }
    
    /**
     * Returns the text after '<type>=' in the first comma-separated part that contains it, or null
     * if none does. For example, 'CN=Shop, O=Org' with type 'O' matches ' O=Org', which is trimmed
     * to give 'Org'.
     */
    public static String parseCertDN(String dn, String type) {

        String prefix = type + "=";
        String[] split = dn.split(",");
        String legalName = null;
        for (String x : split) {
            if (x.contains(prefix)) {
                x = x.trim();
                legalName = x.substring(prefix.length());
                break;
            }
        }
        return legalName;
    }
    
	/**
	 * The string is read as Base64 ciphertext in the given encoding, and the plaintext is decoded
	 * with the same encoding. Any failure is printed and yields an empty string instead of an
	 * exception.
	 */
	public String decryptData(String dataString, String encoding){
		try {
			return new String(decryptPin(dataString.getBytes(encoding)),encoding);
		} catch (Exception e) {
			e.printStackTrace();
			return  "";
		}
	}
	
	/**
	 * Decodes the Base64 input and decrypts it chunk by chunk with the server private key,
	 * appending each block's plaintext into pinData at pinLength.
	 */
	public  byte[] decryptPin(byte[] cryptPin) throws Exception {
		try {
			byte[] pinBlock = base64Decode(cryptPin);
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding",
					new BouncyCastleProvider());
			cipher.init(Cipher.DECRYPT_MODE, getPrivateKeyFromCert());

			int blockSize = cipher.getBlockSize();
			int outputSize = cipher.getOutputSize(pinBlock.length);

			// Ceiling division: with blockSize 128 and 300 input bytes, leavedSize is 44 and
			// blocksSize is 3, so the loop decrypts chunks of 128, 128 and 44 bytes.
			int leavedSize = pinBlock.length % blockSize;
			int blocksSize = leavedSize != 0 ? pinBlock.length / blockSize + 1
					: pinBlock.length / blockSize;
			// outputSize is computed for the whole input, so outputSize per block is an upper
			// bound; the bytes actually written are counted in pinLength and trimmed by copyOf.
			byte[] pinData = new byte[outputSize * blocksSize];
			int pinLength = 0;

			for (int i = 0; pinBlock.length - i * blockSize > 0; i++) {
				if (pinBlock.length - i * blockSize > blockSize)
					pinLength += cipher.doFinal(pinBlock, i * blockSize, blockSize, pinData,
							pinLength);
				else
					pinLength += cipher.doFinal(pinBlock, i * blockSize, pinBlock.length - i
							* blockSize, pinData, pinLength);
			}
			return java.util.Arrays.copyOf(pinData, pinLength);
		} catch (Exception e) {
			_log.info("解密失败", e);
			throw e;
		}
	}
	
	public static byte[] base64Decode(byte[] inputByte) throws IOException {
		return Base64.decodeBase64(inputByte);
	}
	
	/**
	 * Opens the server key store on each call; open failures are printed and rethrown.
	 */
	public PrivateKey getPrivateKeyFromCert() throws FileNotFoundException, com.security.bssp.ex.SecurityException {
		CAP12CertTool c = null;
        try {
			 c = new CAP12CertTool(_capServerCertFile, _capServerCertPass);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw e;
		} catch (com.security.bssp.ex.SecurityException e) {
			e.printStackTrace();
			throw e;
		}
		return c.getPrivateKey();
	}
}
