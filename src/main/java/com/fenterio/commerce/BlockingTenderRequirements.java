/*
 * Wraps another tender requirements object and can force the card-data and digital-signature
 * requirement flags to report false, while every other query is forwarded unchanged. Callers
 * switch each block on or off through the two package-private setters. The blocked set starts
 * empty, so a fresh wrapper answers exactly like its delegate. A block hides only the flag itself:
 * the minimum signature size and all other values still come from the delegate.
 */
package com.fenterio.commerce;

import java.util.EnumSet;

class BlockingTenderRequirements implements ECLTenderRequirementsInterface {
    /**
     * Names the two requirements that can be masked; a value in this set is the only thing that
     * changes an answer from the delegate's.
     */
    private enum Block {
        BlockCardDataRequired,
        BlockDigitalSignature
    }

    /**
     * Every answer not masked by a block comes from this object, and the constructor does not
     * check it, so it must not be null or the first forwarded call throws.
     */
    private ECLTenderRequirementsInterface delegate;
    /**
     * Holds the requirements currently forced off; EnumSet add and remove are idempotent, so
     * setting the same block twice keeps one entry and clearing an absent block does nothing.
     */
    private EnumSet<Block> blockedRequirements;

    BlockingTenderRequirements(ECLTenderRequirementsInterface delegate) {
        this.delegate = delegate;
        blockedRequirements = EnumSet.noneOf(Block.class);
    }

    /**
     * Adds the block when flag is true and removes it when false, so setCardDataBlocked(true)
     * followed by setCardDataBlocked(false) restores the delegate's answer.
     */
    private void setBlocked(boolean flag, Block blockType) {
        if (flag) {
            blockedRequirements.add(blockType);
        } else {
            blockedRequirements.remove(blockType);
        }
    }

    void setCardDataBlocked(boolean flag) {
        setBlocked(flag, Block.BlockCardDataRequired);
    }

    void setDigitalSignatureBlocked(boolean flag) {
        setBlocked(flag, Block.BlockDigitalSignature);
    }

    // overrides

    @Override
    public boolean isDigitalSignatureRequired() {
        // While the signature block is set the delegate is not consulted at all, so its value is
        // ignored rather than combined.
        if (blockedRequirements.contains(Block.BlockDigitalSignature)) {
            return false;
        } else {
            return delegate.isDigitalSignatureRequired();
        }
    }

    @Override
    public ECLDimension getMinimumDigitalSignatureSize() {
        // Not affected by the signature block, so a caller may still get a size while
        // isDigitalSignatureRequired reports false.
        return delegate.getMinimumDigitalSignatureSize();
    }

    @Override
    public boolean isCardDataRequired() {
        // Same masking as the signature flag: a set block wins over whatever the delegate would
        // say.
        if (blockedRequirements.contains(Block.BlockCardDataRequired)) {
            return false;
        } else {
            return delegate.isCardDataRequired();
        }
    }

    // pass through

    @Override
    public String getVoiceReferralPhoneNumber() {
        // From here on each method forwards straight to the delegate with no filtering.
        return delegate.getVoiceReferralPhoneNumber();
    }

    @Override
    public ECLVoiceReferralRequirement getRequiresVoiceReferral() {
        return delegate.getRequiresVoiceReferral();
    }

    @Override
    public ECLSignatureVerificationRequirement getRequiresSignatureVerification() {
        return delegate.getRequiresSignatureVerification();
    }

    @Override
    public boolean canCancelSignature() {
        return delegate.canCancelSignature();
    }

    @Override
    public boolean isEmvApplicationSelectionRequired() {
        return delegate.isEmvApplicationSelectionRequired();
    }

    @Override
    public ECLEmvApplicationSelectionRequirement getEmvApplicationSelectionRequirement() {
        return delegate.getEmvApplicationSelectionRequirement();
    }

    @Override
    public boolean isTransactionPaymentTypeSelectionRequired() {
        return delegate.isTransactionPaymentTypeSelectionRequired();
    }

    @Override
    public ECLPaymentTypeSelectionRequirement getPaymentTypeSelectionRequirement() {
        return delegate.getPaymentTypeSelectionRequirement();
    }

    @Override
    public boolean isTransactionAccountTypeSelectionRequired() {
        return delegate.isTransactionAccountTypeSelectionRequired();
    }

    @Override
    public ECLAccountTypeSelectionRequirement getAccountTypeSelectionRequirement() {
        return delegate.getAccountTypeSelectionRequirement();
    }

    @Override
    public ECCError getLastSignatureError() {
        return delegate.getLastSignatureError();
    }

    @Override
    public ECCError getLastVoiceReferralError() {
        return delegate.getLastVoiceReferralError();
    }

    @Override
    public boolean requiresSpecifyingCardPresence() {
        return delegate.requiresSpecifyingCardPresence();
    }

    @Override
    public boolean requiresSpecifyingShopperInteractionType() {
        return delegate.requiresSpecifyingShopperInteractionType();
    }

    @Override
    public boolean requiresCardReaderConfigurationSessionKeys() {
        return delegate.requiresCardReaderConfigurationSessionKeys();
    }

    @Override
    public ECLCardReaderConfigurationSessionKeysRequirement getCardReaderConfigurationSessionKeysRequirement() {
        return delegate.getCardReaderConfigurationSessionKeysRequirement();
    }

    @Override
    public boolean requiresAvs() {
        return delegate.requiresAvs();
    }

    @Override
    public boolean requiresCardReaderKeystoreInfoUpdate() {
        return delegate.requiresCardReaderKeystoreInfoUpdate();
    }

}
