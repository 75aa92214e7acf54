/*
 * OkHttp callback with the same behavior: each response is closed unread, and a failed call is
 * cancelled with its IOException discarded.
 */
package app.remote.callbacks;

import de.zallarex.roku.tv.remote.control.MainActivity;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class HttpCallbackCancelOnFailureAlt implements Callback {
    public HttpCallbackCancelOnFailureAlt(final MainActivity activity) {
    }
    @Override
    public void onResponse(Call call, Response response) {
        response.close();
    }

    @Override
    public void onFailure(Call call, IOException e) {
        call.cancel();
    }
}
