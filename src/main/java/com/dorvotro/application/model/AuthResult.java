package com.dorvotro.application.model;

import java.io.Serializable;
import java.util.Map;

/**
 * Result of an Alipay sign-in, read from the map the AuthTask returns: resultStatus and result,
 * with result_code and auth_code taken from the "&"-separated key=value pairs of result.
 */
public class AuthResult implements Serializable {

    private String resultStatus;
    private String result;
    private String resultCode;
    private String authCode;

    /**
     * @param rawResult      the map handed back by the AuthTask, may be null
     * @param removeBrackets when true, a value wrapped in double quotes or braces is unwrapped
     */
    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        if (result == null) {
            return;
        }
        for (String pair : result.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String key = pair.substring(0, eq);
            String value = pair.substring(eq + 1);
            if (removeBrackets && value.length() >= 2
                    && ((value.startsWith("\"") && value.endsWith("\""))
                    || (value.startsWith("{") && value.endsWith("}")))) {
                value = value.substring(1, value.length() - 1);
            }
            if (key.equals("result_code")) {
                resultCode = value;
            } else if (key.equals("auth_code")) {
                authCode = value;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }
}
