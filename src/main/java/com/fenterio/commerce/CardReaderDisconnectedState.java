/*
 * Defines how state-machine operations behave before any connection exists. The connect step calls
 * the implementation's connect, a disconnect is reported as already done, and update and status
 * refresh can still run.
 */
package com.fenterio.commerce;

/**
 * No connection exists yet. runStateStep is the step that starts connecting; initialization
 * through initialize is refused until a connection exists.
 */
class CardReaderDisconnectedState extends CardReaderState
{
    @Override
    protected ECCError stateError()
    {
        return new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderNotConnected);
    }
    
    @Override
    public void runStateStep(CardReader reader, StateMachineStateListener listener)
    {
        listener.started();
        reader.getImpl().connect(listener);
    }

    @Override
    public void waitForReconnect(CardReader reader, CardReaderStateMachine.DisconnectedStateListener listener)
    {
        listener.disconnected();
    }
    
    @Override
    public void initialize(CardReader reader, StateMachineStateListener listener)
    {
        // Initialization needs a connection, so it fails with ECLCardReaderNotConnected.
        listener.failed(stateError());
    }

    @Override
    public void disconnect(CardReader reader, StateMachineStateListener listener)
    {
        // Nothing to tear down, so it reports alreadyThere without calling the implementation.
        listener.alreadyThere();
    }
    
    @Override
    public void applyUpdate(CardReader reader, CardReaderStateMachine.UpdateListener listener, boolean forceSoftwareUpdate)
    {
        // Updating is possible only on readers that can update while disconnected; otherwise it
        // fails with ECLCardReaderNotConnected.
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
        // A listener registered in this state receives an update-success callback at once, and its
        // errors are routed to cardReaderUpdateError rather than to the connection callback.
        listener.cardReaderUpdateSucceeded(reader);
    }

    @Override
    public void reportListenerError(CardReader reader, ECLCardReaderListener listener, ECCError error)
    {
        listener.cardReaderUpdateError(reader, error);
    }
    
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
