package com.dorvotro.stub.server;

/**
 * Part of the backend stand-in (see BackendServer). A payload with its own msg, for the calls whose
 * caller reads something from msg (mine/back answers the new refund's code there).
 */
public class Reply {

    public final String msg;
    public final Object payload;

    public Reply(String msg, Object payload) {
        this.msg = msg;
        this.payload = payload;
    }
}
