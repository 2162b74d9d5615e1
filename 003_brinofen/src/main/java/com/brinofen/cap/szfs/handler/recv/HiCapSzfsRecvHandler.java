/*
 * Turns a framed inbound settlement message into a single XML string for later processing. process
 * takes the raw body bytes, passes them to UnPackSendMsg, and replaces the message body with the
 * XML it returns. UnPackSendMsg finds the delimiter strings and cuts the text into four parts: the
 * {H: head, the {S: signature, the XML body and the optional {PKGLST: detail. It checks the
 * signature against the public certificate and records the result in the SZFS_RSA_FLG head item.
 * It then appends the head, the detail and a transaction code as new children of the XML root. The
 * layout it expects is the one HiCapSzfsSendHandler builds: head, signature, body, detail.
 */
package com.brinofen.cap.szfs.handler.recv;

import com.brinofen.cap.szfs.handler.util.HiCapSzfsPublicVerify;
import com.brinofen.exception.HiException;
import com.brinofen.hilog4j.Logger;
import com.brinofen.message.HiContext;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;
import com.brinofen.pubinterface.IHandler;
import com.brinofen.util.HiByteBuffer;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * 
 * 
 * 深圳结算中心recv特殊解包
 */
public class HiCapSzfsRecvHandler implements IHandler {

	/**
	 * Looked up once, when the handler is constructed, from the SVR.log property of the current
	 * context.
	 */
	public Logger log = (Logger) HiContext.getCurrentContext()
			.getProperty("SVR.log");

	/**
	 * Certificate location relative to the WORKDIR environment variable; UnPackSendMsg joins the
	 * two with a slash.
	 */
	private String publicCertPath;

	// 中文字符编码
	private String encoding = "GBK";

	// 报文头的标志 {H:
	private String head_Fixed_Deli = "{H:";

	// 签名域标志 {S:
	private String sign_Fixed_Deli = "{S:";

	// 报文明细域头标志 {PKGLST:
	private String pkg_Fixed_Deli = "{PKGLST:";

	// 表头标志之后自动分割符号 :LST:
	private String pkgLst_Fixed_Deli = ":LST:";

	// 结尾自动分割符号 }
	private String end_Fixed_Deli = "}";

	/**
	 * Any exception from UnPackSendMsg, including an XML parse failure, is logged and rethrown as
	 * HiException 241193. A failed signature check is not an exception and only sets SZFS_RSA_FLG.
	 */
	@Override
	public void process(HiMessageContext ctx) throws HiException {
		HiMessage msg = ctx.getCurrentMsg();
		byte[] data = ((HiByteBuffer) msg.getBody()).getBytes();
		if (data == null) {
			throw new HiException("241193", "msg is null!");
		}
		// 解特殊格式组包
		String recv_Msg;
		if (log.isInfoEnabled()) {
			log.info("recv深圳结算中心特殊解包开始......");
		}

		if (log.isInfoEnabled()) {
			log.info("获取公钥证书存放的路径：" + this.publicCertPath);
		}

		try {
			recv_Msg = UnPackSendMsg(data, msg);
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e,e);
			throw new HiException("241193", e.getMessage());
		}
		if (log.isInfoEnabled()) {
			log.info("深圳结算中心的解包最终数据:" + recv_Msg);
		}
		if (log.isInfoEnabled()) {
			log.info("recv深圳结算中心特殊解包结束......");
		}
		HiByteBuffer buf = new HiByteBuffer();
		buf.append(recv_Msg);
		// The body is replaced by the rebuilt XML text, not by the original framed message.
		msg.setBody(buf);
	}

	/**
	 * 
	 * 解析深圳结算中心当天特殊报文
	 */
	@SuppressWarnings("unchecked")
	public String UnPackSendMsg(byte[] data, HiMessage msg) throws DocumentException {
		String head_Msg = "";
		String sign_Msg = "";
		String body_Msg = "";
		String detail_Msg = "";
		String str_Msg = "";
		String recv_Msg = "";

		String dataStr1 = "";
		String dataStr = "";
		try {
			// The bytes are decoded with the configured encoding, then round-tripped through GBK.
			// If an encoding is unsupported, the error is only logged and dataStr stays empty, so
			// the substring calls below throw.
			dataStr1 = new String(data, this.encoding);
			dataStr = new String(dataStr1.getBytes("GBK"), "GBK");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			log.error(e,e);
		}

		// The head runs from just after {H: to three characters before {S:, which drops the
		// closing } and the CRLF: for ...{H:AB}\r\n{S:..., head_Msg is AB.
		if (log.isInfoEnabled()) {
			log.info("接收深圳结算中心的原始报文：" + dataStr);
		}
		// 1.1获取报文头信息
		head_Msg = dataStr.substring(
				dataStr.indexOf(head_Fixed_Deli) + head_Fixed_Deli.length(),
				dataStr.indexOf(sign_Fixed_Deli) - "\r\n".length() - 1);

		// The signature is cut the same way and ends three characters before the XML declaration;
		// trim then removes the 128 padding spaces the sender writes before }.
		if (log.isDebugEnabled()) {
			log.debug("解析深圳结算中心的报文头：" + head_Msg.trim());
		}
		// 1.2获取签名内容信息 --公钥验签数据
		sign_Msg = dataStr.substring(
				dataStr.indexOf(sign_Fixed_Deli) + sign_Fixed_Deli.length(),
				dataStr.indexOf("<?xml version=\"1.0\" encoding=\"GBK\"")
						- "\r\n".length() - 1);

		if (log.isDebugEnabled()) {
			log.debug("解析深圳结算中心的签名域：" + sign_Msg.trim());
		}
		// 1.3字符串形式的body数据 --用于验签
		str_Msg = dataStr.substring(dataStr
				.indexOf("<?xml version=\"1.0\" encoding=\"GBK\""));

		// 截取xml报文体和明细域的截止点
		if (dataStr.contains(this.pkg_Fixed_Deli)) {
			// The body starts at <Document, so the XML declaration is not part of it. The detail
			// runs from after {PKGLST: to two characters before the end: for a message ending
			// :LST:ab\r\n}\r\n it keeps the closing } and drops the final CRLF.
			body_Msg = dataStr.substring(dataStr.indexOf("<Document"),
					dataStr.indexOf(this.pkg_Fixed_Deli));
			// 通过截取截止点获取明细域信息
			detail_Msg = dataStr.substring(dataStr.indexOf(this.pkg_Fixed_Deli)
					+ this.pkg_Fixed_Deli.length(), dataStr.length() - 2);

			if (log.isDebugEnabled()) {
				log.debug("解析深圳结算中心的报文体：" + body_Msg.trim());
			}
			// 1.5获取明细信息--用于组包发送
			if (log.isDebugEnabled()) {
				log.debug("解析深圳结算中心的明细数据：" + detail_Msg);
			}
		} else {
			// Without the detail marker the body runs to the end of the text, and detail_Msg stays
			// empty, so the Detail element added later has no text.
			body_Msg = dataStr.substring(dataStr.indexOf("<Document"),
					dataStr.length());

			if (log.isDebugEnabled()) {
				log.debug("解析深圳结算中心的报文体：" + body_Msg.trim());
			}
		}
		// 1.6准备验签数据
		String verifyData = str_Msg.substring(3);
		// verifyData is everything from the XML declaration to the end, including any detail
		// block, minus its first three characters. This matches HiCapSzfsSendHandler, which signs
		// body plus detail with the same three characters dropped.
		if (log.isInfoEnabled()) {
			log.info("深圳结算中心的verifyData：" + verifyData);
		}
		// 1.7进行验签操作
		boolean szfs_flg = false;
		// A verification exception is logged and leaves szfs_flg false, so it is recorded as a
		// failure rather than stopping the unpack.
		try {
			szfs_flg = HiCapSzfsPublicVerify.verify(
					System.getenv("WORKDIR") + "/" + this.publicCertPath,
					sign_Msg.trim(), verifyData, this.encoding);
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e,e);
		}
		// SZFS_RSA_FLG is 0 when the signature checks out and 1 otherwise. Unpacking continues in
		// both cases, so the outcome is visible only through this flag.
		if (szfs_flg) {
			msg.addHeadItem("SZFS_RSA_FLG", 0);
			// 验签正常
			if (log.isInfoEnabled()) {
				log.info("验签通过");
			}
		} else {
			msg.addHeadItem("SZFS_RSA_FLG", 1);
			// 验签不正常
			log.info("验签失败");
		}
		// --2--对数据body数据进行组装--

		// 获取body数据流
		InputStream body_bin = null;
		InputStreamReader body_gbkIn = null;
		try {
			// The trimmed body has no XML declaration, so the reader relies on the configured
			// encoding given to the InputStreamReader.
			body_bin = new ByteArrayInputStream((body_Msg.trim()).getBytes(this.encoding));
			body_gbkIn = new InputStreamReader(body_bin, this.encoding);
		} catch (Exception e1) {
			e1.printStackTrace();
			log.error(e1,e1);
		}
		SAXReader body_reader = new SAXReader();
		// 禁止解析外部实体
		try {
			// External entities and external DTD loading are switched off before reading. If the
			// parser rejects a feature, the error is only logged and reading goes on.
			body_reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			body_reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			body_reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			e.printStackTrace();
			log.error(e,e);
		}

		Document body_dom = null;
		try {
			// A parse failure is rethrown here, and process turns it into HiException 241193.
			body_dom = body_reader.read(body_gbkIn);
		} catch (DocumentException e) {
			e.printStackTrace();
			log.error(e,e);
			throw e;
		}

		// 给body数据添加节点
		Element body_rootXml = body_dom.getRootElement();
		// 2.1--根据命名空间获取交易码--
		String xmlNs = body_rootXml.getNamespaceURI();
		// The transaction code is the part of the root namespace after its last colon: the
		// namespace a:b:1001 gives 1001. A namespace without a colon is used whole.
		String[] arr = xmlNs.split(":");
		String TranTyp = arr[arr.length - 1];
		if (log.isInfoEnabled()) {
			log.info("深圳结算中心的交易码：" + TranTyp.trim());
		}
		// 2.2 添加报文节点
		body_rootXml.addElement("TranTyp").setText(TranTyp.trim());
		body_rootXml.addElement("Head").setText(head_Msg.trim());
		body_rootXml.addElement("Detail").setText(detail_Msg);
		System.out.println(body_rootXml.asXML());
		// 将Document内容转换为字符串
		return body_rootXml.asXML();

	}

	
	public static void main(String[] args) throws Exception{
		FileInputStream fis = null;
		HiByteBuffer buf = null;
		try {
			fis = new FileInputStream("C:\\Users\\demo\\Desktop\\示例报文\\303.xml");
			byte[] b = new byte[1];
			buf = new HiByteBuffer();
			while(fis.read(b)>0){
				buf.append(b);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(null != fis)try {fis.close();} catch (IOException e) {}
		}
		HiCapSzfsRecvHandler handler = new HiCapSzfsRecvHandler();
		handler.UnPackSendMsg(buf.getBytes(), null);
	}
	
	public void setPublicCertPath(String publicCertPath) {
		this.publicCertPath = publicCertPath;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public void setHead_Fixed_Deli(String head_Fixed_Deli) {
		this.head_Fixed_Deli = head_Fixed_Deli;
	}

	public void setSign_Fixed_Deli(String sign_Fixed_Deli) {
		this.sign_Fixed_Deli = sign_Fixed_Deli;
	}

	public void setPkg_Fixed_Deli(String pkg_Fixed_Deli) {
		this.pkg_Fixed_Deli = pkg_Fixed_Deli;
	}

	public void setPkgLst_Fixed_Deli(String pkgLst_Fixed_Deli) {
		this.pkgLst_Fixed_Deli = pkgLst_Fixed_Deli;
	}

	public void setEnd_Fixed_Deli(String end_Fixed_Deli) {
		this.end_Fixed_Deli = end_Fixed_Deli;
	}
}
