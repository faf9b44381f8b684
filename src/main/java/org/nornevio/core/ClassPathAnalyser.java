/*
 * Scans the whole classpath with ClassGraph for classes carrying the given annotation and loads
 * them. The scan result is closed before returning, so the classes are first copied into a new
 * HashSet.
 */
package org.nornevio.core;

import io.github.classgraph.ClassGraph;
import io.github.classgraph.ScanResult;

import java.lang.annotation.Annotation;
import java.util.HashSet;
import java.util.Set;

/**
 * Finds classes on the classpath by their annotations.
 */
public class ClassPathAnalyser {

	public Set<Class<?>> getAnnotatedTypes(Class<? extends Annotation> annotation) {
		try (ScanResult scan = new ClassGraph().enableAnnotationInfo().scan()) {
			return new HashSet<>(scan.getClassesWithAnnotation(annotation).loadClasses());
		}
	}

}
