/*
 * Converts a Hibernate entity graph to a JSON object tree. convertEntity builds a new converter
 * for each call, so no converter state carries over between calls. The converter's override first
 * turns a proxy or a persistent collection into loaded data and then passes it to the
 * loop-reference-checked base converter.
 */
package com.quasavex.nuke.common.module.rpc.management.impl;

import net.sourceforge.plastosome.json.convertor.LoopReferenceCheckedJava2JSONConvertor;

import org.hibernate.collection.internal.AbstractPersistentCollection;
import org.hibernate.proxy.HibernateProxy;

public class HibernateUtils {

    private static class HibernateEntity2JSONConvertor extends LoopReferenceCheckedJava2JSONConvertor {

        @Override
        public Object toJSONObject(Object object) {
            // 只处理Hibernate的proxy
            if(object instanceof HibernateProxy) {
                HibernateProxy hibernateProxy = (HibernateProxy) object;
                // getImplementation initializes the proxy if needed and returns the real entity,
                // so the base converter sees its actual fields and not the proxy class.
                object = hibernateProxy.getHibernateLazyInitializer().getImplementation();
            } else if(object instanceof AbstractPersistentCollection) {
                // 强制集合属性的初始化，转换器中对于属性的枚举不好扩展了
                ((AbstractPersistentCollection) object).forceInitialization();
            }
            // Values that are neither proxies nor persistent collections reach the base converter
            // unchanged.
            return super.toJSONObject(object);
        }

    }

    public static Object convertEntity(Object object) {
        return new HibernateEntity2JSONConvertor().toJSONObject(object);
    }
}
