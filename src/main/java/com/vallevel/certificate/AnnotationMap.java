package com.vallevel.certificate;

import java.lang.annotation.Annotation;
import java.util.HashMap;

public final class AnnotationMap
    implements org.codehaus.jackson.map.util.Annotations
{
    /**
     * Primary annotation map. Keys are annotation class objects, and
     * values are instances of related annotations.
     */
    protected HashMap<Class<? extends Annotation>, Annotation> annotations;

    /*
    /**********************************************************************
    /* Construction, add/append
    /**********************************************************************
     */

	public AnnotationMap() { }

	private AnnotationMap(HashMap<Class<? extends Annotation>, Annotation> a)
    { 
		annotations = a;
	}

    /*
    /**********************************************************************
    /* Merging
    /**********************************************************************
     */

    /**
     * Helper method used to merge annotations of two maps.
     * Main rule for overriding is that we always pick primary one's
     * annotation over the secondary one: if both have an annotation
     * of the same type, the primary one is used.
     *
     * @return The other map if one of them has no annotations;
     *   otherwise a new map holding the merged annotations
     */
    public static AnnotationMap merge(AnnotationMap primary, AnnotationMap secondary) { 

    	// If both maps are null or empty, the secondary is returned as given, which may be null.
    	if((primary == null || primary.annotations == null || primary.annotations.isEmpty())) {
    		// The input instance itself is returned, not a copy, so a later add() on the result
    		// also changes that input.
    		return secondary;
    	}
    	if(secondary == null || secondary.annotations == null || secondary.annotations.isEmpty()){
    		return primary;
    	}

    	HashMap<Class<? extends Annotation>, Annotation> results = new HashMap<Class<? extends Annotation>, Annotation>();
        // Secondary entries go in first so that primary entries of the same type overwrite them.
        for(Annotation annotation : secondary.annotations.values()){
            results.put(annotation.annotationType(), annotation);
        }
        for(Annotation annotation : primary.annotations.values()){
            results.put(annotation.annotationType(), annotation);
        }
        return new AnnotationMap(results);
    }

    /*
    /**********************************************************************
    /* Lookup
    /**********************************************************************
     */

    @SuppressWarnings("unchecked")
    public <A extends Annotation> A get(Class<A> cls)
    {
        // The map is created only on the first put, so a map that never had an annotation returns
        // null for every type.
        if (annotations == null) {
            return null;
        }
        return (A) annotations.get(cls);
    }

    public int size() {
        return (annotations == null) ? 0 : annotations.size();
    }

    /*
    /**********************************************************************
    /* Accessors, mutators
    /**********************************************************************
     */

    protected final void put(Annotation ann)
    {
        if (annotations == null) {
            annotations = new HashMap<Class<? extends Annotation>, Annotation>();
        }
        // Keyed by annotation type, so each type holds at most one annotation and a new one
        // replaces the old.
        annotations.put(ann.annotationType(), ann);
    }

    public void add(Annotation ann) {
        put(ann);
    } 

    public void addIfNotPresent(Annotation ann) {
        // Unlike add(), this keeps the annotation already stored for the type.
        if (annotations == null || !annotations.containsKey(ann.annotationType())){
            put(ann);
        }
    }

    @Override
    public String toString()
    {
        // "[null]" tells a map that never held an annotation apart from one whose contents print
        // as empty.
        if (annotations == null) return "[null]";
        return annotations.toString();
    }
}
