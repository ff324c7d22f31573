package com.apptimize;

class NetworkCallbackAdapter implements NetworkCallback
{
    final Transport transport;

    private NetworkCallbackAdapter(Transport transport)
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
        Transport.access$800(transport, data);
    }

    @Override
    public void onError(int code, String message)
    {
        Transport.access$900(transport, message);
    }

    @Override
    public void onException(Exception e)
    {
        Transport.access$1000(transport, e);
        transport.close();
    }

    NetworkCallbackAdapter(Transport transport, TransportAccess access)
    {
        this(transport);
    }
}
