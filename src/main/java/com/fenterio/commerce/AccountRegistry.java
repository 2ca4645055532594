/*
 * Single shared holder of an account interface and its listener. Each setter returns the registry
 * so calls can chain, and synchronized makes each write take the instance's lock.
 */
package com.fenterio.commerce;

/**
 * Process-wide record of the account created last and the listener it was created with.
 */
final class AccountRegistry {
    /**
     * Created once, when the class loads.
     */
    private static final AccountRegistry instance = new AccountRegistry();

    private ECLAccountInterface accountInterface;
    private ECLAccountListener accountListener;

    private AccountRegistry() {
    }

    static AccountRegistry getInstance() {
        return instance;
    }

    synchronized AccountRegistry setAccountInterface(ECLAccountInterface accountInterface) {
        this.accountInterface = accountInterface;
        return this;
    }

    synchronized AccountRegistry setAccountListener(ECLAccountListener accountListener) {
        this.accountListener = accountListener;
        return this;
    }
}
