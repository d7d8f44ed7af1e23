package cn.smssdk;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Stand-in for the SMS verification SDK (no SMS is sent). getVerificationCode issues a 4-digit
 * code for the number, prints it to stdout ("SMSSDK: code <code> for +<country> <phone>") and keeps
 * it, readable through lastCode(phone); submitVerificationCode checks a code against the last one
 * issued for that number and country. Each answer goes, on the caller's thread before the call
 * returns, to afterEvent of every registered handler.
 */
public class SMSSDK {
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;

    private static final List<EventHandler> handlers = new ArrayList<>();
    /** phone -> {country, code} of the last code issued for it. */
    private static final Map<String, String[]> codes = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();

    public static synchronized void registerEventHandler(EventHandler handler) {
        handlers.add(handler);
    }

    public static synchronized void unregisterEventHandler(EventHandler handler) {
        handlers.remove(handler);
    }

    public static synchronized void unregisterAllEventHandler() {
        handlers.clear();
    }

    public static void getVerificationCode(String country, String phone) {
        if (phone == null || phone.length() == 0) {
            afterEvent(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR,
                    new IllegalArgumentException("no phone number"));
            return;
        }
        String code = String.format("%04d", random.nextInt(10000));
        synchronized (SMSSDK.class) {
            codes.put(phone, new String[]{country, code});
        }
        System.out.println("SMSSDK: code " + code + " for +" + country + " " + phone);
        afterEvent(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, info(country, phone));
    }

    public static void submitVerificationCode(String country, String phone, String code) {
        String[] issued;
        synchronized (SMSSDK.class) {
            issued = phone == null ? null : codes.get(phone);
        }
        if (issued != null && Objects.equals(issued[0], country)
                && issued[1].equals(code)) {
            afterEvent(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, info(country, phone));
        } else {
            afterEvent(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR,
                    new IllegalArgumentException("wrong verification code"));
        }
    }

    /** The last code issued for the number, or null; for tests, as if reading the phone's SMS. */
    public static synchronized String lastCode(String phone) {
        String[] issued = codes.get(phone);
        return issued == null ? null : issued[1];
    }

    private static HashMap<String, Object> info(String country, String phone) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("country", country);
        data.put("phone", phone);
        return data;
    }

    private static void afterEvent(int event, int result, Object data) {
        List<EventHandler> current;
        synchronized (SMSSDK.class) {
            current = new ArrayList<>(handlers);
        }
        for (EventHandler handler : current) {
            handler.afterEvent(event, result, data);
        }
    }
}
