/*
 * Holds six string fields, each starting as an empty string. fromJson reads an instance with
 * Jackson and returns an all-empty instance if reading throws an IOException. toJson writes by
 * hand a flat object with all six keys, always in the same order, with each value escaped. The key
 * constants match the property names, so toJson output can be read back by fromJson through the
 * setters.
 */
package com.fenterio.terminal.ingenico.dto;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class BmsInformation {
	/**
	 * Key names written by toJson; they match the bean properties so that Jackson maps them back
	 * on read.
	 */
	private final String uuidKey = "uuid";
	private final String dailyCallTimeKey = "dailyCallTime";
	private final String lastCallTimestampKey = "lastCallTimestamp";
	private final String actionResultKey = "actionResult";

	private final String certDateKey = "certDate";
	private final String binDateKey = "binDate";

	private String uuid;
	private String dailyCallTime;
	private String lastCallTimestamp;
	private String actionResult;
	private String certDate;
	private String binDate;

	public BmsInformation() {
		uuid = "";
		dailyCallTime = "";
		lastCallTimestamp = "";
		actionResult = "";
		certDate = "";
		binDate = "";
	}

	/**
	 * The certificate and BIN dates start empty and can only be filled through their setters.
	 */
	public BmsInformation(final String uuid, final String dailyCallTime, final String lastCallTimestamp, final String actionResult) {
		this.uuid = uuid;
		this.dailyCallTime = dailyCallTime;
		this.lastCallTimestamp = lastCallTimestamp;
		this.actionResult = actionResult;
		this.certDate = "";
		this.binDate = "";
	}

	public static BmsInformation fromJson(final String json) {
		try {
			ObjectMapper objectMapper = new ObjectMapper();
			return objectMapper.readValue(json, BmsInformation.class);
		} catch (IOException e) {
			// Malformed JSON, or a key Jackson cannot map under its default settings, yields an
			// instance whose fields are all empty.
			return new BmsInformation();
		}		
	}

	public String toJson() {
		StringBuilder sb = new StringBuilder();
		// Every field is written even when empty, for example "uuid":"" for a new instance.
		sb.append("{");
		sb.append("\"");
		sb.append(uuidKey);
		sb.append("\":\"");
		sb.append(escape(uuid));
		sb.append("\"");

		sb.append(",");

		sb.append("\"");
		sb.append(dailyCallTimeKey);
		sb.append("\":\"");
		sb.append(escape(dailyCallTime));
		sb.append("\"");

		sb.append(",");

		sb.append("\"");
		sb.append(lastCallTimestampKey);
		sb.append("\":\"");
		sb.append(escape(lastCallTimestamp));
		sb.append("\"");

		sb.append(",");

		sb.append("\"");
		sb.append(actionResultKey);
		sb.append("\":\"");
		sb.append(escape(actionResult));
		sb.append("\"");

		sb.append(",");

		sb.append("\"");
		sb.append(certDateKey);
		sb.append("\":\"");
		sb.append(escape(certDate));
		sb.append("\"");

		sb.append(",");

		sb.append("\"");
		sb.append(binDateKey);
		sb.append("\":\"");
		sb.append(escape(binDate));
		sb.append("\"");

		sb.append("}");

		return sb.toString();
	}

	private static String escape(final String value) {
		// String.valueOf turns a null field into the text null, so a null uuid is written as
		// "uuid":"null" rather than as a JSON null.
		String s = String.valueOf(value);
		StringBuilder out = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Quotes and backslashes get a leading backslash, so a"b becomes a\"b.
			if (c == '"' || c == '\\') {
				out.append('\\').append(c);
			} else if (c < 0x20) {
				out.append(String.format("\\u%04x", (int) c));
			} else {
				// Every other character, non-ASCII included, is copied unchanged.
				out.append(c);
			}
		}
		return out.toString();
	}
	
	/* getter and setter */
	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public void setDailyCallTime(String dailyCallTime) {
		this.dailyCallTime = dailyCallTime;
	}

	public String getLastCallTimestamp() {
		return lastCallTimestamp;
	}

	public void setLastCallTimestamp(String lastCallTimestamp) {
		this.lastCallTimestamp = lastCallTimestamp;
	}

	public void setActionResult(String actionResult) {
		this.actionResult = actionResult;
	}

	public String getCertDate() {
		return certDate;
	}

	public void setCertDate(String certDate) {
		this.certDate = certDate;
	}

	public String getBinDate() {
		return binDate;
	}

	public void setBinDate(String binDate) {
		this.binDate = binDate;
	}
}
