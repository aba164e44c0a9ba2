package com.quasavex.nuke.example.web;

import com.quasavex.nuke.common.module.xmlmessage.XMLMessage;
import com.quasavex.nuke.common.module.xmlmessage.service.XMLMessageService;

import java.util.List;

/**
 * The example's v1 queue job (run by a ScheduledTrigger): marks the waiting messages processed and has
 * XMLMessageService move them to the daily table xml_messages_yyyyMMdd.
 */
public class XmlMessageV1Job implements Runnable {

    private XMLMessageService xmlMessageService;

    @Override
    public void run() {
        List<XMLMessage> xmlMessages = xmlMessageService.loadXMLMessages(100);
        for (XMLMessage xmlMessage : xmlMessages) {
            xmlMessage.setProcessStatus("Processed");
        }
        xmlMessageService.updateXMLMessages(xmlMessages);
    }

    public void setXmlMessageService(XMLMessageService xmlMessageService) {
        this.xmlMessageService = xmlMessageService;
    }
}
