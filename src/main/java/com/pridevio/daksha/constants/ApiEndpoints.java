package com.pridevio.daksha.constants;

/** Paths under the base URL of the school server. */
public class ApiEndpoints {
    /**
     * Relative paths appended to the base URL; SchoolServer switches on these exact strings.
     */
    public static final String REQUEST_HASH = "request_hash";
    public static final String SUBMIT_RESULT = "submit_result";

    public static class FeeEndpoints {
        public static final String FEES = "fees";
    }
}
