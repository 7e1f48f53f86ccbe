/*
 * Stand-in for part of Amazon's in-app purchasing SDK, which no registry serves; see PurchasingManager.
 */
package com.amazon.inapp.purchasing;

import java.util.Date;

/** When a subscription starts and ends; either may be null. */
public class SubscriptionPeriod
{
	private final Date startDate;
	private final Date endDate;

	public SubscriptionPeriod(Date startDate, Date endDate)
	{
		this.startDate = startDate;
		this.endDate = endDate;
	}

	public Date getStartDate() { return startDate; }

	public Date getEndDate() { return endDate; }
}
