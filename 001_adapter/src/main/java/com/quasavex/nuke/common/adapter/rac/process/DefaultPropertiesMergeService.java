/*
 * Combines several property sets into one. A key seen once is copied, a repeated key listed in
 * mergeProperties is joined or summed, and any other repeat keeps the last value. Null or empty
 * inputs are skipped.
 */
package com.quasavex.nuke.common.adapter.rac.process;

import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.collections.MapUtils;

public class DefaultPropertiesMergeService implements PropertiesMergeService {

	/**
	 * Without a constructor argument, only cancel.confirmation.id is merged and nothing is summed.
	 */
	private Set<String> mergeProperties = Sets.newHashSet("cancel.confirmation.id");

	private Set<String> calculatedProperties = Sets.newHashSet();

	public DefaultPropertiesMergeService() {
	}

	public DefaultPropertiesMergeService(Set<String> mergeProperties) {
		this(mergeProperties, Sets.<String> newHashSet());
	}

	public DefaultPropertiesMergeService(Set<String> mergeProperties, Set<String> calculatedProperties) {
		this.mergeProperties = mergeProperties;
		this.calculatedProperties = calculatedProperties;
	}

	public Properties merge(Collection<Properties> propertiesCollection) {
		Properties properties = new Properties();
		for (Properties each : propertiesCollection) {
			if (MapUtils.isEmpty(each))
				continue;
			for (String key : each.stringPropertyNames()) {
				String value = each.getProperty(key);
				// The first occurrence of a key is stored as is, and merging starts from the
				// second. A null mergeProperties means every repeat overwrites.
				if (mergeProperties != null && mergeProperties.contains(key) && properties.containsKey(key)) {
					if (calculatedProperties != null && calculatedProperties.contains(key)) {
						// Keys also listed in calculatedProperties are summed as decimals, so 10
						// then 5 gives 15. A non-numeric value makes BigDecimal throw
						// NumberFormatException.
						value = new BigDecimal(value).add(new BigDecimal(properties.getProperty(key))).toString();
					} else {
						// Other merged keys are joined with a semicolon in input order, so A then
						// B gives A;B.
						value = properties.getProperty(key) + ";" + value;
					}
				}
				properties.put(key, value);
			}
		}
		return properties;
	}

	public void setMergeProperties(Set<String> mergeProperties) {
		this.mergeProperties = mergeProperties;
	}

	public void setCalculatedProperties(Set<String> calculatedProperties) {
		this.calculatedProperties = calculatedProperties;
	}

}
