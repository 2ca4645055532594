package com.fenterio.commerce;

/**
 * Holder of the commerce factory that the SDK core builds receipts, formatters and
 * gateway-independent objects with. reset() puts the default factory back.
 */
public enum ECLCommerceExtension {
    Instance;

    private IECLCommerceFactory commerceFactory = new ECLDefaultCommerceFactory();

    public IECLCommerceFactory getCommerceFactory() {
        return commerceFactory;
    }

    public void reset() {
        commerceFactory = new ECLDefaultCommerceFactory();
    }
}
