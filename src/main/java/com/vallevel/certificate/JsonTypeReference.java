package com.vallevel.certificate;

import org.codehaus.jackson.type.TypeReference;

/**
 * Carries a generic type to Jackson's readValue; subclass it anonymously, e.g.
 * new JsonTypeReference&lt;List&lt;Object&gt;&gt;() {}.
 */
public abstract class JsonTypeReference<T> extends TypeReference<T> {
}
