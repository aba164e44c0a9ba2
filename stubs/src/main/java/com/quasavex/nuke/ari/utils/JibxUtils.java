/* Stand-in for the nuke ARI JiBX utilities, written from its callers in nuke-common. */
package com.quasavex.nuke.ari.utils;

import com.quasavex.nuke.ari.soap.Envelope;

import org.jibx.runtime.BindingDirectory;
import org.jibx.runtime.IBindingFactory;
import org.jibx.runtime.JiBXException;
import org.joda.time.LocalDate;

public final class JibxUtils {

    /** The name of the binding in nuke-ari.xml. */
    public static final String BINDING_NAME = "nukeari";

    private JibxUtils() {
    }

    public static IBindingFactory getIBindingFactory() {
        try {
            return BindingDirectory.getFactory(BINDING_NAME, Envelope.class);
        } catch (JiBXException e) {
            throw new IllegalStateException("cannot load the JiBX binding " + BINDING_NAME, e);
        }
    }

    public static String serializeDate(LocalDate date) {
        return date == null ? null : date.toString();
    }

    public static LocalDate deserializeDate(String text) {
        return text == null ? null : LocalDate.parse(text.trim());
    }
}
