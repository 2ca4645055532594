package com.fenterio.commerce;

import com.fenterio.commerce.datatype.BmsCardReaderDates;
import com.fenterio.commerce.datatype.BmsFileInformation;
import com.fenterio.commerce.datatype.BmsFileType;
import com.fenterio.commerce.datatype.ECLCertificateFile;
import com.fenterio.commerce.datatype.ECLCertificateInfo;
import com.fenterio.commerce.datatype.ECLConnectionCriteria;
import com.fenterio.commerce.datatype.ECLConnectionParameter;
import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.commerce.datatype.annotation.SupportedSince;
import com.fenterio.commerce.datatype.logging.CommerceLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles the interaction with the Bridge Maintenance System server for file management
 */

@SupportedSince(Version = "5.5.0")
class BmsManager implements BmsInterface {

    /**
     * A single shared instance holds the state; each init replaces the reader values.
     */
    private static final BmsManager INSTANCE = new BmsManager();
    private static final Logger logger = LoggerFactory.getLogger(BmsManager.class);
    private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, BmsManager.class.getName());

    /**
     * Group 3 runs to the last hyphen and group 4 holds the rest. Example: CERT-<8
     * digits>-US-1.2-x.PFX gives group 3 US-1.2 and group 4 x.PFX. A marker such as US-1.2 lands
     * in group 3 only when another hyphen follows it.
     */
    static final String CERT_FILE_PATTERN = "(CERT)-([0-9]{8})-(.*)-(.*)?-?(\\.*)";
    /**
     * Group 3 is the vendor id, group 4 must contain a hyphen, and group 5 starts at the last dot.
     * Example: BIN-<8 digits>-V-US-UPP.PGZ gives V, US-UPP and .PGZ.
     */
    static final String BIN_FILE_PATTERN = "(BIN)-([0-9]{8})-(.*)-(.*-.*)(\\..*)";


    private BmsListener listener;
    private String countryCode;                     // country code
    private String firmwareVersion;                 // reader firmware version
    private String cardReaderModel;
    private String serialNumber;                    // reader serial number.
    private String operatingSystem;                 // operating system
    private String connectionType;                  // connectivity
    private String clientId;                        // Built from the data in the other fields clientId=CSDK#<country>#<firmwareVersion>#<cardReaderModel>#<serialNumber>
    private String platformKey;                     // Build from the operatingSystem + connectionType
    private String cardReaderCertificateMarker;     // latest certificate installed on the card reader, only downloading files with higher dates
    private String cardReaderBinWhitelistDate;      // latest whitelisted BIN installed on the card reader, only accepting BIN files with higher dates
    private String clientKeystoreDate;              // client keystore date taken from the connection criteria

    Pattern certPattern = Pattern.compile(CERT_FILE_PATTERN, Pattern.CASE_INSENSITIVE);
    Pattern binPattern = Pattern.compile(BIN_FILE_PATTERN, Pattern.CASE_INSENSITIVE);
    private boolean fetchAfterUuid = true;          // flag to indicate if actions and files should be fetched after getting uuid
    private boolean uuidRetried = false;            // flag to insure only retry fetching UUID once if the first attempt fails due to invalid uuid
    private boolean forceInstallation = false;      // flag to force installation even if file is old

    private List<BridgeMaintenanceSystemAction> downloadActions = new ArrayList<>();    // list of download actions yet to be processed
    private List<BridgeMaintenanceSystemAction> processedActions = new ArrayList<>(); // list of download actions already processed
    private Map<BridgeMaintenanceSystemAction, InputStream> fileStreams = new HashMap<>();
    private ECLCertificateInfo certificateInfo = new ECLCertificateInfo();
    private String uuid = null;
    private Map<String, BridgeMaintenanceSystemAction> cardReaderActions = new HashMap<>();


    public static BmsManager getInstance(){
        return INSTANCE;
    }

    private BmsManager(){
    }

    @Override
    public boolean areCredentialsProvided(){
        return BridgeMaintenanceSystemManager.getInstance().hasCredentials();
    }


    /**
     * Evaluate assigned BMS Credentials against BMS server
     * @param validationListener ECLAccountValidationListener callbacks
     */
    public void validateBmsCredentials(ECLAccountValidationListener validationListener){
        if (validationListener == null) {
            commerceLogger.error("BmsManager: validateBmsCredentials - error no listener provided");
            return;
        }
        commerceLogger.debug("BmsManager: validateBmsCredentials ");
        // this.validationListener is the internal field below. The caller's listener goes second
        // and receives the result.
        BridgeMaintenanceSystemManager.getInstance().validateBmsCredentials(this.validationListener, validationListener);
    }

    @Override
    public void setListener(BmsListener bmsListener) {
        this.listener = bmsListener;
    }

    /* getUuid and getFiles use the retrievalListener to receive results from the BridgeMaintenanceSystemManager. */
    private final BridgeMaintenanceSystemRetrievalListener retrievalListener = new BridgeMaintenanceSystemRetrievalListener() {

        @Override
        public void bridgeMaintenanceSystemGetUuidRetrievalDidSucceed(String uuid, ECLAccountValidationListener eclAccountValidationListener) {
            commerceLogger.debug("BridgeMaintenanceSystemRetrieval: getUuid did succeed");
            BridgeMaintenanceSystemManager.getInstance().notifySuccess();
            listener.getUuidDidSucceed(uuid, fetchAfterUuid);

            // received a successful uuid response
            // if fetching not supposed to occur automatically fetch the actions here
            BmsManager.this.uuid = uuid;
            // With fetchAfterUuid false, the actions are fetched here. With true, nothing more is
            // requested from this callback.
            if (!fetchAfterUuid) {
                BridgeMaintenanceSystemManager.getInstance().getActions(uuid, this);
            }
        }

        @Override
        public void bridgeMaintenanceSystemGetActionsRetrievalDidSucceed(List<BridgeMaintenanceSystemAction> actions) {
            commerceLogger.debug("BridgeMaintenanceSystemRetrieval: getActions did succeed");
            BridgeMaintenanceSystemManager.getInstance().notifySuccess();

            /* Now that we know what files the server will download, check that they are newer than the ones we have */
            ECLConnectionCriteria connectionCriteria = ECLConnectionConfiguration.getInstance().getConnectionCriteria();
            // This is refreshed before collectDownloadActions because isFileApplicable compares
            // cert dates against it. With no criteria, the previous value stays.
            if (connectionCriteria != null) {
                BmsManager.this.clientKeystoreDate = connectionCriteria.getClientKeystoreDate();
            }

            // collect download actions then loop through requesting files
            collectDownloadActions(actions);
            // Files are fetched one at a time; each success callback requests the next, so at most
            // one getFile is outstanding.
            BridgeMaintenanceSystemAction action = nextDownloadAction();
            if (action != null) {
                // request files recursively using listener to chain download requests
                BridgeMaintenanceSystemManager.getInstance().getFile(action, this);
            }
            else {
                // no files to request - call final success callback
                listener.getFilesDidSucceed(getDownloadedFiles());
            }
        }

        @Override
        public void bridgeMaintenanceSystemGetFileRetrievalDidSucceed(BridgeMaintenanceSystemAction action, InputStream inputStream) {
            commerceLogger.debug("BridgeMaintenanceSystemRetrieval: GetFile did succeed");
            BridgeMaintenanceSystemManager.getInstance().notifySuccess();

            // process downloaded file stream
            processDownloadedFile(action, inputStream);

            //request the next file
            BridgeMaintenanceSystemAction nextAction = nextDownloadAction();
            // processDownloadedFile above removed the handled action from the head of
            // downloadActions. Without that removal, this would request the same file again
            // forever.
            if (nextAction != null) {
                BridgeMaintenanceSystemManager.getInstance().getFile(nextAction, this);
            }
            else {
                // no files to request - call final success callback
                listener.getFilesDidSucceed(getDownloadedFiles());
            }

        }

        @Override
        public void bridgeMaintenanceSystemActionResultRetrievalDidSucceed() {
            commerceLogger.debug("BridgeMaintenanceSystemRetrieval: actionResult did succeed");
        }

        @Override
        public void bridgeMaintenanceSystemGetUuidRetrievalDidFail(ECCError error, ECLAccountValidationListener eclAccountValidationListener) {
            commerceLogger.error( "BridgeMaintenanceSystemRetrieval: GetUuid did fail");
            BridgeMaintenanceSystemManager.getInstance().notifyFailure(error);
            listener.getUuidDidFail(error, fetchAfterUuid);
        }

        @Override
        public void bridgeMaintenanceSystemGetActionsRetrievalDidFail(ECCError error) {
            // if the error is due to an invalid UUID and this is the first time this has happened, fetch the UUID again
            if (ECLCommerceError.Codes.ECLBridgeMaintenanceSystemUuidInvalid == ((ECLCommerceError) error).getCode() && !uuidRetried) {
                commerceLogger.error( "BridgeMaintenanceSystemRetrieval: GetActions did fail - invalid uuid - trying again");
                uuidRetried = true;
                getUuid(false);
            }
            else {
                // our retry failed or the error was something else - fail for real
                commerceLogger.error( "BridgeMaintenanceSystemRetrieval: GetActions did fail");
                BridgeMaintenanceSystemManager.getInstance().notifyFailure(error);
                listener.getFilesDidFail(error);
            }
        }


        @Override
        public void bridgeMaintenanceSystemGetFileRetrievalDidFail(BridgeMaintenanceSystemAction action, ECCError error) {
            commerceLogger.error( "BridgeMaintenanceSystemRetrieval: GetFile did fail");

            // add a cert failure action for appropriate certificates
            if (action != null) {
                // Checks run in this order: OS, reader marker, attributes file, and only the first
                // match reports. The file name CERT with an empty action id reports against every
                // tracked action whose name contains CERT.
                String actionFilename = action.getFileName().toUpperCase();
                if (actionFilename.contains(operatingSystem.toUpperCase())) {
                    reportBmsActionResult(uuid, ECLBmsActionResultType.POS_DOWNLOAD_FAILED, new BmsFileInformation("CERT",null,""));
                }
                else if (actionFilename.contains(buildCardReaderMarker().toUpperCase())) {
                    reportBmsActionResult(uuid, ECLBmsActionResultType.CARD_READER_CERT_DOWNLOAD_FAILED, new BmsFileInformation("CERT",null,""));
                }
                else if (actionFilename.contains("ATTRIBUTES.PROPERTIES")) {
                    reportBmsActionResult(uuid, ECLBmsActionResultType.PROPERTIES_DOWNLOAD_FAILED, new BmsFileInformation("CERT",null,""));
                }
            }

            // One failed file ends the chain; the actions still queued are not requested.
            BridgeMaintenanceSystemManager.getInstance().notifyFailure(error);
            listener.getFilesDidFail(error);

        }

        @Override
        public void bridgeMaintenanceSystemActionResultRetrievalDidFail(ECCError error) {
            commerceLogger.error( "BridgeMaintenanceSystemRetrieval: actionResult did fail");
        }
    };

    /**
     * Listener used to collect Validation response only.
     */
    private final BridgeMaintenanceSystemRetrievalListener validationListener = new BridgeMaintenanceSystemRetrievalListener() {

        @Override
        public void bridgeMaintenanceSystemGetUuidRetrievalDidSucceed(String uuid, ECLAccountValidationListener eclAccountValidationListener) {
            commerceLogger.info("BridgeMaintenanceSystemValidateBmsCredentials: did succeed");
            eclAccountValidationListener.accountDidValidate(null);
        }

        @Override
        public void bridgeMaintenanceSystemGetActionsRetrievalDidSucceed(List<BridgeMaintenanceSystemAction> actions) {

        }

        @Override
        public void bridgeMaintenanceSystemActionResultRetrievalDidSucceed() {

        }

        @Override
        public void bridgeMaintenanceSystemGetUuidRetrievalDidFail(ECCError error, ECLAccountValidationListener eclAccountValidationListener) {
            commerceLogger.error("BridgeMaintenanceSystemValidateBmsCredentials: did fail");
            eclAccountValidationListener.accountDidFailToValidate(null, error);
        }

        @Override
        public void bridgeMaintenanceSystemGetActionsRetrievalDidFail(ECCError error) {

        }

        @Override
        public void bridgeMaintenanceSystemGetFileRetrievalDidSucceed(BridgeMaintenanceSystemAction action, InputStream inputStream) {

        }

        @Override
        public void bridgeMaintenanceSystemGetFileRetrievalDidFail(BridgeMaintenanceSystemAction action, ECCError error) {

        }

        @Override
        public void bridgeMaintenanceSystemActionResultRetrievalDidFail(ECCError error) {

        }
    };


    /*
     * following methods implement the BmsInterface
     */

    @Override
    public void init(ECLCountryCode countryCode, String firmwareVersion, String cardReaderModel, String serialNumber, String operatingSystem, String connectionType, BmsCardReaderDates bmsCardReaderDates){
        // bmsCardReaderDates must be non-null.
        setCountryCode(countryCode);
        this.firmwareVersion = firmwareVersion;
        this.cardReaderModel = cardReaderModel;
        this.serialNumber = serialNumber;
        this.operatingSystem = operatingSystem;
        this.connectionType = connectionType;

        this.cardReaderCertificateMarker = bmsCardReaderDates.getCardReaderCertificateDate();
        this.cardReaderBinWhitelistDate = bmsCardReaderDates.getCardReaderBinWhitelistDate();

        // Missing values are only logged. clientId and platformKey are still built, and null
        // fields appear as the text null.
        validateInitializationValues();
        this.clientId = buildClientId();

        // allow one uuid retry again after initialization
        this.uuidRetried = false;

        //force installation off, default state after initialization
        this.forceInstallation = false;

        this.platformKey = buildPlatformKey();
    }

    @Override
    public void getUuid(boolean automaticallyFetchActions){
        // Without a listener nothing is requested and no callback fires.
        if (listener == null) {
            commerceLogger.error("BmsManager: getUuid - error no listener provided");
            return;
        }
        // set fetch after flag
        fetchAfterUuid = automaticallyFetchActions;
        commerceLogger.debug("BmsManager: getUuid ");
        // call get uuid
        BridgeMaintenanceSystemManager.getInstance().getUuid(this.clientId, this.platformKey, retrievalListener);
    }


    @Override
    public void getFilesFromBms(String uuid) {

        // State resets before the listener check, so a call without a listener still clears
        // earlier results.
        this.uuid = uuid;

        /*
        clear lists so that they're set to zero again
         */
        this.downloadActions = new ArrayList<>();
        this.processedActions = new ArrayList<>();
        this.fileStreams = new HashMap<>();
        this.certificateInfo = new ECLCertificateInfo();

        commerceLogger.debug("BmsManager: getFilesFromBms cardReaderCertificateMarker=" + this.cardReaderCertificateMarker);


        if (listener == null) {
            commerceLogger.error("BmsManager: getFilesFromBms - error no listener provided");
            return;
        }
        commerceLogger.info("BmsManager: getFilesFromBms");

        /* Ask the server for the actions appropriate to us. */
        BridgeMaintenanceSystemManager.getInstance().getActions(uuid, this.retrievalListener);

    }


    @Override
    public void certificateKeystoreUpdateRequired() {

        /* safety check - quit if no files were found */
        if (!certificateInfo.getCertificateFiles().isEmpty()) {
            commerceLogger.info("BmsManager: POS certificateKeystoreUpdateRequired");
            BridgeMaintenanceSystemManager.getInstance().notifyCertificateUpdateRequired(certificateInfo);
        }
    }

    @Override
    public Map<ECLConnectionParameter, String> getPosCertificateFileNamesAsConnectionParameterMap() {

        // safety check - quit if no files were found
        if (certificateInfo.getCertificateFiles().isEmpty()) {
            commerceLogger.error("BmsManager: getPosCertificateFileNamesAsConnectionParameterMap - no POS certificate files found");
            return null;
        }

        Map<ECLConnectionParameter, String> filenameMap = new HashMap<>();

        for (ECLCertificateFile certificateFile : certificateInfo.getCertificateFiles()) {
            if (certificateFile != null && certificateFile.getEclConnectionParameter() != null) {
                filenameMap.put(certificateFile.getEclConnectionParameter(), certificateFile.getFilename());
            }

        }

        return filenameMap;
    }

    @Override
    public void reportBmsActionResult(String uuid, ECLBmsActionResultType result, BmsFileInformation fileInformation){
        // A blank actionId is resolved by file name. Every tracked card reader action whose name
        // contains that file name (case-sensitive) gets the result, so one call may send several
        // results or none. fileInformation and its file name must be non-null.
        if (!cardReaderActions.isEmpty()) {
            if (ECLStringUtil.isNullOrEmpty(fileInformation.getActionId(), true)) {
                for (Map.Entry<String, BridgeMaintenanceSystemAction> entry : cardReaderActions.entrySet()) {
                    if (entry.getKey() != null && entry.getValue() != null) {
                        if (entry.getKey().contains(fileInformation.getFileName())) {
                            BridgeMaintenanceSystemManager.getInstance().sendActionResult(uuid, this.retrievalListener, entry.getValue().actionId, result);

                        }

                    }
                }
            }
            else {
                BridgeMaintenanceSystemManager.getInstance().sendActionResult(uuid, this.retrievalListener, fileInformation.getActionId(), result);
            }

        }
        else {
            commerceLogger.error("BmsManager: failed to construct cardReaderAction");
        }
    }

    @Override
    public String getBaseFilename(String actionFileName) {

        String filename = "";

        if (actionFileName != null) {
            Matcher certMatcher = certPattern.matcher(actionFileName);
            Matcher binMatcher = binPattern.matcher(actionFileName);

            // The cert pattern is tried first. Names are not upper-cased here, but both patterns
            // ignore case. Null, unmatched names and unlisted regions all return an empty string.
            if (certMatcher.matches()) {

                /*
                the fourth group of a certificate file name is used as the base file name
                 */
                final int IMPORTANT_GROUP_INDEX = 4;

                if (certMatcher.groupCount() >= IMPORTANT_GROUP_INDEX) {
                    filename = certMatcher.group(IMPORTANT_GROUP_INDEX);
                }
                else {
                    filename = "";
                }
            }
            else if( binMatcher.matches()) {
                /*
                group 4 of a BIN file name holds the region,
                which is mapped to the BIN file name on the card reader
                */
                final int IMPORTANT_GROUP_INDEX = 4;
                if(binMatcher.groupCount() >= IMPORTANT_GROUP_INDEX){
                    String region = binMatcher.group(IMPORTANT_GROUP_INDEX);
                    if(region.equalsIgnoreCase("US-UPP")) {
                        filename = "CB5BTSECBIN0840.PGZ";
                    }
                    else if(region.equalsIgnoreCase("CA-UPP")) {
                        filename = "CB5BTSECBIN0124.PGZ";
                    }
                    else if(region.toUpperCase().contains("RBA")){
                        filename = "SECBIN.PGZ";
                    }
                    else {
                        filename = "";
                    }
                }
                else {
                    filename = "";
                }
            }
        }

        commerceLogger.info("BmsManager: getBaseFilename - '" + filename + "'");
        return filename;
    }

    @Override
    public void setShouldForceInstallation(boolean shouldForce) {
        forceInstallation = shouldForce;
    }

    protected boolean isForceInstallation(){
        return forceInstallation;
    }

    /**
     * Validates values provided during initialization cannot be null or empty
     * @return true if all values are provided else false
     */
    protected boolean validateInitializationValues() {
        // Every missing field is gathered into one log entry rather than stopping at the first.
        String messageFormat = "BmsManager: validateInitializationValues: %1$s is empty\n";
        StringBuilder message = new StringBuilder();
        if (ECLStringUtil.isNullOrEmpty(this.countryCode, true)) {
            message.append(messageFormat.replace("%1$s", "country"));
        }
        if (ECLStringUtil.isNullOrEmpty(this.firmwareVersion, true)) {
            message.append(messageFormat.replace("%1$s", "firmware"));
        }
        if (ECLStringUtil.isNullOrEmpty(this.cardReaderModel, true)) {
            message.append(messageFormat.replace("%1$s", "cardReaderModel"));
        }
        if (ECLStringUtil.isNullOrEmpty(this.serialNumber, true)) {
            message.append(messageFormat.replace("%1$s", "serialNumber"));
        }
        if (ECLStringUtil.isNullOrEmpty(this.operatingSystem, true)) {
            message.append(messageFormat.replace("%1$s", "operatingSystem"));
        }
        if (ECLStringUtil.isNullOrEmpty(this.connectionType, true)) {
            message.append(messageFormat.replace("%1$s", "connectionType"));
        }

        //if the message is empty then no value was missing
        if (message.toString().isEmpty()) {
            return true;
        }
        else {
            commerceLogger.error(message.toString());
        }

        return false;
    }


    private String buildClientId() {

        // Example: US, 1.0, M1, S1 gives CSDK#US#1.0#M1#S1.
        return "CSDK#" +
                countryCode + "#" +
                firmwareVersion + "#" +
                cardReaderModel + "#" +
                serialNumber;
    }

    private String buildPlatformKey() {
        // Example: OS and IP give OS-IP.
        return operatingSystem + "-" + connectionType;
    }

    /**
     *
     * @param countryCode country code whose ISO alpha-2 code is stored
     */
    private void setCountryCode(ECLCountryCode countryCode){

        //validate
            if(countryCode != null) {
                this.countryCode = countryCode.getIsoAlpha2Code();
            }
    }


    private String buildCardReaderMarker() {
        // Example: US-1.0. It is matched against cert group 3, BIN group 4 and downloaded file
        // names.
        return this.countryCode + "-" + this.firmwareVersion;
    }


    /**
     * Collect download actions from list and store them in a local for consumption. Actions that do not apply are dropped
     * @param actions raw list of actions from BMS server
     */
    private void collectDownloadActions(List<BridgeMaintenanceSystemAction> actions) {
        /*
        clear the map of cardReaderActions to add any that may be added here.
         */
        cardReaderActions.clear();

        String currentCardReaderMarker = buildCardReaderMarker();
        // actions and every file name must be non-null. Names are upper-cased before matching, so
        // operatingSystem and the firmware part of the marker must be upper case for equals to
        // succeed.
        for (BridgeMaintenanceSystemAction action : actions) {

            if (action.isDownload()) {

                // check for match to certificate
                Matcher certMatcher = certPattern.matcher(action.getFileName().toUpperCase());
                // A name matching the cert pattern is never tried as a BIN, even when rejected.
                if (certMatcher.matches()) {
                    String actionOsOrCardType = certMatcher.group(3).toUpperCase();

                    // validate action type and if passed add/or file and cardReaderAction to if appropriate
                    if((actionOsOrCardType.equals(operatingSystem) || actionOsOrCardType.equals(currentCardReaderMarker)) && isFileApplicable(action, BmsFileType.CERT)){
                        downloadActions.add(action);
                        // Add the action.fileName and the associated action to the hashMap of cardReaderActions if the fileName contains .PGZ or .PFX
                        String secondGroup = certMatcher.group(4).toUpperCase();
                        // Only .PGZ or .PFX certs are tracked as card reader actions, so results
                        // can be reported for them.
                        if(secondGroup.contains(".PGZ") || secondGroup.contains(".PFX")) {
                            cardReaderActions.put(action.getFileName(), action);
                        }
                    }
                    continue;
                }

                // check for match to whitelist
                Matcher binMatcher = binPattern.matcher(action.getFileName().toUpperCase());
                if (binMatcher.matches()) {
                    String secondGroup = binMatcher.group(3).toUpperCase();
                    // accountInterface must be an Account; any other type makes the cast throw.
                    if(secondGroup.equalsIgnoreCase(((Account)BridgeMaintenanceSystemManager.getInstance().accountInterface).getBmsVendorId())) {
                        if (isFileApplicable(action, BmsFileType.BIN)) {
                            String aggregate = binMatcher.group(4).toUpperCase();
                            // Only the BIN for this exact country-firmware marker is queued.
                            if(aggregate.equals(currentCardReaderMarker)) {
                                downloadActions.add(action);
                                // Add the action.fileName and the associated action to the hashMap of cardReaderActions if the fileName contains PGZ
                                String lastGroup  = binMatcher.group(5).toUpperCase();
                                if(lastGroup.contains("PGZ")) {
                                    cardReaderActions.put(action.getFileName(), action);
                                }
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * @return next unprocessed action or null if none exist
     */
    private BridgeMaintenanceSystemAction nextDownloadAction() {
        // This peeks without removing; markActionProcessed does the removal.
        if (downloadActions != null && downloadActions.size() > 0) {
            return downloadActions.get(0);
        }
        return null;
    }

    /**
     * Process returned stream according to file type
     * @param action BridgeMaintenanceSystemAction queued and processed
     * @param inputStream raw binary data to be processed based on
     */
    private void processDownloadedFile(BridgeMaintenanceSystemAction action, InputStream inputStream) {

        // The OS branch wins when a name holds both the OS and the reader marker. A name matching
        // neither is dropped but still marked processed, so the chain moves on.
        String actionFilename = action.getFileName().toUpperCase();

        //certificate file - if certificate then handle separately
        if (actionFilename.contains(operatingSystem)) {
            ECLConnectionParameter connectionParameter = null;

            // installable - process key & certificate separately
            if (actionFilename.contains("CLIENT_KEY") || actionFilename.contains("ENTRUST")) {
                connectionParameter = ECLConnectionParameter.VALID_SSL_CLIENT_CERTIFICATE_KEY_FILE;
            }
            else if (actionFilename.contains("CLIENT_CERT") || actionFilename.contains("CLIENT_L1K") || actionFilename.contains("CLIENT.")) {
                connectionParameter = ECLConnectionParameter.VALID_SSL_CLIENT_CERTIFICATE_FILE;
            }
            else if ((actionFilename.contains("CLIENT_BACKUP_L1K") || actionFilename.contains("CLIENT_BACKUP"))  && this.cardReaderModel.equals("dx8000")) {
                connectionParameter = ECLConnectionParameter.BACKUP_SSL_CLIENT_CERTIFICATE_KEY_FILE;
            }
            else if (actionFilename.contains("ATTRIBUTES.PROPERTIES")) {

                // special case for password within attributes file
                connectionParameter = ECLConnectionParameter.VALID_SSL_CLIENT_CERTIFICATE_KEYSTORE_PASSWORD;
                // The same stream is read for the password and then stored as a file entry.
                certificateInfo.setKeystorePassword(readKeystorePassword(inputStream));
            }

            if (connectionParameter != null) {
                certificateInfo.addCertificateFile(new ECLCertificateFile(connectionParameter, actionFilename, inputStream));
            }
        }
        //other file - collating stream list
        else if (actionFilename.contains(buildCardReaderMarker())) {
            fileStreams.put(action, inputStream);
        }

        // move this action out of pending list
        markActionProcessed(action);
    }

    /**
     * move action to processed list
     * @param action BridgeMaintenanceSystemAction queued and processed
     */
    private void markActionProcessed(BridgeMaintenanceSystemAction action) {
        // Only queued actions move, so a repeated call changes nothing.
        if (downloadActions.indexOf(action) > -1) {
            // marking an action as processed is a result of a successfully received binary file or properties download.
            downloadActions.remove(action);
            processedActions.add(action);
        }

    }


    /**
     * collate downloaded files into a single list to be consumed.
     * @return list of BMSFile information including filename, inputStream and actionId
     */
    private ArrayList<BmsFileInformation> getDownloadedFiles() {
        // Only card reader streams are returned; certificate files go to certificateInfo. The list
        // follows HashMap order, which is unspecified.
        ArrayList<BmsFileInformation> bmsFileInformationList = new ArrayList<>();
        for (Map.Entry<BridgeMaintenanceSystemAction, InputStream> entry : fileStreams.entrySet()) {
            bmsFileInformationList.add(new BmsFileInformation(entry.getKey().getFileName(), entry.getValue(), entry.getKey().actionId));
        }
        return bmsFileInformationList;
    }

    /**
     * Reads inputStream for key entry=password
     * @param inputStream byte data to be checked
     * @return contents to the right of = trimmed OR empty if none found
     */
    private byte[] readKeystorePassword(InputStream inputStream) {
        // readFirstLine gives null for an empty stream and an empty string on a read error; both
        // yield an empty password.
        String firstLine = readFirstLine(inputStream);
        if (firstLine == null) {
            // empty stream - no password
            return "".getBytes();
        }
        String splitKey = "=";
        String [] splitResponse = firstLine.split(splitKey);
        // Example: keystorePassword= abc gives abc. Text after a second = is dropped. The key must
        // match exactly, with no space before =. getBytes uses the platform charset.
        if ((splitResponse.length > 1) && (splitResponse[0].equals("keystorePassword"))) {
            return splitResponse[1].trim().getBytes();
        }
        else {
            //no matching data was found - return empty byte array.
            return "".getBytes();
        }
    }

    /**
     * Convenience method to read first line of stream
     * @param inputStream InputStream to process
     * @return first line of stream
     */
    private String readFirstLine(InputStream inputStream) {
        // The reader is never closed, so the underlying stream stays open.
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        try {
            return bufferedReader.readLine();
        } catch (IOException e) {
            commerceLogger.debug("BmsManager - error parsing inputStream");
        }
        return "";
    }

    /**
     * Package protected method to override date set in device class
     * @param certificateDate date of cert already installed on reader
     */
    void setCardReaderCertificateMarker(String certificateDate) {
        this.cardReaderCertificateMarker = certificateDate;
    }


    /**
     * Package protected method to override date set in device class
     * @param binWhitelistDate date of whitelist already installed on reader
     */
    void setCardReaderBinWhitelistDate(String binWhitelistDate) {
        this.cardReaderBinWhitelistDate = binWhitelistDate;
    }

    /**
     * Package protected method to override the client keystore date
     * @param clientKeystoreDate client keystore date
     */
    void setClientKeystoreDate(String clientKeystoreDate) {
        // A successful getActions overwrites this whenever connection criteria exist.
        this.clientKeystoreDate = clientKeystoreDate;
    }


    /**
     * compares filename containing date against cert date on device.  If the date is newer than the one installed on the card reader return true.
     *
     * @param action BridgeMaintenanceSystemAction
     * @param type Type of file either CERTIFICATE or BIN File
     * @return true if dateNew is newer
     */
    boolean isFileApplicable(BridgeMaintenanceSystemAction action, BmsFileType type) {

        if (type == BmsFileType.CERT) {
            // Same-length YYYYMMDD strings compare in date order. The keystore date is stored
            // before the IP check, so every checked cert name overwrites it.
            String dateNew = ECLStringUtil.getDateYYYYMMDD(action.getFileName());
            this.certificateInfo.setKeystoreDate(dateNew);

            //certificates only apply to IP connections
            if (!this.connectionType.equals("IP"))  {
                return false;
            }

            /*
            return true if any of these conditions are met
            force installation is true
            dateNew is Empty
            cert date is empty
            dateNew is newer than cert date
            client keystore date is empty
            dateNew is newer than client keystore date
             */
            return forceInstallation ||
                    (ECLStringUtil.isNullOrEmpty(dateNew, true)) ||
                    (ECLStringUtil.isNullOrEmpty(this.cardReaderCertificateMarker, true)) ||
                    dateNew.compareTo(cardReaderCertificateMarker) > 0 ||
                    (ECLStringUtil.isNullOrEmpty(this.clientKeystoreDate, true)) ||
                    dateNew.compareTo(clientKeystoreDate) > 0;

        }

        else if (type == BmsFileType.BIN) {
            // This uses the same string comparison as certificates, against the reader's BIN
            // whitelist date. Blank dates always make the file applicable.
            String dateNew = ECLStringUtil.getDateYYYYMMDD(action.getFileName());

            /*
            return true if any of these conditions are met
            force installation is true
            dateNew is Empty
            binWhitelistDate is empty
            dateNew is newer

            return false if none of these conditions are met
            */
            return forceInstallation ||
                    (ECLStringUtil.isNullOrEmpty(dateNew, true)) ||
                    (ECLStringUtil.isNullOrEmpty(this.cardReaderBinWhitelistDate, true)) ||
                    dateNew.compareTo(cardReaderBinWhitelistDate) > 0;
        }
        // Any other file type is never applicable.
        return false;
    }

}
