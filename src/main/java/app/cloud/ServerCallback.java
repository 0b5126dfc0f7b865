/*
 * Receives a server response tagged with its request type, or an error message.
 */
package app.cloud;

public interface ServerCallback {
    public void onResponse(int requestType, String response);
    public void onError(String message);
}
