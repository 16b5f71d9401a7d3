/*
 * Stand-in for the share SDK: the kind of controller the app asks for.
 */
package com.umeng.socialize.bean;

public enum RequestType {
	SOCIAL
}
