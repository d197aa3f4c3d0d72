// Stands in for the Taldelor chat SDK's (com.taldelor.api) voice-changer modes; the stand-in
// microphone records as it hears.
package com.taldelor.api;

public enum WhineMode {
    DEFAULT
}
