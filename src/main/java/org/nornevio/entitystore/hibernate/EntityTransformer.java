/*
 * Fills automatic date properties once per entity of a transformed type. Each enabled createdOn or
 * modifiedOn property is set to the current time and other kinds are skipped. The entity is then
 * marked transformed, so later calls return it unchanged.
 */
package org.nornevio.entitystore.hibernate;

import java.io.Serializable;
import java.util.Date;

import org.nornevio.entitystore.core.Entity;
import org.nornevio.types.TransformedEntityType;

public class EntityTransformer {
	
	public Entity tranformEntity(Entity entity){
		if(entity.needsTransformation()){
			TransformedEntityType type = (TransformedEntityType) entity.getType();
			for(TransformedEntityType.TransformedProperty property:type.enabledTransformations()){
				Serializable value =  getDefaultTransformationValue(property);
				if(value != null){
					// The default is computed again here, so the stored Date is a fresh one taken
					// at this call.
					entity.setProperty(property.name(), getDefaultTransformationValue(property));
				}
			}
			entity.setTransformed(true);
		}
		return entity;
	}
		
	private Serializable getDefaultTransformationValue(TransformedEntityType.TransformedProperty property){
		switch (property) {
			case createdOn:
				return new Date();
			case modifiedOn:
				return new Date();
			default:
				return null;
		}
	}

}
