/*
 * Answers WebFactory bean requests by handing each requested class to the shared BeanContext from
 * BeanContext.get() and returning whatever it finds.
 */
package com.quasavex.nuke.common.module.web;

import com.quasavex.nuke.common.module.bean.BeanContext;

public class BeanContextWebFactory implements WebFactory {

    /* (non-Javadoc)
     * @see com.quasavex.nuke.common.module.web.WebFactory#getBean(java.lang.Class)
     */
    public <T> T getBean(Class<T> clazz) {
        return BeanContext.get().find(clazz);
    }

}
