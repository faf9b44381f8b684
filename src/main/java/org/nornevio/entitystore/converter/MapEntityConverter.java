/*
 * Converts between typed Entity objects and MapEntity maps that carry the type name under a
 * reserved key. Toward the map, it copies the type name and all properties. Back from a map, it
 * removes that key, looks the type up in the injected EntityTypeMap and sets each property through
 * Entity's checks. The type map must be injected before fetchType or any reverse conversion runs.
 */
package org.nornevio.entitystore.converter;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import org.nornevio.entitystore.core.Entity;
import org.nornevio.entitystore.core.MapEntity;
import org.nornevio.entitystore.exception.EntityStoreException;
import org.nornevio.types.EntityType;
import org.nornevio.types.EntityTypeMap;

public class MapEntityConverter {

	private EntityTypeMap entityTypeMap;

	public MapEntity convertToMap(Entity entity){
		MapEntity mapToReturn = new MapEntity(entity.getType().getName());
		mapToReturn.putAll(entity.getPropertyMap());
		return mapToReturn;
	}
	
	public Entity convertToEntity(MapEntity map){
		Entity entity = new Entity();	
		// Removing the key also changes the caller's map. It keeps the key out of setProperties,
		// where it would otherwise be checked as an ordinary property name.
		String typeName = map.typeName(true);		
		EntityType type = fetchType(typeName);		
		entity.setType(type);
		entity.setProperties(map);
		return entity;
	}
	
	public EntityType fetchType(String typeName){
		EntityType type = entityTypeMap.getType(typeName);
		if(type == null){
			throw new EntityStoreException("No entity type with name -> " + typeName);
		}
		return type;
	}

	@Inject
	public void setEntityTypeMap(EntityTypeMap entityTypeMap) {
		this.entityTypeMap = entityTypeMap;
	}
	
	public List<Entity> convertToEntities(List<MapEntity> mapEntities){
		List<Entity> entities = new ArrayList<Entity>();
		for(MapEntity map:mapEntities){
			entities.add(convertToEntity(map));			
		}
		return entities;
	}
	
}
