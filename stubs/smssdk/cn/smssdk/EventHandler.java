// Stand-in for the SMS-code SDK's callback (no registry serves it). event 2 = code sent,
// 3 = code checked; result -1 = done, else data is a Throwable whose message is JSON with "status".
package cn.smssdk;

public class EventHandler {
    public void afterEvent(int event, int result, Object data) {
    }
}
