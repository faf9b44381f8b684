package org.nornevio.core.util;

import com.google.common.primitives.Primitives;

public class DataTypeUtil {

	/**
	 * Gives the wrapper of a primitive class, for example Integer for int; other classes are
	 * returned as they are.
	 */
	public Class<?> convertPrimitiveToWrapper(Class<?> type) {
		return Primitives.wrap(type);
	}

}
