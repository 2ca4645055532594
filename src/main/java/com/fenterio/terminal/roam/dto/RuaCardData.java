package com.fenterio.terminal.roam.dto;

import com.fenterio.commerce.datatype.ECLCardEncryptionFormat;
import com.fenterio.commerce.datatype.ECLEmvCardEntryType;
import com.fenterio.terminal.roam.RuaCardReadSource;
import com.fenterio.terminal.roam.transaction.RuaTrackDataFormat;

import java.io.Serializable;

/**
 * Card read result. Defaults are read source UNKNOWN, encryption format ROAM_GENERIC_TDES, EMV
 * entry type UNSET, and encrypted and fallback false. Every other field stays null or false until
 * set.
 */
public class RuaCardData
    implements Serializable
{
  /**
   * Format code of the track data.
   */
  private String           formatCode;
  /**
   * Defines the source of the card data.
   */
  private RuaCardReadSource cardReadSource                      = RuaCardReadSource.UNKNOWN;
  /**
   * Defines the format of the track data.
   */
  private RuaTrackDataFormat trackDataFormat;
  /**
   * Boolean to define if the track information that was returned for the track data is encrypted.
   */
  private boolean          encrypted                           = false;
  /**
   * Decimalized key serial number (KSN).
   */
  private String           encryptionKsn;
  /**
   * Boolean to define that the card was read via fallback logic.
   */
  private boolean          fallback                            = false;
  /**
   * Encrypted track 1 data.
   */
  private String           track1encrypted;
  /**
   * Encrypted track 2 data.
   */
  private String           track2encrypted;
  /**
   * Encrypted data of all tracks.
   */
  private String           trackAllEncrypted;
  /**
   * The EMV date for this decrypted data.
   */
  private String           emvKeyDate;
  /**
   * Cardholders first name.
   */
  private String           cardholderFirstName;
  /**
   * Cardholders last name.
   */
  private String           cardholderLastName;
  /**
   * The card encryption format.
   */
  private ECLCardEncryptionFormat    cardEncryptionFormat                = ECLCardEncryptionFormat.ROAM_GENERIC_TDES;
  /**
   * PAN value.
   */
  private String           pan;
  /**
   * EMV specific identification on what kind of emv data was retrieved.
   */
  private ECLEmvCardEntryType        emvCardEntryType                    = ECLEmvCardEntryType.UNSET;
  /**
   * Card holder name as seen on the card.
   */
  private String           cardholderName;
  /**
   * Card expiration date.
   */
  private String           expirationDate;
  /**
   * Unencrypted track 1.
   */
  private String           track1;
  /**
   * Unencrypted track 2.
   */
  private String           track2;
  /**
   * Service code of the track.
   */
  private String           serviceCode;

  private boolean emvContactlessSupported;

  /**
   * Splits on a single character without regular expressions. Every delimiter starts a new token,
   * so empty tokens are kept, including trailing ones: "a^^b^" gives ["a", "", "b", ""], and ""
   * gives [""]. sourceString must not be null.
   */
  static String[] splitByChar(final String sourceString, final char delimiter)
  {
    int count = 0;
    for (int index = 0; index < sourceString.length(); index++)
    {
      char nextChar = sourceString.charAt(index);
      if (nextChar == delimiter)
      {
        count++;
      }
    }

    // there is one more token than the number of delimiters
    count++;

    // The array is sized from the first pass, so the index j in the second pass never exceeds
    // count - 1.
    StringBuffer[] returnStringBuffers = new StringBuffer[count];
    for (int index = 0; index < count; index++)
    {
      returnStringBuffers[index] = new StringBuffer();
    }

    int j = 0;
    for (int index = 0; index < sourceString.length(); index++)
    {
      char nextChar = sourceString.charAt(index);
      if (nextChar == delimiter)
      {
        // Consecutive delimiters advance j without appending anything, which leaves an empty
        // buffer for that token.
        j++;
      }
      else
      {
        returnStringBuffers[j].append(nextChar);
      }
    }

    String[] returnStrings = new String[count];
    for (int index = 0; index < count; index++)
    {
      returnStrings[index] = returnStringBuffers[index].toString();
    }

    return returnStrings;
  }

  public RuaCardData()
  {
  }

  /**
   * Get the card encryption format.
   *
   * @return The encryption format.
   */
  public ECLCardEncryptionFormat getCardEncryptionFormat()
  {
    return this.cardEncryptionFormat;
  }

  /**
   * Get the source of the card read.
   *
   * @return The source of the card read.
   */
  public RuaCardReadSource getCardReadSource()
  {
    return this.cardReadSource;
  }

  /**
   * @return the cardholders first name. (As found on the card)
   */
  public String getCardholderFirstName()
  {
    return this.cardholderFirstName;
  }

  /**
   * @return the cardholders last name. (As found on the card)
   */
  public String getCardholderLastName()
  {
    return this.cardholderLastName;
  }

  /**
   * @return the cardholders name. (As found on the card)
   */
  public String getCardholderName()
  {
    return this.cardholderName;
  }

  /**
   * @return Returns the emv cardEntryType.
   */
  public ECLEmvCardEntryType getEmvCardEntryType()
  {
    return this.emvCardEntryType;
  }

  /**
   * The is the date that the emv tags were generated.
   *
   * @return the emv key date
   */
  public String getEmvKeyDate()
  {
    return emvKeyDate;
  }

  /**
   * Gets the encryption ksn.
   *
   * @return the encryptionKsn
   */
  public String getEncryptionKsn()
  {
    return this.encryptionKsn;
  }

  /**
   * @return Card expiration date.
   */
  public String getExpirationDate()
  {
    return this.expirationDate;
  }

  /**
   * @return Format code of the track data.
   */
  public String getFormatCode()
  {
    return formatCode;
  }

  /**
   * Get the PAN of the card read.
   *
   * @return The PAN of the card read if one was detected.
   */
  public String getPan()
  {
    return pan;
  }

  /**
   * Returns the service code for the card read.
   *
   * @return The service code.
   */
  public String getServiceCode()
  {
    return this.serviceCode;
  }

  /**
   * @return Unencrypted track 1.
   */
  public String getTrack1()
  {
    return this.track1;
  }

  /**
   * @return Track 1 encrypted as string.
   */
  public String getTrack1encrypted()
  {
    return track1encrypted;
  }

  /**
   * @return Unencrypted track 2.
   */
  public String getTrack2()
  {
    return this.track2;
  }

  /**
   * @return Track 2 data encrypted as a string.
   */
  public String getTrack2encrypted()
  {
    return track2encrypted;
  }

  /**
   * This is the encrypted track data that holds both track 1 and track2 encrypted values.
   *
   * @return The encrypted track 1 and track 2 data.
   */
  public String getTrackAllEncrypted()
  {
    return trackAllEncrypted;
  }

  /**
   * Get the track data format.
   *
   * @return the track data format.
   */
  public RuaTrackDataFormat getTrackDataFormat()
  {
    return this.trackDataFormat;
  }

  /**
   * Gets whether the emv chip supports contactless.
   *
   * @return true, if successful
   */
  public boolean isEmvContactlessSupported()
  {
    return this.emvContactlessSupported;
  }

  /**
   * Get the isEncrypted indicator.
   *
   * @return the isEncrypted indicator.
   */
  public boolean isEncrypted()
  {
    return this.encrypted;
  }

  /**
   * Is this card going to be processed as a fallback card entry.
   *
   * @return True for fallback card entry.
   */
  public boolean isFallback()
  {
    return fallback;
  }

  /**
   * Retrieves the pan from track 2 data. This should only be used for cards with an unencrypted track2.
   */
  public void retrievePanFromTrackData()
  {
    // Runs only when no PAN is set, so an existing non-empty PAN is never overwritten.
    if (this.pan == null || this.pan.length() == 0)
    {
      if (this.track2 == null || this.track2.length() == 0)
      {
        return;
      }

      // Collects the first run of digits. Leading non-digits such as a start sentinel are skipped,
      // and collection stops at the first non-digit after the run: ";1234567890123456=2512101"
      // yields "1234567890123456".
      StringBuilder stringBuffer = new StringBuilder();
      for (int lsi = 0; lsi < this.track2.length(); lsi++)
      {
        char nextChar = this.track2.charAt(lsi);
        if (Character.isDigit(nextChar))
        {
          stringBuffer.append(nextChar);
        }
        else if (stringBuffer.length() != 0)
        {
          break;
        }
      }

      // When track2 contains no digits, the PAN is left as it was.
      if (stringBuffer.length() != 0)
      {
        this.pan = stringBuffer.toString();
      }
    }
  }

  /**
   * @param newCardEncryptionFormat The encryption format.
   */
  public void setCardEncryptionFormat(final ECLCardEncryptionFormat newCardEncryptionFormat)
  {
    this.cardEncryptionFormat = newCardEncryptionFormat;
  }

  /**
   * @param newCardReadSource The source of the sensitive data.
   */
  public void setCardReadSource(final RuaCardReadSource newCardReadSource)
  {
    this.cardReadSource = newCardReadSource;
  }

  /**
   * @param newCardholderFirstName cardholder first name
   */
  public void setCardholderFirstName(final String newCardholderFirstName)
  {
    this.cardholderFirstName = newCardholderFirstName;
  }

  /**
   * @param newCardholderLastName cardholder last name.
   */
  public void setCardholderLastName(final String newCardholderLastName)
  {
    this.cardholderLastName = newCardholderLastName;
  }

  /**
   * @param newCardholderName Cardholder name as a string.
   */
  public void setCardholderName(final String newCardholderName)
  {
    this.cardholderName = newCardholderName;
  }

  /**
   * @param newEmvCardEntryType The emv card entry type.
   */
  public void setEmvCardEntryType(final ECLEmvCardEntryType newEmvCardEntryType)
  {
    this.emvCardEntryType = newEmvCardEntryType;
  }

  /**
   * Sets whether the emv chip supports contactless.
   *
   * @param emvContactlessSupported the new emv contactless supported
   */
  public void setEmvContactlessSupported(final boolean emvContactlessSupported)
  {
    this.emvContactlessSupported = emvContactlessSupported;
  }

  /**
   * The is the date that the emv tags were generated.
   *
   * @param emvKeyDate the new emv key date
   */
  public void setEmvKeyDate(final String emvKeyDate)
  {
    this.emvKeyDate = emvKeyDate;
  }

  /**
   * True isEncrypted.
   *
   * @param isEncrypted the isEncrypted indicator
   */
  public void setEncrypted(final boolean isEncrypted)
  {
    this.encrypted = isEncrypted;
  }

  /**
   * Sets the encryption ksn.
   *
   * @param encryptionKsn the encryptionKsn to set
   */
  public void setEncryptionKsn(final String encryptionKsn)
  {
    this.encryptionKsn = encryptionKsn;
  }

  /**
   * Sets the expiration date of the card.
   *
   * @param newExpirationDate the expiration date.
   */
  public void setExpirationDate(final String newExpirationDate)
  {
    this.expirationDate = newExpirationDate;
  }

  /**
   * Is this card going to be processed as a fallback card entry.
   */
  public void setFallback()
  {
    // This is one-way: no method resets fallback to false.
    this.fallback = true;
  }

  /**
   * @param newFormatCode The format code to be set.
   */
  public void setFormatCode(final String newFormatCode)
  {
    this.formatCode = newFormatCode;
  }

  /**
   * Sets the PAN that is fetched from the card.
   *
   * @param newPan The new PAN.
   */
  public void setPan(final String newPan)
  {
    // Setting a non-empty PAN makes retrievePanFromTrackData do nothing.
    this.pan = newPan;
  }

  /**
   * @param newServiceCode The service code.
   */
  public void setServiceCode(final String newServiceCode)
  {
    this.serviceCode = newServiceCode;
  }

  /**
   * @param newTrack1 raw track 1
   */
  public void setTrack1(final String newTrack1)
  {
    this.track1 = newTrack1;
  }

  /**
   * Set the track1 encrypted data.
   *
   * @param newTrack1encrypted encrypted track 1 data.
   */
  public void setTrack1encrypted(final String newTrack1encrypted)
  {
    this.track1encrypted = newTrack1encrypted;
  }

  /**
   * @param newTrack2 raw track2.
   */
  public void setTrack2(final String newTrack2)
  {
    // Setting track2 alone does not fill the PAN; retrievePanFromTrackData must be called for
    // that.
    this.track2 = newTrack2;
  }

  /**
   * Sets the track2 encrypted data.
   *
   * @param newTrack2encrypted encrypted track 2 data.
   */
  public void setTrack2encrypted(final String newTrack2encrypted)
  {
    this.track2encrypted = newTrack2encrypted;
  }

  /**
   * Set the encrypted track data.
   *
   * @param newTrackAllEncrypted encrypted track data.
   */
  public void setTrackAllEncrypted(final String newTrackAllEncrypted)
  {
    this.trackAllEncrypted = newTrackAllEncrypted;
  }

  /**
   * Set the track data format.
   *
   * @param newTrackDataFormat the track data format.
   */
  public void setTrackDataFormat(final RuaTrackDataFormat newTrackDataFormat)
  {
    this.trackDataFormat = newTrackDataFormat;
  }
}
