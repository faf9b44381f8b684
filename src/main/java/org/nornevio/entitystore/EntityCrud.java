/*
 * Persistence contract for typed entities: save returns the new id, and reads look entities up by
 * type name, with or without an id.
 */
package org.nornevio.entitystore;

import java.util.List;

import org.nornevio.entitystore.core.Entity;

public interface EntityCrud {

	public Long saveEntity(Entity entity);
	
	public Entity updateEntity(Entity entity);
	
	public Entity getEntity(String typeName,Long id);
	
	public List<Entity>getEntities(String typeName);

}
