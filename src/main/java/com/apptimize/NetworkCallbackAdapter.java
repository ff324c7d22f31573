/*
 * Passes network callbacks straight on to a ResponseHandler; onError drops the numeric code and
 * forwards only the message.
 */
package com.apptimize;

class NetworkCallbackAdapter implements NetworkCallback
{
    final ResponseHandler transport;

    NetworkCallbackAdapter(ResponseHandler transport)
    {
        this.transport = transport;
    }

    @Override
    public void onFinished()
    {
        transport.finish();
    }

    @Override
    public void onMessage(String message)
    {
        transport.handleMessage(message);
    }

    @Override
    public void onData(byte[] data)
    {
        transport.handleData(data);
    }

    @Override
    public void onError(int code, String message)
    {
        transport.handleError(message);
    }

    @Override
    public void onException(Exception e)
    {
        // The handler receives the exception before it is closed, so it can still act on it.
        transport.handleException(e);
        transport.close();
    }
}
