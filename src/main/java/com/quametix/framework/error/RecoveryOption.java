/*
 * Outcome of handling a failure; RE_SCHEDULED and IGNORED make CBException.httpCodeToLog report
 * the temporary error's status.
 */
package com.quametix.framework.error;

public enum RecoveryOption {

    RE_SCHEDULED,
    FINAL_ATTEMPT,
    FAILED,
    IGNORED
}
