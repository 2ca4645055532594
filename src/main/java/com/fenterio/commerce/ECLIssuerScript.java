package com.fenterio.commerce;

/** The Issuer Script.
 *
 */
public class ECLIssuerScript {
    /** The message source/format.
     *
     */
    public enum IssuerScriptType {
        /** Format type 1. */
        IssuerScriptType_1,
        /** Format type 2. */
        IssuerScriptType_2,
        /** Unknown. */
        Unknown,
    }

    private IssuerScriptType type;

    private String script;

    /**
     * Leaves the script null with type Unknown.
     */
    public ECLIssuerScript()
    {
        this.type = IssuerScriptType.Unknown;
    }

    /** Creates the Issuer Script.
     * @param type Type of the message.
     * @param script data.
     */
    public ECLIssuerScript(IssuerScriptType type, String script)
    {
        this.type = type;
        this.script = script;
    }

    /** Parses the Issuer Script.
     * @param script The string containing the script data. The first 2 characters must contain
     *               the tag value (71 or 72).
     */
    public ECLIssuerScript(String script) {
        // Null input, or any prefix other than 71 or 72, leaves type Unknown and the script null.
        this.type = IssuerScriptType.Unknown;

        if (script != null) {
            if (script.startsWith("71")) {
                this.type = IssuerScriptType.IssuerScriptType_1;
            }
            else if (script.startsWith("72")) {
                this.type = IssuerScriptType.IssuerScriptType_2;
            }

            // The first four characters, two of tag and two of length, are dropped; "7105AABBCC"
            // keeps "AABBCC". The length characters are not checked. Input of four characters or
            // fewer keeps the type but leaves the script null.
            if (this.type != IssuerScriptType.Unknown && script.length() > 4) {
                // skip the tag and length characters
                this.script = script.substring(4);
            }
        }
    }

    /** The message type.
     * @return the message type
     */
    public IssuerScriptType getType() {return this.type;}

    /** The data. This is the script, it does not include the tag and length.
     * @return the script data
     */
    public String getScript() {return this.script;}

    public void setScript(String script) {this.script = script;}

    public void setType(IssuerScriptType type) {this.type = type;}
}
