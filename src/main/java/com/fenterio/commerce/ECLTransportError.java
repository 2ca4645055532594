package com.fenterio.commerce;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIncludeProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Jackson reads and writes only these property names. Any other properties of ECCError are left
 * out of the JSON.
 */
@JsonIncludeProperties(value = {"code", "underlyingCode", "underlyingMessage", "nestedErrors"})
public class ECLTransportError extends ECCError {
    @JsonProperty("code")
    private Codes code;

    @JsonProperty("underlyingCode")
    private int underlyingCode;

    @JsonProperty("underlyingMessage")
    private String underlyingMessage;

    // Leaves underlyingCode at 0 and underlyingMessage null. The display strings then end in "-0",
    // and getDebugDescription returns null.
    ECLTransportError(Codes code) {
        this.code = code;
    }

    // Jackson builds instances through this constructor. The codes are matched by constant name,
    // so renaming a constant breaks previously serialized data.
    @JsonCreator
    public ECLTransportError(
            @JsonProperty("code") Codes code,
            @JsonProperty("underlyingCode") int underlyingCode,
            @JsonProperty("underlyingMessage") String underlyingMessage) {
        this.code = code;
        this.underlyingCode = underlyingCode;
        this.underlyingMessage = underlyingMessage;
    }

    @Override
    public String getDisplayCode() {
        // Uses the enum ordinal, so TimedOut with underlyingCode 28 gives "11-28". Inserting or
        // reordering constants changes every code after that point. A null code throws
        // NullPointerException.
        return String.format("%d-%d", code.ordinal(), underlyingCode);
    }

    @Override
    public String getSimpleDisplayString() {
        // Uses the constant name instead of the ordinal, so TimedOut with underlyingCode 28 gives
        // "TimedOut-28".
        return String.format("%s-%d", code.name(), underlyingCode);
    }

    @Override
    public String getDescription(String title) {
        return String.format("%s ECLTransportError %s-%d", title, code.name(), underlyingCode);
    }

    @Override
    public String getDebugDescription() {
        // Can be null when the error was built from a code alone.
        return underlyingMessage;
    }

    // Declaration order is part of the output, because getDisplayCode prints the ordinal. Append
    // new constants at the end only.
    public enum Codes {
        Unspecified,      // An unspecified error occurred.
        Cancelled,        // Connection has been cancelled.
        UnsupportedUrl,   // Client could not interpret URL.
        InitializationFailure,
        NotInitialized,   //  Not built for transport
        NotConfigured,    //  Not configured for transport
        MalformedUrl,
        LibraryMisconfiguration,
        BackgroundSessionRequiresConfiguration,
        BackgroundSessionAlreadyUsed,
        BackgroundSessionDisconnected,
        TimedOut,                          // Request timed out.
        UnresolvedHost,                    // Domain does not exist.
        CannotConnectToHost,               // TCP connection could not be established.
        ConnectionLost,                    // The connection was lost; eg, a timeout.
        DnsLookupFailure,
        TooManyRedirects,
        ResourceUnavailable,               // Resource location exists, but cannot be accessed.
        NoInternet,                        // Cannot conduct network operations.
        InvalidRedirect,
        ServerError,                       // Unknown server error.
        AuthenticationFailure,             // Invalid authentication credentials.
        AuthenticationRequired,            // User authentication required, but cannot proceed.
        DataNotReceived,                   // Expected data, but none received.
        UnknownContentEncoding,            // HTTP content-encoding header not recognized.
        CannotDecodeContent,               // Inflation failed.
        Unparsable,                        // Did not receive parsable data.
        SecureConnectionRequired,          // Secure connection requested but unable to establish.
        FilePermissions,                   // Inadequate permissions.
        DataLengthExceeded,                // Length exceeds maximum allowed.
        ParameterSizeExceeded,             // Security policy restricts parameter size.
        InternalFileFailure,               // File error.
        TlsConnectionFailed,
        TlsEngineFailed,
        TlsCipherFailed,
        TlsShutdownFailed,
        TlsCrlBadFile,
        TlsIssuerError,
        TlsPinnedPublicKeyMismatch,
        ServerCertificateBad,                      // SSL certificate error.
        ServerCertificateDateInvalid,              // SSL expired certificate.
        ServerCertificateUnknownRoot,              // Self-signed certificate.
        CertificateUntrusted,
        CertificateInvalid,
        ClientCertificateBad,
        ClientCertificateNeeded,
        CacheUnavailable,                  // Resource unavailable.
        FileDoesNotExist,                  // File does not exist.
        FileCannotCreate,                  // Cannot create file.
        FileCannotOpen,                    // Cannot open file.
        FileCannotClose,                   // Unable to close file.
        FileCannotWrite,                   // Unable to write to file.
        FileCannotRemove,                  // Cannot remove file.
        FileCannotMove,                    // Cannot move file.
        FileIsDirectory,                   // File is actually a directory.
        NoRoaming,
        ActiveCall,                        // Cannot initiate call.
        NoCellularData,                    // Method not available.
        StreamExhausted,
        UnresolvedProxy,                   // Proxy host name cannot be resolved.
        ProxyError,                        // Unspecified proxy error.
        AccessDenied,                      // FTP login fail.
        FtpError,                          // Generic FTP error.
        SshError,                          // Generic SSH error.
        RtspError,                         // Generic RTSP error.
        Http2Error,                        // Generic HTTP/2 error.
        Http3Error,                        // Generic HTTP/3 error
        UploadFailed,                      // Server rejected secure upload.
        ReadFailed,                        // Cannot read local file.
        OutOfMemory,                       // Out of memory
        Obsolete,
        ServerDoesNotSupport,
        BadDownloadResume,                 // Cannot resume interrupted download.
        ChunkFail,                         // Server did not follow chunked format.
        LdapCannotBind,                    // Server refused LDAP bind.
        LdapSearchFailed,                  // Server refused LDAP search.
        CompressionFailed,                 // Compression or decompression of data failed.
        CannotSend,                        // Unable to send data to remote host.
        CannotReceive,                     // Unable to receive data from remote host.
        RemoteDiskFull,                    // Remote disk full.
        RemoteFileExists,                  // Remote file already exists.
        NotReadyTryAgain,
    }
}
