/*
 * Fetches HTTP resources and turns their bodies into text or bytes. getStringFromUrl escapes the
 * URL with encodeUrl, builds a GET and passes it to executeRequest along with a handler that reads
 * the body through inputStreamToString. executeRequest follows 301 and 302 responses by calling
 * itself, and hands the URL-decoded request URL and the body stream of the 200 response it reaches
 * to the handler. Whatever the handler returns travels back through each level unchanged, so each
 * caller casts it to the type its own handler builds. NetworkResponse only pairs a URL with a
 * stream as given.
 */
package com.zenvevex.android.commons.network;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class NetworkUtil {

    public static class NetworkResponse {

        private String mUrl;
        private InputStream mInputStream;

        public NetworkResponse(String aUrl, InputStream aStream) {
            mUrl = aUrl;
            mInputStream = aStream;
        }

        public String getUrl() {
            return mUrl;
        }

        public InputStream getInputStream() {
            return mInputStream;
        }
    }
    
    public static final String TAG = "NetworkUtil";

    /**
     * Receives the URL-decoded request URL and the open body of a 200 response, and its return
     * value becomes executeRequest's result. The stream must be read before returning, because
     * executeRequest releases the entity straight afterwards.
     */
    public interface ResponseHandler {
        public Object handleResponse(String aUrl, InputStream aInputStream);
    }

    /**
     * Percent-escapes only square and curly brackets, which java.net.URI does not accept
     * unescaped. All other characters pass through, and null comes back as null. For example,
     * "a[1]" becomes "a%5B1%5D".
     */
    public static String encodeUrl(String aUrl) {
        if (null != aUrl) {
            aUrl = aUrl.replace("[", "%5B").replace("]", "%5D")
                    .replace("{", "%7B").replace("}", "%7D");
        }
        return aUrl;
    }

    /**
     * Returns the body text at index 0 and, at index 1, the decoded URL of the request that
     * answered 200, which differs from aUrl after a redirect. HttpResponseException is an
     * IOException, so a status such as 404 also lands in the catch.
     */
    public static String[] getStringFromUrl(String aUrl) {
        String newUrl = NetworkUtil.encodeUrl(aUrl);
        final HttpGet getRequest = new HttpGet(newUrl);
        // Pre-filled so that a failed request still returns a two-element array holding two nulls
        // rather than null.
        String[] responseStrArray = new String[2];
        try {
            responseStrArray = (String[]) NetworkUtil.executeRequest(getRequest, new ResponseHandler() {
                // Runs inside executeRequest before the entity is released, which is why the whole
                // body is read here and not later.
                public String[] handleResponse(String aUrl, InputStream inputStream) {
                    String[] responseArray = new String[2];
                    responseArray[0] = NetworkUtil.inputStreamToString(inputStream);
                    responseArray[1] = aUrl;
                    return responseArray;
                }
            });
        } catch (IOException e) {
            Log.e(TAG, "Could not get String from url: " + newUrl, e);
        }
        return responseStrArray;
    }

    public static String inputStreamToString(final InputStream aInputStream) {
        // Decodes with the platform default charset; a read failure gives null, as
        // inputStreamToBytes does.
        final byte[] bytes = NetworkUtil.inputStreamToBytes(aInputStream);
        return bytes == null ? null : new String(bytes);
    }

    /**
     * Copies the stream to its end in 1024-byte chunks and then closes it. An empty stream gives
     * an empty array, while a read failure prints the trace and returns null.
     */
    public static byte[] inputStreamToBytes(InputStream aInputStream) {
        try {
            ByteArrayOutputStream byteArray = new ByteArrayOutputStream(1024);
            byte[] bytes = new byte[1024];

            int count = -1;
            // read returns -1 only at end of stream, so a count of 0 writes nothing and the loop
            // reads again.
            while ((count = aInputStream.read(bytes)) >= 0) {
                byteArray.write(bytes, 0, count);
            }

            aInputStream.close();
            byteArray.close();

            // Closing a ByteArrayOutputStream has no effect, so its buffer can still be read after
            // close.
            return byteArray.toByteArray();
        } catch (UnsupportedEncodingException ignore) {
            ignore.printStackTrace();
        } catch (IOException ignore) {
            ignore.printStackTrace();
        }
        return null;
    }

    /**
     * Runs the request and passes a 200 body to the handler; a 301 or 302 is followed by calling
     * this method again, with no limit on the number of hops; any other status throws an
     * HttpResponseException.
     */
    public static Object executeRequest(HttpUriRequest aRequest, ResponseHandler handler) throws IOException {
        // Declared outside the try so the finally block can see the entity, which stays null if
        // execute throws.
        HttpResponse response = null;
        HttpEntity entity = null;
        Object object = null;
        
        try {
            response = HttpManager.execute(aRequest);
            entity = response.getEntity();
            final int statuscode = response.getStatusLine().getStatusCode();

            if (statuscode == 200) {
                InputStream eis = entity.getContent();
                // The handler sees the decoded form of the URI: "a%20b" becomes "a b", and
                // URLDecoder also turns "+" into a space.
                object = handler.handleResponse(URLDecoder.decode(aRequest.getURI().toString()), eis);

            } else if ((statuscode == 302) || (statuscode == 301)) {  // Moved Permanently or found
                Header contenthead = response.getFirstHeader("Location");
                if (contenthead == null) {
                    contenthead = response.getFirstHeader("location");
                } else {
                    String contentString = contenthead.getValue();
                    Log.i(TAG, "redirect url = " + contentString);
                    if (contentString != null) {
                        if (!contentString.contains("://")) { // fix for relative url
                            try {
                                URI uri = new URI(aRequest.getURI().getScheme(), aRequest.getURI().getHost(), contentString, null);
                                contentString = URLDecoder.decode(uri.toString());
                            } catch (URISyntaxException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // The target may have been decoded above, so brackets are escaped again before
                    // HttpGet parses it.
                    String newUrl = NetworkUtil.encodeUrl(contentString);
                    final HttpGet getRequest = new HttpGet(newUrl);
                    // Releases this hop's connection before the next hop takes one.
                    entity.consumeContent();
                    // Each hop is a new GET, so only the final 200 response reaches the handler,
                    // and its result is passed back up through every level.
                    object = NetworkUtil.executeRequest(getRequest, handler);
                }
            } else {
                // getStringFromUrl catches this as an IOException and returns its two-null array.
                throw new HttpResponseException(statuscode, response.getStatusLine().getReasonPhrase());
            }
        } finally {
            // The body is released on every path, even if the handler throws.
            if (entity != null) {
                entity.consumeContent();
            }
        }
        return object;
    }
}
