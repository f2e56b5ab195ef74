/*
 * Serializable holder of a single string, procOrderId, read and written through a plain getter and
 * setter.
 */
package com.jalrenex.app.entity;

import java.io.Serializable;

public class InvoicePurchaseOrder implements Serializable {
	private static final long serialVersionUID = 2033665302860534755L;

	private String procOrderId;// 订单号

	public String getProcOrderId() {
		return procOrderId;
	}

	public void setProcOrderId(String procOrderId) {
		this.procOrderId = procOrderId;
	}
}
