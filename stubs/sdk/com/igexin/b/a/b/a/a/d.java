package com.igexin.b.a.b.a.a;

import java.net.Socket;

/**
 * Stand-in for the push SDK's internal connection state, with only the members the vendored
 * ConnectHandler reads, so that file compiles. Nothing creates or runs it, so the bodies do nothing.
 */
public class d {
    public boolean k;
    public Object j;
    public Object i;
    public Object h;

    public boolean j() {
        return false;
    }

    public void e() {
    }

    public boolean i() {
        return false;
    }

    public void g() {
    }

    public void k() {
    }

    public void f() {
    }

    public static void access$2800(d connection, Socket socket) {
    }
}
