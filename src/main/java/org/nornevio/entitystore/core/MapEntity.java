/*
 * A HashMap of properties that also stores its entity type name under a reserved key from
 * construction. typeName reads or removes that entry and throws EntityStoreException when it is
 * missing, not a String, or empty.
 */
package org.nornevio.entitystore.core;

import java.io.Serializable;
import java.util.HashMap;

import org.nornevio.entitystore.exception.EntityStoreException;

public class MapEntity extends HashMap<String,Serializable> {

	private static final String typeKeyword = "$type$";
	
	public MapEntity(String typeName){		
		put(typeKeyword, typeName);		
	}
	
	public String typeName(){
		return typeName(false);
	}
	
	public String typeName(boolean remove){
		Serializable typeValue;
		if(remove){
			// After a removal, later typeName calls on the same map throw.
			typeValue = remove(typeKeyword);
		}else{
			typeValue = get(typeKeyword);
		}
		
		if(typeValue == null || !(typeValue instanceof String) 
				|| ((String)typeValue).isEmpty()){
			throw new EntityStoreException("Type information is wrong/missing in entity map.");
		}else{
			return (String) typeValue;
		}
	}
	
}
