package com.dorvotro.stub.server;

/**
 * Part of the backend stand-in (see BackendServer). A request the stand-in refuses: it becomes the
 * envelope {"code": code, "msg": msg} with no payload.
 */
public class Refusal extends RuntimeException {

    public final int code;

    public Refusal(int code, String msg) {
        super(msg);
        this.code = code;
    }

    /** Code 400 with the given message, for every refusal that is not about sign-in. */
    public static Refusal bad(String msg) {
        return new Refusal(400, msg);
    }

    /** Code 401, for a call that needs a user and has no valid token. */
    public static Refusal login() {
        return new Refusal(401, "请先登录");
    }
}
