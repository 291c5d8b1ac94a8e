/*
 * Holds trigger entries and returns every one that fits an action and an object name. The list
 * must be set before getTblTrigger is called.
 */
package com.obtano.gazelle.shared.system;

import com.obtano.gazelle.shared.entity.TblTrigger;

import java.io.Serializable;
import java.util.ArrayList;

public class TriggerDatabase implements Serializable{

	private static final long serialVersionUID = -2484206341697554741L;

	private ArrayList<TblTrigger> trigger;
	
	public TriggerDatabase(){
		
	}
	
	public TriggerDatabase(ArrayList<TblTrigger> trigger){
		setTrigger(trigger);
	}
	public void setTrigger(ArrayList<TblTrigger> trigger) {
		this.trigger = trigger;
	}
	
	public ArrayList<TblTrigger> getTrigger() {
		return trigger;
	}
	
	/**
	 * Unlike the policy lookup, this applies no staff group filter and does not stop at the first
	 * match. It collects every trigger with the same action whose object is null, empty or "*", or
	 * matches object by substring, or by whole name when exact, ignoring case. The object argument
	 * must be non-null.
	 */
	public ArrayList<TblTrigger> getTblTrigger(int action, String object, boolean exact){
		object = object.toLowerCase();
		ArrayList<TblTrigger> ret = new ArrayList<TblTrigger>();
		for(TblTrigger trig : trigger){
			if(action == trig.getAction()){
				String trigObject = trig.getObject() == null ? null : trig.getObject().toLowerCase();
				if(trigObject != null && !trigObject.isEmpty() && !trigObject.equals("*")){
					if(!exact){
						if(object.contains(trigObject))
							ret.add(trig);
					}else{
						if(object.equalsIgnoreCase(trigObject))
							ret.add(trig);
					}
				}else
					ret.add(trig);
			}
		}
			
		return ret;
	}
}
