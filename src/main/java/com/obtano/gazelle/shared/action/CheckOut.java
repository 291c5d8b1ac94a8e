/*
 * Describes one step of a customer checkout as a serializable request answered with a
 * CheckOutResponse. The Stage field says which step is wanted, and each convenience constructor
 * fills only what its stage uses: the cart constructor sets INITIALISE with a cart and a null
 * token, and the token and payer constructor sets FINALISE with a null cart. Other stages are
 * reached through setStage, with their fields filled by the setters.
 */
package com.obtano.gazelle.shared.action;

import com.obtano.gazelle.shared.action.base.GazelleAction;
import com.obtano.gazelle.shared.response.CheckOutResponse;
import com.obtano.gazelle.shared.www.Cart;

import java.io.Serializable;

/**
 * Action to process a customer checkout
 */
public class CheckOut extends GazelleAction<CheckOutResponse>{

	private static final long serialVersionUID = -4837299220258676052L;
	
	/**
	 * Different stages of checkout
	 */
	public enum Stage{
		RECOVERPASSWORD, REGISTEREMAIL, PROFILE, REGISTER, INITIALISE, FINALISE, STORE_CART, LOAD_CART, CANCEL;
	}
	
	private Cart cart;
	private Stage stage;
	private String token;
	private String payerId;
	/**
	 * Extra input for stages that need more than a cart, token or payer id; neither convenience
	 * constructor sets it, so it stays null unless setParameter is called.
	 */
	private Serializable parameter;
	
	public CheckOut(){
		super();
	}
	
	/**
	 * Initialise checkout from a given cart
	 * @param cart
	 */
	public CheckOut(Cart cart){
		super();
		this.stage = Stage.INITIALISE;
		this.cart = cart;
		this.token = null;
	}
	
	/**
	 * Finalise checkout from a given token and payer
	 * @param token
	 * @param payerId
	 */
	public CheckOut(String token, String payerId){
		super();
		this.stage = Stage.FINALISE;
		this.token = token;
		this.cart = null;
		this.payerId = payerId;
	}
	
	public void setCart(Cart cart) {
		this.cart = cart;
	}
	public Cart getCart() {
		return cart;
	}
	public void setStage(Stage stage) {
		this.stage = stage;
	}
	public Stage getStage() {
		return stage;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public String getToken() {
		return token;
	}
	public void setPayerId(String payerId) {
		this.payerId = payerId;
	}
	public String getPayerId() {
		return payerId;
	}
	public void setParameter(Serializable parameter) {
		this.parameter = parameter;
	}
	public Serializable getParameter() {
		return parameter;
	}
	
}
