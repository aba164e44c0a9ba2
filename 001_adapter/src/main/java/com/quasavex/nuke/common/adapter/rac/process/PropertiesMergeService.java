/*
 * Combines several Properties objects into a single Properties result.
 */
package com.quasavex.nuke.common.adapter.rac.process;

import java.util.Collection;
import java.util.Properties;

public interface PropertiesMergeService {
    Properties merge(Collection<Properties> propertiesCollections);
}
