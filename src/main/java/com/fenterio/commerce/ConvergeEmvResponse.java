package com.fenterio.commerce;

/**
 * Converge response data of EMV (chip) transactions: the ICC fields the gateway adds to a plain
 * response. Search results are read into this type as well.
 */
class ConvergeEmvResponse extends ConvergeResponse
{
   public String ssl_icc_cardtype;
   public String ssl_icc_cvmr;
   public String ssl_icc_aid;
   public String ssl_icc_tvr;
   public String ssl_icc_tsi;
   public String ssl_icc_app_name;
   public String ssl_icc_arpc;
   public String ssl_icc_atc;
   public String ssl_icc_csn;
   public String ssl_icc_iad;
   public String ssl_icc_issuerscript;
   public String ssl_mac_value;
   public String ssl_mac_amount;
   public String ssl_sys_trace_audit_no;
   public String ssl_retrieval_reference_number;
   public String ssl_processing_code;
   public String ssl_debit_response_code;
}
