/*
 * Serializable holder for a list of LogMessage objects, created empty or around a caller-supplied
 * list. Equality and hash code depend only on that list, so two requests holding equal messages in
 * the same order are equal.
 */
package com.quasavex.nuke.common.module.log;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.List;

public class LogMessageRequest implements Serializable {
    private List<LogMessage> logMessages = Lists.newArrayList();

    public LogMessageRequest() {
    }

    public LogMessageRequest(List<LogMessage> logMessageModels) {
        // Keeps the caller's list itself, so changes to it show in this request and addLogMessage
        // writes into it.
        this.logMessages = logMessageModels;
    }

    public void addLogMessage(LogMessage logMessageModel) {
        logMessages.add(logMessageModel);
    }

    public List<LogMessage> getLogMessages() {
        return logMessages;
    }

    public void setLogMessages(List<LogMessage> logMessageModels) {
        this.logMessages = logMessageModels;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((logMessages == null) ? 0 : logMessages.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        LogMessageRequest other = (LogMessageRequest) obj;
        if (logMessages == null) {
            if (other.logMessages != null)
                return false;
        } else if (!logMessages.equals(other.logMessages))
            return false;
        return true;
    }
}
