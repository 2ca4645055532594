// Stand-in for the Converge payment gateway (a server that can't be had here): a small HTTP server
// on 127.0.0.1 that reads the form-encoded "xmldata=<txn>...</txn>" requests the SDK posts to
// processxml.do and accountxml.do, checks the merchant credentials it was started with, approves a
// card sale below its decline amount and declines one at or above it, answers card lookups (no HSA
// card), and keeps what it approved so that void, refund, completion, pre-auth increment, tip adjust,
// EMV update, signature, query, settlement and email receipts act on it. The account information
// reports the market segment the starter chose (RETAIL unless chosen); a balance inquiry answers the
// starting balance the starter chose (none unless chosen) less what it approved on the card. The
// merchant's credit surcharge, service fee and currency conversion (DCC) are off unless the starter
// chooses them; the eligibility lookup answers the surcharge, or the percentage fee on the request's
// amount or the fixed fee, and, with DCC, for cards in the currency the starter chose (not USD), the cardholder amount
// at its rate with a token, and a sale answers the surcharge, fee and conversion it carries. A debit
// sale or balance inquiry without the PIN block and its KSN is refused (4009). A sale's tip
// (ssl_tip_amount, part of its ssl_amount) is kept with it and answered. Each
// answer is a "<txn>" element with ssl_* fields, or errorCode/errorName/errorMessage.
package standin.gateway;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConvergeGatewayServer extends StandInHttpServer<ConvergeGatewayServer> {
    private static final Pattern FIELD = Pattern.compile("<(\\w+)>([^<]*)</\\1>");
    /** The kind of transaction a reply names for each request type, as searches report it too. */
    private static final Map<String, String> KINDS = new LinkedHashMap<>();

    static {
        String[][] kinds = {{"ccsale", "SALE"}, {"cashsale", "SALE"}, {"emvchipsale", "EMVCHIPSALE"},
                {"emvswipesale", "EMVSWIPESALE"}, {"dbpurchase", "PURCHASE"}, {"ccauthonly", "AUTHONLY"},
                {"emvchipauthonly", "EMVCHIPAUTHONLY"}, {"emvswipeauthonly", "EMVSWIPEAUTHONLY"}, {"ccreturn", "RETURN"},
                {"dbreturn", "RETURN"}, {"cccredit", "RETURN"}, {"cashcredit", "RETURN"}, {"emvchipreturn", "EMVCHIPRETURN"},
                {"ccvoid", "VOID"}, {"emvreverse", "VOID"}, {"cccomplete", "COMPLETE"}, {"ccdelete", "DELETE"},
                {"ccupdatetip", "UPDATETIP"}, {"ccforce", "FORCE"}, {"ccsignature", "SIGNATURE"}};
        for (String[] kind : kinds) {
            KINDS.put(kind[0], kind[1]);
        }
    }

    private final String merchantId;
    private final String userId;
    private final String pin;
    private final BigDecimal declineAmount;
    private String marketSegment = "RETAIL";
    private BigDecimal startingBalance = BigDecimal.ZERO;
    private BigDecimal creditSurchargePercent;
    private String serviceFeeType;
    private BigDecimal serviceFeeValue;
    private boolean dcc;
    private String cardCurrency = "USD";
    private BigDecimal cardRate = BigDecimal.ONE;
    private final Set<String> dccTokens = new HashSet<>();
    private final Map<String, Txn> transactions = new LinkedHashMap<>();
    private final List<String> emailsSent = new ArrayList<>();
    private final AtomicLong sequence = new AtomicLong();

    /** A transaction this gateway approved. */
    static final class Txn {
        final String id;
        final String type;
        final Date time;
        BigDecimal amount;
        BigDecimal tip = BigDecimal.ZERO;
        BigDecimal refunded = BigDecimal.ZERO;
        String status = "OPN";
        boolean settled;
        final Map<String, String> fields;

        Txn(String id, String type, BigDecimal amount, Map<String, String> fields) {
            this.id = id;
            this.type = type;
            this.amount = amount;
            this.fields = fields;
            this.time = new Date();
        }
    }

    public ConvergeGatewayServer(String merchantId, String userId, String pin, BigDecimal declineAmount) {
        this.merchantId = merchantId;
        this.userId = userId;
        this.pin = pin;
        this.declineAmount = declineAmount;
    }

    /** The market segment that the account information reports (RETAIL, SERVICE, RESTAURANT, ...). */
    public synchronized ConvergeGatewayServer withMarketSegment(String segment) {
        marketSegment = segment;
        return this;
    }

    /** The balance each card has before this gateway approved anything on it. */
    public synchronized ConvergeGatewayServer withStartingBalance(BigDecimal balance) {
        startingBalance = balance;
        return this;
    }

    /** The merchant's credit surcharge, a percent of each credit sale's amount. */
    public synchronized ConvergeGatewayServer withCreditSurcharge(BigDecimal percent) {
        creditSurchargePercent = percent;
        return this;
    }

    /** The merchant's service fee: type "A", a fixed amount of value, or "P", value percent of the amount. */
    public synchronized ConvergeGatewayServer withServiceFee(String type, BigDecimal value) {
        serviceFeeType = type;
        serviceFeeValue = value;
        return this;
    }

    /**
     * The merchant offers currency conversion (DCC), and the cards this gateway sees are in cardCurrency (offered when
     * it is not USD, the account's) at rate, the card's amount for 1 USD.
     */
    public synchronized ConvergeGatewayServer withDcc(String cardCurrency, BigDecimal rate) {
        dcc = true;
        this.cardCurrency = cardCurrency;
        cardRate = rate;
        return this;
    }

    public synchronized List<String> getEmailsSent() {
        return new ArrayList<>(emailsSent);
    }

    void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String reply;
        synchronized (this) {
            reply = answer(parse(body));
        }
        reply(exchange, 200, "text/xml; charset=UTF-8", reply.getBytes(StandardCharsets.UTF_8));
    }

    /** Reads the flat ssl_* elements of "xmldata=<txn>...</txn>"; each value is URL-encoded XML text. */
    static Map<String, String> parse(String body) {
        String xml = body.startsWith("xmldata=") ? body.substring("xmldata=".length()) : body;
        Map<String, String> fields = new LinkedHashMap<>();
        Matcher m = FIELD.matcher(xml);
        while (m.find()) {
            String value = URLDecoder.decode(m.group(2), StandardCharsets.UTF_8)
                    .replace("&lt;", "<").replace("&gt;", ">").replace("&apos;", "'")
                    .replace("&quot;", "\"").replace("&amp;", "&");
            fields.put(m.group(1).toLowerCase(Locale.US), value);
        }
        return fields;
    }

    private String answer(Map<String, String> request) {
        if (!merchantId.equals(request.get("ssl_merchant_id")) || !userId.equals(request.get("ssl_user_id"))
                || !pin.equals(request.get("ssl_pin"))) {
            return error("4025", "Invalid Credentials", "The credentials supplied in the authorization request are invalid.");
        }
        String type = request.getOrDefault("ssl_transaction_type", "").toLowerCase(Locale.US);
        if (type.matches("dbpurchase|dbbainquiry") && (request.getOrDefault("ssl_pin_block", "").isEmpty()
                || request.getOrDefault("ssl_dukpt", "").isEmpty())) {
            return error("4009", "Required Field Not Supplied", "A debit card transaction needs the PIN block and its KSN.");
        }
        switch (type) {
            case "terminalsetup":
                return accountInformation();
            case "ccvoid":
            case "emvreverse":
            case "ccdelete":
                return voidTransaction(request);
            case "ccreturn":
            case "emvchipreturn":
            case "dbreturn":
            case "cashcredit":
            case "cccredit":
                return refund(request, type);
            case "cccomplete":
                return complete(request);
            case "authonlyincrement":
                return increment(request);
            case "ccbalinquiry":
            case "dbbainquiry":
            case "fsbainquiry":
            case "cbbainquiry":
                return balance(request, type);
            case "ccupdatetip":
                return updateTip(request);
            case "txnquery":
                return query(request);
            case "settle":
                return settle();
            case "txnemail":
                return email(request);
            case "emveligibility":
                return eligibility(request);
            case "binlookup":
            case "servicefeelookup": {
                Map<String, String> reply = ok(type);
                reply.put("hsa", "N");
                return txn(reply);
            }
            case "emvchipupdatetxn":
            case "ccsignature":
                return update(request);
            case "emvkeyexchange":
            case "caddbkeyexchange":
                return txn(ok(type));
            default:
                return sale(request, type);
        }
    }

    private String sale(Map<String, String> request, String type) {
        BigDecimal amount = amount(request.get("ssl_amount"));
        if (amount == null) {
            return invalidAmount();
        }
        Map<String, String> reply = ok(type);
        BigDecimal surcharge = amount(request.get("ssl_credit_surcharge_amount"));
        if (surcharge != null) {
            reply.put("ssl_base_amount", amount.toPlainString());
            reply.put("ssl_credit_surcharge_amount", surcharge.toPlainString());
            amount = amount.add(surcharge);
        }
        reply.put("ssl_amount", amount.toPlainString());
        BigDecimal fee = "1".equals(request.get("ssl_service_fee_agree")) ? amount(request.get("ssl_service_fee_calculated_amount")) : null;
        if (fee != null) {
            reply.put("ssl_service_fee_amount", fee.toPlainString());
        }
        if (dccTokens.contains(request.get("ssl_dcc_token"))) {
            conversion(amount, reply);
        }
        copy(request, reply, "ssl_merchant_txn_id", "ssl_client_txn_id", "ssl_description");
        if (type.matches("ccsale|ccforce|ccauthonly|dbpurchase|emv(chip|swipe)(sale|authonly)") && !carriesCard(request)) {
            return error("4009", "Required Field Not Supplied", "The request carries no card data.");
        }
        // the masked number and card scheme of the card the sale carries; none when it can't be read
        String card = cardNumber(request);
        if (card != null) {
            reply.put("ssl_card_number", StandInTrackCipher.mask(card, 2, '*'));
            reply.put("ssl_card_short_description", cardScheme(card));
        }
        reply.put("ssl_card_type", type.startsWith("cash") ? "CASH" : "CREDITCARD");
        String id = newTransactionId();
        reply.put("ssl_txn_id", id);
        if (amount.compareTo(declineAmount) >= 0) {
            reply.put("ssl_result", "1");
            reply.put("ssl_result_message", "DECLINED");
            reply.put("ssl_approval_code", "");
            return txn(reply);
        }
        reply.put("ssl_approval_code", String.format(Locale.US, "%06d", 100000 + sequence.get() % 900000));
        Txn txn = new Txn(id, type, amount, reply);
        txn.status = type.contains("authonly") ? "PEN" : "OPN";
        // a tip sent with the sale is part of its amount: kept apart from the base, and answered
        BigDecimal tip = amount(request.get("ssl_tip_amount"));
        if (tip != null) {
            txn.amount = amount.subtract(tip);
            txn.tip = tip;
            reply.put("ssl_tip_amount", tip.toPlainString());
        }
        transactions.put(id, txn);
        return txn(reply);
    }

    /**
     * The credit surcharge, or else a percentage service fee, on the request's amount, or a fixed service fee, and for a card in another
     * currency than USD, when DCC is on, its amount in the card's currency with a token for the sale to carry.
     */
    private String eligibility(Map<String, String> request) {
        BigDecimal amount = amount(request.get("ssl_amount"));
        if (amount == null) {
            return invalidAmount();
        }
        Map<String, String> reply = ok("emveligibility");
        reply.put("hsa", "N");
        reply.put("ssl_amount", amount.toPlainString());
        if (creditSurchargePercent != null) {
            reply.put("ssl_credit_surcharge_amount", percent(amount, creditSurchargePercent).toPlainString());
        } else if ("P".equals(serviceFeeType)) {
            reply.put("ssl_service_fee_amount", percent(amount, serviceFeeValue).toPlainString());
        } else if ("A".equals(serviceFeeType)) {
            reply.put("ssl_service_fee_amount", serviceFeeValue.toPlainString());
        }
        if (dcc && !"USD".equals(cardCurrency) && carriesCard(request)) {
            String token = "DCC" + String.format(Locale.US, "%08d", sequence.incrementAndGet());
            dccTokens.add(token);
            reply.put("id", token);
            conversion(amount, reply);
        }
        return txn(reply);
    }

    /** The amount in the card's currency at its rate. */
    private void conversion(BigDecimal amount, Map<String, String> reply) {
        reply.put("ssl_cardholder_amount", amount.multiply(cardRate).setScale(2, RoundingMode.HALF_UP).toPlainString());
        reply.put("ssl_cardholder_currency", cardCurrency);
        reply.put("ssl_conversion_rate", cardRate.toPlainString());
    }

    private static BigDecimal percent(BigDecimal amount, BigDecimal percent) {
        return amount.multiply(percent).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
    }

    private String voidTransaction(Map<String, String> request) {
        Txn txn = transactions.get(request.get("ssl_txn_id"));
        if (txn == null || "VOD".equals(txn.status) || txn.settled) {
            return error("5040", "Invalid Transaction ID", "The transaction ID is invalid for this transaction type");
        }
        txn.status = "VOD";
        Map<String, String> reply = ok(request.get("ssl_transaction_type"));
        reply.put("ssl_txn_id", txn.id);
        reply.put("ssl_amount", txn.amount.toPlainString());
        return txn(reply);
    }

    /** EMV completion data or a signature sent after the authorization: acts on the kept transaction. */
    private String update(Map<String, String> request) {
        Txn txn = transactions.get(request.get("ssl_txn_id"));
        if (txn == null) {
            return error("5040", "Invalid Transaction ID", "The transaction ID is invalid for this transaction type");
        }
        Map<String, String> reply = ok(request.get("ssl_transaction_type"));
        reply.put("ssl_txn_id", txn.id);
        reply.put("ssl_amount", txn.amount.toPlainString());
        return txn(reply);
    }

    private String refund(Map<String, String> request, String type) {
        String original = request.get("ssl_txn_id");
        BigDecimal amount = amount(request.get("ssl_amount"));
        Map<String, String> reply = ok(type);
        if (original != null) {
            Txn txn = transactions.get(original);
            if (txn == null || "VOD".equals(txn.status)) {
                return error("5040", "Invalid Transaction ID", "The transaction ID is invalid for this transaction type");
            }
            BigDecimal left = txn.amount.add(txn.tip).subtract(txn.refunded);
            if (amount == null) {
                amount = left;
            }
            if (amount.compareTo(left) > 0) {
                return error("5006", "Refund Amount Exceeds Limit", "The refund amount exceeds the original transaction amount.");
            }
            txn.refunded = txn.refunded.add(amount);
        } else if (amount == null) {
            return invalidAmount();
        }
        String id = newTransactionId();
        reply.put("ssl_txn_id", id);
        reply.put("ssl_amount", amount.toPlainString());
        reply.put("ssl_approval_code", String.format(Locale.US, "%06d", 100000 + sequence.get() % 900000));
        transactions.put(id, new Txn(id, type, amount, reply));
        return txn(reply);
    }

    private String complete(Map<String, String> request) {
        Txn txn = transactions.get(request.get("ssl_txn_id"));
        if (txn == null || !"PEN".equals(txn.status)) {
            return error("5040", "Invalid Transaction ID", "The transaction ID is invalid for this transaction type");
        }
        BigDecimal amount = amount(request.get("ssl_amount"));
        if (amount != null) {
            txn.amount = amount;
        }
        txn.status = "OPN";
        Map<String, String> reply = ok("cccomplete");
        reply.put("ssl_txn_id", txn.id);
        reply.put("ssl_amount", txn.amount.toPlainString());
        return txn(reply);
    }

    /** Raises the pending pre-auth it names by the amount asked, approved below the decline amount. */
    private String increment(Map<String, String> request) {
        Txn txn = transactions.get(request.get("ssl_txn_id"));
        BigDecimal amount = amount(request.get("ssl_amount"));
        if (txn == null || !"PEN".equals(txn.status)) {
            return error("5040", "Invalid Transaction ID", "The transaction ID is invalid for this transaction type");
        }
        if (amount == null) {
            return invalidAmount();
        }
        Map<String, String> reply = ok("authonlyincrement");
        reply.put("ssl_txn_id", txn.id);
        copy(txn.fields, reply, "ssl_card_number", "ssl_card_short_description", "ssl_card_type");
        reply.put("ssl_amount", amount.toPlainString());
        if (amount.compareTo(declineAmount) >= 0) {
            reply.put("ssl_result", "1");
            reply.put("ssl_result_message", "DECLINED");
            return txn(reply);
        }
        txn.amount = txn.amount.add(amount);
        reply.put("ssl_approval_code", txn.fields.get("ssl_approval_code"));
        return txn(reply);
    }

    /** The card's starting balance less what this gateway approved on it and still holds (not voided or refunded). */
    private String balance(Map<String, String> request, String type) {
        String number = cardNumber(request);
        String card = number == null ? null : StandInTrackCipher.mask(number, 2, '*');
        BigDecimal balance = startingBalance;
        for (Txn txn : transactions.values()) {
            if (card != null && card.equals(txn.fields.get("ssl_card_number")) && !"VOD".equals(txn.status)) {
                balance = balance.subtract(txn.amount.add(txn.tip).subtract(txn.refunded));
            }
        }
        Map<String, String> reply = ok(type);
        if (card != null) {
            reply.put("ssl_card_number", card);
        }
        reply.put("ssl_account_balance", balance.toPlainString());
        return txn(reply);
    }

    private String updateTip(Map<String, String> request) {
        Txn txn = transactions.get(request.get("ssl_txn_id"));
        BigDecimal tip = amount(request.get("ssl_tip_amount"));
        if (txn == null || txn.settled || "VOD".equals(txn.status)) {
            return error("5040", "Invalid Transaction ID", "The transaction ID is invalid for this transaction type");
        }
        if (tip == null) {
            return error("5050", "Invalid Tip", "The ssl_tip_amount supplied is invalid.");
        }
        txn.tip = tip;
        Map<String, String> reply = ok("ccupdatetip");
        reply.put("ssl_txn_id", txn.id);
        reply.put("ssl_amount", txn.amount.toPlainString());
        reply.put("ssl_tip_amount", tip.toPlainString());
        return txn(reply);
    }

    private String query(Map<String, String> request) {
        String id = request.get("ssl_txn_id");
        SimpleDateFormat day = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        StringBuilder list = new StringBuilder();
        int count = 0;
        for (Txn txn : transactions.values()) {
            if (id != null && !id.isEmpty() && !id.equals(txn.id)) {
                continue;
            }
            if (!inRange(day, txn.time, request.get("ssl_search_start_date"), request.get("ssl_search_end_date"))) {
                continue;
            }
            Map<String, String> fields = new LinkedHashMap<>(txn.fields);
            fields.put("ssl_amount", txn.amount.toPlainString());
            fields.put("ssl_trans_status", txn.status);
            fields.put("ssl_tip_amount", txn.tip.toPlainString());
            fields.put("ssl_txn_time", time(txn.time));
            list.append(txn(fields));
            count++;
        }
        return "<txnlist><ssl_txn_count>" + count + "</ssl_txn_count>" + list + "</txnlist>";
    }

    private String settle() {
        int count = 0;
        BigDecimal total = BigDecimal.ZERO;
        for (Txn txn : transactions.values()) {
            if (!txn.settled && "OPN".equals(txn.status)) {
                txn.settled = true;
                txn.status = "STL";
                count++;
                total = total.add(txn.amount).add(txn.tip);
            }
        }
        Map<String, String> reply = ok("settle");
        reply.put("ssl_txn_main_count", String.valueOf(count));
        reply.put("ssl_txn_main_amount", total.toPlainString());
        return txn(reply);
    }

    private String email(Map<String, String> request) {
        Txn txn = transactions.get(request.get("ssl_txn_id"));
        String address = request.get("ssl_email");
        if (txn == null) {
            return error("5040", "Invalid Transaction ID", "The transaction ID is invalid for this transaction type");
        }
        if (address == null || !address.contains("@")) {
            return error("5058", "Invalid Email", "The email address supplied is invalid.");
        }
        emailsSent.add(txn.id + " " + address);
        Map<String, String> reply = ok("txnemail");
        reply.put("ssl_txn_id", txn.id);
        reply.put("ssl_result_message", "Email sent");
        return txn(reply);
    }

    private String accountInformation() {
        Map<String, String> reply = new LinkedHashMap<>();
        reply.put("vm_friendly_name", "Stand-in Merchant " + merchantId);
        reply.put("vm_currency", "USD");
        reply.put("vm_region", "USA");
        reply.put("vm_status", "Active");
        reply.put("POSLanguage", "en_US");
        reply.put("vm_market_segment", marketSegment);
        if (creditSurchargePercent != null) {
            reply.put("CreditSurcharge", "Y");
            reply.put("CreditSurchargePercent", creditSurchargePercent.toPlainString());
        }
        if (serviceFeeType != null) {
            reply.put("ServiceFeeEnabled", "Y");
            reply.put("ServiceFeeType", serviceFeeType);
            reply.put("ServiceFeeValue", serviceFeeValue.toPlainString());
            reply.put("ServiceFeeRefundable", "N");
        }
        reply.put("DCC", dcc ? "Y" : "N");
        reply.put("Visa", "Y");
        reply.put("MasterCard", "Y");
        reply.put("Discover", "Y");
        reply.put("AmEx", "Y");
        reply.put("JCB", "N");
        reply.put("CUP", "N");
        reply.put("EnableVMM", "Y");
        reply.put("vm_tokenization", "N");
        reply.put("ContactEmail", "merchant@localhost");
        return txn(reply);
    }

    private Map<String, String> ok(String type) {
        Map<String, String> reply = new LinkedHashMap<>();
        reply.put("ssl_result", "0");
        reply.put("ssl_result_message", "APPROVAL");
        String kind = type == null ? "" : type.toLowerCase(Locale.US);
        reply.put("ssl_transaction_type", KINDS.getOrDefault(kind, kind.toUpperCase(Locale.US)));
        reply.put("ssl_txn_time", time(new Date()));
        return reply;
    }

    private String newTransactionId() {
        return new SimpleDateFormat("ddMMyy", Locale.US).format(new Date()) + "A15-" + String.format(Locale.US, "%08d", sequence.incrementAndGet());
    }

    private static boolean inRange(SimpleDateFormat day, Date time, String from, String to) {
        try {
            if (from != null && !from.isEmpty() && time.before(day.parse(from))) {
                return false;
            }
            return to == null || to.isEmpty() || time.before(new Date(day.parse(to).getTime() + 24L * 3600 * 1000));
        } catch (java.text.ParseException e) {
            return true;
        }
    }

    private static boolean carriesCard(Map<String, String> request) {
        for (String name : new String[]{"ssl_card_number", "ssl_tlv_enc", "ssl_enc_track_data", "ssl_encrypted_track1_data",
                "ssl_encrypted_track2_data", "ssl_track_data", "ssl_token"}) {
            if (request.get(name) != null && !request.get(name).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /** The number of the card the request carries: keyed, the chip's tag 5A, or tracks in the reader stand-ins' encoding; null if none can be read. */
    private static String cardNumber(Map<String, String> request) {
        String keyed = request.get("ssl_card_number");
        if (keyed != null && keyed.matches("\\d{12,19}")) {
            return keyed;
        }
        String chip = tag5A(request.get("ssl_tlv_enc"));
        if (chip != null) {
            return chip;
        }
        String ksn = request.get("ssl_ksn");
        for (String name : new String[]{"ssl_enc_track_data", "ssl_encrypted_track1_data", "ssl_encrypted_track2_data"}) {
            String number = ksn == null || request.get(name) == null ? null : StandInTrackCipher.cardNumber(ksn, request.get(name));
            if (number != null) {
                return number;
            }
        }
        return null;
    }

    /** The card number (tag 5A, its padding F dropped) of the chip data's TLV hex; null if it has none. */
    private static String tag5A(String tlv) {
        try {
            for (int i = 0; tlv != null && i < tlv.length(); ) {
                int end = i + 2;
                if ((Integer.parseInt(tlv.substring(i, end), 16) & 0x1F) == 0x1F) { // a longer tag: its next bytes while bit 8 is set
                    do {
                        end += 2;
                    } while ((Integer.parseInt(tlv.substring(end - 2, end), 16) & 0x80) != 0);
                }
                String tag = tlv.substring(i, end);
                int length = Integer.parseInt(tlv.substring(end, end += 2), 16);
                if (length > 0x80) { // the length in the next (length - 0x80) bytes
                    length = Integer.parseInt(tlv.substring(end, end += 2 * (length - 0x80)), 16);
                }
                i = end + 2 * length;
                if ("5A".equalsIgnoreCase(tag)) {
                    String number = tlv.substring(end, i).replaceAll("[Ff]+$", "");
                    return number.matches("\\d{12,19}") ? number : null;
                }
            }
        } catch (RuntimeException e) {
            // not TLV
        }
        return null;
    }

    /** The card scheme of a card number's leading digits, as Converge's short description names it. */
    private static String cardScheme(String number) {
        if (number.startsWith("4")) {
            return "VISA";
        } else if (number.matches("(5[1-5]|2[2-7]).*")) {
            return "MC";
        } else if (number.matches("3[47].*")) {
            return "AMEX";
        } else if (number.matches("6(011|5|4[4-9]).*")) {
            return "DISC";
        }
        return null;
    }

    private static BigDecimal amount(String value) {
        try {
            return value == null || value.isEmpty() ? null : new BigDecimal(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static void copy(Map<String, String> from, Map<String, String> to, String... names) {
        for (String name : names) {
            if (from.get(name) != null) {
                to.put(name, from.get(name));
            }
        }
    }

    private static String time(Date date) {
        return new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US).format(date);
    }

    private static String invalidAmount() {
        return error("5002", "Invalid Amount", "The amount supplied in the authorization request is invalid.");
    }

    private static String error(String code, String name, String message) {
        return "<txn><errorCode>" + code + "</errorCode><errorName>" + xml(name) + "</errorName><errorMessage>"
                + xml(message) + "</errorMessage></txn>";
    }

    private static String txn(Map<String, String> fields) {
        StringBuilder out = new StringBuilder("<txn>");
        for (Map.Entry<String, String> field : fields.entrySet()) {
            out.append('<').append(field.getKey()).append('>').append(xml(field.getValue()))
                    .append("</").append(field.getKey()).append('>');
        }
        return out.append("</txn>").toString();
    }

    private static String xml(String value) {
        return value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
