package org.nornevio.marshaller;

import com.google.inject.ImplementedBy;

/**
 * Turns objects into text of a descriptor type and back.
 */
@ImplementedBy(MarshallerImpl.class)
public interface Marshaller {

	String marshall(Object object, DescriptorType type);

	<T> T unmarshall(String text, Class<T> outputType, DescriptorType type);

}
