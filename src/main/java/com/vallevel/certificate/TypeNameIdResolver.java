package com.vallevel.certificate;

import java.util.Collection;
import java.util.HashMap;

import org.codehaus.jackson.annotate.JsonTypeInfo;
import org.codehaus.jackson.map.MapperConfig;
import org.codehaus.jackson.map.introspect.BasicBeanDescription;
import org.codehaus.jackson.map.jsontype.NamedType;
import org.codehaus.jackson.map.jsontype.impl.TypeIdResolverBase;
import org.codehaus.jackson.type.JavaType;

/**
 * Type id resolver that produces type ids by "simple" name, defaulting
 * to the unqualified class name.
 * ID to deserialize is compared to possible subclasses either as is, or by default base
 * name. This allows for supporting of both explicitly named subtypes (via subtype registration)
 * as well as implicit default names.
 */
public class TypeNameIdResolver extends TypeIdResolverBase {
    protected final MapperConfig<?> config;
    protected final HashMap<String, JavaType> idToType;

    protected final HashMap<String, String> typeToId;

    protected TypeNameIdResolver(MapperConfig<?> config,
                                 JavaType baseType, HashMap<String, String> typeToId,
                                 HashMap<String, JavaType> idToType) {
        super(baseType, config.getTypeFactory());
        this.config = config;
        this.typeToId = typeToId;
        this.idToType = idToType;
    }

    /**
     * @param config Configuration settings in effect (for serialization, deserialization)
     */
    public static TypeNameIdResolver create(MapperConfig<?> config,
                                            JavaType baseType, Collection<NamedType> subtypes,
                                            boolean forSerialization, boolean forDeserialization) {
        // Exactly one direction must be requested, because only that direction's map is built;
        // passing both flags or neither throws IllegalArgumentException.
        if (forSerialization == forDeserialization) { // sanity check
            throw new IllegalArgumentException();
        }
        // The map for the direction not requested stays null.
        HashMap<String, String> typeToId = null;
        HashMap<String, JavaType> idToType = null;
        if (forSerialization) {
            typeToId = new HashMap<String, String>();
        }
        if (forDeserialization) {
            idToType = new HashMap<String, JavaType>();
        }
        // A null subtypes collection leaves the built map empty, so every id is then resolved
        // lazily or not at all.
        if (subtypes != null) {
            for (NamedType t : subtypes) {
                Class<?> cls = t.getType();
                String id = t.hasName() ? t.getName() : simpleName(cls);
                if (forSerialization) {
                    typeToId.put(cls.getName(), id);
                }
                if (forDeserialization) {
                    // Keep an existing, more specific type registered under the same id
                    JavaType prev = idToType.get(id);
                    if (prev == null || !cls.isAssignableFrom(prev.getRawClass())) {
                        idToType.put(id, config.constructType(cls));
                    }
                }
            }
        }
        return new TypeNameIdResolver(config, baseType, typeToId, idToType);
    }

    /**
     * Only the text after the last '.' is kept: "a.b.Outer$Inner" gives "Outer$Inner", and a name
     * with no dot is returned unchanged.
     */
    protected static String simpleName(Class<?> cls) {
        String n = cls.getName();
        int ix = n.lastIndexOf('.');
        return (ix < 0) ? n : n.substring(ix + 1);
    }

    @Override
    public JavaType typeFromId(String id) throws IllegalArgumentException {
        // An id that was never registered yields null rather than an exception.
        return idToType.get(id);
    }

    public String idFromValue(Object value) {
        Class<?> cls = value.getClass();
        String key = cls.getName();
        String name;
        // The check-then-put on the shared HashMap runs under the map's own lock so concurrent
        // callers cannot corrupt it.
        synchronized (typeToId) {
            name = typeToId.get(key);
            if (name == null) {
                // Ask the config's introspector for a name, if enabled
                if (config.isAnnotationProcessingEnabled()) {
                    BasicBeanDescription ac = (BasicBeanDescription) config.introspectClassAnnotations(cls);
                    name = config.getAnnotationIntrospector().findTypeName(ac.getClassInfo());
                }
                if (name == null) {
                    name = simpleName(cls);
                }
                // Whatever name was chosen is cached under the fully qualified class name, so
                // later values of the same class skip the lookup.
                typeToId.put(key, name);
            }
        }
        return name;
    }

    @Override
    public String idFromValueAndType(Object value, Class<?> type) {
        // The declared type is ignored; the id always comes from the value's runtime class.
        return idFromValue(value);
    }

    @Override
    public JsonTypeInfo.Id getMechanism() {
        return JsonTypeInfo.Id.NAME;
    }

    @Override
    public String toString() {
        return "[" + TypeNameIdResolver.class.getName()
                + "; id-to-type=" + idToType + "]";
    }
}
