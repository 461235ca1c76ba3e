/*
 * Sends a JSON object as the body of an HTTP POST through Apache HttpClient and returns the
 * response body as one string. readResponse reads the entity line by line, logs the text and
 * returns it. Any failure along the way is printed and rethrown as an AppException naming the URL.
 */
package telrino.com.telrino.storage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.json.JSONObject;

public class WebserviceUtil {

    public static String postJson(String url , JSONObject jsonObj) throws AppException {
        String response = null;
        try {
            // A new client and context are created for every call, so no connection state is
            // shared between requests.
            HttpClient client = new DefaultHttpClient();
            BasicHttpContext localContext = new BasicHttpContext();
            final HttpPost post = new HttpPost(url);
            post.setHeader("Content-type", "application/json");
            // The body is the JSON object's toString output, encoded with the "UTF8" charset name.
            post.setEntity(new StringEntity(jsonObj.toString(), "UTF8"));
            HttpResponse httpResponse = client.execute(post, localContext);
            HttpEntity httpEntity = httpResponse.getEntity();
            response = readResponse(httpEntity);
        } catch (Exception e){
            e.printStackTrace();
            // Only the URL goes into the AppException message. The caught exception is printed to
            // the stack trace and not attached as the cause.
            throw new AppException("There was an error requesting the server with the following URL: " + url);
        }
        return response;
    }

    private static String readResponse(HttpEntity httpEntity) throws IOException {
        StringBuilder  builder = new StringBuilder();
        try{
            BufferedReader reader = new BufferedReader(new InputStreamReader(httpEntity.getContent(), "UTF-8"));
            String line = null;
            // readLine drops line terminators, so a body of "a\nb" comes back as "ab". An empty
            // body returns "".
            while ((line = reader.readLine()) != null){
                builder.append(line);
            }
        } catch (Exception e){
            e.printStackTrace();
            // Any read error is wrapped in IOException, which postJson's catch block in turn turns
            // into an AppException.
            throw new IOException(e);
        }
        String stringResponse = builder.toString();
        AppLogger.logDebug("WebserviceUtil", stringResponse);
        return stringResponse;
    }
}
