package nornelin.network;

/**
 * The device's network, handed to the card reader connections that use it.
 */
public class NetworkManager {
}
