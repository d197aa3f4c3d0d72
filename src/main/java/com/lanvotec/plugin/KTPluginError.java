package com.lanvotec.plugin;

/**
 * The failure a plug-in action answers through {@link KTPluginExecutor.Callback#onExecutionFailure}.
 */
public class KTPluginError {
    public int code;
    public String description;
    public String failureReason;
    public String recoverySuggestion;
    /** What the error arose in (the caller's context, or nothing). */
    public Object userInfo;

    public KTPluginError(int code, String description, String failureReason,
                         String recoverySuggestion, Object userInfo) {
        this.code = code;
        this.description = description;
        this.failureReason = failureReason;
        this.recoverySuggestion = recoverySuggestion;
        this.userInfo = userInfo;
    }

    @Override
    public String toString() {
        return "KTPluginError " + code + ": " + description + " " + failureReason;
    }
}
