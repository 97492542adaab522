/*
 * Callback that receives a finished request's reply body as one string.
 */
package com.ic.genasync12;

public interface AsyncResponse {

    void processFinish(String s);
}
