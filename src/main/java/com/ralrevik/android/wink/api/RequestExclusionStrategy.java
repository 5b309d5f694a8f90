/*
 * Gson exclusion rule that skips every field or class carrying the OmitOnRequest annotation, such
 * as last_reading in ObjectWithReading, whenever it is registered with a Gson instance.
 */
package com.ralrevik.android.wink.api;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

import java.lang.annotation.Annotation;

public class RequestExclusionStrategy implements  ExclusionStrategy {
    @Override
    public boolean shouldSkipField(FieldAttributes fieldAttributes) {
        Annotation annotation = fieldAttributes.getAnnotation(OmitOnRequest.class);
        return annotation != null;
    }

    @Override
    public boolean shouldSkipClass(Class<?> aClass) {
        Annotation annotation = aClass.getAnnotation(OmitOnRequest.class);
        return annotation != null;
    }
}
