/*
 * An OkHttp interceptor that adds nothing: the response is whatever the remaining chain returns.
 */
package app.remote.callbacks;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

// Passes each image request on unchanged.
public class PassThroughInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
