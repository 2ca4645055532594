/*
 * Defines how state-machine operations behave once the reader is connected but not yet
 * initialized. Initialize, disconnect, reboot, status refresh, configuration and pairing are
 * handed to the implementation, most after listener.started(), and update depends on whether the
 * reader can update while disconnected.
 */
package com.fenterio.commerce;

/**
 * State reached after connecting but before initialization completes. initialize runs initialization
 * here, and every refused operation reports the reader as not initialized.
 */
class CardReaderConnectedState extends CardReaderState
{
    @Override
    protected ECCError stateError()
    {
        // Used for refusals in this state, such as an update on a reader that cannot update while
        // disconnected.
        return new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderNotInitialized);
    }
    
    @Override
    public void runStateStep(CardReader reader, StateMachineStateListener listener)
    {
        // The connect step is already done, so it reports alreadyThere instead of connecting
        // again.
        listener.alreadyThere();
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
        listener.started();
        reader.getImpl().initialize(listener);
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
        // Registering a listener here calls connectAndInitialize for payment, which goes back
        // through the state machine; errors go to the connection-or-initialization callback.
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

    @Override
    public void pair(CardReader reader, StateMachineStateListener listener)
    {
        // Unlike the other forwarded operations, pairing does not call listener.started() first.
        reader.getImpl().pair(listener);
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

    /**
     * {@inheritDoc} 
     */
    @Override
    public void applyConfiguration(CardReader reader, StateMachineStateListener listener, ECLCardReaderConfiguration config)
    {
        listener.started();
        reader.getImpl().configureCardReader(listener, config);        
    }

    @Override
    public boolean isConnected()
    {
        return false;
    }
}
