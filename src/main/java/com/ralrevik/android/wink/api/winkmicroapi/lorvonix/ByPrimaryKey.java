package com.ralrevik.android.wink.api.winkmicroapi.lorvonix;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Tags list fields in {@link Category} whose elements are looked up by primary key.
 */

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ByPrimaryKey { }
