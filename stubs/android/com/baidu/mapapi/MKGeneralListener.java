// Stand-in for the Baidu Map SDK's MKGeneralListener, written for this app.
package com.baidu.mapapi;

/**
 * Engine callbacks for network and key errors. The stand-in engine never reports any.
 */
public interface MKGeneralListener {
	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
