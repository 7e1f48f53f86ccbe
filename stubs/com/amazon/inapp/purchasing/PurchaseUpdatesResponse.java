/*
 * Stand-in for part of Amazon's in-app purchasing SDK, which no registry serves; see PurchasingManager.
 */
package com.amazon.inapp.purchasing;

import java.util.Set;

public class PurchaseUpdatesResponse
{
	public enum PurchaseUpdatesRequestStatus { SUCCESSFUL, FAILED }

	private final String requestId;
	private final PurchaseUpdatesRequestStatus status;
	private final Set<Receipt> receipts;

	public PurchaseUpdatesResponse(String requestId, PurchaseUpdatesRequestStatus status, Set<Receipt> receipts)
	{
		this.requestId = requestId;
		this.status = status;
		this.receipts = receipts;
	}

	public PurchaseUpdatesRequestStatus getPurchaseUpdatesRequestStatus() { return status; }

	public Set<Receipt> getReceipts() { return receipts; }
}
