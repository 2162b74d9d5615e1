/*
 * Builds the framed outbound settlement message from the platform's XML. process reads the
 * namespace and list-count head items and passes them, with the body bytes, to PackSendMsg, whose
 * result replaces the body. PackSendMsg parses the XML and joins the numbered Head children into a
 * {H: field. It rebuilds Body/Document under the configured namespace and turns each Detail child
 * into a :LST: line inside {PKGLST:. It signs body plus detail with the private key, then joins
 * head, signature field, body and detail in that order. HiCapSzfsRecvHandler takes this layout
 * apart again.
 */
package com.brinofen.cap.szfs.handler.send;

import com.brinofen.cap.szfs.handler.util.HiCapSzfsPrivateSign;
import com.brinofen.exception.HiException;
import com.brinofen.hilog4j.Logger;
import com.brinofen.message.HiContext;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;
import com.brinofen.pubinterface.IHandler;
import com.brinofen.util.HiByteBuffer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * 
 * 
 * 深圳结算中心send特殊组包
 */
public class HiCapSzfsSendHandler implements IHandler {

	public Logger log = (Logger) HiContext.getCurrentContext()
			.getProperty("SVR.log");

	/**
	 * Number of Head children, Head1 to HeadN, copied into the head field; the value must parse as
	 * an integer.
	 */
	private String header_Num;

	private String privateCertPath;

	/**
	 * Password passed to the signing call together with the private certificate; process logs it
	 * only as asterisks.
	 */
	private String keyPwd;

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
	 * NS_XSI and XSI_SCH are trimmed unconditionally in PackSendMsg, so a missing head item
	 * throws. Like every PackSendMsg exception, that becomes HiException 241193.
	 */
	@Override
	public void process(HiMessageContext ctx) throws HiException {
		HiMessage msg = ctx.getCurrentMsg();
		byte[] data = ((HiByteBuffer) msg.getBody()).getBytes();
		if (data == null) {
			throw new HiException("241193", "msg is null!");
		}
		// 解特殊格式组包
		String send_Msg = "";
		String req_List_Num = msg.getHeadItem("Req_List_Num");
		// 命名空间
		String xmlNs = msg.getHeadItem("XML_NS");
		// 命名空间XSI
		String nsXsi = msg.getHeadItem("NS_XSI");
		// 命名空间SCHEMA
		String xsiSch = msg.getHeadItem("XSI_SCH");
		if (log.isInfoEnabled()) {
			log.info("send深圳结算中心特殊组包开始......");
		}

		if (log.isInfoEnabled()) {
			log.info("获取请求头的长度：" + this.header_Num);
		}

		if (log.isInfoEnabled()) {
			log.info("获取命名空间：" + xmlNs);
		}
		if (log.isInfoEnabled()) {
			log.info("获取命名空间XSI：" + nsXsi);
		}

		if (log.isInfoEnabled()) {
			log.info("获取命名空间SCHEMA：" + xsiSch);
		}

		if (log.isInfoEnabled()) {
			log.info("获取私钥证书存放的路径：" + this.privateCertPath);
		}

		if (log.isInfoEnabled()) {
			log.info("获取私钥证书的密码：******");
		}

		if (log.isInfoEnabled()) {
			log.info("获取请求list节点数：" + req_List_Num);
		}

		try {
			send_Msg = PackSendMsg(data, req_List_Num, xmlNs, nsXsi, xsiSch);
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e,e);
			throw new HiException("241193", e.getMessage());
		}
		if (log.isInfoEnabled()) {
			log.info("最终发送深圳结算中心的组包：" + send_Msg);
		}
		if (log.isInfoEnabled()) {
			log.info("send深圳结算中心特殊组包结束......");
		}

		HiByteBuffer buf = new HiByteBuffer();
		buf.append(send_Msg);
		msg.setBody(buf);

	}

	/**
	 * 
	 * 对深圳结算中心当天特殊报文进行加密组包
	 */
	@SuppressWarnings("unchecked")
	public String PackSendMsg(byte[] data, String req_List_Num, String xmlNs,
			String nsXsi, String xsiSch) throws Exception {
		// 中间数据 -- 头域和签名域内容不区分字符串和内容
		String head_Msg = "";
		String sign_Msg = "";
		// 中间数据 - -body内容的字符串
		String body_Msg = "";
		String detail_Msg = "";
		// 发送 数据
		String send_Msg = "";
		String dataStr1 = "";
		String dataStr = "";
		try {
			// The bytes are decoded as GB18030 and then passed through the configured encoding, so
			// characters that encoding cannot hold are replaced before parsing. On an unsupported
			// encoding dataStr stays empty and parsing then fails.
			dataStr1 = new String(data, "GB18030");
			dataStr = new String(dataStr1.getBytes(this.encoding), this.encoding);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			log.error(e,e);
		}

		if (log.isInfoEnabled()) {
			log.info("平台组的初始化报文：" + dataStr);
		}
		// 获取body数据流
		InputStream in = null;
		InputStreamReader gbkIn = null;
		try {
			in = new ByteArrayInputStream(dataStr.getBytes(this.encoding));
			gbkIn = new InputStreamReader(in, this.encoding);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			log.error(e1,e1);
		}
		SAXReader reader = new SAXReader();
		// 禁止解析外部实体
		try {
			// External entities and external DTD loading are switched off; a rejected feature is
			// only logged, and parse errors below are rethrown.
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			e.printStackTrace();
			log.error(e,e);
		}
		Document dom = null;
		try {
			dom = reader.read(gbkIn);
		} catch (DocumentException e) {
			e.printStackTrace();
			log.error(e,e);
			throw e;
		}
		// 1、获取报文头
		Element headXml = dom.getRootElement().element("Head");
		// ---------组头域的String type数据--------
		head_Msg = this.head_Fixed_Deli;
		// Fields are joined with no separator: header_Num 2 with Head1 AB and Head2 CD yields
		// {H:ABCD}\r\n once the end marker and CRLF are added.
		for (int i = 1; i <= Integer.parseInt(header_Num); i++) {
			head_Msg += headXml.elementText("Head" + i);
		}
		head_Msg = head_Msg + this.end_Fixed_Deli + "\r\n";
		// 需要根据命名空间信息，拼接报文体
		Element bodyXml = dom.getRootElement().element("Body")
				.element("Document");
		// --------------给XML设置标准的命名空间和模式化--------------
		// 生成xml空文档
		Document document = DocumentHelper.createDocument();
		// 加入root元素
		Element rootElement = document.addElement("Document", xmlNs);
		// 获取xml报文命名空间 添加命名空间标准化字符
		if (!nsXsi.trim().equals("")) {
			// The xsi prefix is declared only when NS_XSI is non-blank, and schemaLocation is
			// added only when XSI_SCH is non-blank.
			rootElement.addNamespace("xsi", nsXsi);
		}
		if (!xsiSch.trim().equals("")) {
			rootElement.addAttribute("xsi:schemaLocation", xsiSch);
		}
		// 设置占位文本，稍后替换为原报文体内容
		rootElement.setText("RRRRRRRRRRRRRRRRRRRR");
		// 获取body xml 并替换
		String oldDom = StringUtils.replaceOnce(bodyXml.asXML(), "<Document>",
				"");
		// bodyXml.asXML() still carries its own Document tags. Removing the first literal
		// <Document> and the first </Document> leaves only the inner content. That content then
		// replaces the placeholder text in the new root, so the children sit under the configured
		// namespace.
		oldDom = StringUtils.replaceOnce(oldDom, "</Document>", "");
		// 组包报文体
		body_Msg = "<?xml version=\"1.0\" encoding=\"GBK\"?>"
				+ StringUtils.replaceOnce(rootElement.asXML(),
						"RRRRRRRRRRRRRRRRRRRR", oldDom) + "\r\n";

		// 组包明细域
		if (req_List_Num != null && !req_List_Num.equals("")
				&& Integer.parseInt(req_List_Num) != 0) {
			// Reached only for a non-empty, non-zero Req_List_Num, and Detail must then exist.
			// Each child becomes :LST: plus its List1..ListN texts and a CRLF: N 2 with two rows
			// gives {PKGLST:\r\n:LST:ab\r\n:LST:cd\r\n}\r\n. With no children, detail_Msg stays
			// empty.
			Element detailXml = dom.getRootElement().element("Detail");
			if (detailXml.elements().size() != 0) {
				detail_Msg = this.pkg_Fixed_Deli + "\r\n";
				List<Element> pkgLst = detailXml.elements();
				for (Element lst : pkgLst) {
					detail_Msg += this.pkgLst_Fixed_Deli;
					for (int k = 1; k <= Integer.parseInt(req_List_Num); k++) {
						detail_Msg += lst.elementText("List" + k);
					}
					detail_Msg += "\r\n";
				}
				detail_Msg += (this.end_Fixed_Deli + "\r\n");
			}
		}
		// ---------------2、请求签名 包含明细域和报文域---------------
		String signData = body_Msg + detail_Msg;
		// The first three characters of the declaration are left out of the signed text, matching
		// the receiver's verifyData.
		signData = signData.substring(3);
		if (log.isInfoEnabled()) {
			log.info("深圳结算中心的signData：" + signData);
		}
		// sign_Msg
		try {
			// Unlike the receiver's verification, a signing failure is rethrown, so no message
			// without a signature is built.
			sign_Msg = HiCapSzfsPrivateSign.sign(
					System.getenv("WORKDIR") + "/" + this.privateCertPath,
					this.keyPwd, signData, this.encoding);
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e,e);
			throw e;
		}
		// ---------------3、组包签名域---------------
		// 签名域String type数据
		String sign_Msg_Head = this.sign_Fixed_Deli + sign_Msg;
		// 签名域后追加128个空格
		for (int i = 0; i < 128; i++) {
			// The signature is followed by 128 spaces and then a literal } and CRLF rather than
			// end_Fixed_Deli. The receiver trims the padding away.
			sign_Msg_Head += " ";
		}
		// 添加结尾分割符号
		sign_Msg_Head += ("}" + "\r\n");
		// 组包
		send_Msg = head_Msg + sign_Msg_Head + body_Msg + detail_Msg;
		// The order is head, signature, body, detail; the receiver locates each part by these
		// markers in this order.
		return send_Msg;
	}

	public static void main(String[] args) throws Exception {
	}

	public void setHeader_Num(String header_Num) {
		this.header_Num = header_Num;
	}

	public void setPrivateCertPath(String privateCertPath) {
		this.privateCertPath = privateCertPath;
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

	public void setKeyPwd(String keyPwd) {
		this.keyPwd = keyPwd;
	}

}
