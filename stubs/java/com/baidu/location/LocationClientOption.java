// Stand-in for the Baidu location SDK (com.baidu.location): how the client is asked to locate. The stand-in device
// locates the same way whatever is asked, so nothing is kept.
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy
	}

	public void setOpenGps(boolean openGps) {
	}

	public void setCoorType(String coorType) {
	}

	/**
	 * Ignored, so fixes never repeat on a timer, unlike the SDK, which locates again every scan
	 * span of 1000 ms or more.
	 */
	public void setScanSpan(int scanSpan) {
	}

	public void setAddrType(String addrType) {
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
	}

	public void setLocationMode(LocationMode locationMode) {
	}
}
