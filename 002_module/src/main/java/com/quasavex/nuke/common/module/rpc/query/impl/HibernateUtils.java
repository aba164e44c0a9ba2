/*
 * Converts a Hibernate entity graph to a JSON object tree, and also handles Joda-Time values. Each
 * convertEntity call builds a new converter, and its constructor registers the Joda convertors at
 * that point. toJSONObject then unwraps a proxy or forces a persistent collection to load before
 * passing the object to the loop-reference-checked base converter.
 */
package com.quasavex.nuke.common.module.rpc.query.impl;

import net.sourceforge.plastosome.json.JSON;
import net.sourceforge.plastosome.json.convertor.JodaDateConvertors;
import net.sourceforge.plastosome.json.convertor.LoopReferenceCheckedJava2JSONConvertor;

import org.hibernate.collection.internal.AbstractPersistentCollection;
import org.hibernate.proxy.HibernateProxy;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

public class HibernateUtils {

    private static class HibernateEntity2JSONConvertor extends LoopReferenceCheckedJava2JSONConvertor {

        public HibernateEntity2JSONConvertor() {
            // Register jodatime convertors if we have the dependency available:
            if(JSON.isExistJodaTimeLib()) {
                registerConvertor(LocalDate.class, new JodaDateConvertors.LocalDateConvertor());
                registerConvertor(LocalTime.class, new JodaDateConvertors.LocalTimeConvertor());
                registerConvertor(LocalDateTime.class, new JodaDateConvertors.LocalDateTimeConvertor());
                registerConvertor(DateTime.class, new JodaDateConvertors.DateTimeConvertor());
            }
        }

        @Override
        public Object toJSONObject(Object object) {
            // 只处理Hibernate的proxy
            if(object instanceof HibernateProxy) {
                HibernateProxy hibernateProxy = (HibernateProxy) object;
                // The proxy is replaced by its initialized implementation, so the fields of the
                // real entity are converted and not those of the proxy wrapper.
                object = hibernateProxy.getHibernateLazyInitializer().getImplementation();
            } else if(object instanceof AbstractPersistentCollection) {
                // 强制集合属性的初始化，转换器中对于属性的枚举不好扩展了
                ((AbstractPersistentCollection) object).forceInitialization();
            }
            // Objects that are neither proxies nor persistent collections pass to the base
            // converter as they are.
            return super.toJSONObject(object);
        }

    }

    public static Object convertEntity(Object object) {
        // A new converter is built per call, so the Joda registration above runs again on every
        // conversion.
        return new HibernateEntity2JSONConvertor().toJSONObject(object);
    }
}
