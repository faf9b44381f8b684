/*
 * Holds schema settings in a synchronized map. setCurrentSchemaSettings merges new entries and
 * keeps keys that were not passed, and schema() reads the value stored under the key schema for
 * AppopsDataSource.
 */
package org.nornevio.entitystore.pool;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SchemaSettingsProvider {

  private Map<String, Object> currentSchemaSettings = Collections.synchronizedMap(new HashMap<String, Object>());

  public void setCurrentSchemaSettings(Map<String, Object> properties) {
    currentSchemaSettings.putAll(properties);
  }

  public String schema() {
    Object setting = getSetting("schema");
    // A missing value gives an empty string; other values go through String.valueOf, so an Integer
    // 5 becomes the string 5.
    return String.valueOf(setting == null ? "" : setting);

  }

  private Object getSetting(String key) {
    return currentSchemaSettings.get(key);
  }

}
