/*
 * Holds one gateway response as public string fields named after the response keys.
 * setValueForProperty fills them one key and value at a time, finding each field by reflection.
 * Keys that map to a list field collect every value they arrive with, so repeated keys are kept in
 * arrival order. After filling, checkForErrorCode reads errorCode and errorMessage and returns an
 * error object, or null when no error code was returned.
 */
package com.fenterio.commerce;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * POJO for the Converge response data.
 *
 */
class ConvergeResponse
{
   public String ssl_merchant_txn_id;
   public String ssl_company;
   public String ssl_transaction_type;
   public String ssl_card_short_description;
   public String ssl_card_type;
   public String ssl_cvm_signature_override_result;
   
   
   /**
    * These are filled by the gateway's error reply, and checkForErrorCode turns errorCode and
    * errorMessage into an error.
    */
   public String errorCode;
   public String errorName;
   public String errorMessage;
   public String id;
   
   public String ssl_result;
   public String ssl_result_message;

	/* response to a transaction */

   public String ssl_txn_id;
   public String ssl_approval_code;
   public String ssl_txn_time;
   public String ssl_card_number;
   public String ssl_exp_date;
   public String ssl_client_txn_id;
   public String ssl_user_id;
   public String ssl_description;
   public String ssl_txn_ecg_count;
   public String ssl_txn_ecg_amount;
   public String ssl_txn_main_count;
   public String ssl_txn_main_amount;
   public String ssl_conversion_rate;
   public String ssl_base_amount;
   public String ssl_txn_currency_code;
   public String ssl_terminal_currency;

   public String ssl_service_fee_amount;
   public String ssl_dcc_rate_provider;
   public String ssl_credit_surcharge_amount;
   public String ssl_credit_surcharge_refund;

   public String ssl_cardholder_amount;
   public String ssl_cardholder_base_amount;
   public String ssl_cardholder_currency;
   public String ssl_oct_ref_number;
   public String ssl_cardholder_tip_amount;

   public String ssl_service_fee_total_return;
   public String ssl_service_fee_txn_id;
   public String ssl_service_fee_txn_time;
   public String ssl_credit_surcharge_total_return;

	//further details

   public String ssl_token;
   public String ssl_issuer_response;

   public String ssl_reference_number;
   public String ssl_markup;
   public String ssl_cvv2_response;
   public String ssl_requested_amount;
   public String ssl_response_code;
   public String ssl_avs_response;

   public String ssl_avs_zip;

   public String ssl_tip_amount;
   public String ssl_deferred_auth_indicator;

   public String ssl_add_token_response;
   public String ssl_trans_status;
   public String ssl_transaction_language;

   public String ssl_dental_amount;
   public String ssl_vision_amount;
   public String ssl_transit_amount;
   public String ssl_otc_amount;
   public String ssl_clinic_other_amount;
   public String ssl_prescription_amount;
   public String ssl_ps2000_data;
   public String ssl_eci_ind;

   public String ssl_first_name;
   public String ssl_last_name;
   public String ssl_address2;
   public String ssl_address3;
   public String ssl_city;
   public String ssl_state;
   public String ssl_avs_address;
   public String ssl_country;
   public String ssl_departure_Date;
   public String ssl_completion_Date;
   public String ssl_server ;
   public String ssl_lane_number ;

   public String ssl_ship_to_address1;
   public String ssl_ship_to_address2;
   public String ssl_ship_to_address3;
   public String ssl_ship_to_city;
   public String ssl_ship_to_state;
   public String ssl_ship_to_zip;
   public String ssl_ship_to_country;
   public String ssl_ship_to_company;
   public String ssl_ship_to_first_name;
   public String ssl_ship_to_last_name;
   public String ssl_invoice_number;
   public String ssl_amount;
   public String ssl_salestax;
   public String ssl_refunded_amount;
   public String ssl_account_balance;
   public String ssl_service_fee_approval_code;
   public String ssl_shift;
   public String ssl_update_emv_keys;
   
   /**
    * These start as empty lists so setValueForProperty can append each repeated value; a second
    * "ssl_promo_code" adds a second entry rather than replacing the first.
    */
   public ArrayList<String> ssl_promo_code = new ArrayList<>();
   public ArrayList<String> ssl_promo_code_name = new ArrayList<>();

   public String ssl_balance_due;
   public String ssl_card_scheme;
   public String ssl_oar_data ;
   public String ssl_account_data ;

   /**
    * Like the promo code lists, this gains one entry per received value.
    */
   public ArrayList<String> dccoption = new ArrayList<>();

   public String ssl_signature_image ;

   public String ssl_signature_type;
   
	public String ssl_entry_mode;
	public String ssl_token_response;

   /**
    * Sets the field with the given name by reflection, searching up the class hierarchy;
    * list fields get the value appended. Unknown names are ignored.
    */
   public void setValueForProperty(String propertyName, String propValue)
   {
      // The search starts at the runtime class, so fields declared in a subclass are found before
      // those of a superclass.
      Class declaredClass = this.getClass();

      while (true)
      {
         try
         {
	        Field fld = declaredClass.getDeclaredField(propertyName);

            if (fld.getType().equals(ArrayList.class))
            {
               ArrayList list = (ArrayList) fld.get(this);
               list.add(propValue);
            }
            else
            {
               fld.set(this, propValue);
            }
         }
         catch (Exception e)
         {
            // Any exception moves the search one class up, not only a missing field. Past Object
            // the superclass is null, so the loop falls through to the break and the value is
            // dropped without error.
            declaredClass = declaredClass.getSuperclass();

            if (declaredClass != null)
            {
               continue;
            }
         }

         // This is reached after a successful set or once the hierarchy is exhausted; continue is
         // the only path that repeats the loop.
         break;
      }
   }

	/**
	 * Returns null when errorCode is null or only whitespace; otherwise builds an error from the
	 * trimmed code.
	 */
	protected ECCError checkForErrorCode()
	{
		// check the response data for an errorCode
		ECCError error = null;
		String tempErrorCode = errorCode;

		if (tempErrorCode != null)
		{
			tempErrorCode = tempErrorCode.trim();
		}

		if (tempErrorCode != null && tempErrorCode.length() > 0)
		{
			try
			{
				// For example, " 5000 " trims to "5000" and maps through ConvergeResponseMapper
				// with errorMessage. "0" yields an Unknown converge error. "abc" fails to parse
				// and yields ECLTransactionResponseBad.
				int code = Integer.parseInt(tempErrorCode);

				if (code != 0)
				{
					error = ConvergeResponseMapper.toCommerceError(code, errorMessage);
				}
				else
				{
					error = new ECLConvergeError(ECLConvergeError.Codes.Unknown, errorMessage);
				}
			}
			catch (NumberFormatException e)
			{
				error = new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionResponseBad);
			}
		}

		return error;
	}
}
