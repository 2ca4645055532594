/*
 * Creates a Converge account, but only for listeners that are ECLConvergeAccountListener. It first
 * tries to build ConvergeAccountPlus by reflection and falls back to a plain ConvergeAccountSetup
 * when that returns null.
 */
package com.fenterio.commerce;

class ConvergeAccountCreator implements AccountCreator {

    @Override
    public ECLAccountInterface createAccountIfAppropriate( final ECLAccountListener listener,
                                                           final ECLDispatcher dispatcher,
                                                           final ECLPaymentGatewayType paymentGatewayType ) {
        // Any other listener type yields null.
        if ( listener instanceof ECLConvergeAccountListener ) {
            final ECLConvergeAccountListener convergeListener = (ECLConvergeAccountListener) listener;
            final ConvergeAccountSetup account = createConvergeAccountPlus( convergeListener, dispatcher );
            return account == null ?
                    new ConvergeAccountSetup( convergeListener, dispatcher ) :
                    account;
        }

        return null;
    }

    /**
     * Returns null on any failure: the class is missing, lacks a (listener, dispatcher)
     * constructor, or is not a ConvergeAccountSetup.
     */
    private ConvergeAccountSetup createConvergeAccountPlus( final ECLConvergeAccountListener listener, final ECLDispatcher dispatcher ) {
        ConvergeAccountSetup account = null;

        try {
            Class<?> clazz = Class.forName( "com.fenterio.commerce.ConvergeAccountPlus", false, getClass().getClassLoader() );
            if ( clazz != null ) {
                account = (ConvergeAccountSetup) clazz.getDeclaredConstructor( ECLConvergeAccountListener.class, ECLDispatcher.class )
                        .newInstance( listener, dispatcher );
            }
        } catch ( final Exception ignored ) {
            // ConvergeAccountPlus won't be loaded
        }
        return account;
    }
}
