package cn.dallevan.base.proguard;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a class that the shrinker must keep, as it is found by name.
 */
@Retention(RetentionPolicy.CLASS)
public @interface KeepMe {
}
