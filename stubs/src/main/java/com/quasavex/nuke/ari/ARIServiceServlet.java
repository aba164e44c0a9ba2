/* Stand-in for the nuke ARI retrieve server, written from its callers in nuke-common. */
package com.quasavex.nuke.ari;

import com.quasavex.nuke.ari.soap.Body;
import com.quasavex.nuke.ari.soap.Envelope;
import com.quasavex.nuke.ari.soap.Fault;
import com.quasavex.nuke.ari.utils.JibxUtils;
import com.quasavex.nuke.ari.wrap.Request;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jibx.runtime.IBindingFactory;
import org.jibx.runtime.JiBXException;

/**
 * Reads a SOAP envelope (plain or gzip) through the nuke ARI binding, hands its request to the service
 * processor and writes the response envelope, or a fault when the call fails (HTTP 200 either way: the ws
 * client turns any other status into an invocation error before ARIWebserviceClient can read the fault).
 * Init-param "encoding" (default UTF-8).
 */
public class ARIServiceServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;

    private final Log log = LogFactory.getLog(getClass());

    private String encoding = "UTF-8";

    private ARIRetrieveServiceProcessor serviceProcessor;

    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        if (config.getInitParameter("encoding") != null) {
            encoding = config.getInitParameter("encoding");
        }
    }

    public void setServiceProcessor(ARIRetrieveServiceProcessor serviceProcessor) {
        this.serviceProcessor = serviceProcessor;
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        IBindingFactory factory = JibxUtils.getIBindingFactory();
        Envelope answer;
        try {
            InputStream in = request.getInputStream();
            if ("gzip".equalsIgnoreCase(request.getHeader("Content-Encoding"))) {
                in = new GZIPInputStream(in);
            }
            Envelope envelope = (Envelope) factory.createUnmarshallingContext().unmarshalDocument(in, encoding);
            Object message = envelope.getBody() == null ? null : envelope.getBody().getMessage();
            if (!(message instanceof Request)) {
                throw new IllegalArgumentException("the envelope holds no ARI request");
            }
            answer = new Envelope(new Body(serviceProcessor.process((Request) message)));
        } catch (Exception e) {
            log.error("ARI request failed", e);
            answer = new Envelope(new Body(new Fault(e.getClass().getSimpleName(), String.valueOf(e.getMessage()))));
        }
        response.setContentType("text/xml; charset=" + encoding);
        try {
            factory.createMarshallingContext().marshalDocument(answer, encoding, null, response.getOutputStream());
        } catch (JiBXException e) {
            throw new ServletException("cannot write the ARI response", e);
        }
    }
}
