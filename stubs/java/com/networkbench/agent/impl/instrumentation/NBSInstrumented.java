package com.networkbench.agent.impl.instrumentation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Stand-in for the APM SDK's marker annotation: marks a class, records nothing. */
@Retention(RetentionPolicy.CLASS)
public @interface NBSInstrumented {
}
