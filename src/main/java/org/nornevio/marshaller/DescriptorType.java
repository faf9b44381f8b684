package org.nornevio.marshaller;

/**
 * Text formats that a Marshaller reads and writes.
 */
public enum DescriptorType {
	JSON
}
