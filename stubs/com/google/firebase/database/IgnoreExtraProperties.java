/*
 * Stand-in for the Firebase Realtime Database client's @IgnoreExtraProperties: stored keys with no
 * property in the class are skipped. The in-memory database skips them for every class (see Mapper).
 */
package com.google.firebase.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface IgnoreExtraProperties {
}
