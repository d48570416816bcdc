package com.dravivan.basePro.module.file;

import android.net.Uri;

import com.dravivan.basePro.service.Resource;

/**
 * Builds the file server's addresses (host and ports from Resource).
 * <p>
 * Upload: POST http://FILE_SERVER_IP:FILE_SERVER_UP_PORT/upload?f=fileId&t=fileType&u=userId&k=fileKey&s=usage,
 * multipart field "upload_file" (as FHttpUtil sends it). The file id and key are the ones the
 * business server handed out for this file.
 * <p>
 * Download: GET http://FILE_SERVER_IP:FILE_SERVER_DOWN_PORT/download?f=fileId&t=fileType&k=key&s=usage.
 * A head photo (upload usage 3) is also kept under the uploader's user id u, and is asked for by
 * that user id as f. The answer carries the header
 * "User-Agent: dravivan" when it holds the file, and "returnCode: 14" when there is no such file
 * (FHttpUtil checks both).
 * <p>
 * usage: 1 chat, 2 organisation / circle / school content, 3 head photo.
 * fileType: 1 image, 2 audio, 3 video, other values text.
 */
public class FileUpDownUtil {

    public static String getUploadUrl(String fileId, int fileType, int userId, String fileKey,
                                      int usage) {
        return "http://" + Resource.FILE_SERVER_IP + ":" + Resource.FILE_SERVER_UP_PORT
                + "/upload?f=" + Uri.encode(fileId) + "&t=" + fileType + "&u=" + userId
                + "&k=" + Uri.encode(fileKey == null ? "" : fileKey) + "&s=" + usage;
    }

    public static String getDownloadUrl(String fileId, int fileType, String fileKey, int usage) {
        return "http://" + Resource.FILE_SERVER_IP + ":" + Resource.FILE_SERVER_DOWN_PORT
                + "/download?f=" + Uri.encode(fileId) + "&t=" + fileType
                + "&k=" + Uri.encode(fileKey == null ? "" : fileKey) + "&s=" + usage;
    }
}
