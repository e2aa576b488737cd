/*
 * Turns a failed call's code and error body into a user message: the server's own "message" field
 * when it can be read, otherwise a fixed Persian text chosen by code.
 */
package ir.talrolor.gotracker.Unit.Network;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import okhttp3.ResponseBody;

// Java, so that Kotlin callers can read both .message and .getMessage().
public class RetrofitErrorHandler {
    private final String message;

    public RetrofitErrorHandler(int errorCode, ResponseBody errorBody) {
        String m;
        try {
            m = new Gson().fromJson(errorBody.string(), JsonObject.class).get("message").getAsString();
        } catch (Exception e) {
            // Null or non-JSON bodies and a missing field all land here; 503 takes the >= 500
            // text, 403 the last one.
            m = errorCode == -1 ? "خطا در اتصال به اینترنت"
                    : errorCode == 401 ? "لطفا دوباره وارد شوید"
                    : errorCode == 404 ? "یافت نشد"
                    : errorCode >= 500 ? "خطای سرور" : "خطایی رخ داد";
        }
        message = m;
    }

    public String getMessage() {
        return message;
    }
}
