/*
 * Turns a thrown error into a code and a message and records it on the current PerfTracer, so
 * failures are counted by category. trace handles CategorizeException directly and reads channel
 * or supplier codes from its properties. Any other throwable goes through buildErrorEntry, which
 * first asks the overridable toCustomizableErrorEntry hook and, when that gives null, falls back
 * to toStandardErrorEntry. The standard path checks the exact runtime class name against a set of
 * network exceptions, then against six ServiceErrorException classes, and otherwise labels the
 * error as a system error. Subclasses can change the mapping by overriding the protected hooks.
 */
package com.quasavex.nuke.common.adapter;

import com.quasavex.dswitch.rad.ServiceErrorException;
import com.quasavex.nuke.common.adapter.exception.CategorizeException;
import com.quasavex.nuke.common.module.performance.log.PerfErrorTracer;
import com.quasavex.nuke.common.module.performance.log.PerfTracer;
import com.quasavex.nuke.common.module.utils.ThrowableUtils;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class NukePerfErrorTracer implements PerfErrorTracer {

    /**
     * Fully qualified names of the exception classes reported as "NetError". Matching uses
     * getClass().getName(), so a subclass of one of these classes is not matched and falls through
     * to the later checks.
     */
    private Set<String> networkException = Sets.newHashSet(
            "com.quasavex.dswitch.common.webservice.client.WebServiceInvocationException",
            "com.quasavex.nuke.common.ws.client.WebServiceInvocationException",

            "com.quasavex.dswitch.rac.ServiceInvocationException",
            "com.quasavex.dswitch.rad.ServiceInvocationException",
            "com.quasavex.dswitch.ari.ServiceInvocationException",

            "com.quasavex.nuke.rac.ServiceInvocationException",
            "com.quasavex.nuke.rad.ServiceInvocationException",
            "com.quasavex.nuke.ari.ServiceInvocationException");

    @Override
    public void trace(Throwable throwable) {
        // A null throwable records nothing.
        if (throwable == null) {
            return;
        }
        if (throwable instanceof CategorizeException) {
            CategorizeException e = (CategorizeException) throwable;
            Properties properties = e.getProperties();
            String channelErrorCode = null;
            String supplierErrorCode = null;
            // Properties may be absent. Both codes then stay null, and the plain two-argument
            // error call is used.
            if (properties != null) {
                channelErrorCode = properties.getProperty("error.code.channel");
                supplierErrorCode = properties.getProperty("error.code.supplier");
            }

            // The channel code takes precedence. If the properties hold error.code.channel=C1 and
            // error.code.supplier=S1, the error is recorded under "channel" with C1, and the
            // supplier code is ignored.
            if (StringUtils.isNotBlank(channelErrorCode)) {
                PerfTracer.get().error("channel", channelErrorCode, e.getErrorCode(), e.getErrorMessage());
            } else if (StringUtils.isNotBlank(supplierErrorCode)) {
                PerfTracer.get().error("supplier", supplierErrorCode, e.getErrorCode(), e.getErrorMessage());
            } else {
                PerfTracer.get().error(e.getErrorCode(), e.getErrorMessage());
            }

            // Returning here keeps a CategorizeException from also being passed through
            // buildErrorEntry.
            return;
        }

        Map.Entry<String, String> errorEntry = buildErrorEntry(throwable);
        // A null entry or a blank code means nothing is recorded, for example a service error
        // whose first code is blank.
        if (errorEntry == null || StringUtils.isBlank(errorEntry.getKey())) {
            return;
        }

        PerfTracer.get().error(errorEntry.getKey(), errorEntry.getValue());
    }

    /**
     * Returns the hook's entry when it is non-null, otherwise the standard mapping. The result may
     * be null.
     */
    public Map.Entry<String, String> buildErrorEntry(Throwable throwable) {
        Map.Entry<String, String> errorEntry = toCustomizableErrorEntry(throwable);
        if (errorEntry != null) {
            return errorEntry;
        }

        return toStandardErrorEntry(throwable);
    }

    protected Map.Entry<String, String> toStandardErrorEntry(Throwable throwable) {
        String errorCode = null;
        String errorMessage = null;
        // Network exceptions keep their own message, which may be null.
        if (networkException.contains(throwable.getClass().getName())) {
            errorCode = "NetError";
            errorMessage = throwable.getMessage();
        } else {
            ServiceError serviceError = toServiceError(throwable);
            if (serviceError != null) {
                errorCode = serviceError.getErrorCode();
                errorMessage = serviceError.getErrorMessage();
            } else {
                errorCode = "System";
                errorMessage = toDefaultErrorMessage(throwable);
            }
        }

        // Only the service-error branch can leave the code blank, because the other branches set
        // fixed codes.
        if (StringUtils.isBlank(errorCode)) {
            return null;
        }
        return Maps.immutableEntry(errorCode, errorMessage);
    }

    /**
     * Extension point that returns null by default, so the standard mapping is used. An override
     * that returns an entry bypasses the standard mapping entirely.
     */
    protected Map.Entry<String, String> toCustomizableErrorEntry(Throwable throwable) {
        return null;
    }

    /**
     * Compares the exact class name rather than using instanceof. Subclasses of these exceptions
     * therefore get no ServiceError and are treated as system errors. Each cast cannot fail,
     * because the class name has already matched.
     */
    protected ServiceError toServiceError(Throwable throwable) {
        ServiceError serviceError = null;
        if ("com.quasavex.dswitch.rad.ServiceErrorException".equals(throwable.getClass().getName())) {
            serviceError = new ServiceError((ServiceErrorException) throwable);
        } else if ("com.quasavex.dswitch.rac.ServiceErrorException".equals(throwable.getClass().getName())) {
            serviceError = new ServiceError((com.quasavex.dswitch.rac.ServiceErrorException) throwable);
        } else if ("com.quasavex.dswitch.ari.ServiceErrorException".equals(throwable.getClass().getName())) {
            serviceError = new ServiceError((com.quasavex.dswitch.ari.ServiceErrorException) throwable);
        } else if ("com.quasavex.nuke.rad.ServiceErrorException".equals(throwable.getClass().getName())) {
            serviceError = new ServiceError((com.quasavex.nuke.rad.ServiceErrorException) throwable);
        } else if ("com.quasavex.nuke.rac.ServiceErrorException".equals(throwable.getClass().getName())) {
            serviceError = new ServiceError((com.quasavex.nuke.rac.ServiceErrorException) throwable);
        } else if ("com.quasavex.nuke.ari.ServiceErrorException".equals(throwable.getClass().getName())) {
            serviceError = new ServiceError((com.quasavex.nuke.ari.ServiceErrorException) throwable);
        }
        return serviceError;
    }

    /**
     * Default message for system errors. Override this method to change how unknown throwables are
     * summarised.
     */
    protected String toDefaultErrorMessage(Throwable throwable) {
        return ThrowableUtils.getSummary(throwable);
    }

    /**
     * Copies the code, message and properties from the first error of any of the six
     * ServiceErrorException types into one shape, so callers need not know which package the
     * exception came from.
     */
    protected static class ServiceError {
        private final String errorCode;
        private final String errorMessage;
        private final Properties properties;

        public ServiceError(ServiceErrorException exception) {
            // The exception must carry at least one service error. Only the first is read, and any
            // others are ignored.
            com.quasavex.dswitch.rad.model.ServiceError serviceError = exception.getServiceErrors().iterator().next();
            this.errorCode = serviceError.getCode();
            this.errorMessage = serviceError.getValue();
            this.properties = serviceError.getProperties();
        }

        public ServiceError(com.quasavex.dswitch.rac.ServiceErrorException exception) {
            com.quasavex.dswitch.rac.model.ServiceError serviceError = exception.getServiceErrors().iterator().next();
            this.errorCode = serviceError.getCode();
            this.errorMessage = serviceError.getValue();
            this.properties = serviceError.getProperties();
        }

        public ServiceError(com.quasavex.dswitch.ari.ServiceErrorException exception) {
            com.quasavex.dswitch.ari.model.ServiceError serviceError = exception.getServiceErrors().iterator().next();
            this.errorCode = serviceError.getCode();
            this.errorMessage = serviceError.getValue();
            this.properties = serviceError.getProperties();
        }

        public ServiceError(com.quasavex.nuke.rad.ServiceErrorException exception) {
            com.quasavex.nuke.rad.model.ServiceError serviceError = exception.getServiceErrors().iterator().next();
            this.errorCode = serviceError.getCode();
            this.errorMessage = serviceError.getValue();
            this.properties = serviceError.getProperties();
        }

        public ServiceError(com.quasavex.nuke.rac.ServiceErrorException exception) {
            com.quasavex.nuke.rac.model.ServiceError serviceError = exception.getServiceErrors().iterator().next();
            this.errorCode = serviceError.getCode();
            this.errorMessage = serviceError.getValue();
            this.properties = serviceError.getProperties();
        }

        public ServiceError(com.quasavex.nuke.ari.ServiceErrorException exception) {
            com.quasavex.nuke.ari.model.ServiceError serviceError = exception.getServiceErrors().iterator().next();
            this.errorCode = serviceError.getCode();
            this.errorMessage = serviceError.getValue();
            this.properties = serviceError.getProperties();
        }

        public String getErrorCode() {
            return errorCode;
        }

        public Properties getProperties() {
            return properties;
        }

        /**
         * A non-blank "Reason" property overrides the stored message. With message "Failed" and
         * Reason "Rate closed", the result is "Rate closed". Without properties, or with a blank
         * Reason, "Failed" is returned.
         */
        public String getErrorMessage() {
            String errorMessage = this.properties == null ? null : this.properties.getProperty("Reason");
            if (StringUtils.isNotBlank(errorMessage)) {
                return errorMessage;
            }
            return this.errorMessage;
        }
    }

    /**
     * Returns a new instance on every call rather than a shared one.
     */
    public static NukePerfErrorTracer defaultInstance() {
        return new NukePerfErrorTracer();
    }
}
