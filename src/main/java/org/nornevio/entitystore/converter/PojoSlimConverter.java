/*
 * Converts objects between JPA entity classes and @Slim classes with an injected Marshaller: the
 * source is written to JSON and read back as the target class. Before converting, each direction
 * checks the target class for its annotation and throws EntityStoreException when it is missing.
 */
package org.nornevio.entitystore.converter;

import com.google.inject.Inject;

import javax.persistence.Entity;

import org.nornevio.core.annotation.Slim;
import org.nornevio.entitystore.exception.EntityStoreException;
import org.nornevio.marshaller.DescriptorType;
import org.nornevio.marshaller.Marshaller;

public class PojoSlimConverter {

	private Marshaller marshaller;

	@Inject
	public PojoSlimConverter(Marshaller marshaller) {
		this.marshaller = marshaller;
	}

	protected <T> T convertToPojo(Object slimInstance, Class<T> outputPojoType) {
		if (!outputPojoType.isAnnotationPresent(Entity.class)) {
			throw new EntityStoreException(outputPojoType
					.getCanonicalName() + " is not a pojo class.");
		}

		// Only the target is checked; the source may be any object the marshaller can write.
		String slimJson = marshaller.marshall(slimInstance, DescriptorType.JSON);
		return marshaller.unmarshall(slimJson, outputPojoType, DescriptorType.JSON);
	}

	protected <T> T convertToSlim(Object pojoInstance, Class<T> outputSlimType) {
		if (!outputSlimType.isAnnotationPresent(Slim.class)) {
			throw new EntityStoreException(outputSlimType
					.getCanonicalName()
					+ " is not a slim class. Provide @Slim annotation on class.");
		}

		String pojoJson = marshaller.marshall(pojoInstance, DescriptorType.JSON);
		return marshaller.unmarshall(pojoJson, outputSlimType, DescriptorType.JSON);
	}

}
