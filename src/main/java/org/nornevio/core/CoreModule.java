package org.nornevio.core;

import com.google.inject.AbstractModule;

/**
 * Base of the framework's Guice modules.
 */
public abstract class CoreModule extends AbstractModule {
}
