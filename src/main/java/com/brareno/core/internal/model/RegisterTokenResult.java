/*
 * Holds the result of a push token registration: whether it registered, a notification flag, and
 * string arrays of subscriptions and unsubscriptions. The flag is stored as a YN value and read
 * back as a boolean, and its setters accept either a YN or a boolean.
 */
package com.brareno.core.internal.model;

import com.brareno.core.model.YN;

public class RegisterTokenResult {

	boolean register;
	YN c2dmNotificationYn;
	String[] subscription;
	String[] unsubscription;

	public void setSubscription(String[] subscription) {
		this.subscription = subscription;
	}

	public String[] getSubscription() {
		return subscription;
	}

	public void setUnsubscription(String[] unsubscription) {
		this.unsubscription = unsubscription;
	}

	public String[] getUnsubscription() {
		return unsubscription;
	}

	public boolean isRegister() {
		return register;
	}

	public void setRegister(boolean result) {
		this.register = result;
	}

	/**
	 * Converts through YN.getBoolean, so the value returned when the flag was never set (null)
	 * depends on that method.
	 */
	public boolean isC2dmNotificationYn() {
		return YN.getBoolean(c2dmNotificationYn);
	}

	public void setC2dmNotificationYn(YN c2dmNotificationYn) {
		this.c2dmNotificationYn = c2dmNotificationYn;
	}

	public void setC2dmNotificationYn(boolean c2dmNotification) {
		c2dmNotificationYn = YN.getYN(c2dmNotification);

	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("RegisterTokenResult [");
		sb.append("register=").append(register);
		sb.append(", c2dmNotificationYn=").append(c2dmNotificationYn);
		sb.append(", subscription=").append(subscription);
		sb.append(", unsubscription=").append(unsubscription);
		return sb.toString();
	}
}
