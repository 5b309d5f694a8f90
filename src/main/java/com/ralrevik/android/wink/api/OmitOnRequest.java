package com.ralrevik.android.wink.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Retained at runtime because RequestExclusionStrategy reads it through reflection.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD,ElementType.TYPE})
//Annotation to denote a field that should be omitted from request serialization.
public @interface OmitOnRequest {}
