package app.net;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * One request and its outcome. statusCode holds the HTTP code, or on failure one of the download
 * statuses that UpdateUtils2.convertDownloadStatus reads (193 cancelled, 194 retries used up, 195
 * network not allowed, 492 file error, 497 too many redirects).
 */
public class DownloadInfo {
    public String url;
    public String redirectUrl;
    /** Response headers to copy into headerValues. */
    public List<String> headerNames;
    public Map<String, List<String>> headerValues;
    /** Request headers. */
    public Map<String, String> headers;
    public int requestType;
    /** -1 any network; otherwise a mask of NetUtil's network flags (4 = Wi-Fi). */
    public int networkType = -1;
    public long bodyLength;
    public String tag;
    public boolean retryable = true;
    public int statusCode;
    /** Target of a download; null for a request whose body is handed to the callback. */
    public File file;
    public long fileSize;

    public DownloadInfo(String url) {
        this.url = url;
    }

    public DownloadInfo(String url, String filePath) {
        this.url = url;
        if (filePath != null) {
            file = new File(filePath);
        }
    }

    @Override
    public String toString() {
        return "DownloadInfo{url=" + url + ", redirectUrl=" + redirectUrl + ", requestType=" + requestType
                + ", tag=" + tag + ", statusCode=" + statusCode + ", file=" + file
                + ", fileSize=" + fileSize + "}";
    }
}
