/*
 * Prepares a request for the bank. It decodes the platform message body as GB18030 and parses it
 * as XML. It then serializes either the document root or one named child of it, placed after the
 * preFace text. Before sending, it puts the header from the RequestHeader head item in front, with
 * the body's byte length written into that header. The length is counted in bytes of the
 * configured encoding, so encoding, preFace, rootFlg and root must be set before process is
 * called.
 */
package com.brinofen.pingan.cap.pab;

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

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * 发送给平安银行前置处理
 */
public class HiCapPabBefore implements IHandler {
    public Logger log = (Logger) HiContext.getCurrentContext().getProperty(
            "SVR.log");

    /**
     * preFace is trimmed before use, so leading and trailing blanks in the configured value are
     * never sent.
     */
    private String preFace;// 前置字符串
    private String rootFlg;// 根结点标识（N:去掉根结点）
    private String encoding;
    /**
     * Name of the child element under the document root that is sent on its own when rootFlg is N.
     */
    private String root;

    public String getPreFace() {
        return preFace;
    }

    public void setPreFace(String preFace) {
        this.preFace = preFace;
    }

    public String getRootFlg() {
        return rootFlg;
    }

    public void setRootFlg(String rootFlg) {
        this.rootFlg = rootFlg;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public String getRoot() {
        return root;
    }

    public void setRoot(String root) {
        this.root = root;
    }

    public void process(HiMessageContext ctx) throws HiException {
        // 取得消息
        HiMessage msg = ctx.getCurrentMsg();

        // 将消息body放入到字节数组
        byte[] data = ((HiByteBuffer) msg.getBody()).getBytes();
        if (data == null) {
            throw new HiException("241193", "msg is null!");
        }
        // 将接收到的字节流转换成String
        String rawStr = "";
        String dataStr = "";
        try {
            // The input is always read as GB18030, whatever encoding is set to. Passing it through
            // encoding replaces characters that encoding cannot represent before the XML is
            // parsed.
            rawStr = new String(data, "GB18030");
            dataStr = new String(rawStr.getBytes(encoding), encoding);
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
            throw new HiException("241193", ex.getMessage());
        }
        if (log.isDebugEnabled()) {
            log.debug("平台组的原始报文：" + dataStr);
        }

        InputStream in = null;
        InputStreamReader inReader = null;
        try {
            in = new ByteArrayInputStream(dataStr.getBytes(encoding));
            inReader = new InputStreamReader(in, encoding);
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        SAXReader reader = new SAXReader();
        // 禁止加载外部实体和外部DTD
        try {
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException ex) {
            ex.printStackTrace();
        }
        Document dom = null;
        try {
            dom = reader.read(inReader);
        } catch (DocumentException ex) {
            ex.printStackTrace();
            throw new HiException("241193", ex.getMessage());
        }

        // 根结点标识为N时去掉报文的根结点
        String xmlString = "";
        // The comparison is case-insensitive and accepts null, so a null rootFlg takes the else
        // branch; with rootFlg "n" and root "Body", only the first Body child of the root is
        // serialized.
        if (StringUtils.equalsIgnoreCase(rootFlg, "N")) {
            Element rootXml = dom.getRootElement().element(root);
            xmlString = preFace.trim() + rootXml.asXML();
        } else {
            Element rootXml = dom.getRootElement();
            xmlString = preFace.trim() + rootXml.asXML();
        }

        String head = msg.getHeadItem("RequestHeader");

        // 添加报文长度
        int length = 0;
        try {
            // The length counts the bytes of preFace plus XML in the configured encoding, not
            // characters, and does not include the header itself.
            length = xmlString.getBytes(encoding).length;
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        // The value is left-justified and padded to ten characters; for example, 356 becomes "356"
        // followed by seven spaces. Any int has at most ten digits, so the width is always exact.
        String len = String.format("%-10d", length);
        // Only the first run of ten R characters in the header is replaced; a header without that
        // marker is sent unchanged.
        head = StringUtils.replaceOnce(head, "RRRRRRRRRR", len);
        // 报文头加在报文正文前
        String sndBody = head + xmlString;
        if (log.isDebugEnabled()) {
            log.debug("发送到平安银行的报文：" + sndBody);
        }

        // 将修改过的报文收入消息体中
        HiByteBuffer buf = new HiByteBuffer();
        buf.append(sndBody);
        msg.setBody(buf);
    }
}
