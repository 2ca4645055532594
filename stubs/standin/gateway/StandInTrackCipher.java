// Stand-in for the card readers' track encryption and the gateway's key that undoes it (neither can be had
// here). It is NOT the product's cipher nor any real one: a reversible stand-in encoding. The clear tracks are
// XORed with a keystream of SHA-256 blocks of the key serial number (KSN) the reader takes for each read, and
// handed over as hex. The ROAM and Ingenico reader stand-ins encrypt a swipe with it; ConvergeGatewayServer
// decrypts it to read the card number.
package standin.gateway;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandInTrackCipher {
    /** A track's card number: "%B<number>^" on track 1, ";<number>=" on track 2. */
    private static final Pattern CARD_NUMBER = Pattern.compile("(?:%B(\\d{12,19})\\^)|(?:;(\\d{12,19})=)");

    private StandInTrackCipher() {
    }

    /** The tracks encrypted under the KSN, as hex. */
    public static String encrypt(String ksn, String tracks) {
        return HexFormat.of().withUpperCase().formatHex(keystream(ksn, tracks.getBytes(StandardCharsets.ISO_8859_1)));
    }

    /** The card number of tracks encrypted under the KSN; null when they are not in this encoding. */
    public static String cardNumber(String ksn, String encrypted) {
        try {
            String tracks = new String(keystream(ksn, HexFormat.of().parseHex(encrypted)), StandardCharsets.ISO_8859_1);
            Matcher m = CARD_NUMBER.matcher(tracks);
            return m.find() ? (m.group(1) != null ? m.group(1) : m.group(2)) : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** The card number as shown: its first digits and last four, the others masked with the fill. */
    public static String mask(String number, int first, char fill) {
        return number.substring(0, first) + String.valueOf(fill).repeat(number.length() - first - 4) + number.substring(number.length() - 4);
    }

    private static byte[] keystream(String ksn, byte[] data) {
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            byte[] out = new byte[data.length];
            byte[] block = null;
            for (int i = 0; i < data.length; i++) {
                if (i % 32 == 0) {
                    block = sha.digest((ksn + ":" + i / 32).getBytes(StandardCharsets.US_ASCII));
                }
                out[i] = (byte) (data[i] ^ block[i % 32]);
            }
            return out;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
