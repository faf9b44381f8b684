/*
 * Chainable pool settings: each with method sets one GenericObjectPoolConfig limit and returns
 * this, for example new ConnectionPoolConfig().withMaxTotal(10).withMinIdle(2).
 */
package org.nornevio.entitystore.pool;

import org.apache.commons.pool2.impl.GenericObjectPoolConfig;

public class ConnectionPoolConfig extends GenericObjectPoolConfig {

  public ConnectionPoolConfig withMaxIdle(int count) {
    setMaxIdle(count);
    return this;
  }

  public ConnectionPoolConfig withMinIdle(int count) {
    setMinIdle(count);
    return this;
  }

  public ConnectionPoolConfig withMaxTotal(int maxTotal) {
    setMaxTotal(maxTotal);
    return this;
  }

}
