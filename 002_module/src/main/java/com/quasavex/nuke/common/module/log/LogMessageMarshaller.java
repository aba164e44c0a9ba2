/*
 * Serializes a list of LogMessage objects into one SOAP envelope string carrying an
 * AddLogMessageRequest. Each message becomes a LogMessage element whose scalar fields are escaped
 * attributes. An optional Message element follows, and an Exception element when an exception is
 * attached. The Exception element holds the exception message as an attribute and the stack trace
 * as CDATA text. An empty list yields an envelope with an empty LogMessages element.
 */
package com.quasavex.nuke.common.module.log;

import java.util.List;

public class LogMessageMarshaller {

    private static final String START_TAG = "<";
    private static final String END_TAG = ">";
    private static final String XMLHEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
    private static final String SOAP_START = START_TAG + "soap:Envelope xmlns=\"http://www.logservice.example\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" + START_TAG
            + "soap:Body>";
    private static final String SOAP_END = START_TAG + "/soap:Body>" + START_TAG + "/soap:Envelope>";
    private static final String ADDLOG_START = START_TAG + "AddLogMessageRequest>";
    private static final String ADDLOG_END = START_TAG + "/AddLogMessageRequest>";
    private static final String LOGMESSAGES_START = START_TAG + "LogMessages>";
    private static final String LOGMESSAGES_END = START_TAG + "/LogMessages>";

    public String marshall(List<LogMessage> logMessages) {
        StringBuilder builder = new StringBuilder();

        builder.append(XMLHEADER);
        builder.append(SOAP_START);
        builder.append(ADDLOG_START);
        builder.append(LOGMESSAGES_START);

        for (LogMessage logMessage : logMessages) {
            // The space after the tag name, and the one addAttribute appends after each value,
            // keep attributes apart; e.g. Level INFO adds Level="INFO" and a space.
            builder.append(START_TAG + "LogMessage ");
            builder.append(addAttribute("Source", logMessage.getSource()));
            builder.append(addAttribute("MethodName", logMessage.getMethodName()));
            builder.append(addAttribute("ClassName", logMessage.getClassName()));
            builder.append(addAttribute("Level", logMessage.getLevel()));
            builder.append(addAttribute("LineNumber", logMessage.getLineNumber()));
            builder.append(addAttribute("Date", logMessage.serializeDate()));
            builder.append(addAttribute("ThreadName", logMessage.getThreadName()));
            builder.append(END_TAG);

            builder.append(addElement("Message", logMessage.getMessage()));

            if (logMessage.getException() != null) {
                builder.append(START_TAG + "Exception ");
                builder.append(addAttribute("Message", logMessage.getException().getMessage()));
                builder.append(END_TAG);
                builder.append(convert(logMessage.getException().getStackTrace()));
                builder.append(START_TAG + "/Exception>");
            }
            builder.append(START_TAG + "/LogMessage>");
        }

        builder.append(LOGMESSAGES_END);
        builder.append(ADDLOG_END);
        builder.append(SOAP_END);

        return builder.toString();
    }

    private String addAttribute(String attrName, String value) {
        // Null values become empty attributes rather than being left out.
        if (value == null) {
            value = "";
        }

        StringBuilder builder = new StringBuilder();
        builder.append(attrName);
        builder.append("=\"");
        // & is escaped first, so the ampersands of entities added by later steps are not escaped
        // twice.
        builder.append(value.replaceAll("&", "&amp;").replaceAll("\"", "&quot;").replaceAll("<", "&lt;").replaceAll(">", "&gt;"));
        builder.append("\" ");

        return builder.toString();
    }

    private String addElement(String element, String value) {
        // A null value omits the element entirely, unlike attributes.
        if (value == null) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        builder.append(START_TAG);
        builder.append(element);
        builder.append(END_TAG);
        builder.append(convert(value));
        builder.append(START_TAG);
        builder.append("/");
        builder.append(element);
        builder.append(END_TAG);
        return builder.toString();
    }

    public String convert(String value) {
        if (value == null) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        builder.append("<![CDATA[");
        // Splits every ]] so no closing CDATA marker appears early; e.g. "x]]>y" becomes "x]] >y"
        // and then "x] ] >y" before being wrapped.
        builder.append(value.replace("]]>", "]] >").replace("]>", "] >").replace("]]", "] ]"));
        builder.append("]]>");
        return builder.toString();
    }
}
