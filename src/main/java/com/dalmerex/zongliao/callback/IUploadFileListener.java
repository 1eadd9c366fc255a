/*
 * Single callback carrying the parsed FileMessage. There is no separate failure method.
 */
package com.dalmerex.zongliao.callback;

import com.dalmerex.zongliao.entities.FileMessage;

/**
 * Result of a file upload, parsed into a FileMessage.
 */
public interface IUploadFileListener {
	void OnUploadFile(FileMessage fileMessage);
}
