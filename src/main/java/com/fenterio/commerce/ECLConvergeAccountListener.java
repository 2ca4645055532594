package com.fenterio.commerce;

/**
 * Listener that supplies Converge account data for an account.
 * 
 * @see ECLAccountListener
 */
public interface ECLConvergeAccountListener extends ECLAccountListener {
	/**
     * Gets the partner app id.
     * 
     * @return the partner app id as sensitive data
     */
	public ECCSensitiveData getPartnerAppId(ECLAccountInterface account);
	/**
     * Gets the vendor app name.
     * 
     * @return the vendor app name as sensitive data
     */
	public ECCSensitiveData getVendorAppName(ECLAccountInterface account);
	/**
     * Gets the vendor app version.
     * 
     * @return the vendor app version as sensitive data
     */
	public ECCSensitiveData getVendorAppVersion(ECLAccountInterface account);
	
	/**
     * Gets the merchant id.
     * 
     * @return the merchant id as sensitive data
     */
	public ECCSensitiveData getMerchantId(ECLAccountInterface account);
	/**
     * Gets the user id.
     * 
     * @return the user id as sensitive data
     */
	public ECCSensitiveData getUserId(ECLAccountInterface account);
	/**
     * Gets the pin.
     * 
     * @return the pin as sensitive data
     */
	public ECCSensitiveData getPin(ECLAccountInterface account);
	
	/**
     * Gets the vendor id.
     * 
     * @return the vendor id as sensitive data
     */
	public ECCSensitiveData getVendorId(ECLAccountInterface account);
}
