/*
 * Implements entity persistence on Hibernate's dynamic-map mode. Writes first let
 * EntityTransformer apply default values, then flatten the entity into a MapEntity for
 * MapEntityDao. Reads turn the DAO's maps back into entities, resolving each type by name.
 */
package org.nornevio.entitystore.hibernate;

import com.google.inject.Inject;

import java.util.List;

import org.nornevio.entitystore.EntityCrud;
import org.nornevio.entitystore.converter.MapEntityConverter;
import org.nornevio.entitystore.core.Entity;
import org.nornevio.entitystore.core.MapEntity;

public class HibernateEntityCrudImpl implements EntityCrud {

	private MapEntityConverter mapEntityConverter;
	private MapEntityDao entityDao;
	private EntityTransformer entityTransformer;
	
	@Inject
	public HibernateEntityCrudImpl(MapEntityConverter mapEntityConverter,MapEntityDao entityDao,EntityTransformer entityTransformer) {
		this.mapEntityConverter = mapEntityConverter;
		this.entityDao = entityDao;
		this.entityTransformer = entityTransformer;
	}

	@Override
	public Long saveEntity(Entity entity) {
		entity = entityTransformer.tranformEntity(entity);
		MapEntity map = mapEntityConverter.convertToMap(entity);
		Long id = entityDao.save(map);
		// The id is written back into the caller's own entity object, which the transformer
		// returns as is. withId throws if the type has no id property and silently drops the id if
		// that property's class differs.
		entity.withId(id);
		return id;
	}

	@Override
	public Entity updateEntity(Entity entity) {
		entity = entityTransformer.tranformEntity(entity);
		MapEntity map = mapEntityConverter.convertToMap(entity);
		entityDao.update(map);
		return entity;
	}

	@Override
	public Entity getEntity(String typeName, Long entityId) {
		MapEntity map = entityDao.get(typeName, entityId);
		return mapEntityConverter.convertToEntity(map);
	}

	@Override
	public List<Entity> getEntities(String typeName) {
		List<MapEntity> map = entityDao.getAll(typeName);
		return mapEntityConverter.convertToEntities(map);
	}		

}
