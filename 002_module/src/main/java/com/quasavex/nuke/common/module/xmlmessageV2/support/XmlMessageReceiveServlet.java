/*
 * Accepts XML notifications over HTTP POST, stores them for later grouped processing, and answers
 * with a template chosen by the root element name. The body is read as UTF-8 and parsed
 * namespace-aware with DOCTYPE declarations rejected. For a SOAP 1.1 or 1.2 envelope, the first
 * element inside Header becomes the header and the first element inside Body becomes the root.
 * Validators taken from the Spring context check header and root, and any validation exception
 * yields a 401. The response template is loaded before the message is saved, so an unsupported
 * root stops the request before anything is stored.
 */
package com.quasavex.nuke.common.module.xmlmessageV2.support;

import com.quasavex.nuke.common.module.xmlmessage.XMLMessageValidator;
import com.quasavex.nuke.common.module.xmlmessageV2.XmlMessage;
import com.quasavex.nuke.common.module.xmlmessageV2.service.XmlMessageService;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XmlMessageReceiveServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;
	private static final Logger logger = LoggerFactory.getLogger(XmlMessageReceiveServlet.class);

	private static final String SOAP11_NS = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String SOAP12_NS = "http://www.w3.org/2003/05/soap-envelope";
	private static final String SOAP_ENV = "Envelope";
	private static final String SOAP_HEADER = "Header";
	private static final String SOAP_BODY = "Body";
	private static final String ENCODING_UTF8 = "UTF-8";

	private List<XMLMessageValidator> xmlMessageValidatorList = Lists.newArrayList();
	private XmlMessageService xmlMessageService;

	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);

		WebApplicationContext applicationContext = WebApplicationContextUtils.getWebApplicationContext(config
				.getServletContext());
		// Fails servlet init unless the Spring context holds exactly one XmlMessageService bean.
		xmlMessageService = applicationContext.getBean(XmlMessageService.class);
		Map<String, XMLMessageValidator> beans = applicationContext.getBeansOfType(XMLMessageValidator.class);
		if (null != beans && !beans.isEmpty()) {
			// With no validators registered, verifyMessage accepts every message.
			xmlMessageValidatorList.addAll(beans.values());
		}
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse response) throws ServletException, IOException {
		response.setContentType("text/plain");
		response.getWriter().write("Notification Service for XML Message");
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		InputStream rqInputStream = req.getInputStream();
		// The body is kept as a string because it is both parsed and stored unchanged as the
		// payload.
		String rq = IOUtils.toString(rqInputStream, ENCODING_UTF8);
		logger.debug("Receive Request <|{}", rq);
		IOUtils.closeQuietly(rqInputStream);

		rqInputStream = IOUtils.toInputStream(rq, ENCODING_UTF8);
		Document document = null;
		try {
			DocumentBuilderFactory newInstance = DocumentBuilderFactory.newInstance();
			newInstance.setNamespaceAware(true);
			// reject DOCTYPE declarations to prevent external entity resolution
			newInstance.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			newInstance.setExpandEntityReferences(false);
			document = newInstance.newDocumentBuilder().parse(rqInputStream);
		} catch (Exception e) {
			logger.error("invalid xml", e);
			// Malformed XML leaves doPost as an exception and nothing is saved.
			throw new IllegalStateException("invalid xml", e);
		} finally {
			IOUtils.closeQuietly(rqInputStream);
		}

		Element header = null;
		Element root = document.getDocumentElement();
		// For a non-SOAP document the header stays null and the document element is the root.
		if (isSoapRQ(root)) {
			// getElementsByTagNameNS searches all descendants using the envelope's own namespace,
			// so one lookup serves both SOAP versions and takes the first match in document order.
			Element soapHeader = (Element) root.getElementsByTagNameNS(root.getNamespaceURI(), SOAP_HEADER)
					.item(0);
			if (soapHeader != null) {
				NodeList childNodes = soapHeader.getChildNodes();
				for (int index = 0; index < childNodes.getLength(); index++) {
					if (childNodes.item(index) instanceof Element) {
						header = (Element) childNodes.item(index);
						break;
					}
				}
			}

			Element soapBody = (Element) root.getElementsByTagNameNS(root.getNamespaceURI(), SOAP_BODY).item(0);
			// If Body has no element child, root remains the Envelope itself.
			if (soapBody != null) {
				NodeList childNodes = soapBody.getChildNodes();
				for (int index = 0; index < childNodes.getLength(); index++) {
					if (childNodes.item(index) instanceof Element) {
						root = (Element) childNodes.item(index);
						break;
					}
				}
			}
		}

		try {
			verifyMessage(header, root);
		} catch (Exception e) {
			// Validators run in list order; the first one that throws ends the request with a 401
			// and nothing is stored.
			resp.sendError(401, "invalid request");
			return;
		}


		String respTemplate = getResponseFromTemplate(root, req.getServletContext());

		XmlMessage xmlMessage = new XmlMessage();
		// getNodeName keeps any prefix, so a root written as ns1:Foo gives type "ns1:Foo" and the
		// template path /WEB-INF/xmlMessage/ns1:Foo.response.xml.
		xmlMessage.setMessageType(root.getNodeName());
		// The stored payload is the full raw body, including any SOAP envelope, not just the
		// extracted root.
		xmlMessage.setPayload(rq);
		// The message type is set first, so an override of getGroupId can read it.
		xmlMessage.setGroupId(getGroupId(xmlMessage, root));

		xmlMessageService.saveXmlMessage(xmlMessage);

		resp.setContentType("text/xml");
		PrintWriter pw = resp.getWriter();
		pw.write(respTemplate);
		pw.close();
	}

	/**
	 * By default every message falls into the single group "GID"; subclasses override this to
	 * split messages into groups.
	 */
	protected String getGroupId(XmlMessage xmlMessage, Element root) {
		return "GID";
	}

	private boolean isSoapRQ(Element documentElement) {
		return StringUtils.equals(documentElement.getLocalName(), SOAP_ENV)
				&& (StringUtils.equals(documentElement.getNamespaceURI(), SOAP11_NS) || StringUtils.equals(
						documentElement.getNamespaceURI(), SOAP12_NS));
	}

	protected String getResponseFromTemplate(Element root, ServletContext servletContext) throws IOException {
		String templatePath = "/WEB-INF/xmlMessage/" + root.getNodeName() + ".response.xml";
		InputStream responseInputStream = servletContext.getResourceAsStream(templatePath);
		if (responseInputStream == null) {
			throw new IllegalStateException("unsupported xml [" + root.getNodeName() + "]");
		}

		try {
			// This commons-io overload decodes with the platform default charset, unlike the UTF-8
			// used for requests.
			String respTemplate = IOUtils.toString(responseInputStream);
			// Every #TimeStamp# in the template becomes the current local time with milliseconds
			// and a numeric zone offset such as +0000.
			respTemplate = safeReplace(respTemplate, "#TimeStamp#", new DateTime()
					.toString("yyyy-MM-dd'T'HH:mm:ss.SSSZ"));

			return respTemplate;
		} finally {
			IOUtils.closeQuietly(responseInputStream);
		}
	}

	protected void verifyMessage(Element header, Element root) throws Exception {
		for (XMLMessageValidator xmlMessageValidator : xmlMessageValidatorList) {
			xmlMessageValidator.verifyMessage(header, root);
		}
	}

	/**
	 * A null value leaves the template unchanged; otherwise every literal occurrence of k is
	 * replaced.
	 */
	protected static String safeReplace(String template, String k, String v) {
		if (v == null) {
			return template;
		}

		return template.replace(k, v);
	}
}
