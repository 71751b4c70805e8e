/*
 * Declares an empty public class PhoneScheme that has no members.
 */
package com.qihoo360.mobilesafe.phonescheme;

public class PhoneScheme {
}
