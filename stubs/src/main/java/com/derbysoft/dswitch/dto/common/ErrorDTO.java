/* Stand-in for the DerbySoft DSwitch Storage API's ErrorDTO, written from its callers in nuke-common. */
package com.derbysoft.dswitch.dto.common;

public class ErrorDTO {

    private String code;
    private String message;
    private String source;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
