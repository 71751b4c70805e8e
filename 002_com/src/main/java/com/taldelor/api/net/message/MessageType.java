/*
 * Message content kinds, including text, pictures, voice files, notifications and rich text, their
 * mixed variants, and UNKOWN.
 */
package com.taldelor.api.net.message;

public enum MessageType {
	EMT_TEXT,
	EMT_RESURL,
	EMT_PIC,
	EMT_PICEX,
	EMT_VOICEFILE,
	EMT_NOTIFY,
	EMT_VOICEFILE_EX,
	EMT_MULTI_MEDIA,
	EMT_RICH_TEXT,
	
	EMT_MIX_TEXT,
	EMT_MIX_PICEX,
	EMT_MIX_VOICEFILE_EX,
	EMT_MIX_RICH_TEXT,
	UNKOWN
}
