// Stand-in for the AdMob AdRequest: an empty request object, carries no data.
package com.google.ads;

public class AdRequest {

	public AdRequest() {
	}
}
