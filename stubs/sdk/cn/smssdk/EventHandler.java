package cn.smssdk;

/**
 * Stand-in for the SMS verification SDK's event handler: registered with
 * SMSSDK.registerEventHandler, it hears the outcome of every request as afterEvent(event, result,
 * data), with event one of SMSSDK.EVENT_*, result SMSSDK.RESULT_COMPLETE or RESULT_ERROR, and
 * data a Throwable on error.
 */
public class EventHandler {
    public void afterEvent(int event, int result, Object data) {
    }
}
