/*
 * Post-processes a reply from the bank: decodes the received bytes with the configured encoding,
 * splits them into a fixed-size header and an XML body, and keeps the header text as the
 * ResponseHeader head item. The message body is then replaced with the parsed root element wrapped
 * in a ROOT element. Both encoding and length must be set before process runs. length gives the
 * header size in bytes, and encoding is used for every conversion between bytes and text.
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

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class HiCapPabAfter implements IHandler {
    /**
     * The logger is looked up in the current context when the handler is constructed, not when
     * process runs.
     */
    public Logger log = (Logger) HiContext.getCurrentContext().getProperty(
            "SVR.log");

    private String encoding;

    /**
     * Header size in bytes, kept as text and parsed with Integer.valueOf at each use, so a
     * non-numeric value makes process fail with NumberFormatException.
     */
    private String length;

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public String getLength() {
        return length;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public void process(HiMessageContext ctx) throws HiException {

        HiMessage msg = ctx.getCurrentMsg();
        // The body must be a HiByteBuffer, since it is cast without a check.
        byte[] data = ((HiByteBuffer) msg.getBody()).getBytes();
        if (data == null) {
            throw new HiException("241193", "msg is null!");
        }

        // 将接收到的字节流转换成String
        String dataStr = "";
        byte[] encodedData = null;
        try {
            // Offsets below are taken from the re-encoded bytes rather than from data, so they
            // line up with the text as decoded with this encoding.
            dataStr = new String(data, getEncoding());
            encodedData = dataStr.getBytes(encoding);

        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
            throw new HiException("241193", ex.getMessage());
        }

        if (log.isDebugEnabled()) {
            log.debug("接收平安银行的原始报文：" + dataStr);
        }

        // 截取报文正文
        int bodyLength = encodedData.length - Integer.valueOf(length);
        if (bodyLength < 0) {
            throw new HiException("241193", "msg is shorter than its head!");
        }
        // A reply that is only a header skips XML parsing and ends in the else branch with an
        // empty ROOT body.
        if(bodyLength!=0){
        	byte[] xmlData = new byte[bodyLength];
        	System.arraycopy(encodedData, Integer.valueOf(length), xmlData, 0,
        			bodyLength);

        	if (log.isDebugEnabled()) {
        		try {
        			log.debug("接收平安银行去掉报文头的报文：" + new String(xmlData, encoding));
        		} catch (UnsupportedEncodingException ex) {
        			ex.printStackTrace();
        			throw new HiException("241193", ex.getMessage());
        		}
        	}

        	// 转换成dom树
        	InputStream in = null;
        	InputStreamReader inReader = null;
        	try {
        		in = new ByteArrayInputStream(xmlData);
        		inReader = new InputStreamReader(in, encoding);
        	} catch (UnsupportedEncodingException ex) {
        		ex.printStackTrace();
        		throw new HiException("241193", ex.getMessage());
        	}

        	SAXReader reader = new SAXReader();
        	// 禁止加载外部实体和外部DTD
        	try {
        		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        		reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        	} catch (SAXException ex) {
        		ex.printStackTrace();
        		throw new HiException("241193", ex.getMessage());
        	}
        	Document dom = null;

        	try {
        		// Malformed XML is reported as a HiException with the same code as the other
        		// conversion errors.
        		dom = reader.read(inReader);
        	} catch (DocumentException ex) {
        		ex.printStackTrace();
        		throw new HiException("241193", ex.getMessage());
        	}

        	// 截取报文头
        	byte[] headData = new byte[Integer.valueOf(length)];
        	System.arraycopy(encodedData, 0, headData, 0, Integer.valueOf(length));
        	String head = "";
        	try {
        		head = new String(headData, encoding);
        	} catch (UnsupportedEncodingException ex) {
        		ex.printStackTrace();
        		throw new HiException("241193", ex.getMessage());
        	}

        	// 将接收到的报文头记录的消息上下文
        	msg.setHeadItem("ResponseHeader", head);

        	Element rootXml = dom.getRootElement();
        	// The parsed root is wrapped so the message body always has ROOT on top; for example,
        	// <Result>..</Result> becomes <ROOT><Result>..</Result></ROOT>.
        	String xmlString = "<ROOT>" + rootXml.asXML() + "</ROOT>";
        	HiByteBuffer buf = new HiByteBuffer();
        	buf.append(xmlString);
        	msg.setBody(buf);
        }else{
        	byte[] headData = new byte[Integer.valueOf(length)];
        	System.arraycopy(encodedData, 0, headData, 0, Integer.valueOf(length));
        	String head = "";
        	try {
        		head = new String(headData, encoding);
        	} catch (UnsupportedEncodingException ex) {
        		ex.printStackTrace();
        		throw new HiException("241193", ex.getMessage());
        	}

        	// 将接收到的报文头记录的消息上下文
        	msg.setHeadItem("ResponseHeader", head);

        	// A header-only reply still sets ResponseHeader and gets a ROOT body, so later steps
        	// see the same shape as for a reply with XML.
        	String xmlString = "<ROOT>" + "</ROOT>";
        	HiByteBuffer buf = new HiByteBuffer();
        	buf.append(xmlString);
        	msg.setBody(buf);
        }
    }

}
