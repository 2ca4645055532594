/*
 * Reads device and host plugin definitions from JSON classpath resources and creates the named
 * classes by reflection. loadPlugins runs four steps in a fixed order. First, device definitions
 * are filtered by gateway and operating system into four per-type lists. Second, those lists
 * become providers held in insertion-ordered sets. Third, host definitions are parsed into a map
 * keyed by gateway type. Fourth, the account creator for the requested gateway is created. The
 * getters then hand out those sets and the creator. The host version info and the CA bundle are
 * loaded on their first request and cached in fields.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.cardreader.CardReaderConfigurationProvider;
import com.fenterio.commerce.cardreader.CardReaderPluginInterface;
import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.commerce.datatype.annotation.ApiUsageType;
import com.fenterio.commerce.datatype.annotation.CsdkApiUsage;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fasterxml.jackson.databind.ObjectMapper;

import nornelin.content.Activity;
import nornelin.content.Context;
import nornelin.hardware.Connections;
import nornelin.network.NetworkManager;
import nornelin.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class implements common methods used by the currently-supported commerce factories.
 */
public abstract class CommerceFactoryDefaultImplementation implements CommerceFactory {
    /**
     * The leading slash makes Class.getResourceAsStream resolve this from the classpath root
     * rather than from this class's package.
     */
    private static final String CA_BUNDLE_RESOURCE = "/cacert.pem";
    private static final Logger LOGGER = LoggerFactory.getLogger( CommerceFactoryDefaultImplementation.class );
    private static final CommerceLogger COMMERCE_LOGGER = CommerceLogger.getLogger( LOGGER, CommerceFactoryDefaultImplementation.class.getName() );
    private final String devicePluginResource;
    private final String hostPluginResource;
    private final boolean isAndroid;
    /**
     * Filled by loadDevicePluginDefinitions and read once by createDeviceProviders. These lists
     * are only ever appended to, so a second loadPlugins call adds its matches to the earlier
     * ones.
     */
    private final List<DevicePluginDefinition> cardReaderDefinitions = new ArrayList<>();
    /**
     * Plugin-style card reader definitions, which are wrapped in PluginCardReaderProvider and end
     * up in the same cardReaderProviders set as the direct ones.
     */
    private final List<DevicePluginDefinition> cardReaderPluginDefinitions = new ArrayList<>();
    private final List<DevicePluginDefinition> printerDefinitions = new ArrayList<>();
    private final List<DevicePluginDefinition> checkReaderDefinitions = new ArrayList<>();
    /**
     * LinkedHashSet keeps providers in the order they were added: direct card readers first, then
     * plugin-wrapped ones, each in resource order.
     */
    private final Set<DeviceProvider<ECLCardReaderInterface>> cardReaderProviders = new LinkedHashSet<>();
    private final Set<DeviceProvider<ECLPrinterInterface>> printerProviders = new LinkedHashSet<>();
    private final Set<DeviceProvider<ECLCheckReaderInterface>> checkReaderProviders = new LinkedHashSet<>();
    /**
     * Stays null until a host resource parses with a host plugin list. When two definitions with
     * loading order 1 share a gateway type, the later one replaces the earlier.
     */
    private Map<ECLPaymentGatewayType, HostAccountCreatorPluginDefinition> hostAccountCreatorPlugins;
    /**
     * Set only when loadPaymentGatewayPlugin finds an entry for the gateway. getHostVersionInfo
     * reads its class name from here.
     */
    private HostAccountCreatorPluginDefinition hostAccountCreatorPlugin;
    private AccountCreator accountCreator;
    private ECLVersionInfo versionInfo;
    private byte[] caCertificateBundle;

    public CommerceFactoryDefaultImplementation( final String devicePluginResource, final String hostPluginResource, final boolean isAndroid ) {
        this.devicePluginResource = devicePluginResource;
        this.hostPluginResource = hostPluginResource;
        this.isAndroid = isAndroid;
    }

    /**
     * Uses the default host plugin resource path.
     */
    public CommerceFactoryDefaultImplementation( final String devicePluginResource, final boolean isAndroid ) {
        this( devicePluginResource, "/hostAccountCreatorPlugin.json", isAndroid );
    }

    /**
     * The order is required: createDeviceProviders reads the lists filled by the first step, and
     * loadPaymentGatewayPlugin reads the map built by the third.
     */
    @Override
    public void loadPlugins( final ECLPaymentGatewayType paymentGatewayType ) {
        loadDevicePluginDefinitions( paymentGatewayType );
        createDeviceProviders();
        loadHostAccountCreatorPluginDefinitions();
        loadPaymentGatewayPlugin( paymentGatewayType );
    }

    /**
     * Any exception while reading or parsing is only logged. If it happens partway through the
     * loop, the definitions added before it remain in the lists.
     */
    private void loadDevicePluginDefinitions( final ECLPaymentGatewayType paymentGatewayType ) {
        try ( final InputStream in = CommerceFactoryDefaultImplementation.class.getResourceAsStream( devicePluginResource ) ) {
            final DevicePluginPlaceHolder devicePluginPlaceHolder = new ObjectMapper().readValue( in, DevicePluginPlaceHolder.class );

            if ( devicePluginPlaceHolder != null ) {
                final List<DevicePluginDefinition> deviceDefinitions = devicePluginPlaceHolder.getPlugins();
                if ( deviceDefinitions != null && !deviceDefinitions.isEmpty() ) {

                    for ( final DevicePluginDefinition deviceDefinition : deviceDefinitions ) {
                        // Keeps a definition only if its gateway list contains the requested type
                        // and its OS is All or matches the platform. For example, with isAndroid
                        // true, a Windows definition is skipped.
                        if ( deviceDefinition.getPaymentGatewayTypes().contains( paymentGatewayType ) &&
                                ( deviceDefinition.getOperatingSystem() == PluginOperatingSystem.All ||
                                        ( isAndroid && deviceDefinition.getOperatingSystem() == PluginOperatingSystem.Android ) ||
                                        ( !isAndroid && deviceDefinition.getOperatingSystem() == PluginOperatingSystem.Windows ) ) ) {

                            // A type outside these four cases matches no branch and is dropped.
                            switch ( deviceDefinition.getType() ) {
                                case CardReader:
                                    cardReaderDefinitions.add( deviceDefinition );
                                    break;
                                case CardReaderPlugin:
                                    cardReaderPluginDefinitions.add( deviceDefinition );
                                    break;
                                case Printer:
                                    printerDefinitions.add( deviceDefinition );
                                    break;
                                case CheckReader:
                                    checkReaderDefinitions.add( deviceDefinition );
                                    break;
                            }
                        }
                    }
                }
            }
        } catch ( final Exception e ) {
            COMMERCE_LOGGER.error( "failed to parse device plugin configuration resource file {}", devicePluginResource );
        }
    }

    /**
     * Direct card reader classes are loaded before plugin-wrapped ones, which fixes their order in
     * the shared set.
     */
    private void createDeviceProviders() {
        loadDeviceProviders( cardReaderDefinitions, cardReaderProviders, "Card Reader" );
        loadCardReaderProviders( cardReaderPluginDefinitions, cardReaderProviders );
        loadDeviceProviders( printerDefinitions, printerProviders, "Printer" );
        loadDeviceProviders( checkReaderDefinitions, checkReaderProviders, "Checker Reader" );
    }

    /**
     * Each definition is handled on its own: a failure logs a warning and the loop moves on to the
     * next. Classes are loaded without initialization and then built with the dispatcher, context
     * and platform flag. The cast to DeviceProvider<T> is unchecked, so the element type is not
     * verified at runtime.
     */
    @SuppressWarnings( "unchecked" )
    private <T extends ECLDeviceInterface> void loadDeviceProviders( final List<DevicePluginDefinition> deviceDefinitions,
                                                                     final Set<DeviceProvider<T>> deviceProviders,
                                                                     final String name ) {
        if ( !deviceDefinitions.isEmpty() ) {
            final ClassLoader classLoader = getClass().getClassLoader();

            for ( final DevicePluginDefinition deviceDefinition : deviceDefinitions ) {
                try {
                    final Class<?> pluginClass = Class.forName( deviceDefinition.getRootImplementationClass(), false, classLoader );
                    final String rootFactoryImplementationClass = deviceDefinition.getRootFactoryImplementationClass();
                    final boolean hasNoRootFactoryImplementationClass = ECLStringUtil.isNullOrEmpty( rootFactoryImplementationClass, true );
                    final Object deviceObject;

                    // A blank factory class name selects the three-argument constructor. Otherwise
                    // the four-argument constructor receives that name.
                    if ( hasNoRootFactoryImplementationClass ) {
                        final Constructor<?> pluginConstructor = pluginClass.getDeclaredConstructor( ECLDispatcher.class, Context.class, boolean.class );
                        deviceObject = pluginConstructor.newInstance( getDispatcher(), getContext(), isAndroid );
                    } else {
                        final Constructor<?> pluginConstructor = pluginClass.getDeclaredConstructor( ECLDispatcher.class, Context.class, String.class, boolean.class );
                        deviceObject = pluginConstructor.newInstance( getDispatcher(), getContext(), rootFactoryImplementationClass, isAndroid );
                    }

                    // An object that is not a DeviceProvider is discarded without any log entry.
                    if ( deviceObject instanceof DeviceProvider ) {
                        deviceProviders.add( ( (DeviceProvider<T>) deviceObject ) );
                        COMMERCE_LOGGER.info( "loaded {} plugin {}", name, deviceDefinition.getRootImplementationClass() );
                    }
                } catch ( final Exception e ) {
                    COMMERCE_LOGGER.warn( "failed to load {} plugin {} ", name, deviceDefinition.getRootImplementationClass() );
                }
            }
        }
    }

    /**
     * The plugin class needs a public no-argument constructor and must implement
     * CardReaderPluginInterface; otherwise the ClassCastException is caught and logged as a load
     * failure.
     */
    @SuppressWarnings( "unchecked" )
    private <T extends ECLDeviceInterface> void loadCardReaderProviders( final List<DevicePluginDefinition> deviceDefinitions,
                                                                         final Set<DeviceProvider<T>> deviceProviders ) {
        if ( !deviceDefinitions.isEmpty() ) {
            final ClassLoader classLoader = getClass().getClassLoader();

            for ( final DevicePluginDefinition deviceDefinition : deviceDefinitions ) {
                try {
                    final Class<?> pluginClass = Class.forName( deviceDefinition.getRootImplementationClass(), false, classLoader );
                    final CardReaderPluginInterface plugin = (CardReaderPluginInterface) pluginClass.getDeclaredConstructor().newInstance();
                    final String configurationProviderClassName = deviceDefinition.getConfigurationProviderClass();
                    // The configuration provider is optional: a blank class name passes null to
                    // PluginCardReaderProvider.
                    final CardReaderConfigurationProvider configurationProvider = ECLStringUtil.isNullOrEmpty( configurationProviderClassName, false ) ?
                            null :
                            (CardReaderConfigurationProvider) Class.forName( configurationProviderClassName, false, classLoader ).getDeclaredConstructor().newInstance();
                    deviceProviders.add( (DeviceProvider<T>) new PluginCardReaderProvider( getDispatcher(), getContext(), isAndroid, plugin, configurationProvider ) );
                    COMMERCE_LOGGER.info( "loaded card reader plugin {}", deviceDefinition.getRootImplementationClass() );
                } catch ( final Exception e ) {
                    COMMERCE_LOGGER.warn( "failed to load card reader plugin {} ", deviceDefinition.getRootImplementationClass() );
                }
            }
        }
    }

    /**
     * Only definitions with loading order 1 are kept. A resource with an empty host plugin list
     * still yields an empty, non-null map.
     */
    private void loadHostAccountCreatorPluginDefinitions() {
        try ( final InputStream in = CommerceFactoryDefaultImplementation.class.getResourceAsStream( hostPluginResource ) ) {
            final HostAccountCreatorPluginPlaceHolder hostAccountCreatorPluginPlaceHolder = new ObjectMapper().readValue( in, HostAccountCreatorPluginPlaceHolder.class );

            if ( hostAccountCreatorPluginPlaceHolder != null ) {
                final List<HostAccountCreatorPluginDefinition> hostAccountDefinitions = hostAccountCreatorPluginPlaceHolder.getHostPlugins();
                if ( hostAccountDefinitions != null ) {
                    hostAccountCreatorPlugins = new HashMap<>();

                    for ( final HostAccountCreatorPluginDefinition hostPluginDefinition : hostAccountDefinitions ) {
                        if ( hostPluginDefinition.getLoadingOrder() == 1 ) {
                            hostAccountCreatorPlugins.put( hostPluginDefinition.getPaymentGatewayType(), hostPluginDefinition );
                            COMMERCE_LOGGER.info( "loaded host plugin definition for {}", hostPluginDefinition.getPaymentGatewayType() );
                        }
                    }
                }
            }
        } catch ( final Exception e ) {
            COMMERCE_LOGGER.error( "failed to parse host plugin configuration resource file {}", hostPluginResource );
        }
    }

    /**
     * When there is no map or no entry for the gateway, accountCreator stays null.
     * hostAccountCreatorPlugin is assigned before class loading, so the version info lookup can
     * still run even if the creator class fails.
     */
    private void loadPaymentGatewayPlugin( final ECLPaymentGatewayType paymentGatewayType ) {
        if ( hostAccountCreatorPlugins != null && !hostAccountCreatorPlugins.isEmpty() ) {
            final HostAccountCreatorPluginDefinition accountCreatorPluginDefinition = hostAccountCreatorPlugins.get( paymentGatewayType );

            if ( accountCreatorPluginDefinition != null ) {
                hostAccountCreatorPlugin = accountCreatorPluginDefinition;

                try {
                    final ClassLoader classLoader = getClass().getClassLoader();
                    final Class<?> clazz = Class.forName( accountCreatorPluginDefinition.getHostAccountCreatorClass(), false, classLoader );
                    final Object rootObject = clazz.getDeclaredConstructor().newInstance();

                    if ( rootObject instanceof AccountCreator ) {
                        accountCreator = (AccountCreator) rootObject;
                        COMMERCE_LOGGER.info( "loadPaymentGatewayPlugin created account creator for {}", paymentGatewayType );
                    }
                } catch ( final Exception ignored ) {
                    // Any exception reaches this handler, not only a missing class.
                    COMMERCE_LOGGER.error( "loadPaymentGatewayPlugin {} class not found", paymentGatewayType );
                }
            }
        }
    }

    /**
     * getVersionInfo is invoked with a null target, so it must be a static method. Without a
     * selected host plugin, the NullPointerException is swallowed and null is returned. A null
     * result is not cached, so every later call tries again.
     */
    protected ECLVersionInfo getHostVersionInfo() {
        if ( versionInfo == null ) {
            try {
                final ClassLoader classLoader = getClass().getClassLoader();
                final Class<?> clazz = Class.forName( hostAccountCreatorPlugin.getHostAccountVersionInfoClass(), false, classLoader );
                versionInfo = (ECLVersionInfo) clazz.getMethod( "getVersionInfo" ).invoke( null );
            } catch ( final Exception ignored ) {
                /* fall through to null response */
            }
        }
        return versionInfo;
    }

    private String getStoreAndForwardClassName() {
        return isAndroid ?
                "com.fenterio.commerce.saf.StoreAndForwardFactoryAndroid" :
                "com.fenterio.commerce.saf.StoreAndForwardFactory";
    }

    /**
     * A new instance is created on each call and not cached. Null means the class was absent,
     * failed to construct, or did not implement the interface.
     */
    @Override
    public ECLStoreAndForwardFactoryInterface getStoreAndForward() {
        try {
            final ClassLoader classLoader = getClass().getClassLoader();
            final Object storeAndForwardInterface = Class.forName( getStoreAndForwardClassName(), false, classLoader ).getDeclaredConstructor().newInstance();

            if ( storeAndForwardInterface instanceof ECLStoreAndForwardFactoryInterface ) {
                return (ECLStoreAndForwardFactoryInterface) storeAndForwardInterface;
            } else {
                COMMERCE_LOGGER.info( "storeAndForward not usable" );
            }
        } catch ( final Exception ignored ) {
            COMMERCE_LOGGER.info( "storeAndForward class not found" );
        }
        return null; // SAF didn't create
    }

    /**
     * Copies the resource in 1 KB chunks. A missing resource gives a null stream, so read throws a
     * NullPointerException, which is caught. After a failure the field stays null and the next
     * call retries. The cached array itself is returned, so every caller shares it.
     */
    @Override
    public byte[] getDefaultTrustedCaCertificateBundle() {
        if ( caCertificateBundle == null ) {
            try ( final InputStream caBundleInput = CommerceFactoryDefaultImplementation.class.getResourceAsStream( CA_BUNDLE_RESOURCE ); final ByteArrayOutputStream caBundleOutput = new ByteArrayOutputStream() ) {
                final byte[] buffer = new byte[1024];
                int len;
                while ( ( len = caBundleInput.read( buffer ) ) > 0 ) {
                    caBundleOutput.write( buffer, 0, len );
                }
                caCertificateBundle = caBundleOutput.toByteArray();
            } catch ( final IOException | NullPointerException ignored ) {
                COMMERCE_LOGGER.error( "Failed to load included trusted CA certificate bundle from resource /cacert.pem" );
            }
        }
        return caCertificateBundle;
    }

    @Override
    public AccountCreator getAccountCreator() {
        return accountCreator;
    }

    @CsdkApiUsage( apiType = ApiUsageType.TEST )
    public Map<ECLPaymentGatewayType, HostAccountCreatorPluginDefinition> getHostAccountCreatorPluginDefinitions() {
        // A read-only view of the live map, or null if the host resource never produced a list.
        return hostAccountCreatorPlugins == null ? null : Collections.unmodifiableMap( hostAccountCreatorPlugins );
    }

    @Override
    public Set<DeviceProvider<ECLCardReaderInterface>> getCardReaders() {
        // The live set is returned, not a copy.
        return cardReaderProviders;
    }

    @Override
    public Set<DeviceProvider<ECLPrinterInterface>> getPrinters() {
        return printerProviders;
    }

    @Override
    public Set<DeviceProvider<ECLCheckReaderInterface>> getCheckReaders() {
        return checkReaderProviders;
    }

    /**
     * This class ignores transport injection and the PIN entry activity, and the getters below
     * return null.
     */
    @Override
    public void injectTransport( final Transport transport ) {
    }

    @Override
    public void setPinEntryActivity( final Activity activity ) {
    }

    @Override
    public NetworkManager getNetworkManager() {
        return null;
    }

    @Override
    public Connections getConnections() {
        return null;
    }

    @Override
    public Activity getPinEntryActivity() {
        return null;
    }

    @Override
    public Base64 getBase64() {
        return null;
    }

    @Override
    public Set<List<ECLVersionInfo>> getVersionInfo() {
        return null;
    }
}
