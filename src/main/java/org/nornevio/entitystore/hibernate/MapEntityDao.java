/*
 * Runs each save, update or read of a MapEntity in its own Hibernate session, taken from a named
 * provider and closed in finally after the call. Writes use the map's type name as Hibernate's
 * entity name and commit one transaction per call; reads rebuild MapEntity objects from
 * Hibernate's row maps. HibernateException is wrapped in EntityStoreException, and a null session
 * is reported the same way before any work starts.
 */
package org.nornevio.entitystore.hibernate;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.name.Named;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.nornevio.entitystore.core.MapEntity;
import org.nornevio.entitystore.exception.EntityStoreException;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.query.Query;

public class MapEntityDao {
	
	public static final String CURRENT_SCHEMA_SESSION_KEY = "CURRENT_SCHEMA_SESSION_KEY";
	private Provider<Session> sessionProvider;
	
	private Session getSession(){
		// The provider is asked on every call and every caller closes what it returns, so it must
		// hand out a session that can be closed after a single operation.
		return sessionProvider.get();
	}
	
	@Inject
	public MapEntityDao(@Named(CURRENT_SCHEMA_SESSION_KEY)Provider<Session> sessionProvider) {
		this.sessionProvider =  sessionProvider;
	}

	public Long save(final MapEntity map){
		Session session = getSession();
		if(session == null){
			throw new EntityStoreException("Session is null. Does db exist for service ?? ");
		}
		try {
			Transaction t = session.beginTransaction();
			// The non-removing typeName keeps the type key in the map passed to Hibernate; the
			// cast expects the generated identifier to be a Long.
			Long id = (Long) session.save(map.typeName(), map);
			t.commit();
			return id;
		} catch (HibernateException ex) {
			throw new EntityStoreException(
					"Error saving entity", ex);
		} finally {
			if (session != null) {
				session.close();
			}
		}
	}
	
	public void update(final MapEntity map){
		final Session session = getSession();
		if(session == null){
			throw new EntityStoreException("Session is null. Does db exist for service ?? ");
		}
		try {
			Transaction t = session.beginTransaction();
			session.update(map.typeName(), map);
			t.commit();
		} catch (HibernateException ex) {
			throw new EntityStoreException(
					"Error updating entity", ex);
		} finally {
			if (session != null) {
				session.close();
			}
		}
	}

	@SuppressWarnings("unchecked")
	public MapEntity get(final String typeName, final long entityId) {
		final Session session = getSession();
		if(session == null){
			throw new EntityStoreException("Session is null. Does db exist for service ?? ");
		}
		try {
			// entityId is a primitive long, so a null Long passed in fails with
			// NullPointerException at the call site. A missing row makes session.get return null,
			// and so this method returns null too.
			return toMapEntity(typeName, (Map<String, Serializable>) session.get(typeName, entityId));
		} catch (HibernateException ex) {
			throw new EntityStoreException(
					"Error while fetching entity from type -> " + typeName + " with id ->"
							+ entityId, ex);
		} finally {
			if (session != null) {
				session.close();
			}
		}

	}

	@SuppressWarnings("unchecked")
	public List<MapEntity> getAll(final String typeName) {
		final Session session = getSession();
		if(session == null){
			throw new EntityStoreException("Session is null. Does db exist for service ?? ");
		}
		try {

			// The type name forms the whole HQL query; for example, from orders lists every row of
			// that entity.
			Query q = session.createQuery("from " + typeName);
			List<MapEntity> result = new ArrayList<MapEntity>();
			for (Object row : q.list()) {
				result.add(toMapEntity(typeName, (Map<String, Serializable>) row));
			}
			return result;
		} catch (HibernateException ex) {
			throw new EntityStoreException(
					"Error while fetching entity list from type -> " + typeName,
					ex);
		} finally {
			if (session != null) {
				session.close();
			}
		}

	}

	/**
	 * Hibernate hands back plain maps that hold null for every unset column; the MapEntity keeps
	 * only the values that are set. A null row stays null.
	 */
	private MapEntity toMapEntity(final String typeName, final Map<String, Serializable> row) {
		if (row == null) {
			return null;
		}
		MapEntity entity = new MapEntity(typeName);
		// For example, row {id=5, name=a, note=null} becomes a map holding only the type key, id
		// and name.
		row.forEach((name, value) -> {
			if (value != null) {
				entity.put(name, value);
			}
		});
		return entity;
	}

}
