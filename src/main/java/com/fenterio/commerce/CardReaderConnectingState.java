/*
 * Defines how state-machine operations behave while a connect is underway. Disconnect, reboot and
 * status refresh still go to the implementation after listener.started(), and update runs only on
 * readers that can update while disconnected.
 */
package com.fenterio.commerce;

/**
 * A connection attempt is already running. Both runStateStep and initialize report inProgress
 * instead of starting a second connect, while disconnect may interrupt it.
 */
class CardReaderConnectingState extends CardReaderState
{
    @Override
    protected ECCError stateError()
    {
        // Refusals here report not connected; for example, applyUpdate on a reader that cannot
        // update while disconnected fails with ECLCardReaderNotConnected.
        return new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderNotConnected);
    }
    
    @Override
    public void runStateStep(CardReader reader, StateMachineStateListener listener)
    {
        listener.inProgress();
    }

    @Override
    public void waitForReconnect(CardReader reader, CardReaderStateMachine.DisconnectedStateListener listener)
    {
        // Waiting for a reconnect ends at once with disconnected.
        listener.disconnected();
    }
    
    @Override
    public void initialize(CardReader reader, StateMachineStateListener listener)
    {
        listener.inProgress();
    }

    @Override
    public void disconnect(CardReader reader, StateMachineStateListener listener)
    {
        listener.started();
        reader.getImpl().disconnect(listener);
    }
    
    @Override
    public void applyUpdate(CardReader reader, CardReaderStateMachine.UpdateListener listener, boolean forceSoftwareUpdate)
    {
        if (reader.canUpdateWhileDisconnected())
        {
            listener.started();
            reader.getImpl().update(listener, forceSoftwareUpdate);
        }
        else
        {
            listener.failed(stateError());
        }
    }
    
    @Override
    public void registerListener(CardReader reader, ECLCardReaderListener listener)
    {
        // Registering a listener calls connectAndInitialize for payment on the reader again, which
        // re-enters the state machine; errors go to the connection-or-initialization callback.
        reader.connectAndInitialize(true);
    }

    @Override
    public void reportListenerError(CardReader reader, ECLCardReaderListener listener, ECCError error)
    {
        listener.cardReaderConnectionOrInitializationError(reader, error);
    }
    
    @Override
    public void reboot(CardReader reader, StateMachineStateListener listener)
    {
        listener.started();
        reader.getImpl().reboot(listener);
    }
    
    /**
     * {@inheritDoc} 
     */
    @Override
    public void refreshDeviceStatus(CardReader reader, CardReaderStateMachine.DeviceStatusStateListener listener)
    {
        listener.started();
        reader.getImpl().refreshStatus(listener);
    }

    @Override
    public boolean isConnected()
    {
        return false;
    }
}
