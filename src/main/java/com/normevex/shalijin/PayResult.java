/*
 * Reads the two entries of the map payV2 returns into fields; either is null when its key is
 * absent.
 */
package com.normevex.shalijin;

import java.util.Map;

/**
 * Alipay's answer to payV2: resultStatus "9000" means paid.
 */
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(Map<String, String> rawResult) {
		resultStatus = rawResult.get("resultStatus");
		result = rawResult.get("result");
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
