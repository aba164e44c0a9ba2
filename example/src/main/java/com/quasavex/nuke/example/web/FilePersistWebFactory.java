package com.quasavex.nuke.example.web;

import com.quasavex.nuke.common.module.spring.ApplicationContextWrapper;
import com.quasavex.nuke.common.module.web.WebFactory;

/**
 * The "factory" of the request log filters that keep requests in files: the bean named filePersistService.
 */
public class FilePersistWebFactory implements WebFactory {

    @Override
    public <T> T getBean(Class<T> tClass) {
        return ApplicationContextWrapper.getContext().getBean("filePersistService", tClass);
    }
}
