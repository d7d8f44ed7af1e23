package com.igexin.push.core;

/**
 * Stand-in for the push SDK's internal core singleton, with only the chain the vendored
 * ConnectHandler calls, a().h().f(boolean), so that file compiles. Nothing runs it, so f does
 * nothing.
 */
public class e_2 {
    private static final e_2 instance = new e_2();
    private final Connector connector = new Connector();

    public static e_2 a() {
        return instance;
    }

    public Connector h() {
        return connector;
    }

    /** The part that would reconnect to the push server. */
    public static class Connector {
        public void f(boolean immediately) {
        }
    }
}
