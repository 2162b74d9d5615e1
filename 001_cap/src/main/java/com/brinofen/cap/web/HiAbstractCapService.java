/*
 * Handles one HTTP channel request from start to finish. Form parameters become an ETF tree, and
 * an API version is chosen from transCode, merchantId, version and the channel taken from the URI.
 * The GBK signature is checked, and any uploaded batch file is decoded and written under the
 * user's home directory. The message then goes to the service bean, and its signed reply is
 * written as form data. On any failure a pre-filled, unsigned error form is written instead. init
 * must run before execute, because it creates the version cache and signer that execute depends
 * on.
 */
package com.brinofen.cap.web;

import com.brinofen.cap.util.HiCapSignService;
import com.brinofen.cap.util.SecureUtil;
import com.brinofen.cashier.HiAPIVersion;
import com.brinofen.cashier.HiAPIVersionWraper;
import com.brinofen.cashier.HiAPIVersions;
import com.brinofen.cashier.HiErrorMessage;
import com.brinofen.cashier.HiIPSMessageCode;
import com.brinofen.cashier.exception.HiIPSException;
import com.brinofen.common.HiForm2Etf;
import com.brinofen.exception.HiException;
import com.brinofen.hilog4j.HiLog;
import com.brinofen.hilog4j.Logger;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiETFFactory;
import com.brinofen.message.HiETFUtils;
import com.brinofen.message.HiMessage;
import com.brinofen.util.HiStringManager;
import com.brinofen.web.service.HiAbstractChannelService;
import com.brinofen.web.service.IChannelService;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

public abstract class HiAbstractCapService extends HiAbstractChannelService
        implements IChannelService, HiIPSMessageCode {
    protected Logger _log = HiLog.getLogger("CAP.trc");
    /**
     * Both stay null until init; if execute runs first, the dereference throws and the Throwable
     * handler sends only the generic error reply.
     */
    protected HiAPIVersions _apiVersions = null;
    protected HiCapSignService _sign = null;
    /**
     * Shared static lookup that turns codes such as IPS0001 or IPS0008 into message text.
     */
    protected static HiStringManager sm = HiStringManager.getManager();

	public void execute(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		// Computed before the try so every path uses it, e.g. a URI ending in "/cashier" gives
		// "8".
		String channel = getChannel(request.getRequestURI());
		HiErrorMessage errorMessage = new HiErrorMessage();
		HiMessage msg = null;
		try {
			HiETF requestEtf = HiETFFactory.createETF();
			HiForm2Etf form2Etf = new HiForm2Etf(_dataConvert);
			form2Etf.setIgnoreCase(false);
			form2Etf.process(request, requestEtf);

			if (_log.isInfoEnabled()) {
				_log.info("REQ ETF: [" + requestEtf + "]" + " channel:["
						+ channel + "]");
			}

			// Filled before any step that can throw, so every error reply carries service,
			// merchantId, version and orderId, with IPS0001 as the default code.
			setInitErrorMessage(errorMessage, requestEtf);

			// Throws HiIPSException for missing fields, a failed cache lookup or a blocked status;
			// the first catch turns that into its code.
			HiAPIVersion version = apiVersionControl(requestEtf, channel);
			_log.info("The select version is:" + version.toString());
			String service = version.getTxnCd();
			String serverName = version.getSvrCd();

			if (_log.isInfoEnabled()) {
				_log.debug("server:[" + serverName + "]; service: [" + service
						+ "]");
			}
			
			// A bad signature stops here with IPS0008 before any file is saved or the service is
			// invoked; requestId is added to the error reply only on this path.
			if(!_sign.verifySign(version, requestEtf, "GBK")){
				_log.info("verify sign failed");
				errorMessage.setMerchantId(requestEtf.getChildValueBase("merchantId"));
				errorMessage.setRequestId(requestEtf.getChildValueBase("requestId"));
				errorMessage.setService(requestEtf.getChildValueBase("service"));
				errorMessage.setReturnCode("IPS0008");
				errorMessage.setReturnMessage(sm.getString("IPS0008"));
				doErrorResponse(errorMessage, request, response);
				return;
			}

			//保存上传批量文件到指定路径下
			if (!saveFileContent(requestEtf)) {
				throw new HiIPSException("IPS0001");
			}
			//删除文件内容节点
			requestEtf.removeChildNode("FILECONTENT");
			requestEtf.removeChildNode("fileContent");
			msg = buildMessage(serverName, service);

			msg.setBody(requestEtf);
			msg.setHeadItem("SIP", getRemoteIP(request));
			bindRqData(msg, request, response);

			if (_log.isDebugEnabled()) {
				_log.debug("serverName: [" + serverName + "]");
				_log.debug("HiMessage: [" + msg + "]");
			}

			// The returned reply replaces msg, and doResponse signs and writes that reply's body.
			msg = this._serviceBean.invoke(msg);

			_log.info("类型：" + requestEtf.getChildValueBase("service"));
			doResponse(version, msg, request, response);
			
		} catch (HiIPSException e) {
			_log.error(e, e);
			// msg is still null when the failure happens before buildMessage, so the log shows a
			// null MsgId.
			_log.info("MsgId:[" + (msg == null ? null : msg.getRequestId()) + "] " + e, e);

			errorMessage.setReturnCode(e.getCode());
			errorMessage.setReturnMessage(e.getMessage());

			try {
				doErrorResponse(errorMessage, request, response);
			} catch (Exception e1) {
				throw new ServletException(e1);
			}

		} catch (Throwable t) { // 所有未捕获的异常都集中到这里来处理
			_log.info(t, t);

			try {
				doErrorResponse(errorMessage, request, response);
			} catch (Exception e) {
				throw new ServletException(e);
			}
		}
	}

    /**
     * Puts the servlet objects into the message head so downstream handlers can reach them;
     * getSession() creates a session if none exists.
     */
    public void bindRqData(HiMessage msg, HttpServletRequest request,
            HttpServletResponse response) {
        msg.setHeadItem("_WEB_REQUEST", request);
        msg.setHeadItem("_WEB_RESPONSE", response);
        msg.setHeadItem("_WEB_SESSION", request.getSession());
        msg.setHeadItem("_WEB_APPLICATION", request.getSession().getServletContext());
    }

    @Override
    public void init(ServletConfig config) throws ServletException {

        // Built before super.init runs; a signer construction failure aborts init as a
        // ServletException.
        this._apiVersions = new HiAPIVersions();
        this._apiVersions.setLogger(this._log);
        try {
            this._sign = new HiCapSignService(this._log);
        } catch (HiException e) {
            throw new ServletException(e.getMessage(), e);
        }
        super.init(config);
    }

    /**
     * Requires all three fields to be non-blank, or throws IPS0002. Any exception from the cache
     * lookup becomes IPS0003.
     */
    public HiAPIVersion apiVersionControl(HiETF root, String channel)
            throws HiIPSException {
        String type = root.getChildValueBase("transCode");
        String mercId = root.getChildValueBase("merchantId");
        String version = root.getChildValueBase("version");

        if ((StringUtils.isBlank(type)) || (StringUtils.isBlank(mercId))
                || (StringUtils.isBlank(version))) {
            throw new HiIPSException("IPS0002", "transCode|merchantId|version");
        }

        HiAPIVersionWraper versionWraper = null;
        try {
            versionWraper = this._apiVersions.getFromCache(version, mercId,
                    type, channel);
            this._log.debug("version FromCache :[" + versionWraper.getVersion()
                    + "]");
        } catch (Exception e) {
            throw new HiIPSException("IPS0003", type, mercId, version);
        }

        // Status 1 gives IPS0004 and status 2 gives IPS0005, each with the version number; any
        // other status means the version is usable.
        switch (versionWraper.getStatus()) {
        case 1:
            throw new HiIPSException("IPS0004", versionWraper.getVersion()
                    .getVerNo());
        case 2:
            throw new HiIPSException("IPS0005", versionWraper.getVersion()
                    .getVerNo());
        default:
            this._log.debug("[" + version + "]["
                    + versionWraper.getLastVersion() + "]");
            // This is a plain string comparison, so "1.10" sorts before "1.9". An older version is
            // only logged here and is still returned.
            if (version.compareTo(versionWraper.getLastVersion()) < 0) {
                this._log.debug("merchantId:[" + mercId + "],type[" + type
                        + "],lastest version:[" + versionWraper.getLastVersion() + "]");
            }

            return versionWraper.getVersion();
        }
    }

    public HiErrorMessage setInitErrorMessage(HiErrorMessage errorMessage,
            HiETF root) {
        errorMessage.setService(root.getChildValueBase("service"));
        errorMessage.setMerchantId(root.getChildValueBase("merchantId"));
        errorMessage.setVersion(root.getChildValueBase("version"));
        errorMessage.setOrderId(root.getChildValueBase("orderId"));
        errorMessage.setReturnCode("IPS0001");
        errorMessage.setReturnMessage(sm.getString("IPS0001"));
        return errorMessage;
    }

    /**
     * Copies only the String-valued bean properties into a flat ETF. Null values fail the
     * instanceof test and are skipped, as is the non-String "class" property that describe
     * reports.
     */
    public HiETF createETF(Object object) throws IllegalAccessException,
            InvocationTargetException, NoSuchMethodException {
        HiETF etf = HiETFFactory.createETF();
        Map map = PropertyUtils.describe(object);
        Iterator iter = map.keySet().iterator();
        Object value;
        while (iter.hasNext()) {
            String name = (String) iter.next();
            value = map.get(name);
            if (value instanceof String) {
                etf.setChildValueBase(name, (String) value);
            }
        }
        return etf;
    }

    public void doResponse(HiAPIVersion version, HiMessage msg,
            HttpServletRequest request, HttpServletResponse response)
            throws HiIPSException, IOException, ServletException {

        HiETF root = msg.getETFBody();
        // The signature is computed before signature and signType are added, so neither field is
        // part of the signed content.
        String returnSign = this._sign.sign(version, root, "GBK");

        if (this._log.isDebugEnabled()) {
            this._log.debug("serverSign:[" + returnSign + "]");
        }
        root.setChildValueBase("signature", returnSign);
        root.setChildValueBase("signType", "01");
        
        response.setCharacterEncoding("GBK");
        response.getWriter().print(HiETFUtils.etf2form(root));
        _log.info("返回form数据：[" + HiETFUtils.etf2form(root));
    }

    /**
     * Error replies are written without a signature, using the same GBK form encoding as
     * doResponse.
     */
    public void doErrorResponse(HiErrorMessage errorMessage,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        HiETF root = createETF(errorMessage);
        response.setCharacterEncoding("GBK");
        response.getWriter().print(HiETFUtils.etf2form(root));
    }

    /**
     * Maps the last path segment to a channel code. Four fixed names give 9, 8, 7 or 6. Otherwise
     * the segment's last character is used if numeric, so "/pay3" gives "3". A URL without '/'
     * or ending in '/' gives "0".
     */
    public static String getChannel(String url) {
        int idx = url.lastIndexOf('/');
        String channel = "0";

        if (idx != -1) {
            String tmp = url.substring(idx + 1);
            if ("capTransaction".equals(tmp))
                channel = "9";
            else if ("cashier".equals(tmp))
                channel = "8";
            else if ("mobileCashier".equals(tmp))
                channel = "7";
            else if ("fundPay".equals(tmp))
                channel = "6";
            else if (tmp.length() > 0) {
                char c = tmp.charAt(tmp.length() - 1);
                channel = String.valueOf(c);
                if (!NumberUtils.isNumber(channel)) {
                    channel = "0";
                }
            }

            return channel;
        }

        return channel;
    }

    /**
     * STM records the build time in milliseconds; SCH "rq" marks the message as a request.
     */
    private HiMessage buildMessage(String serverName, String service) {
        HiMessage msg = new HiMessage(serverName, this._msgType);
        msg.setHeadItem("ECT", "text/etf");
        msg.setHeadItem("SDT", serverName);
        msg.setHeadItem("STC", service);
        msg.setHeadItem("SCH", "rq");
        msg.setHeadItem("STM", new Long(System.currentTimeMillis()));
        return msg;
    }

    /**
     * Headers are tried in order, and each is skipped when null, empty or "unknown". A
     * comma-separated x-forwarded-for chain is returned as is; getRemoteAddr is the last resort.
     */
    public String getRemoteIP(HttpServletRequest request) {
        String clientIp = request.getHeader("x-forwarded-for");
        if (clientIp == null || clientIp.length() == 0
                || "unknown".equalsIgnoreCase(clientIp)) {
            clientIp = request.getHeader("Proxy-Client-IP");
        }
        if (clientIp == null || clientIp.length() == 0
                || "unknown".equalsIgnoreCase(clientIp)) {
            clientIp = request.getHeader("WL-Proxy-Client-IP");
        }
        if (clientIp == null || clientIp.length() == 0
                || "unknown".equalsIgnoreCase(clientIp)) {
            clientIp = request.getRemoteAddr();
        }

        return clientIp;
    }

    public static void main(String[] args) throws UnsupportedEncodingException {
    }

    /**
     * Resolved relative to user.home. getFileDir/setFileDir and
     * getCapBatchFileDir/setCapBatchFileDir both read and write this one field.
     */
    protected String capBatchFileDir;

    public String getFileDir() {
        return capBatchFileDir;
    }

    public void setFileDir(String fileDir) { capBatchFileDir = fileDir; }

    public boolean saveFileContent(HiETF root) {
        String fileContent = root.getChildValueBase("fileContent");
        String merchantId = root.getChildValueBase("merchantId");
        String txnDate = root.getChildValueBase("txnDate");
        String batchNo = root.getChildValueBase("batchNo");

        // No upload counts as success, so ordinary requests pass through.
        if(StringUtils.isBlank(fileContent))
            return true;

        String userHome = System.getProperty("user.home");
        String filePath = userHome + File.separator + capBatchFileDir;

        // Example: merchantId "M1", txnDate "T", batchNo "7" and time 1700000000000 give
        // CAP_PAY_M1_T_71700000000000.i; batchNo and the timestamp run together.
        String fileNm = filePath + File.separator + "CAP_PAY_" +
                            merchantId + "_" + txnDate + "_" + batchNo + System.currentTimeMillis() + ".i";

        File file = new File(fileNm);
        try {
            // Rejects names whose request-supplied parts, such as separators or "..", resolve
            // outside the batch directory.
            if (!isInsideDir(new File(filePath), file)) {
                _log.info("file name outside batch directory: [" + fileNm + "]");
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        // Recorded before writing; if the write then fails, the false result aborts the request
        // anyway.
        root.setChildValue("__REQ_FIL_NM", fileNm);
        BufferedOutputStream bos = null;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            // The GBK bytes go through SecureUtil.base64Decode and then SecureUtil.inflater before
            // being written.
            bos.write( SecureUtil.inflater(SecureUtil.base64Decode(fileContent.getBytes("GBK"))) );
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException ignored) {
            }
        }
        return true;
    }

    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        // The trailing separator keeps a sibling such as "/home/u/dir2/x" from matching the base
        // "/home/u/dir".
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * This pair is the one ICapChannelService exposes.
     */
    public String getCapBatchFileDir() {
        return capBatchFileDir;
    }

    public void setCapBatchFileDir(String capBatchFileDir) {
        this.capBatchFileDir = capBatchFileDir;
    }
}
