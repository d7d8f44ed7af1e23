/*
 * Contract for a login flow that reports its outcome through LoginState callbacks.
 */
package com.lanmerix.soft.route_new.Login;

public interface Login{
    void login(LoginState loginState);

    void loginOut();

    interface LoginState{
        void loginSuccess(long userId);
        void loginFail(String error);
    }
}
