package com.quasavex.nuke.example.ari.data;

import com.quasavex.nuke.example.ExampleApp;

import java.lang.reflect.Field;
import java.util.Map;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

/** The beans of the running example application (its root Spring context, kept by ContextLoader per class loader). */
final class AriBeans {

    private AriBeans() {
    }

    static <T> T get(String name, Class<T> type) throws Exception {
        ExampleApp.start();
        Field contexts = ContextLoader.class.getDeclaredField("currentContextPerThread");
        contexts.setAccessible(true);
        for (WebApplicationContext context : ((Map<?, WebApplicationContext>) contexts.get(null)).values()) {
            return context.getBean(name, type);
        }
        throw new IllegalStateException("the example application has no Spring context");
    }
}
