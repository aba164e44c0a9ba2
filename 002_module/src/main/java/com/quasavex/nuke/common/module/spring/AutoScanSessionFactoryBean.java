/*
 * Extends Spring's Hibernate session factory bean so that one EntityScanScope object supplies both
 * the packages to scan and the explicit annotated classes.
 */
package com.quasavex.nuke.common.module.spring;

import org.springframework.orm.hibernate5.LocalSessionFactoryBean;

public class AutoScanSessionFactoryBean extends LocalSessionFactoryBean {

	protected EntityScanScope entityScanScope;
	
	public void setEntityScanScope(EntityScanScope entityScanScope) {
		this.entityScanScope = entityScanScope;
		// These must be applied before the factory is built in afterPropertiesSet, which holds for
		// ordinary property injection.
		setPackagesToScan(entityScanScope.getAnnotationPackages());
		setAnnotatedClasses(entityScanScope.getAnnotationClasses());
	}

}
