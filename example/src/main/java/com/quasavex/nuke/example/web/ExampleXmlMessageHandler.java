/*
 * Reads queued XML messages as DOM documents and marks each one processed. The serializer that
 * getXmlMessageSerializer returns can only parse and throws on marshal. handleXMLMessageHolders
 * treats each holder's getRq() as the Document that this serializer produces, sets its status and
 * logs the name of its root element with the group id.
 */
package com.quasavex.nuke.example.web;

import com.quasavex.nuke.common.module.xmlmessageV2.XmlMessageHolder;
import com.quasavex.nuke.common.module.xmlmessageV2.support.AbstractXmlMessageHandler;
import com.quasavex.nuke.common.ws.serializer.StreamSerializer;
import com.quasavex.nuke.common.ws.serializer.UnmarshalException;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * The example's XML message handler: reads each queued message as a DOM document and marks it processed;
 * AbstractXmlMessageHandler then deletes the group's rows and carries them to the history table.
 */
public class ExampleXmlMessageHandler extends AbstractXmlMessageHandler {

    private static final Logger logger = LoggerFactory.getLogger(ExampleXmlMessageHandler.class);

    /**
     * Holds no state of its own and is shared by all handler instances; each unmarshal builds a
     * fresh factory and builder.
     */
    private static final StreamSerializer DOM_SERIALIZER = new StreamSerializer() {
        @Override
        public void marshal(Object request, OutputStream outputStream, String encoding) {
            // Any attempt to write a message ends here, so this serializer is for reading only.
            throw new UnsupportedOperationException("the handler only reads messages");
        }

        @Override
        public Object unmarshal(InputStream inputStream, String encoding) {
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // These switch off fetching of external general entities, external parameter
                // entities and external DTDs. XInclude and the expansion of entity references are
                // left off too.
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                factory.setXIncludeAware(false);
                factory.setExpandEntityReferences(false);
                // The bytes are decoded with the given encoding name. An unknown name raises
                // UnsupportedEncodingException, which reaches the catch like a parse error.
                return factory.newDocumentBuilder()
                        .parse(new InputSource(new InputStreamReader(inputStream, encoding)));
            } catch (Exception e) {
                // Every failure becomes an UnmarshalException with the cause kept. That includes a
                // ParserConfigurationException from setFeature or newDocumentBuilder.
                throw new UnmarshalException("not an XML message", e);
            }
        }
    };

    @Override
    protected void handleXMLMessageHolders(String groupId, List<XmlMessageHolder> xmlMessageHolders) {
        for (XmlMessageHolder xmlMessageHolder : xmlMessageHolders) {
            xmlMessageHolder.setProcessStatus(XmlMessageHolder.STATUS_PROCESSED);
            // Logs the root tag name. For example, a payload "<order><id>1</id></order>" logs
            // order.
            logger.info("Handled {} of group {}", ((Document) xmlMessageHolder.getRq()).getDocumentElement().getNodeName(), groupId);
        }
    }

    @Override
    protected StreamSerializer getXmlMessageSerializer() {
        return DOM_SERIALIZER;
    }
}
