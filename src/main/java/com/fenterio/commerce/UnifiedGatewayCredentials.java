/*
 * Immutable holder of five sensitive credential values, assembled through Builder. It feeds
 * DataDigest.digest two ways: defaultDigestKey over all five values, and defaultDigest over the
 * processor and sub-account ids only. Two instances can therefore share defaultDigest while
 * differing in defaultDigestKey.
 */
package com.fenterio.commerce;

import java.util.Arrays;

/**
 * This class keeps Credentials for a UnifiedGatewayAccount.
 */
public class UnifiedGatewayCredentials extends DataDigest {

    /**
     * Any field may be null, because Builder enforces no required values.
     */
    private final ECCSensitiveDataInterface userId;
    private final ECCSensitiveDataInterface password;
    private final ECCSensitiveDataInterface processorAccountId;
    private final ECCSensitiveDataInterface subAccountId;
    private final ECCSensitiveDataInterface terminalId;

    /**
     * Private, so instances come only from Builder.build.
     */
    private UnifiedGatewayCredentials(final ECCSensitiveDataInterface userId,
                                      final ECCSensitiveDataInterface password,
                                      final ECCSensitiveDataInterface processorAccountId,
                                      final ECCSensitiveDataInterface subAccountId,
                                      final ECCSensitiveDataInterface terminalId) {
        this.userId = userId;
        this.password = password;
        this.processorAccountId = processorAccountId;
        this.subAccountId = subAccountId;
        this.terminalId = terminalId;
    }

    public ECCSensitiveDataInterface getUserId() {
        return userId;
    }

    public ECCSensitiveDataInterface getPassword() {
        return password;
    }

    public ECCSensitiveDataInterface getProcessorAccountId() {
        return processorAccountId;
    }

    public ECCSensitiveDataInterface getSubAccountId() {
        return subAccountId;
    }

    public ECCSensitiveDataInterface getTerminalId() {
        return terminalId;
    }

    /**
     * Digest over all credential fields.
     * @return digest of all credential fields
     */
    @Override
    String defaultDigestKey() {
        // The five values are passed in declaration order; changing any one of them changes the
        // input to digest.
        return digest(Arrays.asList(new Object[]{this.userId, this.password, this.processorAccountId, this.subAccountId, this.terminalId}));
    }
    /**
     * Digest over the processor account id and sub account id.
     * @return UnifiedGatewayCredentials digest
     */
    @Override
    String defaultDigest() {
        // Only the processor and sub account ids are passed, so a different user, password or
        // terminal id does not alter the input to digest.
        return digest(Arrays.asList(new Object[]{this.processorAccountId, this.subAccountId}));
    }

    /**
     * Builder class for the UnifiedGatewayCredentials to simplify class setup
     */
    public static class Builder {

        /**
         * Unset fields stay null. Each setter returns this for chaining, and a later call to the
         * same setter overwrites the earlier value.
         */
        private ECCSensitiveDataInterface userId;
        private ECCSensitiveDataInterface password;
        private ECCSensitiveDataInterface processorAccountId;
        private ECCSensitiveDataInterface subAccountId;
        private ECCSensitiveDataInterface terminalId;


        public Builder userId(final ECCSensitiveDataInterface userId) {
            this.userId = userId;
            return this;
        }

        public Builder password(final ECCSensitiveDataInterface password) {
            this.password = password;
            return this;
        }

        public Builder processorAccountId(final ECCSensitiveDataInterface processorAccountId) {
            this.processorAccountId = processorAccountId;
            return this;
        }

        public Builder subAccountId(final ECCSensitiveDataInterface subAccountId) {
            this.subAccountId = subAccountId;
            return this;
        }

        public Builder terminalId(final ECCSensitiveDataInterface terminalId) {
            this.terminalId = terminalId;
            return this;
        }

        /**
         * Each call returns a new instance holding the builder's current references, so the
         * builder can be reused.
         */
        public UnifiedGatewayCredentials build() {
            return new UnifiedGatewayCredentials(this.userId, this.password, this.processorAccountId, this.subAccountId, this.terminalId);
        }
    }
}
