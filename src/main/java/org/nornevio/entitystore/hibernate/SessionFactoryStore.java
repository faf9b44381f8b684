/*
 * Holds session factories keyed by schema name in a synchronized map. Adding a factory under an
 * existing name replaces the old one, and looking up an unregistered name returns null.
 */
package org.nornevio.entitystore.hibernate;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.hibernate.SessionFactory;

public class SessionFactoryStore {

	private Map<String, SessionFactory> sessionFactoryMap = Collections.synchronizedMap(new HashMap<String, SessionFactory>());

	public void addSessionFactory(String schema, SessionFactory sessionFactory) {

		sessionFactoryMap.put(schema, sessionFactory);
	}

	public SessionFactory getSessionFactory(String schema) {

		return sessionFactoryMap.get(schema);
	}
}
