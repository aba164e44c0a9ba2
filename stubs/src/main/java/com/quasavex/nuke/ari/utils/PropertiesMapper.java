/* Stand-in for the ARI JiBX mapper of java.util.Properties, written from its callers in nuke-common. */
package com.quasavex.nuke.ari.utils;

import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.jibx.runtime.IAliasable;
import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Writes Properties as {@code <name><Property Key=".." Value=".."/>...</name>} (keys sorted), in the
 * namespace of the element named in the binding; used by the nuke and the dswitch ARI bindings.
 */
public class PropertiesMapper implements IMarshaller, IUnmarshaller, IAliasable {

    private static final String ENTRY = "Property";

    private final String uri;
    private final int index;
    private final String name;

    public PropertiesMapper() {
        this(null, 0, "Properties");
    }

    public PropertiesMapper(String uri, int index, String name) {
        this.uri = uri;
        this.index = index;
        this.name = name;
    }

    @Override
    public boolean isExtension(String mapname) {
        return false;
    }

    @Override
    public void marshal(Object obj, IMarshallingContext ictx) throws JiBXException {
        if (!(obj instanceof Properties)) {
            throw new JiBXException("Invalid object type for marshaller");
        }
        MarshallingContext ctx = (MarshallingContext) ictx;
        ctx.startTag(index, name);
        for (Map.Entry<Object, Object> entry : new TreeMap<Object, Object>((Properties) obj).entrySet()) {
            ctx.startTagAttributes(index, ENTRY);
            ctx.attribute(0, "Key", String.valueOf(entry.getKey()));
            ctx.attribute(0, "Value", String.valueOf(entry.getValue()));
            ctx.closeStartEmpty();
        }
        ctx.endTag(index, name);
    }

    @Override
    public boolean isPresent(IUnmarshallingContext ictx) throws JiBXException {
        return ctxOf(ictx).isAt(uri, name);
    }

    @Override
    public Object unmarshal(Object obj, IUnmarshallingContext ictx) throws JiBXException {
        UnmarshallingContext ctx = ctxOf(ictx);
        if (!ctx.isAt(uri, name)) {
            ctx.throwStartTagNameError(uri, name);
        }
        Properties properties = obj == null ? new Properties() : (Properties) obj;
        ctx.parsePastStartTag(uri, name);
        while (ctx.isAt(uri, ENTRY)) {
            String key = ctx.attributeText(null, "Key");
            String value = ctx.attributeText(null, "Value");
            properties.setProperty(key, value);
            ctx.parsePastElement(uri, ENTRY);
        }
        ctx.parsePastEndTag(uri, name);
        return properties;
    }

    private static UnmarshallingContext ctxOf(IUnmarshallingContext ictx) {
        return (UnmarshallingContext) ictx;
    }
}
