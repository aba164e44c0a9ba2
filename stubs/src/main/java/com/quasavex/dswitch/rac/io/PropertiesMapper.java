/* Stand-in for the DSwitch RAC and RAD libraries' JiBX mapping of java.util.Properties, written from its callers in nuke-common. */
package com.quasavex.dswitch.rac.io;

import java.util.Properties;
import java.util.TreeSet;

import org.jibx.runtime.IAliasable;
import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/** Writes Properties as {@code <name><property name="key">value</property>...</name>} and reads them back. */
public class PropertiesMapper implements IMarshaller, IUnmarshaller, IAliasable {

    private static final String ENTRY = "property";
    private static final String KEY = "name";

    private final String uri;
    private final int index;
    private final String name;

    public PropertiesMapper() {
        this(null, 0, "properties");
    }

    public PropertiesMapper(String uri, int index, String name) {
        this.uri = uri;
        this.index = index;
        this.name = name;
    }

    public boolean isExtension(String mapName) {
        return false;
    }

    public void marshal(Object object, IMarshallingContext context) throws JiBXException {
        MarshallingContext ctx = (MarshallingContext) context;
        Properties properties = (Properties) object;
        ctx.startTag(index, name);
        for (String key : new TreeSet<String>(properties.stringPropertyNames())) {
            ctx.startTagAttributes(index, ENTRY).attribute(0, KEY, key).closeStartContent()
                    .content(properties.getProperty(key)).endTag(index, ENTRY);
        }
        ctx.endTag(index, name);
    }

    public boolean isPresent(IUnmarshallingContext context) throws JiBXException {
        return context.isAt(uri, name);
    }

    public Object unmarshal(Object object, IUnmarshallingContext context) throws JiBXException {
        UnmarshallingContext ctx = (UnmarshallingContext) context;
        Properties properties = object == null ? new Properties() : (Properties) object;
        ctx.parsePastStartTag(uri, name);
        while (ctx.isAt(uri, ENTRY)) {
            String key = ctx.attributeText(null, KEY);
            properties.setProperty(key, ctx.parseElementText(uri, ENTRY));
        }
        ctx.parsePastEndTag(uri, name);
        return properties;
    }
}
