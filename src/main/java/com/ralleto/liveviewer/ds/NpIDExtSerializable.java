/*
 * Serializable id pair; RemoteServer matches both central and local fields.
 */
package com.ralleto.liveviewer.ds;

import java.io.Serializable;

public class NpIDExtSerializable implements Serializable {
	public long centralID;
	public long localID;
}
