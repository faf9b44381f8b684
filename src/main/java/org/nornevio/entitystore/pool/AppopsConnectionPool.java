/*
 * Commons-pool2 GenericObjectPool that holds the pooled connections built by
 * AppopsDataSourceProvider; borrowObject only delegates to the parent, so borrowing follows the
 * limits in the GenericObjectPoolConfig passed in.
 */
package org.nornevio.entitystore.pool;

import org.apache.commons.pool2.PooledObjectFactory;
import org.apache.commons.pool2.impl.GenericObjectPool;
import org.apache.commons.pool2.impl.GenericObjectPoolConfig;

public class AppopsConnectionPool<T> extends GenericObjectPool<T> {

  public AppopsConnectionPool(PooledObjectFactory<T> factory, GenericObjectPoolConfig<T> config) {
    super(factory, config);

  }

  @Override
  public T borrowObject() throws Exception {
    return super.borrowObject();
  }

}
