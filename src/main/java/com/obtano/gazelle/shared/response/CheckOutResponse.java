/*
 * Reply to a checkout step, carrying the cart, a redirect URL and the stage; each constructor
 * picks the stage that matches what it is given.
 */
package com.obtano.gazelle.shared.response;

import com.obtano.gazelle.shared.action.CheckOut.Stage;
import com.obtano.gazelle.shared.response.base.GazelleResponse;
import com.obtano.gazelle.shared.www.Cart;

public class CheckOutResponse extends GazelleResponse {

	private static final long serialVersionUID = -1115564411292998569L;

	private Cart cart;
	private String redirectUrl;
	private Stage stage;
	
	/**
	 * Leaves cart, redirect URL and stage all null until the setters fill them.
	 */
	public CheckOutResponse()
	{
		
	}
	
	/**
	 * A redirect URL means the INITIALISE stage.
	 */
	public CheckOutResponse(String redirectUrl_, Cart cart_) {
		redirectUrl = redirectUrl_;
		stage = Stage.INITIALISE;
		cart = cart_;
	}
	
	/**
	 * Without a redirect URL the stage is FINALISE and redirectUrl stays null.
	 */
	public CheckOutResponse(Cart cart_) {
		cart = cart_;
		stage = Stage.FINALISE;
	}
	
	public void setCart(Cart cart_) {
		cart = cart_;
	}
	
	public Cart getCart() {
		return cart;
	}
	
	public void setStage(Stage stage_) {
		stage = stage_;
	}
	
	public Stage getStage() {
		return stage;
	}
	
	public void setRedirectUrl(String redirectUrl_) {
		redirectUrl = redirectUrl_;
	}
	
	public String getRedirectUrl() {
		return redirectUrl;
	}
	
}
