/*
 * Immutable event holding one flag that tells receivers whether to refresh.
 */
package com.zaltefen.ydzf.henan.jysb.event;

public class MyEvent {

	private boolean refresh;
	
	public MyEvent(boolean refresh){
		this.refresh=refresh;
	}
	
	public boolean isRefresh(){
		return refresh;
	}
	
}
