package com.google.ads;

/** Stand-in for the AdMob SDK's ad request (outside code that can't be had). */
public class AdRequest {
	boolean testing;

	public AdRequest setTesting(boolean testing) {
		this.testing = testing;
		return this;
	}
}
