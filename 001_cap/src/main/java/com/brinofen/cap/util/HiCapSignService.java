/*
 * Builds the text that request and response signatures cover and hands it to HiCapCertService for
 * RSA signing or verification. Field names come from the API version and values from the message
 * tree. Blank values and the literal 'null' are left out, and coverMap2String sorts the rest into
 * 'key=value' pairs joined by '&'. Responses are signed with the server key, while requests are
 * checked against the certificate of the merchant named by merchantId or, failing that, MERC_ID.
 */
package com.brinofen.cap.util;

import com.brinofen.cashier.HiAPIVersion;
import com.brinofen.cashier.HiIPSMessageCode;
import com.brinofen.cashier.HiMercInfo;
import com.brinofen.cashier.HiMercInfos;
import com.brinofen.cashier.exception.HiIPSException;
import com.brinofen.exception.HiException;
import com.brinofen.hilog4j.Logger;
import com.brinofen.message.HiETF;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang.StringUtils;

public class HiCapSignService implements HiIPSMessageCode {

	private Logger _log = null;
	protected HiMercInfos _mercInfos = null;
	protected HiCapCertService _certSign = new HiCapCertService();

	public HiCapSignService(Logger log) throws HiException{
		this._log = log;
		this._mercInfos = new HiMercInfos();
		this._mercInfos.setLogger(_log);
		// Construction fails with HiException when the certificate settings cannot be loaded.
		this._certSign.loadConfigFile();
	}

	public void setLogger(Logger log) {
		_log = log;
	}

	/**
	 * The merchant must be known to _mercInfos before anything is checked. A HashMap is enough
	 * here because coverMap2String sorts the keys.
	 */
	public boolean verifySign(HiAPIVersion version, HiETF root, String encoding)
			throws HiIPSException {

		String mercId = root.getChildValueBase("merchantId");
		if (StringUtils.isBlank(mercId)) {
			mercId = root.getChildValueBase("MERC_ID");
			if (StringUtils.isBlank(mercId)) {
				throw new HiIPSException("IPS0002", "merchantId");
			}
		}
		HiMercInfo info = this._mercInfos.get(mercId);
		if (info == null) {
			throw new HiIPSException("IPS0006", mercId);
		}

		info.getSigTyp();
		
		String[] flds = version.getReqSgnFlds();
		Map requestMap = new HashMap();
		for (int i = 0; (flds != null) && (i < flds.length); ++i) {
			String tmp = root.getChildValueBase(flds[i]);
			_log.info("sign field:[" + flds[i] + "]");
			if (StringUtils.equals(tmp, "null"))
				continue;
			if (StringUtils.isBlank(tmp))
				continue;
			requestMap.put(flds[i], tmp);
		}
		String signData = coverMap2String(requestMap);
		_log.info("verify sign data:[" + signData +"]");
	    return doRSAVerifySign(signData, root, encoding);
	}

	/**
	 * Fields without a value are also removed from the message, so what is sent matches what was
	 * signed. A listed fileContent field is always kept, and its value in both the map and the
	 * message becomes the deflated, Base64-encoded contents of the file named in __RSP_FIL_NM. A
	 * read failure becomes IPS0009.
	 */
	public String sign(HiAPIVersion version, HiETF root, String encoding)
			throws HiIPSException {
		String mercId = root.getChildValueBase("merchantId");
		
		if (StringUtils.isBlank(mercId)) {
			mercId =  root.getChildValue("MERC_ID");
			if (StringUtils.isBlank(mercId)) {
				throw new HiIPSException("IPS0002", "merchantId");
			}
		}

		String[] flds = version.getRspSgnFlds();
		Map<String,String> dataMap = new LinkedHashMap();
		for (int i = 0; (flds != null) && (i < flds.length); ++i) {
			String tmp = root.getChildValueBase(flds[i]);
			_log.info("sign field:[" + flds[i] + ":"+tmp+"]");
			if (!StringUtils.equals(tmp, "null")
					&& !StringUtils.isBlank(tmp)
					|| StringUtils.equals(flds[i], "fileContent")) {
				dataMap.put(flds[i], tmp);
				if(StringUtils.equals(flds[i], "fileContent")){
					try{
						String fileContentStr = getContent(root);
						root.setChildValueBase("fileContent",fileContentStr);
						dataMap.put(flds[i],fileContentStr);
					}catch(IOException e){
						e.printStackTrace();
						throw new HiIPSException("IPS0009", mercId);
					}
				}
			}else{
				root.removeChildNode(flds[i]);
			}
		}

		String signData = coverMap2String(dataMap);
		_log.info("sign data:[" + signData +"]");
		String signValue = doRSASign(signData, root,mercId, encoding);
		_log.info("signature:[" + signValue +"]");
		return signValue;
	}
	
	/**
	 * root is unused, and merId only labels the IPS0009 error; the signature always uses the
	 * server key.
	 */
	public String doRSASign(String signData, HiETF root,String merId, String encoding) throws HiIPSException {

        try {
			return _certSign.signFromCapCert(signData, encoding);
		} catch (Exception e) {
			throw new HiIPSException("IPS0009",merId);
		}

    }
	
	/**
	 * Resolves the merchant id only to report it in the error; any signing failure becomes
	 * IPS0009.
	 */
	public String doRSASign(String signData, HiETF root, String encoding) throws HiIPSException {

		String merNo = root.getChildValueBase("merchantId");
		
		if (StringUtils.isBlank(merNo)) {
			merNo =  root.getChildValue("MERC_ID");
			if (StringUtils.isBlank(merNo)) {
				throw new HiIPSException("IPS0002", "merchantId");
			}
		}

		try {
			return _certSign.signFromCapCert(signData, encoding);
		} catch (Exception e) {
			throw new HiIPSException("IPS0009",merNo);
		}

	}
	
	/**
	 * The signature is Base64-decoded and the sign text digested with sha1X16 before the check,
	 * matching how signFromCapCert signs. A blank signature is reported before a blank merchant
	 * id. Any failure during checking, including a missing certificate file, becomes IPS0009.
	 */
	public boolean doRSAVerifySign(String signData, HiETF root,
			String encoding) throws HiIPSException {
		String merchantSign = root.getChildValueBase("signature");
		String mercId = root.getChildValueBase("merchantId");
		if (StringUtils.isBlank(mercId)) {
			mercId = root.getChildValueBase("MERC_ID");
		}
		if (StringUtils.isBlank(merchantSign)) {
			throw new HiIPSException("IPS0002", "merchantSign");
		}

		if (StringUtils.isBlank(mercId)) {
			throw new HiIPSException("IPS0002", "merchantId");
		}
		try {
			return this._certSign.validateSignBySoft(mercId, 
					SecureUtil.base64Decode(merchantSign.getBytes(encoding)), SecureUtil.sha1X16(signData, encoding));
									
		} catch (Exception e) {
			throw new HiIPSException("IPS0009", mercId);
		}
	}

	/**
	 * Drops any key equal to 'signature' after trimming, sorts the rest by natural String order
	 * and joins them. For example, {b=2, signature=x, a=1} gives 'a=1&b=2'. The final substring
	 * removes the trailing '&'; when no entries remain, it throws StringIndexOutOfBoundsException.
	 */
	public static String coverMap2String(Map<String,String> data) {
        TreeMap tree = new TreeMap();
        Iterator it = data.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry en = (Map.Entry) it.next();
            if ("signature".equals(((String) en.getKey()).trim())) {
                continue;
            }
            tree.put(en.getKey(), en.getValue());
        }
        it = tree.entrySet().iterator();
        StringBuffer sf = new StringBuffer();
        while (it.hasNext()) {
            Map.Entry en = (Map.Entry) it.next();
            if ("signature".equals(((String) en.getKey()).trim())) {
                data.remove(en);
                continue;
            }
            sf.append(en.getKey() + "=" + en.getValue() + "&");
        }
        return sf.substring(0, sf.length() - 1);
    }
	
	/**
	 * Reads the whole file into a buffer sized from its length, looping because read may return
	 * fewer bytes than asked. A missing file or short read throws IOException. The bytes are then
	 * deflated and Base64-encoded.
	 */
	public String getContent(HiETF root) throws IOException{
		String fileNm = root.getChildValue("__RSP_FIL_NM");
		System.out.println("__RSP_FIL_NM:"+fileNm);
		
        File file = new File(fileNm);
		long fileSize =  file.length();
		FileInputStream fi = new FileInputStream(file);
		byte buffer[] = new byte[(int)fileSize];
        int offset = 0;
        int numRead = 0;
        while (offset < buffer.length &&
               (numRead = fi.read(buffer, offset, buffer.length-offset)) >= 0) {
            offset += numRead;
        }
        // 确完整地将文件读取
        if (offset != buffer.length) { 
        	fi.close();
            throw new IOException("Could not completely read file "+file.getName()); 
        }
        fi.close();
        String string = new String(SecureUtil.base64Encode(SecureUtil.deflater(buffer)));
        System.out.println("filecontent:"+string);
        return string;
	}
	
}
