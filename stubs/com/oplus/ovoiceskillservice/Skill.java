/* Stand-in for the voice-skill SDK's @Skill mark, which names a class as a skill handler. */
package com.oplus.ovoiceskillservice;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Skill {
}
