package com.dravivan.basePro.module.audio;

/**
 * Told by RecorderPanel when a recording ends.
 */
public interface RecordCallback {
	/**
	 * fileName is the recorded file's name under the app folder; duration is in whole seconds,
	 * or -1 when the recording was cancelled or failed.
	 */
	void handleRecordEnd(String fileName, long duration);
}
