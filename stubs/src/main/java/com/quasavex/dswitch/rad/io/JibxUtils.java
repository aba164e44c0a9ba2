/* Stand-in for the DSwitch RAD library's JibxUtils, written from its callers in nuke-common. */
package com.quasavex.dswitch.rad.io;

import com.quasavex.dswitch.rad.soap.Envelope;

import java.math.BigDecimal;

import org.jibx.runtime.BindingDirectory;
import org.jibx.runtime.IBindingFactory;
import org.jibx.runtime.JiBXException;

/** The JiBX binding of the RAD SOAP envelope (stubs/src/main/jibx/rad-binding.xml), and its value formats. */
public final class JibxUtils {

    public static final String BINDING_NAME = "dswitchRad";

    private static volatile IBindingFactory bindingFactory;

    private JibxUtils() {
    }

    public static IBindingFactory getIBindingFactory() {
        if (bindingFactory == null) {
            try {
                bindingFactory = BindingDirectory.getFactory(BINDING_NAME, Envelope.class);
            } catch (JiBXException e) {
                throw new IllegalStateException("JiBX binding [" + BINDING_NAME + "] is not compiled into " + Envelope.class, e);
            }
        }
        return bindingFactory;
    }

    public static String serializeDecimal(BigDecimal value) {
        return value == null ? null : value.toPlainString();
    }

    public static BigDecimal deserializeDecimal(String text) {
        return text == null ? null : new BigDecimal(text.trim());
    }
}
