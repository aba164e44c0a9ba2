/* Stand-in for the DSwitch ARI utilities, written from their callers in nuke-common. */
package com.quasavex.dswitch.ari.utils;

import com.quasavex.dswitch.ari.soap.Envelope;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.jibx.runtime.BindingDirectory;
import org.jibx.runtime.IBindingFactory;
import org.jibx.runtime.JiBXException;
import org.joda.time.LocalDate;

/** Reads and writes DSwitch ARI envelopes through the JiBX binding "ari" (dswitch-ari.xml). */
public class EnvelopeSerializer {

    public static final String BINDING_NAME = "ari";

    public static IBindingFactory getFactory() {
        try {
            return BindingDirectory.getFactory(BINDING_NAME, Envelope.class);
        } catch (JiBXException e) {
            throw new IllegalStateException("cannot load the JiBX binding " + BINDING_NAME, e);
        }
    }

    public void marshal(Object envelope, OutputStream out, String encoding) throws IOException {
        try {
            getFactory().createMarshallingContext().marshalDocument(envelope, encoding, null, out);
        } catch (JiBXException e) {
            throw new IOException("cannot write " + envelope, e);
        }
    }

    public Object unmarshal(InputStream in, String encoding) throws IOException {
        try {
            return getFactory().createUnmarshallingContext().unmarshalDocument(in, encoding);
        } catch (JiBXException e) {
            throw new IOException("cannot read an ARI envelope", e);
        }
    }

    public static String serializeDate(LocalDate date) {
        return date == null ? null : date.toString();
    }

    public static LocalDate deserializeDate(String text) {
        return text == null ? null : LocalDate.parse(text.trim());
    }
}
