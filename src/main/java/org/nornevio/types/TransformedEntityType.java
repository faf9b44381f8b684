package org.nornevio.types;

import java.util.Arrays;
import java.util.Date;
import java.util.EnumSet;
import java.util.Set;

/**
 * A dynamic type whose enabled transformations are filled in by the store; each is declared as a
 * Date property of its own name.
 */
public class TransformedEntityType extends DynamicEntityType {

	public enum TransformedProperty {
		createdOn, modifiedOn
	}

	private final Set<TransformedProperty> enabled = EnumSet.noneOf(TransformedProperty.class);

	public TransformedEntityType(String name, TransformedProperty... transformations) {
		super(name);
		enabled.addAll(Arrays.asList(transformations));
		for (TransformedProperty property : enabled) {
			withProperty(new PropertyType(property.name(), Date.class));
		}
	}

	public Set<TransformedProperty> enabledTransformations() {
		return enabled;
	}

	@Override
	public boolean isTranformedType() {
		return true;
	}

}
