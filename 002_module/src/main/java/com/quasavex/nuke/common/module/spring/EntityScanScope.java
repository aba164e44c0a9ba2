/*
 * Bean holding the package names and classes to register as annotated entities; they are filled by
 * setter injection and read back through the getters.
 */
package com.quasavex.nuke.common.module.spring;

/**
 * Packages and classes that AutoScanSessionFactoryBean registers as annotated entities.
 */
public class EntityScanScope {

    /**
     * Both arrays start empty, so a scope with nothing set yields no entries rather than null; the
     * setters store the array given without copying it.
     */
    private String[] annotationPackages = new String[0];

    private Class<?>[] annotationClasses = new Class<?>[0];

    public String[] getAnnotationPackages() {
        return annotationPackages;
    }

    public void setAnnotationPackages(String[] annotationPackages) {
        this.annotationPackages = annotationPackages;
    }

    public Class<?>[] getAnnotationClasses() {
        return annotationClasses;
    }

    public void setAnnotationClasses(Class<?>[] annotationClasses) {
        this.annotationClasses = annotationClasses;
    }
}
