/*
 * Stages that DownloadTask.call moves through, ending in COMPLETED or FAILED.
 */
package com.taldelor.api.utils;

public enum DownloadState
{
	PREPARE, START, LOADINGING, COMPLETED, FAILED;
}
