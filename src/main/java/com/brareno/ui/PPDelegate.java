/*
 * Declares the handlers a client implements to receive login, profile, contact, invitation, view
 * and purchase events. Because it extends PPStatusListener, an implementation must also provide
 * that interface's methods. Most events come as a success and Fail pair carrying a response
 * string.
 */
package com.brareno.ui;

import com.brareno.core.PPStatusListener;

/**
 * @brief 회원가입, 로그인, 친구초대, 친구추가, 회원요청, 프로파일변경등 전체적인 UI 이벤트를 받는다.
 */
public interface PPDelegate extends PPStatusListener {

	/**
	 * Two UI categories, DASHBOARD and PAYMENT.
	 */
	public enum UIType {
		DASHBOARD, PAYMENT
	};
	
	public void onLogin(String response);
	
	public void onLoginFail(String response);
	
	public void onLogout(String json);
	
	public void onLogoutFail(String response);

	public void onRequest(String response);
	
	public void onRequestFail(String response);
	
	public void onProfileChange(String json);
	
	public void onProfile(String response);

	public void onProfileFail(String response);
	
	public void onProfileAll(String response);

	public void onProfileAllFail(String response);
	
	public void onCheckDeviceContacts(String response);
	
	public void onCheckDeviceContactsFail(String response);
	
	public void onExportContacts(String response);
	
	public void onExportContactsFail(String response);

	public void onSendInvitation(String json);

	public void onSendInvitationFail(String json);

	public void onShareInvitation(String response);

	public void onShareInvitationFail(String response);
	
	public void onMemberApproved(String response);

	public void onMemberApprovedFail(String response);
	
	public void onViewClose(String json);
	
	public void onViewError(String json);

	public void onPurchase(String response);

	public void onPurchaseFail(String response);

	public void onReceiveNotification(String notification);
	
	public void onPriceLocalization(String response);
	
	public void onPriceLocalizationFail(String response);

	/**
	 * The count is a long, the only numeric parameter among these handlers.
	 */
	public void onUnfinishedPurchaseItemCount(long count);

	/**
	 * The start and end handlers take no arguments. onRetryPurchase, declared after them, takes
	 * the purchase as a JSON string.
	 */
	public void onRetryUnfinishedPurchaseStart();

	public void onRetryUnfinishedPurchaseEnd();

	public void onRetryPurchase(String purchaseJson);
} // interface
