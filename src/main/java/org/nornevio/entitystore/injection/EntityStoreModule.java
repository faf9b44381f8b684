/*
 * Binds the entity store types in Guice. SessionFactoryStore and SchemaSettingsProvider are
 * singletons, so every injection shares one schema settings map, while each
 * AppopsDataSourceProvider injection gets a new instance.
 */
package org.nornevio.entitystore.injection;

import com.google.inject.Singleton;

import org.nornevio.core.CoreModule;
import org.nornevio.entitystore.hibernate.SessionFactoryStore;
import org.nornevio.entitystore.pool.AppopsDataSourceProvider;
import org.nornevio.entitystore.pool.SchemaSettingsProvider;

public class EntityStoreModule extends CoreModule {

  @Override
  protected void configure() {
    bind(SessionFactoryStore.class).in(Singleton.class);
    bind(AppopsDataSourceProvider.class);
    bind(SchemaSettingsProvider.class).in(Singleton.class);
  }
  
}
