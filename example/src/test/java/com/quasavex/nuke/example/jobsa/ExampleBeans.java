package com.quasavex.nuke.example.jobsa;

import java.lang.reflect.Field;
import java.util.Map;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

import com.quasavex.nuke.example.ExampleApp;

/**
 * The beans of the running example application: its root Spring context, which ContextLoader keeps per web
 * application class loader.
 */
final class ExampleBeans {

    private ExampleBeans() {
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
