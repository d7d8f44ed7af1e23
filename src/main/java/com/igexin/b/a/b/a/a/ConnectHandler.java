/*
 * Runs on the main looper and routes each Message to calls on the owning d instance by its what
 * code, from 0 to 5; other codes are ignored. Most cases test owner.i() or owner.j() first and
 * pick among owner.e(), f() or g(), while codes 4 and 5 may instead pass a flag to
 * e_2.a().h().f(...).
 */
package com.igexin.b.a.b.a.a;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.igexin.push.core.e_2;

import java.net.Socket;

class ConnectHandler extends Handler {
    final d owner;

    public ConnectHandler(d connection) {
        super(Looper.getMainLooper());
        owner = connection;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 0:
                if (!owner.j()) {
                    owner.e();
                    return;
                }
                return;
            case 1:
                owner.k = false;
                return;
            case 2:
                // message.obj must be a Socket here; any other type throws ClassCastException.
                d.access$2800(owner, (Socket) message.obj);
                return;
            case 3:
                if (owner.i()) {
                    owner.g();
                    return;
                }
                return;
            case 4:
                owner.k();
                // Only when all three owner fields are null does it pass false straight to
                // e_2.a().h().f; otherwise owner.i() picks between f() and g().
                if (owner.j == null && owner.i == null && owner.h == null) {
                    e_2.a().h().f(false);
                    return;
                } else if (!owner.i()) {
                    owner.f();
                    return;
                } else {
                    owner.g();
                    return;
                }
            case 5:
                if (owner.i()) {
                    com.igexin.b.a.c.b.a("S-SM|tcp already close reconnect immediately");
                    // message.obj must be a non-null Boolean, or the cast or unboxing fails.
                    e_2.a().h().f(((Boolean) message.obj).booleanValue());
                    return;
                }
                com.igexin.b.a.c.b.a("S-SM|reconnect will run after close");
                owner.f();
                return;
            default:
                return;
        }
    }
}
