package com.lanmerix.soft.route_new.web;

import com.lanmerix.soft.common.MessageEvent;
import com.lanmerix.soft.route_new.Login.Login;

import org.greenrobot.eventbus.EventBus;

 /**
  * Login failure is broadcast on the default EventBus as a MessageEvent.UNLINKED. Success does
  * nothing.
  */
 class WebJsLoginState implements Login.LoginState {
    final WebJs webJs;

    WebJsLoginState(WebJs webJs) {
        this.webJs = webJs;
    }

    @Override
    public void loginFail(String result) {
        EventBus.getDefault().post(new MessageEvent(MessageEvent.UNLINKED));
    }

    @Override
    public void loginSuccess(long ret) {
    }
}
