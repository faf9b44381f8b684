/*
 * Base for JPA entity classes that convert themselves to and from a @Slim class by marshalling to
 * JSON and unmarshalling the result as the other class. The subclass names its slim class as the
 * type argument: toSlim reads that argument by reflection, while fromSlim targets the runtime
 * class of this object. Each direction checks the target's annotation first and throws
 * EntityStoreException when it is missing.
 */
package org.nornevio.entitystore.converter;

import com.google.inject.Inject;

import java.lang.reflect.ParameterizedType;

import javax.persistence.Entity;

import org.nornevio.core.annotation.Slim;
import org.nornevio.entitystore.exception.EntityStoreException;
import org.nornevio.marshaller.DescriptorType;
import org.nornevio.marshaller.Marshaller;
import org.nornevio.marshaller.MarshallerImpl;
import org.nornevio.marshaller.json.JacksonJsonizer;

public abstract class PojoBase<T> {

	private Marshaller marshaller;

	@Inject
	public PojoBase(Marshaller marshaller) {
		this.marshaller = marshaller;
	}

	public PojoBase() {

		// Used when no marshaller is injected; it builds one with a Jackson jsonizer.
		MarshallerImpl marshallerImpl = new MarshallerImpl();
		marshallerImpl.setJsonizer(new JacksonJsonizer());
		this.marshaller = marshallerImpl;
	}

	public <T> T toSlim() {
		// This works only when the direct superclass is parameterized. For example, class Order
		// extends PojoBase<OrderSlim> yields OrderSlim, but a subclass of Order gets a plain Class
		// here and the cast throws ClassCastException.
		Class<T> outputSlimType = (Class<T>) ((ParameterizedType) this
				.getClass().getGenericSuperclass())
				.getActualTypeArguments()[0];
		if (!outputSlimType.isAnnotationPresent(Slim.class)) {
			throw new EntityStoreException(outputSlimType
					.getCanonicalName()
					+ " is not a slim class. Provide @Slim annotation on class.");
		}

		String pojoJson = marshaller.marshall(this, DescriptorType.JSON);
		return marshaller.unmarshall(pojoJson, outputSlimType,
				DescriptorType.JSON);
	}

	public <T> T fromSlim(Object slimInstance) {
		Class<T> outputPojoType = (Class<T>) this.getClass();
		if (!outputPojoType.isAnnotationPresent(Entity.class)) {
			throw new EntityStoreException(outputPojoType
					.getCanonicalName() + " is not a pojo class.");
		}

		String slimJson = marshaller.marshall(slimInstance, DescriptorType.JSON);
		return marshaller.unmarshall(slimJson, outputPojoType, DescriptorType.JSON);
	}
	
}
